package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.ads.InterstitialAdManager;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.service.FxSoundService;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.MSeekbarNew;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.TraceUtil;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.DisplayConfig;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Editor screen that holds one MediaDatabase, previews it through the DisplayConfig player and
 * keeps three bound sound services in step with that player. The static fields are shared by every
 * instance and read by other screens, so they outlive any one activity.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    public static int appResolvedFlag;
    public static Context appContext;
    public static int[] iconResIds = {R.drawable.icon_music_local, R.drawable.icon_effect_none};
    public static int editorMode = 0;
    public static int editorSubMode = 0;
    /**
     * Cleared in onResume while loadingDialog2 is showing and set again whenever a child screen
     * returns a new project.
     */
    public static boolean allowDurationUpdate = true;
    int glWidth;
    private LinearLayout addMusicLayout;
    private LinearLayout fxPanel;
    private RelativeLayout deleteMusicLayout;
    private TextView mSoundNameText;
    private TextView mSoundDurationText;
    private String mediaType;
    private RelativeLayout glContainer;
    private boolean isPlaying;
    private MSeekbarNew progressSeekBar;
    private Button playButton;
    private Button mWatermarkButton;
    private boolean isDirty;
    private boolean isExporting;
    private Handler uiHandler2;
    private Button addClipButton;
    private AdView adView;
    private boolean isMuted;
    private AudioClipService audioService;
    private VoiceClipService voiceService;
    private FxSoundService fxSoundService;
    private DisplayConfig player;
    private boolean autoPlayEnabled;
    private FxDataManager clipManager;
    private boolean isModified;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private String lastStateTag;
    private PowerManager.WakeLock wakeLock;
    private float lastTouchX;
    private boolean activityVisible;
    private boolean exportLocked;
    Dialog loadingDialog2;
    private boolean isPlayingTrim;
    private boolean exportEnabled;
    boolean isDragging2;
    float mLastTouchX;
    float mLastTouchY;
    int lastPlayPos;
    float alpha;
    private boolean flagBW;
    final Handler uiHandler;
    boolean firstFocusPending;
    private ServiceConnection audioConnection;
    private ServiceConnection voiceConnection;
    private ServiceConnection fxConnection;
    int gridX;
    int gridY;
    int cropBottom;
    Dialog exportDialog;
    boolean isRefreshPending;
    boolean exportActive;

    /**
     * Event types 6 to 9 all refresh the theme adapter; every other type is ignored.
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
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logInfo("EditorActivity", "onActivityResult===========");
        // Export stays disabled for 2 seconds after any child screen returns.
        // invalidateOptionsMenu redraws the menu with the new flag, and the posted runnable turns
        // export back on and redraws again.
        this.exportEnabled = false;
        invalidateOptionsMenu();
        this.uiHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditorActivity.this.exportEnabled = true;
                EditorActivity.this.invalidateOptionsMenu();
            }
        }, 2000L);
        switch (requestCode) {
            case 2:
                // Only these result codes replace the project. For any other code the current
                // database is kept unchanged.
                if (resultCode == 2 || resultCode == 6 || resultCode == 7 || resultCode == 8 || resultCode == 9) {
                    allowDurationUpdate = true;
                    // A returned project always starts with software rendering forced off.
                    FxConfig.forceSoftwareRender = false;
                    this.mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    // An empty clip list still replaces the database, but the editor state is not
                    // reset and nothing is saved.
                    if (this.mediaDatabase.getClipArray().size() > 0) {
                        // Shared reset after a new project arrives: back to clip 0 and editor mode
                        // 0, focus handling pending again, and the seek bar rebound to the new
                        // clip list.
                        this.cropBottom = -1;
                        this.firstFocusPending = true;
                        this.isDirty = false;
                        editorMode = 0;
                        editorSubMode = 0;
                        this.mediaDatabase.setCurrentClip(0);
                        this.currentClip = this.mediaDatabase.getCurrentClip();
                        this.mediaDatabase.isExecution = true;
                        this.progressSeekBar.setList(this.mediaDatabase);
                        // The seek bar works in seconds and the database in milliseconds: 12500 ms
                        // gives a max of 12.5.
                        this.progressSeekBar.setMax(this.mediaDatabase.getTotalDuration() / 1000.0f);
                        saveProject();
                        break;
                    }
                }
                break;
            case 3:
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        int mode = b.getInt("filtermode");
                        // The chosen filter goes to the project and to every clip with mediaType
                        // 0. Clips of any other type keep their own filter.
                        this.mediaDatabase.setmFilterMode(mode);
                        if (this.mediaDatabase != null) {
                            for (MediaClip clip : this.mediaDatabase.getClipArray()) {
                                if (clip.mediaType == 0) {
                                    clip.setFilterMode(mode);
                                }
                            }
                        }
                        ResourceToastHelper.showResIdWithDuration(R.string.editor_fx_info, -1, 1);
                        break;
                    }
                }
                break;
            case 4:
                if (data != null) {
                    DebugLog.logInfo("cxs", "选取图片返回");
                    // The old length must be read before the database is replaced below.
                    // lastTouchX is in seconds, so 8.25 becomes 8250 ms. Without a touch position,
                    // the old project's total duration is used.
                    int oldVideoTime = 0;
                    if (this.lastTouchX > 0.0f) {
                        oldVideoTime = (int) (this.lastTouchX * 1000.0f);
                    } else if (this.mediaDatabase != null) {
                        oldVideoTime = this.mediaDatabase.getTotalDuration();
                    }
                    this.mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    this.isPlayingTrim = data.getBooleanExtra("isEditorToChooseToEditor", false);
                    DebugLog.logInfo("cxs", "list size = " + this.mediaDatabase.getClipArray().size());
                    // lastStateTag must not be null here. Once the project has more than one clip
                    // it changes from "true" to "false" and stays that way.
                    if (this.lastStateTag.equals("true") && this.mediaDatabase.getClipArray().size() > 1) {
                        this.lastStateTag = "false";
                    }
                    updatePlaceholderVisibility();
                    // A theme coming from the choose tab is rebuilt for the new clip list. The
                    // third argument is true only when mediaType is exactly "image".
                    if (EditorChooseActivityTab.isFromChooseTab && this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean isImageMix = this.mediaType != null && this.mediaType.equals("image");
                        this.mediaDatabase.initThemeU3D(this.mediaDatabase.getFxThemeU3DEntity(), false, isImageMix, false);
                    }
                    if (this.mediaDatabase.getClipArray().size() > 0) {
                        int duration = this.mediaDatabase.getTotalDuration();
                        // With no old length to compare against, the new duration is used, so the
                        // 150 ms test below always passes.
                        if (oldVideoTime == 0) {
                            oldVideoTime = duration;
                        }
                        if (EditorChooseActivityTab.isFromChooseTab) {
                            this.mediaType = "image/video";
                            this.mediaDatabase.load_type = this.mediaType;
                            this.addClipButton.setVisibility(8);
                            // A theme song that reached the old end keeps reaching the new end
                            if (this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 && this.mediaDatabase.getSoundList() != null && this.mediaDatabase.getSoundList().size() == 1 && !this.mediaDatabase.getSoundList().get(0).isCamera && this.mediaDatabase.getSoundList().get(0).isTheme) {
                                int endTime = this.mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                // 150 ms of slack: with an old length of 10000 ms, a theme sound
                                // ending at 9900 ms is at least 9850 and is stretched to the new
                                // duration. One ending at 9000 ms keeps its end time.
                                int jj = oldVideoTime - 150;
                                if (endTime >= jj) {
                                    this.mediaDatabase.getSoundList().get(0).gVideoEndTime = duration;
                                }
                            }
                        }
                        this.mediaDatabase.setCurrentClip(0);
                        this.currentClip = this.mediaDatabase.getCurrentClip();
                        this.mediaDatabase.isExecution = true;
                        this.progressSeekBar.setList(this.mediaDatabase);
                        this.progressSeekBar.setMax(duration / 1000.0f);
                        saveProject();
                        break;
                    }
                }
                break;
            case 5:
                if (data != null) {
                    DebugLog.logInfo("cxs", "手绘图片返回");
                    int oldVideoTime = 0;
                    if (this.lastTouchX > 0.0f) {
                        oldVideoTime = (int) (this.lastTouchX * 1000.0f);
                    } else if (this.mediaDatabase != null) {
                        oldVideoTime = this.mediaDatabase.getTotalDuration();
                    }
                    MediaDatabase tempList = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    DebugLog.logInfo("cxs", "list size = " + tempList.getClipArray().size());
                    // The current project must hold at least one clip. An append clip at the end
                    // is taken off, the new clips are added, and then it is put back so it stays
                    // last.
                    MediaClip endClip = this.mediaDatabase.getClipArray().get(this.mediaDatabase.getClipArray().size() - 1);
                    if (endClip.isAppendClip) {
                        this.mediaDatabase.getClipArray().remove(this.mediaDatabase.getClipArray().size() - 1);
                    } else {
                        endClip = null;
                    }
                    for (int i = 0; i < tempList.getClipArray().size(); i++) {
                        // Only the path and clip type of each returned clip are copied; other
                        // settings on the returned clips are not carried over.
                        this.mediaDatabase.addClip(tempList.getClip(i).path, tempList.getClip(i).clipType);
                    }
                    if (endClip != null) {
                        this.mediaDatabase.getClipArray().add(endClip);
                    }
                    if (this.lastStateTag.equals("true") && this.mediaDatabase.getClipArray().size() > 1) {
                        this.lastStateTag = "false";
                    }
                    if (EditorChooseActivityTab.isFromChooseTab && this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean isImageMix2 = this.mediaType != null && this.mediaType.equals("image");
                        this.mediaDatabase.initThemeU3D(this.mediaDatabase.getFxThemeU3DEntity(), false, isImageMix2, false);
                    }
                    if (this.mediaDatabase.getClipArray().size() > 0) {
                        this.mediaDatabase.setCurrentClip(0);
                        this.currentClip = this.mediaDatabase.getCurrentClip();
                        this.mediaDatabase.isExecution = true;
                        int duration2 = this.mediaDatabase.getTotalDuration();
                        if (oldVideoTime == 0) {
                            oldVideoTime = duration2;
                        }
                        this.progressSeekBar.setList(this.mediaDatabase);
                        this.progressSeekBar.setMax(duration2 / 1000.0f);
                        if (EditorChooseActivityTab.isFromChooseTab) {
                            if (this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 && this.mediaDatabase.getSoundList() != null && this.mediaDatabase.getSoundList().size() == 1 && !this.mediaDatabase.getSoundList().get(0).isCamera && this.mediaDatabase.getSoundList().get(0).isTheme) {
                                int gVideoEndTime = this.mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                int mneTemp = oldVideoTime - 150;
                                if (gVideoEndTime >= mneTemp) {
                                    this.mediaDatabase.getSoundList().get(0).gVideoEndTime = duration2;
                                }
                            }
                        }
                        saveProject();
                        break;
                    }
                }
                break;
            case 10:
                if (data != null) {
                    int oldVideoTime2 = 0;
                    if (this.lastTouchX > 0.0f) {
                        oldVideoTime2 = (int) (this.lastTouchX * 1000.0f);
                    } else if (this.mediaDatabase != null) {
                        oldVideoTime2 = this.mediaDatabase.getTotalDuration();
                    }
                    DebugLog.logInfo("PPPPPP", "onActivityResult FILE_RESULT_EDITOR_CLIP: oldVideoTime:" + oldVideoTime2);
                    // The database is replaced even when the result is null, so the null check
                    // below guards the rest of this case.
                    this.mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    if (this.mediaDatabase != null) {
                        DebugLog.logInfo("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = " + this.mediaDatabase.getClipArray().size());
                        if (this.lastStateTag.equals("true") && this.mediaDatabase.getClipArray().size() > 1) {
                            this.lastStateTag = "false";
                        }
                        if (this.mediaDatabase.getClipArray().size() > 0) {
                            allowDurationUpdate = true;
                            this.cropBottom = -1;
                            this.firstFocusPending = true;
                            this.isDirty = false;
                            editorMode = 0;
                            editorSubMode = 0;
                            this.mediaDatabase.setCurrentClip(0);
                            this.currentClip = this.mediaDatabase.getCurrentClip();
                            DebugLog.logInfo("PPPPPP", "onActivityResult mCurClip startTime:" + this.currentClip.startTime + ",endTime:" + this.currentClip.endTime);
                            this.mediaDatabase.isExecution = true;
                            this.progressSeekBar.setList(this.mediaDatabase);
                            int duration3 = this.mediaDatabase.getTotalDuration();
                            if (oldVideoTime2 == 0) {
                                oldVideoTime2 = duration3;
                            }
                            this.progressSeekBar.setMax(duration3 / 1000.0f);
                            updatePlaceholderVisibility();
                            if (this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 && this.mediaDatabase.getSoundList() != null && this.mediaDatabase.getSoundList().size() == 1 && !this.mediaDatabase.getSoundList().get(0).isCamera && this.mediaDatabase.getSoundList().get(0).isTheme) {
                                int endTime2 = this.mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                int ptemp = oldVideoTime2 - 150;
                                if (endTime2 >= ptemp) {
                                    this.mediaDatabase.getSoundList().get(0).gVideoEndTime = duration3;
                                }
                            }
                            saveProject();
                            break;
                        }
                    }
                }
                break;
            case 11:
                if (resultCode == 11) {
                    allowDurationUpdate = true;
                    this.mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    // This first save runs even when the returned project has no clips; the reset
                    // and the second save happen only for a non-empty project.
                    saveProject();
                    if (this.mediaDatabase.getClipArray().size() > 0) {
                        this.cropBottom = -1;
                        this.firstFocusPending = true;
                        this.isDirty = false;
                        editorMode = 0;
                        editorSubMode = 0;
                        this.mediaDatabase.setCurrentClip(0);
                        this.currentClip = this.mediaDatabase.getCurrentClip();
                        this.mediaDatabase.isExecution = true;
                        this.progressSeekBar.setList(this.mediaDatabase);
                        this.progressSeekBar.setMax(this.mediaDatabase.getTotalDuration() / 1000.0f);
                        saveProject();
                        break;
                    }
                }
                break;
            case 12:
                // A mute-only result replaces the project and its mute state but never selects a
                // sound.
                if (data != null && data.getBooleanExtra("isVideosMuteFlag", false)) {
                    this.mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    this.mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute", false);
                }
                SoundEntity _selectedItem = null;
                if (data != null) {
                    if (!data.getBooleanExtra("isVideosMuteFlag", false)) {
                        _selectedItem = (SoundEntity) data.getSerializableExtra("item");
                        this.mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    }
                } else if (resultCode == 0 && data == null && MusicActivityNew.selectedSound != null) {
                    _selectedItem = MusicActivityNew.selectedSound;
                    MusicActivityNew.selectedSound = null;
                }
                if (this.mediaDatabase != null && _selectedItem != null) {
                    if (this.mediaDatabase.getSoundList() != null) {
                        // At most one sound is kept: the old list is emptied before the new sound
                        // is added.
                        this.mediaDatabase.getSoundList().clear();
                        this.mediaDatabase.upCameraClipAudio();
                    }
                    // The new sound covers the whole project. If the project length is 0, the end
                    // time comes from the fx data duration, or else from lastTouchX, both
                    // converted from seconds to ms, for example 4.2 s becomes 4200.
                    _selectedItem.gVideoStartTime = 0;
                    _selectedItem.gVideoEndTime = this.mediaDatabase.getTotalDuration();
                    if (_selectedItem.gVideoEndTime == 0) {
                        if (this.clipManager != null && this.clipManager.getFxData() != null) {
                            _selectedItem.gVideoEndTime = (int) (this.clipManager.getFxData().getDuration() * 1000.0f);
                        } else if (this.lastTouchX > 0.0f) {
                            _selectedItem.gVideoEndTime = (int) (this.lastTouchX * 1000.0f);
                        }
                    }
                    this.mediaDatabase.addSoundEntity(_selectedItem);
                }
                if (this.mediaDatabase != null && this.mediaDatabase.getClipArray().size() > 0) {
                    allowDurationUpdate = true;
                    this.cropBottom = -1;
                    this.firstFocusPending = true;
                    this.isDirty = false;
                    editorMode = 0;
                    editorSubMode = 0;
                    this.mediaDatabase.setCurrentClip(0);
                    this.currentClip = this.mediaDatabase.getCurrentClip();
                    this.mediaDatabase.isExecution = true;
                    this.progressSeekBar.setList(this.mediaDatabase);
                    this.progressSeekBar.setMax(this.mediaDatabase.getTotalDuration() / 1000.0f);
                    saveProject();
                }
                if (this.mediaDatabase != null && this.mediaDatabase.getSoundList() != null && this.mediaDatabase.getSoundList().size() > 0) {
                    // The volume bar follows the first sound, or is reset with null when there is
                    // none.
                    updateVolumeBar(this.mediaDatabase.getSoundList().get(0));
                } else {
                    updateVolumeBar((SoundEntity) null);
                }
                // With a sound, its name and duration replace the add-music button. Without one,
                // the add button returns and the sound panel is hidden.
                if (this.mediaDatabase != null && this.mediaDatabase.getSoundList() != null && this.mediaDatabase.getSoundList().size() > 0) {
                    this.addMusicLayout.setVisibility(8);
                    this.fxPanel.setVisibility(0);
                    this.mSoundDurationText.setVisibility(0);
                    this.deleteMusicLayout.setVisibility(0);
                    SoundEntity item = this.mediaDatabase.getSoundList().get(0);
                    this.mSoundNameText.setText(item.name);
                    this.mSoundDurationText.setText(SystemUtility.getTimeMinSecFormt(item.duration));
                } else {
                    this.addMusicLayout.setVisibility(0);
                    this.fxPanel.setVisibility(8);
                    this.mSoundDurationText.setVisibility(8);
                    this.deleteMusicLayout.setVisibility(8);
                }
                // Sent only after the sound panel has been updated, so the handler sees the final
                // views.
                Message message = new Message();
                message.what = 44;
                this.uiHandler.sendMessage(message);
                break;
            case 13:
                // On completion, FxConfig.frameRate is stored as the project's background and the
                // default colour is set to match. Otherwise FxConfig.frameRate is restored from
                // the project, which undoes any change the setting screen made to it.
                if (data != null && data.getBooleanExtra("is_complete_setting_video", false)) {
                    editorMode = 0;
                    editorSubMode = 0;
                    this.firstFocusPending = true;
                    this.flagBW = true;
                    this.mediaDatabase.background_color = FxConfig.frameRate;
                    this.mediaDatabase.setCurrentClip(0);
                    // Background mode 1 is white, modes 2 and 3 are black
                    if (FxConfig.frameRate == 1) {
                        FxConfig.defaultId = -1;
                    } else if (FxConfig.frameRate == 2) {
                        FxConfig.defaultId = -16777216;
                    } else if (FxConfig.frameRate == 3) {
                        FxConfig.defaultId = -16777216;
                    }
                    FxConfig.debugLogging = true;
                    saveProject();
                    break;
                } else {
                    this.flagBW = false;
                    FxConfig.frameRate = this.mediaDatabase.background_color;
                    break;
                }
            case 14:
                if (data != null) {
                    // If the extra is missing, theme id 0 is passed.
                    loadThemeU3d(data.getIntExtra("apply_new_theme_id", 0));
                }
                this.isDirty = false;
                break;
            case 15:
                // Unlike the other full reloads, this case does not save the project.
                if (resultCode == 15) {
                    allowDurationUpdate = true;
                    this.mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    if (this.mediaDatabase.getClipArray().size() > 0) {
                        this.cropBottom = -1;
                        this.firstFocusPending = true;
                        this.isDirty = false;
                        editorMode = 0;
                        editorSubMode = 0;
                        this.mediaDatabase.setCurrentClip(0);
                        this.currentClip = this.mediaDatabase.getCurrentClip();
                        this.mediaDatabase.isExecution = true;
                        this.progressSeekBar.setList(this.mediaDatabase);
                        this.progressSeekBar.setMax(this.mediaDatabase.getTotalDuration() / 1000.0f);
                        break;
                    }
                }
                break;
            case 16:
                // If the extra is missing, "exportend" is treated as true, so any result with data
                // finishes the editor. With no data, the GL view is rebuilt instead.
                if (data != null ? data.getBooleanExtra("exportend", true) : false) {
                    finish();
                    break;
                } else {
                    recreateGlViewDefault();
                    break;
                }
        }
    }

    /**
     * When the service is already bound it restarts and is attached to the current player.
     * Otherwise it is bound with flag 1 (BIND_AUTO_CREATE). The voice and fx sound services below
     * follow the same pattern.
     */
    private synchronized void bindAudioClipService() {
        if (this.audioService != null) {
            this.audioService.startPlay();
            this.audioService.setPlayerController(this.player);
        } else {
            Intent i = new Intent(this, AudioClipService.class);
            bindService(i, this.audioConnection, 1);
        }
    }

    private synchronized void bindVoiceClipService() {
        if (this.voiceService != null) {
            this.voiceService.startPlay();
            this.voiceService.setTimelineController(this.player);
        } else {
            Intent i = new Intent(this, VoiceClipService.class);
            bindService(i, this.voiceConnection, 1);
        }
    }

    private synchronized void bindFxSoundService() {
        if (this.fxSoundService != null) {
            this.fxSoundService.startPlay();
            this.fxSoundService.setRenderView(this.player);
        } else {
            Intent i = new Intent(this, FxSoundService.class);
            bindService(i, this.fxConnection, 1);
        }
    }

    /**
     * The field is cleared before unbindService, so a later bind always binds again. Any exception
     * is only logged, so unbindAllServices still reaches the other two services.
     */
    private synchronized void unbindAudioClipService() {
        if (this.audioService != null) {
            try {
                this.audioService.stopPlay();
                this.audioService = null;
                unbindService(this.audioConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void unbindVoiceClipService() {
        if (this.voiceService != null) {
            try {
                this.voiceService.stopPlay();
                this.voiceService = null;
                unbindService(this.voiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void unbindFxSoundService() {
        if (this.fxSoundService != null) {
            try {
                this.fxSoundService.stopPlay();
                this.fxSoundService = null;
                unbindService(this.fxConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void bindAllServices() {
        bindAudioClipService();
        bindVoiceClipService();
        bindFxSoundService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioClipService();
        unbindVoiceClipService();
        unbindFxSoundService();
    }

    private synchronized void pauseServices() {
        if (this.audioService != null) {
            this.audioService.pausePlay();
        }
        if (this.voiceService != null) {
            this.voiceService.pausePlay();
        }
        if (this.fxSoundService != null) {
            this.fxSoundService.pausePlay();
        }
    }

    // Seeks all sound services to the player position, then plays (0) or pauses (1) them
    private synchronized void syncServices(int mode) {
        if (this.audioService != null) {
            this.audioService.seekAudio2((int) (this.player.getCurrentTime() * 1000.0f), this.player.isPlaying());
        }
        if (this.voiceService != null) {
            this.voiceService.updatePosition((int) (this.player.getCurrentTime() * 1000.0f), this.player.isPlaying());
        }
        if (this.fxSoundService != null) {
            this.fxSoundService.seekAudio((int) (this.player.getCurrentTime() * 1000.0f), this.player.isPlaying());
        }
        switch (mode) {
            case 0:
                bindAllServices();
                return;
            case 1:
                pauseServices();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.logInfo("VIDEOEDIT", "EditorActivity onPause");
        this.activityVisible = false;
        this.isMuted = true;
        TraceUtil.trace("EditorActivity onPause before:");
        // While an export is running, pause leaves the player, wake lock and ad untouched.
        if (!this.exportActive) {
            // A dirty editor drops its player completely and hides the play button. A clean,
            // playing editor pauses video, timer and sound services, and isModified records that
            // playback was running.
            if (this.isDirty) {
                if (this.player != null) {
                    startPlayback();
                    this.glContainer.removeView(this.player.getView());
                    this.player.release();
                    this.player = null;
                }
                this.playButton.setVisibility(8);
            } else if (this.player != null && this.player.isPlaying()) {
                this.isModified = true;
                this.player.pause();
                this.player.pauseTimer();
                pauseServices();
            } else {
                this.isModified = false;
            }
            try {
                // Released here and acquired again in onResume; both steps are skipped during
                // export, so they stay paired.
                if (this.wakeLock != null && this.wakeLock.isHeld()) {
                    this.wakeLock.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.player != null) {
                this.player.setActive(false);
                // The player is released when the activity is finishing or isPlaying is set;
                // otherwise it is only made inactive.
                if (isFinishing() || this.isPlaying) {
                    this.player.release();
                }
            }
            TraceUtil.trace("EditorActivity onPause after:");
            if (this.adView != null) {
                this.adView.pause();
            }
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
        InterstitialAdManager.getInstance(this);
        InterstitialAdManager.updateContext(this);
        this.exportLocked = false;
        VideoEditorApplication.getInstance().currentEditor = this;
        DebugLog.logInfo("TimeTag", "EditorActivity.onResume begin");
        DebugLog.logInfo("EditorActivity", "onResume=====");
        TraceUtil.trace("EditorActivity onResume before:");
        loadAddsss();
        if (!this.exportActive) {
            if (this.wakeLock != null) {
                this.wakeLock.acquire();
            }
            // Playback is resumed only when both editor modes are non-zero, nothing is dirty or
            // exporting, the screen was not entered from the choose tab and no export dialog is
            // showing.
            if (editorMode != 0 && editorSubMode != 0 && !this.isDirty && !this.isExporting && !EditorChooseActivityTab.isFromChooseTab && (this.exportDialog == null || !this.exportDialog.isShowing())) {
                // The clip manager is created once, after a player exists, and covers every clip
                // from index 0 to the last one.
                if (this.clipManager == null && this.player != null) {
                    this.player.setClipRange(0, this.mediaDatabase.getClipArray().size() - 1);
                    this.clipManager = new FxDataManager(this, this.player, this.uiHandler);
                }
                if (this.loadingDialog2 != null && this.loadingDialog2.isShowing()) {
                    allowDurationUpdate = false;
                } else {
                    allowDurationUpdate = true;
                }
                if (!this.exportActive && allowDurationUpdate && !this.player.isPlaying()) {
                    setPlaying(this.player.isPlaying(), true);
                }
            }
            if (this.player != null) {
                this.player.setActive(true);
            }
            // After an export returns, a stopped player is started again once and the flag is
            // cleared.
            if (this.isExporting) {
                if (this.player != null && !this.player.isPlaying()) {
                    setPlaying(this.player.isPlaying(), true);
                }
                this.isExporting = false;
            }
            TraceUtil.trace("EditorActivity onResume after:");
            DebugLog.logInfo("TimeTag", "EditorActivity.onResume end");
            updateWatermarkState();
            if (this.adView != null) {
                this.adView.resume();
            }
        }
    }

    private void updateWatermarkState() {
        // When the ad is installed, the watermark button is hidden and any loading dialog is
        // dismissed. The success toast is shown only once, because the mark-removed flag is stored
        // straight after it.
        if (UserInfoPreferences.isAdInstalled(appContext)) {
            this.mWatermarkButton.setVisibility(8);
            if (this.loadingDialog2 != null) {
                if (this.loadingDialog2.isShowing()) {
                    this.loadingDialog2.dismiss();
                }
                this.loadingDialog2 = null;
            }
            if (!UserInfoPreferences.isMarkRemove(appContext)) {
                ResourceToastHelper.show(getString(R.string.remove_watermark_success));
                UserInfoPreferences.setMarkRemove(appContext, true);
            }
        }
    }
}
