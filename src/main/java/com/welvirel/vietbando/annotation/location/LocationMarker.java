/*
 * Draws the user's position on a VietbandoMap as a marker view plus an accuracy circle, turned by
 * a Compass. setPosition replaces both shapes on each call by removing the previous polygon and
 * marker before adding new ones, so at most one of each is held. setEnabled(false) removes both
 * and makes setPosition do nothing until it is enabled again. updateRotation and resetRotation
 * turn the existing marker without rebuilding it.
 */
package com.welvirel.vietbando.annotation.location;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;

import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.widget.Compass;
import com.vietbando.vietbandosdk.annotations.Icon;
import com.vietbando.vietbandosdk.annotations.IconFactory;
import com.vietbando.vietbandosdk.annotations.MarkerView;
import com.vietbando.vietbandosdk.annotations.MarkerViewOptions;
import com.vietbando.vietbandosdk.annotations.Polygon;
import com.vietbando.vietbandosdk.annotations.PolygonOptions;
import com.vietbando.vietbandosdk.geometry.LatLng;
import com.vietbando.vietbandosdk.maps.VietbandoMap;

public class LocationMarker {
    protected final Compass mCompass;
    protected double mAccuracy;
    private final int SHOW_ACCURACY_ZOOM = 1;
    private VietbandoMap mMap;
    private MarkerView mMarker;
    private Polygon mCircle;


    private boolean enabled = true;

    public LocationMarker(VietbandoMap vietbandoMap, Compass compass) {
        mCompass = compass;
        mMap = vietbandoMap;
    }

    public void updateRotation() {
        // Does nothing until setPosition has placed a marker.
        if (mMarker == null) return;
        float rotation = 0;
        if (mCompass != null)
            rotation = mCompass.getRotation();
        // Marker angle is the compass rotation plus the map bearing: compass 30 and bearing 90
        // give 120.
        mMap.getMarkerViewManager().rotateMarker(mMarker, (float) (rotation + mMap.getBearing()));
    }

    public void resetRotation() {
        if (mMarker == null) return;
        mMap.getMarkerViewManager().rotateMarker(mMarker, 0);
    }

    public void setPosition(LatLng pos, double acc, float heading) {
        if (!enabled) return;
        mAccuracy = acc;

        if (mCircle != null) {
            mMap.removePolygon(mCircle);
        }
        // The circle radius is the accuracy value taken as meters, matching polygonCircle.
        mCircle = mMap.addPolygon(polygonCircle(pos, mAccuracy)
                .strokeColor(ContextCompat.getColor(mCompass.getContext(), R.color.colorPrimary))
                .fillColor(ContextCompat.getColor(mCompass.getContext(), R.color.blue_700_trans)));

        float rotation = 0;
        if (mCompass != null) {
            // In navigate mode the marker is placed unrotated, at 0.
            if (!Settings.navigateMode)
                rotation = mCompass.getRotation();
        }
        if (mMarker != null) {
            mMap.removeMarker(mMarker);
        }
        Icon icon = IconFactory.getInstance(mCompass.getContext()).fromResource(R.drawable.location);
        // A 0.5/0.5 anchor centers the icon on the position.
        mMarker = mMap.addMarker(new MarkerViewOptions()
                .position(pos)
                .anchor(0.5f, 0.5f)
                .icon(icon)
                .rotation(rotation));
    }

    /**
     * Wraps d so that each draw rotates the canvas by angle about the center of d's bounds; save
     * and restore keep the rotation from affecting later drawing.
     */
    private Drawable getRotateDrawable(Drawable d, final float angle) {
        final Drawable[] layers = {d};
        return new LayerDrawable(layers) {
            @Override
            public void draw(Canvas canvas) {
                canvas.save();
                canvas.rotate(angle, d.getBounds().width() / 2, d.getBounds().height() / 2);
                super.draw(canvas);
                canvas.restore();
            }
        };
    }

    private void drawCircle(final LatLng myLoc, double radius) {
        // The polygon reference is not kept, so neither setPosition nor setEnabled removes this
        // circle.
        mMap.addPolygon(polygonCircle(myLoc, radius)
                .strokeColor(ContextCompat.getColor(mCompass.getContext(), R.color.colorPrimary))
                .fillColor(ContextCompat.getColor(mCompass.getContext(), R.color.blue_700_trans)));
    }


    /**
     * Builds the circle with the great-circle destination formula: each vertex lies at angular
     * distance radius / Earth radius from the center, so 6371 m gives 0.001 rad.
     */
    private PolygonOptions polygonCircle(LatLng latLng, double radiusMeters) {
        PolygonOptions polygon = new PolygonOptions();
        double EARTH_R, Rk, lat0, lng0, lat, lng, dk;
        int k;

        EARTH_R = 6371000.0;
        Rk = radiusMeters / EARTH_R;  // angular distance
        lat0 = latLng.getLatitude() * Math.PI / 180;
        lng0 = latLng.getLongitude() * Math.PI / 180;

        // one point every 5 degrees around the center
        for (k = 0; k < 72 * 1; k++) {
            // Bearing of vertex k in radians: k = 18 gives 90 degrees, due east.
            dk = k * 5 * Math.PI / 180;
            lat = Math.asin(Math.sin(lat0) * Math.cos(Rk) + Math.cos(lat0) * Math.sin(Rk) * Math.cos(dk));
            lng = lng0 + Math.atan2(Math.sin(dk) * Math.sin(Rk) * Math.cos(lat0), Math.cos(Rk) - Math.sin(lat0) * Math.sin(lat));
            // The loop yields 72 vertices converted back to degrees; the first point is not
            // repeated at the end.
            polygon.add(new LatLng(lat * 180 / Math.PI, lng * 180 / Math.PI));
        }
        return polygon;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Enabling does not redraw; shapes return on the next setPosition.
        if (!enabled) {
            if (mCircle != null) {
                mMap.removePolygon(mCircle);
                mCircle = null;
            }
            if (mMarker != null) {
                mMap.removeMarker(mMarker);
                mMarker = null;
            }
        }
    }
}
