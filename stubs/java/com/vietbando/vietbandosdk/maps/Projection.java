// Stand-in for the map SDK's projection between the map and the screen: Web Mercator (512 px tiles) with
// the camera target at the centre of the map view; tilt and bearing are not drawn, so they are ignored.
package com.vietbando.vietbandosdk.maps;

import android.graphics.PointF;

import com.vietbando.vietbandosdk.geometry.LatLng;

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
}
