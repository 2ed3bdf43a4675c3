/*
 * Draws count dots 12 dp apart, centred in the view, with the current one opaque white and the
 * rest translucent white. Each setter invalidates the view so the row redraws.
 */
package com.syvirel.lyricalvideomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager, the current page's dot filled.
 */
public class CustomIndicator extends View {

	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count = 0;
	private int currentPosition = 0;
	private final float radius;
	private final float spacing;

	public CustomIndicator(Context context) {
		this(context, null);
	}

	public CustomIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 3 * density;
		// The sizes are in dp, turned into pixels once with the screen density.
		spacing = 12 * density;
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public int getCount() {
		return count;
	}

	public void setCurrentPosition(int position) {
		this.currentPosition = position;
		invalidate();
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = (count - 1) * spacing;
		// Centres the row: 3 dots at density 2 span 2 x 24 = 48 px, so in a 200 px view the first
		// dot sits at 76.
		float x = (getWidth() - width) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// A position outside 0 to count-1 leaves every dot dim.
			dotPaint.setColor(i == currentPosition ? 0xFFFFFFFF : 0x66FFFFFF);
			canvas.drawCircle(x + i * spacing, y, radius, dotPaint);
		}
	}
}
