/*
 * Checks that Settings.load reads back what the AppSharedPreferences save methods stored, and that
 * it replaces stored values it does not accept. Each test sets the static Settings fields, saves
 * them, and then loads. The first test overwrites every field with another value before loading,
 * so its assertions can only pass through storage.
 */
package com.welvirel.vietbando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadReadsBackWhatTheSaveMethodsStored() {
        AppSharedPreferences prefs = AppSharedPreferences.getInstance(context);
        Settings.tranportType = Settings.TRANSPORT_CAR;
        Settings.alleyAvoidance = true;
        Settings.ptRoute = Settings.PT_TRAFFIC;
        Settings.distance = 250f;
        Settings.sortOrder = false;
        Settings.pauseGPS = false;
        prefs.saveTransportType();
        prefs.saveAlleyAvoidance();
        prefs.savePtRoute();
        prefs.saveDistance();
        prefs.saveSortOrder();
        prefs.savePauseGPS();

        // Each value differs from the saved one, so an assertion cannot pass merely because load
        // left a field untouched.
        Settings.tranportType = Settings.TRANSPORT_WALK;
        Settings.alleyAvoidance = false;
        Settings.ptRoute = Settings.PT_SHORT;
        Settings.distance = 50f;
        Settings.sortOrder = true;
        Settings.pauseGPS = true;
        Settings.load(context);

        assertEquals(Settings.TRANSPORT_CAR, Settings.tranportType);
        assertTrue(Settings.alleyAvoidance);
        assertEquals(Settings.PT_TRAFFIC, Settings.ptRoute);
        assertEquals(250f, Settings.distance, 0f);
        assertFalse(Settings.sortOrder);
        assertFalse(Settings.pauseGPS);
        // The loaded car type must map to the transport_car string and to a drawable that exists.
        assertEquals(context.getString(R.string.transport_car),
                context.getString(Settings.getTransportTextRes(Settings.tranportType)));
        assertTrue(context.getDrawable(Settings.getTransportDrawableRes(Settings.tranportType)) != null);
        // The test expects appTheme to be the no-action-bar theme after load.
        assertTrue(Settings.appTheme == R.style.AppThemeNoActionBar);
    }

    @Test
    public void loadTurnsBicycleIntoMotorAndAnOutOfRangeRouteIntoFast() {
        AppSharedPreferences prefs = AppSharedPreferences.getInstance(context);
        Settings.tranportType = Settings.TRANSPORT_BICYCLE;
        // Route 7 is not one of the PT_ constants used here, so load is expected to fall back to
        // PT_FAST, just as a stored bicycle comes back as motor.
        Settings.ptRoute = 7;
        prefs.saveTransportType();
        prefs.savePtRoute();

        Settings.load(context);

        assertEquals(Settings.TRANSPORT_MOTOR, Settings.tranportType);
        assertEquals(Settings.PT_FAST, Settings.ptRoute);
    }
}
