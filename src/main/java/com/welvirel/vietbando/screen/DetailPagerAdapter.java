/*
 * Turns a page of search results into one DetailItemScreenNew page per POI, plus a trailing
 * placeholder page while totalCount says more results exist. When the caller reaches the
 * placeholder, loadNextpage runs a nearby search for the next page, appends its POIs, refreshes
 * the pager and hands the first new POI to a one-shot listener. getCount sets mNoMorePage as a
 * side effect, and loadNextpage reads that flag. getItemPosition makes every notifyDataSetChanged
 * rebuild all pages. The search state is saved to and restored from a Bundle.
 */
package com.welvirel.vietbando.screen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.Result;
import com.welvirel.vietbando.task.search.ParamsSearchNearBy;
import com.welvirel.vietbando.task.search.ResultSearchAll;
import com.welvirel.vietbando.task.search.SearchNearByTask;
import com.welvirel.vietbando.widget.LoaderListener;
import com.vietbando.vietbandosdk.geometry.VisibleRegion;

import java.lang.reflect.Field;

public class DetailPagerAdapter extends FragmentStatePagerAdapter {
    private int selectedIndex;
    private ResultSearchAll mData;
    private VisibleRegion mBound;
    /**
     * Centre point for the nearby search; a latitude of exactly 0 makes search return without
     * querying.
     */
    private double latitude, longitude;
    private int mPage;
    private boolean mNoMorePage;
    private String mKeyword;
    private SearchNearByTask mSearchTask;
    private OnNextPageLoaded mOnPageLoadedListener;

    /**
     * Set through setData; this class never reads it.
     */
    public boolean hasMarker;


    public DetailPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Same as the full overload with hasMarker false.
     */
    public void setData(ResultSearchAll data, String keyword, VisibleRegion bound, double lat, double lon, int page, int selectedPos) {
        setData(data, keyword, bound, lat, lon, page, selectedPos, false);
    }

    public void setData(ResultSearchAll data, String keyword, VisibleRegion bound, double lat, double lon, int page, int selectedPos, boolean hasMarker) {
        mData = data;
        mKeyword = keyword;
        mBound = bound;
        mPage = page;
        latitude = lat;
        longitude = lon;
        this.selectedIndex = selectedPos;
        this.hasMarker = hasMarker;

        notifyDataSetChanged();
    }

    public ResultSearchAll getData() {
        return mData;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        // Give the fragment's saved state a class loader so its parcelables can be read back
        try {
            // Reads the support Fragment's non-public saved-state field through reflection and
            // gives it a class loader, so Parcelable POIs in a restored fragment can be
            // unmarshalled. Any failure is logged to Log and Crashlytics, and the fragment is
            // still returned.
            Field field = Fragment.class.getDeclaredField("mSavedFragmentState");
            field.setAccessible(true);
            Bundle bundle = (Bundle) field.get(object);
            if (bundle != null) {
                bundle.setClassLoader(Fragment.class.getClassLoader());
            }
        } catch (Exception e) {
            Log.e("DetailPagerAdapter", "Could not get mSavedFragmentState field", e);
            Crashlytics.logException(e);
        }

        return object;
    }

