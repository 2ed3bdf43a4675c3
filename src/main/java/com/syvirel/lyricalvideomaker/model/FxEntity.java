/*
 * Serializable description of one fx overlay on the video timeline: its animation path, start, end
 * and duration, its placement (scale, center offset, rotation, a nine-value matrix, sizes), the
 * player-view times and the sounds attached to it. The constructor sets index to -1 and fxType to
 * 1, and creates empty lists for drag areas and sounds, so callers can add to them without null
 * checks. toString also asks FileUtils for the size of u3dFxPath, so printing an instance touches
 * the file system.
 */
package com.syvirel.lyricalvideomaker.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import org.dradelor.videoeditor.database.FxMoveDragEntity;

public class FxEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int index;
	public int id;
	public int sort;
	public int fxId;
	public String name = "";
	public String u3dFxPath;							//fx动画效果路径
	public float startTime;
	public float endTime;
	public int duration;							
	public int fxType;
	
	public float fxScale;								//单独读出来的缩放比例
	public float offset_x;								//单独拖动过程中,中心点的位置
	public float offset_y;								//单独拖动过程中,中心点的位置
	public float rotate;
	public float rotate_rest;							// whether reset rotate
	public float rotate_init;							// init rotate
	
	/**
	 * Each instance gets its own nine-entry array, the size of a 3x3 matrix, so instances never
	 * share matrix storage.
	 */
	public float[] matrix_value=new float[9];			// fx矩阵
	
	public float fxWidth, fxHeight;		
	public float cellWidth, cellHeight;								//fx界面的cell高度和宽度
	public float fxModifyViewPosX=0, fxModifyViewPosY=0;			// fx中心点的x和y,方便点击的时候修改
	public float fxModifyViewWidth=0, fxModifyViewHeight=0;			// fx的宽度和高度,方便点击的时候修改
	public int fxInitGravity,fxInitIsGravity;  						//初始化的位置,和是否是居中显示
	public float fxInitScale;
	
	public int gVideoStartTime;										//用于播放框的实时预览
	public int gVideoEndTime;

	/**
	 * The initializer sets null, but the constructor always replaces it with an empty list, so a
	 * freshly built instance never holds null here.
	 */
	public List<SoundEntity2> u3dFxSoundArr = null;					// 声音数组
	
	//在视频编辑区的fx编辑
	public float fxEditorTime;
	public int fx_height;
	public int fx_width;
	public int fxIsFadeShow;
	
	//保存动态手绘贴纸点击区域为多个的集合
	public List<FxMoveDragEntity> moveDragList;
	
	/**
	 * Fields the constructor does not set, such as fxScale, the offsets and the sizes, stay at the
	 * Java default 0 until assigned.
	 */
	public FxEntity(){
		index = -1;
		id=0;
		sort=0;
		fxId=0;
		duration=0;
		fxType=1;
		startTime=0;
		endTime=0;
		rotate=0f;
		rotate_rest=0f;
		rotate_init=0f;
		fxEditorTime=0.0f;
		moveDragList=new ArrayList<FxMoveDragEntity>();
		u3dFxSoundArr = new ArrayList<SoundEntity2>();
	}
	
	public String toString() {
        String str = new String();
        str = "SoundEntity Object Info:" + "\n";
        str += "serialVersionUID:"+serialVersionUID+"\n";
        str += "name:" + name + "\n";
        str += "path:" + u3dFxPath + "\n";
        str += "inputFileSize:" + FileUtils.getFileSize(u3dFxPath) + "\n";
        str += "start_time:" + startTime + "\n";
        str += "end_time:" + endTime + "\n";
        str += "duration:" + duration + "\n";
        str += "gVideoStartTime:" + gVideoStartTime + "\n";
        str += "gVideoEndTime:" + gVideoEndTime + "\n";
        return str;
    }
	
}
