/*
 * Turns every adapter item into a child at once, with no recycling, lays them side by side at
 * their natural width and shifts them left by scrollOffset. A drag moves the offset directly, and
 * a fling runs a Scroller that computeScroll() follows frame by frame. Each change clamps the
 * offset to the content width and lays the row out again. The data observer only marks the data
 * changed, and the children are rebuilt in the next measure pass.
 */
package com.syvirel.lyricalvideomaker.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out in one row that scrolls sideways; a tap on an item goes to the
 * OnItemClickListener with its position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * The number of pixels the row is shifted left, kept between 0 and maxOffset().
     */
    private int scrollOffset;
    /**
     * The widths of the children plus the horizontal padding, recomputed on every layout;
     * maxOffset() reads it.
     */
    private int contentWidth;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Starts true so the first measure builds the children.
     */
    private boolean dataChanged = true;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling, so the row holds still under the finger.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the previous position minus the current one, so dragging left gives a
                // positive dx and a larger offset.
                scrollTo(scrollOffset + (int) dx);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The velocity is negated for the same reason, and the fling is bounded to the
                // range 0 to maxOffset().
                scroller.fling(scrollOffset, 0, (int) -vx, 0, 0, maxOffset(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        // The child index equals the adapter position, because the children hold
                        // every item in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            // The old adapter stops notifying this view before the new one is watched.
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter always starts at the left end.
        scrollOffset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // The child's left edge plus the current shift is its place in the content, and
            // scrolling there is clamped like any other move.
            scrollTo(getChildAt(position).getLeft() + scrollOffset);
        }
    }

    private void rebuildChildren() {
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // No convert view is passed, so each rebuild asks the adapter for brand-new views.
            View child = adapter.getView(i, null, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // Added in layout, so building the children while measuring requests no further
            // layout.
            addViewInLayout(child, -1, lp, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (dataChanged) {
            rebuildChildren();
            dataChanged = false;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A child without a fixed height may be as tall as the available height, and its width
            // is left unspecified so it takes its natural width.
            int hs = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, height > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
            int ws = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(ws, hs);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Unless the height is exact, the row is as tall as its tallest child plus the
            // vertical padding.
            setMeasuredDimension(getMeasuredWidth(), maxChildHeight + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Starts at the left padding moved back by the offset, and the children are placed
        // touching, each at its measured width.
        int x = getPaddingLeft() - scrollOffset;
        contentWidth = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
            x += w;
            contentWidth += w;
        }
    }

    private int maxOffset() {
        // Example: 900 px of content in a 400 px view scrolls up to 500, and content narrower than
        // the view can't scroll.
        return Math.max(0, contentWidth - getWidth());
    }

    private void scrollTo(int offset) {
        // In that example, requests of 600 and -20 become 500 and 0, and an unchanged offset
        // causes no relayout.
        int clamped = Math.max(0, Math.min(offset, maxOffset()));
        if (clamped != scrollOffset) {
            scrollOffset = clamped;
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each animation frame moves to the scroller's position and asks for another frame
            // until the fling ends.
            scrollTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // Moves are taken from the children only when there is room to scroll, so taps still reach
        // them; the detector sees every event either way.
        return ev.getAction() == MotionEvent.ACTION_MOVE && maxOffset() > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Items without their own layout params get their natural width and the full height.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}
