/*
 * One method is called for the cancel button and the other for a tapped grid cell.
 */
package com.syvirel.lyricalvideomaker.tool;

/**
 * Receives the picks of a GridSelectDialog: the cancel button (tool 0) or a grid item by position.
 */
public interface GridItemListener {

    void onToolClick(int toolType);

    void onItemClick(int position);
}
