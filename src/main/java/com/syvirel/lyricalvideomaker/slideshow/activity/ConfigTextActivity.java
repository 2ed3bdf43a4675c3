/*
 * Runs the screen where text and subtitle-style overlays are placed on a video. It reads a media
 * database from the launching intent, plays it in a player view, and lets the user add, move,
 * rotate, scale, restyle, retime and delete text entities on a timeline. Three things are kept in
 * step by hand: the timeline view, the touch overlay (one EditableSticker per text) and the
 * TextEntity list in the database. Edits write the sticker's matrix and centre back into the
 * entity and then send message 13, or 25 on drag release, so the renderer redraws from the
 * database. Playback progress, end of play and render setup arrive as messages on PlaybackHandler,
 * and three bound services play music, voice and sound effects at the player's position. Startup
 * runs in a set order: onCreate reads the intent, the first window focus builds the player and
 * renderer, and a posted task then builds the stickers.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.DefaultFontAdapter;
import com.syvirel.lyricalvideomaker.adapter.FontListAdapter;
import com.syvirel.lyricalvideomaker.adapter.RecyclerViewHorizontalAdapter;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.effect.Subtitle3DEffects;
import com.syvirel.lyricalvideomaker.file.BitmapHelper;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.materialdownload.DeviceUtils;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.model.TimelineItem;
import com.syvirel.lyricalvideomaker.paintviews.ColorPickerOvalView;
import com.syvirel.lyricalvideomaker.paintviews.ColorPickerSeekBar;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.service.FxSoundService;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.EditableSticker;
import com.syvirel.lyricalvideomaker.tool.FreePuzzleView;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.TextTimelineView;
import com.syvirel.lyricalvideomaker.util.ClipUtil;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.FontIdUtil;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.obsavel.videoeditor.activity.Tools;

import hl.productor.fxlib.FxClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.player.DisplayConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

import textlayout.measure.util.TextMeasurer;

/**
 * Implements DownloadListener2 so material downloads report progress through downloadHandler.
 * Implements TextTimelineView.TimelineListener so the timeline's scroll, touch and handle-drag
 * events arrive in the onTimeline*, onEntity* and onPlaybackSeek callbacks below.
 */
public class ConfigTextActivity extends BaseActivity implements DownloadListener2, TextTimelineView.TimelineListener {
    /**
     * Screen size in pixels, read once in onCreate. screenWidth also becomes the height of the
     * preview frame, and both are the fallbacks for the player size when the intent carries none.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Public static switch for drawing text. It is cleared while the timeline is scrubbed or a
     * preview plays, set again when a text is selected at the playhead, and cleared in exitEditor
     * and onDestroy.
     */
    public static boolean textDrawEnabled = false;
    /**
     * Size of the player view in pixels, taken from the intent. Text offsets, the placement of
     * gravity-aligned subtitles and the rescale in updateFreeCellMatrix are all measured against
     * this width and the height below.
     */
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    public static boolean renderReady = true;
    private RelativeLayout playerContainer;
    private FrameLayout commonPreviewContainer;
    /**
     * Wraps the playback and render view. It is built in recreatePlayer and released in
     * exitEditor, and most callbacks return early while it is still null.
     */
    private DisplayConfig player;
    /**
     * Holds the render data. getFxData() gives the clip list and the length stored as
     * totalDuration, and changeSubtitles or changeSubtitleStyles redraws texts from the database
     * when message 13 or 25 arrives.
     */
    private FxDataManager renderer;
    /**
     * The PlaybackHandler created in initViews. Besides decoding the player's messages, it runs
     * most posted and delayed UI work in this class.
     */
    private Handler mainHandler;
    private ConfigTextActivity activity;
    /**
     * Sticker found at the touched time in onPlaybackSeek and cleared while the playhead moves.
     * The timeline-drag callbacks copy the text's new millisecond range into it.
     */
    private EditableSticker selectedToken;
    private FreePuzzleView freePuzzleView;
    private Button textSetButton;
    private Button durationButton;
    /**
     * Subtitle scale when the current gesture began. A pinch sets subtitleScale to this base times
     * scaleX, so the scale is relative to the gesture start and does not compound on every event.
     * For example, base 0.8 and scaleX 1.5 give 1.2.
     */
    private float baseSubtitleScale;
    /**
     * The text being edited. Nearly every handler reads it, and it is replaced whenever the
     * playhead, a tap, a delete or the end of playback selects another text.
     */
    private TextEntity currentText;
    /**
     * Stays false until the first tap switches texts. On that first switch, a text last edited at
     * a different view size is rescaled once more before the normal matrix update.
     */
    private boolean textInitialized;
    /**
     * Set when the overlay had no centre yet and was centred at its stored fallback point. The
     * first transform callback of a new cell then recentres it at the text's stored offset and
     * clears the flag.
     */
    private boolean needCenterInit;
    private Button popupOkButton;
    private LinearLayout effectLayout;
    private RecyclerView effectRecycler;
    private RecyclerViewHorizontalAdapter materialAdapter;
    private LinearLayout colorLayout;
    private ColorPickerSeekBar colorSeekBar;
    private ColorPickerOvalView colorOval;
    private LinearLayout fontLayout;
    private RecyclerView fontRecycler;
    private DisplayMetrics displayMetrics;
    private DefaultFontAdapter defaultFontAdapter;
    private FontListAdapter myFontAdapter;
    private LinearLayout myFontLayout;
    private HorizontalScrollView myFontScroll;
    private boolean restarted;
    private PopupWindow popupWindow;
    private ImageView indicatorView;
    /**
     * Append clips taken off the start and end of the clip list in onCreate, so the timeline and
     * renderer cover only the user's clips. exitEditor puts them back. Each is null when the list
     * does not start or end with one.
     */
    private MediaClip appendClipHead;
    private MediaClip appendClipTail;
    /**
     * Receives message 10 from the timeline view, which is given this handler in recreatePlayer,
     * and redraws the timeline.
     */
    private Handler timelineHandler;
    private Toolbar toolbar;
    /**
     * Bounds of a motion-path recording. The start is the playhead, or the end of the last kept
     * segment, when recording begins. The end is the text's end time at that moment and is the
     * smallest end time the text keeps when recording stops.
     */
    private float dragStartTime;
    private float dragEndTime;
    /**
     * True while a motion path is being recorded during playback. Moves then append segments
     * instead of editing existing ones, and a tap does not open the edit dialog.
     */
    private boolean isDragMoving;
    private GridView myFontGrid;
    /**
     * Default font keys in the reverse of the application map's key order. Index i is position i
     * in the default font list and in fontPresetNames.
     */
    List<String> fontNames;
    /**
     * Downloaded font ids. loadFontList and applyFont rebuild the list with "more_font" at
     * position 0 and the typeface map's keys after it.
     */
    List<String> myFontNames;
    private MediaDatabase mediaDatabase;
    private FrameLayout previewFrame;
    private Button previewButton;
    private TextView durationLabel;
    private TextView timeLabel;
    private TextTimelineView timelineView;
    private ImageButton addTextButton;
    private ImageButton deleteTextButton;
    /**
     * Total length in milliseconds. It is 0 until the renderer reports the length, and
     * seekToMillis ignores seeks while it is 0.
     */
    private int totalDurationMs;
    /**
     * Deep copy of the database's text list, made on a background thread in onCreate. exitEditor
     * writes it back into the database when leaving without saving.
     */
    private ArrayList<TextEntity> textEntities;
    private final String tag = "ConfigTextActivity";
    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private FxSoundService fxService = null;
    /**
     * Index of the clip under the playhead at the last progress message. Starting at -1 means the
     * first progress message only records an index and changes no frame.
     */
    int lastClipIndex = -1;

    /**
     * Set while message 13 runs the renderer; message 13 is skipped while it is set.
     */
    private boolean isRendering = false;
    /**
     * Total length in seconds, copied from the renderer in the task posted by recreatePlayer.
     */
    float totalDuration = 0;
    /**
     * Style used for the next new text, copied from the selected text by restoreTextState. It
     * covers colour, font key, centre, subtitle folder, text id and, for plain text only, size.
     */
    private int currentColor = -1;
    private String currentFont = "0";
    private float textOffsetX = 0;
    private float textOffsetY = 0;
    private String currentSubtitlePath = null;
    private int currentTextId = -1;
    /**
     * Current and default text size. addTextEntity raises textSize to 100 only while it still
     * equals the default, and setupTextTokens measures borders at the default.
     */
    private float textSize = 50;
    private float defaultTextSize = 50;
    /**
     * Used only to label log lines. A default font at a position past this array's length is
     * logged as OTHER.
     */
    private String[] fontPresetNames = {"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY",
            "HELVETICA_NEUE_LT_PRO_BD", "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO"
    };

    private int popupDelay = 0;
    private int defaultDuration = 500;
    /**
     * Playhead in seconds handed over by the editor. Playback starts there, a leading append clip
     * resets it to 0, and findTextAtTime nudges it by 1 ms so it does not sit exactly on a text's
     * end.
     */
    private float renderTime = 0;
    /**
     * Clip the editor was showing. onCreate clamps it to the last clip, and the player is first
     * told to render only that clip's range.
     */
    private int clipIndex = 0;
    /**
     * True until the first call of findTextAtTime, which picks the text by the timeline's playhead
     * instead of by the given time.
     */
    private boolean firstSeek = true;
    private int activeTab = 0; // current tab of the text popup
    private boolean isResumed = false;
    /**
     * Left edge where the tab indicator last stopped. The next slide animation starts from here.
     */
    private int indicatorX = 0;
    /**
     * Set by any edit. A back press with this set asks whether to save instead of leaving straight
     * away.
     */
    private Boolean textChanged = false;
    /**
     * Length of the leading append clip in milliseconds, or 0. It is added to the player's time
     * when positioning the audio services, because their timelines still include that clip.
     */
    private int appendOffsetMs = 0;

