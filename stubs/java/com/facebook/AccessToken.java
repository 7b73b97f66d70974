// Stand-in for the sign-in service's access token: the token text.
package com.facebook;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessToken implements Parcelable {
    private static AccessToken current;

    private final String token;

    AccessToken(String token) {
        this.token = token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the token text is parcelled here, unlike the real AccessToken, which also writes
        // expiry, permissions and ids.
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccessToken> CREATOR = new Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel in) {
            return new AccessToken(in.readString());
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };
}
