/*
 * A RecyclerView whose private layout manager places every adapter item in one pass, rebuilding an
 * occupancy grid from scratch on each layout. Spans come from the adapter only when it is an
 * AsymmetricRecyclerViewAdapter; with any other adapter every item is 1x1. Cells are squares of
 * the column width, with the horizontal spacing used between cells both across and down. Taps come
 * back through onItemClick, which the wrapping adapter calls.
 */
package com.welvirel.vietbando.widget.assymetricgrid.assymetric;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of square cells, the requested number of columns wide, whose items span the columns and
 * rows their AsymmetricItem asks for. Items are placed in order, each at the first free place
 * row by row, so small items fill the room beside a big one. The grid is as tall as its items.
 */
public class AsymmetricRecyclerView extends RecyclerView {
    private static final String TAG = "AsymmetricRecyclerView";

    public interface OnItemClickListener {
        void onItemClick(int position, View convertView);
    }

    private int mColumnCount = 1;
    private int mSpacing;
    private boolean mDebugging;
    private OnItemClickListener mListener;

    public AsymmetricRecyclerView(Context context) {
        this(context, null);
    }

    public AsymmetricRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new SpanLayoutManager());
    }

    public void setRequestedColumnCount(int count) {
        // At least one column, so the cell width division never divides by zero.
        mColumnCount = Math.max(1, count);
        requestLayout();
    }

    public void setRequestedHorizontalSpacing(int spacing) {
        mSpacing = spacing;
        requestLayout();
    }

    /** When on, the place of each item is logged. */
    public void setDebugging(boolean debugging) {
        mDebugging = debugging;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    void onItemClick(int position, View view) {
        // A holder whose item was removed, or is not yet laid out, reports NO_POSITION, and such
        // taps are dropped.
        if (mListener != null && position != NO_POSITION)
            mListener.onItemClick(position, view);
    }

    private AsymmetricItem getItem(int position) {
        Adapter adapter = getAdapter();
        // Only the wrapping adapter knows spans; any other adapter gives null, and so 1x1 cells.
        if (adapter instanceof AsymmetricRecyclerViewAdapter)
            return ((AsymmetricRecyclerViewAdapter<?>) adapter).getItem(position);
        return null;
    }

    private class SpanLayoutManager extends LayoutManager {
        @Override
        public LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public boolean isAutoMeasureEnabled() {
            // Auto-measure lets RecyclerView run this layout during measure and size a
            // wrap_content view to the laid-out children.
            return true;
        }

        @Override
        public void onLayoutChildren(Recycler recycler, State state) {
            // Every pass rebuilds all children from the recycler, and nothing is kept from the
            // last layout.
            detachAndScrapAttachedViews(recycler);
            int columns = mColumnCount;
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // For example, 330 px across 3 columns with 15 px spacing gives 100 px cells.
            int cell = Math.max(0, (width - (columns - 1) * mSpacing) / columns);
            // taken[row][column]
            List<boolean[]> taken = new ArrayList<>();
            for (int i = 0; i < state.getItemCount(); i++) {
                AsymmetricItem item = getItem(i);
                // Column spans are clamped to 1..columns so that the search below always fits the
                // item; row spans are only held to at least 1.
                int colSpan = item == null ? 1 : Math.max(1, Math.min(columns, item.getColumnSpan()));
                int rowSpan = item == null ? 1 : Math.max(1, item.getRowSpan());
                int row = 0, col = 0;
                // Scans left to right, then down, for the first place whose cells are all free.
                // Rows are added on demand, so the scan always ends. With 3 columns and the spans
                // 2x2, 1x1, 1x1, 1x1, the big item takes rows 0-1 and columns 0-1. The next two
                // fill column 2 of rows 0 and 1, and the last starts row 2.
                while (!isFree(taken, row, col, colSpan, rowSpan)) {
                    // Moves to the next row once the span would pass the last column.
                    if (++col + colSpan > columns) {
                        col = 0;
                        row++;
                    }
                }
                for (int r = row; r < row + rowSpan; r++)
                    for (int c = col; c < col + colSpan; c++)
                        rowAt(taken, r)[c] = true;

                View view = recycler.getViewForPosition(i);
                addView(view);
                // A span also covers the spacing between its cells; with 100 px cells and 15 px
                // spacing, a 2-column span is 215 px wide.
                int w = colSpan * cell + (colSpan - 1) * mSpacing;
                int h = rowSpan * cell + (rowSpan - 1) * mSpacing;
                view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                // The left edge is the padding plus one cell and one gap for each column before
                // this one.
                int left = getPaddingLeft() + col * (cell + mSpacing);
                int top = getPaddingTop() + row * (cell + mSpacing);
                layoutDecorated(view, left, top, left + w, top + h);
                if (mDebugging)
                    Log.d(TAG, "item " + i + " at row " + row + ", column " + col + ", " + colSpan + "x" + rowSpan);
            }
        }

        private boolean[] rowAt(List<boolean[]> taken, int row) {
            while (taken.size() <= row)
                taken.add(new boolean[mColumnCount]);
            return taken.get(row);
        }

        private boolean isFree(List<boolean[]> taken, int row, int col, int colSpan, int rowSpan) {
            for (int r = row; r < row + rowSpan; r++)
                for (int c = col; c < col + colSpan; c++)
                    if (rowAt(taken, r)[c])
                        return false;
            return true;
        }
    }
}
