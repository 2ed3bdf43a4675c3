package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.bean.FileEntry;

import java.util.ArrayList;

/**
 * List adapter showing the path of each FileEntry. A null list shows as empty.
 */
public class SettingEditAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<FileEntry> items;
    private int selectedIndex = -1;

    public SettingEditAdapter(Context context, ArrayList<FileEntry> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntryAt(position);
    }

    /**
     * There is no bounds check, so an out-of-range position or a null list throws.
     */
    public FileEntry getEntryAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkillViewHolder holder;
        // Reuses the holder stored in the recycled row's tag, so rows are inflated only once.
        // markerView is looked up but never set here.
        if (convertView == null) {
            holder = new SkillViewHolder();
            convertView = inflater.inflate(R.layout.adapter_setting_edit_skill, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.markerView = (ImageView) convertView.findViewById(R.id.extension_marker);
            convertView.setTag(holder);
        } else {
            holder = (SkillViewHolder) convertView.getTag();
        }
        FileEntry item = getEntryAt(position);
        holder.titleView.setText(item.getPath());

        return convertView;
    }

    private class SkillViewHolder {
        TextView titleView;
        ImageView markerView;
    }
}
