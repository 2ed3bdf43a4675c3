/*
 * Converts the editor's saved project (a MediaDatabase of clips, texts, stickers, sounds and
 * effects, with clip and sound times in milliseconds) into an FxMediaDatabase of render entities
 * with times in seconds, sized to the output or preview view, and passes it to DisplayConfig
 * through resetMediaList. setMediaDatabase runs a full rebuild through initData. That rebuild
 * needs a fixed order: first the clip list, then the transition timeline that sets the total
 * playing time, then the sound lists that are clipped to that time, and last the merged
 * sound-range list that reads them. Each change method adopts a new MediaDatabase, rebuilds only
 * the lists that the edit touches, asks DisplayConfig to reset with a refresh code and
 * re-initialises EditorStateHolder. Overlays that were placed in a view of another size are
 * rescaled to the current size, and overlay times are shifted by the length of an appended first
 * clip.
 */
package com.syvirel.lyricalvideomaker;

import android.content.Context;
import android.os.Handler;

import com.syvirel.lyricalvideomaker.image.BitmapRotator;
import com.syvirel.lyricalvideomaker.model.EffectEntity;
import com.syvirel.lyricalvideomaker.model.FxEntity;
import com.syvirel.lyricalvideomaker.model.FxMediaDatabase;
import com.syvirel.lyricalvideomaker.model.FxMusicEntity;
import com.syvirel.lyricalvideomaker.model.FxSoundEntity;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.model.MusicEntity;
import com.syvirel.lyricalvideomaker.model.SoundEntity2;
import com.syvirel.lyricalvideomaker.model.TextEntity2;
import com.syvirel.lyricalvideomaker.slideshow.activity.ConfigFxActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.ConfigTextActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.TextOverlayRenderer;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.ClipUtil;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.TrackComparator;

import hl.productor.fxlib.FxClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.DisplayConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * A single FxMediaDatabase is kept for the life of the manager. The rebuilds clear and refill its
 * list objects in place, so any holder of one of those lists sees it change after each rebuild.
 */
public class FxDataManager {

    /**
     * The render model this manager builds and hands out. getFxData recreates it if it is ever
     * null, and each init method writes its list back into it.
     */
    private FxMediaDatabase fxData = null;
    /**
     * Supplies the view whose size and position form the default render frame, and receives each
     * rebuilt model. Most paths check it for null before use.
     */
    DisplayConfig displayConfig = null;
    Context appContext = null;
    MediaDatabase mediaDatabase = null;
    /**
     * A value of 2 makes initClipList read each clip's temporary trim times
     * (trimTempstartTime/trimTempendTime) instead of the saved start and end. Any other value uses
     * the saved ones.
     */
    private int clipMode = 0;
    /**
     * Zero, the default, means unset. In that case the width or height of displayConfig's view is
     * used wherever an overlay size, a position or an output dimension is computed.
     */
    private int outputWidth, outputHeight;
    /**
     * Selection flags. getMediaClipStartTime delegates to getClipStartTimeAndSelect while
     * isSelectMediaClip is true, and that call clears it and sets isSelectClip.
     */
    boolean isSelectMediaClip = false;
    boolean isSelectClip = false;
    /**
     * Used to post message 37 from initStickerList when sticker entries were renamed or deleted in
     * the database. It is also passed to EditorStateHolder.init after each change.
     */
    Handler handler;

    /**
     * Creates an empty FxMediaDatabase whose lists stay null until setMediaDatabase or getFxData
     * runs initData. The manager registers itself with displayConfig so the display side can reach
     * it. A null displayConfig passes the constructor, but view sizes and display resets then have
     * nothing to work on.
     */
    public FxDataManager(Context appContext, DisplayConfig displayConfig,Handler handler) {
        this.appContext = VideoEditorApplication.getInstance().getApplicationContext();
        this.displayConfig = displayConfig;
        this.handler = handler;

        fxData = new FxMediaDatabase();

        if (displayConfig != null)
            displayConfig.setDataManager(this);
    }

    /**
     * Sets the render size used for overlay scaling. Call it before setMediaDatabase or a change
     * method, because the sizes are only read when lists are rebuilt.
     */
    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    /**
     * Returns the explicit output size when it is above zero, else the current view size. With no
     * size set, this needs displayConfig and its view to be non-null.
     */
    public int getOutputDimension(boolean isWidth) {
        if (isWidth)
            return outputWidth > 0 ? outputWidth : displayConfig.getView().getWidth();
        else
            return outputHeight > 0 ? outputHeight : displayConfig.getView().getHeight();
    }

    public FxMediaDatabase getFxData() {
        DebugLog.logInfo("TestClass", "Init TestClass.getFxMediaDatabase entry");
        if (fxData == null) {
            fxData = new FxMediaDatabase();
        }

        // Builds the lists lazily, only once a database is known and the clip list has never been
        // set. initData stores the clip list first, so the getFxData calls made by the sound
        // builders inside initData do not start it again.
        if (mediaDatabase != null && fxData.getClipList() == null) {
            DebugLog.logInfo("TestClass", "Init TestClass.getFxMediaDatabase ");
            initData();
        }

        return fxData;
    }

    /**
     * Replaces the source database and always runs a full rebuild, unlike getFxData, which builds
     * only while the clip list is still null.
     */
    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        DebugLog.logInfo("TestClass", "Init TestClass.initData(MediaDatabase)");
        this.mediaDatabase = mediaDatabase;

        if (fxData == null)
            fxData = new FxMediaDatabase();

