/*
 * Drives preview playback and frame-stepped export of an editing project through an FxRenderer.
 * initData rebuilds the renderer's VideoTrack from a deep copy of the FxMediaDatabase. Clip
 * effects become pin-fed fx nodes, while stickers, text, subtitles, 3D effects and themes become
 * canvas nodes. As RenderCallback, beginRender prepares the media pins of the nodes active at each
 * time and keeps the preview clock in step with the video. endRender saves cover captures and, in
 * output mode, encodes each frame and advances 40 ms. beginOutput sizes the output with
 * computeOutputSize and raises the static export flags the editor screens share.
 */
package hl.productor.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.FxVolumeManager;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.event.EventCenter;
import com.syvirel.lyricalvideomaker.model.EffectEntity;
import com.syvirel.lyricalvideomaker.model.FxEntity;
import com.syvirel.lyricalvideomaker.model.FxInitStateEntity;
import com.syvirel.lyricalvideomaker.model.FxMediaDatabase;
import com.syvirel.lyricalvideomaker.model.FxMusicEntity;
import com.syvirel.lyricalvideomaker.model.FxSoundEntity;
import com.syvirel.lyricalvideomaker.model.FxThemeU3DEffectEntity;
import com.syvirel.lyricalvideomaker.model.FxThemeU3DEntity;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.model.MusicEntity;
import com.syvirel.lyricalvideomaker.model.TextEntity2;
import com.syvirel.lyricalvideomaker.model.VolumeEntity;
import com.syvirel.lyricalvideomaker.slideshow.activity.ConfigFxActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorActivity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.StringUtils;
import com.syvirel.lyricalvideomaker.util.TimeUtil;
import com.syvirel.lyricalvideomaker.util.TrackComparator;
import com.obsavel.videoeditor.activity.Tools;

import hl.productor.animation.TextTexture;
import hl.productor.animation.VideoTheme;
import hl.productor.encode.EncodeThread;
import hl.productor.fxlib.BackgroundSurfaceView;
import hl.productor.fxlib.FxClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxNode;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.FxSurfaceView;
import hl.productor.fxlib.GLState;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.PinManager;
import hl.productor.fxlib.RenderCallback;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.VideoProvider;
import hl.productor.fxlib.VideoTrack;
import hl.productor.fxlib.effects.TransformFilter;
import hl.productor.fxlib.effects.ThemeEffect;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxThemeEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;

/**
 * The OnFrameAvailableListener method has an empty body; the work happens in beginRender and
 * endRender, which the renderer reaches through setRenderCallback. Much of the state is static, so
 * every instance and the editor screens see the same export flags and sizes, and each new instance
 * resets the export flags in its constructor.
 */
