/*
 * Holds the effects engine's settings, mostly as public static fields that any code reads and
 * writes directly, so the whole process shares one copy with no locking. Fields whose initializers
 * name other fields copy those values once, when the class is first loaded, in declaration order.
 * The methods gate the debug flag on Tools.isDebuggable and keep the cache level positive. They
 * also size cached pictures from the device tier and the screen, and persist two values: the rate
 * control id through VideoEditorPrefs and the export-details switch in the "fx_config"
 * SharedPreferences file.
 */
package hl.productor.fxlib;

import android.content.Context;

import com.calretor.logcat.LogcatHelper;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.slideshow.activity.ConfigTransActivity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.activity.Tools;

public class FxConfig {
    public static boolean initialized;
    public static int qualityLevel = 2;
    public static int exportHeightUhd = 2176;
    public static int exportWidthUhd = 3840;
    public static int widthAligned = 1088;
    public static int shortSide720 = 720;
    public static int longSide720 = 1280;
    public static int fullHdShort = 1088;
    public static int fullHdLong = 1920;
    public static int lowWidth = 480;
    public static int lowHeight = 480;
    public static int lowShortSide = 360;
    /**
     * The last valid index into ConfigTransActivity.transitionTypes, e.g. 3 for four entries, or
     * -1 if the array is empty; because it reads that array, loading FxConfig first initializes
     * ConfigTransActivity's static fields.
     */
    public static final int maxTransIndex = ConfigTransActivity.transitionTypes.length - 1;
    public static boolean useGpu = true;
    public static boolean flipHorizontal = false;
    public static boolean keepAlpha = true;
    public static float speedFactor = 0.0F;
    public static float volumeLevel = 0.0F;
    public static float fadeLevel = 0.0F;
    public static boolean smoothing = false;
    /**
     * Starts at 1 and is written only by setCacheLevel, which rejects values below 1, so it stays
     * at 1 or more.
     */
    private static int cacheLevel = 1;
    public static boolean paused = false;
    /**
     * Defaults to true, but isDebugMode reports it and setDebugMode changes it only while
     * Tools.isDebuggable(context) is true.
     */
    private static boolean debugMode = true;
    public static boolean trimmed = false;
    public static boolean audioEnabled = true;
    public static boolean hardwareEncode = false;
    /**
     * Takes hardwareEncode's value, false, once at class load; later writes to either field leave
     * the other unchanged.
     */
    public static boolean hardwareDecode = FxConfig.hardwareEncode;
    public static boolean invertColors = false;
    public static boolean mirrorVertical = false;
    public static boolean rotateEnabled = false;
    public static boolean hasWatermark = false;
    public static boolean needsRestart = false;
    public static boolean dirty = false;
    public static boolean checked = false;
    public static boolean autoFit = true;
    public static boolean cropEnabled = true;
    public static int renderMode = 0;
    public static boolean exporting = false;
    public static boolean previewEnabled = true;
    public static boolean filterEnabled = true;
    public static int encoderType = 0;
    public static boolean transitionEnabled = true;
    public static int retryCount = 3;
    public static boolean lowMemoryMode = false;
    public static int bitrateScale = 50;
    public static int qualityPreset = 9;
    public static boolean fadeInEnabled = true;
    public static boolean fadeOutEnabled = true;
    public static boolean loopPlayback = false;
    public static boolean muteAudio = false;
    public static boolean reverseVideo = false;
    public static int forcedOrientation = -1;
    public static boolean softwareFallback = false;
    public static boolean syncAudio = true;
    public static int bufferSize = 256;
    public static float bitrateFactor = 1.1F;
    public static boolean cacheEnabled = true;
    public static boolean themeEnabled = true;
    public static int exportMode = 0;
    /**
     * Same numbers as exportHeightUhd and exportWidthUhd but set from separate literals, so
     * changing one pair leaves the other as it was.
     */
    public static int maxEncodeHeight = 2176;
    public static int maxEncodeWidth = 3840;
    public static boolean forceSoftwareEncode = false;
    public static int exportWidth = 0;
    public static int exportHeight = 0;
    public static boolean antiAlias = true;
    public static boolean highQuality = false;
    public static float textSizeSmall = 30.0F;
    public static float textSizeMedium = 40.0F;
    public static float textSizeTiny = 18.0F;
    public static float captionSize = 23.0F;
    public static float titleSize = 40.0F;
    public static float subtitleSize = 55.0F;
    public static float labelSize = 23.0F;
    public static float bodySize = 36.0F;
    public static int previewWidth = 0;
    public static int previewHeight = 0;
    public static boolean previewMode = false;
    public static boolean exportCancelled = false;
    public static boolean fxLoaded = false;
    private static int frameCounter = 0;
    // Codec tags packed as four ASCII characters
    public static int videoCodecTag = 1211250229;
    public static int audioCodecTag = 1330664787;
    public static boolean saving = false;
    public static String extraInfo = "";

