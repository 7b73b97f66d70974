/*
 * Keeps one selected index, mSelected, which select sets from a child tap or from
 * setInitSelectedPosition. select marks only that child selected and invalidates the view, and
 * onDraw then paints a filled circle centred on that child before the children are drawn over it.
 * Click listeners are attached once, in onFinishInflate, so only children inflated from the layout
 * respond. A tap selects first and then reports the child's index to the listener.
 */
package com.welvirel.vietbando.widget.metaballmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of menu items: the child views declared inside it in the layout, in order. A tap selects
 * the item (a disc is drawn behind it and the child is set selected) and reports its position.
 */
public class MetaballMenu extends LinearLayout {

    /**
     * Receives the tapped child view and its index among the menu's children, counted from 0.
     */
    public interface MetaballMenuClickListener {
        void onClick(View view, int position);
    }

    private MetaballMenuClickListener mListener;
    private int mSelected = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MetaballMenu(Context context) {
        this(context, null);
    }

    public MetaballMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default, so without this line the selection disc would
        // never be painted.
        setWillNotDraw(false);
        mPaint.setColor(0x402196F3);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // The loop index is copied into a final local so that each listener keeps its own
            // position.
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting before calling the listener means the listener already sees the
                    // new selected state on the children.
                    select(position);
                    if (mListener != null)
                        mListener.onClick(v, position);
                }
            });
        }
    }

    /** -1 selects nothing. */
    public void setInitSelectedPosition(int position) {
        select(position);
    }

    public void setMenuClickListener(MetaballMenuClickListener listener) {
        mListener = listener;
    }

    /**
     * No range check here: an out-of-range value is stored as it is, no child is marked selected,
     * and onDraw draws nothing.
     */
    private void select(int position) {
        mSelected = position;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected(i == position);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSelected < 0 || mSelected >= getChildCount())
            return;
        View item = getChildAt(mSelected);
        // The disc fits the item's shorter side: an item 120 px wide and 80 px tall gets a radius
        // of 40 px.
        float radius = Math.min(item.getWidth(), item.getHeight()) / 2f;
        // Child edges are in this layout's coordinates, so the midpoints of left/right and
        // top/bottom centre the disc on the item.
        canvas.drawCircle((item.getLeft() + item.getRight()) / 2f, (item.getTop() + item.getBottom()) / 2f,
                radius, mPaint);
    }
}
