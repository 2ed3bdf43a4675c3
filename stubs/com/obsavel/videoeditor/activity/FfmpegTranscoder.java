// Stand-in for the ffmpeg native library behind Tools' native methods: probes with MediaMetadataRetriever; no codec here, so trim, reverse, compress and speed jobs write the source file to the output unchanged.
package com.obsavel.videoeditor.activity;

import android.media.MediaMetadataRetriever;

import org.dradelor.videoeditor.database.SerializeEditData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FfmpegTranscoder {

    private static volatile int total;
    private static volatile int done;
    private static volatile boolean aborted;

    /** The stand-in is the library: nothing to load. */
    public static void loadLibrary(String name) {
    }

    public static void load(String path) {
    }

    /** Runs the job the edit data describes; 0 on success, -1 when it fails or is aborted. */
    public static int transcode(SerializeEditData data) {
        aborted = false;
        total = 0;
        done = 0;
        if (data == null || data.inputFilePath == null || data.inputFilePath.isEmpty()) {
            return -1;
        }
        List<String> outputs = new ArrayList<String>();
        if (data.editType == 1 && data.splitOutputFilePath != null) {
            outputs.addAll(data.splitOutputFilePath);
        } else if (data.editType == 2 && data.mergeOutputFilePath != null) {
            outputs.addAll(data.mergeOutputFilePath);
        } else if (data.trimFilePath != null) {
            outputs.addAll(data.trimFilePath);
        }
        File source = new File(data.inputFilePath.get(0));
        if (outputs.isEmpty() || !source.isFile()) {
            return -1;
        }
        total = (int) Math.max(1, source.length() / 1024 * outputs.size());
        for (String output : outputs) {
            if (output == null || output.length() == 0) {
                continue;
            }
            if (!copy(source, new File(output))) {
                new File(output).delete();
                return -1;
            }
        }
        done = total;
        return 0;
    }

    public static void abort() {
        aborted = true;
    }

    /** { total, done } of the running job, in KB of the source. */
    public static void runningInfo(int[] info) {
        info[0] = total;
        info[1] = done;
    }

    /** { width, height, rotation, duration ms, has audio (1/0) }; zeros when nothing is known. */
    public static int[] videoInfo(String path) {
        int[] info = new int[5];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info[3] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info[4] = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)) ? 1 : 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public static int audioDuration(String path) {
        return videoInfo(path)[3];
    }

    /** 1 when the file has an audio track, else 0. */
    public static int audioIsValid(String path) {
        return videoInfo(path)[4];
    }

    /** The capture frame rate the file records, 0 when it records none. */
    public static float videoFps(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String fps = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            return fps == null ? 0f : Float.parseFloat(fps);
        } catch (RuntimeException e) {
            return 0f;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean copy(File from, File to) {
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (aborted) {
                    return false;
                }
                out.write(buffer, 0, n);
                done = Math.min(total, done + n / 1024);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
