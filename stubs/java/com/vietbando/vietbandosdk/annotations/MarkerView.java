// Stand-in for the map SDK's view-drawn marker: a marker with an anchor and a rotation.
package com.vietbando.vietbandosdk.annotations;

import com.vietbando.vietbandosdk.geometry.LatLng;

public class MarkerView extends Marker {
    private final float anchorU;
    private final float anchorV;
    private float rotation;

    MarkerView(LatLng position, Icon icon, String title, float anchorU, float anchorV, float rotation) {
        super(position, icon, title);
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        this.rotation = rotation;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
