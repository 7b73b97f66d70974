/*
 * A full-screen dialog lists offline database records of type "3" as checkable rows and deletes or
 * resends the checked ones. refresh() starts a RefreshTask that wraps each record in a
 * CheckableModel off the main thread and hands the list to the adapter when it finishes. Delete
 * and resend both walk the adapter's current list and then call refresh() again, so each action
 * reloads from the database. Check state lives in each CheckableModel, shared by the row
 * checkboxes, the check-all box and the two buttons. The two flags make the adapter force that
 * state again whenever a row is bound.
 */
package com.welvirel.vietbando.screen;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welvirel.vietbando.R;
import com.welvirel.vietbando.dbs.OfflineDatabase;
import com.welvirel.vietbando.utils.RabbitMQUtils;
import com.welvirel.vietbando.widget.AsynTaskListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DFPhotoPoint extends DialogFragment {
    public static final String TAG = "DFPhotoPoint";

    /**
     * Pairs a database record with the row's check state, which is kept here rather than in the
     * view so it survives row recycling.
     */
    public static class CheckableModel {
        OfflineDatabase.OfflineModel model;
        boolean isChecked = false;
    }

    private MyAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Both start false, so binding leaves each item's own state alone. After the check-all box is
     * toggled once, exactly one flag is true, and every later bind overwrites the item's state
     * with that choice.
     */
    private boolean bCheckAll = false;
    private boolean bUncheckAll = false;

    /**
     * Created on the first resend that has a checked item, then reused for later resends.
     */
    private RabbitMQUtils mRabbitMQUtils;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog uses the app theme and no frame, so it covers the screen like a normal page.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.df_photo_point, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitle(view);

        // RecyclerView
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // LinearLayoutManager
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Adapter
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        // data
        refresh();

        // checkbox
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_all);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Every item is changed here, bound or not; the flags apply the choice to the items
                // of a later reload as their rows are bound.
                bCheckAll = isChecked;
                bUncheckAll = !isChecked;
                // The list stays null until the first RefreshTask finishes, so a tap before then
                // only sets the flags.
                if (mAdapter.getData() != null)
                    for (CheckableModel cm : mAdapter.getData())
                        cm.isChecked = isChecked;
                mAdapter.notifyDataSetChanged();
            }
        });

        // delete
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<CheckableModel> data = mAdapter.getData();
                // Returns when nothing has loaded yet; the same guard protects resend.
                if (data == null) {
                    return;
                }

                for (CheckableModel cm : data) {
                    if (cm.isChecked) {
                        // Removes the record first, then deletes the file whose path is in
                        // model.extra. The result of delete() is ignored.
                        OfflineDatabase.getInstance(getActivity()).remove(cm.model);
                        File file = new File(cm.model.extra);
                        file.delete();
                    }
                }

                // Reloading builds fresh unchecked items, so removed rows disappear and the rest
                // show unchecked unless a check-all flag is set.
                refresh();
            }
        });

        // resend
        view.findViewById(R.id.resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<CheckableModel> data = mAdapter.getData();
                if (data == null) {
                    return;
                }

                Context context = getContext();
                OfflineDatabase db = OfflineDatabase.getInstance(context);
                for (CheckableModel cm : data) {
                    if (cm.isChecked) {
                        if (mRabbitMQUtils == null) {
                            mRabbitMQUtils = new RabbitMQUtils();
                        }
                        // Each checked item is passed to sendRabbitMQ one at a time, all with the
                        // same context.
                        mRabbitMQUtils.sendRabbitMQ(context, cm.model);

                        // Storing status "1" makes the row show its status view after the refresh
                        // below.
                        cm.model.status = "1";
                        db.update(cm.model);
                    }
                }

                refresh();
            }
        });
    }

    private void initTitle(View view) {
        // back
        view.findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DFPhotoPoint.this.dismiss();
            }
        });
    }

    public void refresh() {
        // The task gets the activity as its context and reports back through the listener; only
        // onPostExecute does any work.
        new RefreshTask(getActivity(), new AsynTaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object obj) {
                // The cast holds because doInBackground always returns an ArrayList of
                // CheckableModel, empty when the query gives nothing.
                mAdapter.setData((ArrayList<CheckableModel>)obj);
            }
        }).execute();
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView textView;
            public CheckBox checkBox;
            public TextView status;

            MyViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.textview);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                status = (TextView) itemView.findViewById(R.id.status);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggling the checkbox fires the listener set in onBindViewHolder, so
                        // tapping the whole row updates the bound item too.
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });
            }
        }

        private ArrayList<CheckableModel> mData;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checked_textview, parent, false);
            return new MyViewHolder(view);
        }

        public ArrayList<CheckableModel> getData() {
            return mData;
        }

        public void setData(ArrayList<CheckableModel> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // mData is not null here, because getItemCount returns 0 while it is null and no rows
            // are bound.
            final CheckableModel item = mData.get(position);

            if (bCheckAll) {
                item.isChecked = true;
            }
            if (bUncheckAll) {
                item.isChecked = false;
            }
            // The earlier item's listener is dropped first, so showing this item's choice does not
            // write to the item the row showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(item.isChecked);

            // This listener captures this position's item, so later taps write only to it.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    item.isChecked = isChecked;
                }
            });
            holder.textView.setText(item.model.name);

            if (item.model.status.equals("1")) {
                holder.status.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE rather than GONE keeps the status view's space, so rows keep the same
                // layout either way.
                holder.status.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0:mData.size();
        }
    }

    /**
     * Static, and holding the context only through a WeakReference, so a running task does not
     * keep the activity alive.
     */
    static class RefreshTask extends AsyncTask {

        AsynTaskListener mListener;
        WeakReference<Context> contextRef;

        public RefreshTask(Context context, AsynTaskListener listener) {
            mListener = listener;

            contextRef = new WeakReference<Context>(context);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            Context context = contextRef.get();

            ArrayList<CheckableModel> datas = new ArrayList<>();
            // Each record is wrapped unchecked. A null result from the query gives an empty list.
            List<OfflineDatabase.OfflineModel> omodels = OfflineDatabase.getInstance(context).getByType("3");
            if (omodels != null) {
                for (OfflineDatabase.OfflineModel model : omodels) {
                    CheckableModel cm = new CheckableModel();
                    cm.isChecked = false;
                    cm.model = model;

                    datas.add(cm);
                }
            }

            return datas;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The result reaches the listener on the main thread, where it is safe to touch the
            // adapter.
            if (mListener != null) {
                mListener.onPostExecute(o);
            }
        }
    }
}
