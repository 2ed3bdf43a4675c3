package hl.productor.fxlib;

import android.content.Context;

import com.calretor.logcat.LogcatHelper;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.slideshow.activity.ConfigTransActivity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.activity.Tools;

/**
 * Global, mutable render and export settings kept as static fields, so every value is shared
 * across the whole process.
 */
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
     * Highest valid transition index; this is fixed when the class loads, so an empty transition
     * list leaves it at -1.
     */
    public static final int maxTransIndex = ConfigTransActivity.transitionTypes.length - 1;
    public static boolean useGpu = true;
    public static boolean flipHorizontal = false;
    public static boolean keepAlpha = true;
    public static float speedFactor = 0.0F;
    public static float volumeLevel = 0.0F;
    public static float fadeLevel = 0.0F;
    public static boolean smoothing = false;
    private static int cacheLevel = 1;
    public static boolean paused = false;
    private static boolean debugMode = true;
    public static boolean trimmed = false;
    public static boolean audioEnabled = true;
    public static boolean hardwareEncode = false;
    /**
     * Copied once when the class is initialised, so a later change to hardwareEncode does not
     * reach hardwareDecode.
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

    /**
     * The flag changes only when the app is debuggable; otherwise the call is ignored.
     */
    public static void setDebugMode(Context context, boolean debugMode) {
        if (Tools.isDebuggable(context)) {
            FxConfig.debugMode = debugMode;
        }
    }

    /**
     * Always false on non-debuggable builds, whatever was stored.
     */
    public static boolean isDebugMode(Context context) {
        return Tools.isDebuggable(context) ? debugMode : false;
    }

    /**
     * Zero and negative levels are ignored, so the level always stays at least 1.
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
        return LogcatHelper.isEnabled(context);
    }

    /**
     * Picks a device-class default, then caps it by the screen: the long side for width, the short
     * side for height. For example, a low-end device with a 1080x2340 screen gets width min(1280,
     * 2340) = 1280 and height min(720, 1080) = 720.
     */
    public static int getDefaultCachePictrueMaxWH(boolean isWidth) {
        int size = 1920;
        // High-end and mid-range devices share the same defaults, 1920 wide by 1080 high.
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
        if (isWidth) {
            int max = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
            // An unknown screen size (0) leaves the default uncapped.
            if (max > 0) {
                size = Math.min(size, max);
            }
        } else {
            int min = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
            if (min > 0) {
                size = Math.min(size, min);
            }
        }
        DebugLog.d(null, "FxConfig.getDefaultCachePictrueMaxWH  isWidth:" + isWidth + " size:" + size);
        return size;
    }

    /**
     * Width callers get 5 and height callers get 50.
     */
    public static int getDefaultCachePictrueMaxCount(boolean isWidth) {
        return isWidth ? 5 : 50;
    }

    /**
     * Falls back to 0 when nothing has been stored.
     */
    public static int getVideoRateControlId() {
        int videoRateControlId = VideoEditorPrefs.getVideoRateControlId(VideoEditorApplication.getInstance(), 0);
        DebugLog.d("FxConfig", "getVideoRateControlId videoRateControlId:" + videoRateControlId);
        return videoRateControlId;
    }

    /**
     * Returns whatever the preference write reports.
     */
    public static boolean setVideoRateControlId(int videoRateControlId) {
        DebugLog.d("FxConfig", "setVideoRateControlId videoRateControlId:" + videoRateControlId);
        return VideoEditorPrefs.setVideoRateControlId(VideoEditorApplication.getInstance(), videoRateControlId);
    }
}