        initData();
    }

    private void initData() {
        DebugLog.logInfo("TestClass", "Init TestClass.initData()");
        DebugLog.logInfo("TimeTag", "TestClass.initData begin");
        // While the display is still initialising, nothing is rebuilt. The lists keep their
        // previous contents, or stay null on first use, until a later call.
        if (displayConfig != null && displayConfig.isInitRunning()) {
            return;
        }

        // Existing lists are reused. Each init method clears and refills the list it is given, and
        // a null list is replaced by a new one before it is stored back.
        ArrayList<MediaClipEntity> mediaClipEntities = fxData.getClipList();
        ArrayList<TextEntity2> textList = fxData.getTextList();
        ArrayList<EffectEntity> effectList = fxData.getEffectList();
        ArrayList<EffectEntity> globalEffectList = fxData.getGlobalEffectList();
        ArrayList<FxStickerEntity> fxStickerEntityList = fxData.getStickerList();
        ArrayList<FxStickerEntity> fxDragStickerEntityList = fxData.getFxStickerList();
        ArrayList<FxStickerEntity> drawStickerList = fxData.getDrawStickerList();
        ArrayList<TextEntity2> subtitleList = fxData.getSubtitleList();
        ArrayList<FxMusicEntity> musicList = fxData.getMusicList();
        ArrayList<FxMusicEntity> blankMusicList = fxData.getBlankMusicList();
        ArrayList<MusicEntity> voiceList = fxData.getVoiceList();
        ArrayList<FxSoundEntity> fxSoundList = fxData.getFxSoundList();
        ArrayList<FxStickerEntity> waterMarkStickerList = fxData.getWaterMarkStickerList();
        List<FxEntity> fxEntityList = fxData.getFxEntityList();

        if (null == mediaClipEntities) {
            mediaClipEntities = new ArrayList<MediaClipEntity>();
        }

        // The clip list must be stored in fxData before initTransitionList runs, because that
        // method reads it through fxData.getClipList rather than from this local.
        initClipList(mediaClipEntities);
        fxData.setClipList(mediaClipEntities);

        if (null == globalEffectList) {
            globalEffectList = new ArrayList<>();
        }
        // Global effects are emptied before the transition list is built, so mode 0 appends
        // nothing left over from an earlier run to the effect list.
        clearTransitionList(globalEffectList);
        fxData.setGlobalEffectList(globalEffectList);

        if (null == effectList) {
            effectList = new ArrayList<>();
        }

        // Mode 0 lays out clip and transition times and then appends global effects. It also
        // stores the timeline's end through setPlaybackSpeed, which the sound builders below use
        // as their cutoff.
        initTransitionList(effectList, 0);

        fxData.setEffectList(effectList);

        if (null == textList) {
            textList = new ArrayList<>();
        }
        // Plain subtitles are the entries with effectMode 0. The styled list below takes the
        // effectMode 1 entries from the same database text list.
        initSubtitleList(textList);
        fxData.setTextList(textList);

        if (null == subtitleList) {
            subtitleList = new ArrayList<>();
        }
        // resetFadeShow true clears each styled subtitle's fade flag when
        // ConfigTextActivity.textDrawEnabled is false. changeSubtitleStyles passes false and keeps
        // the flag.
        initSubtitleStyleList(subtitleList, 2016, true);
        fxData.setSubtitleList(subtitleList);

        if (null == fxStickerEntityList) {
            fxStickerEntityList = new ArrayList<>();
        }
        // Each sticker list is filled from mediaDatabase.getStickerList with its own type code (5,
        // 48, 20 and 21 here), so one builder serves four separate lists.
        initStickerList(fxStickerEntityList, 5);
        fxData.setStickerList(fxStickerEntityList);

        if (null == fxDragStickerEntityList) {
            fxDragStickerEntityList = new ArrayList<>();
        }
        initStickerList(fxDragStickerEntityList, 48);
        fxData.setFxStickerList(fxDragStickerEntityList);

        if (null == drawStickerList) {
            drawStickerList = new ArrayList<>();
        }
        initStickerList(drawStickerList, 20);
        fxData.setDrawStickerList(drawStickerList);

        if (null == waterMarkStickerList) {
            waterMarkStickerList = new ArrayList<>();
        }
        initStickerList(waterMarkStickerList, 21);
        fxData.setWaterMarkStickerList(waterMarkStickerList);

        if (null == fxEntityList) {
            fxEntityList = new ArrayList<>();
        }
        // The fx entries are the database's own objects, rescaled in place; see initFxU3DList.
        initFxU3DList(fxEntityList, 47, true);
        fxData.setFxEntityList(fxEntityList);

        if (null == musicList) {
            musicList = new ArrayList<>();
        }
        // The sound builders run after initTransitionList because they drop or trim anything
        // beyond the timeline end that it stored.
        initSoundList(musicList);
        fxData.setMusicList(musicList);

        if (null == voiceList) {
            voiceList = new ArrayList<>();
        }
        initVoiceList(voiceList);
        fxData.setVoiceList(voiceList);

        if (null == fxSoundList) {
            fxSoundList = new ArrayList<>();
        }
        initFxSoundList(fxSoundList);
        fxData.setFxSoundList(fxSoundList);

        if (null == blankMusicList) {
            blankMusicList = new ArrayList<>();
        }
        // This must come last among the sound lists, because it merges the music, voice and
        // fx-sound lists already stored in fxData.
        initSoundRangeList(blankMusicList);
        fxData.setBlankMusicList(blankMusicList);
        if(mediaDatabase != null) {
            fxData.setTitleEntity(mediaDatabase.getTitleEntity());
            // Caching is enabled in square mode or when videoMode is 1; either condition alone is
            // enough.
            FxConfig.useCache = mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1;
            fxData.setThemeEntity(mediaDatabase.getFxThemeU3DEntity());

        }
        if (fxData.getThemeEntity() != null && fxData.getThemeEntity().moveType != 0) {
            FxConfig.autoSave = true;
        } else {
            FxConfig.autoSave = false;
            if (fxData.getTitleEntity() != null && fxData.getTitleEntity().getMove() != FxTitleEntity.Move.NONE) {
                FxConfig.autoSave = true;
            } else {
                FxConfig.autoSave = false;
            }
        }
        DebugLog.logInfo("TimeTag", "TestClass.initData end");
        FxConfig.autoSave = false;
    }

    public void resetData(boolean asynRefresh, int refreshTimelineType) {
        resetDataWithThread(asynRefresh, refreshTimelineType, false);
    }
    
    /**
     * Shared path for each refresh. DisplayConfig.resetMediaList receives the whole fxData plus a
     * refresh code chosen by the caller; the calls in this class pass 0, 1, 4, 5, 8, 10, 11 or 12.
     * Without a displayConfig nothing is refreshed.
     */
    public void resetDataWithThread(boolean asynRefresh, int refreshTimelineType, boolean threadPrepare) {
        DebugLog.logInfo("TestClass", "Init TestClass.resetData refresh:" + asynRefresh + " type:" + refreshTimelineType
        		+ " isThread:" + threadPrepare);
        if(displayConfig != null) {
        	displayConfig.resetMediaList(fxData, asynRefresh, refreshTimelineType, threadPrepare);
        }
    }

    /**
     * Rebuilds the voice-over entries from mediaDatabase.getVoiceList, converting milliseconds to
     * seconds. Each of the four sound builders copies the mute flags into fxData, so whichever one
     * runs leaves the flags current. The list is cleared only when the database has a voice list,
     * so a null source leaves the old entries in place.
     */
    private void initVoiceList(ArrayList<MusicEntity> fxVoiceEntities) {
        if (null != fxVoiceEntities && null != mediaDatabase) {
            fxData.isVideosMute = mediaDatabase.isVideosMute;
            fxData.isVideosMuteExceptSoundArea = mediaDatabase.isVideosMuteExceptSoundArea;
            fxData.isVideosMuteAdjustVolume=mediaDatabase.isVideosMuteAdjustVolume;
            ArrayList<SoundEntity> soundEntities = mediaDatabase.getVoiceList();
            if (soundEntities != null) {
                fxVoiceEntities.clear();
                int size = soundEntities.size();
                for (int i = 0; i < size; i++) {
                    SoundEntity sound = soundEntities.get(i);
                    // Entries whose start is not before their end are skipped outright.
                    if (sound.gVideoStartTime < sound.gVideoEndTime) {
                        MusicEntity MusicEntity = new MusicEntity();
                        MusicEntity.srcPath = sound.path;
                        MusicEntity.gVideoStartTime = sound.gVideoStartTime / 1000.0f;
                        MusicEntity.gVideoEndTime = sound.gVideoEndTime / 1000.0f;
                        MusicEntity.voiceDuration = sound.duration / 1000.0f;
                        // musicset_video is the clip-audio share in percent, and the voice gets
                        // the rest. For example, 30 leaves voiceVolume at 70.
                        MusicEntity.videoVolume = sound.musicset_video;
                        MusicEntity.voiceVolume = 100 - MusicEntity.videoVolume;

                        // The cutoff is the timeline end stored by initTransitionList. With a 10 s
                        // timeline, a voice at 8–12 s becomes 8–10 s and one starting at 10 s or
                        // later is dropped. One at 9.995–12 s shrinks to 5 ms and is dropped by
                        // the 0.01 s check.
                        float appliedPlaybackSpeed = getFxData().getPlaybackSpeed();
                        if (MusicEntity.gVideoStartTime >= appliedPlaybackSpeed) {
                            continue;
                        }

                        if (MusicEntity.gVideoEndTime > appliedPlaybackSpeed)
                            MusicEntity.gVideoEndTime = appliedPlaybackSpeed;

                        if (MusicEntity.gVideoEndTime - MusicEntity.gVideoStartTime < 0.01)
                            continue;

                        fxVoiceEntities.add(MusicEntity);
                    }
                }
            }
        }
    }

    /**
     * Same shape as initVoiceList, but for background music. Each entry also carries its id, both
     * paths, its loop flag and its trim points, and old entries remain if the database has no
     * sound list.
     */
    private void initSoundList(ArrayList<FxMusicEntity> fxMusicEntities) {
        if (null != fxMusicEntities && null != mediaDatabase) {
            fxData.isVideosMute = mediaDatabase.isVideosMute;
            fxData.isVideosMuteExceptSoundArea = mediaDatabase.isVideosMuteExceptSoundArea;
            fxData.isVideosMuteAdjustVolume=mediaDatabase.isVideosMuteAdjustVolume;
            ArrayList<SoundEntity> soundEntities = mediaDatabase.getSoundList();
            if (soundEntities != null) {
                fxMusicEntities.clear();
                int size = soundEntities.size();
                for (int i = 0; i < size; i++) {
                    SoundEntity sound = soundEntities.get(i);
                    if (sound.gVideoStartTime < sound.gVideoEndTime) {
                        FxMusicEntity MusicEntity = new FxMusicEntity();
                        MusicEntity.musicId = sound.soundId;
                        MusicEntity.dstPath = sound.path;
                        MusicEntity.srcPath = sound.local_path;
                        MusicEntity.loop = sound.isLoop;
                        MusicEntity.trimStartTime = sound.start_time / 1000.0f;
                        // When the trim spans the whole file, for example duration 10000 ms with
                        // start 0 and end 10000, trimEndTime is stored as 0. Otherwise the end is
                        // converted, so start 2000 and end 8000 give 2.0 and 8.0.
                        if(sound.duration == (sound.end_time - sound.start_time)) {
                            MusicEntity.trimEndTime = 0;
                        }else {
                            MusicEntity.trimEndTime = sound.end_time / 1000.0f;
                        }
                        MusicEntity.gVideoStartTime = sound.gVideoStartTime / 1000.0f;
                        MusicEntity.gVideoEndTime = sound.gVideoEndTime / 1000.0f;
                        // The video keeps musicset_video percent and the music gets the remainder,
                        // e.g. 40 gives musicVolume 60.
                        MusicEntity.videoVolume = sound.musicset_video;
                        MusicEntity.musicVolume = 100 - MusicEntity.videoVolume;
                        MusicEntity.musicDuration = sound.duration / 1000.0f;

                        // Clipped to the timeline end in the same way as voices: starts at or past
                        // the end are dropped, ends are cut to it, and spans under 0.01 s are
                        // discarded.
                        float appliedPlaybackSpeed = getFxData().getPlaybackSpeed();
                        if (MusicEntity.gVideoStartTime >= appliedPlaybackSpeed) {
                            continue;
                        }

                        if (MusicEntity.gVideoEndTime > appliedPlaybackSpeed)
                            MusicEntity.gVideoEndTime = appliedPlaybackSpeed;

                        if (MusicEntity.gVideoEndTime - MusicEntity.gVideoStartTime < 0.01)
                            continue;

                        fxMusicEntities.add(MusicEntity);
                    }
                }
            }
        }
    }

    /**
     * Fills fxMusicEntities with the merged time ranges covered by music, voice and fx sounds, but
     * only when the project mutes video except inside sound areas. It reads the lists already
     * stored in fxData, so the music, voice and fx-sound lists must be rebuilt before this runs.
     * The list is cleared here first, so callers may pass a list that a previous call already
     * filled.
     */
    private void initSoundRangeList(ArrayList<FxMusicEntity> fxMusicEntities) {
        if (null != fxMusicEntities && null != mediaDatabase) {
            fxMusicEntities.clear();
            fxData.isVideosMute = mediaDatabase.isVideosMute;
            fxData.isVideosMuteExceptSoundArea = mediaDatabase.isVideosMuteExceptSoundArea;
            fxData.isVideosMuteAdjustVolume=mediaDatabase.isVideosMuteAdjustVolume;
            // Merge the overlapping time ranges of music, voice and sound effects
            if (fxData.isVideosMuteExceptSoundArea) {
                // Voice and fx-sound entries are copied into FxMusicEntity shells that hold only
                // their start and end, so all three kinds sort and merge as one list.
                ArrayList<FxMusicEntity> listForEmptyTime = new ArrayList<FxMusicEntity>();
                ArrayList<FxMusicEntity> musicEntities = fxData.getMusicList();
                if (musicEntities != null && musicEntities.size() > 0) {
                    listForEmptyTime.addAll(musicEntities);
                }

                ArrayList<MusicEntity> voiceEntities = fxData.getVoiceList();
                if (voiceEntities != null) {
                    int size = voiceEntities.size();
                    for (int i = 0; i < size; i++) {
                        MusicEntity voice = voiceEntities.get(i);
                        FxMusicEntity music = new FxMusicEntity();
                        music.gVideoStartTime = voice.gVideoStartTime;
                        music.gVideoEndTime = voice.gVideoEndTime;

                        listForEmptyTime.add(music);
                    }
                }

                ArrayList<FxSoundEntity> fxSoundEntities = fxData.getFxSoundList();
                if (fxSoundEntities != null) {
                    int size = fxSoundEntities.size();
                    for (int i = 0; i < size; i++) {
                        FxSoundEntity fxSound = fxSoundEntities.get(i);
                        FxMusicEntity music = new FxMusicEntity();
                        music.gVideoStartTime = fxSound.gVideoStartTime;
                        music.gVideoEndTime = fxSound.gVideoEndTime;

                        listForEmptyTime.add(music);
                    }
                }

                // The merge pass relies on the list being in ascending gVideoStartTime order. Each
                // entry either starts after the running range's end, which closes that range, or
                // extends it.
                Collections.sort(listForEmptyTime, new TrackComparator(1));
                int nSize = listForEmptyTime.size();
                float tmpStart = 0;
                float tmpEnd = 0;
                // For ranges 1–3, 2–5 and 7–8, the pass grows 1–3 to 1–5 and emits it when 7
                // starts past 5; the last-index branch then emits 7–8. A single entry is emitted
                // as it is, and an empty list emits nothing.
                for (int i = 0; i < nSize; i++) {
                    if (i == 0) {
                        tmpStart = listForEmptyTime.get(i).gVideoStartTime;
                        tmpEnd = listForEmptyTime.get(i).gVideoEndTime;
                    } else {
                        // The test is strictly greater, so a range starting exactly where the
                        // current one ends is joined: 1–3 and 3–4 merge into 1–4.
                        if (listForEmptyTime.get(i).gVideoStartTime > tmpEnd) {
                            FxMusicEntity sound = new FxMusicEntity();
                            sound.gVideoStartTime = tmpStart;
                            sound.gVideoEndTime = tmpEnd;

                            fxMusicEntities.add(sound);

                            tmpStart = listForEmptyTime.get(i).gVideoStartTime;
                            tmpEnd = listForEmptyTime.get(i).gVideoEndTime;
                        } else {
                            if (listForEmptyTime.get(i).gVideoEndTime > tmpEnd) {
                                tmpEnd = listForEmptyTime.get(i).gVideoEndTime;
                            }
                        }
                    }

                    if (i == (nSize - 1)) {
                        FxMusicEntity sound = new FxMusicEntity();
                        sound.gVideoStartTime = tmpStart;
                        sound.gVideoEndTime = tmpEnd;
                        fxMusicEntities.add(sound);
                    }
                }
            }
        }
    }

    /**
     * Builds the sound-effect entries. Unlike the music and voice builders, it clears the list
     * even when the database list is null, and it reads the cutoff once before the loop.
     */
    private void initFxSoundList(ArrayList<FxSoundEntity> FxSoundEntities) {
        if (null != FxSoundEntities && null != mediaDatabase) {
            FxSoundEntities.clear();
            fxData.isVideosMute = mediaDatabase.isVideosMute;
            fxData.isVideosMuteExceptSoundArea = mediaDatabase.isVideosMuteExceptSoundArea;
            fxData.isVideosMuteAdjustVolume=mediaDatabase.isVideosMuteAdjustVolume;
            List<SoundEntity2> soundEntityList = mediaDatabase.getFxSoundEntityList();
            if (null != soundEntityList) {
                float appliedPlaybackSpeed = getFxData().getPlaybackSpeed();
                int nSize = soundEntityList.size();
                for (int i = 0; i < nSize; i++) {
                    SoundEntity2 soundEntity2 = soundEntityList.get(i);
                    if (soundEntity2.gVideoStartTime < soundEntity2.gVideoEndTime) {
                        // gVideoStartTime and gVideoEndTime are int milliseconds here and are
                        // divided by 1000.0f to get seconds.
                        int gStartTime = soundEntity2.gVideoStartTime;
                        int gEndTime = soundEntity2.gVideoEndTime;
                        FxSoundEntity fxSoundEntity = new FxSoundEntity();
                        fxSoundEntity.srcPath = soundEntity2.path;
                        fxSoundEntity.gVideoStartTime = gStartTime / 1000.0f;
                        fxSoundEntity.gVideoEndTime = gEndTime / 1000.0f;
                        fxSoundEntity.soundDuration = soundEntity2.duration / 1000.0f;
                        fxSoundEntity.loop = soundEntity2.isLoop;
                        fxSoundEntity.trimStartTime = soundEntity2.start_time / 1000.0f;
                        if (soundEntity2.duration == (soundEntity2.end_time - soundEntity2.start_time)) {
                            fxSoundEntity.trimEndTime = 0;
                        } else {
                            fxSoundEntity.trimEndTime = soundEntity2.end_time / 1000.0f;
                        }

                        // volume is a fraction: 0.8 gives soundVolume 80 and videoVolume 20. The
                        // video share is set before the cap, so with volume_fixed the sound drops
                        // to 50 while the video stays at 20.
                        fxSoundEntity.soundVolume = (int) (soundEntity2.volume * 100);
                        fxSoundEntity.videoVolume = 100 - fxSoundEntity.soundVolume;
                        if (soundEntity2.volume_fixed && fxSoundEntity.soundVolume > 50)
                            fxSoundEntity.soundVolume = 50;
                        if (fxSoundEntity.gVideoStartTime >= appliedPlaybackSpeed) {
                            continue;
                        }

                        if (fxSoundEntity.gVideoEndTime > appliedPlaybackSpeed) {
                            fxSoundEntity.gVideoEndTime = appliedPlaybackSpeed;
                        }

                        if ((fxSoundEntity.gVideoEndTime - fxSoundEntity.gVideoStartTime) < 0.01)
                            continue;

                        FxSoundEntities.add(fxSoundEntity);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds one sticker list from the database entries of the given type. It resolves each
     * sticker's image to a file path or a resource id, shifts times past an appended first clip
     * and rescales size and position to the current video size. The list is cleared before any
     * other check, so a missing database, an empty source or a missing view leaves it empty.
     */
    private void initStickerList(ArrayList<FxStickerEntity> fxStickerEntities, int type) {
        if (fxStickerEntities == null)
            return;

        fxStickerEntities.clear();

        if (null == mediaDatabase)
            return;

        ArrayList<FxStickerEntity> stickEntityList = mediaDatabase.getStickerList(type);
        if (null == stickEntityList || stickEntityList.size() == 0)
            return;

        if(null == displayConfig || null == displayConfig.getView())
            return;

        int videoWidth = outputWidth > 0 ? outputWidth : displayConfig.getView().getWidth();
        int videoHeight = outputHeight > 0 ? outputHeight : displayConfig.getView().getHeight();
        float videoX = displayConfig.getView().getX();
        float videoY = displayConfig.getView().getY();
        // Expects the clip array to hold at least one clip. An appended first clip pushes each
        // sticker later by its length: a 3000 ms appended clip moves a sticker at 1.0–4.0 s to
        // 4.0–7.0 s.
        MediaClip firstClip = mediaDatabase.getClipArray().get(0);
        float durationForFirstClip = 0;
        if(firstClip.isAppendClip)
            durationForFirstClip = firstClip.duration/1000.0f;

        ArrayList<FxStickerEntity> stickersBackup = ClipUtil.copy(stickEntityList);
        boolean notify = false;
        for(FxStickerEntity fxS: stickersBackup) {
            if (fxS.endTime <= fxS.startTime) {
                continue;
            }

            FxStickerEntity fxSticker = new FxStickerEntity();
            fxSticker.path = fxS.path;
            // A sticker with only a positive resId gets its resName filled in, and the handler is
            // notified later. A sticker with no path is resolved by name to an id, and one with a
            // path uses the file with resId 0. The WaterMark resource keeps its stored positive id
            // in every branch.
            if(fxS.resName == null && fxS.resId > 0) {
                fxS.resName = VideoEditorApplication.getResourceName(fxS.resId);
                fxSticker.resId = fxS.resId;
                notify = true;
            } else if(fxSticker.path == null){
                fxSticker.resId = VideoEditorApplication.getResourceId(fxS.resName);
            } else {
                fxSticker.resId = 0;
            }

            if("WaterMark".equals(fxS.resName) && fxS.resId > 0)
                fxSticker.resId = fxS.resId;

            // A sticker that resolved to neither a file nor a resource is removed from the
            // database for this type and skipped, and the handler is notified.
            if (fxSticker.path == null && fxSticker.resId == 0) {
                mediaDatabase.deleteSticker(fxS.resName, type);
                notify = true;
                continue;
            }

            fxSticker.resName = fxS.resName;
            fxSticker.startTime = fxS.startTime+durationForFirstClip;
            fxSticker.endTime = fxS.endTime+durationForFirstClip;
            fxSticker.stickerInitWidth = fxS.stickerInitWidth;
            fxSticker.stickerInitHeight = fxS.stickerInitHeight;
            if(fxS.stickerModifyViewWidth == 0) {// default the modify view to the current view when unset
                fxS.stickerModifyViewWidth = videoWidth;
                fxS.stickerModifyViewHeight = videoHeight;
                fxS.stickerModifyViewPosX = videoX;
                fxS.stickerModifyViewPosY = videoY;
            }
            // Size uses the smaller of the two axis scales, which keeps the aspect ratio, while
            // position is scaled per axis from its fraction of the modify view. Placed at x=360 in
            // a 720-wide view with a 1440-wide output, the fraction 0.5 gives x=720. The width
            // doubles if the height scale is also at least 2.
            float scaleX = videoWidth/fxS.stickerModifyViewWidth;
            float scaleY = videoHeight/fxS.stickerModifyViewHeight;
            float nPosX = (fxS.stickerPosX/fxS.stickerModifyViewWidth);
            float nPosY = (fxS.stickerPosY/fxS.stickerModifyViewHeight);
            float stickerScale = Math.min(scaleX, scaleY);
            fxSticker.stickerWidth = fxS.stickerWidth*stickerScale;
            fxSticker.stickerHeight =  fxS.stickerHeight*stickerScale;
            fxSticker.stickerPosX = nPosX*videoWidth;
            fxSticker.stickerPosY = nPosY*videoHeight;
            fxSticker.stickerRotation = fxS.stickerRotation;
            fxSticker.stickerInitRotation = fxS.stickerInitRotation;
            fxSticker.themeName = fxS.themeName;
            // moveDragList is assigned, not rebuilt, so the new entity refers to the same object
            // as the source entry.
            fxSticker.moveDragList = fxS.moveDragList;
            fxStickerEntities.add(fxSticker);
        }

        // Message 37 is posted once, after the loop, if any entry's resName was filled in or any
        // sticker was deleted.
        if(notify)
            handler.sendEmptyMessage(37);
    }

    /**
     * Builds styled subtitles from the database texts with effectMode 1. Each carries the style
     * template paths, editor time and fade flag, with font size, position and the style's own
     * scale fitted to the current video size. The output is cleared first and stays empty when the
     * database is missing, the text list is empty or the view is missing.
     */
    private void initSubtitleStyleList(ArrayList<TextEntity2> fxSubtitleEntities, int type, boolean resetFadeShow) {
        if (fxSubtitleEntities == null)
            return;

        fxSubtitleEntities.clear();

        if (null == mediaDatabase)
            return;

        ArrayList<TextEntity> textEntityList = mediaDatabase.getTextList();
        if (null == textEntityList || textEntityList.size() < 1)
            return;

        if(null == displayConfig || null == displayConfig.getView())
            return;

        int videoWidth = outputWidth > 0 ? outputWidth : displayConfig.getView().getWidth();
        int videoHeight = outputHeight > 0 ? outputHeight : displayConfig.getView().getHeight();
        float videoX = displayConfig.getView().getX();
        float videoY = displayConfig.getView().getY();

        ArrayList<TextEntity> textsBackup = ClipUtil.copy(textEntityList);
        if (textsBackup.size() > 0) {
            MediaClip firstClip = mediaDatabase.getClipArray().get(0);
            float durationForFirstClip = 0;
            if(firstClip.isAppendClip)
                durationForFirstClip = firstClip.duration/1000.0f;

            for (TextEntity textEntity : textsBackup) {
                if (textEntity.effectMode != 1) {
                    continue;
                }

                if (textEntity.endTime <= textEntity.startTime) {
                    continue;
                }
                // When resetFadeShow is set and ConfigTextActivity.textDrawEnabled is false, the
                // fade flag is zeroed on the textsBackup entry before it is copied into fxText
                // below.
                if(resetFadeShow && !ConfigTextActivity.textDrawEnabled)
                    textEntity.subtitleIsFadeShow = 0;
                TextEntity2 fxText = new TextEntity2();
                fxText.content = textEntity.title;
                fxText.textColor = textEntity.color;
                // Colours 1 to 0x24 are indices into TextOverlayRenderer.palette. Zero, negative
                // and larger values are used as colours as they are.
                if (fxText.textColor <= 0x24 && fxText.textColor > 0)
                    fxText.textColor = TextOverlayRenderer.palette[fxText.textColor];

                fxText.textFontType = textEntity.font_type;
                fxText.textSize = 1.0f;
                // Rotation is rounded to a whole number, so 44.6 becomes 45.
                fxText.textRotation = Math.round(textEntity.rotate_rest);
                if(textEntity.textModifyViewWidth == 0) {// default the modify view to the current view when unset
                    textEntity.textModifyViewWidth = videoWidth;
                    textEntity.textModifyViewHeight = videoHeight;
                    textEntity.textModifyViewPosX = videoX;
                    textEntity.textModifyViewPosY = videoY;
                }

                // Same scaling rule as for stickers: font size and style scale use the smaller
                // axis scale, and position uses its fraction of the modify view on each axis.
                float scaleX = videoWidth/textEntity.textModifyViewWidth;
                float scaleY = videoHeight/textEntity.textModifyViewHeight;
                float nPosX = (textEntity.offset_x/textEntity.textModifyViewWidth);
                float nPosY = (textEntity.offset_y/textEntity.textModifyViewHeight);
                float textScale = Math.min(scaleX, scaleY);
                fxText.textPosX = nPosX*videoWidth;
                fxText.textPosY = nPosY*videoHeight;
                fxText.textFontSize = textEntity.size*textScale;
                // Times are shifted by the appended first clip's length, as for stickers.
                fxText.startTime = textEntity.startTime+durationForFirstClip;
                fxText.endTime = textEntity.endTime+durationForFirstClip;
                fxText.moveDragList = textEntity.moveDragList;
                fxText.effectMode = textEntity.effectMode;
                fxText.subtitleEditorTime = textEntity.subtitleEditorTime;
                fxText.subtitleU3dPath = textEntity.subtitleU3dPath;
                fxText.subtitleTextPath = textEntity.subtitleTextPath;
                fxText.subtitleIsFadeShow = textEntity.subtitleIsFadeShow;
                fxText.scale = textEntity.subtitleScale*textScale;
                DebugLog.logInfo("SubtitleByStyle", "xxw initSubtitleStyleListMult() textEntity.subtitleIsFadeShow:" + fxText.subtitleIsFadeShow);
                DebugLog.logInfo("SubtitleByStyle", "xxw initSubtitleStyleListMult() textEntity.textPosX:" + fxText.textPosX + " | " + fxText.textPosY);
                fxSubtitleEntities.add(fxText);
            }
        }
    }

    /**
     * Rebuilds the fx effect list from the database's fx entities. Unlike the text and sticker
     * builders, it works on the database's own objects: their offsets and fxScale are rewritten in
     * place, and those same objects are added to the output. Both the database and fxData
     * therefore see the rescaled values.
     */
    private void initFxU3DList(List<FxEntity>  fxU3DEntities, int type, boolean resetFadeShow) {
        if (fxU3DEntities == null)
            return;

        fxU3DEntities.clear();

        if (null == mediaDatabase)
            return;

        ArrayList<FxEntity> FxU3DEntityList = mediaDatabase.getFxU3DEntityList();
        if (null == FxU3DEntityList || FxU3DEntityList.size() < 1)
            return;

        if(null == displayConfig || null == displayConfig.getView())
            return;

        int videoWidth = outputWidth > 0 ? outputWidth : displayConfig.getView().getWidth();
        int videoHeight = outputHeight > 0 ? outputHeight : displayConfig.getView().getHeight();
        float videoX = displayConfig.getView().getX();
        float videoY = displayConfig.getView().getY();

        if (FxU3DEntityList.size() > 0) {//没有进行deepCopy
            for ( FxEntity FxU3DEntity : FxU3DEntityList) {
                if (FxU3DEntity.endTime <= FxU3DEntity.startTime) {
                    continue;
                }
                // With resetFadeShow, as initData passes, and ConfigFxActivity.fxSelected false,
                // the fade flag is cleared. The change methods pass false and keep it.
                if(resetFadeShow && !ConfigFxActivity.fxSelected)
                    FxU3DEntity.fxIsFadeShow = 0;

                if(FxU3DEntity.fxModifyViewWidth == 0) {// default the modify view to the current view when unset
                    FxU3DEntity.fxModifyViewWidth = videoWidth;
                    FxU3DEntity.fxModifyViewHeight = videoHeight;
                }
                // Offsets map through their fraction of the modify view on each axis, and fxScale
                // is multiplied by the smaller axis scale. A 720x1280 modify view rendered at
                // 1440x2560 doubles offset_x, offset_y and fxScale.
                float scaleX = videoWidth/FxU3DEntity.fxModifyViewWidth;
                float scaleY = videoHeight/FxU3DEntity.fxModifyViewHeight;
                float nOffsetX = (FxU3DEntity.offset_x/FxU3DEntity.fxModifyViewWidth);
                float nOffsetY = (FxU3DEntity.offset_y/FxU3DEntity.fxModifyViewHeight);
                float fxScale = Math.min(scaleX, scaleY);
                FxU3DEntity.offset_x = nOffsetX*videoWidth;
                FxU3DEntity.offset_y = nOffsetY*videoHeight;
                FxU3DEntity.fxScale = fxScale*FxU3DEntity.fxScale;
                fxU3DEntities.add(FxU3DEntity);
            }
        }
    }

    /**
     * Builds plain subtitles from the database texts with effectMode 0. The scale is fixed at 1.0,
     * and font size and position are rescaled as in the styled list. It returns before clearing
     * when the database is null, so old entries then remain.
     */
    private void initSubtitleList(ArrayList<TextEntity2> textEntities) {
        if (null == mediaDatabase || null == textEntities)
            return;

        textEntities.clear();

        if (null == mediaDatabase)
            return;

        ArrayList<TextEntity> textEntityList = mediaDatabase.getTextList();
        if (null == textEntityList || textEntityList.size() < 1)
            return;

        if(null == displayConfig || null == displayConfig.getView())
            return;

        int videoWidth = outputWidth > 0 ? outputWidth : displayConfig.getView().getWidth();
        int videoHeight = outputHeight > 0 ? outputHeight : displayConfig.getView().getHeight();
        float videoX = displayConfig.getView().getX();
        float videoY = displayConfig.getView().getY();

        ArrayList<TextEntity> textsBackup = ClipUtil.copy(textEntityList);
        if (textsBackup.size() > 0) {
            MediaClip firstClip = mediaDatabase.getClipArray().get(0);
            float durationForFirstClip = 0;
            if(firstClip.isAppendClip)
                durationForFirstClip = firstClip.duration/1000.0f;

            for (TextEntity textEntity : textsBackup) {
                if (textEntity.effectMode != 0) {
                    continue;
                }

                if (textEntity.endTime <= textEntity.startTime) {
                    continue;
                }

                TextEntity2 fxText = new TextEntity2();
                fxText.content = textEntity.title;
                fxText.textColor = textEntity.color;
                if (fxText.textColor <= 0x24 && fxText.textColor > 0)
                    fxText.textColor = TextOverlayRenderer.palette[fxText.textColor];

                fxText.textFontType = textEntity.font_type;
                fxText.textSize = 1.0f;
                fxText.textRotation = Math.round(textEntity.rotate_rest);
                fxText.scale = 1.0f;
                if(textEntity.textModifyViewWidth == 0) {// default the modify view to the current view when unset
                    textEntity.textModifyViewWidth = videoWidth;
                    textEntity.textModifyViewHeight = videoHeight;
                    textEntity.textModifyViewPosX = videoX;
                    textEntity.textModifyViewPosY = videoY;
                }

                float scaleX = videoWidth/textEntity.textModifyViewWidth;
                float scaleY = videoHeight/textEntity.textModifyViewHeight;
                float nPosX = (textEntity.offset_x/textEntity.textModifyViewWidth);
                float nPosY = (textEntity.offset_y/textEntity.textModifyViewHeight);
                float textScale = Math.min(scaleX, scaleY);
                fxText.textPosX = nPosX*videoWidth;
                fxText.textPosY = nPosY*videoHeight;
                fxText.textFontSize = textEntity.size*textScale;
                fxText.startTime = textEntity.startTime+durationForFirstClip;
                fxText.endTime = textEntity.endTime+durationForFirstClip;
                fxText.moveDragList = textEntity.moveDragList;
                fxText.effectMode = textEntity.effectMode;

                textEntities.add(fxText);
            }
        }
    }

    /**
     * Converts each database clip into a MediaClipEntity with trim times and duration in seconds,
     * transition and filter settings, and pixel size and rotation. It also writes back to the
     * database clip: a missing transition object is created, a negative start becomes 0, a
     * negative end becomes the full duration, and an unreadable cache image path is cleared. Null
     * clips are skipped, so entity indexes can differ from database indexes.
     */
    private void initClipList(ArrayList<MediaClipEntity> mediaClipEntities) {

        if (mediaClipEntities == null || mediaDatabase == null)
            return;

        ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();

        // With no clip array, the list keeps its previous entries, because clearing comes only
        // after this check.
        if (mediaClips == null) {
            return;
        }

        mediaClipEntities.clear();

        int size = mediaClips.size();
        for (int i = 0; i < size; i++) {
            MediaClipEntity fxMediaClipEntity = new MediaClipEntity();
            MediaClip mediaClip = mediaClips.get(i);
            if (null == mediaClip) {
                continue;
            }

            if (mediaClip.fxTransEntityNew == null) {
                mediaClip.fxTransEntityNew = new FxTransEntityNew();
            }

            if (mediaClip.mediaType == VideoEditData.IMAGE_TYPE) {
                fxMediaClipEntity.type = FxClipType.Image;
            } else {
                fxMediaClipEntity.type = FxClipType.Video;
            }

            fxMediaClipEntity.path = mediaClip.path;
            fxMediaClipEntity.cacheImagePath = mediaClip.cacheImagePath;

            fxMediaClipEntity.isAppendClip = mediaClip.isAppendClip;
            fxMediaClipEntity.u3dEffectEntityPinP = mediaClip.u3dEffectEntityPinP;

            if (mediaClip.startTime < 0) {
                mediaClip.startTime = 0;
            }

            if (mediaClip.endTime < 0) {
                mediaClip.endTime = mediaClip.duration;
            }

            if(clipMode == 2) {
                fxMediaClipEntity.trimStartTime = mediaClip.trimTempstartTime/1000f;
                fxMediaClipEntity.trimEndTime = mediaClip.trimTempendTime/1000f;
            } else {
                fxMediaClipEntity.trimStartTime = mediaClip.startTime/1000f;
                fxMediaClipEntity.trimEndTime = mediaClip.endTime/1000f;
            }

            // Duration comes from the trim window when that window is positive: start 2000 ms and
            // end 5000 ms give 2.0–5.0 and a duration of 3.0 s. An empty or inverted window falls
            // back to the clip's full duration.
            if(fxMediaClipEntity.trimEndTime > fxMediaClipEntity.trimStartTime) {
                fxMediaClipEntity.duration = (fxMediaClipEntity.trimEndTime - fxMediaClipEntity.trimStartTime);
            } else {
                fxMediaClipEntity.duration = mediaClip.duration/1000.0f;
            }

            fxMediaClipEntity.effectDuration = mediaClip.fxTransEntityNew.duration;
            fxMediaClipEntity.effectID = mediaClip.fxTransEntityNew.transId;
            fxMediaClipEntity.effectPath = mediaClip.fxTransEntityNew.effectPath;
            fxMediaClipEntity.effectMode = mediaClip.fxTransEntityNew.effectMode;
            // The first entity never gets an incoming transition. Later ones get one when a
            // transition id other than -1 or an effect path is set.
            if (i == 0 || (fxMediaClipEntity.effectID == -1 && fxMediaClipEntity.effectPath == null))
                fxMediaClipEntity.hasEffect = false;
            else
                fxMediaClipEntity.hasEffect = true;

             // A filter id of -1 means no filter. fxFilterEntity is read on every clip without a
             // null check.
             fxMediaClipEntity.fiterEffectID = mediaClip.fxFilterEntity.filterId;
            if (fxMediaClipEntity.fiterEffectID == -1) {
                fxMediaClipEntity.hasFiterEffect = false;
            } else {
                fxMediaClipEntity.hasFiterEffect = true;
            }

            // For images, the size comes from the cached image when that file exists. If the
            // stored size is zero, the cached file's bounds (elements 1 and 2 of getBitmapSize)
            // are used; if those are zero too, the cache path is dropped and the clip's real size
            // is used. Without a cache file, the real size is used, and the original file's bounds
            // are read when it is zero.
            if (fxMediaClipEntity.type == FxClipType.Image) {
                int width = 0;
                int height = 0;
                if ((mediaClip.cacheImagePath != null) && (FileUtils.fileExists(mediaClip.cacheImagePath))) {
                    width = mediaClip.getCachePictrueRealWidth();
                    height = mediaClip.getCachePictrueRealHeight();
                    if(width == 0 || height == 0) {
                        int [] imageSizes = BitmapRotator.getBitmapSize(mediaClip.cacheImagePath);
                        width = imageSizes[1];
                        height = imageSizes[2];
                        if(width == 0 || height == 0) {
                            mediaClip.cacheImagePath = null;
                            width = mediaClip.getWidthReal();
                            height = mediaClip.getHeightReal();
                        } else {
                            // A size read from the cache file is saved into the clip's cache-image
                            // size fields.
                            mediaClip.video_w_real_cache_image = imageSizes[1];
                            mediaClip.video_h_real_cache_image = imageSizes[2];
                        }
                    }
                } else {
                    width = mediaClip.getWidthReal();
                    height = mediaClip.getHeightReal();
                    if(width == 0 || height == 0) {
                        int [] imageSizes = BitmapRotator.getBitmapSize(mediaClip.path);
                        width = imageSizes[1];
                        height = imageSizes[2];
                    }
                }

                fxMediaClipEntity.width = width;
                fxMediaClipEntity.height = height;
                fxMediaClipEntity.topleftXLoc = mediaClip.topleftXLoc;
                fxMediaClipEntity.topleftYLoc = mediaClip.topleftYLoc;
                fxMediaClipEntity.adjustWidth = mediaClip.adjustWidth;
                fxMediaClipEntity.adjustHeight = mediaClip.adjustHeight;

                fxMediaClipEntity.picWidth = mediaClip.picWidth;
                fxMediaClipEntity.picHeight = mediaClip.picHeight;

                // rotationNew adds the clip rotation to the complement of the last rotation. For
                // example, video_rotate 90 with lastRotation 90 gives 360, and 90 with 0 gives
                // 450; no wrap to the range 0–359 is applied here.
                fxMediaClipEntity.rotationNew = mediaClip.video_rotate + (360 - mediaClip.lastRotation);
                DebugLog.logInfo("MediaPin", "pic mediaClip.topleftXLoc=" + mediaClip.topleftXLoc
                        + "mediaClip.topleftYLoc=" + mediaClip.topleftYLoc + "adjustWidth=" + mediaClip.adjustWidth
                        + "adjustHeight=" + mediaClip.adjustHeight + "fxMediaClipEntity.rotationNew = "
                        + fxMediaClipEntity.rotationNew);
            } else {
                fxMediaClipEntity.width = mediaClip.getWidthReal();
                fxMediaClipEntity.height = mediaClip.getHeightReal();
                fxMediaClipEntity.topleftXLoc = mediaClip.topleftXLoc;
                fxMediaClipEntity.topleftYLoc = mediaClip.topleftYLoc;
                fxMediaClipEntity.adjustWidth = mediaClip.adjustWidth;
                fxMediaClipEntity.adjustHeight = mediaClip.adjustHeight;

                // For video, picWidth and picHeight copy the real frame size instead of separate
                // picture fields.
                fxMediaClipEntity.picWidth = mediaClip.getWidthReal();
                fxMediaClipEntity.picHeight = mediaClip.getHeightReal();

                fxMediaClipEntity.rotationNew = mediaClip.video_rotate + (360 - mediaClip.lastRotation);
                fxMediaClipEntity.video_rotation = mediaClip.video_rotate;
                DebugLog.logInfo("MediaPin", "video mediaClip.topleftXLoc=" + mediaClip.topleftXLoc
                        + "mediaClip.topleftYLoc=" + mediaClip.topleftYLoc + "adjustWidth=" + mediaClip.adjustWidth
                        + "adjustHeight=" + mediaClip.adjustHeight + "fxMediaClipEntity.rotationNew = "
                        + fxMediaClipEntity.rotationNew + "fxMediaClipEntity.video_rotation = "
                        + fxMediaClipEntity.video_rotation);

            }

            fxMediaClipEntity.rotation = mediaClip.video_rotate;
            fxMediaClipEntity.userChangeRotation = mediaClip.rotate_changed;
            fxMediaClipEntity.userRotation = mediaClip.video_rotate;
            mediaClipEntities.add(fxMediaClipEntity);
        }
    }

    private void clearTransitionList(ArrayList<EffectEntity> fxEffectEntities) {
        if (null == fxEffectEntities)
            return;

        fxEffectEntities.clear();
    }

    /**
     * Lays out the playback timeline from fxData's clip list and turns it into effect entries: a
     * transition entry (effectType 2) for each eligible clip boundary and a plain clip entry
     * (effectID 0) for each clip. Mode 0 or 1 builds this timeline and stores its end through
     * setPlaybackSpeed. Mode 0 or 2 appends the global effects, so mode 0 does both.
     */
    private void initTransitionList(ArrayList<EffectEntity> fxEffectEntities, int effectMode) {
        if (null == fxEffectEntities)
            return;

        fxEffectEntities.clear();

        if (effectMode == 0 || 1 == effectMode) {
            ArrayList<MediaClipEntity> mediaClipEntities = fxData.getClipList();
            if (null == mediaClipEntities || mediaClipEntities.size() == 0)
                return;

            // The clone is shallow, so writes to effectDuration and the gVideo times below land on
            // the entities in fxData's clip list.
            ArrayList<MediaClipEntity> tempclips =(ArrayList<MediaClipEntity>)mediaClipEntities.clone();
            
            int size = tempclips.size();
            float startTimeOfThisClip = 0.0f;
            // When the first clip is appended, the clip after it (index 1) also gets no
            // transition, so transitions start at index 2.
            boolean isAppendClip = tempclips.get(0).isAppendClip;
            

            for (int i = 0; i < size; i++) {
                MediaClipEntity fxMediaClipEntity = tempclips.get(i);
                if (((isAppendClip && i > 1) || (!isAppendClip && i > 0)) && fxMediaClipEntity.hasEffect) {
                    EffectEntity fxEffectEntity = new EffectEntity();

                    // A global effect id in fxData, when it is not -1, overrides each clip's own
                    // transition id. The path still comes from the clip.
                    if (fxData.getEffectID() != -1)
                        fxEffectEntity.effectID = fxData.getEffectID();
                    else if (-1 != fxMediaClipEntity.effectID)
                        fxEffectEntity.effectID = fxMediaClipEntity.effectID;

                    if (fxMediaClipEntity.effectPath != null)
                        fxEffectEntity.effectPath = fxMediaClipEntity.effectPath;

                    fxEffectEntity.effectMode = fxMediaClipEntity.effectMode;

                    // An entry is made only when an id or a path was found. Its clip pair is the
                    // previous clip and this one.
                    if(-1 != fxEffectEntity.effectID || fxEffectEntity.effectPath != null) {
                        fxEffectEntity.clipEntity0 = tempclips.get(i - 1);
                        fxEffectEntity.clipEntity1 = fxMediaClipEntity;
                        fxEffectEntity.effectType = 2;

                        // Image transitions take their own slot on the timeline and push
                        // everything after them later. Video transitions overlap the start of the
                        // video and are capped at its duration. Example: image 3 s, then image 2 s
                        // with a 1 s transition, then video 4 s with a 0.5 s transition gives clip
                        // 0–3, transition 3–4, clip 4–6, transition 6–6.5, clip 6.5–10 and end 10.
                        if (FxClipType.Image == fxMediaClipEntity.type) {
                            fxEffectEntity.startTime = startTimeOfThisClip;
                            startTimeOfThisClip += fxMediaClipEntity.effectDuration;
                            fxEffectEntity.endTime = startTimeOfThisClip;
                        } else {
                            fxEffectEntity.startTime = startTimeOfThisClip;
                            if(fxMediaClipEntity.effectDuration > fxMediaClipEntity.duration)//限制过长情况
                                fxMediaClipEntity.effectDuration = fxMediaClipEntity.duration;
                            fxEffectEntity.endTime = startTimeOfThisClip + fxMediaClipEntity.effectDuration;
                        }

                        fxEffectEntities.add(fxEffectEntity);
                        fxMediaClipEntity.gVideoEffectStartTime = fxEffectEntity.startTime;
                        fxMediaClipEntity.gVideoEffectEndTime = fxEffectEntity.endTime;
                    }
                }

                EffectEntity clipEffect = new EffectEntity();
                clipEffect.effectID = 0;
                clipEffect.clipEntity0 = fxMediaClipEntity;
                clipEffect.effectType = 2;
                clipEffect.effectMode = 0;

                if (FxClipType.Image == fxMediaClipEntity.type) {
                    clipEffect.startTime = startTimeOfThisClip;
                } else {
                    if (((isAppendClip && i > 1) || (!isAppendClip && i > 0)) && fxMediaClipEntity.hasEffect) {
                        clipEffect.startTime = startTimeOfThisClip + fxMediaClipEntity.effectDuration;
                    } else {
                        clipEffect.startTime = startTimeOfThisClip;
                    }

                }

                startTimeOfThisClip += fxMediaClipEntity.duration;
                clipEffect.endTime = startTimeOfThisClip;
                fxEffectEntities.add(clipEffect);
                // A clip's reported start is its incoming transition's start when that is
                // positive. In the example above, the second image starts at 3 and the video at 6.
                // A transition beginning at 0 falls back to the clip's own start.
                if(fxMediaClipEntity.gVideoEffectStartTime > 0)
                    fxMediaClipEntity.gVideoClipStartTime = fxMediaClipEntity.gVideoEffectStartTime;
                else
                    fxMediaClipEntity.gVideoClipStartTime = clipEffect.startTime;

                fxMediaClipEntity.gVideoClipEndTime = clipEffect.endTime;
            }

            // The timeline end, 10 s in the example, is stored through setPlaybackSpeed; the sound
            // builders later read it as their cutoff.
            fxData.setPlaybackSpeed(startTimeOfThisClip);
        }

        // With mode 1, the global effects are not appended, so the list then holds only clip and
        // transition entries.
        if (effectMode == 0 || 2 == effectMode) {
            ArrayList<EffectEntity> globalEffectList = fxData.getGlobalEffectList();
            if (globalEffectList != null && globalEffectList.size() > 0)
                fxEffectEntities.addAll(globalEffectList);
        }
    }

    /**
     * Returns null when fxData has no clip list or the index is at or past its size.
     */
    public MediaClipEntity getClip(int mediaClipIndex)
    {
        ArrayList<MediaClipEntity> fxMediaClipEntities;
        MediaClipEntity fxMediaClipEntity = null;
        if (fxData != null) {
            fxMediaClipEntities = fxData.getClipList();
            if (fxMediaClipEntities == null )
                return null;
            int size = fxMediaClipEntities.size();
            if (size <= mediaClipIndex)
                return null;
            fxMediaClipEntity = fxMediaClipEntities.get(mediaClipIndex);
        }
        return fxMediaClipEntity;
    }

    /**
     * 根据time查找当前应该是哪个medialpi
     *
     * @param time
     *            当前时间点
     * @return medialpi的下标
     */
    public int getClipIndexByTime(float time) {
        // A negative time, a missing model and a time past the last clip all give 0, the same
        // result as a time inside the first clip.
        if (time < 0.0f || fxData == null)
            return 0;

        ArrayList<MediaClipEntity> mediaClipEntities = fxData.getClipList();

        if (mediaClipEntities == null)
            return 0;

        int size = mediaClipEntities.size();
        DebugLog.logInfo("TestClass", "TestClass.getMediaClipIndexByTime time:" + time + " size:" + size);
        int i = 0;
        float temp = 0.0f;
        try {
            while (i < size) {
                MediaClipEntity fxMediaClipEntity = mediaClipEntities.get(i);
                float previousEnd = temp;
                float tempStart = temp;

                // Boundaries are rebuilt as initTransitionList does for images: an image's
                // incoming transition widens its range, so a time inside that transition maps to
                // the incoming clip. With the earlier example (3 s image, 2 s image after a 1 s
                // transition, 4 s video), time 3.5 gives 1 and time 6.2 gives 2. Video transitions
                // add nothing here.
                if (i > 0 && fxMediaClipEntity.hasEffect && FxClipType.Image == fxMediaClipEntity.type) {
                    tempStart += fxMediaClipEntity.effectDuration;
                }

                temp = tempStart + fxMediaClipEntity.duration;

                // The interval is half-open, so a time exactly on a boundary belongs to the later
                // clip: 6.0 gives 2.
                if (time >= previousEnd && time <  temp) {
                    return i;
                }

                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the timeline start that initTransitionList computed for the clip, or 0 for a
     * negative or too-large index or a missing list. Once the model and list exist, it also
     * switches selection to clip mode (isSelectMediaClip false, isSelectClip true), even when the
     * index is out of range.
     */
    public float getClipStartTimeAndSelect(int clipIndex)
    {
        if (clipIndex < 0) {
            return 0;
        }

        if (fxData == null)
            return 0;

        ArrayList<MediaClipEntity> fxMediaClipEntities = fxData.getClipList();

        if (fxMediaClipEntities == null)
            return 0;

        isSelectMediaClip = false;
        isSelectClip = true;
        if(clipIndex < fxMediaClipEntities.size())
        return fxMediaClipEntities.get(clipIndex).gVideoClipStartTime;
        else
            return 0;
    }

    public void setSelectClipState(boolean isClipSelected) {
        DebugLog.logInfo("TestClass", "TestClass.setSelectClipState" + " this.isSelectClip:" + this.isSelectClip + " isSelectClip:" + isClipSelected);
        this.isSelectClip = isClipSelected;
    }

    public void setSelectMediaClipState(boolean isMediaClipSelected) {
        DebugLog.logInfo("TestClass", "TestClass.setSelectMediaClipState" + " this.isSelectMediaClip:" + isSelectMediaClip + " isSelectMediaClip:" + isMediaClipSelected);
        this.isSelectMediaClip = isMediaClipSelected;
    }


    /**
     * While isSelectMediaClip is true, the lookup goes through getClipStartTimeAndSelect, which
     * clears that flag, so a later call takes the plain path. The plain path reads the same start
     * time with no side effects.
     */
    public float getMediaClipStartTime(int clipIndex) {
        if(isSelectMediaClip) {
            return getClipStartTimeAndSelect(clipIndex);
        } else {
            if (clipIndex < 0)
                return 0;

            if (fxData == null)
                return 0;

            ArrayList<MediaClipEntity> fxMediaClipEntities = fxData.getClipList();

            if (fxMediaClipEntities == null)
                return 0;

            if(clipIndex < fxMediaClipEntities.size())
                return fxMediaClipEntities.get(clipIndex).gVideoClipStartTime;
            else
                return 0;
        }

    }

    /**
     * Acts only when asynRefresh is true. It rebuilds transitions from the current entity list,
     * not from mediaDatabase, with the given mode, then refreshes the display with code 0.
     */
    public void refreshTransitions(boolean asynRefresh, int refreshTimelineType) {
        if(asynRefresh) {
            ArrayList<EffectEntity> effectList = fxData.getEffectList();
            initTransitionList(effectList, refreshTimelineType);
            resetData(true, 0);
        }
    }

    /**
     * Removes only the render entity; the database clip list is not touched here. Out-of-range
     * indexes are ignored, and with asynRefresh false neither the timeline nor the display is
     * refreshed.
     */
    public void removeClip(int indexToRemove, boolean asynRefresh) {
        if(fxData != null) {
            ArrayList<MediaClipEntity> mediaClipEntities = fxData.getClipList();
            if(mediaClipEntities != null) {
                int size = mediaClipEntities.size();
                if (indexToRemove >= 0 && indexToRemove < size) {
                    mediaClipEntities.remove(indexToRemove);
                    // Mode 1 recomputes the timeline for the remaining clips, so later clips move
                    // earlier and the stored timeline end shrinks. Global effects are not
                    // re-appended.
                    refreshTransitions(asynRefresh, 1);
                }
            }
        }
    }

    /**
     * Each change method follows the same order: adopt the new database, rebuild the touched
     * lists, refresh the display with its code, then re-initialise EditorStateHolder with the
     * updated model. Here only the plain subtitle list is rebuilt, with code 1.
     */
    public void changeSubtitles(MediaDatabase mediaDatabase) {
        if(fxData != null) {
            this.mediaDatabase = mediaDatabase;
            ArrayList<TextEntity2> textList = fxData.getTextList();
            if (null == textList) {
                textList = new ArrayList<>();
            }
            initSubtitleList(textList);
            fxData.setTextList(textList);
            resetData(true, 1);
            EditorStateHolder.init(fxData, handler);
        }
    }

    /**
     * Rebuilds only the type-5 sticker list and refreshes with code 4. Drawn, drag and watermark
     * stickers keep their current entries.
     */
    public void changeStickers(MediaDatabase mediaDatabase) {
        if(fxData != null) {
            this.mediaDatabase = mediaDatabase;
            ArrayList<FxStickerEntity> fxStickerEntityList = fxData.getStickerList();
            if (null == fxStickerEntityList) {
                fxStickerEntityList = new ArrayList<>();
            }
            initStickerList(fxStickerEntityList, 5);
            fxData.setStickerList(fxStickerEntityList);
            resetData(true, 4);
            EditorStateHolder.init(fxData, handler);
        }
    }

    /**
     * Passes resetFadeShow false, so saved fade flags survive a style edit. The refresh code is
     * 11.
     */
    public void changeSubtitleStyles(MediaDatabase mediaDatabase) {
        if(fxData != null) {
            this.mediaDatabase = mediaDatabase;
            ArrayList<TextEntity2> subtitleList = fxData.getSubtitleList();
            if (null == subtitleList) {
                subtitleList = new ArrayList<>();
            }
            initSubtitleStyleList(subtitleList, 2016, false);
            fxData.setSubtitleList(subtitleList);
            resetData(true, 11);
            EditorStateHolder.init(fxData, handler);
        }
    }

    /**
     * Rebuilds the clips, the transition timeline, the music and range lists and the watermark
     * stickers in the order initData uses. It then reloads title, theme and cache mode and
     * refreshes with code 8. The range merge reads the voice and fx-sound lists as they stand.
     */
    public void changeTheme(MediaDatabase mediaDatabase) {
        if(fxData != null) {
            this.mediaDatabase = mediaDatabase;
            ArrayList<MediaClipEntity> mediaClipEntities = fxData.getClipList();
            ArrayList<EffectEntity> fxEffectEntities = fxData.getEffectList();

            ArrayList<FxMusicEntity> musicList = fxData.getMusicList();
            ArrayList<FxMusicEntity> blankMusicList = fxData.getBlankMusicList();

            if (null == mediaClipEntities) {
                mediaClipEntities = new ArrayList<MediaClipEntity>();
            }

            initClipList(mediaClipEntities);
            fxData.setClipList(mediaClipEntities);

            if (null == fxEffectEntities) {
                fxEffectEntities = new ArrayList<>();
            }

            initTransitionList(fxEffectEntities, 0);
            fxData.setEffectList(fxEffectEntities);

            if (null == musicList) {
                musicList = new ArrayList<>();
            }
            initSoundList(musicList);
            fxData.setMusicList(musicList);

            if (null == blankMusicList) {
                blankMusicList = new ArrayList<>();
            }
            initSoundRangeList(blankMusicList);
            fxData.setBlankMusicList(blankMusicList);

            ArrayList<FxStickerEntity> waterMarkStickerList = fxData.getWaterMarkStickerList();
            if (null == waterMarkStickerList) {
                waterMarkStickerList = new ArrayList<>();
            }
            initStickerList(waterMarkStickerList, 21);
            fxData.setWaterMarkStickerList(waterMarkStickerList);

            fxData.setTitleEntity(mediaDatabase.getTitleEntity());
            FxConfig.useCache = mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1;
            fxData.setThemeEntity(mediaDatabase.getFxThemeU3DEntity());
            // autoSave is on when the theme moves (moveType not 0), or else when the title's move
            // is not NONE; otherwise it is off.
            if (fxData.getThemeEntity() != null && fxData.getThemeEntity().moveType != 0) {
                FxConfig.autoSave = true;
            } else {
                FxConfig.autoSave = false;
                if (fxData.getTitleEntity() != null && fxData.getTitleEntity().getMove() != FxTitleEntity.Move.NONE) {
                    FxConfig.autoSave = true;
                } else {
                    FxConfig.autoSave = false;
                }
            }
            resetData(true, 8);
            EditorStateHolder.init(fxData, handler);
        }
    }

    public void changeClips(MediaDatabase mediaDatabase) {
        if(fxData != null) {
            this.mediaDatabase = mediaDatabase;
            ArrayList<MediaClipEntity> mediaClipEntities = fxData.getClipList();
            ArrayList<EffectEntity> fxEffectEntities = fxData.getEffectList();

            ArrayList<FxMusicEntity> musicList = fxData.getMusicList();
            ArrayList<FxMusicEntity> blankMusicList = fxData.getBlankMusicList();

            if (null == mediaClipEntities) {
                mediaClipEntities = new ArrayList<MediaClipEntity>();
            }
            // Records whether the old first entity was appended, and its length in seconds, before
            // initClipList overwrites the list. This lets the method tell afterwards whether
            // overlay times need shifting again.
            float originClipStartTime = 0;
            boolean isAppendClipWithSub = false;
            int size = mediaClipEntities.size();
            if(size > 0) {
                 isAppendClipWithSub = mediaClipEntities.get(0).isAppendClip;
                if(isAppendClipWithSub)
                    originClipStartTime = mediaClipEntities.get(0).duration;
            }

            initClipList(mediaClipEntities);
            fxData.setClipList(mediaClipEntities);
            boolean isAppendClipWithSubChanged = false;
            size = mediaClipEntities.size();
            if(size > 0) {
                // True when the first clip gained or lost its appended status, or when an appended
                // first clip changed length. If it changed from 3.0 s to 5.0 s, subtitles and
                // stickers are rebuilt so their offset becomes 5 s instead of 3 s.
                isAppendClipWithSubChanged = ((mediaClipEntities.get(0).isAppendClip != isAppendClipWithSub) || (mediaClipEntities.get(0).isAppendClip  && (mediaClipEntities.get(0).duration != originClipStartTime)));
            }

            if (null == fxEffectEntities) {
                fxEffectEntities = new ArrayList<>();
            }

            initTransitionList(fxEffectEntities, 0);
            fxData.setEffectList(fxEffectEntities);

            if (null == musicList) {
                musicList = new ArrayList<>();
            }
            initSoundList(musicList);
            fxData.setMusicList(musicList);

            if (null == blankMusicList) {
                blankMusicList = new ArrayList<>();
            }
            initSoundRangeList(blankMusicList);
            fxData.setBlankMusicList(blankMusicList);

            // Only plain subtitles, type-5 stickers and drawn stickers are rebuilt here. Styled
            // subtitles and fx entries keep their current times.
            if(isAppendClipWithSubChanged) {
                ArrayList<TextEntity2> textList = fxData.getTextList();
                if (null == textList) {
                    textList = new ArrayList<>();
                }
                initSubtitleList(textList);
                fxData.setTextList(textList);

                ArrayList<FxStickerEntity> fxStickerEntityList = fxData.getStickerList();
                if (null == fxStickerEntityList) {
                    fxStickerEntityList = new ArrayList<>();
                }
                initStickerList(fxStickerEntityList, 5);
                fxData.setStickerList(fxStickerEntityList);
                ArrayList<FxStickerEntity> drawStickerList = fxData.getDrawStickerList();
                if (null == drawStickerList) {
                    drawStickerList = new ArrayList<>();
                }
                initStickerList(drawStickerList, 20);
                fxData.setDrawStickerList(drawStickerList);
            }

            ArrayList<FxStickerEntity> waterMarkStickerList = fxData.getWaterMarkStickerList();
            if (null == waterMarkStickerList) {
                waterMarkStickerList = new ArrayList<>();
            }
            initStickerList(waterMarkStickerList, 21);
            fxData.setWaterMarkStickerList(waterMarkStickerList);


            // Unlike changeTheme, only the theme's moveType decides autoSave here, and the title
            // entity is not reloaded.
            fxData.setThemeEntity(mediaDatabase.getFxThemeU3DEntity());
            if (fxData.getThemeEntity() != null && fxData.getThemeEntity().moveType != 0) {
                FxConfig.autoSave = true;
            } else {
                FxConfig.autoSave = false;
            }

            // Refresh code 10, with threadPrepare true, is the only reset in this class that asks
            // for thread preparation.
            resetDataWithThread(true, 10, true);
            EditorStateHolder.init(fxData, handler);
        }
    }

    /**
     * Rebuilds the music, voice and merged range lists. The merge reads the fx-sound list as it
     * stands; fx sounds themselves are not rebuilt. The refresh code is 5.
     */
    public void changeSounds(MediaDatabase mediaDatabase) {
        if(fxData != null) {
            this.mediaDatabase = mediaDatabase;
            ArrayList<FxMusicEntity> musicList = fxData.getMusicList();
            ArrayList<FxMusicEntity> blankMusicList = fxData.getBlankMusicList();
            ArrayList<MusicEntity> voiceList = fxData.getVoiceList();
            if (null == musicList) {
                musicList = new ArrayList<>();
            }
            initSoundList(musicList);
            fxData.setMusicList(musicList);

            if (null == voiceList) {
                voiceList = new ArrayList<>();
            }
            initVoiceList(voiceList);
            fxData.setVoiceList(voiceList);

            if (null == blankMusicList) {
                blankMusicList = new ArrayList<>();
            }
            initSoundRangeList(blankMusicList);
            fxData.setBlankMusicList(blankMusicList);
            resetData(true, 5);
            EditorStateHolder.init(fxData, handler);
            if (displayConfig != null) {
                // The clips' own sound, switched off or on again, in the preview's video pins too.
                displayConfig.setVideoMuteExt(mediaDatabase.isVideosMute, true);
            }
        }
    }

    /**
     * Rebuilds music and ranges only. The voice and fx-sound lists keep their entries and feed the
     * range merge as they are. It uses the same code 5 as changeSounds.
     */
    public void changeMusic(MediaDatabase mediaDatabase) {
        if(fxData != null) {
            this.mediaDatabase = mediaDatabase;
            ArrayList<FxMusicEntity> musicList = fxData.getMusicList();
            ArrayList<FxMusicEntity> blankMusicList = fxData.getBlankMusicList();
            if (null == musicList) {
                musicList = new ArrayList<>();
            }
            initSoundList(musicList);
            fxData.setMusicList(musicList);

            if (null == blankMusicList) {
                blankMusicList = new ArrayList<>();
            }
            initSoundRangeList(blankMusicList);
            fxData.setBlankMusicList(blankMusicList);
            resetData(true, 5);
            EditorStateHolder.init(fxData, handler);
        }
    }

    /**
     * Rebuilds the fx entries without resetting fade flags, then the fx sounds and the ranges that
     * depend on them, and refreshes with code 12. An exception during the rebuild is printed, and
     * the refresh and EditorStateHolder.init are then skipped.
     */
    public void changeFxU3D(MediaDatabase mediaDatabase) {
        if(fxData != null) {
            this.mediaDatabase = mediaDatabase;
            List<FxEntity> FxU3DEntityList = fxData.getFxEntityList();
            if (null == FxU3DEntityList) {
                FxU3DEntityList = new ArrayList<>();
            }
            try {
                initFxU3DList(FxU3DEntityList, 47, false);

                fxData.setFxEntityList(FxU3DEntityList);


                ArrayList<FxSoundEntity> fxSoundList = fxData.getFxSoundList();
                ArrayList<FxMusicEntity> blankMusicList = fxData.getBlankMusicList();
                if (null == fxSoundList) {
                    fxSoundList = new ArrayList<>();
                }
                initFxSoundList(fxSoundList);
                fxData.setFxSoundList(fxSoundList);

                if (null == blankMusicList) {
                    blankMusicList = new ArrayList<>();
                }
                initSoundRangeList(blankMusicList);
                fxData.setBlankMusicList(blankMusicList);
                resetData(true, 12);
                EditorStateHolder.init(fxData, handler);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rebuild as changeFxU3D, but the display reset uses the resetMediaList overload that
     * takes the edited position and asyncRefresh. That reset is skipped when there is no
     * displayConfig.
     */
    public void changeFxU3DAtPosition(MediaDatabase mediaDatabase, int position, boolean asyncRefresh) {
        if(fxData != null) {
            this.mediaDatabase = mediaDatabase;
            List<FxEntity> fxU3DEntityList = fxData.getFxEntityList();
            if (null == fxU3DEntityList) {
                fxU3DEntityList = new ArrayList<>();
            }
            try {

                initFxU3DList(fxU3DEntityList, 47, false);

                fxData.setFxEntityList(fxU3DEntityList);


                ArrayList<FxSoundEntity> fxSoundList = fxData.getFxSoundList();
                ArrayList<FxMusicEntity> blankMusicList = fxData.getBlankMusicList();
                if (null == fxSoundList) {
                    fxSoundList = new ArrayList<>();
                }
                initFxSoundList(fxSoundList);
                fxData.setFxSoundList(fxSoundList);

                if (null == blankMusicList) {
                    blankMusicList = new ArrayList<>();
                }
                initSoundRangeList(blankMusicList);
                fxData.setBlankMusicList(blankMusicList);
                if(null != displayConfig)
                    displayConfig.resetMediaList(fxData, true, 12, position, asyncRefresh);

                EditorStateHolder.init(fxData, handler);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes effect on the next initClipList run: setMediaDatabase, getFxData's first build,
     * changeTheme or changeClips. Entities already built keep their trim times.
     */
    public void setClipMode(int clipMode) {
        this.clipMode = clipMode;
    }
}
