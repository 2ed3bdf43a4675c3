/*
 * Application subclass that, in onCreate, keeps itself and its context in static fields, records
 * the screen size and language code, and loads the saved output-storage choice. Lifecycle
 * callbacks are registered in instance initializers, at construction and so before onCreate: one
 * feeds ActivityStack, the other reads the app version when the first screen is created. Managers
 * for drafts, videos and downloads are made lazily behind synchronized getters on this instance.
 * Many static helpers read instance or appContext and fall back to 0, false or null until onCreate
 * has run, so their answers are only meaningful after it. Typefaces come from typefaceMap, which
 * scanFonts fills, then from font files, then from system family names.
 */
package com.syvirel.lyricalvideomaker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadManager;
import com.syvirel.lyricalvideomaker.model.TransformParams;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.FontIdUtil;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dradelor.videoeditor.database.DraftBoxHandler;
import org.dradelor.videoeditor.database.MediaClipTrim;
import org.dradelor.videoeditor.draft.DraftBoxManager;
import org.dradelor.videoeditor.video.VideoManager;

/**
 * The Application: holds the app-wide state that screens, services and the engine share.
 */
public class VideoEditorApplication extends Application {

    /**
     * Set in onCreate; null until then, which the static helpers below check.
     */
    private static VideoEditorApplication instance;
    public static Context appContext;
    /**
     * Stay 0 until onCreate, so screen checks such as isFullHdModel answer false before it.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // appContext must be set before updateOutputPath below, since getAppPreferences reads it.
        appContext = getApplicationContext();
        DebugLog.init(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Replaces the locale-derived languageCode computed when the class loaded.
        languageCode = com.syvirel.lyricalvideomaker.util.DeviceInfo.getLanguageCode(this);
        updateOutputPath();
    }

    public static String localeTag;
    /**
     * Default output size of 1280 by 720 pixels.
     */
    public static int defaultVideoWidth = 1280;
    public static int defaultVideoHeight = 720;

    private static boolean proVersion = false;

    /**
     * Whether the user has bought the full version; no purchase is recorded here, so it stays
     * false.
     */
    public static boolean isProVersion() {
        return proVersion;
    }

    /**
     * A device with 3 GB of memory or more.
     */
    public static boolean isHighEndDevice() {
        // 3072 MB is 3 GB; a device reporting 3221225472 bytes gives 3072 and counts as high end.
        return totalMemoryMb() >= 3072;
    }

