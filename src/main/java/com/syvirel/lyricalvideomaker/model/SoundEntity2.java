/*
 * Serializable record of one sound attached to an fx: its path, integer start and end times,
 * durations, a loop flag, player-view times, a volume with a working copy and a fixed flag, and
 * fxStartTime. The constructor sets index to -1, volume and volume_tmp to 1.0, and the other
 * fields it touches to 0, false or null. toString asks FileUtils for the size of the file at path,
 * so printing touches the file system.
 */
package com.syvirel.lyricalvideomaker.model;

import java.io.Serializable;

import com.syvirel.lyricalvideomaker.fileio.FileUtils;

public class SoundEntity2 implements Serializable {

    private static final long serialVersionUID = 1L;
    
    public int index;
    
    public int soundId;
    public String path;                                                                             // 音乐路径
    public int start_time;				                                                            // 音乐在整个视频中开始时间
    public int end_time;
    public int duration;				                                                            // 持续时间
    public int fxDuration;				                                                            // 持续时间
    public boolean isLoop;				                                                            // 是否循环播放
    public int gVideoStartTime;			                                                            // videoPlayerView开始时间
    public int gVideoEndTime;			                                                            // videoPlayerView结束时间
    public float volume;		                                                                    //音量（0,1)
    /**
     * Starts at 1.0 like volume; nothing in this class keeps the two values in step.
     */
    public float volume_tmp;
    /**
     * The constructor does not set this flag, so it defaults to false; gVideoStartTime and
     * gVideoEndTime likewise start at 0.
     */
    public boolean volume_fixed;
    
    public int fxStartTime;				                                                            // fx+sound组合的开始时间
	
	public SoundEntity2()
	{
        index = -1;

        soundId = 0;
        path = null;
        start_time = 0;
        end_time = 0;
        fxDuration = 0;
        duration = 0;
        isLoop = false;
        volume = 1.0f;
        volume_tmp = 1.0f;

        fxStartTime = 0;
	}
	
	public String toString()
	{
	    String str = new String();
	    str = "SoundEntity Object Info:"+"\n";
	    str += "serialVersionUID:"+serialVersionUID+"\n";
	    str += "path:" + path + "\n";
	    str += "inputFileSize:"+FileUtils.getFileSize(path)+"\n";
	    str += "start_time:" + start_time + "\n";
	    str += "end_time:" + end_time + "\n";
	    str += "duration:" + duration + "\n";
	    str += "gVideoStartTime:" + gVideoStartTime + "\n";
	    str += "gVideoEndTime:" + gVideoEndTime + "\n";
	    str += "isLoop:" + isLoop + "\n";
	    return str;
	}
}
