/*
 * Thin wrappers over android.util.Log: debug and d write at debug level, log writes at info level,
 * and trackEvent and logEvent write a usage event at info level. Null messages are dropped before
 * they reach Log.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.content.Context;
import android.util.Log;

/**
 * Debug logging and the app's usage events, both written to the Android log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        // Null messages are skipped rather than passed to Log.
        if (msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        if (msg != null) {
            Log.i(tag, msg);
        }
    }

    /**
     * Records a usage event by name; the context is the one the event happened in.
     */
    public static void logEvent(String tag, Context context, String eventName) {
        // Only the event name is written, prefixed with "event: ", under the given tag; the
        // context is not read.
        Log.i(tag, "event: " + eventName);
    }

    public static void trackEvent(String tag, Context context, String eventName) {
        logEvent(tag, context, eventName);
    }
}
