package com.welvirel.vietbando;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.vietbando.vietbandosdk.annotations.Marker;
import com.vietbando.vietbandosdk.geometry.LatLng;
import com.vietbando.vietbandosdk.maps.MapView;
import com.vietbando.vietbandosdk.maps.VietbandoMap;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.dbs.OfflineDatabase;
import com.welvirel.vietbando.model.Result;
import com.welvirel.vietbando.model.User;
import com.welvirel.vietbando.screen.AddPointScreen;
import com.welvirel.vietbando.screen.CameraScreen;
import com.welvirel.vietbando.screen.DFAddPointPhoto;
import com.welvirel.vietbando.screen.DFCamera;
import com.welvirel.vietbando.screen.DFPhotoPoint;
import com.welvirel.vietbando.screen.ImageScreen;
import com.welvirel.vietbando.screen.MainScreen;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.task.get_store.GetStoreMediaTask;
import com.welvirel.vietbando.task.get_store.ParamsGetStoreDetail;
import com.welvirel.vietbando.task.get_store.ResultGetStoreMedia;
import com.welvirel.vietbando.task.login.Authentication;
import com.welvirel.vietbando.task.login.LoginTask;
import com.welvirel.vietbando.utils.RabbitMQUtils;
import com.welvirel.vietbando.widget.LoaderListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import vdfs.MQStreetview;

