/*
 * Shows the stores tied to Settings.storeToken as a paged list that loads more as it scrolls, and
 * lets the user view, delete or share each store. getStores runs GetStoresTask for one page: page
 * 1 shows the loading view and replaces the adapter data, and later pages append to it. The scroll
 * listener and the task callbacks share mCurrentPage, loadingNextPage and noMorePage to decide
 * when to ask for the next page. A tap shows the store on MainScreen's map, and a long press opens
 * a dialog whose delete action calls DeleteStoreTask, clears the matching Realm record and reloads
 * page 1.
 */
package com.welvirel.vietbando.screen;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.POIModel;
import com.welvirel.vietbando.model.Result;
import com.welvirel.vietbando.task.get_store.DeleteStoreTask;
import com.welvirel.vietbando.task.get_store.GetStoreDetailTask;
import com.welvirel.vietbando.task.get_store.GetStoresTask;
import com.welvirel.vietbando.task.get_store.ParamsGetStoreDetail;
import com.welvirel.vietbando.task.get_store.ParamsGetStores;
import com.welvirel.vietbando.task.get_store.ResultGetStoreDetail;
import com.welvirel.vietbando.task.get_store.ResultGetStores;
import com.welvirel.vietbando.widget.LoaderListener;
import com.vietbando.vietbandosdk.Vietbando;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class MyStoreScreen extends Fragment {
    public static final String TAG = "MyStoreScreen";

    /**
     * The current list request; getStores cancels any one still running before starting another,
     * so an older page's request is dropped when a newer one begins.
     */
    GetStoresTask mGetStoreTask;

    private RecyclerView mRecyclerView;
    private StoreAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private View loadingView;

    /**
     * Last page that loaded successfully, starting at 1; the scroll listener asks for mCurrentPage
     * + 1.
     */
    private int mCurrentPage = 1;
    /**
     * True while a next-page request is running, so repeated scroll events at the bottom do not
     * start duplicate requests; cleared on success for pages above 1 and on any error.
     */
    private boolean loadingNextPage;
    /**
     * Mirrors the server's hasMoreItem after each successful load and is forced true on any error,
     * so paging stops until a later successful load sets it again.
     */
    private boolean noMorePage = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = view.findViewById(R.id.mp_loading);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp_recyclerview);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new StoreAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                final int totalItems = mLayoutManager.getItemCount();
                // With no items the listener never pages, so the first page has to come from
                // refresh().
                if (totalItems <= 0) {
                    return;
                }
                int lastPos = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                // Pages only when the last adapter item is visible; with 20 items and mCurrentPage
                // 1, lastPos 19 equals 20 - 1 and page 2 is requested.
                if (lastPos == totalItems - 1) {
                    if (noMorePage) {
                        return;
                    }

                    if (loadingNextPage) {
                        return;
                    }

                    getStores(mCurrentPage + 1);

                    // Set after the request starts so later scroll events for the same bottom
                    // position return early at the check above.
                    loadingNextPage = true;
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void getStores(final int page) {
        // Only one list request is kept; a running one is cancelled and the field cleared before a
        // new one is created.
        if (mGetStoreTask != null && !mGetStoreTask.isCancelled()) {
            mGetStoreTask.cancel(true);
            mGetStoreTask = null;
        }

        // Without a token only a toast is shown; no request is made and the adapter is left as it
        // was.
        if (Settings.storeToken == null || Settings.storeToken.isEmpty()) {
            Toast.makeText(getActivity(), R.string.login_required, Toast.LENGTH_SHORT).show();
        } else {
            ParamsGetStores params = new ParamsGetStores();
            params.page = page;
            mGetStoreTask = new GetStoresTask(params, new LoaderListener() {
                @Override
                public void onLoading() {
                    // The full-screen loading view is used only for the first page; later pages
                    // load without it.
                    if (loadingView != null && page == 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSuccess(Result result) {
                    // The page is recorded only on success, so a failed page leaves mCurrentPage
                    // at the last good page.
                    mCurrentPage = page;
                    if (page > 1) {
                        loadingNextPage = false;
                    }

                    ResultGetStores storesResult = (ResultGetStores) result;
                    List<POI> listStores = new ArrayList<>();
                    noMorePage = !storesResult.hasMoreItem;

                    // A null list is treated as empty, so a page 1 result with no list clears the
                    // adapter.
                    if (storesResult.list != null) {
                        for (ResultGetStores.Store store : storesResult.list) {
                            // Only guid and name are copied; the other POI fields keep whatever
                            // the POI constructor leaves.
                            POI poi = new POI();
                            poi.guid = store.guid;
                            poi.name = store.name;
                            listStores.add(poi);
                        }
                    }

                    if (mAdapter != null) {

                        // Page 1 replaces the list, so refresh() drops earlier pages; higher pages
                        // add to the list the adapter already holds.
                        if (page > 1) {
                            mAdapter.appendData(listStores);
                        } else {
                            mAdapter.setData(listStores);
                        }

                    }

                    if (loadingView != null && page == 1) {
                        loadingView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (loadingView != null && page == 1) {
                        loadingView.setVisibility(View.GONE);
                    }

                    // Any failure stops paging and lets the next scroll pass the in-progress
                    // check.
                    noMorePage = true;
                    loadingNextPage = false;
                }
            });
            // The request runs with the activity as its argument, unlike the detail and delete
            // tasks, which run with none.
            mGetStoreTask.execute(getActivity());
        }
    }

    /**
     * Reloads the store list from the first page.
     */
    public void refresh() {
        // Through getStores this cancels a running list request, and on success mCurrentPage
        // returns to 1 and the adapter data is replaced.
        getStores(1);
    }

    /**
     * Renders the fragment's POI list; mData stays null until the first setData, and getItemCount
     * reports 0 until then.
     */
    class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreViewHolder> {
        private List<POI> mData;

        class StoreViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public TextView address;
            public ImageView icon;
            public TextView distance;

            public StoreViewHolder(View v) {
                super(v);

                title = (TextView) v.findViewById(R.id.item_search_title);
                address = (TextView) v.findViewById(R.id.item_search_address);
                icon = (ImageView) v.findViewById(R.id.item_search_icon);
                distance = (TextView) v.findViewById(R.id.item_search_distance);

                v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // The row's position from the layout manager is used as an index into
                        // mData, so the two must stay in step after every data change.
                        int position = mLayoutManager.getPosition(v);
                        showDialog(mData.get(position));

                        return true;
                    }
                });

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = mLayoutManager.getPosition(v);
                        final POI store = mData.get(position);

                        String addressShort = store.getAddressShort();

                        // A store with no short address gets its full record fetched first; the
                        // POI built from the result is flagged addStore and isFavorite before it
                        // is shown.
                        if (addressShort.isEmpty()) {
                            //Get store detail
                            ParamsGetStoreDetail params = new ParamsGetStoreDetail();
                            params.storeGuid = store.guid;
                            new GetStoreDetailTask(params, new LoaderListener() {
                                @Override
                                public void onLoading() {
                                    loadingView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onSuccess(Result result) {
                                    loadingView.setVisibility(View.GONE);

                                    ResultGetStoreDetail detail = (ResultGetStoreDetail) result;
                                    POI poi = new POI(detail.value);
                                    poi.addStore = true;
                                    poi.isFavorite = true;

                                    //Show detail of place
                                    MyPlaceScreen myPlaceScreen = (MyPlaceScreen) getFragmentManager().findFragmentByTag(MyPlaceScreen.TAG);
                                    // An open MyPlaceScreen is closed with onBackPressed before
                                    // the store is shown on the map.
                                    if (myPlaceScreen != null) {
                                        myPlaceScreen.onBackPressed();
                                    }

                                    // MainScreen, looked up by its tag, receives a one-element
                                    // list and index 0, so it shows just this store.
                                    MainScreen mainScreen = (MainScreen) getFragmentManager().findFragmentByTag(MainScreen.TAG);
                                    ArrayList<POI> list = new ArrayList<>();
                                    list.add(poi);
                                    mainScreen.showMyPlaceOnMap(list, 0);
                                }

                                @Override
                                public void onError(Exception e) {
                                    loadingView.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }).execute();

                        } else {

                            //Show detail of place
                            MyPlaceScreen myPlaceScreen = (MyPlaceScreen) getFragmentManager().findFragmentByTag(MyPlaceScreen.TAG);
                            myPlaceScreen.onBackPressed();

                            // When a short address already exists, the listed POI itself is shown
                            // with no detail request.
                            MainScreen mainScreen = (MainScreen) getFragmentManager().findFragmentByTag(MainScreen.TAG);
                            ArrayList<POI> list = new ArrayList<>();
                            list.add(store);
                            mainScreen.showMyPlaceOnMap(list, 0);

                        }

                    }
                });
            }
        }

        @Override
        public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_main, parent, false);
            return new StoreViewHolder(v);
        }

        /**
         * The list is kept by reference, so appendData and removeStore change this same list in
         * place.
         */
        public void setData(List<POI> data) {
            mData = data;
            notifyDataSetChanged();
        }

        public void appendData(List<POI> list) {
            // Items appended before any setData are dropped, though observers are still notified.
            if (mData != null) {
                mData.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(StoreViewHolder holder, int position) {
            // Positions beyond the list leave the holder's views as they were.
            if (position < mData.size()) {
                POI poi = mData.get(position);
                // A missing or empty name hides the title view instead of showing an empty line.
                if (poi.name != null && !poi.name.isEmpty()) {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(poi.name);
                } else {
                    holder.title.setVisibility(View.GONE);
                }

                String addressShort = poi.getAddressShort();
                if (addressShort.isEmpty()) {
                    holder.address.setVisibility(View.GONE);
                } else {
                    holder.address.setVisibility(View.VISIBLE);
                    holder.address.setText(addressShort);
                }


                // Every row gets the same place icon; the distance view is never filled here.
                holder.icon.setImageResource(R.drawable.ic_place_white_24dp);
                holder.icon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }
    }

    /**
     * Builds a two-action menu for a store, titled with its name or, if the name is null or empty,
     * its short address.
     */
    private void showDialog(final POI poi) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String name = poi.name;
        if (name == null || name.isEmpty()) {
            builder.setTitle(poi.getAddressShort());
        } else {
            builder.setTitle(name);
        }

        final String[] items = new String[]{
                getString(R.string.store_remove_store_text),
                getString(R.string.info_window_share)
        };

        // Icons are matched to items by index, and that index is also the which value handled
        // below, so all three must stay in the same order.
        final int[] icons = new int[]{
                R.drawable.ic_delete_24dp,
                R.drawable.ic_share_24dp
        };

        // Each row is inflated fresh from item_view with its icon and label taken from the arrays
        // at the same position.
        ArrayAdapter adapter = new ArrayAdapter<String>(Vietbando.getApplicationContext(), R.layout.item_view, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View v = inflater.inflate(R.layout.item_view, null, false);
                ImageView icon = (ImageView) v.findViewById(R.id.view_icon);
                TextView text = (TextView) v.findViewById(R.id.view_title);
                text.setText(items[position]);
                icon.setImageResource(icons[position]);
                return v;
            }
        };

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 deletes the store and index 1 shares it.
                switch (which) {
                    case 0: {
                        removeStore(poi);
                    }
                    break;

                    case 1: {
                        // Sharing first fetches the full store record and passes a POI built from
                        // it to MainActivity.shareLocation, which casts the host activity to
                        // MainActivity.
                        ParamsGetStoreDetail params = new ParamsGetStoreDetail();
                        params.storeGuid = poi.guid;
                        GetStoreDetailTask task = new GetStoreDetailTask(params, new LoaderListener() {
                            @Override
                            public void onLoading() {
                                loadingView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess(Result result) {
                                loadingView.setVisibility(View.GONE);
                                ResultGetStoreDetail detail = (ResultGetStoreDetail) result;
                                POI poi = new POI(detail.value);

                                ((MainActivity) getActivity()).shareLocation(poi);

                            }

                            @Override
                            public void onError(Exception e) {
                                loadingView.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });

                        task.execute();
                    }
                    break;


                }
            }
        });

        builder.show();

    }

    /**
     * Finds the Realm POIModel whose guid matches the store; if none exists it closes Realm and
     * returns. Otherwise, in one transaction, it clears addStore, blanks the guid and writes the
     * object back, so later lookups by that guid no longer find it. Realm is closed on both paths.
     */
    private void saveFavorite(POI poi) {
        Realm realm = Realm.getDefaultInstance();
        POIModel poiModel = realm.where(POIModel.class).equalTo("guid", poi.guid).findFirst();
        if (poiModel == null) {
            realm.close();
            return;
        }

        realm.beginTransaction();
        poiModel.realmSet$addStore(false);
        poiModel.realmSet$guid("");
        realm.copyToRealmOrUpdate(poiModel);
        realm.commitTransaction();
        realm.close();
    }

    private void removeStore(final POI poi) {
        // The delete request reuses the detail parameter type, carrying only the store guid.
        ParamsGetStoreDetail params = new ParamsGetStoreDetail();
        params.storeGuid = poi.guid;
        DeleteStoreTask task = new DeleteStoreTask(params, new LoaderListener() {
            @Override
            public void onLoading() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Result result) {
                loadingView.setVisibility(View.GONE);

                Toast.makeText(getActivity(), R.string.toast_delete_store_success, Toast.LENGTH_SHORT).show();

                // The local record is changed only after the server confirms the delete.
                saveFavorite(poi);

                if (mAdapter != null) {
                    // The POI came from mData through showDialog, so this removes that same
                    // element before the reload finishes.
                    mAdapter.mData.remove(poi);
                    mAdapter.notifyDataSetChanged();
                }

                // Reloads from page 1, replacing the adapter data and paging state with the
                // server's current list.
                refresh();
            }

            @Override
            public void onError(Exception e) {
                loadingView.setVisibility(View.GONE);
                // On failure the exception message is shown and both the list and the Realm record
                // stay unchanged.
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        task.execute();
    }
}
