package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.service.LoginRewardsService;
import com.syvirel.lyricalvideomaker.tool.Album;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.TimeUtil;

import java.util.List;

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
    public static RewardedVideoAd rewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btn_home_new_video).setOnClickListener(this);
        findViewById(R.id.btn_home_studio).setOnClickListener(this);
        findViewById(R.id.btn_home_materials).setOnClickListener(this);
        findViewById(R.id.btn_home_settings).setOnClickListener(this);
        startBackgroundWork();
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
        if (id == R.id.btn_home_materials) {
            startActivity(new Intent(this, MaterialActivity.class));
        }
        if (id == R.id.btn_home_new_video) {
            Intent intent = new Intent(this, EditorChooseActivityTab.class);
            intent.putExtra("type", "input");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            intent.putExtra("editortype", "editor_video");
            startActivity(intent);
        }
        if (id == R.id.btn_home_studio) {
            startActivity(new Intent(this, MyStudioActivity.class));
        } else if (id == R.id.btn_home_settings) {
            showSettingsMenu();
        }
    }

    /** Logs an export or encode that an earlier run of the app did not finish. */
    public static void reportExportCrash() {
        String record = com.syvirel.lyricalvideomaker.util.CrashReporter.getInstance().takeEarlierRecord();
        if (record != null) {
            android.util.Log.w("MainActivity", "An export did not finish: " + record);
        }
    }

    /** The settings and guide screens, one row each. */
    private static final Class<?>[] SETTING_SCREENS = {SettingPathActivity.class, SettingLanguageActivity.class,
            SettingHelpActivity.class, SettingEditSkillActivity.class, FuncGuideActivity.class,
            GifGuideActivity.class, HTML5Activity.class, GameCenterActivity.class};
    private static final int[] SETTING_TITLES = {R.string.setting_output_path, R.string.setting_language,
            R.string.setting_help_info, R.string.setting_edit_skill, R.string.setting_func_guide,
            R.string.setting_gif_guide, R.string.home_new_user_guide, R.string.home_game_center};

    AlertDialog settingsDialog;

    /** Keeps the day of the first run (the new-media scan waits for a later day) and starts the daily checks. */
    private void startBackgroundWork() {
        if (VideoEditorPrefs.getFirstRunAppLoginDate(this, "").length() == 0) {
            VideoEditorPrefs.setFirstRunAppLoginDate(this, TimeUtil.formatCurrentTime("yyyy-MM-dd"));
        }
        startService(new Intent(this, LoginRewardsService.class));
    }

    private void showSettingsMenu() {
        CharSequence[] titles = new CharSequence[SETTING_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(SETTING_TITLES[i]);
        }
        settingsDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.home_settings)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tips guide asks whether this is the app's first run: from here it never is.
                        startActivity(new Intent(MainActivity.this, SETTING_SCREENS[which])
                                .putExtra("isFirst", false));
                    }
                }).show();
    }
}
