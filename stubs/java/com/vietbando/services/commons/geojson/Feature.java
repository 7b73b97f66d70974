// Stand-in for the map SDK's GeoJSON feature: a geometry (properties are only for drawing, so not kept).
package com.vietbando.services.commons.geojson;

public class Feature {
    private final Geometry geometry;

    private Feature(Geometry geometry) {
        this.geometry = geometry;
    }

    public static Feature fromGeometry(Geometry geometry) {
        return new Feature(geometry);
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void addStringProperty(String key, String value) {
    }
}
