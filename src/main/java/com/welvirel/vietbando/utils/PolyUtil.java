package com.welvirel.vietbando.utils;

import com.vietbando.vietbandosdk.geometry.LatLng;

public class PolyUtil {

    /** Distance in metres from p to the segment start-end. */
    public static double distanceToLine(LatLng p, LatLng start, LatLng end) {
        return SphericalUtil.distance(p, SphericalUtil.closestPoint(p, start, end));
    }
}
