// Stand-in for the map SDK's visible map area. The app only carries one through bundles and intents and
// nothing makes one, so it holds no corners.
package com.vietbando.vietbandosdk.geometry;

import android.os.Parcel;
import android.os.Parcelable;

public class VisibleRegion implements Parcelable {
    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
