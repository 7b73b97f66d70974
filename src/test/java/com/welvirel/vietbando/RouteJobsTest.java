/*
 * Route tests that drive MainActivity under Robolectric the way a user would. start() grants
 * location permissions, delivers a GPS fix at the start corner, builds the activity and waits
 * until MainScreen has its AnnoRoute. routeTo searches the hotel, opens SearchResultActivity, taps
 * the first result, hands its result back and taps "set as endpoint"; waitForNewRoute then polls
 * annoRoute.getData() until it holds a different object. Every wait idles the main looper in 20 ms
 * steps, so posted layout and location work runs. The tests check the summary panel, alternatives,
 * option changes, saving, parcelling, spoken guidance and how navigation handles real and
 * synthesized fixes. Settings fields are static and shared across tests.
 */
package com.welvirel.vietbando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.activity.RouteResultActivity;
import com.welvirel.vietbando.activity.SearchResultActivity;
import com.welvirel.vietbando.adapter.TTSManager;
import com.welvirel.vietbando.annotation.AnnoRoute;
import com.welvirel.vietbando.annotation.location.LocationHandler;
import com.welvirel.vietbando.model.RouteRealmModel;
import com.welvirel.vietbando.model.RouteSaved;
import com.welvirel.vietbando.screen.BottomSheetDialogFragmentMain;
import com.welvirel.vietbando.screen.MainScreen;
import com.welvirel.vietbando.screen.MyRouteScreen;
import com.welvirel.vietbando.screen.NavigateManager;
import com.welvirel.vietbando.screen.RouteResultDialogFragment;
import com.welvirel.vietbando.task.find_route.FindShortestPath;
import com.vietbando.services.commons.geojson.LineString;
import com.vietbando.vietbandosdk.geometry.LatLng;
import com.vietbando.vietbandosdk.style.sources.GeoJsonSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.function.BooleanSupplier;
import java.util.Locale;
import java.util.Set;


