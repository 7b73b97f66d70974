// Stand-in for the map SDK's symbol (icon and label) layer.
package com.vietbando.vietbandosdk.style.layers;

public class SymbolLayer extends Layer {
    public SymbolLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
