/*
 * Shows a grid of saved GIF download tasks with three square cells per row, using the same cover
 * image loader as the rest of the app. In mode 0 each cell shows one delete icon; in any other
 * mode it shows an operate layout with delete and add actions instead. Both delete controls lead
 * to confirmRemove, which opens a confirmation dialog. On confirm, a worker thread removes the
 * database record and the material state entry, then posts event 2, while the UI thread drops the
 * row and refreshes. The add action finishes the host, so the context must be an Activity.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.database2.ImageLoader;
import com.syvirel.lyricalvideomaker.event.EventCenter;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.DisplayUtil;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.ImageOptionsFactory;

import java.util.List;

public class GiphySettingAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Backing list, which may be null, in which case getCount reports 0. setItems replaces it and
	 * confirmRemove removes from it in place.
	 */
	private List<DownloadTask> items;

	//mode 0 物料商店，1 编辑界面
	private int mode = 0;

    private DisplayImageOptions placeholderImage;
    /**
     * Assigned only while still null, so it keeps the first item passed to confirmRemove.
     */
    private DownloadTask selectedItem = null;
	/**
	 * Created per adapter in the constructor and emptied through clearCache; cover images in
	 * getView are loaded through the application's displayImage instead.
	 */
	public ImageLoader cache;

	/**
	 * Kept so deleteListener can ignore taps while a confirmation dialog is already showing.
	 */
	private Dialog confirmDialog = null;


	public void setItems(List<DownloadTask> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	private void clearImageCache() {
		if (cache != null) {
			cache.clear();
		}
	}

	public void clearCache() {
		clearImageCache();
	}

    /**
     * The mode value picks which controls getView shows: 0 gives the single delete icon, and any
     * other value gives the operate layout.
     */
    public GiphySettingAdapter(Context context, List<DownloadTask> items, int mode) {
        cache = new ImageLoader(context);
        this.items = items;
        this.context = context;
		this.mode = mode;
        placeholderImage = ImageOptionsFactory.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Callers only ask for positions below getCount, so a null list (count 0) is never indexed
		// here.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they change after confirmRemove shifts the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DownloadTask item = (DownloadTask) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.material_giphy_setting_item, parent, false);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.ll_material_theme_fx_sticker_item);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_material_material_item);
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
			holder.frame = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.img_giphy_store_del);
			/**编辑界面**/
			holder.historyDeleteLayout = (LinearLayout) convertView.findViewById(R.id.img_giphy_history_del);
			holder.historyAddLayout = (LinearLayout) convertView.findViewById(R.id.img_giphy_history_add);
			holder.operateLayout = (LinearLayout) convertView.findViewById(R.id.layout_giphy_operate);
			
			// Screen width minus 30dp of spacing, split into three columns with integer division;
			// at 1080px wide and a 3.0 scale, (1080 - 90) / 3 = 330px.
			int mItemWidth = (VideoEditorApplication.getScreenWidth(this.context,true) - DisplayUtil.dpToPx(this.context, 30.0F)) / 3;
			int mItemHeight = mItemWidth;

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					mItemWidth,
					mItemHeight);
			// Sized once when the view is inflated; recycled views keep this size.
			holder.frame.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VideoEditorApplication.getInstance().displayImage(item.materialIcon,
				holder.cover,
				placeholderImage);
		// Re-applied on every bind because a recycled view may have been bound in the other mode.
		if(mode == 0){
			holder.operateLayout.setVisibility(View.GONE);
			holder.deleteIcon.setVisibility(View.VISIBLE);
		}else{
			holder.operateLayout.setVisibility(View.VISIBLE);
			holder.deleteIcon.setVisibility(View.GONE);
		}
		

		// All three clickable views share two listeners, so the position tag below must be
		// refreshed on every bind or a recycled view would act on its old row.
		holder.deleteIcon.setOnClickListener(deleteListener);
		/**历史界面**/
		holder.historyDeleteLayout.setOnClickListener(deleteListener);
		holder.historyAddLayout.setOnClickListener(addToEditorListener);

		holder.deleteIcon.setTag(position);
		holder.historyDeleteLayout.setTag(position);
		holder.historyAddLayout.setTag(position);
		return convertView;
	}

	private View.OnClickListener addToEditorListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			// The tag is the boxed Integer set in getView; it is unboxed here.
			int position = (int)arg0.getTag();
			((Activity) context).finish();
			DebugLog.logInfoWithContext("cxs", context,"MATERIAL_GIPHY_SETTING_ADD_EDITOR");
		}
	};
	
	private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            final int position = (int) arg0.getTag();
            // Skips a second dialog while one is open; a dismissed dialog allows a new one.
            if (confirmDialog == null || !confirmDialog.isShowing()) {
            	if(mode == 0){
            		DebugLog.logInfoWithContext("cxs", context, "MATERIAL_GIPHY_SETTING_DELECT");
            	}else{
            		DebugLog.logInfoWithContext("cxs", context, "MATERIAL_GIPHY_SETTING_DELECT_EDITOR");
            	}
                confirmRemove(position);
            }
        }
    };

	/**
	 * 确认删除
	 */
	private void confirmRemove(final int position) {
        // Positions outside the list are ignored and no dialog is shown.
        if (items != null && position < items.size()) {
            if (selectedItem == null) {
                selectedItem = items.get(position);
            }

            final String tips = this.context.getString(
					R.string.material_store_gif_remove_confirm);

            // The dialog's positive callback runs later, using the position captured when the
            // dialog opened.
            confirmDialog = DialogUtils.showConfirmDialog(this.context, tips, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read on the UI thread before the worker starts, because the row is removed
                    // from items just below.
                    final String materialId = items.get(position).materialGiphyId;
                    // Database and map work run off the UI thread; any exception is only printed,
                    // and the list row is still removed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VideoEditorApplication.getInstance().getDownloadManager().database.deleteByGiphyId(materialId);
                                // Appending "" gives the same key string for the lookup; the
                                // removal then uses the id itself.
                                if(VideoEditorApplication.getInstance().getMaterialStateMap().get(materialId+"")!=null){
                                    VideoEditorApplication.getInstance().getMaterialStateMap().remove(materialId);
                                }
                                
                                //发送事件让item重刷
                                EventCenter.getInstance().post(2, position);
                                DebugLog.logInfoWithContext("cxs", context,"MATERIAL_GIPHY_SETTING_DELECT_SUCCESS");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }).start();

                    // Re-checks bounds because the list may have shrunk while the dialog was open.
                    if(position > -1 && position < items.size()){
                        items.remove(position);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }
	
	 /**
	  * Caches a cell's views so a recycled convertView needs no further findViewById calls.
	  */
	 private class ViewHolder {
	        /**----素材列表---**/
	        public LinearLayout container;//材料item容器，用式确定item的显示高度/行数，以适应跟个item布局不同的情况
	        public RelativeLayout itemLayout;//整个材料item布局
	        public ImageView cover;//展现图标
	        public FrameLayout frame;//展现图标
	        public ImageView deleteIcon;//删除图标
	        
	        /**编辑界面历史纪录**/
	        public LinearLayout operateLayout;//历史编辑编辑等功能
	        public LinearLayout historyDeleteLayout;
	        public LinearLayout historyAddLayout;

	    }
}
