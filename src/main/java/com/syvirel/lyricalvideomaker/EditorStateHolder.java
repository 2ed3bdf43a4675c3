/*
 * Turns an edited project into a finished video by driving the native VideoMuxer through static
 * state that the steps below share. Callers first call init to set the project and the progress
 * handler. exportVideo then computes an audio processing factor, demuxes the sound of the video
 * clips, and merges it on the timeline. It merges the music, voice and sound effect tracks into
 * their own files and hands every path and volume to the final mux, while a polling thread turns
 * the native frame count into percentage messages. A split path instead lets prepareExportAudio
 * and buildPreMuxInfo prepare the audio and a pre-mux ahead of time, after which exportVideo waits
 * on exportReady and only post-muxes. Each merge stores its result in a static MergeAudioInfo
 * field that later steps read, so the call order matters.
 */
package com.syvirel.lyricalvideomaker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syvirel.lyricalvideomaker.effect.FxVolumeManager;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.model.FxMediaDatabase;
import com.syvirel.lyricalvideomaker.model.FxMusicEntity;
import com.syvirel.lyricalvideomaker.model.FxSoundEntity;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.model.MusicEntity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.StringUtils;
import com.syvirel.lyricalvideomaker.util.TimeUtil;
import com.obsavel.videoeditor.activity.Tools;

import hl.productor.fxlib.FxClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.MediaPin;
import hl.productor.player.DisplayConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.stagex.danmaku.player.AudioVideoMuxInfo;
import org.stagex.danmaku.player.DemuxedAVInfo;
import org.stagex.danmaku.player.MergeAudioInfo;
import org.stagex.danmaku.player.VideoMuxer;

/**
 * Static state and helpers of the export pipeline: demuxes the original audio
 * of the video clips, merges background music, voice and sound effect tracks,
 * and muxes them with the rendered video through {@link VideoMuxer}, while
 * publishing progress to a handler.
 */
public class EditorStateHolder {

    // ---------------------------------------------------------------
    // Threads & event pipeline
    // ---------------------------------------------------------------

    /** Handler that receives the export progress messages. */
    static Handler progressHandler;

    // ---------------------------------------------------------------
    // Editor state holds
    // ---------------------------------------------------------------

    /** Project being exported. */
    public static FxMediaDatabase project = null;

    /** Returns the project being exported. */
    public static FxMediaDatabase getProject() {
        // Null until init runs. Every helper below that reads the project dereferences it
        // directly, so init must be called before any export step.
        return project;
    }

    // ---------------------------------------------------------------
    // Temp-file bookkeeping for the muxer pipeline
    // ---------------------------------------------------------------

    /** Paths of the intermediate files used or created for the export. */
    public static ArrayList<String> tempFilePaths = null;

    // ---------------------------------------------------------------
    // Demux / mux result state
    // ---------------------------------------------------------------

    public static DemuxedAVInfo demuxInfo = null;
    /**
     * Filled by mergeOriginAudio. Its mergedAudioClipPath becomes the mux's original audio path
     * when the demux found at least one video clip and the videos are not muted.
     */
    public static MergeAudioInfo originAudioMergeInfo = null;
    /**
     * Filled by mergeBgMusic. Besides the merged path, its volume and originAudioVolume hold the
     * last music track's percentages divided by 100 (50 gives 0.5), and the mux uses them whenever
     * music is present.
     */
    public static MergeAudioInfo bgMusicMergeInfo = null;
    /**
     * Filled by mergeBgVoice. The mux takes its volumes only when there is no music but at least
     * one voice track.
     */
    public static MergeAudioInfo bgVoiceMergeInfo = null;
    /**
     * Filled by mergeFxSound. The mux takes its volumes only when there is neither music nor voice
     * but at least one sound effect.
     */
    public static MergeAudioInfo fxSoundMergeInfo = null;
    /**
     * Filled by mergeBlankAudio. Its path stands in as the original audio when nothing else sounds
     * or when the project's videos are muted.
     */
    public static MergeAudioInfo blankAudioMergeInfo = null;
    /**
     * Shared between buildPreMuxInfo, which fills it for the pre-mux, and the fast branch of
     * exportVideo, which post-muxes that same object. muxAudioVideo replaces it with a fresh
     * instance, so a full export discards any prepared pre-mux data.
     */
    private static AudioVideoMuxInfo muxInfo = null;

    /** Output file path of the most recent mux. */
    public static String lastOutputPath = null;

    // ---------------------------------------------------------------
    // Muxer wrapper state
    // ---------------------------------------------------------------

    /** Set by {@link #setExportMode}; when {@code true} the first clip's video
     *  is muxed directly instead of demuxing and merging its audio. */
    public static boolean fastExportModeEnabled = false;

    /**
     * The default 3 keeps fast mode off, which matches fastExportModeEnabled's default of false.
     * setExportMode always updates both fields together: modes 3 and 4 turn fast mode off, and any
     * other value, such as 1 or 5, turns it on.
     */
    static int exportMode = 3;

    /**
     * Largest width * height among the video clips, computed by {@link #hasNoVideoClips}; the
     * player sizes the fast-mode encoding buffer from it.
     */
    public static int bufferSize = 8;

    /** Set once {@link #buildPreMuxInfo} has handed the prepared mux to the muxer. */
    public static boolean muxOk = false;

    /** Real runtime (ms) of each clip in the output. Populated by {@link #resetClipCounters}
     *  + {@link #markClipStart}/{@link #markClipEnd}. */
    public static int[] vidClipsRealTime = new int[60];
    /**
     * Slot of the clip being rendered. Only markClipEnd advances it, so after a render it equals
     * the number of finished clips. Both mark methods ignore calls once it reaches 60, the length
     * of the three per-clip arrays.
     */
    public static int clipIndex = 0;

    /** Output frame counter, read when a clip starts or ends. */
    public static int frameCounter = 0;

    /** Share of the total duration taken by the video clips. */
    public static float videoConquerRatio = 0;

    /** Mux state flag: {@code 0} while mux is running, {@code 1} when done. Polled
     *  by the progress-monitor thread. */
    static int muxState = 0;

    /** Stage of the export that the renderer asks for; the export screens set 4 once it is prepared. */
    private static int state = 0;

    /** Set when the user stops an export while its muxer runs. */
    public static boolean abortRequested = false;

    public static int getState() {
        return state;
    }

    public static void setState(int newState) {
        state = newState;
    }

    /** Frame counter at the start of each clip. Only the first {@link #clipIndex} slots
     *  are meaningful. */
    public static int[] clipStartCounters = new int[60];

    /** Per-clip end frame counters. Only the first {@link #clipIndex} slots are
     *  meaningful. */
    public static int[] clipEndCounters = new int[60];

    /** The fast export path waits until this is {@code true} before post-muxing. */
    public static boolean exportReady = false;

    /** When {@code true}, the pre-mux steps skip their native demux, merge and mux calls. */
    public static boolean skipNativeCalls = false;

    /** Milliseconds elapsed since {@link #debugInfoHandler} received progress 0. */
    static long passTime = 0;

    /** Builds a diagnostic text (timing, memory, storage) for each progress step. */
    static Handler debugInfoHandler = new Handler() {
        // Belongs to this single handler instance and survives between messages. It is set only by
        // a progress-0 message, so before the first such message passTime is measured from 0 and
        // equals the raw clock value.
        long startTime = 0;

        @Override
        public void handleMessage(Message msg) {
            // Progress 0 marks the start of an export, so the clock restarts there and every later
            // message measures elapsed time from that moment.
            if (msg.what == 0)
                startTime = TimeUtil.currentTimeMillis();
            passTime = TimeUtil.currentTimeMillis() - startTime;

            // The internal-storage line is always present. When external storage exists, a second
            // RomType line is appended and storage type 2 is queried for free space instead of
            // type 1.
            String romType = "\nRomType:" + "Internal Storage";
            int storageType;
            if (VideoEditorApplication.hasExternalStorage()) {
                romType += "\nRomType:External Storage";
                storageType = 2;
            } else {
                storageType = 1;
            }
            long extMemSize = Tools.getAvailableStorageSize(storageType);
            // Elapsed ms divided by the playback rate (0 taken as 1) times progress * 10 (progress 0
            // taken as 1). Example: 20000 ms at speed 1 and progress 40 gives 20000 / 400 = 50.
            float rate = StringUtils.roundFloat(
                    passTime / ((DisplayConfig.playbackRate == 0 ? 1 : DisplayConfig.playbackRate)
                            * ((msg.what != 0 ? msg.what : 1) * 10f)), 2, 0);
            String progress_str;
            progress_str = "progress:" + msg.what + "/100\n";
            // Elapsed time is shown as this export's seconds plus DisplayConfig.passTime, followed
            // by their sum; for example, 12.5 s measured here and 3 s recorded there print a sum
            // of 15.5. The rate and the free RAM follow on their own lines.
            String str_print = progress_str
                    + "passTime:"
                    + StringUtils.roundFloat(passTime / 1000f, 2, 0)
                    + " + "
                    + StringUtils.roundFloat(DisplayConfig.passTime, 2, 0)
                    + " = "
                    + StringUtils.roundFloat(passTime / 1000f
                            + DisplayConfig.passTime, 2, 0) + "\n" + "rate:1-" + rate
                    + "\n" + "RamAvaiMem:"
                    + DeviceInfo.getAvailMemoryText(VideoEditorApplication.getInstance());
            str_print += romType + "\n"
                    + "RomFreeSize:"
                    + FileUtils.formatSize(extMemSize, 1 << 30);
            if (FxConfig.isAudioOn(VideoEditorApplication.getInstance())) {
                // The diagnostic text is not displayed.
            }
        }

    };
    // ---------------------------------------------------------------
    // Per-clip state accessors
    // ---------------------------------------------------------------

    /** Resets the per-clip counters to zero. */
    public static void resetClipCounters() {
        // Must run before the first markClipStart of an export. The mark methods write at
        // clipIndex and read frameCounter, so both have to restart from 0. Zeroing all 60 slots
        // also keeps stale values from a longer earlier export out of the arrays.
        clipIndex = 0;
        frameCounter = 0;
        for (int i2 = 0; i2 < 60; i2++) {
            vidClipsRealTime[i2] = 0;
            clipStartCounters[i2] = 0;
            clipEndCounters[i2] = 0;
        }
    }

    /** Records the frame counter at which the current clip starts. */
    public static void markClipStart() {
        if (clipIndex < 60) {
            // Only the start counter is written here. clipIndex stays where it is, so the matching
            // markClipEnd writes into the same slot.
            clipStartCounters[clipIndex] = frameCounter;
            // Each clip start also zeroes MediaPin.latestPicOutputCounter, so that counter
            // restarts for every clip.
            MediaPin.latestPicOutputCounter = 0 ;

            DebugLog.logInfo(
                    "JNIMsg",
                    "setVidOutputClipsStartCntr " + clipIndex + ":" + frameCounter);
        }
    }

    /**
     * Records the end frame counter of the current clip and computes the
     * clip's real runtime at 25 fps. Advances {@link #clipIndex} so the next
     * clip writes to the next slot.
     */
    public static void markClipEnd() {
        // Once 60 clips have ended, further calls do nothing: later clips get no recorded runtime
        // and clipIndex stays at 60.
        if (clipIndex >= 60) {
            return;
        }
        clipEndCounters[clipIndex] = frameCounter;
        // Frames are counted inclusively, and each frame lasts 0.04 s. For example, a clip
        // starting at counter 100 and ending at 149 gives (149 - 100 + 1) * 1000 * 0.04 = 2000 ms.
        vidClipsRealTime[clipIndex] = (int) ((frameCounter - clipStartCounters[clipIndex] + 1) * 1000 * 0.04f);

        DebugLog.logInfo("JNIMsg", "setVidOutputClipsEndCntr " + clipIndex + ":" + frameCounter);
        DebugLog.logInfo("JNIMsg", "vidCLipsRealTime[" + clipIndex + "] = " + vidClipsRealTime[clipIndex]);

        // Advancing after the writes keeps a clip's start, end and runtime in one slot. A
        // markClipStart with no following markClipEnd leaves that slot's end and runtime at 0.
        clipIndex++;
    }