    /**
     * A device the system calls low on memory, or one with under 1.5 GB.
     */
    public static boolean isLowEndDevice() {
        // Before onCreate there is no ActivityManager and totalMemoryMb returns 0, so every device
        // then counts as low end.
        android.app.ActivityManager am = instance == null ? null
                : (android.app.ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        return (am != null && am.isLowRamDevice()) || totalMemoryMb() < 1536;
    }

    /**
     * Integer division truncates to whole megabytes, e.g. 1610612736 bytes gives 1536; returns 0
     * when the Application does not exist yet.
     */
    static long totalMemoryMb() {
        if (instance == null) {
            return 0;
        }
        android.app.ActivityManager am = (android.app.ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem / (1024 * 1024);
    }

    /**
     * A screen whose short side has 1080 pixels or more.
     */
    public static boolean isFullHdModel() {
        // Uses the short side, so orientation does not matter: 1080 by 1920 is true, 720 by 1280
        // false.
        return Math.min(screenWidth, screenHeight) >= 1080;
    }

    public static boolean hasExternalStorage() {
        // Only the fully mounted state counts; a read-only mount gives false.
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /**
     * The typeface of a downloaded font's id, of a font file path, or of a system font family
     * name; the default one when none is found.
     */
    public static android.graphics.Typeface getTypeface(String font) {
        // Lookup order: empty gives the default, then a downloaded font id in typefaceMap, then an
        // existing file path, then a system family name.
        if (font == null || font.length() == 0) {
            return android.graphics.Typeface.DEFAULT;
        }
        if (typefaceMap.containsKey(font)) {
            return typefaceMap.get(font);
        }
        if (new java.io.File(font).isFile()) {
            try {
                // A file path is loaded anew on each call; nothing caches the result, and a file
                // that fails to load falls back to the default.
                return android.graphics.Typeface.createFromFile(font);
            } catch (RuntimeException e) {
                return android.graphics.Typeface.DEFAULT;
            }
        }
        return android.graphics.Typeface.create(font, android.graphics.Typeface.NORMAL);
    }

    /**
     * Options of the app that sent files to edit (its temp and output folders, the file name),
     * kept until the result goes back.
     */
    public Bundle thirdPartBundle;
    /** While set, drafts are not saved (e.g. during an export that owns the project). */
    public Object draftSaveBlocker;
    /**
     * The three managers are made on first use by synchronized getters, so concurrent callers get
     * the same object.
     */
    private VideoManager videoManager;
    private DraftBoxHandler draftBoxHandler;
    private DraftBoxManager draftBoxManager;

    {
        // The open screens are followed from the start, so a flow can close the ones it opened.
        ActivityStack.getInstance().register(this);
    }

    /** The drafts kept as serialized files (the older draft box). */
    public synchronized DraftBoxHandler getDraftBoxHandler() {
        if (draftBoxHandler == null) {
            draftBoxHandler = new DraftBoxHandler();
        }
        return draftBoxHandler;
    }

    /** The draft box: drafts in the database with their project files. */
    public synchronized DraftBoxManager getDraftBoxManager() {
        if (draftBoxManager == null) {
            draftBoxManager = new DraftBoxManager(this);
        }
        return draftBoxManager;
    }

    public DraftBoxManager getDraftManager() {
        return getDraftBoxManager();
    }

    public static String getTempDirPath() {
        return com.syvirel.lyricalvideomaker.effect.StoragePaths.getTempDir();
    }

    /** The videos the app made (My Studio). */
    public synchronized VideoManager getVideoManager() {
        if (videoManager == null) {
            videoManager = new VideoManager(this);
        }
        return videoManager;
    }

    public VideoManager getStudioManager() {
        return getVideoManager();
    }

    public void showSaveErrorToast() {
        // Toast.makeText throws on a thread without a Looper, so callers must be on one such as
        // the main thread.
        Toast.makeText(this, R.string.draft_save_failed, Toast.LENGTH_LONG).show();
    }

    /** Whether the app keeps its folders on the removable card: the output folder chosen in the settings. */
    public static boolean useExternalSdCard() {
        // Follows updateOutputPath, which sets the storage choice from the saved settings.
        return isSdCardStorage();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws when the package is absent; any exception is read as not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The drawable of that name, or 0. */
    public static int getResourceId(String name) {
        if (name == null || instance == null) {
            return 0;
        }
        // getIdentifier returns 0 when no drawable of that name exists in this package.
        return instance.getResources().getIdentifier(name, "drawable", instance.getPackageName());
    }

    public static int getResIdByName(String name) {
        return getResourceId(name);
    }

    /** The name of a drawable, or null. */
    public static String getResourceName(int resId) {
        try {
            // An unknown id, or a call before onCreate, throws; either case returns null.
            return instance.getResources().getResourceEntryName(resId);
        } catch (Exception e) {
            return null;
        }
    }

    /** The screen's width in pixels, or with shorter its shorter side. */
    public static int getScreenWidth(Context context, boolean shorter) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // In landscape at 1920 by 1080, shorter gives 1080 and otherwise 1920.
        return shorter ? Math.min(metrics.widthPixels, metrics.heightPixels) : metrics.widthPixels;
    }

    /** The app's package, as the material server is told it. */
    public static String packageName = VideoEditorApplication.class.getPackage().getName();
    /** The app's version, as the material server is told it; read when the first screen opens. */
    public static String versionName = "";
    public static int versionCode;
    /** The language the material lists are asked in, e.g. "en", and its country form, "en-US". */
    public static String language = java.util.Locale.getDefault().getLanguage();
    public static String languageCode = java.util.Locale.getDefault().getLanguage() + "-" + java.util.Locale.getDefault().getCountry();
    /** The store the app came from (none here). */
    public static String channel = "";
    /** The user removed the ads. */
    public static boolean adsRemoved;
    /** Which pro tip the material screens show for a pro material. */
    public static int proTipType;
    /**
     * Name to information of the music bundled with the app (assets/music): the song of the
     * built-in theme (FxManager.loadThemeConfig's musicConfig), played by themes, not listed.
     */
    private static final Map<String, Map<String, String>> preloadMusicInfo =
            new HashMap<String, Map<String, String>>();

    static {
        // Every value is stored as a string, including the numeric fields.
        Map<String, String> song = new HashMap<String, String>();
        song.put("fileName", "music_new_york_love.aac");
        song.put("musicName", "New York Love");
        song.put("artist", "");
        song.put("songId", "0");
        song.put("duration", "3000");
        song.put("isShow", "0");
        preloadMusicInfo.put("music_new_york_love.aac", song);
    }

    {
        // The version is the package manager's; it is read as the first screen is created.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // If reading fails, the version stays empty and the next created screen tries
                // again.
                if (versionName.length() == 0) {
                    try {
                        PackageInfo info = activity.getPackageManager()
                                .getPackageInfo(activity.getPackageName(), 0);
                        versionName = info.versionName;
                        versionCode = info.versionCode;
                    } catch (Exception e) {
                        // keeps the empty version
                    }
                }
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The app shows ads (the ad stand-ins show none). */
    public static boolean isAdEnabled() {
        return true;
    }

    public static boolean isAdFree() {
        return adsRemoved;
    }

    public static Map<String, Map<String, String>> getPreloadMusicInfo() {
        return preloadMusicInfo;
    }

    /**
     * Copies the materials bundled with the app (music, themes, fx, subtitles, stickers, as the
     * flags say) into the material folders; this build bundles music only, kept once copied.
     */
    public static void copyPreloadMaterials(boolean music, boolean themes, boolean fx,
                                            boolean subtitles, boolean stickers) {
        // Only the music flag is read; with music false nothing is copied, whatever the other
        // flags say.
        if (!music) {
            return;
        }
        for (Map<String, String> song : preloadMusicInfo.values()) {
            File file = new File(StoragePaths.getPreloadMusicDir(), song.get("fileName"));
            // An existing file is skipped, so each song is copied once and kept across runs.
            if (file.exists()) {
                continue;
            }
            // Creates the music folder on first copy.
            file.getParentFile().mkdirs();
            // Reads assets through instance, so this needs onCreate to have run; the source is the
            // file name under the music assets folder.
            try (java.io.InputStream in = instance.getAssets().open("music/" + song.get("fileName"));
                 java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB blocks until read stops returning data.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (java.io.IOException e) {
                // A copy that fails midway is deleted, so the next call retries instead of keeping
                // a partial file.
                file.delete();
            }
        }
    }


    // The download state the material screens share.
    /** Downloads under way, by material id (or GIF id). */
    public Map<String, DownloadTask> taskList = new Hashtable<String, DownloadTask>();
    /** Download state of each material the store has shown, by material id. */
    private final Map<String, Integer> materialStates = new Hashtable<String, Integer>();
    /** Ids whose download was started in this run. */
    private final List<String> downloadIds = new Vector<String>();
    /** Downloads recorded in the database, by material id; loaded by the download manager. */
    public Hashtable<String, DownloadTask> savedTasks = new Hashtable<String, DownloadTask>();
    /** The material screen on show, told of download progress. */
    public DownloadListener2 downloadListener;
    private DownloadManager downloadManager;
    
    public Map<String, DownloadTask> getTaskList() {
        return taskList;
    }
    
    public Map<String, Integer> getMaterialStateMap() {
        return materialStates;
    }
    
    public List<String> getDownloadMaterialIds() {
        return downloadIds;
    }
    
    /**
     * Created on first call with this Application and reused afterwards.
     */
    public synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(this);
        }
        return downloadManager;
    }

    /**
     * Shows the picture at the address (a web address or a file) in the view, the options'
     * picture until it is loaded.
     */
    public void displayImage(final String url, final ImageView view, DisplayImageOptions options) {
        // The placeholder is set at once on the calling thread, which must own the view.
        if (options != null && options.shouldShowImageOnLoading()) {
            view.setImageDrawable(options.getImageOnLoading(view.getResources()));
        }
        // An empty or null address leaves only the placeholder.
        if (url == null || url.length() == 0) {
            return;
        }
        // Each call starts its own thread; there is no pool and no cancelling.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (!url.startsWith("http")) {
                    bitmap = BitmapFactory.decodeFile(url.replace("file://", ""));
                } else {
                    try {
                        java.io.InputStream in = new java.net.URL(url).openStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } catch (java.io.IOException e) {
                        // the placeholder stays
                    }
                }
                // A null bitmap, from a failed decode or download, posts nothing and the
                // placeholder stays.
                showBitmap(view, bitmap);
            }
        }).start();
    }

    private static void showBitmap(final ImageView view, final Bitmap bitmap) {
        if (bitmap != null) {
            // The bitmap is set through view.post so the view is changed on its UI thread.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * Lists the fonts downloaded to the font folder. SplashActivity scans with no one to tell
     * (null): the fonts' typefaces are then kept in typefaceMap by font id.
     */
    public static void scanFonts(FontScanCallBack callBack) {
        // Only a null callback fills typefaceMap; a caller's own callback gets the list and the
        // map is left as it is.
        if (callBack == null) {
            callBack = new FontScanCallBack() {
                @Override
                public void onSuccess(List<Font> fonts) {
                    for (Font font : fonts) {
                        // The key is the font id derived from the local path, the same key
                        // getTypeface looks up.
                        final String fontId = FontIdUtil.getFontId(font.getFontLocalPath());
                        font.getTypeface(new FontTypefaceCallBack() {
                            @Override
                            public void onSuccess(String fontNo, Typeface typeface) {
                                typefaceMap.put(fontId, typeface);
                            }

                            @Override
                            public void onFailure(FailureInfo info) {
                            }
                        });
                    }
                }

                @Override
                public void onFailure(String message) {
                }
            };
        }
        FontCenter.getInstance().getLocalFontList(callBack);
    }

    /**
     * Built on first use; not synchronized.
     */
    private List<TransformParams> backgroundList;

    /**
     * The editor's background colours: x the colour, y its swatch, rotation the background value
     * (4 and up; 1 to 3 are blur, black and white), flipped whether it is the chosen one.
     */
    public List<TransformParams> getBackgroundList() {
        if (backgroundList == null) {
            backgroundList = new ArrayList<TransformParams>();
            // Each colour is paired with the swatch at the same index, so the two arrays must be
            // equally long.
            for (int i = 0; i < ExportBackgroundConfig.videoSetBgColors.length; i++) {
                TransformParams item = new TransformParams();
                item.x = ExportBackgroundConfig.videoSetBgColors[i];
                item.y = ExportBackgroundConfig.bgColorCircleDrawables[i];
                // Values start at 4: the third colour, i = 2, gets value 6.
                item.rotation = i + 4;
                backgroundList.add(item);
            }
        }
        return backgroundList;
    }

    /** Marks the background entry of a background value as the chosen one (0 or 1 to 3: none). */
    public void setSelectedBackground(int value) {
        for (TransformParams item : getBackgroundList()) {
            // Every entry is reset, so a value from 0 to 3 clears all of them; value 5 marks the
            // second entry only.
            item.flipped = item.rotation == value;
        }
    }

    /** The background entry for a background value, or null when the value has none (1 to 3). */
    public TransformParams getBgColorItem(int value) {
        // Values are unique, so the first match is the only one.
        for (TransformParams item : getBackgroundList()) {
            if (item.rotation == value) {
                return item;
            }
        }
        return null;
    }

    /** Store pages: the prefix of an app's page, and this app's own page. */
    public static String marketUrlPrefix = "https://play.google.com/store/";
    /**
     * The page address already carries its query, so openPurchase adds the referrer with an
     * ampersand.
     */
    public static String playStoreUrl = marketUrlPrefix + "apps/details?id=com.syvirel.lyricalvideomaker";
    /** The pieces picked in the multi-clip trim, for its preview and its export. */
    public static ArrayList<MediaClipTrim> trimClipList;
    /** State of the share flow; set to 0 before a share screen starts. */
    public static int shareState = 0;
    /** Set once the share screen has shown its dialog, so it shows it once. */
    public static boolean shareDialogFlag = false;
    /** 1 while an export holds the share screen. */
    public static int exportLock = 0;
    /** Set by automated runs to skip waits meant for a user. */
    public static boolean isAutoTest = false;
    /** The notifier of the export in progress. */
    public static Object exportNotifier;
    /** Two storages are mounted: the phone's and a card. */
    public static boolean hasTwoSdCards = false;
    /**
     * Set only through setUseSecondaryStorage, which updateOutputPath calls from the saved
     * settings.
     */
    private static boolean useSecondaryStorage = false;
    /** Data screens leave for the next one; cleared when a tool screen starts anew. */
    public Object pendingData;
    public Object previewState;
    public Object editorSessionData;
    /** The editor of another app that started this one, if any. */
    public Object activeEditor;

    /** Closes a screen. */
    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    /** This build is not the China version. */
    public static boolean isChinaVersion() {
        return false;
    }

    /** No trial period is given. */
    public static boolean isTrialMode() {
        return false;
    }

    /** Opens the store page of the app, where the pro version is bought; utm tells where from. */
    public static void openPurchase(Context context, String utm) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl + "&referrer=" + utm));
        // NEW_TASK lets a non-activity context, such as the Application, start the store screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When nothing can open the address the exception is printed and nothing is shown.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Whether exports go to the second storage (the card). */
    public static boolean isSdCardStorage() {
        return useSecondaryStorage;
    }

    public static void setUseSecondaryStorage(boolean useCard) {
        useSecondaryStorage = useCard;
    }

    /** Back to the home screen, closing the screens above it. */
    public static void backToMain(Activity activity) {
        Intent intent = new Intent(activity, com.syvirel.lyricalvideomaker.slideshow.activity.MainActivity.class);
        // If MainActivity is already in the task, the screens above it are finished and it gets
        // the intent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // The calling screen is closed as well, even when it was not above MainActivity.
        activity.finish();
    }

    /** Videos can be hidden in GalleryVault when that app is installed. */
    public boolean isGalleryVaultEnabled() {
        try {
            getPackageManager().getPackageInfo("com.thinkyeah.galleryvault", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Records a video the app made in the list of made videos (My Studio); named tells whether
     * the user gave it a name, ordinal is its place among the outputs of one export.
     */
    public void recordExport(String path, boolean named, int ordinal) {
        // A null path or one that is not a regular file records nothing.
        if (path == null || !new File(path).isFile()) {
            return;
        }
        File file = new File(path);
        org.dradelor.videoeditor.video.VideoItem item = new org.dradelor.videoeditor.video.VideoItem();
        item.filePath = path;
        item.fileSize = String.valueOf(file.length());
        item.videoName = file.getName();
        item.newName = com.syvirel.lyricalvideomaker.fileio.FileUtils.getBaseName(path);
        item.showTime = System.currentTimeMillis();
        // Element 3 of the metadata array is divided by 1000 and shown as minutes and seconds:
        // 125000 gives 125 s, printed as 02:05.
        int seconds = com.syvirel.lyricalvideomaker.image.BitmapRotator.getVideoMetadata(path)[3] / 1000;
        // Locale.US keeps ASCII digits; past 99 minutes the minute field simply grows, e.g. 6000 s
        // gives 100:00.
        item.videoDuration = String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        item.isShowName = named ? 1 : 0;
        item.ordinal = ordinal;
        // Uses a new VideoManager rather than the shared one from getVideoManager.
        new org.dradelor.videoeditor.video.VideoManager(this).addVideo(item);
    }

    /** A screen that is gone, or going: nothing may be shown on it any more. */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isDestroyed();
    }

    /** The Play Store app is installed, so store links can open in it. */
    public static boolean hasGooglePlay() {
        // Before onCreate there is no context, so the answer is false.
        if (appContext == null) {
            return false;
        }
        try {
            appContext.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** An export runs: a transcode of the tools or the renderer's. */
    public static boolean isExporting() {
        // Either flag being set counts as an export in progress.
        return com.obsavel.videoeditor.activity.Tools.isExporting
                || hl.productor.fxlib.FxConfig.exportRunning;
    }

    /** Makes the output folder on the storage chosen for exports. */
    public void refreshExportPath() {
        // Passes 2 for the card and 1 for the phone; the returned path is not kept, only the
        // folder's creation matters.
        com.syvirel.lyricalvideomaker.effect.StoragePaths.getOutputDirPath(isSdCardStorage() ? 2 : 1);
    }

    /** A card is mounted beside the phone's storage. */
    public static boolean hasExternalSd() {
        if (appContext == null) {
            return false;
        }
        // One entry per storage; entry 1 is the second storage and may be null when it is not
        // available.
        File[] dirs = appContext.getExternalFilesDirs(null);
        // Updates hasTwoSdCards on every call as a side effect.
        hasTwoSdCards = dirs != null && dirs.length > 1 && dirs[1] != null;
        return hasTwoSdCards;
    }

    /** A sharing app that My Studio leaves out of its share list. */
    public static String excludedSharePackage = "";

    /**
     * Reads the app's version for server requests made without a screen (receivers, services),
     * where no screen has filled it in yet.
     */
    public void initConfig() {
        // Same read as the first-screen callback, for code that runs with no screen created.
        if (versionName.length() == 0) {
            try {
                android.content.pm.PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = info.versionName;
                versionCode = info.versionCode;
            } catch (Exception e) {
                // keeps the empty version
            }
        }
    }

    /** Where a project made from scanned photos keeps its temporary files. */
    public static String getMediaDbName() {
        return StoragePaths.getTempDir();
    }

    /** Whether this install is the lite edition (its package name ends in "lite"). */
    public static boolean isLiteEdition() {
        // A package name ending in lite counts, whatever comes before it.
        return appContext != null && appContext.getPackageName().endsWith("lite");
    }

    /**
     * Notes that an install referrer asked the lite edition to unlock pro (type says how). Only
     * the note is kept: what is bought stays with isProVersion().
     */
    public void unlockPro(int type) {
        // apply writes in the background; isProVersion is not changed by this note.
        getAppPreferences().edit().putInt("pro_unlock_request", type).apply();
    }

    /** The app's default preferences (the settings screens keep their ints here). */
    public static SharedPreferences getAppPreferences() {
        // Reads appContext, so it only works after onCreate.
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /** Takes the output folder the settings saved: row 1 is the card's, row 0 the phone's. */
    public void updateOutputPath() {
        // A missing setting reads as 0, the phone; any value but 1 also means the phone.
        setUseSecondaryStorage(getAppPreferences().getInt("output_path_type", 0) == 1);
    }

    /** Whether the service of that class name runs in this app now. */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Compares full class names against every running service the system reports, with no
        // count limit.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /** EditorOldActivity's name for {@link #isSmallScreen()}: the screen where the pro badge is drawn smaller. */
    public static boolean isWideScreen() {
        return isSmallScreen();
    }

    /** The user turned the pro offer down: noted in the log as the offer's show and buy are. */
    public static void onPurchaseCanceled(Activity activity) {
        DebugLog.logInfo("cxs", activity.getClass().getSimpleName() + " PRO_CANCEL");
    }

    /**
     * Gets storage ready for an editing session, which may start straight from another app's
     * share or view: finds a second card (the trim export's space tips read hasTwoSdCards), takes
     * the output folder the settings saved, and makes the output and temp folders.
     */
    public void prepareEditor() {
        // Order matters: hasTwoSdCards is refreshed first, and the storage choice must be loaded
        // before refreshExportPath reads it.
        hasExternalSd();
        updateOutputPath();
        refreshExportPath();
        // Called for its side effect of making the temp folder; the path is not kept.
        StoragePaths.getTempDir();
    }

    /**
     * Loads the app-wide values the editor and the material screens it opens read: the app's
     * version and the locale tag.
     */
    public static void loadConfig() {
        getInstance().initConfig();
        com.syvirel.lyricalvideomaker.util.DeviceInfo.getLocaleString();
    }

    /**
     * Loads the effect engine's settings: the pixel format video frames decode to, as the
     * engine's probe stored it (-1 while never probed, then the engine probes on first render).
     */
    public void initEngine() {
        int videoType = com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs.getVideoDecRgb24OrRgb565Check(this, -1);
        // A stored value overrides the engine's decode format; -1 leaves it to the engine's own
        // probe.
        if (videoType != -1) {
            hl.productor.fxlib.GLState.videoDecFmtIsRGB24OrNot = videoType;
        }
    }

    /** The editors' mute button keeps its state and saves the draft only while this is on. */
    public static boolean undoEnabled = true;

    /** A screen of Android's small size class, where the editor draws its pro badge smaller. */
    public static boolean isSmallScreen() {
        // Masks the size bits of the screen layout; normal, large and extra-large screens give
        // false, as does a call before onCreate.
        return appContext != null && (appContext.getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                == android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /** The typefaces of the fonts downloaded through the font store, by font id. */
    public static Map<String, Typeface> typefaceMap = new java.util.LinkedHashMap<String, Typeface>();
    private static Map<String, Typeface> defaultFontMap;

    /** The fonts every device has, by the family name the text screens store as a text's font. */
    public static synchronized Map<String, Typeface> getDefaultFontMap() {
        // Built once under the class lock; later additions to typefaceMap do not change entries
        // already made.
        if (defaultFontMap == null) {
            defaultFontMap = new java.util.LinkedHashMap<String, Typeface>();
            String[] families = {"sans-serif", "sans-serif-light", "sans-serif-medium", "sans-serif-condensed",
                    "sans-serif-smallcaps", "serif", "monospace", "serif-monospace", "casual", "cursive"};
            for (String family : families) {
                // Goes through getTypeface, so a downloaded font whose id equals a family name
                // would be used in its place.
                defaultFontMap.put(family, getTypeface(family));
            }
        }
        return defaultFontMap;
    }

}
