// Stand-in for the map SDK's marker options.
package com.vietbando.vietbandosdk.annotations;

import com.vietbando.vietbandosdk.geometry.LatLng;

public class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * This stub drops the icon, which the SDK's options keep.
     */
    public MarkerOptions icon(Icon icon) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public Marker getMarker() {
        return new Marker(position, title);
    }
}
