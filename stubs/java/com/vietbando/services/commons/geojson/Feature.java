// Stand-in for the map SDK's GeoJSON feature: a geometry with string properties.
package com.vietbando.services.commons.geojson;

import java.util.HashMap;
import java.util.Map;

public class Feature {
    private final Geometry geometry;
    private final Map<String, String> properties = new HashMap<>();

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
        properties.put(key, value);
    }
}
