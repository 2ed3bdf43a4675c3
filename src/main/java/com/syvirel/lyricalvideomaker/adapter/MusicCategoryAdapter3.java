/*
 * Binds a list of LyricLine records to music-category rows, each showing a title, a cover image
 * and a marker icon. Callers fill the data with setCategories or appendCategories; each refreshes
 * the list through notifyDataSetChanged. getView reuses row views through a ViewHolder. When a
 * row's end time is 0, binding that row also hands its record to the MusicCategoryDao.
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
import com.syvirel.lyricalvideomaker.database.MusicCategoryDao;
import com.syvirel.lyricalvideomaker.material2.LyricLine;
import com.syvirel.lyricalvideomaker.util.ImageOptionsFactory;

import java.util.List;

public class MusicCategoryAdapter3 extends BaseAdapter {

    private Context context;
    private DisplayImageOptions displayOptions;
    private LayoutInflater inflater;
    private List<LyricLine> categories;
    private int mode;
    private Boolean selectable = false;
    /**
     * Its save is called for each bound row whose end time is 0, and again each time such a row is
     * redrawn.
     */
    private MusicCategoryDao listener;

    public MusicCategoryAdapter3(Context context, Boolean selectable, int mode, MusicCategoryDao listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.selectable = selectable;
        this.listener = listener;
        // Cover images are loaded with these options, which use the ic_load_bg drawable.
        displayOptions = ImageOptionsFactory.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
    }

    /**
     * Replaces the list outright; null is allowed and makes getCount return 0.
     */
    public void setCategories(List<LyricLine> categories) {
        this.categories = categories;
        this.notifyDataSetChanged();
    }

    /**
     * A null argument is ignored. The first non-null list is kept as given, not copied, so later
     * appends add into that same list object.
     */
    public void appendCategories(List<LyricLine> categories) {
        if (categories != null) {
            if (this.categories == null) {
                this.categories = categories;
                this.notifyDataSetChanged();
                return;
            }

            this.categories.addAll(categories);
            this.notifyDataSetChanged();
        }

    }

    public int getCount() {
        return this.categories != null ? this.categories.size() : 0;
    }

    /**
     * Returns null only when no list is set; otherwise an out-of-range position throws from
     * List.get.
     */
    public LyricLine getCategoryAt(int position) {
        return this.categories != null ? this.categories.get(position) : null;
    }

    public Object getItem(int position) {
        return this.getCategoryAt(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and looked up; a recycled one brings its holder back
        // through the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.adapter_music_category, (ViewGroup) null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.coverView = (ImageView) convertView.findViewById(R.id.cover);
            holder.markerView = (ImageView) convertView.findViewById(R.id.marker);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LyricLine category = this.getCategoryAt(position);
        // The title comes from getTranslation and the cover source from getText.
        holder.titleView.setText(category.getTranslation());
        VideoEditorApplication.getInstance().displayImage(category.getText(), holder.coverView, this.displayOptions);
        // End time 0 hides the marker and saves the record. Otherwise the marker shows only when
        // start is after end: start 5 and end 3 shows it, while start 3 and end 5, or 5 and 5,
        // hide it.
        if (category.getEndTime() == 0) {
            holder.markerView.setVisibility(View.GONE);
            listener.save(category);
        } else {
            if (category.getStartTime() > category.getEndTime()) {
                holder.markerView.setVisibility(View.VISIBLE);
            } else {
                holder.markerView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        ImageView coverView;
        ImageView markerView;
    }
}
