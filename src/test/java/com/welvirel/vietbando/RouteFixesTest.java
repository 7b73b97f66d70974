package com.welvirel.vietbando;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.activity.SearchResultActivity;
import com.welvirel.vietbando.annotation.AnnoRoute;
import com.welvirel.vietbando.screen.MainScreen;
import com.welvirel.vietbando.task.find_route.FindShortestPath;
import com.vietbando.vietbandosdk.geometry.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The gaps mended in the first commit's route and navigation code, each through the code that had it. */
@RunWith(RobolectricTestRunner.class)
public class RouteFixesTest {
    private MainActivity activity;
    private MainScreen main;
    private AnnoRoute annoRoute;

    @Before
    public void start() {
        TestUtil.freshStart();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(10.77758);
        location.setLongitude(106.700798);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        main = (MainScreen) activity.getSupportFragmentManager().findFragmentByTag(MainScreen.TAG);
        waitFor(() -> main.getAnnoRoute() != null);
        annoRoute = main.getAnnoRoute();
    }

    private static void waitFor(BooleanSupplier done) {
        TestUtil.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    /** Searches the place, picks the first result and taps "set as destination" on its detail. */
    private FindShortestPath routeTo(String keyword) {
        ((EditText) activity.findViewById(R.id.main_search_text)).setText(keyword);
        activity.findViewById(R.id.main_search_button).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<SearchResultActivity> results = Robolectric.buildActivity(SearchResultActivity.class, search).setup();
        ((RecyclerView) results.get().findViewById(R.id.recyclerview_search_result)).getChildAt(0).performClick();
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, shadowOf(results.get()).getResultIntent());
        waitFor(() -> true);
        ViewPager detail = activity.findViewById(R.id.detail_pager);
        View button = null;
        for (int i = 0; button == null; i++)
            button = detail.getChildAt(i).findViewById(R.id.detail_set_as_endpoint);
        button.performClick();
        waitFor(() -> annoRoute.getData() != null);
        return annoRoute.getData();
    }

    /** AnnoRoute.onMapClick: a tapped alternative becomes the route that navigation follows. */
    @Test
    public void aTappedAlternativeIsTheRouteNavigationFollows() {
        FindShortestPath first = routeTo("Khách sạn Bến Thành");
        FindShortestPath alternative = annoRoute.getSubRoute().get(0);
        // a point half way along the alternative's second step (Nam Kỳ Khởi Nghĩa)
        double[] flat = alternative.fullPath[0][0];
        int i = alternative.resultScript.legs[0].steps[1].start;
        LatLng tap = new LatLng((flat[2 * i + 1] + flat[2 * i + 3]) / 2, (flat[2 * i] + flat[2 * i + 2]) / 2);
        main.getMap().getOnMapClickListener().onMapClick(tap);
        waitFor(() -> true);
        assertSame(alternative, annoRoute.getData());
        assertNotSame(first, annoRoute.getData());
        assertSame(alternative.resultScript.legs[0].steps[1], main.getNavigateManager().getWayPoints().get(1).step);
    }
}
