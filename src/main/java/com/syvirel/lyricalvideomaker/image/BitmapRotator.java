package com.syvirel.lyricalvideomaker.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

/**
 * Sizes, rotations and durations of image and video files, and bitmap rotation.
 */
public class BitmapRotator {

    /**
     * The rotation in degrees that an image's EXIF orientation asks for; 0 when there is none.
     */
    public static int fromPath(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Turns the view showing a thumbnail by the given degrees.
     */
    public static void display(int degrees, ImageView view) {
        if (view != null) {
            view.setRotation(degrees);
        }
    }

    /**
     * A copy of the bitmap turned clockwise by degrees; with recycle the source is freed when a
     * copy was made.
     */
    public static Bitmap rotate(int degrees, Bitmap bitmap, boolean recycle) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycle && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Width and height of an image file as stored, read from its header only.
     */
    public static int[] getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Width and height of an image as shown, sides swapped for a 90 or 270 degree EXIF rotation.
     */
    public static int[] getImageSize(String path) {
        int[] size = getBitmapSize(path);
        int rotation = fromPath(path);
        if (rotation == 90 || rotation == 270) {
            return new int[]{size[1], size[0]};
        }
        return size;
    }

    /**
     * Width, height as stored and the EXIF rotation of an image.
     */
    public static int[] getImageInfo(String path) {
        int[] size = getBitmapSize(path);
        return new int[]{size[0], size[1], fromPath(path)};
    }

    /**
     * Width, height, rotation and duration in ms of a video; zeros where the file can't be read.
     */
    public static int[] getVideoMetadata(String path) {
        int[] values = new int[4];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            values[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            values[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            values[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            values[3] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    /**
     * Width and height of a video as shown, sides swapped for a 90 or 270 degree rotation.
     */
    public static int[] getVideoSize(String path) {
        int[] meta = getVideoMetadata(path);
        if (meta[2] == 90 || meta[2] == 270) {
            return new int[]{meta[1], meta[0]};
        }
        return new int[]{meta[0], meta[1]};
    }

    /**
     * Duration of a media file in ms, or -1 when it can't be read quickly.
     */
    public static int getDuration(String path) {
        int duration = getVideoMetadata(path)[3];
        return duration > 0 ? duration : -1;
    }

    private static int parse(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
