/*
 * Lets the user place timed effects on a slideshow timeline over a live preview, move and resize
 * them on screen, and set their sound volume. The MediaDatabase comes in through the launching
 * intent, and a background copy of its effect list is kept so that cancelling can restore it. The
 * render view and FxDataManager are built on the first window focus. After that, timeline
 * callbacks, FreePuzzleView touch callbacks and button clicks change the current FxEntity held in
 * curFx and post codes 48 to 51 to EditorHandler, which asks FxDataManager to re-render the
 * effects. A bound FxSoundService plays effect sounds in step with the render view, and
 * finishEditing hands the database back to EditorActivity with result code 6.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.RecyclerViewHorizontalAdapter;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.FxSoundRegistry;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.materialdownload.DeviceUtils;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.model.FxEntity;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.model.SoundEntity2;
import com.syvirel.lyricalvideomaker.model.TimelineItem;
import com.syvirel.lyricalvideomaker.service.FxSoundService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.EditableSticker;
import com.syvirel.lyricalvideomaker.tool.FreePuzzleView;
import com.syvirel.lyricalvideomaker.tool.FxTimelineView;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.TipPopup;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.ClipUtil;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.MaterialLauncher;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.obsavel.videoeditor.activity.Tools;

import hl.productor.fxlib.FxClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.player.DisplayConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Serves as its own seek bar, download and timeline listener. The download callbacks do not touch
 * views themselves; they hand their results to downloadHandler as messages.
 */
