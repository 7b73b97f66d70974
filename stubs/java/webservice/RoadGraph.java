/*
 * Part of the replacement for the vendor's web services (see WebServiceReplacement): the routing
 * behind FindShortestPath, ViaRoute, viaroute and GetDistancesOnPaths. A small road graph from
 * data.json (streets as node chains with speed, one-way, alley, roundabout flags and the vehicle
 * types they bar), searched with Dijkstra; turn codes 0-17 follow the app's route_guide_XX order:
 * 1 straight, 2/3/4 slight/turn/sharp right, 5 U-turn, 6/7/8 sharp/turn/slight left, 9 via point,
 * 10 head on, 11 enter roundabout, 12 leave roundabout, 15 destination.
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vietbando.vietbandosdk.geometry.LatLng;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.utils.PolylineEncode;
import com.welvirel.vietbando.utils.SphericalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RoadGraph {
    static final int WALK = 0, BICYCLE = 1, TRUCK = 5, BUS = 9, PRIORITY = 10;
    static final int FAST = 0, SHORT = 1, TRAFFIC = 2;
    static final double MAX_SNAP = 2000;

    static class Street {
        String name, ward;
        double speed = 25, jam = 1;
        boolean oneway, alley, roundabout;
        int[] no = {};
        int[] nodes;
    }

    static class Edge {
        final int a, b;
        final Street s;
        final double len;

        Edge(int a, int b, Street s, double len) {
            this.a = a;
            this.b = b;
            this.s = s;
            this.len = len;
        }
    }

    /** Vehicle type, alley avoidance and criterion of one request. */
    static class Opt {
        final int veh, crit;
        final boolean noAlley;

        Opt(int veh, boolean noAlley, int crit) {
            this.veh = veh;
            this.noAlley = noAlley;
            this.crit = crit;
        }
    }

    static class Path {
        final List<Integer> nodes = new ArrayList<>();
        final List<Edge> edges = new ArrayList<>();
        double len, time;
    }

    static class Step {
        int turn, index;
        String name;
        double len, time, bearing;
    }

    final List<double[]> nodes;
    final List<Edge> edges;

    RoadGraph(List<double[]> nodes, List<Edge> edges) {
        this.nodes = nodes;
        this.edges = edges;
    }

    RoadGraph(List<double[]> nodes, Street[] streets) {
        this(nodes, new ArrayList<Edge>());
        for (Street s : streets)
            for (int i = 1; i < s.nodes.length; i++)
                edges.add(new Edge(s.nodes[i - 1], s.nodes[i], s, dist(nodes.get(s.nodes[i - 1]), nodes.get(s.nodes[i]))));
    }

    /** A copy whose edges the request may split at its snapped points. */
    RoadGraph copy() {
        return new RoadGraph(new ArrayList<>(nodes), new ArrayList<>(edges));
    }

    static double dist(double[] p, double[] q) {
        return SphericalUtil.distance(new LatLng(p[0], p[1]), new LatLng(q[0], q[1]));
    }

    static double bearing(double[] p, double[] q) {
        double dx = (q[1] - p[1]) * Math.cos(Math.toRadians(p[0])), dy = q[0] - p[0];
        return (Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360;
    }

    boolean usable(Edge e, Opt o) {
        if (o.noAlley && e.s.alley) return false;
        for (int n : e.s.no) if (n == o.veh) return false;
        return true;
    }

    /** Metres per second of the vehicle on the edge (traffic criterion: slowed by the jam factor). */
    double speed(Edge e, Opt o) {
        double kmh = o.veh == WALK ? 5 : o.veh == BICYCLE ? Math.min(15, e.s.speed)
                : o.veh == TRUCK || o.veh == BUS ? 0.8 * e.s.speed : o.veh == PRIORITY ? 1.2 * e.s.speed : e.s.speed;
        return kmh / 3.6 / (o.crit == TRAFFIC ? e.s.jam : 1);
    }

    double cost(Edge e, Opt o) {
        return o.crit == SHORT ? e.len : e.len / speed(e, o);
    }

    /**
     * Finds the nearest edge that the request may use and splits it at the point's projection;
     * returns the node there, or -1 when no such edge is within MAX_SNAP metres.
     */
    int snap(double lat, double lon, Opt o) {
        Edge best = null;
        double bestD = MAX_SNAP, bestT = 0;
        double k = Math.cos(Math.toRadians(lat));
        for (Edge e : edges) {
            if (o != null && !usable(e, o)) continue;
            double[] a = nodes.get(e.a), b = nodes.get(e.b);
            double ax = (a[1] - lon) * k, ay = a[0] - lat, bx = (b[1] - lon) * k, by = b[0] - lat;
            double dx = bx - ax, dy = by - ay, l2 = dx * dx + dy * dy;
            double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / l2));
            double d = dist(new double[]{lat, lon}, new double[]{lat + ay + t * dy, lon + (ax + t * dx) / k});
            if (d < bestD) {
                best = e;
                bestD = d;
                bestT = t;
            }
        }
        if (best == null) return -1;
        if (bestT < 1e-3) return best.a;
        if (bestT > 1 - 1e-3) return best.b;
        double[] a = nodes.get(best.a), b = nodes.get(best.b);
        nodes.add(new double[]{a[0] + bestT * (b[0] - a[0]), a[1] + bestT * (b[1] - a[1])});
        int p = nodes.size() - 1;
        edges.remove(best);
        edges.add(new Edge(best.a, p, best.s, bestT * best.len));
        edges.add(new Edge(p, best.b, best.s, (1 - bestT) * best.len));
        return p;
    }

    /** The edge nearest to a point, for addresses (any vehicle). */
    Edge nearest(double lat, double lon) {
        RoadGraph g = copy();
        int p = g.snap(lat, lon, null);
        if (p < 0) return null;
        for (Edge e : g.edges) if (e.a == p || e.b == p) return e;
        return null;
    }

    /** Dijkstra from one node; cost per edge times its penalty. via[n] is the edge that reached n. */
    double[] search(int from, int to, Opt o, Map<Edge, Double> penalty, Edge[] via) {
        int n = nodes.size();
        double[] d = new double[n];
        Arrays.fill(d, Double.POSITIVE_INFINITY);
        boolean[] done = new boolean[n];
        d[from] = 0;
        while (true) {
            int u = -1;
            for (int i = 0; i < n; i++)
                if (!done[i] && d[i] < Double.POSITIVE_INFINITY && (u < 0 || d[i] < d[u])) u = i;
            if (u < 0 || u == to) return d;
            done[u] = true;
            for (Edge e : edges) {
                if (!usable(e, o)) continue;
                int v;
                if (e.a == u) v = e.b;
                else if (e.b == u && (!e.s.oneway || o.veh == WALK)) v = e.a;
                else continue;
                Double pen = penalty.get(e);
                double c = d[u] + cost(e, o) * (pen == null ? 1 : pen);
                if (c < d[v]) {
                    d[v] = c;
                    via[v] = e;
                }
            }
        }
    }

    Path path(int from, int to, Opt o, Map<Edge, Double> penalty) {
        Edge[] via = new Edge[nodes.size()];
        if (search(from, to, o, penalty, via)[to] == Double.POSITIVE_INFINITY) return null;
        Path p = new Path();
        p.nodes.add(to);
        for (int v = to; v != from; ) {
            Edge e = via[v];
            v = e.a == v ? e.b : e.a;
            p.nodes.add(0, v);
            p.edges.add(0, e);
            p.len += e.len;
            p.time += e.len / speed(e, o);
        }
        return p;
    }

    /** Shortest-path lengths in metres from a point to each destination, -1 where none. */
    double[] distances(double[] src, List<double[]> dests, Opt o) {
        RoadGraph g = copy();
        int s = g.snap(src[0], src[1], o);
        int[] ids = new int[dests.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = g.snap(dests.get(i)[0], dests.get(i)[1], o);
        double[] d = s < 0 ? null : g.search(s, -1, o, new HashMap<Edge, Double>(), new Edge[g.nodes.size()]);
        double[] out = new double[ids.length];
        for (int i = 0; i < ids.length; i++)
            out[i] = d == null || ids[i] < 0 || d[ids[i]] == Double.POSITIVE_INFINITY ? -1 : Math.round(d[ids[i]] * 10) / 10.0;
        return out;
    }

    /**
     * Routes through the points in order. With two points, up to {@code alternatives} more routes
     * are found by penalising the edges already used, kept when they differ and cost at most half
     * again as much. Each route is its list of legs; empty when there is no path or a leg starts
     * where it ends. The points are snapped into this graph (call it on a copy).
     */
    List<List<Path>> routes(List<double[]> points, Opt o, int alternatives) {
        List<List<Path>> out = new ArrayList<>();
        int[] ids = new int[points.size()];
        for (int i = 0; i < ids.length; i++)
            if ((ids[i] = snap(points.get(i)[0], points.get(i)[1], o)) < 0) return out;
        Map<Edge, Double> penalty = new HashMap<>();
        List<Path> legs = new ArrayList<>();
        for (int i = 1; i < ids.length; i++) {
            Path p = path(ids[i - 1], ids[i], o, penalty);
            if (p == null || p.edges.isEmpty()) return out;
            legs.add(p);
        }
        out.add(legs);
        if (ids.length != 2) return out;
        double best = realCost(legs.get(0), o);
        for (int k = 0; k < alternatives; k++) {
            for (List<Path> r : out) for (Edge e : r.get(0).edges) penalty.put(e, 3.0);
            Path p = path(ids[0], ids[1], o, penalty);
            if (p == null || realCost(p, o) > 1.5 * best) break;
            for (List<Path> r : out) if (r.get(0).edges.equals(p.edges)) return out;
            List<Path> alt = new ArrayList<>();
            alt.add(p);
            out.add(alt);
        }
        return out;
    }

    double realCost(Path p, Opt o) {
        double c = 0;
        for (Edge e : p.edges) c += cost(e, o);
        return c;
    }

    /**
     * The instructions of a route: one where the street changes or the road turns, a via step (9)
     * between legs and the destination (15) last. index counts the route's points, legs joined.
     */
    List<Step> steps(List<Path> legs, Opt o) {
        List<Step> out = new ArrayList<>();
        Step cur = null;
        Edge prev = null;
        double prevBr = 0;
        int index = 0;
        for (int l = 0; l < legs.size(); l++) {
            Path p = legs.get(l);
            if (l > 0) {
                cur = step(9, !p.edges.isEmpty() ? p.edges.get(0).s.name : cur == null ? "" : cur.name, index, prevBr);
                out.add(cur);
                prev = null;
            }
            for (int j = 0; j < p.edges.size(); j++) {
                Edge e = p.edges.get(j);
                double br = bearing(nodes.get(p.nodes.get(j)), nodes.get(p.nodes.get(j + 1)));
                int turn = cur == null ? 10 : prev == null ? -1 : turn(prev, prevBr, e, br);
                if (turn >= 0) out.add(cur = step(turn, e.s.name, index, br));
                cur.len += e.len;
                cur.time += e.len / speed(e, o);
                prev = e;
                prevBr = br;
                index++;
            }
        }
        out.add(step(15, cur == null ? "" : cur.name, index, prevBr));
        return out;
    }

    private static Step step(int turn, String name, int index, double bearing) {
        Step s = new Step();
        s.turn = turn;
        s.name = name;
        s.index = index;
        s.bearing = bearing;
        return s;
    }

    /** The turn code from one edge to the next, or -1 where no instruction is due. */
    static int turn(Edge in, double inBr, Edge out, double outBr) {
        if (in.s.roundabout || out.s.roundabout)
            return in.s.roundabout && out.s.roundabout ? -1 : out.s.roundabout ? 11 : 12;
        double d = (outBr - inBr + 540) % 360 - 180, a = Math.abs(d);
        if (a < 23) return in.s.name.equals(out.s.name) ? -1 : 1;
        int code = a < 67 ? 2 : a < 113 ? 3 : a < 158 ? 4 : 5;
        return d < 0 && code != 5 ? 10 - code : code;
    }

    /** The points of a route, legs joined at their shared via points. */
    List<double[]> geometry(List<Path> legs) {
        List<double[]> pts = new ArrayList<>();
        for (int l = 0; l < legs.size(); l++)
            for (int j = l == 0 ? 0 : 1; j < legs.get(l).nodes.size(); j++) pts.add(nodes.get(legs.get(l).nodes.get(j)));
        return pts;
    }

    /** One route in the viaroute shape that RouteResponse.parseResult reads. */
    JsonObject viaRouteJson(List<Path> legs, Opt o) {
        List<Step> steps = steps(legs, o);
        JsonArray dist = new JsonArray(), dur = new JsonArray(), names = new JsonArray(), idx = new JsonArray(), turns = new JsonArray();
        for (Step s : steps) {
            dist.add(Math.round(s.len));
            dur.add(Math.round(s.time));
            names.add(s.name);
            idx.add(s.index);
            turns.add(s.turn);
        }
        JsonArray viaD = new JsonArray(), viaT = new JsonArray(), viaI = new JsonArray();
        double len = 0, time = 0;
        int index = 0;
        viaD.add(0);
        viaT.add(0);
        viaI.add(0);
        for (Path p : legs) {
            len += p.len;
            time += p.time;
            index += p.edges.size();
            viaD.add(Math.round(len));
            viaT.add(Math.round(time));
            viaI.add(index);
        }
        JsonObject st = new JsonObject();
        st.add("distances", dist);
        st.add("durations", dur);
        st.add("names", names);
        st.add("indices", idx);
        st.add("turns", turns);
        JsonObject r = new JsonObject();
        r.addProperty("geometry", encode(geometry(legs)));
        r.add("via_distances", viaD);
        r.add("via_durations", viaT);
        r.add("via_indices", viaI);
        r.add("steps", st);
        return r;
    }

    /** A route in the FindShortestPath shape: one flat lon,lat path and one Leg per leg. */
    JsonObject shortestPathJson(List<Path> legs, List<double[]> points, Opt o) {
        JsonArray paths = new JsonArray(), legArr = new JsonArray();
        double len = 0, time = 0;
        for (int l = 0; l < legs.size(); l++) {
            Path p = legs.get(l);
            JsonArray flat = new JsonArray();
            for (int n : p.nodes) {
                flat.add(nodes.get(n)[1]);
                flat.add(nodes.get(n)[0]);
            }
            paths.add(flat);
            JsonArray stepArr = new JsonArray();
            List<Step> steps = steps(Collections.singletonList(p), o);
            for (Step s : steps.subList(0, steps.size() - 1)) {
                double[] at = nodes.get(p.nodes.get(s.index));
                JsonObject js = new JsonObject();
                js.addProperty("X", at[1]);
                js.addProperty("Y", at[0]);
                js.addProperty("angle", Math.round(s.bearing));
                js.addProperty("dir", String.valueOf(s.turn));
                js.addProperty("len", Math.round(s.len));
                js.addProperty("name", s.name);
                js.addProperty("start", s.index);
                js.addProperty("duration", Math.round(s.time));
                stepArr.add(js);
            }
            JsonObject leg = new JsonObject();
            leg.add("Step", stepArr);
            leg.addProperty("startX", points.get(l)[1]);
            leg.addProperty("startY", points.get(l)[0]);
            leg.addProperty("endX", points.get(l + 1)[1]);
            leg.addProperty("endY", points.get(l + 1)[0]);
            leg.addProperty("found", true);
            leg.addProperty("len", Math.round(p.len));
            legArr.add(leg);
            len += p.len;
            time += p.time;
        }
        JsonArray full = new JsonArray();
        full.add(paths);
        JsonObject script = new JsonObject();
        script.add("Leg", legArr);
        script.addProperty("len", Math.round(len));
        script.addProperty("duration", Math.round(time));
        JsonObject r = new JsonObject();
        r.add("FullPath", full);
        r.addProperty("PathLength", Math.round(len));
        r.add("ResultScript", script);
        return r;
    }

    /** The encoded polyline of the points, as the app's PolylineEncode writes it. */
    static String encode(List<double[]> pts) {
        List<POI.GeoPointModel> points = new ArrayList<>();
        for (double[] p : pts) {
            POI.GeoPointModel g = new POI.GeoPointModel();
            g.latitude = p[0];
            g.longitude = p[1];
            points.add(g);
        }
        return PolylineEncode.encode(points);
    }

    static List<double[]> decode(String s) {
        List<double[]> out = new ArrayList<>();
        for (LatLng p : PolylineEncode.decode(s)) out.add(new double[]{p.latitude, p.longitude});
        return out;
    }
}
