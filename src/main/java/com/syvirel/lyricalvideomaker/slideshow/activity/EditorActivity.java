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
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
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

// Video editor activity
public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    /**
     * Reaches the activity through the outer instance, so it acts on the activity that created it.
     */
    private class EditorEventListener implements EventListener {
        @Override
        public void deliver(Event event) {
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
    public static String[] transitionNames = {"OUTPUT_TRANS_NONE", "OUTPUT_TRANS_CLOCK", "OUTPUT_TRANS_IRIS_INOUT",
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
    private SeekBar progressSeekBar;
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
    /**
     * Final with no initializer in the declaration, so every constructor must assign it exactly
     * once before it returns.
     */
    private final String logTag;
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
    private String[] eventNames;
    private FxDataManager fxDataManager;
    private boolean isModified;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private int clipCount;
    private int totalDuration;
    private String projectName;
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
    Dialog loadingDialog;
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
    final Handler handler;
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
    private final int audioMessageId;
    private final int fxMessageId;
    private final int voiceMessageId;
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
}
