/*
 * Tracks the device position for the map screen, using Google Play services fused location when
 * available and the platform LocationManager otherwise, and feeds fixes into one onLocationChanged
 * handler. registerLocation is the common entry point: it checks permissions, checks Play services
 * once, then either connects the GoogleApiClient, whose onConnected starts fused updates after a
 * location settings check, or registers a platform listener. The Mode field decides request
 * intervals and accuracy, and which fixes move the marker or reach the OnLocationListener; in
 * NAVIGATE with Settings.useFLoc, FLocationManager is also registered with this handler. The
 * hosting Activity must forward onPause, onResume, onDestroy and onActivityResult so updates are
 * paused, restarted and settings dialogs completed.
 */
package com.welvirel.vietbando.annotation.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnSuccessListener;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.screen.MainScreen;
import com.welvirel.vietbando.screen.NavigateManager;
import com.welvirel.vietbando.widget.Compass;
import com.welvirel.vietbando.widget.MyLocationView;
import com.vietbando.vietbandosdk.camera.CameraPosition;
import com.vietbando.vietbandosdk.camera.CameraUpdateFactory;
import com.vietbando.vietbandosdk.geometry.LatLng;
import com.vietbando.vietbandosdk.maps.VietbandoMap;

import java.util.List;

/**
 * One instance serves as GoogleApiClient connection callback, fused LocationListener and
 * FLocationManager listener, so removing updates with this removes it from each of those. mContext
 * must be a MainActivity, because the constructor and several methods cast it to MainActivity or
 * Activity.
 */