public class ConfigFxActivity extends BaseActivity
        implements SeekBar.OnSeekBarChangeListener,
        DownloadListener2, FxTimelineView.OnTimelineListener {

    /**
     * Id of the effect whose cell is selected. The first window focus sets it from the effect
     * under the start time, most user actions reset it to 0, and onDestroy clears it because the
     * static value outlives this activity.
     */
    public static int selectedFxId = 0;
    /**
     * Static flag set when an fxType 2 effect's cell is shown as selected and cleared on timeline
     * scroll, preview start and onDestroy.
     */
    public static boolean fxSelected = false;
    /**
     * Filled from the display metrics in onCreate. The width also sets the height of the preview
     * container, which makes the preview square, and becomes the new GL width when the first
     * effect is added.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Size of the render surface in pixels. It starts from the intent extras, and addFxFromPath
     * may change it when the first effect is added; applyFreeCellMatrix scales cell positions by
     * it.
     */
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    public static boolean refreshOnResume = true;
    /**
     * Static sizes recorded by rebuildGlView from the render view, or from glView sizes while the
     * view has no layout yet. They are the intent defaults in onCreate and are returned to
     * EditorActivity.
     */
    private static int configGlWidth;
    private static int configGlHeight;
    private final String tag = "ConfigFxActivity";
    private FxTimelineView timelineView;
    private TextView seekText;
    private ImageButton addMusicButton;
    private ImageButton deleteMusicButton;
    private ImageButton cancelMusicButton;
    private Button durationButton;
    private Context appContext;
    private MediaDatabase mediaDatabase;
    private ArrayList<FxEntity> originalFxList;
    private RelativeLayout glContainer;
    private FrameLayout previewContainer;
    private FrameLayout previewFrame;
    private Button previewButton;
    private Button muteButton;
    private TextView lengthText;
    private LinearLayout volumeLayout;
    private TextView videoVolumeText;
    private TextView musicVolumeText;
    private SeekBar volumeSeekBar;
    private boolean isReady;
    private int totalDuration;
    private boolean restarted;
    /**
     * Render surface plus playback control. rebuildGlView recreates it, and many callbacks do
     * nothing while it is still null before the first focus.
     */
    private DisplayConfig renderView;
    /**
     * EditorHandler instance that is also handed to DisplayConfig and FxDataManager. It handles
     * codes 0, 3 and 26, which this class never sends itself, next to the re-render codes 48 to 51
     * it posts.
     */
    private Handler editorHandler;
    /**
     * Recreated with each render view in rebuildGlView and set to null first, so EditorHandler
     * ignores every message until the new manager exists.
     */
    private FxDataManager renderManager;
    /**
     * On connect it casts the binder to FxSoundService.LocalBinder, gives the service the
     * database's effect sound list, starts playback and links it to the render view. On disconnect
     * it clears the field, so the next resumeFxSound binds again.
     */
    private ServiceConnection fxSoundConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            fxSoundService = null;
            DebugLog.logInfo(tag, "onServiceDisconnected=============断开绑定============");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.logInfo(tag, "onServiceConnected =============绑定成功============");
            fxSoundService = ((FxSoundService.LocalBinder) service).getService();
            if (fxSoundService != null) {
                fxSoundService.setClips(mediaDatabase.getFxSoundEntityList());
                DebugLog.logInfo(tag, "onServiceConnected====>" + timelineView.getMsecForTimeline());
                fxSoundService.startPlay();
                fxSoundService.setRenderView(renderView);
            }
        }
    };
    /**
     * Effect scale at the start of the current gesture. A rotate/scale gesture multiplies it by
     * the gesture's cumulative scale instead of by step-wise deltas.
     */
    private float startFxScale;
    /**
     * Clip index seen by the last time-update message; -1 means none yet. A change triggers the
     * video/image frame refresh in EditorHandler code 3.
     */
    int lastClipIndex = -1;
    /**
     * Set by onPause when playback was running, so onResume can restart playback and sound after a
     * delay.
     */
    boolean wasPlaying;
    /**
     * Motion path recording state for long-press drags. dragEntities is non-null only between
     * entering drag mode and ending the drag, and curDragEntity is the segment added last.
     */
    private FxMoveDragEntity curDragEntity;
    private List<FxMoveDragEntity> dragEntities;
    private boolean isDragging;
    int startX = 0;
    int startY = 0;
    int touchX = 0;
    int touchY = 0;
    float touchDistance = 0.0F;
    private float lastTouchScale = 0.0F;
    int lastSelectedIndex = -1;
    private LinearLayout popupEffectLayout;
    private RecyclerView materialRecycler;
    private RecyclerViewHorizontalAdapter materialAdapter;
    private PopupWindow materialPopup;
    private Button popupOkButton;
    /**
     * Set when the download tile (position 0) opens the material category screen, so onResume's
     * reloadMaterials rebuilds the popup list after the user returns.
     */
    private boolean reloadMaterialsPending = false;
    /**
     * Cleared by the handler codes, by addFxFromPath and by the popup. While it is set, material
     * taps in the popup are ignored, so one effect swap finishes before the next starts.
     */
    private boolean busy;
    /**
     * Effect being edited. Most paths reassign it from the effect found at the current play time,
     * and updateFxState stores whatever entity it shows controls for.
     */
    private FxEntity curFx;
    /**
     * Start position in seconds and its clip index, read from the intent. rebuildGlView uses them
     * for the initial seek and track range, and addFxFromPath overwrites them before a rebuild.
     */
    private float renderTime = 0.0F;
    private int clipIndex = 0;
    /**
     * Re-entry guard: codes 48 and 49 skip the request while a re-render is already running.
     */
    public boolean updatingTimeline = false;
    private FxEntity pendingFx = null;
    private boolean textInitialized;
    /**
     * Total length in seconds, cached on each timeline touch. It is 0 until the first touch, and
     * trim and drag handling clamp end times against it.
     */
    private float totalTime = 0.0F;
    private int editClipIndex = 0;
    private FxSoundService fxSoundService = null;
    /**
     * Set only after the first rebuildGlView. Code 8 loads the database into the manager only when
     * it is true.
     */
    private boolean windowReady = false;
    private Handler timelineHandler;
    private Boolean hasChanges;
    private boolean windowFocused;
    private int popupDelay = 0;
    private Toolbar toolbar;
    private boolean nextTickVisible;
    /**
     * Sticker cell matched to the effect picked on the timeline. Trim and drag handlers keep its
     * time range equal to the effect's millisecond range.
     */
    private EditableSticker activeToken;
    private String loadType;
    private FreePuzzleView puzzleView;
    /**
     * Set when the puzzle view had no measured centre. The first sticker transform then re-centres
     * the cell on the effect's stored offset once and clears it.
     */
    private boolean needsCenterInit;
    /**
     * Position where a new effect without gravity is placed. 0,0 means none yet, which puts the
     * new effect at the view centre; otherwise it is clamped into the view.
     */
    private float lastOffsetX = 0.0F;
    private float lastOffsetY = 0.0F;
    /**
     * Motion path recording window: recording starts at dragStartTime, and dragLimitTime keeps the
     * effect's previous end so the end never shrinks below it.
     */
    private float dragStartTime;
    private float dragLimitTime;
    /**
     * Once an effect tile has been tapped, updateFxState stops calling showPreciseTimeTip.
     */
    private boolean fxMaterialOpening;
    private int defaultDuration = 45;
    private int minDuration = 10;
    private ProgressWheelDialog loadingDialog;
    private int lastCellIndex = 0;
    /**
     * Set while a fxType 1 effect is previewed from its start. It blocks the duration, add, delete
     * and preview buttons, and EditorHandler code 3 clears it when play passes the effect end.
     */
    private boolean fxLocked = false;
    private boolean fxTipShown = false;
    private boolean hasSeekedTime = false;
    boolean firstFocus = true;
    /**
     * Paths in the same order as the material adapter's items, so an adapter position indexes
     * straight into it; buildMaterialList rebuilds both together.
     */
    ArrayList<String> materialPaths = new ArrayList<>();
    private int maxLayers = 25;

    /**
     * Sets the startup state: nothing changed, the confirm menu item visible, and no drag
     * recording.
     */
    public ConfigFxActivity() {
        isReady = true;
        windowFocused = false;
        hasChanges = false;
        fxMaterialOpening = false;
        nextTickVisible = true;
        curDragEntity = null;
        dragEntities = null;
        wasPlaying = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_fx);
        DebugLog.logInfo(tag, "xxw onCreate===>");
        appContext = this;

        Intent intent = getIntent();
        // The database comes in serialized; everything edited here changes this copy until
        // finishEditing returns it.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        loadType = intent.getStringExtra("load_type");
        // configGlWidth and configGlHeight are static and stay 0 until some rebuildGlView has run,
        // so a missing extra can give a zero size.
        glViewWidth = intent.getIntExtra("glWidthEditor", configGlWidth);
        glViewHeight = intent.getIntExtra("glHeightEditor", configGlHeight);
        renderTime = intent.getFloatExtra("editorRenderTime", 0.0F);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);

        // Copies the effect list off the UI thread. finishEditing(false) restores this copy only
        // when originalFxList has been set.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // 复制主界面的特效信息
                originalFxList = new ArrayList<FxEntity>();
                if (mediaDatabase.getFxU3DEntityList() != null) {
                    originalFxList.addAll(ClipUtil.copyFxEntities(mediaDatabase.getFxU3DEntityList()));
                }
            }
        };
        thread.start();

        // 获取屏幕的宽度和高度
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;

        // initViews creates editorHandler and must run before anything posts to it.
        initViews();
        initHandler();

        // Read into popupDelay.
        popupDelay = getResources().getInteger(R.integer.popup_delay_time);

        Tools.loadFfmpegLibrary();
    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        // Code 10 redraws the timeline; FxTimelineView posts it through setMEventHandler.
        // showPreciseTimeTip also posts its delayed tip here.
        timelineHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        timelineView.invalidate();
                        break;
                }
            }
        };
    }

    /**
     * With unsaved changes the user must choose keep or discard; without them the screen closes
     * and restores the original effect list.
     */
    @Override
    public void onBackPressed() {
        if (hasChanges) {
            showDiscardDialog();
        } else {
            finishEditing(false);
        }
    }

    private void showDiscardDialog() {
        // The first listener keeps the edits and the second discards them. The key listener closes
        // the dialog and returns false, so the key still gets its default handling.
        DialogUtils.showEditorTipDialog(this, "", getString(R.string.discard_all_operations), false, false,
                new View.OnClickListener() {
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
     * Looks up the views, sets up the toolbar and wires every click, seek bar, timeline and puzzle
     * view callback.
     */
    private void initViews() {
        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        lengthText = (TextView) findViewById(R.id.conf_text_length);
        volumeLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
        videoVolumeText.setText("0%");
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);
        seekText = (TextView) findViewById(R.id.conf_text_seek);
        timelineView = (FxTimelineView) findViewById(R.id.conf_timeline_view);
        addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
        deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
        cancelMusicButton = (ImageButton) findViewById(R.id.conf_cancel_music);
        // Makes the preview container as tall as the screen is wide, a square area that the render
        // view is centred in.
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                screenWidth);
        previewContainer.setLayoutParams(previewParams);
        glContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        previewFrame =
                (FrameLayout) findViewById(R.id.fl_preview_container_common);
        ButtonClickListener clickListener = new ButtonClickListener();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_fx));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        addMusicButton.setOnClickListener(clickListener);
        deleteMusicButton.setOnClickListener(clickListener);
        cancelMusicButton.setOnClickListener(clickListener);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        muteButton.setOnClickListener(clickListener);
        // Volume and delete stay disabled until the first focus runnable has loaded the timeline;
        // add is enabled by updateFxState.
        addMusicButton.setEnabled(false);
        volumeSeekBar.setEnabled(false);
        deleteMusicButton.setEnabled(false);
        editorHandler = new EditorHandler();

        timelineView.setOnTimelineListener(this);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));

        // 添加持续时间按钮
        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        // The duration dialog cannot open while an fxType 1 preview is playing.
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fxLocked == false) {
                    showDurationPicker();
                }
            }
        });

        puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_conf_fx);
        puzzleView.setTouchCallback(new FreePuzzleView.PuzzleTouchListener() {
            @Override
            public void onCellTransformDetailed(int touchMode, Matrix matrix, float rawX, float rawY,
                                           float scale, float scaleY, float degrees, float[] rect,
                                           float pivotX, float pivotY, float rotation, double distance, float extra,
                                           boolean animating) {

                int transformType = touchMode;

                switch (transformType) {
                    case 1: {

                        // With no current effect, the effect drawn at the current play millisecond
                        // is taken; a move with none found is ignored.
                        if (curFx == null) {
                            curFx = timelineView.decodeFrame((int) (renderView.getCurrentTime() * 1000));
                            DebugLog.logInfo("xxw3", "curFx is null 找不到字幕");
                            if (curFx == null) {
                                return;
                            }
                        }

                        // Recording: the first segment runs from dragStartTime to now, and each
                        // later one starts at the previous segment's end. For example, a start of
                        // 2.0 s and moves at 2.3 s and 2.6 s give [2.0–2.3] and [2.3–2.6], each
                        // holding the finger's pivot.
                        if (isDragging) {
                            int count = dragEntities.size();
                            if (count == 0) {
                                curDragEntity = new FxMoveDragEntity(dragStartTime, renderView.getCurrentTime(), pivotX, pivotY);
                                dragEntities.add(curDragEntity);
                            } else {
                                float endTime = renderView.getCurrentTime();
                                // A move at time 0 adds no segment, so no zero-length segment is
                                // chained from the start.
                                if (endTime > 0) {
                                    curDragEntity = new FxMoveDragEntity(dragEntities.get(--count).endTime, endTime, pivotX, pivotY);
                                    dragEntities.add(curDragEntity);
                                    // New segments go straight into the effect's path only when it
                                    // already had entries; an empty path gets the whole recorded
                                    // list when the drag ends.
                                    if (curFx.moveDragList.size() > 0) {
                                        curFx.moveDragList.add(curDragEntity);
                                    }
                                }
                            }
                        } else {
                            // Not recording: the move edits the stored path. Before the first
                            // segment it sets the first position, after the last it sets the last,
                            // and otherwise it sets the segment containing the current time. The
                            // loop stops at the first segment starting later, which relies on the
                            // list being in time order.
                            int size = curFx.moveDragList.size();
                            if (size > 0) {
                                float currentTime = renderView.getCurrentTime();
                                FxMoveDragEntity entity = curFx.moveDragList.get(0);
                                if (currentTime <= entity.startTime) {
                                    entity.posX = pivotX;
                                    entity.posY = pivotY;
                                } else {
                                    entity = curFx.moveDragList.get(--size);
                                    if (currentTime >= entity.endTime) {
                                        entity.posX = pivotX;
                                        entity.posY = pivotY;
                                    } else {
                                        for (FxMoveDragEntity vTmp : curFx.moveDragList) {
                                            if (currentTime >= vTmp.startTime && currentTime < vTmp.endTime) {
                                                vTmp.posX = pivotX;
                                                vTmp.posY = pivotY;
                                            } else if (vTmp.startTime > currentTime) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The matrix and pivot become the effect's base placement. Code 49
                        // re-renders only this effect.
                        matrix.getValues(curFx.matrix_value);
                        curFx.offset_x = (int) pivotX;
                        curFx.offset_y = (int) pivotY;
                        Message message = new Message();
                        message.what = 49;
                        editorHandler.sendMessage(message);
                        break;
                    }
                    // free cell rotation
                    case 3:
                        if (curFx != null) {
                            if (puzzleView.getTokenList() != null) {
                                EditableSticker token = puzzleView.getTokenList().getSelectedCell();
                                if (token != null) {

                                    // Rotation and on-screen size come from the selected sticker
                                    // cell, mapped through the gesture matrix.
                                    curFx.rotate_init = token.rotation;
                                    PointF myWH = token.getMappedSize(matrix);
                                    curFx.cellWidth = myWH.x;
                                    curFx.cellHeight = myWH.y;
                                }
                            }
                            // Scale is relative to the gesture start: a start scale of 1.2 and a
                            // gesture scale of 1.5 give 1.8.
                            curFx.fxScale = startFxScale * scale;
                            DebugLog.logInfo("", "CENTER_ROTATE scale_sx: " + scale + " | subtitleScale2: " + curFx.fxScale + " | curFx.cellWidth:" + curFx.cellWidth);
                            matrix.getValues(curFx.matrix_value);
                            DebugLog.logInfo("xxw1", "curFx.cellWidth:" + curFx.cellWidth);
                            if (touchMode == 3) {
                                DebugLog.logInfo("Text", "rotationChange:" + rotation);
                                curFx.rotate_rest = rotation;
                            }

                            // Code 48 re-renders every effect, not only the current one.
                            Message message = new Message();
                            message.what = 48;
                            editorHandler.sendMessage(message);
                        }
                        break;
                }
            }

            @Override
            public void onCellTransform(int touchMode, Matrix matrix, float posX, float posY, float scale,
                                         float centerX, float centerY, boolean inProgress,
                                         boolean animating) {
                hasChanges = true;
                if (curFx != null) {
                    if (touchMode != 3) {
                        // Ending a long-press recording: playback is paused, and a closing segment
                        // runs from the last segment's end to the current time.
                        if (isDragging) {
                            // 长按结束，清除长按拖拽效果
                            isDragging = false;
                            puzzleView.exitSelectionMode();

                            timelineView.setIsDragSelect(false);
                            if (renderView.isPlaying()) {
                                renderView.pausePlayback();
                            }
                            if (dragEntities != null && dragEntities.size() > 0) {
                                float currentTime = renderView.getCurrentTime();
                                if (currentTime > 0) {
                                    curDragEntity = new FxMoveDragEntity(0, currentTime, centerX, centerY);
                                    curDragEntity.startTime = dragEntities.get(dragEntities.size() - 1).endTime;

                                    // Keeps at least half a second after the effect start. With an
                                    // effect start of 4.0 s and now at 4.3 s, the segment ends at
                                    // 4.5 s.
                                    if (curDragEntity.endTime - curFx.startTime < 0.5F) {
                                        curDragEntity.endTime = curFx.startTime + 0.5F;
                                    }
                                    dragEntities.add(curDragEntity);
                                } else {
                                    curDragEntity = dragEntities.get(dragEntities.size() - 1);
                                }
                                // The effect end becomes the later of the drag end and the end it
                                // had before recording, so recording never shortens it.
                                if (curDragEntity.endTime >= dragLimitTime) {
                                    curFx.endTime = curDragEntity.endTime;
                                } else {
                                    curFx.endTime = dragLimitTime;
                                }
                                curFx.gVideoEndTime = (int) (curFx.endTime * 1000);
                                // Same rule as in the move handler: append to an existing path or
                                // copy the whole recording into an empty one.
                                if (curFx.moveDragList.size() > 0) {
                                    curFx.moveDragList.add(curDragEntity);
                                } else {
                                    curFx.moveDragList.addAll(dragEntities);
                                }
                            } else {
                                curFx.endTime = dragLimitTime;
                                curFx.gVideoEndTime = (int) (curFx.endTime * 1000);
                            }
                            dragEntities = null;
                            curDragEntity = null;

                            // After 100 ms the playhead moves 1 ms before the new end so the
                            // effect is still showing. The sticker's time range and the cell
                            // alignment are then updated to match.
                            editorHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    float time = curFx.endTime - 0.001f;
                                    seekToTime(time);
                                    timelineView.setTimelineMsec((int) (time * 1000), false);
                                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));
                                    EditableSticker token = puzzleView.getTokenList().getSelectedCell();
                                    if (token != null) {
                                        token.setTimeRange(curFx.gVideoStartTime, curFx.gVideoEndTime);
                                    }
                                    applyFreeCellMatrix(false);
                                }
                            }, 100);

                        } else {
                            // Same path editing as the touchMode 1 branch, using the cell centre
                            // instead of the pivot.
                            int size = curFx.moveDragList.size();
                            if (size > 0) {
                                float currentTime = renderView.getCurrentTime();
                                FxMoveDragEntity dragEntity = curFx.moveDragList.get(0);
                                if (currentTime <= dragEntity.startTime) {
                                    dragEntity.posX = centerX;
                                    dragEntity.posY = centerY;
                                } else {
                                    dragEntity = curFx.moveDragList.get(--size);
                                    if (currentTime >= dragEntity.endTime) {
                                        dragEntity.posX = centerX;
                                        dragEntity.posY = centerY;
                                    } else {
                                        for (FxMoveDragEntity vTmp : curFx.moveDragList) {
                                            if (currentTime >= vTmp.startTime && currentTime < vTmp.endTime) {
                                                vTmp.posX = centerX;
                                                vTmp.posY = centerY;
                                            } else if (vTmp.startTime > currentTime) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        curFx.offset_x = (int) centerX;
                        curFx.offset_y = (int) centerY;
                        matrix.getValues(curFx.matrix_value);
                        // Re-renders only when the gesture is finished, not on every intermediate
                        // move.
                        if (!inProgress) {
                            Message message = new Message();
                            message.what = 49;
                            editorHandler.sendMessage(message);
                        }
                    }
                }
            }

            @Override
            public void onEditModeChanged(boolean dragMode) {
                if (curFx != null && renderView != null && renderManager != null) {
                    startFxScale = curFx.fxScale;
                    if (dragMode) {
                        dragEntities = new ArrayList<FxMoveDragEntity>();

                        dragStartTime = renderView.getCurrentTime();
                        dragLimitTime = curFx.endTime;

                        // Keeps only the path segments that start at or before the recording
                        // start, and recording goes on from the end of the last kept one. If none
                        // is kept, the effect's base offset snaps to the selected cell centre.
                        if (curFx.moveDragList.size() > 0) {
                            List<FxMoveDragEntity> tmpEntityList = new ArrayList<FxMoveDragEntity>();
                            for (FxMoveDragEntity entity : curFx.moveDragList) {
                                if (entity.startTime <= dragStartTime) {
                                    tmpEntityList.add(entity);
                                } else if (entity.endTime > dragStartTime) {
                                    break;
                                }
                            }
                            if (tmpEntityList.size() > 0) {
                                dragStartTime = tmpEntityList.get(tmpEntityList.size() - 1).endTime;
                            } else if (puzzleView.getTokenList() != null && puzzleView.getTokenList().getSelectedCell() != null) {
                                PointF center = puzzleView.getTokenList().getSelectedCell().getCenter();
                                curFx.offset_x = center.x;
                                curFx.offset_y = center.y;
                            }

                            curFx.moveDragList = tmpEntityList;
                        }

                        // The effect is stretched to 10 ms before the total length, so it stays
                        // visible however long the recording runs; the value returned by
                        // getPlaybackSpeed is used as that length in seconds.
                        curFx.endTime = renderManager.getFxData().getPlaybackSpeed() - 0.01f;
                        Message message = new Message();
                        message.what = 49;
                        editorHandler.sendMessage(message);

                        // Recording follows playback time, so playback is started if paused.
                        if (renderView.isPlaying() == false) {
                            renderView.resumePlayback();
                        }
                        isDragging = true;
                    }
                }
            }

            @Override
            public void onTouchEnd() {
                if (curFx != null) {
                    startFxScale = curFx.fxScale;
                    lastOffsetX = curFx.offset_x;
                    lastOffsetY = curFx.offset_y;
                }
            }

            @Override
            public void onTap() {
                if (isDragging) {
                }
            }

            @Override
            public void onTapAt(float cellWidth, float cellHeight) {
                if (curFx == null || renderView == null) {
                    return;
                }
                if (puzzleView.getTokenList() != null) {
                    float currentTime = renderView.getCurrentTime();
                    EditableSticker entity = puzzleView.getTokenList().findTouchedCell(3, curFx.id,
                            (int) (currentTime * 1000), cellWidth, cellHeight);
                    if (entity != null && curFx.id != entity.position) {
                        curFx.fxIsFadeShow = 0;
                        curFx = timelineView.getEntityById(entity.position);
                        if (curFx != null) {
                            curFx.fxIsFadeShow = 1;
                            timelineView.setCurFxU3DEntity(curFx);

                            puzzleView.getTokenList().selectCellByKey(3, curFx.id);
                            // On the first such switch, an effect laid out for another GL size is
                            // realigned once without re-rendering. The following call with true
                            // also sends code 48.
                            if (textInitialized == false) {
                                if (curFx.fxModifyViewWidth != glViewWidth || curFx.fxModifyViewHeight != glViewHeight) {
                                    applyFreeCellMatrix(false);
                                }
                            }
                            applyFreeCellMatrix(true);

                            textInitialized = true;
                            puzzleView.setIsDrawShow(true);

                            mediaDatabase.updateFxSort(curFx);
                        }
                    }
                }
            }

            @Override
            public void onSelectionChanged(boolean isFocus) {
                timelineView.setIsDragSelect(isFocus);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar cross behaves like back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_next_tick) {
            finishEditing(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The tick is hidden while the material popup is open; the popup's dismiss listener shows
        // it again.
        if (nextTickVisible) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Set here and not read again by this activity.
        restarted = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        windowFocused = false;

        if (renderView != null && renderView.isPlaying()) {
            wasPlaying = true;
            renderView.pausePlayback();
            renderView.suspend();
            pauseFxSound();
        } else {
            wasPlaying = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        VideoEditorApplication.getInstance().activeEditor = this;

        if (wasPlaying) {
            wasPlaying = false;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    renderView.resumePlayback();
                    resumeFxSound();
                    previewButton.setVisibility(View.GONE);
                }
            };
            editorHandler.postDelayed(r, 800);
        }

        if (renderView != null) {
            renderView.setActive(true);
        }

        // Does nothing unless the download tile was used before leaving.
        reloadMaterials();
    }

    /**
     * Brings the video decoder in line with the render time for the clip under it; image clips
     * need nothing. The source offset is render time minus clip start plus trim. For example, 12.0
     * − 10.0 + 1.5 = 3.5 s, which seeks to 3510 ms. Offsets of 0.1 s or less are not sought. Both
     * steps are posted, so they run after the current message.
     */
    private void seekPreparedVideo(float time) {
        if (renderView != null && renderManager != null) {
            int tmp_cur_clip_index = renderManager.getClipIndexByTime(time);

            ArrayList<MediaClipEntity> mClipList = renderManager.getFxData().getClipList();
            if (null == mClipList) {
                return;
            }
            DebugLog.logInfo("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
            MediaClipEntity clip = mClipList.get(tmp_cur_clip_index);
            if (clip.type != FxClipType.Image) {
                float seekTime = renderView.getCurrentTime() - clip.gVideoClipStartTime + clip.trimStartTime;
                DebugLog.logInfo(tag, "prepared===" + renderView.getCurrentTime() + "===" + clip.gVideoClipStartTime + "===" + clip.trimStartTime);
                if (seekTime > 0.1) {
                    Runnable seekRunnable = new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.logInfo("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                            renderView.seekVideo((int) (seekTime * 1000) + 10);
                        }
                    };
                    editorHandler.postDelayed(seekRunnable, 0);
                }
                Runnable refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (renderView != null) {
                            renderView.refreshVideo();
                        }
                    }
                };
                editorHandler.postDelayed(refreshRunnable, 0);
            }
        }
    }

    /**
     * Seeks the paused preview during a timeline scroll. Nothing happens while playing or before
     * the total length is known.
     */
    private void seekVideoToMsec(int msec) {
        if (renderView != null && renderManager != null && !renderView.isPlaying() && totalDuration != 0) {
            // A seek to exactly the total length would fall past the last clip: with a total of
            // 30000 ms the seek goes to 29999.
            if (msec == totalDuration) {
                msec = msec - 1;
            }
            float time = msec / 1000f;
            renderView.seekTo(time);

            // Resets the track index to -1, the same value togglePreview restores when playback
            // starts.
            if (renderView.getTrackIndex() != -1) {
                renderView.setTrackIndex(-1);
            }

            ArrayList<MediaClipEntity> mClipList = renderManager.getFxData().getClipList();
            if (null == mClipList) {
                return;
            }

            int tmp_cur_clip_index = renderManager.getClipIndexByTime(time);
            MediaClipEntity clip = mClipList.get(tmp_cur_clip_index);
            if (clip.type == FxClipType.Video) {
                // For video clips the decoder seeks to the trim start plus the offset into the
                // clip; a negative result is skipped.
                float clipSeekTime = time - clip.gVideoClipStartTime;
                float sourceSeekTime = clip.trimStartTime + clipSeekTime;
                if (sourceSeekTime < 0) {
                    return;
                }
                renderView.seekVideo((int) (sourceSeekTime * 1000));
            }
        }
    }

    /**
     * Seeks the render view and, for a video clip, the decoder. It returns the clip index, or 0
     * without a render view. Trim comes from the database in milliseconds: 7.25 s into a clip
     * starting at 5.0 s with 800 ms trim gives 2250 + 800 = 3050 ms.
     */
    private int seekToTime(float time) {
        int tmp_cur_clip_index = 0;

        if (renderView != null) {
            renderView.seekTo(time);

            tmp_cur_clip_index = renderManager.getClipIndexByTime(time);
            MediaClip clip = mediaDatabase.getClip(tmp_cur_clip_index);
            if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                float mediaClipStartTime = renderManager.getMediaClipStartTime(tmp_cur_clip_index);
                float clipSeekTime = time - mediaClipStartTime;
                int sourceSeekTime = (int) (clipSeekTime * 1000) + clip.getTrimStartTime();
                renderView.seekVideo(sourceSeekTime);
            }
        }

        return tmp_cur_clip_index;
    }

    /**
     * 列表选择callback
     *
     * @param data
     */
    @Override
    public void onEntitySelected(FxEntity data) {
        // Refreshes the controls for the effect already in curFx, without forcing the volume
        // refresh.
        updateFxState(curFx, false);
    }

    /**
     * 时间线滚动的callback
     *
     * @param timelineScale
     */
    @Override
    public void onTimelineScroll(float timelineScale) {
        // Scrolling drops the selection. Seek-moving stays set until onTimelineSeek clears it 200
        // ms after the finger lifts.
        fxSelected = false;
        int pos = timelineView.timelineToMsec(timelineScale);
        DebugLog.logInfo(tag, "================>" + pos);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(pos));

        if (renderView != null) {
            renderView.setSeekMoving(true);
        }
        seekVideoToMsec(pos);
    }

    @Override
    public void onTimelineTouched(FxTimelineView view) {
        if (renderView != null && renderManager != null) {
            totalTime = renderManager.getFxData().getPlaybackSpeed();
            if (renderView.isPlaying()) {
                renderView.pausePlayback();
                fxLocked = false;
                if (fxSoundService != null) {
                    fxSoundService.pausePlay();
                }
                previewButton.setVisibility(View.VISIBLE);
            }
            if (durationButton.getVisibility() != View.GONE) {
                durationButton.setVisibility(View.GONE);
            }
            if (puzzleView != null) {
                fxSelected = false;
                puzzleView.setIsDrawShowAll(false);
            }
        }
    }

    /**
     * 时间线点击的callback
     *
     * @param isUp
     * @param originalTime
     */
    @Override
    public void onTimelineSeek(boolean isUp, float originalTime) {
        DebugLog.logInfo("xxw2", "onTouchTimelineUp:" + isUp + "");
        // Finger up: the effect under the released time becomes current.
        if (isUp) {
            curFx = mediaDatabase.findFxCell(originalTime);
            if (curFx != null) {
                if (curFx.fxType == 2) {

                    // Start and end seconds are rebuilt from the millisecond fields, since trims
                    // change the latter.
                    curFx.startTime = curFx.gVideoStartTime / 1000.0f;
                    curFx.endTime = curFx.gVideoEndTime / 1000.0f;
                    //点击界面，跳到点击位置。
                    float clickTime = 0;
                    // Snaps to whichever edge is nearer, 1 ms inside. For an effect from 4.0 to
                    // 8.0 s, a tap at 7.0 s is at or past the 6.0 s middle and lands at 7.999 s.
                    if (originalTime >= (curFx.startTime + curFx.endTime) / 2) {
                        clickTime = curFx.endTime - 0.001f;
                    } else {
                        clickTime = curFx.startTime + 0.001f;
                    }

                    seekToTime(clickTime);
                    timelineView.setTimelineMsec((int) (clickTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (clickTime * 1000)));

                    activeToken = puzzleView.getTokenList().findCellAt(3, (int) (originalTime * 1000));
                }
            }
        } else {
            // Not an up event: the effect under the current play time becomes current and the
            // render is sought there.
            activeToken = null;
            if (renderView != null) {
                float currentTime = renderView.getCurrentTime();
                curFx = mediaDatabase.findFxCell(currentTime);
                seekToTime(currentTime);
            }
        }

        // An fxType 2 effect gets its cell shown, selected, realigned when a token was matched,
        // and re-rendered.
        if (curFx != null && curFx.fxType == 2) {
            puzzleView.setVisibility(View.VISIBLE);
            puzzleView.getTokenList().selectCellByKey(3, curFx.id);
            fxSelected = true;
            puzzleView.setIsDrawShow(true);

            if (activeToken != null) {
                activeToken = puzzleView.getTokenList().getSelectedCell();
                if (activeToken != null) {
                    applyFreeCellMatrix(false);
                }
            }
            Message message = new Message();
            message.what = 49;
            editorHandler.sendMessage(message);

            mediaDatabase.updateFxSort(curFx);
        }

        fxLocked = false;
        updateFxState(curFx, true);
        selectedFxId = 0;
        // Audio follows after 200 ms, and only then is seek-moving cleared.
        editorHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fxSoundService != null) {
                    fxSoundService.seekAudio((int) (renderView.getCurrentTime() * 1000), renderView.isPlaying());
                }
                renderView.setSeekMoving(false);
            }
        }, 200);
    }

    @Override
    public void onEntityTrimmed(int trimType, FxEntity entity) {
        float newTime;
        if (trimType == 0) {
            newTime = entity.gVideoStartTime / 1000.0f;
            if (entity.fxType == 3) {
                if (activeToken != null) {
                    activeToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
                }
            }

            seekText.setText(SystemUtility.getTimeMinSecFormt((int) (newTime * 1000)));
        } else {
            if (entity.fxType == 3) {
                if (activeToken != null) {
                    activeToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
                }
            }

            newTime = entity.gVideoEndTime / 1000.0f;
            // endTime is set one second past the trimmed end time.
            entity.endTime = newTime + 1.0f;

            seekText.setText(SystemUtility.getTimeMinSecFormt(entity.gVideoEndTime));

            // Keeps the seek 1 ms before the cached total length.
            if (newTime >= totalTime) {
                newTime = totalTime - 0.001f;
            }
        }

        hasChanges = true;
        fxSelected = true;

        Message message = new Message();
        message.what = 49;

        seekToTime(newTime);
    }

    @Override
    public void onEntityDragged(int trimType, FxEntity entity) {
        if (renderView != null && renderManager != null) {
            float newTime;
            if (trimType == 0) {
                int clipIndex = seekToTime(entity.gVideoStartTime / 1000.0f);
                MediaClipEntity clipEntiy = renderManager.getClip(clipIndex);
                if (clipEntiy != null && clipEntiy.type == FxClipType.Video) {
                    int index = mediaDatabase.getFxU3DEntityList().indexOf(entity);
                    // Only the first effect snaps its start to the playing video position. The
                    // clip offset is scaled to milliseconds before it is cast to int. The
                    // result is kept at least 500 ms before the effect end, and values of 20 ms or
                    // less become 0.
                    if (index == 0) {
                        int curPlayingTime = MediaPin.getVideoPosition();
                        DebugLog.logInfo("Music", "ConfigMusicActivity onTouchThumbUp curPlayingTime:" + curPlayingTime
                                + " render_time:" + renderView.getCurrentTime() * 1000);
                        // Turns the decoder's source position into timeline time. A clip at 10.0 s
                        // with 2.0 s trim gives 8000 ms, so a decoder position of 2500 becomes
                        // 10500.
                        curPlayingTime = (int) ((clipEntiy.gVideoClipStartTime - clipEntiy.trimStartTime) * 1000) + curPlayingTime;
                        DebugLog.logInfo("Music", "ConfigMusicActivity onTouchThumbUp render_time:" + curPlayingTime);
                        if (curPlayingTime >= entity.gVideoEndTime) {
                            curPlayingTime = entity.gVideoEndTime - 500;
                        }
                        if (curPlayingTime <= 20) {
                            curPlayingTime = 0;
                        }
                        renderView.seekTo(curPlayingTime / 1000.0f);
                        entity.gVideoStartTime = curPlayingTime;
                        seekToTime(curPlayingTime / 1000.0f);
                    }
                }
                if (entity.fxType == 3) {
                    if (activeToken != null) {
                        activeToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
                    }
                }

                // Sounds are shifted to the effect start plus their own offset. Non-looping ones
                // keep their length, capped at the effect end. For example, an effect start of
                // 3000 ms, offset 500 and length 2000 give 3500–5500, cut to 5000 if the effect
                // ends there.
                newTime = entity.startTime = entity.gVideoStartTime / 1000.0f;
                //调整音乐
                if (entity.u3dFxSoundArr.size() > 0) {
                    for (SoundEntity2 me : entity.u3dFxSoundArr) {
                        me.gVideoStartTime = entity.gVideoStartTime + me.fxStartTime;
                        if (!me.isLoop) {
                            me.gVideoEndTime = me.gVideoStartTime + (me.end_time - me.start_time);
                            if (me.gVideoEndTime > entity.gVideoEndTime) {
                                me.gVideoEndTime = entity.gVideoEndTime;
                            }
                        }
                    }
                }
            } else {
                // An end within 10 ms of the total is pulled to exactly 10 ms before the total.
                if (entity.gVideoEndTime >= totalTime * 1000 - 10) {
                    entity.gVideoEndTime = (int) (renderManager.getFxData().getPlaybackSpeed() * 1000 - 10);
                }
                entity.endTime = (entity.gVideoEndTime) / 1000.0f;

                if (entity.fxType == 3) {
                    if (activeToken != null) {
                        activeToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
                    }
                    puzzleView.getTokenList().selectCellByKey(3, entity.id);
                }

                newTime = entity.endTime - 0.001f;

                seekToTime(newTime);
                // Looping sounds always end with the effect; other sounds are only shortened,
                // never lengthened.
                if (entity.u3dFxSoundArr.size() > 0) {
                    for (SoundEntity2 me : entity.u3dFxSoundArr) {
                        if (me.isLoop) {
                            me.gVideoEndTime = entity.gVideoEndTime;
                        } else {
                            if (!me.isLoop && me.gVideoEndTime > entity.gVideoEndTime) {
                                me.gVideoEndTime = entity.gVideoEndTime;
                            }
                        }
                    }
                }
            }

            if (entity != null && entity.fxType == 2) {
                puzzleView.setVisibility(View.VISIBLE);
                puzzleView.getTokenList().selectCellByKey(3, entity.id);
                fxSelected = true;
                puzzleView.setIsDrawShow(true);
            }

            // The playhead is set twice, by setTimelineMsec and then setTimelineByMsec, around the
            // re-render request.
            timelineView.setTimelineMsec((int) (newTime * 1000), false);

            fxLocked = false;
            Message message = new Message();
            message.what = 49;
            editorHandler.sendMessage(message);

            updateFxState(entity, false);
            timelineView.setTimelineByMsec((int) (newTime * 1000));
            seekText.setText(SystemUtility.getTimeMinSecFormt((int) (newTime * 1000)));
            selectedFxId = 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        DebugLog.logInfo(tag, "xxw onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logInfo(tag, "xxw onActivityResult>> resultCode:" + resultCode);
        switch (resultCode) {
            case 10:
                if (!fxLocked) {
                    busy = true;
                    List<FxEntity> list = mediaDatabase.getFxU3DEntityList();
                    // The effect cap is 20 for the pro version and 10 otherwise. At the cap, pro
                    // and trial users get a toast and others are sent to the store.
                    int limit = VideoEditorApplication.isProVersion() ? 20 : 10;
                    if (list != null && list.size() >= limit) {
                        if (VideoEditorApplication.isProVersion()) {
                            ResourceToastHelper.showResIdWithDuration(R.string.fx_num_limit_pro, -1, Toast.LENGTH_LONG);
                        } else if (VideoEditorApplication.isTrialMode()) {
                            ResourceToastHelper.showResIdWithDuration(R.string.fx_num_limit, -1, Toast.LENGTH_LONG);
                        } else {
                            MaterialLauncher.openStore(appContext, -1000001);
                        }

                        busy = false;
                        break;
                    }

                    // The material folder is built from the download record: its file path, then
                    // the id followed by "material", ending with a separator. It replaces the
                    // effect under the playhead.
                    int fxId = data.getIntExtra("apply_new_material_id", 0);
                    DownloadTask inf = VideoEditorApplication.getInstance().getDownloadManager().database.findByMaterialId(fxId);
                    String u3dFxPath = inf.sFilePath + File.separator + inf.materialID + "material" + File.separator;
                    curFx = mediaDatabase.findFxCell(renderView.getCurrentTime());
                    removeCurrentFx();
                    addFxFromPath(fxId, u3dFxPath);
                    busy = false;
                }
                break;
        }
    }

    /**
     * Creates an effect at the playhead from a material folder, adds it to the timeline and
     * renders it. The first effect may resize the render surface. fxType 2 effects also get a
     * positioned sticker cell, and fxType 1 effects lock for preview.
     */
    public void addFxFromPath(int fxId, String u3dFxPath) {

        if (renderView == null) {
            busy = false;
            return;
        }

        fxLocked = false;
        float addingTime = renderView.getCurrentTime();
        FxEntity fxU3DEntity = new FxEntity();
        fxU3DEntity.fxId = fxId;
        fxU3DEntity.u3dFxPath = u3dFxPath;
        fxU3DEntity.startTime = addingTime;

        FxManager.loadFxSoundConfig(appContext, fxU3DEntity);

        // A zero duration after loading the config ends the add with nothing placed.
        if (fxU3DEntity.duration == 0) {
            return;
        }

        timelineView.setMediaDatabase(mediaDatabase);
        timelineView.setTimelineByMsec((int) (renderView.getCurrentTime() * 1000));
        // addEntity returns false when the timeline has no room at the playhead. The toast is
        // followed by a printed dump of every effect's range.
        if (timelineView.addEntity(fxU3DEntity) == false) {
            ResourceToastHelper.showResId(R.string.timeline_not_space);
            String tmpInfo = "dura=" + totalDuration + " - cur=" + timelineView.getMsecForTimeline() + "{";
            for (int i = 0; i < mediaDatabase.getFxU3DEntityList().size(); i++) {
                FxEntity itemFx = mediaDatabase.getFxU3DEntityList().get(i);
                tmpInfo += "g0=" + itemFx.gVideoStartTime + "-g1=" + itemFx.gVideoEndTime + " | ";
            }
            tmpInfo += "}";
            System.out.println("====" + tmpInfo);
            return;
        }

        FxConfig.forceSoftwareRender = true;

        boolean needReloadRenderview = false;
        // The first effect picks the render size from the aspect ratio: the width becomes the
        // screen width, and the height matches it up to 10:9, is 3:4 of it up to 14:9, and 9:16 of
        // it beyond. For example, 1280×720 is about 1.78, so a 1080 px screen gives 1080×607.
        if (mediaDatabase.getFxU3DEntityList().size() == 1) {
            int tmpGlViewWidth = glViewWidth;
            int tmpGlViewHeigth = glViewHeight;
            float ratio = (float) glViewWidth / glViewHeight;
            tmpGlViewWidth = screenWidth;
            if (ratio <= 10.0 / 9.0) {
                tmpGlViewHeigth = tmpGlViewWidth;
            } else if (ratio <= 14.0 / 9.0) {
                tmpGlViewHeigth = (int) (tmpGlViewWidth * 3.0 / 4.0);
            } else {
                tmpGlViewHeigth = (int) (tmpGlViewWidth * 9.0 / 16.0);
            }

            if (tmpGlViewWidth != glViewWidth || tmpGlViewHeigth != glViewHeight) {
                // 修改宽高比后，取消原来的裁剪路径设置
                if (glViewWidth - glViewWidth % 16 != tmpGlViewWidth - tmpGlViewWidth % 16 || (glViewHeight != tmpGlViewHeigth && Math.abs(glViewHeight - tmpGlViewHeigth) >= 125) || tmpGlViewWidth == tmpGlViewHeigth
                        || glViewWidth == glViewHeight) {
                    mediaDatabase.clearClipZoomValue();
                }
                needReloadRenderview = true;

                glViewWidth = tmpGlViewWidth;
                glViewHeight = tmpGlViewHeigth;
            }
        }

        // fxType 2 placement. fxInitGravity 1 to 9 picks a 3×3 grid spot inset by half the cell
        // size. Without gravity the effect goes at the last position, clamped into the view, or at
        // the centre when there is none.
        if (fxU3DEntity.fxType == 2) {
            fxSelected = true;

            fxU3DEntity.fxIsFadeShow = 1;
            if (fxU3DEntity.fxInitIsGravity == 1) {
                switch (fxU3DEntity.fxInitGravity) {
                    case 1://默认（触发边框，距左下角）
                        fxU3DEntity.offset_x = fxU3DEntity.cellWidth / 2.0f;
                        fxU3DEntity.offset_y = fxU3DEntity.cellHeight / 2.0f;
                        break;
                    case 2://上中
                        fxU3DEntity.offset_x = glViewWidth / 2.0f;
                        fxU3DEntity.offset_y = fxU3DEntity.cellHeight / 2.0f;
                        break;
                    case 3:
                        fxU3DEntity.offset_x = glViewWidth - fxU3DEntity.cellWidth / 2.0f;
                        fxU3DEntity.offset_y = fxU3DEntity.cellHeight / 2.0f;
                        break;
                    case 4://中左
                        fxU3DEntity.offset_x = fxU3DEntity.cellWidth / 2.0f;
                        fxU3DEntity.offset_y = glViewHeight / 2.0f;
                        break;
                    case 5://中心
                        fxU3DEntity.offset_x = glViewWidth / 2.0f;
                        fxU3DEntity.offset_y = glViewHeight / 2.0f;
                        break;
                    case 6://中右
                        fxU3DEntity.offset_x = glViewWidth - fxU3DEntity.cellWidth / 2.0f;
                        fxU3DEntity.offset_y = glViewHeight / 2.0f;
                        break;
                    case 7://下左
                        fxU3DEntity.offset_x = fxU3DEntity.cellWidth / 2.0f;
                        fxU3DEntity.offset_y = glViewHeight - fxU3DEntity.cellHeight / 2.0f;
                        break;
                    case 8://下中
                        fxU3DEntity.offset_x = glViewWidth / 2.0f;
                        fxU3DEntity.offset_y = glViewHeight - fxU3DEntity.cellHeight / 2.0f;
                        break;
                    case 9://下右
                        fxU3DEntity.offset_x = glViewWidth - fxU3DEntity.cellWidth / 2.0f;
                        fxU3DEntity.offset_y = glViewHeight - fxU3DEntity.cellHeight / 2.0f;
                        break;
                }
            } else {
                if (lastOffsetX == 0 && lastOffsetY == 0) {
                    lastOffsetX = glViewWidth / 2;
                    lastOffsetY = glViewHeight / 2;
                } else {
                    if (lastOffsetX < 0) {
                        lastOffsetX = 0;
                    }
                    if (lastOffsetY < 0) {
                        lastOffsetY = 0;
                    }
                    if (lastOffsetX > glViewWidth) {
                        lastOffsetX = glViewWidth;
                    }
                    if (lastOffsetY > glViewHeight) {
                        lastOffsetY = glViewHeight;
                    }
                }
                fxU3DEntity.offset_x = lastOffsetX;
                fxU3DEntity.offset_y = lastOffsetY;
            }
        }

        curFx = fxU3DEntity;
        if (fxSoundService != null) {
            fxSoundService.setClips(mediaDatabase.getFxSoundEntityList());
        }

        // fxType 1 effects lock the editor until their preview passes the effect end.
        if (curFx.fxType == 1) {
            fxLocked = true;
        }

        // After a resize the surface is rebuilt at the new effect's start. The video seek and
        // control refresh are posted so they run after that rebuild's code 8.
        if (needReloadRenderview) {
            renderTime = fxU3DEntity.startTime;
            clipIndex = renderManager.getClipIndexByTime(fxU3DEntity.startTime);
            rebuildGlView();

            if (fxLocked == false) {
                editorHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MediaClip clip = mediaDatabase.getClip(clipIndex);
                        if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                            float mediaClipStartTime = renderManager.getMediaClipStartTime(clipIndex);
                            float clipSeekTime = renderTime - mediaClipStartTime;
                            int sourceSeekTime = (int) (clipSeekTime * 1000) + clip.getTrimStartTime();
                            renderView.seekVideo(sourceSeekTime);
                        }

                        timelineView.setTimelineMsec((int) (renderTime * 1000), false);

                        if (curFx == null) {
                            curFx = timelineView.selectEntityAtPlayhead(false);
                        }
                        updateFxState(curFx, true);
                    }
                });
            }
        } else {
            // Without a resize, code 50 re-renders on a worker thread behind a progress dialog.
            Message message = new Message();
            message.what = 50;
            editorHandler.sendMessage(message);

            if (curFx == null) {
                curFx = timelineView.getCurFxU3DEntity();
            }

            updateFxState(curFx, true);
        }

        if (fxU3DEntity.fxType == 2) {
            fxSelected = true;

            fxU3DEntity.fxIsFadeShow = 1;
            puzzleView.setVisibility(View.VISIBLE);
            puzzleView.setIsDrawShow(true);

            // Sticker cells for these effects live in the token list with this key, and are later
            // found with key 3 and the effect id.
            puzzleView.setTokenList("FreePuzzleViewFxTextEntity");

            int[] rect = {0, 0, fxU3DEntity.fx_width, fxU3DEntity.fx_height};
            DebugLog.logInfo("xxw", "fxU3DEntity.startTime : " + fxU3DEntity.startTime
                    + " | " + fxU3DEntity.endTime
                    + " | fxU3DEntity.text_width:" + fxU3DEntity.fx_width
                    + " | fxU3DEntity.text_height:" + fxU3DEntity.fx_height);
            DebugLog.logInfo("xxw", "glViewWidth:" + glViewWidth + " | glViewHeight:" + glViewHeight);

            EditableSticker sticker = puzzleView.addTextCellAt("s", rect, 3, 2,
                    fxU3DEntity.offset_x, fxU3DEntity.offset_y);
            puzzleView.setStickerListener(new FreePuzzleView.PuzzleTokenListener() {
                @Override
                public void onCellEvent(EditableSticker subtitle) {
                    handleTokenSelected(subtitle);
                }
            });

            puzzleView.exitSelectionMode();
            timelineView.dragSelect = false;
            sticker.setTimeRange(fxU3DEntity.gVideoStartTime, fxU3DEntity.gVideoEndTime);
            sticker.setPosition(fxU3DEntity.id);

            // Keeps the effect's matrix and offset equal to the sticker as it moves.
            // needsCenterInit re-centres the cell once if its centre differs from the stored
            // offset.
            sticker.setTransformListener(new EditableSticker.TransformListener() {
                @Override
                public void onTransform(float[] matrix, Matrix newRelativeMatrix) {
                    if (curFx != null) {
                        hasChanges = true;
                        if (needsCenterInit) {
                            if ((int) sticker.getCenter().y != curFx.offset_y) {
                                needsCenterInit = false;
                                DebugLog.logDebug("xxw2", "OnInitCell centerY:" + sticker.getCenter().y + "  | textPosY:" + curFx.offset_y);
                                puzzleView.centerCellAt((float) (int) curFx.offset_x, (float) (int) curFx.offset_y);
                            }
                        }

                        sticker.getMatrix().getValues(curFx.matrix_value);

                        PointF tmpPoint = sticker.getCenter();
                        curFx.offset_x = tmpPoint.x;
                        curFx.offset_y = tmpPoint.y;

                        if (mediaDatabase.getFxU3DEntityList().size() <= 1) {
                            FxConfig.forceSoftwareRender = true;
                        }
                        DebugLog.logInfo("xxw", "cur myView.getRenderTime() : " + renderView.getCurrentTime());
                    }
                }
            });
        }

        seekText.setText(SystemUtility.getTimeMinSecFormt(fxU3DEntity.gVideoStartTime));
        busy = false;
        hasChanges = true;
    }

    /**
     * okBtn false restores the effect list copied in onCreate; true calls upCameraClipAudio on the
     * database. Either way the render view and sound service are released and the database goes
     * back with result 6.
     */
    private void finishEditing(boolean okBtn) {

        if (!okBtn) {
            // 点击返回按钮，需要恢复主界面特效信息
            if (originalFxList != null) {
                mediaDatabase.setFxU3DEntityList(originalFxList);
            }
        } else {
            mediaDatabase.upCameraClipAudio();
        }
        if (renderView != null) {
            renderView.stopVideoStatic();
            renderView.release();
        }
        glContainer.removeAllViews();
        unbindFxSoundService();
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        intent.putExtra("glWidthConfig", configGlWidth);
        intent.putExtra("glHeightConfig", configGlHeight);
        setResult(6, intent);
        finish();
    }

    /**
     * Deletes curFx: its selected sticker cell, its timeline entry and its render (code 51 carries
     * the id). The effect now under the playhead then becomes current.
     */
    private void removeCurrentFx() {
        if (curFx != null) {
            if (curFx.fxType == 2 && puzzleView.getTokenList() != null) {
                EditableSticker token = puzzleView.getTokenList().getSelectedCell();
                if (token != null) {
                    puzzleView.getTokenList().removeCell(token);
                    puzzleView.setIsDrawShowAll(false);
                }
            }
            timelineView.removeEntity(curFx);

            Message message = new Message();
            message.what = 51;
            message.obj = curFx.id;
            editorHandler.sendMessage(message);

            //查询是否还有引用此Path。没有，则删除此path的字体化
            boolean isRemoveTxt = true;
            if (mediaDatabase.getFxU3DEntityList().size() > 0) {
                for (FxEntity u3dxx : mediaDatabase.getFxU3DEntityList()) {
                    if (u3dxx.fxId == curFx.fxId) {
                        isRemoveTxt = false;
                        break;
                    }
                }
            }
            if (isRemoveTxt) {
                FxManager.clearSubtitleFxFromU3dPath(curFx.u3dFxPath);
            }

            curFx = mediaDatabase.findFxCell(renderView.getCurrentTime());
            if (fxSoundService != null) {
                fxSoundService.setClips(mediaDatabase.getFxSoundEntityList());
            }

            timelineView.setCurFxU3DEntity(curFx);

            updateFxState(curFx, true);

            if (curFx != null && curFx.fxType == 2 && puzzleView.getTokenList() != null) {
                puzzleView.getTokenList().selectCellByKey(3, curFx.id);
                fxSelected = true;
                puzzleView.setIsDrawShow(true);
                applyFreeCellMatrix(false);
            }

            // Every removal sets forceSoftwareRender again.
            FxConfig.forceSoftwareRender = true;
        }
    }

    /**
     * true pauses and selects the effect under the playhead; false starts playback from the
     * playhead with thumbnails prepared and the track index reset to -1.
     */
    private void togglePreview(boolean isPlaying) {
        if (isPlaying == true) {
            pauseFxSound();
            renderView.pausePlayback();
            previewButton.setVisibility(View.VISIBLE);
            curFx = timelineView.selectEntityAtPlayhead(true);
            updateFxState(curFx, false);

        } else {
            previewButton.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
            timelineView.prepareThumbnails();
            renderView.resumePlayback();
            if (renderView.getTrackIndex() != -1) {

                renderView.setTrackIndex(-1);
            }
            resumeFxSound();
        }
    }

    @Override
    public void onDestroy() {
        if (timelineView != null) {
            timelineView.recycleThumbnails();
        }
        if (puzzleView != null) {
            puzzleView.recycleBitmaps();
        }

        fxSelected = false;
        selectedFxId = 0;
        super.onDestroy();
    }

    private void bindFxSoundService() {
        // Binds only when no service is held; fxSoundConnection starts playback once connected.
        if (fxSoundService == null) {
            bindService(new Intent(this, FxSoundService.class), fxSoundConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindFxSoundService() {
        // Playback stops and the field is cleared before unbinding; exceptions from the service
        // are printed and ignored.
        if (fxSoundService != null) {
            try {
                fxSoundService.stopPlay();
                fxSoundService = null;
                unbindService(fxSoundConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts sound at the render view's current time. Without a service it binds, and the
     * connection callback starts playback.
     */
    private synchronized void resumeFxSound() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setRenderView(renderView);
            fxSoundService.seekAudio((int) (renderView.getCurrentTime() * 1000), renderView.isPlaying());
        } else {
            bindFxSoundService();
        }
    }

    private synchronized void pauseFxSound() {
        if (fxSoundService != null) {
            fxSoundService.pausePlay();
        }
    }

    /**
     * Shows controls for the given effect: delete, duration and volume when one exists, add when
     * none does. It also makes that effect curFx. With force false the volume slider keeps its
     * value for the same effect while it is visible.
     */
    private void updateFxState(FxEntity entity, boolean force) {
        if (renderView == null) {
            return;
        }
        if (entity != null) {
            entity.fxIsFadeShow = 1;
            if (addMusicButton.getVisibility() != View.GONE) {
                addMusicButton.setVisibility(View.GONE);
            }
            if (deleteMusicButton.getVisibility() != View.VISIBLE) {
                deleteMusicButton.setVisibility(View.VISIBLE);
            }
            if (durationButton.getVisibility() != View.VISIBLE) {
                durationButton.setVisibility(View.VISIBLE);
            }
            if (fxMaterialOpening == false) {
                showPreciseTimeTip();
            }

            if (entity.u3dFxSoundArr.size() > 0) {
                if (force || volumeLayout.getVisibility() != View.VISIBLE || entity.equals(curFx) == false) {
                    // With the material popup open the volume row stays hidden; the popup's
                    // dismiss listener shows it again.
                    if (materialPopup != null && materialPopup.isShowing()) {
                        volumeLayout.setVisibility(View.GONE);
                    } else {
                        volumeLayout.setVisibility(View.VISIBLE);
                    }
                    // The slider reads inverted: progress is the video share. A sound volume of
                    // 0.3 gives 30, a slider at 70, and labels of 30% music and 70% video.
                    int vol = (int) (entity.u3dFxSoundArr.get(0).volume * 100);
                    volumeSeekBar.setProgress(100 - vol);
                    musicVolumeText.setText("" + vol + "%");
                    videoVolumeText.setText("" + (100 - vol) + "%");
                }
            } else if (volumeLayout.getVisibility() != View.GONE) {
                volumeLayout.setVisibility(View.GONE);
            }
        } else {
            addMusicButton.setVisibility(View.VISIBLE);
            deleteMusicButton.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
        }
        curFx = entity;
        if (addMusicButton.isEnabled() == false) {
            addMusicButton.setEnabled(true);
        }
    }

    /**
     * Replaces the render view with a new one of glView size and resets FxManager. A new
     * FxDataManager is created positioned at renderTime, limited to one clip, and code 8 loads the
     * database once windowReady is set.
     */
    private void rebuildGlView() {
        if (mediaDatabase == null) {
            return;
        }
        if (renderView != null) {
            glContainer.removeView(renderView.getView());
            renderView.release();
            renderView = null;
        }
        FxManager.init();

        renderManager = null;

        renderView = new DisplayConfig(this, editorHandler);
        RelativeLayout.LayoutParams renderViewParams = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
        renderView.getView().setLayoutParams(renderViewParams);

        FxManager.setScreenSize(glViewWidth, glViewHeight);

        renderView.getView().setVisibility(View.VISIBLE);
        glContainer.removeAllViews();
        glContainer.addView(renderView.getView());
        glContainer.setVisibility(View.VISIBLE);
        puzzleView.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(glViewWidth, glViewHeight, Gravity
                .CENTER);
        previewFrame.setLayoutParams(layoutParams);

        DebugLog.logInfo("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth + " height:" + glViewHeight);
        // The new view usually has no layout yet, so its width is 0 and the requested size is
        // recorded instead.
        configGlWidth = renderView.getView().getWidth() == 0 ? glViewWidth : renderView.getView().getWidth();
        configGlHeight = renderView.getView().getHeight() == 0 ? glViewHeight : renderView.getView().getHeight();

        if (renderManager == null) {
            fxSelected = true;
            // The track range covers clipIndex to clipIndex + 1, only the clip holding the start
            // time.
            renderView.seekTo(renderTime);
            renderView.setTrackRange(clipIndex, clipIndex + 1);
            renderManager = new FxDataManager(this, renderView, editorHandler);
            Message msga = new Message();
            msga.what = 8;
            editorHandler.sendMessage(msga);
        }
    }

    /**
     * 窗体得到焦点时调用
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        windowFocused = true;
        if (firstFocus) {
            firstFocus = false;

            // The effect at the start time is marked selected before the build, so it shows faded
            // in.
            curFx = mediaDatabase.findFxCell(renderTime);
            if (curFx != null && curFx.fxType == 2) {
                curFx.fxIsFadeShow = 1;
                selectedFxId = curFx.id;
            }
            rebuildGlView();
            // Set after rebuildGlView, but before code 8 is handled, because the message is queued
            // and not run at once.
            windowReady = true;
            // Posted so it runs after the render view is attached. It loads the timeline with the
            // total length in ms, enables the controls, seeks the decoder into the start clip and
            // restores the sticker cells.
            editorHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (renderManager != null && renderManager.getFxData() != null) {
                        float duration = renderManager.getFxData().getPlaybackSpeed();
                        DebugLog.logInfo(tag, "视频片段的总时间：" + duration);
                        totalDuration = (int) (duration * 1000);
                        timelineView.loadDatabase(mediaDatabase, totalDuration);
                        timelineView.setMEventHandler(timelineHandler);
                        lengthText.setText("" + SystemUtility.getTimeMinSecFormt((int) (duration * 1000)));
                        DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + duration);
                    }
                    volumeSeekBar.setEnabled(true);
                    deleteMusicButton.setEnabled(true);

                    MediaClip clip = mediaDatabase.getClip(clipIndex);
                    if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float mediaClipStartTime = renderManager.getMediaClipStartTime(clipIndex);
                        float clipSeekTime = renderTime - mediaClipStartTime;
                        int sourceSeekTime = (int) (clipSeekTime * 1000) + clip.getTrimStartTime();
                        renderView.seekVideo(sourceSeekTime);
                    }

                    timelineView.setTimelineMsec((int) (renderTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));

                    initFreePuzzleTokens();
                }
            });
        }
    }

    /**
     * 拖动进度条状态改变时调用
     *
     * @param seekBar
     * @param progress
     * @param fromUser
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress never reaches 100, so music keeps at least 1%: at 99 the labels read video 99%
        // and music 1%.
        if (progress == 100) {
            progress--;
            volumeSeekBar.setProgress(progress);
        }

        int value = 100 - progress;
        videoVolumeText.setText("" + progress + "%");
        musicVolumeText.setText("" + value + "%");
        // With applyVolumeToAll set, only user moves write the volume into the effect's sounds;
        // otherwise every change, programmatic ones included, writes it.
        if (FxConfig.applyVolumeToAll) {
            if (fromUser && curFx != null) {
                for (SoundEntity2 me : curFx.u3dFxSoundArr) {
                    me.volume = value / 100.0f;
                }
            }
        } else {
            if (curFx != null) {
                for (SoundEntity2 me : curFx.u3dFxSoundArr) {
                    me.volume = value / 100.0f;
                }
            }
        }
        if (fxSoundService != null) {
            fxSoundService.setVolume(value / 100.0f, value / 100.0f);
        }

        // A user move to 0 warns that the video is muted, and any user move sets the database
        // flag.
        if (fromUser == true) {
            if (progress == 0) {
                ResourceToastHelper.showResId(R.string.video_mute_tip);
            }
            mediaDatabase.isVideosMuteAdjustVolume = true;
        }
        Message msg = new Message();
        msg.what = 48;
        editorHandler.sendMessage(msg);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * 停止拖动时调用
     *
     * @param seekBar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.logInfo(tag, "ConfigMusicActivity stopped");
        if (renderView != null) {
            renderView.setActive(false);

            if (true == FxConfig.lockAspect) {
                if (null != renderView.getView()) {
                    HLRenderThread.stopThread();
                }
            }
        }
    }

    /**
     * Opens the duration dialog for curFx with the playhead, the total length and the effect range
     * clamped to that length. The dialog's tag gives back [start, end] in ms.
     */
    private void showDurationPicker() {
        if (renderView == null || renderManager == null || curFx == null) {
            return;
        }

        if (renderView.isPlaying()) {
            ResourceToastHelper.showResId(R.string.voice_info1);
            return;
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean changed = false;
                int[] seekTime = (int[]) v.getTag();

                // Three cases: both ends changed, only the end changed, or only the start changed.
                // A changed end may not pass the next effect's start, and a changed start may not
                // precede the previous effect's end, in list order. For example, an end of 9500 ms
                // with the next effect at 9000 becomes 9000.
                if (seekTime[1] != curFx.gVideoEndTime && seekTime[0] != curFx.gVideoStartTime) {
                    int vidx = mediaDatabase.getFxU3DEntityList().indexOf(curFx);
                    if (mediaDatabase.getFxU3DEntityList().size() == 1 || vidx == mediaDatabase.getFxU3DEntityList().size() - 1) {
                        curFx.gVideoEndTime = seekTime[1];
                    } else {
                        curFx.gVideoEndTime = seekTime[1];
                        FxEntity vFx = mediaDatabase.getFxU3DEntityList().get(vidx + 1);
                        if (curFx.gVideoEndTime > vFx.gVideoStartTime) {
                            curFx.gVideoEndTime = vFx.gVideoStartTime;
                        }
                    }

                    if (mediaDatabase.getFxU3DEntityList().size() == 1 || vidx == 0) {
                        curFx.gVideoStartTime = seekTime[0];
                    } else {
                        curFx.gVideoStartTime = seekTime[0];
                        FxEntity vFx = mediaDatabase.getFxU3DEntityList().get(vidx - 1);
                        if (curFx.gVideoStartTime < vFx.gVideoEndTime) {
                            curFx.gVideoStartTime = vFx.gVideoEndTime;
                        }
                    }

                    curFx.startTime = curFx.gVideoStartTime / 1000.0f;
                    curFx.endTime = curFx.gVideoEndTime / 1000.0f;

                    // Sounds are recomputed as in a start-handle drag; looping sounds run to the
                    // effect end.
                    if (curFx.u3dFxSoundArr.size() > 0) {
                        for (SoundEntity2 me : curFx.u3dFxSoundArr) {
                            me.gVideoStartTime = curFx.gVideoStartTime + me.fxStartTime;
                            if (me.isLoop) {
                                me.gVideoEndTime = curFx.gVideoEndTime;
                            } else {
                                me.gVideoEndTime = me.gVideoStartTime + (me.end_time - me.start_time);
                                if (me.gVideoEndTime > curFx.gVideoEndTime) {
                                    me.gVideoEndTime = curFx.gVideoEndTime;
                                }
                            }
                        }
                    }

                    timelineView.setTimelineMsec(curFx.gVideoStartTime, true);
                    changed = true;
                } else if (seekTime[1] != curFx.gVideoEndTime) {
                    int videoClipIndex = mediaDatabase.getFxU3DEntityList().indexOf(curFx);
                    if (mediaDatabase.getFxU3DEntityList().size() == 1 || videoClipIndex == mediaDatabase.getFxU3DEntityList().size() - 1) {
                        curFx.gVideoEndTime = seekTime[1];
                    } else {
                        curFx.gVideoEndTime = seekTime[1];
                        FxEntity vFx = mediaDatabase.getFxU3DEntityList().get(videoClipIndex + 1);
                        if (curFx.gVideoEndTime > vFx.gVideoStartTime) {
                            curFx.gVideoEndTime = vFx.gVideoStartTime;
                        }
                    }
                    curFx.endTime = curFx.gVideoEndTime / 1000.0f;

                    if (curFx.u3dFxSoundArr.size() > 0) {
                        for (SoundEntity2 me : curFx.u3dFxSoundArr) {
                            if (me.isLoop) {
                                me.gVideoEndTime = curFx.gVideoEndTime;
                            } else {
                                if (!me.isLoop && me.gVideoEndTime > curFx.gVideoEndTime) {
                                    me.gVideoEndTime = curFx.gVideoEndTime;
                                }
                            }
                        }
                    }

                    timelineView.setTimelineMsec(curFx.gVideoEndTime, true);
                    changed = true;
                } else if (seekTime[0] != curFx.gVideoStartTime) {
                    int videoClipIndex = mediaDatabase.getFxU3DEntityList().indexOf(curFx);
                    if (mediaDatabase.getFxU3DEntityList().size() == 1 || videoClipIndex == 0) {
                        curFx.gVideoStartTime = seekTime[0];
                    } else {
                        curFx.gVideoStartTime = seekTime[0];
                        FxEntity vFx = mediaDatabase.getFxU3DEntityList().get(videoClipIndex - 1);
                        if (curFx.gVideoStartTime < vFx.gVideoEndTime) {
                            curFx.gVideoStartTime = vFx.gVideoEndTime;
                        }
                    }

                    curFx.startTime = curFx.gVideoStartTime / 1000.0f;

                    if (curFx.u3dFxSoundArr.size() > 0) {
                        for (SoundEntity2 me : curFx.u3dFxSoundArr) {
                            me.gVideoStartTime = curFx.gVideoStartTime + me.fxStartTime;
                            if (!me.isLoop) {
                                me.gVideoEndTime = me.gVideoStartTime + (me.end_time - me.start_time);
                                if (me.gVideoEndTime > curFx.gVideoEndTime) {
                                    me.gVideoEndTime = curFx.gVideoEndTime;
                                }
                            }
                        }
                    }

                    timelineView.setTimelineMsec(curFx.gVideoStartTime, true);
                    changed = true;
                }
                // Re-renders every effect, code 48, once anything changed.
                if (changed) {
                    new JSONObject();

                    Message message = new Message();
                    message.what = 48;
                    editorHandler.sendMessage(message);
                }
            }
        };

        int curTime = (int) (renderView.getCurrentTime() * 1000);
        int durTime = (int) (renderManager.getFxData().getPlaybackSpeed() * 1000);
        int endTime = curFx.gVideoEndTime > durTime ? durTime : curFx.gVideoEndTime;
        DialogUtils.showTrimDurationDialog(this, listener, null, durTime, curTime, curFx.gVideoStartTime, endTime, 10);
    }

    /**
     * Opens the material popup, building it on first use. Playback must be paused, and the
     * playhead labels and preview button are hidden while it is open.
     */
    private void showFxPopup(View v) {
        if (renderView == null || renderManager == null) {
            return;
        }

        if (renderView.isPlaying()) {
            ResourceToastHelper.showResId(R.string.voice_info1);
            return;
        }

        previewButton.setVisibility(View.GONE);
        lengthText.setVisibility(View.GONE);
        seekText.setVisibility(View.GONE);

        if (null == materialPopup) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout mLinearLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.popwindow_config_fx, null);

            popupOkButton = (Button) mLinearLayout.findViewById(R.id.btn_config_text_ok);

            int dimension = getResources().getDimensionPixelSize(R.dimen.pop_config_fx_height);
            materialPopup = new PopupWindow(mLinearLayout, ViewGroup.LayoutParams.MATCH_PARENT, dimension);

            initPopupMaterials(mLinearLayout);

            materialPopup.setAnimationStyle(R.style.sticker_popup_animation);
            materialPopup.setFocusable(true);
            materialPopup.setOutsideTouchable(true);
            // Empty background
            ColorDrawable dw = new ColorDrawable(0x00000000);
            materialPopup.setBackgroundDrawable(dw);
            materialPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Set on every open. Dismissing nulls the popup, so each later open inflates a fresh one,
        // and restores the labels, tick and volume row.
        materialPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                materialPopup = null;
                previewButton.setVisibility(View.VISIBLE);
                lengthText.setVisibility(View.VISIBLE);
                seekText.setVisibility(View.VISIBLE);
                busy = false;
                showPreciseTimeTip();
                nextTickVisible = true;
                invalidateOptionsMenu();

                if (curFx != null) {
                    volumeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        materialPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        showMaterialPopup();

        // After 400 ms the tick and volume row are hidden, once the popup animation has begun.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextTickVisible = false;
                invalidateOptionsMenu();
                volumeLayout.setVisibility(View.GONE);
            }
        }, 400);
    }

    /**
     * Builds the popup items and materialPaths in step, so each item's path sits at its adapter
     * position. The download tile (id -2) comes first, then the registry entry for id 0, then
     * downloaded materials, the built-in effect and recommended materials not yet listed.
     */
    private List<TimelineItem> buildMaterialList() {
        List<TimelineItem> fxItemList = new ArrayList<TimelineItem>();
        materialPaths = new ArrayList<String>();
        TimelineItem inf = new TimelineItem();
        inf.layer = R.drawable.theme_down;
        inf.path = getResources().getString(R.string.download_so_ok);
        inf.id = -2;
        fxItemList.add(inf);
        materialPaths.add(FxSoundRegistry.getFxValueString(0, 6));

        TimelineItem inf2 = new TimelineItem();
        inf2.layer = FxSoundRegistry.getFxValueInteger(0, 1);
        inf2.path = getResources().getString(FxSoundRegistry.getFxValueInteger(0, 2));
        fxItemList.add(inf2);

        materialPaths.add(FxSoundRegistry.getFxValueString(0, 6));

        List<TimelineItem> newMaterialList = new ArrayList<TimelineItem>();
        List<MusicMaterial> items = VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadedMaterialItems(10);

        Map<Integer, TimelineItem> tiMap = new HashMap<Integer, TimelineItem>();
        ArrayList<MusicMaterial> matList = new ArrayList<MusicMaterial>();
        int size = items.size();
        TimelineItem inf3;
        if (size > 0) {
            MusicMaterial material;
            for (int i = 0; i < size; i++) {
                material = items.get(i);
                inf3 = new TimelineItem();
                inf3.id = material.getId();
                inf3.type = material.getMusicId();
                inf3.layer = 0;
                inf3.title = material.getArtist();
                // A downloaded item's title is its folder path, which is what materialPaths
                // stores; it is made to end with a separator.
                if (!inf3.title.endsWith(File.separator)) {
                    inf3.title = inf3.title + File.separator;
                }
                inf3.path = material.getFileName();
                inf3.order = material.getCategory();
                newMaterialList.add(inf3);
                tiMap.put(inf3.id, inf3);
                DebugLog.logDebug("DownMaterial", "material: " + material.getFileName() + " | inf.verCode: " + inf3.order);
            }
        }
        if (size > 0) {
            for (TimelineItem vInf : newMaterialList) {
                fxItemList.add(vInf);
                materialPaths.add(vInf.title);
            }
            newMaterialList.clear();
        }
        TimelineItem item;
        int faxId;
        // The built-in effects FxSoundRegistry lists (one, 1000001).
        for (int i = 0; i < 1; i++) {
            item = new TimelineItem();
            faxId = FxSoundRegistry.getFxTypeId(i + 1);
            item.id = faxId;
            item.layer = FxSoundRegistry.getFxValueInteger(faxId, 1);
            item.path = getResources().getString(FxSoundRegistry.getFxValueInteger(faxId, 2));
            String fxPath = FxSoundRegistry.getFxValueString(faxId, 6);
            size = FxSoundRegistry.getFxValueInteger(faxId, 5);
            // An endTime of 1 marks an item the tap handler ignores. It is set to 0 here when the
            // built-in folder already has sound.json.
            if (size == 1 && FileUtils.fileExists(fxPath + "sound.json")) {
                size = 0;
            }
            item.startTime = 0;
            item.endTime = size;
            item.title = fxPath;
            fxItemList.add(item);
            materialPaths.add(fxPath);
        }
        String fxRecommendStr = VideoEditorPrefs.getFxRecommendMaterialList(appContext);
        if (TextUtils.isEmpty(fxRecommendStr) == false) {
            try {
                JSONArray array = new JSONArray(fxRecommendStr);
                JSONObject obj;
                MusicMaterial material;
                for (int i = 0; i < array.length(); i++) {
                    obj = array.getJSONObject(i);
                    faxId = obj.getInt("id");
                    item = null;
                    // Recommended ids that are already downloaded reuse their item; others get a
                    // new item with endTime 1, a MusicMaterial attached, and only those are
                    // appended.
                    if (tiMap.containsKey(faxId)) {
                        item = tiMap.get(faxId);
                    } else {
                        item = new TimelineItem();
                        item.id = faxId;
                        item.type = obj.getInt("music_id");
                        item.layer = 0;
                        item.title = obj.getString("material_icon");
                        item.path = obj.getString("material_name");
                        item.order = obj.getInt("ver_code");
                        item.endTime = 1;
                    }
                    if (item.endTime == 1) {
                        material = new MusicMaterial();
                        material.setId(item.id);
                        material.setFileName(item.path);
                        material.setThumbnail(item.title);
                        material.setSortIndex(10);
                        material.setMusicId(item.type);
                        matList.add(material);
                        item.setEffect(material);

                    }
                    if (tiMap.containsKey(item.id) == false) {
                        fxItemList.add(item);
                        materialPaths.add(item.title);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fxItemList;
    }

    private void initPopupMaterials(LinearLayout popupLayout) {
        popupEffectLayout =
                (LinearLayout) popupLayout.findViewById(R.id.layout_config_fx_effect);
        materialRecycler = (RecyclerView) popupLayout.findViewById(R.id.rv_effect);
        // Two rows of tiles that scroll sideways.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        materialRecycler.setLayoutManager(layoutManager);

        materialAdapter = new RecyclerViewHorizontalAdapter(appContext, buildMaterialList(), true, 7);
        materialRecycler.setAdapter(materialAdapter);
    }

    /**
     * Shows the effect tab, refilling the adapter when it is empty, and selects the current
     * effect's path. indexOf gives -1 when that path is not listed, and without a current effect
     * position 1 is selected.
     */
    private void showMaterialPopup() {
        popupEffectLayout.setVisibility(View.VISIBLE);
        List<TimelineItem> items;
        if (materialPaths == null || materialAdapter.getItemCount() == 0) {
            items = buildMaterialList();
            materialAdapter.addItems(items);
        }
        if (curFx != null && curFx.u3dFxPath != null) {
            materialAdapter.setSelectedPosition(materialPaths.indexOf(curFx.u3dFxPath));
        } else {
            materialAdapter.setSelectedPosition(1);
        }

        busy = false;
        materialAdapter.setOnItemClickListener(new RecyclerViewHorizontalAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Taps are ignored during a locked preview, an ad, a pending swap, or before the
                // render view exists.
                if (fxLocked == true || DialogUtils.isAdShowing ||
                        position >= materialPaths.size() || renderView == null || busy) {
                    return;
                }

                fxMaterialOpening = true;

                busy = true;
                // Position 0 opens the material category screen. reloadMaterialsPending makes
                // onResume refresh the list.
                if (position == 0) {
                    reloadMaterialsPending = true;
                    Bundle bundle = new Bundle();
                    bundle.putInt("categoryIndex", 2);
                    bundle.putString("categoryTitle", appContext.getString(R.string.editor_fx));
                    bundle.putBoolean("is_from_edit_page", true);
                    bundle.putInt("category_type", 1);
                    ActivityLauncher.launchMaterialCategoryForResult(appContext, bundle, 0);
                    busy = false;
                } else {
                    reloadMaterialsPending = false;
                    Object holderTag = ((RecyclerViewHorizontalAdapter.ItemViewHolder) view.getTag()).titleText.getTag();
                    TimelineItem inf2 = null;
                    if (holderTag != null) {
                        inf2 = (TimelineItem) holderTag;
                        int fxId = inf2.id;
                        // Items with endTime 1 are not downloaded yet, so the tap does nothing.
                        if (inf2.endTime == 1) {
                            busy = false;
                        } else {
                            if (FxSoundRegistry.getFxValueInteger(fxId, 1).intValue() != 0) {
                            }

                            // Tapping the selected effect again replays an fxType 1 effect from
                            // its start, seeking only when more than 0.15 s away, and locks the
                            // editor until code 3 sees it end.
                            if (position == materialAdapter.getSelectedPosition() && curFx != null && curFx.fxId == fxId) {
                                busy = false;
                                if (curFx.fxType == 1) {
                                    if (Math.abs(renderView.getCurrentTime() - curFx.startTime) > 0.15f) {
                                        seekToTime(curFx.startTime);
                                    }
                                    fxLocked = true;
                                    renderView.resumePlayback();
                                    resumeFxSound();
                                }
                            } else {
                                hasChanges = true;
                                materialAdapter.setSelectedPosition(position);

                                // Otherwise the effect under the playhead is removed and the
                                // chosen material is added in its place.
                                if (position < materialPaths.size()) {
                                    curFx = mediaDatabase.findFxCell(renderView.getCurrentTime());
                                    DebugLog.logInfo(tag, "curFx1:" + String.valueOf(curFx));
                                    removeCurrentFx();
                                    DebugLog.logInfo(tag, "curFx2:" + String.valueOf(curFx));
                                    String path = materialPaths.get(position);
                                    addFxFromPath(fxId, path);
                                    DebugLog.logInfo(tag, "curFx3:" + String.valueOf(curFx));
                                }
                                busy = false;
                            }
                        }
                    } else {
                        busy = false;
                    }
                }

            }
        });

        popupOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                busy = false;
                if (materialPopup != null && materialPopup.isShowing()) {
                    materialPopup.dismiss();
                }
            }
        });
    }

    /**
     * Only after the download tile was used: the list is built on a worker thread, then handed to
     * the adapter on the UI thread with the current effect reselected.
     */
    public void reloadMaterials() {
        Thread thread = new Thread() {
            public void run() {
                if (reloadMaterialsPending == true) {
                    final List<TimelineItem> ma = buildMaterialList();
                    editorHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (materialAdapter != null && materialRecycler != null) {
                                materialAdapter.addItems(ma);
                                if (curFx != null && curFx.u3dFxPath != null) {
                                    materialAdapter.setSelectedPosition(materialPaths.indexOf(curFx.u3dFxPath));
                                } else {
                                    materialAdapter.setSelectedPosition(1);
                                }

                            }
                        }
                    });
                }
            }
        };
        thread.start();
    }

    @Override
    public void onPrepare(Object userTag) {
        DownloadTask item = (DownloadTask) userTag;
        if (item != null) {
            int process = item.getProgressPerMille() / 10;
            Message msg = downloadHandler.obtainMessage();
            msg.getData().putInt("materialID", Integer.parseInt(item.materialID));
            msg.getData().putInt("process", process);
            msg.what = 5;
            downloadHandler.sendMessage(msg);
        }
    }

    /**
     * Updates download progress in the popup. Views are found by tags made of a prefix and the
     * material id. Code 5 shows progress, 3 reports a failure, and 4 finishes by hiding progress
     * and rebuilding the list.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressBar pb;
            ImageView iv;
            TextView tvProcess;
            switch (msg.what) {
                case 5: {
                    int materialId = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");

                    // A progress of 0 leaves the tile as it is.
                    if (materialRecycler != null && process != 0) {
                        pb = (ProgressBar) materialRecycler.findViewWithTag("pb" + materialId);
                        if (pb != null) {
                            if (pb.getVisibility() != View.VISIBLE) {
                                pb.setVisibility(View.VISIBLE);
                            }
                            pb.setMax(100);
                            pb.setProgress(process);
                        }

                        iv = (ImageView) materialRecycler.findViewWithTag("iv_down" + materialId);
                        if (iv != null) {
                            if (iv.getVisibility() != View.GONE) {
                                iv.setVisibility(View.GONE);
                            }
                        }

                        tvProcess = (TextView) materialRecycler.findViewWithTag("tv_process" + materialId);
                        if (tvProcess != null) {
                            if (tvProcess.getVisibility() != View.VISIBLE) {
                                tvProcess.setVisibility(View.VISIBLE);
                            }
                            tvProcess.setText(process + "%");
                        }
                    }
                }
                break;

                case 3: {
                    DownloadTask item = (DownloadTask) msg.getData().getSerializable("item");
                    if (item != null) {
                        if (materialAdapter != null) {
                            materialAdapter.notifyDataSetChanged();
                        }
                        // A failure is blamed on storage when free space is below the bytes still
                        // to download; otherwise a network toast is shown if the device is
                        // offline.
                        if (DeviceUtils.getSdFreeBytes() < item.fileSize - item.downloadLength) {
                            ResourceToastHelper.showResIdWithDuration(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
                        } else {
                            if (!NetworkUtil.isNetworkAvailable(appContext)) {
                                ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
                break;
                case 4: {
                    int materialId = msg.getData().getInt("materialID");
                    if (materialRecycler != null) {
                        pb = (ProgressBar) materialRecycler.findViewWithTag("pb" + materialId);
                        if (pb != null) {
                            if (pb.getVisibility() != View.GONE) {
                                pb.setVisibility(View.GONE);
                            }
                        }

                        iv = (ImageView) materialRecycler.findViewWithTag("iv_down" + materialId);
                        if (iv != null) {
                            if (iv.getVisibility() != View.GONE) {
                                iv.setVisibility(View.GONE);
                            }
                        }
                    }
                    if (materialAdapter != null) {
                        if (curFx != null) {
                            // The current effect stays selected by fxId while the list is rebuilt.
                            materialAdapter.setSelectedId(curFx.fxId);
                        }
                        materialAdapter.updateItems(buildMaterialList());
                    }
                }
                break;
            }
        }
    };

    @Override
    public synchronized void onError(Exception e, String message, Object userTag) {
        DownloadTask item = (DownloadTask) userTag;
        if (item != null) {
            item.state = 6;
            Bundle bundle = new Bundle();
            bundle.putString("msg", message);
            bundle.putSerializable("item", item);
            Message msg = Message.obtain();
            msg.setData(bundle);
            msg.what = 3;
            downloadHandler.sendMessage(msg);
        }
    }

    @Override
    public void onFinish(Object userTag) {
        DownloadTask item = (DownloadTask) userTag;
        String name = item.sFileName;
        String path = item.sFilePath + File.separator + name;
        String sizePath = path + ".size";
        item.downloadLength = 0;
        Bundle bundle = new Bundle();
        bundle.putInt("materialID", Integer.parseInt(item.materialID));
        Message message = Message.obtain();
        message.setData(bundle);
        message.what = 4;
        downloadHandler.sendMessage(message);
    }

    /**
     * Creates a sticker cell for every effect other than fxType 1 that has a stored matrix,
     * restoring its rotation and matrix. It then realigns the current fxType 2 effect and shows
     * its controls.
     */
    private void initFreePuzzleTokens() {
        // A centre of 0,0 means the puzzle view is not measured yet. The stored temporary centre
        // is used, and the first sticker transform corrects the position.
        if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
            DebugLog.logDebug("xxw2", "initTextFreePuzzleView centerX:" + puzzleView.centerX + "  | centerY:" + puzzleView.centerY);
            DebugLog.logDebug("xxw2", "initTextFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            puzzleView.centerCellAt(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            needsCenterInit = true;
        }

        if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            FxConfig.forceSoftwareRender = true;
            puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
            puzzleView.setVisibility(View.VISIBLE);
            EditableSticker sticker;
            for (FxEntity itemFx : mediaDatabase.getFxU3DEntityList()) {
                if (itemFx.fxType != 1) {
                    if (itemFx.matrix_value != null) {
                        int[] fxRect = {0, 0, itemFx.fx_width, itemFx.fx_height};
                        sticker = puzzleView.addTextCellAt("s", fxRect, 3, 1,
                                itemFx.offset_x, itemFx.offset_y);
                        puzzleView.setStickerListener(new FreePuzzleView.PuzzleTokenListener() {

                            @Override
                            public void onCellEvent(EditableSticker itemFx) {
                                handleTokenSelected(itemFx);
                            }
                        });

                        // Ends holding the last restored effect's position as the default for new
                        // effects, unless a current fxType 2 effect replaces it below.
                        lastOffsetX = itemFx.offset_x;
                        lastOffsetY = itemFx.offset_y;
                        sticker.setPosition(itemFx.id);
                        sticker.setTimeRange((int) (itemFx.startTime * 1000), (int) (itemFx.endTime * 1000));
                        sticker.setTransformListener(new EditableSticker.TransformListener() {
                            @Override
                            public void onTransform(float[] matrix, Matrix newRelativeMatrix) {
                            }
                        });
                        puzzleView.setResetLayout(false);
                        puzzleView.setBorder(fxRect);
                        sticker.setHideBorder(false);
                        sticker.setTimeRange((int) (itemFx.startTime * 1000), (int) (itemFx.endTime * 1000));
                        if (itemFx.rotate_init != 0) {
                            sticker.rotation = itemFx.rotate_init;
                            sticker.active = false;
                        }
                        Matrix m = new Matrix();
                        m.setValues(itemFx.matrix_value);
                        sticker.setMatrix(m);
                    }
                }
            }

            final float playTime = renderView.getCurrentTime();
            if (curFx != null && curFx.fxType == 2) {
                curFx.fxIsFadeShow = 1;
                fxSelected = true;

                puzzleView.getTokenList().selectCellByKey(3, curFx.id);
                // Posted to editorHandler, so its run method executes on the UI thread after 250
                // ms and no new thread is started. An effect laid out for another GL size is
                // re-rendered, realigned, and half a second later reselected through
                // onTimelineSeek.
                final Thread hideTimeLine = new Thread() {
                    @Override
                    public void run() {
                        boolean isAlterScale = true;
                        if (curFx == null) {
                            curFx = mediaDatabase.findFxCell(playTime);
                        }
                        if (curFx != null) {

                            puzzleView.setVisibility(View.VISIBLE);
                            puzzleView.setIsDrawShow(true);

                            if (curFx.fxModifyViewWidth == glViewWidth && curFx.fxModifyViewHeight == glViewHeight) {
                                isAlterScale = false;
                            }

                            if (isAlterScale) {
                                Message msgStyle = new Message();
                                msgStyle.what = 48;
                                editorHandler.sendMessage(msgStyle);
                            }

                            if (curFx.fxModifyViewWidth != glViewWidth || curFx.fxModifyViewHeight
                                    != glViewHeight) {
                                applyFreeCellMatrix(false);
                            }
                            applyFreeCellMatrix(false);
                            if (isAlterScale) {
                                editorHandler.postDelayed(new Thread() {
                                    public void run() {
                                        onTimelineSeek(false, playTime);
                                    }
                                }, 500);
                            }
                        }
                    }
                };
                editorHandler.postDelayed(hideTimeLine, 250);

                lastOffsetX = curFx.offset_x;
                lastOffsetY = curFx.offset_y;
            }
        }

        updateFxState(curFx, false);
    }

    /**
     * Puts the sticker cells where the effects should be at the current time on the current
     * surface size. Positions are scaled from the size each effect was laid out for; flag true
     * also re-renders every effect.
     */
    private void applyFreeCellMatrix(boolean flag) {

        EditableSticker token = puzzleView.getTokenList().getSelectedCell();

        if (token == null || curFx == null) {
            return;
        }

        float modifyWidth = curFx.fxModifyViewWidth == 0 ? glViewWidth : curFx.fxModifyViewWidth;
        float modifyHeight = curFx.fxModifyViewHeight == 0 ? glViewHeight : curFx.fxModifyViewHeight;
        // The cell scale is the smaller axis ratio. An effect laid out at 1080×1080 now shown at
        // 1080×607 gives min(1, 0.562) = 0.562.
        float scale = Math.min(glViewWidth / modifyWidth, glViewHeight / modifyHeight);
        PointF center;
        float currentTime = renderView.getCurrentTime();
        // Other effects visible now that have a motion path get their cells moved to the scaled
        // path position. This briefly changes the selected cell, and curFx is selected again
        // afterwards.
        for (FxEntity item : mediaDatabase.getFxU3DEntityList()) {
            item.fxIsFadeShow = 0;
            if (item.id != curFx.id && item.moveDragList.size() != 0) {
                if (currentTime >= item.startTime && currentTime < item.endTime) {
                    puzzleView.getTokenList().selectCellByKey(3, item.id);
                    float itemX = item.offset_x;
                    float itemY = item.offset_y;
                    if (item.moveDragList.size() > 0) {
                        FxMoveDragEntity drmItem = findMoveDragAt(item, currentTime);
                        if (drmItem != null) {
                            itemX = drmItem.posX;
                            itemY = drmItem.posY;
                        }
                    }
                    itemX = itemX * glViewWidth / modifyWidth;
                    itemY = itemY * glViewHeight / modifyHeight;

                    center = token.getCenter();
                    if ((int) center.x != (int) itemX || (int) center.y != (int) itemY) {
                        puzzleView.centerCellAt(itemX, itemY);
                    }
                }
            }
        }

        curFx.fxIsFadeShow = 1;
        puzzleView.getTokenList().selectCellByKey(3, curFx.id);

        float offset_x = curFx.offset_x;
        float offset_y = curFx.offset_y;
        FxMoveDragEntity drmItem = null;
        if (curFx.moveDragList.size() > 0) {
            drmItem = findMoveDragAt(curFx, currentTime);
            if (drmItem != null) {
                offset_x = drmItem.posX;
                offset_y = drmItem.posY;
            }
        }

        float fx = offset_x * glViewWidth / modifyWidth;
        float fy = offset_y * glViewHeight / modifyHeight;
        center = token.getCenter();
        boolean isChanged = false;
        // 对比整数比对浮点数，避免了由于精度误差导致的判断错误
        if ((int) center.x != (int) fx || (int) center.y != (int) fy) {
            isChanged = true;
            puzzleView.centerCellAt(fx, fy);
        }

        if (scale != 1) {

            isChanged = true;
            puzzleView.scaleAndRotateCell(scale, scale, 0);
        }
        // After a change the effect records the new size and multiplied scale, so a second call
        // computes a scale of 1 and does not shrink it again. The sticker matrix is copied only
        // when no path position applied.
        if (isChanged) {
            if (curFx.fxModifyViewWidth != glViewWidth || curFx.fxModifyViewHeight != glViewHeight) {

                curFx.fxScale = curFx.fxScale * scale;
                curFx.fxModifyViewWidth = glViewWidth;
                curFx.fxModifyViewHeight = glViewHeight;
            }
            if (drmItem == null) {
                token.getMatrix().getValues(curFx.matrix_value);
            }
        }
        if (flag) {
            DebugLog.logInfo("SubtitleByStyle", "setFreeCellMatrix() curFx.fxIsFadeShow:" + curFx.fxIsFadeShow);

            Message message = new Message();
            message.what = 48;
            editorHandler.sendMessage(message);
        }
    }

    public void handleTokenSelected(EditableSticker subtitle) {
    }

    /**
     * Returns the motion path segment for a time, or null for no effect or an empty path. Times
     * before the first segment give the first and times after the last give the last. In between
     * it returns the first segment whose end is past the time: with [1,2] and [2,3.5], 2.7 s gives
     * the second.
     */
    private FxMoveDragEntity findMoveDragAt(FxEntity itemFx, float currentTime) {
        if (itemFx == null) {
            return null;
        }

        int size = itemFx.moveDragList.size();
        if (size > 0) {
            FxMoveDragEntity first = itemFx.moveDragList.get(0);
            if (currentTime <= first.startTime) {
                return first;
            }

            float preEndTime = first.startTime;

            FxMoveDragEntity end = itemFx.moveDragList.get(--size);
            if (currentTime >= end.endTime) {
                return end;
            }

            for (FxMoveDragEntity item : itemFx.moveDragList) {
                if (currentTime >= preEndTime && currentTime < item.endTime) {
                    return item;
                }
                preEndTime = item.endTime;
            }
        }

        return null;
    }

    /**
     * Posted, so the code 50 worker thread can call it; the dialog is dismissed on the UI thread.
     */
    private void dismissLoadingDialog() {
        editorHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ConfigFxActivity.this != null && !ConfigFxActivity.this.isFinishing()
                            && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs at most once per activity instance, and only when the preference allows. After the
     * configured delay the tip is shown only if the window still has focus.
     */
    private void showPreciseTimeTip() {
        if (fxTipShown) {
            return;
        }
        fxTipShown = true;

        if (VideoEditorPrefs.shouldShowClickFastSettingWithFx(this)) {
            int delay = getResources().getInteger(R.integer.popup_delay_time);
            timelineHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && windowFocused) {
                        TipPopup.show(ConfigFxActivity.this, durationButton,
                                R.string.set_precise_time, 0, 5, 3, null);
                    }
                }
            }, delay);
        }
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the preview while it plays pauses it and selects the effect under the
                // playhead, showing and realigning its cell.
                case R.id.conf_preview_container:
                    if (!fxLocked && renderView != null) {
                        fxSelected = true;
                        selectedFxId = 0;
                        if (renderView.isPlaying()) {
                            togglePreview(true);
                            curFx = timelineView.selectEntityAtPlayhead(true);
                            updateFxState(curFx, false);

                            if (curFx != null && curFx.fxType == 2) {
                                puzzleView.setVisibility(View.VISIBLE);

                                puzzleView.getTokenList().selectCellByKey(3, curFx.id);
                                applyFreeCellMatrix(true);
                                puzzleView.setIsDrawShow(true);

                                mediaDatabase.updateFxSort(curFx);
                            }
                        }
                    }
                    break;

                case R.id.conf_add_music:
                    if (fxLocked == false && renderView != null && renderManager != null) {
                        if (renderView.isPlaying()) {
                            ResourceToastHelper.showResId(R.string.voice_info1);
                            return;
                        }
                        List<FxEntity> list = mediaDatabase.getFxU3DEntityList();
                        // Same effect cap as for a material returned from the store screen.
                        int limit = VideoEditorApplication.isProVersion() ? 20 : 10;
                        if (list != null && list.size() >= limit) {
                            if (VideoEditorApplication.isProVersion()) {
                                ResourceToastHelper.showResIdWithDuration(R.string.fx_num_limit_pro, -1, Toast.LENGTH_LONG);
                            } else if (VideoEditorApplication.isTrialMode()) {
                                ResourceToastHelper.showResIdWithDuration(R.string.fx_num_limit, -1, Toast.LENGTH_LONG);
                            } else {
                                MaterialLauncher.openStore(appContext, -1000001);
                            }
                            return;
                        }

                        // A popup opens only when the database reports space from the playhead for
                        // the timeline duration.
                        boolean found = mediaDatabase.requestFxU3DSpace(timelineView.getMsecForTimeline(),
                                timelineView.getDurationMsec());
                        if (found) {
                            showFxPopup(v);
                            selectedFxId = 0;
                        } else {
                            ResourceToastHelper.showResId(R.string.timeline_not_space);
                            DebugLog.logInfoWithContext("temp", ConfigFxActivity.this, "CLICK_FX_ADD_FX_U3D_NO_SPACE");
                        }
                    }
                    break;
                case R.id.conf_del_music:
                    if (!fxLocked) {
                        if (renderView != null) {
                            if (renderView.isPlaying()) {
                                ResourceToastHelper.showResId(R.string.voice_info1);
                                return;
                            }
                            hasChanges = true;
                            selectedFxId = 0;
                            removeCurrentFx();
                        }
                    }
                    break;
                // The mute button is disabled for one second to ignore repeat taps, and pauses
                // playback if it is running.
                case R.id.bt_video_sound_mute:
                    if (renderView != null) {
                        muteButton.setEnabled(false);
                        muteButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                muteButton.setEnabled(true);
                            }
                        }, 1000);

                        if (renderView.isPlaying()) {
                            togglePreview(true);
                        }
                    }
                    break;
                case R.id.conf_btn_preview:
                    if (fxLocked == true) {
                        break;
                    }

                    if (null != renderView) {
                        fxSelected = false;
                        selectedFxId = 0;

                        // Starting preview hides every cell so they do not cover the playing
                        // effects.
                        if (renderView.isPlaying() == false) {
                            puzzleView.setVisibility(View.GONE);
                            puzzleView.setIsDrawShowAll(false);
                            togglePreview(false);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Handles render events and re-render requests on the UI thread. Every code is ignored until
     * both the render view and FxDataManager exist.
     */
    private class EditorHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            if (renderView == null || renderManager == null) {
                return;
            }

            switch (msg.what) {
                // Code 0 first ends a locked fxType 1 preview by pausing sound and returning to
                // the effect start; a check 250 ms later corrects the playhead if it moved.
                case 0: {
                    if (fxLocked && curFx != null) {
                        fxLocked = false;
                        pauseFxSound();
                        seekToTime(curFx.startTime);
                        final int pos = (int) (curFx.startTime * 1000);
                        timelineView.setTimelineMsec(pos, true);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(pos));
                        busy = false;
                        editorHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (timelineView.getMsecForTimeline() != pos) {
                                    timelineView.setTimelineMsec(pos, false);
                                    updateFxState(curFx, false);
                                }
                            }
                        }, 250);
                        break;
                    }
                    // An active drag recording is closed: the recorded path is copied into an
                    // empty effect path and the effect is stretched to 10 ms before the total
                    // length.
                    if (isDragging) {
                        isDragging = false;
                        puzzleView.setVisibility(View.GONE);
                        if (curFx.moveDragList.size() == 0) {
                            curFx.moveDragList.addAll(dragEntities);
                        }
                        curFx.endTime = renderManager.getFxData().getPlaybackSpeed() - 0.01f;
                        curFx.gVideoEndTime = (int) (curFx.endTime * 1000);
                        puzzleView.exitSelectionMode();
                        EditableSticker token = puzzleView.getTokenList().getSelectedCell();
                        if (token != null) {
                            token.setTimeRange(curFx.gVideoStartTime, curFx.gVideoEndTime);
                        }
                        ResourceToastHelper.showResId(R.string.move_drag_video_play_stop);
                        dragEntities = null;
                        curDragEntity = null;
                    }
                    // Resets play state and selects the effect at time 0, then rewinds effect
                    // audio to 0.
                    fxLocked = false;
                    renderView.resetPlayState();
                    previewButton.setVisibility(View.VISIBLE);
                    puzzleView.setVisibility(View.VISIBLE);
                    curFx = timelineView.decodeFrame(0);
                    if (curFx != null && curFx.fxType == 3) {
                        puzzleView.getTokenList().selectCellByKey(3, curFx.id);
                        applyFreeCellMatrix(true);
                        fxSelected = true;
                        puzzleView.setIsDrawShow(true);
                    } else {
                        puzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.dragSelect = false;
                    timelineView.setCurFxU3DEntity(curFx);
                    updateFxState(curFx, true);
                    if (fxSoundService != null) {
                        fxSoundService.seekAudio(0, false);
                    }
                    break;
                }
                // Code 3 carries cur_time and total_time in seconds. It moves the playhead, stops
                // a locked preview at its effect end, and refreshes the frame when play crosses a
                // clip boundary.
                case 3: {
                    Bundle dataBundle = msg.getData();
                    float cur_time = dataBundle.getFloat("cur_time");
                    float total_time = dataBundle.getFloat("total_time");

                    int currentPlayTime = (int) (cur_time * 1000);
                    // One millisecond short of the end counts as the end: a total of 30.0 s makes
                    // 29999 ms read as 30000.
                    if (currentPlayTime == (int) (total_time * 1000) - 1) {
                        currentPlayTime = (int) (total_time * 1000);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.setTimelinePos(currentPlayTime);
                    }

                    DebugLog.logInfo(tag, "FX_STATE_PLAY_UPDATE_CURRENT_TIME=======>" + cur_time + "--->" + currentPlayTime);

                    seekText.setText("" + SystemUtility.getTimeMinSecFormt(currentPlayTime));
                    // A time of 0 ends a locked preview at the effect start, or else resets the
                    // playhead to 0 and resyncs the decoder.
                    if (cur_time == 0) {
                        if (!renderView.isPlaying()) {
                            if (fxSoundService != null) {
                                fxSoundService.stopPlay();
                            }
                        }
                        if (fxLocked == true && curFx != null) {

                            fxLocked = false;
                            busy = false;
                            renderView.pausePlayback();

                            seekToTime(curFx.startTime);
                            int pos = (int) (curFx.startTime * 1000);
                            timelineView.setTimelineMsec(pos, false);
                            seekText.setText("" + SystemUtility.getTimeMinSecFormt(pos));
                        } else {
                            fxLocked = false;

                            timelineView.setTimelineMsec(0, false);
                            seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                            FxEntity entity = timelineView.selectEntityAtPlayhead(true);
                            updateFxState(entity, false);
                            seekPreparedVideo(cur_time);

                        }
                    } else if (renderView.isPlaying()) {
                        timelineView.setTimelineMsec(currentPlayTime, false);

                        if (fxLocked == true && curFx != null) {

                            // A locked preview stops at the effect end, or within 0.1 s of the
                            // total length, and returns to the effect start.
                            if (cur_time >= curFx.endTime
                                    || cur_time >= total_time - 0.1f) {
                                fxLocked = false;
                                renderView.pausePlayback();
                                pauseFxSound();
                                seekToTime(curFx.startTime);
                                timelineView.setTimelineMsec(
                                        (int) (curFx.startTime * 1000),
                                        true);
                                busy = false;
                            }

                        } else {

                            FxEntity entity = timelineView.selectEntityAtPlayhead(false);
                            updateFxState(entity, false);
                        }
                    }

                    // On a clip change the frame is refreshed: a video-to-image change also stops
                    // the video, and an image-to-image change only refreshes. Other changes, and
                    // indexes outside the clip list, do nothing.
                    if (!fxLocked) {
                        int clip1 = Integer.valueOf(renderManager
                                .getClipIndexByTime(cur_time));
                        if (lastClipIndex != clip1) {

                            ArrayList<MediaClipEntity> clips = renderManager
                                    .getFxData().getClipList();
                            if (lastClipIndex >= 0
                                    && clips.size() - 1 >= lastClipIndex
                                    && clip1 >= 0
                                    && clips.size() - 1 >= clip1) {
                                MediaClipEntity lastclip = clips
                                        .get(lastClipIndex);
                                MediaClipEntity clip2 = clips.get(clip1);
                                if (lastclip.type == FxClipType.Video
                                        && clip2.type == FxClipType.Image) {

                                    renderView.stopVideoStatic();
                                    renderView.refreshFrame();
                                } else if (lastclip.type == FxClipType.Image
                                        && clip2.type == FxClipType.Image) {

                                    renderView.refreshFrame();

                                }
                            }

                            lastClipIndex = clip1;
                        }
                    }
                    break;
                }
                // Code 8 comes from rebuildGlView. It loads the database into the new manager once
                // the window is ready and resumes a locked preview.
                case 8:
                    if (windowReady) {
                        renderManager.setMediaDatabase(mediaDatabase);
                        renderManager.resetData(true, 0);
                        renderView.setTrackIndex(1);
                        busy = false;
                        if (fxLocked == true) {

                            editorHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    renderView.resumePlayback();
                                    resumeFxSound();
                                }
                            });
                        }
                    }
                    break;
                // Code 26 realigns the decoder to the render time.
                case 26: {
                    Bundle fxBundle = msg.getData();
                    boolean isRenderRendering = fxBundle.getBoolean("state");
                    seekPreparedVideo(renderView.getCurrentTime());
                    break;
                }
                // Code 48 re-renders every effect on the UI thread.
                case 48:
                    if (updatingTimeline == true || renderManager == null) {
                        break;
                    }
                    updatingTimeline = true;
                    renderManager.changeFxU3D(mediaDatabase);
                    updatingTimeline = false;

                    busy = false;
                    break;
                // Code 49 re-renders only curFx, or everything when there is none.
                case 49:
                    if (updatingTimeline == true || renderManager == null) {
                        break;
                    }
                    updatingTimeline = true;
                    if (curFx == null) {
                        renderManager.changeFxU3D(mediaDatabase);
                    } else {
                        renderManager.changeFxU3DAtPosition(mediaDatabase, curFx.id, false);
                    }
                    updatingTimeline = false;

                    busy = false;
                    break;
                // Code 50 re-renders on a worker thread behind a progress dialog, posting playback
                // resume and dialog dismissal back to the UI thread.
                case 50:
                    if (loadingDialog == null) {
                        loadingDialog = ProgressWheelDialog.createProgressDialog(ConfigFxActivity.this);
                    }

                    if (loadingDialog.isShowing() == false) {
                        loadingDialog.show();
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (curFx == null) {
                                renderManager.changeFxU3D(mediaDatabase);
                            } else {
                                renderManager.changeFxU3DAtPosition(mediaDatabase, curFx.id, false);
                            }

                            busy = false;
                            if (fxLocked == true) {

                                editorHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        renderView.resumePlayback();
                                        resumeFxSound();
                                    }
                                });
                            }
                            dismissLoadingDialog();
                        }
                    }).start();

                    break;
                // Code 51 re-renders the removed effect's id with the removal flag set, and clears
                // updatingTimeline.
                case 51: {
                    int fxId = (Integer) msg.obj;
                    renderManager.changeFxU3DAtPosition(mediaDatabase, fxId, true);
                    updatingTimeline = false;
                    break;
                }
            }
        }
    }

}
