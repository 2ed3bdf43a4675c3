/*
 * Plain serializable holder for one song's metadata (artist and name fields, song and album ids,
 * duration, path, time text) and flags such as whether it is playing; callers read and write the
 * public fields directly.
 */
package com.syvirel.lyricalvideomaker.model;

import java.io.Serializable;

/**
 * 音乐数据Model
 */
public class SongInfo implements Serializable 
{

	public String artist;
	public String express;
	public String musicExpress;
	public String name;
	public String albumArtist;
	public String musicUser;
	public String musicName;
	public int duration;
	public boolean isplay;
	public boolean type;
	public int fileState;
	public long songId;
	public long albumId;
	public long last_time;
	public String path;
	public String time;
}
