/*
 * One serializable lyric line with an index, text, translation, and start and end times. The index
 * and times have setters, while text and translation are read-only.
 */
package com.syvirel.lyricalvideomaker.material2;

import java.io.Serializable;

public class LyricLine implements Serializable {

    private static final long serialVersionUID = 1L;

    private int index;
    private String text;
    private String translation;
    /**
     * Start and end times are plain ints; nothing here keeps endTime at or after startTime.
     */
    private int startTime;
    private int endTime;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public String getTranslation() {
        return translation;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

}
