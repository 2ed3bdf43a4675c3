package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.adapter.BgSelectAdapter;
import com.syvirel.lyricalvideomaker.adapter.ClipListAdapter;
import com.syvirel.lyricalvideomaker.adapter.EditAdvanceAdapter;
import com.syvirel.lyricalvideomaker.effect.BadgeNotifier;
import com.syvirel.lyricalvideomaker.event.Event;
import com.syvirel.lyricalvideomaker.event.EventListener;
import com.syvirel.lyricalvideomaker.helper.EditorHelper;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.service.FxSoundService;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.MSeekbarNew;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;
import com.syvirel.lyricalvideomaker.view.dialog.ColorPickerDialog;
import hl.productor.player.DisplayConfig;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.bean.LyricItem;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.materialdownload.DeviceUtils;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.CrashReporter;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.syvirel.lyricalvideomaker.view.VerticalProgressBar;
import hl.productor.fxlib.FxClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.VideoEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import org.stagex.danmaku.helper.SystemUtility;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.PermissionUtil;
import com.obsavel.videoeditor.activity.Tools;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.widget.Toast;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvirel.lyricalvideomaker.adapter.SlidingFxAdapter;
import com.syvirel.lyricalvideomaker.ads.AdUnitIds;
import com.syvirel.lyricalvideomaker.util.ProVersion;
import android.Manifest;
import android.graphics.Color;
import android.net.Uri;
import com.syvirel.lyricalvideomaker.model.ThirdPartUtil;
import com.syvirel.lyricalvideomaker.util.TraceUtil;
import org.dradelor.videoeditor.database.DraftBoxEntity;
import java.io.File;
import org.dradelor.videoeditor.database.FxTitleEntity;
import android.media.MediaPlayer;
import android.widget.AdapterView;
import com.syvirel.lyricalvideomaker.model.FxThemeU3DEntity;
import com.syvirel.lyricalvideomaker.model.TimelineItem;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.SoundEntity;
import android.view.MenuInflater;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import com.syvirel.lyricalvideomaker.tool.TipPopup;
import java.util.List;
import android.graphics.BitmapFactory;
import android.view.Menu;
import com.syvirel.lyricalvideomaker.event.EventCenter;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import org.json.JSONArray;
import org.dradelor.videoeditor.database.VideoEditData;
import com.syvirel.lyricalvideomaker.model.FxFilterEntity;
import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.ads.InterstitialAdManager;
import android.content.DialogInterface;
import android.view.KeyEvent;
import com.syvirel.lyricalvideomaker.bean.GeometryRect;
import com.syvirel.lyricalvideomaker.tool.DisplayUtil;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import com.syvirel.lyricalvideomaker.tool.MarginDialog;
import com.syvirel.lyricalvideomaker.util.StringUtils;
import org.stagex.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import android.widget.EditText;
import com.syvirel.lyricalvideomaker.model.FxThemeU3DEffectEntity;
import com.syvirel.lyricalvideomaker.model.TransformParams;
import com.adss.Utility;
import com.syvirel.lyricalvideomaker.file.BitmapHelper;

