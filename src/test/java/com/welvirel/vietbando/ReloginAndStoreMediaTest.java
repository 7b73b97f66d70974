/*
 * Tests of the daily relogin and of store media, run under Robolectric against the app's own
 * tasks. Each test builds its own login state in AppSharedPreferences and in the static
 * Settings.storeToken, then runs tasks through ServicesTest.run or the local errors helper and
 * checks either the saved login or the media list read back by store guid. The relogin tests seed
 * a user stamped two days back with the token "stale-token". The media tests first create a store
 * through newStore, which logs in and saves a fresh user. Settings.storeToken is shared static
 * state: tests empty it to draw the "Vui lòng đăng nhập" error and, where later calls need it, put
 * it back.
 */
package com.welvirel.vietbando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.welvirel.vietbando.activity.LoginActivity;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.POIStore;
import com.welvirel.vietbando.model.User;
import com.welvirel.vietbando.task.add_point.AddMediaTask;
import com.welvirel.vietbando.task.add_point.AddPointTask;
import com.welvirel.vietbando.task.add_point.ResultAddPoint;
import com.welvirel.vietbando.task.get_store.DeleteMediaTask;
import com.welvirel.vietbando.task.get_store.GetStoreMediaTask;
import com.welvirel.vietbando.task.get_store.ParamsGetStoreDetail;
import com.welvirel.vietbando.task.get_store.ResultGetStoreMedia;
import com.welvirel.vietbando.task.login.Authentication;
import com.welvirel.vietbando.task.login.LoginTask;
import com.welvirel.vietbando.task.get_store.GetStoresTask;
import com.welvirel.vietbando.task.get_store.ParamsGetStores;
import com.welvirel.vietbando.widget.LoaderListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/** The daily relogin, and the upload and deletion of a store's media, each shown through the app's own code. */
@RunWith(RobolectricTestRunner.class)
public class ReloginAndStoreMediaTest {
    /**
     * Robolectric's application context; it is used for the shared preferences, for the cache
     * directory that file writes into, and for the ServicesTest.run calls that take a context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so each test sets up the login, token and store state it relies
        // on by itself.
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
        // Two days in milliseconds is 2 * 24 * 3600 * 1000 = 172,800,000. The last factor is a
        // long, so the product is computed as a long.
        user.time = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        AppSharedPreferences.getInstance(context).saveLoginUser(user);
        // The token goes into both the saved user and Settings.storeToken, so the next store call
        // starts from the old token, as a restored login would.
        Settings.storeToken = user.token;
    }

    @Test
    public void aStoreCallAfterTheDailyReloginSendsTheRenewedToken() {
        staleLogin(false);
        // The task passes the context, and a null error is the only check. It means the call went
        // through even though it started from the old token.
        ServicesTest.Got got = ServicesTest.run(l -> new GetStoresTask(new ParamsGetStores(), l), context);
        assertNull(got.error);
    }

    @Test
    public void theFacebookReloginKeepsTheRenewedToken() {
        staleLogin(true);
        assertNull(ServicesTest.run(l -> new GetStoresTask(new ParamsGetStores(), l), context).error);
        User saved = AppSharedPreferences.getInstance(context).getLoginUser();
        // After the relogin, the saved user and Settings.storeToken must hold the same token, and
        // it must not be the old one.
        assertEquals(Settings.storeToken, saved.token);
        assertNotEquals("stale-token", saved.token);
    }

    @Test
    public void aRefusedDailyReloginKeepsTheSavedToken() {
        staleLogin(false);
        AppSharedPreferences pref = AppSharedPreferences.getInstance(context);
        User user = pref.getLoginUser();
        // A wrong password is saved, so the relogin that checkAndRelogin attempts is refused.
        user.password = "wrong";
        pref.saveLoginUser(user);
        // Called directly rather than through a store task, so only the relogin path runs.
        LoginActivity.checkAndRelogin(context);
        // A refused relogin must leave both the old token and its two-day-old time stamp in the
        // preferences.
        assertEquals("stale-token", pref.getLoginUser().token);
        assertEquals(user.time, pref.getTimeToken());
    }

    /** AddPointScreen uploads a logo with no photos through AddMediaTask; the upload is reported as done. */
    @Test
    public void aLogoWithoutPhotosIsUploadedAndReportedDone() throws Exception {
        String guid = newStore();
        File logo = file("logo.jpg");
        // The logo path is given with an empty photo list; a null error means the upload was
        // reported as finished.
        assertNull(ServicesTest.run(l -> new AddMediaTask(logo.getPath(), new ArrayList<>(), guid, l)).error);
        ParamsGetStoreDetail store = new ParamsGetStoreDetail();
        store.storeGuid = guid;
        // Reads the store's media back by the same guid and checks the type of the first entry, so
        // an upload stored as another kind of media fails here.
        assertEquals(2, ((ResultGetStoreMedia) ServicesTest.run(l -> new GetStoreMediaTask(store, l)).result).list.get(0).type);
    }

