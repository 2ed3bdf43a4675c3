/*
 * Serializable record of one background music piece: its path and length, the trimmed span inside
 * the file, and where that span sits on the video timeline and within a media clip. toString lists
 * every instance field except musicFileIsACopy, plus the serialVersionUID.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class MultiBgMusicEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public int soundId = 0; 			//音乐的id
	public String musicPath = null; 	//音乐的路径
	public int musicDuration = 0;		//音乐的原始时长
	public int musicTrimStartTime = 0;  //音乐的裁剪开始时间
	public int musicTrimEndTime = 0;	//音乐的裁剪结束时间
	
	public int atVideoStartTime = 0;	//裁剪后的声音片断 在视频时间轴中的开始时间
	public int atVideoEndTime = 0;		//裁剪后的声音片断 在视频时间轴中的结束时间
	public int atMediaClipStartTime= 0; 	//裁剪后的声音片段 在视频素材时间轴中的开始时间
	public int atMediaClipEndTime= 0; 	//裁剪后的声音片段 在视频素材时间轴中的结束时间
	
	/**
	 * Static, so one value is shared by every instance and is not part of the serialized state.
	 */
	public static int videoDuration = 0; 	//视频总时长
	public boolean musicFileIsACopy = false; //音乐文件是否是拷贝
	
	@Override
	public String toString() {
		String json = "MultiBgMusicEntity Object Info:\n";
		json += "serialVersionUID:" + serialVersionUID + "\n";
		json += "soundId:" + soundId + "\n";
		json += "musicPath:" + musicPath + "\n";
		json += "musicDuration:" + musicDuration + "\n";
		json += "musicTrimStartTime:" + musicTrimStartTime + "\n";
		json += "musicTrimEndTime:" + musicTrimEndTime + "\n";
		json += "atVideoStartTime:" + atVideoStartTime + "\n";
		json += "atVideoEndTime:" + atVideoEndTime + "\n";
		json += "atMediaClipStartTime:" + atMediaClipStartTime + "\n";
		json += "atMediaClipEndTime:" + atMediaClipEndTime + "\n";
		return json;
	}
	
	
}
