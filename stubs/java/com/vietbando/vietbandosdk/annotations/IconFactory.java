// Stand-in for the map SDK's icon factory: icons from bitmaps or drawable resources.
package com.vietbando.vietbandosdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public final class IconFactory {
    /** Bitmap of the selected-marker look; a plain placeholder. */
    public static final Bitmap ICON_MARKERVIEW_BITMAP = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);

    private final Context context;
    private Icon defaultMarker;

    private IconFactory(Context context) {
        this.context = context;
    }

    public static IconFactory getInstance(Context context) {
        return new IconFactory(context.getApplicationContext());
    }

    public static Icon recreate(String id, Bitmap bitmap) {
        return new Icon(id, bitmap);
    }

    public Icon fromBitmap(Bitmap bitmap, String id) {
        return new Icon(id, bitmap);
    }

    public Icon fromResource(int resourceId) {
        return fromResource(resourceId, "icon_" + resourceId);
    }

    public Icon fromResource(int resourceId, String id) {
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new Icon(id, bitmap);
    }

    public Icon defaultMarker() {
        if (defaultMarker == null) {
            defaultMarker = new Icon("default_marker", Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888));
        }
        return defaultMarker;
    }
}
