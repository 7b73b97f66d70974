/*
 * Gson model of a routing response: shared start, end and mid points plus a list of routes, each
 * with an encoded polyline and parallel per-step arrays. parseResult turns each route into a
 * FindShortestPath with a single leg. It decodes the geometry into one flat longitude/latitude
 * array and builds one Step per entry of the step arrays except the last. Each step's x and y come
 * from the decoded point at its start index.
 */
package com.welvirel.vietbando.task.find_route;

import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.Result;
import com.welvirel.vietbando.utils.PolylineEncode;
import com.vietbando.vietbandosdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteResponse extends Result {
    @SerializedName(value = "message")
    public String message;
    @SerializedName("StartPoint")
    public POI startPoint;
    @SerializedName("EndPoint")
    public POI endPoint;
    /**
     * Lower-case and capitalized JSON keys are both accepted through alternate names.
     */
    @SerializedName(value = "routes", alternate = "Routes")
    public List<Routes> routes;
    @SerializedName(value = "via_points", alternate = "Via_Points")
    public ViaPoint[] viaPoints;
    @SerializedName(value = "MidPoints")
    public List<POI> midPoint;
    @SerializedName(value = "status")
    public int status;

    public static class Routes {
        // Geometry format kiểu Encoding Polyline
        @SerializedName(value = "geometry", alternate = "Geometry")
        public String geometry;
        @SerializedName(value = "via_distances", alternate = "Via_Distances")
        public int[] viaDistances;
        @SerializedName(value = "via_durations", alternate = "Via_Durations")
        public int[] viaDurations;
        @SerializedName(value = "via_indices", alternate = "Via_Indices")
        public int[] viaIndices;
        @SerializedName(value = "steps", alternate = "Steps")
        public Steps steps;
    }

    /**
     * The arrays are parallel, so entry i of each describes the same step. turns, indices,
     * distances and durations must each hold at least names.length - 1 entries, because
     * parseResult reads them up to that index.
     */
    public static class Steps {
        @SerializedName(value = "distances", alternate = "Distances")
        public int[] distances;
        @SerializedName(value = "durations", alternate = "Durations")
        public int[] durations;
        @SerializedName(value = "names", alternate = "Names")
        public String[] names;
        @SerializedName(value = "indices", alternate = "Indices")
        public int[] indices;
        @SerializedName(value = "turns", alternate = "Turns")
        public int[] turns;
    }

    public static class ViaPoint {
        @SerializedName("Latitude")
        public double lat;
        @SerializedName("Longitude")
        public double lon;
    }

    /**
     * Chuyển kết quả qua dạng FindShortestPath
     */
    public List<FindShortestPath> parseResult() {
        List<FindShortestPath> result = new ArrayList<>();
        // routes must be non-null; an empty list gives an empty result.
        for (Routes route : this.routes) {
            FindShortestPath path = new FindShortestPath();
            path.startPoint = startPoint;
            path.endPoint = endPoint;
            path.midPoint = midPoint;

            // The last via entry is taken as the route's total length and duration.
            int length = route.viaDistances[route.viaDistances.length - 1];
            int duration = route.viaDurations[route.viaDistances.length - 1];
            List<LatLng> points = PolylineEncode.decode(route.geometry);
            // Set full path with only 1 path
            path.pathLength = length;
            // Layout is [path][part][flattened coordinates], with one path and one part. Three
            // decoded points give an array of 6: lon0, lat0, lon1, lat1, lon2, lat2.
            path.fullPath = new double[1][1][points.size() * 2];
            int size = points.size();
            for (int i = 0; i < size; i++) {
                LatLng point = points.get(i);
                path.fullPath[0][0][i * 2] = point.getLongitude();
                path.fullPath[0][0][i * 2 + 1] = point.getLatitude();
            }

            // Set script detail
            path.resultScript = new FindShortestPath.ResultScript();
            path.resultScript.len = length;
            path.resultScript.duration = duration;

            path.resultScript.legs = new FindShortestPath.Leg[1];
            path.resultScript.legs[0] = new FindShortestPath.Leg();
            path.resultScript.legs[0].len = length;
            // The final names entry gets no Step, so 4 names yield 3 steps; names must hold at
            // least one entry for the array size to be valid.
            path.resultScript.legs[0].steps = new FindShortestPath.Step[route.steps.names.length - 1];
            for (int i = 0; i < route.steps.names.length - 1; i++) {
                FindShortestPath.Step step = new FindShortestPath.Step();
                // The turn code is stored as its decimal string, so 5 becomes "5".
                step.dir = route.steps.turns[i] + "";
                step.position = i;
                step.start = route.steps.indices[i];
                // A code-5 turn whose name equals the previous step's name, ignoring case, gets a
                // blank name. This blank-name case is the one RouteGuide.getGuideName treats
                // specially for index 5.
                if (route.steps.turns[i] == 5 && i > 0 && route.steps.names[i].equalsIgnoreCase(route.steps.names[i - 1])) {
                    step.name = "";
                } else {
                    step.name = route.steps.names[i];
                }

                step.len = route.steps.distances[i];
                step.duration = route.steps.durations[i];
                // Start indices beyond the decoded points leave x and y at their defaults instead
                // of throwing.
                if(step.start < points.size()) {
                    LatLng stepPoint = points.get(step.start);
                    step.x = stepPoint.getLongitude();
                    step.y = stepPoint.getLatitude();
                }
                path.resultScript.legs[0].steps[i] = step;
            }

            result.add(path);
        }
        return result;
    }
}
