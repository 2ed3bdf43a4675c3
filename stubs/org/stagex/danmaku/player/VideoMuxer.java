// Stand-in for the native muxer: no audio mixing here; the mux copies the rendered video to the output file, a merge keeps its first track.
package org.stagex.danmaku.player;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoMuxer {

    static volatile int audioProcessFactor = 1;
    private static volatile int runningInfo;
    private static volatile boolean aborted;
    private static volatile String lastMergePath;
    private static AudioVideoMuxInfo preparedInfo;

    public static void nativeSetAudioProcessFactor(int factor) {
        audioProcessFactor = factor;
    }

    /** Clip audio is not split out here: the demux leaves no audio files behind. */
    public static void nativeAVSplit(DemuxedAVInfo info) {
        aborted = false;
    }

    /**
     * Joins the tracks into info.mergedAudioClipPath. Without an audio decoder only the first
     * track that exists is kept; false when there is none, so the caller falls back to
     * nativeSetAudioMergePath().
     */
    public static boolean nativeAudioMerge(MergeAudioInfo info) {
        lastMergePath = info.oneMinueBlankAudioPath;
        if (info.inputMediaClipPath != null) {
            for (String path : info.inputMediaClipPath) {
                if (path != null && new File(path).isFile()) {
                    if (info.mergedAudioClipPath != null && !path.equals(info.mergedAudioClipPath)
                            && copy(path, info.mergedAudioClipPath)) {
                        lastMergePath = info.mergedAudioClipPath;
                        return true;
                    }
                    lastMergePath = path;
                    return false;
                }
            }
        }
        return false;
    }

    /** The path of the audio file the last merge left. */
    public static String nativeSetAudioMergePath() {
        return lastMergePath;
    }

    public static void nativeAudioVideoPreMux(AudioVideoMuxInfo info) {
        preparedInfo = info;
    }

    public static void nativeAudioVideoPostMux(AudioVideoMuxInfo info) {
        nativeAudioVideoMux(info != null ? info : preparedInfo);
    }

    /** Writes info.outputFilePath from the rendered video; an abort leaves no output. */
    public static void nativeAudioVideoMux(AudioVideoMuxInfo info) {
        runningInfo = 0;
        if (info == null || aborted) {
            aborted = false;
            return;
        }
        String source = info.videoClipPath;
        if (info.trimVideoClipPath != null && new File(info.trimVideoClipPath).isFile()) {
            source = info.trimVideoClipPath;
        }
        if (source != null && info.outputFilePath != null && new File(source).isFile()) {
            if (!copy(source, info.outputFilePath) || aborted) {
                new File(info.outputFilePath).delete();
            }
        }
        aborted = false;
    }

    /** Frames done by the running job; the copy reports none. */
    public static int nativeGetTranscodingRunningInfo() {
        return runningInfo;
    }

    public static void nativeAbortTranscodingRunningInfo() {
        aborted = true;
    }

    private static boolean copy(String from, String to) {
        File target = new File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (aborted) {
                    return false;
                }
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
