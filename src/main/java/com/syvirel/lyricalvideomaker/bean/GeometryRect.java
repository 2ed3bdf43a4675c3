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
}
