/*
 * Public-field record of one lyric song: category, cover, lyric, duration, credits.
 */
package com.syvirel.lyricalvideomaker.bean;

public class LyricItem {

	public String category;
	public String coverPath;
	public String lyric;
	public int duration;
	public String title;
	public String artist;
}
