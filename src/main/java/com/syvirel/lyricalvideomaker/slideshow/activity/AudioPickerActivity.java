/*
 * Lists the downloaded sounds of material type 4 and returns the one the user adds. The download
 * database's list is copied into a new ArrayList for a SoundPickerAdapter, which reports the add
 * back through onAddClicked. onPause has the adapter cancel its selected task.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.SoundPickerAdapter;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;

import java.util.ArrayList;

/**
 * Picks one of the downloaded sounds for the voice track: the sound added goes back to the
 * caller as result 1 with its path in "extra_data".
 */
public class AudioPickerActivity extends BaseActivity implements SoundPickerAdapter.OnSoundActionListener {

    /** The material type of downloaded sounds. */
    static final int SOUND_TYPE = 4;

    private SoundPickerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);
        // The copy means later changes to the adapter's list do not touch the list the database
        // returned.
        adapter = new SoundPickerAdapter(this, new ArrayList<MusicMaterial>(
                VideoEditorApplication.getInstance().getDownloadManager().database
                        .getDownloadedMaterials(SOUND_TYPE)));
        adapter.setOnSoundActionListener(this);
        ((ListView) findViewById(R.id.lv_material_category)).setAdapter(adapter);
    }

    /** The last row's preview stops with the screen (also before it is destroyed), and its player is released. */
    @Override
    protected void onPause() {
        super.onPause();
        adapter.cancelSelectedTask();
    }

    @Override
    public void onAddClicked(SoundPickerAdapter adapter, MusicMaterial sound) {
        Intent data = new Intent();
        data.putExtra("extra_data", sound.getAudioFilePath());
        // The result code is 1, not RESULT_OK (-1), so the caller must check for 1 to find the
        // path.
        setResult(1, data);
        finish();
    }
}
