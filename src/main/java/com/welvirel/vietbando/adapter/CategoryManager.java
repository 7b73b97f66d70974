/*
 * Drives category search on the map screen. Four categories sit in a row of icons and the rest in
 * a five-column grid, and tapping any of them starts a paged nearby search around the map's camera
 * centre. Results from SearchManager fill a sliding panel list and a parallel list of map markers;
 * further pages load as the list is scrolled to its end. Tapping a row or a marker hands the same
 * result and index to the screen's detail adapter. setMainScreen must run before any search,
 * because the search callbacks and helpers use the views and screen it stores.
 */
package com.welvirel.vietbando.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.model.Category;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.screen.DetailPagerAdapter;
import com.welvirel.vietbando.screen.MainScreen;
import com.welvirel.vietbando.task.search.ParamsSearchNearBy;
import com.welvirel.vietbando.task.search.ResultSearchAll;
import com.welvirel.vietbando.utils.AppUtils;
import com.welvirel.vietbando.widget.SlidingUpPanelLayout;
import com.vietbando.vietbandosdk.annotations.IconFactory;
import com.vietbando.vietbandosdk.annotations.Marker;
import com.vietbando.vietbandosdk.annotations.MarkerOptions;
import com.vietbando.vietbandosdk.camera.CameraUpdateFactory;
import com.vietbando.vietbandosdk.geometry.LatLng;
import com.vietbando.vietbandosdk.maps.VietbandoMap;

import java.util.ArrayList;
import java.util.List;

public class CategoryManager {
    /**
     * Maps a category code to its drawable with a fixed switch table; a code not in the table
     * falls through to the generic search icon, so the method never fails on an unknown code.
     */
    public static int getCategoryIcon(int code) {
        switch (code) {
            case 9376:
                return R.drawable.ic_category_cafe;
            case 9361:
                return R.drawable.ic_category_shopping;
            case 7326:
                return R.drawable.ic_category_pharma;
            case 7311:
                return R.drawable.ic_category_petrol;
            case 7315:
                return R.drawable.ic_category_restaurant;
            case 7397:
                return R.drawable.ic_category_cash_dispenser;
            case 7328:
                return R.drawable.ic_category_bank;
            case 7310:
                return R.drawable.ic_category_repair_facility;
            case 7321:
                return R.drawable.ic_category_hospital;
            case 7372:
                return R.drawable.ic_category_school;
            case 7324:
                return R.drawable.ic_category_post_office;
            case 7415:
                return R.drawable.ic_category_inn;
            case 7314:
                return R.drawable.ic_category_hotel;
            case 7369:
                return R.drawable.ic_category_parking;

        }

        return R.drawable.ic_search_black_24dp;
    }

    /**
     * Fired from either the icon row or the grid, before the search for that category starts.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(Category category);
    }

    private OnCategoryClickListener mListener;
    private List<Category> categories;
    private MainScreen mMainScreen;
    private SearchManager mSearchManager;
    private RecyclerView mCategoryGrid;
    private ViewGroup mCategoryContainer;
    private RecyclerView mListResult;
    private RecyclerView.LayoutManager mCategoryLayoutManager;
    private RecyclerView.LayoutManager mListLayoutManager;
    private SlidingUpPanelLayout mPanel;
    private TextView mListResultHeader;
    private ListResultAdapter mAdapter;
    /**
     * Set when a next-page request goes out; it keeps the scroll listener from sending the same
     * page more than once.
     */
    private boolean mLoadingNextPage = false;
    /**
     * One marker per POI of the shown result, in the same order as its pois array, so a list
     * position and a marker index refer to the same place.
     */
    private List<Marker> mMarker = new ArrayList<>();
    private boolean hiddenOnSearch = false;

    /**
     * The code of the category being searched, or -1 when results came through setSearchData; list
     * icons and detail handling branch on it.
     */
    private int categoryCode;

