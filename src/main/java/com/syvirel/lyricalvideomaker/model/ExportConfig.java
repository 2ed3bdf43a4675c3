/*
 * Mutable holder for an export's progress value, output path and finished flag; only the output
 * path can be read back, because progress and finished have setters alone.
 */
package com.syvirel.lyricalvideomaker.model;

public class ExportConfig {
    private int progress;
    private String outputPath;
    private boolean finished;

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

}