    /** The render reached the end of the output: the last clip's end is recorded. */
    public static void finishExport() {
        // The last clip has no following clip start to close it, so its end counter and runtime
        // are taken here when the render finishes.
        markClipEnd();
    }

    /**
     * Whether fast mode can encode without a buffer for decoded video frames: true when the
     * project has no video clip. Refreshes {@link #bufferSize}.
     */
    public static boolean isEncoderReady() {
        // Has the same result as hasNoVideoClips, including its side effect: bufferSize is
        // recomputed on every call.
        return hasNoVideoClips();
    }

    // ---------------------------------------------------------------
    // One-minute-blank-audio helper
    // ---------------------------------------------------------------

    /** Copies the bundled blank audio resource to {@code aacPath}. */
    private static void writeBlankAudio(Context context, String aacPath) throws IOException {
        // Copies the resource in 32 KB chunks until read returns 0 or less. An IOException from
        // opening or writing propagates to mergeOriginAudio, which only prints it and continues
        // with whatever exists at the blank path.
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        bos = new BufferedOutputStream(new FileOutputStream(aacPath));
        bis = new BufferedInputStream(context.getResources().openRawResource(R.raw.test_audio));
        byte[] bs2 = new byte[32768];
        int lenTmp = 0;
        while ((lenTmp = bis.read(bs2)) > 0) {
            bos.write(bs2, 0, lenTmp);
        }
        bos.flush();
        bos.close();
    }

    // ---------------------------------------------------------------
    // Export orchestration helpers
    // ---------------------------------------------------------------

    /** True iff the current project has no video clips. Also updates
     *  {@link #bufferSize}. */
    public static boolean hasNoVideoClips() {
        int clipNum;
        // Starts at 8 and only grows, so a project without video clips leaves bufferSize at 8. For
        // example, a 1920x1080 clip and a 1280x720 clip give 1920 * 1080 = 2073600.
        bufferSize = 8;
        clipNum = project.getClipList().size();
        int videoClipNum = 0;
        // Count the video clips
        for (int i2 = 0; i2 < clipNum; ++i2) {
            MediaClipEntity clip = project.getClipList().get(i2);
            if (clip.type == FxClipType.Video) {
                ++videoClipNum;
                if (clip.width * clip.height > bufferSize) {
                    bufferSize = clip.width * clip.height;
                }
            }
        }
        // Image or other non-video clips never count, so a project made only of them returns true.
        return videoClipNum <= 0;
    }

    /**
     * Computes {@code videoConquerRatio}: the (trimmed) duration of all video
     * clips divided by the total project duration.
     */
    public static float computeVideoConquerRatio() {
        int clipNum;
        float fixTime = 0;
        FxClipType clipKind;
        // If the project duration is 0, the float division below yields NaN or Infinity instead of
        // throwing.
        float total = project.getDurationSeconds();
        clipNum = project.getClipList().size();
        for (int i2 = 0; i2 < clipNum; ++i2) {
            MediaClipEntity clip = project.getClipList().get(i2);
            clipKind = clip.type;
            if (clipKind == FxClipType.Video) {
                // A clip whose trim start and trim end are both 0 counts as untrimmed and adds its
                // full duration. For example, an untrimmed 10 s clip plus a clip trimmed from 2 to
                // 6 s in a 20 s project gives (10 + 4) / 20 = 0.7.
                if ((clip.trimStartTime == 0) && (clip.trimEndTime == 0))
                    fixTime += clip.duration;
                else
                    fixTime += clip.trimEndTime - clip.trimStartTime;
            }
        }
        // Stored in the static field as well as returned, so later readers see the value from the
        // most recent call.
        videoConquerRatio = fixTime / total;

        DebugLog.logInfo("JNIMsg", " VideoConquerRatio = "
                + videoConquerRatio);
        return videoConquerRatio;
    }

    /**
     * Counts the audio processing stages of the export, passed to
     * {@link VideoMuxer#nativeSetAudioProcessFactor}.
     *
     * <p>Starts at 1, then:
     * <ol>
     *   <li>+1 (one clip) or +2 (several clips) for the original-audio
     *       demux and merge, if there are video clips, fast mode is off and
     *       {@link #needsAudioMerge()} holds.</li>
     *   <li>+1 if there is more than one music track.</li>
     *   <li>+1 if a single music track starts after 0 or ends before the end.</li>
     *   <li>+1 for voice tracks (for a single voice on a single clip only if
     *       the voice is shorter than the project).</li>
     * </ol>
     */
    public static int computeAudioProcessFactor() {
        int i;
        int audioProcessFactor;
        audioProcessFactor = 1;
        int clipNum = 0;
        FxClipType clipKind;
        clipNum = EditorStateHolder.project.getClipList().size();
        int videoClipNum = 0;
        for (i = 0; i < clipNum; i++) {
            MediaClipEntity clip = EditorStateHolder.project
                    .getClipList().get(i);
            clipKind = clip.type;
            if (clipKind == FxClipType.Video) {
                videoClipNum = videoClipNum + 1;
            }
        }
        // Example: clips [video, image, video] with fast mode off and the original audio needed
        // give +2, for 3. Two music tracks add 1, for 4, and one voice on this three-clip project
        // adds 1, for 5.
        if ((videoClipNum > 0) && !EditorStateHolder.fastExportModeEnabled) {
            if (needsAudioMerge()) {
                // The +1 or +2 choice counts all clips, not only video clips. A project that is a
                // single video clip gets +1, which matches mergeOriginAudio reusing the demuxed
                // track without a native merge in that case.
                if (clipNum > 1) {
                    audioProcessFactor += 2;
                } else {
                    audioProcessFactor += 1;
                }
            }
        }
        int totoalMergeAudioTime = 0;
        // The duration is truncated to whole milliseconds; for example, 12.3456 s gives 12345 ms.
        totoalMergeAudioTime = (int) (EditorStateHolder.project
                .getDurationSeconds() * 1000);
        DebugLog.logInfo("JNIMsg", "totoalMergeAudioTime = "
                + totoalMergeAudioTime + "ms");
        int bgMusicNum = 0;
        bgMusicNum = EditorStateHolder.project.getMusicList().size();
        DebugLog.logInfo("JNIMsg", "bgMusicNum = " + bgMusicNum);
        if (bgMusicNum > 1) {
            audioProcessFactor += 1;
        }
        if (bgMusicNum == 1) {
            FxMusicEntity bgMusic = EditorStateHolder.project.getMusicList().get(
                    0);
            float bgStartTime, bgEndTime;
            bgStartTime = bgMusic.gVideoStartTime;
            bgEndTime = bgMusic.gVideoEndTime;
            DebugLog.logInfo("JNIMsg", "bgMusic.gVideoStartTime = "
                    + bgStartTime + " second");
            DebugLog.logInfo("JNIMsg", "bgMusic.gVideoEndTime = " + bgEndTime
                    + " second");
            DebugLog.logInfo(
                    "JNIMsg",
                    "totoal media duration = "
                            + EditorStateHolder.project.getDurationSeconds()
                            + " second");
            // Music that starts at 0 and reaches the project end adds nothing. In a 10 s project,
            // music placed from 0 to 8 s, or starting at 2 s, adds 1. An end exactly equal to the
            // duration does not count as short.
            if (bgStartTime > 0) {
                audioProcessFactor += 1;
            } else {
                if (bgEndTime < EditorStateHolder.project.getDurationSeconds()) {
                    audioProcessFactor += 1;
                }
            }
        }
        int voiceNum = 0;
        voiceNum = EditorStateHolder.project.getVoiceList().size();
        if (voiceNum > 0) {
            // A single voice on a single-clip project counts only when it is shorter than the
            // project: a 6000 ms voice in a 10000 ms project adds 1, while a 12000 ms voice adds
            // nothing. Any other voice setup adds 1.
            if ((voiceNum == 1) && (clipNum == 1)) {
                MusicEntity voice = EditorStateHolder.project.getVoiceList().get(0);
                int voiceDur = (int) (voice.voiceDuration * 1000);
                DebugLog.logInfo("JNIMsg", "voiceDur = " + voiceDur + "ms");
                if (voiceDur < totoalMergeAudioTime) {
                    audioProcessFactor += 1;
                }
            } else {
                audioProcessFactor += 1;
            }
        }
        return audioProcessFactor;
    }

    // ---------------------------------------------------------------
    // Export-mode helpers
    // ---------------------------------------------------------------

    public static void setExportMode(int mode) { exportMode = mode; fastExportModeEnabled = 3 != mode && 4 != mode; }
    public static int getExportMode() { return exportMode; }

    // ---------------------------------------------------------------
    // Mux orchestration
    // ---------------------------------------------------------------

    /**
     * Sets an audio processing factor of 1 and, when the original audio is
     * needed, demuxes the clips and merges their original audio.
     */
    public static void prepareExportAudio(Context context,
                                           String outputDir, String videoClipPath, int outputFrameCount,
                                           String fileSuffix) {
        // This preparation step always reports a factor of 1. exportVideo instead computes its
        // factor with computeAudioProcessFactor.
        int audioProcessFactor = 1;
        DebugLog.logInfo("JNIMsg", "audioProcessFactor = "
                + audioProcessFactor);

        DebugLog.logInfo("JNIMsg",
                "VideoCreator.mainExportEntry nativeSetAudioProcessFactor Begin~");
        VideoMuxer.nativeSetAudioProcessFactor(audioProcessFactor);
        DebugLog.logInfo("JNIMsg",
                "VideoCreator.mainExportEntry nativeSetAudioProcessFactor End~");

        // Starts a new list for this export. buildPreMuxInfo and the demux and merge helpers
        // append to it, so this assignment must come before them or they would dereference null.
        EditorStateHolder.tempFilePaths = new ArrayList<String>();
        // The original audio is demuxed only when needsAudioMerge holds and the videos are not
        // muted. buildPreMuxInfo repeats the same test before it reads originAudioMergeInfo.
        if (needsAudioMerge() && !EditorStateHolder.project.isVideosMute) {
            DebugLog.logInfo("JNIMsg",
                    "VideoCreator.mainExportEntry startDemux Begin~");
            // With skipNativeCalls set, demuxInfo is not rebuilt here. The test below then reads
            // the demuxInfo left by an earlier export, which must already exist.
            if (!EditorStateHolder.skipNativeCalls) {
                demuxMediaClips(outputDir, videoClipPath);
            }
            DebugLog.logInfo("JNIMsg",
                    "VideoCreator.mainExportEntry startDemux End~");
            // mediaClipTotalNum counts video clips, so after a fresh demux both tests agree. The
            // hasNoVideoClips call also refreshes bufferSize.
            if (EditorStateHolder.demuxInfo.mediaClipTotalNum > 0
                    && !EditorStateHolder.hasNoVideoClips()) {
                DebugLog.logInfo("JNIMsg",
                        "VideoCreator.mainExportEntry startOriginAudioMerge Begin~");
                if (!EditorStateHolder.skipNativeCalls) {
                    mergeOriginAudio(context, outputDir,
                            videoClipPath);
                }
                DebugLog.logInfo("JNIMsg",
                        "VideoCreator.mainExportEntry startOriginAudioMerge End~");
            }
        }
    }

