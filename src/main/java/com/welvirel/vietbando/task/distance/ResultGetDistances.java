/*
 * Reply of the distance query: Value holds an array of doubles next to the fields inherited from
 * Result.
 */
package com.welvirel.vietbando.task.distance;

import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.model.Result;

public class ResultGetDistances extends Result {
    @SerializedName("Value")
    public double[] value;
}
