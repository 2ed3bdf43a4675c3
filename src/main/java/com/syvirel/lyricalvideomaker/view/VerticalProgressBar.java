/*
 * Builds on the horizontal progress style and swaps width and height when measuring and when the
 * size changes, so the superclass lays out a horizontal bar along the view's height. The canvas is
 * then turned a quarter turn before drawing.
 */
package com.syvirel.lyricalvideomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal-style progress bar turned to fill from the bottom up.
 */
public class VerticalProgressBar extends ProgressBar {

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass receives the swapped size, so its drawable is sized as a horizontal bar
        // whose length is the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measured with the axes swapped, then swapped back: if the parent offers 20 wide by 200
        // tall, super measures 200 by 20, and the view keeps 20 by 200.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 points the x axis upward, and translating by minus the height brings the
        // drawing back into view, so the bar grows from the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }
}
