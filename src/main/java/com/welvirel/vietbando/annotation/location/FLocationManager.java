package com.welvirel.vietbando.annotation.location;

import android.content.Context;

import com.google.android.gms.location.LocationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts and stops the thread that puts route-snapped "floc" points between the real fixes: one
 * thread for each listener, a LooperThreadFusedApi for a LocationHandlerFused, else a
 * LooperThreadFused.
 */
public class FLocationManager {
    private final Map<LocationListener, Thread> mThreads = new HashMap<>();

    public FLocationManager(Context context) {
    }

    /**
     * A listener that already has a thread gets a new one.
     */
    public void requestLocationUpdates(LocationHandler handler, long minTime, LocationListener listener,
                                       boolean forwardProviderUpdates) {
        removeUpdates(listener);
        if (handler instanceof LocationHandlerFused) {
            mThreads.put(listener, new LooperThreadFusedApi((LocationHandlerFused) handler, minTime, listener,
                    forwardProviderUpdates));
        } else {
            mThreads.put(listener, new LooperThreadFused(handler, minTime, listener, forwardProviderUpdates));
        }
    }

    public void removeUpdates(LocationListener listener) {
        Thread thread = mThreads.remove(listener);
        if (thread instanceof LooperThreadFusedApi) {
            ((LooperThreadFusedApi) thread).close();
        } else if (thread instanceof LooperThreadFused) {
            ((LooperThreadFused) thread).close();
        }
    }
}
