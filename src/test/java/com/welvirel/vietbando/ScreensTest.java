/*
 * Opens each screen of the app under Robolectric the way the app opens it and checks what its
 * inflated views show. Activities are built from intents that carry the same extras the app sends.
 * Fragments, dialogs and bottom sheets are shown on a MainActivity host returned by main(). Shared
 * helpers build sample data (poi, route), drain the main looper (idle) and force a RecyclerView
 * through layout (rows) so that its rows can be read. Tests that depend on Settings write those
 * fields before the screens that read them are shown.
 */
package com.welvirel.vietbando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirel.vietbando.activity.LoginActivity;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.activity.RouteResultActivity;
import com.welvirel.vietbando.activity.SearchResultActivity;
import com.welvirel.vietbando.activity.SettingActivity;
import com.welvirel.vietbando.model.Category;
import com.welvirel.vietbando.model.HCUnit;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.screen.BSDialogFragmentSetting;
import com.welvirel.vietbando.screen.BottomSheetDialogFragmentMain;
import com.welvirel.vietbando.screen.BottomSheetDialogFragmentNavigate;
import com.welvirel.vietbando.screen.DetailItemScreenNew;
import com.welvirel.vietbando.screen.HCDialogFragment;
import com.welvirel.vietbando.screen.ImageScreen;
import com.welvirel.vietbando.screen.MainScreen;
import com.welvirel.vietbando.screen.RouteResultDialogFragment;
import com.welvirel.vietbando.task.find_route.FindShortestPath;
import com.welvirel.vietbando.task.search.ResultSearchAll;
import com.welvirel.vietbando.viewholder.EditPointViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each screen opened as the app opens it, inflating its resources. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * All sample places share one fixed coordinate; only the name and street differ between them.
     */
    static POI poi(String name, String street) {
        POI p = new POI();
        p.name = name;
        p.street = street;
        p.latitude = 10.77;
        p.longitude = 106.70;
        return p;
    }

    /**
     * Builds one leg with one step: a 1500 m step on Lê Lợi with dir "3", inside a path of 2500 m.
     * The screens are expected to show these as "1.5 km" and "2.50 km", and the step as "1. Rẽ
     * phải vào Lê Lợi".
     */
    static FindShortestPath route() {
        FindShortestPath.Step step = new FindShortestPath.Step();
        step.dir = "3";
        step.name = "Lê Lợi";
        step.len = 1500;
        FindShortestPath.Leg leg = new FindShortestPath.Leg();
        leg.steps = new FindShortestPath.Step[]{step};
        FindShortestPath path = new FindShortestPath();
        path.resultScript = new FindShortestPath.ResultScript();
        path.resultScript.legs = new FindShortestPath.Leg[]{leg};
        path.startPoint = poi("A", "Nguyễn Huệ");
        path.endPoint = poi("B", "Lê Lợi");
        path.pathLength = 2500;
        return path;
    }

    /**
     * Runs every task queued on the main looper, so that fragment transactions, dialog shows and
     * posted work have finished before a test reads views.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        TestUtil.freshStart();
    }

    @Test
    public void failedLoginShowsRequiredFieldAndShakes() {
        // setupActivity runs create, start and resume, so the login button can be clicked at once.
        // A click with both fields empty is expected to put the required-field error on the
        // username field and start an animation on it.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.button_login).performClick();
        TextView user = activity.findViewById(R.id.editview_username);
        assertEquals(activity.getString(R.string.error_field_required), user.getError().toString());
        assertNotNull(user.getAnimation());
    }

    @Test
    public void settingActivityShowsTheTransportIcon() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        assertNotNull(((ImageView) activity.findViewById(R.id.setting_transport_icon)).getDrawable());
    }

    @Test
    public void searchResultActivityListsTheResults() {
        ResultSearchAll data = new ResultSearchAll();
        data.pois = new POI[]{poi("Cafe Một", "Lê Lợi"), poi("Cafe Hai", "Hàm Nghi")};
        data.totalCount = 2;
        // The extras mirror what the app puts on this intent: the result page, the keyword, the
        // page number and the point the search was made around.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra(SearchResultActivity.EXTRA_DATA, data)
                .putExtra(SearchResultActivity.EXTRA_KEYWORD, "cafe")
                .putExtra(SearchResultActivity.EXTRA_PAGE, 1)
                .putExtra(SearchResultActivity.EXTRA_LATITUDE, 10.77)
                .putExtra(SearchResultActivity.EXTRA_LONGITUDE, 106.70);
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        // Two places shown out of a totalCount of 2 give "2 / 2 kết quả".
        assertEquals("2 / 2 kết quả", ((TextView) activity.findViewById(R.id.search_result_count)).getText().toString());
        // The list must go through rows() before getChildAt can return bound rows.
        RecyclerView list = rows(activity.getWindow().getDecorView(), R.id.recyclerview_search_result);
        assertEquals("Cafe Một", ((TextView) list.getChildAt(0).findViewById(R.id.view_title)).getText().toString());
        // ToolbarManager shows only the search result group
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_search_result).isVisible());
        assertFalse(menu.findItem(R.id.menu_setting).isVisible());
        assertFalse(menu.findItem(R.id.menu_route_result).isVisible());
    }

    @Test
    public void routeResultActivityListsTheSteps() {
        // as MainScreen sends them: the route and the selected row
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteResultActivity.class)
                .putExtra(RouteResultActivity.EXTRA_DATA, route())
                .putExtra(RouteResultActivity.EXTRA_INDEX, 1);
        RouteResultActivity activity = Robolectric.buildActivity(RouteResultActivity.class, intent).setup().get();
        // pathLength 2500 is shown in kilometres with two decimals: 2500 / 1000 gives "2.50 km".
        assertEquals("2.50 km", ((TextView) activity.findViewById(R.id.textview_route_result_length)).getText().toString());
        // Row 1 holds the route's first step, which is the row that EXTRA_INDEX 1 selects, so that
        // row is expected to be selected.
        View step = rows(activity.getWindow().getDecorView(), R.id.recyclerview_route_result).getChildAt(1);
        assertEquals("1. Rẽ phải vào Lê Lợi", ((TextView) step.findViewById(R.id.view_title)).getText().toString());
        assertEquals("1.5 km", ((TextView) step.findViewById(R.id.view_sub_text)).getText().toString());
        assertTrue(step.isSelected());
    }

    /** The app's own host: MainActivity, whose layout has main_container and screen_container. */
    static MainActivity main() {
        // setup drives the activity to resume. idle then lets the fragments it adds, including
        // MainScreen, attach before callers look them up by tag.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The list laid out, so that its rows are bound. */
    static RecyclerView rows(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        // A RecyclerView creates and binds its child views only during layout. Measuring with
        // unspecified specs and laying out at a fixed 480 x 1600 px gives it room for the few
        // sample rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void bottomSheetsOpenWithTheirSettings() {
        MainActivity activity = main();
        // The sheets read these Settings when they build their views, so the fields are set before
        // any sheet is shown.
        Settings.showSpeed = true;
        Settings.tranportType = Settings.TRANSPORT_CAR;
        DialogFragment[] sheets = {new BSDialogFragmentSetting(), new BottomSheetDialogFragmentMain(),
                new BottomSheetDialogFragmentNavigate()};
        for (DialogFragment sheet : sheets) {
            // All sheets reuse one tag. Each sheet is dismissed and the looper drained before the
            // next one is shown.
            sheet.show(activity.getSupportFragmentManager(), "sheet");
            idle();
            View view = sheet.getView();
            assertTrue(((SwitchCompat) view.findViewById(R.id.dlg_main_speed_switch)).isChecked());
            ViewGroup menu = view.findViewById(R.id.metaball_menu_transport);
            // With TRANSPORT_CAR chosen, the third child of the transport menu is expected to be
            // the selected one.
            assertTrue(menu.getChildAt(2).isSelected());
            sheet.dismiss();
            idle();
        }
    }

    @Test
    public void routeResultSheetListsTheSteps() {
        MainActivity activity = main();
        RouteResultDialogFragment sheet = new RouteResultDialogFragment();
        // The route is handed to the sheet through setData before show, since a fragment gets no
        // intent extras.
        sheet.setData(route());
        sheet.show(activity.getSupportFragmentManager(), "route");
        idle();
        View step = rows(sheet.getView(), R.id.recyclerview_route_result).getChildAt(1);
        assertEquals("1. Rẽ phải vào Lê Lợi", ((TextView) step.findViewById(R.id.view_title)).getText().toString());
    }

    @Test
    public void hcDialogFiltersTheUnits() {
        HCUnit a = new HCUnit();
        a.name_with_type = "Quận 1";
        HCUnit b = new HCUnit();
        b.name_with_type = "Huyện Củ Chi";
        HCDialogFragment dialog = new HCDialogFragment();
        dialog.setData(new ArrayList<>(Arrays.asList(a, b)));
        dialog.show(main().getSupportFragmentManager(), HCDialogFragment.TAG);
        idle();
        ((EditText) dialog.getView().findViewById(R.id.hc_filter)).setText("củ");
        // Draining the looper after the text change lets any posted update of the filtered list
        // finish before the list is laid out.
        idle();
        RecyclerView list = rows(dialog.getView(), R.id.hc_recyclerview);
        // Only "Huyện Củ Chi" contains "củ", so one row remains. Each row is itself a TextView.
        assertEquals(1, list.getChildCount());
        assertEquals("Huyện Củ Chi", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void imageScreenAndDetailOpen() {
        MainActivity activity = main();
        ImageScreen image = new ImageScreen();
        image.setData("Cafe", "http://127.0.0.1/a.jpg", false);
        // show takes only the fragment manager. idle completes the transaction, so getView is
        // non-null afterwards.
        image.show(activity.getSupportFragmentManager());
        idle();
        assertNotNull(image.getView().findViewById(R.id.image_viewer_pager));

        POI place = poi("Cafe Một", "Lê Lợi");
        place.phone = "0281234567";
        DetailItemScreenNew detail = new DetailItemScreenNew();
        Bundle args = new Bundle();
        // DetailItemScreenNew reads its place from the "data" argument as a Parcelable.
        args.putParcelable("data", place);
        detail.setArguments(args);
        // commitNow adds the fragment synchronously, so its view exists on the next line without
        // draining the looper.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.screen_container, detail).commitNow();
        View view = detail.getView();
        assertEquals("0281234567", ((TextView) view.findViewById(R.id.detail_phone_number)).getText().toString());
        // A place that is not a favourite is expected to show the add-to-favourites label.
        assertEquals(activity.getString(R.string.detail_add_favorite_text),
                ((TextView) view.findViewById(R.id.detail_favorite_text)).getText().toString());
    }

    /** The view of this id in a dialog shown (the app's version notice may be shown too). */
    private static View inShownDialog(int id) {
        // Scans every dialog shown so far and returns the view from the first dialog that contains
        // the id. Throwing an AssertionError makes a missing dialog fail here instead of as a
        // NullPointerException on the following click.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.findViewById(id) != null)
                return dialog.findViewById(id);
        throw new AssertionError("No dialog shows " + id);
    }

    /** DetailItemScreenNew's edit form, on the place edit layout. */
    private static EditPointViewHolder editForm(MainActivity activity, POI place) {
        // Attaches a real DetailItemScreenNew to screen_container so the form has a live host
        // fragment. It then builds the holder over a fresh inflation of fragment_add_point with no
        // parent, so the form is never added to a window.
        DetailItemScreenNew detail = new DetailItemScreenNew();
        Bundle args = new Bundle();
        args.putParcelable("data", place);
        detail.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.screen_container, detail).commitNow();
        return new EditPointViewHolder(activity.getLayoutInflater().inflate(R.layout.fragment_add_point, null), place, detail);
    }

    @Test
    public void editFormKeepsItsPhotosAndShowsThePlacesCategory() {
        MainActivity activity = main();
        // The categories come from the MainScreen that MainActivity added, so the spinner and the
        // test use the same list. Indexes 1 and 2 pick two different categories for the two
        // places.
        List<Category> categories = ((MainScreen) activity.getSupportFragmentManager().findFragmentByTag(MainScreen.TAG)).getListCategory();
        POI first = poi("Cafe Một", "Lê Lợi"), second = poi("Cafe Hai", "Lê Lợi");
        first.categorycode = categories.get(1).categorycode;
        second.categorycode = categories.get(2).categorycode;
        EditPointViewHolder form = editForm(activity, first);
        // shown again after recreation, with the photo added before it
        Bundle saved = new Bundle();
        // isShowing and mPhotos are the keys the holder restores from. One photo path should
        // produce one image in the strip.
        saved.putBoolean("isShowing", true);
        saved.putStringArrayList("mPhotos", new ArrayList<>(Arrays.asList("/sdcard/a.jpg")));
        form.onRestoreInstanceState(saved);
        assertEquals(1, form.imageContainer.getChildCount());
        // The spinner position equals the category's index in the list. It is 1 for the first
        // place, then 2 after setData with the second place and show(true).
        assertEquals(1, form.categorySpinner.getSelectedItemPosition());
        form.setData(second);
        form.show(true);
        assertEquals(2, form.categorySpinner.getSelectedItemPosition());
    }

    @Test
    public void editFormIgnoresAPickWithoutAFileAndTellsWhenTheCameraCannotStart() throws Exception {
        MainActivity activity = main();
        // Both permissions are granted before any click, so the gallery and camera flows below run
        // with them already held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        EditPointViewHolder form = editForm(activity, poi("Cafe Một", "Lê Lợi"));
        // This is the strip's starting child count; the failed pick must leave it unchanged.
        int strip = form.imageContainer.getChildCount();
        form.itemView.findViewById(R.id.edit_point_add_image).performClick();
        idle();
        inShownDialog(R.id.dlg_add_image_from_gallery).performClick();
        // Choosing the gallery starts an activity for result. Its intent is taken here so that a
        // result can be delivered back for it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result is RESULT_OK with a content URI whose provider is not registered, so no file
        // can be read from it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://no.such.provider/images/1")));
        idle();
        assertEquals(strip, form.imageContainer.getChildCount());

        // a camera app on the device, and the pictures folder's place taken by a file
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        // Registering a resolver for ACTION_IMAGE_CAPTURE lets the capture intent resolve to an
        // activity, so the camera choice gets past that check to the step that depends on the
        // pictures folder.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.getParentFile().mkdirs();
        pictures.delete(); // empty
        // With a plain file where the pictures directory should be, no directory can be made
        // there. The camera choice is then expected to show the camera_fail toast.
        assertTrue(pictures.createNewFile());
        form.itemView.findViewById(R.id.edit_point_add_image).performClick();
        idle();
        inShownDialog(R.id.dlg_add_image_from_camera).performClick();
        idle();
        assertEquals(activity.getString(R.string.camera_fail), ShadowToast.getTextOfLatestToast());
    }
}
