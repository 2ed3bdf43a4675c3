/*
 * Runs one full-screen video export. It sizes an OpenGL render view and the encoded video from
 * intent extras and the screen, starts rendering the first time the window gains focus, and then
 * reacts to pipeline messages on a single main-thread Handler. Those messages drive the progress
 * ring and an optional notification, and they fall back from hardware to software encoding when an
 * encoder error is reported. At the end, a stopped run deletes its output and reopens the editor,
 * while a finished run is recorded and passed to the screen or share target chosen by the
 * shareChannel extra. Much of the state lives in static fields of FxConfig, DisplayConfig and
 * EditorStateHolder, so the output-mode flags are reset both at export end and in onDestroy.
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
import android.opengl.GLES20;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.bean.LyricItem;
import com.syvirel.lyricalvideomaker.effect.BadgeNotifier;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.fileio.MediaScanner;
import com.syvirel.lyricalvideomaker.ads.AdUnitIds;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.CrashReporter;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.util.ExportEventBus;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.ScreenStateMonitor;
import com.obsavel.videoeditor.activity.Tools;

import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.RenderMode;
import hl.productor.player.DisplayConfig;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.stagex.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Activity that owns a single export run. The handler is created while the object is constructed,
 * so it uses the main thread's looper. It is given to ExportEventBus, to the render view wrapper
 * and to the renderer, so pipeline events and this class's own follow-up messages are all handled
 * in order on the main thread.
 */
public class FullScreenExportActivity extends BaseActivity {

    /**
     * Static reference, assigned to the newly created activity in onCreate.
     */
    public static FullScreenExportActivity instance = null;

    private RelativeLayout exportLayout;
    private ProgressBar progressBar;
    private TextView progress_text;
    private TextView tv_export_tips;

    private Button bt_export_cancel;
    private Button bt_export_backstage;

    private String[] textfullcontexts;
    /**
     * Index of the next tip that message 1000 shows. It wraps back to zero once it reaches the
     * length of textfullcontexts.
     */
    private int tipIndex = 0;

    private String tag = "FullScreenExportActivity";

    private RelativeLayout rl_fx_openglview;
    /**
     * Render view wrapper. It is created in initViews and released and nulled by message 24, which
     * is why message 52 and the end handling check it for null before using it.
     */
    private DisplayConfig glView = null;

    private ScreenStateMonitor screenMonitor;

    /**
     * Built once by startExport. Its non-null value also keeps startExport from building a second
     * renderer.
     */
    private FxDataManager exportRenderer = null;

    private MediaDatabase mediaDatabase = null;
    private Context context = null;
    /**
     * Set by initViews and cleared on the first focus gain, so the export starts once, after the
     * window has been shown.
     */
    private boolean needsInit = false;

    /**
     * Created lazily by the first progress update in background or hardware-encoding mode, and
     * also published as VideoEditorApplication.exportNotifier.
     */
    private BadgeNotifier progressNotifier = null;

    /**
     * Set to true when the run is stopped, by cancelExport or by message 23. Message 24 reads it
     * to choose between deleting the output and returning to the editor (true) or treating the run
     * as a success (false), and clears it on the first path.
     */
    private boolean exportCompleted = false;
    /**
     * True from startExport until message 24. Progress messages that arrive while it is false are
     * ignored.
     */
    private boolean isFxExporting = false;
    /**
     * Phase taken from each progress message. 0 means encoding and 1 means muxing. The phase
     * decides both how raw progress maps onto the ring and what cancelExport aborts.
     */
    private int exportState = 0;
    /**
     * Comes from the exportvideoquality extra and defaults to 1. Qualities 2 and 3 keep
     * FxConfig.exportShortSide as the short side, 3 also shows the 1080p tip, and the value is
     * passed to beginOutput.
     */
    private int exportQuality = 1;

    /**
     * True for two seconds after the first cancel press. A cancel press while it is true performs
     * the abort.
     */
    private boolean isAbortionActivated = false;

    /**
     * Kept current by the ScreenStateMonitor listener registered in onCreate.
     */
    private boolean screenIsOn = true;
    private boolean focusRequested = false;
    private boolean isInFocus = true;

    private int fileNum = 0;

    private int fileNumTotal = 0;
    private boolean fileNumChanged = false;

    /**
     * Comes from the shareChannel extra and defaults to 0. After a successful export, message 24
     * uses it to pick the next screen or the share intent to send.
     */
    private int shareChannel = 0;
    /**
     * Parsed from the string extra exporttype when that extra is present, and left at -1
     * otherwise.
     */
    private int exportType = -1;
    private String editorType = "";
    String instagramUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.instagram.android";
    String youtubeUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.google.android.youtube";
    String facebookUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.facebook.katana";
    String whatsappUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=jp.naver.line.android";

    String wechatUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";

    /**
     * Comes from the name extra. It becomes the render view's output name, and whether it is empty
     * is recorded with the finished export.
     */
    private String exportName = "";
    private int ordinal = 0;

    boolean abortionInProgress = false;

