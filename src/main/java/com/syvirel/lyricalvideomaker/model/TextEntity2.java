/*
 * Serializable description of one text or subtitle item on the timeline: its time range, content
 * and text, color, font path and size, stage position and rotation, and u3d subtitle editor data.
 * That data covers scale, size, editor time, drag areas, the text image and template paths, the
 * fade mode, and an effect mode.
 */
package com.syvirel.lyricalvideomaker.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.FxMoveDragEntity;

public class TextEntity2 implements Serializable {

    public static final long serialVersionUID = 1L;
    public float startTime;
    public float endTime;
    public String content;
    public String text;         // Subtitle Text
    public int textColor;       // Text color
    public String textFontType; // Text font path
    public float textFontSize;  // Text font size
    public float textPosX;      // Text stage coordinates of X
    public float textPosY;      // Text stage coordinates of Y
    public int textRotation;    // Text stage rotation angle
    public float textSize;      // Text size

    // u3d subtitle editor properties
    public float scale;
    public float subtitleHeight;
    public float subtitleWidth;
    public float subtitleEditorTime;

    public List<FxMoveDragEntity> moveDragList;
    public String subtitleTextPath;             //动态字幕的文字图片
    public String subtitleU3dPath;              //动态字幕的u3d引擎模板模型路径
    public int subtitleIsFadeShow;              //动态字幕的出现渐变的模式

    public int effectMode;

    /**
     * Gives each instance its own empty drag-area list and sets effectMode to 0; every other field
     * keeps its Java default of 0 or null.
     */
    public TextEntity2() {
        moveDragList = new ArrayList<FxMoveDragEntity>();
        effectMode = 0;
    }

    /**
     * Prints content but not text, and leaves out the subtitle editor fields and effectMode.
     */
    public String toString() {
        String str = new String();
        str = "TextEntity Object Info:" + "\n";
        str += "content:" + content + "\n";
        str += "startTime:" + startTime + "\n";
        str += "endTime:" + endTime + "\n";
        str += "textSize:" + textSize + "\n";
        str += "textColor:" + textColor + "\n";

        str += "textPosX:" + textPosX + "\n";
        str += "textPosY:" + textPosY + "\n";
        str += "textRotation:" + textRotation + "\n";
        str += "textFontType:" + textFontType + "\n";
        return str;
    }

}
