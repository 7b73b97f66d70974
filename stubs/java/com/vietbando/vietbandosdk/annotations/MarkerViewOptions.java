// Stand-in for the map SDK's view-drawn marker options (its icon, anchor and rotation are not drawn).
package com.vietbando.vietbandosdk.annotations;

import com.vietbando.vietbandosdk.geometry.LatLng;

public class MarkerViewOptions {
    private LatLng position;
    private String title;

    public MarkerViewOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerViewOptions icon(Icon icon) {
        return this;
    }

    public MarkerViewOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerViewOptions anchor(float u, float v) {
        return this;
    }

    public MarkerViewOptions rotation(float rotation) {
        return this;
    }

    public MarkerView getMarker() {
        return new MarkerView(position, title);
    }
}
