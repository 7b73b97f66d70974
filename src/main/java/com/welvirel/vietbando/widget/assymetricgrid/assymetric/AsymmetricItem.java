package com.welvirel.vietbando.widget.assymetricgrid.assymetric;

/** An item of an AsymmetricRecyclerView: how many columns and rows its cell spans. */
public interface AsymmetricItem {
    int getColumnSpan();

    int getRowSpan();
}
