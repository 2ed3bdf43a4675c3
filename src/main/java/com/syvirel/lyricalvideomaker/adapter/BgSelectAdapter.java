/*
 * Feeds a list of background choices, one image cell per TransformParams item, with a mark shown
 * on items whose flipped flag is set. getView inflates a cell only when none is recycled and keeps
 * its two image views in a BgItemHolder stored as the view's tag, so reused cells skip the view
 * lookups. setItems swaps the backing list and redraws, and a null list gives zero cells.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.model.TransformParams;

import java.util.List;

public class BgSelectAdapter extends BaseAdapter {
    private final Context context;
    private List<TransformParams> items;

    public BgSelectAdapter(Context c, List<TransformParams> i) {
        this.context = c;
        this.items = i;
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Returns null when no list is set; with a list, an out-of-range position throws from
     * List.get.
     */
    public TransformParams itemAt(int position) {
        return this.items == null ? null : this.items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * The list is kept by reference, so later edits to it appear only after another
     * notifyDataSetChanged.
     */
    public void setItems(List<TransformParams> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BgItemHolder holder;
        if (convertView == null) {
            holder = new BgItemHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_bg_select_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_image);
            holder.selectMark = (ImageView) convertView.findViewById(R.id.item_select);
            convertView.setTag(holder);
        } else {
            holder = (BgItemHolder) convertView.getTag();
        }
        // Reads the list directly; this is reached only when getCount reported items, which
        // requires a non-null list.
        TransformParams item = this.items.get(position);
        holder.image.setImageResource(item.y);
        // INVISIBLE keeps the mark's space, so items stay aligned.
        if (item.flipped) {
            holder.selectMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectMark.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public Object getItem(int position) {
        return itemAt(position);
    }

    public class BgItemHolder {
        ImageView image;
        ImageView selectMark;
    }
}
