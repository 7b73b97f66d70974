// Stand-in for the map SDK's style source: data that layers draw, by id.
package com.vietbando.vietbandosdk.style.sources;

public abstract class Source {
    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
