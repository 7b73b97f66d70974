/*
 * Plain mutable holder for a user's login name, token, time, isFB flag, email, password, profile
 * names, gender and id.
 */
package com.welvirel.vietbando.model;

public class User {
    public String userName;
    public String token;
    public long time;
    public boolean isFB;
    public String email;
    public String password;
    public String firstName;
    public String lastName;
    public String gender;
    public String userId;
}
