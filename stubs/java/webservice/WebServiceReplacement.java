/*
 * Stands for the vendor's web services, which can't be had here: the account service
 * (GetAccessToken, GetAccessTokenAdvance, GetFbAccessToken), the partner POI services V2/V3
 * (SearchAll, ReverseGeoCoding, FindShortestPath, ViaRoute, GetDistancesOnPaths), the store
 * service (stores and their media per owner token, GetStoreTime, SearchNearBy, WhatHere),
 * the via-route servers (viaroute) and the version notice (Notification.json). An in-process HTTP
 * server on 127.0.0.1 over the small data set webservice/data.json (places around Quận 1, Hồ Chí
 * Minh, a road graph, users). start() points the app at it: ServiceControl sends every request to
 * the base URL in the system property vietbando.services.
 */
package webservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvirel.vietbando.otp.Totp;
import com.welvirel.vietbando.utils.TrimSign;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class WebServiceReplacement {
    private static final int DEFAULT_PORT = 8765;
    private static final String ACC = "/accounts/AuthenticationService.svc/rest/";
    private static final String V2 = "/V2/service/PartnerPortalService.svc/rest/";
    private static final String V3 = "/V3/service/PartnerPortalService.svc/rest/";
    private static final String STORE = "/Maps/PoiService.svc/rest/";
    private static final int STORE_PAGE = 10;
    private static final Gson gson = new Gson();

    private static String base;
    private static JsonObject data;
    private static RoadGraph graph;
    private static Totp totp;
    private static final List<JsonObject> pois = new ArrayList<>();
    private static final Map<Integer, JsonObject> categories = new HashMap<>();
    private static final Map<String, JsonObject> users = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Long> adminTokens = new HashMap<>();
    private static final Map<String, JsonObject> stores = new LinkedHashMap<>();
    private static final Map<Integer, Media> media = new LinkedHashMap<>();
    private static int nextMediaId = 1;
    private static final Map<String, Call> calls = new HashMap<>();

    interface Call {
        Object run(Req r) throws Exception;
    }

    static class Fail extends Exception {
        final String type;
        final int status;

        Fail(String message, String type) {
            this(message, type, 200);
        }

        Fail(String message, String type, int status) {
            super(message);
            this.type = type;
            this.status = status;
        }
    }

    static class Media {
        int id, type;
        String store, mime, path;
        byte[] bytes;
    }

    static class Req {
        final String path;
        final Map<String, String> query = new HashMap<>();
        final HttpExchange ex;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null)
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) query.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            body = out.toByteArray();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JsonObject json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
        }
    }

    /** Starts the server once per JVM, sets vietbando.services to its base URL and returns it. */
    public static synchronized String start() {
        if (base != null) {
            System.setProperty("vietbando.services", base);
            return base;
        }
        // A server started by another class loader of this JVM (e.g. another Robolectric sandbox) serves this one too.
        String running = System.getProperty("webservice.base");
        if (running == null) {
            load();
            final HttpServer[] server = new HttpServer[1];
            // Started from a daemon thread, the server's threads are daemons and don't keep the JVM alive.
            Thread t = new Thread(() -> {
                try {
                    InetAddress lo = InetAddress.getLoopbackAddress();
                    try {
                        server[0] = HttpServer.create(new InetSocketAddress(lo, DEFAULT_PORT), 0);
                    } catch (BindException e) {
                        server[0] = HttpServer.create(new InetSocketAddress(lo, 0), 0);
                    }
                    server[0].setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread w = new Thread(r, "webservice");
                        w.setDaemon(true);
                        return w;
                    }));
                    server[0].createContext("/", WebServiceReplacement::handle);
                    server[0].start();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (server[0] == null) throw new IllegalStateException("web-service replacement did not start");
            running = "http://127.0.0.1:" + server[0].getAddress().getPort();
            System.setProperty("webservice.base", running);
        }
        base = running;
        System.setProperty("vietbando.services", base);
        return base;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Web-service replacement at " + start());
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        Object res;
        try {
            Req r = new Req(ex);
            synchronized (WebServiceReplacement.class) {
                res = dispatch(r);
            }
        } catch (Fail f) {
            status = f.status;
            res = error(f.getMessage(), f.type);
        } catch (Exception e) {
            res = error(e.toString(), e.getClass().getSimpleName());
        }
        byte[] out;
        if (res instanceof Media) {
            out = ((Media) res).bytes;
            type = ((Media) res).mime;
        } else {
            out = gson.toJson((JsonElement) res).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static Object dispatch(Req r) throws Exception {
        if (r.path.startsWith("/media/")) {
            String[] parts = r.path.split("/");
            Media m = media.get(Integer.valueOf(parts[2]));
            if (m == null) throw new Fail("No such media", "NotFoundException", 404);
            return m;
        }
        Call c = calls.get(r.path);
        if (c == null) throw new Fail("No service at " + r.path, "NotFoundException", 404);
        String appKey = r.header("AppKey");
        if (appKey != null && !validCode(appKey)) throw new Fail("AppKey không hợp lệ", "SecurityException");
        return c.run(r);
    }

    // ---- envelope and JSON helpers ----

    static JsonObject ok(Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", true);
        if (value != null) o.add("Value", value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        o.addProperty("ResponseTime", Instant.now().toString());
        return o;
    }

    static JsonObject error(String message, String type) {
        JsonObject e = new JsonObject();
        e.addProperty("Message", message);
        e.addProperty("ExceptionType", type);
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", false);
        o.add("Error", e);
        o.addProperty("ResponseTime", Instant.now().toString());
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static double num(JsonObject o, String key, double def) {
        String s = str(o, key);
        try {
            return s == null || s.isEmpty() ? def : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String norm(String s) {
        return TrimSign.getInstances(null).unicodeTrimSign(s).toLowerCase(Locale.ROOT);
    }

    static double[] latLon(JsonObject o) {
        return new double[]{num(o, "Latitude", 0), num(o, "Longitude", 0)};
    }

    static List<double[]> points(JsonObject b, String key) {
        List<double[]> out = new ArrayList<>();
        if (b.has(key) && b.get(key).isJsonArray())
            for (JsonElement e : b.getAsJsonArray(key)) out.add(latLon(e.getAsJsonObject()));
        return out;
    }

    static JsonObject page(List<JsonObject> list, double page, double size) {
        int p = Math.max(1, (int) page), n = list.size(), s = size > 0 ? (int) size : 10, from = (p - 1) * s;
        JsonArray arr = new JsonArray();
        for (JsonObject o : list.subList(Math.min(from, n), Math.min(from + s, n))) arr.add(o);
        JsonObject o = ok(null);
        o.addProperty("TotalCount", n);
        o.add("List", arr);
        o.addProperty("HasMoreItem", from + s < n);
        return o;
    }

    // ---- data ----

    private static void load() {
        InputStream in = WebServiceReplacement.class.getResourceAsStream("/webservice/data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        List<double[]> nodes = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("nodes"))
            nodes.add(new double[]{e.getAsJsonArray().get(0).getAsDouble(), e.getAsJsonArray().get(1).getAsDouble()});
        totp = new Totp(str(data, "totpKey"));
        graph = new RoadGraph(nodes, gson.fromJson(data.get("streets"), RoadGraph.Street[].class));
        for (JsonElement e : data.getAsJsonArray("categories"))
            categories.put(e.getAsJsonObject().get("CategoryCode").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("users"))
            users.put(str(e.getAsJsonObject(), "Username"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("pois")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("District", str(data, "district"));
            p.addProperty("Province", str(data, "province"));
            p.add("GroupCode", categories.get(p.get("CategoryCode").getAsInt()).get("GroupCode"));
            pois.add(p);
        }
        register();
    }

    /** The data set's places and the stores added, as the app's POI reads them. */
    static List<JsonObject> places() {
        List<JsonObject> out = new ArrayList<>(pois);
        for (JsonObject s : stores.values()) {
            JsonObject p = new JsonObject();
            for (String k : new String[]{"Name", "HouseNumber", "Street", "Ward", "District", "Province", "Building",
                    "Floor", "Room", "Telephone", "Fax", "Website", "Description", "Comment", "Guid", "Image"})
                if (s.has(k)) p.add(k, s.get(k));
            p.add("VietbandoId", s.get("VietbandoID"));
            p.addProperty("CategoryCode", (int) num(s, "CategoryCode", 0));
            p.addProperty("GroupCode", (int) num(s, "GroupCode", 0));
            double[] ll = wkt(str(s, "Coord"));
            p.addProperty("Latitude", ll[0]);
            p.addProperty("Longitude", ll[1]);
            out.add(p);
        }
        return out;
    }

    static double[] wkt(String coord) {
        String[] c = coord.replaceAll("[^0-9.\\- ]", " ").trim().split("\\s+");
        return new double[]{Double.parseDouble(c[1]), Double.parseDouble(c[0])};
    }

    static String searchText(JsonObject p) {
        JsonObject cat = categories.get((int) num(p, "CategoryCode", 0));
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"Name", "Number", "HouseNumber", "Street", "Ward", "District", "Province"})
            sb.append(' ').append(str(p, k) == null ? "" : str(p, k));
        return norm(sb.append(' ').append(cat == null ? "" : str(cat, "NameV")).toString());
    }

    /** Every word of the keyword, without case or diacritics, is in the place's name, address or category. */
    static List<JsonObject> match(String keyword) {
        List<JsonObject> out = new ArrayList<>();
        String[] words = norm(keyword).trim().split("\\s+");
        for (JsonObject p : places()) {
            String text = searchText(p);
            boolean all = true;
            for (String w : words) all &= text.contains(w);
            if (all) out.add(p);
        }
        return out;
    }

    /** The nearest place within radius metres, else the nearest street, named by its address. */
    static JsonObject placeAt(double[] at, double radius) throws Fail {
        JsonObject best = null;
        for (JsonObject p : places()) {
            double d = RoadGraph.dist(at, latLon(p));
            if (d <= radius) {
                best = p;
                radius = d;
            }
        }
        if (best != null) return best.deepCopy();
        RoadGraph.Edge e = graph.nearest(at[0], at[1]);
        if (e == null) throw new Fail("Không tìm thấy địa chỉ tại vị trí này", "NotFoundException");
        JsonObject p = new JsonObject();
        p.addProperty("Name", "Đường " + e.s.name + ", " + str(data, "district"));
        p.addProperty("Street", e.s.name);
        p.addProperty("Ward", e.s.ward);
        p.addProperty("District", str(data, "district"));
        p.addProperty("Province", str(data, "province"));
        p.addProperty("Latitude", at[0]);
        p.addProperty("Longitude", at[1]);
        return p;
    }

    /** The place at a route point, placed exactly there. */
    static JsonObject endPoint(double[] at) {
        JsonObject p;
        try {
            p = placeAt(at, 30);
        } catch (Fail f) {
            p = new JsonObject();
        }
        p.addProperty("Latitude", at[0]);
        p.addProperty("Longitude", at[1]);
        return p;
    }

    static void addEndPoints(JsonObject v, List<double[]> pts) {
        v.add("StartPoint", endPoint(pts.get(0)));
        v.add("EndPoint", endPoint(pts.get(pts.size() - 1)));
        JsonArray mid = new JsonArray();
        for (double[] p : pts.subList(1, pts.size() - 1)) mid.add(endPoint(p));
        v.add("MidPoints", mid);
    }

    /** The viaroute reply (RouteResponse): status 200 with the routes, 207 when there is none. */
    static JsonObject viaRoute(List<double[]> pts, RoadGraph.Opt o, int alternatives) {
        RoadGraph g = graph.copy();
        List<List<RoadGraph.Path>> routes = pts.size() < 2 ? new ArrayList<>() : g.routes(pts, o, alternatives);
        JsonObject v = new JsonObject();
        v.addProperty("status", routes.isEmpty() ? 207 : 200);
        v.addProperty("message", routes.isEmpty() ? "Cannot find route between points" : "Found route between points");
        if (routes.isEmpty()) return v;
        addEndPoints(v, pts);
        JsonArray arr = new JsonArray(), via = new JsonArray();
        for (List<RoadGraph.Path> r : routes) arr.add(g.viaRouteJson(r, o));
        List<RoadGraph.Path> main = routes.get(0);
        for (int i = 0; i <= main.size(); i++) {
            double[] n = g.nodes.get(i < main.size() ? main.get(i).nodes.get(0) : main.get(i - 1).nodes.get(main.get(i - 1).nodes.size() - 1));
            JsonObject p = new JsonObject();
            p.addProperty("Latitude", n[0]);
            p.addProperty("Longitude", n[1]);
            via.add(p);
        }
        v.add("routes", arr);
        v.add("via_points", via);
        return v;
    }

    // ---- accounts, stores, TOTP ----

    static String newToken(String username) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, username);
        return t;
    }

    static String owner(Req r) throws Fail {
        String u = tokens.get(r.header("Authorization"));
        if (u == null) throw new Fail("Vui lòng đăng nhập", "AuthenticationException");
        return u;
    }

    static JsonObject store(String guid) throws Fail {
        JsonObject s = guid == null ? null : stores.get(guid);
        if (s == null) throw new Fail("Không tìm thấy địa điểm " + guid, "NotFoundException");
        return s;
    }

    static JsonObject ownStore(Req r, String guid) throws Fail {
        String u = owner(r);
        JsonObject s = store(guid);
        if (!u.equals(str(s, "_owner"))) throw new Fail("Địa điểm này không thuộc tài khoản của bạn", "UnauthorizedAccessException");
        return s;
    }

    static boolean idFree(String id, String guid) {
        if (empty(id)) return false;
        for (JsonObject p : pois) if (id.equalsIgnoreCase(str(p, "VietbandoId"))) return false;
        for (JsonObject s : stores.values())
            if (id.equalsIgnoreCase(str(s, "VietbandoID")) && !str(s, "Guid").equals(guid)) return false;
        return true;
    }

    /** The checks that a store to insert or update must pass. */
    static void checkStore(JsonObject b, String guid) throws Fail {
        if (empty(str(b, "Name"))) throw new Fail("Tên địa điểm không được để trống", "ArgumentException");
        try {
            wkt(str(b, "Coord"));
        } catch (Exception e) {
            throw new Fail("Tọa độ không hợp lệ: " + str(b, "Coord"), "ArgumentException");
        }
        if (!idFree(str(b, "VietbandoID"), guid))
            throw new Fail("Mã VietbandoID đã được dùng: " + str(b, "VietbandoID"), "ArgumentException");
    }

    /** The code of this step or of the one before or after it (clock drift). */
    static boolean validCode(String code) {
        long t = System.currentTimeMillis() / 30000;
        for (long s = t - 1; s <= t + 1; s++) if (totp.code(s).equals(code)) return true;
        return false;
    }

    // ---- the services, by request path ----

    private static void register() {
        calls.put(ACC + "GetAccessToken", r -> {
            JsonObject b = r.json(), u = users.get(str(b, "Username"));
            if (u == null || str(u, "Password") == null || !str(u, "Password").equals(str(b, "Password")))
                throw new Fail("Tên đăng nhập hoặc mật khẩu không đúng", "AuthenticationException");
            return ok(newToken(str(u, "Username")));
        });
        calls.put(ACC + "GetAccessTokenAdvance", r -> {
            JsonObject b = r.json(), admin = data.getAsJsonObject("admin");
            if (!str(admin, "Username").equals(str(b, "Username")) || !str(admin, "Password").equals(str(b, "Password")))
                throw new Fail("Tài khoản quản trị không đúng", "AuthenticationException");
            String t = UUID.randomUUID().toString().replace("-", "");
            String days = r.query.get("expireDays");
            adminTokens.put(t, System.currentTimeMillis() + 86400000L * (days == null ? 1 : Long.parseLong(days)));
            return ok(t);
        });
        calls.put(ACC + "GetFbAccessToken", r -> {
            Long expiry = adminTokens.get(r.header("Authorization"));
            if (expiry == null || expiry < System.currentTimeMillis())
                throw new Fail("Cần mã truy cập quản trị", "AuthenticationException");
            JsonObject b = r.json(), user = null;
            String email = str(b, "Email");
            if (empty(email)) throw new Fail("Thiếu email", "ArgumentException");
            for (JsonObject u : users.values()) if (email.equalsIgnoreCase(str(u, "Email"))) user = u;
            if (user == null) {
                user = b.deepCopy();
                user.addProperty("Username", email);
                users.put(email, user);
            }
            return ok(newToken(str(user, "Username")));
        });

        calls.put(STORE + "GetStoreTime", r -> ok(System.currentTimeMillis()));
        calls.put(STORE + "CheckVietBanDoID", r -> {
            owner(r);
            JsonObject b = r.json();
            return ok(idFree(str(b, "VietbandoID"), str(b, "Guid")));
        });
        calls.put(STORE + "InsertStore", r -> {
            String u = owner(r);
            JsonObject b = r.json();
            checkStore(b, null);
            String guid = UUID.randomUUID().toString(), now = Instant.now().toString();
            b.addProperty("Guid", guid);
            b.addProperty("CreatedDate", now);
            b.addProperty("ModifiedDate", now);
            b.addProperty("_owner", u);
            b.remove("IsMine");
            stores.put(guid, b);
            return ok(guid);
        });
        calls.put(STORE + "UpdateStore", r -> {
            JsonObject b = r.json(), s = ownStore(r, str(b, "Guid"));
            checkStore(b, str(s, "Guid"));
            for (Map.Entry<String, JsonElement> e : b.entrySet())
                if (!e.getKey().matches("Guid|CreatedDate|IsMine|_owner")) s.add(e.getKey(), e.getValue());
            s.addProperty("ModifiedDate", Instant.now().toString());
            return ok(true);
        });
        calls.put(STORE + "GetMyStores", r -> {
            String u = owner(r);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject s : stores.values())
                if (u.equals(str(s, "_owner"))) {
                    JsonObject o = new JsonObject();
                    o.add("Guid", s.get("Guid"));
                    o.add("Name", s.get("Name"));
                    mine.add(0, o);
                }
            return page(mine, num(r.json(), "nPage", 1), STORE_PAGE);
        });
        calls.put(STORE + "GetStore", r -> {
            JsonObject s = store(str(r.json(), "storeGuid")).deepCopy();
            s.addProperty("IsMine", s.remove("_owner").getAsString().equals(tokens.get(r.header("Authorization"))));
            for (Media m : media.values()) if (m.type == 2 && m.store.equals(str(s, "Guid"))) s.addProperty("Image", m.path);
            return ok(s);
        });
        calls.put(STORE + "DeleteStore", r -> {
            String guid = str(r.json(), "storeGuid");
            ownStore(r, guid);
            stores.remove(guid);
            media.values().removeIf(m -> m.store.equals(guid));
            return ok(true);
        });
        calls.put(STORE + "UploadStoreMedia", r -> {
            JsonObject s = ownStore(r, r.query.get("store_guid"));
            if (r.body.length == 0) throw new Fail("Tệp rỗng", "ArgumentException");
            Media m = new Media();
            m.id = nextMediaId++;
            m.store = str(s, "Guid");
            m.type = Integer.parseInt(r.query.getOrDefault("nMediaType", "0"));
            m.mime = r.query.getOrDefault("strMimeType", "application/octet-stream");
            m.bytes = r.body;
            m.path = base + "/media/" + m.id + "/" + URLEncoder.encode(r.query.getOrDefault("strName", "file"), "UTF-8");
            media.put(m.id, m);
            return ok(m.path);
        });
        calls.put(STORE + "GetStoreMedia", r -> {
            String guid = str(store(str(r.json(), "storeGuid")), "Guid");
            JsonArray list = new JsonArray();
            for (Media m : media.values())
                if (m.store.equals(guid)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Id", m.id);
                    o.addProperty("Path", m.path);
                    o.addProperty("Type", m.type);
                    list.add(o);
                }
            JsonObject o = ok(null);
            o.addProperty("TotalCount", list.size());
            o.add("List", list);
            return o;
        });
        calls.put(STORE + "DeleteStoreMedia", r -> {
            owner(r);
            Media m = media.get((int) num(r.json(), "nMediaId", -1));
            if (m == null) throw new Fail("Không tìm thấy ảnh", "NotFoundException");
            ownStore(r, m.store);
            media.remove(m.id);
            return ok(true);
        });

        calls.put(STORE + "SearchNearBy", r -> {
            JsonObject b = r.json();
            List<JsonObject> found = match(str(b, "Keyword"));
            if (b.has("Point") && b.get("Point").isJsonObject()) {
                final double[] at = latLon(b.getAsJsonObject("Point"));
                double radius = num(b, "Radius", 0);
                if (radius > 0) found.removeIf(p -> RoadGraph.dist(at, latLon(p)) > radius);
                found.sort(Comparator.comparingDouble(p -> RoadGraph.dist(at, latLon(p))));
            }
            return page(found, num(b, "Page", 1), num(b, "PageSize", 10));
        });
        calls.put(V3 + "SearchAll", r -> {
            JsonObject b = r.json();
            List<JsonObject> found = match(str(b, "Keyword"));
            if (b.has("Lx") && b.has("Ly") && b.has("Rx") && b.has("Ry")) {
                double x1 = num(b, "Lx", 0), y1 = num(b, "Ly", 0), x2 = num(b, "Rx", 0), y2 = num(b, "Ry", 0);
                found.removeIf(p -> {
                    double[] ll = latLon(p);
                    return ll[1] < Math.min(x1, x2) || ll[1] > Math.max(x1, x2) || ll[0] < Math.min(y1, y2) || ll[0] > Math.max(y1, y2);
                });
            }
            if (b.has("IsOrder") && b.get("IsOrder").getAsBoolean())
                found.sort(Comparator.comparing(p -> norm(str(p, "Name"))));
            return page(found, num(b, "Page", 1), num(b, "PageSize", 10));
        });
        calls.put(STORE + "WhatHere", r -> ok(placeAt(latLon(r.json()), 30)));
        calls.put(V3 + "ReverseGeoCoding", r -> {
            JsonObject b = r.json();
            return ok(placeAt(latLon(b), num(b, "Radius", 0) > 0 ? num(b, "Radius", 0) : 30));
        });

        calls.put(V2 + "GetDistancesOnPaths", r -> {
            JsonObject b = r.json();
            RoadGraph.Opt o = new RoadGraph.Opt((int) num(b, "TransportType", 2), "true".equals(str(b, "AlleyAvoidance")), RoadGraph.SHORT);
            if (!b.has("Source")) throw new Fail("Thiếu điểm xuất phát", "ArgumentException");
            return ok(graph.distances(latLon(b.getAsJsonObject("Source")), points(b, "Destinations"), o));
        });
        calls.put(V3 + "FindShortestPath", r -> {
            JsonObject b = r.json();
            List<double[]> pts = points(b, "Points");
            if (pts.size() < 2) throw new Fail("Cần ít nhất hai điểm", "ArgumentException");
            RoadGraph.Opt o = new RoadGraph.Opt((int) num(b, "TransportType", 2), "true".equals(str(b, "AlleyAvoidance")), RoadGraph.SHORT);
            RoadGraph g = graph.copy();
            List<List<RoadGraph.Path>> routes = g.routes(pts, o, 0);
            if (routes.isEmpty()) throw new Fail("Không tìm thấy đường đi", "RouteNotFoundException");
            JsonObject v = g.shortestPathJson(routes.get(0), pts, o);
            addEndPoints(v, pts);
            return ok(v);
        });
        calls.put(V2 + "ViaRoute", r -> {
            JsonObject b = r.json();
            RoadGraph.Opt o = new RoadGraph.Opt((int) num(b, "VehicleType", 2), false, (int) num(b, "RouteCriteria", 0));
            JsonObject v = viaRoute(points(b, "Points"), o, (int) num(b, "Alternative", 0));
            JsonObject res = v.get("status").getAsInt() == 200 ? ok(v) : error("Không tìm thấy đường đi", "RouteNotFoundException");
            res.add("Value", v);
            return res;
        });
        Call viaGet = r -> {
            int crit = r.query.containsKey("crit") ? Integer.parseInt(r.query.get("crit"))
                    : "1".equals(r.query.get("traf")) ? RoadGraph.TRAFFIC : RoadGraph.FAST;
            RoadGraph.Opt o = new RoadGraph.Opt(Integer.parseInt(r.query.getOrDefault("veh", "2")), false, crit);
            return viaRoute(RoadGraph.decode(r.query.getOrDefault("locs", "")), o, Integer.parseInt(r.query.getOrDefault("alt", "0")));
        };
        calls.put("/StreetFinder/viaroute", viaGet);
        calls.put("/viaroute", viaGet);
        calls.put("/Notification.json", r -> data.get("version"));
    }
}
