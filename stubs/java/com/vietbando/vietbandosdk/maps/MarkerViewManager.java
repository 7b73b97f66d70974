// Stand-in for the map SDK's manager of view-drawn markers.
package com.vietbando.vietbandosdk.maps;

import com.vietbando.vietbandosdk.annotations.MarkerView;

public class MarkerViewManager {
    public void rotateMarker(MarkerView marker, float rotation) {
        marker.setRotation(rotation);
    }
}
