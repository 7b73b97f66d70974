/*
 * Runs the map: search, place details, what-is-here, adding a place, route planning and spoken
 * turn-by-turn guidance. onViewCreated binds the views and asks for the map, and everything that
 * needs the map is made in build. Until the map is ready those members are null, so the lifecycle
 * calls check them. Fixes come in through onLocationChanged, which centres the camera and, in
 * navigation mode, matches each fix to the route and either speaks the step or asks for a new
 * route. Answers from the search, login and route activities come back through MainActivity;
 * shared state lives in Settings statics such as navigateMode and storeToken.
 */
package com.welvirel.vietbando.screen;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvirel.vietbando.AppSharedPreferences;
import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.activity.LoginActivity;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.activity.RouteResultActivity;
import com.welvirel.vietbando.activity.SearchResultActivity;
import com.welvirel.vietbando.activity.SettingActivity;
import com.welvirel.vietbando.adapter.CategoryManager;
import com.welvirel.vietbando.adapter.TTSManager;
import com.welvirel.vietbando.annotation.AnnoRoute;
import com.welvirel.vietbando.annotation.location.LocationHandler;
import com.welvirel.vietbando.model.Category;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.POIModel;
import com.welvirel.vietbando.model.Result;
import com.welvirel.vietbando.model.User;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.task.find_route.FindRouteTask;
import com.welvirel.vietbando.task.find_route.FindShortestPath;
import com.welvirel.vietbando.task.find_route.ParamViaRoute;
import com.welvirel.vietbando.task.find_route.ParamsFindShortestPath;
import com.welvirel.vietbando.task.find_route.ResultFindShortestPath;
import com.welvirel.vietbando.task.find_route.ResultViaRoute;
import com.welvirel.vietbando.task.find_route.RouteGuide;
import com.welvirel.vietbando.task.find_route.ViaRouteTask;
import com.welvirel.vietbando.task.reverse_geocoding.ParamsReverseGeocoding;
import com.welvirel.vietbando.task.reverse_geocoding.ResultReverseGeocoding;
import com.welvirel.vietbando.task.reverse_geocoding.ReverseGeocodingTask;
import com.welvirel.vietbando.task.search.ParamsSearchNearBy;
import com.welvirel.vietbando.task.search.ResultSearchAll;
import com.welvirel.vietbando.task.search.SearchNearByTask;
import com.welvirel.vietbando.task.what_here.ParamsWhatHere;
import com.welvirel.vietbando.task.what_here.ResultWhatIsHere;
import com.welvirel.vietbando.task.what_here.WhatHereTask;
import com.welvirel.vietbando.utils.AppUtils;
import com.welvirel.vietbando.viewholder.RouteSummaryHolder;
import com.welvirel.vietbando.widget.Compass;
import com.welvirel.vietbando.widget.LoaderListener;
import com.welvirel.vietbando.widget.MyLocationView;
import com.welvirel.vietbando.widget.SlidingUpPanelLayout;
import com.vietbando.vietbandosdk.annotations.Marker;
import com.vietbando.vietbandosdk.annotations.MarkerOptions;
import com.vietbando.vietbandosdk.camera.CameraUpdateFactory;
import com.vietbando.vietbandosdk.geometry.LatLng;
import com.vietbando.vietbandosdk.geometry.VisibleRegion;
import com.vietbando.vietbandosdk.maps.MapView;
import com.vietbando.vietbandosdk.maps.OnMapReadyCallback;
import com.vietbando.vietbandosdk.maps.VietbandoMap;
import com.vietbando.vietbandosdk.style.layers.RasterLayer;
import com.vietbando.vietbandosdk.style.sources.RasterSource;
import com.vietbando.vietbandosdk.style.sources.TileSet;

import io.realm.Realm;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The map screen. Its parts are built once the map is ready, in this order: NavigateManager,
 * LocationHandler (which looks this screen up by TAG and reads getMyLocationView), CategoryManager,
 * DetailPagerAdapter on the activity's FragmentManager, AnnoRoute, RouteSummaryHolder, TTSManager.
 */
