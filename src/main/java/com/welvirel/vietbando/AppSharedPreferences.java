/*
 * Wraps one private SharedPreferences file that holds the logged-in user's profile and token
 * together with the app's settings. A lazily created singleton keeps the first Context it is given
 * and looks the file up again on each call. Setting savers copy the current static value from
 * Settings, and the getters return fixed defaults when a key is absent; Settings.load() reads most
 * of them at startup. User data is written with apply(), which returns before the disk write,
 * while setting saves use commit(), which blocks until written.
 */
package com.welvirel.vietbando;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.welvirel.vietbando.model.User;

public class AppSharedPreferences {

    /**
     * The file name is the fully qualified class name, so renaming or moving the class points at a
     * new, empty file and every stored value falls back to its default.
     */
    private static final String PREFERENCES_FILE = AppSharedPreferences.class.getName();
    private static AppSharedPreferences instance;
    public static final String LOGGED_IN = "logged_in";
    public static final String TOKEN_TAG = "acccessToken";
    public static final String TIME_TOKEN_TAG = "time_token";

    public static final String TRANSPORT_TYPE = "transport_type";
    public static final String SHOW_TRAFFIC = "show_traffic";
    public static final String PT_ROUTE = "pt_route";
    public static final String SHOW_SPEED = "show_speed";
    public static final String ALLEY_AVOIDANCE = "alley_avoidance";
    public static final String SORT_ORDER = "sort_order";
    public static final String DISTANCE = "distance";
    public static final String TEXT_TO_SPEECH = "text_to_speech";
    public static final String USE_MOCK = "mock_location";
    public static final String PAUSE_GPS = "pause_gps";
    public static final String APP_THEME = "app_theme";

    public static final String MAP_STYLE = "map_style_name";
    public static final String VBD_TOKEN_EXPIRE = "vbd_token_expire";
    public static final String VBD_TOKEN = "vbd_token";

    private static final int MODE_PRIVATE = Context.MODE_PRIVATE;

    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_MAP_SCALE = "map_scale";
    private static final String KEY_MAP_LEVEL = "map_level";

