package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.os.Bundle;
import android.view.View;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.tool.Album;

import java.util.List;

// imports of P1

// imports of P4

// imports of P5

// imports of P7

/**
 * The home screen that SplashActivity opens: new video, My Studio, materials and settings.
 * Its statics carry the media picker's state between the screens that read them.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public static String loadType = "";
    public static boolean mediaSelectionFlag = false;
    public static List<Album> itemsPrimary;
    public static List<Album> itemsSecondary;
    public static List<Album> itemsTertiary;
    public static boolean initialAdFlag = false;
    public static boolean adInitialized = false;
    public static boolean activityVisible = false;
    public static boolean pendingAdInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btn_home_new_video).setOnClickListener(this);
        findViewById(R.id.btn_home_studio).setOnClickListener(this);
        findViewById(R.id.btn_home_materials).setOnClickListener(this);
        findViewById(R.id.btn_home_settings).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // ---- P4: the material store ----
        // ---- P5 / P7: a new video (pick, then the editor) ----
        // ---- P7: My Studio and the settings ----
    }
}
