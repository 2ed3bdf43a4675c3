/*
 * Scales a bitmap to a square of a given side and optionally recycles the source.
 */
package com.syvirel.lyricalvideomaker.util;

import android.graphics.Bitmap;

/**
 * Bitmap resizing.
 */
public class BitmapUtil {

    /**
     * The bitmap stretched to a size x size square; with recycle the source is freed.
     */
    public static Bitmap fitToSize(Bitmap bitmap, int size, boolean recycle) {
        if (bitmap == null || size <= 0) {
            return bitmap;
        }
        // Aspect ratio is not kept: a 200x100 bitmap with size 50 becomes 50x50, with filtering
        // on.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
        // createScaledBitmap can hand back the source itself when it already has that size, and
        // recycling it then would free the result.
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
