package com.syvirel.lyricalvideomaker.util;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The storage volumes of the device: "sdCard" is the built-in one, "externalSdCard" a removable card. */
public class SdCardUtils {

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The mounted volumes by name. The removable card is the first other volume listed under
     * /storage that can be read and is not the built-in one.
     */
    public static Map<String, File> getStorageLocations() {
        Map<String, File> map = new HashMap<String, File>();
        File internal = Environment.getExternalStorageDirectory();
        if (internal != null) {
            map.put("sdCard", internal);
        }
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                String name = volume.getName();
                if (name.equals("emulated") || name.equals("self") || !volume.canRead()) {
                    continue;
                }
                if (internal != null && volume.getAbsolutePath().equals(internal.getAbsolutePath())) {
                    continue;
                }
                map.put("externalSdCard", volume);
                break;
            }
        }
        return map;
    }

    public static Map<String, File> getExternalStorageMap() {
        return getStorageLocations();
    }
}
