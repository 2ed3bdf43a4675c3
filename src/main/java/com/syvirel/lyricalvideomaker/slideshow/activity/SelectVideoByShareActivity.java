/*
 * Lists the app's exported video files so the user can pick one to share. On creation it sets up
 * the toolbar, then loadVideos scans output directory 1 and, when an external SD card is present,
 * output directory 2. The scan descends into folders and collects every mp4, 3gp and m4v file that
 * is not empty into a map of icon, name, path, size and last-modified time. The combined list is
 * sorted newest first and handed to a MyStudioAdapter in ClientShare mode; if nothing was found,
 * the empty-state text is shown instead.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.MyStudioAdapter;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SelectVideoByShareActivity extends BaseActivity {
    /**
     * Map key under which each file's modification time is stored as a decimal string of epoch
     * milliseconds; the comparator parses it back into a long.
     */
    private static final String LASTMODIFIED = "lastmodified";
    private Toolbar toolbar;
    private Activity activity;
    private ListView videoListView;
    private TextView noVideoText;
    /**
     * Rows shared with the adapter by reference. loadVideos appends to this list without clearing
     * it first.
     */
    private List<HashMap<String, String>> videoItems = new ArrayList<>();
    MyStudioAdapter shareAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.share_export_activity);
        initViews();
        loadVideos();
    }

    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(activity.getResources().getText(
                R.string.tv_My_video_selectvideo_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        videoListView = (ListView) findViewById(R.id.export_listview);
        noVideoText = (TextView) findViewById(R.id.tv_no_video_selectVideo);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the toolbar back arrow, is consumed here and closes the screen; any other item
        // goes to the superclass.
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

    public void loadVideos() {
        // Output directory 1 is always scanned; directory 2 is scanned only when an external SD
        // card is present.
        File outputFile = new File(StoragePaths.getOutputDirPath(1));
        scanVideos(videoItems, outputFile);
        if (VideoEditorApplication.hasExternalSd()) {
            // Any failure while checking, reading or creating the second directory is swallowed,
            // so the list still shows the videos from the first directory.
            try {
                String sharePath = StoragePaths.getOutputDirPath(2);
                if (FileUtils.exists(sharePath)) {
                    List<HashMap<String, String>> shareVideos = new ArrayList<>();
                    scanVideos(shareVideos, new File(sharePath));
                    if (shareVideos != null && shareVideos.size() > 0) {
                        videoItems.addAll(shareVideos);
                    }
                } else {
                    // When the second directory is missing it is created, and nothing is scanned
                    // from it on this pass.
                    FileUtils.makeDirs(sharePath);
                }
            } catch (Exception e) {
                //ignore
            }
        }

        if (videoItems != null && videoItems.size() > 0) {
            SortByModifiedComparator sortByModifiedComparator = new SortByModifiedComparator();
            Collections.sort(videoItems, sortByModifiedComparator);
            // The adapter is built once over videoItems itself, so later changes to that list show
            // up after notifyDataSetChanged.
            if (shareAdapter == null)
                shareAdapter = new MyStudioAdapter(activity,
                        videoItems, MyStudioAdapter.ViewMode.ClientShare, false);
            videoListView.setAdapter(shareAdapter);
        } else {
            noVideoText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * listFiles is used only for its filter callback, which adds matching entries to list as a
     * side effect. Names containing a dot are judged by their extension. Names without a dot that
     * are directories are scanned recursively, so a folder named like "a.b" is not descended into.
     * Zero-length video files are skipped.
     */
    private void scanVideos(final List<HashMap<String, String>> list, File outputFile) {
        outputFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                if (name.indexOf('.') != -1) {
                    String ext = FileUtils.getExtension(name);
                    if (ext.equalsIgnoreCase("mp4") ||
                            ext.equalsIgnoreCase("3gp")
                            || ext.equalsIgnoreCase("m4v")) {
                        if (file.length() != 0) {
                            HashMap<String, String> item;
                            item = new HashMap<>();
                            item.put("icon", file.getAbsolutePath());
                            item.put("name", file.getName());
                            item.put("path", file.getAbsolutePath());
                            // The size string is formatted once for display; for example, 1536
                            // bytes becomes "1.50K".
                            item.put("size", formatSize(file.length()));
                            item.put(LASTMODIFIED, String.valueOf(file.lastModified()));
                            list.add(item);
                        }
                        return true;
                    }
                } else if (file.isDirectory()) {
                    //scan inner videos
                    scanVideos(list, file);
                }
                return false;
            }
        });

    }

    /**
     * Picks the first unit whose limit the length is below, divides by 1024, 1048576 or
     * 1073741824, and keeps two decimals. For example, 5,242,880 bytes is under 1073741824, so it
     * becomes 5242880/1048576 = "5.00M"; 500 bytes gives "500.00B".
     */
    public String formatSize(long len) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String size;
        if (len < 1024)
            size = decimalFormat.format((double) len) + "B";
        else if (len < 1048576)
            size = decimalFormat.format((double) len / 1024) + "K";
        else if (len < 1073741824)
            size = decimalFormat.format((double) len / 1048576) + "M";
        else
            size = decimalFormat.format((double) len / 1073741824) + "G";
        return size;
    }

    /**
     * Orders rows by modification time, newest first, by comparing the second row's time to the
     * first's. As a raw Comparator it casts each argument to HashMap, and each LASTMODIFIED value
     * must parse as a long.
     */
    public class SortByModifiedComparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
            HashMap fa = (HashMap) arg0;
            HashMap fb = (HashMap) arg1;
            String filea = (String) fa.get(LASTMODIFIED);
            String fileb = (String) fb.get(LASTMODIFIED);
            Long filelenga = Long.valueOf(filea);
            int result = Long.valueOf(fileb).compareTo(filelenga);
            if (result == 0) {
                return ((String) fa.get(LASTMODIFIED))
                        .compareTo((String) fb.get(LASTMODIFIED));
            } else {
                return result;
            }

        }

    }
}
