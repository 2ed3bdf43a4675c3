/*
 * Runs a video export inside a service that shows a full-screen overlay window holding a hidden
 * render view, a progress ring, rotating tips and a cancel button. A start or bind intent carries
 * the media database, quality and view size. handleIntent turns these into a view size and an
 * output size, adds the overlay, builds the views and starts the export through FxDataManager.
 * exportHandler receives message 21 to show the panel, 52 to begin output, 22 for progress, 23 for
 * abort and 24 for end, which tears rendering down and either deletes the output or opens a share
 * screen. A bound activity drives the overlay through the Messenger, and the static shareActivity
 * doubles as the service context.
 */
package com.syvirel.lyricalvideomaker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.slideshow.activity.ShareActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.ShareBackgroundActivity;
import com.syvirel.lyricalvideomaker.effect.BadgeNotifier;
import com.syvirel.lyricalvideomaker.bean.LyricItem;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.ScreenStateMonitor;
import com.syvirel.lyricalvideomaker.util.CrashReporter;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.HomeKeyWatcher;
import com.obsavel.videoeditor.activity.Tools;

import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.RenderMode;
import hl.productor.player.DisplayConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Both onStart and onBind pass their intent to handleIntent, and the windowLayout check there
 * keeps setup to the first intent that carries data.
 */
public class FxBgExportService extends Service {
    /**
     * Render view wrapper that initViews creates. Message 24 releases it and sets it to null,
     * which is why the output-start thread checks it for null.
     */
    private DisplayConfig exportView = null;
    /**
     * Created only by startExport. Once it is non-null, a repeated startExport call does nothing.
     */
    private FxDataManager controller = null;
    private MediaDatabase mediaDatabase = null;
    /**
     * Taken from the static shareActivity in onCreate and used for prefs, toasts, the notifier and
     * starting activities, so shareActivity has to be set before the service is created.
     */
    private Context context = null;
    RelativeLayout windowLayout;
    WindowManager.LayoutParams windowParams;
    WindowManager windowManager;
    private BadgeNotifier exportNotifier = null;
    /**
     * Set by a confirmed cancel in stopExport or by message 23. Message 24 reads it to pick the
     * cancel path, which deletes the output, and then resets it.
     */
    private boolean exportAborted = false;
    /**
     * True from startExport until message 24 finishes. Progress updates and the overlay shrink and
     * restore only act while it is true.
     */
    private boolean isExporting = false;
    /**
     * Last "state" value from a progress bundle. State 1 is aborted through VideoMuxer and shown
     * with the muxer tip, state 0 through VideoEncoder.
     */
    private int exportMode = 0;
    private RelativeLayout glContainer;
    private RelativeLayout exportLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView tipsText;
    private Button cancelButton;
    private Button backstageButton;
    /**
     * From the "exportvideoquality" extra, default 1. Values 2 and 3 force the shortSide720 target
     * size, and 3 also shows the 1080p tips view.
     */
    private int exportQuality = 1;
    /**
     * True for about one second after the first cancel request. A second request inside that
     * window aborts the export.
     */
    private boolean stopTipShown = false;
    private String[] fullContextStrings;
    private TextView fullContextText;
    /**
     * Next index into fullContextStrings. Message 1000 wraps it back to 0 at the end of the array.
     */
    private int tipIndex = 0;
    private boolean screenOn = true;
    private ScreenStateMonitor screenMonitor;
    private HomeKeyWatcher homeKeyWatcher;
    private String exportPath;
    private int reservedValue = 0;
    private int reservedIndex = 0;
    private boolean reservedFlag = false;
    /**
     * Zero sends the finished video to ShareActivity. The listed non-zero values open
     * ShareBackgroundActivity instead.
     */
    private int shareChannel = 0;
    String instagramUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.instagram.android";
    String youtubeUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.google.android.youtube";
    String facebookUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.facebook.katana";
    String whatsappUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=jp.naver.line.android";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    String shareTag = "#sampleapp made with @sampleapp";
    private int screenWidth;
    private int screenHeight;
    /**
     * Size of the encoded video, always landscape or portrait with the long side taken from the
     * fitted view size in handleIntent.
     */
    private int exportWidth;
    private int exportHeight;
    /**
     * Given to the render view as the output name. Whether it is empty is passed to recordExport
     * after a successful export.
     */
    private String exportName = "";
    private int exportOrdinal = 0;

    /**
     * Static so other classes can read it. It is cleared at the start of handleIntent and at
     * export end, and set just before beginOutput runs.
     */
    public static boolean exportRunning = false;
    private boolean sentToHome = false;
    private boolean ready = true;

    Intent launchIntent = null;
    /**
     * Screen size captured when the intent arrives. The overlay window uses it, and resumeOverlay
     * restores the window to it.
     */
    private int initialWidth = 0;
    private int initialHeight = 0;
    /**
     * View size from the intent, then fitted to the screen and possibly swapped to portrait for a
     * rotated landscape export.
     */
    private int glWidth;
    private int glHeight;
    /**
     * Static handle set by the activity. It supplies the service context, starts the home screen,
     * and is unbound, finished and cleared once the result screen opens.
     */
    public static ShareActivity shareActivity;
    boolean stopped = false;
    private boolean exportSucceeded = false;
    /**
     * Parsed with Integer.valueOf, so a non-numeric "exporttype" extra throws
     * NumberFormatException during setup.
     */
    private int exportType = -1;
    private String editorType = "";
    private boolean initPending = false;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Self-reposting tip runnable kept so onDestroy can remove it from exportHandler.
     */
    private Runnable tipRunnable = null;

