/*
 * Backs a list of downloadable audio materials: each row shows a name, a badge and a
 * download-state icon chosen from the application-wide material state map and task list, and
 * tapping a row starts a MaterialDownloadTask preview on the serial executor. Download-button
 * clicks go through onClick, which either shows a pro dialog or moves the row between states by
 * pausing, resuming or starting a download. Starting a download takes two hops: a worker thread
 * posts a message to downloadHandler, which calls startDownload and switches the row to its
 * progress view. The holder field carries the clicked row from onClick to the handler, so the
 * handler acts on whichever row was clicked last.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.database.SoundsHistoryDao;
import com.syvirel.lyricalvideomaker.task.MaterialDownloadTask;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadUtils;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.syvirel.lyricalvideomaker.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.dradelor.videoeditor.database.ConfigServer;

public class MaterialAudioAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Log tag passed to every DebugLog call in this adapter.
     */
    private static final String TAG = "MaterialAudioAdapterNew";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Base of every download request: the zone URL from ConfigServer plus the download path, to
     * which startDownload appends the language, OS type, material id and both version codes.
     */
    private String downloadUrl;
    /**
     * Persists materials whose new tag the user has cleared, by row tap or by download click.
     */
    private SoundsHistoryDao newTipManager;
    /**
     * Receives the adapter and material when the download-state icon is tapped and type is not 0.
     */
    private ItemActionListener actionListener;
    /**
     * Backing list; add and set both append to it, and only clearMaterials empties it.
     */
    private ArrayList<MusicMaterial> materials;
    /**
     * Holder of the row whose download button was clicked last; onClick writes it and the worker
     * threads and downloadHandler read it later, so it must point at the intended row when the
     * posted message is handled.
     */
    private ViewHolder holder;
    private Dialog proDialog;
    /**
     * When 0, downloaded rows show the finish icon and state-icon taps do nothing; any other value
     * shows the add icon and forwards taps to actionListener.
     */
    private int type;
    /**
     * Only adds a push-message analytics log when a download starts.
     */
    private Boolean fromPush = false;
    /**
     * Row whose preview was started last; -1 until the first row tap, and stopPlaying ignores it
     * when out of range.
     */
    private int playingPosition = -1;
    /**
     * One preview task per material, replaced on each tap, so a recycled row can reattach to a
     * task that is still running.
     */
    private Map<MusicMaterial, MaterialDownloadTask> audioTasks;

    public MaterialAudioAdapter(Context context, Boolean fromPush, int type, SoundsHistoryDao newTipManager,
                                ItemActionListener listener) {
        this.context = context;
        this.type = type;
        this.newTipManager = newTipManager;
        this.actionListener = listener;
        inflater = LayoutInflater.from(context);
        materials = new ArrayList<>();
        // The endpoint ends in "?" and startDownload appends "&lang=...", so requests always carry
        // an empty first parameter before lang.
        downloadUrl = ConfigServer.getZoneUrl() + "/soundClient/downloadMaterial.htm?";
        this.fromPush = fromPush;
        this.audioTasks = new HashMap<>();
    }

    /**
     * Resets the preview task of the last tapped row, if that row still exists and a task was
     * stored for its material; called before each new preview so only one plays.
     */
    public void stopPlaying() {
        if (playingPosition >= 0) {
            if (playingPosition >= 0 && playingPosition < getCount()) {
                MusicMaterial material = this.getMaterial(playingPosition);
                MaterialDownloadTask task = audioTasks.get(material);
                if (task != null) {
                    task.reset();
                }
            }
        }
    }

    /**
     * Appends a non-empty list; a null or empty list changes nothing, and with shouldRefresh false
     * the caller must call notifyDataSetChanged itself.
     */
    public void addMaterials(ArrayList<MusicMaterial> materialLst, boolean shouldRefresh) {
        if (materialLst != null && materialLst.size() > 0) {
            materials.addAll(materialLst);
            DebugLog.logError(TAG, "setList() materialLst.size()" + materials.size());
            if (shouldRefresh) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Despite its name this also appends to an existing list; it only adopts the given list as-is
     * when materials is null, and refreshes in both cases.
     */
    public void setMaterials(ArrayList<MusicMaterial> materialList) {
        if (null != materialList) {
            if (materials == null) {
                materials = materialList;
                notifyDataSetChanged();
            } else {
                materials.addAll(materialList);
                DebugLog.logError(TAG, "setList() materialLst.size()" + materials.size());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Does not notify the list view, so the caller must refresh afterwards or the view may ask for
     * positions that no longer exist.
     */
    public void clearMaterials() {
        materials.clear();
    }

    @Override
    public int getCount() {
        return null != materials ? materials.size() : 0;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list; getView and stopPlaying
     * rely on valid positions.
     */
    public MusicMaterial getMaterial(int position) {
        return materials.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when materials are appended or cleared.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MusicMaterial material = getMaterial(position);
        ViewHolder holder;
        final View materialView;
        // A new row gets a fresh ViewHolder stored as the view's tag; a recycled row reuses it, so
        // every visibility set below must be set again for each branch or the old row's state
        // would show through.
        if (convertView == null) {
            holder = new ViewHolder();
            materialView = inflater.inflate(R.layout.material_listview_audio, parent, false);
            holder.itemLayout = (FrameLayout) materialView.findViewById(R.id.fl_material_material_item);
            holder.icon = (ImageView) materialView.findViewById(R.id.iv_sound_icon);
            holder.playIcon = (ImageView) materialView.findViewById(R.id.iv_sound_play_icon);
            holder.nameText = (TextView) materialView.findViewById(R.id.tv_name_material_item);
            holder.downloadButton = (Button) materialView.findViewById(R.id.btn_download_material_item);
            holder.downloadButton.setOnClickListener(this);
            holder.downloadStateIcon = (ImageView) materialView.findViewById(R.id.iv_download_state_material_item);
            // This listener is replaced on each bind by the anonymous listener set below, so
            // onClick only acts on download-button clicks.
            holder.downloadStateIcon.setOnClickListener(this);
            holder.newTag = (ImageView) materialView.findViewById(R.id.iv_new_material_item);
            holder.progressView = (ProgressPieView) materialView.findViewById(R.id.progressPieView_material_item);
            holder.progressView.setShowImage(false);
            holder.adLayout = (FrameLayout) materialView.findViewById(R.id.fl_ad_material_item);
            holder.adRoot = (RelativeLayout) materialView.findViewById(R.id.rl_ad);
            holder.adCover = (ImageView) materialView.findViewById(R.id.iv_ad_cover_material_item);
            holder.adName = (TextView) materialView.findViewById(R.id.tv_ad_name_material_item);
            holder.adDesc = (TextView) materialView.findViewById(R.id.tv_ad_paper_material_item);
            holder.adAction = (Button) materialView.findViewById(R.id.btn_ad_action_material_item);
            materialView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            materialView = convertView;
        }
        if (material != null) {
            // Rows whose material has volume 1 hide the item layout; all others show it and hide
            // the ad layout.
            if (material.getVolume() == 1) {
                holder.itemLayout.setVisibility(View.GONE);
            } else {
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.adLayout.setVisibility(View.GONE);
            }
            holder.nameText.setText(material.getFileName());
            holder.coverUrl = material.getThumbnail();
            // Rank 1 takes precedence over the new tag: a material with rank 1 and length 1 shows
            // only the pro badge.
            if (material.getRank() == 1) {
                holder.newTag.setImageResource(R.drawable.bg_store_pro);
                holder.newTag.setVisibility(View.VISIBLE);
            } else if (material.getLength() == 1) {
                holder.newTag.setImageResource(R.drawable.bg_store_newtip);
                holder.newTag.setVisibility(View.VISIBLE);
            } else {
                holder.newTag.setVisibility(View.GONE);
            }
            int i;
            holder.state = 0;
            // The state map is keyed by the id as a string, e.g. id 42 looks up "42"; a missing
            // entry is treated as state 0.
            if (VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId() + "") != null) {
                i = VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId() + "");
                DebugLog.logError(TAG,
                        "not null   getMaterial_name" + material.getFileName() + ";   material_id" + material.getId() + ";  i" + i);
            } else {
                DebugLog.logError(TAG,
                        "null   getMaterial_name" + material.getFileName() + ";   material_id" + material.getId() + ";  i" + 0);
                i = 0;
            }
            DownloadTask siteInfoBean;
            // download state: 0 not downloaded, 1 downloading, 2/3 downloaded, 4 update available, 5 paused
            switch (i) {

                case 0: {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = 0;
                }
                break;
                case 1: {
                    // A task-list entry with state 6 overrides the downloading state: the row
                    // shows the pause icon and holder.state stays 0, and the download click later
                    // restarts that task through its state-6 branch.
                    if (VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "") != null
                            && VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "").state == 6) {
                        DebugLog.logError(TAG, "taskList state=6");
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                    } else {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.state = 1;
                        holder.progressView.setVisibility(View.VISIBLE);
                        siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "");
                        // Progress is computed only with a known non-zero file size, which also
                        // keeps the division below from dividing by zero; otherwise the pie shows
                        // 0.
                        if (siteInfoBean != null && siteInfoBean.fileSize != 0) {
                            File saveFile = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                            // The on-disk file length is preferred over the task's own
                            // downloadLength when the file exists.
                            long length2 = saveFile.exists() ? saveFile.length() : siteInfoBean.downloadLength;
                            // Percent truncated to a whole number, e.g. 512 of 2048 bytes gives
                            // 250 after floor, then 250 / 10 = 25; 1 of 3 gives 333, then 33.
                            int b2 = (int) Math.floor(((float) length2) / siteInfoBean.fileSize * 1000) / 10;
                            holder.progressView.setProgress(b2);
                        } else {
                            holder.progressView.setProgress(0);
                        }

                        break;
                    }
                }
                break;
                case 2:
                    holder.state = 2;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                    holder.progressView.setVisibility(View.GONE);
                    // States 2 and 3 render identically; the icon set just above is overwritten
                    // here depending on type.
                    if (type == 0) {
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                    }

                    break;
                case 3:
                    holder.state = 3;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                    holder.progressView.setVisibility(View.GONE);
                    if (type == 0) {
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                    }
                    break;
                case 4:
                    holder.state = 4;
                    holder.progressView.setVisibility(View.GONE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    break;
                case 5: {
                    holder.state = 5;
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                }
                break;
                // Any state value outside 0 to 5 is drawn and handled as state 3.
                default:
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = 3;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                    if (type == 0) {
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                    }
                    break;

            }
            holder.material = material;
            holder.position = position;
            // The download button carries the whole holder so onClick can recover the row, its
            // material and its current state from the clicked view.
            holder.downloadButton.setTag(holder);
            // String tags built from the material id, e.g. id 42 gives "play42", "new_material42"
            // and "process42".
            holder.downloadStateIcon.setTag("play" + material.getId());
            holder.newTag.setTag("new_material" + material.getId());
            holder.progressView.setTag("process" + material.getId());
            materialView.setTag(holder);
        }
        // Set on every bind, even when material is null, so it always captures this row's
        // material; the view is disabled for the synchronous callback and enabled again
        // afterwards.
        holder.downloadStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MaterialAudioAdapter.this.type != 0) {
                    v.setEnabled(false);
                    if (MaterialAudioAdapter.this.actionListener != null) {
                        actionListener.onItemAction(MaterialAudioAdapter.this, material);
                    }
                    v.setEnabled(true);
                }
            }
        });
        // The play icon starts hidden on each bind; an existing preview task for this material
        // gets the recycled row's icons so its updates land on the row now showing that material.
        holder.playIcon.setVisibility(View.GONE);
        final MaterialDownloadTask materialDownloadTask = audioTasks.get(material);
        final ImageView playIcon = holder.playIcon;
        playIcon.setTag(materialDownloadTask);
        if (materialDownloadTask != null) {
            materialDownloadTask.setImageViews(holder.playIcon, holder.icon);
        }
        final ImageView icon = holder.icon;
        final ImageView newTag = holder.newTag;
        // Tapping the row stops the previous preview, records this position, disables the row and
        // runs a new preview task on the serial executor, so previews run one after another rather
        // than in parallel.
        materialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.logInfoWithContext("cxs", context, "CLICK_AUDIO_PLAY");
                stopPlaying();
                playingPosition = position;
                view.setEnabled(false);
                MaterialDownloadTask task = new MaterialDownloadTask(context, material, materialView, playIcon, icon);
                audioTasks.put(material, task);
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{""});
                // Clearing the new tag is saved and length is set to 0, so a later rebind no
                // longer matches the length-1 branch and the tag stays hidden.
                if (newTag.getVisibility() == View.VISIBLE) {
                    newTag.setVisibility(View.GONE);
                    newTipManager.save(material);
                    material.setLength(0);
                }
            }
        });
        return materialView;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_download_material_item) {
            holder = (ViewHolder) v.getTag();
            // Locked rank-1 materials in state 0 or 4 show the pro dialog instead of downloading,
            // unless materials are unlocked or this is the pro version; other states pass through,
            // so pausing or resuming still works.
            if (!UserInfoPreferences.isMaterialUnlocked(this.context) && holder.material.getRank() == 1
                    && !VideoEditorApplication.isProVersion() && (holder.state == 0 || holder.state == 4)) {
                DebugLog.logInfoWithContext("cxs", this.context, "DOWNLOAD_THEME_CLICK_BUY_PRO");

                proDialog = DialogUtils.showProTipDialog(context, 1, holder.material.getSortIndex());
                proDialog.show();
            } else {
                if (UserInfoPreferences.isMaterialUnlocked(this.context) && holder.material.getRank() == 1
                        && !VideoEditorApplication.isProVersion()) {
                    DebugLog.logInfoWithContext("cxs", this.context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                }
                // A download click also dismisses the new tag and persists that, as the row tap
                // does.
                if (holder.newTag.getVisibility() == View.VISIBLE) {
                    holder.newTag.setVisibility(View.GONE);
                    newTipManager.save(holder.material);
                    holder.material.setLength(0);
                }
                // Creates the shared task table if absent, before any getTaskList lookup below.
                if (VideoEditorApplication.getInstance().taskList == null) {
                    VideoEditorApplication.getInstance().taskList = new Hashtable<>();
                }
                if (VideoEditorApplication.getInstance().getTaskList().get(holder.material.getId() + "") != null) {
                    DebugLog.logError(TAG,
                            "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state"
                                    + VideoEditorApplication.getInstance().getTaskList().get(holder.material.getId() + "").state);
                }
                // A task-list entry in state 6 takes priority over holder.state, except for rows
                // already in state 3; with a network the same task is re-added, the state map set
                // to 1 and the pie shows the task's progress.
                if (VideoEditorApplication.getInstance().getTaskList().get(holder.material.getId() + "") != null
                        && VideoEditorApplication.getInstance().getTaskList().get(holder.material.getId() + "").state == 6 && holder.state != 3) {
                    DebugLog.logError(TAG, "holder1.item.getId()" + holder.material.getId());
                    DebugLog.logError(TAG, "holder1.state" + holder.state);
                    DebugLog.logError(TAG, "state == 6");
                    if (NetworkUtil.isNetworkAvailable(this.context)) {
                        DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(holder.material.getId() + "");
                        VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
                        DownloadUtils.addTask(siteInfoBean, this.context);
                        holder.state = 1;
                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setProgress(siteInfoBean.getProgressPercent());
                    } else {
                        ResourceToastHelper.showResIdWithDuration(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                    }
                } else if (holder.state == 0) {
                    if (NetworkUtil.isNetworkAvailable(this.context)) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    holder.downloadTaskUrl = downloadUrl + "&lang=" + VideoEditorApplication.languageCode + "&osType=1" + "&materialId=" +
                                            holder.material.getId() +
                                            "&verCode=0&newVerCode=" + holder.material.getCategory();
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    Bundle b = new Bundle();
                                    b.putInt("oldVerCode", 0);
                                    msg.setData(b);
                                    downloadHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    } else {
                        ResourceToastHelper.showResIdWithDuration(R.string.network_bad,
                                -1, Toast.LENGTH_SHORT);
                    }
                } else if (holder.state == 4) {
                    if (NetworkUtil.isNetworkAvailable(this.context)) {
                        DebugLog.logError(TAG, "holder1.item.getId()" + holder.material.getId());
                        // Looked up on the click thread, before the worker starts, so the worker
                        // only needs the final value.
                        DownloadTask downloadTask = VideoEditorApplication.getInstance().getDownloadManager().database.findByMaterialId(holder.material.getId());
                        int getOldCode;
                        if (downloadTask != null) {
                            getOldCode = downloadTask.materialVerCode;
                        } else {
                            getOldCode = 0;
                        }
                        final int oldCode = getOldCode;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    holder.downloadTaskUrl = downloadUrl + "&lang=" + VideoEditorApplication.languageCode + "&osType=1" + "&materialId=" +
                                            holder.material.getId() +
                                            "&verCode=" + oldCode + "&newVerCode=" + holder.material.getCategory();
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    Bundle b = new Bundle();
                                    b.putInt("oldVerCode", oldCode);
                                    msg.setData(b);
                                    downloadHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                } else if (holder.state == 1) {
                    DebugLog.logError(TAG, "设置holder1.state = 5");
                    DebugLog.logError(TAG, "holder1.item.getId()" + holder.material.getId());
                    holder.state = 5;
                    holder.progressView.setVisibility(View.GONE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);

                    DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(holder.material.getId() + "");
                    DebugLog.logError(TAG, "siteInfoBean" + siteInfoBean);
                    DebugLog.logError(TAG, "siteInfoBean.materialID " + siteInfoBean.materialID);
                    DebugLog.logError(TAG, "siteInfoBean.state " + siteInfoBean.state);
                    VideoEditorApplication.getInstance().getDownloadManager().pauseTask(siteInfoBean);
                    VideoEditorApplication.getInstance().getMaterialStateMap().put(holder.material.getId() + "", 5);
                } else if (holder.state == 5) {
                    if (NetworkUtil.isNetworkAvailable(this.context)) {
                        if (VideoEditorApplication.getInstance().getTaskList().get(holder.material.getId() + "") != null) {
                            holder.state = 1;
                            DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(holder.material.getId() + "");
                            holder.downloadStateIcon.setVisibility(View.GONE);
                            holder.progressView.setVisibility(View.VISIBLE);
                            holder.progressView.setProgress(siteInfoBean.getProgressPercent());
                            VideoEditorApplication.getInstance().getMaterialStateMap().put(holder.material.getId() + "",
                                    1);
                            DownloadUtils.addTask(siteInfoBean, this.context);
                        }
                    } else {
                        ResourceToastHelper.showResIdWithDuration(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                    }
                } else if (holder.state == 2) {
                    holder.state = 2;
                    DebugLog.logInfoWithContext("cxs", this.context, "DOWNLOAD_AUDIO_SUCCESS");
                } else if (holder.state == 3) {
                }
            }

        }


    }

    /**
     * Builds a DownloadTask from the material and hands it to DownloadUtils.prepareDownload;
     * returns true only when element 1 of the result is "0", and false on any other value or null.
     */
    private boolean startDownload(MusicMaterial item, String fileName, int state, int materialVerCode) {
        // Same URL as the one the worker thread builds, with materialVerCode as verCode and the
        // category as newVerCode.
        String downloadTaskUrl = downloadUrl + "&lang=" + VideoEditorApplication.languageCode + "&osType=1" + "&materialId="
                + item.getId() + "&verCode=" + materialVerCode + "&newVerCode=" + item.getCategory();
        String filePath = StoragePaths.getAudioMaterialDir();
        String materialID = item.getId() + "";
        String nameOfMaterial = item.getFileName();
        String smallImgUrl = item.getThumbnail();
        int materialId = item.getId();
        int sortIndex = item.getSortIndex();
        int categoryId = item.getCategory();
        int new_tip = item.getEndTime();
        double price = item.getPrice();
        String description = item.getDescription();
        String poster = item.getIcon();
        String gdup_id = item.getUrl();
        int is_ad = item.getLength();
        String package_name = item.getSourcePath();
        int currency = item.getStartTime();
        Gson gson = new Gson();
        // Tags are serialized to JSON; a blank result aborts with a retry toast and no task is
        // created.
        String itemList = gson.toJson(item.getTags());
        DebugLog.logInfo(TAG, "itemList为" + itemList);
        if (itemList != null && itemList.trim().length() > 0) {
            String[] startResult = DownloadUtils.prepareDownload(
                    new DownloadTask(0, "", downloadTaskUrl, filePath,
                    materialID, 0, nameOfMaterial, smallImgUrl,
                    materialId + "", item.getMusicId(), sortIndex, materialVerCode, categoryId, price, description, poster, gdup_id,
                    is_ad, package_name, currency, itemList, new_tip, state, 1, null, null, null, state == 4 ? "supdate" : ""), this.context);
            if (startResult[1] == null || !startResult[1].equals("0")) {
                return false;
            } else {
                return true;
            }
        } else {
            ResourceToastHelper.showResIdWithDuration(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
            return false;
        }
    }

    /**
     * Callback for the download-state icon, invoked only when type is not 0.
     */
    public interface ItemActionListener {
        void onItemAction(MaterialAudioAdapter adapter, MusicMaterial material);
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that builds the adapter; message 1 starts the download for the holder field's row with the
     * posted old version code.
     */
    private Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    DebugLog.logError(TAG, "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    DebugLog.logError(TAG, "holder1.state" + holder.state);
                    boolean startStatus = startDownload(holder.material, holder.material.getFileName(), holder.state,
                            msg.getData().getInt("oldVerCode", 0));
                    // On success the row switches to state 1 with an empty pie; on failure it
                    // keeps its current state and icons.
                    if (startStatus) {
                        if (fromPush) {
                            DebugLog.logInfoWithContext("cxs", context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        holder.state = 1;
                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setProgress(0);
                    }
                    break;
            }
        }
    };

    /**
     * Per-row view cache, stored as the row view's tag and as the download button's tag.
     */
    public class ViewHolder {
        public FrameLayout itemLayout;
        public ImageView icon;
        public ImageView playIcon;
        public TextView nameText;
        public Button downloadButton;
        public ImageView downloadStateIcon;
        /**
         * Material last bound to this row, reassigned on each bind.
         */
        public MusicMaterial material;
        /**
         * Request URL written by the worker thread in onClick before it posts to downloadHandler.
         */
        public String downloadTaskUrl;
        public String coverUrl;
        /**
         * Row's download state as set by getView or onClick; onClick branches on it and
         * startDownload receives it.
         */
        public int state = 0;
        public ImageView newTag;
        public ProgressPieView progressView;
        /**
         * Position last bound; recycling changes it with the material.
         */
        public int position;
        public FrameLayout adLayout;
        public RelativeLayout adRoot;
        public ImageView adCover;
        public TextView adName;
        public TextView adDesc;
        public Button adAction;
    }
}
