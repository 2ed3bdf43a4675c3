/*
 * Classifies a path by its lower-cased suffix against two lists: every known audio extension, and
 * the narrower set accepted for mixing. A null path is never audio.
 */
package com.syvirel.lyricalvideomaker.util;

import java.util.Locale;

/** What kind of audio file a path names, by its extension. */
public class AudioFileUtil {

    private static final String[] AUDIO = {
            ".mp3", ".aac", ".m4a", ".wav", ".ogg", ".amr", ".flac", ".wma", ".mid", ".3gpp"};
    /**
     * A subset of AUDIO: flac, wma, mid and 3gpp count as audio but not as supported.
     */
    private static final String[] SUPPORTED = {".mp3", ".aac", ".m4a", ".wav", ".ogg", ".amr"};

    private static boolean endsWithAny(String path, String[] extensions) {
        if (path == null) {
            return false;
        }
        // Locale.ROOT keeps case folding the same on every device locale, so "SONG.MP3" matches
        // ".mp3".
        String lower = path.toLowerCase(Locale.ROOT);
        for (String ext : extensions) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAudioFile(String path) {
        return endsWithAny(path, AUDIO);
    }

    /** Audio the editor can mix into a video. */
    public static boolean isSupportedAudio(String path) {
        return endsWithAny(path, SUPPORTED);
    }
}
