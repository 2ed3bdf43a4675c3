/*
 * Previews one video and lets the user pick a time range on a trim seek bar, then hands that range
 * to the export chosen by the "editor_type" extra: trim, audio, compress or reverse. Player
 * callbacks and a 50 ms polling timer post Message codes to one main-thread Handler, which updates
 * the labels, the bar and the play button. trimStart, trimEnd and totalDuration, all in
 * milliseconds, are shared by the bar listener, the timer, the handler and the export methods. The
 * visible surface's callback builds the player, onPrepared posts 16389, that case starts the
 * timer, and launchShare releases the player so that onRestart reloads it.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.image.BitmapRotator;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.StringUtils;
import com.syvirel.lyricalvideomaker.view.TrimToolSeekBar;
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

/**
 * Registers itself as the listener for every player callback, for touches and for the seek bar.
 * Most player callbacks only wrap their arguments in a Message for the handler, so the real
 * reactions live in initHandler.
 */
public class TrimActivity extends BaseActivity implements View.OnClickListener,
        AbsMediaPlayer.OnBufferingUpdateListener,
        AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnPreparedListener,
        AbsMediaPlayer.OnVideoSizeChangedListener, AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener,
        android.widget.SeekBar.OnSeekBarChangeListener, AbsMediaPlayer.OnProgressUpdateListener, View.OnTouchListener {

    private final String tag = "TrimActivity";
    private static String pathKey = "path";
    private TextView startText;
    private TextView endText;
    private TextView timeText;
    private TrimToolSeekBar trimBar;
    private Button playButton;
    /**
     * Points at the most recently created instance and is set in onCreate.
     */
    public static TrimActivity instance;
    /**
     * Created in initHandler with the no-argument constructor, so it is bound to the looper of the
     * thread that runs onCreate, the main thread. The timer thread and the player callbacks post
     * to it instead of touching views themselves.
     */
    private Handler handler;
    //进入页面后是否已经显示过了总时长，如果为false，显示了总时长，改为true
    private boolean durationLabelSet;
    /**
     * Last position in ms that the timer task read, and -1 before the first tick. The handler's
     * progress math reads this field rather than the message's arg1.
     */
    private int currentPosition = -1;
    private int seekPosition;
    /**
     * Range start in ms. It is set from the left handle and then replaced by the key-frame time
     * that Tools returns, and it stays 0 until the handle moves.
     */
    private int trimStart;
    /**
     * Range end in ms, where 0 means not set yet. The handler, the timer task and the export
     * methods replace 0 with totalDuration before using it, and some export paths set it back to 0
     * when the range covers the whole clip.
     */
    private int trimEnd;
    /**
     * Clip length in ms, -1 until onPrepared's message fills it in. That is why case 16389 tests
     * for <= 0, and why it loads the bar's frames only on the first prepare.
     */
    private int totalDuration = -1;
    private int exportOffset;
    private int exportDuration;
    private String outputPath;
    private String musicOutputPath;
    private ArrayList<String> inputPathList = new ArrayList<String>();
    private boolean isTouchLocked = false;
    private Context context;
    File outputDir;
    File musicDir;
    /**
     * Set by case 16389 right after the automatic start. The next 16390 tick clears it, pauses and
     * seeks back to trimStart, so after loading the screen rests paused on the range start.
     */
    private Boolean pendingStart = false;
    /**
     * Set by onRestart so that the first tick after a reload shows the range length and keeps the
     * bar's progress, instead of resetting to 0:00.
     */
    private Boolean isRestarting = false;


    /**
     * Records which handle was pressed at ACTION_DOWN, so ACTION_UP knows which label and seek to
     * update. isTouchingHandle records whether ACTION_DOWN landed on a handle at all.
     */
    private int touchedHandle;
    private boolean isTouchingHandle;

    /**
     * video path
     */
    private String videoPath;
    private String fileName;
    private Toolbar toolbar;
    private String editorType = null;

    /*
    * AbsMediaPlayer
    */
    private SurfaceView defSurface;
    private SurfaceHolder defHolder;
    private SurfaceView vlcSurface;
    private SurfaceHolder vlcHolder;
    private AbsMediaPlayer mediaPlayer = null;
    /**
     * Set in case 16389 when the prepared player is one of the known default or VLC classes.
     * startPlaybackIfReady does nothing while it is false.
     */
    private boolean isPlayerReady;
    /**
     * Lets startPlaybackIfReady start playback and the timer only once per load. onResume clears
     * it after an export finishes, onRestart clears it before a reload, and the purchase button
     * clears it too.
     */
    private boolean isPlaybackStarted;
    private ArrayList<String> playlist = null;
    /**
     * Layout mode index for adjustVideoLayout. No shown code assigns it, so it keeps 0 and the
     * surface is sized to the video's own aspect ratio.
     */
    private int scaleMode;
    private Timer progressTimer = null;
    private PlaybackProgressTask progressTask = null;
    /**
     * Index into playlist of the clip to play. It comes from the "selected" extra, or is 0 for a
     * view intent.
     */
    private int selectedIndex = -1;

    /**
     * Order matters here. initViews must run before initFromIntent, which calls
     * trimBar.setVideoPath, and initHandler must run before any player exists, because every
     * player callback posts to handler. The playlist check repeats initPlaylist's because finish
     * there does not stop onCreate from continuing. loadVideo then only picks which surface is
     * visible, and that surface's creation callback builds the player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoEditorApplication.getInstance().pendingData = null;
        Tools.reset();
        setContentView(R.layout.trim_activity);
        context = this;
        instance = this;
        initViews();
        initFromIntent();
        initSettings();
        initHandler();
        initPlaylist();
        if (playlist == null || playlist.size() == 0) {
            finish();
            return;
        }
        initSurfaces();
        String playerUri = playlist.get(selectedIndex);
        DebugLog.logInfo("cxs", "uri=" + playerUri);
        loadVideo(playerUri, false);
    }

    /**
     * Runs every 50 ms on the Timer's own thread and acts only while the player is playing. It
     * records the position, stops playback at the range end, and reports through a 16390 message
     * whose obj says whether it just jumped back. Exceptions are printed, so one failing tick does
     * not end the Timer thread.
     */
    private class PlaybackProgressTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        int time = mediaPlayer.getCurrentPosition();
                        DebugLog.logInfo("TrimActivity", "getCurrentPosition:" + time
                                + " trim_start:" + trimStart + " trim_end:" + trimEnd);
                        if (totalDuration == 0) {
                            totalDuration = mediaPlayer.getDuration();
                        }
                        // A negative reading is replaced before any math uses it: by trimStart
                        // when that is not negative, otherwise by 0.
                        if (time < 0) {
                            if (trimStart >= 0) {
                                time = trimStart;
                            } else {
                                time = 0;
                            }
                        }

                        currentPosition = time;
                        seekPosition = currentPosition;
                        DebugLog.logInfo("TrimActivity", "VideoPlayerTimerTask time:" + time);
                        boolean positionChanged = false;
                        if (trimEnd <= 0) {
                            //如果进入到界面之后一直没有调整过开始结束，此处会是0，修正为duration
                            trimEnd = totalDuration;
                            DebugLog.logInfo("TrimActivity", "VideoPlayerTimerTask trim_end:" + trimEnd);
                        }
                        // The 50 ms margin equals the timer period, so the end is caught on the
                        // tick before playback would pass it. For example, with trimEnd 10000, a
                        // reading of 9960 gives 10010 >= 10000, so the player seeks to trimStart
                        // and pauses, and positionChanged tells the handler to reset the bar and
                        // the play button.
                        if ((time + 50) >= trimEnd) {
                            //超过结束时间，跳转至开始位置，并停止
                            DebugLog.logInfo("TrimActivity", "VideoPlayerTimerTask reach trim_end:" + trimEnd
                                    + " seekto trim_start:" + trimStart);
                            mediaPlayer.seekTo(trimStart);
                            mediaPlayer.pause();
                            positionChanged = true;
                        }
                        // The handler reads currentPosition, trimStart, trimEnd and totalDuration
                        // from the fields, so arg1 and arg2 serve only as a record of this tick.
                        Message m = new Message();
                        m.obj = positionChanged;
                        m.what = 16390;
                        m.arg1 = time;
                        m.arg2 = totalDuration;
                        handler.sendMessage(m);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the main-thread dispatcher for the message codes. Code 10 redraws the bar, 16386 is
     * completion, 16387 is an error, 16389 means prepared, 16390 is a timer tick and 16391 is a
     * video size change.
     */
    protected void initHandler() {
        //Handler for UI interaction.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        trimBar.invalidate();
                        break;
                    case 16385:
                        if (isPlayerReady) {

                        }
                        break;
                    // On completion the player returns to trimStart, the label shows the range
                    // length and the bar goes back to trimming mode at progress 0.
                    case 16386:
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(trimStart);
                        }
                        trimBar.setProgress(0.0f);
                        trimBar.setTriming(true);
                        break;
                    case 16390:
                        // Runs on the first tick while the flag is still false: it writes the
                        // total length label and passes the range to the bar, unless case 16389
                        // has already set the flag.
                        if (durationLabelSet == false) {
                            endText.setText(SystemUtility.getTimeMinSecFormt(totalDuration));
                            trimBar.setRange(trimStart, trimEnd, totalDuration);
                            durationLabelSet = true;
                        }
                        //开始时间+滑动时间都大于零之后，进度条前移滑动
                        if ((currentPosition - trimStart) >= 0 && (trimEnd - trimStart) > 0) {
                            if (false == isTouchLocked) {
                                timeText.setText(SystemUtility.getTimeMinSecFormt(currentPosition));
                            }
                            // For example, trimStart 2000, trimEnd 12000 and position 6000 give
                            // (6000 - 2000) / 10000 = 0.4 of the bar. The guards above keep the
                            // ratio non-negative and avoid dividing by a zero-length range.
                            trimBar.setProgress(((float)(currentPosition - trimStart)) / (trimEnd - trimStart));
                        }
                        //如果到达了结束位置，将播放图标变为播放
                        if ((Boolean) msg.obj == true) {
                            trimBar.setTriming(true);
                            trimBar.setProgress(0.0f);
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        }
                        //如果设置了pendingStart
                        if (pendingStart == true) {
                            // This is the pause that follows the automatic start in 16389. The
                            // player stops on trimStart, and the muted playback does not continue
                            // on its own.
                            pendingStart = false;
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                                mediaPlayer.seekTo(trimStart);
                            }
                            if (isRestarting) {
                                isRestarting = false;
                                timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                                //开始时间+滑动时间都大于零之后，进度条前移滑动
                                if ((currentPosition - trimStart) >= 0 && (trimEnd - trimStart) > 0) {
                                    trimBar.setProgress(((float)(currentPosition - trimStart)) / (trimEnd - trimStart));
                                }
                            } else {
                                timeText.setText(SystemUtility.getTimeMinSecFormt(0));
                                trimBar.setProgress(0.0f);
                            }
                            trimBar.setTriming(true);
                        }
                        break;
                    // Any player error shows the open-video error toast and closes this screen.
                    case 16387:
                        ResourceToastHelper.showWithDuration(getResources().
                                getString(R.string.openvideo_error), -1, Toast.LENGTH_LONG);
                        finish();
                        break;
                    // Prepared. The player is marked ready, and on the first load totalDuration
                    // and an unset trimEnd get the duration and the bar starts loading frames with
                    // this handler. For example, a 60000 ms clip gives trimEnd 60000 and both
                    // labels 1:00. Playback then starts muted through startPlaybackIfReady with
                    // the bar out of trimming mode, and pendingStart makes the next tick pause it.
                    case 16389:
                        if (isDefMediaPlayer(msg.obj) ||
                                isVlcMediaPlayer(msg.obj)) {
                            isPlayerReady = true;
                        }
                        int time = msg.arg2;
                        // totalDuration starts at -1, so this block runs on the first prepare.
                        // After onRestart the value is already positive, so frames are not
                        // reloaded and the labels stay as they are.
                        if (totalDuration <= 0 && time > 0) {
                            trimBar.loadFrames(time, handler);
                            totalDuration = time;
                            if (trimEnd == 0) {
                                trimEnd = totalDuration;
                            }
                            //如果已经显示过了总时长，不再更新
                            if (durationLabelSet == false) {
                                endText.setText(SystemUtility.getTimeMinSecFormt(totalDuration));
                                durationLabelSet = true;
                            }
                            timeText.setText(SystemUtility.getTimeMinSecFormt(totalDuration));
                            trimBar.setRange(trimStart, trimEnd, totalDuration);
                        }
                        // A kept range start is applied before playback starts, so a reload
                        // resumes at the selected start rather than at 0.
                        if (trimStart > 0 && mediaPlayer != null) {
                            mediaPlayer.seekTo(trimStart);
                        }
                        startPlaybackIfReady();
                        pendingStart = true;
                        trimBar.setTriming(false);
                        break;
                    // The surface that belongs to the reporting player is resized. The size is
                    // read from the player itself, not from the message's args.
                    case 16391: {
                        AbsMediaPlayer mp = (AbsMediaPlayer) msg.obj;
                        SurfaceView surfaceView = isDefMediaPlayer(mp) ? defSurface : vlcSurface;
                        int mode = scaleMode;
                        adjustVideoLayout(mp, surfaceView, mode);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Reads the name, path and editor type extras and records the path as the single input for
     * every export. It makes sure the output and audio folders exist, then sets the toolbar title
     * and the play button. editorType is compared with equals, so the caller must supply
     * "editor_type".
     */
    protected void initFromIntent() {
        fileName = getIntent().getStringExtra("name");
        videoPath = getIntent().getStringExtra(pathKey);
        editorType = getIntent().getStringExtra("editor_type");
        trimBar.setVideoPath(videoPath);
        inputPathList.add(videoPath);
        SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmm");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);


        ProgressDialog progressDialog = createProgressDialog(this, getString(R.string.editor_triming));

        // The export methods rebuild this same folder path before they write to it.
        outputDir = new File(StoragePaths.getOutputDirPath(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        musicDir = new File(StoragePaths.getAudioDir());
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (editorType.equals("trim")) {
            toolbar.setTitle(getResources().getText(R.string.editor_trim));
        } else if (editorType.equals("mp3")) {
            toolbar.setTitle(getResources().getText(R.string.main_mp3));
        } else if (editorType.equals("compress") || editorType.equals("compress_send")) {
            toolbar.setTitle(getResources().getText(R.string.editor_compress));
        } else if (editorType.equals("video_reverse")) {
            toolbar.setTitle(getResources().getText(R.string.main_reverse));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        playButton = (Button) findViewById(R.id.img_video);
        // When playing, a press pauses and returns the bar to trimming mode. Otherwise it goes
        // through startPlayback, which also restores the volume.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null)
                    return;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    trimBar.setTriming(true);
                    playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                } else {
                    startPlayback();
                }
            }
        });
    }

    /**
     * Resumes from the current position, unless the player sits within 50 ms of trimEnd. In that
     * case it first jumps to trimStart: position 9980 with trimEnd 10000 restarts at trimStart.
     * Volume goes to full because createPlayer starts the player muted. startPlaybackIfReady only
     * acts when playback has not yet started for this load.
     */
    private void startPlayback() {
        if (mediaPlayer != null) {
            DebugLog.logInfo("TrimActivity", "bt_start onClick getCurrentPosition:" + mediaPlayer.getCurrentPosition()
                    + " trim_end:" + trimEnd);
            if (Math.abs(mediaPlayer.getCurrentPosition() - trimEnd) <= 50) {
                mediaPlayer.seekTo(trimStart);
            }
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.start();
            startPlaybackIfReady();
            trimBar.setTriming(false);
            playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
        }
    }

    //根据视频分辨率返回压缩选项
    private ArrayList<String> getCompressOptions(int miniRealSize) {
        // Position i in the returned list becomes radio id i in showCompressDialog. A shorter side
        // of 720 gives 240, 320 and 480; 1080 or 1088 also adds 720; 1440 adds 1080 as well. A
        // value of 240 or less gives an empty list, but exportCompress refuses those videos before
        // asking for options.
        ArrayList<String> options = new ArrayList<String>();
        if (miniRealSize <= 240) {

        } else if (miniRealSize <= 320) {
            options.add(getString(R.string.compress_p240));
        } else if (miniRealSize <= 480) {
            options.add(getString(R.string.compress_p240));
            options.add(getString(R.string.compress_p320));
        } else if (miniRealSize <= 720) {
            options.add(getString(R.string.compress_p240));
            options.add(getString(R.string.compress_p320));
            options.add(getString(R.string.compress_p480));
        } else if (miniRealSize <= 1080) {
            options.add(getString(R.string.compress_p240));
            options.add(getString(R.string.compress_p320));
            options.add(getString(R.string.compress_p480));
            options.add(getString(R.string.compress_p720));
        } else if (miniRealSize <= 1088) {
            options.add(getString(R.string.compress_p240));
            options.add(getString(R.string.compress_p320));
            options.add(getString(R.string.compress_p480));
            options.add(getString(R.string.compress_p720));
        } else {
            options.add(getString(R.string.compress_p240));
            options.add(getString(R.string.compress_p320));
            options.add(getString(R.string.compress_p480));
            options.add(getString(R.string.compress_p720));
            options.add(getString(R.string.compress_p1080));
        }
        return options;
    }

    /**
     * Adds one radio button per option with its list index as the id, so the checked id picks the
     * target shorter side: 0 is 240, 1 is 320, 2 is 480, 3 is 720 and 4 is 1080. Checking one
     * computes the new size, checks free space, builds outputPath and starts the export through
     * launchShare with editTypeNew 1. Cancel only dismisses the dialog.
     */
    private void showCompressDialog(ArrayList<String> options, final int[] realWidthHeight) {
        View myView = LayoutInflater.from(this).inflate(R.layout.dialog_compress_select, null);
        final Dialog optionsDialog = new Dialog(context, R.style.Transparent);
        optionsDialog.setContentView(myView);
        RadioGroup rg = (RadioGroup) optionsDialog.findViewById(R.id.compress_radio_group);
        for (int i = 0; i < options.size(); i++) {
            RadioButton rb = new RadioButton(context);
            rb.setId(i);
            rb.setBackgroundColor(getResources().getColor(R.color.transparent));
            rb.setButtonDrawable(getResources().getDrawable(R.drawable.btn_radio_selector));
            rb.setPadding((int) getResources().getDimension(R.dimen.dialog_button_radio_padding), 0, 0, 0);
            rb.setHeight(160);
            rb.setText(options.get(i));
            rb.setTextColor(getResources().getColor(R.color.black));
            rb.setTextSize(16);
            rg.addView(rb, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Button cancelButton = (Button) optionsDialog.findViewById(R.id.bt_dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                int newVideoWidth = 0;
                int newVideoHeight = 0;
                switch (arg1) {
                    case 0:
                        // The shorter side becomes the target and the longer side keeps the aspect
                        // ratio; then both sides are rounded down to a multiple of 8. For
                        // 1920x1080 and option 0, the height is 240 and the width is round(1920 *
                        // 240 / 1080) = 427, minus 427 % 8 = 3, giving 424x240.
                        if (realWidthHeight[0] > realWidthHeight[1]) {
                            newVideoHeight = 240;
                            newVideoWidth = Math.round((float) realWidthHeight[0] * 240 / realWidthHeight[1]);
                        } else {
                            newVideoWidth = 240;
                            newVideoHeight = Math.round((float) realWidthHeight[1] * 240 / realWidthHeight[0]);
                        }
                        newVideoWidth = newVideoWidth - newVideoWidth % 8;
                        newVideoHeight = newVideoHeight - newVideoHeight % 8;
                        break;
                    case 1:
                        if (realWidthHeight[0] > realWidthHeight[1]) {
                            newVideoHeight = 320;
                            newVideoWidth = Math.round((float) realWidthHeight[0] * 320 / realWidthHeight[1]);
                        } else {
                            newVideoWidth = 320;
                            newVideoHeight = Math.round((float) realWidthHeight[1] * 320 / realWidthHeight[0]);
                        }
                        newVideoWidth = newVideoWidth - newVideoWidth % 8;
                        newVideoHeight = newVideoHeight - newVideoHeight % 8;
                        break;
                    case 2:
                        if (realWidthHeight[0] > realWidthHeight[1]) {
                            newVideoHeight = 480;
                            newVideoWidth = Math.round((float) realWidthHeight[0] * 480 / realWidthHeight[1]);
                        } else {
                            newVideoWidth = 480;
                            newVideoHeight = Math.round((float) realWidthHeight[1] * 480 / realWidthHeight[0]);
                        }
                        newVideoWidth = newVideoWidth - newVideoWidth % 8;
                        newVideoHeight = newVideoHeight - newVideoHeight % 8;
                        break;
                    case 3:
                        if (realWidthHeight[0] > realWidthHeight[1]) {
                            // When width times height equals 2088960, the shorter side is treated
                            // as 1080 before scaling. The value is written into realWidthHeight
                            // itself, so it stays in place for later selections in this dialog.
                            if ((realWidthHeight[0] * realWidthHeight[1]) == 2088960) {
                                realWidthHeight[1] = 1080;
                            }
                            newVideoHeight = 720;
                            newVideoWidth = Math.round((float) realWidthHeight[0] * 720 / realWidthHeight[1]);
                        } else {
                            if ((realWidthHeight[0] * realWidthHeight[1]) == 2088960) {
                                realWidthHeight[0] = 1080;
                            }
                            newVideoWidth = 720;
                            newVideoHeight = Math.round((float) realWidthHeight[1] * 720 / realWidthHeight[0]);
                        }
                        newVideoWidth = newVideoWidth - newVideoWidth % 8;
                        newVideoHeight = newVideoHeight - newVideoHeight % 8;
                        break;
                    case 4:
                        if (realWidthHeight[0] > realWidthHeight[1]) {
                            newVideoHeight = 1080;
                            newVideoWidth = Math.round((float) realWidthHeight[0] * 1080 / realWidthHeight[1]);
                        } else {
                            newVideoWidth = 1080;
                            newVideoHeight = Math.round((float) realWidthHeight[1] * 1080 / realWidthHeight[0]);
                        }
                        newVideoWidth = newVideoWidth - newVideoWidth % 8;
                        newVideoHeight = newVideoHeight - newVideoHeight % 8;
                        break;
                }

                // Estimate in KB: pixels times seconds times 1.2, divided by 1024. For example,
                // 424x240 for 10000 ms gives 101760 * 10 * 1.2 = 1221120, and 1221120 / 1024 =
                // 1192 KB.
                long needSpace = (long) (newVideoWidth * newVideoHeight * ((trimEnd - trimStart) / 1000f) * 1.2) / 1024;
                // 2 is passed when the app stores to the SD card and 1 otherwise.
                // Tools.getAvailableStorageKb takes the same codes, and the other storage is
                // queried with the opposite code.
                int isAndroidData = VideoEditorApplication.isSdCardStorage() ? 2 : 1;
                long curSpace = Tools.getAvailableStorageKb(isAndroidData);
                Tools.showExportSpaceInfo(curSpace, needSpace, newVideoWidth, newVideoHeight, 0);
                // With two cards the other storage is checked. If it has room, a switch tip is
                // shown and the export still continues below; if not, a toast with the needed and
                // current KB ends the handler. With one card, a shortage always ends it here.
                if (needSpace > curSpace) {
                    if (VideoEditorApplication.hasTwoSdCards) {
                        //如果剩余空间不足，提示空间不足
                        long otherSd = 0;
                        int stringId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                        int tipTypeId = 0;
                        if (isAndroidData == 1) {
                            //手机空间不足，转换到sd
                            otherSd = Tools.getAvailableStorageKb(2);
                            stringId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                            tipTypeId = 1;
                        } else {
                            //如果sd空间不足，转换到手机
                            otherSd = Tools.getAvailableStorageKb(1);
                            stringId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                        }
                        if (needSpace < otherSd) {
                            //切换后提示可以使用转换按钮,提示切换后剩余****KB
                            ShareActivity.showSpaceWarning(TrimActivity.this, stringId, tipTypeId);
                        } else {
                            //两个区都不足
                            ResourceToastHelper.showWithDuration("Have two sd card~" +
                                    getResources().getString(R.string.noenough_space_ex)
                                    + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + needSpace + " KB, "
                                    + getResources().getString(R.string.noenough_space_ex_cur) + " " + otherSd + " KB ", -1, 6000);
                            return;
                        }
                    } else {
                        ResourceToastHelper.showWithDuration("Only one sd card~" +
                                getResources().getString(R.string.noenough_space_ex)
                                + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + needSpace + " KB, "
                                + getResources().getString(R.string.noenough_space_ex_cur) + " " + curSpace + " KB ", -1, 6000);
                        return;
                    }
                }

                //新建文件夹
                outputDir = new File(StoragePaths.getOutputDirPath(3));
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                if (StringUtils.isNotEmpty(FileUtils.getBaseName(fileName))) {
                    outputPath = outputDir + "/" + StoragePaths.getTrimFileName(context, ".mp4", fileName, 0);
                } else {
                    outputPath = outputDir + "/" + StoragePaths.getOutputFileName(context, ".mp4", "");
                }

                DebugLog.logInfo("FileManager", "1069outFilePath = " + outputPath);

                DebugLog.logInfo("cxs", "OUTPUT_COMPRESS_" + newVideoWidth);
                // A range covering the whole clip is sent to launchShare with endTime 0. A start
                // of 0 with an end of 0 already stays 0.
                if (trimStart == 0 && trimEnd == 0) {
                    trimEnd = 0;
                }
                if (trimStart == 0 && trimEnd == totalDuration) {
                    trimEnd = 0;
                }
                if (exportDuration == 0) {
                    exportDuration = trimEnd - trimStart;
                }
                if (exportOffset < 0) {
                    exportOffset = 0;
                }
                launchShare(0, 1, newVideoWidth, newVideoHeight, trimStart, trimEnd);
                optionsDialog.dismiss();
            }
        });
        optionsDialog.show();
    }

    protected void initSettings() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Once ShareActivity reports a finished export, the started flag is cleared, so the next
     * prepared player is started and gets a new timer.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (ShareActivity.exportFinished) {
            isPlaybackStarted = false;
            ShareActivity.exportFinished = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // launchShare and surfaceDestroyed leave mediaPlayer null. Coming back then reloads
        // through the surfaces' existing callbacks, with isRestarting set so that the first tick
        // keeps the range label.
        if (mediaPlayer == null) {
            isPlaybackStarted = false;
            isRestarting = true;

            initSurfaces();
            String playerUri = playlist.get(selectedIndex);
            DebugLog.logInfo("cxs", "uri=" + playerUri);
            loadVideo(playerUri, false);
        }
    }

    protected void initPlaylist() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // A view intent carries a single URI, and an empty one returns before the playlist is set.
        // Otherwise the list comes from the "playlist" extra. A null or empty list finishes the
        // activity.
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            String uri = intent.getDataString();
            if (TextUtils.isEmpty(uri))
                return;
            selectedIndex = 0;
            playlist = new ArrayList<String>();
            playlist.add(uri);
        } else {
            selectedIndex = intent.getIntExtra("selected", 0);
            playlist = intent.getStringArrayListExtra("playlist");
        }
        if (playlist == null || playlist.size() == 0) {
            finish();
            return;
        }
    }

    /**
     * Keeps one daemon Timer, purging cancelled tasks from its queue, and cancels any previous
     * task so that only one poller runs. The new task starts at once and repeats every 50 ms, the
     * same margin the task uses for its end check.
     */
    private void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.purge();
        } else {
            progressTimer = new Timer(true);
        }
        if (progressTask != null) {
            try {
                progressTask.cancel();
                progressTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressTask = new PlaybackProgressTask();
        progressTimer.schedule(progressTask, 0, 50);
    }

    protected void initSurfaces() {
        // The holders keep their callbacks, so they are registered only once.
        if (vlcHolder != null) {
            return;
        }
        vlcSurface = (SurfaceView) findViewById(R.id.player_surface_vlc);
        vlcHolder = vlcSurface.getHolder();
        vlcHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        // Each surface creates its own player kind when it appears: the VLC surface passes false
        // and the default surface passes true, both for the selected playlist entry. loadVideo
        // decides which surface is visible and therefore which player is built.
        vlcHolder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                createPlayer(false, playlist.get(selectedIndex), vlcHolder);
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (vlcSurface.getVisibility() == View.VISIBLE) {
                }
                // Reattaches the display to the current player, which surfaceCreated must have
                // assigned before this runs.
                mediaPlayer.setDisplay(holder);
            }

            // destroyMediaPlayer(false) releases the player only when it is not the default class,
            // so removing this surface leaves a default player in place.
            public void surfaceDestroyed(SurfaceHolder holder) {
                DebugLog.logError("emmaplayer", "destroyMediaPlayer\n");
                destroyMediaPlayer(false);
            }
        });
        vlcSurface.setOnTouchListener(this);
        defSurface = (SurfaceView) findViewById(R.id.player_surface_def);
        defSurface.setOnTouchListener(this);
        defHolder = defSurface.getHolder();
        defHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defHolder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                createPlayer(true, playlist.get(selectedIndex), defHolder);
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                mediaPlayer.setDisplay(holder);
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                destroyMediaPlayer(true);
            }
        });
    }


    /**
     * Registers this activity for every callback before reset and prepareAsync, so onPrepared
     * reaches the handler. The volume is set to 0, so the automatic start after prepare is silent
     * until startPlayback raises it.
     */
    protected void createPlayer(boolean usingDefMediaPlayer, String path, SurfaceHolder holder) {
        mediaPlayer = AbsMediaPlayer.getMediaPlayer(usingDefMediaPlayer);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnProgressUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.reset();
        mediaPlayer.setDisplay(holder);
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepareAsync();
        mediaPlayer.setFrameGrabMode(0);
        mediaPlayer.setVolume(0f, 0f);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar arg0) {

    }

    /*
    * Handle OnInfo event.
    */
    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16388;
        m.arg1 = what;
        m.arg2 = extra;
        handler.sendMessage(m);
        return true;
    }

    public void onProgressUpdate(AbsMediaPlayer arg0, int arg1, int arg2) {
        DebugLog.logInfo("TrimActivity", "onProgressUpdate time:" + arg1 + " length:" + arg2);
    }

    public void onBufferingUpdate(AbsMediaPlayer arg0, int percent) {
        Message m = new Message();
        m.obj = arg0;
        m.what = 16385;
        m.arg1 = percent;
        handler.sendMessage(m);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Binds the labels and the trim bar and installs the bar listener. The listener turns bar
     * fractions into milliseconds: progress is a fraction of the range, used for seeking, while
     * handle positions are fractions of the whole clip, used for trimStart and trimEnd.
     */
    public void initViews() {
        startText = (TextView) findViewById(R.id.tx_trim_1);
        endText = (TextView) findViewById(R.id.tx_trim_2);
        timeText = (TextView) findViewById(R.id.tv_touch_tip);
        trimBar = (TrimToolSeekBar) findViewById(R.id.tool_video_seekbar);

        trimBar.setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {

            //Default lastValues.
            private float lastMinValue = 0.0f;
            private float lastMaxValue = 0.0f;
            // Handle moves smaller than 0.005 of the clip are ignored. On a 60000 ms clip that is
            // 300 ms, which limits how often a drag seeks and looks up key frames.
            private final float minDelta = 0.005f;

            public void onProgressChanged(TrimToolSeekBar seekBar, float progress) {
                // For example, trimStart 2000, trimEnd 10000 and progress 0.25 give 2000 + 8000 *
                // 0.25 = 4000 ms.
                int time = ((int)((trimEnd - trimStart) * progress)) + trimStart;
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(time);
                }
            }

            public void onRangeChanged(TrimToolSeekBar seekBar, float minValue, float maxValue, int touchedHandle, MotionEvent event) {
                if (mediaPlayer == null) {
                    return;
                }
                // handle 0 is the left (start) thumb, 1 the right (end) thumb, -1 none
                if (touchedHandle == 0) {
                    if (Math.abs(lastMinValue - minValue) < minDelta) {
                        return;
                    }
                    DebugLog.logInfo(null, "TrimActivity.initTrim.onSeekBar" +
                            " minValueLast:" + lastMinValue + " minValue:" + minValue);
                    lastMinValue = minValue;
                    // For example, totalDuration 60000 and minValue 0.3 give 18000 ms. That value
                    // is then replaced by the time Tools.getVideoKeyFrameTime returns in
                    // mode_closer, and trimEnd is pushed up if the start passes it.
                    trimStart = (int)(totalDuration * minValue);
                    trimStart = Tools.getVideoKeyFrameTime(videoPath, trimStart, Tools.VideoKeyFrameMode.mode_closer);
                    if (trimStart > trimEnd) {
                        trimEnd = trimStart;
                    }
                } else {
                    if (Math.abs(lastMaxValue - maxValue) < minDelta) {
                        return;
                    }
                    DebugLog.logInfo(null, "TrimActivity.initTrim.onSeekBar" +
                            " maxValueLast:" + lastMaxValue + " maxValue:" + maxValue);
                    lastMaxValue = maxValue;
                    trimEnd = (int)(totalDuration * maxValue);
                    if (trimEnd < trimStart) {
                        trimEnd = trimStart;
                    }
                }
                // On DOWN over a handle, playback pauses and the handle is remembered. On MOVE,
                // the player seeks live to the edge being dragged. On UP or CANCEL, the label of
                // the moved edge is set and the player seeks to it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        if (touchedHandle != -1) {
                            if (mediaPlayer.isPlaying()) {
                                trimBar.setProgress(0);
                                mediaPlayer.pause();
                                trimBar.setTriming(true);
                                playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            }
                            TrimActivity.this.touchedHandle = touchedHandle;
                            isTouchingHandle = true;
                        } else {
                            isTouchingHandle = false;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (isTouchingHandle) {
                            timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                            if (TrimActivity.this.touchedHandle == 0) {
                                startText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                                mediaPlayer.seekTo(trimStart);
                            } else if (TrimActivity.this.touchedHandle == 1) {
                                endText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                                mediaPlayer.seekTo(trimEnd);
                            }
                            v();
                            DebugLog.logInfo("TRIM_DEBUG", "Start mediaplayer play. to get real timestamp after seek");
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        if (touchedHandle == 0) {
                            startText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                            mediaPlayer.seekTo(trimStart);
                        } else if (touchedHandle == 1) {
                            endText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                            mediaPlayer.seekTo(trimEnd);
                        }
                        // seekPosition follows trimStart on every move, whichever handle moved.
                        seekPosition = trimStart;
                        DebugLog.logInfo("TRIM SEEK", "trim_start " + trimStart + ",trim_end " + trimEnd);
                        break;
                }
            }
        });
        trimBar.setProgress(0);
        ((Button) findViewById(R.id.bt_duration_selection)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDurationClick();
            }
        });

    }

    private void onDurationClick() {
    }


    /**
     * Builds a cancelable horizontal progress dialog with the given message and progress set to
     * 100. It is returned without being shown.
     */
    public static ProgressDialog createProgressDialog(Activity activity, String proMessage) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("提示");
        dialog.setMessage(proMessage);
        dialog.setIcon(android.R.drawable.ic_menu_upload);
        dialog.setIndeterminate(false);
        dialog.setProgress(100);
        dialog.setCancelable(true);
        return dialog;
    }

    private void v() {
    }


    /**
     * A range covering the whole clip (start 0, end 0 or the full length) only shows an info
     * toast, and a range of 100 ms or less is rejected. Otherwise playback pauses and the trim-way
     * dialog opens. For example, on a 60000 ms clip the range 0 to 60000 is refused, while 0 to
     * 59000 goes on.
     */
    private void exportTrim() {
        if (trimStart == 0 && (trimEnd == 0 || trimEnd == totalDuration)) {
            ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.export_info), -1, Toast.LENGTH_LONG);
        } else {
            if (trimEnd - trimStart <= 100) {
                ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.invalid_param), -1, Toast.LENGTH_LONG);
            } else {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    trimBar.setTriming(true);
                }
                showTrimOptions();
            }
        }
    }

    /**
     * Takes the size from Tools and, when a side is 0, decodes it with BitmapRotator instead. A
     * shorter side of 240 or less is refused as too small. An unset trimEnd becomes the full
     * length, and a range of 100 ms or less is rejected before the dialog opens.
     */
    private void exportCompress() {
        int[] realWidthHeight = Tools.getVideoRealWidthHeight(videoPath);
        //如果尺寸为0，解码获取视频尺寸
        if (realWidthHeight[0] == 0 || realWidthHeight[1] == 0) {
            realWidthHeight = BitmapRotator.getVideoSize(videoPath);
        }
        int miniRealSize = 0;
        if (realWidthHeight[0] > realWidthHeight[1]) {
            miniRealSize = realWidthHeight[1];
        } else {
            miniRealSize = realWidthHeight[0];
        }
        if (miniRealSize <= 240) {
            ResourceToastHelper.showResId(R.string.video_size_too_small);
        } else {
            if (trimEnd == 0) {
                trimEnd = totalDuration;
            }
            if (trimEnd - trimStart <= 100) {
                ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.invalid_param), -1, Toast.LENGTH_LONG);
            } else {
                showCompressDialog(getCompressOptions(miniRealSize), realWidthHeight);
            }
        }
    }

    /**
     * Pauses, validates the range the same way as the other exports, estimates space and picks the
     * output path. It then calls Tools.readyForVideoExport directly rather than launchShare, so
     * the player is not released here.
     */
    private void exportMp3() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            trimBar.setTriming(true);
        }
        if (trimEnd == 0) {
            trimEnd = totalDuration;
        }
        if (trimEnd - trimStart <= 100) {
            ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.invalid_param), -1, Toast.LENGTH_LONG);
        } else {
            // The estimate assumes 40960 bytes per second. For example, 30000 ms gives 40960 * 30
            // = 1228800, and 1228800 / 1024 = 1200 KB.
            long needSpace = (long) (40960 * ((trimEnd - trimStart) / 1000f)) / 1024;
            int isAndroidData = VideoEditorApplication.isSdCardStorage() ? 2 : 1;
            long curSpace = Tools.getAvailableStorageKb(isAndroidData);
            Tools.showExportSpaceInfo(curSpace, needSpace, 0, 0, 0);
            if (needSpace > curSpace) {
                if (VideoEditorApplication.hasTwoSdCards) {
                    long otherSd = 0;
                    int stringId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    int tipTypeId = 0;
                    if (isAndroidData == 1) {
                        //手机空间不足，转换到sd
                        otherSd = Tools.getAvailableStorageKb(2);
                        stringId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                        tipTypeId = 1;
                    } else {
                        //卡空间不足，转换到手机
                        otherSd = Tools.getAvailableStorageKb(1);
                        stringId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    }
                    if (needSpace < otherSd) {
                        //切换后提示可以使用转换按钮,提示切换后剩余****KB
                        ShareActivity.showSpaceWarning(this, stringId, tipTypeId);
                    } else {
                        ResourceToastHelper.showWithDuration("Have two sd card~" +
                                getResources().getString(R.string.noenough_space_ex)
                                + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + needSpace + " KB, "
                                + getResources().getString(R.string.noenough_space_ex_cur) + " " + otherSd + " KB ", -1, 6000);
                        return;
                    }
                } else {
                    ResourceToastHelper.showWithDuration("Only one sd card~" +
                            getResources().getString(R.string.noenough_space_ex)
                            + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + needSpace + " KB, "
                            + getResources().getString(R.string.noenough_space_ex_cur) + " " + curSpace + " KB ", -1, 6000);
                    return;
                }
            }

            musicDir = new File(StoragePaths.getAudioDir());
            if (!musicDir.exists()) {
                musicDir.mkdirs();
            }

            // With a usable file name the audio goes into outputDir under the trim name; otherwise
            // it goes into musicDir with a generated name.
            if (StringUtils.isNotEmpty(FileUtils.getBaseName(fileName))) {
                musicOutputPath = outputDir + "/" + StoragePaths.getTrimFileName(context, ".mp3", fileName, 1);
                DebugLog.logInfo("PPPPP", "music_outFilePath = " + musicOutputPath);
            } else {
                musicOutputPath = musicDir + "/" + StoragePaths.getOutputFileName(context, ".mp3", "");
            }

            DebugLog.logInfo("FileManager", "737music_outFilePath = " + musicOutputPath);

            DebugLog.logInfo("cxs", "OUTPUT_QUICK_ONE_VIDEO_TRANS_MP3");

            // audio_duration is taken before trimEnd may be zeroed below, so it keeps the real
            // length, and a negative difference is clamped to 0. For example, a full 0 to 60000
            // range sends 60000 as the duration even though trimEnd becomes 0.
            int audio_duration = trimEnd - trimStart;
            if (audio_duration < 0) {
                audio_duration = 0;
            }
            if (trimStart == 0 && trimEnd == totalDuration) {
                trimEnd = 0;
            }
            if (exportDuration == 0) {
                exportDuration = trimEnd - trimStart;
            }
            if (exportOffset < 0) {
                exportOffset = 0;
            }
            Tools.readyForVideoExport(this, 0, inputPathList, musicOutputPath, "", trimStart, trimEnd, 0, 0, audio_duration, editorType);
        }
    }

    /**
     * An unset trimEnd becomes the full length, and a start at or past the end is rejected.
     * Otherwise the chosen way is stored in preferences (0 for rb_0, 1 for rb_1), and
     * exportQuickTrim reads it back.
     */
    private void showTrimOptions() {
        if (trimEnd == 0) {
            trimEnd = totalDuration;
        }
        if (trimStart >= trimEnd) {
            ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.invalid_param), -1, Toast.LENGTH_LONG);
        } else {
            DialogUtils.showSingleOptionDialog(this,
                    "",
                    context.getResources()
                            .getStringArray(R.array.trim_option_dialog_message), -1,
                    new RadioGroup.OnCheckedChangeListener() {
                        public void onCheckedChanged(RadioGroup arg0, int arg1) {
                            switch (arg1) {
                                case R.id.rb_0:
                                    VideoEditorPrefs.setTrimVideoWay(context, 0);
                                    break;
                                case R.id.rb_1:
                                    VideoEditorPrefs.setTrimVideoWay(context, 1);
                                    break;
                            }
                            exportQuickTrim();
                        }
                    });
        }
    }

    /**
     * An unset trimEnd becomes the full length, and a range of 100 ms or less is rejected. Without
     * the pro version, ranges over 120000 ms open a purchase dialog and nothing is exported; its
     * buy button opens the purchase flow and clears isPlaybackStarted. Shorter ranges, and any
     * range for pro users, go to exportReverse.
     */
    private void checkReverseAndExport() {
        if (trimEnd == 0) {
            trimEnd = totalDuration;
        }
        if (trimEnd - trimStart <= 100) {
            ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.invalid_param), -1, Toast.LENGTH_LONG);
        } else {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                trimBar.setTriming(true);
            }
            if (((trimEnd - trimStart) > 120000) && !VideoEditorApplication.isProVersion()) {
                DebugLog.logInfo("cxs", "REVERSE_DURATION_LIMITED_TIP");
                DebugLog.logInfo("cxs", "TRIM_ACTIVITY_REVERSE_DURATION_LIMITED_TIP");
                String proPrice = getString(R.string.setting_purchase);
                int title = R.string.reverse_gt120s_buypro_title;
                boolean checkShow = true;
                String message = getString(R.string.setting_pay) + "\n" + getString(R.string.buy_pro_tip_content_new);
                Dialog buyproDialog = DialogUtils.showTipDialogOptions(this, getString(title), message
                        , true, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DebugLog.logInfo("cxs", "PRO_BUY_CLICK_TOOLS");

                                VideoEditorApplication.openPurchase(context, "utm_source%3Dreverse120tools");

                                isPlaybackStarted = false;
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }, new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return false;
                            }
                        }, checkShow);
                // The OK and cancel buttons are restyled after the dialog is built, so the dialog
                // layout must contain bt_dialog_ok and bt_dialog_cancel.
                Button okButton = (Button) buyproDialog.findViewById(R.id.bt_dialog_ok);
                okButton.setText(proPrice);
                Button cancelButton = (Button) buyproDialog.findViewById(R.id.bt_dialog_cancel);
                cancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
            } else {
                exportReverse();
            }
        }
    }

    /**
     * Estimates space as 1.1 times the file bytes times the range fraction, divided by 1024. For
     * example, a 104857600-byte file with 30000 of 120000 ms gives 1.1 * 104857600 * 0.25 =
     * 28835840, which is 28160 KB. It then builds outputPath and sends editType 6 with the
     * intent's width and height extras.
     */
    private void exportReverse() {
        long needSpace;
        needSpace = (long) (1.1 * FileUtils.getFileSize(videoPath) * ((trimEnd - trimStart) * 1.0f / totalDuration)) / 1024;
        int isAndroidData = VideoEditorApplication.isSdCardStorage() ? 2 : 1;
        long curSpace = Tools.getAvailableStorageKb(isAndroidData);
        Tools.showExportSpaceInfo(curSpace, needSpace, 0, 0, FileUtils.getFileSize(videoPath) / 1024);
        if (needSpace > curSpace) {
            if (VideoEditorApplication.hasTwoSdCards) {
                long otherSd = 0;
                int stringId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                int tipTypeId = 0;
                if (isAndroidData == 1) {
                    //手机空间不足，转换到sd
                    otherSd = Tools.getAvailableStorageKb(2);
                    stringId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    tipTypeId = 1;
                } else {
                    //sd空间不足，转换到手机
                    otherSd = Tools.getAvailableStorageKb(1);
                }
                if (needSpace < otherSd) {
                    //切换后提示可以使用转换按钮,提示切换后剩余**** KB
                    ShareActivity.showSpaceWarning(this, stringId, tipTypeId);
                } else {
                    ResourceToastHelper.showWithDuration("Have two sd card~" +
                            getResources().getString(R.string.noenough_space_ex)
                            + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + needSpace + " KB, "
                            + getResources().getString(R.string.noenough_space_ex_cur) + " " + otherSd + " KB ", -1, 6000);
                    return;
                }
            } else {
                ResourceToastHelper.showWithDuration("Only one sd card~" +
                        getResources().getString(R.string.noenough_space_ex)
                        + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + needSpace + " KB, "
                        + getResources().getString(R.string.noenough_space_ex_cur) + " " + curSpace + " KB ", -1, 6000);
                return;
            }
        }


        //新建文件夹
        outputDir = new File(StoragePaths.getOutputDirPath(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        if (StringUtils.isNotEmpty(FileUtils.getBaseName(fileName))) {
            outputPath = outputDir + "/" + StoragePaths.getTrimFileName(context, ".mp4", fileName, 0);
        } else {
            outputPath = outputDir + "/" + StoragePaths.getOutputFileName(context, ".mp4", "");
        }

        DebugLog.logInfo("FileManager", "1069outFilePath = " + outputPath);

        // As in the other video exports, a range covering the whole clip is sent with endTime 0.
        if (trimStart == 0 && trimEnd == 0) {
            trimEnd = 0;
        }
        if (trimStart == 0 && trimEnd == totalDuration) {
            trimEnd = 0;
        }
        if (exportDuration == 0) {
            exportDuration = trimEnd - trimStart;
        }
        if (exportOffset < 0) {
            exportOffset = 0;
        }
        int realWidth = getIntent().getIntExtra("width", 0);
        int realHeight = getIntent().getIntExtra("height", 0);
        launchShare(6, 0, realWidth, realHeight, trimStart, trimEnd);
    }

    /**
     * Way 0 sizes the space on the selected range, 1.1 times the file times the range fraction,
     * and sends editType 0. Way 1 sizes it on the rest of the clip at 2.2 times and sends editType
     * 3. Any other stored value does nothing.
     */
    private void exportQuickTrim() {
        switch (VideoEditorPrefs.getTrimVideoWay(context)) {
            case 0:
                long needSpace;
                needSpace = (long) (1.1 * FileUtils.getFileSize(videoPath) * ((trimEnd - trimStart) * 1.0f / totalDuration)) / 1024;
                int isAndroidData = VideoEditorApplication.isSdCardStorage() ? 2 : 1;
                long curSpace = Tools.getAvailableStorageKb(isAndroidData);
                Tools.showExportSpaceInfo(curSpace, needSpace, 0, 0, FileUtils.getFileSize(videoPath) / 1024);
                if (needSpace > curSpace) {
                    if (VideoEditorApplication.hasTwoSdCards) {
                        long otherSd = 0;
                        int stringId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                        int tipTypeId = 0;
                        if (isAndroidData == 1) {
                            //手机空间不足，转换到sd
                            otherSd = Tools.getAvailableStorageKb(2);
                            stringId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                            tipTypeId = 1;
                        } else {
                            //sd空间不足，转换到手机
                            otherSd = Tools.getAvailableStorageKb(1);
                        }
                        if (needSpace < otherSd) {
                            //切换后提示可以使用转换按钮,提示切换后剩余**** KB
                            ShareActivity.showSpaceWarning(this, stringId, tipTypeId);
                        } else {
                            ResourceToastHelper.showWithDuration("Have two sd card~" +
                                    getResources().getString(R.string.noenough_space_ex)
                                    + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + needSpace + " KB, "
                                    + getResources().getString(R.string.noenough_space_ex_cur) + " " + otherSd + " KB ", -1, 6000);
                            return;
                        }
                    } else {
                        ResourceToastHelper.showWithDuration("Only one sd card~" +
                                getResources().getString(R.string.noenough_space_ex)
                                + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + needSpace + " KB, "
                                + getResources().getString(R.string.noenough_space_ex_cur) + " " + curSpace + " KB ", -1, 6000);
                        return;
                    }
                }

                //新建文件夹
                outputDir = new File(StoragePaths.getOutputDirPath(3));
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                if (StringUtils.isNotEmpty(FileUtils.getBaseName(fileName))) {
                    outputPath = outputDir + "/" + StoragePaths.getTrimFileName(context, ".mp4", fileName, 0);
                } else {
                    outputPath = outputDir + "/" + StoragePaths.getOutputFileName(context, ".mp4", "");
                }

                DebugLog.logInfo("FileManager", "410outFilePath = " + outputPath);

                DebugLog.logInfo("cxs", "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");
                DebugLog.logInfo("TRIM_DEBUG", "111 $$ readyForVideoExport start:" + trimStart + ",trim_end:" + trimEnd);
                if (exportDuration == 0) {
                    exportDuration = trimEnd - trimStart;
                }
                if (exportOffset < 0) {
                    exportOffset = 0;
                }
                launchShare(0, 0, 0, 0, trimStart, trimEnd);
                break;
            case 1:
                // For example, a 104857600-byte file with 30000 of 120000 ms selected gives 2.2 *
                // 104857600 * 0.75 = 173015040, which is 168960 KB.
                needSpace = (((long) (2.2 * FileUtils.getFileSize(videoPath) * ((totalDuration - (trimEnd - trimStart)) * 1.0f / totalDuration)) / 1024));
                isAndroidData = VideoEditorApplication.isSdCardStorage() ? 2 : 1;
                curSpace = Tools.getAvailableStorageKb(isAndroidData);
                Tools.showExportSpaceInfo(curSpace, needSpace, 0, 0, FileUtils.getFileSize(videoPath) / 1024);
                if (needSpace > curSpace) {
                    if (VideoEditorApplication.hasTwoSdCards) {
                        long otherSd = 0;
                        int stringId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                        int tipTypeId = 0;
                        if (isAndroidData == 1) {
                            //手机空间不足，转换到sd
                            otherSd = Tools.getAvailableStorageKb(2);
                            stringId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                            tipTypeId = 1;
                        } else {
                            //sd空间不足，转换到手机
                            otherSd = Tools.getAvailableStorageKb(1);
                        }
                        if (needSpace < otherSd) {
                            //切换后提示可以使用转换按钮,提示切换后剩余**** KB
                            ShareActivity.showSpaceWarning(this, stringId, tipTypeId);
                        } else {
                            ResourceToastHelper.showWithDuration("Have two sd card~" +
                                    getResources().getString(R.string.noenough_space_ex)
                                    + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + needSpace + " KB, "
                                    + getResources().getString(R.string.noenough_space_ex_cur) + " " + otherSd + " KB ", -1, 6000);
                            return;
                        }
                    } else {
                        ResourceToastHelper.showWithDuration("Only one sd card~" +
                                getResources().getString(R.string.noenough_space_ex)
                                + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + needSpace + " KB, "
                                + getResources().getString(R.string.noenough_space_ex_cur) + " " + curSpace + " KB ", -1, 6000);
                        return;
                    }
                }

                //新建文件夹
                outputDir = new File(StoragePaths.getOutputDirPath(3));
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                if (StringUtils.isNotEmpty(FileUtils.getBaseName(fileName))) {
                    outputPath = outputDir + "/" + StoragePaths.getTrimFileName(context, ".mp4", fileName, 0);
                } else {
                    outputPath = outputDir + "/" + StoragePaths.getOutputFileName(context, ".mp4", "");
                }

                DebugLog.logInfo("FileManager", "536outFilePath = " + outputPath);

                DebugLog.logInfo("cxs", "OUTPUT_QUICK_TRIM_TO_DELETE_SELECTED");
                if (exportDuration == 0) {
                    exportDuration = trimEnd - trimStart;
                }
                launchShare(3, 0, 0, 0, trimStart, trimEnd);
                break;
        }
    }

    /**
     * Finishes an existing ShareActivity that has not started exporting, then stops and releases
     * the player before starting a new ShareActivity. The range and sizes travel in the
     * "trim_bundle" extra. duration is copied from this activity's own intent, not from
     * totalDuration.
     */
    protected void launchShare(int editType, int editTypeNew, int compressWidth, int compressHeight, int startTime, int endTime) {
        if ((ShareActivity.instance != null) && !ShareActivity.instance.isExportStarted) {
            ShareActivity.instance.finish();
        }
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setClass(context, ShareActivity.class);
        intent.putExtra("editor_type", editorType);
        intent.putExtra("exporttype", "1");
        intent.putExtra("exportduration", 0);
        intent.putExtra("tag", 2);
        intent.putExtra("enableads", true);
        intent.putExtra("export2share", true);

        // inputPathList holds only the path added in initFromIntent, so oldPath and the input list
        // name the same file.
        Bundle shareBundle = new Bundle();
        shareBundle.putInt("editType", editType);
        shareBundle.putStringArrayList("inputPathList", inputPathList);
        shareBundle.putString("outputPath", outputPath);
        shareBundle.putString("outputPath2", "");
        shareBundle.putInt("startTime", startTime);
        shareBundle.putInt("endTime", endTime);
        shareBundle.putInt("compressWidth", compressWidth);
        shareBundle.putInt("compressHeight", compressHeight);
        shareBundle.putInt("editTypeNew", editTypeNew);
        shareBundle.putString("oldPath", inputPathList.get(0));
        shareBundle.putInt("duration", getIntent().getIntExtra("duration", 0));

        DebugLog.logDebug("PPPPP", "trim_bundle write 111");
        intent.putExtra("trim_bundle", shareBundle);
        VideoEditorApplication.shareState = 0;

        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trim_activity, menu);
        return true;
    }

    /**
     * The export item dispatches on editorType, and compress and compress_send share
     * exportCompress. An unrecognised type does nothing but still consumes the click.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }else if (id == R.id.action_video_export) {
            if (editorType.equals("trim")) {
                exportTrim();
            } else if (editorType.equals("mp3")) {
                exportMp3();
            } else if (editorType.equals("compress") || editorType.equals("compress_send")) {
                exportCompress();
            } else if (editorType.equals("video_reverse")) {
                checkReverseAndExport();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes through VideoEditorApplication.finishActivity instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        VideoEditorApplication.finishActivity((Activity) context);
    }


    /**
     * Frees the bar's frames, the player, the polling task and the timer. Exceptions are printed,
     * so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (trimBar != null) {
                trimBar.releaseFrames();
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Pauses the player while the screen is hidden and returns the bar to trimming mode.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            trimBar.setTriming(true);
        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Stops the player's timer, then releases the player only when the caller's surface kind
     * matches the player's class. For example, with a VLC player, the default surface's call
     * (true) compares against false and returns without releasing.
     */
    protected void destroyMediaPlayer(boolean usingDefMediaPlayer) {
        DebugLog.logInfo("TEST", "$$$ destroyMediaPlayer");
        if (mediaPlayer != null) {
            mediaPlayer.setTimerStop(true);
            if (usingDefMediaPlayer == isDefMediaPlayer(mediaPlayer)) {
                mediaPlayer.setDisplay(null);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Compares the exact class name, so a subclass of DefMediaPlayer does not count.
     */
    private static boolean isDefMediaPlayer(Object obj) {
        return obj.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0;
    }

    /**
     * Loads nothing itself. It shows the VLC surface for .flv, .hlv, .m3u8, .mkv, .rm and .rmvb in
     * any letter case, or in preview mode, and the default surface otherwise; the shown surface's
     * creation callback then builds the player. A path with no dot keeps the default surface. For
     * example, "clip.MKV" lowers to ".mkv" and shows the VLC surface.
     */
    protected void loadVideo(String path, boolean isPreviewMode) {
        // auto detect player
        boolean autoDetectPlayback = true;
        {
            int pos = path.lastIndexOf('.');
            if (pos != -1) {
                String ext = path.substring(pos).toLowerCase();
                if (ext.compareTo(".flv") == 0
                        || ext.compareTo(".hlv") == 0
                        || ext.compareTo(".m3u8") == 0
                        || ext.compareTo(".mkv") == 0
                        || ext.compareTo(".rm") == 0
                        || ext.compareTo(".rmvb") == 0)
                    autoDetectPlayback = false;
                else
                    autoDetectPlayback = true;
            }
        }
        if (isPreviewMode) {
            autoDetectPlayback = false;
        }
        defSurface.setVisibility(autoDetectPlayback ? View.VISIBLE : View.GONE);
        vlcSurface.setVisibility(autoDetectPlayback ? View.GONE : View.VISIBLE);
    }

    /**
     * Returning false leaves the touch unconsumed, so the surfaces keep their normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Either VLC class counts, matched by exact class name like isDefMediaPlayer.
     */
    private static boolean isVlcMediaPlayer(Object obj) {
        return obj.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0
                || obj.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0;
    }

    /**
     * Forwards the new width and height as 16391, so the layout is redone on the main thread.
     */
    public void onVideoSizeChangedListener(AbsMediaPlayer arg0, int arg1, int arg2) {
        Message m = new Message();
        m.obj = arg0;
        m.what = 16391;
        m.arg1 = arg1;
        m.arg2 = arg2;
        handler.sendMessage(m);
    }

    /**
     * Posts 16387, which closes the screen, and returns true to mark the error as handled.
     */
    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16387;
        m.arg1 = what;
        m.arg2 = extra;
        handler.sendMessage(m);
        return true;
    }

    /**
     * Posts 16386, so the bar and the player return to trimStart.
     */
    public void onCompletion(AbsMediaPlayer arg0) {
        Message m = new Message();
        m.obj = arg0;
        m.what = 16386;
        handler.sendMessage(m);
    }

    /**
     * Reads the duration on the callback's own thread and passes it as arg2 of 16389.
     */
    public void onPrepared(AbsMediaPlayer arg0) {
        Message m = new Message();
        m.obj = arg0;
        m.what = 16389;
        m.arg2 = arg0.getDuration();
        handler.sendMessage(m);
    }

    /**
     * Starts the player and the polling timer once per load. It does nothing after
     * isPlaybackStarted is set or while the player is not ready.
     */
    protected void startPlaybackIfReady() {
        if (isPlaybackStarted)
            return;
        if (isPlayerReady) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                isPlaybackStarted = true;
                startProgressTimer();
                playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
            }
        }
    }

    /**
     * Sizes the surface from the screen metrics. Mode 0 fits the video's own ratio, modes 3 to 5
     * fit fixed ratios, mode 2 uses the video size, and other modes keep the screen size. The
     * result is then scaled down to the surface's current height. For example, a 1920x1080 video
     * in mode 0 on a 1080x1920 screen gives a height of 1080 * 1080 / 1920 = 607, and a 500 px
     * tall surface then yields 1080 * 500 / 607 = 889 by 500.
     */
    protected void adjustVideoLayout(AbsMediaPlayer mp, SurfaceView surfaceView, int mode) {
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int isw = dm.widthPixels;
        int ish = dm.heightPixels;

        // dw:dh 为目标宽高比，非正数时保持当前宽高
        int dw;
        int dh;
        switch (mode) {
            case 0: //100%
                dw = videoWidth;
                dh = videoHeight;
                break;
            case 1: //填满
                dw = -1;
                dh = -1;
                break;
            case 2: //宽满
                dw = -1;
                dh = -1;
                isw = videoWidth;
                ish = videoHeight;
                break;
            case 3: //指定宽高比 4:3
                dw = 4;
                dh = 3;
                break;
            case 4: //指定宽高比 16:9
                dw = 16;
                dh = 9;
                break;
            case 5: //指定宽高比 16:10
                dw = 16;
                dh = 10;
                break;
            default:
                dw = -1;
                dh = -1;
                break;
        }
        if (dw > 0 && dh > 0) {
            // A screen wider than the target ratio keeps its height and is narrowed; a taller one
            // keeps its width and is shortened.
            if ((double) isw / ish > (double) dw / dh) {
                isw = ish * dw / dh;
            } else {
                ish = isw * dh / dw;
            }
        }
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        int height = surfaceView.getBottom() - surfaceView.getTop();
        //如果计算出来的高大于显示的高就采用显示的高
        if (height < ish) {
            int t = height;
            isw = isw * t / ish;
            ish = t;
        }
        lp.width = isw;
        lp.height = ish;
        surfaceView.setLayoutParams(lp);
        surfaceView.invalidate();
    }

    /**
     * Acts only on request code 1 with RESULT_OK and non-null extras. It reads the music path and
     * the start and end time strings and logs them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //通过startActivityForResult得到的音乐片段
        if (resultCode == Activity.RESULT_OK && 1 == requestCode) {
            if (data != null) {
                Bundle bBundle = data.getExtras();
                if (bBundle != null) {
                    String musicPath = bBundle.getString("path");
                    String startTimeString = bBundle.getString("starttime");
                    String endTimeString = bBundle.getString("endtime");
                    DebugLog.logInfo("cxs", "musicPath=" + musicPath
                            + "---startTimeString=" + startTimeString + "---endTimeString=" + endTimeString);
                }
            }
        }
    }

}
