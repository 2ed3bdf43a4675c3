/*
 * Lets the user pick a colour filter for each clip of a MediaDatabase received through the intent,
 * with a live OpenGL preview and three bound audio services (music, voice, effect sound) that
 * follow the preview's timeline. readIntentData strips appended head and tail clips and snapshots
 * the clip list, initViews builds the storyboard, filter strip and popup triggers, and the first
 * window focus sizes the preview, creates the DisplayConfig view and FxDataManager, then queues a
 * data reload. Filter choices go through applyFilterMode, which posts message 10, then 8, then 6
 * to the PlaybackHandler so the preview reloads and reselects the clip. Handler cases share
 * lastClipIndex, fxPlayCurTime and needSeekVideo. exitEditor either restores the snapshot or keeps
 * the edits, re-adds head and tail clips, releases the view and services, and returns result code
 * 11.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.SlidingFxAdapter;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.model.FxFilterEntity;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.model.TimelineItem;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.service.FxSoundService;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.MarginDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.ClipUtil;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.TraceUtil;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;
import com.syvirel.lyricalvideomaker.view.StoryBoardView;

import hl.productor.fxlib.FxClipType;
import hl.productor.fxlib.MediaPin;
import hl.productor.player.DisplayConfig;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Receives clip-grid taps through onItemClick and storyboard callbacks; of the storyboard
 * callbacks only onClipMoved does any work, the others are empty.
 */
public class ConfigFilterActivity extends BaseActivity implements AdapterView.OnItemClickListener, StoryBoardView.ClipMoveListener, StoryBoardView.ClipChangeListener {

    /**
     * Opens the same apply-to-all popup as the toolbar tick item.
     */
    Button autoFxButton;
    private final String logTag = "ConfigFilterActivity";
    private int currentTimeMs;
    private Context context;
    private Handler handler;
    /**
     * Static so the values outlive this instance; glWidth and glHeight are copied from the
     * intent's glWidthEditor and glHeightEditor in onCreate and read back when the preview is
     * sized.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int glWidth = 0;
    public static int glHeight = 0;


    /**
     * Deserialized from the intent and edited in place; most methods dereference it without a null
     * check, so the intent must carry it.
     */
    private MediaDatabase mediaDatabase;
    private AudioClipService pendingAudioService = null;
    private RelativeLayout glViewContainer;//surfaceview容器
    /**
     * Index of the clip the handler last treated as current; -1 means none yet and is restored
     * when playback ends.
     */
    int lastClipIndex = -1;
    /**
     * Forced to 0 when an appended head clip is stripped, and moved to 100 before the total
     * duration when the incoming clip index is past the end.
     */
    private float renderTime = 0;//传入的渲染时间，进入预览
    private int clipIndex = 0; //进入预览列表位置
    private MediaClip currentClip;
    /**
     * Appended clips are taken out of the array while editing and put back by exitEditor; each
     * stays null when the list had no such clip.
     */
    private MediaClip headClip;
    private MediaClip tailClip;
    /**
     * Set by the matching ServiceConnection callback and cleared on disconnect or release, so null
     * means not bound.
     */
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    /**
     * Null until changeGlViewSizeDynamic builds it; the handler drops every message while it or
     * glView is null.
     */
    private FxDataManager previewController;
    private DisplayConfig glView;

    /**
     * Deep copy taken in readIntentData; exitEditor(false) puts it back as the clip array to
     * discard edits.
     */
    private ArrayList<MediaClip> originalClips = new ArrayList<>();
    private Integer currentClipIndex;

    /**
     * Set by any filter pick or popup choice; decides whether back shows the discard dialog or
     * exits directly.
     */
    private Boolean hasChanges = false;


    private StoryBoardView storyBoardView;

    private HorizontalListView fxListView;
    private SlidingFxAdapter fxAdapter;

    private FrameLayout previewContainer;

    private Button previewButton;



    private boolean playbackPending = false;


    private Toolbar toolbar;

    /**
     * 225 on 480-wide screens, otherwise scaled from a 1080 base: a 720-wide screen gives 720 *
     * 494 / 1080 = 329 after integer division.
     */
    private int storyBoardHeight = 0;




    /**
     * Pixel size of the GL view, fitted into its container in onWindowFocusChanged and passed to
     * the view and FxManager.
     */
    public int glViewWidth = 0;
    public int glViewHeight = 0;

    /**
     * Lets the first tap in the filter strip apply even when it matches the clip's current filter
     * index.
     */
    private boolean isFirstSelection = true;
    /**
     * Set by onPause only when the preview was playing, so onResume restarts playback only in that
     * case.
     */
    boolean resumePlayback = false;
    float startOffset = 0;
    float pendingSeekTime = 0;
    /**
     * Set when a clip is tapped while the video is still loading; message 40 consumes it and
     * clears it.
     */
    private boolean seekPending = false;
    float fxPlayCurTime = 0; // 实时记录播放的时间轴
    /**
     * fxPlayCurTime value when the last video-prepared message was handled; an unchanged time
     * makes the next prepared message a no-op unless a seek or move is pending.
     */
    float lastPreparedTime = 0;
    float totalTime = 0; //视频的总时间长度
    /**
     * Raised by a clip tap or a drag release onto a video clip so the next prepared message seeks
     * inside the trimmed range even when trimStartTime is zero; cleared once used.
     */
    private boolean needSeekVideo = false;
    private final int fxFilterType = 1;
    private final int noClipIndex = -1;
    private final int firstIndex = 0;
    /**
     * Passed to SlidingFxAdapter as its layer argument.
     */
    private final int defaultLayer = 1;

    float lastDragTime = 0;
    private float dragOffset = 0;
    int pendingClipIndex = -1;

