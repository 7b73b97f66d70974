// Stand-in for the map SDK's raster tile source (no tiles are fetched or drawn).
package com.vietbando.vietbandosdk.style.sources;

public class RasterSource extends Source {
    public RasterSource(String id, TileSet tileSet, int tileSize) {
        super(id);
    }
}
