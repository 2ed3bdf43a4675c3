/*
 * Holds one MediaRecorder in static fields, so only one voice-over can record in the whole app at
 * a time. Both methods are synchronized on the class, so start and stop can't overlap.
 * startRecording checks storage, busy state and permission in that order before it builds the
 * recorder, and it keeps the recorder only once start has succeeded. stopRecording hands back the
 * path and resets the state, so a new recording can begin.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Environment;

import com.syvirel.lyricalvideomaker.effect.StoragePaths;

import java.io.File;

/**
 * Records the voice-over from the microphone into an AAC file in the voice folder.
 * startRecording answers 0 (no storage), 1 (already recording), 2 (microphone refused),
 * 3 (the recorder failed) or 4 (recording); stopRecording answers the file, or null.
 */
public class RecordPathUtil {

    public static final int RESULT_NO_STORAGE = 0;
    public static final int RESULT_BUSY = 1;
    public static final int RESULT_NO_PERMISSION = 2;
    public static final int RESULT_FAILED = 3;
    public static final int RESULT_RECORDING = 4;

    /**
     * Non-null exactly while a recording runs; recordPath is set and cleared together with it.
     */
    private static MediaRecorder recorder;
    private static String recordPath;

    public static synchronized int startRecording(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return RESULT_NO_STORAGE;
        }
        // Checked before the permission, so a second call during a recording answers busy even if
        // the permission was since revoked.
        if (recorder != null) {
            return RESULT_BUSY;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return RESULT_NO_PERMISSION;
        }
        String path = StoragePaths.getVoiceDir() + "voice_" + System.currentTimeMillis() + ".aac";
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(path);
            r.prepare();
            r.start();
        } catch (Exception e) {
            r.release();
            new File(path).delete();
            return RESULT_FAILED;
        }
        recorder = r;
        recordPath = path;
        return RESULT_RECORDING;
    }

    public static synchronized String stopRecording(Context context) {
        if (recorder == null) {
            return null;
        }
        // The path is copied first, because the finally block clears recordPath.
        String path = recordPath;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded; the file is then useless
            new File(path).delete();
            path = null;
        } finally {
            // Runs on success and on failure alike, so the recorder is always freed and a new
            // recording can start.
            recorder.release();
            recorder = null;
            recordPath = null;
        }
        return path;
    }
}
