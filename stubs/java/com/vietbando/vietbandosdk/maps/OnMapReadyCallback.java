// Stand-in for the map SDK's map-ready callback.
package com.vietbando.vietbandosdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(VietbandoMap vietbandoMap);
}
