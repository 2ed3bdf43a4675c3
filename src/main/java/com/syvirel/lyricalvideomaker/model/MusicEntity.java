/*
 * Serializable record of one music or voice track in a project: source file path and length,
 * placement on the project timeline, trim range within the file, and separate volumes for the
 * video's own sound and for the voice. Only toString has logic, for logging.
 */
package com.syvirel.lyricalvideomaker.model;

import java.io.Serializable;

public class MusicEntity implements Serializable {
	/**
	 * A fixed value so serialized instances still load while the field layout stays compatible.
	 */
	public static final long serialVersionUID = 1L;
	/**媒体文件路径*/
	public String srcPath;
	/**时长*/
	public float voiceDuration;
	/**音乐在工程文件中开始时间*/
	public float gVideoStartTime;
	/**音乐在工程文件中结束时间*/
	public float gVideoEndTime;
	/**文件修剪开始时间*/	
	public float trimStartTime;
	/**文件修剪结束时间*/
	public float trimEndTime;

	/**视频采集声音音量*/
	public int videoVolume;

	/**配音声音音量*/
	public int voiceVolume;
	
	@Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FxMusicEntity Object Info:\n");
        sb.append("srcPath:").append(srcPath).append("\n");
        sb.append("voiceDuration:").append(voiceDuration).append("\n");
        sb.append("gVideoStartTime:").append(gVideoStartTime).append("\n");
        sb.append("gVideoEndTime:").append(gVideoEndTime).append("\n");
        sb.append("videoVolume:").append(videoVolume).append("\n");
        sb.append("voiceVolume:").append(voiceVolume).append("\n");
        
        return sb.toString();
    }
}
