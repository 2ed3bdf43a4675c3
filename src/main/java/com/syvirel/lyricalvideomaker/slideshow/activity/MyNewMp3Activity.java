/*
 * Lists the mp3 files in the app's audio folder, newest first, in a ListView fed by
 * Mp3ListAdapter. The folder is read once in onCreate, where loadMp3Files builds one
 * ImageDetailInfo per file and hands the list to the adapter. The empty text is shown when that
 * read finds nothing, or when the adapter calls onEmpty later. The home button closes the screen.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.videoeditor.activity.Tools;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.adapter.Mp3ListAdapter;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.tool.ImageDetailInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The music the app made: the mp3 files of the audio folder, newest first, each playable,
 * renamable and deletable through Mp3ListAdapter. The share screen opens it after an mp3 export.
 */
public class MyNewMp3Activity extends BaseActivity implements Mp3ListAdapter.OnEmptyListener {

    private Mp3ListAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_new_mp3_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyText = (TextView) findViewById(R.id.tv_my_mp3_empty);
        ListView listView = (ListView) findViewById(R.id.lv_my_mp3);
        // The activity acts as both the adapter's context and its empty listener.
        adapter = new Mp3ListAdapter(this, this);
        listView.setAdapter(adapter);
        List<ImageDetailInfo> items = loadMp3Files();
        adapter.setItems(items);
        // A list that starts empty is handled here instead of waiting for a call from the adapter.
        if (items.isEmpty()) {
            onEmpty();
        }
    }

    /** The mp3 files of the audio folder, newest first. */
    List<ImageDetailInfo> loadMp3Files() {
        List<ImageDetailInfo> items = new ArrayList<ImageDetailInfo>();
        // listFiles returns null when the folder is missing or can't be read; the screen then
        // shows an empty list.
        File[] files = new File(StoragePaths.getAudioDir()).listFiles();
        if (files == null) {
            return items;
        }
        // Sorted before filtering, so the kept files stay in order: descending by modification
        // time, e.g. a file stamped 2000 comes before one stamped 1000.
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            // The suffix check ignores case, so ".MP3" is kept; directories and other files are
            // skipped.
            if (!file.isFile() || !file.getName().toLowerCase().endsWith(".mp3")) {
                continue;
            }
            ImageDetailInfo info = new ImageDetailInfo();
            info.path = file.getAbsolutePath();
            // The file name, not a MIME type, is stored in mimeType.
            info.mimeType = file.getName();
            info.size = file.length();
            // Mp3ListAdapter shows dateModified in seconds and dateAdded as the duration in ms.
            info.dateModified = file.lastModified() / 1000;
            info.dateAdded = Tools.getAudioRealDuration(info.path);
            items.add(info);
        }
        return items;
    }

    @Override
    public void onEmpty() {
        // The text is only ever shown, never hidden again, so it stays up until the screen is
        // rebuilt.
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
