/*
 * Request body for FindRouteTask: an ordered point list, created empty and filled by addPoint,
 * plus the AlleyAvoidance and TransportType options. clear empties the list so the same object can
 * be refilled for a new route.
 */
package com.welvirel.vietbando.task.find_route;

import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.model.POI;
import com.vietbando.vietbandosdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ParamsFindShortestPath {
    @SerializedName("Points")
    public List<POI.GeoPointModel> points = new ArrayList<POI.GeoPointModel>();

    @SerializedName("AlleyAvoidance")
    public boolean alley;

    @SerializedName("TransportType")
    public int transportType;

    public void clear(){
        points.clear();
    }

    public void addPoint(POI.GeoPointModel point){
        points.add(point);
    }

    /**
     * Builds a POI.GeoPointModel from the LatLng so both overloads feed the same list type.
     */
    public void addPoint(LatLng latLng){
        POI.GeoPointModel model = new POI.GeoPointModel();
        model.latitude = latLng.getLatitude();
        model.longitude = latLng.getLongitude();
        points.add(model);
    }
}