    /**
     * Single dispatcher for the export. Codes -1, 21, 22, 23, 24 and 52 come from the pipeline or
     * from this handler itself; 1000 is the tip timer. Cases that send further messages, such as
     * 23 to 24 and -1 to 52, queue them, so the follow-up runs after the current case returns.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Error report whose text is in msg.obj. Only a text that names one of the two
                // encoder classes triggers the retry below; any other text is only logged.
                case -1:
                    if (null != msg.obj) {
                        String exInfo = (String) msg.obj;
                        DebugLog.logInfo(null, "FullScreenExportActivity exInfo:" + exInfo);
                        if (exInfo != null) {
                            if (exInfo.contains("MediaCodecRecorder") || exInfo.contains("EncodeThread")) {
                                ResourceToastHelper.showResId(com.syvirel.lyricalvideomaker.R.string.export_hw_encoder_err_auto_change_to_sw);
                                DebugLog.logInfo("cxs", "HW_ENCODER_ERR");

                                HashMap errorLogParams = new HashMap<>();
                                errorLogParams.put("osVersion", DeviceInfo.getAndroidVersionName() + " "
                                        + DeviceInfo.getSdkVersion());
                                errorLogParams.put("device", DeviceInfo.getModel());
                                errorLogParams.put("cpuCommand", DeviceInfo.getCpuArchitecture());
                                errorLogParams.put("cpuName", DeviceInfo.getCpuName());
                                errorLogParams.put("cpuCoreNum", "" + DeviceInfo.getCpuCoreCount());
                                errorLogParams.put("romMemory", ""
                                        + FileUtils.formatSize(Tools.getTotalStorageSize(1), 1073741824L));
                                errorLogParams.put(
                                        "screenWH",
                                        DeviceInfo.getScreenShortSide(FullScreenExportActivity.this.context)
                                                + "*" + DeviceInfo.getScreenLongSide(
                                                FullScreenExportActivity.this.context));

                                // First fall back to CBR; if already CBR, switch to software encoding.
                                if (FxConfig.getVideoRateControlId() != 2) {
                                    // A first failure switches the rate control to id 2 and
                                    // retries. A failure that happens when the rate control is
                                    // already id 2 falls through to the software path in the else
                                    // branch.
                                    DebugLog.logInfo(tag, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                                    DebugLog.logInfo("cxs", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                                    FxConfig.setVideoRateControlId(2);
                                } else {
                                    // The hardware failure is stored in preferences for later
                                    // runs, the output background type is reset to 0, and the tip
                                    // counter grows by one for each fallback.
                                    VideoEditorPrefs.setHwEncoderErr(context, true);
                                    VideoEditorPrefs.setOutputBackgroundType(context, 0);
                                    VideoEditorPrefs.setHwEncoderErrTipCounter(context, VideoEditorPrefs.getHwEncoderErrTipCounter(context) + 1);
                                    // In hardware mode initViews did not attach the render view,
                                    // so it is attached here before software encoding takes over.
                                    // The check must run before videoHwEncodeEnable is cleared on
                                    // the next line.
                                    if (FxConfig.videoHwEncodeEnable) {
                                        rl_fx_openglview.addView(glView.getView());
                                    }
                                    FxConfig.videoHwEncodeEnable = false;
                                    FxConfig.videoSwEncodeForced = true;

                                    if (mediaDatabase != null) {
                                        // The switch to software encoding is also stored in the
                                        // draft, which is saved on a background thread.
                                        mediaDatabase.isSWEncodeMode = true;
                                        saveDraftAsync();
                                    }

                                }
                                // Both branches restart output through message 52 so that the
                                // changed encoder settings take effect.
                                handler.sendEmptyMessage(52);
                            }
                        }
                    }
                    break;

                case 21:
                    // Renderer ready: editor state 4 is set, the export layout is shown, and crash
                    // reporting starts recording with the view's render info.
                    EditorStateHolder.setState(4);
                    exportLayout.setVisibility(View.VISIBLE);
                    CrashReporter.getInstance().startExportRecord(glView.getRenderInfo(), 1);
                    DebugLog.logInfo("cxs", "FG_EXPORT_PREPARED");
                    break;

                case 22:
                    // Progress is counted only while an export runs, so a late message after
                    // message 24 changes nothing.
                    if (isFxExporting) {
                        Bundle bundle = msg.getData();
                        exportState = bundle.getInt("state");
                        int progress = bundle.getInt("progress");
                        DebugLog.logInfo(tag, "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:"
                                + progress);

                        // Share of the total progress taken by encoding; the rest is muxing.
                        float rate = 0.8f;
                        // Encoding takes a larger share of the ring when
                        // FxConfig.videoHwDecodeEncodeAsymutexEnable is set.
                        if (FxConfig.videoHwDecodeEncodeAsymutexEnable) {
                            rate = 0.95f;
                        }
                        DebugLog.logInfo(tag, "FullScreenExportActivity rate:" + rate);
                        // With rate 0.8, an encoding update of 100 maps to (int)(0.8 × 100) = 80.
                        // A muxing update of 0 maps to 0 + 80 = 80 and then climbs toward 100. The
                        // ring therefore stays in place when the phase changes.
                        if (1 == exportState) {
                            progress = (int) ((1 - rate) * progress) + (int) (100 * rate);
                        } else if (exportState == 0) {
                            progress = (int) (rate * progress);
                        }

                        CrashReporter.getInstance().updateExportProgress("" + progress);
                        updateProgress(progress);

                        DebugLog
                                .logInfo(null,
                                        "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:"
                                                + progress);

                        if (1 == exportState) {

                        } else if (exportState == 0) {

                        }

                        // A notification mirrors progress only in background export or
                        // hardware-encoding mode. LyricItem serves as its data holder: duration
                        // carries the percent and artist carries the phase text.
                        if (FxConfig.backgroundExportEnable || FxConfig.videoHwEncodeEnable) {
                            LyricItem bn = new LyricItem();
                            bn.title = getResources().getString(com.syvirel.lyricalvideomaker.R.string.app_name);
                            bn.duration = progress;
                            bn.coverPath = "";
                            bn.lyric = "";
                            if (exportState == 1) {
                                bn.artist = getString(com.syvirel.lyricalvideomaker.R.string.export_output_muxer_tip);
                            } else if (exportState == 0) {
                                bn.artist = context.getString(com.syvirel.lyricalvideomaker.R.string.export_output_title);
                            }
                            // The notifier is created on the first update and then reused for
                            // later updates and for the final message in case 24.
                            if (progressNotifier == null) {
                                progressNotifier = new BadgeNotifier(context);
                                VideoEditorApplication.exportNotifier = progressNotifier;
                            }
                            progressNotifier.updateProgress(bn, false);
                        }
                    }
                    break;

                case 23:
                    // Stop event. It finishes the notification, marks the run as stopped, and
                    // queues the end handling in message 24.
                    if (null != progressNotifier) {
                        progressNotifier.updateProgress(null, true);
                    }
                    exportCompleted = true;

                    handler.sendEmptyMessage(24);
                    break;

                case 24: {
                    // isDraftExportSuccessful is written only while it is still 0. A stopped run
                    // sets it to -1 and a finished run sets it to 1, and the draft is then saved
                    // off the main thread.
                    if (exportCompleted) {
                        if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                            mediaDatabase.isDraftExportSuccessful = -1;
                            saveDraftAsync();
                        }
                    } else {
                        if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                            mediaDatabase.isDraftExportSuccessful = 1;
                            saveDraftAsync();
                        }
                    }

                    // One second after this cleanup, the hardware encode and decode flags are
                    // restored from their backup values. This undoes any software fallback made
                    // for this run, so the next export starts from the saved settings.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.logInfo(tag,
                                    "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_encode_enable:"
                                            + FxConfig.videoHwEncodeEnable
                                            + " FxConfig.video_hw_encode_enable_bak:"
                                            + FxConfig.videoHwEncodeEnableBak);
                            FxConfig.videoHwEncodeEnable = FxConfig.videoHwEncodeEnableBak;
                            DebugLog.logInfo(tag,
                                    "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_decode_enable:"
                                            + FxConfig.videoHwDecodeEnable
                                            + " FxConfig.video_hw_decode_enable_bak:"
                                            + FxConfig.videoHwDecodeEnableBak);
                            FxConfig.videoHwDecodeEnable = FxConfig.videoHwDecodeEnableBak;
                        }
                    }, 1000);
                    CrashReporter.getInstance().reset();
                    // Shared encoder buffers are released, the GL colour and depth buffers are
                    // cleared, and the renderer goes back to preview mode before the render view
                    // is torn down.
                    VideoEncoder.ReleaseEncodingBuffer();
                    GLES20.glClearColor(0f, 0f, 0f, 1);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
                            | GLES20.GL_DEPTH_BUFFER_BIT);

                    FxRenderer.setRenderMode(RenderMode.Preview);

                    // The render view is taken out of export mode, released, detached and dropped.
                    // The render thread is released as well when this run was a background export.
                    if (null != glView) {
                        glView.setExporting(false);
                        glView.release();
                        rl_fx_openglview.removeView(glView.getView());

                        if (true == FxConfig.backgroundExportEnable && glView.getView() != null) {
                            HLRenderThread.release();
                        }
                        glView = null;
                    }

                    // Stopped run: the file at EditorStateHolder.lastOutputPath is deleted, and
                    // the output flags are cleared. The editor is then reopened with the same
                    // media database and the current draft, and this activity finishes.
                    if (exportCompleted) {
                        FileUtils.deleteFile(EditorStateHolder.lastOutputPath);

                        exportCompleted = false;
                        DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE",
                                "FX_STATE_VIDEO_EXPORT_END");
                        FxConfig.backgroundExportEnable = false;
                        DisplayConfig.outputMode = false;
                        DisplayConfig.outputStarted = false;
                        FxConfig.outputModeEnable = false;
                        DebugLog.logInfo(tag,
                                "Set MyView.outPutMode----7 = " + DisplayConfig.outputMode);
                        isFxExporting = false;

                        Intent intent = new Intent(FullScreenExportActivity.this,
                                EditorActivity.class);
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("draftboxentity", VideoEditorApplication.getInstance().getDraftBoxManager().getCurrentDraft());
                        startActivity(intent);
                        FullScreenExportActivity.this.finish();
                        if (!FxConfig.videoHwEncodeEnable) {
                            DebugLog.logInfo("cxs", "EXPORT_SW_FG_CANCEL");
                        } else {
                            DebugLog.logInfo("cxs", "EXPORT_HW_BG_CANCEL");
                        }

                    } else {
                        if (!FxConfig.videoHwEncodeEnable) {
                            DebugLog.logInfo("cxs", "EXPORT_SW_FG_SUCCESSFUL");
                        } else {
                            DebugLog.logInfo("cxs", "EXPORT_HW_BG_SUCCESSFUL");
                            // The first successful hardware export is remembered in preferences.
                            if (!VideoEditorPrefs.getHwEncoderSuccessful(context)) {
                                VideoEditorPrefs.setHwEncoderSuccessful(context, true);
                            }
                        }

                        // The notification is finished at 100 percent with the completion text.
                        // Its category holds the string naming the studio activity.
                        if ((FxConfig.backgroundExportEnable || FxConfig.videoHwEncodeEnable) && null != progressNotifier) {
                            LyricItem bn = new LyricItem();
                            bn.title = getResources().getString(com.syvirel.lyricalvideomaker.R.string.app_name);
                            bn.duration = 100;
                            bn.coverPath = "";
                            bn.lyric = "";
                            bn.artist = getResources().getString(
                                    com.syvirel.lyricalvideomaker.R.string.export_output_complete);

                            bn.category = "activity.MyStudioActivity";
                            progressNotifier.updateProgress(bn, false);
                        }

                        DisplayConfig.outputMode = false;
                        DisplayConfig.outputStarted = false;
                        FxConfig.outputModeEnable = false;
                        DebugLog.logInfo(tag, "Set MyView.outPutMode----8 = "
                                + DisplayConfig.outputMode);
                        isFxExporting = false;
                        FxConfig.backgroundExportEnable = false;

                        DebugLog.logInfo("cxs", "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
                        // The path is copied into exportPath before lastOutputPath is cleared. It
                        // is then recorded with whether a custom name was given and the ordinal,
                        // and handed to MediaScanner.
                        exportSucceeded = true;

                        exportPath = EditorStateHolder.lastOutputPath;
                        VideoEditorApplication.getInstance()
                                .recordExport(exportPath,
                                        !TextUtils.isEmpty(exportName), ordinal);

                        new MediaScanner(context, new File(exportPath));

                        EditorStateHolder.lastOutputPath = null;

                        // Channel 0 opens the share screen with the path, the media database, and
                        // the draft, ad and export flags, then finishes this activity. shareState
                        // is reset to 0 first.
                        if (shareChannel == 0) {
                            Log.e("PPPPP", "Jump ShareActivity.class 444");
                            Intent intent = new Intent();
                            intent.setClass(context, ShareActivity.class );
                            intent.putExtra("path", exportPath);
                            intent.putExtra("exporttype", "4");
                            intent.putExtra("date", mediaDatabase);
                            intent.putExtra("isDraft", true);
                            intent.putExtra("enableads", true);
                            intent.putExtra("export2share", true);
                            intent.putExtra("shareChannel", shareChannel);
                            VideoEditorApplication.shareState = 0;
                            context.startActivity(intent);
                            ((Activity) context).finish();

                            EditorStateHolder.lastOutputPath = null;
                        } else if (shareChannel == 1) {
                            // Channel 1 logs an analytics event and opens the studio screen with
                            // exportok set, then finishes this activity.
                            DebugLog.logInfo("PPPPP", "Jump ShareResultActivity 111");
                            Bundle params = new Bundle();
                            FirebaseAnalytics.getInstance(FullScreenExportActivity.this).logEvent("EXPORT_SUCCESS_OPENGL", params);
                            DebugLog.logInfo("PPPPP","EXPORT_SUCCESS_OPENGL");
                            Intent intent = new Intent();
                            intent.setClass(context, MyStudioActivity.class);
                            intent.putExtra("shareChannel", shareChannel);
                            intent.putExtra("export2share", true);
                            intent.putExtra("path", exportPath);
                            intent.putExtra("exportok", true);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        } else if (shareChannel == 15) {

                        } else if (shareChannel == 2) {
                            // Channel 2 sends the file to a fixed component in another package. It
                            // does so only when the path names an existing regular file.
                            if (exportPath != null) {
                                Intent item = new Intent();
                                ComponentName compoent = new ComponentName("com.tencent.mm",
                                        "com.tencent.mm.ui.tools.ShareImgUI");
                                item.setComponent(compoent);
                                item.setAction("android.intent.action.SEND");
                                item.setType("video/*");
                                final File file = new File(exportPath);
                                if (file != null && file.exists() && file.isFile()) {
                                    item.setType("video/*");
                                    final Uri uri = Uri.fromFile(file);
                                    item.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(item);
                                }
                            }
                        } else if (shareChannel == 3) {
                            // Channels 3, 4, 5 and 11 send the file to the activity named in the
                            // paramResolveInfo extra of this activity's own intent. Channels 3 and
                            // 4 first check that the file exists; channels 5 and 11 send the file
                            // uri unchecked.
                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra(
                                    "paramResolveInfo");
                            if (exportPath != null) {
                                ActivityInfo activityInfo = resolveInfo.activityInfo;
                                ComponentName componentName = new ComponentName(
                                        activityInfo.applicationInfo.packageName,
                                        activityInfo.name);
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                intent.setComponent(componentName);
                                final File file = new File(exportPath);
                                if (file != null && file.exists() && file.isFile()) {
                                    intent.setType("video/*");
                                    final Uri uri = Uri.fromFile(file);
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(intent);
                                }
                            }
                        } else if (shareChannel == 4) {
                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra(
                                    "paramResolveInfo");
                            if (exportPath != null) {
                                Intent intent = new Intent();
                                ActivityInfo activityInfo = resolveInfo.activityInfo;
                                intent.setComponent(new ComponentName(
                                        activityInfo.applicationInfo.packageName,
                                        activityInfo.name));
                                intent.setAction("android.intent.action.SEND");
                                intent.setType("video/*");
                                final File file = new File(exportPath);
                                if (file != null && file.exists() && file.isFile()) {
                                    intent.setType("video/*");
                                    final Uri uri = Uri.fromFile(file);
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(intent);
                                }
                            }
                        } else if (shareChannel == 5) {
                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra(
                                    "paramResolveInfo");
                            if (exportPath != null) {
                                // Here the stream uri is built with Uri.fromFile, so it carries
                                // a file scheme.
                                Uri uri = Uri.fromFile(new File(exportPath));
                                ActivityInfo activityInfo = resolveInfo.activityInfo;
                                ComponentName componentName = new ComponentName(
                                        activityInfo.applicationInfo.packageName,
                                        activityInfo.name);
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                intent.setComponent(componentName);
                                intent.putExtra(Intent.EXTRA_TITLE, "Title");
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                intent.putExtra(Intent.EXTRA_TEXT,
                                        "#reelcraftapp made with @reelcraftapp");
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(intent);
                            }
                        } else if (shareChannel == 6) {
                            // Channel 6 needs a content uri. It inserts the file into the external
                            // video table, and if the insert returns null it looks up an existing
                            // row by path. When both fail, a toast is shown and the break leaves
                            // the whole switch, so nothing is sent.
                            Uri uri = null;
                            ContentValues content = new ContentValues(4);
                            content.put(MediaStore.Video.Media.DATE_ADDED,
                                    System.currentTimeMillis() / 1000);
                            content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            DebugLog.logInfo("cxs", "share path = " + exportPath);
                            content.put(MediaStore.Video.Media.DATA, exportPath);
                            ContentResolver resolver = context.getContentResolver();
                            uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);

                            if (uri == null) {
                                String strUri = getVideoUriFromPath(context, exportPath);
                                if (strUri == null) {
                                    ResourceToastHelper.showWithDuration(
                                            context.getResources().getString(com.syvirel.lyricalvideomaker.R.string.share_info_error),
                                            -1, Toast.LENGTH_LONG);
                                    DebugLog.logInfo("cxs", "SHARE_VIA_YOUTUBE_FAIL");
                                    break;
                                } else {
                                    uri = Uri.parse(strUri);
                                }
                            }

                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra(
                                    "paramResolveInfo");

                            ActivityInfo activityInfo = resolveInfo.activityInfo;
                            ComponentName componentName = new ComponentName(
                                    activityInfo.applicationInfo.packageName,
                                    activityInfo.name);

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.setComponent(componentName);

                            intent.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Created by ReelCraft:http://reelcraft.example/free");
                            intent.putExtra(Intent.EXTRA_TEXT, "#reelcraftapp made with @reelcraftapp");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent);
                        } else if (shareChannel == 8) {
                            // Channels 8 and 9 send to fixed component names in other packages,
                            // with the hashtag text and placeholder title and subject.
                            Uri uri = Uri.fromFile(new File(exportPath));
                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra(
                                    "paramResolveInfo");
                            ActivityInfo activityInfo = resolveInfo.activityInfo;
                            ComponentName componentName = new ComponentName(
                                    "jp.naver.line.android",
                                    "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.setComponent(componentName);
                            intent.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent.putExtra(Intent.EXTRA_TEXT, "#reelcraftapp made with @reelcraftapp");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent);
                        } else if (shareChannel == 9) {
                            Uri uri = Uri.fromFile(new File(exportPath));
                            ComponentName componentName = new ComponentName("com.whatsapp",
                                    "com.whatsapp.ContactPicker");
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.setComponent(componentName);
                            intent.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent.putExtra(Intent.EXTRA_TEXT, "#reelcraftapp made with @reelcraftapp");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent);
                        } else if (shareChannel == 10) {
                            // Channel 10 builds a send intent with smsto: as its data, the file
                            // name as subject and a resource string as body. Channel 13 sends the
                            // same extras with no data uri and no component.
                            File file = new File(exportPath);
                            Intent sendIntent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
                            sendIntent.putExtra("subject", file.getName());
                            sendIntent.setType("video/*");
                            String body = context.getResources().getString(com.syvirel.lyricalvideomaker.R.string.send_to_friend_sms);
                            sendIntent.putExtra("body", body);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            startActivity(sendIntent);
                        } else if (shareChannel == 11) {
                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra(
                                    "paramResolveInfo");
                            final Uri uri = Uri.fromFile(new File(exportPath));
                            ActivityInfo activityInfo = resolveInfo.activityInfo;
                            ComponentName componentName = new ComponentName(
                                    activityInfo.applicationInfo.packageName,
                                    activityInfo.name);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.setComponent(componentName);
                            intent.putExtra(Intent.EXTRA_TEXT, "#reelcraftapp made with @reelcraftapp");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent);
                        } else if (shareChannel == 13) {
                            File file = new File(exportPath);
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.putExtra("subject", file.getName());
                            sendIntent.setType("video/*");
                            String body = context.getResources().getString(com.syvirel.lyricalvideomaker.R.string.send_to_friend_sms);
                            sendIntent.putExtra("body", body);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            startActivity(sendIntent);
                        } else if (shareChannel == 7) {
                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra(
                                    "paramResolveInfo");
                            final Uri uri = Uri.fromFile(new File(exportPath));
                            // Channel 7 takes the content-uri route of channel 6 only when the
                            // resolved package matches one name. Any other target receives the
                            // file uri and hashtag text directly.
                            if (resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                                Uri uri1 = null;
                                ContentValues content = new ContentValues(4);
                                content.put(MediaStore.Video.Media.DATE_ADDED,
                                        System.currentTimeMillis() / 1000);
                                content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                DebugLog.logInfo("cxs", "share path = " + exportPath);
                                content.put(MediaStore.Video.Media.DATA, exportPath);
                                ContentResolver resolver = context.getContentResolver();
                                uri1 = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);

                                if (uri1 == null) {
                                    String strUri = getVideoUriFromPath(context, exportPath);
                                    if (strUri == null) {
                                        ResourceToastHelper.showWithDuration(
                                                context.getResources().getString(com.syvirel.lyricalvideomaker.R.string.share_info_error),
                                                -1, Toast.LENGTH_LONG);
                                        DebugLog.logInfo("cxs", "SHARE_VIA_YOUTUBE_FAIL");
                                        break;
                                    } else {
                                        uri1 = Uri.parse(strUri);
                                    }
                                }

                                ActivityInfo activityInfo = resolveInfo.activityInfo;
                                ComponentName componentName = new ComponentName(
                                        activityInfo.applicationInfo.packageName,
                                        activityInfo.name);

                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                intent.setComponent(componentName);

                                intent.putExtra(Intent.EXTRA_TITLE, "Title");
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                intent.putExtra(Intent.EXTRA_TEXT, "#reelcraftapp made with @reelcraftapp");
                                intent.putExtra(Intent.EXTRA_STREAM, uri1);
                                startActivity(intent);
                            } else {
                                DebugLog.logDebug(
                                        "shareDefault",
                                        "packageName" + resolveInfo.activityInfo.packageName
                                                + "name" + resolveInfo.activityInfo.name);
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent.putExtra(Intent.EXTRA_TEXT, "#reelcraftapp made with @reelcraftapp");
                                intent.setComponent(new ComponentName(
                                        resolveInfo.activityInfo.packageName,
                                        resolveInfo.activityInfo.name));
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;

                case 52:
                    // Starts output with the chosen quality and export size. beginOutput runs on a
                    // new thread rather than on the handler's thread, and glView is checked
                    // because message 24 may already have released it.
                    DebugLog.logInfo(null,
                            "Export FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED received~");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != glView) {
                                DebugLog.logInfo(null,
                                        "Export BeginOutput start~");
                                glView.beginOutput(exportQuality, glExportWidth, glExportHeight);
                            }
                        }
                    }).start();
                    break;

                case 1000:
                    // With three tips, the texts shown go 0, 1, 2 and then the index wraps back to
                    // 0.
                    if (tipIndex >= textfullcontexts.length) {
                        tipIndex = 0;
                    }
                    fullContext_tv.setText(textfullcontexts[tipIndex]);
                    tipIndex ++;
                    break;
            }
        }
    };

    /**
     * The screen size comes from display metrics; onCreate can later treat it as rotated.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * On-screen size of the render view. It is fitted and possibly swapped to portrait in
     * onCreate.
     */
    private int glViewWidth;
    private int glViewHeight;
    /**
     * Size of the encoded video. It is passed to FxManager, to the renderer and to beginOutput.
     */
    private int glExportWidth;
    private int glExportHeight;

