/*
 * Blurs bitmaps by working on raw ARGB pixel arrays and changes their colour through a ColorMatrix
 * paint filter; both return a new ARGB_8888 bitmap the size of the source. Blur copies the pixels
 * out, runs two one-dimensional passes through a scratch array and writes the result back. Colour
 * adjustment chains the saturation, brightness-contrast and hue matrices in that order and then
 * draws once.
 */
package com.syvirel.lyricalvideomaker.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Blur and colour adjustment of bitmaps, for the blurred background behind pictures.
 */
public class ImageUtil {

    /**
     * A box blur of the given radius, run horizontally then vertically; with recycle the source
     * is freed.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean recycle) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // A radius of 0 or less skips both passes, which leaves a plain copy.
        if (radius > 0) {
            int[] tmp = new int[w * h];
            boxPass(pixels, tmp, w, h, radius, true);
            // The vertical pass reads the horizontal result and writes back into pixels, so that
            // array ends up holding the final image.
            boxPass(tmp, pixels, w, h, radius, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        if (recycle) {
            source.recycle();
        }
        return out;
    }

    /**
     * Each output pixel is the per-channel mean of up to 2r+1 neighbours along one axis.
     * Neighbours off the image are left out, and n counts only the pixels actually used, so edges
     * average fewer pixels; for example, r=2 at x=0 uses 3. Each pass costs w*h*(2r+1) reads.
     */
    static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = -r; k <= r; k++) {
                    int xx = horizontal ? x + k : x;
                    int yy = horizontal ? y : y + k;
                    if (xx < 0 || yy < 0 || xx >= w || yy >= h) {
                        continue;
                    }
                    int c = in[yy * w + xx];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Integer division truncates each channel mean; for example, 255+255+0 over 3
                // gives 170.
                out[y * w + x] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    /**
     * Scales brightness, contrast (around mid grey) and saturation, then turns the hue by the
     * given degrees; with recycle the source is freed.
     */
    public static Bitmap adjustColor(Bitmap source, float brightness, float contrast, float saturation,
                                     int hue, boolean recycle) {
        if (source == null) {
            return null;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        // The offset keeps mid grey fixed under contrast alone; for example, contrast 2 with
        // brightness 1 gives t=-128, so 128 maps to 2*128-128 = 128.
        float t = (1.0f - contrast) * 128f;
        ColorMatrix scale = new ColorMatrix(new float[]{
                contrast * brightness, 0, 0, 0, t,
                0, contrast * brightness, 0, 0, t,
                0, 0, contrast * brightness, 0, t,
                0, 0, 0, 1, 0});
        matrix.postConcat(scale);
        if (hue != 0) {
            double rad = Math.toRadians(hue);
            float c = (float) Math.cos(rad);
            // These coefficients turn colours about the grey axis. Hue 0 skips this step, and hue
            // 180 gives c=-1 and k=2/3.
            float s = (float) (Math.sin(rad) / Math.sqrt(3.0));
            float k = (1.0f - c) / 3.0f;
            ColorMatrix rotate = new ColorMatrix(new float[]{
                    c + k, k - s, k + s, 0, 0,
                    k + s, c + k, k - s, 0, 0,
                    k - s, k + s, c + k, 0, 0,
                    0, 0, 0, 1, 0});
            matrix.postConcat(rotate);
        }
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        if (recycle) {
            source.recycle();
        }
        return out;
    }
}
