/*
 * Lists albums with a cover image, a name and a count, taking each row from an Album. An album
 * whose id is not -1 gets its cover loaded through the ImageLoader and a count from its image
 * list; an album with id -1 shows a drawable icon instead and puts its coverPath text into the
 * count label. clearCache forwards to the loader's own cache clearing.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.database2.ImageLoader;
import com.syvirel.lyricalvideomaker.tool.Album;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.view.CustomImageView;

import java.util.List;

public class EditListAdapter extends BaseAdapter {
    private Context context;
    private List<Album> items;
    private LayoutInflater inflater;
    private byte[] lock = new byte[0];
    public ImageLoader imageLoader;

    public EditListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Obtained through ImageLoader.getInstance rather than constructed, so clearCache acts on
        // that shared instance.
        this.imageLoader = ImageLoader.getInstance(context);
    }

    public void setItems(List<Album> i) {
        this.items = i;
        notifyDataSetChanged();
    }

    private void cleanCache() {
        DebugLog.logDebug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
        if (this.imageLoader != null) {
            this.imageLoader.clearCache();
        }
    }

    public void clearCache() {
        cleanCache();
    }

    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * Unlike getCount, this does not check for a null list.
     */
    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        EditItemHolder holder;
        if (convertView == null) {
            holder = new EditItemHolder();
            convertView = this.inflater.inflate(R.layout.adapter_edit_list_item, null);
            holder.content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            holder.image = (CustomImageView) convertView.findViewById(R.id.adapter_edit_image);
            holder.label = (TextView) convertView.findViewById(R.id.adapter_edit_label);
            holder.labelCount = (TextView) convertView.findViewById(R.id.adapter_edit_label_count);
            convertView.setTag(holder);
        } else {
            holder = (EditItemHolder) convertView.getTag();
        }
        // Binding is skipped for a null list, an out-of-range position or a null album, leaving a
        // recycled cell with its previous content.
        if (!(this.items == null || this.items.size() <= position || this.items.get(position) == null)) {
            Album album = this.items.get(position);
            if (album.bucketName != null) {
                // The "%s" format only yields the trimmed name itself.
                holder.label.setText(String.format("%s", new Object[]{album.bucketName.trim()}));
            } else {
                holder.label.setText("");
            }
            if (album.id != -1) {
                this.imageLoader.displayImage(album.coverPath, holder.image, "hsview");
                // Stays 0 when the album has no image list.
                int coverCount = 0;
                if (album.images != null) {
                    // entries beyond the real images are subtracted from the count
                    if (album.hasExtraItems) {
                        // For example, 20 images with hasExtraItems set gives a count of 12.
                        coverCount = album.images.size() - 8;
                    } else {
                        coverCount = album.images.size();
                    }
                }
                holder.labelCount.setText(String.format("%s", new Object[]{Integer.valueOf(coverCount)}));
            } else {
                // An id of -1 takes the icon from iconResId and shows coverPath as the count text
                // instead of loading a cover.
                holder.image.setImageResource(album.iconResId);
                holder.labelCount.setText(album.coverPath);
            }
        }
        return convertView;
    }

    private class EditItemHolder {
        public LinearLayout content;
        CustomImageView image;
        TextView label;
        TextView labelCount;
    }
}
