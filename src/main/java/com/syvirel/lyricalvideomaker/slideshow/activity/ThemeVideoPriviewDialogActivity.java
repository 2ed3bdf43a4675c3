/*
 * Shows a material's preview video in a dialog-styled window and drives its download, pause,
 * resume and apply flow from a single button. onCreate reads the material and flags from the
 * Intent, picks a download endpoint by sort index, sizes the window and starts playback.
 * updateButtonState then turns the shared state map entry for this material into a button label
 * and a local downloadState. Button clicks branch on downloadState, while the update check and the
 * download callbacks from DownloadListener2 are posted as messages to checkMaterialUpdateHandler,
 * which changes the button and progress bar. A rating link pauses playback and reports the chosen
 * score from a background thread.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.fileio.ServerApi;
import com.syvirel.lyricalvideomaker.fileio.IoConstants;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadUtils;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.DisplayUtil;
import com.syvirel.lyricalvideomaker.tool.ProgressWheel;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.MaterialLauncher;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.syvirel.lyricalvideomaker.view.TextureVideoView;

import java.io.File;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

import com.calretor.community.request.RequestUtil;

/**
 * onCreate registers this activity as the application's download listener, so callbacks for any
 * material arrive here. Each callback compares the task's materialID with this material's id and
 * ignores tasks that do not match.
 */
