/*
 * Plays a slideshow project full screen with a seekbar and a play/pause button. The project comes
 * either as a serialized MediaDatabase from the caller or is built here from files another app
 * shared or opened. An OpenGL-backed DisplayConfig view is sized to the project's shape and fitted
 * to the screen. The view and the FxDataManager are both given myHandler, which updates the time
 * labels, tracks the current clip, seeks the video decoder and keeps the AudioClipService,
 * VoiceClipService and FxSoundService in step with the render clock. Setup runs in three stages:
 * onCreate picks the database and target size, the first onWindowFocusChanged builds the view, and
 * a queued message 8 loads the data and may start playback. On exit the possibly changed database
 * goes back to the caller with result code 15.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.bean.GeometryRect;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.service.FxSoundService;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.mSeekbar;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.TraceUtil;

import hl.productor.fxlib.FxClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;
import hl.productor.player.DisplayConfig;

import java.io.File;
import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Implements the platform touch and SeekBar listeners with empty bodies; seeking goes through the
 * custom mSeekbar's own listener instead.
 */
public class EditorPreviewActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Static handle to the running activity, set in onCreate; it is used as the Context for file
     * lookups, the edit intent, animation loading and the purchase link.
     */
    public static EditorPreviewActivity instance;
    /**
     * Decides whether playback starts by itself once data is loaded. It is read from the intent,
     * forced to true for externally opened files, and checked by the delayed runnable in message
     * 8.
     */
    public static boolean isPlaying = true;

    /**
     * Display size in pixels, captured in onCreate; all fitting math and the clamps in
     * computeGlViewSize compare against these.
     */
    public static int screenWidth, screenHeight;

    private final String tag = "EditorPreviewActivity";

    /**
     * The bound sound services stay null until their ServiceConnection reports a connection and
     * again after unbinding, so every use checks for null first.
     */
    private AudioClipService audioClipService = null;

    private VoiceClipService voiceClipService = null;

    private FxSoundService fxSoundService = null;

    /**
     * Render view. changeGlViewSizeDynamic recreates it, and it is released on edit, exit, a
     * finishing pause and destroy; myHandler ignores all messages while it is null.
     */
    private DisplayConfig myView = null;

    /**
     * Created together with the view; it maps timeline times to clip indices and supplies clip
     * start times and the clip list used by the handler.
     */
    private FxDataManager dataManager = null;

    private RelativeLayout editorLayout;

    private RelativeLayout glViewContainer;

    /**
     * True until the first window focus, which triggers the one-time creation of the render view.
     */
    private boolean isFirstFocus = false;

    private RelativeLayout seekbarLayout;

    private mSeekbar seekbar;

    private TextView curTimeText;

    private TextView totalTimeText;

    private Button playButton;

    private Handler uiHandler;

    /**
     * Project being previewed; every step after the loading check in onCreate assumes it is
     * non-null.
     */
    private MediaDatabase mediaDB = null;

    private MediaClip currentClip = null;

    /**
     * Timeline position in seconds, updated by progress messages (3) and seekbar messages (5).
     */
    private float curPlayTime = 0.0f;

    /**
     * Position at the last handled video-prepared message (26); a repeat at the same position with
     * no pending seek is skipped.
     */
    private float lastPreparedTime = 0.0f;

    /**
     * Total length in seconds. It is first read from the data manager and then refreshed by every
     * progress message.
     */
    private float totalTime = 0.0f;

    /**
     * Index of the clip playing at curPlayTime; -1 means not yet known, and the handlers then
     * recompute it from the view's current time.
     */
    private int curClipIndex = -1;

    /**
     * Set when a drag ends inside a different video clip; the next prepared message seeks the
     * decoder to the dropped position and clears the flag.
     */
    private boolean needSeekVideo = false;

    /**
     * Cleared in onPause and set on every focus change.
     */
    private boolean windowFocused = false;

    /**
     * Target size of the render view in pixels. It starts from the intent extras and is fitted to
     * the screen in onCreate and, for external files, again in changeGlViewSizeDynamic.
     */
    private int glWidth = 0;

    private int glHeight = 0;

    /**
     * Start position passed by the caller: timeline seconds here and clip index below, both
     * defaulting to 0.
     */
    private float editorRenderTime = 0.0f;

    private int editorClipIndex = 0;

    private Toolbar toolbar;

    /**
     * True when the project was built from a shared or viewed file rather than passed in. It shows
     * the edit action, hides the up arrow, and makes back go to the main screen.
     */
    private boolean isOpenFromOutside = false;

    private RelativeLayout controlView;

    private String loadType;

    /**
     * Third element of getClipType's result, stored by computeGlViewSize.
     */
    private boolean clipTypeFlag;

    /**
     * Render clock in milliseconds, pushed to the sound services on each progress message.
     */
    private int renderTimeMs;

    /**
     * Remembers whether onPause stopped running playback, so onResume knows to restart it.
     */
    private boolean wasPlayingOnPause = false;

    /**
     * Set when the user pauses; the delayed runnables that hide the control bar check it, so the
     * controls stay visible while paused.
     */
    private boolean isPaused = false;

    float startX = 0.0f;
    float startY = 0.0f;
    int touchState = 0;
    float touchDistance = 0.0f;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops any pending data left on the application object before this preview starts.
        VideoEditorApplication.getInstance().pendingData = null;
        instance = this;
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.uiHandler = new Handler();
        final Intent intent = getIntent();
        this.editorRenderTime = intent.getFloatExtra("editorRenderTime", 0.0f);
        this.editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        isPlaying = intent.getBooleanExtra("isPlaying", false);

        // A serialized MediaDatabase means the caller passes an existing project, and its
        // load_type wins over the intent's load_type extra.
        this.mediaDB = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        if (this.mediaDB != null && !TextUtils.isEmpty(this.mediaDB.load_type)) {
            this.loadType = this.mediaDB.load_type;
        } else {
            this.loadType = getIntent().getStringExtra("load_type");
        }

        // Without a project, the intent must carry files from another app. If none can be loaded,
        // onCreate stops here before any view setup, and loadIntentData may already have shown a
        // message or left for the main screen.
        if (this.mediaDB == null) {
            if (!loadIntentData()) {
                return;
            }
            // External files always autoplay and take the full-screen sizing path.
            isPlaying = true;
            this.isOpenFromOutside = true;
        }

        // Metrics are read before the size extras so that the screen can serve as their default.
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Missing extras default to the screen size, and a 0 in either side is also replaced by
        // it, which keeps the divisions below from dividing by zero.
        this.glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        this.glHeight = intent.getIntExtra("glHeightEditor", screenHeight);

        if (this.glWidth == 0 || this.glHeight == 0) {
            this.glHeight = screenHeight;
            this.glWidth = screenWidth;
        }
        // External projects start at full screen here; changeGlViewSizeDynamic derives their real
        // shape later.
        if (this.isOpenFromOutside) {
            this.glHeight = screenHeight;
            this.glWidth = screenWidth;
        } else if (this.glWidth > this.glHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if ((this.glHeight * screenWidth / this.glWidth) > screenHeight) {
                this.glWidth = this.glWidth * screenHeight / this.glHeight;
                this.glHeight = screenHeight;
            } else {
                this.glHeight = this.glHeight * screenWidth / this.glWidth;
                this.glWidth = screenWidth;
            }
        } else {
            // Portrait or square content requests portrait and is fitted the same way,
            // starting from the height.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Example: 720x1280 content on a 1080x1920 screen gives 720*1920/1280 = 1080, which is
            // not above 1080, so the else branch makes the view 1080x1920.
            if ((this.glWidth * screenHeight / this.glHeight) > screenWidth) {
                this.glHeight = this.glHeight * screenWidth / this.glWidth;
                this.glWidth = screenWidth;
            } else {
                this.glWidth = this.glWidth * screenHeight / this.glHeight;
                this.glHeight = screenHeight;
            }
        }

        // initView needs the inflated layout. The seekbar receives the project before the caller's
        // starting clip is selected in the database.
        setContentView(R.layout.activity_editor_preview);
        initView();
        this.seekbar.setList(this.mediaDB);
        // Selects the caller's starting clip so that currentClip matches editorClipIndex before
        // playback begins.
        this.mediaDB.setCurrentClip(this.editorClipIndex);
        this.currentClip = this.mediaDB.getCurrentClip();
    }

    /**
     * Looks up the views and wires input. Tapping the editor area while playing only reveals the
     * control bar, the custom seekbar forwards drag values as message 5, and the play button
     * toggles playback.
     */
    public void initView() {
        this.controlView = (RelativeLayout)findViewById(R.id.rl_control_view);
        this.glViewContainer = (RelativeLayout)findViewById(R.id.rl_fx_openglview);
        this.isFirstFocus = true;
        this.editorLayout = (RelativeLayout)findViewById(R.id.fm_editor);
        this.editorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while playing. With autoHide false, togglePlay shows the controls and
                // fades them again after a delay without pausing.
                if (EditorPreviewActivity.this.myView != null && EditorPreviewActivity.this.myView.isPlaying()) {
                    EditorPreviewActivity.this.togglePlay(EditorPreviewActivity.this.myView.isPlaying(), false, false);
                }
            }
        });

        this.seekbarLayout = (RelativeLayout)findViewById(R.id.rl_seekbar);
        this.curTimeText = (TextView)findViewById(R.id.tx_bar_1);
        this.totalTimeText = (TextView)findViewById(R.id.tx_bar_2);
        this.seekbar = (mSeekbar)findViewById(R.id.editor_seekbar);
        this.seekbar.setTouchable(true);

        this.seekbar.setProgress(0.0f);
        // Both callbacks send message 5 with the value in obj as a Float plus a state string. With
        // "move" the handler only seeks; with "up" on release it also handles clip changes and
        // video seeking.
        this.seekbar.setmOnSeekBarChangeListener(new com.syvirel.lyricalvideomaker.tool.SeekListener() {
            @Override
            public void onStopTouch(float value) {
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putString("state", "up");
                msg.setData(bundle);
                msg.obj = value;
                EditorPreviewActivity.this.myHandler.sendMessage(msg);
            }

            @Override
            public void onStartTouch(float value) {
            }

            @Override
            public void onProgress(float value) {
                DebugLog.logInfo("cxs", "OnSeekBarChange value=" + value);
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putString("state", "move");
                msg.setData(bundle);
                msg.obj = value;
                EditorPreviewActivity.this.myHandler.sendMessage(msg);
            }
        });

        this.playButton = (Button)findViewById(R.id.bt_video_play);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EditorPreviewActivity.this.myView != null) {
                    // Passing the current playing state with autoHide true pauses when playing and
                    // resumes otherwise.
                    EditorPreviewActivity.this.togglePlay(EditorPreviewActivity.this.myView.isPlaying(), true, false);

                    // Enables the button again after the delay set in resources.
                    EditorPreviewActivity.this.myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditorPreviewActivity.this.playButton.setEnabled(true);
                        }
                    }, (long)EditorPreviewActivity.this.getResources().getInteger(R.integer.delay_response_time));
                }
            }
        });

        // Toolbar with an empty title and a back icon, tinted with the full-screen control color
        // like its app bar.
        this.toolbar = (Toolbar)findViewById(R.id.toolbar);
        this.toolbar.setTitle("");
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_back_white);
        findViewById(R.id.appbar_layout).setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));
        this.toolbar.setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding the edit action; onPrepareOptionsMenu decides whether it is
        // visible.
        getMenuInflater().inflate(R.menu.menu_editpreview_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only externally opened files offer the edit action; projects passed in show the up arrow
        // instead.
        if (this.isOpenFromOutside) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            menu.findItem(R.id.action_edit).setVisible(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            menu.findItem(R.id.action_edit).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean doParent = true;
        switch (item.getItemId()) {
            // Hands the project to EditorActivity with a playlist holding the first clip's path,
            // or an empty playlist when there are no clips. The render view is detached and
            // released before finishing.
            case R.id.action_edit:
                Intent editIntent = new Intent(instance, EditorActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("load_type", this.loadType);
                bundle.putString("editor_type", "editor_preview");
                bundle.putSerializable("serializableImgData", this.mediaDB);
                editIntent.putExtras(bundle);
                ArrayList<String> playList = new ArrayList<String>();
                if (this.mediaDB.getClipArray().size() > 0) {
                    MediaClip mc = this.mediaDB.getClipArray().get(0);
                    playList.add(mc.path);
                }
                editIntent.putExtra("selected", 0);
                editIntent.putExtra("playlist", playList);
                editIntent.putExtra("is_from_editor_choose", false);
                startActivity(editIntent);
                if (this.myView != null) {
                    this.glViewContainer.removeView(this.myView.getView());
                    this.myView.release();
                    this.myView = null;
                }
                finish();
                break;
            // The up arrow behaves like back, including the pause and the two-step exit.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                doParent = super.onOptionsItemSelected(item);
                break;
        }
        return doParent;
    }

    /**
     * Builds a new project from files another app sent or opened, and returns whether it holds at
     * least one clip. ACTION_SEND and ACTION_SEND_MULTIPLE read EXTRA_STREAM; without a stream and
     * without EXTRA_TEXT, the intent's data URI is used instead. ACTION_VIEW also uses the data
     * URI. Any branch that ends without returning, including a caught exception, shows the
     * unavailable-video toast and returns false, while a null action returns false silently.
     */
    protected boolean loadIntentData() {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        // Projects built from outside files always use this load type, replacing whatever onCreate
        // chose.
        this.loadType = "image/video";
        if (action != null) {
            if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                if (action.equals(Intent.ACTION_SEND))
                    DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_SEND_ALL");
                else DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_EDIT");

                final Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                    try {
                        ArrayList<Uri> sendUriList = new ArrayList<Uri>();
                        if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                            DebugLog.logInfo("cxs", "EDITOR_PREVIEW_ACTIVITY_ACTION_SEND_MULTIPLE");
                            // Multiple streams arrive as a parcelable list, and a single stream is
                            // wrapped in a one-element list. A null single stream leaves the list
                            // empty, so the method returns false.
                            sendUriList = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                        } else {
                            DebugLog.logInfo("cxs", "EDITOR_PREVIEW_ACTIVITY_ACTION_SEND");
                            final Uri val = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                            if (val != null) sendUriList.add(val);
                        }

                        if (sendUriList == null || sendUriList.size() == 0) return false;

                        // The project folder is created if it is missing before the database is
                        // opened on it.
                        final String projPath = StoragePaths.getProjectPath(3);
                        final String projName = VideoEditorApplication.getMediaDbName();
                        final File folder = new File(projPath);

                        if (!folder.exists()) folder.mkdirs();

                        this.mediaDB = new MediaDatabase(projPath, projName);
                        for (Uri uri : sendUriList) {
                            String sendPath = FileUtils.getRealPathFromUri(instance, uri);
                            DebugLog.logInfo("VIDEO EDITOR", "sendPath-->" + sendPath);
                            if (sendPath == null) {
                                DebugLog.logError("VIDEO EDITOR", "intent.getDataString is null!222");
                                if (uri.toString().contains("file://")) {
                                    sendPath = uri.getPath();
                                }
                                if (sendPath == null) continue;
                            }

                            // A rejected file abandons the whole load and returns to the main
                            // screen, even when earlier files were already added.
                            if (FileUtils.shouldRejectFile(instance, sendPath, false)) return this.abortLoad();

                            // addClip's result picks the message shown: 1 too big, 2 and 3
                            // unrecognized format, 4 clip limit exceeded, 5 the format hint. In
                            // this multi-file loop those only warn and the loop moves on, while 6
                            // opens the purchase dialog and aborts.
                            final int res = this.mediaDB.addClip(sendPath, this.loadType, true);
                            switch (res) {
                                case 1:
                                    ResourceToastHelper.showResId(R.string.too_big_video);
                                    break;
                                case 2:
                                case 3:
                                    ResourceToastHelper.showResId(R.string.unregnizeformat);
                                    break;
                                case 4:
                                    ResourceToastHelper.showResIdWithDuration(R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                                    break;
                                case 5:
                                    if ("image".equals(this.loadType)) {
                                        ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                                    } else if ("video".equals(this.loadType)) {
                                        ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                                    }
                                    break;
                                case 6:
                                    showPurchaseDialog();
                                    return false;
                            }
                        }
                        // Succeeds when at least one clip got in, so a mix of rejected and
                        // accepted files still opens.
                        return this.mediaDB.getClipArray().size() > 0;
                    } catch (Exception e) {
                        DebugLog.logError("VIDEO EDITOR", e.toString());
                    }
                } else if ((extras == null || !extras.containsKey(Intent.EXTRA_TEXT))
                        && intent.getData() != null && intent.getData().getPath() != null) {
                    final String clipPath = FileUtils.getPathFromUri(instance, intent.getData());
                    if (clipPath == null) return false;
                    final String projPath = StoragePaths.getProjectPath(3);
                    final String projName = VideoEditorApplication.getMediaDbName();
                    final File folder = new File(projPath);
                    if (!folder.exists()) folder.mkdirs();
                    this.mediaDB = new MediaDatabase(projPath, projName);

                    // The rejection check runs after the database is created, and a rejection
                    // leaves for the main screen.
                    if (FileUtils.shouldRejectFile(instance, clipPath, false))
                        return this.abortLoad();

                    int res = this.mediaDB.addClip(clipPath, this.loadType, true);
                    switch (res) {
                        case 0:
                            return true;
                        case 1:
                            ResourceToastHelper.showResId(R.string.too_big_video);
                            return false;
                        case 2:
                        case 3:
                            ResourceToastHelper.showResId(R.string.unregnizeformat);
                            return false;
                        case 4:
                            ResourceToastHelper.showResIdWithDuration(R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                            return false;
                        case 5:
                            if ("image".equals(this.loadType)) {
                                ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                            } else if ("video".equals(this.loadType)) {
                                ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                            }
                            return false;
                        case 6:
                            showPurchaseDialog();
                            return false;
                    }
                }
            } else if (action.equals(Intent.ACTION_VIEW)) {
                final Uri uri = intent.getData();
                if (uri == null) {
                    return false;
                }

                DebugLog.logInfo("cxs", "EDITOR_PREVIEW_ACTIVITY_ACTION_VIEW");

                String clipPath = FileUtils.getPathFromUri(instance, uri);

                if (clipPath == null) {
                    DebugLog.logError("VIDEO EDITOR", "intent.getDataString is null!222");
                    if (clipPath == null && uri.toString().contains("file://")) {
                        clipPath = uri.getPath();
                    }
                    if (clipPath == null) return false;
                }

                final String projPath = StoragePaths.getProjectPath(3);
                final String projName = VideoEditorApplication.getMediaDbName();
                final File folder = new File(projPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                this.mediaDB = new MediaDatabase(projPath, projName);

                // Same rejection and result-code handling as the data-URI branch above; 0 is the
                // only success.
                if (FileUtils.shouldRejectFile(instance, clipPath, false)) return this.abortLoad();

                final int res = this.mediaDB.addClip(clipPath, this.loadType, true);
                switch (res) {
                    case 0:
                        return true;
                    case 1:
                        ResourceToastHelper.showResId(R.string.too_big_video);
                        return false;
                    case 2:
                    case 3:
                        ResourceToastHelper.showResId(R.string.unregnizeformat);
                        return false;
                    case 4:
                        ResourceToastHelper.showResIdWithDuration(R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                        return false;
                    case 5:
                        if ("image".equals(this.loadType)) {
                            ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                        } else if ("video".equals(this.loadType)) {
                            ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                        }
                        return false;
                    case 6:
                        showPurchaseDialog();
                        return false;
                }
            }

            // Reached when the send or view branches return nothing, for example after an unlisted
            // addClip code or a send intent with neither a stream nor usable data.
            ResourceToastHelper.showWithDuration(getResources().getString(R.string.unvailable_video), -1, Toast.LENGTH_LONG);
        }
        return false;
    }

    /**
     * Goes to the main screen and reports failure so that onCreate stops.
     */
    private boolean abortLoad() {
        VideoEditorApplication.backToMain(this);
        return false;
    }

    /**
     * state is whether the view is playing now. If playing with autoHide, playback pauses and the
     * controls stay up. If playing without autoHide, the controls only appear and are scheduled to
     * fade. If not playing, the view and video decoder resume, the render mode changes and, unless
     * previewPlayback is set, the sound services are bound or restarted. Nothing happens until
     * both the view and the data manager exist.
     */
    public void togglePlay(boolean state, boolean autoHide, boolean previewPlayback) {
        DebugLog.logInfo("VIDEOSHOW", "$$$ click play/pause button");
        if (this.myView != null && this.dataManager != null) {
            if (state) {
                if (autoHide) {
                    this.isPaused = true;
                    this.playButton.setVisibility(View.VISIBLE);
                    this.playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                    this.controlView.setVisibility(View.VISIBLE);
                    pausePlayback();
                } else {
                    this.isPaused = false;
                    this.playButton.setVisibility(View.VISIBLE);
                    this.playButton.setBackgroundResource(R.drawable.btn_preview_pause_normal);
                    this.controlView.setVisibility(View.VISIBLE);
                    // The fade is skipped if the user paused in the meantime.
                    this.myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!EditorPreviewActivity.this.isPaused) {
                                Animation anim = AnimationUtils.loadAnimation(EditorPreviewActivity.instance, R.anim.anim_alpha_out);
                                EditorPreviewActivity.this.controlView.setAnimation(anim);
                                EditorPreviewActivity.this.controlView.setVisibility(View.GONE);
                            }
                        }
                    }, getResources().getInteger(R.integer.delay_control_view_time));
                }
            } else {
                this.isPaused = false;
                this.playButton.setBackgroundResource(R.drawable.btn_preview_pause_normal);
                this.myView.resumePlayback();
                this.myView.playVideoStatic();
                // Render mode -1 is set whenever playback resumes or a seek starts, while message
                // 8 sets 1 when data is loaded.
                this.myView.setRenderMode(-1);
                // previewPlayback is true only for the autoplay in message 8, which has just bound
                // the services itself.
                if (!previewPlayback) {
                    bindAllServices();
                }
                this.myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!EditorPreviewActivity.this.isPaused) {
                            EditorPreviewActivity.this.controlView.setVisibility(View.GONE);
                            Animation anim = AnimationUtils.loadAnimation(EditorPreviewActivity.instance, R.anim.anim_alpha_out);
                            EditorPreviewActivity.this.controlView.setAnimation(anim);
                        }
                    }
                }, getResources().getInteger(R.integer.delay_control_view_time));
            }
        }
    }

    /**
     * Pauses rendering, the video decoder and the connected sound services together, keeping the
     * play button visible.
     */
    private void pausePlayback() {
        this.myView.pausePlayback();
        this.myView.pauseVideoStatic();
        pauseServices();
        this.playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Running playback is paused first so that sound and picture stop before any exit.
        if (this.myView != null && this.myView.isPlaying()) {
            togglePlay(this.myView.isPlaying(), true, false);
        }
        if (!isFinishing()) {
            // External projects also start the main screen; the exit itself always goes through
            // exitIfReady.
            if (this.isOpenFromOutside) {
                VideoEditorApplication.backToMain(this);
            }
            exitIfReady();
        }
    }

    /**
     * Two-step exit guarded by isLoadPlayReset, which message 8 sets 800 ms after loading data.
     * While the flag is false, this call only sets it, so the next back press exits. Otherwise the
     * view is stopped and released, services are unbound, and the project is returned to the
     * caller with result code 15 before finishing.
     */
    private void exitIfReady() {
        DebugLog.logDebug("EditorPreviewActivity", "isLoadPlayReset:" + this.isLoadPlayReset);
        if (!this.isLoadPlayReset) {
            this.isLoadPlayReset = true;
        } else {
            if (this.myView != null) {
                this.myView.stopVideoStatic();
                this.myView.release();
            }
            if (this.glViewContainer != null) this.glViewContainer.removeAllViews();
            unbindAllServices();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("serializableImgData", this.mediaDB);
            setResult(15, resultIntent);
            finish();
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
        // Consumes no touch events.
        return false;
    }

    /**
     * When already connected, the service restarts playback and gets the current render view
     * again, which matters after the view has been recreated. Otherwise it binds, and
     * audioConnection does the same setup once connected. The voice and effect-sound variants
     * below follow the same pattern.
     */
    private synchronized void bindAudioService() {
        if (this.audioClipService != null) {
            this.audioClipService.startPlay();
            this.audioClipService.setPlayerController(this.myView);
        } else {
            bindService(new Intent(this, AudioClipService.class), this.audioConnection, BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (this.voiceClipService != null) {
            this.voiceClipService.startPlay();
            this.voiceClipService.setTimelineController(this.myView);
        } else {
            bindService(new Intent(this, VoiceClipService.class), this.voiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Same pattern for the effect-sound service, whose connection also hands it the project's
     * effect-sound list.
     */
    private synchronized void bindFxService() {
        if (this.fxSoundService != null) {
            this.fxSoundService.startPlay();
            this.fxSoundService.setRenderView(this.myView);
        } else {
            bindService(new Intent(this, FxSoundService.class), this.fxSoundConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops playback and clears the field before unbinding; any exception from stopping or
     * unbinding is printed and ignored.
     */
    private synchronized void unbindAudioService() {
        if (this.audioClipService != null) {
            try {
                this.audioClipService.stopPlay();
                this.audioClipService = null;
                unbindService(this.audioConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void unbindVoiceService() {
        if (this.voiceClipService != null) {
            try {
                this.voiceClipService.stopPlay();
                this.voiceClipService = null;
                unbindService(this.voiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops and unbinds the effect-sound service when connected, printing any exception.
     */
    private synchronized void unbindFxService() {
        try {
            if (this.fxSoundService != null) {
                this.fxSoundService.stopPlay();
                unbindService(this.fxSoundConnection);
                this.fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used on play, on resume and by the autoplay in message 8. For a connected service it
     * restarts playback instead of binding again.
     */
    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxService();
    }

    /**
     * Used on stop, exit and destroy; services that are not connected are skipped.
     */
    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxService();
    }

    /**
     * Pauses whichever services are connected and leaves them bound, so bindAllServices can
     * restart them directly.
     */
    private synchronized void pauseServices() {
        if (this.audioClipService != null) this.audioClipService.pausePlay();
        if (this.voiceClipService != null) this.voiceClipService.pausePlay();
        if (this.fxSoundService != null) this.fxSoundService.pausePlay();
    }

    /**
     * Seeks every connected service to the view's current time in milliseconds, passing whether
     * the view is playing; for example 12.345 s becomes 12345. With type -1, as after seeks and
     * the first clip change, nothing else happens.
     */
    private synchronized void updateServices(int type) {
        if (this.audioClipService != null) this.audioClipService.seekAudio2((int)(this.myView.getCurrentTime() * 1000.0f), this.myView.isPlaying());
        if (this.voiceClipService != null) this.voiceClipService.updatePosition((int)(this.myView.getCurrentTime() * 1000.0f), this.myView.isPlaying());
        if (this.fxSoundService != null) this.fxSoundService.seekAudio((int)(this.myView.getCurrentTime() * 1000.0f), this.myView.isPlaying());
        switch (type) {
            // 0 resumes the sound services, 1 pauses them
            case 0:
                bindAllServices();
                break;
            case 1:
                pauseServices();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.logInfo("VIDEOEDIT", "EditorPreviewActivity onPause");
        this.windowFocused = false;

        // Pauses view, decoder and services directly instead of using togglePlay, so the play
        // button and control bar keep their state.
        if (this.myView != null && this.myView.isPlaying()) {
            this.wasPlayingOnPause = true;
            this.myView.pausePlayback();
            this.myView.pauseVideoStatic();
            pauseServices();
        } else {
            this.wasPlayingOnPause = false;
        }

        if (this.myView != null) {
            this.myView.setActive(false);
            if (isFinishing()) {
                this.myView.release();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logInfo("EditorPreviewActivity", "onResume=====");
        if (this.wasPlayingOnPause) {
            this.myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view is checked again because it can be released during the delay.
                    if (EditorPreviewActivity.this.myView != null) {
                        EditorPreviewActivity.this.myView.resumePlayback();
                    }
                    EditorPreviewActivity.this.bindAllServices();
                }
            }, 800L);
        }
        if (this.myView != null) this.myView.setActive(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        TraceUtil.trace("EditorActivity onStop before:");
        DebugLog.logInfo("VIDEOEDIT", "EditorActivity onStop");
        unbindAllServices();
        DebugLog.logInfo("ClearVideoPath", "EditorActivity.onStop");
        TraceUtil.trace("EditorActivity onStop after:");
    }

    private final int stateNone = -1;

    private final int statePlay = 0;

    private final int statePause = 1;
    int layoutIndex = 0;
    int ratioClipIndex = -1;
    /**
     * Base sizes for computeGlViewSize; on first focus both are set from glWidth.
     */
    int baseHeight = 0;
    int baseWidth = 0;
    /**
     * Set after the first view is built; message 8 loads data only once this is true.
     */
    private boolean isGlViewReady = false;
    /**
     * Becomes true 800 ms after data load, or on a first back press; exitIfReady needs it before
     * it leaves.
     */
    private boolean isLoadPlayReset = false;
    boolean isDragging = false;

    /**
     * For external projects, derives the view size from the clips and fits it to the screen with
     * the same math as onCreate. Then any existing render view is replaced by a new glWidth x
     * glHeight one, which is sought to the start time and limited to clips from editorClipIndex to
     * the last. Finally the data manager is created and message 8 is queued to load the project
     * into it.
     */
    private void changeGlViewSizeDynamic() {
        if (this.isOpenFromOutside) {
            int[] size = computeGlViewSize();
            // type is taken from the result, but only the width and height change the sizing.
            int type = size[0];
            this.glWidth = size[1];
            this.glHeight = size[2];

            if (this.glWidth > this.glHeight) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if ((this.glHeight * screenWidth / this.glWidth) > screenHeight) {
                    this.glWidth = this.glWidth * screenHeight / this.glHeight;
                    this.glHeight = screenHeight;
                } else {
                    this.glHeight = this.glHeight * screenWidth / this.glWidth;
                    this.glWidth = screenWidth;
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if ((this.glWidth * screenHeight / this.glHeight) > screenWidth) {
                    this.glHeight = this.glHeight * screenWidth / this.glWidth;
                    this.glWidth = screenWidth;
                } else {
                    this.glWidth = this.glWidth * screenHeight / this.glHeight;
                    this.glHeight = screenHeight;
                }
            }
        }

        // Any previous view is detached and released before FxManager is initialised again and a
        // new view is built.
        if (this.myView != null) {
            if (this.glViewContainer != null) {
                this.glViewContainer.removeView(this.myView.getView());
            }
            this.myView.release();
            this.myView = null;
        }
        FxManager.init();
        this.dataManager = null;
        this.myView = new DisplayConfig(this, this.myHandler);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.glWidth, this.glHeight);
        this.myView.getView().setLayoutParams(layoutParams);
        // FxManager receives the same size as the view's layout params.
        FxManager.setScreenSize(this.glWidth, this.glHeight);
        this.myView.getView().setVisibility(View.VISIBLE);
        this.glViewContainer.removeAllViews();
        this.glViewContainer.addView(this.myView.getView());
        this.glViewContainer.setVisibility(View.VISIBLE);

        // Always true here, since dataManager was just cleared.
        if (this.dataManager == null) {
            this.myView.seekTo(this.editorRenderTime);
            this.myView.setRenderRange(this.editorClipIndex, this.mediaDB.getClipArray().size() - 1);
            this.dataManager = new FxDataManager(this, this.myView, this.myHandler);
            DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            // Queued rather than handled now. It is processed after onWindowFocusChanged sets
            // isGlViewReady, which message 8 requires.
            Message msg = new Message();
            msg.what = 8;
            this.myHandler.sendMessage(msg);
            // Also queued, behind message 8, so resetData has run before the length is read. The
            // value from getPlaybackSpeed becomes totalTime and is shown as minutes and seconds.
            this.myHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (EditorPreviewActivity.this.dataManager.getFxData() != null) {
                        EditorPreviewActivity.this.totalTime = EditorPreviewActivity.this.dataManager.getFxData().getPlaybackSpeed();
                        EditorPreviewActivity.this.totalTimeText.setText(""+SystemUtility.getTimeMinSecNoMilliFormt((int)(EditorPreviewActivity.this.totalTime * 1000.0f)));
                        DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->"+EditorPreviewActivity.this.totalTime);
                    }
                }
            });
        }
    }

    /**
     * Returns the clip type of the project and the GL view width and height.
     */
    private int[] computeGlViewSize() {
        // type, width and height start from the current values and come back unchanged when there
        // is no project or clip list.
        int type = 0;
        int width = this.glWidth;
        int height = this.glHeight;
        if (this.mediaDB == null) {
            return new int[] {type, width, height};
        }

        ArrayList<MediaClip> mediaClipList = this.mediaDB.getClipArray();
        if (mediaClipList == null) {
            return new int[] {type, width, height};
        }

        // getClipType returns the clip type, the clips' rectangles and a flag in one array, and
        // the casts rely on that order.
        Object[] objs = this.mediaDB.getClipType();
        type = (Integer)objs[0];
        ArrayList<GeometryRect> rects = (ArrayList<GeometryRect>)objs[1];
        this.clipTypeFlag = (Boolean)objs[2];
        int videoMode = this.mediaDB.videoMode;
        // A video mode of -1, or a theme with an id above 1, derives the mode from the clip type:
        // types 0 and 1 give 0, 2 gives 2, and 3 gives 1.
        if (videoMode == -1 || (this.mediaDB.getFxThemeU3DEntity() != null && this.mediaDB.getFxThemeU3DEntity().fxThemeId > 1)) {
            switch (type) {
                case 0: videoMode = 0; break;
                case 1: videoMode = 0; break;
                case 2: videoMode = 2; break;
                case 3: videoMode = 1; break;
            }
        }

        // The derived mode is written back to the project only when no theme with an id above 0 is
        // set, but the local value drives the sizing either way.
        if (this.mediaDB.getFxThemeU3DEntity() == null || this.mediaDB.getFxThemeU3DEntity().fxThemeId <= 0) {
            this.mediaDB.videoMode = videoMode;
        }
        System.out.println("videoMode:" + this.mediaDB.videoMode);

        mediaClipList.size();
        // Mode 0 sizes from a fixed width, mode 1 gives a screen-width square, and mode 2 sizes
        // from a fixed height; any other mode keeps the starting size.
        switch (videoMode) {
            case 0:
                // In mode 0, clip type 2 takes the screen width and 9/16 of it as height, so a
                // 1080 width gives 607.
                if (type == 2) {
                    width = screenWidth;
                    height = screenWidth * 9 / 16;
                } else {
                    // Otherwise the widest rectangle, by width over height, among those with a
                    // nonzero width and type 0 sets the shape for baseWidth. Example: baseWidth
                    // 1080 and a 1920x1080 rectangle give a height of 1080*1080/1920 = 607. If
                    // none qualify, rectangle 0 is used, and with no rectangles the height stays
                    // as it was.
                    FxConfig.isAutoFit = true;
                    width = this.baseWidth;
                    int size = rects.size();
                    if (size != 0) {
                        GeometryRect rect = null;
                        float ratio = 0f;
                        float max_ratio = 0f;
                        int rect_index = 0;
                        for (int index = 0; index < size; ++index) {
                            rect = rects.get(index);
                            // exclude empty grid
                            if (rect.width != 0 && rect.type == 0) {
                                ratio = rect.width * 1f / rect.height;
                                if (ratio > max_ratio) {
                                    max_ratio = ratio;
                                    rect_index = index;
                                }
                            }
                        }

                        rect = rects.get(rect_index);
                        if (0.0f == 0.0f) {
                            ratio = rect.width * 1f / rect.height;
                            this.ratioClipIndex = -1;
                        } else if (0.0f != max_ratio) {
                            ratio = rect.width * 1f / rect.height;
                            this.ratioClipIndex = -1;
                        }
                        height = rect.width == 0 ? height : (rect.height * width / rect.width);
                    }
                }
                break;
            // Square of the screen width, with fixed ratio on and auto-fit off.
            case 1:
                height = screenWidth;
                FxConfig.isAutoFit = false;
                FxConfig.isFixedRatio = true;
                width = height;
                break;
            case 2:
                // Same choice as mode 0, but every rectangle with a nonzero height counts, and the
                // width follows from baseHeight. Example: a 1080x1920 rectangle with baseHeight
                // 1080 gives a width of 1080*1080/1920 = 607.
                FxConfig.isAutoFit = true;
                height = this.baseHeight;
                int size = rects.size();
                if (size != 0) {
                    GeometryRect rect = null;
                    float ratio = 0f;
                    float max_ratio = 0f;
                    int rect_index = 0;
                    for (int index = 0; index < size; ++index) {
                        rect = rects.get(index);
                        // exclude empty grid
                        if (rect.height != 0) {
                            ratio = rect.width * 1f / rect.height;
                            if (ratio > max_ratio) {
                                max_ratio = ratio;
                                rect_index = index;
                            }
                        }
                    }

                    rect = rects.get(rect_index);
                    if (0.0f == 0.0f) {
                        ratio = rect.width * 1f / rect.height;
                        this.ratioClipIndex = -1;
                    } else if (0.0f != max_ratio) {
                        ratio = rect.width * 1f / rect.height;
                        this.ratioClipIndex = -1;
                    }
                    width = rect.width == 0 ? width : (rect.width * height / rect.height);
                }
                break;
            default:
                break;
        }

        // Each side is clamped to the screen on its own, which changes the aspect when only one
        // side exceeds it.
        if (width > screenWidth) {
            width = screenWidth;
        }

        if (height > screenHeight) {
            height = screenHeight;
        }

        // A theme with an id above 1 overrides the shape with the full screen width. Up to the
        // second threshold the height is 3/4 of the width, beyond it 9/16. Example: 1080x1080 has
        // ratio 1.0, so the height becomes 810.
        if (this.mediaDB.getFxThemeU3DEntity() != null && this.mediaDB.getFxThemeU3DEntity().fxThemeId > 1) {
            float editor_ratio = 1f * width / height;
            width = screenWidth;

            if (editor_ratio <= 1.1111111111111112 || editor_ratio <= 1.5555555555555556) {
                height = (int)(width * 3.0 / 4.0);
                FxConfig.isFixedRatio = true;
            } else {
                height = (int)(width * 9.0 / 16.0);
                FxConfig.isFixedRatio = true;
            }
        } else if (!this.mediaDB.squareModeEnabled && this.mediaDB.videoMode != 1 &&
                this.mediaDB.titleEntity != null && this.mediaDB.titleEntity.foldSize > 0) {
            float editor_ratio = 1f * width / height;
            width = screenWidth;
            if (this.mediaDB.titleEntity.foldSize == 1 && width != height) {
                FxConfig.isFixedRatio = true;
                height = width;
            } else {
                if (editor_ratio <= 1.1111111111111112) {
                    FxConfig.isFixedRatio = true;
                    height = width;
                } else if (editor_ratio <= 1.5555555555555556) {
                    FxConfig.isFixedRatio = true;
                    boolean is_exist = new File(this.mediaDB.titleEntity.themeFilePath + "4").isDirectory();
                    height = !is_exist ? width: (int)(width * 3.0 / 4.0);
                } else {
                    height = (int)(width * 9.0 / 16.0);
                    FxConfig.isFixedRatio = true;
                    boolean is_exist = new File(this.mediaDB.titleEntity.themeFilePath + "16").isDirectory();
                    if (!is_exist) {
                        height = width;
                    }
                }
            }
        }
        System.out.println("after videoMode:" + this.mediaDB.videoMode);
        // Returns clip type, width and height in that order.
        return new int[] {type, width, height};
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        DebugLog.logInfo("EditorPreviewActivity", "onWindowFocusChanged==============" + hasFocus);
        this.windowFocused = true;
        if (this.isFirstFocus) {
            this.isFirstFocus = false;

            // Both base sizes come from glWidth, so mode 0 keeps that width and mode 2 uses it as
            // the height.
            this.baseHeight = this.glWidth;
            this.baseWidth = this.glWidth;
            changeGlViewSizeDynamic();
            this.isGlViewReady = true;
            // After 800 ms, if the start clip is a video, the decoder is sought inside it.
            // Example: editorRenderTime 12.5 s, clip start 10.0 s and trim start 1000 give 1000 +
            // 2500 = 3500. The time label shows the start time in either case.
            this.myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final MediaClip fxMediaClip = EditorPreviewActivity.this.mediaDB.getClip(EditorPreviewActivity.this.editorClipIndex);
                    if (EditorPreviewActivity.this.myView != null && fxMediaClip != null) {
                        if (fxMediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                            final float gVideoStartTime = EditorPreviewActivity.this.dataManager.getMediaClipStartTime(EditorPreviewActivity.this.editorClipIndex);
                            final long newTime = (int)(1000.0f * (EditorPreviewActivity.this.editorRenderTime - gVideoStartTime));
                            EditorPreviewActivity.this.myView.seekVideo((int)(fxMediaClip.getTrimStartTime() + newTime));
                        }
                    }
                    EditorPreviewActivity.this.curTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int)(EditorPreviewActivity.this.editorRenderTime * 1000.0f)));
                }
            }, 800L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.myView != null) {
            if (this.glViewContainer != null) {
                this.glViewContainer.removeView(this.myView.getView());
            }
            this.myView.release();
            this.myView = null;
        }

        unbindAllServices();
        DebugLog.logInfo("ClearVideoPath", "EditorActivity.onDestroy");
        MediaPin.clear();
    }

    /**
     * Selects the given clip in the project and falls back to clip 0 when that index yields no
     * clip. Unless the call comes from a seek, the sound services are resynced to the view's time.
     * isExecution is set on the project every time.
     */
    public void updateCurrentClip(int clip, boolean isSeek) {
        this.mediaDB.setCurrentClip(clip);
        this.currentClip = this.mediaDB.getCurrentClip();
        if (this.currentClip == null) {
            this.mediaDB.setCurrentClip(0);
            this.currentClip = this.mediaDB.getCurrentClip();
        }

        if (!isSeek) {
            updateServices(-1);
        }
        this.mediaDB.isExecution = true;
    }

    /**
     * Shown when addClip returns 6. Confirming opens the purchase flow, while cancelling or any
     * key event in the dialog returns to the main screen. The OK text and the cancel color are set
     * after creation, so the dialog layout must contain both button ids.
     */
    public void showPurchaseDialog() {
        DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        String ok_button_text = getString(R.string.setting_purchase);
        Dialog dialog = DialogUtils.showDialog(this, getString(R.string.choose_4k_buypro_title),
                getString(R.string.choose_4k_buypro_content),
                true,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                        VideoEditorApplication.openPurchase(EditorPreviewActivity.instance, "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        VideoEditorApplication.backToMain(EditorPreviewActivity.this);
                    }
                },
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int arg1,
                                         KeyEvent arg2) {
                        VideoEditorApplication.backToMain(EditorPreviewActivity.this);
                        return false;
                    }
                },
                false);
        Button button = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        button.setText(ok_button_text);

        Button cancel1 = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancel1.setTextColor(getResources().getColor(
                R.color.bt_dialog_cancel_color));
    }

    /**
     * Main-thread message loop shared with the render view and the data manager, which are both
     * given this handler; messages 5 and 8 are sent from this class. Codes handled: 26 video
     * prepared, 27 seek complete, 3 progress, 8 load data, 0 back to start, 5 seekbar position.
     * Every message is dropped until both the view and the data manager exist.
     */
    final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (EditorPreviewActivity.this.myView != null) {
                if (EditorPreviewActivity.this.dataManager != null) {
                    switch (msg.what) {
                        case 26: {
                            final boolean isVideoStart = msg.getData().getBoolean("state");
                            // Skips a repeated prepared message at the same position when no seek
                            // is pending and the state flag is false.
                            if (!EditorPreviewActivity.this.needSeekVideo && EditorPreviewActivity.this.lastPreparedTime == EditorPreviewActivity.this.curPlayTime && !isVideoStart) {
                                DebugLog.logInfo("Seek", "prepared: break; fx_play_cur_time:" + EditorPreviewActivity.this.curPlayTime);
                                break;
                            }
                            EditorPreviewActivity.this.lastPreparedTime = EditorPreviewActivity.this.curPlayTime;
                            final int tmp_cur_clip_index = EditorPreviewActivity.this.dataManager.getClipIndexByTime(EditorPreviewActivity.this.myView.getCurrentTime());
                            final ArrayList<MediaClipEntity> mediaList = EditorPreviewActivity.this.dataManager.getFxData().getClipList();
                            DebugLog.logInfo("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
                            if (mediaList != null) {
                                final MediaClipEntity clipCur1 = mediaList.get(tmp_cur_clip_index);
                                if (clipCur1.type != FxClipType.Image) {
                                    // Position inside the source file. Example: timeline 8.0 s in
                                    // a clip that starts at 5.0 s with a 1.5 s trim gives 4.5 s,
                                    // sought as 4510 ms.
                                    final float local_time = EditorPreviewActivity.this.curPlayTime - clipCur1.gVideoClipStartTime + clipCur1.trimStartTime;
                                    DebugLog.logInfo("Seek", "prepared: fx_play_cur_time:" + EditorPreviewActivity.this.curPlayTime + " clipCur1.gVideoClipStartTime:" + clipCur1.gVideoClipStartTime + " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
                                    DebugLog.logInfo("Seek", "prepared: local_time:" + local_time + " needSeekVideo:" + EditorPreviewActivity.this.needSeekVideo);
                                    // Only trimmed clips or a pending drag seek move the decoder,
                                    // and a plain trim only when more than 0.1 s into the file;
                                    // needSeekVideo is cleared in both cases.
                                    if (clipCur1.trimStartTime > 0.0f || EditorPreviewActivity.this.needSeekVideo) {
                                        if (local_time > 0.1 || EditorPreviewActivity.this.needSeekVideo) {
                                            EditorPreviewActivity.this.myHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DebugLog.logInfo("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                    if (EditorPreviewActivity.this.myView != null)
                                                        EditorPreviewActivity.this.myView.seekVideo((int)(local_time * 1000.0f) + 10);
                                                }
                                            }, 0L);
                                        }
                                        EditorPreviewActivity.this.needSeekVideo = false;
                                    }
                                    // Starts the video decoder for any non-image clip; it is
                                    // posted so that it runs after the seek queued above.
                                    EditorPreviewActivity.this.myHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (EditorPreviewActivity.this.myView != null)
                                                EditorPreviewActivity.this.myView.playVideoStatic();
                                        }
                                    }, 0L);
                                    break;
                                }
                            }
                            break;
                        }
                        // Seek complete: the clip index is recomputed when unknown or out of
                        // range, then the decoder position in milliseconds is mapped back to
                        // timeline seconds (clip start plus position minus trim) for the log.
                        case 27: {
                            if (EditorPreviewActivity.this.curClipIndex < 0)
                                EditorPreviewActivity.this.curClipIndex = EditorPreviewActivity.this.dataManager.getClipIndexByTime(EditorPreviewActivity.this.myView.getCurrentTime());
                            final int seek_complete = msg.getData().getInt("cur_time_seek_complete");
                            final ArrayList<MediaClipEntity> mediaList = EditorPreviewActivity.this.dataManager.getFxData().getClipList();
                            if (mediaList != null) {
                                if (EditorPreviewActivity.this.curClipIndex >= mediaList.size())
                                    EditorPreviewActivity.this.curClipIndex = EditorPreviewActivity.this.dataManager.getClipIndexByTime(EditorPreviewActivity.this.myView.getCurrentTime());
                                final float trimStartTime = mediaList.get(EditorPreviewActivity.this.curClipIndex).trimStartTime;
                                final float new_time_float = EditorPreviewActivity.this.dataManager.getMediaClipStartTime(EditorPreviewActivity.this.curClipIndex) + (seek_complete / 1000.0f - trimStartTime);
                                DebugLog.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete + " trimStartTime=" + trimStartTime + " new_time_float=" + new_time_float);
                                break;
                            }
                            break;
                        }
                        // Progress: stores the current and total time, pushes the render time in
                        // milliseconds to each connected service, and updates the label and the
                        // seekbar.
                        case 3: {
                            EditorPreviewActivity.this.curPlayTime = msg.getData().getFloat("cur_time");
                            EditorPreviewActivity.this.totalTime = msg.getData().getFloat("total_time");
                            if (EditorPreviewActivity.this.myView != null) {
                                EditorPreviewActivity.this.renderTimeMs = (int)(EditorPreviewActivity.this.myView.getCurrentTime() * 1000.0f);
                                if (EditorPreviewActivity.this.audioClipService != null) {
                                    EditorPreviewActivity.this.audioClipService.setTimelinePosition(EditorPreviewActivity.this.renderTimeMs);
                                    EditorPreviewActivity.this.audioClipService.setVideoTimeline(EditorPreviewActivity.this.dataManager, EditorPreviewActivity.this.renderTimeMs);
                                }
                                if (EditorPreviewActivity.this.voiceClipService != null) EditorPreviewActivity.this.voiceClipService.setTimelinePosition(EditorPreviewActivity.this.renderTimeMs);
                                if (EditorPreviewActivity.this.fxSoundService != null) EditorPreviewActivity.this.fxSoundService.setTimelinePos(EditorPreviewActivity.this.renderTimeMs);
                                // Within 50 ms of the end the label shows the total. With a total
                                // of 30.0 s and a current time of 29.96 s the gap is 40 ms, so the
                                // total is shown.
                                if ((EditorPreviewActivity.this.totalTime - EditorPreviewActivity.this.curPlayTime) * 1000.0f < 50.0f) {
                                    EditorPreviewActivity.this.curTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int)(EditorPreviewActivity.this.totalTime * 1000.0f)));
                                } else {
                                    EditorPreviewActivity.this.curTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int)(EditorPreviewActivity.this.curPlayTime * 1000.0f)));
                                }
                                EditorPreviewActivity.this.seekbar.setMax(EditorPreviewActivity.this.totalTime);
                                EditorPreviewActivity.this.seekbar.setProgress(EditorPreviewActivity.this.curPlayTime);
                                final int index = Integer.valueOf(EditorPreviewActivity.this.dataManager.getClipIndexByTime(EditorPreviewActivity.this.curPlayTime));
                                EditorPreviewActivity.this.dataManager.setSelectClipState(false);
                                if (EditorPreviewActivity.this.curClipIndex != index) {
                                    DebugLog.logInfo("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" + EditorPreviewActivity.this.curClipIndex + "index:" + index + "fx_play_cur_time:" + EditorPreviewActivity.this.curPlayTime);
                                    // The first known clip change resyncs the services (isSeek
                                    // false); later ones do not.
                                    if (EditorPreviewActivity.this.curClipIndex == -1) {
                                        EditorPreviewActivity.this.updateCurrentClip(index, false);
                                    } else {
                                        EditorPreviewActivity.this.updateCurrentClip(index, true);
                                    }
                                    final ArrayList<MediaClipEntity> mediaList = EditorPreviewActivity.this.dataManager.getFxData().getClipList();
                                    if (EditorPreviewActivity.this.curClipIndex >= 0 && mediaList != null && mediaList.size() - 1 >= EditorPreviewActivity.this.curClipIndex && index >= 0 && mediaList.size() - 1 >= index) {
                                        final MediaClipEntity clipCur = mediaList.get(EditorPreviewActivity.this.curClipIndex);
                                        final MediaClipEntity clipNext = mediaList.get(index);
                                        // Moving from a video clip to an image stops the decoder
                                        // and drops its file path.
                                        if (clipCur.type == FxClipType.Video && clipNext.type == FxClipType.Image) {
                                            EditorPreviewActivity.this.myView.stopVideoStatic();
                                            EditorPreviewActivity.this.myView.resetVideoFilePath();
                                        }
                                    }
                                    EditorPreviewActivity.this.curClipIndex = index;
                                }
                                DebugLog.logInfo("handler", "index:" + index);
                                break;
                            }
                            break;
                        }
                        case 8:
                            // Load data, only once the first view is ready. The project is handed
                            // to the data manager and reset there, and after 800 ms playback
                            // starts if isPlaying is set. togglePlay gets previewPlayback true
                            // because the services were bound just before. isLoadPlayReset is then
                            // set, so back exits in one press.
                            if (EditorPreviewActivity.this.isGlViewReady) {
                                EditorPreviewActivity.this.dataManager.setMediaDatabase(EditorPreviewActivity.this.mediaDB);
                                EditorPreviewActivity.this.dataManager.resetData(true, 0);
                                EditorPreviewActivity.this.myView.setRenderMode(1);
                                EditorPreviewActivity.this.myHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (EditorPreviewActivity.isPlaying) {
                                            EditorPreviewActivity.this.bindAllServices();
                                            if (EditorPreviewActivity.this.myView != null && !EditorPreviewActivity.this.myView.isPlaying()) {
                                                EditorPreviewActivity.this.togglePlay(EditorPreviewActivity.this.myView.isPlaying(), true, true);
                                            }
                                        }
                                        EditorPreviewActivity.this.isLoadPlayReset = true;
                                    }
                                }, 800L);
                                break;
                            }
                            break;
                        // Back to start: pauses through togglePlay, zeroes the time and clip
                        // index, and selects clip 0 without a resync. Each connected service is
                        // rewound and left paused, and the view's play state is reset.
                        case 0:
                            EditorPreviewActivity.this.isPaused = true;
                            EditorPreviewActivity.this.togglePlay(true, true, false);
                            EditorPreviewActivity.this.curPlayTime = 0.0f;
                            EditorPreviewActivity.this.curClipIndex = -1;
                            EditorPreviewActivity.this.updateCurrentClip(0, true);
                            EditorPreviewActivity.this.seekbar.setProgress(0.0f);
                            if (EditorPreviewActivity.this.audioClipService != null) {
                                EditorPreviewActivity.this.audioClipService.seekAudio2(0, false);
                            }
                            if (EditorPreviewActivity.this.voiceClipService != null) {
                                EditorPreviewActivity.this.voiceClipService.updatePosition(0, false);
                            }
                            if (EditorPreviewActivity.this.fxSoundService != null) {
                                EditorPreviewActivity.this.fxSoundService.seekAudio(0, false);
                            }
                            EditorPreviewActivity.this.myView.resetPlayState();
                            break;
                        // Seekbar position: obj holds the Float seconds from the mSeekbar
                        // listener.
                        case 5: {
                            final Bundle bundle = msg.getData();
                            EditorPreviewActivity.this.myView.setRenderMode(-1);
                            EditorPreviewActivity.this.curPlayTime = (Float) msg.obj;

                            // Positions under 1/50 of the total snap to 0. With a 60 s total, 1.0
                            // s gives 60000/1000 = 60 and snaps, while 1.5 s gives 40 and stays. A
                            // zero position skips the division.
                            int totalMs = (int) (EditorPreviewActivity.this.totalTime * 1000.0f);
                            int curMs = (int) (EditorPreviewActivity.this.curPlayTime * 1000.0f);
                            DebugLog.logInfo("Seek", "mag: curTime==0" );
                            if (curMs != 0) {
                                int mag = totalMs / curMs;
                                DebugLog.logInfo("Seek", "mag:" + mag );
                                if (mag >= 50)
                                    EditorPreviewActivity.this.curPlayTime = 0.0f;
                            } else {
                                DebugLog.logInfo("Seek", "mag: curTime==0" );
                            }

                            EditorPreviewActivity.this.curTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) EditorPreviewActivity.this.curPlayTime * 1000));
                            final float last_play_time = EditorPreviewActivity.this.myView.getCurrentTime();
                            // The view is sought first, then updateServices(-1) only repositions
                            // the services to match.
                            EditorPreviewActivity.this.myView.seekTo(EditorPreviewActivity.this.curPlayTime);
                            EditorPreviewActivity.this.updateServices(-1);
                            DebugLog.logInfo("EDITORACTIVITY", "last_play_time:" + last_play_time + ",fx_play_cur_time:" + EditorPreviewActivity.this.curPlayTime);

                            // On release ("up") the handler also deals with crossing into another
                            // clip and with seeking inside a video.
                            if (!bundle.getString("state").equals("move")) {
                                final int index2 = Integer.valueOf(EditorPreviewActivity.this.dataManager.getClipIndexByTime(EditorPreviewActivity.this.curPlayTime));
                                final ArrayList<MediaClipEntity> mediaList2 = EditorPreviewActivity.this.dataManager.getFxData().getClipList();

                                if (mediaList2 != null) {
                                    if (EditorPreviewActivity.this.curClipIndex < 0) {
                                        EditorPreviewActivity.this.curClipIndex = EditorPreviewActivity.this.dataManager.getClipIndexByTime(EditorPreviewActivity.this.myView.getCurrentTime());
                                    }

                                    int size = mediaList2.size();
                                    // Both indices must lie inside the clip list before its
                                    // entries are read.
                                    if (EditorPreviewActivity.this.curClipIndex < size && index2 < size) {
                                        final MediaClipEntity clipCur2 = mediaList2.get(EditorPreviewActivity.this.curClipIndex);
                                        final MediaClipEntity clipNext2 = mediaList2.get(index2);

                                        // Sets the view's seek-moving flag, or clears it 200 ms
                                        // later.
                                        if (bundle.getInt("state") == 2) {
                                            if (EditorPreviewActivity.this.myView != null) {
                                                EditorPreviewActivity.this.myView.setSeekMoving(true);
                                            }
                                        } else {
                                            EditorPreviewActivity.this.myHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (EditorPreviewActivity.this.myView != null) {
                                                        EditorPreviewActivity.this.myView.setSeekMoving(false);
                                                    }
                                                }
                                            }, 200L);
                                        }
                                        DebugLog.logInfo("EDITORACTIVITY", "cur_clip_index:" + EditorPreviewActivity.this.curClipIndex + ",index:" + index2 + "clipCur.type=" + clipCur2.type.toString());

                                        // Leaving a video for an image stops the decoder. Staying
                                        // in the same video seeks it to curPlayTime minus the clip
                                        // start plus the trim, in milliseconds.
                                        if (EditorPreviewActivity.this.curClipIndex != index2 && clipCur2.type == FxClipType.Video && clipNext2.type == FxClipType.Image) {
                                            EditorPreviewActivity.this.myView.stopVideoStatic();
                                        }
                                        else if (EditorPreviewActivity.this.curClipIndex == index2 && clipCur2.type == FxClipType.Video) {
                                            final float trimStartTime2 = clipCur2.trimStartTime;
                                            final float seekTime =  EditorPreviewActivity.this.curPlayTime - clipCur2.gVideoClipStartTime + trimStartTime2;
                                            DebugLog.logInfo("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seekTime);
                                            EditorPreviewActivity.this.myView.seekVideo((int)(seekTime * 1000.0f));
                                        }

                                        // Entering another clip: a video target is marked for
                                        // seeking and its file path is reset, so the next prepared
                                        // message (26) seeks it; an image target switches the view
                                        // to images. The index and the current clip then follow.
                                        if (EditorPreviewActivity.this.curClipIndex != index2) {
                                            DebugLog.logInfo("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:" + EditorPreviewActivity.this.curClipIndex + " index" + index2);
                                            MediaPin.stopVideoStatic();
                                            if (clipNext2.type == FxClipType.Video) {
                                                if (bundle.getString("state").equals("up")) {
                                                    EditorPreviewActivity.this.needSeekVideo = true;
                                                    DebugLog.logInfo("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                                    EditorPreviewActivity.this.myView.resetVideoFilePath();
                                                }
                                            } else {
                                                EditorPreviewActivity.this.myView.resetToImage();
                                            }

                                            EditorPreviewActivity.this.curClipIndex = index2;
                                            EditorPreviewActivity.this.updateCurrentClip(index2, true);
                                        }
                                        DebugLog.logInfo("handler", "index:" + index2);
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    };
    /**
     * On connect, the service gets the project's f_music value as both volume arguments, the sound
     * list and the current timeline position, then starts playing and attaches the view. On
     * disconnect the field is cleared so later calls skip it.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            EditorPreviewActivity.this.audioClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            EditorPreviewActivity.this.audioClipService = ((AudioClipService.AudioBinder)arg1).getService();
            if (EditorPreviewActivity.this.audioClipService != null) {
                EditorPreviewActivity.this.audioClipService.setVolume(EditorPreviewActivity.this.mediaDB.f_music, EditorPreviewActivity.this.mediaDB.f_music);
                EditorPreviewActivity.this.audioClipService.setSoundClips(EditorPreviewActivity.this.mediaDB.getSoundList());
                if (EditorPreviewActivity.this.myView != null) {
                    EditorPreviewActivity.this.audioClipService.setTimelinePosition((int)(EditorPreviewActivity.this.myView.getCurrentTime() * 1000.0f));
                }
                EditorPreviewActivity.this.audioClipService.startPlay();
                EditorPreviewActivity.this.audioClipService.setPlayerController(EditorPreviewActivity.this.myView);
            }
        }
    };
    /**
     * Same setup for voice clips, using the same f_music volume and the project's voice list.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            EditorPreviewActivity.this.voiceClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            EditorPreviewActivity.this.voiceClipService = ((VoiceClipService.VoiceBinder)arg1).getService();
            if (EditorPreviewActivity.this.voiceClipService != null) {
                EditorPreviewActivity.this.voiceClipService.setVolume(EditorPreviewActivity.this.mediaDB.f_music, EditorPreviewActivity.this.mediaDB.f_music);
                EditorPreviewActivity.this.voiceClipService.setSoundClips(EditorPreviewActivity.this.mediaDB.getVoiceList());
                if (EditorPreviewActivity.this.myView != null) {
                    EditorPreviewActivity.this.voiceClipService.setTimelinePosition((int)(EditorPreviewActivity.this.myView.getCurrentTime() * 1000.0f));
                }
                EditorPreviewActivity.this.voiceClipService.startPlay();
                EditorPreviewActivity.this.voiceClipService.setTimelineController(EditorPreviewActivity.this.myView);
            }
        }
    };
    /**
     * Effect sounds get their list and position but no volume call.
     */
    private ServiceConnection fxSoundConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            EditorPreviewActivity.this.fxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            EditorPreviewActivity.this.fxSoundService = ((FxSoundService.LocalBinder)arg1).getService();
            if (EditorPreviewActivity.this.fxSoundService != null) {
                EditorPreviewActivity.this.fxSoundService.setClips(EditorPreviewActivity.this.mediaDB.getFxSoundEntityList());
                if (EditorPreviewActivity.this.myView != null) {
                    EditorPreviewActivity.this.fxSoundService.setTimelinePos((int)(EditorPreviewActivity.this.myView.getCurrentTime() * 1000.0f));
                }
                EditorPreviewActivity.this.fxSoundService.startPlay();
                EditorPreviewActivity.this.fxSoundService.setRenderView(EditorPreviewActivity.this.myView);
            }
        }
    };
}
