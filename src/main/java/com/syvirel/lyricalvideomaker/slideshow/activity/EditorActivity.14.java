package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.adapter.BgSelectAdapter;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.FxThemeU3DEffectEntity;
import com.syvirel.lyricalvideomaker.TransformParams;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.MSeekbarNew;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.StringUtils;
import hl.productor.player.DisplayConfig;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity
        implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener, DownloadListener2

{

    public static int appResolvedFlag;
    public static Context activeContext;
    public static int[] labelResIds = new int[]{R.string.music_preload_loacal, R.string.effectnone};
    public static boolean allowDurationUpdate = true;
    private int stateValue;
    private TextView durationLabel;
    private SeekBar durationSeekBar;
    private Button durationOkButton;
    private RelativeLayout bottomPanel;
    private LinearLayout addMusicLayout;
    private LinearLayout fxPanel;
    private RelativeLayout deleteMusicLayout;
    private TextView mSoundNameText;
    private TextView mSoundDurationText;
    private LinearLayout aspectPanel;
    private LinearLayout durationSettingLayout;
    private MSeekbarNew progressSeekBar;
    private TextView timeBar2Text;
    private Button bottomRightButton;
    private boolean isDirty;
    private ProgressWheelDialog loadingDialog;
    private LinearLayout musicHintLayout;
    private TransformParams selectedParams;
    private boolean ignoreRadioCheck;
    private int progressStep;
    private int batchType;
    private int batchClipDuration;
    private int totalImageShownDuration;
    private final String logTag;
    private VoiceClipService voiceClipService;
    private DisplayConfig player;
    private int currentFrame;
    private boolean fitToDuration;
    private FxDataManager clipManager;
    private MediaDatabase mediaDatabase;
    boolean playerReadyFlag;
    int cropRight;
    Dialog exportDialog;
    SeekBar batchSeekBar;
    TextView seekValueText;
    boolean reloadPending;
    boolean customToastFlag;
    private Handler materialHandler;
    boolean flagT;
    private int clipCount;
    private int staticDuration;
    private BgSelectAdapter backgroundAdapter;
    private Dialog backgroundDialog;
    private RadioGroup backgroundRadioGroup;

