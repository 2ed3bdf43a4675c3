/*
 * Runs a full-screen export screen for tool edits, chiefly reversing a video. It reads trim
 * parameters from the launching intent, starts the native reverse encoder when the window first
 * gains focus, and shows progress, rotating tips and, on eligible devices, a web ad. Encoder
 * callbacks arrive on progressHandler, while exportHandler, registered on ExportEventBus, handles
 * pipeline events such as progress stages, notifications and completion. On success the finished
 * file is moved from its temporary path into place, and onExportSuccess records it and either
 * returns to a calling app or routes the path to a share target chosen by the shareChannel extra.
 * Static flags on EditorClipActivity, ShareActivity and Tools are shared with other screens, so
 * the order in which they are set and reset matters.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.BadgeNotifier;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.bean.LyricItem;
import com.syvirel.lyricalvideomaker.fileio.MediaScanner;
import com.syvirel.lyricalvideomaker.model.ThirdPartUtil;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.AdParams;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.util.ExportEventBus;
import com.syvirel.lyricalvideomaker.util.ExportProgressCache;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.syvirel.lyricalvideomaker.util.ScreenStateMonitor;
import com.syvirel.lyricalvideomaker.util.TimeUtil;
import com.obsavel.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its state lives in instance fields that lifecycle callbacks and the two handlers write on the
 * main thread. The one exception is the cancel worker, which hands its results back by posting to
 * progressHandler.
 */
public class FullScreenExportToolsActivity extends BaseActivity
{
    private String logTag = "FullScreenExportToolsActivity";
    /**
     * Assigned in onCreate so that other screens can reach the running export screen through a
     * static reference.
     */
    public static FullScreenExportToolsActivity instance = null;
    private RelativeLayout exportLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView tipsText;
    private Button cancelButton;
    private Button backgroundButton;
    private TextView contextText;
    /**
     * Tip strings cycled by message 1000 on progressHandler. The array is filled only when
     * editorType is video_reverse, with four entries. For any other type it stays null and the
     * rotation tick does nothing.
     */
    private String[] contextTexts;
    /**
     * Index of the next tip to show. Message 1000 wraps it to 0 once it reaches the array length,
     * so with four tips the order is 0, 1, 2, 3, 0.
     */
    private int textIndex = 0;
    private int screenWidth;
    private int screenHeight;
    private Context appContext = null;
    /**
     * Set to true by initViews and consumed by the first onWindowFocusChanged(true). That way the
     * reset, the zero progress and the reverse encode start once, after the layout is on screen,
     * rather than on every focus change.
     */
    private boolean layoutPending = false;
    private BadgeNotifier notifier = null;
    /**
     * Set when the export finishes through message 23 of exportHandler, or when a confirmed second
     * cancel press arrives.
     */
    private boolean exportDone = false;
    /**
     * True while an export runs. Progress message 22 is ignored while it is false. Completion (7,
     * 24) and cancel (8) clear it, and startReverseEncode sets it before checking storage.
     */
    private boolean exporting = false;
    /**
     * Stage reported with each progress message 22: 0 maps raw progress onto the encoding share of
     * the bar and picks the output title for the notification, 1 maps onto the remaining share and
     * picks the muxer tip.
     */
    private int exportStage = 0;
    private int resolutionMode = 1;
    /**
     * Set for two seconds after the first cancel request. A second request inside that window
     * sends message 8, which stops encoding.
     */
    private boolean backPressPending = false;
    /**
     * Updated by ScreenStateMonitor callbacks; the shown code only stores it and logs the change.
     */
    private boolean screenOn = true;
    private boolean pendingFocus = false;
    /**
     * Mirrors the last value passed to onWindowFocusChanged.
     */
    private boolean hasFocus = true;
    private ScreenStateMonitor screenMonitor;
    /**
     * Share target code from the launching intent, default 0. Both onExportSuccess and
     * exportHandler case 24 switch on it. Code 15 and any value without a case do nothing; 0 is
     * handled only in case 24 and 1 only in onExportSuccess.
     */
    private int shareChannel = 0;
    private int lastChannel = -1;
    private String sourceType = "";
    private String shareTitle = "";
    private int saveMode = 0;
    /**
     * Path of the finished video handed to share targets. onExportSuccess sets it from the reverse
     * flow; exportHandler case 24 copies it from EditorStateHolder.lastOutputPath.
     */
    private String resultPath;
    /**
     * Fetched in onCreate; none of the share branches shown here read it.
     */
    private PackageManager packageManager;
    /**
     * WebView that shows the ad page. onDestroy tears it down and nulls it, so nothing may touch
     * it after that.
     */
    private WebView adWebView;
    private View adBackground;
    /**
     * Counts page loads in the ad WebView. The first finished page gets the initAd script call;
     * every later one reveals the close button. The close button resets it to 0 so that going back
     * to the first page runs initAd again.
     */
    private int adLoadCount = 0;
    private AdView adView;
    private String cacheDirPath;
    /**
     * Source video paths from trim_bundle, passed unchanged to the native reverse exporter.
     */
    private ArrayList<String> inputPaths = null;
    /**
     * Final output path. It comes from trim_bundle or, when empty, is built in checkStorageSpace.
     * The encoder writes only to tempOutputFile, and the result is moved here on success.
     */
    String outputFile;
    private String editorType = null;
    private int editType = 0;
    private int startTime = 0;
    private int endTime = 0;
    private int duration = 0;
    private String oldPath = "";
    /**
     * Temporary working directory for the encoder, chosen in checkStorageSpace; it may be switched
     * to the other storage slot when space is short.
     */
    String tempDir;
    /**
     * Encoder target file. checkStorageSpace adds a timestamp to its name, so each attempt writes
     * its own temporary file, which is moved on success or deleted on cancel.
     */
    String tempOutputFile;
    /**
     * Encoder frame size, computed in checkStorageSpace from the compress size in trim_bundle and
     * scaled so that the longer side is at most 1280.
     */
    int targetWidth;
    int targetHeight;
    boolean webViewReady = false;
    private boolean exportComplete = false;
    /**
     * Held only between onResume and onPause, so the screen stays bright while this screen is in
     * front.
     */
    private PowerManager.WakeLock wakeLock = null;
    final int modeFirst = 0;
    final int modeSecond = 1;
    final int modeThird = 2;
    final int modeFourth = 3;
    final int modeFifth = 4;
    /**
     * Becomes true when checkStorageSpace scaled the frame down to the 1280 limit; reset to false
     * on each check.
     */
    boolean compressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        DebugLog.logInfo(logTag, "onCreate begin");

        super.onCreate(savedInstanceState);
        // appContext holds the activity itself. That is why later code can cast it back to
        // Activity to finish the screen or to hand it to the native exporter.
        appContext = this;
        instance = this;
        // Keeps the display on for as long as this window is visible, in addition to the wake lock
        // taken in onResume.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From here on, exportHandler receives the export pipeline messages posted through
        // ExportEventBus (codes -1, 21 to 24 and 52).
        ExportEventBus.getInstance().register(exportHandler);
        
        packageManager = getPackageManager();
        Intent activityIntent = getIntent();

