/*
 * Supplies list rows for a fixed set of tasks: each row shows an ExportConfig's output path as its
 * title and a completion mark when VideoEditorPrefs reports the flag tied to that row's position
 * as set. Only the row index picks which stored flag is read, so the order of the tasks list must
 * match the switch cases in getView.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.model.ExportConfig;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;

import java.util.List;

public class BeProTaskAdapter extends BaseAdapter {
    private final Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference and may be null, in which case the adapter reports zero rows.
     */
    private List<ExportConfig> tasks;

    public class BeProTaskViewHolder {
        ImageView iconImage;
        ImageView accessorImage;
        TextView titleText;
    }

    @Override
    public Object getItem(int position) {
        return getTask(position);
    }

    public BeProTaskAdapter(Context context, List<ExportConfig> tasks) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return tasks == null ? 0 : tasks.size();
    }

    public ExportConfig getTask(int id) {
        return tasks == null ? null :tasks.get(id);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BeProTaskViewHolder holder;
        if (convertView == null) {
            holder = new BeProTaskViewHolder();
            convertView = inflater.inflate(R.layout.adapter_be_pro_task, null);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.accessorImage = (ImageView) convertView.findViewById(R.id.iv_accessor);
            // The icon is hidden once at inflation, and recycled rows keep that state because
            // nothing shows it again.
            holder.iconImage.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else
            holder = (BeProTaskViewHolder) convertView.getTag();

        ExportConfig task = getTask(position);
        holder.titleText.setText(task.getOutputPath());
        
        boolean finished = false;
        // Positions 0 to 3 each map to one stored task flag; any other position falls through with
        // finished still false, so its row shows no mark.
        switch (position) {
        case 0:
            finished = VideoEditorPrefs.getBeproLearnEditingSkillTask(context);
            break;
        case 1:
            finished = VideoEditorPrefs.getBeproSharedToFriendTask(context);
            break;
        case 2:
            finished = VideoEditorPrefs.getBeproFollowFacebookTask(context);
            break;
        case 3:
            finished = VideoEditorPrefs.getBeproWatchVideoAdsTask(context);
            break;
        }

        // The else branch clears the image so a recycled row that showed a mark for another task
        // does not keep it.
        if (finished)
            holder.accessorImage.setImageResource(R.drawable.ic_be_pro_complete);
        else
            holder.accessorImage.setImageDrawable(null);
        return convertView;
    }
}
