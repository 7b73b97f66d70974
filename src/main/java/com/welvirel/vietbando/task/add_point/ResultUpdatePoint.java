/*
 * Server reply whose JSON "Value" field Gson reads into a boolean.
 */
package com.welvirel.vietbando.task.add_point;

import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.model.Result;

public class ResultUpdatePoint extends Result {
    @SerializedName("Value")
    public boolean value;
}
