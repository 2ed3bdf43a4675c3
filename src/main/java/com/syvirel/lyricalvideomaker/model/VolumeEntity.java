/*
 * Serializable volume setting for one audio segment: file path, level (default 50), and a start
 * and end range in the same units as the fade lengths. The fade-in and fade-out lengths default to
 * 2000. toString logs every field except the path.
 */
package com.syvirel.lyricalvideomaker.model;

import java.io.Serializable;

public class VolumeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String path = null;
	public int volume = 50;
	public int startTime = 0;
	public int endTime = 2000;
	public int startGradualChangeTime=2000;
	public int endGradualChangeTime=2000;
	public static final int DEFAULT_START_GRADUAL_CHANGE_TIME=2000;
	public static final int DEFAULT_END_GRADUAL_CHANGE_TIME=2000;
	
	/**
	 * Fades apply only when the global engine switch is on and the range spans at least 2000. The
	 * default range 0 to 2000 qualifies; 0 to 1999 does not.
	 */
	public boolean shouldApplyGradual(){
		return hl.productor.fxlib.EngineSettings.volumeFadesEnabled&&endTime-startTime>=2000;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("FxVolumeEntity Object Info:\n");
		sb.append("volume:").append(volume).append("\n");
		sb.append("startTime:").append(startTime).append("\n");
		sb.append("endTime:").append(endTime).append("\n");
		sb.append("startGradualChangeTime:").append(startGradualChangeTime).append("\n");
		sb.append("endGradualChangeTime:").append(endGradualChangeTime).append("\n");
		return sb.toString();
	}
}
