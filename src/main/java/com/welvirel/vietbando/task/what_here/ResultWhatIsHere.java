/*
 * Response of the what-is-here lookup: the base Result fields plus the single POI that Gson reads
 * from Value.
 */
package com.welvirel.vietbando.task.what_here;

import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.Result;

public class ResultWhatIsHere extends Result {

    @SerializedName("Value")
    public POI poi;

    public ResultWhatIsHere() {
    }
}
