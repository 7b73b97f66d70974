// Stand-in for the map SDK's line layer.
package com.vietbando.vietbandosdk.style.layers;

public class LineLayer extends Layer {
    public LineLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
