/*
 * Request body for a nearby search. Gson serializes its fields under capitalized names for
 * SearchNearByTask, and the Parcelable code lets the same object pass between Android components.
 * The parcel constructor must read fields in exactly the order writeToParcel writes them: keyword,
 * page, pageSize, point, radius. Point nests as its own Parcelable and is null until setPoint is
 * called.
 */
package com.welvirel.vietbando.task.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ParamsSearchNearBy implements Parcelable {

    public static final Creator<ParamsSearchNearBy> CREATOR = new Creator<ParamsSearchNearBy>() {
        @Override
        public ParamsSearchNearBy createFromParcel(Parcel in) {
            return new ParamsSearchNearBy(in);
        }

        @Override
        public ParamsSearchNearBy[] newArray(int size) {
            return new ParamsSearchNearBy[size];
        }
    };

    /**
     * Replaces any earlier point with a new one; latitude comes first.
     */
    public void setPoint(double lat, double lng) {
        point = new Point(lat, lng);
    }

    @SerializedName("Keyword")
    public String keyword = "";

    @SerializedName("Page")
    public int page;

    @SerializedName("PageSize")
    public int pageSize;

    @SerializedName("Point")
    public Point point;

    /**
     * Sent as 0 unless a caller sets it.
     */
    @SerializedName("Radius")
    public int radius = 0;

    public static class Point implements Parcelable {
        @SerializedName("Latitude")
        public double latitude;

        @SerializedName("Longitude")
        public double longitude;

        public Point(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(this.latitude);
            dest.writeDouble(this.longitude);
        }

        public static final Creator<Point> CREATOR = new Creator<Point>() {
            @Override
            public Point createFromParcel(Parcel in) {
                return new Point(in);
            }

            @Override
            public Point[] newArray(int size) {
                return new Point[size];
            }
        };

        /**
         * Reads latitude then longitude, the order writeToParcel uses; reading them in the other
         * order would swap the coordinates.
         */
        protected Point(Parcel in) {
            this.latitude = in.readDouble();
            this.longitude = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }


    public ParamsSearchNearBy() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.keyword);
        dest.writeInt(this.page);
        dest.writeInt(this.pageSize);
        // writeParcelable stores the class name before the data, so a null point is written and
        // later read back as null.
        dest.writeParcelable(this.point, flags);
        dest.writeInt(this.radius);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ParamsSearchNearBy(Parcel in) {
        this.keyword = in.readString();
        this.page = in.readInt();
        this.pageSize = in.readInt();
        // Point's class loader lets readParcelable find Point.CREATOR from the class name stored
        // in the parcel.
        this.point = in.readParcelable(Point.class.getClassLoader());
        this.radius = in.readInt();
    }
}
