package com.welvirel.vietbando.screen;

import android.location.Location;

import com.welvirel.vietbando.task.find_route.FindShortestPath;
import com.welvirel.vietbando.utils.SphericalUtil;
import com.vietbando.vietbandosdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Guidance along the main route. The route is cut at its steps' points, as AnnoRoute cuts its
 * lines: each WayPoint is the stretch of road that leads to one manoeuvre (its step), so the
 * user on that stretch is told how far it is to that step and what to do there. A last WayPoint
 * leads to the end point when the route goes on past its last step.
 * The looper thread and the main thread both call in, so every method holds the lock.
 */
public class NavigateManager {
    /**
     * A fix further than this from the route (metres) is off the route.
     */
    private static final double TOLERANCE = 30;
    /**
     * Turn code of the step made for the end of a leg that has none.
     */
    private static final String DIR_DESTINATION = "15";

    public static class WayPoint {
        /**
         * From the previous step's point to this step's point.
         */
        public List<LatLng> path = new ArrayList<>();
        /**
         * Length of path in metres.
         */
        public double len;
        public FindShortestPath.Step step;
        /**
         * [0]: metres still to go to the step's point, from the last fix placed on this WayPoint.
         */
        public double[] distances = new double[1];
    }

    private final List<WayPoint> mWayPoints = new ArrayList<>();
    private WayPoint mCurrent;
    /**
     * Where the last real fix lies on the route: WayPoint index, segment index and point.
     */
    private int mBaseWp = -1, mBaseSeg;
    private LatLng mBasePoint;

    /**
     * A null route clears the guidance.
     */
    public synchronized void parseWayPoints(FindShortestPath data) {
        mWayPoints.clear();
        mCurrent = null;
        mBaseWp = -1;
        if (data == null || !data.hasValue()) {
            return;
        }
        for (int l = 0; l < data.resultScript.legs.length && l < data.fullPath[0].length; l++) {
            double[] flat = data.fullPath[0][l];
            int last = flat.length / 2 - 1;
            int from = 0;
            FindShortestPath.Step[] steps = data.resultScript.legs[l].steps;
            for (FindShortestPath.Step step : steps == null ? new FindShortestPath.Step[0] : steps) {
                int to = Math.max(from, Math.min(step.start, last));
                add(flat, from, to, step);
                from = to;
            }
            if (from < last) {
                FindShortestPath.Step end = new FindShortestPath.Step();
                end.dir = DIR_DESTINATION;
                end.x = flat[2 * last];
                end.y = flat[2 * last + 1];
                end.start = last;
                // Named after the place that the leg ends at: the end point or a mid point.
                boolean lastLeg = l == data.resultScript.legs.length - 1;
                end.name = "";
                if (lastLeg && data.endPoint != null && data.endPoint.name != null) {
                    end.name = data.endPoint.name;
                } else if (!lastLeg && data.midPoint != null && l < data.midPoint.size()
                        && data.midPoint.get(l).name != null) {
                    end.name = data.midPoint.get(l).name;
                }
                add(flat, from, last, end);
            }
        }
    }

    private void add(double[] flat, int from, int to, FindShortestPath.Step step) {
        WayPoint wayPoint = new WayPoint();
        wayPoint.step = step;
        for (int i = from; i <= to; i++) {
            wayPoint.path.add(new LatLng(flat[2 * i + 1], flat[2 * i]));
        }
        for (int i = 0; i < wayPoint.path.size() - 1; i++) {
            wayPoint.len += distance(wayPoint.path.get(i), wayPoint.path.get(i + 1));
        }
        wayPoint.distances[0] = wayPoint.len;
        mWayPoints.add(wayPoint);
    }

    public synchronized List<WayPoint> getWayPoints() {
        return new ArrayList<>(mWayPoints);
    }

    public synchronized WayPoint getCurrentWayPoint() {
        return mCurrent;
    }