public class ThemeVideoPriviewDialogActivity extends BaseActivity
implements OnClickListener, DownloadListener2 {

    private MusicMaterial material;
    private Button applyButton;
    private ProgressBar progressBar;
    private ImageButton closeButton;
    private ImageView previewIcon;
    private TextureVideoView videoView;
    private ProgressWheel progressWheel;
    private TextView nameView;
    /**
     * The button's current state as this screen sees it, written by updateButtonState, onClick and
     * the handler. onClick branches on it: 2 or 3 apply the material, 0 or 4 start an update check
     * and download, 1 pauses, and 5 resumes.
     */
    private int downloadState = 0;
    private String pageName;
    private Context context;
    private TextView ratingRateView;
    private View emptyView;
    /**
     * Base request URL chosen in onCreate by sort index. checkMaterialUpdate appends query
     * parameters straight after it, which is why the sort index 5 and 10 forms end with '?' and
     * the default form ends with '&'.
     */
    private String downloadUrl;
    /**
     * Read from the is_show_add_icon extra. For sort index 10 it chooses between the share and
     * apply labels, and it decides whether onClick sets result code 10.
     */
    public int showAddIcon = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_video_preview);
        pageName = getIntent().getStringExtra("pageName");
        // The extra is cast and used at once, so the caller must put a MusicMaterial under
        // "material"; if it is missing, the getSourcePath call below throws.
        material = (MusicMaterial)getIntent().getSerializableExtra("material");
        showAddIcon = getIntent().getIntExtra("is_show_add_icon", 0);

        emptyView = findViewById(R.id.empty_view);
        final String videoPath = material.getSourcePath();

        // Changes to these window attributes take effect only when setAttributes writes them back
        // further down.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.verticalMargin = 0.15f;

        FrameLayout videofm=(FrameLayout)findViewById(R.id.video_fm);
        int screenWidth = VideoEditorApplication.getScreenWidth(this, true); // 获取屏幕宽度（竖屏下的宽度）
        // The frame width is 17/20 of the portrait screen width minus 30 dp, and the height is
        // three quarters of that. For example, a 720 px width with 30 dp equal to 90 px gives 612
        // - 90 = 522 wide and 391 high after integer division.
        int lp_width = (screenWidth * 17/20) - DisplayUtil.dpToPx(this, 30.0F);
        int lp_height = lp_width *3/4;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(lp_width, lp_height);
        linearParams.gravity = Gravity.CENTER;
        // The fixed size is used only when the screen's pixel area is at most 384000; 480 by 800
        // is exactly 384000 and qualifies. Larger screens keep the layout's own frame size and the
        // visible empty view.
        if (screenWidth * VideoEditorApplication.screenHeight/*屏幕高度*/ <= 384000) {
            videofm.setLayoutParams(linearParams);
            emptyView.setVisibility(View.GONE);

        }
        context = this;

        // Sort indexes 5 and 10 use the zone host with their own paths, and every other index uses
        // the material URL.
        if (material.getSortIndex() == 5) {
            downloadUrl = ConfigServer.getZoneUrl() + "/themeClient/downloadMaterial.htm?";
        } else if (material.getSortIndex() == 10) {
            downloadUrl = ConfigServer.getZoneUrl() + "/fxClient/downloadMaterial.htm?";
        }else {
            downloadUrl = ConfigServer.getMaterialUrl() +"downMaterialItem&";
        }
        // Written after the sizing code, this applies the top gravity and the 15% vertical margin
        // set above.
        getWindow().setAttributes(lp);
        // The application keeps a single listener field, so opening this screen replaces whatever
        // listener was there before.
        VideoEditorApplication.getInstance().downloadListener = this;
        // initViews must run before updateButtonState and the player setup below, because they use
        // the views it finds.
        initViews();
        updateButtonState();


        videoView.setListener(new TextureVideoView.VideoPlayerListener() {
            @Override
            public void setOnCompletionListener() {
                DebugLog.logInfo("11111", "setOnCompletionListener 播放完成");
                // On completion the video is seeked to 0, started and paused at once, so it is
                // left paused at the start. The play icon returns, and tapping the video no longer
                // pauses it.
                videoView.seekTo(0);
                videoView.start();
                videoView.pause();
                previewIcon.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                videoView.setOnClickListener(null);
            }

            @Override
            public void setOnPreparedListener() {
                DebugLog.logInfo("11111", "setOnPreparedListener 开始播放");
                // Looping is turned off so that the completion callback above runs and resets the
                // preview.
                videoView.setLooping(false);
                videoView.start();
                previewIcon.setVisibility(View.INVISIBLE);
                progressWheel.setVisibility(View.GONE);
                // While the video plays, a tap on it pauses playback and shows the play icon
                // again. Tapping the icon resumes playback through videoPreviewClickListener.
                videoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        videoView.pause();
                        DebugLog.logInfo("11111", "videofm 点击暂停");
                        previewIcon.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError() {
                // After a playback error, the spinner is hidden and the play icon is shown so the
                // user can try again. The tap-to-pause handler is removed, and a toast reports the
                // error.
                progressWheel.setVisibility(View.GONE);
                previewIcon.setVisibility(View.VISIBLE);
                videoView.setOnClickListener(null);
                ResourceToastHelper.showResId(R.string.recomment_video_play_error);
            }
        });

        OnClickListener videoPreviewClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The data source is set only once; later taps resume the same player.
                if (!videoView.hasDataSource()) {
                    videoView.setDataSource(videoPath);
                }
                videoView.start();
                previewIcon.setVisibility(View.INVISIBLE);
                progressWheel.setVisibility(View.VISIBLE);
                // If the player is already prepared, the spinner is hidden at once. Otherwise
                // setOnPreparedListener hides it when playback begins.
                if (videoView.isPrepared()) {
                    progressWheel.setVisibility(View.GONE);
                }
                videoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        videoView.pause();
                        DebugLog.logInfo("11111", "videofm 点击暂停");
                        previewIcon.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    }
                });
            }
        };

        previewIcon.setOnClickListener(videoPreviewClickListener);

        // Playback starts automatically when the dialog opens, using the same steps as the play
        // icon's click handler.
        if (!videoView.hasDataSource()) {
            videoView.setDataSource(videoPath);
        }
        videoView.start();
        previewIcon.setVisibility(View.INVISIBLE);
        progressWheel.setVisibility(View.VISIBLE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The label is wrapped in <u> and passed through Html.fromHtml, so it shows underlined
        // like a link.
        ratingRateView.setText(Html.fromHtml("<u>" + getString(R.string.theme_store_rating_rate_improve) + "</u>"));
        ratingRateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });
    }

    /**
     * Looks up the views kept in fields, wires the button to this activity's onClick and sets the
     * material name. The rating link is hidden for sort index 10.
     */
    private void initViews() {
        applyButton = (Button) findViewById(R.id.btn_emoji_download_materail_detail);
        applyButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_download_material_materail_detail);
        closeButton = (ImageButton) findViewById(R.id.ib_close_shuffle_page);
        videoView = (TextureVideoView) findViewById(R.id.video_view);
        previewIcon = (ImageView) findViewById(R.id.videopreicon);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        nameView = (TextView) findViewById(R.id.tv_name);
        nameView.setText(material.getFileName());
        ratingRateView = (TextView) findViewById(R.id.tv_rating_rate_improve);
        if (material.getSortIndex() == 10) {
            ratingRateView.setVisibility(View.GONE);
        }
    }

    protected void onResume() {
        super.onResume();
    };

    /**
     * stopPlayback runs every time the activity pauses. onResume does not restart playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }



    /**
     * Updates the state of the download button on screen.
     */
    private void updateButtonState() {
        // Reads this material's entry in the shared state map, counting a missing entry as 0, and
        // sets the button text, background, progress bar and downloadState to match.
        int state = 0;
        downloadState = 0;


        // The map is keyed by the id as a decimal string. The lookup is made twice: once to test
        // for null and once to unbox the value.
        if(VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId()+"")!=null){
            state = VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId()+"");

            DebugLog.logError("ThemeVideoPriviewDialogActivity",
                    "not null" +
                    "   getMaterial_name"+material.getFileName()+";"+
                    "   material_id"+material.getId()+";  i"+state);

        }else{
            state = 0;

            DebugLog.logError("ThemeVideoPriviewDialogActivity",
                    "null"+"   getMaterial_name"+material.getFileName()+";"+"   material_id"+material.getId()+";  i"+state);

        }


        // State 0 shows download; 1 shows downloading with progress unless the listed task is at
        // state 6; 2, 3 and any value outside 0 to 5 show apply; 4 shows update; 5 shows paused.
        switch (state) {
            case 0:
                downloadState = 0;
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setText(getResources().getString(R.string.material_downlaod_state));


                progressBar.setVisibility(View.GONE);
                break;
            case 1:
                // A listed task at state 6 is shown with the download label while downloadState
                // stays 0. onClick checks the task list first, so the next click takes its state 6
                // re-queue branch.
                if(VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "")!=null
                        && VideoEditorApplication.getInstance().getTaskList().get(material.getId()+"").state == 6
                        ){

                    DebugLog.logError("ThemeVideoPriviewDialogActivity", "taskList state=6");
                    applyButton.setVisibility(View.VISIBLE);
                    applyButton.setText(getResources().getString(R.string.material_downlaod_state));
                    applyButton.setBackgroundResource(R.drawable.btn_download_material);


                    progressBar.setVisibility(View.GONE);

                } else{
                    downloadState = 1;
                    applyButton.setVisibility(View.VISIBLE);
                    applyButton
                    .setBackgroundResource(R.drawable.btn_downloading_material);
                    applyButton.setText(getResources().getString(R.string.material_downlaoding_state));


                    progressBar.setVisibility(View.VISIBLE);

                    DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "");
                    // A task with a fileSize of 0, or a missing task, skips the division and shows
                    // 0 percent.
                    if(siteInfoBean != null && siteInfoBean.fileSize != 0){
                        File tData = new File(siteInfoBean.sFilePath+ File.separator + siteInfoBean.sFileName);
                        // The size of the file on disk is used when the file exists; otherwise the
                        // task's downloadLength is used.
                        float len = tData.exists() ? tData.length() : siteInfoBean.downloadLength;
                        // The division is done in float, floored to per-mille, then
                        // integer-divided by 10. For example, 3456 of 10000 bytes gives
                        // floor(345.6) = 345, which becomes 34 percent.
                        int pre = (int) Math.floor((len / siteInfoBean.fileSize) * 1000) / 10;
                        progressBar.setMax(100);
                        progressBar.setProgress(pre);
                    } else {
                        progressBar.setMax(100);
                        progressBar.setProgress(0);
                    }
                }
                break;
            case 2:
                downloadState = 2;
                progressBar.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setText(getResources().getString(R.string.material_apply));
                // For sort index 10 opened with showAddIcon 0, the button shows the share text
                // instead of apply.
                if ( material.getSortIndex() == 10 && showAddIcon == 0) {
                    applyButton.setText(getResources().getString(R.string.share_result));
                }
                applyButton.setBackgroundResource(R.drawable.btn_apply_material);
                break;
            case 3:
                downloadState = 3;
                progressBar.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setText(getResources().getString(R.string.material_apply));
                if ( material.getSortIndex() == 10 && showAddIcon == 0) {
                    applyButton.setText(getResources().getString(R.string.share_result));
                }
                applyButton.setBackgroundResource(R.drawable.btn_apply_material);
                break;
            case 4:
                downloadState = 4;
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setText(getResources().getString(R.string.material_updtae_state));

                applyButton.setBackgroundResource(R.drawable.btn_download_material);
                progressBar.setVisibility(View.GONE);
                break;
            case 5:
                downloadState = 5;
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setText(getResources().getString(R.string.material_pause_state));

                applyButton.setBackgroundResource(R.drawable.btn_download_material);
                progressBar.setVisibility(View.GONE);
                break;
            default:
                // Unknown states fall back to downloadState 3, so a click applies the material.
                downloadState = 3;
                progressBar.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setText(getResources().getString(R.string.material_apply));
                if ( material.getSortIndex() == 10 && showAddIcon == 0) {
                    applyButton.setText(getResources().getString(R.string.share_result));
                }
                applyButton.setBackgroundResource(R.drawable.btn_apply_material);
                break;
        }
    }

    /**
     * Builds the request URL and a DownloadTask for the material, then passes the task to
     * DownloadUtils.prepareDownload. Returns true only when the second returned value is the
     * string "0", and the handler then switches the button to downloading.
     */
    private boolean checkMaterialUpdate(MusicMaterial musicMaterial,
            int state, int oldMaterialVersion) {

        if (musicMaterial == null) {
            return false;
        }
        StringBuilder builder = new StringBuilder(downloadUrl);
        builder.append("lang=");
        builder.append(VideoEditorApplication.language);


        // With a downloadUrl ending in '&', material id 42 and old version 3, this gives
        // ...&lang=<language>&osType=1&materialId=42&verCode=3&newVerCode=<category>&pkgname=<package>.
        // The category value is the one sent as newVerCode.
        builder.append("&osType=1&materialId="
                + musicMaterial.getId() + "&verCode="
                + oldMaterialVersion + "&newVerCode="
                + musicMaterial.getCategory()+"&pkgname="+VideoEditorApplication.packageName);

        String temp = builder.toString();

        // The save directory follows the same sort index split as downloadUrl.
        String saveDir = null;
        if(musicMaterial.getSortIndex() == 5){
            saveDir = StoragePaths.getThemeMaterialDir();
        }else if (musicMaterial.getSortIndex() == 10) {
            saveDir = StoragePaths.getFxMaterialDir();
        }else {
            saveDir = StoragePaths.getMaterialDir();
        }

        // Gson turns a null tag list into the text "null", which passes the check below. Only an
        // empty or blank result takes the retry toast branch.
        String itemList = new Gson().toJson(musicMaterial.getTags());

        DebugLog.logError("ThemeVideoPriviewDialogActivity", "itemList为"+itemList);

        if (itemList != null && itemList.trim().length() > 0) {
            // The task state is the downloadState passed in by the caller, and the last argument
            // marks it "supdate" when that state is 4. The id string is passed in two argument
            // positions.
            DownloadTask siteBean = new DownloadTask(0, "",
                    temp, saveDir,
                    musicMaterial.getId() + "", 0, musicMaterial.getFileName(),
                    musicMaterial.getThumbnail(), musicMaterial.getId() + "",
                    musicMaterial.getMusicId(), musicMaterial.getSortIndex(),
                    oldMaterialVersion, musicMaterial.getCategory(),
                    musicMaterial.getPrice(), musicMaterial.getDescription(),
                    musicMaterial.getIcon(), musicMaterial.getUrl(),
                    musicMaterial.getLength(), musicMaterial.getSourcePath(),
                    musicMaterial.getStartTime(), itemList,
                    musicMaterial.getEndTime(), state, 1, null, null, null,
                    state == 4 ? "supdate" : "");
            String[] args = DownloadUtils.prepareDownload(siteBean, this);
            // Any value other than the string "0", including null, falls through and returns false
            // without a message.
            if (args[1] != null && args[1].equals(0 + "")) {
                return true;
            }
        } else {
            ResourceToastHelper.showResIdWithDuration(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
        }

        return false;
    }

    /**
     * Handles the download button and rl_back. The button's action depends on downloadState.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_emoji_download_materail_detail:
                // In states 2 and 3 the click applies the material. The result code 8 carries the
                // theme id for sort index 5, and 10 carries the id for fx materials only when the
                // add icon is shown.
                if ( downloadState == 3 || downloadState == 2) {
                    Intent intent = new Intent();
                    if (material.getSortIndex() == 5) {
                        intent.putExtra("apply_new_theme_id", material.getId());
                        setResult(8, intent);
                    }

                    if ( material.getSortIndex() == 10 && showAddIcon != 0) {
                        intent.putExtra("apply_new_material_id", material.getId());
                        setResult(10, intent);
                    }

                    // finish runs in both apply states even when no result code was set. For
                    // example, sort index 10 with showAddIcon 0 closes without a result.
                    finish();
                } else {
                    // Rank 1 materials need the material unlock, the ad unlock or the pro version.
                    // Without any of them a pro tip dialog is shown and the click ends here.
                    if (!UserInfoPreferences.isMaterialUnlocked(context) && !UserInfoPreferences.isMaterialAdUnlocked(context)
                            && material.getRank() == 1 && !VideoEditorApplication.isProVersion()) {
                        Dialog dialog = DialogUtils.showProTipDialog(context, VideoEditorApplication.proTipType,material.getSortIndex());
                        dialog.show();
                        break;
                    } else if (UserInfoPreferences.isMaterialUnlocked(context) && material.getRank() == 1
                            && !VideoEditorApplication.isProVersion()) {
                        DebugLog.logInfoWithContext("cxs", context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                    }

                    // A material whose total is 1 is handed to MaterialLauncher instead of being
                    // downloaded from this screen.
                    if (material.getTotal() == 1) {
                        MaterialLauncher.launch(context);
                        return;
                    }

                    if(null!= VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "")){
                        DebugLog.logError("ThemeVideoPriviewDialogActivity", "VideoEditorApplication.getInstance().getTaskList().get(material.getId()).state"+VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "").state);
                    }

                    // A task that is already listed at state 6 is re-queued as it is, keeping its
                    // progress, instead of building a new task through the update check.
                    if(null!=VideoEditorApplication.getInstance().getTaskList().get(material.getId()+"")
                            && VideoEditorApplication.getInstance().getTaskList().get(material.getId()+"").state == 6
                            && downloadState!=3
                            ){

                        DebugLog.logError("ThemeVideoPriviewDialogActivity", "material.getId()"+material.getId());
                        DebugLog.logError("ThemeVideoPriviewDialogActivity", "state" + downloadState);
                        DebugLog.logError("ThemeVideoPriviewDialogActivity", "state == 6");

                        if (NetworkUtil.isNetworkAvailable(this)) {

                            DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "");
                            VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
                            DownloadUtils.addTask(siteInfoBean, this);
                            downloadState = 1;
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setMax(100);
                            applyButton.setVisibility(View.VISIBLE);
                            applyButton.setVisibility(View.VISIBLE);
                            applyButton
                            .setBackgroundResource(R.drawable.btn_downloading_material);
                            applyButton.setText(getResources().getString(R.string.material_downlaoding_state));


                            // getProgressPerMille()/10 turns per-mille into percent; for example,
                            // 734 becomes 73.
                            progressBar.setProgress(siteInfoBean.getProgressPerMille() / 10);
                        } else {
                            ResourceToastHelper.showResIdWithDuration(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                        }

                    } else{

                        if (downloadState == 0 || downloadState == 4) {
                            if (NetworkUtil.isNetworkAvailable(this)) {

                                // The stored task, if there is one, supplies the installed version
                                // code. When none is found, 0 is sent as verCode.
                                DownloadTask downloadTask = VideoEditorApplication.getInstance().getDownloadManager().database.findByMaterialId(material.getId());
                                int oldVerCode = 0;
                                if (downloadTask != null) {
                                    oldVerCode = downloadTask.materialVerCode;
                                }
                                try {
                                    // 检查最新版本的素材
                                    if (NetworkUtil.isNetworkAvailable(context)) {

                                        // The update check is posted as message 1 rather than
                                        // called directly. The handler reads oldVerCode back from
                                        // the bundle and runs checkMaterialUpdate.
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        final Bundle data = new Bundle();
                                        data.putInt("oldVerCode", oldVerCode);
                                        msg.setData(data);
                                        checkMaterialUpdateHandler.sendMessage(msg);

                                    } else {
                                        ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                            }

                        }else if (downloadState == 1) {

                            DebugLog.logError("ThemeVideoPriviewDialogActivity", "设置state = 5");
                            DebugLog.logError("ThemeVideoPriviewDialogActivity", "material.getId()"+material.getId());

                            // Pausing updates the UI and the state map before pauseTask.
                            // pauseTask is still called even when no task is found for this id.
                            downloadState = 5;
                            applyButton.setVisibility(View.VISIBLE);
                            applyButton
                            .setBackgroundResource(R.drawable.btn_download_material);
                            applyButton.setText(getResources().getString(R.string.material_pause_state));

                            progressBar.setVisibility(View.GONE);
                            // The state map is written with 5, so a later updateButtonState call
                            // on this or another screen also shows the paused label.
                            VideoEditorApplication.getInstance().getMaterialStateMap().put(material.getId()+"", 5);
                            DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "");
                            DebugLog.logError("ThemeVideoPriviewDialogActivity", "siteInfoBean"+siteInfoBean);
                            if(null!=siteInfoBean){
                                DebugLog.logError("ThemeVideoPriviewDialogActivity", "siteInfoBean.materialID "+siteInfoBean.materialID);
                                DebugLog.logError("ThemeVideoPriviewDialogActivity", "siteInfoBean.state "+siteInfoBean.state);
                            }
                            VideoEditorApplication.getInstance().getDownloadManager().pauseTask(siteInfoBean);
                        } else if (downloadState == 5) {
                            if (NetworkUtil.isNetworkAvailable(this)) {

                                // Resuming needs a task in the list; if none exists, the click
                                // changes nothing on screen.
                                if (null != VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "")) {
                                    downloadState = 1;
                                    applyButton.setVisibility(View.VISIBLE);
                                    applyButton.setBackgroundResource(R.drawable.btn_downloading_material);
                                    applyButton.setText(getResources().getString(R.string.material_downlaoding_state));

                                    DownloadTask downloadTask = VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "");
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressBar.setMax(100);
                                    progressBar.setProgress(downloadTask.getProgressPerMille() / 10);
                                    // State 1 is written to the shared map before the task is
                                    // added again, so updateButtonState shows downloading while it
                                    // runs.
                                    VideoEditorApplication.getInstance().getMaterialStateMap().put(material.getId() + "", 1);
                                    DownloadUtils.addTask(VideoEditorApplication.getInstance().getTaskList().get(material.getId() + ""), this);
                                }
                            } else {
                                ResourceToastHelper.showResIdWithDuration(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                            }

                        } else if (downloadState == 2) {
                            downloadState = 2;
                        } else if (downloadState == 3) {

                        }
                    }


                }

                break;
            case R.id.rl_back:
                finish();
                break;
        }
    }

    /**
     * Message codes: 1 runs the update check and starts a download, 4 marks the download finished,
     * 5 updates progress from the "process" value in the bundle, and 6 shows the paused label
     * after an error. Built with the no-argument constructor, it runs on the looper of the thread
     * that creates the activity.
     */
    private Handler checkMaterialUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

                case 1: {
                    DebugLog.logError("ThemeVideoPriviewDialogActivity",
                            "msg.getData().getIntoldVerCode"+msg.getData().getInt("oldVerCode",0));

                    DebugLog.logError("ThemeVideoPriviewDialogActivity", "state"+downloadState);
                    // The current downloadState, 0 or 4 when coming from onClick, is passed as the
                    // new task's state.
                    if (checkMaterialUpdate(material,
                            downloadState, msg.getData().getInt("oldVerCode",0))) {
                        downloadState = 1;
                        progressBar.setMax(100);
                        applyButton.setVisibility(View.VISIBLE);
                        applyButton
                        .setBackgroundResource(R.drawable.btn_downloading_material);
                        applyButton.setText(getResources().getString(R.string.material_downlaoding_state));

                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);

                    }
                    break;
                }

                case 4: {
                    progressBar.setVisibility(View.GONE);

                    // Completion sets downloadState to 3 so the next click applies the material.
                    // The shared state map is not written here.
                    downloadState = 3;
                    applyButton.setVisibility(View.VISIBLE);
                    applyButton.setText(getResources().getString(R.string.material_apply));

                    if ( material.getSortIndex() == 10 && showAddIcon == 0) {
                       applyButton.setText(getResources().getString(R.string.share_result));
                    }
                    applyButton.setBackgroundResource(R.drawable.btn_apply_material);

                    progressBar.setVisibility(View.GONE);

                    break;
                }
                case 5: {
                    // Progress messages are ignored while downloadState is 5, so a late callback
                    // does not move the bar after a pause. Values above 100 are capped at 100.
                    if (downloadState == 5) {

                    } else {
                        int process = msg.getData().getInt("process");
                        if (process > 100) {
                            process = 100;
                        }
                        progressBar.setMax(100);
                        progressBar.setProgress(process);
                    }

                    break;
                }
                case 6: {

                    // An error shows the paused label and hides the bar but leaves downloadState
                    // unchanged, so the next click acts on the earlier state.
                    applyButton.setText(getResources().getString(R.string.material_pause_state));
                    applyButton.setBackgroundResource(R.drawable.btn_download_material);

                    progressBar.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onPrepare(Object extraInfo) {
        // Each listener callback receives the DownloadTask as extraInfo. Integer.parseInt throws
        // NumberFormatException if its materialID is not a decimal number.
        DownloadTask siteInfoBean = (DownloadTask) extraInfo;
        if (siteInfoBean != null) {
            if (Integer.parseInt(siteInfoBean.materialID) == material.getId()) {
                int process = siteInfoBean.getProgressPerMille()/10;
                Message msg = checkMaterialUpdateHandler.obtainMessage();

                // Message.getData creates an empty Bundle when none exists yet, so the value can
                // be put into it directly.
                msg.getData().putInt("process", process);
                msg.what = 5;
                checkMaterialUpdateHandler.sendMessage(msg);

            }
        }
    }

    @Override
    public void onError(Exception ex, String msg, Object extraInfo) {
        DownloadTask siteInfoBean = (DownloadTask) extraInfo;
        if (siteInfoBean != null) {
            if (Integer.parseInt(siteInfoBean.materialID) == material.getId()) {
                // Errors for this material are passed to the handler as message 6, with no other
                // data.
                checkMaterialUpdateHandler.sendEmptyMessage(6);
            }
        }
    }

    @Override
    public void onFinish(Object extraInfo) {
        DownloadTask siteInfoBean = (DownloadTask) extraInfo;
        if (siteInfoBean != null) {
            if (Integer.parseInt(siteInfoBean.materialID) == material.getId()) {
                // Completion for this material is passed to the handler as message 4, which
                // switches the button to apply.
                checkMaterialUpdateHandler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Logs the video view's laid-out size whenever the window gains or loses focus.
        DebugLog.logError("test", "========width=" + videoView.getWidth() + "=====height=" + videoView.getHeight());
    }

    /**
     * 提示用户对主题进行评分
     */
    private void showRatingDialog() {
        // Without a material there is no id to rate, so no dialog is shown.
        if (material == null) {
            return;
        }

        // stop playing & reset play button
        DebugLog.logInfo("11111", "videofm showThemeRatingDialog()暂停");
        // Playback is paused and the play icon is shown before the rating dialog opens.
        videoView.pause();
        previewIcon.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);

        DialogUtils.showSingleOptionConfirmDialog(this,
                getString(R.string.theme_store_rating_title_rate),
                null,
                new String[]{getString(R.string.theme_store_rating_choose_very),
                    getString(R.string.theme_store_rating_choose_normal), getString(R.string.theme_store_rating_choose_poor)},
                    0, null, new OnClickListener() {
                        @Override
                        public void onClick(View button) {
                            // The tapped button's tag holds a view id as text, which is mapped to
                            // ratings 5, 3 and 1. Any other tag reports nothing, and a tag that is
                            // not numeric would throw.
                            switch (Integer.valueOf(button.getTag().toString())) {
                                case R.id.rb_0:
                                    reportThemeRating(material.getId(), 5);
                                    break;

                                case R.id.rb_1:
                                    reportThemeRating(material.getId(), 3);
                                    break;

                                case R.id.rb_2:
                                    reportThemeRating(material.getId(), 1);
                                    break;
                            }
                        }
                    }, Boolean.FALSE);
    }

    /**
     * 上报用户对主题的评分
     */
    private void reportThemeRating(final int themeId, final int rate) {
        // Builds the JSON body on a new thread and sends it with ServerApi.requestZoneAsync, only
        // logging the result. If building the JSON fails, param stays null and the request is
        // still sent.
        new Thread() {
            @Override
            public void run() {
                try {
                    DebugLog.logInfoWithContext("cxs", VideoEditorApplication.getInstance(), "MATERIAL_THEME_RATING_REPORT_ONCLICK");
                    String param = null;
                    try {
                        JSONObject json = new JSONObject();
                        json.put("appVersion", VideoEditorApplication.versionName);
                        json.put("appVerCode", VideoEditorApplication.versionCode);
                        json.put("lang", VideoEditorApplication.language);
                        // Every report gets a new request sign from RequestUtil, along with the
                        // app version, version code and language.
                        json.put("requestId", RequestUtil.createRequestSign());
                        json.put("materialId", themeId);
                        json.put("rating", rate);
                        param = json.toString();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ServerApi.requestZoneAsync("/themeClient/themeRatingReport.htm", param, new IoConstants.ResultCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            DebugLog.logInfo("ThemeVideoPriviewDialogActivity", "reqReportThemeRating=" + response);
                            DebugLog.logInfoWithContext("cxs", VideoEditorApplication.getInstance(), "MATERIAL_THEME_RATING_REPORT_OK");
                        }

                        @Override
                        public void onFailed(String errorMsg) {
                            DebugLog.logInfo("ThemeVideoPriviewDialogActivity", "reqReportThemeRating=" + errorMsg);
                            DebugLog.logInfoWithContext("cxs", VideoEditorApplication.getInstance(), "MATERIAL_THEME_RATING_REPORT_ERROR");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
