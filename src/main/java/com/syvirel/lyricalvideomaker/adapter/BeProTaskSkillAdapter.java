/*
 * Supplies list rows for skill sub-steps: each row shows a FileInfo's input path and a completion
 * mark when VideoEditorPrefs reports the sub-step at that same index as done. List order must
 * therefore line up with the stored sub-step indexes.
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
import com.syvirel.lyricalvideomaker.model.FileInfo;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;

import java.util.List;

public class BeProTaskSkillAdapter extends BaseAdapter {
    private final Context context;
    private LayoutInflater inflater;
    /**
     * A null list is allowed and yields zero rows.
     */
    private List<FileInfo> skills;

    public class BeProTaskSkillViewHolder {
        ImageView accessorImage;
        TextView titleText;
    }

    @Override
    public Object getItem(int position) {
        return getSkill(position);
    }

    public BeProTaskSkillAdapter(Context context, List<FileInfo> skills) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.skills = skills;
    }

    @Override
    public int getCount() {
        return skills == null ? 0 : skills.size();
    }

    public FileInfo getSkill(int id) {
        // There is no bounds check, so the index must be below getCount().
        return skills == null ? null :skills.get(id);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BeProTaskSkillViewHolder holder;
        // A row is inflated only when no recycled view is passed in; the holder kept in the view
        // tag avoids repeated findViewById lookups on reuse.
        if (convertView == null) {
            holder = new BeProTaskSkillViewHolder();
            convertView = inflater.inflate(R.layout.adapter_be_pro_task_skill, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.accessorImage = (ImageView) convertView.findViewById(R.id.iv_accessor);
            convertView.setTag(holder);
        } else
            holder = (BeProTaskSkillViewHolder) convertView.getTag();

        FileInfo skill = getSkill(position);
        holder.titleText.setText(skill.getInputPath());

        // The position doubles as the sub-step index, and clearing the image in the else branch
        // stops a recycled row from keeping another row's mark.
        if (VideoEditorPrefs.getBeproLearnEditingSkillSubtask(context, position))
            holder.accessorImage.setImageResource(R.drawable.ic_be_pro_complete);
        else
            holder.accessorImage.setImageDrawable(null);
        return convertView;
    }
}