    /**
     * The WayPoint whose stretch the fix lies on, or null off the route. The current one is kept
     * while the fix is on it and farther from its step's point than from the stretch; otherwise the
     * nearest stretch wins (on a tie, the later one). With update, the fix becomes the user's place:
     * the current WayPoint and its distances[0]. A real fix (not a synthesized "floc" one) is also
     * where getNextSnappedPoint counts from.
     */
    public synchronized WayPoint getWayPoint(Location location, boolean update) {
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        Snap best = null;
        int current = mWayPoints.indexOf(mCurrent);
        if (current >= 0) {
            Snap snap = snap(current, point);
            if (snap != null && snap.offset <= TOLERANCE && snap.remaining > snap.offset) {
                best = snap;
            }
        }
        if (best == null) {
            for (int i = 0; i < mWayPoints.size(); i++) {
                Snap snap = snap(i, point);
                if (snap != null && snap.offset <= TOLERANCE && (best == null || snap.offset <= best.offset)) {
                    best = snap;
                }
            }
        }
        WayPoint wayPoint = best == null ? null : mWayPoints.get(best.wp);
        if (update) {
            mCurrent = wayPoint;
            if (wayPoint != null) {
                wayPoint.distances[0] = best.remaining;
            }
        }
        if (!"floc".equals(location.getProvider())) {
            mBaseWp = best == null ? -1 : best.wp;
            if (best != null) {
                mBaseSeg = best.seg;
                mBasePoint = best.point;
            }
        }
        return wayPoint;
    }

    /**
     * The point ahead of the last real fix along the route by distance km, at most maxDistance
     * km; null with no fix on the route, when bearing (degrees) is more than 90 off the route's
     * way there, or past the route's end.
     */
    public synchronized LatLng getNextSnappedPoint(double distance, double maxDistance, double bearing) {
        if (mBaseWp < 0) {
            return null;
        }
        List<LatLng> path = mWayPoints.get(mBaseWp).path;
        float[] results = new float[2];
        Location.distanceBetween(path.get(mBaseSeg).getLatitude(), path.get(mBaseSeg).getLongitude(),
                path.get(mBaseSeg + 1).getLatitude(), path.get(mBaseSeg + 1).getLongitude(), results);
        double turn = Math.abs(((results[1] - bearing) % 360 + 540) % 360 - 180);
        if (turn > 90) {
            return null;
        }
        double left = Math.min(distance, maxDistance) * 1000;
        LatLng from = mBasePoint;
        int seg = mBaseSeg;
        for (int w = mBaseWp; w < mWayPoints.size(); w++, seg = 0) {
            path = mWayPoints.get(w).path;
            for (; seg < path.size() - 1; seg++) {
                LatLng to = path.get(seg + 1);
                double d = distance(from, to);
                if (d >= left) {
                    double f = d == 0 ? 0 : left / d;
                    return new LatLng(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * f,
                            from.getLongitude() + (to.getLongitude() - from.getLongitude()) * f);
                }
                left -= d;
                from = to;
            }
        }
        return null;
    }

    private static class Snap {
        int wp, seg;
        LatLng point;
        double offset, remaining;
    }

    /**
     * The nearest point of WayPoint wp's stretch to the fix; null for a stretch of one point.
     */
    private Snap snap(int wp, LatLng point) {
        List<LatLng> path = mWayPoints.get(wp).path;
        Snap best = null;
        for (int i = 0; i < path.size() - 1; i++) {
            LatLng closest = SphericalUtil.closestPoint(point, path.get(i), path.get(i + 1));
            double offset = distance(point, closest);
            if (best == null || offset < best.offset) {
                best = new Snap();
                best.wp = wp;
                best.seg = i;
                best.point = closest;
                best.offset = offset;
            }
        }
        if (best != null) {
            best.remaining = distance(best.point, path.get(best.seg + 1));
            for (int i = best.seg + 1; i < path.size() - 1; i++) {
                best.remaining += distance(path.get(i), path.get(i + 1));
            }
        }
        return best;
    }

    private static double distance(LatLng a, LatLng b) {
        float[] results = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), results);
        return results[0];
    }
}