/** The photo jobs through the app's screens; photo points go to the RabbitMQ broker on 127.0.0.1, to a queue of the test's own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PhotoJobsTest {
    private final String queue = "photo-test-" + System.nanoTime();
    private Connection connection;
    private Channel channel;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        System.setProperty(RabbitMQUtils.SETTING, "amqp://guest:guest@127.0.0.1:5672#" + queue);
        ConnectionFactory factory = new ConnectionFactory();
        factory.setUri("amqp://guest:guest@127.0.0.1:5672");
        connection = factory.newConnection();
        channel = connection.createChannel();
        channel.queueDeclare(queue, true, false, false, null);
        TestUtil.freshStart();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(10.7757);
        location.setLongitude(106.7004);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainScreen main = (MainScreen) activity.getSupportFragmentManager().findFragmentByTag(MainScreen.TAG);
        TestUtil.waitFor(() -> main.getLocationHandler() != null && main.getLocationHandler().getMyLocation() != null);
    }

    @After
    public void tearDown() throws Exception {
        channel.queueDelete(queue);
        connection.close();
        OfflineDatabase.getInstance(activity).destroy();
    }

    @Test
    public void photoPointsOfNearbyAndNewPlacesAreSentOrKept() throws Exception {
        activity.findViewById(R.id.main_photo_point).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DFAddPointPhoto dialog = (DFAddPointPhoto) activity.getSupportFragmentManager().findFragmentByTag(DFAddPointPhoto.TAG);
        TestUtil.waitFor(() -> ((RecyclerView) dialog.getView().findViewById(R.id.add_point_photo_list)).getChildCount() > 0);
        VietbandoMap[] map = new VietbandoMap[1];
        ((MapView) dialog.getView().findViewById(R.id.mapview)).getMapAsync(m -> map[0] = m);
        TestUtil.waitFor(() -> map[0] != null);
        View row = row(dialog.getView(), R.id.add_point_photo_list, 0);
        Marker place = map[0].getMarkers().get(0);
        String address = ((TextView) row.findViewById(R.id.item_sub_title)).getText().toString();
        assertEquals(address, place.getTitle());
        assertEquals(((RecyclerView) dialog.getView().findViewById(R.id.add_point_photo_list)).getAdapter().getItemCount() + 1,
                map[0].getMarkers().size());

        // a listed place, offline: saved unsent, at the place, under the row's address
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        row.findViewById(R.id.item_edit).performClick();
        byte[] photo = answerCamera();
        assertNull(channel.basicGet(queue, true));
        List<OfflineDatabase.OfflineModel> saved = OfflineDatabase.getInstance(activity).getByType("3");
        assertEquals(1, saved.size());
        assertEquals(address, saved.get(0).name);
        assertEquals("0", saved.get(0).status);
        assertEquals(place.getPosition(), new Gson().fromJson(saved.get(0).data, DFCamera.MetaData.class).position);
        assertArrayEquals(photo, Files.readAllBytes(new File(saved.get(0).extra).toPath()));

        // two new places here, one after the other, with a network: each published and saved as
        // sent under the address looked up for this spot
        shadowOf(network).setActiveNetworkInfo(online);
        String here = null;
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a new record id
            dialog.getView().findViewById(R.id.tb_add_new).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DFCamera camera = (DFCamera) activity.getSupportFragmentManager().findFragmentByTag(DFCamera.TAG);
            TestUtil.waitFor(() -> ((TextView) camera.getView()).getText().length() > 0);
            if (here == null)
                here = ((TextView) camera.getView()).getText().toString();
            assertEquals(here, ((TextView) camera.getView()).getText().toString());
            assertArrayEquals(photo, answerCamera());
            MQStreetview.MQ_Streetview_Metadata metadata = MQStreetview.MQ_Streetview_Metadata.parseFrom(next("MQ_Streetview_Metadata"));
            MQStreetview.MQ_Streetview_Buffer buffer = MQStreetview.MQ_Streetview_Buffer.parseFrom(next("MQ_Streetview_Buffer"));
            assertEquals(here, metadata.getAddress());
            assertEquals(10.7757, metadata.getLatitude(), 1e-9);
            assertEquals(metadata.getUuid(), buffer.getUuid());
            assertArrayEquals(photo, buffer.getBuffer().toByteArray());
        }
        saved = OfflineDatabase.getInstance(activity).getByType("3");
        assertEquals(3, saved.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(here, saved.get(i).name);
            assertEquals("1", saved.get(i).status);
        }
    }

    @Test
    public void savedPhotoPointsAreListedResentAndDeleted() throws Exception {
        File sentFile = save(1, "sent place", "1");
        File waitingFile = save(2, "waiting place", "0");
        activity.findViewById(R.id.main_photo_point).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().findFragmentByTag(DFAddPointPhoto.TAG).getView().findViewById(R.id.tb_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DFPhotoPoint dialog = (DFPhotoPoint) activity.getSupportFragmentManager().findFragmentByTag(DFPhotoPoint.TAG);
        TestUtil.waitFor(() -> ((RecyclerView) dialog.getView().findViewById(R.id.recycler_view)).getChildCount() == 2);
        View sentRow = row(dialog.getView(), R.id.recycler_view, 1), waitingRow = row(dialog.getView(), R.id.recycler_view, 0);
        assertEquals("waiting place", ((TextView) waitingRow.findViewById(R.id.textview)).getText().toString());
        assertEquals(View.VISIBLE, sentRow.findViewById(R.id.status).getVisibility());
        assertEquals(View.INVISIBLE, waitingRow.findViewById(R.id.status).getVisibility());

        waitingRow.performClick();
        dialog.getView().findViewById(R.id.resend).performClick();
        MQStreetview.MQ_Streetview_Metadata metadata = MQStreetview.MQ_Streetview_Metadata.parseFrom(next("MQ_Streetview_Metadata"));
        assertEquals("waiting place", metadata.getAddress());
        assertArrayEquals("photo 2".getBytes(), MQStreetview.MQ_Streetview_Buffer.parseFrom(next("MQ_Streetview_Buffer")).getBuffer().toByteArray());
        assertEquals("1", OfflineDatabase.getInstance(activity).getByType("3").get(0).status);

        TestUtil.waitFor(() -> row(dialog.getView(), R.id.recycler_view, 0).findViewById(R.id.status).getVisibility() == View.VISIBLE);
        row(dialog.getView(), R.id.recycler_view, 1).performClick();
        dialog.getView().findViewById(R.id.delete).performClick();
        TestUtil.waitFor(() -> ((RecyclerView) dialog.getView().findViewById(R.id.recycler_view)).getChildCount() == 1);
        List<OfflineDatabase.OfflineModel> left = OfflineDatabase.getInstance(activity).getByType("3");
        assertEquals(1, left.size());
        assertEquals("waiting place", left.get(0).name);
        assertFalse(sentFile.exists());
        assertTrue(waitingFile.exists());
    }

    @Test
    public void photoPointChecksAndUpdatesCloseTheirCursors() {
        OfflineDatabase db = OfflineDatabase.getInstance(activity);
        OfflineDatabase.OfflineModel model = new OfflineDatabase.OfflineModel();
        model.id = 1;
        model.status = "0";
        int open = ShadowCloseGuard.getErrors().size(); // an unclosed cursor keeps its window's guard open
        assertFalse(db.checkExists(1));
        assertTrue(db.update(model));
        model.status = "1";
        assertTrue(db.update(model));
        assertTrue(db.checkExists(1));
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void aLongListOfPhotoPointsIsDeletedAsChosen() throws Exception {
        for (int i = 1; i <= 30; i++)
            save(i, "place " + i, "0");
        activity.findViewById(R.id.main_photo_point).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().findFragmentByTag(DFAddPointPhoto.TAG).getView().findViewById(R.id.tb_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DFPhotoPoint dialog = (DFPhotoPoint) activity.getSupportFragmentManager().findFragmentByTag(DFPhotoPoint.TAG);
        RecyclerView list = dialog.getView().findViewById(R.id.recycler_view);
        TestUtil.waitFor(() -> list.getChildCount() > 0);
        assertTrue(list.getChildCount() < 30);

        // the first row chosen, then scrolled out of sight so that its view shows other rows
        String chosen = ((TextView) row(dialog.getView(), R.id.recycler_view, 0).findViewById(R.id.textview)).getText().toString();
        row(dialog.getView(), R.id.recycler_view, 0).performClick();
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.delete).performClick();
        List<OfflineDatabase.OfflineModel> left = OfflineDatabase.getInstance(activity).getByType("3");
        assertEquals(29, left.size());
        for (OfflineDatabase.OfflineModel model : left)
            assertFalse(chosen.equals(model.name));

        // all chosen by the header, rows unseen too
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 29);
        ((CheckBox) dialog.getView().findViewById(R.id.check_all)).setChecked(true);
        dialog.getView().findViewById(R.id.delete).performClick();
        assertNull(OfflineDatabase.getInstance(activity).getByType("3")); // none left
    }

    @Test
    public void aPhotoPointWhereNoAddressIsFoundIsKept() throws Exception {
        Location far = new Location(LocationManager.GPS_PROVIDER);
        far.setLatitude(21.03);
        far.setLongitude(105.85);
        far.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(far);
        MainScreen main = (MainScreen) activity.getSupportFragmentManager().findFragmentByTag(MainScreen.TAG);
        TestUtil.waitFor(() -> main.getLocationHandler().getMyLocation().getLatitude() == 21.03);
        activity.findViewById(R.id.main_photo_point).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DFAddPointPhoto dialog = (DFAddPointPhoto) activity.getSupportFragmentManager().findFragmentByTag(DFAddPointPhoto.TAG);
        TestUtil.waitFor(() -> dialog.getView().findViewById(R.id.add_point_waiting).getVisibility() == View.GONE);
        dialog.getView().findViewById(R.id.tb_add_new).performClick();
        long end = System.currentTimeMillis() + 1500; // the address lookup answers, finding nothing
        TestUtil.waitFor(() -> System.currentTimeMillis() > end);
        answerCamera();
        assertEquals(1, OfflineDatabase.getInstance(activity).getByType("3").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void placePhotosAndLogoAreUploadedShownAndRemovedOnUpdate() throws Exception {
        // on the tasks' own thread, as the app logs in: the tasks share one header map
        ServicesTest.run(l -> new LoginTask(new Authentication("demo", "demo123"), l));
        // and saves the user as LoginActivity does, so the store tasks' relogin check finds a fresh login
        User user = new User();
        user.userName = "demo";
        user.password = "demo123";
        user.token = Settings.storeToken;
        user.time = System.currentTimeMillis();
        AppSharedPreferences.getInstance(activity).saveLoginUser(user);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.main_add_point).performClick();
        TestUtil.waitFor(() -> activity.findViewById(R.id.edit_point_street) != null
                && ((TextView) activity.findViewById(R.id.edit_point_street)).length() > 0);
        ((EditText) activity.findViewById(R.id.edit_point_name)).setText("Quán Ảnh");

        addImage(R.id.edit_point_add_image, R.id.dlg_add_image_from_gallery);
        allow(1, Manifest.permission.READ_EXTERNAL_STORAGE);
        pick("PHOTO A");
        addImage(R.id.edit_point_add_image, R.id.dlg_add_image_from_camera);
        allow(2, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] photo = answerCamera();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(CameraScreen.TAG));
        addImage(R.id.edit_point_add_logo_wrapper, R.id.dlg_add_image_from_gallery);
        pick("LOGO");

        // the strip holds two fixed views, then the photos; a tap opens the pager at that photo
        ViewGroup strip = activity.findViewById(R.id.edit_point_add_image_container);
        assertEquals(4, strip.getChildCount());
        strip.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_container).getVisibility());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.gallery_pager)).getCurrentItem());
        activity.findViewById(R.id.gallery_back).performClick();
        strip.getChildAt(2).performLongClick();
        confirm();
        assertEquals(3, strip.getChildCount());

        activity.findViewById(R.id.edit_point_confirm).performClick();
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(AddPointScreen.TAG) == null);
        MainScreen main = (MainScreen) activity.getSupportFragmentManager().findFragmentByTag(MainScreen.TAG);
        String guid = main.getDetailAdapter().getPOI(main.getDetailAdapter().getSelectedIndex()).guid;
        List<ResultGetStoreMedia.StoreMedia> media = media(guid);
        assertEquals(2, media.size());
        assertEquals("LOGO", read(media.get(0).path));
        assertArrayEquals(photo, ServiceControl.request("GET", media.get(1).path, new HashMap<>(), null, null, 0).readAllBytes());
        RecyclerView grid = activity.findViewById(R.id.detail_media_grid);
        TestUtil.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // the photo shows at its own size in the grid, and in the viewer that a tap on it opens
        TestUtil.waitFor(() -> showsPhoto(grid));
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View viewer = activity.getSupportFragmentManager().findFragmentByTag(ImageScreen.TAG).getView();
        TestUtil.waitFor(() -> showsPhoto(viewer.findViewById(R.id.image_viewer_pager)));

        // a store-photo reply that comes before the edit screen has its view is shown once it has one
        AddPointScreen early = new AddPointScreen();
        early.setData(main.getDetailAdapter().getPOI(main.getDetailAdapter().getSelectedIndex()));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_container, early, "early").commitNow();
        assertEquals(1, ((ViewGroup) early.getView().findViewById(R.id.edit_point_store_image_container)).getChildCount());
        activity.getSupportFragmentManager().beginTransaction().remove(early).commitNow();

        // editing the place again lists its store photos; one removed there is deleted from the service
        activity.findViewById(R.id.detail_edit).performClick();
        TestUtil.waitFor(() -> activity.findViewById(R.id.edit_point_store_image_container) != null
                && ((ViewGroup) activity.findViewById(R.id.edit_point_store_image_container)).getChildCount() == 1);
        ((ViewGroup) activity.findViewById(R.id.edit_point_store_image_container)).getChildAt(0).performLongClick();
        confirm();
        activity.findViewById(R.id.edit_point_confirm).performClick();
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(AddPointScreen.TAG) == null);
        media = media(guid);
        assertEquals(1, media.size());
        assertEquals("LOGO", read(media.get(0).path));
    }

    /** Opens the add-image choice from one of AddPointScreen's image views and takes one way. */
    private void addImage(int view, int choice) {
        activity.findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks that the app asked for these permissions with this code, then grants them. */
    private void allow(int requestCode, String... permissions) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(requestCode, permissions, new int[permissions.length]); // all PERMISSION_GRANTED
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the gallery: picks a new picture with this content. */
    private void pick(String content) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(6, request.requestCode);
        File file = new File(App.folder, content + ".jpg");
        write(file, content.getBytes());
        Uri picked = Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media").buildUpon()
                .appendQueryParameter("file", file.getPath()).build();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ResultGetStoreMedia.StoreMedia> media(String guid) {
        ParamsGetStoreDetail params = new ParamsGetStoreDetail();
        params.storeGuid = guid;
        ResultGetStoreMedia[] media = new ResultGetStoreMedia[1];
        new GetStoreMediaTask(params, new LoaderListener() {
            public void onLoading() {}
            public void onSuccess(Result result) { media[0] = (ResultGetStoreMedia) result; }
            public void onError(Exception e) {}
        }).execute();
        TestUtil.waitFor(() -> media[0] != null);
        return media[0].list;
    }

    private static String read(String url) throws Exception {
        return ServiceControl.convertStreamToString(ServiceControl.request("GET", url, new HashMap<>(), null, null, 0));
    }

    private File save(long id, String address, String status) throws Exception {
        File file = new File(App.folder, "photo" + id + ".jpg");
        write(file, ("photo " + id).getBytes());
        DFCamera.MetaData data = new DFCamera.MetaData();
        data.address = address;
        data.position = new LatLng(10.77, 106.69);
        OfflineDatabase.OfflineModel model = new OfflineDatabase.OfflineModel();
        model.id = id;
        model.type = "3";
        model.name = address;
        model.extra = file.getPath();
        model.status = status;
        model.data = new Gson().toJson(data);
        OfflineDatabase.getInstance(activity).insert(model);
        return file;
    }

    /** Stands in for the system media store: finds a picked picture's file, and scans the file the camera is to write. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getQueryParameter("file")});
            return cursor;
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Plays the system camera: writes a red 60x40 photo where the app asked and returns RESULT_OK. */
    private byte[] answerCamera() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] photo = png.toByteArray();
        write(new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), photo);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        return photo;
    }

    private static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    /** Whether an ImageView in view shows the camera's photo, decoded at its own size. */
    private static boolean showsPhoto(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            return shown.getWidth() == 60 && shown.getHeight() == 40 && shown.getPixel(30, 20) == Color.RED;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (showsPhoto(((ViewGroup) view).getChildAt(i)))
                return true;
        return false;
    }

    private static View row(View root, int listId, int position) {
        return ((RecyclerView) root.findViewById(listId)).getChildAt(position);
    }

    private byte[] next(String type) throws Exception {
        for (int i = 0; i < 100; i++) {
            GetResponse response = channel.basicGet(queue, true);
            if (response != null) {
                assertEquals(type, response.getProps().getType());
                return response.getBody();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nothing on " + queue);
    }
}
