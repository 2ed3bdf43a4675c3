/*
 * Stores whether My Studio has been initialised in a private preference file, read with false as
 * the default and written synchronously.
 */
package com.syvirel.lyricalvideomaker;

import android.content.Context;

/**
 * Flags of the app kept between runs.
 */
public class AppPreferences {

	private static final String PREF_FILE_NAME = "VideoEditor";
	private static final String PREF_MY_VIDEO_DATA_INIT = "my_video_data_init";

	/** Whether My Studio has already filled its table from the video folders once. */
	public static boolean isMyVideoDataInit(Context context) {
		return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).getBoolean(PREF_MY_VIDEO_DATA_INIT, false);
	}

	/**
	 * commit writes on the calling thread and returns whether the write succeeded, and this method
	 * passes that result back.
	 */
	public static boolean setMyVideoDataInit(Context context, boolean init) {
		return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(PREF_MY_VIDEO_DATA_INIT, init).commit();
	}
}
