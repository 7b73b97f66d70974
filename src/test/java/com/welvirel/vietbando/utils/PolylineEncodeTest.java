/*
 * Round-trips four points through PolylineEncode.encode and decode, including a
 * southern-hemisphere point and a tiny negative longitude, checking the count and each coordinate
 * within 0.6e-6 degrees.
 */
package com.welvirel.vietbando.utils;

import static org.junit.Assert.assertEquals;

import com.vietbando.vietbandosdk.geometry.LatLng;
import com.welvirel.vietbando.model.POI;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PolylineEncodeTest {

    @Test
    public void decodesWhatItEncodes() {
        double[][] coords = {{10.776889, 106.700806}, {10.7769, 106.7008}, {-33.8688, 151.2093}, {0, -0.0000004}};
        List<POI.GeoPointModel> points = new ArrayList<>();
        for (double[] c : coords) {
            POI.GeoPointModel p = new POI.GeoPointModel();
            p.latitude = c[0];
            p.longitude = c[1];
            points.add(p);
        }
        List<LatLng> decoded = PolylineEncode.decode(PolylineEncode.encode(points));
        assertEquals(coords.length, decoded.size());
        for (int i = 0; i < coords.length; i++) {
            assertEquals(coords[i][0], decoded.get(i).getLatitude(), 0.6e-6);
            assertEquals(coords[i][1], decoded.get(i).getLongitude(), 0.6e-6);
        }
    }
}
