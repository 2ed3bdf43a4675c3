/*
 * Grid adapter for GIPHY search results that shows each result's still image together with its
 * download state and controls. getView merges the state for each item from two places: the task
 * map passed to updateMaterials and the application's material state map. It then picks the icon,
 * button and progress pie to show and stores the result in the cell's ViewHolder. A tap on the
 * download button or state icon saves that cell's holder in the shared holder field, and
 * startDownload then pauses, resumes or begins a download based on holder.state. A new download
 * goes through a worker thread that posts message 1 to downloadHandler, which prepares the task
 * and switches the cell to running. In mode 1, tapping a finished cell returns its GIF path to the
 * calling Activity.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.database.MaterialThemeHistoryDao;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.GiphyItem;
import com.syvirel.lyricalvideomaker.material2.GiphyResult;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadUtils;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.DisplayUtil;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.ImageOptionsFactory;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.SuperHeaderGridview;
import com.syvirel.lyricalvideomaker.view.ProgressPieView;

import java.util.Hashtable;

import org.dradelor.videoeditor.database.ConfigServer;

public class MaterialGiphyAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * When true, a download that was prepared successfully in downloadHandler also logs a
     * push-message event.
     */
    private Boolean reportDownload = false;
    private SuperHeaderGridview gridView;
    //mode:0:material store.1:pick a gif for the editor.
    private int mode = 0;

    private Context context;
    private LayoutInflater inflater;

    //加载图片配置
    private DisplayImageOptions placeholderImage;

    /**
     * Stays null until updateMaterials receives non-empty data; getCount reports 0 until then.
     */
    private GiphyResult materials;

    /**
     * Per-item task states keyed by GIPHY id string; replaced as a whole by updateMaterials.
     */
    private Hashtable<String, DownloadTask> taskStates = new Hashtable<>();

    /**
     * Holder of the most recently tapped cell. It is shared between onClick, startDownload and
     * downloadHandler, and each of them acts on whatever cell was tapped last.
     */
    private ViewHolder holder;
    private String zoneUrl;
    private final MaterialThemeHistoryDao materialRepository;

    public MaterialGiphyAdapter(LayoutInflater inflater, Context context, int mode, SuperHeaderGridview gridView, Boolean reportDownload, MaterialThemeHistoryDao materialRepository) {
        super();
        this.context = context;
        this.mode = mode;
        this.gridView = gridView;
        // Falls back to an inflater from the context, then from the application, so getView always
        // has one.
        if (inflater != null) {
            this.inflater = inflater;
        } else if (context != null) {
            this.inflater = LayoutInflater.from(context);
        } else {
            this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
        }
        placeholderImage = ImageOptionsFactory.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        // The zone URL comes from the server config, with the download path and a trailing '?'
        // appended.
        zoneUrl = ConfigServer.getZoneUrl() + "/themeClient/downloadMaterial.htm?";

        this.reportDownload = reportDownload;

        this.materialRepository = materialRepository;
    }

    /**
     * 刷新数据、刷新下载状态
     */
    public void updateMaterials(GiphyResult materials2, Hashtable<String, DownloadTask> tasks, boolean haveData) {
        // Null or empty results are ignored, so the grid keeps its previous data. A null tasks map
        // keeps the old states, and with haveData false the data is swapped without a redraw.
        if (materials2 != null && materials2.getData().size() > 0) {
            this.materials = materials2;

            if (tasks != null) {
                this.taskStates = tasks;
            }

            if (haveData) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
     * message handling and the view changes below run there.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // oldVerCode is only logged; the preparation below does not read it.
                    DebugLog.logInfo("MaterialGiphyAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    DebugLog.logInfo("MaterialGiphyAdapter", "holder1.state" + holder.state);
                    // The cell switches to running with empty progress only when preparation
                    // succeeds; otherwise it stays unchanged.
                    if (isMaterialAvailable(holder.item)) {
                        if (reportDownload) {
                            DebugLog.logInfoWithContext("cxs", context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        holder.state = 1;
                        holder.stateIcon.setVisibility(View.GONE);
                        holder.progressPie.setVisibility(View.VISIBLE);
                        holder.progressPie.setProgress(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 判断素材是否可用
     */
    private boolean isMaterialAvailable(GiphyItem materialInfo) {
        // A stored task for this id whose getMusicFilePath is empty is deleted before a new task
        // is prepared.
        if (!TextUtils.isEmpty(materialInfo.getId())) {
            DownloadTask task = VideoEditorApplication.getInstance().getDownloadManager().database.findByGiphyId(materialInfo.getId());
            if (task != null && TextUtils.isEmpty(task.getMusicFilePath())) {
                VideoEditorApplication.getInstance().getDownloadManager().database.deleteByGiphyId(materialInfo.getId());
            }
        }
        // The fixed-height rendition is what gets downloaded; the still image URL is passed as the
        // task's icon.
        String url = materialInfo.getImages().getFixedHeight().getUrl();

        // Positional constructor arguments; the size is parsed from the rendition's size string,
        // and Integer.parseInt throws NumberFormatException if that string is missing or not
        // numeric.
        DownloadTask siteInfoBean = new DownloadTask(1, materialInfo.getId(), url, StoragePaths.getGiphyDir(), materialInfo.getId(),
                0, materialInfo.getId(), materialInfo.getImages().getStill().getUrl(), materialInfo.getId(), 0, 12, 0, 0,
                0.0, "", "", "", 0, "", 0, "", Integer.parseInt(materialInfo.getImages().getFixedHeight().getSize()), 0, 0, null, null, null);
        String[] downloadResult = DownloadUtils.prepareDownload(siteInfoBean, context);
        // True only when element 1 is non-null and equals "0"; for example {x, "0"} gives true,
        // while {x, null} or {x, "2"} gives false.
        return !(downloadResult[1] == null || !downloadResult[1].equals("0"));
    }

    @Override
    public int getCount() {
        return materials != null ? materials.getData().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this has no null check, so it relies on being called only while
        // materials holds data.
        return materials.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GiphyItem item = (GiphyItem) getItem(position);

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.material_giphy_listview_item, parent, false);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
            viewHolder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            viewHolder.downloadButton.setOnClickListener(this);
            viewHolder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
            viewHolder.stateIcon.setOnClickListener(this);
            viewHolder.progressPie = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
            viewHolder.progressPie.setShowImage(false);

            // Same three-column square sizing: screen width minus 30dp, divided by 3. For example,
            // a 720px screen at a 2.0 scale gives (720 - 60) / 3 = 220px.
            int mItemWidth = (VideoEditorApplication.getScreenWidth(context, true) - DisplayUtil.dpToPx(context, 30.0F)) / 3;
            int mItemHeight = mItemWidth;
            // Applied to the container with list-item layout params so the grid cell takes this
            // square size.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(mItemWidth, mItemHeight);
            viewHolder.container.setLayoutParams(layoutParams);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {
            DebugLog.logDebug("MaterialGiphyAdapter", item.getImages().getStill().getUrl());
            VideoEditorApplication.getInstance().displayImage(item.getImages().getStill().getUrl(), viewHolder.cover,
                    placeholderImage);

            // Reset first because a recycled view still carries the state of the item it showed
            // before.
            viewHolder.state = 0;
            int state = 0;
            // The lookup with id + "" and the read with the bare id use the same key, because the
            // id is a String.
            if (taskStates.get(item.getId() + "") != null) {
                state = taskStates.get(item.getId()).state;
            }
            if (VideoEditorApplication.getInstance().getMaterialStateMap().get(item.getId() + "") != null) {
                DebugLog.logDebug("MaterialGiphyAdapter", "getMaterialMap==" + state + "==" + position);
                // An entry in the material map with no known task state is shown as paused (5)
                // when the map holds 5, else as in progress (7). A real task state always takes
                // priority.
                if (state == 0) {
                    state = Integer.valueOf(5).equals(VideoEditorApplication.getInstance().getMaterialStateMap().get(item.getId() + "")) ? 5 : 7;
                }
                DebugLog.logDebug("MaterialGiphyAdapter", "getMaterialMap" + state);
            }
            // The states used here are 0 not downloaded, 1 running, 3 finished, 5 paused and 7 in
            // progress from the map. Any other value renders the same as 0. Case 7 leaves viewHolder.state
            // at 0, so a click on such a cell starts a new download attempt.
            switch (state) {
                case 0:
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.stateIcon.setVisibility(View.VISIBLE);
                    viewHolder.stateIcon.setImageResource(R.drawable.ic_store_download);
                    viewHolder.progressPie.setVisibility(View.GONE);
                    viewHolder.state = 0;
                    break;
                case 1:
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.stateIcon.setVisibility(View.VISIBLE);

                    viewHolder.progressPie.setVisibility(View.GONE);
                    viewHolder.stateIcon.setImageResource(R.drawable.ic_store_pause);
                    viewHolder.state = 1;
                    break;
                case 5:
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.stateIcon.setVisibility(View.VISIBLE);
                    viewHolder.stateIcon.setImageResource(R.drawable.ic_store_pause);
                    viewHolder.progressPie.setVisibility(View.GONE);
                    viewHolder.state = 5;
                    break;
                case 3:
                    viewHolder.state = 3;
                    viewHolder.stateIcon.setVisibility(View.VISIBLE);
                    // In mode 1 a finished item shows an add icon, and tapping it returns the file
                    // in onClick; in mode 0 it only shows as finished.
                    if (mode == 0) {
                        viewHolder.stateIcon.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        viewHolder.stateIcon.setImageResource(R.drawable.ic_store_add);
                    }
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.progressPie.setVisibility(View.GONE);
                    break;
                case 7:
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.stateIcon.setVisibility(View.GONE);
                    viewHolder.progressPie.setVisibility(View.VISIBLE);
                    DebugLog.logDebug("MaterialGiphyAdapter", "777==" + position);
                    break;
                default:
                    DebugLog.logDebug("MaterialGiphyAdapter", "default==" + position);
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.stateIcon.setVisibility(View.VISIBLE);
                    viewHolder.stateIcon.setImageResource(R.drawable.ic_store_download);
                    viewHolder.progressPie.setVisibility(View.GONE);
                    viewHolder.state = 0;
                    break;
            }

            // Binding item and position to the holder and tagging the clickable views with it lets
            // onClick recover the cell that was tapped.
            viewHolder.item = item;
            viewHolder.position = position;
            viewHolder.cover.setTag(viewHolder);
            viewHolder.downloadButton.setTag(viewHolder);
            viewHolder.stateIcon.setTag(viewHolder);
            // The progress pie is tagged with "process" plus the id; for example, id abc gives
            // "processabc".
            viewHolder.progressPie.setTag("process" + item.getId());
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Both views were given this adapter as their click listener in getView; taps on any other
        // view are ignored.
        switch (v.getId()) {
            case R.id.btn_download_material_item://下载按钮点击
                // The shared holder must be set before startDownload, which reads nothing else to
                // find the cell.
                holder = (ViewHolder) v.getTag();
                startDownload();
                break;
            case R.id.iv_download_state_material_item:
                holder = (ViewHolder) v.getTag();
                // Only a finished item in mode 1 returns a result. The path assumes the file was saved under the
                // GIPHY directory as "<id>.gif", which matches the file name built in
                // isMaterialAvailable. Context must be an Activity here, or the cast throws.
                if (mode == 1 && holder.state == 3) {
                    Intent it = new Intent();
                    it.putExtra("gif_path", StoragePaths.getGiphyDir() + holder.item.getId() + ".gif");
                    ((Activity) context).setResult(Activity.RESULT_OK, it);
                    ((Activity) context).finish();
                }
                break;
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // Only logs the global task's state; the decision happens in the branch below.
        if (VideoEditorApplication.getInstance().getTaskList().get(holder.item.getId() + "") != null) {
            DebugLog.logInfo("MaterialGiphyAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().getTaskList().get(holder.item.getId() + "").state + "");
        }

        // A task in the global list with state 6 resumes when the cell is not finished. The
        // material map is set to 1, the task is queued with DownloadUtils.addTask, and the pie
        // shows the task's current percentage.
        if (VideoEditorApplication.getInstance().getTaskList().get(holder.item.getId() + "") != null && VideoEditorApplication.getInstance().getTaskList().get(holder.item.getId() + "").state == 6 && holder.state != 3) {//等待下载状态
            DebugLog.logInfo("MaterialGiphyAdapter", "holder1.item.getId()" + holder.item.getId());
            DebugLog.logInfo("MaterialGiphyAdapter", "holder1.state" + holder.state);
            DebugLog.logInfo("MaterialGiphyAdapter", "state == 6");
            if (NetworkUtil.isNetworkAvailable(context)) {
                DownloadTask downloadTask = VideoEditorApplication.getInstance().getTaskList().get(holder.item.getId() + "");

                VideoEditorApplication.getInstance().getMaterialStateMap().put(downloadTask.materialGiphyId, 1);
                DownloadUtils.addTask(downloadTask, context);

                holder.state = 1;
                holder.stateIcon.setVisibility(View.GONE);
                holder.progressPie.setVisibility(View.VISIBLE);
                holder.progressPie.setProgress(downloadTask.getProgressPercent());
            } else {
                ResourceToastHelper.showResIdWithDuration(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
            }

        } else if (holder.state == 0) {//未下载
            if (NetworkUtil.isNetworkAvailable(context)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Message message = Message.obtain();
                            message.what = 1;
                            Bundle data = new Bundle();
                            data.putInt("oldVerCode", 0);
                            message.setData(data);
                            downloadHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            }
        } else if (holder.state == 4) {//下载失败
            if (NetworkUtil.isNetworkAvailable(context)) {
                DebugLog.logInfo("MaterialGiphyAdapter", "holder1.item.getId()" + holder.item.getId());
                final DownloadTask task = VideoEditorApplication.getInstance().getDownloadManager().database.findByGiphyId(holder.item.getId());
                final int oldVerCode;
                if (task != null) {
                    oldVerCode = task.materialVerCode;
                } else {
                    oldVerCode = 0;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Message message = Message.obtain();
                            message.what = 1;
                            Bundle data = new Bundle();
                            data.putInt("oldVerCode", oldVerCode);
                            message.setData(data);
                            downloadHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            }
        } else if (holder.state == 1) {//启动状态
            DebugLog.logInfo("MaterialGiphyAdapter", "设置holder1.state = 5");
            DebugLog.logInfo("MaterialGiphyAdapter", "holder1.item.getId()" + holder.item.getId());
            holder.state = 5;
            holder.progressPie.setVisibility(View.GONE);
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.setImageResource(R.drawable.ic_store_pause);
            DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(holder.item.getId() + "");
            // The lookup may return null; in that case only the logging is skipped, and pauseTask
            // still receives the value.
            if (siteInfoBean != null) {
                DebugLog.logInfo("MaterialGiphyAdapter", "siteInfoBean.materialGiphyId " + siteInfoBean.materialGiphyId);
                DebugLog.logInfo("MaterialGiphyAdapter", "siteInfoBean.state " + siteInfoBean.state);
            }

            VideoEditorApplication.getInstance().getDownloadManager().pauseTask(siteInfoBean);
            VideoEditorApplication.getInstance().getMaterialStateMap().put(holder.item.getId(), 5);
        } else if (holder.state == 5) {//取消状态
            if (NetworkUtil.isNetworkAvailable(context)) {
                if (VideoEditorApplication.getInstance().getTaskList().get(holder.item.getId() + "") != null) {
                    holder.state = 1;
                    DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(holder.item.getId() + "");

                    holder.stateIcon.setVisibility(View.GONE);
                    holder.progressPie.setVisibility(View.VISIBLE);
                    holder.progressPie.setProgress(siteInfoBean.getProgressPercent());
                    // Setting the map entry to 1 makes getView render the cell as in progress when
                    // the task map has no state for it.
                    VideoEditorApplication.getInstance().getMaterialStateMap().put(holder.item.getId() + "", 1);
                    DownloadUtils.addTask(siteInfoBean, context);
                }
            } else {
                ResourceToastHelper.showResIdWithDuration(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
            }
        } else if (holder.state == 2) {
            holder.state = 2;
        } else if (holder.state == 3) {
        }
    }

    /**
     * Per-cell views plus the bound item, position and state that onClick and startDownload act
     * on.
     */
    public class ViewHolder {

        /**----素材列表---**/
        private LinearLayout container;//材料item容器，用式确定item的显示高度/行数，以适应跟个item布局不同的情况
        private RelativeLayout itemLayout;//整个材料item布局
        public ImageView cover;//展现图标
        public Button downloadButton;//下载按钮
        public ImageView stateIcon;//右上角下载/设置/确定的图标
        public ProgressPieView progressPie;//下载进度

        public GiphyItem item;//数据
        public int position;//位置
        /**
         * Holds the last state chosen in getView or changed by a tap. startDownload acts on 0, 1,
         * 4, 5 and 6 (via the global task list) and takes no action on 2 or 3.
         */
        public int state = 0;
    }
}
