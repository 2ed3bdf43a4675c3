/*
 * Serializable snapshot of what an export needs: the export type, a theme, the clip list with its
 * total clip time, and the music, voice and sound lists. It can be written out as one object
 * graph. The theme and all lists start null.
 */
package com.syvirel.lyricalvideomaker.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ExportCrashEntity implements Serializable {

    public static final long serialVersionUID = 1L;

    public int exportType; 

    public FxThemeU3DEntity	fxThemeU3DEntity      = null;                // theme entity

    public ArrayList<MediaClipEntity> mediaClipsList = null;                // media clip list
    public float 			mediaTotalTime;	    		                	// sum of the durations of all clips

    public ArrayList<FxMusicEntity> musicList = null;                       // music list
    public ArrayList<MusicEntity> voiceList = null;
    public ArrayList<FxSoundEntity> fxSoundList = null;

    /**
     * mediaTotalTime is set to 0 explicitly, and toString reports only the header, not the
     * contents.
     */
    public ExportCrashEntity() {
        mediaTotalTime = 0;
    }

    public String toString() {
        String str = new String();
        str = "ExportCrashEntity Object Info:" + "\n";

        return str;
    }
}
