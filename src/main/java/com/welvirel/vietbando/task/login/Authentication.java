/*
 * Credentials object posted as JSON by the login tasks.
 */
package com.welvirel.vietbando.task.login;

import com.google.gson.annotations.SerializedName;

public class Authentication {
	@SerializedName("Username")
	public String username;
	@SerializedName("Password")
	public String password;
	/**
	 * Gson skips transient fields, so only Username and Password reach the request body.
	 */
	public transient String token = "";
	public transient long time = 0;
	
	public Authentication(String username, String password) {
		super();
		this.username = username;
		this.password = password;
	}
}
