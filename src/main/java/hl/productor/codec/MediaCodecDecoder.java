/*
 * Pulls compressed video samples from a MediaExtractor into a MediaCodec decoder whose output
 * surface is backed by a SurfaceTexture, stepping at most one input and one output buffer per
 * decodeFrame call. load must come first, then optionally setStartTime and setEndTime. The codec
 * and GL texture are made lazily on the first decodeFrame, so that call must be made on the thread
 * that owns the GL context. The decode thread and the SurfaceTexture callback share frameAvailable
 * under frameLock: decodeFrame renders a buffer and blocks until the callback fires, and
 * releaseFrame clears the flag again. A videoPts of -1 marks end of stream, a load or decode
 * failure, or stop.
 */
package hl.productor.codec;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

import hl.productor.fxlib.FxFrame;

/**
 * Decodes the video track of a file with MediaCodec onto a SurfaceTexture of its own (an external
 * OES texture made on the GL thread), one frame per decodeFrame, between the start and end
 * times (microseconds) set. rotation is the rotation the file asks for, in degrees.
 */
public class MediaCodecDecoder implements SurfaceTexture.OnFrameAvailableListener {
    static final String TAG = "MediaCodecDecoder";

    /**
     * Static, so every instance shares it and the last file loaded sets its value; it is 0 when
     * the format carries no rotation key.
     */
    public static int rotation = 0;

    public int frameWidth = 0;
    public int frameHeight = 0;
    public int videoWidth = 0;
    public int videoHeight = 0;

    Object renderContext = null;
    MediaExtractor extractor = null;
    MediaCodec codec = null;
    SurfaceTexture surfaceTexture = null;
    Surface surface = null;
    FxFrame frame = null;
    String path = null;
    long startTime = 0;
    /**
     * Any value up to 0 means no end limit, because decodeFrame applies endTime only when it is
     * above 0.
     */
    long endTime = -1;
    long videoPts = 0;
    boolean inputDone = false;
    boolean outputDone = false;
    /**
     * Set by the SurfaceTexture callback and forced true on end or failure, so a caller waiting on
     * it is not left blocked; releaseFrame clears it.
     */
    boolean frameAvailable = false;
    final Object frameLock = new Object();
    final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public void setRenderContext(Object context) {
        renderContext = context;
    }

    /**
     * Reads the file's video format; the codec starts with the first decodeFrame, on the GL
     * thread.
     */
    public void load(String path) {
        this.path = path;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            // Takes the first track whose MIME type starts with video/ and ignores the rest; with
            // no such track, codec stays null and decodeFrame reports the end at once.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    frameWidth = videoWidth;
                    frameHeight = videoHeight;
                    rotation = format.containsKey(MediaFormat.KEY_ROTATION)
                            ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
                    codec = MediaCodec.createDecoderByType(mime);
                    // Rotation is cleared in the format passed to configure so the decoder outputs
                    // unrotated frames; the angle is kept in rotation instead.
                    format.setInteger(MediaFormat.KEY_ROTATION, 0);
                    formatToUse = format;
                    break;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "load " + path + ": " + e);
            // A failed load is treated like end of stream, and decodeFrame then sets videoPts to
            // -1 straight away.
            outputDone = true;
        }
    }

    MediaFormat formatToUse = null;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        if (extractor != null) {
            // Seeks to the sync frame at or before startTime because decoding must begin at a key
            // frame; decodeFrame then drops the frames that come before startTime.
            extractor.seekTo(startTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Must run on the GL thread with a current context, since it creates the external OES texture
     * that the SurfaceTexture writes into; the decoder renders to a Surface over that texture
     * instead of returning byte buffers.
     */
    void start() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        frame = new FxFrame(ids[0]);
        surfaceTexture = new SurfaceTexture(ids[0]);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        codec.configure(formatToUse, surface, null, 0);
        codec.start();
    }

    /**
     * Feeds the codec and renders the next decoded frame at or after the start time to the
     * surface; at the end of the file (or past the end time) getVideoPts turns negative.
     */
    public void decodeFrame() {
        if (codec == null || outputDone) {
            videoPts = -1;
            frameAvailable = true;
            return;
        }
        try {
            if (surface == null) {
                start();
            }
            if (!inputDone) {
                // Each call queues at most one sample and waits up to 10 ms (10000 µs) for a free
                // input buffer; if none is free, the sample is fed on a later call.
                int in = codec.dequeueInputBuffer(10000);
                if (in >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(in);
                    int size = extractor.readSampleData(buffer, 0);
                    long time = extractor.getSampleTime();
                    // Ends input when the extractor has no more samples or the next sample is past
                    // endTime; e.g. with endTime 2000000, a sample at 2040000 µs sends
                    // end-of-stream and is not decoded.
                    if (size < 0 || (endTime > 0 && time > endTime)) {
                        codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(in, 0, size, time, 0);
                        extractor.advance();
                    }
                }
            }
            // Output can lag input by several calls; when no buffer is ready within 10 ms, the
            // call returns with videoPts and frameAvailable unchanged.
            int out = codec.dequeueOutputBuffer(info, 10000);
            if (out >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputDone = true;
                    videoPts = -1;
                    codec.releaseOutputBuffer(out, false);
                    frameAvailable = true;
                    return;
                }
                // Frames before startTime are decoded only because the seek landed on an earlier
                // key frame, and they are released without rendering; e.g. startTime 1500000 with
                // a key frame at 1000000 drops the frames from 1000000 up to 1500000.
                boolean render = info.presentationTimeUs >= startTime;
                codec.releaseOutputBuffer(out, render);
                if (render) {
                    videoPts = info.presentationTimeUs;
                    // Rendering to the surface is asynchronous, so this blocks until
                    // onFrameAvailable reports the new image or the wait times out.
                    waitForFrame();
                }
            }
        } catch (Exception e) {
            // Any codec error ends decoding for good and is reported like end of stream.
            Log.w(TAG, "decode " + path + ": " + e);
            outputDone = true;
            videoPts = -1;
            frameAvailable = true;
        }
    }

    /**
     * Waits at most about 500 ms in 10 ms slices and rechecks the flag each time, so a missed
     * notify costs only one slice; an interrupt ends the wait early.
     */
    void waitForFrame() {
        synchronized (frameLock) {
            long until = System.currentTimeMillis() + 500;
            while (!frameAvailable && System.currentTimeMillis() < until) {
                try {
                    frameLock.wait(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // Runs on the thread SurfaceTexture delivers callbacks on, so the flag is set under
        // frameLock and notifyAll wakes waitForFrame.
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    public boolean isFrameAvailable() {
        return frameAvailable;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public FxFrame getFrame() {
        return frame;
    }

    /**
     * Done with the frame just drawn: the next decodeFrame waits for a new one.
     */
    public void releaseFrame() {
        frameAvailable = false;
    }

    public long getVideoPts() {
        return videoPts;
    }

    /**
     * An error from the codec is logged, and the extractor, surface and texture are still
     * released; outputDone makes any later decodeFrame report the end.
     */
    public void stop() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
        } catch (Exception e) {
            Log.w(TAG, "stop: " + e);
        }
        codec = null;
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        outputDone = true;
    }
}
