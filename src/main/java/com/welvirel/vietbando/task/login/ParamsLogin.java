/*
 * Profile data that LoginFBTask sends as its login request; Gson maps each field to a capitalised
 * key, gender as a JSON boolean and birthday as a plain string.
 */
package com.welvirel.vietbando.task.login;

import com.google.gson.annotations.SerializedName;

public class ParamsLogin {

    @SerializedName("Address")
    public String address;

    @SerializedName("City")
    public String city;

    @SerializedName("Phone")
    public String phone;

    @SerializedName("Email")
    public String email;

    @SerializedName("LastName")
    public String lastname;

    @SerializedName("FirstName")
    public String firstname;

    @SerializedName("Gender")
    public boolean gender;

    @SerializedName("Birthday")
    public String birthday;
}
