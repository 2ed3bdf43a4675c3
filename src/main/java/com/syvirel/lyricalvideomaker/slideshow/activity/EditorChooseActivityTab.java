package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.os.Bundle;
import android.view.View;

import com.syvirel.lyricalvideomaker.tool.ProgressWheel;

/**
 * The picker: photos and clips are chosen from the albums, then the editor opens with them
 * (or, when the editor asked for more clips, they go back to it).
 */
public class EditorChooseActivityTab extends BaseActivity {

	/** True while the picker was opened by the editor to add clips to its project. */
	public static boolean isFromChooseTab = false;
	/** The old editor's name for the same state. */
	public static boolean isAppendMode = false;
	/** Set when a clip shot with the camera was added and the editor still has to take it. */
	public static boolean cameraReturnPending = false;
	/** The old editor's name for the same state. */
	public static boolean cameraClipAdded = false;

	private ProgressWheel loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	public void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
}
