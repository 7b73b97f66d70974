// Stand-in for the map SDK's camera change: computes the new position from the current one.
package com.vietbando.vietbandosdk.camera;

public interface CameraUpdate {
    CameraPosition getCameraPosition(CameraPosition current);
}
