/*
 * Tests NavigateManager on a hand-built FindShortestPath. parseWayPoints cuts the path into
 * WayPoints that end at each step's start index, plus one that leads to the end point. getWayPoint
 * snaps location fixes to the route and tracks the current WayPoint, and getNextSnappedPoint
 * projects a point ahead along the route from the last fix. Each test sets a fix with getWayPoint
 * before asking for points ahead. Expected distances come from Location.distanceBetween.
 */
package com.welvirel.vietbando.screen;

import android.location.Location;

import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.task.find_route.FindShortestPath;
import com.vietbando.vietbandosdk.geometry.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * An L-shaped route: 0.002° east along lat 21.030, a left turn, 0.002° north to the end point.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigateManagerTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets a fresh manager and
     * route.
     */
    private final NavigateManager manager = new NavigateManager();
    /**
     * Kept as a field, so assertSame can check that the WayPoint holds this very Step object.
     */
    private final FindShortestPath.Step turn = step(2, "7", "Hàng Bài");
    private List<NavigateManager.WayPoint> wayPoints;

    @Before
    public void route() {
        FindShortestPath route = new FindShortestPath();
        // Longitude, latitude pairs flattened: five points, indices 0 to 4, with the corner at
        // index 2 (105.852, 21.030).
        route.fullPath = new double[][][]{{{105.850, 21.030, 105.851, 21.030, 105.852, 21.030,
                105.852, 21.031, 105.852, 21.032}}};
        route.resultScript = new FindShortestPath.ResultScript();
        route.resultScript.legs = new FindShortestPath.Leg[]{new FindShortestPath.Leg()};
        // The steps' start values are point indices, so the turn begins at the corner.
        route.resultScript.legs[0].steps = new FindShortestPath.Step[]{step(0, "10", "Tràng Tiền"), turn};
        route.endPoint = new POI();
        route.endPoint.name = "Hồ Gươm";
        manager.parseWayPoints(route);
        wayPoints = manager.getWayPoints();
    }

    @Test
    public void cutsTheRouteBeforeEachManoeuvre() {
        // WayPoint 1 holds the turn and points 0 to 2, about 208 m along lat 21.030; the end
        // WayPoint covers about 221 m north.
        assertEquals(3, wayPoints.size());
        NavigateManager.WayPoint toTurn = wayPoints.get(1);
        assertSame(turn, toTurn.step);
        assertEquals(3, toTurn.path.size());
        assertEquals(metres(21.030, 105.850, 21.030, 105.852), toTurn.len, 0.5);
        // Before any fix, the remaining distance distances[0] equals the whole length.
        assertEquals(toTurn.len, toTurn.distances[0], 0);
        NavigateManager.WayPoint end = wayPoints.get(2);
        // The last WayPoint gets a made-up step with dir "15" and the end point's name.
        assertEquals("15", end.step.dir);
        assertEquals("Hồ Gươm", end.step.name);
        assertEquals(metres(21.030, 105.852, 21.032, 105.852), end.len, 0.5);
    }

    @Test
    public void followsTheFixesAndLetsGoOffTheRoute() {
        // About 3 m north of the first stretch, halfway along it; about 156 m remain to the
        // corner.
        NavigateManager.WayPoint toTurn = manager.getWayPoint(fix(21.03003, 105.8505), true);
        assertSame(wayPoints.get(1), toTurn);
        assertEquals(metres(21.030, 105.8505, 21.030, 105.852), toTurn.distances[0], 1);
        // A fix slightly south stays on the same WayPoint, with about 52 m left.
        assertSame(toTurn, manager.getWayPoint(fix(21.02998, 105.8515), true));
        assertEquals(metres(21.030, 105.8515, 21.030, 105.852), toTurn.distances[0], 1);

        // 25 m past the turn, a hair short of the corner along the first stretch: on the next one
        NavigateManager.WayPoint end = manager.getWayPoint(fix(21.03023, 105.8519999), true);
        // At 21.03023 the fix is about 25 m off the first stretch but next to the northern one, so
        // it snaps there, leaving about 197 m.
        assertSame(wayPoints.get(2), end);
        assertEquals(metres(21.03023, 105.852, 21.032, 105.852), end.distances[0], 1);

        // 55 m from either road: off the route; a query leaves the current WayPoint alone
        assertNull(manager.getWayPoint(fix(21.0305, 105.8510), false));
        // With false the lookup changes nothing, so end stays current; with true the current
        // WayPoint is cleared to null.
        assertSame(end, manager.getCurrentWayPoint());
        assertNull(manager.getWayPoint(fix(21.0305, 105.8510), true));
        assertNull(manager.getCurrentWayPoint());
        // With no current WayPoint there is nothing to project from.
        assertNull(manager.getNextSnappedPoint(0.01, 0.01, 90));
    }

    @Test
    public void pointsAheadAlongTheRoute() {
        // 105.8515 is 0.0005° west of the corner, about 52 m.
        manager.getWayPoint(fix(21.030, 105.8515), true);
        // 100 m east from 52 m before the turn: round it and 48 m north
        LatLng ahead = manager.getNextSnappedPoint(0.1, 0.2, 90);
        // The point lies on the northern stretch, so its longitude is exactly the corner's.
        assertEquals(105.852, ahead.getLongitude(), 1e-9);
        assertEquals(100 - metres(21.030, 105.8515, 21.030, 105.852),
                metres(21.030, 105.852, ahead.getLatitude(), 105.852), 1);
        // at most the second distance
        ahead = manager.getNextSnappedPoint(0.1, 0.03, 90);
        assertEquals(30, metres(21.030, 105.8515, ahead.getLatitude(), ahead.getLongitude()), 0.5);
        // heading back west, or past the end point
        assertNull(manager.getNextSnappedPoint(0.01, 0.01, 270));
        assertNull(manager.getNextSnappedPoint(1, 1, 90));
        // a synthesized fix moves the current WayPoint but not where the points are counted from
        Location floc = fix(21.031, 105.852);
        // A fix from the "floc" provider moves the current WayPoint, but points ahead are still
        // counted from the last gps fix at 105.8515.
        floc.setProvider("floc");
        assertSame(wayPoints.get(2), manager.getWayPoint(floc, true));
        ahead = manager.getNextSnappedPoint(0.01, 0.01, 90);
        assertEquals(10, metres(21.030, 105.8515, ahead.getLatitude(), ahead.getLongitude()), 0.5);
    }

    private static FindShortestPath.Step step(int start, String dir, String name) {
        FindShortestPath.Step step = new FindShortestPath.Step();
        step.start = start;
        step.dir = dir;
        step.name = name;
        return step;
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }
}
