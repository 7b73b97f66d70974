/*
 * Gson result wrapper whose "Value" JSON field carries the route payload, parsed as a
 * RouteResponse.
 */
package com.welvirel.vietbando.task.find_route;

import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.model.Result;

public class ResultViaRoute extends Result {
    @SerializedName(value = "Value")
    public RouteResponse value;
}
