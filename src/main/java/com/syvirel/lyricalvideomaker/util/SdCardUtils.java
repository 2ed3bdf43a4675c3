package com.syvirel.lyricalvideomaker.util;

import android.os.Environment;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The storage volumes of the device: "sdCard" is the built-in one, "externalSdCard" a removable card. */
public class SdCardUtils {

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The mounted volumes by name. The removable card is the volume of the app's second external
     * files folder, the one VideoEditorApplication.hasExternalSd() finds.
     */
    public static Map<String, File> getStorageLocations() {
        Map<String, File> map = new HashMap<String, File>();
        File internal = Environment.getExternalStorageDirectory();
        if (internal != null) {
            map.put("sdCard", internal);
        }
        File[] dirs = VideoEditorApplication.appContext == null ? null
                : VideoEditorApplication.appContext.getExternalFilesDirs(null);
        if (dirs != null && dirs.length > 1 && dirs[1] != null) {
            String path = dirs[1].getAbsolutePath();
            int appDir = path.indexOf("/Android/data/");
            map.put("externalSdCard", new File(appDir > 0 ? path.substring(0, appDir) : path));
        }
        return map;
    }

    public static Map<String, File> getExternalStorageMap() {
        return getStorageLocations();
    }
}
