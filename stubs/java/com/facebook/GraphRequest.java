// Stand-in for the sign-in service's profile request: answers, on the main thread, with the requested
// fields ("fields" parameter; id and name by default) of the signed-in user, or null without a token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    private JSONObject answer() throws JSONException {
        // Answers from a fixed local profile, not the Graph API, and only for this stub's token.
        if (accessToken == null || !StandInUser.TOKEN.equals(accessToken.getToken())) {
            return null;
        }
        JSONObject profile = StandInUser.profile();
        JSONObject result = new JSONObject();
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            if (profile.has(field.trim())) {
                result.put(field.trim(), profile.get(field.trim()));
            }
        }
        return result;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject json;
                try {
                    json = answer();
                } catch (JSONException e) {
                    json = null;
                }
                // Failure shows only as null; the SDK's response would also carry an error.
                callback.onCompleted(json, new GraphResponse(json));
            }
        });
    }
}
