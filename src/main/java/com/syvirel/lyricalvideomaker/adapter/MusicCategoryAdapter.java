/*
 * Lists category rows built from LyricLine items: the translation is the title, the text goes to
 * the application's image display as the cover source, and the start and end times decide a
 * marker. Binding a row whose end time is 0 also hands that item to the SoundCategoryDao's save,
 * so this happens each time such a row is shown.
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
import com.syvirel.lyricalvideomaker.database.SoundCategoryDao;
import com.syvirel.lyricalvideomaker.material2.LyricLine;
import com.syvirel.lyricalvideomaker.util.ImageOptionsFactory;

import java.util.List;

public class MusicCategoryAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<LyricLine> items;
    private Boolean showMarkers = false;
    private DisplayImageOptions imageOptions;
    private int mode;
    private SoundCategoryDao listener;

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    public MusicCategoryAdapter(Context context,  Boolean showMarkers, int mode, SoundCategoryDao listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.showMarkers = showMarkers;
        this.listener = listener;
        // The display options are built once and reused for every row's cover, with ic_load_bg as
        // the drawable argument.
        imageOptions = ImageOptionsFactory.createOptions(R.drawable.ic_load_bg, true, true, true);
    }

    public void setCategories(List<LyricLine> categories) {
        this.items = categories;
        this.notifyDataSetChanged();
    }

    /**
     * Null input is ignored; with no list yet the given list is adopted by reference, otherwise
     * its items are appended to the current list.
     */
    public void appendCategories(List<LyricLine> categories){
        if(categories == null){
            return;
        }

        if(this.items == null){
            this.items = categories;
            this.notifyDataSetChanged();
            return;
        }

        this.items.addAll(categories);
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public LyricLine getCategory(int id) {
        // There is no bounds check, so the index must be below getCount().
        return items != null ? items.get(id) : null;
    }

    @Override
    public long getItemId(int id) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

     CategoryViewHolder holder;
        // A row is inflated only when no recycled view is given, and its holder is kept in the tag
        // for reuse.
        if (convertView == null) {
            holder = new CategoryViewHolder();
            convertView = inflater.inflate(R.layout.adapter_music_category, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.cover);
            holder.marker = (ImageView) convertView.findViewById(R.id.marker);
            convertView.setTag(holder);
        } else
            holder = (CategoryViewHolder) convertView.getTag();

        LyricLine category = getCategory(position);
        holder.titleText.setText(category.getTranslation());

        VideoEditorApplication.getInstance().displayImage(category.getText(), holder.coverImage, imageOptions);

        // An end time of 0 hides the marker and saves the item through the DAO; otherwise the
        // marker shows only when start time exceeds end time, so start 5 with end 3 shows it and
        // start 3 with end 5 hides it.
        if(category.getEndTime() == 0){
            holder.marker.setVisibility(View.GONE);
            listener.save(category);
        }
        else
            if(category.getStartTime() > category.getEndTime())
        {
            holder.marker.setVisibility(View.VISIBLE);
        } else
            holder.marker.setVisibility(View.GONE);

        return convertView;
    }


    class CategoryViewHolder {
        TextView titleText;
        ImageView coverImage;
        ImageView marker;
    }
  }
