// Stand-in for the map SDK's style layer: an id and the id of the source it draws (properties are not drawn).
package com.vietbando.vietbandosdk.style.layers;

public abstract class Layer {
    private final String id;
    private final String sourceId;

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public Layer withProperties(PropertyValue<?>... values) {
        return this;
    }
}
