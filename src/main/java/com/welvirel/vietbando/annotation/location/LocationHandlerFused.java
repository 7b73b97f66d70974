/*
 * Wraps a fused location client so that position fixes reach the map, the location view and
 * listeners according to a mode of OFF, SHOW or NAVIGATE. The constructor builds two requests, a
 * balanced-power one for SHOW and a high-accuracy one for NAVIGATE, and registerLocation picks
 * between them by the current mode. setMode drives the transitions: OFF stops updates, OFF to SHOW
 * starts the normal request asynchronously, and the switch between SHOW and NAVIGATE also starts
 * or stops the mFLocationManager stream when Settings.useFLoc is set. Fixes from the client and
 * from mFLocationManager both arrive at onLocationChanged, which stores real fixes, relays them
 * and, in NAVIGATE, chooses which ones reach mOnLocationListener. Activity lifecycle and result
 * callbacks are forwarded to the client wrapper, and the FLoc registration is paired with them.
 */
package com.welvirel.vietbando.annotation.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.screen.MainScreen;
import com.welvirel.vietbando.screen.NavigateManager;
import com.vietbando.vietbandosdk.camera.CameraPosition;
import com.vietbando.vietbandosdk.camera.CameraUpdateFactory;
import com.vietbando.vietbandosdk.geometry.LatLng;
import com.vietbando.vietbandosdk.maps.VietbandoMap;

public class LocationHandlerFused extends LocationHandler implements LocationListener {
    public static final String TAG = LocationHandlerFused.class.getCanonicalName();
    /**
     * Lower bound on zoom when the camera is centered on the last-known location: a current zoom
     * of 15 becomes 18, while 19 stays 19.
     */
    private static final int SHOW_LOCATION_ZOOM = 18;
    private static final boolean debug = false;
    /**
     * NAVIGATE history: the latest synthesized fix and the latest real fix, compared by distance
     * in onLocationChanged and cleared on each SHOW to NAVIGATE switch.
     */
    Location mLastFloc, mLastLocation;
    private LocationRequest mLocationRequestNavigate;
    private LocationRequest mLocationRequestNormal;
    private LocationApiFused mLocationApiHandler;
    private Location mCurrentLocation;

    public LocationHandlerFused(Context context, VietbandoMap map, int locationMode) {
        super(context, map, null, locationMode);
        mLocationApiHandler = new LocationApiFused(context);
        // The client wrapper reports its fixes to this object, so they go through the same
        // onLocationChanged filtering as the FLoc stream.
        mLocationApiHandler.setLocationListener(this);
        createLocationRequest();
    }

    @Override
    public void setFLocLocationListener(LocationListener flocLocationListener) {
        mFlocLocationListener = flocLocationListener;
    }

    @Override
    public NavigateManager getNavigateManager() {
        // Assumes mContext is a MainActivity, since the cast throws for any other context; returns
        // null when no fragment is registered under MainScreen.TAG.
        MainScreen screen = (MainScreen) ((MainActivity) mContext).getSupportFragmentManager().findFragmentByTag(MainScreen.TAG);
        if (screen != null) {
            return screen.getNavigateManager();
        }
        return null;
    }


    @Override
    public void onPause() {
        // FLoc updates are registered only while NAVIGATE with Settings.useFLoc set, so pause
        // removes them under the same condition that onResume uses to add them.
        if (Settings.useFLoc && mMode == Mode.NAVIGATE) {
            mFLocationManager.removeUpdates(this);
        }
        mLocationApiHandler.onPause();
    }

