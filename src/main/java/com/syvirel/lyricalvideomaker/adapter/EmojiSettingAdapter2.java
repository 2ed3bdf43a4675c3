/*
 * Backs a grid of material cells, each roughly half the usable screen width, showing a thumbnail,
 * a name and a remove button. getView builds each cell, applies styling by gridType, can hide or
 * slide cells around holdPosition, and stores the cell's position in the remove button's tag. A
 * tap goes through removeClickListener to showRemoveConfirm, which opens one confirmation dialog
 * at a time. On OK, a background thread deletes the database record, clears the state map entry
 * and posts an event, while the UI thread drops the item from materials and refreshes the grid.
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

public class EmojiSettingAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Within this class it is only used by clearCache; thumbnails shown in getView go through the
     * application's displayImage instead.
     */
    public ImageLoader cacheManager;
    private List<MusicMaterial> materials;
    private int gridType;
    /**
     * Built once in the constructor and shared by every thumbnail load in getView, with ic_load_bg
     * as the image resource passed to the factory.
     */
    private DisplayImageOptions gridImageOptions;
    /**
     * 当前素材
     */
    private MusicMaterial currentItem = null;
    /**
     * 移除监听
     */
    private View.OnClickListener removeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tag is the index set in getView when the cell was bound, so it refers to the
            // position at bind time.
            int position = (Integer) v.getTag();
            // Ignores the tap while a confirmation dialog is already showing, so rapid taps cannot
            // stack dialogs.
            if (null == confirmDialog || !confirmDialog.isShowing()) {
                showRemoveConfirm(position);
            }
        }
    };

    /**
     * 删除素材确定对话框
     */
    private Dialog confirmDialog = null;
    private List<MusicMaterial> pendingItems = new ArrayList<>();
    private boolean showFlag = true;


    /**
     * 滑动方向
     */
    private int slideDirection = -1;
    private int lastPosition = -1;

    /**
     * Index of the cell whose content getView hides while animationActive is true and holdHidden
     * is false; the default -1 matches no cell.
     */
    private int holdPosition = -1;

    /**
     * Pixel distance passed to createSlideAnimation. Cells after holdPosition move up by it when
     * slideDirection is 1, and cells before it move down when slideDirection is 0.
     */
    private int slideDistance;
    private boolean animationActive = true;

    private boolean holdHidden = false;

    public EmptyMarker defaultHelper = new EmptyMarker() {
    };

    public EmojiSettingAdapter2(Context context, List<MusicMaterial> materials, int gridType) {
        inflater = LayoutInflater.from(context);
        cacheManager = new ImageLoader(context);
        this.materials = materials;
        this.context = context;
        this.gridType = gridType;
        this.gridImageOptions = ImageOptionsFactory.buildOptions(R.drawable.ic_load_bg, true, true, true);
    }

    /**
     * Stores the given list reference and redraws; getCount treats a null list as empty.
     */
    public void setMaterials(List<MusicMaterial> materials) {
        this.materials = materials;
        notifyDataSetChanged();
    }

    /**
     * Empties whatever cacheManager holds; the public clear() delegates here.
     */
    private void clearCache() {
        DebugLog.logDebug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
        if (cacheManager != null) {
            cacheManager.clear();
        }
    }

    /**
     * 清理缓存
     */
    public void clear() {
        clearCache();
    }

    @Override
    public int getCount() {
        return this.materials != null ? this.materials.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A fresh cell is inflated on every call and convertView is not reused, so each styling
        // branch below starts from the layout's defaults and nothing carries over between
        // positions.
        EmojiViewHolder holder = new EmojiViewHolder();
        convertView = inflater.inflate(R.layout.emoji_setting_item, null);
        holder.container = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
        holder.cardLayout = (CardView) convertView.findViewById(R.id.fl_material_material_item);
        holder.materialLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
        holder.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
        holder.iconView = (ImageView) convertView.findViewById(R.id.iv_material_icon);

        // gridType 2, 3 and 5 each change the icon's scale type or background; any other value
        // keeps the layout's defaults.
        if (this.gridType == 2) {
            holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (this.gridType == 3) {
            holder.previewLayout.setBackgroundColor(context.getResources().getColor(R.color.material_store_grid_image_bg));
            holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (this.gridType == 5) {
            holder.previewLayout.setBackgroundColor(context.getResources().getColor(R.color.material_store_grid_image_bg));
            holder.iconView.setBackgroundColor(context.getResources().getColor(R.color.material_store_grid_image_bg));
        }
        holder.removeButton = (Button) convertView.findViewById(R.id.btn_remove_emoji_setting_item);
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_material_name);

        // Cell width is half of the screen width less 30dp. If getScreenWidth returns 1080 and
        // dpToPx(30) gives 90, the width is (1080 - 90) / 2 = 495 px, and the height adds
        // material_grid_text_height converted from dp.
        int containerWidth = (VideoEditorApplication.getScreenWidth(context, true) - DisplayUtil.dpToPx(context, 30.0F)) / 2;
        int containerHeightX = context.getResources().getInteger(R.integer.material_grid_text_height);
        AbsListView.LayoutParams linearParam = new AbsListView.LayoutParams(containerWidth, containerWidth + DisplayUtil.dpToPx(context, containerHeightX));
        holder.container.setLayoutParams(linearParam);

        int marginA = context.getResources().getInteger(R.integer.material_grid_margin2);
        // The margin resource is in dp. The preview square is the cell width minus this margin on
        // both sides, for example 495 - 2 * 24 = 447 px when marginB is 24.
        int marginB = DisplayUtil.dpToPx(context, marginA);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(containerWidth - marginB * 2, containerWidth - marginB * 2);
        holder.previewLayout.setLayoutParams(iconParams);
        if (this.gridType == 2) {
        } else if (this.gridType == 3) {
            // The icon is 35/47 of the cell width using integer division: for 495 px that is 17325
            // / 47 = 368 px, centred in the preview frame.
            FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(containerWidth * 35 / 47, containerWidth * 35 / 47);
            ivParams.gravity = Gravity.CENTER;
            holder.iconView.setLayoutParams(ivParams);
        } else if (this.gridType == 5) {
            FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(containerWidth * 35 / 47, containerWidth * 35 / 47);
            ivParams.gravity = Gravity.CENTER;
            holder.iconView.setLayoutParams(ivParams);
        }
        if (animationActive) {

            DebugLog.logInfo("EmojiSettingAdapter", "position == " + position);
            DebugLog.logInfo("EmojiSettingAdapter", "holdPosition == " + holdPosition);

            // The held cell keeps its size but hides its icon, button and name, leaving an empty
            // slot; setting holdHidden to true turns this off.
            if (position == holdPosition && !holdHidden) {
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.removeButton.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
            }

            // A slideDirection of -1 means no sliding. Otherwise each affected cell runs a 100 ms
            // animation that stays at its end point.
            if (slideDirection != -1) {
                if (slideDirection == 1) {
                    if (position > holdPosition) {
                        Animation slideIn = createSlideAnimation(0, -slideDistance);

                        convertView.startAnimation(slideIn);
                    }
                } else if (slideDirection == 0) {
                    if (position < holdPosition) {
                        Animation slideIn = createSlideAnimation(0, slideDistance);
                        convertView.startAnimation(slideIn);
                    }
                }
            }

        }

        // Guards against a position past the end of materials; such a cell is returned with its
        // layout but without a name, tag, listener or image.
        if (materials != null && materials.size() > position) {

            // currentItem ends up as the last item bound, not the one whose button was tapped;
            // showRemoveConfirm sets it from the tapped position.
            currentItem = materials.get(position);
            holder.nameView.setText(currentItem.getFileName());
            holder.removeButton.setTag(position);
            holder.removeButton.setOnClickListener(removeClickListener);
            VideoEditorApplication.getInstance().displayImage(currentItem.getThumbnail(), holder.iconView, gridImageOptions);
        }
        return convertView;
    }

    /**
     * 显示移除素材确认窗口
     *
     * @param position
     */
    private void showRemoveConfirm(final int position) {

        // Rechecks the index because the list may have shrunk since the cell was bound.
        if (this.materials != null && position < this.materials.size()) {
            currentItem = this.materials.get(position);
            final MusicMaterial removedItem = currentItem;
            String message = "";
            // Picks one of the remove-confirm strings by sortIndex; any value not matched leaves
            // the message empty.
            if (currentItem.getSortIndex() == 5) {
                message = context.getString(R.string.material_store_theme_remove_confirm);
            } else if (currentItem.getSortIndex() == 10) {
                message = context.getString(R.string.material_store_fx_remove_confirm);
            } else if (currentItem.getSortIndex() == 8) {
                message = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (currentItem.getSortIndex() == 8) {
                message = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (currentItem.getSortIndex() == 1) {
                message = context.getString(R.string.material_store_sticker_remove_confirm);
            }
            // Kept in confirmDialog so that removeClickListener can check whether it is still
            // showing.
            confirmDialog = DialogUtils.showTipDialogWithOk(context, message, false, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The id is read when OK is pressed, before the item is removed below, so it
                    // belongs to whatever item sits at that index at that moment.
                    final int material_id = materials.get(position).getId();
                    // The database and state map work runs off the UI thread, and any exception is
                    // printed and swallowed. The list removal below does not wait for this thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VideoEditorApplication.getInstance().getDownloadManager().database.deleteByMaterialId(material_id);

                                VideoEditorApplication.getInstance().getMaterialStateMap().remove(material_id + "");
                                VideoEditorApplication.getInstance().getMaterialStateMap().remove(material_id + "");
                                // Uses removedItem, captured before the dialog opened, rather than
                                // currentItem, which getView may have overwritten since. sortIndex
                                // 5 posts event 7 and every other value posts event 2, both with
                                // the position.
                                if (removedItem.getSortIndex() == 5) {
                                    EventCenter.getInstance().post(7, position);
                                } else {
                                    EventCenter.getInstance().post(2, position);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();
                    // The bounds check covers a list that changed while the dialog was open;
                    // notifyDataSetChanged runs either way.
                    if (position > -1 && position < materials.size())
                        materials.remove(position);
                    notifyDataSetChanged();

                }
            });

        }
    }

    /**
     * Groups one cell's views for a single getView call; it is never attached to the view as a
     * tag.
     */
    private class EmojiViewHolder {
        public LinearLayout container;
        public CardView cardLayout;
        public RelativeLayout materialLayout;
        public FrameLayout previewLayout;
        ImageView iconView;
        Button removeButton;
        TextView nameView;
    }

    /**
     * 设置滑动动画
     *
     * @param x
     * @param y
     */
    public Animation createSlideAnimation(int x, int y) {
        int deltaX = x;
        int deltaY = y;
        // The start point is the view's own position (0 relative to self) and the end is offset by
        // x and y absolute pixels; callers pass x = 0, so cells move only vertically.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, deltaX, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, deltaY);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        // fillAfter keeps the cell at its shifted position after the 100 ms run instead of
        // snapping back.
        anim.setFillAfter(true);

        anim.setDuration(100);
        anim.setInterpolator(new AccelerateInterpolator());

        return anim;

    }

}
