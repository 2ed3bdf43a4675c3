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
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.TransformParams;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.service.FxSoundService;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.MSeekbarNew;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.util.EditorHelper;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;
import com.syvirel.lyricalvideomaker.view.dialog.ColorPickerDialog;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * This activity listens for touches, seek bar changes and material download callbacks itself, so
 * it is registered directly as the listener for all three.
 */
public class EditorOldActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    // Reacts to material events 6 to 9 by refreshing the editor's material state.
    private class EditorEventListener implements EventListener {
        @Override
        public void onEvent(Event event) {
            // Event ids 6, 7, 8 and 9 fall through to one shared refresh. Any other id is dropped
            // without effect, so a new material event id must be added here to reach the editor.
            switch (event.getEventId()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorOldActivity.this.handleMaterialChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The GL view size is static, so the last value written by any instance is what every reader
     * sees.
     */
    public static int glViewWidth;
    public static int glViewHeight;
    public static Context appContext;
    public static EditorOldActivity instance;
    /**
     * The preview bitmap is held in a static field, so it stays referenced after the activity that
     * set it is gone.
     */
    public static Bitmap previewBitmap = null;
    /**
     * soundIconIds, soundNameIds and soundPaths are parallel arrays. One index gives the icon,
     * label and path of the same sound entry, so all three must keep the same length (two entries
     * now) and the same order.
     */
    public static int[] soundIconIds = new int[]{R.drawable.icon_music_local, R.drawable.icon_effect_none};
    public static int[] soundNameIds = new int[]{R.string.music_preload_loacal, R.string.effectnone};
    public static String[] soundPaths = new String[]{"", ""};
    /**
     * The transition identifiers are held as strings. Entry 0 is the no-transition choice, so any
     * new transition belongs after it to keep that position fixed.
     */
    public static String[] transitionNames = new String[]{"OUTPUT_TRANS_NONE", "OUTPUT_TRANS_CLOCK", "OUTPUT_TRANS_IRIS_INOUT", "OUTPUT_TRANS_DISSOLUTION", "OUTPUT_TRANS_SHUTTERS", "OUTPUT_TRANS_DISSOLVE", "OUTPUT_TRANS_REDUCE", "OUTPUT_TRANS_RIGHT", "OUTPUT_TRANS_WHITE", "OUTPUT_TRANS_BLACK"};
    /**
     * toolboxIconIds and toolboxNameIds are parallel arrays of eleven entries each. Index i gives
     * the icon and label of the same toolbox item, so an item must be added, removed or moved in
     * both arrays together.
     */
    public static int[] toolboxIconIds = new int[]{R.drawable.ic_proeditor_clipedit, R.drawable.ic_proeditor_subtitle, R.drawable.ic_proeditor_effects, R.drawable.ic_proeditor_gif, R.drawable.ic_proeditor_multimusic, R.drawable.ic_proeditor_sticker, R.drawable.ic_proeditor_transition, R.drawable.ic_proeditor_fliter, R.drawable.ic_proeditor_sound, R.drawable.ic_proeditor_draw, R.drawable.ic_proeditor_addclip};
    public static int[] toolboxNameIds = new int[]{R.string.toolbox_clip_edit, R.string.editor_text, R.string.editor_fx, R.string.editor_gif, R.string.toolbox_multi_music, R.string.editor_sticker, R.string.editor_title_trans, R.string.toolbox_fx, R.string.toolbox_sound, R.string.editor_draw, R.string.editor_addclip};
    public static Intent resultIntent = null;
    /**
     * These static times belong to the class, not to one screen. They outlive a finished activity
     * and are shared by every instance within the process.
     */
    public static int playStartTime = 0;
    public static int playEndTime = 0;
    /**
     * This flag starts true once per process. Being static, a recreated activity sees whatever
     * value an earlier instance left behind.
     */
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
    private hl.productor.b.a_2 player;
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
    private int clipIndex;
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
    final Handler handler;
    boolean isHandlerRunning;
    private boolean isMuted;
    private boolean isVoiceMuted;
    private boolean isFxMuted;
    private int selectedTab;
    private float density;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection voiceServiceConnection;
    private ServiceConnection fxServiceConnection;
    private final int updateMessageId;
    private final int playMessageId;
    private final int stopMessageId;
    int glViewLeft;
    int glViewTop;
    int glViewRight;
    int glViewBottom;
    int screenWidth;
    int screenHeight;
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
    private View.OnClickListener clickListener;
    private long startTime;
    private long endTime;
    private View.OnTouchListener touchListener;
    private BgSelectAdapter bgSelectAdapter;
    private Dialog exitDialog;
    private RadioGroup transitionRadioGroup;
}
