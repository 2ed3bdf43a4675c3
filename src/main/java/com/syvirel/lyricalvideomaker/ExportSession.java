package com.syvirel.lyricalvideomaker;

/**
 * The export under way in the tools export screen: its stage and the file it is writing until
 * the screen takes the result.
 */
public class ExportSession {

    /** Output file of the running export; the export screen reads and clears it on completion. */
    public static String pendingPath = null;

    private static int stage = 0;

    /** Stage of the export (4 once the exporter is prepared). */
    public static void setStage(int newStage) {
        stage = newStage;
    }
}
