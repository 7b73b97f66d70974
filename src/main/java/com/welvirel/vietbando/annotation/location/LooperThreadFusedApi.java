/*
 * Runs its own looper thread that turns fused-location fixes into extra points placed ahead along
 * the navigation route. The own listener keeps the latest fix, the bearing from the previous fix,
 * the speed and the change in speed. A handler on this looper wakes every mMinTimeFilter ms and
 * asks the NavigateManager for the next snapped point from that speed and the elapsed time. It
 * posts that point to the client listener through a handler bound to the thread that built this
 * object. close() stops all of this and quits the looper.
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

class LooperThreadFusedApi extends Thread {
    private final long mMinTimeFilter;
    private final LocationListener mClientLocationListener;
    private final LocationHandlerFused mLocationHandler;
    private final boolean mForwardProviderUpdates;
    /**
     * Seconds without a fix before re-registration is asked for; reRegisterLocationUpdateTime
     * starts here and grows by this step after each request, so with no fixes the requests come
     * once the gap passes 30 s, then 60 s, and so on.
     */
    private final int GPS_LOST_TIME = 30;
    private int reRegisterLocationUpdateTime = GPS_LOST_TIME;
    /**
     * Wall-clock milliseconds of the last fix, compared in whole seconds against the thresholds in
     * the tick callback.
     */
    private long lastUpdate;
    private Handler mOwnHandler = null;
    /**
     * Volatile because run() writes it on this thread while close() reads it from another.
     */
    private volatile Looper mLooper;
    private volatile boolean mClosed;
    /**
     * Bound to the constructing thread's looper, so client callbacks run there and not on this
     * thread.
     */
    private final Handler mClientHandler;
    private static final double COORDINATE_NOISE = 3.596313778377164e-05;
    private static final double ALTITUDE_NOISE = 10.;
    private static final double TIME_STEP = 1.;
    private static final double METER_TO_DEG = 8.99078444594291e-06;
    private static final double DEG_TO_METER = 111225.0d;
    private static final int UPDATE_INTERVAL_NAVIGATE_MODE = 3000;
    private static final int FATEST_INTERVAL_NAVIGATE_MODE = 2000;
    private static final int DISPLACEMENT_NAVIGATE_MODE = 5;
    private static final int THREAD_PRIORITY = Thread.NORM_PRIORITY;
    private Location mCurrLocation;
    private Location mLastFLocPoint;
    private Location mLastLocation;
    /**
     * dSpeed is the newest fix's speed minus the one before it, in the units getSpeed() gives.
     */
    private double mSpeed, dSpeed;
    private double bearing;
    /**
     * Becomes true only from the second fix on, once a bearing between two fixes exists.
     */
    private boolean hasLastLocation = false;
    private NavigateManager mNavigateManager;

    /**
     * Must be called on a thread that has a Looper, because the client handler is created here;
     * the thread starts itself at the end, so run() may already be running when the caller gets
     * the object.
     */
    LooperThreadFusedApi(final LocationHandlerFused locationHandler, final long minTime, final LocationListener locationListener,
                  final boolean forwardProviderUpdates) {
        super();
        mClientHandler = new Handler();
        mLocationHandler = locationHandler;
        mNavigateManager = mLocationHandler.getNavigateManager();
        mMinTimeFilter = minTime;
        mClientLocationListener = locationListener;
        mForwardProviderUpdates = forwardProviderUpdates;
        // The lost-signal clock starts at construction, not at the epoch.
        lastUpdate = System.currentTimeMillis();
        start();
    }

    /**
     * Prepares the looper, publishes it for close(), registers the own listener and schedules the
     * first tick, then blocks in Looper.loop() until quit() is called.
     */
    @Override
    public void run() {
        setPriority(THREAD_PRIORITY);
        Looper.prepare();

        final Looper looper = Looper.myLooper();
        mLooper = looper;
        // A close() that came before mLooper was set had no looper to quit, so the thread ends here.
        if (mClosed) return;

        mLocationHandler.setFLocLocationListener(mOwnLocationListener);


        // The listener also creates this handler when it is still null, so whichever gets here
        // first creates it and schedules the first tick.
        if (mOwnHandler == null) {
            mOwnHandler = new Handler(looper, mOwnHandlerCallback);
            mOwnHandler.sendEmptyMessageDelayed(0, mMinTimeFilter);
        }

        Log.e("TEST","Looper start");
        Looper.loop();
    }

    LocationListener mOwnLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(final Location location) {
            Log.e("TEST","Looper location changed");
            // The first fix is only stored; a bearing needs a previous fix.
            if(mCurrLocation != null){
                bearing = SphericalUtil.getBearing(mCurrLocation, location);
                hasLastLocation = true;
            }

            mLastLocation = mCurrLocation;
            // A copy is kept, so the tick works from a snapshot of this fix.
            mCurrLocation = new Location(location);

            final double newSpeed  = location.getSpeed();
            // For example, a speed of 12 followed by 15 gives dSpeed 3, which is above 2 and makes
            // the next ticks skip prediction.
            dSpeed = newSpeed - mSpeed;
            mSpeed = newSpeed;

            lastUpdate = System.currentTimeMillis();
            // A fresh fix puts the re-register threshold back to its first step.
            reRegisterLocationUpdateTime = GPS_LOST_TIME;

            if(mOwnHandler == null){
                mOwnHandler = new Handler(mLooper, mOwnHandlerCallback);
                mOwnHandler.sendEmptyMessageDelayed(0, mMinTimeFilter);
            }
        }


    };

    public void close(){
        mClosed = true;
        mLocationHandler.setFLocLocationListener(null);
        mNavigateManager = null;
        if (mLooper != null) mLooper.quit();
    }


    /**
     * Each tick either requests re-registration after a long gap, skips, or emits one predicted
     * point; every path removes any queued tick and schedules the next one mMinTimeFilter ms
     * later, so only one stays queued.
     */
    private Handler.Callback mOwnHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try{
                final long newUpdate = System.currentTimeMillis();
                // Whole seconds only, so 4500 ms counts as 4.
                long deltaTime = (newUpdate - lastUpdate)/1000;


                // With the threshold at 30, a gap of 31 s triggers a request and raises the
                // threshold to 60.
                if (deltaTime > reRegisterLocationUpdateTime){
                    reRegisterLocationUpdateTime += GPS_LOST_TIME;
                    mLocationHandler.reRegisterLocationUpdate();

                    mOwnHandler.removeMessages(0);
                    mOwnHandler.sendEmptyMessageDelayed(0, mMinTimeFilter);
                    return true;
                }

                final NavigateManager.WayPoint wayPoint = mNavigateManager.getCurrentWayPoint();

                // Skips when fewer than two fixes exist, the speed is below the limit, the last
                // fix is more than 5 s old, there is no current waypoint, or the speed changed by
                // more than 2 between fixes.
                if(!hasLastLocation || (mSpeed < LocationHandler.FLOCSPEED_LIMIT) || deltaTime > 5 || wayPoint == null  ||  Math.abs(dSpeed) > 2){
                    mOwnHandler.removeMessages(0);
                    mOwnHandler.sendEmptyMessageDelayed(0, mMinTimeFilter);
                    return true;
                }


                final Location newLocation = new Location("floc");
                double deltaDistance;
                // Integer division means a mMinTimeFilter under 1000 ms makes both this and
                // minTime 0.
                final long clampedDeltaTime = deltaTime > mMinTimeFilter/1000 ? mMinTimeFilter/1000 : deltaTime;
                final long minTime = mMinTimeFilter/1000;

                // The first distance uses the unclamped elapsed time, the second the clamped one
                deltaDistance =  mSpeed * (deltaTime + minTime)/ 1000.0;
                final long deltaTimeF = clampedDeltaTime + minTime;
                final LatLng latLngSnap = mNavigateManager.getNextSnappedPoint(deltaDistance, deltaTimeF*mSpeed/1000.0, bearing );

                if (latLngSnap == null)
                {
                    mOwnHandler.removeMessages(0);
                    mOwnHandler.sendEmptyMessageDelayed(0, mMinTimeFilter);
                    return true;
                }

                newLocation.setLatitude(latLngSnap.getLatitude());
                newLocation.setLongitude(latLngSnap.getLongitude());

                // Speed and bearing are copied only when the last fix has them; accuracy is always
                // copied.
                if (mCurrLocation.hasSpeed())
                {
                    newLocation.setSpeed(mCurrLocation.getSpeed());
                }
                if (mCurrLocation.hasBearing())
                {
                    newLocation.setBearing(mCurrLocation.getBearing());
                }

                newLocation.setAccuracy(mCurrLocation.getAccuracy());
                newLocation.setTime(System.currentTimeMillis());

                // The elapsed-realtime timestamp setter needs API 17 or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    newLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                }

                mLastFLocPoint = newLocation;


                // The runnable hands over this point, not whatever mLastFLocPoint holds when it runs.
                mClientHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mClientLocationListener.onLocationChanged(newLocation);
                    }
                });
            }catch (Exception ex){
                // Any exception is logged and the tick still reschedules below.
                Crashlytics.logException(ex);
            }
            mOwnHandler.removeMessages(0);
            mOwnHandler.sendEmptyMessageDelayed(0, mMinTimeFilter);
            return true;
        }
    };
}
