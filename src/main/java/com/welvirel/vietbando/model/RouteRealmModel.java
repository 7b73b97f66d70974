/*
 * Stores one computed route as a Realm record that can also travel in a Parcel. The
 * FindShortestPath constructor takes the display names, short addresses and length from the route,
 * and keeps the route object as Gson JSON in script. The Parcel constructor and writeToParcel move
 * all nine fields in one fixed order.
 */
package com.welvirel.vietbando.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.welvirel.vietbando.task.find_route.FindShortestPath;

import io.realm.RealmObject;
import io.realm.RouteRealmModelRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class RouteRealmModel extends RealmObject implements Parcelable, RouteRealmModelRealmProxyInterface
{
    /**
     * Primary key. A route built from a FindShortestPath whose id is 0 gets the current time in
     * milliseconds.
     */
    @PrimaryKey
    public long id;
    public String startName;
    public String startAddress;
    public String endName;
    public String endAddress;
    public double len;
    public long time;
    public String script;
    public long savedDate;

    /**
     * Realm needs a public no-argument constructor.
     */
    public RouteRealmModel()
    {
    }

    /**
     * time is not set here and stays 0. savedDate and, for a new route, id come from separate
     * System.currentTimeMillis calls, so they can differ by a millisecond.
     */
    public RouteRealmModel(FindShortestPath shortestPath)
    {
        startName = shortestPath.startPoint.name;
        startAddress = shortestPath.startPoint.getAddressShort();
        endName = shortestPath.endPoint.name;
        endAddress = shortestPath.endPoint.getAddressShort();
        len = shortestPath.resultScript.len;
        // Serialises the FindShortestPath with a default Gson instance; the summary fields above
        // are copies taken from the same object.
        script = new Gson().toJson(shortestPath);
        savedDate = System.currentTimeMillis();
        // An id of 0 marks a route without an id yet; a nonzero id is kept, so the record keeps
        // the same primary key across saves.
        if (shortestPath.id == 0)
            id = System.currentTimeMillis();
        else
            id = shortestPath.id;
    }

    /**
     * No file descriptors are carried, so the content flags are 0.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(id);
        dest.writeString(startName);
        dest.writeString(startAddress);
        dest.writeString(endName);
        dest.writeString(endAddress);
        dest.writeDouble(len);
        dest.writeLong(time);
        dest.writeString(script);
        dest.writeLong(savedDate);
    }

    protected RouteRealmModel(Parcel in)
    {
        id = in.readLong();
        startName = in.readString();
        startAddress = in.readString();
        endName = in.readString();
        endAddress = in.readString();
        len = in.readDouble();
        time = in.readLong();
        script = in.readString();
        savedDate = in.readLong();
    }

    /**
     * Android rebuilds RouteRealmModel objects and arrays through CREATOR, which delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<RouteRealmModel> CREATOR = new Creator<RouteRealmModel>()
    {
        @Override
        public RouteRealmModel createFromParcel(Parcel in)
        {
            return new RouteRealmModel(in);
        }

        @Override
        public RouteRealmModel[] newArray(int size)
        {
            return new RouteRealmModel[size];
        }
    };

    // Field accessors declared by RouteRealmModelRealmProxyInterface.
    public double realmGet$len() { return len; }
    public void realmSet$len(double value) { len = value; }
    public long realmGet$id() { return id; }
    public void realmSet$id(long value) { id = value; }
    public String realmGet$endAddress() { return endAddress; }
    public void realmSet$endAddress(String value) { endAddress = value; }
    public String realmGet$startName() { return startName; }
    public void realmSet$startName(String value) { startName = value; }
    public String realmGet$endName() { return endName; }
    public void realmSet$endName(String value) { endName = value; }
    public long realmGet$time() { return time; }
    public void realmSet$time(long value) { time = value; }
    public String realmGet$startAddress() { return startAddress; }
    public void realmSet$startAddress(String value) { startAddress = value; }
    public String realmGet$script() { return script; }
    public void realmSet$script(String value) { script = value; }
    public long realmGet$savedDate() { return savedDate; }
    public void realmSet$savedDate(long value) { savedDate = value; }
}
