// Stand-in for the map SDK's projection between the map and the screen: Web Mercator (512 px tiles) with
// the camera target at the centre of the map view; tilt and bearing are not drawn, so they are ignored.
package com.vietbando.vietbandosdk.maps;

import android.graphics.PointF;

import com.vietbando.vietbandosdk.geometry.LatLng;
import com.vietbando.vietbandosdk.geometry.VisibleRegion;

public class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final VietbandoMap map;

    Projection(VietbandoMap map) {
        this.map = map;
    }

    private double worldSize() {
        return 512 * Math.pow(2, map.getCameraPosition().zoom);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double phi = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2;
    }

    public PointF toScreenLocation(LatLng location) {
        LatLng center = map.getCameraPosition().target;
        double size = worldSize();
        return new PointF(
                (float) (map.getWidth() / 2.0 + (x(location.getLongitude()) - x(center.getLongitude())) * size),
                (float) (map.getHeight() / 2.0 + (y(location.getLatitude()) - y(center.getLatitude())) * size));
    }

    public LatLng fromScreenLocation(PointF point) {
        LatLng center = map.getCameraPosition().target;
        double size = worldSize();
        double x = x(center.getLongitude()) + (point.x - map.getWidth() / 2.0) / size;
        double y = y(center.getLatitude()) + (point.y - map.getHeight() / 2.0) / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        int w = map.getWidth();
        int h = map.getHeight();
        return new VisibleRegion(fromScreenLocation(new PointF(0, 0)), fromScreenLocation(new PointF(w, 0)),
                fromScreenLocation(new PointF(0, h)), fromScreenLocation(new PointF(w, h)));
    }
}
