/*
 * Draws a wedge whose angle follows a clamped percentage, filled or only outlined depending on a
 * flag. Each setter stores its value and invalidates the view, so onDraw repaints from the current
 * state.
 */
package com.syvirel.lyricalvideomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A download's progress drawn as a filling pie, 0 to 100. */
public class ProgressPieView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private boolean showImage = true;

    public ProgressPieView(Context context) {
        this(context, null);
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99ffffff);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to 0..100 so the sweep in onDraw never passes one full turn; for example 150
        // becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** Whether the pie is drawn over the item's picture. */
    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on every draw, so changes to size or padding are picked up without a separate
        // size callback.
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // A filled wedge when showImage is set, otherwise only its outline.
        paint.setStyle(showImage ? Paint.Style.FILL : Paint.Style.STROKE);
        // Starts at -90 degrees (twelve o'clock) and sweeps clockwise, and the float division
        // keeps fractions: progress 25 gives 90 degrees, a quarter. Passing true for useCenter
        // draws the wedge's sides to the centre.
        canvas.drawArc(bounds, -90, progress * 360 / 100f, true, paint);
    }
}
