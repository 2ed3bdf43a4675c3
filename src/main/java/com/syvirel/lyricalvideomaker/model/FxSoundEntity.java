/*
 * Serializable settings for one sound effect: its duration, trim range, float start and end on the
 * video timeline, a loop flag, video and sound volumes, and a source path. The empty constructor
 * leaves every field at its Java default.
 */
package com.syvirel.lyricalvideomaker.model;

import java.io.Serializable;

public class FxSoundEntity implements Serializable {

    public static final long serialVersionUID = 1L;

    public float soundDuration;

    public float trimStartTime;

    public float trimEndTime;

    public float gVideoStartTime;

    public float gVideoEndTime;

    public boolean loop;

    public int videoVolume;

    public int soundVolume;

    public String srcPath;

    public FxSoundEntity() {

    }

    /**
     * Prints the path, duration, timeline times and both volumes; the trim range and loop are left
     * out.
     */
    public String toString() {
        String str = new String();
        str = "FxMusicEntity Object Info:" + "\n";
        str += "srcPath:" + srcPath + "\n";

        str += "soundDuration:" + soundDuration + "\n";
        str += "gVideoStartTime:" + gVideoStartTime + "\n";
        str += "gVideoEndTime:" + gVideoEndTime + "\n";
        str += "videoVolume:" + videoVolume + "\n";
        str += "soundVolume:" + soundVolume + "\n";
        return str;
    }

}
