/*
 * Receives the list size, the threshold set with setupMoreListener, and the position just past the
 * last visible item.
 */
package com.syvirel.lyricalvideomaker.util.superlistviewandgridview;

/** Asked for the next page when a list is scrolled near its end. */
public interface OnLoadMoreListener {

    void onLoadMore(int totalItemCount, int itemsBeforeMore, int lastVisiblePosition);
}
