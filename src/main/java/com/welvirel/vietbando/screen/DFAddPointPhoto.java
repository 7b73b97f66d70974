/*
 * Shows a full-screen dialog with a list of places from a search result next to a still map of the
 * user's location, and lets the user photograph either their own spot or a listed place. The host
 * calls setData with a search result and a location. The list fills at once, and the map markers
 * are drawn now or, if the map is not ready yet, in onMapReady from the stored result. The add
 * button and each row's edit button check camera and storage permission and then open DFCamera. On
 * capture, the photo is sent over RabbitMQ when a network is available and saved to
 * OfflineDatabase with a flag telling whether it was sent. A background reverse-geocoding call
 * names the user's location and updates a camera dialog that is already showing; the activity is
 * held in portrait while the fragment lives.
 */
package com.welvirel.vietbando.screen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvirel.vietbando.R;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.adapter.CategoryManager;
import com.welvirel.vietbando.dbs.OfflineDatabase;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.task.reverse_geocoding.ParamsReverseGeocoding;
import com.welvirel.vietbando.task.reverse_geocoding.ResultReverseGeocoding;
import com.welvirel.vietbando.task.search.ResultSearchAll;
import com.welvirel.vietbando.utils.AppUtils;
import com.welvirel.vietbando.utils.RabbitMQUtils;
import com.welvirel.vietbando.widget.SlidingUpPanelLayout;
import com.vietbando.vietbandosdk.annotations.Icon;
import com.vietbando.vietbandosdk.annotations.IconFactory;
import com.vietbando.vietbandosdk.annotations.Marker;
import com.vietbando.vietbandosdk.annotations.MarkerOptions;
import com.vietbando.vietbandosdk.camera.CameraUpdateFactory;
import com.vietbando.vietbandosdk.geometry.LatLng;
import com.vietbando.vietbandosdk.maps.MapView;
import com.vietbando.vietbandosdk.maps.OnMapReadyCallback;
import com.vietbando.vietbandosdk.maps.VietbandoMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DFAddPointPhoto extends DialogFragment {
    public static final String TAG = DFAddPointPhoto.class.getSimpleName();
    /**
     * Orientation to restore in onDestroy; -1 equals ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
     * until onCreate reads the activity's real value.
     */
    private int defaultOrientation = -1;
    /**
     * Measured only once, while still 0, as the longer side of the decor view; half of it becomes
     * the panel height.
     */
    int initHeight = 0;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private View btnAdd;
    private View dragView;
    private MapView mapView;
    private VietbandoMap mMap;
    /**
     * Stays null until fetchWhatHere gets a reply or the first capture builds a fallback; it
     * supplies the address given to the camera.
     */
    private POI mPOIMyLocation;
    private Location mLocation;
    /**
     * Set only when setData arrives before the map is ready, so onMapReady can draw the markers
     * later.
     */
    private ResultSearchAll mResultSearchAll;
    private RecyclerView mRecyclerView;
    private View loading;
    private ResultAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Holds one red marker per result POI, in list order, and then the blue own-location marker.
     * Row clicks index into this list by adapter position, so the order must match the list.
     */
    private ArrayList<Marker> mMarkers = new ArrayList<>();

    private RabbitMQUtils mRabbitMQUtils;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);

        // On the first create, -1 differs from portrait, so the current orientation is saved
        // before portrait is forced. A stored portrait value is never overwritten by the forced
        // one.
        if (defaultOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            defaultOrientation = getActivity().getRequestedOrientation();
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.df_addpointphoto, container, false);
    }

    /**
     * Each MapView lifecycle call is forwarded; mapView is assigned in onViewCreated, which runs
     * before onStart and the later callbacks.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        Activity activity = getActivity();
        if (activity != null)
            activity.setRequestedOrientation(defaultOrientation);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initContent must run before the panel setup below, because setDragView uses the dragView
        // that it looks up.
        initTitle(view);
        initContent(view);

        mRabbitMQUtils = new RabbitMQUtils();
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_panel);
        mSlidingUpPanelLayout.setShadowDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shadow_top));
        mSlidingUpPanelLayout.setEnableDragViewTouchEvents(true);
        mSlidingUpPanelLayout.setDragView(dragView);
        // For example, a 1080x1920 decor gives 1920, and a 1920x1080 decor also gives 1920. The
        // longer side is used either way, so the panel height is 960 in both cases.
        if (initHeight == 0) {
            initHeight = getActivity().getWindow().getDecorView().getHeight();
            int width = getActivity().getWindow().getDecorView().getWidth();
            if (initHeight < width)
                initHeight = width;
        }
        int headerHeight = (int) (initHeight * 0.5);
        mSlidingUpPanelLayout.setPanelHeight(headerHeight);
        mSlidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelCollapsed(View panel) {
                // When collapsed, the list's bottom margin is set to the map's current height;
                // expanding resets it to 0.
                int height = mapView.getHeight();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
                lp.bottomMargin = height;
                mRecyclerView.setLayoutParams(lp);
            }

            @Override
            public void onPanelExpanded(View panel) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
                lp.bottomMargin = 0;
                mRecyclerView.setLayoutParams(lp);
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

        });

        mapView = (MapView) view.findViewById(R.id.mapview);
        // The saved state is forwarded here, matching onSaveInstanceState, before the map is
        // requested.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(VietbandoMap map) {
                mMap = map;
                // Centers on the host activity's location at zoom 18 and turns off every gesture
                // and zoom control, so the map cannot be moved by the user.
                mMap.easeCamera(CameraUpdateFactory.newLatLngZoom(
                        ((MainActivity) getActivity()).getLocationHandler().getMyLocationLL(), 18.0));
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setZoomGesturesEnabled(false);
                map.getUiSettings().setRotateGesturesEnabled(false);
                map.getUiSettings().setTiltGesturesEnabled(false);
                map.getUiSettings().setScrollGesturesEnabled(false);
                // Applies a result that setData stored because it arrived before the map.
                if (mResultSearchAll != null) {
                    updateMarkers(mResultSearchAll, mLocation);
                }
            }
        });
        // Pushes the map's bottom edge up by headerHeight pixels, the same amount as the collapsed
        // panel height.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
        lp.bottomMargin = headerHeight;
        mapView.setLayoutParams(lp);
    }

    private void initContent(View view) {
        Context context = view.getContext();
        dragView = view.findViewById(R.id.panel_drag_view);
        loading = view.findViewById(R.id.add_point_waiting);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.add_point_photo_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        mAdapter = new ResultAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Posts the latitude and longitude of mLocation with a 100 radius as JSON to the
     * ReverseGeoCoding endpoint, with the register key header. The reply is applied on the UI
     * thread. mLocation must already be set, through setData, before this runs. Request or parse
     * errors are only printed, which leaves mPOIMyLocation null, so the next add tap tries again.
     */
    private void fetchWhatHere() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                ParamsReverseGeocoding params = new ParamsReverseGeocoding();
                params.latitude = mLocation.getLatitude();
                params.longitude = mLocation.getLongitude();
                params.radius = 100f;
                String json = gson.toJson(params);
                Map<String, String> heads = new HashMap<String, String>();
                heads.put("RegisterKey", ServiceDefine.PPKey);
                final String url = ServiceDefine.POI_API_V3 + "ReverseGeoCoding";
                try {
                    String rs = ServiceControl.convertStreamToString(AppUtils.post(heads, url, json.getBytes(), 0));
                    final ResultReverseGeocoding res = gson.fromJson(rs, ResultReverseGeocoding.class);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply with no place found leaves mPOIMyLocation null.
                            if (res == null || res.value == null)
                                return;
                            mPOIMyLocation = res.value;
                            // The point is set to the queried coordinates, not to the coordinates
                            // of the place found.
                            mPOIMyLocation.setGeoPoint(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));
                            try {
                                // The camera dialog may already be added when the reply arrives. If
                                // so, its address is updated in place.
                                DFCamera dialog = ((DFCamera) getFragmentManager().findFragmentByTag(DFCamera.TAG));
                                if (dialog != null && dialog.isAdded()) {
                                    dialog.setNameAddress("", res.value.getAddress());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Wires the three toolbar buttons: back dismisses, add opens the camera for the current
     * location, and list opens DFPhotoPoint.
     */
    private void initTitle(View view) {
        view.findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        btnAdd = view.findViewById(R.id.tb_add_new);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                boolean hasCamera = true;
                // On API 23 and later, if either permission is missing, both are requested with
                // request code 3, and this tap does not open the camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                        hasCamera = false;
                        activity.requestPermissions(new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 3);
                    }
                }
                if (hasCamera) {
                    // The lookup runs in the background while the camera opens at once without an
                    // address. fetchWhatHere fills the address in later by finding the dialog by
                    // its tag.
                    if (mPOIMyLocation == null) {
                        fetchWhatHere();
                    }
                    DFCamera dlg = new DFCamera();
                    if (mPOIMyLocation != null) dlg.setNameAddress("", mPOIMyLocation.getAddress());
                    dlg.setImageCapturedCallback(new DFCamera.ImageCapturedCallback() {
                        @Override
                        public void onCaptured(final String path, final DFCamera.MetaData data) {
                            // If no reply has come by capture time, a POI named with the
                            // my-location string at the current coordinates is used.
                            if (mPOIMyLocation == null) {
                                mPOIMyLocation = new POI();
                                mPOIMyLocation.name = getString(R.string.dlg_main_my_location);
                                mPOIMyLocation.setGeoPoint(
                                        new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));
                            }

                            // Shows the map again half a second after the capture.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showMap(true);
                                }
                            }, 500);

                            // The address in the capture metadata replaces whatever address the
                            // POI held before.
                            mPOIMyLocation.setAddress(data.address);
                            MainActivity activity = (MainActivity) getActivity();

                            if (activity != null) {
                                // status becomes true only when a network is available and the
                                // send was issued; saveData stores it as "1" or "0".
                                boolean status = false;
                                if (activity.isNetworkAvailable()) {
                                    mRabbitMQUtils.sendRabbitMQ(getActivity(), path, data);
                                    status = true;
                                }
                                saveData(path, data, status);
                            }
                        }
                    });
                    // The camera gets mLocation itself, unlike the edit path, which builds a new
                    // Location from the row's coordinates.
                    dlg.setLocation(mLocation);
                    dlg.show(getFragmentManager(), DFCamera.TAG);
                }
            }
        });
        view.findViewById(R.id.tb_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DFPhotoPoint().show(getFragmentManager(), DFPhotoPoint.TAG);
            }
        });
    }

    private boolean onBack() {
        dismiss();
        return true;
    }

    /**
     * Requires mMap to be non-null. Recenters on location, removes all earlier markers, then adds
     * a red marker per POI titled with its address and a blue marker for the user last. With 3
     * POIs the blue marker sits at index 3. An empty or null result leaves no markers at all, not
     * even the blue one.
     */
    private void updateMarkers(ResultSearchAll res, Location location) {
        mLocation = location;
        LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
        mMap.easeCamera(CameraUpdateFactory.newLatLng(center));
        for (Marker m : mMarkers)
            mMap.removeMarker(m);
        mMarkers.clear();
        if (res != null && res.pois != null && res.pois.length > 0) {
            Bitmap ic_dot = AppUtils.getBitmapFromVectorDrawable(getActivity(), R.drawable.ic_dot_red_24dp);
            Icon icon = IconFactory.getInstance(getActivity()).fromBitmap(ic_dot, "id_red_dot");
            for (POI p : res.pois) {
                Marker marker = mMap.addMarker(new MarkerOptions()
                        .icon(icon)
                        .position(p.geoPoint())
                        .title(p.getAddress()));
                mMarkers.add(marker);
            }
            Bitmap ic_myloc = AppUtils.getBitmapFromVectorDrawable(getActivity(), R.drawable.ic_dot_blue_24dp);
            Icon myloc = IconFactory.getInstance(getActivity()).fromBitmap(ic_myloc, "id_blue_dot");
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .icon(myloc)
                    .position(center)
                    .title(getString(R.string.dlg_main_my_location)));
            mMarkers.add(marker);
        }
    }

    /**
     * Must be called after the view exists, since it uses mAdapter, the views and mapView. It
     * hides the loading view and shows the list, drag handle and add button.
     */
    public void setData(ResultSearchAll res, Location location) {
        mAdapter.setData(res);
        mRecyclerView.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        dragView.setVisibility(View.VISIBLE);
        btnAdd.setVisibility(View.VISIBLE);

        if (mMap != null) {
            updateMarkers(res, location);
        } else {
            mLocation = location;
            mResultSearchAll = res;
        }

        // Uses the map's height at call time, so before layout has run the margin is 0.
        int height = mapView.getHeight();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
        lp.bottomMargin = height;
        mRecyclerView.setLayoutParams(lp);
    }

    class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.MyViewHolder> {
        private ResultSearchAll mData;


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_addpointphoto, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // item is non-null here, because getItemCount returns 0 whenever there is no data.
            final POI item = getItem(position);
            // A POI with no name shows its address as the title and hides the subtitle; a named
            // one shows the name over the address.
            if (item.name == null || item.name.isEmpty()) {
                holder.title.setText(item.getAddress());
                holder.subTitle.setVisibility(View.GONE);
            } else {
                holder.title.setText(item.name);
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.subTitle.setText(item.getAddress());
            }
            holder.icon.setImageResource(CategoryManager.getCategoryIcon(item.categorycode));

            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity activity = (MainActivity) getActivity();
                    boolean hasCamera = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED ||
                                ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                            hasCamera = false;
                            activity.requestPermissions(new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 3);
                        }
                    }
                    if (hasCamera) {
                        // The camera is filled in with the row's address and located at the row's
                        // coordinates. The capture path matches the add button, except that it
                        // leaves mPOIMyLocation untouched.
                        DFCamera dlg = new DFCamera();
                        dlg.setNameAddress("", item.getAddress());
                        dlg.setImageCapturedCallback(new DFCamera.ImageCapturedCallback() {
                            @Override
                            public void onCaptured(final String path, final DFCamera.MetaData data) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMap(true);
                                    }
                                }, 500);
                                MainActivity activity = (MainActivity) getActivity();
                                if (activity != null) {
                                    boolean status = false;
                                    if (activity.isNetworkAvailable()) {
                                        mRabbitMQUtils.sendRabbitMQ(getActivity(), path, data);
                                        status = true;
                                    }
                                    saveData(path, data, status);
                                }
                            }
                        });
                        // The provider string is only a label; the location carries the row's
                        // coordinates and the current time.
                        Location location = new Location("provider");
                        location.setLatitude(item.geoPoint().getLatitude());
                        location.setLongitude(item.geoPoint().getLongitude());
                        location.setTime(System.currentTimeMillis());
                        dlg.setLocation(location);
                        dlg.show(getFragmentManager(), DFCamera.TAG);
                    }
                }
            });
        }

        /**
         * Returns null when there is no data; otherwise position must be within the pois array.
         */
        public POI getItem(int position) {
            if (mData != null && mData.pois != null) {
                return mData.pois[position];
            }
            return null;
        }

        @Override
        public int getItemCount() {
            if (mData != null && mData.pois != null) {
                return mData.pois.length;
            }
            return 0;
        }

        public void setData(ResultSearchAll res) {
            mData = res;
            notifyDataSetChanged();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView title;
            public TextView subTitle;
            public View btnEdit;

            public MyViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.item_title);
                subTitle = (TextView) itemView.findViewById(R.id.item_sub_title);
                btnEdit = itemView.findViewById(R.id.item_edit);
                icon = (ImageView) itemView.findViewById(R.id.item_icon);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The layout position matches the marker index because markers are added
                        // in pois order. This needs the map loaded and the markers already drawn.
                        int pos = mLayoutManager.getPosition(v);
                        mMap.selectMarker(mMarkers.get(pos));
                    }
                });
            }
        }

    }

    /**
     * Builds an offline row. extra holds the photo path, and id is the current millisecond time,
     * so two saves in the same millisecond share an id.
     */
    private void saveData(String extra, DFCamera.MetaData data, boolean status) {
        OfflineDatabase database = OfflineDatabase.getInstance(getActivity());
        OfflineDatabase.OfflineModel model = new OfflineDatabase.OfflineModel();
        model.extra = extra;
        model.name = data.name;
        // When the metadata has no name, the address becomes the name and sub stays unset;
        // otherwise the address goes into sub.
        if (model.name == null || model.name.isEmpty()) {
            model.name = data.address;
        } else {
            model.sub = data.address;
        }
        model.type = "3";
        model.id = System.currentTimeMillis();
        model.status = status ? "1" : "0";
        // Gson rejects NaN and infinite values by default
        if (Float.isInfinite(data.focus[0]) || Float.isNaN(data.focus[0]))
            data.focus[0] = 0;
        // data.focus must have at least three entries. The metadata passed in is changed in place,
        // so the caller sees zeros where NaN or infinite values were.
        if (Float.isInfinite(data.focus[1]) || Float.isNaN(data.focus[1]))
            data.focus[1] = 0;
        if (Float.isInfinite(data.focus[2]) || Float.isNaN(data.focus[2]))
            data.focus[2] = 0;
        // The cleaned metadata is stored whole as a JSON string in the data column.
        model.data = new Gson().toJson(data);
        database.insert(model);
    }

    /**
     * GONE also removes the map from layout, not just from view.
     */
    public void showMap(boolean visible) {
        mapView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
