/*
 * Serializable settings for one music track: its full duration, the trimmed range, its float start
 * and end on the video timeline, a loop flag and loop count, separate video and music volumes, an
 * ID, and source and destination paths.
 */
package com.syvirel.lyricalvideomaker.model;

import java.io.Serializable;

public class FxMusicEntity implements Serializable {

    public static final long serialVersionUID = 1L;

    public float musicDuration;

    public float trimStartTime;

    public float trimEndTime;

    public float gVideoStartTime;

    public float gVideoEndTime;

    public boolean loop;

    public int loopTimes;

    public int videoVolume;

    public int musicVolume;

    public int musicId;

    public String srcPath;

    public String dstPath;

    /**
     * The empty constructor leaves the numbers at 0, loop at false and both paths null.
     */
    public FxMusicEntity() {

    }

    /**
     * Prints the paths, the duration, the trim range, the timeline times, the loop settings and
     * both volumes; musicId is not included.
     */
    public String toString() {
        String str = new String();
        str = "FxMusicEntity Object Info:" + "\n";
        str += "srcPath:" + srcPath + "\n";
        str += "dstPath:" + dstPath + "\n";
        str += "musicDuration:" + musicDuration + "\n";

        str += "trimStartTime:" + trimStartTime + "\n";
        str += "trimEndTime:" + trimEndTime + "\n";
        str += "gVideoStartTime:" + gVideoStartTime + "\n";
        str += "gVideoEndTime:" + gVideoEndTime + "\n";
        str += "loop:" + loop + "\n";
        str += "loopTimes:" + loopTimes + "\n";
        str += "videoVolume:" + videoVolume + "\n";
        str += "musicVolume:" + musicVolume + "\n";
        return str;
    }

}
