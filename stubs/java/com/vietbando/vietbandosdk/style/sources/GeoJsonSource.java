// Stand-in for the map SDK's GeoJSON source: keeps its features.
package com.vietbando.vietbandosdk.style.sources;

import com.vietbando.services.commons.geojson.Feature;
import com.vietbando.services.commons.geojson.FeatureCollection;

import java.util.Collections;
import java.util.List;

public class GeoJsonSource extends Source {
    private final List<Feature> features;

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        this.features = features.getFeatures();
    }

    public GeoJsonSource(String id, Feature feature) {
        super(id);
        this.features = Collections.singletonList(feature);
    }

    public List<Feature> getFeatures() {
        return features;
    }
}
