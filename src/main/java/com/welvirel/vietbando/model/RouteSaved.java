/*
 * Carries one saved route between Android components as a Parcelable. It can be built empty and
 * filled field by field, copied from a RouteRealmModel through its realmGet$ accessors, or rebuilt
 * from a Parcel. writeToParcel and the Parcel constructor form a pair that must handle the same
 * fields in the same order.
 */
package com.welvirel.vietbando.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteSaved implements Parcelable {
    public long id;
    public String startName;
    public String startAddress;
    public String endName;
    public String endAddress;
    public double len;
    public long time;
    public String script;
    public long savedDate;

    public RouteSaved() {

    }

    /**
     * Copies the names, addresses, length, script, saved date and id from the realm model into the
     * plain fields.
     */
    public RouteSaved(RouteRealmModel route) {
        startName = route.realmGet$startName();
        startAddress = route.realmGet$startAddress();
        endName = route.realmGet$endName();
        endAddress = route.realmGet$endAddress();
        len = route.realmGet$len();
        script = route.realmGet$script();
        savedDate = route.realmGet$savedDate();
        id = route.realmGet$id();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order (id, four strings, len, time, script, savedDate) must match the read
        // order in RouteSaved(Parcel). Reordering only one side would shift every later value into
        // the wrong field.
        dest.writeLong(this.id);
        dest.writeString(this.startName);
        dest.writeString(this.startAddress);
        dest.writeString(this.endName);
        dest.writeString(this.endAddress);
        dest.writeDouble(this.len);
        dest.writeLong(this.time);
        dest.writeString(this.script);
        dest.writeLong(this.savedDate);
    }

    protected RouteSaved(Parcel in) {
        this.id = in.readLong();
        this.startName = in.readString();
        this.startAddress = in.readString();
        this.endName = in.readString();
        this.endAddress = in.readString();
        this.len = in.readDouble();
        this.time = in.readLong();
        this.script = in.readString();
        this.savedDate = in.readLong();
    }

    /**
     * The platform uses CREATOR to rebuild instances, or arrays of them, from a Parcel, for
     * example when a route is passed through a Bundle.
     */
    public static final Creator<RouteSaved> CREATOR = new Creator<RouteSaved>() {
        @Override
        public RouteSaved createFromParcel(Parcel source) {
            return new RouteSaved(source);
        }

        @Override
        public RouteSaved[] newArray(int size) {
            return new RouteSaved[size];
        }
    };
}
