/*
 * Shows LyricLine records as category rows with a title, a cover image and a marker icon.
 * setCategories replaces the list and addCategories extends it, and both redraw. In getView, a
 * record whose end time is 0 hides the marker and is passed to the FxCategoryDao callback's
 * saveCategory. For any other record, the marker shows only when the start time is greater than
 * the end time.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.database.FxCategoryDao;
import com.syvirel.lyricalvideomaker.material2.LyricLine;
import com.syvirel.lyricalvideomaker.util.ImageOptionsFactory;

import java.util.List;

public class MusicCategoryAdapter2 extends BaseAdapter {

    private List<LyricLine> categories;

    private Boolean isSelectable = false;

    private Context context;

    private LayoutInflater inflater;

    private int mode;

    private FxCategoryDao callback;

    private DisplayImageOptions imageOptions;

    public MusicCategoryAdapter2(Context context, Boolean isSelectable, int mode, FxCategoryDao callback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.isSelectable = isSelectable;
        this.callback = callback;
        this.imageOptions = ImageOptionsFactory.buildOptions(R.drawable.ic_load_bg, true, true, true);
    }

    public void setCategories(List<LyricLine> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void addCategories(List<LyricLine> categories) {
        if (categories != null) {
            // When no list is held yet, the passed list itself is adopted, so later addAll calls
            // add into that same list object.
            if (this.categories == null) {
                this.categories = categories;
                notifyDataSetChanged();
                return;
            }
            this.categories.addAll(categories);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.categories != null ? this.categories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    public LyricLine getCategory(int position) {
        // getCount reports 0 for a null list, so getView is not asked for rows in that case.
        return this.categories != null ? this.categories.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicCategoryViewHolder holder = null;
        if (convertView == null) {
            holder = new MusicCategoryViewHolder();
            convertView = inflater.inflate(R.layout.adapter_music_category, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.coverView = (ImageView) convertView.findViewById(R.id.cover);
            holder.markerView = (ImageView) convertView.findViewById(R.id.marker);
            convertView.setTag(holder);
        } else {
            holder = (MusicCategoryViewHolder) convertView.getTag();
        }

        LyricLine category = getCategory(position);
        // The translation field is used as the title, and the text field is passed to the
        // application's loader as the image address.
        holder.nameView.setText(category.getTranslation());
        VideoEditorApplication.getInstance().displayImage(category.getText(), holder.coverView, imageOptions);

        if (category.getEndTime() == 0) {
            holder.markerView.setVisibility(View.GONE);
            // saveCategory runs on every bind of such a row, including re-binds while scrolling.
            callback.saveCategory(category);
        } else {
            // Example: start 5000 and end 3000 shows the marker; start 3000 and end 5000, or equal
            // values, hide it.
            if (category.getStartTime() > category.getEndTime()) {
                holder.markerView.setVisibility(View.VISIBLE);
            } else {
                holder.markerView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }


    class MusicCategoryViewHolder {

        TextView nameView;

        ImageView coverView;

        ImageView markerView;
    }
}
