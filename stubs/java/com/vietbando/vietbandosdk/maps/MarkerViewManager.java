// Stand-in for the map SDK's manager of view-drawn markers; nothing is drawn, so a rotation changes nothing.
package com.vietbando.vietbandosdk.maps;

import com.vietbando.vietbandosdk.annotations.MarkerView;

public class MarkerViewManager {
    public void rotateMarker(MarkerView marker, float rotation) {
    }
}
