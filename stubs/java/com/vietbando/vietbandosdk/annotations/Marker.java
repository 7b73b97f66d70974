// Stand-in for the map SDK's marker: position, title and the caller's uid object (icons are not drawn).
package com.vietbando.vietbandosdk.annotations;

import com.vietbando.vietbandosdk.geometry.LatLng;

public class Marker {
    private LatLng position;
    private String title;
    private Object uid;

    Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(Icon icon) {
    }

    public String getTitle() {
        return title;
    }

    public Object getUid() {
        return uid;
    }

    public void setUid(Object uid) {
        this.uid = uid;
    }
}
