/*
 * Holds one process-wide list of clip entries, created lazily; recordClip appends and logs,
 * getClips hands out a copy, and all access is synchronized.
 */
package com.syvirel.lyricalvideomaker.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the clips an export has drawn, in order, with their kind ("clip_image", "clip_video"),
 * so that a failed export can tell which clip it was on.
 */
public class ClipTracker {
    private static ClipTracker instance;
    private final List<String> clips = new ArrayList<String>();

    public static synchronized ClipTracker getInstance() {
        if (instance == null) {
            instance = new ClipTracker();
        }
        return instance;
    }

    public synchronized void recordClip(String path, String kind) {
        // Stored as "kind:path", e.g. "clip_image:/sdcard/a.jpg".
        clips.add(kind + ":" + path);
        Log.i("ClipTracker", kind + " " + path);
    }

    public synchronized List<String> getClips() {
        // A copy, so callers can iterate it without holding the lock while recordClip keeps
        // appending.
        return new ArrayList<String>(clips);
    }
}
