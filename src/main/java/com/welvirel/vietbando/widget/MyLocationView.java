/*
 * Stores a location and a bearing set from outside, and each setter invalidates so that onDraw
 * repaints. onDraw draws a filled circle whose radius is a quarter of the smaller side, and a
 * triangle above it. The canvas is rotated by the bearing about the centre, so the triangle points
 * along the bearing.
 */
package com.welvirel.vietbando.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps the user's last location and bearing, and shows them as a dot at the view's centre with a
 * pointer turned to the bearing; nothing is drawn before the first location.
 */
public class MyLocationView extends View {
    private Location mLocation;
    private float mBearing;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPointer = new Path();

    public MyLocationView(Context context) {
        this(context, null);
    }

    public MyLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF1976D2);
    }

    public void setLocation(Location location) {
        mLocation = location;
        invalidate();
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setBearing(float bearing) {
        mBearing = bearing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLocation == null)
            return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // For example, a 100x80 view gives the centre (50,40) and the radius 20.
        float r = Math.min(cx, cy) / 2f;
        canvas.drawCircle(cx, cy, r, mPaint);
        mPointer.reset();
        mPointer.moveTo(cx, cy - 2 * r);
        mPointer.lineTo(cx - r * 0.7f, cy - r * 0.7f);
        mPointer.lineTo(cx + r * 0.7f, cy - r * 0.7f);
        mPointer.close();
        // save and restore limit the rotation to the pointer, so later drawing on this canvas is
        // not turned.
        canvas.save();
        canvas.rotate(mBearing, cx, cy);
        canvas.drawPath(mPointer, mPaint);
        canvas.restore();
    }
}
