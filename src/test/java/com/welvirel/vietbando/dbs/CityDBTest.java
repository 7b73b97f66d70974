/*
 * Opens CityDB on the Robolectric app and checks that a ward typed without diacritics is found,
 * and that a district lookup by unaccented name and code works, closing the database afterwards.
 */
package com.welvirel.vietbando.dbs;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityDBTest {

    @Test
    public void wardTypedWithoutDiacriticsIsFound() {
        CityDB db = new CityDB(RuntimeEnvironment.getApplication());
        db.open();
        // "ben nghe" must match exactly one ward, the accented one.
        assertEquals(Arrays.asList("Phường Bến Nghé"), db.searchStringHC("ben nghe", 3));
        // A ward of Tân Uyên (723) may now lie in Bắc Tân Uyên (726).
        assertEquals("Xã Bình Mỹ", db.getDistrict("Binh My", "723").name_with_type);
        db.close();
    }
}
