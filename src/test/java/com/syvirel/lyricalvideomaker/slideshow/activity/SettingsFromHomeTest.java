/*
 * Follows the home screen's settings dialog into three of its rows: language at index 1, help at
 * index 2 and editing tips at index 3. Each test clicks the settings button, clicks a row of the
 * latest AlertDialog, then builds the activity home queued from that same intent, so it sees
 * exactly the extras home set. helpPageShown serves both help tests, which differ only in the
 * device locale set through @Config qualifiers.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.tool.ActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsFromHomeTest {

    @Test
    public void theLanguageChosenInTheSettingsIsKeptAndAnnounced() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_settings).performClick();
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(settings.getListView()).performItemClick(1);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingLanguageActivity.class.getName(), started.getComponent().getClassName());

        SettingLanguageActivity language = Robolectric.buildActivity(SettingLanguageActivity.class, started).setup().get();
        ListView rows = (ListView) language.findViewById(R.id.st_editor_listview);
        // Picks the second language row, and the assertions expect index 1 to be stored and marked
        // as changed.
        shadowOf(rows).performItemClick(1);

        assertEquals(1, ActivityHelper.getLanguageIndex(language));
        assertTrue(ActivityHelper.isLanguageChanged(language));
        assertTrue(language.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast the app sent is checked, so the language screen must announce
        // the change after anything else it sends.
        assertEquals("SETTING_LANGUAGE_BROADER", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void anEditingTipChosenInTheSettingsOpensWithItsSteps() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_settings).performClick();
        shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(3);
        Intent started = shadowOf(home).getNextStartedActivity();
        SettingEditSkillActivity tips = Robolectric.buildActivity(SettingEditSkillActivity.class, started).setup().get();

        ListView rows = (ListView) tips.findViewById(R.id.setting_edit_skill_listview);
        // The tip row at index 2 is the music guide; its detail intent carries title, content and
        // gif extras.
        shadowOf(rows).performItemClick(2);

        Intent detail = shadowOf(tips).getNextStartedActivity();
        assertEquals(SettingEditSkillDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(tips.getString(R.string.setting_guide_music), detail.getStringExtra("title"));
        assertEquals(tips.getString(R.string.setting_guide_music_step), detail.getStringExtra("content"));
        assertEquals("edit_skill_music.gif", detail.getStringExtra("gif"));
        SettingEditSkillDetailActivity shown = Robolectric.buildActivity(SettingEditSkillDetailActivity.class, detail).setup().get();
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) shown.findViewById(R.id.toolbar);
        // The detail screen shows its title extra as the toolbar title.
        assertEquals(tips.getString(R.string.setting_guide_music), toolbar.getTitle().toString());
    }

    @Test
    public void theHelpChosenInTheSettingsShowsThePageTheAppShips() throws Exception {
        assertEquals("file:///android_asset/help/setting_help_en-US.html", helpPageShown());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void theHelpOnAChineseDeviceShowsTheChinesePage() throws Exception {
        assertEquals("file:///android_asset/help/setting_help_zh-CN.html", helpPageShown());
    }

    /** Home, settings, help: the page the help screen loads (one the app ships). */
    private static String helpPageShown() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_settings).performClick();
        shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(2);
        SettingHelpActivity help = Robolectric.buildActivity(SettingHelpActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Runs work queued on the main looper before the WebView's last loaded URL is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        String url = shadowOf((android.webkit.WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
        help.getAssets().open(url.substring("file:///android_asset/".length())).close();
        return url;
    }
}
