/*
 * Fills a strip of equal-width effect cells from TimelineItem records and lets type-0 downloadable
 * items be fetched by tapping their icon. getView binds each cell's icon, label, selection
 * highlight and optional marker. For downloadable items it then draws a download overlay that
 * follows a state number read from the application's shared material state map. A tap on such an
 * icon stores that cell's holder in the holder field and sets zoneUrl, then either re-queues an
 * existing DownloadTask through DownloadUtils.addTask or posts message 1 to the handler. The
 * handler calls downloadItem, which builds the request URL and a DownloadTask and passes them to
 * DownloadUtils.prepareDownload, so onClick must run first to set the fields downloadItem reads.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.model.TimelineItem;
import com.syvirel.lyricalvideomaker.database2.ImageLoader;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadUtils;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.ImageOptionsFactory;
import com.syvirel.lyricalvideomaker.util.TDevice;

import java.io.File;
import java.util.List;

import org.dradelor.videoeditor.database.ConfigServer;

public class SlidingFxAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Created only when the constructor's useImageLoader flag is true; while it is null, local
     * icon files are not loaded and cells show the placeholder drawable.
     */
    public ImageLoader imageLoader;
    private final Context context;
    private List<TimelineItem> items;
    private int type;
    /**
     * selectedId and selectedPosition are kept exclusive: each setter resets the other to -1, and
     * getView highlights a cell if either one matches.
     */
    private int selectedId = -1;
    private int selectedPosition = -1;
    /**
     * Never reassigned in this class, so selection highlighting stays enabled.
     */
    private boolean showMarker = true;
    private boolean showCount = false;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private DisplayImageOptions imageOptions;
    /**
     * The cell last tapped. onClick writes it and the handler reads it when message 1 is
     * processed, so it holds whatever was tapped most recently at that moment, not at posting
     * time.
     */
    private FxViewHolder holder;
    /**
     * Request prefix rebuilt on every tap in onClick; downloadItem appends the query parameters to
     * it.
     */
    private String zoneUrl = "";
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the adapter; message 1 starts a fresh download for the tapped cell.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Proceeds only with a tapped holder, its material and a data bundle; a
                    // missing oldVerCode key defaults to 0.
                    if (!(SlidingFxAdapter.this.holder == null || SlidingFxAdapter.this.holder.item == null || msg.getData() == null)) {
                        DebugLog.logInfo("SlidingFxAdapter", "holder1.state" + SlidingFxAdapter.this.holder.state);
                        // downloadItem returns true only when prepareDownload's second result is
                        // 0, and then the cell is marked as state 1 (downloading); the list is
                        // redrawn either way.
                        if (SlidingFxAdapter.this.downloadItem(SlidingFxAdapter.this.holder.item, SlidingFxAdapter.this.holder.item.getFileName(), SlidingFxAdapter.this.holder.state, msg.getData().getInt("oldVerCode", 0))) {
                            SlidingFxAdapter.this.holder.state = 1;
                        }
                        SlidingFxAdapter.this.notifyDataSetChanged();
                        break;
                    }
            }
        }
    };

    /**
     * One per inflated cell, kept in the cell's tag for recycling and in the icon's tag so onClick
     * can get it back from the tapped view.
     */
    public class FxViewHolder {
        public ImageView downIcon;
        public View downCover;
        public TextView progressText;
        public ImageView icon;
        public ImageView iconCircle;
        public ImageView iconCircleEdit;
        public ImageView marker;
        public ImageView lockIcon;
        public TextView text;
        public MusicMaterial item;
        /**
         * Mirrors the state number getView last drew for the cell; onClick chooses its action from
         * it.
         */
        public int state = 0;
    }

    /**
     * Delegates to getItemAt, so a null item list returns null here.
     */
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public SlidingFxAdapter(Context context, List<TimelineItem> items, boolean useImageLoader, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
        if (useImageLoader) {
            this.imageLoader = new ImageLoader(context);
        }
        // Each cell is one fifth of the screen width, so five cells fit across.
        this.itemLayoutParams = new RelativeLayout.LayoutParams(Math.round(VideoEditorApplication.getScreenWidth(context, true) / 5.0f), RelativeLayout.LayoutParams.MATCH_PARENT);
        this.imageOptions = ImageOptionsFactory.create(R.drawable.ic_load_bg, true, true, true);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.selectedId = -1;
        notifyDataSetChanged();
    }

    public void setSelectedId(int id) {
        this.selectedPosition = -1;
        this.selectedId = id;
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next bind; it does not call notifyDataSetChanged itself.
     */
    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public TimelineItem getItemAt(int position) {
        return this.items == null ? null : this.items.get(position);
    }

    public void setItems(List<TimelineItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FxViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new FxViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.conf_filter_slidingview_item, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.itemImage);
            viewHolder.iconCircle = (ImageView) convertView.findViewById(R.id.itemImage_circle);
            viewHolder.iconCircleEdit = (ImageView) convertView.findViewById(R.id.itemImage_circle_edit);
            viewHolder.marker = (ImageView) convertView.findViewById(R.id.iv_marker);
            viewHolder.text = (TextView) convertView.findViewById(R.id.itemText);
            viewHolder.downIcon = (ImageView) convertView.findViewById(R.id.itemDown);
            viewHolder.lockIcon = (ImageView) convertView.findViewById(R.id.itemLock);
            viewHolder.downCover = convertView.findViewById(R.id.view_down_cover);
            viewHolder.progressText = (TextView) convertView.findViewById(R.id.tv_process);
            ((LinearLayout) convertView.findViewById(R.id.ln_editor_effect_item)).setLayoutParams(this.itemLayoutParams);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FxViewHolder) convertView.getTag();
        }
        // Set on every bind so the icon's tag points at this holder, which onClick reads.
        viewHolder.icon.setTag(viewHolder);
        TimelineItem item = getItemAt(position);
        // Refreshed on every bind so a recycled cell acts on the material it now shows.
        viewHolder.item = item.getEffect();
        // Tags combine a fixed prefix with the item id, e.g. id 12 gives iv_down12, iv_lock12,
        // view_down_cover12 and tv_process12.
        viewHolder.downIcon.setTag("iv_down" + item.getId());
        viewHolder.lockIcon.setTag("iv_lock" + item.getId());
        viewHolder.downCover.setTag("view_down_cover" + item.getId());
        viewHolder.progressText.setTag("tv_process" + item.getId());
        // The marker is shown only at position 0, and only while the matching preference (theme
        // download for type 0, multi music for type 2) returns false; other types leave its
        // visibility as the recycled view had it.
        switch (this.type) {
            case 0:
                viewHolder.text.setTag(item);
                if (position != 0 || VideoEditorPrefs.getNewThemeDownload(this.context)) {
                    viewHolder.marker.setVisibility(View.INVISIBLE);
                    break;
                }
                viewHolder.marker.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (position != 0 || VideoEditorPrefs.getNewMultiMusic(this.context)) {
                    viewHolder.marker.setVisibility(View.INVISIBLE);
                    break;
                }
                viewHolder.marker.setVisibility(View.VISIBLE);
                break;
        }
        if (item.layer == 0) {
            if (item.title == null || !item.title.startsWith("http://")) {
                if (this.imageLoader != null) {
                    // Tries title plus icon.png, then title plus _icon.png, e.g. /sd/fx/a/ gives
                    // /sd/fx/a/icon.png and then /sd/fx/a/_icon.png; the placeholder is shown if
                    // neither exists.
                    File imageFile = new File(item.title + "icon.png");
                    if (!imageFile.exists()) {
                        imageFile = new File(item.title + "_icon.png");
                    }
                    if (imageFile.exists()) {
                        this.imageLoader.display(imageFile.getAbsolutePath(), viewHolder.icon, "hsview");
                    } else {
                        viewHolder.icon.setImageResource(R.drawable.ic_load_bg);
                    }
                } else {
                    viewHolder.icon.setImageResource(R.drawable.ic_load_bg);
                }
            } else {
                VideoEditorApplication.getInstance().displayImage(item.title, viewHolder.icon, this.imageOptions);
            }
        } else {
            viewHolder.icon.setImageResource(item.layer);
        }
        viewHolder.text.setText(item.path);
        viewHolder.iconCircleEdit.setVisibility(View.GONE);
        // Highlighted when the position or the id matches the selection. The edit circle is added
        // only when showCount is on and position is above 1, e.g. selected position 2 shows it and
        // selected position 1 does not.
        if (this.showMarker && (this.selectedPosition == position || this.selectedId == item.id)) {
            if (position > 1 && this.showCount) {
                viewHolder.iconCircleEdit.setVisibility(View.VISIBLE);
            }
            viewHolder.icon.setSelected(true);
            viewHolder.iconCircle.setSelected(true);
            viewHolder.text.setSelected(true);
        } else {
            viewHolder.icon.setSelected(false);
            viewHolder.iconCircle.setSelected(false);
            viewHolder.text.setSelected(false);
        }
        int state;
        // Download handling applies only to type 0 items with startTime 1. Type 0 items with
        // endTime 1 show the lock instead, and every other item hides all overlays and takes no
        // taps.
        if (this.type == 0 && item.startTime == 1) {
            viewHolder.downIcon.setVisibility(View.VISIBLE);
            viewHolder.lockIcon.setVisibility(View.GONE);
            viewHolder.downCover.setVisibility(View.VISIBLE);
            // Default before the switch; a branch that does not set holder.state leaves it at 0.
            viewHolder.state = 0;
            // Only these cells get a tap listener, so onClick only sees downloadable items.
            viewHolder.icon.setOnClickListener(this);
            // Looked up by the id as a string, e.g. id 7 uses key 7; an id with no entry counts as
            // 0.
            state = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId()) != null ? VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId()) : 0;
            // A finished download whose files are gone is reset so it can be downloaded again
            if (state == 3 && !item.title.startsWith("http://") && !FileUtils.exists(item.title + "config.json")) {
                // Drops the database record and removes a finished task from the task list before
                // the cell is drawn as state 0.
                VideoEditorApplication.getInstance().getDownloadManager().database.deleteByMaterialId(item.getId());
                DownloadTask task = VideoEditorApplication.getInstance().getTaskList().get("" + item.getId());
                if (task != null && task.state == 3) {
                    VideoEditorApplication.getInstance().getTaskList().remove("" + item.getId());
                }
                state = 0;
            }
            switch (state) {
                case 0:
                    viewHolder.downIcon.setVisibility(View.VISIBLE);
                    viewHolder.downCover.setVisibility(View.GONE);
                    viewHolder.progressText.setVisibility(View.GONE);
                    viewHolder.state = 0;
                    break;
                case 1:
                    // A task in state 6 is drawn like state 0 while holder.state stays 0, so the
                    // next tap takes onClick's re-queue branch for state-6 tasks.
                    if (VideoEditorApplication.getInstance().getTaskList().get("" + item.getId()) != null && VideoEditorApplication.getInstance().getTaskList().get("" + item.getId()).state == 6) {
                        DebugLog.logInfo("SlidingFxAdapter", "taskList state=6");
                        viewHolder.downIcon.setVisibility(View.VISIBLE);
                        viewHolder.downCover.setVisibility(View.GONE);
                        viewHolder.progressText.setVisibility(View.GONE);
                        break;
                    }
                    viewHolder.state = 1;
                    viewHolder.progressText.setVisibility(View.VISIBLE);
                    viewHolder.downIcon.setVisibility(View.GONE);
                    viewHolder.downCover.setVisibility(View.VISIBLE);
                    DownloadTask task1 = VideoEditorApplication.getInstance().getTaskList().get("" + item.getId());
                    if (task1 != null) {
                        File file = new File(task1.sFilePath + File.separator + task1.sFileName);
                        // Progress in tenths of a percent, shown as whole percent
                        int progress = (int) Math.floor((float) (file.exists() ? file.length() : task1.downloadLength) / task1.fileSize * 1000.0f);
                        viewHolder.progressText.setText((progress / 10) + "%");
                        break;
                    }
                    // No task is in the list yet, so zero progress is shown.
                    viewHolder.progressText.setText("0%");
                    break;
                case 2:
                    DebugLog.logInfo("SlidingFxAdapter", "case1   View.GONE holder.state = 2  itemposition为" + position);
                    // Shows the cover and progress text without updating the percentage.
                    viewHolder.state = 2;
                    viewHolder.downIcon.setVisibility(View.GONE);
                    viewHolder.downCover.setVisibility(View.VISIBLE);
                    viewHolder.progressText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // Finished: overlays are cleared and startTime is set to 0 on both the item
                    // and the list entry, so later binds skip the download branch; tapping the
                    // icon does nothing.
                    viewHolder.state = 3;
                    viewHolder.downIcon.setVisibility(View.GONE);
                    viewHolder.downCover.setVisibility(View.GONE);
                    viewHolder.progressText.setVisibility(View.GONE);
                    item.startTime = 0;
                    this.items.get(position).startTime = 0;
                    viewHolder.icon.setOnClickListener(null);
                    break;
                case 4:
                    // Only records state 4; the download icon and cover set before the switch stay
                    // visible, and a tap re-downloads using the stored version code.
                    viewHolder.state = 4;
                    break;
                case 5:
                    // Shows the download icon; a tap re-queues the existing task from the task
                    // list.
                    viewHolder.state = 5;
                    viewHolder.downIcon.setVisibility(View.VISIBLE);
                    viewHolder.downCover.setVisibility(View.GONE);
                    viewHolder.progressText.setVisibility(View.GONE);
                    break;
                default:
                    // Any other number is drawn with the download icon but recorded as state 3, so
                    // a tap starts nothing.
                    DebugLog.logInfo("SlidingFxAdapter", "default  View.GONE    holder.state = 3    itemposition为" + position);
                    viewHolder.state = 3;
                    viewHolder.downIcon.setVisibility(View.VISIBLE);
                    viewHolder.downCover.setVisibility(View.GONE);
                    viewHolder.progressText.setVisibility(View.GONE);
                    break;
            }
        } else if (this.type == 0 && item.endTime == 1) {
            // Locked item: only the lock icon shows and taps are ignored.
            viewHolder.icon.setOnClickListener(null);
            viewHolder.downCover.setVisibility(View.GONE);
            viewHolder.downIcon.setVisibility(View.GONE);
            viewHolder.lockIcon.setVisibility(View.VISIBLE);
            viewHolder.progressText.setVisibility(View.GONE);
        } else {
            viewHolder.icon.setOnClickListener(null);
            viewHolder.downIcon.setVisibility(View.GONE);
            viewHolder.lockIcon.setVisibility(View.GONE);
            viewHolder.downCover.setVisibility(View.GONE);
            viewHolder.progressText.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void onClick(View v) {
        // Only the icon view id is handled, since the listener is attached to icons alone.
        switch (v.getId()) {
            case R.id.itemImage:
                this.holder = (FxViewHolder) v.getTag();
                if (this.holder != null && this.holder.item != null) {
                    this.zoneUrl = ConfigServer.getZoneUrl() + "/themeClient/downloadMaterial.htm?";
                    if (VideoEditorApplication.getInstance().getTaskList().get("" + this.holder.item.getId()) != null) {
                        DebugLog.logInfo("SlidingFxAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().getTaskList().get("" + this.holder.item.getId()).state);
                    }
                    // An existing task in state 6 is re-queued in place unless holder.state is 3.
                    // The map entry for task2.materialID becomes 1, the task is added again, and
                    // the cell shows its current progress, e.g. 455 per mille as 45%.
                    if (VideoEditorApplication.getInstance().getTaskList().get("" + this.holder.item.getId()) != null && VideoEditorApplication.getInstance().getTaskList().get("" + this.holder.item.getId()).state == 6 && this.holder.state != 3) {
                        DebugLog.logInfo("SlidingFxAdapter", "holder1.item.getId()" + this.holder.item.getId());
                        DebugLog.logInfo("SlidingFxAdapter", "holder1.state" + this.holder.state);
                        DebugLog.logInfo("SlidingFxAdapter", "state == 6");
                        if (TDevice.hasInternet(this.context)) {
                            DownloadTask task2 = VideoEditorApplication.getInstance().getTaskList().get("" + this.holder.item.getId());
                            VideoEditorApplication.getInstance().getMaterialStateMap().put(task2.materialID, 1);
                            DownloadUtils.addTask(task2, this.context);
                            this.holder.state = 1;
                            this.holder.progressText.setText((task2.getProgressPerMille() / 10) + "%");
                            this.holder.downIcon.setVisibility(View.GONE);
                            this.holder.downCover.setVisibility(View.VISIBLE);
                            break;
                        }
                        // Without a connection nothing is queued and a short network toast is
                        // shown.
                        ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        break;
                    }
                    // Fresh download: the cell shows 0% at once, and the request itself is built
                    // when the handler processes message 1 with version code 0.
                    if (this.holder.state == 0) {
                        if (TDevice.hasInternet(this.context)) {
                            if (this.holder.item != null) {
                                this.holder.downIcon.setVisibility(View.GONE);
                                this.holder.downCover.setVisibility(View.VISIBLE);
                                this.holder.progressText.setVisibility(View.VISIBLE);
                                this.holder.progressText.setText("0%");
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle b = new Bundle();
                                b.putInt("oldVerCode", 0);
                                msg.setData(b);
                                this.handler.sendMessage(msg);
                            }
                            break;
                        }
                        ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        break;
                    }
                    if (this.holder.state == 4) {
                        if (TDevice.hasInternet(this.context)) {
                            if (this.holder.item != null) {
                                this.holder.downIcon.setVisibility(View.GONE);
                                this.holder.downCover.setVisibility(View.VISIBLE);
                                this.holder.progressText.setVisibility(View.VISIBLE);
                                this.holder.progressText.setText("0%");
                                DebugLog.logInfo("SlidingFxAdapter", "holder1.item.getId()" + this.holder.item.getId());
                                // An existing record supplies the old version code sent as
                                // verCode; without one it stays 0.
                                DownloadTask downloadTask = VideoEditorApplication.getInstance().getDownloadManager().database.findByMaterialId(this.holder.item.getId());
                                int oldVerCode = 0;
                                if (downloadTask != null) {
                                    oldVerCode = downloadTask.materialVerCode;
                                }
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle b = new Bundle();
                                b.putInt("oldVerCode", oldVerCode);
                                msg.setData(b);
                                this.handler.sendMessage(msg);
                            }
                            break;
                        }
                        ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        break;
                    }
                    // Already downloading: only redraws so the progress text refreshes.
                    if (this.holder.state == 1) {
                        notifyDataSetChanged();
                        break;
                    }
                    // Re-queues a task already in the task list after marking it 1 in the state
                    // map; with no task, the tap does nothing.
                    if (this.holder.state == 5) {
                        if (TDevice.hasInternet(this.context)) {
                            if (VideoEditorApplication.getInstance().getTaskList().get("" + this.holder.item.getId()) != null) {
                                this.holder.state = 1;
                                DownloadTask task = VideoEditorApplication.getInstance().getTaskList().get("" + this.holder.item.getId());
                                this.holder.progressText.setVisibility(View.VISIBLE);
                                this.holder.progressText.setText((task.getProgressPerMille() / 10) + "%");
                                this.holder.downIcon.setVisibility(View.GONE);
                                this.holder.downCover.setVisibility(View.VISIBLE);
                                VideoEditorApplication.getInstance().getMaterialStateMap().put("" + this.holder.item.getId(), 1);
                                DownloadUtils.addTask(VideoEditorApplication.getInstance().getTaskList().get("" + this.holder.item.getId()), this.context);
                                notifyDataSetChanged();
                            }
                            break;
                        }
                        ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        break;
                    }
                    if (this.holder.state != 2 && this.holder.state == 3) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the download request for material and hands it to DownloadUtils.prepareDownload.
     * currId is the tapped cell's state, and the method returns true only when prepareDownload's
     * second result is 0.
     */
    private boolean downloadItem(MusicMaterial material, String path, int currId, int oldVerCode) {
        String musicDown = "1";
        // For a material with a positive music_id, isMusic becomes 0 only when a stored record
        // already has a music file path. A record with an empty path is deleted first, and in
        // every other case isMusic stays 1.
        if (material.music_id > 0) {
            DownloadTask task = VideoEditorApplication.getInstance().getDownloadManager().database.findByMaterialId(material.music_id);
            if (task != null) {
                if (TextUtils.isEmpty(task.getMusicFilePath())) {
                    VideoEditorApplication.getInstance().getDownloadManager().database.deleteByMaterialId(material.music_id);
                    musicDown = "1";
                } else {
                    musicDown = "0";
                }
            } else {
                musicDown = "1";
            }
        }
        // E.g. material id 42, old version 0, category 3 and isMusic 1 append
        // &materialId=42&verCode=0&newVerCode=3&isMusic=1, with lang and osType before them.
        String url = this.zoneUrl + "lang=" + VideoEditorApplication.language + "&osType=1" + "&materialId=" + material.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + material.getCategory() + "&isMusic=" + musicDown;
        // These values are passed by position into the DownloadTask constructor below, so their
        // order there must match.
        String toolbarName = material.getFileName();
        String newIconName = material.getThumbnail();
        int materialID = material.getId();
        int materialVerCode = material.getCategory();
        int materialType = material.getEndTime();
        int itemType = material.getSortIndex();
        double materialMaxVersion = material.getPrice();
        String materialDesc = material.getDescription();
        String materialDownloads = material.getIcon();
        String materialButton1Rate = material.getUrl();
        int materialVersion = material.getLength();
        String durationRate2 = material.getSourcePath();
        int customParam2 = material.getStartTime();
        // Gson renders a null tag list as the text null, which still passes the non-empty check
        // below.
        String flag = new Gson().toJson(material.getTags());
        DebugLog.logInfo("SlidingFxAdapter", "itemList为" + flag);
        if (flag != null && flag.trim().length() > 0) {
            // currId is passed twice, and a currId of 4 sets the last argument to supdate;
            // otherwise it is empty.
            DownloadTask task2 = new DownloadTask(0, "", url, StoragePaths.getMaterialDownloadPath(), "" + material.getId(), 0, toolbarName, newIconName, "" + materialID, material.music_id, materialType, oldVerCode, materialVerCode, materialMaxVersion, materialDesc, materialDownloads, materialButton1Rate, materialVersion, durationRate2, customParam2, flag, itemType, currId, 1, null, null, null, currId == 4 ? "supdate" : "");
            String[] downloadInfo = DownloadUtils.prepareDownload(task2, this.context);
            // Only a second result equal to 0 counts as success; anything else returns false and
            // leaves the holder's state unchanged.
            if (downloadInfo[1] != null && downloadInfo[1].equals("0")) {
                return true;
            }
        } else {
            // An empty tag text means no task is created and a retry toast is shown.
            ResourceToastHelper.showResIdWithDuration(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
        }
        return false;
    }

}
