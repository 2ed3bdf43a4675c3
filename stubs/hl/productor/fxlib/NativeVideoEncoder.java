// Stand-in for the native encoder library behind VideoEncoder's native methods: MediaCodec H.264 into an MP4 with MediaMuxer.
package hl.productor.fxlib;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class NativeVideoEncoder {
    static String file = null;
    static int width = 0, height = 0;
    static float fps = 25f;
    static MediaCodec codec = null;
    static MediaMuxer muxer = null;
    static int track = -1;
    static long frames = 0;
    static int bufferCount = 0;
    static final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public static boolean newFile(String name) { file = name; return name != null; }
    public static void setWidth(int w) { width = w; }
    public static void setHeight(int h) { height = h; }
    public static void setFps(float f) { fps = f > 0 ? f : 25f; }
    public static int allocBuffers(int count) { bufferCount = count; return count; }
    public static void releaseBuffers() { bufferCount = 0; }

    /**
     * Opens the encoder for the size set through setWidth/setHeight. The two arguments are the flags the engine
     * passes: highProfile (FxConfig.dirty; 0 on GPUs that can't take the advanced profile) asks for AVC High, and
     * swapped (a landscape frame read with width and height swapped) marks the MP4 to be played turned back by
     * 90 degrees. A size with no pixels fails, as the native encoder does.
     */
    public static synchronized boolean prepare(int highProfile, int swapped) {
        width &= ~1;
        height &= ~1;
        if (width <= 0 || height <= 0) {
            return false;
        }
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            format.setInteger(MediaFormat.KEY_PROFILE, highProfile != 0 ? MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
                    : MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) fps);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(file, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (swapped != 0) {
                muxer.setOrientationHint(90);
            }
            track = -1;
            frames = 0;
            return true;
        } catch (Exception e) {
            release();
            return false;
        }
    }

    /** One frame, bottom row first as GL reads it: 2 bytes a pixel (RGB565) or 4 (RGBA). */
    public static synchronized boolean encode(Buffer bits, boolean rgb32) {
        if (codec == null) {
            return false;
        }
        ByteBuffer src = (ByteBuffer) bits;
        byte[] yuv = new byte[width * height * 3 / 2];
        int u0 = width * height, v0 = u0 + u0 / 4;
        for (int y = 0; y < height; y++) {
            int sy = height - 1 - y;
            for (int x = 0; x < width; x++) {
                int r, g, b;
                if (rgb32) {
                    int i = (sy * width + x) * 4;
                    r = src.get(i) & 0xff; g = src.get(i + 1) & 0xff; b = src.get(i + 2) & 0xff;
                } else {
                    int i = (sy * width + x) * 2;
                    int p = (src.get(i) & 0xff) | ((src.get(i + 1) & 0xff) << 8);
                    r = ((p >> 11) & 0x1f) << 3; g = ((p >> 5) & 0x3f) << 2; b = (p & 0x1f) << 3;
                }
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int c = (y / 2) * (width / 2) + x / 2;
                    yuv[u0 + c] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[v0 + c] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        int in = codec.dequeueInputBuffer(100000);
        if (in < 0) {
            return false;
        }
        ByteBuffer buffer = codec.getInputBuffer(in);
        buffer.clear();
        buffer.put(yuv);
        codec.queueInputBuffer(in, 0, yuv.length, (long) (frames++ * 1000000L / fps), 0);
        drain(false);
        return true;
    }

    static void drain(boolean end) {
        while (true) {
            int out = codec.dequeueOutputBuffer(info, end ? 10000 : 0);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (out >= 0) {
                if (track >= 0 && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    muxer.writeSampleData(track, codec.getOutputBuffer(out), info);
                }
                codec.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!end) {
                return;
            }
        }
    }

    public static synchronized void end() {
        if (codec == null) {
            return;
        }
        try {
            int in = codec.dequeueInputBuffer(100000);
            if (in >= 0) {
                codec.queueInputBuffer(in, 0, 0, (long) (frames * 1000000L / fps), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        release();
    }

    public static synchronized void release() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            if (muxer != null && track >= 0) {
                muxer.stop();
            }
            if (muxer != null) {
                muxer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        codec = null;
        muxer = null;
        track = -1;
    }
}
