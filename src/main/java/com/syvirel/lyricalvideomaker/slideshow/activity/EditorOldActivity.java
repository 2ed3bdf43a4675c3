/*
 * Runs the slideshow editor screen. It loads a MediaDatabase project from a draft, an intent extra
 * or an external file, builds a DisplayConfig preview sized by computeViewSize, and keeps an
 * FxDataManager, three bound sound services and the seek bar in step through the uiHandler2
 * message handler. Tab clicks, list clicks and activity results edit the project and then post
 * handler messages such as 8, 9, 45, 47 and 54, which rebuild the engine data and restart
 * playback; most edits end with saveProject writing the draft on a new thread. Export starts in
 * startExport, which picks a route in EditorStateHolder and posts message 20; the chain 20, 21, 22
 * and then 23 or 24 drives the progress dialog and hands the result to ShareActivity. Several
 * values are static, such as clipIndex, clipOffset, autoPlay and appContext, so other screens see
 * them and they outlive one instance.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.adapter.BgSelectAdapter;
import com.syvirel.lyricalvideomaker.adapter.EditAdvanceAdapter;
import com.syvirel.lyricalvideomaker.adapter.SlidingFxAdapter;
import com.syvirel.lyricalvideomaker.event.Event;
import com.syvirel.lyricalvideomaker.event.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.model.TransformParams;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.service.FxSoundService;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.MSeekbarNew;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.helper.EditorHelper;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;
import com.syvirel.lyricalvideomaker.view.dialog.ColorPickerDialog;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.EditorMenuAdapter;
import com.syvirel.lyricalvideomaker.bean.LyricItem;
import com.syvirel.lyricalvideomaker.effect.BadgeNotifier;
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
import com.syvirel.lyricalvideomaker.database.FileDownLogDao;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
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
import android.Manifest;
import android.net.Uri;
import com.syvirel.lyricalvideomaker.model.ThirdPartUtil;
import com.syvirel.lyricalvideomaker.util.PermissionUtil;
import com.syvirel.lyricalvideomaker.util.ProVersion;
import com.syvirel.lyricalvideomaker.util.TraceUtil;
import com.obsavel.videoeditor.activity.Tools;
import java.io.File;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.DraftBoxEntity;
import android.media.MediaPlayer;
import android.widget.AdapterView;
import com.syvirel.lyricalvideomaker.model.FxThemeU3DEntity;
import com.syvirel.lyricalvideomaker.model.TimelineItem;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.SoundEntity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener;
import com.syvirel.lyricalvideomaker.tool.TipPopup;
import java.util.List;
import android.graphics.BitmapFactory;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;
import com.syvirel.lyricalvideomaker.event.EventCenter;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import org.json.JSONArray;
import android.graphics.Color;
import com.syvirel.lyricalvideomaker.effect.FxVolumeManager;
import com.syvirel.lyricalvideomaker.model.FxEntity;
import com.syvirel.lyricalvideomaker.model.FxFilterEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;
import java.util.Iterator;
import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.bean.GeometryRect;
import com.syvirel.lyricalvideomaker.tool.DisplayUtil;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar.OnSeekBarChangeListener;
import com.syvirel.lyricalvideomaker.tool.MarginDialog;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.StringUtils;
import org.stagex.danmaku.player.VideoMuxer;
import android.widget.EditText;
import com.syvirel.lyricalvideomaker.model.FxThemeU3DEffectEntity;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import com.syvirel.lyricalvideomaker.file.BitmapHelper;
import com.syvirel.lyricalvideomaker.view.guide.GuidancePopupBuilder;
import com.syvirel.lyricalvideomaker.view.guide.listener.GuidanceListeners.HideCallback;
import com.syvirel.lyricalvideomaker.view.guide.listener.GuidanceListeners.ShowCallback;
import com.syvirel.lyricalvideomaker.view.guide.style.GuidanceStyle;

/**
 * Editor activity for slideshow projects. The OnTouchListener and SeekBar listener methods it
 * implements have empty bodies. The three DownloadListener2 callbacks at the end of the class turn
 * download progress, errors and completion into messages for materialHandler.
 */
