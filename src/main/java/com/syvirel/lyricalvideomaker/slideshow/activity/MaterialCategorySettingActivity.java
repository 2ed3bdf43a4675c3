/*
 * Opens the management screen for one downloaded material category. onCreate sets the layout,
 * toolbar and any categoryTitle extra as the title. It then asks settingFragment for the fragment
 * that matches the categoryIndex extra and adds it to the fl_material_category container. The
 * fragment is added only on a fresh start.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.material.MaterialAudioSettingFragment;
import com.syvirel.lyricalvideomaker.material.MaterialGiphySettingFragment;
import com.syvirel.lyricalvideomaker.material.MaterialMusicSettingFragment;
import com.syvirel.lyricalvideomaker.material.MaterialStickerFragment;
import com.syvirel.lyricalvideomaker.material.MaterialStickerFragment2;
import com.syvirel.lyricalvideomaker.material.MaterialStickerFragment4;
import com.syvirel.lyricalvideomaker.material.MaterialStickerFragment5;
import com.syvirel.lyricalvideomaker.material.StickerSettingFragment;

/**
 * The downloaded materials of one category, to manage them. Extras: categoryIndex (as in
 * MaterialCategoryActivity) and categoryTitle.
 */
public class MaterialCategorySettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_category);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        String title = getIntent().getStringExtra("categoryTitle");
        if (title != null) {
            setTitle(title);
        }
        // When the activity is recreated, savedInstanceState is non-null and the fragment manager
        // restores the fragment it already held, so adding it here again would stack a second
        // copy.
        if (savedInstanceState == null) {
            // A missing categoryIndex extra reads as 0, which settingFragment sends to its default
            // case.
            Fragment fragment = settingFragment(getIntent().getIntExtra("categoryIndex", 0));
            // The fragment is the only page on screen, not one of several in a pager, so it is
            // marked as visible to the user before it is added.
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_material_category, fragment).commit();
        }
    }

    private Fragment settingFragment(int index) {
        // Indexes 1 to 7 each choose their own fragment, all built with 0 as the second argument.
        // Any other value, including 0 and negatives, gets StickerSettingFragment. For example,
        // index 5 gives MaterialAudioSettingFragment.
        switch (index) {
            case 1:
                return MaterialMusicSettingFragment.newInstance(this, 0);
            case 2:
                return new MaterialStickerFragment2(this, 0);
            case 3:
                return new MaterialStickerFragment5(this, 0);
            case 4:
                return new MaterialStickerFragment4(this, 0);
            case 5:
                return MaterialAudioSettingFragment.newInstance(this, 0);
            case 6:
                return new MaterialGiphySettingFragment(this, 0);
            case 7:
                return new MaterialStickerFragment(this, 0);
            default:
                return new StickerSettingFragment(this, 0);
        }
    }
}
