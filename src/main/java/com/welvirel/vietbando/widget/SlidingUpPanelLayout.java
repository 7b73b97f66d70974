/*
 * Drives one float offset, from 0 collapsed to 1 expanded, that becomes the panel's translationY.
 * Layout puts the panel at its expanded place, and applyOffset moves it down by the slide range
 * times (1 - offset). The offset is changed by a 200 ms ValueAnimator started from expandPane or
 * collapsePane, or by a finger drag tracked across onInterceptTouchEvent and onTouchEvent.
 * onLayout reapplies it after every layout. Each change through setOffset is clamped to 0..1 and
 * reported to the listener, and a released drag settles at whichever end is nearer.
 */
package com.welvirel.vietbando.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A layout of two children: the first is the content, the last is a panel that slides up over it.
 * Collapsed, the panel shows its top panel height at the bottom; expanded, it stands at its full
 * height. The panel is dragged by the drag view (or, with none set, anywhere on it); on the
 * scrollable view a downward drag moves the panel only once that view is scrolled to its top.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * setOffset calls onPanelSlide on every change, then onPanelExpanded at exactly 1 or
     * onPanelCollapsed at exactly 0. Nothing in this class calls onPanelAnchored.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    /**
     * Pixels of the panel left showing when collapsed; the content child is measured this much
     * shorter than the layout.
     */
    private int mPanelHeight;
    private Drawable mShadow;
    private View mDragView;
    private View mScrollableView;
    /**
     * Read only in the down case of onInterceptTouchEvent.
     */
    private boolean mDragViewTouchEvents;
    private PanelSlideListener mListener;
    // 0 = collapsed, 1 = expanded
    private float mOffset;
    /**
     * The state last asked for, set before the animation runs, so it can differ from mOffset
     * during a slide or a drag. A tap toggle and a cancelled drag both go by it.
     */
    private boolean mExpanded;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    /**
     * The down point, plus the finger y and the offset where the current drag began; a drag moves
     * the offset relative to these.
     */
    private float mDownX, mDownY, mDragStartY, mDragStartOffset;
    /**
     * mCanDrag means the down landed in the drag area, and mDownOnScrollable means it landed on
     * the scrollable view. mDragging means the slop was passed and the offset now follows the
     * finger.
     */
    private boolean mCanDrag, mDownOnScrollable, mDragging;
    /**
     * A scratch rectangle reused by isUnder.
     */
    private final Rect mHitRect = new Rect();

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShadowDrawable(Drawable drawable) {
        mShadow = drawable;
        invalidate();
    }

    public void setPanelHeight(int height) {
        mPanelHeight = height;
        requestLayout();
    }

    public void setEnableDragViewTouchEvents(boolean enabled) {
        mDragViewTouchEvents = enabled;
    }

    public void setDragView(View dragView) {
        mDragView = dragView;
    }

    public void setScrollableView(View scrollableView) {
        mScrollableView = scrollableView;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mListener = listener;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void expandPane() {
        mExpanded = true;
        slideTo(1f);
    }

    public void collapsePane() {
        mExpanded = false;
        slideTo(0f);
    }

    private View getPanel() {
        // The last child is the panel; with no children there is no panel, and the offset methods
        // skip it.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void slideTo(float target) {
        // Cancelling first stops a running slide from overwriting the new one. If the offset is
        // already at the target, nothing starts and the listener hears nothing.
        if (mAnimator != null)
            mAnimator.cancel();
        if (mOffset == target)
            return;
        // Starts from the current offset, so a slide begun when a drag is released continues from
        // where the finger left the panel.
        mAnimator = ValueAnimator.ofFloat(mOffset, target).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOffset(float offset) {
        // Clamping holds drags past either end at 0 or 1, and an unchanged value returns early so
        // no callback repeats.
        offset = Math.max(0f, Math.min(1f, offset));
        if (offset == mOffset)
            return;
        mOffset = offset;
        applyOffset();
        View panel = getPanel();
        if (mListener != null && panel != null) {
            mListener.onPanelSlide(panel, offset);
            if (offset == 1f)
                mListener.onPanelExpanded(panel);
            else if (offset == 0f)
                mListener.onPanelCollapsed(panel);
        }
    }

    /** Pixels between the collapsed and the expanded top of the panel. */
    private int getSlideRange() {
        View panel = getPanel();
        if (panel == null)
            return 0;
        // The panel travels its visible height minus the part that stays shown. For example, a
        // 1200 px layout, a 900 px panel and a 100 px panel height give 800. The range is 0 when
        // the panel is no taller than mPanelHeight.
        return Math.max(0, Math.min(panel.getMeasuredHeight(), getHeight()) - mPanelHeight);
    }

    private void applyOffset() {
        View panel = getPanel();
        if (panel != null)
            panel.setTranslationY(getSlideRange() * (1f - mOffset));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the spec sizes as they are, whatever the mode.
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        View panel = getPanel();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            int childHeight;
            if (child != panel) {
                // The content fills all but the collapsed strip, so that strip of the panel sits
                // just below the content.
                childHeight = MeasureSpec.makeMeasureSpec(Math.max(0, height - mPanelHeight), MeasureSpec.EXACTLY);
            } else {
                // An exact height is used as given, MATCH_PARENT takes the whole layout, and
                // anything else, such as wrap, may take up to the whole layout.
                int lpHeight = child.getLayoutParams().height;
                if (lpHeight >= 0)
                    childHeight = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
                else if (lpHeight == LayoutParams.MATCH_PARENT)
                    childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                else
                    childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            }
            child.measure(exactWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        View panel = getPanel();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            // the panel stands at its expanded place; its translation slides it down
            int top = child == panel ? height - Math.min(child.getMeasuredHeight(), height) : 0;
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // The slide range depends on the sizes just laid out, so the translation is recomputed for
        // the current offset.
        applyOffset();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View panel = getPanel();
        if (mShadow != null && panel != null && panel.getVisibility() == VISIBLE) {
            // The top edge as drawn, including the translation, so the shadow moves with the
            // panel.
            int top = (int) (panel.getTop() + panel.getTranslationY());
            // A drawable with no intrinsic height gets 4 dp, for example 12 px at density 3.
            int shadowHeight = mShadow.getIntrinsicHeight() > 0 ? mShadow.getIntrinsicHeight()
                    : (int) (4 * getResources().getDisplayMetrics().density);
            mShadow.setBounds(0, top - shadowHeight, getWidth(), top);
            mShadow.draw(canvas);
        }
    }

    private boolean isUnder(View view, float x, float y) {
        if (view == null || !view.isShown())
            return false;
        // Starts from the view's own rectangle and maps it into this layout's coordinates.
        view.getDrawingRect(mHitRect);
        offsetDescendantRectToMyCoords(view, mHitRect);
        View panel = getPanel();
        // offsetDescendantRectToMyCoords leaves out the panel's translation
        if (panel != null)
            mHitRect.offset(0, (int) panel.getTranslationY());
        return mHitRect.contains((int) x, (int) y);
    }

    private boolean isDragArea(float x, float y) {
        // With no drag view set, the whole panel is the drag area.
        return isUnder(mDragView != null ? mDragView : getPanel(), x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down is recorded here as well as in onTouchEvent, because a child that
                // consumes the down keeps it from reaching onTouchEvent.
                down(x, y);
                mDownOnScrollable = isUnder(mScrollableView, x, y);
                // without its own touch events the drag view's children never see the touch
                return mCanDrag && !mDragViewTouchEvents && mDragView != null;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mDownY;
                // A move starts a drag only from the drag area, beyond the touch slop, and only
                // when it is more vertical than horizontal. With a slop of 8, dy 20 and dx 25
                // leave the touch to the children.
                if (!mCanDrag || Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(x - mDownX))
                    return false;
                // an expanded list scrolls itself, except pulled down from its top
                if (mDownOnScrollable && mOffset == 1f
                        && (dy < 0 || mScrollableView.canScrollVertically(-1)))
                    return false;
                // Returning true takes the rest of the gesture: the children get a cancel, and the
                // moves that follow come to onTouchEvent.
                startDrag(y);
                return true;
            default:
                return false;
        }
    }

    private void down(float x, float y) {
        mDownX = x;
        mDownY = y;
        mDragging = false;
        mCanDrag = isDragArea(x, y);
    }

    private void startDrag(float y) {
        if (mAnimator != null)
            mAnimator.cancel();
        mDragging = true;
        mDragStartY = y;
        mDragStartOffset = mOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // only a touch on the panel is ours; elsewhere it goes to the views below
                down(x, y);
                // Returning true only for the drag area keeps the rest of that gesture coming
                // here; elsewhere it passes to the views below.
                return mCanDrag;
            case MotionEvent.ACTION_MOVE:
                // A down that no child took comes straight here, and onInterceptTouchEvent no
                // longer sees its moves, so the drag must start here.
                if (!mDragging && mCanDrag && Math.abs(y - mDownY) > mTouchSlop)
                    startDrag(y);
                if (mDragging && getSlideRange() > 0)
                    setOffset(mDragStartOffset - (y - mDragStartY) / getSlideRange());
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // A drag released at or past halfway expands; otherwise the panel collapses,
                    // animating from the current offset.
                    if (mOffset >= 0.5f)
                        expandPane();
                    else
                        collapsePane();
                } else if (mCanDrag) {
                    // a tap on the drag area toggles the panel
                    if (mExpanded)
                        collapsePane();
                    else
                        expandPane();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A cancelled drag returns to the state held before it, not to the nearer end.
                    if (mExpanded)
                        expandPane();
                    else
                        collapsePane();
                }
                mDragging = false;
                return true;
        }
        // Other actions, such as a second pointer going down, are not handled.
        return false;
    }
}