    /**
     * Subtitle text files rendered in this session (subtitleTextPath values). exitEditor deletes
     * each one unless saving and a subtitle text in the database still uses it.
     */
    List<String> pendingFontPaths = new ArrayList<>();
    /**
     * Set once the effect list is built. After that, loadFontList and applyMaterial also rebuild
     * the material list.
     */
    private boolean materialsLoaded = false;
    /**
     * Set by onActivityResult so the next onResume does not rescan fonts; the font or material
     * being applied already rescans or rebuilds on its own.
     */
    private boolean skipResumeRefresh = false;
    private boolean fontPanelShown = false;
    private boolean textFromDialog = false;
    /**
     * Controls whether the tick item shows. It is hidden 400 ms after the text popup opens and
     * shown again when the popup closes.
     */
    private boolean menuNextVisible = true;
    /**
     * Motion-path segments from the current recording. The pending list exists only between
     * onEditModeChanged(true) and the end of that recording, and both fields are nulled
     * afterwards.
     */
    private FxMoveDragEntity currentMoveDrag = null;
    private List<FxMoveDragEntity> pendingMoveDrags = null;//绘制移动轨迹实体类
    /**
     * Records in onPause whether playback was running, so onResume can restart it and the
     * services.
     */
    boolean resumeWasPlaying = false;
    /**
     * Runs parallel to the list last built by buildMaterialList: entry i is the folder string of
     * item i. indexOf on a text's subtitle path therefore gives the adapter position to select.
     */
    ArrayList<String> materialPaths = new ArrayList<>();
    /**
     * Binding is asynchronous, so setup of the music service finishes here. It gets the database's
     * music volume on both channels and the sound list, then starts and is handed the player.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = ((AudioClipService.AudioBinder) service).getService();
            if (audioService != null) {
                audioService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setSoundClips(mediaDatabase.getSoundList());
                audioService.startPlay();
                audioService.setPlayerController(player);
            }
        }
    };
    /**
     * Sets up the voice service on connect. It gets the music volume and voice list and is
     * positioned at the player's time before it starts.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceService = ((VoiceClipService.VoiceBinder) service).getService();
            if (voiceService != null) {
                voiceService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setSoundClips(mediaDatabase.getVoiceList());
                // The player's time is in seconds. It is turned into milliseconds and shifted by
                // the leading append clip: 3.2 s with a 2000 ms append clip gives 5200.
                voiceService.updatePosition((int) (player.getCurrentTime() * 1000.0f) + appendOffsetMs, player.isPlaying());
                voiceService.startPlay();
                voiceService.setTimelineController(player);
            }
        }

    };
    /**
     * Sets up the sound-effect service on connect. It gets the effect clips and, when a player
     * exists, the playhead in milliseconds, then starts and is handed the player.
     */
    private ServiceConnection fxConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fxService = ((FxSoundService.LocalBinder) service).getService();
            if (fxService != null) {
                fxService.setClips(mediaDatabase.getFxSoundEntityList());
                if (player != null)
                    fxService.setTimelinePos((int) (player.getCurrentTime() * 1000.0f));
                fxService.startPlay();
                fxService.setRenderView(player);
            }
        }

    };
    float seekOffset = 0;
    int selectedIndex = -1;
    /**
     * Time range in seconds for the next text. startAddText or applyMaterial sets it, and
     * addTextEntity shortens it to fit a subtitle's own length.
     */
    private float newTextStart = 0;
    private float newTextEnd = 0;
    private int itemSize = 45;
    private int itemSpacing = 10;
    /**
     * Divisor for the my-font grid. Each column is widthPixels*10/columnDivisor, which is 0.4 of
     * the screen width: a 1080 px screen gives 432 px columns.
     */
    private int columnDivisor = 25;
    /**
     * Handles download callbacks on the thread that built the activity. What 3 reports a failure,
     * 4 a finished download and 5 progress, matching onError, onFinish and onPrepare below.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3: {
                    DownloadTask item = (DownloadTask) msg.getData().getSerializable("item");
                    if (item != null) {
                        if (materialAdapter != null) {
                            materialAdapter.notifyDataSetChanged();
                        }
                        // Compares free external storage with the bytes still to fetch: a 50 MB
                        // file with 20 MB done needs 30 MB free. The network is checked only when
                        // there is enough space.
                        if (DeviceUtils.getSdFreeBytes() < item.fileSize - item.downloadLength) {
                            ResourceToastHelper.showResIdWithDuration(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
                            break;
                        }
                        if (!NetworkUtil.isNetworkAvailable(activity)) {
                            ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                }
                case 4: {
                    // Hides the finished material's progress bar and download icon, found by their
                    // tags in the effect list. It then rebuilds the list so the item shows as
                    // downloaded, keeping the current text's material selected.
                    int materialId = msg.getData().getInt("materialID");
                    if (effectRecycler != null) {
                        ProgressBar progressBar = (ProgressBar) effectRecycler.findViewWithTag("pb" + materialId);
                        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                            progressBar.setVisibility(View.GONE);
                        }
                        ImageView downIcon = (ImageView) effectRecycler.findViewWithTag("iv_down" + materialId);
                        if (downIcon != null && downIcon.getVisibility() != View.GONE) {
                            downIcon.setVisibility(View.GONE);
                        }
                    }
                    if (materialAdapter != null) {
                        if (currentText != null) {
                            materialAdapter.setSelectedId(currentText.subtitleU3dId);
                        }
                        materialAdapter.updateItems(buildMaterialList());
                    }
                    break;
                }
                case 5: {
                    int materialId = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");
                    // A progress of 0 changes nothing. Otherwise the bar and percent label of that
                    // material are shown and the download icon is hidden.
                    if (effectRecycler != null && process != 0) {
                        ProgressBar progressBar = (ProgressBar) effectRecycler.findViewWithTag("pb" + materialId);
                        if (progressBar != null) {
                            if (progressBar.getVisibility() != View.VISIBLE) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            progressBar.setMax(100);
                            progressBar.setProgress(process);
                        }
                        ImageView downIcon = (ImageView) effectRecycler.findViewWithTag("iv_down" + materialId);
                        if (downIcon != null && downIcon.getVisibility() != View.GONE) {
                            downIcon.setVisibility(View.GONE);
                        }
                        TextView processLabel = (TextView) effectRecycler.findViewWithTag("tv_process" + materialId);
                        if (processLabel != null) {
                            if (processLabel.getVisibility() != View.VISIBLE) {
                                processLabel.setVisibility(View.VISIBLE);
                            }
                            processLabel.setText(process + "%");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen size is read before the layout is inflated, because initViews uses
        // screenWidth for the preview height.
        super.onCreate(savedInstanceState);
        activity = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        setContentView(R.layout.activity_conf_text);
        Intent intent = getIntent();

        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");

        if (mediaDatabase == null) // 数据为空返回
            return;
        // Without these extras, the player is sized to the full screen.
        glViewWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glViewHeight = intent.getIntExtra("glHeightEditor", screenHeight);
        renderTime = intent.getFloatExtra("editorRenderTime", 0);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        // The tail is checked and removed before the head is read, so index 0 still points at the
        // first clip. A clip that is not an append clip stays and its field is nulled.
        appendClipTail = clips.get(clips.size() - 1);
        if (appendClipTail.isAppendClip) {
            clips.remove(clips.size() - 1);
        } else {
            appendClipTail = null;
        }
        appendClipHead = clips.get(0);
        if (appendClipHead.isAppendClip) {
            clips.remove(0);
            // When a leading append clip is removed, playback starts at 0 and the services get
            // that clip's duration as their offset.
            renderTime = 0;
            appendOffsetMs = appendClipHead.duration;
        } else {
            appendClipHead = null;
        }
        // Clamps a clip index past the end to the last clip. The start is then 100 before the
        // database total, divided by 1000: a total of 12000 gives 11.9.
        if (clipIndex >= clips.size()) {
            clipIndex = clips.size() - 1;
            renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000f;
        }

        // Snapshots the text list off the main thread as deep copies, so later edits to the
        // database's entities do not reach the copy that a discard restores.
        new Thread() {
            @Override
            public void run() {
                textEntities = new ArrayList<>();
                if (mediaDatabase.getTextList() != null) {
                    textEntities.addAll(ClipUtil.deepCopy(mediaDatabase.getTextList()));
                }
            }
        }.start();
        // Views, buttons and font names are set up here, but the player and renderer are not built
        // until the first window focus.
        initViews();
        bindButtons();
        loadFontNames();
        initRenderHandler();
        popupDelay = getResources().getInteger(R.integer.popup_delay_time);
    }


    private void initRenderHandler() {
        // Message 10 is the only one handled. The timeline view gets this handler in
        // recreatePlayer.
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

    @Override
    public void onBackPressed() {
        // Without edits, leaves at once without saving; otherwise the dialog decides.
        if (textChanged)
            showDiscardDialog();
        else
            exitEditor(false);
    }

    private void showDiscardDialog() {
        // The first listener saves and leaves, and the second discards and leaves. The key
        // listener only closes the dialog.
        DialogUtils.showEditorTipDialog(this, "", getString(R.string.discard_all_operations), false, false,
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
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true
        );
    }

    private void bindButtons() {
        // Add a new font
        Button addFontButton = (Button) findViewById(R.id.bt_add_font);
        addFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddFontDialog();
            }
        });
        // Load text duration UI
        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDurationClick();
            }
        });
        // Load color selection and other text operations
        textSetButton = (Button) findViewById(R.id.bt_text_set);
        textSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextPopup(v);
                DebugLog.logDebug("cxs", "CLICK_CONFIGTEXT_FONT_SET");
            }
        });
    }

    public void loadFontNames() {
        fontNames = new ArrayList<>();

        // Copies the keys of the application's default font map; reversing them sets the order the
        // default font list shows.
        for (String fontName : VideoEditorApplication.getDefaultFontMap().keySet()) {
            fontNames.add(fontName);
        }
        Collections.reverse(fontNames);
        // The downloaded fonts the splash's scan found; loadFontList scans them again.
        myFontNames = new ArrayList<>(VideoEditorApplication.typefaceMap.keySet());
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        previewFrame = (FrameLayout) findViewById(R.id.fl_preview_container_conf_text);
        // Sets the preview frame to full width and screenWidth tall, which makes it square on a
        // portrait screen.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
        previewFrame.setLayoutParams(params);
        previewButton = (Button) findViewById(R.id.btn_preview_conf_text);
        durationLabel = (TextView) findViewById(R.id.tv_length_conf_text);
        timeLabel = (TextView) findViewById(R.id.tv_seek_conf_text);
        timelineView = (TextTimelineView) findViewById(R.id.timeline_view_conf_text);
        addTextButton = (ImageButton) findViewById(R.id.ib_add_text_conf_text);
        deleteTextButton = (ImageButton) findViewById(R.id.ib_del_text_conf_text);
        playerContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_text);
        commonPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);
        // One listener serves the preview frame, preview button, add button and delete button, and
        // tells them apart by view id.
        PreviewClickListener clickListener = new PreviewClickListener();



        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewFrame.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        deleteTextButton.setOnClickListener(clickListener);
        addTextButton.setOnClickListener(clickListener);
        // Both start disabled. Delete is enabled when the renderer reports the length in
        // recreatePlayer, and add is enabled by the first updateTextControls call.
        deleteTextButton.setEnabled(false);
        addTextButton.setEnabled(false);
        mainHandler = new PlaybackHandler();
        timelineView.setOnTimelineListener(this);
        timeLabel.setText("" + SystemUtility.getTimeMinSecFormt(0));
        freePuzzleView = (FreePuzzleView)findViewById(R.id.freepuzzleview_conf_text);
                // The overlay reports gestures here. Mode 1 updates the text's position and mode 3
                // its scale and rotation; onCellTransform sends the drag-release refresh (message
                // 25).
                freePuzzleView.setTouchCallback(new FreePuzzleView.PuzzleTouchListener() {
                    @Override
                    public void onCellTransformDetailed(int mode, Matrix matrix, float offsetX, float offsetY, float scaleX, float scaleY, float scaleXYRate, float[] matrixValues, float centerX, float centerY, float rotationChange, double radian, float rotation, boolean isPressed) {
                        switch (mode) {
                            case 1:
                                // Without a current text, the one at the playhead is used. If
                                // there is none, the gesture changes nothing.
                                if (currentText == null) {
                                    currentText = findTextAtTime(player.getCurrentTime());
                                    DebugLog.logDebug("xxw3", "findText is null 找不到字幕");
                                    if (currentText == null) {
                                        break;
                                    }
                                }
                                // While recording, each move adds a segment. The first runs from
                                // dragStartTime to now, and later ones from the previous segment's
                                // end to now: starting at 2.0 and moving at 2.3 and 2.6 gives
                                // [2.0,2.3] and [2.3,2.6].
                                if (isDragMoving) {
                                    int dragListSize = pendingMoveDrags.size();
                                    if (dragListSize == 0) {
                                        currentMoveDrag = new FxMoveDragEntity(dragStartTime, player.getCurrentTime(), centerX, centerY);
                                        pendingMoveDrags.add(currentMoveDrag);
                                    } else {
                                        float time = player.getCurrentTime();
                                        // A playhead at 0 adds no segment.
                                        if (time > 0) {
                                            currentMoveDrag = new FxMoveDragEntity(pendingMoveDrags.get(dragListSize - 1).endTime, time, centerX, centerY);
                                            pendingMoveDrags.add(currentMoveDrag);
                                            // A segment goes straight into the text's list only
                                            // when that list already had segments. Otherwise the
                                            // whole pending list is copied in when recording
                                            // stops.
                                            if (currentText.moveDragList.size() > 0) {
                                                currentText.moveDragList.add(currentMoveDrag);
                                            }
                                        }
                                    }
                                } else {
                                    //拖动贴纸，需要修改移动轨迹的坐标
                                    int dragListSize = currentText.moveDragList.size();
                                    // Without recording, a move edits the stored path. It changes
                                    // the first segment when the playhead is at or before its
                                    // start, the last when at or after its end, and otherwise each
                                    // segment containing the playhead; the loop stops at the first
                                    // segment that starts later.
                                    if (dragListSize > 0) {
                                        float _renderTime = player.getCurrentTime();
                                        FxMoveDragEntity first = currentText.moveDragList.get(0);
                                        if (_renderTime <= first.startTime) {
                                            first.posX = centerX;
                                            first.posY = centerY;
                                        } else {
                                            FxMoveDragEntity last = currentText.moveDragList.get(dragListSize - 1);
                                            if (_renderTime >= last.endTime) {
                                                last.posX = centerX;
                                                last.posY = centerY;
                                            } else {
                                                for (FxMoveDragEntity m : currentText.moveDragList) {
                                                    if (_renderTime >= m.startTime && _renderTime < m.endTime) {
                                                        m.posX = centerX;
                                                        m.posY = centerY;
                                                    } else if (m.startTime > _renderTime) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Whatever the path does, the matrix and the integer centre become
                                // the text's base transform.
                                matrix.getValues(currentText.matrix_value);
                                currentText.offset_x = (int) centerX;
                                currentText.offset_y = (int) centerY;
                                Message message = new Message();
                                message.obj = currentText.effectMode;
                                message.what = 13; // updateSubtitleEffect or updateTextEffect
                                mainHandler.sendMessage(message);
                                break;
                            case 3:
                                if (currentText != null) {
                                    if (freePuzzleView.getTokenList() != null) {
                                        EditableSticker token = freePuzzleView.getTokenList().getSelectedCell();
                                        if (token != null) {
                                            // Copies the selected sticker's initial rotation and
                                            // its size under the current matrix into the text.
                                            currentText.rotate_init = token.rotateInit;
                                            PointF pointF = token.getMappedSize(matrix);
                                            currentText.cellWidth = pointF.x;
                                            currentText.cellHeight = pointF.y;
                                        }
                                    }
                                    currentText.scale_sx = scaleX;
                                    currentText.scale_sy = scaleY;
                                    // Only subtitle texts (effectMode 1) carry subtitleScale, and
                                    // it scales from the gesture's starting value.
                                    if (currentText.effectMode == 1) {
                                        currentText.subtitleScale = baseSubtitleScale * scaleX;
                                        DebugLog.logDebug("", "CENTER_ROTATE scale_sx: " + scaleX + " | subtitleScale2: " + currentText.subtitleScale + " | findText.cellWidth:" + currentText.cellWidth);
                                    }
                                    // A plain text's size follows the pinch from textSize, the
                                    // size captured when the gesture began. A scaleX of 0 or less
                                    // leaves the size unchanged.
                                    if (scaleX > 0)
                                        currentText.size = Tools.scaleFloat(textSize, currentText.scale_sx);
                                    matrix.getValues(currentText.matrix_value);
                                    if (mode == 3) {
                                        DebugLog.logDebug("Text", "rotate_init: " + currentText.rotate_init + " | rotationChange:" + rotationChange);
                                        currentText.rotate_rest = rotationChange;
                                    }
                                    Message rotateMessage = new Message();
                                    rotateMessage.obj = currentText.effectMode;
                                    rotateMessage.what = 13; // updateSubtitleEffect or updateTextEffect
                                    mainHandler.sendMessage(rotateMessage);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onCellTransform(int mode, Matrix matrix, float offsetX, float offsetY, float scaleX, float centerX, float centerY, boolean selfDragging, boolean flip) {
                        // Marks the edit even when no text is current, so back will ask before
                        // discarding.
                        textChanged = true;
                        if (currentText != null) {
                            if (mode == 3) {
                                DebugLog.logDebug("Text", "onUpDateChanged rotate_init: " + currentText.rotate_init + " | rotationChange:" + currentText.rotate_rest);
                            } else {
                                // Ends a recording: clears drag selection and pauses playback,
                                // then closes the path with a last segment, sets the end time and
                                // merges the pending segments into the text.
                                if (isDragMoving) {
                                    isDragMoving = false;
                                    freePuzzleView.exitSelectionMode();
                                    timelineView.setIsDragSelect(false);
                                    if (player.isPlaying())   //生成移动轨迹坐标的时候，停掉视频的播放
                                        player.pausePlayback();
                                    // The last segment runs from the previous segment's end to the
                                    // playhead. Its end is pushed to at least 0.5 s after the
                                    // text's start: a text from 4.0 stopped at 4.2 ends at 4.5. At
                                    // a playhead of 0, the last pending segment is reused.
                                    if (pendingMoveDrags != null && pendingMoveDrags.size() > 0) {
                                        float t = player.getCurrentTime();
                                        if (t > 0) {
                                            currentMoveDrag = new FxMoveDragEntity(0, t, centerX, centerY);
                                            currentMoveDrag.startTime = pendingMoveDrags.get(pendingMoveDrags.size() - 1).endTime;
                                            if (currentMoveDrag.endTime - currentText.startTime < 0.5f) {
                                                currentMoveDrag.endTime = currentText.startTime + 0.5f;
                                            }
                                            pendingMoveDrags.add(currentMoveDrag);
                                        } else {
                                            currentMoveDrag = pendingMoveDrags.get(pendingMoveDrags.size() - 1);
                                        }
                                        // The text ends at the later of the last segment's end and
                                        // the end it had before recording, and the millisecond
                                        // copy follows.
                                        if (currentMoveDrag.endTime >= dragEndTime) {
                                            currentText.endTime = currentMoveDrag.endTime;
                                        } else {
                                            currentText.endTime = dragEndTime;
                                        }
                                        currentText.gVideoEndTime = (int) (currentText.endTime * 1000f);
                                        // The pending segments are copied in whole only when the
                                        // text had none; otherwise only the closing segment is
                                        // added, since the others were added while recording.
                                        if (currentText.moveDragList.size() > 0) {
                                            currentText.moveDragList.add(currentMoveDrag);
                                        } else {
                                            currentText.moveDragList.addAll(pendingMoveDrags);
                                        }
                                    } else {
                                        currentText.endTime = dragEndTime;
                                        currentText.gVideoEndTime = (int) (currentText.endTime * 1000f);
                                    }
                                    pendingMoveDrags = null;
                                    currentMoveDrag = null;
                                    // Runs 100 ms later: moves the playhead 1 ms before the new
                                    // end so the text is on screen, copies the new range into the
                                    // sticker and re-places the cell at the path position.
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            float time = currentText.endTime - 0.001f;
                                            seekToSeconds(time);
                                            timelineView.seekTo((int) (time * 1000), false);
                                            timeLabel.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));
                                            EditableSticker sticker = freePuzzleView.getTokenList().getSelectedCell();
                                            if (sticker != null) {
                                                sticker.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                                            }
                                            updateFreeCellMatrix(false);
                                        }
                                    }, 100);
                                } else {
                                    //拖动贴纸，需要修改移动轨迹的坐标
                                    int dragListSize = currentText.moveDragList.size();
                                    // Works the same way as the move-gesture case: the segment at
                                    // the playhead, or the first or last one, takes the new
                                    // centre.
                                    if (dragListSize > 0) {
                                        float _renderTime = player.getCurrentTime();
                                        FxMoveDragEntity first = currentText.moveDragList.get(0);
                                        if (_renderTime <= first.startTime) {
                                            first.posX = centerX;
                                            first.posY = centerY;
                                        } else {
                                            FxMoveDragEntity last = currentText.moveDragList.get(dragListSize - 1);
                                            if (_renderTime >= last.endTime) {
                                                last.posX = centerX;
                                                last.posY = centerY;
                                            } else {
                                                for (FxMoveDragEntity m : currentText.moveDragList) {
                                                    if (_renderTime >= m.startTime && _renderTime < m.endTime) {
                                                        m.posX = centerX;
                                                        m.posY = centerY;
                                                    } else if (m.startTime > _renderTime) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // The centre and matrix are always stored as the text's base
                                // transform; message 25 follows unless the overlay reports
                                // selfDragging.
                                currentText.offset_x = (int) centerX;
                                currentText.offset_y = (int) centerY;

                                matrix.getValues(currentText.matrix_value);

                                if (!selfDragging) {
                                    Message message = new Message();
                                    message.obj = currentText.effectMode;
                                    message.what = 25;
                                    mainHandler.sendMessage(message);
                                }

                            }
                        }
                    }

                    @Override
                    public void onEditModeChanged(boolean showDragPointRect) {
                        // Called when drag mode is toggled. It captures the starting sizes, and
                        // when showDragPointRect is true it begins recording a motion path.
                        if (currentText == null || player == null || renderer == null)
                            return;
                        if (currentText.effectMode == 0) {
                            // The starting size is captured only for plain text, because subtitle
                            // size is handled through subtitleScale.
                            textSize = currentText.size;
                        }
                        baseSubtitleScale = currentText.subtitleScale;
                        if (showDragPointRect) {
                            pendingMoveDrags = new ArrayList<>();
                            dragStartTime = player.getCurrentTime();
                            dragEndTime = currentText.endTime;
                            // Keeps the segments that start at or before the playhead, and the
                            // loop stops at the first later one. With [0,1], [1,2], [2,3] and a
                            // playhead of 1.5, the first two stay and recording resumes from 2.0.
                            if (currentText.moveDragList.size() > 0) {
                                List<FxMoveDragEntity> moveDragList = new ArrayList<>();
                                for (FxMoveDragEntity m : currentText.moveDragList) {
                                    if (m.startTime <= dragStartTime) {
                                        moveDragList.add(m);
                                    } else if (m.endTime > dragStartTime) {
                                        break;
                                    }
                                }
                                if (moveDragList.size() > 0) {
                                    dragStartTime = moveDragList.get(moveDragList.size() - 1).endTime;
                                } else if (freePuzzleView.getTokenList() != null && freePuzzleView.getTokenList().getSelectedCell() != null) {
                                    // With no segment kept, the sticker's current centre becomes
                                    // the text's base position.
                                    PointF pointF = freePuzzleView.getTokenList().getSelectedCell().getCenter();
                                    currentText.offset_x = pointF.x;
                                    currentText.offset_y = pointF.y;
                                }
                                currentText.moveDragList = moveDragList;
                            }
                            // Stretches the end to 0.01 s before the total length (the same value
                            // as totalDuration), so the text stays visible while recording plays
                            // on.
                            currentText.endTime = renderer.getFxData().getPlaybackSpeed() - 0.01f;

                            Message message = new Message();
                            message.obj = currentText.effectMode;
                            message.what = 13;
                            mainHandler.sendMessage(message);

                            // Playback is resumed so the positions can be sampled over time;
                            // isDragMoving is set last.
                            if (!player.isPlaying()) {
                                player.resumePlayback();
                            }
                            isDragMoving = true;
                        }
                    }

                    @Override
                    public void onTouchEnd() {
                        // After any touch ends, the next pinch scales from the text's current
                        // subtitleScale and the current style takes this text's values.
                        if (currentText != null) {
                            baseSubtitleScale = currentText.subtitleScale;
                            restoreTextState(currentText);
                        }
                    }

                    @Override
                    public void onTap() {
                        // A tap opens the edit dialog unless a path is being recorded.
                        if (!isDragMoving) {
                            showEditTextDialog();
                        }
                    }

                    @Override
                    public void onTapAt(float touchX, float touchY) {
                        if (currentText == null || player == null || freePuzzleView.getTokenList() == null)
                            return;
                        float time = player.getCurrentTime();
                        // Looks for a cell under the touch at the playhead in milliseconds, given
                        // the current text's id. Tapping the current text itself changes nothing.
                        EditableSticker token = freePuzzleView.getTokenList().findTouchedCell(0, currentText.TextId, (int) (time * 1000), touchX, touchY);
                        if (token != null) {
                            if (currentText.TextId == token.position)
                                return;
                            // The fade-show flag moves from the old text to the newly tapped one,
                            // and the timeline and overlay select it.
                            currentText.subtitleIsFadeShow = 0;
                            currentText = timelineView.findEntityById(token.position);
                            if (currentText != null) {
                                currentText.subtitleIsFadeShow = 1;
                                timelineView.setCurTextEntity(currentText);
                                freePuzzleView.getTokenList().selectCellByKey(0, currentText.TextId);
                                // On the first tap only, a text last edited at a different view
                                // size is rescaled before the normal update; subtitles also ask
                                // the renderer to redraw.
                                if (!textInitialized) {
                                    if (currentText.textModifyViewWidth != glViewWidth || currentText.textModifyViewHeight != glViewHeight) {
                                        updateFreeCellMatrix(false);
                                    }
                                }
                                updateFreeCellMatrix(currentText.effectMode == 1 ? true : false);
                                textInitialized = true;
                                freePuzzleView.setIsDrawShow(true);
                                mediaDatabase.updateTextSort(currentText);
                                restoreTextState(currentText);
                            }
                        }
                    }

                    @Override
                    public void onSelectionChanged(boolean isDragSelect) {
                        // Passes drag-select mode on to the timeline.
                        timelineView.setIsDragSelect(isDragSelect);
                        if (isDragSelect) {
                            DebugLog.logDebug("cxs", "CLICK_TOUCH_EVENT_TEXT_DRAG_POINT");
                        }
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
        boolean ret = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_next_tick:
                exitEditor(true);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The tick is hidden while the text popup is open; see menuNextVisible.
        if (menuNextVisible) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        // Pauses playback, rendering and the audio services only when playing, and remembers that
        // so onResume can restart them.
        super.onPause();
        isResumed = false;
        if (player != null && player.isPlaying()) {
            resumeWasPlaying = true;
            player.pausePlayback();
            player.pauseRender();
            pauseServices();
        } else {
            resumeWasPlaying = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity with the application as the active editor and reactivates the
        // player.
        VideoEditorApplication.getInstance().activeEditor = this;
        if (player != null) {
            player.setActive(true);
        }
        if (resumeWasPlaying) {
            resumeWasPlaying = false;
            // Playback and services restart 800 ms after resume, and the preview button is hidden
            // because playback is running again.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.resumePlayback();
                    resumeServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
        // Rescans fonts on every resume except right after onActivityResult applied a material or
        // font.
        if (!skipResumeRefresh) {
            loadFontList();
        }
        skipResumeRefresh = false;
    }

    /**
     * Restarts each service that is bound and binds the others; setup of a newly bound one
     * finishes in its connection callback.
     */
    private synchronized void resumeServices() {
        if (audioService != null) {
            audioService.startPlay();
        } else {
            bindAudioService();
        }
        if (voiceService != null) {
            voiceService.startPlay();
        } else {
            bindVoiceService();
        }
        if (fxService != null) {
            fxService.startPlay();
        } else {
            bindFxService();
        }
    }

    /**
     * For a clip at the given time that is not an image, finds the source position as player time
     * minus the clip's timeline start plus its trim start. For example, 7.5 s in a clip starting
     * at 5.0 with a 2.0 trim gives 4.5 s, sent as 4510 ms.
     */
    private void onVideoPrepared(float time) {
        if (player == null || renderer == null)
            return;
        int curIndex = renderer.getClipIndexByTime(time);
        ArrayList<MediaClipEntity> clips = renderer.getFxData().getClipList();
        if (clips != null) {
            DebugLog.logDebug("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + curIndex);
            MediaClipEntity clip = clips.get(curIndex);
            if (clip.type != FxClipType.Image) {
                final float newtime = player.getCurrentTime() - clip.gVideoClipStartTime
                        + clip.trimStartTime;
                DebugLog.logDebug("ConfigTextActivity",
                        "prepared===" + player.getCurrentTime() + "===" + clip.gVideoClipStartTime + "===" + clip.trimStartTime);
                // Positions of 0.1 s or less get no seek, but the static video refresh below is
                // posted either way.
                if (newtime > 0.1) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.logDebug("Seek",
                                    "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                            player.seekVideo(
                                    (int) (newtime * 1000) + 10);
                        }
                    }, 0);
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null)
                            player.playVideoStatic();
                    }
                }, 0);
            }
        }
    }

    @Override
    public void onTimelineScrolled(int dx) {
        textDrawEnabled = false; //拖动时段，去除字幕
        // Converts the scroll position to milliseconds; the label and seek use that value.
        int time = timelineView.timelineToMsec((float) dx);
        DebugLog.logDebug("ConfigTextActivity", "================>" + time);
        timeLabel.setText(SystemUtility.getTimeMinSecFormt(time));
        // Marks the player as seeking until onPlaybackSeek clears it 200 ms after the seek.
        player.setSeekMoving(true);
        seekToMillis(time);
    }

    @Override
    public void onEntitySelected(TextEntity entity) {
        // do nothing
    }

    @Override
    public void onTimelineTouched(TextTimelineView view) {
        // A touch on the timeline pauses playback and all three services and shows the preview
        // button and overlay.
        if (player != null && player.isPlaying()) {
            player.pausePlayback();
            player.setState(-1);
            if (voiceService != null)
                voiceService.pausePlay();
            if (audioService != null)
                audioService.pausePlay();
            if (fxService != null)
                fxService.pausePlay();
            previewButton.setVisibility(View.VISIBLE);
            freePuzzleView.setVisibility(View.VISIBLE);
        }
        if (freePuzzleView != null) {
            textDrawEnabled = false; //拖动时段，去除字幕
            // All text drawing is turned off while scrubbing, and the text buttons are hidden
            // until a text is selected again.
            freePuzzleView.setIsDrawShowAll(false);
        }
        textSetButton.setVisibility(View.GONE);
        durationButton.setVisibility(View.GONE);
    }

    @Override
    public void onPlaybackSeek(boolean isTouchUp, float time) {
        DebugLog.logDebug("xxw2", "onTouchTimelineUp:" + isTouchUp);
        if (isTouchUp) {
            currentText = findTextAtTime(time);
            if (currentText != null) {
                // Rebuilds the seconds fields from the millisecond fields. The playhead then snaps
                // to 1 ms inside the nearer end: for a text from 2.0 to 6.0, a touch at 4.5 is
                // past the midpoint 4.0 and goes to 5.999.
                currentText.startTime = currentText.gVideoStartTime / 1000f;
                currentText.endTime = currentText.gVideoEndTime / 1000f;
                float desireTime;
                if (time >= (currentText.startTime + currentText.endTime) / 2) {
                    desireTime = currentText.endTime - 0.001f;
                } else {
                    desireTime = currentText.startTime + 0.001f;
                }
                seekToSeconds(desireTime);
                timelineView.seekTo((int) (desireTime * 1000), false);
                timeLabel.setText(SystemUtility.getTimeMinSecFormt((int) (desireTime * 1000)));
                // The sticker is looked up at the original touch time, not the snapped one.
                selectedToken = freePuzzleView.getTokenList().findCellAt(0, (int) (time * 1000));
            }
        } else {
            // While moving, the text under the playhead is tracked and no sticker is kept.
            selectedToken = null;
            if (player != null) {
                float _renderTime = player.getCurrentTime();
                currentText = timelineView.findEntityAtSeconds(_renderTime);
            }
        }
        if (currentText != null) {
            updateTextControls(currentText);
            freePuzzleView.getTokenList().selectCellByKey(0, currentText.TextId);
            textDrawEnabled = true;
            freePuzzleView.setIsDrawShow(true);
            // A text without a stored matrix gets a fresh cell in applyDefaultMatrix; otherwise
            // the existing cell is re-placed.
            if (currentText.matrix_value == null) {
                applyDefaultMatrix();
            } else {
                selectedToken = freePuzzleView.getTokenList().getSelectedCell();
                if (selectedToken != null) {
                    updateFreeCellMatrix(false);
                }
            }
            Message message = new Message();
            message.obj = currentText.effectMode;
            message.what = 13; // updateSubtitleEffect or updateTextEffect
            mainHandler.sendMessage(message);
            mediaDatabase.updateTextSort(currentText);
        }
        // Runs again even when no text is found, which hides the text buttons.
        updateTextControls(currentText);
        // After 200 ms, the three services are realigned to the playhead plus the append offset
        // and the seeking flag is cleared.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audioService != null)
                    audioService.seekAudio2((int) (player.getCurrentTime() * 1000) + appendOffsetMs, player.isPlaying());
                if (voiceService != null)
                    voiceService.updatePosition((int) (player.getCurrentTime() * 1000) + appendOffsetMs, player.isPlaying());
                if (fxService != null)
                    fxService.seekAudio((int) (player.getCurrentTime() * 1000) + appendOffsetMs, player.isPlaying());
                player.setSeekMoving(false);
            }
        }, 200);
    }

    /**
     * Finds the text to select at a time. The first call uses the timeline's playhead, and if that
     * text ends exactly at renderTime, the playhead moves 1 ms forward so it lands inside the next
     * range, or 1 ms back when already at the end.
     */
    private TextEntity findTextAtTime(float seekTime) {
        DebugLog.logDebug("ConfigTextActivity", "====>findTextEntityForRenderTime");
        TextEntity entity;
        if (firstSeek) {
            firstSeek = false;
            entity = timelineView.selectAtPlayhead(true);
            if (entity != null && renderTime == entity.endTime) {
                if (renderTime < totalDuration) {
                    renderTime = renderTime + 0.001f;
                    player.seekTo(renderTime);
                    DebugLog.logDebug("ConfigTextActivity", "editorRenderTime=" + renderTime);
                    entity = timelineView.findEntityAt((int) (renderTime * 1000));
                } else {
                    renderTime = renderTime - 0.001f;
                    DebugLog.logDebug("ConfigTextActivity", "editorRenderTime=" + renderTime);
                    player.seekTo(renderTime);
                }
            }
        } else {
            entity = timelineView.findEntityAt((int) (seekTime * 1000));
        }
        return entity;
    }

    /**
     * While a text's handle is dragged on the timeline, the sticker gets the new range, the label
     * shows the edge and the player seeks there.
     */
    @Override
    public void onEntityDragged(int dragMode, TextEntity entity) {
        float desireTime;
        // dragMode 0 is the start handle; any other value is the end handle.
        if (dragMode == 0) {
            if (selectedToken != null)
                selectedToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
            desireTime = entity.gVideoStartTime / 1000f;
            entity.startTime = desireTime - 1f;
            timeLabel.setText(SystemUtility.getTimeMinSecFormt(entity.gVideoStartTime));
        } else {
            if (selectedToken != null)
                selectedToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
            desireTime = entity.gVideoEndTime / 1000f;
            entity.endTime = desireTime + 1f;
            timeLabel.setText(SystemUtility.getTimeMinSecFormt(entity.gVideoEndTime));
            // The end seek stays 1 ms inside the video: with a total of 10 s, a handle at 10.0
            // seeks to 9.999.
            if (desireTime >= totalDuration) {
                desireTime = totalDuration - 0.001f;
            }
        }
        textDrawEnabled = true;
        Message message = new Message();
        message.obj = entity.effectMode;
        message.what = 13; // updateSubtitleEffect or updateTextEffect
        seekToSeconds(desireTime);
    }

    /**
     * Commits a timeline handle drag. Start drags over a video clip are corrected to the decoder's
     * real position, path texts are kept short of the end, and then the playhead, sticker range
     * and renderer are updated.
     */
    @Override
    public void onEntityDragFinished(int dragMode, TextEntity entity) {
        if (player != null) {
            float time;
            if (dragMode == 0) {
                int curIndex = seekToSeconds(entity.gVideoStartTime / 1000f);
                MediaClipEntity tmp_clip = renderer.getClip(curIndex);
                if (tmp_clip != null) {
                    if (tmp_clip.type == FxClipType.Video) {
                        // Takes the decoder's actual position, which can differ from the requested
                        // seek, and maps it back to timeline milliseconds. A clip starting at 5.0
                        // s with a 2.0 s trim and a decoder at 4200 ms gives 3000 + 4200 = 7200.
                        int curPlayingTime = MediaPin.getVideoPosition();
                        DebugLog.logDebug("Text", "ConfigTextActivity onTouchThumbUp curPlayingTime:" + curPlayingTime
                                + " render_time:" + (player.getCurrentTime() * 1000));
                        int render_time = (int) ((tmp_clip.gVideoClipStartTime - tmp_clip.trimStartTime) * 1000) + curPlayingTime;
                        DebugLog.logDebug("Text", "ConfigTextActivity onTouchThumbUp render_time:" + render_time);
                        // A start at or past the end is pulled back 500 ms before the end, and a
                        // start of 20 ms or less becomes 0.
                        if (render_time >= entity.gVideoEndTime) {
                            render_time = entity.gVideoEndTime - 500;
                        }
                        if (render_time <= 20) {
                            render_time = 0;
                        }
                        seekToSeconds(render_time / 1000f);
                        entity.gVideoStartTime = render_time;
                    }
                }
                if (selectedToken != null)
                    selectedToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
                entity.startTime = entity.gVideoStartTime / 1000f;
                freePuzzleView.getTokenList().selectCellByKey(0, entity.TextId);
                time = entity.startTime;
            } else {
                if (entity.moveDragList.size() > 0) {
                    if (renderer != null) {
                        // A text with a motion path may end no later than 100 ms before the total:
                        // with 10 s, an end of 9950 becomes 9900.
                        if (entity.gVideoEndTime >= renderer.getFxData().getPlaybackSpeed() * 1000 - 100) {
                            entity.gVideoEndTime = (int) (renderer.getFxData().getPlaybackSpeed() * 1000 - 100);
                        }
                    }
                }
                if (selectedToken != null)
                    selectedToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
                entity.endTime = entity.gVideoEndTime / 1000f;
                freePuzzleView.getTokenList().selectCellByKey(0, entity.TextId);
                // Parks the playhead 1 ms before the new end so the text is still on screen.
                time = entity.endTime - 0.001f;
                seekToSeconds(time);
            }
            this.timelineView.seekTo((int) (time * 1000), false);
            timeLabel.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));
            updateTextControls(entity);
            final EditableSticker sticker = freePuzzleView.getTokenList().getSelectedCell();
            if (sticker != null)
                sticker.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
            if (entity.moveDragList.size() > 0)
                updateFreeCellMatrix(false);
            // 50 ms later, the overlay is shown only if the playhead lies in the sticker's range,
            // start included and end excluded.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (player == null || sticker == null) {
                        return;
                    }
                    int curTime = (int) (player.getCurrentTime() * 1000);
                    if (curTime >= sticker.startTime && curTime < sticker.endTime) {
                        textDrawEnabled = true;
                        freePuzzleView.setIsDrawShow(true);
                    } else {
                        freePuzzleView.setIsDrawShow(false);
                    }
                }
            }, 50);
            textChanged = true;
            Message message = new Message();
            message.obj = entity.effectMode;
            message.what = 13; // updateSubtitleEffect or updateTextEffect
            mainHandler.sendMessage(message);
        }
    }

    /**
     * 退出编辑模块窗口 1、点击SAVE，save为true 2、点击EXIT，save为false 3、点击back，弹出对话框选择save 为true
     */
    private void exitEditor(boolean save) {
        // 删除没有被引用的字幕文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the main thread. Each subtitle file rendered in this session is
                    // deleted unless saving and a subtitle text (effectMode 1) in the database
                    // still uses the same path. When discarding, all of them are deleted.
                    for (String path : pendingFontPaths) {
                        boolean canDelete = true;
                        if (save) {
                            for (TextEntity entity : mediaDatabase.getTextList()) {
                                if (entity.effectMode == 1 && entity.subtitleTextPath.equals(path)) {
                                    canDelete = false;
                                }
                            }
                        }
                        if (canDelete) {
                            FileUtils.deleteFile(StoragePaths.getSubtitleTextDir() + path);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Discarding puts back the snapshot taken in onCreate; saving keeps the edited list.
        if (!save) {
            mediaDatabase.setTextList(textEntities);
        }

        // The append clips go back at the head and tail so the returned database has its full clip
        // list.
        if (appendClipHead != null) {
            mediaDatabase.getClipArray().add(0, appendClipHead);
        }
        if (appendClipTail != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), appendClipTail);
        }
        if (player != null) {
            player.stopVideoStatic();
            player.release();
        }
        playerContainer.removeAllViews();
        unbindAllServices();
        // Returns the database and player size to EditorActivity with result code 8.
        // isConfigTextEditor tells it whether the text edits were saved.
        Intent intent = new Intent(ConfigTextActivity.this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("glWidthConfig", glViewWidth);
        intent.putExtra("glHeightConfig", glViewHeight);
        intent.putExtra("isConfigTextEditor", save);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        setResult(8, intent);
        textDrawEnabled = false;
        finish();
    }

    @Override
    public void onDestroy() {
        // Frees the timeline thumbnails and overlay bitmaps before the activity goes away.
        if (timelineView != null) {
            timelineView.recycleThumbnails();
        }
        if (freePuzzleView != null) {
            freePuzzleView.recycleBitmaps();
        }
        textDrawEnabled = false;
        super.onDestroy();
    }

    /**
     * If the service is already bound it is restarted and given the player again; otherwise
     * binding starts and the connection callback completes the setup.
     */
    private synchronized void bindAudioService() {

        if (audioService != null) {
            audioService.startPlay();
            audioService.setPlayerController(player);
        } else {
            bindService(new Intent(activity, AudioClipService.class),
                    audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Bind voice clip service.
     */
    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.startPlay();
            voiceService.setTimelineController(player);
        } else {
            bindService(new Intent(activity, VoiceClipService.class),
                    voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Bind fx service.
     */
    private synchronized void bindFxService() {
        if (fxService != null) {
            fxService.startPlay();
            fxService.setRenderView(player);
        } else {
            bindService(new Intent(ConfigTextActivity.this, FxSoundService.class),
                    fxConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops and unbinds the service and drops the reference. Any exception is printed and
     * swallowed, so the other services still get unbound.
     */
    private synchronized void unbindAudioService() {
        try {
            if (audioService != null) {
                audioService.stopPlay();
                unbindService(audioConnection);
                audioService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private synchronized void unbindVoiceService() {
        try {
            if (voiceService != null) {
                voiceService.stopPlay();
                unbindService(voiceConnection);
                voiceService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindFxService() {
        try {
            if (fxService != null) {
                fxService.stopPlay();
                unbindService(fxConnection);
                fxService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called before a preview starts, so all three services play along with the video.
     */
    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxService();
    }

    /**
     * Pauses only the services that are bound; unbound ones are left alone.
     */
    private synchronized void pauseServices() {
        if (audioService != null) {
            audioService.pausePlay();
        }
        if (voiceService != null) {
            voiceService.pausePlay();
        }
        if (fxService != null) {
            fxService.pausePlay();
        }
    }

    /**
     * Seeks to a millisecond position while scrubbing. Nothing happens while playing or before the
     * length is known.
     */
    private void seekToMillis(int time) {
        if (player.isPlaying() || totalDurationMs == 0) // 正在播放的话，不用拖动
            return;
        // A time equal to the total moves back 1 ms so the seek lands inside the last clip: 10000
        // of 10000 becomes 9999.
        if (time == totalDurationMs) {
            time--;
        }
        float desireTime = time / 1000f;
        player.seekTo(desireTime);
        int curIndex;
        ArrayList<MediaClipEntity> clips = renderer.getFxData().getClipList();
        if (clips != null) {
            curIndex = renderer.getClipIndexByTime(desireTime);
            MediaClipEntity clip = clips.get(curIndex);
            if (clip.type == FxClipType.Video) {
                // Over a video clip, the decoder also seeks to the source position: timeline 7.5 s
                // in a clip starting at 5.0 with a 2.0 trim gives 4.5 s. Negative positions are
                // skipped.
                float test = desireTime - clip.gVideoClipStartTime;
                float newtime = clip.trimStartTime + test;
                if (newtime >= 0) {
                    player.seekVideo(
                            (int) (newtime * 1000));
                }
            }
        }
    }

    /**
     * Shows the text-set and duration buttons when there is a text and hides them otherwise, and
     * enables the add button the first time it runs.
     */
    private void updateTextControls(TextEntity entity) {
        if (entity != null) {
            entity.subtitleIsFadeShow = 1;
            textSetButton.setVisibility(View.VISIBLE);
            durationButton.setVisibility(View.VISIBLE);
            if (!textFromDialog) {
                onTextHidden();
            }
        } else {
            textSetButton.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
        }
        if (!addTextButton.isEnabled())
            addTextButton.setEnabled(true);
    }

    /**
     * Drops any old player view, resets FxManager, then builds a new player sized to the view
     * dimensions and a renderer limited at first to the starting clip.
     */
    private void recreatePlayer() {
        if (player != null) {
            playerContainer.removeView(player.getView());
            player.release();
            player = null;
        }
        FxManager.init();
        renderer = null;
        player = new DisplayConfig(this, mainHandler);

        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
        player.getView().setLayoutParams(params);
        FxManager.setScreenSize(glViewWidth, glViewHeight);
        player.getView().setVisibility(View.VISIBLE);
        playerContainer.removeAllViews();
        playerContainer.addView(player.getView());
        playerContainer.setVisibility(View.VISIBLE);
        freePuzzleView.setVisibility(View.VISIBLE);
        // The shared preview container is sized to the player and centred, so overlay coordinates
        // match the player's pixels.
        commonPreviewContainer.setLayoutParams(new FrameLayout.LayoutParams(glViewWidth, glViewHeight, Gravity.CENTER));

        if (renderer == null) {
            player.seekTo(renderTime);
            player.setRenderRange(clipIndex, clipIndex + 1);
            renderer = new FxDataManager(this, player, mainHandler);
            Message message = new Message();
            // Message 8 is handled only after onWindowFocusChanged returns, and by then
            // isFirstFocus is true, so the renderer gets the database and is reset.
            message.what = 8;
            mainHandler.sendMessage(message);
            // Posted after message 8 on the same queue, so it runs after the reset. It reads the
            // total length, loads the timeline, shows the duration and enables delete.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (renderer.getFxData() != null) {
                        totalDuration = renderer.getFxData().getPlaybackSpeed();
                        totalDurationMs = (int) (totalDuration * 1000);
                        timelineView.loadDatabase(mediaDatabase, totalDurationMs);
                        timelineView.setMEventHandler(timelineHandler);
                        durationLabel.setText(""
                                + SystemUtility.getTimeMinSecFormt((int) (totalDuration * 1000)));
                        DebugLog.logDebug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->"
                                + totalDuration);
                    }
                    deleteTextButton.setEnabled(true);
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        isResumed = true;
        // Runs once, on the first focus with a database. The player can only be sized into a
        // laid-out window, so it is built here rather than in onCreate.
        if (mediaDatabase != null && firstFocus) {
            firstFocus = false;
            // The text at the start time is chosen first. A subtitle there gets its fade flag and
            // text drawing is turned on before the renderer exists.
            currentText = mediaDatabase.findTextByTime(renderTime);
            if (currentText != null && currentText.effectMode == 1) {
                currentText.subtitleIsFadeShow = 1;
                textDrawEnabled = true;
            }
            recreatePlayer();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip selectedClip = mediaDatabase.getClip(clipIndex);
                    if (selectedClip != null) {
                        if (selectedClip.mediaType == VideoEditData.VIDEO_TYPE) {
                            float clipStartTime = renderer.getMediaClipStartTime(clipIndex);
                            // Over a video clip, the decoder seeks to trim start plus offset into
                            // the clip: renderTime 7.5 in a clip starting at 5.0 gives 2500 ms
                            // past the trim.
                            int newtime = (int) ((renderTime - clipStartTime) * 1000);
                            player.seekVideo(selectedClip.getTrimStartTime() + newtime);
                        }
                    }
                    timelineView.seekTo((int) (renderTime * 1000), false);
                    timeLabel.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));
                    setupTextTokens();
                }
            });
            isFirstFocus = true;
        }
    }

    /**
     * Read by message 8. It is set at the end of the first onWindowFocusChanged, before the queued
     * message is handled.
     */
    private boolean isFirstFocus = false;
    boolean firstFocus = true;

    /**
     * Seeks the player, and for a video clip also the decoder, to a time in seconds. It returns
     * the renderer's clip index for that time, or 0 without a player, and onEntityDragFinished
     * uses that index.
     */
    private int seekToSeconds(float second) {
        int clipIndex = 0;
        if (player != null) {
            player.seekTo(second);
            clipIndex = renderer.getClipIndexByTime(second);
            MediaClip selectedClip = mediaDatabase.getClip(clipIndex);
            if (selectedClip != null) {
                if (selectedClip.mediaType == VideoEditData.VIDEO_TYPE) {
                    float clipStartTime = renderer.getMediaClipStartTime(clipIndex);
                    // Offset into the clip in milliseconds, added to the clip's trim start in
                    // milliseconds: 7.5 s in a clip starting at 5.0 with a 1200 ms trim seeks to
                    // 3700.
                    int newtime = (int) ((second - clipStartTime) * 1000);
                    player.seekVideo(selectedClip.getTrimStartTime() + newtime);
                }
            }
        }
        return clipIndex;
    }

    /**
     * Posted to the main handler: creates an overlay cell for the current text, which has no
     * matrix, at its stored offset and size. The first transform callback then captures the matrix
     * and centre the cell actually got.
     */
    private void applyDefaultMatrix() {
        mainHandler.post(new Thread() {
            @Override
            public void run() {
                currentText.matrix_value = new float[9];
                final EditableSticker sticker = freePuzzleView.addTextCellAt(currentText.title, currentText.border, 0, currentText.effectMode, currentText.offset_x, currentText.offset_y);
                freePuzzleView.setStickerListener(new FreePuzzleView.PuzzleTokenListener() {
                    @Override
                    public void onCellEvent(EditableSticker token) {
                        confirmDeleteToken(token);
                    }
                });
                // Stores the line count the overlay measured for the title.
                currentText.hightLines = sticker.lineCount;
                sticker.setTextSize(currentText.size);
                sticker.setTextColor(currentText.color);
                sticker.setFont(null, currentText.font_type);
                sticker.setTimeRange((int) (currentText.startTime * 1000), (int) (currentText.endTime * 1000));
                freePuzzleView.setVisibility(View.VISIBLE);
                sticker.setEditable(false);
                sticker.setPosition(currentText.TextId);
                sticker.setTransformListener(new EditableSticker.TransformListener() {
                    @Override
                    public void onTransform(float[] matrix, Matrix matrix2) {
                        if (currentText != null) {
                            // Each transform pins the cell to the stored offset, copies the
                            // resulting matrix and centre back and requests a redraw.
                            sticker.moveTo((int) currentText.offset_x, (int) currentText.offset_y);
                            if (needCenterInit && (int) sticker.getCenter().y != currentText.offset_y) {
                                needCenterInit = false;
                                DebugLog.logError("xxw2", "OnInitCell centerY:" + sticker.getCenter().y + "  | textPosY:" + currentText.offset_y);
                                freePuzzleView.centerCellAt((float) ((int) currentText.offset_x), (float) ((int) currentText.offset_y));
                            }
                            sticker.getMatrix().getValues(currentText.matrix_value);
                            PointF pointF = sticker.getCenter();
                            currentText.offset_x = pointF.x;
                            currentText.offset_y = pointF.y;
                            Message message = new Message();
                            message.obj = currentText.effectMode;
                            message.what = 13; // updateSubtitleEffect or updateTextEffect
                            mainHandler.sendMessage(message);
                        }
                    }
                });


            }
        });
    }

    private void setupTextTokens() {
        // An overlay with no centre yet is centred at its stored fallback point, and the first
        // transform callback then recentres the new cell.
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            DebugLog.logError("xxw2", "initTextFreePuzzleView centerX:" + freePuzzleView.centerX + "  | centerY:" + freePuzzleView.centerY);
            DebugLog.logError("xxw2", "initTextFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            freePuzzleView.centerCellAt(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            needCenterInit = true;
        }
        if (mediaDatabase.getTextList().size() > 0) {
            FxConfig.forceSoftwareRender = true;
            freePuzzleView.setTokenList("FreePuzzleViewFxTextEntity");
            for (final TextEntity entity : mediaDatabase.getTextList()) {
                if (entity.matrix_value != null) {
                    // A border not starting at 0,0 is replaced by one measured from the title at
                    // the default size, anchored at the origin.
                    if (entity.border[0] != 0 || entity.border[1] != 0) {
                        int[] t = TextMeasurer.measureText(entity.title, defaultTextSize, entity.font_type);
                        entity.setBorder(new int[]{0, 0, t[0], t[1]});
                    }
                    // Each saved text with a matrix gets a cell with its id, time range, size,
                    // colour, font and stored matrix. Texts without a matrix get none here.
                    final EditableSticker sticker = freePuzzleView.addTextCellAt(entity.title, entity.border, 0, entity.effectMode, entity.offset_x, entity.offset_y);
                    freePuzzleView.setStickerListener(new FreePuzzleView.PuzzleTokenListener() {
                        @Override
                        public void onCellEvent(EditableSticker token) {
                            confirmDeleteToken(token);
                        }
                    });
                    sticker.setPosition(entity.TextId);
                    sticker.setTimeRange((int) (entity.startTime * 1000), (int) (entity.endTime * 1000));

                    sticker.setTransformListener(new EditableSticker.TransformListener() {
                        @Override
                        public void onTransform(float[] matrix, Matrix matrix2) {
                        }
                    });
                    freePuzzleView.setResetLayout(false);
                    freePuzzleView.setBorder(entity.border);
                    sticker.setEditable(false);
                    sticker.setTextSize(entity.freeTextSize);
                    sticker.setTextColor(entity.color);
                    sticker.setFont(null, entity.font_type);
                    sticker.setTimeRange((int) (entity.startTime * 1000), (int) (entity.endTime * 1000));
                    if (entity.rotate_init != 0) {
                        sticker.rotateInit = entity.rotate_init;
                        sticker.active = false;
                    }
                    Matrix matrix = new Matrix();
                    matrix.setValues(entity.matrix_value);
                    sticker.setMatrix(matrix);
                    // Because this runs in list order, the current-style fields end with the
                    // values of the last text whose sort is above -1.
                    if (entity.sort > -1) {
                        restoreTextState(entity);
                    }
                }
            }
            final float _renderTime = player.getCurrentTime();
            // Picks the text at the playhead. One without a matrix gets a default cell; otherwise
            // its cell is selected and re-placed after 250 ms, once the overlay has laid it out.
            currentText = findTextAtTime(_renderTime);
            if (currentText != null) {
                currentText.subtitleIsFadeShow = 1;
                textDrawEnabled = true;
                if (currentText.matrix_value == null) {
                    freePuzzleView.setIsDrawShow(true);
                    applyDefaultMatrix();
                } else {
                    freePuzzleView.getTokenList().selectCellByKey(0, currentText.TextId);
                    mainHandler.postDelayed(new Thread() {
                        @Override
                        public void run() {
                            freePuzzleView.setVisibility(View.VISIBLE);
                            freePuzzleView.setIsDrawShow(true);
                            boolean sizeChanged = false;
                            // Checks whether the text was last edited at a different view size.
                            if (currentText.textModifyViewWidth != glViewWidth || currentText.textModifyViewHeight != glViewHeight) {
                                sizeChanged = true;
                            }
                            if (sizeChanged && currentText.effectMode == 1) { //尺寸修改过
                                Message message = new Message();
                                message.obj = currentText.effectMode;
                                message.what = 13; // updateSubtitleEffect or updateTextEffect
                                mainHandler.sendMessage(message);
                            }
                            if (currentText.textModifyViewWidth != glViewWidth || currentText.textModifyViewHeight != glViewHeight) {
                                updateFreeCellMatrix(false);
                            }
                            updateFreeCellMatrix(false);
                            // For a subtitle edited at another view size, the selection is
                            // refreshed 500 ms later through onPlaybackSeek at the original
                            // playhead.
                            if (sizeChanged && currentText.effectMode == 1) { //尺寸修改过
                                mainHandler.postDelayed(new Thread() {
                                    @Override
                                    public void run() {
                                        onPlaybackSeek(false, _renderTime);
                                    }
                                }, 500);
                            }
                        }
                    }, 250);

                }

                restoreTextState(currentText);
            }
        }
        updateTextControls(currentText);
    }

    /**
     * Places the selected cell where the current text should be at the playhead. It uses the path
     * position if there is one and scales coordinates from the view size the text was edited at to
     * the current size. isRendererNeedChange also asks the renderer to redraw.
     */
    private void updateFreeCellMatrix(boolean isRendererNeedChange) {
        EditableSticker token = freePuzzleView.getTokenList().getSelectedCell();
        if (token == null || currentText == null) {
            return;
        }
        // A stored size of 0 counts as the current size, giving a ratio of 1.
        float _freeCell_Vieww = currentText.textModifyViewWidth == 0 ? glViewWidth : currentText.textModifyViewWidth;
        float _freeCell_Viewh = currentText.textModifyViewHeight == 0 ? glViewHeight : currentText.textModifyViewHeight;
        // The uniform factor is the smaller of the two ratios: edited at 720x1280 and shown at
        // 1080x1080 gives min(1.5, 0.84375) = 0.84375.
        float scaleRate = Math.min(glViewWidth / _freeCell_Vieww, glViewHeight / _freeCell_Viewh);
        float _renderTime = player.getCurrentTime();
        // Every text loses its fade flag. Other texts that have a motion path and cover the
        // playhead get their cell selected and moved to their path position, and then the current
        // text's cell is selected again below.
        for (TextEntity entity : mediaDatabase.getTextList()) {
            entity.subtitleIsFadeShow = 0;
            if (entity.id != currentText.id) {

                if (entity.moveDragList.size() == 0)
                    continue;
                if (_renderTime >= entity.startTime && _renderTime < entity.endTime) {
                    freePuzzleView.getTokenList().selectCellByKey(0, entity.TextId);
                    float cellMoveX = entity.offset_x;
                    float cellMoveY = entity.offset_y;
                    if (entity.moveDragList.size() > 0) {
                        FxMoveDragEntity dragEntity = findMoveDragAt(entity, _renderTime);
                        if (dragEntity != null) {
                            cellMoveX = dragEntity.posX;
                            cellMoveY = dragEntity.posY;
                        }
                    }
                    // Coordinates scale per axis, not by the uniform factor: with the sizes above,
                    // x 400 becomes 600 and y 640 becomes 540.
                    cellMoveX = cellMoveX * glViewWidth / _freeCell_Vieww;
                    cellMoveY = cellMoveY * glViewHeight / _freeCell_Viewh;
                    PointF pointF = token.getCenter();
                    if ((int) pointF.x != (int) cellMoveX || (int) pointF.y != (int) cellMoveY) {
                        freePuzzleView.centerCellAt(cellMoveX, cellMoveY);
                    }
                }
            }
        }

        currentText.subtitleIsFadeShow = 1;
        freePuzzleView.getTokenList().selectCellByKey(0, currentText.TextId);
        boolean needSetMatrix = false;
        float cellMoveX = currentText.offset_x;
        float cellMoveY = currentText.offset_y;
        FxMoveDragEntity dragEntity = null;
        if (currentText.moveDragList.size() > 0) {
            dragEntity = findMoveDragAt(currentText, _renderTime);
            if (dragEntity != null) {
                cellMoveX = dragEntity.posX;
                cellMoveY = dragEntity.posY;
            }
        }
        cellMoveX = cellMoveX * glViewWidth / _freeCell_Vieww;
        cellMoveY = cellMoveY * glViewHeight / _freeCell_Viewh;
        PointF pointF = token.getCenter();
        if ((int) (pointF.x) != (int) cellMoveX || (int) (pointF.y) != (int) cellMoveY) {
            freePuzzleView.centerCellAt(cellMoveX, cellMoveY);
            needSetMatrix = true;
        }
        // A size change rescales the cell by the uniform factor.
        if (scaleRate != 1.0f) {
            freePuzzleView.scaleAndRotateCell(scaleRate, scaleRate, 0);
            needSetMatrix = true;
        }
        if (needSetMatrix) {
            // Size and subtitle scale are multiplied once, and the stored view size is updated so
            // the scale is not applied again: 50 × 0.84375 ≈ 42.2.
            if (currentText.textModifyViewWidth != glViewWidth || currentText.textModifyViewHeight != glViewHeight) {
                currentText.size = currentText.size * scaleRate;
                if (currentText.effectMode == 1) {
                    currentText.subtitleScale = currentText.subtitleScale * scaleRate;
                }
                currentText.textModifyViewWidth = glViewWidth;
                currentText.textModifyViewHeight = glViewHeight;
            }
            // A text following a motion path keeps its base matrix; only a text without a path
            // segment at this time stores the moved cell's matrix.
            if (dragEntity == null) {
                token.getMatrix().getValues(currentText.matrix_value);
            }
        }

        if (isRendererNeedChange == true) {
            DebugLog.logDebug("SubtitleByStyle", "setFreeCellMatrix() findText.subtitleIsFadeShow:" + currentText.subtitleIsFadeShow);
            Message message = new Message();
            message.obj = currentText.effectMode;
            message.what = 13; // updateSubtitleEffect or updateTextEffect
            mainHandler.sendMessage(message);
        }
    }

    /**
     * Returns the path segment for a time. Before the first segment's start it returns the first,
     * and at or after the last one's end it returns the last. Otherwise it returns the first
     * segment whose range, running from the previous segment's end to its own end, contains the
     * time. With [1,2] and [2,3], 0.5 gives the first, 2.5 the second and 3.5 the second; an empty
     * path gives null.
     */
    private FxMoveDragEntity findMoveDragAt(TextEntity entity, float _renderTime) {
        FxMoveDragEntity ret = null;
        if (entity != null) {
            int dragListSize = entity.moveDragList.size();
            if (dragListSize > 0) {
                FxMoveDragEntity m = entity.moveDragList.get(0);
                if (_renderTime <= m.startTime) {
                    ret = m;
                } else {
                    float lastMStartTime = m.startTime;
                    FxMoveDragEntity last = entity.moveDragList.get(dragListSize - 1);
                    if (_renderTime >= last.endTime) {
                        ret = last;
                    } else {
                        for (FxMoveDragEntity v : entity.moveDragList) {
                            if (_renderTime >= lastMStartTime && _renderTime < v.endTime) {
                                ret = v;
                                break;
                            }
                            lastMStartTime = v.endTime;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Creates a text and its overlay cell. Copy mode duplicates the last selected subtitle;
     * otherwise the database creates one from the current style. The method then fits the timeline
     * and opens the style popup. It returns false only when the database refuses the text.
     */
    private boolean addTextEntity(boolean addFromSubtitle, int subtitleU3dId, String subtitlePath, String userInputText) {
        restoreTextState(currentText);
        // Without a stored position the text goes to the centre of the view; otherwise the
        // position is clamped to the view, so x = -20 on a 1080-wide view becomes 0 and 1200
        // becomes 1080.
        if (textOffsetX == 0 && textOffsetY == 0) {
            textOffsetX = glViewWidth / 2;
            textOffsetY = glViewHeight / 2;
        } else {
            if (textOffsetX < 0)
                textOffsetX = 0;
            if (textOffsetY < 0)
                textOffsetY = 0;
            if (textOffsetX > glViewWidth)
                textOffsetX = glViewWidth;
            if (textOffsetY > glViewHeight)
                textOffsetY = glViewHeight;
        }
        currentText = null;
        freePuzzleView.setVisibility(View.VISIBLE);
        freePuzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        textDrawEnabled = true;
        freePuzzleView.setIsDrawShow(true);
        // On screens at least 1080 px on the short side, a short title of at most 10 bytes (for
        // example "Hello") starts at size 100 while the size is still the default. Byte count uses
        // the platform charset, so multi-byte characters count more.
        if (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080
                && textSize == defaultTextSize
                && userInputText != null
                && userInputText.getBytes().length <= 10) {
            textSize = 100;
        }
        // The lookup result lands in currentText. When no text is found, the else branch runs with
        // currentText null and the database creates a fresh text.
        if (addFromSubtitle && !TextUtils.isEmpty(currentSubtitlePath)
                && (currentText = timelineView.findEntityById(currentTextId)) != null) {
            // The copy takes new ids from textCount and sort, the new title and the pending time
            // range; the counters are incremented only after use.
            currentText = ClipUtil.deepCopy(currentText);
            currentText.TextId = mediaDatabase.textCount;
            currentText.sort = mediaDatabase.textSort;
            currentText.id = String.valueOf(mediaDatabase.textCount);
            currentText.title = userInputText;
            currentText.startTime = newTextStart;
            currentText.endTime = newTextEnd;
            // A subtitle's own length overrides the default range, capped at the total. With a 3 s
            // subtitle starting at 8 on a 10 s video, the end is 11 and becomes 10; if the total
            // is no longer than the subtitle, the end is the total.
            if (currentText.subtitleDuration != newTextEnd - newTextStart) {
                if (totalDuration <= currentText.subtitleDuration) {
                    newTextEnd = totalDuration;
                } else {
                    newTextEnd = newTextStart + currentText.subtitleDuration;
                    if (newTextEnd > totalDuration) {
                        newTextEnd = totalDuration;
                    }
                }
                currentText.endTime = newTextEnd;
            }
            // Renders the subtitle bitmap for the new title and records the file so exitEditor can
            // delete it when unused.
            BitmapHelper.renderSubtitleText(currentText, glViewWidth);
            pendingFontPaths.add(currentText.subtitleTextPath);
            currentText.subtitleIsFadeShow = 1;
            mediaDatabase.textCount++;
            mediaDatabase.textSort++;
            mediaDatabase.getTextList().add(currentText);

            mediaDatabase.updateText(currentText);
            final EditableSticker sticker = freePuzzleView.addTextCellAt(currentText.title, currentText.border, 0, currentText.effectMode, currentText.offset_x, currentText.offset_y);
            freePuzzleView.setStickerListener(new FreePuzzleView.PuzzleTokenListener() {
                @Override
                public void onCellEvent(EditableSticker token) {
                    confirmDeleteToken(token);
                }
            });
            sticker.setPosition(currentText.TextId);
            sticker.setTimeRange((int) (currentText.startTime * 1000), (int) (currentText.endTime * 1000));
            freePuzzleView.setBorder(currentText.border);
            sticker.setEditable(false);
            sticker.setTextSize(currentText.freeTextSize);
            sticker.setTextColor(currentText.color);
            sticker.setFont(null, currentText.font_type);
            sticker.setTimeRange((int) (currentText.startTime * 1000), (int) (currentText.endTime * 1000));
            if (currentText.rotate_init != 0) {
                sticker.rotateInit = currentText.rotate_init;
                sticker.active = false;
            }
            Matrix matrix = new Matrix();
            matrix.setValues(currentText.matrix_value);
            sticker.setMatrix(matrix);

            sticker.setTransformListener(new EditableSticker.TransformListener() {
                @Override
                public void onTransform(float[] matrix_value, Matrix matrix) {
                    Message message = new Message();
                    message.obj = currentText.effectMode;
                    message.what = 13; // updateSubtitleEffect or updateTextEffect
                    mainHandler.sendMessage(message);
                    DebugLog.logDebug("xxw", "cur myView.getRenderTime() : " + player.getCurrentTime());
                    restoreTextState(currentText);
                }
            });
            // Selects the copied text's material in the effect list by its folder path.
            if (materialAdapter != null && materialPaths != null && materialPaths.size() > 0) {
                materialAdapter.setSelectedPosition(materialPaths.indexOf(currentText.subtitleU3dPath));
            }
        } else {
            int effectMode = 0; //字幕类型，0代表文字，1代表字幕

            // An explicit subtitle folder (from applyMaterial) makes a subtitle; otherwise copy
            // mode with a current subtitle folder reuses that folder.
            if (!TextUtils.isEmpty(subtitlePath)) {
                effectMode = 1;
            } else if (addFromSubtitle && !TextUtils.isEmpty(currentSubtitlePath)) {
                effectMode = 1;
                subtitlePath = currentSubtitlePath;
                if (materialAdapter != null && materialPaths != null && materialPaths.size() > 0) {
                    materialAdapter.setSelectedPosition(materialPaths.indexOf(currentSubtitlePath));
                }
            }

            // The database creates the text from the current style fields, the pending time range,
            // the player view's position and the view size. A null result shows a toast and the
            // method returns false.
            currentText = mediaDatabase.addText(effectMode, userInputText, textSize, currentColor, textOffsetX, textOffsetY, 0, newTextStart, newTextEnd, currentFont, player.getView().getX(), player.getView().getY(), glViewWidth, glViewHeight);
            if (currentText == null) {
                ResourceToastHelper.showResIdWithDuration(R.string.editor_text_info2, -1, Toast.LENGTH_SHORT);
                return false;
            }
            if (effectMode == 1) {
                currentText.subtitleU3dPath = subtitlePath;
                currentText.subtitleU3dId = subtitleU3dId;
                FxManager.applySubtitleConfig(currentText, glViewWidth, glViewHeight);
                // Records the subtitle text file for cleanup, then fits the range to the
                // subtitle's length as in the copy branch.
                pendingFontPaths.add(currentText.subtitleTextPath);
                if (currentText.subtitleDuration != newTextEnd - newTextStart) {
                    if (totalDuration <= currentText.subtitleDuration) {
                        newTextEnd = totalDuration;
                    } else {
                        newTextEnd = newTextStart + currentText.subtitleDuration;
                        if (newTextEnd > totalDuration) {
                            newTextEnd = totalDuration;
                        }
                    }
                    currentText.endTime = newTextEnd;
                }
                currentText.subtitleIsFadeShow = 1;
                // Gravity codes 1 to 9 put the cell flush against the view edges: code 3 with
                // cellWidth 200 on a 1080-wide view gives offset_x 980 and offset_y half the cell
                // height.
                if (addFromSubtitle || currentText.subtitleInitIsGravity == 1) {
                    switch (currentText.subtitleInitGravity) {
                        case 1: {
                            //LT
                            currentText.offset_x = currentText.cellWidth / 2.0f;
                            currentText.offset_y = currentText.cellHeight / 2.0f;
                            break;
                        }
                        case 2: {
                            //CT
                            currentText.offset_x = glViewWidth / 2.0f;
                            currentText.offset_y = currentText.cellHeight / 2.0f;
                            break;
                        }
                        case 3: {
                            //RT
                            currentText.offset_x = glViewWidth - currentText.cellWidth / 2.0f;
                            currentText.offset_y = currentText.cellHeight / 2.0f;
                            break;
                        }
                        case 4: {
                            //LM
                            currentText.offset_x = currentText.cellWidth / 2.0f;
                            currentText.offset_y = glViewHeight / 2.0f;
                            break;
                        }
                        case 5: {
                            //CM
                            currentText.offset_x = glViewWidth / 2.0f;
                            currentText.offset_y = glViewHeight / 2.0f;
                            break;
                        }
                        case 6: {
                            //RM
                            currentText.offset_x = glViewWidth - currentText.cellWidth / 2.0f;
                            currentText.offset_y = glViewHeight / 2.0f;
                            break;
                        }
                        case 7: {
                            //LB
                            currentText.offset_x = currentText.cellWidth / 2.0f;
                            currentText.offset_y = glViewHeight - currentText.cellHeight / 2.0f;
                            break;
                        }
                        case 8: {
                            //CB
                            currentText.offset_x = glViewWidth / 2.0f;
                            currentText.offset_y = glViewHeight - currentText.cellHeight / 2.0f;
                            break;
                        }
                        case 9: {
                            //RB
                            currentText.offset_x = glViewWidth - currentText.cellWidth / 2.0f;
                            currentText.offset_y = glViewHeight - currentText.cellHeight / 2.0f;
                            break;
                        }
                    }
                }
            }

            // The border is the text's measured size anchored at 0,0.
            int[] text_border = new int[]{0, 0, currentText.text_width, currentText.text_height};
            DebugLog.logDebug("xxw", "findText.startTime : " + currentText.startTime + " | " + currentText.endTime + " | findText.text_width:" + currentText.text_width + " | findText.text_height:" + currentText.text_height);
            DebugLog.logDebug("xxw", "glViewWidth:" + glViewWidth + " | glViewHeight:" + glViewHeight);

            final EditableSticker sticker = freePuzzleView.addTextCellAt(userInputText, text_border, 0, effectMode, currentText.offset_x, currentText.offset_y);
            freePuzzleView.setStickerListener(new FreePuzzleView.PuzzleTokenListener() {
                @Override
                public void onCellEvent(EditableSticker token) {
                    confirmDeleteToken(token);
                }
            });
            currentText.hightLines = sticker.lineCount;
            currentText.setBorder(text_border);
            // freeTextSize keeps the size the cell was created with, and setupTextTokens uses it
            // when rebuilding cells.
            currentText.freeTextSize = currentText.size;
            sticker.setTextSize(currentText.size);
            sticker.setTextColor(currentText.color);
            sticker.setFont(null, currentText.font_type);
            freePuzzleView.exitSelectionMode();
            timelineView.dragSelect = false;
            // Copies the range to milliseconds for the timeline and the sticker.
            currentText.gVideoStartTime = (int) (newTextStart * 1000);
            currentText.gVideoEndTime = (int) (newTextEnd * 1000);
            sticker.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
            sticker.setPosition(currentText.TextId);
            sticker.setTransformListener(new EditableSticker.TransformListener() {
                @Override
                public void onTransform(float[] matrix_value, Matrix matrix) {
                    if (currentText != null) {

                        textChanged = true;
                        if (needCenterInit && (int) sticker.getCenter().y != currentText.offset_y) {
                            needCenterInit = false;
                            DebugLog.logError("xxw2", "OnInitCell centerY:" + sticker.getCenter().y + "  | textPosY:" + currentText.offset_y);
                            freePuzzleView.centerCellAt((float) ((int) currentText.offset_x), (float) ((int) currentText.offset_y));
                        }

                        sticker.getMatrix().getValues(currentText.matrix_value);
                        PointF pointF = sticker.getCenter();
                        currentText.offset_x = pointF.x;
                        currentText.offset_y = pointF.y;

                        // When this is the only text, the software-render flag is set. Outside
                        // copy mode, 250 ms later, the player seeks to the text's start if the
                        // playhead is not inside its range.
                        if (mediaDatabase.getTextList().size() <= 1) {
                            FxConfig.forceSoftwareRender = true;

                            if (!addFromSubtitle) {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (player == null) {
                                            return;
                                        }
                                        if (player.getCurrentTime() >= currentText.startTime && player.getCurrentTime() < currentText.endTime) ;
                                        else {
                                            seekToSeconds(currentText.startTime);
                                        }
                                    }
                                }, 250);
                            }
                        }
                        Message message = new Message();
                        message.obj = currentText.effectMode;
                        message.what = 13; // updateSubtitleEffect or updateTextEffect
                        mainHandler.sendMessage(message);
                        DebugLog.logDebug("xxw", "cur myView.getRenderTime() : " + player.getCurrentTime());
                        restoreTextState(currentText);
                    }
                }
            });
        }
        // Outside copy mode, the playhead jumps to the new text's start when it is not already
        // inside it.
        if (!addFromSubtitle && (timelineView.getMsecForTimeline() < currentText.gVideoStartTime || timelineView.getMsecForTimeline() >= currentText.gVideoEndTime)) {
            seekToSeconds(newTextStart);
            timelineView.setTimelineByMsec((int) (newTextStart * 1000));
        }
        // The timeline may refuse the text when there is no room; the method still returns true.
        if (timelineView.addText(currentText)) {
            updateTextControls(currentText);
            if (currentText != null && textSetButton != null) {
                showTextPopup(textSetButton);
            }
        } else {
            ResourceToastHelper.showResId(R.string.timeline_not_space);
        }
        return true;
    }

    /**
     * Starts adding a text at the playhead with a default length of 2 s, capped at the total. With
     * 10 s total, a start of 9.0 ends at 10 (1 s, accepted), while 9.7 leaves 0.3 s, under the 0.5
     * s minimum, and only a toast is shown.
     */
    private void startAddText(String userInputText) {
        if (player == null || mediaDatabase == null)
            return;
        newTextStart = player.getCurrentTime();
        if (totalDuration == 0)
            totalDuration = mediaDatabase.getTotalDuration();
        if (totalDuration <= 2f) {
            newTextEnd = totalDuration;
        } else {
            newTextEnd = newTextStart + 2f;
            if (newTextEnd > totalDuration)
                newTextEnd = totalDuration;
        }
        DebugLog.logDebug("FreeCell", " textStartTime=" + newTextStart + " | textEndTime=" + newTextEnd);

        if (newTextEnd - newTextStart < 0.5f) {
            ResourceToastHelper.showResId(R.string.timeline_not_space);
            return;
        }
        // The first text needs a token list on the overlay before cells can be added.
        if (mediaDatabase.getTextList().size() == 0)
            freePuzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            DebugLog.logError("xxw2", "addTextMethod centerX:" + freePuzzleView.centerX + "  | centerY:" + freePuzzleView.centerY);
            DebugLog.logError("xxw2", "addtextMethod centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            freePuzzleView.centerCellAt(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            needCenterInit = true;
        }
        // Uses copy mode. If the last restored style was a subtitle, the new text duplicates it;
        // otherwise a plain text is made.
        addTextEntity(true, 0, "", userInputText);
    }

    /**
     * show dialog to add new text
     */
    public void showAddTextDialog() {
        final Dialog dialog = DialogUtils.showInputDialog((Context) activity, (View.OnClickListener) null, (View.OnClickListener) null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        final Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK is disabled while handling, and re-enabled if the input is empty.
                okButton.setEnabled(false);
                String userInputText = editText.getText().toString();
                if (userInputText == null || userInputText.equals("")) {
                    ResourceToastHelper.showResIdWithDuration(R.string.editor_text_info2, -1, Toast.LENGTH_SHORT);
                    okButton.setEnabled(true);
                    return;
                }
                // textFromDialog marks that a text came from this dialog.
                textFromDialog = true;
                dialog.dismiss();
                startAddText(userInputText);
            }
        });
        ((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }


    /**
     * show dialog to edit current text
     */
    public void showEditTextDialog() {
        // Falls back to the text at the playhead. With none there, no dialog opens.
        if (currentText == null) {
            currentText = timelineView.findEntityAtSeconds(player.getCurrentTime());
            if (currentText == null)
                return;
        }
        final Dialog dialog = DialogUtils.showInputDialog((Context) activity, (View.OnClickListener) null, (View.OnClickListener) null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        if (currentText.title == null) {
            currentText.title = "";
        }
        editText.setText(currentText.title);
        editText.setSelection(currentText.title.length());

        ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (player != null) {
                    String userInputText = editText.getText().toString();
                    if (userInputText == null || userInputText.equals("")) {
                        ResourceToastHelper.showResIdWithDuration(R.string.editor_text_info2, -1, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (currentText == null) {
                        currentText = timelineView.findEntityAtSeconds(player.getCurrentTime());
                        if (currentText == null)
                            return;
                    }
                    // An unchanged or empty title does nothing beyond closing the dialog.
                    if (userInputText.equals(currentText.title)) {
                        return;
                    }
                    applyTextTitle(userInputText);
                }
            }
        });
        ((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Changes the current text's title and rebuilds its cell. A subtitle's bitmap is rendered
     * again and its border is recomputed from the bitmap size times the scale, plus 1: width 300
     * at scale 0.5 gives 151.
     */
    public void applyTextTitle(String userInputText) {
        if (currentText == null || player == null) {
            return;
        }
        currentText.title = userInputText;
        // The size is kept before the update so the rebuilt cell and text keep it.
        final float lastTextSize = currentText.size;
        mediaDatabase.updateText(currentText);

        if (currentText.effectMode == 1) {//字幕
            BitmapHelper.renderSubtitleText(currentText, glViewWidth);
            pendingFontPaths.add(currentText.subtitleTextPath);
            baseSubtitleScale = currentText.subtitleScale;
            currentText.text_width = Math.round(currentText.subtitleWidth * currentText.subtitleScale) + 1;
            currentText.text_height = Math.round(currentText.subtitleHeight * currentText.subtitleScale) + 1;
            currentText.subtitleIsFadeShow = 1;
        }
        int[] text_border = new int[]{0, 0, currentText.text_width, currentText.text_height};
        currentText.setBorder(text_border);

        if (freePuzzleView == null || freePuzzleView.getTokenList() == null) {
            return;
        }
        EditableSticker sticker_old = freePuzzleView.getTokenList().getSelectedCell();
        final float rotationChange;
        // A rotation the text already has is read from the old cell before that cell is removed.
        if (currentText.rotate_rest != 0 && sticker_old != null) {
            rotationChange = freePuzzleView.getRotationDelta(sticker_old);
        } else {
            rotationChange = 0;
        }

        if (sticker_old != null) {
            freePuzzleView.getTokenList().removeCell(sticker_old);
        }

        final EditableSticker sticker = freePuzzleView.addTextCellAt(currentText.title, currentText.border, 0, currentText.effectMode, currentText.offset_x, currentText.offset_y);
        freePuzzleView.setStickerListener(new FreePuzzleView.PuzzleTokenListener() {
            @Override
            public void onCellEvent(EditableSticker token) {
                confirmDeleteToken(token);
            }
        });
        sticker.setTimeRange((int) (currentText.startTime * 1000), (int) (currentText.endTime * 1000));

        freePuzzleView.setResetLayout(false);
        freePuzzleView.setBorder(currentText.border);
        // The new cell stays editable only until its first transform callback, which rebuilds the
        // transform and then locks it.
        sticker.setEditable(true);
        sticker.setTextSize(lastTextSize);
        sticker.setTextColor(currentText.color);
        sticker.setFont(null, currentText.font_type);
        sticker.setPosition(currentText.TextId);
        sticker.setTransformListener(new EditableSticker.TransformListener() {
            @Override
            public void onTransform(float[] matrix_value, Matrix matrix) {
                if (currentText != null) {

                    // On the first transform, stores the cell's rotation, moves it to the path or
                    // base position, applies the saved rotation and resets scale to 1. The matrix,
                    // size and original font size are then written back.
                    float rotationRest = freePuzzleView.getRotationDelta(sticker);
                    currentText.rotate_init = rotationRest;

                    float cellMoveX = currentText.offset_x;
                    float cellMoveY = currentText.offset_y;
                    float _renderTime = player.getCurrentTime();
                    if (currentText.moveDragList.size() > 0) {
                        FxMoveDragEntity dragEntity = findMoveDragAt(currentText, _renderTime);
                        if (dragEntity != null) {
                            cellMoveX = dragEntity.posX;
                            cellMoveY = dragEntity.posY;
                        }
                    }
                    freePuzzleView.centerCellAt(cellMoveX, cellMoveY);
                    freePuzzleView.scaleAndRotateCell(1.0f, 1.0f, rotationChange);

                    currentText.scale_sx = 1.0f;
                    currentText.scale_sy = 1.0f;
                    sticker.getMatrix().getValues(currentText.matrix_value);

                    PointF pointF = sticker.getCurrentSize();
                    DebugLog.logDebug("FreeCell", "cellW:" + pointF.x + "| cellH:" + pointF.y);
                    currentText.cellWidth = pointF.x;
                    currentText.cellHeight = pointF.y;
                    currentText.size = lastTextSize;

                    sticker.setEditable(false);
                    Message message = new Message();
                    message.obj = currentText.effectMode;
                    message.what = 13; // updateSubtitleEffect or updateTextEffect
                    mainHandler.sendMessage(message);
                    restoreTextState(currentText);
                }
            }
        });

    }

    /**
     * Asks before deleting. On confirm, the delete is posted to the main handler and runs only for
     * sticker type 0; the cancel listener does nothing.
     */
    public void confirmDeleteToken(final EditableSticker token) {
        DialogUtils.showTipDialogWithButtons(activity, getString(R.string.delete_subtitle_tips),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                switch (token.stickerType) {
                                    case 0:
                                        if (freePuzzleView != null) {
                                            deleteCurrentText(false);
                                        }
                                        break;
                                }
                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    /**
     * Removes the current text from the database and, unless autoDelete, its selected cell. The
     * text at the playhead then becomes current and is re-selected, and a redraw is requested
     * using the deleted text's effect mode.
     */
    private void deleteCurrentText(boolean autoDelete) {
        if (currentText == null || player == null) {
            return;
        }
        int effectMode = currentText.effectMode;
        mediaDatabase.deleteText(currentText);
        currentText = null;
        textChanged = true;
        if (!autoDelete && freePuzzleView != null) {
            freePuzzleView.rotationOffset = 0;
            if (freePuzzleView.getTokenList() != null) {
                final EditableSticker sticker = freePuzzleView.getTokenList().getSelectedCell();
                if (sticker != null) {
                    freePuzzleView.getTokenList().removeCell(sticker);
                    freePuzzleView.setIsDrawShowAll(false);
                }
            }
        }
        // With no text at the playhead, currentText stays null and the text buttons are hidden.
        currentText = timelineView.findEntityAtSeconds(player.getCurrentTime());
        timelineView.setCurTextEntity(currentText);
        updateTextControls(currentText);
        if (currentText != null && freePuzzleView.getTokenList() != null) {
            freePuzzleView.getTokenList().selectCellByKey(0, currentText.TextId);
            textDrawEnabled = true;
            freePuzzleView.setIsDrawShow(true);
            updateFreeCellMatrix(false);
            restoreTextState(currentText);
        }

        FxConfig.forceSoftwareRender = true;
        Message message = new Message();
        message.obj = effectMode;
        message.what = 13; // updateSubtitleEffect or updateTextEffect
        mainHandler.sendMessage(message);
    }

    public int findDefaultFontIndex(String fontType) {
        if (fontType != null) {
            if (fontNames != null) {
                for (int i = 0; i < fontNames.size(); i++) {
                    if (fontNames.get(i).equals(currentFont))
                        return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the position of fontType in myFontNames, or -1 when it is null or missing. The
     * "more_font" placeholder at 0 shifts every real font one place up.
     */
    public int findMyFontIndex(String fontType) {
        if (fontType != null) {
            if (myFontNames != null) {
                for (int i = 0; i < myFontNames.size(); i++) {
                    if (myFontNames.get(i).equals(fontType))
                        return i;
                }
            }
        }
        return -1;
    }

    /**
     * Rebuilds the downloaded-font list only while it holds fewer than 100 entries; larger lists
     * are left as they are.
     */
    public void loadFontList() {
        if (myFontNames != null && myFontNames.size() < 100) {
            myFontNames = new ArrayList<>();
            myFontNames.add("more_font");

            VideoEditorApplication.scanFonts(new FontScanCallBack() {
                @Override
                public void onSuccess(final List<Font> myfonts) {
                    // Each scanned font adds its typeface to the shared map under its id, falling
                    // back to the default typeface on failure or exception. The map's keys then
                    // follow "more_font" in the list.
                    for (int i = 0; i < myfonts.size(); i++) {
                        final String fontpath = myfonts.get(i).getFontLocalPath();
                        try {
                            myfonts.get(i).getTypeface(new FontTypefaceCallBack() {
                                @Override
                                public void onSuccess(String s, Typeface typeface) {
                                    VideoEditorApplication.typefaceMap.put(FontIdUtil.getFontId(fontpath), typeface);
                                }

                                @Override
                                public void onFailure(FailureInfo failureInfo) {
                                    VideoEditorApplication.typefaceMap.put(
                                            FontIdUtil.getFontId(fontpath), Typeface.DEFAULT);
                                }
                            });
                        } catch (Exception e) {
                            VideoEditorApplication.typefaceMap.put(FontIdUtil.getFontId(fontpath), Typeface.DEFAULT);
                            e.printStackTrace();
                        }
                    }
                    Iterator iterator = VideoEditorApplication.typefaceMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        ((List) myFontNames).add(iterator.next());
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (myFontAdapter != null && myFontGrid != null) {
                                myFontAdapter.setFonts(myFontNames, myfonts);
                                int count = myFontAdapter.getCount();
                                // The grid uses half the items as columns, rounded up, once there
                                // are more than 3. With 7 fonts on a 1080 px screen there are 4
                                // columns of 432 px in a 1728 px wide grid.
                                int halfCount = count % 2 == 0 ? count / 2 : count / 2 + 1;
                                if (count > 3) {
                                    count = halfCount;
                                }
                                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels * count * 10 / columnDivisor, ViewGroup.LayoutParams.MATCH_PARENT);
                                myFontGrid.setLayoutParams(params);
                                myFontGrid.setColumnWidth(displayMetrics.widthPixels * 10 / columnDivisor);
                                myFontGrid.setStretchMode(GridView.NO_STRETCH);
                                myFontGrid.setNumColumns(count);
                                myFontAdapter.setSelectedPosition(findMyFontIndex(currentFont));
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String error) {
                    DebugLog.logDebug("ConfigTextActivity", "onFialure" + error);
                }
            });
        }
        // Once the effect list exists, it is rebuilt and the current text's material is selected,
        // or position 1 when there is none.
        if (materialsLoaded) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (materialAdapter != null && effectRecycler != null) {
                        List<TimelineItem> materials = buildMaterialList();
                        materialAdapter.addItems(materials);
                        if (currentText != null && currentText.subtitleU3dPath != null) {
                            materialAdapter.setSelectedPosition(materialPaths.indexOf(currentText.subtitleU3dPath));
                        } else {
                            materialAdapter.setSelectedPosition(1);
                        }
                    }
                }
            });
        }
    }

    public void showAddFontDialog() {
        String title = getString(R.string.add_font_tip_title);
        String text = getString(R.string.add_font_tip_content);
        String ok = getString(R.string.add);
        View.OnClickListener okClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the app's font folder with any app that can view it, through a
                    // chooser. Failures, such as no matching app, are printed and ignored.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    File fontDir = new File(StoragePaths.getFontDir());
                    intent.setDataAndType(Uri.fromFile(fontDir), "*/*");
                    startActivity(Intent.createChooser(
                            intent, getString(R.string.choose_other_font_localapp)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Dialog dialog = DialogUtils.showTipDialogWithCancel(this, title, text, true, false, okClickListener, null);
        ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(ok);
        ((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.logDebug("ConfigTextActivity", "ConfigTextActivity stopped");
        // Deactivates the player, and when FxConfig.lockAspect is set, also stops the render
        // thread.
        if (player != null) {
            player.setActive(false);
            if (FxConfig.lockAspect && player.getView() != null) {
                HLRenderThread.stopRender();
            }
        }
    }

    private void onDurationClick() {

    }

    /**
     * show popup to adjust text color and font
     */
    private void showTextPopup(View v) {
        // Opens the style popup only with a player, renderer and current text, and not while
        // playing.
        if (player == null || renderer == null || this.currentText == null) {
            return;
        }

        if (player.isPlaying()) {
            ResourceToastHelper.showResId(R.string.voice_info1);
            return;
        }
        // The popup is built once and reused. Dismissing it nulls the field, so the next open
        // builds it again.
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout mlayout = (LinearLayout) layoutInflater.inflate(R.layout.popwindow_config_text, null);
            RadioGroup group = (RadioGroup) mlayout.findViewById(R.id.toolbox_group_config_text);
            popupOkButton = (Button) mlayout.findViewById(R.id.btn_config_text_ok);
            indicatorView = (ImageView) mlayout.findViewById(R.id.editor_nav_indicator);
            // The tab indicator is a quarter of the screen wide.
            int w = this.getResources().getDisplayMetrics().widthPixels / 4;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    w, getResources().getDimensionPixelSize(R.dimen.slider_height));
            indicatorView.setLayoutParams(params);
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    switch (checkedId) {
                        case R.id.toolbox_color:
                            slideTo(0);
                            selectTab(0, true);
                            break;
                        case R.id.toolbox_default_font:
                            slideTo(1);
                            selectTab(1, true);
                            break;
                    }
                }

                // Animates the indicator from where it last stopped to the chosen tab's left edge
                // and remembers that edge for the next slide.
                private void slideTo(int tabIndex) {
                    TranslateAnimation anim = new TranslateAnimation(indicatorX, group.getChildAt(tabIndex).getLeft(), 0, 0);
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
                    anim.setFillAfter(true);
                    indicatorView.startAnimation(anim);
                    indicatorX = group.getChildAt(tabIndex).getLeft();
                }
            });
            int popH = getResources().getDimensionPixelSize(R.dimen.pop_config_text_height);
            popupWindow = new PopupWindow(mlayout, ViewGroup.LayoutParams.MATCH_PARENT, popH);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    menuNextVisible = true;
                    invalidateOptionsMenu();
                }
            });

            // All four panels are built together; selectTab decides which one shows.
            initEffectList(mlayout);
            initColorPanel(mlayout);
            initDefaultFontList(mlayout);
            initMyFontList(mlayout);

            popupWindow.setAnimationStyle(R.style.sticker_popup_animation);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // Each opening starts on the colour tab.
        selectTab(0, true);


        // The tick item is hidden 400 ms after opening; dismissing the popup shows it again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                menuNextVisible = false;
                invalidateOptionsMenu();
            }
        }, 400);
    }

    /**
     * Builds the subtitle material list and refills materialPaths in the same order. The list
     * holds a download entry, a system entry, downloaded materials and then 23 built-in effects.
     */
    private List<TimelineItem> buildMaterialList() {
        List<TimelineItem> materials = new ArrayList<TimelineItem>();
        materialPaths = new ArrayList<>();
        TimelineItem noneItem = new TimelineItem();
        noneItem.layer = R.drawable.theme_down;
        noneItem.path = getResources().getString(R.string.download_so_ok);
        noneItem.id = -2;
        materials.add(noneItem);
        materialPaths.add(Subtitle3DEffects.getEffectString(0, 6));
        TimelineItem sysItem = new TimelineItem();
        sysItem.layer = Subtitle3DEffects.getEffectInteger(0, 1);
        sysItem.path = getResources().getString(FxManager.getThemeInfoInteger(0, 2));
        materials.add(sysItem);
        materialPaths.add(Subtitle3DEffects.getEffectString(0, 6));
        List<MusicMaterial> downloadedList = VideoEditorApplication.getInstance().getDownloadManager().database
                .getDownloadedMaterials(8);
        for (int i = 0, len = downloadedList.size(); i < len; i++) {
            MusicMaterial localMusicMaterial = downloadedList.get(i);
            TimelineItem localTimelineItem = new TimelineItem();
            localTimelineItem.id = localMusicMaterial.getId();
            localTimelineItem.layer = 0;
            localTimelineItem.title = localMusicMaterial.getSourcePath();
            // Folder titles get a trailing separator so they match subtitle paths, which also end
            // with one.
            if (!localTimelineItem.title.endsWith(File.separator)) {
                localTimelineItem.title = localTimelineItem.title + File.separator;
            }
            localTimelineItem.path = localMusicMaterial.getFileName();
            materials.add(localTimelineItem);
            materialPaths.add(localTimelineItem.title);
        }
        ArrayList<MusicMaterial> downloadTasks = new ArrayList<>();
        // Built-in effects come from Subtitle3DEffects. An effect marked for download whose folder
        // already holds config.json counts as present; the rest are collected for
        // refreshMaterialStates.
        for (int i = 0; i < 23; i++) {
            TimelineItem item = new TimelineItem();
            int effectId = Subtitle3DEffects.getEffectId(i + 1);
            item.id = effectId;
            item.layer = Subtitle3DEffects.getEffectInteger(effectId, 1);
            item.path = getResources().getString(Subtitle3DEffects.getEffectInteger(effectId, 2));
            String param_filePath = Subtitle3DEffects.getEffectString(effectId, 6);
            int downloadState = Subtitle3DEffects.getEffectInteger(effectId, 5);
            if (downloadState == 1 && FileUtils.isFileExist(param_filePath + "config.json")) {
                downloadState = 0;
            }
            if (downloadState == 1) {
                MusicMaterial materialEntity = new MusicMaterial();
                materialEntity.setId(item.id);
                materialEntity.setFileName(item.path);
                materialEntity.setCategory(11);
                materialEntity.setFileName(item.path);
                downloadTasks.add(materialEntity);
                item.setEffect(materialEntity);
            }

            // The item reuses startTime for the download state and title for the effect folder.
            item.endTime = 0;
            item.startTime = downloadState;
            item.title = param_filePath;
            materials.add(item);
            materialPaths.add(param_filePath);
        }
        DeviceUtils.refreshMaterialStates(activity, downloadTasks);

        return materials;
    }

    /**
     * Shows the materials as a two-row horizontally scrolling grid.
     */
    private void initEffectList(LinearLayout mlayout) {
        effectLayout = (LinearLayout) mlayout.findViewById(R.id.layout_config_text_effect);
        effectRecycler = (RecyclerView) mlayout.findViewById(R.id.rv_effect);
        effectRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        materialAdapter = new RecyclerViewHorizontalAdapter(activity, buildMaterialList(), true, 6);
        effectRecycler.setAdapter(materialAdapter);
        materialsLoaded = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logDebug("ConfigTextActivity", "xxw onActivityResult>> resultCode:" + resultCode);
        // Result 11 applies a new subtitle material and 12 a new font, both identified by the same
        // extra key. Each sets skipResumeRefresh so the onResume that follows does not rescan.
        switch (resultCode) {
            case 11:
                if (player != null && data != null) {
                    skipResumeRefresh = true;
                    applyMaterial(data.getIntExtra("apply_new_material_id", 0));
                }
                break;
            case 12:
                if (player != null && data != null) {
                    skipResumeRefresh = true;
                    applyFont(data.getStringExtra("apply_new_material_id"));
                }
                break;
        }
    }

    /**
     * Rebuilds the material list on the main thread and selects the new material by its folder. It
     * then replaces the current text with a subtitle that uses it.
     */
    private void applyMaterial(final int newMaterialID) {
        new Thread() {
            @Override
            public void run() {
                if (materialsLoaded) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (materialAdapter != null && effectRecycler != null) {
                                List<TimelineItem> materials = buildMaterialList();
                                materialAdapter.addItems(materials);
                                DownloadTask downloadTask = VideoEditorApplication.getInstance().getDownloadManager().database.findByMaterialId(newMaterialID);
                                // The folder string is built as download path + separator +
                                // material id + "material" + separator, the form
                                // buildMaterialList's titles also end in.
                                String subtitleTextPath = downloadTask.sFilePath + File.separator + downloadTask.materialID + "material" + File.separator;
                                textChanged = true;
                                if (subtitleTextPath != null) {
                                    materialAdapter.setSelectedPosition(materialPaths.indexOf(subtitleTextPath));
                                } else {
                                    materialAdapter.setSelectedPosition(1);
                                }
                                if (currentText != null) {
                                    textChanged = true;
                                    String title = currentText.title;
                                    // Position, times and title are saved before deleteCurrentText
                                    // clears currentText, and the new subtitle is created from
                                    // them.
                                    textOffsetX = currentText.offset_x;
                                    textOffsetY = currentText.offset_y;
                                    newTextStart = currentText.startTime;
                                    newTextEnd = currentText.endTime;
                                    deleteCurrentText(false);
                                    addTextEntity(false, newMaterialID, subtitleTextPath, title);
                                }
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Rescans fonts like loadFontList, then selects the given font, sets it on the current text
     * and rebuilds that text's cell. Nothing happens once 100 or more fonts are listed.
     */
    private void applyFont(final String font) {
        if (myFontNames == null || myFontNames.size() >= 100)
            return;
        myFontNames = new ArrayList<>();
        myFontNames.add("more_font");

        VideoEditorApplication.scanFonts(new FontScanCallBack() {
            @Override
            public void onSuccess(final List<Font> myfonts) {
                for (int i = 0; i < myfonts.size(); i++) {
                    final String fontpath = myfonts.get(i).getFontLocalPath();
                    try {
                        myfonts.get(i).getTypeface(new FontTypefaceCallBack() {
                            @Override
                            public void onSuccess(String s, Typeface typeface) {
                                VideoEditorApplication.typefaceMap.put(FontIdUtil.getFontId(fontpath), typeface);
                            }

                            @Override
                            public void onFailure(FailureInfo failureInfo) {
                                VideoEditorApplication.typefaceMap.put(FontIdUtil.getFontId(fontpath), Typeface.DEFAULT);
                            }
                        });
                    } catch (Exception e) {
                        VideoEditorApplication.typefaceMap.put(FontIdUtil.getFontId(fontpath), Typeface.DEFAULT);
                        e.printStackTrace();
                    }
                }
                Iterator iterator = VideoEditorApplication.typefaceMap.keySet().iterator();
                while (iterator.hasNext()) {
                    ((List) myFontNames).add(iterator.next());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (myFontAdapter != null && myFontGrid != null) {
                            myFontAdapter.setFonts(myFontNames, myfonts);
                            int count = myFontAdapter.getCount();
                            int halfCount = count % 2 == 0 ? count / 2 : count / 2 + 1;
                            if (count > 3) {
                                count = halfCount;
                            }
                            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels * count * 10 / columnDivisor, ViewGroup.LayoutParams.MATCH_PARENT);
                            myFontGrid.setLayoutParams(params);
                            myFontGrid.setColumnWidth(displayMetrics.widthPixels * 10 / columnDivisor);
                            myFontGrid.setStretchMode(GridView.NO_STRETCH);
                            myFontGrid.setNumColumns(count);
                            myFontAdapter.setSelectedPosition(findMyFontIndex(font));
                            textChanged = true;
                            if (currentText != null) {
                                currentText.font_type = font;
                                applyTextTitle(currentText.title);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                DebugLog.logDebug("ConfigTextActivity", "onFialure" + error);
            }
        });
    }

    /**
     * The colour bar's progress value is used directly as the colour.
     */
    private void initColorPanel(LinearLayout mlayout) {
        colorLayout = (LinearLayout) mlayout.findViewById(R.id.layout_config_text_color);
        colorSeekBar = (ColorPickerSeekBar) mlayout.findViewById(R.id.cpsb_color_picker_seekbar);
        colorOval = (ColorPickerOvalView) mlayout.findViewById(R.id.color_panel);
        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Drags only change the colour while the popup is showing.
                if (popupWindow != null && popupWindow.isShowing()) {
                    currentColor = progress;
                    colorOval.setColor(progress);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar position is saved on release. An unchanged colour stops here; otherwise
                // the text and its cell get the colour and the subtitle bitmap is rendered again.
                UserInfoPreferences.setFontColorProgress(activity, colorSeekBar.getProgress());
                if (currentText != null) {
                    if (currentText.color == currentColor) {
                        return;
                    }
                    currentText.color = currentColor;
                    if (freePuzzleView.getTokenList() != null) {
                        if (freePuzzleView.getTokenList().getSelectedCell() != null) {
                            freePuzzleView.getTokenList().getSelectedCell().setTextColor(currentText.color);
                            freePuzzleView.postInvalidate();
                        }
                    }
                    BitmapHelper.renderSubtitleText(currentText, glViewWidth);
                    pendingFontPaths.add(currentText.subtitleTextPath);
                    Message message = new Message();
                    message.obj = currentText.effectMode;
                    message.what = 13; // updateSubtitleEffect or updateTextEffect
                    mainHandler.sendMessage(message);
                }
            }
        });

        // The bar starts at the saved position, and the oval starts at the current text's colour.
        int colorProgress = UserInfoPreferences.getFontColorProgress(activity);
        colorSeekBar.setProgress(colorProgress);
        if (currentText != null) {
            colorOval.setColor(currentText.color);
        }
    }

    private void initDefaultFontList(LinearLayout mlayout) {
        fontLayout = (LinearLayout) mlayout.findViewById(R.id.layout_config_text_default_font);
        fontRecycler = (RecyclerView) mlayout.findViewById(R.id.rv_default_font);
        fontRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        defaultFontAdapter = new DefaultFontAdapter(activity);
        fontRecycler.setAdapter(defaultFontAdapter);
        defaultFontAdapter.setFonts(fontNames);
    }

    /**
     * Each font cell is 30 px narrower than a grid column: 1080 × 10 / 25 − 30 = 402 px.
     */
    private void initMyFontList(LinearLayout mlayout) {
        myFontLayout = (LinearLayout) mlayout.findViewById(R.id.layout_config_text_my_font);
        myFontScroll = (HorizontalScrollView) mlayout.findViewById(R.id.horizontalScrollView_config_text_my_font);
        myFontGrid = (GridView) mlayout.findViewById(R.id.gv_config_text_my_font);
        myFontScroll.setHorizontalScrollBarEnabled(false);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        myFontAdapter = new FontListAdapter(activity, displayMetrics.widthPixels * 10 / columnDivisor - 30, popupWindow);
        myFontGrid.setAdapter(myFontAdapter);
        loadFontList();
    }

    /**
     * Tab 0 shows the colour panel and tab 1 the default fonts. In both, the popup's OK button
     * just closes the popup.
     */
    private void selectTab(int tabIndex, boolean show) {
        activeTab = tabIndex;
        switch (tabIndex) {
            case 0:
                if (show) {
                    colorLayout.setVisibility(View.VISIBLE);
                    effectLayout.setVisibility(View.GONE);
                    fontLayout.setVisibility(View.GONE);
                    myFontLayout.setVisibility(View.GONE);
                    popupOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;
            case 1:
                if (show) {
                    colorLayout.setVisibility(View.GONE);
                    effectLayout.setVisibility(View.GONE);
                    fontLayout.setVisibility(View.VISIBLE);
                    myFontLayout.setVisibility(View.GONE);
                    defaultFontAdapter.setSelected(findDefaultFontIndex(currentFont));
                    defaultFontAdapter.setClickListener(new DefaultFontAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // A picked default font becomes the current font and, if a text is
                            // selected, is applied by rebuilding that text's cell.
                            defaultFontAdapter.setSelected(position);
                            currentFont = fontNames.get(position);
                            if (position < fontPresetNames.length) {
                                DebugLog.logDebug("cxs", "CLICK_CONFIGTEXT_FONT_TYPE_" + fontPresetNames[position]);
                            } else {
                                DebugLog.logDebug("cxs", "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                            }
                            if (currentText != null) {
                                if (currentFont == currentText.font_type) {
                                    return;
                                }
                                currentText.font_type = currentFont;
                                applyTextTitle(currentText.title);
                            }
                        }
                    });
                    popupOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;
        }
    }

    private void onTextHidden() {
    }

    /**
     * Copies a text's position, font, colour, subtitle folder and id into the current-style
     * fields; size is copied only for plain text.
     */
    private void restoreTextState(TextEntity entity) {
        if (entity != null) {
            textOffsetX = entity.offset_x;
            textOffsetY = entity.offset_y;
            currentFont = entity.font_type;
            currentColor = entity.color;
            if (entity.effectMode == 0) {
                textSize = entity.size;
            }
            currentSubtitlePath = entity.subtitleU3dPath;
            currentTextId = entity.TextId;
        }
    }

    /**
     * Converts per-mille progress to percent for the list: 457 becomes 45. A material id that is
     * not a number throws NumberFormatException.
     */
    @Override
    public void onPrepare(Object object) {
        DownloadTask task = (DownloadTask) object;
        if (task != null) {
            int process = task.getProgressPerMille() / 10;
            Message message = downloadHandler.obtainMessage();
            message.getData().putInt("materialID", Integer.parseInt(task.materialID));
            message.getData().putInt("process", process);
            message.what = 5;
            downloadHandler.sendMessage(message);
        }
    }

    /**
     * Sets the task's state, then passes the task and message to the handler.
     */
    @Override
    public synchronized void onError(Exception e, String msg, Object object) {
        DownloadTask task = (DownloadTask) object;
        if (task != null) {
            task.state = 6;
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putSerializable("item", task);
            Message message = Message.obtain();
            message.setData(bundle);
            message.what = 3;
            downloadHandler.sendMessage(message);
        }
    }

    /**
     * Resets the downloaded length and sends the material id to the handler, which refreshes the
     * list.
     */
    @Override
    public void onFinish(Object object) {
        DownloadTask task = (DownloadTask) object;
        task.downloadLength = 0;
        Bundle bundle = new Bundle();
        bundle.putInt("materialID", Integer.parseInt(task.materialID));
        Message message = Message.obtain();
        message.setData(bundle);
        message.what = 4;
        downloadHandler.sendMessage(message);
    }

    /**
     * Handles clicks on the preview frame, preview button and add button.
     */
    private class PreviewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fl_preview_container_conf_text:
                    if (player != null) {
                        textDrawEnabled = true;

                        // A tap on the preview while playing pauses playback and services, selects
                        // the text at the playhead and re-places its cell.
                        if (player.isPlaying()) {
                            previewButton.setVisibility(View.VISIBLE);
                            freePuzzleView.setVisibility(View.VISIBLE);
                            player.pausePlayback();
                            pauseServices();
                            currentText = timelineView.selectAtPlayhead(true);
                            updateTextControls(currentText);
                            if (currentText != null) {
                                freePuzzleView.getTokenList().selectCellByKey(0, currentText.TextId);
                                updateFreeCellMatrix(true);
                                freePuzzleView.setIsDrawShow(true);
                                mediaDatabase.updateTextSort(currentText);
                            }
                        }
                    }
                    break;
                // Starting a preview hides the overlay and text buttons, binds or starts the
                // services and resumes playback.
                case R.id.btn_preview_conf_text:
                    if (player != null) {
                        textDrawEnabled = false;
                        if (!player.isPlaying()) {
                            previewButton.setVisibility(View.GONE);

                            freePuzzleView.setVisibility(View.GONE);
                            freePuzzleView.setIsDrawShowAll(false);
                            textSetButton.setVisibility(View.GONE);
                            durationButton.setVisibility(View.GONE);

                            bindAllServices();
                            player.resumePlayback();
                            if (player.getState() != -1) {
                                player.setState(-1);
                            }
                            timelineView.startPlay();
                        }
                    }
                    break;
                // Adding needs a paused player, free room at the playhead for the timeline's
                // duration, and fewer than 5 texts counted there; the button is re-enabled after
                // each check.
                case R.id.ib_add_text_conf_text:
                    if (player != null) {
                        addTextButton.setEnabled(false);// 防止多次点击
                        if (player.isPlaying()) {
                            ResourceToastHelper.showResId(R.string.voice_info1);
                            addTextButton.setEnabled(true);
                            break;
                        }
                        if (!mediaDatabase.requestMultipleSpace(
                                timelineView.getMsecForTimeline(),
                                timelineView.getDurationMsec())) {
                            ResourceToastHelper.showResId(R.string.timeline_not_space);
                            addTextButton.setEnabled(true);
                            break;
                        }
                        int count = timelineView
                                .decodeFrame((int) (player.getCurrentTime() * 1000));
                        if (count >= 5) {
                            ResourceToastHelper.showResId(R.string.text_count_limit_info);
                            addTextButton.setEnabled(true);
                            break;
                        }
                        showAddTextDialog();
                        addTextButton.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Decodes player and renderer messages and ignores them all until both exist.
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (player == null || renderer == null) {
                return;
            }

            switch (msg.what) {
                case 26: {
                    msg.getData().getBoolean("state");
                    onVideoPrepared(player.getCurrentTime());
                    break;
                }
                // playback reached the end
                case 0: {
                    // If playback reaches the end while recording, the recording is closed. The
                    // text ends 0.01 s before the total, pending segments are copied in when the
                    // text had none, and a toast explains why recording stopped.
                    if (isDragMoving) {
                        isDragMoving = false;
                        freePuzzleView.setVisibility(View.GONE);
                        if (currentText.moveDragList.size() == 0) {
                            currentText.moveDragList.addAll(pendingMoveDrags);
                        }
                        currentText.endTime = renderer.getFxData().getPlaybackSpeed() - 0.01f;
                        currentText.gVideoEndTime = (int) (currentText.endTime * 1000f);

                        freePuzzleView.exitSelectionMode();
                        final EditableSticker sticker = freePuzzleView.getTokenList().getSelectedCell();
                        if (sticker != null)
                            sticker.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);

                        ResourceToastHelper.showResId(R.string.move_drag_video_play_stop);
                        pendingMoveDrags = null;
                        currentMoveDrag = null;
                    }
                    // Services go back to 0 paused, and the text at 0, if any, is selected.
                    if (audioService != null) {
                        audioService.seekAudio2(0, false);
                    }
                    if (voiceService != null) {
                        voiceService.updatePosition(0, false);
                    }
                    if (fxService != null) {
                        fxService.seekAudio(0, false);
                    }
                    player.resetPlayState();
                    freePuzzleView.setVisibility(View.VISIBLE);
                    currentText = timelineView.findEntityAt(0);
                    if (currentText != null) {
                        freePuzzleView.getTokenList().selectCellByKey(0, currentText.TextId);
                        updateFreeCellMatrix(true);
                        textDrawEnabled = true;
                        freePuzzleView.setIsDrawShow(true);
                    } else {
                        freePuzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.dragSelect = false;
                    timelineView.setCurTextEntity(currentText);
                    updateTextControls(currentText);
                    break;
                }
                // progress
                case 3: {
                    Bundle progress = msg.getData();
                    float curTime = progress.getFloat("cur_time");
                    float total_time = progress.getFloat("total_time");

                    // snap the last millisecond to the total duration
                    int msec = (int) (curTime * 1000);
                    if (msec == (int) (total_time * 1000) - 1) {
                        msec = (int) (total_time * 1000);
                    }
                    // Music, voice and effect positions follow the timeline's millisecond position
                    // plus the append offset, while the music service also gets the renderer and
                    // the player's time.
                    int timemsec = timelineView.getMsecForTimeline();
                    if (audioService != null) {
                        audioService.setTimelinePosition(appendOffsetMs + timemsec);
                        audioService.setVideoTimeline(renderer, appendOffsetMs + msec);
                    }
                    if (voiceService != null) {
                        voiceService.setTimelinePosition(appendOffsetMs + timemsec);
                    }
                    if (fxService != null) {
                        fxService.setTimelinePos(timemsec + appendOffsetMs);
                    }
                    timeLabel.setText(""
                            + SystemUtility.getTimeMinSecFormt(msec));
                    DebugLog.logDebug("ConfigTextActivity", "================>" + curTime + "--->" + msec);
                    // A time of 0 means playback is back at the start. If not playing, the
                    // services stop; the timeline returns to 0 and the video is prepared again.
                    if (curTime == 0) {
                        if (!player.isPlaying()) {
                            if (voiceService != null) {
                                voiceService.stopPlay();
                            }
                            if (audioService != null) {
                                audioService.stopPlay();
                            }
                            if (fxService != null) {
                                fxService.stopPlay();
                            }
                        }
                        timelineView.seekTo(0, false);
                        timeLabel.setText(SystemUtility.getTimeMinSecFormt(0));
                        if (player.isPlaying()) {
                            previewButton.setVisibility(View.GONE);
                        } else {
                            previewButton.setVisibility(View.VISIBLE);
                        }
                        onVideoPrepared(curTime);
                    } else if (player.isPlaying()) {
                        if (isDragMoving && currentText != null) {
                            //情况,超出字幕结束时间
                            if ((0.25f + curTime) * 1000 > currentText.gVideoEndTime) {
                                currentText.gVideoEndTime = (int) (curTime * 1000);
                            }
                        }
                        timelineView.seekTo(msec, false);
                        timeLabel.setText(""
                                + SystemUtility.getTimeMinSecFormt(msec));
                    }
                    int curClipIndex = Integer.valueOf(renderer
                            .getClipIndexByTime(curTime));
                    // On a clip change, a switch from video to image stops the static video and
                    // refreshes the frame, and image to image refreshes the frame. The
                    // do-while(false) lets the bounds check skip this with break.
                    if (lastClipIndex != curClipIndex) {
                        ArrayList<MediaClipEntity> clips = renderer.getFxData().getClipList();
                        if (clips != null) {
                            do {
                                if (lastClipIndex < 0 || clips.size() - 1 < lastClipIndex
                                        || curClipIndex < 0 || clips.size() - 1 < curClipIndex) {
                                    break;
                                }
                                MediaClipEntity mediaClipEntity1 = clips
                                        .get(lastClipIndex);
                                MediaClipEntity mediaClipEntity2 = clips
                                        .get(curClipIndex);
                                if ((mediaClipEntity1.type == FxClipType.Video)
                                        && (mediaClipEntity2.type == FxClipType.Image)) {
                                    player.stopVideoStatic();
                                    player.refreshFrame();
                                } else if (mediaClipEntity1.type == FxClipType.Image
                                        && mediaClipEntity2.type == FxClipType.Image) {
                                    player.refreshFrame();
                                }
                            } while (false);

                            lastClipIndex = curClipIndex;
                        }
                    }
                    break;
                }
                // Update subtitle effect
                case 13: {
                    // Redraws texts through changeSubtitleStyles for subtitles and changeSubtitles
                    // otherwise. It is skipped while isRendering is set.
                    if (!isRendering && renderer != null) {
                        int effectMode = (Integer) msg.obj;
                        isRendering = true;
                        if (effectMode == 1) { //字幕
                            renderer.changeSubtitleStyles(mediaDatabase);
                        } else {
                            renderer.changeSubtitles(mediaDatabase);
                        }
                        isRendering = false;
                    }
                    break;
                }
                // action drag release
                case 25: {
                    // The drag-release refresh does the same redraw without checking isRendering.
                    if (renderer != null) {
                        isRendering = true;
                        int effectMode = (Integer) msg.obj;
                        if (effectMode == 1) { //字幕
                            renderer.changeSubtitleStyles(mediaDatabase);
                        } else {
                            renderer.changeSubtitles(mediaDatabase);
                        }
                        isRendering = false;
                    }
                    break;
                }
                case 8: {
                    // Sent by recreatePlayer: gives the renderer the database, resets its data and
                    // sets the player's state, once the first focus has run.
                    if (isFirstFocus) {
                        renderer.setMediaDatabase(mediaDatabase);
                        renderer.resetData(true, 0);
                        player.setState(1);
                    }
                    break;
                }
            }
        }
    }

}
