/*
 * Lets the user pick the app language from two rows, automatic and English, shown as radio
 * buttons. setupLanguages builds one map per row with "text" and "check" keys, hands that same
 * list to LanguageAdapter, marks the row at the stored language index, and installs a click
 * listener. Choosing a row that is not already checked updates the marks and saves the index and a
 * language-changed flag through ActivityHelper. It then closes the screen and broadcasts
 * SETTING_LANGUAGE_BROADER.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.syvirel.lyricalvideomaker.tool.ActivityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingLanguageActivity extends BaseActivity {
    private Toolbar toolbar;
    private Context context;
    private ListView listView;
    /**
     * Shared by reference with the adapter, so edits made through getItemMap show up after
     * notifyDataSetChanged. The selected row has "check" set to "true"; every other row holds ""
     * or "false".
     */
    private List<HashMap<String, String>> items = new ArrayList<>();
    LanguageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_language_activity);
        context = this;
        initToolbar();
        setupLanguages();
    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        listView = (ListView) findViewById(R.id.st_editor_listview);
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

    private void logLocale() {
        Locale.getDefault().getCountry();
        Locale.getDefault().getLanguage();
    }

    /**
     * set languages
     */
    public void setupLanguages() {
        HashMap<String, String> item;
        // Row order defines the saved index: 0 is automatic and 1 is English.
        String[] languages = {getResources().getString(R.string.setting_language_auto),
                getResources().getString(R.string.setting_language_english)};
        for (int i = 0; i < languages.length; i++) {
            item = new HashMap<>();
            item.put("text", String.valueOf(languages[i]));
            item.put("check", "");
            items.add(item);
        }

        adapter = new LanguageAdapter(context);
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                // Clicking the row that is already checked does nothing. The lookup needs a
                // non-null "check", which holds because every row starts with "".
                if (!adapter.getItemMap(position).get("check").equalsIgnoreCase("true")) {
                    // For example, clicking row 1 sets row 0 to "false" and row 1 to "true".
                    for (int i = 0; i < items.size(); i++) {
                        HashMap<String, String> map = (HashMap<String, String>) adapter.getItemMap(i);
                        if (position == i) {
                            map.put("check", "true");
                        } else {
                            map.put("check", "false");
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The index and the changed flag are stored before the screen finishes and the
                    // broadcast goes out.
                    ActivityHelper.setLanguageIndex(context, position);
                    ActivityHelper.setLanguageChanged(context, true);
                    if (position != 0)
                        logLocale();
                    ((Activity) context).finish();
                    sendBroadcast(new Intent("SETTING_LANGUAGE_BROADER"));
                }
            }
        });
        // The stored index is used directly as a row position, so it must be below the row count
        // of two.
        int languageCode = ActivityHelper.getLanguageIndex(context);
        ((HashMap<String, String>) adapter.getItemMap(languageCode)).put("check", "true");
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the caller's list of row maps. setItems must be called before the list asks for
     * a count, because items starts out null.
     */
    public class LanguageAdapter extends BaseAdapter {
        private final Context context;
        private List<HashMap<String, String>> items;

        public LanguageAdapter(Context context) {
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
            HashMap<String, String> item;
            item = items.get(position);
            return item;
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
            // A new row view is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(context).inflate(R.layout.setting_editor_item, null);
            TextView pathText = (TextView) view.findViewById(R.id.tx_st_item);
            ImageView pathSelect = (ImageView) view.findViewById(R.id.img_st_item);
            Map<String, String> map = getItemMap(position);
            pathText.setText(map.get("text"));
            // "check" is compared exactly with "true", so both "" and "false" show the unselected
            // radio image.
            if (map.get("check").equals("true")) {
                pathSelect.setImageResource(R.drawable.radio_enable);
            } else {
                pathSelect.setImageResource(R.drawable.radio_disable);
            }
            return view;
        }
    }

}
