/*
 * An Android screen for placing background-music segments on a video's timeline while an OpenGL
 * player and a bound AudioClipService preview the result. It receives a MediaDatabase through its
 * launching intent and keeps copies of the starting sound list so the edits can be thrown away.
 * The player and FxDataManager are built on the first window focus. Timeline callbacks seek the
 * video and the audio, and PlaybackHandler turns the player's progress messages back into cursor,
 * label and selection updates. A new sound comes back from MusicActivityNew through
 * onActivityResult into addSoundEntity, which starts a fixed-selection mode; confirm, back,
 * nearing the sound's end, or a rewind message ends that mode. Leaving sends the database to
 * EditorActivity with result code 6, either with the edits or with the saved copies restored.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.tool.BaseTimelineView;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.TimelineView;
import com.syvirel.lyricalvideomaker.util.ClipUtil;
import com.syvirel.lyricalvideomaker.util.DialogUtils;

import hl.productor.fxlib.FxClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.player.DisplayConfig;

import java.util.ArrayList;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * The SeekBar callbacks drive the video/music volume balance, and the TimelineView callbacks
 * report cursor moves, touches and sound-edge drags on the timeline.
 */
public class ConfigMusicActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener, TimelineView.TimelineListener {

    /**
     * Static, so the values outlive this instance: onCreate uses them as defaults for the GL size
     * extras, initPlayer overwrites them with the view's size (or glWidth/glHeight while the view
     * still reports 0), and exitEditor sends them back to EditorActivity.
     */
    private static int configGlWidth, configGlHeight;
    /**
     * Filled from the display metrics in onCreate before initViews runs, because initViews uses
     * screenWidth as the preview frame's height.
     */
    public static int screenWidth, screenHeight;
    /**
     * Width and height given to the player view and the centred preview container in initPlayer;
     * they come from the intent or fall back to the static configGl values.
     */
    public static int glWidth = 0, glHeight = 0;
    public static boolean isFirstEnter = true;

    private final String tag = "ConfigMusicActivity";

    private RelativeLayout glViewContainer;
    private FrameLayout previewFrame;
    private TimelineView timelineView;//配乐信息展示（可拖动区域）
    private TextView lengthText;
    private LinearLayout volumeLayout;
    private TextView videoVolumeText, musicVolumeText;
    private SeekBar volumeSeekBar;
    private TextView seekText;
    private Button previewButton;
    private ImageButton addMusicButton, deleteMusicButton, cancelMusicButton, confirmMusicButton;
    private Button muteButton;
    private Button durationSelectButton;
    /**
     * Holds the last nonzero musicset_video seen when the mute button zeroes every sound, so the
     * next press can put that value back.
     */
    private int lastVolume = 0;

    private MediaDatabase mediaDatabase;
    private String loadType;
    /**
     * Set whenever a sound is added, deleted or has an edge dragged; onBackPressed then asks
     * before discarding instead of leaving at once.
     */
    private Boolean needsRefresh = false;
    private boolean isEditing = false;

    /**
     * Copies made with ClipUtil.copySoundList before any edit; exitEditor(false) puts this list
     * back into the database so nothing done on this screen survives.
     */
    private ArrayList<SoundEntity> originalSoundList;
    /**
     * The sound the buttons refer to. updateButtons writes it every time it runs. It is cleared
     * while addSoundEntity sets up a new sound and is then taken from selectSoundAtCursor.
     */
    private SoundEntity curSoundEntity;
    /**
     * Total preview length in milliseconds, set in the runnable that initPlayer posts. While it is
     * still 0, seekPlayerTo does nothing.
     */
    private int durationMsec;//视频的持续时间
    private Toolbar toolbar;
    private DisplayConfig previewPlayer;//预览
    private FxDataManager editorManager;

    private Handler playbackHandler;
    private AudioClipService audioService = null;
    /**
     * Starts at -1, so the first progress message only records the clip index and does not compare
     * clip types.
     */
    int lastPlayingClipIndex = -1;
    /**
     * Guard flag around editorManager.changeSounds in message 44; a message arriving while it is
     * set skips the rebuild.
     */
    public boolean isUpdating = false;
    private FrameLayout previewContainer;
    private int popupDelayTime = 0;
    /**
     * Start time (seconds) and clip index from the intent, or from MusicActivityNew's static
     * results after adding music. initPlayer seeks to this time and limits rendering to the range
     * clipIndex to clipIndex + 1.
     */
    private float editorRenderTime = 0;
    private int clipIndex = 0;

    //初始化时间轴view的监听
    private Handler timelineHandler;
    /**
     * Makes the first progress message select the sound under the cursor once, whatever the
     * playback state.
     */
    private boolean firstUpdate = true;

    private boolean windowFocused = false;

    int startMsec = 0;
    int endMsec = 0;
    int curMsec = 0;
    int lastMsec = 0;
    float touchX = 0;
    private float touchY = 0;
    int touchIndex = -1;
    private boolean isDragging = false;

