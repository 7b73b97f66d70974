/*
 * Runs its own looper thread that, during navigation, synthesizes "floc" position points between
 * real GPS fixes by moving along the route. The constructor starts the thread; run installs
 * mOwnLocationListener on the LocationHandler so real fixes update the current location, bearing
 * and speed, and creates mOwnHandler on this thread's looper. mOwnHandlerCallback then runs every
 * mMinTimeFilter ms, asks NavigateManager for the next snapped point from elapsed time and speed,
 * and posts it to the client listener through mClientHandler. When no real fix comes within the
 * GPS-loss window, it asks the LocationHandler to re-register updates. close sets mClosed,
 * detaches the listener and quits the looper.
 */
package com.welvirel.vietbando.annotation.location;

import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.LocationListener;
import com.welvirel.vietbando.screen.NavigateManager;
import com.welvirel.vietbando.utils.SphericalUtil;
import com.vietbando.vietbandosdk.geometry.LatLng;

/**
 * A thread that contains a Looper for receiving and responding to GPS updates
 */
class LooperThreadFused extends Thread {
    private static final int THREAD_PRIORITY = Thread.NORM_PRIORITY;
    private static final int UPDATE_INTERVAL_NAVIGATE_MODE = 3 * 1000;
    private static final int FATEST_INTERVAL_NAVIGATE_MODE = 2 * 1000;
    private static final int DISPLACEMENT_NAVIGATE_MODE = 5;
    private final long mMinTimeFilter;
    private final LocationListener mClientLocationListener;
    private final boolean mForwardProviderUpdates;
    private final LocationHandler mLocationHandler;
    private volatile Looper mLooper;
    private volatile boolean mClosed;
    /**
     * Time of the last real fix, in ms; it is set at construction, so the loss window is first
     * counted from then.
     */
    private long lastUpdate;
    private Location mLastFLocPoint;
    private double bearing, mSpeed, dSpeed;
    private boolean hasLastLocation;
    private Handler mOwnHandler; //handler for LocationListener
    private final int GPS_LOST_TIME=30;
    /**
     * Loss threshold in seconds. Each re-register raises it by GPS_LOST_TIME and each real fix
     * resets it: after silence longer than 30 s it re-registers, then waits until the silence
     * passes 60 s, then 90 s.
     */
    private int reRegisterLocationUpdateTime=GPS_LOST_TIME;
    private Handler.Callback mOwnHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                long now = System.currentTimeMillis();
                long deltaTime = now - lastUpdate;
                // Integer division truncates to whole seconds: 5999 ms becomes 5.
                deltaTime = deltaTime / 1000;
                if (deltaTime > reRegisterLocationUpdateTime) {
                    reRegisterLocationUpdateTime += GPS_LOST_TIME;
                    mLocationHandler.reRegisterLocationUpdate();
                    mOwnHandler.removeMessages(0);
                    mOwnHandler.sendEmptyMessageDelayed(0, mMinTimeFilter);
                    return true;
                }

                NavigateManager.WayPoint currentWayPoint = mNavigateManager.getCurrentWayPoint();

                // Skips a tick when fewer than two real fixes exist (bearing not set), speed is
                // under the limit, the last fix is over 5 s old, there is no current waypoint, or
                // speed changed by more than 2 between the last two fixes.
                if (!hasLastLocation || mSpeed < LocationHandler.FLOCSPEED_LIMIT || deltaTime > 5 || currentWayPoint == null || Math.abs(dSpeed) > 2) {
                    mOwnHandler.removeMessages(0);
                    mOwnHandler.sendEmptyMessageDelayed(0, mMinTimeFilter);
                    return true;
                }

                Location loc = new Location("floc");
                double speed = mSpeed;
                // Caps elapsed seconds at the tick length in seconds; with a 1000 ms interval,
                // deltaTime 3 becomes 1. An interval under 1000 ms makes both values 0.
                long limitedDeltaTime = deltaTime > mMinTimeFilter / 1000 ? mMinTimeFilter / 1000 : deltaTime;
                long minTime = mMinTimeFilter / 1000;

                // Example: speed 10, deltaTime 3 and a 1000 ms interval give 10 * 4 / 1000 = 0.04
                // and (1 + 1) * 10 / 1000 = 0.02.
                LatLng newPoint = mNavigateManager.getNextSnappedPoint(speed * (deltaTime + minTime) / 1000.0, (limitedDeltaTime + minTime) * speed / 1000.0, bearing);


                if (newPoint == null) {
                    mOwnHandler.removeMessages(0);
                    mOwnHandler.sendEmptyMessageDelayed(0, mMinTimeFilter);
                    return true;
                }

