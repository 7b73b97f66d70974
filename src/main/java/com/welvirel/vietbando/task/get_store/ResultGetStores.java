/*
 * Response for one store listing page: a TotalCount plus a List of Store entries, each holding
 * only a Guid and a Name.
 */
package com.welvirel.vietbando.task.get_store;

import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.model.Result;

import java.util.List;

public class ResultGetStores extends Result {

    @SerializedName("TotalCount")
    public int totalcount;

    @SerializedName("List")
    public List<Store> list;

    public static class Store {
        @SerializedName("Guid")
        public String guid;

        @SerializedName("Name")
        public String name;
    }
}
