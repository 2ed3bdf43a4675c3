// Stand-in for the native muxer's mux request: the rendered video, the audio tracks and their volumes.
package org.stagex.danmaku.player;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class AudioVideoMuxInfo {
    public String videoClipPath;
    public String trimVideoClipPath;
    public String outputFilePath;
    public String tmpFileDir;
    public String originalAudioPath;
    public String bgMusicPath;
    public String bgVoicePath;
    public String fxSoundPath;
    public int videoEncodeType;
    public int trimStartTime;
    public int trimEndTime;
    public int haveOriginAudioOrNot;
    public int haveBGMusicOrNot;
    public int haveBGVoiceOrNot;
    public int haveFXSoundOrNot;
    public int isVideoMuted;
    public int outputRotateOrNot;
    public int TotoalMergeAudioTime;
    public int EnableGradualVolume;
    public int GraduleVolumeDuration;
    public int HaveMultiVolumeAdjust;
    public int BMVolumeMultiAdjustNum;
    public int BVVolumeMultiAdjustNum;
    public int FXSoundVolumeMultiAdjustNum;
    public double originalAudioVolume;
    public double bgMusicVolume;
    public double bgVoiceVolume;
    public double fxSoundVolume;
    // Raw lists: the editor makes them as lists of numbers and the volume manager fills in the
    // values as text, and the native side read either.
    public ArrayList BMTrimMultiStartTime;
    public ArrayList BMTrimMultiEndTime;
    public ArrayList BVTrimMultiStartTime;
    public ArrayList BVTrimMultiEndTime;
    public ArrayList FXSoundTrimMultiStartTime;
    public ArrayList FXSoundTrimMultiEndTime;
    public ArrayList OrignAudioMultiVolumeToBM;
    public ArrayList OrignAudioMultiVolumeToBV;
    public ArrayList OrignAudioMultiVolumeToFX;
    public ArrayList BGMusicMultiVolume;
    public ArrayList BGVoiceMultiVolume;
    public ArrayList FXSoundMultiVolume;
}