    /**
     * Listener callbacks read the header, list, panel and screen that setMainScreen assigns, so a
     * search must not finish before that call.
     */
    public CategoryManager(List<Category> categories) {
        this.categories = categories;

        mSearchManager = new SearchManager();
        mSearchManager.setOnSearchSuccessListener(new SearchManager.OnSearchSuccessListener() {
            @Override
            public void onLoading() {
                // Only a first page shows the loading text in the header; a later page is shown by
                // the list's own loading row instead.
                if (mSearchManager.getParams().page == 1)
                    mListResultHeader.setText("loading");
            }

            @Override
            public void onError(Exception e) {
                // Cleared so the scroll listener can ask for the failed page again. A failed first
                // page replaces the loading header.
                mLoadingNextPage = false;
                if (mSearchManager.getParams() != null && mSearchManager.getParams().page == 1)
                    mListResultHeader.setText(R.string.text_no_result);
            }

            @Override
            public void onDistanceSuccess() {
                // Distances arrive separately from the search result, so the rows are redrawn to
                // show them.
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDistanceError(Exception e) {

            }

            @Override
            public void onSearchSuccess(ResultSearchAll result) {
                // Clearing the flag and updating the list run before the activity check, so the
                // adapter stays current even when the screen has been detached.
                mLoadingNextPage = false;
                if (mAdapter != null)
                    mAdapter.setData(result);

                FragmentActivity activity = mMainScreen.getActivity();

                if (activity == null)
                    return;

                // For example, 10 shown POIs out of 25 found fills the header format with 10 and
                // 25.
                String header = mMainScreen.getString(R.string.list_result_header, result.pois.length, result.totalCount);
                mListResultHeader.setText(header);
                showPanel(true);
                mPanel.expandPane();
                // reset scroll position for a new search; a further page keeps it
                if (mSearchManager.getParams() == null || mSearchManager.getParams().page == 1)
                    mListResult.scrollToPosition(0);

                addMarkers(result);

                DetailPagerAdapter adapter = mMainScreen.getDetailAdapter();
                // The detail pager is refreshed when it has a marker, or always when the results
                // came from setSearchData.
                if (adapter.hasMarker || categoryCode == -1)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Shows results produced elsewhere; categoryCode -1 marks them as not belonging to a category,
     * which hides row icons and lets a list tap set a route POI.
     */
    public void setSearchData(ResultSearchAll result, ParamsSearchNearBy params) {
        categoryCode = -1;
        mSearchManager.setParams(params);
        // Further pages are appended to these results, after the page they end on.
        mSearchManager.setData(result);
        // With no params the manager keeps its own page setting, and list taps fall back to
        // default detail values.
        if (params != null)
            mSearchManager.setPage(params.page);
        // The cast assumes the screen belongs to MainActivity; the location feeds the distance
        // calculation.
        MainActivity activity = (MainActivity) mMainScreen.getActivity();
        if (activity != null)
            mSearchManager.setMyLocation(activity.getLocationHandler().getMyLocationLL());
        mLoadingNextPage = false;
        if (mAdapter != null)
            mAdapter.setData(result);

        // Without an attached activity the string resources and panel are not used, though the
        // adapter already holds the new data.
        if (mMainScreen.getActivity() == null)
            return;

        String header = mMainScreen.getString(R.string.list_result_header, result.pois.length, result.totalCount);
        mListResultHeader.setText(header);
        showPanel(true);
        // reset scroll position
        mListResult.scrollToPosition(0);

        addMarkers(result);

        DetailPagerAdapter adapter = mMainScreen.getDetailAdapter();
        // Unlike onSearchSuccess, only a pager that has a marker is refreshed here.
        if (adapter.hasMarker)
            adapter.notifyDataSetChanged();
    }

    public void hideOnSearch() {
        if (mPanel.getVisibility() == View.VISIBLE) {
            mPanel.setVisibility(View.GONE);
            // hiddenOnSearch records that this call hid the panel, so showOnSearchDone restores it
            // only in that case.
            hiddenOnSearch = true;
        }
    }

    public void showOnSearchDone() {
        if (hiddenOnSearch) {
            mPanel.setVisibility(View.VISIBLE);
            hiddenOnSearch = false;
        }
    }

    /**
     * Returns true only when it actually collapsed an expanded, visible panel, so a caller can
     * tell whether the call did anything; the list is also scrolled back to its top.
     */
    public boolean collapsePane() {
        if (mPanel != null && mPanel.getVisibility() == View.VISIBLE && mPanel.isExpanded()) {
            mPanel.collapsePane();
            mListResult.scrollToPosition(0);
            return true;
        }
        return false;
    }

    public boolean isPanelVisible() {
        return mPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Showing always returns false. Hiding returns true only if the panel was visible; it
     * collapses first, hides the panel, brings back the main bottom bar and removes the result
     * markers. The activity is cast to MainActivity without a null check.
     */
    public boolean showPanel(boolean show) {
        MainActivity activity = (MainActivity) mMainScreen.getActivity();

        if (show) {
            mPanel.setVisibility(View.VISIBLE);
            activity.hideMainBottombarOnSearch(true);
        } else {
            if (mPanel.getVisibility() == View.VISIBLE) {
                if (mPanel.isExpanded())
                    mPanel.collapsePane();

                mPanel.setVisibility(View.GONE);
                activity.hideMainBottombarOnSearch(false);
                clearMarkers();
                return true;
            }
        }
        return false;
    }

    /**
     * The order matters: the container and grid need mMainScreen for their inflater and context,
     * and the panel must be set up before initListResult registers the list as its scrollable
     * view.
     */
    public void setMainScreen(MainScreen mainScreen) {
        this.mMainScreen = mainScreen;

        View root = mainScreen.getView();

        mCategoryContainer = (ViewGroup) root.findViewById(R.id.category_container);
        initMainCategory();

        mCategoryGrid = (RecyclerView) root.findViewById(R.id.more_category_grid);
        initRecyclerView();

        mPanel = (SlidingUpPanelLayout) root.findViewById(R.id.sliding_panel_category);
        initSlidingUpPanel();

        mListResult = (RecyclerView) root.findViewById(R.id.panel_list);

        mListResultHeader = (TextView) root.findViewById(R.id.panel_header_text);

        // The header back button hides the panel and, through showPanel, clears the markers.
        root.findViewById(R.id.panel_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(false);
            }
        });
        initListResult();
    }

    public void cancelAllTask() {
        mSearchManager.cancelAlltask();
    }

    /**
     * Grid of the categories after the first four; grid position 0 is category index 4, so the
     * list must hold at least four entries.
     */
    class GridAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category, parent, false);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped view's adapter position is turned back into a category index with
                    // the same offset of 4 that binding uses.
                    int position = mCategoryLayoutManager.getPosition(view);
                    final Category category = categories.get(position + 4);
                    if (mListener != null)
                        mListener.onCategoryClick(category);

                    // The listener runs first, then the screen's picker is reset, and only then
                    // does the search start.
                    mMainScreen.resetPicker();
                    searchCategory(category);
                }
            });

