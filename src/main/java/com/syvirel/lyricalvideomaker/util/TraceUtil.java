/*
 * Reads the Java heap figures from Runtime and writes them to the debug log after the caller's
 * label.
 */
package com.syvirel.lyricalvideomaker.util;

import android.util.Log;

/**
 * Logs the heap use at marked points, to follow memory across heavy steps.
 */
public class TraceUtil {
    private static final String TAG = "TraceUtil";

    /**
     * Memory the heap may still grow by, in megabytes.
     */
    public static double getFreeMemoryMb() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        // Maximum heap minus what is in use: with max 256 MB, total 64 MB and 16 MB free inside
        // that, 48 MB is used and 208 MB remains.
        return (runtime.maxMemory() - used) / (1024.0 * 1024.0);
    }

    public static void trace(String msg) {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        // Used memory is shown in KB, the room left cut to whole MB.
        Log.d(TAG, msg + " used=" + (used / 1024) + "KB free=" + (int) getFreeMemoryMb() + "MB");
    }

    public static void log(String msg) {
        trace(msg);
    }
}
