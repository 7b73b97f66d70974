package com.welvirel.vietbando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.welvirel.vietbando.activity.LoginActivity;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.POIStore;
import com.welvirel.vietbando.model.User;
import com.welvirel.vietbando.task.add_point.AddMediaTask;
import com.welvirel.vietbando.task.add_point.AddPointTask;
import com.welvirel.vietbando.task.add_point.ResultAddPoint;
import com.welvirel.vietbando.task.get_store.GetStoreMediaTask;
import com.welvirel.vietbando.task.get_store.ParamsGetStoreDetail;
import com.welvirel.vietbando.task.get_store.ResultGetStoreMedia;
import com.welvirel.vietbando.task.login.Authentication;
import com.welvirel.vietbando.task.login.LoginTask;
import com.welvirel.vietbando.task.get_store.GetStoresTask;
import com.welvirel.vietbando.task.get_store.ParamsGetStores;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Mends in the place, store and login code, each shown through the app's own code. */
@RunWith(RobolectricTestRunner.class)
public class PlaceFixesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestUtil.freshStart();
    }

    /** A login saved two days ago whose token the service no longer takes, as MainActivity restores it. */
    private void staleLogin(boolean facebook) {
        User user = new User();
        user.isFB = facebook;
        user.userName = "demo";
        user.password = "demo123";
        user.email = "demo@example.com";
        user.firstName = "Minh";
        user.lastName = "Nguyễn";
        user.gender = "male";
        user.token = "stale-token";
        user.time = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        AppSharedPreferences.getInstance(context).saveLoginUser(user);
        Settings.storeToken = user.token;
    }

    @Test
    public void aStoreCallAfterTheDailyReloginSendsTheRenewedToken() {
        staleLogin(false);
        ServicesTest.Got got = ServicesTest.run(l -> new GetStoresTask(new ParamsGetStores(), l), context);
        assertNull(got.error);
    }

    @Test
    public void theFacebookReloginKeepsTheRenewedToken() {
        staleLogin(true);
        assertNull(ServicesTest.run(l -> new GetStoresTask(new ParamsGetStores(), l), context).error);
        User saved = AppSharedPreferences.getInstance(context).getLoginUser();
        assertEquals(Settings.storeToken, saved.token);
        assertNotEquals("stale-token", saved.token);
    }

    @Test
    public void aRefusedDailyReloginKeepsTheSavedToken() {
        staleLogin(false);
        AppSharedPreferences pref = AppSharedPreferences.getInstance(context);
        User user = pref.getLoginUser();
        user.password = "wrong";
        pref.saveLoginUser(user);
        LoginActivity.checkAndRelogin(context);
        assertEquals("stale-token", pref.getLoginUser().token);
        assertEquals(user.time, pref.getTimeToken());
    }

    /** AddPointScreen uploads a logo with no photos through AddMediaTask; the upload is reported as done. */
    @Test
    public void aLogoWithoutPhotosIsUploadedAndReportedDone() throws Exception {
        ServicesTest.run(l -> new LoginTask(new Authentication("demo", "demo123"), l));
        User user = new User(); // saved as LoginActivity does
        user.userName = "demo";
        user.password = "demo123";
        user.token = Settings.storeToken;
        user.time = System.currentTimeMillis();
        AppSharedPreferences.getInstance(context).saveLoginUser(user);
        POI poi = new POI();
        poi.name = "Tiệm hoa Cúc";
        poi.latitude = 10.7762;
        poi.longitude = 106.7005;
        String guid = ((ResultAddPoint) ServicesTest.run(l -> new AddPointTask(new POIStore(poi), l), context).result).value;
        File logo = new File(context.getCacheDir(), "logo.jpg");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            out.write("LOGO".getBytes());
        }
        assertNull(ServicesTest.run(l -> new AddMediaTask(logo.getPath(), new ArrayList<>(), guid, l)).error);
        ParamsGetStoreDetail store = new ParamsGetStoreDetail();
        store.storeGuid = guid;
        assertEquals(2, ((ResultGetStoreMedia) ServicesTest.run(l -> new GetStoreMediaTask(store, l)).result).list.get(0).type);
    }
}
