/*
 * Request body for the distance query: one source point, a list of destination points and two
 * options, each sent under its SerializedName key. setSource replaces the source, while
 * addDestination appends to a list that starts empty, so destinations keep call order.
 */
package com.welvirel.vietbando.task.distance;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ParamsGetDistances {

    @SerializedName("AlleyAvoidance")
    public boolean alleyavoidance;

    @SerializedName("Destinations")
    public List<GeoPointModel> destinations = new ArrayList<GeoPointModel>();

    @SerializedName("Source")
    public GeoPointModel source;

    @SerializedName("TransportType")
    public int transporttype;


    public void addDestination(double latitude, double longitude) {
        destinations.add(new GeoPointModel(latitude, longitude));
    }

    public void setSource(double latitude, double longitude) {
        source = new GeoPointModel(latitude, longitude);
    }

    /**
     * A latitude and longitude pair, serialized as Latitude and Longitude.
     */
    public static class GeoPointModel {
        @SerializedName("Latitude")
        public double latitude;
        @SerializedName("Longitude")
        public double longitude;

        public GeoPointModel(double lat, double lon) {
            this.latitude = lat;
            this.longitude = lon;
        }
    }
}
