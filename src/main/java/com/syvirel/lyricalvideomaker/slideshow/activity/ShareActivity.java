/*
 * Shows the page the user reaches after editing, and starts or completes the export of the edited
 * video from it. onCreate reads the project (a MediaDatabase), preview size, tag and export type
 * from the intent; initViews and initData then either show a file that already exists or start a
 * new export. Trim, compress and audio jobs run through Tools with an ExportCallback that sends
 * the output where the channel number says. Whole-project exports pass through a quality choice, a
 * free-space estimate and codec checks before FullScreenExportActivity starts or FxBgExportService
 * is bound. Decisions travel through static fields on FxConfig, VideoEditorApplication,
 * FxBgExportService and MainActivity, so those must be set before the export screen or service
 * starts. When VideoEditorApplication.thirdPartBundle is set, results go back to the calling app
 * instead of being shown here.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adss.Utility;
import com.calretor.community.request.ResponseHandler;
import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.ExportBackgroundConfig;
import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.database2.ImageLoader;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.FxSoundRegistry;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.event.Event;
import com.syvirel.lyricalvideomaker.event.EventCenter;
import com.syvirel.lyricalvideomaker.event.EventListener;
import com.syvirel.lyricalvideomaker.fileio.MediaScanner;
import com.syvirel.lyricalvideomaker.bean.GeometryRect;
import com.syvirel.lyricalvideomaker.model.FxEntity;
import com.syvirel.lyricalvideomaker.model.FxThemeU3DEffectEntity;
import com.syvirel.lyricalvideomaker.model.ThirdPartUtil;
import com.syvirel.lyricalvideomaker.service.FxBgExportService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheel;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.ShareHelper;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.PermissionUtil;
import com.syvirel.lyricalvideomaker.util.ProVersion;
import com.syvirel.lyricalvideomaker.util.StringUtils;
import com.syvirel.lyricalvideomaker.util.TimeUtil;
import com.syvirel.lyricalvideomaker.view.RobotoBoldTextView;
import com.obsavel.videoeditor.activity.Tools;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.RenderCache;
import hl.productor.player.DisplayConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;
import org.dradelor.videoeditor.database.DraftBoxEntity;

public class ShareActivity extends BaseActivity implements ResponseHandler
{
    /**
     * Points at the live share page. It is set in onCreate and cleared in finish, and also by hand
     * in the trim branch of onBackPressed, which calls super.finish() and so bypasses the finish
     * override.
     */
    public static ShareActivity instance;
    /**
     * Checked by enableAdsHandler on message 0 and cleared there once seen, so a true value
     * affects at most one message.
     */
    public static boolean enableAds = false;
    /**
     * Reset to false on every onCreate. It is set to true only when the back key leaves a
     * trim-style export, meaning exportType 1 with a non-empty editor_type extra.
     */
    public static boolean exportFinished = false;
    /**
     * Written by reportExportInfo: true when the exported project has at least one sound list
     * entry, false otherwise. Because it is static, it keeps its last value after this page
     * closes.
     */
    public static boolean hasMusic = false;
    /**
     * Static, so it can outlive a single page instance. Message 0 to enableAdsHandler cancels it
     * if it is showing and then nulls it, so a repeated message finds nothing to close.
     */
    static Dialog loadingDialog = null;
    private LinearLayout rootLayout;
    private RelativeLayout videoLayout, playLayout, saveToStudioLayout, uploadYoutubeLayout, saveToStudioButton;
    private LinearLayout exportLayout, bannerAdLayout;
    private ScrollView mainScrollView, pathScrollView;
    private PackageManager packageManager;
    private LayoutInflater layoutInflater;
    private View footerView;
    private ImageView videoFrame, previewImage, musicPlayImage;
    private TextView videoInfoText;
    private ImageLoader thumbnailLoader;
    /**
     * Screen size in pixels from the default display, read in onCreate. computeExportSize uses
     * fullWidth as the base length and both values as upper caps, and isSpaceEnough fits the
     * preview size into them.
     */
    private int fullHeight;
    private int fullWidth;
    private String language;
    private String videoLength;
    /**
     * Channel number from the shareChannel extra, 0 when absent. beginExport forwards it to
     * MyNewMp3Activity, and the third-party mode picker compares it with 15 to decide whether to
     * flag an export as started.
     */
    private int shareChannel = 0;
    private View contentView;
    /**
     * Export quality code. A value of 0 means the user is asked through the mode chooser. The
     * chooser stores 1 for the fast button, 2 for the HD button and 3 for either 1080 button.
     * exportVideo first loads a saved value from VideoEditorPrefs.
     */
    private int exportQuality = 0;
    /**
     * Starts from the isClip1080p extra. For tag 3, computeExportSize overwrites it with the flag
     * returned by MediaDatabase.getClipType. It is one of the conditions for offering or keeping
     * 1080 output.
     */
    private boolean isClip1080p;
    /**
     * Project being exported, taken from the serializableImgData extra. It can be null;
     * isExportMediaValid rejects a null or clip-less project before the full export path
     * dereferences it.
     */
    private MediaDatabase mediaData;
    private ProgressWheel footerProgress;
    private TextView footerMoreText;
    /**
     * Video length in seconds used for the storage estimate. It is filled from
     * exportVideoTotalTime; when that is 0, onCreate falls back to the clip durations in
     * milliseconds divided by 1000.
     */
    private float totalTime = 0.0F;
    private boolean exportSucceeded = false;
    private Context appContext;
    private DisplayMetrics screenMetrics;
    /**
     * False when VideoEditorApplication.shareDialogFlag was set on entry, and onCreate then clears
     * that flag so it applies to one page only; true otherwise. showExportModeChooser uses it to
     * pick which dialog to build.
     */
    private boolean allowAutoExport = false;
    /**
     * Set by initData when it has already begun a Tools export, so the default export at the end
     * of onCreate is not started as well. onCreate clears it just before initData runs.
     */
    private boolean skipPreviewExport = false;
    String instagramLink = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.instagram.android";
    String youtubeLink = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.google.android.youtube";
    String facebookLink = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.facebook.katana";
    String whatsappLink = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.whatsapp";
    String lineLink = VideoEditorApplication.marketUrlPrefix + "apps/details?id=jp.naver.line.android";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    String meituUrl = "http://u.meitu.com/eu2e6rh";
    /**
     * Starts from the path extra and is replaced by each export callback. A path ending in .mp3
     * makes showExportPath and onBackPressed treat the output as audio.
     */
    String outputPath; // 生成的视频路径
    /**
     * Main-thread handler. beginExport and beginShareExport post their Tools setup to it, so that
     * work runs only after the current main-thread task, such as onCreate, has returned.
     */
    private Handler mainHandler = new Handler();
    private Toolbar toolbar;
    /**
     * Output name and ordinal from the intent. Whether the name is non-empty is passed to
     * recordExport as a flag, and both values are forwarded to the full-screen export activity or
     * the service.
     */
    private String outputName = "";
    private int ordinal = 0;

    /**
     * Value of the tag extra, 1 when absent. Tags 1 and 4 mean a finished file is shown with its
     * path, size, thumbnail and export panel. Tag 3 makes onCreate recompute the preview size, and
     * tags 3 and 4 send the back key to the main screen. Export callbacks set it to 1.
     */
    int shareTag = 0;
    /**
     * From the isDraft extra. When true, the back key sets MyStudioActivity.restartPending before
     * leaving this page.
     */
    boolean isDraft = false;
    /**
     * Tools instance that drives trim, compress and audio exports. onDestroy cancels its timer,
     * notification, export and progress dialog before the page goes away.
     */
    Tools exportTools;
    /**
     * Parsed from the exporttype string extra, -1 when absent. Type 0, and type 1 with only audio
     * trimmed, start beginExport in initData; type 1 otherwise marks a trim-style job routed
     * through exportTrimOrCompress. Types 2 to 4 make initData show the current path first, and -1
     * hides the export panel in both begin methods.
     */
    private int exportType = -1;
    /**
     * Editor type strings from the editorType and editor_type extras. onCreate replaces null with
     * an empty string, so later equals calls never see null. editorTypeExtra selects which trim
     * screens closeTrimEditors finishes.
     */
    private String editorType = "";
    private String editorTypeExtra = "";
    private String extraText = "";
    /**
     * Time in milliseconds of the last click that isClickTooFast accepted.
     */
    private long lastClickTime;

    private MediaScannerConnection mediaScanner = null;
    private File tempFile = null;
    private String tempPath = null;
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    /**
     * Set to true when a full export begins on any channel except 15. It goes back to false when
     * the 1080 choice is refused for lack of a pro licence.
     */
    boolean isExportStarted = false;

    /**
     * Registered under event key 10 in onCreate and removed with the same key in onDestroy. Its
     * handler only writes a debug log.
     */
    private EventListener exportListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            DebugLog.logDebug("myIMsgListener", "ok");
        }
    };

    /**
     * Main-thread handler. Message 0 consumes enableAds and closes loadingDialog; the class also
     * uses this handler to post the delayed auto-test export.
     */
    private Handler enableAdsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DebugLog.logInfo("ADS", "ShareActivity enableAds:" + enableAds);
                    if (enableAds) {
                        Context context = (Context) msg.obj;
                        if (context != null) {
                        }
                        enableAds = false;
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                        loadingDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered in onStart for an install broadcast action and removed in onDestroy.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    };

    /**
     * Confirm dialog shown below SDK M when overlay drawing is not allowed. isBackgroundExport
     * becomes true when the user picks the background option in it.
     */
    Dialog exportDialog = null;
    boolean isBackgroundExport = false;
    /**
     * Passed to ShareHelper.shareToMoments on channel 16. When onShareResult is called, it shows a
     * tip dialog whose button has an empty click handler.
     */
    private ShareHelper.ShareCallback shareCallback = new ShareHelper.ShareCallback() {

        @Override
        public void onShareResult() {
            DialogUtils.showTipDialog(appContext, getString(R.string.editor_text_dialog_title),
                    getString(R.string.share_wei_xin_friend_maseege), true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                        }
                    });

        }
    };

    /**
     * Closes the trim screens left under this page before finishing, then clears the static
     * instance. Code that must keep those screens open calls super.finish() instead, as the trim
     * branch of onBackPressed does.
     */
    @Override
    public void finish()
    {
        closeTrimEditors();
        super.finish();
        instance = null;
    }

    /**
     * Hands the application context to Utility.showInterstitialIfNeed. onCreate calls it once,
     * after the views and data are set up.
     */
    private void loadAddsss() {
        Utility.showInterstitialIfNeed(getApplicationContext());
    }

    /**
     * Finishes the trim screens that remain in the back stack during a trim-style export. It acts
     * only for exportType 1 with a non-empty editor_type. multi_trim closes both multi-trim
     * screens, video_reverse closes none, and any other value closes TrimActivity. Each static
     * reference is cleared even when its activity is already finishing, so no stale reference
     * remains.
     */
    public void closeTrimEditors() {
        Log.e("ADMOB", "exportTrimfinish");
        // Set on every call, whatever the export type.
        MainActivity.pendingAdInit = true;
        if (exportType == 1 && !TextUtils.isEmpty(editorTypeExtra))
        {
            if (editorTypeExtra.equals("multi_trim"))
            {
                if (TrimMultiSelectClipActivity.instance != null)
                {
                    if (!TrimMultiSelectClipActivity.instance.isFinishing())
                    {
                        TrimMultiSelectClipActivity.instance.finish();
                    }
                    TrimMultiSelectClipActivity.instance = null;
                }
                if (TrimMultiClipPreviewActivity.g_player_activity != null)
                {
                    if (!TrimMultiClipPreviewActivity.g_player_activity.isFinishing())
                    {
                        TrimMultiClipPreviewActivity.g_player_activity.finish();
                    }
                    TrimMultiClipPreviewActivity.g_player_activity = null;
                }
            }
            else if (!editorTypeExtra.equals("video_reverse"))
            {
                if (TrimActivity.instance != null)
                {
                    if (!TrimActivity.instance.isFinishing())
                    {
                        TrimActivity.instance.finish();
                    }
                    TrimActivity.instance = null;
                }
            }
        }
    }

    /**
     * Registers installReceiver. onDestroy is the only place it is unregistered.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.duapps.ad.ACTION_INSTALL");
        registerReceiver(installReceiver, intentFilter);
    }

    /**
     * Reads the launch extras and resets shared export flags. It then either builds the page or
     * finishes at once when VideoEditorApplication.exportLock is non-zero. Order matters here. The
     * preview size and total time come from the intent before any export can use them. initViews
     * runs before initData fills its views. The automatic export at the end runs only after
     * initData has had the chance to start its own.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        DebugLog.logInfo("PPPPP", "ShareActivity.onCreate() is called~  savedInstanceState:" + savedInstanceState);
        super.onCreate(savedInstanceState);

        // Creates the thumbnail loader used for the first-clip preview when no finished file
        // exists yet.
        thumbnailLoader = new ImageLoader(this);
        // Clears the background-export flag. sendMessageToService2 forwards messages 0 and 1 only
        // while it is true, and onStop sets it again.
        FxRenderer.bkExporting = false;
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(R.layout.listview_footer, null);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
        footerProgress = (ProgressWheel) footerView.findViewById(R.id.progress_wheel);
        screenMetrics = new DisplayMetrics();
        screenMetrics = getResources().getDisplayMetrics();
        contentView = layoutInflater.inflate(R.layout.share_activity, null);
        setContentView(contentView);
        // May be null. The project-based export path checks for that through isExportMediaValid
        // before using it.
        mediaData = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        fullWidth = dm.widthPixels;
        fullHeight = dm.heightPixels;
        Intent intent = getIntent();
        // The preview size defaults to the full screen when the caller sends none.
        glViewWidth = intent.getIntExtra("glViewWidth", fullWidth);
        glViewHeight = intent.getIntExtra("glViewHeight", fullHeight);
        shareTag = intent.getIntExtra("tag", 1);
        // Tag 3 replaces the preview size with one computed from the project. computeExportSize
        // returns {clip type, width, height}, so only the last two entries are used. For example,
        // video mode 1 on a 1080-wide screen gives 1080 by 1080 when no theme, title or 3D effect
        // changes it.
        if (shareTag == 3)
        {
            int[] exportSize = computeExportSize();
            glViewWidth = exportSize[1];
            glViewHeight = exportSize[2];
        }
        videoLength = intent.getStringExtra("videoLength");
        totalTime = intent.getFloatExtra("exportVideoTotalTime", 0);
        // Falls back to the clip durations when the caller sends no length. For example, clips
        // totalling 12500 ms give 12.5 seconds. The value stays 0 if the project is null too.
        if (totalTime == 0f)
        {
            if (mediaData != null)
            {
                totalTime = mediaData.getClipsTotalDuration() / 1000f;
            }
        }
        shareChannel = intent.getIntExtra("shareChannel", 0); // 分享渠道标记
        isClip1080p = intent.getBooleanExtra("isClip1080p", false);
        // Loads the ffmpeg library before any Tools export on this page can start.
        Tools.loadFfmpegLibrary();
        appContext = this;
        instance = this;
        // Resets static export state left by an earlier page, so onBackPressed does not see a
        // background export as running.
        FxBgExportService.exportRunning = false;
        exportFinished = false;
        packageManager = getPackageManager();

        // A non-zero export lock finishes the new page immediately. initData sets the lock to 1
        // when it starts a Tools export, so a second share page opened during that export does not
        // start another one.
        if (VideoEditorApplication.exportLock == 0)
        {
            language = DeviceInfo.getLanguage();

            String exportTypeValue = getIntent().getStringExtra("exporttype");
            if (exportTypeValue != null)
            {
                // Integer.valueOf throws NumberFormatException for a non-numeric extra, which
                // would end onCreate at this point.
                exportType = Integer.valueOf(exportTypeValue);
            }

            editorType = getIntent().getStringExtra("editorType");
            if (editorType == null)
            {
                editorType = "";
            }

            editorTypeExtra = getIntent().getStringExtra("editor_type");
            if(editorTypeExtra==null)
            {
                editorTypeExtra = "";
            }
            DebugLog.logDebug("PPPPP", "editorType:"+editorType);
            // The dialog flag is consumed here: it turns off auto export for this page only and is
            // cleared for the next one.
            if (VideoEditorApplication.shareDialogFlag)
            {
                allowAutoExport = false;
                VideoEditorApplication.shareDialogFlag = false;
            }
            else
            {
                allowAutoExport = true;
            }
            skipPreviewExport = false;

            // initViews must run first, because initData and showExportPath write into the views
            // it looks up.
            initViews();
            initData();
            // This registration is paired with the unregister call in onDestroy.
            EventCenter.getInstance().register(Integer.valueOf(10), exportListener);
            VideoEditorApplication.shareState = 0;
            // Automated test runs press the save button for the user 200 ms after start, using
            // channel 1.
            if(VideoEditorApplication.isAutoTest)
            {
                enableAdsHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        DebugLog.logInfoWithContext("stats",ShareActivity.this,"AUTOTEST_CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
                        exportVideo(1, null);
                    }

                }, 200);
            }

            Log.e("PPPPP","ONCREATE AUTO SWITCH TO EXPORTING");
            loadAddsss();
            VideoEditorApplication.getInstance();
            // Start the default channel-1 export on open unless initData already began an
            // audio/quick export or another export is running. Another app's edit request exports
            // on channel 0, whose end comes back here to answer that app.
            if(!VideoEditorApplication.isExporting()&&skipPreviewExport == false) {
                exportVideo(VideoEditorApplication.getInstance().thirdPartBundle != null ? 0 : 1, null);
            }
        }
        else
        {
            finish();
        }
    }
    /**
     * Stores the new intent so that later getIntent calls read its extras instead of the original
     * ones. The calls in beginExport's posted task and in reportExportInfo are examples.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        DebugLog.logInfo("ShareActivity", "ShareActivity.onNewIntent() is called~  intent:" + intent);
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        DebugLog.logInfo("ShareActivity", "ShareActivity.onRestart() is called~");
        super.onRestart();
    }

    @Override
    public void onResume() {
        DebugLog.logInfo("ShareActivity", "ShareActivity.onResume() is called~");
        super.onResume();
        DebugLog.logInfo("ShareActivity", "ShareActivity.onResume() --- 1");
        MainActivity.reportExportCrash();
        DebugLog.logInfo("ShareActivity", "ShareActivity.onResume() --- 2");
        DebugLog.logInfo("ShareActivity", "ShareActivity.onResume() --- 3");
        // The upload row is hidden on every resume, whatever the layout showed before.
        uploadYoutubeLayout.setVisibility(View.GONE);
        DebugLog.logInfo("ShareActivity", "ShareActivity.onResume() --- 4");
        // Checked on each resume, so a change in UserInfoPreferences.isAdInstalled made while the
        // page was away closes the mode chooser on return.
        checkWatermarkReMove();
        DebugLog.logInfo("ShareActivity", "ShareActivity.onResume() end~");
    }
    /**
     * Window focus and onStop form a pair of signals to the background export service: gaining
     * focus sends message 1 and stopping sends message 0. Message 1 reaches the service only while
     * FxRenderer.bkExporting is true and a messenger is bound.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        DebugLog.logInfo("ShareActivity", "ShareActivity.onWindowFocusChanged() is called~ hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            sendMessageToService2(1);
        }
    }
    @Override
    public void onPause() {
        DebugLog.logInfo("ShareActivity", "ShareActivity.onPause() is called~");
        super.onPause();
    }
    @Override
    protected void onStop() {
        DebugLog.logInfo("ShareActivity", "ShareActivity.onStop() is called~");
        super.onStop();

        // sendMessageToService2(0) first sets FxRenderer.bkExporting to true, then sends message 0
        // if the service messenger is bound.
        sendMessageToService2(0);
    }
    /**
     * Stops any Tools export before the page goes away. It then drops the receiver, the event
     * listener and the service's static back-reference to this activity.
     */
    @Override
    protected void onDestroy()
    {
        DebugLog.logInfo("ShareActivity", "ShareActivity.onDestroy() is called~");
        if (exportTools != null)
        {
            exportTools.dismissExportNotification();
            exportTools.cancelProgressTimer();
            exportTools.abortExport();
            if (exportTools.progressDialog != null && exportTools.progressDialog.isShowing())
            {
                exportTools.progressDialog.dismiss();
            }
        }
        try {
            // unregisterReceiver throws when the receiver is not registered. The exception is
            // printed instead of being allowed to stop onDestroy.
            unregisterReceiver(installReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
        EventCenter.getInstance().unregister(10, exportListener);
        // Cleared so FxBgExportService no longer points at this destroyed page.
        // startFullScreenExport sets it just before binding.
        FxBgExportService.shareActivity = null;
    }
    /**
     * Completes an export whose file already exists; initData calls it for exportType 2 or the
     * export2share extra. With a calling app, it returns outputPath with result code 1 and resets
     * the bundle after finishing. Otherwise it scans the file into the media store, flags
     * MainActivity for a media refresh, asks the draft box handler to delete the draft after
     * export, and offers the rating dialog.
     */
    private void handleExportSuccess() {
        Log.e("ADMOB", "openGlExportComplete entry");
        DebugLog.logInfoWithContext("PPPPP", this, "EXPORT_VIDEO_SUCCESS");
        DebugLog.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS---2");
        DebugLog.logInfoWithContext("stats",this,"EXPORT_VIDEO_SUCCESS_NEW_OPENGL_QUICK_EXPORT");
        DebugLog.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_OPENGL QUICK_EXPORT");
        if(VideoEditorApplication.getInstance().thirdPartBundle != null)
        {
            ThirdPartUtil.returnToThirdPartApp(this,outputPath,1,"video export ok");
            finish();
            ThirdPartUtil.resetThirdPartBundle(appContext);
        }else
        {
            new MediaScanner(appContext, new File(outputPath));
            MainActivity.mediaSelectionFlag = true;
            VideoEditorApplication.getInstance().getDraftBoxHandler().deleteDraftBoxAfterExport();
            showRatingDialog();
        }
    }

    /**
     * Shows the rating dialog only when VideoEditorPrefs.shouldShowExportEvaluateTip allows it. OK
     * stores -1 as the tip state and opens a store page. The zh-CN language gets a market: link,
     * the store app class is used when VideoEditorApplication.hasGooglePlay is true, and otherwise
     * the market: link is used again. If no app can handle the intent, the web store URL replaces
     * the data.
     */
    private  void showRatingDialog()
    {
        DebugLog.logInfo("stats", "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");
        if(VideoEditorPrefs.shouldShowExportEvaluateTip(this)) {
            DialogUtils.showRateDialog(this, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DebugLog.logInfoWithContext("stats",ShareActivity.this,"EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_CANCEL");
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoEditorPrefs.setExportEvaluateTips(ShareActivity.this, -1);
                    DebugLog.logInfoWithContext("stats",ShareActivity.this,"EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_OK");
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    if (language.equals("zh-CN")) {
                        intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                    } else if (VideoEditorApplication.hasGooglePlay()) {
                        intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                        intent.setData(Uri.parse(VideoEditorApplication.playStoreUrl));
                    } else {
                        intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                    }
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        intent.setData(Uri.parse(VideoEditorApplication.playStoreUrl));
                    }
                    startActivity(intent);
                }
            });
        }
    }
    /* 点击返回键操作 */
    @Override
    public void onBackPressed()
    {
        // Decides where the back key leads, in priority order. A calling app first gets a cancel
        // result with code 0. A running background export is next: service message 2 is sent and
        // the page stays open. Otherwise the page navigates by tag, then by output type, then by
        // export type.
        DebugLog.logInfo("ShareActivity", "ShareActivity.onBackPressed() is called~ FxBgExportService.exportRunning:" + FxBgExportService.exportRunning);
        if(VideoEditorApplication.getInstance().thirdPartBundle != null)
        {
            ThirdPartUtil.returnToThirdPartApp(this,null,0,"video export cancel");
            finish();
            ThirdPartUtil.resetThirdPartBundle(appContext);
        }else if(FxBgExportService.exportRunning)
        {
            sendMessageToService2(2);
        }
        else
        {
            if(isDraft == true) {
                MyStudioActivity.restartPending = true;
            }
            // Tags 3 and 4 return to the main screen, and an .mp3 output opens the audio list.
            // Every other case first closes any open MyStudioActivity.
            if(shareTag == 3 || shareTag == 4) {
                VideoEditorApplication.backToMain(this);
            }else if(outputPath != null && outputPath.endsWith(".mp3")) {
                Intent intent = new Intent(this, MyNewMp3Activity.class);
                startActivity(intent);
                finish();
            }else {
                if(MyStudioActivity.instance != null) {
                    MyStudioActivity.instance.finish();
                    MyStudioActivity.instance = null;
                }
                // Trim-style exports call super.finish(), which skips this class's finish
                // override. closeTrimEditors therefore does not run and the trim screens below
                // remain open. instance is cleared by hand because the override is skipped.
                if(exportType == 1 && !TextUtils.isEmpty(editorTypeExtra)) {
                    exportFinished = true;
                    super.finish();
                    instance = null;
                }else
                {
                    Intent intent = new Intent(appContext, MyStudioActivity.class);
                    // REQUEST_CODE is 0 after exportType 2 and 1 for every other type.
                    if (exportType == 2)
                    {
                        intent.putExtra("REQUEST_CODE", 0);
                    }
                    else
                    {
                        intent.putExtra("REQUEST_CODE", 1);
                    }
                    startActivity(intent);
                    finish();
                }
            }
            DebugLog.logInfo("stats","onBackPressed2");
        }
    }

    //用于视频编辑导出，不走既定的流程
    private void beginShareExport(final int channel, final SerializeEditData editData, final ResolveInfo info, final int editTypeNew, final String oldPath)
    {
        // Runs a trim or compress export through Tools with the prepared edit data. When it
        // finishes, the file is sent to the destination chosen by channel. info is the share
        // target the user picked; it must be non-null for channels 3, 4, 5, 6, 7 and 11, whose
        // branches read info.activityInfo.
        DebugLog.logDebug("PPPPP", "beginTrimOrCompressExport");
        final LinearLayout temp = (LinearLayout) findViewById(R.id.ln_share_ex);
        // Without an export type there is no job to build, so the export panel is hidden instead.
        if (exportType != -1)
        {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    exportTools = new Tools(ShareActivity.this, exportType, null, editData, editorType);
                    // The Tools constructor sets isExportSession. When it is false, the page shows
                    // a failure toast and finishes; otherwise the trim screens are closed before
                    // the progress dialog opens.
                    if (exportTools.isExportSession)
                    {
                        closeTrimEditors();
                        exportTools.showExportDialog(ShareActivity.this);
                    }
                    else
                    {
                        ResourceToastHelper.showWithDuration(appContext.getResources().getString(R.string.export_output_faild), -1, Toast.LENGTH_LONG);
                        ShareActivity.this.finish();
                    }

                    exportTools.setCallback(new Tools.ExportCallback()
                    {
                        @Override
                        public void onExportFinished(String exportPath, MediaDatabase mediaDB)
                        {
                            // Tools calls this with the output path and the project. The editor
                            // page is closed and outputPath replaced before routing, so every
                            // channel branch below uses the new path.
                            reportExportCompleteType();
                            DebugLog.logInfoWithContext("stats", ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
                            DebugLog.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS---3");
                            DebugLog.logInfoWithContext("stats",ShareActivity.this,"EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
                            DebugLog.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");
                            if (EditorActivity.instance != null)
                            {
                                EditorActivity.instance.finish();
                                EditorActivity.instance = null;
                            }

                            outputPath = exportPath;
                            // A calling app receives the file with code 1. The bundle is reset
                            // after finishing, so later pages treat the next export as a normal
                            // one.
                            if(VideoEditorApplication.getInstance().thirdPartBundle != null)
                            {
                                ThirdPartUtil.returnToThirdPartApp(ShareActivity.this,outputPath,1,"video export ok");
                                finish();
                                ThirdPartUtil.resetThirdPartBundle(appContext);
                            }else {
                                // recordExport gets the path, whether a custom name was given, and
                                // the ordinal from the intent. shareTag 1 then marks the page as
                                // showing a finished file.
                                VideoEditorApplication.getInstance().recordExport(outputPath, (!TextUtils.isEmpty(outputName)), ordinal);
                                shareTag = 1;
                                new MediaScanner(appContext, new File(outputPath));
                                DebugLog.logInfo("PPPPP", "EXPORT_VIDEO_SUCCESS 222");
                                MainActivity.mediaSelectionFlag = true;
                                exportSucceeded = true;
                                // Clears the project held by EditorStateHolder now that it has
                                // been written out.
                                EditorStateHolder.project = null;
                                // Channel 1 opens MyStudioActivity with the new file and the
                                // project, then finishes. appContext is this activity, set in
                                // onCreate, so the cast holds.
                                if (channel == 1) {
                                    Intent intent = new Intent();
                                    intent.setClass(appContext, MyStudioActivity.class);
                                    intent.putExtra("shareChannel", channel);
                                    intent.putExtra("export2share", true);
                                    intent.putExtra("path", outputPath);
                                    intent.putExtra("exportok", true);
                                    intent.putExtra("date", mediaDB);
                                    appContext.startActivity(intent);
                                    ((Activity) appContext).finish();
                                } else if (channel == 15) {

                                } else if (channel == 2)// 微信
                                {
                                    if (outputPath != null) {
                                        Intent intent = new Intent();

                                        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                                        intent.setAction(Intent.ACTION_SEND);

                                        intent.setType("video/*");
                                        File f = new File(outputPath);
                                        // The file must exist and be a regular file. Otherwise
                                        // nothing is started and the channel does nothing.
                                        if (f != null && f.exists() && f.isFile()) {
                                            intent.setType("video/*");
                                            Uri uri = Uri.fromFile(f);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", new File(outputPath));
                                            }
                                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                                            startActivity(intent);
                                        }
                                    }
                                } else if (channel == 16)
                                {
                                    // Channel 16 lets ShareHelper's api handle the current intent
                                    // first, then shares the file through shareToMoments with
                                    // shareCallback.
                                    ShareHelper.getInstance().api.handleIntent(getIntent(), null);
                                    ShareHelper.shareToMoments(ShareActivity.this, shareCallback, outputPath);
                                } else if (channel == 3)
                                {
                                    // Channels 3 and 4 send to the exact activity of the picked
                                    // ResolveInfo, after the same existence check as channel 2.
                                    if (outputPath != null) {
                                        ActivityInfo activityInfo = info.activityInfo;
                                        ComponentName name = new ComponentName(
                                                activityInfo.applicationInfo.packageName,
                                                activityInfo.name);
                                        Intent intent = new Intent(
                                                Intent.ACTION_SEND);
                                        intent.setType("video/*");
                                        intent.setComponent(name);
                                        File f = new File(outputPath);
                                        if (f != null && f.exists() && f.isFile()) {
                                            intent.setType("video/*");
                                            Uri uri = Uri.fromFile(f);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", new File(outputPath));
                                            }
                                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                                            startActivity(intent);
                                        }
                                    }
                                } else if (channel == 4) {
                                    if (outputPath != null) {
                                        Intent intent = new Intent();
                                        ActivityInfo activityInfo = info.activityInfo;
                                        intent.setComponent(new ComponentName(
                                                activityInfo.applicationInfo.packageName,
                                                activityInfo.name));
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.setType("video/*");
                                        File f = new File(outputPath);
                                        if (f != null && f.exists() && f.isFile()) {
                                            intent.setType("video/*");
                                            Uri uri = Uri.fromFile(f);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider",
                                                        new File(outputPath));
                                            }
                                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                                            startActivity(intent);
                                        }
                                    }
                                } else if (channel == 5)
                                {
                                    // Unlike channels 2 to 4, channel 5 does not check that the
                                    // file exists before starting the target.
                                    if (outputPath != null) {
                                        Uri uri = Uri.fromFile(new File(outputPath));
                                        ActivityInfo activityInfo = info.activityInfo;
                                        ComponentName name = new ComponentName(
                                                activityInfo.applicationInfo.packageName,
                                                activityInfo.name);
                                        Intent intent = new Intent(
                                                Intent.ACTION_SEND);
                                        intent.setType("video/*");
                                        intent.setComponent(name);
                                        intent.putExtra(Intent.EXTRA_TITLE, "Title");
                                        intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                        intent.putExtra(Intent.EXTRA_TEXT, "#reelcrafter made with @reelcrafter");
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider",
                                                    new File(outputPath));
                                        }
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                        startActivity(intent);
                                    }
                                } else if (channel == 6) // YouTube
                                {
                                    // 先更新媒体库得到视频的uri，再传给Intent
                                    ContentValues values = new ContentValues(4);
                                    long currentTime = System.currentTimeMillis()/1000;
                                    values.put(MediaStore.Video.Media.DATE_ADDED, currentTime);
                                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                    DebugLog.logInfo("stats", "share path = " + outputPath);
                                    values.put(MediaStore.Video.Media.DATA, outputPath);
                                    ContentResolver contentResolver = appContext.getContentResolver();
                                    // The MediaStore insert gives a content URI for the path. When
                                    // it returns null, queryVideoUri looks up an existing row with
                                    // the same path. If both fail, the user sees an error toast
                                    // and the callback returns without sharing.
                                    Uri youtubeUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                    if (youtubeUri == null)
                                    {
                                        String mVideoUriStr = queryVideoUri(appContext, outputPath);
                                        if (mVideoUriStr == null)
                                        {
                                            ResourceToastHelper.showWithDuration(appContext.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
                                            DebugLog.logInfo("stats", "SHARE_VIA_YOUTUBE_FAIL");
                                            return;
                                        }
                                        youtubeUri = Uri.parse(mVideoUriStr);
                                    }
                                    ActivityInfo activityInfo = info.activityInfo;
                                    ComponentName name = new ComponentName(
                                            activityInfo.applicationInfo.packageName,
                                            activityInfo.name);
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("video/*");
                                    intent.setComponent(name);
                                    intent.putExtra(Intent.EXTRA_TITLE, "Title");
                                    intent.putExtra(Intent.EXTRA_SUBJECT,
                                            "Created by ReelCrafter:"
                                                    + "http://reelcrafter.example/free");
                                    intent.putExtra(Intent.EXTRA_TEXT,
                                            "#reelcrafter made with @reelcrafter");
                                    intent.putExtra(Intent.EXTRA_STREAM,
                                            youtubeUri);
                                    startActivity(intent);
                                } else if (channel == 8) // Line
                                {
                                    Uri uri = Uri.fromFile(new File(outputPath));
                                    ComponentName name = new ComponentName(
                                            "jp.naver.line.android",
                                            "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                                    Intent intent = new Intent(
                                            Intent.ACTION_SEND);
                                    intent.setType("video/*");
                                    intent.setComponent(name);
                                    intent.putExtra(Intent.EXTRA_TITLE, "Title");
                                    intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                    intent.putExtra(Intent.EXTRA_TEXT, "#reelcrafter made with @reelcrafter");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider",
                                                new File(outputPath));
                                    }
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    // When resolveActivity returns null, the fixed target activity
                                    // is not installed and the share is skipped instead of being
                                    // started.
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        try {
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (channel == 9) // Whatsapp
                                {
                                    Uri uri = Uri.fromFile(new File(outputPath));
                                    ComponentName name = new ComponentName(
                                            "com.whatsapp",
                                            "com.whatsapp.ContactPicker");
                                    Intent intent = new Intent(
                                            Intent.ACTION_SEND);
                                    intent.setType("video/*");
                                    intent.setComponent(name);
                                    intent.putExtra(Intent.EXTRA_TITLE, "Title");
                                    intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                    intent.putExtra(Intent.EXTRA_TEXT, "#reelcrafter made with @reelcrafter");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider",
                                                new File(outputPath));
                                    }
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    // A missing target app, or any other failure in startActivity,
                                    // is logged instead of ending the callback with an exception.
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        DebugLog.logInfo("ShareActivity", e.toString());
                                    }
                                } else if (channel == 10) // sms
                                {
                                    // Channel 10 uses an smsto: data URI, with the file name as
                                    // subject and a localized body text. Channel 13 below is the
                                    // same without the smsto: data.
                                    File f = new File(outputPath);
                                    Intent smsIntent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
                                    smsIntent.putExtra("subject", f.getName());
                                    smsIntent.setType("video/*");
                                    smsIntent.putExtra("body",
                                            appContext.getResources().getString(
                                                    R.string.send_to_friend_sms));
                                    Uri uri = Uri.fromFile(f);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        smsIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider",
                                                new File(outputPath));
                                    }
                                    smsIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(smsIntent);

                                } else if (channel == 11)
                                {
                                    Uri uri = Uri.fromFile(new File(outputPath));
                                    ActivityInfo activityInfo = info.activityInfo;
                                    ComponentName name = new ComponentName(
                                            activityInfo.applicationInfo.packageName,
                                            activityInfo.name);
                                    Intent intent = new Intent(
                                            Intent.ACTION_SEND);
                                    intent.setType("video/*");
                                    intent.setComponent(name);
                                    intent.putExtra(Intent.EXTRA_TEXT, "#reelcrafter made with @reelcrafter");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider",
                                                new File(outputPath));
                                    }
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(intent);
                                } else if (channel == 13) // common sms
                                {
                                    File f = new File(outputPath);
                                    Intent smsIntent = new Intent(Intent.ACTION_SEND);
                                    smsIntent.putExtra("subject", f.getName());
                                    smsIntent.setType("video/*");
                                    smsIntent.putExtra("body",
                                            appContext.getResources().getString(
                                                    R.string.send_to_friend_sms));
                                    Uri uri = Uri.fromFile(f);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        smsIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider",
                                                new File(outputPath));
                                    }
                                    smsIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(smsIntent);
                                } else if (channel == 7) // common share
                                {
                                    Uri uri = Uri.fromFile(new File(outputPath));
                                    // Any picked target other than the video package named here
                                    // receives a FileProvider or file URI directly. The named
                                    // package receives a media store URI built as in channel 6,
                                    // but from Android N that URI is replaced by the FileProvider
                                    // one before sending.
                                    if (!info.activityInfo.packageName.equals("com.google.android.youtube")) {
                                        DebugLog.logDebug("shareDefault", "packageName" + info.activityInfo.packageName + "name" + info.activityInfo.name);
                                        Intent shareIntent = new Intent(
                                                Intent.ACTION_SEND);
                                        shareIntent.setType("video/*");
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider",
                                                    new File(outputPath));
                                        }
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, "#reelcrafter made with @reelcrafter");
                                        shareIntent.setComponent(new ComponentName(
                                                info.activityInfo.packageName, info.activityInfo.name));

                                        startActivity(shareIntent);

                                    } else {
                                        //先更新媒体库得到视频的uri，再传给Intent
                                        ContentValues values = new ContentValues(4);
                                        long currentTime = System.currentTimeMillis()/1000;
                                        values.put(MediaStore.Video.Media.DATE_ADDED, currentTime);
                                        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                        DebugLog.logInfo("stats","share path = "+outputPath);
                                        values.put(MediaStore.Video.Media.DATA, outputPath);
                                        ContentResolver contentResolver = appContext.getContentResolver();
                                        Uri youtubeUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                        if(youtubeUri == null)
                                        {
                                            String mVideoUriStr = queryVideoUri(appContext,outputPath);
                                            if(mVideoUriStr == null)
                                            {
                                                ResourceToastHelper.showWithDuration(appContext.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
                                                DebugLog.logInfo("stats", "SHARE_VIA_YOUTUBE_FAIL");
                                                return;
                                            }
                                            youtubeUri = Uri.parse(mVideoUriStr);
                                        }
                                        ActivityInfo activityInfo = info.activityInfo;
                                        ComponentName name = new ComponentName(
                                                activityInfo.applicationInfo.packageName,
                                                activityInfo.name);
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("video/*");
                                        intent.setComponent(name);
                                        intent.putExtra(Intent.EXTRA_TITLE, "Title");
                                        intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                        intent.putExtra(Intent.EXTRA_TEXT, "#reelcrafter made with @reelcrafter");
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            youtubeUri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider",
                                                    new File(outputPath));
                                        }
                                        intent.putExtra(Intent.EXTRA_STREAM,
                                                youtubeUri);
                                        startActivity(intent);
                                    }

                                }
                            }
                        }
                    });
                }

            });
        }
        else
        {
            temp.setVisibility(View.GONE);
        }
    }

    /**
     * Runs an export that uses Tools and the project in the date extra; initData uses it for
     * exportType 0 and for audio-only trims. On success it shows the thumbnail and file details,
     * saves the project to the draft box on a worker thread, and hands the file to
     * MyNewMp3Activity. A waiting calling app receives the file instead.
     */
    protected void beginExport()
    {
        DebugLog.logDebug("PPPPP", "beginExport:");
        final LinearLayout temp = (LinearLayout) findViewById(R.id.ln_share_ex);
        if (exportType != -1)
        {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.logDebug("PPPPP", "beginExport running");
                    // Read when the posted task runs, so it picks up an intent stored by
                    // onNewIntent if one arrived first.
                    final SerializeEditData editData = (SerializeEditData) getIntent().getSerializableExtra("date");
                    exportTools = new Tools(ShareActivity.this, exportType, null,
                            editData, editorType);
                    DebugLog.logDebug("PPPPP", "beginExport running 111");
                    if (exportTools.isExportSession)
                    {
                        DebugLog.logDebug("PPPPP", "beginExport running 222");
                        closeTrimEditors();
                        exportTools.showExportDialog(ShareActivity.this);
                    }
                    else
                    {
                        ResourceToastHelper.showWithDuration(appContext.getResources().getString(R.string.export_output_faild), -1, Toast.LENGTH_LONG);
                        ShareActivity.this.finish();
                    }

                    exportTools.setCallback(new Tools.ExportCallback() {
                        @Override
                        public void onExportFinished(String exportPath, final MediaDatabase mediaDB)
                        {
                            Bitmap frame ;
                            // createVideoThumbnail returns null when it cannot read a frame, and
                            // the current image is then kept.
                            frame = ThumbnailUtils.createVideoThumbnail(exportPath, MediaStore.Images.Thumbnails.MINI_KIND);
                            if (frame != null)
                            {
                                videoFrame.setImageBitmap(frame);
                            }
                            DebugLog.logInfoWithContext("stats", ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
                            DebugLog.logInfo("PPPPP", "EXPORT_VIDEO_SUCCESS VIDEO/MP3");
                            DebugLog.logInfoWithContext("stats",ShareActivity.this,"EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
                            DebugLog.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS QUICK EXPORT");
                            if (EditorActivity.instance != null)
                            {
                                EditorActivity.instance.finish();
                                EditorActivity.instance = null;
                            }
                            outputPath = exportPath;
                            if(VideoEditorApplication.getInstance().thirdPartBundle != null)
                            {
                                ThirdPartUtil.returnToThirdPartApp(ShareActivity.this,outputPath,1,"video export ok");
                                finish();
                                ThirdPartUtil.resetThirdPartBundle(appContext);
                            }else {
                                // shareTag must be 1 before showExportPath runs, because that
                                // method only fills in the path and size for tags 1 and 4.
                                shareTag = 1;
                                showExportPath();
                                DebugLog.logInfo("PPPPP","EXPORT_VIDEO_SUCCESS SingleMediaScanner one:"+outputPath);
                                new MediaScanner(appContext, new File(outputPath));
                                MainActivity.mediaSelectionFlag = true;
                                if (mediaDB != null)
                                {
                                    // A project that is not a draft is marked complete before it
                                    // is saved; drafts keep their state.
                                    if (!mediaDB.isDraft)
                                    {
                                        mediaDB.isComplete = true;
                                    }
                                    // The draft box write runs on its own thread so the callback
                                    // does not wait for it. mediaDB is final so the thread can
                                    // read it.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            VideoEditorApplication.getInstance().getDraftBoxManager().saveDraft(mediaDB);
                                        }
                                    }.start();
                                }
                                DebugLog.logInfo("PPPPP", "EXPORT_VIDEO_SUCCESS SingleMediaScanner two:" + outputPath);
                                new MediaScanner(appContext, new File(outputPath));
                                // MyNewMp3Activity receives the channel, path, success flag and
                                // project. The page then finishes through the appContext cast,
                                // which holds because appContext is this activity.
                                Intent intent = new Intent();
                                intent.setClass(appContext, MyNewMp3Activity.class);
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("path", outputPath);
                                intent.putExtra("exportok", true);
                                intent.putExtra("date", mediaDB);
                                appContext.startActivity(intent);
                                ((Activity) appContext).finish();
                            }
                        }
                    });
                }
            });
        }
        else
        {
            temp.setVisibility(View.GONE);
        }
    }
    /**
     * Looks up and wires the page's views. mainScrollView must be found before
     * initGalleryVaultMode runs, because that method hides it in third-party mode. The toolbar is
     * installed as the action bar and then hidden.
     */
    public void initViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.share));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainScrollView = (ScrollView) findViewById(R.id.scrollView1);
        initGalleryVaultMode();
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setVisibility(View.GONE);

        videoInfoText = (TextView) findViewById(R.id.tv_video_time_size);
        exportLayout = (LinearLayout) findViewById(R.id.ln_share_ex);
        saveToStudioLayout = (RelativeLayout) findViewById(R.id.ll_btn_save_to_my_studio);
        saveToStudioButton = (RelativeLayout) findViewById(R.id.btn_save_to_my_studio);
        // Save-to-studio starts a channel 1 export only when VideoEditorApplication reports no
        // export running, so repeated taps during an export do nothing.
        saveToStudioButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                VideoEditorApplication.getInstance();
                if(!VideoEditorApplication.isExporting()) {

                    DebugLog.logInfoWithContext("stats",ShareActivity.this,"CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
                    exportVideo(1, null);
                }
            }

        });
        uploadYoutubeLayout = (RelativeLayout) findViewById(R.id.rl_upload_youtube);
        pathScrollView = (ScrollView) findViewById(R.id.scroll_view_video_path);
        previewImage = (ImageView) findViewById(R.id.bt_share_pre);
        musicPlayImage = (ImageView) contentView.findViewById(R.id.bt_share_music_play);
        playLayout = (RelativeLayout) contentView.findViewById(R.id.share_video_play_img);
        playLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent_3 = new Intent(Intent.ACTION_VIEW);
                String type;
                if(Tools.getMediaType(outputPath) == 0)
                {
                    type = "video/*";
                }
                else
                {
                    type = "audio/*";
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent_3.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent_3.setDataAndType(FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider",
                            new File(outputPath)), type);
                } else {
                    Uri localUri = Uri.fromFile(new File(outputPath));
                    intent_3.setDataAndType(localUri, type);
                }

                appContext.startActivity(intent_3);
            }
        });

        // Tags 1 and 4 show the export panel for a finished file; any other tag shows the
        // save-to-studio button instead.
        if (1 != shareTag && 4 != shareTag) {
            exportLayout.setVisibility(View.GONE);
            saveToStudioLayout.setVisibility(View.VISIBLE);
        } else {
            saveToStudioLayout.setVisibility(View.GONE);
            exportLayout.setVisibility(View.VISIBLE);
        }
        bannerAdLayout = (LinearLayout) contentView.findViewById(R.id.ll_banner_app_ad_share);
        rootLayout = (LinearLayout) findViewById(R.id.share_video_root_lay);
        videoLayout = (RelativeLayout) findViewById(R.id.share_video_lay);
        videoFrame = (ImageView) findViewById(R.id.share_video_frame);
        int width = (int) Tools.getScreenMetrics(this)[0];
        width = width * 5 / 7;

        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayoutParams.gravity = Gravity.CENTER;
        rootLayoutParams.topMargin = getResources().getDimensionPixelSize(
                R.dimen.share_act_margintop);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        layoutParams.gravity = Gravity.CENTER;
    }

    /**
     * The toolbar's home button goes through onBackPressed, so both back paths follow the same
     * navigation rules.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home)
        { // back button
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(String response, int responseStatus, String plan) {
    }
    /**
     * Rebuilds the edit job from the trim_bundle extra and starts it through beginShareExport. The
     * bundle must be present, because getInt is called on it without a null check. Missing int
     * keys read as 0 and missing strings as null before they are passed to
     * Tools.buildVideoExportData.
     */
    private void exportTrimOrCompress(int channel, ResolveInfo info)
    {
        DebugLog.logDebug("PPPPP","exportTrimOrCompressVideo");
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("trim_bundle");

        int editType = bundle.getInt("editType", 0);
        ArrayList<String> inputPathList = bundle.getStringArrayList("inputPathList");
        String outputPath = bundle.getString("outputPath");
        String outputPath2 = bundle.getString("outputPath2");
        int startTime = bundle.getInt("startTime");
        int endTime = bundle.getInt("endTime");
        int compressWidth = bundle.getInt("compressWidth");
        int compressHeight = bundle.getInt("compressHeight");

        int editTypeNew = bundle.getInt("editTypeNew");
        String oldPath = bundle.getString("oldPath");

        SerializeEditData serputEdit = Tools.buildVideoExportData(this, editType, inputPathList,
                outputPath, outputPath2, startTime, endTime, compressWidth, compressHeight, 0);

        beginShareExport(channel, serputEdit, info, editTypeNew, oldPath);
    }

    /**
     * Reads the output details from the intent and decides whether this page starts its own Tools
     * export or shows a finished one. It ends by filling the preview image: a frame from the
     * output file for tags 1 and 4, otherwise the first project clip through thumbnailLoader.
     */
    private void initData()
    {
        DebugLog.logDebug("PPPPP", "initData:");
        outputPath = getIntent().getStringExtra("path");
        outputName = getIntent().getStringExtra("name");
        ordinal = getIntent().getIntExtra("ordinal", 0);
        DebugLog.logInfo(null, "视频路径--->" + outputPath);
        isDraft = getIntent().getBooleanExtra("isDraft", false);
        Boolean trimOnlyAudio = getIntent().getBooleanExtra("trimOnlyAudio", false);

        // exportType 0, or exportType 1 with only audio trimmed, starts beginExport now.
        // skipPreviewExport keeps onCreate from also starting its default export, and exportLock 1
        // makes any further share page finish on creation.
        if (exportType == 0 || (exportType == 1 && trimOnlyAudio))
        {
            skipPreviewExport = true;
            beginExport();
            VideoEditorApplication.exportLock = 1;
        }
        else if (exportType == 3 || exportType == 2 || exportType == 4)
        {
            // For exportType 2, or for types 3 and 4 with export2share set, the success handling
            // and the usage report run here.
            boolean export2Share = getIntent().getBooleanExtra("export2share",false);

            showExportPath();
            if (exportType == 2 || export2Share)
            {
                try {
                    // The try block keeps a failure in success handling or reporting from ending
                    // onCreate; the exception is only printed.
                    handleExportSuccess();
                    reportExportInfo();
                    if (exportType == 2)
                    {
                        // Only exportType 2 records the export here; export2share alone does not.
                        VideoEditorApplication.getInstance().recordExport(outputPath, (!TextUtils.isEmpty(outputName)), ordinal);
                    }

                    // RenderCache.clear runs on a worker thread so onCreate does not wait for it.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            RenderCache.clear();
                        }
                    }).start();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        if (1 == shareTag || 4 == shareTag)
        {
            Bitmap frame ;
            frame = ThumbnailUtils.createVideoThumbnail(outputPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (frame != null)
            {
                videoFrame.setImageBitmap(frame);
            }
        }
        else if (mediaData != null)
        {
            // Without a finished file, the first project clip is shown, so the project must have
            // at least one clip at this point.
            thumbnailLoader.displayImage(mediaData.getClipArray().get(0).path, videoFrame, "hsview_big");
        }

    }

    // 显示输出导出路径
    private void showExportPath()
    {
        // Fills in the file path, duration and size for a finished output, but only for tags 1 and
        // 4 with a non-null path. Audio files take their length from the exportduration extra;
        // video files take it from index 3 of Tools.getVideoRealWidthHeight. The file is then
        // scanned into the media store and MainActivity is flagged to reload media.
        DebugLog.logInfo(null, "ShareActivity outputVide path:" + outputPath);
        if ((1 == shareTag || 4 == shareTag) && outputPath != null)
        {
            ((TextView) findViewById(R.id.tv_video_path)).setText(getResources().getString(R.string.file_path) + outputPath);
            videoInfoText.setVisibility(View.VISIBLE);

            String durationAndSizeInfo;

            if (outputPath.endsWith(".mp3"))
            {
                previewImage.setBackgroundResource(R.drawable.bg_music_play_red);
                videoFrame.setBackgroundResource(R.drawable.bg_music_mp3);
                musicPlayImage.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);

                int exportMp3Duration = getIntent().getIntExtra("exportduration", 0);
                long exportMp3Size = FileUtils.getFileSize(outputPath);
                // The text is the SystemUtility minutes-seconds form followed by the size in
                // brackets. formatSize receives the byte count and 1024*1024*1024 as its second
                // argument.
                durationAndSizeInfo = SystemUtility
                        .getTimeMinSecFormt(exportMp3Duration)
                        + "("
                        + FileUtils.formatSize(exportMp3Size,
                        1024 * 1024 * 1024)
                        + " )";
            }
            else
            {
                previewImage.setBackgroundResource(R.drawable.my_studio_play_icon);
                musicPlayImage.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);

                int widthHeightInfo[] = Tools.getVideoRealWidthHeight(outputPath);
                long exportVideoSize = FileUtils.getFileSize(outputPath);
                durationAndSizeInfo = SystemUtility
                        .getTimeMinSecFormt(widthHeightInfo[3])
                        + "("
                        + FileUtils.formatSize(exportVideoSize,
                        1024 * 1024 * 1024) + " )";
            }
            videoInfoText.setText(durationAndSizeInfo);
            new MediaScanner(appContext, new File(outputPath));
            MainActivity.mediaSelectionFlag = true;
            MainActivity.loadType = "";

        }
    }

    /**
     * Starts an export from this page for a channel and an optional share target. Trim-style jobs
     * (exportType 1) are handed off according to editor type. Every other type exports the whole
     * project, through the quality chooser when the saved quality is 0, or directly with the saved
     * quality once the target size is set.
     */
    private void exportVideo(int channel, final ResolveInfo info)
    {
        DebugLog.logDebug("PPPPP", "exportVideo");
        if (exportType == 1)
        {
            // Channel 0 starts nothing for a trim-style job.
            if (channel != 0)
            {
                // A reverse job moves to FullScreenExportToolsActivity with the same trim bundle,
                // channel and share target, and this page finishes. Other trim jobs run here
                // through exportTrimOrCompress.
                if (exportType == 1 && !TextUtils.isEmpty(editorTypeExtra) && editorTypeExtra.equals("video_reverse"))
                {
                    Bundle bundle = getIntent().getBundleExtra("trim_bundle");
                    Intent intent = new Intent();
                    intent.setClass(appContext, FullScreenExportToolsActivity.class);
                    intent.putExtra("editor_type", editorTypeExtra);
                    intent.putExtra("exporttype", "1");
                    intent.putExtra("exportduration", 0);
                    intent.putExtra("tag", 2);
                    intent.putExtra("enableads", true);
                    intent.putExtra("export2share", true);
                    intent.putExtra("shareChannel", channel);
                    intent.putExtra("trim_bundle", bundle);
                    if (info != null) {
                        intent.putExtra("paramResolveInfo", info);
                    }
                    startActivity(intent);
                    finish();
                }
                else
                {
                    exportTrimOrCompress(channel, info);
                }
            }
        }else
        {
            // When FxConfig has no pending pair saved, the current shortSide720 and longSide720
            // values become that pair, so later exports can restore them.
            if(FxConfig.pendingAction == 0 &&FxConfig.pendingResult == 0)
            {
                FxConfig.pendingAction  =  FxConfig.shortSide720;
                FxConfig.pendingResult  =  FxConfig.longSide720;
            }
            // Reads the saved quality, 0 when none is saved. Auto-test runs replace it with 1 or 2
            // at random, seeded by the current time.
            exportQuality = VideoEditorPrefs.getExportQuality(appContext, 0);
            DebugLog.logInfo("PPPPP","exportVideo exportVideoQuality:"+ exportQuality);
            if(VideoEditorApplication.isAutoTest) {
                Random random = new Random(TimeUtil.now());
                if (random.nextBoolean())
                {
                    exportQuality = 1;
                }
                else
                {
                    exportQuality = 2;
                }
            }
            // 0 opens the chooser. Any other value skips the chooser and uses the pending pair as
            // the target size.
            if (0 == exportQuality)
            {
                startQualityExport(channel, info);
            }
            else
            {
                if (channel != 15)
                {
                    isExportStarted = true;
                }

                FxConfig.shortSide720 = FxConfig.pendingAction;
                FxConfig.longSide720  = FxConfig.pendingResult;
                if (2 == exportQuality)
                {
                    DebugLog.logInfo("stats", "OUTPUT_AUTO_KEEP_QUALITY");
                }
                else if (1 == exportQuality)
                {
                    DebugLog.logInfo("stats", "OUTPUT_AUTO_COMPRESS_QUALITY");
                }
                else if (3 == exportQuality)
                {
                    // Quality 3 is kept only when all of these hold: FxConfig.showControls is set,
                    // a clip is 1080p, the screen's shorter side is at least 1080, and the build
                    // is the pro version. The target then becomes 1080 by 1920. Otherwise the
                    // quality drops to 2 and the pending size stays.
                    if (FxConfig.showControls && isClip1080p && (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080)
                            && VideoEditorApplication.isProVersion())
                    {
                        FxConfig.shortSide720 = 1080;
                        FxConfig.longSide720 = 1920;
                        DebugLog.logInfo("stats", "OUTPUT_AUTO_1080P_QUALITY");
                    }
                    else
                    {
                        exportQuality = 2;
                        DebugLog.logInfo("stats", "OUTPUT_AUTO_KEEP_QUALITY");
                    }
                }
                // Every path that skips the chooser continues into the permission, codec and
                // storage checks.
                checkFloatPermissionAndExport(channel, info);
            }
        }
    }

    /**
     * Saves the current project to the draft box on a new thread each time it is called. It
     * persists isDraftExportSuccessful and codec-mode changes before an export.
     */
    public void saveDraftData()
    {
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getDraftBoxManager().saveDraft(mediaData);
            }
        }.start();
    }

    /**
     * Last step before the export screen or service. It validates the project, backs up the codec
     * flags and checks storage. It then records the export attempt in the project, chooses
     * software or hardware coding, and decides whether an overlay prompt is needed. When storage
     * is short it returns without exporting, because isSpaceEnough has already told the user.
     */
    private void checkFloatPermissionAndExport(final int channel, final ResolveInfo info)
    {
        DebugLog.logInfo("ShareActivity", "checkFloatPermission is called~");
        // An invalid project is reported by a toast in isExportMediaValid, and the page finishes.
        if (!isExportMediaValid(true))
        {
            finish();
        }
        else
        {
            // useFastMode and flipHorizontal are copied into legacyMode and mirrorVertical before
            // they are changed below. The background-export confirm button copies them back.
            FxConfig.legacyMode = FxConfig.useFastMode;
            DebugLog.logInfo("ShareActivity","exportInFullScreenExportActivity isSWEncodeMode:"+mediaData.isSWEncodeMode+" video_hw_encode_enable:"+FxConfig.useFastMode);

            FxConfig.mirrorVertical  =  FxConfig.flipHorizontal;
            DebugLog.logInfo("ShareActivity","exportInFullScreenExportActivity isSWDecodeMode:"+mediaData.isSWDecodeMode+" video_hw_decode_enable:"+FxConfig.flipHorizontal);
            if(!isSpaceEnough())
            {
                DebugLog.logInfo("ShareActivity","Export Video Space Is Not Enough~");
            }
            else
            {
                DebugLog.logInfo("ShareActivity","Export Video Space Is Enough~");
                // Statistics are written on a worker thread, so they do not delay the start of the
                // export.
                new Thread(new Runnable()
                {
                    @Override
                    public void run() {
                        reportExportVideoInfo();
                    }
                }).start();
                // isDraftExportSuccessful moves through states. -1 becomes 0 and is saved before
                // export. A value of 0 on entry depends on the rate-control id: if it is already
                // 2, the project switches to software decode and encode and is saved; otherwise
                // rate-control id 2 is set for this export.
                if(mediaData.isDraftExportSuccessful == -1)
                {
                    mediaData.isDraftExportSuccessful = 0;
                    saveDraftData();
                }else if(mediaData.isDraftExportSuccessful == 0)
                {
                    if(FxConfig.getVideoRateControlId() == 2)
                    {
                        mediaData.isSWDecodeMode = true;
                        mediaData.isSWEncodeMode = true;
                        saveDraftData();
                    }else
                    {
                        DebugLog.logInfo("ShareActivity","EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                        DebugLog.logInfo("stats","EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                        FxConfig.setVideoRateControlId(2);
                    }
                }
                // Software decode clears flipHorizontal, which the log above reports as the
                // hardware-decode switch. Software encode clears useFastMode, which it reports as
                // the hardware-encode switch.
                if(mediaData.isSWDecodeMode)
                {
                    FxConfig.flipHorizontal = false;
                }
                if(mediaData.isSWEncodeMode)
                {
                    FxConfig.useFastMode = false;
                }else
                {
                    // While hardware encoding is still allowed, at least one clip must reach 176
                    // by 144, long side by short side. The cached picture size is used when a clip
                    // has one. The loop stops at the first clip that qualifies: a 1920x1080 clip
                    // sets minHWSupport true at once, while a project of only 160x120 clips leaves
                    // it false and turns both hardware flags off.
                    boolean minHWSupport = false;
                    final ArrayList<MediaClip> oriClipList = mediaData.getClipArray();
                    if (oriClipList != null )
                    {
                        int fullVideoSize = oriClipList.size();
                        for (int i = 0; i < fullVideoSize; i++ )
                        {
                            MediaClip srcClip = oriClipList.get(i);
                            DebugLog.logInfo("ShareActivity","exportInFullScreenExportActivity cacheImagePath:"+srcClip.cacheImagePath);
                            int mediaWidth  =  0;
                            int mediaHeight =  0;
                            if(srcClip.cacheImagePath !=null)
                            {
                                mediaWidth  = Math.max(srcClip.getCachePictrueRealWidth(),  srcClip.getCachePictrueRealHeight());
                                mediaHeight = Math.min(srcClip.getCachePictrueRealWidth(),  srcClip.getCachePictrueRealHeight());
                            }else
                            {
                                mediaWidth  = Math.max(srcClip.getWidthReal(),  srcClip.getHeightReal());
                                mediaHeight = Math.min(srcClip.getWidthReal(),  srcClip.getHeightReal());
                            }
                            final int supportWidth  = 176;
                            final int supportHeight = 144;
                            int supportLongSide  = Math.max(supportWidth,  supportHeight);
                            int supportShortSide = Math.min(supportWidth,  supportHeight);
                            DebugLog.logInfo("ShareActivity","exportInFullScreenExportActivity mediaWH["+mediaWidth+","+mediaHeight+"], " +
                                    "supportWH["+supportLongSide+","+supportShortSide+"]");
                            if(mediaWidth<supportLongSide || mediaHeight<supportShortSide)
                            {
                                minHWSupport = false;
                            }else {
                                minHWSupport = true;
                                break;
                            }
                        }
                    }
                    DebugLog.logInfo("ShareActivity","exportInFullScreenExportActivity minHWSupport:"+minHWSupport);
                    if(!minHWSupport)
                    {
                        FxConfig.useFastMode  = false;
                        FxConfig.flipHorizontal = false;
                    }
                }

                // From SDK 23 the hint flow is turned off, so the export starts directly without
                // the overlay checks below.
                if(DeviceInfo.getSdkInt()>=23 ){
                    FxConfig.showHints = false;
                }
                // With hints on, the export starts directly when the saved background choice is 1,
                // hardware encoding is on, or overlays are allowed. Otherwise a confirm dialog
                // appears below SDK M, and the export starts directly on M and above.
                if (!FxConfig.showHints)
                {
                    startFullScreenExport(channel, info);
                }
                else
                {
                    FxConfig.checkedFlag = true;
                    int background = VideoEditorPrefs.getOutputBackgroundType(appContext, 0);
                    DebugLog.logInfo("ShareActivity", "checkFloatPermission video_export_background:" + background + " video_hw_encode_enable:" + FxConfig.useFastMode);
                    if (background == 1
                            || FxConfig.useFastMode)
                    {
                        startFullScreenExport(channel, info);
                    }
                    else
                    {
                        if (PermissionUtil.canDrawOverlays(this))
                        {
                            startFullScreenExport(channel, info);
                        }
                        else
                        {
                            if (DeviceInfo.getSdkInt() < Build.VERSION_CODES.M)
                            {
                                // Confirm turns this into a background export. It restores the
                                // backed-up hardware flags, resets an isDraftExportSuccessful of 0
                                // to -1 and saves it, and opens overlay settings without
                                // exporting. Cancel saves foreground mode (1), turns off the
                                // background tips and starts the export now.
                                exportDialog = DialogUtils.showConfirmDialog(this, "",
                                        getString(R.string.export_dialog_msg), false,
                                        new View.OnClickListener() {  // confirm
                                            @Override
                                            public void onClick(View v)
                                            {
                                                DebugLog.logInfoWithContext("stats", ShareActivity.this, "OUTPUT_BACKGROUND");
                                                isBackgroundExport = true;
                                                FxConfig.useFastMode = FxConfig.legacyMode;
                                                FxConfig.flipHorizontal = FxConfig.mirrorVertical;
                                                if(mediaData != null && mediaData.isDraftExportSuccessful == 0)
                                                {
                                                    mediaData.isDraftExportSuccessful = -1;
                                                    saveDraftData();
                                                }
                                                PermissionUtil.openOverlaySettings(ShareActivity.this, getPackageName());

                                            }
                                        }, new View.OnClickListener() {  // cancel
                                            @Override
                                            public void onClick(final View v) {
                                                DebugLog.logInfoWithContext("stats", ShareActivity.this, "OUTPUT_FOREGROUND");
                                                VideoEditorPrefs.setOutputBackgroundType(ShareActivity.this, 1);
                                                VideoEditorPrefs.setBackgroundExportTips(ShareActivity.this, -1);
                                                startFullScreenExport(channel, info);
                                            }
                                        });
                                // The dialog's buttons are relabelled after creation, and the
                                // dialog is then shown explicitly.
                                Button mSureBtn = (Button) exportDialog.findViewById(R.id.bt_dialog_ok);
                                mSureBtn.setText(R.string.export_dialog_ok);
                                Button mCanceltBtn = (Button) exportDialog
                                        .findViewById(R.id.bt_dialog_cancel);
                                mCanceltBtn.setText(R.string.export_dialog_cancel);
                                exportDialog.show();
                            }else
                            {
                                startFullScreenExport(channel, info);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false for a null project or one with no image or video clips. It logs which case
     * occurred and shows a toast only when showToast is true.
     */
    private boolean isExportMediaValid(boolean showToast) {
        DebugLog.logInfo("ShareActivity", "isExportMediaDataValid is called~ showToast：" + showToast + " mMediaDB:" + mediaData);
        boolean isMediaValied = true;
        if(mediaData == null || mediaData.getClipsSize("image/video") <= 0)
        {
            isMediaValied = false;
            if(showToast) {
                ResourceToastHelper.showResId(R.string.toast_unexpected_error);
            }
            if(mediaData == null) {
                DebugLog.logInfoWithContext("stats",this,"EXPORT_MEDIADB_INVALID_IS_NULL");
            }else {
                DebugLog.logInfoWithContext("stats",this,"EXPORT_MEDIADB_INVALID_SIZE_IS_ZERO");
            }
        }
        return isMediaValied;
    }

    /**
     * Logs the codec and watermark combination, then starts the export. FullScreenExportActivity
     * runs it in most cases. The exception is when hints are on, the saved background choice is 0
     * and encoding is software; then the project goes to FxBgExportService by binding.
     */
    private void startFullScreenExport(int channel, ResolveInfo info)
    {
        DebugLog.logInfo("ShareActivity","exportInFullScreenExportActivity showExportDialog---77777");
        // Each stats key records three things: SDK 18 or above or below, hardware or software
        // encode (useFastMode), and hardware or software decode (flipHorizontal).
        if(DeviceInfo.getSdkInt() >= 18)
        {
            if(FxConfig.useFastMode)
            {
                if (FxConfig.flipHorizontal)
                {
                    DebugLog.logInfo("stats","EXPORT_ABOVE_OS18_HWEN_HWDE");
                }else
                {
                    DebugLog.logInfo("stats","EXPORT_ABOVE_OS18_HWEN_SWDE");
                }
            }
            else
            {
                if (FxConfig.flipHorizontal)
                {
                    DebugLog.logInfo("stats","EXPORT_ABOVE_OS18_SWEN_HWDE");
                }else
                {
                   DebugLog.logInfo("stats","EXPORT_ABOVE_OS18_SWEN_SWDE");
                }
            }
        }
        else
        {
            if(FxConfig.useFastMode)
            {
                if (FxConfig.flipHorizontal)
                {
                    DebugLog.logInfo("stats","EXPORT_BELOW_OS18_HWEN_HWDE");
                }else
                {
                    DebugLog.logInfo("stats","EXPORT_BELOW_OS18_HWEN_SWDE");
                }
            }
            else
            {
                if (FxConfig.flipHorizontal)
                {
                    DebugLog.logInfo("stats","EXPORT_BELOW_OS18_SWEN_HWDE");
                }else
                {
                    DebugLog.logInfo("stats","EXPORT_BELOW_OS18_SWEN_SWDE");
                }

            }
        }

        // These watermark keys read FxConfig.showMenu and showToolbar, which showExportModeChooser
        // sets from ProVersion.isWatermarkEnabled and FxConfig.cursorY.
        if(FxConfig.showMenu)
        {
            DebugLog.logInfo("stats","EXPORT_NOT_PRO_VERSION_WITH_THEME_WATERMARK");
        }

        if(!FxConfig.showMenu && !VideoEditorApplication.isProVersion())
        {
            DebugLog.logInfo("stats","EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK");
        }

        if(!FxConfig.showMenu && !FxConfig.showToolbar && !VideoEditorApplication.isProVersion())
        {
            DebugLog.logInfo("stats","EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK_GLOBAL_AND_THEME");
        }

        if( VideoEditorApplication.isProVersion())
        {
            DebugLog.logInfo("stats","EXPORT_PRO_VERSION_WITH_NO_WATERMARK");
        }
        if (!FxConfig.showHints)
        {
            if (FxConfig.useFastMode)
            {
                DebugLog.logInfo("stats","EXPORT_HW_ENCODE_BACKGROUND");
            }
            else
            {
                DebugLog.logInfo("stats","EXPORT_SW_ENCODE_FOREGROUND");
            }
            // Everything the export screen needs travels as extras: the project, preview size,
            // quality, name, ordinal, channel, tag, and the share target when there is one.
            Intent intent = new Intent(this, FullScreenExportActivity.class);
            intent.putExtra("serializableImgData", mediaData);
            intent.putExtra("glViewWidth", glViewWidth);
            intent.putExtra("glViewHeight", glViewHeight);
            intent.putExtra("exportvideoquality", exportQuality);
            intent.putExtra("name", outputName);
            intent.putExtra("ordinal", ordinal);
            intent.putExtra("shareChannel", channel);
            intent.putExtra("tag", shareTag);
            if(info != null)
            {
                intent.putExtra("paramResolveInfo", info);
            }
            startActivity(intent);
            // On this path the page finishes right after starting the export screen.
            finish();
        }
        else
        {
            int background = VideoEditorPrefs.getOutputBackgroundType(appContext, 0);
            // A background software export binds the service with the same extras.
            // FxBgExportService.shareActivity is pointed at this page before binding, and the
            // Messenger arrives later through exportServiceConnection.
            if(background == 0 && !FxConfig.useFastMode)
            {
                Intent intent = new Intent(this, FxBgExportService.class);
                intent.putExtra("serializableImgData", mediaData);
                intent.putExtra("glViewWidth", glViewWidth);
                intent.putExtra("glViewHeight", glViewHeight);
                intent.putExtra("exportvideoquality", exportQuality);
                intent.putExtra("shareChannel", channel);
                intent.putExtra("editorType", editorType);
                intent.putExtra("name", outputName);
                intent.putExtra("ordinal", ordinal);
                intent.putExtra("tag", shareTag);
                if(info != null)
                {
                    intent.putExtra("paramResolveInfo", info);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FxBgExportService.shareActivity = this;
                bindService(intent, exportServiceConnection, Context.BIND_AUTO_CREATE);
                DebugLog.logInfo("stats","EXPORT_SW_ENCODE_BACKGROUND");
            }
            else
            {
                // On this path a saved background choice of 0 becomes 1, so later exports take the
                // direct route in checkFloatPermissionAndExport and here.
                if(background == 0)
                {
                    VideoEditorPrefs.setOutputBackgroundType(this, 1);
                }
                if (FxConfig.useFastMode)
                {
                    DebugLog.logInfo("stats","EXPORT_HW_ENCODE_BACKGROUND");
                }
                else
                {
                    DebugLog.logInfo("stats","EXPORT_SW_ENCODE_FOREGROUND");
                }
                Intent intent = new Intent(this, FullScreenExportActivity.class);
                intent.putExtra("serializableImgData", mediaData);
                intent.putExtra("glViewWidth", glViewWidth);
                intent.putExtra("glViewHeight", glViewHeight);
                intent.putExtra("exportvideoquality", exportQuality);
                intent.putExtra("shareChannel", channel);
                intent.putExtra("name", outputName);
                intent.putExtra("ordinal", ordinal);
                intent.putExtra("editorType", editorType);
                intent.putExtra("tag", shareTag);
                if(info != null)
                {
                    intent.putExtra("paramResolveInfo", info);
                }
                startActivity(intent);
                // Channel 15 keeps this page open under the export screen; every other channel
                // finishes it.
                if(channel!= 15)
                {
                    finish();
                }
            }
        }
    }

    /**
     * Finds the media store row whose data column matches videoPath. It returns the external video
     * collection URI with '/' and the row's _ID appended; for example, row 42 gives that URI
     * ending in /42. It returns null when no row matches, and also after any exception, once an
     * error toast has been shown.
     */
    public static String queryVideoUri(Context context, String videoPath)
    {
        ContentResolver resolver = context.getContentResolver();
        // With the path as the whole LIKE pattern, only the exact path matches, unless the path
        // contains the % or _ wildcards.
        String where = MediaStore.Video.Media.DATA + " LIKE ?";
        String mVideoUriStr = null;

        try
        {
            Uri videoUri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = {MediaStore.Video.Media._ID};
            Cursor cursor = resolver.query(videoUri, projection, where, new String []{videoPath}, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            DebugLog.logDebug("stats", "columnIndex=" + columnIndex);
            if (cursor.getCount() != 0)
            {
                long videoId = cursor.getLong(columnIndex);
                cursor.close();
                if (videoId != -1)
                {
                    mVideoUriStr = videoUri.toString() + "/" +  videoId;
                }
                DebugLog.logInfo("stats", "videoUriStr=" + mVideoUriStr);
            }
            else
            {
                cursor.close();
            }
        }
        catch (Exception ex)
        {
            ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
            DebugLog.logInfoWithContext("stats", context, "SHARE_VIA_YOUTUBE_FAIL");
        }
        return mVideoUriStr;
    }

    /**
     * Writes usage statistics for the project in the date extra and sets hasMusic; it does nothing
     * when that extra is absent. Most checks log one stats key per feature the project uses.
     */
    private void reportExportInfo()
    {
        MediaDatabase mediaDB = (MediaDatabase) getIntent().getSerializableExtra("date");
        if(mediaDB != null)
        {
            JSONObject json = new JSONObject();
            try {
                if(mediaDB.getClipArray().size() == 1)
                {
                    if(mediaDB.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE){
                        DebugLog.logInfo("stats","OUTPUT_ONE_VIDEO_EDIT");
                    }
                }
                // A theme logs either its built-in key or its downloaded id. For theme ids above
                // 1, it also logs when the theme's opening effect (type 3) or closing effect (type
                // 4) exists but the matching clip flag is off.
                if(mediaDB.getFxThemeU3DEntity() != null)
                {
                    json.put("是否使用主题", "是");
                    DebugLog.logInfo("stats", "OUTPUT_3DTHEME_USED");
                    int themeId = mediaDB.getFxThemeU3DEntity().fxThemeId;
                    if(FxManager.getThemeInfoInteger(themeId,1) != 0)
                    {
                        DebugLog.logInfo("stats", FxManager.getThemeInfoString(themeId,4));
                        json.put("主题", getString(FxManager.getThemeInfoInteger(themeId,2)));
                    }else
                    {
                        DebugLog.logInfo("stats","OUTPUT_3DTHEME_"+themeId);
                        json.put("主题", VideoEditorApplication.getInstance().getDownloadManager().database.findByMaterialId(themeId).materialName);
                    }
                    if (mediaDB.getFxThemeU3DEntity().fxThemeId > 1)
                    {
                        FxThemeU3DEffectEntity prologueEntity = null;
                        FxThemeU3DEffectEntity epilogueEntity = null;
                        // The scan stops as soon as both a type 3 and a type 4 effect have been
                        // found.
                        Iterator<FxThemeU3DEffectEntity> iterator = mediaDB.getFxThemeU3DEntity().u3dThemeEffectArr.iterator();
                        while (iterator.hasNext())
                        {
                            FxThemeU3DEffectEntity effectEntity = iterator.next();
                            if (effectEntity.type == 3)
                            {
                                prologueEntity = effectEntity;
                            } else if (effectEntity.type == 4)
                            {
                                epilogueEntity = effectEntity;
                            }
                            if (prologueEntity != null && epilogueEntity != null)
                            {
                                break;
                            }
                        }
                        if (mediaDB.getFxThemeU3DEntity().clipStartFlag == false && prologueEntity != null)
                        {
                            DebugLog.logInfo("stats","THEME_TITLE_REMOVE_PROLOGUE");
                        }
                        if (mediaDB.getFxThemeU3DEntity().clipEndFlag == false && epilogueEntity != null)
                        {
                            DebugLog.logInfo("stats","THEME_TITLE_REMOVE_EPILOGUE");
                        }
                    }
                }else
                {
                    json.put("是否使用主题", "否");
                }

                boolean flag_same = true;
                int preDuration  =  0;
                if(mediaDB.getClipArray()!=null && mediaDB.getClipArray().size()>0) {
                    ArrayList<MediaClip> tempMediaDBClip = mediaDB.getClipArray();
                    boolean isUseFilter = false;
                    int useThemeFilterNum = 0;
                    boolean isUseTrans = false;
                    int videoReverseNum = 0;
                    for(int i = 0 ; i < tempMediaDBClip.size() ; i++) {
                        MediaClip clip = tempMediaDBClip.get(i);
                        // Filter positions 1 to 30 from FxManager count as a used filter. A used
                        // filter that is not a theme filter also sets the theme-excluded marker.
                        int fxFilterPosition = FxManager.getFxInfoInteger(clip.fxFilterEntity.filterId, 0);
                        if(fxFilterPosition < 31 && fxFilterPosition > 0) {
                            DebugLog.logInfo("stats", FxManager.getFxInfoString(clip.fxFilterEntity.filterId,4));
                            isUseFilter = true;
                            if(useThemeFilterNum == 0 && !clip.fxFilterEntity.isTheme) {
                                useThemeFilterNum = 1;
                            }
                        }
                        // A transition counts when its position is above 0 and inside
                        // EditorActivity.transKeys.
                        int fxTransPosition = FxManager.getPositionByFxTransId(clip.fxTransEntityNew.transId);
                        if(fxTransPosition < EditorActivity.transKeys.length && fxTransPosition > 0) {
                            DebugLog.logInfo("stats", EditorActivity.transKeys[fxTransPosition]);
                            isUseTrans = true;
                        }
                        // flag_same stays true while every image clip has the same duration as the
                        // first clip. Reversed video clips log a duration bucket; for example,
                        // 45000 ms falls into the 31S_60S key.
                        if(clip.mediaType == VideoEditData.IMAGE_TYPE) {
                            if (i == 0) {
                                preDuration = clip.duration;
                            } else if (preDuration != clip.duration) {
                                flag_same = false;
                            }
                        }else if(clip.isVideoReverse)
                        {
                            if(videoReverseNum == 0)
                            {
                                videoReverseNum = 1;
                            }
                            if(clip.duration > 0 && clip.duration <= 30000) {
                                DebugLog.logInfo("stats", "OUTPUT_VIDEO_DURATION_1S_30S");
                            }else if(clip.duration > 30000 && clip.duration <= 60000) {
                                DebugLog.logInfo("stats", "OUTPUT_VIDEO_DURATION_31S_60S");
                            }else if(clip.duration > 60000 && clip.duration <= 90000) {
                                DebugLog.logInfo("stats", "OUTPUT_VIDEO_DURATION_61S_90S");
                            }else if(clip.duration > 90000 && clip.duration <= 120000) {
                                DebugLog.logInfo("stats", "OUTPUT_VIDEO_DURATION_91S_120S");
                            }
                        }
                    }
                    if(useThemeFilterNum != 0)
                    {
                        DebugLog.logInfo("stats","EXPORT_FILTER_THEME_EXCLUDED");
                    }
                    if(videoReverseNum != 0)
                    {
                        DebugLog.logInfo("stats","OUTPUT_VIDEO_WITH_REVERSE");
                    }
                    if(flag_same) {
                        json.put("时长", preDuration);
                    }
                    if(!isUseFilter) {
                        json.put("是否使用滤镜", "否");
                        DebugLog.logInfo("stats", FxManager.getFxInfoString(FxManager.getFxIdByPosition(0),4));
                    } else {
                        json.put("是否使用滤镜", "是");
                        DebugLog.logInfo("stats", "OUTPUT_VIDEO_WITH_FILTER");
                    }
                    if(!isUseTrans) {
                        json.put("是否使用转场", "否");
                        DebugLog.logInfo("stats", EditorActivity.transKeys[0]);
                    } else {
                        json.put("是否使用转场", "是");
                        DebugLog.logInfo("stats", "OUTPUT_VIDEO_WITH_TRANS");
                    }
                }
                ArrayList<SoundEntity> editorVideoMusicList = mediaDB.getSoundList();
                if (editorVideoMusicList != null && editorVideoMusicList.size() > 0)
                {
                    DebugLog.logInfo("stats","OUTPUT_MUSIC_USED");
                    logSourceTypeStat(editorVideoMusicList.get(0).local_path,"Music");
                    // hasMusic follows the sound list. Any track whose local path lies outside
                    // StoragePaths.musicDir also logs the outside-music key.
                    hasMusic  =  true;
                    for(int i = 0; i < editorVideoMusicList.size(); i++)
                    {
                        if(!editorVideoMusicList.get(i).getLocal_path().contains(StoragePaths.musicDir)){
                            DebugLog.logInfo("stats", "OUTPUT_MUSIC_HAS_OUTSIDE_MUSIC");
                        }
                    }
                }else
                {
                    hasMusic  =  false;
                }
                // imgClip stays true only while every clip so far is an image. The first non-image
                // clip makes it false and ends the loop.
                boolean imgClip = true;
                boolean effect3D = false;
                ArrayList<MediaClip> mediaClips = mediaDB.getClipArray();
                for (MediaClip clip : mediaClips) {
                    if(imgClip)
                    {
                        if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                            imgClip = true;
                        }else {
                            imgClip = false;
                        }
                    }
                    if(!imgClip)
                    {
                       break;
                    }
                }
                // Voice recordings are counted by list size; effect3D here only records whether
                // any exist.
                ArrayList<SoundEntity> extVideoMusicList = mediaDB.getVoiceList();
                int recordTimes = 0;
                if (extVideoMusicList != null && extVideoMusicList.size() > 0)
                {
                    recordTimes = extVideoMusicList.size();
                    effect3D = true;
                }

                int fontSelectPosition = 0;
                String fontType = "0";
                boolean containSubTitle = false;
                // The font key uses the first subtitle's font_type plus 1, so font type 0 logs
                // OUTPUT_FONT_TYPE_1, and a project without subtitles logs OUTPUT_FONT_TYPE_0.
                if(fontType.equals("0") && mediaDB.getTextList()!=null && mediaDB.getTextList().size()>0) {
                    fontSelectPosition = Integer.valueOf(mediaDB.getTextList().get(0).font_type);
                    fontSelectPosition += 1;
                    fontType = String.valueOf(fontSelectPosition);
                    containSubTitle = true;
                }
                boolean subtitleEffects = false;
                if(mediaDB.getTextList()!=null && mediaDB.getTextList().size()>0)
                {
                    for(TextEntity subtitle: mediaDB.getTextList())
                    {
                        if(!TextUtils.isEmpty(subtitle.subtitleU3dPath))
                        {
                            DebugLog.logInfo("111111", "hasSubTitleEffect");
                            subtitleEffects  = true;
                            break;
                        }
                    }
                }

                boolean isFxU3D = false;
                // Each 3D effect logs its built-in key when FxSoundRegistry knows it, and its
                // numeric id otherwise.
                if(mediaDB.getFxU3DEntityList() != null && mediaDB.getFxU3DEntityList().size() > 0)
                {
                    isFxU3D = true;
                    for(int index = 0; index < mediaDB.getFxU3DEntityList().size(); index++)
                    {
                        int fxId = mediaDB.getFxU3DEntityList().get(index).fxId;
                        if(FxSoundRegistry.getFxValueInteger(fxId, 1) != 0)
                        {
                            DebugLog.logInfo("stats", FxSoundRegistry.getFxValueString(fxId,4));
                        }else
                        {
                            DebugLog.logInfo("stats","OUTPUT_3DFXSOUND_"+fxId);
                            VideoEditorApplication.getInstance().getDownloadManager().database.findByMaterialId(fxId);
                        }
                    }
                    if(mediaDB.getFxU3DEntityList().size()>10)
                    {

                    }
                }
                ArrayList<FxStickerEntity> drawStickers = mediaDB.getDrawStickerList();
                if(drawStickers!= null && drawStickers.size()>0)
                {
                    json.put("是否使用涂鸦", "是");
                    json.put("使用涂鸦数", drawStickers.size());
                }else
                {
                    json.put("是否使用涂鸦", "否");
                }
                //gif使用情况
                if(mediaDB.getGifStickerList()!= null && mediaDB.getGifStickerList().size()>0)
                {
                    int useNum = 0;
                    boolean isGiphyUsed   = false;
                    boolean isLocalInside = false;
                    for(FxStickerEntity currentGif: mediaDB.getGifStickerList())
                    {
                        if (currentGif.resName == null){
                            continue;
                        }
                        if(currentGif.resName.equals("UserAddOnlineGif"))
                        {
                            isGiphyUsed   = true;
                            useNum  = 1;
                        }else if(currentGif.resName.equals("UserAddLocalGif"))
                        {
                            isLocalInside = true;
                        }
                        // only the first GIF with a resource name is examined
                        break;
                    }
                    if(isGiphyUsed)
                    {
                        DebugLog.logInfo("stats","OUTPUT_GIF_GIPHY_USED");
                        json.put("是否使用来自GIPHY的GIF", "是");
                        if (useNum > 10)
                        {
                            DebugLog.logInfo("stats","OUTPUT_GIF_GIPHY_USED_GT_10");
                        }else if(useNum > 5 && useNum <= 10)
                        {
                            DebugLog.logInfo("stats","OUTPUT_GIF_GIPHY_USED_GT_5_LE_10");
                        }else
                        {
                            DebugLog.logInfo("stats","OUTPUT_GIF_GIPHY_USED_LE_5");
                        }
                    }else
                    {
                        json.put("是否使用来自GIPHY的GIF", "否");
                    }
                    if(isLocalInside)
                    {
                        json.put("是否使用来自本地的GIF", "是");
                        DebugLog.logInfo("stats","OUTPUT_GIF_LOCAL_USED");
                    }else
                    {
                        json.put("是否使用来自本地的GIF", "否");
                    }
                }
                if(isFxU3D)
                {
                    json.put("是否使用特效", "是");
                }else
                {
                    json.put("是否使用特效", "否");
                }
                if(subtitleEffects)
                {
                    DebugLog.logInfo("stats", "OUTPUT_SUBTITLE_EFFECT_USED");
                    json.put("是否使用字幕特效", "是");
                }else
                {
                    json.put("是否使用字幕特效", "否");
                }
                if(effect3D)
                {
                    DebugLog.logInfo("stats","OUTPUT_VOICE_USED");
                    json.put("是否使用录音", "是");
                    json.put("使用录音个数", recordTimes);
                }else
                {
                    json.put("是否使用录音", "否");
                }
                if(containSubTitle)
                {
                    DebugLog.logInfo("stats","OUTPUT_SUBTITLE_USED");
                    json.put("是否使用字幕", "是");
                }else
                {
                    json.put("是否使用字幕", "否");
                }
                if(imgClip)
                {
                    json.put("Slideshow导出(只有图片片段)", "是");
                    DebugLog.logInfo("stats","OUTPUT_PHOTO_MOVIE_ONLY");
                }else
                {
                    json.put("Slideshow导出(只有图片片段)", "否");
                }
                DebugLog.logInfo("stats","OUTPUT_FONT_TYPE_"+fontType);
                //时长分类
                int videDuration = mediaDB.getTotalDuration();
                // Total duration in milliseconds is bucketed. For example, 45000 ms logs
                // OUTPUT_DURATION_30S_60S, and anything above 300000 ms logs the 5MIN_BEYOND key.
                if(videDuration <= 10000 )
                {
                    DebugLog.logInfo("stats","OUTPUT_DURATION_UNDER_10S");
                }else if(videDuration >10000 && videDuration <= 30000)
                {
                    DebugLog.logInfo("stats","OUTPUT_DURATION_10S_30S");
                }else if(videDuration >30000 && videDuration <= 60000)
                {
                    DebugLog.logInfo("stats","OUTPUT_DURATION_30S_60S");
                }else if(videDuration >60000 && videDuration <= 120000)
                {
                    DebugLog.logInfo("stats","OUTPUT_DURATION_60S_2MIN");
                }else if(videDuration >120000 && videDuration <= 180000)
                {
                    DebugLog.logInfo("stats","OUTPUT_DURATION_2MIN_3MIN");
                }else if(videDuration >180000 && videDuration <= 300000)
                {
                    DebugLog.logInfo("stats","OUTPUT_DURATION_3MIN_5MIN");
                }else
                {
                    DebugLog.logInfo("stats","OUTPUT_DURATION_5MIN_BEYOND");
                }
                //音乐平铺信息
                if(editorVideoMusicList != null && editorVideoMusicList.size()>0)
                {
                    try {
                        if (editorVideoMusicList.size() == 1)
                        {
                            SoundEntity currentVideoMusic = editorVideoMusicList.get(0);
                            // A single track counts as covering the video when it starts within
                            // 150 ms of the start and ends within 150 ms of the total duration.
                            // For example, with a 60000 ms video, a track running from 100 to
                            // 59900 logs OUTPUT_MUSIC_SINGLE.
                            if (currentVideoMusic.gVideoStartTime <= 150)
                            {
                                if (currentVideoMusic.gVideoEndTime >= (videDuration - 150))
                                {
                                    DebugLog.logInfo("stats", "OUTPUT_MUSIC_SINGLE");
                                }
                                else
                                {
                                    DebugLog.logInfo("stats", "OUTPUT_MUSIC_MULTI_1");
                                }
                            }
                            else
                            {
                                DebugLog.logInfo("stats", "OUTPUT_MUSIC_MULTI_1");
                            }
                        }
                        else if(editorVideoMusicList.size() == 2)
                        {
                            DebugLog.logInfo("stats","OUTPUT_MUSIC_MULTI_2");
                        }else if(editorVideoMusicList.size() == 3)
                        {
                            DebugLog.logInfo("stats","OUTPUT_MUSIC_MULTI_3");
                        }else if(editorVideoMusicList.size() == 4)
                        {
                            DebugLog.logInfo("stats","OUTPUT_MUSIC_MULTI_4_MORE");
                        }
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Every clip logs a path-length bucket through logSourceTypeStat.
                for (MediaClip mediaClip : mediaClips)
                {
                    if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE)
                    {
                        logSourceTypeStat(mediaClip.path,"Video");
                    }else
                    {
                        logSourceTypeStat(mediaClip.path,"Image");
                    }
                }
                if(FxManager.screenWidth == FxManager.screenHeight)
                {
                    DebugLog.logInfo("stats","OUTPUT_VIDEO_MODE_SIZE_1_1");
                }
                if(exportQuality == 1)
                {
                    json.put("导出方式", "快速导出");
                }else if(exportQuality == 2)
                {
                    json.put("导出方式", "高清导出");
                }else if(exportQuality == 3)
                {
                    json.put("导出方式", "1080P导出");
                }

            }catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject json2 = new JSONObject();

            try {
                int videDuration = mediaDB.getTotalDuration();
                if( videDuration <= 10000 )
                {
                    json2.put("小于等于10s", "是");
                }
                else if( videDuration > 10000 && videDuration <= 30000 )
                {
                    json2.put("11s-30s", "是");
                }
                else if( videDuration > 30000 && videDuration <= 60000 )
                {
                    json2.put("31s-60s", "是");
                }
                else if( videDuration > 60000 && videDuration <= 120000 )
                {
                    json2.put("61s-2min", "是");
                }
                else if( videDuration > 120000 && videDuration <= 180000 )
                {
                    json2.put("2min-3min", "是");
                }
                else if(videDuration >180000 && videDuration <= 240000)
                {
                    json2.put("3min-4min", "是");
                }
                else if(videDuration >240000 && videDuration <= 300000)
                {
                    json2.put("4min-5min", "是");
                }
                else if(videDuration > 300000)
                {
                    json2.put("大于5min", "是");
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
            // background_color values start at 1, while exportBackgroundKeys starts at 0, so a
            // value of 1 logs the first key.
            if(mediaDB.background_color > 0)
            {
                DebugLog.logInfo("stats", ExportBackgroundConfig.exportBackgroundKeys[mediaDB.background_color - 1]);
            }
        }
    }

    /**
     * Logs one upper-cased key built from a path-length bucket and a source type. For example, a
     * 120-character video path logs VIDEOIMAGE_BETWEEN_100_200, and a null music path counts as
     * length 0 and logs MUSIC_BELOW_50. Any other type logs only the bucket name.
     */
    private void logSourceTypeStat(String path, String type)
    {
        int pathLength = path == null ? 0 : path.length();
        String sourcePathLengthStr = "";
        if(pathLength < 50)
        {
            sourcePathLengthStr = "Below_50";
        }else if(pathLength >= 50 && pathLength < 100)
        {
            sourcePathLengthStr = "Between_50_100";
        }else if(pathLength >= 100 && pathLength < 200)
        {
            sourcePathLengthStr = "Between_100_200";
        }else if(pathLength >= 200 && pathLength < 256)
        {
            sourcePathLengthStr = "Between_200_256";
        }else {
            sourcePathLengthStr = "Beyond_256";
        }
        if(type.equalsIgnoreCase("Video") || type.equalsIgnoreCase("Image"))
        {
            sourcePathLengthStr = "VideoImage" + "_" +sourcePathLengthStr;
        }
        else if(type.equalsIgnoreCase("Music"))
        {
            sourcePathLengthStr = "Music" + "_" +sourcePathLengthStr;
        }
        DebugLog.logInfo("stats",sourcePathLengthStr.toUpperCase());
    }

    /**
     * Forwards to the export mode chooser with the same channel and target.
     */
    private void startQualityExport(int channel, ResolveInfo info)
    {
        showExportModeChooser(channel, info);
    }

    /**
     * State of the quality chooser: the dialog itself, and the share target and channel of the
     * export it will start.
     */
    Dialog resolveDialog = null;
    boolean isDialogShown = false;
    ResolveInfo resolveInfo = null;
    int resolveChannel = 0;

    /**
     * Builds the quality chooser for an export on the given channel. First it may warn that the
     * output resolution is limited, and it sets FxConfig's watermark flags. It then picks a plain
     * or share-enabled dialog according to allowAutoExport, the watermark state and the China
     * version check.
     */
    private void showExportModeChooser(final int channel, final ResolveInfo info)
    {
        resolveInfo = info;
        resolveChannel = channel;
        // On screens whose width-times-height area is at least 800*480 but below 1280*720, the
        // warning appears when any video clip's area is at least the screen's. For example, on a
        // 960x540 screen (518400), a 1280x720 clip (921600) shows the toast once. A screen of
        // exactly 1280*720 warns only for clips larger than that.
        if((VideoEditorApplication.getScreenWidth(appContext,true)*VideoEditorApplication.screenHeight >= (800 * 480)) &&
                (VideoEditorApplication.getScreenWidth(appContext,true)*VideoEditorApplication.screenHeight < (1280 * 720)))
        {
            for(MediaClip mediaClip:mediaData.getClipArray()) {
                if(mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                    if(mediaClip.video_h_real * mediaClip.video_w_real >= VideoEditorApplication.getScreenWidth(appContext,true)*VideoEditorApplication.screenHeight) {
                        DebugLog.logInfo("stats","EXPORT_SELECT_SHOW_DEFINITION_TOAST");
                        ResourceToastHelper.showResId(R.string.export_video_resolution_limit);
                        break;
                    }
                }
            }
        }else if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == (1280 * 720))
        {
            for(MediaClip mediaClip:mediaData.getClipArray()) {
                if(mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                    if(mediaClip.video_h_real * mediaClip.video_w_real > (1280 * 720)) {
                        DebugLog.logInfo("stats","EXPORT_SELECT_SHOW_DEFINITION_TOAST");
                        ResourceToastHelper.showResId(R.string.export_video_resolution_limit);
                        break;
                    }
                }
            }
        }
        final View.OnClickListener exportModeListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                DebugLog.logInfo("ShareActivity", "export btn onClick is called~ MyView.beginOutPut:" + DisplayConfig.outputStarted);
                // Taps within one second of the previous accepted tap are ignored, and so are taps
                // after DisplayConfig.outputStarted is set.
                if (isClickTooFast() || DisplayConfig.outputStarted)
                {
                    return;
                }

                if (channel != 15)
                {
                    isExportStarted = true;
                }

                JSONObject json = new JSONObject();
                try {
                    // Each button stores a preference option (2, 1, 0) and a quality code (3, 2,
                    // 1); the two numberings differ. The fast and HD buttons also close the
                    // chooser.
                    switch (view.getId())
                    {
                        case R.id.ll_1080HD_mode:
                        case R.id.ll_1080HD_mode_pro:
                            json.put("方式","1080高清导出");
                            DebugLog.logInfo("ShareActivity", "mode_1080p_pro export btn onClick is called~");
                            DebugLog.logInfo("stats","OUTPUT_CLICK_1080P_QUALITY");
                            VideoEditorPrefs.setQualityOption(appContext, 2);
                            exportQuality = 3;
                            DebugLog.logInfo("stats", "OUTPUT_CLICK_1080P_QUALITY_PRO");
                            break;
                        case R.id.ll_HD_mode:
                            json.put("方式","高清导出");
                            DebugLog.logInfo("ShareActivity","mode_hd export btn onClick is called~");
                            DebugLog.logInfo("stats","OUTPUT_CLICK_KEEP_QUALITY");
                            VideoEditorPrefs.setQualityOption(appContext, 1);
                            exportQuality = 2;
                            if (resolveDialog != null && resolveDialog.isShowing())
                            {
                                resolveDialog.dismiss();
                                resolveDialog  =  null;
                            }
                            break;
                        case R.id.ll_fast_mode:
                            json.put("方式","快速导出");
                            DebugLog.logInfo("ShareActivity","mode_fast export btn onClick is called~");
                            DebugLog.logInfo("stats","OUTPUT_CLICK_COMPRESS_QUALITY");
                            VideoEditorPrefs.setQualityOption(appContext, 0);
                            exportQuality = 1;
                            if (resolveDialog != null && resolveDialog.isShowing())
                            {
                                resolveDialog.dismiss();
                                resolveDialog  =  null;
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Choosing 1080 without pro opens the purchase dialog, clears isExportStarted and
                // does not export. With pro, the target becomes 1080 by 1920. The other choices
                // restore the pending pair when one is saved.
                if(exportQuality == 3)
                {
                    if(!VideoEditorApplication.isProVersion()) {
                        showProDialog();
                        isExportStarted = false;
                        return;
                    }
                    else
                    {
                        FxConfig.shortSide720 = 1080;
                        FxConfig.longSide720  = 1920;
                    }
                }
                else
                {
                    if((FxConfig.pendingAction != 0 &&FxConfig.pendingResult != 0))
                    {
                        FxConfig.shortSide720 = FxConfig.pendingAction;
                        FxConfig.longSide720  = FxConfig.pendingResult;
                    }
                }
                checkFloatPermissionAndExport(channel,info);
            }

        };
        // The first menu entry is 1080_pro only when all of these hold: controls are shown, a clip
        // is 1080p, the screen's shorter side is at least 1080, and the build is not the China
        // version. Otherwise the first entry is empty.
        String[] exportMenus = null;
        if(FxConfig.showControls && isClip1080p && (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080)
                && !VideoEditorApplication.isChinaVersion())
        {
            exportMenus = new String[]{"1080_pro", "fast", "hd"};
        }else
        {
            exportMenus = new String[]{"", "fast", "hd"};
        }
        Boolean noFreeSpace = false;
        // With the watermark off, both flags are cleared. With it on, cursorY 0 sets showToolbar
        // and 1 sets showMenu; the other flag is left unchanged.
        if(!ProVersion.isWatermarkEnabled(appContext))
        {
            FxConfig.showMenu = false;
            FxConfig.showToolbar = false;
        }else
        {
            if(FxConfig.cursorY == 0)
            {
                FxConfig.showToolbar = true;
            }else if(FxConfig.cursorY == 1)
            {
                FxConfig.showMenu = true;
            }
        }

        // Auto-export pages with the watermark on use the share-enabled dialog in the China
        // version. That dialog reuses an earlier one if it exists and is shown here. Every other
        // case builds the plain dialog.
        if(!allowAutoExport || !ProVersion.isWatermarkEnabled(appContext))
        {
            resolveDialog = DialogUtils.createExportModeDialog(this, exportMenus, exportModeListener);
        }
        else
        {
            if(VideoEditorApplication.isChinaVersion()) {
                View.OnClickListener circleShareListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DebugLog.logInfo("stats", "WEIXIN_CIRCLE_SHARE_CLICK_IN_SHAREACTIVITY");
                    }
                };
                if (resolveDialog == null)
                {
                    resolveDialog = DialogUtils.createExportModeShareDialog(this, exportMenus, exportModeListener, circleShareListener);
                }
                resolveDialog.show();
            }else {
                resolveDialog = DialogUtils.createExportModeDialog(this, exportMenus, exportModeListener);
            }
        }
    }

    /**
     * Rejects a click that comes within one second of the last accepted one, without moving
     * lastClickTime. For example, after a click accepted at 10000 ms, a click at 10600 is rejected
     * and one at 11200 is accepted. A gap of zero counts as accepted.
     */
    public boolean isClickTooFast()
    {
        long curTime = System.currentTimeMillis();
        long during  = curTime-lastClickTime;
        boolean isClickTooFast = false;
        if ((0 < during) && (during < 1000L))
        {
            isClickTooFast = true;
        }
        else
        {
            lastClickTime = curTime;
        }
        return isClickTooFast;
    }

    /**
     * Shows the purchase dialog for 1080 export. Its OK button opens the purchase flow with
     * campaign parameters and is relabelled, and the cancel button gets the cancel text colour.
     */
    public void showProDialog()
    {
        DebugLog.logInfo("stats", "EDITOR_EXPORT_1080P_CLICK_PRO_SHOW");
        String rightStr = getString(R.string.setting_purchase);
        Dialog dialog = DialogUtils.showPurchaseDialog(this, getString(R.string.app_pro_version),
                getString(R.string.buy_pro_tip_content_new), true, false, new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        DebugLog.logInfo("stats", "EDITOR_EXPORT_1080P_CLICK_PRO_BUY");
                        VideoEditorApplication.openPurchase(appContext, "utm_source%3Deditorexport1080p%26utm_medium%3Dbanner");
                    }
                }, null);

        Button mSureBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        mSureBtn.setText(rightStr);


        Button mCanceltBtn = (Button) dialog.findViewById(R.id.bt_dialog_cancel);

        mCanceltBtn.setTextColor(getResources().getColor(
                R.color.bt_dialog_cancel_color));

    }

    /**
     * Sends a what code to the background export service. Code 0 sets FxRenderer.bkExporting to
     * true before anything else. Codes 0 and 1 are sent only while that flag is true and the
     * messenger is bound; code 2 is sent whatever the flag.
     */
    void sendMessageToService2(int msgWhat)
    {
        DebugLog.logInfo("ShareActivity", "sendMessageToService() is called~ msg.swhat:" + msgWhat);
        if(msgWhat == 0)
        {
            FxRenderer.bkExporting = true;
        }
        DebugLog.logInfo("ShareActivity", "sendMessageToService() is called~ FxRender.bkExporting:" + FxRenderer.bkExporting);
        if(2 == msgWhat || (FxRenderer.bkExporting && serviceMessenger != null))
        {
            Message msg = Message.obtain(null, msgWhat, 0, 0);
            try
            {
                serviceMessenger.send(msg);
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unbinds the export service and clears the background flag, so no focus messages are sent
     * until onStop sets the flag again.
     */
    public void unbindExportService()
    {
        if(exportServiceConnection != null)
        {
            unbindService(exportServiceConnection);
        }
        FxRenderer.bkExporting = false;
    }

    /**
     * Keeps the Messenger for the bound service. It becomes null when the service disconnects, and
     * sendMessageToService2 checks it before sending messages 0 and 1.
     */
    private ServiceConnection exportServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service)
        {
            serviceMessenger  = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceMessenger  = null;
        }
    };

    /**
     * Set by exportServiceConnection; null until the service connects.
     */
    Messenger serviceMessenger = null;

    /**
     * When UserInfoPreferences reports the ad as installed, any open quality chooser is closed and
     * discarded. A watermark-removed toast appears only once, because isMarkRemove is set right
     * after it.
     */
    private void checkWatermarkReMove()
    {
        if(UserInfoPreferences.isAdInstalled(appContext)) {
            if (resolveDialog != null) {
                if (resolveDialog.isShowing()) {
                    resolveDialog.dismiss();
                }
                resolveDialog = null;
            }
            if (!UserInfoPreferences.isMarkRemove(appContext)) {
                ResourceToastHelper.show(getString(R.string.remove_watermark_success));
                UserInfoPreferences.setMarkRemove(appContext, true);
            }
        }
    }

    /**
     * Font names indexed by a numeric font_type in reportExportVideoInfo; for example, type 2 logs
     * OUTPUT_VIDEO_FONT_TYPE_IMPACT.
     */
    private String[] fontNames = new String[]{
            "AA_NORMAL",
            "CYILLIC_FONT_LOBSTER",
            "IMPACT",
            "POINTY",
            "HELVETICA_NEUE_LT_PRO_BD",
            "UN_FINISHED",
            "FUTURA_MD_BT",
            "DIDOT",
            "BIRTH_OF_A_HERO"};

    /**
     * Logs per-feature statistics for the current project on the worker thread started in
     * checkFloatPermissionAndExport. It returns early when the project, the context or the clip
     * list is missing.
     */
    private void reportExportVideoInfo()
    {
        DebugLog.logInfo("ShareActivity","addExportVideoInfoToUmeng() is called~");
        if(mediaData == null||appContext ==null)
        {
            return;
        }
        ArrayList<MediaClip> tempMediaDBClip = mediaData.getClipArray();
        if(tempMediaDBClip == null || tempMediaDBClip.size() == 0 ) {
            return;
        }
        int newClipFlag = 0;
        int clipSize = tempMediaDBClip.size();
        for (int j = 0; j < clipSize; j++) {
            MediaClip clip = tempMediaDBClip.get(j);
            if (clip.lastRotation > 0) {
                DebugLog.logInfo("stats","OUTPUT_VIDEO_ROTATE");
            }
            // ffVideoRate codes 1 to 4 log the speed keys shown; 0 or any other value logs
            // nothing.
            if (clip.ffVideoRate > 0) {
                switch (clip.ffVideoRate) {
                    case 1:
                        DebugLog.logInfo("stats","FF_EXPORT_1_4X");
                        break;
                    case 2:
                        DebugLog.logInfo("stats","FF_EXPORT_1_2X");
                        break;
                    case 3:
                        DebugLog.logInfo("stats","FF_EXPORT_2X");
                        break;
                    case 4:
                        DebugLog.logInfo("stats","FF_EXPORT_4X");
                        break;
                    default:
                        break;
                }
            }
            // Transition indexes inside ConfigTransActivity.transOutputKeys log their key; indexes
            // outside that range are skipped.
            if (clip.fxTransEntityNew.index >= 0 && clip.fxTransEntityNew.index < ConfigTransActivity.transOutputKeys.length) {
                DebugLog.logInfo("ShareActivity","OUTPUT_TRANS_3D_INDEX:"+clip.fxTransEntityNew.index+" "+ConfigTransActivity.transOutputKeys[clip.fxTransEntityNew.index]);
                DebugLog.logInfo("stats", ConfigTransActivity.transOutputKeys[clip.fxTransEntityNew.index]);
            }
            // Becomes 1 at the first clip with clipType 1 and then stays 1.
            newClipFlag = clip.clipType == 1 && newClipFlag == 0 ? 1 : newClipFlag;
        }
        if (newClipFlag != 0) {
            DebugLog.logInfo("stats", "OUTPUT_VIDEO_NEW_CLIP");
        }
        ArrayList<FxStickerEntity> stickerList = mediaData.getStickerList();
        if(stickerList != null && stickerList.size() != 0) {
            DebugLog.logInfo("stats","OUTPUT_VIDEO_WITH_STICKER");
            for(FxStickerEntity currentSticker :stickerList)
            {
                String resName = currentSticker.resName;
                // A five-character resource name is logged as an emoji key in upper case. Any
                // other name, including null, is logged under the sticker key.
                if(resName != null && resName.length() == 5)
                {
                    DebugLog.logInfo("stats","EMOJI_OUTPUT_"+resName.toUpperCase());
                }else
                {
                    DebugLog.logInfo("stats","X_OUTPUT_STICKER"+resName);
                }
                if(currentSticker.moveDragList.size() >0)
                {
                    DebugLog.logInfo("stats","OUTPUT_VIDEO_STICKER_DRAG_POINT");
                }
            }
        }
        ArrayList<FxStickerEntity> waterMarkStickerList = mediaData.getWaterMarkStickerList();
        if(waterMarkStickerList != null && waterMarkStickerList.size() != 0) {
            DebugLog.logInfo("stats","OUTPUT_VIDEO_WATERMARK");
        }
        ArrayList<FxStickerEntity> drawStickerList = mediaData.getDrawStickerList();
        if(drawStickerList != null && drawStickerList.size() != 0) {
            DebugLog.logInfo("stats","OUTPUT_VIDEO_DRAWSTICKER");
            for(FxStickerEntity currentStickerNew :drawStickerList)
            {
                if(currentStickerNew.moveDragList.size() >0)
                {
                    DebugLog.logInfo("stats","OUTPUT_VIDEO_DRAW_DRAG_POINT");
                }
            }
        }
        ArrayList<TextEntity> fxTextEntity = mediaData.getTextList();
        if(fxTextEntity != null && fxTextEntity.size() != 0) {
            DebugLog.logInfo("stats","OUTPUT_VIDEO_TEXT");
            for(TextEntity fxTextEntityNew :fxTextEntity) {
                String fontType = fxTextEntityNew.font_type;
                if(StringUtils.isNumeric(fontType))
                {
                    DebugLog.logInfo("stats", "OUTPUT_VIDEO_FONT_TYPE_"+fontNames[Integer.valueOf(fontType)]);
                }else
                {
                    DebugLog.logInfo("stats", "OUTPUT_VIDEO_FONT_TYPE_OTHER");
                }
                if(fxTextEntityNew.moveDragList.size() >0)
                {
                    DebugLog.logInfo("stats","OUTPUT_VIDEO_TEXT_DRAG_POINT");
                }
            }
        }
        ArrayList<SoundEntity> voiceList = mediaData.getVoiceList();
        if(voiceList != null && voiceList.size()>0) {
            DebugLog.logInfo("stats","OUTPUT_VIDEO_VOICE");
        }

        ArrayList<SoundEntity> soundList = mediaData.getSoundList();
        if(soundList != null && soundList.size()>0) {
            DebugLog.logInfo("stats","OUTPUT_VIDEO_MUSIC");
            // The first sound's path is compared in upper case with each preloaded music file
            // name. The first match logs its name without the extension and ends the search.
            Map<String, Map<String, String>> soundInfoMap = VideoEditorApplication.getPreloadMusicInfo();
            for (String key_music : soundInfoMap.keySet())
            {
                Map<String, String> currentSoundInfo = soundInfoMap.get(key_music);
                if(currentSoundInfo != null)
                {
                    String path = soundList.get(0).path.toUpperCase();
                    if(path != null && path.contains(currentSoundInfo.get("fileName").toUpperCase())) {
                        DebugLog.logInfo("stats", "EXPORT_INSIDE_" + FileUtils.stripExtension(currentSoundInfo.get("fileName").toUpperCase()));
                        break;
                    }
                }
            }
        }
        // The project counts as square when squareModeEnabled is set or videoMode is 1; otherwise
        // it is logged as smart mode.
        if(!mediaData.squareModeEnabled && !(mediaData.videoMode == 1)) {
            DebugLog.logInfo("stats","OUTPUT_VIDEO_MODE_SMART");
        }else
        {
            DebugLog.logInfo("stats","OUTPUT_VIDEO_MODE_SQUARE");
        }
        //背景颜色选取
        if(mediaData.background_color == 1)
        {
            DebugLog.logInfo("stats","OUTPUT_VIDEO_BACKGROUND_COLOR_WHITE");
        }else if(mediaData.background_color == 2)
        {
            DebugLog.logInfo("stats","OUTPUT_VIDEO_BACKGROUND_COLOR_BLACK");
        }else if(mediaData.background_color == 3)
        {
            DebugLog.logInfo("stats","OUTPUT_VIDEO_BACKGROUND_COLOR_GAUSE");
        }
        if(mediaData.getFxThemeU3DEntity() != null)
        {
            DebugLog.logInfo("stats","OUTPUT_VIDEO_WITH_3DTHEME");
        }
        if(mediaData.getFxSoundEntityList() != null)
        {
            DebugLog.logInfo("stats","OUTPUT_FX_SOUND");
        }
        DebugLog.logInfo("ShareActivity","addExportVideoInfoToUmeng() is end~");
    }

    /**
     * On a successful trim-style export, builds a JSON marker for the job type, keyed by
     * editorTypeExtra. The compress entry also matches an editorType of compress_send.
     */
    private void reportExportCompleteType()
    {
        if(!editorTypeExtra.equals("")) {
            JSONObject json = new JSONObject();
            try {
                if (editorTypeExtra.equals("trim")) {
                    json.put("快速剪切导出成功", "是");
                } else if (editorTypeExtra.equals("mp3")) {
                    json.put("视频转MP3导出成功", "是");
                } else if (editorTypeExtra.equals("compress") || editorType.equals("compress_send")) {
                    json.put("视频压缩导出成功", "是");
                } else if (editorTypeExtra.equals("multi_trim")) {
                    json.put("多段剪切导出成功", "是");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //初始化功能操作界面，提供保存到画廊功能
    private void initGalleryVaultMode() {
        // Sets up either the alternative panel for a calling app or the hide-after-export button
        // for normal use. With a calling app, the main scroll view is replaced by a mode picker.
        // Its fast and HD buttons run the same quality logic as the chooser, but always export on
        // channel 1 with no share target.
        if(VideoEditorApplication.getInstance().thirdPartBundle != null)
        {
            toolbar.setTitle(getResources().getText(R.string.export_video_mode_chooser_title_tips).toString());
            RelativeLayout exportModeView = (RelativeLayout)findViewById(R.id.rl_export_mode_galleryvault);
            exportModeView.setVisibility(View.VISIBLE);
            mainScrollView.setVisibility(View.GONE);
            final OnClickListener exportModeListener = new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    DebugLog.logInfo("ShareActivity", "export btn onClick is called~ MyView.beginOutPut:" + DisplayConfig.outputStarted);
                    if (isClickTooFast() || DisplayConfig.outputStarted)
                    {
                        return;
                    }

                    // This check uses the page's shareChannel, while the export below always uses
                    // channel 1.
                    if (shareChannel != 15)
                    {
                        isExportStarted = true;
                    }

                    JSONObject json = new JSONObject();
                    try {
                        switch (view.getId())
                        {
                            case R.id.ll_1080HD_mode_galleryvault:
                            case R.id.ll_1080HD_mode_pro:
                                json.put("方式","1080高清导出");
                                DebugLog.logInfo("ShareActivity", "mode_1080p_pro export btn onClick is called~");
                                DebugLog.logInfo("stats","OUTPUT_CLICK_1080P_QUALITY");
                                VideoEditorPrefs.setQualityOption(appContext, 2);
                                exportQuality = 3;
                                DebugLog.logInfo("stats", "OUTPUT_CLICK_1080P_QUALITY_PRO");
                                break;
                            case R.id.ll_HD_mode_galleryvault:
                                json.put("方式","高清导出");
                                DebugLog.logInfo("ShareActivity","mode_hd export btn onClick is called~");
                                DebugLog.logInfo("stats","OUTPUT_CLICK_KEEP_QUALITY");
                                VideoEditorPrefs.setQualityOption(appContext, 1);
                                exportQuality = 2;
                                if (resolveDialog != null && resolveDialog.isShowing())
                                {
                                    resolveDialog.dismiss();
                                    resolveDialog  =  null;
                                }
                                break;
                            case R.id.ll_fast_mode_galleryvault:
                                json.put("方式","快速导出");
                                DebugLog.logInfo("ShareActivity","mode_fast export btn onClick is called~");
                                DebugLog.logInfo("stats","OUTPUT_CLICK_COMPRESS_QUALITY");
                                VideoEditorPrefs.setQualityOption(appContext, 0);
                                exportQuality = 1;
                                if (resolveDialog != null && resolveDialog.isShowing())
                                {
                                    resolveDialog.dismiss();
                                    resolveDialog  =  null;
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(exportQuality == 3)
                    {
                        if(!VideoEditorApplication.isProVersion()) {
                            showProDialog();
                            isExportStarted = false;
                            return;
                        }
                        else
                        {
                            FxConfig.shortSide720 = 1080;
                            FxConfig.longSide720  = 1920;
                        }
                    }
                    else
                    {
                        if((FxConfig.pendingAction != 0 &&FxConfig.pendingResult != 0))
                        {
                            FxConfig.shortSide720 = FxConfig.pendingAction;
                            FxConfig.longSide720  = FxConfig.pendingResult;
                        }
                    }
                    checkFloatPermissionAndExport(1, null);
                }

            };
            LinearLayout exportModeFast = (LinearLayout)findViewById(R.id.ll_fast_mode_galleryvault);
            exportModeFast.setOnClickListener(exportModeListener);
            LinearLayout exportModeHD = (LinearLayout)findViewById(R.id.ll_HD_mode_galleryvault);
            exportModeHD.setOnClickListener(exportModeListener);

        }else
        {
            RelativeLayout galleryvaultHideLayout = (RelativeLayout)findViewById(R.id.rl_galleryvault_hide_video);//"导出后隐藏"按钮布局
            RelativeLayout galleryvaultHideExtension = (RelativeLayout)findViewById(R.id.rl_extesions_line);
            // The hide row appears only for finished files (tags 1 and 4), when the feature is
            // enabled and the job is not trim-style. Showing the row also clears the current draft
            // in the draft box manager.
            if ((1 != shareTag && 4 != shareTag) || !VideoEditorApplication.getInstance().isGalleryVaultEnabled() || exportType == 1)
            {
                galleryvaultHideLayout.setVisibility(View.GONE);
                galleryvaultHideExtension.setVisibility(View.GONE);
            }
            else
            {
                VideoEditorApplication.getInstance().getDraftBoxManager().setCurrentDraft((DraftBoxEntity) null);
                galleryvaultHideLayout.setVisibility(View.VISIBLE);
                galleryvaultHideExtension.setVisibility(View.VISIBLE);
                RobotoBoldTextView galleryvaultHideBtn = (RobotoBoldTextView)findViewById(R.id.rtv_galleryvault_hide_video);
                galleryvaultHideBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // When ThirdPartUtil.isGalleryVaultInstalled and isThirdPartEditSupported
                        // are both true, a link dialog asks for an update. When the second is
                        // false, an existing output file is sent over, and a missing file shows a
                        // toast instead. When the first is false, a link dialog offers
                        // installation.
                        if (ThirdPartUtil.isGalleryVaultInstalled(appContext)) {//检查画廊已安装
                            if (ThirdPartUtil.isThirdPartEditSupported(appContext)) {
                                DebugLog.logInfo("stats", "GALLERYVAULT_SHARE_CLICK_HIDE_UPDATE");
                                DialogUtils.showLinkDialog(
                                        appContext, R.string.galleryvault_hide_encrypt_title,
                                        R.string.galleryvault_update_gv_tip,
                                        R.string.galleryvault_update_uppercase, "https://goo.gl/DX6kI1",
                                        new OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                DebugLog.logInfo("stats","GALLERYVAULT_SHARE_CLICK_UPDATE");
                                            }
                                        });
                            } else {//检查视频存在
                                if (FileUtils.isFileExist(outputPath)) {
                                    DebugLog.logInfo("stats","GALLERYVAULT_SHARE_CLICK_HIDE");
                                    ThirdPartUtil.sendVideoToGalleryVault(ShareActivity.this, outputPath);
                                }else{
                                    ResourceToastHelper.showResId(R.string.galleryvault_video_not_exist_tip);
                                }
                            }
                        } else {//GV未安装
                            DebugLog.logInfo("stats","GALLERYVAULT_SHARE_CLICK_HIDE_INSTALL");
                            DialogUtils.showLinkDialog(
                                    appContext, R.string.galleryvault_hide_encrypt_title,
                                    R.string.galleryvault_install_gv_tip,
                                    R.string.galleryvault_install_uppercase, "https://goo.gl/xibIPp",
                                    new OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            DebugLog.logInfo("stats", "GALLERYVAULT_SHARE_CLICK_INSTALL");
                                        }
                                    });
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles request 1000, the result of sending the video to the hide target, and clears the
     * third-party bundle for any result. On success the path is saved there. The user is then
     * asked to delete the current draft if one exists; otherwise the page finishes. Result code 2
     * logs the error code extra, or -1 when it is absent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            case 1000:
                DebugLog.logInfo("ShareActivity","Hide resultCode:"+resultCode);
                VideoEditorApplication.getInstance().thirdPartBundle = null;
                if(resultCode == RESULT_OK)
                {
                    DebugLog.logInfo("ShareActivity", "Hide successfully");
                    ThirdPartUtil.saveToGalleryVault(this, outputPath);
                    if(VideoEditorApplication.getInstance().getDraftBoxManager().getCurrentDraft() != null)
                    {
                        showDeleteDraftDialog(this);
                    }
                    else
                    {
                        finish();
                    }
                }else if(resultCode == RESULT_CANCELED)
                {
                    DebugLog.logInfo("ShareActivity","Hiding is Cancelled.");
                }else if(resultCode == 2)
                {
                    DebugLog.logInfo("ShareActivity","Hiding is failed.");
                    if (data != null) {
                        DebugLog.logInfo("ShareActivity", "Error Code:" + data.getIntExtra("com.thinkyeah.galleryvault.extra.ERROR_CODE", -1));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Preview size from the intent, replaced by computeExportSize for tag 3. It is forwarded to
     * the export screen or service and used by isSpaceEnough.
     */
    private int glViewWidth;
    private int glViewHeight;

    /**
     * Returns {clip type, width, height} for the export preview. With no project or clip list, it
     * returns type 0 and the current preview size. Otherwise it picks a video mode from the
     * project and derives a size from the clip rectangles. It then caps that size to the screen
     * and lets a theme, a title entity or 3D effects override the shape.
     */
    private int[] computeExportSize()
    {
        ArrayList<MediaClip> mediaClips = null;
        int[] ret;
        if (mediaData == null || (mediaClips = mediaData.getClipArray()) == null)
        {
            ret = new int[3];
            ret[0] = 0;
            ret[1] = glViewWidth;
            ret[2] = glViewHeight;
        }
        else
        {
            int rectWid = glViewWidth;
            int rectHei = glViewHeight;

            Object[] typeSizeAndRectInfo = mediaData.getClipType();
            int type = (Integer) typeSizeAndRectInfo[0];//获取媒体片段类型
            ArrayList<GeometryRect> typeDstRect = (ArrayList<GeometryRect>) typeSizeAndRectInfo[1];
            isClip1080p = (Boolean) typeSizeAndRectInfo[2];

            int videoMode = mediaData.videoMode;
            // An unset mode (-1), or a theme with id above 1 that does not support size 3, takes
            // its mode from the clip type. Types 0 and 1 give mode 0, type 2 gives 2 and type 3
            // gives 1; other types keep the current mode.
            if (videoMode == -1 || (mediaData.getFxThemeU3DEntity() != null && mediaData.getFxThemeU3DEntity().fxThemeId > 1 && !mediaData.getIsThemeSupportSize(3))) {
                switch (type) {
                    case 0:
                        videoMode = 0;
                        break;
                    case 1:
                        videoMode = 0;
                        break;
                    case 2:
                        videoMode = 2;
                        break;
                    case 3:
                        videoMode = 1;
                        break;
                    default:
                        break;
                }
            }
            // The derived mode is written back to the project only when no theme is set or the
            // theme id is 0 or less.
            if (mediaData.getFxThemeU3DEntity() == null || mediaData.getFxThemeU3DEntity().fxThemeId <= 0) {
                mediaData.videoMode = videoMode;
            }
            System.out.println("videoMode:" + mediaData.videoMode);


            int clipSize = mediaClips.size();
            switch (videoMode) {
                case 0:
                {
                    // Mode 0 with clip type 2 uses the full width and a 16:9 height; for example,
                    // a width of 1080 gives 607.
                    if (type == 2)
                    {
                        rectWid = fullWidth;
                        rectHei = fullWidth * 9 / 16;
                        break;
                    }
                    FxConfig.showGrid  =  true;
                    rectWid = fullWidth;
                    int areaSize = typeDstRect.size();
                    if (areaSize != 0)
                    {
                        float ratioMax = 0;
                        int index = 0;
                        for (int i = 0; i < areaSize; i++)
                        {
                            GeometryRect dstRect = typeDstRect.get(i);

                            // Among rectangles with index 0 and a non-zero startX, the one with
                            // the largest startX/startY ratio is chosen, and the height becomes
                            // startY*width/startX. For example, startX 4 and startY 3 on a 1080
                            // width give 810. A height below 9/16 of the width is raised to
                            // fullWidth*9/16.
                            if (dstRect.startX != 0 && dstRect.index == 0)
                            {
                                // 求 startX 和 startY 的比例
                                float ratio = dstRect.startX * 1.0f / dstRect.startY;
                                if (ratio > ratioMax)
                                {
                                    ratioMax = ratio;
                                    index = i;
                                }
                            }
                        }

                        GeometryRect dstRect = typeDstRect.get(index);
                        if (dstRect.startX != 0)
                        {
                            rectHei = dstRect.startY * rectWid / dstRect.startX;
                        }
                        if ((float) rectHei / rectWid < 0.5625)
                        {
                            rectHei = fullWidth * 9 / 16;
                        }
                    }
                    break;
                }
                // Mode 1 is a square with fullWidth on each side.
                case 1:
                    rectHei = fullWidth;
                    FxConfig.showGrid = false;
                    FxConfig.debugLogging  =  true;
                    rectWid = rectHei;
                    break;
                // Mode 2 fixes the height at fullWidth and takes the width from the largest
                // startX/startY ratio. For example, startX 9 and startY 16 with a height of 1080
                // give 607.
                case 2:
                {
                    FxConfig.showGrid  =  true;
                    rectHei  =  fullWidth;
                    int areaSize = typeDstRect.size();
                    if (areaSize != 0)
                    {
                        float ratioMax = 0;
                        int index = 0;
                        for (int i = 0; i < areaSize; i++)
                        {
                            GeometryRect dstRect = typeDstRect.get(i);

                            if (dstRect.startY != 0)
                            {
                                // 求 startX 和 startY 的比例
                                float ratio = dstRect.startX * 1.0f / dstRect.startY;
                                if (ratio > ratioMax)
                                {
                                    ratioMax = ratio;
                                    index = i;
                                }
                            }
                        }

                        GeometryRect dstRect = typeDstRect.get(index);
                        if (dstRect.startX != 0)
                        {
                            rectWid = dstRect.startX * rectHei / dstRect.startY;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Both sides are capped to the screen, so a mode 2 width above fullWidth becomes
            // fullWidth.
            if(rectWid > fullWidth) {
                rectWid = fullWidth;
            }
            if(rectHei > fullHeight) {
                rectHei = fullHeight;
            }
            // A theme with id above 1 keeps the full width and snaps the height to one of three
            // shapes by width/height ratio. A ratio up to 1.111 gives a square, or a 3/4 height
            // when the theme lacks size 3. Up to 1.556 gives width*3/4, and anything wider gives
            // width*9/16. For example, 1080x810 has ratio 1.333 and stays 1080x810.
            if (mediaData.getFxThemeU3DEntity() != null && mediaData.getFxThemeU3DEntity().fxThemeId > 1)
            {
                float ratio = (float) rectWid / rectHei;
                rectWid = fullWidth;
                if (ratio <= 1.1111111111111112)
                {
                    if (mediaData.getIsThemeSupportSize(3))
                    {
                        FxConfig.debugLogging  =  true;
                        rectHei = rectWid;
                    }
                    else
                    {
                        rectHei = (int)(rectWid * 3.0 / 4.0);
                        FxConfig.debugLogging  =  true;
                    }
                }
                else if(ratio <= 1.5555555555555556)
                {
                    rectHei = (int) (rectWid * 3.0 / 4.0);
                    FxConfig.debugLogging  =  true;
                }
                else
                {
                    rectHei = (int)(rectWid * 9.0 / 16.0);
                    FxConfig.debugLogging  =  true;
                }
            }
            else if(!mediaData.squareModeEnabled && mediaData.videoMode != 1 && mediaData.titleEntity != null && mediaData.titleEntity.foldSize > 0)
            {
                // A title entity with foldSize above 0, outside square mode, snaps in the same
                // bands. However, foldSize 1 makes the size square when the sides differ. The 3/4
                // or 9/16 shape is kept only when themeFilePath followed by 4 or 16 is a
                // directory; otherwise it falls back to a square.
                float ratio = (float) rectWid / rectHei;
                rectWid = fullWidth;
                if(mediaData.titleEntity.foldSize == 1 && rectWid !=rectHei)
                {
                    FxConfig.debugLogging = true;
                    rectHei = rectWid;
                }else
                {
                    if (ratio <= 1.1111111111111112)
                    {
                        FxConfig.debugLogging  =  true;
                        rectHei = rectWid;
                    }
                    else if(ratio <= 1.5555555555555556)
                    {
                        rectHei = (int) (rectWid * 3.0 / 4.0);
                        FxConfig.debugLogging  =  true;
                        File testFile = new File(mediaData.titleEntity.themeFilePath + "4");
                        if(!testFile.isDirectory())
                        {
                            rectHei = rectWid;
                        }
                    }
                    else
                    {
                        rectHei = (int)(rectWid * 9.0 / 16.0);
                        FxConfig.debugLogging  =  true;
                        File testFile = new File(mediaData.titleEntity.themeFilePath + "16");
                        if(!testFile.isDirectory())
                        {
                            rectHei = rectWid;
                        }
                    }
                }
            }
            else if(mediaData.getFxU3DEntityList().size() > 0)
            {
                // With 3D effects, the width becomes fullWidth and the height is snapped to that
                // width by the same ratio bands: square, then 3/4, then 9/16.
                float ratio = (float) rectWid / rectHei;
                rectHei = fullWidth;
                if (ratio <= 1.1111111111111112)
                {
                    FxConfig.debugLogging  =  true;
                    rectWid = rectHei;
                }
                else if(ratio <= 1.5555555555555556)
                {
                    FxConfig.debugLogging  =  true;
                    rectWid = rectHei;
                    rectHei = (int) (rectHei * 3.0 / 4.0);
                }
                else
                {
                    FxConfig.debugLogging  =  true;
                    rectWid = rectHei;
                    rectHei = (int)(rectHei * 9.0 / 16.0);
                }
            }
            System.out.println("after videoMode:" + mediaData.videoMode);
            ret = new int[3];
            ret[0] = type;
            ret[1] = rectWid;
            ret[2] = rectHei;
        }

        return ret;
    }

    /**
     * 判断是否空间充足
     */
    private boolean isSpaceEnough() {
        // Estimates the output file size and compares it with free storage. The preview size is
        // first fitted to the screen. When its aspect is no wider than the screen's, the height
        // becomes the screen's short side; otherwise the width becomes the long side. For example,
        // a 1080x1080 preview on a 1080x2340 screen stays 1080x1080. DisplayConfig then turns this
        // into the output size for the chosen quality.
        boolean isEnough  =  true;
        DebugLog.logInfo("ShareActivity", "isEnoughSpace() is called~");
        int rateWidth;
        int raterHeight;

        int temParamWidth = glViewWidth;
        int temParamHeight = glViewHeight;

        int largSide =  Math.max(fullWidth,fullHeight);
        int smallSide = Math.min(fullWidth,fullHeight);

        if((1.0f*temParamWidth/temParamHeight) <= (1.0f*largSide/smallSide)) {
            raterHeight = smallSide;
            rateWidth = temParamWidth*raterHeight/temParamHeight;
        }else {
            rateWidth = largSide;
            raterHeight = temParamHeight*rateWidth/temParamWidth;
        }
        // FxDataManager is created here only to hand the project to
        // DisplayConfig.computeOutputSize.
        FxDataManager fxDataManager = new FxDataManager(appContext, null, null);
        fxDataManager.setMediaDatabase(mediaData);
        if(totalTime == 0)
        {
            totalTime = fxDataManager.getFxData().getPlaybackSpeed();
        }
        DisplayConfig.setOutputQuality(exportQuality);

        // The estimate below is in KB: width*height*seconds*3.2 bytes, plus 40960 bytes per
        // second, divided by 1024. For example, 1280x720 for 30 s gives (88473600 + 1228800)/1024
        // = 87600 KB.
        int[] wh = DisplayConfig.computeOutputSize(fxDataManager.getFxData(),rateWidth,raterHeight);
        int width = wh[0];
        int height = wh[1];

        mediaData.getClipArray().size();

        // YUV 数据量加上预估码率
        long totalSize = ((long) (width * height * totalTime * 3.2) + (long) (40960.0F * totalTime)) / 1024L;

        int _storageType = (VideoEditorApplication.isSdCardStorage() ? 2 : 1);
        // Free space in KB on the storage in use: storage type 2 when VideoEditorApplication
        // reports SD card storage, 1 otherwise.
        long availableMemory = Tools.getAvailableStorageKb(_storageType);
        Tools.showExportSpaceInfo(availableMemory, totalSize, width, height, 0L);
        if (totalSize > availableMemory)
        {

            // With a single storage volume, a shortfall opens the no-space dialog and returns
            // false. Its button reopens EditorClipActivity with the project and finishes this
            // page. Sizes are shifted left by 10 to turn KB into bytes for formatSize.
            if (!VideoEditorApplication.hasTwoSdCards)
            {
                String siezInfo  =  getResources().getString(R.string.share_no_enough_space) + ", "
                        + getResources().getString(R.string.noenough_space_ex_need) + " " + FileUtils.formatSize(totalSize<<10, 1024*1024*1024) + ", "
                        + getResources().getString(R.string.noenough_space_ex_cur) + " " + FileUtils.formatSize(availableMemory<<10, 1024*1024*1024) + ". "
                        + getResources().getString(R.string.share_please_free_your);
                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0)
                    {
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaData);
                        intent.putExtra("editorRenderTime", 0D);
                        intent.putExtra("editorClipIndex", 0);
                        intent.putExtra("glWidthEditor", glViewWidth);
                        intent.putExtra("glHeightEditor", glViewHeight);
                        intent.putExtra("load_type", "image/video");
                        intent.putExtra("isShareActivityto", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                };
                DialogUtils.showNoSpaceDialog(appContext, siezInfo, clickListener);
                DebugLog.logInfo("ShareActivity", "siezInfo:" + siezInfo);
                return false;
            }
            long availableMemoryTemp;
            int tempPath;
            int storageFlag;
            // With two volumes, the other one is checked. If it also lacks space, a toast shows
            // both figures and false is returned. Otherwise showSpaceWarning switches exports to
            // that volume and the check passes.
            if(_storageType == 1)
            {
                availableMemoryTemp = Tools.getAvailableStorageKb(2);
                tempPath = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                storageFlag = 1;
            }
            else
            {
                availableMemoryTemp = Tools.getAvailableStorageKb(1);
                tempPath  =  R.string.export_not_enough_space_change_config_tip_udisk_sd;
                storageFlag = 0;
            }
            if (totalSize >= availableMemoryTemp) {
                String siezInfo  = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + ","
                        + getResources().getString(R.string.noenough_space_ex_need) + " " + FileUtils.formatSize(totalSize<<10, 1024*1024*1024) + ", "
                        + getResources().getString(R.string.noenough_space_ex_cur) + " " + FileUtils.formatSize(availableMemoryTemp<<10, 1024*1024*1024);
                ResourceToastHelper.showWithDuration(siezInfo, -1, 6000);
                DebugLog.logInfo("ShareActivity", "siezInfo:" + siezInfo);
                return false;
            }
            showSpaceWarning(appContext,tempPath,storageFlag);
        }
        DebugLog.logInfo("ShareActivity", "isEnoughSpace() is end~");
        return isEnough;
    }
    /**
     * Switches exports to the secondary storage when storageFlag is 1 and to the primary storage
     * otherwise, refreshes the export path, and shows the tip for 6000 ms.
     */
    public static void showSpaceWarning(Context context, int tipId, int storageFlag)
    {
        VideoEditorApplication.setUseSecondaryStorage(storageFlag == 1);
        VideoEditorApplication.getInstance().refreshExportPath();
        ResourceToastHelper.showResIdWithDuration(tipId, -1, 6000);
    }

    /**
     * Asks whether to delete the current draft. The delete button removes it and finishes the
     * page; no other button action is given.
     */
    public void showDeleteDraftDialog(Context context)
    {
        DialogUtils.showActionDialog(context,
                null,
                context.getString(R.string.galleryvault_delete_draft_tip),
                context.getString(R.string.delete),
                "",
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        VideoEditorApplication.getInstance().getDraftBoxManager().deleteCurrentDraft();
                        finish();
                    }
                },
        null,
        null,
        true);
    }
}
