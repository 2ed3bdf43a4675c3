/*
 * Builds its screen in code: a single-choice list of the transition labels, an apply-all check box
 * and an OK button. It reads the project from the intent and checks the transition the current
 * clip already has. OK writes a new FxTransEntityNew, holding the list position and its engine id,
 * onto the chosen clips, then puts the same project in the result and finishes. Positions in
 * transitionTypes, transitionIds and transOutputKeys are the shared key, so the three arrays must
 * stay the same length and in the same order.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syvirel.lyricalvideomaker.R;

import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

import java.util.ArrayList;

/**
 * The transition editor: picks the transition after the clip the editor was on
 * ("editorClipIndex"), or after every picture clip, and returns the project as
 * "serializableImgData". A transition only joins picture clips.
 */
public class ConfigTransActivity extends BaseActivity {

    /** The labels of the transitions, by position (FxManager.getFxTransIdByPosition). */
    public static final int[] transitionTypes = {R.string.editor_trans_type_none, R.string.editor_trans_dissolve,
            R.string.editor_trans_flash_white, R.string.editor_trans_flash_black, R.string.editor_trans_mosaic,
            R.string.editor_trans_slide, R.string.editor_trans_slide_left};
    /**
     * The engine's transition id at each position, as FxManager.getFxTransIdByPosition gives it
     * (kept here so that FxConfig, which reads transitionTypes, needs no engine class).
     */
    public static final int[] transitionIds = {-1, 2010, 2005, 2011, 2012, 2003, 2009};
    /** The statistics key of each transition, by the same position. */
    public static final String[] transOutputKeys = {"OUTPUT_TRANS_NONE", "OUTPUT_TRANS_DISSOLVE",
            "OUTPUT_TRANS_FLASH_WHITE", "OUTPUT_TRANS_FLASH_BLACK", "OUTPUT_TRANS_MOSAIC", "OUTPUT_TRANS_SLIDE",
            "OUTPUT_TRANS_SLIDE_LEFT"};

    /**
     * The project from "serializableImgData"; it is changed in place and sent back as the result.
     */
    MediaDatabase mediaDatabase;
    /**
     * Index into getClipArray, 0 by default. If it is out of range, clipAt returns null, so the
     * list checks "none" and a single-clip apply changes nothing.
     */
    int clipIndex;
    ListView transList;
    CheckBox applyAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.editor_title_trans);
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        clipIndex = intent.getIntExtra("editorClipIndex", 0);
        // Finishing without setResult gives the caller RESULT_CANCELED.
        if (mediaDatabase == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        transList = new ListView(this);
        // Views need ids for the framework to save and restore their state, such as the checked
        // row and the check box, when the activity is re-created.
        transList.setId(R.id.trans_list);
        transList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ArrayList<String> labels = new ArrayList<String>();
        for (int resId : transitionTypes) {
            labels.add(getString(resId));
        }
        transList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
        transList.setItemChecked(currentPosition(), true);
        transList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                transList.setItemChecked(position, true);
            }
        });
        // Height 0 with weight 1 lets the list take all the height left after the check box and
        // the button.
        root.addView(transList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        applyAll = new CheckBox(this);
        applyAll.setId(R.id.trans_apply_all);
        applyAll.setText(R.string.editor_trans_apply_all);
        root.addView(applyAll);
        Button done = new Button(this);
        done.setId(R.id.draw_done);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedItemPosition returns -1 (INVALID_POSITION) when nothing is checked;
                // applyAndReturn turns that into 0.
                applyAndReturn(transList.getCheckedItemPosition(), applyAll.isChecked());
            }
        });
        root.addView(done);
        setContentView(root);
    }

    /** The position of the transition the current clip has now, 0 when none. */
    private int currentPosition() {
        MediaClip clip = clipAt(clipIndex);
        // The stored index is checked against the table, so a value such as -1 or 7 selects
        // position 0 ("none").
        if (clip == null || clip.fxTransEntityNew == null || clip.fxTransEntityNew.index < 0
                || clip.fxTransEntityNew.index >= transitionTypes.length) {
            return 0;
        }
        return clip.fxTransEntityNew.index;
    }

    private MediaClip clipAt(int index) {
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        // A null clip list or an index out of range gives null, which callers treat as no clip.
        if (clips == null || index < 0 || index >= clips.size()) {
            return null;
        }
        return clips.get(index);
    }

    /** Sets the transition at position on the current clip or all picture clips, and returns. */
    void applyAndReturn(int position, boolean toAll) {
        if (position < 0 || position >= transitionTypes.length) {
            // An invalid position, such as -1, becomes 0, whose engine id is -1.
            position = 0;
        }
        // The engine id is looked up by position, e.g. position 1 gives 2010.
        int transId = transitionIds[position];
        if (toAll) {
            for (MediaClip clip : mediaDatabase.getClipArray()) {
                // Append clips and non-picture clips keep their transition. Each picture clip gets
                // its own new entity, so a later change to one clip doesn't touch the others.
                if (!clip.isAppendClip && clip.mediaType == VideoEditData.IMAGE_TYPE) {
                    clip.fxTransEntityNew = newTrans(position, transId);
                }
            }
            // Only the apply-all path stores the id on the project with setTR_CURRENT_VALUES.
            mediaDatabase.setTR_CURRENT_VALUES(transId);
        } else {
            MediaClip clip = clipAt(clipIndex);
            // A current clip that isn't a picture is left unchanged, yet the result is still
            // RESULT_OK.
            if (clip != null && clip.mediaType == VideoEditData.IMAGE_TYPE) {
                clip.fxTransEntityNew = newTrans(position, transId);
            }
        }
        Intent data = new Intent();
        data.putExtra("serializableImgData", mediaDatabase);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Stores both the list position and the engine id, so currentPosition can check the same row
     * when the clip is opened again.
     */
    private static FxTransEntityNew newTrans(int position, int transId) {
        FxTransEntityNew trans = new FxTransEntityNew();
        trans.index = position;
        trans.transId = transId;
        return trans;
    }
}
