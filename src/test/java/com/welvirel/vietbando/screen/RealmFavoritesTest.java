/*
 * Exercises favourites stored in the default Realm through the screens' private methods, called by
 * reflection, and reads them back through MyFavoriteScreen.RefreshTask. call invokes one POI
 * method and then sleeps, so each bookmark gets a later timestamp and the newest-first order is
 * well defined. favourites runs the task, blocks on get, and idles the main looper so
 * onPostExecute has filled the list before it returns.
 */
package com.welvirel.vietbando.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.POIModel;
import com.welvirel.vietbando.widget.AsynTaskListener;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Favourites kept in Realm (as App configures it) through the screens' own code: the detail screen's
 * toggle, MyFavoriteScreen's list task and its remove, MyStoreScreen's clearing of a deleted store.
 */
@RunWith(RobolectricTestRunner.class)
public class RealmFavoritesTest {

    private static void call(Object screen, String method, POI poi) throws Exception {
        // getDeclaredMethod finds methods declared on that exact class, private ones included, but
        // not inherited ones.
        Method m = screen.getClass().getDeclaredMethod(method, POI.class);
        m.setAccessible(true);
        m.invoke(screen, poi);
        Thread.sleep(5); // bookmarkedDate comes from System.currentTimeMillis
    }

    private static POI poi(String id, String name) {
        POI poi = new POI();
        poi.vietbandoid = id;
        poi.name = name;
        return poi;
    }

    /** The names in MyFavoriteScreen's list, loaded by its RefreshTask. */
    private static List<String> favourites() throws Exception {
        final List<String> names = new ArrayList<>();
        MyFavoriteScreen.RefreshTask task = new MyFavoriteScreen.RefreshTask(new AsynTaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                for (POI poi : (List<POI>) result) {
                    names.add(poi.name);
                }
            }
        });
        task.execute();
        // get waits for the background work; onPostExecute is posted to the paused main looper and
        // only runs on idle.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    @Test
    public void toggledFavouritesAreListedNewestFirstAndRemovedOnesAreGone() throws Exception {
        DetailItemScreenNew detail = new DetailItemScreenNew();
        POI market = poi("vbd-1", "Cho Ben Thanh");
        POI museum = poi("vbd-2", "Bao tang");
        // The place has no id, only a name and street, and is still expected in the list.
        POI noId = poi(null, "Quan pho");
        noId.street = "Le Loi";
        call(detail, "toggleFavorite", market);
        call(detail, "toggleFavorite", museum);
        call(detail, "toggleFavorite", noId);
        assertEquals(Arrays.asList("Quan pho", "Bao tang", "Cho Ben Thanh"), favourites());

        // A second toggle on the same place removes it.
        call(detail, "toggleFavorite", museum);
        assertEquals(Arrays.asList("Quan pho", "Cho Ben Thanh"), favourites());
        call(new MyFavoriteScreen(), "removeFavorite", market);
        assertEquals(Arrays.asList("Quan pho"), favourites());
    }

    @Test
    public void deletedStoreIsClearedOnTheSavedPlace() throws Exception {
        POI store = poi("vbd-3", "Cua hang");
        store.guid = "guid-3";
        store.addStore = true;
        // The store is first saved as a favourite, so a record with guid-3 exists.
        call(new DetailItemScreenNew(), "toggleFavorite", store);

        call(new MyStoreScreen(), "saveFavorite", store);

        Realm realm = Realm.getDefaultInstance();
        // After saveFavorite, no record keeps guid-3; the record found by its id must show no
        // store.
        assertNull(realm.where(POIModel.class).equalTo("guid", "guid-3").findFirst());
        // The model is copied into a POI before the Realm is closed, because Realm objects cannot
        // be read once their Realm is closed.
        POI saved = new POI(realm.where(POIModel.class).equalTo("vietbandoid", "vbd-3").findFirst());
        realm.close();
        assertEquals(false, saved.addStore);
        assertEquals("", saved.guid);
    }
}
