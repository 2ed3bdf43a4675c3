/*
 * Pairs a frame bitmap with its display delay; both fields are public and mutable.
 */
package com.syvirel.lyricalvideomaker.gifdecoder;

import android.graphics.Bitmap;

/**
 * One decoded GIF frame and how long it shows, in ms.
 */
public class GifFrame {
    public Bitmap bitmap;
    public int delay;

    public GifFrame(Bitmap bitmap, int delay) {
        this.bitmap = bitmap;
        this.delay = delay;
    }
}
