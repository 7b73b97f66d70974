// Stand-in for the map SDK's entry point: holds the application context.
package com.vietbando.vietbandosdk;

import android.content.Context;

public final class Vietbando {
    private static Context context;

    private Vietbando() {
    }

    public static synchronized Vietbando getInstance(Context context, String accessToken) {
        Vietbando.context = context.getApplicationContext();
        return new Vietbando();
    }

    public static synchronized Context getApplicationContext() {
        return context;
    }
}
