/*
 * Response for one store's detail: the common Result fields plus a POIStore parsed from the Value
 * key.
 */
package com.welvirel.vietbando.task.get_store;

import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.model.POIStore;
import com.welvirel.vietbando.model.Result;

public class ResultGetStoreDetail extends Result {

    @SerializedName("Value")
    public POIStore value;
}
