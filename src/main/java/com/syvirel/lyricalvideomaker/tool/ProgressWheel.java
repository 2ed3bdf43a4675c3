/*
 * Draws a white 270-degree arc inset inside the padding and turns it 8 degrees on every frame.
 * Each onDraw asks for the next animation frame while the view is VISIBLE, so the spinning stops
 * by itself once the view is hidden.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while something loads; it turns only while visible.
 */
public class ProgressWheel extends View {

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float startAngle = 0f;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		barPaint.setStyle(Paint.Style.STROKE);
		// The stroke is 3 dp, converted to pixels with the screen density.
		barPaint.setStrokeWidth(3 * density);
		barPaint.setColor(0xFFFFFFFF);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bounds are inset by half the stroke width, so the stroke is not clipped at the
		// view's edges.
		float half = barPaint.getStrokeWidth() / 2;
		bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		canvas.drawArc(bounds, startAngle, 270f, false, barPaint);
		if (getVisibility() == VISIBLE) {
			// The modulo keeps the angle within 0 to 360: for example 356 + 8 becomes 4.
			startAngle = (startAngle + 8f) % 360f;
			// Asks for another frame only while visible; otherwise drawing stops until something
			// invalidates the view again.
			postInvalidateOnAnimation();
		}
	}
}
