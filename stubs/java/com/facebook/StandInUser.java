// Part of the sign-in service stand-in: its one user, who every sign-in signs in.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class StandInUser {
    public static final String ID = "100000000000001";
    public static final String TOKEN = "standin-token-" + ID;

    private StandInUser() {
    }

    /** Signs the user in: a new current access token. */
    public static AccessToken signIn() {
        AccessToken token = new AccessToken(TOKEN);
        AccessToken.setCurrentAccessToken(token);
        return token;
    }

    public static void signOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    static JSONObject profile() {
        try {
            return new JSONObject()
                    .put("id", ID)
                    .put("name", "Nguyen Van An")
                    .put("first_name", "An")
                    .put("last_name", "Nguyen")
                    .put("email", "an.nguyen@example.com")
                    .put("gender", "male");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