    /**
     * Event types 6 to 9 refresh the theme list. All other types are ignored.
     */
    private class EditorEventListener implements EventListener {
        @Override
        public void deliver(Event event) {
            switch (event.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorActivity.this.refreshThemeAdapter();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes the material id to materialHandler as message 4. A materialID that is not numeric
     * makes Integer.parseInt throw.
     */
    @Override
    public void onFinish(Object object) {
        DownloadTask downloadTask = (DownloadTask) object;
        String newFileName = downloadTask.sFileName;
        String filePathNew = downloadTask.sFilePath + File.separator + newFileName;
        String filePathNew2 = filePathNew + ".size";
        downloadTask.downloadLength = 0;
        Bundle bundle = new Bundle();
        bundle.putInt("materialID", Integer.parseInt(downloadTask.materialID));
        Message message = Message.obtain();
        message.setData(bundle);
        message.what = 4;
        materialHandler.sendMessage(message);
    }

    private void dismissLoadingDialog() {
        try {
            // Touches the dialog only while the activity is not finishing. Any exception from
            // dismiss is swallowed.
            if (this != null && !isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadingDialog() {
        try {
            // Shows the dialog only while the activity is not finishing and the dialog is not
            // already shown. Any exception from show is swallowed.
            if (this != null && !isFinishing() && loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查当前工程是否有U3D特效
     *
     * @return 是否有特效
     */
    public boolean checkU3dEffects() {
        // Returns true when the theme id is above 1 and any of its effects has type 3 or 4. The
        // result is also left in flagT.
        flagT = false;
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            for (FxThemeU3DEffectEntity effect5 : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                if (effect5.type == 3) {
                    flagT = true;
                } else if (effect5.type == 4) {
                    flagT = true;
                }
                if (flagT) {
                    break;
                }
            }
        }


        return flagT;
    }

    /*
     * 片段时长后面加个英文 S
     */
    private void showDurationDialog() {
        // Does nothing until the player, the clip manager and the project are all set.
        if (player == null || clipManager == null || mediaDatabase == null) {
            return;
        }

        final int totalDuration;
        int staticTotalDuration = 0;
        int firstDuration = 0;
        int lastDuration = 0;

        int offset = 0;
        int mediaNum = mediaDatabase.getClipArray().size();

        // An appended clip at either end keeps its own duration and is left out of the count. An
        // empty clip array makes get(0) throw IndexOutOfBoundsException.
        MediaClip tmpClip = mediaDatabase.getClipArray().get(0);
        if (tmpClip.isAppendClip) {
            firstDuration = tmpClip.duration;
            mediaNum--;
            offset = 1;
        }
        MediaClip mclip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
        if (mclip.isAppendClip) {
            lastDuration = mclip.duration;
            mediaNum--;
        }

        int realMediaNum = 0;
        for (int i = offset; i < offset + mediaNum; i++) {
            MediaClip clip = mediaDatabase.getClipArray().get(i);
            if (clip.mediaType == 0) {
                realMediaNum++;
                int trim = clip.getTrimEndTime() - clip.getTrimStartTime();
                // The trimmed length is used only when it lies strictly between 0 and the full
                // duration. Otherwise the whole duration counts.
                if (trim > 0 && trim < clip.duration) {
                    staticTotalDuration += trim;
                } else {
                    staticTotalDuration += clip.duration;
                }
            }
        }

        // Counts only the clips between the appended ends whose mediaType is not 0. Those are the
        // clips whose length this dialog sets; type-0 clips keep their own length inside
        // staticDuration.
        clipCount = mediaNum - realMediaNum;
        staticDuration = firstDuration + lastDuration + staticTotalDuration;

        totalDuration = mediaDatabase.getTotalDuration();
        final int currentPos = (int) (clipManager.getEngine().getCurrentTime() * 1000);
        batchType = mediaDatabase.durationBatchType;
        totalImageShownDuration = mediaDatabase.getTotalTransDuration();

        // Part of the total that neither transitions nor fixed-length clips take up.
        int total = totalDuration - totalImageShownDuration - staticDuration;

        // Shares the time that is left equally among the clips counted in clipCount, in
        // milliseconds. For example, 12000 ms over 4 clips gives 3000. If clipCount is 0, the
        // float division gives infinity or NaN, which Math.round turns into Integer.MAX_VALUE or
        // 0.
        batchClipDuration = Math.round(total / (float) clipCount);

        final Dialog dialog = DialogUtils.createDurationDialog(this, null);
        durationLabel = (TextView) dialog.findViewById(R.id.select_duration_textview);
        durationLabel.setText(StringUtils.formatDecimal(batchClipDuration / (float) 1000) + "s");

        // The seek bar works in tenths of a second, so 2500 ms gives 25. It is capped at 100,
        // which is 10 s.
        int progress = (int) (batchClipDuration / (float) 1000 * 10);

        if (progress >= 100) {
            progress = 100;
        }

        durationSeekBar = (SeekBar) dialog.findViewById(R.id.seekbar_duration_bottom);
        durationSeekBar.setMax(100);
        durationSeekBar.setProgress(progress);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                progressSeekBar.setProgress(0.0F);
                // Progress 0..99 maps to steps 1..100 of 100 ms each, so progress 24 gives step 25
                // and 2500 ms. The top position 100 becomes step 101, which marks a request for a
                // custom value.
                if (progress <= 99) {
                    progressStep = progress + 1;
                    batchClipDuration = (progressStep * 1000) / 10;
                    int sumDuration = clipCount * batchClipDuration + totalImageShownDuration + staticDuration;
                    durationLabel.setText(StringUtils.formatDecimal(batchClipDuration / (float) 1000) + "s");
                } else {
                    progressStep = 101;
                    batchClipDuration = 10000;
                    int l = clipCount * batchClipDuration + totalImageShownDuration + staticDuration;

                    durationLabel.setText(StringUtils.formatDecimal(batchClipDuration / (float) 1000) + "s");
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reset on every release so that a value from an earlier drag is never applied.
                currentFrame = 0;
                fitToDuration = false;
                if (batchType == 0) {
                    // Step 101 opens the custom input. The total it shows first assumes 10 s per
                    // clip.
                    if (progressStep >= 101) {
                        progressStep = 100;
                        int currentBatchClipDuration = (progressStep * 1000) / 10;
                        currentFrame = currentBatchClipDuration * clipCount + totalImageShownDuration + staticDuration;
                        showCustomDurationDialog();
                    } else {
                        currentFrame = clipCount * batchClipDuration + totalImageShownDuration + staticDuration;
                        DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                    }
                } else {
                    // Any batch type other than 0 fixes the total at 15000 ms and derives the
                    // per-clip length from it. Integer division by a clipCount of 0 throws
                    // ArithmeticException.
                    currentFrame = 15000;
                    batchClipDuration = (currentFrame - totalImageShownDuration - staticDuration) / clipCount;

                    // When transitions leave less than 1 s per clip, each clip gets 15000 /
                    // clipCount instead, and fitToDuration is set. For example, transitions of
                    // 13500 ms over 3 clips give 500, so each clip gets 5000.
                    if (totalImageShownDuration > 0 && batchClipDuration < 1000) {
                        batchClipDuration = currentFrame / clipCount;
                        fitToDuration = true;
                    }
                    DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                }
            }
        });
        durationOkButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        durationOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                JSONObject params = new JSONObject();
                try {
                    params.put("时长", StringUtils.formatDecimal(batchClipDuration / (float) 1000) + "s");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Applies the values chosen above before storing the batch type in the project.
                applyClipDuration(batchClipDuration, currentFrame, batchType, fitToDuration);
                mediaDatabase.durationBatchType = batchType;

                // Shows the new total running time, in milliseconds, that was worked out when the
                // seek bar was released.
                timeBar2Text.setText(SystemUtility.getTimeMinSecNoMilliFormt(currentFrame));
            }
        });
        dialog.show();
    }



    /*
     * 自定义时长编辑框
     */
    protected void showCustomDurationDialog() {
        final Dialog customDialog = DialogUtils.createCustomDurationDialog(this, null, null);
        final EditText editText = (EditText) customDialog.findViewById(R.id.dialog_edit);
        final ImageView minus = (ImageView) customDialog.findViewById(R.id.iv_minus);
        final ImageView plus = (ImageView) customDialog.findViewById(R.id.iv_plus);
        Button ok = (Button) customDialog.findViewById(R.id.bt_dialog_ok);
        progressStep = 100;
        ok.setOnClickListener(new View.OnClickListener() {
            float duration;

            @Override
            public void onClick(View v) {
                // Empty input or a lone "." counts as 10 s. Any other text that is not a number
                // makes Float.parseFloat throw NumberFormatException.
                if (TextUtils.isEmpty(editText.getText().toString()) || editText.getText().toString().trim().equals(".")) {
                    duration = 10;
                } else {
                    duration = Float.parseFloat(editText.getText().toString());
                }
                DebugLog.logError("EditorActivity", "onClick duration为" + duration);
                // Accepts 0.1 s to 3600 s. Outside that range the dialog stays open and a tip is
                // shown.
                if (duration > 3600.0F) {
                    ResourceToastHelper.showResId(R.string.dialog_duration_more_setting_tip);
                } else if (duration < 0.1F) {
                    ResourceToastHelper.showResId(R.string.dialog_duration_more_setting_tip);
                } else {

                    // Seconds become tenths by truncation, so 2.57 gives 25 and then 2500 ms.
                    progressStep = (int) (duration * 10);

                    batchClipDuration = (progressStep * 1000) / 10;

                    int durationforallclip = clipCount * batchClipDuration + totalImageShownDuration + staticDuration;
                    currentFrame = durationforallclip;

                    durationLabel.setText(StringUtils.formatDecimal(batchClipDuration / (float) 1000) + "s");
                    // Only steps up to 101 fit the bar, and 101 sets it to its top position.
                    // Larger values update the label but leave the bar where it was.
                    if (progressStep <= 101) {
                        durationSeekBar.setProgress(progressStep - 1);
                    }

                    customDialog.dismiss();
                }
            }
        });
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Float orgin = TextUtils.isEmpty(editText.getText().toString()) ? 10 : Float.parseFloat(editText.getText().toString());
                // Subtracts only from 1.2 or more, so the result never falls below 0.2. That stays
                // above the 0.1 s minimum.
                if (orgin >= 1.2F) {
                    orgin = orgin - 1;
                    editText.setText(String.valueOf(orgin));
                }
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Float orgin = TextUtils.isEmpty(editText.getText().toString()) ? 10 : Float.parseFloat(editText.getText().toString());
                // Has no upper limit. The OK button turns away anything above 3600.
                orgin = orgin + 1;
                editText.setText(String.valueOf(orgin));
            }
        });
    }


