// Stand-in for the map SDK's tile set description (no tiles are fetched).
package com.vietbando.vietbandosdk.style.sources;

public class TileSet {
    public TileSet(String tileJson, String... tiles) {
    }
}
