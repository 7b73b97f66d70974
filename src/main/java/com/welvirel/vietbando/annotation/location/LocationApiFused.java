/*
 * Wraps the fused location provider for LocationHandlerFused. startUpdates records the request and
 * its callbacks, then goes through the permission check, the settings check and finally the update
 * request. Fixes arrive on the main looper and go to the one listener. The recorded request lets
 * onActivityResult, onRequestPermissionsResult and onResume restart updates without the caller
 * asking again, and mUpdating tells onPause and onResume whether updates are running. The context
 * must be MainActivity, since it is cast for both the permission request and the settings dialog.
 */
package com.welvirel.vietbando.annotation.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.welvirel.vietbando.activity.MainActivity;

/**
 * LocationHandlerFused's link to the fused location provider. startUpdates checks the location
 * settings for the request and then has the fixes sent to the listener; settings that the user can
 * fix open the system dialog (answered in onActivityResult, request code 11 as in
 * LocationHandler), and a missing permission is asked for through MainActivity.
 */
public class LocationApiFused {
    /**
     * Must match the code MainActivity sends on to the LocationHandler.
     */
    private static final int REQUEST_CHECK_SETTINGS = 11;
    private final Context mContext;
    private final FusedLocationProviderClient mFusedClient;
    private final SettingsClient mSettingsClient;
    /**
     * Only the last listener set receives fixes; while none is set, fixes are dropped.
     */
    private LocationListener mListener;
    /**
     * The last request started, with its callbacks, for a restart after the settings dialog, the
     * permission, or a pause.
     */
    private LocationRequest mRequest;
    private OnSuccessListener mOnSuccess;
    private OnFailureListener mOnFailure;
    private boolean mUpdating;

    /**
     * A batch can hold several fixes; only the latest is passed on.
     */
    private final LocationCallback mCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (mListener != null) {
                mListener.onLocationChanged(locationResult.getLastLocation());
            }
        }
    };

    public LocationApiFused(Context context) {
        mContext = context;
        mFusedClient = LocationServices.getFusedLocationProviderClient(context);
        mSettingsClient = LocationServices.getSettingsClient(context);
    }

    public void setLocationListener(LocationListener listener) {
        mListener = listener;
    }

    /**
     * onSuccess hears that updates were requested, onFailure why not; either may be null.
     */
    public void startUpdates(LocationRequest request, final OnSuccessListener onSuccess, final OnFailureListener onFailure) {
        mRequest = request;
        mOnSuccess = onSuccess;
        mOnFailure = onFailure;
        // Without fine location the request stays recorded and MainActivity asks for both
        // permissions. Nothing more happens until the answer comes.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ((MainActivity) mContext).registerPermission();
            return;
        }
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(request).build();
        mSettingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(LocationSettingsResponse response) {
                        requestUpdates();
                        if (onSuccess != null) {
                            onSuccess.onSuccess(response);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A resolvable failure opens the system settings dialog. The caller's
                        // onFailure is still told, even though updates may start later when the
                        // dialog comes back OK.
                        if (e instanceof ResolvableApiException) {
                            try {
                                ((ResolvableApiException) e).startResolutionForResult((Activity) mContext, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException ignored) {
                            }
                        }
                        if (onFailure != null) {
                            onFailure.onFailure(e);
                        }
                    }
                });
    }

    @SuppressLint("MissingPermission")
    private void requestUpdates() {
        // Callbacks run on the main thread, so the listener may touch views.
        mFusedClient.requestLocationUpdates(mRequest, mCallback, Looper.getMainLooper());
        mUpdating = true;
    }

    public void stopUpdates() {
        mFusedClient.removeLocationUpdates(mCallback);
        mUpdating = false;
    }

    /**
     * Removes the updates but keeps mUpdating, so onResume starts them again. stopUpdates clears
     * the flag, and a later resume then does nothing.
     */
    public void onPause() {
        if (mUpdating) {
            mFusedClient.removeLocationUpdates(mCallback);
        }
    }

    public void onResume() {
        if (mUpdating) {
            requestUpdates();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accepted settings dialog restarts updates, and only once a request has been
        // recorded.
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == Activity.RESULT_OK && mRequest != null) {
            requestUpdates();
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permissions and results are walked in pairs, and a fine location grant reruns the whole
        // of startUpdates with the recorded request and callbacks.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED && mRequest != null) {
                startUpdates(mRequest, mOnSuccess, mOnFailure);
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void getLastKnownLocation(OnSuccessListener<Location> successListener, OnFailureListener failureListener) {
        // This is the provider's cached fix, which can be null when no fix is known.
        mFusedClient.getLastLocation().addOnSuccessListener(successListener).addOnFailureListener(failureListener);
    }
}
