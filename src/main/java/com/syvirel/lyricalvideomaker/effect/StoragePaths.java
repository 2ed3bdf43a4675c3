/*
 * Builds the folder and file paths the app reads and writes, creating many of them through
 * FileUtils.makeDirs. Most paths start from getBaseStorageDir, which picks either primary external
 * storage or getStorageRoot's SD card lookup. Methods taking useExternal choose 1 for primary, 2
 * for the SD card root, and any other value for the base. A thirdPartBundle can override the temp
 * folder, the output folder and the output file name. appDirName is shared mutable state that
 * getAppRootDir may rename, while the final segment constants keep the name from class load. Trim
 * file names are numbered by scanning the output folder.
 */
package com.syvirel.lyricalvideomaker.effect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.ChecksumUtils;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.SdCardUtils;
import com.syvirel.lyricalvideomaker.util.TimeUtil;
import com.obsavel.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoragePaths {

    /**
     * Mutable: getAppRootDir appends suffixes to it when the root folder cannot be made. Every
     * method that reads it afterwards sees the new name.
     */
    private static String appDirName = "1VideoEditor";

    /**
     * Computed once at class load, so this and the other segment constants keep the first name
     * even after appDirName changes. Paths built from them and paths built from appDirName can
     * then point at different folders.
     */
    public static final String hiddenAppDirName = "." + appDirName;

    public static final String appDirSegment = File.separator + appDirName + File.separator;
    public static final String hiddenAppSegment = File.separator + "."
            + appDirName;
    public static final String hiddenAppDirSegment = File.separator + "." + appDirName + File.separator;

    public static final String dcimAppDir = "DCIM" + File.separator + appDirName;
    public static final String dcimAppDirSegment = "DCIM" + File.separator + appDirName + File.separator;
    public static final String dcimCameraDirSegment = "DCIM" + File.separator + "V Camera" + File.separator;

    public static final String tmpDirSegment = "tmp" + File.separator;

    public static final String textPicDirSegment = "textPic" + File.separator;
    /**
     * Resolved once, when the class loads, through FileUtils.getAppFilesDir.
     */
    public static final String preloadMusicDir = FileUtils.getAppFilesDir() + "/music/preload/";

    /** Folder segments that callers put after the storage root themselves. */
    public static final String ROOT_DIR = appDirSegment;
    public static final String appDir = appDirSegment;
    public static final String legacyAppDir = hiddenAppDirSegment;
    public static final String TEXT_IMAGE_DIR = textPicDirSegment;
    public static final String builtinMusicDir = preloadMusicDir;
    public static final String musicDir = preloadMusicDir;
    /**
     * Filled lazily by the first getStorageRoot call and never refreshed, so volumes that appear
     * later are not picked up.
     */
    static Map<String, File> storageVolumes = null;


    /**
     * Prefers the "externalSdCard" entry of the cached volume map, then
     * Tools.getExternalSdCardPath, and finally primary external storage. It therefore still gives
     * a root when no card is found.
     */
    public static String getStorageRoot() {

        if (storageVolumes == null) {
            storageVolumes = SdCardUtils.getExternalStorageMap();
        }
        File file = storageVolumes.get("externalSdCard");
        String rootDir = null;
        if (file == null) {
            rootDir = Tools.getExternalSdCardPath();
            if (rootDir == null) {
                rootDir = getExternalStorageRoot();
            }
        } else
            rootDir = file.getAbsolutePath();
        return rootDir;
    }

    /**
     * Primary shared storage from Environment, whatever the app's SD card setting.
     */
    public static String getExternalStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * A read-only mount also counts as mounted here.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }

        return false;
    }

    /**
     * Sits under the possibly renamed app root and is created on each call. getImageCachePath uses
     * a separate imagecache folder under the hidden app folder.
     */
    public static String getImageCacheDir() {
        String cacheDir = getAppRootDir();
        if (cacheDir != null) {
            cacheDir = cacheDir + "imagecache" + File.separator;
            FileUtils.makeDirs(cacheDir);
        }
        return cacheDir;
    }

    public static String getWorkspaceDir() {
        String workspace = getAppRootDir();
        if (workspace != null) {
            workspace = workspace + "workspace" + File.separator;
            FileUtils.makeDirs(workspace);
        }
        return workspace;
    }

    /**
     * Returns null only when the public DCIM folder is missing and cannot be created.
     */
    public static File getDcimDir() {
        File dir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        return dir;
    }

    /**
     * A temp_dir_path in thirdPartBundle takes precedence; it gets a trailing separator but is not
     * created. Otherwise <app root>/tmp/ is created.
     */
    public static String getTempDir() {
        String temp = null;
        if (VideoEditorApplication.getInstance().thirdPartBundle != null) {
            temp = VideoEditorApplication.getInstance().thirdPartBundle
                    .getString("com.obsavel.videoeditor.param.temp_dir_path");
            if (temp != null) {
                if (!temp.endsWith(File.separator))
                    temp += File.separator;
                return temp;
            }
        }
        temp = getAppRootDir();
        if (temp != null) {
            temp = temp + "tmp" + File.separator;
            FileUtils.makeDirs(temp);
        }
        return temp;
    }

    /**
     * Builds "<base>/DCIM/V Camera/" and creates it; the segment already carries the separators,
     * so the result ends with one.
     */
    public static String getCameraDir() {
        String root = getBaseStorageDir();
        if (root != null) {
            root = root + File.separator + dcimCameraDirSegment;
            FileUtils.makeDirs(root);
        }
        return root;
    }


    public static String getDefaultCameraDir() {
        return StoragePaths.getCameraDir();
    }

    public static String getAppDirName() {
        return appDirName;
    }

    /**
     * Each failed makeDirs appends "_" plus the next count to appDirName and keeps it. Trace:
     * "1VideoEditor" fails and becomes "1VideoEditor_2"; that fails and becomes
     * "1VideoEditor_2_3"; the count reaches 3, the loop stops, and that last path is returned
     * without a creation attempt. Success at any step returns the created path with a trailing
     * separator.
     */
    public static String getAppRootDir() {
        // Up to two suffixed folder names are tried when the root folder cannot be created.
        for (int i = 1;; i++) {
            String rootPath = getBaseStorageDir() + File.separator + appDirName
                    + File.separator;
            if (!FileUtils.makeDirs(rootPath)) {
                appDirName += ("_" + (i + 1));
                DebugLog.logInfoWithContext("cxs", VideoEditorApplication.getInstance(), "MAKE_APP_ROOT_DIR_FAILED");
                if (i + 1 >= 3) {
                    break;
                }
            } else {
                return rootPath;
            }
        }
        return getBaseStorageDir() + File.separator + appDirName
                + File.separator;
    }

    /**
     * The SD card root is used when the app asks for it or when external storage is not mounted.
     * getStorageRoot itself falls back to primary storage if no card is found.
     */
    public static String getBaseStorageDir() {
        String base = null;
        if (isExternalStorageMounted()) {
            if (!VideoEditorApplication.useExternalSdCard()) {
                base = getExternalStorageRoot();
            } else {
                base = getStorageRoot();
            }
        } else {
            base = getStorageRoot();
        }
        return base;
    }


    /**
     * Lies under getAppRootDir and is created on each call.
     */
    public static String getDumpDir() {
        String mRoot = getAppRootDir() + "dump" + File.separator;
        FileUtils.makeDirs(mRoot);
        return mRoot;
    }

    /**
     * An output_file_name in thirdPartBundle wins and is returned with fileExt, even when context is
     * null. A null context otherwise yields "".
     */
    public static String getOutputFileName(Context context, String fileExt,
                                           String musicPath) {
        String fileName = null;
        if (VideoEditorApplication.getInstance().thirdPartBundle != null) {
            fileName = VideoEditorApplication.getInstance().thirdPartBundle
                    .getString("com.obsavel.videoeditor.param.output_file_name");
            if (fileName != null) {
                return fileName + fileExt;
            }
        }
        if (context == null)
            return "";
        // Reached only without a bundle override and with a non-null context, so the export count
        // is recorded once per such call.
        DeviceInfo.recordExportCount(context);
        DeviceInfo.getExportCount(context);

        // A non-empty musicPath becomes the stem with ".mp4" appended, whatever fileExt is.
        // Otherwise the name is "Video_" plus the formatted current time plus fileExt.
        if (!TextUtils.isEmpty(musicPath)) {
            fileName = musicPath + ".mp4";
        } else {
            fileName = String.format("Video_%s",
                    TimeUtil.formatTimestamp(TimeUtil.currentTimeMillis(), false));
            fileName += fileExt;
            DebugLog.logInfo("PPPPP",
                    "FileManager.getFileNameByCurrentLuanguge fileName = "
                            + fileName);



        }
        return fileName;
    }

    /**
     * Shared result list. listFilesContaining replaces it on each call and its filter fills the
     * new one, so a list already handed to a caller is not changed by later calls.
     */
    private static List<String> fileNames = new ArrayList<String>();

    /**
     * Example with musicPath "song.mp3", isAudio 1 and fileExt ".mp4": the stem becomes
     * "song_audio". No matching file gives "song_audio.mp4". Only "song_audio.mp4" present gives
     * "song_audio02.mp4", and with "song_audio02.mp4" also present the result is
     * "song_audio03.mp4". Indexes below 10 are padded to two digits; 10 and above are not.
     */
    public static String getTrimFileName(Context context, String fileExt,
                                         String musicPath, int isAudio) {
        String fileName = null;
        if (context == null)
            return "";
        if (musicPath != null && musicPath.length() > 0) {
            // Only the text before the last dot is kept. A path without a dot, or one ending in a
            // dot, becomes an empty stem.
            int point = musicPath.lastIndexOf('.');
            if ((point > -1) && (point < musicPath.length() - 1)) {
                musicPath = musicPath.substring(0, point);
            } else {
                musicPath = "";
            }
        } else {
            musicPath = "";
        }
        String descSuffix = "";
        // isAudio 0 adds "_s", 1 adds "_audio" and any other value adds nothing. getNextIndex is
        // given the same isAudio so it looks for the same marker.
        if (isAudio == 0) {
            descSuffix = "_s";
        } else if (isAudio == 1) {
            descSuffix = "_audio";
        }
        musicPath += descSuffix;
        List<String> fileList = StoragePaths
                .listFilesContaining(musicPath);
        int index = getNextIndex(fileList, isAudio);
        // getNextIndex returns 1 both for no files and for files with no number after the marker,
        // such as the unnumbered first file. A non-empty list therefore forces 2 so that name is
        // not reused.
        if (index == 1 && !fileList.isEmpty()) {
            index = 2;
        }
        if (index == 1) {
            fileName = musicPath + fileExt;
        } else if (index > 1 && index < 10) {
            fileName = musicPath + "0" + index + fileExt;
        } else {
            fileName = musicPath + index + fileExt;
        }
        DebugLog.logInfo("PPPPP", "getTrimFileName = " + fileName);
        return fileName;
    }

    /**
     * Scans the default output folder, or the bundle's output folder when one is set, for names
     * that contain the given text and have a dot. Matching is by substring, so longer names
     * holding the text count too. The list is collected inside the filter as a side effect, and
     * the array listFiles returns is not used.
     */
    public static List<String> listFilesContaining(final String name) {
        fileNames = new ArrayList<String>();
        File newout = new File(getOutputDirPath(3));
        FileFilter filter = new FileFilter() {

            @Override
            public boolean accept(File pathname) {

                String file_name = pathname.getName();
                if (file_name.indexOf('.') == -1)
                    return false;
                if (file_name.contains(name)) {
                    fileNames.add(file_name);
                    return true;
                }
                return false;
            }

        };
        newout.listFiles(filter);
        return fileNames;
    }

    /**
     * Returns one more than the largest number found between the marker and the last dot, or 1 for
     * a null or empty list. For isAudio 0, "song_s05.mp4" yields 5 from the text between "_s" and
     * ".". A name whose dot directly follows the marker is skipped, and text that is not a number
     * counts as 0. Other isAudio values read from position 2 of the name.
     */
    public static int getNextIndex(List<String> list, int isAudio) {
        int mCount = 0;
        int tempCount = 0;
        int index = 1;
        int endIndex = 0;
        int markerLen = 2;
        if ((list == null) || (list != null && list.size() == 0)) {
            return 1;
        }
        while (tempCount < list.size()) {
            String fname = list.get(tempCount);
            if (isAudio == 0) {
                index = fname.lastIndexOf("_s");
            } else if (isAudio == 1) {
                index = fname.lastIndexOf("_audio");
                markerLen = 6;
            } else {
                index = 0;
            }
            endIndex = fname.lastIndexOf(".");
            if ((index >= 0) && (endIndex > (index + markerLen))) {
                String subct = fname.substring(index + markerLen, endIndex);
                int ct = 0;
                try {
                    ct = Integer.valueOf(subct);
                } catch (Exception e) {

                }
                if (ct > mCount) {
                    mCount = ct;
                }
            }

            tempCount++;
        }
        return mCount + 1;
    }

    /**
     * The encode file sits in the temp folder, which may be the bundle's folder.
     */
    public static String getEncodePath() {
        return getTempDir() + "encode.m4v";
    }


    /**
     * Sits under the possibly renamed app root.
     */
    public static String getBlankAacPath() {
        return getAppRootDir() + "blank.aac";
    }



    public static String getVideoCapturePath() {
        return getAppRootDir() + "videoCapture.jpg";
    }

    /**
     * Runs the deletions on a new thread and returns at once. It removes getTempDir, including a
     * bundle-supplied temp folder, then the FFVideo Preview and Tmp folders and the hidden
     * ReverseVideo Tmp folder, all resolved with mode 3.
     */
    public static void clearTempFilesAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteAll(getTempDir());
                clearPreviewAndTmpDirs();
                clearReverseVideoTmp();

            }
        }).start();

    }

    public static void clearReverseVideoTmp() {
        FileUtils.deleteAll(getReverseTmpDir(3));
    }

    public static void clearPreviewAndTmpDirs() {
        FileUtils.deleteAll(getPreviewDir(3));
        FileUtils.deleteAll(getTmpDir(3));
    }

    public static void clearPreviewDir(int useExternal) {
        FileUtils.deleteAll(getPreviewDir(useExternal));
    }

    public static String getPreviewDir(int useExternal) {
        return getFFVideoDir(useExternal) + "Preview" + File.separator;
    }

    public static String getTmpDir(int useExternal) {
        return getFFVideoDir(useExternal) + "Tmp" + File.separator;
    }

    public static String getReverseTmpDir(int useExternal) {
        return getReverseVideoDir(useExternal, true) + "Tmp" + File.separator;
    }

    public static String getExportDir(int useExternal) {
        return getFFVideoDir(useExternal) + "Export" + File.separator;
    }


    public static String getReverseExportDir(int useExternal) {
        return getReverseVideoDir(useExternal, false) + "Export" + File.separator;
    }


    /**
     * Mode 1 uses primary storage, 2 uses getStorageRoot and any other value uses
     * getBaseStorageDir. For example, mode 3 gives "<base>/<appDirName>/FFVideo/", built with the
     * current, possibly renamed, appDirName. Nothing is created here.
     */
    public static String getFFVideoDir(int useExternal) {
        String root;
        if (1 == useExternal) {
            root = getExternalStorageRoot();
        } else if (2 == useExternal) {
            root = getStorageRoot();
        } else {
            root = getBaseStorageDir();
        }
        root += File.separator + appDirName + File.separator + "FFVideo"
                + File.separator;
        return root;
    }
    /**
     * hidden selects hiddenAppDirName, fixed at class load, instead of the current appDirName.
     * Reverse-video Tmp (hidden) and Export (not hidden) therefore lie under different app
     * folders.
     */
    public static String getReverseVideoDir(int useExternal, boolean hidden) {
        String root;
        if (1 == useExternal) {
            root = getExternalStorageRoot();
        } else if (2 == useExternal) {
            root = getStorageRoot();
        } else {
            root = getBaseStorageDir();
        }
        root += File.separator;
        if (hidden) {
            root += (hiddenAppDirName + File.separator + "ReverseVideo" + File.separator);
        } else {
            root += (appDirName + File.separator + "ReverseVideo" + File.separator);
        }

        return root;
    }

    public static String getOutputDir() {

        return getOutputDirPath(3);
    }

    /**
     * An output_dir_path in thirdPartBundle wins; it gets a trailing separator but is not created.
     * Otherwise <root>/DCIM/<name>/ is created.
     */
    public static String getOutputDirPath(int useExternal) {
        String outDir;
        if (VideoEditorApplication.getInstance().thirdPartBundle != null) {
            outDir = VideoEditorApplication.getInstance().thirdPartBundle
                    .getString("com.obsavel.videoeditor.param.output_dir_path");
            if (outDir != null) {
                if (!outDir.endsWith(File.separator))
                    outDir += File.separator;
                return outDir;
            }
        }
        if (1 == useExternal) {
            outDir = getExternalStorageRoot();
        } else if (2 == useExternal) {
            outDir = getStorageRoot();
        } else {
            outDir = getBaseStorageDir();
        }
        // dcimAppDirSegment holds the app folder name from class load, not a later renamed
        // appDirName.
        outDir += (File.separator + dcimAppDirSegment);
        FileUtils.makeDirs(outDir);
        return outDir;
    }

    /**
     * Same default path as getOutputDirPath, but it ignores the thirdPartBundle override and creates
     * nothing.
     */
    public static String getDcimOutputDir(int useExternal) {
        String outDir;
        if (1 == useExternal) {
            outDir = getExternalStorageRoot();
        } else if (2 == useExternal) {
            outDir = getStorageRoot();
        } else {
            outDir = getBaseStorageDir();
        }
        outDir += (File.separator + dcimAppDirSegment);
        return outDir;
    }

    /**
     * Relative path only, built from the current appDirName; callers supply the root.
     */
    public static String getCacheRelativePath() {
        return appDirName + File.separator + "cache";
    }

    public static Bitmap getBitmapFromResource(int resId) {
        VideoEditorApplication context = VideoEditorApplication.getInstance();
        return FileUtils.decodeResource(context.getApplicationContext(), resId);
    }

    public static Bitmap loadBitmap(String url) {
        return FileUtils.decodeFile(url, null);
    }

    public static Bitmap decodeBitmap(String url, BitmapFactory.Options opts) {
        return FileUtils.decodeFile(url, opts);
    }


    /**
     * Under the hidden app folder of the base storage; the segment starts with a separator, giving
     * "<base>/.1VideoEditor/workspace/voice/", created on each call.
     */
    public static String getVoiceDir() {
        String cacheDir = getBaseStorageDir() + hiddenAppDirSegment + "workspace"
                + File.separator + "voice" + File.separator;
        FileUtils.makeDirs(cacheDir);
        return cacheDir;
    }


    /**
     * Always on primary external storage, unlike the voice and database folders, and returned
     * without a trailing separator. getMaterialDir and getMusicDownloadDir follow the same
     * pattern.
     */
    public static String getAudioDir() {
        String cacheDir = getExternalStorageRoot() + hiddenAppDirSegment + "audio";
        FileUtils.makeDirs(cacheDir);
        return cacheDir;
    }

    public static String getMaterialDir() {
        String cacheDir = getExternalStorageRoot() + hiddenAppDirSegment + "material";

        FileUtils.makeDirs(cacheDir);
        return cacheDir;
    }

    public static String getMusicDownloadDir() {
        String cacheDir = getExternalStorageRoot() + hiddenAppDirSegment + "music/download";

        FileUtils.makeDirs(cacheDir);
        return cacheDir;
    }



    /**
     * The style folder already ends with a separator, so this gives ".../subtitle-style/download"
     * with no trailing one.
     */
    public static String getSubtitleDownloadDir() {
        String cacheDir = getSubtitleStyleDir() + "download";
        FileUtils.makeDirs(cacheDir);
        return cacheDir;
    }

    /**
     * Points into the files folder of the app's data directory. is64 of 1 selects one library file
     * name and any other value selects the other.
     */
    public static String getFfmpegLibPath(int is64) {
        PackageManager packageManager = VideoEditorApplication.getInstance().getPackageManager();
        ApplicationInfo applicationInfo = null;
        String libFolderPath = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    VideoEditorApplication.getInstance().getPackageName(), 0);
            libFolderPath = applicationInfo.dataDir + File.separator + "files";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(is64==1)
        {
            return libFolderPath + File.separator + "libffmpegv6.so";
        }else{
            return libFolderPath + File.separator + "libffmpegx86.so";
        }

    }

    public static String getPreloadMusicDir() {
        return FileUtils.getAppFilesDir() + File.separator + "music" + File.separator + "preload" + File.separator;
    }

    /**
     * Of the folders under the app files folder, only theme and giphy are created here; the others
     * are returned as plain paths.
     */
    public static String getThemeDir() {
        String dir = FileUtils.getAppFilesDir() + File.separator + "theme" + File.separator;
        FileUtils.makeDirs(dir);
        return dir;
    }

    public static String getThemeNewDir() {
        return FileUtils.getAppFilesDir() + File.separator + "theme_new" + File.separator;
    }

    public static String getGiphyDir() {
        String giphy_gif = FileUtils.getAppFilesDir() + File.separator +
                "giphy" + File.separator;
        FileUtils.makeDirs(giphy_gif);
        return giphy_gif;
    }

    public static String getTransNewDir() {
        return FileUtils.getAppFilesDir() + File.separator + "trans_new" + File.separator;
    }

    public static String getSubtitleStyleDir() {
        return FileUtils.getAppFilesDir() + File.separator + "subtitle-style" + File.separator;
    }


    public static String getSubtitleTextPicDir() {
        return FileUtils.getAppFilesDir() + File.separator + "subtitle-style" + File.separator + textPicDirSegment;
    }

    public static String getFxSoundDir() {
        return FileUtils.getAppFilesDir() + File.separator + "fx-sound" + File.separator;
    }

    public static String getDatabasesDir() {
        String databases = getBaseStorageDir() + hiddenAppDirSegment + "workspace"
                + File.separator + "databases" + File.separator;
        FileUtils.makeDirs(databases);
        return databases;
    }

    public static File getUserDatabaseFile(Context context) {
        return context.getDatabasePath("VideoShowUserDB.db");
    }

    public static String getHiddenAppDir() {
        return getBaseStorageDir() + File.separator + hiddenAppDirName + File.separator;
    }

    public static String getFontsDir() {
        String fonts = getBaseStorageDir() + File.separator + appDirName
                + File.separator + "fonts" + File.separator;
        FileUtils.makeDirs(fonts);
        return fonts;
    }

    public static String getSelfExportDir() {
        String selfExport = getBaseStorageDir() + File.separator
                + hiddenAppDirName + File.separator + "selfexport" + File.separator;
        FileUtils.makeDirs(selfExport);
        return selfExport;
    }

    /**
     * Names the cache file "<md5>.<max size>.<extension>", so the same picture cached under two
     * size limits gets two files. The timer only feeds the log line.
     */
    public static String getImageCachePath(String filePath) {
        String imgCacheDir = getBaseStorageDir() + File.separator
                + StoragePaths.hiddenAppDirName + File.separator + "imagecache" + File.separator;
        FileUtils.makeDirs(imgCacheDir);
        String md5 = null;
        TimeUtil.startTimer();
        int maxFlag = FxConfig.getDefaultCachePictureMaxSize(true);

        md5 = ChecksumUtils.getFileMd5(filePath, null);
        String fileName = md5 + "." + maxFlag + "." + FileUtils.getExtension(filePath);
        DebugLog.logInfo(null, "Optimize imgcache getImageCachePath md5 file time:" + TimeUtil.elapsedTime());
        return imgCacheDir + fileName;
    }

    /**
     * Cases in order: a first run according to the preferences means new. Next, a missing hidden
     * app folder is created and also means new. Otherwise the user is new only if "newuser.bin"
     * exists there. Since a new user leaves that file behind, later calls keep returning true for
     * as long as it stays.
     */
    public static boolean isNewUser(Context mContext) {
        boolean ret = true;
        String path = getHiddenAppDir();
        if (UserInfoPreferences.getFirstRun(mContext)) {
            ret = true;
            DebugLog.logInfo("FileManager", "isNewUser-1:" + true);
        } else if(!FileUtils.exists(path)){
            FileUtils.makeDirs(path);
            ret = true;
            DebugLog.logInfo("FileManager", "isNewUser-2:" + true);
        }else{
            if (FileUtils.exists(path + "newuser.bin")) {
                ret = true;
                DebugLog.logInfo("FileManager", "isNewUser-3:" + true);
            } else {
                ret = false;
            }
        }
        DebugLog.logInfo("FileManager", "isNewUser-4:" + ret);
        // The marker file is created for new users; its result is only logged.
        if (ret && !FileUtils.exists(path + "newuser.bin")) {
            DebugLog.logInfo("FileManager", "isNewUser ret:" + FileUtils.createFile(path + "newuser.bin"));
        }
        DebugLog.logInfo("FileManager", "isNewUser-5:" + ret);
        return ret;
    }



    // ---- the same folders under the names other screens use ----

    public static String getRootDir() {
        // Most names below only delegate, so changing a target method changes every name that
        // points at it.
        return getAppRootDir();
    }

    public static String getRootPath() {
        return getAppRootDir();
    }

    /** Where data the app keeps for itself goes, e.g. the ".lup.dat" marker. */
    public static String getStorageDir() {
        return getHiddenAppDir();
    }

    public static String getCacheDir() {
        return getImageCacheDir();
    }

    public static String getTempFileDir() {
        return getTempDir();
    }

    /**
     * Returns the FFVideo Tmp folder, not getTempDir's folder, and does not create it.
     */
    public static String getTempDirPath(int useExternal) {
        return getTmpDir(useExternal);
    }

    /** The folder projects are made and exported in. */
    public static String getDir(int useExternal) {
        // This folder, the project folders and the music folder all resolve to the output folder,
        // bundle override included.
        return getOutputDirPath(useExternal);
    }

    public static String getProjectDir(int useExternal) {
        return getOutputDirPath(useExternal);
    }

    public static String getProjectPath(int useExternal) {
        return getOutputDirPath(useExternal);
    }

    public static String getMusicDir(int useExternal) {
        return getOutputDirPath(useExternal);
    }

    /** The built-in music the themes name. */
    public static String getMusicDir() {
        return getPreloadMusicDir();
    }

    /**
     * Clip and Trim sit beside Preview, Tmp and Export under FFVideo and, unlike those, are
     * created on each call.
     */
    public static String getClipDirPath(int useExternal) {
        String dir = getFFVideoDir(useExternal) + "Clip" + File.separator;
        FileUtils.makeDirs(dir);
        return dir;
    }

    public static String getTrimDirPath(int useExternal) {
        String dir = getFFVideoDir(useExternal) + "Trim" + File.separator;
        FileUtils.makeDirs(dir);
        return dir;
    }

    /**
     * Not created, unlike the temp folder it sits in.
     */
    public static String getFrameDir() {
        return getTempDir() + "frames" + File.separator;
    }

    public static String getCoverPath() {
        return getTempDir() + "cover.jpg";
    }

    /** The folder the engine's export muxes its finished video into (the output folder). */
    public static String getTempVideoPath() {
        return getOutputDir();
    }

    /** The file the engine's encoder writes the picture track to before the sound is muxed in. */
    public static String getOutputFilePath() {
        return getTempDir() + "output.mp4";
    }

    public static String getBlankAudioPath() {
        return getBlankAacPath();
    }

    public static String getSilentAudioPath() {
        return getBlankAacPath();
    }

    public static Bitmap decodeResBitmap(int resId) {
        return getBitmapFromResource(resId);
    }

    public static String getFontDir() {
        return getFontsDir();
    }

    public static String getSubtitleDir() {
        return getSubtitleTextPicDir();
    }

    public static String getSubtitleDirectory() {
        return getSubtitleTextPicDir();
    }

    public static String getSubtitleTextDir() {
        return getSubtitleTextPicDir();
    }

    public static String getSubtitleEffectDirectory() {
        return getSubtitleStyleDir();
    }

    /** Subtitle effect materials, one "<id>material/" folder each. */
    public static String getBaseDir() {
        return getSubtitleStyleDir();
    }

    // ---- downloaded materials, each kind in a folder of its own ----

    /**
     * Themes, one "<id>material/" folder each, in the theme folder whatever their sort index; it
     * lies outside the material folder, so the download's rewrite of a theme's material-folder
     * path lands here once. Ends with a separator.
     */
    public static String getThemeMaterialDir() {
        return getThemeDir();
    }

    public static String getU3dThemeRootPath() {
        return getThemeMaterialDir();
    }

    public static String getThemeRootPath() {
        return getThemeMaterialDir();
    }

    public static String getThemeSavePath() {
        return getThemeMaterialDir();
    }

    public static String getSceneDir() {
        return getThemeMaterialDir();
    }

    public static String getThemePath() {
        return getThemeMaterialDir();
    }

    /**
     * getMaterialDir has no trailing separator, so one is added before and after "fx", giving
     * ".../material/fx/".
     */
    public static String getFxMaterialDir() {
        String dir = getMaterialDir() + File.separator + "fx" + File.separator;
        FileUtils.makeDirs(dir);
        return dir;
    }

    public static String getFxDirectory() {
        return getFxMaterialDir();
    }

    /** Music materials; no separator at the end. */
    public static String getMusicMaterialDir() {
        return getMusicDownloadDir();
    }

    /** Sound materials; no separator at the end. */
    public static String getAudioMaterialDir() {
        return getAudioDir();
    }

    /**
     * This and the next two names give the same material folder with a separator added.
     */
    public static String getMaterialDownloadPath() {
        return getMaterialDir() + File.separator;
    }

    public static String getMaterialSavePath() {
        return getMaterialDir() + File.separator;
    }

    public static String getSecondaryMaterialDir() {
        return getMaterialDir() + File.separator;
    }

    public static String buildDefaultFileName(Context context, String fileExt, String musicPath) {
        return getOutputFileName(context, fileExt, musicPath);
    }

    /**
     * Both build names delegate to getTrimFileName, so they share its numbering scan of the output
     * folder.
     */
    public static String buildFileName(Context context, String fileExt, String musicPath, int isAudio) {
        return getTrimFileName(context, fileExt, musicPath, isAudio);
    }

    public static String buildOutputFileName(Context context, String fileExt, String musicPath, int isAudio) {
        return getTrimFileName(context, fileExt, musicPath, isAudio);
    }

}
