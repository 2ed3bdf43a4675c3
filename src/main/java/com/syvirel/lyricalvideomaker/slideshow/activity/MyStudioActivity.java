package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.os.Bundle;

/**
 * My Studio: the videos made so far and the drafts, each in a tab.
 */
public class MyStudioActivity extends BaseActivity {

	/** The screen on show, so a screen that replaces it can finish it. */
	public static MyStudioActivity instance;
	/** Set when a video was made or changed elsewhere: the list is read again on return. */
	public static boolean needRefresh = false;
	/** Set by the share screen when it starts the studio again after a new export. */
	public static boolean restartPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
