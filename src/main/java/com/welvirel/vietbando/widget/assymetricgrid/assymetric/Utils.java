/*
 * Converts density-independent pixels to whole pixels with the display's density, rounding to the
 * nearest; for example, 4 dp at density 2.75 gives 11.
 */
package com.welvirel.vietbando.widget.assymetricgrid.assymetric;

import android.content.Context;
import android.util.TypedValue;

public final class Utils {
    private Utils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
