/*
 * Page-change listener for a ViewPager. It logs each selected page with a one-based page label and
 * moves the CustomIndicator to that page.
 */
package com.syvirel.lyricalvideomaker.guide;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.view.CustomIndicator;

public class GuidePageListener implements ViewPager.OnPageChangeListener {
	private Context context;
	private CustomIndicator indicator;
	
	public GuidePageListener(Context context, CustomIndicator indicator) {
		this.context = context;
		this.indicator = indicator;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// arg0 is zero-based and only the logged label adds one, so the first page logs
		// GUIDE_PAGE_1 while the indicator still receives 0.
		DebugLog.logInfoWithContext("cxs", context, "GUIDE_PAGE_" + (arg0+1));
		indicator.setCurrentPosition(arg0);
	}

}
