/*
 * Creates and caches the rendering effects used by the video editor, one shared object per numeric
 * effect ID, and caches VideoTheme objects loaded from U3D theme files, keyed by path. It also
 * parses theme, subtitle and effect-sound JSON configs into model entities. All state is static,
 * so every caller shares the same cached objects and the same screen size. setScreenSize should
 * run before any effect that sizes itself from that size, and init tears down the effects, pinned
 * media, shaders and both caches before a new session. The rest is lookup tables that map UI
 * positions to effect, transition and theme IDs, plus generators of randomised sequences for
 * automatic editing.
 */
package com.syvirel.lyricalvideomaker.effect;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.file.BitmapHelper;
import com.syvirel.lyricalvideomaker.file.TextFileUtils;
import com.syvirel.lyricalvideomaker.model.FxEntity;
import com.syvirel.lyricalvideomaker.model.FxThemeU3DEffectEntity;
import com.syvirel.lyricalvideomaker.model.FxThemeU3DEntity;
import com.syvirel.lyricalvideomaker.model.SoundEntity2;
import com.syvirel.lyricalvideomaker.model.TimelineItem;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorActivity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.TimeUtil;
import com.obsavel.videoeditor.activity.Tools;

import hl.productor.animation.VideoTheme;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLoader;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.ShaderRegistry;
import hl.productor.fxlib.effects.BlackboardFilter;
import hl.productor.fxlib.effects.BlackboardMapFilter;
import hl.productor.fxlib.effects.BlockFilter;
import hl.productor.fxlib.effects.BloomFilter;
import hl.productor.fxlib.effects.BrannanEffect;
import hl.productor.fxlib.effects.BrightnessContrastFilter;
import hl.productor.fxlib.effects.ColorMatrixFilter;
import hl.productor.fxlib.effects.ColorMixFilter;
import hl.productor.fxlib.effects.ContrastFilter;
import hl.productor.fxlib.effects.DissolveMosaicEffect;
import hl.productor.fxlib.effects.EarlyBirdEffect;
import hl.productor.fxlib.effects.EdgeDetectEffect;
import hl.productor.fxlib.effects.EdgeDetectFilter;
import hl.productor.fxlib.effects.EmbossFilter;
import hl.productor.fxlib.effects.FadeBlackFilter;
import hl.productor.fxlib.effects.FadeWhiteFilter;
import hl.productor.fxlib.effects.GrayscaleFilter;
import hl.productor.fxlib.effects.HdrFilter;
import hl.productor.fxlib.effects.HefeFilter;
import hl.productor.fxlib.effects.LutFilter;
import hl.productor.fxlib.effects.MosaicEffect;
import hl.productor.fxlib.effects.MosaicFilter;
import hl.productor.fxlib.effects.ModeFilter;
import hl.productor.fxlib.effects.NashvilleFilter;
import hl.productor.fxlib.effects.OldTvFilter;
import hl.productor.fxlib.effects.PinkTintFilter;
import hl.productor.fxlib.effects.PolaroidLutFilter;
import hl.productor.fxlib.effects.RadialWipeTransition;
import hl.productor.fxlib.effects.RawEffect;
import hl.productor.fxlib.effects.RotateWipeEffect;
import hl.productor.fxlib.effects.SepiaFilter;
import hl.productor.fxlib.effects.SepiaTintFilter;
import hl.productor.fxlib.effects.SierraVignetteFilter;
import hl.productor.fxlib.effects.SketchFilter;
import hl.productor.fxlib.effects.StickerFx;
import hl.productor.fxlib.effects.SubtitleFilter;
import hl.productor.fxlib.effects.SubtitleStyleEffect;
import hl.productor.fxlib.effects.TextTitleEffect;
import hl.productor.fxlib.effects.ThemeEffect;
import hl.productor.fxlib.effects.TiltFilter;
import hl.productor.fxlib.effects.ToasterFilter;
import hl.productor.fxlib.effects.ToneCurveFilter;
import hl.productor.fxlib.effects.TextureScaleTransFilter;
import hl.productor.fxlib.effects.TransitionFilter;
import hl.productor.fxlib.effects.ValenciaFilter;
import hl.productor.fxlib.effects.VignetteFilter;
import hl.productor.fxlib.effects.VintageFilter;
import hl.productor.fxlib.effects.VintageFilterEffect;
import hl.productor.fxlib.effects.WaldenFilter;
import hl.productor.fxlib.effects.WaveEffect;
import hl.productor.fxlib.effects.XproEffect;
import hl.productor.fxlib.effects.ZoomFilter;
import hl.productor.player.DisplayConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * FX effect manager: caches and creates the on-screen and transition
 * effect filters, loads U3D theme/FX packs, generates effect and
 * transition sequences for auto-edit, and provides ordering/title data
 * for the editor UI.
 */
public class FxManager {

    /**
     * How an effect sequence is generated: from the full FX ID list or
     * the transition ID list.
     **/
    public static enum AutoMode {
        /**
         * FX_AUTO makes getFxSequence fill groups of 30 with the values 1 to 30. TR_AUTO uses
         * groups the size of FxConfig.lastTransitionIndex, one smaller for 3D themes, and can skip
         * one position.
         */
        FX_AUTO, TR_AUTO
    }

    /**
     * Modes for applying selected values to a sequence.
     **/
    public static enum ValueSetMode {
        SET_ALL_AUTO_VALUES, SET_ALL_SELECT_VALUES, SET_ONE_SELECT_VALUES,
        SET_ALL_NULL
    }


    // Screen width and height
    public static int screenWidth;
    /**
     * Both sizes are shared static state, written by setScreenSize and also by getFx. getFx
     * replaces any value below 1 with DisplayConfig's maximum screen size before it builds a
     * size-dependent effect. The aspect snapping in getFxFromU3dPath and
     * getSubtitleFxAspectFromU3dPath, and the preview fallback in loadFxSoundConfig, read them.
     */
    public static int screenHeight;


    /**
     * Each of these fields holds at most one effect object. getFx creates it the first time its ID
     * is requested and hands the same instance to every later caller, so settings applied by one
     * caller are visible to the next. initEnvironment sets them back to null, which makes the next
     * request build a fresh object.
     */
    static TextureScaleTransFilter noneFx = null;
    static GrayscaleFilter blendFx = null;
    static WaveEffect mirrorFx = null;
    static EdgeDetectEffect blurFx = null;
    static TextTitleEffect bubbleFx = null;
    static StickerFx glitchFx = null;
    static SubtitleStyleEffect vignetteFx = null;
    static SubtitleFilter lensFx = null;
    static SepiaTintFilter sketchFx = null;
    static SketchFilter halftoneFx = null;
    static BrightnessContrastFilter posterizeFx = null;
    static VintageFilter pixelateFx = null;
    static ColorMatrixFilter embossFx = null;
    static ColorMixFilter invertFx = null;
    static FadeWhiteFilter shakeFx = null;
    static FadeBlackFilter flipFx = null;
    static ZoomFilter zoomFx = null;
    static TiltFilter tiltFx = null;
    static VignetteFilter rippleFx = null;
    static ToneCurveFilter twirlFx = null;
    static ModeFilter dreamFx = null;
    static EdgeDetectFilter fadeFx = null;
    static ThemeEffect lutFx = null;
    static NashvilleFilter georgiaLut = null;
    static PolaroidLutFilter polaroidLut = null;
    static LutFilter retroLut = null;
    static XproEffect motionFx = null;
    static WaldenFilter grainFx = null;
    static BloomFilter bloomFx = null;
    static ValenciaFilter softFocusFx = null;
    static BlackboardMapFilter sharpenFx = null;
    static ContrastFilter contrastFx = null;
    static BlackboardFilter saturationFx = null;
    static SierraVignetteFilter hueFx = null;
    static BrannanEffect colorBalanceFx = null;
    static EarlyBirdEffect levelsFx = null;
    static VintageFilterEffect gammaFx = null;
    static ToasterFilter exposureFx = null;
    static HefeFilter skewFx = null;
    static PinkTintFilter thresholdFx = null;
    static MosaicFilter mosaicFx = null;
    static SepiaFilter outlineFx = null;
    static EmbossFilter crosshatchFx = null;
    static BlockFilter blockFx = null;
    static HdrFilter swirlFx = null;
    static OldTvFilter bulgeFx = null;
    static StickerFx largeGlitchFx = null;

    /**
     * getFx fills these RawEffect fields through fxLoader.loadRawEffect from a raw resource the
     * first time their ID is requested. Each resource is therefore read once per field until
     * initEnvironment nulls the field.
     */
    static RawEffect blankTex = null;
    static RawEffect retroTex = null; //复古Lut
    static RawEffect sepiaTex = null; //怀旧Lut
    static RawEffect sketchTex = null; //素描Lut
    static RawEffect filmTex = null;
    static RawEffect saharaTex = null; //撒哈拉Lut

    static RawEffect billboardTex = null;
    /**
     * fadeTransition is the only transition in this group that getFx builds with a constructor.
     * The other fields here are raw-resource effects for IDs in the 1000 and 2000 ranges.
     */
    static TransitionFilter fadeTransition = null; //淡入淡出
    static RawEffect spareTex = null;
    static RawEffect shanbaiTex = null; //闪白Mask
    static RawEffect shanbaiAltTex = null; //闪白Mask
    static RawEffect flashTex = null; //闪黑Mask
    static RawEffect slideLrTex = null; //划入Mask
    static RawEffect zoomInTex = null;
    static RawEffect flashBlackTex = null; //闪黑Mask
    static RawEffect sliderlTex = null; //左划Mask
    static RawEffect dissolveTex = null; //溶解Mask

    /**
     * These are the transition objects for IDs 2012, 2003 and 2013, 2014 and 2015. slideTrans
     * serves both 2003 and 2013, so those two IDs return one shared instance.
     */
    static DissolveMosaicEffect mosaicTrans = null;
    static MosaicEffect slideTrans = null;
    static RotateWipeEffect wipeTrans = null;
    static RadialWipeTransition dissolveTrans = null;

    /**
     * Entries are created on first lookup and live until clearFxCache releases them and empties
     * the map. A path maps to one VideoTheme, whatever the aspect ratio it was first created with.
     */
    static HashMap<String, VideoTheme> uFxCache = null;    //cache of loaded effect themes
    /**
     * getSubtitleFxAspectFromU3dPath and getSubtitleFxFromU3dPath share this map, so a theme
     * created by one is returned by the other for the same path. A value can be null while a theme
     * is being created, or when its creation threw.
     */
    static HashMap<String, VideoTheme> subtitleFxCache = null;    //cache of loaded subtitle effect themes
    /**
     * The first getFx call creates this. initEnvironment does not reset it, so one loader serves
     * all sessions.
     */
    static FxLoader fxLoader = null;

