// Stand-in for the map SDK's view-drawn marker options.
package com.vietbando.vietbandosdk.annotations;

import com.vietbando.vietbandosdk.geometry.LatLng;

public class MarkerViewOptions {
    private LatLng position;
    private Icon icon;
    private String title;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private float rotation;

    public MarkerViewOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerViewOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public MarkerViewOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerViewOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerViewOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerView getMarker() {
        return new MarkerView(position, icon, title, anchorU, anchorV, rotation);
    }
}
