/*
 * Mutable entry on an editing timeline: start and end times, layer and order, title, type and file
 * path, plus an attached MusicMaterial reached only through its getter and setter.
 */
package com.syvirel.lyricalvideomaker.model;

import com.syvirel.lyricalvideomaker.material2.MusicMaterial;

public class TimelineItem {
	private MusicMaterial effect;
	public int id;
	public int layer;

	public int startTime;
	public int endTime;
	public int order;
	public String title;
	public int type;
	public String path;
	/** A theme item's music and the version of its downloaded material. */
	public int musicId;
	public int verCode;

	public int getId() {
		return id;
	}

	public MusicMaterial getEffect() {
		return effect;
	}

	public void setEffect(MusicMaterial effect) {
		this.effect = effect;
	}
}
