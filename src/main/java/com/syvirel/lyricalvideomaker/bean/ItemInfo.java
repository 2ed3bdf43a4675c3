package com.syvirel.lyricalvideomaker.bean;

/**
 * Plain field holder for a listed item. No field is checked or defaulted.
 */
public class ItemInfo {

	public int id;
	public String title;
	public int size;
	public String thumbnail;
	public String path;
	public String extra;
	/** The kind of item, as the server's adverts give it. */
	public int type;
}
