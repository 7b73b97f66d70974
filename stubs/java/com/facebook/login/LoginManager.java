// Stand-in for the sign-in service's login manager: logOut drops the current access token.
package com.facebook.login;

import com.facebook.StandInUser;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        StandInUser.signOut();
    }
}
