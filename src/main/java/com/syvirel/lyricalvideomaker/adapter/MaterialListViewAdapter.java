/*
 * Shows store materials in a two-column grid, recycling tile views through a MaterialViewHolder
 * kept as each view's tag. Each tile's state comes from the app-wide material state map, keyed by
 * the material id as a string. Tapping a card in state 0 or 4 looks up the installed record for
 * its version and posts message 1 to the handler. The handler builds a download task through
 * downloadMaterial and marks the row as state 1. In pick mode 1, the state icon returns the
 * material id to the calling Activity and finishes it, and items with volume 1 are routed to
 * bindAdViews instead of the card.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadUtils;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.DisplayUtil;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.ImageOptionsFactory;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.SuperHeaderGridview;
import com.syvirel.lyricalvideomaker.view.ProgressPieView;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * One onClick serves every tile, routed by view id, with the row's data recovered from view tags.
 */
public class MaterialListViewAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<Object> materials;
    private LayoutInflater inflater;
    private Context context;
    private SuperHeaderGridview gridView;
    private DisplayImageOptions imageOptions;
    /**
     * fromPush only decides whether a successful download also logs a push-origin line.
     */
    private Boolean fromPush = false;
    /**
     * pickMode 0 shows the finish icon on tiles, and any other value shows the add icon. Only 1
     * makes the state icon return an id to the caller.
     */
    private int pickMode;

    /**
     * The inflater falls back from the given one to the dialog context and then to the application
     * instance. downloadUrl is the material server URL plus the downMaterialItem& prefix, to which
     * downloadMaterial appends its query parameters.
     */
    public MaterialListViewAdapter(LayoutInflater parent, Context dialogContext, SuperHeaderGridview gridView, Boolean fromPush, int pickMode) {
        this.context = dialogContext;
        this.gridView = gridView;
        if (parent != null) {
            this.inflater = parent;
        } else if (dialogContext != null) {
            this.inflater = LayoutInflater.from(dialogContext);
        } else {
            this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
        }
        this.materials = new ArrayList();
        this.imageOptions = ImageOptionsFactory.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        this.downloadUrl = ConfigServer.getMaterialUrl() + "downMaterialItem&";
        this.fromPush = fromPush;
        this.pickMode = pickMode;
    }

    /**
     * Appends to the current list instead of replacing it. Null or empty input is ignored without
     * a refresh, and pNotify false lets the caller add several pages before one refresh.
     */
    public void setList2(ArrayList<MusicMaterial> pData, boolean pNotify) {
        if (pData != null && pData.size() > 0) {
            this.materials.addAll(pData);
            DebugLog.logInfo("MaterialListViewAdapter", "setList() materialLst.size()" + this.materials.size());
            if (pNotify) {
                super.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does not notify the grid, so the caller must refresh or add new data afterwards.
     */
    public void clear() {
        this.materials.clear();
    }

    @Override
    public int getCount() {
        if (this.materials != null) {
            return this.materials.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return this.materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    private MaterialViewHolder currentHolder;
    private String downloadUrl;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items are stored as Object, so each one is cast here; a non-MusicMaterial entry would
        // throw.
        MusicMaterial material = (MusicMaterial) getItem(position);
        MaterialViewHolder holder;
        // Lookup, listener wiring and sizing happen only when a view is first inflated; recycled
        // views get their holder back from the tag.
        if (convertView == null) {
            holder = new MaterialViewHolder();
            convertView = this.inflater.inflate(R.layout.material_theme_fx_listview_item, parent, false);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
            holder.cardView = (CardView) convertView.findViewById(R.id.fl_material_material_item);
            holder.materialLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
            holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.ad_rl_material_material_item);
            holder.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
            holder.adPreviewLayout = (FrameLayout) convertView.findViewById(R.id.ad_fl_preview_material_item);
            holder.cardView.setOnClickListener(this);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
            holder.adCoverImage = (ImageView) convertView.findViewById(R.id.ad_iv_cover_material_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
            holder.adNameText = (TextView) convertView.findViewById(R.id.ad_tv_name_material_item);
            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            // The download button, preview button and progress view are hidden here, and the
            // binding below never shows them again.
            holder.downloadButton.setVisibility(View.GONE);
            holder.downloadStateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
            holder.downloadStateIcon.setOnClickListener(this);
            holder.adDownloadIcon = (ImageView) convertView.findViewById(R.id.iv_download_ad_material_item);

            holder.previewButton = (Button) convertView.findViewById(R.id.btn_preview_material_item);
            holder.previewButton.setVisibility(View.GONE);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
            holder.progressView = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
            holder.progressView.setShowImage(false);
            holder.progressView.setVisibility(View.GONE);

            // Same sizing as the emoji grid: for example, with a 1080px screen and 90px for 30dp,
            // w = 495 and the cover is 495 * 35 / 47 = 368 pixels square.
            int w = (VideoEditorApplication.getScreenWidth(this.context, true) - DisplayUtil.dpToPx(this.context, 30.0f)) / 2;
            int textHeight = this.context.getResources().getInteger(R.integer.material_grid_text_height);
            int h = w + DisplayUtil.dpToPx(this.context, textHeight);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(w, h);
            holder.itemLayout.setLayoutParams(layoutParams);
            int margin = DisplayUtil.dpToPx(this.context, this.context.getResources().getInteger(R.integer.material_grid_margin2));
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(w - 2 * margin, w - 2 * margin);
            holder.previewLayout.setLayoutParams(rlParams);
            // One params object is shared by both preview frames, so the ad preview and the card
            // preview are always the same size.
            holder.adPreviewLayout.setLayoutParams(rlParams);
            FrameLayout.LayoutParams bitmapParams = new FrameLayout.LayoutParams(w * 35 / 47, w * 35 / 47);
            bitmapParams.gravity = Gravity.CENTER;
            holder.coverImage.setLayoutParams(bitmapParams);

            holder.adTitleText = (TextView) convertView.findViewById(R.id.tv_ad_material_name);
            convertView.setTag(holder);
        } else {
            holder = (MaterialViewHolder) convertView.getTag();
        }

        if (material == null) {
            return convertView;
        }
        // Volume 1 marks an ad row: the card is hidden and the ad views go to bindAdViews, and the
        // holder's material, position and tags are left unchanged.
        if (material.getVolume() == 1) {
            holder.cardView.setVisibility(View.GONE);
            this.bindAdViews(holder.adLayout, holder.adCoverImage, holder.adTitleText, holder.adNameText);
            return convertView;
        }

        holder.cardView.setVisibility(View.VISIBLE);
        // A recycled view may last have shown an ad row, so the card is shown again and the ad
        // layout hidden.
        holder.adLayout.setVisibility(View.GONE);
        holder.nameText.setText(material.getFileName());
        holder.coverUrl = material.getThumbnail();
        // The rank 1 pro badge takes precedence over the new badge, which is shown for length 1.
        if (material.getRank() == 1) {
            holder.newIcon.setImageResource(R.drawable.bg_store_pro);
            holder.newIcon.setVisibility(View.VISIBLE);
        } else if (material.getLength() == 1) {
            holder.newIcon.setImageResource(R.drawable.bg_store_newtip);
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.GONE);
        }
        VideoEditorApplication.getInstance().displayImage(holder.coverUrl, holder.coverImage, this.imageOptions);
        holder.state = 0;

        int taskState = 0;
        // A missing entry for the id leaves taskState at 0, the state that a card tap acts on.
        if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId()) != null) {
            taskState = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId());
            DebugLog.logInfo("MaterialListViewAdapter", "not null   getMaterial_name" + material.getFileName() + ";   material_id" + material.getId() + ";  i" + taskState);
        } else {
            DebugLog.logInfo("MaterialListViewAdapter", "null   getMaterial_name" + material.getFileName() + ";   material_id" + material.getId() + ";  i0");
        }

        // Only state 3, and any unknown value (also stored as 3), shows the state icon. States 0
        // and 4 leave holder.state at a value that onClick accepts.
        switch (taskState) {
            case 0:
                DebugLog.logInfo("MaterialListViewAdapter", "case0   iv_new     holder.state = 0  itemposition为" + position);

                holder.downloadStateIcon.setVisibility(View.GONE);
                holder.state = 0;
                break;
            case 1:
                // A state-1 entry whose task is in state 6 leaves holder.state at 0, so a tap can
                // start a download again; otherwise the row is held at 1 and taps are ignored.
                if ((VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()) != null)
                        && (VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()).state == 6)) {
                    DebugLog.logInfo("MaterialListViewAdapter", "taskList state=6");
                    holder.downloadStateIcon.setVisibility(View.GONE);
                } else {
                    holder.downloadStateIcon.setVisibility(View.GONE);
                    holder.state = 1;
                }
                break;
            case 2:
                holder.state = 2;
                holder.downloadStateIcon.setVisibility(View.GONE);
                break;
            case 3:
                holder.state = 3;
                holder.downloadStateIcon.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.downloadStateIcon.setVisibility(View.GONE);
                holder.state = 4;
                break;
            case 5:
                DebugLog.logInfo("MaterialListViewAdapter", "case1  iv_pause     holder.state = 5  itemposition为" + position);

                holder.downloadStateIcon.setVisibility(View.GONE);

                holder.state = 5;
                break;
            default:
                DebugLog.logInfo("MaterialListViewAdapter", "default  View.GONE    holder.state = 3    itemposition为" + position);

                holder.state = 3;

                holder.downloadStateIcon.setVisibility(View.VISIBLE);

                break;
        }
        if (pickMode == 0) {
            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
        } else {
            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
        }


        // The holder is set as the tag of the card and the cover so that onClick can reach the
        // material. The state icon gets "play" plus the id, which onClick strips with
        // substring(4): id 123 gives "play123", which becomes "123".
        holder.material = material;
        holder.position = position;
        holder.cardView.setTag(holder);
        holder.coverImage.setTag(holder);
        holder.downloadStateIcon.setTag("play" + material.getId());
        convertView.setTag(holder);
        return convertView;
    }

    public void bindAdViews(View cardView, ImageView coverImageView, TextView adTitle, TextView adDescription) {


    }

    /**
     * The handler reads currentHolder when the message runs, which is the holder set by the most
     * recent card tap before it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    DebugLog.logInfo("MaterialListViewAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    DebugLog.logInfo("MaterialListViewAdapter", "holder1.state" + currentHolder.state);
                    // Only a successful prepareDownload sets state 1, which stops further taps on
                    // this row from starting a second download until the state map says otherwise
                    // on a rebind.
                    if (downloadMaterial(currentHolder.material, currentHolder.material.getFileName(),
                            currentHolder.state, msg.getData().getInt("oldVerCode", 0))) {
                        if (fromPush) {
                            DebugLog.logInfoWithContext("cxs", context,"MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        currentHolder.state = 1;
                    }
                    break;
            }
        }
    };

    /**
     * Holds both the card and ad views of one tile, plus the material, position and state used by
     * the click and download code.
     */
    public class MaterialViewHolder {
        public LinearLayout itemLayout;
        public RelativeLayout materialLayout;
        public RelativeLayout adLayout;
        public CardView cardView;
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
        public String coverUrl;
        public ProgressPieView progressView;
        public MusicMaterial material;
        public int state = 0;
        public int position;
        public boolean selected = false;
        private TextView adTitleText;
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            // A tap on a card not yet downloaded (or with an update) downloads it: message 1
            // hands the row to downloadMaterial, an update with the version it has.
            case R.id.fl_material_material_item:
                currentHolder = (MaterialViewHolder) paramView.getTag();
                // Only rows in state 0 or 4 start a download; taps on other states are ignored.
                if (currentHolder.state == 0 || currentHolder.state == 4) {
                    DownloadTask installed = VideoEditorApplication.getInstance().getDownloadManager().database
                            .findByMaterialId(currentHolder.material.getId());
                    Message download = handler.obtainMessage(1);
                    // The installed version goes into the message, or 0 when there is no database
                    // record, and becomes verCode in the request URL.
                    download.getData().putInt("oldVerCode", installed == null ? 0 : installed.materialVerCode);
                    handler.sendMessage(download);
                }
                break;
            case R.id.iv_download_state_material_item:
                // The cast requires the adapter's context to be an Activity; parseInt throws if
                // the tag after "play" is not numeric.
                if (pickMode == 1) {
                    String materialId = ((String) paramView.getTag()).substring(4);
                    Intent data = new Intent();
                    data.putExtra("apply_new_material_id", Integer.parseInt(materialId));
                    ((Activity) context).setResult(Activity.RESULT_OK, data);
                    ((Activity) context).finish();
                }
                break;
            default:
                break;
        }
    }

    private boolean downloadMaterial(MusicMaterial materialValue, String nameValue, int state, int oldVerCode) {
        // The URL is built from the language code, osType 1, the id and the old version, with
        // getCategory sent as newVerCode. For example, id 42, old version 0 and category 3 end in
        // materialId=42&verCode=0&newVerCode=3.
        String downUrl = this.downloadUrl + "lang=" + VideoEditorApplication.languageCode + "&osType="
                + "1" + "&materialId=" + materialValue.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + materialValue.getCategory();
        String savePath = StoragePaths.getMaterialSavePath();
        int sortIndex = materialValue.getSortIndex();
        // Sort index 5 (themes) is saved under the theme path, and every other sort index under
        // the material path.
        if (sortIndex == 5) {
            savePath = StoragePaths.getThemeSavePath();
        }
        String material_id = materialValue.getId() + "";
        String materialName = materialValue.getFileName();
        String materialIcon = materialValue.getThumbnail();

        int parent_id = materialValue.getId();
        int sort = materialValue.getSortIndex();
        int category = materialValue.getCategory();
        int duration = materialValue.getEndTime();
        double price = materialValue.getPrice();
        String description = materialValue.getDescription();
        String truename =  materialValue.getIcon();
        String bgimage = materialValue.getUrl();
        int not_free =  materialValue.getLength();
        String developer = materialValue.getSourcePath();
        int start_time = materialValue.getStartTime();
        Gson gson=new Gson();
        String tags = gson.toJson(materialValue.getTags());
        DebugLog.logInfo("MaterialListViewAdapter","itemList为"+tags);

        // A blank tags string shows a retry toast and returns false without creating a task.
        if ((tags != null) && (tags.trim().length() > 0)) {
            // The task's fields are filled from the material in the positional order the
            // DownloadTask constructor expects. The final argument is "supdate" only when state is
            // 4.
            DownloadTask downloadTask = new DownloadTask(0, "",
                    downUrl, savePath, material_id, 0, materialName, materialIcon, parent_id + "", materialValue.music_id, sort, oldVerCode,
                    category, price, description, truename, bgimage, not_free, developer, start_time, tags, duration, state, 1, null, null, null, state == 4 ? "supdate" : "");
            String[] result = DownloadUtils.prepareDownload(downloadTask,context);
            // Only a second result entry equal to "0" counts as success; any other value returns
            // false without a toast.
            if ((result[1] != null) && (result[1].equals("0"))) {
                return true;
            }
        } else {
            ResourceToastHelper.showResIdWithDuration(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
        }
        return false;
    }



}
