// Stand-in for the map SDK's tile set description: the TileJSON version and the tile URL templates.
package com.vietbando.vietbandosdk.style.sources;

import java.util.Arrays;
import java.util.List;

public class TileSet {
    private final String tileJson;
    private final List<String> tiles;

    public TileSet(String tileJson, String... tiles) {
        this.tileJson = tileJson;
        this.tiles = Arrays.asList(tiles);
    }
}
