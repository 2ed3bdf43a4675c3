/*
 * Runs on its own thread and consumes FrameEncoder.frames. Each queued RGBA frame is converted to
 * I420 and fed to an AVC MediaCodec encoder, with a timestamp taken from its index and the frame
 * rate, and the encoded output is written through a MediaMuxer. Input ends with an end-of-stream
 * buffer when abort is set, or when the queue stays empty for 100 ms after the renderer has left
 * Output mode. The loop exits once that end-of-stream comes out of the encoder. Size, frame rate
 * and output path must be set before run.
 */
package hl.productor.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import hl.productor.fxlib.FrameEncoder;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.RenderMode;

/**
 * Encodes the frames the renderer reads back during an export (FrameEncoder.frames) into an
 * H.264 MP4 at the output path, at a fixed frame rate, until the export ends or
 * setEncodingAbort stops it.
 */
public class EncodeThread implements Runnable {
    static final String TAG = "EncodeThread";

    /**
     * Static and volatile so that setEncodingAbort, called on another thread, is seen by the
     * running loop; run resets it at the start, so a call made before run has no effect.
     */
    static volatile boolean abort = false;

    final FxRenderer renderer;
    float frameRate = 25.0f;
    int width = 0;
    int height = 0;
    Handler handler = null;
    String outputPath = null;

    public EncodeThread(FxRenderer renderer) {
        this.renderer = renderer;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * Stops the running encode; what is written so far is closed as the file.
     */
    public static void setEncodingAbort() {
        abort = true;
    }

    /**
     * RGBA (bottom row first, as GL reads it, unless flip) to I420 at the even size w x h.
     */
    static byte[] toI420(FrameEncoder.Frame f, int w, int h) {
        // I420 layout is a w*h luma plane followed by a quarter-size U plane and a quarter-size V
        // plane; e.g. w=4, h=2 gives 12 bytes with U at 8 and V at 10.
        byte[] out = new byte[w * h * 3 / 2];
        int uBase = w * h;
        int vBase = uBase + w * h / 4;
        for (int y = 0; y < h; y++) {
            // Without flip, output row y reads source row height-1-y, which turns GL's bottom-up
            // rows into top-down order; output rows or columns beyond the source stay zero.
            int sy = f.flip ? y : f.height - 1 - y;
            if (sy < 0 || sy >= f.height) {
                continue;
            }
            for (int x = 0; x < w && x < f.width; x++) {
                int i = (sy * f.width + x) * 4;
                int r = f.rgba[i] & 0xff;
                int g = f.rgba[i + 1] & 0xff;
                int b = f.rgba[i + 2] & 0xff;
                // Fixed-point conversion with coefficients scaled by 256 and +128 for rounding;
                // white (255,255,255) gives Y=((220*255+128)>>8)+16=235 and U=V=128.
                out[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes from the top-left pixel of each 2x2 block and is not averaged.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int c = (y / 2) * (w / 2) + x / 2;
                    out[uBase + c] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    out[vBase + c] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    @Override
    public void run() {
        abort = false;
        // Rounded down to even because the I420 chroma planes are half size in each direction;
        // e.g. 721x405 is encoded as 720x404.
        int w = width & ~1;
        int h = height & ~1;
        if (w <= 0 || h <= 0 || outputPath == null) {
            return;
        }
        MediaCodec codec = null;
        MediaMuxer muxer = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            // Four bits per pixel per second, e.g. 3686400 for 1280x720; the frame rate is
            // truncated to an int, so 29.97 is passed as 29.
            format.setInteger(MediaFormat.KEY_BIT_RATE, w * h * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int track = -1;
            long index = 0;
            boolean inputDone = false;
            FrameEncoder.Frame pending = null;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                if (!inputDone) {
                    // A frame held back because no input buffer was free is retried before a new
                    // one is taken from the queue.
                    FrameEncoder.Frame frame = pending != null ? pending : FrameEncoder.frames.poll(100, TimeUnit.MILLISECONDS);
                    pending = null;
                    // An empty 100 ms poll ends input only after the renderer has left Output
                    // mode; while it is still rendering, the loop just polls again.
                    boolean ending = abort || (frame == null && FxRenderer.renderMode != RenderMode.Output);
                    if (frame != null || ending) {
                        int in = codec.dequeueInputBuffer(10000);
                        if (in >= 0) {
                            // Timestamps come from the frame count, not capture time; at 25 fps
                            // the fourth frame (index 3) gets 3*1000000/25 = 120000 µs.
                            long pts = (long) (index * 1000000L / frameRate);
                            // On abort, any frame in hand is discarded and end-of-stream is sent
                            // instead.
                            if (frame != null && !abort) {
                                byte[] yuv = toI420(frame, w, h);
                                ByteBuffer buffer = codec.getInputBuffer(in);
                                buffer.clear();
                                buffer.put(yuv);
                                codec.queueInputBuffer(in, 0, yuv.length, pts, 0);
                                index++;
                            } else {
                                codec.queueInputBuffer(in, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            }
                        } else {
                            pending = frame;
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                // The muxer can start only once the encoder reports its output format, so output
                // buffers that arrive earlier are released unwritten while track is still -1.
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (out >= 0) {
                    // Codec-config buffers are not written as samples; their data reaches the
                    // muxer inside the output format passed to addTrack.
                    if (track >= 0 && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        muxer.writeSampleData(track, codec.getOutputBuffer(out), info);
                    }
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "encode failed: " + e);
        } finally {
            // Frames left in the queue are discarded so they don't feed the next export.
            FrameEncoder.frames.clear();
            try {
                if (codec != null) {
                    codec.stop();
                    codec.release();
                }
                if (muxer != null) {
                    muxer.release();
                }
            } catch (Exception e) {
                Log.w(TAG, "encoder release failed: " + e);
            }
        }
    }
}
