/*
 * Request body for a keyword search, which Gson serializes under capitalized JSON names and
 * SearchTask posts as is. Lx, Ly, Rx and Ry are boxed doubles, so any that stay null are left out
 * of the JSON by Gson's default settings.
 */
package com.welvirel.vietbando.task.search;

import com.google.gson.annotations.SerializedName;

public class ParamsSearchAll {
    @SerializedName("Keyword")
    public String keyword = "";

    @SerializedName("Page")
    public int page;

    @SerializedName("PageSize")
    public int pageSize;

    @SerializedName("IsOrder")
    public boolean sortOrder;

    @SerializedName("Lx")
    public Double lx;

    @SerializedName("Ly")
    public Double ly;

    @SerializedName("Rx")
    public Double rx;

    @SerializedName("Ry")
    public Double ry;
}
