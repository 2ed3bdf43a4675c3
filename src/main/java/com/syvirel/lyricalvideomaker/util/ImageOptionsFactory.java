package com.syvirel.lyricalvideomaker.util;

import android.graphics.Bitmap;

import com.b.a.b.c_2;

/**
 * Display options for material pictures: the given picture while loading and on failure, memory
 * and disk caching, EXIF orientation. Callers name the one builder in several ways.
 */
public class ImageOptionsFactory {

    public static c_2 create(int imageRes, boolean cacheInMemory, boolean cacheOnDisk,
                             boolean considerExif) {
        return new c_2.a_2().a(imageRes).a(cacheInMemory).d(cacheOnDisk).c(considerExif)
                .a(Bitmap.Config.RGB_565).a();
    }

    public static c_2 createOptions(int imageRes, boolean cacheInMemory, boolean cacheOnDisk,
                                    boolean considerExif) {
        return create(imageRes, cacheInMemory, cacheOnDisk, considerExif);
    }

    public static c_2 createDisplayOptions(int imageRes, boolean cacheInMemory,
                                           boolean cacheOnDisk, boolean considerExif) {
        return create(imageRes, cacheInMemory, cacheOnDisk, considerExif);
    }

    public static c_2 buildOptions(int imageRes, boolean cacheInMemory, boolean cacheOnDisk,
                                   boolean considerExif) {
        return create(imageRes, cacheInMemory, cacheOnDisk, considerExif);
    }

    public static c_2 buildDisplayOptions(int imageRes, boolean cacheInMemory, boolean cacheOnDisk,
                                          boolean considerExif) {
        return create(imageRes, cacheInMemory, cacheOnDisk, considerExif);
    }
}
