/*
 * Reply of the routing request: Value parses into a FindShortestPath, next to the fields inherited
 * from Result.
 */
package com.welvirel.vietbando.task.find_route;

import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.model.Result;

public class ResultFindShortestPath extends Result{
    @SerializedName("Value")
    public FindShortestPath value;
}
