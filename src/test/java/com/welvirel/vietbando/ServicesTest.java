/*
 * Drives the app's network tasks end to end against the web-service replacement and its data set,
 * using the same parameters the app passes. run() hands each task a Got listener, executes it and
 * waits until the listener holds a result or an error, so every test reads outcomes in order.
 * Within a test the order of calls matters. AddPointTask fails before a login, and the guid it
 * returns feeds every later store call. metres() gives straight-line distances that serve as lower
 * bounds for road lengths.
 */
package com.welvirel.vietbando;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.vietbando.vietbandosdk.geometry.LatLng;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.POIStore;
import com.welvirel.vietbando.model.Result;
import com.welvirel.vietbando.task.add_point.AddMediaTask;
import com.welvirel.vietbando.task.add_point.AddPointTask;
import com.welvirel.vietbando.task.add_point.ResultAddPoint;
import com.welvirel.vietbando.task.add_point.ResultGetStoreTime;
import com.welvirel.vietbando.task.add_point.UpdatePointTask;
import com.welvirel.vietbando.task.check_ver.CheckVerTask;
import com.welvirel.vietbando.task.check_ver.ResultCheckVersion;
import com.welvirel.vietbando.task.distance.GetDistancesTask;
import com.welvirel.vietbando.task.distance.ParamsGetDistances;
import com.welvirel.vietbando.task.distance.ResultGetDistances;
import com.welvirel.vietbando.task.find_route.FindRouteTask;
import com.welvirel.vietbando.task.find_route.FindShortestPath;
import com.welvirel.vietbando.task.find_route.ParamViaRoute;
import com.welvirel.vietbando.task.find_route.ParamsFindShortestPath;
import com.welvirel.vietbando.task.find_route.ResultFindShortestPath;
import com.welvirel.vietbando.task.find_route.ResultViaRoute;
import com.welvirel.vietbando.task.find_route.ViaRouteTask;
import com.welvirel.vietbando.task.get_store.DeleteMediaTask;
import com.welvirel.vietbando.task.get_store.DeleteStoreTask;
import com.welvirel.vietbando.task.get_store.GetStoreDetailTask;
import com.welvirel.vietbando.task.get_store.GetStoreMediaTask;
import com.welvirel.vietbando.task.get_store.GetStoreTimeTask;
import com.welvirel.vietbando.task.get_store.GetStoresTask;
import com.welvirel.vietbando.task.get_store.ParamsGetStoreDetail;
import com.welvirel.vietbando.task.get_store.ParamsGetStores;
import com.welvirel.vietbando.task.get_store.ResultGetStoreDetail;
import com.welvirel.vietbando.task.get_store.ResultGetStoreMedia;
import com.welvirel.vietbando.task.get_store.ResultGetStores;
import com.welvirel.vietbando.task.login.Authentication;
import com.welvirel.vietbando.task.login.LoginFBTask;
import com.welvirel.vietbando.task.login.LoginTask;
import com.welvirel.vietbando.task.login.ParamsLogin;
import com.welvirel.vietbando.task.login.ResultLogin;
import com.welvirel.vietbando.task.login.ResultLoginFB;
import com.welvirel.vietbando.task.reverse_geocoding.ParamsReverseGeocoding;
import com.welvirel.vietbando.task.reverse_geocoding.ResultReverseGeocoding;
import com.welvirel.vietbando.task.reverse_geocoding.ReverseGeocodingTask;
import com.welvirel.vietbando.task.search.ParamsSearchAll;
import com.welvirel.vietbando.task.search.ParamsSearchNearBy;
import com.welvirel.vietbando.task.search.ResultSearchAll;
import com.welvirel.vietbando.task.search.SearchNearByTask;
import com.welvirel.vietbando.task.search.SearchTask;
import com.welvirel.vietbando.task.what_here.ParamsWhatHere;
import com.welvirel.vietbando.task.what_here.ResultWhatIsHere;
import com.welvirel.vietbando.task.what_here.WhatHereTask;
import com.welvirel.vietbando.widget.LoaderListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/** The app's service tasks against the web-service replacement, as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    // places of the replacement's data set
    static final double[] HOTEL_BEN_THANH = {10.773736, 106.699215}, HOTEL_HOA_SEN = {10.777116, 106.705821},
            POST_OFFICE = {10.77934, 106.701051}, GARAGE = {10.777418, 106.699643}, PHO_HOA = {10.780355, 106.70127};

    /**
     * This is the application context, passed as an execute parameter to the tasks that take one
     * (adding, updating and listing stores).
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Keeps whatever the task reports. onLoading is ignored, and run stops waiting once either
     * field is set.
     */
    static class Got implements LoaderListener {
        Result result;
        Exception error;

        public void onLoading() {
        }

        public void onSuccess(Result r) {
            result = r;
        }

        public void onError(Exception e) {
            error = e;
        }
    }

    /**
     * The factory receives the listener because each task takes it in its constructor. params go
     * to execute, which is how the store tasks get the context.
     */
    static Got run(Function<LoaderListener, AsyncTask<Object, Void, ?>> task, Object... params) {
        Got got = new Got();
        task.apply(got).execute(params);
        TestUtil.waitFor(() -> got.result != null || got.error != null);
        return got;
    }

    /**
     * Straight-line distance in metres between two {lat, lng} pairs, from
     * Location.distanceBetween, which writes the result into d[0].
     */
    static double metres(double[] a, double[] b) {
        float[] d = new float[1];
        Location.distanceBetween(a[0], a[1], b[0], b[1], d);
        return d[0];
    }

    @Before
    public void setUp() {
        TestUtil.freshStart();
    }

    @Test
    public void loginChecksThePasswordAndFacebookSignInCreatesTheUser() throws Exception {
        Got bad = run(l -> new LoginTask(new Authentication("demo", "wrong"), l));
        // A wrong password is reported through onError with the message "Error", and
        // Settings.storeToken keeps its starting value.
        assertEquals("Error", bad.error.getMessage());
        assertEquals("", Settings.storeToken);

        Got ok = run(l -> new LoginTask(new Authentication("demo", "demo123"), l));
        assertEquals(((ResultLogin) ok.result).token, Settings.storeToken);
        // A successful login stores the returned token in Settings; the token is expected to be 32
        // characters long.
        assertEquals(32, Settings.storeToken.length());

        ParamsLogin fb = new ParamsLogin();
        fb.email = "new.user@example.com";
        fb.firstname = "Hoa";
        // A Facebook sign-in with an email the data set does not hold is expected to succeed and
        // store its returned value as the token.
        Got fbLogin = run(l -> new LoginFBTask(fb, l));
        assertEquals(((ResultLoginFB) fbLogin.result).value, Settings.storeToken);
    }

    @Test
    public void searchesMatchWithoutDiacriticsNearestFirst() {
        ParamsSearchNearBy near = new ParamsSearchNearBy();
        // The keyword is upper case and has no diacritics, yet it should still match names written
        // as "Cà phê".
        near.keyword = "CA PHE";
        near.page = 1;
        // A page size of 2 caps this page, while hasMoreItem and totalCount show at least five
        // matches in all. The place nearest to GARAGE comes first.
        near.pageSize = 2;
        near.setPoint(GARAGE[0], GARAGE[1]);
        ResultSearchAll first = (ResultSearchAll) run(l -> new SearchNearByTask(near, l)).result;
        assertEquals(2, first.pois.length);
        assertTrue(first.hasMoreItem && first.totalCount >= 5);
        assertEquals("Cà phê Hẻm", first.pois[0].name);

        ParamsSearchAll all = new ParamsSearchAll();
        all.keyword = "pho hoa";
        all.page = 1;
        all.pageSize = 10;
        ResultSearchAll found = (ResultSearchAll) run(l -> new SearchTask(all, l)).result;
        assertEquals("Phở Hòa Lý Tự Trọng", found.pois[0].name);
    }

    @Test
    public void whatHereReverseGeocodingAndDistancesByRoad() {
        // The point is 0.0001 degrees of longitude east of the post office, about 11 m at this
        // latitude, and it still resolves to the post office.
        ResultWhatIsHere here = (ResultWhatIsHere) run(l -> new WhatHereTask(new ParamsWhatHere(POST_OFFICE[0], POST_OFFICE[1] + 0.0001), l)).result;
        assertEquals("Bưu điện Thành phố", here.poi.name);
        assertEquals("Phường Bến Nghé", here.poi.ward);
        ResultReverseGeocoding rev = (ResultReverseGeocoding) run(l -> new ReverseGeocodingTask(
                new ParamsReverseGeocoding(10.7732, 106.6988, 100f), l)).result;
        assertEquals("Chợ Bến Thành", rev.value.name);
        // The street part is removed before comparing, which leaves the ward, district and city.
        assertEquals("Phường Bến Thành, Quận 1, Thành Phố Hồ Chí Minh", rev.value.getAddressWithoutNumber().replace("Lê Lợi, ", ""));

        ParamsGetDistances params = new ParamsGetDistances();
        params.setSource(GARAGE[0], GARAGE[1]);
        params.addDestination(PHO_HOA[0], PHO_HOA[1]);
        params.addDestination(POST_OFFICE[0], POST_OFFICE[1]);
        // The third destination lies far from every place in the data set, and its distance is
        // expected to come back as -1. The other distances are returned in destination order.
        params.addDestination(21.03, 105.85);
        params.transporttype = Settings.TRANSPORT_MOTOR;
        double[] byRoad = ((ResultGetDistances) run(l -> new GetDistancesTask(params, l)).result).value;
        // Each road distance must exceed the straight-line distance between the same two points.
        assertTrue(byRoad[0] > metres(GARAGE, PHO_HOA) && byRoad[1] > metres(GARAGE, POST_OFFICE));
        assertEquals(-1, byRoad[2], 0);
    }

    @Test
    public void routesGoOverTheGraphWithTurnsAndAlternatives() {
        ParamsFindShortestPath find = new ParamsFindShortestPath();
        find.addPoint(new LatLng(HOTEL_BEN_THANH[0], HOTEL_BEN_THANH[1]));
        find.addPoint(new LatLng(HOTEL_HOA_SEN[0], HOTEL_HOA_SEN[1]));
        find.transportType = Settings.TRANSPORT_MOTOR;
        FindShortestPath path = ((ResultFindShortestPath) run(l -> new FindRouteTask(find, l)).result).value;
        FindShortestPath.Step[] steps = path.resultScript.legs[0].steps;
        assertEquals("Khách sạn Bến Thành", path.startPoint.name);
        assertEquals("Khách sạn Hoa Sen", path.endPoint.name);
        // The two steps' dir and name fields are joined into one string, so the turn codes are
        // compared as the strings the service returns.
        assertEquals("10 Lê Lợi, 3 Hai Bà Trưng", steps[0].dir + " " + steps[0].name + ", " + steps[1].dir + " " + steps[1].name);
        // The step lengths add up to the path length within 1 m.
        assertEquals(path.pathLength, steps[0].len + steps[1].len, 1);
        assertTrue(path.pathLength > metres(HOTEL_BEN_THANH, HOTEL_HOA_SEN));

        ParamViaRoute via = new ParamViaRoute();
        via.addPoint(HOTEL_BEN_THANH[0], HOTEL_BEN_THANH[1]);
        via.addPoint(HOTEL_HOA_SEN[0], HOTEL_HOA_SEN[1]);
        via.routecriteria = Settings.PT_SHORT;
        via.vehicletype = Settings.TRANSPORT_MOTOR;
        // parseResult turns the response into a list of routes; index 0 is the main route and the
        // rest are alternatives.
        List<FindShortestPath> routes = ((ResultViaRoute) run(l -> new ViaRouteTask(via, l)).result).value.parseResult();
        assertTrue(routes.size() >= 2);
        FindShortestPath main = routes.get(0);
        // The main via-route is expected to match the FindRouteTask path in length and in its
        // first coordinate, and to contain the same "3" step.
        assertEquals(path.pathLength, main.pathLength, 1);
        assertArrayEquals(path.fullPath[0][0], main.fullPath[0][0], 1e-6);
        assertEquals("3", main.resultScript.legs[0].steps[1].dir);

        // via is reused with a far point added. No route is then found, and the task reports this
        // through onError with the message asserted.
        via.addPoint(21.03, 105.85);
        assertEquals("Không tìm thấy đường đi", run(l -> new ViaRouteTask(via, l)).error.getMessage());
    }

    @Test
    public void storesAndTheirMediaNeedALoginAndAreKept() throws Exception {
        POI poi = new POI();
        poi.name = "Tiệm bánh Hương";
        poi.number = "70";
        poi.street = "Lê Lợi";
        poi.categorycode = 9361;
        poi.latitude = 10.7762;
        poi.longitude = 106.7005;
        // Without a login the add is rejected. The context goes in as the execute parameter.
        assertEquals("Vui lòng đăng nhập", run(l -> new AddPointTask(new POIStore(poi), l), context).error.getMessage());

        // Logging in as another user stores the token that the later store calls depend on.
        run(l -> new LoginTask(new Authentication("lan.tran", "matkhau456"), l));
        // The add returns the new store's guid, which every later call uses.
        String guid = ((ResultAddPoint) run(l -> new AddPointTask(new POIStore(poi), l), context).result).value;
        File logo = file("logo.jpg", "LOGO"), photo = file("photo.jpg", "PHOTO");
        // One logo path and a list of one photo path are uploaded for that guid.
        run(l -> new AddMediaTask(logo.getPath(), new ArrayList<>(Arrays.asList(photo.getPath())), guid, l));

        ParamsGetStoreDetail store = new ParamsGetStoreDetail();
        store.storeGuid = guid;
        List<ResultGetStoreMedia.StoreMedia> media = ((ResultGetStoreMedia) run(l -> new GetStoreMediaTask(store, l)).result).list;
        assertEquals(2, media.size());
        // The media come back logo first, with type 2, and then the photo. Each path is a URL
        // whose content equals what file() wrote.
        assertEquals("LOGO", read(media.get(0).path));
        assertEquals(2, media.get(0).type);
        assertEquals("PHOTO", read(media.get(1).path));
        ResultGetStoreDetail detail = (ResultGetStoreDetail) run(l -> new GetStoreDetailTask(store, l)).result;
        // vietbandoid is derived from the name by dropping diacritics and turning spaces into
        // underscores, so "Tiệm bánh Hương" gives "Tiem_banh_Huong".
        assertEquals("Tiem_banh_Huong", detail.value.vietbandoid);
        assertTrue(detail.value.isMine);
        assertEquals(media.get(0).path, detail.value.image);

        POIStore changed = detail.value;
        changed.name = "Tiệm bánh Hương Mới";
        // The update passes the photo's id as a string in its last list. After it, and after the
        // delete of the logo below, no media remain.
        run(l -> new UpdatePointTask(changed, null, null, new ArrayList<>(Arrays.asList("" + media.get(1).id)), l), context);
        run(l -> new DeleteMediaTask(new ArrayList<>(Arrays.asList("" + media.get(0).id)), l));
        assertEquals(0, ((ResultGetStoreMedia) run(l -> new GetStoreMediaTask(store, l)).result).list.size());
        ResultGetStores mine = (ResultGetStores) run(l -> new GetStoresTask(new ParamsGetStores(), l), context).result;
        assertEquals("Tiệm bánh Hương Mới", mine.list.get(0).name);
        // The id is derived again from the new name: "Tiệm bánh Hương Mới" gives
        // "Tiem_banh_Huong_Moi".
        assertEquals("Tiem_banh_Huong_Moi", ((ResultGetStoreDetail) run(l -> new GetStoreDetailTask(store, l)).result).value.vietbandoid);

        run(l -> new DeleteStoreTask(store, l));
        // After deletion the detail lookup fails, and its message starts with the text asserted.
        assertTrue(run(l -> new GetStoreDetailTask(store, l)).error.getMessage().startsWith("Không tìm thấy địa điểm"));
    }

    @Test
    public void storeClockAndVersionNotice() {
        // Both tasks take only the listener. The store time is expected to fall within 5 s of the
        // local clock.
        ResultGetStoreTime time = (ResultGetStoreTime) run(GetStoreTimeTask::new).result;
        assertEquals(System.currentTimeMillis(), time.value, 5000);
        ResultCheckVersion version = (ResultCheckVersion) run(CheckVerTask::new).result;
        assertEquals(2, version.ver);
        assertTrue(version.message.length() > 0);
    }

    private File file(String name, String content) throws Exception {
        // The file is written to the app's cache directory, and an existing file of that name is
        // overwritten.
        File f = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
        }
        return f;
    }

    private static String read(String url) throws Exception {
        // Opens the media URL and reads one chunk of up to 64 bytes, which is enough for the short
        // LOGO and PHOTO contents. The String is built only from the bytes read.
        try (InputStream in = new URL(url).openStream()) {
            byte[] b = new byte[64];
            return new String(b, 0, in.read(b), "UTF-8");
        }
    }
}
