// Stand-in for the native player library's SystemUtility: time formatting and video format checks, written from the app's callers.
package org.stagex.danmaku.helper;

import java.util.Locale;

public class SystemUtility {

    /** Video containers the editor accepts, lower case, without the dot. */
    private static final String[] SUPPORTED_VIDEO_FORMATS = {
            "mp4", "3gp", "3g2", "m4v", "mov", "mkv", "avi", "flv", "hlv", "rm", "rmvb",
            "wmv", "asf", "mpg", "mpeg", "ts", "webm", "vob"
    };

    /** Milliseconds as "mm:ss.d" (tenths truncated), e.g. 65432 gives "01:05.4". */
    public static String getTimeMinSecFormt(int msec) {
        if (msec < 0) {
            msec = 0;
        }
        int totalSec = msec / 1000;
        return String.format(Locale.US, "%02d:%02d.%d", totalSec / 60, totalSec % 60, (msec % 1000) / 100);
    }

    /** Milliseconds as "mm:ss", the seconds truncated, e.g. 11970 gives "00:11". */
    public static String getTimeMinSecNoMilliFormt(int msec) {
        if (msec < 0) {
            msec = 0;
        }
        return minSec(msec / 1000);
    }

    /** Milliseconds as "mm:ss", rounded to the nearest second, e.g. 11500 gives "00:12". */
    public static String getTimeMinSecMsFormtRound(int msec) {
        if (msec < 0) {
            msec = 0;
        }
        return minSec((int) ((msec + 500L) / 1000));
    }

    /** A duration in milliseconds as "mm:ss" (seconds truncated). */
    public static String getMinSecFormtTime(int msec) {
        return getTimeMinSecNoMilliFormt(msec);
    }

    /** A player position in milliseconds as "mm:ss" (seconds truncated). */
    public static String formatMsecToMinuteAndMsec(int msec) {
        return getTimeMinSecNoMilliFormt(msec);
    }

    /** True for a supported extension given with or without its dot ("mp4", ".MP4"). */
    public static boolean isSupVideoFormat(String ext) {
        if (ext == null) {
            return false;
        }
        ext = ext.trim().toLowerCase(Locale.US);
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        for (String format : SUPPORTED_VIDEO_FORMATS) {
            if (format.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the name, path or ".ext" suffix ends in a dot and a supported extension:
     * "clip.mp4", "/sdcard/a.MOV" and ".mp4" pass, "clip" and "clip.txt" do not.
     */
    public static boolean isSupVideoFormatPont(String name) {
        if (name == null) {
            return false;
        }
        int dot = name.lastIndexOf('.');
        if (dot == -1 || dot == name.length() - 1 || name.indexOf('/', dot) != -1) {
            return false;
        }
        return isSupVideoFormat(name.substring(dot + 1));
    }

    /**
     * Whether the editor can work on the video: a supported extension and the probed info
     * { width, height, ... } holding a real picture size.
     */
    public static boolean isSupportVideoEnFormat(String path, int[] info) {
        if (!isSupVideoFormatPont(path)) {
            return false;
        }
        return info != null && info.length >= 2 && info[0] > 0 && info[1] > 0;
    }

    private static String minSec(int totalSec) {
        return String.format(Locale.US, "%02d:%02d", totalSec / 60, totalSec % 60);
    }
}
