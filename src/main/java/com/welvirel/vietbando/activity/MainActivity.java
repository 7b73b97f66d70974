/*
 * Hosts the map screen and passes answers between it, the other screens and the system. onCreate
 * loads Settings, puts the saved login into Settings.storeToken, adds MainScreen only on a fresh
 * start, and starts a version check. Screens ask for permissions and start activities for result
 * through this activity. onRequestPermissionsResult and onActivityResult then send each answer, by
 * request code, to the LocationHandler, AddPointScreen, MainScreen's TTSManager or a registered
 * callback. A login ends in AppSharedPreferences, Settings.storeToken and MainScreen's login
 * label, and the back key is offered to the open screens in a fixed order before the activity
 * closes.
 */
package com.welvirel.vietbando.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.welvirel.vietbando.AppSharedPreferences;
import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.annotation.location.LocationHandler;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.Result;
import com.welvirel.vietbando.model.User;
import com.welvirel.vietbando.screen.AddPointScreen;
import com.welvirel.vietbando.screen.ImageScreen;
import com.welvirel.vietbando.screen.MainScreen;
import com.welvirel.vietbando.screen.MyPlaceScreen;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.task.check_ver.CheckVerTask;
import com.welvirel.vietbando.task.check_ver.ResultCheckVersion;
import com.welvirel.vietbando.task.login.LoginFBTask;
import com.welvirel.vietbando.task.login.ParamsLogin;
import com.welvirel.vietbando.task.login.ResultLoginFB;
import com.welvirel.vietbando.utils.KeyboardUtils;
import com.welvirel.vietbando.widget.LoaderListener;
import com.welvirel.vietbando.widget.MyLocationView;

import org.json.JSONObject;