    @Override
    public Fragment getItem(int position) {
        DetailItemScreenNew fragment = new DetailItemScreenNew();

        Bundle arg = new Bundle();
        // Index pois.length is the placeholder page; its null "data" makes DetailItemScreenNew
        // show its loading view. mData must be non-null here, which holds because getCount returns
        // 0 without it.
        if (position < mData.pois.length) {
            arg.putParcelable("data", mData.pois[position]);
        } else {
            arg.putParcelable("data", null);
        }
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public int getCount() {
        if (mData == null || mData.pois == null) {
            mNoMorePage = true;
            return 0;
        }

        // Example: 10 POIs loaded of totalCount 25 give 11 pages including the placeholder; 25 of
        // 25 give 25 pages and no placeholder.
        mNoMorePage = mData.pois.length >= mData.totalCount;

        return mData.pois.length + (mNoMorePage ? 0 : 1);
    }

    public POI getPOI(int position) {
        if (mData == null || mData.pois == null) {
            return null;
        }

        if (position < mData.pois.length) {
            return mData.pois[position];
        } else {
            return null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on each notifyDataSetChanged.
        return POSITION_NONE;
    }

    public boolean loadNextpage(int position, OnNextPageLoaded listener) {
        if (mNoMorePage) {
            return false;
        }

        // Only the placeholder position triggers a load. The listener is stored for the success
        // callback, and true is returned once search has been asked for the next page.
        if (position == mData.pois.length) {
            search(mKeyword, mPage + 1);
            this.mOnPageLoadedListener = listener;
            return true;
        }
        return false;
    }

    private void search(String keyword, int page) {
        // Cancels any earlier page request so only the newest one runs.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }

        if (latitude == 0) {
            return;
        }

        ParamsSearchNearBy params = new ParamsSearchNearBy();
        params.keyword = keyword;
        params.page = page;
        // Requests 10 POIs per page.
        params.pageSize = 10;
        params.setPoint(latitude, longitude);

        mSearchTask = new SearchNearByTask(params, new LoaderListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(Result result) {
                // The page number is recorded when any result arrives, even one that is not a
                // success.
                DetailPagerAdapter.this.mPage = page;
                ResultSearchAll pageResult = (ResultSearchAll) result;

                if (result.isSuccess) {
                    // Appends the new page after the loaded POIs; for example, 10 existing and 10
                    // new give an array of 20.
                    POI[] data = new POI[mData.pois.length + pageResult.pois.length];
                    System.arraycopy(mData.pois, 0, data, 0, mData.pois.length);
                    System.arraycopy(pageResult.pois, 0, data, mData.pois.length, pageResult.pois.length);
                    mData.pois = data;
                    notifyDataSetChanged();

                    // The listener fires only for pages after the first and only when the new page
                    // has POIs; it is then cleared so it fires once.
                    if (mPage > 1 && mOnPageLoadedListener != null) {
                        if (pageResult.pois.length > 0) {
                            mOnPageLoadedListener.onPageLoad(pageResult.pois[0], mData);
                            mOnPageLoadedListener = null;
                        }
                    }
                }
            }

            @Override
            public void onError(Exception ex) {
            }
        });
        mSearchTask.execute();
    }

    public void onSaveInstanceState(Bundle outState) {
        // Keys carry the class name as a prefix so they do not collide with other entries in the
        // same Bundle.
        outState.putParcelable("DetailPagerAdaptermData", mData);
        outState.putParcelable("DetailPagerAdaptermBound", mBound);
        outState.putDouble("DetailPagerAdapterlat", latitude);
        outState.putDouble("DetailPagerAdapterlon", longitude);
        outState.putInt("DetailPagerAdaptermPage", mPage);
        outState.putBoolean("DetailPagerAdaptermNoMorePage", mNoMorePage);
        outState.putString("DetailPagerAdaptermKeyword", mKeyword);
        outState.putInt("DetailPagerAdapterselectedIndex", selectedIndex);
    }

    public void onRestoreInstanceState(Bundle savedState) {
        mData = savedState.getParcelable("DetailPagerAdaptermData");
        mBound = savedState.getParcelable("DetailPagerAdaptermBound");
        latitude = savedState.getDouble("DetailPagerAdapterlat");
        longitude = savedState.getDouble("DetailPagerAdapterlon");
        mPage = savedState.getInt("DetailPagerAdaptermPage");
        mNoMorePage = savedState.getBoolean("DetailPagerAdaptermNoMorePage");
        mKeyword = savedState.getString("DetailPagerAdaptermKeyword");
        selectedIndex = savedState.getInt("DetailPagerAdapterselectedIndex");
        // Rebuilds the pages from the restored data.
        notifyDataSetChanged();
    }

    /**
     * Receives the first POI of a newly loaded page together with the combined result.
     */
    public interface OnNextPageLoaded {
        void onPageLoad(POI poi, ResultSearchAll resultAll);
    }
}
