/*
 * Shows a list of editing tips and opens a detail screen for the one chosen. Three parallel arrays
 * hold, for each tip, a title string resource, a GIF asset file name and a step-text resource.
 * setupList turns the titles and steps into FileEntry rows for SettingEditAdapter. onItemClick
 * reads all three arrays at the clicked position to build the Intent for
 * SettingEditSkillDetailActivity, so the arrays must keep the same length and order, since the
 * position is the only link between them.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.adapter.SettingEditAdapter;
import com.syvirel.lyricalvideomaker.bean.FileEntry;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

import java.util.ArrayList;

public class SettingEditSkillActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private Toolbar toolbar;
    private ListView skillListView;
    private SettingEditAdapter skillAdapter;
    /**
     * Rows built by setupList, one per tip, in the same order as the arrays below.
     */
    private ArrayList<FileEntry> guideItems = new ArrayList<FileEntry>();
    //title
    private int[] titleIds = {
            R.string.setting_guide_speed_control,
            R.string.setting_guide_scale,
            R.string.setting_guide_music,
            R.string.setting_guide_voice,
            R.string.setting_guide_sticker,
            R.string.setting_guide_subtitle

    };

    //gif file name
    private String[] gifNames = {
            "edit_skill_speed_control.gif",
            "edit_skill_scale.gif",
            "edit_skill_music.gif",
            "edit_skill_voice.gif",
            "edit_skill_sticker.gif",
            "edit_skill_subtitle.gif"
    };

    //detail text
    private int[] stepIds = {
            R.string.setting_guide_speed_control_step,
            R.string.setting_guide_scale_step,
            R.string.setting_guide_music_step,
            R.string.setting_guide_voice_step,
            R.string.setting_guide_sticker_step,
            R.string.setting_guide_subtitle_step
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_edit_skill);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting_edit_skill));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        skillListView =(ListView)findViewById(R.id.setting_edit_skill_listview);
        // The activity itself handles row clicks. setupList runs only after the ListView has been
        // found, because it sets the adapter on it.
        skillListView.setOnItemClickListener(this);
        setupList();

    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    /**
     * Each FileEntry's path field carries the title text and its name field carries the step text.
     * The loop is bounded by titleIds.length, so stepIds needs at least as many entries.
     */
    private void setupList() {

        for(int i = 0; i < titleIds.length; i++){
            FileEntry fileEntry = new FileEntry();
            fileEntry.setPath(getString(titleIds[i]));
            fileEntry.setName(getString(stepIds[i]));
            guideItems.add(fileEntry);
        }
        skillAdapter = new SettingEditAdapter(this,guideItems);
        skillListView.setAdapter(skillAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Logs a tag for each of the six known positions before navigating. Any other position
        // logs nothing but still navigates, so the position must fall within the arrays.
        switch (position){
            case 0:
                DebugLog.logInfoWithContext("cxs", this , "CLICK_SKILL_SPEED_CONTROL");
                break;
            case 1:
                DebugLog.logInfoWithContext("cxs", this , "CLICK_SKILL_SCALE_CONTROL");
                break;
            case 2:
                DebugLog.logInfoWithContext("cxs", this , "CLICK_SKILL_ADD_MUSIC");
                break;
            case 3:
                DebugLog.logInfoWithContext("cxs", this , "CLICK_SKILL_ADD_VOICE");
                break;
            case 4:
                DebugLog.logInfoWithContext("cxs", this , "CLICK_SKILL_ADD_STICKER");
                break;
            case 5:
                DebugLog.logInfoWithContext("cxs", this , "CLICK_SKILL_ADD_SUBTITLE");
                break;
            default:
                break;
        }
        // The extras keys "title", "content" and "gif" are the ones SettingEditSkillDetailActivity
        // reads.
        Intent intent = new Intent(this,SettingEditSkillDetailActivity.class);
        intent.putExtra("title",getString(titleIds[position]));
        intent.putExtra("content",getString(stepIds[position]));
        intent.putExtra("gif",gifNames[position]);
        startActivity(intent);

    }


    /**
     * Finishes when the view with id iv_back_arrow is clicked; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_arrow:
                finish();
                break;
            default:
                break;
        }
    }
}