    /**
     * The binding finishes asynchronously. Only here does a fresh service get the sound list,
     * start playing and receive the player as its controller, so startAudioPlayback's first call
     * starts the music through this callback.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the next startAudioPlayback bind again instead of
            // calling a dead service.
            audioService = null;
            DebugLog.logInfo(tag,
                    "onServiceDisconnected=============断开绑定============");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.logInfo(tag,
                    "onServiceConnected =============绑定成功============");
            // With no database the binder is not used and audioService stays null.
            if (mediaDatabase != null) {
                audioService = ((AudioClipService.AudioBinder) service).getService();
                if (audioService != null) {
                    // The list must be set before startPlay so the service plays the current
                    // segments; startAudioPlayback uses the same order of calls.
                    audioService.setSoundClips(mediaDatabase.getSoundList());//将配乐信息传给audioService
                    DebugLog.logInfo(tag, "onServiceConnected====>"
                            + timelineView.getMsecForTimeline());
                    audioService.startPlay();
                    audioService.setPlayerController(previewPlayer);
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the database and the starting position from the intent. The player is not created
        // here but on first window focus, so these fields must be ready before that.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_music);
        DebugLog.logInfo(tag, "xxw onCreate===>");

        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent
                .getSerializableExtra("serializableImgData");
        loadType = intent.getStringExtra("load_type");
        // Falls back to the static sizes left by an earlier instance; on a first launch those are
        // 0.
        glWidth = intent.getIntExtra("glWidthEditor", configGlWidth);
        glHeight = intent.getIntExtra("glHeightEditor", configGlHeight);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);
        // The copy is taken before any view or callback can change the sound list, so a later
        // discard restores exactly what arrived.
        originalSoundList = new ArrayList<SoundEntity>();
        //维护一个原来的soundList，方便将修改后的mediaDatabase还原
        if (mediaDatabase != null && mediaDatabase.getSoundList() != null) {
            originalSoundList.addAll(ClipUtil.copySoundList(mediaDatabase
                    .getSoundList()));
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // initViews reads screenWidth, so the display metrics must be read first.
        initViews();
        initTimelineHandler();

        popupDelayTime = getResources().getInteger(
                R.integer.popup_delay_time);
    }

    /**
     * Message 10 only redraws the timeline. The handler is passed to the timeline through
     * setMEventHandler once initPlayer's posted runnable has loaded the database.
     */
    private void initTimelineHandler() {
        timelineHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        timelineView.invalidate();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Back works on two levels. While a new sound is being placed (fixedSelection), it drops that
     * sound, pauses or shows the play button, and reselects. Otherwise it leaves: with a
     * confirmation dialog if anything changed, or at once with the original list restored.
     */
    @Override
    public void onBackPressed() {

        if (timelineView.fixedSelection) {
            timelineView.fixedSelection = false;
            if (previewPlayer != null && editorManager != null) {
                //删除最后一个soundEntity，因为他还没完成
                if (curSoundEntity != null) {
                    // curSoundEntity here is the sound that addSoundEntity selected under the
                    // cursor, so removing it takes the unfinished segment out of the database.
                    mediaDatabase.getSoundList().remove(curSoundEntity);
                }
                //如果播放着，就先暂停
                if (previewPlayer.isPlaying()) {
                    togglePlay(true);
                } else {
                    //否则就显示出播放按钮
                    previewButton.setVisibility(View.VISIBLE);
                }
                // Selection is recomputed after the removal so updateButtons no longer refers to
                // the deleted sound.
                curSoundEntity = timelineView.selectSoundAtCursor(true);//更新按钮的显示
                updateButtons(curSoundEntity);
                // Rebuilds the menu so onPrepareOptionsMenu shows the save tick again now that
                // placement is over.
                invalidateOptionsMenu();
            }
        } else {
            if (needsRefresh) {
                showDiscardDialog();
            } else {
                exitEditor(false);
            }
        }
    }

    private void showDiscardDialog() {
        // The first click listener keeps the edits through exitEditor(true), and the second
        // restores the original list through exitEditor(false). The key listener dismisses the
        // dialog on any key and returns false.
        DialogUtils.showTipDialogOptions(this, "",
                getString(R.string.discard_all_operations), false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitEditor(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitEditor(false);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    /**
     * Controls that depend on the player start disabled. initPlayer's posted runnable enables the
     * volume bar and delete button, updateButtons enables add when nothing is selected, and
     * addSoundEntity enables confirm.
     */
    private void initViews() {
        /**
         * 初始化View
         */
        previewFrame = findViewById(R.id.conf_preview_container);
        previewButton = findViewById(R.id.conf_btn_preview);
        muteButton = findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        lengthText = findViewById(R.id.conf_text_length);

        volumeLayout = findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = findViewById(R.id.conf_volume_video);
        musicVolumeText = findViewById(R.id.conf_volume_music);
        volumeSeekBar = findViewById(R.id.conf_volume_seek);

        seekText = findViewById(R.id.conf_text_seek);

        timelineView = findViewById(R.id.conf_timeline_view);

        addMusicButton = findViewById(R.id.conf_add_music);
        confirmMusicButton = findViewById(R.id.conf_confirm_music);
        deleteMusicButton = findViewById(R.id.conf_del_music);
        cancelMusicButton = findViewById(R.id.conf_cancel_music);
        // The preview frame fills the parent's width and is given a height equal to the screen
        // width in pixels.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);

        previewFrame.setLayoutParams(linearParams);
        glViewContainer = findViewById(R.id.conf_rl_fx_openglview);
        previewContainer = findViewById(R.id.fl_preview_container_common);

        ControlClickListener clickListener = new ControlClickListener();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_music));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewFrame.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        addMusicButton.setOnClickListener(clickListener);
        confirmMusicButton.setOnClickListener(clickListener);
        deleteMusicButton.setOnClickListener(clickListener);
        cancelMusicButton.setOnClickListener(clickListener);
        //volumeSeekBar为控制音量的seekbar
        volumeSeekBar.setOnSeekBarChangeListener(this);
        muteButton.setOnClickListener(clickListener);

        // Left disabled until the player and timeline exist, so no click reaches a null
        // previewPlayer or editorManager before initPlayer.
        addMusicButton.setEnabled(false);
        volumeSeekBar.setEnabled(false);
        deleteMusicButton.setEnabled(false);
        confirmMusicButton.setEnabled(false);

        // Created here because initPlayer passes this handler to both DisplayConfig and
        // FxDataManager, and the lifecycle methods post to it.
        playbackHandler = new PlaybackHandler();

        timelineView.setOnTimelineListener(this);

        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));

        durationSelectButton = findViewById(R.id.bt_duration_selection);
        durationSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is ignored while a new sound is being placed.
                if (!timelineView.fixedSelection) {
                    onDurationSelectionClick();
                }
            }
        });

    }

    private void onDurationSelectionClick() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    /**
     * Hides the save tick during placement, so the user must confirm or cancel the new sound
     * before saving the screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (timelineView.fixedSelection) {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        // The toolbar's cross icon takes the same path as the hardware back key.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_next_tick) {
            // The tick saves only outside placement, which matches it being hidden then.
            if (!timelineView.fixedSelection) {
                exitEditor(true);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private boolean restarted = false;

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    boolean wasPlayingOnPause = false;

    /**
     * Records whether the preview was playing, pauses video and music together, and lets onResume
     * restart both.
     */
    @Override
    protected void onPause() {
        super.onPause();
        windowFocused = false;
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            wasPlayingOnPause = true;
            previewPlayer.pausePlayback();
            previewPlayer.pauseVideoStatic();

            pauseAudio();
        } else {
            wasPlayingOnPause = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared at once, so a second resume without a new pause does not restart
        // playback again.
        if (wasPlayingOnPause) {
            wasPlayingOnPause = false;

            // Video and music restart 800 ms after resume, and the play button is hidden because
            // playback is running again.
            playbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    previewPlayer.resumePlayback();
                    startAudioPlayback();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }

        // Pairs with setActive(false) in onStop.
        if (previewPlayer != null) {
            previewPlayer.setActive(true);
        }
    }

    //暂停音乐
    private synchronized void pauseAudio() {
        // Synchronized with startAudioPlayback on the activity, so a pause and a start do not
        // interleave on the service reference.
        if (audioService != null) {
            audioService.pausePlay();
        }
    }

    //开始播放音乐
    private synchronized void startAudioPlayback() {
        // When no service is connected this only starts a bind; the music begins in
        // onServiceConnected, not in this call.
        if (audioService != null) {
            audioService.startPlay();
            audioService.setPlayerController(previewPlayer);
        } else {
            bindAudioService();
        }
    }

    boolean isFirstFocus = true;

    /**
     * Given a global time, finds its clip and, for any clip that is not an image, moves the
     * decoder to the matching spot inside the source file. The clip index comes from render_time,
     * but the offset comes from the player's current time: local = currentTime -
     * gVideoClipStartTime + trimStartTime. For example, a clip starting at 4.0 s with
     * trimStartTime 1.5 at current time 5.0 gives 2.5 s and seekVideo(2510).
     */
    private void seekVideoToTime(final float render_time) {
        //player不为空
        if (previewPlayer != null && editorManager != null) {
            //返回是第几段视频（或图片）
            final int tmp_cur_clip_index = editorManager
                    .getClipIndexByTime(render_time);

            final ArrayList<MediaClipEntity> clipList = editorManager
                    .getFxData().getClipList();
            if (clipList != null) {
                DebugLog.logInfo("ClearVideoPath",
                        "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                + tmp_cur_clip_index);
                final MediaClipEntity curClip = clipList.get(tmp_cur_clip_index);
                if (curClip.type != FxClipType.Image) {
                    //大于0.1，seek
                    final float render_time1 = previewPlayer.getCurrentTime()
                            - curClip.gVideoClipStartTime + curClip.trimStartTime;
                    DebugLog.logInfo(tag, "prepared===" + previewPlayer.getCurrentTime()
                            + "===" + curClip.gVideoClipStartTime + "==="
                            + curClip.trimStartTime);
                    // Offsets of 0.1 s or less skip the seek and keep the decoder where it is; the
                    // frame refresh below is posted in both cases.
                    if (render_time1 > 0.1) {
                        playbackHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DebugLog.logInfo(
                                        "Seek",
                                        "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                previewPlayer
                                        .seekVideo((int) (render_time1 * 1000) + 10);
                            }
                        }, 0);
                    }
                    playbackHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (previewPlayer != null) {
                                previewPlayer.refreshVideoFrame();
                            }
                        }
                    }, 0);
                }
            }
        }

    }


    /**
     * The timeline reports a raw position, which timelineToMsec converts to video milliseconds.
     * setSeekMoving(true) stays on until onSeekChanged clears it 200 ms after the drag ends.
     */
    @Override
    public void onTimelineUpdated(int msec) {

        int proper_msec = timelineView.timelineToMsec(msec);
        DebugLog.logInfo(tag, "================>" + proper_msec);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(proper_msec));
        if (previewPlayer != null) {
            previewPlayer.setSeekMoving(true);
        }


        seekPlayerTo(proper_msec);

    }

    /**
     * 根据时间移动视频
     *
     * @param msec
     */
    private void seekPlayerTo(final int msec) {

        // Seeks only while paused and after durationMsec is known. During playback, progress
        // messages move the cursor instead.
        if (previewPlayer != null && editorManager != null
                && previewPlayer.isPlaying() == false) {
            if (durationMsec != 0) {
                int newMsec = msec;
                // A seek to exactly the total length is pulled back by 1 ms, so 30000 with a 30000
                // ms video becomes 29.999 s and stays below the total.
                if (newMsec == durationMsec) {
                    newMsec = newMsec - 1;
                }
                final float render_time = newMsec / 1000f;

                previewPlayer.seekTo(render_time);
                // Every manual seek puts the player into play mode -1; togglePlay does the same
                // when starting playback.
                if (previewPlayer.getPlayMode() != -1) {
                    previewPlayer.setPlayMode(-1);
                }
                //寻找指定位置
                final ArrayList<MediaClipEntity> clipList = editorManager
                        .getFxData().getClipList();
                if (clipList != null) {
                    //当前指定位置返回是哪个片段
                    int tmp_cur_clip_index = editorManager
                            .getClipIndexByTime(render_time);
                    final MediaClipEntity curClip = clipList.get(tmp_cur_clip_index);
                    // Only video clips need the decoder moved. Local time = global -
                    // gVideoClipStartTime + trimStartTime, so 7.0 s in a clip starting at 5.0 with
                    // trim 0.5 seeks to 2500 ms. Negative results are skipped.
                    if (curClip.type == FxClipType.Video) {
                        float render_time1 = render_time - curClip.gVideoClipStartTime;

                        render_time1 = render_time1 + curClip.trimStartTime;

                        if (render_time1 >= 0) {
                            previewPlayer.seekVideo((int) (render_time1 * 1000));
                        }
                    }
                }
            }
        }

    }

    /**
     * Seeks the player, and for a video clip also the decoder, then returns the clip index (0 if
     * there is no player). getTrimStartTime is added as milliseconds: time 7.25 s, clip start 5.0
     * s, trim 1200 gives 1200 + 2250 = 3450 ms.
     */
    private int seekAndGetClipIndex(float time) {
        int clipIndex = 0;
        if (previewPlayer != null) {
            previewPlayer.seekTo(time);
            int tmpCurClipIndex = editorManager.getClipIndexByTime(time);
            MediaClip cur = mediaDatabase.getClip(tmpCurClipIndex);
            if (cur != null) {
                if (cur.mediaType == VideoEditData.VIDEO_TYPE) {
                    float clipStartTime = editorManager
                            .getMediaClipStartTime(tmpCurClipIndex);

                    previewPlayer.seekVideo(cur.getTrimStartTime() + (int) ((time - clipStartTime) * 1000));
                }
            }
            clipIndex = tmpCurClipIndex;

        }
        return clipIndex;
    }

    /**
     * Refreshes the buttons from curSoundEntity, the selection this activity already holds.
     */
    @Override
    public void onSoundSelected(SoundEntity sound) {
        updateButtons(curSoundEntity);
    }

    /**
     * Any touch on the timeline pauses video and music. The play button comes back only outside
     * placement, and the duration button is hidden while a player exists.
     */
    @Override
    public void onTimelineTouched(TimelineView timelineView) {
        if (previewPlayer != null) {
            if (previewPlayer.isPlaying()) {
                previewPlayer.pausePlayback();
                if (audioService != null) {
                    audioService.pausePlay();
                }
                if (!this.timelineView.fixedSelection) {
                    previewButton.setVisibility(View.VISIBLE);
                }
            }
            durationSelectButton.setVisibility(View.GONE);
        }
    }

    /**
     * 点击时间轴或者移动操作条上的框结束后调用
     * @param fromUser
     * @param curTime（视频的时间）
     */
    @Override
    public void onSeekChanged(boolean fromUser, float curTime) {
        // Runs when a timeline tap or drag ends. In placement mode playback resumes (or the button
        // just hides if it is already playing); otherwise the timeline's current sound becomes the
        // selection.
        if (timelineView.fixedSelection) {
            if (!previewPlayer.isPlaying()) {
                togglePlay(false);
            } else {
                previewButton.setVisibility(View.GONE);
            }
        } else {
            curSoundEntity = timelineView.getCurSoundEntity();
            updateButtons(curSoundEntity);
        }
        //延时后音乐与视频同步
        playbackHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audioService != null) {
                    // After 200 ms the music seeks to the player's position read at that moment,
                    // not to curTime, and the seek-moving flag from onTimelineUpdated is cleared.
                    audioService.seekAudio2((int) (previewPlayer.getCurrentTime() * 1000),
                            previewPlayer.isPlaying());
                }
                previewPlayer.setSeekMoving(false);
            }
        }, 200);

    }

    @Override
    public void onSoundEdgeDragged(int edge, SoundEntity sound) {
        // Edge 0 means the start of the sound and any other value its end; the sound stores
        // milliseconds, which are turned into seconds for the player.
        float effectTime = 0;
        if (edge == 0) {
            effectTime = sound.gVideoStartTime / 1000.0f;
        } else {
            effectTime = sound.gVideoEndTime / 1000.0f;
        }
        needsRefresh = true;
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (effectTime * 1000)));
        seekAndGetClipIndex(effectTime);
    }

    /**
     * Runs when an edge drag is released. For the start edge of the first sound in the list lying
     * over a video clip, the start snaps to the decoder's real position converted to global time.
     * Every other case keeps the dragged value. The service then gets the new list and the cursor
     * moves to the edge.
     */
    @Override
    public void onSoundEdgeMoved(int edge, SoundEntity sound) {

        if (previewPlayer != null) {
            float effectTime = 0;
            if (edge == 0) {
                effectTime = sound.gVideoStartTime / 1000.0f;
                //拿到当前时间的播放的片段信息
                int cur = seekAndGetClipIndex(effectTime);
                //拿到当前的MediaClipEntity
                MediaClipEntity clip = editorManager.getClip(cur);
                //当前片段不为null,视频，且音频是第一段音频
                if (clip != null && clip.type == FxClipType.Video && mediaDatabase.getSoundList().indexOf(sound) == 0) {
                    // MediaPin.getVideoPosition gives the decoder position inside the source file;
                    // adding (gVideoClipStartTime - trimStartTime) * 1000 turns it into timeline
                    // time. With a clip at 4.0 s, trim 1.0 s and position 2300, the result is
                    // 5300.
                    int curPlayingTime = MediaPin.getVideoPosition();
                    DebugLog.logInfo(
                            "Music",
                            "ConfigMusicActivity onTouchThumbUp curPlayingTime:"
                                    + curPlayingTime
                                    + " render_time:"
                                    + previewPlayer.getCurrentTime() * 1000);
                    //将时间大小变成相对于片段集合
                    int render_time = (int) ((clip.gVideoClipStartTime - clip.trimStartTime) * 1000);
                    curPlayingTime = curPlayingTime + render_time;
                    DebugLog.logInfo("Music", "ConfigMusicActivity onTouchThumbUp render_time:"
                            + curPlayingTime);
                    // Keeps the snapped start at least 500 ms before the sound's end (end 5000,
                    // position 5100 gives 4500), and rounds values of 20 ms or less down to 0.
                    if (curPlayingTime >= sound.gVideoEndTime) {
                        curPlayingTime = sound.gVideoEndTime - 500;
                    }
                    if (curPlayingTime <= 20) {
                        curPlayingTime = 0;
                    }
                    previewPlayer.seekTo(curPlayingTime / 1000f);
                    sound.gVideoStartTime = curPlayingTime;
                    seekAndGetClipIndex(curPlayingTime / 1000f);
                    effectTime = sound.gVideoStartTime / 1000.0f;
                } else {
                    effectTime = sound.gVideoStartTime / 1000.0f;
                }
            } else {
                effectTime = sound.gVideoEndTime / 1000.0f;
                seekAndGetClipIndex(effectTime);
            }
            //音乐
            if (audioService != null) {
                // The service gets the edited list before it seeks, so it plays the new boundaries
                // from the edge time.
                audioService.setSoundClips(mediaDatabase
                        .getSoundList());
                audioService.seekAudio2(
                        (int) (effectTime * 1000),
                        previewPlayer.isPlaying());
            }
            // Placement is not affected here, so the duration button comes back once an edge has
            // been released.
            durationSelectButton.setVisibility(View.VISIBLE);
            notifyConfigChanged();
            timelineView.setTimelineByMsec((int) (effectTime * 1000));
            seekText.setText(SystemUtility.getTimeMinSecFormt((int) (effectTime * 1000)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        DebugLog.logInfo(tag, "xxw onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
    }

    /**
     * Branches on resultCode, not requestCode. Codes 0 and 2 are the add-music return; with code 0
     * (RESULT_CANCELED) and no data, the sound, position and whole list come from
     * MusicActivityNew's static fields. Code 12 carries a mute change, a cancel, or an item.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logInfo(tag, "xxw onActivityResult>> resultCode:" + resultCode);
        switch (resultCode) {

            //-----添加音乐-----
            case 0:
            case 2:
                DebugLog.logInfo(
                        "MUSICDEBUGL",
                        "onActivityResult RESULT_CODE_ADD");

                // Cleared first so an earlier sound is never added twice. If the player does not
                // exist yet, the value set below stays here, and onWindowFocusChanged adds it 800
                // ms after setup.
                pendingSound = null;

                if (resultCode == RESULT_CANCELED && data == null
                        && MusicActivityNew.resultSound != null) {
                    //音乐信息
                    pendingSound = MusicActivityNew.resultSound;
                    clipIndex = MusicActivityNew.resultClipIndex;
                    editorRenderTime = MusicActivityNew.resultRenderTime;
                    if (mediaDatabase != null) {
                        //保存配乐信息
                        mediaDatabase.setSoundList(MusicActivityNew.resultSoundList);
                    }
                } else if (data != null) {
                    pendingSound = (SoundEntity) data
                            .getSerializableExtra("item");
                }
                // The static results are cleared after each return, so a later cancel with no data
                // does not reuse them.
                MusicActivityNew.resultSound = null;
                MusicActivityNew.resultSoundList = null;
                // Added at once only when the player and manager exist; otherwise it waits in
                // pendingSound.
                if (pendingSound != null && editorManager != null && previewPlayer != null) {
                    //添加音乐文件
                    addSoundEntity(pendingSound);
                    pendingSound = null;
                }
                break;
            // A mute result replaces the whole database with the one returned, rebuilds sounds
            // through message 44 and reloads the timeline. Without the mute flag, cancelMusic
            // restarts the timeline worker, and anything else is treated as a sound to add.
            case 12:
                if (data != null) {
                    boolean isVideosMuteFlag = data.getBooleanExtra("isVideosMuteFlag", false);
                    if (isVideosMuteFlag) {
                        mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                        mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute", false);
                        Message msg = new Message();
                        msg.what = 44;
                        playbackHandler.sendMessage(msg);
                        timelineView.setMediaDatabase(mediaDatabase);
                    } else {
                        boolean cancelTag = data.getBooleanExtra("cancelMusic", false);
                        if (cancelTag) {
                            timelineView.startWorkerOne();
                        } else {
                            pendingSound = (SoundEntity) data
                                    .getSerializableExtra("item");
                            if (pendingSound != null && editorManager != null && previewPlayer != null) {
                                addSoundEntity(pendingSound);
                                pendingSound = null;
                            }
                        }
                    }
                }
                break;
        }
    }

    //从音乐界面返回时调用
    private SoundEntity pendingSound = null;

    public void addSoundEntity(SoundEntity sound) {
        //已开启（添加音乐开始，结束条）
        if (sound != null && mediaDatabase != null && editorManager != null && previewPlayer != null) {
            // Enters placement mode before addSound, so updateButtons and the menu show confirm
            // rather than add or save.
            timelineView.fixedSelection = true;
            curSoundEntity = null;
            timelineView.setCurSoundEntity(curSoundEntity);
            timelineView.setMediaDatabase(mediaDatabase);
            // The timeline cursor is synced to the player's current position before addSound, so
            // the two agree on where the new sound goes.
            int msec = (int) (previewPlayer.getCurrentTime() * 1000);
            timelineView.setTimelineByMsec(msec);
            // On failure, placement is turned off, a toast says there is no room, and a string
            // with the duration, the cursor and every sound's start-end pair is printed for
            // diagnosis.
            if (timelineView.addSound(sound, null)) {
                seekText.setText(SystemUtility.getTimeMinSecFormt(sound.gVideoStartTime));
                if (audioService != null) {
                    audioService.setSoundClips(mediaDatabase.getSoundList());
                }
                needsRefresh = true;
                //将音乐显示在主页面中，并显示播放条
                curSoundEntity = timelineView.selectSoundAtCursor(false);
                updateButtons(curSoundEntity);
                // Playback runs during placement; PlaybackHandler ends placement when the cursor
                // gets within 100 ms of the sound's end.
                if (!previewPlayer.isPlaying()) {
                    togglePlay(false);
                } else {
                    previewButton.setVisibility(View.GONE);
                }
                confirmMusicButton.setEnabled(true);
                invalidateOptionsMenu();
            } else {
                timelineView.fixedSelection = false;
                ResourceToastHelper.showResId(
                        R.string.timeline_not_space);
                String log = "dura=" + durationMsec + " - cur=" + timelineView.getMsecForTimeline() + "{";
                for (int i = 0; i < mediaDatabase.getSoundList().size(); i++) {
                    SoundEntity s = mediaDatabase.getSoundList().get(i);
                    log += "g0=" + s.gVideoStartTime + "-g1=" + s.gVideoEndTime + " | ";
                }
                log += "}";
                System.out.println("====" + log);
            }
        }

    }

    /**
     * Discarding puts originalSoundList back, and saving calls upCameraClipAudio. Both paths then
     * release the player, empty the GL container, unbind the music service and finish with result
     * 6. Nothing happens when mediaDatabase is null.
     */
    private void exitEditor(boolean saveChanges) {
        if (mediaDatabase != null) {
            if (!saveChanges) {
                mediaDatabase.setSoundList(originalSoundList);//覆盖修改内容
            } else {
                mediaDatabase.upCameraClipAudio();
            }
            if (previewPlayer != null) {
                // The static video is stopped before release, the same order used when leaving a
                // video clip for an image.
                previewPlayer.stopVideoStatic();
                previewPlayer.release();
            }
            glViewContainer.removeAllViews();
            unbindAudioService();

            Intent intent = new Intent(this, EditorActivity.class);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("isConfigTextEditor", true);//文字
            intent.putExtra("isConfigStickerEditor", true);//贴纸
            intent.putExtra("isConfigDrawEditor", true);//涂鸦
            intent.putExtra("glWidthConfig", configGlWidth);
            intent.putExtra("glHeightConfig", configGlHeight);
            setResult(6, intent);
            finish();
        }
    }

    private void notifyConfigChanged() {
    }

    /**
     * The argument says whether playback is running now: true pauses (music first, then video) and
     * reselects the sound at the cursor; false hides the buttons, prepares thumbnails, starts the
     * music (binding if needed) and resumes the video in play mode -1.
     */
    private void togglePlay(boolean isPlaying) {
        DebugLog.logInfo("MUSICDEBUGL", "togglePlay flag:" + isPlaying);
        if (isPlaying) {
            pauseAudio();
            previewPlayer.pausePlayback();
            previewButton.setVisibility(View.VISIBLE);
            curSoundEntity = timelineView.selectSoundAtCursor(true);
            updateButtons(curSoundEntity);
        } else {
            previewButton.setVisibility(View.GONE);
            durationSelectButton.setVisibility(View.GONE);
            timelineView.prepareThumbnails();
            startAudioPlayback();
            previewPlayer.resumePlayback();
            if (previewPlayer.getPlayMode() != -1) {
                previewPlayer.setPlayMode(-1);
            }
        }
    }


    /**
     * Handles messages from DisplayConfig and FxDataManager, both built with this handler, plus
     * the 44 messages this activity sends itself. Every message is dropped until both the player
     * and the manager exist.
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            //不为空
            if (previewPlayer != null && editorManager != null) {
                switch (msg.what) {
                    // 44 rebuilds the manager's sound data from the database; the volume bar,
                    // delete, confirm, play and placement-end paths all send it after changing
                    // sounds.
                    case 44:
                        if (!isUpdating && editorManager != null) {
                            isUpdating = true;
                            //处理配置信息，将播放的语音文件等，放入到队列中
                            editorManager.changeSounds(mediaDatabase);
                            isUpdating = false;
                        }

                        break;

                    // initPlayer sends 8 right after creating the manager. isReady is set when
                    // initPlayer returns, before the queued message is handled, so the database is
                    // loaded and play mode 1 is set.
                    case 8:
                        if (isReady) {
                            editorManager.setMediaDatabase(mediaDatabase);//将配乐传进GL中
                            editorManager.resetData(true, 0);
                            previewPlayer.setPlayMode(1);
                        }


                        break;

                    // Progress update: cur_time and total_time come in seconds. A value 1 ms below
                    // the total is rounded up, so total 12.5 s with msec 12499 becomes 12500 and
                    // the end is shown exactly.
                    case 3:
                        //当前播放进度，u为true，正在播放
                        Bundle bundle = msg.getData();
                        //进度时间
                        float tmj = bundle.getFloat("cur_time");
                        float duru = bundle.getFloat("total_time");
                        int msec = (int) (tmj * 1000);

                        if (msec == (int) (duru * 1000) - 1) {
                            msec = (int) (duru * 1000);
                        }
                        if (audioService != null) {
                            audioService.setTimelinePosition(msec);
                            //保证音乐与视频音乐同步
                            audioService.setVideoTimeline(editorManager, msec);
                        }
                        DebugLog.logInfo(tag,
                                "FX_STATE_PLAY_UPDATE_CURRENT_TIME=======>" + tmj
                                        + "--->" + msec);
                        seekText.setText(""
                                + SystemUtility.getTimeMinSecFormt(msec));

                        // A time of exactly 0 is treated as a rewind: music pauses if the video is
                        // not playing, the cursor and label go to 0, the selection is recomputed
                        // and the decoder is re-seeked.
                        if (tmj == 0) {
                            if (!previewPlayer.isPlaying()) {
                                pauseAudio();
                            }
                            timelineView.scrollTo(0, false);
                            seekText.setText(SystemUtility
                                    .getTimeMinSecFormt(0));
                            curSoundEntity = timelineView
                                    .selectSoundAtCursor(true);
                            updateButtons(curSoundEntity);

                            seekVideoToTime(tmj);
                        } else {
                            //当前处于播放状态，而非在修改状态
                            if (previewPlayer.isPlaying()) {
                                // During placement, playback stops once the placed sound's end is
                                // 100 ms away or less: end 8000 with msec 7920 gives 80, which
                                // ends placement, pauses, rebuilds sounds and restores the menu.
                                if (timelineView.fixedSelection && curSoundEntity != null && timelineView.getCurSoundEntity() != null
                                        && timelineView.getCurSoundEntity().gVideoEndTime - msec <= 100) {
                                    timelineView.fixedSelection = false;
                                    togglePlay(true);
                                    timelineView.invalidate();

                                    updateButtons(curSoundEntity);
                                    Message msg1 = new Message();
                                    msg1.what = 44;
                                    playbackHandler.sendMessage(msg1);
                                    invalidateOptionsMenu();
                                    DebugLog.logInfoWithContext("temp",
                                            ConfigMusicActivity.this,
                                            "MULTI_MUSIC_STOP_CLICK_CONFIRM");
                                } else {
                                    // Otherwise the cursor follows playback and the selection
                                    // tracks whichever sound lies under it.
                                    timelineView.scrollTo(msec, false);
                                    seekText.setText(""
                                            + SystemUtility
                                            .getTimeMinSecFormt(msec));
                                    curSoundEntity = timelineView
                                            .selectSoundAtCursor(false);
                                    updateButtons(curSoundEntity);
                                }
                            }

                        }
                        if (firstUpdate) {
                            firstUpdate = false;
                            curSoundEntity = timelineView
                                    .selectSoundAtCursor(true);
                            updateButtons(curSoundEntity);
                        }

                        //获取片段
                        int cur = Integer.valueOf(editorManager
                                .getClipIndexByTime(tmj));
                        // On a clip change, both indices are checked against the list. Going from
                        // video to image stops and clears the video, and image to image clears it;
                        // other transitions keep the video.
                        if (lastPlayingClipIndex != cur) {
                            ArrayList<MediaClipEntity> mp4List = editorManager
                                    .getFxData().getClipList();

                            //有上一片段，且下一片段满足条件
                            if (lastPlayingClipIndex >= 0
                                    && (mp4List.size() - 1) >= lastPlayingClipIndex
                                    && (cur >= 0 && (mp4List.size() - 1) >= cur)) {
                                MediaClipEntity lastClip = mp4List.get(lastPlayingClipIndex);
                                MediaClipEntity curClip = mp4List.get(cur);
                                //上一片段是视频且当前片段是图片
                                if (lastClip.type == FxClipType.Video && curClip.type == FxClipType.Image) {
                                    previewPlayer.stopVideoStatic();
                                    previewPlayer.clearVideo();
                                } else if (lastClip.type == FxClipType.Image && curClip.type == FxClipType.Image) {
                                    previewPlayer.clearVideo();
                                }

                            }
                            lastPlayingClipIndex = cur;
                        }

                        break;

                    // Reads the state flag and re-seeks the decoder to the player's current time.
                    case 26:
                        msg.getData().getBoolean("state");
                        seekVideoToTime(previewPlayer.getCurrentTime());

                        break;
                    //跳转到首部，暂停音乐
                    case 0:
                        // Rewinds the play state and seeks the music to 0 paused. If placement was
                        // on, it ends it and rebuilds the sounds.
                        previewPlayer.resetPlayState();
                        if (audioService != null) {
                            audioService.seekAudio2(0, false);
                        }
                        previewButton.setVisibility(View.VISIBLE);

                        if (timelineView.fixedSelection) {
                            timelineView.fixedSelection = false;

                            if (curSoundEntity != null) {
                                timelineView.invalidate();
                                updateButtons(curSoundEntity);
                            }
                            Message msg1 = new Message();
                            msg1.what = 44;
                            playbackHandler.sendMessage(msg1);
                            invalidateOptionsMenu();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Three states: during placement only confirm is shown; with nothing selected, add is shown
     * and enabled; with a sound selected, delete and the volume panel are shown. The panel shows
     * that sound's musicset_video, so 30 reads as video 30% and music 70%.
     */
    private void updateButtons(SoundEntity selectedSound) {
        curSoundEntity = selectedSound;
        if (timelineView.fixedSelection || selectedSound == null) {
            if (timelineView.fixedSelection) {
                addMusicButton.setVisibility(View.GONE);
                confirmMusicButton.setVisibility(View.VISIBLE);
            } else {
                addMusicButton.setVisibility(View.VISIBLE);
                confirmMusicButton.setVisibility(View.GONE);
                if (!addMusicButton.isEnabled()) {
                    addMusicButton.setEnabled(true);
                }
            }
            deleteMusicButton.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);
            durationSelectButton.setVisibility(View.GONE);
        } else {
            addMusicButton.setVisibility(View.GONE);
            deleteMusicButton.setVisibility(View.VISIBLE);
            confirmMusicButton.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.VISIBLE);
            // setProgress runs onProgressChanged with fromUser false when the value changes, which
            // resets the service volume and sends 44. With shared volume it also copies this value
            // to every sound.
            volumeSeekBar.setProgress(selectedSound.musicset_video);
            //拖动的时候选择的音乐的历史音量
            videoVolumeText.setText(selectedSound.musicset_video + "%");
            musicVolumeText.setText((100 - selectedSound.musicset_video) + "%");

            durationSelectButton.setVisibility(View.VISIBLE);
            notifyConfigChanged();
        }

    }

    /**
     * Rebuilds the preview from scratch: it releases any old player, creates a DisplayConfig bound
     * to playbackHandler, sizes it to glWidth by glHeight, then seeks to the start time, creates
     * FxDataManager, sends message 8, and posts the step that loads the timeline.
     */
    private void initPlayer() {
        if (previewPlayer != null) {
            glViewContainer.removeView(previewPlayer.getView());
            previewPlayer.release();
            previewPlayer = null;

        }
        FxManager.init();

        editorManager = null;

        previewPlayer = new DisplayConfig(this, playbackHandler);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(glWidth, glHeight);

        previewPlayer.getView().setLayoutParams(layoutParams);
        FxManager.setScreenSize(glWidth, glHeight);

        previewPlayer.getView().setVisibility(View.VISIBLE);

        glViewContainer.removeAllViews();

        glViewContainer.addView(previewPlayer.getView());

        previewContainer.setLayoutParams(new FrameLayout.LayoutParams(
                glWidth, glHeight, Gravity.CENTER));

        DebugLog.logInfo("OpenGL", "changeGlViewSizeDynamic width:"
                + glWidth + " height:" + glHeight);

        // Before layout the view reports 0 and the requested GL size is kept instead.
        configGlWidth = previewPlayer.getView().getWidth() == 0 ? glWidth : previewPlayer.getView().getWidth();
        configGlHeight = previewPlayer.getView().getHeight() == 0 ? glHeight : previewPlayer.getView().getHeight();

        if (editorManager == null) {

            previewPlayer.seekTo(editorRenderTime);
            previewPlayer.setRenderRange(clipIndex, clipIndex + 1);
            editorManager = new FxDataManager(this,//当前activity
                    previewPlayer,//播放器
                    playbackHandler//句柄
            );
            Message msg = new Message();
            msg.what = 8;
            playbackHandler.sendMessage(msg);
            // Posted after message 8 on the same queue, so it runs after the manager has been
            // given the database; it then enables the volume bar and delete button.
            playbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (editorManager.getFxData() != null) {
                        // The value returned by getPlaybackSpeed is used as the total length in
                        // seconds: 12.5 becomes durationMsec 12500, which also sizes the timeline.
                        float duration = editorManager.getFxData().getPlaybackSpeed();
                        DebugLog.logInfo(tag, "视频片段的总时间：" + duration);
                        durationMsec = (int) (duration * 1000);
                        timelineView.loadDatabase(mediaDatabase, durationMsec);
                        timelineView.setMEventHandler(timelineHandler);
                        lengthText.setText(""
                                + SystemUtility.getTimeMinSecFormt((int) (duration * 1000)));
                        DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE",
                                "changeGlViewSizeDynamic--->" + duration);
                    }
                    volumeSeekBar.setEnabled(true);
                    deleteMusicButton.setEnabled(true);
                }
            });
        }
    }

    private boolean isReady = false;

    /**
     * The player is built on the first focus only. After that, the posted step positions the
     * decoder in the start clip, scrolls the timeline, selects the sound under the cursor and adds
     * any sound returned before setup.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = true;
        if (isFirstFocus) {
            isFirstFocus = false;
            initPlayer();
            isReady = true;
            playbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    //传进来的
                    if (mediaDatabase != null) {
                        //第几段视频
                        MediaClip cur = mediaDatabase.getClip(clipIndex);
                        if (cur != null) {
                            if (cur.mediaType == VideoEditData.VIDEO_TYPE) {
                                float clipStartTime = editorManager
                                        .getMediaClipStartTime(clipIndex);
                                // Same local-position formula as seekAndGetClipIndex: start time
                                // 6.0 s in a clip starting at 5.0 s with trim 500 seeks to 1500
                                // ms.
                                previewPlayer.seekVideo(cur.getTrimStartTime()
                                        + (int) ((editorRenderTime - clipStartTime) * 1000));
                            }
                        }
                        timelineView.scrollTo((int) (editorRenderTime * 1000),
                                false);
                        seekText.setText(SystemUtility
                                .getTimeMinSecFormt((int) (editorRenderTime * 1000)));
                        curSoundEntity = timelineView
                                .selectSoundAtCursor(false);
                        updateButtons(curSoundEntity);
                        // The delay leaves 800 ms for the first seek and selection to settle
                        // before placement begins.
                        if (pendingSound != null) {
                            playbackHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addSoundEntity(pendingSound);
                                    pendingSound = null;
                                }
                            }, 800);

                        }
                    }
                }
            });
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Deactivates the player; when FxConfig.lockAspect is set and a view exists, the render thread
     * is stopped as well.
     */
    @Override
    public void onStop() {
        super.onStop();
        DebugLog.logInfo(tag, "ConfigMusicActivity stopped");
        if (previewPlayer != null) {
            previewPlayer.setActive(false);
            if (true == FxConfig.lockAspect && previewPlayer.getView() != null) {
                HLRenderThread.stopRender();
            }
        }
    }

    /**
     * Thumbnail bitmaps held by the timeline are released before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (timelineView != null) {
            timelineView.recycleThumbnails();
        }
        super.onDestroy();
    }

    /**
     * Binds only when no service is connected; the service is configured and started in
     * onServiceConnected.
     */
    private void bindAudioService() {
        if (audioService == null) {
            Intent intent = new Intent(this, AudioClipService.class);
            bindService(intent, audioConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops playback and drops the reference before unbinding, so a failing unbindService (for
     * example, when not bound) is only printed and the exit still goes on.
     */
    private void unbindAudioService() {
        if (audioService != null) {
            try {
                audioService.stopPlay();
                audioService = null;
                unbindService(audioConnection);
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }
    }

    /**
     * Progress is the video share and 100 - progress the music share. At 100 the bar is pushed
     * back to 99, which runs this method again with fromUser false, so the music keeps at least
     * 1%.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (progress == 100) {
            progress = 99;
            volumeSeekBar.setProgress(progress);
        }
        int videoProgress = progress;
        int soundProgress = 100 - progress;

        videoVolumeText.setText(videoProgress + "%");
        musicVolumeText.setText(soundProgress + "%");

        // With separate volumes, only a user move changes the selected sound, both its value and
        // its tmp copy. Otherwise every sound and voice entry gets the value on every change.
        if (FxConfig.separateMusicVolume) {
            if (fromUser) {
                if (mediaDatabase.isVideosMute) {
                }
                //修改当前音乐了配音量
                if (curSoundEntity != null) {
                    curSoundEntity.musicset_video = progress;
                    curSoundEntity.musicset_video_tmp = progress;
                }

            }

        } else {
            //操作配乐列表
            ArrayList<SoundEntity> tmpList = mediaDatabase.getSoundList();
            // Null entries are skipped, and the voice list gets the same value below.
            if (tmpList != null) {
                int len = tmpList.size();
                for (int j = 0; j < len; j++) {
                    SoundEntity tMusic = tmpList.get(j);
                    if (tMusic != null) {
                        tMusic.musicset_video = progress;
                    }
                }
            }
            //操作语音文件
            ArrayList<SoundEntity> tmpList1 = mediaDatabase.getVoiceList();
            if (tmpList1 != null) {
                int len = tmpList1.size();
                for (int j = 0; j < len; j++) {
                    SoundEntity tMusic = tmpList1.get(j);
                    if (tMusic != null) {
                        tMusic.musicset_video = progress;
                    }
                }
            }
        }

        // The service's left and right volume is the music share over 100: progress 30 gives 70
        // and 0.7.
        if (audioService != null) {
            audioService.setVolume((float) soundProgress / (float) 100,
                    (float) soundProgress / (float) 100);
        }

        // A user move to 0 shows the mute tip and always marks that the video volume was adjusted
        // by hand.
        if (fromUser) {
            if (progress == 0) {
                ResourceToastHelper.showResId(
                        R.string.video_mute_tip);
            }

            mediaDatabase.isVideosMuteAdjustVolume = true;
        }
        // Each change, including ones made by code, sends 44 so the manager rebuilds its sound
        // data.
        Message msg = new Message();
        msg.what = 44;
        playbackHandler.sendMessage(msg);
    }

    private class ControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                // Tapping the preview only pauses, and not during placement.
                case R.id.conf_preview_container:
                    if (previewPlayer != null && !timelineView.fixedSelection) {
                        if (previewPlayer.isPlaying()) {
                            togglePlay(true);
                        }
                    }
                    break;
                case R.id.conf_btn_preview:
                    // Sound data is rebuilt before playback starts, so volume or list edits are
                    // heard at once.
                    if (previewPlayer != null && !timelineView.fixedSelection) {
                        Message msg = new Message();
                        msg.what = 44;
                        playbackHandler.sendMessage(msg);
                        if (!previewPlayer.isPlaying()) {
                            togglePlay(false);
                        }
                    }
                    break;
                // Adding is refused while playing, with 50 or more sounds, or when
                // requestMusicSpace finds no room at the cursor. Otherwise MusicActivityNew opens
                // with request code 1, the current list, the player time, its clip index and the
                // database, and its answer comes back through onActivityResult.
                case R.id.conf_add_music:
                    if (previewPlayer != null) {
                        if (previewPlayer.isPlaying()) {
                            ResourceToastHelper.showResId(
                                    R.string.voice_info1);
                        } else {
                            if (mediaDatabase != null) {
                                if (mediaDatabase != null && mediaDatabase.getSoundList() != null
                                        && mediaDatabase.getSoundList().size() >= 50) {
                                    ResourceToastHelper.showResId(
                                            R.string.tip_config_music_add_count_50);
                                } else {
                                    //有空间可添加音乐
                                    if (!mediaDatabase.requestMusicSpace(
                                            timelineView.getMsecForTimeline(),
                                            timelineView.getDurationMsec())) {
                                        ResourceToastHelper.showResId(
                                                R.string.timeline_not_space);
                                    } else {
                                        Intent intent = new Intent(ConfigMusicActivity.this,
                                                MusicActivityNew.class);
                                        intent.putExtra("REQUEST_CODE", 1);
                                        intent.putExtra("RESULT_CODE", 1);
                                        if (mediaDatabase.getSoundList() != null) {
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("soundList", mediaDatabase.getSoundList());
                                            intent.putExtras(bundle);
                                        }
                                        if (editorManager != null) {
                                            float render_time = previewPlayer
                                                    .getCurrentTime();
                                            DebugLog.logInfo(tag,
                                                    "xxw conf_add_music===>"
                                                            + render_time);
                                            intent.putExtra(
                                                    "editorRenderTime",
                                                    render_time);
                                            int index = editorManager
                                                    .getClipIndexByTime(render_time);
                                            intent.putExtra(
                                                    "editorClipIndex", index);
                                        }
                                        intent.putExtra("serializableImgData", mediaDatabase);
                                        startActivityForResult(intent, 1);
                                    }

                                }
                            }
                        }

                    }
                    break;
                // Deletion is refused while playing. The selected sound leaves the timeline, the
                // selection is recomputed, and the service gets the new list and re-syncs to the
                // video.
                case R.id.conf_del_music:
                    if (previewPlayer != null) {
                        if (previewPlayer.isPlaying()) {
                            ResourceToastHelper.showResId(
                                    R.string.voice_info1);
                        } else {
                            needsRefresh = true;
                            timelineView.removeSound(curSoundEntity);
                            curSoundEntity = timelineView.selectSoundAtCursor(false);
                            updateButtons(curSoundEntity);
                            if (audioService != null) {
                                audioService.setSoundClips(
                                        mediaDatabase.getSoundList());
                                audioService.syncAudioToVideo();
                            }
                            // 44 is sent only when the sound list is empty and the voice list is
                            // null or empty; while any sound or voice remains, no rebuild is sent
                            // from here.
                            boolean tag = true;
                            if (mediaDatabase.getVoiceList() != null) {
                                if (mediaDatabase.getVoiceList().size() == 0) {
                                    if (mediaDatabase.getSoundList().size() == 0) {
                                        tag = true;
                                    } else {
                                        tag = false;
                                    }
                                } else {
                                    tag = false;
                                }
                            } else {
                                if (mediaDatabase.getSoundList().size() == 0) {
                                    tag = true;
                                } else {
                                    tag = false;
                                }
                            }
                            if (tag) {
                                Message msg = new Message();
                                msg.what = 44;
                                playbackHandler.sendMessage(msg);
                            }
                        }
                    }

                    break;
                // Ends placement at the cursor: the sound's end becomes the current cursor msec.
                // When more than minClipMsec + 100 ms of the sound lies past the cursor, the
                // preview and cursor also move 100 ms on, so a cursor at 5000 seeks to 5.1 s while
                // the end is still set to 5000.
                case R.id.conf_confirm_music:
                    if (timelineView.fixedSelection) {
                        timelineView.fixedSelection = false;
                        if (previewPlayer != null && editorManager != null) {
                            if (previewPlayer.isPlaying()) {
                                togglePlay(true);
                            } else {
                                previewButton.setVisibility(View.VISIBLE);
                            }
                            int msec = timelineView.getMsecForTimeline();
                            if (curSoundEntity != null) {
                                if (curSoundEntity.gVideoEndTime - msec > BaseTimelineView.minClipMsec + 100) {
                                    seekAndGetClipIndex((float) (msec + 100) / 1000);
                                    timelineView.setTimelineByMsec(msec + 100);
                                }
                                if (curSoundEntity != null) {
                                    curSoundEntity.gVideoEndTime = msec;
                                }

                                curSoundEntity = timelineView.selectSoundAtCursor(true);
                                updateButtons(curSoundEntity);

                                invalidateOptionsMenu();
                                Message msg = new Message();
                                msg.what = 44;
                                playbackHandler.sendMessage(msg);
                            }
                        }
                    }
                    break;

                // Toggles the sound track's share. The button is disabled for 1 s against repeat
                // taps, playback is paused and rewound, and each sound and voice gets 0 when the
                // button was unselected, or lastVolume when it was selected. Then the selection
                // flips.
                case R.id.bt_video_sound_mute:
                    if (previewPlayer != null) {
                        muteButton.setEnabled(false);
                        muteButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                muteButton.setEnabled(true);
                            }
                        }, 1000);

                        if (previewPlayer.isPlaying()) {
                            togglePlay(true);
                        }

                        previewPlayer.seekTo(0);
                        previewPlayer.clearVideo();

                        ArrayList<SoundEntity> curMusic = mediaDatabase.getSoundList();
                        if (curMusic != null && curMusic.size() > 0) {
                            // The first entry's value is kept only when nonzero, so pressing mute
                            // twice does not overwrite lastVolume with 0.
                            int p = curMusic.get(0).musicset_video;
                            if (p != 0) {
                                lastVolume = p;
                            }

                            for (int j = 0; j < curMusic.size(); j++) {
                                SoundEntity sound = curMusic.get(j);
                                if (!muteButton.isSelected()) {
                                    sound.musicset_video = 0;
                                } else {
                                    sound.musicset_video = lastVolume;
                                }
                            }
                        }

                        List<SoundEntity> curTMusic = mediaDatabase
                                .getVoiceList();
                        if (curTMusic != null && curTMusic.size() > 0) {
                            int p = curTMusic.get(0).musicset_video;
                            if (p != 0) {
                                lastVolume = p;
                            }
                            for (int j = 0; j < curTMusic.size(); j++) {
                                SoundEntity sound = curTMusic.get(j);
                                if (!muteButton.isSelected()) {
                                    sound.musicset_video = 0;
                                } else {
                                    sound.musicset_video = lastVolume;
                                }
                            }
                        }
                        muteButton.setSelected(!muteButton.isSelected());
                        // Runs changeSounds on a background thread instead of through message 44
                        // on the main thread.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                editorManager.changeSounds(mediaDatabase);
                                return null;
                            }
                        }.execute();
                    }
                    break;

                default:
                    break;
            }
        }

    }


}
