package com.syvirel.lyricalvideomaker.slideshow.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.MarginDialog;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.CrashReporter;
import com.syvirel.lyricalvideomaker.util.StringUtils;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;

import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.DisplayConfig;
import java.util.ArrayList;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    public static int[] labelResIds = {R.string.music_preload_loacal, R.string.effectnone};

    public static Context appContext;

    public static int[] iconResIds = {R.drawable.icon_music_local, R.drawable.icon_effect_none};

    public static int appResolvedFlag;

    public static boolean allowDurationUpdate = true;
    int glWidth;
    int glHeight;
    int gridX;
    int cropLeft;
    int cropTop;
    int cropRight;
    int cropBottom;

    private int scrollPosition;

    private Handler materialHandler;

    boolean encodeInProgress;

    private DisplayConfig player;

    private int batchClipDuration;

    private int batchType;

    private boolean isPlaying;

    private MediaDatabase mediaDatabase;

    private int progressStep;

    private MediaClip currentClip;

    private PopupWindow clipSelectPopup;

    private HorizontalListView clipListView;

    private FxDataManager clipManager;

    int lastPlayPos;

    final Handler uiHandler;

    Dialog exportDialog;

    TextView batchTextView;

    SeekBar batchSeekBar;

    boolean stopRequested;

    boolean exportActive;

    /**
     * Event types 6 to 9 all refresh the theme list; other types are ignored.
     */
    private class EditorEventListener implements EventListener {
        @Override
        public void deliver(Event event) {
            switch (event.getType()) {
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

    private void showClipSelectPopup() {
        LinearLayout popupView = (LinearLayout) LayoutInflater.from(appContext).inflate(R.layout.popup_select_clips_editor, null);
        RelativeLayout paintLayout = (RelativeLayout) popupView.findViewById(R.id.rl_paint_clips_editor);
        RelativeLayout selectLayout = (RelativeLayout) popupView.findViewById(R.id.rl_select_clips_editor);
        int popupWidth = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_width);
        int popupHeight = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_height);
        clipSelectPopup = new PopupWindow(popupView, popupWidth, popupHeight, true);
        clipSelectPopup.setAnimationStyle(R.style.select_clips_menu_animation);
        clipSelectPopup.setFocusable(true);
        clipSelectPopup.setTouchable(true);
        clipSelectPopup.setOutsideTouchable(true);
        clipSelectPopup.setBackgroundDrawable(new ColorDrawable(0));
        final View.OnClickListener clipSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.rl_paint_clips_editor:
                        DebugLog.logInfo("cxs", "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
                        Intent paintIntent = new Intent();
                        paintIntent.setClass(appContext, PaintNewClipActivity.class);
                        paintIntent.putExtra("type", "isFromEditorActivity");
                        paintIntent.putExtra("glWidthEditor", glWidth);
                        paintIntent.putExtra("glHeightEditor", glHeight);
                        paintIntent.putExtra("clips_number", mediaDatabase.getClipArray().size());
                        startActivityForResult(paintIntent, 5);
                        break;
                    case R.id.rl_select_clips_editor:
                        // The selection flag is set only when a load type exists and it is not
                        // "image/video".
                        if ((MainActivity.loadType != null) && !MainActivity.loadType.equals("image/video")) {
                            MainActivity.mediaSelectionFlag = true;
                        }
                        Intent selectIntent = new Intent();
                        selectIntent.setClass(EditorActivity.this, EditorChooseActivityTab.class);
                        Bundle bundleData = new Bundle();
                        bundleData.putSerializable("serializableImgData", mediaDatabase);
                        selectIntent.putExtra("type", "output");
                        selectIntent.putExtra("load_type", "image/video");
                        selectIntent.putExtra("bottom_show", "true");
                        // Momentum mode is requested when square mode is on or videoMode is 1.
                        selectIntent.putExtra("momentType", !mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1 ? false : true);
                        selectIntent.putExtra("editortype", "editor_video");
                        selectIntent.putExtras(bundleData);
                        startActivityForResult(selectIntent, 4);
                        break;
                    default:
                        break;
                }
                // The popup closes after any click, whichever item was chosen.
                clipSelectPopup.dismiss();
            }
        };
        paintLayout.setOnClickListener(clipSelectListener);
        selectLayout.setOnClickListener(clipSelectListener);
    }

    /**
     * Indexes at or beyond the clip count are ignored. If the chosen clip resolves to null, clip 0
     * is selected instead.
     */
    public void setCurrentClip(final int iCurrentClip, boolean keepPlayPos) {
        if (mediaDatabase == null) {
            return;
        }
        if (iCurrentClip >= mediaDatabase.getClipArray().size()) {
            return;
        }
        mediaDatabase.setCurrentClip(iCurrentClip);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null) {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        // Unless the caller keeps the play position, services are resynced with -1.
        if (!keepPlayPos) {
            syncServices(-1);
        }
        mediaDatabase.isExecution = true;
    }

    private void stopExport() {
        // The export is only aborted when this is called a second time within two seconds
        if (isPlaying) {
            // lastPlayPos picks the abort route: 1 aborts the muxer transcode and 0 aborts the
            // encoder. Any other value only sets the stop flags below.
            if (1 == lastPlayPos) {
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (lastPlayPos == 0) {

                // With fast mode off, the encoder is aborted directly. With fast mode on, clearing
                // encodeFrameIsNotEnded ends the frame loop instead, and the muxer is also aborted
                // when rotation is on.
                if (!FxConfig.useFastMode) {
                    DebugLog.logInfo("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    DebugLog.logInfo("JNIMsg", "hw VideoEncoder.AbortEncode called");
                    DisplayConfig.encodeFrameIsNotEnded = false;
                    DebugLog.logInfo("EditorActivity", "Set encodeFrameIsNotEnded----1 = " + DisplayConfig.encodeFrameIsNotEnded);

                    if (FxConfig.rotateEnabled) {
                        VideoMuxer.nativeAbortTranscodingRunningInfo();
                    }
                }

            }

            stopRequested = true;
            DebugLog.logInfo("cxs", "OUTPUT_STOP_EXPORTING");
            // When the aspect is locked, the render surface is reset and rebuilt so the preview
            // can render again after export.
            if (true == FxConfig.lockAspect) {
                HLRenderThread.resetLastSurface();
                HLRenderThread.requestSurfaceChange();
            }
            CrashReporter.getInstance().flush();

            // Only export mode 2 clears the output flags and dismisses the progress dialog here.
            // In other modes the dialog is left to whoever handles stopRequested.
            if (EditorStateHolder.getExportMode() == 2) {
                DisplayConfig.outPutMode = false;
                DisplayConfig.exportPending = false;
                FxConfig.checkedFlag = false;
                DebugLog.logInfo("EditorActivity", "Set MyView.outPutMode----2 = " + DisplayConfig.outPutMode);
                exportActive = false;
                if (exportDialog != null && exportDialog.isShowing()) {
                    exportDialog.dismiss();
                }
                exportDialog = null;
            }

        } else {
            String encodingWait = appContext.getResources().getString(R.string.stop_exporting_video_tip);
            ResourceToastHelper.showWithDuration(encodingWait, -1, 1);
            // Opens the two-second confirmation window. A second call within it takes the abort
            // branch, and after it the next call only shows the tip again.
            new Thread() {
                public void run() {
                    isPlaying = true;
                    try {
                        Thread.sleep(2000);
                        isPlaying = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private void showExportDialog() {
        if (exportDialog == null || !exportDialog.isShowing()) {
            DebugLog.logDebug("PPPPP", "EditorActivity showExportDialog");
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_export, null);
            exportDialog = null;
            exportDialog = new MarginDialog(this,
                    R.style.fade_dialog_style);

            exportDialog.setContentView(layout);
            batchSeekBar = (SeekBar) layout.findViewById(R.id.progressBar1);
            batchSeekBar.setClickable(false);
            batchSeekBar.setEnabled(false);
            exportDialog.setCanceledOnTouchOutside(false);
            batchSeekBar.setFocusableInTouchMode(false);
            batchTextView = (TextView) layout.findViewById(R.id.textView1);
            // The bar only displays export progress as a percentage from 0 to 100; it is disabled
            // for touch.
            batchSeekBar.setMax(100);
            batchSeekBar.setProgress(0);
            Button okBts = (Button) layout.findViewById(R.id.bt_dialog_ok);
            okBts.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    stopExport();
                }
            });
            exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Reacts only to the first back-key release, so a held or repeating key cannot
                    // count as the confirming second press.
                    if (keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getRepeatCount() != 0 || keyEvent.getAction() != KeyEvent.ACTION_UP) {
                        return false;
                    }
                    stopExport();
                    return false;
                }
            });
            // The dialog cannot be cancelled by the user; back and the OK button go through
            // stopExport instead.
            exportDialog.setCancelable(false);
            exportDialog.show();
        }
    }

    public void saveProject() {
        new Thread() {
            public void run() {
                VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase);
            }
        }.start();
    }

    private void showBatchDurationDialog() {
        if (player == null || clipManager == null || mediaDatabase == null) {
            return;
        }
        View view = LayoutInflater.from(EditorActivity.appContext).inflate(R.layout.dialog_duration_batch_editor, null);
        final Dialog dia = new MarginDialog(EditorActivity.appContext, R.style.fade_dialog_style);
        dia.setContentView(view);
        batchType = mediaDatabase.durationBatchType;
        scrollPosition = mediaDatabase.getTotalTransDuration();
        // Append clips at the start and end are left out of the per-clip share and their time is
        // reserved separately.
        int batchSize = mediaDatabase.getClipArray().size();
        int appendClipsTotalDuration = 0;
        MediaClip appendStartClip = mediaDatabase.getClipArray().get(0);
        if (appendStartClip.isAppendClip) {
            appendClipsTotalDuration += appendStartClip.duration;
            batchSize += -1;
        }
        MediaClip appendEndClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
        if (appendEndClip.isAppendClip) {
            appendClipsTotalDuration += appendEndClip.duration;
            batchSize += -1;
        }
        final int mediaClipSize = batchSize;
        final int appendClipsDuration = appendClipsTotalDuration;
        final TextView tvDailog = (TextView) dia.findViewById(R.id.tv_dialog_duration_title);
        final String totalDurationText = appContext.getString(R.string.duration_batch_video_char) + ": ";
        final String batchDurationText = "s " + appContext.getString(R.string.duration_batch_clip_char);
        int totalDurationMs = mediaDatabase.getTotalDuration();
        // Example: a total of 20000 ms, 2000 ms of transitions and 3000 ms of append clips over 5
        // clips gives (20000-2000-3000)/5 = 3000 ms per clip.
        batchClipDuration = Math.round((float) (totalDurationMs - scrollPosition - appendClipsTotalDuration) / (float) mediaClipSize);
        tvDailog.setText(totalDurationText + SystemUtility.getTimeMinSecFormt(totalDurationMs)
                + " / " + StringUtils.formatOneDecimal((float) batchClipDuration / 1000F) + batchDurationText);
        final SeekBar seekBar_duration = (SeekBar) dia.findViewById(R.id.seekbar_duration_batch);
        final RadioGroup radiogroup = (RadioGroup) dia.findViewById(R.id.rg_group);
        // The initial check happens before the listener is attached at the end, so restoring the
        // saved type does not recompute the duration.
        switch (mediaDatabase.durationBatchType) {
            case 0:
                radiogroup.check(R.id.rb_0);
                break;

            case 1:
                radiogroup.check(R.id.rb_1);
                break;

            default:
                break;
        }
        RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_0:
                        batchType = 0;
                        // Custom mode keeps the current per-clip time, and the total is rebuilt as
                        // clips times duration plus transitions plus append clips.
                        int newTotalDurationMs = mediaClipSize * batchClipDuration + scrollPosition + appendClipsDuration;
                        tvDailog.setText(totalDurationText + SystemUtility.getTimeMinSecFormt(newTotalDurationMs)
                                + " / " + StringUtils.formatOneDecimal((float) batchClipDuration / 1000F) + batchDurationText);
                        int pro = (int) (batchClipDuration / 1000F * 10F);
                        seekBar_duration.setProgress(pro);
                        break;

                    case R.id.rb_1:
                        batchType = 1;
                        // Fixed mode forces a 15000 ms total. If transitions leave less than 1000
                        // ms per clip, the whole 15000 ms is split over the clips instead. For
                        // example, 12 clips with 4000 ms of transitions gives 916 ms, so the
                        // fallback is 15000/12 = 1250 ms.
                        batchClipDuration = (15000 - scrollPosition - appendClipsDuration) / mediaClipSize;
                        if (scrollPosition > 0 && batchClipDuration < 1000) {
                            batchClipDuration = 15000 / mediaClipSize;
                        }
                        tvDailog.setText(totalDurationText + SystemUtility.getTimeMinSecFormt(15000)
                                + " / " + StringUtils.formatOneDecimal((float) batchClipDuration / 1000F) + batchDurationText);
                        int value = (int) ((float) batchClipDuration / 1000F * 10F);
                        seekBar_duration.setProgress(value);
                        break;
                    default:
                        break;
                }
            }
        };
        // Progress is in tenths of a second: 30 means 3000 ms per clip, and the maximum of 100
        // means 10 s.
        seekBar_duration.setMax(100);
        seekBar_duration.setProgress((int) (batchClipDuration / 1000F * 10F));
        seekBar_duration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // Dragging the bar always switches the dialog to custom mode.
                radiogroup.check(R.id.rb_0);
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                // Zero is raised to 1 so a clip never gets a zero duration; the minimum is 100 ms.
                if (progress == 0) {
                    progress = 1;
                }
                progressStep = progress;
                batchClipDuration = progressStep * 1000 / 10;
                int newTotalDurationMs = mediaClipSize * batchClipDuration + scrollPosition + appendClipsDuration;
                tvDailog.setText(totalDurationText + SystemUtility.getTimeMinSecFormt(newTotalDurationMs)
                        + " / " + StringUtils.formatOneDecimal((float) batchClipDuration / 1000F) + batchDurationText);
            }
        });
        radiogroup.setOnCheckedChangeListener(checkedChangeListener);
        Button ok = (Button) dia.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean applyDefaultTrans = false;
                int realDurationMs = 15000;
                if (batchType == 0) {
                    realDurationMs = mediaClipSize * batchClipDuration + scrollPosition + appendClipsDuration;
                    DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                } else {
                    realDurationMs = 15000;
                    // The fixed-mode split is recomputed on confirm because batchClipDuration may
                    // have been changed by the seek bar since the radio was checked.
                    batchClipDuration = (15000 - scrollPosition - appendClipsDuration) / mediaClipSize;
                    if (scrollPosition > 0 && batchClipDuration < 1000) {
                        batchClipDuration = 15000 / mediaClipSize;
                        // In the fallback case, a default transition is also applied to every
                        // image clip.
                        applyDefaultTrans = true;
                    }
                    DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                }

                applyClipDuration(batchClipDuration, realDurationMs, batchType, applyDefaultTrans);
                mediaDatabase.durationBatchType = batchType;
                dia.dismiss();
            }
        });
        Button cancel = (Button) dia.findViewById(R.id.bt_dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
            }
        });
        dia.show();
    }

    /**
     * Sets every non-append image clip to the given duration. Video and append clips keep their
     * own length.
     */
    private void applyClipDuration(int durtion, int videoDuration, int batchType, boolean hasTrans) {
        if (clipManager == null || player == null) {
            return;
        }
        FxTransEntityNew newTransEntity = null;
        // The renderer reports seconds, so this converts them to milliseconds; for example, 12.5 s
        // becomes 12500.
        int projectDuration = (int) (clipManager.getRenderer().getDuration() * 1000F);
        if (projectDuration == 0) {
            mediaDatabase.getTotalDuration();
        }
        final ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        if (clips != null) {
            if (hasTrans) {
                // One transition entity is shared by all image clips rather than copied per clip.
                newTransEntity = new FxTransEntityNew();
                int transId = FxManager.getFxTransIdByPosition(0);
                newTransEntity.index = 0;
                newTransEntity.transId = transId;
                mediaDatabase.setTR_CURRENT_VALUES(transId);
            }
            for (final MediaClip mc : clips) {
                if (!mc.isAppendClip) {
                    if (mc.mediaType == VideoEditData.IMAGE_TYPE) {
                        mc.duration = durtion;
                        // durationTmp is cleared so the new batch duration is the one in effect.
                        mc.durationTmp = 0;
                        mediaDatabase.isUpDurtion = true;
                        if (hasTrans) {
                            mc.fxTransEntityNew = newTransEntity;
                        }
                    }
                }
            }
        }
        // A single theme soundtrack that ran to within 150 ms of the old project end is stretched
        // to the new total, so the music still covers the video.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
            if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1) {
                if ((!mediaDatabase.getSoundList().get(0).isCamera) && (mediaDatabase.getSoundList().get(0).isTheme)
                        && mediaDatabase.getSoundList().get(0).gVideoEndTime >= (projectDuration - 150)) {
                    mediaDatabase.getSoundList().get(0).gVideoEndTime = videoDuration;
                }
            }

        }

        // Playback is rewound to the first clip's trim start so the preview restarts with the new
        // timing.
        EditorActivity.allowDurationUpdate = false;
        player.setPlaybackTime(0.0F);
        player.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
        DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
        Message msg8 = new Message();
        msg8.what = 8;
        uiHandler.sendMessage(msg8);
        // The draft is saved on a separate thread so the UI thread is not blocked.
        saveProject();
    }

    public void showBuyProDialog() {
        DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        String purchase = getString(R.string.setting_purchase);
        Dialog dialog = DialogUtils.showTipDialogOptions(this, getString(R.string.choose_4k_buypro_title), getString(R.string.choose_4k_buypro_content), true, false, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                VideoEditorApplication.launchProPurchase(appContext, "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                VideoEditorApplication.onProDialogDismissed(EditorActivity.this);
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                VideoEditorApplication.onProDialogDismissed(EditorActivity.this);
                return false;
            }
        }, false);
        Button btn_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btn_ok.setText(purchase);
        final Button btn_cancle = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btn_cancle.setTextColor(this.getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    @Override
    public void onPrepare(Object obj) {
        DownloadTask task = (DownloadTask) obj;
        if (task != null) {
            // Per-mille progress is turned into a percentage; for example, 457 becomes 45.
            int process = task.getProgressPerMille() / 10;

            Message msg = materialHandler.obtainMessage();
            // Integer.parseInt throws NumberFormatException if the task's materialID is not
            // numeric.
            msg.getData().putInt("materialID", Integer.parseInt(task.materialID));
            msg.getData().putInt("process", process);
            msg.what = 5;
            materialHandler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void onError(Exception e, String errMsg, Object item) {
        DownloadTask task = (DownloadTask) item;
        if (task != null) {
            // The task is marked with state 6 before the message is posted, so the handler sees
            // the updated state.
            task.state = 6;
            Bundle msgBundle = new Bundle();
            msgBundle.putString("msg", errMsg);
            msgBundle.putSerializable("item", task);
            Message msg = Message.obtain();
            msg.setData(msgBundle);
            msg.what = 3;
            materialHandler.sendMessage(msg);
        }

    }
}
