// Stand-in for the map SDK's GeoJSON feature collection.
package com.vietbando.services.commons.geojson;

import java.util.ArrayList;
import java.util.List;

public class FeatureCollection {
    private final List<Feature> features;

    private FeatureCollection(List<Feature> features) {
        this.features = features;
    }

    public static FeatureCollection fromFeatures(List<Feature> features) {
        return new FeatureCollection(new ArrayList<>(features));
    }

    public List<Feature> getFeatures() {
        return features;
    }
}
