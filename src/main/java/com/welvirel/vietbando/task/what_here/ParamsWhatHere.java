/*
 * Request body for a lookup at a single coordinate, which Gson serializes as Latitude and
 * Longitude and WhatHereTask posts.
 */
package com.welvirel.vietbando.task.what_here;

import com.google.gson.annotations.SerializedName;
import com.vietbando.vietbandosdk.geometry.LatLng;

public class ParamsWhatHere {
    @SerializedName("Latitude")
    public double latitude;
    @SerializedName("Longitude")
    public double longitude;

    public ParamsWhatHere() {
    }

    public ParamsWhatHere(double _latitude, double _longitude) {
        this.latitude = _latitude;
        this.longitude = _longitude;
    }

    /**
     * Copies the map SDK's LatLng into plain doubles, so only the two numbers are serialized.
     */
    public ParamsWhatHere(LatLng ll) {
        this.latitude = ll.getLatitude();
        this.longitude = ll.getLongitude();
    }
}
