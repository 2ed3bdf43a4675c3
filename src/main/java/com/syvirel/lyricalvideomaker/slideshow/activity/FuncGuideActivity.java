/*
 * Paged feature guide. initViews asks FuncGuideFragment how many pages exist for the device
 * language and gives that count to both the dot indicator and the pager adapter. GuidePageListener
 * is attached to keep the indicator in step with page changes. Each page is a FuncGuideFragment
 * built for its position, and finish adds a zoom transition.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.guide.GuidePageListener;
import com.syvirel.lyricalvideomaker.material.FuncGuideFragment;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.view.CustomIndicator;

public class FuncGuideActivity extends BaseActivity {
	
	private ViewPager viewPager;
	private CustomIndicator indicator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_func_guide);
		initViews();
	}
	
	private void initViews() {
		indicator = (CustomIndicator) findViewById(R.id.func_guide_indicator);
		viewPager = (ViewPager) findViewById(R.id.func_guide_viewpager);
		
		// One count feeds both the indicator and the adapter, so the number of dots matches the
		// number of pages.
		int pageCount = FuncGuideFragment.getImageCount(DeviceInfo.getLanguageCode(this));
		indicator.setCount(pageCount);
		viewPager.setAdapter(new FuncGuidePagerAdapter(this, getSupportFragmentManager(), pageCount));
		viewPager.setOnPageChangeListener(new GuidePageListener(this, indicator));
		// A count of 1 (or 0) hides the indicator, since there is nothing to step through; 2 or
		// more shows it.
		if (pageCount <= 1) {
			indicator.setVisibility(View.GONE);
		} else {
			indicator.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * FragmentStatePagerAdapter drops fragments that leave the screen and keeps their saved state.
	 * getItem is called only when a page needs a new fragment.
	 */
	public class FuncGuidePagerAdapter extends FragmentStatePagerAdapter {
		
		private Context context;
		int pageCount;
		
		public FuncGuidePagerAdapter(Context context, FragmentManager fm, int pageCount) {
			super(fm);
			this.context = context;
			this.pageCount = pageCount;
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = FuncGuideFragment.newInstance(position);
			return fragment;
		}
		
		@Override
		public int getCount() {
			return pageCount;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			return obj;
		}
		
	}
	
	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition must come right after finish to set the animation used for
		// leaving.
		overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
	}
}
