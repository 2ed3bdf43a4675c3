/*
 * Drives a two-column grid of downloadable music materials, showing each item's cover, name, badge
 * and a download control that follows the item's entry in the application-wide material state map.
 * getView reads that map and the application's task list to choose one of several control layouts
 * and stores the chosen code in a ViewHolder. A tap on the download button saves the tapped holder
 * in the shared field holder1, then handleDownloadState branches on its code. It either shows the
 * pro dialog, posts a message whose handler calls downloadMaterial, or pauses or resumes a task
 * through DownloadUtils and the download manager. In mode 1, tapping the state icon returns the
 * material id to the hosting Activity.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.database.MaterialTextStyleDao;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadUtils;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.tool.DisplayUtil;
import com.syvirel.lyricalvideomaker.tool.LogUtil;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.ImageOptionsFactory;
import com.syvirel.lyricalvideomaker.util.MaterialLauncher;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.SuperHeaderGridview;
import com.syvirel.lyricalvideomaker.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * Acts both as the grid's data source and as the single click listener for every row's download
 * button and state icon, so onClick tells the two apart by view id.
 */
public class MaterialListAdapter extends BaseAdapter
        implements
        OnClickListener {


    /**
     * Tag  for LogCat output
     */
    private static final String LOG_TAG = "MaterialTextStyleListViewAdapter";

    /**
     * Fixed in the constructor and reused by every getView call that has to inflate a new row.
     */
    private LayoutInflater inflater;
    private Context context;

    private ArrayList<Object> materials;

    /**
     * Compared against 0 in getView to pick the finish icon or the add icon for finished items;
     * onClick compares it against 1 to decide whether the state icon returns a result to the
     * Activity.
     */
    private int mode;

    private DisplayImageOptions displayOptions;

    /**
     * Base download address ending in '?', so downloadMaterial can append its query pairs
     * directly.
     */
    private String downloadUrl;

    private SuperHeaderGridview gridView;


    private Dialog buyProDialog;
    /**
     * Boxed Boolean that the handler unboxes; a true value only adds an analytics event when a
     * download starts.
     */
    private Boolean fromPushMessage = false;

    /**
     * Receives saveStyle calls from onClick the first time a badged item's download button is
     * pressed.
     */
    private final MaterialTextStyleDao downloadListener;

    public void bindAdViews(View convertView, ImageView coverImage, TextView titleText, TextView paperText) {

    }

    /**
     * Construct an instance for the material grid
     */
    public MaterialListAdapter(LayoutInflater layoutInflater,
                               Context context, SuperHeaderGridview gridView,
                               Boolean fromPushMessage, int mode, MaterialTextStyleDao listener) {
        // Only stores its arguments and prepares the inflater, image options and download address;
        // the list stays empty until setList2 is called.
        this.context = context;
        this.gridView = gridView;
        this.mode = mode;
        // Falls back from the given inflater to one built from the context, and then to one built
        // from the application instance, so a null inflater and a null context still yield a
        // working inflater.
        if (layoutInflater != null)
            inflater = layoutInflater;
        else if (context != null)
            inflater = LayoutInflater.from(this.context);
        else
            inflater = LayoutInflater
                    .from(VideoEditorApplication.getInstance());
        materials = new ArrayList<Object>();


        // Options handed to the application's image loader for every cover, with ic_load_bg as the
        // placeholder drawable.
        this.displayOptions = ImageOptionsFactory.create(R.drawable.ic_load_bg,
                true, true, true);

        // Built once, so a zone URL that changes after construction is not picked up by this
        // adapter.
        downloadUrl = ConfigServer.getZoneUrl()
                + "/subtitleClient/downloadMaterial.htm?";
        this.fromPushMessage = fromPushMessage;
        downloadListener = listener;
    }

    /**
     * Set the list for the adapter
     *
     * @param materialLst list of the material
     */
    public void setList2(ArrayList<MusicMaterial> materialLst, boolean update) {

        // Appends rather than replaces: calling it twice with the same list shows every item
        // twice, so call clear first to reload; a null or empty list changes nothing.
        if (materialLst != null && materialLst.size() > 0) {
            materials.addAll(materialLst);

            LogUtil.debug(LOG_TAG, "setList() materialLst.size()" + materials.size());
            // With update false the new rows appear only after a later notifyDataSetChanged, which
            // lets callers batch several appends.
            if (update)
                notifyDataSetChanged();
        }
    }

    /**
     * Clear the list
     */
    public void clear() {
        // Does not notify the grid, so the caller must refresh it or follow up with setList2(...,
        // true) before the grid redraws.
        materials.clear();
    }


    /**
     * Get the count of the material list
     *
     * @return materialLst's size
     */
    @Override
    public int getCount() {
        // materials is created in the constructor, so the zero branch only guards against a later
        // reassignment.
        if (materials != null) {
            return materials.size();
        } else {
            return 0;
        }
    }

    /**
     * Get the item by position
     *
     * @param position - position of item in materialLst
     * @return item at position
     */
    @Override
    public Object getItem(int position) {
        // ArrayList.get throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
        return materials.get(position);
    }


    /**
     * @return position
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across clear and setList2 calls.
        return position;
    }

    /**
     * Binds a material item to the row view.
     *
     * @return convertView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // The list is typed Object, but setList2 only adds MusicMaterial, so this cast holds for
        // every item added through it.
        MusicMaterial item = (MusicMaterial) getItem(position);
        ViewHolder holder;
        // Standard view recycling: a new row is inflated and measured once, and later calls reuse
        // it and fetch its holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.material_theme_fx_listview_item,
                    parent, false);

            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
            holder.cardLayout = (CardView) convertView.findViewById(R.id.fl_material_material_item);
            holder.materialLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
            holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.ad_rl_material_material_item);
            holder.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
            holder.adPreviewLayout = (FrameLayout) convertView.findViewById(R.id.ad_fl_preview_material_item);
            holder.coverImage = (ImageView) convertView
                    .findViewById(R.id.iv_cover_material_item);
            holder.adCoverImage = (ImageView) convertView.findViewById(R.id.ad_iv_cover_material_item);


            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
            holder.adNameText = (TextView) convertView.findViewById(R.id.ad_tv_name_material_item);

            holder.downloadButton = (Button) convertView
                    .findViewById(R.id.btn_download_material_item);
            holder.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The adapter itself is the listener; onClick reads the holder back from this button's
            // tag.
            holder.downloadButton
                    .setOnClickListener(this);
            holder.downloadStateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
            // Clicks on the state icon also reach onClick; there the tag set below as "play" plus
            // the id is parsed back.
            holder.downloadStateIcon.setOnClickListener(this);
            holder.adDownloadIcon = (ImageView) convertView.findViewById(R.id.iv_download_ad_material_item);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
            holder.progressPie = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
            holder.progressPie.setShowImage(false);
            holder.previewButton = (Button) convertView.findViewById(R.id.btn_preview_material_item);
            // The preview button is always hidden, even though its tag is still set to the
            // position further down.
            holder.previewButton.setVisibility(View.GONE);

            // Half the screen width after a 30 dp allowance, for two columns. For example, a 1080
            // px screen at density 3 gives (1080 - 90) / 2 = 495 px per cell.
            int width = (VideoEditorApplication.getScreenWidth(context, true) - DisplayUtil
                    .dpToPx(context, 30.0F)) / 2;
            int textHeight = (context.getResources().getInteger(R.integer.material_grid_text_height));
            // The cell is square plus a text strip whose height comes from the
            // material_grid_text_height resource, converted from dp to px.
            AbsListView.LayoutParams layoutParams2 = new AbsListView.LayoutParams(width, width + DisplayUtil
                    .dpToPx(context, textHeight));
            holder.itemLayout.setLayoutParams(layoutParams2);
            int margin2 = DisplayUtil.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));

            // The preview frames are square, inset by margin2 on each side; with width 495 and
            // margin2 of 15 px they are 465 px.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width - margin2 * 2, width - margin2 * 2);
            holder.previewLayout.setLayoutParams(layoutParams);
            holder.adPreviewLayout.setLayoutParams(layoutParams);
            // The cover takes 35/47 of the cell width in integer math: 495 * 35 / 47 = 17325 / 47
            // = 368 px, centred in the preview frame.
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(width * 35 / 47, width * 35 / 47);
            layoutParams1.gravity = Gravity.CENTER;
            holder.coverImage.setLayoutParams(layoutParams1);

            holder.adFrameLayout = (FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
            holder.adRootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            holder.adPromoImage = (ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
            holder.adTitleText = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
            holder.adPaperText = (TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
            holder.adActionButton = (Button) convertView.findViewById(R.id.btn_ad_action_material_item);
            holder.adMaterialNameText = (TextView) convertView.findViewById(R.id.tv_ad_material_name);

            // The holder is stored once here and fetched again on reuse; the lookups above
            // therefore run only for new rows.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        if (item != null) {
            // Items with volume 1 hide the material card and are passed to bindAdViews with the ad
            // row views; none of the holder's item, position or state fields are updated for them.
            if (item.getVolume() == 1) {
                holder.cardLayout.setVisibility(View.GONE);
                bindAdViews(holder.adLayout, holder.adCoverImage, holder.adMaterialNameText, holder.adNameText);
            } else {
                holder.cardLayout.setVisibility(View.VISIBLE);
                holder.adLayout.setVisibility(View.GONE);

                holder.nameText.setText(item.getFileName());
                holder.coverUrl = item.getThumbnail();

                // Rank 1 wins over the "new" flag: an item with rank 1 and length 1 shows only the
                // pro badge.
                if (item.getRank() == 1) {
                    holder.newIcon.setImageResource(R.drawable.bg_store_pro);
                    holder.newIcon.setVisibility(View.VISIBLE);
                } else if (item.getLength() == 1) {
                    holder.newIcon.setImageResource(R.drawable.bg_store_newtip);
                    holder.newIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newIcon.setVisibility(View.GONE);
                }

                // Cover loading goes through the application's image loader; coverUrl is kept on
                // the holder alongside it.
                VideoEditorApplication.getInstance().displayImage(holder.coverUrl,
                        holder.coverImage, displayOptions);


                // Reset before the switch so a recycled holder never keeps the previous item's
                // code; every case then assigns its own value except the task-state-6 branch,
                // which leaves it at 0.
                holder.state = 0;
                int state = 0;
                // The state map is keyed by the id as a string; a missing entry is treated as 0,
                // which shows the download icon.
                if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId()) != null) {
                    state = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId());
                    LogUtil.debug(LOG_TAG, "not null   getMaterial_name" + item.getFileName() + ";   material_id" + item.getId() + ";  i" + state);
                } else {
                    LogUtil.debug(LOG_TAG, "null   getMaterial_name" + item.getFileName() + ";   material_id" + item.getId() + ";  i0");
                }
                // Each case chooses which of the download button, state icon and progress pie are
                // visible and what the icon shows; onClick later branches on the holder.state
                // stored here.
                switch (state)
                {
                    case 0:
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                        holder.progressPie.setVisibility(View.GONE);
                        holder.state = 0;
                        break;
                    case 1:
                        // When the task list holds a task for this id in task state 6, the row
                        // shows the pause icon with no progress, and holder.state keeps the 0
                        // assigned above.
                        if (VideoEditorApplication.getInstance().getTaskList().get("" + item.getId()) != null) {
                            if (VideoEditorApplication.getInstance().getTaskList()
                                    .get("" + item.getId()).state == 6) {
                                LogUtil.debug(LOG_TAG, "taskList state=6");
                                holder.downloadButton.setVisibility(View.VISIBLE);
                                holder.downloadStateIcon.setVisibility(View.VISIBLE);
                                holder.progressPie.setVisibility(View.GONE);
                                holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                            } else {
                                holder.downloadButton.setVisibility(View.VISIBLE);
                                holder.downloadStateIcon.setVisibility(View.GONE);
                                holder.state = 1;
                                holder.progressPie
                                        .setVisibility(View.VISIBLE);

                                DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getTaskList()
                                        .get("" + item.getId());
                                if (siteInfoBean != null) {
                                    if (siteInfoBean.fileSize != 0) {
                                        int percent = 0;
                                        File file = new File(siteInfoBean.sFilePath
                                                + File.separator
                                                + siteInfoBean.sFileName);
                                        // Bytes already on disk are preferred; the task's
                                        // downloadLength is used only when the target file does
                                        // not exist yet.
                                        long percent3 = file.exists() ? file.length()
                                                : siteInfoBean.downloadLength;
                                        // Whole percent, rounded down. For example, 2,500 of 8,000
                                        // bytes gives 0.3125 * 1000 = 312.5, floored to 312, and
                                        // the integer division by 10 gives 31. The fileSize check
                                        // above avoids dividing by zero.
                                        percent = (int) Math.floor((float) percent3
                                                / siteInfoBean.fileSize * 1000f) / 10;
                                        holder.progressPie.setProgress(percent);
                                    } else {
                                        holder.progressPie.setProgress(0);
                                    }
                                } else {
                                    holder.progressPie.setProgress(0);
                                }
                            }
                        } else {
                            // With no task in the list the same progress layout is shown, and the
                            // lookup below finds nothing, so the pie starts at 0.
                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.downloadStateIcon.setVisibility(View.GONE);
                            holder.state = 1;
                            holder.progressPie
                                    .setVisibility(View.VISIBLE);

                            DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getTaskList()
                                    .get("" + item.getId());
                            if (siteInfoBean != null) {
                                if (siteInfoBean.fileSize != 0) {
                                    int percent = 0;
                                    File file = new File(siteInfoBean.sFilePath
                                            + File.separator
                                            + siteInfoBean.sFileName);
                                    long percent3 = file.exists() ? file.length()
                                            : siteInfoBean.downloadLength;
                                    percent = (int) Math.floor((float) percent3
                                            / siteInfoBean.fileSize * 1000f) / 10;
                                    holder.progressPie.setProgress(percent);
                                } else {
                                    holder.progressPie.setProgress(0);
                                }
                            } else {
                                holder.progressPie.setProgress(0);
                            }
                        }
                        break;
                    case 2:
                        LogUtil.debug(LOG_TAG, "case1   View.GONE holder.state = 2  itemposition为" + position);

                        // Code 2 hides the download button and shows the finish icon in mode 0 or
                        // the add icon otherwise; case 3 and the default case choose the same
                        // icons.
                        holder.state = 2;
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        if (mode == 0)
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
                        else
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                        holder.progressPie.setVisibility(View.GONE);
                        break;
                    case 3:
                        // Same layout as case 2, but the holder keeps code 3, which
                        // handleDownloadState ignores and which also blocks the task-state-6
                        // resume branch there.
                        holder.state = 3;
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);

                        if (mode == 0)
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
                        else
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.progressPie.setVisibility(View.GONE);

                        break;
                    case 4:
                        // Code 4 shows the download icon; a tap leads downloadMaterial to tag the
                        // new task with the extra "supdate" and to send the stored version code.
                        holder.state = 4;
                        holder.progressPie
                                .setVisibility(View.GONE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        // Code 5 shows the pause icon without progress; tapping it resumes the
                        // task in handleDownloadState.
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon
                                .setImageResource(R.drawable.ic_store_pause);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.state = 5;
                        holder.progressPie
                                .setVisibility(View.GONE);
                        break;
                    default:
                        // Any code outside 0 to 5 is shown and stored as 3, so handleDownloadState
                        // treats it like a finished item.
                        holder.progressPie
                                .setVisibility(View.GONE);
                        holder.state = 3;
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        if (mode == 0)
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
                        else
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                        break;
                }

                // The click handler works only from these holder fields, so they must be refreshed
                // on every bind or a recycled row would act on the item it showed before.
                holder.item = item;
                holder.position = position;
                holder.coverImage.setTag(holder);
                holder.previewButton.setTag(position);
                holder.downloadButton.setTag(holder);
                // onClick strips the first four characters, the length of "play", to get the
                // numeric id back, so this prefix and that substring(4) must change together.
                holder.downloadStateIcon.setTag("play" + item.getId());
                holder.newIcon.setTag("new_material" + item.getId());
                holder.progressPie.setTag("process" + item.getId());

                // Repeats the tag from row creation so the row keeps pointing at this holder.
                convertView.setTag(holder);
            }
        }
        return convertView;
    }


    /**
     * One per inflated row, shared by getView, onClick and the handler; besides view references it
     * carries the row's current state code, item and position.
     */
    public class ViewHolder {
        public LinearLayout itemLayout;
        public CardView cardLayout;
        public RelativeLayout materialLayout;
        public RelativeLayout adLayout;
        public FrameLayout previewLayout;
        public FrameLayout adPreviewLayout;

        public ImageView coverImage;
        public ImageView adCoverImage;

        public TextView nameText;
        public TextView adNameText;
        public Button downloadButton;
        public ImageView downloadStateIcon;
        public ImageView adDownloadIcon;
        public Button previewButton;
        public ImageView newIcon;
        public ProgressPieView progressPie;
        public FrameLayout adFrameLayout;
        public RelativeLayout adRootLayout;
        public ImageView adPromoImage;
        public TextView adTitleText;
        public TextView adPaperText;
        public Button adActionButton;
        private  TextView adMaterialNameText;
        /**
         * Mirrors the case chosen in getView and is changed in place by clicks and by the handler,
         * so the row reflects a tap before the next rebind.
         */
        public int state = 0;
        public int position;
        public MusicMaterial item;
        public String coverUrl;
    }


    /**
     * Handles the two clickable views in each row; any other id falls through and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_material_item: {

                // Stored in a field because handleDownloadState and the handler both read it; the
                // handler runs later, so it uses whatever holder the latest tap stored.
                holder1 = (ViewHolder) v.getTag();

                // A rank 1 item in code 0 or 4 opens the pro dialog and stops here when neither
                // unlock flag is set and the app is not the pro version. Codes 1 and 5 still pass,
                // so pause and resume keep working on locked items.
                if (!UserInfoPreferences.isMaterialUnlocked(context) && !UserInfoPreferences.isMaterialAdUnlocked(context) && holder1.item.getRank() == 1
                        && !VideoEditorApplication.isProVersion()
                        && (holder1.state == 0 || holder1.state == 4)) {


                    LogUtil.logEvent(
                            "cxs",
                            context,
                            "DOWNLOAD_THEME_CLICK_BUY_PRO");
                    buyProDialog = DialogUtils
                            .showProTipDialog(
                                    context,
                                    VideoEditorApplication.proTipType,
                                    holder1.item.getSortIndex());
                    buyProDialog.show();

                    return;
                }

                // Only logs analytics for unlocked pro material; it does not change what happens
                // next.
                if (UserInfoPreferences.isMaterialUnlocked(context) && holder1.item.getRank() == 1
                        && !VideoEditorApplication.isProVersion()) {
                    LogUtil.logEvent(
                            "cxs",
                            context,
                            "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                }

                // The first download click clears the badge, saves the item through the listener
                // and resets its "new" length to 0, as the list marks a saved style.
                if (holder1.newIcon.getVisibility() == View.VISIBLE) {
                    holder1.newIcon.setVisibility(View.GONE);
                    downloadListener.saveStyle(holder1.item);
                    holder1.item.setLength(0);
                }

                // Runs for every tap that gets past the pro gate, whatever the row's code.
                handleDownloadState();
            }
            break;
            case R.id.iv_download_state_material_item:
                if (mode == 1) {
                    // Only in mode 1 does the state icon return a result: the id is parsed from
                    // the "play" tag and returned with result code 11 under the extra
                    // apply_new_material_id, then the Activity finishes. The context must be an
                    // Activity here, or the cast throws. In mode 0 the tap is ignored.
                    int id = Integer.parseInt(((String) v.getTag()).substring(4));
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_material_id", id);
                    ((Activity) context).setResult(11, intent);
                    ((Activity) context).finish();
                }
                break;
        }

    }


    /**
     * Handler for handle url download
     */
    private Handler handler = new Handler() {
        // Created through the no-argument Handler constructor when the adapter is built, so
        // messages are processed on that thread's looper. The worker threads in
        // handleDownloadState only post here, and the download starts and the views change on that
        // thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    LogUtil.debug(LOG_TAG,
                            "msg.getData().getIntoldVerCode"
                                    + msg.getData().getInt("oldVerCode", 0));
                    LogUtil.debug(LOG_TAG,
                            "holder1.state" + holder1.state);
                    boolean isStartNotice = false;
                    // Uses holder1.state as it is when the message is handled, and the version
                    // code carried in the message: 0 for new downloads, the stored one for code 4.
                    isStartNotice = downloadMaterial(holder1.item, holder1.item.getFileName(), holder1.state, msg.getData().getInt("oldVerCode", 0));
                    // The row switches to a zero progress pie only when the downloader reported a
                    // start; otherwise it stays as it was.
                    if (isStartNotice) {
                        if (fromPushMessage) {
                            LogUtil.logEvent("cxs", context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        holder1.state = 1;
                        holder1.downloadStateIcon
                                .setVisibility(View.GONE);
                        holder1.progressPie.setVisibility(View.VISIBLE);
                        holder1.progressPie.setProgress(0);
                    }
                    break;
            }
        }
    };

    Dialog pendingDialog = null;


    /**
     * Builds the download task for the item and hands it to the downloader
     *
     * @param item
     * @param fileNames
     * @param state
     * @param oldVerCode
     * @return true if the download was started
     */
    private boolean downloadMaterial(MusicMaterial item, String fileNames,
                                     int state, int oldVerCode) {

        // Gathers the item's fields into a DownloadTask and hands it to
        // DownloadUtils.prepareDownload. It returns true only when the second element of the
        // returned array is "0".
        boolean isStartNotice = false;

        // For example, material 42 with oldVerCode 3 and category 5 yields downloadUrl followed by
        // lang=<languageCode>&osType=1&materialId=42&verCode=3&newVerCode=5; the category serves
        // as the new version code.
        String url = downloadUrl + "lang=" + VideoEditorApplication.languageCode + "&osType=1&materialId=" + item.getId()
                + "&verCode=" + oldVerCode + "&newVerCode=" + item.getCategory();
        String filePath = StoragePaths
                .getMaterialDir();

        // Items with sort index 5 are saved under the secondary material directory; all others go
        // to the main one.
        if (item.getSortIndex() == 5) {
            filePath = StoragePaths.getSecondaryMaterialDir();
        }


        String materialId = "" + item.getId();
        String name = item.getFileName();


        String thumbnail = item.getThumbnail();
        int id = item.getId();
        int sortIndex = item.getSortIndex();
        int category = item.getCategory();
        int endTime = (item).getEndTime();
        double price = item.getPrice();

        String description = item.getDescription();
        String icon = item.getIcon();
        String nativeUrl = item.getUrl();
        int length = item.getLength();

        String sourcePath = item.getSourcePath();
        int version = item.getCategory();

        // The tags are serialized to JSON and stored in the task; if the result is blank, no task
        // is built and a "download failed, try again" toast is shown.
        String itemList = new Gson().toJson(item.getTags());
        LogUtil.debug(LOG_TAG, "itemList为" + itemList);

        if (itemList != null && itemList.trim().length() > 0) {
            String extra = "";
            // Only code 4 marks the task with "supdate"; every other code leaves the extra empty.
            if (state == 4) {
                extra = "supdate";
            }

            DownloadTask bean = new DownloadTask(0, "", url, filePath, materialId, 0, name, thumbnail,
                    "" + id, item.music_id, sortIndex, oldVerCode, category, price, description, icon,
                    nativeUrl, length, sourcePath, version, itemList, endTime, state, 1, null, null, null,
                    extra);
            // The category is passed both as the category and as the version argument, matching
            // the newVerCode sent in the URL.
            String[] reStrings = DownloadUtils.prepareDownload(bean, context);
            // Checks for a null second element first, so a missing status counts as not started
            // without an exception.
            if (reStrings[1] != null && reStrings[1].equals("0")) {
                isStartNotice = true;
            }
        } else {
            ResourceToastHelper.showResIdWithDuration(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
        }
        return isStartNotice;
    }

    /**
     * Written by onClick and read by handleDownloadState and the handler; it is null until the
     * first download tap.
     */
    private ViewHolder holder1;

    /**
     * Dispatches the stored holder's tap on the task list entry and holder1.state; it must run
     * after onClick has set holder1.
     */
    private void handleDownloadState() {
        // An item whose start time is 1 opens the material launcher instead of downloading,
        // whatever its download state.
        if (holder1.item.getStartTime() == 1) {

            MaterialLauncher.open(context);
        } else {

            if (VideoEditorApplication.getInstance().getTaskList()
                    .get("" + holder1.item.getId()) != null) {
                LogUtil.debug(LOG_TAG,
                        "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state"
                                + VideoEditorApplication
                                .getInstance().getTaskList().get("" + holder1.item.getId())
                                .state);
            }

            // Checked before the code branches: a listed task in task state 6 is resumed directly,
            // unless the row holds code 3. That way a row reset to 0 by getView resumes its task
            // instead of starting a new download.
            if (VideoEditorApplication.getInstance().getTaskList()
                    .get("" + holder1.item.getId()) != null
                    && VideoEditorApplication.getInstance()
                    .getTaskList().get("" + holder1.item.getId()).state == 6
                    && holder1.state != 3) {
                LogUtil.debug(LOG_TAG,
                        "holder1.item.getId()" + holder1.item.getId());
                LogUtil.debug(LOG_TAG,
                        "holder1.state" + holder1.state);
                LogUtil.debug(LOG_TAG, "state == 6");

                if (NetworkUtil.isConnected(context)) {
                    DownloadTask siteInfoBean = VideoEditorApplication
                            .getInstance().getTaskList().get("" + holder1.item.getId());
                    // Marks the state map under the task's own materialID before queueing, so a
                    // rebind during the download already shows progress.
                    VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
                    DownloadUtils
                            .addTask(siteInfoBean, context);
                    holder1.state = 1;
                    holder1.downloadStateIcon
                            .setVisibility(View.GONE);
                    holder1.progressPie.setVisibility(View.VISIBLE);
                    holder1.progressPie.setProgress(siteInfoBean
                            .getProgressPercent());

                } else {

                    ResourceToastHelper
                            .showResIdWithDuration(
                                    R.string.network_connect_error,
                                    -1, Toast.LENGTH_SHORT);
                }

            } else if (holder1.state == 0) {// new

                // Code 0 posts a message with version code 0 to the handler, which calls
                // downloadMaterial; without a connection it only shows a toast.
                if (com.syvirel.lyricalvideomaker.util.NetworkUtil.isConnected(
                        context)) {


                    // The worker only builds and sends the message; all download work happens in
                    // the handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putInt("oldVerCode", 0);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();

                } else {

                    ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            } else if (holder1.state == 4) {

                if (NetworkUtil.isConnected(context)) {
                    LogUtil.debug(LOG_TAG,
                            "holder1.item.getId()"
                                    + holder1.item.getId());
                    // For an update, the earlier version code comes from the download manager's
                    // stored task for this material, and 0 is used when none is stored.
                    DownloadTask bean = VideoEditorApplication.getInstance().getDownloadManager().database
                            .findByMaterialId(holder1.item.getId());
                    int oldVerCode = 0;
                    if (bean != null) {
                        oldVerCode = bean.materialVerCode;
                    }

                    final int oldVerCode1 = oldVerCode;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putInt("oldVerCode", oldVerCode1);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();

                } else {

                    ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            } else if (holder1.state == 1) {
                LogUtil.debug(LOG_TAG,
                        "设置holder1.state = 5");
                LogUtil.debug(LOG_TAG,
                        "holder1.item.getId()" + holder1.item.getId());
                // A tap on a running row pauses it: the holder moves to code 5 with the pause
                // icon, the task is paused and the state map records 5, so a rebind shows the
                // same.
                holder1.state = 5;
                holder1.progressPie.setVisibility(View.GONE);

                holder1.downloadStateIcon.setVisibility(View.VISIBLE);
                holder1.downloadStateIcon
                        .setImageResource(R.drawable.ic_store_pause);

                DownloadTask siteInfoBean = VideoEditorApplication
                        .getInstance().getTaskList().get("" + holder1.item.getId());
                LogUtil.debug(LOG_TAG, "siteInfoBean" + siteInfoBean);

                if (siteInfoBean != null) {
                    LogUtil.debug(LOG_TAG,
                            "siteInfoBean.materialID " + siteInfoBean.materialID);
                    LogUtil.debug(LOG_TAG,
                            "siteInfoBean.state " + siteInfoBean.state);
                }

                VideoEditorApplication.getInstance().getDownloadManager()
                        .pauseTask(siteInfoBean);
                VideoEditorApplication.getInstance().getMaterialStateMap().put("" + holder1.item.getId(), 5);
            } else if (holder1.state == 5) {
                // Resuming from code 5 needs both a connection and a listed task; with a
                // connection but no task the tap changes nothing.
                if (NetworkUtil.isConnected(context)) {

                    if (VideoEditorApplication.getInstance().getTaskList()
                            .get("" + holder1.item.getId()) != null) {
                        holder1.state = 1;
                        DownloadTask siteInfoBean = VideoEditorApplication
                                .getInstance().getTaskList().get("" + holder1.item.getId());

                        holder1.downloadStateIcon
                                .setVisibility(View.GONE);
                        holder1.progressPie.setVisibility(View.VISIBLE);
                        holder1.progressPie.setProgress(siteInfoBean
                                .getProgressPercent());
                        VideoEditorApplication.getInstance().getMaterialStateMap().put("" + holder1.item.getId(), 1);
                        DownloadUtils
                                .addTask(siteInfoBean, context);

                    }
                } else {

                    ResourceToastHelper
                            .showResIdWithDuration(
                                    R.string.network_connect_error,
                                    -1, Toast.LENGTH_SHORT);

                }
            } else if (holder1.state == 2) {
                // Codes 2 and 3 start nothing here; reassigning 2 leaves the row as it is.
                holder1.state = 2;
            } else if (holder1.state == 3) {

            }
        }
    }


}
