// Stand-in for the map SDK's icon factory: icons from bitmaps or drawable resources (not drawn).
package com.vietbando.vietbandosdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;

public final class IconFactory {
    /** Bitmap of the selected-marker look; a plain placeholder. */
    public static final Bitmap ICON_MARKERVIEW_BITMAP = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);

    private IconFactory() {
    }

    public static IconFactory getInstance(Context context) {
        return new IconFactory();
    }

    public static Icon recreate(String id, Bitmap bitmap) {
        return new Icon();
    }

    public Icon fromBitmap(Bitmap bitmap, String id) {
        return new Icon();
    }

    public Icon fromResource(int resourceId) {
        return new Icon();
    }

    public Icon fromResource(int resourceId, String id) {
        return new Icon();
    }

    public Icon defaultMarker() {
        return new Icon();
    }
}
