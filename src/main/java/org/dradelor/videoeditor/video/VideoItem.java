/*
 * Serializable record of one saved video, mirroring the myvideo_prj columns VideoDao reads and
 * writes, plus adType and isSelect, which VideoDao never stores.
 */
package org.dradelor.videoeditor.video;

import java.io.Serializable;

public class VideoItem implements Serializable{

	private static final long serialVersionUID = 1L;
	public int videoId = 0;
	public String filePath;
	public String fileSize;
	public String videoName;
	public long showTime=0; //显示时间
	public String videoDuration;
	public int isShowName = 0;
	public String newName;
	public int ordinal = 0;
	public int adType = 0;
	public int isSelect = 0;
}