@SuppressLint("NewApi")
public class DisplayConfig implements SurfaceTexture.OnFrameAvailableListener,
        RenderCallback {
    /**
     * Path of the temporary video the export writes; endRender sets it from
     * StoragePaths.getTempVideoPath on the first exported frame, and the software path hands it to
     * exportVideo at the end.
     */
    public static String outputPath = null;
    /**
     * Overwritten by each constructor, so the newest instance's handler receives the messages of
     * every instance and of the static callbacks onVideoPrepared and onVideoSeekComplete; those
     * callbacks need an instance to have been built first.
     */
    public static Handler mainHandler;
    /**
     * True from the end of beginOutput until the export finishes or fails; while set, beginRender
     * skips the preview clock handling, endRender encodes frames, and resetVideoFilePath does
     * nothing.
     */
    public static boolean outputMode = false;
    /**
     * outputStarted, beginOutPut, exportPending and outputFlag are set and cleared together by
     * beginOutput, the failure path of endRender, resetPlayState and the constructor; beginOutput
     * runs only when at least one of them is false.
     */
    public static boolean outputStarted = false;
    // outputStarted as the editors name it: they clear exportPending or outputFlag when an export
    // ends, and read beginOutPut to refuse a second export while one runs.
    public static boolean beginOutPut = false;
    public static boolean exportPending = false;
    public static boolean outputFlag = false;
    /**
     * Pixel buffer for the background view; static and allocated once, by the first constructor
     * that runs in lockAspect mode, and later instances reuse it whatever editorSize they see.
     */
    static ByteBuffer outputBuffer = null;
    public static Context appContext;
    /**
     * Raised by lockRender as beginOutput starts an export and lowered by unlockRender.
     */
    public static boolean renderLocked = false;
    /**
     * fxThemeId of the 3D theme built last, 0 when there was none; static so that a new instance
     * still detects a theme switch and clears the effect cache.
     */
    private static int lastThemeId = 0;

    /**
     * Project length in seconds for the export and the progress bar; 0 means not known yet, and
     * beginRender, endRender and getTotalOutputTime then fill it from getPlaybackSpeed.
     * beginOutput and a refreshing resetMediaList zero it so the length is read again.
     */
    public static float outputDuration = 0;
    /**
     * Frames encoded in the current export, counting the repeats written for skipped slots; it is
     * passed to exportVideo and the mux calls.
     */
    public static int frameCount = 1;
    /**
     * Quality chosen through setOutputQuality; computeOutputSize clamps the output's short side to
     * a size class only when it is 1.
     */
    static int outputQuality = 1;
    /**
     * Encoder size from the last configureOutput, handed to EncodeThread in fast mode; 16 x 16
     * until configureOutput runs.
     */
    public static int encodeWidth = 16;
    public static int encodeHeight = 16;
    /**
     * Result of the last software encode call; once it turns false, endRender ends the export
     * through its failure path on that same frame.
     */
    public static boolean encodeFrameOk = true;
    // The editors stop a fast-mode export by clearing this; the frame loop ends as when an encode fails.
    public static boolean encodeFrameIsNotEnded = true;
    /**
     * exportOffset and exportIndex are zeroed by beginOutput before each export.
     */
    public static float exportOffset = 0;
    public static int exportIndex = 0;
    /**
     * Set when the export reaches its end; while set, beginRender and endRender return at once,
     * until resetPlayState or a new instance clears it.
     */
    public static boolean exportFinished = false;
    /**
     * A one-shot request: the next endRender that gets past its early returns reads the view into
     * a bitmap, saves it as the cover and clears the flag.
     */
    public static boolean captureRequested = false;
    public static float playbackRate = 0;
    public static long passTime = 0;
    // playbackRate and passTime as the editors read them after an export.
    public static float encodeRate = 0;
    public static float exportRate = 0;
    public static long encodePassTime = 0;
    /**
     * Result of computeOutputSize in pixels, rounded down to multiples of 8 or snapped to a
     * standard size; progressHandler shows them in its debug text.
     */
    public static int outputWidth = 0;
    public static int outputHeight = 0;
    // The output size of the last export configured, as the editors read it.
    public static int outWidth = 0;
    public static int outHeight = 0;
    /**
     * Export size over the size passed to configureOutput, e.g. 720 / 1080 = 0.667 when a
     * 1080-wide request is cut to 720.
     */
    public static float widthScale = 1;
    public static float heightScale = 1;
    /**
     * The millisecond value last given to seekVideo, before the 10 ms it adds; onVideoSeekComplete
     * compares the player position with it.
     */
    private static int lastSeekTime = 0;
    /**
     * True after a preview frame drawn while playing, false after one drawn paused or during
     * export, since beginRender clears it for each active node and raises it only on the playing
     * branch.
     */
    public static boolean seekingPlayback = false;

    /**
     * Screen size copied from VideoEditorApplication on each computeOutputSize call and shown in
     * the debug text.
     */
    public static int screenMaxWidth = 0;
    public static int screenMaxHeight = 0;
    // Export state the media pins keep across clips: set when the export restarts, the number of
    // clips output so far, the drift subtracted from video clip durations, the output time of the
    // current video.
    public static boolean outputIsReset = false;
    public static int outputClipCount = 0;
    public static float outputDurDelayAdjustVal = 0;
    public static float outputVideoTime = 0;
    // Set while the export loop itself decides when a frame is complete.
    public static boolean outputFrameManaged = false;
    // Makes a pin upload a frame even when the last one could be kept.
    public static boolean forceFrameUpdate = false;
    // The GL context video decoders draw into, when one is shared with them.
    public static Object renderContext = null;
    /**
     * Stored by setVideoPlayState.
     */
    public static boolean videoPlaying = false;

    /**
     * Clears only outputIsReset; the other export counters the pins keep are left as they are.
     */
    public static void resetOutputState() {
        outputIsReset = false;
    }

    public static void setVideoPlayState(boolean playing) {
        videoPlaying = playing;
    }
    /**
     * Largest view size settled by setViewSize; computeOutputSize takes its aspect ratio and caps
     * the output to it.
     */
    static int viewMaxWidth = 0;
    static int viewMaxHeight = 0;
    /**
     * Created on first use in initEffects and then reused; TransformFilter.applyLayout receives it
     * together with the track, the pins and a move type.
     */
    private TransformFilter moveEffect;

    /**
     * Text textures of the 3D theme's start and end effects; initThemeU3D fills them and flags
     * them dirty, and the next beginRender uploads dirty ones into new FxFrames. A theme switch
     * recycles their bitmaps and drops them.
     */
    TextTexture startTexture, endTexture;

    /**
     * Only one of surfaceView and backgroundView is created, picked by FxConfig.lockAspect;
     * getView, getVideoTrack and the renderer all follow the same choice.
     */
    FxSurfaceView surfaceView = null;
    BackgroundSurfaceView backgroundView = null;
    /**
     * Frames skipped at the start of a lockAspect export; beginOutput sets it to 0 and endRender
     * drops frames until it reaches 2.
     */
    public int warmupCount = 0;
    /**
     * FxFrame whose pixel buffer receives read-backs in surface mode; null in lockAspect mode,
     * where outputBuffer takes that role.
     */
    FxFrame fxFrame = null;
    FxRenderer renderer = null;
    /**
     * Last FxFrame made for theme text; beginRender replaces it on each upload, while the theme
     * node holds the frame it was given through setTexture.
     */
    FxFrame textFrame = null;
    FxNode currentNode = null;

    /**
     * When false, the multi-track path skips filling silent gaps between blank-music entries but
     * still rebuilds the volume manager.
     */
    public boolean volumeEnabled = false;
    /**
     * Maps clips to media pins and node textures back to pins, and holds the list of image pins
     * whose bitmaps are kept loaded.
     */
    PinManager pinManager = new PinManager();
    VideoTrack videoTrack = null;
    /**
     * True while an encode is under way: set on the first exported frame and cleared at its end or
     * failure. It also keeps progressHandler from latching completion at 100%.
     */
    boolean exporting = false;
    /**
     * The live project; initData builds from a deep copy of it, while beginRender, initDataPartial
     * and checkVideoMute read or write this one directly.
     */
    FxMediaDatabase mediaDatabase = null;
    /**
     * One flag per 40 ms output frame, all true after initRenderFlags; a false entry makes
     * endRender repeat the previous frame's pixels for that slot.
     */
    boolean[] renderFlags = null;
    /**
     * Refilled on each beginRender by VideoTrack.splitByTime for the current time; setVideoMuted
     * walks activeNodes between frames.
     */
    Vector<FxNode> activeNodes = new Vector<FxNode>();
    Vector<FxNode> overlayNodes = new Vector<FxNode>();
    /**
     * 0 tells progressHandler that the next progress message belongs to a new export, so it
     * restarts its clock; beginOutput resets it.
     */
    float progressBase = 0;
    /**
     * Output clock of the export in seconds, advanced 0.04 per encoded frame, rounded to two
     * decimals and written back into the renderer after each frame.
     */
    float outputTime = 0;
    /**
     * Raised by seekTo and refreshes; in preview it lets one time report go out while paused, and
     * lets the end-of-timeline branch seek back once rather than on every frame.
     */
    boolean syncPending = true;
    /**
     * Set by the screens; beginRender tests it only for 2 and 7.
     */
    private int playMode = 0;
    private String outputName = "";

    Random random = new Random(TimeUtil.randomSeed());

    /**
     * Count of frames written by saveFrame, used for their file names.
     */
    int frameIndex = 0;

    /**
     * Returns the surface view normally and the background view in lockAspect mode; cover captures
     * take their size from it.
     */
    public View getView() {
        return !FxConfig.lockAspect ? surfaceView : backgroundView;
    }

    /**
     * Only flips the static flag; beginOutput calls it after the output is configured.
     */
    public static void lockRender() {
        renderLocked = true;
    }

    public static void unlockRender() {
        renderLocked = false;
    }

    /**
     * Done with the player: playback stops and the background view goes.
     */
    public void release() {
        stopPlayback();
        releaseBackground();
    }

    /**
     * Does nothing outside lockAspect mode; afterwards getView and getVideoTrack return null until
     * a new instance is built.
     */
    public void releaseBackground() {
        if (true == FxConfig.lockAspect && backgroundView != null) {
            backgroundView.release();
            backgroundView = null;
            DebugLog.logInfo("MyView", "backgroundView is to be released!");
        }
    }

    /**
     * Resets the shared export flags, builds the view chosen by lockAspect and takes its renderer.
     * In lockAspect mode the render callback is registered here; the surface view's renderer
     * receives it later in initData.
     */
    public DisplayConfig(Context context, Handler handler) {

        // The application context, not the one passed in, goes into the static field that
        // FxManager lookups and storage checks use.
        appContext = VideoEditorApplication.getInstance().getApplicationContext();
        outputMode = false;
        outputStarted = beginOutPut = exportPending = outputFlag = false;
        DebugLog.logInfo("MyView", "Set MyView.outPutMode----E = " + outputMode);
        exportFinished = false;
        encodeFrameOk = encodeFrameIsNotEnded = true;
        DebugLog.logInfo("MyView", "Set encodeFrameIsNotEnded----8 = " + encodeFrameOk);
        if (!FxConfig.lockAspect) {
            surfaceView = new FxSurfaceView(context);
            fxFrame = new FxFrame();
        } else {
            backgroundView = new BackgroundSurfaceView(context);
            if (outputBuffer == null) {
                // pixel format 1 is RGB565 (2 bytes per pixel), otherwise 4 bytes per pixel
                if (FxFrame.pixelFormat == 1) {
                    // Allocates for the larger of a 720-class frame and a square of editorSize so
                    // either fits: editorSize 1080 needs 1080 x 1080 = 1166400 pixels, which is
                    // chosen only when that exceeds shortSide720 x longSide720. 128 spare bytes
                    // are added on top.
                    if (EditorActivity.editorSize * EditorActivity.editorSize <= FxConfig.shortSide720 * FxConfig.longSide720) {
                        outputBuffer = ByteBuffer
                                .allocateDirect(
                                        FxConfig.shortSide720 * FxConfig.longSide720 * 2 + 128)
                                .order(ByteOrder.nativeOrder());
                        DebugLog.logInfo("MyView",
                                "outbuf is allocated size " + FxConfig.shortSide720 + " x "
                                        + FxConfig.longSide720 + "16bit");
                    } else {
                        outputBuffer = ByteBuffer
                                .allocateDirect(
                                        EditorActivity.editorSize * EditorActivity.editorSize * 2
                                                + 128).order(ByteOrder.nativeOrder());
                        DebugLog.logInfo("MyView",
                                "outbuf is allocated size " + EditorActivity.editorSize + " x "
                                        + EditorActivity.editorSize + "16bit");
                    }
                } else {
                    // Same choice of size at 4 bytes per pixel.
                    if (EditorActivity.editorSize * EditorActivity.editorSize <= FxConfig.shortSide720 * FxConfig.longSide720) {
                        outputBuffer = ByteBuffer
                                .allocateDirect(
                                        FxConfig.shortSide720 * FxConfig.longSide720 * 4 + 128)
                                .order(ByteOrder.nativeOrder());
                        DebugLog.logInfo("MyView",
                                "outbuf is allocated size " + FxConfig.shortSide720 + " x "
                                        + FxConfig.longSide720 + "32bit");
                    } else {
                        outputBuffer = ByteBuffer
                                .allocateDirect(
                                        EditorActivity.editorSize * EditorActivity.editorSize * 4
                                                + 128).order(ByteOrder.nativeOrder());
                        DebugLog.logInfo("MyView",
                                "outbuf is allocated size " + EditorActivity.editorSize + " x "
                                        + EditorActivity.editorSize + "16bit");
                    }
                }
            }
        }

        // Overwrites the static handler, so messages from any instance go to the screen that built
        // the newest one.
        mainHandler = handler;

        if (!FxConfig.lockAspect) {
            renderer = surfaceView.getRender();
        } else {
            renderer = backgroundView.getRender();
            // A null renderer leaves the callback unset, and initData then refuses to build.
            if (null != renderer) {
                renderer.setRenderCallback(this);
            }
        }

        DebugLog.logInfo("MyView", "themeTest filepath = " + StoragePaths.getThemePath());
    }

    /**
     * When set, a refreshing resetMediaList rebuilds with type 9, which clears the whole track and
     * rebuilds every group except the volume data.
     */
    private boolean initAll = false;
    /**
     * Raised whenever initVolume rebuilds volumes; the next preview frame passes it to
     * setVideoMultiVolume and lowers it.
     */
    private boolean volumeDirty = false;

    /**
     * When false, the preview does not follow the video player's position for video clips and
     * reports the renderer clock instead.
     */
    private boolean audioEnabled = true;

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setInitAll(boolean initAll) {
        this.initAll = initAll;
    }

    /**
     * Same as the two-argument constructor, then sets initAll.
     */
    public DisplayConfig(Context context, Handler handler, boolean initAll) {
        this(context, handler);
        setInitAll(initAll);
    }

    public String getOutputName() {
        return outputName;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    /**
     * reloadClips is raised by initEffects when a range build leaves clips unloaded; initData then
     * clears the range and rebuilds with reloadType on a new thread.
     */
    boolean reloadClips = false;
    int reloadType = 0;
    /**
     * Source of the output dimensions used as 3D effect offsets and of the clip lookups during
     * rendering; beginRender does nothing until it is set.
     */
    FxDataManager dataManager = null;

    public void setDataManager(FxDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public FxMediaDatabase getMediaDatabase() {
        return mediaDatabase;
    }

    /**
     * Guard that keeps initData and initDataPartial from running twice at once; every exit path of
     * both lowers it again.
     */
    private boolean initRunning = false;

    /**
     * Swaps in the project and, when refresh is set, rebuilds the track through initData; the call
     * is dropped while an initialisation runs. Without refresh only the reference changes and the
     * built track stays as it is.
     */
    public void resetMediaList(FxMediaDatabase database, boolean refresh, int type, boolean isThread) {
        DebugLog.logInfo("MainActivity", "resetMediaList refresh:" + refresh + " mutex_init_data:" + initRunning + " isThread:" + isThread);

        if (!initRunning) {
            mediaDatabase = database;
            if (mediaDatabase == null) {
                DebugLog.logInfo("MainActivity", "mMediaDatabase ==null ");
            } else {
                DebugLog.logInfo("MainActivity", "mMediaDatabase !=null ");
            }
            if (refresh) {
                // Zeroed so the next frame reads the new project length.
                outputDuration = 0;
                DebugLog.logInfo("", "INITDATA--DO");
                if (initAll) {
                    // initAll overrides the requested type with 9.
                    initData(9, isThread);
                } else {
                    initData(type, isThread);
                }
                // Lets the next paused frame report its time once.
                syncPending = true;
            } else {
                initRunning = false;
            }
        }
    }

    /**
     * Rebuilds only the 3D effect whose id is index, or removes it when fxDel is set, plus the
     * volume data. Unlike the other overload, a call made while an initialisation runs does not
     * wait for it: it lowers the flag and returns.
     */
    public void resetMediaList(FxMediaDatabase database, boolean refresh, int type, int index, boolean fxDel) {
        DebugLog.logInfo("MainActivity", "resetMediaList refresh:" + refresh + " mutex_init_data:" + initRunning + " isDel:" + fxDel);

        if (!initRunning) {
            mediaDatabase = database;
            if (mediaDatabase == null) {
                DebugLog.logInfo("MainActivity", "mMediaDatabase ==null ");
            } else {
                DebugLog.logInfo("MainActivity", "mMediaDatabase !=null ");
            }
            initDataPartial(type, false, index, fxDel);
        } else {
            initRunning = false;
        }
    }

    /**
     * Above 8284160 pixels in the largest input clip, fast mode is turned off unless autoPlay is
     * set; computeOutputSize calls this before its 16-pixel rounding.
     */
    public static void checkHwLimit(int videoWidth, int videoHeight) {
        if (videoHeight * videoWidth > 8284160 && !FxConfig.autoPlay) {
            FxConfig.useFastMode = false;
        }
    }

    final int initialMode = 2;
    /**
     * -1 in either bound means initEffects covers the whole effect list.
     */
    int rangeStart = -1;
    int rangeEnd = -1;

    /**
     * An empty or reversed range becomes one entry wide, so setRenderRange(3, 3) stores 3 to 4;
     * initEffects then builds only entries start to end - 1.
     */
    public void setRenderRange(int start, int end) {
        if (end <= start) {
            end = start + 1;
        }
        rangeStart = start;
        rangeEnd = end;
    }

    /**
     * Types 5, 20, 21, 22 and 48 pick the sticker, draw-sticker, watermark, theme-sticker and
     * fx-sticker lists; any other type builds nothing.
     */
    private void initStickers(VideoTrack videoTrack, FxMediaDatabase data, int type) {
        DebugLog.logInfo("MyView", "initSticker begin~ effectId:" + type);
        ArrayList<FxStickerEntity> sticker = null;
        switch (type) {
            case 5:
                sticker = data.getStickerList();
                break;
            case 20:
                sticker = data.getDrawStickerList();
                break;
            case 21:
                sticker = data.getWaterMarkStickerList();
                break;
            case 22:
                sticker = data.getThemeStickerList();
                break;
            case 48:
                sticker = data.getFxStickerList();
                break;
            default:
                break;
        }
        if (sticker != null) {
            for (FxStickerEntity entity : sticker) {
                // A sticker needs either an existing file or a resource id above 0; one with
                // neither is skipped.
                if ((entity.path != null && FileUtils.exists(entity.path)) || entity.resId > 0) {
                    FxEffect effect = FxManager.getFx(appContext, type);
                    FxNode node = new FxNode(effect, entity.startTime, entity.endTime);
                    DebugLog.logInfo("MyView", "WEATHERCANVAS");
                    // Parameters go in as strings, and each parameter list built here is closed by
                    // an "end" entry with a null value.
                    node.addParam(effect, -1, "isFadeShow", "0");
                    node.addParam(effect, -1, "stickerName", entity.resName);
                    node.addParam(effect, -1, "stickerPath", entity.path);
                    node.addParam(effect, -1, "stickerResId", "" + entity.resId);
                    node.addParam(effect, -1, "stickerRotation",
                            "" + entity.stickerRotation);
                    node.addParam(effect, -1, "stickerWidth", "" + entity.stickerWidth);
                    node.addParam(effect, -1, "stickerHeight", "" + entity.stickerHeight);
                    node.addParam(effect, -1, "stickerPosX", "" + entity.stickerPosX);
                    node.addParam(effect, -1, "stickerPosY", "" + entity.stickerPosY);
                    node.addParam(effect, -1, "stickerStartTime", ""
                            + entity.startTime);
                    node.addParam(effect, -1, "stickerEndTime", "" + entity.endTime);
                    // Theme stickers are always gif; the others are gif only when there is no
                    // resource id and the file extension is gif in any letter case, e.g. a.GIF,
                    // and png otherwise.
                    if (22 == type) {
                        node.addParam(effect, -1, "stickerType", "gif");
                    } else {
                        if (entity.resId == 0 && null != entity.path &&
                                FileUtils.getExtension(entity.path).toLowerCase().equals("gif")) {
                            node.addParam(effect, -1, "stickerType", "gif");
                        } else {
                            node.addParam(effect, -1, "stickerType", "png");
                        }

                    }

                    // Draw stickers, type 20, are marked with doodleOrNot 1.
                    if (20 == type) {
                        node.addParam(effect, -1, "doodleOrNot", "1");
                    } else {
                        node.addParam(effect, -1, "doodleOrNot", "0");
                    }

                    node.addParam(effect, -1, "end", null);
                    node.setNodeType(FxManager.getFxType(type));
                    videoTrack.addCanvas(node);
                }
            }
        }

        DebugLog.logInfo("MyView", "initSticker end~");
    }

    /**
     * Builds canvas nodes for the project's 3D theme: type 1 effects over the body, type 3 at the
     * start and type 4 at the end, timed against the total length from getPlaybackSpeed. It also
     * drops cached effects and text bitmaps whenever the theme changes or goes away.
     */
    private void initThemeU3D(VideoTrack videoTrack, FxMediaDatabase data) {

        DebugLog.logInfo("MyView", "initThemeU3D begin~ ");
        FxThemeU3DEntity entity = data.getThemeEntity();
        boolean isOK = true;

        if (entity != null && entity.u3dThemeEffectArr.size() > 0) {
            isOK = true;
        } else {
            isOK = false;
        }

        // A switch is either losing the theme that was there or finding an fxThemeId different
        // from the last one.
        if ((!isOK && 0 != lastThemeId)
                || (isOK && lastThemeId != entity.fxThemeId)) {
            // 主题切换，清理之前的fxCache
            FxManager.clearFxCache();

            // clean up animation cache
            if (null != startTexture) {
                if (null != startTexture.bitmap
                        && !startTexture.bitmap.isRecycled()) {
                    startTexture.bitmap.recycle();
                    startTexture.bitmap = null;
                }
                startTexture = null;
            }
            if (null != endTexture) {
                if (null != endTexture.bitmap
                        && !endTexture.bitmap.isRecycled()) {
                    endTexture.bitmap.recycle();
                    endTexture.bitmap = null;
                }
                if (null != endTexture.cachedBitmap
                        && !endTexture.cachedBitmap.isRecycled()) {
                    endTexture.cachedBitmap.recycle();
                    endTexture.cachedBitmap = null;
                }
                endTexture = null;
            }
        }

        if (isOK) {
            lastThemeId = entity.fxThemeId;

            // getPlaybackSpeed is used as the project's total length in seconds here and elsewhere
            // in this class.
            float playSpeed = data.getPlaybackSpeed();
            // Assumes at least one clip; only appended clips count toward the first and last
            // offsets.
            MediaClipEntity clipFirstEntity = data.getClipList().get(0);
            float clipFirstDuration = 0;
            if (clipFirstEntity.isAppendClip) {
                clipFirstDuration = clipFirstEntity.duration;
            }
            MediaClipEntity clipEndEntity = data.getClipList().get(
                    data.getClipList().size() - 1);

            float clipEndDuration = 0;
            if (clipEndEntity.isAppendClip) {
                clipEndDuration = clipEndEntity.duration;
            }

            for (FxThemeU3DEffectEntity theme : entity.u3dThemeEffectArr) {

                // types: 1 effect, 3 start effect, 4 end effect
                if ((theme.type == 1
                        || theme.type == 3 || theme.type == 4)
                        && FileUtils.exists(theme.u3dEffectPath)) {
                    float startTime = 0, endTime = 0;
                    if (theme.type == 1) {
                        // A body effect starts after an appended first clip and may not run into
                        // an appended last clip: with a 30 s total and a 3 s appended last clip,
                        // an end of 29 becomes 27.
                        startTime = clipFirstDuration + theme.gVideoStartTime;
                        endTime = theme.gVideoEndTime;
                        if (endTime > playSpeed - clipEndDuration) {
                            endTime = playSpeed - clipEndDuration;
                        }
                    } else if (theme.type == 3) {
                        // A start effect is skipped when the theme has no start clip flagged, or
                        // when it belongs to an appended clip the project does not have.
                        if (entity.clipStartFlag) {
                            if (0 == clipFirstDuration && theme.isAppendClip) {// 添加不显示片头
                                continue;
                            } else {
                                startTime = 0;
                                endTime = theme.duration;
                            }
                        } else {
                            // 不添加片头
                            continue;
                        }
                    } else {
                        if (entity.clipEndFlag) {
                            if (0 == clipEndDuration && theme.isAppendClip) {// 添加不显示片尾
                                continue;
                            } else {
                                // An end effect covers the last theme.duration seconds, e.g. 27 to
                                // 30 for a 3 s effect in a 30 s project.
                                startTime = playSpeed - theme.duration;
                                endTime = playSpeed;
                            }
                        } else {
                            // 不添加片尾
                            continue;
                        }
                    }
                    VideoTheme fx = FxManager
                            .getFxFromU3dPath(theme.u3dEffectPath);
                    if (fx != null) {
                        // Offsets the effect by the output dimensions from dataManager, which must
                        // be set before a build.
                        fx.setOffset(dataManager.getOutputDimension(true),
                                dataManager.getOutputDimension(false));
                        FxNode node = new FxNode(fx, startTime, endTime);
                        // Start effects with text get startTexture; end effects get endTexture
                        // when they carry text or isWater. TextTexture.update receives the current
                        // texture and returns the one to keep, and dirty makes beginRender upload
                        // it.
                        if (theme.type == 3
                                && theme.textWhRatio > 0) {
                            startTexture = TextTexture.update(startTexture,
                                    theme, node);
                            startTexture.dirty = true;
                        } else if (theme.type == 4
                                && (theme.textWhRatio > 0 || theme.isWater)) {
                            endTexture = TextTexture.update(endTexture, theme,
                                    node);
                            endTexture.dirty = true;
                        }
                        node.setNodeType(FxManager
                                .getFxType(46));
                        videoTrack.addCanvas(node);
                    }
                }
            }

        } else {
            // No theme now, so the next theme found counts as a switch.
            lastThemeId = 0;
        }
        DebugLog.logInfo("MyView", "initThemeU3D end~ ");
    }

    /**
     * One entry per 3D effect, holding its time span and whether its node is built; beginRender
     * reads it through isFxReady while the loader thread fills it.
     */
    private List<FxInitStateEntity> fxInitStates = new ArrayList<FxInitStateEntity>();


    /**
     * Fills fxInitStates with every effect marked unfinished, builds the effect selected in
     * ConfigFxActivity at once on the calling thread, then builds the rest on a new thread and
     * sorts the canvas when done. Frames inside the span of an unfinished effect wait in
     * beginRender.
     */
    private void initFxU3D(final VideoTrack videoTrack,
                           final FxMediaDatabase data, final int type) {

        DebugLog.logInfo("MyView", "initFxU3D begin~ ");

        // Cleared first so spans from the previous build can neither hold nor release frames.
        fxInitStates.clear();
        List<FxEntity> entities = data.getFxEntityList();
        if (entities != null && entities.size() > 0) {
            for (FxEntity fxEntity : entities) {
                FxInitStateEntity fxInitState = new FxInitStateEntity();
                fxInitState.initFinished = false;
                fxInitState.gVideoEndTime = fxEntity.gVideoEndTime;
                fxInitState.gVideoStartTime = fxEntity.gVideoStartTime;
                fxInitStates.add(fxInitState);
            }
        }

        // 优先加载当前选中的特效
        if (ConfigFxActivity.selectedFxId > 0) {
            initFxU3DRun(videoTrack, data, type, ConfigFxActivity.selectedFxId);
        }

        fxAborted = false;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // indexId 0 loads every effect except the selected one, which is already built.
                initFxU3DRun(videoTrack, data, type, 0);
                videoTrack.sortCanvas();
            }
        });
        thread.start();
        DebugLog.logInfo("MyView", "initFxU3D end~ ");

    }

    /**
     * With indexId above 0 only the effect with that id is built and the loop stops after it; with
     * 0 all are built except the one selected in ConfigFxActivity, and the loop stops early once
     * fxAborted is raised. Each built node marks every fxInitStates entry with the same
     * gVideoStartTime as finished.
     */
    private void initFxU3DRun(final VideoTrack videoTrack,
                              final FxMediaDatabase data, final int type, int indexId) {

        DebugLog.logInfo("MyView", "initFxU3D run begin~ ");
        long time0 = TimeUtil.now();

        List<FxEntity> entities = data.getFxEntityList();
        if (entities != null && entities.size() > 0) {
            FxConfig.pendingPath = "";
            for (FxEntity fxEntity : entities) {
                if (indexId > 0 && fxEntity.id != indexId) {// 只加载对应编号特效
                    continue;
                }

                if ((indexId == 0 && ConfigFxActivity.selectedFxId > 0
                        && ConfigFxActivity.selectedFxId == fxEntity.id)) {// 跳过预览中的特效
                    continue;
                }
                if (fxAborted && indexId == 0) {
                    DebugLog.logInfo("MyView", "initFxU3D run break~ ");
                    break;
                }

                long time = TimeUtil.now();
                DebugLog.logInfo("MyView", "initFxU3D initFxEntity begin~ fxName:"
                        + fxEntity.name + " fxPath:" + fxEntity.u3dFxPath);
                // fxType 1 is built as a VideoTheme from its U3D path; the rest go through
                // FxManager.getFx with their placement as parameters.
                if (fxEntity.fxType == 1) {
                    VideoTheme fx = FxManager.getSubtitleFxAspectFromU3dPath(
                            fxEntity.u3dFxPath, 2);
                    if (fx != null) {
                        fx.setOffset(dataManager.getOutputDimension(true),
                                dataManager.getOutputDimension(false));
                        FxNode node = new FxNode(fx, fxEntity.startTime,
                                fxEntity.endTime, fxEntity.id);
                        node.setNodeType(FxManager.getFxType(type));
                        videoTrack.addCanvas(node);
                        for (FxInitStateEntity fxInitState : fxInitStates) {
                            DebugLog.logInfo("MyView",
                                    "initFxU3D initFxEntity global initFinished--1:"
                                            + fxInitState.initFinished
                                            + " time1:"
                                            + fxInitState.gVideoStartTime
                                            + " time2:"
                                            + fxEntity.gVideoStartTime);
                            // Matching is by start time, so two effects starting at the same
                            // moment are both released by whichever is built first.
                            if (fxInitState.gVideoStartTime == fxEntity.gVideoStartTime) {
                                DebugLog.logInfo("MyView",
                                        "initFxU3D initFxEntity set initFinished--1:true");
                                fxInitState.initFinished = true;
                            }
                        }
                    }

                } else {
                    FxEffect effect = FxManager.getFx(appContext, type);
                    FxNode node = new FxNode(effect, fxEntity.startTime,
                            fxEntity.endTime, fxEntity.id);
                    // Rotation is rounded to the nearest integer, e.g. 44.6 to 45.
                    node.addParam(effect, -1, "rotation", "" + Math.round(fxEntity.rotate_rest));
                    node.addParam(effect, -1, "textPosX", "" + fxEntity.offset_x);
                    node.addParam(effect, -1, "textPosY", "" + fxEntity.offset_y);
                    node.addParam(effect, -1, "scale", "" + fxEntity.fxScale);
                    node.addParam(effect, -1, "startTime", "" + fxEntity.startTime);
                    node.addParam(effect, -1, "u3dPath", "" + fxEntity.u3dFxPath);
                    node.addParam(effect, -1, "editorTime",
                            "" + fxEntity.fxEditorTime);
                    node.addParam(effect, -1, "isFadeShow",
                            "" + fxEntity.fxIsFadeShow);
                    node.addParam(effect, -1, "end", null);
                    node.setNodeType(FxManager.getFxType(type));
                    videoTrack.addCanvas(node);
                    for (FxInitStateEntity fxInitState : fxInitStates) {
                        DebugLog.logInfo("MyView",
                                "initFxU3D initFxEntity local initFinished--2:"
                                        + fxInitState.initFinished + " time1:"
                                        + fxInitState.gVideoStartTime + " time2:"
                                        + fxEntity.gVideoStartTime);
                        if (fxInitState.gVideoStartTime == fxEntity.gVideoStartTime) {
                            DebugLog.logInfo("MyView",
                                    "initFxU3D initFxEntity set initFinished--2:true");
                            fxInitState.initFinished = true;
                        }
                    }
                }

                if (indexId > 0 && fxEntity.id == indexId) {
                    break;
                }

                long gapTime = TimeUtil.now() - time;
                DebugLog.logInfo("MyView", "initFxU3D initFxEntity end~ fxPath:"
                        + fxEntity.u3dFxPath + " gapTime:" + gapTime);
            }
        }
        // Once the full load has ended, no entry is waited on any longer.
        if (indexId == 0) {
            for (FxInitStateEntity fxInitState : fxInitStates) {
                fxInitState.initFinished = true;
            }
        }
        long totalGapTime = TimeUtil.now() - time0;
        DebugLog.logInfo("MyView", "initFxU3D run end~ gapTime:" + totalGapTime);

    }

    /**
     * Two paths chosen by FxConfig.multiTrackAudio. With it, silent tracks fill gaps between
     * blank-music entries, then the shared FxVolumeManager is rebuilt from the music, voice and
     * sound lists. Without it, every media pin gets a video volume from the last music entry, else
     * the last voice entry, else the last sound.
     */
    private void initVolume(VideoTrack videoTrack, FxMediaDatabase data,
                            int type) {
        DebugLog.logInfo("MyView", "initVolume begin~ type:" + type);

        if (FxConfig.multiTrackAudio) {
            if (volumeEnabled && data != null) {
                // Adjusting the volume of muted videos unmutes them in this copy.
                if (data.isVideosMuteAdjustVolume) {
                    data.isVideosMute = false;
                }
                ArrayList<FxMusicEntity> blankMusicList = data.getBlankMusicList();

                ArrayList<FxMusicEntity> musicList = data.getMusicList();

                // Gaps of more than 0.1 s before each blank entry and after the last one get a
                // looping silent track: entries at 2-5 s and 8-10 s in a 12 s project add silence
                // at 0-2, 5-8 and 10-12.
                if (blankMusicList != null && blankMusicList.size() > 0) {
                    //处理开头与结尾
                    int blankSize = blankMusicList.size();
                    float duration = data.getPlaybackSpeed();
                    float start = 0;
                    for (int index = 0; index < blankSize; index++) {

                        if (start + 0.1f < blankMusicList.get(index).gVideoStartTime) {
                            float end = blankMusicList.get(index).gVideoStartTime;
                            FxMusicEntity blankMusic = new FxMusicEntity();
                            blankMusic.gVideoStartTime = start;
                            blankMusic.gVideoEndTime = end;
                            blankMusic.srcPath = StoragePaths.getSilentAudioPath();
                            blankMusic.dstPath = blankMusic.srcPath;
                            blankMusic.loop = true;
                            blankMusic.musicDuration = 60f;
                            blankMusic.musicVolume = 100;
                            blankMusic.videoVolume = 0;
                            musicList.add(blankMusic);
                            start = blankMusicList.get(index).gVideoEndTime;
                        } else {
                            start = blankMusicList.get(index).gVideoEndTime;
                        }

                        if (index == blankSize - 1) {
                            //需要处理结尾空白
                            if (blankMusicList.get(index).gVideoEndTime + 0.1f < duration) {
                                start = blankMusicList.get(index).gVideoEndTime;
                                float end = duration;
                                FxMusicEntity blankMusic = new FxMusicEntity();
                                blankMusic.gVideoStartTime = start;
                                blankMusic.gVideoEndTime = end;
                                blankMusic.srcPath = StoragePaths.getSilentAudioPath();
                                blankMusic.dstPath = blankMusic.srcPath;
                                blankMusic.loop = true;
                                blankMusic.musicDuration = 60f;
                                blankMusic.musicVolume = 100;
                                blankMusic.videoVolume = 0;
                                musicList.add(blankMusic);
                            }
                        }

                    }

                    // Re-sorted because the silent entries were appended at the end of the list.
                    Collections.sort(musicList, new TrackComparator(1));
                }

            }

            // Raised on every multi-track call so the next preview frame pushes the full volume
            // state.
            volumeDirty = true;

            FxVolumeManager manager = FxVolumeManager.getInstance();
            manager.setPlayer(this);

            // Types 5, 0 and 10 rebuild music as kind 2 and voice as kind 3; types 12, 0 and 10
            // rebuild sounds as kind 4. Times become whole milliseconds, truncated: 1.2345 s gives
            // 1234.
            if (5 == type
                    || type == 0
                    || 10 == type) {
                manager.clearAll();

                ArrayList<FxMusicEntity> musicList = data.getMusicList();
                if (musicList != null && musicList.size() > 0) {
                    for (FxMusicEntity fxMusic : musicList) {
                        VolumeEntity fxVol = new VolumeEntity();
                        fxVol.path = fxMusic.srcPath;
                        fxVol.startTime = (int) (fxMusic.gVideoStartTime * 1000);
                        fxVol.endTime = (int) (fxMusic.gVideoEndTime * 1000);
                        fxVol.volume = fxMusic.musicVolume;
                        manager.addFxVolume(fxVol, 2);
                    }
                }

                ArrayList<MusicEntity> voiceList = data.getVoiceList();
                if (voiceList != null && voiceList.size() > 0) {
                    for (MusicEntity voiceMusic : voiceList) {
                        VolumeEntity fxVol = new VolumeEntity();
                        fxVol.path = voiceMusic.srcPath;
                        fxVol.startTime = (int) (voiceMusic.gVideoStartTime * 1000);
                        fxVol.endTime = (int) (voiceMusic.gVideoEndTime * 1000);
                        fxVol.volume = voiceMusic.voiceVolume;
                        manager.addFxVolume(fxVol, 3);
                    }
                }
            }

            // 音效
            if (12 == type
                    || type == 0
                    || 10 == type) {
                manager.clearFxVolumes(4);
                ArrayList<FxSoundEntity> soundList = data.getFxSoundList();
                if (null != soundList && soundList.size() > 0) {
                    for (FxSoundEntity fxSound : soundList) {
                        VolumeEntity fxVol = new VolumeEntity();
                        fxVol.path = fxSound.srcPath;
                        fxVol.startTime = (int) (fxSound.gVideoStartTime * 1000);
                        fxVol.endTime = (int) (fxSound.gVideoEndTime * 1000);
                        fxVol.volume = fxSound.soundVolume;
                        manager.addFxVolume(fxVol, 4);
                    }
                }
            }

        } else {
            // -1 marks that no source was found, which leaves full volume 1.0; a videoVolume of 80
            // gives 0.8.
            float volume = -1;
            ArrayList<MediaPin> pins = pinManager.getAllPins();
            if (pins != null) {
                int pinCount = pins.size();
                for (int i = 0; i < pinCount; i++) {
                    MediaPin pin = pins.get(i);
                    ArrayList<FxMusicEntity> musicList = data.getMusicList();
                    if (musicList != null && musicList.size() > 0) {
                        volume = (float) musicList.get(musicList.size() - 1).videoVolume / 100.0f;
                    } else {
                        ArrayList<MusicEntity> voiceList = data.getVoiceList();
                        if (voiceList != null && voiceList.size() > 0) {
                            int voiceNum = voiceList.size();
                            if (voiceNum > 0) {
                                volume = (float) voiceList.get(voiceNum - 1).videoVolume / 100.0f;
                            }
                        } else {
                            ArrayList<FxSoundEntity> soundList = data.getFxSoundList();
                            if (soundList != null && soundList.size() > 0) {
                                int soundNum = soundList.size();
                                if (soundNum > 0) {
                                    volume = (float) soundList.get(soundNum - 1).videoVolume / 100.0f;
                                }
                            }
                        }
                    }
                    if (volume >= 0) {
                        pin.setVideoVolume(volume, true);
                    } else {
                        pin.setVideoVolume(1, true);
                    }
                }
            }
        }

        DebugLog.logInfo("MyView", "initVolume end~ ");

    }

    /**
     * Adds one canvas node of effect 4 per text entry, with its style, position and motion path as
     * string parameters.
     */
    private void initText(VideoTrack videoTrack, FxMediaDatabase data) {
        DebugLog.logInfo("MyView", "initText begin~ ");
        ArrayList<TextEntity2> texts = data.getTextList();
        if (texts != null) {
            for (TextEntity2 entity : texts) {
                FxEffect effect = FxManager.getFx(appContext, 4);
                FxNode node = new FxNode(effect, entity.startTime, entity.endTime);
                node.addParam(effect, -1, "isFadeShow", "0");
                node.addParam(effect, -1, "title", entity.content);
                node.addParam(effect, -1, "rotation", "" + entity.textRotation);
                node.addParam(effect, -1, "textSize", "" + entity.textSize);
                node.addParam(effect, -1, "color", "" + entity.textColor);
                node.addParam(effect, -1, "textPosX", "" + entity.textPosX);
                node.addParam(effect, -1, "textPosY", "" + entity.textPosY);
                node.addParam(effect, -1, "textFontType", "" + entity.textFontType);
                node.addParam(effect, -1, "textFontSize", "" + entity.textFontSize);
                node.addParam(effect, -1, "scale", "" + entity.scale);
                node.addParam(effect, -1, "textStartTime", "" + entity.startTime);

                // Motion keys are joined as start_end_posX_posY, each followed by a comma, with
                // null keys skipped; with no keys the parameter is an empty string.
                if (entity.moveDragList.size() > 0) {
                    StringBuffer moveDragStr = new StringBuffer();
                    for (FxMoveDragEntity dragEntity : entity.moveDragList) {
                        if (null != dragEntity) {
                            moveDragStr.append(dragEntity.startTime).append("_").
                                    append(dragEntity.endTime).append("_").
                                    append(dragEntity.posX).append("_").
                                    append(dragEntity.posY);

                            moveDragStr.append(",");
                        }
                    }
                    node.addParam(effect, -1, "textMoveStr",
                            moveDragStr.toString());
                } else {
                    node.addParam(effect, -1, "textMoveStr", "");
                }

                node.addParam(effect, -1, "end", null);
                node.setNodeType(FxManager
                        .getFxType(4));
                videoTrack.addCanvas(node);
            }
        }
        DebugLog.logInfo("MyView", "initText end~ ");
    }

    /**
     * One node per subtitle with its U3D and text paths; the node type comes from the given type,
     * which initData passes as 2016.
     */
    private void initSubtitleStyleText(VideoTrack videoTrack,
                                       FxMediaDatabase data, int type) {
        DebugLog.logInfo("MyView", "initSubtitleStyleText begin~ effectId:" + type);
        ArrayList<TextEntity2> texts = data.getSubtitleList();
        if (texts != null) {
            for (TextEntity2 entity : texts) {
                FxEffect effect = FxManager.getFx(appContext, type);
                FxNode node = new FxNode(effect, entity.startTime, entity.endTime);
                node.addParam(effect, -1, "rotation", "" + entity.textRotation);
                node.addParam(effect, -1, "textPosX", "" + entity.textPosX);
                node.addParam(effect, -1, "textPosY", "" + entity.textPosY);
                node.addParam(effect, -1, "scale", "" + entity.scale);
                node.addParam(effect, -1, "startTime", "" + entity.startTime);
                node.addParam(effect, -1, "u3dPath", ""
                        + entity.subtitleU3dPath);
                node.addParam(effect, -1, "textPath", ""
                        + entity.subtitleTextPath);
                node.addParam(effect, -1, "editorTime", ""
                        + entity.subtitleEditorTime);
                node.addParam(effect, -1, "isFadeShow", ""
                        + entity.subtitleIsFadeShow);

                node.addParam(effect, -1, "end", null);
                node.setNodeType(FxManager.getFxType(type));
                videoTrack.addCanvas(node);
            }
        }
        DebugLog.logInfo("MyView", "initSubtitleStyleText end~ ");
    }

    /**
     * A title theme gives a single node lasting from 0 to the total length; nothing is built
     * without a theme file path.
     */
    private void initTheme(VideoTrack videoTrack, FxMediaDatabase data, int type) {
        DebugLog.logInfo("MyView", "initTheme begin~ effectId:" + type);
        FxTitleEntity titleEntity = data.getTitleEntity();
        if (titleEntity != null && titleEntity.themeFilePath != null) {
            FxEffect effect = FxManager.getFx(appContext, type);
            FxThemeEntity themeEntity = new FxThemeEntity(titleEntity);
            ((ThemeEffect) effect).setTheme(themeEntity);
            FxNode node = new FxNode(effect, 0, data.getPlaybackSpeed());
            node.setNodeType(FxManager.getFxType(type));
            videoTrack.addCanvas(node);
        }
        DebugLog.logInfo("MyView", "initTheme end~ ");
    }

    /**
     * Turns effect-list entries into nodes: those with a first clip become fx nodes textured by
     * media pins, the others canvas nodes. With a range set, only that slice is built and
     * reloadClips may be raised so initData runs a full build afterwards. Any exception stops the
     * loop and keeps what was built.
     */
    private void initEffects(VideoTrack videoTrack, FxMediaDatabase data, int type) {
        DebugLog.logInfo("MyView", "initEffects begin~ type:" + type);
        ArrayList<EffectEntity> effectList = data.getEffectList();
        if (effectList != null) {
            int size = effectList.size();
            int end;
            int start;
            if (rangeStart != -1 && rangeEnd != -1) {
                start = rangeStart;
                end = rangeEnd;
            } else {
                end = size;
                start = 0;
            }
            int index = start;
            while (index < end) {
                try {
                    EffectEntity entity = effectList.get(index);
                    // Type 9 treats every first clip as camera input and adds a node only when a
                    // pin exists for it.
                    if (9 == type) {
                        entity.clipEntity0.type = FxClipType.Camera;
                        MediaPin pin = pinManager.getPinForClip(entity.clipEntity0);
                        FxEffect effect = FxManager.getFx(appContext, entity.effectID);
                        FxNode node = new FxNode(effect, entity.startTime, entity.endTime);
                        if (pin != null) {
                            node.setTexture(0, pin.getGlRenderer());
                            if (entity.clipEntity0.hasFiterEffect) {
                                node.addFilter(0, FxManager.getFx(appContext, entity.clipEntity0.fiterEffectID));
                            }
                            videoTrack.addFxNode(node);
                        }
                    } else {
                        MediaPin pinPrimary;
                        if (entity.clipEntity0 != null) {
                            // a partial range whose clips are not all loaded yet needs a full reload afterwards
                            if (index == start && size >= 2 && pinManager.findPinForClip(entity.clipEntity0) == null
                                    && rangeStart != -1 && rangeEnd != -1
                                    || size > end && rangeStart != -1 && rangeEnd != -1) {
                                reloadClips = true;
                                reloadType = 0;
                            }
                            // bitmapUpdated is cleared so beginRender treats an image pin as not
                            // yet loaded on its next prepare.
                            pinPrimary = pinManager.getPinForClip(entity.clipEntity0);
                            pinPrimary.bitmapUpdated = false;
                            // Same volume rule as the single-track path of initVolume, applied
                            // without the force flag.
                            float volume = -1;
                            ArrayList<FxMusicEntity> musicList = data.getMusicList();
                            if (musicList != null && musicList.size() > 0) {
                                volume = (float) musicList.get(musicList.size() - 1).videoVolume / 100.0f;
                            } else {
                                ArrayList<MusicEntity> voiceList = data.getVoiceList();
                                if (voiceList != null && voiceList.size() > 0) {
                                    int voiceNum = voiceList.size();
                                    if (voiceNum > 0) {
                                        volume = (float) voiceList.get(voiceNum - 1).videoVolume / 100.0f;
                                    }
                                } else {
                                    ArrayList<FxSoundEntity> soundList = data.getFxSoundList();
                                    if (soundList != null && soundList.size() > 0) {
                                        int soundNum = soundList.size();
                                        if (soundNum > 0) {
                                            volume = (float) soundList.get(soundNum - 1).videoVolume / 100.0f;
                                        }
                                    }
                                }
                            }
                            if (volume >= 0) {
                                pinPrimary.setVideoVolume(volume, false);
                            } else {
                                pinPrimary.setVideoVolume(1, false);
                            }
                        } else {
                            pinPrimary = null;
                        }
                        MediaPin pinSecondary;
                        if (entity.clipEntity1 != null) {
                            pinSecondary = pinManager.getPinForClip(entity.clipEntity1);
                        } else {
                            pinSecondary = null;
                        }
                        FxEffect effect;
                        // effectMode 1 loads a U3D effect from its path; effectID 0 with a 3D
                        // theme and a picture-in-picture entry loads that effect; otherwise the
                        // effect comes by id.
                        if (1 == entity.effectMode) {
                            effect = FxManager.getFxFromU3dPath(entity.effectPath);
                            DebugLog.logInfo("MyView", "U3D_TEST TRANS_PATH:" + entity.effectPath);
                            if (effect != null) {
                                ((VideoTheme) effect).setOffset(dataManager.getOutputDimension(true),
                                        dataManager.getOutputDimension(false));
                            }
                        } else if (entity.effectID == 0) {
                            if (data.getThemeEntity() != null && entity.clipEntity0.u3dEffectEntityPinP != null) {
                                effect = FxManager.getFxFromU3dPath(entity.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
                                DebugLog.logInfo("MyView", "U3D_TEST PINP_PATH:" + entity.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
                                if (effect != null) {
                                    ((VideoTheme) effect).setOffset(dataManager.getOutputDimension(true),
                                            dataManager.getOutputDimension(false));
                                }
                            } else {
                                effect = FxManager.getFx(appContext, entity.effectID);
                            }
                        } else {
                            effect = FxManager.getFx(appContext, entity.effectID);
                        }
                        // A missing effect ends the whole loop, not just this entry.
                        if (effect == null) {
                            break;
                        }
                        FxNode node = new FxNode(effect, entity.startTime, entity.endTime);
                        // Slot 0 is fed by the clip's pin and slot 1 by the second clip's pin,
                        // each with its optional filter; without a first pin the node becomes a
                        // canvas typed by its effect id.
                        if (pinPrimary != null) {
                            node.setTexture(0, pinPrimary.getGlRenderer());
                            if (entity.clipEntity0.hasFiterEffect) {
                                node.addFilter(0, FxManager.getFx(appContext, entity.clipEntity0.fiterEffectID));
                            }
                            if (pinSecondary != null) {
                                node.setTexture(1, pinSecondary.getGlRenderer());
                                if (entity.clipEntity1.hasFiterEffect) {
                                    node.addFilter(1, FxManager.getFx(appContext, entity.clipEntity1.fiterEffectID));
                                }
                            }
                            videoTrack.addFxNode(node);
                        } else {
                            node.setNodeType(FxManager.getFxType(entity.effectID));
                            videoTrack.addCanvas(node);
                        }
                        // In a range build that needs a reload, entries after index 1 are left to
                        // the full build.
                        if (reloadClips && rangeStart != -1 && rangeEnd != -1 && index == 1) {
                            break;
                        }
                        if (FxConfig.moveEffectEnabled) {
                            if (moveEffect == null) {
                                moveEffect = new TransformFilter();
                            }
                            // The layout is refreshed for the first six entries of the slice and,
                            // in a full build, for the last one. The move type comes from the 3D
                            // theme, else from the title's move setting (RANDOM 1,
                            // RANDOM_NOT_SQUARE 2, ALLLEFT 3), else 0.
                            if (index <= start + 5 || !reloadClips && index == end - 1) {
                                try {
                                    int moveType;
                                    if (data.getThemeEntity() != null && data.getThemeEntity().moveType != 0) {
                                        moveType = data.getThemeEntity().moveType;
                                    } else if (data.getTitleEntity() != null
                                            && data.getTitleEntity().getMove() != FxTitleEntity.Move.NONE) {
                                        switch (data.getTitleEntity().getMove()) {
                                            case RANDOM:
                                                moveType = 1;
                                                break;
                                            case RANDOM_NOT_SQUARE:
                                                moveType = 2;
                                                break;
                                            case ALLLEFT:
                                                moveType = 3;
                                                break;
                                            default:
                                                moveType = 0;
                                                break;
                                        }
                                    } else {
                                        moveType = 0;
                                    }
                                    TransformFilter.applyLayout(moveEffect, getVideoTrack(), pinManager, moveType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    index++;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        DebugLog.logInfo("MyView", "initEffects end~ ");
    }

    /**
     * 加载指定编号的3D特效
     */
    public void initDataPartial(int type, boolean isThread, int indexId, boolean fxDel) {

        if (initRunning) {
            DebugLog.logInfo("MyView", "MyView.initData return-1");
            return;
        }
        initRunning = true;
        // The track belongs to the view in use; without it or a renderer nothing is built.
        VideoTrack videoTrack = getVideoTrack();

        if (null == videoTrack || null == renderer) {
            DebugLog.logInfo("MyView", "MyView.initData return-4");
            initRunning = false;
            return;
        }

        videoTrack.removeCanvas(47, indexId);
        videoTrack.removeClip(47, indexId);
        try {
            // Volumes come from a deep copy, while the effect below is read from the live
            // database.
            initVolume(videoTrack, mediaDatabase.deepCopy(), type);

            if (!fxDel) {
                fxAborted = false;
                initFxU3DRun(videoTrack, mediaDatabase, 47, indexId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initRunning = false;
    }

    /**
     * Checked by the background 3D effect load between entries; both loads shown lower it before
     * they start.
     */
    private boolean fxAborted = false;

    /**
     * Rebuilds the node groups that type names from a deep copy of the project: the switch removes
     * the old nodes, the builders below add new ones, and the canvas is sorted. It ends by posting
     * message 52, or by starting a full reload when a range build asked for one, and by handing
     * the copy to EditorStateHolder.
     */
    public void initData(int type, boolean isThread) {
        DebugLog.logInfo("MyView", "initData begin~");
        DebugLog.logInfo("MyView", "initData(int type, boolean isThread) | type="
                + type + " isThread:" + isThread);
        if (initRunning) {
            DebugLog.logInfo("MyView", "MyView.initData return-1");
            return;
        }
        initRunning = true;
        if (mediaDatabase == null) {
            DebugLog.logInfo("MyView", "MyView.initData return-2");
            initRunning = false;
            return;
        }
        // A null copy aborts the build the same way a null database does.
        FxMediaDatabase data = mediaDatabase.deepCopy();
        if (data == null) {
            DebugLog.logInfo("MyView", "MyView.initData return-3");
            initRunning = false;
            return;
        }
        VideoTrack videoTrack = getVideoTrack();
        if (null == videoTrack || null == renderer) {
            DebugLog.logInfo("MyView", "MyView.initData return-4");
            initRunning = false;
            return;
        }

        // Registered on every build, which is how the surface view's renderer gets its callback.
        renderer.setRenderCallback(this);

        // Cases 8 and 10 remove groups 4, 2016, 5, 48, 20, 46, 21 and 22 plus every fx node, keep
        // group 47, and make the pins reopen their video; 5 removes nothing; 0 and any unlisted
        // code, 9 included, clear the whole track.
        switch (type) {
            case 0:
                videoTrack.clearAll();
                break;
            case 1:
                videoTrack.removeCanvasByType(4);
                videoTrack.removeClipsByType(4);
                break;
            case 4:
                videoTrack.removeCanvasByType(5);
                videoTrack.removeClipsByType(5);
                break;
            case 5:
                break;
            case 6:
                videoTrack.removeCanvasByType(20);
                videoTrack.removeClipsByType(20);
                break;
            case 7:
                videoTrack.removeCanvasByType(21);
                videoTrack.removeClipsByType(21);
                break;
            case 8:
            case 10:
                videoTrack.removeCanvasByType(4);
                videoTrack.removeClipsByType(4);
                videoTrack.removeCanvasByType(2016);
                videoTrack.removeClipsByType(2016);
                videoTrack.removeCanvasByType(5);
                videoTrack.removeClipsByType(5);
                videoTrack.removeCanvasByType(48);
                videoTrack.removeClipsByType(48);
                videoTrack.removeCanvasByType(20);
                videoTrack.removeClipsByType(20);
                videoTrack.removeCanvasByType(46);
                videoTrack.removeClipsByType(46);
                videoTrack.removeCanvasByType(21);
                videoTrack.removeClipsByType(21);
                videoTrack.removeCanvasByType(22);
                videoTrack.removeClipsByType(22);
                videoTrack.clearNodes();

                resetVideoFilePath();
                break;
            case 11:
                videoTrack.removeCanvasByType(2016);
                videoTrack.removeClipsByType(2016);
                break;
            case 12:
                videoTrack.removeCanvasByType(47);
                videoTrack.removeClipsByType(47);
                break;
            case 13:
                videoTrack.removeCanvasByType(48);
                videoTrack.removeClipsByType(48);
                break;
            default:
                videoTrack.clearAll();
                break;
        }

        DebugLog.logInfo("MYVEIW", "WEATHERCANVAS");
        // Each builder runs for 0 and for its own codes, most also for 9 and 10: type 4 rebuilds
        // only the sticker list of code 5, and type 12 rebuilds the volumes and the 3D effects.
        if (type == 0 || 9 == type || 6 == type || 10 == type) {
            initStickers(videoTrack, data, 20);
        }
        if (type == 0 || 9 == type || 4 == type || 10 == type) {
            initStickers(videoTrack, data, 5);
        }
        if (type == 0 || 9 == type || 13 == type || 10 == type) {
            initStickers(videoTrack, data, 48);
        }
        if (type == 0 || 9 == type || 11 == type || 10 == type) {
            initSubtitleStyleText(videoTrack, data, 2016);
        }
        if (type == 0 || 9 == type || 1 == type || 10 == type) {
            initText(videoTrack, data);
        }
        if (5 == type || 12 == type || type == 0 || 10 == type) {
            initVolume(videoTrack, data, type);
        }
        if (type == 0 || 9 == type || 12 == type) {
            initFxU3D(videoTrack, data, 47);
        }
        if (type == 0 || 9 == type || 8 == type) {
            initTheme(videoTrack, data, 22);
        }
        if (type == 0 || 9 == type || 10 == type) {
            initThemeU3D(videoTrack, data);
        }
        if (type == 0 || 9 == type || 7 == type || 8 == type) {
            initStickers(videoTrack, data, 21);
        }
        if (type == 0 || 9 == type || 2 == type || 8 == type || 10 == type) {
            initEffects(videoTrack, data, type);
        }

        // Builders add nodes group by group; sorting restores the track's order. The 3D effect
        // loader thread sorts again when it finishes.
        videoTrack.sortCanvas();

        // Message 54 carries the type when the caller asked for it with isThread.
        if (isThread) {
            DebugLog.logInfo("MyView", "initData() handle FX_STATE_PLAY_REFRESH_REST_THREAD_COMPLETE isThread");
            Message msg = new Message();
            msg.what = 54;
            msg.obj = type;
            mainHandler.sendMessage(msg);
        }

        // The first pass built only the range; the range is cleared and initRunning lowered before
        // reloadClips so that its thread can enter initData.
        if (reloadClips && rangeStart != -1 && rangeEnd != -1) {
            DebugLog.logInfo("MyView", "MyView.initData need reload clips~ isThread:" + isThread);
            initRunning = false;
            reloadClips = false;
            rangeStart = -1;
            rangeEnd = -1;

            reloadClips();

        } else {
            DebugLog.logInfo("MyView", "MyView.initData reload clips finished~ isThread:" + isThread);
            initRunning = false;

            // Message 52 goes out only when no reload follows; the reload's own initData sends it
            // later.
            Message msg = new Message();
            msg.what = 52;
            mainHandler.sendMessage(msg);
        }
        initRunning = false;
        // The editor state is refreshed from the copy built here.
        EditorStateHolder.init(data, mainHandler);
        DebugLog.logInfo("MyView", "initData end~");
    }

    /**
     * Stores the degree and has the track update its nodes; reloadClips reapplies it after a full
     * rebuild.
     */
    public void setRotation(int degree) {
        rotation = degree;
        VideoTrack videoTrack = getVideoTrack();
        if (videoTrack != null) {
            videoTrack.updateNodes(appContext, degree);
        }
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * -1 until setRotation is called; reloadClips passes it on after its rebuild.
     */
    public int rotation = -1;

    /**
     * The project's switch for the clips' own sound (isVideosMute), held as the external mute of the
     * video pins and of the pin the engine sets their volume through, so later unmutes don't undo it.
     */
    public void setVideoMuteExt(boolean mute, boolean force) {
        MediaPin.getInstance().setVideoMuteExt(mute, force);
        ArrayList<MediaPin> pins = pinManager.getAllPins();
        for (int i = 0, count = pins.size(); i < count; i++) {
            if (pins.get(i).getMediaType() == FxClipType.Video) {
                pins.get(i).setVideoMuteExt(mute, force);
            }
        }
    }

    /**
     * Mutes or unmutes the video pins feeding the nodes found active at the last frame; image pins
     * are left alone.
     */
    public void setVideoMuted(boolean mute, boolean force) {
        DebugLog.logInfo("setVideoVol", "MyView.setVideoMuteExt mute:" + mute + " force:" + force);
        if (activeNodes != null) {
            try {
                int count = activeNodes.size();
                for (int i = 0; i < count; i++) {
                    FxNode node = activeNodes.get(i);
                    FxFrame frame0 = node.getTexture(0);
                    FxFrame frame1 = node.getTexture(1);
                    MediaPin pinPrimary = pinManager.findPinByTexture(frame0);
                    MediaPin pinSecondary = pinManager.findPinByTexture(frame1);
                    if (pinPrimary != null && pinPrimary.getMediaType() == FxClipType.Video) {
                        pinPrimary.setVideoMute(mute, force);
                    }
                    if (pinSecondary != null && pinSecondary.getMediaType() == FxClipType.Video) {
                        pinSecondary.setVideoMute(mute, force);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null when the view in use has been released or was never built.
     */
    private VideoTrack getVideoTrack() {
        VideoTrack videoTrack = null;
        if (!FxConfig.lockAspect) {
            if (surfaceView != null) {
                videoTrack = surfaceView.getVideoTrack();
            }
        } else {
            if (backgroundView != null) {
                videoTrack = backgroundView.getVideoTrack();
            }

        }
        return videoTrack;
    }

    /**
     * Result of the last MediaPin.prepareFromMode in beginRender; endRender encodes only when it
     * is true, and the preview mutes active videos when it is false.
     */
    boolean preparedFromMode = false;

    /**
     * In preview, runs the background view's own loop while the preview is not playing and stops
     * it once playback starts.
     */
    public void setBackgroundPlaying(boolean playing) {
        if (true == FxConfig.lockAspect && backgroundView != null) {
            if (!outputMode) {
                if (!playing && !backgroundView.isRunning()) {
                    backgroundView.startRun();
                } else if (playing && backgroundView.isRunning()) {
                    backgroundView.stopRun();
                }
            } else {
                // we don't run background gl thread in export mode
                if (backgroundView.isRunning()) {
                    backgroundView.stopRun();
                }
            }
        }
    }

    /**
     * Request picked up by the next beginRender.
     */
    boolean clearBuffersPending = false;

    /**
     * Defers the clearing to the next beginRender, which does it before preparing pins.
     */
    public void requestClearBuffers() {
        clearBuffersPending = true;
    }

    /**
     * Clears the render targets of every video pin.
     */
    public void clearVideoBuffers() {
        int pinCount = pinManager.pinCount();
        for (int i = 0; i < pinCount; i++) {
            MediaPin pin = pinManager.getPin(i);
            if (null != pin && pin.getMediaType() == FxClipType.Video) {
                pin.getGlRenderer().clearTargets();
                DebugLog.logInfo("MyView", "clear buffer!!!!!!!");
            }
        }
    }

    /**
     * Resets the render offsets of every video pin; the failed-export path runs it after
     * resetPlayState.
     */
    public void clearAVTimeStamps() {
        int pinCount = pinManager.pinCount();
        for (int i = 0; i < pinCount; i++) {
            MediaPin pin = pinManager.getPin(i);
            if (null != pin && pin.getMediaType() == FxClipType.Video) {
                pin.resetRenderOffsets();
                DebugLog.logInfo("MyView", "pin " + i + "clearAVTimeStamp success");
            }
        }
    }

    /**
     * Dumps an export frame to the frame directory at quality 80, creating the directory on the
     * first frame. Names are padded to four characters with spaces, so frame 7 is saved as "
     * 7.jpg".
     */
    private void saveFrame(int w, int h, ByteBuffer buf) {
        frameIndex++;

        Bitmap bitmap = null;
        if (FxFrame.pixelFormat == 1)
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        else if (FxFrame.pixelFormat == 2) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        bitmap.copyPixelsFromBuffer(buf);
        String name = String.format("%4d", frameIndex);
        if (frameIndex == 1) {
            FileUtils.ensureDir(StoragePaths.getFrameDir());
        }
        FileUtils.saveBitmap(bitmap, StoragePaths.getFrameDir() + name + ".jpg", 80);
        bitmap.recycle();
    }

    /**
     * Keeps the set of loaded image pins bounded. An image pin about to load while the cache
     * already holds cacheCount pins frees one entry: with cacheCount 5 the entry at index 3 is
     * released from GL and dropped. lightCache, passed as outputMode, selects the default count.
     */
    private void limitImageCache(MediaPin pin, boolean lightCache) {
        if (pin != null) {
            if (!pin.bitmapUpdated && pin.getMediaType() == FxClipType.Image) {
                int cacheCount = FxConfig.getDefaultCacheCount(lightCache);
                if (!pinManager.imagePins.contains(pin)
                        && pinManager.imagePins.size() >= cacheCount) {
                    MediaPin toRemove = pinManager.imagePins.get(cacheCount - 2);
                    toRemove.bitmapUpdated = false;
                    toRemove.releaseGl();
                    pinManager.imagePins.remove(toRemove);
                }
            }
        }
    }


    /**
     * Timeline time of the last progress report; reports are held back while the renderer clock is
     * below it, so the bar does not step backwards while the video catches up.
     */
    float lastRenderTime = 0;
    /**
     * 拖动滚动条
     */
    private boolean seekMoving = false;
    boolean frameAvailable = false;

    /**
     * Set while the user drags the seek bar; beginRender then moves lastRenderTime to the current
     * or synced time each frame so reports follow the drag.
     */
    public void setSeekMoving(boolean isSeekMoving) {
        seekMoving = isSeekMoving;
        DebugLog.logInfo("MyView", "isSeekMoving---111:" + seekMoving);
    }

    /**
     * Tells whether the frame at curRenderTime milliseconds may be drawn. Only the first
     * fxInitStates span containing the time decides: a built effect allows it; an unbuilt one
     * blocks, unless in preview within 200 ms of the last seek target (seek to 5.0 s, frame at
     * 5150 ms). Any other time, or an exception, allows the frame. renderBlocked records whether
     * it is blocking.
     */
    private boolean isFxReady(int curRenderTime) {
        DebugLog.logInfo("MyView", "isFxInited is called~  curRenderTime:"
                + curRenderTime);
        try {
            if (fxInitStates.size() > 0) {
                for (FxInitStateEntity fxInitState : fxInitStates) {
                    DebugLog.logInfo("MyView", "initFxU3D initFxEntity startTime:"
                            + fxInitState.gVideoStartTime + " EndTime:"
                            + fxInitState.gVideoEndTime + " currentTime:"
                            + curRenderTime + " initFinished:"
                            + fxInitState.initFinished);

                    if (fxInitState.gVideoStartTime <= curRenderTime
                            && curRenderTime <= fxInitState.gVideoEndTime) {

                        if (fxInitState.initFinished) {
                            DebugLog.logInfo("MyView", "isFxInited initFinished:true");
                            renderBlocked = false;
                            return true;
                        } else {
                            DebugLog.logInfo("MyView",
                                    "isFxInited initFinished:false curRenderTime:"
                                            + curRenderTime + " setRenderTime:" + seekTime
                            );

                            // 如果渲染进度与系统时间戳误差较小，则进行渲染
                            if (!outputMode && Math.abs(curRenderTime - seekTime * 1000) <= 200) {
                                renderBlocked = true;
                                return true;
                            }

                            renderBlocked = true;
                            return false;

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.logInfo("MyView", "isFxInited initFinished:true");
        renderBlocked = false;
        return true;
    }

    /**
     * Target of the last seekTo in seconds; isFxReady compares it with the frame time.
     */
    float seekTime = 0;
    /**
     * Raised by isFxReady while a frame waits for, or is let past, an unbuilt 3D effect.
     */
    public boolean renderBlocked = false;

    /**
     * Prepares one frame at time seconds: waits for 3D effects spanning it, collects the active
     * nodes, prepares their media pins and drives video play and pause from the preview state. In
     * preview it also handles the end of the timeline, syncs the clock with the video player and
     * posts time reports. Dirty theme text textures are uploaded last.
     */
    @Override
    public void beginRender(float time) {


        DebugLog.logInfo("MyView", "MyView.BeginRender ----begin~" + " this:" + this + " myView.isRenderBlock:" + renderBlocked);

        DebugLog.logInfo("MyView", "MyView.BeginRender ----1 time:" + time);

        renderBlocked = false;
        // Polls every 50 ms; the loop ends once the loader thread has built the effect or marked
        // every entry done.
        while (!isFxReady((int) (time * 1000))) {
            try {
                DebugLog.logInfo("MyView", "MyView.BeginRender ---- initFxU3D initFxEntity isRenderBlock:"
                        + renderBlocked);
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DebugLog.logInfo("MyView", "MyView.BeginRender ----3");
        if (exportFinished) {
            return;
        }

        DebugLog.logInfo("MyView", "MyView.BeginRender ----4");
        // Export modes other than 3 and 4 leave all frame work to other code; endRender makes the
        // same test.
        if (outputMode && EditorStateHolder.getExportMode() != 3 && EditorStateHolder.getExportMode() != 4) {
            return;
        }

        DebugLog.logInfo("MyView", "MyView.BeginRender ----5");
        if (dataManager == null) {
            DebugLog.logInfo("MyView", "testClass == null return");
            return;
        }

        DebugLog.logInfo("MyView", "MyView.BeginRender ----6");
        // different segments are to be played, taking times into account
        activeNodes.clear();
        overlayNodes.clear();

        VideoTrack videoTrack = getVideoTrack();
        if (null == videoTrack) {
            return;
        }
        DebugLog.logInfo("MyView", "MyView.BeginRender ----7");
        videoTrack.splitByTime(time, activeNodes, overlayNodes);

        // The first frame after a reset reads the length and sends it as message 4.
        if (outputDuration == 0) {
            outputDuration = dataManager.getFxData().getPlaybackSpeed();
            Message msg = new Message();
            msg.what = 4;
            msg.obj = outputDuration;
            mainHandler.sendMessage(msg);
        }
        if (clearBuffersPending) {
            // Pending clears run here, before any pin is prepared for the frame.
            clearVideoBuffers();
            clearBuffersPending = false;
        }

        DebugLog.logInfo("MyView", "MyView.BeginRender ----8");
        int count = activeNodes.size();
        try {

            // activeNodes根据时间匹配到的特效集合
            for (int i = 0; i < count; i++) {
                FxNode node = activeNodes.get(i);
                FxFrame frame0 = node.getTexture(0);
                FxFrame frame1 = node.getTexture(1);

                MediaPin pinPrimary = pinManager.findPinByTexture(frame0);
                MediaPin pinSecondary = pinManager.findPinByTexture(frame1);

                // Two video pins mean a video-to-video transition; then only the second pin is
                // prepared here, the first is not.
                boolean transition = (pinPrimary != null && pinSecondary != null)
                        && (pinPrimary.getMediaType() == FxClipType.Video && pinSecondary
                        .getMediaType() == FxClipType.Video);
                if (pinPrimary != null && !transition) {
                    // An image pin whose bitmap was loaded by this prepare joins the cache list;
                    // the cache limit is enforced before the prepare.
                    boolean cached = pinPrimary.bitmapUpdated;
                    limitImageCache(pinPrimary, outputMode);
                    // preparedFromMode keeps only the result of the last prepare in the frame.
                    preparedFromMode = pinPrimary.prepareFromMode(renderer.getRenderMode(), time, pinSecondary, dataManager.getClip(dataManager.getClipIndexByTime(time)));
                    if (pinPrimary.getMediaType() == FxClipType.Image && !cached
                            && pinPrimary.bitmapUpdated) {
                        pinManager.imagePins.add(pinPrimary);
                    }
                }
                if (pinSecondary != null) {
                    boolean cached = pinSecondary.bitmapUpdated;
                    limitImageCache(pinSecondary, outputMode);
                    preparedFromMode = pinSecondary.prepareFromMode(renderer.getRenderMode(), time, null, dataManager.getClip(dataManager.getClipIndexByTime(time)));
                    if (pinSecondary.getMediaType() == FxClipType.Image
                            && !cached && pinSecondary.bitmapUpdated) {
                        pinManager.imagePins.add(pinSecondary);
                    }
                }
                seekingPlayback = false;
                if (!outputMode) {
                    // A video pin prepared for a project whose clips' sound is off plays silent.
                    if (mediaDatabase.isVideosMute) {
                        setVideoMuteExt(true, true);
                    }
                    // While paused, a playing video pin is paused once the player has delivered
                    // more than one frame and muted before that; a stopped pin is started muted
                    // until hasVideoDataTimes reaches 2.
                    if (isPaused()) {
                        if (pinPrimary != null && pinPrimary.getMediaType() == FxClipType.Video) {
                            if (pinPrimary.isVideoPlaying()) {
                                if (MediaPin.hasVideoDataTimes > 1) {
                                    pinPrimary.pauseVideo();
                                } else {
                                    setVideoMuted(true, true);
                                }
                            } else {
                                if (MediaPin.hasVideoDataTimes < 2) {
                                    setVideoMuted(true, true);
                                    pinPrimary.playVideo();
                                }
                            }
                        }
                        if (pinSecondary != null && pinSecondary.getMediaType() == FxClipType.Video) {
                            if (pinSecondary.isVideoPlaying()) {
                                if (MediaPin.hasVideoDataTimes > 1) {
                                    pinSecondary.pauseVideo();
                                } else {
                                    setVideoMuted(true, true);
                                }
                            } else {
                                if (MediaPin.hasVideoDataTimes < 2) {
                                    setVideoMuted(true, true);
                                    pinSecondary.playVideo();
                                }
                            }
                        }
                    } else {
                        // While playing, video pins are started if stopped and unmuted unless the
                        // play mode is 7.
                        seekingPlayback = true;
                        if (pinPrimary != null
                                && pinPrimary.getMediaType() == FxClipType.Video
                                && (pinSecondary == null || pinSecondary != null
                                && pinSecondary.getMediaType() == FxClipType.Video)) {
                            if (!pinPrimary.isVideoPlaying()) {
                                DebugLog.logInfo("Seek", "seek BeginRender: pin1.playVideo");
                                pinPrimary.playVideo();
                            }
                            if (playMode != 7) {
                                setVideoMuted(false, false);
                            }
                        }
                        if (pinSecondary != null && pinSecondary.getMediaType() == FxClipType.Video) {
                            if (!pinSecondary.isVideoPlaying()) {
                                DebugLog.logInfo("Seek", "seek BeginRender: pin2.playVideo");
                                pinSecondary.playVideo();
                            }
                            if (playMode != 7) {
                                setVideoMuted(false, false);
                            }
                        }
                    }
                }
            }

            DebugLog.logInfo("MyView", "MyView.BeginRender ----9 outPutMode:"
                    + outputMode);
            if (!outputMode) {
                // Reaching the project length in preview: if playing, mode 2 pauses and reports
                // the time, other modes stop, send message 0, clear the video buffers and report;
                // if already stopped, it seeks once to the start of the last clip.
                if (outputDuration > 0 && (renderer.getCurrentTime() >= outputDuration)) {
                    FxConfig.showTimeline = false;
                    lastRenderTime = 0;
                    if (renderer.isPlaying()) {
                        if (2 == playMode) {
                            pausePlayback();

                            Message msg = new Message();
                            Bundle b = new Bundle();
                            msg.what = 3;
                            b.putFloat("cur_time", renderer.getCurrentTime());
                            b.putFloat("total_time", outputDuration);
                            msg.setData(b);
                            mainHandler.sendMessage(msg);
                            return;
                        }
                        stopPlayback();
                        mainHandler.sendEmptyMessage(0);
                        clearVideoBuffers();

                        Message msg = new Message();
                        Bundle b = new Bundle();
                        msg.what = 3;
                        b.putFloat("cur_time", renderer.getCurrentTime());
                        b.putFloat("total_time", outputDuration);
                        msg.setData(b);
                        mainHandler.sendMessage(msg);
                        return;
                    }

                    // Without a pending sync nothing more happens, so the seek below runs once per
                    // stop.
                    if (!syncPending) {
                        return;
                    }

                    syncPending = false;
                    float seekTimer = 0;
                    // The seek target sums every clip's duration but the last, plus the effect
                    // time of image clips after the first: clips of 4, 5 and 6 s, the second an
                    // image with a 1 s effect, give 4 + 1 + 5 = 10 s. A single clip seeks to 0.
                    ArrayList<MediaClipEntity> clipList = mediaDatabase.getClipList();
                    if (clipList != null) {
                        int num = clipList.size();
                        if (num > 0) {
                            if (num > 1) {
                                seekTimer = 0;
                                for (int j = 0; j < num; j++) {
                                    MediaClipEntity clip = clipList.get(j);
                                    if (j > 0) {
                                        if (clip.hasEffect
                                                && FxClipType.Image == clip.type)
                                            seekTimer += clip.effectDuration;
                                    }
                                    if (j != num - 1) {
                                        seekTimer += clip.duration;
                                    }
                                }
                            }
                        }
                    }
                    seekTo(seekTimer);
                } else if (!syncPending && !isPlaying()) {
                    FxConfig.showTimeline = false;
                } else {
                    // Preview clock sync. For a video clip with audio enabled, the player position
                    // maps to timeline time f = clip start + position - trim start: a clip placed
                    // at 10 s, trimmed from 2 s, at 5.3 s gives 13.3 s. Outside effect spans the
                    // renderer clock moves to f when the player has no frame yet, or when it is
                    // 0.1 s or more off but no more than the clip length minus 1 s. Other clips
                    // report the renderer clock directly.
                    float t = 0.0f;
                    boolean isRefresh = true;
                    float currentTime = renderer.getCurrentTime();
                    int clipIndex = dataManager.getClipIndexByTime(currentTime);
                    DebugLog.logInfo("MyView", "@@@@@@@ index:" + clipIndex);
                    MediaClipEntity clip = dataManager.getFxData().getClipList().get(clipIndex);
                    boolean refreshCurrentTime;
                    if (clip.type == FxClipType.Video && audioEnabled) {
                        t = MediaPin.getVideoPosition() / 1000.0f;
                        float f = clip.gVideoClipStartTime + t
                                - clip.trimStartTime;
                        float interval = (f - currentTime);

                        DebugLog.logInfo("MyView", "@@@@@@@interval:"
                                + interval + " newTime:" + f
                                + " currentVideoTime:" + t
                                + " gVideoClipStartTime:"
                                + clip.gVideoClipStartTime + " hasVideoDataTimes:"
                                + MediaPin.hasVideoDataTimes
                        );
                        if (MediaPin.hasVideoDataTimes == 0) {// 视频第一帧，置lastRenderTime
                            lastRenderTime = clip.gVideoClipStartTime;
                        }

                        DebugLog.logInfo("MyView", "isSeekMoving---222:"
                                + seekMoving + " lastRenderTime:"
                                + lastRenderTime + "--" + currentTime
                        );

                        // 拖动进度条，置lastRenderTime
                        if (seekMoving) {
                            lastRenderTime = currentTime;
                        }
                        DebugLog.logInfo("MyView", "isSeekMoving---555:"
                                + seekMoving + " lastRenderTime:"
                                + lastRenderTime + "--" + currentTime);

                        // 此check用于进入特效范围内的时间校正
                        boolean effectTimeRangeEnter = false;
                        DebugLog.logInfo("MyView", "@@@@@@@ curRenderTimeLocal:"
                                + currentTime + " gVideoEffectStartTime:"
                                + clip.gVideoEffectStartTime + " gVideoEffectEndTime:"
                                + clip.gVideoEffectEndTime
                        );
                        if (clip.hasEffect && currentTime >= clip.gVideoEffectStartTime
                                && currentTime <= clip.gVideoEffectEndTime) {
                            effectTimeRangeEnter = true;
                        }
                        if (!effectTimeRangeEnter && f >= 0 && (f > clip.gVideoClipStartTime)) {
                            DebugLog.logInfo("TIME_SYNC", "@@@@@@@" + "real update rendertime 111" + " newTime:" + f + " renderTime:" + currentTime
                            );
                            if (MediaPin.hasVideoDataTimes == 0) {
                                if (clip.hasEffect && f <= clip.gVideoEffectEndTime) {
                                    isRefresh = true;
                                } else {
                                    DebugLog.logInfo("TIME_SYNC", "@@@@@@@"
                                            + "real update rendertime setRenderTime 222"
                                            + " newTime:" + f + " renderTime:" + currentTime);
                                    DebugLog.logInfo("MyView", "isSeekMoving---333:"
                                            + seekMoving);
                                    if (seekMoving) {
                                        lastRenderTime = f;
                                    }
                                    // With keepRenderTimeOnSync and playback stopped, the clock
                                    // keeps its own value instead of jumping to the video's.
                                    if (FxConfig.keepRenderTimeOnSync && !isPlaying()) {
                                        renderer.setCurrentTime(currentTime);
                                        isRefresh = false;
                                    } else {
                                        renderer.setCurrentTime(f);
                                        isRefresh = false;
                                    }

                                }
                            } else {
                                DebugLog.logInfo("TIME_SYNC", "@@@@@@@"
                                        + "real update rendertime 333"
                                        + " gap:" + Math.abs(f - currentTime)
                                        + " gap2:" + Math.abs(f - currentTime)
                                        + " gap3:" + (clip.gVideoClipEndTime - clip.gVideoClipStartTime - 1)
                                );
                                if (Math.abs(f - currentTime) >= 0.10f
                                        && Math.abs(f - currentTime) <= clip.gVideoClipEndTime
                                        - clip.gVideoClipStartTime - 1) {
                                    if (clip.hasEffect && f <= clip.gVideoEffectEndTime) {
                                        isRefresh = true;
                                    } else {
                                        DebugLog.logInfo("TIME_SYNC", "@@@@@@@"
                                                + "real update rendertime setRenderTime 444"
                                                + " newTime:" + f + " renderTime:"
                                                + currentTime);
                                        isRefresh = false;
                                        DebugLog.logInfo("MyView", "isSeekMoving---444:"
                                                + seekMoving);
                                        if (seekMoving) {
                                            lastRenderTime = f;
                                        }
                                        if (FxConfig.keepRenderTimeOnSync && !isPlaying()) {
                                            renderer.setCurrentTime(currentTime);
                                            isRefresh = false;
                                        } else {
                                            renderer.setCurrentTime(f);
                                        }
                                    }
                                }
                            }

                        }

                        // Until the player has delivered two frames no report goes out through
                        // isRefresh.
                        if (MediaPin.hasVideoDataTimes < 2) {
                            isRefresh = false;
                        }

                        // showTimeline stays on during the first five video frames while playing.
                        if (MediaPin.hasVideoDataTimes < 5 && isPlaying()) {
                            FxConfig.showTimeline = true;
                        } else {
                            FxConfig.showTimeline = false;
                        }
                        refreshCurrentTime = false;
                    } else {
                        lastRenderTime = renderer.getCurrentTime();
                        FxConfig.showTimeline = false;
                        refreshCurrentTime = true;
                    }

                    DebugLog.logInfo("MyView", "@@@@@@@ lastRenderTime:"
                            + lastRenderTime + " renderTime:"
                            + renderer.getCurrentTime()
                    );

                    // Paused: one report is forced after a seek, then syncing stops; playing: the
                    // sync stays pending.
                    if (isPaused()) {
                        if (syncPending) {
                            refreshCurrentTime = true;
                        }
                        syncPending = false;
                    } else {
                        syncPending = true;
                    }

                    DebugLog.logInfo("MyView", "UPDATE_CURRENT_TIME   "
                            + refreshCurrentTime + "   " + isRefresh + "   "
                            + lastRenderTime + "   " + renderer.getCurrentTime() + "\n");

                    // A report goes out when forced, or when refresh is allowed and the clock has
                    // not fallen behind the last reported time; message 3 carries cur_time and
                    // total_time.
                    if (refreshCurrentTime || (isRefresh && (lastRenderTime <= renderer.getCurrentTime()))) {
                        if (!refreshCurrentTime) {
                            lastRenderTime = renderer.getCurrentTime();
                        }

                        Message msg = new Message();
                        Bundle b = new Bundle();
                        msg.what = 3;
                        b.putFloat("cur_time", renderer.getCurrentTime());
                        b.putFloat("total_time", outputDuration);
                        msg.setData(b);
                        mainHandler.sendMessage(msg);
                    }
                    // When the last pin prepare returned false, the active video pins are muted
                    // for this frame.
                    if (!preparedFromMode) {
                        setVideoMuted(true, false);
                    }
                    // Multi-track volume: the video volume at the current millisecond comes from
                    // FxVolumeManager, with 0 instead of 50 as the third argument when
                    // isVideosMuteExceptSoundArea is set; volumeDirty is passed once and then
                    // lowered.
                    if (FxConfig.multiTrackAudio) {
                        if (playMode != 7) {
                            if (mediaDatabase.isVideosMuteExceptSoundArea) {
                                MediaPin.getInstance().setVideoMultiVolume(FxVolumeManager.getInstance().getVideoVolume(
                                        (int) (renderer.getCurrentTime() * 1000), 1, 0), volumeDirty);
                            } else {
                                MediaPin.getInstance().setVideoMultiVolume(FxVolumeManager.getInstance().getVideoVolume(
                                        (int) (renderer.getCurrentTime() * 1000), 1, 50), volumeDirty);
                            }
                        }
                        volumeDirty = false;
                    }
                }
            }

            // Dirty theme text goes into a fresh FxFrame inside the render callback and is
            // attached to slot 0 of its theme node; the end texture's cached bitmap goes to slot
            // 1.
            if (startTexture != null && startTexture.dirty) {
                startTexture.dirty = false;
                textFrame = new FxFrame();
                textFrame.onCreateObject();
                textFrame.updateFromBitmap(startTexture.bitmap, false);
                startTexture.source.setTexture(0, textFrame);
            }
            DebugLog.logInfo("MyView", "MyView.BeginRender ----2");
            if (endTexture != null && endTexture.dirty) {
                endTexture.dirty = false;
                if (endTexture.bitmap != null) {
                    textFrame = new FxFrame();
                    textFrame.onCreateObject();
                    textFrame.updateFromBitmap(endTexture.bitmap, false);
                    endTexture.source.setTexture(0, textFrame);
                }
                if (endTexture.cachedBitmap != null) {
                    textFrame = new FxFrame();
                    textFrame.onCreateObject();
                    textFrame.updateFromBitmap(endTexture.cachedBitmap, false);
                    endTexture.source.setTexture(1, textFrame);
                }
            }
        } catch (Exception e) {
            // Any failure during the frame makes the pins reopen their video file, which happens
            // in preview only.
            DebugLog.logInfo("ClearVideoPath", "BeginRender MyView.resetVideoFilePath");
            e.printStackTrace();
            resetVideoFilePath();
            DebugLog.logInfo("trace3", "Error ArrayIndexOutOfBoundsException:报错");
        }
        DebugLog.logInfo("MyView", "MyView.BeginRender ----end~");
    }

    /**
     * Runs a full initData with reloadType on a new thread, then reapplies the rotation; the range
     * is cleared first so the whole effect list is built.
     */
    void reloadClips() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLog.logInfo("MyView", "MyView.reloadClips reloadType:"
                        + reloadType);
                DebugLog.logInfo("MyView", "Init TestClass MyView.reloadClips reloadType:"
                        + reloadType);
                rangeStart = -1;
                rangeEnd = -1;
                initData(reloadType, false);

                setRotation(rotation);
            }
        });
        thread.start();
    }



    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // Takes and releases the instance lock and nothing else.
        synchronized (this) {
        }
    }

    @Override
    public void onCreate() {
    }

    /**
     * Buffer the read-back lands in: fxFrame's pixel buffer in surface mode, the static
     * outputBuffer in lockAspect mode.
     */
    ByteBuffer getOutputBuffer() {
        return !FxConfig.lockAspect ? fxFrame.getPixelBuffer() : outputBuffer;
    }

    /**
     * Rewinds outputBuffer, which each caller passes as buf, then glReadPixels writes w x h pixels
     * from the framebuffer's bottom-left corner: RGBA bytes for pixel format 2, otherwise 16-bit
     * RGB565.
     */
    private void readPixels(int w, int h, ByteBuffer buf) {
        outputBuffer.position(0);
        if (FxFrame.pixelFormat == 2) {
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, buf);
        } else {
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGB,
                    GLES20.GL_UNSIGNED_SHORT_5_6_5, buf);
        }
    }

    /**
     * Always reads 16-bit RGB565; used for captures too large for a 32-bit read.
     */
    private void readPixelsRgb565(int w, int h, ByteBuffer buf) {
        outputBuffer.position(0);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGB,
                GLES20.GL_UNSIGNED_SHORT_5_6_5, buf);
    }

    /**
     * Resets the position and limit of the active read-back buffer after a capture; the bytes
     * themselves stay.
     */
    private void clearOutputBuffer() {
        if (!FxConfig.lockAspect) {
            fxFrame.getPixelBuffer().clear();
        } else {
            outputBuffer.clear();
        }
    }

    /**
     * After a frame is drawn: skips the first two lockAspect frames and serves a pending cover
     * capture. In output mode it encodes the frame on the software path, repeats it for skipped
     * slots, advances the output clock 40 ms, sets the renderer to it, and ends or aborts the
     * export. Progress goes to progressHandler as a whole percent.
     */
    @Override
    public void endRender(float time) {

        DebugLog.logInfo("MyView", "MyView.EndRender ----begin~");

        DebugLog.logInfo("MyView", "MyView.EndRender ----1 time:"
                + time + " openGLexportEnd:" + exportFinished);

        if (exportFinished) {
            return;
        }
        DebugLog.logInfo("MyView", "MyView.EndRender ----2 outPutMode:"
                + outputMode);
        if (outputMode && EditorStateHolder.getExportMode() != 3 && EditorStateHolder.getExportMode() != 4) {
            return;
        }

        DebugLog.logInfo("MyView", "MyView.EndRender ----3 ENABLED:"
                + FxConfig.lockAspect);
        // warmupCount counts per export and beginOutput resets it; the first two frames after that
        // in lockAspect mode are neither captured nor encoded.
        if (FxConfig.lockAspect && warmupCount < 2) {
            warmupCount++;
            return;
        }

        DebugLog.logInfo("MyView", "MyView.EndRender ----4 needCaptureVideo:" + captureRequested);
        if (captureRequested && getView() != null) {
            int getWidth = getView().getWidth();
            int getHeight = getView().getHeight();
            DebugLog.logInfo("MyView", "needCaptureVideo getWidth:" + getWidth + " getHeight:" + getHeight);
            // deal with odd frame size
            getWidth = getWidth / 2 * 2;
            getHeight = getHeight / 2 * 2;
            int dooleSize = getWidth * getHeight * 4;
            DebugLog.logInfo("MyView", "after adjust needCaptureVideo getWidth:" + getWidth
                    + " getHeight:" + getHeight + " dooleSize = " + dooleSize);
            captureRequested = false;

            // If a 32-bit read would not fit in MediaPin.frameBuffer, the capture falls back to
            // 16-bit RGB565, which needs half the bytes. The bitmap config chosen below has to
            // match the format used here, or copyPixelsFromBuffer reads the wrong layout.
            boolean useRGB565ForCapture = dooleSize > MediaPin.frameBuffer.capacity();
            if (!FxConfig.lockAspect) {
                // Surface mode points fxFrame at MediaPin.frameBuffer before reading.
                fxFrame.setPixelBuffer(MediaPin.frameBuffer);
                if (useRGB565ForCapture) {
                    fxFrame.readPixels565(getWidth, getHeight);
                } else {
                    fxFrame.readPixels(getWidth, getHeight);
                }
            } else {
                // lockAspect mode reads into the shared outputBuffer, which the background view is
                // given as well.
                backgroundView.setBuffer(outputBuffer);
                // For pixel format 1 the read is already RGB565, so only format 2 needs the switch
                // to 16 bits.
                if (FxFrame.pixelFormat == 2
                        && useRGB565ForCapture) {
                    readPixelsRgb565(getWidth, getHeight, outputBuffer);
                } else {
                    readPixels(getWidth, getHeight, outputBuffer);
                }
            }
            ByteBuffer buf = getOutputBuffer();
            if (buf != null) {
                Bitmap bitmap = null;
                // The bitmap config matches the read: RGB565 for the fallback, else by pixel
                // format; with neither 1 nor 2 no bitmap is made and nothing is saved.
                if (useRGB565ForCapture) {
                    bitmap = Bitmap.createBitmap(getWidth, getHeight,
                            Bitmap.Config.RGB_565);
                } else {
                    switch (FxFrame.pixelFormat) {
                        case 1:
                            bitmap = Bitmap.createBitmap(getWidth, getHeight,
                                    Bitmap.Config.RGB_565);
                            break;
                        case 2:
                            bitmap = Bitmap.createBitmap(getWidth, getHeight,
                                    Bitmap.Config.ARGB_8888);
                            break;
                    }
                }
                if (bitmap != null) {
                    bitmap.copyPixelsFromBuffer(buf);

                    Matrix matrix = new Matrix();
                    // glReadPixels rows start at the bottom; mirroring horizontally and then
                    // rotating 180 degrees amounts to a vertical flip that turns the image
                    // upright.
                    matrix.postScale(-1f, 1f);   //mirror  horizontal
                    matrix.postRotate(180f);

                    Bitmap newb = Bitmap.createBitmap(bitmap, 0, 0, getWidth, getHeight, matrix, true);//创建新的图片
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    if (newb != null) {
                        // Written to the cover path at quality 85, after which event 5 is posted
                        // with no payload.
                        FileUtils.saveBitmap(newb, StoragePaths.getCoverPath(), 85);

                        EventCenter.getInstance().post(5, (Object) null);

                        if (!newb.isRecycled()) {
                            newb.recycle();
                        }
                    }
                    clearOutputBuffer();
                }
            }
        }

        DebugLog.logInfo("MyView", "MyView.EndRender ----5 outPutMode:" + outputMode + " isPrepareFromMode:" + preparedFromMode);

        // Export frames are handled only when the last pin prepare succeeded; a frame whose pins
        // were not ready is neither encoded nor counted, and the output clock does not advance.
        if (outputMode && preparedFromMode) {
            DebugLog.logInfo("MyView", "MyView.EndRender ----6 output_video_time:"
                    + outputDuration + " output_video_time:" + outputDuration);
            // Frames arriving after the end are ignored.
            if (outputDuration > 0) {
                if (outputTime >= outputDuration) {
                    return;
                }
            }

            DebugLog.logInfo("MyView", "MyView.EndRender ----7 video_hw_encode_enable:" + FxConfig.useFastMode);
            // The renderer's output size, as configureOutput set it.
            int w = renderer.getOutWidth();
            int h = renderer.getOutHeight();

            // hw encode
            if (FxConfig.useFastMode) {
                DebugLog.logInfo("MyView", "MyView.EndRender ----7-1");
                if (!exporting) {
                    exporting = true;
                    outputPath = StoragePaths.getTempVideoPath();
                    DebugLog.logInfo("MyView", "MyView.EndRender ----7-1-1");
                }
            } else {
                if (!FxConfig.useFastMode) {
                    DebugLog.logInfo("MyView", "setBuffer begin: w = "
                            + w + " h = " + h);

                    DebugLog.logInfo("MyView", "MyView.EndRender ----7-2");
                    if (!FxConfig.lockAspect) {
                        fxFrame.setPixelBuffer(MediaPin.frameBuffer);

                        // A landscape output wider than editorSize is read and encoded with its
                        // sides swapped: 1920 x 1080 with editorSize 1080 is read as 1080 x 1920,
                        // and prepareEncode gets 1 as its second argument.
                        if (w > h && w > EditorActivity.editorSize) {
                            fxFrame.readPixels(h, w);
                            DebugLog.logInfo("MyView", "MyView.EndRender ----7-2-1");
                        } else {
                            fxFrame.readPixels(w, h);
                            DebugLog.logInfo("MyView", "MyView.EndRender ----7-2-2");
                        }

                    }

                    DebugLog.logInfo("MyView", "MyView.EndRender ----8 isExporting:" + exporting);
                    // The first software frame opens the encoder: output file, size, 25 fps to
                    // match the 0.04 s step, and prepareEncode with FxConfig.dirty as its first
                    // flag.
                    if (!exporting) {
                        DebugLog.logInfo("MyView", "MyView.EndRender ----8-1");
                        exporting = true;
                        outputPath = StoragePaths.getTempVideoPath();
                        VideoEncoder.newEncFile(StoragePaths.getOutputFilePath());
                        DebugLog.logInfo("MyView", "MyView.EndRender ----8-2");

                        if (w > h && w > EditorActivity.editorSize) {
                            VideoEncoder.setWidth(h);
                            VideoEncoder.setHeight(w);
                            DebugLog.logInfo("MyView", "MyView.EndRender ----8-2-1");
                        } else {
                            VideoEncoder.setWidth(w);
                            VideoEncoder.setHeight(h);
                            DebugLog.logInfo("MyView", "MyView.EndRender ----8-2-2");
                        }

                        VideoEncoder.setFPS(25.0f);

                        DebugLog.logInfo("MyView", "VideoEncoder setWidth " + w);
                        DebugLog.logInfo("MyView", "VideoEncoder setHeight " + h);
                        DebugLog.logInfo("MyView", "VideoEncoder setFPS 25.0");

                        DebugLog.logInfo("MyView", "MyView.EndRender ----8-3");
                        if (FxConfig.dirty) {
                            if (w > h && w > EditorActivity.editorSize) {
                                VideoEncoder.prepareEncode(1, 1);
                                DebugLog.logInfo("MyView", "MyView.EndRender ----8-3-1-1");
                            } else {
                                VideoEncoder.prepareEncode(1, 0);
                                DebugLog.logInfo("MyView", "MyView.EndRender ----8-3-1-2");
                            }

                        } else {
                            if (w > h && w > EditorActivity.editorSize) {
                                VideoEncoder.prepareEncode(0, 1);
                                DebugLog.logInfo("MyView", "MyView.EndRender ----8-3-2-1");
                            } else {
                                VideoEncoder.prepareEncode(0, 0);
                                DebugLog.logInfo("MyView", "MyView.EndRender ----8-3-2-2");
                            }

                        }
                    }

                    DebugLog.logInfo("MyView", "MyView.EndRender ----9");

                    ByteBuffer outbuf = getOutputBuffer();

                    DebugLog.logInfo("MyView", "MyView.EndRender ----A");
                    // With FxConfig.blurEnabled each encoded frame is also saved as an image by
                    // saveFrame.
                    if (FxConfig.blurEnabled) {
                        if (w > h && w > EditorActivity.editorSize) {
                            saveFrame(h, w, outbuf);
                        } else {
                            saveFrame(w, h, outbuf);
                        }

                    }

                    DebugLog.logInfo("MyView", "MyView.EndRender ----B pixel_format:" + FxFrame.pixelFormat);
                    // Encoder entry point by pixel format; an unknown format uses the RGB565 one.
                    switch (FxFrame.pixelFormat) {
                        case 1:
                            DebugLog.logInfo("EndRender", "encodeFramefromRgb565 called");
                            encodeFrameOk = VideoEncoder.encodeFramefromRgb565(outbuf);
                            DebugLog.logInfo("MyView", "Set encodeFrameIsNotEnded----2 = " + encodeFrameOk);
                            DebugLog.logInfo("MyView", "MyView.EndRender ----B-1");
                            break;
                        case 2:
                            DebugLog.logInfo("EndRender", "encodeFramefromRgb32 called");
                            encodeFrameOk = VideoEncoder.encodeFramefromRgb32(outbuf);
                            DebugLog.logInfo("MyView", "Set encodeFrameIsNotEnded----3 = " + encodeFrameOk);
                            DebugLog.logInfo("MyView", "MyView.EndRender ----B-2");
                            break;
                        default:
                            DebugLog.logInfo("EndRender", "encodeFramefromRgb default called");
                            encodeFrameOk = VideoEncoder.encodeFramefromRgb565(outbuf);
                            DebugLog.logInfo("MyView", "Set encodeFrameIsNotEnded----4 = " + encodeFrameOk);
                            DebugLog.logInfo("MyView", "MyView.EndRender ----B-3");
                            break;
                    }
                }

            }

            DebugLog.logInfo("MyView", "MyView.EndRender ----C");

            // frameCount counts frames in both modes, fast included.
            frameCount++;
            DebugLog.logInfo("JNIMsg", "EndRender output_frameCnt:" + frameCount
                    + " output_current_time1:" + outputTime + " renderTime:"
                    + time);
            // Rounding to two decimals after each 0.04 step keeps float error from piling up over
            // many frames: 0.12 + 0.04 stays at 0.16, so the end test compares clean values.
            outputTime += 0.04f;
            outputTime = StringUtils.roundTo(outputTime, 2, BigDecimal.ROUND_HALF_UP);
            DebugLog.logInfo("JNIMsg", "EndRender output_current_time2:" + outputTime
                    + " renderFlags.length:" + renderFlags.length);

            // Software export only: each following slot whose flag is false gets the same pixels
            // again, advancing frameCount and the clock, until the project end or the end of the
            // flag array.
            if (renderFlags != null && !FxConfig.useFastMode) {
                ByteBuffer outbuf = getOutputBuffer();
                DebugLog.logInfo("MyView", "MyView.EndRender ----C-1 output_frameCnt:"
                        + frameCount + " renderFlags.length:" + renderFlags.length);
                if (frameCount < renderFlags.length) {
                    DebugLog.logInfo("JNIMsg", "MyView.EndRender ----C-1-1 renderFlags:"
                            + !renderFlags[frameCount] + " output_video_time:"
                            + outputDuration);
                    // repeat the last frame for frames that are not to be rendered
                    while (!renderFlags[frameCount] && outputTime <= outputDuration) {
                        switch (FxFrame.pixelFormat) {
                            case 1:
                                DebugLog.logInfo("EndRender",
                                        "MyView.EndRender ----C-1-1 encodeFramefromRgb565 called");
                                encodeFrameOk = VideoEncoder.encodeFramefromRgb565(outbuf);
                                DebugLog.logInfo("MyView", "Set encodeFrameIsNotEnded----5 = " + encodeFrameOk);
                                break;
                            case 2:
                                DebugLog.logInfo("EndRender", "MyView.EndRender ----C-1-1 encodeFramefromRgb32 called");
                                encodeFrameOk = VideoEncoder.encodeFramefromRgb32(outbuf);
                                DebugLog.logInfo("MyView", "Set encodeFrameIsNotEnded----6 = " + encodeFrameOk);
                                break;
                            default:
                                DebugLog.logInfo("EndRender",
                                        "MyView.EndRender ----C-1-1 encodeFramefromRgb default called");
                                encodeFrameOk = VideoEncoder.encodeFramefromRgb565(outbuf);
                                DebugLog.logInfo("MyView", "Set encodeFrameIsNotEnded----7 = " + encodeFrameOk);
                                break;
                        }

                        frameCount++;
                        DebugLog.logInfo("JNIMsg",
                                "MyView.EndRender ----C-1-2 output_frameCnt =" + frameCount);
                        outputTime += 0.04f;
                        outputTime = StringUtils.roundTo(outputTime, 2, BigDecimal.ROUND_HALF_UP);
                        DebugLog.logInfo("JNIMsg",
                                "MyView.EndRender ----C-1-3 output_current_time2 =" + outputTime);
                        if (outputDuration > 0) {
                            // The percent is output milliseconds times 100 over total
                            // milliseconds: 3.2 s of 8 s gives 320000 / 8000 = 40.
                            int current = (int) (outputTime * 1000) * 100;
                            int total = (int) (outputDuration * 1000);
                            if (total > 0) {
                                try {
                                    int percent = current / total;
                                    progressHandler.sendEmptyMessage(percent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DebugLog.logError("EndRender", "Error by zero");
                                }
                            } else {
                                DebugLog.logError("EndRender_total", "total=zero==================");
                            }

                        }
                        // Keeps the index read next within renderFlags.
                        if (frameCount >= renderFlags.length) {
                            DebugLog.logError("JNIMsg", "output_frameCnt overflow");
                            break;
                        }
                        DebugLog.logInfo("JNIMsg", "MyView.EndRender ----C-1-4");
                    }
                }
            }

            DebugLog.logInfo("MyView", "MyView.EndRender ----D");
            // Filled here when the export began before any beginRender read the length.
            if (outputDuration == 0) {
                outputDuration = dataManager.getFxData().getPlaybackSpeed();
                DebugLog.logInfo("JNIMsg", "MyView.EndRender ----D-1 output_video_time:"
                        + outputDuration);
            }
            // Moves the renderer clock to the new output time, so the next frame is drawn 40 ms
            // later in project time.
            renderer.setCurrentTime(outputTime);

            DebugLog.logInfo("MyView", "MyView.EndRender ----E time:"
                    + time + " renderTime:" + renderer.getCurrentTime()
                    + " output_current_time:" + outputTime
                    + " output_video_time:" + outputDuration
            );
            // End reached: the software path closes the encoder, stops whichever decoder is in use
            // and starts the audio/video mux with the frame count; fast mode only stops decoding
            // and finishes. exportFinished then makes later callbacks return at once.
            if (outputTime >= outputDuration) {
                if (!FxConfig.useFastMode) {
                    DebugLog.logInfo("MyView", "MyView.EndRender ----E-1");
                    DebugLog.logInfo("JNIMsg", "VideoEncoder.endEncode called");
                    VideoEncoder.endEncode();
                    DebugLog.logInfo("JNIMsg", "VideoProvider AbortEncoding");
                    if (!FxConfig.useGpu) {
                        VideoProvider.AbortEncoding();
                    } else {
                        MediaPin.stopDecoder();
                    }
                    EditorStateHolder.finishExport();
                    DebugLog.logInfo("JNIMsg", "Start audio/video mux");
                    EditorStateHolder.exportVideo(appContext, outputPath, StoragePaths.getOutputFilePath(), frameCount, getOutputName());
                } else {
                    DebugLog.logInfo("MyView", "MyView.EndRender ----E-2");
                    DebugLog.logInfo("JNIMsg", "VideoProvider AbortEncoding");
                    if (!FxConfig.useGpu) {
                        VideoProvider.AbortEncoding();
                    } else {
                        MediaPin.stopDecoder();
                    }
                    EditorStateHolder.finishExport();
                }

                // exporting is lowered so a later export opens a new encoder file.
                exporting = false;
                exportFinished = true;
                beginOutPut = false;
            } else {
                // A failed encode or a stop request: every export flag is cleared, encoding and
                // decoding are aborted (fast mode also tells EncodeThread), the pins reset, the
                // player returns to preview at 0 and message 23 is posted.
                if (!encodeFrameOk || !encodeFrameIsNotEnded) {
                    outputMode = false;
                    outputStarted = beginOutPut = exportPending = outputFlag = false;
                    FxConfig.exportActive = false;
                    DebugLog.logInfo("MyView", "Set MyView.outPutMode----D = " + outputMode);
                    DebugLog.logInfo("JNIMsg", "VideoEncoder.endEncode called");
                    DebugLog.logInfo("MyView", "MyView.EndRender ----E-3");
                    if (!FxConfig.useFastMode) {
                        VideoEncoder.endEncode();
                        DebugLog.logInfo("JNIMsg", "VideoProvider AbortEncoding");
                        if (!FxConfig.useGpu) {
                            VideoProvider.AbortEncoding();
                        } else {
                            MediaPin.stopDecoder();
                        }
                        DebugLog.logInfo(null, "Crash MyView.EndRender ----E-4");
                    } else {
                        DebugLog.logInfo("JNIMsg", "VideoProvider AbortEncoding");
                        if (!FxConfig.useGpu) {
                            VideoProvider.AbortEncoding();
                        } else {
                            MediaPin.stopDecoder();
                        }
                        DebugLog.logInfo("JNIMsg", "EncodeThread.SetEncodingAbort");
                        EncodeThread.setEncodingAbort();
                        DebugLog.logInfo("MyView", "MyView.EndRender ----E-5");
                    }

                    DebugLog.logInfo("MyView", "MyView.EndRender ----E-6");

                    exporting = false;
                    DebugLog.logInfo("JNIMsg", "resetVideoFilePath");
                    MediaPin.resetVideoFilePath();
                    resetPlayState();
                    clearAVTimeStamps();
                    Message msg = new Message();
                    msg.what = 23;
                    mainHandler.sendMessage(msg);
                    DebugLog.logInfo("MyView", "MyView.EndRender ----E-7");
                }
            }

            DebugLog.logInfo("MyView", "MyView.EndRender ----F output_video_time:"
                    + outputDuration);
            // Percent as above, sent for every output frame; progressHandler throttles it.
            if (outputDuration > 0) {
                int current = (int) (outputTime * 1000) * 100;
                int total = (int) (outputDuration * 1000);
                if (total > 0) {
                    try {
                        int percent = current / total;
                        progressHandler.sendEmptyMessage(percent);
                    } catch (Exception e) {
                        DebugLog.logError("EndRender", "Error:total by zero");
                        e.printStackTrace();
                    }
                } else {
                    DebugLog.logError("EndRender_total", "total=zero=====================");
                }

            }

            DebugLog.logInfo("MyView", "MyView.EndRender ----G");

        }

        DebugLog.logInfo("MyView", "MyView.EndRender ----end~");
    }


    /**
     * Width and height of the clip whose span holds time, or {0, 0} when none does; the end is
     * exclusive, so at a boundary the next clip wins.
     */
    int[] getClipSize(float time) {
        int[] sizes = new int[]{0, 0};
        FxMediaDatabase data = dataManager.getFxData();
        if (data == null) {
            return sizes;
        }
        ArrayList<MediaClipEntity> clipList = data.getClipList();
        if (clipList != null && clipList.size() > 0) {
            for (MediaClipEntity clip : clipList) {
                if (time >= clip.gVideoClipStartTime
                        && time < clip.gVideoClipEndTime) {
                    sizes[0] = clip.width;
                    sizes[1] = clip.height;
                    break;
                }
            }
        }
        return sizes;
    }

    /**
     * Picks a short-side size by aspect ratio, orientation ignored: below 1.3 (1000 x 900 is 1.11)
     * gives lowWidth, below 1.7 (1280 x 960 is 1.33) gives lowHeight, otherwise (1920 x 1080 is
     * 1.78) lowShortSide.
     */
    private static int selectSizeClass(int width, int height) {
        float ratio = (width >= height) ?
                ((float) (width + 0.0) / (float) (height + 0.0)) : ((float) (height + 0.0) / (float) (width + 0.0));
        if (ratio < 1.3f)
            return FxConfig.lowWidth;
        else if (ratio < 1.7f)
            return FxConfig.lowHeight;
        return FxConfig.lowShortSide;
    }

    /**
     * Sets viewMaxWidth and viewMaxHeight: the requested size outside lockAspect mode or with
     * debugOverlay. Otherwise the short side becomes previewWidthHd P and the long side follows
     * the ratio rounded down to 8, so 1080 x 1920 (0.5625) gives P by P / 0.5625. Ratios beyond
     * previewWidthHd : exportWidthUhd fix the long side at exportWidthUhd instead.
     */
    private static void setViewSize(int desiredWidth, int desiredHeight) {
        if (!FxConfig.lockAspect || true == FxConfig.debugOverlay) {
            viewMaxWidth = desiredWidth;
            viewMaxHeight = desiredHeight;
            return;
        }
        float targetRatio, actualRatio;
        actualRatio = (float) (desiredWidth + 0.0) / (float) (desiredHeight + 0.0);
        targetRatio = (FxConfig.previewWidthHd + 0.0f)
                / (FxConfig.exportWidthUhd + 0.0f);
        if (actualRatio <= 1.0) {
            viewMaxWidth = FxConfig.previewWidthHd;
            viewMaxHeight = ((int) ((((float) (FxConfig.previewWidthHd + 0.0)) / actualRatio)) / 8) * 8;
        } else {
            viewMaxWidth = ((int) (((float) (FxConfig.previewWidthHd + 0.0)) * actualRatio)) / 8 * 8;
            viewMaxHeight = FxConfig.previewWidthHd;
        }
        if (actualRatio < 1.0 && actualRatio < targetRatio) {
            viewMaxHeight = FxConfig.exportWidthUhd;
            viewMaxWidth = ((int) ((FxConfig.exportWidthUhd + 0.0f) * actualRatio)) / 8 * 8;
        } else if (actualRatio > 1.0 && actualRatio > (1.0f / targetRatio)) {
            viewMaxWidth = FxConfig.exportWidthUhd;
            viewMaxHeight = ((int) ((FxConfig.exportWidthUhd + 0.0f) / actualRatio)) / 8 * 8;
        }
    }

    /**
     * Chooses the export size, filling outputWidth and outputHeight. The largest clip extent is
     * fitted to the view's aspect ratio, then capped by the view, the 720-class box and, for
     * quality 1, a size class. It is kept no larger than the largest input clip, rounded down to
     * 8, snapped near 360, 480, 640, 720p and 1080p, and to 16 in fast mode. Returns output width
     * and height, then the size of the clip with the most pixels.
     */
    public static int[] computeOutputSize(FxMediaDatabase videoList,
                                          int desiredWidth, int desiredHeight) {

        DebugLog.logInfo("JNIMsg", "MyView.getBestOutSize is called~ view_width:"
                + desiredWidth + " view_height:" + desiredHeight);
        // get screen attributes
        screenMaxWidth = VideoEditorApplication.screenWidth;
        screenMaxHeight = VideoEditorApplication.screenHeight;
        DebugLog.logInfo("JNIMsg", "ScreenMaxWidth:" + screenMaxWidth
                + " ScreenMaxHeight:" + screenMaxHeight);
        // compute desired view size
        setViewSize(desiredWidth, desiredHeight);

        int clipMaxWidth = 0;
        int clipMaxHeight = 0;
        int inputVideoWidth = 0;
        int inputVideoHeight = 0;

        try {
            // Aspect ratio of the view box from setViewSize, width over height.
            double aspect_ratio = ((float) (0.0 + DisplayConfig.viewMaxWidth) / (float) (0.0 + DisplayConfig.viewMaxHeight));
            DebugLog.logInfo("JNIMsg", "ViewMaxWidth:" + DisplayConfig.viewMaxWidth
                    + " ViewMaxHeight:" + DisplayConfig.viewMaxHeight
                    + " aspect_ratio:" + aspect_ratio);
            ArrayList<MediaClipEntity> clipList = videoList.getClipList();
            int clipnum = clipList.size();
            DebugLog.logInfo("JNIMsg", "clip totoal num = " + clipnum);

            for (int i = 0; i < clipnum; i++) {
                int clipw = clipList.get(i).width;
                int cliph = clipList.get(i).height;
                int clipr = clipList.get(i).rotation;
                FxClipType cliptype = clipList.get(i).type;
                DebugLog.logInfo("JNIMsg", " the " + i + "clip videoWidth = " + clipw
                        + "clip videoHeight = " + cliph);
                DebugLog.logInfo("JNIMsg", " the " + i + "clip rotation = " + clipr);
                // A clip rotated by 90 counts with its sides swapped: 1920 x 1080 at 90 adds 1080
                // wide and 1920 tall.
                if (clipr == 90 || clipr == -90) {

                    if (cliph > clipMaxWidth) {
                        clipMaxWidth = cliph;
                    }
                    if (clipw > clipMaxHeight) {
                        clipMaxHeight = clipw;
                    }

                } else {

                    if (clipw > clipMaxWidth) {
                        clipMaxWidth = clipw;
                    }
                    if (cliph > clipMaxHeight) {
                        clipMaxHeight = cliph;
                    }
                }

                // inputVideoWidth and inputVideoHeight follow the clip with the largest area,
                // unrotated.
                if (cliph * clipw > inputVideoWidth * inputVideoHeight) {
                    inputVideoWidth = clipw;
                    inputVideoHeight = cliph;
                }

            }

            DebugLog.logInfo("JNIMsg", " the input video max width ="
                    + inputVideoWidth + "max height = " + inputVideoHeight);

            // Clip maxima are rounded down to 8 before fitting.
            clipMaxWidth = clipMaxWidth / 8 * 8;
            clipMaxHeight = clipMaxHeight / 8 * 8;
            DebugLog.logInfo("JNIMsg", " the media clip max width =" + clipMaxWidth
                    + "max height = " + clipMaxHeight);

            // May turn fast mode off for very large inputs before the 16-pixel rounding below
            // tests it.
            checkHwLimit(inputVideoWidth, inputVideoHeight);

            // Sizes that keep the view ratio from each clip side: with ratio 0.5625 and 1080 x
            // 1920 maxima, 1920 x 0.5625 = 1080 wide and 1080 / 0.5625 = 1920 tall.
            int WidthMaintainAspect = (int) (clipMaxHeight * aspect_ratio) / 8 * 8;
            int HeightMaintainAspect = (int) (clipMaxWidth / aspect_ratio) / 8 * 8;

            DebugLog.logInfo("JNIMsg", " WidthMaintainAspect = "
                    + WidthMaintainAspect);
            DebugLog.logInfo("JNIMsg", " HeightMaintainAspect = "
                    + HeightMaintainAspect);

            // Keeps the clip width with its matching height unless the width already fits the
            // ratio, then keeps the clip height; the example above gives 1080 x 1920.
            int w = clipMaxWidth;
            int h = HeightMaintainAspect;
            if (clipMaxWidth <= WidthMaintainAspect) {
                if (clipMaxHeight > HeightMaintainAspect) {
                    w = WidthMaintainAspect;
                }
                h = clipMaxHeight;
            }

            // Too big for the view on either side: the view size is used instead.
            if (w <= DisplayConfig.viewMaxWidth && h <= DisplayConfig.viewMaxHeight) {
                outputWidth = w;
                outputHeight = h;
            } else {
                outputWidth = DisplayConfig.viewMaxWidth;
                outputHeight = DisplayConfig.viewMaxHeight;
            }

            int maxWidth = 0;
            int maxHeight = 0;
            // Box of the 720 class, oriented by the ratio.
            if (aspect_ratio <= 1.0) {
                maxWidth = FxConfig.shortSide720;
                maxHeight = FxConfig.longSide720;
            } else {
                maxWidth = FxConfig.longSide720;
                maxHeight = FxConfig.shortSide720;
            }

            int MaxWidthMaintainAspect = 0;
            int MaxHeightMaintainAspect = 0;

            // Ratio limits of that box, short over long and long over short.
            double minAspectRatio = ((float) (0.0 + FxConfig.shortSide720) / (float) (0.0 + FxConfig.longSide720));
            double maxAspectRatio = ((float) (0.0 + FxConfig.longSide720) / (float) (0.0 + FxConfig.shortSide720));

            DebugLog.logInfo("JNIMsg", " aspect_ratio = " + aspect_ratio);
            DebugLog.logInfo("JNIMsg", " min_aspect_ratio = " + minAspectRatio);
            DebugLog.logInfo("JNIMsg", " max_aspect_ratio = " + maxAspectRatio);

            // Largest size with the view ratio inside the box: a portrait ratio no narrower than
            // short/long keeps the short side and derives the height, a narrower one keeps the
            // long side; landscape mirrors this.
            if (aspect_ratio <= 1.0 && aspect_ratio >= minAspectRatio) {
                MaxWidthMaintainAspect = FxConfig.shortSide720;
                MaxHeightMaintainAspect = (int) (MaxWidthMaintainAspect / aspect_ratio) / 8 * 8;

            } else if (aspect_ratio <= 1.0 && aspect_ratio < minAspectRatio) {
                MaxHeightMaintainAspect = FxConfig.longSide720;
                MaxWidthMaintainAspect = (int) (MaxHeightMaintainAspect * aspect_ratio) / 8 * 8;

            } else if (aspect_ratio > 1.0 && aspect_ratio >= maxAspectRatio) {
                MaxWidthMaintainAspect = FxConfig.longSide720;
                MaxHeightMaintainAspect = (int) (MaxWidthMaintainAspect / aspect_ratio) / 8 * 8;

            } else if (aspect_ratio > 1.0 && aspect_ratio < maxAspectRatio) {
                MaxHeightMaintainAspect = FxConfig.shortSide720;
                MaxWidthMaintainAspect = (int) (MaxHeightMaintainAspect * aspect_ratio) / 8 * 8;

            }

            // The ratio-kept size is clamped into the box and becomes the new maximum.
            if (MaxWidthMaintainAspect > maxWidth) {
                MaxWidthMaintainAspect = maxWidth;
            }
            if (MaxHeightMaintainAspect > maxHeight) {
                MaxHeightMaintainAspect = maxHeight;
            }
            maxWidth = MaxWidthMaintainAspect;
            maxHeight = MaxHeightMaintainAspect;

            DebugLog.logInfo("JNIMsg", " MaxOutputWidthMaintainAspect = "
                    + MaxWidthMaintainAspect);
            DebugLog.logInfo("JNIMsg", " MaxOutputHeightMaintainAspect = "
                    + MaxHeightMaintainAspect);
            // Sides over the capped size are replaced by it.
            if (outputWidth > MaxWidthMaintainAspect) {
                if (outputHeight > MaxHeightMaintainAspect) {
                    outputWidth = maxWidth;
                    outputHeight = maxHeight;
                } else {
                    outputWidth = maxWidth;
                    outputHeight = MaxHeightMaintainAspect;
                }

            } else {
                if (outputHeight > MaxHeightMaintainAspect) {
                    outputWidth = MaxWidthMaintainAspect;
                    outputHeight = maxHeight;
                }

            }

            // Only for quality 1 is the short side cut to the size class and the long side scaled
            // by the same ratio: 720 x 1280 with a class size of 480 gives 480 x 853, then 480 x
            // 848 after the rounding below.
            int outPutQuality = selectSizeClass(outputWidth, outputHeight);
            DebugLog.logInfo("JNIMsg", "outPutQuality = " + outputQuality);

            if (outputQuality == 1) {

                if (outputWidth <= outputHeight) {
                    if (outputWidth > outPutQuality) {
                        double buf = (float) (0.0 + outputHeight)
                                / (float) (0.0 + outputWidth);
                        outputWidth = outPutQuality;
                        outputHeight = (int) (outputWidth * buf);

                    }

                } else {
                    if (outputHeight > outPutQuality) {
                        double buf = (float) (0.0 + outputWidth)
                                / (float) (0.0 + outputHeight);
                        outputHeight = outPutQuality;
                        outputWidth = (int) (outputHeight * buf);

                    }
                }
            }

            // Both sides down to a multiple of 8, e.g. 853 to 848.
            outputWidth = outputWidth / 8 * 8;
            outputHeight = outputHeight / 8 * 8;

        } catch (Exception e) {
            // force width and height to 8 boundary
            outputWidth = DisplayConfig.viewMaxWidth / 8 * 8;
            // A failure above, such as a null project, falls back to the view box.
            outputHeight = DisplayConfig.viewMaxHeight / 8 * 8;
        }


        // Never larger than the input: when the long side exceeds the largest input side it is cut
        // to that side and the other scaled to match, both rounded to 8, so 1280 x 720 with a 960
        // x 540 input gives 960 x 536. Square outputs are left alone.
        if (inputVideoWidth > 0 && inputVideoHeight > 0
                && Math.max(outputWidth, outputHeight) > Math.max(inputVideoWidth, inputVideoHeight)) {
            if (outputWidth > outputHeight) {
                outputHeight = outputHeight * Math.max(inputVideoWidth, inputVideoHeight) / outputWidth;
                // force width and height to 8 boundary
                outputHeight = outputHeight / 8 * 8;
                outputWidth = Math.max(inputVideoWidth, inputVideoHeight);
                // force width and height to 8 boundary
                outputWidth = outputWidth / 8 * 8;
            } else if (outputHeight > outputWidth) {
                outputWidth = outputWidth * Math.max(inputVideoWidth, inputVideoHeight) / outputHeight;
                // force width and height to 8 boundary
                outputWidth = outputWidth / 8 * 8;
                outputHeight = Math.max(inputVideoWidth, inputVideoHeight);
                // force width and height to 8 boundary
                outputHeight = outputHeight / 8 * 8;
            }
            DebugLog.logInfo("JNIMsg", "max(outputWidth, outputHeight) > max(maxInputVideoWidth, maxInputVideoHeight)"
                    + "the video output is adjusted by outputWidth =" + outputWidth + "outputHeight = " + outputHeight);
        }

        // snap sizes close to standard resolutions
        if (outputWidth < outputHeight) {
            if (Math.abs(outputWidth - 360) <= 16) {
                outputWidth = 360;
            } else if (Math.abs(outputWidth - 480) <= 16) {
                outputWidth = 480;
            }
        } else if (outputHeight < outputWidth) {
            if (Math.abs(outputHeight - 360) <= 16) {
                outputHeight = 360;
            } else if (Math.abs(outputHeight - 480) <= 16) {
                outputHeight = 480;
            }
        } else {// square
            if (Math.abs(outputWidth - 360) <= 16) {
                outputWidth = 360;
                outputHeight = 360;
            } else if (Math.abs(outputWidth - 480) <= 16) {
                outputWidth = 480;
                outputHeight = 480;
            }
        }

        // Whole-size snaps apply only when the requested view is at least that big: 360 x 648 with
        // a 720 x 1280 request becomes 360 x 640.
        if (Math.abs(outputWidth - 360) <= 16
                && Math.abs(outputHeight - 640) <= 16
                && desiredWidth >= 360
                && desiredHeight >= 640) {
            outputWidth = 360;
            outputHeight = 640;
        } else if (Math.abs(outputHeight - 360) <= 16
                && Math.abs(outputWidth - 640) <= 16
                && desiredWidth >= 640
                && desiredHeight >= 360) {
            outputWidth = 640;
            outputHeight = 360;
        }
        if (Math.abs(outputWidth - 480) <= 16
                && Math.abs(outputHeight - 640) <= 16
                && desiredWidth >= 480
                && desiredHeight >= 640) {
            outputWidth = 480;
            outputHeight = 640;
        } else if (Math.abs(outputHeight - 480) <= 16
                && Math.abs(outputWidth - 640) <= 16
                && desiredWidth >= 640
                && desiredHeight >= 480) {
            outputWidth = 640;
            outputHeight = 480;
        }

        if (Math.abs(outputWidth - 720) <= 16
                && Math.abs(outputHeight - 1280) <= 16
                && desiredWidth >= 720
                && desiredHeight >= 1280) {
            outputWidth = 720;
            outputHeight = 1280;
        } else if (Math.abs(outputHeight - 720) <= 16
                && Math.abs(outputWidth - 1280) <= 16
                && desiredWidth >= 1280
                && desiredHeight >= 720) {
            outputWidth = 1280;
            outputHeight = 720;
        }

        // The view box is the final cap, rounded down to 8.
        if (outputWidth > viewMaxWidth) {
            outputWidth = viewMaxWidth / 8 * 8;
        }
        if (outputHeight > viewMaxHeight) {
            outputHeight = viewMaxHeight / 8 * 8;
        }

        // Fast mode rounds both sides down to 16, e.g. 1080 to 1072.
        if (FxConfig.useFastMode) {
            outputWidth = outputWidth / 16 * 16;
            outputHeight = outputHeight / 16 * 16;
        }

        // This snap runs after the 16 rounding, so a fast-mode 1072 x 1920 with a large enough
        // request returns to 1080 x 1920.
        if (Math.abs(outputWidth - 1080) <= 16
                && Math.abs(outputHeight - 1920) <= 16
                && desiredWidth >= 1080
                && desiredHeight >= 1920) {
            outputWidth = 1080;
            outputHeight = 1920;
        } else if (Math.abs(outputHeight - 1080) <= 16
                && Math.abs(outputWidth - 1920) <= 16
                && desiredWidth >= 1920
                && desiredHeight >= 1080) {
            outputWidth = 1920;
            outputHeight = 1080;
        }

        DebugLog.logInfo("JNIMsg", " the video output is set by outputWidth =" + outputWidth + "outputHeight = " + outputHeight);

        return new int[]{outputWidth, outputHeight, inputVideoWidth, inputVideoHeight};
    }

    /**
     * Computes the export size, allocates the encoder buffer when needed, records the scale from
     * the requested size, and sets the renderer's output size and encodeWidth and encodeHeight;
     * outWidth and outHeight copy the static results.
     */
    public void configureOutput(int w, int h) {
        final int[] val = computeOutputSize(mediaDatabase, w, h);
        // The buffer is allocated for software encoding, or in fast mode while the encoder is not
        // ready. Software uses the larger of output and input area times 3 / 2, e.g. 1280 x 720
        // gives 1382400 bytes; fast mode uses EditorStateHolder.bufferSize times 3 / 2.
        if (!FxConfig.useFastMode || !EditorStateHolder.isEncoderReady()) {
            DebugLog.logInfo("JNIMsg", "VideoEncoder.AllocEncodingBuffer begin");
            if (!FxConfig.useFastMode) {
                if (val[0] * val[1] >= val[2] * val[3]) {
                    VideoEncoder.AllocEncodingBuffer(val[0] * val[1] * 3 / 2);
                } else {
                    VideoEncoder.AllocEncodingBuffer(val[2] * val[3] * 3 / 2);
                }
            } else {
                DebugLog.logInfo("JNIMsg", "VideoEncoder.AllocEncodingBuffer size = "
                        + EditorStateHolder.bufferSize);
                VideoEncoder.AllocEncodingBuffer(EditorStateHolder.bufferSize * 3 / 2);
            }
        }
        widthScale = (float) (val[0] + 0.0) / w;
        heightScale = (float) (val[1] + 0.0) / h;
        // With useCache the renderer draws a square of the shorter side, e.g. 720 x 720 for 1280 x
        // 720.
        if (!FxConfig.useCache) {
            renderer.setOutputSize(val[0], val[1]);
        } else {
            renderer.setOutputSize(Math.min(val[0], val[1]), Math.min(val[0], val[1]));
        }
        // encodeWidth and encodeHeight keep the computed size even when useCache makes the
        // renderer square.
        encodeWidth = val[0];
        encodeHeight = val[1];
        outWidth = outputWidth;
        outHeight = outputHeight;
    }

    public static void setOutputQuality(int qualityType) {
        outputQuality = qualityType;
    }


    /**
     * Starts an export of w x h at the given quality, unless all four shared flags are already
     * set. It resets the pins and renderer clock, switches the renderer to output mode, sizes the
     * output, pauses the renderer, zeroes the counters, sizes the frame flags from the built track
     * and enters outputMode last. Fast mode starts an EncodeThread; with GPU decoding as well, a
     * thread also prepares and runs the audio/video mux.
     */
    public void beginOutput(int outPutQuality, int w, int h) {
        DebugLog.logInfo("MyView", "BeginOutput is begin~ "
                + "outPutQuality:" + outPutQuality + " exportWidth:" + w + " exportHeight" + h);
        if (!outputStarted || !exportPending || !outputFlag) {
            outputStarted = beginOutPut = exportPending = outputFlag = true;
            encodeFrameIsNotEnded = true;
            warmupCount = 0;
            setOutputQuality(outPutQuality);
            // The background view writes its pixels into the shared outputBuffer during export.
            if (FxConfig.lockAspect) {
                this.backgroundView.setBuffer(outputBuffer);
            }
            MediaPin.resetVideoFilePath();
            DebugLog.logInfo("ClearVideoPath", "MyView.BeginOutput kk");
            // The export starts from time 0.
            renderer.setCurrentTime(0);
            FxRenderer.setRenderMode(RenderMode.Output);
            MediaPin.resetVideoFilePath();
            configureOutput(w, h);
            lockRender();
            renderer.pause();
            // progressBase 0 makes progressHandler restart its clock; frameCount, outputDuration
            // and outputTime restart too, and the length is read again on the first frame.
            progressBase = 0;
            frameCount = 0;
            outputDuration = 0;
            outputTime = 0.0f;

            FxEffect[] allTypes = {FxManager.getFx(appContext, 0),
                    FxManager.getFx(appContext, 1),
                    FxManager.getFx(appContext, 2),
                    FxManager.getFx(appContext, 1006),
                    FxManager.getFx(appContext, 8),
                    FxManager.getFx(appContext, 10),
                    FxManager.getFx(appContext, 11),
                    FxManager.getFx(appContext, 6),
                    FxManager.getFx(appContext, 7),
                    FxManager.getFx(appContext, 9),
                    FxManager.getFx(appContext, 4)};
            // The frame flags need the track to be built; with no track renderFlags keeps its
            // previous value.
            initRenderFlags(allTypes);
            frameCount = 0;
            EditorStateHolder.resetClipCounters();
            outputMode = true;
            DebugLog.logInfo("MyView", "Set MyView.outPutMode----C = " + outputMode);
            FxFrame.spareCounter = 0;
            exportOffset = 0;
            exportIndex = 0;

            // The thread gets 25 fps, the encode size and the output name, and reports to
            // mainHandler.
            if (FxConfig.useFastMode) {
                DebugLog.logInfo("MyView", "hw encode begin!!!");
                EncodeThread encodeThread = new EncodeThread(
                        renderer);
                encodeThread.setFrameRate(25.0f);
                encodeThread.setSize(encodeWidth, encodeHeight);
                encodeThread.setHandler(mainHandler);
                encodeThread.setOutputPath(outputName);
                new Thread(encodeThread).start();
            }
            EditorStateHolder.exportReady = false;
            // rotateEnabled is off for the export and turned back on by the mux thread when it
            // starts.
            FxConfig.rotateEnabled = false;
            // exportReady stays false until the mux thread sets it; muxAudioVideo runs only if
            // buildPreMuxInfo left muxOk false.
            if (FxConfig.useGpu && FxConfig.useFastMode) {
                EditorStateHolder.muxOk = false;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FxConfig.rotateEnabled = true;
                        EditorStateHolder.buildPreMuxInfo(appContext, StoragePaths.getTempVideoPath(), StoragePaths.getOutputFilePath(), frameCount, getOutputName());
                        if (!EditorStateHolder.muxOk) {
                            EditorStateHolder.muxAudioVideo(appContext, StoragePaths.getTempVideoPath(), StoragePaths.getOutputFilePath(), frameCount, getOutputName());
                        }
                        EditorStateHolder.exportReady = true;
                    }
                });
                thread.start();
            }

            DebugLog.logInfo("MyView", "BeginOutput is end~");

        }

    }

    /**
     * Back to preview at time 0, then the renderer resumes; resumePlayback uses it when an export
     * was running.
     */
    public void resetAndResume() {
        resetPlayState();
        renderer.resume();
    }

    /**
     * Clears every export flag and exportFinished, returns the renderer to preview mode, stops the
     * static video player and the renderer, seeks to 0 and makes the pins reopen their video.
     */
    public void resetPlayState() {
        DebugLog.logInfo("ClearVideoPath", "MyView.resetPlayState");
        outputMode = false;
        outputStarted = beginOutPut = exportPending = outputFlag = false;
        DebugLog.logInfo("MyView", "Set MyView.outPutMode----F = " + outputMode);
        exportFinished = false;
        FxRenderer.setRenderMode(RenderMode.Preview);
        MediaPin.stopVideoStatic();
        stopPlayback();
        seekTo(0);
        MediaPin.resetVideoFilePath();
    }

    public void setLastRenderTime(float lastRenderTime) {
        this.lastRenderTime = lastRenderTime;
    }

    /**
     * Negative times and a missing renderer are ignored; a seek to 0 also resets lastRenderTime so
     * reports restart from the beginning.
     */
    public void seekTo(float time) {
        if (time >= 0 && renderer != null) {
            seekTime = time;
            renderer.setCurrentTime(time);
            syncPending = true;
            if (time == 0) {
                setLastRenderTime(0);
            }
        }
    }

    public float getCurrentTime() {
        return null != renderer ? renderer.getCurrentTime() : 0;
    }

    /**
     * During an export, resuming means leaving it: the state is reset to preview first.
     */
    public void resumePlayback() {
        if (renderer != null) {
            if (outputMode) {
                resetAndResume();
            } else {
                renderer.resume();
            }
        }
    }

    public void pausePlayback() {
        if (renderer != null) {
            renderer.pause();
        }
    }

    public void stopPlayback() {
        if (renderer != null) {
            renderer.reset();
        }
    }

    /**
     * Without a renderer the player counts as neither paused nor playing.
     */
    public boolean isPaused() {
        return renderer != null ? renderer.isPaused() : false;
    }

    public boolean isPlaying() {
        return renderer != null ? renderer.isPlaying() : false;
    }

    /**
     * Allocates one flag per 40 ms of the track's latest end time, plus 10, all true: a 10 s track
     * gives 250 + 10 = 260 flags.
     */
    void initRenderFlags(FxEffect[] fx) {
        VideoTrack videoTrack = getVideoTrack();
        if (videoTrack != null) {
            // one flag per 40 ms frame, plus a margin
            int flagCount = (int) (videoTrack.getMaxEndTime() / 0.04f) + 10;
            renderFlags = new boolean[flagCount];
            for (int i = 0; i < flagCount; i++) {
                renderFlags[i] = true;
            }
        }
    }

    public void playVideoStatic() {
        MediaPin.playVideoStaticForce();
    }

    public void pauseVideoStatic() {
        MediaPin.pauseVideoStatic();
    }

    public void stopVideoStatic() {
        MediaPin.stopVideoStatic();
    }

    public int getVideoTimeStatic() {
        DebugLog.logInfo("MyView", "MyView.getVideoTimeStatic");
        return MediaPin.getVideoTimeStatic();
    }

    /**
     * Negative times are ignored; the static player is sent 10 ms past the request while
     * lastSeekTime keeps the request itself.
     */
    public void seekVideo(int msec) {
        DebugLog.logInfo("MyView", "MyView.seekVideo time:" + msec);
        if (msec >= 0) {
            lastSeekTime = msec;
            MediaPin.seekVideoStatic(10 + msec);
        }
    }


    /**
     * Only in preview; during an export the pins keep their open video.
     */
    public void resetVideoFilePath() {
        if (!outputMode) {
            DebugLog.logInfo("ClearVideoPath", "MyView.resetVideoFilePath");
            MediaPin.resetVideoFilePath();
        }
    }

    /**
     * Posts message 26 with the flag under "state"; needs mainHandler to be set.
     */
    public static void onVideoPrepared(boolean relase) {
        DebugLog.logInfo("VIDEOCONTROL", "onVideoPrepared");
        Message msg = new Message();
        msg.what = 26;
        Bundle b = new Bundle();
        b.putBoolean("state", relase);
        msg.setData(b);
        mainHandler.sendMessage(msg);
    }

    /**
     * Posts message 27 with the position reached when it is 0 or differs from lastSeekTime; after
     * seekVideo(1000) a landing near 1010 is reported, since only exactly 1000 is not. A failed
     * position read counts as 0 and is reported.
     */
    public static void onVideoSeekComplete(MediaPlayer mp) {
        if (mp != null) {
            int timeAfterSeek = 0;
            try {
                timeAfterSeek = mp.getCurrentPosition();
            } catch (Exception e) {
            }
            DebugLog.logInfo("Seek", "onVideoSeekComplete lastSeekTime:"
                    + lastSeekTime + ",timeAfterSeek:" + timeAfterSeek);
            if (timeAfterSeek == 0 || timeAfterSeek != lastSeekTime) {
                DebugLog.logInfo("Seek", "onVideoSeekComplete new time" + timeAfterSeek);
                Message msg = new Message();
                Bundle b = new Bundle();
                msg.what = 27;
                b.putInt("cur_time_seek_complete", timeAfterSeek);
                msg.setData(b);
                mainHandler.sendMessage(msg);
            }
        }

    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    // ---- The editor screens' names for the calls above ----

    // The play mode as the screens set and read it: 1 after their data is reset, -1 once the
    // preview plays or is dragged, 7 while a voice is recorded (videos stay muted), 2 to pause at
    // the end.
    public int getPlayMode() {
        return playMode;
    }

    public void setPlayState(int mode) {
        setPlayMode(mode);
    }

    /**
     * The export screens' set-up: the play mode. Their second argument leaves initAll, the camera
     * screen's build, alone, so the export builds the clips as its resetData asks.
     */
    public void setPlayState(int mode, int initAll) {
        setPlayMode(mode);
    }

    public void setState(int mode) {
        setPlayMode(mode);
    }

    public int getState() {
        return playMode;
    }

    /**
     * Every setter in this run stores into the same playMode field and every getter reads it back,
     * so the last screen to set it decides.
     */
    public void setDisplayMode(int mode) {
        setPlayMode(mode);
    }

    public int getDisplayMode() {
        return playMode;
    }

    public void setRefreshMode(int mode) {
        setPlayMode(mode);
    }

    public void setRenderMode(int mode) {
        setPlayMode(mode);
    }

    public void setClipMode(int mode) {
        setPlayMode(mode);
    }

    public void setTrackIndex(int mode) {
        setPlayMode(mode);
    }

    public int getTrackIndex() {
        return playMode;
    }

    public void setSeekIndex(int mode) {
        setPlayMode(mode);
    }

    public int getSeekIndex() {
        return playMode;
    }

    public void setPendingSeekIndex(int mode) {
        setPlayMode(mode);
    }

    public int getPendingSeekIndex() {
        return playMode;
    }

    /**
     * The screens' onPause/onResume: the GL view shown stops or goes on drawing.
     */
    public void setActive(boolean active) {
        if (surfaceView != null) {
            if (active) {
                surfaceView.onResume();
            } else {
                surfaceView.onPause();
            }
        }
        if (backgroundView != null) {
            if (active) {
                backgroundView.onResume();
            } else {
                backgroundView.onPause();
            }
        }
    }

    public void setRenderEnabled(boolean enabled) {
        setActive(enabled);
    }

    public void setRenderActive(boolean active) {
        setActive(active);
    }

    public void setRendering(boolean rendering) {
        setActive(rendering);
    }

    /**
     * Only sets the flag; the next beginRender resets it through isFxReady.
     */
    public void setBlocked(boolean blocked) {
        renderBlocked = blocked;
    }

    public void setDragging(boolean dragging) {
        setSeekMoving(dragging);
    }

    /**
     * Also decides whether progressHandler may latch completion at 100%.
     */
    public void setExporting(boolean exporting) {
        this.exporting = exporting;
    }

    /**
     * Clips' own video sound plays only while the voice screen is idle (not recording).
     */
    public void setIdle(boolean idle) {
        setAudioEnabled(idle);
    }

    public void setPreviewEnabled(boolean enabled) {
        setAudioEnabled(enabled);
    }

    public void setOutputEnabled(boolean enabled) {
        setVolumeEnabled(enabled);
    }

    // The static video player's clock follows the render clock: paused with it, started again
    // with it.
    public void pauseTimer() {
        pauseVideoStatic();
    }

    public void pauseRender() {
        pauseVideoStatic();
    }

    public void stopRenderLoop() {
        pauseVideoStatic();
    }

    public void stopSound() {
        pauseVideoStatic();
    }

    public void stopTimer() {
        pauseVideoStatic();
    }

    public void suspend() {
        pauseVideoStatic();
    }

    public void startTimer() {
        playVideoStatic();
    }

    public void resumeRender() {
        playVideoStatic();
    }

    /**
     * pauseRendering and stopForExport pause the renderer's clock, unlike pauseRender above, which
     * pauses only the static video player.
     */
    public void pauseRendering() {
        pausePlayback();
    }

    public void stopForExport() {
        pausePlayback();
    }

    /**
     * Same as beginOutput; it does nothing while an export already holds all four flags.
     */
    public void startExport(int outPutQuality, int w, int h) {
        beginOutput(outPutQuality, w, h);
    }

    public View getRenderInfo() {
        return getView();
    }

    public static void setPreviewQuality(int qualityType) {
        setOutputQuality(qualityType);
    }

    /**
     * Same computation, including its writes to the static output and view sizes.
     */
    public static int[] computeDisplaySize(FxMediaDatabase videoList, int desiredWidth, int desiredHeight) {
        return computeOutputSize(videoList, desiredWidth, desiredHeight);
    }

    // An image clip follows: the video frames left in the pins' targets are cleared before the
    // next frame.
    public void clearVideo() {
        requestClearBuffers();
    }

    public void refreshFrame() {
        requestClearBuffers();
    }

    public void refreshImage() {
        requestClearBuffers();
    }

    public void resetTransition() {
        requestClearBuffers();
    }

    public void resetToImage() {
        requestClearBuffers();
    }

    public void showFirstFrame() {
        requestClearBuffers();
    }

    // A video clip follows: the pins load its file again.
    public void refreshVideo() {
        resetVideoFilePath();
    }

    public void refreshVideoFrame() {
        resetVideoFilePath();
    }

    public void refreshRender() {
        resetVideoFilePath();
    }

    /**
     * Releases MediaPin's static media player.
     */
    public void releaseVideo() {
        MediaPin.releaseMediaPlayer();
    }

    /**
     * True until MediaPin reports the player prepared.
     */
    public boolean isVideoLoading() {
        return !MediaPin.isVideoOnPrepared;
    }

    public int getVideoPosition() {
        return MediaPin.getVideoPosition();
    }

    public void reset() {
        stopPlayback();
    }

    public void resetToStart() {
        seekTo(0);
    }

    // After an export is discarded or the clips change: back to preview from the start.
    public void restart() {
        resetPlayState();
    }

    public void setProgress(float time) {
        seekTo(time);
    }

    /**
     * This float overload seeks the timeline in seconds; the int overload below seeks the video
     * player in milliseconds, so a call with an int argument reaches seekVideo.
     */
    public void setStartTime(float time) {
        seekTo(time);
    }

    // Trim start times in ms: the static video player seeks there.
    public void setStartTime(int msec) {
        seekVideo(msec);
    }

    public void setTrimStart(int msec) {
        seekVideo(msec);
    }

    public void setPlayStartTime(int msec) {
        seekVideo(msec);
    }

    public void setTrackRange(int start, int end) {
        setRenderRange(start, end);
    }

    public boolean isInitRunning() {
        return initRunning;
    }

    /**
     * Overrides the guard directly; raising it blocks initData and initDataPartial until it is
     * lowered.
     */
    public void setInitRunning(boolean initRunning) {
        this.initRunning = initRunning;
    }


    public void setVolumeEnabled(boolean volumeEnabled) {
        this.volumeEnabled = volumeEnabled;
    }

    /**
     * Same lazy fill as in beginRender, including message 4 with the length.
     */
    public float getTotalOutputTime() {
        if (outputDuration == 0) {
            outputDuration = dataManager.getFxData().getPlaybackSpeed();
            Message msg = new Message();
            msg.what = 4;
            msg.obj = outputDuration;
            mainHandler.sendMessage(msg);
        }
        DebugLog.logInfo("MyView", "getTotalOutPutTime output_video_time:"
                + outputDuration);

        return outputDuration;
    }

    /**
     * Clears isVideosMute when any music, voice or sound exists. If still muted and the project is
     * a single video clip with no trim at either end, its trim end is set to its duration. Each
     * change refreshes EditorStateHolder.
     */
    public void checkVideoMute() {
        if (mediaDatabase.isVideosMute) {
            if ((mediaDatabase.getMusicList() != null && mediaDatabase.getMusicList().size() > 0) ||
                    (mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() > 0) ||
                    (mediaDatabase.getFxSoundList() != null && mediaDatabase.getFxSoundList().size() > 0)) {
                mediaDatabase.isVideosMute = false;
                //更新编辑器状态
                EditorStateHolder.init(mediaDatabase, mainHandler);
            }

            if (mediaDatabase.isVideosMute && mediaDatabase.getClipList().size() == 1) {
                MediaClipEntity entity = mediaDatabase.getClipList().get(0);
                if (entity.type == FxClipType.Video && entity.trimStartTime == 0 && entity.trimEndTime == 0) {
                    entity.trimEndTime = entity.duration;
                    //更新编辑器状态
                    EditorStateHolder.init(mediaDatabase, mainHandler);
                }

            }

        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * progress sent from endRender is handled on that thread, at most one message per 150 ms.
     * Values outside 0 to 100 are dropped.
     */
    Handler progressHandler = new Handler() {
        // startTime marks the first progress message of the export; complete latches once 100% is
        // forwarded with no encode running; progress is the last percent forwarded; lastTime the
        // last handled message.
        long startTime = 0;
        boolean complete = false;
        int progress = 0;
        long lastTime = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what > 100 || msg.what < 0) {
                return;
            }

            long curTime = TimeUtil.now();

            // handle at most one progress update every 150 ms
            if (curTime - lastTime > 150 || (msg.what == 100 && msg.what == 0)) {
                lastTime = curTime;
            } else {
                return;
            }

            // progressBase 0 marks a new export: the clock and latches restart and the base goes
            // to 1.
            if (progressBase == 0) {
                startTime = TimeUtil.now();
                progressBase = 1;
                complete = false;
                progress = 0;
            }

            if (!complete) {
                // Statistics are computed with isAudioOn or hasPaidAccess; the debug toast is
                // shown only with isAudioOn.
                if (FxConfig.isAudioOn(appContext) || FxConfig.hasPaidAccess(appContext)) {
                    // Wall seconds per output second, rounded up to two decimals: 30 s spent on 10
                    // s of output gives 3.0, and 0 before the first frame.
                    playbackRate = StringUtils.roundTo((outputTime != 0) ? (TimeUtil.now() - startTime) / (1000 * outputTime) : 0, 2, BigDecimal.ROUND_UP);
                    passTime = (TimeUtil.now() - startTime) / 1000;
                    encodeRate = exportRate = playbackRate;
                    encodePassTime = passTime;

                    int[] size = getClipSize(renderer.getCurrentTime());

                    String additon;
                    int storageType;
                    // Storage type 2 when external storage exists, else 1; its free size goes into
                    // the debug text.
                    if (VideoEditorApplication.hasExternalStorage()) {
                        additon = "\nRomType:Internal Storage" + "\nRomType:External Storage";
                        storageType = 2;
                    } else {
                        additon = "\nRomType:Internal Storage";
                        storageType = 1;
                    }

                    String displayText;
                    try {
                        long freeSize = Tools.getAvailableStorageSize(storageType);
                        // The time shown is the output time, less one 0.04 step when it has passed
                        // the length.
                        displayText = "progress:" + msg.what + "/100" + "\n" +
                                "Time/totalTime:" + StringUtils.roundTo(outputTime > outputDuration ? outputTime - 0.04f : outputTime, 2, BigDecimal.ROUND_UP) +
                                "/" + StringUtils.roundTo(outputDuration, 2, BigDecimal.ROUND_UP) +
                                "\npassTime:" + passTime + "\n" +
                                "rate:" + "1-" + playbackRate + "\n" + "frameCnt:" + frameCount + "\n" +
                                "phoneScreen[w*h]:" + screenMaxWidth + "*" + screenMaxHeight + "\n" +
                                "openGLView[w*h]:" + viewMaxWidth + "*" + viewMaxHeight + "\n" +
                                "outputVideo[w*h]:" + outputWidth + "*" + outputHeight + "\n" +
                                "clip[w*h]:" + size[0] + "*" + size[1] + "\n" +
                                "RamAvaiMem:" + DeviceInfo.getAvailMemoryText(appContext) + additon + "\n" +
                                "RomFreeSize:" + FileUtils.bytesToUnit(freeSize, 1073741824L) + "\n" +
                                "videoDecFmtIsRGB24OrNot:" + GLState.videoDecFmtIsRGB24OrNot + "\n" +
                                "isHardWareEncode:" + FxConfig.useFastMode + "\n" +
                                "isHardWareDecode:" + FxConfig.useGpu + "\n" +
                                "videoMatrixIsNormalOrNot:" + FxConfig.muteAudio + ":" + FxConfig.selectedIndex;
                    } catch (Exception e) {
                        e.printStackTrace();
                        displayText = "";
                    }

                    if (FxConfig.isAudioOn(appContext)) {
                        ResourceToastHelper.showWithGravity(displayText, Gravity.BOTTOM);
                    }
                    DebugLog.logInfo("MyView", displayText);
                }

                DebugLog.logInfo("MyView", "lastProgress:" + progress + " msg.what:" + msg.what);
                // Only a change of percent is forwarded, as message 22 with state 0 and the
                // percent; the first 100 reached while not exporting also latches complete, after
                // which this export sends no more.
                if (progress != msg.what) {
                    progress = msg.what;

                    if (msg.what == 100 && !complete && !exporting) {
                        complete = true;
                        Message msg2 = Message.obtain();
                        Bundle b = new Bundle();
                        msg2.what = 22;
                        b.putInt("state", 0);
                        b.putInt("progress", msg.what);
                        msg2.setData(b);
                        mainHandler.sendMessage(msg2);
                    } else {
                        Message msg2 = Message.obtain();
                        Bundle b = new Bundle();
                        msg2.what = 22;
                        b.putInt("state", 0);
                        b.putInt("progress", msg.what);
                        msg2.setData(b);
                        mainHandler.sendMessage(msg2);
                    }

                }

            }
        }
    };

}
