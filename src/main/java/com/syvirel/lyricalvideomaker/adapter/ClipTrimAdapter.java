/*
 * Drives a grid of trimmed clips, each showing a MediaClipTrim's stored bitmap, index and kept
 * duration, with delete buttons and drag reordering. Each row is built once into viewCache by
 * position and convertView is ignored. notifyDataSetChanged empties that cache so every row is
 * rebuilt, and moveClip and removeClip edit the shared list in place before calling it.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.database2.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClipTrim;

/**
 * 图片列表适配器
 */
public class ClipTrimAdapter extends BaseAdapter {

	private Context context;
	private ClipTrimListener listener;
	private View.OnClickListener clickListener;
	private int dragTarget;//目标项
	private boolean keepVisible = false;
	public boolean pendingHide = false;
	public int lastIndex = -1;
	private boolean showDelete = true;
	private boolean selectable;
	private int selectedPosition = -1;
	private int markerBackground = -1;
	private int clickedPosition = -1;

	/**
	 * Shared with the caller through setClips, so moves and removals change that list.
	 */
	public List<MediaClipTrim> clips;

	private DisplayMetrics displayMetrics;
	private ImageLoader imageLoader;
	private FrameLayout.LayoutParams fullLayoutParams;
	private RelativeLayout.LayoutParams clipLayoutParams;
	private RelativeLayout.LayoutParams durationLayoutParams;

	/**
	 * Maps a position to its row view; entries are reused until notifyDataSetChanged clears the
	 * map.
	 */
	private Map<Integer, View> viewCache;

	@Override
	public Object getItem(int position) {
		return getClip(position);
	}

	public ClipTrimAdapter(Context context) {
		this.context = context;
		displayMetrics = context.getResources().getDisplayMetrics();
		imageLoader = new ImageLoader(context);
		int spacing = context.getResources().getDimensionPixelOffset(R.dimen.sort_gridview_spacing);
		int margin = context.getResources().getDimensionPixelOffset(R.dimen.clip_item_margin);
		// Four square cells fill the screen width after five spacings: width 720 and spacing 8
		// give (720 - 40) / 4 = 170 pixels, less twice the margin for the image.
		int fullLen = (displayMetrics.widthPixels - spacing * 5) / 4;
		fullLayoutParams = new FrameLayout.LayoutParams(fullLen, fullLen);
		clipLayoutParams = new RelativeLayout.LayoutParams(fullLen - margin*2, fullLen - margin*2);
		clipLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		durationLayoutParams = new RelativeLayout.LayoutParams(fullLen - margin*2, context.getResources().getDimensionPixelOffset(R.dimen.clip_item_duration_height));
		durationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		durationLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		durationLayoutParams.bottomMargin = margin;
		viewCache = new HashMap<Integer, View>();
	}

	@Override
	public void notifyDataSetChanged() {
		if (viewCache != null) {
			// The map is cleared in place, so every position is rebuilt on the next layout pass.
			viewCache.clear();
		}

		super.notifyDataSetChanged();
	}

	public void setListener(ClipTrimListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return clips == null ? 0 : clips.size();
	}

