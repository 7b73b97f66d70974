/*
 * Response shared by both search tasks. Gson fills TotalCount and List from the JSON, and the
 * Parcelable code carries the result between components. The base Result fields go into the parcel
 * first, then the count, then the POI array.
 */
package com.welvirel.vietbando.task.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.Result;

public class ResultSearchAll extends Result implements Parcelable {
    @SerializedName("TotalCount")
    public int totalCount;

    @SerializedName("List")
    public POI[] pois;

    public static final Creator<ResultSearchAll> CREATOR = new Creator<ResultSearchAll>() {
        @Override
        public ResultSearchAll createFromParcel(Parcel in) {
            return new ResultSearchAll(in);
        }

        @Override
        public ResultSearchAll[] newArray(int size) {
            return new ResultSearchAll[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.totalCount);
        // writeTypedArray writes the length and then each POI, and createTypedArray rebuilds the
        // array with POI.CREATOR, so a null array comes back null.
        parcel.writeTypedArray(this.pois, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ResultSearchAll(Parcel in) {
        // The superclass must read first because writeToParcel wrote the base fields first.
        super(in);
        this.totalCount = in.readInt();
        this.pois = in.createTypedArray(POI.CREATOR);
    }

    public ResultSearchAll() {
    }
}
