/*
 * Drives MainActivity under Robolectric through each main-screen job: location, category and
 * keyword search with paging, long-press lookup, favourites and recent places, adding a place,
 * stores, login and logout, settings sheets and the tile-cache expiry lookup. Each test begins
 * with TestUtil.freshStart, and every test but the cache one calls start, which grants or
 * withholds location permission, feeds a GPS fix, builds the activity and finds MainScreen; the
 * fields hold that run's objects. idle advances the main looper in 20 ms steps, and waitFor polls
 * a condition between steps so that posted work and service replies land. failingSearch points the
 * app at a local server that fails every call.
 */
package com.welvirel.vietbando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.StandInUser;
import com.sun.net.httpserver.HttpServer;
import com.vietbando.vietbandosdk.annotations.Marker;
import com.vietbando.vietbandosdk.camera.CameraUpdateFactory;
import com.vietbando.vietbandosdk.geometry.LatLng;
import com.vietbando.vietbandosdk.maps.MapView;
import com.vietbando.vietbandosdk.maps.VietbandoMap;
import com.welvirel.vietbando.activity.LoginActivity;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.activity.SearchResultActivity;
import com.welvirel.vietbando.activity.SettingActivity;
import com.welvirel.vietbando.annotation.location.LocationHandler;
import com.welvirel.vietbando.annotation.location.LocationHandlerFused;
import com.welvirel.vietbando.dbs.CacheDatabase;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.POIModel;
import com.welvirel.vietbando.model.POIStore;
import com.welvirel.vietbando.screen.AddPointScreen;
import com.welvirel.vietbando.screen.BSDialogFragmentSetting;
import com.welvirel.vietbando.screen.BottomSheetDialogFragmentMain;
import com.welvirel.vietbando.screen.MainScreen;
import com.welvirel.vietbando.screen.MyPlaceScreen;
import com.welvirel.vietbando.task.add_point.AddPointTask;
import com.welvirel.vietbando.task.get_store.GetStoresTask;
import com.welvirel.vietbando.task.get_store.ParamsGetStores;
import com.welvirel.vietbando.task.get_store.ResultGetStores;
import com.welvirel.vietbando.task.search.ResultSearchAll;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.Sort;
import webservice.WebServiceReplacement;

