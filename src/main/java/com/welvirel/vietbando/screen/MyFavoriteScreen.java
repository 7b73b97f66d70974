/*
 * Lists the places stored in Realm with isFavorite true, most recently bookmarked first. refresh
 * runs RefreshTask, which queries Realm on a worker thread, copies each result into a plain POI,
 * closes Realm, and hands the list to the adapter on the UI thread. A long press opens a dialog to
 * remove the favorite or share the place; removing writes the POI back to Realm and then
 * refreshes. A tap closes MyPlaceScreen and asks MainScreen to show the whole list on the map,
 * centred on the tapped index.
 */
package com.welvirel.vietbando.screen;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.welvirel.vietbando.widget.AsynTaskListener;
import com.vietbando.vietbandosdk.Vietbando;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteScreen extends Fragment {
    public static final String TAG = "MyFavoriteScreen";

    private RecyclerView.LayoutManager mLayoutManager;
    private FavoriteAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.mp_recyclerview);

        // Now create a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Create an adapter
        mAdapter = new FavoriteAdapter();
        recyclerView.setAdapter(mAdapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        refresh();
    }

    public void refresh(){
        // The listener's onPostExecute runs on the UI thread with the list built in
        // doInBackground. The adapter check covers a result that arrives before onViewCreated has
        // created mAdapter.
        RefreshTask task = new RefreshTask(new AsynTaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                List<POI> data = (List<POI>) result;
                if (mAdapter != null) {
                    mAdapter.setData(data);
                }

            }
        });
        task.execute();
    }

    private void showDialog(final POI poi) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = poi.name;
        // A place with no name is titled by its short address instead.
        if (title == null || title.isEmpty()) {
            title = poi.getAddressShort();
        }
        builder.setTitle(title);

        final String[] items = new String[]{getString(R.string.detail_remove_favorite_text), getString(R.string.info_window_share)};
        // The ArrayAdapter is built on the application context, but getView inflates each row from
        // the activity. getView ignores convertView, so every call builds a new row.
        Context applicationContext = Vietbando.getApplicationContext();
        final int[] icons = new int[]{R.drawable.ic_star_border_24dp, R.drawable.ic_share_24dp};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(applicationContext, R.layout.item_view, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View rowView = inflater.inflate(R.layout.item_view, null, false);
                ImageView imageView = (ImageView) rowView.findViewById(R.id.view_icon);
                TextView titleView = (TextView) rowView.findViewById(R.id.view_title);
                titleView.setText(items[position]);
                imageView.setImageResource(icons[position]);
                return rowView;
            }
        };
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into items: 0 removes the favorite, 1 shares.
                if (which == 0) {
                    removeFavorite(poi);
                    // The removal has cleared isFavorite in Realm, so the fresh query no longer
                    // returns this place and it drops off the list.
                    refresh();
                } else if (which == 1) {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        activity.shareLocation(poi);
                    }
                }
            }
        });

        builder.show();
    }

    private void removeFavorite(POI poi){
        // A POI without a vietbandoid is left untouched, so it is still listed after the refresh.
        if (poi.vietbandoid==null || poi.vietbandoid.isEmpty()){
            return;
        }
        poi.isFavorite = false;
        // bookmarkedDate is set to the current time even though the place is being unfavorited.
        poi.bookmarkedDate = System.currentTimeMillis();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // A Realm write must sit inside a transaction. copyToRealmOrUpdate stores the POIModel
        // built from poi, replacing any record with the same primary key. close releases the
        // instance opened by getDefaultInstance.
        realm.copyToRealmOrUpdate(new POIModel(poi));
        realm.commitTransaction();
        realm.close();
    }

    /**
     * A static nested class, so the task keeps no implicit reference to the fragment; it reaches
     * the screen only through the listener.
     */
    static class RefreshTask extends AsyncTask {
        AsynTaskListener mListener;

        public RefreshTask(AsynTaskListener listener) {
            super();
            mListener = listener;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            Realm realm = Realm.getDefaultInstance();
            RealmResults<POIModel> results = realm.where(POIModel.class)
                    .equalTo("isFavorite", true)
                    .findAllSorted("bookmarkedDate", Sort.DESCENDING);

            List<POI> data = new ArrayList<>();
            // Each result is copied into a POI before realm.close, because managed Realm objects
            // cannot be read once their instance is closed.
            for (int i = 0, size = results.size(); i < size; i++) {
                data.add(new POI(results.get(i)));
            }
            realm.close();
            return data;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (mListener != null) {
                mListener.onPostExecute(o);
            }
        }

    }

    class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {

        private List<POI> mData;

        // Create new views (invoked by the layout manager)
        @Override
        public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_search_main, parent, false);
            return new FavoriteViewHolder(view);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(FavoriteViewHolder holder, int position) {
            // Skips binding when the position is outside the current list.
            if (position < mData.size()) {
                POI poi = mData.get(position);
                if (poi.name != null && !poi.name.isEmpty()) {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(poi.name);
                } else {
                    holder.title.setVisibility(View.GONE);
                }
                String addr = poi.getAddressShort();
                if (addr.isEmpty()) {
                    holder.address.setVisibility(View.GONE);
                } else {
                    holder.address.setVisibility(View.VISIBLE);
                    holder.address.setText(addr);
                }
                // Every row shows the filled star, since every listed place is a favorite.
                holder.icon.setImageResource(R.drawable.ic_star_24dp);
                holder.icon.setVisibility(View.VISIBLE);
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            if (mData == null) {
                return 0;
            }
            return mData.size();
        }

        public void setData(List<POI> data) {
            this.mData = data;
            notifyDataSetChanged();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        class FavoriteViewHolder extends RecyclerView.ViewHolder {
            public TextView title, address, distance;
            public ImageView icon;

            FavoriteViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.item_search_title);
                address = (TextView) itemView.findViewById(R.id.item_search_address);
                icon = (ImageView) itemView.findViewById(R.id.item_search_icon);
                distance = (TextView) itemView.findViewById(R.id.item_search_distance);
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The layout manager's position for the pressed row indexes mData, the
                        // list set by the last refresh.
                        int pos = mLayoutManager.getPosition(v);
                        showDialog(mData.get(pos));
                        return true;
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = mLayoutManager.getPosition(view);
                        // getFragmentManager returns null when the fragment is detached; a tap
                        // then does nothing.
                        FragmentManager fm = getFragmentManager();
                        if (fm != null) {
                            // Closes MyPlaceScreen first, then passes MainScreen the full
                            // favorites list and the tapped index, so the map can show all of them
                            // with this one selected.
                            MyPlaceScreen fragment = (MyPlaceScreen) fm.findFragmentByTag(MyPlaceScreen.TAG);
                            fragment.onBackPressed();
                            MainScreen mainScreen = (MainScreen) fm.findFragmentByTag(MainScreen.TAG);
                            mainScreen.showMyPlaceOnMap(mData, pos);
                        }

                    }
                });
            }
        }
    }
}
