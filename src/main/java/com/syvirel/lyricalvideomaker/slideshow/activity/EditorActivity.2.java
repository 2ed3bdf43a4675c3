package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.BgSelectAdapter;
import com.syvirel.lyricalvideomaker.adapter.MusicMaterialAdapter;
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

public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    public static int appResolvedFlag;
    public static int lastToolMode;
    /**
     * Static context used by the export handlers to start ShareActivity and finish this activity.
     */
    public static Context appContext;
    public static int[] iconResIds = new int[]{R.drawable.icon_music_local, R.drawable.icon_effect_none};
    public static int[] labelResIds = new int[]{R.string.music_preload_loacal, R.string.effectnone};
    public static int editorMode = 0;
    public static int editorSubMode = 0;
    /**
     * Static and one-shot, cleared by message 18 and restored by the reload in message 8 or
     * message 54.
     */
    public static boolean allowDurationUpdate = true;
    int glWidth;
    int glHeight;
    private int curProgressMs;
    private HorizontalListView clipListView;
    private LinearLayout bottomLayout;
    private RelativeLayout glContainer;
    private MSeekbarNew progressSeekBar;
    private TextView curTimeText;
    private TextView timeBar2Text;
    private Button playButton;
    private boolean exportLocked;
    private HorizontalListView effectListView;
    private MusicMaterialAdapter effectAdapter2;
    private boolean autoPlayEnabled;
    private boolean hasVoice;
    private ProgressWheelDialog loadingDialog;
    private int contestId;
    private boolean canUse1080Pro;
    private final String logTag = "EditorActivity";
    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private FxSoundService fxSoundService = null;
    private int musicIndex = 0;
    private DisplayConfig player = null;
    private int themeIndex = 0;
    public boolean isUpdatingMute = false;
    private boolean isFirstLoad = true;
    private int filterIndex = 0;
    private boolean isModified = false;
    private int selectedMusicPosition = -1;
    private String[] eventNames = new String[]{"CLICK_EDITOR_SCREEN_MUSIC_LOCAL", "CLICK_EDITOR_SCREEN_MUSIC_NONE",
            "CLICK_EDITOR_SCREEN_MUSIC_HOLIDAY", "CLICK_EDITOR_SCREEN_MUSIC_SMILE",
            "CLICK_EDITOR_SCREEN_MUSIC_HAPPY",
            "CLICK_EDITOR_SCREEN_MUSIC_REMEMBER", "CLICK_EDITOR_SCREEN_MUSIC_PARTY",
            "CLICK_EDITOR_SCREEN_MUSIC_LOVE"};
    private FxDataManager clipManager = null;
    private boolean isMusicChanged = false;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    private int exportQuality = 0;
    private int exportFormat = 0;
    private String lastStateTag = "false";
    private PowerManager.WakeLock wakeLock = null;
    private float playTime = 0.0F;
    private float lastPreparedTime = 0.0F;
    private float lastTouchX = 0.0F;
    private int curClipIndex = -1;
    private boolean isDragging = false;
    private boolean isExported = false;
    private boolean isSaved = false;
    private String projectName = "";
    private int layerCount = 0;
    private boolean isDraftLoaded = false;
    private boolean mediaResetting = false;
    private BadgeNotifier notificationHelper = null;
    private int toolIndex = 0;
    Dialog optionDialog = null;
    private boolean isShowingDialog = false;
    private int lastClipId = -1;
    private boolean pendingRefresh = false;
    private boolean pendingSave = false;
    private boolean pendingExport = false;
    private boolean showTips = true;
    boolean isSharing = false;
    ResolveInfo shareResolveInfo = null;
    int shareIndex = 0;
    Dialog shareDialog = null;
    boolean isShareClicked = false;
    private float scaleFactor = 0.0F;
    private int touchStartX = 0;
    private int touchStartY = 0;
    private float downX = 0.0F;
    private float downY = 0.0F;
    float touchX = 0.0F;
    float touchY = 0.0F;
    int encodeState = 0;
    float alpha = 0.0F;
    private boolean isLongPress = false;
    private int longPressIndex = 0;
    final Handler uiHandler;
    boolean isPaused = false;
    private boolean musicLoaded = false;
    private boolean voiceLoaded = false;
    private boolean isLocked = false;
    private int selectedPanel = 0;
    private float seekOffset = 0.0F;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection voiceServiceConnection;
    private ServiceConnection fxSoundServiceConnection;
    private final int stateInvalid = -1;
    private final int stateOff = 0;
    private final int stateOn = 1;
    int selectedTabIndex = 0;
    int cropLeft = 0;
    int cropTop = 0;
    int cropRight = 0;
    int cropBottom = 0;
    int selectedClipIndex = -1;
    private boolean canPreview = false;
    private boolean isMasking = false;
    Dialog exportDialog = null;
    SeekBar batchSeekBar = null;
    TextView batchTextView = null;
    boolean exportFinished = false;
    boolean exportActive = false;
    private Handler materialHandler;
    boolean isToolOpen = false;
    private int listScrollX = 0;
    private int listScrollY = 0;
    private View.OnClickListener emptyClickListener;
    private long lastClickTime = 0L;
    private long lastTouchTime = 0L;
    private View.OnTouchListener longPressTouchListener;
    private BgSelectAdapter backgroundAdapter = null;
    private Dialog backgroundDialog = null;
    private RadioGroup backgroundRadioGroup = null;

    /**
     * Event types 6 to 9 refresh the material list; every other type is ignored.
     */
    private class EditorEventListener implements EventListener {
        @Override
        public void onEvent(Event event) {
            switch (event.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshMaterials();
                    break;
                default:
                    break;
            }
        }
    }

    public EditorActivity() {
        // A Handler built with no arguments is tied to the looper of the constructing thread, here
        // the main thread. All preview, service and export state is therefore changed on one
        // thread, except for the worker threads started below.
        uiHandler = new Handler() {
            final int delay = 50;

            @Override
            public void handleMessage(Message inputMessage) {
                // Every message is dropped while the player or clip manager is null. One example
                // is after export mode 4 has released the player and set it to null.
                if (player == null || clipManager == null) {
                    return;
                }

                switch (inputMessage.what) {
                    // Playback reset to the start, skipped while hasVoice is set. curClipIndex -1
                    // forces the next time update to find the clip again. All three sound services
                    // seek to 0 so they line up with the video.
                    case 0:
                        if (hasVoice) break;
                        playButtonReset();
                        playTime = 0.0F;
                        curClipIndex = -1;
                        setCurrentClip(0, true);
                        progressSeekBar.setProgress(0.0f);
                        if (audioService != null) {
                            audioService.seekTo(0, false);
                        }
                        if (voiceService != null) {
                            voiceService.seekTo(0, false);
                        }
                        if (fxSoundService != null) {
                            fxSoundService.seekTo(0, false);
                        }
                        // When isLocked is set, the reset seeks to the current clip's trim start
                        // instead of restarting the player. The flag is cleared, so this happens
                        // only once.
                        if (isLocked) {
                            isLocked = false;
                            player.setPlayTime(0f);
                            player.seekVideo(currentClip.getTrimStartTime());
                        } else {
                            player.restart();
                        }
                        break;
                    // Periodic time update. The bundle holds current and total time in seconds.
                    // Services get the player's time in milliseconds, for example 12.345 s becomes
                    // 12345.
                    case 3:
                        if (!hasVoice) {
                            Bundle time_bar = inputMessage.getData();
                            playTime = time_bar.getFloat("cur_time");
                            lastTouchX = time_bar.getFloat("total_time");
                            curProgressMs = (int) (player.getPlayTime() * 1000);
                            if (audioService != null) {
                                audioService.updateTime(curProgressMs);
                                audioService.syncClips(clipManager, curProgressMs);
                            }
                            if (voiceService != null) {
                                voiceService.updateTime(curProgressMs);
                            }
                            if (fxSoundService != null) {
                                fxSoundService.updateTime(curProgressMs);
                            }
                            // Within 50 ms of the end, the label shows the full duration. With a
                            // 30.0 s total and 29.97 s current, the gap is 30 ms and the label
                            // reads 0:30.
                            if (((lastTouchX - playTime) * 1000) < 50) {
                                curTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (lastTouchX * 1000)));
                            } else {
                                curTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (playTime * 1000)));
                            }
                            progressSeekBar.setMax(lastTouchX);
                            progressSeekBar.setProgress(playTime);
                            int tmp_cur_clip_index = clipManager.getClipIndexByTime(playTime);
                            clipManager.setNeedUpdate(false);
                            // On a clip change, a video followed by an image stops the video and
                            // clears its path. Both indices are range-checked first.
                            if (curClipIndex != tmp_cur_clip_index) {
                                DebugLog.logInfo("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                        + curClipIndex + "index:" + tmp_cur_clip_index + "fx_play_cur_time:" + playTime);
                                ArrayList<MediaClipEntity> clips = clipManager.getMediaData().getClipList();
                                if (curClipIndex >= 0 && clips != null && clips.size() - 1 >= curClipIndex
                                        && tmp_cur_clip_index >= 0 && clips.size() - 1 >= tmp_cur_clip_index) {
                                    try {
                                        MediaClipEntity clipCur = clips.get(curClipIndex);
                                        MediaClipEntity clipNew = clips.get(tmp_cur_clip_index);
                                        if (clipCur != null && clipNew != null) {
                                            if (clipCur.type == FxClipType.Video && clipNew.type == FxClipType.Image) {
                                                player.stopVideo();
                                                player.resetVideoFilePath();
                                            }
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The index is updated even when the range check fails, so the
                                // next change is measured from the new clip.
                                curClipIndex = tmp_cur_clip_index;
                            }
                            DebugLog.logInfo("handler", "index:" + tmp_cur_clip_index);
                        }
                        break;
                    // Total duration in seconds, as a Float in obj. It resets the elapsed label to
                    // zero and sets the seek bar range.
                    case 4:
                        lastTouchX = (Float) inputMessage.obj;
                        curTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt(0));
                        timeBar2Text.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (lastTouchX * 1000)));
                        progressSeekBar.setMax(lastTouchX);
                        break;
                    case 5: {
                        Bundle drag_progress_bundle = inputMessage.getData();
                        // The play mode is set before the new time is applied.
                        player.setPlayMode(-1);
                        playTime = (Float) inputMessage.obj;
                        int fx_play_total_time = (int) (lastTouchX * 1000);
                        int fx_play_cur_time = (int) (playTime * 1000);
                        // Within the first 2% of the duration the drag snaps back to zero. The
                        // integer ratio total/current must be at least 50, so with a 60000 ms
                        // total, 1000 ms snaps to 0 (ratio 60) and 1500 ms is kept (ratio 40). The
                        // zero check keeps the division from dividing by zero.
                        if ((fx_play_cur_time != 0) && (fx_play_total_time / fx_play_cur_time >= 50)) {
                            playTime = 0;
                        }
                        // Within 50 ms of the end, the label shows the full duration, as in
                        // message 3.
                        if (((fx_play_total_time - fx_play_cur_time) < 50)) {
                            curTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (lastTouchX * 1000)));
                        } else {
                            curTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (playTime * 1000)));
                        }
                        player.getPlayTime();
                        player.setPlayTime(playTime);
                        syncServices(-1);
                        int tmp_cur_clip_index = clipManager.getClipIndexByTime(playTime);
                        ArrayList<MediaClipEntity> clips = clipManager.getMediaData().getClipList();
                        if (clips == null) {
                            break;
                        }
                        // A negative index, as left by message 0, is rebuilt from the player's
                        // time. setPlayTime has already run, so this gives the index for the new
                        // drag position.
                        if (curClipIndex < 0) {
                            curClipIndex = clipManager.getClipIndexByTime(player.getPlayTime());
                        }
                        int old_clip_size = clips.size();
                        // The clip list may be shorter than either index after an edit. In that
                        // case the drag ends here without seeking or switching clips.
                        if (curClipIndex >= old_clip_size || tmp_cur_clip_index >= old_clip_size) {
                            break;
                        }
                        MediaClipEntity clipCur3 = clips.get(curClipIndex);
                        MediaClipEntity clipNew = clips.get(tmp_cur_clip_index);
                        DebugLog.logInfo("EDITORACTIVITY", "cur_clip_index:" + curClipIndex + ",index:" + tmp_cur_clip_index + "clipCur.type=" + clipCur3.type.toString());
                        // State 2 means the drag is still going. Any other state clears the
                        // player's dragging flag 200 ms later. The runnable checks for null
                        // because the player can be released within that delay.
                        if (drag_progress_bundle.getInt("state") == 2) {
                            player.setDragging(true);
                        } else {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (player != null) {
                                        player.setDragging(false);
                                    }
                                }
                            }, 200L);
                        }

                        // The current video clip is not prepared yet while a drag is still in
                        // progress, so the seek is put off. Setting isDragging makes the prepared
                        // message (26) perform the seek instead.
                        if (!MediaPin.isVideoOnPrepared && curClipIndex == tmp_cur_clip_index && drag_progress_bundle.getInt("state") == 2) {
                            // the seek is done once the video reports it is prepared
                            isDragging = true;
                            break;
                        }
                        if (curClipIndex != tmp_cur_clip_index && clipCur3.type == FxClipType.Video
                                && clipNew.type == FxClipType.Image) {
                            player.stopVideo();
                            player.resetVideoFilePath();
                        } else if (curClipIndex == tmp_cur_clip_index && clipCur3.type == FxClipType.Video) {
                            // Timeline time becomes local video time: global time minus the clip's
                            // start on the timeline plus its trim start. At 12.0 s into a clip
                            // that starts at 10.0 s and is trimmed by 3.0 s, this gives 5.0 s, so
                            // the seek is 5000 ms.
                            float clipCurrentTime1 = clipCur3.trimStartTime;
                            float new_time_float1 = playTime - clipCur3.gVideoClipStartTime + clipCurrentTime1;
                            DebugLog.logInfo("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + new_time_float1);
                            player.seekVideo((int) (new_time_float1 * 1000));
                        }
                        // On a clip change, the static video is stopped. A new video clip gets its
                        // path reset and isDragging set, so message 26 seeks into it once it
                        // prepares. An image clip only needs its frame redrawn.
                        if (curClipIndex != tmp_cur_clip_index) {
                            DebugLog.logInfo("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                    + curClipIndex + " index" + tmp_cur_clip_index);
                            MediaPin.stopVideoStatic();
                            if (clipNew.type == FxClipType.Video) {
                                // waiting for the new clip to be set as the video source
                                isDragging = true;
                                DebugLog.logInfo("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                player.resetVideoFilePath();
                            } else {
                                player.refreshFrame();
                            }
                            curClipIndex = tmp_cur_clip_index;
                            setCurrentClip(tmp_cur_clip_index, true);
                        }

                        // autoPlayEnabled fires only once, resuming playback after a drag. Audio
                        // services are bound only when more than 0.1 s is left before the end.
                        if (autoPlayEnabled) {
                            autoPlayEnabled = false;
                            player.play();
                            player.startVideo();
                            if (playTime < (lastTouchX - 0.1f)) {
                                bindAllServices();
                            }
                        }
                        // hasVoice is cleared only when a drag runs to this point. Each early
                        // break above leaves it set, and messages 0, 3, 26 and 27 keep being
                        // skipped.
                        hasVoice = false;
                        break;
                    }
                    // Clip selection. obj is the clip index; an index past the end wraps to 0, and
                    // an empty list is ignored. arg1 0 is a user pick: it switches play mode,
                    // resets the video path and jumps to the clip start. arg1 1 is the automatic
                    // reselect posted after a reload, and it keeps the current time.
                    case 6: {
                        int arg1 = inputMessage.arg1;
                        int tmp_cur_clip_index2 = (Integer) inputMessage.obj;
                        ArrayList<MediaClipEntity> clips = clipManager.getMediaData().getClipList();
                        if (clips != null && clips.size() > 0) {
                            if (tmp_cur_clip_index2 >= clips.size()) tmp_cur_clip_index2 = 0;

                            DebugLog.logInfo("ClearVideoPath",
                                    "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + curClipIndex + " index:" + tmp_cur_clip_index2 + " auto:" + arg1);
                            boolean sameClip = curClipIndex == tmp_cur_clip_index2;
                            curClipIndex = tmp_cur_clip_index2;
                            MediaClipEntity clipCur2 = clips.get(curClipIndex);
                            if (arg1 == 0)
                                player.setPlayMode(1);

                            if (clipCur2.type == FxClipType.Video) {
                                if (arg1 == 0) {
                                    isDragging = true;
                                    DebugLog.logInfo("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                    // The path is reset only when a different clip is picked, so
                                    // tapping the playing video clip again does not reload its
                                    // source.
                                    if (!sameClip) {
                                        player.resetVideoFilePath();
                                    }
                                }
                                // A trimmed clip seeks by the same local-time formula used for
                                // dragging.
                                float clipCurrentTime = clipCur2.trimStartTime;
                                if (clipCurrentTime == 0) {
                                    player.seekVideo((int) clipCur2.gVideoClipStartTime);
                                } else {
                                    float new_time_float = playTime - clipCur2.gVideoClipStartTime + clipCurrentTime;
                                    player.seekVideo((int) (new_time_float * 1000));
                                }
                            } else {
                                player.stopVideo();
                                if (arg1 == 0) {
                                    player.resetVideoFilePath();
                                }
                                player.refreshFrame();
                            }
                            // Only a user pick moves the timeline to the clip start. In both cases
                            // playTime is then re-read from the player, so it matches what the
                            // player holds.
                            if (arg1 == 0) {
                                player.setPlayTime(clipManager.getClipStartTime(tmp_cur_clip_index2));
                            }
                            playTime = player.getPlayTime();
                            setCurrentClip(tmp_cur_clip_index2, arg1 == 1);

                            clipManager.setClipSelected(true);
                            selectFilter(curClipIndex);
                        }
                        break;
                    }
                    case 7: {
                        Bundle data = inputMessage.getData();
                        int position = data.getInt("position");
                        data.getString("path");
                        clipManager.updateClip(position, true);
                        refreshClipList();
                        break;
                    }
                    // Reload of the media database. Messages 10, 11, 18, 19, 24, 29 and 42 all end
                    // up here. It is blocked while preview is off or the export lock is set. The
                    // watermark sticker is removed before the database is handed to the clip
                    // manager.
                    case 8:
                        if (canPreview && !exportLocked) {
                            mediaDatabase.deleteWaterMarkSticker("WaterMark");
                            clipManager.setMediaDatabase(mediaDatabase);
                            clipManager.reloadMedia(true, 0);
                            DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s", Boolean.toString(!exportActive), Boolean.toString(allowDurationUpdate), Boolean.toString(!player.isPlaying())) + "@" + Boolean.toString(!exportActive && allowDurationUpdate && !player.isPlaying()));
                            // allowDurationUpdate is one-shot. Message 18 clears it to skip this
                            // setPlaying call once, and it is set back to true right after.
                            if (!exportActive && allowDurationUpdate && !player.isPlaying()) {
                                setPlaying(player.isPlaying(), true);
                            }
                            allowDurationUpdate = true;
                            // After 200 ms the clip at the current play time is selected again
                            // through message 6 with arg1 1, keeping the timeline position.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = 6;
                                    msg.obj = clipManager.getClipIndexByTime(playTime);
                                    msg.arg1 = 1;
                                    uiHandler.sendMessage(msg);
                                }
                            }, 200L);
                        }
                        break;
                    // Same reload, but run synchronously on a worker thread behind the loading
                    // dialog, with services paused first. mediaResetting is cleared from that
                    // thread once the reload returns.
                    case 9:
                        if (canPreview && !exportLocked) {
                            if (loadingDialog == null) {
                                loadingDialog = ProgressWheelDialog.createProgressDialog(EditorActivity.this);
                            }
                            showLoadingDialog();
                            (new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    pauseServices();
                                    mediaDatabase.deleteWaterMarkSticker("WaterMark");
                                    clipManager.setMediaDatabase(mediaDatabase);
                                    clipManager.reloadMediaSync(true, 0, true);
                                    mediaResetting = false;
                                }
                            })).start();
                        }
                        break;
                    case 10:
                        DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    case 11:
                        DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    case 18:
                        allowDurationUpdate = false;
                        DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    case 19:
                        DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    // Export start. exportFinished is cleared and exportActive set, sound services
                    // are unbound, setPlaying runs while playing, and then the dispatch message 21
                    // follows.
                    case 20:
                        DebugLog.logInfo("PPPPP", "showExportDialog---22222");

                        exportFinished = false;
                        exportActive = true;
                        unbindAllServices();
                        if (player.isPlaying()) {
                            setPlaying(player.isPlaying(), true);
                        }
                        uiHandler.sendEmptyMessage(21);
                        break;

                    // Export dispatch by EditorStateHolder's export mode. Only mode 4 skips the
                    // export dialog. Each mode ends in its own break.
                    case 21:
                        DebugLog.logInfo("PPPPP", "showExportDialog---11111:ExportMode:" + EditorStateHolder.getExportMode());

                        if (EditorStateHolder.getExportMode() != 4) {
                            showExportDialog();
                        }

                        // Mode 4 does no encoding here. The player is released, removed from the
                        // layout and set to null, so every later message returns early. The
                        // project is then passed to ShareActivity and this activity finishes.
                        if (EditorStateHolder.getExportMode() == 4) {
                            if (player != null) {
                                player.setRenderEnabled(false);
                                player.release();
                                glContainer.removeView(player.getView());

                                // The render thread is stopped only when lockAspect is set and a
                                // view is still present.
                                if (true == FxConfig.lockAspect) {
                                    if (null != player.getView()) {
                                        HLRenderThread.stopRender();
                                    }
                                }
                                player = null;
                            }
                            exportLocked = true;
                            Log.e("PPPPP", "Jump ShareActivity.class 111");
                            Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
                            intent.putExtra("serializableImgData", mediaDatabase);
                            intent.putExtra("glViewWidth", glWidth);
                            intent.putExtra("glViewHeight", glHeight);
                            intent.putExtra("exportvideoquality", exportQuality);
                            intent.putExtra("exporttype", "4");
                            intent.putExtra("videoLength", SystemUtility.getTimeMinSecFormt((int) (lastTouchX * 1000)));
                            intent.putExtra("exportVideoTotalTime", lastTouchX);
                            intent.putExtra("tag", 2);
                            intent.putExtra("contest_id", contestId);
                            intent.putExtra("isClip1080p", canUse1080Pro);
                            intent.putExtra("name", projectName);
                            intent.putExtra("ordinal", layerCount);
                            VideoEditorApplication.editorEntryFlag = 0;
                            startActivity(intent);
                            finish();
                            break;
                        }
                        // Modes 0 and 3 pause rendering and encode on a worker thread: mode 0
                        // through EditorStateHolder at quality 100, mode 3 through the player at
                        // the view's current size. Progress comes back through message 22.
                        if (EditorStateHolder.getExportMode() == 0) {
                            if (player != null) {
                                player.pauseRendering();
                            }
                            (new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CrashReporter.getInstance().begin(player.getRenderView(), 2);
                                    EditorStateHolder.exportVideo(VideoEditorApplication.getInstance(), StoragePaths.getOutputDir(), StoragePaths.getEncodePath(), 100,
                                            projectName);
                                }
                            })).start();
                            break;
                        }
                        if (EditorStateHolder.getExportMode() == 3) {
                            if (player != null) {
                                player.pauseRendering();
                            }
                            (new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CrashReporter.getInstance().begin(player.getRenderView(), 1);
                                    player.startExport(exportQuality, player.getView().getWidth(), player.getView().getHeight());
                                }
                            })).start();
                            break;
                        }
                        // Mode 2 copies the first clip's file to a new output path instead of
                        // encoding. handler2 receives copy progress as 0 and success as 1. The
                        // failure message 2 reaches its default branch, which does nothing.
                        if (EditorStateHolder.getExportMode() == 2) {
                            MediaClip firstClip = mediaDatabase.getClipArray().get(0);
                            if (firstClip != null) {
                                final Handler handler2 = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        switch (msg.what) {
                                            case 0: {
                                                Bundle data = msg.getData();
                                                // Percent is computed in long arithmetic, multiplied
                                                // before dividing so it is not truncated to 0 early.
                                                // For example, 3145728 of 10485760 bytes gives 30.
                                                // total must be nonzero.
                                                int intTotal = (int) (data.getLong("progress") * 100L / data.getLong("total"));
                                                batchSeekBar.setProgress(intTotal);
                                                batchSeekBar.setMax(100);
                                            }
                                            break;
                                            case 1: {
                                                Log.e("PPPPP", "Jump ShareActivity.class 222");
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
                                                intent.putExtra("isClip1080p", canUse1080Pro);
                                                intent.putExtra("name", projectName);
                                                intent.putExtra("ordinal", layerCount);
                                                VideoEditorApplication.editorEntryFlag = 0;
                                                // The output flags, exportActive and the
                                                // crash-report session are reset only after
                                                // ShareActivity has been started with the database.
                                                if (true == FxConfig.lockAspect) {
                                                    player.getView().setVisibility(View.INVISIBLE);
                                                }
                                                player.release();

                                                appContext.startActivity(intent);
                                                // These three flags are reset at the end of every
                                                // export path, in messages 23 and 24 as well.
                                                DisplayConfig.outputMode = false;
                                                DisplayConfig.outputStarted = false;
                                                FxConfig.checkedFlag = false;
                                                DebugLog.logInfo("EditorActivity", "Set MyView.outPutMode----2 = " + DisplayConfig.outputMode);
                                                exportActive = false;
                                                CrashReporter.getInstance().end();
                                                if (exportDialog != null && exportDialog.isShowing()) {
                                                    exportDialog.dismiss();
                                                }
                                                exportDialog = null;
                                                ((Activity) appContext).finish();
                                            }
                                            break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                final String clipPath = firstClip.path;
                                (new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CrashReporter.getInstance().begin(player.getRenderView(), 3);
                                        EditorStateHolder.lastOutputPath = StoragePaths.getOutputDir() + StoragePaths.getOutputFileName(EditorActivity.this, ".mp4", projectName);
                                        if (FileUtils.copyFile(clipPath, EditorStateHolder.lastOutputPath, handler2)) {
                                            handler2.sendEmptyMessage(1);
                                        } else {
                                            handler2.sendEmptyMessage(2);
                                        }
                                    }
                                })).start();
                            }
                        }
                        break;
                    // Encode progress from 0 to 100, applied only while an export is active. State
                    // 1 switches the label to the muxer tip. With lockAspect set, the same
                    // progress is also shown in a notification.
                    case 22:
                        if (exportActive) {
                            Bundle batchBundle = inputMessage.getData();
                            encodeState = batchBundle.getInt("state");
                            int progress = batchBundle.getInt("progress");

                            CrashReporter.getInstance().updateProgress("" + progress);
                            if (batchSeekBar != null && batchTextView != null) {
                                batchSeekBar.setProgress(progress);
                                batchTextView.setText(getResources().getString(R.string.export_output_title) + String.format("   %d/100", Integer.valueOf(progress)));
                            }
                            if (1 == encodeState) {
                                batchTextView.setText(R.string.export_output_muxer_tip);
                            } else if (encodeState == 0) {
                            }
                            if (FxConfig.lockAspect) {
                                LyricItem item = new LyricItem();
                                item.title = getResources().getString(R.string.app_name);
                                item.progress = progress;
                                item.subText = "";
                                item.extraText = "";
                                if (1 == encodeState) {
                                    batchTextView.setText(R.string.export_output_muxer_tip);
                                    item.message = getString(R.string.export_output_muxer_tip);
                                } else if (encodeState == 0) {
                                    item.message = getString(R.string.export_output_title);
                                }
                                if (notificationHelper == null) {
                                    notificationHelper = new BadgeNotifier(EditorActivity.this);
                                }
                                notificationHelper.notifyExport(item, false);
                            }
                        }
                        break;
                    // End of an export that returns to the editor. exportFinished is set so
                    // message 24 takes its discard branch: it deletes the output file, restarts
                    // the preview and reloads the media.
                    case 23:
                        DisplayConfig.outputMode = false;
                        DisplayConfig.outputStarted = false;
                        FxConfig.checkedFlag = false;
                        DebugLog.logInfo("EditorActivity", "Set MyView.outPutMode----4 = " + DisplayConfig.outputMode);
                        exportActive = false;
                        playTime = 0.0f;

                        if (exportDialog != null && exportDialog.isShowing()) {
                            exportDialog.dismiss();
                        }
                        exportDialog = null;
                        if (FxConfig.lockAspect && notificationHelper != null) {
                            notificationHelper.notifyExport(null, true);
                        }
                        FxManager.setScreenSize(EditorActivity.editorMode, EditorActivity.editorSubMode);
                        exportFinished = true;

                        uiHandler.sendEmptyMessage(24);
                        break;
                    // Shared export teardown. It resets the output flags, ends the crash-report
                    // session and releases the encoder buffer before choosing between the discard
                    // branch and the share branch.
                    case 24: {
                        DisplayConfig.outputMode = false;
                        DisplayConfig.outputStarted = false;
                        FxConfig.checkedFlag = false;
                        DebugLog.logInfo("EditorActivity", "Set MyView.outPutMode----5 = " + DisplayConfig.outputMode);
                        exportActive = false;
                        CrashReporter.getInstance().end();
                        VideoEncoder.ReleaseEncodingBuffer();
                        DebugLog.logInfo("showExportDialog", "showExportDialog---00000");
                        if (exportDialog != null && exportDialog.isShowing()) {
                            DebugLog.logInfo("showExportDialog", "showExportDialog---aaaaa");
                            exportDialog.dismiss();
                        }
                        exportDialog = null;
                        // Discard branch. It is reached only through message 23, and the flag is
                        // cleared so it runs once.
                        if (exportFinished) {
                            playTime = 0.0f;
                            player.restart();
                            FileUtils.deleteFile(EditorStateHolder.lastOutputPath);
                            exportFinished = false;
                            DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                            uiHandler.sendEmptyMessage(8);
                            break;
                        }
                        if (FxConfig.lockAspect && notificationHelper != null) {
                            LyricItem lyricItem = new LyricItem();
                            lyricItem.title = getResources().getString(R.string.app_name);
                            lyricItem.progress = 100;
                            lyricItem.subText = "";
                            lyricItem.extraText = "";
                            lyricItem.message = getResources().getString(R.string.export_output_complete);
                            lyricItem.targetClass = "activity.ShareActivity";
                            notificationHelper.notifyExport(lyricItem, false);
                        }
                        if (DisplayConfig.encodeRate > 5.0f && FxConfig.hasPaidAccess(appContext)) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("appver", DeviceInfo.getAppVersion(appContext));
                            map.put("rate", "1-" + DisplayConfig.encodeRate);
                            map.put("passtime", "" + DisplayConfig.encodePassTime);
                            map.put("outwh", DisplayConfig.outputWidth + "*" + DisplayConfig.outputHeight);
                            map.put("phonewh", appResolvedFlag + "*" + lastToolMode);
                            map.put("os:", "" + DeviceInfo.getOsVersion());
                            map.put("cpuname", DeviceInfo.getCpuName());
                            map.put("cpunum", "" + DeviceInfo.getCpuCount());
                            map.put("cpufreq", DeviceInfo.getCpuFrequency());
                            map.put("model", DeviceInfo.getModel());
                        }
                        // Share branch. The export is recorded and ShareActivity is started with
                        // the output path before the player is released.
                        VideoEditorApplication.getInstance().saveExportRecord(EditorStateHolder.lastOutputPath, !TextUtils.isEmpty(projectName), layerCount);
                        Intent intent = new Intent();
                        Log.e("PPPPP", "Jump ShareActivity.class 333");
                        intent.setClass(appContext, ShareActivity.class);
                        intent.putExtra("path", EditorStateHolder.lastOutputPath);
                        intent.putExtra("exporttype", "3");
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("tag", 1);
                        intent.putExtra("isDraft", true);
                        intent.putExtra("enableads", true);
                        intent.putExtra("export2share", true);
                        intent.putExtra("contest_id", contestId);
                        intent.putExtra("isClip1080p", canUse1080Pro);
                        intent.putExtra("name", projectName);
                        intent.putExtra("ordinal", layerCount);
                        VideoEditorApplication.editorEntryFlag = 0;
                        appContext.startActivity(intent);
                        ((Activity) appContext).finish();
                        if (true == FxConfig.lockAspect) {
                            player.getView().setVisibility(View.INVISIBLE);
                        }
                        player.release();
                        // Cleared only after the intent has been given the path string.
                        EditorStateHolder.lastOutputPath = null;
                        break;
                    }
                    case 25:
                        clipManager.updateClipStartTimes(mediaDatabase);
                        break;
                    // The video-prepared message. A repeat at the same play time is ignored unless
                    // a drag is pending or the bundle's state is true. The seek and startVideo are
                    // posted, not run inline, so they run after this message in queue order: seek
                    // first, then start.
                    case 26:
                        if (!hasVoice) {
                            boolean origin_prepared = inputMessage.getData().getBoolean("state");
                            if (!isDragging && lastPreparedTime == playTime && !origin_prepared) {
                                DebugLog.logInfo("Seek", "prepared: break; fx_play_cur_time:" + playTime);
                                break;
                            }
                            lastPreparedTime = playTime;
                            int tmp_cur_clip_index1 = clipManager.getClipIndexByTime(player.getPlayTime());
                            ArrayList<MediaClipEntity> clips1 = clipManager.getMediaData().getClipList();
                            DebugLog.logInfo("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index1);
                            if (clips1 == null || clips1.size() == 0) {
                                break;
                            }
                            MediaClipEntity clipCur1 = clips1.get(tmp_cur_clip_index1);
                            if (clipCur1.type != FxClipType.Image) {
                                // Same local-time formula as a drag. The seek adds 10 ms, so 5.0 s
                                // becomes 5010. It runs only when the clip is trimmed or a drag is
                                // pending, and either more than 0.1 s into the clip or a drag is
                                // pending.
                                final float local_time = playTime - clipCur1.gVideoClipStartTime + clipCur1.trimStartTime;
                                DebugLog.logInfo("Seek", "prepared: fx_play_cur_time:" + playTime + " clipCur1.gVideoClipStartTime:" + clipCur1.gVideoClipStartTime + " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
                                DebugLog.logInfo("Seek", "prepared: local_time:" + local_time + " needSeekVideo:" + isDragging);
                                if (clipCur1.trimStartTime > 0 || isDragging) {
                                    if (local_time > 0.1 || isDragging) {
                                        // posted so the video does not replay from its beginning
                                        uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                DebugLog.logInfo("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                if (player != null)
                                                    player.seekVideo((int) (local_time * 1000) + 10);
                                            }
                                        }, 0L);
                                    }
                                    // The deferred seek is now consumed, so later prepared
                                    // messages for the same clip no longer force a seek.
                                    isDragging = false;
                                }
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (player != null)
                                            player.startVideo();
                                    }
                                }, 0L);
                            }
                        }
                        break;
                    // Seek complete. It only repairs curClipIndex, first when it is negative and
                    // then when it is past the end, and logs the resulting time. Nothing else
                    // changes.
                    case 27:
                        if (!hasVoice) {
                            if (curClipIndex < 0) {
                                curClipIndex = clipManager.getClipIndexByTime(player.getPlayTime());
                            }
                            int seek_complete = inputMessage.getData().getInt("cur_time_seek_complete");
                            ArrayList<MediaClipEntity> clips2 = clipManager.getMediaData().getClipList();
                            if (clips2 == null || clips2.size() == 0)
                                break;
                            if (curClipIndex >= clips2.size()) {
                                curClipIndex = clipManager.getClipIndexByTime(player.getPlayTime());
                            }
                            float trim_start_time = clips2.get(curClipIndex).trimStartTime;
                            DebugLog.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete + " trimStartTime=" + trim_start_time + " new_time_float="
                                    + (clipManager.getClipPlayTime(curClipIndex) + (seek_complete / 1000f - trim_start_time)));
                        }
                        break;
                    // The trim-confirm message. The reload message is queued before the posted
                    // runnable, so the reload runs first and the runnable sees the reloaded media.
                    // The bundle must carry "state"; a null string throws on equals.
                    case 29: {
                        DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
                        String option = inputMessage.getData().getString("state");

                        uiHandler.sendEmptyMessage(8);
                        if (option.equals("play")) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    player.setPlayMode(1);
                                    player.setPlayTime(alpha);
                                    player.play();
                                    unbindAllServices();
                                }
                            });
                        } else if (option.equals("exit")) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    player.resetVideoFilePath();
                                    player.setPlayMode(-1);
                                    player.setPlayTime(0f);
                                }
                            });
                        }
                        break;
                    }
                    // Preview while a trim thumb is dragged. Playback is paused if running, then
                    // the video seeks to the start time in ms for thumb 0 or the end time for
                    // thumb 1. Any other thumb value only pauses.
                    case 30: {
                        Bundle bundle2 = inputMessage.getData();
                        int trim_start_time = bundle2.getInt("trim_start_time");
                        int trim_end_time = bundle2.getInt("trim_end_time");
                        int trim_select_thumb = bundle2.getInt("trim_select_thumb");
                        if (player != null && player.isPlaying()) {
                            player.pause();
                            player.stopVideo();
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            playButton.setVisibility(View.VISIBLE);
                        }

                        DebugLog.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO trim_select_thumb=" + trim_select_thumb);
                        if (trim_select_thumb == 0) {
                            DebugLog.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trim_start_time);
                            player.seekVideo(trim_start_time);
                        } else if (trim_select_thumb == 1) {
                            DebugLog.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trim_end_time);
                            player.seekVideo(trim_end_time);
                        }
                        break;
                    }
                    case 37:
                        Playcompletion();
                        break;
                    case 38:
                        openEditPanel(10);
                        break;
                    // One-shot once isMasking is set. arg1 ≥ 0 is a time in ms, for example 2500
                    // becomes 2.5 s. A negative arg1 uses the current clip's start time.
                    case 40:
                        if (isMasking) {
                            int view_x = inputMessage.arg1;
                            float time_float = view_x >= 0 ? view_x / 1000.0f : clipManager.getClipPlayTime(curClipIndex);
                            player.setPlayTime(time_float);
                            isMasking = false;
                        }
                        break;
                    case 41:
                        openEditPanel(12);
                        break;
                    case 42:
                        DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_THEME_EFFECT");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    // isUpdatingMute keeps this from running again while a mute update is in
                    // progress. It also marks the database's videos as not muted.
                    case 44:
                        if (!isUpdatingMute && clipManager != null) {
                            isUpdatingMute = true;
                            mediaDatabase.isVideosMute = false;
                            clipManager.updateVideoMute(mediaDatabase);
                            isUpdatingMute = false;
                        }
                        break;
                    case 45:
                        refreshPreview(true);
                        break;
                    // mediaResetting lets only one sound reset run at a time. For 47 it is cleared
                    // on the worker thread after the rebuild. For 46 it is cleared by message 54
                    // once the timeline is refreshed.
                    case 46:
                    case 47:
                        if (!mediaResetting && clipManager != null) {
                            mediaResetting = true;
                            if (inputMessage.what == 47) {
                                if (loadingDialog == null) {
                                    loadingDialog = ProgressWheelDialog.createProgressDialog(EditorActivity.this);
                                }
                                showLoadingDialog();
                                (new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        clipManager.rebuildSounds(mediaDatabase);
                                        mediaResetting = false;
                                    }
                                })).start();
                                break;
                            }
                            clipManager.updateSounds(mediaDatabase);
                            Message resetMessage = new Message();
                            resetMessage.what = 54;
                            resetMessage.obj = 8;
                            uiHandler.sendMessage(resetMessage);
                        }
                        break;
                    // Finishes a reset for obj 0, 8 or 10; only 8 skips the toolbar update. Any
                    // other value leaves mediaResetting unchanged.
                    case 54: {
                        int resetType = (Integer) inputMessage.obj;
                        switch (resetType) {
                            case 0:
                            case 8:
                            case 10:
                                if (resetType != 8) {
                                    updateToolbar();
                                }
                                refreshTimeline();
                                if (!exportActive && allowDurationUpdate && !player.isPlaying()) {
                                    setPlaying(player.isPlaying(), true);
                                }
                                allowDurationUpdate = true;
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message msg = new Message();
                                        msg.what = 6;
                                        msg.obj = clipManager.getClipIndexByTime(playTime);
                                        msg.arg1 = 1;
                                        uiHandler.sendMessage(msg);
                                    }
                                }, 200L);
                                mediaResetting = false;
                                break;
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

        // On connect, each service gets its list from the database, the player's current time in
        // ms (only when the player exists) and the player, and then starts. Disconnect sets the
        // field to null, so the handler's null checks skip that service.
        audioServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                audioService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                audioService = ((AudioClipService.ServiceBinder) binder).getService();
                if (audioService != null) {
                    audioService.setSoundList(mediaDatabase.getSoundList());
                    if (player != null) {
                        audioService.updateTime((int) (player.getPlayTime() * 1000.0F));
                    }
                    audioService.setPlayer(player);
                    audioService.startPlay();
                }
            }
        };
        voiceServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                voiceService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                voiceService = ((VoiceClipService.ServiceBinder) binder).getService();
                if (voiceService != null) {
                    voiceService.setMusicPaths(mediaDatabase.f_music, mediaDatabase.f_music);
                    voiceService.setVoiceList(mediaDatabase.getVoiceList());
                    if (player != null) {
                        voiceService.updateTime((int) (player.getPlayTime() * 1000.0F));
                    }
                    voiceService.setPlayer(player);
                    voiceService.startPlay();
                }
            }
        };
        fxSoundServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                fxSoundService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                fxSoundService = ((FxSoundService.ServiceBinder) binder).getService();
                if (fxSoundService != null) {
                    fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                    if (player != null) {
                        fxSoundService.updateTime((int) (player.getPlayTime() * 1000.0F));
                    }
                    fxSoundService.setPlayer(player);
                    fxSoundService.startPlay();
                }
            }
        };

        // Download events for the material list. The views are found by tags built from the
        // material id, so the item layout must use the same "pb", "iv_down" and "tv_process"
        // prefixes.
        materialHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 3: {
                        Bundle bundle = msg.getData();
                        DownloadTask info = (DownloadTask) bundle.getSerializable("item");
                        if (info != null) {
                            if (effectAdapter2 != null) {
                                effectAdapter2.notifyDataSetChanged();
                            }
                            // The bytes still needed are the file size minus what is already
                            // downloaded. A 20 MB file with 5 MB done needs 15 MB free. The
                            // network toast is checked only when space is enough.
                            if (DeviceUtils.getSdFreeBytes() < (info.fileSize - info.downloadLength)) {
                                ResourceToastHelper.showResIdWithDuration(R.string.download_sd_full_fail, -1, 0);
                                break;
                            }
                            if (!NetworkUtil.isNetworkAvailable(appContext))
                                ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, 0);
                        }
                    }
                    break;
                    case 4: {
                        Bundle bundle = msg.getData();
                        int materialID = bundle.getInt("materialID");
                        if (effectAdapter2 != null) {
                            effectAdapter2.notifyDataSetChanged();
                        }
                        if (effectListView != null) {
                            VerticalProgressBar progressBar = (VerticalProgressBar) effectListView
                                    .findViewWithTag("pb" + materialID);
                            if (progressBar != null) {
                                if (progressBar.getVisibility() != View.GONE)
                                    progressBar.setVisibility(View.GONE);
                            }

                            ImageView download = (ImageView) effectListView
                                    .findViewWithTag("iv_down" + materialID);
                            if (download != null) {
                                if (download.getVisibility() != View.GONE)
                                    download.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;

                    case 5: {
                        Bundle bundle = msg.getData();
                        int materialID = bundle.getInt("materialID");
                        int process = bundle.getInt("process");
                        // A progress value of 0 is ignored, so bars and percent labels appear only
                        // after the first nonzero update.
                        if (effectListView != null && process != 0) {
                            VerticalProgressBar progressBar = (VerticalProgressBar) effectListView
                                    .findViewWithTag("pb" + materialID);
                            if (progressBar != null) {
                                if (progressBar.getVisibility() != View.VISIBLE)
                                    progressBar.setVisibility(View.VISIBLE);
                                progressBar.setMax(100);
                                progressBar.setProgress(process);
                            }

                            ImageView download = (ImageView) effectListView
                                    .findViewWithTag("iv_down" + materialID);
                            if (download != null) {
                                if (download.getVisibility() != View.GONE)
                                    download.setVisibility(View.GONE);
                            }
                            TextView tvProcess = (TextView) effectListView.findViewWithTag("tv_process" + materialID);
                            if (tvProcess != null) {
                                if (tvProcess.getVisibility() != View.VISIBLE)
                                    tvProcess.setVisibility(View.VISIBLE);
                                tvProcess.setText(process + "%");
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        // A listener that does nothing.
        emptyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };

        // a press held longer than one second counts as a long click on the tagged item
        longPressTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastClickTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        lastTouchTime = System.currentTimeMillis();
                        if (lastTouchTime - lastClickTime > 1000L) {
                            // The view's tag must be the item position as a decimal string;
                            // otherwise parseInt throws.
                            int position = Integer.parseInt(view.getTag().toString());
                            onClipLongClick(null, view, position, 0L);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets normal click handling still run after a long press.
                return false;
            }
        };
    }

}
