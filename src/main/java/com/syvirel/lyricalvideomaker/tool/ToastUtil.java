/*
 * Shows a short toast through the application context, so it can be called without an activity at
 * hand.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.widget.Toast;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;

/**
 * A short toast of the application.
 */
public class ToastUtil {

	public static void show(String message) {
		Toast.makeText(VideoEditorApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
	}
}
