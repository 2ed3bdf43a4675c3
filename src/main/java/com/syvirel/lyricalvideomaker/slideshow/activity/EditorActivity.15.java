package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.adss.Utility;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.file.BitmapHelper;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.FxThemeU3DEffectEntity;
import com.syvirel.lyricalvideomaker.TransformParams;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.service.FxSoundService;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.view.dialog.ColorPickerDialog;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.DisplayConfig;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
         SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    public static int editorMode = 0;
    public static int editorSubMode = 0;
    private MediaDatabase mediaDatabase;

    private DisplayConfig player;

    private ColorPickerDialog colorPicker;

    boolean firstFocusPending;

    private boolean flagBW = false;

    private TransformParams mediaHelper;

    public static Context appContext;
    private LinearLayout durationSettingLayout;

    /**
     * Builds a new resolution dialog on every call and rebinds the three mode panels to it, so the
     * fields always point at the latest dialog's views.
     */
    private void showAspectRatioDialog() {
        Dialog dialog = DialogUtils.showResolutionDialog(appContext);
        rotatePanel = (LinearLayout) dialog.findViewById(R.id.ll_settings_wide_mode);
        musicPanel = (LinearLayout) dialog.findViewById(R.id.ll_settings_square_mode);
        soundPanel = (LinearLayout) dialog.findViewById(R.id.ll_settings_vertical_mode);
        ImageView iv5 = (ImageView) dialog.findViewById(R.id.iv_settings_square_mode);
        TextView tv5 = (TextView) dialog.findViewById(R.id.tv_settings_square_mode);
        ImageView iv3 = (ImageView) dialog.findViewById(R.id.iv_settings_vertical_mode);
        TextView tv3 = (TextView) dialog.findViewById(R.id.tv_settings_vertical_mode);

        Button bt_dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);

        //init setting
        if (editorSubMode == editorMode) {
            // The starting highlight comes only from comparing editorSubMode with editorMode:
            // equal selects square, greater selects vertical, smaller selects wide.
            musicPanel.setSelected(true);
        }
        else if (editorSubMode > editorMode) {
            soundPanel.setSelected(true);
        }
        else if (editorSubMode < editorMode) {
            rotatePanel.setSelected(true);
        }
        int clipType = (Integer) mediaDatabase.getClipType()[0];
        // A theme with fxThemeId above 1 that lacks size 3 support leaves only wide mode usable.
        // Wide is forced on, and square and vertical are disabled so their click handlers never
        // fire.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                 && !mediaDatabase.getIsThemeSupportSize(3)) {
            // theme only supports the wide mode
            rotatePanel.setSelected(true);
            musicPanel.setEnabled(false);
            iv5.setImageResource(R.drawable.resolution_btn_squaremode_unable);
            tv5.setTextColor(getResources().getColor(R.color.unable_gray));
            soundPanel.setEnabled(false);
            iv3.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
            tv3.setTextColor(getResources().getColor(R.color.unable_gray));
        }
        else if (clipType != 2) {
            // Vertical mode stays enabled only when the first clip type is 2 and no theme with
            // fxThemeId above 1 is applied.
            iv3.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
            tv3.setTextColor(getResources().getColor(R.color.unable_gray));
            soundPanel.setEnabled(false);
        }
        else if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                 && mediaDatabase.getIsThemeSupportSize(3)) {
            iv3.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
            tv3.setTextColor(getResources().getColor(R.color.unable_gray));
            soundPanel.setEnabled(false);
        }

        // -1 means no choice was made. Pressing OK without tapping a panel skips every mode case
        // and only saves the project.
        pendingIndex = -1;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_dialog_ok:
                        dialog.dismiss();
                        switch (pendingIndex) {
                            case 0://CLICK_VIDEO_SETTING_MODE_WIDESCREEN

                                // The mode is reapplied only when it actually changes, so choosing
                                // the current mode again does not reset the editor.
                                if (mediaDatabase.videoMode != 0) {
                                    DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
                                    mediaDatabase.videoMode = 0;
                                    applyVideoMode();
                                }

                                break;
                            case 1://CLICK_VIDEO_SETTING_MODE_SQUARE
                                if (mediaDatabase.videoMode != 1) {
                                    DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_MODE_SQUARE");
                                    mediaDatabase.videoMode = 1;
                                    applyVideoMode();
                                }
                                break;
                            case 2://CLICK_VIDEO_SETTING_MODE_VERTICAL

                                if (mediaDatabase.videoMode != 2) {
                                    DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_MODE_VERTICAL");
                                    mediaDatabase.videoMode = 2;
                                    applyVideoMode();
                                }
                                break;
                            default:
                                break;
                        }
                        // Runs on every OK press, whether or not the mode changed.
                        saveProject();
                        break;
                    case R.id.ll_settings_wide_mode:    //wide mode
                        pendingIndex = 0;
                        rotatePanel.setSelected(true);
                        musicPanel.setSelected(false);
                        soundPanel.setSelected(false);
                        break;

                    case R.id.ll_settings_square_mode: // square mode

                        pendingIndex = 1;
                        rotatePanel.setSelected(false);
                        musicPanel.setSelected(true);
                        soundPanel.setSelected(false);
                        break;
                    case R.id.ll_settings_vertical_mode://mobile mode
                        pendingIndex = 2;
                        rotatePanel.setSelected(false);
                        musicPanel.setSelected(false);
                        soundPanel.setSelected(true);
                        break;
                    default:
                        break;
                }
            }

        };
        // One listener handles all four views and branches on the view id.
        rotatePanel.setOnClickListener(listener);
        musicPanel.setOnClickListener(listener);
        soundPanel.setOnClickListener(listener);
        bt_dialog_ok.setOnClickListener(listener);
        dialog.show();

    }

    public static int appResolvedFlag;
    private int pendingIndex;
    private LinearLayout rotatePanel;
    /**
     * Parallel to labelResIds: index i of each array describes the same entry.
     */
    public static int[] iconResIds = {
             R.drawable.icon_music_local, R.drawable.icon_effect_none
    };
    public static int[] labelResIds = {
             R.string.music_preload_loacal, R.string.effectnone
    };
    private LinearLayout musicPanel;
    private LinearLayout soundPanel;
    private float downX;

    private AudioClipService audioService;
    private FxSoundService fxSoundService;
    private VoiceClipService voiceService;
    private final String logTag;
    final Handler uiHandler;

    /**
     * Returns the editor to mode 0, sub-mode 0 and clip 0 after the video mode changes.
     */
    private void applyVideoMode() {

        editorMode = 0;
        editorSubMode = 0;
        firstFocusPending = true;
        flagBW = true;
        mediaDatabase.setCurrentClip(0);
        FxConfig.debugLogging = true;

    }

    private void applyBackgroundColor() {
        editorMode = 0;
        editorSubMode = 0;
        firstFocusPending = true;
        flagBW = true;

        mediaDatabase.background_color = FxConfig.frameRate;

        mediaDatabase.setCurrentClip(0);
        // Treated as an ARGB int, -1 is 0xFFFFFFFF, opaque white, and 0xFF000000 is opaque black.
        // Any value other than 1, 2 or 3 takes its color from mediaHelper.colorRes.
        if (FxConfig.frameRate == 1) {
            FxConfig.defaultId = -1;
        }
        else if (FxConfig.frameRate == 2) {
            FxConfig.defaultId = 0xFF000000;
        }
        else if (FxConfig.frameRate == 3) {
            FxConfig.defaultId = 0xFF000000;
        }
        else {
            FxConfig.defaultId = getResources().getColor(mediaHelper.colorRes);
        }
        FxConfig.debugLogging = true;

    }

    public void remove(View v) {
        // Refreshes the picker only once it has been created.
        if (colorPicker != null) colorPicker.refresh();
    }

    int pendingZoomMode;
    boolean isDragging2;
    private float downY;

    private boolean autoReplay = false;

    boolean reloadPending = false;

    private void editThemeTitle() {
        // Needs both a player and an applied theme. Without either, no dialog is shown.
        if (player == null || mediaDatabase.getFxThemeU3DEntity() == null) return;
        // Skipped only when both recorded touch coordinates are negative.
        if (downX >= 0 || downY >= 0) {
            FxThemeU3DEffectEntity titleMatch = null;
            FxThemeU3DEffectEntity tailMatch = null;
            boolean startFlag, endFlag;
            // Calls startPlayback while the player is playing, before the dialog opens.
            if (player.isPlaying()) startPlayback();
            // When several effects share type 3 or type 4, the last one in the array is kept.
            for (FxThemeU3DEffectEntity effect : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                if (effect.type == 3) titleMatch = effect;
                else if (effect.type == 4) tailMatch = effect;
            }
            // These flags are captured now, so the click handler compares the dialog's result with
            // the values from when it opened.
            startFlag = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
            endFlag = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;
            final FxThemeU3DEffectEntity titleEffect = titleMatch;
            final FxThemeU3DEffectEntity tailEffect = tailMatch;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the title text at [0], the tail text at [1], the start flag at
                    // [2] and the end flag at [3]. Each pair is read only when the matching effect
                    // exists.
                    Object[] tag = (Object[]) v.getTag();
                    boolean themeTitleChanged = false, flagChanged = false;
                    boolean newFlag;
                    if (titleEffect != null) {
                        newFlag = (boolean) tag[2];
                        if (startFlag != newFlag) {
                            //flag changed
                            mediaDatabase.getFxThemeU3DEntity().clipStartFlag = newFlag;
                            flagChanged = true;
                        }

                        String str = tag[0].toString();
                        if (!str.equals(titleEffect.textTitle)) {
                            titleEffect.textTitle = str;
                            BitmapHelper.saveEffectTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, titleEffect);
                            mediaDatabase.themeTitle = str;
                            themeTitleChanged = true;
                        }

                    }


                    if (tailEffect != null) {
                        newFlag = (boolean) tag[3];
                        if (endFlag != newFlag) {
                            //flag changed
                            mediaDatabase.getFxThemeU3DEntity().clipEndFlag = newFlag;
                            flagChanged = true;
                        }
                        String str = tag[1].toString();
                        if (!str.equals(tailEffect.textTitle)) {
                            tailEffect.textTitle = str;
                            BitmapHelper.saveEffectTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, tailEffect);
                            mediaDatabase.themeTail = str;
                            themeTitleChanged = true;
                        }

                    }
                    if (themeTitleChanged || flagChanged) {
                        // The clip titles are rebuilt only when a flag changed. themeTitleChanged
                        // tells that rebuild whether the text changed as well.
                        if (flagChanged) {
                            mediaDatabase.initThemeU3DClipTitle(mediaDatabase.getFxThemeU3DEntity(), themeTitleChanged);
                        }
                        // Any change restarts the preview from time 0 at the first clip's trim
                        // start, then posts message 47 to the UI handler.
                        autoReplay = true;
                        player.setStartTime(0.0F);
                        player.setTrimStart(mediaDatabase.getClip(0).getTrimStartTime());
                        uiHandler.sendEmptyMessage(47);
                        DebugLog.logInfo("cxs", "THEME_TITLE_CHANGED");
                    }
                }
            };
            String titleStr = null, tailStr = null;
            // A null string hides that field in the dialog. This happens when the effect is
            // missing or its textWhRatio is not positive. A missing title text becomes an empty
            // string.
            if (titleEffect != null && titleEffect.textWhRatio > 0) {
                titleStr = titleEffect.textTitle == null ? "" : titleEffect.textTitle;
            }
            if (tailEffect != null && tailEffect.textWhRatio > 0) {
                tailStr = tailEffect.textTitle == null ? "" : tailEffect.textTitle;
            }
            DebugLog.logInfo("cxs", "CLICK_THEME_TITLE");
            DialogUtils.showThemeTitleInputDialog(appContext, listener, null, titleStr,
                     tailStr, startFlag, endFlag);

        }

    }


    public void updatePlaceholderVisibility() {
        // Does nothing before the project is loaded. Otherwise the duration setting shows only
        // when the project has no video.
        if (mediaDatabase == null) return;
        if (mediaDatabase.hasVideo()) {
            durationSettingLayout.setVisibility(View.GONE);
        }
        else {
            durationSettingLayout.setVisibility(View.VISIBLE);
        }
    }

    private class EditorEventListener implements EventListener {

        @Override
        public void deliver(Event event) {
            // Only event types 6 to 9 refresh the theme adapter, and all other types are ignored.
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

    private void loadAddsss() {
        Utility.showInterstitialIfNeed(getApplicationContext());
    }


    public void onMaterialDownloadStarted() {

    }

    public void onMaterialDownloadFinished() {

    }
}