    private void initMusicViews() {
        bottomPanel = (RelativeLayout)findViewById(R.id.ln_editor_music_new);
        addMusicLayout = (LinearLayout)findViewById(R.id.ln_click_add_music);
        fxPanel = (LinearLayout)findViewById(R.id.ln_click_replace_music);
        deleteMusicLayout = (RelativeLayout)findViewById(R.id.rl_delete_music);
        mSoundNameText = (TextView)findViewById(R.id.tv_music_name);
        mSoundDurationText = (TextView)findViewById(R.id.tv_music_duration);

        View.OnClickListener musicClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ln_click_add_music:
                        EditorActivity.this.launchMusicPicker();
                        return;
                    case R.id.ln_click_replace_music:
                        EditorActivity.this.launchMusicPicker();
                        return;
                    case R.id.rl_delete_music:
                        JSONObject musicJSON = new JSONObject();
                        if (EditorActivity.this.clipManager != null && EditorActivity.this.player != null) {
                            if (EditorActivity.this.player.isPlaying()) {
                                EditorActivity.this.setPlaying(EditorActivity.this.player.isPlaying(), true);
                            }
                            if (EditorActivity.this.mediaDatabase.getSoundList() != null) {
                                // Drops the first sound entry and then refreshes the audio in the
                                // project and in the engine. An empty list makes remove(0) throw
                                // IndexOutOfBoundsException.
                                EditorActivity.this.mediaDatabase.getSoundList().remove(0);
                                EditorActivity.this.mediaDatabase.upCameraClipAudio();
                                EditorActivity.this.clipManager.updateAudio(EditorActivity.this.mediaDatabase);
                            }
                            EditorActivity.this.addMusicLayout.setVisibility(View.VISIBLE);
                            EditorActivity.this.fxPanel.setVisibility(View.GONE);
                            EditorActivity.this.mSoundDurationText.setVisibility(View.GONE);
                            EditorActivity.this.deleteMusicLayout.setVisibility(View.GONE);
                            if (EditorActivity.this.musicHintLayout.getVisibility() == View.VISIBLE) {
                                EditorActivity.this.musicHintLayout.setVisibility(View.GONE);
                            }
                            EditorActivity.this.saveProject();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        addMusicLayout.setOnClickListener(musicClickListener);
        fxPanel.setOnClickListener(musicClickListener);
        deleteMusicLayout.setOnClickListener(musicClickListener);
    }

    private void launchMusicPicker() {
        JSONObject params = new JSONObject();
        DebugLog.logInfo("cxs", "CLICK_EDITOR_SCREEN_MUSIC");
        this.isDirty = true;
        // Cleared while the music picker is open.
        allowDurationUpdate = false;
        updateVolumeBar((SoundEntity) null);
        Intent intent = new Intent(activeContext, MusicActivityNew.class);
        intent.putExtra("REQUEST_CODE", 12);
        intent.putExtra("RESULT_CODE", 12);
        // The whole project goes to the picker, which answers under request code 12.
        intent.putExtra("serializableImgData", mediaDatabase);
        startActivityForResult(intent, 12);
    }

    private void initSettingsViews() {
        aspectPanel = (LinearLayout) findViewById(R.id.ln_editor_settings);
        durationSettingLayout = (LinearLayout) findViewById(R.id.ll_settings_duration);
        updatePlaceholderVisibility();
        LinearLayout resolutionLayout = (LinearLayout) findViewById(R.id.ll_settings_resolution);
        LinearLayout backgroundLayout = (LinearLayout) findViewById(R.id.ll_settings_background);


        durationSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationDialog();
            }
        });
        resolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAspectRatioDialog();
            }
        });
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_BACKGROUND");
                EditorActivity.this.showBackgroundDialog();
            }
        });
    }


    /*
     * 设置背景颜色
     */
    private void showBackgroundDialog() {
        int backgroundColor = mediaDatabase.background_color;
        // Maps the stored background color to the dialog's initial choice: 1 gives 1, 2 gives 2, 3
        // gives 0, and any other value gives -1.
        int backgroundType = backgroundColor != 1 ? backgroundColor == 2 ? 2 : backgroundColor == 3 ? 0 : -1 : 1;
        VideoEditorApplication.getInstance().setSelectedBackground(backgroundColor);
        backgroundAdapter = new BgSelectAdapter(activeContext, VideoEditorApplication.getInstance().getBackgroundList());


        AdapterView.OnItemClickListener backgroundClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedParams = (TransformParams) VideoEditorApplication.getInstance().getBackgroundList().get(position);
                // Items whose flipped flag is set do nothing when picked.
                if (!selectedParams.flipped) {
                    // Grid position p is stored as p + 4, so grid picks start above the values 0
                    // to 3.
                    VideoEditorApplication.getInstance().setSelectedBackground(position + 4);
                    backgroundAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundList());

                    // Guards clearCheck so that the radio listener does not reset the selection to
                    // 0 right after a grid pick.
                    ignoreRadioCheck = true;
                    backgroundRadioGroup.clearCheck();
                    ignoreRadioCheck = false;
                }
            }
        };


        RadioGroup.OnCheckedChangeListener mgListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radio, int checkedradio) {
                // Skips the change fired by clearCheck after a grid pick.
                if (ignoreRadioCheck) {
                    return;
                }

                VideoEditorApplication.getInstance().setSelectedBackground(0);
                backgroundAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundList());

            }
        };

        View.OnClickListener radioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must hold a view id as a decimal string. Integer.valueOf throws if it
                // does not.
                switch (Integer.valueOf(v.getTag().toString())) {
                    case R.id.rb_0:
                        // Each branch acts only when the value changes. Only the choice stored as
                        // 3 turns useGpu on.
                        if (FxConfig.frameRate != 3) {
                            DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
                            VideoEditorPrefs.setVideoBackground(activeContext, 3);

                            FxConfig.useGpu = true;
                            FxConfig.frameRate = 3;
                            applyBackgroundColor();
                        }
                        break;
                    case R.id.rb_1:
                        if (FxConfig.frameRate != 1) {
                            DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
                            VideoEditorPrefs.setVideoBackground(activeContext, 1);
                            FxConfig.useGpu = false;
                            FxConfig.frameRate = 1;
                            applyBackgroundColor();
                        }
                        break;
                    case R.id.rb_2:
                        if (FxConfig.frameRate != 2) {
                            DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
                            VideoEditorPrefs.setVideoBackground(activeContext, 2);
                            FxConfig.useGpu = false;
                            FxConfig.frameRate = 2;
                            applyBackgroundColor();
                        }
                        break;
                    default:
                        // With no grid pick made yet, the current frameRate value chooses the
                        // item.
                        if (selectedParams == null) {
                            selectedParams = VideoEditorApplication.getInstance().getBackgroundItem(FxConfig.frameRate);
                        }

                        if (FxConfig.frameRate != selectedParams.rotation) {
                            VideoEditorPrefs.setVideoBackground(activeContext, selectedParams.rotation);
                            FxConfig.useGpu = false;
                            FxConfig.frameRate = selectedParams.rotation;
                            applyBackgroundColor();
                        }
                        break;
                }
                // Saves on every click, even when the setting did not change.
                saveProject();
            }
        };
        backgroundDialog = DialogUtils.showBackgroundColorDialog(activeContext, backgroundType, backgroundAdapter, backgroundClickListener, null, radioClickListener);

        backgroundRadioGroup = (RadioGroup) backgroundDialog.findViewById(R.id.rg_group);
        // Attached only after the dialog is built, so any checking done while building it never
        // reaches mgListener.
        backgroundRadioGroup.setOnCheckedChangeListener(mgListener);
    }
}
