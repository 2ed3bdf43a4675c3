package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.FxVolumeManager;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.model.BackgroundColorItem;
import com.syvirel.lyricalvideomaker.FxEntity;
import com.syvirel.lyricalvideomaker.FxFilterEntity;
import com.syvirel.lyricalvideomaker.FxThemeU3DEntity;
import com.syvirel.lyricalvideomaker.ThirdPartUtil;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.view.dialog.ColorPickerDialog;
import com.obsavel.videoeditor.activity.Tools;
import java.util.ArrayList;
import java.util.HashMap;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

public class EditorOldActivity extends BaseActivity implements
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    public static int screenWidth = 0;
    public static Context appContext;

    public static int clipIndex = 0;

    final Handler uiHandler2;
    private FxDataManager clipManager;

    public static Intent launchIntent = null;
    private RelativeLayout previewContainer2;// = null;
    private MediaClip currentClip = null;

    private RelativeLayout mainLayout;
    public static boolean autoPlay = true;
    private RadioButton addMaterialRadio = null;
    private RadioButton radioMute = null;
    public static int[] labelResIds = {R.string.music_preload_loacal, R.string.effectnone};

    private RadioButton editTabButton = null;
    private ColorPickerDialog guidancePopup;
    private RadioGroup toolboxGroup = null;
    private MediaDatabase mediaDatabase;
    private boolean filterDirty = false;
    private boolean isHighlighted = false;
    private boolean isRecording = false;
    private hl.productor.b.a_2 videoPlayer;
    private int exportMode;
    TextView exportProgressText;
    int counterD = 0;

    private class EditorEventListener implements EventListener {
        @Override
        public void deliver(Event event) {
            // Event types 6 through 9 rebuild the volume views. All other types are ignored.
            int eventType = event.getType();
            switch (eventType) {
                case 6:
                case 7:
                case 8:
                case 9:
                    initVolumeViews();
                    break;
                default:
                    break;
            }
        }
    }

    private void startExport() {
        DebugLog.logInfo("showExportDialog", "showExportDialog---44444");
        Tools.b();
        if (mediaDatabase.isVideosMute) {
            DebugLog.logInfo("cxs", "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
        } else {
            DebugLog.logInfo("cxs", "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");
        }
        // Every export path reads clip 0, so the clip array must hold at least one clip. Without a
        // convert type, a speed change or a reverse on clip 0, the method only shows the
        // export_info toast at the end.
        if (mediaDatabase.getConvertType() != -1 || (((MediaClip) mediaDatabase.getClipArray().get(0)).ffVideoRate != 0 || ((MediaClip) mediaDatabase.getClipArray().get(0)).isVideoReverse)) {
            if (ShareActivity.instance != null && !ShareActivity.instance.finished) {
                ShareActivity.instance.finish();
            }
            if (mediaDatabase.getClipArray().size() == 1) {
                // The quick path needs exactly one clip, and that clip must be a video. A camera
                // clip qualifies only if the project has at least one voice or sound entry;
                // otherwise it falls through to the full render below.
                if (!(mediaDatabase.getCurrentClip().mediaType != VideoEditData.VIDEO_TYPE || (mediaDatabase.getCurrentClip().isCameraClip && (!mediaDatabase.getCurrentClip().isCameraClip || ((mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList().size() <= 0) && (mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size() <= 0)))))) {
                    ArrayList<TextEntity> textlist = mediaDatabase.getTextList();
                    ArrayList<FxStickerEntity> stickerlist = mediaDatabase.getStickerList();
                    ArrayList<FxStickerEntity> drawstickerlist = mediaDatabase.getDrawStickerList();
                    ArrayList<FxStickerEntity> watermarkStickerList = mediaDatabase.getWaterMarkStickerList();
                    FxTitleEntity mTitleEntity = mediaDatabase.getTitleEntity();
                    FxThemeU3DEntity mFxThemeU3DEntity = mediaDatabase.getFxThemeU3DEntity();
                    ArrayList<FxEntity> mFxU3DEntityList = mediaDatabase.getFxU3DEntityList();
                    MediaClip mClip = mediaDatabase.getClipArray().get(0);
                    // A single untouched video can be exported without re-rendering every effect
                    if (!mediaDatabase.squareModeEnabled
                            && (mediaDatabase.videoMode != 1 || mClip.getWidthReal() == mClip.getHeightReal())
                            && !mediaDatabase.isEditorClip
                            && (mFxThemeU3DEntity == null || mFxThemeU3DEntity != null && mFxThemeU3DEntity.fxThemeId == 0)
                            && (mTitleEntity == null || mTitleEntity != null && mTitleEntity.fxThemeId == 0)
                            && (mFxU3DEntityList == null || mFxU3DEntityList != null && mFxU3DEntityList.size() == 0)
                            && (textlist == null || textlist.size() == 0)
                            && (stickerlist == null || stickerlist.size() == 0)
                            && (mediaDatabase.getGifStickerList() == null || mediaDatabase.getGifStickerList().size() == 0)
                            && (drawstickerlist == null || drawstickerlist.size() == 0)
                            && !FxVolumeManager.getInstance().isVolumeMismatch()
                            && (watermarkStickerList == null || watermarkStickerList.size() == 0)
                            && (mClip.fxFilterEntity == null || mClip.fxFilterEntity != null && mClip.fxFilterEntity.filterId == -1)
                            && mediaDatabase.getOutputQuality() == 1) {
                        long fileSize = FileUtils.getFileSize(mClip.path);
                        boolean speedOnlyExport = mClip.ffVideoRate != 0
                                && (mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size() <= 0)
                                && (mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList().size() <= 0)
                                && (mClip.endTime == 0 ? mClip.duration : mClip.endTime) - mClip.startTime == mClip.duration
                                && !mediaDatabase.isVideosMute;
                        // This excludes speedOnlyExport, so at most one of the two flags is true.
                        // Unlike the speed-only case, reverse-only does not require the original
                        // audio to be kept.
                        boolean reverseOnlyExport = !speedOnlyExport && mClip.isVideoReverse
                                && (mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size() <= 0)
                                && (mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList().size() <= 0)
                                && (mClip.endTime == 0 ? mClip.duration : mClip.endTime) - mClip.startTime == mClip.duration;
                        // Estimated output size in bytes
                        long estimatedSize;
                        if (!speedOnlyExport && !reverseOnlyExport) {
                            // The estimate is the trimmed share of the clip times twice the file
                            // size, computed in float. For example, a 10,000,000-byte file trimmed
                            // from 0 to 5000 of a 10000 duration gives 0.5 * 20,000,000 =
                            // 10,000,000 bytes, which is 9765 KB.
                            estimatedSize = (long) ((float) (mClip.endTime - mClip.startTime) * (2L * fileSize) / mClip.duration);
                            // A zero estimate, such as when startTime and endTime are both 0,
                            // falls back to twice the file size.
                            if (estimatedSize == 0L) {
                                estimatedSize = 2L * fileSize;
                            }
                        } else {
                            // Speed-only and reverse-only exports reserve just the file size, not
                            // double.
                            estimatedSize = fileSize;
                        }
                        long neededKb = estimatedSize / 1024L;
                        int storageIndex;
                        if (VideoEditorApplication.isSecondStorageSelected()) {
                            storageIndex = 2;
                        } else {
                            storageIndex = 1;
                        }
                        long freeKb = Tools.c(storageIndex);
                        Tools.a(freeKb, neededKb, 0, 0, fileSize / 1024L);
                        // Storage that is short of space aborts only when there is a single
                        // storage. With two storages, the export switches to the other one if that
                        // has room.
                        if (neededKb > freeKb) {
                            if (!VideoEditorApplication.hasTwoStorages) {
                                ResourceToastHelper.showWithDuration("Only one sd card~"
                                        + getResources().getString(R.string.noenough_space_ex) + ","
                                        + getResources().getString(R.string.noenough_space_ex_need) + " "
                                        + neededKb + " KB, "
                                        + getResources().getString(R.string.noenough_space_ex_cur) + " "
                                        + freeKb + " KB ", -1, 5000);
                                return;
                            }
                            long otherFreeKb;
                            int tipResId;
                            int useSecondStorage;
                            // The export is currently on the first storage, so the flag 1 moves it
                            // to the second one.
                            if (storageIndex == 1) {
                                otherFreeKb = Tools.c(2);
                                tipResId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                                useSecondStorage = 1;
                            } else {
                                otherFreeKb = Tools.c(1);
                                tipResId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                                useSecondStorage = 0;
                            }
                            // The check here uses >= where the first one uses >, so an exact match
                            // on the other storage still counts as too little.
                            if (neededKb >= otherFreeKb) {
                                ResourceToastHelper.showWithDuration("Have two sd card~"
                                        + getResources().getString(R.string.noenough_space_ex) + ","
                                        + getResources().getString(R.string.noenough_space_ex_need) + " "
                                        + neededKb + " KB, "
                                        + getResources().getString(R.string.noenough_space_ex_cur) + " "
                                        + otherFreeKb + " KB ", -1, 5000);
                                return;
                            }
                            // This switches storage and refreshes paths before the export is
                            // posted below, so the export uses the new location.
                            applyStorageSelection(this, tipResId, useSecondStorage);
                        }
                        if (!speedOnlyExport && !reverseOnlyExport) {
                            int mSoundSize;
                            if (mediaDatabase.getSoundList() != null) {
                                mSoundSize = mediaDatabase.getSoundList().size();
                            } else {
                                mSoundSize = 0;
                            }
                            int mVoiceSize;
                            if (((MediaClip) mediaDatabase.getClipArray().get(0)).getVoiceList() != null) {
                                mVoiceSize = ((MediaClip) mediaDatabase.getClipArray().get(0)).getVoiceList().size();
                            } else {
                                mVoiceSize = 0;
                            }
                            if (mSoundSize > 0 && mVoiceSize == 0) {
                                DebugLog.logInfo("cxs", "OUTPUT_QUICK_ONE_VIDEO_ONE_MUSIC");
                            } else if (mSoundSize == 0 && mVoiceSize > 0) {
                                DebugLog.logInfo("cxs", "OUTPUT_QUICK_ONE_VIDEO_ONE_VOICE");
                            } else if (mSoundSize > 0 && mVoiceSize > 0) {
                                DebugLog.logInfo("cxs", "OUTPUT_QUICK_ONE_VIDEO_MUSIC_AND_VOICE");
                            } else if (mSoundSize == 0 && mVoiceSize == 0) {
                                DebugLog.logInfo("cxs", "OUTPUT_QUICK_ONLY_ONE_VIDEO");
                            }
                            mediaDatabase.setOutputWidthHeight(((MediaClip) mediaDatabase.getClipArray().get(0)).getWidthReal(),
                                    ((MediaClip) mediaDatabase.getClipArray().get(0)).getHeightReal());
                            ResourceToastHelper.showWithDuration(appContext.getResources()
                                    .getString(R.string.quick_export_sigle_video), -1, 5000);
                            // Export modes: 0 is the quick single-video path, 2 is speed-only or
                            // reverse-only, and 4 is the full render further down.
                            EditorStateHolder.setExportMode(0);
                        } else {
                            EditorStateHolder.setExportMode(2);
                            switch (mClip.ffVideoRate) {
                                case 1:
                                    DebugLog.logInfo("cxs", "FF_EXPORT_1_4X");
                                    break;
                                case 2:
                                    DebugLog.logInfo("cxs", "FF_EXPORT_1_2X");
                                    break;
                                case 3:
                                    DebugLog.logInfo("cxs", "FF_EXPORT_2X");
                                    break;
                                case 4:
                                    DebugLog.logInfo("cxs", "FF_EXPORT_4X");
                                    break;
                                default:
                                    break;
                            }
                        }
                        // These static flags must be set before message 20 is posted, so the
                        // handler already sees them.
                        hl.productor.b.a_2.k_2 = true;
                        hl.productor.b.a_2.l_2 = true;
                        hl.productor.fxlib.b_2.aB = true;
                        DebugLog.logInfo("EditorActivity", "Set MyView.outPutMode----1 = " + hl.productor.b.a_2.k_2);
                        Message msg = new Message();
                        msg.what = 20;
                        uiHandler2.sendMessage(msg);
                        return;
                    }
                }
            }
            // Full render. The first video clip whose pixel area exceeds b_2.c * b_2.b stops the
            // export with the too_big_video toast. Because area is compared, orientation does not
            // matter.
            EditorStateHolder.setExportMode(4);
            ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
            int clipCount = clipList.size();
            boolean tooBigFlag = false;
            for (int i = 0; i < clipCount; i++) {
                MediaClip clip = clipList.get(i);
                if (clip.mediaType == VideoEditData.VIDEO_TYPE && clip.getHeightReal() * clip.getWidthReal() > hl.productor.fxlib.b_2.c * hl.productor.fxlib.b_2.b) {
                    HashMap<String, String> param2 = new HashMap<>();
                    param2.put("videowh", clip.getWidthReal() + "*" + clip.getHeightReal());
                    param2.put("rotation", clip.getVideoRotation() + "");
                    param2.put("maxwh", hl.productor.fxlib.b_2.b + "*" + hl.productor.fxlib.b_2.c);
                    param2.put("appver", DeviceInfo.getVersionName(appContext));
                    param2.put("os:", DeviceInfo.getAndroidVersionName());
                    param2.put("cpuname", DeviceInfo.getCpuName());
                    param2.put("model", DeviceInfo.getModel());
                    param2.put("androidid", DeviceInfo.getAndroidId(appContext));
                    tooBigFlag = true;
                    break;
                }
            }
            if (tooBigFlag) {
                ResourceToastHelper.showWithDuration(getResources().getString(R.string.too_big_video), -1, 1);
                return;
            }
            // Reached only when no clip was too big; playback gets the current exportMode before
            // message 20 is posted.
            videoPlayer.b(exportMode);

            DebugLog.logInfo("EditorActivity", "showExportDialog---33333");
            Message msg = new Message();
            msg.what = 20;
            uiHandler2.sendMessage(msg);
            return;
        }
        ResourceToastHelper.showWithDuration(getResources().getString(R.string.export_info), -1, 1);
    }

    // Switches the export storage and shows the given tip
    public static void applyStorageSelection(Context context, int messageResId, int flag) {
        VideoEditorApplication.setSecondStorageSelected(flag == 1);
        VideoEditorApplication.getInstance().refreshStoragePaths();
        ResourceToastHelper.showResIdWithDuration(messageResId, -1, 6000);
    }

    @Override
    public void onBackPressed() {
        // Branches are tried in order. A running export is cancelled by finishing and then killing
        // the process. An open submenu closes first, then the popup, and only after that does the
        // editor leave.
        if (VideoEditorApplication.getInstance().exportTask != null) {
            ThirdPartUtil.onEvent(this, null, 0, "video export cancel");
            finish();
            ThirdPartUtil.onKillProcess(appContext);
        } else if (guidancePopup != null && guidancePopup.isShowing() && guidancePopup.hasOpenSubMenu()) {
            guidancePopup.closeSubMenu();
            // After the submenu closes, the toolbox group is re-checked on the tab that matches
            // the radio currently checked.
            if (editTabButton.isChecked()) {
                toolboxGroup.check(R.id.toolbox_edit);
            } else if (addMaterialRadio.isChecked()) {
                toolboxGroup.check(R.id.toolbox_setting);
            } else if (radioMute.isChecked()) {
                toolboxGroup.check(R.id.toolbox_theme);
            }
        }else if (null != guidancePopup && guidancePopup.isShowing()) {
            remove(null);
        }else if (!isFinishing()) {
            // The draft is saved on a background thread while the same database is passed to the
            // chooser, which returns under request code 4.
            new Thread(){
                @Override
                public void run() {
                    VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase, true);
                }
            }.start();
            // The flag is set only for a non-null loadType other than "image/video".
            if(MainActivity.loadType != null && !MainActivity.loadType.equals("image/video")) {
                MainActivity.mediaSelectionFlag = true;
            }
            Intent intent = new Intent();
            intent.setClass(this, EditorChooseActivityTab.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("serializableImgData", mediaDatabase);
            intent.putExtra("type", "output");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            intent.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
            intent.putExtra("editortype", "editor_video");
            intent.putExtras(bundle);
            startActivityForResult(intent, 4);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    /**
     * The clip manager and the player each get the new state as soon as they exist. State 4
     * handling runs only when the clip, the player and the clip manager are all present.
     */
    private void handlePlayState(int newState) {

        if (clipManager != null) {
            clipManager.setClipMode(newState);
        }

        if (videoPlayer != null) {
            videoPlayer.d(newState);
        }

        if (currentClip != null && videoPlayer != null && clipManager != null) {
            switch (newState) {
                case 4: {
                    previewContainer2.setVisibility(View.VISIBLE);

                    // This rewinds to 0, selects clip 0 and refreshes the play state. It runs only
                    // while autoPlay is true, no recording is in progress and the view is
                    // highlighted.
                    if (autoPlay && !isRecording && isHighlighted && !videoPlayer.u()) {
                        videoPlayer.z();
                        videoPlayer.e(0.0f);
                        selectClipAt(0, false);
                        refreshPlayState(videoPlayer.u(), false);
                    }
                    // autoPlay is re-armed after every state 4, so a single false from
                    // applyFilterMode suppresses exactly one auto restart.
                    autoPlay = true;
                }
                break;

                default:
                    break;
            }
        }
    }

    public void applyFilterMode(int mode, FxManager.ValueSetMode valueSetMode, boolean isTheme,
                                boolean equalizerTheme) {
        if (valueSetMode == FxManager.ValueSetMode.SET_ONE_SELECT_VALUES) {
            FxFilterEntity filterEntity = new FxFilterEntity();
            filterEntity.index = mode;

            filterEntity.startTime = 0.0f;

            // The large end time lets one entity cover its clip up to the end.
            filterEntity.endTime = 10000000000.0f;
            filterEntity.filterId = FxManager.getFilterId(mode);
            filterEntity.isTheme = isTheme;

            // If no current clip is found, the method returns without recording the filter mode or
            // refreshing playback.
            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null) {
                    return;
                }
            }

            currentClip.setFxFilter(filterEntity);
            // Keeps the next state-4 change from rewinding and replaying after a single-clip
            // filter change.
            autoPlay = false;

            mediaDatabase.setFX_CURRENT_VALUES(filterEntity.filterId);
        } else if (valueSetMode == FxManager.ValueSetMode.SET_ALL_AUTO_VALUES) {
            // automodes is indexed per clip, so it must hold at least as many entries as there are
            // clips.
            int[] automodes = FxManager.getAutoValues(mediaDatabase.getClipArray().size(),
                    FxManager.AutoMode.FX_AUTO, isTheme);
            FxFilterEntity filterEntity = null;

            for (int j = 0; j < mediaDatabase.getClipArray().size(); j++) {
                MediaClip temp = mediaDatabase.getClipArray().get(j);
                // A theme without equalizer keeps any clip that already has a filter with index >
                // -1.
                if (isTheme && !equalizerTheme) {
                    if (temp.fxFilterEntity != null && temp.fxFilterEntity.index > -1) {
                        continue;
                    }
                }

                DebugLog.logDebug("autoValues by FX", automodes[j] + "");
                filterEntity = new FxFilterEntity();
                filterEntity.index = automodes[j];
                // getClipStartTime returns an int, so dividing by 1000 drops the fraction first.
                // Earlier clips totalling 2500 give a start of 2.0, not 2.5.
                filterEntity.startTime = getClipStartTime(j) / 1000;
                filterEntity.endTime = filterEntity.startTime
                        + mediaDatabase.getCurrentClip().duration / 1000;
                filterEntity.filterId = FxManager.getFilterId(automodes[j]);
                filterEntity.isTheme = isTheme;
                temp.setFxFilter(filterEntity);
            }
        } else if (valueSetMode == FxManager.ValueSetMode.SET_ALL_SELECT_VALUES) {
            FxFilterEntity filterEntity = new FxFilterEntity();
            filterEntity.index = mode;

            filterEntity.startTime = 0.0f;

            filterEntity.endTime = 10000000000.0f;
            filterEntity.isTheme = isTheme;
            // Theme filters use mode itself as filterId. Other filters map mode through
            // getFilterId.
            if (isTheme) {
                filterEntity.filterId = mode;
            } else {
                filterEntity.filterId = FxManager.getFilterId(mode);
            }
            ArrayList<MediaClip> mClipList = mediaDatabase.getClipArray();
            if (mClipList != null) {
                for (int i = 0; i < mClipList.size(); i++) {
                    MediaClip temp = mediaDatabase.getClipArray().get(i);
                    if (isTheme && !equalizerTheme) {
                        if (temp.fxFilterEntity != null && temp.fxFilterEntity.index > -1) {
                            continue;
                        }
                    }
                    temp.setFxFilter(filterEntity);
                }
            }
        } else if (valueSetMode == FxManager.ValueSetMode.SET_ALL_NULL) {
            FxFilterEntity filterEntity = new FxFilterEntity();
            filterEntity.index = 0;
            filterEntity.filterId = FxManager.getFilterId(filterEntity.index);
            filterEntity.startTime = 0.0f;
            filterEntity.endTime = 10000000000.0f;
            filterEntity.isTheme = isTheme;
            for (int j = 0; j < mediaDatabase.getClipArray().size(); j++) {
                MediaClip temp = mediaDatabase.getClipArray().get(j);
                temp.setFxFilter(filterEntity);
            }
            mediaDatabase.setFX_CURRENT_VALUES(-1);
        }

        mediaDatabase.setmFilterMode(mode);

        // Theme-driven calls leave playback, saving and the refresh message untouched here. Other
        // calls stop any running playback, rewind, and seek to clip 0's trim start.
        if (!isTheme) {
            if (videoPlayer.u()) {
                videoPlayer.r();
                videoPlayer.w();
                pauseAllServices();
            }


            videoPlayer.e(0.0f);

            float time = mediaDatabase.getClip(0).getTrimStartTime();

            videoPlayer.c(time);

            // Set before message 10 is posted, so the handler sees the pending filter change.
            filterDirty = true;
            Message msg = uiHandler2.obtainMessage(10);
            uiHandler2.sendMessage(msg);
            saveProject();
        }

    }

    /**
     * This sums the durations of all clips before the given index, so index 0 gives 0. With
     * durations 2000 and 3000, index 2 gives 5000.
     */
    private int getClipStartTime(int currentPosition) {
        int currentTime = 0;
        if (currentPosition != 0) {
            for (int i = 0; i < currentPosition; i++) {
                currentTime += mediaDatabase.getClip(i).duration;
            }
        }
        return currentTime;
    }


    /**
     * Nothing changes while b_2.Y is true, unless a theme is given and b_2.ab is false. In that
     * case the colour resets to code 2 with black, and the reset is not saved to prefs.
     */
    private void applyBackground(FxThemeU3DEntity fxThemeU3DEntity) {
        if (fxThemeU3DEntity == null) {
            // With no theme, the colour code 2 with black is stored and saved, but only while
            // b_2.Y is false.
            if (!hl.productor.fxlib.b_2.Y) {
                mediaDatabase.background_color = 2;
                hl.productor.fxlib.b_2.N = 2;
                hl.productor.fxlib.b_2.W = Color.BLACK;
                VideoEditorPrefs.setVideoBackground(appContext, hl.productor.fxlib.b_2.N);
            }
        } else if (!hl.productor.fxlib.b_2.Y) {
            mediaDatabase.background_color = fxThemeU3DEntity.backgroundColor;
            hl.productor.fxlib.b_2.N = fxThemeU3DEntity.backgroundColor;
            hl.productor.fxlib.b_2.Y = false;
            // Code 1 is white and code 2 is black. Code 3 is black with b_2.Y set, and it falls
            // back to code 2 when b_2.ab is false. Codes from 4 upward pick entry N - 4 of the
            // background colour list, so 5 picks entry 1.
            if (hl.productor.fxlib.b_2.N == 1) {
                hl.productor.fxlib.b_2.W = Color.WHITE;
            } else if (hl.productor.fxlib.b_2.N == 2) {
                hl.productor.fxlib.b_2.W = Color.BLACK;
            } else if (hl.productor.fxlib.b_2.N == 3) {
                hl.productor.fxlib.b_2.W = Color.BLACK;
                hl.productor.fxlib.b_2.Y = true;
                if (!hl.productor.fxlib.b_2.ab) {
                    hl.productor.fxlib.b_2.N = 2;
                    hl.productor.fxlib.b_2.W = Color.BLACK;
                    hl.productor.fxlib.b_2.Y = false;
                }
            } else {
                hl.productor.fxlib.b_2.Y = false;
                hl.productor.fxlib.b_2.W = this.getResources().getColor(
                        ((BackgroundColorItem) VideoEditorApplication.getInstance().getBackgroundColorList()
                                .get(hl.productor.fxlib.b_2.N - 4)).colorResId);
            }

            // The code saved here is the final one, after any fallback from 3 to 2.
            VideoEditorPrefs.setVideoBackground(appContext, hl.productor.fxlib.b_2.N);
        } else if (!hl.productor.fxlib.b_2.ab) {
            hl.productor.fxlib.b_2.N = 2;
            hl.productor.fxlib.b_2.W = Color.BLACK;
            hl.productor.fxlib.b_2.Y = false;
        }
    }

}
