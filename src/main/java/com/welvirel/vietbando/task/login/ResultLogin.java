/*
 * Login response; its Value key holds the access token string.
 */
package com.welvirel.vietbando.task.login;

import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.model.Result;

public class ResultLogin extends Result {

    @SerializedName("Value")
    public String token;
}