    // Switches and sizes the editor, the player and the export read and set.
    public static boolean useFastMode = false;
    public static boolean legacyMode = false;
    public static boolean lockAspect = false;
    public static boolean squareCrop = false;
    public static boolean useCache = false;
    public static boolean enableRotate = true;
    public static boolean enableScale = false;
    public static boolean showTimeline = false;
    public static boolean showToolbar = true;
    public static boolean showMenu = false;
    public static boolean showControls = false;
    public static boolean showGrid = false;
    public static boolean showHints = true;
    public static boolean showExportNotification = true;
    public static boolean autoPlay = false;
    public static boolean autoSave = false;
    public static boolean isAutoFit = true;
    public static boolean isFixedRatio = false;
    public static boolean fitToScreen = false;
    public static boolean checkedFlag = false;
    public static boolean debugLogging = false;
    public static boolean debugOverlay = false;
    public static boolean blurEnabled = false;
    public static boolean blurBackground = false;
    public static boolean blurBackgroundEnabled = false;
    public static boolean transparencyEnabled = false;
    public static boolean reuseLastFrame = false;
    public static boolean keepRenderTimeOnSync = false;
    public static boolean moveEffectEnabled = true;
    public static boolean forceSoftwareRender = false;
    public static boolean useRenderThread = false;
    public static boolean outputModeEnable = false;
    public static boolean backgroundExportEnable = false;
    public static boolean exportInBackground = false;
    public static boolean exportPending = false;
    public static boolean exportActive = false;
    public static boolean exportRendering = false;
    public static boolean exportRunning = false;
    public static boolean useFastMuxer = false;
    public static boolean hwDecoderEnabled = false;
    public static boolean hwEncoderEnabled = false;
    public static boolean hwEncoderMuxing = false;
    public static boolean videoHwDecodeEnable = false;
    public static boolean videoHwDecodeEnableBackup = false;
    public static boolean videoHwDecodeEnableBak = false;
    public static boolean videoHwEncodeEnable = false;
    public static boolean videoHwEncodeEnableBackup = false;
    public static boolean videoHwEncodeEnableBak = false;
    public static boolean videoHwDecodeEncodeAsymutexEnable = false;
    public static boolean videoSwEncodeForced = false;
    public static boolean multiTrackAudio = true;
    public static boolean multiMusicMode = true;
    public static boolean multiVolumeEnabled = true;
    public static boolean perClipVolume = true;
    public static boolean segmentVolumeMode = false;
    public static boolean separateMusicVolume = true;
    public static boolean applyVolumeToAll = false;
    public static int selectedIndex = 0;
    public static int backgroundCode = 2;
    public static int videoFrameRateMode = 0;
    public static int frameSkip = 0;
    public static int cursorY = 0;
    public static int backgroundColor = 0;
    public static int pendingAction = 0;
    public static int pendingResult = 0;
    public static String pendingPath = "";
    public static int textureSize = 1024;
    public static int maxDraftCount = 50;
    /**
     * Starts equal to maxTransIndex but, unlike that final field, can be reassigned.
     */
    public static int lastTransitionIndex = maxTransIndex;
    /**
     * These take the size fields above as they stand at class load and do not follow later
     * changes: setting shortSide720 afterwards leaves previewWidthSd and exportShortSide at 720,
     * and the others keep their copied 1088, 1920 or 1280 the same way.
     */
    public static int previewWidthSd = shortSide720;
    public static int previewWidthHd = fullHdShort;
    public static int previewWidthHdAlt = 1080;
    public static int exportWidthUhdAlt = fullHdLong;
    public static int maxVideoWidth = fullHdLong;
    public static int maxVideoHeight = fullHdShort;
    public static int exportShortSide = shortSide720;
    public static int exportLongSide = longSide720;
    public static int savedExportShortSide = 0;
    public static int savedExportLongSide = 0;
    /**
     * Copied from lowWidth, lowHeight and lowShortSide at class load, giving 480, 480 and 360.
     */
    public static int shortSideNarrowRatio = lowWidth;
    public static int shortSideMediumRatio = lowHeight;
    public static int shortSideWideRatio = lowShortSide;

