/*
 * Shows a list of search results handed over by the launching intent and loads further pages near
 * a reference point as the user scrolls to the end. onCreate reads the first page, keyword, page
 * number, bound and point from the extras into the adapter and fields. Each later page goes
 * through search, then checkFavorite and getDistance, and is then appended by the adapter. The
 * adapter writes the paging flags mNoMorePage and mLoadingNextPage, and the scroll listener reads
 * them. Tapping a result row finishes the activity with a RESULT_OK intent that carries the tapped
 * index and the accumulated list.
 */
package com.welvirel.vietbando.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.POIModel;
import com.welvirel.vietbando.model.Result;
import com.welvirel.vietbando.task.distance.GetDistancesTask;
import com.welvirel.vietbando.task.distance.ParamsGetDistances;
import com.welvirel.vietbando.task.distance.ResultGetDistances;
import com.welvirel.vietbando.task.search.ParamsSearchNearBy;
import com.welvirel.vietbando.task.search.ResultSearchAll;
import com.welvirel.vietbando.task.search.SearchNearByTask;
import com.welvirel.vietbando.widget.LoaderListener;
import com.welvirel.vietbando.widget.ToolbarManager;
import com.vietbando.vietbandosdk.geometry.VisibleRegion;

import io.realm.Realm;
import io.realm.RealmQuery;

public class SearchResultActivity extends AppCompatActivity {

    /**
     * Keys are shared by the incoming intent and the result intent. EXTRA_SELECTED is only written
     * on a row tap, and EXTRA_LATITUDE and EXTRA_LONGITUDE are only read in onCreate.
     */
    public static final String EXTRA_DATA = "Search_Result_Activity_Data";
    public static final String EXTRA_KEYWORD = "Search_Result_Activity_Keyword";
    public static final String EXTRA_SELECTED = "Search_Result_Activity_Selected";
    public static final String EXTRA_PAGE = "Search_Result_Activity_Page";
    public static final String EXTRA_BOUND = "Search_Result_Activity_Bound";
    public static final String EXTRA_LATITUDE = "Search_Result_Activity_Latitude";
    public static final String EXTRA_LONGITUDE = "Search_Result_Activity_Longitude";

    private ToolbarManager mToolbarManager;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private SearchResultAdapter mAdapter;
    private TextView mtvResultCount;

    /**
     * The last page that loaded successfully. It starts at the value from the extras and is
     * updated only in a search's onSuccess.
     */
    private int mPage;
    private String mKeyword;
    private boolean mNoMorePage = false;
    private boolean mLoadingNextPage = false;
    private VisibleRegion mBound;
    /**
     * The reference point is used both as the centre of the nearby search and as the source of
     * distance requests.
     */
    private double latitude, longitude;

    private GetDistancesTask mGetDistancesTask;