                loc.setLatitude(newPoint.getLatitude());
                loc.setLongitude(newPoint.getLongitude());
                // Speed, bearing and accuracy are taken from the latest real fix; that accuracy is
                // what the 50 limit in LocationHandlerFused checks in NAVIGATE.
                if (mCurrLocation.hasSpeed())
                    loc.setSpeed(mCurrLocation.getSpeed());
                if (mCurrLocation.hasBearing())
                    loc.setBearing(mCurrLocation.getBearing());
                loc.setAccuracy(mCurrLocation.getAccuracy());
                loc.setTime(System.currentTimeMillis());
                // setElapsedRealtimeNanos exists only from API 17.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                }
                mLastFLocPoint = loc;
                // mClientHandler uses the looper of the thread that built this object, so the
                // client runs there, not on this thread. It gets this point, not whatever
                // mLastFLocPoint holds by then.
                mClientHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mClientLocationListener.onLocationChanged(loc);
                    }
                });
            } catch (Exception ex) {
                // Any exception is logged and control falls through to the reschedule, so the
                // ticks keep running.
                Crashlytics.logException(ex);
            }

            // Each path removes any pending message 0 before queueing the next, so only one tick
            // is pending at a time.
            mOwnHandler.removeMessages(0);
            mOwnHandler.sendEmptyMessageDelayed(0, mMinTimeFilter);
            return true;
        }
    };
    private Location mCurrLocation, mLastLocation;
    private Tracker1D mLongitudeTracker, mLatitudeTracker, mAltitudeTracker;
    private NavigateManager mNavigateManager;
    /**
     * Handler() binds to the constructing thread's Looper, so that thread must have one, or
     * construction throws.
     */
    private final Handler mClientHandler = new Handler();
    LocationListener mOwnLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if (mCurrLocation != null) {
                // The bearing runs from the previous fix to the new one; it exists only from the
                // second fix on.
                bearing = SphericalUtil.getBearing(mCurrLocation, location);
                hasLastLocation = true;
            }
            mLastLocation = mCurrLocation;
            // A copy, so later changes to the caller's Location object don't reach the stored one.
            mCurrLocation = new Location(location);
            double speed = location.getSpeed();
            // Example: a speed of 12 followed by 15 gives dSpeed 3, which makes the next tick skip
            // synthesis.
            dSpeed = speed - mSpeed;
            mSpeed = speed;
            lastUpdate = System.currentTimeMillis();
            reRegisterLocationUpdateTime=GPS_LOST_TIME;
            // The handler may already exist from run; if a fix comes first, it is created here.
            if (mOwnHandler == null) {
                mOwnHandler = new Handler(mLooper, mOwnHandlerCallback);
                mOwnHandler.sendEmptyMessageDelayed(0, mMinTimeFilter);
            }
        }
    };


    /**
     * Constructor. Creates and starts the thread.
     *  @param locationHandler           provider for this update
     * @param minTimeFilter             of time in ms before receiving a new fix
     * @param clientLocationListener    client to call when an update arrives
     * @param forwardProviderUpdates    propagate updates received to the client even if
*                                  its fix isn't the best
     */
    LooperThreadFused(LocationHandler locationHandler, long minTimeFilter,
                      LocationListener clientLocationListener, boolean forwardProviderUpdates) {
        mLocationHandler = locationHandler;
        // The navigate manager is taken once, at construction.
        mNavigateManager = locationHandler.getNavigateManager();
        mMinTimeFilter = minTimeFilter;
        mClientLocationListener = clientLocationListener;
        mForwardProviderUpdates = forwardProviderUpdates;
        lastUpdate = System.currentTimeMillis();
        // start is called last so every field is set before run reads it.
        start();
    }

    @Override
    public void run() {

        setPriority(THREAD_PRIORITY);
        Looper.prepare();
        mLooper = Looper.myLooper();
        // A close() that came before mLooper was set had no looper to quit, so the thread ends here.
        if (mClosed) return;

        // The listener is installed only after the looper exists, so mOwnLocationListener can
        // create its handler on mLooper.
        mLocationHandler.setFLocLocationListener(mOwnLocationListener);
        if (mOwnHandler == null) {
            mOwnHandler = new Handler(mLooper, mOwnHandlerCallback);
            mOwnHandler.sendEmptyMessageDelayed(0, mMinTimeFilter);
        }
        // Blocks, handling ticks, until close quits the looper.
        Looper.loop();

    }

    public void close() {
        mClosed = true;
        // Detaching the listener stops further real fixes from updating speed, bearing or
        // lastUpdate.
        mLocationHandler.setFLocLocationListener(null);
        Log.e("TEST", "Looper quit");
        mNavigateManager = null;
        if (mLooper != null) {
            mLooper.quit();
        }
    }
}
