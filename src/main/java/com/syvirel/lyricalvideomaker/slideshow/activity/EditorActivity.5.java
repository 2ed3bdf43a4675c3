package com.syvirel.lyricalvideomaker.slideshow.activity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.ads.AdUnitIds;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.model.ColorItem;
import com.syvirel.lyricalvideomaker.ThirdPartUtil;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.MSeekbarNew;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.PermissionUtil;
import com.syvirel.lyricalvideomaker.util.TraceUtil;
import com.syvirel.lyricalvideomaker.util.ProVersion;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.obsavel.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;
import org.dradelor.videoeditor.database.DraftBoxEntity;

import java.io.File;
import java.util.ArrayList;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        PopupMenu.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    public static int appResolvedFlag = 0;
    public static Context appContext;
    public static EditorActivity instance;
    public static Intent launchIntent = null;


    public static int editorMode = 0;
    public static int editorSubMode = 0;
    boolean isDragging2;

    private Handler uiHandler2;
    private String mediaType;
    int cropLeft;
    public static int[] labelResIds = {
            R.string.music_preload_loacal, R.string.effectnone
    };
    private VoiceClipService voiceclipservice;


    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private String lastStateTag;
    private RadioGroup modeRadioGroup;


    private boolean isPreparing;
    private Button mWatermarkButton;
    private String editType;
    private int layerCount;
    private int contestId;
    private int selectedLayer;
    private String projectName;
    private boolean hasPendingTrim;
    private LinearLayout adContainer2;
    private MSeekbarNew progressSeekBar;
    private PowerManager.WakeLock wakeLock = null;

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

            VideoEditorApplication.getInstance().initEditorEnvironment();
            VideoEditorApplication.getInstance().loadMaterials();
            VideoEditorApplication.getInstance().initStaticState();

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
                FxConfig.frameRate = 2;
                FxConfig.defaultId = Color.BLACK;
            } else {
                if (hasPendingTrim)
                    mediaDatabase.background_color = FxConfig.frameRate;
                else {
                    if (mediaDatabase.background_color == 0) {
                        mediaDatabase.background_color = 2;
                        FxConfig.frameRate = 2;
                    } else {
                        FxConfig.frameRate = mediaDatabase.background_color;
                    }
                }

                if (FxConfig.frameRate == 1) {
                    FxConfig.defaultId = Color.WHITE;
                    FxConfig.useGpu = false;
                } else if (FxConfig.frameRate == 2) {
                    FxConfig.defaultId = Color.BLACK;
                    FxConfig.useGpu = false;
                } else if (FxConfig.frameRate == 3) {
                    FxConfig.defaultId = Color.BLACK;
                    FxConfig.useGpu = true;
                } else {
                    FxConfig.defaultId = getResources().getColor(
                            ((ColorItem) VideoEditorApplication.getInstance().getBackgroundColorList()
                                    .get(FxConfig.frameRate - (4)))
                                    .colorResId);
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
            FxConfig.frameRate = 2;
            applyBackgroundColor();

        }
    }


    private class EditorEventListener implements EventListener {
        @Override
        public void deliver(Event ev) {
            switch (ev.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemeAdapter();
                    break;
                default:
                    break;
            }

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
                                                case 0:

                                                    break;
                                                case 1:
                                                    ResourceToastHelper.showResId(
                                                            R.string.too_big_video);
                                                    returnStatus = -2;
                                                    errorString = "video export error, video is too big";
                                                    break;
                                                case 2:
                                                    ResourceToastHelper.showResId(
                                                            R.string.unregnizeformat);
                                                    returnStatus = -4;
                                                    errorString = "video export error,unsupported video format";
                                                    DebugLog.logInfo("cxs",
                                                            "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                                    break;
                                                case 3:
                                                    ResourceToastHelper.showResId(
                                                            R.string.unregnizeformat);
                                                    returnStatus = -4;
                                                    errorString = "video export error,unsupported video format";
                                                    DebugLog.logInfo("cxs",
                                                            "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                                    break;
                                                case 4:
                                                    returnStatus = -4;
                                                    errorString = "video export error,unsupported video format";
                                                    ResourceToastHelper.showResIdWithDuration(
                                                            R.string.exceed_cliplimit,
                                                            -1, 1);
                                                    break;
                                                case 5:
                                                    ResourceToastHelper.showResIdWithDuration(
                                                            R.string.add_video_format, -1,
                                                            1);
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

                            ResourceToastHelper.showResIdWithDuration(
                                    R.string.exceed_cliplimit, -1, 1);
                            break;
                        case 5:

                            if ("image".equals(mediaType)) {
                                ResourceToastHelper.showResIdWithDuration(
                                        R.string.add_video_format, -1,
                                        1);
                            } else if ("video".equals(mediaType)) {
                                ResourceToastHelper.showResIdWithDuration(
                                        R.string.add_video_format, -1,
                                        1);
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
                                case 0:
                                    return true;
                                case 1:
                                    ResourceToastHelper.showResId(R.string.too_big_video);
                                    return isUpgradeRequired();
                                case 2:
                                    ResourceToastHelper.showResId(R.string.unregnizeformat);
                                    DebugLog.logInfo("cxs",
                                            "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                    return isUpgradeRequired();
                                case 3:
                                    ResourceToastHelper.showResId(R.string.unregnizeformat);
                                    DebugLog.logInfo("cxs",
                                            "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                    return isUpgradeRequired();
                                case 4:
                                    ResourceToastHelper.showResIdWithDuration(
                                            R.string.exceed_cliplimit, -1, 1);
                                    return isUpgradeRequired();
                                case 5:
                                    if ("image".equals(mediaType)) {
                                        ResourceToastHelper.showResIdWithDuration(
                                                R.string.add_video_format, -1, 1);
                                    } else if ("video".equals(mediaType)) {
                                        ResourceToastHelper.showResIdWithDuration(
                                                R.string.add_video_format, -1, 1);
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
                        case 0:
                            return true;
                        case 1:

                            ResourceToastHelper.showResId(R.string.too_big_video);
                            return isUpgradeRequired();
                        case 2:

                            ResourceToastHelper.showResId(R.string.unregnizeformat);
                            DebugLog.logInfo("cxs", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            return isUpgradeRequired();
                        case 3:

                            ResourceToastHelper.showResId(R.string.unregnizeformat);
                            DebugLog.logInfo("cxs", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            return isUpgradeRequired();
                        case 4:

                            ResourceToastHelper.showResIdWithDuration(
                                    R.string.exceed_cliplimit, -1, 1);
                            return isUpgradeRequired();
                        case 5:

                            if ("image".equals(mediaType)) {
                                ResourceToastHelper.showResIdWithDuration(
                                        R.string.add_video_format, -1, 1);
                            } else if ("video".equals(mediaType)) {
                                ResourceToastHelper.showResIdWithDuration(
                                        R.string.add_video_format, -1, 1);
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

        ResourceToastHelper.showWithDuration(getResources().getString(R.string.unvailable_video), -1, 1);

        return isUpgradeRequired();
    }

}