    /**
     * Must run after addExportWindow, because every view is looked up inside windowLayout. It sets
     * initPending, which handleIntent checks right after this returns to start the export.
     */
    private void initViews()
    {
        glContainer = (RelativeLayout) windowLayout.findViewById(R.id.rl_fx_openglview);

        // handleIntent reads this right after the call and runs the debug tip, the zero progress
        // and startExport once.
        initPending = true;

        FxManager.init();
        // The render view is given exportHandler, the same handler that processes messages 21, 22,
        // 23, 24 and 52.
        exportView = new DisplayConfig(this, exportHandler);
        exportView.setOutputName(exportName);
        // Sized to the fitted and possibly swapped glWidth and glHeight that handleIntent
        // computed.
        RelativeLayout.LayoutParams glParams = new RelativeLayout.LayoutParams(glWidth, glHeight);
        exportView.getView().setLayoutParams(glParams);
        exportView.getView().setVisibility(View.VISIBLE);
        FxManager.setScreenSize(this.exportWidth, this.exportHeight);
        // Zero alpha keeps the render view laid out but transparent, so the overlay panel shows
        // instead of frames.
        exportView.getView().setAlpha(0);

        // In fast mode the view is never added to the container, and the export runs without it in
        // the view tree.
        if (!FxConfig.useFastMode) {
            glContainer.addView(exportView.getView());
        }

        exportLayout = (RelativeLayout) windowLayout.findViewById(R.id.fm_export);
        progressBar = (ProgressBar) windowLayout.findViewById(R.id.ProgressBar_circular);
        progressText = (TextView) windowLayout.findViewById(R.id.ProgressBar_circular_text);
        tipsText = (TextView) windowLayout.findViewById(R.id.tv_export_tips);
        // Only quality 3 adds the extra tips text.
        if (exportQuality == 3) {
            TextView tips1080p = (TextView) windowLayout.findViewById(R.id.tv_export_1080p_tips);
            tips1080p.setVisibility(View.VISIBLE);
        }
        cancelButton = (Button) windowLayout.findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) windowLayout.findViewById(R.id.bt_export_backstage);
        backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        backstageButton.getPaint().setAntiAlias(true);
        int permission = VideoEditorPrefs.getExportFloatUnallowTips(context, 0);
        if (permission == 0) {
            backstageButton.setVisibility(View.VISIBLE);
        } else {
            backstageButton.setVisibility(View.GONE);
        }


        // The first tap only shows the stop hint; a second tap within about a second aborts, as
        // stopExport handles both.
        OnClickListener exportCancelButtonListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.logInfo("FxBgExportService", "bt_export_cancel.onClick is called~");
                JSONObject BTN_CANCEL_jsobj = new JSONObject();
                try {
                    BTN_CANCEL_jsobj.put("片段数", mediaDatabase.getClipArray().size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                stopExport();
            }
        };

