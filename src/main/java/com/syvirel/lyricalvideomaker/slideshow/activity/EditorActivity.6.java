package com.syvirel.lyricalvideomaker.slideshow.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.SlidingFxAdapter;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.FxThemeU3DEntity;
import com.syvirel.lyricalvideomaker.TimelineItem;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.service.FxSoundService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.DisplayConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        PopupMenu.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    public static Context appContext;
    public static int appResolvedFlag;

    /**
     * iconResIds, labelResIds and emptyStateStrings are parallel arrays indexed by list position.
     */
    public static int[] iconResIds = {R.drawable.icon_music_local, R.drawable.icon_effect_none};
    public static int[] labelResIds = {R.string.music_preload_loacal, R.string.effectnone};
    public static String[] emptyStateStrings = {"", ""};
    public static int editorMode = 0;
    public static int editorSubMode = 0;

    /**
     * Static, so the value is shared across instances. It is cleared before the music picker
     * opens.
     */
    public static boolean allowDurationUpdate = true;

    private ProgressWheelDialog loadingDialog;
    private DisplayConfig player;
    private FxDataManager clipManager;
    private MediaDatabase mediaDatabase;

    private AudioClipService audioService;
    private FxSoundService fxSoundService;

    private String mediaType;
    private String[] eventNames;

    private int dragStartX;
    private int defaultVolume;
    private int clickCount;
    int lastPlayPos;
    int glHeight;
    int gridY;

    float alpha;

    boolean isDragging2;
    boolean encodeInProgress;
    boolean pendingAction;
    boolean themeEditMode;

    private boolean themeSizeChanged;
    private boolean autoPlayEnabled;
    private boolean autoReplay;
    private boolean isExporting;
    private boolean isDirty;
    private boolean exportLocked;

    private TextView videoVolumeText;
    private TextView musicVolumeText;

    private SeekBar speedSeekBar;
    private LinearLayout musicHintLayout;
    private TextView curTimeText;

    private SlidingFxAdapter effectAdapter;
    private SlidingFxAdapter effectAdapter2;

    Dialog exportDialog;
    Dialog loadingDialog2;

    final Handler uiHandler;

    private boolean isUpgradeRequired() {
        VideoEditorApplication.checkUpgrade(this);
        return false;
    }

    private void initVolumeViews() {
        musicHintLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        speedSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                JSONObject params = new JSONObject();
                try {
                    params.put("百分百", dragStartX + "%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DebugLog.logInfoWithContext("cxs", EditorActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
                saveProject();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int videoVol, boolean fromUser) {
                // The bar holds the video share and music gets the rest, e.g. a progress of 30
                // gives 70% music. dragStartX keeps the music share for onStopTrackingTouch.
                int musicVol = 100 - videoVol;
                dragStartX = musicVol;

                // Video volume is never left at 100. setProgress(99) calls this listener again,
                // and that second call updates the labels and sounds, so a drag to the end shows
                // 99% video and 1% music.
                if (videoVol == 100) {
                    speedSeekBar.setProgress(videoVol - 1);
                    return;
                }

                videoVolumeText.setText(videoVol + "%");
                musicVolumeText.setText(musicVol + "%");

                // In segment mode only the first sound whose timeline window contains the playhead
                // takes the new value, and the voice list is left alone.
                if (FxConfig.segmentVolumeMode) {
                    // Only the sound playing at the current position takes the new volume
                    ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
                    if (sounds != null && player != null) {
                        int count = sounds.size();
                        for (int i = 0; i < count; i++) {
                            SoundEntity sound = sounds.get(i);
                            // Render time is in seconds and sound bounds are in milliseconds, e.g.
                            // 2.5f becomes 2500.
                            int currentTime = (int) (player.getRenderTime() * 1000.0f);
                            if (sound != null) {
                                if (sound.gVideoStartTime <= currentTime && sound.gVideoEndTime >= currentTime) {
                                    sound.musicset_video = videoVol;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
                    if (sounds != null) {
                        int count = sounds.size();
                        for (int i = 0; i < count; i++) {
                            SoundEntity sound = sounds.get(i);
                            if (sound != null) {
                                sound.musicset_video = videoVol;
                            }
                        }
                    }

                    sounds = mediaDatabase.getVoiceList();
                    if (sounds != null) {
                        int count = sounds.size();
                        for (int i = 0; i < count; i++) {
                            SoundEntity sound = sounds.get(i);
                            if (sound != null) {
                                sound.musicset_video = videoVol;
                            }
                        }
                    }
                }

                if (audioService != null) {
                    // The music player gets the music share as a 0 to 1 gain on both channels,
                    // e.g. 70 becomes 0.7f.
                    audioService.setVolume(musicVol / 100.0f, musicVol / 100.0f);
                }

                // fromUser keeps programmatic changes, such as those from updateVolumeBar, from
                // showing the mute tip.
                if (fromUser && videoVol == 0) {
                    DebugLog.logInfoWithContext("cxs", EditorActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
                    ResourceToastHelper.showResId(R.string.video_mute_tip);
                }

                // Posted on every progress change, whether it comes from a drag or from code.
                Message msg = new Message();
                msg.what = 44;
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * A null sound hides the volume row. setProgress fires onProgressChanged with fromUser false
     * when the value differs, which writes the value back into the sound lists.
     */
    private void updateVolumeBar(SoundEntity sound) {
        if (sound != null) {
            musicHintLayout.setVisibility(View.VISIBLE);
            speedSeekBar.setProgress(sound.musicset_video);
            videoVolumeText.setText(sound.musicset_video + "%");
            musicVolumeText.setText((100 - sound.musicset_video) + "%");
        } else {
            musicHintLayout.setVisibility(View.GONE);
        }
    }

    private void onThemeItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (player == null || clipManager == null) {
            return;
        }

        VideoEditorApplication.getInstance();
        if (VideoEditorApplication.isProcessing()) {
            return;
        }

        // While locked, clicks are swallowed and counted. Counting from zero, the fourth swallowed
        // click clears the lock, and the fifth click goes through and resets the count.
        if (exportLocked) {
            if (clickCount > 2) {
                exportLocked = false;
            }
            clickCount++;
            return;
        }

        clickCount = 0;

        // Position 0 is the entry that opens the theme material category, with request code 14,
        // instead of applying a theme.
        if (position == 0) {
            if (!VideoEditorPrefs.isThemeMaterialClicked(appContext)) {
                VideoEditorPrefs.setThemeMaterialClicked(appContext, true);
                effectAdapter2.notifyDataSetChanged();
            }
            isExporting = true;
            Bundle args = new Bundle();
            args.putInt("categoryIndex", 0);
            args.putString("categoryTitle", getString(R.string.material_category_theme));
            args.putBoolean("is_from_edit_page", true);
            args.putInt("category_type", 1);
            ActivityLauncher.launchMaterialCategoryForResult(this, args, 14);
            DebugLog.logInfo("cxs", "CLICK_MATERIAL_THEME_DOWNLOAD_EDITOR");
            return;
        }

        if (autoPlayEnabled) {
            autoPlayEnabled = false;
        }

        // The row's text view carries the TimelineItem as its tag. Rows without one are ignored.
        SlidingFxAdapter.FxViewHolder holder = (SlidingFxAdapter.FxViewHolder) view.getTag();
        Object tag = holder.text.getTag();
        if (tag == null) {
            return;
        }

        final TimelineItem timelineItem = (TimelineItem) tag;
        final int id2 = timelineItem.id;

        if (timelineItem.startTime == 1) {
            return;
        }

        if (FxManager.getThemeInt(id2, 1) != 0) {
            DebugLog.logInfoWithContext("cxs", this, FxManager.getThemeString(id2, 3));
        } else {
            DebugLog.logInfoWithContext("cxs", this, "CLICK_EDITOR_SCREEN_3DTHEME_" + timelineItem.id);
        }

        JSONObject params = new JSONObject();
        try {
            params.put("主题", timelineItem.path);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Clicking the theme that is already applied does not reload it. In edit mode it pauses
        // playback and opens the title editor. Otherwise it only starts playback if paused.
        if (!autoPlayEnabled && mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId == id2) {
            if (themeEditMode) {
                if (player.isPlaying()) {
                    setPlaying(player.isPlaying(), true);
                }
                editThemeTitle();
            } else {
                if (!player.isPlaying()) {
                    setPlaying(player.isPlaying(), true);
                }
            }
        } else {
            // A different theme is loaded on a worker thread behind the loading dialog. Results go
            // back to the UI through uiHandler messages 47 or 45.
            themeEditMode = false;
            effectAdapter2.setShowCount(themeEditMode);
            effectAdapter2.setSelectedId(id2);

            if (loadingDialog == null) {
                loadingDialog = ProgressWheelDialog.createProgressDialog(this);
            }

            showLoadingDialog();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The previous title is dropped before the new theme is applied.
                    mediaDatabase.titleEntity = null;

                    final FxThemeU3DEntity theme = FxManager.loadThemeU3D(id2, position);
                    boolean isImageMode = mediaType != null && mediaType.equals("image");
                    mediaDatabase.initThemeU3D(theme, true, isImageMode, true);

                    // Position 1 gets a null background even though the theme itself is still
                    // stored.
                    applyThemeBackground(position == 1 ? null : theme);
                    mediaDatabase.setThemeU3dEntity(theme);

                    final ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();

                    // The theme's own music is applied only when the theme is non-null with a
                    // non-empty musicConfig and the sound list is null, empty, or holds a single
                    // theme sound. Any other music the user chose is kept and adjusted in the
                    // first branch instead.
                    if (sounds != null && sounds.size() != 0 && (sounds.size() != 1 || !sounds.get(0).isTheme)
                            || theme == null || TextUtils.isEmpty(theme.musicConfig)) {
                        // A lone theme sound is dropped because the new theme brings no music. A
                        // lone non-camera sound is stretched to end at the project's total
                        // duration. Any other non-empty list goes through addCameraClipAudio.
                        if (sounds != null && sounds.size() > 0) {
                            if (sounds.size() == 1 && sounds.get(0).isTheme) {
                                mediaDatabase.getSoundList().clear();
                            } else if (sounds.size() == 1 && !sounds.get(0).isCamera) {
                                mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                            } else {
                                mediaDatabase.addCameraClipAudio();
                            }
                        }
                    } else {
                        try {
                            // The new theme music inherits the first non-camera sound's video
                            // share, defaulting to 50. It is forced to 0 when videos are muted
                            // outside sound areas.
                            int volume = 50;
                            if (sounds != null) {
                                if (sounds.size() >= 1 && !sounds.get(0).isCamera) {
                                    volume = sounds.get(0).musicset_video;
                                }
                                sounds.clear();
                                mediaDatabase.upCameraClipAudio();
                            }

                            if (mediaDatabase.isVideosMuteExceptSoundArea) {
                                volume = 0;
                            }

                            int totalDuration = mediaDatabase.getTotalDuration();
                            // musicConfig comes in two forms. One is a JSON object whose "path" is
                            // relative to u3dThemePath, with display names keyed by locale, then
                            // by language, then by "en". The other is a key into the preload music
                            // map.
                            if (theme.musicConfig.startsWith("{") && theme.musicConfig.endsWith("}")) {
                                try {
                                    JSONObject musicJson = new JSONObject(theme.musicConfig);
                                    String filePath = theme.u3dThemePath + musicJson.getString("path");
                                    if (new File(filePath).exists()) {
                                        String currentLocale = DeviceInfo.getLocaleString();
                                        String deviceLang = DeviceInfo.getLanguage();
                                        String localizedName = "";

                                        if (!musicJson.isNull(currentLocale)) {
                                            localizedName = musicJson.getString(currentLocale);
                                        } else if (!musicJson.isNull(deviceLang)) {
                                            localizedName = musicJson.getString(deviceLang);
                                        } else if (!musicJson.isNull("en")) {
                                            localizedName = musicJson.getString("en");
                                        }

                                        // MediaPlayer.create returns null when it cannot prepare
                                        // the file. The resulting exception falls through to an
                                        // explicit setDataSource and prepare. If both fail,
                                        // duration stays 0 and no sound is added.
                                        int duration = 0;
                                        try {
                                            MediaPlayer mp = MediaPlayer.create(appContext, Uri.parse(filePath));
                                            duration = mp.getDuration();
                                            mp.release();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Fall back to preparing the file directly
                                            try {
                                                MediaPlayer mp = new MediaPlayer();
                                                mp.setDataSource(filePath);
                                                mp.prepare();
                                                duration = mp.getDuration();
                                                mp.release();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        if (duration > 0) {
                                            // The theme sound spans the whole timeline, from 0 to
                                            // the project's total duration.
                                            mediaDatabase.addClipAudio(localizedName, filePath, 0, duration, duration, true, 0, totalDuration, false, true);
                                            mediaDatabase.getSoundList().get(0).musicset_video = volume;
                                            if (audioService != null) {
                                                audioService.setSoundClips(mediaDatabase.getSoundList());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Map musicInfo = (Map) VideoEditorApplication.getPreloadMusicMap().get(theme.musicConfig);
                                if (musicInfo != null) {
                                    String musicPath = StoragePaths.getPreloadMusicDir() + (String) musicInfo.get("fileName");
                                    if (new File(musicPath).exists()) {
                                        // A non-numeric "duration" throws here and is caught by
                                        // the outer handler, so no sound is added.
                                        int duration = Integer.valueOf((String) musicInfo.get("duration"));
                                        mediaDatabase.addClipAudio((String) musicInfo.get("musicName"), musicPath, 0, duration, duration, true, 0, totalDuration, false, true);
                                        mediaDatabase.getSoundList().get(0).musicset_video = volume;
                                        if (audioService != null) {
                                            audioService.setSoundClips(mediaDatabase.getSoundList());
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // computeViewSize returns the mode at index 1 and the sub mode at index 2. If
                    // they are unchanged, playback stops and rewinds in place. Otherwise
                    // themeSizeChanged is set and message 45 is sent. A draft is saved in both
                    // cases.
                    int oldMode = editorMode;
                    int oldSubMode = editorSubMode;
                    int[] viewSize = computeViewSize();
                    int newMode = viewSize[1];
                    int newSubMode = viewSize[2];

                    if (editorMode == newMode && editorSubMode == newSubMode) {
                        if (player.isPlaying()) {
                            player.pause();
                            player.stopSound();
                            pauseServices();
                        }
                        autoReplay = true;
                        player.setRenderTime(0.0f);
                        // Rewinds to the first clip's trim start, and only when the project has at
                        // least one clip.
                        if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                            player.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
                        }
                        uiHandler.sendEmptyMessage(47);
                        VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
                    } else {
                        themeSizeChanged = true;
                        uiHandler.sendEmptyMessage(45);
                        VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
                    }
                }
            }).start();
        }
    }

    private void onMusicItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (player == null || clipManager == null) {
            return;
        }

        // eventNames is indexed by list position, so it must hold an entry for every music row.
        String musicAction = eventNames[position];
        DebugLog.logInfoWithContext("cxs", this, musicAction);

        // Position 0 opens the music picker with request code 12 and passes the whole project. The
        // volume row is hidden until a result comes back.
        if (position == 0) {
            if (!VideoEditorPrefs.isMusicMaterialClicked(appContext)) {
                VideoEditorPrefs.setMusicMaterialClicked(appContext, true);
                effectAdapter.notifyDataSetChanged();
            }
            isDirty = true;
            allowDurationUpdate = false;
            updateVolumeBar((SoundEntity) null);
            Intent intent = new Intent(appContext, MusicActivityNew.class);
            intent.putExtra("REQUEST_CODE", 12);
            intent.putExtra("RESULT_CODE", 12);
            intent.putExtra("serializableImgData", mediaDatabase);
            startActivityForResult(intent, 12);
        } else {
            effectAdapter.setSelectedPosition(position);
            // emptyStateStrings is indexed by position like the other static arrays. An empty file
            // name adds no sound, so the list stays cleared.
            String musicFile = emptyStateStrings[position];
            if (mediaDatabase.getSoundList() != null) {
                mediaDatabase.getSoundList().clear();
                mediaDatabase.upCameraClipAudio();
            }

            if (!"".equals(musicFile)) {
                String filePath = StoragePaths.preloadMusicDir + musicFile;
                // A file MediaPlayer cannot prepare yields null and adds no sound.
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(filePath));
                if (mp != null) {
                    // A defaultVolume of 0 is treated as unset and replaced by 50.
                    if (defaultVolume == 0) {
                        defaultVolume = 50;
                    }
                    SoundEntity sound = SoundEntity.createSoundEntity(musicFile, filePath, 0, 0, mp.getDuration(), mp.getDuration(), true, defaultVolume);
                    mp.release();
                    sound.gVideoStartTime = 0;
                    // Renderer duration is in seconds and sound bounds are in milliseconds, e.g.
                    // 12.4f becomes 12400.
                    sound.gVideoEndTime = (int) (clipManager.getRenderer().getDuration() * 1000.0f);
                    sound.index = position;
                    mediaDatabase.addSoundEntity(sound);
                }
            }

            if (clipManager != null) {
                clipManager.updateMediaDatabase(mediaDatabase);
            }
            if (audioService != null) {
                audioService.setSoundClips(mediaDatabase.getSoundList());
            }

            // The volume row follows the first sound, or is hidden when none is left.
            if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                updateVolumeBar(mediaDatabase.getSoundList().get(0));
            } else {
                updateVolumeBar((SoundEntity) null);
            }

            if (player.isPlaying()) {
                player.pause();
                player.stopSound();
                pauseServices();
            }

            // Assumes the project has at least one clip.
            player.setRenderTime(0.0f);
            player.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
            autoReplay = true;
            setPlaying(player.isPlaying(), false);
            saveProject();
        }
    }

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
                    refreshThemeAdapter();
                    break;
                default:
                    break;
            }
        }
    }
}
