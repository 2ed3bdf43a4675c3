/*
 * Serializable description of one effect inside a theme: its type and ID, effect path, start and
 * end on the video timeline, its own duration and a clip duration, text settings (textWhRatio,
 * color, title, path), and the isAppendClip and isWater flags. textTitle starts as an empty string
 * rather than null, and isWater starts false.
 */
package com.syvirel.lyricalvideomaker.model;

import java.io.Serializable;

public class FxThemeU3DEffectEntity implements Serializable{

	public static final long serialVersionUID = 1L;

	public int 	type;				
	public int u3dEffectId;
	public String 	u3dEffectPath;
	public float gVideoStartTime;
	public float gVideoEndTime;
	public float duration;
	public float clipDuration;
	public float textWhRatio;
    public boolean isAppendClip;
    public int textColor;
    public String textTitle="";
    public String textPath;
    public boolean isWater=false;
    public FxThemeU3DEffectEntity(){
    	
    }
    
	public String toString()
	{
	    String str = new String();
	    str += "FxThemeU3DEffectEntity Object Info:"+"\n";
	    str += "type:" + type + "\n";
	    str += "u3dEffectId:" + u3dEffectId + "\n";
	    str += "u3dEffectPath:" + u3dEffectPath + "\n";
	    str += "gVideoStartTime:" + gVideoStartTime + "\n";
	    str += "gVideoEndTime:" + gVideoEndTime + "\n";
	    str += "duration:" + duration + "\n";
	    str += "duration:" + duration + "\n";
	    
	    return str;
	}
}
