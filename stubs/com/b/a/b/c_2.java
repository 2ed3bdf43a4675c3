// Stand-in for the image loader's display options (obfuscated outside name kept as the code uses it).
package com.b.a.b;

import android.graphics.Bitmap;

/** How an image is shown: the picture while loading or on failure, caching, scaling, colours. */
public class c_2 {

    public final int imageRes;
    public final boolean cacheInMemory;
    public final boolean cacheOnDisk;
    public final boolean considerExif;
    public final boolean resetBeforeLoading;
    public final com.b.a.b.a.d scaleType;
    public final Bitmap.Config bitmapConfig;

    private c_2(a_2 builder) {
        imageRes = builder.imageRes;
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        considerExif = builder.considerExif;
        resetBeforeLoading = builder.resetBeforeLoading;
        scaleType = builder.scaleType;
        bitmapConfig = builder.bitmapConfig;
    }

    /** Builder of the options. */
    public static class a_2 {
        private int imageRes;
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private boolean considerExif;
        private boolean resetBeforeLoading;
        private com.b.a.b.a.d scaleType = com.b.a.b.a.d.IN_SAMPLE_POWER_OF_2;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

        /** The picture shown while loading, for an empty address and on failure. */
        public a_2 a(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        /** Keep decoded images in memory. */
        public a_2 a(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public a_2 a(com.b.a.b.a.d scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public a_2 a(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        /** Clear the view before loading. */
        public a_2 b(boolean resetBeforeLoading) {
            this.resetBeforeLoading = resetBeforeLoading;
            return this;
        }

        /** Read the picture's EXIF orientation. */
        public a_2 c(boolean considerExif) {
            this.considerExif = considerExif;
            return this;
        }

        /** Keep downloaded images on disk. */
        public a_2 d(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
