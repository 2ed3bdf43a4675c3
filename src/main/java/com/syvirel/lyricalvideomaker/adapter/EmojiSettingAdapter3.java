/*
 * Backs a grid of downloaded materials, inflating a new tile for every position and sizing it from
 * half the screen width. Each tile's remove button carries its position as a tag. A tap opens a
 * confirm dialog whose text depends on the item's sort index. Confirming deletes the database
 * record and the app-wide state entries on a background thread, posts an event, then drops the
 * item from the list and refreshes. When animation is on, tiles before or after holdPosition can
 * slide depending on lastDirection. The list passed to the constructor or setItems is kept by
 * reference, so removals change the caller's list as well.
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
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.event.EventCenter;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.DisplayUtil;
import com.syvirel.lyricalvideomaker.tool.EmptyMarker;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.ImageOptionsFactory;

import java.util.ArrayList;
import java.util.List;

public class EmojiSettingAdapter3 extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private DisplayImageOptions imageOptions;
    private int mode;
    private List<MusicMaterial> items;
    public ImageLoader cacheManager;


    /**
     * Keeps the given list by reference rather than copying it, and builds the display options
     * once so that every tile shows ic_load_bg while its thumbnail loads.
     */
    public EmojiSettingAdapter3(Context context, List<MusicMaterial> data, int mode) {
        this.inflater = LayoutInflater.from(context);
        this.cacheManager = new ImageLoader(context);
        this.items = data;
        this.context = context;
        this.mode = mode;
        this.imageOptions = ImageOptionsFactory.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);

    }


    /**
     * Swaps in the new list and rebinds every tile; a null list makes getCount return 0, so
     * getView is never asked for a position.
     */
    public void setItems(List<MusicMaterial> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    /**
     * Clears the adapter's own ImageLoader; the null check matters because cacheManager is a
     * public field that other code can replace.
     */
    private void clearCache() {
        DebugLog.logDebug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
        if (this.cacheManager != null) {
                this.cacheManager.clear();
        }
    }

    public void clear() {
        clearCache();
    }


    @Override
    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int index) {
        // Has no null or range check; it relies on the grid asking only for positions below
        // getCount.
        return this.items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return (long) index;
    }

    private MusicMaterial currentMaterial = null;



    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {
        // The recycled view argument is ignored, so every call inflates a new tile and looks up
        // every child again; the holder is never stored as a tag.
        EmojiViewHolder localEmojiViewHolder = new EmojiViewHolder();
        View itemView = inflater.inflate(R.layout.emoji_setting_item, null);
        localEmojiViewHolder.itemLayout = ((LinearLayout) itemView.findViewById(R.id.ll_material_theme_fx_sticker_item));
        localEmojiViewHolder.cardView = ((CardView) itemView.findViewById(R.id.fl_material_material_item));
        localEmojiViewHolder.contentLayout = ((RelativeLayout) itemView.findViewById(R.id.rl_material_material_item));
        localEmojiViewHolder.previewLayout = ((FrameLayout) itemView.findViewById(R.id.fl_preview_material_item));
        localEmojiViewHolder.iconImage = ((ImageView) itemView.findViewById(R.id.iv_material_icon));
        localEmojiViewHolder.removeButton = ((Button) itemView.findViewById(R.id.btn_remove_emoji_setting_item));
        localEmojiViewHolder.nameText = ((TextView) itemView.findViewById(R.id.tv_material_name));

        Object localObject;
        // Tile width is half of the screen width less 30dp. For example, on a 1080px screen where
        // 30dp converts to 90px, the width is (1080 - 90) / 2 = 495, and the height adds
        // material_grid_text_height dp to that.
        int i1 = (VideoEditorApplication.getScreenWidth(this.context, true) - DisplayUtil.dpToPx(this.context, 30.0f)) / 2;
        int i2 = this.context.getResources().getInteger(R.integer.material_grid_text_height);
        localObject = new AbsListView.LayoutParams(i1, DisplayUtil.dpToPx(this.context, i2) + i1);
        localEmojiViewHolder.itemLayout.setLayoutParams((ViewGroup.LayoutParams) localObject);
        int i3 = DisplayUtil.dpToPx(this.context, this.context.getResources().getInteger(R.integer.material_grid_margin2));
        // The preview square is the tile width minus the margin on each side, so that it fits
        // inside the card.
        RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(i1 - i3 * 2, i1 - i3 * 2);
        localEmojiViewHolder.previewLayout.setLayoutParams(localLayoutParams1);
        // The icon is 35/47 of the tile width, using integer division: with a width of 495, 495 *
        // 35 / 47 = 368.
        FrameLayout.LayoutParams localLayoutParams2 = new FrameLayout.LayoutParams(i1 * 35 / 47, i1 * 35 / 47);
        localLayoutParams2.gravity = Gravity.CENTER;
        localEmojiViewHolder.iconImage.setLayoutParams(localLayoutParams2);

        if (this.animationEnabled) {
            DebugLog.logInfo("EmojiSettingAdapter", "position == " + position);
            DebugLog.logInfo("EmojiSettingAdapter", "holdPosition == " + this.holdPosition);


            // The tile at holdPosition is drawn as an empty slot, with its icon, button and name
            // invisible, unless holdFlag is set. A holdPosition of -1 matches no tile.
            if ((position == this.holdPosition) && (!this.holdFlag)) {
                localEmojiViewHolder.iconImage.setVisibility(View.INVISIBLE);
                localEmojiViewHolder.removeButton.setVisibility(View.INVISIBLE);
                localEmojiViewHolder.nameText.setVisibility(View.INVISIBLE);
            }

            // A lastDirection of -1 means no slide. A value of 1 moves every tile after
            // holdPosition by -slideOffset on Y, and 0 moves every tile before it by +slideOffset.
            if ((!(this.lastDirection == -1))) {
                if (this.lastDirection == 1) {
                    if (position > this.holdPosition) {
                        itemView.startAnimation(createSlideAnimation(0, -this.slideOffset));
                    }
                } else if (this.lastDirection == 0) {
                    if (position < this.holdPosition) {
                        itemView.startAnimation(createSlideAnimation(0, this.slideOffset));
                    }
                }
            }

        }

        // The size check keeps an out-of-range position from being bound after the list has
        // shrunk.
        if ((this.items != null) && (this.items.size() > position)) {
            // currentMaterial is overwritten on every bind, so it holds the last tile drawn, not
            // the tile that was clicked. showRemoveConfirm sets it to the tapped item first.
            this.currentMaterial = this.items.get(position);
            localEmojiViewHolder.nameText.setText(this.currentMaterial.getFileName());
            // The position tag is the only link back to the item when the button is tapped;
            // notifyDataSetChanged after a removal rebinds the tiles, so the tags match the
            // shifted positions again.
            localEmojiViewHolder.removeButton.setTag(Integer.valueOf(position));
            localEmojiViewHolder.removeButton.setOnClickListener(this.removeClickListener);
            VideoEditorApplication.getInstance().displayImage(currentMaterial.getThumbnail(), localEmojiViewHolder.iconImage, this.imageOptions);
        }
        return itemView;
    }

    private class EmojiViewHolder {

        ImageView iconImage;
        TextView nameText;
        Button removeButton;
        public LinearLayout itemLayout;
        public RelativeLayout contentLayout;
        public CardView cardView;
        public FrameLayout previewLayout;


    }

    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // While a confirm dialog is showing, further taps on any remove button are ignored.
            if ((EmojiSettingAdapter3.this.confirmDialog == null) || (!EmojiSettingAdapter3.this.confirmDialog.isShowing())) {
                EmojiSettingAdapter3.this.showRemoveConfirm(position);
            }

        }

    };

    private void showRemoveConfirm(final int position) {
        if ((items != null) && (position < items.size())) {
            // The tapped item at position decides the prompt text.
            this.currentMaterial = this.items.get(position);
            // The sort index picks the prompt: 5 is the theme text, 10 is fx, 8 is text style and
            // 1 is sticker. Any other value keeps the initial prompt.
            String confirm = "";
            if (currentMaterial.getSortIndex() == 5) {
                confirm = context.getString(R.string.material_store_theme_remove_confirm);
            } else if (currentMaterial.getSortIndex() == 10) {
                confirm = context.getString(R.string.material_store_fx_remove_confirm);
            } else if (currentMaterial.getSortIndex() == 8) {
                confirm = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (currentMaterial.getSortIndex() == 8) {
                confirm = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (currentMaterial.getSortIndex() == 1) {
                confirm = context.getString(R.string.material_store_sticker_remove_confirm);
            }



            // The dialog is stored in confirmDialog so that removeClickListener can tell whether
            // one is already open; the listener runs only when the user confirms.
            confirmDialog = DialogUtils.showSimpleTipDialog(context, confirm, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The id and sort index are read on the UI thread before the list entry is
                    // removed below, so the background thread handles the right record.
                    final int materialId = items.get(position).getId();
                    final int sortIndex = items.get(position).getSortIndex();
                    // The deletion runs off the UI thread. It removes the database row and the
                    // id-keyed entries in the material state map and the task list, which are the
                    // same string keys MaterialListViewAdapter reads. It then sends event 7 for
                    // themes (sort index 5), or event 2 otherwise, with the old position.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VideoEditorApplication.getInstance().getDownloadManager().database.deleteByMaterialId(materialId);

                                VideoEditorApplication.getInstance().getMaterialStateMap().remove("" + materialId);
                                VideoEditorApplication.getInstance().getTaskList().remove("" + materialId);
                                if (sortIndex == 5) {
                                    EventCenter.getInstance().sendEvent(7, Integer.valueOf(position));

                                } else {
                                    EventCenter.getInstance().sendEvent(2, Integer.valueOf(position));

                                }
                            } catch (Exception localException) {
                                // Any failure in the background work is printed and dropped; the
                                // list entry below is still removed.
                                localException.printStackTrace();
                            }
                        }
                    }).start();
                    // The removal does not wait for the thread, so the tile disappears at once
                    // even if the database delete later fails.
                    if ((position > -1) && (position < items.size())) {
                        items.remove(position);
                    }

                    notifyDataSetChanged();
                }

            });
        }
    }

    private Dialog confirmDialog = null;

    /**
     * Builds a slide that keeps X at 0 relative to the view and moves Y from 0 to paramInt2 pixels
     * (paramInt1 is the X end in pixels) over 100 ms. fillAfter leaves the tile at its end
     * position.
     */
    public Animation createSlideAnimation(int paramInt1, int paramInt2) {
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(1, 0.0F, 0, paramInt1, 1, 0.0F, 0, paramInt2);
        localTranslateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        localTranslateAnimation.setFillAfter(true);
        localTranslateAnimation.setDuration(100L);
        localTranslateAnimation.setInterpolator(new AccelerateInterpolator());
        return localTranslateAnimation;
    }

    private List<MusicMaterial> pendingItems = new ArrayList();

    /**
     * animationEnabled gates the hide and slide logic in getView. lastDirection and holdPosition
     * start at -1, which means no slide and no hidden tile.
     */
    private boolean animationEnabled = true;
    private int lastDirection = -1;
    private int lastPosition = -1;
    private int holdPosition = -1;
    private boolean holdEnabled = true;
    private boolean holdFlag = false;
    private int slideOffset;

    public EmptyMarker itemCallback = new EmptyMarker() {
    };



}
