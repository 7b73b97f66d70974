package com.welvirel.vietbando.utils;

import android.location.Location;

import com.vietbando.vietbandosdk.geometry.LatLng;

public class SphericalUtil {

    private static final double EARTH_RADIUS = 6371009;

    /** Initial bearing from one fix to the next, in degrees clockwise from north, 0 to 360. */
    public static double getBearing(Location from, Location to) {
        return (from.bearingTo(to) + 360) % 360;
    }

    /**
     * The point of segment a-b nearest to p, on a local flat projection around p (good for the
     * short segments of a route).
     */
    public static LatLng closestPoint(LatLng p, LatLng a, LatLng b) {
        double k = Math.cos(Math.toRadians(p.getLatitude()));
        double ax = (a.getLongitude() - p.getLongitude()) * k, ay = a.getLatitude() - p.getLatitude();
        double bx = (b.getLongitude() - p.getLongitude()) * k, by = b.getLatitude() - p.getLatitude();
        double dx = bx - ax, dy = by - ay, len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
        return new LatLng(a.getLatitude() + t * (b.getLatitude() - a.getLatitude()),
                a.getLongitude() + t * (b.getLongitude() - a.getLongitude()));
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }
}
