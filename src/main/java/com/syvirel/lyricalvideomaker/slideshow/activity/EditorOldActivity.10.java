package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.bean.GeometryRect;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.service.FxSoundService;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.DisplayUtil;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.ProVersion;
import com.syvirel.lyricalvideomaker.util.TraceUtil;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.player.DisplayConfig;

import java.io.File;
import java.util.ArrayList;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorOldActivity extends BaseActivity implements
        View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    /**
     * iconResIds and labelResIds are paired by index.
     */
    public static int[] iconResIds = {
            R.drawable.icon_music_local,
            R.drawable.icon_effect_none
    };
    public static int[] labelResIds = {
            R.string.music_preload_loacal,
            R.string.effectnone
    };
    public static int clipIndex = 0;
    public static int clipOffset = 0;

    public static boolean autoPlay = true;

    public static int screenWidth;
    public static int screenHeight;
    public static Context appContext;

    private RelativeLayout previewContainer;
    private Button actionButton;
    private Button playButton;
    private RelativeLayout bottomPanel;
    private LinearLayout bottomBar;

    Dialog exportDialog;
    Dialog exportDialog3;

    private DisplayConfig videoPlayer;

    private AudioClipService audioService;
    private VoiceClipService voiceService;
    private FxSoundService fxSoundService;

    private FxDataManager clipManager;

    private Button cornerButton;
    int glWidth, glHeight, bottomMargin;

    private MediaDatabase mediaDatabase;

    private boolean isLoading;
    boolean isEditMode;
    private boolean isAutoSave;
    private boolean isClip1080p;

    private long lastClickTime;
    private boolean clickThrottleActive;

    private boolean forceRebuild;
    private boolean clipsChanged;
    private boolean isExporting;
    private boolean isDestroying;

    private PowerManager.WakeLock wakeLock;
    final Handler uiHandler2;
    private boolean canShowDialog;
    int lastSelectedIndex;
    int counterA, counterB, counterD;

    private ServiceConnection audioConnection;
    private ServiceConnection voiceConnection;
    private ServiceConnection fxConnection;

    /**
     * Binds the service on first use. Once bound, it restarts playback and re-attaches the current
     * player.
     */
    private synchronized void startAudioService() {
        if (audioService != null) {
            audioService.startPlay();
            audioService.setPlayerController(videoPlayer);
        } else {
            bindService(new Intent(this, AudioClipService.class), audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void startVoiceService() {
        if (voiceService != null) {
            voiceService.startPlay();
            voiceService.setTimelineController(videoPlayer);
        } else {
            bindService(new Intent(this, VoiceClipService.class), voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void startFxService() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setRenderView(videoPlayer);
        } else {
            bindService(new Intent(this, FxSoundService.class), fxConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Does nothing when the service is not bound.
     */
    private synchronized void stopAudioService() {
        if (audioService != null) {
            try {
                audioService.stopPlay();
                // The field is cleared before unbinding, so it is null even if unbinding throws.
                audioService = null;
                unbindService(audioConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopVoiceService() {
        if (voiceService != null) {
            try {
                voiceService.stopPlay();
                voiceService = null;
                unbindService(voiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopFxService() {
        if (fxSoundService != null) {
            try {
                fxSoundService.stopPlay();
                fxSoundService = null;
                unbindService(fxConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void startAllServices() {
        startAudioService();
        startVoiceService();
        startFxService();
    }

    private synchronized void stopAllServices() {
        stopAudioService();
        stopVoiceService();
        stopFxService();
    }

    private synchronized void pauseAllServices() {
        if (audioService != null) {
            audioService.pausePlay();
        }
        if (voiceService != null) {
            voiceService.pausePlay();
        }
        if (fxSoundService != null) {
            fxSoundService.pausePlay();
        }
    }

    // state 0 starts the sound services, state 1 pauses them
    private synchronized void updateServicesState(int state) {
        // All services first seek to the player position in milliseconds, so 2.5 s becomes 2500.
        // States other than 0 and 1 only seek.
        if (audioService != null) {
            audioService.seekAudio2((int) (videoPlayer.getPlaySeconds() * 1000), videoPlayer.isPlaying());
        }
        if (voiceService != null) {
            voiceService.updatePosition((int) (videoPlayer.getPlaySeconds() * 1000), videoPlayer.isPlaying());
        }
        if (fxSoundService != null) {
            fxSoundService.seekAudio((int) (videoPlayer.getPlaySeconds() * 1000), videoPlayer.isPlaying());
        }

        switch (state) {
            case 0:
                startAllServices();
                break;
            case 1:
                pauseAllServices();
                break;
        }
    }

    private class EditorEventListener implements EventListener {

        @Override
        public void deliver(Event event) {
            // Event types 6 to 9 refresh the adapter theme, and other types are ignored.
            switch (event.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshAdapterTheme2();
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        DebugLog.logInfo("VIDEOEDIT", "EditorActivity onPause");
        canShowDialog = false;
        isAutoSave = true;
        TraceUtil.trace("EditorActivity onPause before:");
        // In edit mode, pause leaves the player and services untouched.
        if (!isEditMode) {
            // Changed clips drop the player entirely, so the next size pass recreates it.
            if (clipsChanged) {
                if (videoPlayer != null) {
                    startPlayback();
                    previewContainer.removeView(videoPlayer.getView());
                    videoPlayer.release();
                    videoPlayer = null;
                }
                playButton.setVisibility(View.GONE);
            } else {
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    // isExporting marks that playback was running when paused, and the sound
                    // services are paused to match.
                    isExporting = true;
                    videoPlayer.pausePlayback();
                    videoPlayer.resetPlayback();
                    pauseAllServices();
                } else {
                    isExporting = false;
                }
            }
            try {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (videoPlayer != null) {
                videoPlayer.setRenderEnabled(false);
                // The player is released here only when the activity is going away.
                if (isFinishing() || isDestroying) {
                    videoPlayer.release();
                }
            }
            TraceUtil.trace("EditorActivity onPause after:");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        FxConfig.checkedFlag = false;
        clickThrottleActive = false;
        VideoEditorApplication.getInstance().editor = this;
        DebugLog.logInfo("TimeTag", "EditorActivity.onResume begin");
        DebugLog.logInfo("EditorActivity", "onResume=====");
        TraceUtil.trace("EditorActivity onResume before:");
        if (!isEditMode) {
            if (wakeLock != null) {
                wakeLock.acquire();
            }
            // Autoplay waits until both view sizes are nonzero. It is also skipped while clips
            // changed, loading is pending, the chooser tab is active or the export dialog is
            // showing.
            if (clipIndex == 0 || clipOffset == 0 || clipsChanged || isLoading || EditorChooseActivityTab.isActive || exportDialog != null && exportDialog.isShowing()) {
            } else {
                // A player without a data manager gets one covering clips 0 to size - 1.
                if (clipManager == null && videoPlayer != null) {
                    videoPlayer.setClipRange(0, mediaDatabase.getClipArray().size() - 1);
                    clipManager = new FxDataManager(this, videoPlayer, uiHandler2);
                }
                // While exportDialog3 is on screen, autoplay is suppressed.
                if (exportDialog3 != null && exportDialog3.isShowing()) {
                    autoPlay = false;
                } else {
                    autoPlay = true;
                }
                if (!isEditMode
                        && autoPlay
                        && !videoPlayer.isPlaying()) {
                    togglePlayback(videoPlayer.isPlaying(), true);
                }
            }
            if (videoPlayer != null) {
                videoPlayer.setRenderEnabled(true);
            }
            // A pending load starts playback once, and then the flag is cleared.
            if (isLoading) {
                if (videoPlayer != null && !videoPlayer.isPlaying()) {
                    togglePlayback(videoPlayer.isPlaying(), true);
                }
                isLoading = false;
            }
            TraceUtil.trace("EditorActivity onResume after:");
            DebugLog.logInfo("TimeTag", "EditorActivity.onResume end");
            updateWatermarkState();
        }
    }

    private void updateWatermarkState() {
        // Once the check passes, the button and its dialog are removed on every call. The toast
        // shows only the first time, because the flag is stored.
        if (UserInfoPreferences.isAdInstalled(appContext)) {
            actionButton.setVisibility(View.GONE);
            if (exportDialog3 != null) {
                if (exportDialog3.isShowing())
                    exportDialog3.dismiss();
                exportDialog3 = null;
            }
            if (!UserInfoPreferences.isMarkRemove(appContext)) {
                ResourceToastHelper.show(getString(R.string.remove_watermark_success));
                UserInfoPreferences.setMarkRemove(appContext, true);
            }
        }
    }

    @Override
    public void onStop() {
        DebugLog.logInfo("TimeTag", "EditorActivity.onStop begin");
        super.onStop();
        if (!isEditMode) {
            if (videoPlayer != null) {
                videoPlayer.setRenderEnabled(false);
                // The last surface is reset only when lockAspect is on and a player view exists.
                if (true == FxConfig.lockAspect) {
                    if (videoPlayer.getView() != null) {
                        HLRenderThread.resetLastSurface();
                    }
                }
            }
            TraceUtil.trace("EditorActivity onStop before:");
            DebugLog.logInfo("VIDEOEDIT", "EditorActivity onStop");
            // Services are unbound on stop and are bound again through startAllServices.
            stopAllServices();
            DebugLog.logInfo("ClearVideoPath", "EditorActivity.onStop");
            TraceUtil.trace("EditorActivity onStop after:");
            DebugLog.logInfo("TimeTag", "EditorActivity.onStop end");
        }
    }

    /**
     * Returns true for a click within 1000 ms of the last accepted click. Rejected clicks do not
     * move lastClickTime, so taps at 0, 600 and 1200 ms are accepted, rapid and accepted. A zero
     * or negative difference counts as accepted.
     */
    public boolean isRapidClick() {
        boolean isRapid = false;
        long time = System.currentTimeMillis();
        long timeDifference = time - lastClickTime;

        if (0 < timeDifference && timeDifference < 1000) {
            isRapid = true;
        } else {
            lastClickTime = time;
        }
        return isRapid;
    }

    // Returns {clip type, view width, view height}
    private int[] computeViewSize(){
        int resultVideoWidth = 0;
        int resultVideoHeight = 0;
        // Without a database or clip list, the current static size is returned unchanged with clip
        // type 0.
        if (mediaDatabase == null){
            return new int[]{0,clipIndex,clipOffset};
        }
        ArrayList<MediaClip> mediaClipArray = mediaDatabase.getClipArray();
        if (mediaClipArray == null) {
            return new int[]{0,clipIndex,clipOffset};
        }
        int tempWidth = clipIndex;
        int tempHeight = clipOffset;

        Object[] objArray = mediaDatabase.getClipType();
        int clipType = (Integer) objArray[0];
        ArrayList<GeometryRect> clipRects = (ArrayList<GeometryRect>) objArray[1];
        isClip1080p = (Boolean) objArray[2];
        int videoModeNum = mediaDatabase.videoMode;
        // A videoMode of -1, or a theme id above 1 that lacks size 3, takes the mode from the clip
        // type. Types 0 and 1 map to mode 0, type 2 to mode 2 and type 3 to mode 1, and other
        // types keep the mode as it was.
        if (videoModeNum == -1
                || (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !mediaDatabase
                .getIsThemeSupportSize(3))) {
            switch (clipType) {
                case 0:
                    videoModeNum = 0;
                    break;
                case 1:
                    videoModeNum = 0;
                    break;
                case 2:
                    videoModeNum = 2;
                    break;
                case 3:
                    videoModeNum = 1;
                    break;
            }
        }
        // The derived mode is stored only when there is no theme or its id is 0 or less. Otherwise
        // it only shapes this call.
        if(null==mediaDatabase.getFxThemeU3DEntity()||mediaDatabase.getFxThemeU3DEntity().fxThemeId<=0){
            mediaDatabase.videoMode = videoModeNum;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);
        mediaClipArray.size();
        switch (videoModeNum) {
            case 0: {
                // With a screen width of 1080, the 16:9 height is 1080 * 9 / 16 = 607 after
                // integer division.
                if (clipType == 2) {
                    tempWidth = screenWidth;
                    tempHeight = screenWidth * 9 / 16;
                    break;
                }
                FxConfig.showGrid = true;
                tempWidth = counterB;
                int size = clipRects.size();
                if (size != 0) {
                    float tmp = 0.0f;
                    int copyI = 0;
                    // Picks the widest rect among those with index 0 and a nonzero startX. If none
                    // qualifies, the first rect is used.
                    for (int i = 0; i < size; i++) {
                        GeometryRect rect1 = clipRects.get(i);
                        if (rect1.startX != 0 && rect1.index == 0) {
                            float ratio = rect1.startX * 1.0f / rect1.startY;
                            if (ratio > tmp) {
                                tmp = ratio;
                                copyI = i;
                            }
                        }
                    }
                    GeometryRect rect = clipRects.get(copyI);
                    // forces the GL view to be rebuilt
                    lastSelectedIndex = -1;
                    if (rect.startX != 0) {
                        // Height follows the chosen rect's aspect at the fixed width: a 1920x1080
                        // rect at width 1080 gives 1080 * 1080 / 1920 = 607.
                        tempHeight = rect.startY * tempWidth / rect.startX;
                    }
                    // Anything wider than 16:9, with height over width below 0.5625, is clamped to
                    // the 16:9 height.
                    if (tempHeight / (float) tempWidth < 0.5625) {
                        tempHeight = screenWidth * 9 / 16;
                    }
                }
                break;
            }
            case 1:
                // Mode 1 is a square the size of the screen width.
                tempWidth = tempHeight = screenWidth;
                FxConfig.showGrid = false;
                FxConfig.debugLogging = true;
                break;
            case 2: {
                FxConfig.showGrid = true;
                // Here the height is fixed to counterA and the width follows the widest rect with
                // a nonzero startY. With counterA at 800 and a 1080x1920 rect, the width is 1080 *
                // 800 / 1920 = 450.
                tempHeight = counterA;
                int size = clipRects.size();
                if (size != 0) {
                    float tmp = 0.0f;
                    int copyI = 0;
                    for (int i = 0; i < size; i++) {
                        GeometryRect rect1 = clipRects.get(i);
                        if (rect1.startY != 0) {
                            float ratio = rect1.startX * 1.0f / rect1.startY;
                            if (ratio > tmp) {
                                tmp = ratio;
                                copyI = i;
                            }
                        }
                    }
                    GeometryRect rect = clipRects.get(copyI);
                    // forces the GL view to be rebuilt
                    lastSelectedIndex = -1;
                    tempWidth = rect.startX == 0 ? tempWidth : rect.startX * tempHeight / rect.startY;
                }
                break;
            }
            default:
                break;
        }
        // Both sides are capped at the screen size before the theme rules apply.
        if (tempWidth > screenWidth) {
            tempWidth = screenWidth;
        }
        if (tempHeight > screenHeight) {
            tempHeight = screenHeight;
        }

        // Theme sizes at full screen width: a ratio up to 10/9 gives a square (4:3 when the theme
        // lacks size 3), up to 14/9 gives 4:3, and above that 16:9. At width 1080 the heights are
        // 1080, 810 and 607.
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            float clipRatio = tempWidth / (float) tempHeight;
            tempWidth = screenWidth;
            if (clipRatio <= 10.0 / 9.0) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    FxConfig.debugLogging = true;
                    tempHeight = tempWidth;
                } else {
                    tempHeight = (int) (tempWidth * 3.0 / 4);
                    FxConfig.debugLogging = true;
                }
            } else if (clipRatio <= 14.0 / 9.0) {
                tempHeight = (int) (tempWidth * 3.0 / 4);
                FxConfig.debugLogging = true;
            } else {
                tempHeight = (int) (tempWidth * 9.0 / 16);
                FxConfig.debugLogging = true;
            }
        } else if (!mediaDatabase.squareModeEnabled
                && mediaDatabase.videoMode != 1
                && mediaDatabase.titleEntity != null
                && mediaDatabase.titleEntity.foldSize > 0) {
            float clipRatio = tempWidth / (float) tempHeight;
            tempWidth = screenWidth;
            // A fold size of 1 forces a square whenever the view is not already square.
            if (mediaDatabase.titleEntity.foldSize == 1 && tempWidth != tempHeight) {
                FxConfig.debugLogging = true;
                tempHeight = tempWidth;
            } else {
                if (clipRatio <= 10.0 / 9.0) {
                    FxConfig.debugLogging = true;
                    tempHeight = tempWidth;
                } else if (clipRatio <= 14.0 / 9.0) {
                    tempHeight = (int) (tempWidth * 3.0 / 4);
                    FxConfig.debugLogging = true;
                    // The 4:3 layout needs a directory at the theme path with "4" appended, and
                    // without it the view falls back to square.
                    File fold43 = new File(mediaDatabase.titleEntity.themeFilePath
                            + "4");
                    if (!fold43.isDirectory()) {
                        tempHeight = tempWidth;
                    }

                } else {
                    tempHeight = (int) (tempWidth * 9.0 / 16);
                    FxConfig.debugLogging = true;
                    // Likewise, 16:9 needs the theme path with "16" appended.
                    File fold169 = new File(mediaDatabase.titleEntity.themeFilePath
                            + "16");
                    if (!fold169.isDirectory()) {
                        tempHeight = tempWidth;
                    }
                }
            }
        } else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            float clipRatio = tempWidth / (float) tempHeight;
            // The width ends up as screenWidth by passing it through tempHeight first, and the
            // height is then scaled by the same thresholds.
            tempHeight = screenWidth;
            if (clipRatio <= 10.0 / 9.0) {
                FxConfig.debugLogging = true;
                tempWidth = tempHeight;
            } else if (clipRatio <= 14.0 / 9.0) {
                FxConfig.debugLogging = true;
                tempWidth = tempHeight;
                tempHeight = (int) (tempHeight * 3.0 / 4);
            } else {
                FxConfig.debugLogging = true;
                tempWidth = tempHeight;
                tempHeight = (int) (tempHeight * 9.0 / 16);
            }
        }
        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        resultVideoWidth = tempWidth;
        resultVideoHeight = tempHeight;
        // Index 0 feeds the rebuild check in changeGlViewSize, and indices 1 and 2 become
        // clipIndex and clipOffset.
        return new int[]{clipType,resultVideoWidth,resultVideoHeight};
    }

    private void refreshView(){
        changeGlViewSize(false);
    }

    /**
     * Computes the preview size, stores it in clipIndex (width) and clipOffset (height), and
     * rebuilds the GL player when needed.
     */
    private void changeGlViewSize(boolean hasDataChange) {
        int[] clipsInfo = this.computeViewSize();
        int viewModeNum = clipsInfo[0];
        EditorOldActivity.clipIndex = clipsInfo[1];
        EditorOldActivity.clipOffset = clipsInfo[2];
        // The same clip type as the current player means the view is reused, so only the pinned
        // media state is cleared.
        if (lastSelectedIndex == viewModeNum) {
            MediaPin.clear();
        }
        // The player is recreated when forced, when the clip type changed, or when none exists
        // yet. The old one is stopped, detached and released first, so the container never holds
        // two players.
        if (forceRebuild || lastSelectedIndex != viewModeNum || videoPlayer == null) {
            forceRebuild = false;
            if (videoPlayer != null) {
                startPlayback();
                previewContainer.removeView(videoPlayer.getView());
                videoPlayer.release();
                videoPlayer = null;
            }
            DebugLog.logInfo("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
            FxManager.init();
            clipManager = null;
            videoPlayer = new DisplayConfig(this, uiHandler2);
            DebugLog.logInfo("EditorActivity", "changeGlViewSizeDynamic myViewWidth2:"
                    + EditorOldActivity.clipIndex + " myViewHeight2:" + EditorOldActivity.clipOffset);
            RelativeLayout.LayoutParams para;
            para = new RelativeLayout.LayoutParams(EditorOldActivity.clipIndex, EditorOldActivity.clipOffset);
            videoPlayer.getView().setLayoutParams(para);
            FxManager.setScreenSize(EditorOldActivity.clipIndex, EditorOldActivity.clipOffset);
            videoPlayer.getView().setVisibility(View.VISIBLE);
            // The corner button is moved only when screen width times height is at least 1280 *
            // 300 = 384000. Its left margin offsets it from the horizontally centred preview.
            if (VideoEditorApplication.getScreenWidth(appContext, true)
                    * VideoEditorApplication.screenHeight >= 1280 * 300) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        DisplayUtil.dpToPx(appContext, 28),
                        DisplayUtil.dpToPx(appContext, 28));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.setMargins(
                        (screenWidth - EditorOldActivity.clipIndex) / 2 + DisplayUtil.dpToPx(appContext, 7),
                        0,
                        0,
                        (screenWidth - EditorOldActivity.clipOffset) / 2 + DisplayUtil.dpToPx(appContext, 6));
                cornerButton.setLayoutParams(layoutParams);
            }
            if (ProVersion.canShowInterstitial(appContext)) {
                RelativeLayout.LayoutParams layoutParams = null;
                if (VideoEditorApplication.isWideScreen())
                    layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(appContext, 51),
                            DisplayUtil.dpToPx(appContext, 28));
                else
                    layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(appContext, 92),
                            DisplayUtil.dpToPx(appContext, 38));
                // A product of exactly 640 * 240 = 153600 places the button at the top right, and
                // every other size places it at the bottom right.
                if (VideoEditorApplication.getScreenWidth(appContext, true)
                        * VideoEditorApplication.screenHeight == 640 * 240) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.setMargins(
                            0,
                            (screenWidth - EditorOldActivity.clipOffset) / 2 + DisplayUtil.dpToPx(appContext, 6),
                            (screenWidth - EditorOldActivity.clipIndex) / 2 + DisplayUtil.dpToPx(appContext, 7),
                            0);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.setMargins(
                            0,
                            0,
                            (screenWidth - EditorOldActivity.clipIndex) / 2 + DisplayUtil.dpToPx(appContext, 7),
                            (screenWidth - EditorOldActivity.clipOffset) / 2 + DisplayUtil.dpToPx(appContext, 6));
                }
                actionButton.setLayoutParams(layoutParams);
                actionButton.setVisibility(View.VISIBLE);
            }
            // drop the clip zoom values when the view size changed noticeably
            if (counterD != 0 && mediaDatabase != null
                    && (counterD != EditorOldActivity.clipIndex || bottomMargin != EditorOldActivity.clipOffset)
                    && (counterD - counterD % 16 != EditorOldActivity.clipIndex - EditorOldActivity.clipIndex % 16
                    || bottomMargin != EditorOldActivity.clipOffset
                    && Math.abs(bottomMargin - EditorOldActivity.clipOffset) >= 125
                    || EditorOldActivity.clipIndex == EditorOldActivity.clipOffset
                    || counterD == bottomMargin)) {
                // counterD and bottomMargin still hold the previous width and height here. Width
                // is compared in steps of 16: 1080 and 1072 both round down to 1072, so that
                // change alone keeps the zoom values. A height change must be at least 125 pixels
                // to count, unless the old or the new view is square.
                mediaDatabase.clearClipZoomValue();
            }
            // Clearing the container first leaves only the new GL view, and the panels are then
            // raised above it.
            previewContainer.removeAllViews();
            previewContainer.addView(videoPlayer.getView());
            bottomPanel.bringToFront();
            bottomBar.bringToFront();
            // Remembering the clip type lets the next call reuse this player while the type stays
            // the same.
            lastSelectedIndex = viewModeNum;
        } else {
            // Clearing the manager without a rebuild still forces a new data manager below for the
            // existing player.
            clipManager = null;
        }
        DebugLog.logInfo("OpenGL", "changeGlViewSizeDynamic" + " " + "width:"
                + EditorOldActivity.clipIndex + " " + "height:" + EditorOldActivity.clipOffset);
        // The size just applied is recorded so the next call can compare against it.
        counterD = EditorOldActivity.clipIndex;
        bottomMargin = EditorOldActivity.clipOffset;
        // Before layout the view reports 0, so the computed size stands in.
        glWidth = videoPlayer.getView().getWidth() == 0 ? EditorOldActivity.clipIndex
                : videoPlayer.getView().getWidth();
        glHeight = videoPlayer.getView().getHeight() == 0 ? EditorOldActivity.clipOffset
                : videoPlayer.getView().getHeight();
        // A null manager here, from a rebuild or from the branch above, gets a new FxDataManager
        // over all clips of the current player. It then posts 9 when data changed and 8 otherwise.
        if (clipManager == null) {
            videoPlayer.setClipRange(0, mediaDatabase.getClipArray().size() - 1);
            clipManager = new FxDataManager(this, videoPlayer, uiHandler2);
            DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message message = new Message();
            message.what = hasDataChange ? 9 : 8;
            uiHandler2.sendMessage(message);
        }
    }
}
