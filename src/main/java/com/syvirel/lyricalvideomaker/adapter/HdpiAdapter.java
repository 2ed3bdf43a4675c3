/*
 * Lists resolution options as text rows and colors the chosen one. updateItems replaces the list
 * and reads the saved choice from VideoEditorPrefs, using the video or photo preference according
 * to mode; applySelection writes a new choice back to the same preference. In both, an empty
 * choice falls back to the first item when the list is not empty. mode stays 0 until updateItems
 * runs, so applySelection before then writes the video preference.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;

import java.util.List;

public class HdpiAdapter extends BaseAdapter {
    private final Context context;
    private List<String> items;
    /**
     * 0 selects the video preference, any other value the photo one.
     */
    private int mode;
    private String selected;

    public HdpiAdapter(Context c, List<String> i) {
        this.context = c;
        this.items = i;
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public String getItemAt(int i) {
        return this.items == null ? null : this.items.get(i);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public void updateItems(List<String> items, int mode, int dpiType) {
        this.items = items;
        this.mode = mode;
        if (mode == 0) {
            this.selected = VideoEditorPrefs.getCaptureSelectVideoDpi(this.context, dpiType);
        } else {
            this.selected = VideoEditorPrefs.getCaptureSelectPhotoDpi(this.context, dpiType);
        }
        // An empty saved value with a two-item list selects the first item; a null value is not
        // replaced, so no row matches it.
        if ("".equals(this.selected) && this.items.size() > 0) {
            this.selected = this.items.get(0);
        }
        notifyDataSetChanged();
    }

    public void applySelection(String dpi, int dpiType) {
        this.selected = dpi;
        if ("".equals(this.selected) && this.items.size() > 0) {
            this.selected = this.items.get(0);
        }
        if (this.mode == 0) {
            VideoEditorPrefs.setCaptureSelectVideoDpi(this.context, this.selected, dpiType);
        } else {
            VideoEditorPrefs.setCaptureSelectPhotoDpi(this.context, this.selected, dpiType);
        }
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DpiHolder holder;
        if (convertView == null) {
            holder = new DpiHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_capture_hdpi, null);
            holder.label = (TextView) convertView.findViewById(R.id.tv_opera);
            convertView.setTag(holder);
        } else {
            holder = (DpiHolder) convertView.getTag();
        }
        String item = getItemAt(position);
        // Selection is by string equality, so duplicate entries would both be colored.
        if (item.equals(this.selected)) {
            holder.label.setTextColor(this.context.getResources().getColor(R.color.capture_dpi_select_color));
        } else {
            // -1 as a color int is opaque white.
            holder.label.setTextColor(-1);
        }
        holder.label.setText(item);
        return convertView;
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    public class DpiHolder {
        TextView label;
    }
}
