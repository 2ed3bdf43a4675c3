/*
 * Hosts the studio's two tabs in a ViewPager and acts as the go-between for their multi-select
 * mode through EventCenter. The fragments post event 24 and 25, which show or hide the edit bar
 * here. The bar's buttons post back a delete or cancel event chosen by the tab on show. The static
 * instance and flags let other screens finish or refresh this one, and onResume rebuilds the whole
 * screen when needRefresh was set.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.event.Event;
import com.syvirel.lyricalvideomaker.event.EventCenter;
import com.syvirel.lyricalvideomaker.event.EventListener;
import com.syvirel.lyricalvideomaker.material2.Dimension;

/**
 * My Studio: the videos made so far (MyVideosFragment) and the drafts (DraftBoxFragment), each in
 * a tab of a pager, so each fragment loads when its tab shows. While a tab's rows are being
 * selected (event 24 with the count, 25 when it ends) a bar offers to delete them (event 26 for
 * videos, 28 for drafts) or to stop (27, 29).
 */
public class MyStudioActivity extends BaseActivity implements View.OnClickListener, EventListener {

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
	private View editBar;
	private TextView selectedText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaced by each new studio screen, and cleared in onDestroy only if it still points
		// here.
		instance = this;
		restartPending = false;
		setContentView(R.layout.activity_my_studio);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.home_my_studio);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		pager = (ViewPager) findViewById(R.id.vp_studio);
		// FragmentPagerAdapter calls getItem only for positions it has no fragment for yet; each
		// position builds the class named at that index of TAB_FRAGMENTS.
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
		editBar = findViewById(R.id.ll_studio_edit_bar);
		selectedText = (TextView) findViewById(R.id.tv_studio_selected);
		findViewById(R.id.btn_studio_delete).setOnClickListener(this);
		findViewById(R.id.btn_studio_cancel).setOnClickListener(this);
		// These registrations are paired with unregister calls for the same two types in
		// onDestroy.
		EventCenter.getInstance().register(24, this);
		EventCenter.getInstance().register(25, this);
	}

	@Override
	public void onEvent(Event event) {
		if (event.getType() == 24) {
			selectedText.setText(getString(R.string.choose_selected_count,
					((Dimension) event.getData()).getHeight()));
			editBar.setVisibility(View.VISIBLE);
		} else if (event.getType() == 25) {
			editBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before recreate, so the rebuilt screen's own onResume does not recreate it
		// again.
		if (needRefresh) {
			needRefresh = false;
			// recreate rebuilds the activity and its tabs, so both lists load again.
			recreate();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_studio_tab_videos) {
			pager.setCurrentItem(0);
		} else if (v.getId() == R.id.btn_studio_tab_drafts) {
			pager.setCurrentItem(1);
		} else if (v.getId() == R.id.btn_studio_delete) {
			// Page 0 is the videos tab: delete there posts 26, anywhere else 28, so only the tab
			// on show acts.
			EventCenter.getInstance().post(pager.getCurrentItem() == 0 ? 26 : 28, null);
		} else if (v.getId() == R.id.btn_studio_cancel) {
			// Cancel follows the same rule: 27 for videos, 29 for drafts.
			EventCenter.getInstance().post(pager.getCurrentItem() == 0 ? 27 : 29, null);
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
		EventCenter.getInstance().unregister(24, this);
		EventCenter.getInstance().unregister(25, this);
		// The check keeps a newer studio screen's pointer when an older one is destroyed after it.
		if (instance == this) {
			instance = null;
		}
	}
}
