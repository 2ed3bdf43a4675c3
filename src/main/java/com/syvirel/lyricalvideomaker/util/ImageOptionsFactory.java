/*
 * Builds Universal Image Loader DisplayImageOptions from a placeholder resource and three flags;
 * the four other static methods forward the same arguments to create.
 */
package com.syvirel.lyricalvideomaker.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for material pictures: the given picture while loading and on failure, memory
 * and disk caching, EXIF orientation. Callers name the one builder in several ways.
 */
public class ImageOptionsFactory {

    public static DisplayImageOptions create(int imageRes, boolean cacheInMemory, boolean cacheOnDisk,
                             boolean considerExif) {
        // imageRes becomes the loading placeholder, and bitmaps are decoded as RGB_565, two bytes
        // per pixel instead of ARGB_8888's four, halving memory but dropping alpha.
        return new DisplayImageOptions.Builder().showImageOnLoading(imageRes).cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk).considerExifParams(considerExif)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Returns exactly what create returns for the same arguments, as do the three methods below.
     */
    public static DisplayImageOptions createOptions(int imageRes, boolean cacheInMemory, boolean cacheOnDisk,
                                    boolean considerExif) {
        return create(imageRes, cacheInMemory, cacheOnDisk, considerExif);
    }

    public static DisplayImageOptions createDisplayOptions(int imageRes, boolean cacheInMemory,
                                           boolean cacheOnDisk, boolean considerExif) {
        return create(imageRes, cacheInMemory, cacheOnDisk, considerExif);
    }

    public static DisplayImageOptions buildOptions(int imageRes, boolean cacheInMemory, boolean cacheOnDisk,
                                   boolean considerExif) {
        return create(imageRes, cacheInMemory, cacheOnDisk, considerExif);
    }

    public static DisplayImageOptions buildDisplayOptions(int imageRes, boolean cacheInMemory, boolean cacheOnDisk,
                                          boolean considerExif) {
        return create(imageRes, cacheInMemory, cacheOnDisk, considerExif);
    }
}
