package com.syvirel.lyricalvideomaker.tool;

/**
 * What a GridSelectDialog reports: the grid item picked, or the tool row (cancel) pressed.
 */
public interface GridItemListener {
	void onToolClick(int toolType);

	void onItemClick(int position);
}
