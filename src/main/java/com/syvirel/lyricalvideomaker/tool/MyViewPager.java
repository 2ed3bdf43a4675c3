/*
 * A ViewPager with a switch that stops all swiping while pages can still be changed in code.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so the pages change only when the code says.
 */
public class MyViewPager extends ViewPager {

	/**
	 * Swiping is on by default; setCanScroll can change it at any time.
	 */
	private boolean canScroll = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When swiping is off, both methods return false at once, so the pager never takes touches
		// from its children and never drags; setCurrentItem still works.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