public class LocationHandler implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public static final String TAG = LocationHandler.class.getCanonicalName();
    private static final boolean debug = false;
    /**
     * Passed as the interval argument each time FLocationManager is registered: on entering
     * NAVIGATE, on connecting in NAVIGATE, and on resuming in NAVIGATE.
     */
    public static final int FILTER_INTERVAL = 1000;
    private static final int SHOW_LOCATION_ZOOM = 18;
    /**
     * Compared with Location.getSpeed(), which Android reports in metres per second. In NAVIGATE
     * with FLoc enabled, slower raw fixes are forwarded at once and faster ones go through the
     * distance check in onLocationChanged.
     */
    public static final Double FLOCSPEED_LIMIT = 2.7777777777777777;
    /**
     * The MIN_TIME and MIN_DISTANCE pairs are the platform minimum milliseconds and metres between
     * updates, chosen in startOldLocationUpdate: NAVIGATE, compass or driving mode use 3000 ms and
     * 5 m, other modes use 7000 ms and 15 m.
     */
    protected static final long MIN_TIME_NORMAL = 7000L;
    protected static final long MIN_TIME_NAVIGATE = 3000L;
    protected static final float MIN_DISTANCE_NOMAL = 15.0F;
    protected static final float MIN_DISTANCE_NAVIGATE = 5.0F;
    protected static final int UPDATE_INTERVAL_COMPASS = 5000;    // Every 5 seconds
    /**
     * Derived from MIN_TIME_NORMAL, so in normal mode the fused and platform requests keep the
     * same pace; changing that constant changes both.
     */
    protected static final int UPDATE_INTERVAL_NORMAL = (int) MIN_TIME_NORMAL;    // Every 7 seconds
    protected static final int UPDATE_INTERVAL_NAVIGATE = 4000;    // Every 4 seconds
    protected static final int FATEST_INTERVAL_NORMAL = 3000; // 3 seconds
    protected static final int FATEST_INTERVAL_NAVIGATE = 3000; // 3 seconds
    protected static final int DISPLACEMENT_NOMAL = 20; // 20 meters
    protected static final int DISPLACEMENT_NAVIGATE = 5; // 5 meters
    /**
     * Request code for the location settings resolution dialog.
     */
    private static final int REQUEST_CHECK_SETTINGS = 11;
    /**
     * Separate code so onActivityResult can tell the dialog raised by requestNewLocation from the
     * one raised by startLocationGoogleUpdates and restart the matching request.
     */
    private static final int REQUEST_CHECK_SETTINGS_NEW_LOCATION = 12;

    /**
     * onLocationChanged acts on fixes only in SHOW and NAVIGATE. NAVIGATE also selects the faster
     * fused and platform requests and drops fixes whose accuracy is worse than 50 m.
     */
    public enum Mode {
        OFF, SHOW, NAVIGATE, SNAP
    }

    /**
     * Registered with this handler as listener when NAVIGATE is entered with Settings.useFLoc, and
     * removed when leaving NAVIGATE or pausing in it.
     */
    protected FLocationManager mFLocationManager;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest mLocationRequestNormal;
    /**
     * Both mode requests stay null until createLocationRequest runs on the first registerLocation
     * with Play services.
     */
    private LocationRequest mLocationRequestNavigate;
    /**
     * Replaced on each requestNewLocation call; onActivityResult reuses it after the settings
     * dialog, together with mNewLocationListener.
     */
    private LocationRequest mNewLocationRequest;

    /**
     * Represents a geographical location.
     */
    Location mLastLocation;
    /**
     * Last fix from a "floc" or "floc_new" provider in NAVIGATE, while mLastLocation holds the
     * last other fix; both are cleared on entering NAVIGATE so the speed check starts without
     * history.
     */
    Location mLastFloc;
    protected Context mContext;
    protected VietbandoMap mMap;
    protected MyLocationView mMyLocationView;
    protected NavigateManager mNavigationManager;
    protected Mode mMode = Mode.OFF;
    /**
     * Set by setCenterOnFirstFix and cleared when switching from OFF to SHOW; this handler only
     * exposes it through isFirstCenter.
     */
    protected boolean mSetCenter;
    private LocationCallback mLocationCallback;
    /**
     * Cached result of checkPlayServices. Until the first registerLocation with permissions it is
     * false, so pause and stop calls before that take the platform path.
     */
    private boolean isGooglePlaySeviceAvailalbe;
    /**
     * Keeps checkPlayServices from running, and from showing its error dialog, more than once per
     * handler.
     */
    private boolean goolePlayServiceChecked = false;
    /**
     * Receives fixes not from the "floc" or "floc_new" providers, before the mode check, so it
     * also gets them in OFF and SNAP once the mock and accuracy filters pass.
     */
    protected LocationListener mFlocLocationListener;
    /**
     * Set by requestNewLocation and removed and cleared in stopLocationGoogleUpdates, so any stop
     * also ends that caller's fast updates.
     */
    private LocationListener mNewLocationListener;
    /**
     * Set before each settings check and cleared on SUCCESS or SETTINGS_CHANGE_UNAVAILABLE. While
     * a resolution dialog is up it stays true, so the onResume that follows the dialog skips
     * re-registering and only clears it; onActivityResult restarts the updates instead.
     */
    private boolean settingRequestDlgShowing = false;
    /**
     * When true, the platform listener runs next to fused updates in fast modes and is removed
     * again in normal mode.
     */
    private boolean useLocationService = true;

    /**
     * Only disconnects; the client object is kept, so a later registerLocation reconnects it
     * instead of building a new one.
     */
    public void disConnectGoogleApiClient() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public boolean isGooglePlaySeviceAvailalbe() {
        return isGooglePlaySeviceAvailalbe;
    }

    /**
     * Runs after any connect() call here. It re-adds the FLoc source when the client reconnects in
     * NAVIGATE, then restarts fused updates through the settings check.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (mMode == Mode.NAVIGATE && Settings.useFLoc) {
            mFLocationManager.requestLocationUpdates(this, FILTER_INTERVAL, this, true);
        }
        startLocationGoogleUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason. We call connect() to
        // attempt to re-establish the connection.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    /**
     * The callback passes only the newest location of each batch to onLocationChanged.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onLocationChanged(locationResult.getLastLocation());
            }

        };
    }


    /**
     * Receives fixes in SHOW and NAVIGATE; while null, fixes only move the marker view.
     */
    protected OnLocationListener mOnLocationListener = null;

    /**
     * The navigate manager is looked up once here and is null if the MainScreen fragment is not
     * attached yet; it is not looked up again later.
     */
    public LocationHandler(final Context context, VietbandoMap map, Compass compass, int areaId) {
        mContext = context;
        mMap = map;
        mFLocationManager = new FLocationManager(context);
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mMyLocationView = ((MainActivity) mContext).getMyLocationView();
        mNavigationManager = getNavigateManager();
    }

    private LocationManager mLocationManager;

    /**
     * Forwards platform fixes into the same onLocationChanged as fused ones. The same instance
     * must be used for registering and for removeUpdates, so it is created once per handler.
     */
    private android.location.LocationListener mOldLocationListner = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LocationHandler.this.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }


    /**
     * Without both permissions it asks MainActivity to request them and starts nothing, so a later
     * call must retry. With permissions: without Play services the platform listener is
     * registered; with them, the first call builds and connects the client and updates start in
     * onConnected, later calls restart updates directly if connected or reconnect otherwise.
     */
    public void registerLocation() {
        if (!checkPermission()) {
            ((MainActivity) mContext).registerPermission();
        } else {
            if (!goolePlayServiceChecked)
                isGooglePlaySeviceAvailalbe = checkPlayServices();
            if (!isGooglePlaySeviceAvailalbe) {
                startOldLocationUpdate(mOldLocationListner);
            } else {
                if (mGoogleApiClient == null) {
                    buildGoogleApiClient();
                    // Runs right after connect() has been started; since onConnected arrives
                    // asynchronously, both requests already exist when startLocationGoogleUpdates
                    // reads them.
                    createLocationRequest();
                } else {
                    if (mGoogleApiClient.isConnected()) {
                        startLocationGoogleUpdates();
                    } else {
                        mGoogleApiClient.connect();
                    }
                }
            }
        }
    }

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Check if the device supports Google Play Services.  It's best
     * practice to check first rather than handling this as an error case.
     *
     * @return whether the device supports Google Play Services
     */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS counts as unavailable. A resolvable error shows the Play
        // services dialog on the Activity, but the cached answer stays false because the check is
        // not repeated.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog((Activity) mContext, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            goolePlayServiceChecked = true;
            return false;
        } else {
            goolePlayServiceChecked = true;
            return true;
        }
    }

    private GoogleApiClient mGoogleApiClient;
    private LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Stores into the shared mLocationSettingsRequest field, which startLocationGoogleUpdates
     * reads right after calling this.
     */
    private void buildLocationSettingsRequest(LocationRequest locationRequest) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * connect() is asynchronous; the result comes back through onConnected or onConnectionFailed
     * on this instance.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Sets up the high accuracy location requests used in normal and navigation mode.
     */
    protected void createLocationRequest() {
        mLocationRequestNormal = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequestNormal.setInterval(UPDATE_INTERVAL_NORMAL);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequestNormal.setFastestInterval(FATEST_INTERVAL_NORMAL);

        mLocationRequestNormal.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        // Navigation polls every 4000 ms against 7000 ms in normal mode; both allow updates as
        // often as every 3000 ms.
        mLocationRequestNavigate = new LocationRequest();
        mLocationRequestNavigate.setInterval(UPDATE_INTERVAL_NAVIGATE);
        mLocationRequestNavigate.setFastestInterval(FATEST_INTERVAL_NAVIGATE);
        mLocationRequestNavigate.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    /**
     * Stops current updates, then asks for high-accuracy fixes every 500 ms, at most every 100 ms,
     * delivered to the caller's listener rather than to onLocationChanged. If the client is not
     * connected, including when Play services are unavailable, only the stop takes effect.
     */
    public void requestNewLocation(LocationListener locationListener) {
        // When the client is connected, stopping first removes and clears any earlier
        // mNewLocationListener before the field is overwritten, so the old listener does not stay
        // registered with no reference left to remove it.
        stopUpdate();
        mNewLocationListener = locationListener;
        mNewLocationRequest = new LocationRequest();
        mNewLocationRequest.setInterval(500);
        mNewLocationRequest.setFastestInterval(100);
        mNewLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mNewLocationRequest);
            LocationSettingsRequest settingsRequest = builder.build();
            // Set before the asynchronous check so an onResume caused by the resolution dialog
            // skips re-registering the mode updates.
            settingRequestDlgShowing = true;
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.
                            checkLocationSettings(mGoogleApiClient, settingsRequest);
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            settingRequestDlgShowing = false;
                            // The main looper delivers the caller's fixes on the UI thread.
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mNewLocationRequest, mNewLocationListener, Looper.getMainLooper());
                            break;
                        // The flag stays set here; the dialog's result returns through
                        // onActivityResult with REQUEST_CHECK_SETTINGS_NEW_LOCATION.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult(
                                        (Activity) mContext,
                                        REQUEST_CHECK_SETTINGS_NEW_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                                Log.i(TAG, "PendingIntent unable to execute request.");
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            settingRequestDlgShowing = false;
                            String errorMessage = "Location settings are inadequate, and cannot be " +
                                    "fixed here. Fix in Settings.";
                            Log.e(TAG, errorMessage);

                            Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });
        }
    }

    /**
     * NAVIGATE, compass and driving mode ask for a fine provider with the shorter time and
     * distance; other modes ask for a coarse one. getBestProvider may return null, and then
     * nothing is registered and no retry follows.
     */
    public void startOldLocationUpdate(android.location.LocationListener listener) {

        Criteria criteria = new Criteria();
        if (mMode == Mode.NAVIGATE || Settings.compassMode || Settings.drivingMode) {
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            String provider = mLocationManager.getBestProvider(criteria, true);

            if (provider != null) {
                mLocationManager.requestLocationUpdates(provider, MIN_TIME_NAVIGATE, MIN_DISTANCE_NAVIGATE, listener, Looper.getMainLooper());
            }
        } else {
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            String provider = mLocationManager.getBestProvider(criteria, true);
            if (provider != null) {
                mLocationManager.requestLocationUpdates(provider, MIN_TIME_NORMAL, MIN_DISTANCE_NOMAL, listener, Looper.getMainLooper());
            }

        }

    }


    /**
     * Does nothing unless the client is connected; onConnected calls it again once it is. The
     * settings request is chosen by mode alone, while the SUCCESS branch also treats compass and
     * driving mode as fast, so in those modes the normal request is checked but the navigate
     * request is registered.
     */
    protected void startLocationGoogleUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            if (mMode == Mode.NAVIGATE) {
                buildLocationSettingsRequest(mLocationRequestNavigate);
            } else {
                buildLocationSettingsRequest(mLocationRequestNormal);
            }

            settingRequestDlgShowing = true;
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.
                            checkLocationSettings(mGoogleApiClient, mLocationSettingsRequest);
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            settingRequestDlgShowing = false;
                            // All location settings are satisfied. The client can initialize location
                            // requests here.
                            Log.i(TAG, "All location settings are satisfied.");
                            // In fast modes the platform listener runs next to the fused one, so
                            // two sources feed onLocationChanged.
                            if (mMode == Mode.NAVIGATE || Settings.compassMode || Settings.drivingMode) {
                                LocationServices.FusedLocationApi.requestLocationUpdates(
                                        mGoogleApiClient,
                                        mLocationRequestNavigate,
                                        LocationHandler.this,
                                        Looper.getMainLooper());
                                if (useLocationService) {
                                    startOldLocationUpdate(mOldLocationListner);
                                }
                            } else {
                                LocationServices.FusedLocationApi.requestLocationUpdates(
                                        mGoogleApiClient,
                                        mLocationRequestNormal,
                                        LocationHandler.this,
                                        Looper.getMainLooper());
                                // In normal mode the platform listener is removed, so only fused
                                // updates remain.
                                if (useLocationService && isGooglePlaySeviceAvailalbe) {
                                    removeOldLocationUpdates();

                                }
                            }
                            break;
                        // The flag stays set; onActivityResult with REQUEST_CHECK_SETTINGS repeats
                        // the SUCCESS registration when the user accepts.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                    "location settings ");
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the
                                // result in onActivityResult().
                                status.startResolutionForResult(
                                        (Activity) mContext,
                                        REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                                Log.i(TAG, "PendingIntent unable to execute request.");
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            settingRequestDlgShowing = false;
                            String errorMessage = "Location settings are inadequate, and cannot be " +
                                    "fixed here. Fix in Settings.";
                            Log.e(TAG, errorMessage);

                            Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationGoogleUpdates() {
        // When the client is not connected, no fused updates are removed. The platform listener
        // needs no client and is removed in any case.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // The listener from requestNewLocation is removed and forgotten here, so
            // onActivityResult cannot restart it after a stop.
            if (mNewLocationListener != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        mGoogleApiClient, mNewLocationListener);
                mNewLocationListener = null;
            }
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
        if (useLocationService) {
            removeOldLocationUpdates();
        }

    }

    /**
     * Must be forwarded by the hosting Activity; unknown request codes are ignored.
     * onActivityResult runs before onResume, so after a cancelled dialog nothing is registered and
     * the following onResume only clears settingRequestDlgShowing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i(TAG, "User agreed to make required location settings changes.");
                        if (mMode == Mode.NAVIGATE || Settings.compassMode || Settings.drivingMode) {
                            // On RESULT_OK this repeats the SUCCESS branch of
                            // startLocationGoogleUpdates; if the client has disconnected
                            // meanwhile, connecting lets onConnected restart updates through a new
                            // settings check.
                            if (mGoogleApiClient.isConnected()) {
                                LocationServices.FusedLocationApi.requestLocationUpdates(
                                        mGoogleApiClient,
                                        mLocationRequestNavigate,
                                        LocationHandler.this,
                                        Looper.getMainLooper());
                            } else {
                                mGoogleApiClient.connect();
                            }

                            if (useLocationService)
                                startOldLocationUpdate(mOldLocationListner);
                        } else {
                            if (mGoogleApiClient.isConnected()) {
                                LocationServices.FusedLocationApi.requestLocationUpdates(
                                        mGoogleApiClient,
                                        mLocationRequestNormal,
                                        LocationHandler.this,
                                        Looper.getMainLooper());
                            } else {
                                mGoogleApiClient.connect();
                            }

                            if (useLocationService && isGooglePlaySeviceAvailalbe) {
                                removeOldLocationUpdates();
                            }
                        }

                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "User chose not to make required location settings changes.");
                        break;
                }
                break;
            case REQUEST_CHECK_SETTINGS_NEW_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i(TAG, "User agreed to make required location settings changes.");
                        // If the client has disconnected meanwhile, nothing is requested and the
                        // caller's listener gets no fixes.
                        if (mGoogleApiClient.isConnected()) {
                            LocationServices.FusedLocationApi.requestLocationUpdates(
                                    mGoogleApiClient,
                                    mNewLocationRequest,
                                    mNewLocationListener,
                                    Looper.getMainLooper());
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "User chose not to make required location settings changes.");
                        break;
                }
                break;

        }
    }

    public void getLastLocation(OnSuccessListener<Location> listener) {
    }

    /**
     * Get last know location
     */
    public Location getLastKnownPosition() {
        // Starts from the fused last location when a client exists, then checks each enabled
        // platform provider. A provider fix replaces the current best only if there is none yet,
        // or if it is both more accurate and newer. Example: fused 30 m at time 100, GPS 10 m at
        // time 90 keeps the fused fix because it is older, while network 10 m at time 120 replaces
        // it.
        Location bestResult = null;
        if (mGoogleApiClient != null) {
            bestResult = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }

        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = Long.MIN_VALUE;
        if (bestResult != null) {
            bestAccuracy = bestResult.getAccuracy();
            bestTime = bestResult.getTime();
        }
        List<String> matchingProviders = mLocationManager.getProviders(true);
        for (String provider : matchingProviders) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (null == location)
                continue;
            float accuracy = location.getAccuracy();
            long time = location.getTime();
            // A fix reporting zero or negative accuracy is ranked worst, so it can win only when
            // no earlier fix has been kept.
            if (accuracy <= 0)
                accuracy = Float.MAX_VALUE;
            if ((bestResult == null || (accuracy < bestAccuracy && time > bestTime))) {
                bestResult = location;
                bestAccuracy = accuracy;
                bestTime = time;
            }
        }
        if (bestResult == null)
            return null;
        return bestResult;
    }


    /**
     * Returns null when no fragment is found under MainScreen.TAG.
     */
    public NavigateManager getNavigateManager() {
        NavigateManager navigateManager = null;
        MainScreen screen = (MainScreen) ((MainActivity) mContext).getSupportFragmentManager().findFragmentByTag(MainScreen.TAG);
        if (screen != null) {
            navigateManager = screen.getNavigateManager();
        }
        return navigateManager;
    }

    public void setCenterOnFirstFix() {
        mSetCenter = true;
    }

    public boolean isFirstCenter() {
        return mSetCenter;
    }

    public Mode getMode() {
        return mMode;
    }

    /**
     * Each call scans the providers again through getLastKnownPosition; fixes passed to
     * onLocationChanged are not cached for this.
     */
    public LatLng getMyLocationLL() {
        Location location = getLastKnownPosition();
        if (location != null)
            return new LatLng(location.getLatitude(), location.getLongitude());
        else
            return null;
    }

    public Location getMyLocation() {
        Location location = getLastKnownPosition();
        if (location != null)
            return location;
        else
            return null;
    }


    /**
     * Performs only these changes: OFF from any mode, OFF to SHOW, and SHOW to or from NAVIGATE.
     * Any other request, including SNAP, leaves the mode unchanged and still returns true; false
     * comes only from a failed startUpdate.
     */
    public boolean setMode(Mode mode) {
        if (mMode == mode)
            return true;
        if (mode == Mode.OFF) {
            // Stops the updates and, when leaving NAVIGATE, the FLoc updates too.
            pauseUpdate();
            // Assigned after pauseUpdate, which reads mMode to decide whether FLoc updates must be
            // removed; setting OFF first would leave them registered.
            mMode = mode;
        } else if (mMode == Mode.OFF && mode == Mode.SHOW) {
            if (!startUpdate())
                return false;
            Location location = getLastKnownPosition();
            if (location != null) {
                mMyLocationView.setLocation(location);
                CameraPosition position = mMap.getCameraPosition();
                double zoom = position.zoom;
                // Zoom only increases: a map at zoom 15 animates to 18, one at 19 stays at 19.
                if (position.zoom < SHOW_LOCATION_ZOOM) {
                    zoom = SHOW_LOCATION_ZOOM;
                }
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))
                        .zoom(zoom)
                        .build();
                mMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));
            }
            mSetCenter = false;
            mMode = mode;
        } else if (mMode == Mode.SHOW && mode == Mode.NAVIGATE) {
            // Set before registerLocation so startLocationGoogleUpdates and startOldLocationUpdate
            // pick the navigation request.
            mMode = mode;
            if (Settings.useFLoc) {
                mFLocationManager.requestLocationUpdates(this, FILTER_INTERVAL, this, true);
            }
            registerLocation();
            // With mLastFloc null, onLocationChanged forwards every raw fix until the first
            // filtered fix arrives.
            mLastFloc = null;
            mLastLocation = null;
        } else if (mMode == Mode.NAVIGATE && mode == Mode.SHOW) {
            // Set before registerLocation so the normal request is chosen; registering the fused
            // request again with the same listener replaces the faster one, and the platform
            // listener is removed when Play services are available.
            mMode = mode;
            if (Settings.useFLoc) {
                mFLocationManager.removeUpdates(this);
            }
            registerLocation();
        }
        return true;
    }

    /**
     * Both fine and coarse location must be granted; either one missing sends registerLocation to
     * the permission request.
     */
    boolean checkPermission() {
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    public void resetRotation() {
        mMyLocationView.setBearing(0);
    }

    /**
     * Restart location updates.
     *
     * @return always true.
     */
    public boolean startUpdate() {
        registerLocation();
        return true;
    }

    /**
     * Sends three extra commands to the GPS provider, logs the reset to Crashlytics, then removes
     * and registers updates again so the provider starts over.
     */
    public void resetAGPSAssistanceData() {
        mLocationManager.sendExtraCommand(
                LocationManager.GPS_PROVIDER,
                "delete_aiding_data",
                null);
        mLocationManager.sendExtraCommand(
                LocationManager.GPS_PROVIDER,
                "force_xtra_injection",
                new Bundle());
        mLocationManager.sendExtraCommand(
                LocationManager.GPS_PROVIDER,
                "force_time_injection",
                new Bundle());
        Crashlytics.log("reset AGPS");
        reRegisterLocationUpdate();
    }

    /**
     * The removal path follows the cached Play services answer; registerLocation then starts
     * updates again.
     */
    public void reRegisterLocationUpdate() {

        // remove location updates so that it resets
        if (isGooglePlaySeviceAvailalbe) {
            stopLocationGoogleUpdates();
        } else {
            removeOldLocationUpdates();
        }

        registerLocation();
    }

    public void updateLocationMarker() {
    }


    /**
     * When Settings.pauseGPS is off, updates keep running while the Activity is paused.
     */
    public void onPause() {
        if (Settings.pauseGPS) {
            pauseUpdate();
        }
    }

    /**
     * When a settings dialog caused the pause, this call only clears the flag and leaves
     * restarting to onActivityResult.
     */
    public void onResume() {
        if (!settingRequestDlgShowing) {
            if (Settings.pauseGPS) {
                if (Settings.useFLoc && mMode == Mode.NAVIGATE) {
                    mFLocationManager.requestLocationUpdates(this, FILTER_INTERVAL, this, true);
                }
                registerLocation();
            }
        } else {
            settingRequestDlgShowing = false;
        }
    }

    /**
     * Stops updates first, then disconnects the client, which is kept and reconnected if
     * registerLocation runs again.
     */
    public void onDestroy() {
        pauseUpdate();
        if (isGooglePlaySeviceAvailalbe)
            disConnectGoogleApiClient();
    }

    /**
     * Reads mMode, so it must run before the mode changes.
     */
    protected void pauseUpdate() {
        if (Settings.useFLoc && mMode == Mode.NAVIGATE) {
            mFLocationManager.removeUpdates(this);
        }
        if (isGooglePlaySeviceAvailalbe) {
            stopLocationGoogleUpdates();
        } else {
            removeOldLocationUpdates();
        }
    }

    /**
     * Any exception from removeUpdates is caught and ignored, so callers never see a failure from
     * this step.
     */
    private void removeOldLocationUpdates() {
        try {
            mLocationManager.removeUpdates(mOldLocationListner);
        } catch (Exception e) {

        }
    }

    /**
     * Unlike pauseUpdate it leaves FLoc updates registered; it always returns true.
     */
    protected boolean stopUpdate() {
        if (isGooglePlaySeviceAvailalbe) {
            stopLocationGoogleUpdates();
        } else {
            removeOldLocationUpdates();
        }
        return true;
    }

    public void setFLocLocationListener(LocationListener flocLocationListener) {
        mFlocLocationListener = flocLocationListener;
    }

    public OnLocationListener getOnLocationChangeListener() {
        return mOnLocationListener;
    }

    public void setOnLocationListener(OnLocationListener onLocationListener) {
        mOnLocationListener = onLocationListener;
    }


    /**
     * Filters in order: Settings.useMock drops any fix whose provider is not "mock"; NAVIGATE
     * drops fixes with accuracy worse than 50 m, as getAccuracy is in metres. Then raw fixes go to
     * mFlocLocationListener, and only SHOW and NAVIGATE go on to the marker and
     * mOnLocationListener.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (Settings.useMock && !location.getProvider().equals(
                "mock")) {
            return;
        }
        if (mMode == Mode.NAVIGATE) {
            if (location.getAccuracy() > 50) {
                return;
            }
        }
        boolean isFloc = location.getProvider().equals("floc");
        if (mFlocLocationListener != null && !isFloc && !location.getProvider().equals("floc_new")) {
            mFlocLocationListener.onLocationChanged(location);
        }
        if (mMode != Mode.SHOW && mMode != Mode.NAVIGATE)
            return;
        // Reads as (neither navigate nor driving setting) or isFloc: with both settings off every
        // fix moves the marker, otherwise only "floc" fixes do, and "floc_new" fixes do not.
        if (!Settings.navigateMode && !Settings.drivingMode || isFloc)
            mMyLocationView.setLocation(location);


        if (mOnLocationListener != null) {
            if (mMode == Mode.NAVIGATE) {
                // Applies only to a raw fix that arrives once a filtered fix has been stored and
                // FLoc is enabled. Example above the speed limit: last raw fix 12 m from the new
                // one and 8 m from the last filtered fix forwards it; 5 m against 8 m leaves it to
                // the waypoint check.
                if (mLastFloc != null && !isFloc && Settings.useFLoc) {
                    if (location.getSpeed() < FLOCSPEED_LIMIT) {
                        mOnLocationListener
                                .onLocationChanged(location);
                    } else {
                        // Above the speed limit, a raw fix is still forwarded if no raw fix is
                        // stored yet or it lies farther from the last raw fix than the last
                        // filtered fix does. Otherwise it is forwarded only when the navigation
                        // manager finds no waypoint for it.
                        if (mLastLocation == null || mLastLocation.distanceTo(location) > mLastLocation
                                .distanceTo(mLastFloc)) {
                            mOnLocationListener.onLocationChanged(location);
                        } else {
                            if (mNavigationManager.getWayPoint(location, false) == null) {
                                mOnLocationListener.onLocationChanged(location);
                            }
                        }
                    }
                } else {
                    mOnLocationListener
                            .onLocationChanged(location);
                }
                // Stored after forwarding, so the distance check always compares against the fixes
                // from the previous call.
                if (isFloc || location.getProvider().equals("floc_new"))
                    mLastFloc = location;
                else
                    mLastLocation = location;
            } else {
                // In SHOW every fix that passed the filters reaches the listener unchanged.
                mOnLocationListener.onLocationChanged(location);
            }
        }

    }


    public interface OnLocationListener {
        void onLocationChanged(Location location);
    }
}
