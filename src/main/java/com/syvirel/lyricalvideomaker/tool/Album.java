package com.syvirel.lyricalvideomaker.tool;

import java.util.List;

/**
 * One folder of media: size counts its files and images holds them in cursor order.
 */
public class Album {
	public String bucketName;
	public int size = 0;
	public int position;
	public String folderPath;
	public String coverPath;
	public boolean selected;
	public List<ImageDetailInfo> images;
	public int count, id;
	/** For a fixed entry (id -1): its icon. */
	public int iconResId;
	/** Whether images holds 8 entries beyond the album's own pictures. */
	public boolean hasExtraItems;
}
