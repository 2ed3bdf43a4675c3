/*
 * Lets the user add voice clips to a video, either by holding a button to record a take or by
 * picking an audio file, on a timeline that matches the video shown in a live preview. The
 * activity gets a MediaDatabase from its intent and keeps a copy of its voice list so a discard
 * can restore it. On first window focus it builds the DisplayConfig player and FxDataManager.
 * Player callbacks and the recording thread send messages to PreviewHandler, which moves the
 * timeline, switches video decoding at clip boundaries and closes takes. A bound VoiceClipService
 * plays the voice clips in step with the player, and finishing returns the database with result
 * code 6.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.RecordPathUtil;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.TipPopup;
import com.syvirel.lyricalvideomaker.tool.VoiceTimelineView;
import com.syvirel.lyricalvideomaker.util.ClipUtil;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.PermissionUtil;
import com.syvirel.lyricalvideomaker.util.TimeUtil;

import hl.productor.fxlib.FxClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.DisplayConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Acts as listener for the volume slider and for the VoiceTimelineView, whose scrub, select, drag
 * and record-time callbacks drive seeking and button state.
 */
public class ConfigVoiceActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
    VoiceTimelineView.OnTimelineListener {
    private final String logTag = "ConfigVoiceActivity";
    /**
     * Static, so the size from the editor's intent outlives this instance; onCreate falls back to
     * the last configGl size when the extra is absent.
     */
    public static int editorGlWidth = 0;
    public static int editorGlHeight = 0;
    /**
     * Filled in createPreviewPlayer from the player view, or from the editor size if the view is
     * not laid out yet, and sent back in the result intent.
     */
    private static int configGlWidth, configGlHeight;
    /**
     * Filled in onCreate before initViews, which uses screenWidth as the preview container height.
     */
    public static int screenWidth, screenHeight;
    public static boolean isFirstOpen = true;
    private Toolbar toolbar;
    private DisplayConfig player;
    /**
     * Zero until the post in createPreviewPlayer sets it; decodeFrame does nothing while it is
     * zero, and the recording thread ends a take once its count reaches it.
     */
    private int videoDurationMsec;
    private LinearLayout volumeSeekLayout;
    private TextView videoVolumeText,musicVolumeText;
    private ImageView musicVolumeIcon;
    private SeekBar volumeSeekBar;

    private RelativeLayout glContainer;
    private FrameLayout previewContainer;

    private Button previewButton;
    private FrameLayout previewFrameLayout;

    private VoiceTimelineView timelineView;
    private TextView lengthText;
    private TextView seekText;
    private ImageButton addMusicButton,  deleteMusicButton;
    private Button addAudioButton, durationButton, muteButton;

    private FxDataManager fxDataManager;

    private MediaDatabase mediaDatabase2;
    /**
     * Deep copy of the voice list taken at startup; finishEditing(false) puts it back into the
     * database so unsaved takes and deletions are dropped.
     */
    private ArrayList<SoundEntity> originalVoices;
    private VoiceClipService voiceService;

    /**
     * These three values also serve as PreviewHandler message codes, so they must stay distinct
     * from the other codes it handles (0, 3, 8, 26, 44).
     */
    private final int RECORD_STATE_IDLE = 2457;
    private final  int RECORD_STATE_RECORDING = 2458;
    private final int RECORD_STATE_DONE = 2459;

    private int recordState = RECORD_STATE_IDLE;
    /**
     * Length of one recording tick; the thread sleeps this long and each tick grows the entity by
     * the same amount, so 100 gives ten ticks per second.
     */
    private  int recordStepMsec = 100;
    /**
     * Written by the recording thread on each tick and read there against videoDurationMsec to end
     * the take at the video end.
     */
    private int recordTimeMsec;
    /**
     * Taken when the recorder starts; the DONE message subtracts it from the current time to get
     * the take length passed to finishRecording.
     */
    private long recordStartMillis = 0;
    /**
     * Timeline position in milliseconds when the take began; a take that is too short sends the
     * playhead and frame back here.
     */
    private int msecBeforeRecord;
    /**
     * True while the preview plays muted during a take; the release path checks it so the video is
     * unmuted and paused only once.
     */
    private  boolean previewMuted = false;
    private SoundEntity currentSound;
    /**
     * Last non-zero volume seen by the mute button; muting sets every entry to 0 and unmuting
     * writes this value back.
     */
    private int savedMusicVolume = 0;

    /**
     * Clip index from the last time update; -1 means none yet, so the first update only stores the
     * index and does no decoder switch.
     */
    int lastClipIndex = -1;
    /**
     * Handed to the timeline view via setMEventHandler; its message 10 makes the timeline redraw.
     */
    private   Handler timelineHandler;

    private   Handler previewHandler;

    /**
     * Position in seconds and clip index passed in by the editor; the player starts at this time
     * and renders only that clip's range at first.
     */
    private float renderTimeSec = 0;
    private int clipIndex = 0;
    /**
     * Message 44 runs changeSounds only while this is false.
     */
    public  boolean musicChanged = false;

    private  boolean wasRestarted;
    /**
     * Delay in milliseconds, read from resources, before the too-short tip pops up over the record
     * button.
     */
    private int recordTooShortDelayMs = 0;
    /**
     * True until the first time update, which then selects the voice under the playhead so the
     * buttons match the start position.
     */
    private boolean firstTimelineUpdate = true;
    /**
     * Set after a good take, a picked audio file or a deletion; Back asks for confirmation only
     * when it is true.
     */
    private Boolean hasEdits = false;

    /**
     * Once bound, the service gets the current voice list, starts playing and takes the player as
     * its time source, so voices follow the preview.
     */
    private ServiceConnection voiceServiceConnection=new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so resumeVoiceService binds again instead of calling a dead service.
            voiceService = null;
            DebugLog.logInfo(logTag,"onServiceDisconnected=============断开绑定============");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.logInfo(logTag,"onServiceConnected=============绑定成功============");

            // 获取服务对象
            VoiceClipService.VoiceBinder binder = (VoiceClipService.VoiceBinder) service;
            voiceService = binder.getService();
            if (voiceService != null) {
                // The clips are set before startPlay so the service has something to play from the
                // first call.
                voiceService.setSoundClips(mediaDatabase2.getVoiceList());
                DebugLog.logInfo(logTag,"onServiceConnected====>"+timelineView.getMsecForTimeline());
                voiceService.startPlay();
                voiceService.setTimelineController(player);
            }
        }
    };
    /**
     * False after onPause, true after any window focus change; the too-short tip shows only while
     * it is true.
     */
    private boolean isVisible = false;
    /**
     * Remembers in onPause that playback was running, so onResume restarts it.
     */
    boolean resumePlaybackOnResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_voice);

        Intent intent = getIntent();
        mediaDatabase2 = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        editorGlWidth = intent.getIntExtra("glWidthEditor",configGlWidth);
        editorGlHeight = intent.getIntExtra("glHeightEditor",configGlHeight);
        renderTimeSec = intent.getFloatExtra("editorRenderTime",0);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);
        // Filled before anything edits the list, so it holds the state to return to on discard.
        originalVoices = new ArrayList<SoundEntity>();

        if(mediaDatabase2.getVoiceList()!=null) {
            originalVoices.addAll(ClipUtil.copySoundList(mediaDatabase2.getVoiceList()));
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Must run after the screen size is read, because the preview container height is set from
        // screenWidth.
        initViews();

        initTimelineHandler();
        // Drops broken voices from the database before the timeline or player load it.
        removeInvalidVoices();

        recordTooShortDelayMs = getResources().getInteger(R.integer.popup_delay_time);
    }

    /**
     * The Handler is made in onCreate, so it runs on the main thread and may touch the timeline
     * view.
     */
    private void initTimelineHandler() {
        timelineHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10: {
                        timelineView.invalidate();
                        break;
                    }
                }
            }

        };
    }

    /**
     * Walks backwards so removing an item does not shift the ones still to check. A voice goes if
     * its end is not after its start or it is under 1000 ms long, e.g. start 5000 and end 5000, or
     * a duration of 800.
     */
    private void removeInvalidVoices() {
        if (mediaDatabase2 != null) {
            ArrayList<SoundEntity> voices = mediaDatabase2.getVoiceList();
            if (voices != null) {
                for (int index = voices.size() - 1; index >= 0; index--) {
                    SoundEntity voiceElem = voices.get(index);
                    if (voiceElem.gVideoEndTime <= voiceElem.gVideoStartTime || voiceElem.duration < 1000) {
                        voices.remove(index);
                    }
                }
            }
        }
    }


    /**
     * Ends a press on the record button, and is also called when playback stops mid-take. The
     * posted step unmutes the video and pauses the preview only if the take had muted it.
     */
    private void onRecordReleased() {
        player.setState(4);
        player.setIdle(true);
        previewHandler.post(new Runnable() {
            @Override
            public void run() {
                if (previewMuted) {
                    previewMuted = false;
                    player.pausePlayback();
                    previewButton.setVisibility(View.VISIBLE);
                    DebugLog.logInfo("setVideoVol",logTag+".setOnTouchListener ACTION_UP mute:false");
                    player.setVideoMuted(false,true);
                }
            }
        });
        // Only a running take moves to DONE; if the recording thread already ended the take at the
        // video end, the state is DONE and the recorder is not stopped twice. Setting the state
        // before sending also makes the thread's loop exit on its next check.
        if (recordState == RECORD_STATE_RECORDING) {
            DebugLog.logInfo(logTag,logTag+".setOnTouchListener RECORD_DONE---111");
            recordState = RECORD_STATE_DONE;
            previewHandler.sendEmptyMessage(RECORD_STATE_DONE);
        }
    }

    private void initViews() {
        previewContainer = (FrameLayout) this.findViewById(R.id.conf_preview_container);
        // Height equal to the screen width gives a square preview area.
        LinearLayout.LayoutParams previewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(previewLayoutParams);

        previewButton = (Button) this.findViewById(R.id.conf_btn_preview);
        previewFrameLayout=(FrameLayout) this.findViewById(R.id.fl_preview_container_common);
        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        lengthText = (TextView) this.findViewById(R.id.conf_text_length);
        seekText = (TextView) this.findViewById(R.id.conf_text_seek);

        timelineView = (VoiceTimelineView) this.findViewById(R.id.conf_timeline_view);


        addMusicButton = (ImageButton) this.findViewById(R.id.conf_add_music);
        deleteMusicButton = (ImageButton) this.findViewById(R.id.conf_del_music);
        addAudioButton = (Button) this.findViewById(R.id.conf_add_audio);

        glContainer = (RelativeLayout) this.findViewById(R.id.conf_rl_fx_openglview);

        volumeSeekLayout = (LinearLayout) this.findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView) this.findViewById(R.id.conf_volume_video);
        musicVolumeIcon=(ImageView)   this.findViewById(R.id.conf_volume_music_label);
        musicVolumeText=(TextView)   this.findViewById(R.id.conf_volume_music);
        musicVolumeIcon.setImageResource(R.drawable.ic_sound_volumn);

        volumeSeekBar = (SeekBar) this.findViewById(R.id.conf_volume_seek);
        ButtonClickListener buttonClickListener = new ButtonClickListener();



        toolbar = (Toolbar) findViewById(R.id.toolbar);//设置标题
        toolbar.setTitle(getResources().getText(R.string.toolbox_sound));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer.setOnClickListener(buttonClickListener);
        previewButton.setOnClickListener(buttonClickListener);
        deleteMusicButton.setOnClickListener(buttonClickListener);
        addAudioButton.setOnClickListener(buttonClickListener);
        muteButton.setOnClickListener(buttonClickListener);

        volumeSeekBar.setOnSeekBarChangeListener(this);

        // These stay disabled until the preview exists: the volume and delete buttons are enabled
        // in createPreviewPlayer's post and the record button in updateVoiceUi.
        addMusicButton.setEnabled(false);
        volumeSeekBar.setEnabled(false);
        deleteMusicButton.setEnabled(false);

        // Every event is consumed, which keeps the UP or CANCEL for the same press coming here.
        // Before the player exists, touches are ignored.
        addMusicButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (player == null) {
                    return true;
                }
                // Caps voices at 50 when a take starts; the same limit is checked for picked audio.
                if(event.getAction() == MotionEvent.ACTION_DOWN && mediaDatabase2 != null && mediaDatabase2.getVoiceList() != null && mediaDatabase2.getVoiceList().size()>=50){
                    ResourceToastHelper.showResId(R.string.tip_config_sound_add_count_50);
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        DebugLog.logInfo(logTag, "ConfigVoiceActivity.setOnTouchListener action:ACTION_DOWN");
                        // Without the permission it is requested with code 1 and no take starts;
                        // the user has to press again once it is granted.
                        if (PermissionUtil.hasPermission(ConfigVoiceActivity.this, Manifest.permission.RECORD_AUDIO)) {
                            startRecord();
                        } else {
                            ActivityCompat.requestPermissions(ConfigVoiceActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        DebugLog.logInfo(logTag, "ConfigVoiceActivity.setOnTouchListener action:ACTION_UP");
                        onRecordReleased();
                        break;
                    }
                }
                return true;
            }
        });

        // Made here, before the player, because createPreviewPlayer hands it to DisplayConfig and
        // FxDataManager as their message target.
        previewHandler = new PreviewHandler();
        timelineView.setOnTimelineListener(this);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));


        durationButton = (Button) this.findViewById(R.id.bt_duration_selection);
        // Opens the start and end time dialog for the selected voice.
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDurationDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    /**
     * Home goes through onBackPressed, so it also asks before dropping edits; the tick saves and
     * leaves.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id_item = item.getItemId();
        if (id_item == android.R.id.home) {
            this.onBackPressed();
        } else if (id_item == R.id.action_next_tick) {
            finishEditing(true);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Starts a take at the playhead: it refuses while the preview plays, adds a placeholder voice
     * entity, starts the recorder and, when that works, starts the tick thread and muted playback.
     */
    void startRecord(){
        // Stale voices are cleared first so they do not take up timeline space the new entity
        // needs.
        removeInvalidVoices();
        if (player.isPlaying()) {
            ResourceToastHelper.showResId(R.string.voice_info1);
            return;
        }

        // A second press while a take is running does nothing.
        if (recordState != RECORD_STATE_RECORDING) {
            int beginClipIndex = fxDataManager.getClipIndexByTime(player.getCurrentTime());
            // Player time in seconds becomes milliseconds for the timeline, e.g. 12.345 s gives
            // 12345.
            float videoLength = player.getCurrentTime();
            int videoDuration = (int) (videoLength * 1000);
            int currentMsec = videoDuration;
            timelineView.setTimelineByMsec(currentMsec);
            MediaClipEntity currentEntity = fxDataManager.getClip(beginClipIndex);
            // The entity is built from the clip under the playhead; null means there is no free
            // room there for a new voice.
            currentSound = timelineView.addRecordEntity(currentEntity, true, true);
            if (currentSound == null) {
                ResourceToastHelper.showResId(R.string.timeline_not_space);
                
                try {
                    String test = "dura="+videoDurationMsec+" - cur="+timelineView.getMsecForTimeline()+"{";
                    for (int i =0;i<mediaDatabase2.getVoiceList().size();i++){
                        SoundEntity cc = mediaDatabase2.getVoiceList().get(i);
                        test += "g0="+cc.gVideoStartTime+"-g1="+cc.gVideoEndTime+" | ";
                        
                    }
                    test+="}";
                }catch (Exception ee) {
                    
                }
            } else {
                // Each failure removes the placeholder entity that addRecordEntity just
                // inserted so no empty voice stays on the timeline.
                int ret = RecordPathUtil.startRecording(this);
                // Start time and playhead are saved right after the recorder call, so the DONE
                // step can compute the take length and go back if it is too short.
                recordStartMillis = TimeUtil.currentTimeMillis();
                msecBeforeRecord = timelineView.getMsecForTimeline();
                switch (ret) {
                    case RecordPathUtil.RESULT_NO_STORAGE: {
                        ResourceToastHelper.showResId(R.string.unvailable_sd);
                        timelineView.removeEntity(currentSound, true);
                        break;
                    }
                    case RecordPathUtil.RESULT_BUSY: {
                        timelineView.removeEntity(currentSound, true);
                        break;
                    }
                    case RecordPathUtil.RESULT_NO_PERMISSION: {
                        ResourceToastHelper.showResId(R.string.disallow_record_tips);
                        timelineView.removeEntity(currentSound, true);
                        break;
                    }
                    case RecordPathUtil.RESULT_FAILED: {
                        ResourceToastHelper.showResId(R.string.audio_exception);
                        timelineView.removeEntity(currentSound, true);
                        break;
                    }
                    default: {
                        DebugLog.logInfo(logTag,logTag+".setOnTouchListener RECORD_ING---111");
                        // Set before the thread starts so its loop condition holds on the first
                        // check.
                        recordState = RECORD_STATE_RECORDING;
                        timelineView.startWorkerOne();
                        player.setState(7);
                        player.setIdle(false);
                        // Advances the record time in steps until recording stops or reaches the video end
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The count starts from the player's time, not from zero, so
                                // comparing it with videoDurationMsec ends the take at the video
                                // end.
                                recordTimeMsec = (int) (player.getCurrentTime()*1000);
                                while (recordState == RECORD_STATE_RECORDING) {
                                    DebugLog.logInfo(logTag,logTag+".startRecord recording^^^ recordTime："
                                            + recordTimeMsec+" videoMsecDuration:"+videoDurationMsec);
                                    // The video stays muted on every tick so the microphone does
                                    // not pick up the preview sound.
                                    player.setVideoMuted(true,true);
                                    // E.g. with a 30000 ms video and a count of 29950, one more
                                    // step gives 30050, so the take is ended here and the continue
                                    // lets the loop exit.
                                    if(recordTimeMsec>=videoDurationMsec)
                                    {
                                        recordState = RECORD_STATE_DONE;
                                        previewHandler.sendEmptyMessage(RECORD_STATE_DONE);
                                        continue;
                                    }
                                    try {
                                        Thread.sleep(recordStepMsec);
                                        recordTimeMsec+=recordStepMsec;
                                        DebugLog.logInfo(logTag,logTag+".startRecord recording^^^ recordTime："
                                                + recordTimeMsec+" renderTime:"+(int) (player.getCurrentTime()*1000)+" videoPos:"+player.getVideoPosition());
                                        // Each tick asks the main thread to grow the entity, since
                                        // the timeline may only be changed there.
                                        previewHandler.sendEmptyMessage(RECORD_STATE_RECORDING);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                            }
                        }).start();


                        // Runs on the main thread: it notes the render time, plays the video
                        // during the take and hides the play button.
                        previewHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                previewMuted = true;
                                renderMsec = (int) (player.getCurrentTime()*1000);
                                player.resumePlayback();
                                previewButton.setVisibility(View.GONE);

                                DebugLog.logInfo("setVideoVol",logTag+".setOnTouchListener ACTION_DOWN mute:true");
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * Only the first focus change builds the player, because the layout sizes are known by then.
     */
    boolean firstFocus = true;

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        if (player != null && player.isPlaying()) {
            resumePlaybackOnResume = true;
            player.pausePlayback();
            player.pauseVideoStatic();
            pauseVoiceService();
        } else {
            resumePlaybackOnResume = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        wasRestarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(player != null){
            player.setVideoMuted(false,true);
        }
        if (resumePlaybackOnResume) {
            resumePlaybackOnResume = false;

            // Playback, voices and button state come back 800 ms later on the preview handler.
            previewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.resumePlayback();
                    resumeVoiceService();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }


    /**
     * Binds the service if it is not bound yet; onServiceConnected then starts playback on its
     * own.
     */
    private synchronized void resumeVoiceService() {
        if (voiceService != null) {
            voiceService.startPlay();
            voiceService.setTimelineController(player);
        } else {
            bindVoiceService();
        }
    }

    private synchronized void pauseVoiceService() {
        if (voiceService != null) {
            voiceService.pausePlay();
        }
    }

    /**
     * Puts the video decoder at the right spot for the clip under renderTime and starts its static
     * playback; image clips need neither.
     */
    private void sideAt(float renderTime) {
        if (player == null || fxDataManager == null) {
            return;
        }

        int tmp_cur_clip_index = fxDataManager.getClipIndexByTime(renderTime);
        ArrayList<MediaClipEntity> fxList = this.fxDataManager.getFxData().getClipList();

        if (fxList != null) {
            DebugLog.logInfo("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                    +tmp_cur_clip_index);
            final MediaClipEntity mediaClipEntity = fxList.get(tmp_cur_clip_index);
            if(mediaClipEntity.type != FxClipType.Image){

                // Clip-local source time, e.g. player at 12.0 s, clip start 10.0 s, trim start 1.5
                // s gives 3.5 s, sought as 3510 ms.
                final float seekTime = player.getCurrentTime() - mediaClipEntity.gVideoClipStartTime + mediaClipEntity.trimStartTime;
                DebugLog.logInfo(logTag,"prepared==="+player.getCurrentTime()+"==="+mediaClipEntity.gVideoClipStartTime+"==="+mediaClipEntity.trimStartTime);

                // Offsets of 0.1 s or less skip the seek and leave the decoder at its start.
                if (seekTime > 0.1) {
                    previewHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.logInfo("Seek","seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                            player.seekVideo((int) (seekTime * 1000) + 10);
                        }
                    }, 0);
                }


                previewHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) {
                            player.playVideoStatic();
                        }
                    }
                }, 0);
            }
        }
    }

    @Override
    public void onTimelineChanged(int progress) {
        if (player != null) {
            int position = timelineView.timelineToMsec(progress);
            DebugLog.logInfo(logTag,"ConfigVoiceActivity onTimeline msec:"+position+" timeline:"+progress);
            seekText.setText("" + SystemUtility.getTimeMinSecFormt(position));
            player.setSeekMoving(true);
            decodeFrame(position);
            if (player.getDisplayMode() != -1) {
                player.setDisplayMode(-1);
            }
        }

    }

    @Override
    public void onEntitySelected(SoundEntity entity) {
        updateVoiceUi(currentSound, recordState);
    }

    @Override
    public void onDragStart(VoiceTimelineView timeline) {
        if (player != null && player.isPlaying()) {
            player.pausePlayback();
            pauseVoiceService();
            previewButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRecordTimeChanged(boolean fromUser, float timeSec) {
        updateVoiceUi(timelineView.getCurSoundEntity(), recordState);
        previewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (voiceService != null) {
                    voiceService.updatePosition((int) (player.getCurrentTime()*1000), player.isPlaying());
                }
                player.setSeekMoving(false);
            }
        },200);

    }

    @Override
    public void onDragEnd(VoiceTimelineView timeline) {
        ResourceToastHelper.showResId(R.string.toast_voice_non_drag_tips);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 1: {

                String path = data.getStringExtra("extra_data");
                DebugLog.logInfo(logTag,"111111111111====>result:"+path+" render_time:"+timelineView.getMsecForTimeline());
                // The path fills the placeholder entity added before the picker opened; the first
                // result element is 2 on success and 1 when the audio is too short.
                int[] applyResult = timelineView.applyRecordedPath(this, path);
                if (applyResult[0] == 2) {
                    DebugLog.logInfoWithContext("cxs",ConfigVoiceActivity.this,"CLICK_VOICE_ADD_AUDIO_SUCCESS");
                    // The service gets the updated list so the new clip plays without rebinding.
                    if (voiceService != null) {
                        voiceService.setSoundClips(mediaDatabase2.getVoiceList());
                        
                    }

                    hasEdits = true;
                } else if (applyResult[0] == 1) {
                    DebugLog.logInfo(logTag,"音效时长太短！");
                }
                break;
            }
            default: {
                timelineView.startWorkerTwo();
                currentSound = null;
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (hasEdits) {
            confirmDiscard();
        } else {
            finishEditing(false);
        }
    }

    /**
     * The first listener leaves keeping the edits, the second restores the original voices; any
     * key dismisses the dialog.
     */
    private void confirmDiscard() {
        DialogUtils.showConfirmCancelDialog(this,"", this.getString(R.string.discard_all_operations), false, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditing(true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditing(false);
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                return false;
            }
        }, true);
    }

    /**
     * Handles taps on the mute, add audio, delete, play button and preview area, picked by view
     * id.
     */
    private class ButtonClickListener implements View.OnClickListener {



        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                
                case R.id.bt_video_sound_mute: {
                     // The button is disabled for one second so quick taps cannot toggle it twice;
                     // playback is paused and reset to the start before volumes change.
                     if (player != null ) {
                                  
                                       muteButton.setEnabled(false);
                                       muteButton.postDelayed(new Runnable() {
                                           @Override
                                            public void run() {
                                               muteButton.setEnabled(true);
                                           }
                            }, 1000);
                     if (player.isPlaying()) {
                                        setPlaybackMode(true);
                                  }

                         player.seekTo(0);

                         player.refreshVideo();

                                       ArrayList<SoundEntity> soundList = mediaDatabase2.getSoundList();
                                       if (soundList != null && soundList.size() > 0) {
                                           // The first entry's volume stands for the list and is
                                           // kept only if not 0, so muting twice does not lose it;
                                           // e.g. 60 is saved, all entries go to 0, and the next
                                           // tap writes 60 back.
                                           int tmp = soundList.get(0).musicset_video;
                                           if (tmp != 0) {
                                                   savedMusicVolume = tmp;
                                           }
                                          for (int j = 0; j < soundList.size(); j++) {
                                               SoundEntity e = soundList.get(j);

                                               if (!muteButton.isSelected()) {
                                                   e.musicset_video = 0;
                                              } else {
                                                   e.musicset_video = savedMusicVolume;
                                               }
                                           }
                                       }

                           // Voices get the same treatment; a non-zero first voice volume replaces
                           // the one saved from the sound list.
                           List<SoundEntity> voiceList = mediaDatabase2.getVoiceList();
                        if (voiceList != null && voiceList.size() > 0) {
                                          int tmp = voiceList.get(0).musicset_video;
                                           if (tmp != 0) {
                                              savedMusicVolume = tmp;
                                           }

                                          for (int j = 0; j < voiceList.size(); j++) {
                                             SoundEntity e = voiceList.get(j);

                                             if (!muteButton.isSelected()) {
                                                   e.musicset_video = 0;
                                               } else {
                                                   e.musicset_video = savedMusicVolume;
                                               }
                                           }
                                       }

                          // Flipped after both loops, so they acted on the state before this tap.
                          muteButton.setSelected(!muteButton.isSelected());



                                       // The sound mix is rebuilt off the main thread.
                                       new AsyncTask<Void, Void, Void>() {

                                           @Override
                                          protected Void doInBackground(Void... arg0) {
                                              fxDataManager.changeSounds(mediaDatabase2);
                                               return null;
                                           }

                                           @Override
                                          protected void onPostExecute(Void result) {
       

                                          }

                      }.execute();

                                  }
                          
                    break;
                }
                case R.id.conf_add_audio: {
                    DebugLog.logInfoWithContext("cxs",ConfigVoiceActivity.this,"CLICK_VOICE_ADD_AUDIO");

                    // Same cap of 50 voices as recording.
                    if(mediaDatabase2 != null && mediaDatabase2.getVoiceList() != null && mediaDatabase2.getVoiceList().size()>=50){
                        ResourceToastHelper.showResId(R.string.tip_config_sound_add_count_50);
                        return;
                    }

                    // Checks for room from the playhead for the timeline's duration before any
                    // entity is made.
                    if (!mediaDatabase2.requestAudioSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec())) {
                        ResourceToastHelper.showResId(R.string.timeline_not_space);
                        DebugLog.logInfoWithContext("cxs",ConfigVoiceActivity.this,"CLICK_VOICE_ADD_AUDIO_NO_SPACE");
                        break;
                    }

                    int beginClipIndex = fxDataManager.getClipIndexByTime(player.getCurrentTime());

                    float videoLength = player.getCurrentTime();
                    int videoDuration = (int) (videoLength * 1000);
                    int currentMsec = videoDuration;
                    timelineView.setTimelineByMsec(currentMsec);
                    MediaClipEntity currentEntity = fxDataManager.getClip(beginClipIndex);
                    // A placeholder entity is added at the playhead before the picker opens;
                    // onActivityResult then fills it or clears the selection.
                    currentSound = timelineView.addRecordEntity(currentEntity, false, false);
                    if (currentSound == null) {
                        ResourceToastHelper.showResId(R.string.timeline_not_space);
                        DebugLog.logInfoWithContext("cxs",ConfigVoiceActivity.this,"CLICK_VOICE_ADD_AUDIO_NO_SPACE");
                        break;
                    }

                    ActivityLauncher.launchAudioPickerForResult(ConfigVoiceActivity.this,null,0);
                    break;
                }
                case R.id.conf_del_music: {
                    // Deletion is refused while playing; the voice is removed only after the user
                    // confirms.
                    if (player == null) {
                        return;
                    }
                    if(player.isPlaying()) {
                        ResourceToastHelper.showResId(R.string.voice_info1);
                        return;
                    }

                    View.OnClickListener confirmListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View paramView) {
                            hasEdits = true;
                            timelineView.removeEntity(currentSound, true);
                            // After removal the voice under the playhead, if any, becomes the
                            // selection.
                            currentSound = timelineView.selectEntityAtPlayhead(false);
                            updateVoiceUi(currentSound, recordState);

                            boolean bHasAudio = false;
                            // The sound list may be null, so the check falls back to voices alone.
                            if (mediaDatabase2.getSoundList() != null) {
                                bHasAudio = (mediaDatabase2.getVoiceList().size() != 0)
                                        || (mediaDatabase2.getSoundList().size() != 0);
                            } else {
                                bHasAudio = mediaDatabase2.getVoiceList().size() != 0;
                            }
                            // Message 44 rebuilds the sound mix when no audio is left.
                            if (!bHasAudio) {
                                Message message = new Message();
                                message.what = 44;
                                previewHandler.sendMessage(message);
                            }
                        }
                    };
                    DialogUtils.showConfirmDialog(ConfigVoiceActivity.this, ConfigVoiceActivity.this.getString(R.string.editor_text_dialog_title),
                        getString(R.string.sure_delete_file), true, confirmListener);
                    
                    break;
                }
                case R.id.conf_btn_preview: {
                    // Starts playback only when idle and not recording.
                    if (player != null && recordState != RECORD_STATE_RECORDING && !player.isPlaying()) {
                        setPlaybackMode(false);
                    }
                    break;
                }
                case R.id.conf_preview_container: {
                    // Tapping the preview while playing pauses it, unless a take is running.
                    if (player != null && recordState != RECORD_STATE_RECORDING && player.isPlaying()) {
                        setPlaybackMode(true);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Restores the original voices unless saving, frees the player and service, and returns the
     * database and preview size to the caller with result code 6.
     */
    private void finishEditing(boolean save) {
        if (!save) {
            mediaDatabase2.setVoiceList(originalVoices);
        }
        if (player != null) {
            player.releaseVideo();
            player.release();
        }
        glContainer.removeAllViews();
        unbindVoiceService();

        // Carries the result data; it is delivered through setResult, not started.
        Intent resultIntent = new Intent(this, EditorActivity.class);
        resultIntent.putExtra("serializableImgData", mediaDatabase2);
        resultIntent.putExtra("isConfigTextEditor", true);
        resultIntent.putExtra("isConfigStickerEditor", true);
        resultIntent.putExtra("isConfigDrawEditor", true);
        resultIntent.putExtra("glWidthConfig", configGlWidth);
        resultIntent.putExtra("glHeightConfig", configGlHeight);
        ConfigVoiceActivity.this.setResult(6, resultIntent);
        ConfigVoiceActivity.this.finish();
    }

    private void setPlaybackMode(boolean startPreview) {

        if (startPreview) {
            pauseVoiceService();
            player.pausePlayback();
            previewButton.setVisibility(View.VISIBLE);

            currentSound = timelineView.selectEntityAtPlayhead(true);
            updateVoiceUi(currentSound, recordState);
        } else {
            timelineView.prepareThumbnails();
            resumeVoiceService();
            player.resumePlayback();
            if (player.getDisplayMode() != -1) {
                player.setDisplayMode(-1);
            }
            previewButton.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        if(timelineView != null) {
            timelineView.recycleThumbnails();
        }

        super.onDestroy();
    }

    private void bindVoiceService() {
        if (voiceService == null) {
            Intent voiceIntent = new Intent(this, VoiceClipService.class);
            // BIND_AUTO_CREATE creates the service if needed; the rest of setup waits for
            // onServiceConnected.
            bindService(voiceIntent, voiceServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindVoiceService() {
        // The field is cleared before unbinding, so a second call does nothing, and errors from
        // stopping or unbinding are only printed.
        if (voiceService != null) {
            try {
                voiceService.stopPlay();
                voiceService = null;
                unbindService(voiceServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the frame at a timeline position while paused: returns during playback or before the
     * length is known, then seeks the player and, for a video clip, the decoder.
     */
    private  void decodeFrame(int position){
        if (player == null || fxDataManager==null) {
            return;
        }

        if (player.isPlaying() || videoDurationMsec==0) {
            return;
        }

        // A position at the very end steps back one, e.g. 30000 in a 30000 ms video becomes 29999,
        // so the lookup stays inside the last clip.
        if (position == videoDurationMsec) {
            position--;
        }

        float renderTime = position / 1000F;
        {
            // During a take the player runs on its own, so no seek is made.
            if(recordState != RECORD_STATE_RECORDING) {
                player.seekTo(renderTime);
                ArrayList<MediaClipEntity> FxClipsList = this.fxDataManager.getFxData().getClipList();
                if(FxClipsList != null){
                    MediaClipEntity curentEntity = FxClipsList.get(fxDataManager.getClipIndexByTime(renderTime));

                    if (curentEntity.type == FxClipType.Video) {
                        // Same mapping as sideAt: render 12.0 s, clip start 10.0 s, trim 1.5 s
                        // gives 3.5 s, sought as 3500 ms.
                        float tmpRenderTime = renderTime - curentEntity.gVideoClipStartTime;
                        float tmpLeaveTime = curentEntity.trimStartTime+tmpRenderTime;
                        if(tmpLeaveTime>=0){
                            player.seekVideo((int)(tmpLeaveTime*1000));
                        }
                    }
                }
            }
        }
    }

    int pendingSeekX = 0;
    int pendingSeekY = 0;
    int lastVisibleMsec = 0;
    int lastRenderMsec = 0;
    float viewY = 0;
    float lastOffset = 0;
    /**
     * Stores the selection in currentSound and sets the buttons: while recording the record button
     * looks pressed and volume is hidden; with a voice selected and not recording, delete and
     * volume show.
     */
    private void updateVoiceUi(SoundEntity selectedEntity, int state) {
        currentSound = selectedEntity;
        if (selectedEntity != null) {
            if (state == RECORD_STATE_RECORDING) {
                addMusicButton.setSelected(true);
                addMusicButton.setVisibility(View.VISIBLE);
                deleteMusicButton.setVisibility(View.GONE);
                durationButton.setVisibility(View.GONE);
                volumeSeekLayout.setVisibility(View.GONE);
                // The slider and labels show the entity's volume, e.g. 30 gives "30%" video and
                // "70%" music. If the value changes, setProgress calls onProgressChanged with
                // fromUser false.
                volumeSeekBar.setProgress(selectedEntity.musicset_video);
                videoVolumeText.setText(selectedEntity.musicset_video + "%");
                musicVolumeText.setText(100-selectedEntity.musicset_video + "%");

            } else {
                addMusicButton.setSelected(false);
                addMusicButton.setVisibility(View.GONE);
                deleteMusicButton.setVisibility(View.VISIBLE);
                durationButton.setVisibility(View.GONE);
                volumeSeekLayout.setVisibility(View.VISIBLE);
                volumeSeekBar.setProgress(selectedEntity.musicset_video);
                videoVolumeText.setText(selectedEntity.musicset_video + "%");
                musicVolumeText.setText(100-selectedEntity.musicset_video + "%");
            }
        } else {
            addMusicButton.setVisibility(View.VISIBLE);
            deleteMusicButton.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
            volumeSeekLayout.setVisibility(View.GONE);
            if (state == RECORD_STATE_RECORDING) {
                addMusicButton.setSelected(true);
            } else {
                addMusicButton.setSelected(false);
            }
        }

        // The record button is first enabled here, once the player has sent a position.
        if(!addMusicButton.isEnabled()){
            addMusicButton.setEnabled(true);
        }
        // The add-audio button shows only when the record button does.
        if(addMusicButton.getVisibility()!= View.VISIBLE) {
            addAudioButton.setVisibility(View.INVISIBLE);
        } else {
            addAudioButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh preview: any old player is removed and freed first, then a DisplayConfig
     * sized to the editor's view is added and a new FxDataManager is made.
     */
    private void createPreviewPlayer() {
        if (player != null) {
            glContainer.removeView(player.getView());
            player.release();
            player = null;
        }

        FxManager.init();
        // Cleared so the setup below runs for the new player.
        fxDataManager = null;

        player = new DisplayConfig(this, previewHandler);
        RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(editorGlWidth, editorGlHeight);
        player.getView().setLayoutParams(playerParams);
        FxManager.setScreenSize(editorGlWidth, editorGlHeight);
        player.getView().setVisibility(View.VISIBLE);
        glContainer.removeAllViews();
        glContainer.addView(player.getView());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(editorGlWidth, editorGlHeight, Gravity.CENTER);
        previewFrameLayout.setLayoutParams(layoutParams);

        DebugLog.logInfo("OpenGL","changeGlViewSizeDynamic width:"+editorGlWidth+" height:"+editorGlHeight);
        // Before layout the view reports 0, so the editor size is used.
        configGlWidth = (player.getView().getWidth() == 0) ? editorGlWidth : player.getView().getWidth();
        configGlHeight = (player.getView().getHeight() == 0) ? editorGlHeight : player.getView().getHeight();

        if (fxDataManager == null) {
            player.seekTo(renderTimeSec);
            // Rendering starts limited to the clip the editor was on, from index clipIndex up to
            // clipIndex plus one.
            player.setRenderRange(clipIndex,clipIndex+1);
            fxDataManager = new FxDataManager(this, player, previewHandler);

            // Message 8 loads the database into FxDataManager; previewReady is set on the same
            // thread right after this method returns, so it is true when the message runs.
            Message message = new Message();
            message.what = 8;
            previewHandler.sendMessage(message);

            // Queued after message 8 on the same handler, so the data is reset before the length
            // is read and the timeline loaded.
            previewHandler.post(new Runnable() {
                @Override
                public void run() {
                    volumeSeekBar.setEnabled(true);
                    deleteMusicButton.setEnabled(true);

                    // The value from getPlaybackSpeed is used as the total length in seconds, e.g.
                    // 30.5 gives 30500 ms.
                    final float totalTime = fxDataManager.getFxData().getPlaybackSpeed();
                    videoDurationMsec = (int) (totalTime * 1000);
                    timelineView.loadDatabase(mediaDatabase2, videoDurationMsec);
                    timelineView.setMEventHandler(timelineHandler);
                    lengthText.setText("" + SystemUtility.getTimeMinSecFormt((int) (totalTime * 1000)));
                    DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE","changeGlViewSizeDynamic--->"+totalTime);
                    
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        isVisible = true;

        if(!firstFocus) {
        } else {
            firstFocus = false;
            viewY = glContainer.getY();
            createPreviewPlayer();

            previewReady = true;

            previewHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip mediaClip = mediaDatabase2.getClip(clipIndex);
                    if (mediaClip!=null && mediaClip.mediaType == VideoEditData.VIDEO_TYPE){
                        float clipStartTime = fxDataManager.getMediaClipStartTime(clipIndex);
                        // Source position for a video clip, e.g. trim 1500 ms, render 12.0 s, clip
                        // start 10.0 s gives 1500 + 2000 = 3500 ms.
                        player.seekVideo(mediaClip.getTrimStartTime() + ((int) ((renderTimeSec - clipStartTime) * 1000)));
                    }

                    timelineView.seekTo((int)(renderTimeSec*1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int)(renderTimeSec*1000)));

                    // The voice under the start position is selected so the buttons match it.
                    currentSound = timelineView.selectEntityAtPlayhead(false);
                    updateVoiceUi(currentSound,recordState);
                }
            });
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(progress == 100) {
            progress--;
            volumeSeekBar.setProgress(progress);
        }
        int progress_sound = 100 - progress;
        videoVolumeText.setText(progress + "%");
        musicVolumeText.setText(progress_sound + "%");
        int vol = progress;

        // With per-clip volume only a user change to the selected voice counts; otherwise every
        // voice and sound entry takes the value, even when the change came from code.
        if (FxConfig.perClipVolume) {
            if (fromUser) {
                if (mediaDatabase2.isVideosMute) {
                }
                if (currentSound != null) {
                    currentSound.musicset_video = vol;
                    currentSound.musicset_video_tmp = vol;
                }
            }
        } else {
            ArrayList<SoundEntity> voiceList = mediaDatabase2.getVoiceList();
            if (voiceList != null) {
                int count = voiceList.size();
                for (int index = 0; index < count; index++) {
                    SoundEntity e = voiceList.get(index);
                    if (e != null) {
                        e.musicset_video = vol;
                    }
                }
            }
            
            ArrayList<SoundEntity> soundList = mediaDatabase2.getSoundList();
            if (soundList != null) {
                int count = soundList.size();
                for (int index = 0; index < count; index++) {
                    SoundEntity e = soundList.get(index);
                    if (e != null) {
                        e.musicset_video = vol;
                    }
                }
            }
        }

        // The service plays voices at the music share, e.g. slider 30 gives 0.7 for both channels.
        if (voiceService != null) {
            voiceService.setVolume(progress_sound / 100F, progress_sound / 100F);
        }
        // Only user moves mark the volume as adjusted; moving to 0 also shows the mute tip.
        if(fromUser){
            if (vol == 0) {
                ResourceToastHelper.showResId(R.string.video_mute_tip);
            }
            mediaDatabase2.isVideosMuteAdjustVolume = true;
        }

        {
            // Message 44 rebuilds the sound mix after each change.
            Message message = new Message();
            message.what = 44;
            previewHandler.sendMessage(message);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Lets the user set the start and end of the selected voice; needs a player, data and a
     * selection, and refuses during playback.
     */
    private void showDurationDialog() {
        if (player == null || fxDataManager == null || currentSound == null) {
            return;
        }
        if(player.isPlaying()) {
            ResourceToastHelper.showResId(R.string.voice_info1);
            return;
        }

        View.OnClickListener confirmListener = new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                boolean modified = false;
                // The dialog puts the chosen start and end in milliseconds into the view tag as a
                // two-element array.
                int[] durationHiLow = (int[])paramView.getTag();
                if(durationHiLow[0] != currentSound.gVideoStartTime) {
                    currentSound.gVideoStartTime = durationHiLow[0];
                    modified = true;
                }
                if(durationHiLow[1] != currentSound.gVideoEndTime) {
                    currentSound.gVideoEndTime = durationHiLow[1];
                    modified = true;
                }
                if (modified) {
                    JSONObject oldState = new JSONObject();
                    timelineView.setCurSoundEntity(currentSound);
                    // The playhead goes 100 ms past the new start, which lands inside the moved
                    // voice.
                    timelineView.seekTo(currentSound.gVideoStartTime+100, true);

                    Message message = new Message();
                    message.what = 13;
                    previewHandler.sendMessage(message);
                }
            }
        };
        int[] boundsTime = timelineView.getEntityBounds(currentSound);
        // The upper bound becomes the latest allowed start, e.g. bounds 5000 to 20000 with a 4000
        // ms voice gives 16000.
        boundsTime[1] = boundsTime[1] - currentSound.duration;
        int timelineMsec = (int)(player.getCurrentTime() * 1000);
        DialogUtils.showTimeRangeDialog(this, confirmListener,null, boundsTime[0], boundsTime[1], timelineMsec, currentSound.gVideoStartTime, currentSound.gVideoEndTime, true, currentSound.duration, 13);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLog.logInfo(null,"onRequestPermissionsResult requestCode:" + requestCode
                + " permissions:" + DebugLog.joinObjects(permissions) + " grantResults:" + DebugLog.joinInts(grantResults));

        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ResourceToastHelper.showResId(R.string.user_permit_permission_audio_recorder_tip);
                } else {
                    ResourceToastHelper.showResId(R.string.user_refuse_permission_audio_recorder_tip);
                }
                break;
            }
        }
    }

    /**
     * Player time in milliseconds at the last recording tick or take start.
     */
    int renderMsec = 0;
    private float lastPositionSec = 0;
    int lastSoundIndex = -1;
    private boolean isSeeking = false;
    /**
     * Set right after the player is built; message 8 does nothing while it is false.
     */
    private boolean previewReady = false;
    boolean isRecordingAllowed = true;
    final int recordAudioRequestCode = 1;
    /**
     * Made on the main thread, so every case may touch views. It handles player messages and
     * recording ticks, and drops all messages until both the player and FxDataManager exist.
     */
    private class PreviewHandler extends Handler {
        PreviewHandler() {}

        @Override
        public void handleMessage(Message msg) {
            if (player == null || fxDataManager == null)
                return;
            switch (msg.what) {
                case 0:{
                    // Playback ended: a running take is closed and the service is reset to time 0,
                    // not playing.
                    DebugLog.logInfo(logTag,"ConfigVoiceActivity PreviewHandler.handleMessage FX_STATE_PLAY_STOP");
                    player.stopPlayback();
                    previewButton.setVisibility(View.VISIBLE);
                    if (recordState == RECORD_STATE_RECORDING) {
                            DebugLog.logInfo(logTag,logTag+".setOnTouchListener RECORD_DONE---555");
                        onRecordReleased();
                    }

                    if (voiceService != null) {
                        voiceService.updatePosition(0,false);
                    }

                    break;
                }
                case 8: {
                    // Loads the database into the data manager and resets its data from 0.
                    if (previewReady) {
                        fxDataManager.setMediaDatabase(mediaDatabase2);
                        fxDataManager.resetData(true,0);
                        player.setDisplayMode(1);
                    }
                    break;
                }
                case 3: {
                    // Regular time update with the render time and total length in seconds in its
                    // bundle.
                    Bundle data = msg.getData();
                    float renderTime = data.getFloat("cur_time");
                    float totalTime = data.getFloat("total_time");
                    
                    // one millisecond short of the total time snaps to the end
                    int timelineMsec = (int) (renderTime * 1000);
                    if (timelineMsec == (int) (totalTime*1000)-1) {
                        timelineMsec = (int) (totalTime*1000);
                    }

                    final float rtime=renderTime;

                    // The service follows the player's own time, which may differ from the bundle
                    // value.
                    int currentRenderMsec = (int) (player.getCurrentTime()*1000);
                    if (voiceService != null) {
                        voiceService.setTimelinePosition(currentRenderMsec);
                    }
                    
                    
                    DebugLog.logInfo(logTag,"FX_STATE_PLAY_UPDATE_CURRENT_TIME renderTime:"
                            + renderTime + "--->currentRenderTime:" + currentRenderMsec);
                    // Back at 0 the timeline and label reset, the selection is refreshed 300 ms
                    // later, and the decoder is placed for the first clip.
                    if (renderTime == 0) {
                        if (!player.isPlaying()) {
                            pauseVoiceService();
                        }
                    
                        timelineView.seekTo(0, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                        previewHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                currentSound = timelineView.selectEntityAtPlayhead(true);
                                updateVoiceUi(currentSound, recordState);
                            }
                        }, 300);
                        sideAt(rtime);
                    } else if (player.isPlaying() && recordState != RECORD_STATE_RECORDING) {
                        currentSound = timelineView.selectEntityAtPlayhead(false);
                        updateVoiceUi(currentSound, recordState);
                        timelineView.seekTo(timelineMsec, false);
                        seekText.setText("" + SystemUtility.getTimeMinSecFormt(timelineMsec));
                    }
                    if (firstTimelineUpdate) {
                        firstTimelineUpdate = false;
                        currentSound = timelineView.selectEntityAtPlayhead(true);
                        updateVoiceUi(currentSound, recordState);
                    }

                    Integer curClipIndex = fxDataManager.getClipIndexByTime(renderTime);
                    if (lastClipIndex != curClipIndex) {
                        ArrayList<MediaClipEntity> fxList = fxDataManager.getFxData().getClipList();
                        // Both indices must be inside the clip list before the clips are read.
                        if (lastClipIndex >= 0 && fxList.size() - 1 >= lastClipIndex && curClipIndex >= 0
                            && fxList.size() - 1 >= curClipIndex) {
                            MediaClipEntity preEntity = fxList.get(lastClipIndex);
                            MediaClipEntity curEntity = fxList.get(curClipIndex);

                            // Going from video to image frees the decoder; going from image to
                            // video refreshes it so the new clip decodes.
                            if (preEntity.type == FxClipType.Video && curEntity.type == FxClipType.Image) {
                                player.releaseVideo();
                                player.refreshVideo();
                            } else if (preEntity.type == FxClipType.Image && curEntity.type == FxClipType.Video) {
                                player.refreshVideo();
                            }
                        }
                        lastClipIndex = curClipIndex;
                    }
                    break;
                }
                case 26:
                {
                    boolean fromSeek = msg.getData().getBoolean("state");
                    sideAt(player.getCurrentTime());
                    break;
                }
                case 44:
                    if(!musicChanged && fxDataManager !=null ) {
                        fxDataManager.changeSounds(mediaDatabase2);
                        musicChanged = false;
                    }
                    break;
                case RECORD_STATE_RECORDING:{
                    // One tick of a take: the current entity grows by one step. Both result 0 and
                    // result 1 end the take, and the state check sends DONE only once; 2 keeps
                    // going.
                    DebugLog.logInfo(logTag,"ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING recordTime:"
                            + recordTimeMsec);
                    float renderTime = player.getCurrentTime();

                    int renderTimeMsec = (int) (renderTime * 1000);
                    int state = timelineView.extendCurrentEntity(recordStepMsec);
                    renderMsec = renderTimeMsec;

                    DebugLog.logInfo(logTag,"ConfigVoiceActivity PreviewHandler.handleMessage state:"+state);
                    switch (state) {
                        case 0: {
                            DebugLog.logInfo(logTag,"ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING record_ing error!");
                            if(recordState != RECORD_STATE_DONE){
                                DebugLog.logInfo(logTag,logTag+".setOnTouchListener RECORD_DONE---333");
                                recordState = RECORD_STATE_DONE;
                                sendEmptyMessage(RECORD_STATE_DONE);
                            }
                            break;
                        }
                        case 1: {
                            DebugLog.logInfo(logTag,"ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING record_done!");
                            if (recordState != RECORD_STATE_DONE) {
                                DebugLog.logInfo(logTag,logTag+".setOnTouchListener RECORD_DONE---444");
                                recordState = RECORD_STATE_DONE;
                                sendEmptyMessage(RECORD_STATE_DONE);
                            }
                            break;
                        }
                        case 2: {
                            DebugLog.logInfo(logTag,"ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING recording...");
                            break;
                        }
                    }

                    break;
                }
                case RECORD_STATE_DONE: {
                    // Stops the recorder and passes its file and the wall-clock length to the
                    // timeline. The result is 0 on error, 1 for too short, 2 for a kept take.
                    player.setIdle(true);
                    DebugLog.logInfo(logTag,"ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE");
                    long timeTmp = System.currentTimeMillis()
                        - recordStartMillis;
                    final String path = RecordPathUtil.stopRecording(ConfigVoiceActivity.this);
                    int type = timelineView.finishRecording(ConfigVoiceActivity.this, path, timeTmp);
                    DebugLog.logInfo(logTag,"ConfigVoiceActivity PreviewHandler.handleMessage type:"+type);
                    switch (type) {
                        case 0: {
                            DebugLog.logWarn(logTag,"ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded error~");
                            break;
                        }
                        case 1: {
                            DebugLog.logWarn(logTag,"ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded too short~");
                            // A too-short take clears the selection, puts the playhead and frame
                            // back where the take began and shows a tip after the resource delay,
                            // if still on screen.
                            currentSound = null;
                            timelineView.seekTo(msecBeforeRecord, true);
                            decodeFrame(msecBeforeRecord);
                            addMusicButton.setVisibility(View.VISIBLE);
                            deleteMusicButton.setVisibility(View.GONE);
                            addMusicButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing() && isVisible) {
                                        TipPopup.show(ConfigVoiceActivity.this, addMusicButton, R.string.record_too_short, 0, 0, 0);
                                    }
                                }
                            }, recordTooShortDelayMs);
                            break;
                        }
                        case 2: {
                            DebugLog.logInfo(logTag,"ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded ok~");
                            // A kept take reaches the service at once and counts as an edit.
                            if (voiceService != null) {
                                voiceService.setSoundClips(mediaDatabase2.getVoiceList());
                            }
                            hasEdits = true;
                            ResourceToastHelper.showResId(R.string.record_completed);
                            break;
                        }
                    }
                    // Any entity left empty or under a second is dropped after every take.
                    removeInvalidVoices();

                    DebugLog.logInfo(logTag,"ConfigVoiceActivity PreviewHandler.handleMessage recordTime=" + recordTimeMsec + "  path=" + path 
                            + "<timeTmp--->"+ timeTmp);
                    break;
                }
            }
        }
    }


}