    /**
     * Builds the {@link AudioVideoMuxInfo} for the rendered video: merges the
     * music, voice and sound effect tracks (and blank audio if needed),
     * resolves volumes and hands it to {@link VideoMuxer#nativeAudioVideoPreMux}.
     */
    public static void buildPreMuxInfo(Context context,
                                        String outputDir, String videoClipPath, int outputFrameCount,
                                        String fileSuffix) {
        // Creates a fresh mux description whose multi-volume lists start empty.
        // FxVolumeManager.fillMuxInfo can append to them further down.
        muxInfo = new AudioVideoMuxInfo();
        muxInfo.BMTrimMultiEndTime = new ArrayList<Integer>();
        muxInfo.BMTrimMultiStartTime = new ArrayList<Integer>();
        muxInfo.BVTrimMultiEndTime = new ArrayList<Integer>();
        muxInfo.BVTrimMultiStartTime = new ArrayList<Integer>();
        muxInfo.FXSoundTrimMultiStartTime = new ArrayList<Integer>();
        muxInfo.FXSoundTrimMultiEndTime = new ArrayList<Integer>();
        muxInfo.OrignAudioMultiVolumeToBM = new ArrayList<Integer[]>();
        muxInfo.OrignAudioMultiVolumeToBV = new ArrayList<Integer[]>();
        muxInfo.OrignAudioMultiVolumeToFX = new ArrayList<Integer[]>();
        muxInfo.BGMusicMultiVolume = new ArrayList<Integer[]>();
        muxInfo.BGVoiceMultiVolume = new ArrayList<Integer[]>();
        muxInfo.FXSoundMultiVolume = new ArrayList<Integer[]>();
        muxInfo.tmpFileDir = StoragePaths.getTempDir();
        muxInfo.videoEncodeType = FxConfig.frameSkip;
        // Needs the list that prepareExportAudio created. The rendered video path is recorded
        // alongside the other intermediate files.
        tempFilePaths.add(videoClipPath);
        muxInfo.videoClipPath = videoClipPath;

        muxInfo.outputFilePath = outputDir + StoragePaths.getOutputFileName(context, ".mp4", fileSuffix);

        // Reads originAudioMergeInfo only under the same conditions in which prepareExportAudio
        // produced it.
        if (needsAudioMerge() && !EditorStateHolder.project.isVideosMute) {
            if (EditorStateHolder.demuxInfo.mediaClipTotalNum > 0) {
                muxInfo.originalAudioPath = EditorStateHolder.originAudioMergeInfo.mergedAudioClipPath;
            }
        }
        muxInfo.haveBGMusicOrNot = 0;
        muxInfo.haveBGVoiceOrNot = 0;
        muxInfo.haveFXSoundOrNot = 0;
        // Each track kind that is present sets its have flag and reads the path of its merge
        // result. With skipNativeCalls set, the merge is not run and the path comes from the
        // MergeAudioInfo left by an earlier run.
        if ((EditorStateHolder.project.getMusicList().size()) > 0) {
            muxInfo.haveBGMusicOrNot = 1;
            DebugLog.logInfo("JNIMsg", "startBgMusicMerge begin");
            if (!EditorStateHolder.skipNativeCalls) {
                mergeBgMusic(outputDir, videoClipPath);
            }
            muxInfo.bgMusicPath = EditorStateHolder.bgMusicMergeInfo.mergedAudioClipPath;
        }
        int voiceNum;
        voiceNum = EditorStateHolder.project.getVoiceList().size();
        DebugLog.logInfo("JNIMsg", "VoiceNum =  " + voiceNum);
        muxInfo.haveBGVoiceOrNot = 0;
        if (voiceNum > 0) {
            muxInfo.haveBGVoiceOrNot = 1;
            if (!EditorStateHolder.skipNativeCalls) {
                mergeBgVoice(outputDir, videoClipPath);
            }
            muxInfo.bgVoicePath = EditorStateHolder.bgVoiceMergeInfo.mergedAudioClipPath;
        }
        int FXSoundNum;
        FXSoundNum = EditorStateHolder.project.getFxSoundList().size();
        DebugLog.logInfo("JNIMsg", "FXSoundNum =  " + FXSoundNum);
        if (FXSoundNum > 0) {
            muxInfo.haveFXSoundOrNot = 1;
            if (!EditorStateHolder.skipNativeCalls) {
                mergeFxSound(outputDir, videoClipPath);
            }
            muxInfo.fxSoundPath = EditorStateHolder.fxSoundMergeInfo.mergedAudioClipPath;
        }
        // haveOriginAudioOrNot is 0 only when the original audio was wanted but no video clip was
        // demuxed. When the original audio is not wanted at all, the flag is still set to 1.
        if (needsAudioMerge()
                && !EditorStateHolder.project.isVideosMute) {
            if (EditorStateHolder.demuxInfo.mediaClipTotalNum > 0) {
                muxInfo.haveOriginAudioOrNot = 1;
            } else {
                muxInfo.haveOriginAudioOrNot = 0;
            }
        } else {
            muxInfo.haveOriginAudioOrNot = 1;
        }
        // && binds tighter than ||, so this reads as (no original audio and no music and no voice)
        // or videos muted. Sound effects alone do not prevent it. In either case the blank track
        // becomes the original audio and the flag is set to 1.
        if ((muxInfo.haveOriginAudioOrNot == 0)
                && (muxInfo.haveBGMusicOrNot == 0)
                && (muxInfo.haveBGVoiceOrNot == 0)
                || EditorStateHolder.project.isVideosMute) {
            if (!EditorStateHolder.skipNativeCalls) {
                mergeBlankAudio(outputDir, videoClipPath);
            }
            muxInfo.originalAudioPath = EditorStateHolder.blankAudioMergeInfo.mergedAudioClipPath;
            muxInfo.haveOriginAudioOrNot = 1;
        }
        DebugLog.logInfo("JNIMsg", "data.outputFilePath: "
                + muxInfo.outputFilePath);
        lastOutputPath = muxInfo.outputFilePath;
        // These 1.0 defaults stay for any track whose volume the branches below do not set.
        muxInfo.originalAudioVolume = 1.0;
        muxInfo.bgMusicVolume = 1.0;
        muxInfo.bgVoiceVolume = 1.0;
        muxInfo.fxSoundVolume = 1.0;
        if (EditorStateHolder.project.isVideosMute) {
            muxInfo.isVideoMuted = 1;
        } else {
            muxInfo.isVideoMuted = 0;
        }
        // Only one MergeAudioInfo supplies volumes, with music first, then voice, then sound
        // effects. For example, with both music and voice present, the voice volume stays 1.0 and
        // the original-audio volume comes from the music merge.
        if ((muxInfo.haveOriginAudioOrNot == 1)
                && (muxInfo.haveBGMusicOrNot == 1)) {
            muxInfo.originalAudioVolume = EditorStateHolder.bgMusicMergeInfo.originAudioVolume;
            muxInfo.bgMusicVolume = EditorStateHolder.bgMusicMergeInfo.volume;
        } else {
            if ((muxInfo.haveOriginAudioOrNot == 1)
                    && (muxInfo.haveBGMusicOrNot == 0)
                    && (muxInfo.haveBGVoiceOrNot == 1)) {
                muxInfo.originalAudioVolume = EditorStateHolder.bgVoiceMergeInfo.originAudioVolume;
                muxInfo.bgVoiceVolume = EditorStateHolder.bgVoiceMergeInfo.volume;
            } else {
                // Sound effects set the volumes only when there is no voice track; music was
                // already ruled out by the first branch.
                if ((muxInfo.haveOriginAudioOrNot == 1)
                        && (muxInfo.haveBGVoiceOrNot == 0)
                        && (muxInfo.haveFXSoundOrNot == 1)) {
                    muxInfo.originalAudioVolume = EditorStateHolder.fxSoundMergeInfo.originAudioVolume;
                    muxInfo.fxSoundVolume = EditorStateHolder.fxSoundMergeInfo.volume;
                }
            }
        }
        DebugLog.logInfo("JNIMsg", "haveOriginAudioOrNot = "
                + muxInfo.haveOriginAudioOrNot);
        DebugLog.logInfo("JNIMsg", "haveBGMusicOrNot = "
                + muxInfo.haveBGMusicOrNot);
        DebugLog.logInfo("JNIMsg", "haveBGVoiceOrNot = "
                + muxInfo.haveBGVoiceOrNot);
        DebugLog.logInfo("JNIMsg", "haveFXSoundOrNot = "
                + muxInfo.haveFXSoundOrNot);
        DebugLog.logInfo("JNIMsg", "originalAudioVolume = "
                + muxInfo.originalAudioVolume);
        DebugLog.logInfo("JNIMsg", "bgMusicVolume = " + muxInfo.bgMusicVolume);
        DebugLog.logInfo("JNIMsg", "bgVoiceVolume = " + muxInfo.bgVoiceVolume);
        DebugLog.logInfo("JNIMsg", "fxSoundVolume = " + muxInfo.fxSoundVolume);
        DebugLog.logInfo("JNIMsg", "nativeAudioVideoMux start");
        // The pre-mux always sets rotation to 0, unlike muxAudioVideo, which can request it.
        muxInfo.outputRotateOrNot = 0;
        // Per-segment volume data is added only when the config enables it and FxVolumeManager
        // holds at least one entry.
        if (FxConfig.multiVolumeEnabled) {
            FxVolumeManager volumeManager = FxVolumeManager
                    .getInstance();
            int volumeCnt = volumeManager.getTotalCount();
            DebugLog.logInfo("JNIMsg", "volumeCnt =" + volumeCnt);
            if (volumeCnt > 0) {
                DebugLog.logInfo("JNIMsg", "setMultiVolumeInfo begin");
                volumeManager.fillMuxInfo(muxInfo);
                DebugLog.logInfo("JNIMsg", "setMultiVolumeInfo end");
            }
        }
        muxInfo.tmpFileDir = StoragePaths.getTempDir();
        // The total is the project duration truncated to milliseconds, the same value the merge
        // steps use.
        muxInfo.TotoalMergeAudioTime = (int) (EditorStateHolder.project
                .getDurationSeconds() * 1000);

        // muxOk records that the native pre-mux was called. It is left unchanged when native calls
        // are skipped.
        if (!EditorStateHolder.skipNativeCalls) {
            VideoMuxer.nativeAudioVideoPreMux(muxInfo);
            muxOk = true;
        }
    }

    /**
     * Runs the audio work and the final mux, publishing progress via
     * {@link #updateProgress}. With fast mode and the matching config flags
     * set, only the post-mux of the prepared {@link AudioVideoMuxInfo} runs.
     */
    public static void exportVideo(Context context,
                                    String outputDir, String videoClipPath, int outputFrameCount,
                                    String fileSuffix) {
        int audioProcessFactor;
        DebugLog.logInfo("JNIMsg", "VideoCreator.mainExportEntry Begin~");

        // The post-mux-only branch needs useFastMode and flipHorizontal set and
        // fastExportModeEnabled off. Every other combination falls through to the full export
        // below.
        if (FxConfig.useFastMode) {
            if (FxConfig.flipHorizontal) {
                if (!EditorStateHolder.fastExportModeEnabled) {
                    // Blocks the calling thread, checking every 100 ms, until exportReady is set.
                    // If exportReady is never set, this loop does not return.
                    while ((EditorStateHolder.exportReady == false)) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                    }
                    // Mark the mux as running
                    EditorStateHolder.muxState = 0;

                    updateProgress(0, 1);

                    // Start the progress-monitoring thread
                    startMuxProgressPolling(outputFrameCount);

                    DebugLog.logInfo("JNIMsg", "hello EnableGradualVolume = "
                            + muxInfo.EnableGradualVolume);
                    // Uses the muxInfo that buildPreMuxInfo filled, so that method must have run
                    // before this point.
                    VideoMuxer.nativeAudioVideoPostMux(muxInfo);
                    updateProgress(100, 1);

                    // Mark mux as complete
                    EditorStateHolder.muxState = 1;

                    DebugLog.logInfo("JNIMsg", "nativeAudioVideoMux end");
                    return;
                }
            }
        }
        // The full path computes the stage count from the project instead of the fixed 1 used by
        // prepareExportAudio.
        audioProcessFactor = EditorStateHolder.computeAudioProcessFactor();
        DebugLog.logInfo("JNIMsg", "audioProcessFactor = "
                + audioProcessFactor);

        DebugLog.logInfo("JNIMsg",
                "VideoCreator.mainExportEntry nativeSetAudioProcessFactor Begin~");
        VideoMuxer.nativeSetAudioProcessFactor(audioProcessFactor);
        DebugLog.logInfo("JNIMsg",
                "VideoCreator.mainExportEntry nativeSetAudioProcessFactor End~");

        // A fresh list for this export. The demux, merge and mux steps below append their
        // intermediate paths to it.
        EditorStateHolder.tempFilePaths = new ArrayList<String>();

        // Mark the mux as running
        EditorStateHolder.muxState = 0;

        // Progress 0 also restarts the clock in debugInfoHandler. muxState was reset to 0 first,
        // so the polling thread started next runs until the end of this method sets it to 1.
        updateProgress(0, 1);

