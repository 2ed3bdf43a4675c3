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
import android.widget.RelativeLayout;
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

public class EditorOldActivity extends BaseActivity implements
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    private final String logTag;
    public static Context appContext;

    public static int screenWidth;
    int glHeight;

    public static int[] iconResIds = {R.drawable.icon_music_local,
            R.drawable.icon_effect_none};

    public static int[] labelResIds = {R.string.music_preload_loacal,
            R.string.effectnone};
    public static String[] placeholderLabels = {"",
            ""};

    private String[] categoryNames;

    private ProgressWheelDialog loadingDialog;
    private RelativeLayout headerPanel;
    private SlidingFxAdapter themeAdapter;
    private RelativeLayout bottomPanel;
    private SlidingFxAdapter musicAdapter;

    private DisplayConfig videoPlayer;

    private int musicVolume;
    public static int clipIndex = 0;
    public static int clipOffset = 0;
    private LinearLayout bottomBar2;
    private TextView titleText;
    private TextView musicVolumeText;
    private FxDataManager clipManager;
    public static boolean autoPlay = true;
    private SeekBar opacityBar;
    private MediaDatabase mediaDatabase;
    private AudioClipService audioService;
    private boolean fxThemeApplied;
    boolean hasSpecialTheme;
    private int currentFrame;
    private boolean clipsChanged;
    private boolean filterDirty;
    private int clickCount;
    private boolean clickThrottleActive;
    private boolean isLoading;
    private String loadType;

    private boolean forceRebuild;
    int counterA;
    int counterD;

    float alpha;

    float rotation;

    float lastRenderTime;

    Dialog exportDialog3;
    final Handler uiHandler2;
    TextView exportProgressText;


    private void bindVolumeViews() {
        bottomBar2 = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        titleText = (TextView) findViewById(R.id.conf_volume_video);
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        opacityBar = (SeekBar) findViewById(R.id.conf_volume_seek);
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                JSONObject stateJson = new JSONObject();
                try {
                    stateJson.put("百分百", musicVolume + "%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DebugLog.logInfoWithContext("cxs", EditorOldActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
                // The project is saved once when the thumb is released, not on every step.
                saveProject();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // The bar holds the video share and music gets the rest. Progress 30 gives
                // musicVolume 70. This is assigned before the 100 check, so it is briefly 0 until
                // the call with 99 corrects it.
                musicVolume = (100 - progress);
                // The bar never rests at 100. Setting 99 here runs this listener again, and that
                // second call applies the update, so dragging to the end shows 99% video and 1%
                // music.
                if (progress == 100) {
                    opacityBar.setProgress(progress - 1);
                    return;
                }

                titleText.setText(progress + "%");
                musicVolumeText.setText((100 - progress) + "%");

                if (FxConfig.multiMusicMode) {
                    // Only the sound clip under the playhead takes the new volume
                    ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
                    if (sounds != null && videoPlayer != null) {
                        int count = sounds.size();
                        for (int i = 0; i < count; i++) {
                            SoundEntity sound = sounds.get(i);
                            // Render time is in seconds and sound bounds are in milliseconds, so
                            // 2.5 s becomes 2500. Both bounds are inclusive, and only the first
                            // matching entry changes.
                            int playTime = (int) (videoPlayer.getRenderTime() * 1000.0F);
                            if (sound != null && sound.gVideoStartTime <= playTime && sound.gVideoEndTime >= playTime) {
                                sound.musicset_video = progress;
                                break;
                            }
                        }
                    }
                } else {
                    // Outside multi-music mode, every sound and voice entry gets the same video
                    // share, and null entries are skipped.
                    ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
                    if (sounds != null) {
                        int count = sounds.size();
                        for (int i = 0; i < count; i++) {
                            SoundEntity sound = sounds.get(i);
                            if (sound != null) {
                                sound.musicset_video = progress;
                            }
                        }
                    }
                    sounds = mediaDatabase.getVoiceList();
                    if (sounds != null) {
                        int count = sounds.size();
                        for (int i = 0; i < count; i++) {
                            SoundEntity sound = sounds.get(i);
                            if (sound != null) {
                                sound.musicset_video = progress;
                            }
                        }
                    }
                }

                // Apply volume to the audio service
                if (audioService != null) {
                    // The music share goes to the service as a 0 to 1 gain on both channels, so 70
                    // becomes 0.7.
                    audioService.setVolume(musicVolume / 100.0f, musicVolume / 100.0f);
                }
                // Only a drag to zero shows the mute tip. A setProgress(0) from code passes
                // fromUser false and stays silent.
                if (fromUser && progress == 0) {
                    DebugLog.logInfoWithContext("cxs", EditorOldActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
                    ResourceToastHelper.showResId(R.string.video_mute_tip);
                }

                // This is posted after every accepted change. It is never posted for the step that
                // snaps 100 back to 99.
                Message msg = new Message();
                msg.what = 44;
                uiHandler2.sendMessage(msg);
            }
        });
    }

    /**
     * Event types 6 to 9 all refresh the theme strip, and other types are ignored.
     */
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
            }
        }
    }

    /**
     * Passing null hides the volume bar. A non-null entry moves the bar to its video share. When
     * the value changes, setProgress runs the listener with fromUser false, so the value is
     * written back to the sound entries.
     */
    private void updateVolumeControls(SoundEntity soundEntity) {
        if (soundEntity != null) {
            bottomBar2.setVisibility(View.VISIBLE);
            opacityBar.setProgress(soundEntity.musicset_video);
            titleText.setText(soundEntity.musicset_video + "%");
            musicVolumeText.setText((100 - soundEntity.musicset_video) + "%");
        } else {
            bottomBar2.setVisibility(View.GONE);
        }
    }

    private void onThemeItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (videoPlayer == null || clipManager == null) {
            return;
        }
        VideoEditorApplication.getInstance();
        if (VideoEditorApplication.isBusy()) {
            return;
        }
        // While throttling, clicks are dropped. Starting from clickCount 0, the fourth dropped
        // click clears the flag and the fifth goes through. The counter resets only on an accepted
        // click.
        if (clickThrottleActive) {
            if (clickCount > 2) {
                clickThrottleActive = false;
            }
            clickCount++;
            return;
        }

        clickCount = 0;

        if (position == 0) {
            if (!VideoEditorPrefs.getNewThemeDownload(EditorOldActivity.appContext)) {
                VideoEditorPrefs.setNewThemeDownload(EditorOldActivity.appContext, true);
                themeAdapter.notifyDataSetChanged();
            }
            isLoading = true;
            Bundle extras = new Bundle();
            extras.putInt("categoryIndex", 0);
            extras.putString("categoryTitle", getString(R.string.material_category_theme));
            extras.putBoolean("is_from_edit_page", true);
            extras.putInt("category_type", 1);
            ActivityLauncher.launchMaterialCategoryForResult(this, extras, 14);
            DebugLog.logInfo("cxs", "CLICK_MATERIAL_THEME_DOWNLOAD_EDITOR");
        } else {
            if (fxThemeApplied) {
                fxThemeApplied = false;
            }
            SlidingFxAdapter.FxViewHolder holder =
                    (SlidingFxAdapter.FxViewHolder) view.getTag();
            Object itemTag = holder.text.getTag();
            // An item with no TimelineItem tag is ignored.
            if (itemTag == null) {
                return;
            }
            TimelineItem selectedItem = (TimelineItem) itemTag;
            int clickedId = selectedItem.id;
            // An item whose startTime equals 1 is ignored.
            if (selectedItem.startTime == 1) {
                return;
            }
            boolean isUserTheme = FxManager.getThemeInfoInteger(clickedId, 1).intValue() != 0;
            if (isUserTheme) {
                DebugLog.logInfoWithContext("cxs", this,
                        FxManager.getThemeInfoString(clickedId, 3));
            } else {
                DebugLog.logInfoWithContext("cxs", this,
                        "CLICK_EDITOR_SCREEN_3DTHEME_" + selectedItem.id);
            }

            JSONObject properties = new JSONObject();
            try {
                properties.put("主题", selectedItem.path);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MediaDatabase db = mediaDatabase;
            // Clicking the theme already applied does not reload it. With hasSpecialTheme set,
            // playback is paused and the title dialog opens. Otherwise playback starts if it is
            // paused.
            if (!fxThemeApplied && db.getFxThemeU3DEntity() != null
                    && db.getFxThemeU3DEntity().fxThemeId == clickedId) {
                if (hasSpecialTheme) {
                    if (videoPlayer.isPlaying()) {
                        togglePlayback(videoPlayer.isPlaying(), true);
                    }
                    showThemeTitleDialog();
                } else if (!videoPlayer.isPlaying()) {
                    togglePlayback(videoPlayer.isPlaying(), true);
                }
            } else {
                // The flag and the selection are updated on the UI thread right away, so the list
                // shows the choice while the theme loads.
                hasSpecialTheme = false;
                themeAdapter.setShowCount(hasSpecialTheme);
                themeAdapter.setSelectedId(clickedId);

                if (loadingDialog == null) {
                    loadingDialog = ProgressWheelDialog.createProgressDialog(this);
                }
                showLoadingDialog();

                // Theme loading and audio probing run off the UI thread. They change mediaDatabase
                // there and reach the UI only through uiHandler2 messages.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The title entity is cleared before the new theme is applied.
                        mediaDatabase.titleEntity = null;
                        FxThemeU3DEntity theme = FxManager.loadThemeConfig(clickedId, position);
                        boolean isImageFlow = loadType != null && loadType.equals("image");
                        mediaDatabase.initThemeU3D(theme, true, isImageFlow, true);
                        // Position 1 applies no background.
                        applyBackground(position == 1 ? null : theme);
                        mediaDatabase.setThemeU3dEntity(theme);
                        ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
                        // Despite the name, this is true when there is no user music to keep: no
                        // list, an empty list, or a single theme track.
                        boolean hasSoundList = sounds == null || sounds.size() == 0
                                || (sounds.size() == 1 && sounds.get(0).isTheme);

                        // Theme music is added only when the theme has a music config and no user
                        // music would be overwritten.
                        if (!(theme == null || TextUtils.isEmpty(theme.musicConfig)
                                || !hasSoundList)) {
                            try {
                                // Theme music starts at 50, or takes the volume of the first sound
                                // when that sound is not a camera clip. The mute-except-sound-area
                                // flag forces 0.
                                int volume = 50;
                                if (sounds != null) {
                                    if (sounds.size() >= 1 && !sounds.get(0).isCamera) {
                                        volume = sounds.get(0).musicset_video;
                                    }
                                    sounds.clear();
                                    MediaDatabase db = mediaDatabase;
                                    db.upCameraClipAudio();
                                }
                                if (mediaDatabase.isVideosMuteExceptSoundArea) {
                                    volume = 0;
                                }
                                int totalDuration = mediaDatabase.getTotalDuration();
                                // A config wrapped in braces is a JSON object with a path relative
                                // to the theme folder. Any other value is a key into the preload
                                // music map.
                                if (theme.musicConfig.startsWith("{") && theme.musicConfig.endsWith("}")) {
                                    try {
                                        JSONObject json = new JSONObject(theme.musicConfig);
                                        String filePath = theme.u3dThemePath + json.getString("path");
                                        File musicFile = new File(filePath);
                                        if (musicFile.exists()) {
                                            int duration = 0;
                                            String key = DeviceInfo.getLocaleString();
                                            String langKey = DeviceInfo.getLanguage();
                                            String musicName = "";
                                            // The display name is looked up by full locale, then
                                            // language, then "en". If none is present, the name
                                            // stays empty.
                                            if (!json.isNull(key)) {
                                                musicName = json.getString(key);
                                            } else if (!json.isNull(langKey)) {
                                                musicName = json.getString(langKey);
                                            } else if (!json.isNull("en")) {
                                                musicName = json.getString("en");
                                            }
                                            // MediaPlayer.create returns null when it cannot
                                            // prepare the file, so getDuration throws here. The
                                            // catch then retries with an explicit setDataSource
                                            // and prepare.
                                            try {
                                                MediaPlayer mp = MediaPlayer.create(
                                                        EditorOldActivity.appContext, Uri.parse(filePath));
                                                duration = mp.getDuration();
                                                mp.release();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                try {
                                                    MediaPlayer mp = new MediaPlayer();
                                                    mp.setDataSource(filePath);
                                                    mp.prepare();
                                                    duration = mp.getDuration();
                                                    mp.release();
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }
                                            }
                                            // A duration of 0 means both probes failed, so no
                                            // sound entry is added.
                                            if (duration > 0) {
                                                mediaDatabase.addClipAudio(musicName, filePath, 0,
                                                        duration, duration, true, 0, totalDuration, false, true);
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
                                    Map musicData =
                                            (Map) VideoEditorApplication.getPreloadMusicMap().get(theme.musicConfig);
                                    if (musicData != null) {
                                        String musicPath = StoragePaths.getPreloadMusicDir()
                                                + ((String) musicData.get("fileName"));
                                        File musicFile = new File(musicPath);
                                        if (musicFile.exists()) {
                                            // The preload map stores duration as a string. A
                                            // non-numeric value throws here, the outer catch takes
                                            // it, and no sound is added.
                                            int videoTime = Integer.valueOf((String) musicData.get("duration"));
                                            mediaDatabase.addClipAudio((String) musicData.get("musicName"), musicPath,
                                                    0, videoTime, videoTime, true, 0, totalDuration, false, true);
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
                        } else if (sounds != null && sounds.size() > 0) {
                            if (sounds.size() == 1 && sounds.get(0).isTheme) {
                                mediaDatabase.getSoundList().clear();
                            } else if (sounds.size() == 1 && !sounds.get(0).isCamera) {
                                mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                            } else {
                                mediaDatabase.addCameraClipAudio();
                            }
                        }

                        int currentW = clipIndex;
                        int currentH = clipOffset;
                        int[] viewSize = computeViewSize();
                        int expectedW = viewSize[1];
                        int expectedH = viewSize[2];

                        // If the static clipIndex and clipOffset match entries 1 and 2 of
                        // computeViewSize, the player is stopped and rewound in place. Otherwise
                        // forceRebuild is set. The draft is saved on both paths, after the handler
                        // message is posted.
                        if (clipIndex == expectedW && clipOffset == expectedH) {
                            if (videoPlayer.isPlaying()) {
                                videoPlayer.pause();
                                videoPlayer.stop();
                                pauseAllServices();
                            }
                            filterDirty = true;
                            videoPlayer.setRenderTime(0.0f);
                            // The rewind skips setting a start time when there are no clips.
                            if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                                videoPlayer.setPlayStartTime(
                                        mediaDatabase.getClip(0).getTrimStartTime());
                            }
                            EditorOldActivity.this.uiHandler2.sendEmptyMessage(47);
                            VideoEditorApplication.getInstance().getDraftManager().save(mediaDatabase);
                        } else {
                            forceRebuild = true;
                            EditorOldActivity.this.uiHandler2.sendEmptyMessage(45);
                            VideoEditorApplication.getInstance().getDraftManager().save(mediaDatabase);
                        }
                    }
                }).start();
            }
        }
    }

    private void onMusicItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (videoPlayer == null || clipManager == null) {
            return;
        }
        // categoryNames must have an entry for every position, or this lookup throws before any
        // action is taken.
        DebugLog.logInfoWithContext("cxs", this, categoryNames[position]);

        // Position 0 opens the music picker with the whole database. It hides the volume bar and
        // turns autoPlay off while the picker is open.
        if (position == 0) {
            if (!VideoEditorPrefs.getNewMultiMusic(EditorOldActivity.appContext)) {
                VideoEditorPrefs.setNewMultiMusic(EditorOldActivity.appContext, true);
                musicAdapter.notifyDataSetChanged();
            }
            clipsChanged = true;
            autoPlay = false;
            updateVolumeControls((SoundEntity) null);
            Intent intent = new Intent(EditorOldActivity.appContext, MusicActivityNew.class);
            intent.putExtra("REQUEST_CODE", 12);
            intent.putExtra("RESULT_CODE", 12);
            intent.putExtra("serializableImgData", mediaDatabase);
            startActivityForResult(intent, 12);
        } else {
            musicAdapter.setSelectedPosition(position);
            // This is indexed by music list position, so every selectable position needs an entry.
            // An empty label adds no sound and leaves the list cleared.
            String musicName = placeholderLabels[position];

            if (mediaDatabase.getSoundList() != null) {
                mediaDatabase.getSoundList().clear();
                mediaDatabase.upCameraClipAudio();
            }
            if (!"".equals(musicName)) {
                String musicPath = StoragePaths.builtinMusicDir + musicName;
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(musicPath));
                // MediaPlayer.create returns null for a file it cannot prepare. In that case no
                // sound is added and there is nothing to release.
                if (mp != null) {
                    // A currentFrame of 0 is replaced by 50 before it is passed to
                    // createSoundEntity.
                    if (currentFrame == 0) {
                        currentFrame = 50;
                    }
                    SoundEntity sound = SoundEntity.createSoundEntity(
                            musicName, musicPath, 0, 0, mp.getDuration(),
                            mp.getDuration(), true, currentFrame);
                    sound.gVideoStartTime = 0;
                    // The end time is the effect duration in milliseconds, so 12.5 s gives 12500.
                    sound.gVideoEndTime = (int) (clipManager.getFxData().getDuration() * 1000.0f);
                    sound.index = position;

                    mediaDatabase.addSoundEntity(sound);
                    mp.release();
                }
            }
            if (clipManager != null) {
                clipManager.changeMusic(mediaDatabase);
            }
            if (audioService != null) {
                audioService.setSoundClips(mediaDatabase.getSoundList());
            }
            ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
            if (sounds != null && sounds.size() > 0) {
                updateVolumeControls(sounds.get(0));
            } else {
                updateVolumeControls((SoundEntity) null);
            }
            // The player is stopped and rewound so the new music starts with the first clip's
            // trimmed start.
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
                videoPlayer.stop();
                pauseAllServices();
            }
            videoPlayer.setRenderTime(0.0f);
            // This needs at least one clip, because getClip(0) is read with no size check.
            videoPlayer.setPlayStartTime(
                    mediaDatabase.getClip(0).getTrimStartTime());
            filterDirty = true;
            togglePlayback(videoPlayer.isPlaying(), false);
            saveProject();
        }
    }
}
