// Stand-in for the ffmpeg decoder behind VideoProvider's native methods: frames from MediaMetadataRetriever, 25 a second.
package hl.productor.fxlib;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.nio.ByteBuffer;

public class FfmpegFrameSource {
    static final float FPS = 25.0f;
    static MediaMetadataRetriever retriever = null;
    static String path = null;
    static int width = 0, height = 0, rotation = 0, durationMs = 0;
    static float startMs = 0, endMs = 0;
    static int index = 0;
    static volatile boolean aborted = false;

    static int intMeta(int key) {
        String v = retriever.extractMetadata(key);
        try {
            return v == null ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static synchronized boolean load(String filePath) {
        release();
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            path = filePath;
            width = intMeta(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = intMeta(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            rotation = intMeta(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            durationMs = intMeta(MediaMetadataRetriever.METADATA_KEY_DURATION);
            startMs = 0;
            endMs = durationMs;
            index = 0;
            aborted = false;
            return true;
        } catch (Exception e) {
            release();
            return false;
        }
    }

    static void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        retriever = null;
    }

    /** Start of the span to decode, in seconds. */
    public static boolean setStart(float seconds) {
        startMs = seconds * 1000f;
        index = 0;
        return true;
    }

    /** End of the span, in seconds; 0 keeps the whole file. */
    public static void setEnd(float seconds) {
        endMs = seconds > 0 ? seconds * 1000f : durationMs;
    }

    public static int getWidth() { return width; }
    public static int getHeight() { return height; }
    public static int getRotation() { return rotation; }
    public static float getFps() { return FPS; }
    public static void abort() { aborted = true; }

    /**
     * The next frame into bits, RGB888 when rgb24 is 1 and RGB565 otherwise. Returns {1, ms from
     * the span start at the frame's end} or, past the end, {0, -1}.
     */
    public static synchronized int[] nextFrame(ByteBuffer bits, int rgb24) {
        float t = startMs + index * 1000f / FPS;
        if (retriever == null || aborted || t >= endMs) {
            return new int[]{0, -1};
        }
        Bitmap frame = retriever.getFrameAtTime((long) (t * 1000), MediaMetadataRetriever.OPTION_CLOSEST);
        index++;
        if (frame == null) {
            return new int[]{0, -1};
        }
        bits.position(0);
        int w = Math.min(width, frame.getWidth());
        int h = Math.min(height, frame.getHeight());
        int[] row = new int[w];
        for (int y = 0; y < h && bits.remaining() >= w * 3; y++) {
            frame.getPixels(row, 0, w, 0, y, w, 1);
            for (int c : row) {
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                if (rgb24 == 1) {
                    bits.put((byte) r).put((byte) g).put((byte) b);
                } else {
                    int p = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                    bits.put((byte) (p & 0xff)).put((byte) (p >> 8));
                }
            }
        }
        bits.position(0);
        frame.recycle();
        return new int[]{1, Math.max(1, (int) (index * 1000f / FPS))};
    }

    /** The sync frame at or after (forward) or at or before the given time of a file, in ms. */
    public static int trimSpot(String filePath, int timeMs, boolean forward) {
        android.media.MediaExtractor extractor = new android.media.MediaExtractor();
        try {
            extractor.setDataSource(filePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(android.media.MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    break;
                }
            }
            extractor.seekTo(timeMs * 1000L, forward ? android.media.MediaExtractor.SEEK_TO_NEXT_SYNC
                    : android.media.MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long t = extractor.getSampleTime();
            return t < 0 ? timeMs : (int) (t / 1000);
        } catch (Exception e) {
            return timeMs;
        } finally {
            extractor.release();
        }
    }
}