// Video editor activity
public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    /**
     * Reaches the activity through the outer instance, so it acts on the activity that created it.
     */
    private class EditorEventListener implements EventListener {
        @Override
        public void onEvent(Event event) {
            switch (event.getType()) {
                // Only event types 6 through 9 refresh the theme adapter. Every other type falls
                // to the default branch and is ignored, so a new type that should refresh must be
                // added here.
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorActivity.this.refreshThemeAdapter();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * These statics are shared by every instance of the activity and keep their values after it
     * finishes, so a new instance starts with whatever the previous one left.
     */
    public static int previewState;
    public static int currentTool;
    public static Context appContext;
    /**
     * A single static slot: assigning a newer activity replaces the older reference.
     */
    public static EditorActivity instance;
    public static Bitmap cachedBitmap = null;
    /**
     * musicIconResIds, musicLabelResIds and musicItemPaths are read by the same index. All three
     * must keep the same length (2) and the same order.
     */
    public static int[] musicIconResIds = {com.syvirel.lyricalvideomaker.R.drawable.icon_music_local,
            com.syvirel.lyricalvideomaker.R.drawable.icon_effect_none};
    public static int[] musicLabelResIds = {com.syvirel.lyricalvideomaker.R.string.music_preload_loacal,
            com.syvirel.lyricalvideomaker.R.string.effectnone};
    public static String[] musicItemPaths = {"", ""};
    /**
     * Ten names read by position. Inserting or reordering one shifts the index of every entry
     * after it.
     */
    public static String[] transKeys = {"OUTPUT_TRANS_NONE", "OUTPUT_TRANS_CLOCK", "OUTPUT_TRANS_IRIS_INOUT",
            "OUTPUT_TRANS_DISSOLUTION", "OUTPUT_TRANS_SHUTTERS", "OUTPUT_TRANS_DISSOLVE", "OUTPUT_TRANS_REDUCE",
            "OUTPUT_TRANS_RIGHT", "OUTPUT_TRANS_WHITE", "OUTPUT_TRANS_BLACK"};
    /**
     * Index-aligned with toolLabelResIds, so entry i's icon and label name the same tool. For
     * example, index 6 pairs the layer icon with the pip label, and index 11 pairs the dub icon
     * with the sound label. Both arrays hold 12 entries and must change together.
     */
    public static int[] toolIconResIds = {com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_resolutionnew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_timenew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_zoomnew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_rotatenew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_musicnew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_textnew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_layernew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_filternew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_transition_new,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_slowmotionnew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_reversenew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_dubnew};
    /**
     * The same twelve tools as toolIconResIds in a different order, index-aligned with
     * videoToolLabelResIds. For example, slow motion with the clip_ff label sits at index 2 here
     * but at index 9 in the other pair, so an index from one pair is not valid in the other.
     */
    public static int[] videoToolIconResIds = {com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_resolutionnew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_timenew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_slowmotionnew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_reversenew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_musicnew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_textnew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_zoomnew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_rotatenew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_layernew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_filternew,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_transition_new,
            com.syvirel.lyricalvideomaker.R.drawable.ic_proeditor_dubnew};
    /**
     * Eleven entries, so its length differs from the twelve-entry tool arrays and its indices do
     * not line up with theirs.
     */
    public static int[] mainToolLabelResIds = {com.syvirel.lyricalvideomaker.R.string.toolbox_clip_edit,
            com.syvirel.lyricalvideomaker.R.string.editor_text,
            com.syvirel.lyricalvideomaker.R.string.editor_fx,
            com.syvirel.lyricalvideomaker.R.string.editor_gif,
            com.syvirel.lyricalvideomaker.R.string.toolbox_multi_music,
            com.syvirel.lyricalvideomaker.R.string.editor_sticker,
            com.syvirel.lyricalvideomaker.R.string.editor_title_trans,
            com.syvirel.lyricalvideomaker.R.string.toolbox_fx,
            com.syvirel.lyricalvideomaker.R.string.toolbox_sound,
            com.syvirel.lyricalvideomaker.R.string.editor_draw,
            com.syvirel.lyricalvideomaker.R.string.editor_addclip};
    public static int[] toolLabelResIds = {com.syvirel.lyricalvideomaker.R.string.editor_aspectratio,
            com.syvirel.lyricalvideomaker.R.string.editor_duration,
            com.syvirel.lyricalvideomaker.R.string.editor_clip_zoom,
            com.syvirel.lyricalvideomaker.R.string.editor_rotate,
            com.syvirel.lyricalvideomaker.R.string.toolbox_music,
            com.syvirel.lyricalvideomaker.R.string.editor_text,
            com.syvirel.lyricalvideomaker.R.string.editor_pip,
            com.syvirel.lyricalvideomaker.R.string.editor_title_filter,
            com.syvirel.lyricalvideomaker.R.string.editor_title_trans,
            com.syvirel.lyricalvideomaker.R.string.editor_clip_ff,
            com.syvirel.lyricalvideomaker.R.string.main_reverse,
            com.syvirel.lyricalvideomaker.R.string.toolbox_sound};
    public static int[] videoToolLabelResIds = {com.syvirel.lyricalvideomaker.R.string.editor_aspectratio,
            com.syvirel.lyricalvideomaker.R.string.editor_duration,
            com.syvirel.lyricalvideomaker.R.string.editor_clip_ff,
            com.syvirel.lyricalvideomaker.R.string.main_reverse,
            com.syvirel.lyricalvideomaker.R.string.toolbox_music,
            com.syvirel.lyricalvideomaker.R.string.editor_text,
            com.syvirel.lyricalvideomaker.R.string.editor_clip_zoom,
            com.syvirel.lyricalvideomaker.R.string.editor_rotate,
            com.syvirel.lyricalvideomaker.R.string.editor_pip,
            com.syvirel.lyricalvideomaker.R.string.editor_title_filter,
            com.syvirel.lyricalvideomaker.R.string.editor_title_trans,
            com.syvirel.lyricalvideomaker.R.string.toolbox_sound};
    /**
     * Null until assigned, so every reader must handle null.
     */
    public static Intent launchIntent = null;
    /**
     * Both dimensions stay 0 until assigned. A ratio computed from them before that would divide
     * by zero.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Starts true and, being static, is not reset when a new instance is created.
     */
    public static boolean firstLoad = true;
    int glWidth;
    int glHeight;
    private int selectedToolIndex;
    private RelativeLayout glContainer;
    private HorizontalListView advanceListView;
    private EditAdvanceAdapter advanceAdapter;
    private TextView toolTitleText;
    private MSeekbarNew progressSeekBar;
    private Button playButton;
    private RelativeLayout editorLayout;
    private LinearLayout bottomToolLayout;
    private LinearLayout advanceToolLayout;
    private RelativeLayout previewLayout;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout musicLayout;
    private LinearLayout textLayout;
    private LinearLayout fxLayout;
    private LinearLayout stickerLayout;
    private LinearLayout soundLayout;
    private HorizontalListView musicListView;
    private EditAdvanceAdapter musicAdapter;
    private HorizontalListView clipListView;
    private ClipListAdapter clipAdapter;
    private String musicPath;
    private RadioGroup modeRadioGroup;
    private ImageView navIndicator;
    private RelativeLayout seekBarLayout;
    private LinearLayout volumeLayout;
    private RelativeLayout glParentLayout;
    private boolean isGlReady;
    private RelativeLayout timelineLayout;
    private MSeekbarNew timelineSeekBar;
    private TextView curTimeText;
    private TextView totalTimeText;
    private Button muteButton;
    private Button addClipButton;
    private Button undoButton;
    private Button redoButton;
    private boolean isPlaying;
    private boolean isExporting;
    private Handler uiHandler;
    private boolean isSeeking;
    private HorizontalListView fxListView;
    private EditAdvanceAdapter fxAdapter;
    private Button fxButton;
    private boolean hasMusic;
    private boolean hasSound;
    private ProgressWheelDialog progressDialog;
    private int clipIndex;
    private RadioButton editRadioButton;
    private RadioButton musicRadioButton;
    private RadioButton textRadioButton;
    private RadioButton fxRadioButton;
    private Toolbar toolbar;
    private ColorPickerDialog colorPicker;
    private AdView adView;
    private LinearLayout adLayout;
    private String editorType;
    private PopupWindow clipSelectPopup;
    private LinearLayout musicHintLayout;
    private TextView videoVolumeText;
    private TextView musicVolumeText;
    private SeekBar volumeSeekBar;
    private BadgeNotifier badgeNotifier;
    private boolean isBadgeShown;
    private EditorEventListener eventListener;
    private boolean isTouching;
    private long touchDownTime;
    private long touchUpTime;
    private boolean isLongPress;
    private int viewLeft;
    private int viewTop;
    private int viewRight;
    private int viewBottom;
    private final String logTag = "EditorActivity";
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    private int toolMode;
    private DisplayConfig displayConfig;
    private int seekPosition;
    public boolean isActive;
    private boolean isFirstPlay;
    private int playPosition;
    private boolean isPaused;
    private int pendingIndex;
    private String[] eventNames = new String[]{"CLICK_EDITOR_SCREEN_MUSIC_LOCAL", "CLICK_EDITOR_SCREEN_MUSIC_NONE",
            "CLICK_EDITOR_SCREEN_MUSIC_HOLIDAY", "CLICK_EDITOR_SCREEN_MUSIC_SMILE",
            "CLICK_EDITOR_SCREEN_MUSIC_HAPPY",
            "CLICK_EDITOR_SCREEN_MUSIC_REMEMBER", "CLICK_EDITOR_SCREEN_MUSIC_PARTY",
            "CLICK_EDITOR_SCREEN_MUSIC_LOVE"};
    private FxDataManager fxDataManager;
    private boolean isModified;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private int clipCount;
    private int totalDuration;
    private String projectName = "";
    private PowerManager.WakeLock wakeLock;
    private float touchX;
    private float touchY;
    private float scale;
    private int rotation;
    private boolean isRotating;
    private boolean activityVisible;
    private boolean exportLocked;
    private String exportPath;
    private int exportQuality;
    private boolean isMuted;
    private boolean isFromShare;
    private EditorHelper editorHelper;
    private int selectedLayer;
    private ProgressWheelDialog loadingDialog;
    private boolean isDragging;
    private int dragClipIndex;
    private boolean isFirstResume;
    private boolean isTrimMode;
    private boolean isDubMode;
    private boolean exportEnabled;
    boolean isSharing;
    ResolveInfo shareTarget;
    int selectedExportIndex;
    Dialog exportDialog;
    boolean isWaiting;
    private float textSize;
    private int displayWidth;
    private int displayHeight;
    private float lastTouchX;
    private float lastTouchY;
    float x;
    float y;
    int touchCount;
    float touchDistance;
    private boolean isScaling;
    private int scaleMode;
    /**
     * Final with no initializer, so every constructor must assign it. The reference cannot be
     * swapped later.
     */
    Handler handler;
    boolean isPreparing;
    private boolean isAudioBound;
    private boolean isFxBound;
    private boolean isVoiceBound;
    private int retryCount;
    private float playSpeed;
    private ServiceConnection audioConnection;
    private ServiceConnection fxSoundConnection;
    private ServiceConnection voiceConnection;
    /**
     * These three ids are final with no initializer, so every constructor must assign each of them
     * once.
     */
    private int audioMessageId;
    private int fxMessageId;
    private int voiceMessageId;
    int lastPlayPos;
    int offsetX;
    int offsetY;
    int previewWidth;
    int previewHeight;
    int previewMargin;
    private boolean isExportStarted;
    private boolean isExportFinished;
    Dialog batchDialog;
    SeekBar batchSeekBar;
    TextView batchTextView;
    boolean isBatchApplied;
    boolean isBatchChanged;
    private Handler mainHandler;
    boolean isDirty;
    private int lastSeekProgress;
    private int seekMax;
    private View.OnClickListener toolClickListener;
    private long lastClickTime;
    private long clickInterval;
    private View.OnTouchListener seekBarTouchListener;
    private BgSelectAdapter backgroundAdapter;
    private Dialog backgroundDialog;
    private RadioGroup backgroundRadioGroup;
    public static int appResolvedFlag;
    public static int lastToolMode;
    public static int[] iconResIds = new int[]{R.drawable.icon_music_local, R.drawable.icon_effect_none};
    public static int[] labelResIds = new int[]{R.string.music_preload_loacal, R.string.effectnone};
    public static int editorMode = 0;
    public static int editorSubMode = 0;
    /**
     * Static and one-shot, cleared by message 18 and restored by the reload in message 8 or
     * message 54.
     */
    public static boolean allowDurationUpdate = true;
    private int curProgressMs;
    private LinearLayout bottomLayout;
    private TextView timeBar2Text;
    private HorizontalListView effectListView;
    private SlidingFxAdapter effectAdapter2;
    private boolean autoPlayEnabled;
    private boolean hasVoice;
    private int contestId;
    private boolean canUse1080Pro;
    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private int musicIndex = 0;
    private DisplayConfig player = null;
    private int themeIndex = 0;
    public boolean isUpdatingMute = false;
    private boolean isFirstLoad = true;
    private int filterIndex = 0;
    private int selectedMusicPosition = -1;
    private FxDataManager clipManager = null;
    private boolean isMusicChanged = false;
    private int exportFormat = 0;
    private String lastStateTag = "false";
    private float playTime = 0.0F;
    private float lastPreparedTime = 0.0F;
    private int curClipIndex = -1;
    private boolean isExported = false;
    private boolean isSaved = false;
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
    ResolveInfo shareResolveInfo = null;
    int shareIndex = 0;
    Dialog shareDialog = null;
    boolean isShareClicked = false;
    private float scaleFactor = 0.0F;
    private int touchStartX = 0;
    private int touchStartY = 0;
    private float downX = 0.0F;
    private float downY = 0.0F;
    int encodeState = 0;
    float alpha = 0.0F;
    private int longPressIndex = 0;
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
    boolean exportFinished = false;
    boolean exportActive = false;
    private Handler materialHandler;
    boolean isToolOpen = false;
    private int listScrollX = 0;
    private int listScrollY = 0;
    private View.OnClickListener emptyClickListener;
    private long lastTouchTime = 0L;
    private View.OnTouchListener longPressTouchListener;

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
                        startPlayback();
                        playTime = 0.0F;
                        curClipIndex = -1;
                        setCurrentClip(0, true);
                        progressSeekBar.setProgress(0.0f);
                        if (audioService != null) {
                            audioService.seekAudio2(0, false);
                        }
                        if (voiceService != null) {
                            voiceService.updatePosition(0, false);
                        }
                        if (fxSoundService != null) {
                            fxSoundService.seekAudio(0, false);
                        }
                        // When isLocked is set, the reset seeks to the current clip's trim start
                        // instead of restarting the player. The flag is cleared, so this happens
                        // only once.
                        if (isLocked) {
                            isLocked = false;
                            player.seekTo(0f);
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
                            curProgressMs = (int) (player.getCurrentTime() * 1000);
                            if (audioService != null) {
                                audioService.setTimelinePosition(curProgressMs);
                                audioService.setVideoTimeline(clipManager, curProgressMs);
                            }
                            if (voiceService != null) {
                                voiceService.setTimelinePosition(curProgressMs);
                            }
                            if (fxSoundService != null) {
                                fxSoundService.setTimelinePos(curProgressMs);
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
                            clipManager.setSelectClipState(false);
                            // On a clip change, a video followed by an image stops the video and
                            // clears its path. Both indices are range-checked first.
                            if (curClipIndex != tmp_cur_clip_index) {
                                DebugLog.logInfo("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                        + curClipIndex + "index:" + tmp_cur_clip_index + "fx_play_cur_time:" + playTime);
                                ArrayList<MediaClipEntity> clips = clipManager.getFxData().getClipList();
                                if (curClipIndex >= 0 && clips != null && clips.size() - 1 >= curClipIndex
                                        && tmp_cur_clip_index >= 0 && clips.size() - 1 >= tmp_cur_clip_index) {
                                    try {
                                        MediaClipEntity clipCur = clips.get(curClipIndex);
                                        MediaClipEntity clipNew = clips.get(tmp_cur_clip_index);
                                        if (clipCur != null && clipNew != null) {
                                            if (clipCur.type == FxClipType.Video && clipNew.type == FxClipType.Image) {
                                                player.stopVideoStatic();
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
                        player.getCurrentTime();
                        player.seekTo(playTime);
                        syncServices(-1);
                        int tmp_cur_clip_index = clipManager.getClipIndexByTime(playTime);
                        ArrayList<MediaClipEntity> clips = clipManager.getFxData().getClipList();
                        if (clips == null) {
                            break;
                        }
                        // A negative index, as left by message 0, is rebuilt from the player's
                        // time. setPlayTime has already run, so this gives the index for the new
                        // drag position.
                        if (curClipIndex < 0) {
                            curClipIndex = clipManager.getClipIndexByTime(player.getCurrentTime());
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
                            player.stopVideoStatic();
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
                            player.resumePlayback();
                            player.playVideoStatic();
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
                        ArrayList<MediaClipEntity> clips = clipManager.getFxData().getClipList();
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
                                player.stopVideoStatic();
                                if (arg1 == 0) {
                                    player.resetVideoFilePath();
                                }
                                player.refreshFrame();
                            }
                            // Only a user pick moves the timeline to the clip start. In both cases
                            // playTime is then re-read from the player, so it matches what the
                            // player holds.
                            if (arg1 == 0) {
                                player.seekTo(clipManager.getMediaClipStartTime(tmp_cur_clip_index2));
                            }
                            playTime = player.getCurrentTime();
                            setCurrentClip(tmp_cur_clip_index2, arg1 == 1);

                            clipManager.setSelectClipState(true);
                            selectFilter(curClipIndex);
                        }
                        break;
                    }
                    case 7: {
                        Bundle data = inputMessage.getData();
                        int position = data.getInt("position");
                        data.getString("path");
                        clipManager.removeClip(position, true);
                        refreshTimeline();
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
                            clipManager.resetData(true, 0);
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
                                    clipManager.resetDataWithThread(true, 0, true);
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
                            VideoEditorApplication.exportLock = 0;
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
                                    CrashReporter.getInstance().begin(player.getView(), 2);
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
                                    CrashReporter.getInstance().begin(player.getView(), 1);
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
                                                VideoEditorApplication.exportLock = 0;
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
                                        CrashReporter.getInstance().begin(player.getView(), 3);
                                        EditorStateHolder.lastOutputPath = StoragePaths.getOutputDir() + StoragePaths.getOutputFileName(EditorActivity.this, ".mp4", projectName);
                                        if (FileUtils.copyFile(clipPath, EditorStateHolder.lastOutputPath)) {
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
                                item.duration = progress;
                                item.artist = "";
                                item.lyric = "";
                                if (1 == encodeState) {
                                    batchTextView.setText(R.string.export_output_muxer_tip);
                                    item.title = getString(R.string.export_output_muxer_tip);
                                } else if (encodeState == 0) {
                                    item.title = getString(R.string.export_output_title);
                                }
                                if (notificationHelper == null) {
                                    notificationHelper = new BadgeNotifier(EditorActivity.this);
                                }
                                notificationHelper.updateProgress(item, false);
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
                            notificationHelper.updateProgress(null, true);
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
                            lyricItem.duration = 100;
                            lyricItem.artist = "";
                            lyricItem.lyric = "";
                            lyricItem.title = getResources().getString(R.string.export_output_complete);
                            lyricItem.category = "activity.ShareActivity";
                            notificationHelper.updateProgress(lyricItem, false);
                        }
                        if (DisplayConfig.encodeRate > 5.0f && FxConfig.hasPaidAccess(appContext)) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("appver", DeviceInfo.getVersionName(appContext));
                            map.put("rate", "1-" + DisplayConfig.encodeRate);
                            map.put("passtime", "" + DisplayConfig.encodePassTime);
                            map.put("outwh", DisplayConfig.outputWidth + "*" + DisplayConfig.outputHeight);
                            map.put("phonewh", appResolvedFlag + "*" + lastToolMode);
                            map.put("os:", "" + DeviceInfo.getAndroidVersionName());
                            map.put("cpuname", DeviceInfo.getCpuName());
                            map.put("cpunum", "" + DeviceInfo.getCpuCoreCount());
                            map.put("cpufreq", DeviceInfo.getCpuMaxFreq());
                            map.put("model", DeviceInfo.getModel());
                        }
                        // Share branch. The export is recorded and ShareActivity is started with
                        // the output path before the player is released.
                        VideoEditorApplication.getInstance().recordExport(EditorStateHolder.lastOutputPath, !TextUtils.isEmpty(projectName), layerCount);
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
                        VideoEditorApplication.exportLock = 0;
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
                        clipManager.changeClips(mediaDatabase);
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
                            int tmp_cur_clip_index1 = clipManager.getClipIndexByTime(player.getCurrentTime());
                            ArrayList<MediaClipEntity> clips1 = clipManager.getFxData().getClipList();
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
                                            player.playVideoStatic();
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
                                curClipIndex = clipManager.getClipIndexByTime(player.getCurrentTime());
                            }
                            int seek_complete = inputMessage.getData().getInt("cur_time_seek_complete");
                            ArrayList<MediaClipEntity> clips2 = clipManager.getFxData().getClipList();
                            if (clips2 == null || clips2.size() == 0)
                                break;
                            if (curClipIndex >= clips2.size()) {
                                curClipIndex = clipManager.getClipIndexByTime(player.getCurrentTime());
                            }
                            float trim_start_time = clips2.get(curClipIndex).trimStartTime;
                            DebugLog.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete + " trimStartTime=" + trim_start_time + " new_time_float="
                                    + (clipManager.getMediaClipStartTime(curClipIndex) + (seek_complete / 1000f - trim_start_time)));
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
                                    player.seekTo(alpha);
                                    player.resumePlayback();
                                    unbindAllServices();
                                }
                            });
                        } else if (option.equals("exit")) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    player.resetVideoFilePath();
                                    player.setPlayMode(-1);
                                    player.seekTo(0f);
                                }
                            });
                        }
                        break;
                    }
                    // Preview while a trim thumb is dragged. Playback is paused if running, then
                    // the video seeks to the start time in ms for thumb 0 or the end time for
                    // thumb 1. Any other thumb value only pauses.
                    case 30: {
                        Bundle bundle = inputMessage.getData();
                        int trim_start_time = bundle.getInt("trim_start_time");
                        int trim_end_time = bundle.getInt("trim_end_time");
                        int trim_select_thumb = bundle.getInt("trim_select_thumb");
                        if (player != null && player.isPlaying()) {
                            player.pausePlayback();
                            player.stopVideoStatic();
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
                        refreshThemeAdapter();
                        break;
                    case 38:
                        onPlaybackEvent(10);
                        break;
                    // One-shot once isMasking is set. arg1 ≥ 0 is a time in ms, for example 2500
                    // becomes 2.5 s. A negative arg1 uses the current clip's start time.
                    case 40:
                        if (isMasking) {
                            int view_x = inputMessage.arg1;
                            float time_float = view_x >= 0 ? view_x / 1000.0f : clipManager.getMediaClipStartTime(curClipIndex);
                            player.seekTo(time_float);
                            isMasking = false;
                        }
                        break;
                    case 41:
                        onPlaybackEvent(12);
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
                            clipManager.changeSounds(mediaDatabase);
                            isUpdatingMute = false;
                        }
                        break;
                    case 45:
                        changeGlViewSizeDynamic(true);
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
                                        // 47 follows a theme change: its clips, scene and music are rebuilt.
                                        clipManager.changeClips(mediaDatabase);
                                        mediaResetting = false;
                                    }
                                })).start();
                                break;
                            }
                            clipManager.changeSounds(mediaDatabase);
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
                                    initMusicViews();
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
                audioService = ((AudioClipService.AudioBinder) binder).getService();
                if (audioService != null) {
                    audioService.setSoundClips(mediaDatabase.getSoundList());
                    if (player != null) {
                        audioService.setTimelinePosition((int) (player.getCurrentTime() * 1000.0F));
                    }
                    audioService.setPlayerController(player);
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
                voiceService = ((VoiceClipService.VoiceBinder) binder).getService();
                if (voiceService != null) {
                    voiceService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                    voiceService.setSoundClips(mediaDatabase.getVoiceList());
                    if (player != null) {
                        voiceService.setTimelinePosition((int) (player.getCurrentTime() * 1000.0F));
                    }
                    voiceService.setTimelineController(player);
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
                fxSoundService = ((FxSoundService.LocalBinder) binder).getService();
                if (fxSoundService != null) {
                    fxSoundService.setClips(mediaDatabase.getFxSoundEntityList());
                    if (player != null) {
                        fxSoundService.setTimelinePos((int) (player.getCurrentTime() * 1000.0F));
                    }
                    fxSoundService.setRenderView(player);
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
                                ResourceToastHelper.showResIdWithDuration(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
                                break;
                            }
                            if (!NetworkUtil.isNetworkAvailable(appContext))
                                ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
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
                            onToolboxItemClick(null, view, position, 0L);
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

    public static Context activeContext;

    Dialog dialog;
    boolean isDragging2;

    Dialog confirmDialog;

    // 检查导出视频所需的存储空间是否足够
    private boolean isEnoughSpace2() {
        DebugLog.logInfo("EditorActivity", "isEnoughSpace() is called~");

        boolean bRet = true;
        int xvideo_context_height = 0;
        int xvideo_context_width = 0;
        // Treat the longer screen side as the width so portrait and landscape give the same
        // context.
        if (screenWidth >= screenHeight) {
            xvideo_context_width = screenWidth;
            xvideo_context_height = screenHeight;
        } else {
            xvideo_context_width = screenHeight;
            xvideo_context_height = screenWidth;
        }
        int previewWidth = previewPosition;
        int glHeight = previewOffset;
        // Fit the preview's aspect ratio inside the landscape context by shrinking one side.
        // Example: a 1920x1080 context with a 1000x500 preview (ratio 2.0 > 1.78) gives a height
        // of 500 * 1920 / 1000 = 960.
        if (previewWidth * 1.0f / glHeight > xvideo_context_width * 1.0f / xvideo_context_height) {
            // 基于宽屏幕计算
            xvideo_context_height = ((previewOffset * xvideo_context_width) / previewWidth);
        } else {
            // 基于高屏幕计算
            xvideo_context_width = ((previewPosition * xvideo_context_height) / glHeight);
        }

        FxDataManager fxDataManager = new FxDataManager(appContext, null, null);
        fxDataManager.setMediaDatabase(mediaDatabase);

        // The timeline length in seconds, computed once from the effect data; 0 means not yet known.
        if (bytesPerPixel == 0) {
            bytesPerPixel = fxDataManager.getFxData().getDurationSeconds();
        }

        DisplayConfig.setPreviewQuality(exportQuality);
        int[] mxy = DisplayConfig.computeDisplaySize(fxDataManager.getFxData(), xvideo_context_width,
                xvideo_context_height);
        int xw = mxy[0];
        int xh = mxy[1];
        int video_maxlength = mediaDatabase.getClipArray().size();

        // Estimated output size in KB, which is why both it and the free size are shifted left by
        // 10 before formatting as bytes. Example: 1280x720 for 10 seconds gives (29,491,200
        // + 409,600) / 1024 = 29,200 KB.
        long siez = ((long) (xw * xh * bytesPerPixel * 3.2) + (long) (40 * 1024 * bytesPerPixel)) / 1024;
        int sdcard_type = VideoEditorApplication.isSdCardStorage() ? 2 : 1;
        long free = Tools.getAvailableStorageKb(sdcard_type);

        Tools.showExportSpaceInfo(free, siez, xw, xh, 0L);
        if (siez > free) {
            if (VideoEditorApplication.hasTwoSdCards == true) {
                long other_free = 0;
                int new_sdcard_type = 2;
                int tipString = 0;
                int tipType = 0;
                // A pro user gets the other storage checked: type 1 swaps to 2 and 2 swaps to 1.
                if (sdcard_type == 1) {
                    new_sdcard_type = 2;
                    tipString = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    tipType = 1;
                } else {
                    new_sdcard_type = 1;
                    tipString = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    tipType = 0;
                }
                other_free = Tools.getAvailableStorageKb(new_sdcard_type);
                // Both storages are short, so toast for six seconds and refuse the export.
                if (siez >= other_free) {
                    String siezInfo = "Have two sd card~"
                            + getResources().getString(R.string.noenough_space_ex)
                            + ","
                            + getResources().getString(R.string.noenough_space_ex_need) + " "
                            + FileUtils.formatBytes(siez << 10, (long) 1024 * 1024 * 1024) + ", "
                            + getResources().getString(R.string.noenough_space_ex_cur) + " "
                            + FileUtils.formatBytes(other_free << 10, (long) 1024 * 1024 * 1024);
                    ResourceToastHelper.showWithDuration(siezInfo, -1, 6000);
                    DebugLog.logInfo("EditorActivity", "siezInfo:" + siezInfo);
                    return false;
                } else {
                    // After the tip this branch falls through and returns true, so export
                    // continues.
                    handleExportResult(appContext, tipString, tipType);
                }
            } else {
                String siezInfo = getResources().getString(R.string.share_no_enough_space) + ", "
                        + getResources().getString(R.string.noenough_space_ex_need) + " "
                        + FileUtils.formatBytes(siez << 10, (long) 1024 * 1024 * 1024) + ", "
                        + getResources().getString(R.string.noenough_space_ex_cur) + " "
                        + FileUtils.formatBytes(free << 10, (long) 1024 * 1024 * 1024) + ". "
                        + getResources().getString(R.string.share_please_free_your);
                // Leaves export and reopens the clip editor with the current project and preview
                // size.
                View.OnClickListener clipListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        intent.putExtra("editorRenderTime", 0.0);
                        intent.putExtra("editorClipIndex", 0);
                        intent.putExtra("glWidthEditor", previewPosition);
                        intent.putExtra("glHeightEditor", previewOffset);
                        intent.putExtra("load_type", "image/video");
                        intent.putExtra("isShareActivityto", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                };
                DialogUtils.showSdCardNotEnoughDialog(appContext, siezInfo, clipListener);
                DebugLog.logInfo("EditorActivity", "siezInfo:" + siezInfo);
                return false;
            }

        }
        DebugLog.logInfo("EditorActivity", "isEnoughSpace() is end~");
        return bRet;
    }

    /**
     * 检测当前的mediaDatabase里面的数据，是否有效
     */
    private boolean isExportMediaDataValid(boolean showToast) {

        DebugLog.logInfo("EditorActivity", "isExportMediaDataValid is called~ showToast\uff1a" + showToast + " mMediaDB:" + mediaDatabase);
        if (mediaDatabase != null) {
            // Valid only when the project exists and holds at least one "image/video" clip.
            if (mediaDatabase.getClipsSize("image/video") <= 0) {
                if (showToast) {
                    ResourceToastHelper.showResId(R.string.toast_unexpected_error);
                }
                DebugLog.logInfoWithContext("cxs", this, "EXPORT_MEDIADB_INVALID_SIZE_IS_ZERO");
                return false;
            }
        } else {
            if (showToast) {
                ResourceToastHelper.showResId(R.string.toast_unexpected_error);
            }
            DebugLog.logInfoWithContext("cxs", this, "EXPORT_MEDIADB_INVALID_IS_NULL");
            return false;
        }
        return true;
    }

    private void exportVideo(int playPos, ResolveInfo resolveInfo) {

        DebugLog.logInfo("EditorActivity", "checkFloatPermission is called~");
        if (!isExportMediaDataValid(true)) {
            return;
        }

        // Keep the hardware codec flags before the checks below can force them off; the overlay
        // dialog's confirm action restores them from these copies.
        FxConfig.videoHwEncodeEnableBackup = FxConfig.videoHwEncodeEnable;
        DebugLog.logInfo("EditorActivity", "exportInFullScreenExportActivity isSWEncodeMode:" + mediaDatabase.isSWEncodeMode
                + " video_hw_encode_enable:" + FxConfig.videoHwEncodeEnable);
        FxConfig.videoHwDecodeEnableBackup = FxConfig.videoHwDecodeEnable;
        DebugLog.logInfo("EditorActivity", "exportInFullScreenExportActivity isSWDecodeMode:" + mediaDatabase.isSWDecodeMode
                + " video_hw_decode_enable:" + FxConfig.videoHwDecodeEnable);

        if (!isEnoughSpace2()) {
            DebugLog.logInfo("EditorActivity", "Export Video Space Is Not Enough~");
            return;
        } else {
            DebugLog.logInfo("EditorActivity", "Export Video Space Is Enough~");
        }

        boolean minHWSupport = false;
        // Draft export state: -1 means no attempt is pending, and it is set to 0 and saved before
        // exporting. A 0 seen here means the last attempt did not succeed. The first retry
        // switches rate control to 2, and the next retry forces software decode and encode and
        // saves that.
        if (mediaDatabase.isDraftExportSuccessful == -1) {
            mediaDatabase.isDraftExportSuccessful = 0;
            saveProject();
        } else if (mediaDatabase.isDraftExportSuccessful == 0) {
            //打开新的导出界面后,未导出成功
            if (FxConfig.getVideoRateControlId() != 2) {
                DebugLog.logInfo("EditorActivity", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                DebugLog.logInfo("cxs", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                FxConfig.setVideoRateControlId(2);
            } else {
                mediaDatabase.isSWDecodeMode = true;
                mediaDatabase.isSWEncodeMode = true;
                saveProject();
            }
        }


        // Software modes saved in the project override the current hardware flags.
        if (mediaDatabase.isSWDecodeMode) {
            FxConfig.videoHwDecodeEnable = false;
        }

        if (mediaDatabase.isSWEncodeMode) {
            FxConfig.videoHwEncodeEnable = false;
        } else {
            // Hardware encoding stays on only if at least one clip's long side is at least 176 and
            // its short side is at least 144. Max and min make the test independent of
            // orientation. A null clip list turns off both hardware flags.
            MediaClip clipImage = null;
            int mediaW, mediaH;
            ArrayList<MediaClip> mVideoList = mediaDatabase.getClipArray();
            int size = 0;
            if (mVideoList != null) {
                size = mVideoList.size();

                for (int i = 0; i < size; i++) {
                    clipImage = mVideoList.get(i);

                    DebugLog.logInfo("EditorActivity", "exportInFullScreenExportActivity cacheImagePath:" + clipImage.cacheImagePath);
                    if (clipImage.cacheImagePath != null) {
                        mediaW = Math.max(clipImage.getCachePictrueRealWidth(),
                                clipImage.getCachePictrueRealHeight());
                        mediaH = Math.min(clipImage.getCachePictrueRealWidth(),
                                clipImage.getCachePictrueRealHeight());
                    } else {
                        mediaW = Math.max(clipImage.getWidthReal(),
                                clipImage.getHeightReal());
                        mediaH = Math.min(clipImage.getWidthReal(),
                                clipImage.getHeightReal());
                    }
                    int supportW = Math.max(176, 144);
                    int supportH = Math.min(176, 144);
                    DebugLog.logInfo("EditorActivity", "exportInFullScreenExportActivity mediaWH[" + mediaW + ","
                            + mediaH + "], supportWH[" + supportW + "," + supportH + "]");
                    minHWSupport = mediaW >= supportW && mediaH >= supportH;
                    if (minHWSupport) {
                        break;
                    }
                }
            } else {
                minHWSupport = false;
            }
            DebugLog.logInfo("EditorActivity", "exportInFullScreenExportActivity minHWSupport:" + minHWSupport);
            if (!minHWSupport) {
                FxConfig.videoHwEncodeEnable = false;
                FxConfig.videoHwDecodeEnable = false;
            }
        }

        // From SDK 23 on, hints are off, so the dialog block below only runs on older devices.
        if (DeviceInfo.getSdkInt() >= 23) {
            FxConfig.showHints = false;
        }

        if (FxConfig.showHints == true) {
            FxConfig.checkedFlag = true;
            int video_export_background = VideoEditorPrefs.getOutputBackgroundType(appContext, 0);
            DebugLog.logInfo("EditorActivity", "checkFloatPermission video_export_background:" + video_export_background
                    + " video_hw_encode_enable:" + FxConfig.videoHwEncodeEnable);
            // Ask only when output is not type 1, encoding is software, and overlay permission is
            // missing.
            if (video_export_background != 1 && !FxConfig.videoHwEncodeEnable && !PermissionUtil.hasOverlayPermission(this)
                    && DeviceInfo.getSdkInt() < 23) {
                confirmDialog = DialogUtils.showVerticalTipDialog(this, "", getString(R.string.export_dialog_msg), false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DebugLog.logInfoWithContext("cxs", EditorActivity.this, "OUTPUT_BACKGROUND");
                                encodeInProgress = true;
                                FxConfig.videoHwEncodeEnable = FxConfig.videoHwEncodeEnableBackup;
                                FxConfig.videoHwDecodeEnable = FxConfig.videoHwDecodeEnableBackup;
                                // Reset a pending attempt back to -1 so leaving for the permission
                                // screen is not counted as a failed export.
                                if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                                    mediaDatabase.isDraftExportSuccessful = -1;
                                    saveProject();
                                }
                                PermissionUtil.requestOverlayPermission(EditorActivity.this, getPackageName());
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DebugLog.logInfoWithContext("cxs", EditorActivity.this, "OUTPUT_FOREGROUND");
                                // Choosing foreground saves output type 1, and line 300 then skips
                                // this dialog on later exports.
                                VideoEditorPrefs.setOutputBackgroundType(EditorActivity.this, 1);
                                VideoEditorPrefs.setExportFloatUnallowTips(EditorActivity.this, -1);
                            }
                        }
                );
                ((Button) confirmDialog.findViewById(R.id.bt_dialog_ok)).setText(R.string.export_dialog_ok);
                ((Button) confirmDialog.findViewById(R.id.bt_dialog_cancel)).setText(R.string.export_dialog_cancel);
                confirmDialog.show();
                return;
            }
        }
    }

    boolean encodeInProgress;
    /**
     * Used as the preview's width and height in the space check and passed on as glWidthEditor and
     * glHeightEditor.
     */
    public static int previewPosition = 0;
    public static int previewOffset = 0;
    /** The longer side of the preview, the size the engine's frame buffers are made for. */
    public static int editorSize = 0;
    /** The ratio mode the clips give and the one chosen (0 wide, 1 square, 2 vertical). */
    public static int originalRatio = 0;
    public static int currentRatio = 0;

    public static int getCanvasSize() {
        return editorSize;
    }

    private float bytesPerPixel;

    float mLastTouchX;
    public static int currentMode;
    public static int currentState;
    private String mediaType;
    private boolean haveSaveTemp = false;
    private LinearLayout adContainer2;
    Dialog loadingDialog2;
    boolean statusFlag;

    private void showQualityDialog(int quality_mode2, final ResolveInfo info) {
        shareTarget = info;
        // Copied into a final local so the click listener below can read the mode it was opened
        // with.
        final int quality = quality_mode2;
        selectedExportIndex = quality_mode2;
        // Warn when a video clip is larger than the resolution the device can export
        if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight >= 384000&&
                VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight < 921600){

            for (MediaClip clip:mediaDatabase.getClipArray() ) {
                if (clip.mediaType==VideoEditData.VIDEO_TYPE){
                    if (clip.video_w_real*clip.video_h_real>= VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight){
                        DebugLog.logInfo("cxs","EXPORT_SELECT_SHOW_DEFINITION_TOAST");
                        ResourceToastHelper.showResId(R.string.export_video_resolution_limit);
                        // Stop at the first matching clip so the toast appears once, however many
                        // clips qualify.
                        break;
                    }
                }
            }
        }else if(VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == 921600){
            for (MediaClip clip:mediaDatabase.getClipArray() ) {
                if (clip.mediaType==VideoEditData.VIDEO_TYPE){
                    if (clip.video_w_real*clip.video_h_real>921600){
                        DebugLog.logInfo("cxs","EXPORT_SELECT_SHOW_DEFINITION_TOAST");
                        ResourceToastHelper.showResId(R.string.export_video_resolution_limit);
                        break;
                    }
                }
            }
        }

        View.OnClickListener shareBtnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.logInfo("EditorActivity","export btn onClick is called~ MyView.beginOutPut:"+DisplayConfig.beginOutPut);
                // A second tap within the debounce window is dropped, so one dialog tap cannot
                // start two exports.
                if (isSecondTapWithinDebounce()) {
                    return;
                }
                // Check if any export action is performing
                if (DisplayConfig.beginOutPut) {
                    return;
                }
                SharedPreferences mVESharedPreferences;
                if(quality == 15){
                }
                else{
                }
                // Admob rewarded video state
                mVESharedPreferences = EditorActivity.this.getSharedPreferences("REWARD_VIDEO",
                        Context.MODE_PRIVATE);
                // A missing key reads as 0, so a fresh install goes through the rewarded-ad gate
                // below.
                int rewarded_flag = mVESharedPreferences.getInt("REWARDED_FLAG", 0);
                int remote_flag = EditorActivity.this.getSharedPreferences("REMOTE_SHOW_VIDEOADS",
                        Context.MODE_PRIVATE).getInt("REMOTE_SHOW_VIDEOADS",1);
                remote_flag = 1;
                DebugLog.logDebug("PPPPP","Ready export onClick rewarded_flag:"+rewarded_flag+",needShowVideoAds:"+remote_flag);
                // Handle the export type
                switch (v.getId()) {
                    // Export 1080P
                    case R.id.ll_1080HD_mode:
                    case R.id.ll_1080HD_mode_pro:
                    {
                        Bundle bundle =new Bundle();
                        FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_CLICK", bundle);
                        // The ad gate applies only while both the stored flag and
                        // AdUnitIds.requestCode are 0; any other value exports directly.
                        if(rewarded_flag==0&&AdUnitIds.requestCode==0){
                            boolean can_upgrade_flag = false;
                            // When the rewarded ad is shown, can_upgrade_flag stays false, so this
                            // tap does not call exportVideo.
                            if (MainActivity.rewardedVideoAd!=null && MainActivity.rewardedVideoAd.isLoaded()){
                                Bundle bundle2 =new Bundle();
                                FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_SHOW_VIDEOAD_SUCCESS", bundle2);
                                MainActivity.rewardedVideoAd.show();
                            }
                            else{
                                Log.d("PPPPP","1080P:Network error~~~");

                                // With no ad loaded, the export still goes ahead if a network is
                                // reported available; offline the user only gets the error toast.
                                if(isNetworkAvailable(EditorActivity.this)){
                                    can_upgrade_flag = true;
                                    Bundle bundle2 =new Bundle();
                                    FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_SHOWAD_V2_LUCKY", bundle2);
                                    Toast.makeText(appContext,R.string.unlock_now,Toast.LENGTH_LONG).show();
                                }
                                else{
                                    can_upgrade_flag = false;
                                    Bundle bundle2 =new Bundle();
                                    FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_SHOWAD_V2_FAILED", bundle2);
                                    Toast.makeText(appContext,R.string.network_connect_error,Toast.LENGTH_LONG).show();
                                }
                            }
                            // The quality dialog is closed in every gate outcome, whether or not
                            // the export starts.
                            if(loadingDialog2!=null&&loadingDialog2.isShowing()){
                                loadingDialog2.dismiss();
                                loadingDialog2 = null;
                            }
                            if(can_upgrade_flag){
                                Bundle bundle2 =new Bundle();
                                FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_EXPORT_START", bundle2);
                                DebugLog.logInfo("EditorActivity","mode_1080p_pro export btn onClick is called~");
                                DebugLog.logInfo("PPPPP","OUTPUT_CLICK_1080P_QUALITY");
                                VideoEditorPrefs.setQualityOption(appContext,2);
                                // Value 3 makes the resolution step below force 1080x1920.
                                exportQuality = 3;
                                DebugLog.logInfo("cxs","OUTPUT_CLICK_1080P_QUALITY_PRO");
                                VideoEditorPrefs.setExportType(appContext,3);
                                SharedPreferences.Editor editor = getSharedPreferences("REWARD_VIDEO",
                                        MODE_PRIVATE).edit();
                                // The flag is put back to 0 after each 1080 export, so the next
                                // 1080 export passes the gate again.
                                editor.putInt("REWARDED_FLAG", 0);
                                editor.apply();
                                exportVideo();
                            }
                        }
                        else{
                            Bundle bundle2 =new Bundle();
                            FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_EXPORT_START", bundle2);
                            DebugLog.logInfo("EditorActivity","mode_1080p_pro export btn onClick is called~");
                            DebugLog.logInfo("PPPPP","OUTPUT_CLICK_1080P_QUALITY");
                            VideoEditorPrefs.setQualityOption(appContext,2);
                            exportQuality = 3;
                            DebugLog.logInfo("cxs","OUTPUT_CLICK_1080P_QUALITY_PRO");
                            VideoEditorPrefs.setExportType(appContext,3);
                            SharedPreferences.Editor editor = getSharedPreferences("REWARD_VIDEO",
                                    MODE_PRIVATE).edit();
                            editor.putInt("REWARDED_FLAG", 0);
                            editor.apply();
                            exportVideo();
                        }
                    }
                        break;
                    // Export HD
                    case R.id.ll_HD_mode:
                    {
                        Bundle bundle =new Bundle();
                        FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_HD_CLICK", bundle);
                        // Same gate as the 1080 branch.
                        if(rewarded_flag==0&&AdUnitIds.requestCode==0){
                            boolean can_upgrade_flag = false;
                            if (MainActivity.rewardedVideoAd!=null && MainActivity.rewardedVideoAd.isLoaded()){
                                Log.d("ADMOB_DEBUG","Videoads loaded, remote_flag==1, Show the Video Ads");
                                Bundle bundle2 =new Bundle();
                                FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_HD_SHOW_VIDEOAD_SUCCESS", bundle2);
                                MainActivity.rewardedVideoAd.show();
                            }
                            else{
                                Log.d("PPPPP","Network error~~~");
                                if(isNetworkAvailable(EditorActivity.this)){
                                    can_upgrade_flag = true;
                                    Bundle bundle2 =new Bundle();
                                    FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_HD_SHOWAD_V2_LUCKY", bundle2);
                                    Toast.makeText(appContext,R.string.unlock_now,Toast.LENGTH_LONG).show();
                                }
                                else{
                                    can_upgrade_flag = false;
                                    Bundle bundle2 =new Bundle();
                                    FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_HD_SHOWAD_V2_FAILED", bundle2);
                                    Toast.makeText(appContext,R.string.network_connect_error,Toast.LENGTH_LONG).show();
                                }
                            }
                            if(loadingDialog2!=null&&loadingDialog2.isShowing()){
                                loadingDialog2.dismiss();
                                loadingDialog2 = null;
                            }
                            if(can_upgrade_flag){
                                VideoEditorPrefs.setQualityOption(appContext,1);
                                exportQuality = 2;
                                SharedPreferences.Editor editor = getSharedPreferences("REWARD_VIDEO",
                                        MODE_PRIVATE).edit();
                                editor.putInt("REWARDED_FLAG", 0);
                                editor.apply();
                                VideoEditorPrefs.setExportType(appContext,2);
                                exportVideo();
                            }
                        }
                        else{
                            Bundle bundle2 =new Bundle();
                            FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_HD_EXPORT_START", bundle2);
                            DebugLog.logInfo("EditorActivity","mode_hd export btn onClick is called~");
                            DebugLog.logInfo("PPPPP","OUTPUT_CLICK_KEEP_QUALITY");
                            VideoEditorPrefs.setQualityOption(appContext,1);
                            exportQuality = 2;
                            if(loadingDialog2!=null&&loadingDialog2.isShowing()){
                                loadingDialog2.dismiss();
                                loadingDialog2 = null;
                            }
                            SharedPreferences.Editor editor = getSharedPreferences("REWARD_VIDEO",
                                    MODE_PRIVATE).edit();
                            editor.putInt("REWARDED_FLAG", 0);
                            editor.apply();
                            VideoEditorPrefs.setExportType(appContext,2);
                            exportVideo();
                        }
                    }
                        break;
                    // Fast export
                    case R.id.ll_fast_mode:
                        DebugLog.logInfo("EditorActivity","mode_fast export btn onClick is called~");
                        DebugLog.logInfo("PPPPP","OUTPUT_CLICK_COMPRESS_QUALITY");
                        VideoEditorPrefs.setQualityOption(appContext,0);
                        // Fast export has no ad gate and always exports on tap.
                        exportQuality = 1;

                        if(loadingDialog2!=null&&loadingDialog2.isShowing()){
                            loadingDialog2.dismiss();
                            loadingDialog2 = null;
                        }

                        VideoEditorPrefs.setExportType(appContext,1);
                        exportVideo();
                        break;
                    default:
                        break;
                }

                // Output resolution
                if (exportQuality == 3) {
                    // A branch that does not assign exportQuality leaves the value from an earlier
                    // tap, and that value decides this size. These sizes are assigned after
                    // exportVideo() has already been called in the branch above.
                    FxConfig.exportWidth = 1080;
                    FxConfig.exportHeight = 1920;
                }else if(FxConfig.pendingAction!=0
                        &&FxConfig.pendingResult!=0){
                    FxConfig.exportWidth = FxConfig.pendingAction;
                    FxConfig.exportHeight = FxConfig.pendingResult;
                }
                // This runs for every tap that passed the two early checks, including taps whose
                // branch did not call exportVideo.
                exportVideo(quality, info);
            }
        };

        String[] qualityOptions;
        // "1080_pro" is offered only when controls are enabled, the activity allows it, the
        // shorter screen side is at least 1080 and the app is not restricted.
        if (FxConfig.showControls && canUse1080Pro && Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080 && !VideoEditorApplication.isLowEndDevice()) {
            qualityOptions = new String[]{"1080_pro", "fast", "hd"};
        } else {
            // Both arrays have three entries, so "fast" and "hd" keep indexes 1 and 2 whichever
            // list is built.
            qualityOptions = new String[]{"", "fast", "hd"};
        }

        // When ads cannot be shown, both flags are cleared. Otherwise cursorY 0 turns on the
        // toolbar and 1 turns on the menu. Any other cursorY leaves both flags as they were.
        if (!ProVersion.canShowAds(appContext)){
            FxConfig.showMenu = false;
            FxConfig.showToolbar = false;
        }else{
            if (FxConfig.cursorY==0){
                FxConfig.showToolbar = true;
            }else if(FxConfig.cursorY==1){
                FxConfig.showMenu = true;
            }
        }

        Log.e("PPPPP","setVideoQualityDialogVungle FINAL");
        Log.e("PPPPP","setVideoQualityDialogVungle toggleExportVideoDialog_bottom");
        // The dialog is kept in loadingDialog2 so the export branches can dismiss it.
        loadingDialog2 = DialogUtils.showShareExportTypeDialog(this,qualityOptions,shareBtnClickListener);

    }

    /**
     * Returns true only when an active network exists and reports itself available; a null manager
     * or no active network gives false.
     */
    public boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * With false, a banner is created only if none exists yet, and it uses the backup unit id.
     * With true, a new AdView always replaces the current one and uses the default id.
     */
    private void initBannerAd(boolean _b_using_defalt) {
        if(adView==null || _b_using_defalt) {
            adView = new AdView(this);
        }
        else{
            return;
        }

        if(!_b_using_defalt){
            Log.e("ADMOB", "Admob Banner initAdview:NEW_BANNER_HIGH_ID");
            adView.setAdUnitId(AdUnitIds.interstitialAdUnitBackup);
        }
        else{
            Log.e("ADMOB", "Admob Banner initAdview:BANNER_ADMOB_ID");
            adView.setAdUnitId(AdUnitIds.interstitialAdUnit);
        }

        adView.setAdSize(AdSize.BANNER);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                Log.e("ADMOB", "Admob Banner onAdLoaded:");
                if(adView!=null) {
                    if(adView.getAdUnitId()==AdUnitIds.interstitialAdUnitBackup) {

                    }
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("ADMOB", "Admob Banner onAdFailedToLoad:"+i);
                Log.e("ADMOB", "Admob Banner ERROR_CODE_INTERNAL_ERROR is 0");
                Log.e("ADMOB", "Admob Banner ERROR_CODE_INVALID_REQUEST is 1");
                Log.e("ADMOB", "Admob Banner ERROR_CODE_NETWORK_ERROR is 2");
                Log.e("ADMOB", "Admob Banner ERROR_CODE_NO_FILL is 3");
                super.onAdFailedToLoad(i);
                // 因为填充错误（possible ad failure: Mediation no-fill），没有广告展现
                if(i==3){
                    Log.e("ADMOB", "Admob Banner onAdFailedToLoad: Bingo! Switch to default ID");
                    initBannerAd(true);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                super.onAdLeftApplication();
            }
        };
        adView.setAdListener(adListener);

        // The container is cleared first so a replacement AdView does not sit beside the old one.
        adContainer2.removeAllViews();
        adContainer2.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        Log.e("ADMOB", "Admob Banner addView and loadAd");
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        float renderTime = 0;
        Bundle bundle;

        switch (item.getItemId()) {
            case R.id.timelinemode: // mode_timeline
                bundle= new Bundle();
                FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("MUSIC_TIMELINEMODE_CLICK", bundle);
                DebugLog.logInfoWithContext("cxs",this,"CLICK_EDITOR_SCREEN_BG_MUSIC");
                isDirty = true;
                // Cleared while the music screen is open; this is a static flag shared by every
                // instance.
                allowDurationUpdate = false;
                DebugLog.logInfo("cxs","toolbox_music");
                Intent intent = new Intent(appContext, ConfigMusicActivity.class);

                Bundle mbudle = new Bundle();
                mbudle.putSerializable("serializableImgData",
                        mediaDatabase);
                intent.putExtra("load_type", mediaType);

                // SETTING music volume (background)
                intent.putExtra("musicset_video", 50);
                intent.putExtra("musicset_voice", 50);

                // The current render time is passed along so the music screen opens at the same
                // position, together with the clip playing at that time.
                renderTime = player.getCurrentTime();
                intent.putExtra("editorRenderTime", renderTime);
                int clipIndex = this.clipManager
                        .getClipIndexByTime(renderTime);
                intent.putExtra("editorClipIndex", clipIndex);
                intent.putExtra("glWidthEditor", glWidth);
                intent.putExtra("glHeightEditor", glHeight);
                intent.putExtras(mbudle);
                // Request code 2 lets onActivityResult tell this result from the other child
                // screens.
                startActivityForResult(intent, 2);
                break;
            case R.id.simplemode: // mode_simpleedit
                bundle= new Bundle();
                FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("MUSIC_SIMPLEMODE_CLICK", bundle);
                launchMusicPicker();

            default:
                break;
        }

        return false;
    }

    private Handler uiHandler2;
    private VoiceClipService voiceclipservice;
    private Button mWatermarkButton;
    private String editType;
    private boolean hasPendingTrim;

    private boolean isClipDel = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoEditorApplication.getInstance().thirdPartBundle = null;
        if (!PermissionUtil.hasPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            launchIntent = getIntent();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            DebugLog.logInfo("TimeTag", "EditorActivity.onCreate begin");
            instance = this;

            VideoEditorApplication.getInstance().prepareEditor();
            VideoEditorApplication.copyPreloadMaterials(true, true, true, true, true);
            VideoEditorApplication.loadConfig();

            {
                TraceUtil.trace("EditorActivity onCreate before:");
            }
            isPreparing = true;

            loadAddsss();
            uiHandler2 = new Handler();

            FxTitleEntity.getFxTitleEntityInstance().resetState();

            editType = getIntent().getStringExtra("edit_type_new");
            if (editType == null) {
                editType = "NORMALTYPE";

            }
            DebugLog.logDebug("PPPPP", "onCreate() edit_type_new:" + editType);

            VideoEditorApplication.getInstance().getDraftBoxHandler().resetDraft();
            boolean isFromDraftBox = false;
            if (getIntent() != null) {
                Object object = getIntent().getSerializableExtra("draftboxentity");
                if (object != null) {
                    DraftBoxEntity mDraftBoxEntity = (DraftBoxEntity) object;
                    if (mDraftBoxEntity != null) {
                        VideoEditorApplication.getInstance().getDraftBoxHandler().setDraftBoxEntity(mDraftBoxEntity);
                        mediaDatabase = mDraftBoxEntity.getPreviewProjectDatabase();
                        isFromDraftBox = true;
                    }
                }

            }

            PowerManager pm = (PowerManager) this
                    .getSystemService(POWER_SERVICE);
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
            }

            Tools.loadFfmpegLibrary();
            appContext = this;
            String isOneClip = getIntent().getStringExtra("isone_clip");

            DebugLog.logInfo("cxs", "one_clip=" + isOneClip);
            if (!TextUtils.isEmpty(isOneClip)) {
                lastStateTag = isOneClip;
            }

            contestId = getIntent().getIntExtra("contest_id", 0);
            selectedLayer = getIntent().getIntExtra("apply_new_theme_id", 0);

            projectName = getIntent().getStringExtra("name");
            layerCount = getIntent().getIntExtra("ordinal", 0);

            if (mediaDatabase == null) {
                mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
            }

            if (mediaDatabase != null && !TextUtils.isEmpty(mediaDatabase.load_type)) {
                mediaType = mediaDatabase.load_type;
            } else {
                mediaType = getIntent().getStringExtra("load_type");
            }
            hasPendingTrim = getIntent().getBooleanExtra("is_from_editor_choose", false);
            isClipDel = getIntent().getBooleanExtra("isClipDel", false);


            // Without a project the launch intent has to supply the clips
            if (mediaDatabase == null && !handleLaunchIntent()) {
                return;
            }
            setContentView(R.layout.editor_activity_new);

            // Resolve the background mode and its color
            if (mediaDatabase == null) {
                FxConfig.backgroundCode = 2;
                FxConfig.backgroundColor = Color.BLACK;
            } else {
                if (hasPendingTrim)
                    mediaDatabase.background_color = FxConfig.backgroundCode;
                else {
                    if (mediaDatabase.background_color == 0) {
                        mediaDatabase.background_color = 2;
                        FxConfig.backgroundCode = 2;
                    } else {
                        FxConfig.backgroundCode = mediaDatabase.background_color;
                    }
                }

                if (FxConfig.backgroundCode == 1) {
                    FxConfig.backgroundColor = Color.WHITE;
                    FxConfig.useGpu = false;
                } else if (FxConfig.backgroundCode == 2) {
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.useGpu = false;
                } else if (FxConfig.backgroundCode == 3) {
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.useGpu = true;
                } else {
                    FxConfig.backgroundColor = getResources().getColor(
                            VideoEditorApplication.getInstance().getBackgroundList()
                                    .get(FxConfig.backgroundCode - (4))
                                    .x);
                    FxConfig.useGpu = false;
                }

            }

            if (selectedLayer > 0) {
                applyThemeMusic(selectedLayer);
            }

            initViews();

            showClipSelectPopup();

            String dirPath = StoragePaths.getOutputDirPath(3);

            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            if (mediaDatabase != null) {
                progressSeekBar.setList(mediaDatabase);
                mediaDatabase.setCurrentClip(0);
                currentClip = mediaDatabase.getCurrentClip();

            }

            editorMode = 0;
            editorSubMode = 0;

            {
                TraceUtil.trace("EditorActivity onCreate after:");
            }

            selectTab2(2, false);
            selectTab2(1, false);
            selectTab2(3, false);
            selectTab2(0, true);


            if (!ProVersion.canShowAds(appContext)) {
                FxConfig.showMenu = false;
                FxConfig.showToolbar = false;
                mWatermarkButton.setVisibility(View.GONE);

            } else {
                if (FxConfig.cursorY == 0) {
                    FxConfig.showToolbar = true;
                } else if (FxConfig.cursorY == 1) {
                    FxConfig.showMenu = true;
                    mWatermarkButton.setVisibility(View.GONE);
                } else {
                    mWatermarkButton.setVisibility(View.GONE);
                }
            }


            EditorStateHolder.getProject();

            if (!isFromDraftBox && mediaDatabase != null) {
                saveProject();
            }
            DebugLog.logInfo("TimeTag",
                    "EditorActivity.onCreate end");

            if (AdUnitIds.requestCode == 0) {
                adContainer2 = (LinearLayout) findViewById(R.id.ly_banner);
                initBannerAd(false);
            } else {
                adContainer2 = (LinearLayout) findViewById(R.id.ly_banner);
                adContainer2.setVisibility(View.INVISIBLE);
            }


            modeRadioGroup.check(R.id.toolbox_edit);


            DebugLog.logInfo("cxs",
                    "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
            VideoEditorPrefs.setVideoBackground(appContext, 2);
            FxConfig.useGpu = false;
            FxConfig.backgroundCode = 2;
            applyBackgroundColor();

        }
    }


    protected boolean handleLaunchIntent() {

        Intent intent = getIntent();
        mediaType = "image/video";

        if (intent.getIntExtra("fileScanOpenType", 0) == 1) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("momentImages");
            applyThemeBackground(mediaDatabase.getFxThemeU3DEntity());
            return true;
        } else {

            String action = intent.getAction();

            if (action == null) {
                return isUpgradeRequired();
            }

            if (FxConfig.retryCount == 0) {
                ((VideoEditorApplication) getApplicationContext()).initEngine();
            }

            if (action.equals("com.obsavel.videoeditor.param.action.THIRD_PART_EDIT")) {
                DebugLog.logInfo("cxs", "THIRD_PART_EDIT_ACTION");
                try {
                    Bundle bundle = intent
                            .getBundleExtra("com.obsavel.videoeditor.param.data");
                    if (bundle != null) {
                        bundle.getString("com.obsavel.videoeditor.param.back_result_action");
                        String pkg = bundle
                                .getString("com.obsavel.videoeditor.param.package_name");
                        ArrayList<String> inputpath = bundle
                                .getStringArrayList("com.obsavel.videoeditor.param.input_files_path");
                        String outputpath = bundle
                                .getString("com.obsavel.videoeditor.param.output_dir_path");
                        String outputfilename = bundle
                                .getString("com.obsavel.videoeditor.param.output_file_name");
                        String tempPath = bundle
                                .getString("com.obsavel.videoeditor.param.temp_dir_path");
                        bundle.getBundle("com.obsavel.videoeditor.param.reback_extra_bundle");
                        if (pkg != null
                                && pkg.equalsIgnoreCase("com.thinkyeah.galleryvault")) {
                            DebugLog.logInfo("cxs",
                                    "GALLERYVAULT_THIRD_PART_EDIT_ACTION");
                        }
                        if (inputpath != null) {
                            if (inputpath.size() != 0) {
                                if (outputpath == null) {
                                    outputpath = StoragePaths.getOutputDirPath(3);
                                } else {
                                    String outputPathDeal = FileUtils.normalizeDirPath(outputpath
                                            .toString());
                                    if (outputPathDeal != null
                                            && !outputPathDeal
                                            .equalsIgnoreCase(outputpath)) {
                                        bundle.putString(
                                                "com.obsavel.videoeditor.param.output_dir_path",
                                                outputPathDeal);
                                    }
                                    outputpath = outputPathDeal;
                                }
                                FileUtils.createDirs(outputpath);
                                if (tempPath == null) {
                                    tempPath = StoragePaths.getTempDir();
                                }
                                FileUtils.createDirs(tempPath);
                                mediaDatabase = new MediaDatabase(outputpath,
                                        tempPath);

                                VideoEditorApplication.getInstance().thirdPartBundle = bundle;
                                mediaType = "image/video";

                                String errorString = "video export ok";
                                int returnStatus = 1;

                                for (String inputpathstr : inputpath) {
                                    DebugLog.logInfo("EditorActivity", "inputPath:" + inputpathstr);
                                    if (inputpathstr != null
                                            && FileUtils.isFileExist(inputpathstr)) {

                                        if (FileUtils.isPathRestricted(appContext,
                                                inputpathstr, false)) {
                                            return isUpgradeRequired();
                                        }

                                        {
                                            switch (mediaDatabase.addClip(inputpathstr,
                                                    mediaType, true)) {
                                                case MediaDatabase.ADD_OK:

                                                    break;
                                                case MediaDatabase.ADD_TOO_BIG:
                                                    ResourceToastHelper.showResId(
                                                            R.string.too_big_video);
                                                    returnStatus = -2;
                                                    errorString = "video export error, video is too big";
                                                    break;
                                                case MediaDatabase.ADD_UNSUPPORTED:
                                                    ResourceToastHelper.showResId(
                                                            R.string.unregnizeformat);
                                                    returnStatus = -4;
                                                    errorString = "video export error,unsupported video format";
                                                    DebugLog.logInfo("cxs",
                                                            "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                                    break;
                                                case MediaDatabase.ADD_NOT_READABLE:
                                                    ResourceToastHelper.showResId(
                                                            R.string.unregnizeformat);
                                                    returnStatus = -4;
                                                    errorString = "video export error,unsupported video format";
                                                    DebugLog.logInfo("cxs",
                                                            "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                                    break;
                                                case MediaDatabase.ADD_OVER_LIMIT:
                                                    returnStatus = -4;
                                                    errorString = "video export error,unsupported video format";
                                                    ResourceToastHelper.showResIdWithDuration(
                                                            R.string.exceed_cliplimit,
                                                            -1, Toast.LENGTH_LONG);
                                                    break;
                                                case MediaDatabase.ADD_WRONG_TYPE:
                                                    ResourceToastHelper.showResIdWithDuration(
                                                            R.string.add_video_format, -1,
                                                            Toast.LENGTH_LONG);
                                                    returnStatus = -4;
                                                    errorString = "video export error,unsupported video format";
                                                    break;
                                                case 6:
                                                    ResourceToastHelper.showResId(
                                                            R.string.too_big_video);
                                                    returnStatus = -2;
                                                    errorString = "video export error, video is too big";
                                                    break;

                                                default:
                                                    break;
                                            }
                                        }

                                    }
                                }
                                // Report failures back to the calling app
                                if (returnStatus != 1) {
                                    ThirdPartUtil.returnToThirdPartApp(EditorActivity.this,
                                            outputpath + File.separator
                                                    + outputfilename, returnStatus,
                                            errorString);
                                    this.finish();
                                    ThirdPartUtil.resetThirdPartBundle(appContext);
                                }

                                if (mediaDatabase.getClipArray().size() > 0) {
                                    return true;
                                }

                                return isUpgradeRequired();
                            } else {
                                return isUpgradeRequired();
                            }
                        } else {
                            return isUpgradeRequired();
                        }
                    } else {
                        return isUpgradeRequired();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (action.equals(Intent.ACTION_SEND)
                    || action.equals(Intent.ACTION_SEND_MULTIPLE)
                    || action.equals(Intent.ACTION_EDIT)) {

                if (action.equals(Intent.ACTION_SEND)) {
                    DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_SEND_ALL");
                } else {
                    DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_EDIT");
                }

                Bundle extras = intent.getExtras();
                if (null != extras && extras.containsKey(Intent.EXTRA_STREAM)) {

                    try {
                        ArrayList<Uri> list = new ArrayList<Uri>();

                        if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                            DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE");
                            list = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                        } else {
                            DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_SEND");
                            Uri tmp = extras.getParcelable(Intent.EXTRA_STREAM);
                            if (null != tmp) {
                                list.add(tmp);
                            }
                        }



                        if (null != list && list.size() != 0) {
                            String outputpath = StoragePaths.getOutputDirPath(3);

                            String tempPath = VideoEditorApplication.getTempDirPath();


                            File dirFile = new File(outputpath);
                            if (!dirFile.exists()) {
                                dirFile.mkdirs();
                            }

                            mediaDatabase = new MediaDatabase(outputpath, tempPath);


                            for (Uri tmpUri : list) {
                                String filePath = FileUtils.getStreamPath(appContext, tmpUri);
                                DebugLog.logInfo("EditorActivity",
                                        "sendPath-->" + filePath);
                                if (filePath == null) {
                                    DebugLog.logWarn("EditorActivity",
                                            "intent.getDataString is null!222");
                                    if (tmpUri.toString()
                                            .contains("file://")) {
                                        filePath = tmpUri.getPath();
                                    } else if (tmpUri.toString()
                                            .contains("content://")) {
                                        filePath = tmpUri.getPath();
                                        if (filePath != null) {
                                            filePath = FileUtils.getContentPath(EditorActivity.this,
                                                    tmpUri);
                                        }
                                    }
                                    if (filePath == null) {
                                        continue;
                                    }
                                }

                                if (FileUtils.isPathRestricted(appContext,
                                        filePath, false)) {
                                    return isUpgradeRequired();
                                }

                {
                    switch (mediaDatabase.addClip(filePath,
                            mediaType, true)) {
                        case MediaDatabase.ADD_TOO_BIG:

                            ResourceToastHelper.showResId(R.string.too_big_video);
                            break;
                        case MediaDatabase.ADD_UNSUPPORTED:

                            ResourceToastHelper.showResId(R.string.unregnizeformat);
                            DebugLog.logInfo("cxs", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            break;
                        case MediaDatabase.ADD_NOT_READABLE:

                            ResourceToastHelper.showResId(R.string.unregnizeformat);
                            DebugLog.logInfo("cxs", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            break;
                        case MediaDatabase.ADD_OVER_LIMIT:

                            ResourceToastHelper.showResIdWithDuration(
                                    R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                            break;
                        case MediaDatabase.ADD_WRONG_TYPE:

                            if ("image".equals(mediaType)) {
                                ResourceToastHelper.showResIdWithDuration(
                                        R.string.add_video_format, -1,
                                        Toast.LENGTH_LONG);
                            } else if ("video".equals(mediaType)) {
                                ResourceToastHelper.showResIdWithDuration(
                                        R.string.add_video_format, -1,
                                        Toast.LENGTH_LONG);
                            }

                            break;
                        case 6:

                            showBuyProDialog();
                            return false;

                        default:
                            break;
                    }
                }

                            }
                            if (mediaDatabase.getClipArray().size() > 0) {
                                return true;
                            }

                            return isUpgradeRequired();
                        } else {
                            return isUpgradeRequired();
                        }
                    } catch (Exception e) {
                        DebugLog.logWarn("EditorActivity",
                                e.toString());
                    }

                } else if (null == extras
                        || (null != extras && !extras
                        .containsKey(Intent.EXTRA_TEXT))) {

                    if (null != intent.getData() && intent.getData().getPath() != null) {

                        String intentDataString = FileUtils.getPathFromUri(appContext, intent.getData());

                        if (intentDataString == null) {
                            return isUpgradeRequired();
                        }
                        String outputpath = StoragePaths.getOutputDirPath(3);

                        String tempPath = VideoEditorApplication.getTempDirPath();

                        File dirFile = new File(outputpath);

                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }

                        mediaDatabase = new MediaDatabase(outputpath, tempPath);


                        if (FileUtils.isPathRestricted(appContext, intentDataString,
                                false)) {

                            return isUpgradeRequired();
                        }


                        {
                            switch (mediaDatabase.addClip(intentDataString, mediaType, true)) {
                                case MediaDatabase.ADD_OK:
                                    return true;
                                case MediaDatabase.ADD_TOO_BIG:
                                    ResourceToastHelper.showResId(R.string.too_big_video);
                                    return isUpgradeRequired();
                                case MediaDatabase.ADD_UNSUPPORTED:
                                    ResourceToastHelper.showResId(R.string.unregnizeformat);
                                    DebugLog.logInfo("cxs",
                                            "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                    return isUpgradeRequired();
                                case MediaDatabase.ADD_NOT_READABLE:
                                    ResourceToastHelper.showResId(R.string.unregnizeformat);
                                    DebugLog.logInfo("cxs",
                                            "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                    return isUpgradeRequired();
                                case MediaDatabase.ADD_OVER_LIMIT:
                                    ResourceToastHelper.showResIdWithDuration(
                                            R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                                    return isUpgradeRequired();
                                case MediaDatabase.ADD_WRONG_TYPE:
                                    if ("image".equals(mediaType)) {
                                        ResourceToastHelper.showResIdWithDuration(
                                                R.string.add_video_format, -1, Toast.LENGTH_LONG);
                                    } else if ("video".equals(mediaType)) {
                                        ResourceToastHelper.showResIdWithDuration(
                                                R.string.add_video_format, -1, Toast.LENGTH_LONG);
                                    }
                                    return isUpgradeRequired();
                                case 6:
                                    showBuyProDialog();
                                    return false;
                                default:
                                    break;
                            }
                        }
                    }
                }

            } else if (action.equals("android.intent.action.VIEW")) {
                Uri videoUri = intent.getData();

                if (videoUri == null) {
                    return isUpgradeRequired();
                }

                DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_VIEW");
                String intentDataString = FileUtils.getPathFromUri(appContext, videoUri);
                if (intentDataString == null) {
                    DebugLog.logWarn("EditorActivity",
                            "intent.getDataString is null!222");
                    if (intentDataString == null) {
                        if (videoUri.toString()
                                .contains("file://")) {
                            intentDataString = videoUri.getPath();
                        } else if (videoUri.toString()
                                .contains("content://")) {

                            intentDataString = videoUri.getPath();
                            if (intentDataString != null) {
                                intentDataString = FileUtils.getContentPath(EditorActivity.this,
                                        videoUri);
                            }
                        }
                        if (intentDataString == null) {
                            return isUpgradeRequired();
                        }
                    }
                }
                String outputpath = StoragePaths.getOutputDirPath(3);

                String tempPath = VideoEditorApplication.getTempDirPath();
                File dirFile = new File(outputpath);

                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                mediaDatabase = new MediaDatabase(outputpath, tempPath);


                if (FileUtils.isPathRestricted(appContext, intentDataString,
                        false)) {

                    return isUpgradeRequired();
                }


                {
                    switch (mediaDatabase.addClip(intentDataString, mediaType, true)) {
                        case MediaDatabase.ADD_OK:
                            return true;
                        case MediaDatabase.ADD_TOO_BIG:

                            ResourceToastHelper.showResId(R.string.too_big_video);
                            return isUpgradeRequired();
                        case MediaDatabase.ADD_UNSUPPORTED:

                            ResourceToastHelper.showResId(R.string.unregnizeformat);
                            DebugLog.logInfo("cxs", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            return isUpgradeRequired();
                        case MediaDatabase.ADD_NOT_READABLE:

                            ResourceToastHelper.showResId(R.string.unregnizeformat);
                            DebugLog.logInfo("cxs", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            return isUpgradeRequired();
                        case MediaDatabase.ADD_OVER_LIMIT:

                            ResourceToastHelper.showResIdWithDuration(
                                    R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                            return isUpgradeRequired();
                        case MediaDatabase.ADD_WRONG_TYPE:

                            if ("image".equals(mediaType)) {
                                ResourceToastHelper.showResIdWithDuration(
                                        R.string.add_video_format, -1, Toast.LENGTH_LONG);
                            } else if ("video".equals(mediaType)) {
                                ResourceToastHelper.showResIdWithDuration(
                                        R.string.add_video_format, -1, Toast.LENGTH_LONG);
                            }

                            return isUpgradeRequired();
                        case 6:

                            showBuyProDialog();
                            return false;

                        default:
                            break;
                    }
                }
            }

        }

        ResourceToastHelper.showWithDuration(getResources().getString(R.string.unvailable_video), -1, Toast.LENGTH_LONG);

        return isUpgradeRequired();
    }
    public static String[] emptyStateStrings = {"", ""};

    private int dragStartX;
    private int defaultVolume;
    private int clickCount;
    int gridY;
    boolean pendingAction;
    boolean themeEditMode;

    private boolean themeSizeChanged;
    private boolean autoReplay;

    private SeekBar speedSeekBar;

    private SlidingFxAdapter effectAdapter;

    private boolean isUpgradeRequired() {
        VideoEditorApplication.getInstance().initConfig();
        return false;
    }

    private void initVolumeViews() {
        musicHintLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        speedSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                JSONObject params = new JSONObject();
                try {
                    params.put("百分百", dragStartX + "%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DebugLog.logInfoWithContext("cxs", EditorActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
                saveProject();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int videoVol, boolean fromUser) {
                // The bar holds the video share and music gets the rest, e.g. a progress of 30
                // gives 70% music. dragStartX keeps the music share for onStopTrackingTouch.
                int musicVol = 100 - videoVol;
                dragStartX = musicVol;

                // Video volume is never left at 100. setProgress(99) calls this listener again,
                // and that second call updates the labels and sounds, so a drag to the end shows
                // 99% video and 1% music.
                if (videoVol == 100) {
                    speedSeekBar.setProgress(videoVol - 1);
                    return;
                }

                videoVolumeText.setText(videoVol + "%");
                musicVolumeText.setText(musicVol + "%");

                // In segment mode only the first sound whose timeline window contains the playhead
                // takes the new value, and the voice list is left alone.
                if (FxConfig.segmentVolumeMode) {
                    // Only the sound playing at the current position takes the new volume
                    ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
                    if (sounds != null && player != null) {
                        int count = sounds.size();
                        for (int i = 0; i < count; i++) {
                            SoundEntity sound = sounds.get(i);
                            // Render time is in seconds and sound bounds are in milliseconds, e.g.
                            // 2.5f becomes 2500.
                            int currentTime = (int) (player.getCurrentTime() * 1000.0f);
                            if (sound != null) {
                                if (sound.gVideoStartTime <= currentTime && sound.gVideoEndTime >= currentTime) {
                                    sound.musicset_video = videoVol;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
                    if (sounds != null) {
                        int count = sounds.size();
                        for (int i = 0; i < count; i++) {
                            SoundEntity sound = sounds.get(i);
                            if (sound != null) {
                                sound.musicset_video = videoVol;
                            }
                        }
                    }

                    sounds = mediaDatabase.getVoiceList();
                    if (sounds != null) {
                        int count = sounds.size();
                        for (int i = 0; i < count; i++) {
                            SoundEntity sound = sounds.get(i);
                            if (sound != null) {
                                sound.musicset_video = videoVol;
                            }
                        }
                    }
                }

                if (audioService != null) {
                    // The music player gets the music share as a 0 to 1 gain on both channels,
                    // e.g. 70 becomes 0.7f.
                    audioService.setVolume(musicVol / 100.0f, musicVol / 100.0f);
                }

                // fromUser keeps programmatic changes, such as those from updateVolumeBar, from
                // showing the mute tip.
                if (fromUser && videoVol == 0) {
                    DebugLog.logInfoWithContext("cxs", EditorActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
                    ResourceToastHelper.showResId(R.string.video_mute_tip);
                }

                // Posted on every progress change, whether it comes from a drag or from code.
                Message msg = new Message();
                msg.what = 44;
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * A null sound hides the volume row. setProgress fires onProgressChanged with fromUser false
     * when the value differs, which writes the value back into the sound lists.
     */
    private void updateVolumeBar(SoundEntity sound) {
        if (sound != null) {
            musicHintLayout.setVisibility(View.VISIBLE);
            speedSeekBar.setProgress(sound.musicset_video);
            videoVolumeText.setText(sound.musicset_video + "%");
            musicVolumeText.setText((100 - sound.musicset_video) + "%");
        } else {
            musicHintLayout.setVisibility(View.GONE);
        }
    }

    private void onThemeItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (player == null || clipManager == null) {
            return;
        }

        VideoEditorApplication.getInstance();
        if (VideoEditorApplication.isExporting()) {
            return;
        }

        // While locked, clicks are swallowed and counted. Counting from zero, the fourth swallowed
        // click clears the lock, and the fifth click goes through and resets the count.
        if (exportLocked) {
            if (clickCount > 2) {
                exportLocked = false;
            }
            clickCount++;
            return;
        }

        clickCount = 0;

        // Position 0 is the entry that opens the theme material category, with request code 14,
        // instead of applying a theme.
        if (position == 0) {
            if (!VideoEditorPrefs.getNewThemeDownload(appContext)) {
                VideoEditorPrefs.setNewThemeDownload(appContext, true);
                effectAdapter2.notifyDataSetChanged();
            }
            isExporting = true;
            Bundle args = new Bundle();
            args.putInt("categoryIndex", 0);
            args.putString("categoryTitle", getString(R.string.material_category_theme));
            args.putBoolean("is_from_edit_page", true);
            args.putInt("category_type", 1);
            ActivityLauncher.launchMaterialCategoryForResult(this, args, 14);
            DebugLog.logInfo("cxs", "CLICK_MATERIAL_THEME_DOWNLOAD_EDITOR");
            return;
        }

        if (autoPlayEnabled) {
            autoPlayEnabled = false;
        }

        // The row's text view carries the TimelineItem as its tag. Rows without one are ignored.
        SlidingFxAdapter.FxViewHolder holder = (SlidingFxAdapter.FxViewHolder) view.getTag();
        Object tag = holder.text.getTag();
        if (tag == null) {
            return;
        }

        final TimelineItem timelineItem = (TimelineItem) tag;
        final int id2 = timelineItem.id;

        if (timelineItem.startTime == 1) {
            return;
        }

        if (FxManager.getThemeInfoInteger(id2, 1) != 0) {
            DebugLog.logInfoWithContext("cxs", this, FxManager.getThemeInfoString(id2, 3));
        } else {
            DebugLog.logInfoWithContext("cxs", this, "CLICK_EDITOR_SCREEN_3DTHEME_" + timelineItem.id);
        }

        JSONObject params = new JSONObject();
        try {
            params.put("主题", timelineItem.path);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Clicking the theme that is already applied does not reload it. In edit mode it pauses
        // playback and opens the title editor. Otherwise it only starts playback if paused.
        if (!autoPlayEnabled && mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId == id2) {
            if (themeEditMode) {
                if (player.isPlaying()) {
                    setPlaying(player.isPlaying(), true);
                }
                editThemeTitle();
            } else {
                if (!player.isPlaying()) {
                    setPlaying(player.isPlaying(), true);
                }
            }
        } else {
            // A different theme is loaded on a worker thread behind the loading dialog. Results go
            // back to the UI through uiHandler messages 47 or 45.
            themeEditMode = false;
            effectAdapter2.setShowCount(themeEditMode);
            effectAdapter2.setSelectedId(id2);

            if (loadingDialog == null) {
                loadingDialog = ProgressWheelDialog.createProgressDialog(this);
            }

            showLoadingDialog();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The previous title is dropped before the new theme is applied.
                    mediaDatabase.titleEntity = null;

                    final FxThemeU3DEntity theme = FxManager.loadThemeConfig(id2, position);
                    boolean isImageMode = mediaType != null && mediaType.equals("image");
                    mediaDatabase.initThemeU3D(theme, true, isImageMode, true);

                    // Position 1 gets a null background even though the theme itself is still
                    // stored.
                    applyThemeBackground(position == 1 ? null : theme);
                    mediaDatabase.setThemeU3dEntity(theme);

                    final ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();

                    // The theme's own music is applied only when the theme is non-null with a
                    // non-empty musicConfig and the sound list is null, empty, or holds a single
                    // theme sound. Any other music the user chose is kept and adjusted in the
                    // first branch instead.
                    if (sounds != null && sounds.size() != 0 && (sounds.size() != 1 || !sounds.get(0).isTheme)
                            || theme == null || TextUtils.isEmpty(theme.musicConfig)) {
                        // A lone theme sound is dropped because the new theme brings no music. A
                        // lone non-camera sound is stretched to end at the project's total
                        // duration. Any other non-empty list goes through addCameraClipAudio.
                        if (sounds != null && sounds.size() > 0) {
                            if (sounds.size() == 1 && sounds.get(0).isTheme) {
                                mediaDatabase.getSoundList().clear();
                            } else if (sounds.size() == 1 && !sounds.get(0).isCamera) {
                                mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                            } else {
                                mediaDatabase.addCameraClipAudio();
                            }
                        }
                    } else {
                        try {
                            // The new theme music inherits the first non-camera sound's video
                            // share, defaulting to 50. It is forced to 0 when videos are muted
                            // outside sound areas.
                            int volume = 50;
                            if (sounds != null) {
                                if (sounds.size() >= 1 && !sounds.get(0).isCamera) {
                                    volume = sounds.get(0).musicset_video;
                                }
                                sounds.clear();
                                mediaDatabase.upCameraClipAudio();
                            }

                            if (mediaDatabase.isVideosMuteExceptSoundArea) {
                                volume = 0;
                            }

                            int totalDuration = mediaDatabase.getTotalDuration();
                            // musicConfig comes in two forms. One is a JSON object whose "path" is
                            // relative to u3dThemePath, with display names keyed by locale, then
                            // by language, then by "en". The other is a key into the preload music
                            // map.
                            if (theme.musicConfig.startsWith("{") && theme.musicConfig.endsWith("}")) {
                                try {
                                    JSONObject musicJson = new JSONObject(theme.musicConfig);
                                    String filePath = theme.u3dThemePath + musicJson.getString("path");
                                    if (new File(filePath).exists()) {
                                        String currentLocale = DeviceInfo.getLocaleString();
                                        String deviceLang = DeviceInfo.getLanguage();
                                        String localizedName = "";

                                        if (!musicJson.isNull(currentLocale)) {
                                            localizedName = musicJson.getString(currentLocale);
                                        } else if (!musicJson.isNull(deviceLang)) {
                                            localizedName = musicJson.getString(deviceLang);
                                        } else if (!musicJson.isNull("en")) {
                                            localizedName = musicJson.getString("en");
                                        }

                                        // MediaPlayer.create returns null when it cannot prepare
                                        // the file. The resulting exception falls through to an
                                        // explicit setDataSource and prepare. If both fail,
                                        // duration stays 0 and no sound is added.
                                        int duration = 0;
                                        try {
                                            MediaPlayer mp = MediaPlayer.create(appContext, Uri.parse(filePath));
                                            duration = mp.getDuration();
                                            mp.release();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Fall back to preparing the file directly
                                            try {
                                                MediaPlayer mp = new MediaPlayer();
                                                mp.setDataSource(filePath);
                                                mp.prepare();
                                                duration = mp.getDuration();
                                                mp.release();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        if (duration > 0) {
                                            // The theme sound spans the whole timeline, from 0 to
                                            // the project's total duration.
                                            mediaDatabase.addClipAudio(localizedName, filePath, 0, duration, duration, true, 0, totalDuration, false, true);
                                            mediaDatabase.getSoundList().get(0).musicset_video = volume;
                                            if (audioService != null) {
                                                audioService.setSoundClips(mediaDatabase.getSoundList());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Map musicInfo = (Map) VideoEditorApplication.getPreloadMusicInfo().get(theme.musicConfig);
                                if (musicInfo != null) {
                                    String musicPath = StoragePaths.getPreloadMusicDir() + (String) musicInfo.get("fileName");
                                    if (new File(musicPath).exists()) {
                                        // A non-numeric "duration" throws here and is caught by
                                        // the outer handler, so no sound is added.
                                        int duration = Integer.valueOf((String) musicInfo.get("duration"));
                                        mediaDatabase.addClipAudio((String) musicInfo.get("musicName"), musicPath, 0, duration, duration, true, 0, totalDuration, false, true);
                                        mediaDatabase.getSoundList().get(0).musicset_video = volume;
                                        if (audioService != null) {
                                            audioService.setSoundClips(mediaDatabase.getSoundList());
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // computeViewSize returns the mode at index 1 and the sub mode at index 2. If
                    // they are unchanged, playback stops and rewinds in place. Otherwise
                    // themeSizeChanged is set and message 45 is sent. A draft is saved in both
                    // cases.
                    int oldMode = editorMode;
                    int oldSubMode = editorSubMode;
                    int[] viewSize = computeViewSize();
                    int newMode = viewSize[1];
                    int newSubMode = viewSize[2];

                    if (editorMode == newMode && editorSubMode == newSubMode) {
                        if (player.isPlaying()) {
                            player.pausePlayback();
                            player.stopSound();
                            pauseServices();
                        }
                        autoReplay = true;
                        player.seekTo(0.0f);
                        // Rewinds to the first clip's trim start, and only when the project has at
                        // least one clip.
                        if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                            player.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
                        }
                        uiHandler.sendEmptyMessage(47);
                        VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
                    } else {
                        themeSizeChanged = true;
                        uiHandler.sendEmptyMessage(45);
                        VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
                    }
                }
            }).start();
        }
    }

    private void onMusicItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (player == null || clipManager == null) {
            return;
        }

        // eventNames is indexed by list position, so it must hold an entry for every music row.
        String musicAction = eventNames[position];
        DebugLog.logInfoWithContext("cxs", this, musicAction);

        // Position 0 opens the music picker with request code 12 and passes the whole project. The
        // volume row is hidden until a result comes back.
        if (position == 0) {
            if (!VideoEditorPrefs.getNewMultiMusic(appContext)) {
                VideoEditorPrefs.setNewMultiMusic(appContext, true);
                effectAdapter.notifyDataSetChanged();
            }
            isDirty = true;
            allowDurationUpdate = false;
            updateVolumeBar((SoundEntity) null);
            Intent intent = new Intent(appContext, MusicActivityNew.class);
            intent.putExtra("REQUEST_CODE", 12);
            intent.putExtra("RESULT_CODE", 12);
            intent.putExtra("serializableImgData", mediaDatabase);
            startActivityForResult(intent, 12);
        } else {
            effectAdapter.setSelectedPosition(position);
            // emptyStateStrings is indexed by position like the other static arrays. An empty file
            // name adds no sound, so the list stays cleared.
            String musicFile = emptyStateStrings[position];
            if (mediaDatabase.getSoundList() != null) {
                mediaDatabase.getSoundList().clear();
                mediaDatabase.upCameraClipAudio();
            }

            if (!"".equals(musicFile)) {
                String filePath = StoragePaths.preloadMusicDir + musicFile;
                // A file MediaPlayer cannot prepare yields null and adds no sound.
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(filePath));
                if (mp != null) {
                    // A defaultVolume of 0 is treated as unset and replaced by 50.
                    if (defaultVolume == 0) {
                        defaultVolume = 50;
                    }
                    SoundEntity sound = SoundEntity.createSoundEntity(musicFile, filePath, 0, 0, mp.getDuration(), mp.getDuration(), true, defaultVolume);
                    mp.release();
                    sound.gVideoStartTime = 0;
                    // Renderer duration is in seconds and sound bounds are in milliseconds, e.g.
                    // 12.4f becomes 12400.
                    sound.gVideoEndTime = (int) (clipManager.getFxData().getPlaybackSpeed() * 1000.0f);
                    sound.index = position;
                    mediaDatabase.addSoundEntity(sound);
                }
            }

            if (clipManager != null) {
                clipManager.setMediaDatabase(mediaDatabase);
            }
            if (audioService != null) {
                audioService.setSoundClips(mediaDatabase.getSoundList());
            }

            // The volume row follows the first sound, or is hidden when none is left.
            if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                updateVolumeBar(mediaDatabase.getSoundList().get(0));
            } else {
                updateVolumeBar((SoundEntity) null);
            }

            if (player.isPlaying()) {
                player.pausePlayback();
                player.stopSound();
                pauseServices();
            }

            // Assumes the project has at least one clip.
            player.seekTo(0.0f);
            player.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
            autoReplay = true;
            setPlaying(player.isPlaying(), false);
            saveProject();
        }
    }
    private boolean Dirty = false;
    private String TAG;
    private int lockCount = 0;

    /**
     * Handles a toolbox tap. It drops the tap while the lock holds, then opens the tool for that
     * position, passing the project, the playback time, its clip index and the GL size.
     */
    private void onToolboxItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Most branches read the render time from player and map it to a clip through clipManager,
        // so both must be set. The guard also covers position 0 and the music popup, which use
        // neither. A click dropped here does not move the selection or the lock counter.
        if (player == null || clipManager == null)
            return;
        // Swallow a few clicks while locked, then unlock
        if (exportLocked) {
            // Starting from lockCount 0, clicks one to three only count up; the fourth sees 3 > 2
            // and clears the lock but is still swallowed, so the fifth click is the first to act.
            // Each swallowed click also skips the selection update.
            if (lockCount > 2)
                exportLocked = false;
            ++lockCount;
            return;
        } else {
            // A click that passes resets lockCount to 0, so a lock set after it starts its count
            // from there.
            lockCount = 0;
        }
        // The selection moves before dispatch. It therefore also moves for positions with no case,
        // such as 8 in the SLOWMOTIONTYPE layout or anything above 11. It also moves for speed or
        // reverse clicks that the toast stops.
        overlayManager.setSelectedPosition(position);
        Intent intent;
        Bundle mBundle;
        try {
            // data only collects a feature label. JSONObject.put declares JSONException, which is
            // why the dispatch sits in the try.
            JSONObject data = new JSONObject();
            // Positions mean different tools in the two layouts. SLOWMOTIONTYPE: 0 aspect, 1 time,
            // 2 speed, 3 reverse, 4 music, 5 text, 6 zoom, 7 rotate, 9 filter, 10 transition, 11
            // voice. Other types: 0 aspect, 1 time, 2 zoom, 3 rotate, 4 music, 5 text, 6 sticker,
            // 7 filter, 8 transition, 9 speed, 10 reverse, 11 voice. Both switches must follow the
            // order of the toolbox items.
            if (editType.equals("SLOWMOTIONTYPE")) {
                switch (position) {
                    case 0:
                        showAspectRatioDialog();
                        break;
                    case 1://时长
                        // Every tool that opens another screen sets Dirty; aspect ratio and the
                        // music popup do not.
                        Dirty = true;
                        // allowDurationUpdate is static. Clearing it here is seen by every
                        // instance and every class that reads it, not only this activity.
                        allowDurationUpdate = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity ADVANCELIST_CONFIG_VOICE");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        // Intent extras are marshalled when the activity starts. The started
                        // screen works on a deserialized copy of mediaDatabase, not on this
                        // instance.
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        // The render time is read once and used for both extras, so
                        // editorRenderTime and editorClipIndex describe the same moment even while
                        // playback moves on.
                        float t1 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", t1);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t1));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        // clip_edit_type selects the mode of EditorClipActivity. The time, speed,
                        // reverse, zoom and rotate cases differ only in this value and their log
                        // text.
                        intent.putExtra("clip_edit_type", "TIME");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        // Request code 10 is shared by clip, filter and transition editing, while
                        // text, sticker and voice use 2. A result handler can tell only the group
                        // apart, not the single tool.
                        startActivityForResult(intent, 10);
                        break;
                    case 2:
                        // Dirty and allowDurationUpdate are set before the mediaType check. They
                        // stay set even when the toast below stops the jump.
                        Dirty = true;
                        allowDurationUpdate = false;
                        currentClip = mediaDatabase.getCurrentClip();
                        // A current picture clip gets a toast, and break leaves the
                        // switch without starting EditorClipActivity.
                        if (currentClip.mediaType == VideoEditData.IMAGE_TYPE) {
                            ResourceToastHelper
                                    .showResId(R.string.editor_clip_ff_cannot_support_picture_tip);
                            break;
                        }
                        Log.e("PPPPP", "Jump to EditorClipActivity speed");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t2 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", t2);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t2));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "SPEED");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 3:  //reverse
                        // As with speed, the flags are set before the mediaType check.
                        Dirty = true;
                        allowDurationUpdate = false;
                        currentClip = mediaDatabase.getCurrentClip();
                        if (currentClip.mediaType == VideoEditData.IMAGE_TYPE) {
                            ResourceToastHelper
                                    .showResId(R.string.editor_clip_ff_cannot_support_picture_tip);
                            break;
                        }
                        Log.e("PPPPP", "Jump to EditorClipActivity reverse 11");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t3 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", t3);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t3));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "REVERSE");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 4:
                        data.put("功能", "配乐");
                        // The popup anchors to the tapped item view, so it opens next to that
                        // entry in the list.
                        PopupMenu popup = new PopupMenu(EditorActivity.this, view);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.music_menu, popup.getMenu());
                        // Item clicks in the popup come back to this activity's onMenuItemClick,
                        // since it implements PopupMenu.OnMenuItemClickListener.
                        popup.setOnMenuItemClickListener(EditorActivity.this);
                        popup.show();
                        break;
                    case 5:
                        data.put("功能", "字幕");
                        DebugLog.logInfoWithContext("cxs", this, "CLICK_EDITOR_SCREEN_TEXT");
                        DebugLog.logInfo("cxs", "toolbox_text");
                        Dirty = true;
                        allowDurationUpdate = false;
                        // Text editing goes to ConfigTextActivity with request code 2 and no
                        // load_type or clip_edit_type extras.
                        intent = new Intent(appContext, ConfigTextActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t4 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", t4);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t4));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent,
                                2);
                        break;
                    case 6:
                        data.put("功能", "片段编辑");
                        Dirty = true;
                        allowDurationUpdate = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity 222");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t5 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", t5);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t5));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "ZOOM");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 7:
                        Dirty = true;
                        allowDurationUpdate = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity ADVANCELIST_EDITOR_NEW_ROTATE");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t6 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", t6);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t6));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "ROTATE");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 9://特效
                        Dirty = true;
                        allowDurationUpdate = false;
                        // Filter and transition screens get no load_type, clip_edit_type or
                        // startType extras, only the project, time, clip index and GL size.
                        intent = new Intent(appContext, ConfigFilterActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t7 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", t7);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t7));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 10://转场
                        Dirty = true;
                        allowDurationUpdate = false;
                        intent = new Intent(appContext, ConfigTransActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t8 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", t8);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t8));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 11://录音
                        Dirty = true;
                        allowDurationUpdate = false;
                        DebugLog.logInfo("EditorActivity", "entry record activity");
                        intent = new Intent(appContext, ConfigVoiceActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        // The voice screen starts with both mix levels at 50.
                        intent.putExtra("musicset_video", 50);
                        intent.putExtra("musicset_voice", 50);
                        float t9 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", t9);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t9));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 2);
                        // startActivityForResult only queues the launch. The play state is
                        // therefore changed while this activity is still in front.
                        if (player != null) {
                            player.setPlayState(1);
                        }
                        break;
                }
            } else {
                switch (position) {
                    // Aspect ratio opens a dialog in place; it does not set Dirty or clear
                    // allowDurationUpdate.
                    case 0:
                        Bundle param = new Bundle();
                        // An empty Bundle makes the event carry its name only.
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_RESOLUTION", param);
                        showAspectRatioDialog();
                        break;
                    case 1://时长
                        Dirty = true;
                        allowDurationUpdate = false;
                        Bundle param1 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_DURATION", param1);
                        Log.e("PPPPP", "Jump to EditorClipActivity ADVANCELIST_CONFIG_VOICE");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t1 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", t1);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t1));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "TIME");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 2:
                        data.put("功能", "片段编辑");
                        Dirty = true;
                        allowDurationUpdate = false;
                        Bundle param2 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_ZOOM", param2);
                        Log.e("PPPPP", "Jump to EditorClipActivity 222");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t5 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", t5);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t5));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "ZOOM");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 3:
                        Bundle param3 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_ROTATE", param3);
                        Dirty = true;
                        allowDurationUpdate = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity ADVANCELIST_EDITOR_NEW_ROTATE");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t6 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", t6);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t6));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "ROTATE");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 4:
                        PopupMenu popup = new PopupMenu(EditorActivity.this, view);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.music_menu, popup.getMenu());
                        popup.setOnMenuItemClickListener(EditorActivity.this);
                        popup.show();
                        Bundle param4 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_MUSIC", param4);
                        break;
                    case 5:
                        data.put("功能", "字幕");
                        DebugLog.logInfoWithContext("cxs", this, "CLICK_EDITOR_SCREEN_TEXT");
                        DebugLog.logInfo("cxs", "toolbox_text");
                        Bundle param5 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_SUBTITLE", param5);
                        Dirty = true;
                        allowDurationUpdate = false;
                        intent = new Intent(appContext, ConfigTextActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float param51 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", param51);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(param51));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent,
                                2);
                        break;
                    case 6:
                        Bundle param6 = new Bundle();
                        // Sticker clicks in this layout are counted under the EDITOR_PIP event
                        // name.
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_PIP", param6);
                        data.put("功能", "表情");
                        Dirty = true;
                        allowDurationUpdate = false;
                        DebugLog.logInfo("cxs", "toolbox_sticker");
                        intent = new Intent(appContext, ConfigStickerActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float param61 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", param61);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(param61));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 2);
                        break;
                    case 7://特效
                        Dirty = true;
                        Bundle param7 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_FILTER", param7);
                        allowDurationUpdate = false;
                        intent = new Intent(appContext, ConfigFilterActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float param71 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", param71);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(param71));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 8://转场
                        Bundle param8 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_TRANSITION", param8);
                        Dirty = true;
                        allowDurationUpdate = false;
                        intent = new Intent(appContext, ConfigTransActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float param81 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", param81);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(param81));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 9:
                        Bundle param9 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_VIDEOSPEED", param9);
                        // The flags are set before the mediaType check, so they stay set when the
                        // toast stops the jump.
                        Dirty = true;
                        allowDurationUpdate = false;
                        currentClip = mediaDatabase.getClip(clipManager.getClipIndexByTime(player.getCurrentTime()));
                        if (currentClip.mediaType == VideoEditData.IMAGE_TYPE) {
                            ResourceToastHelper
                                    .showResId(R.string.editor_clip_ff_cannot_support_picture_tip);
                            break;
                        }
                        Log.e("PPPPP", "Jump to EditorClipActivity speed");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float param91 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", param91);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(param91));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "SPEED");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 10:  //reverse
                        Bundle param10 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_REVERSE", param10);
                        // As with speed, the flags are set before the mediaType check.
                        Dirty = true;
                        allowDurationUpdate = false;
                        currentClip = mediaDatabase.getClip(clipManager.getClipIndexByTime(player.getCurrentTime()));
                        if (currentClip.mediaType == VideoEditData.IMAGE_TYPE) {
                            ResourceToastHelper
                                    .showResId(R.string.editor_clip_ff_cannot_support_picture_tip);
                            break;
                        }
                        Log.e("PPPPP", "Jump to EditorClipActivity reverse 22");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float param101 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", param101);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(param101));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "REVERSE");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 11://录音
                        Bundle param11 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_AUDIORECORD", param11);
                        Dirty = true;
                        allowDurationUpdate = false;
                        DebugLog.logInfo("EditorActivity", "entry record activity");
                        intent = new Intent(appContext, ConfigVoiceActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        intent.putExtra("musicset_video", 50);
                        intent.putExtra("musicset_voice", 50);
                        float param111 = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", param111);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(param111));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 2);
                        if (player != null) {
                            player.setPlayState(1);
                        }
                        break;
                }

            }
        } catch (JSONException e) {
            // Every put comes before its launch. If one throws, the rest of that case is skipped
            // and only the trace is printed.
            e.printStackTrace();
        }
    }
    private RelativeLayout editorContainer;
    private HorizontalListView filterListView;
    private SlidingFxAdapter filterAdapter;
    private HorizontalListView brushListView;
    private RelativeLayout adContainer;
    private RelativeLayout bottomLayout2;
    private Button bottomRightButton;
    private boolean openedFullscreen;

    private boolean wasPlayingOnSeek;

    private RadioButton modeRadio1;
    private RadioButton modeRadio2;
    private RadioButton editRadio;
    private RadioButton modeRadio4;

    private Toolbar mToolbar;
    private int indicatorCurrentLeft;
    boolean hasAudio;
    boolean firstFocusPending;

    boolean dirtyFlag;

    public void initViews() {
        DebugLog.logInfo("TimeTag",
                "EditorActivity.init() begin");

        getTransparencyBitmap();
        DisplayMetrics dm = new DisplayMetrics();

        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width is kept here and reused below as the height of the preview container,
        // which makes the preview square.
        appResolvedFlag = dm.widthPixels;
        lastToolMode = dm.heightPixels;
        // The display size the preview is fitted to (computeViewSize).
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getText(R.string.editor));

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.ic_back_white);

        // Export starts disabled and is re-enabled after 2000 ms. invalidateOptionsMenu() is
        // called both times so the menu is rebuilt against the current flag.
        exportEnabled = false;
        invalidateOptionsMenu();
        uiHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                exportEnabled = true;
                invalidateOptionsMenu();
            }
        }, 2000);

        adContainer = (RelativeLayout) findViewById(R.id.fm_float_container);

        // Load the container for the toolbox
        bottomLayout = (LinearLayout) findViewById(R.id.editor_toolbox_container);

        // Load the list views of the toolbox tabs
        effectListView = (HorizontalListView) findViewById(
                R.id.ln_editor_theme);
        filterListView = (HorizontalListView) findViewById(
                R.id.ln_editor_fx);
        clipListView = (HorizontalListView) findViewById(
                R.id.ln_editor_music);
        brushListView = (HorizontalListView) findViewById(
                R.id.ln_editor_advance);

        initMusicViews();

        initSettingsViews();

        // Attach listeners
        effectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onThemeItemClick(parent, view, position, id);
            }
        });

        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (player != null && !exportLocked) {
                    filterAdapter.setSelectedPosition(position);
                    String effectFxIntensityStatus = FxManager
                            .getFxInfoString(
                                    FxManager.getFxIdByPosition(position),
                                    3);
                    DebugLog.logInfoWithContext(
                            "cxs", EditorActivity.this,
                            effectFxIntensityStatus);
                    applyFxMode(
                            position,
                            FxManager.ValueSetMode.SET_ALL_SELECT_VALUES,
                            false, true);
                }
            }
        });
        clipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onMusicItemClick(parent, view, position, id);
            }
        });
        brushListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onToolboxItemClick(parent, view, position, id);
            }
        });

        navIndicator = (ImageView) findViewById(
                R.id.editor_nav_indicator);

        // A quarter of the screen width, one slot per toolbox tab. For example, a 1080 px wide
        // screen gives a 270 px indicator.
        int indicatorWidth = getResources().getDisplayMetrics().widthPixels / 4;
        android.widget.LinearLayout.LayoutParams indicatorParams = (android.widget.LinearLayout.LayoutParams) navIndicator
                .getLayoutParams();
        indicatorParams.width = indicatorWidth;
        navIndicator.setLayoutParams(indicatorParams);

        modeRadioGroup = (RadioGroup) findViewById(R.id.toolbox_group);
        modeRadio1 = (RadioButton) findViewById(R.id.toolbox_theme);
        modeRadio2 = (RadioButton) findViewById(R.id.toolbox_preset_music);
        modeRadio4 = (RadioButton) findViewById(R.id.toolbox_setting);
        editRadio = (RadioButton) findViewById(R.id.toolbox_edit);
        // The theme tab starts highlighted and the other three tabs start in the normal text
        // color.
        modeRadio2.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        modeRadio4.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        modeRadio1.setTextColor(appContext.getResources().getColor(R.color.theme_color));
        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));

        modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This is the child index of the tapped tab inside the radio group, used to place
                // the indicator (theme 0, music 1, edit 2, setting 3). It is a separate value from
                // the selectTab2() codes (0, 2, 3, 8). An unmatched id leaves it at 0, so the
                // indicator moves to the first tab.
                int newPosition = 0;

                // Every tab switch clears isLocked, whichever tab is chosen.
                isLocked = false;
                switch (checkedId) {
                    case R.id.toolbox_edit:
                        newPosition = 2;
                        modeRadio1.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        modeRadio2.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        modeRadio4.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        editRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        selectTab2(3, true);
                        DebugLog.logInfo("cxs", "CLICK_EDITOR_SCREEN_ADVACNE");
                        break;
                    case R.id.toolbox_preset_music:
                        modeRadio1.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        modeRadio2.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        modeRadio4.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        selectTab2(2, true);
                        newPosition = 1;
                        break;
                    case R.id.toolbox_setting:
                        newPosition = 3;
                        modeRadio1.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        modeRadio2.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        modeRadio4.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        selectTab2(8, true);
                        break;
                    case R.id.toolbox_theme:
                        modeRadio1.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        modeRadio2.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        modeRadio4.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        selectTab2(0, true);
                        DebugLog.logInfo("cxs", "CLICK_EDITOR_SCREEN_THEME");
                        break;
                    default:
                        break;
                }
                // dragClipIndex takes the tab's child index here, not a clip index.
                dragClipIndex = newPosition;

                if (newPosition != -1) {
                    // The slide starts from the indicator's last recorded left edge and ends at
                    // the chosen tab's left edge.
                    TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                            indicatorCurrentLeft, modeRadioGroup.getChildAt(newPosition)
                            .getLeft(), 0, 0);
                    mTranslateAnimation
                            .setInterpolator(new AccelerateDecelerateInterpolator());

                    mTranslateAnimation.setDuration(getResources().getInteger(
                            R.integer.slider_anim_duration));

                    // fillAfter keeps the indicator drawn at the end position.
                    // indicatorCurrentLeft is updated below so the next slide starts from there
                    // rather than from the layout position.
                    mTranslateAnimation.setFillAfter(true);

                    navIndicator.startAnimation(mTranslateAnimation);
                    indicatorCurrentLeft = modeRadioGroup.getChildAt(newPosition)
                            .getLeft();
                }
            }
        });

        glContainer = (RelativeLayout) findViewById(
                R.id.rl_fx_openglview);
        firstFocusPending = true;

        // Load media view
        editorContainer = (RelativeLayout) findViewById(R.id.fm_editor);

        // The height is the screen width. On a 1080x1920 screen the container is 1080x1080.
        RelativeLayout.LayoutParams editorLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, appResolvedFlag);
        editorContainer.setLayoutParams(editorLayoutParams);

        editorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the preview only acts while playing. It shows the play button, disables
                // it for delay_response_time so a quick second tap is ignored, and passes the
                // current playing state to setPlaying().
                if (player != null) {

                    if (player.isPlaying()) {
                        playButton.setVisibility(View.VISIBLE);
                        playButton.setEnabled(false);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setEnabled(true);
                            }
                        }, getResources().getInteger(
                                R.integer.delay_response_time));
                        setPlaying(player.isPlaying(), true);
                    }
                }
            }
        });

        progressSeekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);
        bottomLayout2 = (RelativeLayout) findViewById(R.id.rl_seekbar);

        curTimeText = (TextView) findViewById(R.id.tx_bar_1);
        timeBar2Text = (TextView) findViewById(R.id.tx_bar_2);

        progressSeekBar.setTouchable(true);
        progressSeekBar.setProgress(0);

        progressSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekListener() {
            @Override
            public void onSeekStarted(float progress) {
                // Playback is paused and the render loop is stopped for the drag. wasPlayingOnSeek
                // records that it had been running.
                if (player != null) {
                    isDragging2 = true;
                    if (player.isPlaying()) {
                        wasPlayingOnSeek = true;
                        player.pausePlayback();
                        player.stopRenderLoop();
                        pauseServices();
                    }
                }
            }

            @Override
            public void onSeekMoved(float progress) {
                DebugLog.logInfo("cxs", "OnSeekBarChange value="
                        + progress);
                // Seek positions go to uiHandler as message 5 with the float progress in obj. A
                // "state" of 2 marks a move and 1 marks the release, so one handler case covers
                // both.
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putInt("state", 2);
                msg.setData(bundle);
                msg.obj = progress;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onSeekStopped(float progress) {
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putInt("state", 1);
                msg.setData(bundle);
                msg.obj = progress;
                uiHandler.sendMessage(msg);
            }
        });

        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        bottomRightButton = (Button) findViewById(R.id.bt_video_fullscreen);
        bottomRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // While exportLocked is set, each click only counts. The count is checked
                    // before it is incremented, so clicks 1 to 3 bring it to 3 and the 4th click
                    // sees 3 > 2 and clears the lock. The next click then opens the preview and
                    // resets the count to 0.
                    if (EditorActivity.this.exportLocked) {
                        if (EditorActivity.this.clickCount > 2) {
                            EditorActivity.this.exportLocked = false;
                        }
                        EditorActivity.this.clickCount++;
                    } else {
                        EditorActivity.this.clickCount = 0;
                        DebugLog.logInfo(
                                "cxs", "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
                        openedFullscreen = true;
                        Intent intent = new Intent(
                                EditorActivity.this,
                                EditorPreviewActivity.class);
                        // The preview receives the current render time, the clip index at that
                        // time, the whole media database and the GL size, so it can continue from
                        // the same spot. The result comes back under request code 15.
                        float time = player.getCurrentTime();
                        intent.putExtra("editorRenderTime", time);
                        int inClipIndex = clipManager
                                .getClipIndexByTime(time);
                        intent.putExtra("editorClipIndex", inClipIndex);
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        if (player != null) {
                            intent.putExtra("isPlaying", player.isPlaying());
                        } else {
                            intent.putExtra("isPlaying", false);
                        }
                        startActivityForResult(intent, 15);
                    }
                }
            }
        });
        addClipButton = (Button) findViewById(R.id.bt_time_batch_editor);
        if (mediaType != null && mediaType.equals("image")) {
            addClipButton.setVisibility(View.VISIBLE);
            addClipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        DebugLog.logInfo(
                                "cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");

                        if (player.isPlaying()) {
                            setPlaying(player.isPlaying(), true);
                        }
                        showBatchDurationDialog();
                    }
                }
            });
        }
        addClipButton.setVisibility(View.GONE);

        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    DebugLog.logInfo("cxs", "CLICK_EDITOR_SCREEN_CANCEL_SOUND");
                    // The button is disabled for 1000 ms so repeated taps cannot toggle the sound
                    // several times while the previous change is still being applied.
                    muteButton.setEnabled(false);
                    muteButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            muteButton.setEnabled(true);
                        }
                    }, 1000);

                    // The tip is offered only when the button is not yet selected and the
                    // preference allows it. The delayed run checks isFinishing() and
                    // activityVisible because the activity may have been closed or hidden by the
                    // time it fires.
                    if (!muteButton.isSelected()
                            && VideoEditorPrefs.shouldShowClickToVideoMute(EditorActivity.this)) {
                        uiHandler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && activityVisible) {
                                    TipPopup.showRightTips(EditorActivity.this, muteButton,
                                            R.string.click_to_video_mute, 0, 10, 3);
                                }
                            }
                        }, getResources().getInteger(R.integer.popup_delay_time));
                    }
                    // Playback is stopped and rewound to 0 before the sound settings change, so
                    // the player is idle when changeSounds() rebuilds the audio.
                    if (player.isPlaying()) {
                        player.pausePlayback();
                        player.stopRenderLoop();
                        pauseServices();
                    }
                    player.seekTo(0);
                    player.refreshRender();
                    ArrayList<SoundEntity> musicList = mediaDatabase
                            .getSoundList();
                    // A non-zero volume on the first entry is saved in defaultVolume so that
                    // unmuting can restore it. A zero value leaves the earlier saved volume in
                    // place.
                    if (musicList != null && musicList.size() > 0) {
                        int vol = musicList.get(0).musicset_video;
                        if (vol != 0) {
                            defaultVolume = vol;
                        }
                        for (int i = 0; i < musicList.size(); i++) {
                            SoundEntity tvideo = musicList.get(i);
                            // The selected state is read before setUndoSelected() flips it below.
                            // Not selected means this tap mutes (every entry set to 0), and
                            // selected means it restores defaultVolume.
                            if (!muteButton.isSelected()) {
                                tvideo.musicset_video = 0;
                            } else {
                                tvideo.musicset_video = defaultVolume;
                            }
                        }
                    }

                    // The voice list shares defaultVolume with the music list. When both lists are
                    // non-empty, a non-zero volume on the first voice entry replaces the one taken
                    // from the music list.
                    List voiceList = mediaDatabase.getVoiceList();
                    if (voiceList != null && voiceList.size() > 0) {
                        int vol = ((SoundEntity) voiceList.get(0)).musicset_video;
                        if (vol != 0) {
                            defaultVolume = vol;
                        }
                        for (int i = 0; i < voiceList.size(); i++) {
                            SoundEntity tvideo = (SoundEntity) voiceList.get(i);
                            if (!muteButton.isSelected()) {
                                tvideo.musicset_video = 0;
                            } else {
                                tvideo.musicset_video = defaultVolume;
                            }
                        }
                    }

                    setUndoSelected(!muteButton.isSelected(), true);
                    // changeSounds() runs off the main thread. onPostExecute runs back on the UI
                    // thread, where setPlaying() may touch views.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... param) {
                            clipManager.changeSounds(mediaDatabase);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void param) {
                            setPlaying(player.isPlaying(), false);
                        }
                    }.execute();
                }
            }
        });

        playButton = (Button) findViewById(R.id.bt_video_play);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (player != null) {
                    // A manual play or pause clears autoReplay and isLocked. The button hides
                    // itself and stays disabled for delay_response_time so a double tap cannot
                    // toggle playback twice.
                    autoReplay = false;
                    isLocked = false;
                    playButton.setVisibility(View.GONE);
                    playButton.setEnabled(false);
                    setPlaying(player.isPlaying(), true);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                        }
                    }, getResources().getInteger(
                            R.integer.delay_response_time));
                }
            }
        });
        mWatermarkButton = (Button) findViewById(R.id.bt_watermark);
        mWatermarkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (VideoEditorApplication.isChinaVersion()) {
                    DebugLog.logInfo(
                            "cxs", "WATERMARK_CLICK_IN_EDITORACTIVITY_CN");
                } else {
                    DebugLog.logInfo(
                            "cxs", "WATERMARK_CLICK_IN_EDITORACTIVITY");
                }

                if (player != null) {
                    // If the preview is playing when the watermark is tapped, the play button is
                    // shown again and startPlayback() and pauseServices() are called before the
                    // dialog opens.
                    if (player.isPlaying()) {
                        playButton.setVisibility(View.VISIBLE);
                        startPlayback();
                        pauseServices();
                    }
                    View.OnClickListener weixinListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DebugLog.logInfo(
                                    "cxs", "WEIXIN_CIRCLE_SHARE_CLICK_IN_EDITORACTIVITY");
                        }
                    };
                    // The share dialog is built only on the first tap and the same instance is
                    // shown on later taps.
                    if (loadingDialog2 == null) {
                        loadingDialog2 = DialogUtils.showWeixinShareDialog(
                                appContext, weixinListener, -1000002);
                    }
                    if (DialogUtils.isAdShowing) {
                        DebugLog.logInfo(
                                "cxs", "WATERMARK_CLICK_IN_EDITORACTIVITY_SHOW_AD");
                    }
                    loadingDialog2.show();
                }
            }
        });

        initVolumeViews();

        DebugLog.logInfo("TimeTag",
                "EditorActivity.init() end");
    }
	private HorizontalListView advanceList;
	private EditAdvanceAdapter overlayManager;
	private int currentTab;
	private View.OnTouchListener longPressListener;
	private RelativeLayout bottomPanel;
	private TextView mSoundNameText;
	private TextView mSoundDurationText;
	private LinearLayout addMusicLayout;
	private RelativeLayout deleteMusicLayout;
	boolean flagR;
	boolean flagT;
	private LinearLayout aspectPanel;
	private LinearLayout fxPanel;
	private boolean isExporting2;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
		return true;
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // The export item's enabled state follows exportEnabled each time the menu is prepared.
        MenuItem export = menu.findItem(R.id.action_export);
        if (this.exportEnabled) {
			export.setEnabled(true);
		} else {
			export.setEnabled(false);
		}
        return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (itemId == R.id.action_draft_save) {
			DebugLog.logInfo("cxs", "CLICK_EDITOR_DRAFTSAVED");
			return true;
		} else if (itemId == R.id.action_export) {
			DebugLog.logInfoWithContext("PPPPP", this, "action_export");
			// The debounce check drops repeated taps. Playback is paused before the project is
			// saved, and the quality is read from prefs before the dialog opens.
			if (this.player != null && this.mediaDatabase != null && !this.isTapWithinDebounce()) {
				if (this.player.isPlaying()) {
					this.setPlaying(this.player.isPlaying(), true);
				}
				DebugLog.logInfoWithContext("PPPPP", this, "CLICK_EDITOR_SCREEN_EXPORT");
				if (this.mediaDatabase.hasAudio()) {
					DebugLog.logInfoWithContext("cxs", this, "EXPORT_HAD_AUDIO");
				}
				this.exportQuality = VideoEditorPrefs.getExportType(appContext, 0);
				this.saveProject();
				DebugLog.logInfo("PPPPP", "REWARDED_VIDEO_ADS_TAG TEST");
				this.showQualityDialog(1, null);
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Falls back to the database's current clip. The filter is highlighted only while the filter
	 * list is visible.
	 */
	private void selectFilter(int index) {
		if (currentClip == null){
            currentClip = this.mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                return;
            }
        }
		if(filterListView.getVisibility() == View.VISIBLE) {
			System.out.println("filterId===>" + currentClip.fxFilterEntity.filterId + "---" + currentClip.fxFilterEntity.index);
			this.filterAdapter.setSelectedPosition(currentClip.fxFilterEntity.index);
		}
		
	}

	/**
	 * The bitmap is decoded once and kept in a static field. It stays null while transparency is
	 * disabled and nothing has been decoded yet.
	 */
	public static Bitmap getTransparencyBitmap() {
		if (FxConfig.transparencyEnabled && cachedBitmap == null) {
			cachedBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.video_transparency);
		}
		return cachedBitmap;
	}

	/**
	 * 设置播放状态方法
	 * @param value : 暂停还是播放
	 */
	public void setPlaying(final boolean value, boolean isSeek) {
		DebugLog.logInfo("VIDEOSHOW", "$$$ click play/pause button");
		if (this.player != null && this.clipManager != null) {
			if (!this.isExporting2) {
				// Here true means the player is currently playing and should be paused; false
				// starts playback. Callers pass the current isPlaying() state to toggle it.
				if (value) {
					this.playButton.setVisibility(View.VISIBLE);
					this.startPlayback();
				} else {
					this.playButton.setVisibility(View.GONE);
					this.player.resumePlayback();
					// The first play after autoReplay was set skips startTimer and sets isLocked
					// instead. Later plays start the timer.
					if (this.autoReplay) {
						this.autoReplay = false;
						this.isLocked = true;
					} else {
						this.player.startTimer();
					}

					// Clears any pending seek index so playback is not moved to a stale position.
					if (this.player.getSeekIndex() != -1) {
						this.player.setSeekIndex(-1);
					}

					// A non-positive end point falls back to the full duration. For example, with
					// a 12.0 s duration, services are bound while the current time is below 11.9
					// s.
					if (this.lastTouchX <= 0.0F) {
						this.lastTouchX = this.clipManager.getFxData().getPlaybackSpeed();
					}

					if (this.player.getCurrentTime() < this.lastTouchX - 0.1F) {
						this.bindAllServices();
					}

				}
			}
		}
	}

	private void selectTab2(int vfxType, boolean isVisible) {// 点击哪个tab传入的参数
		Log.e("PPPPP", "selectTab():type:" + vfxType + ",isVisible:" + isVisible);
		// All panels are hidden first, so at most one list or panel is visible after this call.
		this.currentTab = vfxType;
		this.effectListView.setVisibility(View.GONE);
		this.filterListView.setVisibility(View.GONE);
		this.clipListView.setVisibility(View.GONE);
		this.brushListView.setVisibility(View.GONE);
		this.bottomPanel.setVisibility(View.GONE);
		this.aspectPanel.setVisibility(View.GONE);
		if (vfxType == 2 && isVisible) {
			new JSONObject();
			this.bottomPanel.setVisibility(View.VISIBLE);
			// The music panel only ever shows the first sound in the list.
			if (this.mediaDatabase != null && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0){
				this.addMusicLayout.setVisibility(View.GONE);
				this.fxPanel.setVisibility(View.VISIBLE);
				this.mSoundDurationText.setVisibility(View.VISIBLE);
				this.deleteMusicLayout.setVisibility(View.VISIBLE);
				SoundEntity mSound = this.mediaDatabase.getSoundList().get(0);
				this.mSoundNameText.setText(mSound.name);
				this.mSoundDurationText.setText(SystemUtility.getTimeMinSecFormt(mSound.duration));
				this.updateVolumeBar(mSound);
			}else {
				this.addMusicLayout.setVisibility(View.VISIBLE);
				this.fxPanel.setVisibility(View.GONE);
				this.mSoundDurationText.setVisibility(View.GONE);
				this.deleteMusicLayout.setVisibility(View.GONE);
				this.updateVolumeBar(null);
			}
		}else {
			this.updateVolumeBar(null);
		}

		switch (vfxType) {
		case 0:
			// The adapter is created once, on the first selection of this tab. Later calls only
			// update which item is selected.
			if (this.effectAdapter2 == null) {
				this.checkU3dEffects();
				this.effectAdapter2 = new SlidingFxAdapter(appContext, this.buildMaterialList2(0), true, vfxType);
				this.effectAdapter2.setShowCount(flagT);
				this.effectListView.setAdapter(this.effectAdapter2);
			}

			if (isVisible) {
				this.effectListView.setVisibility(View.VISIBLE);
			}

			if (this.mediaDatabase.getFxThemeU3DEntity() != null) {
				int themeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
				// A non-positive theme id falls back to position 1, the no-theme entry.
				if (themeId > 0) {
					this.effectAdapter2.setSelectedId(themeId);
				} else {
					this.effectAdapter2.setSelectedPosition(1);
				}
			} else if (this.mediaDatabase.getTitleEntity() != null
					&& this.mediaDatabase.getTitleEntity().fxThemeId == 1) {
				this.effectAdapter2.setSelectedId(1);  //原样
			} else {
				this.effectAdapter2.setSelectedPosition(1);
			}
			break;
		case 1:
			if (this.filterAdapter == null) {
				this.filterAdapter = new SlidingFxAdapter(appContext, this.buildMaterialList2(1), false, vfxType
						);
				this.filterListView.setAdapter(this.filterAdapter);
			}

			if (isVisible) {
				// -1 selects nothing when the first clip has no filter. A positive filterId is
				// mapped to its list position through FxManager; otherwise the stored index is
				// used.
				int filterIndex = -1;
				MediaClip firstClip = this.mediaDatabase.getClip(0);
				if (firstClip != null && firstClip.fxFilterEntity != null) {
					if (firstClip.fxFilterEntity.filterId > 0) {
						filterIndex = FxManager.getFxInfoInteger(firstClip.fxFilterEntity.filterId, 0).intValue();
					} else {
						filterIndex = firstClip.fxFilterEntity.index;
					}
				}

				this.filterAdapter.setSelectedPosition(filterIndex);
				this.filterListView.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			if (this.overlayManager == null) {
				this.overlayManager = new EditAdvanceAdapter(appContext, this.buildMaterialList2(3), this.emptyClickListener, this.longPressTouchListener);
				this.overlayManager.setShowSelection(false);
				this.brushListView.setAdapter(this.overlayManager);
			}
			if (isVisible) {
				this.brushListView.setVisibility(View.VISIBLE);
			}
			break;
		case 8:
			if (isVisible) {
				this.aspectPanel.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Must cover the types that EditorEventListener.deliver handles, or theme refreshes are
	 * missed.
	 */
	private void registerListeners() {
		EventCenter.getInstance().addListener(6, this.eventListener);
		EventCenter.getInstance().addListener(7, this.eventListener);
		EventCenter.getInstance().addListener(8, this.eventListener);
		EventCenter.getInstance().addListener(9, this.eventListener);
	}

	/**
	 * Rebuilds the theme list when a material event arrives, using the same selection rules as tab
	 * 0. It does nothing before that tab has been opened once.
	 */
	private void refreshThemeAdapter() {
		DebugLog.logDebug("DownMaterial", "refreshAdapterTheme() adapter_theme:" + this.effectAdapter2);
		if (this.effectAdapter2 != null) {
			this.effectAdapter2.setItems(this.buildMaterialList2(0));
			if (this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
				this.effectAdapter2.setSelectedId(this.mediaDatabase.getFxThemeU3DEntity().fxThemeId);
			} else if (this.mediaDatabase.getTitleEntity() != null
					&& this.mediaDatabase.getTitleEntity().fxThemeId == 1) {
				this.effectAdapter2.setSelectedId(1);
			} else {
				this.effectAdapter2.setSelectedPosition(1);
			}
		}
	}

	/**
	 * 构造材质列表方法
	 * @param type : type=0时，表示主题；type＝1时，表示滤镜；
	 * @return : 列表项
	 */
	private List<TimelineItem> buildMaterialList2(int type) {
		// Type 0 builds and returns its own list in a fixed order: the "more themes" entry (id
		// -2), the no-theme entry at position 1, recommended themes, the original entry (id 1),
		// then local themes not already listed. Types 1 to 3 fill icon and label arrays for the
		// shared loop at the end.
		int[] iconIds = null;
		int[] labelIds = null;
		List<TimelineItem> items = new ArrayList<>();
		TimelineItem item;
		switch (type) {
		case 0:
			item = new TimelineItem();
			item.layer = R.drawable.ic_theme_download;
			item.path = this.getResources().getString(R.string.editor_theme_more);  //more themes
			item.id = -2;
			items.add(item);
			item = new TimelineItem();
			item.layer = FxManager.getThemeInfoInteger(0, 1);  //非下载主题
			item.path = this.getResources().getString(FxManager.getThemeInfoInteger(0, 2).intValue());  //非下载主题名称
			items.add(item);  //添加第二个元素，无主题
			List<TimelineItem> localItems = new ArrayList<>();
			List<MusicMaterial> localMaterials = VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadedMaterials(5);  //本地主题列表
			Map<Integer, TimelineItem> localItemMap = new HashMap<>();
			ArrayList<MusicMaterial> recommendMaterials = new ArrayList<>();
			int localCount = localMaterials.size();
			if(localCount > 0) {
				for(int index = 0; index < localCount; ++index) {
					MusicMaterial material = localMaterials.get(index);
					TimelineItem localItem = new TimelineItem();
					localItem.id = material.getId();  //material id
					localItem.musicId = material.getMusicId();
					localItem.layer = 0;  //default
					localItem.title = material.getSourcePath();  //icon path
					// Ensures a trailing separator so file names can be appended directly to
					// iconPath.
					if(!localItem.title.endsWith(File.separator)) {
						localItem.title += File.separator;
					}

					localItem.path = material.getFileName();
					localItem.verCode = material.getCategory();  //version code
					localItems.add(localItem);
					localItemMap.put(localItem.id, localItem);
					DebugLog.logDebug("DownMaterial", "material: " + material.getFileName() + " | inf.verCode: " + localItem.verCode);
				}
			}

			String recommendJson = VideoEditorPrefs.getThemeRecommendMaterialList(appContext);
			Map<Integer, Integer> addedIds = new HashMap<>();
			if(!TextUtils.isEmpty(recommendJson)) {
				try {
					JSONArray recommendArray = new JSONArray(recommendJson);  //推荐的，选中的主题信息
					for(int index = 0; index < recommendArray.length(); ++index) {
						JSONObject jsonObject = recommendArray.getJSONObject(index);
						int id = jsonObject.getInt("id");
						TimelineItem themeItem;
						// A recommended id that is also stored locally reuses the local item, so
						// it shows the saved icon path and version rather than the JSON values.
						if(localItemMap.containsKey(id)) {
							themeItem = localItemMap.get(id);
						} else {
							themeItem = new TimelineItem();
							themeItem.id = id;
							themeItem.musicId = jsonObject.getInt("music_id");
							themeItem.layer = 0;
							themeItem.title = jsonObject.getString("material_icon");
							themeItem.path = jsonObject.getString("material_name");  //更新列表中 material信息
							themeItem.verCode = jsonObject.getInt("ver_code");
							themeItem.type = 1;
						}

						// Only entries built from the JSON get itemType 1. They alone get a
						// MusicMaterial and are passed to refreshMaterialStates, so a recommended
						// theme that is already local keeps its stored copy.
						if(themeItem.type == 1) {
							MusicMaterial material = new MusicMaterial();
							material.setId(themeItem.id);
							material.setFileName(themeItem.path);
							material.setIcon(themeItem.title);
							material.setCategory(5);
							material.setMusicId(themeItem.musicId);
							recommendMaterials.add(material);
							themeItem.setEffect(material);
						}

						items.add(themeItem);
						// Recorded here so the local loop below skips these ids and no theme is
						// listed twice.
						addedIds.put(themeItem.id, themeItem.id);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Id 1 is the value that setSelectedId(1) looks for when the title entity's fxThemeId
			// is 1.
			TimelineItem originalItem = new TimelineItem();
			originalItem.id = 1;
			originalItem.layer = FxManager.getThemeInfoInteger(1, 1);  //original 图标
			originalItem.path = this.getResources().getString(FxManager.getThemeInfoInteger(1, 2).intValue());  //original 名称
			originalItem.type = 0;
			items.add(originalItem);
			if(localCount > 0) {
				for (TimelineItem localItem : localItems) {
					if(!addedIds.containsKey(localItem.id)) {
						items.add(localItem);
					}
				}

				localItems.clear();
			}

			DeviceUtils.refreshMaterialStates(appContext, recommendMaterials);
			return items;
		case 1:
			// The filter list always has 31 entries, taken in order from FxManager's
			// position-to-id mapping.
			iconIds = new int[31];
			labelIds = new int[31];

			for(int index = 0; index < iconIds.length; ++index) {
				int fxId = FxManager.getFxIdByPosition(index);
				iconIds[index] = FxManager.getFxInfoInteger(fxId, 1);
				labelIds[index] = FxManager.getFxInfoInteger(fxId, 2);
			}
			break;
		case 2:
			iconIds = iconResIds;
			labelIds = labelResIds;
			break;
		case 3:
			if (this.editType.equals("SLOWMOTIONTYPE")){
				iconIds = videoToolIconResIds;
				labelIds = videoToolLabelResIds;
			} else {
				iconIds = toolIconResIds;
				labelIds = toolLabelResIds;
			}
			break;
		default:
			break;
		}

		for(int index = 0; index < iconIds.length; ++index) {
			item = new TimelineItem();
			item.layer = iconIds[index];
			item.path = this.getResources().getString(labelIds[index]);
			items.add(item);
		}

		return items;
	}

	/**
	 * This pauses playback: it pauses the player, stops the timer and pauses services, then shows
	 * the play button again.
	 */
	private void startPlayback() {
		this.player.pausePlayback();
		this.player.stopTimer();
		this.pauseServices();
        this.playButton.setVisibility(View.VISIBLE);
	}

	private void setUndoSelected(boolean value, boolean isSave) {
		// Does nothing at all when undo is disabled, including the save.
		if (VideoEditorApplication.undoEnabled) {
			this.mediaDatabase.getCurrentClip();
			if (value) {
				this.muteButton.setSelected(true);
			} else {
				this.muteButton.setSelected(false);
			}
			if (isSave) {
				this.saveProject();
			}

		}
	}

	private void exportVideo() {
		DebugLog.logInfo("PPPPP", "entryVideoExport 000");
		Tools.loadFfmpegLibrary();
		if (this.mediaDatabase.isVideosMute) {
			DebugLog.logInfo("PPPPP", "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
		} else {
			DebugLog.logInfo("PPPPP", "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");
		}

		// Export only goes ahead when a convert type is set, or the first clip has a rate change
		// or is reversed. Otherwise the export_info toast is shown instead. The clip array must
		// not be empty.
		if (this.mediaDatabase.getConvertType() != -1
				|| (this.mediaDatabase.getClipArray().get(0)).ffVideoRate != 0
				|| (this.mediaDatabase.getClipArray().get(0)).isVideoReverse) {
			if (ShareActivity.instance != null
					&& !ShareActivity.instance.isFinishing()) {
				ShareActivity.instance.finish();
			}
			DebugLog.logInfo("PPPPP", "entryVideoExport 111 skip fast export");
			EditorStateHolder.setExportMode(4);
			boolean flag = false;
			for (MediaClip clip : this.mediaDatabase.getClipArray()) {
				if (clip.mediaType == VideoEditData.VIDEO_TYPE
						&& clip.getHeightReal() * clip.getWidthReal() > FxConfig.maxVideoHeight * FxConfig.maxVideoWidth) {
					flag = true;
					Map<String, String> event = new HashMap<>();
					event.put("videowh",
							clip.getWidthReal() + "*" + clip.getHeightReal());
					event.put("rotation", "" + clip.getVideoRotation());
					event.put("maxwh", FxConfig.maxVideoWidth + "*"
							+ FxConfig.maxVideoHeight);
					event.put("appver", DeviceInfo.getVersionName(appContext));
					event.put("os:", DeviceInfo.getAndroidVersionName());
					event.put("cpuname", DeviceInfo.getCpuName());
					event.put("model", DeviceInfo.getModel());
					event.put("androidid", DeviceInfo.getAndroidId(appContext));
					break;
				}
			}
			if (flag) {
				ResourceToastHelper.showWithDuration(getResources().getString(R.string.too_big_video),
						-1, Toast.LENGTH_LONG);
				return;
			}
			DisplayConfig.setOutputQuality(this.exportQuality);
			DebugLog.logInfo("PPPPP", "showExportDialog---33333");

			// Export continues on the UI handler through message 20, after the quality has been
			// set above.
			Message msg = new Message();
			msg.what = 20;
			this.uiHandler.sendMessage(msg);
		} else {
			ResourceToastHelper.showWithDuration(getResources().getString(R.string.export_info),
					-1, Toast.LENGTH_LONG);
		}
	}

	public static void handleExportResult(Context context, int resId, int status) {
		// Status 1 moves exports to the card, 0 to the phone, and the output folder is made there.
		VideoEditorApplication.setUseSecondaryStorage(status == 1);
		VideoEditorApplication.getInstance().refreshExportPath();
		ResourceToastHelper.showResIdWithDuration(resId, -1, 6000);
	}

	@Override
	public void onBackPressed() {
		// Checked in order: a third-party caller gets a cancel result first, then an open
		// colour-picker sub-panel, then the picker itself. Only after those does back save and
		// navigate.
		if (VideoEditorApplication.getInstance().thirdPartBundle != null) {
			ThirdPartUtil.returnToThirdPartApp(this, null, 0, "video export cancel");
			this.finish();
			ThirdPartUtil.resetThirdPartBundle(appContext);
		} else if (this.colorPicker != null && this.colorPicker.isShowing() && this.colorPicker.isSubPanelShowing()) {
			this.colorPicker.hideSubPanel();
			if (this.modeRadio1.isChecked()) {
				this.modeRadioGroup.check(R.id.toolbox_edit);
			} else if (this.editRadio.isChecked()) {
				this.modeRadioGroup.check(R.id.toolbox_setting);
			} else if (this.modeRadio4.isChecked()) {
				this.modeRadioGroup.check(R.id.toolbox_theme);
			}
		} else if (this.colorPicker != null && this.colorPicker.isShowing()) {
			this.remove(null);
		} else {
			// Guards against saving the draft and starting the chooser twice while finishing.
			if (isFinishing()) {
				return;
			}
			(new Thread() {
				// The draft is saved off the UI thread. It may still be running when the chooser
				// activity starts.
				@Override
				public void run() {
					VideoEditorApplication.getInstance().getDraftBoxManager().saveDraft(EditorActivity.this.mediaDatabase, true);
				}
			}).start();
            if (MainActivity.loadType != null && !MainActivity.loadType.equals("image/video")) {
                MainActivity.mediaSelectionFlag = true;
            }
            Intent localIntent = new Intent();
            localIntent.setClass(this, EditorChooseActivityTab.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("serializableImgData", this.mediaDatabase);
            localIntent.putExtra("type", "output");
            localIntent.putExtra("load_type", "image/video");
            localIntent.putExtra("bottom_show", "true");
            localIntent.putExtra("momentType", this.mediaDatabase.squareModeEnabled || this.mediaDatabase.videoMode == 1);
            localIntent.putExtra("editortype", "editor_video");
            localIntent.putExtras(bundle);
            // Request code 4 identifies the chooser result in onActivityResult.
            this.startActivityForResult(localIntent, 4);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	public static int editorState;
	public static int[] musicOptionNames = {com.syvirel.lyricalvideomaker.R.string.music_preload_loacal,
			com.syvirel.lyricalvideomaker.R.string.effectnone};
	boolean previewReady;
	int selectedPosition;
	private boolean viewSizeChanged;
	private boolean replayBlocked;

    /**
     * Pushes the clip mode to both the data manager and the player. Event 4 can also restart
     * playback, but only when a clip, the player and the manager all exist.
     */
    private void onPlaybackEvent(int event) {
    	if (clipManager != null) {
    		clipManager.setClipMode(event);
    	}
        if (player != null) {
        	player.setClipMode(event);
        }
        if (currentClip != null && player != null && clipManager != null) {
            switch (event) {
            case 4:
                bottomLayout2.setVisibility(View.VISIBLE);
                // Autoplay from the start happens only if no effect change is suppressing it,
                // replay is not blocked, preview is allowed and nothing is already playing.
                if (allowDurationUpdate && !replayBlocked && canPreview && !player.isPlaying()) {
                    player.resumePlayback();
                    player.seekTo(0.0f);
                    setCurrentClip(0, false);
                    setPlaying(player.isPlaying(), false);
                }
                // Resetting here makes the suppression set by applyFxMode last for a single event
                // 4.
                allowDurationUpdate = true;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Writes filter entities for one clip or for all clips, depending on mode. For non-theme
     * changes it then rewinds playback and saves the project.
     */
    public void applyFxMode(int position, FxManager.ValueSetMode mode, boolean isTheme, boolean resetTheme) {
		if (mode == FxManager.ValueSetMode.SET_ONE_SELECT_VALUES) {
			FxFilterEntity mFilterEntity = new FxFilterEntity();
			mFilterEntity.index = position;
			mFilterEntity.startTime = 0;
			// A start of 0 and an end of 1E10 seconds let the filter cover the whole clip.
			mFilterEntity.endTime = 1E10f;
			mFilterEntity.filterId = FxManager.getFxIdByPosition(position);
			mFilterEntity.isTheme = isTheme;
			if (currentClip == null) {
				currentClip = mediaDatabase.getCurrentClip();
				if (currentClip == null) return;
			}
			currentClip.setFxFilter(mFilterEntity);
			allowDurationUpdate = false;
			mediaDatabase.setFX_CURRENT_VALUES(mFilterEntity.filterId);
		} else if (mode == FxManager.ValueSetMode.SET_ALL_AUTO_VALUES) {
			int[] FX_SEQUENCE = FxManager.getFxSequence(mediaDatabase.getClipArray().size(), FxManager.AutoMode.FX_AUTO, isTheme);
			for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
				MediaClip clip = mediaDatabase.getClipArray().get(i);
				// When a theme is applied without resetTheme, clips that already carry a filter
				// (index above -1) keep it.
				if(isTheme && !resetTheme && clip.fxFilterEntity != null && clip.fxFilterEntity.index > -1){
					continue;
				}
				DebugLog.logDebug("autoValues by FX", "" + FX_SEQUENCE[i]);
				FxFilterEntity mFilterEntity = new FxFilterEntity();
				mFilterEntity.index = FX_SEQUENCE[i];
				// getClipOffset returns milliseconds, and the integer division drops the fraction.
				// For example, 5500 ms becomes 5.
				mFilterEntity.startTime = getClipOffset(i) / 1000;
				mFilterEntity.endTime = mFilterEntity.startTime + clip.duration / 1000;
				mFilterEntity.filterId = FxManager.getFxIdByPosition(FX_SEQUENCE[i]);
				mFilterEntity.isTheme = isTheme;
				clip.setFxFilter(mFilterEntity);
			}
		} else if (mode == FxManager.ValueSetMode.SET_ALL_SELECT_VALUES) {
			FxFilterEntity mFilterEntity = new FxFilterEntity();
			mFilterEntity.index = position;
			mFilterEntity.startTime = 0;
			mFilterEntity.endTime = 1E10f;
			mFilterEntity.isTheme = isTheme;
			// For themes, the position itself is stored as the filter id instead of being mapped
			// through getFxIdByPosition.
			if(isTheme){
				mFilterEntity.filterId = position;
			}else{
				mFilterEntity.filterId = FxManager.getFxIdByPosition(position);
			}
			ArrayList<MediaClip> list = mediaDatabase.getClipArray();
			if(list != null){
				for (int i = 0; i < list.size(); i++) {
					MediaClip clip = mediaDatabase.getClipArray().get(i);
					if(isTheme && !resetTheme && clip.fxFilterEntity != null && clip.fxFilterEntity.index > -1){
						continue;
					}
					clip.setFxFilter(mFilterEntity);
				}
			}
		} else if (mode == FxManager.ValueSetMode.SET_ALL_NULL) {
			FxFilterEntity mFilterEntity = new FxFilterEntity();
			mFilterEntity.index = 0;
			mFilterEntity.filterId = FxManager.getFxIdByPosition(0);
			mFilterEntity.startTime = 0;
			mFilterEntity.endTime = 1E10f;
			mFilterEntity.isTheme = isTheme;
			for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
				MediaClip clip = mediaDatabase.getClipArray().get(i);
				clip.setFxFilter(mFilterEntity);
			}
			// -1 records that no single effect is current.
			mediaDatabase.setFX_CURRENT_VALUES(-1);
		}
		mediaDatabase.setmFilterMode(position);
		// Theme changes skip this rewind. loadThemeU3d does its own rewind on a worker thread.
		if(!isTheme) {
			if (player.isPlaying()) {
				player.pausePlayback();
		 		player.stopPlayback();
				pauseServices();
			}
			player.seekTo(0.0f);
			player.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
			// autoReplay is set before message 10 is posted to the UI handler.
			autoReplay = true;
			Message msg = uiHandler.obtainMessage(10);
			uiHandler.sendMessage(msg);
			saveProject();
		}
	}

    /**
     * Sums the durations of the clips before position. Clips of 2000 and 3000 ms give 5000 for
     * position 2. Position 0 gives 0.
     */
    private int getClipOffset(int position) {
        int time = 0;
        if (position != 0) {
            for (int i = 0; i < position; i++) {
                time += mediaDatabase.getClip(i).duration;
            }
        }
        return time;
    }

    private void applyThemeBackground(FxThemeU3DEntity en) {
    	if(en == null){
    		// With the GPU off and no theme entity, the background falls back to value 2 (black)
    		// and is saved to preferences.
    		if(!FxConfig.useGpu){
    			mediaDatabase.background_color = 2;
        		FxConfig.backgroundCode = 2;
        		FxConfig.backgroundColor = Color.BLACK;
    			VideoEditorPrefs.setVideoBackground(appContext, FxConfig.backgroundCode);
    		}
    	}else{
    		if(!FxConfig.useGpu){
				mediaDatabase.background_color = en.backgroundColor;
				FxConfig.backgroundCode = en.backgroundColor;
				FxConfig.useGpu = false;
				// Value 1 means white and value 2 means black. Value 3 asks for the GPU, but falls
				// back to value 2 with the GPU off when enableRotate is false.
				if(FxConfig.backgroundCode == 1){
		    		FxConfig.backgroundColor = Color.WHITE;
		    	}else if(FxConfig.backgroundCode == 2){
		    		FxConfig.backgroundColor = Color.BLACK;
		    	}else if(FxConfig.backgroundCode == 3){
		    		FxConfig.backgroundColor = Color.BLACK;
		    		FxConfig.useGpu = true;
		    		if(!FxConfig.enableRotate){
		    			FxConfig.backgroundCode = 2;
		    			FxConfig.backgroundColor = Color.BLACK;
			    		FxConfig.useGpu = false;
		    		}
		    	}else{
		    		FxConfig.useGpu = false;
		    		// Values of 4 and above index the background colour list from 0. For example,
		    		// value 5 reads entry 1.
		    		FxConfig.backgroundColor = getResources().getColor(VideoEditorApplication.getInstance()
		    				.getBackgroundList().get(FxConfig.backgroundCode - 4).x);
		    	}
    			VideoEditorPrefs.setVideoBackground(appContext, FxConfig.backgroundCode);
    		}else if(!FxConfig.enableRotate){
    			FxConfig.backgroundCode = 2;
	    		FxConfig.backgroundColor = Color.BLACK;
		    	FxConfig.useGpu = false;
    		}
		}
	}
    
    private void applyThemeMusic(int currentFxId){
		if(mediaDatabase != null){
			mediaDatabase.titleEntity = null;
			FxThemeU3DEntity en = FxManager.loadThemeConfig(currentFxId, 0);
    		boolean isCameraRec = mediaType != null && mediaType.equals("image");
    		mediaDatabase.initThemeU3D(en, true, isCameraRec, false);

			applyThemeBackground(en);
			mediaDatabase.setThemeU3dEntity(en);
			ArrayList<SoundEntity> mEffectMusicList = mediaDatabase.getSoundList();
			// Existing music is kept when the sound list holds anything other than a lone theme
			// track, or when the theme has no music config. Otherwise the list is replaced with
			// the theme's music.
			if((mEffectMusicList != null && mEffectMusicList.size() != 0 
					 && !(mEffectMusicList.size() == 1 && mEffectMusicList.get(0).isTheme))
					|| en == null || TextUtils.isEmpty(en.musicConfig)){
				if (mEffectMusicList != null && mEffectMusicList.size() > 0) {
					// A lone theme track reaches this point only when the new theme has no music,
					// so it is dropped.
					if (mEffectMusicList.size() == 1 && mEffectMusicList.get(0).isTheme) {
						///移除主题音乐
						mediaDatabase.getSoundList().clear();
					}else
					if (mEffectMusicList.size() == 1 && !mEffectMusicList.get(0).isCamera) {
						// A single non-camera track is stretched to end at the project's total
						// duration.
						SoundEntity e = mediaDatabase.getSoundList().get(0);
						e.gVideoEndTime = mediaDatabase.getTotalDuration();
					}else{
						/** 恢复内录、视频原声音、截音音效 */
						mediaDatabase.addCameraClipAudio();
					}
				}
			}else{
    			try {
    				// The volume defaults to 50 and is carried over from the first non-camera
    				// track. It becomes 0 when the videos are muted outside sound areas.
    				int oldValue = 50;
    				if(mEffectMusicList != null){
    					if(mEffectMusicList.size() >= 1 && !mEffectMusicList.get(0).isCamera){
    						oldValue = mEffectMusicList.get(0).musicset_video;
    					}
    					///移除所有
    					mEffectMusicList.clear();
    					/** 恢复内录、视频原声音、截音音效 */
						mediaDatabase.upCameraClipAudio();
    				}
    				if(mediaDatabase.isVideosMuteExceptSoundArea){
    					oldValue = 0;
    				}
    				int duration = mediaDatabase.getTotalDuration();
    				int realLength = 0;
    				// A musicConfig wrapped in braces is JSON holding a path and localized names.
    				// Any other value is a key into the preload music map.
    				if(en.musicConfig.startsWith("{") && en.musicConfig.endsWith("}")){
    					try{
    						JSONObject musics = new JSONObject(en.musicConfig);
							String musicPath = en.u3dThemePath + musics.getString("path");
				 			File file = new File(musicPath);
							if(file.exists()){
								String musicName = "";
								String locale = DeviceInfo.getLocaleString();
	        					String lan = DeviceInfo.getLanguage();
								// The name is looked up by full locale, then by language, then by
								// "en". If none is present, it stays empty.
								if(!musics.isNull(locale)){
									musicName = musics.getString(locale);
								}else if(!musics.isNull(lan)){
									musicName = musics.getString(lan);
								}else if(!musics.isNull("en")){
									musicName = musics.getString("en");
								}

								try {
									// MediaPlayer.create returns null on failure. The resulting
									// exception falls through to an explicit setDataSource and
									// prepare attempt.
									MediaPlayer mp = MediaPlayer.create(appContext, Uri.parse(musicPath));
									realLength = mp.getDuration();
									mp.release();
							    }catch (Exception ex) {
							    	ex.printStackTrace();
							    	try{
							    		MediaPlayer mp = new MediaPlayer();
							    		mp.setDataSource(musicPath);
							    		mp.prepare();
							    		realLength = mp.getDuration();
							    		mp.release();
								    }catch (Exception e) {
								    	e.printStackTrace();
									}
							    }
								// The theme track is added only if a positive length was read.
								// Otherwise the project ends up without music.
								if (realLength > 0) {
									mediaDatabase.addClipAudio(musicName, musicPath, 0, realLength, realLength, true, 0, duration, false, true);
									mediaDatabase.getSoundList().get(0).musicset_video = oldValue;
									if (audioService != null) {
										audioService.setSoundClips(mediaDatabase.getSoundList());
									}
								}
							}
    					}catch (Exception e) {
    						e.printStackTrace();
    					}
    				}else{
    					Map it = (Map) VideoEditorApplication.getPreloadMusicInfo().get(en.musicConfig);
        				if(it != null){
        					String musicPath = StoragePaths.getPreloadMusicDir() + (String) it.get("fileName");
        		 			File file = new File(musicPath);
        					if(file.exists()){
        						// The duration is stored as a string. A non-numeric value throws,
        						// the outer catch handles it, and no music is added.
        						realLength = Integer.valueOf((String) it.get("duration"));
        						mediaDatabase.addClipAudio((String) it.get("musicName"), musicPath, 0, realLength, realLength, true, 0, duration, false, true);
        						mediaDatabase.getSoundList().get(0).musicset_video = oldValue;
        						if (audioService != null) {
        							audioService.setSoundClips(mediaDatabase.getSoundList());
        						}
        					}
        				}
    				}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
			}
		}
	}
    
    private void loadThemeU3d(final int currentFxId) {
    	// Reselecting the theme already loaded while autoplay is off just resumes playback instead
    	// of reloading.
    	if(!autoPlayEnabled && mediaDatabase.getFxThemeU3DEntity() != null
    			&& mediaDatabase.getFxThemeU3DEntity().fxThemeId == currentFxId){
    		if (player != null && !player.isPlaying()) {
				setPlaying(player.isPlaying(),true);
			}
    	}else{
    		effectAdapter2.setSelectedId(currentFxId);
    		if (loadingDialog == null) {
    			loadingDialog = ProgressWheelDialog.createProgressDialog(this);
    		}
    		loadingDialog.show();
			// Theme loading and audio probing run off the UI thread. Results return through
			// uiHandler: 47 after a rewind when the view size is unchanged, 45 when it changed.
			new Thread(new Runnable(){
				@Override
				public void run() {
					applyThemeMusic(currentFxId);
					if (player != null) {
						int scene = editorMode;
						int shape = editorSubMode;
						int[] VIEW_SIZES = computeViewSize();
						int sceneN = VIEW_SIZES[1];
						int shapeN = VIEW_SIZES[2];
						// The view size is compared with the current modes to choose between a
						// plain rewind and a size change.
						if(editorMode == sceneN && 
								editorSubMode == shapeN) {
							if (player.isPlaying()) {
								player.pausePlayback();
						 		player.stopPlayback();
								pauseServices();
							}
							autoReplay = true;
							player.seekTo(0.0f);
							player.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
							uiHandler.sendEmptyMessage(47);
							VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
						}else{
							viewSizeChanged = true;
							uiHandler.sendEmptyMessage(45);
							VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
						}
					}
				}
			}).start();
        }
	}
    private boolean isPlayingTrim;
    float mLastTouchY;
    private boolean flagBW;
    private ServiceConnection fxConnection;
    int gridX;
    boolean isRefreshPending;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logInfo("EditorActivity", "onActivityResult===========");
        // Export stays disabled for 2 seconds after any child screen returns.
        // invalidateOptionsMenu redraws the menu with the new flag, and the posted runnable turns
        // export back on and redraws again.
        this.exportEnabled = false;
        invalidateOptionsMenu();
        this.uiHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditorActivity.this.exportEnabled = true;
                EditorActivity.this.invalidateOptionsMenu();
            }
        }, 2000L);
        switch (requestCode) {
            case 2:
                // Only these result codes replace the project. For any other code the current
                // database is kept unchanged.
                if (resultCode == 2 || resultCode == 6 || resultCode == 7 || resultCode == 8 || resultCode == 9) {
                    allowDurationUpdate = true;
                    // A returned project always starts with software rendering forced off.
                    FxConfig.forceSoftwareRender = false;
                    this.mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    // An empty clip list still replaces the database, but the editor state is not
                    // reset and nothing is saved.
                    if (this.mediaDatabase.getClipArray().size() > 0) {
                        // Shared reset after a new project arrives: back to clip 0 and editor mode
                        // 0, focus handling pending again, and the seek bar rebound to the new
                        // clip list.
                        this.cropBottom = -1;
                        this.firstFocusPending = true;
                        this.isDirty = false;
                        editorMode = 0;
                        editorSubMode = 0;
                        this.mediaDatabase.setCurrentClip(0);
                        this.currentClip = this.mediaDatabase.getCurrentClip();
                        this.mediaDatabase.isExecution = true;
                        this.progressSeekBar.setList(this.mediaDatabase);
                        // The seek bar works in seconds and the database in milliseconds: 12500 ms
                        // gives a max of 12.5.
                        this.progressSeekBar.setMax(this.mediaDatabase.getTotalDuration() / 1000.0f);
                        saveProject();
                        break;
                    }
                }
                break;
            case 3:
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        int mode = b.getInt("filtermode");
                        // The chosen filter goes to the project and to every clip with mediaType
                        // 0. Clips of any other type keep their own filter.
                        this.mediaDatabase.setmFilterMode(mode);
                        if (this.mediaDatabase != null) {
                            for (MediaClip clip : this.mediaDatabase.getClipArray()) {
                                if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                                    clip.setFilterMode(mode);
                                }
                            }
                        }
                        ResourceToastHelper.showResIdWithDuration(R.string.editor_fx_info, -1, Toast.LENGTH_LONG);
                        break;
                    }
                }
                break;
            case 4:
                if (data != null) {
                    DebugLog.logInfo("cxs", "选取图片返回");
                    // The old length must be read before the database is replaced below.
                    // lastTouchX is in seconds, so 8.25 becomes 8250 ms. Without a touch position,
                    // the old project's total duration is used.
                    int oldVideoTime = 0;
                    if (this.lastTouchX > 0.0f) {
                        oldVideoTime = (int) (this.lastTouchX * 1000.0f);
                    } else if (this.mediaDatabase != null) {
                        oldVideoTime = this.mediaDatabase.getTotalDuration();
                    }
                    this.mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    this.isPlayingTrim = data.getBooleanExtra("isEditorToChooseToEditor", false);
                    DebugLog.logInfo("cxs", "list size = " + this.mediaDatabase.getClipArray().size());
                    // lastStateTag must not be null here. Once the project has more than one clip
                    // it changes from "true" to "false" and stays that way.
                    if (this.lastStateTag.equals("true") && this.mediaDatabase.getClipArray().size() > 1) {
                        this.lastStateTag = "false";
                    }
                    updatePlaceholderVisibility();
                    // A theme coming from the choose tab is rebuilt for the new clip list. The
                    // third argument is true only when mediaType is exactly "image".
                    if (EditorChooseActivityTab.isFromChooseTab && this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean isImageMix = this.mediaType != null && this.mediaType.equals("image");
                        this.mediaDatabase.initThemeU3D(this.mediaDatabase.getFxThemeU3DEntity(), false, isImageMix, false);
                    }
                    if (this.mediaDatabase.getClipArray().size() > 0) {
                        int duration = this.mediaDatabase.getTotalDuration();
                        // With no old length to compare against, the new duration is used, so the
                        // 150 ms test below always passes.
                        if (oldVideoTime == 0) {
                            oldVideoTime = duration;
                        }
                        if (EditorChooseActivityTab.isFromChooseTab) {
                            this.mediaType = "image/video";
                            this.mediaDatabase.load_type = this.mediaType;
                            this.addClipButton.setVisibility(View.GONE);
                            // A theme song that reached the old end keeps reaching the new end
                            if (this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 && this.mediaDatabase.getSoundList() != null && this.mediaDatabase.getSoundList().size() == 1 && !this.mediaDatabase.getSoundList().get(0).isCamera && this.mediaDatabase.getSoundList().get(0).isTheme) {
                                int endTime = this.mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                // 150 ms of slack: with an old length of 10000 ms, a theme sound
                                // ending at 9900 ms is at least 9850 and is stretched to the new
                                // duration. One ending at 9000 ms keeps its end time.
                                int jj = oldVideoTime - 150;
                                if (endTime >= jj) {
                                    this.mediaDatabase.getSoundList().get(0).gVideoEndTime = duration;
                                }
                            }
                        }
                        this.mediaDatabase.setCurrentClip(0);
                        this.currentClip = this.mediaDatabase.getCurrentClip();
                        // A camera return rebuilds the preview in the focus handler's camera branch.
                        this.firstFocusPending = !EditorChooseActivityTab.cameraReturnPending;
                        this.progressSeekBar.setList(this.mediaDatabase);
                        this.progressSeekBar.setMax(duration / 1000.0f);
                        saveProject();
                        break;
                    }
                }
                break;
            case 5:
                if (data != null) {
                    DebugLog.logInfo("cxs", "手绘图片返回");
                    int oldVideoTime = 0;
                    if (this.lastTouchX > 0.0f) {
                        oldVideoTime = (int) (this.lastTouchX * 1000.0f);
                    } else if (this.mediaDatabase != null) {
                        oldVideoTime = this.mediaDatabase.getTotalDuration();
                    }
                    MediaDatabase tempList = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    DebugLog.logInfo("cxs", "list size = " + tempList.getClipArray().size());
                    // The current project must hold at least one clip. An append clip at the end
                    // is taken off, the new clips are added, and then it is put back so it stays
                    // last.
                    MediaClip endClip = this.mediaDatabase.getClipArray().get(this.mediaDatabase.getClipArray().size() - 1);
                    if (endClip.isAppendClip) {
                        this.mediaDatabase.getClipArray().remove(this.mediaDatabase.getClipArray().size() - 1);
                    } else {
                        endClip = null;
                    }
                    for (int i = 0; i < tempList.getClipArray().size(); i++) {
                        // Only the path and clip type of each returned clip are copied; other
                        // settings on the returned clips are not carried over.
                        this.mediaDatabase.addClip(tempList.getClip(i).path, tempList.getClip(i).clipType);
                    }
                    if (endClip != null) {
                        this.mediaDatabase.getClipArray().add(endClip);
                    }
                    if (this.lastStateTag.equals("true") && this.mediaDatabase.getClipArray().size() > 1) {
                        this.lastStateTag = "false";
                    }
                    if (EditorChooseActivityTab.isFromChooseTab && this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean isImageMix2 = this.mediaType != null && this.mediaType.equals("image");
                        this.mediaDatabase.initThemeU3D(this.mediaDatabase.getFxThemeU3DEntity(), false, isImageMix2, false);
                    }
                    if (this.mediaDatabase.getClipArray().size() > 0) {
                        this.mediaDatabase.setCurrentClip(0);
                        this.currentClip = this.mediaDatabase.getCurrentClip();
                        this.firstFocusPending = true;
                        int duration2 = this.mediaDatabase.getTotalDuration();
                        if (oldVideoTime == 0) {
                            oldVideoTime = duration2;
                        }
                        this.progressSeekBar.setList(this.mediaDatabase);
                        this.progressSeekBar.setMax(duration2 / 1000.0f);
                        if (EditorChooseActivityTab.isFromChooseTab) {
                            if (this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 && this.mediaDatabase.getSoundList() != null && this.mediaDatabase.getSoundList().size() == 1 && !this.mediaDatabase.getSoundList().get(0).isCamera && this.mediaDatabase.getSoundList().get(0).isTheme) {
                                int gVideoEndTime = this.mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                int mneTemp = oldVideoTime - 150;
                                if (gVideoEndTime >= mneTemp) {
                                    this.mediaDatabase.getSoundList().get(0).gVideoEndTime = duration2;
                                }
                            }
                        }
                        saveProject();
                        break;
                    }
                }
                break;
            case 10:
                if (data != null) {
                    int oldVideoTime2 = 0;
                    if (this.lastTouchX > 0.0f) {
                        oldVideoTime2 = (int) (this.lastTouchX * 1000.0f);
                    } else if (this.mediaDatabase != null) {
                        oldVideoTime2 = this.mediaDatabase.getTotalDuration();
                    }
                    DebugLog.logInfo("PPPPPP", "onActivityResult FILE_RESULT_EDITOR_CLIP: oldVideoTime:" + oldVideoTime2);
                    // The database is replaced even when the result is null, so the null check
                    // below guards the rest of this case.
                    this.mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    if (this.mediaDatabase != null) {
                        DebugLog.logInfo("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = " + this.mediaDatabase.getClipArray().size());
                        if (this.lastStateTag.equals("true") && this.mediaDatabase.getClipArray().size() > 1) {
                            this.lastStateTag = "false";
                        }
                        if (this.mediaDatabase.getClipArray().size() > 0) {
                            allowDurationUpdate = true;
                            this.cropBottom = -1;
                            this.firstFocusPending = true;
                            this.isDirty = false;
                            editorMode = 0;
                            editorSubMode = 0;
                            this.mediaDatabase.setCurrentClip(0);
                            this.currentClip = this.mediaDatabase.getCurrentClip();
                            DebugLog.logInfo("PPPPPP", "onActivityResult mCurClip startTime:" + this.currentClip.startTime + ",endTime:" + this.currentClip.endTime);
                            this.mediaDatabase.isExecution = true;
                            this.progressSeekBar.setList(this.mediaDatabase);
                            int duration3 = this.mediaDatabase.getTotalDuration();
                            if (oldVideoTime2 == 0) {
                                oldVideoTime2 = duration3;
                            }
                            this.progressSeekBar.setMax(duration3 / 1000.0f);
                            updatePlaceholderVisibility();
                            if (this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 && this.mediaDatabase.getSoundList() != null && this.mediaDatabase.getSoundList().size() == 1 && !this.mediaDatabase.getSoundList().get(0).isCamera && this.mediaDatabase.getSoundList().get(0).isTheme) {
                                int endTime2 = this.mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                int ptemp = oldVideoTime2 - 150;
                                if (endTime2 >= ptemp) {
                                    this.mediaDatabase.getSoundList().get(0).gVideoEndTime = duration3;
                                }
                            }
                            // The clip strip's "add" cell: the ways of adding clips are offered.
                            if (data.getBooleanExtra("isEditorAddClip", false)) {
                                clipSelectPopup.showAtLocation(glContainer, Gravity.CENTER, 0, 0);
                            }
                            saveProject();
                            break;
                        }
                    }
                }
                break;
            case 11:
                if (resultCode == 11) {
                    allowDurationUpdate = true;
                    this.mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    // This first save runs even when the returned project has no clips; the reset
                    // and the second save happen only for a non-empty project.
                    saveProject();
                    if (this.mediaDatabase.getClipArray().size() > 0) {
                        this.cropBottom = -1;
                        this.firstFocusPending = true;
                        this.isDirty = false;
                        editorMode = 0;
                        editorSubMode = 0;
                        this.mediaDatabase.setCurrentClip(0);
                        this.currentClip = this.mediaDatabase.getCurrentClip();
                        this.mediaDatabase.isExecution = true;
                        this.progressSeekBar.setList(this.mediaDatabase);
                        this.progressSeekBar.setMax(this.mediaDatabase.getTotalDuration() / 1000.0f);
                        saveProject();
                        break;
                    }
                }
                break;
            case 12:
                // A mute-only result replaces the project and its mute state but never selects a
                // sound.
                if (data != null && data.getBooleanExtra("isVideosMuteFlag", false)) {
                    this.mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    this.mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute", false);
                }
                SoundEntity _selectedItem = null;
                if (data != null) {
                    if (!data.getBooleanExtra("isVideosMuteFlag", false)) {
                        _selectedItem = (SoundEntity) data.getSerializableExtra("item");
                        this.mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    }
                } else if (resultCode == RESULT_CANCELED && data == null && MusicActivityNew.selectedSound != null) {
                    _selectedItem = MusicActivityNew.selectedSound;
                    MusicActivityNew.selectedSound = null;
                }
                if (this.mediaDatabase != null && _selectedItem != null) {
                    if (this.mediaDatabase.getSoundList() != null) {
                        // At most one sound is kept: the old list is emptied before the new sound
                        // is added.
                        this.mediaDatabase.getSoundList().clear();
                        this.mediaDatabase.upCameraClipAudio();
                    }
                    // The new sound covers the whole project. If the project length is 0, the end
                    // time comes from the fx data duration, or else from lastTouchX, both
                    // converted from seconds to ms, for example 4.2 s becomes 4200.
                    _selectedItem.gVideoStartTime = 0;
                    _selectedItem.gVideoEndTime = this.mediaDatabase.getTotalDuration();
                    if (_selectedItem.gVideoEndTime == 0) {
                        if (this.clipManager != null && this.clipManager.getFxData() != null) {
                            _selectedItem.gVideoEndTime = (int) (this.clipManager.getFxData().getPlaybackSpeed() * 1000.0f);
                        } else if (this.lastTouchX > 0.0f) {
                            _selectedItem.gVideoEndTime = (int) (this.lastTouchX * 1000.0f);
                        }
                    }
                    this.mediaDatabase.addSoundEntity(_selectedItem);
                }
                if (this.mediaDatabase != null && this.mediaDatabase.getClipArray().size() > 0) {
                    allowDurationUpdate = true;
                    this.cropBottom = -1;
                    this.firstFocusPending = true;
                    this.isDirty = false;
                    editorMode = 0;
                    editorSubMode = 0;
                    this.mediaDatabase.setCurrentClip(0);
                    this.currentClip = this.mediaDatabase.getCurrentClip();
                    this.mediaDatabase.isExecution = true;
                    this.progressSeekBar.setList(this.mediaDatabase);
                    this.progressSeekBar.setMax(this.mediaDatabase.getTotalDuration() / 1000.0f);
                    saveProject();
                }
                if (this.mediaDatabase != null && this.mediaDatabase.getSoundList() != null && this.mediaDatabase.getSoundList().size() > 0) {
                    // The volume bar follows the first sound, or is reset with null when there is
                    // none.
                    updateVolumeBar(this.mediaDatabase.getSoundList().get(0));
                } else {
                    updateVolumeBar((SoundEntity) null);
                }
                // With a sound, its name and duration replace the add-music button. Without one,
                // the add button returns and the sound panel is hidden.
                if (this.mediaDatabase != null && this.mediaDatabase.getSoundList() != null && this.mediaDatabase.getSoundList().size() > 0) {
                    this.addMusicLayout.setVisibility(View.GONE);
                    this.fxPanel.setVisibility(View.VISIBLE);
                    this.mSoundDurationText.setVisibility(View.VISIBLE);
                    this.deleteMusicLayout.setVisibility(View.VISIBLE);
                    SoundEntity item = this.mediaDatabase.getSoundList().get(0);
                    this.mSoundNameText.setText(item.name);
                    this.mSoundDurationText.setText(SystemUtility.getTimeMinSecFormt(item.duration));
                } else {
                    this.addMusicLayout.setVisibility(View.VISIBLE);
                    this.fxPanel.setVisibility(View.GONE);
                    this.mSoundDurationText.setVisibility(View.GONE);
                    this.deleteMusicLayout.setVisibility(View.GONE);
                }
                // Sent only after the sound panel has been updated, so the handler sees the final
                // views. 46 hands the sounds to the engine with the project's mute state (44 unmutes).
                Message message = new Message();
                message.what = 46;
                this.uiHandler.sendMessage(message);
                break;
            case 13:
                // On completion, FxConfig.backgroundCode is stored as the project's background and the
                // background colour is set to match. Otherwise FxConfig.backgroundCode is restored from
                // the project, which undoes any change the setting screen made to it.
                if (data != null && data.getBooleanExtra("is_complete_setting_video", false)) {
                    editorMode = 0;
                    editorSubMode = 0;
                    this.firstFocusPending = true;
                    this.flagBW = true;
                    this.mediaDatabase.background_color = FxConfig.backgroundCode;
                    this.mediaDatabase.setCurrentClip(0);
                    // Background mode 1 is white, modes 2 and 3 are black
                    if (FxConfig.backgroundCode == 1) {
                        FxConfig.backgroundColor = Color.WHITE;
                    } else if (FxConfig.backgroundCode == 2) {
                        FxConfig.backgroundColor = Color.BLACK;
                    } else if (FxConfig.backgroundCode == 3) {
                        FxConfig.backgroundColor = Color.BLACK;
                    }
                    FxConfig.debugLogging = true;
                    saveProject();
                    break;
                } else {
                    this.flagBW = false;
                    FxConfig.backgroundCode = this.mediaDatabase.background_color;
                    break;
                }
            case 14:
                if (data != null) {
                    // If the extra is missing, theme id 0 is passed.
                    loadThemeU3d(data.getIntExtra("apply_new_theme_id", 0));
                }
                this.isDirty = false;
                break;
            case 15:
                // Unlike the other full reloads, this case does not save the project.
                if (resultCode == 15) {
                    allowDurationUpdate = true;
                    this.mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    if (this.mediaDatabase.getClipArray().size() > 0) {
                        this.cropBottom = -1;
                        this.firstFocusPending = true;
                        this.isDirty = false;
                        editorMode = 0;
                        editorSubMode = 0;
                        this.mediaDatabase.setCurrentClip(0);
                        this.currentClip = this.mediaDatabase.getCurrentClip();
                        this.mediaDatabase.isExecution = true;
                        this.progressSeekBar.setList(this.mediaDatabase);
                        this.progressSeekBar.setMax(this.mediaDatabase.getTotalDuration() / 1000.0f);
                        break;
                    }
                }
                break;
            case 16:
                // If the extra is missing, "exportend" is treated as true, so any result with data
                // finishes the editor. With no data, the GL view is rebuilt instead.
                if (data != null ? data.getBooleanExtra("exportend", true) : false) {
                    finish();
                    break;
                } else {
                    recreateGlViewDefault();
                    break;
                }
        }
    }

    /**
     * When the service is already bound it restarts and is attached to the current player.
     * Otherwise it is bound with flag 1 (BIND_AUTO_CREATE). The voice and fx sound services below
     * follow the same pattern.
     */
    private synchronized void bindAudioClipService() {
        if (this.audioService != null) {
            this.audioService.startPlay();
            this.audioService.setPlayerController(this.player);
        } else {
            Intent i = new Intent(this, AudioClipService.class);
            bindService(i, this.audioServiceConnection, 1);
        }
    }

    private synchronized void bindVoiceClipService() {
        if (this.voiceService != null) {
            this.voiceService.startPlay();
            this.voiceService.setTimelineController(this.player);
        } else {
            Intent i = new Intent(this, VoiceClipService.class);
            bindService(i, this.voiceServiceConnection, 1);
        }
    }

    private synchronized void bindFxSoundService() {
        if (this.fxSoundService != null) {
            this.fxSoundService.startPlay();
            this.fxSoundService.setRenderView(this.player);
        } else {
            Intent i = new Intent(this, FxSoundService.class);
            bindService(i, this.fxSoundServiceConnection, 1);
        }
    }

    /**
     * The field is cleared before unbindService, so a later bind always binds again. Any exception
     * is only logged, so unbindAllServices still reaches the other two services.
     */
    private synchronized void unbindAudioClipService() {
        if (this.audioService != null) {
            try {
                this.audioService.stopPlay();
                this.audioService = null;
                unbindService(this.audioServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void unbindVoiceClipService() {
        if (this.voiceService != null) {
            try {
                this.voiceService.stopPlay();
                this.voiceService = null;
                unbindService(this.voiceServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void unbindFxSoundService() {
        if (this.fxSoundService != null) {
            try {
                this.fxSoundService.stopPlay();
                this.fxSoundService = null;
                unbindService(this.fxSoundServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void bindAllServices() {
        bindAudioClipService();
        bindVoiceClipService();
        bindFxSoundService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioClipService();
        unbindVoiceClipService();
        unbindFxSoundService();
    }

    private synchronized void pauseServices() {
        if (this.audioService != null) {
            this.audioService.pausePlay();
        }
        if (this.voiceService != null) {
            this.voiceService.pausePlay();
        }
        if (this.fxSoundService != null) {
            this.fxSoundService.pausePlay();
        }
    }

    // Seeks all sound services to the player position, then plays (0) or pauses (1) them
    private synchronized void syncServices(int mode) {
        if (this.audioService != null) {
            this.audioService.seekAudio2((int) (this.player.getCurrentTime() * 1000.0f), this.player.isPlaying());
        }
        if (this.voiceService != null) {
            this.voiceService.updatePosition((int) (this.player.getCurrentTime() * 1000.0f), this.player.isPlaying());
        }
        if (this.fxSoundService != null) {
            this.fxSoundService.seekAudio((int) (this.player.getCurrentTime() * 1000.0f), this.player.isPlaying());
        }
        switch (mode) {
            case 0:
                bindAllServices();
                return;
            case 1:
                pauseServices();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.logInfo("VIDEOEDIT", "EditorActivity onPause");
        this.activityVisible = false;
        this.isMuted = true;
        TraceUtil.trace("EditorActivity onPause before:");
        // While an export is running, pause leaves the player, wake lock and ad untouched.
        if (!this.exportActive) {
            // A dirty editor drops its player completely and hides the play button. A clean,
            // playing editor pauses video, timer and sound services, and isModified records that
            // playback was running.
            if (this.isDirty) {
                if (this.player != null) {
                    startPlayback();
                    this.glContainer.removeView(this.player.getView());
                    this.player.release();
                    this.player = null;
                }
                this.playButton.setVisibility(View.GONE);
            } else if (this.player != null && this.player.isPlaying()) {
                this.isModified = true;
                this.player.pausePlayback();
                this.player.pauseTimer();
                pauseServices();
            } else {
                this.isModified = false;
            }
            try {
                // Released here and acquired again in onResume; both steps are skipped during
                // export, so they stay paired.
                if (this.wakeLock != null && this.wakeLock.isHeld()) {
                    this.wakeLock.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.player != null) {
                this.player.setActive(false);
                // The player is released when the activity is finishing or isPlaying is set;
                // otherwise it is only made inactive.
                if (isFinishing() || this.isPlaying) {
                    this.player.release();
                }
            }
            TraceUtil.trace("EditorActivity onPause after:");
            if (this.adView != null) {
                this.adView.pause();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        FxConfig.checkedFlag = false;
        InterstitialAdManager.getInstance(this);
        InterstitialAdManager.updateContext(this);
        this.exportLocked = false;
        VideoEditorApplication.getInstance().activeEditor = this;
        DebugLog.logInfo("TimeTag", "EditorActivity.onResume begin");
        DebugLog.logInfo("EditorActivity", "onResume=====");
        TraceUtil.trace("EditorActivity onResume before:");
        loadAddsss();
        if (!this.exportActive) {
            if (this.wakeLock != null) {
                this.wakeLock.acquire();
            }
            // Playback is resumed only when both editor modes are non-zero, nothing is dirty or
            // exporting, the screen was not entered from the choose tab and no export dialog is
            // showing.
            if (editorMode != 0 && editorSubMode != 0 && !this.isDirty && !this.isExporting && !EditorChooseActivityTab.isFromChooseTab && (this.exportDialog == null || !this.exportDialog.isShowing())) {
                // The clip manager is created once, after a player exists, and covers every clip
                // from index 0 to the last one.
                if (this.clipManager == null && this.player != null) {
                    this.player.setRenderRange(0, this.mediaDatabase.getClipArray().size() - 1);
                    this.clipManager = new FxDataManager(this, this.player, this.uiHandler);
                }
                if (this.loadingDialog2 != null && this.loadingDialog2.isShowing()) {
                    allowDurationUpdate = false;
                } else {
                    allowDurationUpdate = true;
                }
                if (!this.exportActive && allowDurationUpdate && !this.player.isPlaying()) {
                    setPlaying(this.player.isPlaying(), true);
                }
            }
            if (this.player != null) {
                this.player.setActive(true);
            }
            // After an export returns, a stopped player is started again once and the flag is
            // cleared.
            if (this.isExporting) {
                if (this.player != null && !this.player.isPlaying()) {
                    setPlaying(this.player.isPlaying(), true);
                }
                this.isExporting = false;
            }
            TraceUtil.trace("EditorActivity onResume after:");
            DebugLog.logInfo("TimeTag", "EditorActivity.onResume end");
            updateWatermarkState();
            if (this.adView != null) {
                this.adView.resume();
            }
        }
    }

    private void updateWatermarkState() {
        // When the ad is installed, the watermark button is hidden and any loading dialog is
        // dismissed. The success toast is shown only once, because the mark-removed flag is stored
        // straight after it.
        if (UserInfoPreferences.isAdInstalled(appContext)) {
            this.mWatermarkButton.setVisibility(View.GONE);
            if (this.loadingDialog2 != null) {
                if (this.loadingDialog2.isShowing()) {
                    this.loadingDialog2.dismiss();
                }
                this.loadingDialog2 = null;
            }
            if (!UserInfoPreferences.isMarkRemove(appContext)) {
                ResourceToastHelper.show(getString(R.string.remove_watermark_success));
                UserInfoPreferences.setMarkRemove(appContext, true);
            }
        }
    }
	public static int[] musicOptionIcons = { R.drawable.icon_music_local, R.drawable.icon_effect_none };
	public static int[] musicOptionLabels = { R.string.music_preload_loacal, R.string.effectnone };
	private Button adBadgeButton;
	private long lastTapTime;
	private long endTime;
	private boolean showDraftRevertTip;
	private boolean popupStateChecked;
	boolean keepRenderOnStop;
	boolean effectSelectionEnabled;

	@Override
	public void onStop() {
		DebugLog.logInfo("TimeTag", "EditorActivity.onStop begin");
		super.onStop();
		// keepRenderOnStop skips all teardown, including unbinding services.
		if (!keepRenderOnStop) {
			if (player != null) {
				player.setRenderActive(false);
				// The render thread is stopped only when it is in use and a GL view exists.
				if (true == FxConfig.useRenderThread && player.getView() != null) {
					HLRenderThread.stopRender();
				}
			}
			TraceUtil.trace("EditorActivity onStop before:");
			DebugLog.logInfo("VIDEOEDIT", "EditorActivity onStop");
			unbindAllServices();
			DebugLog.logInfo("ClearVideoPath", "EditorActivity.onStop");
			TraceUtil.trace("EditorActivity onStop after:");
			DebugLog.logInfo("TimeTag", "EditorActivity.onStop end");
		}
	}

    /**
     * This returns true within one second of the last accepted tap. Only accepted taps move the
     * timestamp, so rapid repeats never extend the window. A zero or negative delta counts as
     * accepted.
     */
    public boolean isTapWithinDebounce() {
		long currentTime = System.currentTimeMillis();
		long timeSinceLastClick = currentTime - lastTapTime;

		// Less than a second since the last tap counts as a rapid repeat
		if (0 < timeSinceLastClick && timeSinceLastClick < 1000) {
			return true;
		}

		lastTapTime = currentTime;
		return false;
	}

	/**
	 * This uses its own timestamp, so it debounces independently of isTapWithinDebounce.
	 */
	public boolean isSecondTapWithinDebounce() {
		long now = System.currentTimeMillis();
		long delta = now - endTime;

		// Less than a second is too fast
		if (0 < delta && delta < 1000) {
			return true;
		}

		endTime = now;
		return false;
	}

	/**
	 * Returns {columnType, width, height}. With no database or no clip list, it returns type 0 and
	 * keeps the current editorMode/editorSubMode size.
	 */
	private int[] computeViewSize() {
		int[] resultSize;
		if (mediaDatabase == null) {
			resultSize = new int[] { 0, editorMode, editorSubMode };
		} else {
			ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
			if (clipList == null) {
				resultSize = new int[] { 0, editorMode, editorSubMode };
			} else {
				int videoWidth = editorMode;
				int videoHeight = editorSubMode;

				Object[] typeInfo = mediaDatabase.getClipType();
				int columnType = (Integer) typeInfo[0];
				@SuppressWarnings("unchecked") ArrayList<GeometryRect> columnDetails = (ArrayList<GeometryRect>) typeInfo[1];
				canUse1080Pro = (Boolean) typeInfo[2];
				int videoMode = mediaDatabase.videoMode;

				// A videoMode of -1, or a theme that lacks size 3 support, derives the mode from
				// the column type: types 0 and 1 become 0, type 2 becomes 2, and type 3 becomes 1.
				if (videoMode == -1 || (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !mediaDatabase.getIsThemeSupportSize(3))) {
					switch (columnType) {
                        case 0, 1 -> videoMode = 0;
                        case 2 -> videoMode = 2;
                        case 3 -> videoMode = 1;
                    }
				}
				// The derived mode is saved only when there is no theme or the theme id is 0 or
				// below.
				if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) { // Default or no theme
					mediaDatabase.videoMode = videoMode;
				}
				System.out.println("videoMode:" + mediaDatabase.videoMode);
				// The clips' own ratio (the mode their column type gives) and the one in use, for
				// the engine's theme layout.
				originalRatio = columnType == 2 ? 2 : (columnType == 3 ? 1 : 0);
				currentRatio = videoMode;
				switch (videoMode) {
                    // Arrow-form cases never fall through. A break here leaves the whole switch,
                    // keeping the gridY height and the current width when there are no clip rects.
                    case 2 -> {
                        FxConfig.showGrid = true;
                        videoHeight = gridY;
                        int detailCount = columnDetails.size();
                        if (detailCount == 0) {
                            break;
                        }
                        float primaryRatio = 0.0F;
                        int maxRatioIndex = 0;
                        for (int idx = 0; idx < detailCount; idx++) {
                            GeometryRect geometryRect = columnDetails.get(idx);
                            if (geometryRect.height != 0) {
                                float ratio = geometryRect.width * 1.0F / geometryRect.height;
                                if (ratio > primaryRatio) {
                                    primaryRatio = ratio;
                                    maxRatioIndex = idx;
                                }
                            }
                        }
                        GeometryRect geometryRect = columnDetails.get(maxRatioIndex);
                        float referenceRatio = 0.0F;
                        // referenceRatio is always 0 here, so this branch always runs. Setting
                        // lastToolMode to -1 never matches a column type, so the next
                        // changeGlViewSizeDynamic always recreates the GL view.
                        if (referenceRatio == 0.0F) {
                            referenceRatio = geometryRect.width * 1.0F / geometryRect.height;
                            lastToolMode = -1;
                        } else if (referenceRatio != primaryRatio) {
                            referenceRatio = geometryRect.width * 1.0F / geometryRect.height;
                            lastToolMode = -1;
                        }
                        // The width is scaled from the widest rect to the container height. For
                        // example, gridY 900 and a 1920x1080 rect give 1600.
                        videoWidth = geometryRect.width == 0 ? videoWidth : geometryRect.width * videoHeight / geometryRect.height;
                    }
					case 0 -> {
						// Column type 2 gets a 16:9 view across the display. For example, a width
						// of 1080 gives a height of 607.
						if (columnType == 2) {
							videoWidth = displayWidth;
							videoHeight = displayWidth * 9 / 16;
						} else {
							FxConfig.showGrid = true;
							videoWidth = cropLeft;
							int detailCount = columnDetails.size();
							if (detailCount == 0) {
                                break;
                            }
							float primaryRatio = 0.0F;
							int maxRatioIndex = 0;
							for (int idx = 0; idx < detailCount; idx++) {
								GeometryRect geometryRect = columnDetails.get(idx);
								if (geometryRect.width != 0 && geometryRect.rotation == 0) {
									float ratio = geometryRect.width * 1.0F / geometryRect.height;
									if (ratio > primaryRatio) {
										primaryRatio = ratio;
										maxRatioIndex = idx;
									}
								}
							}
							GeometryRect geometryRect = columnDetails.get(maxRatioIndex);
							float referenceRatio = 0.0F;
							// As in mode 2, this branch always runs, and the -1 forces the GL view
							// to be recreated.
							if (referenceRatio == 0.0F) {
								referenceRatio = geometryRect.width * 1.0F / geometryRect.height;
								lastToolMode = -1;
							} else if (referenceRatio != primaryRatio) {
								referenceRatio = geometryRect.width * 1.0F / geometryRect.height;
								lastToolMode = -1;
							}
							if (geometryRect.width != 0) {
								videoHeight = geometryRect.height * videoWidth / geometryRect.width;
							}
							// Anything flatter than 16:9 is reset to a 16:9 height. For example,
							// width 1080 with a 1920x800 rect gives 450, and 450/1080 is about
							// 0.42, so the height becomes 607.
							if ((float) videoHeight / videoWidth < 0.5625) {
								videoHeight = displayWidth * 9 / 16;
							}
						}
					}
                    case 1 -> {
                        videoHeight = displayWidth;
                        FxConfig.showGrid = false;
						FxConfig.debugLogging = true;
                        videoWidth = videoHeight;
                    }
                }

				// Clamps the result to the display in both dimensions.
				if (videoWidth > displayWidth) {
					videoWidth = displayWidth;
				}
				if (videoHeight > displayHeight) {
					videoHeight = displayHeight;
				}
				// Themes only support 1:1, 4:3 and 16:9
				if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
					float videoRatio = (float) videoWidth / videoHeight;
					videoWidth = displayWidth;
					if (videoRatio <= 1.1111111111111112) {
                        if (mediaDatabase.getIsThemeSupportSize(3)) {
                            FxConfig.debugLogging = true;
                            videoHeight = videoWidth;
                        } else {
                            videoHeight = (int) (videoWidth * 3.0 / 4.0);
                            FxConfig.debugLogging = true;
                        }
                    } else if (videoRatio <= 1.5555555555555556) {
                        videoHeight = (int) (videoWidth * 3.0 / 4.0);
						FxConfig.debugLogging = true;
					} else {
                        videoHeight = (int) (videoWidth * 9.0 / 16.0);
						FxConfig.debugLogging = true;
					}
				} else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1 &&
						 null != mediaDatabase.titleEntity && mediaDatabase.titleEntity.foldSize > 0) { // image title
					float videoRatio = (float) videoWidth / videoHeight;
					videoWidth = displayWidth;

					// foldSize 1 always forces a square view.
					if (mediaDatabase.titleEntity.foldSize == 1 && videoWidth != videoHeight) {
						FxConfig.debugLogging = true;
						videoHeight = videoWidth;
					} else if (videoRatio <= 1.1111111111111112) {
                        FxConfig.debugLogging = true;
                        videoHeight = videoWidth;
                    } else if (videoRatio <= 1.5555555555555556) {
						videoHeight = (int) (videoWidth * 3.0 / 4.0);
						FxConfig.debugLogging = true;
						// 4:3 falls back to square when the title has no "4" folder beside its
						// theme path.
						File folder = new File(mediaDatabase.titleEntity.themeFilePath + "4");
						if (!folder.isDirectory()) {
                            videoHeight = videoWidth;
                        }
					} else {
						videoHeight = (int) (videoWidth * 9.0 / 16.0);
						FxConfig.debugLogging = true;
						// 16:9 falls back to square when the title has no "16" folder.
						File folder = new File(mediaDatabase.titleEntity.themeFilePath + "16");
						if (!folder.isDirectory()) {
                            videoHeight = videoWidth;
                        }
					}
				} else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
					float videoRatio = (float) videoWidth / videoHeight;
					// Here the display width becomes the view width, and the height is scaled down
					// from it.
					videoHeight = displayWidth;
					if (videoRatio <= 1.1111111111111112) {
						FxConfig.debugLogging = true;
						videoWidth = videoHeight;
					} else if (videoRatio <= 1.5555555555555556) {
						FxConfig.debugLogging = true;
						videoWidth = videoHeight;
						videoHeight = (int) (videoHeight * 3.0 / 4.0);
					} else {
						FxConfig.debugLogging = true;
						videoWidth = videoHeight;
						videoHeight = (int) (videoHeight * 9.0 / 16.0);
					}
				}

				System.out.println("after videoMode:" + mediaDatabase.videoMode);

				resultSize = new int[] { columnType, videoWidth, videoHeight };
			}
		}
		return resultSize;
	}

    private void recreateGlViewDefault() {
        changeGlViewSizeDynamic(false);
    }


	private void changeGlViewSizeDynamic(final boolean refreshMediaButtons) {
		int[] viewSize = computeViewSize();
		int displayMode = viewSize[0];
		editorMode = viewSize[1];
		editorSubMode = viewSize[2];

        // When the column type is unchanged, cached media pins are cleared whether or not the view
        // is recreated.
        if (lastToolMode == displayMode) {
            MediaPin.clear();
        }

        // The GL view is reused only when a recreate is not forced (flagBW: a new ratio or
        // background), the type is unchanged and a player exists. clipManager is still nulled, so
        // an FxDataManager is always rebuilt below.
        if (!flagBW && lastToolMode == displayMode && player != null) { // no need to recreate the GL view
            clipManager = null;
        } else {
            flagBW = false;

            // The old player's view is detached and the player is released before a new one is
            // built on uiHandler.
            if (player != null) {
                startPlayback();
                glContainer.removeView(player.getView());
                player.release();
                player = null;
            }

            DebugLog.logInfo("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
            FxManager.init();
            clipManager = null;
            player = new DisplayConfig(this, uiHandler);

            DebugLog.logInfo("EditorActivity", "changeGlViewSizeDynamic myViewWidth2:" + editorMode + " myViewHeight2:" + editorSubMode);
            RelativeLayout.LayoutParams glMarginParams = new RelativeLayout.LayoutParams(editorMode, editorSubMode);
            player.getView().setLayoutParams(glMarginParams);

            FxManager.setScreenSize(editorMode, editorSubMode);
            player.getView().setVisibility(View.VISIBLE);

            // Screens whose width × height reaches 384000 get the corner button. For example, 800
            // × 480 qualifies.
            if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight >= 384000) {
                RelativeLayout.LayoutParams parmas2 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(appContext,
                        28.0F), DisplayUtil.dpToPx(appContext, 28F));
                parmas2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                parmas2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The right margin offsets by half the horizontal gap between the display and the
                // view. The bottom margin offsets from displayWidth minus the view height.
                parmas2.setMargins(0, 0, (displayWidth - editorMode) / 2 + DisplayUtil.dpToPx(appContext, 7.0F), (displayWidth - editorSubMode) / 2
                        + DisplayUtil.dpToPx(appContext, 6F));
                bottomRightButton.setLayoutParams(parmas2);
            }

            if (ProVersion.canShowInterstitial(appContext)) {
                RelativeLayout.LayoutParams layoutParams1;
                if (VideoEditorApplication.isSmallScreen()) {
                    layoutParams1 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(appContext, 51.0F), DisplayUtil.dpToPx(appContext,
                            28F));

                } else {
                    layoutParams1 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(appContext, 92.0F), DisplayUtil.dpToPx(appContext,
                            38F));
                }
                // Only a pixel product of exactly 153600, such as 480 × 320, pins the badge to the
                // top instead of the bottom.
                if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == 153600) {
                    layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams1.setMargins(0, (displayWidth - editorSubMode) / 2 + DisplayUtil.dpToPx(appContext,
                            6F), (displayWidth - editorMode) / 2 + DisplayUtil.dpToPx(appContext, 7.0F), 0);

                } else {
                    layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams1.setMargins(0, 0, (displayWidth - editorMode) / 2 + DisplayUtil.dpToPx(appContext,
                            7.0F), (displayWidth - editorSubMode) / 2 + DisplayUtil.dpToPx(appContext, 6F));
                }
                mWatermarkButton.setLayoutParams(layoutParams1);
                mWatermarkButton.setVisibility(View.VISIBLE);
            }

            // Stored clip zoom values no longer fit once the view size changes noticeably
            if (cropRight != 0 && mediaDatabase != null && (cropRight != editorMode || cropTop != editorSubMode)
                    && (cropRight - cropRight % 16 != editorMode - editorMode % 16
                        || cropTop != editorSubMode && Math.abs(cropTop - editorSubMode) >= 125
                        || editorMode == editorSubMode || cropRight == cropTop)) {
                mediaDatabase.clearClipZoomValue();
            }

            // After the GL view is re-added, the ad and bottom bar are brought to the front so
            // they stay drawn over it.
            glContainer.removeAllViews();
            glContainer.addView(player.getView());

            adContainer.bringToFront();
            bottomLayout.bringToFront();
            // The type is recorded only when the view was rebuilt.
            lastToolMode = displayMode;
        }
        DebugLog.logInfo("OpenGL", "changeGlViewSizeDynamic width:" + editorMode + " height:" + editorSubMode);
        // This remembers the applied size for the next zoom comparison.
        cropRight = editorMode;
        cropTop = editorSubMode;

        // Before layout the GL view reports 0, so the computed size is used instead.
        glWidth = (player.getView().getWidth() == 0) ? editorMode : player.getView().getWidth();
        glHeight = (player.getView().getHeight() == 0) ? editorSubMode : player.getView().getHeight();
        previewPosition = glWidth;
        previewOffset = glHeight;
        editorSize = Math.max(glWidth, glHeight);

        if (clipManager == null) {
            // The clip range spans every clip. Message 9 is sent instead of 8 when the caller
            // asked for media buttons to be refreshed.
            player.setRenderRange(0, mediaDatabase.getClipArray().size() - 1);
            clipManager = new FxDataManager(this, player, uiHandler);
            DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message msg2 = new Message();
            msg2.what = refreshMediaButtons ? 9 : 8;
            uiHandler.sendMessage(msg2);
        }
    }


    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
		DebugLog.logInfo("TimeTag", "onWindowFocusChanged begin");
		DebugLog.logInfo("EditorActivity", "onWindowFocusChanged==============" + hasFocus);
		// This is set on every focus change, including focus loss.
		activityVisible = true;
		if (hasFocus) {
            // Container sizes are only valid after layout, so the first focus captures them as the
            // baseline (gridY, cropLeft) that computeViewSize scales from.
            if (firstFocusPending) {
				firstFocusPending = false;

				editorMode = glContainer.getWidth();
				editorSubMode = glContainer.getHeight();
				gridY = editorSubMode;
				cropLeft = editorMode;

				if (player != null) {
                    editorMode = player.getView().getWidth();
                    editorSubMode = player.getView().getHeight();
                }

				canPreview = true;

				DebugLog.logInfo("EditorActivity", "onWindowFocusChanged glOriginWidth:" + cropLeft + " glOriginHeight:" + gridY);
				// Themes above id 1 ask for the media buttons to be refreshed.
				if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
					changeGlViewSizeDynamic(true);
				} else {
					changeGlViewSizeDynamic(false);
				}
				if (VideoEditorApplication.isAutoTest) {
					gridX = 0;
					if (mediaDatabase.getClipArray().size() > 0) {
						setCurrentClip(0, false);
						progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0F);
					}
					// Auto export starts playback after 3 s. It then stops and exports at quality
					// 1 after the total duration plus 5 s. For example, 20000 ms of clips gives 25
					// s more.
					uiHandler2.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!player.isPlaying()) {
								setPlaying(player.isPlaying(), true);
							}
							uiHandler2.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (player.isPlaying()) {
										setPlaying(player.isPlaying(), true);
									}
									exportQuality = 1;
									DebugLog.logInfo("showExportDialog", "showExportDialog---99999");
									exportVideo();
								}
							}, mediaDatabase.getTotalDuration() + 5000);
						}
					}, 3000L);
				}

				// Listeners are registered only once.
				if (eventListener == null) {
                    eventListener = new EditorEventListener();
                    registerListeners();
                }

				// The draft tip shows once. Any key dismisses it, and returning false lets the key
				// continue.
				if (showDraftRevertTip) {
                    showDraftRevertTip = false;

                    DialogUtils.showTipDialogWithKey(appContext, getString(R.string.draftbox_is_null_tip_revert), new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt, KeyEvent paramAnonymousKeyEvent) {
                            paramAnonymousDialogInterface.dismiss();
                            return false;
                        }
                    });
                }
			} else if (EditorChooseActivityTab.cameraReturnPending) {
                EditorChooseActivityTab.cameraReturnPending = false;
                mediaDatabase.addCameraClipAudio();
                recreateGlViewDefault();
            }

            EditorChooseActivityTab.cameraReturnPending = false;
            DebugLog.logInfo("TimeTag", "onWindowFocusChanged end");

            if (effectListView != null && effectListView.getVisibility() == View.VISIBLE) {
                effectAdapter2.setShowCount(effectSelectionEnabled);
                effectAdapter2.notifyDataSetChanged();
            }

            // The popup state is checked once, 300 ms after focus.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!popupStateChecked) {
                        popupStateChecked = true;

                        if (!VideoEditorPrefs.shouldShowEditorPopbtnWindow(appContext)) {
                            onMaterialDownloadFinished();
                        } else {
                            onMaterialDownloadStarted();
                        }
                    }
                }
            }, 300L);
        }
	}

	@Override
	protected void onDestroy() {
		DebugLog.logInfo("TimeTag", "EditorActivity.onDestroy begin");

		unbindAllServices();

		MediaPin.releaseMediaPlayer();

		// The shared bitmap is recycled once and nulled so a later instance never reuses it.
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}

        dismissLoadingDialog();
		super.onDestroy();

		DebugLog.logInfo("ClearVideoPath", "EditorActivity.onDestroy");

		// Export mode 4 keeps the cached media pins.
		if (EditorStateHolder.getExportMode() != 4) {
			MediaPin.clear();
        }

		DebugLog.logInfo("TimeTag", "EditorActivity.onDestroy end");
        if (adView != null) {
            adView.destroy();
        }
	}

    private int scrollPosition;

    private int batchClipDuration;

    private int batchType;

    private int progressStep;

    boolean stopRequested;

    private void showClipSelectPopup() {
        LinearLayout popupView = (LinearLayout) LayoutInflater.from(appContext).inflate(R.layout.popup_select_clips_editor, null);
        RelativeLayout paintLayout = (RelativeLayout) popupView.findViewById(R.id.rl_paint_clips_editor);
        RelativeLayout selectLayout = (RelativeLayout) popupView.findViewById(R.id.rl_select_clips_editor);
        int popupWidth = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_width);
        int popupHeight = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_height);
        clipSelectPopup = new PopupWindow(popupView, popupWidth, popupHeight, true);
        clipSelectPopup.setAnimationStyle(R.style.select_clips_menu_animation);
        clipSelectPopup.setFocusable(true);
        clipSelectPopup.setTouchable(true);
        clipSelectPopup.setOutsideTouchable(true);
        clipSelectPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View.OnClickListener clipSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.rl_paint_clips_editor:
                        DebugLog.logInfo("cxs", "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
                        Intent paintIntent = new Intent();
                        paintIntent.setClass(appContext, PaintNewClipActivity.class);
                        paintIntent.putExtra("type", "isFromEditorActivity");
                        paintIntent.putExtra("glWidthEditor", glWidth);
                        paintIntent.putExtra("glHeightEditor", glHeight);
                        paintIntent.putExtra("clips_number", mediaDatabase.getClipArray().size());
                        startActivityForResult(paintIntent, 5);
                        break;
                    case R.id.rl_select_clips_editor:
                        // The selection flag is set only when a load type exists and it is not
                        // "image/video".
                        if ((MainActivity.loadType != null) && !MainActivity.loadType.equals("image/video")) {
                            MainActivity.mediaSelectionFlag = true;
                        }
                        Intent selectIntent = new Intent();
                        selectIntent.setClass(EditorActivity.this, EditorChooseActivityTab.class);
                        Bundle bundleData = new Bundle();
                        bundleData.putSerializable("serializableImgData", mediaDatabase);
                        selectIntent.putExtra("type", "output");
                        selectIntent.putExtra("load_type", "image/video");
                        selectIntent.putExtra("bottom_show", "true");
                        // Momentum mode is requested when square mode is on or videoMode is 1.
                        selectIntent.putExtra("momentType", !mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1 ? false : true);
                        selectIntent.putExtra("editortype", "editor_video");
                        selectIntent.putExtras(bundleData);
                        startActivityForResult(selectIntent, 4);
                        break;
                    default:
                        break;
                }
                // The popup closes after any click, whichever item was chosen.
                clipSelectPopup.dismiss();
            }
        };
        paintLayout.setOnClickListener(clipSelectListener);
        selectLayout.setOnClickListener(clipSelectListener);
    }

    /**
     * Indexes at or beyond the clip count are ignored. If the chosen clip resolves to null, clip 0
     * is selected instead.
     */
    public void setCurrentClip(final int iCurrentClip, boolean keepPlayPos) {
        if (mediaDatabase == null) {
            return;
        }
        if (iCurrentClip >= mediaDatabase.getClipArray().size()) {
            return;
        }
        mediaDatabase.setCurrentClip(iCurrentClip);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null) {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        // Unless the caller keeps the play position, services are resynced with -1.
        if (!keepPlayPos) {
            syncServices(-1);
        }
        mediaDatabase.isExecution = true;
    }

    private void stopExport() {
        // The export is only aborted when this is called a second time within two seconds
        if (isPlaying) {
            // lastPlayPos picks the abort route: 1 aborts the muxer transcode and 0 aborts the
            // encoder. Any other value only sets the stop flags below.
            if (1 == lastPlayPos) {
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (lastPlayPos == 0) {

                // With fast mode off, the encoder is aborted directly. With fast mode on, clearing
                // encodeFrameIsNotEnded ends the frame loop instead, and the muxer is also aborted
                // when rotation is on.
                if (!FxConfig.useFastMode) {
                    DebugLog.logInfo("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    DebugLog.logInfo("JNIMsg", "hw VideoEncoder.AbortEncode called");
                    DisplayConfig.encodeFrameIsNotEnded = false;
                    DebugLog.logInfo("EditorActivity", "Set encodeFrameIsNotEnded----1 = " + DisplayConfig.encodeFrameIsNotEnded);

                    if (FxConfig.rotateEnabled) {
                        VideoMuxer.nativeAbortTranscodingRunningInfo();
                    }
                }

            }

            stopRequested = true;
            DebugLog.logInfo("cxs", "OUTPUT_STOP_EXPORTING");
            // When the aspect is locked, the render surface is reset and rebuilt so the preview
            // can render again after export.
            if (true == FxConfig.lockAspect) {
                HLRenderThread.resetLastSurface();
                HLRenderThread.requestSurfaceChange();
            }
            CrashReporter.getInstance().flush();

            // Only export mode 2 clears the output flags and dismisses the progress dialog here.
            // In other modes the dialog is left to whoever handles stopRequested.
            if (EditorStateHolder.getExportMode() == 2) {
                DisplayConfig.outputMode = false;
                DisplayConfig.exportPending = false;
                FxConfig.checkedFlag = false;
                DebugLog.logInfo("EditorActivity", "Set MyView.outputMode----2 = " + DisplayConfig.outputMode);
                exportActive = false;
                if (exportDialog != null && exportDialog.isShowing()) {
                    exportDialog.dismiss();
                }
                exportDialog = null;
            }

        } else {
            String encodingWait = appContext.getResources().getString(R.string.stop_exporting_video_tip);
            ResourceToastHelper.showWithDuration(encodingWait, -1, Toast.LENGTH_LONG);
            // Opens the two-second confirmation window. A second call within it takes the abort
            // branch, and after it the next call only shows the tip again.
            new Thread() {
                public void run() {
                    isPlaying = true;
                    try {
                        Thread.sleep(2000);
                        isPlaying = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private void showExportDialog() {
        if (exportDialog == null || !exportDialog.isShowing()) {
            DebugLog.logDebug("PPPPP", "EditorActivity showExportDialog");
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_export, null);
            exportDialog = null;
            exportDialog = new MarginDialog(this,
                    R.style.fade_dialog_style);

            exportDialog.setContentView(layout);
            batchSeekBar = (SeekBar) layout.findViewById(R.id.progressBar1);
            batchSeekBar.setClickable(false);
            batchSeekBar.setEnabled(false);
            exportDialog.setCanceledOnTouchOutside(false);
            batchSeekBar.setFocusableInTouchMode(false);
            batchTextView = (TextView) layout.findViewById(R.id.textView1);
            // The bar only displays export progress as a percentage from 0 to 100; it is disabled
            // for touch.
            batchSeekBar.setMax(100);
            batchSeekBar.setProgress(0);
            Button okBts = (Button) layout.findViewById(R.id.bt_dialog_ok);
            okBts.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    stopExport();
                }
            });
            exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Reacts only to the first back-key release, so a held or repeating key cannot
                    // count as the confirming second press.
                    if (keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getRepeatCount() != 0 || keyEvent.getAction() != KeyEvent.ACTION_UP) {
                        return false;
                    }
                    stopExport();
                    return false;
                }
            });
            // The dialog cannot be cancelled by the user; back and the OK button go through
            // stopExport instead.
            exportDialog.setCancelable(false);
            exportDialog.show();
        }
    }

    public void saveProject() {
        new Thread() {
            public void run() {
                VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase);
            }
        }.start();
    }

    private void showBatchDurationDialog() {
        if (player == null || clipManager == null || mediaDatabase == null) {
            return;
        }
        View view = LayoutInflater.from(EditorActivity.appContext).inflate(R.layout.dialog_duration_batch_editor, null);
        final Dialog dia = new MarginDialog(EditorActivity.appContext, R.style.fade_dialog_style);
        dia.setContentView(view);
        batchType = mediaDatabase.durationBatchType;
        scrollPosition = mediaDatabase.getTotalTransDuration();
        // Append clips at the start and end are left out of the per-clip share and their time is
        // reserved separately.
        int batchSize = mediaDatabase.getClipArray().size();
        int appendClipsTotalDuration = 0;
        MediaClip appendStartClip = mediaDatabase.getClipArray().get(0);
        if (appendStartClip.isAppendClip) {
            appendClipsTotalDuration += appendStartClip.duration;
            batchSize += -1;
        }
        MediaClip appendEndClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
        if (appendEndClip.isAppendClip) {
            appendClipsTotalDuration += appendEndClip.duration;
            batchSize += -1;
        }
        final int mediaClipSize = batchSize;
        final int appendClipsDuration = appendClipsTotalDuration;
        final TextView tvDailog = (TextView) dia.findViewById(R.id.tv_dialog_duration_title);
        final String totalDurationText = appContext.getString(R.string.duration_batch_video_char) + ": ";
        final String batchDurationText = "s " + appContext.getString(R.string.duration_batch_clip_char);
        int totalDurationMs = mediaDatabase.getTotalDuration();
        // Example: a total of 20000 ms, 2000 ms of transitions and 3000 ms of append clips over 5
        // clips gives (20000-2000-3000)/5 = 3000 ms per clip.
        batchClipDuration = Math.round((float) (totalDurationMs - scrollPosition - appendClipsTotalDuration) / (float) mediaClipSize);
        tvDailog.setText(totalDurationText + SystemUtility.getTimeMinSecFormt(totalDurationMs)
                + " / " + StringUtils.formatOneDecimal((float) batchClipDuration / 1000F) + batchDurationText);
        final SeekBar seekBar_duration = (SeekBar) dia.findViewById(R.id.seekbar_duration_batch);
        final RadioGroup radiogroup = (RadioGroup) dia.findViewById(R.id.rg_group);
        // The initial check happens before the listener is attached at the end, so restoring the
        // saved type does not recompute the duration.
        switch (mediaDatabase.durationBatchType) {
            case 0:
                radiogroup.check(R.id.rb_0);
                break;

            case 1:
                radiogroup.check(R.id.rb_1);
                break;

            default:
                break;
        }
        RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_0:
                        batchType = 0;
                        // Custom mode keeps the current per-clip time, and the total is rebuilt as
                        // clips times duration plus transitions plus append clips.
                        int newTotalDurationMs = mediaClipSize * batchClipDuration + scrollPosition + appendClipsDuration;
                        tvDailog.setText(totalDurationText + SystemUtility.getTimeMinSecFormt(newTotalDurationMs)
                                + " / " + StringUtils.formatOneDecimal((float) batchClipDuration / 1000F) + batchDurationText);
                        int pro = (int) (batchClipDuration / 1000F * 10F);
                        seekBar_duration.setProgress(pro);
                        break;

                    case R.id.rb_1:
                        batchType = 1;
                        // Fixed mode forces a 15000 ms total. If transitions leave less than 1000
                        // ms per clip, the whole 15000 ms is split over the clips instead. For
                        // example, 12 clips with 4000 ms of transitions gives 916 ms, so the
                        // fallback is 15000/12 = 1250 ms.
                        batchClipDuration = (15000 - scrollPosition - appendClipsDuration) / mediaClipSize;
                        if (scrollPosition > 0 && batchClipDuration < 1000) {
                            batchClipDuration = 15000 / mediaClipSize;
                        }
                        tvDailog.setText(totalDurationText + SystemUtility.getTimeMinSecFormt(15000)
                                + " / " + StringUtils.formatOneDecimal((float) batchClipDuration / 1000F) + batchDurationText);
                        int value = (int) ((float) batchClipDuration / 1000F * 10F);
                        seekBar_duration.setProgress(value);
                        break;
                    default:
                        break;
                }
            }
        };
        // Progress is in tenths of a second: 30 means 3000 ms per clip, and the maximum of 100
        // means 10 s.
        seekBar_duration.setMax(100);
        seekBar_duration.setProgress((int) (batchClipDuration / 1000F * 10F));
        seekBar_duration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // Dragging the bar always switches the dialog to custom mode.
                radiogroup.check(R.id.rb_0);
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                // Zero is raised to 1 so a clip never gets a zero duration; the minimum is 100 ms.
                if (progress == 0) {
                    progress = 1;
                }
                progressStep = progress;
                batchClipDuration = progressStep * 1000 / 10;
                int newTotalDurationMs = mediaClipSize * batchClipDuration + scrollPosition + appendClipsDuration;
                tvDailog.setText(totalDurationText + SystemUtility.getTimeMinSecFormt(newTotalDurationMs)
                        + " / " + StringUtils.formatOneDecimal((float) batchClipDuration / 1000F) + batchDurationText);
            }
        });
        radiogroup.setOnCheckedChangeListener(checkedChangeListener);
        Button ok = (Button) dia.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean applyDefaultTrans = false;
                int realDurationMs = 15000;
                if (batchType == 0) {
                    realDurationMs = mediaClipSize * batchClipDuration + scrollPosition + appendClipsDuration;
                    DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                } else {
                    realDurationMs = 15000;
                    // The fixed-mode split is recomputed on confirm because batchClipDuration may
                    // have been changed by the seek bar since the radio was checked.
                    batchClipDuration = (15000 - scrollPosition - appendClipsDuration) / mediaClipSize;
                    if (scrollPosition > 0 && batchClipDuration < 1000) {
                        batchClipDuration = 15000 / mediaClipSize;
                        // In the fallback case, a default transition is also applied to every
                        // image clip.
                        applyDefaultTrans = true;
                    }
                    DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                }

                applyClipDuration(batchClipDuration, realDurationMs, batchType, applyDefaultTrans);
                mediaDatabase.durationBatchType = batchType;
                dia.dismiss();
            }
        });
        Button cancel = (Button) dia.findViewById(R.id.bt_dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
            }
        });
        dia.show();
    }

    /**
     * Sets every non-append image clip to the given duration. Video and append clips keep their
     * own length.
     */
    private void applyClipDuration(int durtion, int videoDuration, int batchType, boolean hasTrans) {
        if (clipManager == null || player == null) {
            return;
        }
        FxTransEntityNew newTransEntity = null;
        // The renderer reports seconds, so this converts them to milliseconds; for example, 12.5 s
        // becomes 12500.
        int projectDuration = (int) (clipManager.getFxData().getPlaybackSpeed() * 1000F);
        if (projectDuration == 0) {
            mediaDatabase.getTotalDuration();
        }
        final ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        if (clips != null) {
            if (hasTrans) {
                // One transition entity is shared by all image clips rather than copied per clip.
                newTransEntity = new FxTransEntityNew();
                int transId = FxManager.getFxTransIdByPosition(0);
                newTransEntity.index = 0;
                newTransEntity.transId = transId;
                mediaDatabase.setTR_CURRENT_VALUES(transId);
            }
            for (final MediaClip mc : clips) {
                if (!mc.isAppendClip) {
                    if (mc.mediaType == VideoEditData.IMAGE_TYPE) {
                        mc.duration = durtion;
                        // durationTmp is cleared so the new batch duration is the one in effect.
                        mc.durationTmp = 0;
                        mediaDatabase.isUpDurtion = true;
                        if (hasTrans) {
                            mc.fxTransEntityNew = newTransEntity;
                        }
                    }
                }
            }
        }
        // A single theme soundtrack that ran to within 150 ms of the old project end is stretched
        // to the new total, so the music still covers the video.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
            if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1) {
                if ((!mediaDatabase.getSoundList().get(0).isCamera) && (mediaDatabase.getSoundList().get(0).isTheme)
                        && mediaDatabase.getSoundList().get(0).gVideoEndTime >= (projectDuration - 150)) {
                    mediaDatabase.getSoundList().get(0).gVideoEndTime = videoDuration;
                }
            }

        }

        // Playback is rewound to the first clip's trim start so the preview restarts with the new
        // timing.
        EditorActivity.allowDurationUpdate = false;
        player.seekTo(0.0F);
        player.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
        DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
        Message msg8 = new Message();
        msg8.what = 8;
        uiHandler.sendMessage(msg8);
        // The draft is saved on a separate thread so the UI thread is not blocked.
        saveProject();
    }

    public void showBuyProDialog() {
        DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        String purchase = getString(R.string.setting_purchase);
        Dialog dialog = DialogUtils.showTipDialogOptions(this, getString(R.string.choose_4k_buypro_title), getString(R.string.choose_4k_buypro_content), true, false, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                VideoEditorApplication.openPurchase(appContext, "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                VideoEditorApplication.finishActivity(EditorActivity.this);
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                VideoEditorApplication.finishActivity(EditorActivity.this);
                return false;
            }
        }, false);
        Button btn_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btn_ok.setText(purchase);
        final Button btn_cancle = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btn_cancle.setTextColor(this.getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    @Override
    public void onPrepare(Object obj) {
        DownloadTask task = (DownloadTask) obj;
        if (task != null) {
            // Per-mille progress is turned into a percentage; for example, 457 becomes 45.
            int process = task.getProgressPerMille() / 10;

            Message msg = materialHandler.obtainMessage();
            // Integer.parseInt throws NumberFormatException if the task's materialID is not
            // numeric.
            msg.getData().putInt("materialID", Integer.parseInt(task.materialID));
            msg.getData().putInt("process", process);
            msg.what = 5;
            materialHandler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void onError(Exception e, String errMsg, Object item) {
        DownloadTask task = (DownloadTask) item;
        if (task != null) {
            // The task is marked with state 6 before the message is posted, so the handler sees
            // the updated state.
            task.state = 6;
            Bundle msgBundle = new Bundle();
            msgBundle.putString("msg", errMsg);
            msgBundle.putSerializable("item", task);
            Message msg = Message.obtain();
            msg.setData(msgBundle);
            msg.what = 3;
            materialHandler.sendMessage(msg);
        }

    }
    private int stateValue;
    private TextView durationLabel;
    private SeekBar durationSeekBar;
    private Button durationOkButton;
    private LinearLayout durationSettingLayout;
    private TransformParams selectedParams;
    private boolean ignoreRadioCheck;
    private int totalImageShownDuration;
    private int currentFrame;
    private boolean fitToDuration;
    boolean playerReadyFlag;
    TextView seekValueText;
    boolean reloadPending;
    boolean customToastFlag;
    private int staticDuration;

    /**
     * Passes the material id to materialHandler as message 4. A materialID that is not numeric
     * makes Integer.parseInt throw.
     */
    @Override
    public void onFinish(Object object) {
        DownloadTask downloadTask = (DownloadTask) object;
        String newFileName = downloadTask.sFileName;
        String filePathNew = downloadTask.sFilePath + File.separator + newFileName;
        String filePathNew2 = filePathNew + ".size";
        downloadTask.downloadLength = 0;
        Bundle bundle = new Bundle();
        bundle.putInt("materialID", Integer.parseInt(downloadTask.materialID));
        Message message = Message.obtain();
        message.setData(bundle);
        message.what = 4;
        materialHandler.sendMessage(message);
    }

    private void dismissLoadingDialog() {
        try {
            // Touches the dialog only while the activity is not finishing. Any exception from
            // dismiss is swallowed.
            if (this != null && !isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadingDialog() {
        try {
            // Shows the dialog only while the activity is not finishing and the dialog is not
            // already shown. Any exception from show is swallowed.
            if (this != null && !isFinishing() && loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查当前工程是否有U3D特效
     *
     * @return 是否有特效
     */
    public boolean checkU3dEffects() {
        // Returns true when the theme id is above 1 and any of its effects has type 3 or 4. The
        // result is also left in flagT.
        flagT = false;
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            for (FxThemeU3DEffectEntity effect5 : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                if (effect5.type == 3) {
                    flagT = true;
                } else if (effect5.type == 4) {
                    flagT = true;
                }
                if (flagT) {
                    break;
                }
            }
        }


        return flagT;
    }

    /*
     * 片段时长后面加个英文 S
     */
    private void showDurationDialog() {
        // Does nothing until the player, the clip manager and the project are all set.
        if (player == null || clipManager == null || mediaDatabase == null) {
            return;
        }

        final int totalDuration;
        int staticTotalDuration = 0;
        int firstDuration = 0;
        int lastDuration = 0;

        int offset = 0;
        int mediaNum = mediaDatabase.getClipArray().size();

        // An appended clip at either end keeps its own duration and is left out of the count. An
        // empty clip array makes get(0) throw IndexOutOfBoundsException.
        MediaClip tmpClip = mediaDatabase.getClipArray().get(0);
        if (tmpClip.isAppendClip) {
            firstDuration = tmpClip.duration;
            mediaNum--;
            offset = 1;
        }
        MediaClip mclip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
        if (mclip.isAppendClip) {
            lastDuration = mclip.duration;
            mediaNum--;
        }

        int realMediaNum = 0;
        for (int i = offset; i < offset + mediaNum; i++) {
            MediaClip clip = mediaDatabase.getClipArray().get(i);
            if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                realMediaNum++;
                int trim = clip.getTrimEndTime() - clip.getTrimStartTime();
                // The trimmed length is used only when it lies strictly between 0 and the full
                // duration. Otherwise the whole duration counts.
                if (trim > 0 && trim < clip.duration) {
                    staticTotalDuration += trim;
                } else {
                    staticTotalDuration += clip.duration;
                }
            }
        }

        // Counts only the clips between the appended ends whose mediaType is not 0. Those are the
        // clips whose length this dialog sets; type-0 clips keep their own length inside
        // staticDuration.
        clipCount = mediaNum - realMediaNum;
        staticDuration = firstDuration + lastDuration + staticTotalDuration;

        totalDuration = mediaDatabase.getTotalDuration();
        final int currentPos = (int) (player.getCurrentTime() * 1000);
        batchType = mediaDatabase.durationBatchType;
        totalImageShownDuration = mediaDatabase.getTotalTransDuration();

        // Part of the total that neither transitions nor fixed-length clips take up.
        int total = totalDuration - totalImageShownDuration - staticDuration;

        // Shares the time that is left equally among the clips counted in clipCount, in
        // milliseconds. For example, 12000 ms over 4 clips gives 3000. If clipCount is 0, the
        // float division gives infinity or NaN, which Math.round turns into Integer.MAX_VALUE or
        // 0.
        batchClipDuration = Math.round(total / (float) clipCount);

        final Dialog dialog = DialogUtils.createDurationDialog(this, null);
        durationLabel = (TextView) dialog.findViewById(R.id.select_duration_textview);
        durationLabel.setText(StringUtils.formatDecimal(batchClipDuration / (float) 1000) + "s");

        // The seek bar works in tenths of a second, so 2500 ms gives 25. It is capped at 100,
        // which is 10 s.
        int progress = (int) (batchClipDuration / (float) 1000 * 10);

        if (progress >= 100) {
            progress = 100;
        }

        durationSeekBar = (SeekBar) dialog.findViewById(R.id.seekbar_duration_bottom);
        durationSeekBar.setMax(100);
        durationSeekBar.setProgress(progress);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                progressSeekBar.setProgress(0.0F);
                // Progress 0..99 maps to steps 1..100 of 100 ms each, so progress 24 gives step 25
                // and 2500 ms. The top position 100 becomes step 101, which marks a request for a
                // custom value.
                if (progress <= 99) {
                    progressStep = progress + 1;
                    batchClipDuration = (progressStep * 1000) / 10;
                    int sumDuration = clipCount * batchClipDuration + totalImageShownDuration + staticDuration;
                    durationLabel.setText(StringUtils.formatDecimal(batchClipDuration / (float) 1000) + "s");
                } else {
                    progressStep = 101;
                    batchClipDuration = 10000;
                    int l = clipCount * batchClipDuration + totalImageShownDuration + staticDuration;

                    durationLabel.setText(StringUtils.formatDecimal(batchClipDuration / (float) 1000) + "s");
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reset on every release so that a value from an earlier drag is never applied.
                currentFrame = 0;
                fitToDuration = false;
                if (batchType == 0) {
                    // Step 101 opens the custom input. The total it shows first assumes 10 s per
                    // clip.
                    if (progressStep >= 101) {
                        progressStep = 100;
                        int currentBatchClipDuration = (progressStep * 1000) / 10;
                        currentFrame = currentBatchClipDuration * clipCount + totalImageShownDuration + staticDuration;
                        showCustomDurationDialog();
                    } else {
                        currentFrame = clipCount * batchClipDuration + totalImageShownDuration + staticDuration;
                        DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                    }
                } else {
                    // Any batch type other than 0 fixes the total at 15000 ms and derives the
                    // per-clip length from it. Integer division by a clipCount of 0 throws
                    // ArithmeticException.
                    currentFrame = 15000;
                    batchClipDuration = (currentFrame - totalImageShownDuration - staticDuration) / clipCount;

                    // When transitions leave less than 1 s per clip, each clip gets 15000 /
                    // clipCount instead, and fitToDuration is set. For example, transitions of
                    // 13500 ms over 3 clips give 500, so each clip gets 5000.
                    if (totalImageShownDuration > 0 && batchClipDuration < 1000) {
                        batchClipDuration = currentFrame / clipCount;
                        fitToDuration = true;
                    }
                    DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                }
            }
        });
        durationOkButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        durationOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                JSONObject params = new JSONObject();
                try {
                    params.put("时长", StringUtils.formatDecimal(batchClipDuration / (float) 1000) + "s");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Applies the values chosen above before storing the batch type in the project.
                applyClipDuration(batchClipDuration, currentFrame, batchType, fitToDuration);
                mediaDatabase.durationBatchType = batchType;

                // Shows the new total running time, in milliseconds, that was worked out when the
                // seek bar was released.
                timeBar2Text.setText(SystemUtility.getTimeMinSecNoMilliFormt(currentFrame));
            }
        });
        dialog.show();
    }



    /*
     * 自定义时长编辑框
     */
    protected void showCustomDurationDialog() {
        final Dialog customDialog = DialogUtils.createCustomDurationDialog(this, null, null);
        final EditText editText = (EditText) customDialog.findViewById(R.id.dialog_edit);
        final ImageView minus = (ImageView) customDialog.findViewById(R.id.iv_minus);
        final ImageView plus = (ImageView) customDialog.findViewById(R.id.iv_plus);
        Button ok = (Button) customDialog.findViewById(R.id.bt_dialog_ok);
        progressStep = 100;
        ok.setOnClickListener(new View.OnClickListener() {
            float duration;

            @Override
            public void onClick(View v) {
                // Empty input or a lone "." counts as 10 s. Any other text that is not a number
                // makes Float.parseFloat throw NumberFormatException.
                if (TextUtils.isEmpty(editText.getText().toString()) || editText.getText().toString().trim().equals(".")) {
                    duration = 10;
                } else {
                    duration = Float.parseFloat(editText.getText().toString());
                }
                DebugLog.logError("EditorActivity", "onClick duration为" + duration);
                // Accepts 0.1 s to 3600 s. Outside that range the dialog stays open and a tip is
                // shown.
                if (duration > 3600.0F) {
                    ResourceToastHelper.showResId(R.string.dialog_duration_more_setting_tip);
                } else if (duration < 0.1F) {
                    ResourceToastHelper.showResId(R.string.dialog_duration_more_setting_tip);
                } else {

                    // Seconds become tenths by truncation, so 2.57 gives 25 and then 2500 ms.
                    progressStep = (int) (duration * 10);

                    batchClipDuration = (progressStep * 1000) / 10;

                    int durationforallclip = clipCount * batchClipDuration + totalImageShownDuration + staticDuration;
                    currentFrame = durationforallclip;

                    durationLabel.setText(StringUtils.formatDecimal(batchClipDuration / (float) 1000) + "s");
                    // Only steps up to 101 fit the bar, and 101 sets it to its top position.
                    // Larger values update the label but leave the bar where it was.
                    if (progressStep <= 101) {
                        durationSeekBar.setProgress(progressStep - 1);
                    }

                    customDialog.dismiss();
                }
            }
        });
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Float orgin = TextUtils.isEmpty(editText.getText().toString()) ? 10 : Float.parseFloat(editText.getText().toString());
                // Subtracts only from 1.2 or more, so the result never falls below 0.2. That stays
                // above the 0.1 s minimum.
                if (orgin >= 1.2F) {
                    orgin = orgin - 1;
                    editText.setText(String.valueOf(orgin));
                }
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Float orgin = TextUtils.isEmpty(editText.getText().toString()) ? 10 : Float.parseFloat(editText.getText().toString());
                // Has no upper limit. The OK button turns away anything above 3600.
                orgin = orgin + 1;
                editText.setText(String.valueOf(orgin));
            }
        });
    }


    private void initMusicViews() {
        bottomPanel = (RelativeLayout)findViewById(R.id.ln_editor_music_new);
        addMusicLayout = (LinearLayout)findViewById(R.id.ln_click_add_music);
        fxPanel = (LinearLayout)findViewById(R.id.ln_click_replace_music);
        deleteMusicLayout = (RelativeLayout)findViewById(R.id.rl_delete_music);
        mSoundNameText = (TextView)findViewById(R.id.tv_music_name);
        mSoundDurationText = (TextView)findViewById(R.id.tv_music_duration);

        View.OnClickListener musicClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ln_click_add_music:
                        EditorActivity.this.launchMusicPicker();
                        return;
                    case R.id.ln_click_replace_music:
                        EditorActivity.this.launchMusicPicker();
                        return;
                    case R.id.rl_delete_music:
                        JSONObject musicJSON = new JSONObject();
                        if (EditorActivity.this.clipManager != null && EditorActivity.this.player != null) {
                            if (EditorActivity.this.player.isPlaying()) {
                                EditorActivity.this.setPlaying(EditorActivity.this.player.isPlaying(), true);
                            }
                            if (EditorActivity.this.mediaDatabase.getSoundList() != null) {
                                // Drops the first sound entry and then refreshes the audio in the
                                // project and in the engine. An empty list makes remove(0) throw
                                // IndexOutOfBoundsException.
                                EditorActivity.this.mediaDatabase.getSoundList().remove(0);
                                EditorActivity.this.mediaDatabase.upCameraClipAudio();
                                EditorActivity.this.clipManager.changeSounds(EditorActivity.this.mediaDatabase);
                            }
                            EditorActivity.this.addMusicLayout.setVisibility(View.VISIBLE);
                            EditorActivity.this.fxPanel.setVisibility(View.GONE);
                            EditorActivity.this.mSoundDurationText.setVisibility(View.GONE);
                            EditorActivity.this.deleteMusicLayout.setVisibility(View.GONE);
                            if (EditorActivity.this.musicHintLayout.getVisibility() == View.VISIBLE) {
                                EditorActivity.this.musicHintLayout.setVisibility(View.GONE);
                            }
                            EditorActivity.this.saveProject();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        addMusicLayout.setOnClickListener(musicClickListener);
        fxPanel.setOnClickListener(musicClickListener);
        deleteMusicLayout.setOnClickListener(musicClickListener);
    }

    private void launchMusicPicker() {
        JSONObject params = new JSONObject();
        DebugLog.logInfo("cxs", "CLICK_EDITOR_SCREEN_MUSIC");
        this.isDirty = true;
        // Cleared while the music picker is open.
        allowDurationUpdate = false;
        updateVolumeBar((SoundEntity) null);
        Intent intent = new Intent(appContext, MusicActivityNew.class);
        intent.putExtra("REQUEST_CODE", 12);
        intent.putExtra("RESULT_CODE", 12);
        // The whole project goes to the picker, which answers under request code 12.
        intent.putExtra("serializableImgData", mediaDatabase);
        startActivityForResult(intent, 12);
    }

    private void initSettingsViews() {
        aspectPanel = (LinearLayout) findViewById(R.id.ln_editor_settings);
        durationSettingLayout = (LinearLayout) findViewById(R.id.ll_settings_duration);
        updatePlaceholderVisibility();
        LinearLayout resolutionLayout = (LinearLayout) findViewById(R.id.ll_settings_resolution);
        LinearLayout backgroundLayout = (LinearLayout) findViewById(R.id.ll_settings_background);


        durationSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationDialog();
            }
        });
        resolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAspectRatioDialog();
            }
        });
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_BACKGROUND");
                EditorActivity.this.showBackgroundDialog();
            }
        });
    }


    /*
     * 设置背景颜色
     */
    private void showBackgroundDialog() {
        int backgroundColor = mediaDatabase.background_color;
        // Maps the stored background color to the dialog's initial choice: 1 gives 1, 2 gives 2, 3
        // gives 0, and any other value gives -1.
        int backgroundType = backgroundColor != 1 ? backgroundColor == 2 ? 2 : backgroundColor == 3 ? 0 : -1 : 1;
        VideoEditorApplication.getInstance().setSelectedBackground(backgroundColor);
        backgroundAdapter = new BgSelectAdapter(appContext, VideoEditorApplication.getInstance().getBackgroundList());


        AdapterView.OnItemClickListener backgroundClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedParams = VideoEditorApplication.getInstance().getBackgroundList().get(position);
                // Items whose flipped flag is set do nothing when picked.
                if (!selectedParams.flipped) {
                    // Grid position p is stored as p + 4, so grid picks start above the values 0
                    // to 3.
                    VideoEditorApplication.getInstance().setSelectedBackground(position + 4);
                    backgroundAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundList());

                    // Guards clearCheck so that the radio listener does not reset the selection to
                    // 0 right after a grid pick.
                    ignoreRadioCheck = true;
                    backgroundRadioGroup.clearCheck();
                    ignoreRadioCheck = false;
                }
            }
        };


        RadioGroup.OnCheckedChangeListener mgListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radio, int checkedradio) {
                // Skips the change fired by clearCheck after a grid pick.
                if (ignoreRadioCheck) {
                    return;
                }

                VideoEditorApplication.getInstance().setSelectedBackground(0);
                backgroundAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundList());

            }
        };

        View.OnClickListener radioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must hold a view id as a decimal string. Integer.valueOf throws if it
                // does not.
                switch (Integer.valueOf(v.getTag().toString())) {
                    case R.id.rb_0:
                        // Each branch acts only when the value changes. Only the choice stored as
                        // 3 turns useGpu on.
                        if (FxConfig.backgroundCode != 3) {
                            DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
                            VideoEditorPrefs.setVideoBackground(appContext, 3);

                            FxConfig.useGpu = true;
                            FxConfig.backgroundCode = 3;
                            applyBackgroundColor();
                        }
                        break;
                    case R.id.rb_1:
                        if (FxConfig.backgroundCode != 1) {
                            DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
                            VideoEditorPrefs.setVideoBackground(appContext, 1);
                            FxConfig.useGpu = false;
                            FxConfig.backgroundCode = 1;
                            applyBackgroundColor();
                        }
                        break;
                    case R.id.rb_2:
                        if (FxConfig.backgroundCode != 2) {
                            DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
                            VideoEditorPrefs.setVideoBackground(appContext, 2);
                            FxConfig.useGpu = false;
                            FxConfig.backgroundCode = 2;
                            applyBackgroundColor();
                        }
                        break;
                    default:
                        // With no grid pick made yet, the current backgroundCode value chooses the
                        // item.
                        if (selectedParams == null) {
                            selectedParams = VideoEditorApplication.getInstance().getBgColorItem(FxConfig.backgroundCode);
                        }

                        if (FxConfig.backgroundCode != selectedParams.rotation) {
                            VideoEditorPrefs.setVideoBackground(appContext, selectedParams.rotation);
                            FxConfig.useGpu = false;
                            FxConfig.backgroundCode = selectedParams.rotation;
                            applyBackgroundColor();
                        }
                        break;
                }
                // Saves on every click, even when the setting did not change.
                saveProject();
            }
        };
        backgroundDialog = DialogUtils.showBackgroundColorDialog(appContext, backgroundType, backgroundAdapter, backgroundClickListener, null, radioClickListener);

        backgroundRadioGroup = (RadioGroup) backgroundDialog.findViewById(R.id.rg_group);
        // Attached only after the dialog is built, so any checking done while building it never
        // reaches mgListener.
        backgroundRadioGroup.setOnCheckedChangeListener(mgListener);
    }

    private TransformParams mediaHelper;

    /**
     * Builds a new resolution dialog on every call and rebinds the three mode panels to it, so the
     * fields always point at the latest dialog's views.
     */
    private void showAspectRatioDialog() {
        Dialog dialog = DialogUtils.showResolutionDialog(appContext);
        rotatePanel = (LinearLayout) dialog.findViewById(R.id.ll_settings_wide_mode);
        musicPanel = (LinearLayout) dialog.findViewById(R.id.ll_settings_square_mode);
        soundPanel = (LinearLayout) dialog.findViewById(R.id.ll_settings_vertical_mode);
        ImageView iv5 = (ImageView) dialog.findViewById(R.id.iv_settings_square_mode);
        TextView tv5 = (TextView) dialog.findViewById(R.id.tv_settings_square_mode);
        ImageView iv3 = (ImageView) dialog.findViewById(R.id.iv_settings_vertical_mode);
        TextView tv3 = (TextView) dialog.findViewById(R.id.tv_settings_vertical_mode);

        Button bt_dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);

        //init setting
        if (editorSubMode == editorMode) {
            // The starting highlight comes only from comparing editorSubMode with editorMode:
            // equal selects square, greater selects vertical, smaller selects wide.
            musicPanel.setSelected(true);
        }
        else if (editorSubMode > editorMode) {
            soundPanel.setSelected(true);
        }
        else if (editorSubMode < editorMode) {
            rotatePanel.setSelected(true);
        }
        int clipType = (Integer) mediaDatabase.getClipType()[0];
        // A theme with fxThemeId above 1 that lacks size 3 support leaves only wide mode usable.
        // Wide is forced on, and square and vertical are disabled so their click handlers never
        // fire.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                 && !mediaDatabase.getIsThemeSupportSize(3)) {
            // theme only supports the wide mode
            rotatePanel.setSelected(true);
            musicPanel.setEnabled(false);
            iv5.setImageResource(R.drawable.resolution_btn_squaremode_unable);
            tv5.setTextColor(getResources().getColor(R.color.unable_gray));
            soundPanel.setEnabled(false);
            iv3.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
            tv3.setTextColor(getResources().getColor(R.color.unable_gray));
        }
        else if (clipType != 2) {
            // Vertical mode stays enabled only when the first clip type is 2 and no theme with
            // fxThemeId above 1 is applied.
            iv3.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
            tv3.setTextColor(getResources().getColor(R.color.unable_gray));
            soundPanel.setEnabled(false);
        }
        else if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                 && mediaDatabase.getIsThemeSupportSize(3)) {
            iv3.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
            tv3.setTextColor(getResources().getColor(R.color.unable_gray));
            soundPanel.setEnabled(false);
        }

        // -1 means no choice was made. Pressing OK without tapping a panel skips every mode case
        // and only saves the project.
        pendingIndex = -1;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_dialog_ok:
                        dialog.dismiss();
                        switch (pendingIndex) {
                            case 0://CLICK_VIDEO_SETTING_MODE_WIDESCREEN

                                // The mode is reapplied only when it actually changes, so choosing
                                // the current mode again does not reset the editor.
                                if (mediaDatabase.videoMode != 0) {
                                    DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
                                    mediaDatabase.videoMode = 0;
                                    applyVideoMode();
                                }

                                break;
                            case 1://CLICK_VIDEO_SETTING_MODE_SQUARE
                                if (mediaDatabase.videoMode != 1) {
                                    DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_MODE_SQUARE");
                                    mediaDatabase.videoMode = 1;
                                    applyVideoMode();
                                }
                                break;
                            case 2://CLICK_VIDEO_SETTING_MODE_VERTICAL

                                if (mediaDatabase.videoMode != 2) {
                                    DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_MODE_VERTICAL");
                                    mediaDatabase.videoMode = 2;
                                    applyVideoMode();
                                }
                                break;
                            default:
                                break;
                        }
                        // Runs on every OK press, whether or not the mode changed.
                        saveProject();
                        break;
                    case R.id.ll_settings_wide_mode:    //wide mode
                        pendingIndex = 0;
                        rotatePanel.setSelected(true);
                        musicPanel.setSelected(false);
                        soundPanel.setSelected(false);
                        break;

                    case R.id.ll_settings_square_mode: // square mode

                        pendingIndex = 1;
                        rotatePanel.setSelected(false);
                        musicPanel.setSelected(true);
                        soundPanel.setSelected(false);
                        break;
                    case R.id.ll_settings_vertical_mode://mobile mode
                        pendingIndex = 2;
                        rotatePanel.setSelected(false);
                        musicPanel.setSelected(false);
                        soundPanel.setSelected(true);
                        break;
                    default:
                        break;
                }
            }

        };
        // One listener handles all four views and branches on the view id.
        rotatePanel.setOnClickListener(listener);
        musicPanel.setOnClickListener(listener);
        soundPanel.setOnClickListener(listener);
        bt_dialog_ok.setOnClickListener(listener);
        dialog.show();

    }
    private LinearLayout rotatePanel;
    private LinearLayout musicPanel;
    private LinearLayout soundPanel;

    /**
     * Returns the editor to mode 0, sub-mode 0 and clip 0 after the video mode changes.
     */
    private void applyVideoMode() {

        editorMode = 0;
        editorSubMode = 0;
        firstFocusPending = true;
        flagBW = true;
        mediaDatabase.setCurrentClip(0);
        FxConfig.debugLogging = true;

    }

    private void applyBackgroundColor() {
        editorMode = 0;
        editorSubMode = 0;
        firstFocusPending = true;
        flagBW = true;

        mediaDatabase.background_color = FxConfig.backgroundCode;

        mediaDatabase.setCurrentClip(0);
        // Any value other than 1, 2 or 3 takes its color from mediaHelper.colorRes.
        if (FxConfig.backgroundCode == 1) {
            FxConfig.backgroundColor = Color.WHITE;
        }
        else if (FxConfig.backgroundCode == 2) {
            FxConfig.backgroundColor = Color.BLACK;
        }
        else if (FxConfig.backgroundCode == 3) {
            FxConfig.backgroundColor = Color.BLACK;
        }
        else {
            FxConfig.backgroundColor = getResources().getColor(selectedParams.x);
        }
        FxConfig.debugLogging = true;

    }

    public void remove(View v) {
        // Refreshes the picker only once it has been created.
        if (colorPicker != null) colorPicker.refresh();
    }

    int pendingZoomMode;

    private void editThemeTitle() {
        // Needs both a player and an applied theme. Without either, no dialog is shown.
        if (player == null || mediaDatabase.getFxThemeU3DEntity() == null) return;
        // Skipped only when both recorded touch coordinates are negative.
        if (downX >= 0 || downY >= 0) {
            FxThemeU3DEffectEntity titleMatch = null;
            FxThemeU3DEffectEntity tailMatch = null;
            boolean startFlag, endFlag;
            // Calls startPlayback while the player is playing, before the dialog opens.
            if (player.isPlaying()) startPlayback();
            // When several effects share type 3 or type 4, the last one in the array is kept.
            for (FxThemeU3DEffectEntity effect : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                if (effect.type == 3) titleMatch = effect;
                else if (effect.type == 4) tailMatch = effect;
            }
            // These flags are captured now, so the click handler compares the dialog's result with
            // the values from when it opened.
            startFlag = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
            endFlag = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;
            final FxThemeU3DEffectEntity titleEffect = titleMatch;
            final FxThemeU3DEffectEntity tailEffect = tailMatch;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the title text at [0], the tail text at [1], the start flag at
                    // [2] and the end flag at [3]. Each pair is read only when the matching effect
                    // exists.
                    Object[] tag = (Object[]) v.getTag();
                    boolean themeTitleChanged = false, flagChanged = false;
                    boolean newFlag;
                    if (titleEffect != null) {
                        newFlag = (boolean) tag[2];
                        if (startFlag != newFlag) {
                            //flag changed
                            mediaDatabase.getFxThemeU3DEntity().clipStartFlag = newFlag;
                            flagChanged = true;
                        }

                        String str = tag[0].toString();
                        if (!str.equals(titleEffect.textTitle)) {
                            titleEffect.textTitle = str;
                            BitmapHelper.renderTitleImage(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, titleEffect);
                            mediaDatabase.themeTitle = str;
                            themeTitleChanged = true;
                        }

                    }


                    if (tailEffect != null) {
                        newFlag = (boolean) tag[3];
                        if (endFlag != newFlag) {
                            //flag changed
                            mediaDatabase.getFxThemeU3DEntity().clipEndFlag = newFlag;
                            flagChanged = true;
                        }
                        String str = tag[1].toString();
                        if (!str.equals(tailEffect.textTitle)) {
                            tailEffect.textTitle = str;
                            BitmapHelper.renderTitleImage(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, tailEffect);
                            mediaDatabase.themeTail = str;
                            themeTitleChanged = true;
                        }

                    }
                    if (themeTitleChanged || flagChanged) {
                        // The clip titles are rebuilt only when a flag changed. themeTitleChanged
                        // tells that rebuild whether the text changed as well.
                        if (flagChanged) {
                            mediaDatabase.initThemeU3DClipTitle(mediaDatabase.getFxThemeU3DEntity(), themeTitleChanged);
                        }
                        // Any change restarts the preview from time 0 at the first clip's trim
                        // start, then posts message 47 to the UI handler.
                        autoReplay = true;
                        player.setStartTime(0.0F);
                        player.setTrimStart(mediaDatabase.getClip(0).getTrimStartTime());
                        uiHandler.sendEmptyMessage(47);
                        DebugLog.logInfo("cxs", "THEME_TITLE_CHANGED");
                    }
                }
            };
            String titleStr = null, tailStr = null;
            // A null string hides that field in the dialog. This happens when the effect is
            // missing or its textWhRatio is not positive. A missing title text becomes an empty
            // string.
            if (titleEffect != null && titleEffect.textWhRatio > 0) {
                titleStr = titleEffect.textTitle == null ? "" : titleEffect.textTitle;
            }
            if (tailEffect != null && tailEffect.textWhRatio > 0) {
                tailStr = tailEffect.textTitle == null ? "" : tailEffect.textTitle;
            }
            DebugLog.logInfo("cxs", "CLICK_THEME_TITLE");
            DialogUtils.showThemeTitleInputDialog(appContext, listener, null, titleStr,
                     tailStr, startFlag, endFlag);

        }

    }


    public void updatePlaceholderVisibility() {
        // Does nothing before the project is loaded. Otherwise the duration setting shows only
        // when the project has no video.
        if (mediaDatabase == null) return;
        if (mediaDatabase.hasVideo()) {
            durationSettingLayout.setVisibility(View.GONE);
        }
        else {
            durationSettingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadAddsss() {
        Utility.showInterstitialIfNeed(getApplicationContext());
    }


    public void onMaterialDownloadStarted() {

    }

    public void onMaterialDownloadFinished() {

    }

    /** Puts the seek bar back in line with the project: its clips and its length in seconds. */
    private void refreshTimeline() {
        if (mediaDatabase != null && progressSeekBar != null) {
            progressSeekBar.setList(mediaDatabase);
            progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
        }
    }
}