/**
 * The launcher. It holds MainScreen under MainScreen.TAG and hands the results and permission
 * answers of the screens, which start their requests on this activity, back to whoever asked.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * MainScreen passes these codes when it starts activities through getActivity(), so their
     * answers arrive in onActivityResult here. They must not clash with the plain numbers handled
     * there: 4, 6, 7, 11 and 12.
     */
    public static final int REQUEST_LOGIN = 21;
    public static final int REQUEST_SEARCH_RESULT = 22;
    public static final int REQUEST_ROUTE_RESULT = 23;
    /**
     * Only registerPermission asks under this code, and only the LocationHandler hears its answer.
     */
    private static final int REQUEST_LOCATION = 24;

    /**
     * Set through setPhotoResultCallback; it gets codes 6 and 7 only when no AddPointScreen is
     * attached.
     */
    public interface OnActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Set through setPermissionCallback; it gets codes 1 and 2 only when no AddPointScreen is
     * attached.
     */
    public interface OnPermissionCallback {
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    /**
     * Each callback is a single slot: a later setter call replaces the earlier listener, and null
     * clears it.
     */
    private OnActivityResultCallback mPhotoResultCallback;
    private OnPermissionCallback mPermissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Settings.load(this);
        restoreLogin();
        // After a recreation the FragmentManager restores MainScreen itself, so adding it again
        // would stack a second map screen under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new MainScreen(), MainScreen.TAG).commit();
        }
        checkVersion();
    }

    /**
     * Null until the add transaction has run, and whenever no fragment holds the tag, so every
     * caller here checks the result.
     */
    private MainScreen getMainScreen() {
        return (MainScreen) getSupportFragmentManager().findFragmentByTag(MainScreen.TAG);
    }

    /**
     * The saved user's token is the one the store calls send. A token older than a day is renewed
     * off the UI thread.
     */
    private void restoreLogin() {
        final AppSharedPreferences pref = AppSharedPreferences.getInstance(this);
        if (!pref.checkLoggedIn())
            return;
        // The stored token is put in place at once, so calls made before the background renewal
        // finishes still carry one.
        Settings.storeToken = pref.getLoginUser().token;
        final Context context = getApplicationContext();
        // checkAndRelogin runs off the UI thread with the application context rather than the
        // activity; onPostExecute runs back on the UI thread.
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... objects) {
                LoginActivity.checkAndRelogin(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The token is read again after the renewal, but only while the preferences still
                // report a login.
                if (pref.checkLoggedIn())
                    Settings.storeToken = pref.getLoginUser().token;
            }
        }.execute();
    }

    private void checkVersion() {
        new CheckVerTask(new LoaderListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(Result result) {
                ResultCheckVersion version = (ResultCheckVersion) result;
                // The check can end after the activity has begun finishing, and no dialog is shown
                // then; a null result also stops here.
                if (version == null || isFinishing())
                    return;
                try {
                    int current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    // Only a strictly newer server version opens the dialog: with ver 15 and an
                    // installed versionCode of 14 it shows, with 14 and 14 it does not. A failed
                    // package lookup is swallowed.
                    if (version.ver > current) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setMessage(version.message)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }

            @Override
            public void onError(Exception e) {
            }
        }).execute();
    }

    public MyLocationView getMyLocationView() {
        MainScreen mainScreen = getMainScreen();
        return mainScreen == null ? null : mainScreen.getMyLocationView();
    }

    public LocationHandler getLocationHandler() {
        MainScreen mainScreen = getMainScreen();
        return mainScreen == null ? null : mainScreen.getLocationHandler();
    }

    /**
     * Both location permissions go in one request. The answer returns under REQUEST_LOCATION,
     * where only the first grant result, fine location, is read.
     */
    public void registerPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
    }

    public boolean isStatisticLayerVisible() {
        MainScreen mainScreen = getMainScreen();
        return mainScreen != null && mainScreen.isStatisticLayerVisible();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no ConnectivityManager, no active network, or a network that is not
        // yet connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void hideKeyboard(View view) {
        if (view != null)
            KeyboardUtils.hideKeyboard(view);
    }

    public void hideMainBottombarOnSearch(boolean hide) {
        // The bar is looked up in the activity's whole view tree, so any screen can call this, and
        // nothing happens when the layout has no such view.
        View bar = findViewById(R.id.main_bottom_bar);
        if (bar != null)
            bar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void setPermissionCallback(OnPermissionCallback callback) {
        mPermissionCallback = callback;
    }

    public void setPhotoResultCallback(OnActivityResultCallback callback) {
        mPhotoResultCallback = callback;
    }

    /**
     * Shares the place as a link that opens the map at its coordinates.
     */
    public void shareLocation(POI poi) {
        // A place with a null or empty name is shared by its short address.
        String name = poi.name == null || poi.name.isEmpty() ? poi.getAddressShort() : poi.name;
        // The {LOCATION} token of the link template becomes latitude,longitude: 10.77 and 106.7
        // give "10.77,106.7".
        String link = ServiceDefine.SHARE_LINK.replace("{LOCATION}", poi.latitude + "," + poi.longitude);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, name + "\n" + link);
        // A chooser wraps the intent, so the user picks the sharing app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.info_window_share)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location answers start the handler's updates only when fine location was granted. An
        // empty result array, as a cancelled request gives, starts nothing.
        if (requestCode == REQUEST_LOCATION) {
            LocationHandler handler = getLocationHandler();
            if (handler != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                handler.registerLocation();
        } else if (requestCode == 1 || requestCode == 2) {
            // Codes 1 and 2 go to an attached AddPointScreen first, and to the registered callback
            // only when none is found; any other code is dropped.
            AddPointScreen addPoint = (AddPointScreen) getSupportFragmentManager().findFragmentByTag(AddPointScreen.TAG);
            if (addPoint != null)
                addPoint.onRequestPermissionsResult(requestCode, permissions, grantResults);
            else if (mPermissionCallback != null)
                mPermissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainScreen mainScreen = getMainScreen();
        // Each code goes back to the component that uses it, and unknown codes are ignored. The
        // MainScreen lookup may be null, so the branches that need it check it.
        switch (requestCode) {
            case 4:
                if (mainScreen != null)
                    mainScreen.getTTSManager().onActivityResult(resultCode);
                break;
            // An attached AddPointScreen wins over the photo callback, as it does for permissions.
            case 6:
            case 7:
                AddPointScreen addPoint = (AddPointScreen) getSupportFragmentManager().findFragmentByTag(AddPointScreen.TAG);
                if (addPoint != null)
                    addPoint.onActivityResult(requestCode, resultCode, data);
                else if (mPhotoResultCallback != null)
                    mPhotoResultCallback.onActivityResult(requestCode, resultCode, data);
                break;
            // Both codes go to the LocationHandler; LocationApiFused uses 11 for its location
            // settings dialog.
            case 11:
            case 12:
                LocationHandler handler = getLocationHandler();
                if (handler != null)
                    handler.onActivityResult(requestCode, resultCode, data);
                break;
            case REQUEST_LOGIN:
                if (resultCode == RESULT_OK)
                    onLoggedIn(data);
                break;
            case REQUEST_SEARCH_RESULT:
                if (resultCode == RESULT_OK && mainScreen != null)
                    mainScreen.showSearchResult(data);
                break;
            case REQUEST_ROUTE_RESULT:
                if (resultCode == RESULT_OK && mainScreen != null)
                    mainScreen.onRouteResultItemSelected(data.getIntExtra(RouteResultActivity.EXTRA_INDEX, -1));
                break;
        }
    }

    /**
     * A password login comes back with the user already saved by LoginActivity. A Facebook login
     * comes back with its access token: the profile is read, and LoginFBTask trades it for the
     * store token.
     */
    private void onLoggedIn(Intent data) {
        // A null intent, or one without the "token" extra, takes the password path.
        AccessToken accessToken = data == null ? null : (AccessToken) data.getParcelableExtra("token");
        final AppSharedPreferences pref = AppSharedPreferences.getInstance(this);
        if (accessToken == null) {
            // The token LoginActivity stored is marked as the logged-in one and becomes the store
            // token.
            pref.setLogged(pref.getToken());
            Settings.storeToken = pref.getToken();
            updateLoginView();
            return;
        }
        // The callback runs when the Graph call finishes; its fields are set below, before
        // executeAsync.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                JSONObject json = response.getJSONObject();
                // A failed profile request returns no JSON and ends the login silently, with
                // nothing saved.
                if (json == null)
                    return;
                final User user = new User();
                user.isFB = true;
                user.userId = json.optString("id");
                user.userName = json.optString("name");
                user.firstName = json.optString("first_name");
                user.lastName = json.optString("last_name");
                user.email = json.optString("email");
                user.gender = json.optString("gender");
                ParamsLogin params = new ParamsLogin();
                params.firstname = user.firstName;
                params.lastname = user.lastName;
                params.email = user.email;
                // The service's gender flag is true only for "male"; a missing or different value
                // gives false.
                params.gender = "male".equals(user.gender);
                new LoginFBTask(params, new LoaderListener() {
                    @Override
                    public void onLoading() {
                    }

                    @Override
                    public void onSuccess(Result result) {
                        // The trade worked: the store token and the login time are saved with the
                        // profile, and the login label is refreshed.
                        user.token = ((ResultLoginFB) result).value;
                        user.time = System.currentTimeMillis();
                        pref.saveLoginUser(user);
                        pref.setLogged(user.token);
                        updateLoginView();
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }).execute();
            }
        });
        // The listed fields are the ones the callback reads from the reply.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,first_name,last_name,email,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void updateLoginView() {
        MainScreen mainScreen = getMainScreen();
        if (mainScreen != null)
            mainScreen.updateLoginView();
    }

    @Override
    public void onBackPressed() {
        // The back key goes to the open screens in turn, and the activity closes only when none of
        // them uses it. MainScreen is asked before AddPointScreen, but it declines while
        // AddPointScreen is attached, unless a point is being picked for it.
        ImageScreen image = (ImageScreen) getSupportFragmentManager().findFragmentByTag(ImageScreen.TAG);
        if (image != null && image.onBackPressed())
            return;
        MyPlaceScreen myPlace = (MyPlaceScreen) getSupportFragmentManager().findFragmentByTag(MyPlaceScreen.TAG);
        if (myPlace != null && myPlace.onBackPressed())
            return;
        MainScreen mainScreen = getMainScreen();
        if (mainScreen != null && mainScreen.onBackPressed())
            return;
        AddPointScreen addPoint = (AddPointScreen) getSupportFragmentManager().findFragmentByTag(AddPointScreen.TAG);
        if (addPoint != null && addPoint.onBackPressed())
            return;
        super.onBackPressed();
    }
}
