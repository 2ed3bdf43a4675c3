package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.syvirel.lyricalvideomaker.R;

/**
 * My Studio: the videos made so far (MyVideosFragment) and the drafts (DraftBoxFragment), each in
 * a tab of a pager, so each fragment loads when its tab shows.
 */
public class MyStudioActivity extends BaseActivity implements View.OnClickListener {

	/** The screen on show, so a screen that replaces it can finish it. */
	public static MyStudioActivity instance;
	/** Set when a video was made or changed elsewhere: the lists are read again on return. */
	public static boolean needRefresh = false;
	/** Set by the share screen when it starts the studio again after a new export. */
	public static boolean restartPending = false;

	/** The tabs' fragments, by name (the manifest and the pager are all that join them). */
	static final String[] TAB_FRAGMENTS = {
			"com.syvirel.lyricalvideomaker.material.MyVideosFragment",
			"com.syvirel.lyricalvideomaker.material.DraftBoxFragment"};

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		restartPending = false;
		setContentView(R.layout.activity_my_studio_p7);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.home_my_studio);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		pager = (ViewPager) findViewById(R.id.vp_studio);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return Fragment.instantiate(MyStudioActivity.this, TAB_FRAGMENTS[position]);
			}

			@Override
			public int getCount() {
				return TAB_FRAGMENTS.length;
			}
		});
		findViewById(R.id.btn_studio_tab_videos).setOnClickListener(this);
		findViewById(R.id.btn_studio_tab_drafts).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			needRefresh = false;
			recreate();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_studio_tab_videos) {
			pager.setCurrentItem(0);
		} else if (v.getId() == R.id.btn_studio_tab_drafts) {
			pager.setCurrentItem(1);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
