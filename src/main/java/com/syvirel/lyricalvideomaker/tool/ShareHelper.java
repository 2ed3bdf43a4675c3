/*
 * Sends a video file to the Android share chooser. shareVideo and shareToMoments both go through
 * share, which checks that the file exists and, from Android N on, swaps the file URI for a
 * FileProvider content URI. A missing file or no app to take it calls the callback's
 * onShareFailed. ShareApi and the singleton are a small holder for reading a returned share
 * intent.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Shares a video the app made through the Android chooser. When the file is gone or no app can
 * take it, the caller's callback is told.
 */
public class ShareHelper {

    /** Told when a share could not be made; both names mean the same event. */
    public interface ShareCallback {
        /**
         * A callback that implements only onShareResult still hears about failures through this
         * default method.
         */
        default void onShareFailed() {
            onShareResult();
        }

        default void onShareResult() {
        }
    }

    /** Reads a share result that comes back to a screen in its intent. */
    public static class ShareApi {
        public boolean handleIntent(Intent intent, Object eventHandler) {
            // The answer depends only on whether the intent carries EXTRA_STREAM.
            return intent != null && intent.hasExtra(Intent.EXTRA_STREAM);
        }
    }

    private static final ShareHelper instance = new ShareHelper();

    public final ShareApi api = new ShareApi();
    /**
     * The same ShareApi object under a second name.
     */
    public final ShareApi intentHandler = api;

    public static ShareHelper getInstance() {
        return instance;
    }

    public static void shareVideo(Activity activity, ShareCallback callback, String path) {
        share(activity, callback, path);
    }

    public static void shareToMoments(Activity activity, ShareCallback callback, String path) {
        share(activity, callback, path);
    }

    private static void share(Activity activity, ShareCallback callback, String path) {
        File file = path == null ? null : new File(path);
        // A null path, a missing file and a directory are all treated as failures.
        if (file == null || !file.isFile()) {
            if (callback != null) callback.onShareFailed();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            // The chooser gets a null title; an ActivityNotFoundException here means no app can
            // take the video.
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            if (callback != null) callback.onShareFailed();
        }
    }
}
