/*
 * Lets a shape draw itself on a canvas with a paint that the caller supplies.
 */
package com.syvirel.lyricalvideomaker.AdLoader;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Something that draws itself on a canvas with the given paint.
 */
public interface Drawable2 {
    void draw(Canvas canvas, Paint paint);
}
