/*
 * Draws an anti-aliased oval that fills the view, filled with one colour and outlined in grey;
 * setColor stores the colour and asks for a redraw, and onDraw reads it every time it paints.
 */
package com.syvirel.lyricalvideomaker.paintviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An oval filled with the picked colour, with a thin grey rim.
 */
public class ColorPickerOvalView extends View {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int color = Color.WHITE;

    public ColorPickerOvalView(Context context) {
        this(context, null);
    }

    public ColorPickerOvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rim.setStyle(Paint.Style.STROKE);
        rim.setColor(Color.GRAY);
        rim.setStrokeWidth(2.0F);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 1-pixel inset keeps the 2-pixel grey stroke, which is centred on the oval's edge,
        // from being clipped at the view bounds.
        oval.set(1, 1, getWidth() - 1, getHeight() - 1);
        fill.setColor(color);
        // The fill is drawn first and the rim second, so the outline stays on top.
        canvas.drawOval(oval, fill);
        canvas.drawOval(oval, rim);
    }
}
