/*
 * Shows filter choices as icon-and-label cells wrapped in a RotateViewGroup so they turn with the
 * screen orientation. setOrientation records the orientation, rotation and an animating flag that
 * getView passes to every cell, and a posted runnable clears the flag after 500 ms.
 * setSelectedPosition highlights one position and redraws the list.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.model.TimelineItem;
import com.syvirel.lyricalvideomaker.util.ScreenOrientation;
import com.syvirel.lyricalvideomaker.view.RotateViewGroup;

import java.util.List;

public class FilterAdapter extends BaseAdapter {
    private final Context context;
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
    private boolean animating = false;
    private List<TimelineItem> filters;
    private int rotation = 0;
    /**
     * -1 matches no position, so nothing is highlighted until setSelectedPosition.
     */
    private int selectedPosition = -1;
    private boolean showSelection = true;
    /**
     * Created on the constructing thread, so the delayed reset runs on that thread's looper.
     */
    Handler handler = new Handler();

    public class FilterHolder {
        RotateViewGroup rotateLayout;
        ImageView icon;
        TextView label;
    }

    public FilterAdapter(Context c, List<TimelineItem> filters) {
        this.context = c;
        this.filters = filters;
    }

    /**
     * The notify applies the new values at once; the runnable only clears animating without
     * redrawing, so cells pick up the cleared flag at their next bind.
     */
    public void setOrientation(ScreenOrientation orientation, int rotation, boolean animating) {
        this.orientation = orientation;
        this.animating = animating;
        this.rotation = rotation;
        notifyDataSetChanged();
        this.handler.postDelayed(new Runnable() {
            public void run() {
                FilterAdapter.this.animating = false;
            }
        }, 500);
    }

    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.filters == null ? 0 : this.filters.size();
    }

    public TimelineItem getFilter(int position) {
        return this.filters == null ? null : this.filters.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FilterHolder holder;
        if (convertView == null) {
            holder = new FilterHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_capture_filter, null);
            holder.rotateLayout = (RotateViewGroup) convertView.findViewById(R.id.item_rotate_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.itemImage);
            holder.label = (TextView) convertView.findViewById(R.id.itemText);
            convertView.setTag(holder);
        } else {
            holder = (FilterHolder) convertView.getTag();
        }
        // Applied on every bind because a recycled cell may still hold an older orientation.
        holder.rotateLayout.setOrientation(this.orientation, this.rotation, this.animating);
        TimelineItem filter = getFilter(position);
        // As in EditAdvanceAdapter, layer is used as a drawable id and path as the label text.
        holder.icon.setImageResource(filter.layer);
        holder.label.setText(filter.path);
        // The highlight needs both a matching position and showSelection true; icon and label
        // always change together.
        if (this.selectedPosition != position || !this.showSelection) {
            holder.icon.setSelected(false);
            holder.label.setSelected(false);
        } else {
            holder.icon.setSelected(true);
            holder.label.setSelected(true);
        }
        return convertView;
    }

    public Object getItem(int position) {
        return getFilter(position);
    }
}
