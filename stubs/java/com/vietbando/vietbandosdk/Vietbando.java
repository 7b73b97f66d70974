// Stand-in for the map SDK's entry point: holds the application context and the access token.
package com.vietbando.vietbandosdk;

import android.content.Context;

public final class Vietbando {
    private static Vietbando instance;

    private final Context context;
    private final String accessToken;

    private Vietbando(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Vietbando getInstance(Context context, String accessToken) {
        instance = new Vietbando(context.getApplicationContext(), accessToken);
        return instance;
    }

    public static synchronized Context getApplicationContext() {
        return instance.context;
    }

    public static synchronized String getAccessToken() {
        return instance.accessToken;
    }
}
