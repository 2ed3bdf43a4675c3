package com.syvirel.lyricalvideomaker.bean;

/**
 * Two corner points of a rectangle plus an index. The order of the corners is not enforced.
 */
public class GeometryRect {
	public int index;
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	/** A clip's shown size and kind as MediaDatabase.getClipType gives them (kind 0 a picked clip). */
	public int width;
	public int height;
	public int type;
	public int rotation;
}
