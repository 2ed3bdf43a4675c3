package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.os.Bundle;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.material.MaterialAudioSettingFragment;

/**
 * The sounds of one sound category (extras category_type, categoryTitle, pushOpen,
 * is_show_add_icon from MaterialSoundsCategoryFragment): the sound list of the category type.
 */
public class MaterialSoundsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_category_p4);
        String title = getIntent().getStringExtra("categoryTitle");
        if (title != null) {
            setTitle(title);
        }
        if (savedInstanceState == null) {
            MaterialAudioSettingFragment fragment = MaterialAudioSettingFragment.newInstance(this,
                    getIntent().getIntExtra("category_type", 0));
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_material_category_p4, fragment).commit();
        }
    }
}