    /**
     * Drops every cached effect so the next getFx call rebuilds it. Only bubbleFx, glitchFx,
     * vignetteFx and lutFx get an explicit release call before being nulled; every other field is
     * only dereferenced. The two VideoTheme caches and fxLoader are not touched here; init clears
     * the caches after calling this.
     */
    public static void initEnvironment() {
        DebugLog.logInfo("FxManager", "FxManager.initEnvir~");
        noneFx = null;
        blendFx = null;
        mirrorFx = null;
        blurFx = null;
        // release has to run while the field still holds the object, because after the assignment
        // below nothing here can reach it.
        if (bubbleFx != null) {
            bubbleFx.release();
        }
        bubbleFx = null;

        // glitchFx is the one instance behind IDs 5, 20 and 48, and it is released with releaseAll
        // rather than release.
        if (glitchFx != null) {
            glitchFx.releaseAll();
        }
        glitchFx = null;
        if (vignetteFx != null) {
            vignetteFx.release();
        }
        vignetteFx = null;
        lensFx = null;
        if (lutFx != null) {
            lutFx.release();
        }
        lutFx = null;

        sketchFx = null;
        halftoneFx = null;
        posterizeFx = null;
        pixelateFx = null;
        embossFx = null;
        invertFx = null;
        shakeFx = null;
        flipFx = null;
        zoomFx = null;
        tiltFx = null;
        rippleFx = null;
        twirlFx = null;
        dreamFx = null;
        fadeFx = null;

        blockFx = null;
        swirlFx = null;
        bulgeFx = null;
        largeGlitchFx = null;

        motionFx = null;
        grainFx = null;
        bloomFx = null;
        softFocusFx = null;
        sharpenFx = null;
        contrastFx = null;
        saturationFx = null;
        hueFx = null;
        colorBalanceFx = null;
        levelsFx = null;
        gammaFx = null;
        exposureFx = null;

        skewFx = null;
        thresholdFx = null;
        mosaicFx = null;
        outlineFx = null;
        crosshatchFx = null;

        georgiaLut = null;
        polaroidLut = null;
        retroLut = null;
        // The raw-resource effects are dropped as well, so the next request for their IDs reads
        // the resource again through fxLoader.
        blankTex = null;
        retroTex = null;
        sepiaTex = null;
        sketchTex = null;
        filmTex = null;
        saharaTex = null;

        billboardTex = null;
        fadeTransition = null;
        spareTex = null;
        shanbaiTex = null;
        shanbaiAltTex = null;
        flashTex = null;
        slideLrTex = null;
        zoomInTex = null;
        flashBlackTex = null;
        sliderlTex = null;
        dissolveTex = null;

        // Transition instances go last. Because slideTrans is shared, IDs 2003 and 2013 both get a
        // new object afterwards.
        mosaicTrans = null;
        slideTrans = null;
        wipeTrans = null;
        dissolveTrans = null;
    }


    /**
     * Full reset for a new session, in this order: cached effects, pinned media, registered
     * shaders, frame programs, and finally both VideoTheme caches. In each cache every entry is
     * released before the map is emptied.
     */
    public static void init() {
        DebugLog.logInfo("ClearVideoPath", "FxManager.init");
        // Clear and clean the objects first
        FxManager.initEnvironment();
        MediaPin.clear();
        ShaderRegistry.clearAll();
        FxFrame.releasePrograms();

        // Clear the video theme cache
        FxManager.clearFxCache();
        // Clear the subtitle effect cache
        FxManager.clearSubtitleFxCache();
    }

