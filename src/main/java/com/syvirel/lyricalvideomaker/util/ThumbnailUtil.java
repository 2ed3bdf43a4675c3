/*
 * Builds small bitmaps from image files and video frames. Images are first measured without
 * decoding, then decoded at a power-of-two reduction, and finally scaled or centre-cropped by
 * fit(). Video frames come from MediaMetadataRetriever and are always cropped. Both paths return
 * null when the source can't be read.
 */
package com.syvirel.lyricalvideomaker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

/** Small pictures of photos and of video frames for lists and timelines. */
public class ThumbnailUtil {

    /**
     * A photo made small: with crop it fills width x height cut to the middle, else it fits
     * inside keeping its shape. Null when the file can't be decoded.
     */
    public static Bitmap getImageThumbnail(String path, int width, int height, boolean crop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the bounds are read here, and no pixels are allocated.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0 || width <= 0 || height <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the reduction while both sides stay at least the target size: 4000x3000 to
        // 200x150 gives 16, decoding about 250x187, because 32 would drop below 200 wide.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
        return fit(bitmap, width, height, crop);
    }

    /** The video frame at timeMs, cut to width x height. */
    public static Bitmap getVideoThumbnail(String path, int timeMs, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            retriever.setDataSource(path);
            // getFrameAtTime takes microseconds, hence the long multiplication; CLOSEST_SYNC
            // returns the nearest key frame, which can lie a little off timeMs.
            frame = retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally so the retriever's native resources are freed even when
                // reading the frame fails.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return fit(frame, width, height, true);
    }

    public static Bitmap getVideoThumbnail(String path, int width, int height) {
        return getVideoThumbnail(path, 0, width, height);
    }

    public static Bitmap createThumbnail(String path, int width, int height) {
        return getVideoThumbnail(path, 0, width, height);
    }

    private static Bitmap fit(Bitmap bitmap, int width, int height, boolean crop) {
        // A null bitmap, or a target that isn't positive, comes back unchanged.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        if (crop) {
            // This recycles the input bitmap, so callers must use only the returned one.
            return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        // Only shrinks: a picture already inside the box is returned as it is.
        if (scale >= 1f) {
            return bitmap;
        }
        // Example: 250x187 into 100x100 gives scale 0.4 and 100x75; max(1, …) keeps a side from
        // rounding to zero.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // The source is recycled only when a new bitmap was made.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
