/*
 * Request body for a route through several points, with each field sent under its SerializedName
 * key. The point list is created on first use by either addPoint overload, so with no points the
 * field stays null and a plain Gson instance leaves it out. Alternative starts at 2 and the five
 * output flags start true, while the criteria and vehicle type default to 0.
 */
package com.welvirel.vietbando.task.find_route;

import com.google.gson.annotations.SerializedName;
import com.vietbando.vietbandosdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ParamViaRoute {
    @SerializedName("Points")
    public List<Points> points;

    @SerializedName("RouteCriteria")
    public int routecriteria;

    @SerializedName("VehicleType")
    public int vehicletype;

    @SerializedName("Alternative")
    public int alternative = 2;

    @SerializedName("Geometry")
    public boolean geometry = true;

    @SerializedName("Instructions")
    public boolean instructions = true;

    @SerializedName("Uturn")
    public boolean uturn = true;

    @SerializedName("Distance")
    public boolean distance = true;

    @SerializedName("Duration")
    public boolean duration = true;

    /**
     * Copies latitude and longitude from the LatLng; points keep call order.
     */
    public void addPoint(LatLng latLng){
        if(points == null) points = new ArrayList<>();
        points.add(new Points(latLng.getLatitude(), latLng.getLongitude()));
    }

    public void addPoint(double latitude, double longitude){
        if(points == null) points = new ArrayList<>();
        points.add(new Points(latitude, longitude));
    }

    public static class Points {
        public Points(double latitude, double longitude){
            this.latitude = latitude;
            this.longitude = longitude;
        }
        @SerializedName("Latitude")
        public double latitude;

        @SerializedName("Longitude")
        public double longitude;
    }
}
