/*
 * Gson fills the public fields from the service's JSON envelope by their SerializedName keys.
 * Parcelable lets a result travel in an Intent, as search results do between activities.
 */
package com.welvirel.vietbando.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope shared by the web-service replies: success flag, error, response time and, for paged
 * lists, whether more items follow. Subclasses add their own payload fields.
 */
public class Result implements Parcelable {
    @SerializedName("IsSuccess")
    public boolean isSuccess;

    @SerializedName("Error")
    public Error error;

    @SerializedName("ResponseTime")
    public String responsetime;

    @SerializedName("HasMoreItem")
    public boolean hasMoreItem;

    public static class Error {
        @SerializedName("Message")
        public String message;

        @SerializedName("ExceptionType")
        public String exceptiontype;
    }

    public Result() {
    }

    /**
     * Reads in the order writeToParcel writes: the success byte, then a presence byte for the
     * error followed by its two strings only when set, then the response time, then the more-items
     * byte. A subclass reads its own fields after these.
     */
    protected Result(Parcel in) {
        isSuccess = in.readByte() != 0;
        if (in.readByte() != 0) {
            error = new Error();
            error.message = in.readString();
            error.exceptiontype = in.readString();
        }
        responsetime = in.readString();
        hasMoreItem = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte((byte) (isSuccess ? 1 : 0));
        parcel.writeByte((byte) (error != null ? 1 : 0));
        if (error != null) {
            parcel.writeString(error.message);
            parcel.writeString(error.exceptiontype);
        }
        parcel.writeString(responsetime);
        parcel.writeByte((byte) (hasMoreItem ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
