/*
 * Plays a list of trimmed segments of one video as a single continuous timeline and hands the trim
 * to ShareActivity for export. onCreate loads the segment list and sums its durations, then shows
 * either the default or the VLC surface depending on the file extension. That surface's creation
 * callback opens the player, and its prepared event seeks to the first segment and starts
 * playback. Player callbacks and the 50 ms timer task are all posted as Messages to
 * messageHandler, which updates the UI on the main thread. The timer thread and the handler both
 * read and write current_clip_index and accumulated_time, which map the player position onto the
 * timeline.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.mSeekbar;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.StringUtils;
import com.obsavel.videoeditor.activity.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;
import org.dradelor.videoeditor.database.MediaClipTrim;

public class TrimMultiClipPreviewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener, AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener,
		AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnPreparedListener,
		AbsMediaPlayer.OnProgressUpdateListener, AbsMediaPlayer.OnVideoSizeChangedListener {

	private static String TAG = "TrimClipPreviewActivity";
	private static String PATH_EXTRA_KEY = "path";
	/**
	 * Created in initMessageHandler from onCreate, so it runs on the main thread; every player
	 * callback, timer tick and seek-bar event reaches the UI through it.
	 */
	private Handler messageHandler; // 消息处理者

	private android.support.v7.widget.Toolbar toolbar;// 设置支持ToolBar
	File outputDir;// 存放输出文件的目录
	File tempDir;// 存放临时文件的目录
	private String inputPath;
	private String clipName;// 待处理的文件名字
	private String editorType;// 视频或图片编辑标记
	private Context context;

	// 播放、暂停按钮
	private Button playButton;
	private RelativeLayout seekBarLayout;// 底部播放进度条及时长控制layout
	private mSeekbar seekBar; // 底部播放进度条
	private TextView currentTimeView;// 播放进度条当前时间
	private TextView totalTimeView;// 播放进度条总时长
	// 程序最终输出到SD卡上的文件的路径
	private String outputPath;

	private ArrayList<String> inputPathList = new ArrayList<String>();// 待处理的文件路径的list

	private boolean isPrepared; // 是否已经准备好播放
	// 播放媒体音频、视频所需参数
	private SurfaceView defSurfaceView; // 默认播放
	private SurfaceHolder defSurfaceHolder; // 默认播放
	private SurfaceView vlcSurfaceView; // VLC播放
	private SurfaceHolder vlcSurfaceHolder; // VLC播放
	private boolean isReady = false; // 是否准备好播放
	private AbsMediaPlayer mediaPlayer = null; // 媒体播放器
	private ArrayList<String> playlist = null; // 播放列表
	private int selectedIndex = -1; // 当前播放的列表序号
	private boolean mediaReady = false; // 是否媒体准备就绪
	private boolean playbackStarted = false; // 是否已启动播放
	// 当前播放位置
	private int positionMs = -1; // 播放当前位置
	private int durationMs = -1; // 视频播放总时长
	private int displayMode = 0; // 显示模式
	private int currentPosition; // 当前播放位置
	private int trim_start; // 播放截取起始位置
	private int trim_end; // 播放截取结束位置
	private int export_start;
	private int export_duration;
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static TrimMultiClipPreviewActivity g_player_activity;
	/* 多段裁剪支持 */
	private ArrayList<MediaClipTrim> clip_list = null;
	/**
	 * Sum of every segment's duration in milliseconds, used as the seek bar maximum and the
	 * total-time label.
	 */
	private int total_duration = 0;
	private Timer m_timer = null;
	private ProgressTimerTask m_timer_task = null;
	/**
	 * Timer period in milliseconds, also used as look-ahead so a segment switch happens one tick
	 * before its endTime is reached.
	 */
	private final int TICK_INTERVAL = 50;
	/**
	 * Index into clip_list of the segment being played; the timer task, the completion case and
	 * the seek case all move it.
	 */
	private int current_clip_index = 0;
	/**
	 * Timeline milliseconds covered by the segments before current_clip_index, added to the
	 * in-segment offset to get the displayed time.
	 */
	private int accumulated_time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoEditorApplication.getInstance().previewState = null;
		Tools.init();
		setContentView(R.layout.trim_clip_preview_activity);
		context = this;
		g_player_activity = this;

		/* 获取视频文件片段列表 */
		clip_list = VideoEditorApplication.trimClipList;
		// The list in VideoEditorApplication.trimClipList takes precedence over the "clipList"
		// intent extra; if neither exists, the activity shows a toast and closes.
		if (clip_list == null) {
			clip_list = getIntent().getParcelableArrayListExtra("clipList");
		}
		if (clip_list == null) {
			ResourceToastHelper
					.showWithDuration(context.getResources()
							.getString(R.string.no_add_video_trim_clip_toast),
							-1, Toast.LENGTH_LONG);
			finish();
			return;
		}
		// For example, durations 5000, 3000 and 4000 give total_duration 12000.
		for (int i = 0; i < clip_list.size(); i++) {
			total_duration += clip_list.get(i).duration;
		}
		// Must run after the sum, because initSeekBar writes total_duration into the total-time
		// label.
		initSeekBar();// 初始化底部播放进度条
		initViews(); // 初始化选择页面资源控件
		// The handler must exist before the surfaces are created, since the player callbacks post
		// to it as soon as the player is opened.
		initMessageHandler(); // 初始化消息处理者
		// 从intent加载播放列表
		loadPlaylist();
		if (playlist == null || playlist.size() == 0) {
			finish();
			return;
		}
		// 初始化视图
		initSurfaces();
		// playlist holds at least one entry here, so selectedIndex was set by loadPlaylist.
		String uri = playlist.get(selectedIndex);
		DebugLog.logInfo("cxs", "uri=" + uri);
		// Making one surface visible decides which player kind its surfaceCreated callback will
		// open.
		updateSurfaceVisibility(uri, false);
	}

	/**
	 * 功能:保存并导出剪切截取的视频
	 */
	private void exportClip() {
		long needSpace;// 占sd卡的需要空间
		long fileSize = FileUtils.getFileSize(inputPath);
		// Estimates the output as 110% of the input size scaled by the trimmed share of the
		// duration; for example 10,240,000 with a 30000 of 60000 ms trim gives 5,632,000, then
		// 5500 after dividing by 1024, the figure shown as KB.
		needSpace = (long) (1.1 * fileSize
				* (((trim_end - trim_start) * 1.0f) / durationMs));
		needSpace = needSpace / 1024;

		// Selector passed to Tools.getAvailableStorageKb: 2 when
		// VideoEditorApplication.isSdCardStorage() is true, otherwise 1.
		int sdCard = 1;
		if (VideoEditorApplication.isSdCardStorage()) {
			sdCard = 2;
		}
		long availableSpace = Tools.getAvailableStorageKb(sdCard);
		long usedSpace = fileSize / 1024;
		Tools.showExportSpaceInfo(availableSpace, needSpace, 0, 0, usedSpace);
		if (needSpace > availableSpace) {
			// With two cards, the other storage is checked; if it has room, the user gets a dialog
			// to switch, and if not, a toast and the export stops.
			if (VideoEditorApplication.hasTwoSdCards) {
				int textResourceId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
				int prior = 1;
				long otherSpace = 0;
				if (sdCard == 1) {
					otherSpace = Tools.getAvailableStorageKb(2);
					textResourceId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					prior = 1;
				} else {
					otherSpace = Tools.getAvailableStorageKb(1);
					textResourceId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					prior = 0;
				}
				// prior is 1 when the current storage is 1 and 0 otherwise, and it is passed with
				// the matching tip text to ShareActivity.showSpaceWarning.
				if (needSpace < otherSpace) {
					ShareActivity.showSpaceWarning(this,
							textResourceId, prior);
				} else {
					ResourceToastHelper
							.showWithDuration(
									"Have two sd card~"
											+ getResources()
													.getString(
															R.string.noenough_space_ex)
											+ ","
											+ getResources()
													.getString(
															R.string.noenough_space_ex_need)
											+ " "
											+ needSpace
											+ " KB, "
											+ getResources()
													.getString(
															R.string.noenough_space_ex_cur)
											+ " " + otherSpace + " KB ", -1,
									6000);
					return;
				}
			} else {
				ResourceToastHelper
						.showWithDuration(
								"Only one sd card~"
										+ getResources()
												.getString(
														R.string.noenough_space_ex)
										+ ","
										+ getResources()
												.getString(
														R.string.noenough_space_ex_need)
										+ " "
										+ needSpace
										+ " KB, "
										+ getResources()
												.getString(
														R.string.noenough_space_ex_cur)
										+ " " + availableSpace + " KB ", -1,
								6000);
				return;
			}
		}

		outputDir = new File(StoragePaths.getOutputDirPath(3));
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		// A clip name with a non-empty base name gets a trim-style file name; otherwise a generic
		// output name with the same extension is used.
		if (StringUtils.isNotEmpty(FileUtils
				.getNameWithoutExtension(clipName))) {
			outputPath = outputDir
					+ "/"
					+ StoragePaths.getTrimFileName(context,
							"." + FileUtils.getExtension(clipName),
							clipName, 0);
		} else {
			outputPath = outputDir
					+ "/"
					+ StoragePaths.getOutputFileName(context,
							"." + FileUtils.getExtension(clipName), "");
		}
		DebugLog.logInfo("FileManager", "410outFilePath = " + outputPath);
		DebugLog.logInfo("cxs", "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");
		// 处理保存操作
		DebugLog.logInfo("TRIM_DEBUG", "111 $$ readyForVideoExport start:" + trim_start + ",trim_end:" + trim_end);
		// When no export span was set, the span falls back to trim_end minus trim_start, and a
		// negative start is clamped to 0.
		if (export_duration == 0)
			export_duration = trim_end - trim_start;
		if (export_start < 0) {
			export_start = 0;
		}
		// editType 5 with zero compress size; the end time is start plus duration.
		launchShareActivity(5, 0, 0, export_start, export_start
				+ export_duration);
	}

	protected void launchShareActivity(final int editType, final int compressWidth, final int compressHeight,
			final int startTime, final int endTime) {

		// An open ShareActivity that has not begun exporting is closed first so the new one
		// replaces it.
		if (ShareActivity.instance != null && !ShareActivity.instance.isExportStarted) {
			ShareActivity.instance.finish();
		}

		// The preview player is released before leaving, so export does not compete with playback;
		// onResume resets the playback state on return.
		stopAndReleasePlayer();

		Intent intent = new Intent();
		intent.setClass(context, ShareActivity.class);
		intent.putExtra("editor_type", editorType);
		intent.putExtra("path", "");
		intent.putExtra("exporttype", "1");
		intent.putExtra("exportduration", 0);
		intent.putExtra("tag", 2);
		intent.putExtra("enableads", true);
		intent.putExtra("export2share", true);

		Bundle bundle = new Bundle();
		bundle.putInt("editType", editType);
		bundle.putStringArrayList("inputPathList", inputPathList);
		bundle.putString("outputPath", outputPath);
		bundle.putString("outputPath2", "");
		bundle.putInt("startTime", startTime); // 开始时间
		bundle.putInt("endTime", endTime); // 结束时间
		bundle.putInt("compressWidth", compressWidth);
		bundle.putInt("compressHeight", compressHeight);

		// The trim parameters travel as one nested bundle under "trim_bundle", while the top-level
		// extras describe the export mode.
		intent.putExtra("trim_bundle", bundle);

		// Resets the shared export state before ShareActivity starts.
		VideoEditorApplication.shareState = 0;
		context.startActivity(intent);
	}

	public void initViews() {
		// 在初始化的时候得到上一个类所传递过来的路径+名字和编辑器类型
		clipName = getIntent().getStringExtra("name");
		inputPath = getIntent().getStringExtra(PATH_EXTRA_KEY);
		editorType = getIntent().getStringExtra("editor_type");
		inputPathList.add(inputPath);
		// 时间戳
		SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmm");
		// 时间戳
		Date today = new Date();
		String timetamp = sdf.format(today);
		// 进度提示信息对话框
		createProgressDialog(this, getString(R.string.editor_triming));
		outputDir = new File(StoragePaths.getOutputDirPath(3));
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}

		tempDir = new File(
				StoragePaths.getTmpDir(3));
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.title_preview));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);

		// 初始化播放按钮
		playButton = (Button) findViewById(R.id.img_video);

		// Toggles between pause and start; each start reschedules the progress timer so exactly
		// one task is ticking.
		playButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						playButton
								.setBackgroundResource(R.drawable.btn_preview_play_select);
					} else {
						mediaPlayer.start();
						startProgressTimer();
						playButton
								.setBackgroundResource(R.drawable.btn_preview_pause_select);
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_trim_multiclip_preview_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The toolbar up button takes the same path as the back key, which releases the player and
		// returns RESULT_OK.
		if (id == android.R.id.home){
			onBackPressed();
		} else if (id == R.id.action_trim_multi_export) {
			DebugLog.logInfo("cxs", "Ultracut_preview_click_save");
			// Playback is paused before the space check so the position does not move while export
			// is prepared.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			exportClip();
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		/* ShareActivity结束标记置位时,重置播放状态 */
		if (ShareActivity.exportFinished == true) {
			// After an export finishes, these resets let the next prepared event restart playback
			// from the first segment.
			playbackStarted = false;
			current_clip_index = 0;
			accumulated_time = 0;
			ShareActivity.exportFinished = false;
		}
	}

	protected void openMediaPlayer(boolean useDefPlayer, String uri,
			SurfaceHolder holder) {
		// Listeners are registered before prepareAsync so the prepared, error and size events
		// reach this activity; the result of preparing arrives later as message 16389.
		mediaPlayer = AbsMediaPlayer.getMediaPlayer(useDefPlayer);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnProgressUpdateListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.reset();
		mediaPlayer.setDisplay(holder);
		mediaPlayer.setDataSource(uri);
		mediaPlayer.prepareAsync();
		mediaPlayer.setFrameGrabMode(0);
	}

	protected void initSurfaces() {

		// Both surfaces get callbacks, but only the visible one is created, so only one player is
		// opened; each callback passes its own kind to openMediaPlayer and destroyMediaPlayer.
		vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
		vlcSurfaceHolder = vlcSurfaceView.getHolder();
		vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

			// Opens the VLC-backed player (useDefPlayer false) on the selected playlist entry as
			// soon as this surface exists.
			public void surfaceCreated(SurfaceHolder holder) {
				openMediaPlayer(
						false,
						playlist.get(selectedIndex),
						vlcSurfaceHolder);
			}

			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				if (vlcSurfaceView.getVisibility() == View.VISIBLE) {

				}
				mediaPlayer.setDisplay(holder);
			}

			// Passing false releases the player only if it is not the default player.
			public void surfaceDestroyed(SurfaceHolder holder) {
				DebugLog.logVerbose("emmaplayer", "destroyMediaPlayer\n");
				destroyMediaPlayer(false);
			}
		});
		vlcSurfaceView.setOnTouchListener(this);

		defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
		defSurfaceView.setOnTouchListener(this);

		defSurfaceHolder = defSurfaceView.getHolder();
		defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Same wiring for the default player, opened with useDefPlayer true.
		defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

			public void surfaceCreated(SurfaceHolder holder) {
				openMediaPlayer(
						true,
						playlist.get(selectedIndex),
						defSurfaceHolder);
			}

			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				mediaPlayer.setDisplay(holder);
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				destroyMediaPlayer(true);
			}
		});
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void onClick(View v) {

	}

	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
		// This callback and the ones below forward player events as Messages, so any UI work
		// happens on the handler's thread and not on the player's callback thread.
		final Message msg = new Message();
		msg.obj = mp;
		msg.what = 16385; // 缓冲更新
		msg.arg1 = percent;
		messageHandler.sendMessage(msg);
	}

	public void onCompletion(AbsMediaPlayer mp) {
		final Message msg = new Message();
		msg.obj = mp;
		msg.what = 16386; // 播放完成
		messageHandler.sendMessage(msg);
	}

	public boolean onError(AbsMediaPlayer mp, int what, int arg1) {
		final Message msg = new Message();
		msg.obj = mp;
		msg.what = 16387; // 播放出错
		msg.arg1 = what;
		msg.arg2 = arg1;
		messageHandler.sendMessage(msg);

		return true;
	}

	public boolean onInfo(AbsMediaPlayer mp, int what, int arg1) {
		final Message msg = new Message();
		msg.obj = mp;
		msg.what = 16388; // 播放信息
		msg.arg1 = what;
		msg.arg2 = arg1;
		messageHandler.sendMessage(msg);

		return true;
	}

	public void onPrepared(AbsMediaPlayer mp) {
		final Message msg = new Message();
		msg.obj = mp;
		msg.what = 16389; // 准备完成
		// The duration travels in arg2 and is read by the prepared case of the handler.
		int duration = mp.getDuration();
		msg.arg2 = duration;

		messageHandler.sendMessage(msg);
	}

	public void onProgressUpdate(AbsMediaPlayer mp, int curTimeSec,
			int totalTimeSec) {
		DebugLog.logInfo(TAG, "onProgressUpdate time:" + curTimeSec
				+ " length:" + totalTimeSec);
	}

	public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width,
			int height) {
		final Message msg = new Message();
		msg.obj = mp;
		msg.what = 16391; // 视频尺寸变化
		msg.arg1 = width;
		msg.arg2 = height;
		messageHandler.sendMessage(msg);
	}

	protected void destroyMediaPlayer(boolean withDefPlayer) {
		DebugLog.logInfo("TEST", "$$$ destroyMediaPlayer");
		if (mediaPlayer != null) {
			// The player's own timer is stopped even when the release below is skipped.
			mediaPlayer.setTimerStop(true);
		}
		// Releases only when the player kind matches the surface being destroyed, so tearing down
		// the hidden surface leaves the active player alone.
		if (mediaPlayer != null && withDefPlayer == isDefMediaPlayer(mediaPlayer)) {
			mediaPlayer.setDisplay(null);
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 判定播放器是否是系统播放器
	 *
	 * @param player
	 *            AbsMediaPlayer
	 * @return 播放器是系统播放器返回true，否则返回false
	 */
	private static boolean isDefMediaPlayer(final Object player) {
		// Compares exact class names, so a subclass of DefMediaPlayer does not count as the
		// default player.
		return player.getClass().getName()
				.compareTo(DefMediaPlayer.class.getName()) == 0;
	}

	protected void loadPlaylist() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// A VIEW intent plays its data URI as a one-entry playlist at index 0; any other intent
		// supplies the "playlist" and "selected" extras.
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			String uri = intent.getDataString();
			// Returning early leaves playlist null, and onCreate's own check then finishes the
			// activity.
			if (TextUtils.isEmpty(uri)) {
				return;
			} else {
				selectedIndex = 0;
				playlist = new ArrayList<String>();
				playlist.add(uri);
			}
		} else {
			selectedIndex = intent.getIntExtra("selected", 0);
			playlist = intent.getStringArrayListExtra("playlist");
		}
		if (playlist == null || playlist.size() == 0) {
			finish();
		}
	}

	private void startProgressTimer() {
		// The daemon Timer is kept and reused; only the task is replaced.
		if (m_timer != null) {
			m_timer.purge();
		} else {
			m_timer = new Timer(true);
		}

		// A cancelled TimerTask cannot be scheduled again, so the old one is cancelled and a new
		// instance is created, leaving one task running.
		if (m_timer_task != null) {
			try {
				m_timer_task.cancel();
				m_timer_task = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		m_timer_task = new ProgressTimerTask();
		// Fires at once and then every TICK_INTERVAL ms until it is cancelled.
		m_timer.schedule(m_timer_task, 0, TICK_INTERVAL);
	}

	/**
	 * Runs on the Timer thread; it converts the player position, which is in source-file time,
	 * into timeline time and jumps between segments.
	 */
	private class ProgressTimerTask extends TimerTask {
		public void run() {
			boolean video_end = false;
			int time = 0;
			int current_time = 0;

			DebugLog.logInfo(TAG, "VideoPlayerTimerTask running~");
			try {
				// Ticks while paused do nothing, so the task can stay scheduled across pauses.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					time = mediaPlayer.getCurrentPosition();

					if (durationMs == 0) {
						durationMs = mediaPlayer.getDuration();
					}
					// A negative position is replaced by trim_start, or 0 if that is negative.
					if (time < 0) {
						time = (trim_start >= 0) ? trim_start : 0;
					}

					positionMs = time;
					currentPosition = positionMs;
					DebugLog.logInfo(TAG, "VideoPlayerTimerTask time:" + time);
					if (trim_end <= 0) {
						trim_end = durationMs;
						DebugLog.logInfo(TAG, "VideoPlayerTimerTask trim_end:" + trim_end);
					}

					int start_time = clip_list.get(current_clip_index).startTime;
					int end_time = clip_list.get(current_clip_index).endTime;
					// For example, with segment 1 starting at 10000, a position of 11000 and
					// accumulated_time 5000, the timeline time is 6000, capped at total_duration.
					if (time - start_time >= 0) {
						current_time = accumulated_time + (time - start_time);
						if (current_time >= total_duration) {
							current_time = total_duration;
						}
					} else {
						current_time = 0;
					}
					// For example, if segment 0 ends at 5000 and the position is 4960, then 4960 +
					// 50 ≥ 5000, so accumulated_time grows by 4960 and the player seeks to segment
					// 1's start.
					if (time + TICK_INTERVAL >= end_time) {
						accumulated_time += (time - start_time);
						current_clip_index++;
						if (current_clip_index < clip_list.size()) {
							mediaPlayer.pause();
							mediaPlayer.seekTo(clip_list.get(current_clip_index).startTime);
							mediaPlayer.start();
						} else {
							// After the last segment, the player returns to the first segment's
							// start, pauses and resets the counters so the next play starts over.
							video_end = true;
							if(mediaPlayer!=null)
								mediaPlayer.seekTo(clip_list.get(0).startTime);
							mediaPlayer.pause();
							current_clip_index = 0;
							accumulated_time = 0;
						}
					}

					// Send message

					Message msg = new Message();
					// obj carries the end flag, arg1 the raw position and arg2 the timeline time
					// shown on the seek bar.
					msg.obj = video_end;
					msg.what = 16390; // 播放计时
					msg.arg1 = time;
					msg.arg2 = current_time;
					messageHandler.sendMessage(msg);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化消息处理者
	 * 初始化剪切进度条设置
	 */
	@SuppressLint("HandlerLeak")
	protected void initMessageHandler() {

		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case 5: { // 拖动进度条定位
					String state = msg.getData().getString("state");
					// Seek bar values arrive as Float timeline milliseconds and are rounded to an
					// int.
					int seekTime = Math.round(((Float) msg.obj).floatValue());
					int index = 0;
					int offset = 0;
					int remaining = seekTime;
					int passedTime = 0;
					// 找到拖动位置所在的片段及片段内偏移
					while (index < clip_list.size()) {
						MediaClipTrim trim = clip_list.get(index);
						remaining -= trim.duration;
						// When the remainder lands exactly on a segment boundary, the loop moves
						// past that segment with offset 0. The last segment is never passed, so a
						// seek equal to total_duration lands at its end.
						if (remaining >= 0 && index < clip_list.size() - 1) {
							passedTime += trim.duration;
							accumulated_time = passedTime;
							index++;
							offset = remaining;
							continue;
						}
						// Staying in segment 0 means the whole seek time is the offset, for
						// example 3000 → offset 3000 with accumulated_time 0.
						if (index > 0) {
							current_clip_index = index;
						} else {
							current_clip_index = 0;
							accumulated_time = 0;
							offset = seekTime;
						}
						break;
					}
					currentTimeView.setText(SystemUtility.getTimeMinSecFormt(seekTime));
					// The player seeks to source time, that is the segment start plus the offset
					// within the segment.
					mediaPlayer.seekTo(clip_list.get(current_clip_index).startTime + offset);
					// While dragging ("move"), playback is paused so frames follow the finger; on
					// release ("up"), it resumes if paused.
					if (state.equals("move")) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
						}
						break;
					}
					if (!mediaPlayer.isPlaying()) {
						mediaPlayer.start();
						playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
					}
					break;
				}

				case 16390: { // 播放计时

					// The first tick also marks the player as prepared.
					if (isPrepared == false) {
						isPrepared = true;
					}
					boolean video_ended = (Boolean) msg.obj;
					int trimTime = msg.arg2;

					currentTimeView.setText(SystemUtility.getTimeMinSecFormt(trimTime));
					// The maximum is set on every tick, so the bar always spans the whole
					// timeline.
					seekBar.setMax(total_duration);
					seekBar.setProgress(trimTime);
					// When the timer reports the end, the display returns to 0 to match the rewind
					// done on the timer thread.
					if (video_ended == true) {
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
						currentTimeView.setText(SystemUtility.getTimeMinSecFormt(0));
						seekBar.setProgress(0);
					}
					break;
				}
				case 16385: { // 缓冲更新
					if (mediaReady) {

					}
					break;
				}
				case 16386: { // 播放完成
					// Fires when the player reaches the end of the file; this path adds the
					// segment's full duration, while the timer path adds the measured time.
					accumulated_time += clip_list.get(current_clip_index).duration;
					current_clip_index++;

					if (current_clip_index < clip_list.size()) { // play
																	// next
																	// clip
						mediaPlayer.pause();
						mediaPlayer.seekTo(clip_list.get(current_clip_index).startTime);
						mediaPlayer.start();
					} else {
						// With no segment left, this rewinds to the first segment and resets the
						// display and counters as the timer's end path does.
						mediaPlayer.pause();
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
						currentTimeView.setText(SystemUtility.getTimeMinSecFormt(0));
						if(mediaPlayer!=null)
						mediaPlayer.seekTo(clip_list.get(0).startTime);
						seekBar.setProgress(0);
						current_clip_index = 0;
						accumulated_time = 0;
					}
					break;
				}
				case 16387: { // 播放出错

					ResourceToastHelper.showWithDuration(getResources().
							getString(R.string.openvideo_error),
							-1, Toast.LENGTH_LONG);
					// A player error shows a toast and closes the activity.
					TrimMultiClipPreviewActivity.this.finish();
					break;
				}

				case 16389: { // 准备完成
					// Only the exact default or VLC classes mark the media as ready.
					if (isDefMediaPlayer(msg.obj) || isVlcMediaPlayer(msg.obj)) {
						mediaReady = true;
					}
					int duration = msg.arg2;
					// The first positive duration is stored; trim_end defaults to it when still 0,
					// and the current-time label shows the full duration until the first tick.
					if (durationMs <= 0 && duration > 0) {
						durationMs = duration;

						if (trim_end == 0) {
							trim_end = durationMs;
						}

						if (isPrepared == false) {
							isPrepared = true;
						}

						currentTimeView.setText(SystemUtility
								.getTimeMinSecFormt(durationMs));
					}
					// Called on every prepared event; its own guard makes playback start only once
					// per session.
					startPlaybackWhenReady();
					break;
				}

				case 16391: { // 视频尺寸变化
					final AbsMediaPlayer mp = (AbsMediaPlayer) msg.obj;
					// Resizes the surface that belongs to the reporting player's kind.
					final SurfaceView sv = isDefMediaPlayer(mp) ? defSurfaceView
							: vlcSurfaceView;
					fitVideoToView(
							mp,
							sv,
							displayMode);
					break;
				}
				}
			}
		};
	}

	protected void updateSurfaceVisibility(String uri, boolean defPlayer) {
		// 更新SurfaceView控件的可见性

		// 自动选择播放器
		boolean defMediaPlayer = true;

		// For example "clip.MKV" yields ".mkv", which routes to the VLC surface; a path without a
		// dot keeps the default player.
		String path = uri;
		int iPos = path.lastIndexOf('.');
		if (iPos != -1) {
			String extName = path.substring(iPos).toLowerCase();
			if (extName.compareTo(".flv") == 0 || extName.compareTo(".hlv") == 0
					|| extName.compareTo(".m3u8") == 0 || extName.compareTo(".mkv") == 0
					|| extName.compareTo(".rm") == 0 || extName.compareTo(".rmvb") == 0) {
				defMediaPlayer = false;
			}
		}

		// A true defPlayer argument also forces the VLC surface.
		if (defPlayer) {
			defMediaPlayer = false;
		}
		defSurfaceView.setVisibility(defMediaPlayer ? View.VISIBLE : View.GONE);
		vlcSurfaceView.setVisibility(defMediaPlayer ? View.GONE : View.VISIBLE);
	}

	private static boolean isVlcMediaPlayer(final Object player) {
		// True for either VLC player class, matched by exact class name.
		return player.getClass().getName()
				.compareTo(VlcMediaPlayer.class.getName()) == 0
				|| player.getClass().getName()
						.compareTo(VlcMediaPlayerv6.class.getName()) == 0;
	}

	protected void startPlaybackWhenReady() {
		// Needs prepared media and a live player; it seeks to the current segment's start so
		// playback begins inside the trim, not at the file start.
		if (!playbackStarted && mediaReady && mediaPlayer != null) {
			mediaPlayer.seekTo(clip_list.get(current_clip_index).startTime);
			mediaPlayer.start();
			startProgressTimer();
			playbackStarted = true;
			playButton
					.setBackgroundResource(R.drawable.btn_preview_pause_select);
		}
	}

	protected void fitVideoToView(AbsMediaPlayer mp, SurfaceView sv,
			int displayMode) {

		// 获取视频宽度和视频高度
		int vw = mp.getVideoWidth();
		int vh = mp.getVideoHeight();
		// Does nothing until the player reports a positive video size.
		if (vw > 0 && vh > 0) {
			sv.getHolder().setFixedSize(vw, vh);

			// 获取视图宽度和视图高度
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			int sw = dm.widthPixels;
			int sh = dm.heightPixels;
			int fw, fh, zw, zh;

			switch (displayMode) {
			case 0: {

				// 保持原始大小
				zw = vw;
				zh = vh;
				// Mode 0 keeps the video's own aspect ratio inside the screen bounds.
				fw = sw;
				fh = sh;
			}
				break;

			case 1: {

				// 全屏拉伸
				zw = -1;
				zh = -1;
				fw = sw;
				fh = sh;
			}
				break;

			case 2: {

				// 全屏满窗
				zw = -1;
				zh = -1;
				// Mode 2 uses the native video size and skips the aspect fit below.
				fw = vw;
				fh = vh;
			}
				break;

			case 3: {

				// 全屏4:3
				zw = 4;
				zh = 3;
				fw = sw;
				fh = sh;
			}
				break;

			case 4: {

				// 全屏16:9
				zw = 16;
				zh = 9;
				fw = sw;
				fh = sh;
			}
				break;

			case 5: {

				// 全屏16:10
				zw = 16;
				zh = 10;
				fw = sw;
				fh = sh;
			}
				break;

			default: {

				// 适应窗口
				zw = -1;
				zh = -1;
				fw = sw;
				fh = sh;
			}
				break;
			}

			// 调整视频宽度和视频高度
			if (zw > 0 && zh > 0) {
				// Fits the ratio zw:zh inside the screen; for example, a 1080x1920 screen with a
				// 1280x720 video keeps fw 1080 and sets fh = 1080*720/1280 = 607 by integer
				// division.
				if ((double) sw / sh > (double) zw / zh) {
					fw = (sh * zw) / zh;
				} else {
					fh = (sw * zh) / zw;
				}
			}

			// 获取视图参数布局
			ViewGroup.LayoutParams lp = sv.getLayoutParams();

			// Scales down further when the view is shorter than fh; for example, with a view
			// height of 500, fw becomes 1080*500/607 = 889 and fh becomes 500.
			int view_height = sv.getBottom() - sv.getTop();
			if (view_height < fh) {
				fw = fw * view_height / fh;
				fh = view_height;
			}

			lp.width = fw;
			lp.height = fh;
			sv.setLayoutParams(lp);
			sv.invalidate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==android.app.Activity.RESULT_OK) {
			// Only request code 1 with data is handled; the path and start and end times are read
			// from the extras and only logged.
			if (1 == requestCode && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String musicPath = bundle.getString("path");
					String startTimeString = bundle.getString("starttime");
					String endTimeString = bundle.getString("endtime");
					DebugLog.logInfo("cxs", "musicPath=" + musicPath + "---"
							+ "startTimeString=" + startTimeString + "---"
							+ "endTimeString=" + endTimeString);
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pauses without releasing; the player is released by the surface callbacks, back, export
		// or onDestroy.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	// 初始化播放界面底部播放进度条
	public void initSeekBar() {
		seekBarLayout = (RelativeLayout) findViewById(R.id.rl_seekbar);
		currentTimeView = (TextView) findViewById(R.id.tx_bar_1);
		totalTimeView = (TextView) findViewById(R.id.tx_bar_2);
		// Relies on total_duration having been summed in onCreate before this call.
		totalTimeView
				.setText(""
						+ SystemUtility
								.getTimeMinSecFormt(total_duration));
		seekBar = (mSeekbar) findViewById(R.id.editor_seekbar);

		seekBar.setTouchable(true);
		seekBar.setProgress(0);

		// Drag movement sends message 5 with state "move" and release sends it with "up", so
		// seeking and resuming happen in the handler.
		seekBar.setmOnSeekBarChangeListener(new com.syvirel.lyricalvideomaker.tool.SeekListener() {

			/**
			 * 拖动进度条，显示当前到达的刻度值
			 */
			@Override
			public void onProgress(float progress) {

				DebugLog.logInfo("cxs", "OnSeekBarChange value=" + progress);
				Message msg = new Message();
				msg.what = 5; // 拖动进度条定位
				Bundle b = new Bundle();
				b.putString("state", "move");
				msg.setData(b);
				msg.obj = progress;
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onStartTouch(float value) {

			}

			/**
			 * up事件触发 可以做一些定位等等操作
			 */
			@Override
			public void onStopTouch(float value) {
				Message msg = new Message();
				msg.what = 5; // 拖动进度条定位
				Bundle b = new Bundle();
				b.putString("state", "up");
				msg.setData(b);
				msg.obj = value;
				messageHandler.sendMessage(msg);
			}
		});
	}

	public static ProgressDialog createProgressDialog(Activity context,
			String msg) {
		// Builds a horizontal, cancelable dialog and returns it without showing it; the caller
		// must show it.
		ProgressDialog mpDialog = new ProgressDialog(context);
		mpDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL); // 设置样式水平
		mpDialog.setTitle("提示");// 设置标题
		mpDialog.setMessage(msg);
		mpDialog.setIcon(android.R.drawable.ic_menu_upload);// 设置图标
		mpDialog.setIndeterminate(false);// 设置进度条是否显示进度
		mpDialog.setProgress(100);// 设置主进度条的完成度
		mpDialog.setCancelable(true);

		return mpDialog;
	}

	@Override
	public void onBackPressed() {
		// The player is released before finishing, and RESULT_OK is returned to the caller.
		stopAndReleasePlayer();

		setResult(RESULT_OK);

		finish();
	}

	/**
	 * 停止并释放播放器
	 */
	private void stopAndReleasePlayer() {
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				mediaPlayer.stop();
				mediaPlayer.release();
				// Nulling the field makes the timer task and later lifecycle calls skip the
				// released player; any exception from the player is printed and swallowed.
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			// Cancelling the task and then the Timer ends the timer thread, so no tick runs after
			// the activity is destroyed.
			if (m_timer_task != null) {
				m_timer_task.cancel();
				m_timer_task = null;
			}

			if (m_timer != null) {
				m_timer.cancel();
				m_timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
