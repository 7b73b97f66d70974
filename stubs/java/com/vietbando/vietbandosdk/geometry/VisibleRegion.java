// Stand-in for the map SDK's visible map area: the four corners of the screen on the map.
package com.vietbando.vietbandosdk.geometry;

import android.os.Parcel;
import android.os.Parcelable;

public class VisibleRegion implements Parcelable {
    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLng nearLeft;
    public final LatLng nearRight;

    public VisibleRegion(LatLng farLeft, LatLng farRight, LatLng nearLeft, LatLng nearRight) {
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
    }

    private static LatLng read(Parcel in) {
        return new LatLng(in.readDouble(), in.readDouble());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        for (LatLng p : new LatLng[]{farLeft, farRight, nearLeft, nearRight}) {
            out.writeDouble(p.latitude);
            out.writeDouble(p.longitude);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VisibleRegion> CREATOR = new Creator<VisibleRegion>() {
        @Override
        public VisibleRegion createFromParcel(Parcel in) {
            return new VisibleRegion(read(in), read(in), read(in), read(in));
        }

        @Override
        public VisibleRegion[] newArray(int size) {
            return new VisibleRegion[size];
        }
    };
}
