// Stand-in for the native muxer's audio merge request: the tracks VideoMuxer.nativeAudioMerge joins into one.
package org.stagex.danmaku.player;

import java.util.ArrayList;

public class MergeAudioInfo {
    /**
     * VideoMuxer here reads only inputMediaClipPath, mergedAudioClipPath and
     * oneMinueBlankAudioPath, and the other fields have no effect there.
     */
    public ArrayList<String> inputMediaClipPath;
    public ArrayList<String> startTime;
    public ArrayList<String> endTime;
    public ArrayList<String> audioClipDuration;
    public ArrayList<String> audioTrimOrNot;
    public ArrayList<String> trimStartTime;
    public ArrayList<String> trimEndTime;
    public ArrayList<String> InputMediaClipVol;
    public String mergedAudioClipPath;
    public String oneMinueBlankAudioPath;
    public String tmpFileDir;
    public int FastExportModeIsEnabled;
    public int soundedAudioClipTotalNum;
    public int totoalMergeAudioTime;
    public int isOriginAudioMergeOrNot;
    public double volume;
    public double originAudioVolume;
}
