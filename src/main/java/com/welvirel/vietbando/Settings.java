/*
 * Holds process-wide app options as mutable static fields that other code reads and assigns
 * directly, along with constants for transport types and public-transport route modes. load()
 * copies stored values in from AppSharedPreferences and corrects two out-of-range cases, and the
 * save methods there write the fields back. Helpers map a transport type to a speed in metres per
 * second and to drawable and string resources. Only accessToken travels through the instance-state
 * Bundle.
 */
package com.welvirel.vietbando;

import android.content.Context;
import android.os.Bundle;

public class Settings {

    public static String styleHost = "http://images.style-host.example:9999/Style/";
    /**
     * Divisor from km/h to m/s, since 1 m/s equals 3.6 km/h.
     */
    static final float MS_TO_KM = 3.6f;

    public static boolean fromGPS = true;
    public static boolean showStreetOnTap = false;
    public static final String defaultStyle = "vt_vbddefault";

    public static int tranportType = Settings.TRANSPORT_MOTOR;
    public static boolean trafficOption = true;
    public static boolean showTraffic = false;
    public static boolean hideTraffic = false;
    public static boolean alleyAvoidance = false;
    public static boolean showSpeed = false;
    public static int ptRoute = Settings.PT_SHORT;
    public static boolean sortOrder = true;
    public static boolean useFLoc = true;
    public static boolean useMock = false;
    /**
     * Replaced by load(), whose default for a missing key is 100, not 50.
     */
    public static float distance = 50f;
    public static boolean pauseGPS = true;
    public static boolean navigateMode = false;
    public static boolean drivingMode = false;
    public static boolean compassMode = false;
    public static boolean rePlanRoute = false;
    public static boolean otp = true;
    public static int appTheme = R.style.AppThemeNoActionBar;
    public static String styleName = defaultStyle;
    public static long vbdAdminTokenExpire;
    public static String vbdAdminToken;
    public static boolean syncedTime = false;
    public static String storeToken = "";
    public static boolean isLoginInternet = false;

    public static String accessToken;

    public static String PPKey = "YOUR_PP_KEY";

    public static String token = "YOUR_TOKEN";
    public static long outBoundTime = 5000;

    /**
     * These codes are stored as ints in preferences, so their values must not change; the shown
     * codes skip 4 and 6 to 8.
     */
    public static final int TRANSPORT_WALK = 0;
    public static final int TRANSPORT_BICYCLE = 1;
    public static final int TRANSPORT_MOTOR = 2;
    public static final int TRANSPORT_CAR = 3;
    public static final int TRANSPORT_TRUCK = 5;
    public static final int TRANSPORT_BUS = 9;
    public static final int TRANSPORT_PRIORITY = 10;


    /**
     * load() accepts only 0 to 2 for ptRoute, so a mode above PT_TRAFFIC would also need that
     * range check widened.
     */
    public static final int PT_FAST = 0;
    public static final int PT_SHORT = 1;
    public static final int PT_TRAFFIC = 2;

    /**
     * Returns m/s. Walking gives 5 / 3.6, about 1.39; every other code, unknown ones included,
     * gives 30 / 3.6, about 8.33. MS_TO_KM is a float, so the division is not truncated to an
     * integer.
     */
    public static double getCurrentTransportSpeed(){
        switch (tranportType){
            case Settings.TRANSPORT_WALK:
                return 5/MS_TO_KM;
            case Settings.TRANSPORT_BICYCLE:
            case Settings.TRANSPORT_MOTOR:
            case Settings.TRANSPORT_CAR:
            case Settings.TRANSPORT_TRUCK:
            case Settings.TRANSPORT_BUS:
            default:
                return 30/MS_TO_KM;
        }
    }

    /**
     * Gives -1 for codes with no icon here, including bicycle, bus and priority, so check the
     * result before using it as a resource id.
     */
    public static int getTransportDrawableRes(int type) {
        int res = -1;
        switch (type) {
            case Settings.TRANSPORT_WALK:
                res = R.drawable.transport_walk_blue_22dp;
                break;
            case Settings.TRANSPORT_TRUCK:
                res = R.drawable.transport_truck_blue_22dp;
                break;
            case Settings.TRANSPORT_MOTOR:
                res = R.drawable.transport_motor_blue_22dp;
                break;
            case Settings.TRANSPORT_CAR:
                res = R.drawable.transport_car_blue_22dp;
                break;

            default:
                break;
        }
        return res;
    }

    /**
     * Like the drawable lookup, except bus also has a label; bicycle, priority and unknown codes
     * give -1.
     */
    public static int getTransportTextRes(int type) {
        int res = -1;
        switch (type) {
            case Settings.TRANSPORT_WALK:
                res = R.string.transport_walk;
                break;
            case Settings.TRANSPORT_TRUCK:
                res = R.string.transport_truck;
                break;
            case Settings.TRANSPORT_BUS:
                res = R.string.transport_bus;
                break;
            case Settings.TRANSPORT_MOTOR:
                res = R.string.transport_motor;
                break;
            case Settings.TRANSPORT_CAR:
                res = R.string.transport_car;
                break;

            default:
                break;
        }
        return res;
    }

    /**
     * Only accessToken goes through the bundle, and the other fields come back through load().
     */
    public static void onSaveInstanceState(Bundle outState) {
        outState.putString("accessToken", accessToken);
    }

    /**
     * savedInstanceState must be non-null; if the key is absent, getString returns null and
     * accessToken is cleared.
     */
    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        accessToken = savedInstanceState.getString("accessToken");
    }

    /**
     * Until this runs, the fields keep their initial values; afterwards they hold the stored
     * values or the getters' defaults. TTS, mock location and theme are not read here and keep
     * whatever they currently hold.
     */
    public static void load(Context context) {
        AppSharedPreferences appSharedPreferences = AppSharedPreferences.getInstance(context);
        // transport type
        tranportType = appSharedPreferences.getTransportType();
        // A stored bicycle choice is read back as motor, so bicycle never survives a restart.
        if (tranportType == Settings.TRANSPORT_BICYCLE) {
            tranportType = Settings.TRANSPORT_MOTOR;
        }
        // avoid alley
        alleyAvoidance = appSharedPreferences.getAlleyAvoidance();
        // display traffic layer
        showTraffic = appSharedPreferences.getShowTraffic();
        // display speed
        showSpeed = appSharedPreferences.getShowSpeed();
        ptRoute = appSharedPreferences.getPtRoute();
        // For example, a stored 7 or -1 becomes PT_FAST, while 0, 1 and 2 are kept.
        if (ptRoute < 0 || ptRoute > Settings.PT_TRAFFIC) {
            ptRoute = Settings.PT_FAST;
        }

        // distance
        distance = appSharedPreferences.getDistance();

        sortOrder = appSharedPreferences.getSortOrder();
        styleName = appSharedPreferences.getMapStyle();
        vbdAdminTokenExpire = appSharedPreferences.getVBDTokenExpires();
        vbdAdminToken = appSharedPreferences.getVBDToken();

        pauseGPS = appSharedPreferences.getPauseGPS();
    }
}
