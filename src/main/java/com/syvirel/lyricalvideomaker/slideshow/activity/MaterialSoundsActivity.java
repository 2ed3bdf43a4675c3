/*
 * Lists the sounds of one category from the material server. onCreate builds a
 * MaterialAudioAdapter from the intent extras and registers the activity as its item listener.
 * loadSounds then fetches the list on a worker thread and hands it to the main thread through the
 * handler, where it fills the adapter or shows a network error toast. onItemAction returns the
 * chosen sound's file path to the caller and closes the screen. onDestroy stops playback through
 * the adapter.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.MaterialAudioAdapter;
import com.syvirel.lyricalvideomaker.database.SoundsHistoryDao;
import com.syvirel.lyricalvideomaker.fileio.ServerApi;
import com.syvirel.lyricalvideomaker.material2.MusicCategory;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The sounds of one sound category from the material server, to play and download (extras from
 * MaterialSoundsCategoryFragment: category_type, categoryTitle, pushOpen, is_show_add_icon). With
 * the add icon, a downloaded sound tapped goes back to the caller as result 1 with its path in
 * "extra_data".
 */
public class MaterialSoundsActivity extends BaseActivity implements MaterialAudioAdapter.ItemActionListener {

    private MaterialAudioAdapter adapter;
    /**
     * The worker thread posts its result through this main-looper handler, because the adapter and
     * its list view may only be touched on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);
        String title = getIntent().getStringExtra("categoryTitle");
        if (title != null) {
            setTitle(title);
        }
        // The activity passes itself as the adapter's ItemActionListener, so the adapter calls
        // onItemAction when the user picks a sound.
        adapter = new MaterialAudioAdapter(this, getIntent().getBooleanExtra("pushOpen", false),
                getIntent().getIntExtra("is_show_add_icon", 0), new SoundsHistoryDao(this), this);
        ((ListView) findViewById(R.id.lv_material_category)).setAdapter(adapter);
        // A missing category_type extra is sent to the server as typeId 0.
        loadSounds(getIntent().getIntExtra("category_type", 0));
    }

    /** Asks the zone for the category's sounds, as MaterialSoundsCategoryFragment asks for the categories. */
    private void loadSounds(final int categoryType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MusicMaterial> sounds = null;
                try {
                    JSONObject parameter = new JSONObject();
                    parameter.put("typeId", categoryType);
                    parameter.put("startId", 0);
                    parameter.put("lang", VideoEditorApplication.language);
                    parameter.put("versionCode", VideoEditorApplication.versionCode);
                    parameter.put("osType", 1);
                    String result = ServerApi.requestZone("/soundClient/getSounds.htm?",
                            parameter.toString());
                    // A null response leaves sounds null, which the main-thread step reports as a
                    // bad network.
                    if (result != null) {
                        MusicCategory category = new Gson().fromJson(result, MusicCategory.class);
                        sounds = category.getMusics();
                        // Each sound's thumbnail and source path get the category name as a
                        // prefix. For example, name "x/" and thumbnail "t.png" give "x/t.png".
                        for (MusicMaterial sound : sounds) {
                            sound.setThumbnail(category.getName() + sound.getThumbnail());
                            sound.setSourcePath(category.getName() + sound.getSourcePath());
                        }
                    }
                } catch (Exception e) {
                    // On any exception the thread still posts to the main thread, with whatever
                    // sounds held at that point.
                    e.printStackTrace();
                }
                // The anonymous Runnable needs a final variable, so the result is copied here.
                final ArrayList<MusicMaterial> loaded = sounds;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null and empty lists both show the network_bad toast and leave the
                        // adapter's earlier contents as they were.
                        if (loaded == null || loaded.isEmpty()) {
                            ResourceToastHelper.showResId(R.string.network_bad);
                        } else {
                            adapter.setMaterials(loaded);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onItemAction(MaterialAudioAdapter adapter, MusicMaterial material) {
        Intent data = new Intent();
        data.putExtra("extra_data", material.getAudioFilePath());
        // Result code 1 with the sound's path in "extra_data"; finish then returns control to the
        // caller.
        setResult(1, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Playback started from the list is stopped through the adapter before the activity is
        // torn down.
        adapter.stopPlaying();
        super.onDestroy();
    }
}
