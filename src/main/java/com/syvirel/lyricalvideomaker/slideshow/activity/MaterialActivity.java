package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.adapter.MaterialCategoryAdapter;

import java.util.ArrayList;

/**
 * The material store: one row per category; a row opens the category's list
 * (MaterialCategoryActivity, with the row's position as its categoryIndex).
 */
public class MaterialActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /** The categories, in the order of MaterialCategoryActivity's categoryIndex. */
    static final int[] CATEGORY_TITLES = {R.string.material_category_theme, R.string.toolbox_music,
            R.string.editor_fx, R.string.config_text_toolbox_effect,
            R.string.material_category_sticker, R.string.material_category_audio,
            R.string.config_text_toolbox_gip, R.string.material_category_font};

    private ArrayList<String> titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);
        titles = new ArrayList<String>();
        ArrayList<Integer> icons = new ArrayList<Integer>();
        for (int title : CATEGORY_TITLES) {
            titles.add(getString(title));
            icons.add(R.drawable.ic_load_bg);
        }
        ListView list = (ListView) findViewById(R.id.lv_material_category);
        list.setAdapter(new MaterialCategoryAdapter(this, null, titles, icons));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle extras = new Bundle();
        extras.putInt("categoryIndex", position);
        extras.putString("categoryTitle", titles.get(position));
        extras.putInt("category_type", 0);
        ActivityLauncher.launchMaterialCategory(this, extras);
    }
}