public class MainScreen extends Fragment implements BottomSheetDialogFragmentMain.MenuEventHandler,
        BottomSheetDialogFragmentNavigate.MenuEventHandler, BSDialogFragmentSetting.MenuEventHandler,
        LocationHandler.OnLocationListener {
    public static final String TAG = "MainScreen";
    private static final String SOURCE_ID_STATISTIC = "src_statistic";
    private static final String LAYER_ID_STATISTIC = "layer_statistic";
    /**
     * Lowest zoom used when focusing a place. A closer current zoom is kept: at 18 the camera
     * stays at 18, at 12 it goes to 17.
     */
    private static final double PLACE_ZOOM = 17;

    private MapView mMapView;
    private VietbandoMap mMap;
    private MyLocationView mMyLocationView;
    private Compass mCompass;
    private TextView mSpeedView;
    private TextView mLoginView;
    private View mPickerBar;
    private View mNavigateBar;
    private View mMoreCategory;
    private ViewPager mDetailPager;
    private SlidingUpPanelLayout mDetailPanel;

    private NavigateManager mNavigateManager;
    private LocationHandler mLocationHandler;
    private CategoryManager mCategoryManager;
    private DetailPagerAdapter mDetailAdapter;
    private AnnoRoute mAnnoRoute;
    private RouteSummaryHolder mRouteSummaryHolder;
    private TTSManager mTTSManager;

    /**
     * The destination, used to plan again from the current fix when navigation leaves the route.
     */
    private POI mEndPOI;
    /**
     * While set, it is passed as the only midpoint of every route request; clearRoute resets it.
     */
    private POI mSearchPOI;
    /**
     * The route request in flight. At most one runs, a new one cancels it, and it is nulled when
     * an answer arrives.
     */
    private AsyncTask mRouteTask;
    /**
     * Parameters of the last search that returned; the page is updated from SearchResultActivity's
     * answer.
     */
    private ParamsSearchNearBy mSearchParams;
    private Marker mPickerMarker;
    /**
     * Non-null only while a point is being picked for AddPointScreen. Map taps then move the
     * marker instead of doing their usual work.
     */
    private LatLng mPickedPoint;
    /**
     * True while showAnnoRoute(false) has hidden the route; it keeps repeated calls from toggling
     * twice.
     */
    private boolean mAnnoHidden;
    private boolean mStatisticVisible;
    /**
     * Set by the first fix. Outside navigation the camera jumps to the user only once; in
     * navigation mode it follows every fix.
     */
    private boolean mCentered;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMyLocationView = (MyLocationView) view.findViewById(R.id.main_my_location_view);
        mCompass = (Compass) view.findViewById(R.id.main_compass);
        mSpeedView = (TextView) view.findViewById(R.id.main_speed);
        mLoginView = (TextView) view.findViewById(R.id.main_login);
        mPickerBar = view.findViewById(R.id.main_picker_bar);
        mNavigateBar = view.findViewById(R.id.navigate_bar);
        mMoreCategory = view.findViewById(R.id.more_category_grid);
        mDetailPanel = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_panel_detail);
        mDetailPager = (ViewPager) view.findViewById(R.id.detail_pager);
        bindControls(view);
        // The login label needs no map, so it is filled right away.
        updateLoginView();

        mMapView = (MapView) view.findViewById(R.id.main_map_view);
        // From here on the MapView must get the fragment's lifecycle calls, starting with onCreate
        // and the saved state.
        mMapView.onCreate(savedInstanceState);
        mMapView.setStyleUrl(Settings.styleHost + Settings.styleName + "/" + Settings.token);
        // The map arrives asynchronously, and build must not run before it, because build hands
        // mMap to every manager.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(VietbandoMap map) {
                mMap = map;
                build();
            }
        });
    }

    private void build() {
        View root = getView();
        mNavigateManager = new NavigateManager();
        // The Compass goes to the handler, and this screen hears the handler's fixes through
        // onLocationChanged.
        mLocationHandler = new LocationHandler(getActivity(), mMap, mCompass, 0);
        mLocationHandler.setOnLocationListener(this);

        mCategoryManager = new CategoryManager(loadCategories());
        mCategoryManager.setMainScreen(this);

        // Every setData call also opens the detail panel at the selected page, so callers only
        // need to set data.
        mDetailAdapter = new DetailPagerAdapter(getActivity().getSupportFragmentManager()) {
            @Override
            public void setData(ResultSearchAll data, String keyword, VisibleRegion bound, double lat, double lon, int page, int selectedPos, boolean hasMarker) {
                super.setData(data, keyword, bound, lat, lon, page, selectedPos, hasMarker);
                showDetail(selectedPos);
            }
        };
        // The collapsed panel is 160 dp high, and it stays hidden until a place is shown.
        mDetailPanel.setPanelHeight((int) AppUtils.convertDpToPx(160, getActivity()));
        mDetailPanel.setVisibility(View.GONE);
        mDetailPager.setAdapter(mDetailAdapter);
        mDetailPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onDetailPageSelected(position);
            }
        });

        mAnnoRoute = new AnnoRoute(getActivity(), mMap);
        mRouteSummaryHolder = new RouteSummaryHolder(root.findViewById(R.id.route_summary_panel), mAnnoRoute);
        mRouteSummaryHolder.hide();
        mTTSManager = new TTSManager(getActivity());

        mMap.setOnMapClickListener(new VietbandoMap.OnMapClickListener() {
            @Override
            public void onMapClick(@NonNull LatLng point) {
                onMapClicked(point);
            }
        });
        mMap.setOnMapLongClickListener(new VietbandoMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(@NonNull LatLng point) {
                whatHere(point);
            }
        });
        mMap.setOnMarkerClickListener(new VietbandoMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(@NonNull Marker marker) {
                // A marker tap goes to the route first, and to the category markers only when the
                // route declines it.
                return mAnnoRoute.selectMarker(marker) || mCategoryManager.onMarkerClick(marker);
            }
        });

        // mStatisticVisible starts false, so a saved traffic setting gets past onStatistic's guard
        // and the layer is added.
        if (Settings.showTraffic)
            onStatistic(true);
        onShowSpeed();
        // Location display is switched on only after every part exists, so the first fix finds
        // them ready.
        mLocationHandler.setMode(LocationHandler.Mode.SHOW);
    }

    /**
     * Any failure to open or parse the categories asset gives an empty list, leaving the map
     * without categories.
     */
    private List<Category> loadCategories() {
        try {
            InputStreamReader reader = new InputStreamReader(getActivity().getAssets().open("categories.json"), "UTF-8");
            List<Category> categories = new Gson().fromJson(reader, new TypeToken<List<Category>>() {
            }.getType());
            reader.close();
            return categories;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private void bindControls(View view) {
        final EditText searchText = (EditText) view.findViewById(R.id.main_search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a hardware keyboard's Enter key as well as the soft keyboard's
                // search action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    search(searchText.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.main_search_button:
                        search(searchText.getText().toString().trim());
                        break;
                    case R.id.main_more_category:
                        mMoreCategory.setVisibility(mMoreCategory.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        break;
                    case R.id.main_my_location:
                        showMyLocation();
                        break;
                    case R.id.main_my_place:
                        getFragmentManager().beginTransaction()
                                .add(R.id.screen_container, new MyPlaceScreen(), MyPlaceScreen.TAG).commit();
                        break;
                    case R.id.main_add_point:
                        addPoint();
                        break;
                    case R.id.main_photo_point:
                        showPhotoPoints();
                        break;
                    case R.id.main_map_settings:
                        BSDialogFragmentSetting setting = new BSDialogFragmentSetting();
                        setting.setMenuEventHandler(MainScreen.this);
                        setting.show(getFragmentManager(), BSDialogFragmentSetting.TAG);
                        break;
                    case R.id.main_settings:
                        startActivity(new Intent(getActivity(), SettingActivity.class));
                        break;
                    case R.id.main_login:
                        onLoginClick();
                        break;
                    case R.id.main_picker_confirm:
                        confirmPicker();
                        break;
                    case R.id.route_sum_navigate:
                        startNavigate();
                        break;
                    case R.id.route_sum_steps:
                        Intent intent = new Intent(getActivity(), RouteResultActivity.class);
                        intent.putExtra(RouteResultActivity.EXTRA_DATA, mAnnoRoute.getData());
                        intent.putExtra(RouteResultActivity.EXTRA_INDEX, mAnnoRoute.getSelectIndex());
                        getActivity().startActivityForResult(intent, MainActivity.REQUEST_ROUTE_RESULT);
                        break;
                    case R.id.route_sum_options:
                        BottomSheetDialogFragmentMain options = new BottomSheetDialogFragmentMain();
                        options.setMenuEventHandler(MainScreen.this);
                        options.show(getFragmentManager(), BottomSheetDialogFragmentMain.TAG);
                        break;
                    case R.id.route_sum_close:
                        clearRoute();
                        break;
                    case R.id.navigate_steps:
                        RouteResultDialogFragment steps = new RouteResultDialogFragment();
                        steps.setData(mAnnoRoute.getData());
                        steps.setSelectIndex(mAnnoRoute.getSelectIndex());
                        steps.show(getFragmentManager(), RouteResultDialogFragment.TAG);
                        break;
                    case R.id.navigate_menu:
                        BottomSheetDialogFragmentNavigate navigate = new BottomSheetDialogFragmentNavigate();
                        navigate.setMenuEventHandler(MainScreen.this);
                        navigate.show(getFragmentManager(), BottomSheetDialogFragmentNavigate.TAG);
                        break;
                    case R.id.navigate_stop:
                        stopNavigate();
                        break;
                }
            }
        };
        // Every ID here must exist in screen_main; otherwise findViewById returns null and the
        // loop fails.
        int[] ids = {R.id.main_search_button, R.id.main_more_category, R.id.main_my_location, R.id.main_my_place,
                R.id.main_add_point, R.id.main_photo_point, R.id.main_map_settings, R.id.main_settings,
                R.id.main_login, R.id.main_picker_confirm, R.id.route_sum_navigate, R.id.route_sum_steps,
                R.id.route_sum_options, R.id.route_sum_close, R.id.navigate_steps, R.id.navigate_menu,
                R.id.navigate_stop};
        for (int id : ids)
            view.findViewById(id).setOnClickListener(listener);
    }

    // Getters the other screens use

    public VietbandoMap getMap() {
        return mMap;
    }

    public DetailPagerAdapter getDetailAdapter() {
        return mDetailAdapter;
    }

    public SlidingUpPanelLayout getDetailSlidingPanel() {
        return mDetailPanel;
    }

    public NavigateManager getNavigateManager() {
        return mNavigateManager;
    }

    public AnnoRoute getAnnoRoute() {
        return mAnnoRoute;
    }

    public List<Category> getListCategory() {
        return mCategoryManager.getCategories();
    }

    public MyLocationView getMyLocationView() {
        return mMyLocationView;
    }

    public LocationHandler getLocationHandler() {
        return mLocationHandler;
    }

    public TTSManager getTTSManager() {
        return mTTSManager;
    }

    public boolean isStatisticLayerVisible() {
        return mStatisticVisible;
    }

    // My location

    private void showMyLocation() {
        // Location is turned on when it is off, and otherwise updates are restarted. The camera
        // moves only if a fix is already known, and zooms to at least PLACE_ZOOM.
        if (mLocationHandler.getMode() == LocationHandler.Mode.OFF)
            mLocationHandler.setMode(LocationHandler.Mode.SHOW);
        else
            mLocationHandler.startUpdate();
        LatLng latLng = mLocationHandler.getMyLocationLL();
        if (latLng != null)
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, Math.max(PLACE_ZOOM, mMap.getCameraPosition().zoom)));
    }

    private POI myLocationPOI(Location location) {
        POI poi = new POI();
        poi.name = getString(R.string.dlg_main_my_location);
        poi.setGeoPoint(new LatLng(location.getLatitude(), location.getLongitude()));
        return poi;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Speed comes in metres per second and is shown in km/h: 10 m/s shows as "36 km/h".
        if (Settings.showSpeed)
            mSpeedView.setText(String.format("%.0f km/h", location.getSpeed() * 3.6));
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (!mCentered || Settings.navigateMode) {
            mCentered = true;
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, Math.max(PLACE_ZOOM, mMap.getCameraPosition().zoom)));
        }
        // Everything below is guidance, and it runs only while navigating a route that is shown.
        if (!Settings.navigateMode || mAnnoRoute.isEmpty())
            return;
        NavigateManager.WayPoint wayPoint = mNavigateManager.getWayPoint(location, true);
        if (wayPoint == null) {
            // Off the route: the route is found again from here, once at a time.
            if (mRouteTask == null && mEndPOI != null)
                findRoute(myLocationPOI(location), mEndPOI);
            return;
        }
        // The matched waypoint marks the segment being driven on the drawn route.
        mAnnoRoute.updateCurrentSegment(wayPoint);
        List<NavigateManager.WayPoint> wayPoints = mNavigateManager.getWayPoints();
        // The step after the current one, or null at the last waypoint, is given to TTSManager
        // along with the current one.
        int index = wayPoints.indexOf(wayPoint);
        NavigateManager.WayPoint next = index + 1 < wayPoints.size() ? wayPoints.get(index + 1) : null;
        mTTSManager.speak(wayPoint, next, guideText(wayPoint.step));
    }

    private String guideText(FindShortestPath.Step step) {
        String guide = "";
        try {
            // The step's dir field is parsed as an int. A value that does not parse, or a failed
            // lookup, leaves the guide name empty, and the text is still built around the street
            // name.
            guide = RouteGuide.getInstance(getActivity()).getGuideName(Integer.valueOf(step.dir), step.name);
        } catch (Exception e) {
        }
        return Html.fromHtml(getString(R.string.text_guide_route, guide, step.name)).toString();
    }

    // Search

    private void search(final String keyword) {
        // An empty keyword, or a map that is not ready yet, is ignored.
        if (keyword.isEmpty() || mMap == null)
            return;
        ((MainActivity) getActivity()).hideKeyboard(getView().findFocus());
        final ParamsSearchNearBy params = new ParamsSearchNearBy();
        params.keyword = keyword;
        params.page = 1;
        params.pageSize = 10;
        // The search centres on the camera target, not on the user, and asks for the first page of
        // 10 results.
        LatLng center = mMap.getCameraPosition().target;
        params.setPoint(center.getLatitude(), center.getLongitude());
        new SearchNearByTask(params, new LoaderListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(Result result) {
                if (getActivity() == null)
                    return;
                // Parameters are kept only on success, so showSearchResult works with those of the
                // last search that returned.
                mSearchParams = params;
                Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                intent.putExtra(SearchResultActivity.EXTRA_DATA, (ResultSearchAll) result);
                intent.putExtra(SearchResultActivity.EXTRA_KEYWORD, keyword);
                intent.putExtra(SearchResultActivity.EXTRA_PAGE, 1);
                intent.putExtra(SearchResultActivity.EXTRA_LATITUDE, params.point.latitude);
                intent.putExtra(SearchResultActivity.EXTRA_LONGITUDE, params.point.longitude);
                getActivity().startActivityForResult(intent, MainActivity.REQUEST_SEARCH_RESULT);
            }

            @Override
            public void onError(Exception ex) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.text_no_result, Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    /**
     * The result chosen in SearchResultActivity: its list goes on the map and in the result panel,
     * and the detail pager opens at the chosen place.
     */
    public void showSearchResult(Intent data) {
        ResultSearchAll result = data.getParcelableExtra(SearchResultActivity.EXTRA_DATA);
        int selected = data.getIntExtra(SearchResultActivity.EXTRA_SELECTED, 0);
        // A result without places, or an index past the end of the list, ends here.
        if (result == null || result.pois == null || selected >= result.pois.length)
            return;
        // Takes the page the user had reached in SearchResultActivity, so paging goes on from
        // there.
        if (mSearchParams != null)
            mSearchParams.page = data.getIntExtra(SearchResultActivity.EXTRA_PAGE, 1);
        // The chosen place is recorded as recently seen before it is shown.
        savePOI(result.pois[selected]);
        showResult(result, mSearchParams, selected);
    }

    private void showResult(ResultSearchAll result, ParamsSearchNearBy params, int selected) {
        mCategoryManager.setSearchData(result, params);
        // Lists that do not come from a search, such as saved places or what-is-here, have no
        // parameters. They go in with an empty keyword, origin 0,0 and page 1.
        if (params != null)
            mDetailAdapter.setData(result, params.keyword, null, params.point.latitude, params.point.longitude,
                    params.page, selected, true);
        else
            mDetailAdapter.setData(result, "", null, 0, 0, 1, selected, true);
        POI poi = result.pois[selected];
        mMap.easeCamera(CameraUpdateFactory.newLatLngZoom(poi.geoPoint(), Math.max(PLACE_ZOOM, mMap.getCameraPosition().zoom)));
        // setSearchData placed the markers; the one at the chosen place is selected if one is
        // found.
        Marker marker = mCategoryManager.getMarkerAtLL(poi.geoPoint());
        if (marker != null)
            mMap.selectMarker(marker);
    }

    private void showPlaces(List<POI> list, int position) {
        ResultSearchAll result = new ResultSearchAll();
        result.isSuccess = true;
        result.pois = list.toArray(new POI[list.size()]);
        // The whole list is a single result, and totalCount equals its size.
        result.totalCount = result.pois.length;
        showResult(result, null, position);
    }

    public void showMyPlaceOnMap(List<POI> list, int position) {
        showPlaces(list, position);
    }

    public void showAddedPoint(POI poi, boolean zoom) {
        List<POI> list = new ArrayList<>();
        list.add(poi);
        showPlaces(list, 0);
        // On request the camera zooms to 18, whatever the current zoom is.
        if (zoom)
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(poi.geoPoint(), 18));
    }

    /**
     * Keeps the place in Realm with the time it was seen; the recent places list shows those that
     * are not favourites, newest first.
     */
    public void savePOI(POI poi) {
        poi.bookmarkedDate = System.currentTimeMillis();
        // A place without an ID gets a generated one; hasID marks the places that came with their
        // own.
        if (poi.vietbandoid == null || poi.vietbandoid.isEmpty()) {
            poi.vietbandoid = poi.generateVBDID();
        } else {
            poi.hasID = true;
        }
        // A Realm instance is opened and closed on each call, and the write must sit between
        // beginTransaction and commitTransaction.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(new POIModel(poi));
        realm.commitTransaction();
        realm.close();
    }

    // Detail pager

    private void showDetail(int position) {
        mDetailPanel.setVisibility(View.VISIBLE);
        mDetailPager.setCurrentItem(position, false);
        loadMedias(position);
    }

    private void hideDetail() {
        // An expanded panel is collapsed before it is hidden.
        if (mDetailPanel.isExpanded())
            mDetailPanel.collapsePane();
        mDetailPanel.setVisibility(View.GONE);
    }

    private void onDetailPageSelected(int position) {
        mDetailAdapter.setSelectedIndex(position);
        POI poi = mDetailAdapter.getPOI(position);
        // A page without a place has not been loaded yet, so the adapter loads the next page. The
        // map markers are refreshed only when the list has markers.
        if (poi == null) {
            mDetailAdapter.loadNextpage(position, new DetailPagerAdapter.OnNextPageLoaded() {
                @Override
                public void onPageLoad(POI poi, ResultSearchAll resultAll) {
                    if (mDetailAdapter.hasMarker)
                        mCategoryManager.notifyAdapter(resultAll);
                }
            });
            return;
        }
        if (mDetailAdapter.hasMarker)
            mCategoryManager.updateMarkerIcon(position);
        // The camera follows the selected page without changing the zoom.
        mMap.easeCamera(CameraUpdateFactory.newLatLng(poi.geoPoint()));
        loadMedias(position);
    }

    /**
     * The page's fragment is made by the pager's next layout, so its store photos are asked for
     * once that has run.
     */
    private void loadMedias(final int position) {
        mDetailPager.post(new Runnable() {
            @Override
            public void run() {
                POI poi = mDetailAdapter.getPOI(position);
                if (poi == null || getActivity() == null)
                    return;
                for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                    // A fragment matches only when its arguments hold the very same POI object,
                    // not an equal one, so the adapter must give the same instance to both.
                    if (fragment instanceof DetailItemScreenNew && fragment.getView() != null
                            && fragment.getArguments().getParcelable("data") == poi) {
                        ((DetailItemScreenNew) fragment).loadMedias();
                    }
                }
            }
        });
    }

    // Map clicks

    private void onMapClicked(LatLng point) {
        // In picking mode a tap only moves the picked point and its marker.
        if (mPickedPoint != null) {
            mPickedPoint = point;
            mPickerMarker.setPosition(point);
            return;
        }
        // Otherwise the tap goes to the route summary, then to the route, and closes the detail
        // panel only if both decline it.
        if (mRouteSummaryHolder.onMapClick(point))
            return;
        if (mAnnoRoute.onMapClick(point))
            return;
        hideDetail();
    }

    /**
     * What is here: the place the service finds at the point, or else the address there.
     */
    private void whatHere(final LatLng latLng) {
        // A long press asks for a place at the point. No place, or an error, falls back to reverse
        // geocoding, so one of the two lookups always follows.
        new WhatHereTask(new ParamsWhatHere(latLng), new LoaderListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(Result result) {
                POI poi = ((ResultWhatIsHere) result).poi;
                if (poi == null) {
                    reverseGeocoding(latLng);
                    return;
                }
                // A place at 0,0 carries no coordinates of its own and takes the pressed point.
                if (poi.latitude == 0 && poi.longitude == 0)
                    poi.setGeoPoint(latLng);
                showHere(poi);
            }

            @Override
            public void onError(Exception e) {
                reverseGeocoding(latLng);
            }
        }).execute();
    }

    private void reverseGeocoding(final LatLng latLng) {
        new ReverseGeocodingTask(new ParamsReverseGeocoding(latLng, 100f), new LoaderListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(Result result) {
                POI poi = ((ResultReverseGeocoding) result).value;
                // No address at the point shows nothing, and errors are ignored as well.
                if (poi == null)
                    return;
                poi.setGeoPoint(latLng);
                showHere(poi);
            }

            @Override
            public void onError(Exception e) {
            }
        }).execute();
    }

    private void showHere(POI poi) {
        // The lookups end asynchronously, possibly after the screen has left its activity.
        if (getActivity() == null)
            return;
        List<POI> list = new ArrayList<>();
        list.add(poi);
        showPlaces(list, 0);
    }

    // Adding a place

    private void addPoint() {
        AddPointScreen addPoint = new AddPointScreen();
        // The new place starts at the camera centre, and the route is hidden while the place is
        // edited.
        addPoint.createNewPoint(mMap.getCameraPosition().target);
        showAnnoRoute(false);
        getFragmentManager().beginTransaction().add(R.id.main_container, addPoint, AddPointScreen.TAG).commit();
    }

    /**
     * AddPointScreen hides itself while the point is picked here: a tap on the map moves the pick,
     * and the confirm bar hands it back.
     */
    public void selectPoint(LatLng latLng) {
        // Any earlier pick's marker is removed first, so at most one picker marker exists.
        resetPicker();
        mPickedPoint = latLng;
        mPickerMarker = mMap.addMarker(new MarkerOptions().position(latLng));
        mMap.easeCamera(CameraUpdateFactory.newLatLngZoom(latLng, Math.max(PLACE_ZOOM, mMap.getCameraPosition().zoom)));
        mPickerBar.setVisibility(View.VISIBLE);
    }

    public void resetPicker() {
        if (mPickerMarker != null)
            mMap.removeMarker(mPickerMarker);
        mPickerMarker = null;
        mPickedPoint = null;
        mPickerBar.setVisibility(View.GONE);
    }

    private void confirmPicker() {
        // The point is copied first, because resetPicker nulls it.
        LatLng picked = mPickedPoint;
        resetPicker();
        AddPointScreen addPoint = (AddPointScreen) getFragmentManager().findFragmentByTag(AddPointScreen.TAG);
        if (addPoint != null && picked != null) {
            addPoint.setNewLocation(picked);
            addPoint.show(true);
        }
    }

    public void showAnnoRoute(boolean show) {
        // Does nothing without a route, or when the route is already in the state asked for:
        // show(false) while hidden returns at once.
        if (mAnnoRoute == null || mAnnoRoute.isEmpty() || mAnnoHidden == !show)
            return;
        mAnnoHidden = !show;
        mAnnoRoute.showRoute(show);
        if (show)
            mRouteSummaryHolder.show();
        else
            mRouteSummaryHolder.hide();
    }

    // Photo points

    private void showPhotoPoints() {
        final Location location = mLocationHandler.getMyLocation();
        // Without a fix, updates are started and nothing is shown; the button must be pressed
        // again once a fix exists.
        if (location == null) {
            mLocationHandler.startUpdate();
            return;
        }
        final DFAddPointPhoto dialog = new DFAddPointPhoto();
        // The dialog opens at once. Results reach it only if it is still attached, and a failed
        // search hands it null together with the fix.
        dialog.show(getFragmentManager(), DFAddPointPhoto.TAG);
        ParamsSearchNearBy params = new ParamsSearchNearBy();
        params.page = 1;
        params.pageSize = 10;
        params.setPoint(location.getLatitude(), location.getLongitude());
        new SearchNearByTask(params, new LoaderListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(Result result) {
                if (dialog.isAdded())
                    dialog.setData((ResultSearchAll) result, location);
            }

            @Override
            public void onError(Exception ex) {
                if (dialog.isAdded())
                    dialog.setData(null, location);
            }
        }).execute();
    }

    // Login

    private void onLoginClick() {
        AppSharedPreferences pref = AppSharedPreferences.getInstance(getActivity());
        // The same button logs in or out. Logging out clears the saved state, the store token and
        // the Facebook session.
        if (pref.checkLoggedIn()) {
            pref.saveLogoutState();
            Settings.storeToken = "";
            LoginManager.getInstance().logOut();
            updateLoginView();
        } else {
            getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), MainActivity.REQUEST_LOGIN);
        }
    }

    public void updateLoginView() {
        AppSharedPreferences pref = AppSharedPreferences.getInstance(getActivity());
        if (pref.checkLoggedIn()) {
            User user = pref.getLoginUser();
            // Facebook users are shown by email, and others by user name.
            mLoginView.setText(getString(R.string.main_logout, user.isFB ? user.email : user.userName));
        } else {
            mLoginView.setText(R.string.login_button);
        }
    }

    // Routes

    public void setEndPOI(POI poi) {
        mEndPOI = poi;
    }

    /**
     * While re-planning, a place found by search is kept as a point to pass on the way.
     */
    public void setSearchPOI(POI poi) {
        mSearchPOI = poi;
    }

    /**
     * A route from the user's location to the end place.
     */
    public void findRoute() {
        Location location = mLocationHandler.getMyLocation();
        // Without a destination nothing happens. Without a fix, updates are started and no route
        // is planned until this is called again.
        if (mEndPOI == null)
            return;
        if (location == null) {
            mLocationHandler.startUpdate();
            return;
        }
        findRoute(myLocationPOI(location), mEndPOI);
    }

    /**
     * With alley avoidance the shortest path service is asked (it alone takes that option);
     * otherwise the via-route service, with the route preference and alternatives.
     */
    private void findRoute(final POI start, final POI end) {
        // Only one request runs: a new one cancels the one in flight.
        if (mRouteTask != null)
            mRouteTask.cancel(true);
        final List<POI> midPoints = new ArrayList<>();
        if (mSearchPOI != null)
            midPoints.add(mSearchPOI);
        LoaderListener listener = new LoaderListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(Result result) {
                // Cleared first so that, while navigating, the next off-route fix can ask again.
                mRouteTask = null;
                List<FindShortestPath> routes;
                // A via-route answer can hold several routes, and a shortest-path answer holds
                // one. Each gets the start and end that were asked for, and keeps its own midpoint
                // list if the service set one.
                if (result instanceof ResultViaRoute) {
                    routes = ((ResultViaRoute) result).value.parseResult();
                } else {
                    routes = new ArrayList<>();
                    routes.add(((ResultFindShortestPath) result).value);
                }
                for (FindShortestPath route : routes) {
                    route.startPoint = start;
                    route.endPoint = end;
                    if (route.midPoint == null)
                        route.midPoint = midPoints;
                }
                // The answer can come after the screen has left its activity.
                if (getActivity() != null)
                    showRoutes(routes);
            }

            @Override
            public void onError(Exception e) {
                mRouteTask = null;
                if (getActivity() != null)
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        // Points go in travel order: start, then the optional midpoint, then end.
        if (Settings.alleyAvoidance) {
            ParamsFindShortestPath params = new ParamsFindShortestPath();
            params.addPoint(start.geoPoint());
            for (POI poi : midPoints)
                params.addPoint(poi.geoPoint());
            params.addPoint(end.geoPoint());
            // This service takes the transport type but not the route preference.
            params.alley = true;
            params.transportType = Settings.tranportType;
            mRouteTask = new FindRouteTask(params, listener).execute();
        } else {
            ParamViaRoute params = new ParamViaRoute();
            params.addPoint(start.geoPoint());
            for (POI poi : midPoints)
                params.addPoint(poi.geoPoint());
            params.addPoint(end.geoPoint());
            // ptRoute becomes the route criteria and tranportType the vehicle; alternatives may
            // come back.
            params.routecriteria = Settings.ptRoute;
            params.vehicletype = Settings.tranportType;
            mRouteTask = new ViaRouteTask(params, listener).execute();
        }
    }

    /**
     * The first route is the main one, the others its alternatives.
     */
    private void showRoutes(List<FindShortestPath> routes) {
        if (routes.isEmpty())
            return;
        FindShortestPath main = routes.get(0);
        // The main route's end becomes the destination for later re-planning.
        mEndPOI = main.endPoint;
        mAnnoHidden = false;
        mAnnoRoute.updateAnno(main);
        for (int i = 1; i < routes.size(); i++)
            mAnnoRoute.addSubRoute(routes.get(i));
        // onLocationChanged matches fixes against the main route's waypoints.
        mNavigateManager.parseWayPoints(main);
        mRouteSummaryHolder.refresh();
        mRouteSummaryHolder.show();
        hideDetail();
        mCategoryManager.showPanel(false);
        // While navigating, the camera follows the fixes instead.
        if (!Settings.navigateMode)
            mMap.easeCamera(CameraUpdateFactory.newLatLng(main.startPoint.geoPoint()));
    }

    public void reverseRoute() {
        // Start and end swap places, and a kept search place is still the midpoint.
        FindShortestPath route = mAnnoRoute.getData();
        if (route != null)
            findRoute(route.endPoint, route.startPoint);
    }

    public void loadSavedRoute(FindShortestPath route) {
        List<FindShortestPath> routes = new ArrayList<>();
        routes.add(route);
        showRoutes(routes);
    }

    public void onRouteResultItemSelected(int index) {
        mRouteSummaryHolder.showGuidePager(index);
        mAnnoRoute.selectMarkerAt(index);
    }

    private void clearRoute() {
        // Navigation stops first, so no guidance runs against an emptied route.
        if (Settings.navigateMode)
            stopNavigate();
        mAnnoRoute.clear();
        // Waypoints are cleared, so later fixes match nothing.
        mNavigateManager.parseWayPoints(null);
        mRouteSummaryHolder.refresh();
        mRouteSummaryHolder.hide();
        mEndPOI = null;
        mSearchPOI = null;
    }

    private void startNavigate() {
        // Navigation needs a shown route.
        if (mAnnoRoute.isEmpty())
            return;
        Settings.navigateMode = true;
        if (mLocationHandler.getMode() == LocationHandler.Mode.OFF)
            mLocationHandler.setMode(LocationHandler.Mode.SHOW);
        mLocationHandler.setMode(LocationHandler.Mode.NAVIGATE);
        // Speech is turned on and the engine is set up. MainActivity passes the engine's activity
        // result, code 4, back to TTSManager.
        mTTSManager.enableSpeak(true);
        mTTSManager.initTTS();
        mNavigateBar.setVisibility(View.VISIBLE);
    }

    private void stopNavigate() {
        Settings.navigateMode = false;
        mLocationHandler.setMode(LocationHandler.Mode.SHOW);
        mTTSManager.enableSpeak(false);
        mAnnoRoute.clearCurrentSegment();
        mNavigateBar.setVisibility(View.GONE);
    }

    // Sheet menus

    /**
     * A routing option changed: the shown route is found again between the same places (from the
     * user's place while navigating).
     */
    @Override
    public void onFindRoute() {
        FindShortestPath route = mAnnoRoute.getData();
        if (route == null)
            return;
        // While navigating, the new route starts at the current fix through findRoute(); otherwise
        // it runs between the shown route's own ends.
        if (Settings.navigateMode) {
            mEndPOI = route.endPoint;
            findRoute();
        } else {
            findRoute(route.startPoint, route.endPoint);
        }
    }

    @Override
    public void onReRoute() {
        // Plans from the current fix to the shown route's end, or to the last destination when no
        // route is shown.
        FindShortestPath route = mAnnoRoute.getData();
        if (route != null)
            mEndPOI = route.endPoint;
        findRoute();
    }

    @Override
    public void onStatistic(boolean isVisible) {
        // A repeated state is ignored, so the source and layer are never added twice; each change
        // is saved to preferences.
        if (isVisible == mStatisticVisible)
            return;
        mStatisticVisible = isVisible;
        Settings.showTraffic = isVisible;
        AppSharedPreferences.getInstance(getActivity()).saveShowTraffic();
        if (isVisible) {
            // The source is added before the layer that draws it; removal goes the other way,
            // layer first.
            mMap.addSource(new RasterSource(SOURCE_ID_STATISTIC, new TileSet("2.1.0", ServiceDefine.STATISTIC_URL), 256));
            mMap.addLayer(new RasterLayer(LAYER_ID_STATISTIC, SOURCE_ID_STATISTIC));
        } else {
            mMap.removeLayer(LAYER_ID_STATISTIC);
            mMap.removeSource(SOURCE_ID_STATISTIC);
        }
    }

    @Override
    public void onShowSpeed() {
        mSpeedView.setVisibility(Settings.showSpeed ? View.VISIBLE : View.GONE);
        // The speed is filled from MyLocationView's last fix, so the label is not blank until the
        // next fix.
        Location location = mMyLocationView.getLocation();
        if (location != null)
            mSpeedView.setText(String.format("%.0f km/h", location.getSpeed() * 3.6));
    }

    // Back and lifecycle

    /**
     * Returns false when nothing here was closed, and while AddPointScreen is open (it handles
     * the press itself).
     */
    public boolean onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // While picking, back cancels the pick and brings AddPointScreen back.
        if (mPickedPoint != null) {
            resetPicker();
            AddPointScreen addPoint = (AddPointScreen) fm.findFragmentByTag(AddPointScreen.TAG);
            if (addPoint != null)
                addPoint.show(true);
            return true;
        }
        // When the map is not ready, nothing that build makes can be open.
        if (fm.findFragmentByTag(AddPointScreen.TAG) != null || mMap == null)
            return false;
        if (mDetailPanel.getVisibility() == View.VISIBLE) {
            hideDetail();
            return true;
        }
        if (mRouteSummaryHolder.onBackPressed())
            return true;
        // The category panel is collapsed if it is expanded, or else hidden if it is shown.
        if (mCategoryManager.collapsePane() || mCategoryManager.showPanel(false))
            return true;
        if (mMoreCategory.getVisibility() == View.VISIBLE) {
            mMoreCategory.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle call is passed on to the MapView, as its SDK requires.
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        if (mLocationHandler != null)
            mLocationHandler.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        if (mLocationHandler != null)
            mLocationHandler.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Members made in build are null if the map never became ready, hence the checks; the
        // MapView exists from onViewCreated on.
        if (mCategoryManager != null)
            mCategoryManager.cancelAllTask();
        if (mLocationHandler != null)
            mLocationHandler.onDestroy();
        if (mTTSManager != null)
            mTTSManager.onDestroy();
        mMapView.onDestroy();
    }
}