    /**
     * On connect the music service gets the volume, the sound list and the preview view, and
     * starts; disconnect only drops the reference.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {//服务连接

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only holds for an in-process binding whose binder is an
            // AudioClipService.AudioBinder.
            AudioClipService.AudioBinder binder = (AudioClipService.AudioBinder) service;
            audioClipService = binder.getService();
            if (audioClipService != null) {
                // The same f_music value is passed as both volume arguments; the voice connection
                // below does the same.
                audioClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                audioClipService.setSoundClips(mediaDatabase.getSoundList());
                audioClipService.startPlay();
                audioClipService.setPlayerController(glView);
            }


        }
    };
    /**
     * Same pattern as audioConnection, but feeds the voice list and attaches the view through
     * setTimelineController.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            VoiceClipService.VoiceBinder binder = (VoiceClipService.VoiceBinder) service;
            voiceClipService = binder.getService();
            if (voiceClipService != null) {
                voiceClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceClipService.setSoundClips(mediaDatabase.getVoiceList());
                voiceClipService.startPlay();
                voiceClipService.setTimelineController(glView);
            }

        }
    };
    /**
     * Unlike the other two connections, seeds the effect-sound service with the preview's current
     * position before starting it.
     */
    private ServiceConnection fxConnection = new ServiceConnection() {//服务连接

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FxSoundService.LocalBinder binder = (FxSoundService.LocalBinder) service;
            fxSoundService = binder.getService();
            if (fxSoundService != null) {
                fxSoundService.setClips(mediaDatabase.getFxSoundEntityList());
                if (glView != null) {
                    // Seconds to milliseconds, truncated: a view time of 2.5 becomes 2500.
                    fxSoundService.setTimelinePos((int) (glView.getCurrentTime() * 1000));
                }
                fxSoundService.startPlay();
                fxSoundService.setRenderView(glView);

            }

        }
    };

    /**
     * readIntentData must run before initViews, which reads mediaDatabase and clipIndex; glWidth
     * and glHeight are set afterwards from the intent values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the adapter, service intents and the popup's resource lookups.
        this.context = this;
        setContentView(R.layout.activity_conf_filter);
        readIntentData();
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        initViews();
        // Both stay 0 when the intent carried no size extras.
        glWidth = glWidthEditor;
        glHeight = glHeightEditor;
        popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
        storyBoardView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when the intent has no extras, leaving mediaDatabase and currentClip unset.
     */
    private void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        DebugLog.logDebug(logTag, "getIntentData....bundle:" + bundle);
        if (bundle != null) {
            Intent intent = getIntent();
            mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
            renderTime = intent.getFloatExtra("editorRenderTime", 0);
            clipIndex = intent.getIntExtra("editorClipIndex", 0);
            ArrayList<MediaClip> mediaList = mediaDatabase.getClipArray();
            // The tail is checked before the head so that removing it does not shift index 0; the
            // list must not be empty here.
            tailClip = mediaList.get(mediaList.size() - 1);
            if (tailClip.isAppendClip) {
                mediaList.remove(mediaList.size() - 1);
            } else {
                tailClip = null;
            }
            headClip = mediaList.get(0);
            if (headClip.isAppendClip) {
                mediaList.remove(0);
                // The incoming render time is discarded whenever a head clip is stripped.
                renderTime = 0;
            } else {
                headClip = null;
            }
            // Clamps an out-of-range index to the last clip and points the render time near the
            // end: with 5 clips and index 7 the index becomes 4, and a total of 20000 gives (20000
            // - 100) / 1000 = 19.9.
            if (clipIndex >= mediaList.size()) {
                clipIndex = mediaList.size() - 1;
                renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000f;
            }
            // Copies the clip list before editing starts. exitEditor(false) restores this copy, so
            // the copy has to finish before the user leaves the screen.
            new Thread() {
                @Override
                public void run() {
                    originalClips.addAll(ClipUtil.copyClips(mediaDatabase.getClipArray()));
                }

            }.run();
            glWidthEditor = intent.getIntExtra("glWidthEditor", 0);
            glHeightEditor = intent.getIntExtra("glHeightEditor", 0);
            // clipPosition mirrors clipIndex and picks the clip whose filter the strip starts on.
            clipPosition = clipIndex;
            DebugLog.logDebug(logTag, "getIntentData....clipPosition:" + clipPosition);
            currentClip = mediaDatabase.getClip(clipPosition);
        }
    }

    private int clipPosition;

    /**
     * Builds the storyboard, toolbar, filter strip and auto button, creates the handler last, and
     * arms needsLayout so the first window focus sizes the preview.
     */
    private void initViews() {
        storyBoardView = (StoryBoardView) findViewById(R.id.choose_storyboard_view_fx);
        // Storyboard height is fixed for 480-wide screens and scaled from the screen width
        // otherwise.
        if (VideoEditorApplication.screenWidth == 480) {
            storyBoardHeight = 225;
        } else {
            storyBoardHeight = VideoEditorApplication.screenWidth * 494 / 1080; //动态计算高度
        }

        // Full width at the computed height, pinned to the parent's bottom edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, storyBoardHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        storyBoardView.setAllowLayout(true);
        storyBoardView.setLayoutParams(params);
        storyBoardView.setVisibility(View.VISIBLE);
        isFirstSelection = true;

        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        PreviewClickListener clickListener = new PreviewClickListener();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_title_filter));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);

        storyBoardView.setBtnExpandVisible(View.VISIBLE);
        storyBoardView.setData(mediaDatabase.getClipArray());
        storyBoardView.getSortClipGridView().smoothScrollToPosition(0);
        storyBoardView.getSortClipGridView().setOnItemClickListener(this);
        storyBoardView.setMoveListener(this);
        storyBoardView.getSortClipAdapter().setSelectable(true);
        storyBoardView.getSortClipAdapter().setMarkerBackground(R.drawable.edit_clip_select_bg);
        storyBoardView.getSortClipAdapter().setShowDelete(false);
        // Highlights the clip the editor opened on.
        storyBoardView.getSortClipAdapter().setSelectedPosition(clipIndex);
        storyBoardView.setTextBeforeVisible(View.GONE);
        fxListView = (HorizontalListView) findViewById(R.id.hlv_fx);

        // Filled from buildFilterItems(1), so the strip holds 31 filters and list positions match
        // FxManager's position order.
        fxAdapter = new SlidingFxAdapter(context, buildFilterItems(1), true, defaultLayer);
        fxListView.setAdapter(fxAdapter);
        fxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Applies on the first tap, when there is no clip or filter yet, or when the
                // tapped position differs from the clip's filter index; repeating the current
                // filter otherwise does nothing.
                if (isFirstSelection || currentClip == null || currentClip.fxFilterEntity == null || currentClip.fxFilterEntity.index != position) {
                    hasChanges = true;
                    isFirstSelection = false;
                    fxAdapter.setSelectedPosition(position);
                    // clipLayer is false, so applyFilterMode ends by posting message 10 and the
                    // preview reloads with the new filter.
                    applyFilterMode(position, FxManager.ValueSetMode.SET_ONE_SELECT_VALUES, false, true);
                }
            }
        });

        autoFxButton = (Button) findViewById(R.id.bt_autofx_editor_activity);
        autoFxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 2 of the filter info is the title string resource; needs currentClip and
                // its filter entity to be non-null.
                int titleId = FxManager.getFxInfoInteger(currentClip.fxFilterEntity.filterId, 2);
                // Stored so SET_ALL_SELECT_VALUES can copy this clip's filter id to every clip.
                mediaDatabase.setFX_CURRENT_VALUES(currentClip.fxFilterEntity.filterId);
                PopupClickListener listener = new PopupClickListener(FxManager.AutoMode.FX_AUTO);
                showAutoPopup(FxManager.AutoMode.FX_AUTO, listener, titleId);
            }
        });
        // Created before any message is sent; every preview event is routed through it.
        handler = new PlaybackHandler();
        // Consumed by onWindowFocusChanged, so layout and preview creation happen once.
        needsLayout = true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    /**
     * Home goes through onBackPressed and its discard check; the tick item opens the same popup as
     * autoFxButton.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else if (id == R.id.action_next_tick) {
            DebugLog.logDebug("PPPPP", "action_next_tick Clicked");
            int titleId = FxManager.getFxInfoInteger(currentClip.fxFilterEntity.filterId, 2);
            mediaDatabase.setFX_CURRENT_VALUES(currentClip.fxFilterEntity.filterId);
            PopupClickListener listener = new PopupClickListener(FxManager.AutoMode.FX_AUTO);
            showAutoPopup(FxManager.AutoMode.FX_AUTO, listener, titleId);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Only type 1 fills the arrays; it reads the first 31 filter positions, taking slot 1 of each
     * filter's info as the item layer and slot 2 as its title resource.
     */
    private List<TimelineItem> buildFilterItems(int type) {
        int[] idTitle = null;
        int[] idArray;
        switch (type) {
            case 1:
                idArray = new int[31];
                idTitle = new int[31];
                for (int i = 0; i < idArray.length; i++) {
                    int id = FxManager.getFxIdByPosition(i);
                    idArray[i] = FxManager.getFxInfoInteger(id, 1);
                    idTitle[i] = FxManager.getFxInfoInteger(id, 2);
                }
                break;
            default:
                idArray = null;
                break;
        }

        List<TimelineItem> itemList = new ArrayList<TimelineItem>();

        for (int i = 0; i < idArray.length; i++) {
            TimelineItem item = new TimelineItem();
            // layer carries the slot-1 value and path carries the resolved title text, not a file
            // path.
            item.layer = idArray[i];
            String title = getResources().getString(idTitle[i]);
            item.path = title;
            itemList.add(item);
        }
        return itemList;
    }


    //设置特效
    public void applyFilterMode(int layer, FxManager.ValueSetMode setValuesMode, boolean clipLayer, boolean fxMode) {
        if (setValuesMode == FxManager.ValueSetMode.SET_ONE_SELECT_VALUES) {
            // A fresh entity per call, covering the whole clip from time 0; filterId is mapped
            // from the strip position.
            FxFilterEntity fxFilterEntity = new FxFilterEntity();
            fxFilterEntity.index = layer;
            fxFilterEntity.startTime = 0;//默认开始时间0
            fxFilterEntity.endTime = 10000000000f;//默认结束时间,整段持续使用
            fxFilterEntity.filterId = FxManager.getFxIdByPosition(layer);
            // Falls back to the database's current clip and returns without changes if that is
            // null too.
            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null) return; //避免currentClip为空
            }
            currentClip.setFxFilter(fxFilterEntity);
            mediaDatabase.setFX_CURRENT_VALUES(fxFilterEntity.filterId);
        } else if (setValuesMode == FxManager.ValueSetMode.SET_ALL_AUTO_VALUES) {//自动添加
            // One sequence entry per clip, read by clip index below.
            int[] autoValues = FxManager.getFxSequence(mediaDatabase.getClipArray().size(), FxManager.AutoMode.FX_AUTO, clipLayer);
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip tmpClip = mediaDatabase.getClipArray().get(i);
                // Skips clips that already carry a filter only when clipLayer is true and fxMode
                // false; every caller here passes clipLayer false, so no clip is skipped.
                if (clipLayer && !fxMode && tmpClip.fxFilterEntity != null && tmpClip.fxFilterEntity.index > -1) {
                    continue;
                }
                DebugLog.logDebug("autoValues by FX", "" + autoValues[i]);
                FxFilterEntity fxFilterEntity = new FxFilterEntity();
                fxFilterEntity.index = autoValues[i];
                // sumClipDurations returns an int and is divided by the int 1000, so the fraction
                // is dropped: earlier durations of 3000 and 4500 give a start of 7500 / 1000 = 7.
                fxFilterEntity.startTime = this.sumClipDurations(i) / 1000;
                // The length comes from tmpClip's own duration, so each clip gets its own span
                // length.
                fxFilterEntity.endTime = fxFilterEntity.startTime + tmpClip.duration / 1000;
                fxFilterEntity.filterId = FxManager.getFxIdByPosition(autoValues[i]);
                tmpClip.setFxFilter(fxFilterEntity);
                // Runs once per clip and moves the strip selection to the current clip's filter.
                syncFilterList(-1);
            }
        } else if (setValuesMode == FxManager.ValueSetMode.SET_ALL_SELECT_VALUES) {
            FxFilterEntity fxFilterEntity = new FxFilterEntity();//都修改
            // Slot 0 of the filter info is used as the list position. With clipLayer true, layer
            // is taken as a filter id; otherwise the stored filter value is used.
            fxFilterEntity.index = FxManager.getFxInfoInteger(clipLayer ? layer : (mediaDatabase.getFX_CURRENT_VALUES()), 0);//特效的index
            fxFilterEntity.startTime = 0;
            fxFilterEntity.endTime = 10000000000f;//默认结束时间,整段持续使用
            if (clipLayer) {
                fxFilterEntity.filterId = layer;
            } else {
                fxFilterEntity.filterId = mediaDatabase.getFX_CURRENT_VALUES();
            }
            // The same FxFilterEntity object is handed to each clip that is not skipped.
            ArrayList<MediaClip> mediaList = mediaDatabase.getClipArray();
            if (mediaList != null) {
                for (int i = 0; i < mediaList.size(); i++) {
                    MediaClip tmpClip = mediaDatabase.getClipArray().get(i);
                    if (clipLayer && !fxMode && tmpClip.fxFilterEntity != null && tmpClip.fxFilterEntity.index > -1) {
                        continue;
                    }
                    tmpClip.setFxFilter(fxFilterEntity);
                }
            }
        } else if (setValuesMode == FxManager.ValueSetMode.SET_ALL_NULL) {//都修改为空
            // Position 0 is the strip's empty entry; FX_CURRENT_VALUES is reset to -1 and the
            // strip reselects position 0.
            FxFilterEntity fxFilterEntity = new FxFilterEntity();
            fxFilterEntity.index = 0;//特效的index
            fxFilterEntity.filterId = FxManager.getFxIdByPosition(0);
            fxFilterEntity.startTime = 0;
            fxFilterEntity.endTime = 10000000000f;//默认结束时间,整段持续使用
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip tmpClip = mediaDatabase.getClipArray().get(i);
                tmpClip.setFxFilter(fxFilterEntity);
            }
            mediaDatabase.setFX_CURRENT_VALUES(-1);
            fxAdapter.setSelectedPosition(0);//默认选中( 0 空)
        }
        // Runs for every mode, so the popup paths store -1 here.
        mediaDatabase.setmFilterMode(layer);

        // Needs currentClip to be non-null; the clip's transition id rides in arg1, and message 10
        // refreshes the view again only when it is above 0.
        if (!clipLayer) {
            Message msg = new Message();
            msg.arg1 = (currentClip.fxTransEntityNew.transId);
            msg.what = 10; // FX_STATE_PLAY_SET_FILTER_EFFECT
            handler.sendMessage(msg);
        }
    }

    /**
     * Sums the durations of clips 0 to i - 1, in the units stored on the clips; i = 0 gives 0, and
     * durations 2000, 3000, 1500 with i = 2 give 5000.
     */
    private int sumClipDurations(int i) {
        int sum = 0;
        if (i != 0) {
            int k = 0;
            for (k = 0; k < i; k++) {
                sum += mediaDatabase.getClip(k).duration;
            }
        }
        return sum;
    }


    private int popupDelayTime = 0;


    /**
     * Only taps on the storyboard grid are handled; while the preview plays a toast is shown and
     * the selection does not change.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        switch (parent.getId()) {
            case R.id.clipgridview:
                if (glView != null && glView.isPlaying()) {
                    ResourceToastHelper.showResIdWithGravity(R.string.voice_info1, Gravity.NO_GRAVITY);
                } else {
                    currentClip = storyBoardView.getSortClipAdapter().getClip(position);
                    if (currentClip != null) {
                        clipIndex = position;
                        storyBoardView.getSortClipAdapter().setSelectedPosition(position);
                        Message msg = new Message();
                        msg.what = 6; // FX_STATE_PLAY_CLICK_CLIPS
                        msg.obj = position;
                        msg.arg1 = 0;
                        // arg1 = 0 marks a user tap, which makes message 6 seek the preview, reset
                        // the video path and resync the strip.
                        handler.sendMessage(msg);
                        // A tap during video loading is remembered so message 40 can repeat the
                        // seek.
                        if (glView.isVideoLoading()) {
                            seekPending = true;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClipDragStart(MediaClip srcPos) {

    }

    @Override
    public void onClipDragEnd(MediaClip destPos) {

    }

    /**
     * Renumbers the clips after a drag; message 18 reloads preview data, and the positions placed
     * in the bundle are not read by that case.
     */
    @Override
    public void onClipMoved(int fromPosition, int toPosition) {
        if (mediaDatabase != null) {
            mediaDatabase.updateIndex();
        }
        DebugLog.logDebug("11111", "1111111111fromPosition  " + fromPosition + " toPosition  " + toPosition);
        Message msg = new Message();
        Bundle data = new Bundle();
        msg.what = 18; // FX_STATE_PLAY_INSERT_OLD_CLIP
        data.putInt("fromPosition", fromPosition);
        data.putInt("toPosition", toPosition);
        msg.setData(data);
        handler.sendMessage(msg);

    }

    @Override
    public void onClipsChanged() {

    }

    /**
     * Pauses the view and the audio services only if the preview was playing, and records that so
     * onResume can restart it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (glView != null && glView.isPlaying()) {
            resumePlayback = true;
            glView.pausePlayback();
            glView.pauseVideoStatic();
            stopAllServices();
        } else {
            resumePlayback = false;
        }
    }

    /**
     * Waits 800 ms before resuming the view and hides the play button; only the view is resumed
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (resumePlayback) {
            resumePlayback = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    glView.resumePlayback();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }

    /**
     * Pushes the view's position in milliseconds to each bound service, then 0 starts all
     * services, 1 pauses them, and any other value (callers pass -1) only syncs positions.
     */
    private synchronized void updatePlaybackState(int playState) {

        if (audioClipService != null) {
            audioClipService.seekAudio2((int) (glView.getCurrentTime() * 1000), glView.isPlaying());
        }
        if (voiceClipService != null) {
            voiceClipService.updatePosition((int) (glView.getCurrentTime() * 1000), glView.isPlaying());
        }
        if (fxSoundService != null) {
            fxSoundService.seekAudio((int) (glView.getCurrentTime() * 1000), glView.isPlaying());
        }
        switch (playState) {
            case 0:
                startAllServices();
                break;
            case 1:
                stopAllServices();
                break;
        }
    }

    /**
     * Makes index the database's current clip, falling back to clip 0 if that yields null;
     * forceSeek false also syncs the services to the view position, and isExecution is set on the
     * database either way.
     */
    public void selectClip(int index, boolean forceSeek) {
        mediaDatabase.setCurrentClip(index);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null) {
            // if some error happened,open will happened null exception.
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        if (!forceSeek) {
            updatePlaybackState(-1);
        }
        mediaDatabase.isExecution = true;

    }


    /**
     * Pauses rendering and video, pauses the services and shows the play button again.
     */
    private void stopPreview() {
        glView.pausePlayback();
        glView.pauseVideoStatic();
        stopAllServices();
        previewButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        TraceUtil.trace("EditorActivity onStop before:");
        DebugLog.logInfo("VIDEOEDIT", "EditorActivity onStop");
        DebugLog.logInfo("ClearVideoPath", "EditorActivity.onStop");
        TraceUtil.trace("EditorActivity onStop after:");
    }

    /**
     * Restarts an already bound service; otherwise binds it and lets audioConnection start it once
     * connected.
     */
    private synchronized void startAudio() {
        if (audioClipService != null) {
            audioClipService.startPlay();
            audioClipService.setPlayerController(glView);
        } else {
            Intent bindIntent = new Intent(context, AudioClipService.class);//绑定service
            bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same bind-or-restart pattern for the voice service.
     */
    private synchronized void startVoice() {
        if (voiceClipService != null) {
            voiceClipService.startPlay();
            voiceClipService.setTimelineController(glView);
        } else {
            Intent bindIntent = new Intent(context, VoiceClipService.class);//绑定service
            bindService(bindIntent, voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same bind-or-restart pattern for the effect-sound service.
     */
    private synchronized void startFx() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setRenderView(glView);
        } else {
            Intent bindIntent = new Intent(ConfigFilterActivity.this, FxSoundService.class);//绑定service
            bindService(bindIntent, fxConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops, forgets and unbinds the music service; exceptions are printed and swallowed.
     */
    private synchronized void releaseAudio() {
        try {
            if (audioClipService != null) {
                audioClipService.stopPlay();
                audioClipService = null;
                unbindService(audioConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void releaseVoice() {
        try {
            if (voiceClipService != null) {
                voiceClipService.stopPlay();
                voiceClipService = null;
                unbindService(voiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other two release methods, unbinds before clearing the reference.
     */
    private synchronized void releaseFx() {
        try {
            if (fxSoundService != null) {
                fxSoundService.stopPlay();
                unbindService(fxConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts or binds music, voice and effect sound, in that order.
     */
    private synchronized void startAllServices() {
        startAudio();
        startVoice();
        startFx();
    }

    /**
     * Used only on exit; unbinds all three services.
     */
    private synchronized void releaseAllServices() {
        releaseAudio();
        releaseVoice();
        releaseFx();
    }

    /**
     * Pauses the bound services but keeps them bound, so they can be restarted without rebinding.
     */
    private synchronized void stopAllServices() {
        if (audioClipService != null) {
            audioClipService.pausePlay();
        }
        if (voiceClipService != null) {
            voiceClipService.pausePlay();
        }
        if (fxSoundService != null) {
            fxSoundService.pausePlay();
        }
    }

    /**
     * b false puts back the snapshot from readIntentData; b true keeps the edited clips and calls
     * addCameraClipAudio. Then the stripped head and tail clips are restored, the view and
     * services released, and the database returned with result code 11.
     */
    private void exitEditor(boolean b) {
        storyBoardView.removeAllViews();
        if (!b) {
            mediaDatabase.setClipArray(originalClips);
        } else {
            mediaDatabase.addCameraClipAudio();
        }

        if (headClip != null) {
            // Head goes back to index 0 and tail to the end, matching where readIntentData took
            // them from.
            mediaDatabase.getClipArray().add(0, headClip);
        }

        if (tailClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailClip);
        }

        if (glView != null) {
            glView.stopVideoStatic();
            glView.release();
        }
        glViewContainer.removeAllViews();
        releaseAllServices();
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(11, intent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Without edits there is nothing to discard, so the activity exits with the snapshot
        // restored.
        if (hasChanges) {
            showDiscardDialog();
        } else {
            exitEditor(false);
        }
    }

    /**
     * The two click listeners call exitEditor(true) and exitEditor(false) in that order; the key
     * listener dismisses the dialog on any key and returns false.
     */
    private void showDiscardDialog() {
        DialogUtils.showEditorTipDialog(ConfigFilterActivity.this, "", getString(R.string.discard_all_operations),
                false, false, new View.OnClickListener() {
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
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates, sizes and attaches the GL view only when none exists, after initializing FxManager;
     * in either case previewController is cleared and rebuilt, the view is seeked to renderTime,
     * and message 8 is queued to load the database into it.
     */
    private void changeGlViewSizeDynamic() {

        if (glView == null) {
            if (glView != null) {
                stopPreview();
                glViewContainer.removeView(glView.getView());
                glView.release();
                glView = null;
            }
            FxManager.init();
            previewController = null;
            glView = new DisplayConfig(ConfigFilterActivity.this, handler);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
            glView.getView().setLayoutParams(layoutParams);
            // FxManager is given the same size as the view's layout params.
            FxManager.setScreenSize(glViewWidth, glViewHeight);

            glView.getView().setVisibility(View.VISIBLE);
            glViewContainer.removeAllViews();
            glViewContainer.addView(glView.getView());
        } else {
            previewController = null;
        }
        DebugLog.logInfo("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth + " height:" + glHeight);

        if (previewController == null) {
            glView.seekTo(renderTime);
            // Limits rendering to the clip at clipIndex, the range ending before clipIndex + 1.
            glView.setRenderRange(clipIndex, clipIndex + 1);
            previewController = new FxDataManager(this, glView, handler);
            DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message msg = new Message();
            msg.what = 8; // FX_STATE_PLAY_RESET_MEDIABASE
            // Queued, not run inline, so it is handled after previewController is assigned above.
            handler.sendMessage(msg);
        }
    }


    boolean needsLayout = false;
    float glViewY = 0;
    private int glWidthEditor = 0;
    private int glHeightEditor = 0;

    /**
     * Runs once, on the first focus change, when the filter strip already has its measured height.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (needsLayout) {
            needsLayout = false;
            glViewY = glViewContainer.getY();
            int topBarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_title_height);
            LinearLayout lb_clip_tools = (LinearLayout) findViewById(R.id.lb_clip_tools);
            // Container height is what the screen leaves after the action bar, storyboard and
            // filter strip: 1920 - 168 - 494 - 200 = 1058.
            int glViewContainerHeight = VideoEditorApplication.screenHeight -
                    topBarHeight -
                    storyBoardHeight -
                    fxListView.getHeight();
            glViewWidth = ConfigFilterActivity.glWidth;
            glViewHeight = ConfigFilterActivity.glHeight;
            // Scales down to fit the height and keeps the aspect ratio: a 1080 x 1920 size in a
            // 1058 container gives height 1058 and width 1058 / 1920 * 1080 = 595.
            if (ConfigFilterActivity.glHeight > glViewContainerHeight) {
                glViewHeight = glViewContainerHeight;
                glViewWidth = (int) (((float) glViewHeight / ConfigFilterActivity.glHeight) * ConfigFilterActivity.glWidth);
            }
            FrameLayout.LayoutParams glViewContainerParams = new FrameLayout.LayoutParams(screenWidth, glViewContainerHeight);
            glViewContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
            glViewContainer.setLayoutParams(glViewContainerParams);
            changeGlViewSizeDynamic();

            // Queued after message 8, so it runs once the controller has data; for a video clip it
            // seeks to trim start plus the offset into the clip: 2000 + (5.5 - 4.0) * 1000 = 3500.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip temClip = mediaDatabase.getClip(clipIndex);
                    if (temClip != null && temClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float new_time_float = previewController.getMediaClipStartTime(clipIndex);
                        int trimStartTime = temClip.getTrimStartTime() + (int) ((renderTime - new_time_float) * 1000);
                        glView.seekVideo(trimStartTime);
                    }
                }
            });
            onLayoutReady();
        }
    }


    /**
     * A tap on the preview area pauses playback if it is running, and the play button starts it if
     * paused; both disable the controls for delay_response_time so a second tap in that window
     * does nothing.
     */
    private class PreviewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.conf_preview_container:
                    if (glView.isPlaying()) {
                        previewButton.setVisibility(View.VISIBLE);
                        previewButton.setEnabled(false);
                        previewContainer.setEnabled(false);
                        glView.pauseVideoStatic();
                        glView.pausePlayback();
                        stopAllServices();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                previewButton.setEnabled(true);
                                previewContainer.setEnabled(true);
                            }
                        }, getResources().getInteger(R.integer.delay_response_time));
                    }
                    break;
                case R.id.conf_btn_preview:
                    if (glView.isPlaying()) {

                    } else {
                        previewButton.setVisibility(View.GONE);
                        previewButton.setEnabled(false);
                        previewContainer.setEnabled(false);
                        glView.resumePlayback();
                        glView.playVideoStatic();
                        startAllServices();
                        glView.setRefreshMode(1);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                previewButton.setEnabled(true);
                                previewContainer.setEnabled(true);
                            }
                        }, getResources().getInteger(R.integer.delay_response_time));
                    }
                    break;
            }
        }
    }

    /**
     * Handles codes 0, 3, 4, 5, 6, 7, 8, 10, 18, 26, 27 and 40; this class sends only 6, 8, 10 and
     * 18 itself, and the view and FxDataManager are built with this handler. Every message is
     * dropped while glView or previewController is null.
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (glView == null || previewController == null) return;
            switch (msg.what) {
                // End of playback: stops the preview, rewinds every service to 0 unpaused-false,
                // highlights and selects clip 0, and resets the view to its start.
                case 0: { // 播放结束
                    stopPreview();
                    fxPlayCurTime = 0;
                    lastClipIndex = -1;
                    storyBoardView.getSortClipAdapter().setSelectedPosition(0);
                    selectClip(0, true);
                    if (audioClipService != null) {
                        audioClipService.seekAudio2(0, false);
                    }
                    if (voiceClipService != null) {
                        voiceClipService.updatePosition(0, false);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekAudio(0, false);
                    }
                    glView.resetToStart();
                    break;
                }
                // Periodic time update: stores the times, pushes the view position to the services
                // and, when the clip under the playhead changes, highlights and selects it and
                // resyncs the filter strip.
                case 3: { // FX_STATE_PLAY_UPDATE_CURRENT_TIME
                    Bundle bundle = msg.getData();
                    fxPlayCurTime = bundle.getFloat("cur_time");
                    totalTime = bundle.getFloat("total_time");
                    if (glView != null) {
                        currentTimeMs = (int) (glView.getCurrentTime() * 1000);
                        if (audioClipService != null) {
                            audioClipService.setTimelinePosition(currentTimeMs);
                        }
                        if (voiceClipService != null) {
                            voiceClipService.setTimelinePosition(currentTimeMs);
                        }
                        if (fxSoundService != null) {
                            fxSoundService.setTimelinePos(currentTimeMs);
                        }
                        currentClipIndex = previewController.getClipIndexByTime(fxPlayCurTime);
                        previewController.setSelectMediaClipState(false);
                        if (lastClipIndex != currentClipIndex) {
                            DebugLog.logInfo("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" + lastClipIndex + "index:" + currentClipIndex + "fx_play_cur_time:" + fxPlayCurTime);
                            storyBoardView.getSortClipAdapter().setSelectedPosition(currentClipIndex);
                            // The first change after a reset passes forceSeek false so selectClip
                            // also syncs the services.
                            if (lastClipIndex == -1) {
                                selectClip(currentClipIndex, false);
                            } else {
                                selectClip(currentClipIndex, true);//高亮选中
                            }
                            glView.setRefreshMode(-1);
                            syncFilterList(-1);//play 同步Filter选项 特效
                            ArrayList<MediaClipEntity> tmpList = previewController.getFxData().getClipList();
                            if (lastClipIndex >= 0 && tmpList != null) {
                                int size = tmpList.size() - 1;
                                // size is the last valid index here; both indices must be within
                                // it before the list is read.
                                if (size >= lastClipIndex && currentClipIndex >= 0 && size >= currentClipIndex) {
                                    MediaClipEntity clipCur = tmpList.get(lastClipIndex);
                                    MediaClipEntity clipNext = tmpList.get(currentClipIndex);
                                    // Leaving a video clip for an image stops the video and clears
                                    // its path.
                                    if (clipCur.type == FxClipType.Video && clipNext.type == FxClipType.Image) {
                                        glView.stopVideoStatic();
                                        glView.resetVideoFilePath();
                                    } else if (clipCur.type == FxClipType.Image && clipNext.type == FxClipType.Video) {

                                    }
                                }
                            }
                            lastClipIndex = currentClipIndex;
                        }
                        DebugLog.logInfo("handler", "index:" + currentClipIndex);
                    }
                    break;
                }
                // Video prepared: ignored unless a seek is pending, the time moved since the last
                // prepared message, or the state flag is set. For non-image clips, local time is
                // global time minus the clip's start plus its trim: 12.0 - 10.0 + 3.0 = 5.0,
                // seeked as 5010 ms.
                case 26: { // FX_STATE_PLAY_VIDEO_PREPARED
                    boolean is_move = msg.getData().getBoolean("state");
                    if (needSeekVideo || lastPreparedTime != fxPlayCurTime || is_move) {
                        lastPreparedTime = fxPlayCurTime;
                        int tmp_cur_clip_index = previewController.getClipIndexByTime(glView.getCurrentTime());
                        ArrayList<MediaClipEntity> tmpList = previewController.getFxData().getClipList();
                        DebugLog.logInfo("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
                        if (tmpList != null) {
                            MediaClipEntity clipCur = tmpList.get(tmp_cur_clip_index);
                            if (clipCur.type != FxClipType.Image) {
                                float local_time = (fxPlayCurTime - clipCur.gVideoClipStartTime + clipCur.trimStartTime);
                                DebugLog.logInfo("Seek", "prepared: fx_play_cur_time:" + fxPlayCurTime + " clipCur1.gVideoClipStartTime:" + clipCur.gVideoClipStartTime + " clipCur1.trimStartTime:" + clipCur.trimStartTime);
                                DebugLog.logInfo("Seek", "prepared: local_time:" + local_time + " needSeekVideo:" + needSeekVideo);
                                // Seeks only for trimmed clips or a pending seek, and only past
                                // 0.1 s unless the seek is pending; playback is started for every
                                // non-image clip either way.
                                if (clipCur.trimStartTime > 0 || needSeekVideo) {
                                    if (local_time > 0.1 || needSeekVideo) {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                DebugLog.logInfo("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                if (glView != null) {
                                                    glView.seekVideo((int) (local_time * 1000) + 10);
                                                }
                                            }
                                        }, 0);
                                    }
                                    needSeekVideo = false;
                                }
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (glView != null) {
                                            glView.playVideoStatic();
                                        }
                                    }
                                }, 0);
                            }
                        }
                    } else {
                        DebugLog.logInfo("Seek", "prepared: break; fx_play_cur_time:" + fxPlayCurTime);
                        break;
                    }
                    break;
                }
                // Seek complete: repairs lastClipIndex when unset or beyond the clip list, and
                // otherwise only logs.
                case 27: { // FX_STATE_PLAY_VIDEO_SEEK_COMPLETE
                    if (lastClipIndex < 0) {
                        lastClipIndex = previewController.getClipIndexByTime(glView.getCurrentTime());
                    }
                    int seek_complete = msg.getData().getInt("cur_time_seek_complete");

                    ArrayList<MediaClipEntity> tmpList = previewController.getFxData().getClipList();
                    if (tmpList != null) {
                        if (lastClipIndex >= tmpList.size()) {
                            lastClipIndex = previewController.getClipIndexByTime(glView.getCurrentTime());
                        }
                        MediaClipEntity temC = tmpList.get(lastClipIndex);
                        float trimStartTime = temC.trimStartTime;
                        DebugLog.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete + " trimStartTime=" + trimStartTime + " new_time_float=" + (previewController.getMediaClipStartTime(lastClipIndex) + ((seek_complete / 1000f) - trimStartTime)));
                    }
                    break;
                }
                // arg1 0 is a user tap from onItemClick and 1 a reselection after a reload from
                // message 8; only a tap forces a refresh, resets the video path, seeks the view to
                // the clip start and resyncs the filter strip.
                case 6: { // FX_STATE_PLAY_CLICK_CLIPS
                    int click = msg.arg1;
                    currentClipIndex = (Integer) msg.obj;
                    ArrayList<MediaClipEntity> tmpList = previewController.getFxData().getClipList();
                    if (tmpList != null && tmpList.size() > 0) {
                        if (currentClipIndex >= tmpList.size()) {
                            // An index past the end of the clip list wraps to 0.
                            currentClipIndex = 0;
                        }
                        DebugLog.logInfo("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + lastClipIndex + " index:" + currentClipIndex + " auto:" + click);
                        boolean is_same_clip = (lastClipIndex == currentClipIndex);
                        lastClipIndex = currentClipIndex;
                        MediaClipEntity clipCur = tmpList.get(lastClipIndex);
                        if (click == 0) {
                            glView.setRefreshMode(1);
                        }
                        if (clipCur.type == FxClipType.Video) {
                            if (click == 0) {
                                needSeekVideo = true;//跳转剪切时间段之内
                                DebugLog.logInfo("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                // Tapping the clip that is already current keeps the loaded video
                                // path.
                                if (!is_same_clip) {
                                    glView.resetVideoFilePath();
                                }
                            }
                            float trimStartTime = clipCur.trimStartTime;
                            // Untrimmed clips seek with gVideoClipStartTime as stored; trimmed
                            // ones use the local-time formula in milliseconds.
                            if (trimStartTime == 0) {
                                glView.seekVideo((int) (clipCur.gVideoClipStartTime));
                            } else {
                                float local_time = (fxPlayCurTime - clipCur.gVideoClipStartTime + trimStartTime);
                                glView.seekVideo((int) (local_time * 1000));
                            }
                        } else {
                            glView.stopVideoStatic();
                            if (click == 0) {
                                glView.resetVideoFilePath();
                            }
                            glView.refreshImage();
                        }

                        storyBoardView.getSortClipAdapter().setSelectedPosition(currentClipIndex);
                        if (click == 0) {
                            glView.seekTo(previewController.getMediaClipStartTime(currentClipIndex));
                        }
                        // Read back after any seek so later time comparisons use the view's actual
                        // position.
                        fxPlayCurTime = glView.getCurrentTime();
                        // A reload (click 1) passes forceSeek true so services are not resynced.
                        selectClip(currentClipIndex, click == 1);
                        previewController.setSelectClipState(true);
                        if (click == 0) {
                            syncFilterList(-1);//click Clips
                        }
                    }
                    break;
                }
                // Removes the clip at the given position from the controller and rebuilds it; the
                // path in the bundle is read and ignored.
                case 7: {
                    Bundle bundle = msg.getData();
                    currentClipIndex = bundle.getInt("position");
                    bundle.getString("path");
                    previewController.removeClip(currentClipIndex, true);
                    changeGlViewSizeDynamic();
                    break;
                }

                // After a filter change: reloads the data through message 8, and when arg1 is
                // above 0 also posts a refresh.
                case 10: { // FX_STATE_PLAY_SET_FILTER_EFFECT
                    DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                    handler.sendEmptyMessage(8);
                    if (msg.arg1 > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                glView.setRefreshMode(1);
                            }
                        });
                    }
                    break;
                }
                // After a reorder: calls addCameraClipAudio on the database, then reloads through
                // message 8.
                case 18: { // FX_STATE_PLAY_INSERT_OLD_CLIP
                    mediaDatabase.addCameraClipAudio();
                    Message msg1 = new Message();
                    DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                    msg1.what = 8;
                    handler.sendMessage(msg1);
                    break;
                }
                // Drag on the progress bar: msg.obj holds the new time in seconds and the bundle's
                // state string is move, up or another value. The view seeks there and services
                // resync; outside move, clip-change handling follows.
                case 5: { // FX_STATE_PLAY_DRAG_PROGRESS
                    Bundle bundle = msg.getData();
                    glView.setRefreshMode(-1);
                    fxPlayCurTime = (Float) msg.obj;
                    int totolTime = (int) (totalTime * 1000);
                    int curTime = (int) (fxPlayCurTime * 1000);
                    DebugLog.logInfo("Seek", "mag: curTime==0");
                    // Times under 1/50 of the total snap to 0, and zero is skipped to avoid
                    // dividing by it: 60000 / 1000 = 60 resets a 1 s drag on a 60 s timeline.
                    if (curTime != 0) {
                        int mag = totolTime / curTime;
                        DebugLog.logInfo("Seek", "mag:" + mag);
                        if (mag >= 50) {
                            fxPlayCurTime = 0;
                        }
                    } else {
                        DebugLog.logInfo("Seek", "mag: curTime==0");
                    }
                    float last_play_time = glView.getCurrentTime();
                    glView.seekTo(fxPlayCurTime);
                    updatePlaybackState(-1);
                    DebugLog.logInfo("EDITORACTIVITY", "last_play_time:" + last_play_time + ",fx_play_cur_time:" + fxPlayCurTime);
                    if (!bundle.getString("state").equals("move")) {
                        currentClipIndex = previewController.getClipIndexByTime(fxPlayCurTime);
                        syncFilterList(currentClipIndex);//drag
                        ArrayList<MediaClipEntity> tmpList = previewController.getFxData().getClipList();
                        if (tmpList != null) {
                            if (lastClipIndex < 0) {
                                lastClipIndex = previewController.getClipIndexByTime(glView.getCurrentTime());
                            }
                            int size = tmpList.size();
                            if (lastClipIndex < size && currentClipIndex < size) {
                                MediaClipEntity clipCur = tmpList.get(lastClipIndex);
                                MediaClipEntity clipNext = tmpList.get(currentClipIndex);
                                if (bundle.getInt("state") == 2) {
                                    glView.setDragging(true);
                                } else {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            glView.setDragging(false);
                                        }
                                    }, 200);
                                }
                                DebugLog.logInfo("EDITORACTIVITY", "cur_clip_index:" + lastClipIndex + ",index:" + currentClipIndex + "clipCur.type=" + clipCur.type.toString());
                                // Crossing from video to image stops the video; staying inside a
                                // video clip seeks it to the local time.
                                if ((lastClipIndex != currentClipIndex) && (clipCur.type == FxClipType.Video && clipNext.type == FxClipType.Image)) {
                                    glView.stopVideoStatic();
                                } else if (lastClipIndex == currentClipIndex && clipCur.type == FxClipType.Video) {
                                    float local_time = (fxPlayCurTime - clipCur.gVideoClipStartTime + clipCur.trimStartTime);
                                    DebugLog.logInfo("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + local_time);
                                    glView.seekVideo((int) (local_time * 1000));
                                }
                                if (lastClipIndex != currentClipIndex) {
                                    DebugLog.logInfo("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:" + lastClipIndex + " index" + currentClipIndex);
                                    MediaPin.stopVideoStatic();
                                    // A video clip only gets a new path and a pending seek on
                                    // release; an image clip is redrawn at once.
                                    if (clipNext.type == FxClipType.Video) {
                                        if (bundle.getString("state").equals("up")) {
                                            needSeekVideo = true;
                                            DebugLog.logInfo("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                            glView.resetVideoFilePath();
                                        }
                                    } else {
                                        glView.refreshImage();
                                    }
                                    lastClipIndex = currentClipIndex;
                                    storyBoardView.getSortClipAdapter().setSelectedPosition(currentClipIndex);
                                    selectClip(currentClipIndex, true);
                                }
                                DebugLog.logInfo("handler", "index:" + currentClipIndex);
                            }
                        }
                    }
                    break;
                }
                // Total timeline length in seconds, used for the drag snap check.
                case 4: { // 更新总时长
                    totalTime = (Float) msg.obj;
                    break;
                }
                // Only acts when a tap happened during loading; arg1 is a millisecond time, and a
                // negative value means the start of lastClipIndex.
                case 40: { // 延迟跳转
                    if (seekPending) {
                        int seekTime = msg.arg1;
                        float time;
                        if (seekTime >= 0) {
                            time = seekTime / 1000f;
                        } else {
                            time = previewController.getMediaClipStartTime(lastClipIndex);
                        }
                        glView.seekTo(time);
                        seekPending = false;
                    }
                    break;
                }
                // Loads the edited database into the controller, then after 200 ms reselects the
                // clip under the current time as a reload (arg1 1), so selection follows without
                // tap side effects.
                case 8: { // FX_STATE_PLAY_RESET_MEDIABASE
                    previewController.setMediaDatabase(mediaDatabase);
                    previewController.resetData(true, 0);
                    glView.setRefreshMode(1);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 6;
                            msg.obj = previewController.getClipIndexByTime(fxPlayCurTime);
                            msg.arg1 = 1;
                            handler.sendMessage(msg);
                        }
                    }, 200);
                    break;
                }
                default:
                    break;
            }
        }
    }


    /**
     * Moves the strip selection to the current clip's filter, using slot 0 of the filter info as
     * the list position; needs the clip's filter entity to be set, and does nothing while the
     * strip is hidden.
     */
    private void syncFilterList(int curIndexTemp) {
        if (currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) return; //避免currentClip为空
        }
        if (fxListView != null && fxListView.getVisibility() == View.VISIBLE) {
            int pos = FxManager.getFxInfoInteger(currentClip.fxFilterEntity.filterId, 0);
            fxAdapter.setSelectedPosition(pos);//位置不断修改
        }
    }

    /**
     * Shows the current, auto and clear choices; the current choice is prefixed with the quoted
     * filter title, so title T and text X read "T":X, and it is hidden when the title is the none
     * entry. Each choice calls clickListener, then dismisses the dialog if the activity is not
     * finishing.
     */
    private void showAutoPopup(FxManager.AutoMode autoMode, final View.OnClickListener clickListener, int id) {
        View alert = LayoutInflater.from(this).inflate(R.layout.popup_auto_select, null);
        final Dialog dialog = new MarginDialog(this, R.style.fade_dialog_style);
        dialog.setContentView(alert);

        TextView current_values = (TextView) dialog.findViewById(R.id.opera_current_values);
        TextView auto_values = (TextView) dialog.findViewById(R.id.opera_auto_values);
        TextView all_clear = (TextView) dialog.findViewById(R.id.opera_all_clear);
        if (autoMode == FxManager.AutoMode.FX_AUTO) {
            auto_values.setText(R.string.use_auto_fx_values);
            if (id == R.string.editor_fx_type_none) {
                current_values.setVisibility(View.GONE);
            } else {
                current_values.setText(new StringBuffer().append("\"").append(context.getResources().getString(id)).append("\":").append(current_values.getText()).toString());
            }
        } else if (autoMode == FxManager.AutoMode.TR_AUTO) {
            auto_values.setText(R.string.use_auto_tr_values);
            if (id == R.string.editor_trans_type_none) {
                current_values.setVisibility(View.GONE);
            } else {
                current_values.setText(new StringBuffer().append("\"").append(context.getResources().getString(id)).append("\":").append(current_values.getText()).toString());
            }
        }
        current_values.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
                if (context != null && !isFinishing())
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
            }
        });
        auto_values.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
                if (context != null && !isFinishing())
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
            }
        });
        all_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
                if (context != null && !isFinishing())
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
            }
        });
        dialog.show();
    }

    private void onLayoutReady() {

    }

    /**
     * Current copies the stored filter to every clip and exits keeping edits; auto assigns a
     * generated sequence and stays; clear resets every clip to the empty entry and exits keeping
     * edits. Both modes make the same calls.
     */
    public class PopupClickListener implements View.OnClickListener {

        private FxManager.AutoMode mode;

        public PopupClickListener(FxManager.AutoMode mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.opera_current_values:
                    hasChanges = true;
                    applySelect();
                    exitEditor(true);
                    DebugLog.logDebug("PPPPP", "onClick opera_current_values");
                    break;
                case R.id.opera_auto_values:
                    hasChanges = true;
                    applyAuto();
                    break;
                case R.id.opera_all_clear:
                    hasChanges = true;
                    applyClear();
                    exitEditor(true);
                    DebugLog.logDebug("PPPPP", "onClick opera_all_clear");
                    break;
            }
        }

        private void applyAuto() {
            if (mode == FxManager.AutoMode.FX_AUTO) {
                applyFilterMode(-1, FxManager.ValueSetMode.SET_ALL_AUTO_VALUES, false, true);
            } else if (mode == FxManager.AutoMode.TR_AUTO) {
                applyFilterMode(-1, FxManager.ValueSetMode.SET_ALL_AUTO_VALUES, false, true);
            }
        }

        private void applySelect() {
            if (mode == FxManager.AutoMode.FX_AUTO) {
                applyFilterMode(-1, FxManager.ValueSetMode.SET_ALL_SELECT_VALUES, false, true);
            } else if (mode == FxManager.AutoMode.TR_AUTO) {
                applyFilterMode(-1, FxManager.ValueSetMode.SET_ALL_SELECT_VALUES, false, true);
            }
        }

        private void applyClear() {
            if (mode == FxManager.AutoMode.FX_AUTO) {
                applyFilterMode(-1, FxManager.ValueSetMode.SET_ALL_NULL, false, true);
            } else if (mode == FxManager.AutoMode.TR_AUTO) {
                applyFilterMode(-1, FxManager.ValueSetMode.SET_ALL_NULL, false, true);
            }
        }
    }
}
