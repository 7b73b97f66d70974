/*
 * Runs paged nearby-POI searches and keeps their merged results for a listener. search and
 * searchNextPage both go through searchpage, which cancels any running search and distance tasks,
 * writes the page into the shared params and starts a SearchNearByTask. On success the POIs are
 * marked as favourites from Realm and a distance request is started. Page 1 then replaces mData,
 * while a later page is appended to it before the listener is told. Distances are written into the
 * same POI objects afterwards, followed by onDistanceSuccess. setParams must be called first, or
 * searchpage does nothing.
 */
package com.welvirel.vietbando.adapter;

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
import com.vietbando.vietbandosdk.geometry.LatLng;

import io.realm.Realm;
import io.realm.RealmQuery;

public class SearchManager {

    /**
     * Set when a search starts and cleared only by cancelling, not when the task completes, so
     * isSearching stays true after a finished search until the next cancel.
     */
    private SearchNearByTask mSearchTask;
    private GetDistancesTask mGetDistancesTask;
    /**
     * Last page that loaded successfully. It is set in onSuccess rather than when the request
     * starts, so a failed next page leaves it unchanged and searchNextPage asks for the same page
     * again.
     */
    private int mPage;
    private ResultSearchAll mData;
    private OnSearchSuccessListener mListener;
    private LatLng mMyLocation;
    private ParamsSearchNearBy mParams;

    public SearchManager() {

    }


    public void setOnSearchSuccessListener(OnSearchSuccessListener listener) {
        this.mListener = listener;
    }

    public void setParams(ParamsSearchNearBy params) {
        this.mParams = params;
    }

    public ParamsSearchNearBy getParams() {
        return mParams;
    }

    public boolean isSearching() {
        return mSearchTask != null;
    }


    public void setPage(int page) {
        this.mPage = page;
    }

    /** Results shown from elsewhere, to which searchNextPage appends the pages after mPage. */
    public void setData(ResultSearchAll data) {
        this.mData = data;
    }

    public void search() {
        searchpage(1);
    }

    public void setMyLocation(LatLng myLocation) {
        this.mMyLocation = myLocation;
    }

    public void searchNextPage() {
        // Example: after page 2 has loaded, mPage is 2 and this requests page 3.
        searchpage(mPage + 1);
    }

    private void searchpage(final int page) {

        if (mParams == null)
            return;

        // Only one search and one distance request run at a time, so starting a page drops
        // whatever earlier request is still running.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }

        if (mGetDistancesTask != null) {
            mGetDistancesTask.cancel(true);
            mGetDistancesTask = null;
        }

        // This writes into the params object the caller passed, so getParams also reflects the
        // requested page.
        mParams.page = page;

        mSearchTask = new SearchNearByTask(mParams, new LoaderListener() {
            @Override
            public void onLoading() {
                if (mListener != null) {
                    mListener.onLoading();
                }
            }

            @Override
            public void onSuccess(Result response) {

                mPage = page;
                ResultSearchAll data = (ResultSearchAll) response;

                // Favorites are marked before listeners see the data. Distances arrive later
                // through onDistanceSuccess and are written into these same POI objects.
                checkFavorite(data);
                // Starts after checkFavorite and before the listener sees the data, so
                // onDistanceSuccess can only follow this search's onSearchSuccess.
                getDistance(data);

                if (page == 1) {
                    mData = data;
                    if (mListener != null) {
                        mListener.onSearchSuccess(mData);
                    }

                } else {//load more data

                    // An empty later page leaves mData untouched and calls no listener, although
                    // mPage has already advanced.
                    if (data != null && data.pois != null && data.pois.length > 0) {

                        // Needs mData with non-null pois from page 1 or setData. Example: 20 held
                        // POIs plus 20 new ones give a 40-element array, with the old ones first.
                        POI[] pois = new POI[data.pois.length + mData.pois.length];
                        System.arraycopy(mData.pois, 0, pois, 0, mData.pois.length);
                        System.arraycopy(data.pois, 0, pois, mData.pois.length, data.pois.length);
                        mData.pois = pois;

                        if (mListener != null) {
                            mListener.onSearchSuccess(mData);
                        }


                    }


                }

            }

            @Override
            public void onError(Exception e) {
                if (mListener != null) {
                    mListener.onError(e);
                }
            }
        });

        mSearchTask.execute();
    }

    private void getDistance(final ResultSearchAll data) {
        // Skipped for an empty result. A new distance request replaces any earlier one.
        if (data == null || data.pois == null || data.pois.length == 0)
            return;

        if (mGetDistancesTask != null) {
            mGetDistancesTask.cancel(true);
            mGetDistancesTask = null;
        }

        if (mParams == null)
            return;

        ParamsGetDistances params = new ParamsGetDistances();

        // Without a location no distances are requested, so neither onDistanceSuccess nor
        // onDistanceError is called for this result.
        if (mMyLocation != null) {
            params.setSource(mMyLocation.getLatitude(), mMyLocation.getLongitude());

            params.transporttype = Settings.tranportType;
            params.alleyavoidance = Settings.alleyAvoidance;

            // Destinations are added in pois order, so index i of the returned values belongs to
            // pois[i].
            for (POI p : data.pois) {
                params.addDestination(p.latitude, p.longitude);
            }
            mGetDistancesTask = new GetDistancesTask(params, new LoaderListener() {
                @Override
                public void onLoading() {
                    if (mListener != null) {
                        mListener.onLoading();
                    }
                }

                @Override
                public void onSuccess(Result response) {
                    // An unsuccessful response writes no distances and notifies no listener.
                    if (response.isSuccess) {
                        ResultGetDistances distanceResult = (ResultGetDistances) response;

                        int count = data.pois.length;
                        for (int i = 0; i < count; i++) {
                            data.pois[i].distance = distanceResult.value[i];
                        }

                        if (mListener != null) {
                            mListener.onDistanceSuccess();
                        }


                    }
                }

                @Override
                public void onError(Exception e) {
                    if (mListener != null){
                        mListener.onDistanceError(e);
                    }
                }
            });
            mGetDistancesTask.execute();
        }
    }

    private void checkFavorite(final ResultSearchAll data) {
        if (data != null && data.pois != null) {
            // Opens the default Realm on the calling thread, runs one query per POI, and closes it
            // afterwards.
            Realm realm = Realm.getDefaultInstance();
            for (POI p : data.pois) {
                String id = p.vietbandoid;
                // POIs without an id are looked up by the id that saving a favourite gives them.
                if (id == null || id.isEmpty()) {
                    id = p.generateVBDID();
                }

                // A POI counts as a favourite only if a stored POIModel with this id has
                // isFavorite set; any other case sets it to false.
                POIModel result = realm.where(POIModel.class).equalTo("vietbandoid", id).equalTo("isFavorite", true).findFirst();
                p.isFavorite = (result != null);

            }
            realm.close();
        }
    }

    public void cancelAlltask() {
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
        if (mGetDistancesTask != null) {
            mGetDistancesTask.cancel(true);
            mGetDistancesTask = null;
        }
    }

    /**
     * onLoading is raised by both the search task and the distance task, so it may arrive twice
     * per page.
     */
    public interface OnSearchSuccessListener {
        void onLoading();

        void onError(Exception e);

        void onSearchSuccess(ResultSearchAll data);

        void onDistanceError(final Exception e);

        void onDistanceSuccess();
    }
}
