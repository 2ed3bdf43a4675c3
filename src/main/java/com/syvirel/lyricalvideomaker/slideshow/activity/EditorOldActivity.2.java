package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.EditorMenuAdapter;
import com.syvirel.lyricalvideomaker.adapter.SlidingFxAdapter;
import com.syvirel.lyricalvideomaker.bean.LyricItem;
import com.syvirel.lyricalvideomaker.effect.BadgeNotifier;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.materialdownload.DeviceUtils;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.MediaClipEntity;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.service.FxSoundService;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.MSeekbarNew;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.CrashReporter;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;
import com.syvirel.lyricalvideomaker.view.VerticalProgressBar;

import hl.productor.fxlib.FxClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.player.DisplayConfig;
import java.util.ArrayList;
import java.util.HashMap;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Slideshow editor screen. It drives the preview player, keeps the three audio services in step
 * with the timeline, and runs the export modes through uiHandler2 messages.
 */
public class EditorOldActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
		DownloadListener2 {
	public static int screenWidth;
	public static int screenHeight;
	public static Context appContext;
	public static int[] musicIcons = { R.drawable.icon_music_local, R.drawable.icon_effect_none };
	public static int[] musicNames = { R.string.music_preload_loacal, R.string.effectnone };
	public static Intent launchIntent = null;
	public static int clipIndex = 0;
	public static int clipOffset = 0;
	/**
	 * Cleared by message 18 so that one reset does not start playback. Every reset sets it back to
	 * true.
	 */
	public static boolean autoPlay = true;
	private int currentTimeMs;
	private RelativeLayout previewLayout;
	private RelativeLayout previewContainer;
	private LinearLayout m_progress;
	private MSeekbarNew m_seekBar;
	private TextView tvPlayTime;
	private TextView tvDuration;
	private Button btnPlay;
	private Button btnOK;
	private boolean exitedToShare;
	private HorizontalListView themeListView;
	private SlidingFxAdapter themeAdapter;
	private boolean isDragging2;
	private boolean isDragging;
	private ProgressWheelDialog loadingDialog;
	private int contestId;
	private boolean isClip1080p;
	int glWidth;
	int glHeight;
	private final String logTag;
	private AudioClipService audioService = null;
	private VoiceClipService voiceService = null;
	private FxSoundService fxSoundService = null;
	private int currentTime = 0;
	private DisplayConfig videoPlayer = null;
	private int currentFrame = 0;
	public boolean isPreviewMode = false;
	private boolean fxThemeApplied = true;
	private int playPosition = 0;
	private boolean isLooping = false;
	private int frameCount = -1;
	private String[] categoryNames = { "CLICK_EDITOR_SCREEN_MUSIC_LOCAL",
			"CLICK_EDITOR_SCREEN_MUSIC_NONE", "CLICK_EDITOR_SCREEN_MUSIC_HOLIDAY", "CLICK_EDITOR_SCREEN_MUSIC_SMILE",
			"CLICK_EDITOR_SCREEN_MUSIC_HAPPY", "CLICK_EDITOR_SCREEN_MUSIC_REMEMBER",
			"CLICK_EDITOR_SCREEN_MUSIC_PARTY", "CLICK_EDITOR_SCREEN_MUSIC_LOVE"
	};
	private String[] advanceClickEvents = { "CLICK_ADVACNE_EDIT", "CLICK_ADVACNE_TEXT", "CLICK_ADVACNE_FX_SOUND",
			"CLICK_ADVACNE_GIF", "CLICK_ADVACNE_MUSIC", "CLICK_ADVACNE_STICKER", "CLICK_ADVACNE_TRANS",
			"CLICK_ADVACNE_FX_FILTER", "CLICK_ADVACNE_VOICE", "CLICK_ADVACNE_DRAW", "CLICK_ADVACNE_ADDCLIP"
	};
	private FxDataManager clipManager = null;
	private boolean isExporting = false;
	private MediaDatabase mediaDatabase = null;
	private MediaClip currentClip = null;
	private int exportMode = 0;
	private int exportType = 0;
	private String editorMode = "false";
	private PowerManager.WakeLock wakeLock = null;
	private float fxPlayCurTime = 0;
	private float lastPreparedTime = 0;
	/**
	 * Holds the total timeline length in seconds, set by messages 3 and 4. The seek bar maximum
	 * and the end-of-timeline checks use it.
	 */
	private float dragOffset = 0.0f;
	private int currentClipIndex = -1;
	private boolean isTrimming = false;
	private boolean created = false;
	private boolean fromEditorChoose = false;
	private String outputPath = "";
	private int ordinal = 0;
	private boolean canShowDialog = false;
	private boolean clickThrottleActive = false;
	private BadgeNotifier exportNotifier = null;
	private int applyThemeId = 0;
	Dialog exportDialog3 = null;
	private boolean editorToEditor = false;
	private int pendingSeekIndex = -1;
	private boolean canExport = false;
	private boolean clipDeleted = false;
	private boolean hasShownStartupPrompt = false;
	private boolean isDefaultView = true;
	private int musicVolume = 0;
	private int clickCount = 0;
	private float dragStartX = 0;
	private float dragEndX = 0;
	float lastRenderTime = 0;
	float rotation = 0.0f;
	int exportState = 0;
	float alpha = 0.0f;
	private boolean isRecording = false;
	private int recordProgress = 0;

	/**
	 * Main-thread state machine for preview, seeking, clip selection and export, keyed by
	 * msg.what. Every message is dropped until both the player and the clip manager exist.
	 */
	final Handler uiHandler2 = new Handler() {
		final int delay = 50;

		@Override
		public void handleMessage(Message msg) {
			if (videoPlayer == null || clipManager == null)
				return;
			switch (msg.what) {
				// Rewind to the start. The audio services are moved back to 0 as well, so sound
				// and picture restart together.
				case 0:
					// rewind to the beginning
					if (!isDragging) {
						startPlayback();
						fxPlayCurTime = 0.0f;
						currentClipIndex = -1;
						selectClipAt(0, true);
						m_seekBar.setProgress(0.0f);
						if (audioService != null) {
							audioService.seekAudio2(0, false);
						}
						if (voiceService != null) {
							voiceService.updatePosition(0, false);
						}
						if (fxSoundService != null) {
							fxSoundService.seekAudio(0, false);
						}
						// A pending seek also puts the video on the first clip's trim start.
						// Otherwise the player is just paused at 0.
						if (isPendingSeek) {
							isPendingSeek = false;
							videoPlayer.seekToSeconds(0.0f);
							videoPlayer.seekTo(currentClip.getTrimStartTime());
						} else {
							videoPlayer.pause();
						}
					}
					break;

				case 3: // FX_STATE_PLAY_UPDATE_CURRENT_TIME
					if (!isDragging) {
						Bundle bundle = msg.getData();
						fxPlayCurTime = bundle.getFloat("cur_time");
						dragOffset = bundle.getFloat("total_time");
						currentTimeMs = (int) (videoPlayer.getCurrentTime() * 1000);
						if (audioService != null) {
							audioService.setTimelinePosition(currentTimeMs);

							audioService.setVideoTimeline(clipManager, currentTimeMs);
						}
						if (voiceService != null) {
							voiceService.setTimelinePosition(currentTimeMs);
						}
						if (fxSoundService != null) {
							fxSoundService.setTimelinePos(currentTimeMs);
						}

						// Within 50 ms of the end, the total is shown instead of the current time,
						// so the label lands on the full length. With 12.0 s total and 11.97 s
						// current, 30 ms remain and it shows the 12 s value.
						if ((dragOffset - fxPlayCurTime) * 1000.0f < 50) {
							tvPlayTime.setText(SystemUtility
									.getTimeMinSecNoMilliFormt((int) (dragOffset * 1000)));
						} else {
							tvPlayTime.setText(SystemUtility
									.getTimeMinSecNoMilliFormt((int) (fxPlayCurTime * 1000)));
						}
						m_seekBar.setMax(dragOffset);
						m_seekBar.setProgress(fxPlayCurTime);

						int index = Integer.valueOf(clipManager.getClipIndexByTime(fxPlayCurTime)).intValue();

						clipManager.setSelectClipState(false);
						if (currentClipIndex != index) {
							DebugLog.logInfo("ClearVideoPath",
									"EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" +
											currentClipIndex + "index:" + index + "fx_play_cur_time:" + fxPlayCurTime);
							ArrayList<MediaClipEntity> dataSet = clipManager.getFxData().getClipList();
							// Both indexes are bounds-checked because the clip list can shrink
							// between timer ticks.
							if (currentClipIndex >= 0 && dataSet != null && (dataSet.size() - 1) >= currentClipIndex
									&& index >= 0 && (dataSet.size() - 1) >= index) {
								try {
									MediaClipEntity clipCur = dataSet.get(currentClipIndex);
									MediaClipEntity clipNext = dataSet.get(index);

									// leaving a video clip for an image clip
									if (clipCur != null && clipNext != null
											&& clipCur.type == FxClipType.Video
											 && clipNext.type == FxClipType.Image) {
										videoPlayer.stopVideo();

										videoPlayer.resetVideoFilePath();
									}

								} catch (IndexOutOfBoundsException e) {
									e.printStackTrace();
								}

							}

							currentClipIndex = index;
						}
						DebugLog.logInfo("handler", "index:" + index);
					}
					break;

				case 4:
					dragOffset = (Float) msg.obj;
					tvPlayTime.setText(SystemUtility.getTimeMinSecNoMilliFormt(0));
					tvDuration.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (dragOffset * 1000)));
					m_seekBar.setMax(dragOffset);
					break;
				case 5: { // FX_STATE_PLAY_DRAG_PROGRESS
					Bundle bundle = msg.getData();
					videoPlayer.setPlayState(-1);
					fxPlayCurTime = (Float) msg.obj;

					int length = (int) (dragOffset * 1000);
					int currentTime = (int) (fxPlayCurTime * 1000);

					if (currentTime != 0) {
						// During a drag, a position under one fiftieth of the total length snaps
						// to zero. With a 10000 ms timeline, 150 ms gives 66 and becomes 0, while
						// 250 ms gives 40 and is kept. A zero position is never divided by.
						if (length / currentTime >= 50) {
							fxPlayCurTime = 0;
						}
					}

					// Same end snap as during playback: within 50 ms of the total, show the total.
					if (length - currentTime < 50) {
						tvPlayTime.setText(SystemUtility
								.getTimeMinSecNoMilliFormt((int) (dragOffset * 1000)));
					} else {
						tvPlayTime.setText(SystemUtility
								.getTimeMinSecNoMilliFormt((int) (fxPlayCurTime * 1000)));
					}

					float temp = videoPlayer.getCurrentTime();
					videoPlayer.seekToSeconds(fxPlayCurTime);
					updateServicesState(-1);
					int index = Integer.valueOf(clipManager.getClipIndexByTime(fxPlayCurTime)).intValue();
					ArrayList<MediaClipEntity> dataSet = clipManager.getFxData().getClipList();
					if (dataSet != null) {
						if (currentClipIndex < 0) {
							currentClipIndex = clipManager.getClipIndexByTime(videoPlayer.getCurrentTime());
						}
						int count = dataSet.size();
						if (currentClipIndex < count && index < count) {
							MediaClipEntity clipCur = dataSet.get(currentClipIndex);
							MediaClipEntity clipNext = dataSet.get(index);
							DebugLog.logInfo("EDITORACTIVITY",
									"cur_clip_index:" + currentClipIndex + ",index:" + index
											+ "clipCur.type=" + clipCur.type.toString());

							// State 2 keeps the player blocked. Any other state unblocks it 200 ms
							// later, giving the seek time to settle first.
							int state = bundle.getInt("state");
							if (state == 2) {
								videoPlayer.setBlocked(true);
							} else {
								uiHandler2.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (videoPlayer != null) {
											videoPlayer.setBlocked(false);
										}
									}
								}, 200);
							}

							// If the video is not yet prepared and the drag stays inside the same
							// clip, a trim seek is only marked as pending. The break leaves the
							// whole switch, so the rest of the drag handling is skipped.
							if (!MediaPin.isVideoOnPrepared && currentClipIndex == index && state == 2) {
								isTrimming = true;
								break;
							}

							if (currentClipIndex != index
									&& clipCur.type == FxClipType.Video
									 && clipNext.type == FxClipType.Image) {
								videoPlayer.stopVideo();

								videoPlayer.resetVideoFilePath();
							} else if (currentClipIndex == index && clipCur.type == FxClipType.Video) {
								float tmpStart = clipCur.trimStartTime;
								// Seeking inside the same video clip turns timeline time into file
								// time in milliseconds.
								float t = fxPlayCurTime - clipCur.gVideoClipStartTime + tmpStart;
								DebugLog.logInfo("Seek",
										"seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + t);
								videoPlayer.seekTo((int) (t * 1000));
							}
							// On a clip change, the shared video decoder is stopped. A video clip
							// reloads its file, with a trim seek pending until it is prepared. An
							// image clip just shows its first frame.
							if (currentClipIndex != index) {
								DebugLog.logInfo("ClearVideoPath",
										"FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:" + currentClipIndex
												+ " index" + index);
								MediaPin.stopVideoStatic();
								if (clipNext.type == FxClipType.Video) {
									isTrimming = true;
									DebugLog.logInfo("ClearVideoPath",
											"FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
									videoPlayer.resetVideoFilePath();
								} else {
									videoPlayer.showFirstFrame();
								}
								currentClipIndex = index;
								selectClipAt(index, true);
							}
							if (isDragging2) {
								isDragging2 = false;
								videoPlayer.play();
								videoPlayer.playVideo();
								// Services restart only if more than 0.1 s is left, so a drag
								// released at the very end does not start audio past the last
								// frame.
								if (fxPlayCurTime < dragOffset - 0.1f) {
									startAllServices();
								}
							}
							isDragging = false;
						}
					}
					break;
				}
				case 6: { // FX_STATE_PLAY_CLICK_CLIPS
					int autoFlag = msg.arg1;
					int index = (Integer) msg.obj;

					ArrayList<MediaClipEntity> dataSet = clipManager.getFxData().getClipList();
					if (dataSet != null && dataSet.size() > 0) {
						// An index past the end wraps to the first clip. arg1 is 0 for a user tap,
						// which also moves the playhead. It is 1 for the automatic reselect after
						// a reset, which leaves the playhead where it is.
						if (index >= dataSet.size()) {
							index = 0;
						}
						DebugLog.logInfo("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" +
								currentClipIndex + " index:" + index + " auto:" + autoFlag);

						boolean isSameIndex = false;
						if (currentClipIndex == index) {
							isSameIndex = true;
						}
						currentClipIndex = index;
						MediaClipEntity clipCur = dataSet.get(currentClipIndex);

						if (autoFlag == 0) {
							videoPlayer.setPlayState(1);
						}
						if (clipCur.type == FxClipType.Video) {
							if (autoFlag == 0) {
								isTrimming = true;
								DebugLog.logInfo("ClearVideoPath",
										"FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
								// Reloading the file is skipped when the same clip is tapped
								// again, so the decoder is not restarted for nothing.
								if (isSameIndex == false) {
									videoPlayer.resetVideoFilePath();
								}
							}
							float tmpStart = clipCur.trimStartTime;
							if (tmpStart == 0) {
								videoPlayer.seekTo((int) (clipCur.gVideoClipStartTime));
							} else {
								float t = fxPlayCurTime - clipCur.gVideoClipStartTime + tmpStart;
								videoPlayer.seekTo((int) (t * 1000));
							}
						} else {
							videoPlayer.stopVideo();
							if (autoFlag == 0) {
								videoPlayer.resetVideoFilePath();
							}
							videoPlayer.showFirstFrame();
						}
						if (autoFlag == 0) {
							float seekTo = clipManager.getClipStartTimeAndSelect(index);
							videoPlayer.seekToSeconds(seekTo);
						}
						fxPlayCurTime = videoPlayer.getCurrentTime();

						selectClipAt(index, autoFlag == 1 ? true : false);
						clipManager.setSelectMediaClipState(true);
						selectFilter(currentClipIndex);
					}
					break;
				}
				case 7: {
					Bundle bundle = msg.getData();
					int position = bundle.getInt("position");
					String path = bundle.getString("path");
					clipManager.removeClip(position, true);
					refreshView();
					break;
				}
				case 8: { // FX_STATE_PLAY_RESET_MEDIABASE
					// Central reset: rebuilds the clip manager from mediaDatabase without the
					// watermark sticker. Messages 10, 11, 18, 19, 29, 42 and the export abort all
					// come here.
					if (isViewReady && !exitedToShare) {
						mediaDatabase.deleteWaterMarkSticker("WaterMark");
						clipManager.setMediaDatabase(mediaDatabase);
						clipManager.resetData(true, 0);
						DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE",
								String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s",
										!isEditMode ? "true" : "false",
										autoPlay ? "true" : "false",
										videoPlayer.isPlaying() ? "false" : "true") +
										"@" + (!isEditMode && autoPlay && !videoPlayer.isPlaying() ? "true" : "false"));
						if (!isEditMode && autoPlay && !videoPlayer.isPlaying()) {
							togglePlayback(videoPlayer.isPlaying(), true);
						}

						autoPlay = true;
						// After 200 ms the clip under the playhead is reselected automatically
						// (arg1 = 1), which also refreshes the filter panel.
						uiHandler2.postDelayed(new Runnable() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = 6;
								message.obj = Integer.valueOf(clipManager.getClipIndexByTime(fxPlayCurTime)).intValue();
								message.arg1 = 1;
								uiHandler2.sendMessage(message);
							}

						}, 200);
					}
					break;
				}
				case 9:
					if (isViewReady && !exitedToShare) {
						if (loadingDialog == null) {
							loadingDialog = ProgressWheelDialog.createProgressDialog(EditorOldActivity.this);
						}
						showLoadingDialog();
						// The heavy reset runs off the main thread. clickThrottleActive is
						// released there once it finishes.
						new Thread(new Runnable() {
							@Override
							public void run() {
								pauseAllServices();
								mediaDatabase.deleteWaterMarkSticker("WaterMark");
								clipManager.setMediaDatabase(mediaDatabase);
								clipManager.resetDataWithThread(true, 0, true);
								clickThrottleActive = false;
							}
						}).start();
					}
					break;
				case 10: {
					DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
					uiHandler2.sendEmptyMessage(8);
					break;
				}
				case 11: {
					DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
					uiHandler2.sendEmptyMessage(8);
					break;
				}
				case 18: {
					autoPlay = false;
					DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
					uiHandler2.sendEmptyMessage(8);
					break;
				}
				case 19: {
					DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");
					uiHandler2.sendEmptyMessage(8);
					break;
				}
				case 20: {
					// start of an export
					DebugLog.logInfo("showExportDialog", "showExportDialog---22222");
					// Export start: services stop and playback pauses before the dialog or export
					// begins. isEditMode marks the export as running for messages 22 to 24.
					exportAborted = false;
					isEditMode = true;
					stopAllServices();
					if (videoPlayer.isPlaying()) {
						togglePlayback(videoPlayer.isPlaying(), true);
					}
					uiHandler2.sendEmptyMessage(21);
					break;
				}
				case 21: {
					DebugLog.logInfo("showExportDialog", "showExportDialog---11111");
					if (EditorStateHolder.getExportMode() != 4) {
						showExportDialog();
					}
					// Mode 4 hands the unrendered project to ShareActivity. The player is released
					// and its view removed before leaving, and with lockAspect the render thread
					// forgets its last surface.
					if (EditorStateHolder.getExportMode() == 4) {
						if (videoPlayer != null) {
							videoPlayer.setRendering(false);
							videoPlayer.release();
							previewContainer.removeView(videoPlayer.getView());
							if (true == FxConfig.lockAspect && videoPlayer.getView() != null) {
								HLRenderThread.resetLastSurface();
							}
							videoPlayer = null;
						}

						exitedToShare = true;
						Intent intent = new Intent(EditorOldActivity.this, ShareActivity.class);
						intent.putExtra("serializableImgData", mediaDatabase);
						intent.putExtra("glViewWidth", glWidth);
						intent.putExtra("glViewHeight", glHeight);
						intent.putExtra("exportvideoquality", exportMode);
						intent.putExtra("exporttype", "4");
						intent.putExtra("videoLength", SystemUtility
								.getTimeMinSecFormt((int) (dragOffset * 1000)));
						intent.putExtra("exportVideoTotalTime", dragOffset);
						intent.putExtra("tag", 2);
						intent.putExtra("contest_id", contestId);
						intent.putExtra("isClip1080p", isClip1080p);
						intent.putExtra("name", outputPath);
						intent.putExtra("ordinal", ordinal);
						VideoEditorApplication.shareEntryState = 0;

						startActivity(intent);
						finish();
					} else if (EditorStateHolder.getExportMode() == 0) {
						if (videoPlayer != null) {
							videoPlayer.stopForExport();
						}

						// Mode 0 encodes through EditorStateHolder on a worker thread, after the
						// player has stopped rendering for export.
						new Thread(new Runnable() {
							@Override
							public void run() {
								CrashReporter.getInstance().record(videoPlayer.getRenderInfo(), 2);
								int widthHeight = 100;
								EditorStateHolder.exportVideo(VideoEditorApplication.getInstance(),
										StoragePaths.getOutputDir(),
										StoragePaths.getEncodePath(),
										widthHeight, outputPath);

							}
						}).start();
					} else if (EditorStateHolder.getExportMode() == 3) {
						if (videoPlayer != null) {
							videoPlayer.stopForExport();
						}
						// Mode 3 lets the player encode at its own view size on a worker thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								CrashReporter.getInstance().record(videoPlayer.getRenderInfo(), 1);
								videoPlayer.startExport(exportMode,
										videoPlayer.getView().getWidth(),
										videoPlayer.getView().getHeight());
							}
						}).start();
					} else if (EditorStateHolder.getExportMode() == 2) {
						// the single clip is copied as it is
						MediaClip mediaClip = (MediaClip) mediaDatabase.getClipArray().get(0);
						if (mediaClip != null) {
							Handler handler = new Handler() {

								@Override
								public void handleMessage(Message msg) {
									int progress = 0;
									switch (msg.what) {
										case 0: {
											Bundle data = msg.getData();
											long size = data.getLong("progress");
											long total = data.getLong("total");
											// Copy progress in percent. 3 MB copied of 12 MB gives
											// 25.
											progress = (int) (size * 100 / total);
											exportProgressBar.setProgress(progress);
											exportProgressBar.setMax(100);
											break;
										}
										case 1: {
											Intent intent = new Intent();
											intent.setClass(appContext, ShareActivity.class);
											intent.putExtra("path", EditorStateHolder.lastOutputPath);
											intent.putExtra("exporttype", "2");
											intent.putExtra("date", mediaDatabase);
											intent.putExtra("isDraft", true);
											intent.putExtra("enableads", true);
											intent.putExtra("export2share", false);
											intent.putExtra("tag", 1);
											intent.putExtra("contest_id", contestId);
											intent.putExtra("isClip1080p", isClip1080p);
											intent.putExtra("name", outputPath);
											intent.putExtra("ordinal", ordinal);
											VideoEditorApplication.shareEntryState = 0;
											if (true == FxConfig.lockAspect) {
												videoPlayer.getView().setVisibility(View.INVISIBLE);
											}
											videoPlayer.release();

											appContext.startActivity(intent);
											DisplayConfig.outputMode = false;
											DisplayConfig.outputFlag = false;
											FxConfig.checkedFlag = false;
											DebugLog.logInfo("EditorActivity",
													"Set MyView.outPutMode----2 = " + DisplayConfig.outputMode);
											isEditMode = false;
											CrashReporter.getInstance().clear();
											if (exportDialog != null && exportDialog.isShowing()) {
												exportDialog.dismiss();
											}
											exportDialog = null;

											((Activity) appContext).finish();
											break;
										}
										default:
											break;
									}
								}

							};

							String path = mediaClip.path;
							new Thread(new Runnable() {
								@Override
								public void run() {
									CrashReporter.getInstance().record(videoPlayer.getRenderInfo(), 3);
									// The output name is chosen before copying, and case 1 hands
									// it to ShareActivity.
									EditorStateHolder.lastOutputPath = StoragePaths.getOutputDir()
											+ StoragePaths.getOutputFileName(EditorOldActivity.this,
											".mp4",
											outputPath);
									if (FileUtils.copyFile(path, EditorStateHolder.lastOutputPath, handler)) {
										handler.sendEmptyMessage(1);
									} else {
										handler.sendEmptyMessage(2);
									}

								}
							}).start();
						}
					}

					break;
				}
				case 22: {
					// export progress
					if (isEditMode) {
						Bundle data = msg.getData();
						exportState = data.getInt("state");
						int progress = data.getInt("progress");
						CrashReporter.getInstance().logProgress("" + progress);

						if (exportProgressBar != null && exportProgressText != null) {
							exportProgressBar.setProgress(progress);
							exportProgressText.setText(getResources().getString(
									R.string.export_output_title)
									+ String.format("   %d/100", progress));
						}

						// muxer
						if (1 == exportState) {
							exportProgressText.setText(R.string.export_output_muxer_tip);
						} else if (exportState == 0) {
						}

						// With lockAspect, progress is also mirrored to a notification, and
						// exportNotifier is created on first use.
						if (FxConfig.lockAspect) {
							LyricItem item = new LyricItem();
							item.title = getResources().getString(
									R.string.app_name);
							item.duration = progress;
							item.coverPath = "";
							item.lyric = "";

							if (1 == exportState) {
								// muxer
								exportProgressText.setText(R.string.export_output_muxer_tip);
								String stringExportMuxer = getString(R.string
										.export_output_muxer_tip);
								item.artist = stringExportMuxer;
							} else if (exportState == 0) {
								item.artist = getString(R.string.export_output_title);
							}
							if (exportNotifier == null) {
								exportNotifier = new BadgeNotifier(EditorOldActivity.this);
							}
							exportNotifier
									.updateProgress(item, false);
						}

					}
					break;
				}
				case 23: {
					// export cancelled
					DisplayConfig.outputMode = false;
					DisplayConfig.outputFlag = false;
					FxConfig.checkedFlag = false;
					DebugLog.logInfo("EditorActivity", "Set MyView.outPutMode----4 = " + DisplayConfig.outputMode);
					isEditMode = false;
					fxPlayCurTime = 0;

					if (exportDialog != null && exportDialog.isShowing()) {
						exportDialog.dismiss();
					}
					exportDialog = null;
					if (FxConfig.lockAspect) {
						if (exportNotifier != null) {
							exportNotifier
									.updateProgress(null, true);
						}
					}
					// clipIndex and clipOffset are passed back to FxManager when an export is
					// cancelled.
					FxManager.setScreenSize(clipIndex, clipOffset);

					exportAborted = true;
					// exportAborted must be set before this message is queued, so that message 24
					// takes the abort path. That path deletes the partial file and resets instead
					// of opening the share screen.
					uiHandler2.sendEmptyMessage(24);
					break;
				}
				case 24: { // FX_STATE_VIDEO_EXPORT_END
					// The global output flags are cleared before anything else, so the preview
					// renders normally again.
					DisplayConfig.outputMode = false;
					DisplayConfig.outputFlag = false;
					FxConfig.checkedFlag = false;
					DebugLog.logInfo("EditorActivity", "Set MyView.outPutMode----5 = " + DisplayConfig.outputMode);
					isEditMode = false;

					CrashReporter.getInstance().clear();
					VideoEncoder.ReleaseEncodingBuffer();
					DebugLog.logInfo("showExportDialog", "showExportDialog---00000");
					if (exportDialog != null && exportDialog.isShowing()) {
						DebugLog.logInfo("showExportDialog", "showExportDialog---aaaaa");
						exportDialog.dismiss();
					}
					exportDialog = null;

					// On abort, the partial output file is removed and the project is rebuilt
					// through message 8. The share screen is never opened.
					if (exportAborted) {
						fxPlayCurTime = 0;
						videoPlayer.pause();
						FileUtils.deleteFile(EditorStateHolder.lastOutputPath);
						exportAborted = false;
						DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
						uiHandler2.sendEmptyMessage(8);
						break;
					}

					if (FxConfig.lockAspect) {
						if (exportNotifier != null) {
							LyricItem item = new LyricItem();
							item.title = getResources().getString(
									R.string.app_name);
							item.duration = 100;
							item.coverPath = "";
							item.lyric = "";
							String stringExportComplete = getResources().getString(R.string
									.export_output_complete);
							item.artist = stringExportComplete;
							item.category = "activity.ShareActivity";
							exportNotifier
									.updateProgress(item, false);
						}
					}

					if (DisplayConfig.exportRate > 5 && FxConfig.hasPaidAccess(appContext)) {
						HashMap<String, String> map = new HashMap<>();
						map.put("appver", DeviceInfo
								.getVersionName(appContext));
						map.put("rate", "1-" + DisplayConfig.exportRate);
						map.put("passtime", DisplayConfig.passTime + "");
						map.put("outwh", DisplayConfig.outWidth + "*"
								+ DisplayConfig.outHeight);
						map.put("phonewh", screenWidth + "*" + screenHeight);
						map.put("os:", DeviceInfo.getSdkInt() + "");
						map.put("cpuname", DeviceInfo.getCpuName());
						map.put("cpunum", DeviceInfo.getCpuCoreCount() + "");
						map.put("cpufreq", DeviceInfo.getCpuMaxFreq());
						map.put("model", DeviceInfo.getModel());
					}

					VideoEditorApplication.getInstance().addExportedVideo(EditorStateHolder.lastOutputPath,
							!TextUtils.isEmpty(outputPath), ordinal);
					Intent intent = new Intent();
					intent.setClass(appContext, ShareActivity.class);
					intent.putExtra("path", EditorStateHolder.lastOutputPath);
					intent.putExtra("exporttype", "3");
					intent.putExtra("serializableImgData", mediaDatabase);
					intent.putExtra("tag", 1);
					intent.putExtra("isDraft", true);
					intent.putExtra("enableads", true);
					intent.putExtra("export2share", true);
					intent.putExtra("contest_id", contestId);
					intent.putExtra("isClip1080p", isClip1080p);
					intent.putExtra("name", outputPath);
					intent.putExtra("ordinal", ordinal);

					VideoEditorApplication.shareEntryState = 0;
					// The output path is put into the intent above before lastOutputPath is
					// cleared at the end of this case.
					appContext.startActivity(intent);
					((Activity) appContext).finish();

					// The player is released only after the share screen has been started.
					if (true == FxConfig.lockAspect) {
						videoPlayer.getView().setVisibility(View.INVISIBLE);
					}
					videoPlayer.release();
					EditorStateHolder.lastOutputPath = null;
					break;
				}
				case 25:
					clipManager.changeSubtitles(mediaDatabase);
					break;
				case 26: { // FX_STATE_PLAY_VIDEO_PREPARED
					// While the user is dragging, player callbacks are ignored, since the drag
					// handler owns the position.
					if (isDragging) {
						break;
					}
					boolean force = msg.getData().getBoolean("state");
					// Repeated prepared callbacks at the same timeline time are ignored, unless a
					// trim seek is pending or the sender sets "state" to force one.
					if (!isTrimming && lastPreparedTime == fxPlayCurTime && !force) {
						DebugLog.logInfo("Seek", "prepared: break; fx_play_cur_time:" + fxPlayCurTime);
						break;
					}
					lastPreparedTime = fxPlayCurTime;
					int tmpCurClipIndex = clipManager.getClipIndexByTime(videoPlayer.getCurrentTime());

					ArrayList<MediaClipEntity> dataSet = clipManager.getFxData().getClipList();

					DebugLog.logInfo("ClearVideoPath",
							"EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmpCurClipIndex);

					if (dataSet != null && dataSet.size() != 0) {
						MediaClipEntity clipCur = dataSet.get(tmpCurClipIndex);
						if (clipCur.type != FxClipType.Image) {
							// This is the offset into the source file: timeline time minus the
							// clip's timeline start plus its trim start. For example, 7.2 s on the
							// timeline, a clip starting at 5.0 s and 1.0 s trimmed give 3.2 s, so
							// the player seeks to 3210 ms, the extra 10 ms included.
							float local_time = (fxPlayCurTime - clipCur.gVideoClipStartTime) + clipCur.trimStartTime;
							DebugLog.logInfo("Seek", "prepared: fx_play_cur_time:" + fxPlayCurTime +
									" clipCur1.gVideoClipStartTime:" + clipCur.gVideoClipStartTime +
									" clipCur1.trimStartTime:" + clipCur.trimStartTime);
							DebugLog.logInfo("Seek",
									"prepared: local_time:" + local_time + " needSeekVideo:" + isTrimming);
							if (clipCur.trimStartTime > 0 || isTrimming) {
								// Offsets of 0.1 s or less are not sought, since playing from the
								// start is close enough. A pending trim seek always seeks.
								if (local_time > 0.1 || isTrimming) {
									uiHandler2.postDelayed(new Runnable() {

										@Override
										public void run() {
											DebugLog.logInfo("Seek",
													"seekVideo EditorActivity" +
															".EditorActivityStatesEntity." +
															"FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
											if (videoPlayer != null) {
												videoPlayer.seekTo((int) (local_time * 1000) + 10);
											}
										}
									}, 0);
								}
								isTrimming = false;
							}
							uiHandler2.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (videoPlayer != null) {
										videoPlayer.playVideo();
									}
								}
							}, 0);
						}
					}
					break;
				}
				case 27: { // FX_STATE_PLAY_VIDEO_SEEK_COMPLETE
					if (isDragging) {
						break;
					}
					// A negative or stale clip index is recomputed from the player's current time
					// before indexing the list.
					if (currentClipIndex < 0) {
						currentClipIndex = Integer.valueOf(
								clipManager.getClipIndexByTime(videoPlayer.getCurrentTime())).intValue();
					}
					int seek_complete = msg.getData().getInt("cur_time_seek_complete");
					ArrayList<MediaClipEntity> dataSet = clipManager.getFxData().getClipList();
					if (dataSet == null || dataSet.size() == 0) {
						break;
					}
					if (currentClipIndex >= dataSet.size()) {
						currentClipIndex = Integer.valueOf(
								clipManager.getClipIndexByTime(videoPlayer.getCurrentTime())).intValue();
					}
					MediaClipEntity clipCur = dataSet.get(currentClipIndex);
					float start = clipCur.trimStartTime;
					// The player reports a source-file position in milliseconds, which maps back
					// to timeline time as clip start plus (position minus trim start). For
					// example, a clip at 4 s, 1.5 s trimmed and a seek completing at 2500 ms give
					// 5.0 s.
					float new_time_float = clipManager.getMediaClipStartTime(currentClipIndex)
							+ ((seek_complete / 1000.0f) - start);
					DebugLog.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete="
							+ seek_complete + " trimStartTime=" + start + " new_time_float=" + new_time_float);

					break;
				}
				case 29: { // FX_STATE_PLAY_VIDEO_TRIM_OK
					DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
					String state = msg.getData().getString("state");
					uiHandler2.sendEmptyMessage(8);
					// "play" resumes from the saved position alpha with the services stopped.
					// "exit" reloads the file and parks the player at 0.
					if (state.equals("play")) {
						uiHandler2.post(new Runnable() {
							@Override
							public void run() {
								videoPlayer.setPlayState(1);
								videoPlayer.seekToSeconds(alpha);
								videoPlayer.play();
								stopAllServices();
							}
						});
					} else if (state.equals("exit")) {
						uiHandler2.post(new Runnable() {
							@Override
							public void run() {
								videoPlayer.resetVideoFilePath();
								videoPlayer.setPlayState(-1);
								videoPlayer.seekToSeconds(0.0f);
							}
						});
					}
					break;
				}
				case 30: { // FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO
					Bundle data = msg.getData();
					int trim_start_time = data.getInt("trim_start_time");
					int trim_end_time = data.getInt("trim_end_time");
					int trim_select_thumb = data.getInt("trim_select_thumb");
					// Adjusting trim handles stops playback so that the preview can show the frame
					// under the selected handle: 0 is the start handle, 1 is the end handle.
					if (videoPlayer != null && videoPlayer.isPlaying()) {
						videoPlayer.pausePlayback();
						videoPlayer.stopVideo();
						btnPlay.setBackgroundResource(R.drawable.btn_preview_play_select);
						btnPlay.setVisibility(View.VISIBLE);
					}
					DebugLog.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO trim_select_thumb=" + trim_select_thumb);
					if (trim_select_thumb == 0) {
						DebugLog.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trim_start_time);
						videoPlayer.seekTo(trim_start_time);
					} else if (trim_select_thumb == 1) {
						DebugLog.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trim_end_time);
						videoPlayer.seekTo(trim_end_time);
					}
					break;
				}
				case 37:
					refreshThemeList();
					break;
				case 38:
					handlePlayState(10);
					break;
				case 40:
					if (pendingSeekOnLoad) {
						int arg1 = msg.arg1;
						// A non-negative arg1 is a seek target in milliseconds. A negative arg1
						// means the start of the current clip.
						float seekTime = arg1 >= 0 ? arg1 / 1000.0f
								: clipManager.getMediaClipStartTime(currentClipIndex);
						videoPlayer.seekToSeconds(seekTime);
						pendingSeekOnLoad = false;
					}
					break;
				case 41:
					handlePlayState(12);
					break;
				case 42: {
					DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_THEME_EFFECT");
					uiHandler2.sendEmptyMessage(8);
					break;
				}
				case 44: {
					// isPreviewMode guards against re-entry while the sounds are rebuilt unmuted.
					if (!isPreviewMode && clipManager != null) {
						isPreviewMode = true;
						mediaDatabase.isVideosMute = false;
						clipManager.changeSounds(mediaDatabase);
						isPreviewMode = false;
					}
					break;
				}
				case 45:
					changeGlViewSize(true);
					break;
				case 46:
				case 47:
					// clickThrottleActive drops repeat requests until the current music update
					// finishes. Message 47 updates on a worker thread, and 46 updates inline, then
					// posts refresh type 8.
					if (!clickThrottleActive && clipManager != null) {
						clickThrottleActive = true;
						if (msg.what == 47) {
							if (loadingDialog == null) {
								loadingDialog = ProgressWheelDialog.createProgressDialog(EditorOldActivity.this);
							}
							showLoadingDialog();
							new Thread(new Runnable() {
								@Override
								public void run() {
									clipManager.updateMusicInBackground(mediaDatabase);
									clickThrottleActive = false;
								}
							}).start();
							break;
						}
						clipManager.updateMusic(mediaDatabase);
						Message message1 = new Message();
						message1.what = 54;
						message1.obj = 8;
						uiHandler2.sendMessage(message1);
					}
					break;
				case 54: {
					int refreshType = (Integer) msg.obj;
					switch (refreshType) {
						case 0:
						case 8:
						case 10: {
							// Type 8 skips the music panel refresh. Types 0 and 10 also refresh
							// it. All three re-arm autoPlay, schedule the automatic clip reselect
							// and release the throttle.
							if (refreshType != 8) {
								refreshMusicPanel();
							}
							refreshTimeline();
							if (!isEditMode && autoPlay && !videoPlayer.isPlaying()) {
								togglePlayback(videoPlayer.isPlaying(), true);
							}
							autoPlay = true;
							uiHandler2.postDelayed(new Runnable() {
								@Override
								public void run() {
									Message message = new Message();
									message.what = 6;
									message.obj = Integer.valueOf(clipManager.getClipIndexByTime(fxPlayCurTime)).intValue();
									message.arg1 = 1;
									uiHandler2.sendMessage(message);
								}
							}, 200);
							clickThrottleActive = false;
							break;
						}
						default:
							break;
					}
					break;
				}
				default:
					break;
			}
		}
	};

	boolean isResumed = false;
	private boolean filterDirty = false;
	private boolean musicChanged = false;
	private boolean isPendingSeek = false;
	private int selectedThemeIndex = 0;
	private float lastSeekTime = 0.0f;

	private ServiceConnection audioConnection;
	private ServiceConnection voiceConnection;
	private ServiceConnection fxConnection;

	private final int audioRequestCode = -1;
	private final int voiceRequestCode = 0;
	private final int fxRequestCode = 1;

	int clipStartIndex = 0;
	int marginLeft = 0;
	int marginTop = 0;
	int bottomMargin = 0;
	int marginRight = 0;
	int selectedToolIndex = -1;
	private boolean isViewReady = false;
	private boolean pendingSeekOnLoad = false;
	Dialog exportDialog = null;
	SeekBar exportProgressBar = null;
	TextView exportProgressText = null;
	boolean exportAborted = false;
	boolean isEditMode = false;

	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 3: {
					DownloadTask item = (DownloadTask) msg.getData().getSerializable("item");
					if (item != null) {
						if (themeAdapter != null) {
							themeAdapter.notifyDataSetChanged();
						}
						// A download is flagged when free storage is less than the bytes still to
						// fetch (fileSize minus downloadLength). In that case the network check is
						// skipped.
						if (DeviceUtils.getAvailableStorage() < item.fileSize - item.downloadLength) {
							ResourceToastHelper.showToast(R.string.download_sd_full_fail, -1, 0);
							break;
						}
						if (!NetworkUtil.isNetworkAvailable(appContext)) {
							ResourceToastHelper.showToast(R.string.network_bad, -1, 0);
						}
					}
					break;
				}
				case 4: {
					int materialId = msg.getData().getInt("materialID");
					if (themeAdapter != null) {
						themeAdapter.notifyDataSetChanged();
					}
					if (themeListView != null) {
						// Views in the theme list are found by tags built from the material id
						// ("pb", "iv_down", "tv_process" plus id).
						VerticalProgressBar bar = (VerticalProgressBar) themeListView.findViewWithTag("pb" + materialId);
						if (bar != null && bar.getVisibility() != View.GONE) {
							bar.setVisibility(View.GONE);
						}
						ImageView downIcon = (ImageView) themeListView.findViewWithTag("iv_down" + materialId);
						if (downIcon != null && downIcon.getVisibility() != View.GONE) {
							downIcon.setVisibility(View.GONE);
						}
					}
					break;
				}
				case 5: {
					int materialId = msg.getData().getInt("materialID");
					int process = msg.getData().getInt("process");
					// A zero progress report is ignored, so the bar appears only once bytes
					// arrive.
					if (themeListView != null && process != 0) {
						VerticalProgressBar bar = (VerticalProgressBar) themeListView.findViewWithTag("pb" + materialId);
						if (bar != null) {
							if (bar.getVisibility() != View.VISIBLE) {
								bar.setVisibility(View.VISIBLE);
							}
							bar.setMax(100);
							bar.setProgress(process);
						}
						ImageView downIcon = (ImageView) themeListView.findViewWithTag("iv_down" + materialId);
						if (downIcon != null && downIcon.getVisibility() != View.GONE) {
							downIcon.setVisibility(View.GONE);
						}
						TextView processText = (TextView) themeListView.findViewWithTag("tv_process" + materialId);
						if (processText != null) {
							if (processText.getVisibility() != View.VISIBLE) {
								processText.setVisibility(View.VISIBLE);
							}
							processText.setText(process + "%");
						}
					}
					break;
				}
				default:
					break;
			}
		}
	};

	boolean isHighlighted = false;
	private int downloadingCount = 0;
	private int downloadedCount = 0;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	private long lastClickTime2 = 0;
	private long lastUpdateTime = 0;
	// a press held longer than a second opens the toolbox item
	private View.OnTouchListener longPressTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastClickTime2 = System.currentTimeMillis();
					break;

				case MotionEvent.ACTION_UP:
					lastUpdateTime = System.currentTimeMillis();
					// Only presses longer than 1000 ms act. The view's tag must parse as the
					// integer item position.
					if (lastUpdateTime - lastClickTime2 > 1000) {

						int i = Integer.parseInt(v.getTag().toString());
						onToolboxItemClick(null, v, i, 0L);

					}

					break;

				default:

					break;
			}
			// Returning false leaves the event to the view's other handlers.
			return false;
		}
	};

	private EditorMenuAdapter menuAdapter = null;
	Dialog exportDialog2 = null;
	private RadioGroup dialogRadioGroup = null;

	private class EditorEventListener implements EventListener {
		@Override
		public void deliver(Event event) {
			switch (event.getType()) {
				// Event types 6 to 9 all refresh the theme adapter.
				case 6:
				case 7:
				case 8:
				case 9:
					refreshAdapterTheme2();
					break;
				default:
					break;
			}
		}
	}

	public EditorOldActivity() {
		logTag = "EditorActivity";

		audioConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// The field is nulled on disconnect. Every handler checks it for null before use.
				audioService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Each service connection loads its clips from mediaDatabase, aligns itself to the
				// player's current time in milliseconds, takes the player as its clock and starts.
				// mediaDatabase must therefore be set before any bind.
				audioService = ((AudioClipService.AudioBinder) service).getService();
				if (audioService != null) {
					audioService.setSoundClips(mediaDatabase.getSoundList());
					if (videoPlayer != null) {
						audioService.setTimelinePosition((int) (videoPlayer.getCurrentTime() * 1000));
					}
					audioService.setPlayerController(videoPlayer);
					audioService.startPlay();
				}
			}
		};

		voiceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				voiceService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				voiceService = ((VoiceClipService.VoiceBinder) service).getService();
				if (voiceService != null) {
					voiceService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
					voiceService.setSoundClips(mediaDatabase.getVoiceList());
					if (videoPlayer != null) {
						voiceService.setTimelinePosition((int) (videoPlayer.getCurrentTime() * 1000));
					}
					voiceService.setTimelineController(videoPlayer);
					voiceService.startPlay();
				}
			}
		};

		fxConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				fxSoundService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				fxSoundService = ((FxSoundService.LocalBinder) service).getService();
				if (fxSoundService != null) {
					fxSoundService.setClips(mediaDatabase.getFxSoundEntityList());
					if (videoPlayer != null) {
						fxSoundService.setTimelinePos((int) (videoPlayer.getCurrentTime() * 1000));
					}
					fxSoundService.setRenderView(videoPlayer);
					fxSoundService.startPlay();
				}
			}
		};
	}
}
