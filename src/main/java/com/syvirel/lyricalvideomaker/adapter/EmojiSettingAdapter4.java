/*
 * Shows a list of MusicMaterial entries as grid cells, each with a thumbnail, a file name and a
 * remove button, and deletes an entry after the user confirms. getView inflates a new cell on
 * every call and sizes it from the screen width. It can also hide the cell at holdPosition and
 * slide the cells on one side of it by offset, in the direction set by animationDirection. A
 * remove tap reads the row index from the button tag and calls confirmRemove. On confirmation,
 * that deletes the stored record on a background thread, posts an event with the position, drops
 * the row from the shared list and rebinds the grid.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.database2.ImageLoader;
import com.syvirel.lyricalvideomaker.event.EventCenter;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.DisplayUtil;
import com.syvirel.lyricalvideomaker.tool.EmptyMarker;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.ImageOptionsFactory;

import java.util.ArrayList;
import java.util.List;

public class EmojiSettingAdapter4 extends BaseAdapter {
    private LayoutInflater inflater;

    private DisplayImageOptions imageOptions;
    /**
     * This holds the caller's list by reference, so the removals in confirmRemove also shrink the
     * list the caller passed in.
     */
    private List<MusicMaterial> materials = null;
    private Context context;
    public ImageLoader cache;
    private int type;
    private MusicMaterial selectedItem = null;
    /**
     * Every remove button shares this listener and reads its row index from the tag set in
     * getView. A tap is ignored while an earlier confirm dialog is still showing, so fast taps do
     * not stack dialogs.
     */
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (int) view.getTag();
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                confirmRemove(index);

            }
        }
    };
    /**
     * This holds the dialog from the latest showConfirmDialog call and stays null until the first
     * remove tap.
     */
    private Dialog confirmDialog = null;
    private List<MusicMaterial> items = new ArrayList<MusicMaterial>();
    /**
     * This is a slide distance in pixels, because createSlideAnimation uses it as an ABSOLUTE toY.
     * It is negated for upward slides.
     */
    private int offset;
    private boolean showAnimation = true;
    private int animationDirection = -1;//0 down 1 up
    private int lastPosition = -1;
    /**
     * This is the row whose cell contents are hidden and around which neighbours slide. At -1 it
     * matches no row.
     */
    private int holdPosition = -1;
    private boolean useHoldAnimation = true;
    private boolean holdHidden = false;
    public EmptyMarker helper = new EmptyMarker() {
    };

    /**
     * The adapter builds its own ImageLoader and display options, with ic_load_bg as the
     * placeholder drawable.
     */
    public EmojiSettingAdapter4(Context context, List<MusicMaterial> materials, int type) {
        inflater = LayoutInflater.from(context);
        cache = new ImageLoader(context);
        this.materials = materials;
        this.context = context;
        this.type = type;
        imageOptions = ImageOptionsFactory.createOptions(R.drawable.ic_load_bg, true, true, true);
    }


    private void logAndClearCache() {
        DebugLog.logDebug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
        // The null check is needed because cache is public and can be reassigned from outside.
        if (cache != null)
            cache.clearCache();
    }

    public void clearCache() {
        logAndClearCache();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the framework never asks getItem or getView for a
        // position.
        if (materials != null) {
            return materials.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so every id after a removed row shifts down by one.
        return position;
    }

    @Override
    public View getView(int position, View arg1, ViewGroup arg2) {
        // arg1 is ignored, so each bind gets a newly inflated view. No hidden visibility or
        // running slide carries over from another row.
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.emoji_setting_item, null);
        holder.itemLayout = (LinearLayout) view
                .findViewById(R.id.ll_material_theme_fx_sticker_item);

        holder.cardView = (CardView) view
                .findViewById(R.id.fl_material_material_item);
        holder.materialLayout = (RelativeLayout) view
                .findViewById(R.id.rl_material_material_item);

        holder.previewLayout = (FrameLayout) view
                .findViewById(R.id.fl_preview_material_item);
        holder.iconView = (ImageView) view.findViewById(R.id.iv_material_icon);
        holder.removeButton = (Button) view.findViewById(R.id.btn_remove_emoji_setting_item);
        holder.nameView = (TextView) view.findViewById(R.id.tv_material_name);
        holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        int itemWidth = 0;
        // For example, with a 1080 px screen and 30 dp equal to 90 px, each cell is (1080 - 90) /
        // 2 = 495 px wide. The height adds the dp resource material_grid_text_height to that
        // width.
        itemWidth = (VideoEditorApplication.getScreenWidth(context, true) - DisplayUtil.dpToPx(context, 30)) / 2;
        int itemHeight = context.getResources().getInteger(R.integer.material_grid_text_height);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth + DisplayUtil.dpToPx(context, itemHeight));
        holder.itemLayout.setLayoutParams(layoutParams);

        int margin = DisplayUtil.dpToPx(context, context.getResources()
                .getInteger(R.integer.material_grid_margin2));
        // The preview is a square that is the cell width minus the margin on each side.
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(itemWidth - margin * 2,
                itemWidth - margin * 2);
        holder.previewLayout.setLayoutParams(previewParams);
        // The icon is 35/47 of the cell width using integer division, so 495 gives 17325 / 47 =
        // 368 px, centred in the preview.
        FrameLayout.LayoutParams iparams = new FrameLayout.LayoutParams(
                itemWidth * 35 / 47, itemWidth * 35 / 47);
        iparams.gravity = Gravity.CENTER;
        holder.iconView.setLayoutParams(iparams);
        if (useHoldAnimation) {
            DebugLog.logInfo("EmojiSettingAdapter", "position == " + position);
            DebugLog.logInfo("EmojiSettingAdapter", "holdPosition == " + holdPosition);
            // Only the contents are made invisible, so the cell still takes its slot in the grid.
            // Because views are never reused, the contents show again on the next bind once
            // holdPosition or holdHidden changes.
            if (position == holdPosition && !holdHidden) {
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.removeButton.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);

            }
            // Direction 1 moves the cells after holdPosition up by offset, and direction 0 moves
            // the cells before it down. For example, with holdPosition 3 and direction 1, rows 4,
            // 5 and onward slide up.
            if (animationDirection != -1) {


                if (animationDirection == 1) {
                    if (position > holdPosition) {
                        Animation a = createSlideAnimation(0, -offset);
                        view.startAnimation(a);
                    }
                } else if (animationDirection == 0 && position < holdPosition) {
                    Animation a = createSlideAnimation(0, offset);
                    view.startAnimation(a);
                }
            }

        }
        // A position past the end of the list leaves a laid-out cell with no name, image or click
        // handler.
        if (materials != null && materials.size() > position) {

            // selectedItem is overwritten on every bind, so it holds the most recently bound row
            // and not necessarily the tapped one. confirmRemove sets it from the tapped position.
            selectedItem = materials.get(position);
            holder.nameView.setText(selectedItem.getFileName());
            // The tag is the position at bind time. After a removal, notifyDataSetChanged rebinds
            // every cell, so the tags follow the new order.
            holder.removeButton.setTag(position);
            holder.removeButton.setOnClickListener(removeClickListener);
            VideoEditorApplication.getInstance().displayImage(selectedItem.getThumbnail(), holder.iconView, imageOptions);


        }
        return view;
    }


    /**
     * A new holder is made on each getView call and is not stored on the view. It only groups the
     * lookups for that one bind.
     */
    private class ViewHolder {
        public LinearLayout itemLayout;
        public RelativeLayout materialLayout;
        public CardView cardView;
        ImageView iconView;
        TextView nameView;
        public FrameLayout previewLayout;
        Button removeButton;

    }

    /**
     * The position is bounds-checked before use. The confirm message is picked by sort index, and
     * sort indexes with no branch get no matching resource text.
     */
    private void confirmRemove(final int position) {
        if (materials != null && position < materials.size()) {
            selectedItem = materials.get(position);
            // Capturing the item here lets the background task test the sort index of the row that
            // was tapped, because selectedItem is overwritten by later binds.
            final MusicMaterial removedItem = selectedItem;

            String alertMessage = "";
            if (selectedItem.getSortIndex() == 5) {
                alertMessage = context.getString(R.string.material_store_theme_remove_confirm);
            } else if (selectedItem.getSortIndex() == 10) {
                alertMessage = context.getString(R.string.material_store_fx_remove_confirm);
            } else if (selectedItem.getSortIndex() == 8) {

                alertMessage = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (selectedItem.getSortIndex() == 8) {

                alertMessage = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (selectedItem.getSortIndex() == 1) {
                alertMessage = context.getString(R.string.material_store_sticker_remove_confirm);
            }

            confirmDialog = DialogUtils.showConfirmDialog(context, alertMessage, false, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The id is read on the UI thread before materials.remove. After the removal,
                    // this index would point at the next item.
                    final int id = materials.get(position).getId();
                    // Delete the stored material in the background and notify listeners
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // Any exception from the delete or the event posting is only printed.
                            // The row is still removed from the list below, whether the delete
                            // worked or not.
                            try {
                                VideoEditorApplication.getInstance().getDownloadManager()
                                        .database.deleteByMaterialId(id);
                                VideoEditorApplication.getInstance().getMaterialStateMap().remove(id + "");
                                VideoEditorApplication.getInstance().getMaterialStateMap().remove(id + "");
                                if (removedItem.getSortIndex() == 5) {
                                    // The event code depends on the removed item's sort index, and
                                    // the position is sent along as the payload.
                                    EventCenter.getInstance().post(7, position);
                                } else {
                                    EventCenter.getInstance().post(2, position);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }
                        }
                    };
                    // The database work runs on its own thread, so the dialog click returns at
                    // once and the list updates without waiting.
                    new Thread(r).start();
                    // The bounds are checked again because the list may have changed between
                    // opening the dialog and confirming it.
                    if (position > -1 && position < materials.size()) {
                        materials.remove(position);

                    }

                    // Rebinding every cell shifts later rows up and gives their buttons new
                    // position tags.
                    notifyDataSetChanged();


                }
            });
        }

    }

    /**
     * X stays at 0 relative to the view, and Y moves to an absolute pixel value. With fillAfter,
     * the view stays at its end position after the 100 ms run. The AccelerateInterpolator set last
     * is the one in effect.
     */
    public Animation createSlideAnimation(int toX, int toY) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, toY);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        a.setFillAfter(true);
        a.setDuration(100);
        a.setInterpolator(new AccelerateInterpolator());
        return a;
    }


}
