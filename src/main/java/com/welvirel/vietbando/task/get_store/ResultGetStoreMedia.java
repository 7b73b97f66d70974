/*
 * Response for a store's media: Gson fills totalCount from TotalCount and list with StoreMedia
 * entries, each carrying an id, a path string and an integer type.
 */
package com.welvirel.vietbando.task.get_store;

import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.model.Result;

import java.util.List;

public class ResultGetStoreMedia extends Result {

    @SerializedName("TotalCount")
    public int totalCount;

    @SerializedName("List")
    public List<StoreMedia> list;

    public static class StoreMedia {
        @SerializedName("Id")
        public int id;

        @SerializedName("Path")
        public String path;

        @SerializedName("Type")
        public int type;
    }
}
