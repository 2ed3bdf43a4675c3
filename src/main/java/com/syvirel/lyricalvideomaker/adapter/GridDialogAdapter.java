/*
 * Feeds a GridSelectDialog's grid with ToolItem entries, each shown as an icon above a title,
 * reusing rows through a ViewHolder that is stored as the view's tag and built with the host
 * dialog.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.tool.GridSelectDialog;
import com.syvirel.lyricalvideomaker.tool.ToolItem;
import com.syvirel.lyricalvideomaker.tool.ViewHolder;

import java.util.ArrayList;

public class GridDialogAdapter extends BaseAdapter {

    private GridSelectDialog host;
    private ArrayList<ToolItem> items;
    private LayoutInflater inflater;

    /**
     * The inflater comes from the host's context, so host must not be null.
     */
    public GridDialogAdapter(GridSelectDialog host, ArrayList<ToolItem> items) {
        super();
        this.host = host;
        this.items = items;
        this.inflater = LayoutInflater.from(host.getContext());
    }

    @Override
    public int getCount() {
        // items must not be null; there is no empty fallback here.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ToolItem item = items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_dialog_grid_item,
                    null);
            holder = new ViewHolder(this.host);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.label = (TextView) convertView.findViewById(R.id.txt_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (item != null) {
            // A type of -1 marks an item that carries its own Drawable in icon; any other type is
            // used as a drawable resource id.
            if (-1 == item.type) {
                holder.icon.setImageDrawable(item.icon);
            } else {
                holder.icon.setImageResource(item.type);
            }
        }

        holder.label.setText(item.title);

        return convertView;
    }
}
