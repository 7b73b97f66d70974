/*
 * Request body for a paged store listing; Gson writes page as nPage.
 */
package com.welvirel.vietbando.task.get_store;

import com.google.gson.annotations.SerializedName;

public class ParamsGetStores {

    @SerializedName("nPage")
    public int page;
}
