package com.syvirel.lyricalvideomaker;

/**
 * The export under way: its stage, and whether the user stopped it while the muxer ran.
 */
public class ExportSession {

    /** Set when the user stops an export whose muxer is running. */
    public static boolean abortRequested = false;

    private static int stage = 0;

    /** Stage of the export (4 once the exporter is prepared). */
    public static void setStage(int newStage) {
        stage = newStage;
    }
}
