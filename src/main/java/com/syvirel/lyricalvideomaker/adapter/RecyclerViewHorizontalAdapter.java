package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.database2.ImageLoader;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadUtils;
import com.syvirel.lyricalvideomaker.model.TimelineItem;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.DisplayUtil;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.ImageOptionsFactory;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;

import java.io.File;
import java.util.List;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * Horizontal strip adapter for timeline items. Position 0 is always drawn as a larger 60x60 dp
 * tile with no title, and items of type 6 or 7 whose startTime is 1 show download state instead of
 * acting as plain clicks.
 */
public class RecyclerViewHorizontalAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<TimelineItem> items;
    public ImageLoader imageLoader;
    private DisplayImageOptions placeholderOptions;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private int itemType;
    private String downloadUrl = "";
    /**
     * selectedPosition and selectedId are mutually exclusive: each setter resets the other to -1,
     * and an item is highlighted when either one matches.
     */
    private int selectedPosition = -1;
    private int selectedId = -1;
    private boolean highlightEnabled = true;
    /**
     * Holder of the last download click. The handler reads it later, so a rebind between the click
     * and the message can point it at a different item.
     */
    private RecyclerViewHorizontalAdapter.ItemViewHolder selectedHolder;
    // Starts the download of the material held by the clicked holder.
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 1:
                    int isSuc;
                    if (selectedHolder != null && selectedHolder.item != null && msg.getData() != null) {
                        DebugLog.logInfo("RecyclerViewHorizontalAdapter", "holder1.state" + selectedHolder.state);
                        // The old version code is 0 for a fresh download, or the stored
                        // materialVerCode when an update is started from state 4.
                        isSuc = msg.getData().getInt("oldVerCode", 0);
                        if (downloadItem(selectedHolder.item, selectedHolder.item.getFileName(), selectedHolder.state, isSuc)) {
                            // Marks the holder as downloading only after addDownloadTask reports
                            // "0" in its second slot. Otherwise the state is left as it was, so
                            // the user can tap again.
                            selectedHolder.state = 1;
                        }

                        notifyDataSetChanged();
                    }
                default:
            }
        }
    };

    public RecyclerViewHorizontalAdapter(Context context, List<TimelineItem> items, boolean isImageLoader, int itemType) {
        this.context = context;
        this.items = items;
        this.itemType = itemType;
        placeholderOptions = ImageOptionsFactory.createOptions(R.drawable.ic_load_bg, true, true, true);
        if (isImageLoader) {
            this.imageLoader = new ImageLoader(context);
        }

        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void updateItems(List<TimelineItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents of the existing list in place rather than swapping the reference. If
     * that list is null, a non-empty newItems throws on addAll. An empty or null newItems clears
     * the list. The view is notified either way.
     */
    public void addItems(List<TimelineItem> newItems) {
        if (this.items != null) {
            this.items.clear();
        }

        if (newItems != null && newItems.size() > 0) {
            this.items.addAll(newItems);
        }
        notifyDataSetChanged();

    }

    public RecyclerViewHorizontalAdapter.ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.conf_text_subtitle_effect_slidingview_item, parent, false);
        RecyclerViewHorizontalAdapter.ItemViewHolder holder = new RecyclerViewHorizontalAdapter.ItemViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    /**
     * Binds one row. The views are tagged with string keys built from the item id, so other code
     * can look them up by tag. The itemView is tagged with the holder, which handleDownloadClick
     * reads back.
     */
    public void bindItem(RecyclerViewHorizontalAdapter.ItemViewHolder holder, int position) {
        TimelineItem timelineItem = this.items.get(position);
        holder.item = timelineItem.getEffect();
        holder.downloadIcon.setTag("iv_down" + timelineItem.getId());
        holder.lockIcon.setTag("iv_lock" + timelineItem.getId());
        holder.downloadCover.setTag("view_down_cover" + timelineItem.getId());
        holder.progressText.setTag("tv_process" + timelineItem.getId());
        holder.titleText.setTag(timelineItem);
        this.bindClickListener(holder, timelineItem);
        holder.itemImage.setTag(holder);
        holder.itemView.setTag(holder);
        // A layer of 0 means the image comes from title, either as an http URL or as a local path
        // prefix. Any other value is used directly as a drawable resource id.
        if (timelineItem.layer == 0) {
            if (timelineItem.title != null && timelineItem.title.startsWith("http://")) {
                VideoEditorApplication.getInstance().displayImage(timelineItem.title, holder.itemImage, this.placeholderOptions);
            } else if (this.imageLoader != null) {
                // Tries "<title>icon.png" first and then "<title>_icon.png". Title acts as a
                // directory or name prefix, so "/a/b/" gives "/a/b/icon.png".
                File fullPath = new File(timelineItem.title + "icon.png");
                if (!fullPath.exists()) {
                    fullPath = new File(timelineItem.title + "_icon.png");
                }

                if (fullPath.exists()) {
                    this.imageLoader.displayImage(fullPath.getAbsolutePath(), holder.itemImage, "hsview");
                } else if (this.itemType == 7) {
                    holder.itemImage.setImageResource(R.drawable.icon_fx_sound_default);
                } else {
                    holder.itemImage.setImageResource(R.drawable.icon__subtitle_effect_none);
                }
            } else if (this.itemType == 7) {
                holder.itemImage.setImageResource(R.drawable.icon_fx_sound_default);
            } else {
                holder.itemImage.setImageResource(R.drawable.icon__subtitle_effect_none);
            }
        } else {
            holder.itemImage.setImageResource(timelineItem.layer);
        }

        holder.titleText.setText(timelineItem.path);
        // The highlight is skipped entirely when highlightEnabled is false.
        if (this.highlightEnabled && (this.selectedPosition == position || this.selectedId == timelineItem.id)) {
            holder.itemLayout.setSelected(true);
            holder.titleText.setSelected(true);
        } else {
            holder.itemLayout.setSelected(false);
            holder.titleText.setSelected(false);
        }

        int currentVerCode;
        // This runs after the image step, so position 0 always ends up with the transparent image
        // and the download selector background, whatever its layer.
        if (position == 0) {
            holder.itemImage.setBackgroundResource(R.drawable.ic_text_style_download_selector);
            holder.itemImage.setImageResource(R.drawable.transparent_background);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 60.0F), DisplayUtil.dpToPx(this.context, 60.0F));
            holder.itemImage.setLayoutParams(params);
            holder.titleText.setVisibility(View.GONE);
            holder.itemLayout.setPadding(0, 0, 0, 0);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 60.0F), DisplayUtil.dpToPx(this.context, 39.5F));
            holder.itemImage.setLayoutParams(params);
            holder.itemImage.setBackgroundResource(R.color.bottom_pop_list_item_border_color);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.itemLayout.setPadding(DisplayUtil.dpToPx(this.context, 1.0F), DisplayUtil.dpToPx(this.context, 1.0F), DisplayUtil.dpToPx(this.context, 1.0F), DisplayUtil.dpToPx(this.context, 1.0F));
            if (this.itemType == 7) {
                holder.itemLayout.setBackgroundResource(R.drawable.effect_bg_fx_selector);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.effect_bg_subtitle_effect_selector);
            }
        }

        if ((this.itemType == 7 || this.itemType == 6) && timelineItem.startTime == 1) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setVisibility(View.GONE);
            holder.downloadCover.setVisibility(View.VISIBLE);
            holder.state = 0;
            int currentHandle = 0;
            // The material state map is keyed by the id as a string. When there is no entry, the
            // state stays 0, which means not downloaded.
            if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + timelineItem.getId()) != null) {
                currentHandle = currentVerCode = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + timelineItem.getId());
                // A state of 3 on a local material is only trusted if its config.json still
                // exists. If that file is gone, the DB row is deleted, a finished task (state 3)
                // is dropped from the task list, and the row falls back to downloadable.
                if (currentVerCode == 3 && !timelineItem.title.startsWith("http://")) {
                    currentHandle = 3;
                    if (!FileUtils.isFileExist(timelineItem.title + "config.json")) {
                        VideoEditorApplication.getInstance().getDownloadManager().database.deleteByMaterialId(timelineItem.getId());
                        DownloadTask task = VideoEditorApplication.getInstance().getTaskList().get("" + timelineItem.getId());
                        if (task != null && task.state == 3) {
                            VideoEditorApplication.getInstance().getTaskList().remove("" + timelineItem.getId());
                        }

                        currentHandle = 0;
                    }
                }
            }

            switch(currentHandle) {
                case 0:
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadCover.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                    holder.state = 0;
                    break;
                case 1:
                    // A task in state 6 is shown as downloadable again, with holder.state left at
                    // 0. The click handler then resumes that task rather than starting a new one.
                    if (VideoEditorApplication.getInstance().getTaskList().get("" + timelineItem.getId()) != null && VideoEditorApplication.getInstance().getTaskList().get("" + timelineItem.getId()).state == 6) {
                        DebugLog.logInfo("RecyclerViewHorizontalAdapter", "taskList state=6");
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.downloadCover.setVisibility(View.VISIBLE);
                        holder.progressText.setVisibility(View.GONE);
                    } else {
                        holder.state = 1;
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.downloadCover.setVisibility(View.VISIBLE);
                        DownloadTask task = VideoEditorApplication.getInstance().getTaskList().get("" + timelineItem.getId());
                        if (task != null) {
                            File tmpF = new File(task.sFilePath + File.separator + task.sFileName);
                            long downloadedLength = tmpF.exists() ? tmpF.length() : task.downloadLength;
                            // Progress is in whole percent, truncated toward zero: 512 of 1000
                            // bytes gives floor(512.0) / 10 = 51. A fileSize of 0 makes the float
                            // division infinite or NaN before the int cast.
                            int curr = (int)Math.floor((float)downloadedLength / task.fileSize * 1000.0F) / 10;
                            holder.progressText.setText(curr + "%");
                        } else {
                            holder.progressText.setText("0%");
                        }
                    }

                    // This returns rather than breaks, but it is already the last statement of the
                    // method, so the effect is the same.
                    return;
                case 2:
                    DebugLog.logInfo("RecyclerViewHorizontalAdapter", "case1   View.GONE holder.state = 2  itemposition为" + position);
                    holder.state = 2;
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadCover.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.state = 3;
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadCover.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    // Clears the download flag on the item so that later binds and clicks treat it
                    // as an ordinary item. The click listener is also removed until the next bind.
                    timelineItem.startTime = 0;
                    this.items.get(position).startTime = 0;
                    holder.itemView.setOnClickListener(null);
                    break;
                case 4:
                    holder.state = 4;
                    break;
                case 5:
                    holder.state = 5;
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadCover.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                    break;
                default:
                    DebugLog.logInfo("RecyclerViewHorizontalAdapter", "default  View.GONE    holder.state = 3    itemposition为" + position);
                    holder.state = 3;
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadCover.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
            }
        } else if (this.itemType == 0 && timelineItem.endTime == 1) {
            holder.downloadCover.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);
        } else {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.GONE);
            holder.downloadCover.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
        }

    }

    /**
     * No listener is attached when itemClickListener is null, so download rows also cannot be
     * tapped in that case.
     */
    protected void bindClickListener(final RecyclerViewHorizontalAdapter.ItemViewHolder holder, final TimelineItem item) {
        if (this.itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read at click time, not at bind time, so it stays
                    // correct after the list shifts.
                    int position = holder.getAdapterPosition();
                    if ((RecyclerViewHorizontalAdapter.this.itemType == 7 || RecyclerViewHorizontalAdapter.this.itemType == 6) && item.startTime == 1) {
                        RecyclerViewHorizontalAdapter.this.handleDownloadClick(v);
                    } else {
                        RecyclerViewHorizontalAdapter.this.itemClickListener.onItemClick(holder.itemView, position);
                    }

                }
            });
        }

    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.selectedId = -1;
        notifyDataSetChanged();
    }

    /**
     * Unlike setSelectedPosition, this does not refresh the view. The caller must notify for the
     * highlight to change.
     */
    public void setSelectedId(int id) {
        this.selectedPosition = -1;
        this.selectedId = id;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Dispatches on the clicked holder's state: 0 is a new download, 4 is an update with the
     * stored version code, 1 only refreshes, and 5 resumes a paused task. A task already in state
     * 6 is resumed unless the holder is in state 3.
     */
    private void handleDownloadClick(View v) {
        this.selectedHolder = (RecyclerViewHorizontalAdapter.ItemViewHolder)v.getTag();
        if (this.selectedHolder != null && this.selectedHolder.item != null) {
            if (this.itemType == 7) {
                this.downloadUrl = ConfigServer.getZoneUrl() + "/fxClient/downloadMaterial.htm?";
            } else if (this.itemType == 6) {
                this.downloadUrl = ConfigServer.getZoneUrl() + "/subtitleClient/downloadMaterial.htm?";
            }

            DownloadTask task;
            if (VideoEditorApplication.getInstance().getTaskList().get("" + this.selectedHolder.item.getId()) != null) {
                DebugLog.logInfo("RecyclerViewHorizontalAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().getTaskList().get("" + this.selectedHolder.item.getId()).state);
            }

            // The else branch below handles an existing task whose state is 6.
            if (VideoEditorApplication.getInstance().getTaskList().get("" + this.selectedHolder.item.getId()) == null || VideoEditorApplication.getInstance().getTaskList().get("" + this.selectedHolder.item.getId()).state != 6 || this.selectedHolder.state == 3) {
                if (this.selectedHolder.state == 0) {
                    if (NetworkUtil.isNetworkAvailable(this.context)) {
                        if (this.selectedHolder.item != null) {
                            this.selectedHolder.downloadIcon.setVisibility(View.GONE);
                            this.selectedHolder.downloadCover.setVisibility(View.VISIBLE);
                            this.selectedHolder.progressText.setVisibility(View.VISIBLE);
                            this.selectedHolder.progressText.setText("0%");
                            Message message = Message.obtain();
                            message.what = 1;
                            Bundle data = new Bundle();
                            data.putInt("oldVerCode", 0);
                            message.setData(data);
                            // The download start is posted through the handler instead of running
                            // inline, so the "0%" UI change above is applied first.
                            this.downloadHandler.sendMessage(message);
                        }
                    } else {
                        ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                } else if (this.selectedHolder.state == 4) {
                    if (NetworkUtil.isNetworkAvailable(this.context)) {
                        if (this.selectedHolder.item != null) {
                            this.selectedHolder.downloadIcon.setVisibility(View.GONE);
                            this.selectedHolder.downloadCover.setVisibility(View.VISIBLE);
                            this.selectedHolder.progressText.setVisibility(View.VISIBLE);
                            this.selectedHolder.progressText.setText("0%");
                            DebugLog.logInfo("RecyclerViewHorizontalAdapter", "holder1.item.getId()" + this.selectedHolder.item.getId());
                            int verCode = 0;
                            task = VideoEditorApplication.getInstance().getDownloadManager().database.findByMaterialId(this.selectedHolder.item.getId());
                            if (task != null) {
                                verCode = task.materialVerCode;
                            }

                            Message message = Message.obtain();
                            message.what = 1;
                            Bundle data = new Bundle();
                            data.putInt("oldVerCode", verCode);
                            message.setData(data);
                            this.downloadHandler.sendMessage(message);
                        }
                    } else {
                        ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                } else if (this.selectedHolder.state == 1) {
                    this.notifyDataSetChanged();
                } else if (this.selectedHolder.state == 5) {
                    if (NetworkUtil.isNetworkAvailable(this.context)) {
                        if (VideoEditorApplication.getInstance().getTaskList().get("" + this.selectedHolder.item.getId()) != null) {
                            this.selectedHolder.state = 1;
                            task = VideoEditorApplication.getInstance().getTaskList().get("" + this.selectedHolder.item.getId());
                            this.selectedHolder.progressText.setVisibility(View.VISIBLE);
                            // getProgressPerMille() / 10 turns per-mille into percent with integer
                            // division, so 987 becomes 98%.
                            this.selectedHolder.progressText.setText(task.getProgressPerMille() / 10 + "%");
                            this.selectedHolder.downloadIcon.setVisibility(View.VISIBLE);
                            this.selectedHolder.downloadCover.setVisibility(View.GONE);
                            VideoEditorApplication.getInstance().getMaterialStateMap().put("" + this.selectedHolder.item.getId(), 1);
                            DownloadUtils.addTask(VideoEditorApplication.getInstance().getTaskList().get("" + this.selectedHolder.item.getId()), this.context);
                            this.notifyDataSetChanged();
                        }
                    } else {
                        ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                } else if (this.selectedHolder.state != 2 && this.selectedHolder.state == 3) {
                    ;
                }

            } else {
                DebugLog.logInfo("RecyclerViewHorizontalAdapter", "holder1.item.getId()" + this.selectedHolder.item.getId());
                DebugLog.logInfo("RecyclerViewHorizontalAdapter", "holder1.state" + this.selectedHolder.state);
                DebugLog.logInfo("RecyclerViewHorizontalAdapter", "state == 6");
                if (NetworkUtil.isNetworkAvailable(this.context)) {
                    task = VideoEditorApplication.getInstance().getTaskList().get("" + this.selectedHolder.item.getId());
                    // This branch keys the state map by task.materialID, while the other branches
                    // use the string form of the item id.
                    VideoEditorApplication.getInstance().getMaterialStateMap().put(task.materialID, 1);
                    DownloadUtils.addTask(task, this.context);
                    this.selectedHolder.state = 1;
                    this.selectedHolder.progressText.setText(task.getProgressPerMille() / 10 + "%");
                    this.selectedHolder.downloadIcon.setVisibility(View.GONE);
                    this.selectedHolder.downloadCover.setVisibility(View.VISIBLE);
                } else {
                    ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }

            }
        }
    }

    /**
     * Builds the download query and queues a DownloadTask. It returns true only when DownloadUtils
     * reports "0" as the second result. Type 7 saves to the fx directory, type 6 to the subtitle
     * effect directory, and anything else defaults to fx.
     */
    private boolean downloadItem(MusicMaterial item, String locallyName, int holderState, int oldVerCode) {
        // downloadUrl must already have been set by handleDownloadClick. It ends with "?", so the
        // parameters are appended directly.
        String downloadURL = this.downloadUrl + "lang=" + VideoEditorApplication.language + "&osType=" + 1 + "&materialId=" + item.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + item.getCategory();
        String fileDirectory = StoragePaths.getFxDirectory();
        if (this.itemType == 7) {
            fileDirectory = StoragePaths.getFxDirectory();
        } else if (this.itemType == 6) {
            fileDirectory = StoragePaths.getSubtitleEffectDirectory();
        }

        String itemID = "" + item.getId();
        String itemName = item.getFileName();
        String itemPicURL = item.getThumbnail();
        int itemVerCode = item.getId();
        int itemNewVerCode = item.getSortIndex();
        int itemCategory = item.getCategory();
        int itemStartTime = item.getEndTime();
        double itemPrice = item.getPrice();
        String itemIntro = item.getDescription();
        String itemResURL = item.getIcon();
        String itemDownURL = item.getUrl();
        int itemDuration = item.getLength();
        String itemNurl = item.getSourcePath();
        int itemOrder = item.getStartTime();
        Gson gson = new Gson();
        String itemList = gson.toJson(item.getTags());
        DebugLog.logInfo("RecyclerViewHorizontalAdapter", "itemList为" + itemList);
        // Gson serializes a null tag list as "null", which is non-empty, so this check only
        // rejects blank output.
        if (itemList != null && itemList.trim().length() > 0) {
            // holderState 4 marks the task as "supdate", meaning an update of an already
            // downloaded material.
            DownloadTask readDownloadTask = new DownloadTask(0, "", downloadURL, fileDirectory, itemID, 0, itemName, itemPicURL, "" + itemVerCode, item.music_id, itemNewVerCode, oldVerCode, itemCategory, itemPrice, itemIntro, itemResURL, itemDownURL, itemDuration, itemNurl, itemOrder, itemList, itemStartTime, holderState, 1, null, null, null, holderState == 4 ? "supdate" : "");
            String[] resStr = DownloadUtils.prepareDownload(readDownloadTask, context);
            if (resStr[1] != null && resStr[1].equals("0")) {
                return true;
            }
        } else {
            ResourceToastHelper.showResIdWithDuration(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((RecyclerViewHorizontalAdapter.ItemViewHolder)holder, position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public int state = 0;
        public ImageView markerImage;
        public ImageView itemImage;
        public TextView titleText;
        public LinearLayout itemLayout;
        public ImageView downloadIcon;
        public ImageView lockIcon;
        public View downloadCover;
        public TextView progressText;
        public MusicMaterial item;

        /**
         * The scale type and background depend on itemType, read from the enclosing adapter at
         * construction. bindItem sets the background again for rows other than position 0.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (LinearLayout)itemView.findViewById(R.id.ll_item);
            this.itemImage = (ImageView)itemView.findViewById(R.id.itemImage);
            if (RecyclerViewHorizontalAdapter.this.itemType == 7) {
                this.itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
                this.itemLayout.setBackgroundResource(R.drawable.effect_bg_fx_selector);
            } else {
                this.itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                this.itemLayout.setBackgroundResource(R.drawable.effect_bg_subtitle_effect_selector);
            }

            this.markerImage = (ImageView)itemView.findViewById(R.id.iv_marker);
            this.titleText = (TextView)itemView.findViewById(R.id.itemText);
            this.downloadIcon = (ImageView)itemView.findViewById(R.id.itemDown);
            this.lockIcon = (ImageView)itemView.findViewById(R.id.itemLock);
            this.downloadCover = itemView.findViewById(R.id.view_down_cover);
            this.progressText = (TextView)itemView.findViewById(R.id.tv_process);
        }
    }
}
