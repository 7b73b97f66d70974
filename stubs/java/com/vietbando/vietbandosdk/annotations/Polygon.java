// Stand-in for the map SDK's polygon: its points and colours.
package com.vietbando.vietbandosdk.annotations;

import com.vietbando.vietbandosdk.geometry.LatLng;

import java.util.List;

public class Polygon {
    private final List<LatLng> points;
    private final int strokeColor;
    private final int fillColor;

    Polygon(List<LatLng> points, int strokeColor, int fillColor) {
        this.points = points;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
