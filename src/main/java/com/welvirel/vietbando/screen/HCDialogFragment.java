/*
 * Shows a dialog with a search box above a list of HCUnit entries, narrowing the list on each
 * keystroke to entries whose name_with_type contains the typed text, ignoring case. mData holds
 * the full list passed to setData, and the adapter's own data field holds the subset on screen,
 * which is replaced each time a filter run finishes. Call setData before the view is created,
 * because onViewCreated starts an empty filter run that reads mData at once. Tapping a row passes
 * its HCUnit to the listener, if one is set, and then dismisses the dialog.
 */
package com.welvirel.vietbando.screen;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welvirel.vietbando.R;
import com.welvirel.vietbando.model.HCUnit;

import java.util.ArrayList;
import java.util.List;

public class HCDialogFragment extends DialogFragment {
    public static final String TAG = "HCDialogFragment";

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Full, unfiltered list. Every filter run reads it again, so it stays the source and is never
     * changed here.
     */
    private List<HCUnit> mData;
    private OnItemClickListener mListener;
    private HCAdapter mAdapter;

    public HCDialogFragment() {
    }

    /**
     * Only stores the reference and does not redraw the list. New data appears on the next filter
     * run, which is the initial empty filter in onViewCreated or the next keystroke.
     */
    public void setData(List<HCUnit> data) {
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialogfragment_hc, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText filter = (EditText) view.findViewById(R.id.hc_filter);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is attached before mAdapter is assigned further down, so this check
                // keeps an early text change from reaching a null adapter.
                if (mAdapter != null) {
                    // Each keystroke gets a new Filter from getFilter. Filter runs
                    // performFiltering on a worker thread and publishResults back on the UI
                    // thread.
                    mAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.hc_recyclerview);
        // Now create a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Add the decoration
        DividerItemDecoration itemDecor = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.divider);
        itemDecor.setDrawable(drawable);
        mRecyclerView.addItemDecoration(itemDecor);

        // Create an adapter
        mAdapter = new HCAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The empty constraint fills the list with all of mData. Without this call, data stays
        // null, getItemCount returns 0, and the list is blank until the user types.
        mAdapter.getFilter().filter("");

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Sizes the dialog to 80% of the display in each direction, truncated to whole pixels. For
        // example, a 1080×1920 display gives 864×1536.
        getDialog().getWindow().setLayout((int) (width * 0.8), (int) (height * 0.8));
    }

    public interface OnItemClickListener {

        public void onItemClick(HCUnit hcUnit);

    }

    /**
     * Binds rows from data, the filtered list. data is null until the first publishResults, and
     * getItemCount reports 0 for that case.
     */
    class HCAdapter extends RecyclerView.Adapter<HCAdapter.HCViewHolder> implements Filterable {

        private List<HCUnit> data;

        // Create new views (invoked by the layout manager)
        @Override
        public HCViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            return new HCViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(HCViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            HCUnit hcUnit = data.get(position);
            // The row layout is the platform's simple_list_item_1, whose root is the TextView the
            // holder keeps.
            holder.textView.setText(hcUnit.name_with_type);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            if (data == null) {
                return 0;
            }
            return data.size();
        }

        @Override
        public Filter getFilter() {

            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // An empty constraint returns mData itself rather than a copy. Any other text
                    // builds a new list of matches, keeping the order of mData.
                    final String charString = constraint.toString();
                    List<HCUnit> filteredList = null;
                    if (charString.isEmpty()) {
                        filteredList = mData;
                    } else {
                        List<HCUnit> matches = new ArrayList<>();
                        for (HCUnit item : mData) {
                            // Both sides are lowercased before a substring test. For example,
                            // typing "BA" becomes "ba", which matches a name such as "Quận Ba
                            // Đình".
                            if (item.name_with_type.toLowerCase().contains(charString.toLowerCase())) {
                                matches.add(item);
                            }
                        }
                        filteredList = matches;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredList;
                    return filterResults;

                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the displayed list wholesale and redraws every row, with no
                    // per-item change notices.
                    data = (ArrayList<HCUnit>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        class HCViewHolder extends RecyclerView.ViewHolder {
            // each data item is just a string in this case
            public TextView textView;

            public HCViewHolder(View v) {
                super(v);
                textView = (TextView) v;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The layout manager gives the adapter position of the tapped row. That
                        // position indexes the filtered list, so the item passed on is the one the
                        // user saw.
                        int pos = mLayoutManager.getPosition(v);
                        HCUnit item = data.get(pos);
                        if (mListener != null) {
                            mListener.onItemClick(item);
                        }

                        // Dismisses whether or not a listener was set, so a tap always closes the
                        // dialog.
                        HCDialogFragment.this.getDialog().dismiss();
                    }
                });
            }
        }
    }

}