        DebugLog.logInfo("JNIMsg",
                "VideoCreator.mainExportEntry FastExportModeIsEnabled:"
                        + EditorStateHolder.fastExportModeEnabled);
        if (EditorStateHolder.fastExportModeEnabled == false) {
            // Start the progress-monitoring thread
            DebugLog.logInfo(
                    "JNIMsg",
                    "VideoCreator.mainExportEntry output_frameCnt:"
                            + outputFrameCount);
            // Percentages are computed against the rendered frame count supplied by the caller.
            startMuxProgressPolling(outputFrameCount);
        } else {
            // The frame count follows the first clip's (trimmed) duration
            MediaClipEntity firstClip = EditorStateHolder.project.getClipList().get(0);
            // In fast mode the output is the first clip itself, so the frame total is its frame
            // rate times its trimmed length. For example, 30 fps trimmed from 2 to 7 s gives 150
            // frames. Without a trim window, the frame rate times the project duration is used.
            if (firstClip.trimEndTime > firstClip.trimStartTime) {
                int adjustedFrameCnt = (int) (Tools
                        .getVideoFPS(firstClip.path) * (firstClip.trimEndTime - firstClip.trimStartTime) );
                startMuxProgressPolling(adjustedFrameCnt);
                float fpsTmp =  Tools.getVideoFPS(firstClip.path);
                DebugLog.logInfo(
                        "JNIMsg",
                        "VideoCreator.mainExportEntry output_frameCnt adjusted to "
                                + (int) ( (firstClip.trimEndTime - firstClip.trimStartTime) * fpsTmp)
                                + "frames");
            } else {
                startMuxProgressPolling((int) (Tools.getVideoFPS(firstClip.path) * EditorStateHolder.project.getDurationSeconds()));
                DebugLog.logInfo(
                        "JNIMsg",
                        "VideoCreator.mainExportEntry output_frameCnt adjusted to "
                                + (int) (Tools.getVideoFPS(firstClip.path) * EditorStateHolder.project.getDurationSeconds())
                                + "frames");
            }
        }

        // Fast mode never demuxes or merges original audio; muxAudioVideo takes the first clip's
        // file directly.
        if (EditorStateHolder.fastExportModeEnabled == false) {
            if (needsAudioMerge()
                    && !EditorStateHolder.project.isVideosMute) {
                DebugLog.logInfo("JNIMsg",
                        "VideoCreator.mainExportEntry startDemux Begin~");

                demuxMediaClips(outputDir, videoClipPath);

                DebugLog.logInfo("JNIMsg",
                        "VideoCreator.mainExportEntry startDemux End~");

                if (EditorStateHolder.demuxInfo.mediaClipTotalNum > 0) {
                    // hasNoVideoClips also refreshes bufferSize.
                    if (hasNoVideoClips() == false) {
                        DebugLog.logInfo("JNIMsg",
                                "VideoCreator.mainExportEntry startOriginAudioMerge Begin~");

                        mergeOriginAudio(context, outputDir,
                                videoClipPath);
                        DebugLog.logInfo("JNIMsg",
                                "VideoCreator.mainExportEntry startOriginAudioMerge End~");
                    }
                }
            }
        }

        DebugLog.logInfo("JNIMsg",
                "VideoCreator.mainExportEntry startAvMux Begin~");

        // Runs in both modes; muxAudioVideo itself switches to the first clip's video when fast
        // mode is on.
        muxAudioVideo(context, outputDir, videoClipPath, outputFrameCount,
                fileSuffix);

        DebugLog.logInfo("JNIMsg", "VideoCreator.mainExportEntry startAvMux End~");

        // The finish message is sent before muxState becomes 1, so the polling thread can still
        // send progress messages until it sees the new state.
        updateProgress(100, 1);