/**
 * The route jobs of the main screen, from the user at Lê Thánh Tôn / Nguyễn Huệ to a hotel on Lê
 * Lợi, over the web-service replacement's road graph (fastest: Nguyễn Huệ, right into Lê Lợi).
 */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {
    /**
     * Used both as the search keyword and as the name expected on the found route's end point.
     */
    private static final String HOTEL = "Khách sạn Bến Thành";
    private MainActivity activity;
    private MainScreen main;
    private AnnoRoute annoRoute;
    private LocationManager locationManager;

    @Before
    public void start() {
        // the default options: the fastest route by motorbike, alleys allowed
        TestUtil.freshStart();
        Context app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so its setup already sees the location
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The user's position; findsARouteFromMyLocationToAPlace checks that the route starts at
        // this latitude.
        fix(10.77758, 106.700798);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        main = (MainScreen) activity.getSupportFragmentManager().findFragmentByTag(MainScreen.TAG);
        // The activity's setup does not have to provide AnnoRoute at once, so the test waits for
        // it.
        waitFor(() -> main.getAnnoRoute() != null);
        annoRoute = main.getAnnoRoute();
    }

    /** Waits with the clock running, so that posted frames lay out new lists. */
    private static void waitFor(BooleanSupplier done) {
        TestUtil.waitFor(() -> {
            // Each poll first advances the main looper's clock by 20 ms and runs what falls due,
            // then tests the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    private void fix(double lat, double lng) {
        fix(lat, lng, 0);
    }

    private void fix(double lat, double lng, float speed) {
        // Moves the clock 5 s on before each fix, so consecutive fixes carry different times.
        SystemClock.sleep(5000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime stamp are set from the current clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // An already-true condition still idles the main looper once, so the handlers posted for
        // the fix run.
        waitFor(() -> true);
    }

    private FindShortestPath waitForNewRoute(FindShortestPath before) {
        // Compares by identity: only a new FindShortestPath object ends the wait, even if it holds
        // an equal route.
        waitFor(() -> annoRoute.getData() != before);
        return annoRoute.getData();
    }

    /** Searches the place, picks the first result and taps "set as destination" on its detail. */
    private FindShortestPath routeTo(String keyword) {
        setAsDestination(keyword);
        // No route exists yet, so any non-null route ends the wait.
        return waitForNewRoute(null);
    }

    private void setAsDestination(String keyword) {
        ((EditText) activity.findViewById(R.id.main_search_text)).setText(keyword);
        activity.findViewById(R.id.main_search_button).performClick();
        // The search is started for a result, so the test waits until that start is recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<SearchResultActivity> results = Robolectric.buildActivity(SearchResultActivity.class, search).setup();
        ((RecyclerView) results.get().findViewById(R.id.recyclerview_search_result)).getChildAt(0).performClick();
        // The recorded search intent and the result list's result intent are fed back, as the
        // system would return them.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, shadowOf(results.get()).getResultIntent());
        waitFor(() -> true);
        ViewPager detail = activity.findViewById(R.id.detail_pager);
        // The detail pager holds several page views as children; the first one that contains the
        // button is used.
        View button = null;
        for (int i = 0; button == null; i++)
            button = detail.getChildAt(i).findViewById(R.id.detail_set_as_endpoint);
        button.performClick();
    }

    private View summaryPage(int position) {
        // Summary pages are found by the tag "pager_sum_" plus their index; page 0 is the main
        // route.
        return ((View) activity.findViewById(R.id.route_sum_view_pager)).findViewWithTag("pager_sum_" + position);
    }

    private static String streets(FindShortestPath route) {
        StringBuilder s = new StringBuilder();
        // Only the first leg is read. Each step appends its dir value and its street name, giving
        // for example "10 Nguyễn Huệ; 3 Lê Lợi; ".
        for (FindShortestPath.Step step : route.resultScript.legs[0].steps)
            s.append(step.dir).append(' ').append(step.name).append("; ");
        return s.toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void findsARouteFromMyLocationToAPlace() {
        FindShortestPath route = routeTo(HOTEL);
        // the collapsed summary panel shows each of its buttons whole, with its whole label
        for (int id : new int[]{R.id.route_sum_navigate, R.id.route_sum_steps, R.id.route_sum_options,
                R.id.route_sum_close, R.id.route_sum_reverse, R.id.route_sum_save}) {
            // Reverse and save sit inside summary page 0; the other buttons are looked up from the
            // activity.
            Button button = id == R.id.route_sum_reverse || id == R.id.route_sum_save
                    ? summaryPage(0).findViewById(id) : activity.findViewById(id);
            Rect shown = new Rect();
            assertTrue(button.getGlobalVisibleRect(shown));
            // A visible rect equal to the button's full height and width means nothing clips it,
            // and a line count of 1 means the label does not wrap.
            assertEquals(button.getText().toString(), button.getHeight(), shown.height());
            assertEquals(button.getText().toString(), button.getWidth(), shown.width());
            assertEquals(button.getText().toString(), 1, button.getLineCount());
        }
        assertEquals(10.77758, route.startPoint.latitude, 1e-9);
        assertEquals(HOTEL, route.endPoint.name);
        assertEquals("10 Nguyễn Huệ; 3 Lê Lợi; ", streets(route));
        // The path is flat longitude/latitude pairs, so distanceBetween takes flat[i - 1] as the
        // latitude and flat[i - 2] as the longitude. Each loop pass adds one segment's length.
        double[] flat = route.fullPath[0][0];
        double length = 0;
        for (int i = 2; i < flat.length; i += 2) {
            float[] d = new float[1];
            Location.distanceBetween(flat[i - 1], flat[i - 2], flat[i + 1], flat[i], d);
            length += d[0];
        }
        // The reported length must match the summed segment lengths to within 3 m.
        assertEquals(length, route.resultScript.len, 3);
        // The summary shows the length rounded to whole metres, so 512.4 becomes "512 m".
        assertEquals(String.format("%.0f m", route.resultScript.len),
                ((TextView) summaryPage(0).findViewById(R.id.dest_distance)).getText().toString());
        // the alternative, and the guide pages: start, two steps, end
        assertEquals("10 Lê Thánh Tôn; 7 Nam Kỳ Khởi Nghĩa; 3 Lê Lợi; ", streets(annoRoute.getSubRoute().get(0)));
        // The guide pager must have four pages: the start, two steps and the end.
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.route_sum_guide_view_pager)).getAdapter().getCount());
    }

    /** To the place where the user stands: no route, and the app says so. */
    @Test
    public void findsNoRouteToWhereTheUserStands() {
        // The user is moved before the search, so the destination picked next lies where the user
        // stands.
        fix(10.776144, 106.699182);
        setAsDestination("Cà phê Phố Cổ");
        waitFor(() -> "Không tìm thấy đường đi".equals(ShadowToast.getTextOfLatestToast()));
        // No route object may be kept after the failure.
        assertNull(annoRoute.getData());
    }

    @Test
    public void switchesToAnAlternative() {
        routeTo(HOTEL);
        FindShortestPath alternative = annoRoute.getSubRoute().get(0);
        ((ViewPager) activity.findViewById(R.id.route_sum_view_pager)).setCurrentItem(1);
        waitFor(() -> true);
        assertSame(alternative, annoRoute.getData());
        // Navigation's second waypoint must point at the alternative's own step object, not a
        // copy.
        assertSame(alternative.resultScript.legs[0].steps[1], main.getNavigateManager().getWayPoints().get(1).step);
    }

    /** A tapped alternative's line makes it the route that navigation follows. */
    @Test
    public void switchesToAnAlternativeByTappingItsLine() {
        FindShortestPath first = routeTo(HOTEL);
        FindShortestPath alternative = annoRoute.getSubRoute().get(0);
        // a point half way along the alternative's second step (Nam Kỳ Khởi Nghĩa)
        double[] flat = alternative.fullPath[0][0];
        // step.start is a point index. Point i sits at flat[2i] (longitude) and flat[2i + 1]
        // (latitude), so the tap lands midway between points i and i + 1.
        int i = alternative.resultScript.legs[0].steps[1].start;
        main.getMap().getOnMapClickListener().onMapClick(new LatLng(
                (flat[2 * i + 1] + flat[2 * i + 3]) / 2, (flat[2 * i] + flat[2 * i + 2]) / 2));
        waitFor(() -> true);
        assertSame(alternative, annoRoute.getData());
        // Tapping swaps the routes: the former main route becomes the first alternative.
        assertSame(first, annoRoute.getSubRoute().get(0));
        assertSame(alternative.resultScript.legs[0].steps[1], main.getNavigateManager().getWayPoints().get(1).step);
    }

    /** A tap where two steps of the route meet shows one street marker, which the next tap removes. */
    @Test
    public void showsOneStreetMarkerWhereTwoStepsMeet() {
        // A static flag shared by all tests; the finally block resets it even when an assertion
        // fails.
        Settings.showStreetOnTap = true;
        try {
            FindShortestPath route = routeTo(HOTEL);
            int markers = main.getMap().getMarkers().size();
            double[] flat = route.fullPath[0][0];
            int i = route.resultScript.legs[0].steps[1].start;
            // The first point of step 1 is also where step 0 ends, so the tap hits both steps.
            LatLng corner = new LatLng(flat[2 * i + 1], flat[2 * i]);
            main.getMap().getOnMapClickListener().onMapClick(corner);
            assertEquals(markers + 1, main.getMap().getMarkers().size());
            main.getMap().getOnMapClickListener().onMapClick(corner);
            // After the second tap at the same corner, the count is still one above the starting
            // count, so the markers do not pile up.
            assertEquals(markers + 1, main.getMap().getMarkers().size());
        } finally {
            Settings.showStreetOnTap = false;
        }
    }

    /** Guide pages swiped with the step list scrolled down highlight their own rows. */
    @Test
    @Config(qualifiers = "w360dp-h320dp")
    public void highlightsTheGuidedStepInAScrolledList() {
        routeTo(HOTEL);
        RecyclerView list = summaryPage(0).findViewById(R.id.route_sum_list);
        // After this scroll, child index and adapter position no longer agree, which is what the
        // check below relies on.
        list.scrollToPosition(3);
        waitFor(() -> true);
        ViewPager guide = activity.findViewById(R.id.route_sum_guide_view_pager);
        for (int page = 1; page <= 2; page++) {
            guide.setCurrentItem(page);
            waitFor(() -> true);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Rows are matched by adapter position: exactly the row whose position equals the
                // guide page must be selected.
                assertEquals(list.getChildAdapterPosition(row) == page, row.isSelected());
            }
        }
    }

    @Test
    public void listsTheStepsAndSelectsOne() {
        routeTo(HOTEL);
        activity.findViewById(R.id.route_sum_steps).performClick();
        Intent steps = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<RouteResultActivity> list = Robolectric.buildActivity(RouteResultActivity.class, steps).setup();
        ((RecyclerView) list.get().findViewById(R.id.recyclerview_route_result)).getChildAt(2).performClick();
        shadowOf(activity).receiveResult(steps, Activity.RESULT_OK, shadowOf(list.get()).getResultIntent());
        waitFor(() -> true);
        ViewPager guide = activity.findViewById(R.id.route_sum_guide_view_pager);
        assertEquals(2, annoRoute.getSelectIndex());
        assertEquals(2, guide.getCurrentItem());
        assertEquals(View.VISIBLE, guide.getVisibility());

        // The navigate-steps button shows the step list as a dialog fragment instead of a new
        // activity.
        activity.findViewById(R.id.navigate_steps).performClick();
        waitFor(() -> true);
        RouteResultDialogFragment dialog = (RouteResultDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(RouteResultDialogFragment.TAG);
        ((RecyclerView) dialog.getView().findViewById(R.id.recyclerview_route_result)).getChildAt(1).performClick();
        waitFor(() -> true);
        assertEquals(1, annoRoute.getSelectIndex());
        assertEquals(1, guide.getCurrentItem());
    }

    @Test
    public void findsTheRouteAgainAfterAnOptionChanges() {
        FindShortestPath route = routeTo(HOTEL);
        activity.findViewById(R.id.route_sum_options).performClick();
        waitFor(() -> true);
        View sheet = ((BottomSheetDialogFragmentMain) activity.getSupportFragmentManager()
                .findFragmentByTag(BottomSheetDialogFragmentMain.TAG)).getView();
        // shortest: the alternative's way is now the main route
        sheet.findViewById(R.id.dlg_main_pt_shortest_radio).performClick();
        // Each option change must produce a new route object, so waitForNewRoute is passed the
        // previous one.
        route = waitForNewRoute(route);
        assertEquals("10 Lê Thánh Tôn; 7 Nam Kỳ Khởi Nghĩa; 3 Lê Lợi; ", streets(route));
        // on foot at 5 km/h
        ((ViewGroup) sheet.findViewById(R.id.metaball_menu_transport)).getChildAt(0).performClick();
        route = waitForNewRoute(route);
        assertEquals(Settings.TRANSPORT_WALK, Settings.tranportType);
        // 5 km/h is 5 / 3.6 ≈ 1.389 m/s, so 500 m must take about 360 s, within 2 s.
        assertEquals(route.resultScript.len / (5 / 3.6), route.resultScript.duration, 2);
        // avoiding alleys asks the shortest path service
        sheet.findViewById(R.id.alley_avoidance).performClick();
        route = waitForNewRoute(route);
        // The leg must report found and still end at the hotel.
        assertTrue(route.resultScript.legs[0].found);
        assertEquals(HOTEL, route.endPoint.name);
        // by car, from the map settings sheet: far quicker than on foot
        activity.findViewById(R.id.main_map_settings).performClick();
        waitFor(() -> true);
        ((ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("BSDialogFragmentSetting").getView()
                .findViewById(R.id.metaball_menu_transport)).getChildAt(2).performClick();
        route = waitForNewRoute(route);
        assertEquals(Settings.TRANSPORT_CAR, Settings.tranportType);
        // Under half the walking time: 500 m must take less than 180 s.
        assertTrue(route.resultScript.duration < route.resultScript.len / (5 / 3.6) / 2);
    }

    @Test
    public void reversesSavesLoadsAndRemovesTheRoute() {
        FindShortestPath route = routeTo(HOTEL);
        summaryPage(0).findViewById(R.id.route_sum_reverse).performClick();
        // Reversing must build a new route whose start and end points are swapped.
        FindShortestPath reversed = waitForNewRoute(route);
        assertEquals(HOTEL, reversed.startPoint.name);
        assertEquals(route.startPoint.latitude, reversed.endPoint.latitude, 1e-9);

        summaryPage(0).findViewById(R.id.route_sum_save).performClick();
        RecyclerView saved = savedRoutes();
        // The saved rows appear only after layout, so the test waits for at least one.
        waitFor(() -> saved.getChildCount() > 0);
        int count = saved.getChildCount();
        saved.getChildAt(0).performClick();
        // Tapping the row must load a route whose steps match the saved reversed route.
        FindShortestPath loaded = waitForNewRoute(reversed);
        assertEquals(streets(reversed), streets(loaded));
        assertEquals(HOTEL, loaded.startPoint.name);

        RecyclerView again = savedRoutes();
        // Loading must not add a row, so the count must match the earlier one.
        waitFor(() -> again.getChildCount() == count);
        // a long press opens the row's menu and loads no route
        TestUtil.longPress(again.getChildAt(0));
        // The saved-routes screen is still present after the long press, so no route was loaded.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MyRouteScreen.TAG));
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 of the row's menu must take the row out: the list shrinks by one.
        menu.performItemClick(null, 0, 0);
        waitFor(() -> again.getChildCount() == count - 1);
    }

    /** The found route keeps its durations, and the saved route its date, through a Parcel. */
    @Test
    public void keepsDurationsAndTheSavedDateThroughAParcel() {
        FindShortestPath route = routeTo(HOTEL);
        FindShortestPath copy = parcelled(route, FindShortestPath.CREATOR);
        double stepDuration = route.resultScript.legs[0].steps[1].duration;
        // Both durations must be positive, so the exact comparisons after parcelling cannot pass
        // on zeros.
        assertTrue(route.resultScript.duration > 0 && stepDuration > 0);
        assertEquals(route.resultScript.duration, copy.resultScript.duration, 0);
        assertEquals(stepDuration, copy.resultScript.legs[0].steps[1].duration, 0);
        RouteRealmModel saved = new RouteRealmModel(route);
        // The saved date must survive parcelling both as a RouteSaved built from the model and as
        // the model itself.
        assertEquals(saved.savedDate, parcelled(new RouteSaved(saved), RouteSaved.CREATOR).savedDate);
        assertEquals(saved.savedDate, parcelled(saved, RouteRealmModel.CREATOR).savedDate);
    }

    private static <T extends Parcelable> T parcelled(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start, since writing leaves the position at the end and reading would
        // find nothing.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    /** My places, tab of the saved routes. */
    private RecyclerView savedRoutes() {
        activity.findViewById(R.id.main_my_place).performClick();
        waitFor(() -> true);
        ((TabLayout) activity.findViewById(R.id.my_place_tabs)).getTabAt(2).select();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(MyRouteScreen.TAG) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(MyRouteScreen.TAG).getView().findViewById(R.id.mp_recyclerview);
    }

    /** The summary names a route after its longest step, though it is under a metre longer. */
    @Test
    public void namesTheRouteAfterItsLongestStep() {
        FindShortestPath route = routeTo(HOTEL);
        FindShortestPath.Step[] steps = route.resultScript.legs[0].steps;
        // Step 0 becomes 0.5 m shorter than step 1, so step 1 is the longest by only half a metre.
        steps[0].len = steps[1].len - 0.5;
        // Reloading the changed route makes the summary choose its name again.
        main.loadSavedRoute(route);
        waitFor(() -> true);
        assertEquals(steps[1].name, ((TextView) summaryPage(0).findViewById(R.id.route_sum_main_route)).getText().toString());
    }

    /** A waypoint first said 450 m away is not announced again at a mark left from the one before. */
    @Test
    public void saysNoMarkLeftFromTheWayPointBefore() {
        // Makes Vietnamese available to the shadow engine, so the manager can speak.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("vi"));
        TTSManager speaker = main.getTTSManager();
        speaker.enableSpeak(true);
        // Passing the voice check is what the manager needs before it speaks.
        speaker.onActivityResult(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        waitFor(() -> true);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        NavigateManager.WayPoint far = new NavigateManager.WayPoint(), near = new NavigateManager.WayPoint();
        far.distances[0] = 1200;
        // Waypoints are told apart by object: "far" at 1200 m comes first, then "near" at 450 m,
        // then "near" again at 340 m.
        speaker.speak(far, null, "Rẽ phải vào Lê Lợi");
        near.distances[0] = 450;
        speaker.speak(near, null, "Rẽ trái vào Pasteur");
        near.distances[0] = 340;
        speaker.speak(near, null, "Rẽ trái vào Pasteur");
        // The last spoken text must still be the 450 m announcement, so nothing new was said at
        // 340 m.
        assertEquals("Đi thêm 450 mét Rẽ trái vào Pasteur ", tts.getLastSpokenText());
    }

    /** Points of the current segment drawn on the map. */
    private int segmentPoints() {
        GeoJsonSource source = (GeoJsonSource) main.getMap().getSource(AnnoRoute.SOURCE_ID_CURRENT_SEGMENT);
        // Counts the coordinates of the first feature's line in the current-segment source.
        return ((LineString) source.getFeatures().get(0).getGeometry()).getCoordinates().size();
    }

    /** Routes to the hotel and starts navigating, with the voice check passed. */
    private void navigate() {
        routeTo(HOTEL);
        activity.findViewById(R.id.route_sum_navigate).performClick();
        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Starting navigation must first launch the TTS data check; passing it is what lets
        // navigation begin.
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        waitFor(() -> true);
        assertEquals(LocationHandler.Mode.NAVIGATE, main.getLocationHandler().getMode());
    }

    /** A point m metres down Nguyễn Huệ from the start, on the route. */
    private static Location onNguyenHue(String provider, double m) {
        Location location = new Location(provider);
        // Linear along Nguyễn Huệ: 154.3 m changes latitude by -0.000984 and longitude by
        // +0.001001. For m = 40 this gives 10.777325, 106.701057.
        location.setLatitude(10.77758 - 0.000984 * m / 154.3);
        location.setLongitude(106.700798 + 0.001001 * m / 154.3);
        location.setAccuracy(5);
        return location;
    }

    private void assertCameraAt(Location location) {
        LatLng target = main.getMap().getCameraPosition().target;
        // The camera target must equal the fix to within 1e-9 degrees.
        assertEquals(location.getLatitude(), target.getLatitude(), 1e-9);
        assertEquals(location.getLongitude(), target.getLongitude(), 1e-9);
    }

    /**
     * While navigating, the map follows a fast real fix when no real fix is stored yet to compare,
     * and holds back one still behind the last synthesized point ("floc", as the FLoc thread
     * delivers it), measured from the last real fix.
     */
    @Test
    public void fastFixesBehindTheSynthesizedPointAreHeldBack() {
        navigate();
        LocationHandler handler = main.getLocationHandler();
        // A synthesized point 60 m along is handed straight to the handler before any real fix
        // exists.
        handler.onLocationChanged(onNguyenHue("floc", 60));
        Location first = onNguyenHue(LocationManager.GPS_PROVIDER, 40);
        // A real fix at 40 m with speed 5. Although it lies behind the 60 m point, the camera must
        // follow it.
        fix(first.getLatitude(), first.getLongitude(), 5);
        assertCameraAt(first);
        Location floc = onNguyenHue("floc", 70);
        handler.onLocationChanged(floc);
        waitFor(() -> true);
        Location behind = onNguyenHue(LocationManager.GPS_PROVIDER, 50);
        // A real fix at 50 m with speed 10 lies behind the synthesized 70 m point, so the camera
        // must stay at 70 m.
        fix(behind.getLatitude(), behind.getLongitude(), 10);
        assertCameraAt(floc);
    }

    /** Threads that make the synthesized points between real fixes. */
    private static Set<Thread> flocThreads() {
        // Every live thread is taken, then all but those whose class name starts with
        // "LooperThreadFused" are dropped.
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(t -> !t.getClass().getSimpleName().startsWith("LooperThreadFused"));
        return threads;
    }

    /** Location turned off while navigating also stops the thread of the synthesized points. */
    @Test
    public void locationOffWhileNavigatingStopsTheSynthesizedPoints() {
        Set<Thread> before = flocThreads();
        navigate();
        Set<Thread> started = flocThreads();
        // Threads that already existed are removed, so exactly one new thread must have started
        // with navigation.
        started.removeAll(before);
        assertEquals(1, started.size());
        main.getLocationHandler().setMode(LocationHandler.Mode.OFF);
        // Turning the mode off must let that thread end.
        waitFor(() -> !started.iterator().next().isAlive());
    }

    @Test
    public void navigatesWithVoiceAndReroutesOffTheRoute() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("vi"));
        navigate();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

        // 40 m down Nguyễn Huệ: about 130 m to go to the right turn into Lê Lợi
        fix(10.777325, 106.701058);
        // At 40 m along, the current waypoint must be the second one, the turn into Lê Lợi.
        assertSame(main.getNavigateManager().getWayPoints().get(1), main.getNavigateManager().getCurrentWayPoint());
        // The drawn current segment has 2 points here and 4 once on Lê Lợi.
        assertEquals(2, segmentPoints());
        assertEquals("Đi thêm 130 mét Rẽ phải vào Lê Lợi ", tts.getLastSpokenText());
        // 15 m before the turn it is said again; on Lê Lợi the end comes next
        fix(10.776596, 106.701799);
        // Close to the turn, the instruction is repeated without a distance.
        assertEquals("Rẽ phải vào Lê Lợi ", tts.getLastSpokenText());
        fix(10.776, 106.701388);
        assertSame(main.getNavigateManager().getWayPoints().get(2), main.getNavigateManager().getCurrentWayPoint());
        assertEquals(4, segmentPoints());
        // Once the last waypoint is current, the arrival at the hotel must be announced.
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().contains("Đến nơi " + HOTEL));

        // off the route (200 m away on Lê Thánh Tôn): found again from there
        FindShortestPath route = annoRoute.getData();
        fix(10.77866, 106.701897);
        // A fix away from the route must produce a new route that starts at that fix's latitude
        // and still ends at the hotel.
        FindShortestPath rerouted = waitForNewRoute(route);
        assertEquals(10.77866, rerouted.startPoint.latitude, 1e-9);
        assertEquals(HOTEL, rerouted.endPoint.name);

        activity.findViewById(R.id.navigate_stop).performClick();
        // Stopping clears navigateMode and puts the location handler back into SHOW mode.
        assertFalse(Settings.navigateMode);
        assertEquals(LocationHandler.Mode.SHOW, main.getLocationHandler().getMode());
    }
}