    @Override
    public void onResume() {

        if (Settings.useFLoc && mMode == Mode.NAVIGATE) {
            mFLocationManager.requestLocationUpdates(this, FILTER_INTERVAL, this, true);
        }
        mLocationApiHandler.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLocationApiHandler.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mLocationApiHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * In OFF mode neither request is started and neither listener is called; the public
     * registerLocation passes null for both listeners.
     */
    private void registerLocation(OnSuccessListener onSuccessTaskLocation, OnFailureListener onFailureListener) {
        if (mMode == Mode.SHOW) {
            mLocationApiHandler.startUpdates(mLocationRequestNormal, onSuccessTaskLocation, onFailureListener);
        } else if (mMode == Mode.NAVIGATE) {
            mLocationApiHandler.startUpdates(mLocationRequestNavigate, onSuccessTaskLocation, onFailureListener);
        }
    }

    @Override
    protected void createLocationRequest() {
        // SHOW request: balanced power, with the normal interval, fastest interval and
        // displacement constants.
        mLocationRequestNormal = new LocationRequest();
        mLocationRequestNormal.setInterval(UPDATE_INTERVAL_NORMAL);
        mLocationRequestNormal.setFastestInterval(FATEST_INTERVAL_NORMAL);
        mLocationRequestNormal.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequestNormal.setSmallestDisplacement(DISPLACEMENT_NOMAL);

        // NAVIGATE request: high accuracy, with the tighter navigate constants.
        mLocationRequestNavigate = new LocationRequest();
        mLocationRequestNavigate.setInterval(UPDATE_INTERVAL_NAVIGATE);
        mLocationRequestNavigate.setFastestInterval(FATEST_INTERVAL_NAVIGATE);
        mLocationRequestNavigate.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequestNavigate.setSmallestDisplacement(DISPLACEMENT_NAVIGATE);
    }

    @Override
    public LatLng getMyLocationLL() {
        // mCurrentLocation is set by the last-known lookup on the OFF to SHOW switch and by each
        // real fix that onLocationChanged takes. It is null before either.
        if (mCurrentLocation != null) {
            return new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        }
        return null;
    }

    @Override
    public Location getMyLocation() {
        return mCurrentLocation;
    }

    public void getLastKnownLocation(OnSuccessListener<Location> successTaskLocation, OnFailureListener failureTaskLocation) {
        mLocationApiHandler.getLastKnownLocation(successTaskLocation, failureTaskLocation);
    }

    @Override
    public boolean setMode(Mode mode) {
        // Asking for the current mode does nothing and reports success.
        if (mMode == mode) return true;
        else if (mode == Mode.OFF) {
            stopUpdate();
            // The FLoc stream is removed only when leaving NAVIGATE, the only mode in which this
            // class registers it.
            if (mMode == Mode.NAVIGATE) mFLocationManager.removeUpdates(this);
            mMode = mode;
            return true;
        }
        if (mMode == Mode.OFF && mode == Mode.SHOW) { ///Mode from Off -> show mode
            // mMode stays OFF until both the registration and the last-known lookup succeed. If
            // either fails, the mode is not switched. The normal request is started here, since
            // registerLocation starts nothing while the mode is OFF.
            mLocationApiHandler.startUpdates(mLocationRequestNormal,
                    new OnSuccessListener() { //Get top recent location while register new update
                        @Override
                        public void onSuccess(Object o) {
                            mLocationApiHandler.getLastKnownLocation(new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    mCurrentLocation = location;
                                    if (location != null) {
                                        CameraPosition pos = mMap.getCameraPosition();
                                        double zoom = pos.zoom;
                                        // Example: a current zoom of 12 is raised to 18, and a
                                        // zoom of 20 is kept, so centering never zooms the map
                                        // out.
                                        if (pos.zoom < SHOW_LOCATION_ZOOM)
                                            zoom = SHOW_LOCATION_ZOOM;
                                        CameraPosition position = new CameraPosition.Builder()
                                                .target(new LatLng(location.getLatitude(), location.getLongitude()))  // Center the map on Location
                                                .zoom(zoom)                // Set the zoom
                                                .build();                   // Creates a CameraPosition from the builder
                                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                                    }
                                    mSetCenter = false;
                                    // The mode switches even when no last-known location exists;
                                    // in that case mCurrentLocation becomes null and the camera is
                                    // not moved.
                                    mMode = mode;
                                }
                            }, new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    if (debug)
                                        Log.d(TAG, "Fail to request last Location");
                                }
                            });
                        }
                    },
                    new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (debug)
                                Log.d(TAG, "Fail to register location update");
                        }
                    });
        } else if (mMode == Mode.SHOW && mode == Mode.NAVIGATE) {
            // The mode is set before registerLocation, so that call picks the navigate request.
            mMode = mode;
            if (Settings.useFLoc)
                mFLocationManager.requestLocationUpdates(this, FILTER_INTERVAL, this, true);
            registerLocation();
            // With both history slots cleared, the first navigation fixes pass the mLastFloc ==
            // null test in onLocationChanged.
            mLastFloc = null;
            mLastLocation = null;
        } else if (mMode == Mode.NAVIGATE && mode == Mode.SHOW) {
            // The mode is set first so registerLocation starts the normal request.
            mMode = mode;
            if (Settings.useFLoc)
                mFLocationManager.removeUpdates(this);
            registerLocation();
        }
        // Every path returns true, including OFF to NAVIGATE, which matches no branch and leaves
        // mMode unchanged, and OFF to SHOW, whose switch may still fail later.
        return true;
    }

    @Override
    public void registerLocation() {
        registerLocation(null, null);
    }

    @Override
    public void reRegisterLocationUpdate() {
        // Stops the client and starts it again with the request for the current mode;
        // LooperThreadFused calls this when no real fix has come within its GPS-loss window.
        mLocationApiHandler.stopUpdates();
        registerLocation(null, null);
    }

    @Override
    protected boolean stopUpdate() {
        mLocationApiHandler.stopUpdates();
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // In NAVIGATE, any fix with an accuracy radius over 50 is dropped before all other steps,
        // synthesized ones included: an accuracy of 60 is ignored and 40 passes.
        if (mMode == Mode.NAVIGATE && location.getAccuracy() > 50)
            return;
        boolean fLoc = false;
        // "floc" marks points synthesized by LooperThreadFusedApi.
        if (location.getProvider().equals("floc")) fLoc = true;
        else mCurrentLocation = location;
        // Only real fixes are relayed, so the listener installed by LooperThreadFused never
        // receives its own "floc" points or "floc_new" points.
        if (mFlocLocationListener != null && !fLoc && !location.getProvider().equals("floc_new"))
            mFlocLocationListener.onLocationChanged(location);

        if (mMode == Mode.SHOW || mMode == Mode.NAVIGATE) {
            // With Settings.navigateMode set, only synthesized points move the location view.
            if (!Settings.navigateMode || fLoc) {
                mMyLocationView.setLocation(location);
            }
            if (mOnLocationListener != null) {
                if (mMode == Mode.NAVIGATE) {
                    // A real fix passes if there is no synthesized point yet, FLoc is off, speed
                    // is under the limit, no real fix is stored yet, it lies farther from the last
                    // real fix than the last synthesized point does, or it matches no waypoint.
                    // Otherwise the synthesized stream stands in for it.
                    if (mLastFloc == null || fLoc || !Settings.useFLoc)
                        mOnLocationListener.onLocationChanged(location);
                    else if (location.getSpeed() < LocationHandler.FLOCSPEED_LIMIT) {
                        mOnLocationListener.onLocationChanged(location);
                    } else if (mLastLocation == null || mLastLocation.distanceTo(location) > mLastLocation.distanceTo(mLastFloc)) {
                        mOnLocationListener.onLocationChanged(location);
                    } else if (mNavigationManager.getWayPoint(location, false) == null) {
                        mOnLocationListener.onLocationChanged(location);
                    }
                    // The history slot is chosen by the provider of this fix.
                    if (fLoc || location.getProvider().equals("floc_new")) {
                        // "floc_new" fixes are stored as synthesized history even though
                        // mCurrentLocation took them as real.
                        mLastFloc = location;
                    } else mLastLocation = location;
                } else mOnLocationListener.onLocationChanged(location);
            }
        }
    }
}
