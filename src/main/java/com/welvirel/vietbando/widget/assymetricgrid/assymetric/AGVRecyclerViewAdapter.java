package com.welvirel.vietbando.widget.assymetricgrid.assymetric;

import android.support.v7.widget.RecyclerView;

/** The caller's adapter of an AsymmetricRecyclerView: it also tells each position's spans. */
public abstract class AGVRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public abstract AsymmetricItem getItem(int position);
}
