/*
 * Keeps finger drawing in an offscreen ARGB bitmap the size of the view, while the stroke in
 * progress lives in a separate Path drawn on top until the finger lifts. Touch events build a
 * smoothed path that is committed to the bitmap on ACTION_UP, and drawStroke commits a stroke from
 * a point array directly. clear and setBoardColor erase the bitmap to the background colour, and
 * onSizeChanged replaces it, dropping earlier strokes. save encodes the bitmap as a PNG, scaling
 * it first when asked.
 */
package com.syvirel.lyricalvideomaker.paintviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A drawing board: the finger draws strokes in the current colour and width over a background
 * colour (transparent for a sticker). save writes what is drawn to a PNG.
 */
public class PaintView extends View {

    /**
     * Null until the view has a positive size; until then, committing strokes, drawStroke and save
     * do nothing.
     */
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor = Color.TRANSPARENT;
    private boolean drawn;
    private float lastX;
    private float lastY;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12.0F);
        paint.setColor(Color.RED);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public void setBoardColor(int color) {
        backgroundColor = color;
        // Changing the board colour wipes every existing stroke, because the bitmap is refilled
        // rather than recoloured.
        if (bitmap != null) {
            clear();
        }
        invalidate();
    }

    /** Whether any stroke was drawn since the board was made or cleared. */
    public boolean isDrawn() {
        return drawn;
    }

    public void clear() {
        if (bitmap != null) {
            bitmap.eraseColor(backgroundColor);
        }
        drawn = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // A resize allocates a new blank bitmap, so everything drawn before is lost and drawn
            // goes back to false.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(backgroundColor);
            bitmapCanvas = new Canvas(bitmap);
            drawn = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }

    /** Adds a stroke through the given points, as a finger would draw it. */
    public void drawStroke(float[] points) {
        // points holds x,y pairs; the loop's i + 1 bound skips an odd trailing value.
        if (bitmapCanvas == null || points.length < 2) {
            return;
        }
        Path stroke = new Path();
        stroke.moveTo(points[0], points[1]);
        for (int i = 2; i + 1 < points.length; i += 2) {
            stroke.lineTo(points[i], points[i + 1]);
        }
        // A single point would give a zero-length path that draws nothing, so a half-pixel segment
        // lets the round cap show a dot.
        if (points.length == 2) {
            stroke.lineTo(points[0] + 0.5F, points[1]);
        }
        bitmapCanvas.drawPath(stroke, paint);
        drawn = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves to the midpoint of the previous and current points, using the previous
                // point as control, which smooths the line; lineTo on ACTION_UP closes the last
                // half-segment.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                if (bitmapCanvas != null) {
                    bitmapCanvas.drawPath(path, paint);
                    drawn = true;
                }
                path.reset();
                break;
            default:
                // Other actions are not consumed, and any unfinished path stays in place.
                return false;
        }
        invalidate();
        return true;
    }

    /** Writes the board to a PNG at path, scaled to width x height when both are above 0. */
    public boolean save(String filePath, int width, int height) {
        if (bitmap == null) {
            return false;
        }
        Bitmap out = bitmap;
        // Example: a 1080x1080 board saved at 512x512 is scaled first; a zero or negative size, or
        // a size equal to the bitmap's, writes the bitmap as it is.
        if (width > 0 && height > 0 && (width != bitmap.getWidth() || height != bitmap.getHeight())) {
            out = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG keeps the alpha channel, so a transparent board stays transparent; the quality
            // value is ignored for this lossless format.
            return out.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
