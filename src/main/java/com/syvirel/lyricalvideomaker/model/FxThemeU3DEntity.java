/*
 * Serializable theme definition that owns a list of FxThemeU3DEffectEntity items. The constructor
 * creates that list empty, so effects can be added at once. toString prints musicConfig and the
 * theme path, then appends each effect's own text.
 */
package com.syvirel.lyricalvideomaker.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FxThemeU3DEntity implements Serializable{

	public static final long serialVersionUID = 1L;

	public int	fxThemeId;
	public int isTransRand;
	/**
	 * Defaults are backgroundColor 3, moveType 0, filterId -1 and both clip flags true; the
	 * supportSize and clipDuration arrays stay null until assigned.
	 */
	public int backgroundColor=3;
	public int moveType=0;
	public int filterId=-1;
	public String 	musicConfig;
	public int supportSize[];
	
	public String 	u3dThemePath;
	
	public float clipDuration[];

	public ArrayList<FxThemeU3DEffectEntity> u3dThemeEffectArr = null;	
	
	public boolean clipStartFlag=true;
	public boolean clipEndFlag=true;
	
    public FxThemeU3DEntity() {
    	u3dThemeEffectArr = new ArrayList<FxThemeU3DEffectEntity>();
    }   

	public String toString() {
	    String str = new String();
	    str += "FxThemeU3DEntity Object Info:"+"\n";
	    str += "musicConfig:" + musicConfig + "\n";
	    str += "u3dThemePath:" + u3dThemePath + "\n";
	    
	    for (FxThemeU3DEffectEntity effectEntity : u3dThemeEffectArr) {
	    	str += effectEntity.toString();
	    }
	    return str;
	}
}
