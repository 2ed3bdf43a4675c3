/*
 * Installs AVC encoding and MP4 muxing for the export tests. install() registers an encoder that
 * copies each input buffer to its output unchanged, so every encoded sample is a raw frame.
 * Samples still go to Robolectric's muxer shadow, while this shadow keeps the last two sample
 * times for each muxer handle in a static map. On stop, it appends a 12-byte block (the length in
 * ms, then MARK) before the base shadow closes the file. Retriever reads that block from the end
 * of any file it is given and registers the duration under that path.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaMuxer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's H.264 encoder and MP4 muxer as the export tests need them under Robolectric. Robolectric's codec
 * shadow has 512-byte buffers, too small for a frame: {@link #install} gives it buffers for a 1080p frame, and it
 * hands each frame on as its sample. Robolectric's muxer shadow writes the samples to the file; this one ends the
 * file with the length they cover (as an MP4's header holds it), which {@link Retriever} reads back, also from a
 * copy. Tests that use them say {@code @Config(shadows = {DeviceEncoder.class, DeviceEncoder.Retriever.class})}.
 */
@Implements(MediaMuxer.class)
public class DeviceEncoder extends ShadowMediaMuxer {
    /** The bytes the muxer adds after the samples: the length in ms, then a mark. */
    public static final int HEADER = 12;
    /**
     * Written after the length. Retriever registers a duration only when it reads this value back,
     * so files this muxer did not write keep their own metadata.
     */
    private static final int MARK = 0x6d766864;
    /** For each open muxer: the times of its last two samples, in microseconds. */
    private static final Map<Long, long[]> times = new ConcurrentHashMap<>();

    /** The encoder takes frames up to 1920x1088 in YUV 4:2:0. */
    public static void install() {
        // A Y plane of 1920 * 1088 bytes plus two quarter-size chroma planes: 1920 * 1088 * 3 / 2
        // = 3133440 bytes, used for both the input and output buffer sizes.
        int frame = 1920 * 1088 * 3 / 2;
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(frame, frame,
                (in, out) -> out.put(in)));
    }

    @Implementation
    protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer data, int offset, int size,
            long timeUs, int flags) {
        ShadowMediaMuxer.nativeWriteSampleData(muxer, track, data, offset, size, timeUs, flags);
        // Each handle starts with -1 for both times, meaning no sample has been written yet.
        long[] last = times.computeIfAbsent(muxer, key -> new long[]{-1, -1});
        // Shifts the times, so the previous last time becomes the one before it.
        last[0] = last[1];
        last[1] = timeUs;
    }

    /** The length is the last sample's time plus one sample's span. */
    @Implementation
    protected static void nativeStop(long muxer) {
        // Removed on stop, so a later muxer that reuses the handle starts fresh. The entry is null
        // when no sample was written, and then no block is added.
        long[] last = times.remove(muxer);
        if (last != null) {
            // With samples at 0, 40000 and 80000 µs, the span is 40000 and the length is (80000 +
            // 40000) / 1000 = 120 ms. With a single sample, last[0] is still -1, so the span is 0.
            long span = last[0] >= 0 ? last[1] - last[0] : 0;
            // An 8-byte long plus a 4-byte int fill HEADER's 12 bytes.
            ByteBuffer header = ByteBuffer.allocate(HEADER).putLong((last[1] + span) / 1000).putInt(MARK);
            // Written as a track-0 sample at time 0, so it lands after every real sample and
            // before the base shadow stops the file.
            ShadowMediaMuxer.nativeWriteSampleData(muxer, 0, header, 0, HEADER, 0, 0);
        }
        ShadowMediaMuxer.nativeStop(muxer);
    }

    /** The metadata retriever: a file the muxer wrote tells its length. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Override
        @Implementation
        protected void setDataSource(String path) {
            File file = new File(path);
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                // Moves to 12 bytes before the end. A file shorter than that gives a negative
                // position and an IOException, caught below, as does a read past the end.
                in.seek(file.length() - HEADER);
                long ms = in.readLong();
                if (in.readInt() == MARK) {
                    // Metadata is keyed by path, so a copied file, read by its own path, reports
                    // the same length.
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                }
            } catch (IOException e) {
                // not a file the muxer wrote
            }
            // Called after registering, so the base shadow finds the duration for this path.
            super.setDataSource(path);
        }
    }
}
