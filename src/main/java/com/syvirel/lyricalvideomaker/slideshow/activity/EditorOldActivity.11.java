package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.SlidingFxAdapter;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.MSeekbarNew;
import com.syvirel.lyricalvideomaker.tool.MarginDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.CrashReporter;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.StringUtils;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.player.DisplayConfig;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorOldActivity extends BaseActivity implements
		OnTouchListener, OnSeekBarChangeListener, DownloadListener2 {
	private class EditorEventListener implements EventListener {
		@Override
		public void deliver(Event event) {
			// Event types 6 to 9 all refresh the theme list.
			switch (event.getType()) {
			case 6:
			case 7:
			case 8:
			case 9:
				refreshAdapterTheme2();
				break;
			}
		}
	}

	private EditorEventListener editorEventListener;

	boolean isEditMode;

	public static Bitmap previewBitmap = null;

	public static Intent launchIntent = null;

	public static int glWidth = 0;
	public static int glHeight = 0;

	int glWidthEditor;
	int glHeightEditor;

	private Handler uiHandler;

	private DisplayConfig videoPlayer;

	private int gridOffset;
	private int batchType;
	private int batchSeekValue;
	private int batchClipDuration;
	private PopupWindow previewPopup;

	boolean hasSpecialTheme2;

	private RelativeLayout mainLayout;
	private RelativeLayout previewContainer;
	private MSeekbarNew timelineSeekBar;

	private LinearLayout addMusicLayout;
	private SlidingFxAdapter themeAdapter;
	private HorizontalListView themeListView;
	private FxDataManager clipManager;
	public static int[] iconResIds = {
			R.drawable.icon_music_local,
			R.drawable.icon_effect_none };
	public static int[] labelResIds = {
			R.string.music_preload_loacal,
			R.string.effectnone };

	public static int screenWidth;

	public static Context appContext;

	int exportState;
	boolean exportAborted;

	int counterA;
	int counterB;

	int counterD;

	boolean clipsReloadNeeded;
	private boolean clipDeleted;

	private MediaClip currentClip;

	private MediaDatabase mediaDatabase;

	private int exportMode;

	Dialog exportDialog;
	Dialog exportDialog3;

	private boolean isDestroying;

	private boolean canShowDialog;

	private boolean hasShownStartupPrompt;

	int bottomMargin;

	private boolean isHighlighted;
	int clipStartIndex;
	final Handler uiHandler2;
	TextView exportProgressText;
	SeekBar exportProgressBar;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		DebugLog.logInfo("TimeTag", "onWindowFocusChanged begin");
		DebugLog.logInfo("EditorActivity", "onWindowFocusChanged=============="
				+ hasFocus);
		this.canShowDialog = true;
		if (hasFocus) {
			// One-shot: the layout is measured and the GL view resized only on the first focus
			// after the flag is set.
			if (this.clipsReloadNeeded) {
				this.clipsReloadNeeded = false;
				this.glWidth = this.previewContainer.getWidth();
				this.glHeight = this.previewContainer.getHeight();
				// counterA and counterB keep the container size, while glWidth and glHeight are
				// replaced by the player view's size when a player exists.
				this.counterA = this.glHeight;
				this.counterB = this.glWidth;
				if (this.videoPlayer != null) {
					this.glWidth = this.videoPlayer.getView().getWidth();
					this.glHeight = this.videoPlayer.getView().getHeight();
				}
				isHighlighted = true;

				DebugLog.logInfo("EditorActivity",
						"onWindowFocusChanged glOriginWidth:" + this.counterB
								+ " glOriginHeight:" + this.counterA);

				// Themes with an id above 1 get the alternate GL view size.
				if (this.mediaDatabase.getFxThemeU3DEntity() != null
						&& this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
					changeGlViewSize(true);
				} else {
					changeGlViewSize(false);
				}
				// Play the project through once, then start the export
				if (VideoEditorApplication.autoExport) {
					this.clipStartIndex = 0;
					if (this.mediaDatabase.getClipArray().size() > 0) {
						selectClipAt(0, false);
						this.timelineSeekBar.setMax(this.mediaDatabase
								.getTotalDuration() / 1000.0f);
					}
					// Playback starts 3 s after focus. Export begins after the project's length
					// plus 5 s more, e.g. about 20 s after focus for a 12000 ms project.
					this.uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!EditorOldActivity.this.videoPlayer.isPlaying()) {
								EditorOldActivity.this
										.togglePlayback(
												EditorOldActivity.this.videoPlayer
														.isPlaying(), true);
							}
							EditorOldActivity.this.uiHandler
									.postDelayed(
											new Runnable() {
												@Override
												public void run() {
													if (EditorOldActivity.this.videoPlayer
															.isPlaying()) {
														EditorOldActivity.this
																.togglePlayback(
																		EditorOldActivity.this.videoPlayer
																				.isPlaying(),
																		true);
													}
													// exportMode must be set before startExport runs.
													EditorOldActivity.this.exportMode = 1;
													DebugLog.logInfo(
															"showExportDialog",
															"showExportDialog---99999");

													EditorOldActivity.this
															.startExport();
												}
											},
											EditorOldActivity.this.mediaDatabase
													.getTotalDuration() + 5000);

						}
					}, 3000);
				}

				// Events are registered once; later focus changes reuse the listener.
				if (editorEventListener == null) {
					editorEventListener = new EditorEventListener();
					registerEvents();
				}

				if (clipDeleted) {
					clipDeleted = false;
					DialogUtils.showTipDialogWithKey(appContext,
							getString(R.string.draftbox_is_null_tip_revert),
							new OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									dialog.dismiss();
									return false;
								}
							});
				}
			} else if (EditorChooseActivityTab.cameraClipAdded) {
				EditorChooseActivityTab.cameraClipAdded = false;
				this.mediaDatabase.addCameraClipAudio();
				refreshView();
			}

			// Cleared on every focus gain, so a camera clip is handled at most once, and never
			// together with the reload branch.
			EditorChooseActivityTab.cameraClipAdded = false;
			DebugLog.logInfo("TimeTag", "onWindowFocusChanged end");
			if (themeListView != null && themeListView.getVisibility() == View.VISIBLE){
				themeAdapter.setShowCount(hasSpecialTheme2);
				themeAdapter.notifyDataSetChanged();
			}
			// Runs 300 ms later so the window is laid out before a tip popup is shown.
			uiHandler2.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Tips are shown only once
					if (!hasShownStartupPrompt) {
						hasShownStartupPrompt = true;
						if (!VideoEditorPrefs
								.shouldShowEditorPopbtnWindow(appContext)) {
							showThemeEditTips();
						} else {
							showGuidanceTips();
						}
					}
				}
			}, 300);
		}
	}

	@Override
	protected void onDestroy() {
		DebugLog.logInfo("TimeTag", "EditorActivity.onDestroy begin");

		stopAllServices();

		MediaPin.releaseMediaPlayer();

		// previewBitmap is static, so it is recycled here and set to null so that later readers do
		// not use a recycled bitmap.
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		dismissLoadingDialog();
		super.onDestroy();
		DebugLog.logInfo("ClearVideoPath", "EditorActivity.onDestroy");
		// Media pins are kept when the export mode is 4.
		if (EditorStateHolder.getExportMode() != 4) {
			MediaPin.clear();
		}
		DebugLog.logInfo("TimeTag", "EditorActivity.onDestroy end");
	}

	private void showSelectClipsPopup() {
		LayoutInflater layoutInflater = (LayoutInflater) LayoutInflater.from(appContext);
		final LinearLayout contentView = (LinearLayout) layoutInflater.inflate(R.layout.popup_select_clips_editor, null);
		RelativeLayout relBlankClips = (RelativeLayout) contentView.findViewById(R.id.rl_paint_clips_editor);
		RelativeLayout relSelectClips = (RelativeLayout) contentView.findViewById(R.id.rl_select_clips_editor);
		int popw = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_width);
		int poph = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_height);

		previewPopup = new PopupWindow(contentView, popw, poph, true);
		previewPopup.setAnimationStyle(R.style.select_clips_menu_animation);
		previewPopup.setFocusable(true);
		previewPopup.setTouchable(true);
		previewPopup.setOutsideTouchable(true);
		previewPopup.setBackgroundDrawable(new ColorDrawable(0));

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_paint_clips_editor: {
					DebugLog.logInfo("cxs", "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
					Intent intent = new Intent();
					intent.setClass(appContext, PaintNewClipActivity.class);
					intent.putExtra("type", "isFromEditorActivity");
					intent.putExtra("glWidthEditor",glWidthEditor);
					intent.putExtra("glHeightEditor",glHeightEditor);
					intent.putExtra("clips_number",mediaDatabase.getClipArray().size());
					// Request code 5 is for a new blank clip and code 4 for the clip chooser.
					startActivityForResult(intent, 5);
					break;
				}
				case R.id.rl_select_clips_editor: {
					if (MainActivity.loadType != null
							&& !MainActivity.loadType.equals("image/video")) {
						MainActivity.mediaSelectionFlag = true;
					}
					Intent intent = new Intent();
					intent.setClass(EditorOldActivity.this, EditorChooseActivityTab.class);
					Bundle data = new Bundle();
					data.putSerializable("serializableImgData", mediaDatabase);
					intent.putExtra("type", "output");
					intent.putExtra("load_type", "image/video");
					intent.putExtra("bottom_show", "true");
					// momentType is true in square mode or when videoMode is 1.
					intent.putExtra("momentType",
							(mediaDatabase.squareModeEnabled == true || 
							mediaDatabase.videoMode == 1) ? true : false);
					intent.putExtra("editortype", "editor_video");
					intent.putExtras(data);
					startActivityForResult(intent, 4);
					break;
				}
				}
				// Either choice closes the popup.
				previewPopup.dismiss();
			}
		};
		relBlankClips.setOnClickListener(listener);
		relSelectClips.setOnClickListener(listener);

	}

	public void selectClipAt(int index, boolean fromUser) {
		if (this.mediaDatabase == null) {
			return;
		}
		// An index at or past the end is ignored. If no current clip results, the first clip is
		// selected instead.
		if (index < this.mediaDatabase.getClipArray().size()) {
			this.mediaDatabase.setCurrentClip(index);
			this.currentClip = this.mediaDatabase.getCurrentClip();
			if (this.currentClip == null) {
				this.mediaDatabase.setCurrentClip(0);
				this.currentClip = this.mediaDatabase.getCurrentClip();
			}
			// Only non-user selections reset the service state.
			if (!fromUser) {
				updateServicesState(-1);
			}
			this.mediaDatabase.isExecution = true;
		}
	}

	/**
	 * Stopping takes two requests. The first only shows a toast and opens a two-second window in
	 * which isDestroying is true; a second request inside that window aborts the export, and later
	 * requests start a new window.
	 */
	private void requestStopExport() {
		// A second request within two seconds of the first one stops the export
		if (this.isDestroying) {
			// exportState 1 aborts the muxer. exportState 0 aborts the software encoder, or, with
			// the hardware encoder, clears encodeFrameIsNotEnded and also aborts the muxer when
			// hardware muxing is on.
			if (1 == exportState) {
				VideoMuxer.nativeAbortTranscodingRunningInfo();
			} else if (exportState == 0) {
				if (!FxConfig.hwEncoderEnabled) {
					DebugLog.logInfo("JNIMsg", "VideoEncoder.AbortEncode called");
					VideoEncoder.AbortEncode();
				} else {
					DebugLog.logInfo("JNIMsg",	"hw VideoEncoder.AbortEncode called");
					DisplayConfig.encodeFrameIsNotEnded = false;
					DebugLog.logInfo("EditorActivity",
							"Set encodeFrameIsNotEnded----1 = " + DisplayConfig.encodeFrameIsNotEnded);
					if (FxConfig.hwEncoderMuxing)
						VideoMuxer.nativeAbortTranscodingRunningInfo();
				}
			}
			this.exportAborted = true;
			DebugLog.logInfo("cxs", "OUTPUT_STOP_EXPORTING");
			if (true == FxConfig.lockAspect) {
				HLRenderThread.stopRender();
				HLRenderThread.releaseRender();
			}
			CrashReporter.getInstance().reset();
			// Export mode 2 clears the output and render flags and drops the dialog so that a new
			// one can be built.
			if (EditorStateHolder.getExportMode() == 2) {
				DisplayConfig.outPutMode = false;
				DisplayConfig.exportPending = false;
				FxConfig.exportRendering = false;
				DebugLog.logInfo("EditorActivity", "Set MyView.outPutMode----2 = " + DisplayConfig.outPutMode);
				this.isEditMode = false;
				if ((this.exportDialog != null) && (this.exportDialog.isShowing())) {
					this.exportDialog.dismiss();
				}
				this.exportDialog = null;
			}
		} else {
			ResourceToastHelper.showWithDuration(
					EditorOldActivity.appContext.getResources().getString(
							R.string.stop_exporting_video_tip),
					-1, Toast.LENGTH_LONG);
			new Thread() {
				@Override
				public void run() {
					EditorOldActivity.this.isDestroying = true;
					try {
						Thread.sleep(2000L);
						EditorOldActivity.this.isDestroying = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	private void showExportDialog() {
		// Only one export dialog is built at a time; a dialog still on screen is kept.
		if ((this.exportDialog == null) || (!this.exportDialog.isShowing())) {
			View exportView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(
							R.layout.dialog_export, null);
			this.exportDialog = null;
			this.exportDialog = new MarginDialog(this,
					R.style.fade_dialog_style);
			this.exportDialog.setContentView(exportView);
			this.exportProgressBar = (SeekBar) exportView
					.findViewById(R.id.progressBar1);
			this.exportProgressBar.setClickable(false);
			this.exportProgressBar.setEnabled(false);
			this.exportDialog.setCanceledOnTouchOutside(false);
			this.exportProgressBar.setFocusableInTouchMode(false);
			this.exportProgressText = (TextView) exportView.findViewById(R.id.textView1);
			this.exportProgressBar.setMax(100);
			this.exportProgressBar.setProgress(0);
			Button btnStopExport = (Button) exportView.findViewById(R.id.bt_dialog_ok);
			btnStopExport.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					EditorOldActivity.this.requestStopExport();
				}

			});
			// The dialog cannot be cancelled, so the back key goes through the same two-step stop.
			// It reacts only on the first ACTION_UP, not on key repeats.
			this.exportDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
						EditorOldActivity.this.requestStopExport();
					}
					return false;
				}
			});
			this.exportDialog.setCancelable(false);
			this.exportDialog.show();
		}
	}

	public void saveProject() {
		// Saving runs off the UI thread, and the caller does not wait for it.
		Thread localThread = new Thread() {
			@Override
			public void run() {
				VideoEditorApplication.getInstance().getDraftManager()
						.saveDraft(EditorOldActivity.this.mediaDatabase);
			}
		};
		localThread.start();
	}

	private void showBatchDurationDialog() {
		if (this.videoPlayer == null || this.clipManager == null || this.mediaDatabase == null) {
			return;
		}
		View batchDurationView = LayoutInflater.from(appContext)
				.inflate(R.layout.dialog_duration_batch_editor, null);
		final Dialog dialog = new MarginDialog(appContext,
                R.style.fade_dialog_style);
		dialog.setContentView(batchDurationView);
		this.batchType = this.mediaDatabase.durationBatchType;
		this.gridOffset = this.mediaDatabase.getTotalTransDuration();
		int clipsNum = this.mediaDatabase.getClipArray().size();
		int reduceTime = 0;
		// Reads the first and last clip, so the clip list must not be empty. An appended clip at
		// either end keeps its own duration and is left out of the clip count.
		MediaClip firstClip = (MediaClip) this.mediaDatabase.getClipArray()
				.get(0);
		if (firstClip.isAppendClip) {
			reduceTime += firstClip.duration;
			clipsNum--;
		}
		int reduceTime2 = 0;
		MediaClip lastClip = (MediaClip) this.mediaDatabase.getClipArray().get(
				this.mediaDatabase.getClipArray().size() - 1);
		if (lastClip.isAppendClip) {
			reduceTime2 += lastClip.duration;
			clipsNum--;
		}
		final int reduceTime2int = reduceTime + reduceTime2;
		final String tvVideoDurationTitle = appContext.getString(R.string.duration_batch_video_char) + ": ";
		final String tvVideoDurationSubTitle = "s " + appContext.getString(R.string.duration_batch_clip_char);
		int videoDuration = this.mediaDatabase.getTotalDuration();
		// Per-clip duration in ms excludes transitions and appended end clips. Example: 20000 ms
		// total, 2000 ms of transitions, no appended clips and 6 clips give round(18000 / 6) =
		// 3000, shown as 3.0.
		this.batchClipDuration = (Math.round((videoDuration
				- this.gridOffset - reduceTime2int)
				/ (float) clipsNum));

		final TextView tvVideoDuration = (TextView) dialog.findViewById(R.id.tv_dialog_duration_title);
		tvVideoDuration.setText(tvVideoDurationTitle
				+ SystemUtility.getTimeMinSecFormt(videoDuration)
				+ " / "
				+ StringUtils.formatOneDecimal(this.batchClipDuration / 1000.0f)
				+ tvVideoDurationSubTitle);

		final SeekBar durationSeekBar = (SeekBar) dialog
				.findViewById(R.id.seekbar_duration_batch);
		final RadioGroup radioGroup = (RadioGroup) dialog
				.findViewById(R.id.rg_group);

		switch (this.mediaDatabase.durationBatchType) {
		case 0:
			radioGroup.check(R.id.rb_0);
			break;
		case 1:
			radioGroup.check(R.id.rb_1);
			break;
		}

		final int clipCount = clipsNum;
		OnCheckedChangeListener radioGroupChangeListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {

				switch (checkId) {
				case R.id.rb_0: {
					EditorOldActivity.this.batchType = 0;
					int videoDuration = 0;
					videoDuration = (clipCount  * EditorOldActivity.this.batchClipDuration
							+ EditorOldActivity.this.gridOffset + reduceTime2int);

					tvVideoDuration
							.setText(tvVideoDurationTitle
									+ SystemUtility
											.getTimeMinSecFormt(videoDuration)
									+ " / "
									+ StringUtils.formatOneDecimal(EditorOldActivity.this.batchClipDuration / 1000.0f)
									+ tvVideoDurationSubTitle);			
					durationSeekBar.setProgress((int) (EditorOldActivity.this.batchClipDuration / 1000.0f * 10.0f));
					break;
				}
				case R.id.rb_1: {
					EditorOldActivity.this.batchType = 1;
					// Mode 1 fixes the whole video at 15000 ms. Example: 3000 ms of transitions
					// and 4 clips give (15000 - 3000) / 4 = 3000 ms per clip.
					EditorOldActivity.this.batchClipDuration = ((15000
							- EditorOldActivity.this.gridOffset - reduceTime2int) / clipCount);
					// When transitions leave less than one second per clip, transitions are
					// ignored. Example: 6000 ms of transitions and 10 clips give 900, replaced by
					// 15000 / 10 = 1500.
					if (EditorOldActivity.this.gridOffset > 0) {
						if (EditorOldActivity.this.batchClipDuration < 1000) { 
							EditorOldActivity.this.batchClipDuration = 15000 / clipCount;
						}
					}
					tvVideoDuration
							.setText(tvVideoDurationTitle
									+ SystemUtility
											.getTimeMinSecFormt(15000)
									+ " / "
									+ StringUtils
											.formatOneDecimal(EditorOldActivity.this.batchClipDuration / 1000.0f)
									+ tvVideoDurationSubTitle);
					durationSeekBar.setProgress((int) (EditorOldActivity.this.batchClipDuration / 1000.0f * 10.0f));
					break;
				}
				}
			}
		};
		durationSeekBar.setMax(100);
		// Progress is in tenths of a second, so max 100 means 10 s per clip. 3000 ms gives
		// progress 30.
		durationSeekBar.setProgress((int) (this.batchClipDuration / 1000.0f * 10.0f));
		// seekbar progress changed
		OnSeekBarChangeListener seekBarChangeListener = new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Dragging the bar switches to the custom mode (rb_0), since a hand-set duration
				// no longer matches the fixed 15 s total.
				radioGroup.check(R.id.rb_0);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0 is lifted to 1, so the shortest clip is 100 ms. Progress 25 gives
				// 2500 ms.
				if (progress == 0) {
					progress = 1;
				}
				EditorOldActivity.this.batchSeekValue = progress;
				EditorOldActivity.this.batchClipDuration = EditorOldActivity.this.batchSeekValue * 1000 / 10;
				int videoDuration = 0;
				videoDuration = (clipCount * EditorOldActivity.this.batchClipDuration
						+ EditorOldActivity.this.gridOffset + reduceTime2int);
				tvVideoDuration
						.setText(tvVideoDurationTitle
								+ SystemUtility
										.getTimeMinSecFormt(videoDuration)
								+ " / "
								+ StringUtils.formatOneDecimal(EditorOldActivity.this.batchClipDuration / 1000.0f)
								+ tvVideoDurationSubTitle);
			}
		};
		durationSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		radioGroup.setOnCheckedChangeListener(radioGroupChangeListener);
		Button dialogOKButton = (Button) dialog
				.findViewById(R.id.bt_dialog_ok);
		dialogOKButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				int videoDuration = 0;
				boolean otherNotCorrect = false;
				if (EditorOldActivity.this.batchType == 0) {
					videoDuration = (clipCount * EditorOldActivity.this.batchClipDuration + EditorOldActivity.this.gridOffset + reduceTime2int);
					DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
				} else {
					videoDuration = 15000;
					EditorOldActivity.this.batchClipDuration = ((videoDuration
							- EditorOldActivity.this.gridOffset - reduceTime2int) / clipCount);
					// Same fallback as the radio handler, and it is flagged with otherNotCorrect
					// so applyBatchDuration knows the per-clip value no longer fits 15000 ms with
					// transitions.
					if (EditorOldActivity.this.gridOffset > 0) {
						if (EditorOldActivity.this.batchClipDuration < 1000) { 
							EditorOldActivity.this.batchClipDuration = videoDuration / clipCount;
							otherNotCorrect = true;
						}
					}
					DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
				}
				
				EditorOldActivity.this.applyBatchDuration(EditorOldActivity.this.batchClipDuration, videoDuration,
						EditorOldActivity.this.batchType, otherNotCorrect);
				EditorOldActivity.this.mediaDatabase.durationBatchType = EditorOldActivity.this.batchType;
				dialog.dismiss();
			}
		});
		Button dialogCancelButton = (Button) dialog
				.findViewById(R.id.bt_dialog_cancel);
		dialogCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
