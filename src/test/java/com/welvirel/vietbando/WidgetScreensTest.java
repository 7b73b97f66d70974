/*
 * Drives MainActivity under Robolectric to check the project's widgets: the category sliding
 * panel, the settings sheet's transport menu, and the detail photo grid that opens the image
 * viewer. Each test starts from TestUtil.freshStart, so statics and service URLs are reset, and
 * then builds the activity with startMain. The paused main looper is advanced by settle and
 * TestUtil.waitFor, so slides and background searches finish before any assertion. searchCategory
 * is shared by two tests to reach an expanded panel that already holds results.
 */
package com.welvirel.vietbando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.screen.BSDialogFragmentSetting;
import com.welvirel.vietbando.screen.ImageScreen;
import com.welvirel.vietbando.screen.MainScreen;
import com.welvirel.vietbando.task.get_store.ResultGetStoreMedia;
import com.welvirel.vietbando.widget.SlidingUpPanelLayout;
import com.welvirel.vietbando.widget.touchgallery.GalleryViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/** The project's own widgets, through the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetScreensTest {
    /**
     * Set by startMain, which each test calls before touching the activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestUtil.freshStart();
    }

    private void startMain() {
        // Location permissions are granted before setup, so the activity already holds them while
        // it is being created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    /** Runs the main looper 1 s ahead, so the panel's slide ends. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the first category icon; its search opens the results panel, expanded. */
    private SlidingUpPanelLayout searchCategory() {
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_panel_category);
        ((ViewGroup) activity.findViewById(R.id.category_container)).getChildAt(0).performClick();
        // The search runs in the background, so this waits for both the expansion and a non-empty
        // list; settle then lets the slide finish.
        TestUtil.waitFor(() -> panel.isExpanded()
                && ((RecyclerView) activity.findViewById(R.id.panel_list)).getAdapter().getItemCount() > 0);
        settle();
        return panel;
    }

    @Test
    public void categoryPanelExpandsAndCollapses() {
        startMain();
        SlidingUpPanelLayout panel = searchCategory();
        // Child 1 is the moving sheet: its translationY is 0 when expanded and grows as the panel
        // collapses.
        View sheet = panel.getChildAt(1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0f, sheet.getTranslationY(), 0f);

        activity.onBackPressed();
        settle();
        assertFalse(panel.isExpanded());
        float collapsed = sheet.getTranslationY();
        int header = activity.getResources().getDimensionPixelSize(R.dimen.sliding_layout_list_header_height);
        // Collapsed, only the header shows; for example, a 1000 px panel with a 120 px header
        // leaves the sheet at 880 px, within 1 px.
        assertEquals(panel.getHeight() - header, collapsed, 1f);

        // dragging the header up expands the panel again
        float x = panel.getWidth() / 2f, y = collapsed + header / 2f;
        // All events of the gesture share this down time, as MotionEvent.obtain expects within one
        // gesture.
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of collapsed/6 each; with collapsed 880 and header 120, the finger goes from
        // y 940 to about 207, dragging the sheet roughly 733 px up.
        for (int i = 1; i <= 5; i++)
            panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - i * collapsed / 6, 0));
        // the panel follows the finger
        assertTrue(sheet.getTranslationY() < collapsed / 2);
        // The finger lifts at the last move's point, far past the halfway mark, and the panel is
        // expected to finish opening from there.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 5 * collapsed / 6, 0));
        settle();
        assertTrue(panel.isExpanded());
        assertEquals(0f, sheet.getTranslationY(), 0f);

        // The first back press collapses the expanded panel, as shown earlier; after the second
        // the panel must be GONE.
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void settingSheetTransportMenuSavesCar() {
        // the bus has no item in the menu, so none is selected at first
        Settings.tranportType = Settings.TRANSPORT_BUS;
        // The bus is stored before the activity starts, so both the field and the saved value hold
        // a type with no menu item.
        AppSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).saveTransportType();
        startMain();
        activity.findViewById(R.id.main_map_settings).performClick();
        settle();
        BSDialogFragmentSetting sheet = (BSDialogFragmentSetting) activity.getSupportFragmentManager()
                .findFragmentByTag(BSDialogFragmentSetting.TAG);
        // The menu's children are the transport items; child 2 is the one that must save car.
        ViewGroup menu = sheet.getView().findViewById(R.id.metaball_menu_transport);
        for (int i = 0; i < menu.getChildCount(); i++)
            assertFalse(menu.getChildAt(i).isSelected());

        menu.getChildAt(2).performClick();
        assertTrue(menu.getChildAt(2).isSelected());
        // Walk is set before reloading, so reading car back proves the click wrote it to
        // preferences rather than only to the field.
        Settings.tranportType = Settings.TRANSPORT_WALK;
        Settings.load(activity);
        assertEquals(Settings.TRANSPORT_CAR, Settings.tranportType);
    }

    @Test
    public void storePhotoInDetailGridOpensImageScreenAtIt() {
        startMain();
        searchCategory();
        RecyclerView list = activity.findViewById(R.id.panel_list);
        list.getChildAt(0).performClick();
        // the store's photos, as GetStoreMediaTask would have cached them on the place
        POI poi = ((MainScreen) activity.getSupportFragmentManager().findFragmentByTag(MainScreen.TAG))
                .getDetailAdapter().getPOI(0);
        // Three media entries with ids 1 to 3 are attached by hand to the first place in the
        // detail adapter; settle then lets the grid lay them out.
        poi.storeMedia = new ResultGetStoreMedia();
        poi.storeMedia.list = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            ResultGetStoreMedia.StoreMedia m = new ResultGetStoreMedia.StoreMedia();
            m.id = i;
            m.path = "http://127.0.0.1:1/photo" + i + ".jpg";
            poi.storeMedia.list.add(m);
        }
        poi.storeMedia.totalCount = 3;
        settle();

        RecyclerView grid = activity.findViewById(R.id.detail_media_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // the first photo takes 2 x 2 cells, the next two stand one above the other beside it
        View big = grid.getChildAt(0), second = grid.getChildAt(1), third = grid.getChildAt(2);
        // The second and third share a left edge, the big one ends left of them, and its bottom
        // lines up with the third's.
        assertEquals(second.getLeft(), third.getLeft());
        assertTrue(big.getRight() < second.getLeft());
        assertEquals(big.getBottom(), third.getBottom());
        assertTrue(third.getTop() > second.getBottom() - 1);

        // Clicking the third photo must open a pager holding all three and showing index 2.
        third.performClick();
        settle();
        ImageScreen image = (ImageScreen) activity.getSupportFragmentManager().findFragmentByTag(ImageScreen.TAG);
        GalleryViewPager pager = image.getView().findViewById(R.id.image_viewer_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }
}
