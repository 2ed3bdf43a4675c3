/*
 * Mutable record of an input file path, its thumbnail path and a ready flag; ready can be set but
 * has no getter here, while both paths can be read and written.
 */
package com.syvirel.lyricalvideomaker.model;

public class FileInfo {

    private String inputPath;
    private boolean ready;
    private String thumbPath;

    public String getInputPath() {
        return inputPath;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
