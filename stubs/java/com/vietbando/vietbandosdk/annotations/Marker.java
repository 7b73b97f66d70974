// Stand-in for the map SDK's marker: position, icon, title, the caller's uid object and the map's id.
package com.vietbando.vietbandosdk.annotations;

import com.vietbando.vietbandosdk.geometry.LatLng;

public class Marker {
    private long id = -1;
    private LatLng position;
    private Icon icon;
    private String title;
    private Object uid;

    Marker(LatLng position, Icon icon, String title) {
        this.position = position;
        this.icon = icon;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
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
