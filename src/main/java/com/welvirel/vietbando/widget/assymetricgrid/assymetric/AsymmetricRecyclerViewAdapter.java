/*
 * Passes creating, binding, view types, the count and the spans to the wrapped adapter, adding
 * only a click listener on each bound item view. The click reads the holder's adapter position
 * when the tap happens rather than the bound position. So a tap after items move reports where the
 * item is now.
 */
package com.welvirel.vietbando.widget.assymetricgrid.assymetric;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The adapter set on an AsymmetricRecyclerView: it shows the caller's AGVRecyclerViewAdapter and
 * reports a tap on an item to the view's OnItemClickListener.
 */
public class AsymmetricRecyclerViewAdapter<T extends AsymmetricItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final AsymmetricRecyclerView mRecyclerView;
    private final AGVRecyclerViewAdapter<RecyclerView.ViewHolder> mWrapped;

    @SuppressWarnings("unchecked")
    public AsymmetricRecyclerViewAdapter(Context context, AsymmetricRecyclerView recyclerView,
                                         AGVRecyclerViewAdapter<?> wrapped) {
        mRecyclerView = recyclerView;
        // The unchecked cast lets holders made by the wrapped adapter be passed back to its own
        // onBindViewHolder.
        mWrapped = (AGVRecyclerViewAdapter<RecyclerView.ViewHolder>) wrapped;
    }

    public AsymmetricItem getItem(int position) {
        return mWrapped.getItem(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mWrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        mWrapped.onBindViewHolder(holder, position);
        // Set on every bind, replacing the listener left by the holder's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.onItemClick(holder.getAdapterPosition(), v);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return mWrapped.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mWrapped.getItemCount();
    }
}