            return new CategoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            Category category = categories.get(position + 4);
            holder.itemView.setContentDescription(category.namev);
            holder.textView.setText(category.namev);
            holder.image.setImageResource(getCategoryIcon(category.categorycode));
        }

        @Override
        public int getItemCount() {
            if (categories == null)
                return 0;
            // For example, 12 categories give 8 grid cells, since the first four are in the icon
            // row.
            return categories.size() - 4;
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView image;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.category_icon);
            textView = (TextView) itemView.findViewById(R.id.category_text);
        }
    }

    /**
     * Removes every marker this class added from the map and empties the list, keeping mMarker in
     * step with what is drawn.
     */
    private void clearMarkers() {
        for (Marker marker : mMarker)
            mMainScreen.getMap().removeMarker(marker);
        mMarker.clear();
    }

    private Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        return AppUtils.getBitmapFromVectorDrawable(context, drawableId);
    }

    /**
     * Clears the old markers first, so only the current result is shown; with a null result or
     * pois the map is left empty.
     */
    private void addMarkers(ResultSearchAll result) {
        clearMarkers();

        VietbandoMap map = mMainScreen.getMap();

        if (result == null || result.pois == null)
            return;

        for (POI poi : result.pois) {
            Marker marker = map
                    .addMarker(new MarkerOptions().position(poi.geoPoint()));
            // Each marker carries its POI as uid, and list order matches pois order for index
            // lookups elsewhere.
            marker.setUid(poi);
            mMarker.add(marker);
        }
    }

    /**
     * The collapsed panel shows just the header, whose height comes from a dimension resource; the
     * panel starts invisible and showPanel reveals it.
     */
    private void initSlidingUpPanel() {
        mPanel.setShadowDrawable(
                ContextCompat.getDrawable(mMainScreen.getActivity(), R.drawable.shadow_top));
        mPanel.setPanelHeight(
                (int) mMainScreen.getResources().getDimension(R.dimen.sliding_layout_list_header_height));
        mPanel.setEnableDragViewTouchEvents(true);
        mPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets up the vertical result list with dividers and makes it the panel's scrollable view, so
     * scrolling inside the list works with panel dragging.
     */
    private void initListResult() {
        FragmentActivity activity = mMainScreen.getActivity();

        mListLayoutManager = new LinearLayoutManager(activity);
        mListResult.setLayoutManager(mListLayoutManager );

        // divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        mListResult.addItemDecoration(dividerItemDecoration);

        mAdapter = new ListResultAdapter();
        mListResult.setAdapter(mAdapter);

        mPanel.setScrollableView(mListResult);

        mListResult.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // An empty list has no last row to reach, so nothing is loaded.
                int itemCount = mListLayoutManager.getItemCount();
                if (itemCount <= 0)
                    return;

                // load the next page once the last row becomes visible
                if (((LinearLayoutManager) mListLayoutManager).findLastVisibleItemPosition() == itemCount - 1) {
                    // The last row is the loading row only while more results exist; once every
                    // POI is shown, reaching the end does nothing.
                    if (!mAdapter.hasNextPage())
                        return;
                    // The flag blocks repeated requests while scrolling keeps reaching the last
                    // row; onSearchSuccess, onError and setSearchData clear it.
                    if (mLoadingNextPage)
                        return;
                    mSearchManager.searchNextPage();
                    mLoadingNextPage = true;
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Shows one row per POI of the current result, plus a trailing loading row while the total
     * count exceeds what is shown.
     */
    class ListResultAdapter extends RecyclerView.Adapter<ListResultAdapter.ListResultViewHolder> {
        private ResultSearchAll mData;

        /**
         * Replaces the whole result and redraws every row; pages are never merged here, the result
         * passed in already holds them.
         */
        private void setData(ResultSearchAll data) {
            mData = data;
            notifyDataSetChanged();
        }

        public ResultSearchAll getData() {
            return mData;
        }

        /**
         * For example, 10 POIs of a total of 25 means another page exists; 25 of 25 does not.
         */
        boolean hasNextPage() {
            if (mData == null || mData.pois == null)
                return false;
            return mData.pois.length < mData.totalCount;
        }

        @Override
        public ListResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_category, parent, false);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The panel collapses before the camera moves, so the map is visible for the
                    // selection.
                    mPanel.collapsePane();
                    int pos = mListLayoutManager.getPosition(view);
                    // The loading row has a position equal to the POI count and does nothing when
                    // tapped.
                    if (pos < mData.pois.length) {
                        VietbandoMap map = mMainScreen.getMap();
                        final POI poi = mData.pois[pos];

                        // With search params, the detail pager gets the keyword, search point,
                        // page and tapped index; results without params use an empty keyword,
                        // point -1,-1 and page 1.
                        ParamsSearchNearBy params = mSearchManager.getParams();
                        if (params != null) {
                            DetailPagerAdapter adapter = mMainScreen.getDetailAdapter();
                            adapter.setData(mData, params.keyword, null,
                                    params.point.latitude, params.point.longitude,
                                    params.page, pos, categoryCode != -1);
                        } else
                            mMainScreen.getDetailAdapter().setData(mData, "", null,
                                    -1, -1, 1, pos, categoryCode != -1);

                        // Only results from setSearchData feed the route: the POI becomes the
                        // search POI when rePlanRoute is set, otherwise the end POI.
                        if (categoryCode == -1) {
                            if (Settings.rePlanRoute)
                                mMainScreen.setSearchPOI(poi);
                            else
                                mMainScreen.setEndPOI(poi);
                        }

                        mMainScreen.savePOI(poi);

                        // The camera glides to the POI over 300 ms; the marker is selected only
                        // once the move finishes.
                        map.easeCamera(CameraUpdateFactory.newLatLng(poi.geoPoint()), 300,
                                new VietbandoMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                // Relies on mMarker being in the same order as mData.pois. The
                                // markers are gone if the list was closed during the move.
                                if (pos < mMarker.size())
                                    map.selectMarker(mMarker.get(pos));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            });
            return new ListResultViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ListResultViewHolder holder, int position) {
            // Positions past the last POI belong to the loading row, handled in the else branch.
            if (position < mData.pois.length) {
                POI poi = mData.pois[position];
                if (poi.name != null && !poi.name.isEmpty()) {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(poi.name);
                }
                else
                    holder.title.setVisibility(View.GONE);

                // An empty short address hides the line, so the row shrinks to the title.
                String address = poi.getAddressShort();
                if (address.isEmpty())
                    holder.address.setVisibility(View.GONE);
                else {
                    holder.address.setVisibility(View.VISIBLE);
                    holder.address.setText(address);
                }

                // Results from setSearchData have categoryCode -1, so their rows show no icon but
                // still keep its space.
                if (categoryCode < 0)   holder.icon.setVisibility(View.INVISIBLE);

                else if (getCategoryIcon(categoryCode) < 0)    holder.icon.setVisibility(View.INVISIBLE);

                else {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(getCategoryIcon(categoryCode));
                }
                // A distance of 0 or less is treated as unknown and hidden. Above 1000 it shows in
                // km with one decimal, e.g. 1500 becomes "1.5 km"; 850 becomes "850 m", and
                // exactly 1000 stays "1000 m".
                if (poi.distance > 0) {
                    if (poi.distance > 1000)
                        holder.distance.setText(String.format("%.1f km", poi.distance / 1000));
                    else
                        holder.distance.setText(String.format("%.0f m", poi.distance));
                    holder.distance.setVisibility(View.VISIBLE);
                }
                else
                    holder.distance.setVisibility(View.GONE);
            }
            else {
                // Loading row: only the address line is used, holding the loading text.
                holder.title.setVisibility(View.GONE);
                holder.address.setVisibility(View.VISIBLE);
                holder.address.setText("loading next page");
                holder.icon.setVisibility(View.GONE);
                holder.distance.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            if (mData == null || mData.pois == null)
                return 0;
            // For example, 10 POIs of a total of 25 give 11 rows, the last being the loading row;
            // 25 of 25 give 25.
            return mData.pois.length + (mData.pois.length < mData.totalCount ? 1 : 0);
        }

        class ListResultViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public TextView address;
            public ImageView icon;
            public TextView distance;

            public ListResultViewHolder(View v) {
                super(v);
                title = (TextView) v.findViewById(R.id.item_search_title);
                address = (TextView) v.findViewById(R.id.item_search_address);
                icon = (ImageView) v.findViewById(R.id.item_search_icon);
                distance = (TextView) v.findViewById(R.id.item_search_distance);
            }
        }
    }

    /**
     * Builds the icon row from the first four categories. Each view is inserted at index 0 while i
     * counts down from 3, so the row ends up in list order 0, 1, 2, 3 ahead of anything already in
     * the container.
     */
    private void initMainCategory() {
        if (categories == null)
            return;

        final LayoutInflater inflater = LayoutInflater.from(mMainScreen.getActivity());

        for (int i = 3; i >= 0; --i) {
            final Category category = categories.get(i);

            final View root = inflater.inflate(R.layout.view_category, mCategoryContainer, false);
            CategoryViewHolder holder = new CategoryViewHolder(root);
            holder.image.setImageResource(getCategoryIcon(category.categorycode));
            holder.itemView.setContentDescription(category.namev);
            holder.textView.setText(category.namev);
            // The icon row shows only icons; the name stays available as content description.
            holder.textView.setVisibility(View.GONE);

            mCategoryContainer.addView(root, 0);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onCategoryClick(category);

                    mMainScreen.resetPicker();

                    searchCategory(category);
                }
            });
        }
    }

    /**
     * Records the category code before searching, so the result rows and the detail pager treat
     * the results as a category search.
     */
    private void searchCategory(final Category category) {
        categoryCode = category.categorycode;
        search(category.namev);
    }

    /**
     * Starts a fresh search at page 1 with 10 results a page, centred on the map camera's target
     * rather than the user's location.
     */
    private void search(String keyword) {
        ParamsSearchNearBy params = new ParamsSearchNearBy();
        params.keyword = keyword;
        params.page = 1;
        params.pageSize = 10;

        VietbandoMap map = mMainScreen.getMap();
        // Without a map there is no centre point, so no search is sent and the panel stays as it
        // was.
        if (map ==  null)
            return;
        LatLng latLng = map.getCameraPosition().target;
        params.setPoint(latLng.getLatitude(), latLng.getLongitude());

        mSearchManager.setParams(params);
        // Distances are measured from the user's location, as for setSearchData's results.
        mSearchManager.setMyLocation(((MainActivity) mMainScreen.getActivity()).getLocationHandler().getMyLocationLL());
        mSearchManager.search();
        // The panel appears right away, and onLoading shows the loading header until results come
        // in.
        showPanel(true);
    }

    /**
     * The remaining categories are laid out five to a row.
     */
    private void initRecyclerView() {
        mCategoryLayoutManager = new GridLayoutManager(mMainScreen.getActivity(), 5);
        mCategoryGrid.setLayoutManager(mCategoryLayoutManager);

        GridAdapter adapter = new GridAdapter();

        mCategoryGrid.setAdapter(adapter);
    }

    /**
     * Gives the marker at index the marker-view icon and every other marker the default icon; an
     * index outside the list leaves all markers on the default.
     */
    public void updateMarkerIcon(int index) {
        if (mMarker == null || mMarker.isEmpty())
            return;

        final int size = mMarker.size();

        for (int i = 0; i < size; ++i) {
            Marker marker = mMarker.get(i);
            if (i == index)
                marker.setIcon(IconFactory.recreate("com.vietbando.icons.icon_marker_view", IconFactory.ICON_MARKERVIEW_BITMAP));
            else
                marker.setIcon(IconFactory.getInstance(mMainScreen.getActivity()).defaultMarker());
        }
    }

    /**
     * Matches on exact position equality and returns the first match, or null when no current
     * marker sits at that point.
     */
    public Marker getMarkerAtLL(LatLng latLng) {
        for (Marker m : mMarker)
            if (m.getPosition().equals(latLng))
                return m;
        return null;
    }

    /**
     * Handles only markers this class added: it opens the detail pager at that marker's index in
     * the list data and selects it on the map, returning true. Markers it does not own return
     * false so other handling can take them.
     */
    public boolean onMarkerClick(Marker marker) {
        int index = mMarker.indexOf(marker);
        if (index >= 0) {
            ParamsSearchNearBy params = mSearchManager.getParams();
            if (params != null) {
                DetailPagerAdapter adapter = mMainScreen.getDetailAdapter();
                adapter.setData(mAdapter.getData(), params.keyword, null,
                        params.point.latitude, params.point.longitude,
                        params.page, index, true);
            } else
                mMainScreen.getDetailAdapter().setData(mAdapter.getData(), "", null,
                        -1, -1, 1, index, true);
            VietbandoMap map = mMainScreen.getMap();
            map.selectMarker(marker);
            return true;
        }
        return false;
    }

    /**
     * Takes an already combined result into both the list and the search manager, then redraws the
     * markers. Nothing happens before setMainScreen has created the adapter.
     */
    public void notifyAdapter(ResultSearchAll result){
        if(mAdapter != null){

            String header = mMainScreen.getString(R.string.list_result_header, result.pois.length, result.totalCount);
            mListResultHeader.setText(header);
            mAdapter.setData(result);
            mSearchManager.setData(result);
            // The page is derived from the POI count with the page size of 10 used by search: 20
            // POIs give page 2, and 25 round up to page 3.
            mSearchManager.setPage(Math.round(result.pois.length/10f));

            addMarkers(result);
        }
    }

    /**
     * Brings the panel and markers back for the last result the list holds; a missing or empty
     * result leaves the panel hidden.
     */
    public void reShow() {
        if (mAdapter != null) {
            ResultSearchAll data = mAdapter.getData();

            if (data != null && data.pois != null && data.pois.length > 0) {
                showPanel(true);
                addMarkers(data);
            }
        }
    }
}
