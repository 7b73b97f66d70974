/*
 * Request body for one media deletion; the id goes out under the JSON key nMediaId.
 */
package com.welvirel.vietbando.task.get_store;

import com.google.gson.annotations.SerializedName;

public class ParamsDeleteMedia {
    @SerializedName(value = "nMediaId")
    public int nMediaid;

}