	public MediaClipTrim getClip(int position) {
		// Returns null for a null or empty list and for out-of-range positions, including -1.
		return (clips != null && position >= 0 && clips.size() > 0 && clips.size() > position) ? clips.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class TrimViewHolder{
		RelativeLayout subscribeLayout;
		ImageView clipImage;
		ImageView selectMarker;
		TextView indexText;
		ImageView deleteButton;
		TextView durationText;
		RelativeLayout videoLayout;
		ImageView captureIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TrimViewHolder holder = null;
		View view = null;
		// convertView is ignored; a cached position returns its stored view as it was built.
		if(!viewCache.containsKey(position)){
			holder = new TrimViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.sort_clip_item, null);
			holder.subscribeLayout = (RelativeLayout) view.findViewById(R.id.rl_subscribe);
			holder.clipImage = (ImageView) view.findViewById(R.id.clip_src);
			holder.selectMarker = (ImageView) view.findViewById(R.id.clip_select_marker);
			holder.indexText = (TextView) view.findViewById(R.id.clip_index);
			holder.deleteButton = (ImageView) view.findViewById(R.id.clip_del);
			holder.durationText = (TextView) view.findViewById(R.id.clip_durations);
			holder.videoLayout = (RelativeLayout) view.findViewById(R.id.clip_ln_video);
			holder.captureIcon = (ImageView) view.findViewById(R.id.clip_icon_capture);
			holder.subscribeLayout.setLayoutParams(fullLayoutParams);
			holder.clipImage.setLayoutParams(clipLayoutParams);
			holder.selectMarker.setLayoutParams(clipLayoutParams);
			holder.videoLayout.setLayoutParams(durationLayoutParams);

			if(markerBackground != -1)
				holder.selectMarker.setBackgroundResource(markerBackground);
			if (showDelete)
				holder.deleteButton.setVisibility(View.VISIBLE);
			else
				holder.deleteButton.setVisibility(View.GONE);
			if (selectable && selectedPosition == position)
				holder.selectMarker.setSelected(true);
			else
				holder.selectMarker.setSelected(false);
			MediaClipTrim clip = getClip(position);
			if (clip != null) {
				try {
					// The capture icon is hidden for every trimmed clip.
					holder.captureIcon.setVisibility(View.GONE);

					// The kept span shows when endTime exceeds startTime, e.g. 1500 to 4000
					// formats 2500; otherwise the full duration is shown.
					if (clip.endTime > clip.startTime) {
						holder.durationText.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.endTime - clip.startTime));
					} else {
						holder.durationText.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.duration));
					}
				}catch (NumberFormatException e){
					holder.durationText.setText( "00:00" );
					e.printStackTrace();
				}

				// Without a bitmap the image keeps whatever the layout sets.
				if(clip.bitmap != null)
					holder.clipImage.setImageBitmap(clip.bitmap);

				holder.indexText.setText("" + position);
				holder.deleteButton.setTag(position);
				holder.deleteButton.setOnClickListener(itemClickListener);
				// The drag target is hidden once after moveClip unless keepVisible is set;
				// clearing pendingHide lets later rebuilds show it.
				if (pendingHide && position == dragTarget && !keepVisible) {
					view.setVisibility(View.INVISIBLE);
					pendingHide = false;
				}

				viewCache.put(position, view);
			}
		} else {
			view = viewCache.get(position);
		}

		return view;
	}


	/**
	 * Reacts only to position 0, and only when a ClipTrimListener is set.
	 */
	public void triggerClick(int position) {
		if (position == 0) {
			if (listener != null) {
				if (clickListener != null) {
					clickedPosition = position;
					clickListener.onClick(null);
				} else if (listener != null)
					listener.onItemClicked(position);
			}
		}
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// Position 0 is ignored; when there is no clickListener, the position goes to
			// listener.onItemClicked.
			if (position != 0) {
				if (clickListener != null) {
					clickedPosition = position;
					clickListener.onClick(v);
				} else if (listener != null)
					listener.onItemClicked(position);
			}
		}
	};

	/**
	 * 替换
	 */
	public void moveClip(int item1, final int item2) {
		dragTarget = item2;
		MediaClipTrim first = getClip(item1);
		// Moving up, the insert at item2 pushes the original down one slot: item1=4, item2=1
		// inserts at 1 and removes the shifted original at 5.
		if (item2 != -1 && item1 >= item2) {
			clips.add(item2, first);
			if (item1 > -1 && item1 < clips.size()) {
				clips.remove(item1 + 1);
			}
		} else {
			// Moving down, the insert lies past the original, so it stays at item1: item1=0,
			// item2=2 inserts at 3 and removes 0. A target of -1 inserts at 0 and removes item1 +
			// 1.
			clips.add(item2 + 1, first);
			if (item1 > -1 && item1 < clips.size()) {
				clips.remove(item2 == -1 ? item1 + 1 : item1);
			}
		}
		pendingHide = true;

		// The listener is told after the list is reordered and before rows are rebuilt.
		if (listener != null) listener.onClipMoved(ClipTrimAdapter.this, item1, item2);
		notifyDataSetChanged();
	}

	/**
	 * 删除项
	 */
	public void removeClip(int id) {

		// Ids at or past the end are skipped, but the rebuild still runs.
		if(clips != null && id < clips.size())
			clips.remove(id);

		notifyDataSetChanged();
	}


	/**
	 * Stores the caller's list itself, not a copy.
	 */
	public void setClips(List<MediaClipTrim> clips) {
		this.clips = clips;
		notifyDataSetChanged();
	}


	/**
	 * Set this to true to stop the post-move hide of the drag target.
	 */
	public void setKeepVisible(boolean keepVisible) {
		this.keepVisible = keepVisible;
	}

	// 交换接口
	public interface ClipTrimListener {
		public void onClipMoved(ClipTrimAdapter adapter, int item1, int item2);

		public void onItemClicked(int position);
	}
}
