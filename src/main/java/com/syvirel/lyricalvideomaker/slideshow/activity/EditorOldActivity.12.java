package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.FxThemeU3DEffectEntity;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.service.FxSoundService;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.MSeekbarNew;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.StringUtils;
import hl.productor.player.DisplayConfig;

import java.io.File;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Editor screen for slideshow clips. It also receives material download callbacks and forwards
 * them to materialHandler as messages 3, 4 and 5.
 */
public class EditorOldActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    public static Context appContext;

    private final String logTag;

    private AudioClipService audioService;
    private VoiceClipService voiceService;
    private FxSoundService fxSoundService;
    private MediaDatabase mediaDatabase;
    private DisplayConfig videoPlayer;
    private FxDataManager clipManager;
    public static int screenWidth;
    // total duration resulting from the chosen batch duration
    private int batchTotalDuration;

    private RelativeLayout rootLayout;
    // when set, every image clip gets the first transition
    private boolean resetTransitions;
    // duration of append clips and video clips, which batch duration does not change
    private int fixedDurationTotal;
    private int transDurationTotal;
    private int batchClipDuration;
    private int batchClipCount;

    private RelativeLayout musicNewLayout;
    private LinearLayout addMusicLayout;
    private LinearLayout fxPanel;
    private RelativeLayout soundDurationLayout;
    private TextView soundNameView;
    /**
     * Chosen per-clip duration in tenths of a second. Values 1 to 100 come from the seek bar; 101
     * marks the bar's last step, which opens the custom input.
     */
    private int batchSeekValue;
    /**
     * 0 keeps the chosen per-clip duration; any other value fits the whole video into 15 s.
     */
    private int batchType;
    private TextView soundDurationView;

    private LinearLayout bottomBar2;
    float alpha;

    private TextView endTimeText;
    private MSeekbarNew timelineSeekBar;
    private boolean clipsChanged;


    public static int[] labelResIds = {R.string.music_preload_loacal, R.string.effectnone};

    public static boolean autoPlay = true;

    private ProgressWheelDialog loadingDialog;

    private SeekBar durationSeekBar;
    private TextView durationText;
    private Button confirmButton;

    final Handler uiHandler2;


    public void showPurchaseDialog() {
        DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");

        String buy_str = getString(R.string.setting_purchase);
        String title = getString(R.string.choose_4k_buypro_title);
        String content = getString(R.string.choose_4k_buypro_content);

        Dialog dialog = DialogUtils.showTipDialogOptions(this, title, content, true, false,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                        VideoEditorApplication
                                .openPurchasePage(appContext,
                                        "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.onPurchaseCanceled(EditorOldActivity.this);
                    }
                }, new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Returning false lets the dialog still handle the key itself. The cancel
                        // callback runs for every key event the dialog sees, both down and up.
                        VideoEditorApplication.onPurchaseCanceled(EditorOldActivity.this);
                        return false;
                    }
                }, false
        );

        Button btnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btnOk.setText(buy_str);
        btnCancel
                .setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }


    @Override
    public void onPrepare(Object item) {
        DownloadTask downloadItem = (DownloadTask) item;

        if (item != null) {
            // Per mille to percent with integer division: 734 gives 73.
            int progress = downloadItem.getProgressPerMille() / 10;
            Message msg = materialHandler.obtainMessage();
            Bundle bundle = msg.getData();
            // materialID must be decimal text, or Integer.parseInt throws NumberFormatException
            // out of this callback.
            bundle.putInt("materialID", Integer.parseInt(downloadItem.materialID));
            bundle.putInt("process", progress);
            msg.what = 5;
            materialHandler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void onError(Exception e, String errorCode, Object item) {
        DownloadTask downloadItem = (DownloadTask) item;
        if (downloadItem != null) {
            downloadItem.state = 6;
            Bundle bundleData = new Bundle();
            bundleData.putString("msg", errorCode);
            // The whole task goes with the message so the handler can read its state along with
            // the error code.
            bundleData.putSerializable("item", downloadItem);
            Message msg = Message.obtain();
            msg.setData(bundleData);
            msg.what = 3;
            materialHandler.sendMessage(msg);
        }
    }

    @Override
    public void onFinish(Object item) {
        DownloadTask downloadItem = (DownloadTask) item;
        String fileName = downloadItem.sFileName;
        String path = downloadItem.sFilePath + File.separator + fileName;
        String sizePath = path + ".size";

        downloadItem.downloadLength = 0;
        Bundle bundleData = new Bundle();
        bundleData.putInt("materialID", Integer.parseInt(downloadItem.materialID));
        Message msg = Message.obtain();
        msg.setData(bundleData);
        msg.what = 4;
        materialHandler.sendMessage(msg);
    }

    private class EditorEventListener implements EventListener {
        @Override
        public void deliver(Event e) {
            // Event types 6 to 9 all trigger the same theme refresh; other types are ignored.
            switch (e.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorOldActivity.this.refreshAdapterTheme2();
                    break;
                default:
                    break;
            }
        }
    }

    private void dismissLoadingDialog() {
        // Dialog calls on a finishing activity can throw, so the check and the catch keep teardown
        // from crashing. The same applies when showing.
        try {
            if (this != null && !this.isFinishing()) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadingDialog() {
        try {
            if (this != null && !this.isFinishing()) {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Handler materialHandler;

    boolean hasSpecialTheme;

    /**
     * True only when a theme with id above 1 has an effect of type 3 or 4. The loop stops at the
     * first such effect, and the field is reset on every call.
     */
    public boolean hasSpecialTheme() {
        hasSpecialTheme = false;
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            for (FxThemeU3DEffectEntity u3DEffect : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                if (u3DEffect.type == 3) {
                    hasSpecialTheme = true;
                } else if (u3DEffect.type == 4) {
                    hasSpecialTheme = true;
                }
                if (hasSpecialTheme) {
                    break;
                }
            }
        }

        return hasSpecialTheme;
    }


    /**
     * Sets every non-append image clip to clipDuration in ms and can give them all one transition.
     * It may move the theme music end to videoEndTime, then rewinds playback and saves. Does
     * nothing until the clip manager and player exist.
     */
    private void applyBatchDuration(int clipDuration, int videoEndTime, int batchType, boolean resetTransitions) {
        if (clipManager == null || videoPlayer == null) {
            return;
        }
        //判断是否超过主音乐的文件长度
        int mainSoundDuration = (int) (clipManager.getFxData().getDuration() * 1000);
        if (mainSoundDuration == 0) {
            mediaDatabase.getTotalDuration();
        }
        //reSet image duration
        ArrayList<MediaClip> clipLs = mediaDatabase.getClipArray();
        if (clipLs != null) {
            FxTransEntityNew tempForTransMent = null;
            // Every image clip gets the same FxTransEntityNew instance, set to the transition at
            // position 0. The project's current transition value follows it.
            if (resetTransitions) {
                tempForTransMent = new FxTransEntityNew();
                int currTransID = FxManager.getFxTransIdByPosition(0);
                FxTransEntityNew beginTrans = tempForTransMent;
                beginTrans.index = 0;
                beginTrans.transId = currTransID;
                mediaDatabase.setTR_CURRENT_VALUES(currTransID);
            }
            for (MediaClip mClip : clipLs) {
                // Append clips and video clips keep their lengths, matching fixedDurationTotal in
                // the dialog.
                if (!mClip.isAppendClip
                        && mClip.mediaType == VideoEditData.IMAGE_TYPE) {
                    mClip.duration = clipDuration;
                    //reset
                    mClip.durationTmp = 0;
                    // 通知快编图片时长改变
                    mediaDatabase.isUpDurtion = true;
                    if (resetTransitions) {
                        mClip.fxTransEntityNew = tempForTransMent;
                    }
                }
            }
        }

        //update main theme voice time axis
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
                && mediaDatabase.getSoundList() != null
                && mediaDatabase.getSoundList().size() == 1 && !mediaDatabase.getSoundList().get(0).isCamera
                && mediaDatabase.getSoundList().get(0).isTheme
                && mediaDatabase.getSoundList().get(0).gVideoEndTime >= (mainSoundDuration - 150)) {

            // The theme music end moves only when it is the single sound, comes from the theme, is
            // not from a camera clip, and ends within 150 ms of the main sound's length.
            mediaDatabase.getSoundList().get(0).gVideoEndTime = videoEndTime;
        }

        // Auto play is cleared and the player is put at the first clip's trim start, so the
        // preview begins at the start of the changed project.
        autoPlay = false;

        // 移动播放头到第一个片段的起点
        videoPlayer.setPlayTime(0.f);
        videoPlayer.seekToTime(mediaDatabase.getClip(0).getTrimStartTime());

        DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");

        Message msg = new Message();
        msg.what = 8;
        // The UI update goes through uiHandler2 as message 8 before the project is saved.
        uiHandler2.sendMessage(msg);

        saveProject();

    }


    /**
     * Splits clips into append clips at the head and tail, video clips, and the remaining image
     * clips (batchClipCount). Only the image clips get their duration from this dialog. Reads the
     * first and last clip, so the clip list must not be empty.
     */
    private void showDurationSettingDialog() {
        int startIndex = 1;
        int videoDuration = 0;
        if (videoPlayer != null && clipManager != null && mediaDatabase != null) {
            batchType = mediaDatabase.durationBatchType;
            transDurationTotal = mediaDatabase.getTotalTransDuration();
            int size = mediaDatabase.getClipArray().size();
            MediaClip firstClip = mediaDatabase.getClipArray().get(0);
            int headDuration;
            int headCount;
            if (firstClip.isAppendClip) {
                headDuration = firstClip.duration;
                // A head append clip is left out of size and the loop starts at index 1 to skip
                // it. A tail append clip is left out of size so the loop stops before it.
                size--;
                headCount = 1;
            } else {
                headDuration = 0;
                headCount = 0;
            }
            MediaClip lastClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
            int tailDuration;
            if (lastClip.isAppendClip) {
                tailDuration = lastClip.duration;
                size--;
            } else {
                tailDuration = 0;
            }
            if (headCount == 0) {
                startIndex = 0;
            }
            int videoCount = 0;
            // sum up the played length of the video clips between the append clips
            for (int index = startIndex; index < size + startIndex; index++) {
                MediaClip clip = mediaDatabase.getClipArray().get(index);
                if (clip.mediaType == 0) {
                    int trimmedDuration = clip.getTrimEndTime() - clip.getTrimStartTime();
                    // A video counts with its trimmed length only when the trim is positive and
                    // shorter than the clip; otherwise it counts with its full duration. Example:
                    // duration 8000 with trim 1000 to 4000 counts 3000.
                    videoDuration = trimmedDuration > 0 && trimmedDuration < clip.duration
                            ? videoDuration + trimmedDuration : clip.duration + videoDuration;
                    videoCount++;
                }
            }
            batchClipCount = size - videoCount;
            fixedDurationTotal = headDuration + tailDuration + videoDuration;
            int totalDuration = mediaDatabase.getTotalDuration();
            int mainSoundDuration = (int) (clipManager.getFxData().getDuration() * 1000.0F);
            // The current per-image duration is what remains after transitions and fixed clips,
            // shared evenly. Total 20000, transitions 2000, fixed 6000 and 6 images give 2000 ms.
            batchClipDuration = Math.round((float) (totalDuration - transDurationTotal - fixedDurationTotal) / batchClipCount);
            final Dialog dialog = DialogUtils.showBatchDurationDialog(this, null);
            durationText = (TextView) dialog.findViewById(R.id.select_duration_textview);
            durationText.setText(StringUtils.formatFloat(batchClipDuration / 1000.0F) + "s");
            // Seek position is in tenths of a second, capped at the bar's max of 100: 2000 ms
            // gives 20. The listener is attached only after this setProgress call.
            int progress = (int) (batchClipDuration / 1000.0F * 10.0F);
            int seekProgress = progress >= 100 ? 100 : progress;
            durationSeekBar = (SeekBar) dialog.findViewById(R.id.seekbar_duration_bottom);
            durationSeekBar.setMax(100);
            durationSeekBar.setProgress(seekProgress);
            durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    batchTotalDuration = 0;
                    resetTransitions = false;
                    if (batchType == 0) {
                        // The bar's last step pins the value to 100 tenths and opens the custom
                        // input. Any other step builds the total from the chosen per-clip
                        // duration.
                        if (batchSeekValue >= 101) {
                            batchSeekValue = 100;
                            int clipDuration = batchSeekValue * 1000 / 10;
                            batchTotalDuration = clipDuration * batchClipCount + transDurationTotal
                                    + fixedDurationTotal;
                            showCustomDurationDialog();
                        } else {
                            batchTotalDuration = batchClipCount * batchClipDuration
                                    + transDurationTotal + fixedDurationTotal;
                            DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                        }
                    } else {
                        // The total is fixed at 15 s, and the images share what remains. If
                        // transitions exist and that drops below 1 s, the whole 15 s is split over
                        // the images and transitions are reset. Transitions 2000, fixed 4000 and
                        // 10 images give 900 ms, so each image gets 1500 ms.
                        batchTotalDuration = 15000;
                        batchClipDuration = (batchTotalDuration - transDurationTotal
                                - fixedDurationTotal) / batchClipCount;
                        if (transDurationTotal > 0 && batchClipDuration < 1000) {
                            batchClipDuration = batchTotalDuration / batchClipCount;
                            resetTransitions = true;
                        }
                        DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {}

                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Any move of the duration bar rewinds the timeline bar to 0.
                    timelineSeekBar.setProgress(0.0F);
                    // Progress 0 to 99 maps to 0.1 to 10.0 s: progress 24 gives 25 tenths, which
                    // is 2500 ms. Progress 100 also shows 10.0 s but sets batchSeekValue to 101.
                    if (progress <= 99) {
                        batchSeekValue = progress + 1;
                        batchClipDuration = batchSeekValue * 1000 / 10;
                        int total = batchClipCount * batchClipDuration + transDurationTotal
                                + fixedDurationTotal;
                        durationText.setText(StringUtils.formatFloat(batchClipDuration
                                / 1000.0F) + "s");
                    } else {
                        batchSeekValue = 101;
                        batchClipDuration = 10000;
                        int total = batchClipCount * batchClipDuration + transDurationTotal
                                + fixedDurationTotal;
                        durationText.setText(StringUtils.formatFloat(batchClipDuration
                                / 1000.0F) + "s");
                    }
                }
            });
            confirmButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    JSONObject object = new JSONObject();
                    try {
                        object.put("\u65f6\u957f",
                                StringUtils.formatFloat(batchClipDuration / 1000.0F) + "s");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Uses the values left by the last seek bar release or custom input. The end
                    // time label then shows batchTotalDuration.
                    applyBatchDuration(batchClipDuration, batchTotalDuration,
                            batchType, resetTransitions);
                    mediaDatabase.durationBatchType = batchType;
                    endTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt(batchTotalDuration));
                }
            });
            dialog.show();
        }
    }

    /**
     * Takes a custom per-clip duration in seconds. Empty text or a lone "." means 10 s. Values
     * outside 0.1 to 3600 s are refused with a toast, and the dialog stays open.
     */
    protected void showCustomDurationDialog() {
        final Dialog dialog = DialogUtils.showDurationInputDialog(this, null, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        ImageView minusView = (ImageView) dialog.findViewById(R.id.iv_minus);
        ImageView plusView = (ImageView) dialog.findViewById(R.id.iv_plus);
        Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        // Preset to 100 tenths so the state matches the 10 s default until OK is pressed.
        batchSeekValue = 100;
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float parseFloat;
                if (!TextUtils.isEmpty(editText.getText().toString()) && !editText.getText().toString().trim().equals(".")) {
                    parseFloat = Float.parseFloat(editText.getText().toString());
                } else {
                    parseFloat = 10.0F;
                }
                DebugLog.logDebug("EditorActivity", "onClick duration\u4e3a" + parseFloat);
                if (!(parseFloat > 3600.0F) && !(parseFloat < 0.1F)) {
                    // Truncates to tenths: 4.56 s gives 45, which is 4500 ms. The seek bar follows
                    // only up to 101, i.e. progress 100; longer durations leave it where it was.
                    batchSeekValue = (int) (parseFloat * 10.0F);
                    batchClipDuration = batchSeekValue * 1000 / 10;
                    batchTotalDuration = batchClipCount * batchClipDuration
                            + transDurationTotal + fixedDurationTotal;
                    durationText.setText(StringUtils.formatFloat(batchClipDuration
                            / 1000.0F) + "s");
                    if (batchSeekValue <= 101) {
                        durationSeekBar.setProgress(batchSeekValue - 1);
                    }
                    dialog.dismiss();
                } else {
                    ResourceToastHelper.showToast(R.string.dialog_duration_more_setting_tip);
                }
            }
        });
        minusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Float value;
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    value = Float.parseFloat(editText.getText().toString());
                } else {
                    value = 10.0F;
                }
                // Only steps down while the value is at least 1.2, so minus never goes below 0.2.
                if (value >= 1.2F) {
                    Float decreased = value - 1.0F;
                    editText.setText(String.valueOf(decreased));
                }
            }
        });
        plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper cap here; the OK button enforces the 3600 s limit.
                Float increased = (!TextUtils.isEmpty(editText.getText().toString()) ? Float.parseFloat(editText.getText().toString())
                        : 10.0F) + 1.0F;
                editText.setText(String.valueOf(increased));
            }
        });
    }


    /**
     * Binds the music row. The add and replace entries both open the picker; the delete entry
     * removes the main music.
     */
    private void initMusicViews() {
        musicNewLayout = (RelativeLayout) findViewById(R.id.ln_editor_music_new);
        addMusicLayout = (LinearLayout) findViewById(R.id.ln_click_add_music);
        fxPanel = (LinearLayout) findViewById(R.id.ln_click_replace_music);
        soundDurationLayout = (RelativeLayout) findViewById(R.id.rl_delete_music);
        soundNameView = (TextView) findViewById(R.id.tv_music_name);
        soundDurationView = (TextView) findViewById(R.id.tv_music_duration);
        View.OnClickListener musicClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ln_click_add_music:
                        openMusicPicker();
                        break;
                    case R.id.ln_click_replace_music:
                        openMusicPicker();
                        break;
                    case R.id.rl_delete_music:
                        JSONObject delEntityJson = new JSONObject();

                        if (clipManager == null || videoPlayer == null) {
                            return;
                        }

                        // Playback is paused before the sound list changes.
                        if (videoPlayer.isPlaying()) {
                            togglePlayback(videoPlayer.isPlaying(), true);
                        }
                        if (mediaDatabase.getSoundList() != null) {
                            // The first sound list entry is removed as the main music. Camera clip
                            // audio and the clip manager are then rebuilt from the new list.
                            mediaDatabase.getSoundList().remove(0);
                            mediaDatabase.upCameraClipAudio();
                            clipManager.changeSounds(mediaDatabase);
                        }
                        addMusicLayout.setVisibility(View.VISIBLE);
                        fxPanel.setVisibility(View.GONE);
                        soundDurationView.setVisibility(View.GONE);
                        soundDurationLayout.setVisibility(View.GONE);

                        if (bottomBar2.getVisibility() == View.VISIBLE) {
                            bottomBar2.setVisibility(View.GONE);
                        }
                        saveProject();


                        break;
                    default:
                        break;
                }
            }
        };
        addMusicLayout.setOnClickListener(musicClick);
        fxPanel.setOnClickListener(musicClick);
        soundDurationLayout.setOnClickListener(musicClick);
    }



    /**
     * Opens the picker with request code 12 and the whole project as a serializable extra.
     * clipsChanged is set and autoPlay cleared before leaving.
     */
    private void openMusicPicker() {
        JSONObject addMusicJson = new JSONObject();
        DebugLog.logInfo("cxs", "CLICK_EDITOR_SCREEN_MUSIC");
        clipsChanged = true;
        autoPlay = false;
        updateVolumeControls(null);
        Intent musiChooselIntent = new Intent(appContext, MusicActivityNew.class);
        musiChooselIntent.putExtra("REQUEST_CODE", 12);
        musiChooselIntent.putExtra("RESULT_CODE", 12);
        musiChooselIntent.putExtra("serializableImgData", mediaDatabase);
        startActivityForResult(musiChooselIntent, 12);

    }

}