    /**
     * Success flag and final file path. Both are set in message 24 before the share step.
     */
    private boolean exportSucceeded = false;
    private String exportPath;

    /**
     * Held only while the activity is resumed.
     */
    private PowerManager.WakeLock wakelock = null;

    /**
     * Kept so that onDestroy can stop the tip rotation.
     */
    private Runnable textRotationRunnable = null;

    private PackageManager packageManager;
    private TextView fullContext_tv;
    private LinearLayout bannerLayout;
    private AdView adView;

    /**
     * Reads the export parameters, derives the view and export sizes, builds the views and watches
     * screen state. The export itself starts later, in onWindowFocusChanged.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        DebugLog.logInfo(tag, "onCreate begin");
        super.onCreate(arg0);
        context = this;
        instance = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From here on, ExportEventBus delivers its events to this activity's handler.
        ExportEventBus.getInstance().setHandler(handler);
        packageManager = getPackageManager();
        Intent intent = getIntent();

        mediaDatabase = (MediaDatabase) getIntent()
                .getSerializableExtra("serializableImgData");
        exportQuality = getIntent().getIntExtra("exportvideoquality", 1);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // When the editor did not pass a view size, the full screen size is used.
        glViewWidth = intent.getIntExtra("glViewWidth", screenWidth);
        glViewHeight = intent.getIntExtra("glViewHeight", screenHeight);
        shareChannel = intent.getIntExtra("shareChannel", 0);

        exportName = intent.getStringExtra("name");
        ordinal = intent.getIntExtra("ordinal", 0);

        String et = intent.getStringExtra("exporttype");
        if (et != null) {
            exportType = Integer.valueOf(et);
        }

        editorType = intent.getStringExtra("editorType");
        if (editorType == null) {
            editorType = "";
        }

        // Orientation is judged from the view size passed in, not from the device's current
        // orientation.
        boolean isLandscape = false;
        if (glViewWidth > glViewHeight) {
            isLandscape = true;
        }

        float glViewSideRate;
        int shortSide;
        boolean landscapeExport;
        int tempWidth;
        int tempHeight;

        // Fit the preview view into the screen and decide the orientation of the exported video.
        if (isLandscape) {
            glViewSideRate = (1.0f * glViewWidth) / glViewHeight;
            shortSide = FxConfig.exportShortSide;
            // For qualities 2 and 3 the configured short side is kept. Otherwise the short side is
            // chosen by the view's long/short ratio: under 1.3, under 1.7, or 1.7 and up. A
            // 1920x1080 view has a ratio of about 1.78 and takes FxConfig.shortSideWideRatio.
            if (exportQuality == 2 || exportQuality == 3) {
                shortSide = FxConfig.exportShortSide;
            } else {
                if (glViewSideRate < 1.3f) {
                    shortSide = FxConfig.shortSideNarrowRatio;
                } else if (glViewSideRate < 1.7f) {
                    shortSide =  FxConfig.shortSideMediumRatio;
                } else {
                    shortSide =  FxConfig.shortSideWideRatio;
                }
            }
            // The candidate export width is the short side times the ratio, cut down to a multiple
            // of 8. With a short side of 720 and a 1920/1080 ratio it is 1280.
            tempWidth = (int)(shortSide * glViewSideRate) / 8 * 8;
            tempHeight = (shortSide) / 8 * 8;
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // When that width exceeds the screen width, the screen is treated as rotated. For
            // example, a 1080x2340 screen becomes 2340x1080, and a 1920x1080 view is fitted into
            // it: 2340 × 1080 / 1920 = 1316 > 1080, so the view stays 1920x1080. isLandscape stays
            // true.
            if (tempWidth > screenWidth) {
                screenHeight = dm.widthPixels;
                screenWidth = dm.heightPixels;
                if (screenWidth * glViewHeight / glViewWidth > screenHeight) {
                    glViewWidth = glViewWidth * screenHeight / glViewHeight;
                    glViewHeight = screenHeight;
                } else {
                    glViewHeight = glViewHeight * screenWidth / glViewWidth;
                    glViewWidth = screenWidth;
                }
                landscapeExport = false;
            } else {
                // When the width fits, the view is fitted to the screen by whichever side limits
                // first. The export is flagged as landscape and isLandscape is cleared, so the
                // view keeps its landscape numbers.
                if (glViewWidth * screenHeight / glViewHeight > screenWidth) {
                    glViewHeight = glViewHeight * screenWidth / glViewWidth;
                    glViewWidth = screenWidth;
                } else {
                    glViewWidth = glViewWidth * screenHeight / glViewHeight;
                    glViewHeight = screenHeight;
                }
                isLandscape = false;
                landscapeExport = true;
            }
        } else {
            glViewSideRate = (1.0f * glViewHeight) / glViewWidth;
            shortSide = FxConfig.exportShortSide;
            if (exportQuality == 2 || exportQuality == 3) {
                shortSide = FxConfig.exportShortSide;
            } else {
                if (glViewSideRate < 1.3f) {
                    shortSide = FxConfig.shortSideNarrowRatio;
                } else if (glViewSideRate < 1.7f) {
                    shortSide =  FxConfig.shortSideMediumRatio;
                } else {
                    shortSide =  FxConfig.shortSideWideRatio;
                }
            }
            tempWidth = (int)(shortSide * glViewSideRate) / 8 * 8;
            tempHeight = (shortSide) / 8 * 8;
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            {
                {
                    // Portrait views are always fitted to the screen as it is. For a 1080x1920
                    // view on a 1080x2340 screen, 1080 × 2340 / 1920 = 1316 > 1080, so the height
                    // becomes 1920 × 1080 / 1080 = 1920 and the width becomes 1080.
                    if (glViewWidth * screenHeight / glViewHeight > screenWidth) {
                        glViewHeight = glViewHeight * screenWidth / glViewWidth;
                        glViewWidth = screenWidth;
                    } else {
                        glViewWidth = glViewWidth * screenHeight / glViewHeight;
                        glViewHeight = screenHeight;
                    }
                }
            }
            landscapeExport = false;

        }

        DebugLog.logInfo(tag, "onCreate formatExportSize befor glWidth:"
                + glViewWidth + " glHeight:" + glViewHeight);
        // Sizes within 16 pixels of 720x1280 or 1080x1920, in either orientation, snap to those
        // exact values. For example, 1080x1904 becomes 1080x1920.
        if (Math.abs(glViewWidth - 720) <= 16 && Math.abs(glViewHeight - 1280) <= 16) {
            glViewWidth = 720;
            glViewHeight = 1280;
        } else if (Math.abs(glViewHeight - 720) <= 16 && Math.abs(glViewWidth - 1280) <= 16) {
            glViewWidth = 1280;
            glViewHeight = 720;
        }
        if (Math.abs(glViewWidth - 1080) <= 16 && Math.abs(glViewHeight - 1920) <= 16) {
            glViewWidth = 1080;
            glViewHeight = 1920;
        } else if (Math.abs(glViewHeight - 1080) <= 16
                && Math.abs(glViewWidth - 1920) <= 16) {
            glViewWidth = 1920;
            glViewHeight = 1080;
        }
        DebugLog.logInfo(tag, "onCreate formatExportSize after glWidth:"
                + glViewWidth + " glHeight:" + glViewHeight);

        // The three cases: a rotated landscape run exports long by short and swaps the view to
        // short by long; a landscape export that fits keeps the view as it is and exports long by
        // short; a portrait run exports short by long.
        if (isLandscape) {
            glExportWidth = Math.max(glViewWidth, glViewHeight);
            glExportHeight = Math.min(glViewWidth, glViewHeight);

            glViewWidth = glExportHeight;
            glViewHeight = glExportWidth;

        } else if (landscapeExport) {
            glExportWidth = Math.max(glViewWidth, glViewHeight);
            glExportHeight = Math.min(glViewWidth, glViewHeight);
        } else {
            glExportHeight = Math.max(glViewWidth, glViewHeight);
            glExportWidth = Math.min(glViewWidth, glViewHeight);
        }

        setContentView(com.syvirel.lyricalvideomaker.R.layout.activity_fullscreen_export);
        // initViews reads the final view and export sizes, so it must run after the sizing above.
        initViews();

        screenMonitor = new ScreenStateMonitor(this);
        screenMonitor.register(new ScreenStateMonitor.ScreenStateListener() {

            @Override
            public void onScreenOn() {
                DebugLog.logInfo(tag, "onScreenOn");
                screenIsOn = true;
            }

            @Override
            public void onScreenOff() {
                DebugLog.logInfo(tag, "onScreenOff");
                screenIsOn = false;
            }
        });

        // The banner is loaded only when AdUnitIds.requestCode is 0. Otherwise its container is
        // hidden but still takes up its space.
        if (AdUnitIds.requestCode == 0) {
            bannerLayout = (LinearLayout) findViewById(com.syvirel.lyricalvideomaker.R.id.ly_banner);
            loadBannerAd(false);
        }else {
            bannerLayout = (LinearLayout) findViewById(com.syvirel.lyricalvideomaker.R.id.ly_banner);
            bannerLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the cancel button, so it too needs two presses within two seconds.
        cancelExport();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        DebugLog.logInfo(tag, "onWindowFocusChanged begin  hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        this.isInFocus = hasFocus;

        if (!hasFocus) {
            DebugLog.logInfo(tag, "onWindowFocusChanged-wh hasFocus == false");
        } else {
            // The export starts on the first focus gain after initViews. needsInit is cleared
            // first so that later focus changes, such as returning from another app, do not start
            // it again. The tip label and the progress ring are set up first.
            if (needsInit) {
                needsInit = false;
                setupExportInfoTip();
                updateProgress(0);
                startExport();
                DebugLog.logInfo(tag, "onWindowFocusChanged glWidth:"
                        + glView.getView().getWidth() + " glHeight:"
                        + glView.getView().getHeight() + " glExportWidth:"
                        + glExportWidth + " glExportHeight:" + glExportHeight);
            }
            focusRequested = false;
        }
    }

    /**
     * Creates the render view wrapper and the export UI and starts the tip rotation. It must run
     * after the sizes in onCreate are fixed.
     */
    private void initViews() {
        rl_fx_openglview = (RelativeLayout) findViewById(com.syvirel.lyricalvideomaker.R.id.rl_fx_openglview);
        needsInit = true;

        FxManager.init();

        glView = new DisplayConfig(this, handler);
        glView.setOutputName(exportName);
        RelativeLayout.LayoutParams glViewParam = new RelativeLayout.LayoutParams(
                glViewWidth,
                glViewHeight);
        glView.getView().setLayoutParams(glViewParam);
        glView.getView().setVisibility(View.VISIBLE);

        // The FX manager receives the export size, not the on-screen view size.
        FxManager.setScreenSize(glExportWidth, glExportHeight);
        // The render view is fully transparent, so the user sees the progress layout while frames
        // are drawn.
        glView.getView().setAlpha(0.0f);
        // Only software encoding attaches the view here. Hardware mode attaches it later only if
        // it falls back to software in message -1.
        if (!FxConfig.videoHwEncodeEnable) {
            rl_fx_openglview.addView(glView.getView());
        }

        exportLayout = (RelativeLayout) findViewById(com.syvirel.lyricalvideomaker.R.id.fm_export);
        progressBar = (ProgressBar) findViewById(com.syvirel.lyricalvideomaker.R.id.ProgressBar_circular);
        progressBar.setProgress(0);
        progress_text = (TextView) findViewById(com.syvirel.lyricalvideomaker.R.id.ProgressBar_circular_text);
        progress_text.setText((0) + "%");

        tv_export_tips = (TextView) findViewById(com.syvirel.lyricalvideomaker.R.id.tv_export_tips);

        if (exportQuality == 3) {
            ((TextView) findViewById(com.syvirel.lyricalvideomaker.R.id.tv_export_1080p_tips))
                    .setVisibility(View.VISIBLE);
        }

        bt_export_cancel = (Button) findViewById(com.syvirel.lyricalvideomaker.R.id.bt_export_cancel);

        bt_export_backstage = (Button) findViewById(com.syvirel.lyricalvideomaker.R.id.bt_export_backstage);
        bt_export_backstage.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        bt_export_backstage.getPaint().setAntiAlias(true);

        // The button that sends the user to the home screen is created and wired up but hidden.
        bt_export_backstage.setVisibility(View.GONE);

        View.OnClickListener exportListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mediaDatabase && null != mediaDatabase.getClipArray()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("片段数", mediaDatabase.getClipArray().size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both this button and Back go through cancelExport.
                cancelExport();
            }
        };
        bt_export_cancel.setOnClickListener(exportListener);

