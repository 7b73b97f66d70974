/*
 * Shows saved routes in a list, with the most recent savedDate first. It loads them with the same
 * pattern as the recent-place screen: a background Realm query, a copy into plain RouteSaved
 * objects, and a hand-off to the adapter. Each row shows start and end labels, which fall back
 * from name to address to fixed text, and the route length. A tap parses the route's stored JSON
 * script into a FindShortestPath, closes MyPlaceScreen and passes the route to MainScreen. A long
 * press offers a single remove action, which deletes the route by id and reloads the list.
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

import com.google.gson.Gson;
import com.welvirel.vietbando.R;
import com.welvirel.vietbando.model.RouteRealmModel;
import com.welvirel.vietbando.model.RouteSaved;
import com.welvirel.vietbando.task.find_route.FindShortestPath;
import com.vietbando.vietbandosdk.Vietbando;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class MyRouteScreen extends Fragment {
    public static final String TAG = "MyRouteScreen";
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RouteSavedAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp_recyclerview);
        // The layout manager is kept in a field because the row listeners use it to map a clicked
        // view to its index in mData.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RouteSavedAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // Loads asynchronously; the adapter reports 0 items until onPostExecute delivers the list.
        refresh();
    }

    public void refresh() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // The worker thread opens and closes its own Realm instance, since Realm instances
                // are thread-confined.
                Realm realm = Realm.getDefaultInstance();

                RealmResults<RouteRealmModel> results = realm.where(RouteRealmModel.class)
                        .findAllSorted("savedDate", Sort.DESCENDING);
                List<RouteSaved> routes = new ArrayList<>();
                // Each managed model is copied into a RouteSaved before the Realm is closed,
                // because managed objects become unreadable after close.
                for (RouteRealmModel model : results) {
                    routes.add(new RouteSaved(model));
                }
                realm.close();
                return routes;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Runs on the main thread once the copy is ready; it skips the update if the
                // adapter has not been created yet.
                if (mAdapter != null) mAdapter.setData((List<RouteSaved>) o);
            }
        }.execute();
    }

    class RouteSavedAdapter extends RecyclerView.Adapter<RouteSavedAdapter.RouteSavedViewHolder> {
        private List<RouteSaved> mData;

        @Override
        public RouteSavedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_saved_route, parent, false);
            return new RouteSavedViewHolder(view);
        }

        /**
         * Replaces the whole list and rebinds every row.
         */
        public void setData(List<RouteSaved> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RouteSavedViewHolder holder, int position) {
            if (position < mData.size()) {
                RouteSaved route = mData.get(position);
                // Start label fallback: a non-empty startName wins; otherwise a non-empty
                // startAddress is used; otherwise the literal "Start" is shown. For example, if
                // startName is "" and startAddress is set, the address is shown. The end label
                // follows the same rules.
                if (route.startName != null && !route.startName.isEmpty()) {
                    holder.start.setText(route.startName);
                } else if (route.startAddress != null && !route.startAddress.isEmpty()) {
                    holder.start.setText(route.startAddress);
                } else {
                    holder.start.setText("Start");
                }

                if (route.endName != null && !route.endName.isEmpty()) {
                    holder.end.setText(route.endName);
                } else if (route.endAddress != null && !route.endAddress.isEmpty()) {
                    holder.end.setText(route.endAddress);
                } else {
                    holder.end.setText("End");
                }

                // Appends " m" to len as stored, with no unit conversion.
                holder.distance.setText(route.len + " m");
            }
        }

        @Override
        public int getItemCount() {
            if (mData == null) return 0;
            return mData.size();
        }

        class RouteSavedViewHolder extends RecyclerView.ViewHolder {
            public TextView start;
            public TextView end;
            public TextView distance;

            public RouteSavedViewHolder(View itemView) {
                super(itemView);
                start = (TextView) itemView.findViewById(R.id.item_saved_route_start_point_title);
                end = (TextView) itemView.findViewById(R.id.item_saved_route_end_point_title);
                distance = (TextView) itemView.findViewById(R.id.item_saved_route_distance);

                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Maps the long-pressed row to its RouteSaved through the layout manager's
                        // adapter position.
                        int position = mLayoutManager.getPosition(view);
                        showDialog(mData.get(position));
                        return true;
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // MyPlaceScreen is closed before MainScreen, looked up by tag, is given
                        // the route.
                        int position = mLayoutManager.getPosition(view);
                        ((MyPlaceScreen) getFragmentManager().findFragmentByTag(MyPlaceScreen.TAG)).onBackPressed();
                        MainScreen mainScreen = (MainScreen) getFragmentManager().findFragmentByTag(MainScreen.TAG);
                        RouteSaved data = mData.get(position);
                        // The saved route is stored as a JSON script, and Gson rebuilds a
                        // FindShortestPath from it.
                        FindShortestPath route = new Gson().fromJson(data.script, FindShortestPath.class);
                        // Copies the database id onto the rebuilt route, because it is taken from
                        // the RouteSaved row rather than from the parsed JSON.
                        route.id = data.id;
                        mainScreen.loadSavedRoute(route);
                    }
                });
            }
        }
    }

    /**
     * Builds a one-item dialog; index 0 of items and icons is the remove action checked in
     * onClick.
     */
    private void showDialog(final RouteSaved route) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final String[] items = new String[]{
                getString(R.string.dlg_remove_route)
        };
        final int[] icons = new int[]{
                R.drawable.ic_delete_24dp
        };
        // Each call inflates a fresh row with the icon and title taken from the parallel arrays at
        // the same position.
        ArrayAdapter adapter = new ArrayAdapter<String>(Vietbando.getApplicationContext(), R.layout.item_view, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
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
                if (which == 0) {
                    // The deletion runs first, so the refresh that follows no longer finds the
                    // removed route.
                    removeRoute(route);
                    refresh();
                }
            }
        });
        builder.show();
    }

    /**
     * Deletes the first RouteRealmModel whose id matches the route. If none matches, no
     * transaction is opened and the Realm is simply closed.
     */
    private void removeRoute(RouteSaved route) {
        Realm realm = Realm.getDefaultInstance();

        RouteRealmModel result = realm.where(RouteRealmModel.class)
                .equalTo("id", route.id)
                .findFirst();
        if (result != null) {
            realm.beginTransaction();
            result.deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }

}