        cancelButton.setOnClickListener(exportCancelButtonListener);
        backstageButton.setVisibility(View.GONE);
        // Sends the user to the home screen and launches the home intent, unlike the home-key
        // path, which only shows the tip.
        backstageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goToHome(false);
            }
        });
        fullContextText = (TextView) windowLayout.findViewById(R.id.tv_full_context);
        // Tips from this array are shown one at a time by message 1000, every 5000 ms.
        fullContextStrings = getResources().getStringArray(R.array.text_full_context);
        startTipRotation();
    }

    /**
     * Called with diff false from the button and true from the home key. Only false launches the
     * home intent, because with the home key the system is already going home.
     */
    private void goToHome(boolean diff) {
        boolean firstHome = !VideoEditorPrefs.shouldShowBackgroundExportTips(shareActivity);
        // The toast appears only when shouldShowBackgroundExportTips returns true, because
        // firstHome is its negation.
        if (!firstHome) {
            ResourceToastHelper.showResIdWithDuration(R.string.background_export_tips, Gravity.BOTTOM, 5000);
        }
        if (!diff) {
            Intent home = new Intent();
            home.setAction(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);

            if (shareActivity != null) {
                shareActivity.startActivity(home);
            } else {
                // A service is not an Activity context, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
            }
        }

        DebugLog.logInfo("cxs", "BG_EXPORT_ONCLICK_TO_HOME");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        DebugLog.logInfo("FxBgExportService", "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only runs in debuggable builds. It shows a tappable label whose text matches the current
     * FxConfig.isAudioOn value.
     */
    private void showExportInfoTip()
    {
        if (Tools.isDebuggable(context) == false) {
            return;
        }
        final RelativeLayout showExportInfoLayout = (RelativeLayout) windowLayout.findViewById(R.id.rl_show_exportinfo_tip);
        final TextView tipText = (TextView) windowLayout.findViewById(R.id.tv_show_exportinfo_tip);
        // The label text is chosen from the current state, with one of two fixed strings for on
        // and off.
        boolean isChecked = FxConfig.isAudioOn(context);
        if (isChecked) {
            tipText.setText("关闭导出详情");
        } else {
            tipText.setText("打开导出详情");
        }
        // Each tap reads the setting, switches the label to the opposite text and stores the
        // inverted value.
        showExportInfoLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isChecked = FxConfig.isAudioOn(context);

                if (!isChecked) {
                    tipText.setText("关闭导出详情");
                } else {
                    tipText.setText("打开导出详情");
                }
                FxConfig.setAudioOn(context, !isChecked);
            }
        });
        showExportInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called only on the main thread, from handleIntent and from exportHandler, since it touches
     * views.
     */
    private void updateProgress(int progress) {
        this.progressBar.setProgress(progress);
        this.progressText.setText(progress + "%");
    }

    /**
     * Switches the render view from preview to output, creates the data manager at the export size
     * with the media database, and queues message 21. The null check on controller limits this to
     * one run per service.
     */
    private void startExport() {
        if (controller == null) {
            // Preview is disabled and output enabled before the manager is created, so the manager
            // starts with the view already in output mode.
            exportView.setPlayState(0, 1);
            exportView.setPreviewEnabled(false);
            exportView.setOutputEnabled(true);
            controller = new FxDataManager(this, exportView, exportHandler);
            controller.setOutputSize(exportWidth, exportHeight);
            controller.setMediaDatabase(mediaDatabase);
            controller.resetData(true, 0);
            isExporting = true;
            // Sent rather than handled inline, so the export panel appears after handleIntent has
            // returned.
            Message message = new Message();
            message.what = 21;
            exportHandler.sendMessage(message);
        }
    }

    /**
     * Two-step cancel used by the cancel button and by message 2 from the activity. The first call
     * shows a hint and opens a one-second window, and a call inside that window aborts.
     */
    private void stopExport() {
        DebugLog.logInfo("FxBgExportService", "stopExportTip() is called~  isfinished:" + stopTipShown);
        // Confirmed cancel: the abort goes to whichever stage exportMode names.
        if (stopTipShown) {
            // State 1 aborts the VideoMuxer job. State 0 aborts VideoEncoder in normal mode; in
            // fast mode it clears encodeFrameOk instead.
            if (1 == exportMode) {
                DebugLog.logInfo("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (exportMode == 0) {
                if (FxConfig.useFastMode == false) {
                    DebugLog.logInfo("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    DebugLog.logInfo("JNIMsg", "hw VideoEncoder.AbortEncode called");
                    DisplayConfig.encodeFrameOk = false;
                    DebugLog.logInfo("FxBgExportService", "Set encodeFrameIsNotEnded----1 = " + DisplayConfig.encodeFrameOk);
                    DebugLog.logInfo("FxBgExportService", "video_hw_decode_encode_asymutex_enable:" + FxConfig.rotateEnabled);
                    // With rotateEnabled the fast-mode path also aborts the muxer job and raises
                    // the shared abort flag.
                    if (FxConfig.rotateEnabled) {
                        VideoMuxer.nativeAbortTranscodingRunningInfo();
                        EditorStateHolder.abortRequested = true;
                    }
                }
            }
            // Message 24 reads this to take the cancel path, which deletes the output file and
            // unbinds the activity.
            exportAborted = true;

            DebugLog.logInfo("cxs", "OUTPUT_STOP_EXPORTING");
        } else {
            DebugLog.logInfo("FxBgExportService", "stopExportTip() press again to exit export.");
            ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.stop_exporting_video_tip), -1, Toast.LENGTH_LONG);
            // The worker sets the flag, sleeps 1000 ms and clears it, so only a second request
            // within that second reaches the abort branch.
            new Thread() {
                @Override
                public void run() {
                    stopTipShown = true;
                    try {
                        Thread.sleep(1000);
                        stopTipShown = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Starts ShareBackgroundActivity with the channel, output path, media database and, when
     * given, the chosen ResolveInfo. The export activity is then unbound, finished and its static
     * reference cleared.
     */
    private void openShareChannel(int shareChannel, String path, ResolveInfo listitem) {
        Intent intent = new Intent();
        intent.setClass(context, ShareBackgroundActivity.class);
        intent.putExtra("shareChannel", shareChannel);
        intent.putExtra("path", path);
        // The media database travels under the "date" key, the same key the ShareActivity intent
        // uses.
        intent.putExtra("date", mediaDatabase);
        if (listitem != null) {
            intent.putExtra("paramResolveInfo", listitem);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The isFinishing check avoids finishing an activity that is already closing.
        if ((shareActivity != null) && !shareActivity.isFinishing()) {
            shareActivity.unbindExportService();
            shareActivity.finish();
            shareActivity = null;
        }
    }

    /**
     * Called for startService requests. With onBind also calling handleIntent, the windowLayout
     * check keeps setup to one run.
     */
    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        DebugLog.logInfo("FxBgExportService", "FxBgExportService.onStart() is called~ intent:" + intent + " startId:" + startId);
        super.onStart(intent, startId);

        handleIntent(intent);
    }

    /**
     * Runs on a new thread so the draft box write stays off the main thread. It saves whatever
     * status the media database holds at that moment.
     */
    public void saveDraft()
    {
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getDraftBoxManager().saveDraft(mediaDatabase);
            }
        }.start();
    }

    /**
     * Only records the context and starts the home-key watcher. All export setup waits for the
     * first intent in handleIntent.
     */
    @Override
    public void onCreate() {
        DebugLog.logInfo("FxBgExportService", "FxBgExportService.onCreate() is called~");
        super.onCreate();
        // Null when shareActivity has not been set yet, which would break later context uses.
        this.context = shareActivity;

        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomeLongPressed() {
                DebugLog.logInfo("FxBgExportService", "FxBgExportService.onHomeLongPressed() is called~");
            }

            @Override
            public void onHomePressed() {
                DebugLog.logInfo("FxBgExportService", "FxBgExportService.onHomePressed() is called~");
                // Passing true shows the tip without launching home again, and sentToHome records
                // that the user left.
                goToHome(true);
                sentToHome = true;
                DebugLog.logInfo("cxs", "BG_EXPORT_ONCLICK_HOME_KEY");
            }
        });
        homeKeyWatcher.startWatch();
    }

    /**
     * One-time setup: reads the intent, fits the view to the screen, derives the export size, adds
     * the overlay and starts the export.
     */
    void handleIntent(Intent intent) {
        DebugLog.logInfo("FxBgExportService", "FxBgExportService.init() is called~ intent:" + intent);
        // The overlay and export are set up once per service; later intents do not repeat it.
        if (windowLayout != null) {
            return;
        }

        // Cleared on every intent until the overlay is set up, and set back to true only once the
        // render thread starts the export (message 52).
        exportRunning = false;

        // A null intent leaves windowLayout null, so a later intent can still run the full setup.
        if (intent == null) {
            return;
        }

        DebugLog.logInfo("FxBgExportService", "init begin");
        this.launchIntent = intent;
        // Starts in foreground rendering mode. pauseOverlay sets this again if the activity stops.
        FxRenderer.bkExporting = false;
        // Fields are filled from the first start or bind intent that reaches this point.
        mediaDatabase = (MediaDatabase) this.launchIntent.getSerializableExtra("serializableImgData");
        exportQuality = this.launchIntent.getIntExtra("exportvideoquality", 1);
        screenWidth = VideoEditorApplication.screenWidth;
        screenHeight = VideoEditorApplication.screenHeight;

        this.initialWidth = screenWidth;
        this.initialHeight = screenHeight;
        // Missing size extras default to the screen size captured just above.
        glWidth = this.launchIntent.getIntExtra("glViewWidth", screenWidth);
        glHeight = this.launchIntent.getIntExtra("glViewHeight", screenHeight);
        shareChannel = this.launchIntent.getIntExtra("shareChannel", 0);

        String exporttype = this.launchIntent.getStringExtra("exporttype");
        exportName = this.launchIntent.getStringExtra("name");
        exportOrdinal = this.launchIntent.getIntExtra("ordinal", 0);
        if (exporttype != null) {
            exportType = Integer.valueOf(exporttype);
        }
        editorType = this.launchIntent.getStringExtra("editorType");
        if (editorType == null) {
            editorType = "";
        }

        // Only a view wider than tall takes the landscape branch. A square view takes the portrait
        // branch.
        boolean landscape = glWidth > glHeight;
        // landscape output that fits the screen without rotating the preview
        boolean fitLandscape;
        // Picks the target short side from quality or aspect ratio and derives a long side rounded
        // down to a multiple of 8. For example, a short side of 700 at rate 1.5 gives
        // (int)(1050.0) / 8 * 8 = 1048.
        if (landscape) {
            float rate = (float) glWidth / (float) glHeight;
            int shortSide = FxConfig.shortSide720;

            if ((exportQuality == 2) || (exportQuality == 3)) {
                shortSide = FxConfig.shortSide720;
            } else if (rate < 1.3f) {
                shortSide = FxConfig.lowWidth;
            } else if (rate < 1.7f) {
                shortSide = FxConfig.lowHeight;
            } else {
                shortSide = FxConfig.lowShortSide;
            }
            int longSide = (int) (shortSide * rate) / 8 * 8;
            shortSide = shortSide / 8 * 8;
            screenWidth = VideoEditorApplication.screenWidth;
            screenHeight = VideoEditorApplication.screenHeight;
            // If that long side is wider than the screen, the screen size is swapped and the view
            // is fitted inside the rotated screen. landscape stays true, so the sizes are swapped
            // again further down.
            if (longSide > screenWidth) {
                screenWidth = VideoEditorApplication.screenHeight;
                screenHeight = VideoEditorApplication.screenWidth;
                fitLandscape = false;
                // Fits inside and keeps the aspect ratio. On a 1080x1920 screen swapped to
                // 1920x1080, a 1600x900 view gives 900*1920/1600 = 1080, which is not greater than
                // 1080, so it becomes 1920x1080.
                if ((glHeight * screenWidth / glWidth) > screenHeight) {
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                } else {
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;
                }
            } else {
                // The long side fits the screen width, so the view is fitted unrotated. For
                // example, on 1080x1920 a 1600x900 view becomes 1080x(900*1080/1600) = 1080x607.
                // fitLandscape then keeps the export wide without swapping the view.
                if ((glWidth * screenHeight / glHeight) > screenWidth) {
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;
                    landscape = false;
                    fitLandscape = true;
                } else {
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                    landscape = false;
                    fitLandscape = true;
                }
            }
        } else {
            // Portrait or square view, with rate as height over width. The view is fitted inside
            // the unswapped screen, keeping its aspect ratio through integer division.
            float rate = (float) glHeight / (float) glWidth;
            int shortSide = FxConfig.shortSide720;

            if ((exportQuality == 2) || (exportQuality == 3)) {
                shortSide = FxConfig.shortSide720;
            } else if (rate < 1.3f) {
                shortSide = FxConfig.lowWidth;
            } else if (rate < 1.7f) {
                shortSide = FxConfig.lowHeight;
            } else {
                shortSide = FxConfig.lowShortSide;
            }
            int longSide = (int) (shortSide * rate) / 8 * 8;
            shortSide = shortSide / 8 * 8;
            screenWidth = VideoEditorApplication.screenWidth;
            screenHeight = VideoEditorApplication.screenHeight;
            if ((glWidth * screenHeight / glHeight) > screenWidth) {
                glHeight = glHeight * screenWidth / glWidth;
                glWidth = screenWidth;
                fitLandscape = false;
            } else {
                glWidth = glWidth * screenHeight / glHeight;
                glHeight = screenHeight;
                fitLandscape = false;
            }
        }
        DebugLog.logInfo("FxBgExportService", "onCreate formatExportSize befor glWidth:" + glWidth + " glHeight:" + glHeight);

        // Sizes within 16 px of 720x1280 or 1080x1920, in either orientation, snap to the exact
        // size. For example, 712x1266 becomes 720x1280, so rounding from the fitting steps does
        // not produce odd export sizes.
        if ((Math.abs(glWidth - 720) <= 16) && (Math.abs(glHeight - 1280) <= 16)) {
            glWidth = 720;
            glHeight = 1280;
        } else if ((Math.abs(glHeight - 720) <= 16) && (Math.abs(glWidth - 1280) <= 16)) {
            glWidth = 1280;
            glHeight = 720;
        }
        if ((Math.abs(glWidth - 1080) <= 16) && (Math.abs(glHeight - 1920) <= 16)) {
            glWidth = 1080;
            glHeight = 1920;
        } else if ((Math.abs(glHeight - 1080) <= 16) && (Math.abs(glWidth - 1920) <= 16)) {
            glWidth = 1920;
            glHeight = 1080;
        }
        DebugLog.logInfo("FxBgExportService", "onCreate formatExportSize after glWidth:" + glWidth + " glHeight:" + glHeight);

        // Rotated landscape: the export is long side by short side, and the view becomes its
        // portrait transpose. For example, a 1920x1080 view exports at 1920x1080 while the view
        // becomes 1080x1920.
        if (landscape) {
            this.exportWidth = Math.max(glWidth, glHeight);
            this.exportHeight = Math.min(glWidth, glHeight);

            glWidth = this.exportHeight;
            glHeight = this.exportWidth;
        } else {
            // fitLandscape exports wide from the unrotated view. Otherwise the export is portrait,
            // with the long side as height.
            if (fitLandscape) {
                this.exportWidth = Math.max(glWidth, glHeight);
                this.exportHeight = Math.min(glWidth, glHeight);
            } else {
                this.exportHeight = Math.max(glWidth, glHeight);
                this.exportWidth = Math.min(glWidth, glHeight);
            }
        }

        // The listener only updates screenOn when the screen turns on or off.
        this.screenMonitor = new ScreenStateMonitor(this);
        this.screenMonitor.setListener(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {

                DebugLog.logInfo("FxBgExportService", "onScreenOn");
                screenOn = true;
            }

            @Override
            public void onScreenOff() {
                DebugLog.logInfo("FxBgExportService", "onScreenOff");
                screenOn = false;
            }
        });

        // The window must exist before initViews, which finds every view in windowLayout and sets
        // initPending for the block below.
        addExportWindow();
        this.initViews();
        ready = true;
        // Runs once after the views exist: shows the debug tip in debuggable builds, resets the
        // ring to 0 percent and starts the export.
        if (initPending) {
            initPending = false;
            showExportInfoTip();
            updateProgress(0);
            startExport();
            DebugLog.logInfo("FxBgExportService", "onWindowFocusChanged glWidth:" + exportView.getView().getWidth() + " glHeight:" + exportView.getView().getHeight() + " glExportWidth:" + exportWidth + " glExportHeight:" + exportHeight);
        }

        // Clears the flag that the home-key listener sets.
        sentToHome = false;
    }

    /**
     * Inflates the export layout into a system alert overlay the size of the screen at intent
     * time. Android needs the overlay permission for this window type, and addView fails without
     * it.
     */
    private void addExportWindow()
    {
        windowParams = new WindowManager.LayoutParams();

        windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
        DebugLog.logInfo("FxBgExportService", "mWindowManager--->" + windowManager);

        // A system alert type lets the overlay stay on screen outside any activity window, so it
        // can outlive the share activity.
        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        windowParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key events go to the windows below instead of the overlay.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Anchored bottom-right at offset 0,0, so shrinking to 1x1 in pauseOverlay leaves a single
        // pixel in that corner.
        windowParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.width = initialWidth;
        windowParams.height = initialHeight;

        windowLayout = (RelativeLayout) LayoutInflater.from(getApplication()).inflate(R.layout.activity_fullscreen_export, null);
        windowManager.addView(windowLayout, windowParams);
        // Measured with unspecified specs right after adding, so the layout has sizes before
        // initViews reads its children.
        windowLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Clears the static output flags, removes the overlay, stops the tip rotation and the
     * watchers, and may restore the saved 720 side values.
     */
    @Override
    public void onDestroy() {
        DebugLog.logInfo("FxBgExportService", "FxBgExportService.onDestroy() is called~");

        // These statics are shared with the render classes, so they are reset here in case message
        // 24 never ran.
        DisplayConfig.outputStarted = false;
        DisplayConfig.outputMode = false;
        FxConfig.checkedFlag = false;
        DebugLog.logInfo("FxBgExportService", "Set MyView.outPutMode----9 = " + DisplayConfig.outputMode);

        super.onDestroy();

        // Guards against destroy before any intent built the window, in which case windowLayout is
        // still null.
        if (windowLayout != null) {
            windowManager.removeView(windowLayout);
        }
        windowLayout = null;
        windowParams = null;

        // Removes both the repeating runnable and any queued 1000 message, so no tip update
        // reaches views after the window is removed.
        if (tipRunnable != null) {
            exportHandler.removeCallbacks(tipRunnable);
        }
        exportHandler.removeMessages(1000);

        stopped = false;
        if (homeKeyWatcher != null) {
            homeKeyWatcher.stopWatch();
        }
        if (screenMonitor != null) {
            screenMonitor.unregister();
        }
        // When the 720 short side is 1080 and both saved values are non-zero, the sizes are
        // restored from them. Both are then zeroed so the restore happens only once.
        if ((FxConfig.shortSide720 == 1080) && (FxConfig.pendingAction != 0) && (FxConfig.pendingResult != 0)) {
            FxConfig.shortSide720 = FxConfig.pendingAction;
            FxConfig.longSide720 = FxConfig.pendingResult;
            FxConfig.pendingAction = 0;
            FxConfig.pendingResult = 0;
        }
    }

    /**
     * Set to 1 by the resume message and 0 by the stop message, and checked 500 ms after a resume.
     */
    public int activityState = 1;
    /**
     * While exporting, shrinks the overlay to one transparent pixel and sets background mode, so
     * the export goes on without covering the screen. Outside an export it does nothing.
     */
    private void pauseOverlay() {
        DebugLog.logInfo("FxBgExportService", "FxBgExportService.onHomeKeyPressedHandler() is called~  isExporting:" + isExporting);

        // Both window fields are null after onDestroy or before setup, so the resize is skipped
        // then.
        if ((isExporting) && (windowLayout != null) && (windowParams != null)) {
            FxRenderer.bkExporting = true;
            windowParams.width = 1;
            windowParams.height = 1;
            windowParams.alpha = 0.0f;
            windowManager.updateViewLayout(windowLayout, windowParams);
        }
    }

    /**
     * Restores the overlay to the captured screen size and full alpha, then leaves background mode
     * after a delay.
     */
    private void resumeOverlay() {
        DebugLog.logInfo("FxBgExportService", "FxBgExportService.onHomeKeyBackHandler() is called~  isExporting:" + isExporting);
        if ((isExporting) && (windowLayout != null) && (windowParams != null)) {
            windowParams.width = this.initialWidth;
            windowParams.height = this.initialHeight;
            windowParams.alpha = 1.0f;
            windowManager.updateViewLayout(windowLayout, windowParams);

            // After 500 ms background mode is cleared only if no stop message arrived in between.
            // A stop then resume then stop sequence keeps it set.
            incomingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activityState == 1) {
                        FxRenderer.bkExporting = false;
                    }
                }
            }, 500);
        }
    }

    /**
     * Binding also runs setup through handleIntent. The returned Messenger lets the activity send
     * stop, resume and back-key messages.
     */
    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.logInfo("FxBgExportService", "FxBgExportService.onBind() is called~  intent:" + intent);

        handleIntent(intent);

        // Every bind gets the binder of the same Messenger, whose handler runs on the main thread.
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.logInfo("FxBgExportService", "FxBgExportService.onUnbind() is called~  intent:" + intent);

        return super.onUnbind(intent);
    }

    /**
     * Messages from the bound activity: 0 after it stops, 1 after it resumes, and 2 for the back
     * key, which uses the same two-step cancel as the button.
     */
    final IncomingHandler incomingHandler = new IncomingHandler();
    final Messenger messenger = new Messenger(incomingHandler);
    // 处理Activity传入的message
    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            // Other message codes go to the base Handler.
            switch (message.what) {
                case 0: {
                    activityState = 0;
                    DebugLog.logInfo("FxBgExportService", "IncomingHandler.handleMessage msg.what:MSG_IS_ONSTOP");
                    pauseOverlay();
                    break;
                }
                case 1: {
                    activityState = 1;
                    DebugLog.logInfo("FxBgExportService", "IncomingHandler.handleMessage msg.what:MSG_IS_RESUME");
                    resumeOverlay();
                    break;
                }
                case 2: {
                    DebugLog.logInfo("FxBgExportService", "IncomingHandler.handleMessage msg.what:MSG_IS_ON_BACKKEY");
                    stopExport();
                    break;
                }
                default:
                    super.handleMessage(message);
            }
        }
    }

    /**
     * Runs on the main thread, which owns the service. It handles the render and controller
     * events, its own 24 and 1000 messages, and the tip runnable.
     */
    final Handler exportHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            DebugLog.logInfo("FxBgExportService", "ShareActivity.bgExportHandler.handleMessage msg.what:" + msg.what);
            switch (msg.what)
            {
                // beginOutput runs on a new thread with the quality and export size, and
                // exportRunning is raised just before it starts.
                case 52:
                    DebugLog.logInfo("FxBgExportService", "ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The view may already be released and nulled by an end message.
                            if (null != exportView) {
                                exportRunning = true;
                                exportView.beginOutput(exportQuality, exportWidth, exportHeight);
                            }
                        }
                    }).start();
                    break;
                // Puts the shared editor state into export mode, shows the progress panel and
                // starts the crash report record for this export.
                case 21:
                    EditorStateHolder.setState(4);
                    exportLayout.setVisibility(View.VISIBLE);

                    CrashReporter.getInstance().startExportRecord(exportView.getRenderInfo(), 1);
                    DebugLog.logInfo("cxs", "BG_EXPORT_PREPARED");

                    break;
                // Maps the stage percentage onto one overall bar. encodeMax is 0.8, or 0.95 with
                // rotateEnabled. Mode 0 at 50 gives (int)(0.8*50) = 40, and mode 1 at 0 gives 0 +
                // 80 = 80, so encoding fills the first part and state 1 the rest.
                case 22: {
                    DebugLog.logInfo("FxBgExportService", "ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS isExporting:" + isExporting);
                    if (isExporting) {
                        Bundle bundle = msg.getData();
                        // Other state values leave progress unscaled.
                        exportMode = bundle.getInt("state");
                        int progress = bundle.getInt("progress");
                        DebugLog.logInfo("FxBgExportService", "FxBgExportService FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress);
                        // Float arithmetic with int truncation can land one point below the exact
                        // product.
                        float encodeMax = 0.8f;
                        if (FxConfig.rotateEnabled) {
                            encodeMax = 0.95f;
                        }
                        DebugLog.logInfo("FxBgExportService", "FullScreenExportActivity rate:" + encodeMax);
                        if (1 == exportMode) {
                            progress = (int) (progress * (1 - encodeMax)) + (int) (100.0F * encodeMax);
                        } else if (exportMode == 0) {
                            progress = (int) (encodeMax * progress);
                        }

                        CrashReporter.getInstance().updateExportProgress("" + progress);

                        updateProgress(progress);
                        DebugLog.logInfo("FxBgExportService", "FxBgExportService FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress);
                        // A notification update is sent once a notifier exists, or during
                        // background export or lockAspect. Its text depends on the stage.
                        if ((null != exportNotifier) || FxRenderer.bkExporting || FxConfig.lockAspect) {
                            LyricItem audioitem = new LyricItem();
                            audioitem.title = getResources().getString(R.string.app_name);
                            audioitem.duration = progress;
                            audioitem.coverPath = "";
                            audioitem.lyric = "";
                            if (1 == exportMode) {
                                audioitem.artist = getString(R.string.export_output_muxer_tip);
                            } else if (exportMode == 0) {
                                audioitem.artist = context.getString(R.string.export_output_title);
                            }
                            // The notifier is created lazily on the first update that needs it and
                            // is reused for the final 100 percent update.
                            if (null == exportNotifier) {
                                exportNotifier = new BadgeNotifier(context);
                            }

                            exportNotifier.updateProgress(audioitem, false);
                        }
                    }
                }
                    break;
                // Render-side abort: clears the notification, marks the export aborted and chains
                // into 24 so one teardown path handles both outcomes.
                case 23:
                    DebugLog.logInfo("FxBgExportService", "ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_VIDEO_EXPORT_ABORT");
                    if (null != exportNotifier) {
                        exportNotifier.updateProgress(null, true);
                    }
                    exportAborted = true;

                    exportHandler.sendEmptyMessage(24);
                    break;
                // End of export. A delayed task restores the encode and decode flags from their
                // backup fields and saves the draft when its status is still 0. The teardown runs
                // right away, and then the cancel or success path.
                case 24:
                    DebugLog.logInfo("FxBgExportService", "ShareActivity.bgExportHandler msg.what:FX_STATE_VIDEO_EXPORT_END " + " isExportAbortByUser:" + exportAborted + " shareChannel:" + shareChannel);
                    // Posted 1000 ms later, so the config flags switch back after this handler has
                    // finished teardown.
                    exportHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            DebugLog.logInfo("FxBgExportService", "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_encode_enable:" + FxConfig.useFastMode + " FxConfig.video_hw_encode_enable_bak:" + FxConfig.legacyMode);
                            FxConfig.useFastMode = FxConfig.legacyMode;
                            DebugLog.logInfo("FxBgExportService", "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_decode_enable:" + FxConfig.flipHorizontal + " FxConfig.video_hw_decode_enable_bak:" + FxConfig.mirrorVertical);
                            FxConfig.flipHorizontal = FxConfig.mirrorVertical;
                            if (exportAborted) {
                                if ((null != mediaDatabase) && (0 == mediaDatabase.isDraftExportSuccessful)) {
                                    mediaDatabase.isDraftExportSuccessful = -1;
                                    saveDraft();
                                }
                            } else {
                                if ((null != mediaDatabase) && (0 == mediaDatabase.isDraftExportSuccessful)) {
                                    mediaDatabase.isDraftExportSuccessful = 1;
                                    saveDraft();
                                }
                            }
                        }
                    }, 1000);
                    // Marks output as no longer running before the encoder buffer is released.
                    exportRunning = false;

                    VideoEncoder.ReleaseEncodingBuffer();
                    CrashReporter.getInstance().reset();

                    // The GL clear and the switch back to Preview render mode return the shared
                    // renderer to its normal state.
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    FxRenderer.setRenderMode(RenderMode.Preview);
                    // Releases the view, removes it from the overlay and drops the reference, so a
                    // late output-start thread sees null. The render thread is also released in
                    // lockAspect mode.
                    if (exportView != null) {
                        exportView.setExporting(false);
                        exportView.release();
                        glContainer.removeView(exportView.getView());
                        if ((true == FxConfig.lockAspect) && (exportView.getView() != null)) {
                            HLRenderThread.release();
                        }
                        exportView = null;
                    }

                    // Cancel path: the partial file at lastOutputPath is deleted and every output
                    // flag is reset before the activity is unbound.
                    if (exportAborted) {
                        // The shared last output path is the file this export wrote, so deleting
                        // it removes the incomplete video.
                        FileUtils.deleteFile(EditorStateHolder.lastOutputPath);
                        exportAborted = false;

                        DebugLog.logInfo("FxBgExportService", "EditorActivityStatesEntity.FX_STATE_VIDEO_EXPORT_END");
                        FxConfig.lockAspect = false;
                        DisplayConfig.outputMode = false;
                        DisplayConfig.outputStarted = false;
                        FxConfig.checkedFlag = false;
                        DebugLog.logInfo("FxBgExportService", "Set MyView.outPutMode----A = " + DisplayConfig.outputMode);
                        isExporting = false;
                        shareActivity.unbindExportService();
                        FxRenderer.bkExporting = false;
                        shareActivity = null;

                        DebugLog.logInfo("cxs", "BG_EXPORT_CANCEL");

                    } else {
                        // Success path: sends a 100 percent notification when running in the
                        // background, resets the flags, records the export and routes the file by
                        // share channel.
                        DebugLog.logInfo("cxs", "BG_EXPORT_SUCCESSFUL");

                        // The completion notice goes only through an existing notifier, which the
                        // progress messages create in background mode.
                        if ((FxRenderer.bkExporting) || (FxConfig.lockAspect)) {
                            if (null != exportNotifier) {
                                LyricItem audioitem = new LyricItem();

                                audioitem.title = getResources().getString(R.string.app_name);
                                audioitem.duration = 100;

                                audioitem.coverPath = "";
                                audioitem.lyric = "";
                                audioitem.artist = getResources().getString(R.string.export_output_complete);
                                audioitem.category = "activity.MyStudioActivity";

                                exportNotifier.updateProgress(audioitem, false);
                            }
                        }

                        // The same statics that the cancel path and onDestroy clear, so the next
                        // export starts in preview mode.
                        DisplayConfig.outputMode = false;
                        DisplayConfig.outputStarted = false;
                        FxConfig.checkedFlag = false;
                        DebugLog.logInfo("FxBgExportService", "Set MyView.outPutMode----B = " + DisplayConfig.outputMode);
                        isExporting = false;
                        FxConfig.lockAspect = false;
                        FxRenderer.bkExporting = false;

                        DebugLog.logInfo("cxs", "VIDEO_EXPORT_SUCCESS_FULLSCREEN");

                        exportSucceeded = true;
                        // Copied before the shared path is cleared, so the share intents below
                        // still get the file.
                        exportPath = EditorStateHolder.lastOutputPath;

                        // The second argument is true when a name was given, and the ordinal comes
                        // from the launch intent.
                        VideoEditorApplication.getInstance().recordExport(exportPath, !TextUtils.isEmpty(exportName), exportOrdinal);
                        EditorStateHolder.lastOutputPath = null;

                        // Channels 15, 16, 2, 8, 9, 10, 13 and 14 open the share screen without
                        // app info. Channels 3 to 7 and 11 also pass the ResolveInfo from the
                        // launch intent. Any other non-zero channel starts nothing, and zero opens
                        // ShareActivity.
                        if (shareChannel != 0) {
                            if (shareChannel == 15) {
                                if (null != exportPath) {
                                    openShareChannel(shareChannel, exportPath, null);
                                }
                            } else if (shareChannel == 16) {
                                if (null != exportPath) {
                                    openShareChannel(shareChannel, exportPath, null);
                                }
                            } else if ((shareChannel == 2) || (shareChannel == 8) || (shareChannel == 9) || (shareChannel == 10) || (shareChannel == 14) || (shareChannel == 13)) {
                                if (null != exportPath) {
                                    openShareChannel(shareChannel, exportPath, null);
                                }
                            } else if ((shareChannel == 3) || (shareChannel == 4) || (shareChannel == 5) || (shareChannel == 6) || (shareChannel == 11) || (shareChannel == 7)) {
                                if (null != exportPath) {
                                    ResolveInfo paramResolveInfo = launchIntent.getParcelableExtra("paramResolveInfo");
                                    openShareChannel(shareChannel, exportPath, paramResolveInfo);
                                }
                            }
                        } else {
                            // Opens ShareActivity on the finished file as a draft export, with ads
                            // enabled and the export-to-share flag, then closes the activity that
                            // started the export.
                            Intent intent = new Intent();
                            intent.setClass(context, ShareActivity.class);
                            intent.putExtra("path", exportPath);
                            intent.putExtra("exporttype", "4");
                            intent.putExtra("date", mediaDatabase);
                            intent.putExtra("isDraft", true);
                            intent.putExtra("enableads", true);
                            intent.putExtra("export2share", true);
                            intent.putExtra("shareChannel", shareChannel);
                            // Sets the shared share state to 0 before ShareActivity starts.
                            VideoEditorApplication.shareState = 0;
                            // A new task is needed because the start may come from a
                            // non-Activity context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            if ((shareActivity != null) && !shareActivity.isFinishing()) {
                                shareActivity.unbindExportService();
                                shareActivity.finish();
                                shareActivity = null;
                            }
                            EditorStateHolder.lastOutputPath = null;
                        }

                    }
                    break;
                // Tip step posted every 5000 ms: shows the current tip and advances the index.
                case 1000:
                    // The wrap is checked before indexing, so after the last tip the next message
                    // shows the first.
                    if (tipIndex >= fullContextStrings.length) {
                        tipIndex = 0;
                    }
                    fullContextText.setText(fullContextStrings[tipIndex]);
                    tipIndex++;
                    break;
            }
        }

    };

    private void startTipRotation() {

        DebugLog.logDebug("FxBgExportService", fullContextStrings.length + "1");
        // Posts tip message 1000 now and again every 5000 ms. The runnable reposts itself until
        // onDestroy removes it.
        tipRunnable = new Runnable() {
            @Override
            public void run() {
                DebugLog.logDebug("FxBgExportService", fullContextStrings.length + "2");
                Message message = new Message();
                message.what = 1000;
                exportHandler.sendMessage(message);
                exportHandler.postDelayed(this, 5000);
            }
        };
        exportHandler.post(tipRunnable);
    }
}