        bt_export_backstage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        });

        fullContext_tv = (TextView)findViewById(com.syvirel.lyricalvideomaker.R.id.tv_full_context);
        textfullcontexts = getResources().getStringArray(
                com.syvirel.lyricalvideomaker.R.array.text_full_context);

        // Queued after the tip array is loaded, so the first message 1000 finds textfullcontexts
        // set.
        startTextRotation();
    }

    /**
     * Shows the given string as a short toast and is marked for JavaScript access.
     */
    @JavascriptInterface
    public void add(String s){
        Toast.makeText(context, ""+s, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRestart() {
        DebugLog.logInfo(tag, "onRestart begin");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        DebugLog.logInfo(tag, "onStart begin");
        super.onStart();
    }

    @Override
    protected void onPause() {
        DebugLog.logInfo(tag, "onPause begin");
        // Paired with onResume: the bright-screen wake lock is held only between resume and pause,
        // and is taken again on each resume.
        if (null != wakelock) {
            wakelock.release();
            wakelock = null;
        }

        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        DebugLog.logInfo(tag, "onResume begin");
        super.onResume();
        // Taken only when no lock is held, so repeated resumes do not stack locks.
        if (null == wakelock) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            wakelock.acquire();
        }

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStop() {
        DebugLog.logInfo(tag, "onStop begin");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        DebugLog.logInfo(tag, "onDestroy begin");
        DebugLog.logDebug("WebViewURLAd","onDestroy");
        // Stops the tip timer, including any queued 1000 messages, and clears the output-mode
        // flags shared with the render classes, even when the export did not reach message 24.
        abortionInProgress = false;
        handler.removeCallbacks(textRotationRunnable);
        handler.removeMessages(1000);

        DisplayConfig.outputStarted = false;
        DisplayConfig.outputMode = false;
        FxConfig.outputModeEnable = false;
        DebugLog.logInfo(tag, "Set MyView.outPutMode----6 = " + DisplayConfig.outputMode);
        super.onDestroy();
        screenMonitor.unregister();


        // Restore the export size saved before a 1080p export.
        if (FxConfig.exportShortSide == 1080) {
            // After a 1080p export, the saved short and long sides are restored and their saved
            // copies are reset to 0. Nothing changes when either saved value is 0.
            if (FxConfig.savedExportShortSide != 0 && FxConfig.savedExportLongSide != 0) {
                FxConfig.exportShortSide = FxConfig.savedExportShortSide;
                FxConfig.exportLongSide = FxConfig.savedExportLongSide;
                FxConfig.savedExportShortSide = 0;
                FxConfig.savedExportLongSide = 0;
            }
        }
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DebugLog.logInfo(tag, "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only in debuggable builds. It shows a toggle whose label follows FxConfig.isAudioOn and
     * flips that setting on each click.
     */
    private void setupExportInfoTip() {
        if (Tools.isDebuggable(context)) {
            RelativeLayout mkashow_exportinfo_tiplay = (RelativeLayout) findViewById(com.syvirel.lyricalvideomaker.R.id.rl_show_exportinfo_tip);
            final TextView show_exportinfo_tip = (TextView) findViewById(com.syvirel.lyricalvideomaker.R.id.tv_show_exportinfo_tip);

            if (FxConfig.isAudioOn(context)) {
                show_exportinfo_tip.setText("关闭导出详情");
            } else {
                show_exportinfo_tip.setText("打开导出详情");
            }

            mkashow_exportinfo_tiplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isAudioEnable = FxConfig.isAudioOn(context);
                    boolean changeState = !isAudioEnable;
                    if (changeState) {
                        show_exportinfo_tip.setText("关闭导出详情");
                    } else {
                        show_exportinfo_tip.setText("打开导出详情");
                    }
                    FxConfig.setAudioOn(context, changeState);
                }
            });
            mkashow_exportinfo_tiplay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the ring and the percent label to the same already-mapped value, 0 to 100.
     */
    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        progress_text.setText(progress + "%");
    }

    /**
     * Output must be switched on and preview off on the view before the renderer is built, sized,
     * given the media database and reset. Message 21 then shows the export layout.
     */
    private void startExport() {
        if (null == exportRenderer) {
            glView.setPlayState(0, 1);
            glView.setPreviewEnabled(false);
            glView.setOutputEnabled(true);
            exportRenderer = new FxDataManager(this, glView, handler);
            exportRenderer.setOutputSize(glExportWidth, glExportHeight);
            exportRenderer.setMediaDatabase(mediaDatabase);
            exportRenderer.resetData(true, 0);
            isFxExporting = true;
            Message msg = new Message();
            msg.what = 21;
            handler.sendMessage(msg);
        }
    }

    // A first press only shows a tip; a second press within two seconds aborts the export.
    private void cancelExport() {
        // Second press within the window: the running phase is stopped. While muxing, the native
        // transcode is aborted. While encoding in software mode, the encoder is aborted. While
        // encoding in hardware mode, DisplayConfig.encodeFrameOk is cleared, and if
        // FxConfig.videoHwDecodeEncodeAsymutexEnable is set the transcode is also aborted and
        // EditorStateHolder.abortRequested is set.
        if (isAbortionActivated) {
            if (1 == exportState) {
                DebugLog.logInfo("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (exportState == 0) {
                if (!FxConfig.videoHwEncodeEnable) {
                    DebugLog.logInfo("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    DebugLog.logInfo("JNIMsg", "hw VideoEncoder.AbortEncode called");

                    DisplayConfig.encodeFrameOk = false;
                    DebugLog.logInfo(tag,
                            "Set encodeFrameIsNotEnded----9 = "
                                    + DisplayConfig.encodeFrameOk);
                    DebugLog.logInfo(tag, "video_hw_decode_encode_asymutex_enable:" + FxConfig.videoHwDecodeEncodeAsymutexEnable);

                    if (FxConfig.videoHwDecodeEncodeAsymutexEnable) {
                        VideoMuxer.nativeAbortTranscodingRunningInfo();
                        EditorStateHolder.abortRequested = true;
                    }
                }
            }
            // Marks the run as stopped, so when message 24 runs it deletes the output and returns
            // to the editor.
            exportCompleted = true;
            DebugLog.logInfo("cxs", "OUTPUT_STOP_EXPORTING");
        }
        else {
            ResourceToastHelper.showWithDuration(
                    context.getResources().getString(com.syvirel.lyricalvideomaker.R.string.stop_exporting_video_tip),
                    -1, Toast.LENGTH_LONG);
            // The timer thread opens the window by setting the flag, sleeps 2000 ms, and closes it
            // again.
            new Thread() {
                @Override
                public void run() {
                    isAbortionActivated = true;
                    try {
                        Thread.sleep(2000);
                        isAbortionActivated = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }

    /**
     * Rotates the view from 0 to 270 degrees about its centre over 10 ms and keeps the end
     * position.
     */
    public void showAnimation(View view) {
        RotateAnimation animation = new RotateAnimation(0.0f, 270.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(10);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Looks up a video row whose DATA column matches the path through LIKE. It returns the
     * external video content uri followed by a slash and the row id. It returns null when no row
     * matches, or after any exception, in which case a toast is shown.
     */
    public static String getVideoUriFromPath(final Context context,
                                             final String customPath) {
        ContentResolver contentResolver = context.getContentResolver();
        String uriStr = null;
        try {
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = { MediaStore.Video.Media._ID };
            String selection = MediaStore.Video.Media.DATA + " LIKE ?";
            String[] selectionArgs = { customPath };
            Cursor cursor = contentResolver.query(uri, projection, selection,
                    selectionArgs, null);
            cursor.moveToFirst();
            int idIndex = cursor
                    .getColumnIndex(projection[0]);
            DebugLog.logDebug("cxs","columnIndex=" + idIndex);
            if(cursor.getCount() == 0) {
            } else {
                long videoId = cursor.getLong(idIndex);
                cursor.close();
                if (videoId != -1) {
                    uriStr = uri.toString() + "/" + videoId;
                }
                DebugLog.logInfo("cxs", "videoUriStr=" + uriStr);
            }
        } catch (Exception e) {
            ResourceToastHelper.showWithDuration(context.getResources().getString(com.syvirel.lyricalvideomaker.R.string.share_info_error),
                    -1, Toast.LENGTH_LONG);
            DebugLog.logInfoWithContext("cxs", context,"SHARE_VIA_YOUTUBE_FAIL");
        }
        return uriStr;
    }

    /**
     * Saves the draft on a new thread. mediaDatabase is read when the thread runs, not when this
     * is called.
     */
    public void saveDraftAsync() {
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getDraftBoxManager().saveDraft(mediaDatabase);
            }
        }.start();
    }


    // Shows the next tip text every five seconds.
    private void startTextRotation() {
        textRotationRunnable = new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
                // Reposts itself every 5000 ms until onDestroy removes it.
                handler.postDelayed(this, 5000);
            }
        };
        handler.post(textRotationRunnable);
    }

    /**
     * false loads AdUnitIds.interstitialAdUnitBackup and true loads AdUnitIds.interstitialAdUnit.
     * A no-fill error reloads with true.
     */
    private void loadBannerAd(boolean isUseDefaultId){
        // A first call builds an AdView only when none exists yet, and a retry always builds a new
        // one.
        if (adView == null || isUseDefaultId) {
            adView = new AdView(this);
            if (isUseDefaultId == false){
                Log.e("ADMOB","Admob Banner initAdview:" + "NEW_BANNER_HIGH_ID");
                adView.setAdUnitId(AdUnitIds.interstitialAdUnitBackup);
            }
            else {
                Log.e("ADMOB","Admob Banner initAdview:" + "BANNER_ADMOB_ID");
                adView.setAdUnitId(AdUnitIds.interstitialAdUnit);
            }

            adView.setAdSize(AdSize.BANNER);
            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("ADMOB","Admob Banner onAdLoaded:");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.e("ADMOB", "Admob Banner onAdFailedToLoad:"+i);
                    Log.e("ADMOB", "Admob Banner ERROR_CODE_INTERNAL_ERROR is " + AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    Log.e("ADMOB", "Admob Banner ERROR_CODE_INVALID_REQUEST is " + AdRequest.ERROR_CODE_INVALID_REQUEST);
                    Log.e("ADMOB", "Admob Banner ERROR_CODE_NETWORK_ERROR is " + AdRequest.ERROR_CODE_NETWORK_ERROR);
                    Log.e("ADMOB", "Admob Banner ERROR_CODE_NO_FILL is " + AdRequest.ERROR_CODE_NO_FILL);
                    super.onAdFailedToLoad(i);
                    // No fill on the primary unit: retry with the default unit.
                    if (i == AdRequest.ERROR_CODE_NO_FILL){
                        Log.e("ADMOB", "Admob Banner onAdFailedToLoad: " + "Bingo! Switch to default ID");
                        loadBannerAd(true);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            };

            adView.setAdListener(adListener);
            // Any earlier AdView is removed from the banner layout before the new one is added and
            // loaded.
            bannerLayout.removeAllViews();
            bannerLayout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
            Log.e("ADMOB","Admob Banner addView and loadAd");
        }

    }
}
