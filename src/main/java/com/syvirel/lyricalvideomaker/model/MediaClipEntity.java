package com.syvirel.lyricalvideomaker.model;

import java.io.Serializable;

import hl.productor.fxlib.FxClipType;
import org.dradelor.videoeditor.database.AnimationFormat;

/**
 * One clip on the timeline. Serializable and Cloneable, so a deep copy of the database rebuilds
 * every clip along with it.
 */
public class MediaClipEntity implements Serializable, Cloneable {

	public static final long serialVersionUID = 1L;

	public FxClipType 	type;
	public String 		path;		// clip path
	public float 		duration;	// clip duration

	/* clip effect visual */
	public boolean hasEffect = false;
	public int     effectID  = -1;
	public String effectPath = null;
	public float   effectDuration = 1f;

	// User click clip still determines whether rotated 90 degrees value display, rotation is the actual data
	public boolean   userChangeRotation = false;
	public int 	userRotation = 0; 	// 是用户点击调整之后的值,如果是图片此值无意义

	public float 		trimStartTime = 0f;		// trim start time
	public float 		trimEndTime = 0f;		// trim end time

	public boolean hasFiterEffect = false;
	//filter effect ID
	public int fiterEffectID = -1;

	public AnimationFormat animationFormat = AnimationFormat.ANIMATION_NONE;
	public FxThemeU3DEffectEntity u3dEffectEntityPinP = null;	//Pinp效果
	/** 以下系统自动生成,控制视频片段的变换 */
	public int 	topleftXLoc 	= 0;					// Starting X shooting position
	public int 	topleftYLoc 	= 0;					// Starting Y shooting position
	public int 	adjustWidth 	= 0;					// Cutting the width
	public int 	adjustHeight 	= 0; 					// Cut high

	public int 	rotation;
	public int 	width;									// The visual effect on the clip width
	public int 	height;									// effect on the visual clip height

	// the actual cut-off position through all the effects in the same scale to the origin
	public int 	picWidth = 0;
	public int 	picHeight = 0;

	public float 		gVideoClipStartTime;
	public float 		gVideoClipEndTime;
	public float 		gVideoEffectStartTime;
	public float 		gVideoEffectEndTime;
	public int 			effectMode;
	public int 	rotationNew = 0;
	public int  video_rotation = 0;    //视频在视频帧的旋转角度

	public String cacheImagePath;

	/* default image duration (s) */
	public static final float IMAGE_DEFAULT_DURATION = 2f;

	public boolean 	isAppendClip = false;

	/**
	 * Shallow clone. The path, the effect entity and the other references are shared with the
	 * original.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Duration defaults to IMAGE_DEFAULT_DURATION, 2 seconds, so a clip whose duration is never
	 * set still occupies 2 s.
	 */
	public MediaClipEntity() {
		this.duration       	= IMAGE_DEFAULT_DURATION;
		this.animationFormat   	= AnimationFormat.ANIMATION_NONE;
	}

	public String toString() {
		String str;
		str = "MediaClipEntity Object Info:" + "\n";
		str += "path:" + path + "\n";
		str += "type:" + type + "\n";
		str += "duration:" + duration + "\n";

		str += "hasEffect:" + hasEffect + "\n";
		str += "effectID:" + effectID + "\n";
		str += "effectDuration:" + effectDuration + "\n";

		str += "rotation:" + rotation + "\n";
		str += "width:" + width + "\n";
		str += "height:" + height + "\n";
		str += "gVideoEffectStartTime:" + gVideoEffectStartTime + "\n";
		str += "gVideoEffectEndTime:" + gVideoEffectEndTime + "\n";
		str += "gVideoClipStartTime:" + gVideoClipStartTime + "\n";
		str += "gVideoClipEndTime:" + gVideoClipEndTime + "\n";
		str += "userChangeRotation:" + userChangeRotation + "\n";
		str += "userRotation:" + userRotation + "\n";
		str += "trimStartTime:" + trimStartTime + "\n";
		str += "trimEndTime:" + trimEndTime + "\n";

		return str;
	}

}
