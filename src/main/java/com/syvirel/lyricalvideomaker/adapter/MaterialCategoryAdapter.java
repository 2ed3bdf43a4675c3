/*
 * Builds the rows of a material category list from a list of category names and a parallel list of
 * icon resource ids. A name equal to "tips" gets a separate tips layout, which the caller fills
 * through a TipsViewInitializer. Every other name becomes a category row with its icon, a count
 * and, for several categories, a marker. The counts come from a string array read once in the
 * constructor, and the markers compare ConfigCounters values with version codes stored by
 * UserInfoPreferences.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.fileio.ConfigCounters;
import com.syvirel.lyricalvideomaker.util.ImageOptionsFactory;

import java.util.ArrayList;

public class MaterialCategoryAdapter extends BaseAdapter {
	/**
	 * Filled with the flipper and indicator views each time a tips row is freshly inflated.
	 */
	public class TipsHolder {
		public ViewFlipper flipper;
		public LinearLayout indicator;
	}

	/**
	 * Receives each newly inflated tips row so the caller can populate it; a reused tips row is
	 * not passed again.
	 */
	public interface TipsViewInitializer {
		void initView(View v);
	}

	private class CategoryHolder {
		public RelativeLayout root;
		public TextView name;
		public TextView count;
		public ImageView cover;
		public ImageView marker;
	}

	private LayoutInflater inflater;
	private ArrayList<String> items;
	/**
	 * Raw list read by the same index as items; each entry is cast to Integer and used as the
	 * cover's background resource, so it must hold an Integer at every category position.
	 */
	private ArrayList iconResIds;
	private DisplayImageOptions imageOptions;
	private Context context;

	private TipsViewInitializer tipsInitializer;
	/**
	 * Read once at construction, so later changes to the stored counts appear only in a new
	 * adapter; indexes 0 to 5 are read, so it needs at least six entries.
	 */
	private String[] counts;

	public MaterialCategoryAdapter(Context context, TipsViewInitializer initializer, ArrayList<String> items, ArrayList iconResIds) {
		super();
		this.context = context;
		this.items = items;
		this.iconResIds = iconResIds;
		this.inflater = LayoutInflater.from(context);
		this.imageOptions = ImageOptionsFactory.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);

		this.tipsInitializer = initializer;
		this.counts = UserInfoPreferences.getMaterialCount(context);
	}

	public int getCount() {
		// A null item list yields an empty list rather than an exception.
		return items == null ? 0 : items.size();
	}

	public String getItemAt(int index) {
		return items.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		return this.getItemAt(position);
	}

	public View getView(int position, View view, ViewGroup viewGroup) {
		View v = null;
		if (this.items.get(position).equals("tips")) {
			TipsHolder holder = null;
			// A tips row is never given a tag, so a recycled tips row has a null tag and is reused
			// here, while a recycled category row is discarded; position 0 is always inflated
			// again and passed to the initializer.
			if (view == null || position == 0 || view.getTag() instanceof CategoryHolder) {
				holder = new TipsHolder();
				v = inflater.inflate(R.layout.fragment_vs_contest_new_tips_item, null);
				holder.flipper = (ViewFlipper) v.findViewById(R.id.home_advFlipper);
				holder.indicator = (LinearLayout) v.findViewById(R.id.adv_ind);
				this.tipsInitializer.initView(v);
			} else {
				v = view;
			}
		} else {
			CategoryHolder holder = null;
			// Only a view tagged with a CategoryHolder is reused, so a recycled tips row, whose
			// tag is null, is replaced by a fresh category layout.
			if (view != null && view.getTag() instanceof CategoryHolder) {
				v = view;
				holder = (CategoryHolder) view.getTag();
			} else {
				holder = new CategoryHolder();
				v = inflater.inflate(R.layout.material_store_list_item, viewGroup, false);
				holder.root = (RelativeLayout) v.findViewById(R.id.rl_material_category_item_root);
				holder.name = (TextView) v.findViewById(R.id.tv_name_material_item);
				holder.count = (TextView) v.findViewById(R.id.tv_count_material_item);
				holder.cover = (ImageView) v.findViewById(R.id.iv_cover_material_item);
				holder.marker = (ImageView) v.findViewById(R.id.master_marker);
				v.setTag(holder);
			}
			holder.name.setText(items.get(position));
			// The row root carries its position as an Integer tag.
			holder.root.setTag(position);
			holder.cover.setBackgroundResource((Integer) iconResIds.get(position));

			// The marker flags a category whose server-side count is newer than the one last seen
			if (items.get(position).equals(context.getString(R.string.material_category_theme))) {
				int themeVerCode = UserInfoPreferences.getThemeVerCode(context);
				// For example, themeCount 5 against a stored code of 3 shows the marker, while
				// equal values hide it.
				if (ConfigCounters.themeCount > themeVerCode) {
					holder.marker.setVisibility(View.VISIBLE);
				} else {
					holder.marker.setVisibility(View.GONE);
				}
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText(counts[0]);

			} else if (items.get(position).equals(context.getString(R.string.toolbox_music))) {

				int musicVerCode = UserInfoPreferences.getMusicVerCode(context);
				if (ConfigCounters.musicCount > musicVerCode) {
					holder.marker.setVisibility(View.VISIBLE);
				} else {
					holder.marker.setVisibility(View.GONE);
				}
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText(counts[1]);

			} else if (items.get(position).equals(context.getString(R.string.editor_fx))) {

				int fxVerCode = UserInfoPreferences.getFxVerCode(context);
				if (ConfigCounters.fxCount > fxVerCode) {
					holder.marker.setVisibility(View.VISIBLE);
				} else {
					holder.marker.setVisibility(View.GONE);
				}
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText(counts[2]);
			} else if (items.get(position).equals(context.getString(R.string.config_text_toolbox_effect))) {

				int subtitleVerCode = UserInfoPreferences.getSubtitleVerCode(context);
				if (ConfigCounters.subtitleCount > subtitleVerCode) {
					holder.marker.setVisibility(View.VISIBLE);
				} else {
					holder.marker.setVisibility(View.GONE);
				}
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText(counts[3]);
			} else if (items.get(position).equals(context.getString(R.string.material_category_sticker))) {

				int stickerVerCode = UserInfoPreferences.getStickerVerCode(context);
				if (ConfigCounters.stickerCount > stickerVerCode) {
					holder.marker.setVisibility(View.VISIBLE);
				} else {
					holder.marker.setVisibility(View.GONE);
				}
				holder.count.setVisibility(View.VISIBLE);
				// The sticker count is read from the "material_update_info" preferences at each
				// bind instead of from counts, and shows 100 when the key is absent.
				SharedPreferences sp = VideoEditorApplication.getInstance().getSharedPreferences("material_update_info", Context.MODE_PRIVATE);
				int sc = sp.getInt(
						"stickerCount", 100);
				holder.count.setText(sc + "");
			} else if (items.get(position).equals(context.getString(R.string.material_category_audio))) {

				int soundVerCode = UserInfoPreferences.getSoundVerCode(context);
				if (ConfigCounters.soundCount > soundVerCode) {
					holder.marker.setVisibility(View.VISIBLE);
				} else {
					holder.marker.setVisibility(View.GONE);
				}
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText(counts[4]);
			} else if (items.get(position).equals(context.getString(R.string.material_category_font))) {

				// The font category sets no marker visibility and reads its count from index 5.
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText(counts[5]);
			} else if (items.get(position).equals(context.getString(R.string.config_text_toolbox_gip))) {

				holder.count.setVisibility(View.VISIBLE);
				// This category always shows the fixed text 999 and sets no marker.
				holder.count.setText("999");
			}
		}
		return v;
	}
}
