/*
 * An ImageView that keeps its cells square by measuring its height with the width's constraint.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A square picture cell of the media grid: as high as it is wide.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed for both sides, so the height is measured against the width's
		// constraint; a cell laid out 120 px wide comes out 120 px high.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