    /**
     * The Context from the first call is kept for the life of the process; later calls ignore
     * their argument.
     */
    public static AppSharedPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppSharedPreferences(context);
        }
        return instance;
    }

    /**
     * Used for every file lookup below, so it needs to outlive any single screen.
     */
    private Context mContext;

    private AppSharedPreferences(Context context) {
        mContext = context;
    }

    /**
     * Keys for the user fields; they share one file with the settings keys, so any new key has to
     * avoid reusing these strings.
     */
    final private String USER_USERNAME = "username";
    final private String USER_PASS = "user_password";
    final private String USER_ISFB = "user_isfb";
    final private String USER_FIRSTNAME = "user_firstname";
    final private String USER_LASTNAME = "user_lastname";
    final private String USER_EMAIL = "user_email";
    final private String USER_GENDER = "user_gender";
    final private String USER_USERID = "user_userid";

    /**
     * All ten user values go into one editor batch, so they become visible together. LOGGED_IN is
     * not touched here; setLogged sets it.
     */
    public void saveLoginUser(User user) {
        SharedPreferences pref = mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putString(USER_USERNAME, user.userName);
        edit.putString(USER_PASS, user.password);
        edit.putBoolean(USER_ISFB, user.isFB);
        edit.putString(USER_FIRSTNAME, user.firstName);
        edit.putString(USER_LASTNAME, user.lastName);
        edit.putString(USER_EMAIL, user.email);
        edit.putString(USER_GENDER, user.gender);
        edit.putString(USER_USERID, user.userId);
        edit.putString(TOKEN_TAG, user.token);
        edit.putLong(TIME_TOKEN_TAG, user.time);
        edit.apply();
    }

    /**
     * Absent keys come back as empty strings, false or 0, so a User is returned even if nothing
     * was ever saved, and it looks the same as a stored empty profile.
     */
    public User getLoginUser() {
        SharedPreferences pref = mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE);
        User user = new User();
        user.userName = pref.getString(USER_USERNAME, "");
        user.password = pref.getString(USER_PASS, "");
        user.isFB = pref.getBoolean(USER_ISFB, false);
        user.firstName = pref.getString(USER_FIRSTNAME, "");
        user.lastName = pref.getString(USER_LASTNAME, "");
        user.email = pref.getString(USER_EMAIL, "");
        user.gender = pref.getString(USER_GENDER, "");
        user.userId = pref.getString(USER_USERID, "");
        user.time = pref.getLong(TIME_TOKEN_TAG, 0L);
        user.token = pref.getString(TOKEN_TAG, "");
        return user;
    }

    /**
     * Returns the same value saveLoginUser stores from user.time, or 0 when none was saved.
     */
    public long getTimeToken() {
        return mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE).getLong(TIME_TOKEN_TAG, 0L);
    }

    /**
     * Changes only the time entry and leaves the token and profile as they are.
     */
    public void updateTimeToken(long time) {
        SharedPreferences pref = mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putLong(TIME_TOKEN_TAG, time);
        edit.apply();
    }

    /**
     * Clears the flag and the password. The other user fields and the token stay stored, so
     * getLoginUser() still returns them afterwards.
     */
    public void saveLogoutState(){
        SharedPreferences pref = mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putBoolean(LOGGED_IN, false);
        edit.remove(USER_PASS);
        edit.apply();
    }

    public String getUserName() {
        return mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE).getString(USER_USERNAME, "");
    }

    public String getPassword() {
        return mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE).getString(USER_PASS, "");
    }

    /**
     * Stays false after saveLoginUser until setLogged runs, and becomes false again after
     * saveLogoutState.
     */
    public boolean checkLoggedIn(){
        return mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE).getBoolean(LOGGED_IN, false);
    }

    /**
     * Writes only the LOGGED_IN flag that checkLoggedIn reads.
     */
    public void setLogged(String token){
        SharedPreferences pref = mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putBoolean(LOGGED_IN, true);
        edit.apply();
    }

    /**
     * Reads the value saveLoginUser stored from user.token; empty when none was stored.
     */
    public String getToken(){
        return mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE).getString(TOKEN_TAG, "");
    }

    /**
     * Stores whatever Settings.tranportType holds now, so assign the static field before calling
     * this.
     */
    public void saveTransportType() {
        mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE)
                .edit().putInt(TRANSPORT_TYPE, Settings.tranportType).commit();
    }

    /**
     * Defaults to TRANSPORT_MOTOR; Settings.load also turns a stored TRANSPORT_BICYCLE into motor.
     */
    public int getTransportType() {
        return mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE)
                .getInt(TRANSPORT_TYPE, Settings.TRANSPORT_MOTOR);
    }

    /**
     * As with the other savers, the value comes from the Settings field, not from a parameter.
     */
    public void saveShowTraffic() {
        mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE)
                .edit().putBoolean(SHOW_TRAFFIC, Settings.showTraffic).commit();
    }

    public boolean getShowTraffic() {
        return mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE)
                .getBoolean(SHOW_TRAFFIC, false);
    }

    public void savePtRoute() {
        mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE)
                .edit().putInt(PT_ROUTE, Settings.ptRoute).commit();
    }

    /**
     * PT_FAST is used only when the key is absent; Settings.load separately resets any stored
     * value outside 0 to 2 to PT_FAST.
     */
    public int getPtRoute() {
        return mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE).getInt(PT_ROUTE, Settings.PT_FAST);
    }

    public void saveShowSpeed() {
        mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE)
                .edit().putBoolean(SHOW_SPEED, Settings.showSpeed).commit();
    }

    public boolean getShowSpeed() {
        return mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE).getBoolean(SHOW_SPEED, false);
    }

    public void saveAlleyAvoidance() {
        mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE)
                .edit().putBoolean(ALLEY_AVOIDANCE, Settings.alleyAvoidance).commit();
    }

    public boolean getAlleyAvoidance() {
        return mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE).getBoolean(ALLEY_AVOIDANCE, false);
    }

    public void saveSortOrder() {
        mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE)
                .edit().putBoolean(SORT_ORDER, Settings.sortOrder).commit();
    }

    /**
     * Defaults to true, the same as the initial Settings.sortOrder.
     */
    public boolean getSortOrder() {
        return mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE).getBoolean(SORT_ORDER, true);
    }

    public void saveUseMock() {
        mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE)
                .edit().putBoolean(USE_MOCK, Settings.useMock).commit();
    }

    /**
     * Settings.load does not call this, so Settings.useMock keeps its initial false unless other
     * code reads this getter.
     */
    public boolean getUseMock() {
        return mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE).getBoolean(USE_MOCK, false);
    }

    public void saveDistance() {
        mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE)
                .edit().putFloat(DISTANCE, Settings.distance).commit();
    }

    /**
     * The default of 100 differs from the initial 50 in Settings.distance, so once Settings.load
     * runs, a user who never saved a distance gets 100.
     */
    public float getDistance() {
        return mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE).getFloat(DISTANCE, 100f);
    }

    /**
     * Takes the value as an argument instead of reading a Settings field, and Settings.load never
     * reads it back.
     */
    public void saveTTSState(boolean state) {
        mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE)
                .edit().putBoolean(TEXT_TO_SPEECH, state).commit();
    }

    public boolean getTTSSTATE() {
        return mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE).getBoolean(TEXT_TO_SPEECH, false);
    }

    public void savePauseGPS() {
        mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE)
                .edit().putBoolean(PAUSE_GPS, Settings.pauseGPS).commit();
    }

    /**
     * Defaults to true, matching Settings.pauseGPS.
     */
    public boolean getPauseGPS() {
        return mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE).getBoolean(PAUSE_GPS, true);
    }

    public void saveAppTheme() {
        mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE)
                .edit().putInt(APP_THEME, Settings.appTheme).commit();
    }

    /**
     * Stores a style resource id; the default is R.style.AppThemeNoActionBar. Settings.load does
     * not restore this.
     */
    public int getAppTheme() {
        return mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE).getInt(APP_THEME, R.style.AppThemeNoActionBar);
    }

    public void saveMapStyle() {
        mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE)
                .edit().putString(MAP_STYLE, Settings.styleName).commit();
    }

    /**
     * Falls back to Settings.defaultStyle when nothing is stored.
     */
    public String getMapStyle() {
        return mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE).getString(MAP_STYLE, Settings.defaultStyle);
    }

    /**
     * Stores Settings.vbdAdminTokenExpire, so set that field first; the getter below returns 0
     * when nothing is stored.
     */
    public void saveVBDTokenExpires() {
        mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE)
                .edit().putLong(VBD_TOKEN_EXPIRE, Settings.vbdAdminTokenExpire).commit();
    }

    public long getVBDTokenExpires() {
        return mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE).getLong(VBD_TOKEN_EXPIRE, 0);
    }

    /**
     * Stores Settings.vbdAdminToken; the getter below returns an empty string when nothing is
     * stored.
     */
    public void saveVBDToken() {
        mContext.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE)
                .edit().putString(VBD_TOKEN, Settings.vbdAdminToken).commit();
    }

    public String getVBDToken() {
        return mContext.getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE).getString(VBD_TOKEN, "");
    }
}
