/*
 * Draws an animated subtitle from a theme chosen by path, without a shader program of its own.
 * setShaderParam stores the path and the placement values, loads a new theme whenever the path
 * changes and marks the filter dirty on any change. drawFrame then pushes size, rotation, offset
 * and scale into the theme and renders it. The surface size is static, so every instance shares
 * the last size set.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;

import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.slideshow.activity.ConfigFxActivity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.animation.VideoTheme;

public class SubtitleFilter extends FxEffect {
	static int surfaceWidth;
	static int surfaceHeight;
	public String u3dPath;
	public float editorTime;
	
	Bitmap overlayBitmap = null;
	FxFrame frameBuffer = null;
	/**
	 * Set when setShaderParam changes a value and cleared on the next frame drawn with a theme.
	 */
	boolean dirty = false;
	float  textPosX = 0;
    float  textPosY = 0;
    float  rotation = 0 ;
    float  scale    = 0;
    int    fadeShow = 0;
    float  startTime = 0;
	
	public static void setSurfaceSize(int w, int h)
	{
		surfaceWidth = w;
		surfaceHeight = h;		
	}
	
	public SubtitleFilter(int w, int h)
	{		
		setSurfaceSize(w, h);
		frameBuffer = new FxFrame();
	}
	
	private VideoTheme theme = null;
	void clearDirty()
	{
		dirty = false;
	}
	
	@Override
	protected void drawFrame(float time) {
		// Until a u3dPath parameter has produced a theme, each frame only logs a message and draws
		// nothing.
		if (null == theme) {
			DebugLog.logInfo("SubtitleByStyle", "getSubtitleFxFromU3dPath() theme==null");
		}else{
			theme.setMode(3);	
			theme.setSize(surfaceWidth, surfaceHeight);	
			theme.createSolidTexture(height);
			theme.setRotation(rotation);
			theme.setOffset(textPosX, textPosY);		
			theme.setScale(scale);
			theme.setTexture(0,frameBuffer);
			
			if(dirty)
			{		
				clearDirty();
			}
			//控制字幕淡出
			if(ConfigFxActivity.fxSelected && fadeShow ==1){
				theme.setSubtitleEnd(true);
				theme.renderAtTime(editorTime);
			}
			else{
				theme.setSubtitleEnd(false);
				theme.renderAtTime(time);
			}
			
		}
	}
	

	
	@Override
	public void setShaderParam(String key, String value) {
		
		// Keys are compared with ==, so a branch matches only when the key is the same String
		// instance as the literal. The numeric branches parse the value with Float.parseFloat or
		// Integer.parseInt, which throw NumberFormatException on non-numeric text. Unknown keys
		// are ignored.
		if(key == "u3dPath"){
			if (u3dPath != value)
			{
				u3dPath = value;
				dirty = true;
				// A changed path replaces the theme with the one FxManager returns for it, so the
				// next frame draws with that theme.
				theme = FxManager.getSubtitleFxFromU3dPath(u3dPath,3);	
			}
		}else if(key == "editorTime"){
			if (editorTime != Float.parseFloat(value))
			{
				editorTime = Float.parseFloat(value);
				dirty = true;
			}
		}else if(key == "rotation"){
			if(rotation != Float.parseFloat(value)){
				rotation= Float.parseFloat(value);
				dirty = true;
			}
		}else if(key == "textPosX"){
			float newvalue = Float.parseFloat(value);
			if(textPosX!=newvalue){
				textPosX=newvalue;
				dirty=true;
			}
			
		}else if(key == "textPosY"){
			float newvalue = Float.parseFloat(value);
			if(textPosY!=newvalue){
				textPosY=newvalue;
				dirty=true;
			}
		}else if(key == "scale"){
			if(scale != Float.parseFloat(value)){
				scale= Float.parseFloat(value);
				dirty = true;
			}
		}else if(key == "isFadeShow"){
			if(fadeShow != Integer.parseInt(value)){
				fadeShow = Integer.parseInt(value);
				dirty = true;
			}
		}else if(key == "startTime"){
			if(startTime != Float.parseFloat(value)){
				startTime = Float.parseFloat(value);
				dirty = true;
			}
		}
	}
}
