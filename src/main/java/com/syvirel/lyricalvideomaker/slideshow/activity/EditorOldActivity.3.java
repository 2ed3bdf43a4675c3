package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.ThirdPartUtil;
import com.syvirel.lyricalvideomaker.TransformParams;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.MSeekbarNew;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.PermissionUtil;
import com.syvirel.lyricalvideomaker.util.ProVersion;
import com.syvirel.lyricalvideomaker.util.TraceUtil;
import com.obsavel.videoeditor.activity.Tools;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.DraftBoxEntity;

/**
 * 编辑视频的activity
 */
public class EditorOldActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    public static int screenWidth;
    public static Context appContext;
    public static EditorOldActivity instance;
    public static int[] labelResIds = {R.string.music_preload_loacal, R.string.effectnone};
    public static Intent launchIntent = null;
    public static int clipIndex = 0;
    public static int clipOffset = 0;
    private String loadType;
    private MSeekbarNew timelineSeekBar;
    private Button actionButton;
    private Handler uiHandler;
    //活动ID
    private int contestId;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private String editorMode;
    private PowerManager.WakeLock wakeLock;
    //是否刚进入activity
    private boolean created;
    private boolean fromEditorChoose;
    private String outputPath;
    private int ordinal;
    private int applyThemeId;
    private boolean clipDeleted;
    float touchX;
    float touchY;
    SeekBar seekBar;

    private class EditorEventListener implements EventListener {
        @Override
        public void deliver(Event event) {
            switch (event.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshAdapterTheme2();
                    break;

                default:
                    break;
            }
        }

    }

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
            VideoEditorApplication.getInstance().initFolders();
            VideoEditorApplication.getInstance();
            VideoEditorApplication.loadConfig();
            TraceUtil.trace("EditorActivity onCreate before:");
            created = true;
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
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
            }

            Tools.prepare();
            appContext = this;


            String isOne_clip = getIntent().getStringExtra("isone_clip");
            DebugLog.logInfo("cxs", "one_clip=" + isOne_clip);
            if (!TextUtils.isEmpty(isOne_clip)) {
                editorMode = isOne_clip;
            }
            contestId = getIntent().getIntExtra("contest_id", 0);
            applyThemeId = getIntent().getIntExtra("apply_new_theme_id", 0);
            outputPath = getIntent().getStringExtra("name");

            ordinal = getIntent().getIntExtra("ordinal", 0);

            //如果draftboxentity为空，直接传递serializableImgData，完成视频预览
            if (mediaDatabase == null) {

                mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
            }

            if (mediaDatabase != null && !TextUtils.isEmpty(mediaDatabase.load_type)) {
                loadType = mediaDatabase.load_type;
            } else {
                loadType = getIntent().getStringExtra("load_type");
            }
            fromEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);
            //默认没有来自删除素材的页面
            clipDeleted = getIntent().getBooleanExtra("isClipDel", false);
            if (mediaDatabase == null && !loadMediaFromIntent()) {

                return;
            }
            setContentView(R.layout.editor_activity_new);
            // background type: 1 white, 2 black, 3 GPU, 4 and above an entry of the color list
            if (mediaDatabase == null) {
                FxConfig.frameRate = 2;
                FxConfig.defaultId = -16777216;
            } else {
                //如果mediaDatabase中含有信息，判断是否来自于EditorChoose页面
                if (fromEditorChoose) {
                    mediaDatabase.background_color = FxConfig.frameRate;
                } else {
                    if (mediaDatabase.background_color == 0) {
                        mediaDatabase.background_color = 2;
                        FxConfig.frameRate = 2;
                    } else {
                        FxConfig.frameRate = mediaDatabase.background_color;
                    }
                }

                if (FxConfig.frameRate == 1) {
                    FxConfig.defaultId = -1;
                    FxConfig.useGpu = false;
                } else if (FxConfig.frameRate == 2) {
                    FxConfig.defaultId = -16777216;
                    FxConfig.useGpu = false;
                } else if (FxConfig.frameRate == 3) {
                    FxConfig.defaultId = -16777216;
                    FxConfig.useGpu = true;
                } else {
                    TransformParams xParam = (TransformParams) VideoEditorApplication.getInstance().getBackgroundColorList().get(FxConfig.frameRate - 4);
                    FxConfig.defaultId = getResources().getColor(xParam.x);
                    FxConfig.useGpu = false;
                }
            }

            if (applyThemeId > 0) {
                applyThemeMusic(applyThemeId);
            }

            initEditor();
            initViews();

            String projectFolderName = StoragePaths.getDir(3);
            File sdfolder = new File(projectFolderName);
            if (!sdfolder.exists()) {
                sdfolder.mkdirs();
            }
            if (mediaDatabase != null) {
                timelineSeekBar.setList(mediaDatabase);
                mediaDatabase.setCurrentClip(0);
                currentClip = mediaDatabase.getCurrentClip();
            }

            clipIndex = 0;
            clipOffset = 0;

            TraceUtil.trace("EditorActivity onCreate after:");
            selectTab3(2, false);
            selectTab3(1, false);
            selectTab3(3, false);
            selectTab3(0, true);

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

            if (draftBoxEntity == null && mediaDatabase != null) {
                saveProject();
            }

            DebugLog.logInfo("TimeTag", "EditorActivity.onCreate end");
        }
    }


    protected boolean loadMediaFromIntent() {

        Intent intent = getIntent();
        loadType = "image/video";
        if (intent.getIntExtra("fileScanOpenType", 0) == 1) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("momentImages");
            applyBackground(mediaDatabase.getFxThemeU3DEntity());
            return true;
        }

        String action = intent.getAction();
        if (action == null) {
            return abortLoading();
        }
        if (FxConfig.retryCount == 0) {
            ((VideoEditorApplication) getApplicationContext()).loadFxResources();
        }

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

                if (input_files_path == null || input_files_path.size() == 0) {
                    return abortLoading();
                }

                if (output_dir_path == null) {
                    output_dir_path = StoragePaths.getDir(3);

                } else {
                    String new_output_dir_path = FileUtils.normalizeDirPath(output_dir_path);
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
                        case 0:
                            break;
                        case 1:
                            ResourceToastHelper.showResId(R.string.too_big_video);
                            statusCode = -2;
                            errorMessage = "video export error, video is too big";
                            break;
                        case 2:
                            ResourceToastHelper.showResId(R.string.unregnizeformat);
                            statusCode = -4;
                            errorMessage = "video export error,unsupported video format";
                            DebugLog.logInfo("cxs", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            break;
                        case 3:
                            ResourceToastHelper.showResId(R.string.unregnizeformat);
                            statusCode = -4;
                            errorMessage = "video export error,unsupported video format";
                            DebugLog.logInfo("cxs", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            break;
                        case 4:
                            statusCode = -4;
                            errorMessage = "video export error,unsupported video format";
                            ResourceToastHelper.showResIdWithDuration(R.string.exceed_cliplimit, -1, 1);
                            break;
                        case 5:
                            ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, 1);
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

                                ResourceToastHelper.showResIdWithDuration(R.string.exceed_cliplimit, -1, 1);
                                break;
                            case 5:
                                if ("image".equals(loadType)) {
                                    ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, 1);
                                } else if ("video".equals(loadType)) {
                                    ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, 1);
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
                        ResourceToastHelper.showResIdWithDuration(R.string.exceed_cliplimit, -1, 1);
                        return abortLoading();
                    case 5:
                        if ("image".equals(loadType)) {
                            ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, 1);
                        } else if ("video".equals(loadType)) {
                            ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, 1);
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
                    ResourceToastHelper.showResIdWithDuration(R.string.exceed_cliplimit, -1, 1);
                    return abortLoading();
                case 5:
                    if ("image".equals(loadType)) {
                        ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, 1);
                    } else if ("video".equals(loadType)) {
                        ResourceToastHelper.showResIdWithDuration(R.string.add_video_format, -1, 1);
                    }
                    return abortLoading();
                case 6:
                    showPurchaseDialog();
                    return false;
                default:
                    break;
            }
        }
        ResourceToastHelper.showWithDuration(getResources().getString(R.string.unvailable_video), -1, 1);
        return abortLoading();
    }

    private boolean abortLoading() {
        VideoEditorApplication.returnToMain(this);
        return false;
    }

}