        // Mark mux as complete
        EditorStateHolder.muxState = 1;
        DebugLog.logInfo("JNIMsg", "VideoCreator.mainExportEntry End~");
    }

    /**
     * Returns {@code false} when a single music track or a single voice track
     * with a video volume of 0 covers the whole timeline (so the original
     * audio is not needed), {@code true} otherwise.
     */
    public static boolean needsAudioMerge() {
        int bgMusicNum;
        bgMusicNum = EditorStateHolder.project.getMusicList().size();
        DebugLog.logInfo("JNIMsg", "bgMusicNum = " + bgMusicNum);
        if (bgMusicNum == 1) {
            FxMusicEntity bgMusic = EditorStateHolder.project.getMusicList().get(0);
            float bgStartTime, bgEndTime;
            bgStartTime = bgMusic.gVideoStartTime;
            bgEndTime = bgMusic.gVideoEndTime;
            // For a 30 s project, a single music track at video volume 0 that spans 0 to at least
            // 30.05 s returns false. Ending at exactly 30 s is not enough because of the 0.05 s
            // margin.
            if ((bgMusic.videoVolume == 0) && (bgStartTime == 0)
                    && (bgEndTime >= (EditorStateHolder.project.getDurationSeconds() + 0.05))) {
                return false;
            }
        }
        int bgVoiceNum;
        bgVoiceNum = EditorStateHolder.project.getVoiceList().size();
        DebugLog.logInfo("JNIMsg", "bgVoiceNum = " + bgVoiceNum);
        // The voice is checked only when the music did not already return false. Two or more music
        // or voice tracks never return false.
        if (bgVoiceNum == 1) {
            MusicEntity voice = EditorStateHolder.project.getVoiceList().get(0);
            float trimStartTime, trimEndTime;
            trimStartTime = voice.gVideoStartTime;
            trimEndTime = voice.gVideoEndTime;
            if ((voice.videoVolume == 0)
                    && (trimStartTime == 0)
                    && (trimEndTime >= (EditorStateHolder.project.getDurationSeconds() + 0.05))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Demuxes every video clip's original audio track into its own .aac
     * file. Populates {@link #demuxInfo} with paths + time ranges and
     * registers each output in {@link #tempFilePaths}.
     */
    public static void demuxMediaClips(String outputDir,
                                        String videoPath) {
        FxClipType clipKind;
        int clipNum;
        demuxInfo = new DemuxedAVInfo();
        demuxInfo.inputMediaClipPath = new ArrayList<String>();
        demuxInfo.outputAudioClipPath = new ArrayList<String>();
        demuxInfo.outputTrimMediaClipPath = new ArrayList<String>();
        demuxInfo.mediaClipTotalNum = 0;
        clipNum = EditorStateHolder.project.getClipList().size();
        demuxInfo.oneMinueBlankAudioPath = StoragePaths.getBlankAacPath();
        demuxInfo.tmpFileDir = StoragePaths.getTempDir();
        demuxInfo.mediaClipNeedTrim = new ArrayList<String>();
        demuxInfo.startTime = new ArrayList<String>();
        demuxInfo.endTime = new ArrayList<String>();
        demuxInfo.vidClipsRealTime = new ArrayList<String>();
        demuxInfo.vidClipsUnCutTime = new ArrayList<String>();
        // Only video clips get entries, so each list below ends with mediaClipTotalNum items in
        // clip order, at matching indexes.
        for (int i2 = 0; i2 < clipNum; ++i2) {
            MediaClipEntity clip = EditorStateHolder.project
                    .getClipList().get(i2);
            clipKind = clip.type;
            if (clipKind == FxClipType.Video) {
                String videoClipPath = clip.path;
                demuxInfo.mediaClipTotalNum++;
                demuxInfo.inputMediaClipPath.add(videoClipPath);
                int vidClipTotoalTime = 0;
                // An untrimmed clip is sent with flag "0" and zero bounds. A clip trimmed from 1.5
                // to 4.0 s is sent with "1", start "1500", end "4000" and real time "2500".
                if ((clip.trimStartTime == 0) && (clip.trimEndTime == 0)) {
                    demuxInfo.mediaClipNeedTrim.add("0");
                    demuxInfo.startTime.add("0");
                    demuxInfo.endTime.add("0");
                    vidClipTotoalTime = (int) (clip.duration * 1000.0);
                    demuxInfo.vidClipsRealTime
                            .add("" + vidClipTotoalTime);
                    DebugLog.logInfo("JNIMsg", "demux VideoCreator.vidCLipsRealTime["
                            + i2 + "] = " + vidClipTotoalTime + " ms");
                } else {
                    demuxInfo.mediaClipNeedTrim.add("1");
                    demuxInfo.startTime.add("" + (int) (clip.trimStartTime * 1000.0));
                    demuxInfo.endTime.add("" + (int) (clip.trimEndTime * 1000.0));
                    vidClipTotoalTime = (int) (((clip.trimEndTime - clip.trimStartTime) * 1000.0));
                    demuxInfo.vidClipsRealTime.add("" + vidClipTotoalTime);
                    DebugLog.logInfo("JNIMsg", "demux VideoCreator.vidClipsRealTime["
                            + i2 + "] = " + vidClipTotoalTime + " ms");
                }
                // The uncut time is always the full source duration, whether or not the clip is
                // trimmed.
                vidClipTotoalTime = (int) (((clip.duration) * 1000.0));
                demuxInfo.vidClipsUnCutTime.add("" + vidClipTotoalTime);
            }
        }
        // With no video clips, nativeAVSplit is not called and both output path lists stay empty.
        if (demuxInfo.mediaClipTotalNum != 0) {
            // Output names are numbered from 1: the first video clip gets 1.aac and 1_trim.aac
            // under the app root directory, and both paths go into tempFilePaths.
            for (int i2 = 1; i2 <= demuxInfo.mediaClipTotalNum; i2++) {
                String audioClipPath = StoragePaths.getAppRootDir() + i2 + ".aac";
                demuxInfo.outputAudioClipPath.add(audioClipPath);
                tempFilePaths.add(audioClipPath);

                String audioClipTrimPath = StoragePaths.getAppRootDir() + i2 + "_trim.aac";
                demuxInfo.outputTrimMediaClipPath.add(audioClipTrimPath);
                tempFilePaths.add(audioClipTrimPath);
            }

            int totoalMergeAudioTime = 0;
            totoalMergeAudioTime = (int) (EditorStateHolder.project
                    .getDurationSeconds() * 1000);
            // The split receives the project duration truncated to milliseconds.
            demuxInfo.totoalMergeAudioTime = totoalMergeAudioTime;
            DebugLog.logInfo("JNIMsg", "dataDemux totoalMergeAudioTime ="
                    + demuxInfo.totoalMergeAudioTime + "ms");
            DebugLog.logInfo("JNIMsg", "nativeAVSplit start");
            VideoMuxer.nativeAVSplit(demuxInfo);
            DebugLog.logInfo("JNIMsg", "nativeAVSplit end");
        }
    }

    /**
     * Merges all demuxed original-audio tracks into a single intermediate
     * file. With a single clip the demuxed track is used as is.
     */
    public static void mergeOriginAudio(Context context,
                                         String outputDir, String videoPath) {
        originAudioMergeInfo = new MergeAudioInfo();
        originAudioMergeInfo.inputMediaClipPath = new ArrayList<String>();
        originAudioMergeInfo.mergedAudioClipPath = StoragePaths.getAppRootDir()
                + "originmerged.aac";
        originAudioMergeInfo.oneMinueBlankAudioPath = StoragePaths
                .getBlankAacPath();

        originAudioMergeInfo.FastExportModeIsEnabled = EditorStateHolder.fastExportModeEnabled ? 1
                : 0;
        // Reads the demux output, so demuxMediaClips must have run first in this export.
        int audioClipNum = demuxInfo.outputAudioClipPath.size();
        for (int task = 0; task < audioClipNum; task++) {
            originAudioMergeInfo.inputMediaClipPath
                    .add(demuxInfo.outputAudioClipPath.get(task));
        }
        // The blank audio file is written from the bundled resource only when it is missing. A
        // failed write is printed and the merge continues.
        String filePath = originAudioMergeInfo.oneMinueBlankAudioPath;
        File noExitFilePath = new File(filePath);
        if (noExitFilePath.exists() == false) {
            try {
                writeBlankAudio(context, filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        originAudioMergeInfo.tmpFileDir = StoragePaths.getTempDir();
        originAudioMergeInfo.soundedAudioClipTotalNum = audioClipNum;
        originAudioMergeInfo.startTime = new ArrayList<String>();
        originAudioMergeInfo.endTime = new ArrayList<String>();
        originAudioMergeInfo.audioClipDuration = new ArrayList<String>();
        // One timeline slot per video clip.
        for (MediaClipEntity clip: EditorStateHolder.project.getClipList()) {
            String videoClipPath = clip.path;
            if (clip.type == FxClipType.Video) {
                demuxInfo.inputMediaClipPath.add(videoClipPath);
                originAudioMergeInfo.startTime.add(""
                        + (int) (clip.gVideoClipStartTime * 1000.0));

                originAudioMergeInfo.endTime.add(""
                        + (int) (clip.gVideoClipEndTime * 1000.0));

                originAudioMergeInfo.audioClipDuration
                        .add(""
                                + (int) ((clip.gVideoClipEndTime - clip.gVideoClipStartTime) * 1000.0));
            }
        }
        originAudioMergeInfo.audioTrimOrNot = new ArrayList<String>();
        originAudioMergeInfo.trimStartTime = new ArrayList<String>();
        originAudioMergeInfo.trimEndTime = new ArrayList<String>();
        originAudioMergeInfo.InputMediaClipVol = new ArrayList<String>();
        // Demuxed tracks are never trimmed here, and each one gets a volume of 50.
        for (int i = 0; i < audioClipNum; i++) {
            originAudioMergeInfo.audioTrimOrNot.add("0");
            originAudioMergeInfo.trimStartTime.add("0");
            originAudioMergeInfo.trimEndTime.add("0");
            originAudioMergeInfo.InputMediaClipVol.add("50");
        }
        int totoalMergeAudioTime = 0;
        totoalMergeAudioTime = (int) (EditorStateHolder.project.getDurationSeconds() * 1000);
        originAudioMergeInfo.totoalMergeAudioTime = totoalMergeAudioTime;
        DebugLog.logInfo("JNIMsg", "totoalMergeAudioTime ="
                + originAudioMergeInfo.totoalMergeAudioTime + "ms");
        int totoalclipnum = EditorStateHolder.project.getClipList().size();
        DebugLog.logInfo("JNIMsg", "totoalClipnum =" + totoalclipnum);
        // When the project is one video clip and nothing else, the demuxed file serves as the
        // merged track. Nothing is merged, and the default merged path is not added to
        // tempFilePaths.
        if ((audioClipNum == 1) && (totoalclipnum == 1)) {
            originAudioMergeInfo.mergedAudioClipPath = demuxInfo.outputAudioClipPath
                    .get(0);
        } else {
            tempFilePaths.add(originAudioMergeInfo.mergedAudioClipPath);
            DebugLog.logInfo("JNIMsg", "origin audio nativeAudioMerge start");
            // The merged path is registered before the native call, so it is recorded even if the
            // merge fails.
            originAudioMergeInfo.isOriginAudioMergeOrNot = 1;
            VideoMuxer.nativeAudioMerge(originAudioMergeInfo);
            DebugLog.logInfo("JNIMsg", "nativeAudioMerge end");
        }
    }

    /**
     * Builds a blank audio track of the project's duration from the
     * one-minute blank audio file, so the mux still has an audio input
     * when the project has no sound.
     */
    public static void mergeBlankAudio(String outputDir,
                                        String videoPath) {
        blankAudioMergeInfo = new MergeAudioInfo();
        blankAudioMergeInfo.inputMediaClipPath = new ArrayList<String>();
        blankAudioMergeInfo.mergedAudioClipPath = StoragePaths.getAppRootDir()
                + "blankaudiomerged.aac";

        blankAudioMergeInfo.oneMinueBlankAudioPath = StoragePaths
                .getBlankAacPath();

        blankAudioMergeInfo.FastExportModeIsEnabled = EditorStateHolder.fastExportModeEnabled ? 1
                : 0;
        DebugLog.logInfo("JNIMsg",
                "oneMinueBlankAudioPath = " + StoragePaths.getBlankAacPath());
        // The only input is the blank file, so all the per-track lists below receive exactly one
        // entry.
        blankAudioMergeInfo.inputMediaClipPath
                .add(blankAudioMergeInfo.oneMinueBlankAudioPath);
        blankAudioMergeInfo.tmpFileDir = StoragePaths.getTempDir();
        blankAudioMergeInfo.soundedAudioClipTotalNum = 1;
        blankAudioMergeInfo.startTime = new ArrayList<String>();
        blankAudioMergeInfo.endTime = new ArrayList<String>();
        blankAudioMergeInfo.audioClipDuration = new ArrayList<String>();
        blankAudioMergeInfo.startTime.add("0");
        blankAudioMergeInfo.endTime.add(""
                + (int) (EditorStateHolder.project.getDurationSeconds() * 1000));
        blankAudioMergeInfo.audioTrimOrNot = new ArrayList<String>();
        blankAudioMergeInfo.trimStartTime = new ArrayList<String>();
        blankAudioMergeInfo.trimEndTime = new ArrayList<String>();
        blankAudioMergeInfo.InputMediaClipVol = new ArrayList<String>();
        blankAudioMergeInfo.InputMediaClipVol.add("50");
        int totoalMergeAudioTime = 0;
        totoalMergeAudioTime = (int) (EditorStateHolder.project.getDurationSeconds() * 1000);
        blankAudioMergeInfo.totoalMergeAudioTime = totoalMergeAudioTime;
        // A project shorter than a minute trims the blank file to its length. For example, 45.2 s
        // gives a trim window from 0 to "45200" and a duration of "45200".
        if (totoalMergeAudioTime < 60000) {
            blankAudioMergeInfo.audioTrimOrNot.add("1");
            blankAudioMergeInfo.trimStartTime.add("0");
            blankAudioMergeInfo.trimEndTime.add(""
                    + blankAudioMergeInfo.totoalMergeAudioTime);
            blankAudioMergeInfo.audioClipDuration.add(""
                    + blankAudioMergeInfo.totoalMergeAudioTime);
            DebugLog.logInfo("JNIMsg", "startBlankAudioMerge start");
            boolean ret = VideoMuxer.nativeAudioMerge(blankAudioMergeInfo);
            DebugLog.logInfo("JNIMsg", "startBlankAudioMerge end");
            // If the native merge reports failure, the path returned by nativeSetAudioMergePath
            // replaces the default. That path is what the mux receives and what tempFilePaths
            // records.
            if (ret == false) {
                blankAudioMergeInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
                DebugLog.logInfo("JNIMsg",
                        "defaultAudioMerge mergedAudioClipPath Changed to "
                                + blankAudioMergeInfo.mergedAudioClipPath);
            }
            tempFilePaths.add(blankAudioMergeInfo.mergedAudioClipPath);
        } else if (totoalMergeAudioTime == 60000) {
            // Exactly 60000 ms uses the blank file itself, with no native call and no
            // tempFilePaths entry.
            blankAudioMergeInfo.mergedAudioClipPath = blankAudioMergeInfo.inputMediaClipPath
                    .get(0);
        } else {
            // Longer projects pass the file untrimmed with its 60000 ms duration, while the total
            // still carries the full length; a 150 s project has totoalMergeAudioTime 150000.
            blankAudioMergeInfo.audioTrimOrNot.add("0");
            blankAudioMergeInfo.trimStartTime.add("0");
            blankAudioMergeInfo.trimEndTime.add("0");
            blankAudioMergeInfo.audioClipDuration.add("60000");
            DebugLog.logInfo("JNIMsg", "startBlankAudioMerge start");
            boolean ret = VideoMuxer.nativeAudioMerge(blankAudioMergeInfo);
            DebugLog.logInfo("JNIMsg", "startBlankAudioMerge end");
            if (ret == false) {
                blankAudioMergeInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
                DebugLog.logInfo("JNIMsg",
                        "defaultAudioMerge mergedAudioClipPath Changed to "
                                + blankAudioMergeInfo.mergedAudioClipPath);
            }
            tempFilePaths.add(blankAudioMergeInfo.mergedAudioClipPath);
        }
    }

    /**
     * Merges all voice tracks into a single intermediate file. Per-track
     * volume: the voice volume when {@link FxVolumeManager#isVolumeMismatch()}
     * holds, otherwise 50.
     */
    public static void mergeBgVoice(String outputDir,
                                     String videoPath) {
        bgVoiceMergeInfo = new MergeAudioInfo();
        bgVoiceMergeInfo.inputMediaClipPath = new ArrayList<String>();
        bgVoiceMergeInfo.mergedAudioClipPath = StoragePaths
                .getAppRootDir()
                + "BgVoicemerged.aac";

        bgVoiceMergeInfo.oneMinueBlankAudioPath = StoragePaths
                .getBlankAacPath();

        bgVoiceMergeInfo.FastExportModeIsEnabled = EditorStateHolder.fastExportModeEnabled ? 1
                : 0;

        int BgVoiceNum = 0;
        BgVoiceNum = EditorStateHolder.project.getVoiceList().size();
        for (int i = 0; i < BgVoiceNum; i++) {
            bgVoiceMergeInfo.inputMediaClipPath
                    .add(EditorStateHolder.project.getVoiceList().get(i).srcPath);
        }
        bgVoiceMergeInfo.tmpFileDir = StoragePaths.getTempDir();
        bgVoiceMergeInfo.soundedAudioClipTotalNum = BgVoiceNum;
        // Reads the first voice, so the voice list must not be empty. Both callers call this only
        // when the list has entries.
        MusicEntity voice = EditorStateHolder.project.getVoiceList().get(0);
        int BgVoiceDur = (int) (voice.voiceDuration * 1000);
        int totoalMergeAudioTime = 0;
        totoalMergeAudioTime = (int) (EditorStateHolder.project.getDurationSeconds() * 1000);
        bgVoiceMergeInfo.totoalMergeAudioTime = totoalMergeAudioTime;
        bgVoiceMergeInfo.startTime = new ArrayList<String>();
        bgVoiceMergeInfo.endTime = new ArrayList<String>();
        bgVoiceMergeInfo.audioClipDuration = new ArrayList<String>();
        bgVoiceMergeInfo.audioTrimOrNot = new ArrayList<String>();
        bgVoiceMergeInfo.trimStartTime = new ArrayList<String>();
        bgVoiceMergeInfo.trimEndTime = new ArrayList<String>();
        bgVoiceMergeInfo.InputMediaClipVol = new ArrayList<String>();
        for (int i = 0; i < BgVoiceNum; i++) {
            voice = EditorStateHolder.project.getVoiceList().get(i);
            DebugLog.logInfo("JNIMsg", "BgVoiceInfo:the " + (i + 1)
                    + " th voice srcPath =" + voice.srcPath);
            DebugLog.logInfo("JNIMsg",
                    "BgVoiceInfo:the " + (i + 1)
                            + " th voice origin audio Volume ="
                            + voice.videoVolume);
            DebugLog.logInfo("JNIMsg", "BgMusicInfo:the " + (i + 1)
                    + " th voice Volume =" + voice.voiceVolume);
            DebugLog.logInfo("JNIMsg", "BgMusicInfo:the " + (i + 1)
                    + " th music gVideoStartTime =" + voice.gVideoStartTime);
            DebugLog.logInfo("JNIMsg", "BgMusicInfo:the " + (i + 1)
                    + " th music gVideoEndTime =" + voice.gVideoEndTime);
            DebugLog.logInfo("JNIMsg", "BgVoiceInfo:the " + (i + 1)
                    + " th voiceDuration =" + voice.voiceDuration);
            // These fields are overwritten on every iteration, so after the loop they hold the
            // last voice's values divided by 100; a volume of 80 gives 0.8.
            bgVoiceMergeInfo.volume = voice.voiceVolume * 1.0 / 100;
            bgVoiceMergeInfo.originAudioVolume = voice.videoVolume * 1.0 / 100;
            float voiceDurTmp = voice.gVideoEndTime - voice.gVideoStartTime;
            bgVoiceMergeInfo.startTime.add(""
                    + (int) (voice.gVideoStartTime * 1000));
            bgVoiceMergeInfo.endTime.add(""
                    + (int) (voice.gVideoEndTime * 1000));
            // Each voice keeps its own volume only when FxVolumeManager reports a mismatch.
            // Otherwise every voice is sent at 50.
            if (FxVolumeManager.getInstance().isVolumeMismatch()) {
                bgVoiceMergeInfo.InputMediaClipVol.add("" + voice.voiceVolume);
            } else {
                bgVoiceMergeInfo.InputMediaClipVol.add("50");
            }

            // Voice tracks are always merged without a trim.
            voice.trimStartTime = 0;
            voice.trimEndTime = 0;
            // Both trims were just set to 0, so this branch runs for every voice. The assignments
            // above change the project's own voice entities, and the change lasts after the
            // export.
            if (voice.trimStartTime == 0 && voice.trimEndTime == 0) {
                // A voice that fits its timeline span is sent whole. A 10 s voice placed from 2 to
                // 7 s is cut to "5000" ms, while its duration is still sent as "10000".
                if(voiceDurTmp >= voice.voiceDuration) {
                    bgVoiceMergeInfo.audioTrimOrNot.add("0");
                    bgVoiceMergeInfo.trimStartTime.add("0");
                    bgVoiceMergeInfo.trimEndTime.add("0");
                    bgVoiceMergeInfo.audioClipDuration
                            .add(""
                                    + (int) (voice.voiceDuration * 1000));
                } else {
                    bgVoiceMergeInfo.audioTrimOrNot.add("1");
                    bgVoiceMergeInfo.trimStartTime.add("0");
                    bgVoiceMergeInfo.trimEndTime.add("" + (int) (voiceDurTmp * 1000));
                    DebugLog.logInfo("JNIMsg", "BgVoiceInfo:the " + (i + 1)
                            + " th voice trimEndTime is adjusted to " + voiceDurTmp);
                    bgVoiceMergeInfo.audioClipDuration.add("" + (int) (voice.voiceDuration * 1000));
                }
            } else {
                bgVoiceMergeInfo.audioTrimOrNot.add("1");
                bgVoiceMergeInfo.trimStartTime.add(""
                        + (int) (voice.trimStartTime * 1000));

                float trimDurTmp = voice.trimEndTime - voice.trimStartTime;
                float voiceDurtmp = voiceDurTmp;
                DebugLog.logInfo("JNIMsg", "trimDurtmp =" + trimDurTmp
                        + " musicDurtmp = " + voiceDurtmp);
                if (trimDurTmp > voiceDurtmp && trimDurTmp <= voiceDurtmp
                        && (trimDurTmp + 0.15f) > voiceDurtmp) {
                    DebugLog.logInfo("JNIMsg", "BgVoiceInfo:the " + (i + 1)
                            + " th voice trimEndTime is adjusted to " + (voice.trimStartTime + voiceDurtmp));
                    bgVoiceMergeInfo.trimEndTime
                            .add("" + (int) (StringUtils.roundFloat(voice.trimStartTime + voiceDurtmp,3, 4) * 1000));
                } else {
                    bgVoiceMergeInfo.trimEndTime.add("" + (int) (voice.trimEndTime * 1000));
                }
                bgVoiceMergeInfo.audioClipDuration.add(""
                        + (int) (voice.voiceDuration * 1000));
            }
        }
        // The merge is skipped only for one voice that starts at 0 on the timeline, lasts at least
        // as long as the project and reaches its end. For example, a 40 s voice placed from 0 to
        // 30 s in a 30 s project is used as is. Its source file then becomes the merged track and
        // is not added to tempFilePaths.
        voice = EditorStateHolder.project.getVoiceList().get(0);
        boolean ret = true ;
        if (((BgVoiceNum == 1)
                && (voice.trimStartTime == 0)
                && ((voice.trimEndTime == 0) || (voice.trimEndTime == voice.voiceDuration))
                && (BgVoiceDur >= bgVoiceMergeInfo.totoalMergeAudioTime)
                && (voice.gVideoStartTime == 0)
                && (voice.gVideoEndTime >= EditorStateHolder.project.getDurationSeconds()))) {
            bgVoiceMergeInfo.mergedAudioClipPath = bgVoiceMergeInfo.inputMediaClipPath
                    .get(0);
        } else {
            DebugLog.logInfo("JNIMsg", "bg voice -> nativeAudioMerge start");
            ret = VideoMuxer.nativeAudioMerge(bgVoiceMergeInfo);
            DebugLog.logInfo("JNIMsg", "bg voice -> nativeAudioMerge end");
            if (ret == false) {
                bgVoiceMergeInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
                DebugLog.logInfo("JNIMsg",
                        "BgVoiceMerge mergedAudioClipPath Changed to "
                                + bgVoiceMergeInfo.mergedAudioClipPath);
            }
            tempFilePaths.add(bgVoiceMergeInfo.mergedAudioClipPath);
        }
    }

    /**
     * Merges all music tracks into a single intermediate file, trimming
     * each track to its span on the project timeline.
     */
    public static void mergeBgMusic(String outputDir,
                                     String videoPath) {
        bgMusicMergeInfo = new MergeAudioInfo();
        bgMusicMergeInfo.inputMediaClipPath = new ArrayList<String>();
        bgMusicMergeInfo.mergedAudioClipPath = StoragePaths.getAppRootDir()
                + "BgMusicmerged.aac";

        bgMusicMergeInfo.oneMinueBlankAudioPath = StoragePaths.getBlankAacPath();

        bgMusicMergeInfo.FastExportModeIsEnabled = EditorStateHolder.fastExportModeEnabled ? 1 : 0;
        int BgMusicNum = 0;
        BgMusicNum = EditorStateHolder.project.getMusicList().size();
        for (int i = 0; i < BgMusicNum; i++) {
            bgMusicMergeInfo.inputMediaClipPath
                    .add(EditorStateHolder.project.getMusicList().get(i).srcPath);
        }
        bgMusicMergeInfo.tmpFileDir = StoragePaths.getTempDir();
        bgMusicMergeInfo.soundedAudioClipTotalNum = BgMusicNum;
        // Reads the first music track, so the music list must not be empty. Both callers call this
        // only when it has entries.
        FxMusicEntity music = EditorStateHolder.project.getMusicList().get(0);
        int BgMusicDur = (int) (music.musicDuration * 1000);
        int totoalMergeAudioTime = 0;
        totoalMergeAudioTime = (int) (EditorStateHolder.project.getDurationSeconds() * 1000);

        bgMusicMergeInfo.totoalMergeAudioTime = totoalMergeAudioTime;
        bgMusicMergeInfo.startTime = new ArrayList<String>();
        bgMusicMergeInfo.endTime = new ArrayList<String>();
        bgMusicMergeInfo.audioClipDuration = new ArrayList<String>();
        bgMusicMergeInfo.audioTrimOrNot = new ArrayList<String>();
        bgMusicMergeInfo.trimStartTime = new ArrayList<String>();
        bgMusicMergeInfo.trimEndTime = new ArrayList<String>();
        bgMusicMergeInfo.InputMediaClipVol = new ArrayList<String>();
        for (int i = 0; i < BgMusicNum; i++) {
            music = EditorStateHolder.project.getMusicList().get(i);
            DebugLog.logInfo("JNIMsg", "BgMusicInfo:the " + (i + 1)
                    + " th music srcPath =" + music.srcPath);
            DebugLog.logInfo("JNIMsg",
                    "BgMusicInfo:the " + (i + 1)
                            + " th music origin audio Volume ="
                            + music.videoVolume);
            DebugLog.logInfo("JNIMsg", "BgMusicInfo:the " + (i + 1)
                    + " th music Volume =" + music.musicVolume);
            DebugLog.logInfo("JNIMsg", "BgMusicInfo:the " + (i + 1)
                    + " th music trimStartTime =" + music.trimStartTime);
            DebugLog.logInfo("JNIMsg", "BgMusicInfo:the " + (i + 1)
                    + " th music trimEndTime =" + music.trimEndTime);
            DebugLog.logInfo("JNIMsg", "BgMusicInfo:the " + (i + 1)
                    + " th music gVideoStartTime =" + music.gVideoStartTime);
            DebugLog.logInfo("JNIMsg", "BgMusicInfo:the " + (i + 1)
                    + " th music gVideoEndTime =" + music.gVideoEndTime);
            DebugLog.logInfo("JNIMsg", "BgMusicInfo:the " + (i + 1)
                    + " th music musicDuration =" + music.musicDuration);
            // These fields are overwritten per track, so the last track's percentages divided by
            // 100 are the ones the mux uses.
            bgMusicMergeInfo.volume = music.musicVolume * 1.0 / 100;
            bgMusicMergeInfo.originAudioVolume = music.videoVolume * 1.0 / 100;
            float musicDurTmp = music.gVideoEndTime - music.gVideoStartTime;
            bgMusicMergeInfo.startTime.add(""
                    + (int) (music.gVideoStartTime * 1000));
            bgMusicMergeInfo.endTime.add(""
                    + (int) (music.gVideoEndTime * 1000));
            // A single track, or any track while FxVolumeManager reports a mismatch, keeps its own
            // volume. Otherwise every track is sent at 50.
            if ((BgMusicNum == 1)
                    || FxVolumeManager.getInstance().isVolumeMismatch()) {
                bgMusicMergeInfo.InputMediaClipVol.add("" + music.musicVolume);
            } else {
                bgMusicMergeInfo.InputMediaClipVol.add("50");
            }


            // An untrimmed track longer than its timeline span is cut to the span. A 60 s song
            // placed from 0 to 20 s is sent with trim end "20000" and duration "60000"; a song
            // that fits is sent untrimmed.
            if(music.trimStartTime == 0 && music.trimEndTime == 0) {
                if(musicDurTmp >= music.musicDuration){
                    bgMusicMergeInfo.audioTrimOrNot.add("0");
                    bgMusicMergeInfo.trimStartTime.add("0");
                    bgMusicMergeInfo.trimEndTime.add("0");
                    bgMusicMergeInfo.audioClipDuration
                            .add(""
                                    + (int) (music.musicDuration * 1000));
                } else {
                    bgMusicMergeInfo.audioTrimOrNot.add("1");
                    bgMusicMergeInfo.trimStartTime.add("0");
                    bgMusicMergeInfo.trimEndTime.add(""
                            + (int)(musicDurTmp*1000));
                    DebugLog.logInfo("JNIMsg", "BgMusicInfo:the " + (i + 1)
                            + " th music trimEndTime is adjusted to " + musicDurTmp);
                    bgMusicMergeInfo.audioClipDuration
                            .add(""
                                    + (int) (music.musicDuration * 1000));
                }
            } else {
                bgMusicMergeInfo.audioTrimOrNot.add("1");
                bgMusicMergeInfo.trimStartTime.add(""
                        + (int) (music.trimStartTime * 1000));

                float trimDurTmp = music.trimEndTime - music.trimStartTime;
                float musicDurtmp = musicDurTmp;
                DebugLog.logInfo("JNIMsg", "trimDurtmp =" + trimDurTmp
                        + " musicDurtmp = " + musicDurtmp);
                // When the trim is longer than the span, or shorter by less than 0.15 s, the end
                // becomes trim start plus span, rounded with roundFloat. For example, trim 10 to
                // 40 s over a 20 s span gives "30000", and trim 10 to 29.9 s gives "30000" as
                // well. Otherwise the trim end is kept as is.
                if (trimDurTmp > musicDurtmp ||
                        (trimDurTmp <= musicDurtmp && (trimDurTmp + 0.15f) > musicDurtmp)
                        ) {
                        DebugLog.logInfo("JNIMsg", "BgMusicInfo:the " + (i + 1)
                                + " th music trimEndTime is adjusted to " + (music.trimStartTime + musicDurtmp + 0.0005f));
                        bgMusicMergeInfo.trimEndTime
                                .add(""+ (int) (StringUtils.roundFloat(music.trimStartTime + musicDurtmp,3,4) * 1000));
                } else {
                    bgMusicMergeInfo.trimEndTime.add(""
                            + (int) (music.trimEndTime * 1000));
                }
                bgMusicMergeInfo.audioClipDuration.add(""
                        + (int) (music.musicDuration * 1000));
            }
        }
        // Music is used without merging only when a single track covers the whole timeline
        // untrimmed, or trimmed to its full length. For a project with no video clips, its volume
        // must also be 50. The hasNoVideoClips calls here refresh bufferSize as a side effect.
        music = EditorStateHolder.project.getMusicList().get(0);
        boolean ret = true;
        if (((BgMusicNum == 1)
                && (music.trimStartTime == 0)
                && ((music.trimEndTime == 0) || (music.trimEndTime == music.musicDuration))
                && (BgMusicDur >= bgMusicMergeInfo.totoalMergeAudioTime)
                && (music.gVideoStartTime == 0)
                && (music.gVideoEndTime >= EditorStateHolder.project.getDurationSeconds()) && ((!hasNoVideoClips()) || (hasNoVideoClips()
                && (music.musicVolume == 50))))) {
            bgMusicMergeInfo.mergedAudioClipPath = bgMusicMergeInfo.inputMediaClipPath
                    .get(0);
        } else {
            DebugLog.logInfo("JNIMsg", "bg music -> nativeAudioMerge start");
            ret = VideoMuxer.nativeAudioMerge(bgMusicMergeInfo);
            DebugLog.logInfo("JNIMsg", "bg music -> nativeAudioMerge end");
            if (ret == false) {
                bgMusicMergeInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
                DebugLog.logInfo("JNIMsg",
                        "BgMusicMerge mergedAudioClipPath Changed to "
                                + bgMusicMergeInfo.mergedAudioClipPath);
            }
            tempFilePaths.add(bgMusicMergeInfo.mergedAudioClipPath);
        }
    }

    /**
     * Merges all sound effects into one intermediate file.
     */
    public static void mergeFxSound(String outputDir,
                                     String videoPath) {
        fxSoundMergeInfo = new MergeAudioInfo();
        fxSoundMergeInfo.inputMediaClipPath = new ArrayList<String>();
        fxSoundMergeInfo.mergedAudioClipPath = StoragePaths
                .getAppRootDir() + "FXSoundMerged.aac";

        fxSoundMergeInfo.oneMinueBlankAudioPath = StoragePaths
                .getBlankAacPath();

        fxSoundMergeInfo.FastExportModeIsEnabled = EditorStateHolder.fastExportModeEnabled ? 1 : 0;

        int FXSoundNum = 0;
        FXSoundNum = EditorStateHolder.project.getFxSoundList().size();
        for (int i = 0; i < FXSoundNum; i++) {
            fxSoundMergeInfo.inputMediaClipPath
                    .add(EditorStateHolder.project.getFxSoundList().get(i).srcPath);
        }
        fxSoundMergeInfo.tmpFileDir = StoragePaths.getTempDir();
        fxSoundMergeInfo.soundedAudioClipTotalNum = FXSoundNum;
        // Reads the first sound effect, so the list must not be empty. Both callers call this only
        // when it has entries.
        FxSoundEntity entity = EditorStateHolder.project.getFxSoundList().get(0);
        int FXSoundDur = (int) (entity.soundDuration * 1000);
        int totoalMergeAudioTime = 0;
        totoalMergeAudioTime = (int) (EditorStateHolder.project
                .getDurationSeconds() * 1000);

        fxSoundMergeInfo.totoalMergeAudioTime = totoalMergeAudioTime;
        fxSoundMergeInfo.startTime = new ArrayList<String>();
        fxSoundMergeInfo.endTime = new ArrayList<String>();
        fxSoundMergeInfo.audioClipDuration = new ArrayList<String>();
        fxSoundMergeInfo.audioTrimOrNot = new ArrayList<String>();
        fxSoundMergeInfo.trimStartTime = new ArrayList<String>();
        fxSoundMergeInfo.trimEndTime = new ArrayList<String>();
        fxSoundMergeInfo.InputMediaClipVol = new ArrayList<String>();
        for (int i = 0; i < FXSoundNum; i++) {
            entity = EditorStateHolder.project.getFxSoundList().get(i);
            DebugLog.logInfo("JNIMsg", "FxSound:the " + (i + 1)
                    + " th FxSound srcPath =" + entity.srcPath);
            DebugLog.logInfo("JNIMsg",
                    "FxSound:the " + (i + 1)
                            + " th FxSound origin audio Volume ="
                            + entity.videoVolume);
            DebugLog.logInfo("JNIMsg", "FxSound:the " + (i + 1)
                    + " th FxSound Volume =" + entity.soundVolume);
            DebugLog.logInfo("JNIMsg", "FxSound:the " + (i + 1)
                    + " th FxSound trimStartTime =" + entity.trimStartTime);
            DebugLog.logInfo("JNIMsg", "FxSound:the " + (i + 1)
                    + " th FxSound trimEndTime =" + entity.trimEndTime);
            DebugLog.logInfo("JNIMsg", "FxSound:the " + (i + 1)
                    + " th FxSound gVideoStartTime =" + entity.gVideoStartTime);
            DebugLog.logInfo("JNIMsg", "FxSound:the " + (i + 1)
                    + " th FxSound gVideoEndTime =" + entity.gVideoEndTime);
            DebugLog.logInfo("JNIMsg", "FxSound:the " + (i + 1)
                    + " th FxSound musicDuration =" + entity.soundDuration);
            // These fields are overwritten per effect, so they end with the last effect's
            // percentages divided by 100.
            fxSoundMergeInfo.volume = entity.soundVolume * 1.0 / 100;
            fxSoundMergeInfo.originAudioVolume = entity.videoVolume * 1.0 / 100;
            float soundDurTmp = entity.gVideoEndTime - entity.gVideoStartTime;
            fxSoundMergeInfo.startTime.add(""
                    + (int) (entity.gVideoStartTime * 1000));
            fxSoundMergeInfo.endTime.add(""
                    + (int) (entity.gVideoEndTime * 1000));
            // A single effect, or any effect while FxVolumeManager reports a mismatch, keeps its
            // own volume. Otherwise every effect is sent at 50.
            if ((FXSoundNum == 1)
                    || FxVolumeManager.getInstance().isVolumeMismatch()) {
                fxSoundMergeInfo.InputMediaClipVol.add(""
                        + entity.soundVolume);
            } else {
                fxSoundMergeInfo.InputMediaClipVol.add("50");
            }
            if ((entity.trimStartTime == 0) && (entity.trimEndTime == 0)) {
                DebugLog.logInfo("JNIMsg", "soundDurtmp = " + soundDurTmp
                        + " FxSound.soundDuration = " + entity.soundDuration);
                // An untrimmed effect longer than its span is cut to it. A 4 s effect placed from
                // 5 to 7 s gets trim end "2000" and duration "4000".
                if (soundDurTmp >= entity.soundDuration)
                {
                    fxSoundMergeInfo.audioTrimOrNot.add("0");
                    fxSoundMergeInfo.trimStartTime.add("0");
                    fxSoundMergeInfo.trimEndTime.add("0");
                    fxSoundMergeInfo.audioClipDuration
                            .add(""
                                    + (int) (entity.soundDuration * 1000));
                } else {
                    fxSoundMergeInfo.audioTrimOrNot.add("1");
                    fxSoundMergeInfo.trimStartTime.add("0");
                    fxSoundMergeInfo.trimEndTime.add(""
                            + (int)(soundDurTmp*1000));
                    DebugLog.logInfo("JNIMsg", "FXSoundMerge:the " + (i + 1)
                            + " th fx sound trimEndTime is adjusted to " + soundDurTmp);
                    fxSoundMergeInfo.audioClipDuration
                            .add(""
                                    + (int) (entity.soundDuration * 1000));
                }
            } else {
                fxSoundMergeInfo.audioTrimOrNot.add("1");
                fxSoundMergeInfo.trimStartTime.add(""
                        + (int) (entity.trimStartTime * 1000));

                float trimDurTmp = entity.trimEndTime - entity.trimStartTime;
                float soundDurtmp = soundDurTmp;
                DebugLog.logInfo("JNIMsg", "trimDurtmp =" + trimDurTmp
                        + " soundDurtmp = " + soundDurtmp);
                // The same 0.15 s rule as for music applies. A trim of 1 to 2.9 s over a 2 s span
                // gives an end of 1 + 2 = 3 s, sent as "3000".
                if((trimDurTmp > soundDurtmp) || (trimDurTmp <= soundDurtmp && (trimDurTmp + 0.15f) > soundDurtmp)) {
                    DebugLog.logInfo("JNIMsg", "FxSoundInfo:the " + (i + 1)
                            + " th sound trimEndTime is adjusted to " + (entity.trimStartTime + soundDurtmp + 0.0005f));
                    fxSoundMergeInfo.trimEndTime
                            .add(""
                                    + (int) (StringUtils.roundFloat(entity.trimStartTime + soundDurtmp,3,4) * 1000));
                } else {
                    fxSoundMergeInfo.trimEndTime.add(""
                            + (int) (entity.trimEndTime * 1000));
                }
                fxSoundMergeInfo.audioClipDuration.add(""
                        + (int) (entity.soundDuration * 1000));
            }
        }
        entity = EditorStateHolder.project.getFxSoundList().get(0);
        boolean ret = true ;
        // Unlike music, the skip always requires a volume of 50, so an effect at any other level
        // is always merged by the native side.
        if (((FXSoundNum == 1)
                && (entity.trimStartTime == 0)
                && ((entity.trimEndTime == 0) || (entity.trimEndTime == entity.soundDuration))
                && (FXSoundDur >= fxSoundMergeInfo.totoalMergeAudioTime)
                && (entity.gVideoStartTime == 0)
                && (entity.gVideoEndTime >= EditorStateHolder.project
                .getDurationSeconds()) && (entity.soundVolume == 50))) {
            fxSoundMergeInfo.mergedAudioClipPath = fxSoundMergeInfo.inputMediaClipPath
                    .get(0);
        } else {
            DebugLog.logInfo("JNIMsg", "fx sound -> nativeAudioMerge start");
            ret = VideoMuxer.nativeAudioMerge(fxSoundMergeInfo);
            DebugLog.logInfo("JNIMsg", "fx sound -> nativeAudioMerge end");
            if (ret == false) {
                fxSoundMergeInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
                DebugLog.logInfo("JNIMsg",
                        "FXSoundMerge mergedAudioClipPath Changed to "
                                + fxSoundMergeInfo.mergedAudioClipPath);
            }
            tempFilePaths.add(fxSoundMergeInfo.mergedAudioClipPath);
        }
    }

    /**
     * Final audio/video mux. Assembles the {@link AudioVideoMuxInfo}
     * (video path, merged audio paths, trim window, volumes) and hands it
     * to {@link VideoMuxer#nativeAudioVideoMux}. In fast mode the first
     * clip's video is used directly with its trim window.
     */
    public static void muxAudioVideo(Context context,
                                      String outputDir, String videoClipPath, int outputFrameCount,
                                      String fileSuffix) {
        // Starts a fresh mux description, discarding any muxInfo that buildPreMuxInfo prepared.
        muxInfo = new AudioVideoMuxInfo();
        muxInfo.BMTrimMultiEndTime = new ArrayList<Integer>();
        muxInfo.BMTrimMultiStartTime = new ArrayList<Integer>();
        muxInfo.BVTrimMultiEndTime = new ArrayList<Integer>();
        muxInfo.BVTrimMultiStartTime = new ArrayList<Integer>();
        muxInfo.FXSoundTrimMultiStartTime = new ArrayList<Integer>();
        muxInfo.FXSoundTrimMultiEndTime = new ArrayList<Integer>();
        muxInfo.OrignAudioMultiVolumeToBM = new ArrayList<Integer[]>();
        muxInfo.OrignAudioMultiVolumeToBV = new ArrayList<Integer[]>();
        muxInfo.OrignAudioMultiVolumeToFX = new ArrayList<Integer[]>();
        muxInfo.BGMusicMultiVolume = new ArrayList<Integer[]>();
        muxInfo.BGVoiceMultiVolume = new ArrayList<Integer[]>();
        muxInfo.FXSoundMultiVolume = new ArrayList<Integer[]>();
        muxInfo.tmpFileDir = StoragePaths.getTempDir();
        muxInfo.videoEncodeType = FxConfig.frameSkip;
        // Full mode muxes the rendered video. Fast mode instead muxes the first clip's source file
        // together with its trim window.
        if (EditorStateHolder.fastExportModeEnabled == false) {
            tempFilePaths.add(videoClipPath);
            muxInfo.videoClipPath = videoClipPath;
        } else {
            muxInfo.videoClipPath = EditorStateHolder.project.getClipList().get(0).path;
            DebugLog.logInfo("JNIMsg", "data.videoClipPath = "
                    + muxInfo.videoClipPath);
            // Seconds are converted to whole milliseconds; a trim from 1.25 to 6.5 s gives 1250
            // and 6500.
            muxInfo.trimStartTime = (int) (EditorStateHolder.project.getClipList().get(0).trimStartTime * 1000);
            DebugLog.logInfo("NEW_TRIM_EDBUG", "trimStartTime:"
                    + EditorStateHolder.project.getClipList().get(0).trimStartTime + ",data.trimStartTime:"
                    + muxInfo.trimStartTime);
            muxInfo.trimEndTime = (int) (EditorStateHolder.project.getClipList().get(0).trimEndTime * 1000);

            DebugLog.logInfo("JNIMsg", "data.trimStartTime = "
                    + muxInfo.trimStartTime + "ms");
            DebugLog.logInfo("JNIMsg", "data.trimEndTime = "
                    + muxInfo.trimEndTime + "ms");
            // The trimmed copy keeps the source extension; a source ending in .mov gives
            // trimVideoClip.mov in the temp directory.
            muxInfo.trimVideoClipPath = StoragePaths.getTempDir()
                    + "trimVideoClip." + FileUtils.getExtension(muxInfo.videoClipPath);
            DebugLog.logInfo("JNIMsg", "data.trimVideoClipPath = "
                    + muxInfo.trimVideoClipPath);
            tempFilePaths.add(muxInfo.trimVideoClipPath);
        }
        muxInfo.outputFilePath = outputDir + StoragePaths.getOutputFileName(context, ".mp4", fileSuffix);
        // Only full mode reads originAudioMergeInfo, because fast mode never runs the origin-audio
        // merge.
        if (EditorStateHolder.fastExportModeEnabled == false) {
            if (needsAudioMerge()
                    && !EditorStateHolder.project.isVideosMute) {
                if (EditorStateHolder.demuxInfo.mediaClipTotalNum > 0) {
                    muxInfo.originalAudioPath = EditorStateHolder.originAudioMergeInfo.mergedAudioClipPath;
                }
            }
        }
        muxInfo.haveBGMusicOrNot = 0;
        muxInfo.haveBGVoiceOrNot = 0;
        muxInfo.haveFXSoundOrNot = 0;
        // The music, voice and effect merges run here in both modes, so their MergeAudioInfo
        // fields are rebuilt for every full export.
        if ((EditorStateHolder.project.getMusicList().size()) > 0) {
            muxInfo.haveBGMusicOrNot = 1;
            DebugLog.logInfo("JNIMsg", "startBgMusicMerge begin");
            mergeBgMusic(outputDir, videoClipPath);
            muxInfo.bgMusicPath = EditorStateHolder.bgMusicMergeInfo.mergedAudioClipPath;
        }
        int voiceNum;
        voiceNum = EditorStateHolder.project.getVoiceList().size();
        DebugLog.logInfo("JNIMsg", "VoiceNum =  " + voiceNum);
        muxInfo.haveBGVoiceOrNot = 0;
        if (voiceNum > 0) {
            muxInfo.haveBGVoiceOrNot = 1;
            mergeBgVoice(outputDir, videoClipPath);
            muxInfo.bgVoicePath = EditorStateHolder.bgVoiceMergeInfo.mergedAudioClipPath;
        }
        int FXSoundNum;
        FXSoundNum = EditorStateHolder.project.getFxSoundList().size();
        DebugLog.logInfo("JNIMsg", "FXSoundNum =  " + FXSoundNum);
        if (FXSoundNum > 0) {
            muxInfo.haveFXSoundOrNot = 1;
            mergeFxSound(outputDir, videoClipPath);
            muxInfo.fxSoundPath = EditorStateHolder.fxSoundMergeInfo.mergedAudioClipPath;
        }
        if (EditorStateHolder.fastExportModeEnabled == false) {
            if (needsAudioMerge()
                    && !EditorStateHolder.project.isVideosMute) {
                if (EditorStateHolder.demuxInfo.mediaClipTotalNum > 0) {
                    muxInfo.haveOriginAudioOrNot = 1;
                } else {
                    muxInfo.haveOriginAudioOrNot = 0;
                }
            } else {
                muxInfo.haveOriginAudioOrNot = 1;
            }
        } else {
            // Fast mode always marks the original audio as present; the first clip's own file
            // carries it.
            muxInfo.haveOriginAudioOrNot = 1;
        }
        // Blank audio is built only in full mode, under the same precedence rule as the pre-mux:
        // nothing sounding among origin, music and voice, or videos muted.
        if (EditorStateHolder.fastExportModeEnabled == false) {
            if ((muxInfo.haveOriginAudioOrNot == 0)
                    && (muxInfo.haveBGMusicOrNot == 0)
                    && (muxInfo.haveBGVoiceOrNot == 0)
                    || EditorStateHolder.project.isVideosMute) {
                mergeBlankAudio(outputDir, videoClipPath);
                muxInfo.originalAudioPath = EditorStateHolder.blankAudioMergeInfo.mergedAudioClipPath;
                muxInfo.haveOriginAudioOrNot = 1;
            }
        }
        DebugLog.logInfo("JNIMsg", "data.outputFilePath: "
                + muxInfo.outputFilePath);
        lastOutputPath = muxInfo.outputFilePath;
        muxInfo.originalAudioVolume = 1.0;
        muxInfo.bgMusicVolume = 1.0;
        muxInfo.bgVoiceVolume = 1.0;
        muxInfo.fxSoundVolume = 1.0;
        if (EditorStateHolder.project.isVideosMute) {
            muxInfo.isVideoMuted = 1;
        } else {
            muxInfo.isVideoMuted = 0;
        }
        if ((muxInfo.haveOriginAudioOrNot == 1)
                && (muxInfo.haveBGMusicOrNot == 1)) {
            muxInfo.originalAudioVolume = EditorStateHolder.bgMusicMergeInfo.originAudioVolume;
            muxInfo.bgMusicVolume = EditorStateHolder.bgMusicMergeInfo.volume;
        } else {
            if ((muxInfo.haveOriginAudioOrNot == 1)
                    && (muxInfo.haveBGMusicOrNot == 0)
                    && (muxInfo.haveBGVoiceOrNot == 1)) {
                muxInfo.originalAudioVolume = EditorStateHolder.bgVoiceMergeInfo.originAudioVolume;
                muxInfo.bgVoiceVolume = EditorStateHolder.bgVoiceMergeInfo.volume;
            } else {
                if ((muxInfo.haveOriginAudioOrNot == 1)
                        && (muxInfo.haveBGVoiceOrNot == 0)
                        && (muxInfo.haveFXSoundOrNot == 1)) {
                    muxInfo.originalAudioVolume = EditorStateHolder.fxSoundMergeInfo.originAudioVolume;
                    muxInfo.fxSoundVolume = EditorStateHolder.fxSoundMergeInfo.volume;
                }
            }
        }
        DebugLog.logInfo("JNIMsg", "haveOriginAudioOrNot = "
                + muxInfo.haveOriginAudioOrNot);
        DebugLog.logInfo("JNIMsg", "haveBGMusicOrNot = "
                + muxInfo.haveBGMusicOrNot);
        DebugLog.logInfo("JNIMsg", "haveBGVoiceOrNot = "
                + muxInfo.haveBGVoiceOrNot);
        DebugLog.logInfo("JNIMsg", "haveFXSoundOrNot = "
                + muxInfo.haveFXSoundOrNot);
        DebugLog.logInfo("JNIMsg", "originalAudioVolume = "
                + muxInfo.originalAudioVolume);
        DebugLog.logInfo("JNIMsg", "bgMusicVolume = " + muxInfo.bgMusicVolume);
        DebugLog.logInfo("JNIMsg", "bgVoiceVolume = " + muxInfo.bgVoiceVolume);
        DebugLog.logInfo("JNIMsg", "fxSoundVolume = " + muxInfo.fxSoundVolume);
        DebugLog.logInfo("JNIMsg", "nativeAudioVideoMux start");
        // Rotation is requested only when the renderer asks for it and fast mode is off in the
        // config.
        if (FxRenderer.outputRotate && !FxConfig.useFastMode) {
            muxInfo.outputRotateOrNot = 1;
        } else {
            muxInfo.outputRotateOrNot = 0;
        }
        if (FxConfig.multiVolumeEnabled) {
            FxVolumeManager volumeManager = FxVolumeManager
                    .getInstance();
            int volumeCnt = volumeManager.getTotalCount();
            DebugLog.logInfo("JNIMsg", "volumeCnt =" + volumeCnt);
            if (volumeCnt > 0) {
                DebugLog.logInfo("JNIMsg", "setMultiVolumeInfo begin");
                volumeManager.fillMuxInfo(muxInfo);
                DebugLog.logInfo("JNIMsg", "setMultiVolumeInfo end");
            }
        }
        muxInfo.tmpFileDir = StoragePaths.getTempDir();
        muxInfo.TotoalMergeAudioTime = (int) (EditorStateHolder.project
                .getDurationSeconds() * 1000);
        DebugLog.logInfo(
                "JNIMsg",
                "hello EnableGradualVolume = " + muxInfo.EnableGradualVolume);
        // Runs on the caller's thread until the native mux returns. The polling thread reads its
        // progress meanwhile.
        VideoMuxer.nativeAudioVideoMux(muxInfo);
        DebugLog.logInfo("JNIMsg", "nativeAudioVideoMux end");
    }

    // ---------------------------------------------------------------
    // Progress reporting — publishes progress to the UI handler
    // ---------------------------------------------------------------

    public static void updateProgress(int progress, int state) {
        // Without a handler from init, progress is dropped silently, and so are the debug
        // messages.
        if (null == progressHandler)
            return;
        DebugLog.logInfo("VideoCreator", "updateProgress progress:"
                + progress);
        Message msg = new Message();
        Bundle b = new Bundle();
        // Only progress 100 with state 1 sends the finish code 24. Any other pair, including 100
        // with another state, sends the progress code 22.
        if ((progress == 100) && (1 == state)) {
            // export finished
            msg.what = 24;
        } else {
            // progress update
            msg.what = 22;
        }
        b.putInt("state", state);
        b.putInt("progress", progress);
        msg.setData(b);
        progressHandler.sendMessage(msg);
        // The debug handler receives the raw progress as its message code, so progress 0 restarts
        // its clock.
        if (FxConfig.isAudioOn(VideoEditorApplication.getInstance())
                || FxConfig.hasPaidAccess(VideoEditorApplication.getInstance())) {
            debugInfoHandler.sendEmptyMessage(progress);
        }
    }

    public static void startMuxProgressPolling(final int output_frameCnt) {
        DebugLog.logInfo("VideoCreator",
                "VideoCreator.updateMuxUI begin ~ output_frameCnt:"
                        + output_frameCnt);
        // The polling runs on its own thread so that the blocking native mux call on the caller's
        // thread is not held up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If no handler is set when the thread starts, it ends immediately without
                    // polling.
                    if (EditorStateHolder.progressHandler != null) {
                        int progress;
                        while (EditorStateHolder.muxState != 1) {
                            progress = VideoMuxer.nativeGetTranscodingRunningInfo();
                            DebugLog.logInfo("JNIMsg",
                                    "VideoCreator.updateMuxUI mProgress:"
                                            + progress + " output_frameCnt:"
                                            + output_frameCnt);
                            // Reports of 0 and values at or beyond the frame total are skipped.
                            // For example, 150 of 600 frames gives 150 * 100 / 600 = 25 percent.
                            if ((progress > 0) && (progress < output_frameCnt)) {
                                progress = progress * 100 / output_frameCnt;
                                EditorStateHolder.updateProgress(progress, 1);
                            }
                            // Polls every 200 ms. The loop ends only when muxState becomes 1, so
                            // an export that never sets it keeps this thread running.
                            Thread.sleep(200);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // ---------------------------------------------------------------
    // Wiring
    // ---------------------------------------------------------------

    /**
     * Sets the project to export and the handler that receives the
     * progress messages.
     */
    public static void init(FxMediaDatabase project, Handler progressHandler) {
        // Must be called before any export step, since they all read the project and publish
        // through this handler.
        EditorStateHolder.project = project;
        EditorStateHolder.progressHandler = progressHandler;
    }

}