    private SearchNearByTask mSearchTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Settings.appTheme);
        setContentView(R.layout.activity_search_result);
        // Must be assigned before setData runs below, because setData writes the result count into
        // this view.
        mtvResultCount = (TextView) findViewById(R.id.search_result_count);
        // Creates mAdapter, which setData on the next lines depends on.
        initRecyclerView();

        Bundle bundle = getIntent().getExtras();
        ResultSearchAll data = bundle.getParcelable(EXTRA_DATA);
        mAdapter.setData(data);
        mPage = bundle.getInt(EXTRA_PAGE);
        mKeyword = bundle.getString(EXTRA_KEYWORD);
        mBound = bundle.getParcelable(EXTRA_BOUND);
        latitude = bundle.getDouble(EXTRA_LATITUDE);
        longitude = bundle.getDouble(EXTRA_LONGITUDE);
        // Runs after mKeyword is read because the toolbar title is set from it.
        initToolbar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any page or distance request still running when the screen goes away.
        if (mSearchTask != null)
            mSearchTask.cancel(true);
        if (mGetDistancesTask != null)
            mGetDistancesTask.cancel(true);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbarManager = new ToolbarManager(this, toolbar, R.id.group_search_result_list, R.anim.fade_in, R.anim.fade_out);
        mToolbarManager.createMenu(R.menu.main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle(mKeyword);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    }

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_search_result);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
        mRecyclerView.addItemDecoration(itemDecoration);
        mAdapter = new SearchResultAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The last position is the loading row while more pages remain, so reaching it
                // asks for mPage+1. mLoadingNextPage blocks repeat requests during further scroll
                // events until appendData, or a failed request, clears it.
                int totalItemCount = mLayoutManager.getItemCount();
                // Without this guard an empty list would give lastVisibleItem -1 and
                // totalItemCount - 1 -1, which match and would start a search.
                if (totalItemCount <= 0) return;
                int lastVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                if (lastVisibleItem == totalItemCount - 1) {
                    if (mNoMorePage) return;
                    if (mLoadingNextPage) return;
                    search(mKeyword, mPage+1);
                    mLoadingNextPage = true;
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void search(String keyword, final int page) {
        // Cancels an unfinished page request, so only the newest request is kept in mSearchTask.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
        ParamsSearchNearBy params = new ParamsSearchNearBy();
        params.keyword = keyword;
        params.page = page;
        // Ten results per page. With totalCount 25, pages 1, 2 and 3 give 10, 10 and 5 results.
        params.pageSize = 10;
        params.setPoint(latitude, longitude);
        mSearchTask = new SearchNearByTask(params, new LoaderListener() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(Result result) {
                // Updated here and not when the request starts, so a failed request leaves mPage
                // unchanged and the retry asks for the same page.
                mPage = page;
                ResultSearchAll data = (ResultSearchAll)result;
                // Favourite flags are set before appendData so the new rows show them on their
                // first bind. Distances come back later and trigger their own refresh.
                checkFavorite(data);
                getDistance(data);
                mAdapter.appendData(data);
            }
            @Override
            public void onError(Exception ex) {
                // Cleared so the next scroll to the end asks for the same page again.
                mLoadingNextPage = false;
            }
        });
        mSearchTask.execute();
    }

    public void getDistance(final ResultSearchAll searchResult) {
        // Returns without a request when the page holds no POIs to measure.
        if (searchResult == null || searchResult.pois == null ||
                searchResult.pois.length == 0) return;
        // Cancels an earlier distance request, so only the latest page's request keeps running.
        if (mGetDistancesTask != null) {
            mGetDistancesTask.cancel(true);
            mGetDistancesTask = null;
        }
        ParamsGetDistances params = new ParamsGetDistances();
        params.transporttype = Settings.tranportType;
        params.alleyavoidance = Settings.alleyAvoidance;
        // Destinations are added in pois order, so value[i] below belongs to pois[i].
        for (POI poi : searchResult.pois) {
            params.addDestination(poi.latitude, poi.longitude);
        }
        params.setSource(latitude, longitude);
        mGetDistancesTask = new GetDistancesTask(params, new LoaderListener() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(Result result) {
                // When the result reports failure, the POIs keep the distance values they already
                // had.
                if (result.isSuccess) {
                    ResultGetDistances distanceResult = (ResultGetDistances) result;
                    for (int i = 0, n = searchResult.pois.length; i < n; i++) {
                        searchResult.pois[i].distance = distanceResult.value[i];
                    }
                    // The POI objects written here are the same ones appendData copied into the
                    // adapter's merged array, so a full refresh shows the new distances.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception ex) {

            }
        });
        mGetDistancesTask.execute();
    }

    private void checkFavorite(ResultSearchAll data) {
        if (data == null || data.pois == null) return;
        // Opens one Realm instance for the whole loop and closes it after the last POI.
        Realm realm = Realm.getDefaultInstance();
        for (POI poi : data.pois) {
            String vietbandoId = poi.vietbandoid;
            // A POI without a vietbandoid is looked up by the id that saving a favourite gives it.
            if (vietbandoId == null || vietbandoId.isEmpty()) {
                vietbandoId = poi.generateVBDID();
            }
            // A POI counts as a favourite only if a stored POIModel matches its id and has
            // isFavorite true. A stored model with isFavorite false gives false.
            RealmQuery<POIModel> query = realm.where(POIModel.class)
                    .equalTo("vietbandoid", vietbandoId);
            poi.isFavorite = query
                    .equalTo("isFavorite", true)
                    .findFirst() != null;
        }
        realm.close();
    }

    /**
     * Shows one row per POI, plus a trailing loading row while mNoMorePage is false.
     */
    public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {

        public class SearchResultViewHolder extends RecyclerView.ViewHolder {

            public TextView title;
            public TextView subTitle;
            public View loading;

            public SearchResultViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.view_title);
                subTitle = (TextView) view.findViewById(R.id.view_sub_text);
                loading = view.findViewById(R.id.item_loading);
            }

            public void bindData(POI poi) {
                title.setText(poi.name);
                subTitle.setText(poi.getAddressShort());
            }

        }

        private ResultSearchAll mData;
        private LayoutInflater mInflater;

        /**
         * -1 means nothing is selected.
         */
        private int mCurrentSelected = -1;

        public void setData(ResultSearchAll data) {
            mData = data;
            if (mData != null && mData.pois != null) {
                // Paging stops once every result is in hand. For example, 10 POIs of totalCount 25
                // gives false and a loading row, and 25 of 25 gives true.
                mNoMorePage = (mData.pois.length == mData.totalCount);
                mtvResultCount.setText(getString(R.string.text_results_counts, "" + mData.pois.length, "" + mData.totalCount));
            } else {
                // With no data there is no loading row and the scroll listener never asks for more
                // pages.
                mNoMorePage = true;
                mtvResultCount.setText(R.string.text_no_result);
            }
            notifyDataSetChanged();
        }

        public void appendData(ResultSearchAll data) {
            // Cleared before the checks below, so even a null or empty page lets the next scroll
            // to the end request again.
            mLoadingNextPage = false;
            // If there was no initial data, appended pages are dropped.
            if (mData == null) return;
            if (data != null && data.pois != null && data.pois.length > 0) {
                // Builds a new array with the old POIs first and the new ones after. For example,
                // 10 old and 10 new give 20 in the same order.
                POI[] pois = new POI[data.pois.length+mData.pois.length];
                System.arraycopy(mData.pois, 0, pois, 0, mData.pois.length);
                System.arraycopy(data.pois, 0, pois, mData.pois.length, data.pois.length);
                mData.pois = pois;
                mNoMorePage = (mData.pois.length == mData.totalCount);
                mtvResultCount.setText(getString(R.string.text_results_counts, "" + mData.pois.length, "" + mData.totalCount));
                notifyDataSetChanged();
            }
        }

        public ResultSearchAll getData() {
            return mData;
        }

        @Override
        public int getItemCount() {
            // For example, 20 POIs with more pages to come give 21 rows, and position 20 is the
            // loading row.
            return (mData == null || mData.pois == null) ? 0 :
                    (mData.pois.length + (mNoMorePage ? 0 : 1));
        }

        @Override
        public void onBindViewHolder(SearchResultViewHolder holder, int position) {
            if (!mNoMorePage && position == getItemCount()-1) {
                // load next page
                holder.loading.setVisibility(View.VISIBLE);
            } else if (position < mData.pois.length){
                // Rows are recycled, so a view that last showed the spinner must hide it again
                // when it shows a POI.
                holder.loading.setVisibility(View.GONE);
                holder.bindData(mData.pois[position]);
            }
        }

        /**
         * Notifies both the old and the new position so both rows rebind, then scrolls the new one
         * into view. The old one is skipped while it is -1.
         */
        public void setItemSelected(int position) {
            int oldSelected = mCurrentSelected;
            mCurrentSelected = position;
            if (oldSelected != -1) {
                notifyItemChanged(oldSelected);
            }
            notifyItemChanged(mCurrentSelected);
            mRecyclerView.getLayoutManager().scrollToPosition(mCurrentSelected);
        }

        public int getItemSelected() {
            return mCurrentSelected;
        }

        @Override
        public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater is created once on the first call and reused after that.
            if (mInflater == null) mInflater = LayoutInflater.from(SearchResultActivity.this);
            View view = mInflater.inflate(R.layout.item_search_result, parent, false);
            SearchResultViewHolder holder = new SearchResultViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the adapter position of the tapped view. The check below ignores
                    // the loading row, whose position equals mData.pois.length.
                    int pos = mLayoutManager.getPosition(v);
                    if (pos < mData.pois.length) {
                        Intent data = new Intent();
                        data.putExtra(EXTRA_SELECTED, pos);
                        // The result carries the whole accumulated list, including appended pages,
                        // together with the current page, bound and keyword.
                        data.putExtra(EXTRA_DATA, mData);
                        data.putExtra(EXTRA_PAGE, mPage);
                        data.putExtra(EXTRA_BOUND, mBound);
                        data.putExtra(EXTRA_KEYWORD, mKeyword);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }
            });
            return holder;
        }
    }

}
