package com.welvirel.vietbando.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;

import com.welvirel.vietbando.service.ServiceControl;

import java.io.InputStream;
import java.util.Map;

public class AppUtils {

    /** Posts JSON with the caller's own headers instead of ServiceControl's shared ones. */
    public static InputStream doPost(Map<String, String> headers, String url, String json) throws Exception {
        return post(headers, url, json.getBytes("UTF-8"), 0);
    }

    /** Posts a JSON body; timeout in milliseconds, 0 waits without limit. */
    public static InputStream post(Map<String, String> headers, String url, byte[] body, int timeout) throws Exception {
        return ServiceControl.request("POST", url, headers, "application/json", body, timeout);
    }

    public static float convertDpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
