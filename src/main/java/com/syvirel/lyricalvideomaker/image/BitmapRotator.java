/*
 * Reads orientation and size from photo EXIF and bitmap headers and from video metadata, and
 * applies turns to bitmaps or image views. Photo size comes from a bounds-only decode, so no
 * pixels are loaded. Video details come from one MediaMetadataRetriever pass, which is released in
 * every case. Failures become zeros instead of exceptions, and the several size getters differ
 * only in the order of their array entries.
 */
package com.syvirel.lyricalvideomaker.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import java.io.IOException;

/** Sizes and turns of photos and videos: read from the file headers, applied to bitmaps and views. */
public class BitmapRotator {

    /** The clockwise turn (0, 90, 180, 270) a photo's EXIF asks for. */
    public static int fromPath(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Flipped and transposed EXIF orientations fall through to the default and count as 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** Shows a view turned by the degrees given. */
    public static void display(int degrees, ImageView view) {
        if (view != null) {
            // Sets the view's own rotation, which replaces any earlier rotation instead of adding
            // to it.
            view.setRotation(degrees);
        }
    }

    /** A bitmap turned clockwise by degrees; with recycle the source is recycled when a new one is made. */
    public static Bitmap rotate(int degrees, Bitmap bitmap, boolean recycle) {
        // Multiples of 360, including 0 and negative ones, return the same bitmap untouched, so
        // recycle has no effect in that case.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the edges at angles that are not right angles. The result is the
        // bounding box of the turned image; for example, 100x50 turned by 90 degrees gives 50x100.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The identity check keeps the returned bitmap from being recycled if createBitmap handed
        // back the source itself.
        if (recycle && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** {width, height} of a photo as stored, {0, 0} when it can't be read. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed decode leaves outWidth and outHeight at -1, and max clamps those to 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /** {width, height, EXIF turn} of a photo. */
    public static int[] getImageInfo(String path) {
        int[] size = getImageSize(path);
        return new int[]{size[0], size[1], fromPath(path)};
    }

    /** {EXIF turn, width, height} of a photo. */
    public static int[] getBitmapSize(String path) {
        int[] size = getImageSize(path);
        return new int[]{fromPath(path), size[0], size[1]};
    }

    /** {width, height, rotation, duration ms} of a video; zeros for what can't be read. */
    public static int[] getVideoMetadata(String path) {
        int[] info = new int[4];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info[3] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            // Any failure, such as an unreadable path, is printed and leaves the remaining entries
            // at 0.
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    public static int[] getVideoSize(String path) {
        return getVideoMetadata(path);
    }

    /** A video's length in ms, or -1 when the header can't tell it. */
    public static int getDuration(String path) {
        int duration = getVideoMetadata(path)[3];
        // A missing or unparsable duration reads as 0 and is reported as -1.
        return duration > 0 ? duration : -1;
    }

    private static int parse(String value) {
        try {
            // Metadata values arrive as strings; null or non-integer text counts as 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
