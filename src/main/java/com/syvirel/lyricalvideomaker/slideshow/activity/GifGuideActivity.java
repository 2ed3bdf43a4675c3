/*
 * Step-by-step guide whose pages onClick changes with setCurrentItem. The next button is enabled
 * only pageDelay ms after a page shows: 3000 on a first run (isFirst true) and 0 otherwise, when a
 * close button is also shown. Reaching the last page hides both arrows and shows the start button,
 * and start or close finishes. currentPage is moved by the buttons and also set by onPageSelected.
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
import android.widget.Button;
import android.widget.ImageView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.material.GifGuideFragment;
import com.syvirel.lyricalvideomaker.tool.MyViewPager;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;

public class GifGuideActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private MyViewPager viewPager;
	private ImageView previousButton, nextButton;
	private Button startButton;
	private Button closeButton;
	private int currentPage;
	private int pageCount;
	/**
	 * Milliseconds before an arrow becomes usable after a page change; onCreate sets it to 0 when
	 * isFirst is false.
	 */
	private int pageDelay = 3000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gif_guide);
		isFirst = getIntent().getExtras().getBoolean("isFirst");
		initViews();
		// On a first run close is hidden, so the guide can be left only through start. Otherwise
		// the delay becomes 0, which must happen before the postDelayed below reads pageDelay.
		if (isFirst) {
			closeButton.setVisibility(View.GONE);
		} else {
			pageDelay = 0;
		}

		// A one-page guide shows start at once, since next cannot advance past the only page.
		if (pageCount == 1) {
			startButton.setVisibility(View.VISIBLE);
		} else {
			startButton.setVisibility(View.GONE);
		}
		// On page 0 there is nothing before it, so previous is hidden; next waits pageDelay before
		// it can be tapped.
		previousButton.setVisibility(View.INVISIBLE);
		nextButton.setEnabled(false);
		nextButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				nextButton.setEnabled(true);
			}
		}, pageDelay);
	}

	private void initViews() {
		viewPager = (MyViewPager) findViewById(R.id.func_guide_viewpager);
		viewPager.setCanScroll(false);

		previousButton = (ImageView) findViewById(R.id.bt_previous);
		nextButton = (ImageView) findViewById(R.id.bt_next);
		startButton = (Button) findViewById(R.id.bt_start);
		closeButton = (Button) findViewById(R.id.bt_close);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		// The page count depends on the device language and is read before the adapter is built
		// from it.
		pageCount = GifGuideFragment.getPageCount(DeviceInfo.getLanguageCode(this));
		viewPager.setAdapter(new GifGuidePagerAdapter(this,
				getSupportFragmentManager(), pageCount));
		viewPager.setOnPageChangeListener(this);
	}

	public class GifGuidePagerAdapter extends FragmentStatePagerAdapter {

		private Context context;
		int pageCount;

		public GifGuidePagerAdapter(Context context, FragmentManager fm,
				int pageCount) {
			super(fm);
			this.context = context;
			this.pageCount = pageCount;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = GifGuideFragment.newInstance(position);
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
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps currentPage equal to the pager's page if it changes other than through the
		// buttons.
		this.currentPage = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_previous:
			// Example with 4 pages on index 2: it moves to 1, enables next, and re-enables
			// previous after pageDelay. Landing on index 0 hides previous instead.
			if (currentPage > 0) {
				currentPage--;
				viewPager.setCurrentItem(currentPage, false);
				previousButton.setEnabled(false);
				nextButton.setEnabled(true);
				nextButton.setVisibility(View.VISIBLE);
				if (currentPage <= 0) {
					previousButton.setVisibility(View.INVISIBLE);
				} else {
					previousButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							previousButton.setEnabled(true);
						}
					}, pageDelay);
				}
			}
			break;
		case R.id.bt_next:
			// Example with 4 pages: index 1 moves to 2 and next is re-enabled after pageDelay.
			// Index 2 moves to 3, the last page, so both arrows are hidden and start appears.
			if (currentPage < pageCount - 1) {
				currentPage++;
				viewPager.setCurrentItem(currentPage, false);
				previousButton.setEnabled(true);
				previousButton.setVisibility(View.VISIBLE);
				nextButton.setEnabled(false);
				if (currentPage >= pageCount - 1) {
					nextButton.setVisibility(View.INVISIBLE);
					previousButton.setVisibility(View.INVISIBLE);
					startButton.setVisibility(View.VISIBLE);
				} else {
					nextButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							nextButton.setEnabled(true);
						}
					}, pageDelay);
				}
			}
			break;
		// Close and start both just finish the guide.
		case R.id.bt_close:
		case R.id.bt_start:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * False until onCreate reads the "isFirst" extra.
	 */
	private boolean isFirst = false;
}