public class EditorOldActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    // Reacts to material events 6 to 9 by refreshing the editor's material state.
    private class EditorEventListener implements EventListener {
        @Override
        public void onEvent(Event event) {
            // registerEvents subscribes this listener to ids 6, 7, 8 and 9 only, so the default
            // branch runs just for ids added elsewhere; the handler's message 37 runs the same
            // refresh.
            switch (event.getEventId()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorOldActivity.this.refreshAdapterTheme2();
                    break;
                default:
                    break;
            }
        }
    }

    public static int glViewWidth;
    public static int glViewHeight;
    public static Context appContext;
    public static EditorOldActivity instance;
    /**
     * Decoded on demand by getTransparencyBitmap, and only while FxConfig.useGpu is set. onDestroy
     * recycles it and sets it to null, so a later call decodes it again.
     */
    public static Bitmap previewBitmap = null;
    /**
     * soundIconIds, soundNameIds and soundPaths are kept in the same order, so index i in each of
     * them describes the same built-in music entry.
     */
    public static int[] soundIconIds = new int[]{R.drawable.icon_music_local, R.drawable.icon_effect_none};
    public static int[] soundNameIds = new int[]{R.string.music_preload_loacal, R.string.effectnone};
    public static String[] soundPaths = new String[]{"", ""};
    public static String[] transitionNames = new String[]{"OUTPUT_TRANS_NONE", "OUTPUT_TRANS_CLOCK", "OUTPUT_TRANS_IRIS_INOUT", "OUTPUT_TRANS_DISSOLUTION", "OUTPUT_TRANS_SHUTTERS", "OUTPUT_TRANS_DISSOLVE", "OUTPUT_TRANS_REDUCE", "OUTPUT_TRANS_RIGHT", "OUTPUT_TRANS_WHITE", "OUTPUT_TRANS_BLACK"};
    /**
     * loadTabItems(3) reads toolboxIconIds and toolboxNameIds together and makes one row per
     * index, so both arrays need the same eleven entries in the same order. onToolboxItemClick
     * switches on these positions, and advanceClickEvents is indexed by the same positions.
     */
    public static int[] toolboxIconIds = new int[]{R.drawable.ic_proeditor_clipedit, R.drawable.ic_proeditor_subtitle, R.drawable.ic_proeditor_effects, R.drawable.ic_proeditor_gif, R.drawable.ic_proeditor_multimusic, R.drawable.ic_proeditor_sticker, R.drawable.ic_proeditor_transition, R.drawable.ic_proeditor_fliter, R.drawable.ic_proeditor_sound, R.drawable.ic_proeditor_draw, R.drawable.ic_proeditor_addclip};
    public static int[] toolboxNameIds = new int[]{R.string.toolbox_clip_edit, R.string.editor_text, R.string.editor_fx, R.string.editor_gif, R.string.toolbox_multi_music, R.string.editor_sticker, R.string.editor_title_trans, R.string.toolbox_fx, R.string.toolbox_sound, R.string.editor_draw, R.string.editor_addclip};
    public static Intent resultIntent = null;
    public static int playStartTime = 0;
    public static int playEndTime = 0;
    public static boolean isFirstLaunch = true;
    private int renderTime;
    private RelativeLayout rootLayout;
    private RadioGroup bottomRadioGroup;
    private ImageView previewCover;
    private RelativeLayout videoLayout;
    private LinearLayout seekbarLayout;
    private RelativeLayout glLayout;
    private boolean isPlaying;
    private RelativeLayout musicLayout;
    private LinearLayout musicListLayout;
    private LinearLayout effectListLayout;
    private RelativeLayout soundLayout;
    private TextView musicNameText;
    private TextView effectNameText;
    private LinearLayout themePanel;
    private LinearLayout musicPanel;
    private LinearLayout transitionPanel;
    private LinearLayout filterPanel;
    private LinearLayout toolboxPanel;
    private HorizontalListView themeListView;
    private SlidingFxAdapter themeAdapter;
    private HorizontalListView toolboxListView;
    private EditAdvanceAdapter toolboxAdapter;
    private String themeName;
    private RelativeLayout previewLayout;
    private MSeekbarNew timeSeekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private Button playBtn;
    private Button saveBtn;
    private Button backBtn;
    private Button musicBtn;
    private boolean isMusicChanged;
    private boolean isThemeChanged;
    private Handler uiHandler;
    private boolean isTransitionChanged;
    private HorizontalListView transitionListView;
    private SlidingFxAdapter transitionAdapter;
    private Button transitionBtn;
    private boolean isFxChanged;
    private boolean isSoundChanged;
    private HorizontalListView fxListView;
    private SlidingFxAdapter fxAdapter;
    private TextView volumeText;
    private SeekBar volumeSeekBar;
    private Button volumeBtn;
    private RadioButton fxRadioButton;
    private Toolbar toolbar;
    private ColorPickerDialog colorPickerDialog;
    private EditorEventListener eventListener;
    private boolean isExporting;
    private PopupWindow popupWindow;
    private LinearLayout voiceLayout;
    private TextView originalVolumeText;
    private TextView musicVolumeText;
    private SeekBar musicVolumeSeekBar;
    private ProgressWheelDialog progressDialog;
    private int toolboxIndex;
    private RadioButton themeRadioButton;
    private RadioButton musicRadioButton;
    private RadioButton transitionRadioButton;
    private long lastClickTime;
    private boolean isBackPressed;
    private int glWidth;
    private int glHeight;
    private int outputWidth;
    private int outputHeight;
    private EditorHelper editorHelper;
    private boolean isPaused;
    int videoWidth;
    int videoHeight;
    private final String logTag;
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    private int currentTime;
    private DisplayConfig player;
    private int totalDuration;
    public boolean isEdited;
    private boolean isMusicSet;
    private int musicVolume;
    private boolean isVolumeChanged;
    private int themeIndex;
    private String[] themeNames;
    private String[] toolboxNames;
    private FxDataManager fxDataManager;
    private boolean isLoaded;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private int previewWidth;
    private int previewHeight;
    private String editorType;
    private PowerManager.WakeLock wakeLock;
    private float lastTouchX;
    private float lastTouchY;
    private float touchDistance;
    private int touchMode;
    private boolean isTouching;
    private boolean isSeeking;
    private boolean isPrepared;
    private String musicPath;
	public static int clipIndex = 0;
    private boolean isStopped;
    private boolean isRendering;
    private TransformParams transformParams;
    private int transitionIndex;
    Dialog dialog;
    private boolean isFromDraft;
    private int fxIndex;
    private boolean isThemeApplied;
    private boolean isTransitionApplied;
    private boolean isFxApplied;
    private boolean isSeekbarTouching;
    private int seekStartTime;
    private int seekEndTime;
    private float seekStartX;
    private float seekStartY;
    float posX;
    float posY;
    int posIndex;
    float posScale;
    private boolean isMoving;
    private int moveCount;
    Handler handler;
    boolean isHandlerRunning;
    private boolean isMuted;
    private boolean isVoiceMuted;
    private boolean isFxMuted;
    private int selectedTab;
    private float density;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection voiceServiceConnection;
    private ServiceConnection fxServiceConnection;
    private int updateMessageId;
    private int playMessageId;
    private int stopMessageId;
    int glViewLeft;
    int glViewTop;
    int glViewRight;
    int glViewBottom;
	public static int screenWidth;
	public static int screenHeight;
    private boolean isShareMode;
    private boolean isExportDone;
    Dialog volumeDialog;
    SeekBar dialogSeekBar;
    TextView dialogText;
    boolean isDialogShown;
    boolean isDialogChanged;
    private Handler exportHandler;
    boolean isCancelled;
    private int exportWidth;
    private int exportHeight;

	/**
	 * Passed to EditAdvanceAdapter in selectTab3(3). Its onClick is empty, so toolbox actions come
	 * from advanceList's item click listener and from longPressTouchListener.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
    private long startTime;
    private long endTime;
    private View.OnTouchListener touchListener;
    private BgSelectAdapter bgSelectAdapter;
    private Dialog exitDialog;
    private RadioGroup transitionRadioGroup;
	public static int[] musicIcons = { R.drawable.icon_music_local, R.drawable.icon_effect_none };
	public static int[] musicNames = { R.string.music_preload_loacal, R.string.effectnone };
	/**
	 * Keeps the incoming intent when onCreate redirects to SplashActivity because storage
	 * permission is missing.
	 */
	public static Intent launchIntent = null;
	/**
	 * clipIndex above and clipOffset here are not positions. changeGlViewSize stores the preview
	 * width in clipIndex and the height in clipOffset. onActivityResult and the settings dialogs
	 * set both to 0 so the next focus recomputes the size, and onResume skips auto play while
	 * either one is 0.
	 */
	public static int clipOffset = 0;
	/**
	 * Shared flag read by handler messages 8 and 54 and by handlePlayState(4): when it is true
	 * they start playback after a reset. Callers clear it to keep the player paused for one reset,
	 * and those same paths set it back to true afterwards.
	 */
	public static boolean autoPlay = true;
	private int currentTimeMs;
	private RelativeLayout previewContainer;
	private LinearLayout m_progress;
	private MSeekbarNew m_seekBar;
	private TextView tvPlayTime;
	private TextView tvDuration;
	private Button btnPlay;
	private Button btnOK;
	/**
	 * Set once message 21 hands the project to ShareActivity. Messages 8 and 9 then no longer
	 * reset the engine data.
	 */
	private boolean exitedToShare;
	private boolean isDragging2;
	/**
	 * While isDragging is true, messages 0, 3, 26 and 27 skip their work; message 5 clears it once
	 * the drag has been applied. isDragging2 asks message 5 to resume playback after the drag.
	 */
	private boolean isDragging;
	private ProgressWheelDialog loadingDialog;
	private int contestId;
	/**
	 * Set by computeViewSize from the third element of getClipType(), then passed to ShareActivity
	 * with each export.
	 */
	private boolean isClip1080p;
	/**
	 * Filled by the ServiceConnection callbacks built in the constructor and set to null by the
	 * stop methods. Binding is asynchronous, so every use checks for null first.
	 */
	private AudioClipService audioService = null;
	private VoiceClipService voiceService = null;
	/**
	 * Preview renderer and player. changeGlViewSize creates it; onPause (after edits),
	 * changeGlViewSize, message 21 and the end of an export release it. Most handlers return early
	 * while it is null.
	 */
	private DisplayConfig videoPlayer = null;
	/**
	 * Holds the last nonzero musicset_video value that the mute button read, and the mute button
	 * writes it back when unmuting. onMusicItemClick sets it to 50 when it is still 0.
	 */
	private int currentFrame = 0;
	public boolean isPreviewMode = false;
	private boolean fxThemeApplied = true;
	private int playPosition = 0;
	private boolean isLooping = false;
	/**
	 * Resolution choice in showResolutionDialog: -1 means nothing picked, 0 wide, 1 square, 2
	 * vertical. OK applies it only when it differs from the project's videoMode.
	 */
	private int frameCount = -1;
	/**
	 * Analytics names indexed by the music list position in onMusicItemClick, so the music list
	 * can offer at most these eight positions.
	 */
	private String[] categoryNames = { "CLICK_EDITOR_SCREEN_MUSIC_LOCAL",
			"CLICK_EDITOR_SCREEN_MUSIC_NONE", "CLICK_EDITOR_SCREEN_MUSIC_HOLIDAY", "CLICK_EDITOR_SCREEN_MUSIC_SMILE",
			"CLICK_EDITOR_SCREEN_MUSIC_HAPPY", "CLICK_EDITOR_SCREEN_MUSIC_REMEMBER",
			"CLICK_EDITOR_SCREEN_MUSIC_PARTY", "CLICK_EDITOR_SCREEN_MUSIC_LOVE"
	};
	/**
	 * Indexed by the toolbox position in onToolboxItemClick, in the same order as toolboxIconIds.
	 */
	private String[] advanceClickEvents = { "CLICK_ADVACNE_EDIT", "CLICK_ADVACNE_TEXT", "CLICK_ADVACNE_FX_SOUND",
			"CLICK_ADVACNE_GIF", "CLICK_ADVACNE_MUSIC", "CLICK_ADVACNE_STICKER", "CLICK_ADVACNE_TRANS",
			"CLICK_ADVACNE_FX_FILTER", "CLICK_ADVACNE_VOICE", "CLICK_ADVACNE_DRAW", "CLICK_ADVACNE_ADDCLIP"
	};
	/**
	 * Engine-side project data built over videoPlayer and uiHandler2. changeGlViewSize and
	 * onResume recreate it whenever a new player exists, and changeGlViewSize then posts message 8
	 * or 9 to load the project into it.
	 */
	private FxDataManager clipManager = null;
	/**
	 * Export quality read from the export type preference when the export menu item is tapped. The
	 * auto test sets it to 1. It goes to DisplayConfig.setOutputQuality, to the player's
	 * startExport and to ShareActivity.
	 */
	private int exportMode = 0;
	private int exportType = 0;
	/**
	 * Set from the isone_clip extra when that extra is not empty; otherwise it stays the text
	 * "false".
	 */
	private String editorMode = "false";
	/**
	 * Playhead in seconds, as last reported by the engine in message 3 or by the seek bar in
	 * message 5.
	 */
	private float fxPlayCurTime = 0;
	/**
	 * Lets message 26 drop a repeated prepared notice that arrives at the same playhead time.
	 */
	private float lastPreparedTime = 0;
	/**
	 * Total play length in seconds, taken from message 3's total_time or from message 4. It is
	 * compared with fxPlayCurTime to snap the time label to the end and to decide whether the
	 * sound services should start.
	 */
	private float dragOffset = 0.0f;
	/**
	 * -1 means the clip under the playhead is unknown; messages 5 and 27 then work it out from the
	 * player's current time.
	 */
	private int currentClipIndex = -1;
	/**
	 * Set when a seek inside a video clip has to wait for the decoder. Message 26 performs the
	 * seek once the video is prepared and then clears it.
	 */
	private boolean isTrimming = false;
	private boolean created = false;
	private boolean fromEditorChoose = false;
	private String outputPath = "";
	private int ordinal = 0;
	/**
	 * True from the first window focus until onPause. Popups and dialogs check it so they are not
	 * shown while the screen is not in front.
	 */
	private boolean canShowDialog = false;
	/**
	 * Busy flag while a theme or music rebuild runs; list and button clicks are swallowed while it
	 * is set. Handler messages and worker threads clear it when their rebuild is done, and
	 * onResume clears it too.
	 */
	private boolean clickThrottleActive = false;
	private BadgeNotifier exportNotifier = null;
	/**
	 * Theme id from the apply_new_theme_id extra. A value above 0 makes onCreate apply that
	 * theme's music before the views are built.
	 */
	private int applyThemeId = 0;
	/**
	 * While this dialog is showing, onResume keeps the player paused. updateWatermarkState
	 * dismisses it after the add-on is installed.
	 */
	Dialog exportDialog3 = null;
	private boolean editorToEditor = false;
	private int pendingSeekIndex = -1;
	/**
	 * Enables the export menu item. initEditor and onActivityResult clear it and set it again 2000
	 * ms later, calling invalidateOptionsMenu each time.
	 */
	private boolean canExport = false;
	/**
	 * From the isClipDel extra. The first window focus shows the draft-revert tip once and then
	 * clears it.
	 */
	private boolean clipDeleted = false;
	private boolean hasShownStartupPrompt = false;
	private boolean isDefaultView = true;
	private int clickCount = 0;
	private float dragStartX = 0;
	private float dragEndX = 0;
	float lastRenderTime = 0;
	float rotation = 0.0f;
	/**
	 * 0 while encoding and 1 while muxing, read from message 22's bundle. requestStopExport aborts
	 * the native step that matches it.
	 */
	int exportState = 0;
	/**
	 * Seek target in seconds used by message 29 when a trim ends with "play".
	 */
	float alpha = 0.0f;
	private boolean isRecording = false;
	private int recordProgress = 0;

	/**
	 * Main message loop of the editor. Engine callbacks, the seek bar, worker threads and the
	 * editor itself all post here, so view updates and player calls run on this handler's thread
	 * in the order they arrive.
	 */
	final Handler uiHandler2 = new Handler() {
		final int delay = 50;

		@Override
		public void handleMessage(Message msg) {
			// Until both the player and the engine data exist, every message is dropped.
			if (videoPlayer == null || clipManager == null)
				return;
			switch (msg.what) {
				// End of play or rewind: pauses rendering and sound, moves every sound service and
				// the seek bar to 0 and selects clip 0, then either seeks the player to the first
				// clip's trim start or just pauses it.
				case 0:
					// rewind to the beginning
					if (!isDragging) {
						startPlayback();
						fxPlayCurTime = 0.0f;
						currentClipIndex = -1;
						selectClipAt(0, true);
						timelineSeekBar.setProgress(0.0f);
						if (audioService != null) {
							audioService.seekAudio2(0, false);
						}
						if (voiceService != null) {
							voiceService.updatePosition(0, false);
						}
						if (fxSoundService != null) {
							fxSoundService.seekAudio(0, false);
						}
						// isPendingSeek is one-shot; it is cleared before the seek.
						if (isPendingSeek) {
							isPendingSeek = false;
							videoPlayer.seekTo(0.0f);
							videoPlayer.seekVideo(currentClip.getTrimStartTime());
						} else {
							videoPlayer.pausePlayback();
						}
					}
					break;

				case 3: // FX_STATE_PLAY_UPDATE_CURRENT_TIME
					if (!isDragging) {
						// The engine reports cur_time and total_time in seconds. The sound
						// services get the player's own time in milliseconds, which is read
						// separately and can differ slightly from cur_time.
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

						// Within 50 ms of the end the label shows the total instead of the current
						// time. Example: total 12.00 s and current 11.97 s leave 30 ms, so 0:12 is
						// shown.
						if ((dragOffset - fxPlayCurTime) * 1000.0f < 50) {
							tvPlayTime.setText(SystemUtility
									.getTimeMinSecNoMilliFormt((int) (dragOffset * 1000)));
						} else {
							tvPlayTime.setText(SystemUtility
									.getTimeMinSecNoMilliFormt((int) (fxPlayCurTime * 1000)));
						}
						timelineSeekBar.setMax(dragOffset);
						timelineSeekBar.setProgress(fxPlayCurTime);

						// clipManager maps the playhead time to the index of the clip under it.
						int index = Integer.valueOf(clipManager.getClipIndexByTime(fxPlayCurTime)).intValue();

						clipManager.setSelectClipState(false);
						// Runs once per clip boundary, because currentClipIndex is updated at the
						// end of this block.
						if (currentClipIndex != index) {
							DebugLog.logInfo("ClearVideoPath",
									"EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" +
											currentClipIndex + "index:" + index + "fx_play_cur_time:" + fxPlayCurTime);
							ArrayList<MediaClipEntity> dataSet = clipManager.getFxData().getClipList();
							// Both indexes are range-checked before get; an
							// IndexOutOfBoundsException is still caught and printed instead of
							// thrown.
							if (currentClipIndex >= 0 && dataSet != null && (dataSet.size() - 1) >= currentClipIndex
									&& index >= 0 && (dataSet.size() - 1) >= index) {
								try {
									MediaClipEntity clipCur = dataSet.get(currentClipIndex);
									MediaClipEntity clipNext = dataSet.get(index);

									// leaving a video clip for an image clip
									if (clipCur != null && clipNext != null
											&& clipCur.type == FxClipType.Video
											 && clipNext.type == FxClipType.Image) {
										videoPlayer.stopVideoStatic();

										videoPlayer.resetVideoFilePath();
									}

								} catch (IndexOutOfBoundsException e) {
									e.printStackTrace();
								}

							}

							// The new index is stored even when the checks above fail, so the same
							// boundary is not handled twice.
							currentClipIndex = index;
						}
						DebugLog.logInfo("handler", "index:" + index);
					}
					break;

				// obj carries the total length in seconds as a Float. The time label goes back to
				// 0, and the end label and the seek bar maximum take the new length.
				case 4:
					dragOffset = (Float) msg.obj;
					tvPlayTime.setText(SystemUtility.getTimeMinSecNoMilliFormt(0));
					endTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (dragOffset * 1000)));
					timelineSeekBar.setMax(dragOffset);
					break;
				case 5: { // FX_STATE_PLAY_DRAG_PROGRESS
					Bundle bundle = msg.getData();
					// obj is the seek bar value in seconds. The bundle's state is 2 while the
					// thumb moves and 1 once it is released; see the seek listener in initEditor.
					videoPlayer.setPlayState(-1);
					fxPlayCurTime = (Float) msg.obj;

					int length = (int) (dragOffset * 1000);
					int currentTime = (int) (fxPlayCurTime * 1000);

					// Tiny positions snap to 0: when the length is at least 50 times the position,
					// playback restarts at 0. Example: length 10000 ms and position 150 ms give
					// 66, so the position becomes 0; position 300 ms gives 33 and is kept. The
					// nonzero check avoids dividing by zero.
					if (currentTime != 0) {
						if (length / currentTime >= 50) {
							fxPlayCurTime = 0;
						}
					}

					// Same 50 ms rule as in message 3, here in whole milliseconds.
					if (length - currentTime < 50) {
						tvPlayTime.setText(SystemUtility
								.getTimeMinSecNoMilliFormt((int) (dragOffset * 1000)));
					} else {
						tvPlayTime.setText(SystemUtility
								.getTimeMinSecNoMilliFormt((int) (fxPlayCurTime * 1000)));
					}

					float temp = videoPlayer.getCurrentTime();
					videoPlayer.seekTo(fxPlayCurTime);
					// State -1 only moves each sound service to the player's new time and leaves
					// its play or pause state as it was.
					updateServicesState(-1);
					int index = Integer.valueOf(clipManager.getClipIndexByTime(fxPlayCurTime)).intValue();
					ArrayList<MediaClipEntity> dataSet = clipManager.getFxData().getClipList();
					if (dataSet != null) {
						// A negative current index is first worked out from the player's own time.
						if (currentClipIndex < 0) {
							currentClipIndex = clipManager.getClipIndexByTime(videoPlayer.getCurrentTime());
						}
						int count = dataSet.size();
						// Both clips are read only when both indexes are inside the list;
						// otherwise nothing below runs and the drag state stays as it was.
						if (currentClipIndex < count && index < count) {
							MediaClipEntity clipCur = dataSet.get(currentClipIndex);
							MediaClipEntity clipNext = dataSet.get(index);
							DebugLog.logInfo("EDITORACTIVITY",
									"cur_clip_index:" + currentClipIndex + ",index:" + index
											+ "clipCur.type=" + clipCur.type.toString());

							int state = bundle.getInt("state");
							// While the thumb moves (state 2) the player is blocked. After release
							// it is unblocked 200 ms later, once the seeks below have been issued.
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

							// During a drag inside the same video clip while its decoder is not
							// prepared, the code only marks isTrimming, so message 26 seeks once
							// the video is ready, and leaves the switch.
							if (!MediaPin.isVideoOnPrepared && currentClipIndex == index && state == 2) {
								isTrimming = true;
								break;
							}

							if (currentClipIndex != index
									&& clipCur.type == FxClipType.Video
									 && clipNext.type == FxClipType.Image) {
								videoPlayer.stopVideoStatic();

								videoPlayer.resetVideoFilePath();
							} else if (currentClipIndex == index && clipCur.type == FxClipType.Video) {
								float tmpStart = clipCur.trimStartTime;
								float t = fxPlayCurTime - clipCur.gVideoClipStartTime + tmpStart;
								DebugLog.logInfo("Seek",
										"seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + t);
								videoPlayer.seekTo((int) (t * 1000));
							}
							// Crossing into another clip stops the shared video. For a video
							// target the file path is reset and isTrimming is set, so message 26
							// seeks after preparation; for an image target only its first frame is
							// shown.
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
							// Resumes after the drag when isDragging2 asked for it. The sound
							// services start only while more than 0.1 s remain; with a 10 s
							// project, a release at 9.95 s keeps them off.
							if (isDragging2) {
								isDragging2 = false;
								videoPlayer.resumePlayback();
								videoPlayer.playVideoStatic();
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
					// arg1 is 1 when messages 8 and 54 post this after a reset. Other senders pass
					// 0, which also sets the play state, resets the video path and seeks to the
					// clip start.
					int autoFlag = msg.arg1;
					int index = (Integer) msg.obj;

					ArrayList<MediaClipEntity> dataSet = clipManager.getFxData().getClipList();
					if (dataSet != null && dataSet.size() > 0) {
						// An index past the end wraps to clip 0.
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
								// The video path is reset only when a different clip is chosen, so
								// picking the current clip again keeps its decoder.
								if (isSameIndex == false) {
									videoPlayer.resetVideoFilePath();
								}
							}
							float tmpStart = clipCur.trimStartTime;
							// Without a trim the seek uses gVideoClipStartTime cast to int. With a
							// trim it uses the local time in milliseconds, computed as in message
							// 5.
							if (tmpStart == 0) {
								videoPlayer.seekTo((int) (clipCur.gVideoClipStartTime));
							} else {
								float t = fxPlayCurTime - clipCur.gVideoClipStartTime + tmpStart;
								videoPlayer.seekTo((int) (t * 1000));
							}
						} else {
							videoPlayer.stopVideoStatic();
							if (autoFlag == 0) {
								videoPlayer.resetVideoFilePath();
							}
							videoPlayer.showFirstFrame();
						}
						// Only a manual selection (arg1 0) jumps the player to the clip's start;
						// an automatic one keeps the current position.
						if (autoFlag == 0) {
							float seekTo = clipManager.getClipStartTimeAndSelect(index);
							videoPlayer.seekTo(seekTo);
						}
						fxPlayCurTime = videoPlayer.getCurrentTime();

						// autoFlag == 1 is passed as fromUser, so only manual selections move the
						// sound services to the new player time. selectFilter then highlights the
						// chosen clip's filter.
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
					// Removes the clip at the bundle's position from the engine data, then
					// rebuilds the preview through refreshView, which ends in message 8.
					clipManager.removeClip(position, true);
					refreshView();
					break;
				}
				case 8: { // FX_STATE_PLAY_RESET_MEDIABASE
					// Resets the engine data only after the first focus (isHighlighted) and before
					// any handoff to ShareActivity. It removes the WaterMark sticker, reloads the
					// project into clipManager and resumes playback when allowed; 200 ms later it
					// reposts message 6 with arg1 1 to select the clip under the playhead.
					if (isHighlighted && !exitedToShare) {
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

						// autoPlay is set back to true after each reset, so clearing it pauses the
						// player for one reset only.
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
					}
					break;
				}
				case 9:
					// Same reset as message 8, but run on a worker thread behind the loading
					// dialog, with sound paused first. The thread clears clickThrottleActive when
					// resetDataWithThread returns.
					if (isHighlighted && !exitedToShare) {
						if (loadingDialog == null) {
							loadingDialog = ProgressWheelDialog.createProgressDialog(EditorOldActivity.this);
						}
						showLoadingDialog();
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
				// Messages 10, 11, 18, 19 and 42 all end in the message 8 reset; 18 also clears
				// autoPlay so the player stays paused after it.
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
					// Clears any earlier abort and sets isEditMode, which makes onPause, onResume
					// and onStop leave the player alone. It then stops every sound service, pauses
					// playback and continues with message 21.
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
					// Shows the progress dialog for every mode except 4, then branches on
					// EditorStateHolder's export mode: 4 hands the project to ShareActivity, 0 and
					// 3 start an encode on a worker thread, and 2 copies the single clip file.
					DebugLog.logInfo("showExportDialog", "showExportDialog---11111");
					if (EditorStateHolder.getExportMode() != 4) {
						showExportDialog();
					}
					if (EditorStateHolder.getExportMode() == 4) {
						// Mode 4 frees the preview first: rendering stops, and the view is removed
						// and released before ShareActivity takes over and this screen finishes.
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
						VideoEditorApplication.shareState = 0;

						startActivity(intent);
						finish();
					} else if (EditorStateHolder.getExportMode() == 0) {
						if (videoPlayer != null) {
							videoPlayer.stopForExport();
						}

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
						MediaClip mediaClip = mediaDatabase.getClipArray().get(0);
						if (mediaClip != null) {
							// Reports the copy. what 0 turns copied and total bytes into a
							// percentage, e.g. 3 MB of 12 MB gives 25. what 1 opens ShareActivity
							// with the copied file, resets the output flags and finishes this
							// screen. The copy thread sends 2 on failure, which hits the default
							// case.
							Handler handler = new Handler() {

								@Override
								public void handleMessage(Message msg) {
									int progress = 0;
									switch (msg.what) {
										case 0: {
											Bundle data = msg.getData();
											long size = data.getLong("progress");
											long total = data.getLong("total");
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
											VideoEditorApplication.shareState = 0;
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
									// The output path is the output folder plus a name built from
									// outputPath with the .mp4 extension. It is kept in
									// EditorStateHolder.lastOutputPath so the share screen
									// receives it.
									EditorStateHolder.lastOutputPath = StoragePaths.getOutputDir()
											+ StoragePaths.getOutputFileName(EditorOldActivity.this,
											".mp4",
											outputPath);
									if (FileUtils.copyFile(path, EditorStateHolder.lastOutputPath)) {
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

						// With FxConfig.lockAspect set, the progress is mirrored to a
						// BadgeNotifier through a LyricItem: its duration field carries the
						// percentage and its artist field the status text.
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
				// Cancel path: leaves output mode, dismisses the dialog and clears the
				// notification, restores the engine's screen size and marks the export aborted,
				// then finishes through message 24.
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
					// clipIndex and clipOffset are the preview width and height, so the engine
					// goes back to the preview size.
					FxManager.setScreenSize(clipIndex, clipOffset);

					exportAborted = true;
					uiHandler2.sendEmptyMessage(24);
					break;
				}
				case 24: { // FX_STATE_VIDEO_EXPORT_END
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

					// An aborted export deletes the partial output file and resets the preview
					// through message 8 instead of opening the share screen.
					if (exportAborted) {
						fxPlayCurTime = 0;
						videoPlayer.pausePlayback();
						FileUtils.deleteFile(EditorStateHolder.lastOutputPath);
						exportAborted = false;
						DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
						uiHandler2.sendEmptyMessage(8);
						break;
					}

					// A finished export shows 100 percent and the completion text in the
					// notification, tagged with the share screen's category.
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

					// Records the output file together with whether a custom name (outputPath) was
					// given, and the ordinal.
					VideoEditorApplication.getInstance().recordExport(EditorStateHolder.lastOutputPath,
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

					VideoEditorApplication.shareState = 0;
					// appContext is this activity (set in onCreate), so the cast and finish close
					// this editor after the share screen starts.
					appContext.startActivity(intent);
					((Activity) appContext).finish();

					if (true == FxConfig.lockAspect) {
						videoPlayer.getView().setVisibility(View.INVISIBLE);
					}
					videoPlayer.release();
					// The path is cleared only after the share intent has copied it.
					EditorStateHolder.lastOutputPath = null;
					break;
				}
				case 25:
					// Pushes the project's current subtitles to the engine.
					clipManager.changeSubtitles(mediaDatabase);
					break;
				case 26: { // FX_STATE_PLAY_VIDEO_PREPARED
					// Ignored while dragging, because message 5 handles seeks during a drag.
					if (isDragging) {
						break;
					}
					boolean force = msg.getData().getBoolean("state");
					// Without a pending trim seek, a repeat notice at the same playhead time is
					// dropped unless the bundle's state flag forces it.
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
						// The clip is found from the player time. For any clip that is not an
						// image, the local time is the playhead minus the clip start plus the trim
						// start.
						MediaClipEntity clipCur = dataSet.get(tmpCurClipIndex);
						if (clipCur.type != FxClipType.Image) {
							float local_time = (fxPlayCurTime - clipCur.gVideoClipStartTime) + clipCur.trimStartTime;
							DebugLog.logInfo("Seek", "prepared: fx_play_cur_time:" + fxPlayCurTime +
									" clipCur1.gVideoClipStartTime:" + clipCur.gVideoClipStartTime +
									" clipCur1.trimStartTime:" + clipCur.trimStartTime);
							DebugLog.logInfo("Seek",
									"prepared: local_time:" + local_time + " needSeekVideo:" + isTrimming);
							// A seek is posted when the clip is trimmed and more than 0.1 s into
							// it, or whenever isTrimming is set. 10 ms are added to the target, so
							// a local time of 3.7 s seeks to 3710 ms.
							if (clipCur.trimStartTime > 0 || isTrimming) {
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
							// Video playback restarts on the next turn of the loop, after any seek
							// posted above.
							uiHandler2.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (videoPlayer != null) {
										videoPlayer.playVideoStatic();
									}
								}
							}, 0);
						}
					}
					break;
				}
				case 27: { // FX_STATE_PLAY_VIDEO_SEEK_COMPLETE
					// Works out the timeline time that matches the decoder's seek position: clip
					// start plus (seek ms / 1000 minus trim start). Example: clip at 5 s, trim 1.2
					// s and seek 3700 ms give 7.5 s.
					if (isDragging) {
						break;
					}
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
					// An index past the end is recomputed from the player time before the clip is
					// read.
					float start = clipCur.trimStartTime;
					float new_time_float = clipManager.getMediaClipStartTime(currentClipIndex)
							+ ((seek_complete / 1000.0f) - start);
					DebugLog.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete="
							+ seek_complete + " trimStartTime=" + start + " new_time_float=" + new_time_float);

					break;
				}
				// After a trim the project is reset through message 8. Then "play" resumes at
				// alpha seconds in play state 1, and "exit" resets the video path and parks the
				// player at 0 in state -1.
				case 29: { // FX_STATE_PLAY_VIDEO_TRIM_OK
					DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
					String state = msg.getData().getString("state");
					uiHandler2.sendEmptyMessage(8);
					if (state.equals("play")) {
						uiHandler2.post(new Runnable() {
							@Override
							public void run() {
								videoPlayer.setPlayState(1);
								videoPlayer.seekTo(alpha);
								videoPlayer.resumePlayback();
								stopAllServices();
							}
						});
					} else if (state.equals("exit")) {
						uiHandler2.post(new Runnable() {
							@Override
							public void run() {
								videoPlayer.resetVideoFilePath();
								videoPlayer.setPlayState(-1);
								videoPlayer.seekTo(0.0f);
							}
						});
					}
					break;
				}
				case 30: { // FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO
					// Live trim preview: a playing player is paused and the play button shown,
					// then the player seeks to the start time (thumb 0) or the end time (thumb 1)
					// from the bundle.
					Bundle data = msg.getData();
					int trim_start_time = data.getInt("trim_start_time");
					int trim_end_time = data.getInt("trim_end_time");
					int trim_select_thumb = data.getInt("trim_select_thumb");
					if (videoPlayer != null && videoPlayer.isPlaying()) {
						videoPlayer.pausePlayback();
						videoPlayer.stopVideoStatic();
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
				// Reloads the theme rows, as the material event listener does.
				case 37:
					refreshAdapterTheme2();
					break;
				// Messages 38 and 41 pass modes 10 and 12 to handlePlayState, which forwards them
				// to the engine data and the player.
				case 38:
					handlePlayState(10);
					break;
				case 40:
					// One-shot seek armed by pendingSeekOnLoad. A non-negative arg1 is a time in
					// ms, so 2500 gives 2.5 s; a negative one means the start of the current clip.
					if (pendingSeekOnLoad) {
						int arg1 = msg.arg1;
						float seekTime = arg1 >= 0 ? arg1 / 1000.0f
								: clipManager.getMediaClipStartTime(currentClipIndex);
						videoPlayer.seekTo(seekTime);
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
					// Clears the project's video mute and hands its sounds to the engine.
					// isPreviewMode keeps a nested 44 from running while changeSounds works.
					if (!isPreviewMode && clipManager != null) {
						isPreviewMode = true;
						mediaDatabase.isVideosMute = false;
						clipManager.changeSounds(mediaDatabase);
						isPreviewMode = false;
					}
					break;
				}
				case 45:
					// Rebuilds the preview view at the new size as a data change, which ends in
					// message 9.
					changeGlViewSize(true);
					break;
				case 46:
				case 47:
					// Both are throttled by clickThrottleActive. 47 rebuilds clips, scene and
					// music on a worker thread behind the loading dialog; 46 swaps only the music,
					// then posts 54 with refresh type 8.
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
									// 47 follows a theme change: its clips, scene and music are rebuilt.
									clipManager.changeClips(mediaDatabase);
									clickThrottleActive = false;
								}
							}).start();
							break;
						}
						clipManager.changeMusic(mediaDatabase);
						Message message1 = new Message();
						message1.what = 54;
						message1.obj = 8;
						uiHandler2.sendMessage(message1);
					}
					break;
				case 54: {
					// Refresh after a change. Types 0 and 10 also rebind the music views; all
					// three types refill the seek bar, auto play when allowed, reselect the clip
					// under the playhead 200 ms later and release the click throttle.
					int refreshType = (Integer) msg.obj;
					switch (refreshType) {
						case 0:
						case 8:
						case 10: {
							if (refreshType != 8) {
								initMusicViews();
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
	/**
	 * Set after a change so the next resume in togglePlayback skips resumeRender once;
	 * togglePlayback then clears it and sets isResumed.
	 */
	private boolean filterDirty = false;
	private boolean musicChanged = false;
	/**
	 * When set, message 0 seeks the player to the start instead of only pausing it, then clears
	 * the flag.
	 */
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
	/**
	 * Arms message 40's one-shot seek.
	 */
	private boolean pendingSeekOnLoad = false;
	Dialog exportDialog = null;
	SeekBar exportProgressBar = null;
	TextView exportProgressText = null;
	boolean exportAborted = false;
	/**
	 * True from export start (message 20) until the export ends or is cancelled. Lifecycle
	 * callbacks and message 22 check it.
	 */
	boolean isEditMode = false;

	/**
	 * Updates the theme list during a theme download. 3 reports a failed download with a storage
	 * or network toast, 4 hides the progress bar and download icon of a finished item, and 5 shows
	 * the percentage. Views are found by tags built from the material id, e.g. pb12, iv_down12 and
	 * tv_process12.
	 */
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
						// The bytes still needed are the file size minus what was already fetched.
						// With less free space than that, the storage-full toast is shown and the
						// network check is skipped.
						if (DeviceUtils.getSdFreeBytes() < item.fileSize - item.downloadLength) {
							ResourceToastHelper.showResIdWithDuration(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
							break;
						}
						if (!NetworkUtil.isNetworkAvailable(appContext)) {
							ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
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
						// Both the progress bar and the download icon are hidden once the item is
						// complete.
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
					// A progress of 0 is ignored, so the bar only appears once the download has
					// made some progress.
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

	/**
	 * Set by the first focus after a reload. Messages 8 and 9 and handlePlayState(4) do nothing
	 * before it.
	 */
	boolean isHighlighted = false;
	private int downloadingCount = 0;
	private int downloadedCount = 0;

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
					// A press held for more than 1000 ms opens the tool whose position is stored
					// as text in the view tag. Returning false leaves the event to the view's
					// other handlers.
					if (lastUpdateTime - lastClickTime2 > 1000) {

						int i = Integer.parseInt(v.getTag().toString());
						onToolboxItemClick(null, v, i, 0L);

					}

					break;

				default:

					break;
			}
			return false;
		}
	};

	private EditorMenuAdapter menuAdapter = null;
	Dialog exportDialog2 = null;
	private RadioGroup dialogRadioGroup = null;

	/**
	 * Builds the three ServiceConnections. On connect, each one loads its clip list from
	 * mediaDatabase, aligns the service to the player time in ms, links the player and starts
	 * playing. On disconnect it sets its field to null, so later calls skip that service.
	 */
	public EditorOldActivity() {
		logTag = "EditorActivity";

		audioConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				audioService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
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
					// The voice service gets the project's f_music value as both its left and
					// right volume.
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
    /**
     * Label ids paired with iconResIds by loadTabItems(2).
     */
    public static int[] labelResIds = {R.string.music_preload_loacal, R.string.effectnone};
    private String loadType;
    private MSeekbarNew timelineSeekBar;
    private Button actionButton;
    float touchX;
    float touchY;
    SeekBar seekBar;

    /**
     * Without storage permission, the intent is parked in launchIntent and the splash screen is
     * shown instead. Otherwise the project comes from a draft box entity, then from the
     * serializableImgData extra, and if neither exists from loadMediaFromIntent. The background
     * code and colour are then settled, an optional theme applied, the views built, the seek bar
     * filled and the tabs set up, ending on the theme tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoEditorApplication.getInstance().thirdPartBundle = null;

        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            launchIntent = getIntent();
            startActivity(new Intent(EditorOldActivity.this, SplashActivity.class));
            finish();
        } else {
            DebugLog.logInfo("TimeTag", "EditorActivity.onCreate begin");
            instance = this;

            VideoEditorApplication.getInstance().prepareEditor();
            VideoEditorApplication.getInstance().refreshExportPath();
            VideoEditorApplication.getInstance();
            VideoEditorApplication.loadConfig();
            TraceUtil.trace("EditorActivity onCreate before:");
            created = true;
            // initEditor posts a delayed task to uiHandler, so it has to exist before the views
            // are built.
            uiHandler = new Handler();
            //每次重新进来时，清理主题相关的信息
            FxTitleEntity.getFxTitleEntityInstance().resetState();
            VideoEditorApplication.getInstance().getDraftBoxHandler().reset();

            //将所有素材存放到草稿箱列表的对象中
            DraftBoxEntity draftBoxEntity = null;
            if (getIntent() != null && getIntent().getSerializableExtra("draftboxentity") != null) {
                draftBoxEntity = (DraftBoxEntity) getIntent().getSerializableExtra("draftboxentity");
                if (draftBoxEntity != null) {
                    VideoEditorApplication.getInstance().getDraftBoxHandler().setDraftBoxEntity(draftBoxEntity);
                    mediaDatabase = draftBoxEntity.getMediaDatabase();
                }
            }


            PowerManager pm = (PowerManager) this
                    .getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // The wake lock is only created here; onResume acquires it and onPause releases
                // it.
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
            }

            Tools.loadFfmpegLibrary();
            appContext = this;


            String isOne_clip = getIntent().getStringExtra("isone_clip");
            DebugLog.logInfo("cxs", "one_clip=" + isOne_clip);
            if (!TextUtils.isEmpty(isOne_clip)) {
                editorMode = isOne_clip;
            }
            contestId = getIntent().getIntExtra("contest_id", 0);
            applyThemeId = getIntent().getIntExtra("apply_new_theme_id", 0);
            // Custom output name, passed on to the export routines and to ShareActivity.
            outputPath = getIntent().getStringExtra("name");

            ordinal = getIntent().getIntExtra("ordinal", 0);

            //如果draftboxentity为空，直接传递serializableImgData，完成视频预览
            if (mediaDatabase == null) {

                mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
            }

            // A load type stored in the project wins over the intent's load_type extra.
            if (mediaDatabase != null && !TextUtils.isEmpty(mediaDatabase.load_type)) {
                loadType = mediaDatabase.load_type;
            } else {
                loadType = getIntent().getStringExtra("load_type");
            }
            fromEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);
            //默认没有来自删除素材的页面
            clipDeleted = getIntent().getBooleanExtra("isClipDel", false);
            // loadMediaFromIntent is tried only when no project arrived. On failure it has already
            // gone back to the main screen or shown the purchase dialog, so onCreate stops before
            // setContentView.
            if (mediaDatabase == null && !loadMediaFromIntent()) {

                return;
            }
            setContentView(R.layout.editor_activity_new);
            // background type: 1 white, 2 black, 3 GPU, 4 and above an entry of the color list
            if (mediaDatabase == null) {
                // Without a project the background is code 2 with colour -16777216, which is
                // 0xFF000000, opaque black.
                FxConfig.backgroundCode = 2;
                FxConfig.backgroundColor = -16777216;
            } else {
                //如果mediaDatabase中含有信息，判断是否来自于EditorChoose页面
                if (fromEditorChoose) {
                    // Coming from the EditorChoose screen, the global code wins and is written
                    // into the project. Otherwise an unset project colour (0) becomes code 2, and
                    // any other value becomes the global code.
                    mediaDatabase.background_color = FxConfig.backgroundCode;
                } else {
                    if (mediaDatabase.background_color == 0) {
                        mediaDatabase.background_color = 2;
                        FxConfig.backgroundCode = 2;
                    } else {
                        FxConfig.backgroundCode = mediaDatabase.background_color;
                    }
                }

                // Code 1 is white (-1 is 0xFFFFFFFF). Codes 2 and 3 are black, and only code 3
                // turns on useGpu.
                if (FxConfig.backgroundCode == 1) {
                    FxConfig.backgroundColor = -1;
                    FxConfig.useGpu = false;
                } else if (FxConfig.backgroundCode == 2) {
                    FxConfig.backgroundColor = -16777216;
                    FxConfig.useGpu = false;
                } else if (FxConfig.backgroundCode == 3) {
                    FxConfig.backgroundColor = -16777216;
                    FxConfig.useGpu = true;
                } else {
                    // Codes of 4 and above index the background list at code minus 4, so code 6
                    // reads entry 2; that entry's x field is a colour resource id.
                    TransformParams xParam = VideoEditorApplication.getInstance().getBackgroundList().get(FxConfig.backgroundCode - 4);
                    FxConfig.backgroundColor = getResources().getColor(xParam.x);
                    FxConfig.useGpu = false;
                }
            }

            if (applyThemeId > 0) {
                applyThemeMusic(applyThemeId);
            }

            initEditor();
            initEditor();

            String projectFolderName = StoragePaths.getDir(3);
            File sdfolder = new File(projectFolderName);
            if (!sdfolder.exists()) {
                sdfolder.mkdirs();
            }
            // The seek bar gets the clip list and the first clip becomes current before any tab is
            // drawn.
            if (mediaDatabase != null) {
                timelineSeekBar.setList(mediaDatabase);
                mediaDatabase.setCurrentClip(0);
                currentClip = mediaDatabase.getCurrentClip();
            }

            // A zero width and height make onResume skip auto play until the first focus has sized
            // the preview.
            clipIndex = 0;
            clipOffset = 0;

            TraceUtil.trace("EditorActivity onCreate after:");
            // The filter and advance adapters are created while hidden; the theme tab is shown
            // last.
            selectTab3(2, false);
            selectTab3(1, false);
            selectTab3(3, false);
            selectTab3(0, true);

            // Without ads, the menu, the toolbar and the watermark button are hidden. Otherwise
            // FxConfig.cursorY decides: 0 turns on the toolbar and keeps the button, 1 turns on
            // the menu and hides the button, and any other value hides the button only.
            if (!ProVersion.canShowAds(appContext)) {
                FxConfig.showMenu = false;
                FxConfig.showToolbar = false;
                actionButton.setVisibility(View.GONE);
            } else {

                if (FxConfig.cursorY == 0) {
                    FxConfig.showToolbar = true;
                } else if (FxConfig.cursorY == 1) {
                    FxConfig.showMenu = true;
                    actionButton.setVisibility(View.GONE);
                } else {
                    actionButton.setVisibility(View.GONE);
                }
            }

            EditorStateHolder.getProject();

            // A new project that did not come from a draft is saved at once.
            if (draftBoxEntity == null && mediaDatabase != null) {
                saveProject();
            }

            DebugLog.logInfo("TimeTag", "EditorActivity.onCreate end");
        }
    }


    /**
     * Builds mediaDatabase from an external intent and returns true when it holds at least one
     * clip. It handles a file-scan extra, a third-party edit request, SEND, SEND_MULTIPLE and EDIT
     * streams or data, and VIEW. Failure paths call abortLoading, which goes back to the main
     * screen and yields false; an add result of 6 shows the purchase dialog and returns false
     * instead.
     */
    protected boolean loadMediaFromIntent() {

        Intent intent = getIntent();
        loadType = "image/video";
        // fileScanOpenType 1 carries a ready project in momentImages; its theme background is
        // applied and loading succeeds at once.
        if (intent.getIntExtra("fileScanOpenType", 0) == 1) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("momentImages");
            applyBackground(mediaDatabase.getFxThemeU3DEntity());
            return true;
        }

        String action = intent.getAction();
        if (action == null) {
            return abortLoading();
        }
        // A retryCount of 0 makes the application initialise the engine before any clip is added.
        if (FxConfig.retryCount == 0) {
            ((VideoEditorApplication) getApplicationContext()).initEngine();
        }

        // The data bundle carries the input paths and optional output and temp folders. Missing
        // folders fall back to the app's project and temp directories, and both are created.
        if (action.equals("com.obsavel.videoeditor.param.action.THIRD_PART_EDIT")) {
            DebugLog.logInfo("cxs", "THIRD_PART_EDIT_ACTION");
            try {
                Bundle bundle = intent.getBundleExtra("com.obsavel.videoeditor.param.data");

                if (bundle == null) {
                    return abortLoading();
                }

                bundle.getString("com.obsavel.videoeditor.param.back_result_action");
                String package_name = bundle.getString("com.obsavel.videoeditor.param.package_name");
                ArrayList<String> input_files_path = bundle.getStringArrayList("com.obsavel.videoeditor.param.input_files_path");

                String output_dir_path = bundle.getString("com.obsavel.videoeditor.param.output_dir_path");
                String output_file_name = bundle.getString("com.obsavel.videoeditor.param.output_file_name");

                String temp_dir_path = bundle.getString("com.obsavel.videoeditor.param.temp_dir_path");
                bundle.getBundle("com.obsavel.videoeditor.param.reback_extra_bundle");

                if (package_name != null) {
                    if (package_name.equalsIgnoreCase("com.thinkyeah.galleryvault")) {
                        DebugLog.logInfo("cxs", "GALLERYVAULT_THIRD_PART_EDIT_ACTION");
                    }
                }

                // With no input path there is nothing to edit, so loading ends.
                if (input_files_path == null || input_files_path.size() == 0) {
                    return abortLoading();
                }

                if (output_dir_path == null) {
                    output_dir_path = StoragePaths.getDir(3);

                } else {
                    String new_output_dir_path = FileUtils.normalizeDirPath(output_dir_path);
                    // A normalised output folder that differs from the given one is written back
                    // into the bundle, which is then kept on the application as thirdPartBundle
                    // for the reply.
                    if (new_output_dir_path != null && !new_output_dir_path.equalsIgnoreCase(output_dir_path)) {
                        bundle.putString("com.obsavel.videoeditor.param.output_dir_path", new_output_dir_path);
                    }
                    output_dir_path = new_output_dir_path;
                }
                FileUtils.makeDirs(output_dir_path);

                if (temp_dir_path == null) {
                    temp_dir_path = StoragePaths.getTempDir();
                }
                FileUtils.makeDirs(temp_dir_path);

                mediaDatabase = new MediaDatabase(output_dir_path, temp_dir_path);
                VideoEditorApplication.getInstance().thirdPartBundle = bundle;

                String oneSelectExportFile = output_dir_path + File.separator
                        + output_file_name;
                int statusCode = 1;
                String errorMessage = "video export ok";
                loadType = "image/video";
                // Null or missing inputs are skipped, while a rejected path ends the whole load.
                // Each add result maps to a status code and message for the caller: -2 for a file
                // that is too big, -4 for format, limit or type problems.
                for (String inputPath : input_files_path) {

                    DebugLog.logInfo("EditorActivity", "inputPath:" + inputPath);
                    if (inputPath == null) {
                        continue;
                    }

                    if (FileUtils.exists(inputPath) == false) {
                        continue;
                    }
                    if (FileUtils.isRejectedPath(appContext, inputPath, false)) {
                        return abortLoading();
                    }
                    int addClipResult = mediaDatabase.addClip(inputPath, loadType, true);
                    switch (addClipResult) {
                        case MediaDatabase.ADD_OK:
                            break;
                        case MediaDatabase.ADD_TOO_BIG:
                            ResourceToastHelper.showResId(R.string.too_big_video);
                            statusCode = -2;
                            errorMessage = "video export error, video is too big";
                            break;
                        case MediaDatabase.ADD_UNSUPPORTED:
                            ResourceToastHelper.showResId(R.string.unregnizeformat);
                            statusCode = -4;
                            errorMessage = "video export error,unsupported video format";
                            DebugLog.logInfo("cxs", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            break;
                        case MediaDatabase.ADD_NOT_READABLE:
                            ResourceToastHelper.showResId(R.string.unregnizeformat);
                            statusCode = -4;
                            errorMessage = "video export error,unsupported video format";
                            DebugLog.logInfo("cxs", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            break;
                        case MediaDatabase.ADD_OVER_LIMIT:
                            statusCode = -4;
                            errorMessage = "video export error,unsupported video format";
                            ResourceToastHelper.showResIdWithDuration(R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                            break;
                        case MediaDatabase.ADD_WRONG_TYPE:
                            ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                            statusCode = -4;
                            errorMessage = "video export error,unsupported video format";
                            break;

                        case 6:
                            ResourceToastHelper.showResId(R.string.too_big_video);
                            statusCode = -2;
                            errorMessage = "video export error, video is too big";
                            break;
                        default:
                            break;
                    }
                }
                // A failed status is returned to the calling app and this screen finishes; the
                // clip count still decides the return value.
                if (statusCode != 1) {
                    ThirdPartUtil.returnToThirdPartApp(EditorOldActivity.this, oneSelectExportFile, statusCode, errorMessage);
                    finish();
                    ThirdPartUtil.resetThirdPartBundle(appContext);
                }

                if (mediaDatabase.getClipArray().size() > 0) {
                    return true;
                } else {
                    return abortLoading();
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
            Bundle bundle = intent.getExtras();
            // SEND_MULTIPLE reads a list of stream URIs, while SEND and EDIT read a single stream
            // URI.
            if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {

                try {
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE");
                        uris = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_SEND");
                        Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null) {
                            uris.add(uri);
                        }
                    }
                    if (uris == null || uris.size() == 0) {
                        return abortLoading();
                    }
                    String projectFolderName = StoragePaths.getDir(3);
                    String tempFolderName = VideoEditorApplication.getTempDirPath();

                    File sdfolder = new File(projectFolderName);
                    if (!sdfolder.exists()) {
                        sdfolder.mkdirs();
                    }
                    mediaDatabase = new MediaDatabase(projectFolderName, tempFolderName);

                    for (Uri uri : uris) {

                        String sendPath = FileUtils.getPathFromStreamUri(appContext, uri);

                        DebugLog.logInfo("EditorActivity", "sendPath-->" + sendPath);
                        if (sendPath == null) {
                            DebugLog.logWarn("EditorActivity", "intent.getDataString is null!222");
                            String uriStr = uri.toString();
                            if (uriStr.contains("file://")) {
                                sendPath = uri.getPath();
                            }
                            if (sendPath == null) {
                                continue;
                            }
                        }

                        if (FileUtils.isRejectedPath(appContext, sendPath, false)) {
                            return abortLoading();
                        }

                        int addClipResult = mediaDatabase.addClip(sendPath, loadType, true);
                        // Add results show toasts without stopping the loop, except 6, which asks
                        // for the purchase and returns false at once.
                        switch (addClipResult) {
                            case 1:
                                ResourceToastHelper.showResId(R.string.too_big_video);

                                break;
                            case 2:
                                ResourceToastHelper.showResId(R.string.unregnizeformat);
                                DebugLog.logInfo("cxs", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 3:
                                ResourceToastHelper.showResId(R.string.unregnizeformat);
                                DebugLog.logInfo("cxs", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 4:

                                ResourceToastHelper.showResIdWithDuration(R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                                break;
                            case 5:
                                if ("image".equals(loadType)) {
                                    ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                                } else if ("video".equals(loadType)) {
                                    ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                                }

                                break;
                            case 6:
                                showPurchaseDialog();
                                return false;
                            default:
                                break;
                        }

                    }
                    if (mediaDatabase.getClipArray().size() > 0) {
                        return true;
                    } else {
                        return abortLoading();
                    }
                } catch (Exception e) {
                    DebugLog.logWarn("EditorActivity", e.toString());
                }

            } else if ((bundle == null || !bundle.containsKey(Intent.EXTRA_TEXT))
                    && intent.getData() != null && intent.getData().getPath() != null) {

                String sendPath = FileUtils.getPathFromUri(appContext, intent.getData());

                if (sendPath == null) {
                    return abortLoading();
                }
                String projectFolderName = StoragePaths.getDir(3);
                String tempFolderName = VideoEditorApplication.getTempDirPath();

                File sdfolder = new File(projectFolderName);
                if (!sdfolder.exists()) {
                    sdfolder.mkdirs();
                }
                mediaDatabase = new MediaDatabase(projectFolderName, tempFolderName);

                if (FileUtils.isRejectedPath(appContext, sendPath, false)) {
                    return abortLoading();
                }
                int addClipResult = mediaDatabase.addClip(sendPath, loadType, true);
                switch (addClipResult) {
                    case 0:
                        return true;

                    case 1:
                        ResourceToastHelper.showResId(R.string.too_big_video);
                        return abortLoading();
                    case 2:
                        ResourceToastHelper.showResId(R.string.unregnizeformat);
                        DebugLog.logInfo("cxs", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                        return abortLoading();
                    case 3:
                        ResourceToastHelper.showResId(R.string.unregnizeformat);
                        DebugLog.logInfo("cxs", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                        return abortLoading();
                    case 4:
                        ResourceToastHelper.showResIdWithDuration(R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                        return abortLoading();
                    case 5:
                        if ("image".equals(loadType)) {
                            ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                        } else if ("video".equals(loadType)) {
                            ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                        }
                        return abortLoading();
                    case 6:
                        showPurchaseDialog();
                        return false;
                    default:
                        break;
                }
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {

            Uri uri = intent.getData();
            if (uri == null) {
                return abortLoading();
            }
            DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_VIEW");
            String sendPath = FileUtils.getPathFromUri(appContext, uri);
            if (sendPath == null) {
                DebugLog.logWarn("EditorActivity", "intent.getDataString is null!222");
                String uriStr = uri.toString();
                if (uriStr.contains("file://")) {
                    sendPath = uri.getPath();
                }
                if (sendPath == null) {
                    return abortLoading();
                }
            }
            String projectFolderName = StoragePaths.getDir(3);
            String tempFolderName = VideoEditorApplication.getTempDirPath();
            File sdfolder = new File(projectFolderName);
            if (!sdfolder.exists()) {
                sdfolder.mkdirs();
            }
            mediaDatabase = new MediaDatabase(projectFolderName, tempFolderName);
            if (FileUtils.isRejectedPath(appContext, sendPath, false)) {
                return abortLoading();
            }
            int addClipResult = mediaDatabase.addClip(sendPath, loadType, true);
            switch (addClipResult) {
                case 0:
                    return true;
                case 1:
                    ResourceToastHelper.showResId(R.string.too_big_video);
                    return abortLoading();
                case 2:
                    ResourceToastHelper.showResId(R.string.unregnizeformat);
                    DebugLog.logInfo("cxs", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    return abortLoading();
                case 3:
                    ResourceToastHelper.showResId(R.string.unregnizeformat);
                    DebugLog.logInfo("cxs", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    return abortLoading();
                case 4:
                    ResourceToastHelper.showResIdWithDuration(R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                    return abortLoading();
                case 5:
                    if ("image".equals(loadType)) {
                        ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                    } else if ("video".equals(loadType)) {
                        ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                    }
                    return abortLoading();
                case 6:
                    showPurchaseDialog();
                    return false;
                default:
                    break;
            }
        }
        // Any branch that did not return ends here: the unavailable-video toast, then back to the
        // main screen.
        ResourceToastHelper.showWithDuration(getResources().getString(R.string.unvailable_video), -1, Toast.LENGTH_LONG);
        return abortLoading();
    }

    /**
     * Always returns false, so callers can return its result directly.
     */
    private boolean abortLoading() {
        VideoEditorApplication.backToMain(this);
        return false;
    }

    /**
     * Two built-in music rows. Both labels are empty, and onMusicItemClick adds no sound for a row
     * with an empty label.
     */
    public static int[] iconResIds = {R.drawable.icon_music_local,
            R.drawable.icon_effect_none};
    public static String[] placeholderLabels = {"",
            ""};
    private RelativeLayout headerPanel;
    private RelativeLayout bottomPanel;
    private SlidingFxAdapter musicAdapter;
    private LinearLayout bottomBar2;
    private TextView titleText;
    private SeekBar opacityBar;
    /**
     * Stores the result of hasSpecialTheme(): true when the current theme has a title (type 3) or
     * tail (type 4) effect. onThemeItemClick opens the title editor when it is set.
     */
    boolean hasSpecialTheme;
    /**
     * Set before screens that edit the project are opened. onPause then releases the preview
     * player, and onResume skips auto play.
     */
    private boolean clipsChanged;
    /**
     * Set when the theme download screen is opened; onResume then starts playback and clears it.
     */
    private boolean isLoading;

    /**
     * Makes changeGlViewSize recreate the player even when the view mode is unchanged;
     * changeGlViewSize clears it.
     */
    private boolean forceRebuild;
    /**
     * counterA and counterB hold the preview container's height and width, read on focus;
     * computeViewSize fits the clips inside them. counterD and bottomMargin remember the last
     * applied width and height.
     */
    int counterA;
    int counterD;


    /**
     * Wires the balance bar between video and music. Progress p is the video share and 100 minus p
     * the music share: 30 shows 30% and 70% and sets the music service volume to 0.7.
     */
    private void bindVolumeViews() {
        bottomBar2 = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        titleText = (TextView) findViewById(R.id.conf_volume_video);
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        opacityBar = (SeekBar) findViewById(R.id.conf_volume_seek);
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                JSONObject stateJson = new JSONObject();
                try {
                    stateJson.put("百分百", musicVolume + "%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DebugLog.logInfoWithContext("cxs", EditorOldActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
                saveProject();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Progress 100 is pushed back to 99, which calls this listener again, so the bar
                // never rests at full video.
                musicVolume = (100 - progress);
                if (progress == 100) {
                    opacityBar.setProgress(progress - 1);
                    return;
                }

                titleText.setText(progress + "%");
                musicVolumeText.setText((100 - progress) + "%");

                if (FxConfig.multiMusicMode) {
                    // Only the sound clip under the playhead takes the new volume
                    ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
                    // The playhead is compared in milliseconds with each sound's gVideoStartTime
                    // and gVideoEndTime; the first sound that covers it takes the value.
                    if (sounds != null && videoPlayer != null) {
                        int count = sounds.size();
                        for (int i = 0; i < count; i++) {
                            SoundEntity sound = sounds.get(i);
                            int playTime = (int) (videoPlayer.getCurrentTime() * 1000.0F);
                            if (sound != null && sound.gVideoStartTime <= playTime && sound.gVideoEndTime >= playTime) {
                                sound.musicset_video = progress;
                                break;
                            }
                        }
                    }
                } else {
                    // Without multi-music mode, every music clip and every voice clip gets the
                    // same musicset_video value.
                    ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
                    if (sounds != null) {
                        int count = sounds.size();
                        for (int i = 0; i < count; i++) {
                            SoundEntity sound = sounds.get(i);
                            if (sound != null) {
                                sound.musicset_video = progress;
                            }
                        }
                    }
                    sounds = mediaDatabase.getVoiceList();
                    if (sounds != null) {
                        int count = sounds.size();
                        for (int i = 0; i < count; i++) {
                            SoundEntity sound = sounds.get(i);
                            if (sound != null) {
                                sound.musicset_video = progress;
                            }
                        }
                    }
                }

                // Apply volume to the audio service
                if (audioService != null) {
                    // The audio service takes the music share as a 0 to 1 volume on both channels.
                    audioService.setVolume(musicVolume / 100.0f, musicVolume / 100.0f);
                }
                if (fromUser && progress == 0) {
                    DebugLog.logInfoWithContext("cxs", EditorOldActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
                    ResourceToastHelper.showResId(R.string.video_mute_tip);
                }

                // Message 44 then clears the video mute and hands the changed sounds to the
                // engine.
                Message msg = new Message();
                msg.what = 44;
                uiHandler2.sendMessage(msg);
            }
        });
    }

    /**
     * null hides the bar. Otherwise the bar and both labels show the sound's musicset_video split,
     * as in bindVolumeViews.
     */
    private void updateVolumeControls(SoundEntity soundEntity) {
        if (soundEntity != null) {
            bottomBar2.setVisibility(View.VISIBLE);
            opacityBar.setProgress(soundEntity.musicset_video);
            titleText.setText(soundEntity.musicset_video + "%");
            musicVolumeText.setText((100 - soundEntity.musicset_video) + "%");
        } else {
            bottomBar2.setVisibility(View.GONE);
        }
    }

    /**
     * Position 0 opens the theme material screen (request 14). Other positions read the
     * TimelineItem tagged on the row. Clicking the applied theme plays it, or opens the title
     * editor for a theme with title effects. A new theme is loaded on a worker thread that
     * rebuilds the theme music and then posts 47, or 45 when the view size changes.
     */
    private void onThemeItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (videoPlayer == null || clipManager == null) {
            return;
        }
        VideoEditorApplication.getInstance();
        // No theme changes while an export runs.
        if (VideoEditorApplication.isExporting()) {
            return;
        }
        // While a rebuild is busy, clicks are swallowed and counted. With clickCount at 0, the
        // fourth swallowed click sees 3 > 2 and clears the flag, so the fifth click is handled.
        if (clickThrottleActive) {
            if (clickCount > 2) {
                clickThrottleActive = false;
            }
            clickCount++;
            return;
        }

        clickCount = 0;

        if (position == 0) {
            if (!VideoEditorPrefs.getNewThemeDownload(EditorOldActivity.appContext)) {
                VideoEditorPrefs.setNewThemeDownload(EditorOldActivity.appContext, true);
                themeAdapter.notifyDataSetChanged();
            }
            isLoading = true;
            Bundle extras = new Bundle();
            extras.putInt("categoryIndex", 0);
            extras.putString("categoryTitle", getString(R.string.material_category_theme));
            extras.putBoolean("is_from_edit_page", true);
            extras.putInt("category_type", 1);
            ActivityLauncher.launchMaterialCategoryForResult(this, extras, 14);
            DebugLog.logInfo("cxs", "CLICK_MATERIAL_THEME_DOWNLOAD_EDITOR");
        } else {
            if (fxThemeApplied) {
                fxThemeApplied = false;
            }
            // Each row's text view carries its TimelineItem as a tag; a row without one is
            // ignored.
            SlidingFxAdapter.FxViewHolder holder =
                    (SlidingFxAdapter.FxViewHolder) view.getTag();
            Object itemTag = holder.text.getTag();
            if (itemTag == null) {
                return;
            }
            TimelineItem selectedItem = (TimelineItem) itemTag;
            int clickedId = selectedItem.id;
            // startTime 1 marks a recommended theme that loadTabItems did not find among
            // downloaded materials, so clicking it does nothing here.
            if (selectedItem.startTime == 1) {
                return;
            }
            boolean isUserTheme = FxManager.getThemeInfoInteger(clickedId, 1).intValue() != 0;
            if (isUserTheme) {
                DebugLog.logInfoWithContext("cxs", this,
                        FxManager.getThemeInfoString(clickedId, 3));
            } else {
                DebugLog.logInfoWithContext("cxs", this,
                        "CLICK_EDITOR_SCREEN_3DTHEME_" + selectedItem.id);
            }

            JSONObject properties = new JSONObject();
            try {
                properties.put("主题", selectedItem.path);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MediaDatabase db = mediaDatabase;
            // The theme already on the project only toggles playback, or opens the title editor
            // when it has title or tail effects.
            if (!fxThemeApplied && db.getFxThemeU3DEntity() != null
                    && db.getFxThemeU3DEntity().fxThemeId == clickedId) {
                if (hasSpecialTheme) {
                    if (videoPlayer.isPlaying()) {
                        togglePlayback(videoPlayer.isPlaying(), true);
                    }
                    showThemeTitleDialog();
                } else if (!videoPlayer.isPlaying()) {
                    togglePlayback(videoPlayer.isPlaying(), true);
                }
            } else {
                // A new theme clears the special-theme marker and is highlighted before the
                // loading dialog appears.
                hasSpecialTheme = false;
                themeAdapter.setShowCount(hasSpecialTheme);
                themeAdapter.setSelectedId(clickedId);

                if (loadingDialog == null) {
                    loadingDialog = ProgressWheelDialog.createProgressDialog(this);
                }
                showLoadingDialog();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // On the worker thread: the old title is dropped, the theme is loaded and
                        // initialised, and the background is set; position 1 passes no theme,
                        // which resets it to code 2. The theme is then recorded on the project.
                        mediaDatabase.titleEntity = null;
                        FxThemeU3DEntity theme = FxManager.loadThemeConfig(clickedId, position);
                        boolean isImageFlow = loadType != null && loadType.equals("image");
                        mediaDatabase.initThemeU3D(theme, true, isImageFlow, true);
                        applyBackground(position == 1 ? null : theme);
                        mediaDatabase.setThemeU3dEntity(theme);
                        ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
                        // hasSoundList is true when there is no music, or only one track and that
                        // track is the previous theme's music.
                        boolean hasSoundList = sounds == null || sounds.size() == 0
                                || (sounds.size() == 1 && sounds.get(0).isTheme);

                        // Theme music is added only when the theme has a music config and
                        // hasSoundList holds. The old volume is kept: 50 by default, the first
                        // non-camera track's value if there is one, or 0 when videos are muted
                        // outside sound areas.
                        if (!(theme == null || TextUtils.isEmpty(theme.musicConfig)
                                || !hasSoundList)) {
                            try {
                                int volume = 50;
                                if (sounds != null) {
                                    if (sounds.size() >= 1 && !sounds.get(0).isCamera) {
                                        volume = sounds.get(0).musicset_video;
                                    }
                                    sounds.clear();
                                    MediaDatabase db = mediaDatabase;
                                    db.upCameraClipAudio();
                                }
                                if (mediaDatabase.isVideosMuteExceptSoundArea) {
                                    volume = 0;
                                }
                                int totalDuration = mediaDatabase.getTotalDuration();
                                // A config in braces is JSON with a path under the theme folder
                                // and names keyed by locale, by language or by en. The duration is
                                // read with MediaPlayer.create, falling back to setDataSource and
                                // prepare. Any other config is a key into the preloaded music
                                // table, whose entry gives the file name, duration and name.
                                if (theme.musicConfig.startsWith("{") && theme.musicConfig.endsWith("}")) {
                                    try {
                                        JSONObject json = new JSONObject(theme.musicConfig);
                                        String filePath = theme.u3dThemePath + json.getString("path");
                                        File musicFile = new File(filePath);
                                        if (musicFile.exists()) {
                                            int duration = 0;
                                            String key = DeviceInfo.getLocaleString();
                                            String langKey = DeviceInfo.getLanguage();
                                            String musicName = "";
                                            if (!json.isNull(key)) {
                                                musicName = json.getString(key);
                                            } else if (!json.isNull(langKey)) {
                                                musicName = json.getString(langKey);
                                            } else if (!json.isNull("en")) {
                                                musicName = json.getString("en");
                                            }
                                            try {
                                                MediaPlayer mp = MediaPlayer.create(
                                                        EditorOldActivity.appContext, Uri.parse(filePath));
                                                duration = mp.getDuration();
                                                mp.release();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                try {
                                                    MediaPlayer mp = new MediaPlayer();
                                                    mp.setDataSource(filePath);
                                                    mp.prepare();
                                                    duration = mp.getDuration();
                                                    mp.release();
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }
                                            }
                                            // When neither MediaPlayer route gives a duration, no
                                            // music is added.
                                            if (duration > 0) {
                                                mediaDatabase.addClipAudio(musicName, filePath, 0,
                                                        duration, duration, true, 0, totalDuration, false, true);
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
                                    Map musicData =
                                            (Map) VideoEditorApplication.getPreloadMusicInfo().get(theme.musicConfig);
                                    if (musicData != null) {
                                        String musicPath = StoragePaths.getPreloadMusicDir()
                                                + ((String) musicData.get("fileName"));
                                        File musicFile = new File(musicPath);
                                        if (musicFile.exists()) {
                                            int videoTime = Integer.valueOf((String) musicData.get("duration"));
                                            mediaDatabase.addClipAudio((String) musicData.get("musicName"), musicPath,
                                                    0, videoTime, videoTime, true, 0, totalDuration, false, true);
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
                        } else if (sounds != null && sounds.size() > 0) {
                            if (sounds.size() == 1 && sounds.get(0).isTheme) {
                                mediaDatabase.getSoundList().clear();
                            } else if (sounds.size() == 1 && !sounds.get(0).isCamera) {
                                mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                            } else {
                                mediaDatabase.addCameraClipAudio();
                            }
                        }

                        int currentW = clipIndex;
                        int currentH = clipOffset;
                        // computeViewSize returns {clip type, width, height}. If width and height
                        // match the current ones the player is kept and only the data is rebuilt
                        // (47); otherwise forceRebuild and 45 recreate the view.
                        int[] viewSize = computeViewSize();
                        int expectedW = viewSize[1];
                        int expectedH = viewSize[2];

                        if (clipIndex == expectedW && clipOffset == expectedH) {
                            if (videoPlayer.isPlaying()) {
                                videoPlayer.pausePlayback();
                                videoPlayer.stopPlayback();
                                pauseAllServices();
                            }
                            filterDirty = true;
                            videoPlayer.seekTo(0.0f);
                            if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                                videoPlayer.setPlayStartTime(
                                        mediaDatabase.getClip(0).getTrimStartTime());
                            }
                            // The draft is saved from the worker thread right after the rebuild is
                            // requested.
                            EditorOldActivity.this.uiHandler2.sendEmptyMessage(47);
                            VideoEditorApplication.getInstance().getDraftManager().save(mediaDatabase);
                        } else {
                            forceRebuild = true;
                            EditorOldActivity.this.uiHandler2.sendEmptyMessage(45);
                            VideoEditorApplication.getInstance().getDraftManager().save(mediaDatabase);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Position 0 opens the music picker (request 12). Other positions clear all music, add the
     * row's built-in file when its label is not empty, hand the sounds to the engine and the audio
     * service, restart the preview from the first clip's trim start and save.
     */
    private void onMusicItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (videoPlayer == null || clipManager == null) {
            return;
        }
        DebugLog.logInfoWithContext("cxs", this, categoryNames[position]);

        // The picker's result is handled by request code 12 in onActivityResult.
        if (position == 0) {
            if (!VideoEditorPrefs.getNewMultiMusic(EditorOldActivity.appContext)) {
                VideoEditorPrefs.setNewMultiMusic(EditorOldActivity.appContext, true);
                musicAdapter.notifyDataSetChanged();
            }
            clipsChanged = true;
            autoPlay = false;
            updateVolumeControls((SoundEntity) null);
            Intent intent = new Intent(EditorOldActivity.appContext, MusicActivityNew.class);
            intent.putExtra("REQUEST_CODE", 12);
            intent.putExtra("RESULT_CODE", 12);
            intent.putExtra("serializableImgData", mediaDatabase);
            startActivityForResult(intent, 12);
        } else {
            // Choosing a built-in row always removes the existing music and restores camera clip
            // audio first.
            musicAdapter.setSelectedPosition(position);
            String musicName = placeholderLabels[position];

            if (mediaDatabase.getSoundList() != null) {
                mediaDatabase.getSoundList().clear();
                mediaDatabase.upCameraClipAudio();
            }
            // An empty label adds no sound, which leaves the project without music.
            if (!"".equals(musicName)) {
                String musicPath = StoragePaths.builtinMusicDir + musicName;
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(musicPath));
                if (mp != null) {
                    // A new built-in track starts at volume 50 unless a volume was remembered in
                    // currentFrame.
                    if (currentFrame == 0) {
                        currentFrame = 50;
                    }
                    SoundEntity sound = SoundEntity.createSoundEntity(
                            musicName, musicPath, 0, 0, mp.getDuration(),
                            mp.getDuration(), true, currentFrame);
                    sound.gVideoStartTime = 0;
                    // The track spans the timeline from 0 to getPlaybackSpeed() times 1000 ms.
                    sound.gVideoEndTime = (int) (clipManager.getFxData().getPlaybackSpeed() * 1000.0f);
                    sound.index = position;

                    mediaDatabase.addSoundEntity(sound);
                    mp.release();
                }
            }
            if (clipManager != null) {
                clipManager.changeMusic(mediaDatabase);
            }
            if (audioService != null) {
                audioService.setSoundClips(mediaDatabase.getSoundList());
            }
            ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
            if (sounds != null && sounds.size() > 0) {
                updateVolumeControls(sounds.get(0));
            } else {
                updateVolumeControls((SoundEntity) null);
            }
            // A playing preview is fully stopped before it is rewound to the first clip's trim
            // start.
            if (videoPlayer.isPlaying()) {
                videoPlayer.pausePlayback();
                videoPlayer.stopPlayback();
                pauseAllServices();
            }
            videoPlayer.seekTo(0.0f);
            videoPlayer.setPlayStartTime(
                    mediaDatabase.getClip(0).getTrimStartTime());
            filterDirty = true;
            // filterDirty makes togglePlayback skip resumeRender once on this restart.
            togglePlayback(videoPlayer.isPlaying(), false);
            saveProject();
        }
    }
    private EditAdvanceAdapter effectAdapter;

    /**
     * Each position opens one sub-editor for a result, passing the project, the playhead time, the
     * clip under it and the GL view size; onActivityResult replaces mediaDatabase with the
     * returned project. Positions 3, 5 and 9 have no case, so they only move the selection.
     */
    private void onToolboxItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (videoPlayer == null || clipManager == null) {
            return;
        }
        // While throttling, a few clicks are swallowed before handling resumes
        if (clickThrottleActive) {
            if (clickCount > 2) {
                clickThrottleActive = false;
            }
            clickCount++;
            return;
        } else {
            clickCount = 0;
        }

        DebugLog.logInfoWithContext("cxs", this, advanceClickEvents[position]);

        // The selection moves before the screen opens, even for positions that have no case.
        effectAdapter.setSelectedPosition(position);
        try {
            JSONObject toolboxFunction = new JSONObject();
            switch (position) {
                // Clip editing, answered under request 10.
                case 0: {
                    toolboxFunction.put("功能", "片段编辑");
                    clipsChanged = true;
                    autoPlay = false;
                    Log.e("PPPP", "Jump to EditorClipActivity 222");

                    Intent clip = new Intent(appContext, EditorClipActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    float pos = videoPlayer.getCurrentTime();
                    clip.putExtra("editorRenderTime", pos);
                    clip.putExtra("editorClipIndex", clipManager.getClipIndexByTime(pos));
                    clip.putExtra("glWidthEditor", glWidth);
                    clip.putExtra("glHeightEditor", glHeight);
                    clip.putExtra("load_type", loadType);
                    clip.putExtra("startType", "tab_pro_edit");
                    clip.putExtras(bundle);
                    startActivityForResult(clip, 10);
                    break;
                }
                // Add clip: a bottom sheet offers picking files (request 4) or painting a blank
                // clip (request 5). It is shown only while the window has focus and the activity
                // is not finishing.
                case 10: {
                    toolboxFunction.put("功能", "添加片段");

                    View addClipPrompt = LayoutInflater.from(this).inflate(R.layout.dialog_add_clip_select, null);

                    final Dialog optionsDialog = new Dialog(appContext, R.style.fade_dialog_style);
                    optionsDialog.setContentView(addClipPrompt);

                    Window dialogWindow = optionsDialog.getWindow();
                    WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
                    dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogParams.gravity = Gravity.BOTTOM;
                    dialogWindow.setAttributes(dialogParams);

                    LinearLayout addFromFileSystem = (LinearLayout) addClipPrompt.findViewById(R.id.rv_select_clips_editor);
                    LinearLayout addBlankClip = (LinearLayout) addClipPrompt.findViewById(R.id.rv_add_blank_clips_editor);

                    addFromFileSystem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            optionsDialog.dismiss();

                            // When the main screen was opened for a single media type,
                            // mediaSelectionFlag is set before the chooser opens for both images
                            // and video.
                            if (MainActivity.loadType != null && !MainActivity.loadType.equals("image/video")) {
                                MainActivity.mediaSelectionFlag = true;
                            }
                            Intent expand = new Intent();
                            expand.setClass(EditorOldActivity.this, EditorChooseActivityTab.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("serializableImgData", mediaDatabase);
                            expand.putExtra("type", "output");
                            expand.putExtra("load_type", "image/video");
                            expand.putExtra("bottom_show", "true");
                            expand.putExtra("isEditorAddClip", true);
                            // momentType is true for square mode or for videoMode 1.
                            expand.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode ==1 ? true : false);
                            expand.putExtra("editortype", "editor_video");
                            expand.putExtras(bundle);
                            startActivityForResult(expand, 4);
                        }
                    });
                    addBlankClip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            optionsDialog.dismiss();

                            DebugLog.logInfo("cxs","CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");

                            Intent blankClipEditor = new Intent();
                            blankClipEditor.setClass(appContext, PaintNewClipActivity.class);
                            blankClipEditor.putExtra("type", "isFromEditorActivity");
                            blankClipEditor.putExtra("glWidthEditor", glWidth);
                            blankClipEditor.putExtra("glHeightEditor", glHeight);
                            blankClipEditor.putExtra("clips_number", mediaDatabase.getClipArray().size());
                            startActivityForResult(blankClipEditor, 5);
                        }
                    });

                    // canShowDialog is true only between window focus and onPause.
                    if (!isFinishing() && canShowDialog) {
                        optionsDialog.show();
                    }
                    break;
                }
                // Subtitles, effects, music and voice answer under request 2; transitions and
                // filters under request 10, like clip editing.
                case 1: {
                    toolboxFunction.put("功能", "字幕");
                    DebugLog.logInfoWithContext("cxs",this,"CLICK_EDITOR_SCREEN_TEXT");

                    DebugLog.logInfo("cxs","toolbox_text");

                    clipsChanged = true;
                    autoPlay = false;

                    Intent subtitle = new Intent(appContext, ConfigTextActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    float pos = videoPlayer.getCurrentTime();
                    subtitle.putExtra("editorRenderTime", pos);
                    subtitle.putExtra("editorClipIndex", clipManager.getClipIndexByTime(pos));
                    subtitle.putExtra("glWidthEditor", glWidth);
                    subtitle.putExtra("glHeightEditor", glHeight);
                    subtitle.putExtras(bundle);
                    startActivityForResult(subtitle, 2);
                    break;
                }
                // The effects and voice screens receive fixed musicset values of 50.
                case 2: {
                    toolboxFunction.put("功能", "特效");
                    DebugLog.logInfoWithContext("cxs",this,"CLICK_EDITOR_SCREEN_FX_SOUND");

                    clipsChanged = true;
                    autoPlay = false;
                    DebugLog.logInfo("EditorActivity", "entry FX activity");

                    Intent vfx = new Intent(appContext, ConfigFxActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    vfx.putExtra("musicset_video", 50);
                    vfx.putExtra("musicset_voice", 50);
                    float pos = videoPlayer.getCurrentTime();
                    vfx.putExtra("editorRenderTime", pos);
                    vfx.putExtra("editorClipIndex", clipManager.getClipIndexByTime(pos));
                    vfx.putExtra("glWidthEditor", glWidth);
                    vfx.putExtra("glHeightEditor", glHeight);
                    vfx.putExtras(bundle);
                    startActivityForResult(vfx, 2);
                    // After the effects or voice screen is launched, the player is put in play
                    // state 1.
                    if (videoPlayer != null) {
                        videoPlayer.setPlayState(1);
                    }
                    break;
                }
                case 4: {
                    toolboxFunction.put("功能", "配乐");
                    DebugLog.logInfoWithContext("cxs",this,"CLICK_EDITOR_SCREEN_BG_MUSIC");

                    clipsChanged = true;
                    autoPlay = false;

                    DebugLog.logInfo("cxs","toolbox_music");

                    Intent audio = new Intent(appContext, ConfigMusicActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    audio.putExtra("load_type", loadType);
                    audio.putExtra("musicset_video", 50);
                    audio.putExtra("musicset_voice", 50);
                    float pos = videoPlayer.getCurrentTime();
                    audio.putExtra("editorRenderTime", pos);
                    audio.putExtra("editorClipIndex", clipManager.getClipIndexByTime(pos));
                    audio.putExtra("glWidthEditor", glWidth);
                    audio.putExtra("glHeightEditor", glHeight);
                    audio.putExtras(bundle);
                    startActivityForResult(audio, 2);
                    break;
                }
                // Transitions and filters return under request 10, so their results go through the
                // clip-edit path in onActivityResult.
                case 6: {
                    toolboxFunction.put("功能", "转场");
                    clipsChanged = true;
                    autoPlay = false;
                    Intent timeline = new Intent(appContext, ConfigTransActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    float pos = videoPlayer.getCurrentTime();
                    timeline.putExtra("editorRenderTime", pos);
                    timeline.putExtra("editorClipIndex", clipManager.getClipIndexByTime(pos));
                    timeline.putExtra("glWidthEditor", glWidth);
                    timeline.putExtra("glHeightEditor", glHeight);

                    timeline.putExtras(bundle);
                    startActivityForResult(timeline, 10);
                    break;
                }

                case 7: {
                    toolboxFunction.put("功能", "滤镜");
                    clipsChanged = true;
                    autoPlay = false;
                    Intent cct = new Intent(appContext, ConfigFilterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    float pos = videoPlayer.getCurrentTime();
                    cct.putExtra("editorRenderTime", pos);
                    cct.putExtra("editorClipIndex", clipManager.getClipIndexByTime(pos));
                    cct.putExtra("glWidthEditor", glWidth);
                    cct.putExtra("glHeightEditor", glHeight);
                    cct.putExtras(bundle);
                    startActivityForResult(cct, 10);
                    break;
                }
                case 8: {
                    toolboxFunction.put("功能", "配音");
                    clipsChanged = true;
                    autoPlay = false;
                    DebugLog.logInfo("EditorActivity", "entry record activity");
                    Intent voice = new Intent(appContext, ConfigVoiceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    voice.putExtra("musicset_video", 50);
                    voice.putExtra("musicset_voice", 50);
                    float pos = videoPlayer.getCurrentTime();
                    voice.putExtra("editorRenderTime", pos);
                    voice.putExtra("editorClipIndex", clipManager.getClipIndexByTime(pos));
                    voice.putExtra("glWidthEditor", glWidth);
                    voice.putExtra("glHeightEditor", glHeight);
                    voice.putExtras(bundle);
                    startActivityForResult(voice, 2);
                    if (videoPlayer != null) {
                        videoPlayer.setPlayState(1);
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	public static int[] musicPresetTitleIds = {R.string.music_preload_loacal, R.string.effectnone};
	public static Intent editorIntent = null;
	public static int editorState = 0;
	private int selectedIndex;
	private RelativeLayout editorContainer;
	private RadioGroup toolboxGroup;
	private ImageView navIndicator;
	private LinearLayout bottomBar;
	private HorizontalListView filterListView;
	private SlidingFxAdapter filterAdapter;
	private HorizontalListView advanceList;
	private RelativeLayout previewContainer2;
	private TextView endTimeText;
	private Button playButton;
	private Button muteButton;
	private Button cornerButton;
	private Button addButton;
	private boolean wasPlaying;
	private boolean seekStarted;
	private HorizontalListView musicList;
	private RadioButton radioMute;
	private RadioButton editTabButton;
	private RadioButton presetMusicRadio;
	private RadioButton addMaterialRadio;
	/**
	 * Set whenever the project or the view size changes. The next window focus rereads the
	 * container size, rebuilds the preview and clears it.
	 */
	boolean clipsReloadNeeded;
	boolean isExporting2;

	/**
	 * Binds the toolbar, the four tab lists, the tab radio group with its sliding indicator, the
	 * preview container, the seek bar and the buttons, then the music, settings and volume views.
	 * The preview container is given a height equal to the screen width, so it is square on a
	 * full-width screen.
	 */
	public void initEditor() {
		DebugLog.logInfo("TimeTag", "EditorActivity.init() begin");
		getTransparencyBitmap();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		

		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.editor));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		toolbar.setNavigationIcon(R.drawable.ic_back_white);

		// Export stays disabled for 2000 ms after init; onPrepareOptionsMenu reads canExport.
		canExport = false;
		invalidateOptionsMenu();

		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				canExport = true;
				invalidateOptionsMenu();
			}
		}, 2000);

		bottomPanel = (RelativeLayout)findViewById(R.id.fm_float_container);
		bottomBar = (LinearLayout)findViewById(R.id.editor_toolbox_container);
		themeListView = (HorizontalListView)findViewById(R.id.ln_editor_theme);
		filterListView = (HorizontalListView)findViewById(R.id.ln_editor_fx);
		musicList = (HorizontalListView)findViewById(R.id.ln_editor_music);
		advanceList = (HorizontalListView)findViewById(R.id.ln_editor_advance);

		initMusicViews();
		initSettingsViews();

		themeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long id) {
				EditorOldActivity.this.onThemeItemClick(parent, arg1, position, id);
			
			}
		});

		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int moduleId, long id) {
				// Ignored while there is no player or a rebuild is busy. The chosen filter goes to
				// every clip, with the position mapped to a filter id.
				if (EditorOldActivity.this.videoPlayer != null && !EditorOldActivity.this.clickThrottleActive) {
					EditorOldActivity.this.filterAdapter
							.setSelectedPosition(moduleId);

					int fx_id = FxManager.getFxIdByPosition(moduleId);
					String fxInfo = FxManager.getFxInfoString(fx_id, 3);

					
					DebugLog.logInfoWithContext("cxs", EditorOldActivity.this, fxInfo);
						
					// SET_ALL_SELECT_VALUES with isTheme false overwrites every clip's filter and
					// then restarts the preview.
					EditorOldActivity.this.applyFilterMode(moduleId, FxManager.ValueSetMode.SET_ALL_SELECT_VALUES, false, true);

				}
			}
		});

		musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long id) {
                EditorOldActivity.this.onMusicItemClick(parent, arg1, position, id);

            }
        });

		advanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long id) {
                EditorOldActivity.this.onToolboxItemClick(parent, arg1, position, id);

            }
        });

		navIndicator = (ImageView)findViewById(R.id.editor_nav_indicator);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The indicator is a quarter of the screen wide, one slot per tab.
		int indicatorWidth = dm.widthPixels / 4;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) navIndicator.getLayoutParams();
		params.width = indicatorWidth;
		navIndicator.setLayoutParams(params);
		toolboxGroup = (RadioGroup)findViewById(R.id.toolbox_group);
		editTabButton = (RadioButton)findViewById(R.id.toolbox_theme);
		presetMusicRadio = (RadioButton)findViewById(R.id.toolbox_preset_music);
		radioMute = (RadioButton)findViewById(R.id.toolbox_setting);
		addMaterialRadio=(RadioButton)findViewById(R.id.toolbox_edit);

		presetMusicRadio.setTextColor(appContext.getResources().getColor(
				R.color.toolbox_edit_text_color));
		radioMute.setTextColor(appContext.getResources().getColor(
				R.color.toolbox_edit_text_color));
		editTabButton.setTextColor(appContext.getResources().getColor(
				R.color.theme_color));
		addMaterialRadio.setTextColor(appContext.getResources().getColor(
				R.color.toolbox_edit_text_color));
		
		// Each checked tab sets the colours, calls selectTab3 with its type (theme 0, music 2,
		// advance 3, settings 8) and gets a slot from 0 to 3. The indicator slides from the
		// previous slot's left edge to the new one; currentTime stores that left edge for the next
		// slide.
		toolboxGroup.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						isResumed=false;
						int checkPosition = 0;
						switch (checkedId) {
						case R.id.toolbox_theme:
							checkPosition = 0;
							editTabButton.setTextColor(appContext.getResources().getColor(R.color.theme_color));
							presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							radioMute.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							addMaterialRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							selectTab3(0,true);
							DebugLog.logInfo("cxs","CLICK_EDITOR_SCREEN_THEME");
							break;
						case R.id.toolbox_preset_music:
							checkPosition = 1;
							editTabButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
							radioMute.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							addMaterialRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							selectTab3(2,true);
							break;
						case R.id.toolbox_edit:
							checkPosition = 2;
							editTabButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							radioMute.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							addMaterialRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
							selectTab3(3,true);
							DebugLog.logInfo("cxs","CLICK_EDITOR_SCREEN_ADVACNE");
						
							break;
						case R.id.toolbox_setting:
							checkPosition = 3;
							editTabButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							radioMute.setTextColor(appContext.getResources().getColor(R.color.theme_color));
							addMaterialRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							selectTab3(8,true);
							break;
						default:
							break;
						}
						pendingSeekIndex = checkPosition;

						// checkPosition is always 0 to 3 here, so the animation always runs.
						if (checkPosition != -1) {
							TranslateAnimation anim = new TranslateAnimation(
									currentTime, toolboxGroup.getChildAt(checkPosition).getLeft(), 0, 0);
							anim.setInterpolator(new AccelerateDecelerateInterpolator());
							anim.setDuration(getResources().getInteger(R.integer.slider_anim_duration));// 动画持续时间
							anim.setFillAfter(true);
							navIndicator.startAnimation(anim);
							currentTime = toolboxGroup.getChildAt(checkPosition).getLeft();
						}

					}

				}
				);
		previewContainer = (RelativeLayout)findViewById(R.id.rl_fx_openglview);
		clipsReloadNeeded=true;
		
		editorContainer = (RelativeLayout)findViewById(R.id.fm_editor);
		// Width fills the parent and height equals the screen width.
		RelativeLayout.LayoutParams editorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth);
		editorContainer.setLayoutParams(editorParams);
		// Tapping the preview while it plays pauses it and shows the play button, disabled for
		// delay_response_time.
		editorContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoPlayer != null && videoPlayer.isPlaying()) {
					playButton.setVisibility(View.VISIBLE);
					playButton.setEnabled(false);
					uiHandler2.postDelayed(new Runnable() {
						public void run() {
							playButton.setEnabled(true);
						}
					}, getResources().getInteger(R.integer.delay_response_time));
					togglePlayback(videoPlayer.isPlaying(), true);
				}
			}
		});

		previewContainer2 = (RelativeLayout)findViewById(R.id.rl_seekbar);
		tvPlayTime = (TextView)findViewById(R.id.tx_bar_1);

		endTimeText = (TextView)findViewById(R.id.tx_bar_2);
		timelineSeekBar = (MSeekbarNew)findViewById(R.id.editor_seekbar);
		timelineSeekBar.setTouchable(true);
		timelineSeekBar.setProgress(0);

		// Starting a seek pauses a playing preview, its timer and its sounds, and records
		// wasPlaying. Every move and the release post message 5 with the value in seconds and
		// state 2 while moving or 1 on release.
		timelineSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekListener() {
			@Override
			public void onSeekMoved(float value) {
				DebugLog.logInfo("cxs", "OnSeekBarChange value=" + value);
				Message msg = new Message();
				msg.what = 5;

				Bundle bundle = new Bundle();
				bundle.putInt("state", 2);
				msg.setData(bundle);
				msg.obj = value;

				uiHandler2.sendMessage(msg);

			}

			@Override
			public void onSeekStopped(float value) {
				Message msg = new Message();
				msg.what = 5;
				Bundle bundle = new Bundle();
				bundle.putInt("state", 1);
				msg.setData(bundle);
				msg.obj = value;
				uiHandler2.sendMessage(msg);

			}

			@Override
			public void onSeekStarted(float value) {
				if (videoPlayer != null) {
					seekStarted = true;
					if (videoPlayer.isPlaying()) {
						wasPlaying = true;
						videoPlayer.pausePlayback();
						videoPlayer.pauseTimer();
						pauseAllServices();
					}
				}
			}
		});

		// The mute button starts hidden.
		muteButton = (Button)findViewById(R.id.bt_video_sound_mute);
		muteButton.setVisibility(View.INVISIBLE);
		
		cornerButton = (Button)findViewById(R.id.bt_video_fullscreen);
		// Opens the full-screen preview for request 15 with the project, the playhead time and
		// clip, the GL size and the play state. It uses the same click throttle as the list
		// clicks.
		cornerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != videoPlayer){
 					if (clickThrottleActive){
 						
 						if (clickCount>2){
 							clickThrottleActive= false;
 						}
						clickCount++;
					}else{
						clickCount=0;
						DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
						clipsChanged =true;
						Intent cornerIntent = new Intent(EditorOldActivity.this,
								EditorPreviewActivity.class);
						float _renderTime = videoPlayer.getCurrentTime();
						cornerIntent.putExtra("editorRenderTime", _renderTime);
						int indx = clipManager.getClipIndexByTime(_renderTime);
						
						cornerIntent.putExtra("editorClipIndex", indx);
						cornerIntent.putExtra("serializableImgData",mediaDatabase);
						cornerIntent.putExtra("glWidthEditor", glWidth);
						cornerIntent.putExtra("glHeightEditor", glHeight);
						
						if (videoPlayer != null) {
							cornerIntent.putExtra("isPlaying", videoPlayer.isPlaying());
						} else {
							cornerIntent.putExtra("isPlaying", false);
						}
						startActivityForResult(cornerIntent, 15);
					}	
				}
			}
		});
		addButton = (Button)findViewById(R.id.bt_time_batch_editor);
		// For image-only projects this button pauses playback and opens the batch duration dialog.
		if (loadType!= null && loadType.equals("image")){
			addButton.setVisibility(View.VISIBLE);
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (videoPlayer!=null){
						DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");
						if (videoPlayer.isPlaying()) {
							togglePlayback(videoPlayer.isPlaying(), true);
						}
						showBatchDurationDialog();
					}	
				}
			});	
			
		}
			addButton.setVisibility(View.GONE);
			
		// Toggles the mute of music and voice; the button's selected state is the muted state.
		// Muting first keeps the first nonzero volume in currentFrame, then sets every
		// musicset_video to 0; unmuting writes currentFrame back to each.
		muteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoPlayer!=null){
					DebugLog.logInfo("cxs", "CLICK_EDITOR_SCREEN_CANCEL_SOUND");
					// Disabled for 1000 ms after each tap.
					muteButton.setEnabled(false);
					
					muteButton.postDelayed(new Runnable() {
						@Override
						public void run() {							
							muteButton.setEnabled(true);
						}
					}, 1000 );							
					
        			// The tip is shown once per preference, after popup_delay_time, and only while
        			// the window has focus.
        			if ( !muteButton.isSelected() && VideoEditorPrefs.shouldShowClickToVideoMute(EditorOldActivity.this)) {
        				uiHandler.postDelayed(new Runnable() {
							public void run() {
								if (!isFinishing() && canShowDialog) {
									TipPopup.showRightTips(EditorOldActivity.this, muteButton, R.string.click_to_video_mute, 0, 10, 3);
								}
								
							}
						}, getResources().getInteger(R.integer.popup_delay_time));
        			}
					if (videoPlayer.isPlaying()) {
						videoPlayer.pausePlayback();
						videoPlayer.pauseTimer();
						pauseAllServices();
					}
					videoPlayer.seekTo(0);
					videoPlayer.reset();
					// The player is paused, moved to 0 and reset before the volumes change.
					ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();

					if (soundList != null && soundList.size() > 0) {
						int current_frame = soundList.get(0).musicset_video;
						if (current_frame != 0){
							currentFrame = current_frame;
						}
						SoundEntity tmpEn = null;
						for (int i=0; i<soundList.size(); i++){
							tmpEn = soundList.get(i);
							if (!muteButton.isSelected()){
								tmpEn.musicset_video = 0;
							}else{
								tmpEn.musicset_video = currentFrame ;
							}
						}	
					}

					List<SoundEntity> voiceList = mediaDatabase.getVoiceList();
					if (voiceList != null && voiceList.size() > 0) {
						int current_frame = voiceList.get(0).musicset_video;
						if (current_frame != 0){
							currentFrame = current_frame;
						}
						SoundEntity tmpEn = null;
						for (int i=0; i<voiceList.size(); i++){
							tmpEn = voiceList.get(i);
							if (!muteButton.isSelected()){
								tmpEn.musicset_video = 0;
							}else{
								tmpEn.musicset_video = currentFrame ;
							}
						}	
					}
					// updateToggleButton flips the selected state only when undoEnabled is set.
					// The engine's sound data is then rebuilt in an AsyncTask, and playback
					// resumes when it finishes.
					updateToggleButton(!muteButton.isSelected(), true);

					(new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							clipManager.changeSounds(mediaDatabase);
							return null;
						}

						@Override
						protected void onPostExecute(Void ret) {
							togglePlayback(videoPlayer.isPlaying(), false);
						}

					}).execute();		
					
				}	
			}
		});

		// Clears filterDirty and isResumed, hides itself and toggles playback, then is enabled
		// again after delay_response_time.
		playButton = (Button)findViewById(R.id.bt_video_play);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoPlayer!=null){
					// Clearing filterDirty here makes this play also call resumeRender.
					filterDirty =false;
					isResumed = false;
					playButton.setVisibility(View.GONE);
					playButton.setEnabled(false);
					togglePlayback(videoPlayer.isPlaying(), true);
					uiHandler2.postDelayed(new Runnable() {
						public void run() {
							playButton.setEnabled(true);
						}
					}, getResources().getInteger(R.integer.delay_response_time));
					
				}	
			}
		});

		// The watermark button, placed over the preview by changeGlViewSize.
		actionButton = (Button)findViewById(R.id.bt_watermark);

		bindVolumeViews();
		DebugLog.logInfo("TimeTag", "EditorActivity.init() end");
	}
    private LinearLayout fxPanel;
    private RelativeLayout soundDurationLayout;
    private TextView soundNameView;
    private TextView soundDurationView;
    private LinearLayout addMusicLayout;
    private LinearLayout clipToolsPanel;
    int counterB;
    private RelativeLayout musicNewLayout;
    private RelativeLayout topLayout;
    private int pendingClipIndex;
    private EditorEventListener editorEventListener;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.canExport) {
            menu.findItem(R.id.action_export).setEnabled(true);
        } else {
            menu.findItem(R.id.action_export).setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the toolbar actions. Export is ignored when the player or the project is missing, or
     * when the tap comes within a second of the last accepted one; otherwise playback pauses, the
     * export type is read from preferences, the draft is saved and startExport runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean z = true;
        int id = item.getItemId();
        // 16908332 is android.R.id.home, the toolbar's up arrow, handled as Back.
        if (id == 16908332) {
            onBackPressed();
        } else if (id == R.id.action_draft_save) {
            Toast.makeText(appContext, R.string.draft_saved, Toast.LENGTH_SHORT).show();
            DebugLog.logInfo("cxs", "CLICK_EDITOR_DRAFTSAVED");
        } else if (id == R.id.action_export) {
            // isRapidClick also records the time of each accepted tap.
            if (!(this.videoPlayer == null || this.mediaDatabase == null || isRapidClick())) {
                if (this.videoPlayer.isPlaying()) {
                    togglePlayback(this.videoPlayer.isPlaying(), true);
                }
                DebugLog.logInfoWithContext("cxs", this, "CLICK_EDITOR_SCREEN_EXPORT");
                if (this.mediaDatabase.hasAudio()) {
                    DebugLog.logInfoWithContext("cxs", this, "EXPORT_HAD_AUDIO");
                }
                // The stored export type decides the render quality used for a full render.
                this.exportMode = VideoEditorPrefs.getExportType(appContext, 0);


                saveProject();

                DebugLog.logInfo("showExportDialog", "showExportDialog---77777");

                startExport();

            }
        } else {
            z = super.onOptionsItemSelected(item);
        }
        return z;

    }

    /**
     * Highlights the current clip's filter, but only while the filter list is visible; without a
     * current clip it falls back to the project's.
     */
    private void selectFilter(int pos) {
        if (this.currentClip == null) {
            this.currentClip = this.mediaDatabase.getCurrentClip();
            if (this.currentClip == null) {
                return;
            }
        }
        // The adapter is selected by the filter's stored index, not by its id.
        if (this.filterListView.getVisibility() == View.VISIBLE) {
            System.out.println("filterId===>" + this.currentClip.fxFilterEntity.filterId + "---" + this.currentClip.fxFilterEntity.index);
            this.filterAdapter.setSelectedPosition(this.currentClip.fxFilterEntity.index);
        }
    }

    /**
     * Returns null when the GPU background is off and nothing was decoded earlier.
     */
    public static Bitmap getTransparencyBitmap() {
        if (FxConfig.useGpu && previewBitmap == null) {
            previewBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.video_transparency);
        }
        return previewBitmap;
    }

    /**
     * isPlaying is the player's current state: true pauses through startPlayback, false resumes.
     * Resuming skips resumeRender once after filterDirty, clears any pending seek index, takes
     * dragOffset from the engine when it is unknown, and starts the sound services unless the
     * playhead is within 0.1 s of the end.
     */
    public void togglePlayback(boolean isPlaying, boolean autoSave) {
        DebugLog.logInfo("VIDEOSHOW", "$$$ click play/pause button");
        if (this.videoPlayer == null || this.clipManager == null) {
            return;
        }
        // Nothing happens while isPaused is set.
        if (!this.isPaused) {
            if (isPlaying) {
                this.playButton.setVisibility(View.VISIBLE);
                startPlayback();
                return;
            }
            this.playButton.setVisibility(View.GONE);
            this.videoPlayer.resumePlayback();
            // Skipping resumeRender once leaves the rebuilt frame on screen; isResumed records
            // that this happened.
            if (this.filterDirty) {
                this.filterDirty = false;
                this.isResumed = true;
            } else {
                this.videoPlayer.resumeRender();
            }
            if (this.videoPlayer.getPendingSeekIndex() != -1) {

                this.videoPlayer.setPendingSeekIndex(-1);
            }

            // Example: with dragOffset 0, the engine's value is used, say 10 s; a playhead at 9.95
            // s then keeps the sounds off.
            if (this.dragOffset <= 0.0f) {
                this.dragOffset = this.clipManager.getFxData().getPlaybackSpeed();
            }
            if (this.videoPlayer.getCurrentTime() < this.dragOffset - 0.1f) {
                startAllServices();
            }
        }
    }
    /**
     * Hides every panel, then shows the one for the type: 0 themes, 1 filters, 2 music, 3 advance
     * tools, 8 settings. Adapters are created the first time they are needed.
     */
    private void selectTab3(int type, boolean isVisible) {
        Log.e("PPPP", "selectTab():type:" + type + ",isVisible:" + isVisible);
        this.pendingClipIndex = type;
        this.themeListView.setVisibility(View.GONE);
        this.filterListView.setVisibility(View.GONE);
        this.musicList.setVisibility(View.GONE);
        this.advanceList.setVisibility(View.GONE);
        this.musicNewLayout.setVisibility(View.GONE);
        this.clipToolsPanel.setVisibility(View.GONE);
        // The music panel shows either the add-music row or the first track's name, duration and
        // volume bar.
        if (type == 2 && isVisible) {
            JSONObject jsonObject = new JSONObject();
            this.musicNewLayout.setVisibility(View.VISIBLE);
            if (this.mediaDatabase == null || this.mediaDatabase.getSoundList() == null || this.mediaDatabase.getSoundList().size() <= 0) {
                this.addMusicLayout.setVisibility(View.VISIBLE);
                this.fxPanel.setVisibility(View.GONE);
                this.soundDurationView.setVisibility(View.GONE);
                this.soundDurationLayout.setVisibility(View.GONE);
                updateVolumeControls((SoundEntity) null);
            } else {
                this.addMusicLayout.setVisibility(View.GONE);
                this.fxPanel.setVisibility(View.VISIBLE);
                this.soundDurationView.setVisibility(View.VISIBLE);
                this.soundDurationLayout.setVisibility(View.VISIBLE);
                SoundEntity soundEntity = this.mediaDatabase.getSoundList().get(0);
                this.soundNameView.setText(soundEntity.name);

                this.soundDurationView.setText(SystemUtility.getTimeMinSecFormt(soundEntity.duration));
                updateVolumeControls(soundEntity);
            }
        } else {
            updateVolumeControls((SoundEntity) null);
        }
        switch (type) {
            case 0:
                // The theme adapter is built once, after hasSpecialTheme() has refreshed the title
                // marker.
                if (this.themeAdapter == null) {
                    hasSpecialTheme();
                    this.themeAdapter = new SlidingFxAdapter(appContext, loadTabItems(0), true, type);
                    this.themeAdapter.setShowCount(this.hasSpecialTheme);
                    this.themeListView.setAdapter(this.themeAdapter);
                }
                if (isVisible) {
                    this.themeListView.setVisibility(View.VISIBLE);
                }
                // A theme id above 0 is selected by id. Otherwise row 1 is selected, unless the
                // title entity carries theme id 1.
                if (this.mediaDatabase.getFxThemeU3DEntity() != null) {
                    int themeId = this.mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if (themeId > 0) {
                        this.themeAdapter.setSelectedId(themeId);
                        break;
                    } else {
                        this.themeAdapter.setSelectedPosition(1);
                        break;
                    }
                } else if (this.mediaDatabase.getTitleEntity() == null || this.mediaDatabase.getTitleEntity().fxThemeId != 1) {
                    this.themeAdapter.setSelectedPosition(1);
                    break;
                } else {
                    this.themeAdapter.setSelectedId(1);
                    break;
                }
            case 1:
                // Filters are selected from the first clip: a filterId above 0 is mapped to a
                // position through FxManager; otherwise the stored index is used, and -1 when
                // there is no filter.
                if (this.filterAdapter == null) {
                    this.filterAdapter = new SlidingFxAdapter(appContext, loadTabItems(1), false, type);
                    this.filterListView.setAdapter(this.filterAdapter);
                }
                if (isVisible) {
                    int position = -1;
                    MediaClip clip = this.mediaDatabase.getClip(0);
                    if (!(clip == null || clip.fxFilterEntity == null)) {
                        if (clip.fxFilterEntity.filterId > 0) {
                            position = FxManager.getFxInfoInteger(clip.fxFilterEntity.filterId, 0).intValue();
                        } else {
                            position = clip.fxFilterEntity.index;

                        }
                    }
                    this.filterAdapter.setSelectedPosition(position);
                    this.filterListView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 3:
                if (this.effectAdapter == null) {
                    this.effectAdapter = new EditAdvanceAdapter(appContext, loadTabItems(3), this.clickListener, this.longPressTouchListener);
                    this.effectAdapter.setShowSelection(false);
                    this.advanceList.setAdapter(this.effectAdapter);
                }
                if (isVisible) {
                    this.advanceList.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 8:
                if (isVisible) {
                    this.clipToolsPanel.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Subscribes the editor listener to the four material event ids.
     */
    private void registerEvents() {
        EventCenter.getInstance().addListener(Integer.valueOf(6), this.editorEventListener);
        EventCenter.getInstance().addListener(Integer.valueOf(7), this.editorEventListener);
        EventCenter.getInstance().addListener(Integer.valueOf(8), this.editorEventListener);
        EventCenter.getInstance().addListener(Integer.valueOf(9), this.editorEventListener);
    }

    /**
     * Reloads the theme rows and selects the current theme the same way selectTab3(0) does.
     */
    private void refreshAdapterTheme2() {
        DebugLog.logDebug("DownMaterial", "refreshAdapterTheme() adapter_theme:" + this.themeAdapter);
        if (this.themeAdapter != null) {
            this.themeAdapter.setItems(loadTabItems(0));
            if (this.mediaDatabase.getFxThemeU3DEntity() == null || this.mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
                if (this.mediaDatabase.getTitleEntity() == null || this.mediaDatabase.getTitleEntity().fxThemeId != 1) {
                    this.themeAdapter.setSelectedPosition(1);
                    return;
                } else {
                    this.themeAdapter.setSelectedId(1);
                    return;
                }
            }
            this.themeAdapter.setSelectedId(this.mediaDatabase.getFxThemeU3DEntity().fxThemeId);
        }
    }

    /**
     * Type 0 builds the theme rows: a download row (id -2), built-in theme 0, recommended themes
     * from the preference JSON, built-in theme 1, then downloaded themes not yet listed. Types 1
     * to 3 build one plain row per icon and label pair: 31 filters from FxManager, the two music
     * presets, or the eleven tools.
     */
    private List<TimelineItem> loadTabItems(int type) {
        int[] iconIds = null;
        int[] labelIds = null;
        List<TimelineItem> listItems = new ArrayList();
        switch (type) {
            case 0:
                // The download row is always position 0, which onThemeItemClick treats as "open
                // the material screen".
                TimelineItem timelineItem = new TimelineItem();
                timelineItem.layer = R.drawable.ic_theme_download;
                timelineItem.path = getResources().getString(R.string.editor_theme_more);
                timelineItem.id = -2;
                listItems.add(timelineItem);
                TimelineItem item_theme1 = new TimelineItem();
                item_theme1.layer = FxManager.getThemeInfoInteger(0, 1);
                item_theme1.path = getResources().getString(FxManager.getThemeInfoInteger(0, 2).intValue());
                listItems.add(item_theme1);
                List<TimelineItem> listItems_tmp = new ArrayList();
                int i = 0;
                // Downloaded theme materials are those of category 5 in the download log.
                List<MusicMaterial> materials_in_db = new FileDownLogDao(appContext).getDownloadedMaterialItems(5);
                Map<Integer, TimelineItem> map = new HashMap();
                ArrayList<MusicMaterial> materialArrayList = new ArrayList();
                int len = materials_in_db.size();
                if (len > 0) {
                    while (i < len) {
                        MusicMaterial material = materials_in_db.get(i);
                        TimelineItem inf = new TimelineItem();
                        inf.id = material.getId();
                        inf.type = material.getMusicId();
                        inf.layer = 0;
                        inf.title = material.getArtist();
                        // Titles are made to end with a path separator.
                        if (!inf.title.endsWith(File.separator)) {
                            TimelineItem timelineItem2 = inf;
                            timelineItem2.title = new StringBuilder(String.valueOf(timelineItem2.title)).append(File.separator).toString();
                        }
                        inf.path = material.getFileName();
                        inf.order = material.getCategory();
                        listItems_tmp.add(inf);
                        map.put(Integer.valueOf(inf.id), inf);
                        DebugLog.logDebug("DownMaterial", "material: " + material.getFileName() + " | inf.verCode: " + inf.order);
                        i++;
                    }
                }
                // Recommended themes keep the JSON order. A downloaded one reuses its stored row;
                // any other gets startTime 1 and a MusicMaterial so its download state can be
                // shown.
                String array_Json = VideoEditorPrefs.getThemeRecommendMaterialList(appContext);
                Map<Integer, Integer> themeList = new HashMap();
                if (!TextUtils.isEmpty(array_Json)) {
                    try {
                        JSONArray music_Array = new JSONArray(array_Json);
                        for (i = 0; i < music_Array.length(); i++) {
                            TimelineItem inf_theme;
                            TimelineItem item;
                            JSONObject json_music = music_Array.getJSONObject(i);
                            int material_id = json_music.getInt("id");
                            // The map lets a recommended id find its downloaded row in constant
                            // time.
                            if (map.containsKey(Integer.valueOf(material_id))) {
                                item = map.get(Integer.valueOf(material_id));
                                inf_theme = item;
                            } else {
                                item = new TimelineItem();
                                item.id = material_id;
                                item.type = json_music.getInt("music_id");
                                item.layer = 0;
                                item.title = json_music.getString("material_icon");
                                item.path = json_music.getString("material_name");
                                item.order = json_music.getInt("ver_code");
                                item.startTime = 1;
                                inf_theme = item;
                            }
                            // Only the not-downloaded rows get a material; they are collected for
                            // refreshMaterialStates.
                            if (inf_theme.startTime == 1) {
                                MusicMaterial material2 = new MusicMaterial();
                                material2.setId(inf_theme.id);
                                material2.setFileName(inf_theme.path);
                                material2.setThumbnail(inf_theme.title);
                                material2.setSortIndex(5);
                                material2.setMusicId(inf_theme.type);
                                materialArrayList.add(material2);
                                inf_theme.setEffect(material2);
                            }
                            listItems.add(inf_theme);
                            themeList.put(Integer.valueOf(inf_theme.id), Integer.valueOf(inf_theme.id));



                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Built-in theme 1 always follows the recommended rows.
                TimelineItem item_theme2 = new TimelineItem();
                item_theme2.id = 1;
                item_theme2.layer = FxManager.getThemeInfoInteger(1, 1);
                item_theme2.path = getResources().getString(FxManager.getThemeInfoInteger(1, 2).intValue());
                item_theme2.startTime = 0;
                listItems.add(item_theme2);
                // Downloaded themes already placed as recommendations are skipped, so no id
                // appears twice.
                if (len > 0) {
                    for (int j = 0; j < len; j++) {
                        TimelineItem inf2 = listItems_tmp.get(j);
                        if (!themeList.containsKey(Integer.valueOf(inf2.id))) {
                            listItems.add(inf2);
                        }
                    }
                    listItems_tmp.clear();
                }
                // Updates the download state of the not-downloaded recommended themes before the
                // rows are returned.
                DeviceUtils.refreshMaterialStates(appContext, materialArrayList);
                return listItems;

            case 1:
                iconIds = new int[31];
                labelIds = new int[31];
                int iconLen = iconIds.length;
                for (int i2 = 0; i2 < iconLen; i2++) {
                    int fxId = FxManager.getFxIdByPosition(i2);
                    iconIds[i2] = FxManager.getFxInfoInteger(fxId, 1);
                    labelIds[i2] = FxManager.getFxInfoInteger(fxId, 2);
                }
                break;
            case 2:
                iconIds = iconResIds;
                labelIds = labelResIds;

                break;
            case 3:
                iconIds = toolboxIconIds;
                labelIds = toolboxNameIds;
                break;
        }
        // Only types 1 to 3 reach this loop with both arrays set.
        for (int i3 = 0; i3 < iconIds.length; i3++) {
            TimelineItem item = new TimelineItem();
            item.layer = iconIds[i3];
            item.path = getResources().getString(labelIds[i3]);
            listItems.add(item);
        }
        return listItems;
    }

    /**
     * Pauses the player, its rendering and every sound service, and shows the play button.
     * togglePlayback and the rebuild paths use it to stop the preview.
     */
    private void startPlayback() {
        this.videoPlayer.pausePlayback();
        this.videoPlayer.pauseRender();
        pauseAllServices();
        this.playButton.setVisibility(View.VISIBLE);

    }


    /**
     * Sets the mute button's selected state and saves when isMain is true, both only while
     * undoEnabled is set.
     */
    private void updateToggleButton(boolean isSoundMute, boolean isMain) {
        if (VideoEditorApplication.undoEnabled) {
            MediaClip currentClipEntity = this.mediaDatabase.getCurrentClip();
            if (isSoundMute) {
                muteButton.setSelected(true);
            } else {
                muteButton.setSelected(false);
            }

            if (isMain) {
                saveProject();
            }
        }
    }

    private RelativeLayout mainLayout;
	private GuidancePopupBuilder guidancePopup;

    /**
     * Chooses how to export. A quick route serves a single video that needs no effects, after a
     * storage check: mode 0, or mode 2 when only speed or reverse changed. Other exports take a
     * full render (mode 4), which is refused when a video clip is too large. Each accepted route
     * posts message 20.
     */
    private void startExport() {
        DebugLog.logInfo("showExportDialog", "showExportDialog---44444");
        Tools.loadFfmpegLibrary();
        if (mediaDatabase.isVideosMute) {
            DebugLog.logInfo("cxs", "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
        } else {
            DebugLog.logInfo("cxs", "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");
        }
        // Without a conversion type, a speed change or reverse on the first clip, only the
        // export_info toast is shown.
        if (mediaDatabase.getConvertType() != -1 || (mediaDatabase.getClipArray().get(0).ffVideoRate != 0 || mediaDatabase.getClipArray().get(0).isVideoReverse)) {
            // A share screen that has not started its own export is closed first.
            if (ShareActivity.instance != null && !ShareActivity.instance.isExportStarted) {
                ShareActivity.instance.finish();
            }
            if (mediaDatabase.getClipArray().size() == 1) {
                // The quick route is only considered for a video clip that is not a camera clip
                // lacking both music and voice.
                if (!(mediaDatabase.getCurrentClip().mediaType != VideoEditData.VIDEO_TYPE || (mediaDatabase.getCurrentClip().isCameraClip && (!mediaDatabase.getCurrentClip().isCameraClip || ((mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList().size() <= 0) && (mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size() <= 0)))))) {
                    ArrayList<TextEntity> textlist = mediaDatabase.getTextList();
                    ArrayList<FxStickerEntity> stickerlist = mediaDatabase.getStickerList();
                    ArrayList<FxStickerEntity> drawstickerlist = mediaDatabase.getDrawStickerList();
                    ArrayList<FxStickerEntity> watermarkStickerList = mediaDatabase.getWaterMarkStickerList();
                    FxTitleEntity mTitleEntity = mediaDatabase.getTitleEntity();
                    FxThemeU3DEntity mFxThemeU3DEntity = mediaDatabase.getFxThemeU3DEntity();
                    ArrayList<FxEntity> mFxU3DEntityList = mediaDatabase.getFxU3DEntityList();
                    MediaClip mClip = mediaDatabase.getClipArray().get(0);
                    // A single untouched video can be exported without re-rendering every effect
                    if (!mediaDatabase.squareModeEnabled
                            && (mediaDatabase.videoMode != 1 || mClip.getWidthReal() == mClip.getHeightReal())
                            && !mediaDatabase.isEditorClip
                            && (mFxThemeU3DEntity == null || mFxThemeU3DEntity != null && mFxThemeU3DEntity.fxThemeId == 0)
                            && (mTitleEntity == null || mTitleEntity != null && mTitleEntity.fxThemeId == 0)
                            && (mFxU3DEntityList == null || mFxU3DEntityList != null && mFxU3DEntityList.size() == 0)
                            && (textlist == null || textlist.size() == 0)
                            && (stickerlist == null || stickerlist.size() == 0)
                            && (mediaDatabase.getGifStickerList() == null || mediaDatabase.getGifStickerList().size() == 0)
                            && (drawstickerlist == null || drawstickerlist.size() == 0)
                            && !FxVolumeManager.getInstance().isVolumeMismatch()
                            && (watermarkStickerList == null || watermarkStickerList.size() == 0)
                            && (mClip.fxFilterEntity == null || mClip.fxFilterEntity != null && mClip.fxFilterEntity.filterId == -1)
                            && mediaDatabase.getOutputQuality() == 1) {
                        // Size estimate: twice the file size, scaled by the part of the clip that
                        // is kept. A 100 MB file of 60 s trimmed to 30 s estimates 100 MB; a zero
                        // estimate falls back to twice the file size.
                        long fileSize = FileUtils.getFileSize(mClip.path);
                        // Speed-only: a speed rate is set, there is no music or voice, the whole
                        // clip is kept (an end of 0 counts as the full duration) and videos are
                        // not muted.
                        boolean speedOnlyExport = mClip.ffVideoRate != 0
                                && (mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size() <= 0)
                                && (mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList().size() <= 0)
                                && (mClip.endTime == 0 ? mClip.duration : mClip.endTime) - mClip.startTime == mClip.duration
                                && !mediaDatabase.isVideosMute;
                        // Reverse-only needs the same conditions except the speed and mute checks,
                        // and is only tried when the clip is not speed-only.
                        boolean reverseOnlyExport = !speedOnlyExport && mClip.isVideoReverse
                                && (mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size() <= 0)
                                && (mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList().size() <= 0)
                                && (mClip.endTime == 0 ? mClip.duration : mClip.endTime) - mClip.startTime == mClip.duration;
                        // Estimated output size in bytes
                        long estimatedSize;
                        if (!speedOnlyExport && !reverseOnlyExport) {
                            estimatedSize = (long) ((float) (mClip.endTime - mClip.startTime) * (2L * fileSize) / mClip.duration);
                            if (estimatedSize == 0L) {
                                estimatedSize = 2L * fileSize;
                            }
                        } else {
                            estimatedSize = fileSize;
                        }
                        long neededKb = estimatedSize / 1024L;
                        int storageIndex;
                        // Storage index 2 is the SD card and 1 the internal storage; the free
                        // space is in KB.
                        if (VideoEditorApplication.isSdCardStorage()) {
                            storageIndex = 2;
                        } else {
                            storageIndex = 1;
                        }
                        // showExportSpaceInfo receives the free space, the needed space and the
                        // file size, all in KB.
                        long freeKb = Tools.getAvailableStorageKb(storageIndex);
                        Tools.showExportSpaceInfo(freeKb, neededKb, 0, 0, fileSize / 1024L);
                        // Not enough space. With one storage area the export stops with a toast.
                        // With two, the other area is checked and, if it has room, chosen through
                        // applyStorageSelection with a tip.
                        if (neededKb > freeKb) {
                            if (!VideoEditorApplication.hasTwoSdCards) {
                                ResourceToastHelper.showWithDuration("Only one sd card~"
                                        + getResources().getString(R.string.noenough_space_ex) + ","
                                        + getResources().getString(R.string.noenough_space_ex_need) + " "
                                        + neededKb + " KB, "
                                        + getResources().getString(R.string.noenough_space_ex_cur) + " "
                                        + freeKb + " KB ", -1, 5000);
                                return;
                            }
                            long otherFreeKb;
                            int tipResId;
                            int useSecondStorage;
                            // tipResId names the switch between the two areas; useSecondStorage is
                            // 1 when moving to the SD card.
                            if (storageIndex == 1) {
                                otherFreeKb = Tools.getAvailableStorageKb(2);
                                tipResId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                                useSecondStorage = 1;
                            } else {
                                otherFreeKb = Tools.getAvailableStorageKb(1);
                                tipResId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                                useSecondStorage = 0;
                            }
                            if (neededKb >= otherFreeKb) {
                                ResourceToastHelper.showWithDuration("Have two sd card~"
                                        + getResources().getString(R.string.noenough_space_ex) + ","
                                        + getResources().getString(R.string.noenough_space_ex_need) + " "
                                        + neededKb + " KB, "
                                        + getResources().getString(R.string.noenough_space_ex_cur) + " "
                                        + otherFreeKb + " KB ", -1, 5000);
                                return;
                            }
                            applyStorageSelection(this, tipResId, useSecondStorage);
                        }
                        // Quick export at the clip's own size: the branches above only choose a
                        // log event. It is exported as mode 0 with a toast.
                        if (!speedOnlyExport && !reverseOnlyExport) {
                            int mSoundSize;
                            if (mediaDatabase.getSoundList() != null) {
                                mSoundSize = mediaDatabase.getSoundList().size();
                            } else {
                                mSoundSize = 0;
                            }
                            int mVoiceSize;
                            if (mediaDatabase.getClipArray().get(0).getVoiceList() != null) {
                                mVoiceSize = mediaDatabase.getClipArray().get(0).getVoiceList().size();
                            } else {
                                mVoiceSize = 0;
                            }
                            if (mSoundSize > 0 && mVoiceSize == 0) {
                                DebugLog.logInfo("cxs", "OUTPUT_QUICK_ONE_VIDEO_ONE_MUSIC");
                            } else if (mSoundSize == 0 && mVoiceSize > 0) {
                                DebugLog.logInfo("cxs", "OUTPUT_QUICK_ONE_VIDEO_ONE_VOICE");
                            } else if (mSoundSize > 0 && mVoiceSize > 0) {
                                DebugLog.logInfo("cxs", "OUTPUT_QUICK_ONE_VIDEO_MUSIC_AND_VOICE");
                            } else if (mSoundSize == 0 && mVoiceSize == 0) {
                                DebugLog.logInfo("cxs", "OUTPUT_QUICK_ONLY_ONE_VIDEO");
                            }
                            // The output takes the clip's real width and height, so nothing is
                            // scaled.
                            mediaDatabase.setOutputWidthHeight(mediaDatabase.getClipArray().get(0).getWidthReal(),
                                    mediaDatabase.getClipArray().get(0).getHeightReal());
                            ResourceToastHelper.showWithDuration(appContext.getResources()
                                    .getString(R.string.quick_export_sigle_video), -1, 5000);
                            EditorStateHolder.setExportMode(0);
                        } else {
                            // Mode 2 serves speed-only and reverse-only exports; the rate only
                            // chooses a log event.
                            EditorStateHolder.setExportMode(2);
                            switch (mClip.ffVideoRate) {
                                case 1:
                                    DebugLog.logInfo("cxs", "FF_EXPORT_1_4X");
                                    break;
                                case 2:
                                    DebugLog.logInfo("cxs", "FF_EXPORT_1_2X");
                                    break;
                                case 3:
                                    DebugLog.logInfo("cxs", "FF_EXPORT_2X");
                                    break;
                                case 4:
                                    DebugLog.logInfo("cxs", "FF_EXPORT_4X");
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Output mode flags are set before message 20 starts the export chain.
                        DisplayConfig.outputMode = true;
                        DisplayConfig.outputStarted = true;
                        hl.productor.fxlib.EngineSettings.exportStarted = true;
                        DebugLog.logInfo("EditorActivity", "Set MyView.outPutMode----1 = " + DisplayConfig.outputMode);
                        Message msg = new Message();
                        msg.what = 20;
                        uiHandler2.sendMessage(msg);
                        return;
                    }
                }
            }
            // Full render. The first video clip whose pixel area exceeds
            // EngineSettings.maxVideoHeight * EngineSettings.maxVideoWidth stops the
            // export with the too_big_video toast. Because area is compared, orientation does not
            // matter.
            EditorStateHolder.setExportMode(4);
            // Full render: the clip list is checked one clip at a time.
            ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
            int clipCount = clipList.size();
            boolean tooBigFlag = false;
            // Example: a 3840×2160 clip exceeds any maximum whose width times height is below
            // 8294400.
            for (int i = 0; i < clipCount; i++) {
                MediaClip clip = clipList.get(i);
                if (clip.mediaType == VideoEditData.VIDEO_TYPE && clip.getHeightReal() * clip.getWidthReal() > hl.productor.fxlib.EngineSettings.maxVideoHeight * hl.productor.fxlib.EngineSettings.maxVideoWidth) {
                    HashMap<String, String> param2 = new HashMap<>();
                    param2.put("videowh", clip.getWidthReal() + "*" + clip.getHeightReal());
                    param2.put("rotation", clip.getVideoRotation() + "");
                    param2.put("maxwh", hl.productor.fxlib.EngineSettings.maxVideoWidth + "*" + hl.productor.fxlib.EngineSettings.maxVideoHeight);
                    param2.put("appver", DeviceInfo.getVersionName(appContext));
                    param2.put("os:", DeviceInfo.getAndroidVersionName());
                    param2.put("cpuname", DeviceInfo.getCpuName());
                    param2.put("model", DeviceInfo.getModel());
                    param2.put("androidid", DeviceInfo.getAndroidId(appContext));
                    tooBigFlag = true;
                    break;
                }
            }
            if (tooBigFlag) {
                ResourceToastHelper.showWithDuration(getResources().getString(R.string.too_big_video), -1, Toast.LENGTH_LONG);
                return;
            }
            // The quality preference picks the render quality before the export chain starts.
            DisplayConfig.setOutputQuality(exportMode);

            DebugLog.logInfo("EditorActivity", "showExportDialog---33333");
            Message msg = new Message();
            msg.what = 20;
            uiHandler2.sendMessage(msg);
            return;
        }
        ResourceToastHelper.showWithDuration(getResources().getString(R.string.export_info), -1, Toast.LENGTH_LONG);
    }

    // Switches the export storage and shows the given tip
    public static void applyStorageSelection(Context context, int messageResId, int flag) {
        // flag 1 selects the secondary storage; the export path is recomputed before the tip is
        // shown.
        VideoEditorApplication.setUseSecondaryStorage(flag == 1);
        VideoEditorApplication.getInstance().refreshExportPath();
        ResourceToastHelper.showResIdWithDuration(messageResId, -1, 6000);
    }

    /**
     * Order matters. A third-party caller gets a cancel result first; an open guidance sub-menu is
     * closed and the tab moved back; a showing guidance popup is dismissed; otherwise the draft is
     * saved in the background and the clip chooser opens for request 4 instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (VideoEditorApplication.getInstance().thirdPartBundle != null) {
            ThirdPartUtil.returnToThirdPartApp(this, null, 0, "video export cancel");
            finish();
            ThirdPartUtil.resetThirdPartBundle(appContext);
        } else if (guidancePopup != null && guidancePopup.isShowing() && guidancePopup.hasOpenSubMenu()) {
            guidancePopup.closeSubMenu();
            // The tab moves one step back in the tour: theme goes to edit, edit to settings, and
            // settings to theme.
            if (editTabButton.isChecked()) {
                toolboxGroup.check(R.id.toolbox_edit);
            } else if (addMaterialRadio.isChecked()) {
                toolboxGroup.check(R.id.toolbox_setting);
            } else if (radioMute.isChecked()) {
                toolboxGroup.check(R.id.toolbox_theme);
            }
        }else if (null != guidancePopup && guidancePopup.isShowing()) {
            remove(null);
        }else if (!isFinishing()) {
            // Saves through saveDraft with the extra true argument, on its own thread.
            new Thread(){
                @Override
                public void run() {
                    VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase, true);
                }
            }.start();
            // Same single-type flag rule as the add-clip chooser.
            if(MainActivity.loadType != null && !MainActivity.loadType.equals("image/video")) {
                MainActivity.mediaSelectionFlag = true;
            }
            Intent intent = new Intent();
            intent.setClass(this, EditorChooseActivityTab.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("serializableImgData", mediaDatabase);
            intent.putExtra("type", "output");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            intent.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
            intent.putExtra("editortype", "editor_video");
            intent.putExtras(bundle);
            startActivityForResult(intent, 4);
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

    /**
     * The activity's own touch and seek bar listener methods do nothing; returning false leaves
     * touches to other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    /**
     * Passes the mode to the engine data and the player. Mode 4 also shows the seek bar row and,
     * when auto play is allowed, nothing is recording, the window has been focused and the player
     * is paused, restarts from 0 on clip 0; autoPlay is set back to true afterwards.
     */
    private void handlePlayState(int newState) {

        if (clipManager != null) {
            clipManager.setClipMode(newState);
        }

        if (videoPlayer != null) {
            videoPlayer.setClipMode(newState);
        }

        if (currentClip != null && videoPlayer != null && clipManager != null) {
            switch (newState) {
                case 4: {
                    previewContainer2.setVisibility(View.VISIBLE);

                    // All four conditions must hold; isRecording keeps a recording from being
                    // interrupted by the restart.
                    if (autoPlay && !isRecording && isHighlighted && !videoPlayer.isPlaying()) {
                        videoPlayer.resumePlayback();
                        videoPlayer.seekTo(0.0f);
                        selectClipAt(0, false);
                        togglePlayback(videoPlayer.isPlaying(), false);
                    }
                    autoPlay = true;
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Writes filter entities to clips according to valueSetMode: one for the current clip, an
     * automatic sequence per clip, the same choice for all, or index 0 for all. For theme filters
     * that are not forced (equalizerTheme false), clips that already have a filter (index above
     * -1) keep it. Non-theme calls then restart the preview, post 10 and save.
     */
    public void applyFilterMode(int mode, FxManager.ValueSetMode valueSetMode, boolean isTheme,
                                boolean equalizerTheme) {
        // The single-clip choice also becomes the project's current filter value.
        if (valueSetMode == FxManager.ValueSetMode.SET_ONE_SELECT_VALUES) {
            FxFilterEntity filterEntity = new FxFilterEntity();
            filterEntity.index = mode;

            filterEntity.startTime = 0.0f;

            // An end time of 1e10 s lets the filter cover any clip length.
            filterEntity.endTime = 10000000000.0f;
            filterEntity.filterId = FxManager.getFxIdByPosition(mode);
            filterEntity.isTheme = isTheme;

            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null) {
                    return;
                }
            }

            currentClip.setFxFilter(filterEntity);
            autoPlay = false;

            mediaDatabase.setFX_CURRENT_VALUES(filterEntity.filterId);
        } else if (valueSetMode == FxManager.ValueSetMode.SET_ALL_AUTO_VALUES) {
            // FxManager returns one filter position per clip, following its automatic sequence.
            int[] automodes = FxManager.getFxSequence(mediaDatabase.getClipArray().size(),
                    FxManager.AutoMode.FX_AUTO, isTheme);
            FxFilterEntity filterEntity = null;

            for (int j = 0; j < mediaDatabase.getClipArray().size(); j++) {
                MediaClip temp = mediaDatabase.getClipArray().get(j);
                // Theme filters fill only clips that have no filter yet, unless equalizerTheme
                // forces them.
                if (isTheme && !equalizerTheme) {
                    if (temp.fxFilterEntity != null && temp.fxFilterEntity.index > -1) {
                        continue;
                    }
                }

                DebugLog.logDebug("autoValues by FX", automodes[j] + "");
                filterEntity = new FxFilterEntity();
                filterEntity.index = automodes[j];
                // The clip start is in ms and divided as an int, so start and end are whole
                // seconds. With clips of 3500 and 2000 ms, clip 1 gets 3 to 5 s.
                filterEntity.startTime = getClipStartTime(j) / 1000;
                filterEntity.endTime = filterEntity.startTime
                        + temp.duration / 1000;
                filterEntity.filterId = FxManager.getFxIdByPosition(automodes[j]);
                filterEntity.isTheme = isTheme;
                temp.setFxFilter(filterEntity);
            }
        } else if (valueSetMode == FxManager.ValueSetMode.SET_ALL_SELECT_VALUES) {
            // All clips share one entity instance.
            FxFilterEntity filterEntity = new FxFilterEntity();
            filterEntity.index = mode;

            filterEntity.startTime = 0.0f;

            filterEntity.endTime = 10000000000.0f;
            filterEntity.isTheme = isTheme;
            // For a theme, mode is used as the filter id itself; otherwise the list position is
            // mapped to an id.
            if (isTheme) {
                filterEntity.filterId = mode;
            } else {
                filterEntity.filterId = FxManager.getFxIdByPosition(mode);
            }
            ArrayList<MediaClip> mClipList = mediaDatabase.getClipArray();
            if (mClipList != null) {
                for (int i = 0; i < mClipList.size(); i++) {
                    MediaClip temp = mediaDatabase.getClipArray().get(i);
                    if (isTheme && !equalizerTheme) {
                        if (temp.fxFilterEntity != null && temp.fxFilterEntity.index > -1) {
                            continue;
                        }
                    }
                    temp.setFxFilter(filterEntity);
                }
            }
        } else if (valueSetMode == FxManager.ValueSetMode.SET_ALL_NULL) {
            // Index 0 for every clip, and -1 as the project's current filter value.
            FxFilterEntity filterEntity = new FxFilterEntity();
            filterEntity.index = 0;
            filterEntity.filterId = FxManager.getFxIdByPosition(filterEntity.index);
            filterEntity.startTime = 0.0f;
            filterEntity.endTime = 10000000000.0f;
            filterEntity.isTheme = isTheme;
            for (int j = 0; j < mediaDatabase.getClipArray().size(); j++) {
                MediaClip temp = mediaDatabase.getClipArray().get(j);
                temp.setFxFilter(filterEntity);
            }
            mediaDatabase.setFX_CURRENT_VALUES(-1);
        }

        mediaDatabase.setmFilterMode(mode);

        // Theme calls skip the restart because the theme flow rebuilds the preview itself.
        if (!isTheme) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.pausePlayback();
                videoPlayer.stopPlayback();
                pauseAllServices();
            }


            videoPlayer.seekTo(0.0f);

            // The player is sent to 0 and then to the first clip's trim start, in that order.
            float time = mediaDatabase.getClip(0).getTrimStartTime();

            videoPlayer.seekTo(time);

            filterDirty = true;
            Message msg = uiHandler2.obtainMessage(10);
            uiHandler2.sendMessage(msg);
            saveProject();
        }

    }

    /**
     * Start of a clip on the timeline in ms: only the duration fields of the clips before it are
     * summed. Durations 3000, 2500 and 4000 give 5500 for position 2.
     */
    private int getClipStartTime(int currentPosition) {
        int currentTime = 0;
        if (currentPosition != 0) {
            for (int i = 0; i < currentPosition; i++) {
                currentTime += mediaDatabase.getClip(i).duration;
            }
        }
        return currentTime;
    }


    /**
     * Nothing changes while EngineSettings.blurredBackground is true, unless a theme is given and
     * EngineSettings.blurredBackgroundAllowed is false. In that
     * case the colour resets to code 2 with black, and the reset is not saved to prefs.
     */
    private void applyBackground(FxThemeU3DEntity fxThemeU3DEntity) {
        if (fxThemeU3DEntity == null) {
            // With no theme, the colour code 2 with black is stored and saved, but only while
            // EngineSettings.blurredBackground is false.
            if (!hl.productor.fxlib.EngineSettings.blurredBackground) {
                mediaDatabase.background_color = 2;
                hl.productor.fxlib.EngineSettings.backgroundCode = 2;
                hl.productor.fxlib.EngineSettings.backgroundColor = Color.BLACK;
                VideoEditorPrefs.setVideoBackground(appContext, hl.productor.fxlib.EngineSettings.backgroundCode);
            }
        } else if (!hl.productor.fxlib.EngineSettings.blurredBackground) {
            mediaDatabase.background_color = fxThemeU3DEntity.backgroundColor;
            hl.productor.fxlib.EngineSettings.backgroundCode = fxThemeU3DEntity.backgroundColor;
            hl.productor.fxlib.EngineSettings.blurredBackground = false;
            // Code 1 is white and code 2 is black. Code 3 is black with EngineSettings.blurredBackground set, and it falls
            // back to code 2 when EngineSettings.blurredBackgroundAllowed is false. Codes from 4 upward pick entry code - 4 of the
            // background colour list, so 5 picks entry 1.
            if (hl.productor.fxlib.EngineSettings.backgroundCode == 1) {
                hl.productor.fxlib.EngineSettings.backgroundColor = Color.WHITE;
            } else if (hl.productor.fxlib.EngineSettings.backgroundCode == 2) {
                hl.productor.fxlib.EngineSettings.backgroundColor = Color.BLACK;
            } else if (hl.productor.fxlib.EngineSettings.backgroundCode == 3) {
                hl.productor.fxlib.EngineSettings.backgroundColor = Color.BLACK;
                hl.productor.fxlib.EngineSettings.blurredBackground = true;
                if (!hl.productor.fxlib.EngineSettings.blurredBackgroundAllowed) {
                    hl.productor.fxlib.EngineSettings.backgroundCode = 2;
                    hl.productor.fxlib.EngineSettings.backgroundColor = Color.BLACK;
                    hl.productor.fxlib.EngineSettings.blurredBackground = false;
                }
            } else {
                hl.productor.fxlib.EngineSettings.blurredBackground = false;
                hl.productor.fxlib.EngineSettings.backgroundColor = this.getResources().getColor(
                        VideoEditorApplication.getInstance().getBackgroundList()
                                .get(hl.productor.fxlib.EngineSettings.backgroundCode - 4).x);
            }

            VideoEditorPrefs.setVideoBackground(appContext, hl.productor.fxlib.EngineSettings.backgroundCode);
        } else if (!hl.productor.fxlib.EngineSettings.blurredBackgroundAllowed) {
            hl.productor.fxlib.EngineSettings.backgroundCode = 2;
            hl.productor.fxlib.EngineSettings.backgroundColor = Color.BLACK;
            hl.productor.fxlib.EngineSettings.blurredBackground = false;
        }
    }
	public static int currentMode;
	public static int resourceLabels[] = {
		R.string.music_preload_loacal,
		R.string.effectnone
	};

	private RelativeLayout topBarLayout;
	private boolean playbackStarted;
	private SlidingFxAdapter adapter;
	private boolean fxApply;
	private MediaClip curClip;
	private String editorflag;

	private boolean isEditorToEditor;
	private boolean needApplyTheme;
	final Handler mHandler = uiHandler2;
	private boolean needUpMusic;
	int curClipIndex;

	/**
	 * Theme setup that runs directly on the calling thread, used by onCreate and by applyFxTheme's
	 * worker: it loads theme actIndex, initialises it on the project, sets the background and adds
	 * the theme music with the same volume rules as onThemeItemClick.
	 */
	private void applyThemeMusic(int actIndex)
	{
		if(mediaDatabase == null){
			return;
		}
		FxThemeU3DEntity themeEntity;
		mediaDatabase.titleEntity = null; //清除之前的
		themeEntity=FxManager.loadThemeConfig(actIndex, 0);

		// Image-only projects initialise the theme in image mode.
		boolean bImageOnly=false;
		if(loadType!=null&&loadType.equals("image")){
			bImageOnly=true;
		} else
		{
			bImageOnly=false;
		}

		mediaDatabase.initThemeU3D(themeEntity,true,bImageOnly,false);
		applyBackground(themeEntity);
		mediaDatabase.setThemeU3dEntity(themeEntity);

		//已有非主题配乐，或主题没有配乐时，只调整现有配乐
		ArrayList<SoundEntity> aTempSnds = mediaDatabase.getSoundList();
		if((aTempSnds != null && aTempSnds.size() != 0
				&& (aTempSnds.size() != 1 || !aTempSnds.get(0).isTheme))
				|| themeEntity == null || TextUtils.isEmpty(themeEntity.musicConfig))
		{

			//如果有配乐
			if (aTempSnds != null && aTempSnds.size() > 0)
			{
				// 如果只有一个配乐且是主题配乐，则清空
				if (aTempSnds.size() == 1 && aTempSnds.get(0).isTheme){
					mediaDatabase.getSoundList().clear();
					// 如果只有一个且不是原生，则设置结束
				}else if(aTempSnds.size() == 1 && !aTempSnds.get(0).isCamera){
					mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
				} else {
					mediaDatabase.addCameraClipAudio();
				}
			}
			return;
		}

		// Volume kept from the old first track when it is not a camera track, otherwise 50; all
		// old tracks are removed and camera clip audio restored.
		try {
			int musicVolume;
			if (aTempSnds != null)
			{
				//保留第一个配乐的音量
				if(aTempSnds.size()>=1 && !aTempSnds.get(0).isCamera){
					musicVolume = aTempSnds.get(0).musicset_video;
				}else{
					musicVolume = 50;
				}
				aTempSnds.clear();
				mediaDatabase.upCameraClipAudio();
			} else {
				musicVolume = 50;
			}

			//视频静音
			if(mediaDatabase.isVideosMuteExceptSoundArea){
				musicVolume = 0;
			}

			// The theme music spans the whole project, from 0 to this length.
			int mVideoTotalDuration = mediaDatabase.getTotalDuration();

			//主题配乐加入到配乐数组
			if (themeEntity.musicConfig.startsWith("{")
					&& themeEntity.musicConfig.endsWith("}"))
			{
				try {
					JSONObject json=new JSONObject(themeEntity.musicConfig);
					String musicpath = themeEntity.u3dThemePath + json.getString("path");
					File file = new File(musicpath);
					if (file.exists()) {
						int dur=0;
						String themeV = DeviceInfo.getLocaleString();
						String themeL = DeviceInfo.getLanguage();

						// 按地区、语言取配乐名称，最后退回英文
						String musicNameString = "";

						if(!json.isNull(themeV)){
							musicNameString = json.getString(themeV);
						}else if(!json.isNull(themeL)){
							musicNameString = json.getString(themeL);
						}else if(!json.isNull("en")){
							musicNameString = json.getString("en");
						}

						try {
							MediaPlayer player = MediaPlayer.create(
									appContext, Uri.parse(musicpath));
							dur=player.getDuration();
							player.release();
						} catch (Exception e) {
							e.printStackTrace();
							try{
								MediaPlayer mediaPlayer = new MediaPlayer();
								mediaPlayer.setDataSource(musicpath);
								mediaPlayer.prepare();

								dur=mediaPlayer.getDuration();

								mediaPlayer.release();
							}catch (Exception e2){
								e2.printStackTrace();
							}
						}

						if(dur>0){//加入到配乐列表
							mediaDatabase.addClipAudio(musicNameString, musicpath, 0, dur, dur, true, 0, mVideoTotalDuration, false, true);
							mediaDatabase.getSoundList().get(0).musicset_video = musicVolume;
							if(audioService != null){
								audioService.setSoundClips(mediaDatabase.getSoundList());
							}
						}
					}//end file exit
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{ //fx模板
				// A config without braces is a key into the preloaded music table.
				Map moNames = (Map) VideoEditorApplication.getPreloadMusicInfo().get(themeEntity.musicConfig);
				if(moNames!=null){
					String musicpath = StoragePaths.getPreloadMusicDir() + (String) moNames.get("fileName");

					File file = new File(musicpath);
					if (file.exists()) {
						int dur=0;
						dur=Integer.valueOf((String) moNames.get("duration"));
						mediaDatabase.addClipAudio((String) moNames.get("musicName"), musicpath, 0, dur, dur, true, 0, mVideoTotalDuration, false, true);
						mediaDatabase.getSoundList().get(0).musicset_video = musicVolume;
						if(audioService != null){
							audioService.setSoundClips(mediaDatabase.getSoundList());
						}
					}//end file exit
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies a theme returned from the material screen. The theme already applied only resumes
	 * playback. Otherwise the theme music is rebuilt on a worker thread: an unchanged view size
	 * reuses the player (47), a changed one recreates it (45). The audio service then receives the
	 * new sound list.
	 */
	private void applyFxTheme(final int actIndex) {
		// The applied-theme shortcut holds only while fxApply is false.
		if(!fxApply && mediaDatabase.getFxThemeU3DEntity()!=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId==actIndex){
			if(videoPlayer != null && !videoPlayer.isPlaying()){
				togglePlayback(videoPlayer.isPlaying(), true);
			}
			return;
		}

		themeAdapter.setSelectedId(actIndex);

		if(progressDialog == null){
			progressDialog = ProgressWheelDialog.createProgressDialog(EditorOldActivity.this);
		}
		progressDialog.show();

		// The progress dialog shown before this thread starts stays up during the rebuild.
		Thread fxThread = new Thread(new Runnable() {
			@Override
			public void run() {
				applyThemeMusic(actIndex);

				if (videoPlayer != null) {
					int story_index	= clipIndex;
					int story_offset = clipOffset;

					int[] ret = computeViewSize();
					int index = ret[1];
					int offset = ret[2];

					// Same size test as in onThemeItemClick: the statics are the current width and
					// height.
					if((clipIndex==index)&&(clipOffset == offset)){
						if(videoPlayer.isPlaying()){
							videoPlayer.pausePlayback();
							videoPlayer.resetPlayState();
							pauseAllServices();
						}

						needUpMusic = true;
						videoPlayer.seekTo(0.0F);
						videoPlayer.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
						mHandler.sendEmptyMessage(47);

						audioService.setSoundClips(mediaDatabase.getSoundList());
					}else{
						needApplyTheme = true;
						mHandler.sendEmptyMessage(45);
						audioService.setSoundClips(mediaDatabase.getSoundList());
					}
				}
			}
		});

		fxThread.start();
	}

	/**
	 * Disables export for 2000 ms, then handles each request code: most take the returned project
	 * and prepare a reload. curClipIndex -1, clipsReloadNeeded and a zero view size make the next
	 * focus rebuild the preview; the seek bar is refilled and the draft saved.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logInfo("EditorActivity", "onActivityResult===========");
		// Export stays off until the reloaded preview has had time to settle.
		canExport = false;
		invalidateOptionsMenu();
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				canExport = true;
				invalidateOptionsMenu();
			}
		}, 2000);
		switch (requestCode) {
			case 2 :
				// Only these result codes carry a changed project back from the sub-editors.
				if (resultCode == 2 || resultCode == 6 || resultCode == 7 || resultCode == 8 || resultCode == 9) {
					autoPlay = true;
					FxConfig.forceSoftwareRender = false;
					// The returned project replaces the current one completely.
					mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					if (mediaDatabase.getClipArray().size() > 0)
					{
						// curClipIndex -1 and clipsReloadNeeded make the next focus reload the preview and
						// play from clip 0, offset 0.
						curClipIndex = -1;
						clipsReloadNeeded = true;
						playbackStarted = false;
						clipIndex = 0;
						clipOffset = 0;
						mediaDatabase.setCurrentClip(0);
						curClip = mediaDatabase.getCurrentClip();

						mediaDatabase.isExecution = true;
						timelineSeekBar.setList(mediaDatabase);
						timelineSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);

						saveProject();
					}
				}
				break;

			// A filter mode applied to video clips only, followed by a toast.
			case 3 :
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						int selectedFilterId = bundle.getInt("filtermode");

						// The filter mode is set on the project before the null check, so
						// mediaDatabase is expected to exist here.
						mediaDatabase.setmFilterMode(selectedFilterId);
						if (mediaDatabase != null) {
							Iterator<MediaClip> clipIter = mediaDatabase.getClipArray().iterator();
							while (clipIter.hasNext()) {
								MediaClip clip = clipIter.next();
								if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
									clip.setFilterMode(selectedFilterId);
								}
							}
						}

						ResourceToastHelper.showResIdWithDuration(R.string.editor_fx_info, -1, Toast.LENGTH_LONG);
					}
				}
				break;
			// Chooser result. currentLength is the length before the change in ms, used to decide
			// whether the theme music ran to the end.
			case 4 :
				if (data != null) {
					DebugLog.logInfo("cxs", "选取图片返回");
					// The engine's length wins when known; otherwise the project's own total is
					// used.
					int currentLength = 0;
					if (dragOffset > 0) {
						currentLength = (int) (dragOffset * 1000);
					} else if(mediaDatabase !=null){
						currentLength = mediaDatabase.getTotalDuration();
					}

					mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					isEditorToEditor = data.getBooleanExtra("isEditorToChooseToEditor", false);
					DebugLog.logInfo("cxs", "list size = " + mediaDatabase.getClipArray().size());
					// editorMode is switched to "false" once the project holds more than one clip.
					if (editorMode.equals("true")&&mediaDatabase.getClipArray().size()>1) {
						editorMode = "false";
					}
					updateDurationVisibility();

					// Appended clips get the current theme reinitialised without resetting
					// everything else.
					if (EditorChooseActivityTab.isAppendMode && mediaDatabase.getFxThemeU3DEntity()!=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId>0){
						boolean bImageOnly=false;
						if(loadType!=null&&loadType.equals("image")){
							bImageOnly=true;
						} else
						{
							bImageOnly=false;
						}
						mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(),false,bImageOnly,false);
					}
					if (mediaDatabase.getClipArray().size() > 0) {
						int mVideoTotalDuration = mediaDatabase.getTotalDuration();
						if(currentLength ==0)currentLength = mVideoTotalDuration;

						// After an append the project becomes mixed image and video, so the
						// batch-duration button is hidden.
						if (EditorChooseActivityTab.isAppendMode) {
							loadType = "image/video";
							mediaDatabase.load_type = loadType;
							addButton.setVisibility(View.GONE);
							//初始化配乐
							if(mediaDatabase.getFxThemeU3DEntity()!=null&&mediaDatabase.getFxThemeU3DEntity().fxThemeId>0
									&& mediaDatabase.getSoundList() != null
									&& mediaDatabase.getSoundList().size() == 1
									&& !mediaDatabase.getSoundList().get(0).isCamera
									&&mediaDatabase.getSoundList().get(0).isTheme){
								// Example: an old length of 20000 ms and theme music ending at
								// 19900 ms (at least 19850) stretch the music to the new total,
								// say 26000 ms.
								SoundEntity aTemp = mediaDatabase.getSoundList().get(0);
								//如果结束时间超出150ms内则使用最大值
								if(aTemp.gVideoEndTime >= (currentLength - 150))
								{
									mediaDatabase.getSoundList().get(0).gVideoEndTime = mVideoTotalDuration;
								}
							}

						}

						mediaDatabase.setCurrentClip(0);
						curClip = mediaDatabase.getCurrentClip();

						clipsReloadNeeded = true;
						timelineSeekBar.setList(mediaDatabase);

						timelineSeekBar.setMax(mVideoTotalDuration / 1000.0f);

						saveProject();
					}
				}
				break;
			// Painted clips are inserted before a trailing append clip: that clip is removed, the
			// new clips are added, then it is put back at the end.
			case 5 :
				if (data != null) {
					DebugLog.logInfo("cxs", "手绘图片返回");

					int currentLength = 0;
					if (dragOffset > 0) {
						currentLength = (int) (dragOffset * 1000);
					} else if(mediaDatabase !=null){
						currentLength = mediaDatabase.getTotalDuration();
					}
					MediaDatabase tempMedia = (MediaDatabase) data.getSerializableExtra("serializableImgData");

					DebugLog.logInfo("cxs", "list size = " + tempMedia.getClipArray().size());
					// Needs a non-empty clip list, since the last element is read.
					MediaClip append = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
					if (append.isAppendClip)
						mediaDatabase.getClipArray().remove(mediaDatabase.getClipArray().size() - 1);
					else
						append = null;
					// Clips are added by path and clip type from the painted project.
					for(int i = 0; i<tempMedia.getClipArray().size(); i++){
						mediaDatabase.addClip(tempMedia.getClip(i).path, tempMedia.getClip(i).clipType);
					}
					// The append clip returns as the last clip.
					if (append != null)
						mediaDatabase.getClipArray().add(append);

					if (editorMode.equals("true")&&mediaDatabase.getClipArray().size()>1) {
						editorMode = "false";
					}

					if (EditorChooseActivityTab.isAppendMode && mediaDatabase.getFxThemeU3DEntity()!=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId>0){
						boolean bImageOnly=false;
						if(loadType!=null&&loadType.equals("image")){
							bImageOnly=true;
						} else
						{
							bImageOnly=false;
						}
						mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(),false,bImageOnly,false);
					}
					if (mediaDatabase.getClipArray().size() > 0) {
						mediaDatabase.setCurrentClip(0);
						curClip = mediaDatabase.getCurrentClip();

						clipsReloadNeeded = true;
						int mVideoTotalDuration = mediaDatabase.getTotalDuration();

						if(currentLength ==0)currentLength = mVideoTotalDuration;
						timelineSeekBar.setList(mediaDatabase);

						timelineSeekBar.setMax(mVideoTotalDuration / 1000.0f);
						if (EditorChooseActivityTab.isAppendMode && mediaDatabase.getFxThemeU3DEntity()!=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId>0
								&& mediaDatabase.getSoundList() != null
								&& mediaDatabase.getSoundList().size() == 1
								&& !mediaDatabase.getSoundList().get(0).isCamera
								&&mediaDatabase.getSoundList().get(0).isTheme){
							SoundEntity aTemp = mediaDatabase.getSoundList().get(0);
							//如果结束时间超出150ms内则使用最大值
							if(aTemp.gVideoEndTime >= (currentLength - 150))
							{
								mediaDatabase.getSoundList().get(0).gVideoEndTime = mVideoTotalDuration;
							}
						}
						saveProject();
					}
				}
				break;
			// Clip-edit result, also used by transitions and filters. The same reload happens, the
			// duration button is updated, and theme music is stretched by the 150 ms rule.
			case 10:
				if (data != null) {
					int currentLength = 0;
					if (dragOffset > 0) {
						currentLength = (int) (dragOffset * 1000);
					} else if(mediaDatabase !=null){
						currentLength = mediaDatabase.getTotalDuration();
					}
					mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					if (mediaDatabase != null) {
						DebugLog.logInfo("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = " + mediaDatabase.getClipArray().size());
						if (editorMode.equals("true")&&mediaDatabase.getClipArray().size()>1) {
							editorMode = "false";
						}
						if (mediaDatabase.getClipArray().size() > 0) {
							autoPlay = true;
							curClipIndex = -1;
							clipsReloadNeeded = true;
							playbackStarted = false;
							clipIndex = 0;
							clipOffset = 0;
							mediaDatabase.setCurrentClip(0);
							curClip = mediaDatabase.getCurrentClip();

							mediaDatabase.isExecution = true;
							timelineSeekBar.setList(mediaDatabase);
							int mVideoTotalDuration = mediaDatabase.getTotalDuration();
							if(currentLength ==0)currentLength = mVideoTotalDuration;
							timelineSeekBar.setMax(mVideoTotalDuration / 1000.0f);
							updateDurationVisibility();
							if(mediaDatabase.getFxThemeU3DEntity()!=null&&mediaDatabase.getFxThemeU3DEntity().fxThemeId>0
									&& mediaDatabase.getSoundList() != null
									&& mediaDatabase.getSoundList().size() == 1
									&& !mediaDatabase.getSoundList().get(0).isCamera
									&&mediaDatabase.getSoundList().get(0).isTheme){
								SoundEntity aTemp = mediaDatabase.getSoundList().get(0);
								//如果结束时间超出150ms内则使用最大值
								if(aTemp.gVideoEndTime >= (currentLength - 150))
								{
									mediaDatabase.getSoundList().get(0).gVideoEndTime = mVideoTotalDuration;
								}
							}
							// The clip strip's "add" cell: the ways of adding clips are offered.
							if (data.getBooleanExtra("isEditorAddClip", false)) {
								showSelectClipsPopup();
								previewPopup.showAtLocation(previewContainer, Gravity.CENTER, 0, 0);
							}
							saveProject();
						}
					}
				}
				break;
			// Result code 11 carries a new project; it is saved once before and once after the
			// reload.
			case 11:
				if (resultCode == 11) {
					autoPlay = true;
					mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					saveProject();
					if (mediaDatabase.getClipArray().size() > 0) {
						curClipIndex = -1;
						clipsReloadNeeded = true;
						playbackStarted = false;
						clipIndex = 0;
						clipOffset = 0;
						mediaDatabase.setCurrentClip(0);
						curClip = mediaDatabase.getCurrentClip();

						mediaDatabase.isExecution = true;
						timelineSeekBar.setList(mediaDatabase);
						timelineSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);

						saveProject();
					}
				}
				break;
			// Music picker result. The new track comes from a returned item with its project, or
			// from a cancel that left a selection in MusicActivityNew.selectedSound. A mute result
			// instead brings only the project and isVideosMute.
			case 12:
				SoundEntity cTemp = null;
				// The mute-flag result changes only the mute state, with no new track.
				if(data != null && data.getBooleanExtra("isVideosMuteFlag", false)) {
	                mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
	                mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute", false);
				}else if(data != null && !data.getBooleanExtra("isVideosMuteFlag", false)){
	                cTemp = (SoundEntity) data.getSerializableExtra("item");
	                mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
				}else if(data == null && resultCode == RESULT_CANCELED){
					if(MusicActivityNew.selectedSound != null){
						cTemp = MusicActivityNew.selectedSound;
						MusicActivityNew.selectedSound = null;
					}
				}

				// A new track replaces all music and restores camera audio first.
				if (mediaDatabase != null && cTemp != null) {
	                if(mediaDatabase.getSoundList() != null){
	                    mediaDatabase.getSoundList().clear(); //先删掉
	                    mediaDatabase.upCameraClipAudio();
	                }

					cTemp.gVideoStartTime = 0;
					// The track spans 0 to the total duration. When that is 0, the engine's
					// duration in seconds times 1000 is used, or dragOffset.
					cTemp.gVideoEndTime = mediaDatabase.getTotalDuration();
			        if(cTemp.gVideoEndTime == 0){
			        	if(clipManager != null && clipManager.getFxData() != null){
			        	    cTemp.gVideoEndTime = (int) (clipManager.getFxData().getDurationSeconds() * 1000);
			        	}else{
			        		if(dragOffset > 0)cTemp.gVideoEndTime = (int) (dragOffset * 1000);
			        	}
			        }

	                mediaDatabase.addSoundEntity(cTemp);
				}

				if(mediaDatabase != null && mediaDatabase.getClipArray().size()>0){
					autoPlay = true;
					curClipIndex = -1;
					clipsReloadNeeded = true;
					playbackStarted = false;
					clipIndex = 0;
					clipOffset = 0;
					mediaDatabase.setCurrentClip(0);
					curClip = mediaDatabase.getCurrentClip();

					mediaDatabase.isExecution = true;
					timelineSeekBar.setList(mediaDatabase);
					timelineSeekBar.setMax(mediaDatabase.getTotalDuration()/1000.0f);

					saveProject();
				}
				// The volume bar and the music row reflect the first remaining track, or show the
				// add row when there is none.
				if(mediaDatabase!=null && mediaDatabase.getSoundList()!= null && mediaDatabase.getSoundList().size() > 0){
					updateVolumeControls(mediaDatabase.getSoundList().get(0));
	            }else{
	            	updateVolumeControls(null);
	            }
	            //显示当前配乐的信息
				if(mediaDatabase!=null && mediaDatabase.getSoundList()!= null && mediaDatabase.getSoundList().size() > 0){
					addMusicLayout.setVisibility(View.GONE);
					fxPanel.setVisibility(View.VISIBLE);
					soundDurationView.setVisibility(View.VISIBLE);
					soundDurationLayout.setVisibility(View.VISIBLE);
					SoundEntity fxEntity = mediaDatabase.getSoundList().get(0);
					soundNameView.setText(fxEntity.name);
					soundDurationView.setText(SystemUtility.getTimeMinSecFormt(fxEntity.duration));
				}else{
					addMusicLayout.setVisibility(View.VISIBLE);
					fxPanel.setVisibility(View.GONE);
					soundDurationView.setVisibility(View.GONE);
					soundDurationLayout.setVisibility(View.GONE);
				}
				// 46 hands the sounds to the engine with the project's mute state (44 unmutes).
				Message msg = new Message();
				msg.what = 46;
				mHandler.sendMessage(msg);
				break;
			case 13:
					// Settings completed: zero view size, reload and theme reapply flags, and the
					// global background code copied into the project.
					if(data != null && data.getBooleanExtra("is_complete_setting_video", false)){
						int storyIndex = 0;
						int storyOffset = 0;
						clipIndex = storyIndex;
						clipOffset = storyOffset;
						clipsReloadNeeded = true;
						needApplyTheme=true;
						mediaDatabase.background_color = FxConfig.backgroundCode;

						mediaDatabase.setCurrentClip(0);
						// backgroundCode 1 sets backgroundColor to -1, and 2 or 3 set it to black.
						if(FxConfig.backgroundCode == 1)FxConfig.backgroundColor = -1;
							else if(FxConfig.backgroundCode == 2)FxConfig.backgroundColor = Color.BLACK;
								else if(FxConfig.backgroundCode == 3)FxConfig.backgroundColor = Color.BLACK;
						FxConfig.debugLogging = true;

						saveProject();
					}else{
						 // On cancel, backgroundCode is restored from the project's saved
						 // background_color.
						 needApplyTheme = false;
		                  FxConfig.backgroundCode = mediaDatabase.background_color;
					}
				break;
			// The material screen returns the theme id to apply; 0 when missing.
			case 14:
					if(data != null){
					    final int actIndex = data.getIntExtra("apply_new_theme_id", 0);
					    applyFxTheme(actIndex);
					}
					playbackStarted = false;
				break;
			// The full-screen preview returns the project only with result code 15.
			case 15:
				if (resultCode == 15) {
					autoPlay = true;
					mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					if (mediaDatabase.getClipArray().size() > 0) {
						curClipIndex = -1;
						clipsReloadNeeded = true;
						playbackStarted = false;
						clipIndex = 0;
						clipOffset = 0;
						mediaDatabase.setCurrentClip(0);
						curClip = mediaDatabase.getCurrentClip();

						mediaDatabase.isExecution = true;
						timelineSeekBar.setList(mediaDatabase);
						timelineSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
					}
				}
				break;
			// exportend defaults to true when data exists and false when it does not: true
			// finishes this screen, false refreshes the view.
			case 16:
				boolean exportend=false;
				if(data!=null){
					 exportend=data.getBooleanExtra("exportend", true);
				}
				if(exportend){
					finish();
				}else{
					refreshView();
				}
				break;
			default :
				break;
		}
	}
    private boolean isAutoSave;
    private boolean isDestroying;
    int lastSelectedIndex;

    /**
     * A bound service is started again and relinked to the player. Otherwise binding starts, and
     * onServiceConnected does the setup and starts playing.
     */
    private synchronized void startAudioService() {
        if (audioService != null) {
            audioService.startPlay();
            audioService.setPlayerController(videoPlayer);
        } else {
            bindService(new Intent(this, AudioClipService.class), audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Voice counterpart of startAudioService.
     */
    private synchronized void startVoiceService() {
        if (voiceService != null) {
            voiceService.startPlay();
            voiceService.setTimelineController(videoPlayer);
        } else {
            bindService(new Intent(this, VoiceClipService.class), voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Sound-effect counterpart of startAudioService.
     */
    private synchronized void startFxService() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setRenderView(videoPlayer);
        } else {
            bindService(new Intent(this, FxSoundService.class), fxConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops playback, sets the field to null and unbinds, so the next start binds afresh;
     * exceptions are printed.
     */
    private synchronized void stopAudioService() {
        if (audioService != null) {
            try {
                audioService.stopPlay();
                audioService = null;
                unbindService(audioConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopVoiceService() {
        if (voiceService != null) {
            try {
                voiceService.stopPlay();
                voiceService = null;
                unbindService(voiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopFxService() {
        if (fxSoundService != null) {
            try {
                fxSoundService.stopPlay();
                fxSoundService = null;
                unbindService(fxConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The three start, stop and pause helpers act on music, voice and sound effects in that order.
     */
    private synchronized void startAllServices() {
        startAudioService();
        startVoiceService();
        startFxService();
    }

    /**
     * Stopping unbinds, unlike pauseAllServices, which keeps the bindings.
     */
    private synchronized void stopAllServices() {
        stopAudioService();
        stopVoiceService();
        stopFxService();
    }

    /**
     * Pauses whichever services are bound; unbound ones are skipped.
     */
    private synchronized void pauseAllServices() {
        if (audioService != null) {
            audioService.pausePlay();
        }
        if (voiceService != null) {
            voiceService.pausePlay();
        }
        if (fxSoundService != null) {
            fxSoundService.pausePlay();
        }
    }

    // state 0 starts the sound services, state 1 pauses them
    private synchronized void updateServicesState(int state) {
        // Every call first moves each bound service to the player time in ms, with its playing
        // flag; other states such as -1 do only that.
        if (audioService != null) {
            audioService.seekAudio2((int) (videoPlayer.getCurrentTime() * 1000), videoPlayer.isPlaying());
        }
        if (voiceService != null) {
            voiceService.updatePosition((int) (videoPlayer.getCurrentTime() * 1000), videoPlayer.isPlaying());
        }
        if (fxSoundService != null) {
            fxSoundService.seekAudio((int) (videoPlayer.getCurrentTime() * 1000), videoPlayer.isPlaying());
        }

        // State 0 may bind services that are not yet bound.
        switch (state) {
            case 0:
                startAllServices();
                break;
            case 1:
                pauseAllServices();
                break;
        }
    }

    /**
     * Skipped during export. With clipsChanged the player is released and removed, so the return
     * rebuilds it; otherwise a playing preview is paused and isExporting records that it was
     * playing. The wake lock is released and rendering disabled; the player is also released when
     * finishing or while isDestroying.
     */
    @Override
    protected void onPause() {
        super.onPause();

        DebugLog.logInfo("VIDEOEDIT", "EditorActivity onPause");
        canShowDialog = false;
        isAutoSave = true;
        TraceUtil.trace("EditorActivity onPause before:");
        // During export nothing is paused, so encoding continues while the screen is in the
        // background.
        if (!isEditMode) {
            // Sub-editors set clipsChanged before opening, so their return always rebuilds the
            // player.
            if (clipsChanged) {
                if (videoPlayer != null) {
                    startPlayback();
                    previewContainer.removeView(videoPlayer.getView());
                    videoPlayer.release();
                    videoPlayer = null;
                }
                playButton.setVisibility(View.GONE);
            } else {
                // isExporting records whether the preview was playing.
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    isExporting = true;
                    videoPlayer.pausePlayback();
                    videoPlayer.resetPlayState();
                    pauseAllServices();
                } else {
                    isExporting = false;
                }
            }
            // Releasing a lock that is not held would throw, so isHeld is checked first.
            try {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rendering stops while the screen is hidden.
            if (videoPlayer != null) {
                videoPlayer.setRenderEnabled(false);
                if (isFinishing() || isDestroying) {
                    videoPlayer.release();
                }
            }
            TraceUtil.trace("EditorActivity onPause after:");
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

    /**
     * Clears the throttle and registers as the active editor. Outside export it acquires the wake
     * lock; when the view size is known and nothing was edited, loaded, chosen or exported, it
     * recreates clipManager if needed and auto plays unless the watermark dialog is up. Rendering
     * is enabled again, a return from the theme download starts playback, and the watermark state
     * is checked.
     */
    @Override
    public void onResume() {
        super.onResume();
        FxConfig.checkedFlag = false;
        clickThrottleActive = false;
        VideoEditorApplication.getInstance().activeEditor = this;
        DebugLog.logInfo("TimeTag", "EditorActivity.onResume begin");
        DebugLog.logInfo("EditorActivity", "onResume=====");
        TraceUtil.trace("EditorActivity onResume before:");
        if (!isEditMode) {
            if (wakeLock != null) {
                wakeLock.acquire();
            }
            // The empty branch covers every case in which a reload or another screen will decide
            // playback.
            if (clipIndex == 0 || clipOffset == 0 || clipsChanged || isLoading || EditorChooseActivityTab.isFromChooseTab || exportDialog != null && exportDialog.isShowing()) {
            } else {
                // Recreating clipManager here does not post a reset message, unlike
                // changeGlViewSize.
                if (clipManager == null && videoPlayer != null) {
                    videoPlayer.setRenderRange(0, mediaDatabase.getClipArray().size() - 1);
                    clipManager = new FxDataManager(this, videoPlayer, uiHandler2);
                }
                // The watermark dialog keeps the preview paused.
                if (exportDialog3 != null && exportDialog3.isShowing()) {
                    autoPlay = false;
                } else {
                    autoPlay = true;
                }
                if (!isEditMode
                        && autoPlay
                        && !videoPlayer.isPlaying()) {
                    togglePlayback(videoPlayer.isPlaying(), true);
                }
            }
            if (videoPlayer != null) {
                videoPlayer.setRenderEnabled(true);
            }
            // Returning from the theme download screen plays the preview once.
            if (isLoading) {
                if (videoPlayer != null && !videoPlayer.isPlaying()) {
                    togglePlayback(videoPlayer.isPlaying(), true);
                }
                isLoading = false;
            }
            TraceUtil.trace("EditorActivity onResume after:");
            DebugLog.logInfo("TimeTag", "EditorActivity.onResume end");
            updateWatermarkState();
        }
    }

    /**
     * After the ad add-on is installed, the watermark button is hidden, its dialog dismissed and a
     * success toast shown once, remembered by setMarkRemove.
     */
    private void updateWatermarkState() {
        if (UserInfoPreferences.isAdInstalled(appContext)) {
            actionButton.setVisibility(View.GONE);
            if (exportDialog3 != null) {
                if (exportDialog3.isShowing())
                    exportDialog3.dismiss();
                exportDialog3 = null;
            }
            if (!UserInfoPreferences.isMarkRemove(appContext)) {
                ResourceToastHelper.show(getString(R.string.remove_watermark_success));
                UserInfoPreferences.setMarkRemove(appContext, true);
            }
        }
    }

    /**
     * Outside export: rendering is disabled, the last surface is reset when lockAspect is set, and
     * every sound service is stopped and unbound.
     */
    @Override
    public void onStop() {
        DebugLog.logInfo("TimeTag", "EditorActivity.onStop begin");
        super.onStop();
        if (!isEditMode) {
            if (videoPlayer != null) {
                videoPlayer.setRenderEnabled(false);
                if (true == FxConfig.lockAspect) {
                    if (videoPlayer.getView() != null) {
                        HLRenderThread.resetLastSurface();
                    }
                }
            }
            TraceUtil.trace("EditorActivity onStop before:");
            DebugLog.logInfo("VIDEOEDIT", "EditorActivity onStop");
            stopAllServices();
            DebugLog.logInfo("ClearVideoPath", "EditorActivity.onStop");
            TraceUtil.trace("EditorActivity onStop after:");
            DebugLog.logInfo("TimeTag", "EditorActivity.onStop end");
        }
    }

    /**
     * Returns true for a call less than 1000 ms after the last accepted one; only accepted calls
     * move lastClickTime. Taps at 0, 400 and 1200 ms: 400 is rapid, and 1200 is 1200 ms after 0,
     * so it is accepted.
     */
    public boolean isRapidClick() {
        boolean isRapid = false;
        long time = System.currentTimeMillis();
        long timeDifference = time - lastClickTime;

        if (0 < timeDifference && timeDifference < 1000) {
            isRapid = true;
        } else {
            lastClickTime = time;
        }
        return isRapid;
    }

    // Returns {clip type, view width, view height}
    private int[] computeViewSize(){
        // Works out the preview size from the clips' shapes and the project mode. It starts from
        // the container size saved on focus, caps to the screen, then reshapes for themes, title
        // folds or timeline effects.
        int resultVideoWidth = 0;
        int resultVideoHeight = 0;
        if (mediaDatabase == null){
            return new int[]{0,clipIndex,clipOffset};
        }
        ArrayList<MediaClip> mediaClipArray = mediaDatabase.getClipArray();
        if (mediaClipArray == null) {
            return new int[]{0,clipIndex,clipOffset};
        }
        int tempWidth = clipIndex;
        int tempHeight = clipOffset;

        // getClipType returns {type, list of clip sizes as GeometryRect, 1080p flag}.
        Object[] objArray = mediaDatabase.getClipType();
        int clipType = (Integer) objArray[0];
        ArrayList<GeometryRect> clipRects = (ArrayList<GeometryRect>) objArray[1];
        isClip1080p = (Boolean) objArray[2];
        int videoModeNum = mediaDatabase.videoMode;
        // videoMode -1, or a theme above id 1 without square support, takes the mode from the clip
        // type: types 0 and 1 give wide, 2 vertical, 3 square.
        if (videoModeNum == -1
                || (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !mediaDatabase
                .getIsThemeSupportSize(3))) {
            switch (clipType) {
                case 0:
                    videoModeNum = 0;
                    break;
                case 1:
                    videoModeNum = 0;
                    break;
                case 2:
                    videoModeNum = 2;
                    break;
                case 3:
                    videoModeNum = 1;
                    break;
            }
        }
        // The derived mode is stored on the project only when no theme is set.
        if(null==mediaDatabase.getFxThemeU3DEntity()||mediaDatabase.getFxThemeU3DEntity().fxThemeId<=0){
            mediaDatabase.videoMode = videoModeNum;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);
        mediaClipArray.size();
        // Any mode other than 0 to 2 keeps the current width and height.
        switch (videoModeNum) {
            case 0: {
                // Wide with clip type 2: screen wide at 16:9, so 1080 gives 1080×607. Otherwise
                // the width is the container width and the height follows the widest clip.
                if (clipType == 2) {
                    tempWidth = screenWidth;
                    tempHeight = screenWidth * 9 / 16;
                    break;
                }
                FxConfig.showGrid = true;
                tempWidth = counterB;
                int size = clipRects.size();
                if (size != 0) {
                    float tmp = 0.0f;
                    int copyI = 0;
                    for (int i = 0; i < size; i++) {
                        GeometryRect rect1 = clipRects.get(i);
                        // The widest clip is the one with the largest width to height ratio among
                        // rects with index 0 and a nonzero width.
                        if (rect1.startX != 0 && rect1.index == 0) {
                            float ratio = rect1.startX * 1.0f / rect1.startY;
                            if (ratio > tmp) {
                                tmp = ratio;
                                copyI = i;
                            }
                        }
                    }
                    GeometryRect rect = clipRects.get(copyI);
                    // forces the GL view to be rebuilt
                    lastSelectedIndex = -1;
                    if (rect.startX != 0) {
                        tempHeight = rect.startY * tempWidth / rect.startX;
                    }
                    // Example: container width 1080 and a widest clip of 1440×1080 give a height
                    // of 810. A result flatter than 16:9 is replaced by 16:9 of the screen width.
                    if (tempHeight / (float) tempWidth < 0.5625) {
                        tempHeight = screenWidth * 9 / 16;
                    }
                }
                break;
            }
            // Square: both sides equal the screen width.
            case 1:
                tempWidth = tempHeight = screenWidth;
                FxConfig.showGrid = false;
                FxConfig.debugLogging = true;
                break;
            // Vertical: the height is the container height and the width follows the widest clip.
            // A 1200 tall container and a 1080×1920 clip give 1080×1200/1920 = 675.
            case 2: {
                FxConfig.showGrid = true;
                tempHeight = counterA;
                int size = clipRects.size();
                if (size != 0) {
                    float tmp = 0.0f;
                    int copyI = 0;
                    for (int i = 0; i < size; i++) {
                        GeometryRect rect1 = clipRects.get(i);
                        if (rect1.startY != 0) {
                            float ratio = rect1.startX * 1.0f / rect1.startY;
                            if (ratio > tmp) {
                                tmp = ratio;
                                copyI = i;
                            }
                        }
                    }
                    GeometryRect rect = clipRects.get(copyI);
                    // forces the GL view to be rebuilt
                    lastSelectedIndex = -1;
                    // A zero width keeps the current width.
                    tempWidth = rect.startX == 0 ? tempWidth : rect.startX * tempHeight / rect.startY;
                }
                break;
            }
            default:
                break;
        }
        // No side may exceed the screen.
        if (tempWidth > screenWidth) {
            tempWidth = screenWidth;
        }
        if (tempHeight > screenHeight) {
            tempHeight = screenHeight;
        }

        // Themes above id 1 use the full screen width and snap by aspect ratio: up to 10:9 square
        // (or 4:3 without square support), up to 14:9 4:3, otherwise 16:9. With a 1080 screen, 4:3
        // gives 1080×810.
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            float clipRatio = tempWidth / (float) tempHeight;
            tempWidth = screenWidth;
            if (clipRatio <= 10.0 / 9.0) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    FxConfig.debugLogging = true;
                    tempHeight = tempWidth;
                } else {
                    tempHeight = (int) (tempWidth * 3.0 / 4);
                    FxConfig.debugLogging = true;
                }
            } else if (clipRatio <= 14.0 / 9.0) {
                tempHeight = (int) (tempWidth * 3.0 / 4);
                FxConfig.debugLogging = true;
            } else {
                tempHeight = (int) (tempWidth * 9.0 / 16);
                FxConfig.debugLogging = true;
            }
        } else if (!mediaDatabase.squareModeEnabled
                && mediaDatabase.videoMode != 1
                && mediaDatabase.titleEntity != null
                && mediaDatabase.titleEntity.foldSize > 0) {
            // Titles with a fold size snap the same way, but foldSize 1 forces a square. 4:3 and
            // 16:9 fall back to square when the title folder has no 4 or 16 subfolder.
            float clipRatio = tempWidth / (float) tempHeight;
            tempWidth = screenWidth;
            if (mediaDatabase.titleEntity.foldSize == 1 && tempWidth != tempHeight) {
                FxConfig.debugLogging = true;
                tempHeight = tempWidth;
            } else {
                if (clipRatio <= 10.0 / 9.0) {
                    FxConfig.debugLogging = true;
                    tempHeight = tempWidth;
                } else if (clipRatio <= 14.0 / 9.0) {
                    tempHeight = (int) (tempWidth * 3.0 / 4);
                    FxConfig.debugLogging = true;
                    // The folder is the theme path with "4" appended.
                    File fold43 = new File(mediaDatabase.titleEntity.themeFilePath
                            + "4");
                    if (!fold43.isDirectory()) {
                        tempHeight = tempWidth;
                    }

                } else {
                    tempHeight = (int) (tempWidth * 9.0 / 16);
                    FxConfig.debugLogging = true;
                    File fold169 = new File(mediaDatabase.titleEntity.themeFilePath
                            + "16");
                    if (!fold169.isDirectory()) {
                        tempHeight = tempWidth;
                    }
                }
            }
        } else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            // With timeline effects, both sides start at the screen width, then 4:3 or 16:9 shrink
            // the height: 1080 gives 1080×810 or 1080×607.
            float clipRatio = tempWidth / (float) tempHeight;
            tempHeight = screenWidth;
            if (clipRatio <= 10.0 / 9.0) {
                FxConfig.debugLogging = true;
                tempWidth = tempHeight;
            } else if (clipRatio <= 14.0 / 9.0) {
                FxConfig.debugLogging = true;
                tempWidth = tempHeight;
                tempHeight = (int) (tempHeight * 3.0 / 4);
            } else {
                FxConfig.debugLogging = true;
                tempWidth = tempHeight;
                tempHeight = (int) (tempHeight * 9.0 / 16);
            }
        }
        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        resultVideoWidth = tempWidth;
        resultVideoHeight = tempHeight;
        return new int[]{clipType,resultVideoWidth,resultVideoHeight};
    }

    private void refreshView(){
        changeGlViewSize(false);
    }

    /**
     * Applies computeViewSize to the statics clipIndex (width) and clipOffset (height). The player
     * is rebuilt when forced, when the view mode changed or when there is none. clipManager is
     * always recreated, which posts 9 with a data change or 8 without.
     */
    private void changeGlViewSize(boolean hasDataChange) {
        int[] clipsInfo = this.computeViewSize();
        int viewModeNum = clipsInfo[0];
        EditorOldActivity.clipIndex = clipsInfo[1];
        EditorOldActivity.clipOffset = clipsInfo[2];
        // With an unchanged mode the shared media state is cleared but the player is kept.
        if (lastSelectedIndex == viewModeNum) {
            MediaPin.clear();
        }
        // A rebuild stops and removes the old player, resets FxManager and creates a new
        // DisplayConfig at the computed size.
        if (forceRebuild || lastSelectedIndex != viewModeNum || videoPlayer == null) {
            forceRebuild = false;
            if (videoPlayer != null) {
                startPlayback();
                previewContainer.removeView(videoPlayer.getView());
                videoPlayer.release();
                videoPlayer = null;
            }
            DebugLog.logInfo("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
            FxManager.init();
            clipManager = null;
            // The new player reports to uiHandler2, so its callbacks arrive as the messages
            // handled above.
            videoPlayer = new DisplayConfig(this, uiHandler2);
            DebugLog.logInfo("EditorActivity", "changeGlViewSizeDynamic myViewWidth2:"
                    + EditorOldActivity.clipIndex + " myViewHeight2:" + EditorOldActivity.clipOffset);
            RelativeLayout.LayoutParams para;
            para = new RelativeLayout.LayoutParams(EditorOldActivity.clipIndex, EditorOldActivity.clipOffset);
            videoPlayer.getView().setLayoutParams(para);
            FxManager.setScreenSize(EditorOldActivity.clipIndex, EditorOldActivity.clipOffset);
            videoPlayer.getView().setVisibility(View.VISIBLE);
            // On larger screens the corner button is 28 dp, at the view's bottom left, offset by
            // half the free space: (screenWidth minus width) / 2 + 7 dp.
            if (VideoEditorApplication.getScreenWidth(appContext, true)
                    * VideoEditorApplication.screenHeight >= 1280 * 300) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        DisplayUtil.dpToPx(appContext, 28),
                        DisplayUtil.dpToPx(appContext, 28));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.setMargins(
                        (screenWidth - EditorOldActivity.clipIndex) / 2 + DisplayUtil.dpToPx(appContext, 7),
                        0,
                        0,
                        (screenWidth - EditorOldActivity.clipOffset) / 2 + DisplayUtil.dpToPx(appContext, 6));
                cornerButton.setLayoutParams(layoutParams);
            }
            // With interstitials allowed, the watermark button is sized by screen type and placed
            // at the view's top right on one screen size and its bottom right otherwise.
            if (ProVersion.canShowInterstitial(appContext)) {
                RelativeLayout.LayoutParams layoutParams = null;
                if (VideoEditorApplication.isWideScreen())
                    layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(appContext, 51),
                            DisplayUtil.dpToPx(appContext, 28));
                else
                    layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(appContext, 92),
                            DisplayUtil.dpToPx(appContext, 38));
                // The 640×240 product selects the top placement.
                if (VideoEditorApplication.getScreenWidth(appContext, true)
                        * VideoEditorApplication.screenHeight == 640 * 240) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.setMargins(
                            0,
                            (screenWidth - EditorOldActivity.clipOffset) / 2 + DisplayUtil.dpToPx(appContext, 6),
                            (screenWidth - EditorOldActivity.clipIndex) / 2 + DisplayUtil.dpToPx(appContext, 7),
                            0);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.setMargins(
                            0,
                            0,
                            (screenWidth - EditorOldActivity.clipIndex) / 2 + DisplayUtil.dpToPx(appContext, 7),
                            (screenWidth - EditorOldActivity.clipOffset) / 2 + DisplayUtil.dpToPx(appContext, 6));
                }
                actionButton.setLayoutParams(layoutParams);
                actionButton.setVisibility(View.VISIBLE);
            }
            // drop the clip zoom values when the view size changed noticeably
            if (counterD != 0 && mediaDatabase != null
                    && (counterD != EditorOldActivity.clipIndex || bottomMargin != EditorOldActivity.clipOffset)
                    && (counterD - counterD % 16 != EditorOldActivity.clipIndex - EditorOldActivity.clipIndex % 16
                    || bottomMargin != EditorOldActivity.clipOffset
                    && Math.abs(bottomMargin - EditorOldActivity.clipOffset) >= 125
                    || EditorOldActivity.clipIndex == EditorOldActivity.clipOffset
                    || counterD == bottomMargin)) {
                // Example: the previous size 1080×607 and the new 1080×1080 differ in height by
                // 473, at least 125, so the zoom values are cleared.
                mediaDatabase.clearClipZoomValue();
            }
            // The container holds only the player view; the panels are brought back in front of
            // it.
            previewContainer.removeAllViews();
            previewContainer.addView(videoPlayer.getView());
            bottomPanel.bringToFront();
            bottomBar.bringToFront();
            lastSelectedIndex = viewModeNum;
        } else {
            clipManager = null;
        }
        DebugLog.logInfo("OpenGL", "changeGlViewSizeDynamic" + " " + "width:"
                + EditorOldActivity.clipIndex + " " + "height:" + EditorOldActivity.clipOffset);
        // Remember this size for the zoom check on the next rebuild.
        counterD = EditorOldActivity.clipIndex;
        bottomMargin = EditorOldActivity.clipOffset;
        // The view may not be laid out yet; a zero measured size falls back to the computed one.
        glWidth = videoPlayer.getView().getWidth() == 0 ? EditorOldActivity.clipIndex
                : videoPlayer.getView().getWidth();
        glHeight = videoPlayer.getView().getHeight() == 0 ? EditorOldActivity.clipOffset
                : videoPlayer.getView().getHeight();
        // Always true here, because both branches above leave clipManager null.
        if (clipManager == null) {
            videoPlayer.setRenderRange(0, mediaDatabase.getClipArray().size() - 1);
            clipManager = new FxDataManager(this, videoPlayer, uiHandler2);
            DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message message = new Message();
            message.what = hasDataChange ? 9 : 8;
            uiHandler2.sendMessage(message);
        }
    }

	int glWidthEditor;
	int glHeightEditor;

	private int gridOffset;
	private int batchType;
	private int batchSeekValue;
	private int batchClipDuration;
	private PopupWindow previewPopup;

	boolean hasSpecialTheme2;

	/**
	 * The first focus after a reload reads the container size into counterB (width) and counterA
	 * (height), marks the screen as focused and rebuilds the preview, as a data change when a
	 * theme above id 1 is set. It also registers the event listener once, shows the clip-deleted
	 * tip, and 300 ms later shows the first-run guidance.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		DebugLog.logInfo("TimeTag", "onWindowFocusChanged begin");
		DebugLog.logInfo("EditorActivity", "onWindowFocusChanged=============="
				+ hasFocus);
		// Set on every focus change, including focus loss.
		this.canShowDialog = true;
		if (hasFocus) {
			// Only one reload per clipsReloadNeeded; later focus changes skip this block.
			if (this.clipsReloadNeeded) {
				this.clipsReloadNeeded = false;
				this.glWidth = this.previewContainer.getWidth();
				this.glHeight = this.previewContainer.getHeight();
				this.counterA = this.glHeight;
				this.counterB = this.glWidth;
				if (this.videoPlayer != null) {
					this.glWidth = this.videoPlayer.getView().getWidth();
					this.glHeight = this.videoPlayer.getView().getHeight();
				}
				// Messages 8 and 9 and handlePlayState(4) start working from here on.
				isHighlighted = true;

				DebugLog.logInfo("EditorActivity",
						"onWindowFocusChanged glOriginWidth:" + this.counterB
								+ " glOriginHeight:" + this.counterA);

				// Themes above id 1 rebuild as a data change (message 9); others use message 8.
				if (this.mediaDatabase.getFxThemeU3DEntity() != null
						&& this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
					changeGlViewSize(true);
				} else {
					changeGlViewSize(false);
				}
				// Play the project through once, then start the export
				if (VideoEditorApplication.isAutoTest) {
					this.clipStartIndex = 0;
					if (this.mediaDatabase.getClipArray().size() > 0) {
						selectClipAt(0, false);
						this.timelineSeekBar.setMax(this.mediaDatabase
								.getTotalDuration() / 1000.0f);
					}
					// Timing: play starts after 3000 ms, and the export starts the project's total
					// duration plus 5000 ms after that, so a 20 s project exports about 25 s
					// later.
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

				// The listener is created and registered only once per instance.
				if (editorEventListener == null) {
					editorEventListener = new EditorEventListener();
					registerEvents();
				}

				// The tip is shown once, then the flag is cleared.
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

			EditorChooseActivityTab.cameraClipAdded = false;
			DebugLog.logInfo("TimeTag", "onWindowFocusChanged end");
			// The theme list's special-theme marker is refreshed on each focus while it is
			// visible.
			if (themeListView != null && themeListView.getVisibility() == View.VISIBLE){
				themeAdapter.setShowCount(hasSpecialTheme2);
				themeAdapter.notifyDataSetChanged();
			}
			// The guidance runs once per instance: the theme-edit tip when the popup preference is
			// off, otherwise the three-step tour.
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

	/**
	 * Stops the sound services, releases the shared media player, recycles the transparency bitmap
	 * and dismisses the loading dialog; the shared media state is cleared unless the export mode
	 * is 4.
	 */
	@Override
	protected void onDestroy() {
		DebugLog.logInfo("TimeTag", "EditorActivity.onDestroy begin");

		// Unbinding here releases the services even if onStop was skipped during export.
		stopAllServices();

		MediaPin.releaseMediaPlayer();

		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		dismissLoadingDialog();
		super.onDestroy();
		DebugLog.logInfo("ClearVideoPath", "EditorActivity.onDestroy");
		// Mode 4 hands the project to ShareActivity, so its shared media state is kept.
		if (EditorStateHolder.getExportMode() != 4) {
			MediaPin.clear();
		}
		DebugLog.logInfo("TimeTag", "EditorActivity.onDestroy end");
	}

	/**
	 * Builds the add-clip popup but does not show it; onActivityResult shows it centred after
	 * building it. Both rows dismiss it after opening their screen (requests 5 and 4).
	 */
	private void showSelectClipsPopup() {
		LayoutInflater layoutInflater = LayoutInflater.from(appContext);
		final LinearLayout contentView = (LinearLayout) layoutInflater.inflate(R.layout.popup_select_clips_editor, null);
		RelativeLayout relBlankClips = (RelativeLayout) contentView.findViewById(R.id.rl_paint_clips_editor);
		RelativeLayout relSelectClips = (RelativeLayout) contentView.findViewById(R.id.rl_select_clips_editor);
		int popw = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_width);
		int poph = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_height);

		// Focusable with a transparent background, so a touch outside dismisses it.
		previewPopup = new PopupWindow(contentView, popw, poph, true);
		previewPopup.setAnimationStyle(R.style.select_clips_menu_animation);
		previewPopup.setFocusable(true);
		previewPopup.setTouchable(true);
		previewPopup.setOutsideTouchable(true);
		previewPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Painting passes glWidthEditor and glHeightEditor, while the chooser passes the
				// project.
				switch (v.getId()) {
				case R.id.rl_paint_clips_editor: {
					DebugLog.logInfo("cxs", "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
					Intent intent = new Intent();
					intent.setClass(appContext, PaintNewClipActivity.class);
					intent.putExtra("type", "isFromEditorActivity");
					intent.putExtra("glWidthEditor",glWidthEditor);
					intent.putExtra("glHeightEditor",glHeightEditor);
					intent.putExtra("clips_number",mediaDatabase.getClipArray().size());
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
					intent.putExtra("momentType",
							(mediaDatabase.squareModeEnabled == true || 
							mediaDatabase.videoMode == 1) ? true : false);
					intent.putExtra("editortype", "editor_video");
					intent.putExtras(data);
					startActivityForResult(intent, 4);
					break;
				}
				}
				previewPopup.dismiss();
			}
		};
		relBlankClips.setOnClickListener(listener);
		relSelectClips.setOnClickListener(listener);

	}

	/**
	 * Makes index the current clip when it is in range, falling back to clip 0 if the project
	 * returns no clip. Out-of-range indexes change nothing.
	 */
	public void selectClipAt(int index, boolean fromUser) {
		if (this.mediaDatabase == null) {
			return;
		}
		// An index equal to the list size or larger is ignored.
		if (index < this.mediaDatabase.getClipArray().size()) {
			this.mediaDatabase.setCurrentClip(index);
			this.currentClip = this.mediaDatabase.getCurrentClip();
			if (this.currentClip == null) {
				this.mediaDatabase.setCurrentClip(0);
				this.currentClip = this.mediaDatabase.getCurrentClip();
			}
			// fromUser false also moves the sound services to the player time.
			if (!fromUser) {
				updateServicesState(-1);
			}
			this.mediaDatabase.isExecution = true;
		}
	}

	private void requestStopExport() {
		// A second request within two seconds of the first one stops the export
		if (this.isDestroying) {
			// Armed by a first request; the abort matches exportState: 1 stops muxing, 0 stops the
			// software encoder or ends the hardware encode.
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
			// The abort flag makes message 24 delete the partial file instead of sharing it.
			this.exportAborted = true;
			DebugLog.logInfo("cxs", "OUTPUT_STOP_EXPORTING");
			if (true == FxConfig.lockAspect) {
				HLRenderThread.stopRender();
				HLRenderThread.releaseRender();
			}
			CrashReporter.getInstance().reset();
			// Mode 2 (file copy) has no progress chain to end it, so the output mode is cleared
			// and the dialog closed here.
			if (EditorStateHolder.getExportMode() == 2) {
				DisplayConfig.outputMode = false;
				DisplayConfig.exportPending = false;
				FxConfig.exportRendering = false;
				DebugLog.logInfo("EditorActivity", "Set MyView.outputMode----2 = " + DisplayConfig.outputMode);
				this.isEditMode = false;
				if ((this.exportDialog != null) && (this.exportDialog.isShowing())) {
					this.exportDialog.dismiss();
				}
				this.exportDialog = null;
			}
		} else {
			// First request: only a tip.
			ResourceToastHelper.showWithDuration(
					EditorOldActivity.appContext.getResources().getString(
							R.string.stop_exporting_video_tip),
					-1, Toast.LENGTH_LONG);
			// isDestroying stays true for 2000 ms, and that window is when a second request
			// aborts.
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

	/**
	 * Creates the non-cancellable progress dialog only when none is showing.
	 */
	private void showExportDialog() {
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
			// Both the stop button and a Back key release call requestStopExport, so two presses
			// within 2 s stop the export.
			btnStopExport.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					EditorOldActivity.this.requestStopExport();
				}

			});
			// Only the first key-up of Back counts; repeats are ignored.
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

	/**
	 * Starts a new thread on each call that saves mediaDatabase through the draft manager.
	 */
	public void saveProject() {
		Thread localThread = new Thread() {
			@Override
			public void run() {
				VideoEditorApplication.getInstance().getDraftManager()
						.saveDraft(EditorOldActivity.this.mediaDatabase);
			}
		};
		localThread.start();
	}

	/**
	 * Sets one duration for all image clips. Append clips at either end and the total transition
	 * time are left out: per-clip share = (total minus transitions minus append clips) / remaining
	 * clips. 20000 ms total, 1000 ms of transitions and 6 clips give 3167 ms.
	 */
	private void showBatchDurationDialog() {
		if (this.videoPlayer == null || this.clipManager == null || this.mediaDatabase == null) {
			return;
		}
		View batchDurationView = LayoutInflater.from(appContext)
				.inflate(R.layout.dialog_duration_batch_editor, null);
		final Dialog dialog = new MarginDialog(appContext,
                R.style.fade_dialog_style);
		dialog.setContentView(batchDurationView);
		// The dialog opens on the project's stored batch type: 0 custom, 1 the 15 s preset.
		this.batchType = this.mediaDatabase.durationBatchType;
		this.gridOffset = this.mediaDatabase.getTotalTransDuration();
		int clipsNum = this.mediaDatabase.getClipArray().size();
		int reduceTime = 0;
		MediaClip firstClip = this.mediaDatabase.getClipArray()
				.get(0);
		// Append clips at the start and end are not counted and their durations are subtracted.
		if (firstClip.isAppendClip) {
			reduceTime += firstClip.duration;
			clipsNum--;
		}
		int reduceTime2 = 0;
		MediaClip lastClip = this.mediaDatabase.getClipArray().get(
				this.mediaDatabase.getClipArray().size() - 1);
		if (lastClip.isAppendClip) {
			reduceTime2 += lastClip.duration;
			clipsNum--;
		}
		final int reduceTime2int = reduceTime + reduceTime2;
		final String tvVideoDurationTitle = appContext.getString(R.string.duration_batch_video_char) + ": ";
		final String tvVideoDurationSubTitle = "s " + appContext.getString(R.string.duration_batch_clip_char);
		int videoDuration = this.mediaDatabase.getTotalDuration();
		// Math.round of the float division, so 19000 / 6 becomes 3167.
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

		// Preselects the radio that matches the stored type.
		switch (this.mediaDatabase.durationBatchType) {
		case 0:
			radioGroup.check(R.id.rb_0);
			break;
		case 1:
			radioGroup.check(R.id.rb_1);
			break;
		}

		final int clipCount = clipsNum;
		// Switching type recomputes the label and moves the bar.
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
					// The bar counts tenths of a second, so 3167 ms sets progress 31.
					durationSeekBar.setProgress((int) (EditorOldActivity.this.batchClipDuration / 1000.0f * 10.0f));
					break;
				}
				case R.id.rb_1: {
					EditorOldActivity.this.batchType = 1;
					// 15 s preset: (15000 minus transitions minus append) / clips. With
					// transitions and a result under 1000 ms, 15000 / clips is used: 16 clips and
					// 1000 ms of transitions give 875, replaced by 937.
					EditorOldActivity.this.batchClipDuration = ((15000
							- EditorOldActivity.this.gridOffset - reduceTime2int) / clipCount);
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
		durationSeekBar.setProgress((int) (this.batchClipDuration / 1000.0f * 10.0f));
		// seekbar progress changed
		OnSeekBarChangeListener seekBarChangeListener = new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Touching the bar switches to the custom type.
				radioGroup.check(R.id.rb_0);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0 counts as 1, so the minimum is 0.1 s; progress p gives p × 100 ms, so
				// 25 gives 2500 ms.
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
				// Custom: the total follows the chosen per-clip duration.
				if (EditorOldActivity.this.batchType == 0) {
					videoDuration = (clipCount * EditorOldActivity.this.batchClipDuration + EditorOldActivity.this.gridOffset + reduceTime2int);
					DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
				} else {
					videoDuration = 15000;
					EditorOldActivity.this.batchClipDuration = ((videoDuration
							- EditorOldActivity.this.gridOffset - reduceTime2int) / clipCount);
					if (EditorOldActivity.this.gridOffset > 0) {
						if (EditorOldActivity.this.batchClipDuration < 1000) { 
							EditorOldActivity.this.batchClipDuration = videoDuration / clipCount;
							otherNotCorrect = true;
						}
					}
					DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
				}
				
				// The dialog closes after the durations are applied and the type stored.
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
    // total duration resulting from the chosen batch duration
    private int batchTotalDuration;
    // when set, every image clip gets the first transition
    private boolean resetTransitions;
    // duration of append clips and video clips, which batch duration does not change
    private int fixedDurationTotal;
    /**
     * Total transition time in ms, left out of the per-clip share.
     */
    private int transDurationTotal;
    /**
     * Number of clips sharing the duration: clips between the append clips, minus the video clips.
     */
    private int batchClipCount;

    private SeekBar durationSeekBar;
    private TextView durationText;
    private Button confirmButton;


    /**
     * Offers the pro purchase. Buy opens the purchase page; cancel and any key both report a
     * cancel to the application.
     */
    public void showPurchaseDialog() {
        DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");

        String buy_str = getString(R.string.setting_purchase);
        String title = getString(R.string.choose_4k_buypro_title);
        String content = getString(R.string.choose_4k_buypro_content);

        // The purchase page is opened with a fixed tracking argument.
        Dialog dialog = DialogUtils.showTipDialogOptions(this, title, content, true, false,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                        VideoEditorApplication
                                .openPurchase(appContext,
                                        "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.onPurchaseCanceled(EditorOldActivity.this);
                    }
                }, new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        VideoEditorApplication.onPurchaseCanceled(EditorOldActivity.this);
                        return false;
                    }
                }, false
        );

        Button btnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btnOk.setText(buy_str);
        btnCancel
                .setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }


    /**
     * Per mille divided by 10 gives a percentage, so 437 gives 43; it is posted as message 5 for
     * the row's tags.
     */
    @Override
    public void onPrepare(Object item) {
        DownloadTask downloadItem = (DownloadTask) item;

        if (item != null) {
            // A progress of 0 percent is then ignored by the handler.
            int progress = downloadItem.getProgressPerMille() / 10;
            Message msg = materialHandler.obtainMessage();
            Bundle bundle = msg.getData();
            bundle.putInt("materialID", Integer.parseInt(downloadItem.materialID));
            bundle.putInt("process", progress);
            msg.what = 5;
            materialHandler.sendMessage(msg);
        }
    }

    /**
     * Marks the item with state 6 and posts message 3 with the error code and the item.
     */
    @Override
    public synchronized void onError(Exception e, String errorCode, Object item) {
        DownloadTask downloadItem = (DownloadTask) item;
        if (downloadItem != null) {
            downloadItem.state = 6;
            Bundle bundleData = new Bundle();
            bundleData.putString("msg", errorCode);
            bundleData.putSerializable("item", downloadItem);
            Message msg = Message.obtain();
            msg.setData(bundleData);
            msg.what = 3;
            materialHandler.sendMessage(msg);
        }
    }

    /**
     * Resets downloadLength and posts message 4 so the row hides its progress.
     */
    @Override
    public void onFinish(Object item) {
        DownloadTask downloadItem = (DownloadTask) item;
        String fileName = downloadItem.sFileName;
        String path = downloadItem.sFilePath + File.separator + fileName;
        String sizePath = path + ".size";

        // The path and size-file name are built here before the message is posted.
        downloadItem.downloadLength = 0;
        Bundle bundleData = new Bundle();
        bundleData.putInt("materialID", Integer.parseInt(downloadItem.materialID));
        Message msg = Message.obtain();
        msg.setData(bundleData);
        msg.what = 4;
        materialHandler.sendMessage(msg);
    }

    /**
     * Skipped for a finishing activity; exceptions from the window state are printed.
     */
    private void dismissLoadingDialog() {
        try {
            if (this != null && !this.isFinishing()) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog only if it exists and is not showing yet.
     */
    private void showLoadingDialog() {
        try {
            if (this != null && !this.isFinishing()) {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Handler materialHandler;

    /**
     * Only themes above id 1 are scanned; it stores and returns whether any effect has type 3 or
     * 4.
     */
    public boolean hasSpecialTheme() {
        hasSpecialTheme = false;
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            for (FxThemeU3DEffectEntity u3DEffect : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                if (u3DEffect.type == 3) {
                    hasSpecialTheme = true;
                } else if (u3DEffect.type == 4) {
                    hasSpecialTheme = true;
                }
                if (hasSpecialTheme) {
                    break;
                }
            }
        }

        return hasSpecialTheme;
    }


    /**
     * Sets every non-append image clip to clipDuration and clears its durationTmp. Theme music
     * ending within 150 ms of the engine's length is set to videoEndTime. The player then moves to
     * the start, message 8 rebuilds with autoPlay off, and the draft is saved.
     */
    private void applyBatchDuration(int clipDuration, int videoEndTime, int batchType, boolean resetTransitions) {
        if (clipManager == null || videoPlayer == null) {
            return;
        }
        //判断是否超过主音乐的文件长度
        int mainSoundDuration = (int) (clipManager.getFxData().getPlaybackSpeed() * 1000);
        if (mainSoundDuration == 0) {
            mediaDatabase.getTotalDuration();
        }
        //reSet image duration
        ArrayList<MediaClip> clipLs = mediaDatabase.getClipArray();
        if (clipLs != null) {
            FxTransEntityNew tempForTransMent = null;
            // With resetTransitions, all image clips share one new transition entity at position
            // 0, which also becomes the project's current transition.
            if (resetTransitions) {
                tempForTransMent = new FxTransEntityNew();
                int currTransID = FxManager.getFxTransIdByPosition(0);
                FxTransEntityNew beginTrans = tempForTransMent;
                beginTrans.index = 0;
                beginTrans.transId = currTransID;
                mediaDatabase.setTR_CURRENT_VALUES(currTransID);
            }
            // Video clips and append clips keep their duration.
            for (MediaClip mClip : clipLs) {
                if (!mClip.isAppendClip
                        && mClip.mediaType == VideoEditData.IMAGE_TYPE) {
                    mClip.duration = clipDuration;
                    //reset
                    mClip.durationTmp = 0;
                    // 通知快编图片时长改变
                    mediaDatabase.isUpDurtion = true;
                    // isUpDurtion tells the project that image durations changed.
                    if (resetTransitions) {
                        mClip.fxTransEntityNew = tempForTransMent;
                    }
                }
            }
        }

        //update main theme voice time axis
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
                && mediaDatabase.getSoundList() != null
                && mediaDatabase.getSoundList().size() == 1 && !mediaDatabase.getSoundList().get(0).isCamera
                && mediaDatabase.getSoundList().get(0).isTheme
                && mediaDatabase.getSoundList().get(0).gVideoEndTime >= (mainSoundDuration - 150)) {

            mediaDatabase.getSoundList().get(0).gVideoEndTime = videoEndTime;
        }

        // autoPlay off keeps the rebuilt preview paused.
        autoPlay = false;

        // 移动播放头到第一个片段的起点
        videoPlayer.seekTo(0.f);
        videoPlayer.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());

        DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");

        // Message 8 reloads the project into the engine.
        Message msg = new Message();
        msg.what = 8;
        uiHandler2.sendMessage(msg);

        saveProject();

    }


    /**
     * Second batch dialog: video clips are summed into fixedDurationTotal with their trimmed
     * length, so only image clips share the duration. The bar covers 0.1 s to 10 s, and its last
     * step opens showCustomDurationDialog for other values.
     */
    private void showDurationSettingDialog() {
        int startIndex = 1;
        int videoDuration = 0;
        if (videoPlayer != null && clipManager != null && mediaDatabase != null) {
            batchType = mediaDatabase.durationBatchType;
            transDurationTotal = mediaDatabase.getTotalTransDuration();
            int size = mediaDatabase.getClipArray().size();
            MediaClip firstClip = mediaDatabase.getClipArray().get(0);
            int headDuration;
            int headCount;
            // A leading append clip shifts the scan start to 1 and adds its duration to the fixed
            // part.
            if (firstClip.isAppendClip) {
                headDuration = firstClip.duration;
                size--;
                headCount = 1;
            } else {
                headDuration = 0;
                headCount = 0;
            }
            MediaClip lastClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
            int tailDuration;
            if (lastClip.isAppendClip) {
                tailDuration = lastClip.duration;
                size--;
            } else {
                tailDuration = 0;
            }
            if (headCount == 0) {
                startIndex = 0;
            }
            int videoCount = 0;
            // sum up the played length of the video clips between the append clips
            for (int index = startIndex; index < size + startIndex; index++) {
                MediaClip clip = mediaDatabase.getClipArray().get(index);
                // A trim of 2000 to 7000 ms inside a 10000 ms clip counts 5000; an empty or
                // full-length trim counts the whole duration.
                if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                    int trimmedDuration = clip.getTrimEndTime() - clip.getTrimStartTime();
                    videoDuration = trimmedDuration > 0 && trimmedDuration < clip.duration
                            ? videoDuration + trimmedDuration : clip.duration + videoDuration;
                    videoCount++;
                }
            }
            // Needs at least one image clip, since batchClipCount divides below.
            batchClipCount = size - videoCount;
            fixedDurationTotal = headDuration + tailDuration + videoDuration;
            int totalDuration = mediaDatabase.getTotalDuration();
            int mainSoundDuration = (int) (clipManager.getFxData().getPlaybackSpeed() * 1000.0F);
            // Example: 30000 total, 1000 transitions, 8000 fixed and 7 image clips give 3000 ms.
            batchClipDuration = Math.round((float) (totalDuration - transDurationTotal - fixedDurationTotal) / batchClipCount);
            // The bar is capped at 100, so durations above 10 s show at the right end.
            final Dialog dialog = DialogUtils.showBatchDurationDialog(this, null);
            durationText = (TextView) dialog.findViewById(R.id.select_duration_textview);
            durationText.setText(StringUtils.formatFloat(batchClipDuration / 1000.0F) + "s");
            int progress = (int) (batchClipDuration / 1000.0F * 10.0F);
            int seekProgress = progress >= 100 ? 100 : progress;
            durationSeekBar = (SeekBar) dialog.findViewById(R.id.seekbar_duration_bottom);
            durationSeekBar.setMax(100);
            durationSeekBar.setProgress(seekProgress);
            durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    batchTotalDuration = 0;
                    resetTransitions = false;
                    // Custom type: the top step (101) opens the input dialog; any other value sets
                    // the total from the chosen duration.
                    if (batchType == 0) {
                        if (batchSeekValue >= 101) {
                            batchSeekValue = 100;
                            int clipDuration = batchSeekValue * 1000 / 10;
                            batchTotalDuration = clipDuration * batchClipCount + transDurationTotal
                                    + fixedDurationTotal;
                            showCustomDurationDialog();
                        } else {
                            batchTotalDuration = batchClipCount * batchClipDuration
                                    + transDurationTotal + fixedDurationTotal;
                            DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                        }
                    } else {
                        // The 15 s preset uses the same fallback as the first dialog, resetting
                        // transitions when clips would get under 1000 ms.
                        batchTotalDuration = 15000;
                        batchClipDuration = (batchTotalDuration - transDurationTotal
                                - fixedDurationTotal) / batchClipCount;
                        if (transDurationTotal > 0 && batchClipDuration < 1000) {
                            batchClipDuration = batchTotalDuration / batchClipCount;
                            resetTransitions = true;
                        }
                        DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {}

                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // The timeline bar is reset to 0 while the duration is chosen.
                    timelineSeekBar.setProgress(0.0F);
                    // Progress 0 to 99 maps to 0.1 s to 10.0 s; 100 means "other", shown as 10 s.
                    if (progress <= 99) {
                        batchSeekValue = progress + 1;
                        batchClipDuration = batchSeekValue * 1000 / 10;
                        int total = batchClipCount * batchClipDuration + transDurationTotal
                                + fixedDurationTotal;
                        durationText.setText(StringUtils.formatFloat(batchClipDuration
                                / 1000.0F) + "s");
                    } else {
                        batchSeekValue = 101;
                        batchClipDuration = 10000;
                        int total = batchClipCount * batchClipDuration + transDurationTotal
                                + fixedDurationTotal;
                        durationText.setText(StringUtils.formatFloat(batchClipDuration
                                / 1000.0F) + "s");
                    }
                }
            });
            confirmButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    JSONObject object = new JSONObject();
                    try {
                        object.put("\u65f6\u957f",
                                StringUtils.formatFloat(batchClipDuration / 1000.0F) + "s");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Applies the choice and shows the new total in the end label.
                    applyBatchDuration(batchClipDuration, batchTotalDuration,
                            batchType, resetTransitions);
                    mediaDatabase.durationBatchType = batchType;
                    endTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt(batchTotalDuration));
                }
            });
            dialog.show();
        }
    }

    /**
     * Duration typed in seconds, from 0.1 to 3600; empty or "." means 10. Accepting sets the clip
     * duration, cut down to tenths, and the total; the bar moves only for values up to 10.1 s.
     */
    protected void showCustomDurationDialog() {
        final Dialog dialog = DialogUtils.showDurationInputDialog(this, null, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        ImageView minusView = (ImageView) dialog.findViewById(R.id.iv_minus);
        ImageView plusView = (ImageView) dialog.findViewById(R.id.iv_plus);
        Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        batchSeekValue = 100;
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float parseFloat;
                // Example: 12.34 becomes 123 tenths, so 12300 ms.
                if (!TextUtils.isEmpty(editText.getText().toString()) && !editText.getText().toString().trim().equals(".")) {
                    parseFloat = Float.parseFloat(editText.getText().toString());
                } else {
                    parseFloat = 10.0F;
                }
                DebugLog.logDebug("EditorActivity", "onClick duration\u4e3a" + parseFloat);
                // Values outside the range show a tip and keep the dialog open.
                if (!(parseFloat > 3600.0F) && !(parseFloat < 0.1F)) {
                    batchSeekValue = (int) (parseFloat * 10.0F);
                    batchClipDuration = batchSeekValue * 1000 / 10;
                    batchTotalDuration = batchClipCount * batchClipDuration
                            + transDurationTotal + fixedDurationTotal;
                    durationText.setText(StringUtils.formatFloat(batchClipDuration
                            / 1000.0F) + "s");
                    // Values above 10.1 s leave the bar at its end.
                    if (batchSeekValue <= 101) {
                        durationSeekBar.setProgress(batchSeekValue - 1);
                    }
                    dialog.dismiss();
                } else {
                    ResourceToastHelper.showResId(R.string.dialog_duration_more_setting_tip);
                }
            }
        });
        // Minus subtracts 1 s only when the value is at least 1.2 s, so the result stays at or
        // above 0.2.
        minusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Float value;
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    value = Float.parseFloat(editText.getText().toString());
                } else {
                    value = 10.0F;
                }
                if (value >= 1.2F) {
                    Float decreased = value - 1.0F;
                    editText.setText(String.valueOf(decreased));
                }
            }
        });
        // Plus adds 1 s with no upper check; the OK button enforces 3600.
        plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Float increased = (!TextUtils.isEmpty(editText.getText().toString()) ? Float.parseFloat(editText.getText().toString())
                        : 10.0F) + 1.0F;
                editText.setText(String.valueOf(increased));
            }
        });
    }


    /**
     * The add and replace rows open the music picker. The delete row removes the first track,
     * restores camera audio, rebuilds the engine's sounds, shows the add row and hides the volume
     * bar.
     */
    private void initMusicViews() {
        musicNewLayout = (RelativeLayout) findViewById(R.id.ln_editor_music_new);
        addMusicLayout = (LinearLayout) findViewById(R.id.ln_click_add_music);
        fxPanel = (LinearLayout) findViewById(R.id.ln_click_replace_music);
        soundDurationLayout = (RelativeLayout) findViewById(R.id.rl_delete_music);
        soundNameView = (TextView) findViewById(R.id.tv_music_name);
        soundDurationView = (TextView) findViewById(R.id.tv_music_duration);
        View.OnClickListener musicClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ln_click_add_music:
                        openMusicPicker();
                        break;
                    case R.id.ln_click_replace_music:
                        openMusicPicker();
                        break;
                    // Delete pauses a playing preview first and does nothing without a player.
                    case R.id.rl_delete_music:
                        JSONObject delEntityJson = new JSONObject();

                        if (clipManager == null || videoPlayer == null) {
                            return;
                        }

                        if (videoPlayer.isPlaying()) {
                            togglePlayback(videoPlayer.isPlaying(), true);
                        }
                        // Needs at least one track, since element 0 is removed.
                        if (mediaDatabase.getSoundList() != null) {
                            mediaDatabase.getSoundList().remove(0);
                            mediaDatabase.upCameraClipAudio();
                            clipManager.changeSounds(mediaDatabase);
                        }
                        addMusicLayout.setVisibility(View.VISIBLE);
                        fxPanel.setVisibility(View.GONE);
                        soundDurationView.setVisibility(View.GONE);
                        soundDurationLayout.setVisibility(View.GONE);

                        // The volume bar has no track to control after the delete.
                        if (bottomBar2.getVisibility() == View.VISIBLE) {
                            bottomBar2.setVisibility(View.GONE);
                        }
                        saveProject();


                        break;
                    default:
                        break;
                }
            }
        };
        addMusicLayout.setOnClickListener(musicClick);
        fxPanel.setOnClickListener(musicClick);
        soundDurationLayout.setOnClickListener(musicClick);
    }



    /**
     * Marks the project as edited and holds auto play, then opens the picker for request 12.
     */
    private void openMusicPicker() {
        JSONObject addMusicJson = new JSONObject();
        DebugLog.logInfo("cxs", "CLICK_EDITOR_SCREEN_MUSIC");
        clipsChanged = true;
        autoPlay = false;
        updateVolumeControls(null);
        Intent musiChooselIntent = new Intent(appContext, MusicActivityNew.class);
        musiChooselIntent.putExtra("REQUEST_CODE", 12);
        musiChooselIntent.putExtra("RESULT_CODE", 12);
        musiChooselIntent.putExtra("serializableImgData", mediaDatabase);
        startActivityForResult(musiChooselIntent, 12);

    }

	// --- Toolbar ---
	private RelativeLayout toolbarPanel;

	private LinearLayout settingsPanel;
	private LinearLayout durationSettingsLayout;
	private LinearLayout wideModeBtn;
	private LinearLayout squareModeBtn;
	private LinearLayout verticalModeBtn;

	private boolean previewPlaying;
	private TransformParams selectedTheme;
	private boolean isHidden;
	private int lastPlaybackProgress;
	boolean closeThemeDirty;
	private BgSelectAdapter pendingAdapter;
	private Dialog backgroundDialog;

	// --- Settings panel listeners ---

	private void initSettingsViews() {
		clipToolsPanel = (LinearLayout)findViewById(R.id.ln_editor_settings);
	
		durationSettingsLayout = (LinearLayout)findViewById(R.id.ll_settings_duration);
	
		updateDurationVisibility();
 
		LinearLayout mLLSettingsResolution = (LinearLayout)findViewById(R.id.ll_settings_resolution);
	
		LinearLayout mLLSettingsBackground = (LinearLayout)findViewById(R.id.ll_settings_background);
		durationSettingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBatchDurationDialog();
			}
		});
	
		mLLSettingsResolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResolutionDialog();
			}
		});
	
		mLLSettingsBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_BACKGROUND");
				showBackgroundDialog();
			}
		});
	}

	/**
	 * Maps the project's background code to the dialog's preset radio: 3 to entry 0, 1 to 1, 2 to
	 * 2, and colour codes to none (-1).
	 */
	private void showBackgroundDialog() {
		int backgroundEntry = -1;
		switch (mediaDatabase.background_color) {
			case 1:
				backgroundEntry = 1;
				break;
			case 2:
				backgroundEntry = 2;
				break;
			case 3:
				backgroundEntry = 0;
				break;
		}
		// The background list marks the project's code as selected.
		VideoEditorApplication.getInstance().setSelectedBackground(mediaDatabase.background_color);
		pendingAdapter = new BgSelectAdapter(appContext, VideoEditorApplication.getInstance().getBackgroundList());
		AdapterView.OnItemClickListener bgItemClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A colour item that is not flipped becomes the selection at position + 4, and the
				// preset radio is cleared.
				selectedTheme = VideoEditorApplication.getInstance().getBackgroundList().get(position);
				// isHidden stops the clearCheck below from selecting code 0.
				if (!selectedTheme.flipped) {
					VideoEditorApplication.getInstance().setSelectedBackground(position + 4);
					pendingAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundList());
					isHidden = true;
					dialogRadioGroup.clearCheck();
					isHidden = false;
				}
			}
		};
		RadioGroup.OnCheckedChangeListener radioChanged = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ignore the change caused by clearCheck() after a colour item was picked
				if (isHidden) return;
				VideoEditorApplication.getInstance().setSelectedBackground(0);
				pendingAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundList());
			}
		};
		View.OnClickListener btnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buttons carry a radio id in their tag. Presets set code 1, 2 or 3; the default
				// applies the picked colour item's rotation field as the code.
				int bgIndex = Integer.valueOf(v.getTag().toString());
				// A choice equal to the current index changes nothing but is still saved.
				switch (bgIndex) {
					case R.id.rb_1: {
						if (FxConfig.selectedIndex != 1) {
							DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
							VideoEditorPrefs.setVideoBackground(appContext, 1);
							FxConfig.useGpu = false;
							FxConfig.selectedIndex = 1;
							applyBackgroundColor();
						}
						break;
					}
					case R.id.rb_2: {
						if (FxConfig.selectedIndex != 2) {
							DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
							VideoEditorPrefs.setVideoBackground(appContext, 2);
							FxConfig.useGpu = false;
							FxConfig.selectedIndex = 2;
							applyBackgroundColor();
						}
						break;
					}
					case R.id.rb_0: {
						if (FxConfig.selectedIndex != 3) {
							DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
							VideoEditorPrefs.setVideoBackground(appContext, 3);
							FxConfig.useGpu = true;
							FxConfig.selectedIndex = 3;
							applyBackgroundColor();
						}
						break;
					}
					// Without a picked item, the current index's colour item is used.
					default: {
						if (selectedTheme == null) {
							selectedTheme = VideoEditorApplication.getInstance().getBgColorItem(FxConfig.selectedIndex);
						}
						if (FxConfig.selectedIndex != selectedTheme.rotation) {
							VideoEditorPrefs.setVideoBackground(appContext, selectedTheme.rotation);
							FxConfig.useGpu = false;
							FxConfig.selectedIndex = selectedTheme.rotation;
							applyBackgroundColor();
						}
						break;
					}
				}
				saveProject();
			}
		};

		backgroundDialog = DialogUtils.showBackgroundColorDialog(appContext,
				backgroundEntry,
				pendingAdapter,
				bgItemClick,
				null,
				btnListener);
		dialogRadioGroup = (RadioGroup)backgroundDialog.findViewById(R.id.rg_group);
		dialogRadioGroup.setOnCheckedChangeListener(radioChanged);
	}

	/**
	 * Preselects wide, square or vertical from the current view shape, height against width. A
	 * theme above id 1 without square support allows only wide; a clip type other than 2 disables
	 * vertical, and so does a square-capable theme. OK applies a different mode through
	 * applyVideoMode and saves.
	 */
	private void showResolutionDialog() {
		final Dialog settingsDialog2 = DialogUtils.showResolutionDialog(appContext);
		wideModeBtn     = (LinearLayout)settingsDialog2.findViewById(R.id.ll_settings_wide_mode);
		squareModeBtn   = (LinearLayout)settingsDialog2.findViewById(R.id.ll_settings_square_mode);
		verticalModeBtn = (LinearLayout)settingsDialog2.findViewById(R.id.ll_settings_vertical_mode);
		ImageView ivSquare     = (ImageView)settingsDialog2.findViewById(R.id.iv_settings_square_mode);
		TextView  tvSquare     = (TextView) settingsDialog2.findViewById(R.id.tv_settings_square_mode);
		ImageView ivVertical   = (ImageView)settingsDialog2.findViewById(R.id.iv_settings_vertical_mode);
		TextView  tvVertical   = (TextView) settingsDialog2.findViewById(R.id.tv_settings_vertical_mode);
		Button okBtn           = (Button)settingsDialog2.findViewById(R.id.bt_dialog_ok);
		// Equal sides mean square, taller means vertical, wider means wide.
		if (clipOffset == clipIndex) {
			squareModeBtn.setSelected(true);
		} else if (clipOffset > clipIndex) {
			verticalModeBtn.setSelected(true);
		} else if (clipOffset < clipIndex) {
			wideModeBtn.setSelected(true);
		}

		// Element 0 of getClipType is the clip type used in computeViewSize.
		int clipType = ((Integer)mediaDatabase.getClipType()[0]).intValue();
		if (mediaDatabase.getFxThemeU3DEntity() != null
				&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
				&& !mediaDatabase.getIsThemeSupportSize(3)) {
			wideModeBtn.setSelected(true);
			squareModeBtn.setEnabled(false);
			ivSquare.setImageResource(R.drawable.resolution_btn_squaremode_unable);
			tvSquare.setTextColor(getResources().getColor(R.color.unable_gray));
			verticalModeBtn.setEnabled(false);
			ivVertical.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
			tvVertical.setTextColor(getResources().getColor(R.color.unable_gray));
		} else if (clipType != 2) {
			ivVertical.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
			tvVertical.setTextColor(getResources().getColor(R.color.unable_gray));
			verticalModeBtn.setEnabled(false);
		} else if (mediaDatabase.getFxThemeU3DEntity() != null
				&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
				&& mediaDatabase.getIsThemeSupportSize(3)) {
			ivVertical.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
			tvVertical.setTextColor(getResources().getColor(R.color.unable_gray));
			verticalModeBtn.setEnabled(false);
		}

		// Nothing is chosen until a row is tapped.
		frameCount = -1;

		View.OnClickListener resizeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.ll_settings_wide_mode: {
						frameCount = 0;
						wideModeBtn.setSelected(true);
						squareModeBtn.setSelected(false);
						verticalModeBtn.setSelected(false);
						break;
					}
					case R.id.ll_settings_square_mode: {
						frameCount = 1;
						wideModeBtn.setSelected(false);
						squareModeBtn.setSelected(true);
						verticalModeBtn.setSelected(false);
						break;
					}
					case R.id.ll_settings_vertical_mode: {
						frameCount = 2;
						wideModeBtn.setSelected(false);
						squareModeBtn.setSelected(false);
						verticalModeBtn.setSelected(true);
						break;
					}
					// The dialog closes first; an unchanged mode only saves.
					case R.id.bt_dialog_ok: {
						settingsDialog2.dismiss();
						switch (frameCount) {
							case 0: {
								if (mediaDatabase.videoMode != 0) {
									DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
									mediaDatabase.videoMode = 0;
									applyVideoMode();
								}
								break;
							}
							case 1: {
								if (mediaDatabase.videoMode != 1) {
									DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_MODE_SQUARE");
									mediaDatabase.videoMode = 1;
									applyVideoMode();
								}
								break;
							}
							case 2: {
								if (mediaDatabase.videoMode != 2) {
									DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_MODE_VERTICAL");
									mediaDatabase.videoMode = 2;
									applyVideoMode();
								}
								break;
							}
						}
						saveProject();
						break;
					}
				}
			}
		};
		wideModeBtn.setOnClickListener(resizeListener);
		squareModeBtn.setOnClickListener(resizeListener);
		verticalModeBtn.setOnClickListener(resizeListener);
		okBtn.setOnClickListener(resizeListener);
		settingsDialog2.show();
	}

	/**
	 * Zeroes the view size and sets the reload and rebuild flags, so the next focus recomputes the
	 * preview for the new mode.
	 */
	private void applyVideoMode() {
		clipIndex = 0;
		clipOffset = 0;
		clipsReloadNeeded = true;
		forceRebuild = true;
		mediaDatabase.setCurrentClip(0);
		FxConfig.debugLogging = true;
	}

	/**
	 * Same reload as applyVideoMode, plus the colour: 1 white (-1), 2 and 3 black, any other code
	 * the picked item's colour resource.
	 */
	private void applyBackgroundColor() {
		clipIndex = 0;
		clipOffset = 0;
		clipsReloadNeeded = true;
		forceRebuild = true;
		mediaDatabase.background_color = FxConfig.selectedIndex;
		mediaDatabase.setCurrentClip(0);
		if (FxConfig.selectedIndex == 1) {
			FxConfig.backgroundColor = -1;
		} else if (FxConfig.selectedIndex == 2){
			FxConfig.backgroundColor = -16777216;
		} else if (FxConfig.selectedIndex == 3){
			FxConfig.backgroundColor = -16777216;
		}  else {
			FxConfig.backgroundColor = getResources().getColor(selectedTheme.x);
		}
		FxConfig.debugLogging = true;
	}

	// --- Theme title editing ---

	private void showThemeTitleDialog() {
		if (videoPlayer == null || mediaDatabase.getFxThemeU3DEntity() == null) {
			return;
		}
		// Both drag values start at 0, so the dialog opens unless either is negative.
		if (dragStartX >= 0.0f || dragEndX >= 0.0f) {
			if (videoPlayer.isPlaying()) {
				startPlayback();
			}
			FxThemeU3DEffectEntity titleEffect = null;
			FxThemeU3DEffectEntity tailEffect = null;
			// The last effect of each type wins.
			for (FxThemeU3DEffectEntity entity : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
				if (entity.type == 3) {
					titleEffect = entity;
				} else if (entity.type == 4) {
					tailEffect = entity;
				}
			}
			final boolean line1SingleLine = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
			final boolean line2SingleLine = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;
			final FxThemeU3DEffectEntity effectLine1 = titleEffect;
			final FxThemeU3DEffectEntity effectLine2 = tailEffect;
			View.OnClickListener confirmListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean changed = false;
					boolean titleChanged = false;
					// The tag holds {title, tail, title single-line, tail single-line}. Changed
					// texts render the title image again and are stored on the project; changed
					// line flags reinitialise the clip titles.
					Object[] data = (Object[])v.getTag();
					if (effectLine1 != null) {
						boolean newLine1Single = ((Boolean)data[2]).booleanValue();
						if (line1SingleLine != newLine1Single) {
							changed = true;
							mediaDatabase.getFxThemeU3DEntity().clipStartFlag = newLine1Single;
						}
						String newText = data[0].toString();
						if (!newText.equals(effectLine1.textTitle)) {
							titleChanged = true;
							effectLine1.textTitle = newText;
							BitmapHelper.renderTitleImage(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, effectLine1);
							mediaDatabase.themeTitle = newText;
						}
					}
					if (effectLine2 != null) {
						boolean newLine2Single = ((Boolean)data[3]).booleanValue();
						if (line2SingleLine != newLine2Single) {
							changed = true;
							mediaDatabase.getFxThemeU3DEntity().clipEndFlag = newLine2Single;
						}
						String newText = data[1].toString();
						if (!newText.equals(effectLine2.textTitle)) {
							titleChanged = true;
							effectLine2.textTitle = newText;
							BitmapHelper.renderTitleImage(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, effectLine2);
							mediaDatabase.themeTail = newText;
						}
					}
					// Any change restarts the preview from the first clip's trim start and
					// rebuilds through message 47.
					if (titleChanged || changed) {
						if (changed) {
							mediaDatabase.initThemeU3DClipTitle(mediaDatabase.getFxThemeU3DEntity(), titleChanged);
						}
						filterDirty = true;
						videoPlayer.setProgress(0.0f);
						videoPlayer.setStartTime(mediaDatabase.getClip(0).getTrimStartTime());
						uiHandler2.sendEmptyMessage(47);
						DebugLog.logInfo("cxs", "THEME_TITLE_CHANGED");
					}
				}
			};
			String line1Text = null;
			String line2Text = null;
			// A null text is shown as empty; a missing line passes null.
			if (effectLine1 != null && effectLine1.textWhRatio > 0.0f) {
				if (effectLine1.textTitle == null) {
					line1Text = "";
				} else {
					line1Text = effectLine1.textTitle;
				}
			}
			if (effectLine2 != null && effectLine2.textWhRatio > 0.0f) {
				if (effectLine2.textTitle == null) {
					line2Text = "";
				} else {
					line2Text = effectLine2.textTitle;
				}
			}
			DebugLog.logInfo("cxs", "CLICK_THEME_TITLE");
			DialogUtils.showThemeTitleInputDialog(appContext,
					confirmListener,
					null,
					line1Text,
					line2Text,
					line1SingleLine,
					line2SingleLine);
		}
	}

	// --- Guidance tips ---

	public void showGuidanceTips() {
		View.OnClickListener themeTabClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.logInfo("cxs", "CLICK_GUIDANCEPOP_THEME");
				if (guidancePopup != null
						&& guidancePopup.isShowing()
						&& guidancePopup.hasNextTip()) {
					guidancePopup.showNextTip();
					toolboxGroup.check(R.id.toolbox_edit);
					return;
				}
				remove(null);
			}
		};
		View.OnClickListener editTabClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.logInfo("cxs", "CLICK_GUIDANCEPOP_EDIT");
				if (guidancePopup != null
						&& guidancePopup.isShowing()
						&& guidancePopup.hasNextTip()) {
					guidancePopup.showNextTip();
					toolboxGroup.check(R.id.toolbox_setting);
				} else {
					remove(null);
				}
			}
		};
		View.OnClickListener settingsTabClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.logInfo("cxs", "CLICK_GUIDANCEPOP_SETTINGS");
				if (guidancePopup != null
						&& guidancePopup.isShowing()
						&& guidancePopup.hasNextTip()) {
					guidancePopup.showNextTip();
					toolboxGroup.check(R.id.toolbox_theme);
				} else {
					remove(null);
				}
			}
		};

		// Steps are numbered 1 to 3 in the order they are shown.
		guidancePopup = new GuidancePopupBuilder(appContext).setCancelable(false).setOverlayEnabled(true)
				.enableStepMode()
				.addTip(editTabButton,
						R.string.simplest_way_make_video,
						themeTabClick,
						new GuidanceStyle(),
						1)
				.addTip(addMaterialRadio,
						R.string.add_material_to_video,
						editTabClick,
						new GuidanceStyle(),
						2)
				.addTip(radioMute,
						R.string.chanage_video_resolution_color,
						settingsTabClick,
						new GuidanceStyle(),
						3)
				.setOnShowCallback(new ShowCallback() {
					@Override
					public void onShow() {
					}
				})
				.setOnHideCallback(new HideCallback() {
					@Override
					public void onHide() {
					}
				});
		guidancePopup.show();
	}

	/**
	 * Points at the third theme row (child 2) when the preference allows it; clicking the tip
	 * dismisses it.
	 */
	public void showThemeEditTips() {
		if (VideoEditorPrefs.shouldShowEditorThemePopbtnWindow(appContext)) {
			View.OnClickListener themeEditClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DebugLog.logInfo("cxs", "CLICK_GUIDANCEPOP_THEMEEDIT");
					remove(null);
				}
			};
			// Child 2 is the third visible row of the theme list.
			View targetView = themeListView.getChildAt(2);
			guidancePopup = new GuidancePopupBuilder(appContext).setCancelable(false)
					.setOverlayEnabled(true)
					.addTip(targetView,
							R.string.click_the_theme_again_to_edit,
							themeEditClick,
							new GuidanceStyle(),
							2);
			guidancePopup.show();
		}
	}

	/**
	 * Dismisses the guidance popup if one exists; the view argument is not needed.
	 */
	public void remove(View v) {
		if (guidancePopup != null) {
			guidancePopup.dismiss();
		}
	}

	// --- Batch duration ---

	public void updateDurationVisibility() {
		if (mediaDatabase != null) {
			if (mediaDatabase.hasVideo()) {
				durationSettingsLayout.setVisibility(View.GONE);
			} else {
				durationSettingsLayout.setVisibility(View.VISIBLE);
			}
		}
	}

    /** Puts the seek bar back in line with the project: its clips and its length in seconds. */
    private void refreshTimeline() {
        if (mediaDatabase != null && timelineSeekBar != null) {
            timelineSeekBar.setList(mediaDatabase);
            timelineSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
        }
    }
}
