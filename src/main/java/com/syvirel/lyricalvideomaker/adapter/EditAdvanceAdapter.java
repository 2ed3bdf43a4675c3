/*
 * Supplies the cells of a strip of editing tools, each with an icon, a label and an optional
 * marker, built from TimelineItem entries. Every cell's container shares one layout-params object
 * whose width is a fraction of the screen width. Clicks and touches go to the listeners passed to
 * the constructor, and each container carries its position as a tag so those shared listeners can
 * tell which cell fired. setSelectedPosition highlights one cell and redraws, while
 * setShowSelection can turn the highlight off.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.model.TimelineItem;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;

import java.util.List;

public class EditAdvanceAdapter extends BaseAdapter {
    class EffectHolder {
        ImageView icon;
        TextView label;
        ImageView marker;
        LinearLayout container;
    }

    private final Context context;
    private List<TimelineItem> effects;
    /**
     * -1 matches no position, so nothing is highlighted until setSelectedPosition.
     */
    private int selectedPosition = -1;
    private boolean showSelection = true;
    /**
     * One instance is applied to every cell's container, so all cells share the same size.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;
    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;

    public EditAdvanceAdapter(Context c, List<TimelineItem> effects, View.OnClickListener clickListener, View.OnTouchListener touchListener) {
        this.context = c;
        this.effects = effects;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
        // Width is the screen width divided by 5.5, so about five and a half cells are visible;
        // for example a 1080 wide screen gives 196.
        this.itemLayoutParams = new RelativeLayout.LayoutParams(Math.round(((float) VideoEditorApplication.getScreenWidth(c, true)) / 5.5f), RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw, so the change shows at the next bind.
     */
    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
    }

    public int getCount() {
        return this.effects == null ? 0 : this.effects.size();
    }

    public TimelineItem getEffect(int position) {
        return this.effects == null ? null : this.effects.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        EffectHolder holder;
        if (convertView == null) {
            holder = new EffectHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_edit_advance, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.itemImage);
            holder.marker = (ImageView) convertView.findViewById(R.id.iv_marker);
            holder.label = (TextView) convertView.findViewById(R.id.itemText);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ln_editor_effect_item);
            holder.container.setLayoutParams(this.itemLayoutParams);
            convertView.setTag(holder);
        } else {
            holder = (EffectHolder) convertView.getTag();
        }
        // Set on every bind because a recycled container would otherwise report the position of
        // the cell it showed before.
        holder.container.setTag(Integer.valueOf(position));
        holder.container.setOnClickListener(this.clickListener);
        holder.container.setOnTouchListener(this.touchListener);
        TimelineItem item = getEffect(position);
        // Reset first, so a recycled cell never keeps a marker; only the GIF icon can turn it back
        // on, and only while that preference returns true.
        holder.marker.setVisibility(View.INVISIBLE);
        // item.layer is a drawable id, used both to choose the marker case and as the icon.
        switch (item.layer) {
            case R.drawable.ic_proeditor_gif:
                if (VideoEditorPrefs.getSetNewGifStickerV2Tip(this.context)) {
                    holder.marker.setVisibility(View.VISIBLE);
                    break;
                }
                break;
        }
        holder.icon.setImageResource(item.layer);
        // item.path is what is shown as the label text.
        holder.label.setText(item.path);
        // The highlight needs both a matching position and showSelection true; otherwise icon and
        // label are both cleared.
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
        return getEffect(position);
    }
}