/** Each job of the main screen, through MainActivity as the app builds it, against the service replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainJobsTest {
    /**
     * The user's starting position, used both for the first fix and as the origin when checking
     * nearest-first order.
     */
    private static final double LAT = 10.7757, LON = 106.7004;
    /**
     * Filled by start; tests that skip start, like the tile-cache one, leave these fields null.
     */
    private Application app;
    private LocationManager manager;
    private MainActivity activity;
    private MainScreen main;

    @Before
    public void setUp() {
        // Runs before each test, ahead of any start call.
        TestUtil.freshStart();
    }

    /**
     * With granted false, no permission and no fix are given, so the activity has to ask for the
     * permission itself.
     */
    private void start(boolean granted) {
        app = RuntimeEnvironment.getApplication();
        if (granted)
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix is sent before the activity is built, so a last known location already exists
        // when the activity starts.
        if (granted)
            fix(LAT, LON, 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainScreen is looked up by its tag, so the activity must have added it by the time setup
        // returns.
        main = (MainScreen) activity.getSupportFragmentManager().findFragmentByTag(MainScreen.TAG);
        // The location handler is created after setup, so tests wait for it before touching
        // location or the map.
        waitFor(() -> main.getLocationHandler() != null);
    }

    /**
     * Speed is in metres per second, as Location uses; a speed of 10 is shown as 36 km/h in the
     * speed test below.
     */
    private Location fix(double lat, double lon, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        // Lets the posted location callbacks run before the caller checks their effects.
        idle();
        return location;
    }

    private static void idle() {
        // Moves the clock 20 ms and runs what falls due, so delayed posts such as animations and
        // frames also advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits with the clock running, so that posted frames lay out new lists. */
    private static void waitFor(BooleanSupplier done) {
        // Every poll first advances the looper, so the condition is checked against state that
        // posted work has updated.
        TestUtil.waitFor(() -> {
            idle();
            return done.getAsBoolean();
        });
    }

    private void click(int id) {
        // Clicks synchronously and then idles, so click handlers that post work have run once this
        // returns.
        activity.findViewById(id).performClick();
        idle();
    }

    private static double metres(LatLng a, POI b) {
        float[] d = new float[1];
        // The distance is returned in d[0] in metres, along the ellipsoid between the two points.
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.latitude, b.longitude, d);
        return d[0];
    }

    private static JSONObject data() throws Exception {
        try (Scanner s = new Scanner(MainJobsTest.class.getResourceAsStream("/webservice/data.json"), "UTF-8")) {
            // The \A delimiter makes next() return the whole resource as one string, which then
            // parses as a single JSON object.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    private POI shownPlace() {
        // Fails unless the detail panel is showing, so a caller cannot read a selection from a
        // hidden panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sliding_panel_detail).getVisibility());
        // The place shown is the detail adapter's entry at its selected index.
        return main.getDetailAdapter().getPOI(main.getDetailAdapter().getSelectedIndex());
    }

    private void assertNearestFirst(LatLng from, POI[] pois) {
        // Distances must not decrease, within 0.5 m: 100.3 m followed by 99.9 m passes, and 100.6
        // followed by 100.0 fails.
        for (int i = 1; i < pois.length; i++)
            assertTrue(metres(from, pois[i - 1]) <= metres(from, pois[i]) + 0.5);
    }

    private RecyclerView list(View root, int id) {
        RecyclerView list = (RecyclerView) root.findViewById(id);
        // Waits until the list has laid out at least one row, so that callers can read
        // getChildAt(0).
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private <T extends DialogFragment> T dialog(String tag) {
        idle();
        // The cast is unchecked: a fragment of another type under this tag fails only where the
        // caller uses it.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Logs in through LoginActivity, started from the main screen's control. */
    private void login(String user, String password) {
        click(R.id.main_login);
        // Takes the LoginActivity request off the queue, so a later
        // getNextStartedActivityForResult does not see it again.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // LoginActivity is built separately from its captured intent, because Robolectric does not
        // start it from the main activity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        ((EditText) login.findViewById(R.id.editview_username)).setText(user);
        ((EditText) login.findViewById(R.id.editview_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        // The login result is set only when LoginActivity finishes, so it is waited for before the
        // result is read.
        waitFor(login::isFinishing);
        // Delivers LoginActivity's result code and data to the main activity as its result for
        // that same request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        idle();
    }

    /** Runs request against a service that fails every search; returns once a search has reached it. */
    private static void failingSearch(Runnable request) throws IOException {
        // Counts only requests whose path ends in SearchNearBy, so any other call does not end the
        // wait.
        AtomicInteger searches = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back below from server.getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().endsWith("SearchNearBy"))
                searches.incrementAndGet();
            // Every path gets HTTP 200 with IsSuccess false, so the failure is the service's
            // reply, not a transport error.
            byte[] body = "{\"IsSuccess\":false}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Points the app's service base URL at this server for as long as request and the wait
        // run.
        System.setProperty("vietbando.services", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            request.run();
            // Returns only after at least one search has reached this server, so the caller knows
            // the failure was delivered.
            waitFor(() -> searches.get() > 0);
        } finally {
            // The finally block puts WebServiceReplacement back before stopping this server, even
            // when request or the wait throws.
            WebServiceReplacement.start();
            server.stop(0);
        }
    }

    /** Searches the keyword "Bến Nghé" from the main screen; the request that opens its results. */
    private ShadowActivity.IntentForResult searchBenNghe() {
        ((EditText) activity.findViewById(R.id.main_search_text)).setText("Bến Nghé");
        // The search button starts SearchResultActivity for a result, which this waits for and
        // then takes off the queue.
        click(R.id.main_search_button);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Moves list a little up and back down, as a user scrolling at its end does. */
    private static void nudge(RecyclerView list) {
        // Scrolling 1 px up and back leaves the list where it was, but raises scroll events that
        // can trigger loading the next page.
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
    }

    /**
     * The saved login and token are written before start, so the app reads them while it starts
     * up.
     */
    @Test
    public void startsAtTheUserLocationWithTheSavedLoginAndTheVersionNotice() throws Exception {
        AppSharedPreferences pref = AppSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        com.welvirel.vietbando.model.User user = new com.welvirel.vietbando.model.User();
        user.userName = "demo";
        user.token = "saved-token";
        user.time = System.currentTimeMillis();
        pref.saveLoginUser(user);
        pref.setLogged(user.token);
        start(true);
        LatLng centre = main.getMap().getCameraPosition().target;
        // The camera centres on the first fix, which start sent before the activity was built.
        assertEquals(LAT, centre.getLatitude(), 1e-9);
        assertEquals(LON, centre.getLongitude(), 1e-9);
        assertEquals(LAT, main.getMyLocationView().getLocation().getLatitude(), 1e-9);
        // Settings.storeToken is loaded from the saved login during startup.
        assertEquals("saved-token", Settings.storeToken);
        // The expected notice text comes from the same data.json that the service serves, so the
        // two stay in step.
        String notice = data().getJSONObject("version").getString("message");
        waitFor(() -> {
            // Looks through every dialog shown so far for one still showing whose message is the
            // version notice.
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.findViewById(android.R.id.message);
                if (dialog.isShowing() && message != null && notice.equals(message.getText().toString()))
                    return true;
            }
            return false;
        });
    }

    @Test
    public void myLocationAsksForTheMissingPermissionThenFollowsTheFix() {
        // Without the permission, startup itself asks for it; the test answers the last request as
        // granted.
        start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        fix(10.7771, 106.7032, 0);
        // After the grant, the my-location control moves the camera to the newest fix, 10.7771,
        // 106.7032.
        click(R.id.main_my_location);
        assertEquals(10.7771, main.getMyLocationView().getLocation().getLatitude(), 1e-9);
        assertEquals(10.7771, main.getMap().getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(106.7032, main.getMap().getCameraPosition().target.getLongitude(), 1e-9);
    }

    /**
     * The fused-provider location handler: switched on without the permission it asks for it, and
     * it gives the newest real fix as the user's location.
     */
    @Test
    public void fusedLocationAsksForThePermissionAndFollowsTheFixes() {
        start(false);
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        // The handler is built by the test on the same map and activity; its last argument, 0, is
        // passed on as it stands.
        LocationHandlerFused fused = new LocationHandlerFused(activity, main.getMap(), 0);
        fused.setMode(LocationHandler.Mode.SHOW);
        // A different request object means switching on SHOW asked for the permission anew.
        assertNotSame(before, shadowOf(activity).getLastRequestedPermission());
        Location location = new Location("fused");
        location.setLatitude(10.7771);
        location.setLongitude(106.7032);
        fused.onLocationChanged(location);
        // The fix passed in is kept as the same object, not a copy.
        assertSame(location, fused.getMyLocation());
        assertEquals(106.7032, fused.getMyLocationLL().getLongitude(), 1e-9);
    }

    @Test
    public void categorySearchListsTheNearestFirstAndARowOpensTheDetail() {
        start(true);
        ViewGroup categories = activity.findViewById(R.id.category_container);
        // Taps the first category; all resulting markers must belong to it.
        categories.getChildAt(0).performClick();
        waitFor(() -> main.getMap().getMarkers().size() > 0);
        List<Marker> markers = main.getMap().getMarkers();
        POI[] pois = new POI[markers.size()];
        for (int i = 0; i < pois.length; i++) {
            // Each marker carries its POI as its uid, which is how the markers are matched to
            // places.
            pois[i] = (POI) markers.get(i).getUid();
            assertEquals(main.getListCategory().get(0).categorycode, pois[i].categorycode);
        }
        assertNearestFirst(new LatLng(LAT, LON), pois);
        // Distances are filled in after the markers appear, so the wait keeps the row text check
        // from seeing 0.
        waitFor(() -> pois[0].distance > 0);
        RecyclerView rows = list(activity.getWindow().getDecorView(), R.id.panel_list);
        // The row shows the distance rounded to whole metres: 123.6 becomes "124 m".
        assertEquals(String.format("%.0f m", pois[0].distance),
                ((TextView) rows.getChildAt(0).findViewById(R.id.item_search_distance)).getText().toString());

        rows.getChildAt(0).performClick();
        idle();
        assertEquals(pois[0].name, shownPlace().name);
        Realm realm = Realm.getDefaultInstance();
        // Opening the detail records the place among the non-favourite places, newest
        // bookmarkedDate first, so index 0 is the tapped one.
        assertEquals(pois[0].vietbandoid, realm.where(POIModel.class).equalTo("isFavorite", false)
                .findAllSorted("bookmarkedDate", Sort.DESCENDING).get(0).vietbandoid);
        realm.close();

        // The first back closes the detail, the second the category list, which also clears the
        // markers.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.sliding_panel_detail).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sliding_panel_category).getVisibility());
        assertTrue(main.getMap().getMarkers().isEmpty());
        // the camera's move to the tapped row ends after the list has closed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void aFailedCategorySearchSaysSoInTheListHeader() throws Exception {
        start(true);
        // The category tap happens inside failingSearch, so its search reaches the failing server.
        failingSearch(() -> ((ViewGroup) activity.findViewById(R.id.category_container)).getChildAt(0).performClick());
        // The list header then shows the no-result text.
        waitFor(() -> activity.getString(R.string.text_no_result).equals(
                ((TextView) activity.findViewById(R.id.panel_header_text)).getText().toString()));
    }

    @Test
    public void keywordSearchPagesTheResultsAndShowsTheChosenOne() throws Exception {
        start(true);
        ShadowActivity.IntentForResult request = searchBenNghe();
        // SearchResultActivity is built from the captured intent, which carries the first page of
        // results.
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, request.intent).setup().get();
        assertEquals("Bến Nghé", ((Toolbar) results.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView rows = list(results.getWindow().getDecorView(), R.id.recyclerview_search_result);
        ResultSearchAll first = request.intent.getParcelableExtra(SearchResultActivity.EXTRA_DATA);
        // The first page holds 10 results, and a total above 20 means there are at least three
        // pages.
        assertEquals(10, first.pois.length);
        assertTrue(first.totalCount > 20);
        // a failed next page is asked for again on the next scroll at the end
        failingSearch(() -> rows.scrollToPosition(rows.getAdapter().getItemCount() - 1));
        waitFor(() -> {
            // Each nudge is a fresh scroll at the end, which asks again until page 2 has loaded
            // and 20 results are listed.
            nudge(rows);
            return ((SearchResultActivity.SearchResultAdapter) rows.getAdapter()).getData().pois.length == 20;
        });
        POI[] twenty = ((SearchResultActivity.SearchResultAdapter) rows.getAdapter()).getData().pois;
        assertNearestFirst(new LatLng(LAT, LON), twenty);

        // Scrolling first makes sure a view holder exists for position 12 before it is clicked.
        rows.scrollToPosition(12);
        idle();
        rows.findViewHolderForAdapterPosition(12).itemView.performClick();
        // Choosing a row finishes SearchResultActivity with that choice, which is handed back to
        // the main activity here.
        shadowOf(activity).receiveResult(request.intent, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        idle();
        assertEquals(twenty[12].name, shownPlace().name);
        // The camera moves onto the chosen place, to its latitude.
        assertEquals(twenty[12].latitude, main.getMap().getCameraPosition().target.getLatitude(), 1e-9);

        // swiping onto the page after the loaded ones loads the next result page
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.detail_pager);
        // Pages 0 to 19 are loaded, so index 20 is the first page past them and causes the next
        // page to be fetched.
        pager.setCurrentItem(20);
        // Page 3 brings the list to 30, or to the total if that is smaller: a total of 24 stops at
        // 24.
        waitFor(() -> main.getDetailAdapter().getData().pois.length == Math.min(30, first.totalCount));
    }

    @Test
    public void theResultListOnTheMapPagesOnFromTheChosenResults() throws Exception {
        start(true);
        ShadowActivity.IntentForResult request = searchBenNghe();
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, request.intent).setup().get();
        list(results.getWindow().getDecorView(), R.id.recyclerview_search_result).getChildAt(0).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        idle();
        // the detail pager loads page 2; the list then asks for page 3, again after a failure,
        // and stays where it was scrolled
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.detail_pager)).setCurrentItem(10);
        waitFor(() -> main.getDetailAdapter().getData().pois.length == 20);
        RecyclerView rows = list(activity.getWindow().getDecorView(), R.id.panel_list);
        // Scrolling the map's result list to position 20, the end of page 2, asks for page 3 while
        // the service fails.
        failingSearch(() -> rows.scrollToPosition(20));
        int total = ((ResultSearchAll) request.intent.getParcelableExtra(SearchResultActivity.EXTRA_DATA)).totalCount;
        waitFor(() -> {
            nudge(rows);
            // Nudging asks again after the failure until page 3 has arrived.
            return main.getDetailAdapter().getData().pois.length == Math.min(30, total);
        });
        idle();
        // A first visible position above 0 shows that loading the page did not scroll the list
        // back to the top.
        assertTrue(((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    @Test
    public void longPressShowsWhatIsHere() throws Exception {
        start(true);
        JSONObject place = data().getJSONArray("pois").getJSONObject(0);
        main.getMap().getOnMapLongClickListener().onMapLongClick(
                new LatLng(place.getDouble("Latitude") + 0.00001, place.getDouble("Longitude")));
        waitFor(() -> main.getDetailAdapter().getCount() > 0);
        idle();
        assertEquals(place.getString("Name"), shownPlace().name);
    }

    @Test
    public void aFavouriteSetOnTheDetailIsInMyPlacesAndCanBeRemoved() throws Exception {
        start(true);
        JSONObject place = data().getJSONArray("pois").getJSONObject(3);
        main.getMap().getOnMapLongClickListener().onMapLongClick(new LatLng(place.getDouble("Latitude"), place.getDouble("Longitude")));
        // The detail's views exist only once a place has been found, so the wait is for the
        // favourite control to appear.
        waitFor(() -> activity.findViewById(R.id.detail_favorite) != null);
        click(R.id.detail_favorite);
        assertEquals(activity.getString(R.string.detail_remove_favorite_text),
                ((TextView) activity.findViewById(R.id.detail_favorite_text)).getText().toString());
        POI shown = shownPlace();

        click(R.id.detail_share);
        // The share action starts a chooser; the share intent is wrapped inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text holds the place as fp=latitude,longitude.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("fp=" + shown.latitude + "," + shown.longitude));

        click(R.id.main_my_place);
        View myPlaces = activity.getSupportFragmentManager().findFragmentByTag(MyPlaceScreen.TAG).getView();
        RecyclerView rows = list(myPlaces, R.id.mp_recyclerview);
        assertEquals(place.getString("Name"), ((TextView) rows.getChildAt(0).findViewById(R.id.item_search_title)).getText().toString());
        // a long press opens the row's menu and leaves My places open
        TestUtil.longPress(rows.getChildAt(0));
        // The menu opens over My places, whose fragment is still present.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MyPlaceScreen.TAG));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the menu's first item, and the wait below succeeds once the place is no longer
        // the first row or the list is empty.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        waitFor(() -> rows.getAdapter().getItemCount() == 0
                || !place.optString("Name").equals(((TextView) rows.getChildAt(0).findViewById(R.id.item_search_title)).getText().toString()));

        // the recent places tab lists it now, and a tap shows it on the map
        ((android.support.design.widget.TabLayout) myPlaces.findViewById(R.id.my_place_tabs)).getTabAt(1).select();
        idle();
        View recent = activity.getSupportFragmentManager().findFragmentByTag("MyRecentPlaceScreen").getView();
        RecyclerView recentRows = list(recent, R.id.mp_recyclerview);
        assertEquals(place.getString("Name"), ((TextView) recentRows.getChildAt(0).findViewById(R.id.item_search_title)).getText().toString());
        TestUtil.longPress(recentRows.getChildAt(0));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MyPlaceScreen.TAG));
        // The menu is closed first, so the tap below reaches the row and not the dialog.
        ShadowDialog.getLatestDialog().dismiss();
        recentRows.getChildAt(0).performClick();
        idle();
        // Tapping a recent place closes My places and shows the place on the main map.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MyPlaceScreen.TAG));
        assertEquals(place.getString("Name"), shownPlace().name);
    }

    @Test
    public void addAPlaceWhenLoggedInAndFindItInMyStores() {
        start(true);
        // on Nguyễn Huệ, with no place near: the street fills the address, not the name
        main.getMap().easeCamera(CameraUpdateFactory.newLatLng(new LatLng(10.77704, 106.70135)));
        click(R.id.main_add_point);
        waitFor(() -> activity.findViewById(R.id.edit_point_street) != null
                && ((TextView) activity.findViewById(R.id.edit_point_street)).length() > 0);
        assertEquals("Nguyễn Huệ", ((TextView) activity.findViewById(R.id.edit_point_street)).getText().toString());
        // The name stays empty, because no place was found there.
        assertEquals(0, ((TextView) activity.findViewById(R.id.edit_point_name)).length());
        // the place is picked on the main map, then confirmed back on AddPointScreen
        MapView pointMap = activity.findViewById(R.id.edit_point_map_view);
        // Tapping AddPointScreen's small map opens the picker bar on the main map.
        pointMap.getMapAsync(map -> map.getOnMapClickListener().onMapClick(new LatLng(LAT, LON)));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_picker_bar).getVisibility());
        // The point picked on the main map, not the one tapped on the small map, becomes the new
        // place's position.
        main.getMap().getOnMapClickListener().onMapClick(new LatLng(10.7761, 106.7011));
        click(R.id.main_picker_confirm);
        ((EditText) activity.findViewById(R.id.edit_point_name)).setText("Quán Thử Nghiệm");
        click(R.id.edit_point_confirm);
        // Without a login the confirm only shows a toast, and AddPointScreen stays open with what
        // was entered.
        assertEquals(activity.getString(R.string.login_required), ShadowToast.getTextOfLatestToast());

        login("demo", "demo123");
        // After logging in, the same confirm adds the place and closes AddPointScreen, and the new
        // place is then shown.
        click(R.id.edit_point_confirm);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(AddPointScreen.TAG) == null);
        idle();
        POI added = shownPlace();
        assertEquals("Quán Thử Nghiệm", added.name);
        assertEquals(10.7761, added.latitude, 1e-9);

        click(R.id.main_my_place);
        View myPlaces = activity.getSupportFragmentManager().findFragmentByTag(MyPlaceScreen.TAG).getView();
        ((android.support.design.widget.TabLayout) myPlaces.findViewById(R.id.my_place_tabs)).getTabAt(3).select();
        RecyclerView stores = list(myPlaces, R.id.mp_recyclerview);
        boolean found = false;
        for (int i = 0; i < stores.getChildCount(); i++)
            found |= "Quán Thử Nghiệm".equals(((TextView) stores.getChildAt(i).findViewById(R.id.item_search_title)).getText().toString());
        assertTrue(found);
        // a long press opens the row's menu; no store is fetched to show on the map
        View loading = myPlaces.findViewById(R.id.mp_loading);
        TestUtil.longPress(stores.getChildAt(0));
        // The long press must not start a load; the wait ends once the loading view is not
        // visible, and My places is still open.
        waitFor(() -> loading.getVisibility() != View.VISIBLE);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MyPlaceScreen.TAG));
    }

    @Test
    public void myStoresLoadTheNextPageWhenScrolledToTheEnd() {
        start(true);
        login("demo", "demo123");
        // Eleven stores, one more than a page of 10, make sure there is a second page to load.
        for (int i = 0; i < 11; i++) { // the service pages stores by 10
            POI poi = new POI();
            poi.name = "Cửa hàng số " + i;
            poi.latitude = 16.06; // far from the places the other tests look around
            poi.longitude = 108.22;
            // Each store is added through the service directly, using the test's login, before My
            // places is opened.
            ServicesTest.run(l -> new AddPointTask(new POIStore(poi), l), activity);
        }
        // The expected count is the service's own totalcount, which also includes any stores
        // already there.
        int total = ((ResultGetStores) ServicesTest.run(l -> new GetStoresTask(new ParamsGetStores(), l), activity).result).totalcount;
        click(R.id.main_my_place);
        View myPlaces = activity.getSupportFragmentManager().findFragmentByTag(MyPlaceScreen.TAG).getView();
        ((android.support.design.widget.TabLayout) myPlaces.findViewById(R.id.my_place_tabs)).getTabAt(3).select();
        RecyclerView stores = list(myPlaces, R.id.mp_recyclerview);
        waitFor(() -> {
            // Scrolling to the last row on each poll asks for the next page until every store is
            // listed.
            stores.scrollToPosition(stores.getAdapter().getItemCount() - 1);
            return stores.getAdapter().getItemCount() == total;
        });
    }

    @Test
    public void loginWithPasswordOrFacebookAndLogout() {
        start(true);
        login("demo", "demo123");
        assertTrue(AppSharedPreferences.getInstance(activity).checkLoggedIn());
        assertFalse(Settings.storeToken.isEmpty());
        assertTrue(((TextView) activity.findViewById(R.id.main_login)).getText().toString().contains("demo"));
        // Clicking the login control while logged in logs out, which clears the saved password and
        // the token.
        click(R.id.main_login);
        assertFalse(AppSharedPreferences.getInstance(activity).checkLoggedIn());
        assertEquals("", Settings.storeToken);
        assertEquals("", AppSharedPreferences.getInstance(activity).getPassword());

        click(R.id.main_login);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Feeds the login screen's result directly, with a token in its data, instead of building
        // that screen.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("token", StandInUser.signIn()));
        waitFor(() -> AppSharedPreferences.getInstance(activity).checkLoggedIn());
        // A login with a token is saved as isFB, and its token becomes Settings.storeToken.
        assertTrue(AppSharedPreferences.getInstance(activity).getLoginUser().isFB);
        assertEquals(AppSharedPreferences.getInstance(activity).getLoginUser().token, Settings.storeToken);
    }

    @Test
    public void mapSettingsSheetShowsTheSpeedAndSavesTheRouteOptions() {
        start(true);
        // A fix at 10 m/s, which the speed display shows as 36 km/h.
        fix(LAT, LON, 10);
        click(R.id.main_map_settings);
        View sheet = this.<BSDialogFragmentSetting>dialog("BSDialogFragmentSetting").getView();
        // All three options start off, so each click below turns one on.
        assertFalse(Settings.showSpeed || Settings.alleyAvoidance || Settings.ptRoute == Settings.PT_SHORT);
        sheet.findViewById(R.id.dlg_main_speed).performClick();
        sheet.findViewById(R.id.dlg_main_alley).performClick();
        sheet.findViewById(R.id.dlg_main_pt_shortest_radio).performClick();
        idle();
        assertTrue(Settings.showSpeed);
        // Alley avoidance and the route choice are saved to preferences; showing the speed is
        // checked through Settings.
        assertTrue(AppSharedPreferences.getInstance(activity).getAlleyAvoidance());
        assertEquals(Settings.PT_SHORT, AppSharedPreferences.getInstance(activity).getPtRoute());
        // Turning on speed shows the last fix's speed: 10 m/s times 3.6 gives 36 km/h.
        assertEquals("36 km/h", ((TextView) activity.findViewById(R.id.main_speed)).getText().toString());

        click(R.id.main_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tileCacheExpiryLookupClosesTheCache() {
        // The cache database is written at the path CacheDatabase reads, with one row, expires 5
        // for style.
        File file = new File(App.folder, "files/vbdgl-offline.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase cache = SQLiteDatabase.openOrCreateDatabase(file, null);
        cache.execSQL("CREATE TABLE resources (url TEXT, expires INTEGER)");
        cache.execSQL("INSERT INTO resources VALUES ('style', 5)");
        cache.close();
        // Counts the close-guard errors already recorded, so that only those added by the lookups
        // are compared.
        int open = ShadowCloseGuard.getErrors().size(); // what is left unclosed keeps its guard open
        assertEquals(5, CacheDatabase.getExpires("style"));
        // A url with no row gives 0.
        assertEquals(0, CacheDatabase.getExpires("sprite"));
        // The same count after both lookups shows that no guarded resource was left unclosed.
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void trafficLayerTurnsOnAndOffFromTheRouteSheet() {
        start(true);
        // Route options open a bottom sheet found by its tag; its traffic control toggles the
        // statistic layer.
        click(R.id.route_sum_options);
        View sheet = this.<BottomSheetDialogFragmentMain>dialog(BottomSheetDialogFragmentMain.TAG).getView();
        sheet.findViewById(R.id.dlg_main_traffic_statistic).performClick();
        idle();
        assertTrue(activity.isStatisticLayerVisible());
        VietbandoMap map = main.getMap();
        // Turning it on adds layer_statistic on the src_statistic source.
        assertEquals("src_statistic", map.getLayer("layer_statistic").getSourceId());
        sheet.findViewById(R.id.dlg_main_traffic_statistic).performClick();
        idle();
        assertFalse(activity.isStatisticLayerVisible());
        // Turning it off removes the layer from the map, not just hides it.
        assertNull(map.getLayer("layer_statistic"));
    }
}
