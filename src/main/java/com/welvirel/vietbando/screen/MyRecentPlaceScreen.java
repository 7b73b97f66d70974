/*
 * Shows saved places that are not marked favorite in a list, with the most recent bookmarkedDate
 * first. refresh reads them from Realm on a background thread, copies each into a plain POI, and
 * hands the list to RecentAdapter on the main thread. A long press opens a dialog to make the
 * place a favorite, share it or delete it. Adding a favorite or deleting writes to Realm and then
 * calls refresh to reload the list. A tap closes MyPlaceScreen and asks MainScreen to show the
 * whole list on the map, starting at the tapped position.
 */
package com.welvirel.vietbando.screen;

import android.content.DialogInterface;
import android.os.AsyncTask;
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

import com.welvirel.vietbando.R;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.POIModel;
import com.vietbando.vietbandosdk.Vietbando;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class MyRecentPlaceScreen extends Fragment {
    public static final String TAG = "MyRecentPlaceScreen";
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecentAdapter mAdapter;
    private float tx;
    private float ty;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same fragment_favorite layout as MyRouteScreen; onViewCreated expects it to
        // contain mp_recyclerview.
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp_recyclerview);
        // The layout manager is kept in a field because the view holders' click listeners use it
        // to turn a clicked row view into its index in mData.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RecentAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // The first load is asynchronous, so the list stays empty until onPostExecute runs;
        // getItemCount returns 0 while mData is null.
        refresh();
    }

    public void refresh() {
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                // Realm instances are confined to one thread, so the worker thread opens its own
                // instance and closes it before returning.
                Realm realm = Realm.getDefaultInstance();

                // isFavorite false keeps favorites out of this list, so a place disappears from it
                // once addFavorite runs and refresh reloads.
                RealmResults<POIModel> result = realm.where(POIModel.class)
                        .equalTo("isFavorite", false)
                        .findAllSorted("bookmarkedDate", Sort.DESCENDING);
                List<POI> pois = new ArrayList<>();
                // Each managed result is copied into a POI before realm.close(), because managed
                // Realm objects can no longer be read once their Realm is closed.
                for (int i = 0, len = result.size(); i < len; i++) {
                    pois.add(new POI(result.get(i)));
                }
                realm.close();
                return pois;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Runs on the main thread; mAdapter is null only before onViewCreated has run.
                if (mAdapter != null) mAdapter.setData(((List<POI>) o));
            }
        }.execute();
    }

    private void showDialog(final POI poi) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = poi.name;
        // Falls back to the short address when the place has no name or an empty name.
        if (title == null || title.isEmpty()) {
            title = poi.getAddressShort();
        }
        builder.setTitle(title);

        // items and icons are parallel arrays, and their order defines the meaning of which in
        // onClick: 0 is favorite, 1 is share, 2 is delete.
        final String[] items = new String[]{
                getString(R.string.detail_add_favorite_text),
                getString(R.string.info_window_share),
                getString(R.string.info_window_delete)
        };
        final int[] icons = new int[]{
                R.drawable.ic_star_fill_24dp,
                R.drawable.ic_share_24dp,
                R.drawable.ic_delete_24dp
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Vietbando.getApplicationContext(), R.layout.item_view, items) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                // Inflates a new row on every call instead of reusing convertView; the list has
                // three rows, so no recycling is needed.
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View row = inflater.inflate(R.layout.item_view, null, false);
                ImageView imageView = (ImageView) row.findViewById(R.id.view_icon);
                TextView nameTextView = (TextView) row.findViewById(R.id.view_title);
                nameTextView.setText(items[position]);
                imageView.setImageResource(icons[position]);
                return row;
            }
        };

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // item selected logic
                if (which == 0) {
                    // After addFavorite, isFavorite is true, so the refresh drops this place from
                    // the recent list.
                    addFavorite(poi);
                    refresh();
                } else if (which == 1) {
                    ((MainActivity) getActivity()).shareLocation(poi);
                } else if (which == 2) {
                    // If the place has no vietbandoid, deleteFromDB returns without deleting
                    // anything, and the refresh shows the same list again.
                    deleteFromDB(poi);
                    refresh();
                }
            }
        });
        builder.show();
    }

    /**
     * Marks the place as a favorite and stamps bookmarkedDate with the current time. A missing or
     * empty vietbandoid is replaced by a generated one; otherwise hasID is set to true. The model
     * is then upserted with copyToRealmOrUpdate, so an existing row with the same primary key is
     * overwritten rather than duplicated.
     */
    private void addFavorite(POI poi) {
        poi.isFavorite = true;
        poi.bookmarkedDate = System.currentTimeMillis();
        if (poi.vietbandoid == null || poi.vietbandoid.isEmpty()) {
            poi.vietbandoid = poi.generateVBDID();
        } else {
            poi.hasID = true;
        }
        Realm db = Realm.getDefaultInstance();
        db.beginTransaction();
        db.copyToRealmOrUpdate(new POIModel(poi));
        db.commitTransaction();
        db.close();
    }

    /**
     * Looks up the first POIModel whose vietbandoid matches and deletes it inside a write
     * transaction on the calling thread.
     */
    private void deleteFromDB(POI poi) {
        if (poi.vietbandoid == null || poi.vietbandoid.isEmpty())
            return;

        Realm realm = Realm.getDefaultInstance();
        POIModel poiModel = realm.where(POIModel.class)
                .equalTo("vietbandoid", poi.vietbandoid)
                .findFirst();
        realm.beginTransaction();
        poiModel.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Holds the list from the latest refresh; setData replaces the whole list and rebinds every
     * row.
     */
    class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.RecentViewHolder> {
        private List<POI> mData;

        @Override
        public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_main, parent, false);
            return new RecentViewHolder(view);
        }

        public void setData(List<POI> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecentViewHolder holder, int position) {
            // Binds only positions that fall inside the current list.
            if (position < mData.size()) {
                POI poi = mData.get(position);
                // Hides the title view when the place has no name, so the address alone is shown.
                if (poi.name != null && !poi.name.isEmpty()) {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(poi.name);
                } else {
                    holder.title.setVisibility(View.GONE);
                }

                String address = poi.getAddressShort();
                // Hides the address view when the short address is empty.
                if (address.isEmpty()) {
                    holder.address.setVisibility(View.GONE);
                } else {
                    holder.address.setVisibility(View.VISIBLE);
                    holder.address.setText(address);
                }

                holder.icon.setImageResource(R.drawable.ic_recent_black_24dp);
                holder.icon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            if (mData == null) return 0;
            return mData.size();
        }

        class RecentViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public TextView address;
            public ImageView icon;
            public TextView distance;

            public RecentViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.item_search_title);
                address = (TextView) itemView.findViewById(R.id.item_search_address);
                icon = (ImageView) itemView.findViewById(R.id.item_search_icon);
                distance = (TextView) itemView.findViewById(R.id.item_search_distance);

                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The layout manager gives the row's adapter position, which indexes
                        // directly into mData because rows follow the list order.
                        int position = mLayoutManager.getPosition(view);
                        showDialog(mData.get(position));
                        return true;
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The order matters: MyPlaceScreen is closed first, then MainScreen, found
                        // by its tag, receives the full list and the tapped index.
                        int position = mLayoutManager.getPosition(view);
                        ((MyPlaceScreen) getFragmentManager().findFragmentByTag(MyPlaceScreen.TAG)).onBackPressed();
                        ((MainScreen) getFragmentManager().findFragmentByTag(MainScreen.TAG)).showMyPlaceOnMap(mData, position);
                    }

                });
            }
        }
    }

}
