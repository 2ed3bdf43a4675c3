/*
 * Wraps a list or grid made by the subclass's createList in a SwipeRefreshLayout inside this
 * FrameLayout, and lays a spinner over its bottom centre for paging. The scroll listener set in
 * the constructor checks how many items remain after the last visible one on every scroll. Once
 * that count is within itemsBeforeMore, it sets loadingMore, shows the spinner and calls the
 * load-more listener. Only hideMoreProgress, or one of its aliases, clears loadingMore, so the
 * caller must call it after each page, whether the page loaded or failed, before another page can
 * be asked for. A data change on the adapter stops the pull spinner.
 */
package com.syvirel.lyricalvideomaker.util.superlistviewandgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

/**
 * A list or grid inside a pull-to-refresh layout, with a spinner at the bottom while the next
 * page loads. The next page is asked for when the last visible item comes within the given number
 * of items of the end.
 */
public abstract class SuperAbsListview<T extends AbsListView> extends FrameLayout {

    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final SwipeRefreshLayout swipeToRefresh;
    private final ProgressBar moreProgress;
    protected final T list;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Default threshold until setupMoreListener replaces it.
     */
    private int itemsBeforeMore = 10;
    /**
     * While true, scrolling asks for no further page; set on the scroll path and cleared in
     * hideMoreProgress.
     */
    private boolean loadingMore;

    public SuperAbsListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // createList runs during this constructor, before the subclass's own field initialisers
        // have run, so an override must not depend on its instance fields.
        list = createList(context, attrs);
        swipeToRefresh = new SwipeRefreshLayout(context);
        swipeToRefresh.addView(list, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(swipeToRefresh, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Added after the refresh layout, so it is child 1 and draws above the list.
        moreProgress = new ProgressBar(context);
        moreProgress.setVisibility(View.GONE);
        addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // One past the last visible position: with first 35, 10 visible and total 50 this
                // is 45, so 5 items remain, which is within the default 10, and a page is asked
                // for.
                int lastVisible = firstVisibleItem + visibleItemCount;
                // A total of 0 never triggers, so paging waits until the adapter holds a first
                // page.
                if (loadMoreListener != null && !loadingMore && totalItemCount > 0
                        && totalItemCount - lastVisible <= itemsBeforeMore) {
                    // The flag is set before the callback, so a scroll event raised while the
                    // listener works cannot ask for the same page twice.
                    loadingMore = true;
                    showMoreProgress();
                    loadMoreListener.onLoadMore(totalItemCount, itemsBeforeMore, lastVisible);
                }
            }
        });
    }

    protected abstract T createList(Context context, AttributeSet attrs);

    public T getList() {
        return list;
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipeToRefresh;
    }

    /** New data in the adapter ends a pull's refresh, as the lists' users expect. */
    public void setAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
        // The adapter must be non-null because its observer is registered directly; each call adds
        // an observer, and any change it reports ends the pull's spinner.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                swipeToRefresh.setRefreshing(false);
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // Enabling the refresh layout here turns the pull gesture on together with its listener.
        swipeToRefresh.setEnabled(true);
        swipeToRefresh.setOnRefreshListener(listener);
    }

    public void setRefreshingColors(int color1, int color2, int color3, int color4) {
        swipeToRefresh.setColorSchemeColors(color1, color2, color3, color4);
    }

    /**
     * Alias of setRefreshingColors.
     */
    public void setRefreshingColor(int color1, int color2, int color3, int color4) {
        setRefreshingColors(color1, color2, color3, color4);
    }

    /**
     * Alias of setRefreshingColors.
     */
    public void setRefreshColors(int color1, int color2, int color3, int color4) {
        setRefreshingColors(color1, color2, color3, color4);
    }

    /**
     * A null listener turns paging off; the threshold counts items left after the last visible
     * one.
     */
    public void setupMoreListener(OnLoadMoreListener listener, int itemsBeforeMore) {
        this.loadMoreListener = listener;
        this.itemsBeforeMore = itemsBeforeMore;
    }

    /**
     * Alias of setupMoreListener.
     */
    public void setLoadMoreListener(OnLoadMoreListener listener, int itemsBeforeMore) {
        setupMoreListener(listener, itemsBeforeMore);
    }

    /**
     * Shows only the spinner; unlike the scroll path it leaves loadingMore unchanged.
     */
    public void showMoreProgress() {
        moreProgress.setVisibility(View.VISIBLE);
    }

    /** Hides the spinner; the next scroll near the end asks for another page. */
    public void hideMoreProgress() {
        moreProgress.setVisibility(View.GONE);
        loadingMore = false;
    }

    /**
     * The show and hide methods from here down are aliases of showMoreProgress and
     * hideMoreProgress.
     */
    public void showLoadMore() {
        showMoreProgress();
    }

    public void hideLoadMore() {
        hideMoreProgress();
    }

    public void showLoadingMore() {
        showMoreProgress();
    }

    public void hideLoadingMore() {
        hideMoreProgress();
    }
}
