// Stand-in for the map SDK's polygon options; nothing is drawn, so points and colours are not kept.
package com.vietbando.vietbandosdk.annotations;

import com.vietbando.vietbandosdk.geometry.LatLng;

public class PolygonOptions {
    public PolygonOptions add(LatLng point) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public Polygon getPolygon() {
        return new Polygon();
    }
}