    /** Logs in as LoginActivity does and adds a store; its guid. */
    private String newStore() {
        // The login result is not checked. The token line below reads Settings.storeToken right
        // after this call, so it relies on the login having set it.
        ServicesTest.run(l -> new LoginTask(new Authentication("demo", "demo123"), l));
        User user = new User(); // saved as LoginActivity does
        user.userName = "demo";
        user.password = "demo123";
        user.token = Settings.storeToken;
        // Stamped with the current time, unlike staleLogin's two-day-old stamp.
        user.time = System.currentTimeMillis();
        AppSharedPreferences.getInstance(context).saveLoginUser(user);
        POI poi = new POI();
        poi.name = "Tiệm hoa Cúc";
        poi.latitude = 10.7762;
        poi.longitude = 106.7005;
        // The add-point result's value is returned as the new store's guid, which the media tasks
        // and GetStoreMediaTask take.
        return ((ResultAddPoint) ServicesTest.run(l -> new AddPointTask(new POIStore(poi), l), context).result).value;
    }

    /**
     * Writes the file's own name as its content, so each file exists and is non-empty until a test
     * deletes it.
     */
    private File file(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    /** Runs the task to its end; the messages of the errors it reported, those off the main thread marked. */
    private static List<String> errors(Function<LoaderListener, AsyncTask<Object, Void, ?>> make) {
        // Synchronized because onError may be called from a thread other than the test's; those
        // calls are prefixed "off main: ".
        List<String> errors = Collections.synchronizedList(new ArrayList<>());
        // The listener is handed to the factory before the task exists, so every error the task
        // reports passes through this onError.
        AsyncTask<Object, Void, ?> task = make.apply(new ServicesTest.Got() {
            public void onError(Exception e) {
                errors.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off main: ") + e.getMessage());
            }
        });
        task.execute();
        // Waits only for the task's FINISHED status; the list is returned as it stands at that
        // moment.
        TestUtil.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return errors;
    }

    @Test
    public void failedMediaUploadsAreReportedOnceWithTheCause() throws Exception {
        String guid = newStore();
        File photo = file("photo.jpg"), logo = file("logo.jpg");
        File gone = file("gone.jpg");
        // The path still names the file, but nothing is on disk, so the upload must fail on
        // reading it.
        gone.delete(); // picked, then removed from the device
        List<String> missing = errors(l -> new AddMediaTask(null, new ArrayList<>(Arrays.asList(gone.getPath())), guid, l));
        // The missing file must give exactly one error, and its message must name the file.
        assertEquals(1, missing.size());
        assertTrue(missing.get(0).contains("gone.jpg"));
        Settings.storeToken = ""; // logged out: the service rejects the uploads
        // Comparing the whole list checks three things at once: exactly one error, this message,
        // and no "off main: " prefix, so it was reported on the main thread.
        assertEquals(Arrays.asList("Vui lòng đăng nhập"), errors(l -> new AddMediaTask(null, new ArrayList<>(Arrays.asList(photo.getPath())), guid, l)));
        // The same check for a logo-only upload.
        assertEquals(Arrays.asList("Vui lòng đăng nhập"), errors(l -> new AddMediaTask(logo.getPath(), new ArrayList<>(), guid, l)));
    }

    @Test
    public void mediaDeletionsReportTheirOutcomeOnce() throws Exception {
        String guid = newStore();
        File photo = file("photo.jpg");
        // The upload result is not checked; the media list read next must hold the photo for
        // get(0) to succeed.
        ServicesTest.run(l -> new AddMediaTask(null, new ArrayList<>(Arrays.asList(photo.getPath())), guid, l));
        ParamsGetStoreDetail store = new ParamsGetStoreDetail();
        store.storeGuid = guid;
        // The first media entry's id, turned into a string, is the only id deleted below.
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("" + ((ResultGetStoreMedia) ServicesTest.run(l -> new GetStoreMediaTask(store, l)).result).list.get(0).id));
        // "x" is no numeric id; the single error must quote it as "x".
        List<String> notANumber = errors(l -> new DeleteMediaTask(new ArrayList<>(Arrays.asList("x")), l));
        assertEquals(1, notANumber.size());
        assertTrue(notANumber.get(0).contains("\"x\""));
        // The token is kept so it can be put back after the logged-out call.
        String token = Settings.storeToken;
        Settings.storeToken = "";
        // With an empty token the deletion must be refused once, on the main thread.
        assertEquals(Arrays.asList("Vui lòng đăng nhập"), errors(l -> new DeleteMediaTask(ids, l)));
        Settings.storeToken = token;
        // With the token restored, the same ids delete without any error, and the store's media
        // list is then empty.
        assertEquals(Collections.emptyList(), errors(l -> new DeleteMediaTask(ids, l)));
        assertEquals(0, ((ResultGetStoreMedia) ServicesTest.run(l -> new GetStoreMediaTask(store, l)).result).list.size());
    }
}
