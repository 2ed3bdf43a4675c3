/*
 * Writes a message to the Android log at info level under the fixed tag "TraceLog".
 */
package com.syvirel.lyricalvideomaker.tool;

import android.util.Log;

/**
 * A line in the log of background work (receivers, services).
 */
public class TraceLog {

	private static final String TAG = "TraceLog";

	public static void log(String message) {
		Log.i(TAG, message);
	}
}
