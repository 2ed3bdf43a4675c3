/*
 * Holds one process-wide progress string, starting at "0".
 */
package com.syvirel.lyricalvideomaker.util;

/** The last progress text of the running export, kept while its screen is away. */
public class ExportProgressCache {

    private static final ExportProgressCache instance = new ExportProgressCache();

    /**
     * volatile, so a write from one thread is seen by others without a lock.
     */
    private volatile String progress = "0";

    public static ExportProgressCache getInstance() {
        return instance;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
