/*
 * Feeds a sticky-header grid of media items, grouped into sections by each item's title, with each
 * header showing today, yesterday or the title itself. setDetails numbers the sections through
 * assignSectionIds, which stores each item's section ID in its orientation field; getHeaderId
 * reads that field back. When the last item is not already a filler, assignSectionIds also pads
 * the list with eight invisible filler items marked by rotation -1. getView loads each thumbnail
 * through the shared ImageLoader. For items with a positive dateAdded it shows that value as a
 * time or, in compress mode, the file's size. The constructor takes the album's list without
 * numbering it.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.database2.ImageLoader;
import com.syvirel.lyricalvideomaker.tool.Album;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ImageDetailInfo;
import com.syvirel.lyricalvideomaker.tool.MyImageView;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.TimeUtil;
import com.syvirel.lyricalvideomaker.view.RobotoMediumTextView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;

public class ImageDetailGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    /**
     * Obtained once per adapter from ImageLoader.getInstance with this context; clearCache empties
     * it.
     */
    public ImageLoader imageLoader;
    private final String logTag = "GridViewDetailAdapter";
    private final Context context;
    private List<ImageDetailInfo> details;
    private LayoutInflater inflater;
    /**
     * Only the value "compress" changes behaviour, swapping the time label for the file size.
     */
    private String mode;

    private int headerIndex = 0;

    /**
     * getView reuses a view only when its tag is of this type; any other tag, such as a
     * HeaderViewHolder, causes a new item to be inflated.
     */
    static class ItemViewHolder {
        public MyImageView imageView;
        public TextView durationText;
        public LinearLayout itemLayout;
        public TextView fileSizeText;
        public RelativeLayout fileSizeLayout;

    }

    public static class HeaderViewHolder {
        public RobotoMediumTextView headerText;
    }

    public Object getItem(int position) {
        return getDetailAt(position);
    }

    /**
     * Keeps a reference to album.images, so changes made to that list show up here; no section IDs
     * are assigned until setDetails runs.
     */
    public ImageDetailGridAdapter(Context context, Album album, String mode) {
        this.context = context;
        imageLoader = ImageLoader.getInstance(this.context);
        inflater = LayoutInflater.from(context);
        details = album.images;
        this.mode = mode;
    }

    /**
     * Gives every item a header ID by title, starting at 1 in list order, so equal titles share
     * one ID. It returns at the first item whose ID is already above zero, so a list that was
     * numbered once is not renumbered. A null or empty list does nothing.
     */
    private void assignSectionIds(List<ImageDetailInfo> items) {
        if (items != null && !items.isEmpty()) {
            Map<String, Integer> timestampCount = new HashMap<>(); // 日期对应的 section header ID
            // Unless the last item is already a filler, eight fillers with rotation -1 and the
            // last title are appended, so they join the last section. On a second pass the last
            // item is a filler and nothing more is added. The list is changed in place and must
            // support add.
            ImageDetailInfo lastItem = items.get(items.size() - 1);
            if (lastItem.rotation != -1) {
                for (int i = 0; i < 8; i++) {
                    ImageDetailInfo extremeItem = new ImageDetailInfo();
                    extremeItem.rotation = -1; // 添加空白填充
                    extremeItem.title = lastItem.title; // 设置日期，和最后一个日期相同
                    items.add(extremeItem);
                }
            }
            int nextId = 1;
            ListIterator<ImageDetailInfo> it = items.listIterator();
            while (it.hasNext()) {
                ImageDetailInfo m = it.next();

                if (m.orientation > 0) {
                    return;
                }

                // Example: titles A, A, B, A get IDs 1, 1, 2, 1, since equal titles share an ID
                // even when they are not adjacent.
                String val = m.title;
                if (!timestampCount.containsKey(val)) {
                    m.orientation = nextId; // 设置 section header ID
                    timestampCount.put(val, nextId);
                    nextId++;
                } else {
                    m.orientation = timestampCount.get(val);
                }
            }
        }
    }

    /**
     * 获取 detail 详情
     */
    public List<ImageDetailInfo> getDetails() {
        return details;
    }

    /**
     * 设置 detail 详情
     */
    public void setDetails(List<ImageDetailInfo> details) {
        this.details = details;
        // Sections are numbered before the notify, so the redraw reads up-to-date header IDs.
        assignSectionIds(this.details);
        notifyDataSetChanged();
    }

    public int getCount() {
        // A null list counts as empty, and getDetailAt then returns null; a position out of range
        // still throws from details.get.
        return details == null ? 0 : details.size();
    }

    public ImageDetailInfo getDetailAt(int position) {
        return details == null ? null : details.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View v, ViewGroup parent) {
        ItemViewHolder itemViewHolder = null;
        if (v == null || (v != null && !(v.getTag() instanceof ItemViewHolder))) {
            v = inflater.inflate(R.layout.editorchoose_activity_detail_item, null);
            itemViewHolder = new ItemViewHolder();
            itemViewHolder.imageView = (MyImageView) v.findViewById(R.id.itemImage);
            itemViewHolder.durationText = (TextView) v.findViewById(R.id.clip_duration);
            itemViewHolder.itemLayout = (LinearLayout) v.findViewById(R.id.itemLn);
            itemViewHolder.fileSizeLayout = (RelativeLayout) v.findViewById(R.id.layout_item_file_size);
            itemViewHolder.fileSizeText = (TextView) v.findViewById(R.id.item_file_size);
            v.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) v.getTag();
        }

        ImageDetailInfo imageDetail = details.get(position);
        if (imageDetail != null) {
            // Fillers are drawn INVISIBLE, so they keep their grid cell but show nothing.
            if (imageDetail.rotation == -1) {
                v.setVisibility(View.INVISIBLE);
            } else {
                v.setVisibility(View.VISIBLE);
                DebugLog.logInfo(logTag, "time_modified===>" + imageDetail.dateModified);
                // A positive dateAdded is shown as a time; zero or below hides every overlay and
                // leaves only the thumbnail.
                if (imageDetail.dateAdded > 0) {
                    imageLoader.displayImage(imageDetail.path, itemViewHolder.imageView, "hsview", true); // 加载图片
                    itemViewHolder.itemLayout.setVisibility(View.VISIBLE);
                    itemViewHolder.durationText.setVisibility(View.VISIBLE);

                    if (mode != null && mode.equals("compress")) {
                        try {
                            // In compress mode the time layout is hidden and the size of the file
                            // at the item's path is shown instead.
                            itemViewHolder.itemLayout.setVisibility(View.GONE);
                            itemViewHolder.fileSizeLayout.setVisibility(View.VISIBLE);
                            String clipSizeStr = FileUtils.formatSize(FileUtils.getFileSize(imageDetail.path), 1073741824L);
                            itemViewHolder.fileSizeText.setText(clipSizeStr);
                        } catch (NumberFormatException e) {
                            itemViewHolder.durationText.setText("0M");
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            itemViewHolder.itemLayout.setVisibility(View.VISIBLE);
                            itemViewHolder.fileSizeLayout.setVisibility(View.GONE);
                            itemViewHolder.durationText.setVisibility(View.VISIBLE);
                            // dateAdded is turned into a string and parsed with Integer.valueOf; a
                            // value that is not a valid int throws NumberFormatException, and the
                            // label falls back to 00:00.
                            itemViewHolder.durationText.setText(SystemUtility.getTimeMinSecMsFormtRound(Integer.valueOf(imageDetail.dateAdded + "")));
                        } catch (NumberFormatException e) {
                            itemViewHolder.durationText.setText("00:00");
                            e.printStackTrace();
                        }
                    }

                } else {
                    // Same thumbnail load, but the time and size overlays are both hidden.
                    imageLoader.displayImage(imageDetail.path, itemViewHolder.imageView, "hsview", true); // 加载图片
                    itemViewHolder.itemLayout.setVisibility(View.GONE);
                    itemViewHolder.durationText.setVisibility(View.GONE);
                    itemViewHolder.fileSizeLayout.setVisibility(View.GONE);
                }
            }
        }
        return v;
    }

    private void cleanCache() {
        DebugLog.logDebug("cleanCacheTest", "GridViewDetailAdapter (EditorChoose 第二个选择页面)  clean");
        if (imageLoader != null) {
            imageLoader.clearCache();
        }
    }

    /**
     * Public entry that logs and empties the ImageLoader cache; nothing happens when the loader is
     * null.
     */
    public void clearCache() {
        cleanCache();
    }

    @Override
    public long getHeaderId(int position) {
        // Reads back the section ID stored in orientation; an item never numbered returns whatever
        // orientation it already had.
        return details.get(position).orientation; // header ID
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // View to show in each section header.
        HeaderViewHolder holder;
        if (convertView != null && !(convertView.getTag() instanceof HeaderViewHolder)) {
            // The view is not a view we can re-use.
            convertView = null;
        }

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.editorchoose_activity_detail_header, parent, false);

            holder.headerText = (RobotoMediumTextView) convertView.findViewById(R.id.header);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The title is compared with today's date using the yyyy-MM-dd pattern, and a null title
        // is passed as an empty string. A difference of 0 shows the today string, 1 the yesterday
        // string, and anything else the raw title.
        String currentTime = TimeUtil.getCurrentDate("yyyy-MM-dd");
        long dayDifference = TimeUtil.getDaysBetween(details.get(position).title == null ? "" : details.get(position).title, currentTime, "yyyy-MM-dd");
        if (dayDifference == 0) {
            holder.headerText.setText(R.string.today);
        } else if (dayDifference == 1) {
            holder.headerText.setText(R.string.yesterday);
        } else {
           holder.headerText.setText(details.get(position).title);
        }
        return convertView;
    }
}