        editorType = activityIntent.getStringExtra("editor_type");
        // A null editor type becomes an empty string, so the equals checks in initViews,
        // startExportIfReverse and reportExportStats don't throw.
        if (editorType == null) {
            editorType = "";
        }
        shareChannel = activityIntent.getIntExtra("shareChannel", 0);
        // The launching intent must carry trim_bundle; every following read dereferences it, and
        // checkStorageSpace reads it again for the compress size.
        Bundle trimBundle = activityIntent.getBundleExtra("trim_bundle");
        inputPaths = trimBundle.getStringArrayList("inputPathList");
        startTime = trimBundle.getInt("startTime", 0);
        // When endTime is 0, the duration bucket in message 7 uses duration in its place. When
        // both start and end are 0, startReverseEncode passes a 0..0 range to the exporter.
        endTime = trimBundle.getInt("endTime", 0);
        duration = trimBundle.getInt("duration", 0);
        oldPath = trimBundle.getString("oldPath", "");
        editType = trimBundle.getInt("editTypeNew", 0);
        // An empty string here lets checkStorageSpace build a name from oldPath and the trim
        // values.
        outputFile = trimBundle.getString("outputPath", "");
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The layout must be set before initViews, because initViews looks up every view by id and
        // calls methods on them at once.
        setContentView(R.layout.activity_fullscreen_export_tools);
        initViews();
        // Screen on and off events only toggle screenOn; export flow doesn't depend on them in the
        // shown code.
        screenMonitor = new ScreenStateMonitor(this);
        screenMonitor.setListener(new ScreenStateMonitor.ScreenStateListener()
        {
            @Override
            public void onScreenOn()
            {
                DebugLog.logInfo(logTag, "onScreenOn");
                screenOn = true;
            }

            @Override
            public void onScreenOff()
            {
                DebugLog.logInfo(logTag, "onScreenOff");
                screenOn = false;
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back doesn't leave the screen directly. It runs the same two-press cancel as the cancel
        // button, so a single press only shows the "press again" toast.
        onCancelRequested();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        DebugLog.logInfo(logTag, "onWindowFocusChanged begin  hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // The focus value is stored before branching, so hasFocus is current even when focus is
        // lost.
        this.hasFocus = hasFocus;
        if (!hasFocus)
        {
            DebugLog.logInfo(logTag, "onWindowFocusChanged-wh hasFocus == false");
        }
        else
        {
            // Runs only once after initViews. The first time the window gains focus, the layout is
            // reset, the bar drops to 0% and the reverse encode starts. Later focus changes skip
            // this block.
            if (layoutPending)
            {
                layoutPending = false;
                resetLayout();
                // With value 0 and total 0, updateProgress clamps nothing, lifts total to 1 and
                // shows 0%.
                updateProgress(0, 0);
                startExportIfReverse();
                DebugLog.logInfo(logTag, "onWindowFocusChanged glWidth:");
            }
            pendingFocus = false;
        }
    }


    private void initViews()
    {
        // Arms the one-time start in onWindowFocusChanged; encoding doesn't begin until the window
        // is focused.
        layoutPending = true;
        exportLayout = (RelativeLayout)findViewById(R.id.fm_export);
        progressBar = (ProgressBar)findViewById(R.id.ProgressBar_circular);
        progressBar.setProgress(0);
        progressText = (TextView)findViewById(R.id.ProgressBar_circular_text);
        progressText.setText("0%");
        tipsText = (TextView)findViewById(R.id.tv_export_tips);
        // resolutionMode starts at 1 and nothing in the shown code changes it, so this extra tip
        // appears only if that value is 3.
        if (resolutionMode == 3) {
            ((TextView)findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.VISIBLE);
        }
        cancelButton = (Button)findViewById(R.id.bt_export_cancel);
        backgroundButton = (Button)findViewById(R.id.bt_export_backstage);
        // Draws the background button's text underlined and anti-aliased, like a link.
        backgroundButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        backgroundButton.getPaint().setAntiAlias(true);
        // The background button starts hidden. Its handler only opens the home screen and doesn't
        // stop or pause the export.
        backgroundButton.setVisibility(View.GONE);
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCancelRequested();
            }
        };
        // The cancel button and the back key share onCancelRequested, so both need two presses
        // within two seconds.
        cancelButton.setOnClickListener(onClickListener);

        backgroundButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                startActivity(intent);
            }
        });
        contextText = (TextView)findViewById(R.id.tv_full_context);
        // Tip strings exist only for the reverse editor. Other editor types leave contextTexts
        // null, which the rotation tick checks.
        if (editorType.equals("video_reverse"))
        {
            this.contextTexts = new String[4];
            this.contextTexts[0] = this.getString(R.string.reverse_text_full_context_0);
            this.contextTexts[1] = this.getString(R.string.reverse_text_full_context_1);
            this.contextTexts[2] = this.getString(R.string.reverse_text_full_context_2);
            this.contextTexts[3] = this.getString(R.string.reverse_text_full_context_3);
        }
        // Starts the five-second tip rotation before any encoding begins; the first tip is shown
        // as soon as the main loop runs the posted runnable.
        startTextRotation();

        final ImageView closeWebView = (ImageView)findViewById(R.id.close_webview);
        // The close control lets the user leave a page the ad opened. It resets adLoadCount to 0
        // and steps back, so the reloaded first page triggers initAd again, and then it hides
        // itself.
        closeWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adLoadCount = 0;
                adWebView.goBack();
                closeWebView.setVisibility(View.GONE);
            }
        });
        // The ad WebView is looked up even when no ad is shown, because onDestroy tears it down in
        // every case.
        this.adWebView = (WebView)this.findViewById(R.id.global_container);
        adBackground = this.findViewById(R.id.webview_bg_black);
        // The ad is shown only for users who are neither pro nor in trial mode, with a network
        // available on Wi-Fi, and on API level 19 or later. Otherwise the WebView keeps its layout
        // visibility and nothing is loaded.
        if (!VideoEditorApplication.isProVersion() && !VideoEditorApplication.isTrialMode() && NetworkUtil.isNetworkAvailable(appContext) && NetworkUtil.isWifiConnected(appContext) && Build.VERSION.SDK_INT >= 19)
        {
            this.adWebView.setVisibility(View.VISIBLE);
            adBackground.setVisibility(View.VISIBLE);
            this.adWebView.setVerticalScrollBarEnabled(false);
            this.adWebView.setHorizontalScrollBarEnabled(false);
            // JavaScript, DOM storage and database storage are switched on because the bundled ad
            // page runs a script entry point that onPageFinished calls.
            final WebSettings webSetting = this.adWebView.getSettings();
            webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSetting.setJavaScriptEnabled(true);
            webSetting.setDomStorageEnabled(true);
            webSetting.setDatabaseEnabled(true);
            webSetting.setAppCacheEnabled(true);
            webSetting.setSupportZoom(true);
            webSetting.setLoadWithOverviewMode(true);
            webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSetting.setDomStorageEnabled(true);
            // 设置缓存大小
            webSetting.setAppCacheMaxSize(1024 * 1024 * 8);
            // Resolves the app-private "cache" directory, creating it if it doesn't exist.
            cacheDirPath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();

            webSetting.setAllowFileAccess(true);
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSetting.setUseWideViewPort(true);
            webSetting.setLoadWithOverviewMode(true);
            webSetting.setAllowFileAccess(false);
            webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

            webSetting.setDomStorageEnabled(true);

         // Above API 10, removes the bridge object that older platform WebViews expose to page
         // scripts under this name.
         if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
             adWebView.removeJavascriptInterface("searchBoxJavaBridge_");
         }

        this.adWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // loadUrl returns before the page loads. The client installed just below is in place
        // before any load callback runs, so it still receives this page's finish event.
        this.adWebView.loadUrl("file:////android_asset/ad_index.html");

            this.adWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    DebugLog.logDebug("WebViewURLAd", "onLoadResourceurl==" + url + " + DeviceUtil.getDeviceWidth(context)");
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Hides the black placeholder once any page has loaded. The first finish
                    // injects initAd with the device identifiers and the ad unit id; later
                    // finishes, reached through links inside the ad, show the close control
                    // instead.
                    super.onPageFinished(view, url);
                    DebugLog.logDebug("WebViewURLAd", "onPageFinished");
                    DebugLog.logInfo("cxs","ADS_CPM_PAGEFINISHED");
                    if(adBackground.getVisibility() == View.VISIBLE)
                        adBackground.setVisibility(View.GONE);
                    if(adLoadCount==0)
                    adWebView.loadUrl("javascript:initAd('"+DeviceInfo.getDeviceId2(appContext)+"', '"+DeviceInfo.getAndroidId(appContext)+"','" + DeviceInfo.getMacAddress2() +"','" + AdParams.getAdUnitId(appContext) +"')");
                    else
                        closeWebView.setVisibility(View.VISIBLE);
                    adLoadCount ++;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    DebugLog.logDebug("WebViewURLAd", "onPageFinished");
                    DebugLog.logInfo("cxs","ADS_CPM_RECEIVEDERROR");
                    adWebView.setVisibility(View.GONE);
                    if(adBackground.getVisibility() == View.VISIBLE)
                        adBackground.setVisibility(View.GONE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);

                    return true;
                }
            });

        }
    }


    /**
     * Shows the given string as a short toast; the annotation allows page script to call it when
     * this object is exposed to a WebView.
     */
    @JavascriptInterface
    public void add(String paramString)
    {
        Toast.makeText(this.appContext, "" + paramString, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRestart()
    {
        DebugLog.logInfo(logTag, "onRestart begin");
        super.onRestart();
    }

    @Override
    protected void onStart()
    {
        DebugLog.logInfo(logTag, "onStart begin");
        super.onStart();
    }

    @Override
    protected void onPause()
    {
        DebugLog.logInfo(logTag, "onPause begin");
        // The wake lock is released whenever the screen leaves the foreground and is taken again
        // by onResume, so it is held only while the export screen is visible.
        if (wakeLock != null)
        {
            wakeLock.release();
            wakeLock = null;
        }
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

    }

    @Override
    protected void onResume()
    {
        DebugLog.logInfo(logTag, "onResume begin");
        super.onResume();
        // Creates and takes a screen-bright wake lock only when none is held, which pairs each
        // acquire with the release in onPause.
        if (wakeLock == null)
        {
            PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            wakeLock.acquire();
        }
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStop()
    {
        DebugLog.logInfo(logTag, "onStop begin");
        super.onStop();

    }


    @Override
    protected void onDestroy()
    {
        DebugLog.logInfo(logTag, "onDestroy begin");
        DebugLog.logDebug("WebViewURLAd", "onDestroy");
        // The WebView is torn down and nulled first. Removing every callback and message on
        // progressHandler then stops the self-reposting tip runnable and drops any queued encoder
        // messages.
        adWebView.removeAllViews();
        adWebView.destroy();
        adWebView = null;
        webViewReady = false;
        progressHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

        // Stops screen-state callbacks after the activity has torn down.
        screenMonitor.release();
        if (adView != null) {
            adView.destroy();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        DebugLog.logInfo(logTag, "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);
    }


    private void resetLayout()
    {
    }

    /**
     * Clamps the value to the total before lifting a zero total to 1. For example, (150, 100)
     * shows 100%, (37, 50) shows 74% by integer math 3700 / 50, and (5, 0) first clamps to 0 and
     * then shows 0 of 1, so 0%.
     */
    private void updateProgress(int value, int total)
    {
        if (value > total)
        {
            value = total;
        }
        if (total == 0)
        {
            total = 1;
        }
        progressBar.setMax(total);
        progressBar.setProgress(value);
        progressText.setText(value * 100 / total + "%");
    }

    /**
     * Only the reverse editor starts an encoder from this screen; for other editor types, progress
     * and completion arrive only through exportHandler.
     */
    private void startExportIfReverse()
    {
        if (editorType.equals("video_reverse"))
        {
            this.startReverseEncode();
        }
    }

    private void onCancelRequested()
    {
        // If a stop is already in progress (stopEncoding true), further cancel requests are
        // ignored until the worker started by message 8 resets the flag.
        if (!EditorClipActivity.stopEncoding)
        {
            // A second request inside the two-second window marks the export done and asks
            // progressHandler to stop the encoder with message 8.
            if (backPressPending)
            {
                exportDone = true;
                if (!EditorClipActivity.stopEncoding)
                {
                    progressHandler.sendEmptyMessage(8);
                }
            }
            else
            {
                ResourceToastHelper.showWithDuration(appContext.getResources().getString(R.string.pressagain_stopexport), -1, Toast.LENGTH_LONG);

                // First request: shows a "press again to stop" toast and starts a thread that
                // keeps backPressPending true for two seconds, so a later press no longer counts
                // as a confirmation.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        backPressPending = true;
                        try
                        {
                            Thread.sleep(2000L);
                            backPressPending = false;
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Created on the main thread with the default constructor, so it runs on the main looper. It
     * receives encoder callbacks (5), completion (7), stop (8), no-space (9) and the tip rotation
     * tick (1000).
     */
    final Handler progressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Progress from the native reverse exporter: arg1 is the progress, arg2 the
                // maximum and obj a Boolean that is true once encoding succeeded. The value is
                // published to EditorClipActivity.progressValue even after a stop, but the bar is
                // updated only while encoding continues.
                case 5:
                    int progress = msg.arg1;
                    int max = msg.arg2;
                    boolean encodeSuc = ((Boolean)msg.obj).booleanValue();
                    EditorClipActivity.progressValue = progress;
                    if (!EditorClipActivity.stopEncoding)
                    {
                        updateProgress(progress, max);
                    }
                    // On success the temp file is moved to its final path and message 7 carries
                    // that path. A success that arrives after a stop was requested is ignored, so
                    // the cancel worker can delete the temp file.
                    if ((encodeSuc) && (!EditorClipActivity.stopEncoding))
                    {
                        FileUtils.moveFile(tempOutputFile, outputFile);
                        Message message = new Message();
                        message.what = 7;
                        message.obj = outputFile;
                        if (progressHandler != null)
                            progressHandler.sendMessage(message);
                    }
                    break;
                case 7:
                    // Clears exporting and logs a duration bucket. For example, start 0, end 0 and
                    // duration 45000 give 45000 ms, which falls in the 31 to 60 second bucket;
                    // ranges above 120000 ms log nothing.
                    exporting=false;
                    String outPutPath = (String)msg.obj;
                    int durationExport = (endTime==0? duration:endTime) - startTime;
                    if(durationExport > 0 && durationExport <= 30000) {
                        DebugLog.logInfo("cxs","OUTPUT_VIDEO_DURATION_1S_30S");
                    } else if(durationExport > 30000 && durationExport <= 60000) {
                        DebugLog.logInfo("cxs","OUTPUT_VIDEO_DURATION_31S_60S");
                    } else if(durationExport > 60000 && durationExport <= 90000) {
                        DebugLog.logInfo("cxs","OUTPUT_VIDEO_DURATION_61S_90S");
                    } else if(durationExport > 90000 && durationExport <= 120000) {
                        DebugLog.logInfo("cxs","OUTPUT_VIDEO_DURATION_91S_120S");
                    }
                    // Hands the output to onExportSuccess first, then finishes and clears any
                    // ShareActivity and TrimActivity still open, so going back doesn't return to
                    // the editing flow.
                    onExportSuccess(outPutPath);
                    if (ShareActivity.instance != null && !ShareActivity.instance.isFinishing()) {
                        ShareActivity.instance.finish();
                    }
                    ShareActivity.instance = null;
                    if (TrimActivity.instance != null && !TrimActivity.instance.isFinishing()) {
                        TrimActivity.instance.finish();
                    }
                    TrimActivity.instance = null;
                    break;
                case 8:
                    // stopEncoding is set on the main thread before the worker starts, so progress
                    // messages already queued stop updating the bar and can't trigger the move to
                    // the output path.
                    EditorClipActivity.stopEncoding = true;
                    DebugLog.logInfo("cxs","REVERSE_TOOLS_STOP_ENCODING");
                    tipsText.setText(getString(R.string.editor_clip_ff_stop_encode_tip) + "...");
                    // The abort loop polls Tools.isReverseIdle with 100 ms sleeps, so it runs on
                    // its own thread instead of blocking the main looper.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Keep aborting until the native transcoder reports it is idle
                                while (!Tools.isReverseIdle)
                                {
                                    DebugLog.logInfo(null, "ReverseVideo nativeVideoReverse delete file waitting....");
                                    Tools.nativeAbortTranscoding();
                                    Thread.sleep(100L);
                                }
                                // Only the timestamped temp file is deleted; a final output that
                                // already existed is left alone.
                                boolean deleteSuc = FileUtils.deleteFile(tempOutputFile);

                                // Flag resets and finishing run on the main thread through the
                                // handler, after the messages the encoder had already queued.
                                progressHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The flag is reset only after the transcoder has stopped and the
                                        // messages it sent before are handled, so a new export can start later.
                                        EditorClipActivity.stopEncoding = false;
                                        exporting = false;
                                        // Marks the export finished for ShareActivity, closes this
                                        // screen and finishes any open ShareActivity.
                                        ShareActivity.exportFinished = true;
                                        finish();
                                        if (ShareActivity.instance != null)
                                            if (!ShareActivity.instance.isFinishing()) {
                                                ShareActivity.instance.finish();
                                            }
                                        ShareActivity.instance = null;
                                    }
                                });
                                DebugLog.logInfo(null, "ReverseVideo delete file result:" + deleteSuc);

                            }
                            catch (Exception e) {}
                        }
                    }).start();
                    break;
                case 9:
                    // Reached when checkStorageSpace found too little space. The screen closes
                    // without encoding, and ShareActivity is finished and cleared as after a
                    // cancel.
                    ShareActivity.exportFinished = true;
                    finish();
                    if (ShareActivity.instance != null)
                        if (!ShareActivity.instance.isFinishing()) {
                            ShareActivity.instance.finish();

                    }
                    ShareActivity.instance = null;
                    break;
                case 1000:
                    // Without tips (any editor type but video_reverse) the tick does nothing.
                    // Otherwise it shows the current tip and advances; with four tips, index 4
                    // wraps back to 0 before use.
                    if (contextTexts == null) break;
                    if(textIndex>=contextTexts.length) textIndex =0;
                    contextText.setText(contextTexts[textIndex]);
                    textIndex++;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the main looper and receives pipeline events from ExportEventBus, where onCreate
     * registered it. Unlike progressHandler, it drives notifications and completion sharing.
     */
    final Handler exportHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case -1:
                    // An error text naming a hardware encoder class produces a toast saying the
                    // export switches to software encoding, followed by message 52, which only
                    // logs. Any other error text is only logged.
                    if (msg.obj != null)
                    {
                        String exInfo = (String)msg.obj;
                        DebugLog.logInfo(null, "FullScreenExportActivity exInfo:" + exInfo);
                        if (exInfo != null && (exInfo.contains("MediaCodecRecorder") || exInfo.contains("EncodeThread")))
                        {
                            ResourceToastHelper.showResId(R.string.export_hw_encoder_err_auto_change_to_sw);
                            DebugLog.logInfo("cxs", "HW_ENCODER_ERR");
                            HashMap<String, Object> deviceMap = new HashMap<>();
                            deviceMap.put("osVersion", DeviceInfo.getAndroidVersionName() + " " + DeviceInfo.getSdkVersion());
                            deviceMap.put("device", DeviceInfo.getModel());
                            deviceMap.put("cpuCommand", DeviceInfo.getCpuArchitecture());
                            deviceMap.put("cpuName", DeviceInfo.getCpuName());
                            deviceMap.put("cpuCoreNum", "" + DeviceInfo.getCpuCoreCount());
                            deviceMap.put("romMemory", "" + FileUtils.formatSize(Tools.getTotalStorageSize(1), 1073741824L));
                            deviceMap.put("screenWH", DeviceInfo.getScreenShortSide(appContext) + "*" + DeviceInfo.getScreenLongSide(appContext));
                            exportHandler.sendEmptyMessage(52);
                        }
                    }
                    break;
                case 21:
                    // The pipeline is prepared: the shared editor state becomes 4 and the export
                    // layout is made visible.
                    EditorStateHolder.setState(4);
                    exportLayout.setVisibility(View.VISIBLE);
                    DebugLog.logInfo("cxs", "FG_EXPORT_PREPARED");
                    break;
                case 22:
                {
                    // Progress updates are dropped unless an export is running, so late messages
                    // after completion or cancel don't move the bar.
                    if (exporting)
                    {
                        Bundle data = msg.getData();
                        exportStage = data.getInt("state");
                        int progress = data.getInt("progress");
                        DebugLog.logInfo(logTag, "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress);
                        // Share of the bar taken by encoding; the rest is muxing
                        float rate = 0.8F;
                        if (FxConfig.useFastMuxer)
                        {
                            rate = 0.95F;
                        }
                        DebugLog.logInfo(logTag, "FullScreenExportActivity rate:" + rate);
                        // Maps stage progress onto one bar. With rate 0.8, encoding at 50 shows
                        // 40, and muxing climbs from 80 toward the top. Other stage values pass
                        // through unchanged.
                        if (1 == exportStage)
                        {
                            progress = (int)((1.0F - rate) * progress) + (int)(100.0F * rate);
                        }
                        else if (exportStage == 0)
                        {
                            progress = (int)(rate * progress);
                        }
                        // The mapped percentage is cached as a string before the bar is updated,
                        // for readers outside this screen.
                        ExportProgressCache.getInstance().setProgress("" + progress);
                        updateProgress(progress, 100);
                        DebugLog.logInfo(null, "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress);
                        if (1 == exportStage || exportStage != 0) {}
                        // Notification updates happen only for background export or when export
                        // notifications are enabled; otherwise this branch ends after updating the
                        // bar.
                        if (!FxConfig.exportInBackground && !FxConfig.showExportNotification)
                        {
                            break;
                        }
                        // LyricItem serves as the notification payload: duration carries the
                        // percentage and artist carries the stage text, the output title while
                        // encoding or the muxer tip while muxing.
                        LyricItem item = new LyricItem();
                        item.title = getResources().getString(R.string.app_name);
                        item.duration = progress;
                        item.coverPath = "";
                        item.lyric = "";
                        if (1 == exportStage)
                        {
                            item.artist = getString(R.string.export_output_muxer_tip);
                        }
                        else if (exportStage == 0)
                        {
                            item.artist = appContext.getString(R.string.export_output_title);
                        }
                        // The notifier is created once, on the first update that needs it, and
                        // published on the application so that other code can reach it.
                        if (notifier == null)
                        {
                            notifier = new BadgeNotifier(appContext);
                            VideoEditorApplication.exportNotifier = notifier;
                        }
                        notifier.updateProgress(item, false);
                    }
                    break;
                }
                case 23:
                    // The progress notification is cleared before completion handling, then
                    // message 24 runs the completion steps.
                    if (notifier != null)
                    {
                        notifier.updateProgress(null, true);
                    }
                    exportDone = true;
                    exportHandler.sendEmptyMessage(24);
                    break;
                case 24:
                {
                    if (exportDone) {}
                    // With background export or notifications enabled and a notifier present,
                    // posts a final notification at 100% with the "complete" text and a category
                    // that names the studio screen.
                    if ((FxConfig.exportInBackground || FxConfig.showExportNotification) && notifier != null)
                    {
                        LyricItem item = new LyricItem();
                        item.title = getResources().getString(R.string.app_name);
                        item.duration = 100;
                        item.coverPath = "";
                        item.lyric = "";
                        item.artist = getResources().getString(R.string.export_output_complete);
                        item.category = "activity.MyStudioActivity";
                        notifier.updateProgress(item, false);
                    }
                    // Clears the global running and background flags so that a new export can
                    // start.
                    FxConfig.exportRunning = false;
                    exporting = false;
                    FxConfig.exportInBackground = false;
                    DebugLog.logInfo("cxs", "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
                    exportComplete = true;
                    // The pending path is read before it is cleared two lines below. Anything that
                    // reads EditorStateHolder.lastOutputPath after this point sees null.
                    resultPath = EditorStateHolder.lastOutputPath;
                    // Records the export with a "has title" flag, which is false unless shareTitle
                    // has been set.
                    VideoEditorApplication.getInstance().recordExport(resultPath, !TextUtils.isEmpty(shareTitle), saveMode);
                    EditorStateHolder.lastOutputPath = null;
                    // Routes the finished file by shareChannel. Code 0 opens ShareActivity; the
                    // other codes launch a send intent. Codes 3, 4, 5, 6, 7 and 11 require a
                    // paramResolveInfo extra on the launching intent.
                    switch (shareChannel)
                    {
                        // Opens ShareActivity with the path and export flags, then finishes this
                        // screen.
                        case 0:
                        {
                            Log.e("PPPPP", "Jump ShareActivity.class 555");
                            Intent intent = new Intent();
                            intent.setClass(appContext, ShareActivity.class);
                            intent.putExtra("path", resultPath);
                            intent.putExtra("exporttype", "4");
                            intent.putExtra("isDraft", true);
                            intent.putExtra("enableads", true);
                            intent.putExtra("export2share", true);
                            intent.putExtra("shareChannel", shareChannel);
                            VideoEditorApplication.shareState = 0;
                            appContext.startActivity(intent);
                            ((Activity) appContext).finish();
                            EditorStateHolder.lastOutputPath = null;
                            break;
                        }
                        case 15:
                            break;
                        // Sends to a fixed messaging-app component named in the code, but only if
                        // the path is an existing regular file.
                        case 2:
                        {
                            if (resultPath != null) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                File videoPathFile = new File(resultPath);
                                if (videoPathFile != null && videoPathFile.exists() && videoPathFile.isFile()) {
                                    intent.setType("video/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoPathFile));
                                    startActivity(intent);
                                }
                            }
                            break;
                        }
                        // Sends to the activity described by the ResolveInfo in the launching
                        // intent, again only when the file exists.
                        case 3:
                        {
                            ResolveInfo resolveInfo = getIntent().getParcelableExtra("paramResolveInfo");
                            if (resultPath != null) {
                                ActivityInfo activity = resolveInfo.activityInfo;
                                ComponentName comp = new ComponentName(activity.applicationInfo.packageName, activity.name);
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                intent.setComponent(comp);
                                File videoPathFile = new File(resultPath);
                                if (videoPathFile != null && videoPathFile.exists() && videoPathFile.isFile()) {
                                    intent.setType("video/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoPathFile));
                                    startActivity(intent);
                                }
                            }
                            break;
                        }
                        case 4:
                        {
                            ResolveInfo resolveInfo = getIntent().getParcelableExtra("paramResolveInfo");
                            if (resultPath != null) {
                                Intent intent = new Intent();
                                ActivityInfo activity = resolveInfo.activityInfo;
                                intent.setComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                File videoPathFile = new File(resultPath);
                                if (videoPathFile != null && videoPathFile.exists() && videoPathFile.isFile()) {
                                    intent.setType("video/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoPathFile));
                                    startActivity(intent);
                                }
                            }
                            break;
                        }
                        // Like code 3, but it skips the file check and adds fixed title, subject
                        // and text extras.
                        case 5:
                        {
                            ResolveInfo resolveInfo = getIntent().getParcelableExtra("paramResolveInfo");
                            if (resultPath != null) {
                                Uri uri = Uri.fromFile(new File(resultPath));
                                ActivityInfo activity = resolveInfo.activityInfo;
                                ComponentName cn = new ComponentName(activity.applicationInfo.packageName, activity.name);
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                intent.setComponent(cn);
                                intent.putExtra(Intent.EXTRA_TITLE, "Title");
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                intent.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(intent);
                            }
                            break;
                        }
                        // Inserts a MediaStore row for the path to get a content Uri. If the
                        // insert returns null, it looks up an existing row with queryVideoUri. If
                        // both fail, it shows an error toast and sends nothing.
                        case 6:
                        {
                            ContentValues values = new ContentValues(4);
                            values.put(MediaStore.Video.Media.DATE_ADDED, Long.valueOf(System.currentTimeMillis() / 1000L));
                            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            DebugLog.logInfo("cxs", "share path = " + resultPath);
                            values.put(MediaStore.Video.Media.DATA, resultPath);
                            Uri uri = appContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            if (uri == null) {
                                String u = queryVideoUri(appContext, resultPath);
                                if (u == null) {
                                    ResourceToastHelper.showWithDuration(appContext.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
                                    DebugLog.logInfo("cxs", "SHARE_VIA_YOUTUBE_FAIL");
                                    break;
                                }
                                uri = Uri.parse(u);
                            }
                            ActivityInfo activityinfo = ((ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo")).activityInfo;
                            ComponentName name = new ComponentName(activityinfo.applicationInfo.packageName, activityinfo.name);
                            Intent it = new Intent(Intent.ACTION_SEND);
                            it.setType("video/*");
                            it.setComponent(name);
                            it.putExtra(Intent.EXTRA_TITLE, "Title");
                            it.putExtra(Intent.EXTRA_SUBJECT, "Created by SampleApp:http://sampleapp.example/free");
                            it.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                            it.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(it);
                            break;
                        }
                        // Sends through a fixed chat-app component named in the code with a plain
                        // file Uri; it still reads paramResolveInfo from the intent.
                        case 8:
                        {
                            Uri uriLine = Uri.fromFile(new File(resultPath));
                            ActivityInfo activityLine = ((ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo")).activityInfo;
                            ComponentName cLine = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                            Intent itLine = new Intent(Intent.ACTION_SEND);
                            itLine.setType("video/*");
                            itLine.setComponent(cLine);
                            itLine.putExtra(Intent.EXTRA_TITLE, "Title");
                            itLine.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            itLine.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                            itLine.putExtra(Intent.EXTRA_STREAM, uriLine);
                            startActivity(itLine);
                            break;
                        }
                        // Sends through another fixed component named in the code, with the same
                        // title, subject and text extras.
                        case 9:
                        {
                            Uri uriWhatsapp = Uri.fromFile(new File(resultPath));
                            ComponentName cWhatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                            Intent itWhatsapp = new Intent(Intent.ACTION_SEND);
                            itWhatsapp.setType("video/*");
                            itWhatsapp.setComponent(cWhatsapp);
                            itWhatsapp.putExtra(Intent.EXTRA_TITLE, "Title");
                            itWhatsapp.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            itWhatsapp.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                            itWhatsapp.putExtra(Intent.EXTRA_STREAM, uriWhatsapp);
                            startActivity(itWhatsapp);
                            break;
                        }
                        // Builds a send intent with an smsto: data Uri, the file name as subject
                        // and a localized message body.
                        case 10:
                        {
                            File videoFile = new File(resultPath);
                            Intent itSms = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
                            itSms.putExtra("subject", videoFile.getName());
                            itSms.setType("video/*");
                            itSms.putExtra("body", appContext.getResources().getString(R.string.send_to_friend_sms));
                            itSms.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                            startActivity(itSms);
                            break;
                        }
                        // Sends to the ResolveInfo target with only text and stream extras.
                        case 11:
                        {
                            ResolveInfo resolveInfo = getIntent().getParcelableExtra("paramResolveInfo");
                            Uri uriTwitter = Uri.fromFile(new File(resultPath));
                            ActivityInfo activityTwitter = resolveInfo.activityInfo;
                            ComponentName cTwitter = new ComponentName(activityTwitter.applicationInfo.packageName, activityTwitter.name);
                            Intent itTwitter = new Intent(Intent.ACTION_SEND);
                            itTwitter.setType("video/*");
                            itTwitter.setComponent(cTwitter);
                            itTwitter.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                            itTwitter.putExtra(Intent.EXTRA_STREAM, uriTwitter);
                            startActivity(itTwitter);
                            break;
                        }
                        // Has no component or data Uri, so the system resolves any app that
                        // accepts a video send.
                        case 13:
                        {
                            File videoFile1 = new File(resultPath);
                            Intent itMsg = new Intent(Intent.ACTION_SEND);
                            itMsg.putExtra("subject", videoFile1.getName());
                            itMsg.setType("video/*");
                            itMsg.putExtra("body", appContext.getResources().getString(R.string.send_to_friend_sms));
                            itMsg.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile1));
                            startActivity(itMsg);
                            break;
                        }
                        // Any target except the one package named in the code gets a direct
                        // file-Uri send. That package goes through the MediaStore insert and
                        // lookup, like code 6.
                        case 7:
                        {
                            ResolveInfo resolveInfo = getIntent().getParcelableExtra("paramResolveInfo");
                            Uri uriShare = Uri.fromFile(new File(resultPath));
                            if (!resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                                DebugLog.logDebug("shareDefault", "packageName" + resolveInfo.activityInfo.packageName + "name" + resolveInfo.activityInfo.name);
                                Intent itShare = new Intent(Intent.ACTION_SEND);
                                itShare.setType("video/*");
                                itShare.putExtra(Intent.EXTRA_STREAM, uriShare);
                                itShare.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                                itShare.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                                        resolveInfo.activityInfo.name));
                                startActivity(itShare);
                                break;
                            }
                            ContentValues valuesShareYoutube = new ContentValues(4);
                            valuesShareYoutube.put(MediaStore.Video.Media.DATE_ADDED, Long.valueOf(System.currentTimeMillis() / 1000L));
                            valuesShareYoutube.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            DebugLog.logInfo("cxs", "share path = " + resultPath);
                            valuesShareYoutube.put(MediaStore.Video.Media.DATA, resultPath);
                            Uri uriResultShareYoutubeUri = appContext.getContentResolver()
                                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, valuesShareYoutube);
                            if (uriResultShareYoutubeUri == null) {
                                String uriStr = queryVideoUri(appContext, resultPath);
                                if (uriStr == null) {
                                    ResourceToastHelper.showWithDuration(appContext.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
                                    DebugLog.logInfo("cxs", "SHARE_VIA_YOUTUBE_FAIL");
                                    break;
                                }
                                uriResultShareYoutubeUri = Uri.parse(uriStr);
                            }
                            ActivityInfo activityInfoShareYoutube = resolveInfo.activityInfo;
                            ComponentName nameShareYoutube = new ComponentName(
                                    activityInfoShareYoutube.applicationInfo.packageName,
                                    activityInfoShareYoutube.name);
                            Intent itShareYoutube = new Intent(Intent.ACTION_SEND);
                            itShareYoutube.setType("video/*");
                            itShareYoutube.setComponent(nameShareYoutube);
                            itShareYoutube.putExtra(Intent.EXTRA_TITLE, "Title");
                            itShareYoutube.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            itShareYoutube.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                            itShareYoutube.putExtra(Intent.EXTRA_STREAM, uriResultShareYoutubeUri);
                            startActivity(itShareYoutube);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // Only logged; sent after the hardware-encoder error above.
                case 52:
                    DebugLog.logInfo(null, "Export FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED received~");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rotates the view clockwise to 270 degrees around its centre in 10 ms and keeps the end
     * state, so the view effectively snaps to that angle.
     */
    public void showAnimation(View view){
        //顺时针旋转
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 270f,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        //动画时间
        rotateAnimation.setDuration(10);
        //播放完后停留在结束位置上
        rotateAnimation.setFillAfter(true);
        //开始执行动画
        view.startAnimation(rotateAnimation);
    }


    private void startReverseEncode()
    {
        // Resets the shared progress and stop flags before checking storage, so a stop left over
        // from an earlier run can't suppress this run's progress messages.
        EditorClipActivity.progressValue = 0;
        EditorClipActivity.stopEncoding = false;
        exporting = true;
        // The storage check also sets tempDir, tempOutputFile, outputFile and the target size, so
        // it must run before the exporter is called.
        int state = checkStorageSpace();
        if (state == 1)
        {
            if ((startTime == 0) && (endTime == 0)){
                // The exporter gets progressHandler as its callback target; case 5 there reads
                // arg1, arg2 and a Boolean obj. It writes into tempOutputFile inside tempDir at
                // the computed target size.
                Tools.startReverseExport((Activity)appContext,progressHandler, inputPaths, tempOutputFile, 0, 0,1, targetWidth, targetHeight, this.tempDir, true);
            }
            else{
                Tools.startReverseExport((Activity)appContext, progressHandler, inputPaths, tempOutputFile, startTime, endTime, 1, targetWidth, targetHeight, this.tempDir, true);
            }
        }
        else if (state == 0)
        {
            DebugLog.logInfo("cxs","REVERSE_ENCODE_FILE_EXIST");
            Message message = new Message();
            message.what = 7;
            message.obj = outputFile;
            if (progressHandler != null)
                progressHandler.sendMessage(message);
        }
        else if (state == 2)
        {
            DebugLog.logInfo("cxs","REVERSE_ENCODE_NO_SPACE");
            Message message = new Message();
            message.what = 9;
            message.obj = outputFile;
            if (progressHandler != null)
                progressHandler.sendMessage(message);
        }
        else if (state == 3)
        {
            DebugLog.logInfo("cxs","REVERSE_ENCODE_TOO_SHORT");
        }
        else if (state == 4)
        {
            DebugLog.logInfo("cxs","REVERSE_ENCODE_TRANSCOING");
            ResourceToastHelper.showResId(R.string.loading_shuffle_ad_toast);
        }
    }

    // Returns 1 to start encoding, 0 if the output already exists, 2 if there is not enough space, 4 while a transcode is running
    private int checkStorageSpace()
    {
        String fileName;
        // The busy check comes before any paths are built, so a concurrent transcode leaves the
        // path fields untouched.
        if (!Tools.isReverseIdle)
        {
            return 4;
        }
        tempDir = StoragePaths.getTmpDir(3);
        FileUtils.ensureDir(tempDir);
        // Without a preset path, the name is built from the source base name and the trim values.
        // For base name clip, duration 45000, start 1000 and end 6000 this gives
        // clip_reversevideo_45000_1000_6000_0.mp4. Because of that, the same trim of the same
        // source finds the earlier file at the exists check below.
        if (TextUtils.isEmpty(outputFile))
        {
            String outputDir = StoragePaths.getOutputDirPath(3);
            FileUtils.ensureDir(StoragePaths.getAppRootDir());
            FileUtils.ensureDir(outputDir);
            String oldFileName = FileUtils.stripExtension(FileUtils.getFileName(this.oldPath));
            fileName = oldFileName + "_reversevideo_" + this.duration + "_" + this.startTime + "_" + this.endTime + "_" + "0" + ".mp4";
            outputFile = outputDir + fileName;
        }
        else
        {
            fileName = FileUtils.getFileName(outputFile);
        }
        String timeStamp = TimeUtil.formatDate(TimeUtil.now(), false);
        // The temp name contains the full output name, extension included, followed by an
        // underscore, the timestamp and another .mp4.
        tempOutputFile = tempDir + fileName + "_" + timeStamp + ".mp4";
        DebugLog.logInfo("REVERSE", "outFilePath:" + outputFile);
        DebugLog.logInfo("REVERSE", "outFilePathTmp:" + tempOutputFile);
        DebugLog.logInfo("REVERSE", "reverseTempDir:" + tempDir);
        // An existing output returns 0 before any size or space work, so a repeated request reuses
        // the earlier file.
        if (FileUtils.fileExists(outputFile))
        {
            return 0;
        }
        compressed = false;
        Bundle trimBundle = this.getIntent().getBundleExtra("trim_bundle");
        int compressWidth = trimBundle.getInt("compressWidth", 0);
        int compressHeight = trimBundle.getInt("compressHeight", 0);
        // Works on the long and short sides first. For example, 1920x1080 becomes width 1920 and
        // height 1080, and 1080x1920 becomes the same pair, which the branch below tells apart.
        targetWidth = Math.max(compressHeight, compressWidth);
        targetHeight = Math.min(compressHeight, compressWidth);
        if (targetWidth >= 1280)
        {
            // When the long side is the width, the width becomes 1280 and the height scales with
            // it: 1920x1080 gives 1280 and 1280*1080/1920 = 720. For 1366x768 the height is
            // 983040/1366 = 719, rounded down to a multiple of 8, so 712. A portrait 1080x1920
            // instead gets height 1280 and width 720.
            if (targetWidth == compressWidth)
            {
                targetWidth = 1280;
                targetHeight = targetWidth * compressHeight / compressWidth;
                targetHeight -= targetHeight % 8;
            }
            else
            {
                targetHeight = 1280;
                targetWidth = targetHeight * compressWidth / compressHeight;
                targetWidth -= targetWidth % 8;
            }
            compressed = true;
        }
        else
        {
            // Below 1280 on the long side, the compress size is used as it is.
            targetWidth = compressWidth;
            targetHeight = compressHeight;
        }
        // Estimated size of the reversed output in KB
        long needMemorySize = (long)(compressHeight * compressWidth * ((this.endTime - this.startTime) * 1.0F / 1000.0F) * 2.0F / 3.0F) / 1024L;
        // Slot 2 is checked when an external SD card is present, otherwise slot 1; the available
        // space is in KB.
        int slotId = VideoEditorApplication.hasExternalSd() ? 2 : 1;
        long mCurrentSaveSlotSize = Tools.getAvailableStorageKb(slotId);
        // For 1920x1080 over 10000 ms the estimate is 2073600 * 10 * 2 / 3 = 13824000, divided by
        // 1024 gives 13500 KB, which is compared with the free KB of the slot.
        if (needMemorySize > mCurrentSaveSlotSize)
        {
            // With a single card there is nothing to fall back on, so a toast shows the needed and
            // free KB and the method returns 2.
            if (!VideoEditorApplication.hasTwoSdCards)
            {
                ResourceToastHelper.showWithDuration("Only one sd card~" + getResources().getString(R.string.noenough_space_ex) + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + needMemorySize + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + mCurrentSaveSlotSize + " KB ", -1, 5000);
                return 2;
            }
            long targetSlotSize;
            int toast;
            int targetSlotId;
            // With two cards the other slot's free space is checked, and the warning text and slot
            // index for ShareActivity are picked to match.
            if (slotId == 1)
            {
                targetSlotSize = Tools.getAvailableStorageKb(2);
                toast = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                targetSlotId = 1;
            }
            else
            {
                targetSlotSize = Tools.getAvailableStorageKb(1);
                toast = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                targetSlotId = 0;
            }
            // If the other slot can't hold the estimate either, a toast shows both figures and the
            // method returns 2.
            if (needMemorySize >= targetSlotSize)
            {
                ResourceToastHelper.showWithDuration("Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + needMemorySize + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + targetSlotSize + " KB ", -1, 5000);
                return 2;
            }
            // Otherwise the temp directory is rebuilt, the user is warned through
            // ShareActivity.showSpaceWarning, and the method still returns 1, so encoding goes
            // ahead.
            tempDir = StoragePaths.getTmpDir(slotId);
            FileUtils.ensureDir(tempDir);
            FileUtils.ensureDir(StoragePaths.getAppRootDir());
            ShareActivity.showSpaceWarning(appContext, toast, targetSlotId);
        }
        return 1;
    }

    /**
     * Called from message 7 with the final path. It reports stats, finishes any open
     * EditorActivity, and then either returns to a calling app or records the export and routes
     * the file by shareChannel.
     */
    private void onExportSuccess(final String outPutPath){
        reportExportStats();
        DebugLog.logInfo("cxs","EXPORT_VIDEO_SUCCESS");
        DebugLog.logInfo(logTag, "EXPORT_VIDEO_SUCCESS---1");

            DebugLog.logInfo("cxs","EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
            DebugLog.logInfo(logTag, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");
            if (EditorActivity.instance != null) {
                EditorActivity.instance.finish();
                EditorActivity.instance = null;
            }

            resultPath = outPutPath;
            // When an external app started the editing, the path goes back to that app, this
            // screen finishes and the third-party bundle is reset. No share routing follows.
            if (VideoEditorApplication.getInstance().activeEditor != null) {
                ThirdPartUtil.returnToThirdPartApp(this, resultPath, 1, "video export ok");
                finish();
                ThirdPartUtil.resetThirdPartBundle(appContext);
            } else {
                // paramResolveInfo is read once here; codes 3, 4, 5, 6, 7 and 11 dereference it,
                // so the launching intent must carry it for those codes.
                ResolveInfo resolveInfo = getIntent().getParcelableExtra("paramResolveInfo");
                VideoEditorApplication.getInstance().recordExport(resultPath, !TextUtils.isEmpty(shareTitle), saveMode);
                new MediaScanner(appContext, new File(resultPath));
                MainActivity.mediaSelectionFlag = true;
                exportComplete = true;
                // Clears the shared output path so that a later completion in exportHandler
                // doesn't pick up this file.
                EditorStateHolder.lastOutputPath = null;

                switch (shareChannel) {
                    // Code 1 opens MyStudioActivity with the path, the source path and success
                    // flags, then finishes this screen. Code 0, which ShareActivity uses in
                    // exportHandler, has no case here.
                    case 1:
                    {
                        DebugLog.logInfo("PPPPP", "Jump ShareResultActivity 444");
                        Intent intent = new Intent();
                        intent.setClass(appContext, MyStudioActivity.class);

                        intent.putExtra("shareChannel", shareChannel);
                        intent.putExtra("export2share", true);
                        intent.putExtra("path", resultPath);
                        intent.putExtra("exportok", true);
                        intent.putExtra("oldPath", oldPath);
                        appContext.startActivity(intent);
                        ((Activity) appContext).finish();

                        break;
                    }
                    case 15:
                        break;
                    // Codes 2 to 13 repeat the exportHandler routing above for the same target
                    // codes.
                    case 2:
                        if (resultPath != null) {
                            Intent intentVideo = new Intent();
                            ComponentName componentName = new ComponentName(
                                    "com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareImgUI");
                            intentVideo.setComponent(componentName);
                            intentVideo.setAction(Intent.ACTION_SEND);
                            intentVideo.setType("video/*");
                            File videoPathFile = new File(resultPath);
                            if (videoPathFile != null
                                    && videoPathFile.exists()
                                    && videoPathFile.isFile()) {
                                intentVideo.setType("video/*");
                                Uri uri = Uri.fromFile(videoPathFile);
                                intentVideo.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(intentVideo);
                            }
                        }
                        break;
                    case 3:
                        if (resultPath != null) {
                            ActivityInfo activity = resolveInfo.activityInfo;
                            ComponentName comp = new ComponentName(
                                    activity.applicationInfo.packageName, activity.name);

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.setComponent(comp);

                            File videoPathFile = new File(resultPath);
                            if (videoPathFile != null && videoPathFile.exists() && videoPathFile.isFile()) {
                                intent.setType("video/*");
                                Uri uri = Uri.fromFile(videoPathFile);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(intent);
                            }
                        }
                        break;
                    case 4:
                        if (resultPath != null) {
                            Intent intent = new Intent();
                            ActivityInfo activity = resolveInfo.activityInfo;
                            ComponentName cn = new ComponentName(
                                    activity.applicationInfo.packageName, activity.name);
                            intent.setComponent(cn);
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("video/*");

                            File videoPathFile = new File(resultPath);
                            if (videoPathFile != null
                                    && videoPathFile.exists()
                                    && videoPathFile.isFile()) {
                                intent.setType("video/*");
                                Uri uri = Uri.fromFile(videoPathFile);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(intent);
                            }
                        }
                        break;
                    case 5:
                        if (resultPath != null) {
                            Uri uri = Uri.fromFile(new File(resultPath));
                            ActivityInfo activity = resolveInfo.activityInfo;
                            ComponentName cn = new ComponentName(
                                    activity.applicationInfo.packageName, activity.name);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.setComponent(cn);

                            intent.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent);
                        }

                        break;
                    case 6:
                        Uri tableUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        ContentValues values = new ContentValues(4);
                        values.put(MediaStore.Video.Media.DATE_ADDED, Long
                                .valueOf(System.currentTimeMillis() / 1000));
                        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        DebugLog.logInfo("cxs","share path = " + resultPath);
                        values.put(MediaStore.Video.Media.DATA, resultPath);
                        Uri uri = appContext.getContentResolver()
                                .insert(tableUri, values);
                        String u = null;
                        if (null == uri) {
                            u = queryVideoUri(appContext, resultPath);
                            if (u == null) {
                                ResourceToastHelper.showWithDuration(appContext.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
                                DebugLog.logInfo("cxs", "SHARE_VIA_YOUTUBE_FAIL");
                                // Returning here ends onExportSuccess; nothing follows the switch,
                                // so this acts like the break used in the other branches.
                                return;
                            }
                            uri = Uri.parse(u);

                        }
                        ActivityInfo activityinfo = resolveInfo.activityInfo;
                        ComponentName name = new ComponentName(
                                activityinfo.applicationInfo.packageName, activityinfo.name);
                        Intent it = new Intent(Intent.ACTION_SEND);
                        it.setType("video/*");
                        it.setComponent(name);
                        it.putExtra(Intent.EXTRA_TITLE, "Title");
                        it.putExtra(Intent.EXTRA_SUBJECT, "Created by SampleApp:http://sampleapp.example/free");
                        it.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                        it.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(it);
                        break;
                    case 8:
                        Uri uriLine = Uri.fromFile(new File(resultPath));
                        ComponentName cLine = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                        Intent itLine = new Intent(Intent.ACTION_SEND);
                        itLine.setType("video/*");
                        itLine.setComponent(cLine);
                        itLine.putExtra(Intent.EXTRA_TITLE, "Title");
                        itLine.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        itLine.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                        itLine.putExtra(Intent.EXTRA_STREAM, uriLine);
                        startActivity(itLine);

                        break;
                    case 9:
                        Uri uriWhatsapp = Uri.fromFile(new File(resultPath));
                        ComponentName cWhatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                        Intent itWhatsapp = new Intent(Intent.ACTION_SEND);
                        itWhatsapp.setType("video/*");
                        itWhatsapp.setComponent(cWhatsapp);
                        itWhatsapp.putExtra(Intent.EXTRA_TITLE, "Title");
                        itWhatsapp.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        itWhatsapp.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                        itWhatsapp.putExtra(Intent.EXTRA_STREAM, uriWhatsapp);
                        startActivity(itWhatsapp);
                        break;
                    case 10:
                        File videoFile = new File(resultPath);
                        Intent itSms = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
                        itSms.putExtra("subject", videoFile.getName());
                        itSms.setType("video/*");
                        itSms.putExtra("body", appContext.getResources().getString(R.string.send_to_friend_sms));
                        itSms.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                        startActivity(itSms);

                        break;
                    case 11:
                        Uri uriTwitter = Uri.fromFile(new File(resultPath));
                        ActivityInfo activityTwitter = resolveInfo.activityInfo;
                        ComponentName cTwitter = new ComponentName(activityTwitter.applicationInfo.packageName, activityTwitter.name);
                        Intent itTwitter = new Intent(Intent.ACTION_SEND);
                        itTwitter.setType("video/*");
                        itTwitter.setComponent(cTwitter);
                        itTwitter.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                        itTwitter.putExtra(Intent.EXTRA_STREAM, uriTwitter);
                        startActivity(itTwitter);
                        break;
                    case 13:
                        File videoFile1 = new File(resultPath);
                        Intent itMsg = new Intent(Intent.ACTION_SEND);
                        itMsg.putExtra("subject", videoFile1.getName());
                        itMsg.setType("video/*");
                        itMsg.putExtra("body", appContext.getResources().getString(R.string.send_to_friend_sms));
                        itMsg.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile1));
                        startActivity(itMsg);
                        break;
                    case 7:
                        Uri uriShare = Uri.fromFile(new File(resultPath));
                        if (!resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                            DebugLog.logDebug("shareDefault", "packageName" + resolveInfo.activityInfo.packageName + "name" + resolveInfo.activityInfo.name);
                            Intent itShare = new Intent(Intent.ACTION_SEND);
                            itShare.setType("video/*");
                            itShare.putExtra(Intent.EXTRA_STREAM, uriShare);
                            itShare.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                            itShare.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name));
                            startActivity(itShare);
                            break;
                        }
                        ContentValues valuesShareYoutube = new ContentValues(4);
                        valuesShareYoutube.put(MediaStore.Video.Media.DATE_ADDED, Long
                                .valueOf(System.currentTimeMillis() / 1000));
                        valuesShareYoutube.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        DebugLog.logInfo("cxs","share path = " + resultPath);
                        valuesShareYoutube.put(MediaStore.Video.Media.DATA, resultPath);
                        Uri uriResultShareYoutubeUri = appContext.getContentResolver()
                                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        valuesShareYoutube);
                        String uriStr = null;
                        if (null == uriResultShareYoutubeUri) {
                            uriStr = queryVideoUri(appContext, resultPath);
                            if (uriStr == null) {
                                ResourceToastHelper.showWithDuration(appContext
                                                .getResources().getString(R.string.share_info_error),
                                        -1, Toast.LENGTH_LONG);
                                DebugLog.logInfo("cxs",
                                        "SHARE_VIA_YOUTUBE_FAIL");
                                break;
                            }
                            uriResultShareYoutubeUri = Uri.parse(uriStr);

                        }
                        ActivityInfo activityInfoShareYoutube = resolveInfo.activityInfo;
                        ComponentName nameShareYoutube = new ComponentName(
                                activityInfoShareYoutube.applicationInfo.packageName,
                                activityInfoShareYoutube.name);
                        Intent itShareYoutube = new Intent(Intent.ACTION_SEND);
                        itShareYoutube.setType("video/*");
                        itShareYoutube.setComponent(nameShareYoutube);
                        itShareYoutube.putExtra(Intent.EXTRA_TITLE, "Title");
                        itShareYoutube.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        itShareYoutube.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                        itShareYoutube.putExtra(Intent.EXTRA_STREAM, uriResultShareYoutubeUri);
                        startActivity(itShareYoutube);

                        break;

                }
          }



    }
    /**
     * Looks up the MediaStore video row whose data column matches the path and returns the
     * collection Uri with the row id appended; for id 42 that is the collection string plus "/42".
     * It returns null when no row matches or the id is -1.
     */
    public static String queryVideoUri(Context context, String data) {
        String uriStr = null;
        final ContentResolver resolver = context.getContentResolver();
        try {
            final Uri uri = MediaStore.Video.Media.getContentUri("external");
            final String[] columns = new String[]{"_id"};
            final String whereClause = MediaStore.Video.Media.DATA + " LIKE ?";
            final String[] selectionArgs = new String[]{data};
            final Cursor cursor = resolver.query(uri, columns, whereClause, selectionArgs, null);
            // moveToFirst runs before the count check. With zero rows the cursor is closed and
            // null is returned without reading a column.
            cursor.moveToFirst();

            final int idx = cursor.getColumnIndex(columns[0]);
            DebugLog.logDebug("cxs", "columnIndex=" + idx);
            if (cursor.getCount() == 0) {
                cursor.close();
                uriStr = null;
            } else {
                final long id = cursor.getLong(idx);
                cursor.close();
                if (id != -1) {
                    uriStr = uri.toString() + '/' + id;
                } else {
                    uriStr = null;
                }
                DebugLog.logInfo("cxs","videoUriStr=" + uriStr);
            }
        } catch (Exception e) {
            ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
            DebugLog.logInfoWithContext("cxs", context, "SHARE_VIA_YOUTUBE_FAIL");

        }
        return uriStr;
    }
    /**
     * The runnable re-posts itself every 5 s for as long as the handler runs. onDestroy
     * removes it.
     */
    private void startTextRotation()
    {
        progressHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The tick is sent on the first run as well, so the first tip appears at once and
                // then changes every five seconds.
                Message message = new Message();
                message.what = 1000;
                progressHandler.sendMessage(message);
                progressHandler.postDelayed(this, 5000L);
            }
        });
    }

    /**
     * Returns at once for an empty editorType. Otherwise it puts one success flag into a local
     * JSON object: trim and mp3 each get their own key, multi_trim and video_reverse get theirs,
     * and the compress editor or a compress_send source share one key.
     */
    private void reportExportStats()
    {
        if (editorType.equals(""))
        {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try
        {
            if (editorType.equals("trim"))
            {
                jsonObject.put("快速剪切导出成功", "是");
            }
            else if (editorType.equals("mp3"))
            {
                jsonObject.put("视频转MP3导出成功", "是");
            }
            else if (!(editorType.equals("compress")) && !(sourceType.equals("compress_send"))) {
                if (editorType.equals("multi_trim")) {
                    jsonObject.put("多段剪切导出成功", "是");
                } else if (editorType.equals("video_reverse")) {
                    jsonObject.put("倒放导出成功", "是");
                }
            }
            else {
                jsonObject.put("视频压缩导出成功", "是");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

}