    /**
     * Ignored unless Tools.isDebuggable(context) is true, so otherwise the flag keeps its default
     * of true, which isDebugMode then hides anyway.
     */
    public static void setDebugMode(Context context, boolean debugMode) {
        if (Tools.isDebuggable(context)) {
            FxConfig.debugMode = debugMode;
        }
    }

    /**
     * Returns false whenever Tools.isDebuggable(context) is false, whatever the stored flag holds.
     */
    public static boolean isDebugMode(Context context) {
        return Tools.isDebuggable(context) ? debugMode : false;
    }

    /**
     * Zero and negative levels are dropped without notice: setCacheLevel(0) after setCacheLevel(3)
     * leaves 3.
     */
    public static void setCacheLevel(int cacheLevel) {
        if (cacheLevel > 0) {
            FxConfig.cacheLevel = cacheLevel;
        }
    }

    public static int getCacheLevel() {
        return cacheLevel;
    }

    public static boolean isLogEnabled(Context context) {
        // Answers from LogcatHelper alone; debugMode plays no part.
        return LogcatHelper.isEnabled(context);
    }

    /**
     * Picks a cap from the device tier, then clamps it to the screen: a width cap to the longer
     * screen side and a height cap to the shorter. High-end and middle devices both start from
     * 1920 wide and 1080 high, low-end ones from 1280 and 720; isHighEndDevice is tested first, so
     * it wins if both tier tests hold. Example: a middle device with a 720 by 1600 screen gets
     * min(1920, 1600) = 1600 as width and min(1080, 720) = 720 as height.
     */
    public static int getDefaultCachePictureMaxSize(boolean isWidth) {
        int size = 1920;
        if (VideoEditorApplication.isHighEndDevice()) {
            if (!isWidth) {
                size = 1080;
            }
        } else if (VideoEditorApplication.isLowEndDevice()) {
            if (isWidth) {
                size = 1280;
            } else {
                size = 720;
            }
        } else if (!isWidth) {
            size = 1080;
        }
        // A screen side of zero or less skips the clamp, leaving the tier cap as it is.
        if (isWidth) {
            int max = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
            if (max > 0) {
                size = Math.min(size, max);
            }
        } else {
            int min = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
            if (min > 0) {
                size = Math.min(size, min);
            }
        }
        DebugLog.logDebug(null, "FxConfig.getDefaultCachePictureMaxSize  isWidth:" + isWidth + " size:" + size);
        return size;
    }

    public static int getDefaultCacheCount(boolean isWidth) {
        // The flag only selects between two constants: 5 when isWidth is true, 50 otherwise.
        return isWidth ? 5 : 50;
    }

    public static int getVideoRateControlId() {
        // Reads through the application instance, not a passed context, and passes 0 as the
        // fallback value.
        int videoRateControlId = VideoEditorPrefs.getVideoRateControlId(VideoEditorApplication.getInstance(), 0);
        DebugLog.logDebug("FxConfig", "getVideoRateControlId videoRateControlId:" + videoRateControlId);
        return videoRateControlId;
    }

    public static boolean setVideoRateControlId(int videoRateControlId) {
        DebugLog.logDebug("FxConfig", "setVideoRateControlId videoRateControlId:" + videoRateControlId);
        // Logs first, then returns whatever VideoEditorPrefs reports for the write.
        return VideoEditorPrefs.setVideoRateControlId(VideoEditorApplication.getInstance(), videoRateControlId);
    }

    /**
     * The "export details" switch, not the sound: whether an export toasts its diagnostic progress
     * text. Offered in debuggable builds only (the export screens' tip); off until turned on.
     */
    public static boolean isAudioOn(Context context) {
        // Reads key "export_details_on" from the private "fx_config" preferences file, giving
        // false when the key has never been written.
        return context.getSharedPreferences("fx_config", Context.MODE_PRIVATE).getBoolean("export_details_on", false);
    }

    public static void setAudioOn(Context context, boolean on) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following isAudioOn already sees the new value.
        context.getSharedPreferences("fx_config", Context.MODE_PRIVATE).edit().putBoolean("export_details_on", on).apply();
    }

    /**
     * Paid features: open only to a user the app records as having bought them.
     */
    public static boolean hasPaidAccess(Context context) {
        // The context is not used; the answer comes from VideoEditorApplication.isProVersion()
        // alone.
        return VideoEditorApplication.isProVersion();
    }

    // The pins' refresh mode: 1 for a picture, videoFrameRateMode for a video. Kept apart from
    // backgroundCode, the background the editor picks, which clearScreen reads.
    public static int frameRateMode = 1;

    /**
     * Stores any mode without checking its range.
     */
    public static void setFrameRateMode(int mode) {
        frameRateMode = mode;
    }
}
