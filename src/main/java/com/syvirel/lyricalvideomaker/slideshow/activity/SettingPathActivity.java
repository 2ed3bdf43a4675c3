/*
 * Lets the user choose where exported videos are saved, from the entries of the set_path_list
 * string array. Without an external SD card, only the first entry is listed and it is forced as
 * selected. Each row is a map with "text", "check" and "ispress" keys, and an "ispress" of "false"
 * marks a row that is drawn grayed with no radio image and cannot be chosen. A click on any other
 * row checks it, stores its position as the output_path_type preference, and asks
 * VideoEditorApplication to update the output path.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingPathActivity extends BaseActivity {
    private Toolbar toolbar;
    private Context context;
    private ListView listView;
    private List<HashMap<String, String>> items = new ArrayList<>();
    PathAdapter adapter;
    /**
     * Position of the row last chosen by a click; it is written to preferences as
     * output_path_type.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_path_activity);
        context = this;
        initToolbar();
        setupPaths();
    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        listView = (ListView) findViewById(R.id.st_path_listview);
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void setupPaths() {
        HashMap<String, String> item;
        String[] paths = context.getResources().getStringArray(R.array.set_path_list);
        int count = paths.length;
        // Without an SD card the list is cut down to the first path.
        if (!VideoEditorApplication.hasExternalSd()) {
            count = 1;
        }

        items.clear();
        for (int i = 0; i < count; i++) {
            item = new HashMap<>();
            item.put("text", String.valueOf(paths[i]));
            item.put("check", "");
            // "" means the row is selectable; only the literal "false" disables it.
            item.put("ispress", "");
            items.add(item);

        }
        adapter = new PathAdapter(context);
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                HashMap<String, String> map;
                for (int i = 0; i < items.size(); i++) {
                    map = (HashMap<String, String>) adapter.getItemMap(i);
                    if (position == i) {
                        // A click on a disabled row returns before the preference or the output
                        // path is touched.
                        if (map.get("ispress").equals("false")) {
                            return;
                        }
                        map.put("check", "true");
                        selectedIndex = position;
                    } else {
                        map.put("check", "false");
                    }
                }
                adapter.notifyDataSetChanged();
                // commit writes the preference synchronously, before updateOutputPath is called.
                VideoEditorApplication.getAppPreferences().edit().putInt("output_path_type", selectedIndex).commit();
                VideoEditorApplication.getInstance().updateOutputPath();
            }
        });

        // The default of 0 selects the first path when nothing has been saved yet.
        int pathType = VideoEditorApplication.getAppPreferences().getInt(
                "output_path_type", 0);
        // a stored type may point past the list when fewer paths are shown
        if (pathType < adapter.getCount()) {
            ((HashMap<String, String>) adapter.getItemMap(pathType)).put("check", "true");
        }
        // For example, with no SD card and a stored type of 1: count is 1, so the guard above
        // skips the stored type, the getCount check here is false, and row 0 is checked. The
        // branch that disables row 1 runs only when more than one row is listed at this point.
        if (!VideoEditorApplication.hasExternalSd()) {
            if (adapter.getCount() > 1) {
                HashMap<String, String> map = (HashMap<String, String>) adapter.getItemMap(1);
                map.put("ispress", "false");
                map.put("check", "");
            }
            ((HashMap<String, String>) adapter.getItemMap(0)).put("check", "true");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the activity's row maps. setItems must come first, because items starts out
     * null.
     */
    public class PathAdapter extends BaseAdapter {
        private final Context context;
        private List<HashMap<String, String>> items;

        public PathAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemMap(position);
        }

        public Map<String, String> getItemMap(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setItems(List<HashMap<String, String>> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.setting_editor_item, null);
            TextView pathText = (TextView) view.findViewById(R.id.tx_st_item);
            ImageView pathSelect = (ImageView) view.findViewById(R.id.img_st_item);
            Map<String, String> map = getItemMap(position);
            pathText.setText(map.get("text"));
            // The radio image is shown by default and hidden below only for a disabled row.
            pathSelect.setVisibility(View.VISIBLE);
            if (map.get("check").equals("true")) {
                pathSelect.setImageResource(R.drawable.radio_enable);
            } else {
                pathSelect.setImageResource(R.drawable.radio_disable);
            }
            // A disabled row keeps its text but in gray and loses its radio image, so it can never
            // look selected.
            if (map.get("ispress").equals("false")) {
                pathText.setTextColor(Color.GRAY);
                pathSelect.setVisibility(View.GONE);
            }
            return view;
        }
    }

}
