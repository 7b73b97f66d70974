package com.welvirel.vietbando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.welvirel.vietbando.activity.SearchResultActivity;
import com.welvirel.vietbando.adapter.SearchManager;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.POIModel;
import com.welvirel.vietbando.screen.DetailItemScreenNew;
import com.welvirel.vietbando.task.search.ResultSearchAll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** Favourites and saved places through the search lists and a Parcel, each through the app's own code. */
@RunWith(RobolectricTestRunner.class)
public class SavedPlacesTest {

    private static void call(Object target, String method, Class<?> type, Object arg) throws Exception {
        Method m = target.getClass().getDeclaredMethod(method, type);
        m.setAccessible(true);
        m.invoke(target, arg);
    }

    /** A favourite without an id is saved under generateVBDID; the search lists must look it up there. */
    @Test
    public void searchResultsFindAFavouriteSavedWithoutAnId() throws Exception {
        POI saved = new POI();
        saved.name = "Quan pho";
        saved.street = "Le Loi";
        saved.latitude = 10.77;
        saved.longitude = 106.7;
        call(new DetailItemScreenNew(), "toggleFavorite", POI.class, saved);

        for (Object list : new Object[]{new SearchManager(), new SearchResultActivity()}) {
            POI found = new POI();
            found.name = "Quan pho";
            found.street = "Le Loi";
            found.latitude = 10.77;
            found.longitude = 106.7;
            ResultSearchAll result = new ResultSearchAll();
            result.pois = new POI[]{found};
            call(list, "checkFavorite", ResultSearchAll.class, result);
            assertTrue(list.getClass().getSimpleName(), found.isFavorite);
        }
    }

    /** A place saved from a search result without photos passes through a Parcel. */
    @Test
    public void aSavedPlaceWithoutPhotosIsParceled() {
        POI poi = new POI();
        poi.name = "Quan pho";
        Parcel parcel = Parcel.obtain();
        new POIModel(poi).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("Quan pho", POIModel.CREATOR.createFromParcel(parcel).name);
        parcel.recycle();
    }
}