    /**
     * Stores the size and pushes it to StickerFx, SubtitleStyleEffect and SubtitleFilter through
     * their static setters. Those classes and later getFx calls then share the same dimensions.
     * Effects that getFx already built keep the size they were constructed with.
     */
    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        StickerFx.setScreenSize(screenWidth, screenHeight);
        SubtitleStyleEffect.setCanvasSize(screenWidth, screenHeight);
        SubtitleFilter.setSurfaceSize(screenWidth, screenHeight);
    }

    /**
     * Returns the cached VideoTheme for the path, or creates one with mode 0 and caches it. A
     * null, empty or missing path returns null and leaves the cache alone. When the screen shape
     * changes, a cached theme is not rebuilt; its aspect ratio is changed in place instead.
     */
    public static VideoTheme getFxFromU3dPath(String u3dPath) {
        VideoTheme videoTheme = null;
        // FileUtils.isFileExist is checked on every call, even on a cache hit, so a path whose
        // file was deleted returns null although it is still cached.
        if (u3dPath != null && u3dPath.length() > 0 && FileUtils.isFileExist(u3dPath)) {
            if (uFxCache == null) {
                uFxCache = new HashMap<>();
            }
            // snap the screen ratio to the nearest supported aspect
            float ratio = (float) screenWidth / screenHeight;
            float aspect;
            if (ratio < 0.64285713F) {
                aspect = 0.5625F;
            } else if (ratio < 0.9F) {
                aspect = 0.75F;
            } else if (ratio <= 1.1111112F) {
                aspect = 1.0F;
            } else if (ratio <= 1.5555556F) {
                aspect = 1.3333334F;
            } else {
                aspect = 1.7777778F;
            }
            if (uFxCache.containsKey(u3dPath)) {
                videoTheme = uFxCache.get(u3dPath);
                // The float comparison is exact, so any difference triggers setAspectRatio. Since
                // every caller holds the same cached object, the new aspect applies to all of
                // them.
                if (videoTheme != null && videoTheme.getAspectRatio() != aspect) {
                    DebugLog.logVerbose("fxcache",
                            "fxcache getFxFromU3dPath() aspect: " + aspect + " | " + videoTheme.getAspectRatio());
                    videoTheme.setAspectRatio(aspect);
                }
            } else {
                // Whatever create returns is stored, null included. A null entry is then returned
                // by the containsKey branch on later calls without another create attempt.
                videoTheme = VideoTheme.create(u3dPath, aspect, 0);
                if (uFxCache != null) {
                    uFxCache.put(u3dPath, videoTheme);
                }
            }
        }
        return videoTheme;
    }

    /**
     * Releases every cached theme, then empties the map and asks for garbage collection. An
     * exception from any release, a null entry included, ends the loop early, but the catch sits
     * outside the loop, so clear still runs.
     */
    public static void clearFxCache() {
        if (uFxCache != null) {
            try {
                for (Map.Entry<String, VideoTheme> entry : uFxCache.entrySet()) {
                    entry.getValue().release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            uFxCache.clear();
            System.gc();
        }
    }

    /**
     * Works like getFxFromU3dPath but on the subtitle cache, and passes the caller's mode to
     * VideoTheme.create along with the snapped aspect. A null, empty or missing path returns null.
     */
    public static VideoTheme getSubtitleFxAspectFromU3dPath(String u3dPath, int mode) {
        if (u3dPath != null && u3dPath.length() > 0 && FileUtils.isFileExist(u3dPath)) {
            if (subtitleFxCache == null) {
                subtitleFxCache = new HashMap<>();
            }
            // snap the screen ratio to the nearest supported aspect
            float ratio = (float) screenWidth / screenHeight;
            float aspect;
            if (ratio < 0.64285713F) {
                aspect = 0.5625F;
            } else if (ratio < 0.9F) {
                aspect = 0.75F;
            } else if (ratio <= 1.1111112F) {
                aspect = 1.0F;
            } else if (ratio <= 1.5555556F) {
                aspect = 1.3333334F;
            } else {
                aspect = 1.7777778F;
            }
            VideoTheme videoTheme;
            if (subtitleFxCache.containsKey(u3dPath)) {
                videoTheme = subtitleFxCache.get(u3dPath);
                // A cached theme has its aspect rewritten in place, even if
                // getSubtitleFxFromU3dPath created it without one.
                if (videoTheme != null && videoTheme.getAspectRatio() != aspect) {
                    DebugLog.logVerbose("fxcache",
                            "fxcache getSubtitleFxAspectFromU3dPath() aspect: " + aspect + " | "
                                    + videoTheme.getAspectRatio());
                    videoTheme.setAspectRatio(aspect);
                }
                return videoTheme;
            }
            if (subtitleFxCache != null) {
                // A null placeholder goes into the map before create. If create throws, the
                // placeholder stays, and later calls for the path take the containsKey branch and
                // return null.
                subtitleFxCache.put(u3dPath, null);
                videoTheme = VideoTheme.create(u3dPath, aspect, mode);
                subtitleFxCache.put(u3dPath, videoTheme);
                return videoTheme;
            }
        }
        return null;
    }

    /**
     * Shares subtitleFxCache with the aspect variant, but creates through VideoTheme.create(path,
     * mode) without an aspect and never adjusts the aspect of a cached hit. A theme made by the
     * other method therefore comes back with whatever aspect it last had. The mode only matters on
     * a miss; a hit returns the cached theme whatever mode it was created with.
     */
    public static VideoTheme getSubtitleFxFromU3dPath(String u3dPath, int mode) {
        VideoTheme videoTheme = null;
        if (u3dPath != null && u3dPath.length() > 0 && FileUtils.isFileExist(u3dPath)) {
            if (subtitleFxCache == null) {
                subtitleFxCache = new HashMap<>();
            }
            if (subtitleFxCache.containsKey(u3dPath)) {
                videoTheme = subtitleFxCache.get(u3dPath);
            } else if (subtitleFxCache != null) {
                // The placeholder is put in before create, as in the aspect variant, so a throwing
                // create leaves a null entry that later lookups return.
                subtitleFxCache.put(u3dPath, null);
                videoTheme = VideoTheme.create(u3dPath, mode);
                subtitleFxCache.put(u3dPath, videoTheme);
            }
        }
        return videoTheme;
    }

    /**
     * Removes the entry before releasing it. Even when release throws, for example on a null
     * placeholder, the path is gone from the cache and the next lookup creates a new theme.
     * Unknown paths, and a cache that was never created, are no-ops.
     */
    public static void clearSubtitleFxFromU3dPath(String effectPath) {
        if (subtitleFxCache != null) {
            try {
                if (subtitleFxCache.containsKey(effectPath)) {
                    VideoTheme videoTheme = subtitleFxCache.get(effectPath);
                    subtitleFxCache.remove(effectPath);
                    videoTheme.release();
                    DebugLog.logDebug("fxcache",
                            "fxcache clearSubtitleFxFromU3dPath :=== effectPath:" + effectPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Values are null-checked here because the subtitle lookups insert null placeholders while a
     * theme is being created, and a failed create leaves them behind. After the loop the map is
     * emptied even if a release threw part way through.
     */
    public static void clearSubtitleFxCache() {
        if (subtitleFxCache != null) {
            try {
                for (Map.Entry<String, VideoTheme> entry : subtitleFxCache.entrySet()) {
                    if (entry != null) {
                        VideoTheme value = entry.getValue();
                        if (value != null) {
                            value.release();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            subtitleFxCache.clear();
            System.gc();
        }
    }

    /**
     * Maps an effect ID to its shared effect object and creates it on first use. IDs 0 to 48 and
     * most 2000-range transition IDs are built with constructors, while 1001 to 1006 and the other
     * 2000-range IDs load raw resources through fxLoader, the only place the context is used. An
     * ID with no case returns noneFx, which is null unless ID 0 has been requested since the last
     * initEnvironment.
     */
    public static FxEffect getFx(Context context, int fxId) {
        FxEffect fx = noneFx;
        // fxLoader is created lazily even for IDs that never use it, so it exists before any
        // raw-resource case runs.
        if (fxLoader == null) {
            fxLoader = new FxLoader();
        }
        switch (fxId) {
            case 0:
                if (noneFx == null) {
                    noneFx = new TextureScaleTransFilter();
                }
                fx = noneFx;
                break;
            case 1:
                if (blurFx == null) {
                    blurFx = new EdgeDetectEffect();
                }
                fx = blurFx;
                break;
            case 2:
                if (blendFx == null) {
                    blendFx = new GrayscaleFilter();
                }
                fx = blendFx;
                break;
            case 3:
                if (mirrorFx == null) {
                    mirrorFx = new WaveEffect();
                }
                fx = mirrorFx;
                break;
            case 4:
                if (bubbleFx == null) {
                    // If setScreenSize has not supplied a positive size, the shared fields are
                    // overwritten with DisplayConfig's maximum before construction. That value
                    // then stays for later aspect calculations as well.
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = DisplayConfig.screenMaxWidth;
                        screenHeight = DisplayConfig.screenMaxHeight;
                    }
                    bubbleFx = new TextTitleEffect(screenWidth, screenHeight);
                }
                fx = bubbleFx;
                break;
            // IDs 5, 20 and 48 return the same StickerFx, so setup done for one ID affects the
            // other two. ID 21 gets its own StickerFx in largeGlitchFx.
            case 5:
            case 20:
            case 48:
                if (glitchFx == null) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = DisplayConfig.screenMaxWidth;
                        screenHeight = DisplayConfig.screenMaxHeight;
                    }
                    glitchFx = new StickerFx(screenWidth, screenHeight);
                }
                fx = glitchFx;
                break;
            case 6:
                if (sketchFx == null) {
                    sketchFx = new SepiaTintFilter();
                }
                fx = sketchFx;
                break;
            case 7:
                if (halftoneFx == null) {
                    halftoneFx = new SketchFilter();
                }
                fx = halftoneFx;
                break;
            case 8:
                if (posterizeFx == null) {
                    posterizeFx = new BrightnessContrastFilter();
                }
                fx = posterizeFx;
                break;
            case 9:
                if (pixelateFx == null) {
                    pixelateFx = new VintageFilter();
                }
                fx = pixelateFx;
                break;
            case 10:
                if (embossFx == null) {
                    embossFx = new ColorMatrixFilter();
                }
                fx = embossFx;
                break;
            case 11:
                if (invertFx == null) {
                    invertFx = new ColorMixFilter();
                }
                fx = invertFx;
                break;
            case 12:
                if (shakeFx == null) {
                    shakeFx = new FadeWhiteFilter();
                }
                fx = shakeFx;
                break;
            case 13:
                if (flipFx == null) {
                    flipFx = new FadeBlackFilter();
                }
                fx = flipFx;
                break;
            case 14:
                if (zoomFx == null) {
                    zoomFx = new ZoomFilter();
                }
                fx = zoomFx;
                break;
            case 15:
                if (tiltFx == null) {
                    tiltFx = new TiltFilter();
                }
                fx = tiltFx;
                break;
            case 16:
                if (rippleFx == null) {
                    rippleFx = new VignetteFilter();
                }
                fx = rippleFx;
                break;
            case 17:
                if (twirlFx == null) {
                    twirlFx = new ToneCurveFilter();
                }
                fx = twirlFx;
                break;
            case 18:
                if (dreamFx == null) {
                    dreamFx = new ModeFilter();
                }
                fx = dreamFx;
                break;
            case 19:
                if (fadeFx == null) {
                    fadeFx = new EdgeDetectFilter();
                }
                fx = fadeFx;
                break;
            case 21:
                if (largeGlitchFx == null) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = DisplayConfig.screenMaxWidth;
                        screenHeight = DisplayConfig.screenMaxHeight;
                    }
                    // largeGlitchFx is a second StickerFx, separate from glitchFx and sized from
                    // the same shared screen size. Unlike glitchFx, initEnvironment nulls it
                    // without calling releaseAll.
                    largeGlitchFx = new StickerFx(screenWidth, screenHeight);
                }
                fx = largeGlitchFx;
                break;
            case 22:
                if (lutFx == null) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = DisplayConfig.screenMaxWidth;
                        screenHeight = DisplayConfig.screenMaxHeight;
                    }
                    // ThemeEffect is another size-dependent object. It is built once at the screen
                    // size current at first request and is not resized by a later setScreenSize
                    // call.
                    lutFx = new ThemeEffect(screenWidth, screenHeight);
                }
                fx = lutFx;
                break;
            case 23:
                if (thresholdFx == null) {
                    thresholdFx = new PinkTintFilter();
                }
                fx = thresholdFx;
                break;
            case 24:
                if (mosaicFx == null) {
                    mosaicFx = new MosaicFilter();
                }
                fx = mosaicFx;
                break;
            case 25:
                if (outlineFx == null) {
                    outlineFx = new SepiaFilter();
                }
                fx = outlineFx;
                break;
            case 26:
                if (crosshatchFx == null) {
                    crosshatchFx = new EmbossFilter();
                }
                fx = crosshatchFx;
                break;
            case 27:
                if (blockFx == null) {
                    blockFx = new BlockFilter();
                }
                fx = blockFx;
                break;
            case 28:
                if (swirlFx == null) {
                    swirlFx = new HdrFilter();
                }
                fx = swirlFx;
                break;
            case 29:
                if (bulgeFx == null) {
                    bulgeFx = new OldTvFilter();
                }
                fx = bulgeFx;
                break;
            case 30:
                if (georgiaLut == null) {
                    georgiaLut = new NashvilleFilter();
                }
                fx = georgiaLut;
                break;
            case 31:
                if (polaroidLut == null) {
                    polaroidLut = new PolaroidLutFilter();
                }
                fx = polaroidLut;
                break;
            case 32:
                if (retroLut == null) {
                    retroLut = new LutFilter();
                }
                fx = retroLut;
                break;
            case 33:
                if (motionFx == null) {
                    motionFx = new XproEffect();
                }
                fx = motionFx;
                break;
            case 34:
                if (grainFx == null) {
                    grainFx = new WaldenFilter();
                }
                fx = grainFx;
                break;
            case 35:
                if (bloomFx == null) {
                    bloomFx = new BloomFilter();
                }
                fx = bloomFx;
                break;
            case 36:
                if (softFocusFx == null) {
                    softFocusFx = new ValenciaFilter();
                }
                fx = softFocusFx;
                break;
            case 37:
                if (sharpenFx == null) {
                    sharpenFx = new BlackboardMapFilter();
                }
                fx = sharpenFx;
                break;
            case 38:
                if (contrastFx == null) {
                    contrastFx = new ContrastFilter();
                }
                fx = contrastFx;
                break;
            case 39:
                if (saturationFx == null) {
                    saturationFx = new BlackboardFilter();
                }
                fx = saturationFx;
                break;
            case 40:
                if (hueFx == null) {
                    hueFx = new SierraVignetteFilter();
                }
                fx = hueFx;
                break;
            case 41:
                if (colorBalanceFx == null) {
                    colorBalanceFx = new BrannanEffect();
                }
                fx = colorBalanceFx;
                break;
            case 42:
                if (levelsFx == null) {
                    levelsFx = new EarlyBirdEffect();
                }
                fx = levelsFx;
                break;
            case 43:
                if (gammaFx == null) {
                    gammaFx = new VintageFilterEffect();
                }
                fx = gammaFx;
                break;
            case 44:
                if (exposureFx == null) {
                    exposureFx = new ToasterFilter();
                }
                fx = exposureFx;
                break;
            case 45:
                if (skewFx == null) {
                    skewFx = new HefeFilter();
                }
                fx = skewFx;
                break;
            case 47:
                if (lensFx == null) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = DisplayConfig.screenMaxWidth;
                        screenHeight = DisplayConfig.screenMaxHeight;
                    }
                    // SubtitleFilter is built with the screen size here, while setScreenSize also
                    // pushes the size to SubtitleFilter through its static setSurfaceSize.
                    lensFx = new SubtitleFilter(screenWidth, screenHeight);
                }
                fx = lensFx;
                break;
            case 1001:
                if (filmTex == null) {
                    // loadRawEffect uses the context to read the raw resource. The result is kept
                    // until initEnvironment, so later requests ignore the context they pass.
                    filmTex = fxLoader.loadRawEffect(context, R.raw.georgia);
                }
                fx = filmTex;
                break;
            // IDs 1001 and 1002 keep separate instances, so each gets its own resource.
            case 1002:
                if (spareTex == null) {
                    spareTex = fxLoader.loadRawEffect(context, R.raw.polaroid);
                }
                fx = spareTex;
                break;
            case 1003:
                if (retroTex == null) {
                    retroTex = fxLoader.loadRawEffect(context, R.raw.retro);
                }
                fx = retroTex;
                break;
            case 1004:
                if (sepiaTex == null) {
                    sepiaTex = fxLoader.loadRawEffect(context, R.raw.sepia);
                }
                fx = sepiaTex;
                break;
            case 1005:
                if (sketchTex == null) {
                    sketchTex = fxLoader.loadRawEffect(context, R.raw.sketch);
                }
                fx = sketchTex;
                break;
            case 1006:
                if (saharaTex == null) {
                    saharaTex = fxLoader.loadRawEffect(context, R.raw.sahara);
                }
                fx = saharaTex;
                break;
            // The one 2000-range ID with a plain filter class. TransitionFilter is constructed
            // directly, with no resource load.
            case 2001:
                if (fadeTransition == null) {
                    fadeTransition = new TransitionFilter();
                }
                fx = fadeTransition;
                break;
            case 2002:
                if (billboardTex == null) {
                    billboardTex = fxLoader.loadRawEffect(context, R.raw.billboard);
                }
                fx = billboardTex;
                break;
            // IDs 2003 and 2013 both use slideTrans. Whichever is requested first creates the
            // MosaicEffect, and the other ID returns that same object.
            case 2003:
                if (slideTrans == null) {
                    slideTrans = new MosaicEffect();
                }
                fx = slideTrans;
                break;
            case 2004:
                // IDs 2004 and 2005 load the same shanbai resource but into separate fields, so
                // they are distinct objects. Setup done for one does not affect the other.
                if (shanbaiTex == null) {
                    shanbaiTex = fxLoader.loadRawEffect(context, R.raw.shanbai);
                }
                fx = shanbaiTex;
                break;
            case 2005:
                if (shanbaiAltTex == null) {
                    shanbaiAltTex = fxLoader.loadRawEffect(context, R.raw.shanbai);
                }
                fx = shanbaiAltTex;
                break;
            case 2006:
                if (slideLrTex == null) {
                    slideLrTex = fxLoader.loadRawEffect(context, R.raw.slidelr);
                }
                fx = slideLrTex;
                break;
            case 2007:
                if (zoomInTex == null) {
                    zoomInTex = fxLoader.loadRawEffect(context, R.raw.zoomin);
                }
                fx = zoomInTex;
                break;
            case 2008:
                if (flashBlackTex == null) {
                    flashBlackTex = fxLoader.loadRawEffect(context, R.raw.flashblack);
                }
                fx = flashBlackTex;
                break;
            case 2009:
                if (sliderlTex == null) {
                    sliderlTex = fxLoader.loadRawEffect(context, R.raw.sliderl);
                }
                fx = sliderlTex;
                break;
            case 2010:
                if (dissolveTex == null) {
                    dissolveTex = fxLoader.loadRawEffect(context, R.raw.dissolve);
                }
                fx = dissolveTex;
                break;
            case 2011:
                // IDs 2008 and 2011 likewise each load the flashblack resource into their own
                // field.
                if (flashTex == null) {
                    flashTex = fxLoader.loadRawEffect(context, R.raw.flashblack);
                }
                fx = flashTex;
                break;
            case 2012:
                if (mosaicTrans == null) {
                    mosaicTrans = new DissolveMosaicEffect();
                }
                fx = mosaicTrans;
                break;
            case 2013:
                if (slideTrans == null) {
                    slideTrans = new MosaicEffect();
                }
                fx = slideTrans;
                break;
            case 2014:
                if (wipeTrans == null) {
                    wipeTrans = new RotateWipeEffect();
                }
                fx = wipeTrans;
                break;
            case 2015:
                if (dissolveTrans == null) {
                    dissolveTrans = new RadialWipeTransition();
                }
                fx = dissolveTrans;
                break;
            // ID 2016 is sized from the shared screen size like the other size-dependent effects.
            // getFxType gives it type 6.
            case 2016:
                if (vignetteFx == null) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = DisplayConfig.screenMaxWidth;
                        screenHeight = DisplayConfig.screenMaxHeight;
                    }
                    vignetteFx = new SubtitleStyleEffect(screenWidth, screenHeight);
                }
                fx = vignetteFx;
                break;
            default:
                break;
        }
        return fx;
    }

    /**
     * Returns a type code for an effect ID. The plain filter IDs and 1001 to 1006 give 0, a few
     * special IDs get their own codes, and every other ID falls back to 1. That fallback covers 0,
     * 12, 13 and the transition IDs. Example: ID 5 gives 4 and ID 20 gives 3, although getFx
     * returns the same object for both.
     */
    public static int getFxType(int fxId) {
        int type = 1;
        switch (fxId) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 23:
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
                type = 0;
                break;
            case 4:
                type = 7;
                break;
            case 5:
                type = 4;
                break;
            case 20:
                type = 3;
                break;
            case 21:
                type = 11;
                break;
            case 22:
                type = 9;
                break;
            case 46:
                type = 10;
                break;
            case 47:
                type = 8;
                break;
            case 48:
                type = 5;
                break;
            case 2016:
                type = 6;
                break;
            default:
                break;
        }
        return type;
    }

    //主题转场用position
    public static int getFxTransIdByPosition(int position) {
        int transId = -1;
        Log.e("PPPPP", "getFxTransIdByPosition position:" + position);
        switch (position) {
            case 1:    //溶解
                transId = 2010;
                break;
            case 2:    //闪白
                transId = 2005;
                break;
            case 3:
                transId = 2011;
                break;
            case 4:
                transId = 2012;
                break;
            case 5:
                transId = 2003;
                break;
            case 6:
                transId = 2009;
                break;
            case 100:
                transId = 2007;
                break;
        }
        Log.e("PPPPP", "getFxTransIdByPosition return transId" + transId);
        return transId;
    }

    //获取转场id相对位于顺序
    public static int getPositionByFxTransId(int transId) { //顺序从1开始
        Log.e("TTDEBUG", "getPositionByFxTransId fxTransId:" + transId);
        int position = 0;
        Log.e("TTDEBUG", "FX_ID_INVALID:-1");
        Log.e("TTDEBUG", "FX_ID_LOCAL_TRANS_FADE:2001");
        Log.e("TTDEBUG", "FX_ID_LOCAL_TRANS_SHANBAI:2005");
        // 2010 is rewritten to 2001 before the switch, so both IDs return position 1.
        if (transId == 2010) {
            transId = 2001;
        }
        switch (transId) {
            case 2001:
                position = 1;
                break;
            case 2003:
                position = 5;
                break;
            case 2005:
                position = 2;
                break;
            case 2007:
                position = 19;
                break;
            case 2009:
                position = 6;
                break;
            case 2010:
                position = 4;
                break;
            case 2011:
                position = 3;
                break;
            case 2012:
                position = 4;
                break;
            case 2014:
                position = 15;
                break;
            case 2015:
                position = 16;
                break;
        }
        Log.e("PPPPP", "getPositionByFxTransId return position" + position);
        return position;
    }

    //特效相对当前的顺序
    public static int getFxIdByPosition(int position) {
        int fxid = -1;
        switch (position) {
            case 1:
                fxid = 24;
                break;
            case 2:
                fxid = 17;
                break;
            case 3:
                fxid = 28;
                break;
            case 4:
                fxid = 23;
                break;
            case 5:
                fxid = 25;
                break;
            case 6:
                fxid = 16;
                break;
            case 7:
                fxid = 14;
                break;
            case 8:
                fxid = 8;
                break;
            case 9:
                fxid = 15;
                break;
            case 10:
                fxid = 9;
                break;
            case 11:
                fxid = 11;
                break;
            case 12:
                fxid = 7;
                break;
            case 13:
                fxid = 6;
                break;
            case 14:
                fxid = 26;
                break;
            case 15:
                fxid = 30;
                break;
            case 16:
                fxid = 31;
                break;
            case 17:
                fxid = 32;
                break;
            case 18:
                fxid = 33;
                break;
            case 19:
                fxid = 34;
                break;
            case 20:
                fxid = 35;
                break;
            case 21:
                fxid = 36;
                break;
            case 22:
                fxid = 37;
                break;
            case 23:
                fxid = 38;
                break;
            case 24:
                fxid = 39;
                break;
            case 25:
                fxid = 40;
                break;
            case 26:
                fxid = 41;
                break;
            case 27:
                fxid = 42;
                break;
            case 28:
                fxid = 43;
                break;
            case 29:
                fxid = 44;
                break;
            case 30:
                fxid = 45;
                break;
        }
        return fxid;
    }

    /**
     * Builds the list of effect icons and names in position order.
     **/
    public static List<TimelineItem> getFxPositionList(Context activity) {
        // There are 31 slots because the loop starts at position 0. That slot gets ID -1, so the
        // first item is the none icon and name, followed by the 30 positioned effects.
        int fxCount = 31;
        int[] fxPositionIds = new int[fxCount];
        int[] fxPositionNames = new int[fxCount];
        for (int position = 0; position < fxPositionIds.length; position++) {
            int fxId = getFxIdByPosition(position);
            // getFxInfoInteger parses getFxInfo's string form. For infoId 1 and 2 that is a
            // drawable and a string resource ID; an effect without an entry for the key gives 0.
            fxPositionIds[position] = FxManager.getFxInfoInteger(fxId, 1);
            fxPositionNames[position] = FxManager.getFxInfoInteger(fxId, 2);
        }
        List<TimelineItem> fxLayerEntities = new ArrayList<TimelineItem>();
        for (int i = 0; i < fxPositionIds.length; i++) {
            TimelineItem fxLayerEntity = new TimelineItem();
            // The drawable resource ID goes into layer, and the display name resolved through the
            // context's resources goes into path.
            fxLayerEntity.layer = fxPositionIds[i];
            // getString throws Resources.NotFoundException if the name resource is 0, which
            // happens when an effect has no infoId 2 entry.
            fxLayerEntity.path = activity.getResources().getString(fxPositionNames[i]);
            fxLayerEntities.add(fxLayerEntity);
        }
        return fxLayerEntities;
    }

    /**
     * String form of getFxInfo. An unknown effect ID or info key gives "0".
     */
    public static String getFxInfoString(int fxId, int infoId) {
        return getFxInfo(fxId, infoId).toString();
    }

    /**
     * Goes through toString so both Integer and String results can be parsed. Asking for a
     * non-numeric entry, such as infoId 3 or 4 of a known effect, throws NumberFormatException.
     */
    public static Integer getFxInfoInteger(int fxId, int infoId) {
        return Integer.valueOf(getFxInfo(fxId, infoId).toString());
    }

    /**
     * Info table keyed by effect ID, then by info key. Key 0 is an integer, 1 a drawable resource,
     * 2 a name string resource, and 3 and 4 are string keys. Any ID or key without a case returns
     * the string "0", which getFxInfoInteger turns into 0.
     */
    public static Object getFxInfo(int fxId, int infoId) {
        Object info = "0";

        switch (fxId) {
            case -1:
            // -1 is what getFxIdByPosition returns for unmapped positions, so it shares the none
            // entry with 0.
            case 0:
                switch (infoId) {
                    case 0:
                        info = 0;
                        break;
                    case 1:
                        info = R.drawable.fx_none;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_none;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_NONE";
                        break;
                    case 4:
                        info = "OUTPUT_FX_NONE";
                        break;
                }
                break;
            case 6:
                switch (infoId) {
                    case 0:
                        info = 9;
                        break;
                    case 1:
                        info = R.drawable.fx_sepia;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_sepia_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_SEPIA";
                        break;
                    case 4:
                        info = "OUTPUT_FX_SEPIA";
                        break;
                }
                break;
            case 7:
                switch (infoId) {
                    case 0:
                        info = 30;
                        break;
                    case 1:
                        info = R.drawable.fx_sketch1;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_sketch_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_SKETCH_1";
                        break;
                    case 4:
                        info = "OUTPUT_FX_SKETCH_1";
                        break;
                }
                break;
            case 8:
                switch (infoId) {
                    case 0:
                        info = 7;
                        break;
                    case 1:
                        info = R.drawable.fx_georgia;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_georgia_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_GEORGIA";
                        break;
                    case 4:
                        info = "OUTPUT_FX_GEORGIA";
                        break;
                }
                break;
            case 9:
                switch (infoId) {
                    case 0:
                        info = 23;
                        break;
                    case 1:
                        info = R.drawable.fx_sahara;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_sahara_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_SAHARA";
                        break;
                    case 4:
                        info = "OUTPUT_FX_SAHARA";
                        break;
                }
                break;
            case 10:
                switch (infoId) {
                    case 0:
                        info = 15;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_polaroid;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_POLAROID";
                        break;
                    case 4:
                        info = "OUTPUT_FX_POLAROID";
                        break;
                }
                break;
            case 11:
                switch (infoId) {
                    case 0:
                        info = 25;
                        break;
                    case 1:
                        info = R.drawable.fx_recho;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_recho_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_RECHO";
                        break;
                    case 4:
                        info = "OUTPUT_FX_RECHO";
                        break;
                }
                break;
            case 14:
                switch (infoId) {
                    case 0:
                        info = 17;
                        break;
                    case 1:
                        info = R.drawable.fx_monochrome;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_monochrome_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_MONOCHROME";
                        break;
                    case 4:
                        info = "OUTPUT_FX_MONOCHROME";
                        break;
                }
                break;
            case 15:
                switch (infoId) {
                    case 0:
                        info = 28;
                        break;
                    case 1:
                        info = R.drawable.fx_lookup;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_lookup_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_LOOKUP";
                        break;
                    case 4:
                        info = "OUTPUT_FX_LOOKUP";
                        break;
                }
                break;
            case 16:
                switch (infoId) {
                    case 0:
                        info = 27;
                        break;
                    case 1:
                        info = R.drawable.fx_vignette;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_vignette_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_VIGNETTE";
                        break;
                    case 4:
                        info = "OUTPUT_FX_VIGNETTE";
                        break;
                }
                break;
            case 17:
                switch (infoId) {
                    case 0:
                        info = 5;
                        break;
                    case 1:
                        info = R.drawable.fx_tonecurve;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_tonecurve_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_TONECURVE";
                        break;
                    case 4:
                        info = "OUTPUT_FX_TONECURVE";
                        break;
                }
                break;
            case 23:
                switch (infoId) {
                    case 0:
                        info = 12;
                        break;
                    case 1:
                        info = R.drawable.fx_pink;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_pink_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_PINK";
                        break;
                    case 4:
                        info = "OUTPUT_FX_PINK";
                        break;
                }
                break;
            case 24:
                switch (infoId) {
                    case 0:
                        info = 4;
                        break;
                    case 1:
                        info = R.drawable.fx_japanstyle;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_japanstyle_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_JAPANSTYLE";
                        break;
                    case 4:
                        info = "OUTPUT_FX_JAPANSTYLE";
                        break;
                }
                break;
            case 25:
                switch (infoId) {
                    case 0:
                        info = 19;
                        break;
                    case 1:
                        info = R.drawable.fx_oldphoto;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_oldphoto_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_OLDPHOTO";
                        break;
                    case 4:
                        info = "OUTPUT_FX_OLDPHOTO";
                        break;
                }
                break;
            case 26:
                switch (infoId) {
                    case 0:
                        info = 29;
                        break;
                    case 1:
                        info = R.drawable.fx_standardemboss;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_standardemboss_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_STANDARDEMBOSS";
                        break;
                    case 4:
                        info = "OUTPUT_FX_STANDARDEMBOSS";
                        break;
                }
                break;
            case 28:
                switch (infoId) {
                    case 0:
                        info = 26;
                        break;
                    case 1:
                        info = R.drawable.fx_hdr;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_hdr_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_HDR";
                        break;
                    case 4:
                        info = "OUTPUT_FX_HDR";
                        break;
                }
                break;
            case 30:
                switch (infoId) {
                    case 0:
                        info = 18;
                        break;
                    case 1:
                        info = R.drawable.fx_nashville;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_nashville_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_NASHVILLE";
                        break;
                    case 4:
                        info = "OUTPUT_FX_NASHVILLE";
                        break;
                }
                break;
            case 31:
                switch (infoId) {
                    case 0:
                        info = 11;
                        break;
                    case 1:
                        info = R.drawable.fx_lordkevin;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_lordkevin_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_LORDKEVIN";
                        break;
                    case 4:
                        info = "OUTPUT_FX_LORDKEVIN";
                        break;
                }
                break;
            case 32:
                switch (infoId) {
                    case 0:
                        info = 15;
                        break;
                    case 1:
                        info = R.drawable.fx_1977;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_1977_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_1977";
                        break;
                    case 4:
                        info = "OUTPUT_FX_1977";
                        break;
                }
                break;
            case 33:
                switch (infoId) {
                    case 0:
                        info = 3;
                        break;
                    case 1:
                        info = R.drawable.fx_xproii;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_xproii_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_XPROII";
                        break;
                    case 4:
                        info = "OUTPUT_FX_XPROII";
                        break;
                }
                break;
            case 34:
                switch (infoId) {
                    case 0:
                        info = 13;
                        break;
                    case 1:
                        info = R.drawable.fx_walden;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_walden_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_WALDEN";
                        break;
                    case 4:
                        info = "OUTPUT_FX_WALDEN";
                        break;
                }
                break;
            case 35:
                switch (infoId) {
                    case 0:
                        info = 14;
                        break;
                    case 1:
                        info = R.drawable.fx_lomo;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_lomo_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_LOMO";
                        break;
                    case 4:
                        info = "OUTPUT_FX_LOMO";
                        break;
                }
                break;
            case 36:
                switch (infoId) {
                    case 0:
                        info = 10;
                        break;
                    case 1:
                        info = R.drawable.fx_valencia;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_valencia_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_VALENCIA";
                        break;
                    case 4:
                        info = "OUTPUT_FX_VALENCIA";
                        break;
                }
                break;
            case 37:
                switch (infoId) {
                    case 0:
                        info = 21;
                        break;
                    case 1:
                        info = R.drawable.fx_amaro;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_amaro_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_AMARO";
                        break;
                    case 4:
                        info = "OUTPUT_FX_AMARO";
                        break;
                }
                break;
            case 38:
                switch (infoId) {
                    case 0:
                        info = 16;
                        break;
                    case 1:
                        info = R.drawable.fx_hudson;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_hudson_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_HUDSON";
                        break;
                    case 4:
                        info = "OUTPUT_FX_HUDSON";
                        break;
                }
                break;
            case 39:
                switch (infoId) {
                    case 0:
                        info = 20;
                        break;
                    case 1:
                        info = R.drawable.fx_rise;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_rise_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_RISE";
                        break;
                    case 4:
                        info = "OUTPUT_FX_RISE";
                        break;
                }
                break;
            case 40:
                switch (infoId) {
                    case 0:
                        info = 8;
                        break;
                    case 1:
                        info = R.drawable.fx_sierra;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_sierra_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_SIERRA";
                        break;
                    case 4:
                        info = "OUTPUT_FX_SIERRA";
                        break;
                }
                break;
            case 41:
                switch (infoId) {
                    case 0:
                        info = 6;
                        break;
                    case 1:
                        info = R.drawable.fx_brannan;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_brannan_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_BRANNAN";
                        break;
                    case 4:
                        info = "OUTPUT_FX_BRANNAN";
                        break;
                }
                break;
            case 42:
                switch (infoId) {
                    case 0:
                        info = 2;
                        break;
                    case 1:
                        info = R.drawable.fx_earlybird;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_earlybird_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_EARLYBIRD";
                        break;
                    case 4:
                        info = "OUTPUT_FX_EARLYBIRD";
                        break;
                }
                break;
            case 43:
                switch (infoId) {
                    case 0:
                        info = 22;
                        break;
                    case 1:
                        info = R.drawable.fx_sutro;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_sutro_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_SUTRO";
                        break;
                    case 4:
                        info = "OUTPUT_FX_SUTRO";
                        break;
                }
                break;
            case 44:
                switch (infoId) {
                    case 0:
                        info = 1;
                        break;
                    case 1:
                        info = R.drawable.fx_toaster;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_toaster_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_TOASTER";
                        break;
                    case 4:
                        info = "OUTPUT_FX_TOASTER";
                        break;
                }
                break;
            case 45:
                switch (infoId) {
                    case 0:
                        info = 24;
                        break;
                    case 1:
                        info = R.drawable.fx_hefe;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_hefe_new;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_FX_HEFE";
                        break;
                    case 4:
                        info = "OUTPUT_FX_HEFE";
                        break;
                }
                break;
            default:
                break;
        }

        return info;
    }

    // returns true when value does not occur in array
    private static boolean isNotInArray(int unused, int value, int[] array) {
        boolean notFound = false;
        for (int i = 0; i < array.length; i++) {
            if (value == array[i]) {
                return notFound;
            }
        }
        notFound = true;
        return notFound;
    }

    //获取效果顺序
    public static int[] getFxSequence(int num, AutoMode mode, boolean is3dTheme) {
        int[] array = new int[num];
        int count = FxConfig.lastTransitionIndex;    //获取转场总数

        int groupCount = 0;
        int remainderCount = 0;
        int filteredId = 999; //屏蔽的位置,999则不屏蔽

        // For 3D themes the group shrinks by one and filteredId becomes the position of ID 2007,
        // which is 19. Every value from 19 upward is shifted by one, so 19 never appears in a
        // TR_AUTO sequence.
        if (is3dTheme) {
            --count;
            filteredId = getPositionByFxTransId(2007);
        }

        // there are 30 FX effect totally
        Random random = new Random(TimeUtil.getCurrentTimeMillis());
        if (mode == AutoMode.FX_AUTO) {
            // Example: num 35 gives groupCount 1 and remainderCount 5. array[0..29] holds 1 to 30
            // before shuffling, and slots 30 to 34 are filled from the draw loop below.
            groupCount = num / 30;
            remainderCount = num % 30;

            for (int i = 0; i < groupCount; i++) {
                for (int j = 0; j < 30; j++) {
                    array[i * 30 + j] = j + 1;
                }
            }
        } else if (mode == AutoMode.TR_AUTO) {
            groupCount = num / count;
            remainderCount = num % count;

            for (int i = 0; i < groupCount; i++) {
                for (int j = 0; j < count; j++) {
                    // Example with count 20 and a 3D theme: count becomes 19 and filteredId 19. j
                    // from 0 to 17 writes 1 to 18, and j = 18 writes 20, leaving out 19. Without a
                    // 3D theme filteredId stays 999, and every j writes j + 1.
                    if (j + 1 >= filteredId) { //屏蔽
                        array[i * count + j] = j + 2;
                    } else {
                        array[i * count + j] = j + 1;
                    }
                }
            }
        }

        if (mode == AutoMode.FX_AUTO) {
            // Only the full-group prefix is shuffled. The remainder slots are filled afterwards
            // and keep the order in which they were drawn.
            array = shuffleArray(array, groupCount * 30);
        } else if (mode == AutoMode.TR_AUTO) {
            array = shuffleArray(array, groupCount * count);
        }

        if (remainderCount != 0) {
            int record[] = new int[remainderCount];
            int t = 0;
            int rand = 0;
            // Draws until remainderCount distinct non-zero values are collected, redrawing
            // duplicates. In FX mode nextInt(30) gives 0 to 29 and 0 is discarded, so the tail
            // values lie in 1 to 29. In TR mode a draw at or above filteredId moves up by one,
            // keeping the skipped position out. The draw range always holds at least
            // remainderCount candidates, so the loop can finish.
            while (true) { //if they are not repeated
                if (mode == AutoMode.FX_AUTO) {
                    rand = random.nextInt(30);
                } else if (mode == AutoMode.TR_AUTO) {
                    rand = random.nextInt(count);
                    if (rand >= filteredId) { //屏蔽
                        rand++;
                    }
                }

                if (rand != 0) {
                    if (isNotInArray(1, rand, record)) {    //find the non-repeated value
                        record[t] = rand;
                        t++;
                    }
                    if (t == remainderCount) {
                        break;
                    }
                }
            }

            //add reminder to array
            for (int i = 0; i < remainderCount; i++) {
                if (mode == AutoMode.FX_AUTO) {
                    // The tail starts right after the last full group, at groupCount * groupSize.
                    // Example: num 35 in FX mode writes record[0..4] into slots 30 to 34.
                    array[groupCount * 30 + i] = record[i];
                } else if (mode == AutoMode.TR_AUTO) {
                    array[groupCount * count + i] = record[i];
                }
            }

            // The whole sequence is logged, one debug line per value, but only when a remainder
            // exists.
            for (int i = 0; i < array.length; i++) {
                DebugLog.logDebug("getALLValuesAppear", "getALLValuesAppear" + array[i]);
            }
        }

        return array;
    }


    //获取主题效果转场顺序
    public static int[] getThemeTransSequence(int num, int count) {
        int[] array;
        if (count == 0) {
            array = new int[1];
            array[0] = 1;
        } else {
            array = new int[num];
            // Example: num 7 and count 3 give two shuffled copies of 1 to 3 in slots 0 to 5. Slot
            // 6 gets a random 1 or 2, because nextInt(3) yields 0 to 2 and 0 is redrawn.
            int groupCount = num / count;
            int remainderCount = num % count;
            int filteredId = 999; //屏蔽的ID,999则不屏蔽

            for (int i = 0; i < groupCount; i++) {
                for (int j = 0; j < count; j++) {
                    if (j + 1 >= filteredId) { //屏蔽
                        array[i * count + j] = j + 2;
                    } else {
                        array[i * count + j] = j + 1;
                    }
                }
            }
            array = shuffleArray(array, groupCount * count);
            if (remainderCount != 0) {
                int record[] = new int[remainderCount];
                int t = 0;
                Random random = new Random(TimeUtil.getCurrentTimeMillis());
                while (true) {
                    int rand = random.nextInt(count);
                    if (rand >= filteredId) { //屏蔽
                        rand = rand + 1;
                    }

                    if (rand != 0) {    //for the reason array[i] have initialized as 0 only if i >= temp.length
                        if (isNotInArray(1, rand, record)) {    //find the non-repeated value
                            record[t] = rand;
                            t++;
                        }
                        if (t == remainderCount) {
                            break;
                        }
                    }
                }

                for (int i = 0; i < remainderCount; i++) {
                    array[groupCount * count + i] = record[i];
                }
                // The sequence is joined into one comma-separated string for a single debug log
                // line, again only when a remainder exists.
                String tst = "";
                for (int i = 0; i < array.length; i++) {
                    tst = tst + array[i] + ",";
                }
                DebugLog.logDebug("getALLValuesAppear", "getALLValuesThemeTrans：" + tst);
            }
        }

        return array;
    }

    // shuffle the sequence array like scrambling
    private static int[] shuffleArray(int[] array, int count) {
        if (array == null) {
            return null;
        } else {
            Random rand = new Random(TimeUtil.getCurrentTimeMillis());
            int randomPos;
            int temp;
            for (int i = 0; i < count; i++) {
                randomPos = rand.nextInt(count);   //pick randomly
                //swap
                temp = array[i];
                array[i] = array[randomPos];
                array[randomPos] = temp;
            }
            return array;
        }
    }

    /**
     * Positions 0 to 10 map to theme transition numbers 1 to 11 in a fixed order that is not
     * sequential; for example 4 gives 8 and 8 gives 5. Any other position returns -1.
     */
    public static int getThemeTransId(int position) {
        int id = -1;
        switch (position) {
            case 0:
                id = 1;
                break;
            case 1:
                id = 2;
                break;
            case 2:
                id = 3;
                break;
            case 3:
                id = 4;
                break;
            case 4:
                id = 8;
                break;
            case 5:
                id = 7;
                break;
            case 6:
                id = 11;
                break;
            case 7:
                id = 10;
                break;
            case 8:
                id = 5;
                break;
            case 9:
                id = 6;
                break;
            case 10:
                id = 9;
                break;
        }
        return id;
    }

    //构造指定主题的FxTitleEntity
    public static FxTitleEntity buildFxTitleEntity(int fxThemeId, int index,
                                                   String themeFilePath, boolean isOriginalSize,
                                                   boolean isSaveInstance, int videoWidth,
                                                   int videoHeight) {
        FxTitleEntity fxTitleEntity;

        if (!isSaveInstance) {
            fxTitleEntity = FxTitleEntity.getFxTitleEntityInstance();
        } else {
            fxTitleEntity = new FxTitleEntity();
            // The new entity starts from the singleton's current transition, and the theme branch
            // below then sets its own.
            fxTitleEntity.setTrans(FxTitleEntity.getFxTitleEntityInstance().getTrans());
        }

        // These per-call fields are reset so that values from a previous theme on the reused
        // singleton do not carry over when the branch below leaves them unset.
        fxTitleEntity.index = index;
        fxTitleEntity.foldSize = 0;
        fxTitleEntity.musicConfig = null;
        fxTitleEntity.themeFilePath = null;

        fxTitleEntity.particleVS = "";
        fxTitleEntity.particleFS = "";
        fxTitleEntity.particleConfigPath = "";
        fxTitleEntity.fxThemeId = fxThemeId;

        switch (fxThemeId) {
            case 0:
                fxTitleEntity.setMove(FxTitleEntity.Move.NONE);
                fxTitleEntity.setTrans(FxTitleEntity.Trans.NONE);
                fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);
                break;
            case 1:    //主题风格 - fade
                // Theme 1 reads no config file: its movement depends on isOriginalSize, foldSize
                // stays 0, themeFilePath stays null and picSequence is not touched.
                if (isOriginalSize)
                    fxTitleEntity.setMove(FxTitleEntity.Move.RANDOM);
                else
                    fxTitleEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
                fxTitleEntity.fxThemeId = 1;
                fxTitleEntity.setTrans(FxTitleEntity.Trans.FADE);
                fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);
                fxTitleEntity.musicConfig = "music_new_york_love.aac";
                break;
            default:    //主题风格 - 其他
                String children = StoragePaths.getThemeRootPath();
                fxTitleEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
                fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);
                // IDs of 30000 or more keep the themeFilePath argument as given, so the caller
                // must supply a folder ending in a separator. IDs 2 to 10 replace it with a fixed
                // folder under the theme root.
                if (fxThemeId >= 30000) {
                    fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                } else {
                    switch (fxThemeId) {
                        case 2:
                            themeFilePath = children + "strawberry/";
                            fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                            break;
                        case 3:
                            themeFilePath = children + "nature/";
                            fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                            break;
                        case 4:
                            themeFilePath = children + "bearlove/";
                            fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                            break;
                        case 5:
                            themeFilePath = children + "purelove/";
                            fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                            break;
                        case 6:
                            themeFilePath = children + "baby/";
                            fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                            break;
                        case 7:
                            themeFilePath = children + "birthday/";
                            fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                            break;
                        case 8:
                            themeFilePath = children + "declare/";
                            fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                            break;
                        case 9:
                            themeFilePath = children + "cinema/";
                            fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                            break;
                        case 10:
                            themeFilePath = children + "starrysky/";
                            fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                            break;
                        // Any other ID returns at once with fxThemeId rewritten to 0 and no
                        // movement, transition or filter. The config file is not read.
                        default:
                            fxTitleEntity.fxThemeId = 0;
                            fxTitleEntity.setMove(FxTitleEntity.Move.NONE);
                            fxTitleEntity.setTrans(FxTitleEntity.Trans.NONE);
                            fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);
                            return fxTitleEntity;
                    }
                }
                try {
                    // config.json must hold a sizefold array of "W:H" strings. A missing file
                    // leaves the entity with the defaults set above. A missing sizefold key, or an
                    // entry without a colon, throws and ends the read through the outer catch.
                    String configJsonStr = TextFileUtils.readFileText(themeFilePath + "config.json");
                    if (configJsonStr != null) {
                        JSONObject configJson = new JSONObject(configJsonStr);
                        JSONArray fJSONArray = configJson.getJSONArray("sizefold");
                        String[] sizeFold = new String[fJSONArray.length()];
                        float sizeRatio[] = new float[fJSONArray.length()];
                        String ratio = "";
                        float ratioX = 1.0f;

                        // ratioX stays 1.0 when the original size is wanted or either video
                        // dimension is 0, so such calls match a "1:1" entry if one exists.
                        if ((!isOriginalSize) && (videoWidth != 0) && (videoHeight != 0)) {
                            ratioX = (float) videoWidth / videoHeight;
                        }

                        for (int i = 0; i < sizeFold.length; i++) {
                            sizeFold[i] = fJSONArray.getString(i);
                            int separatorIndex = sizeFold[i].indexOf(":");
                            sizeRatio[i] =
                                    Float.parseFloat(sizeFold[i].substring(0, separatorIndex)) /
                                            Float.parseFloat(sizeFold[i].substring(separatorIndex + 1,
                                                    sizeFold[i].length()));
                            // An exact match picks this entry. Otherwise, once ratioX is at or
                            // below the midpoint between this ratio and the previous one, the
                            // previous entry wins, so the list must be in ascending ratio order.
                            // Example with "1:1", "4:3", "16:9": 1.1 is below the midpoint 1.1667
                            // at i = 1 and gets foldSize 1. 1.2 is below 1.5556 at i = 2 and gets
                            // 4. 1280x720 equals 16/9 exactly and gets 16.
                            if (ratioX == sizeRatio[i]) {
                                ratio = sizeFold[i].substring(0, sizeFold[i].indexOf(":"));
                                fxTitleEntity.foldSize = Integer.valueOf(ratio);
                                break;
                            } else if ((i > 0) &&
                                    (ratioX <= (sizeRatio[i - 1] + sizeRatio[i]) / 2.0f)) {
                                ratio = sizeFold[i - 1].substring(0, sizeFold[i - 1].indexOf(":"));
                                fxTitleEntity.foldSize = Integer.valueOf(ratio);
                                break;
                            }
                        }

                        //按照主题给的比例没有找到对应目录，则寻找16:9比例的目录
                        if (fxTitleEntity.foldSize == 0) {
                            for (int i = sizeFold.length - 1; i >= 0; i--) {
                                sizeFold[i] = fJSONArray.getString(i);
                                if (sizeFold[i].equals("16:9")) {
                                    ratio = sizeFold[i].substring(0, sizeFold[i].indexOf(":"));
                                    fxTitleEntity.foldSize = Integer.valueOf(ratio);
                                    break;
                                }
                            }
                            //找不到16:9比例则寻找1:1的目录
                            if (fxTitleEntity.foldSize == 0) {
                                for (int i = 0; i < sizeFold.length; i++) {
                                    sizeFold[i] = fJSONArray.getString(i);
                                    if (sizeFold[i].equals("1:1")) {
                                        ratio = sizeFold[i].substring(0, sizeFold[i].indexOf(":"));
                                        fxTitleEntity.foldSize = Integer.valueOf(ratio);
                                        break;
                                    }
                                }
                            }

                            // If neither fallback is listed, break leaves the outer switch. The
                            // entity is returned with themeFilePath still null and no picSequence.
                            if (fxTitleEntity.foldSize == 0) {    //既找不到16:9也找不到1:1则说明配置错误
                                break;
                            }
                        }

                        // themeFilePath is set before the remaining reads. A later JSON failure
                        // therefore leaves it set while picSequence or musicConfig may be missing.
                        fxTitleEntity.themeFilePath = themeFilePath;

                        // The per-size block is looked up as "size" plus the width part, for
                        // example "size16" for 16:9. getJSONObject throws if that block is
                        // missing, and the outer catch returns the entity as filled so far.
                        JSONArray pJSONArray =
                                configJson.getJSONObject("size" + ratio).getJSONArray("picSequence");
                        String[] picSequence = new String[pJSONArray.length()];
                        for (int j = 0; j < pJSONArray.length(); j++) {
                            picSequence[j] = pJSONArray.getString(j);
                        }
                        fxTitleEntity.picSequence = picSequence;
                        // musicConfig is required at this point: getString throws when it is
                        // missing, skipping the optional trans, filter, move and particle reads
                        // below.
                        fxTitleEntity.musicConfig = configJson.getString("musicConfig");

                        // These overrides are optional. A name that is not a constant of the enum
                        // throws inside valueOf and is caught locally, keeping the value set
                        // earlier while the remaining keys are still read.
                        if (configJson.has("trans") && (!configJson.getString("trans").equals(""))) {
                            try {
                                fxTitleEntity.setTrans(
                                        (FxTitleEntity.Trans.valueOf(FxTitleEntity.Trans.class,
                                                configJson.getString("trans"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (configJson.has("filter") && (!configJson.getString("filter").equals(
                                ""))) {
                            try {
                                fxTitleEntity.setFilter(FxTitleEntity.Filter.valueOf(
                                        FxTitleEntity.Filter.class,
                                        configJson.getString("filter")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (configJson.has("move") && (!configJson.getString("move").equals(""))) {
                            try {
                                fxTitleEntity.setMove(FxTitleEntity.Filter.valueOf(
                                        FxTitleEntity.Move.class,
                                        configJson.getString("move")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The particle path is resolved relative to the theme folder. The three
                        // shader and config paths are only read when a particle is named, and
                        // otherwise keep the empty strings set at the start.
                        fxTitleEntity.particle = configJson.has("particle") ?
                                configJson.getString("particle") : "";
                        if (!fxTitleEntity.particle.equals("")) {
                            fxTitleEntity.particle = themeFilePath + fxTitleEntity.particle;
                            fxTitleEntity.particleVS = configJson.has("particleV") ?
                                    themeFilePath + configJson.getString("particleV") : "";
                            fxTitleEntity.particleFS = configJson.has("particleV") ?
                                    themeFilePath + configJson.getString("particleF") : "";
                            fxTitleEntity.particleConfigPath = configJson.has("particleV") ?
                                    themeFilePath + configJson.getString("particleConfig") : "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return fxTitleEntity;
    }

    //根据position获取主题id
    public static int getThemeIdByPosition(int position) {
        // Positions 1 to 4 map to U3D theme IDs; anything else gives 0, which is the none entry in
        // getThemeInfo.
        int themeId = 0;
        switch (position) {
            case 1:
                themeId = 60012;
                break;
            case 2:
                themeId = 60011;
                break;
            case 3:
                themeId = 60025;
                break;
            case 4:
                themeId = 60026;
                break;
        }
        return themeId;
    }

    //获取指定主题的属性值
    public static String getThemeInfoString(int effectId, int infoId) {
        // String form of getThemeInfo. loadThemeConfig uses it with key 6 to get a material folder
        // path.
        return getThemeInfo(effectId, infoId).toString();
    }

    /**
     * Parses the string form, so keys with text values, such as 3, 4 and 6, throw
     * NumberFormatException unless they are empty or absent, which give "" or "0". An empty string
     * also fails to parse.
     */
    public static Integer getThemeInfoInteger(int effectId, int infoId) {
        return Integer.valueOf(getThemeInfo(effectId, infoId).toString());
    }

    /**
     * Info table for themes. Key 0 is an integer, 1 a drawable, 2 a name string resource, 3 and 4
     * string keys, 5 an integer that is 1 only for the U3D themes, 6 the material folder path, and
     * 7 and 8 integers. Any missing theme ID or key gives "0".
     */
    public static Object getThemeInfo(int effectId, int infoId) {
        Object info = "0";

        switch (effectId) {
            case -1:
            case 0:
                switch (infoId) {
                    case 0:
                        info = 1;
                        break;
                    case 1:
                        info = R.drawable.ic_theme_none;
                        break;
                    case 2:
                        info = R.string.editor_fx_type_none;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_3DTHEME_NONE";
                        break;
                    case 4:
                        info = "OUTPUT_3DTHEME_NONE";
                        break;
                    case 5:
                        info = 0;
                        break;
                    case 6:
                        info = "";
                        break;
                    case 8:
                        info = 0;
                        break;
                }
                break;
            case 1:
                switch (infoId) {
                    case 0:
                        info = 1;
                        break;
                    case 2:
                        info = R.string.editor_theme_type_fade;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_THEME_FADE";
                        break;
                    case 4:
                        info = "OUTPUT_THEME_FADE";
                        break;
                    case 5:
                        info = 0;
                        break;
                    case 6:
                        info = "";
                        break;
                    case 8:
                        info = 0;
                        break;
                }
                break;
            case 60012:
                switch (infoId) {
                    case 0:
                        info = 2;
                        break;
                    case 2:
                        info = R.string.editor_theme_3d_type_fluctuate;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_3DTHEME_FLUCTUATE";
                        break;
                    case 4:
                        info = "OUTPUT_3DTHEME_FLUCTUATE";
                        break;
                    case 5:
                        info = 1;
                        break;
                    case 6:
                        // The folder is the U3D root, the numeric ID and "material/" joined
                        // directly, so ID 60012 gives root + "60012material/". The root is read on
                        // every call.
                        info = StoragePaths.getU3dThemeRootPath() + effectId + "material/";
                        break;
                    case 7:
                        info = 0;
                        break;
                    case 8:
                        info = 0;
                        break;
                }
                break;
            case 60026:
                switch (infoId) {
                    case 0:
                        info = 5;
                        break;
                    case 2:
                        info = R.string.editor_theme_3d_type_loveday;
                        break;
                    case 3:
                        info = "CLICK_EDITOR_SCREEN_3DTHEME_LOVEDAY";
                        break;
                    case 4:
                        info = "OUTPUT_3DTHEME_LOVEDAY";
                        break;
                    case 5:
                        info = 1;
                        break;
                    case 6:
                        info = StoragePaths.getU3dThemeRootPath() + effectId + "material/";
                        break;
                    case 7:
                        info = 700499;
                        break;
                    case 8:
                        info = 0;
                        break;
                }
                break;
            default:
                break;
        }

        return info;
    }

    //获取主题模板配置
    public static FxThemeU3DEntity loadThemeConfig(int effectId, int themeId) {
        FxThemeU3DEntity theme;
        String path;
        if (effectId == 1) {
            theme = new FxThemeU3DEntity();
            theme.fxThemeId = effectId;
            // Movement follows the editor's ratio: 1 when the current ratio equals the original
            // one, otherwise 2.
            if (EditorActivity.currentRatio == EditorActivity.originalRatio) {
                theme.moveType = 1;
            } else {
                theme.moveType = 2;
            }
            theme.fxThemeId = effectId;
            theme.u3dThemePath = "";
            theme.isTransRand = 0;
            theme.backgroundColor = 0x00000003;
            theme.musicConfig = "music_new_york_love.aac";
            // Clip durations are in seconds, here 2.4 and 1.4. The U3D branch reads the same two
            // values from milliseconds.
            theme.clipDuration = new float[]{2.4f, 1.4f};
            theme.clipStartFlag = false;
            theme.clipEndFlag = false;


            // The built-in theme carries one effect entity of type 2 lasting 1.0 second, with
            // empty paths, so no U3D file is loaded for it.
            FxThemeU3DEffectEntity effectEntity = new FxThemeU3DEffectEntity();
            effectEntity.type = 2;
            effectEntity.duration = 1.0f;
            effectEntity.u3dEffectId = effectId;
            effectEntity.u3dEffectPath = "";
            theme.u3dThemeEffectArr.add(effectEntity);

        } else {
            // Only IDs whose key 1 is non-zero take the path from key 6. For example 60012 has no
            // key 1 entry, getThemeInfo returns "0", and the path is built directly as root +
            // "60012" + "material/".
            if (getThemeInfoInteger(effectId, 1) != 0) {
                path = getThemeInfoString(effectId, 6);
            } else {
                path = StoragePaths.getU3dThemeRootPath() + effectId + "material/";
            }

            if (path == null) {
                theme = null;
            } else {
                try {
                    theme = new FxThemeU3DEntity();
                    theme.fxThemeId = effectId;
                    theme.clipStartFlag = false;
                    theme.clipEndFlag = false;
                    String configJsonStr;

                    configJsonStr = TextFileUtils.readFileText(path + "config.json");

                    if (configJsonStr != null) {
                        JSONObject jSONObject = new JSONObject(configJsonStr);
                        JSONArray effectList = jSONObject.getJSONArray("effectList");
                        JSONObject effectObj;
                        for (int i = 0; i < effectList.length(); i++) {
                            effectObj = effectList.getJSONObject(i);
                            FxThemeU3DEffectEntity effectEntity = new FxThemeU3DEffectEntity();
                            effectEntity.type = effectObj.getInt("type");
                            // duration, start_time and end_time are whole milliseconds in the file
                            // and stored as seconds. A duration of 1500 becomes 1.5f.
                            effectEntity.duration = effectObj.getInt("duration") / 1000f;
                            effectEntity.gVideoStartTime =
                                    effectObj.getInt("start_time") / 1000.0f;
                            effectEntity.gVideoEndTime = effectObj.getInt("end_time") / 1000.0f;

                            effectEntity.u3dEffectId = effectId;
                            String effectStr = effectObj.getString("path");
                            // A path starting with "/" is resolved against the U3D root with the
                            // slash removed, so "/common/a" becomes root + "common/a". Any other
                            // path is relative to this theme's material folder.
                            if (effectStr.startsWith("/")) { //添加了可以引入SD卡内置资源
                                effectEntity.u3dEffectPath =
                                        StoragePaths.getU3dThemeRootPath() + effectStr.substring(1);
                            } else {
                                effectEntity.u3dEffectPath = path + effectStr;
                            }
                            // text_color is parsed only when text_wh_ratio is present. A colour
                            // that Color.parseColor rejects is caught and leaves textColor at its
                            // default, while a non-numeric text_wh_ratio throws and makes the
                            // whole theme null.
                            if (effectObj.has("text_wh_ratio")) {
                                if (effectObj.has("text_color")) {
                                    try {
                                        effectEntity.textColor =
                                                Color.parseColor(effectObj.getString("text_color"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                effectEntity.textWhRatio =
                                        (float) effectObj.getDouble("text_wh_ratio");
                            }

                            // Only the value 1 turns these flags on. Any other integer stores
                            // false, and an absent key keeps the entity's default.
                            if (effectObj.has("is_append_clip")) {
                                effectEntity.isAppendClip =
                                        effectObj.getInt("is_append_clip") == 1 ? true : false;
                            }
                            //读取水印标志
                            if (effectObj.has("is_water")) {
                                effectEntity.isWater =
                                        effectObj.getInt("is_water") == 1 ? true : false;
                            }
                            //更新片头和片尾的标志
                            if (effectEntity.type == 3) {
                                theme.clipStartFlag = true;
                            }
                            if (effectEntity.type == 4) {
                                theme.clipEndFlag = true;
                            }

                            theme.u3dThemeEffectArr.add(effectEntity);
                        }

                        // Optional top-level keys. musicConfig defaults to "" and isTransRand to
                        // 0, while backgroundColor, moveType and filterId keep whatever the new
                        // entity started with.
                        theme.musicConfig = jSONObject.has("musicConfig") ?
                                jSONObject.getString("musicConfig") : "";
                        theme.isTransRand = jSONObject.has("isTransRand") ?
                                jSONObject.getInt("isTransRand") : 0;
                        theme.backgroundColor = jSONObject.has("backgroundColor") ?
                                jSONObject.getInt("backgroundColor") : theme.backgroundColor;
                        theme.moveType = jSONObject.has("moveType") ?
                                jSONObject.getInt("moveType") : theme.moveType;
                        theme.filterId = jSONObject.has("filterId") ?
                                jSONObject.getInt("filterId") : theme.filterId;

                        // clip_duration needs at least two integer entries in milliseconds. A
                        // shorter or malformed array is caught and keeps the previous
                        // clipDuration, without failing the theme.
                        if (jSONObject.has("clip_duration")) {
                            try {
                                JSONArray clipTimes = jSONObject.getJSONArray("clip_duration");
                                theme.clipDuration = new float[]{clipTimes.getInt(0) / 1000f,
                                        clipTimes.getInt(1) / 1000f};
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (jSONObject.has("supportSizes")) {
                            try {
                                JSONArray supportSizes = jSONObject.getJSONArray("supportSizes");//支持的尺寸
                                // The array is assigned before it is filled. If a later getInt
                                // fails, supportSize keeps the partly filled array, with zeros in
                                // the slots not reached.
                                theme.supportSize = new int[supportSizes.length()];
                                for (int i = 0; i < supportSizes.length(); i++) {
                                    theme.supportSize[i] = supportSizes.getInt(i);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The theme is returned only from this success path. A null file or any
                        // caught exception falls through to the assignment of null below.
                        theme.u3dThemePath = path;
                        return theme;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                theme = null;
            }
        }

        return theme;
    }

    /**
     * Reads config.json from the text entity's subtitle folder, fills its subtitle layout fields,
     * and renders the text bitmap at the given width. A null entity or unreadable file changes
     * nothing. A JSON error leaves the fields set before the failing step, and the bitmap is not
     * rendered.
     */
    public static void applySubtitleConfig(TextEntity textEntity, int width, int height) {
        if (textEntity != null) {
            String configJsonStr = null;
            try {
                configJsonStr = TextFileUtils.readFileText(textEntity.subtitleU3dPath + "config.json");
                if (configJsonStr != null) {
                    JSONObject jSONObject = new JSONObject(configJsonStr);
                    // effectMode is set to 1 before any key is read, so it stays 1 even when a
                    // later step fails.
                    textEntity.effectMode = 1;
                    // duration and editorTime are stored as seconds from millisecond values.
                    // Defaults when a key is absent: times and sizes 0, scale 1.0, gravity 5,
                    // isGravity 1 and textAlign 2.
                    textEntity.subtitleDuration =
                            jSONObject.has("duration") ?
                                    jSONObject.getInt("duration") / 1000.0f : 0;
                    textEntity.subtitleEditorTime =
                            jSONObject.has("editorTime") ?
                                    jSONObject.getInt("editorTime") / 1000.0f : 0;
                    textEntity.subtitleWidth =
                            jSONObject.has("width") ? (float) jSONObject.getDouble("width") : 0;
                    textEntity.subtitleHeight =
                            jSONObject.has("height") ? (float) jSONObject.getDouble("height") : 0;
                    textEntity.subtitleTextWidth = jSONObject.has("textWidth") ?
                            (float) jSONObject.getDouble("textWidth") : 0;
                    textEntity.subtitleTextHeight = jSONObject.has("textHeight") ?
                            (float) jSONObject.getDouble("textHeight") : 0;
                    textEntity.subtitleInitScale = jSONObject.has("scale") ?
                            (float) jSONObject.getDouble("scale") : 1.0f;
                    textEntity.subtitleInitGravity =
                            jSONObject.has("gravity") ? jSONObject.getInt("gravity") : 5;
                    textEntity.subtitleInitIsGravity =
                            jSONObject.has("isGravity") ? jSONObject.getInt("isGravity") : 1;
                    textEntity.subtitleTextAlign =
                            jSONObject.has("textAlign") ? jSONObject.getInt("textAlign") : 2;
                    //加上一个缩放因子，在当前分辨率下字幕大小不会变化
                    textEntity.subtitleScale =
                            width * textEntity.subtitleInitScale / textEntity.subtitleWidth;
                    DebugLog.logInfo("", "textEntity.subtitleScale1:" + textEntity.subtitleScale);

                    textEntity.text_width =
                            Math.round(textEntity.subtitleWidth * textEntity.subtitleScale);
                    textEntity.text_height =
                            Math.round(textEntity.subtitleHeight * textEntity.subtitleScale);
                    textEntity.cellWidth =
                            Math.round(textEntity.subtitleWidth * textEntity.subtitleScale);
                    textEntity.cellHeight =
                            Math.round(textEntity.subtitleHeight * textEntity.subtitleScale);

                    // Rendering runs last, after every size field has been filled from the same
                    // scale.
                    BitmapHelper.renderSubtitleText(textEntity, width);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //获取特效音效配置
    public static void loadFxSoundConfig(Context context, FxEntity fxU3DEntity) {
        String configJsonStr = null;
        try {
            String path = fxU3DEntity.u3dFxPath;

            configJsonStr = TextFileUtils.readFileText(path + "sound.json");
            boolean duration_fixed = true;    //使用原文件的时间
            if (configJsonStr != null) {
                JSONObject jSONObject = new JSONObject(configJsonStr);
                // duration is stored as the raw integer from the file, while editorTime is divided
                // by 1000. Absent keys give duration 0, type 1, width 1.0, height 0, scale 1.0,
                // gravity 5 and isGravity 1.
                fxU3DEntity.duration = jSONObject.has("duration") ?
                        jSONObject.getInt("duration") :
                        0;//fx_duration
                fxU3DEntity.fxType = jSONObject.has("type") ? jSONObject.getInt("type") : 1;
                fxU3DEntity.fxEditorTime =
                        jSONObject.has("editorTime") ? jSONObject.getInt("editorTime") / 1000.0f : 0;
                fxU3DEntity.fxWidth =
                        jSONObject.has("width") ? (float) jSONObject.getDouble("width") : 1.0f;
                fxU3DEntity.fxHeight =
                        jSONObject.has("height") ? (float) jSONObject.getDouble("height") : 0;
                fxU3DEntity.fxInitScale =
                        jSONObject.has("scale") ? (float) jSONObject.getDouble("scale") : 1.0f;
                fxU3DEntity.fxInitGravity =
                        jSONObject.has("gravity") ? jSONObject.getInt("gravity") : 5;
                fxU3DEntity.fxInitIsGravity =
                        jSONObject.has("isGravity") ? jSONObject.getInt("isGravity") : 1;
                //加上一个缩放因子，在当前分辨率下字幕大小不会变化
                int appScreenWidth = VideoEditorApplication.screenWidth;
                // The application's screen width is preferred and this class's screenWidth is the
                // fallback. Example: with an application width of 0, screenWidth 720, scale 1.0
                // and width 360, fxScale is 2.0, so a 360x180 effect becomes 720x360.
                float previewWidth = appScreenWidth == 0 ? screenWidth : appScreenWidth;
                fxU3DEntity.fxScale = previewWidth * fxU3DEntity.fxInitScale / fxU3DEntity.fxWidth;
                fxU3DEntity.fx_width = Math.round(fxU3DEntity.fxWidth * fxU3DEntity.fxScale);
                fxU3DEntity.fx_height = Math.round(fxU3DEntity.fxHeight * fxU3DEntity.fxScale);
                fxU3DEntity.cellWidth = Math.round(fxU3DEntity.fxWidth * fxU3DEntity.fxScale);
                fxU3DEntity.cellHeight = Math.round(fxU3DEntity.fxHeight * fxU3DEntity.fxScale);

                // sounds is required: getJSONArray throws when it is missing, after the size
                // fields above have already been written.
                JSONArray items = jSONObject.getJSONArray("sounds");

                JSONObject item;
                // only the first sound entry is used
                if (items.length() > 0) {
                    // start, mode and volume are required in the entry. start_time, end_time and
                    // volume_fixed default to 0, 0 and false, and isLoop is true only for mode 1.
                    item = items.getJSONObject(0);
                    SoundEntity2 u3DSoundEntity = new SoundEntity2();
                    u3DSoundEntity.path = path + item.getString("file");
                    u3DSoundEntity.fxStartTime = item.getInt("start");
                    u3DSoundEntity.isLoop = item.getInt("mode") == 1;
                    u3DSoundEntity.volume = item.getInt("volume");
                    u3DSoundEntity.start_time =
                            item.has("start_time") ? item.getInt("start_time") : 0;
                    u3DSoundEntity.end_time = item.has("end_time") ? item.getInt("end_time") : 0;
                    u3DSoundEntity.volume_fixed =
                            item.has("volume_fixed") ? item.getInt("volume_fixed") == 1 : false;

                    u3DSoundEntity.fxDuration = fxU3DEntity.duration;
                    // A non-zero end_time from the file marks the duration as not fixed, so no
                    // measurement below overwrites it. With 0, end_time takes the measured
                    // duration in milliseconds.
                    if (u3DSoundEntity.end_time != 0) {
                        duration_fixed = false;
                    }
                    try {
                        DebugLog.logInfo("MediaPlayer", "get u3DSoundEntity.duration begin");
                        // MediaPlayer.create returns null when it cannot prepare the source. The
                        // resulting exception on getDuration sends control to the catch, which
                        // retries with setDataSource and prepare on a new player.
                        MediaPlayer mPlayer = MediaPlayer.create(context,
                                Uri.parse(u3DSoundEntity.path));
                        u3DSoundEntity.duration = mPlayer.getDuration();
                        mPlayer.release();
                        if (duration_fixed) {
                            u3DSoundEntity.end_time = u3DSoundEntity.duration;
                        }
                        DebugLog.logInfo("MediaPlayer",
                                "  u3DSoundEntity.duration = " + u3DSoundEntity.duration + " ms");
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(u3DSoundEntity.path);
                            mediaPlayer.prepare();
                            u3DSoundEntity.duration = mediaPlayer.getDuration();
                            mediaPlayer.release();
                            if (duration_fixed) {
                                u3DSoundEntity.end_time = u3DSoundEntity.duration;
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } finally {
                        // finally starts a background thread on every path. The thread measures
                        // the length again with Tools.getAudioRealDuration and overwrites
                        // duration, and end_time when fixed, on the same SoundEntity2. That write
                        // can land after this method returns and after the entity joins
                        // u3dFxSoundArr. The flag is copied into a final local because
                        // duration_fixed is reassigned and cannot be captured.
                        final boolean durationFixed = duration_fixed;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DebugLog.logInfo("JNIMsg", "get u3DSoundEntity.duration begin");
                                    u3DSoundEntity.duration =
                                            Tools.getAudioRealDuration(u3DSoundEntity.path);
                                    DebugLog.logInfo("JNIMsg",
                                            "  u3DSoundEntity.duration = " +
                                                    u3DSoundEntity.duration + " ms");
                                    if (durationFixed) {
                                        u3DSoundEntity.end_time = u3DSoundEntity.duration;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }

                    //test get the duration of the sound
                    if (Tools.isDebuggable(context)) {
                        ResourceToastHelper.show("FX Sound Duration: " + u3DSoundEntity.duration);
                    }

                    // The sound entity is added whether or not either measurement succeeded. In
                    // that case its duration keeps whatever value it had, until the background
                    // thread sets one.
                    fxU3DEntity.u3dFxSoundArr.add(u3DSoundEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
