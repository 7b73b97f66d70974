// Stand-in for the map SDK's view-drawn marker (its anchor and rotation are not drawn).
package com.vietbando.vietbandosdk.annotations;

import com.vietbando.vietbandosdk.geometry.LatLng;

public class MarkerView extends Marker {
    MarkerView(LatLng position, String title) {
        super(position, title);
    }
}
