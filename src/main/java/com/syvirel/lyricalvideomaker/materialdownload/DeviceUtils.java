/*
 * Reads device state for the material downloader: network reachability, free bytes on internal and
 * external storage, running processes, a size cache file and saved download tasks.
 * refreshMaterialStates looks up each material's saved DownloadTask through getTaskById and writes
 * a display state code into the application's shared material-state map. Before that, it loads
 * savedTasks from the download database once if the task list is empty. The static fields are
 * shared by every caller. The external-storage helpers return -1 rather than throwing when storage
 * is not mounted.
 */
package com.syvirel.lyricalvideomaker.materialdownload;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class DeviceUtils {

    /**
     * Holds the last value read by readCachedSize, which is returned again when a later read
     * fails.
     */
    private static int cachedSize = 0;
    public static int[] stateCodes = null;
    private static AlertDialog dialog = null;
    private static boolean checking = false;
    /**
     * Set to -1 after the first database load, so savedTasks is loaded here at most once even if
     * the task list stays empty.
     */
    private static int initState = 0;

    public static void refreshMaterialStates(Context context,
                                             List<MusicMaterial> materials) {
        DebugLog.logInfo("ServiceUtils", "VideoEditorApplication.getInstance().getTaskList().size()" + VideoEditorApplication.getInstance().getTaskList().size());

        if (VideoEditorApplication.getInstance().getTaskList().size() == 0 && initState == 0) {
            initState = -1;
            VideoEditorApplication.getInstance().savedTasks = VideoEditorApplication.getInstance().getDownloadManager().database
                    .loadAllByMaterialId();
        }

        if (materials != null && materials.size() > 0) {
            Map<String, Integer> materialMap = VideoEditorApplication
                    .getInstance().getMaterialStateMap();
            for (MusicMaterial item : materials) {

                // Materials already marked 1 are left untouched. containsKey runs first, so the
                // Integer from get is never null when it is unboxed for the comparison.
                if (!materialMap.containsKey("" + item.getId())
                        || materialMap.get("" + item.getId()) != 1) {
                    DownloadTask bean = getTaskById(item.getId());
                    if(bean != null) {
                        DebugLog.logInfo("ServiceUtils", "bean.materialVerCode" + bean.materialVerCode);
                        DebugLog.logInfo("ServiceUtils", "item.getVer_code()" + item.getCategory());
                        DebugLog.logInfo("ServiceUtils", "bean.state" + bean.state);
                    }else
                        DebugLog.logInfo("ServiceUtils", "bean为空");
                    // Task state maps to a display code: 2 to 2; 3 to 3, or to 4 when a newer
                    // version exists; 6 to 5; 1 to 5; 4 to 4; 0 or -1 to 1; any other state to 1.
                    // A null task writes nothing, so the material keeps whatever code it already
                    // had.
                    if (bean != null && bean.state == 2) {
                        materialMap.put(item.getId() + "", 2);
                        continue;
                    } else if (bean != null && bean.state == 3) {
                        // A stored version code of 0 never triggers an upgrade. For example, a
                        // saved task with materialVerCode 2 and a material whose getCategory() is
                        // 3 gets code 4, and the same task is put back under its key in
                        // savedTasks.
                        if (bean.materialVerCode != 0 && bean.materialVerCode < item.getCategory()) {
                            materialMap.put(item.getId() + "", 4);//升级
                            VideoEditorApplication.getInstance().savedTasks.remove(item.getId() + "");
                            VideoEditorApplication.getInstance().savedTasks.put(item.getId() + "",
                                    bean);
                        } else
                            materialMap.put(item.getId() + "", 3);//安装
                    } else if (bean != null && bean.state == 6) {
                        DebugLog.logInfo("ServiceUtils", "bean.state == 6,"+"materialMap.put(item.getId(), 5)");
                        materialMap.put(item.getId() + "", 5);
                    } else if (bean != null && bean.state == 1) {
                        materialMap.put(item.getId() + "", 5);
                        continue;
                    } else if (bean != null && bean.state == 4) {
                        materialMap.put(item.getId() + "", 4);
                    } else if (bean != null && (bean.state == 0 || bean.state == -1))
                        materialMap.put(item.getId() + "", 1);
                    else if(bean != null) {
                        materialMap.put(item.getId() + "", 1);
                        continue;
                    }

                    DebugLog.logInfo("ServiceUtils", "Material_name=" + item.getFileName()
                            + "  materialID=" + item.getId() + "   下载materialID="
                            + materialMap.get(item.getId() + ""));
                    if(bean != null)
                        DebugLog.logInfo("ServiceUtils", "  bean.state" + bean.state);
                }
            }
        }
    }

    public static synchronized boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        if (networkInfo != null && networkInfo.isAvailable()) {
            // A mobile connection whose subtype name is UNKNOWN counts as unavailable, even if it
            // reports being connected.
            if (networkInfo.getTypeName().equals("mobile")
                    && networkInfo.getSubtypeName().equals("UNKNOWN")) {
                return false;
            } else {
                if (NetworkInfo.State.CONNECTED.compareTo(networkInfo
                        .getState()) == 0
                        || networkInfo.isConnected()) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    public static long getInternalFreeBytes() {
        // Measures the data partition. Block count and block size are held as long before
        // multiplying, so the product is computed in long arithmetic.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blocSize = statFs.getBlockSize();
        long availaBlock = statFs.getAvailableBlocks();
        return availaBlock * blocSize;
    }


    public static long getSdFreeBytes() {

        // When external storage is not mounted, both helpers return -1 and the product is (-1) *
        // (-1) = 1, so callers comparing against a file size see one free byte.
        return getSdAvailableBlocks() * getSdBlockSize();
    }

    public static long getSdAvailableBlocks() {
        File sdcardDir;
        long availaBlock = -1;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            availaBlock = sf.getAvailableBlocks();
        }
        return availaBlock;
    }

    public static long getSdBlockSize() {
        File sdcardDir;
        long blocSize = -1;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            blocSize = sf.getBlockSize();
        }
        return blocSize;
    }

    /**
     * Looks up the material id converted to its decimal string, because savedTasks is keyed by
     * strings. Returns null while savedTasks has not been loaded or has no entry.
     */
    public static synchronized DownloadTask getTaskById(int materialId) {
        DownloadTask bean = null;
        if (VideoEditorApplication.getInstance().savedTasks != null) {
            bean = VideoEditorApplication
                    .getInstance().savedTasks.get(materialId + "");
        }
        return bean;
    }

    /**
     * Reads one big-endian int from a companion file named filename plus ".size", and an empty
     * file yields 0. A missing or unreadable file returns the previous cachedSize instead of
     * failing, so the result may come from an earlier call with another file.
     */
    public static int readCachedSize(String filename) {
        int result;
        try {
            File file = new File(filename + ".size");
            DataInputStream inputStream = new DataInputStream(
                    new FileInputStream(file));
            if (inputStream.available() != 0 && inputStream != null) {
                cachedSize = inputStream.readInt();
                inputStream.close();
            } else
                cachedSize = 0;
            result = cachedSize;
        } catch (IOException e) {
            e.printStackTrace();
            result = cachedSize;
        }
        return result;
    }

    public static boolean fileExists(String filename) {
        return new File(filename).exists();
    }

    /**
     * Compares exact process names against the list from ActivityManager.getRunningAppProcesses
     * and returns false when none match.
     */
    public static boolean isProcessRunning(Context context, String proessName) {

        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : lists) {
            if (appProcess.processName.equals(proessName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
