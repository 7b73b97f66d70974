// Stand-in for the map SDK's raster layer.
package com.vietbando.vietbandosdk.style.layers;

public class RasterLayer extends Layer {
    public RasterLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
