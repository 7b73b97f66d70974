package com.welvirel.vietbando.utils;

import com.welvirel.vietbando.model.POI;
import com.vietbando.vietbandosdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The encoded-polyline format at 6 decimal places (precision 1e6), as the via-route service
 * reads its locs and writes its route geometry.
 */
public class PolylineEncode {

    private static final double PRECISION = 1e6;

    public static String encode(List<POI.GeoPointModel> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (POI.GeoPointModel p : points) {
            long lat = Math.round(p.latitude * PRECISION), lng = Math.round(p.longitude * PRECISION);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    public static List<LatLng> decode(String encoded) {
        List<LatLng> points = new ArrayList<LatLng>();
        int[] index = {0};
        long lat = 0, lng = 0;
        while (index[0] < encoded.length()) {
            lat += decodeValue(encoded, index);
            lng += decodeValue(encoded, index);
            points.add(new LatLng(lat / PRECISION, lng / PRECISION));
        }
        return points;
    }

    private static long decodeValue(String s, int[] index) {
        long result = 0;
        int shift = 0, b;
        do {
            b = s.charAt(index[0]++) - 63;
            result |= (long) (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        return (result & 1) != 0 ? ~(result >> 1) : result >> 1;
    }
}
