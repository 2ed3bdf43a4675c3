/*
 * Shows store theme materials in a two-column grid and runs their download life cycle from clicks
 * on the rows. getView reads each material's state from the application-wide material state map
 * and task list, then picks the icon, progress pie and buttons the row shows, and stores its
 * ViewHolder on the row's clickable views. onClick copies the clicked row's holder into the shared
 * holder field, which handleDownloadState and the handler then act on. A new download or a
 * re-download goes through a worker thread that only posts a message, so downloadMaterialFile runs
 * on the handler's thread. The preview and apply clicks open activities instead, and both need the
 * context to be an Activity.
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
import android.text.TextUtils;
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
import com.syvirel.lyricalvideomaker.ActivityStack;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.database.MaterialThemeHistoryDao;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadUtils;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorChooseActivityTab;
import com.syvirel.lyricalvideomaker.slideshow.activity.MaterialActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.MaterialCategoryActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.ThemeVideoPriviewDialogActivity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.DisplayUtil;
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

public class MaterialThemeAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private SuperHeaderGridview gridView;
	/**
	 * When true, each download the handler starts successfully also logs an extra push-message
	 * event.
	 */
	private Boolean fromPush = false;
	/**
	 * Held as Object, but getView casts each entry to MusicMaterial, so only MusicMaterial items
	 * may be added.
	 */
	private ArrayList<Object> materialList;
	private DisplayImageOptions imageOptions;
	/**
	 * Ends in "?", so downloadMaterialFile can append its query parameters straight after it with
	 * no separator.
	 */
	private String downloadUrl;
	/**
	 * Shared between onClick, handleDownloadState and the handler: it holds the most recently
	 * clicked row, and the handler reads it only when its message is handled, not when it is sent.
	 */
	private ViewHolder holder;
	boolean loading = false;
	boolean downloadPending = false;
	Dialog progressDialog = null;
	/**
	 * Used only to save an item after its "new" badge is cleared by a download or preview click.
	 */
	private final MaterialThemeHistoryDao downloadManager;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the adapter, normally the UI thread. The worker threads post here, which lets the row
	 * views be touched safely.
	 */
	private Handler downloadHandler = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch (msg.what) {
	        // Message 1 asks to start a download. oldVerCode is 0 for a fresh download, or the
	        // stored version for a re-download.
	        case 1:
	            DebugLog.logInfo("MaterialThemeAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
	            DebugLog.logInfo("MaterialThemeAdapter", "holder1.state" + holder.downloadState);
	            // Passes the row's current downloadState, so a state of 4 makes
	            // downloadMaterialFile mark the task as an update. On success the row switches
	            // straight from the state icon to an empty progress pie.
	            if (downloadMaterialFile(holder.item, holder.item.getFileName(),
	                    holder.downloadState, msg.getData().getInt("oldVerCode", 0))) {
	                if (fromPush) {
	                    DebugLog.logInfoWithContext("cxs", context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
	                }
	                holder.downloadState = 1;
	                holder.downloadStateIcon.setVisibility(View.GONE);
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
	 * The inflater falls back first to one built from the context and then to one built from the
	 * application instance. The context itself is still used unchecked in getView and onClick, so
	 * it must not be null once rows are drawn.
	 */
	public MaterialThemeAdapter(LayoutInflater inflater, Context context,
			SuperHeaderGridview gridView,
			Boolean fromPush, final MaterialThemeHistoryDao downloadManager) {
		this.context = context;
		this.gridView = gridView;
		if (inflater != null) {
			this.inflater = inflater;
		} else if (context != null) {
			this.inflater = LayoutInflater.from(context);
		} else {
			this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
		}
		materialList = new ArrayList<Object>();
		imageOptions = ImageOptionsFactory.buildOptions(R.drawable.ic_load_bg,
				true, true, true);
		// Built once from the server's zone URL, so a later change to that URL does not affect an
		// adapter that already exists.
		this.downloadUrl = ConfigServer.getZoneUrl()
				+ "/themeClient/downloadMaterial.htm?";
		this.fromPush = fromPush;
		this.downloadManager = downloadManager;
	}
	/**
	 * Appends to the current list and never replaces it; callers must call clearList first to
	 * reload. A null or empty list is ignored, and the grid is refreshed only when is_save is
	 * true.
	 */
	public void setList3(ArrayList<MusicMaterial> list, boolean is_save) {
		if (list != null && list.size() > 0) {
			materialList.addAll(list);
			DebugLog.logInfo("MaterialThemeAdapter", "setList() materialLst.size()" + materialList.size());
			if (is_save)
				notifyDataSetChanged();
		}
	}
	/**
	 * Does not call notifyDataSetChanged, so the grid keeps showing old rows until the next
	 * setList3 with is_save true, or another refresh.
	 */
	public void clearList() {
		materialList.clear();
	}
	@Override
	public int getCount() {
		return materialList != null ? materialList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return materialList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// A null item is allowed: the row is then inflated but left unbound and returned as it is.
		MusicMaterial item = (MusicMaterial) getItem(position);
		ViewHolder holder;

		// A new row wires this adapter as the click listener for its download button, state icon
		// and preview button. Recycled rows keep those listeners and get only new data and tags.
		if (view == null) {
			holder = new ViewHolder();

			view = inflater.inflate(R.layout.material_theme_listview_item,
					parent, false);
			holder.stickerLayout = (LinearLayout) view
					.findViewById(R.id.ll_material_theme_fx_sticker_item);
			holder.cardLayout = (CardView)view
					.findViewById(R.id.fl_material_material_item);
			holder.materialLayout = (RelativeLayout)view
					.findViewById(R.id.rl_material_material_item);
			holder.adMaterialLayout = (RelativeLayout)view
					.findViewById(R.id.ad_rl_material_material_item);
			holder.previewLayout = (FrameLayout) view
					.findViewById(R.id.fl_preview_material_item);
			holder.adPreviewLayout = (FrameLayout) view
					.findViewById(R.id.ad_fl_preview_material_item);
			holder.coverImage = (ImageView) view
					.findViewById(R.id.iv_cover_material_item);
			holder.adCoverImage = (ImageView) view
					.findViewById(R.id.ad_iv_cover_material_item);
			holder.nameText = (TextView) view
					.findViewById(R.id.tv_name_material_item);
			holder.adNameText = (TextView) view
					.findViewById(R.id.ad_tv_name_material_item);
			holder.descriptionText = (TextView) view
					.findViewById(R.id.tv_description_material_item);
			holder.downloadButton = (Button) view
					.findViewById(R.id.btn_download_material_item);
			holder.downloadButton.setOnClickListener(this);
			holder.downloadStateIcon = (ImageView) view
					.findViewById(R.id.iv_download_state_material_item);
			holder.adDownloadIcon = (ImageView) view
					.findViewById(R.id.iv_download_ad_material_item);
			holder.downloadStateIcon.setOnClickListener(this);
			holder.newIcon = (ImageView) view
					.findViewById(R.id.iv_new_material_item);
			holder.progressPie = (ProgressPieView) view
					.findViewById(R.id.progressPieView_material_item);
			holder.progressPie.setShowImage(false);
			holder.previewButton = (Button) view
					.findViewById(R.id.btn_preview_material_item);
			holder.previewButton.setOnClickListener(this);
			// Each cell is half of the screen width less 30dp of gutters. For example, on a
			// 1080px-wide screen where 30dp is 90px, gridWidth = (1080 − 90) / 2 = 495px. The
			// cell's height adds twice the grid text height, converted from dp, below a square
			// image.
			int gridWidth = (VideoEditorApplication.getScreenWidth(context, true) - DisplayUtil
					.dpToPx(context, 30.0F)) / 2;
			int textHeight = context.getResources().getInteger(
					R.integer.material_grid_text_height) * 2;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					gridWidth, gridWidth
					+ DisplayUtil.dpToPx(context, textHeight));
			holder.stickerLayout.setLayoutParams(params);

			// The preview frames are square and shrunk by the margin on both sides. With a 495px
			// cell and a 10px margin, each frame is 475 × 475px.
			int margin = DisplayUtil.dpToPx(context, context.getResources()
					.getInteger(R.integer.material_grid_margin2));
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					gridWidth - margin * 2, gridWidth - margin * 2);
			holder.previewLayout.setLayoutParams(params2);
			holder.adPreviewLayout.setLayoutParams(params2);
			holder.adMaterialName = (TextView) view
					.findViewById(R.id.tv_ad_material_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			
		}
		if (item != null) {
			// A volume of 1 hides the material card and hands the row to hideAdItem; any other
			// value shows the normal card.
			if (item.getVolume() == 1) {
				holder.cardLayout.setVisibility(View.GONE);
				hideAdItem(holder.adMaterialLayout, holder.adCoverImage,
						holder.adMaterialName, holder.adNameText);
			} else {
				holder.cardLayout.setVisibility(View.VISIBLE);
				holder.adMaterialLayout.setVisibility(View.GONE);
				holder.nameText.setText(item.getFileName());
				holder.descriptionText.setText(item.getDescription());
				holder.coverUrl = item.getThumbnail();
				// The pro badge wins over the "new" tip when both could apply. The "new" tip shows
				// only when length is 1, and the download and preview clicks reset that value.
				if (item.getRank() == 1) {
					holder.newIcon.setImageResource(R.drawable.bg_store_pro);
					holder.newIcon.setVisibility(View.VISIBLE);
				} else if (item.getLength() == 1) {
					holder.newIcon
							.setImageResource(R.drawable.bg_store_newtip);
					holder.newIcon.setVisibility(View.VISIBLE);
				} else {
					holder.newIcon.setVisibility(View.GONE);
				}

				VideoEditorApplication.getInstance().displayImage(holder.coverUrl,
						holder.coverImage, imageOptions);

				// Reset before the switch, so a row whose material is missing from the state map,
				// or which takes the state-1 paused branch, ends with downloadState 0.
				holder.downloadState = 0;
				int i = 0;
				// The state map is keyed by the material id as a string. A material with no entry
				// is treated as state 0, which shows the download icon.
				if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId()) != null) {
				    i = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId());
				    DebugLog.logInfo("MaterialThemeAdapter", "not null   getMaterial_name" + item.getFileName() + ";   material_id"
				            + item.getId() + ";  i" + i);
				} else {
				    DebugLog.logInfo("MaterialThemeAdapter", "null   getMaterial_name" + item.getFileName() + ";   material_id"
				            + item.getId() + ";  i" + i);
				}
				// Each state sets the row's controls: 0 and 4 show the download icon, 5 the pause
				// icon, 1 the progress pie, and 2, 3 and any unknown value the add icon with the
				// download button hidden. Unknown values are stored as 3.
				switch (i) {
				case 0:
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.downloadStateIcon.setVisibility(View.VISIBLE);
					holder.downloadStateIcon
							.setImageResource(R.drawable.ic_store_download);
					 holder.progressPie.setVisibility(View.GONE);
					holder.downloadState = 0;
					break;
				case 5:
					holder.downloadStateIcon.setVisibility(View.VISIBLE);
					holder.downloadStateIcon
							.setImageResource(R.drawable.ic_store_pause);
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.downloadState = 5;
					holder.progressPie.setVisibility(View.GONE);
					break;
				case 1:
				    // A task whose own state is 6 is shown as paused, even though the map says 1.
				    // downloadState stays at 0 here, so a click then goes through the state-6
				    // resume path in handleDownloadState.
				    if ((VideoEditorApplication.getInstance().getTaskList().get(""
				            + item.getId()) != null &&
				            VideoEditorApplication.getInstance().getTaskList().get("" + item.getId()).state == 6)
				            ) {
				        DebugLog.logInfo("MaterialThemeAdapter", "taskList state=6");
				        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.progressPie.setVisibility(View.GONE);
                        holder.downloadStateIcon
                                        .setImageResource(R.drawable.ic_store_pause);
                    } else {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.downloadState = 1;

                        holder.progressPie.setVisibility(View.VISIBLE);
                        DownloadTask task = VideoEditorApplication
                                .getInstance().getTaskList().get("" + item.getId());

                        // A fileSize of 0 is skipped to avoid dividing by zero. The bytes on disk
                        // are preferred over the task's recorded length. For example, 2,500 of
                        // 10,000 bytes gives floor(0.25 × 1000) = 250, and 250 / 10 = 25 percent.
                        if (task != null && task.fileSize != 0) {
                            File downfile = new File(task.sFilePath
                                    + File.separator + task.sFileName);
                            long file_length = downfile.exists() ? downfile
                                    .length() : task.downloadLength;
                            int value = (int) Math
                                    .floor(((float) file_length / task.fileSize * 1000));
                            holder.progressPie.setProgress(value / 10);
                        } else {
                            holder.progressPie.setProgress(0);
                        }
                    }
				    break;
				case 2:
					DebugLog.logInfo("MaterialThemeAdapter", "case1   View.GONE holder.state = 2  itemposition为" + position);
					holder.downloadState = 2;

					holder.downloadButton.setVisibility(View.GONE);
					holder.downloadStateIcon.setVisibility(View.VISIBLE);
					holder.downloadStateIcon
							.setImageResource(R.drawable.ic_store_add);
					holder.progressPie.setVisibility(View.GONE);
					break;
				case 3:
					holder.downloadState = 3;

					holder.downloadStateIcon.setVisibility(View.VISIBLE);
					holder.downloadStateIcon
							.setImageResource(R.drawable.ic_store_add);
					holder.downloadButton.setVisibility(View.GONE);
					holder.progressPie.setVisibility(View.GONE);
					break;
				case 4:
					holder.downloadState = 4;
					holder.progressPie.setVisibility(View.GONE);
					holder.downloadStateIcon.setVisibility(View.VISIBLE);
					holder.downloadStateIcon
							.setImageResource(R.drawable.ic_store_download);
					holder.downloadButton.setVisibility(View.VISIBLE);
					break;
				default:
					holder.progressPie.setVisibility(View.GONE);
					holder.downloadState = 3;

					holder.downloadButton.setVisibility(View.GONE);
					holder.downloadStateIcon.setVisibility(View.VISIBLE);
					holder.downloadStateIcon
							.setImageResource(R.drawable.ic_store_add);
					break;
				}
				// Every bind overwrites the holder's item and the tags, so a recycled view never
				// keeps the previous material. The state icon's tag is "play" plus the material
				// id, which onClick parses to apply the theme.
				holder.item = item;
				holder.position = position;
				holder.coverImage.setTag(holder);
				holder.previewButton.setTag(holder);
				holder.downloadButton.setTag(holder);
				holder.downloadStateIcon.setTag("play" + item.getId());
				holder.newIcon.setTag("new_material" + item.getId());
				holder.progressPie.setTag("process" + item.getId());
				view.setTag(holder);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Pro-ranked items (rank 1) stay locked unless the user has a regular or ad unlock, or
		// this is the pro version. A locked item in state 0 or 4 only opens the buy-pro dialog and
		// exits through break. Locked items in other states fall through to the normal download
		// handling.
		case R.id.btn_download_material_item:
			holder = (ViewHolder) v.getTag();
			if (!UserInfoPreferences.isMaterialUnlocked(context) && !UserInfoPreferences.isMaterialAdUnlocked(context)
			        && holder.item.getRank() == 1
					&& !VideoEditorApplication.isProVersion()) {

				if (holder.downloadState == 0 || holder.downloadState == 4) {
				    DebugLog.logInfoWithContext("cxs", context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
					buyProDialog = DialogUtils.showProTipDialog(context, VideoEditorApplication.proTipType, holder.item.getSortIndex());
                    buyProDialog.show();
				    break;
				}
			} else if (UserInfoPreferences.isMaterialUnlocked(context) && holder.item.getRank() == 1
					&& !VideoEditorApplication.isProVersion()) {
			    DebugLog.logInfoWithContext("cxs", context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
			}
			// Clearing the "new" badge when the user acts on the item also saves the item and sets
			// its length to 0. After that, getView stops showing the new tip for this item object.
			if (holder.newIcon.getVisibility() == View.VISIBLE
					&& holder.item.getLength() == 1) {
				holder.newIcon.setVisibility(View.GONE);
				downloadManager.save(holder.item);
				holder.item.setLength(0);
			}
			handleDownloadState();
			break;

		// The preview button's tag is the row holder, so the material opened is whatever the row
		// was last bound to. The cast to Activity means the context must be an Activity.
		case R.id.btn_preview_material_item:
			holder = (ViewHolder) v.getTag();
			MusicMaterial item = holder.item;
			if (item != null) {
				if (holder.newIcon.getVisibility() == View.VISIBLE
						&& holder.item.getLength() == 1) {
					holder.newIcon.setVisibility(View.GONE);
					downloadManager.save(holder.item);
					holder.item.setLength(0);
				}

				Intent i2 = new Intent(context,
						ThemeVideoPriviewDialogActivity.class);
				i2.putExtra("material", item);
				((Activity) context).startActivityForResult(i2, 8);
			}
			break;

		// The tag has the form "play" plus the material id, and substring(4) drops the four-letter
		// prefix. For example, "play123" gives 123. Any other tag format would make parseInt
		// throw.
		case R.id.iv_download_state_material_item:
			String tag = (String) v.getTag();
			int app_theme_id = Integer.parseInt(tag.substring(4));
			applyTheme(context, app_theme_id);
			break;
		default:
			break;
		}
	}

	/**
	 * Applies a downloaded theme from the store, as its add icon does (the store also takes the
	 * theme preview's apply through it).
	 */
	public static void applyTheme(Context context, int app_theme_id) {
		// When the store was opened from the edit page, the theme id goes back to the caller as a
		// result and this screen closes. Otherwise a new editor-choose screen is opened with the
		// id.
		if (MaterialCategoryActivity.fromEditPage) {
			Intent intent7 = new Intent();
			intent7.putExtra("apply_new_theme_id", app_theme_id);
			((Activity) context).setResult(14,
					intent7);
			((Activity) context).finish();
		} else {
			Intent intent8 = new Intent();
			intent8.setClass(context, EditorChooseActivityTab.class);
			intent8.putExtra("type", "input");
			intent8.putExtra("load_type", "image/video");
			intent8.putExtra("bottom_show", "true");
			intent8.putExtra("editortype", "editor_video");
			intent8.putExtra("apply_new_theme_id", app_theme_id);
			((Activity) context).startActivity(intent8);
			((Activity) context).finish();
			// Also closes any MaterialActivity still on the app's own activity stack, so going
			// back does not return to the store.
			ActivityStack.getInstance().finishActivity(MaterialActivity.class);
		}
	}

	private Dialog buyProDialog;

	private void handleDownloadState() {
	    // A total of 1 skips all download handling and only calls MaterialLauncher.
	    if (holder.item.getTotal() == 1) {
	        MaterialLauncher.launch(context);
	    } else {
	        if(VideoEditorApplication.getInstance().getTaskList().get("" + holder.item.getId()) != null) {
	            DebugLog.logInfo("MaterialThemeAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state"
    	                    + VideoEditorApplication.getInstance().getTaskList().get("" + holder.item.getId()).state);
    	        }
    	        // A queued task whose state is 6 is resumed in place, unless the row shows state
    	        // 3. This runs before the row's own state is checked, which is how rows that
    	        // getView showed as paused, while their downloadState stayed 0, still resume.
    	        if (VideoEditorApplication.getInstance().getTaskList().get("" + holder.item.getId()) != null &&
    	                VideoEditorApplication.getInstance().getTaskList().get("" + holder.item.getId()).state == 6
    	                 && holder.downloadState != 3) { // 启动
    	            DebugLog.logInfo("MaterialThemeAdapter", "holder1.item.getId()" + holder.item.getId());
    	            DebugLog.logInfo("MaterialThemeAdapter", "holder1.state" + holder.downloadState);
    	            DebugLog.logInfo("MaterialThemeAdapter", "state == 6");
    	            if (NetworkUtil.isNetworkAvailable(context)) {

    	                DownloadTask task = VideoEditorApplication
    	                        .getInstance().getTaskList().get("" + holder.item.getId());

    	                // The map is marked 1 before the task is re-queued, so a rebind during the
    	                // restart already shows the progress pie.
    	                VideoEditorApplication.getInstance().getMaterialStateMap()
    	                        .put(task.materialID, 1);

    	                DownloadUtils.addTask(task, context);

    	                holder.downloadState = 1;

    	                holder.downloadStateIcon.setVisibility(View.GONE);
    	                holder.progressPie.setVisibility(View.VISIBLE);
    	                holder.progressPie.setProgress(task.getProgressPercent());
    	            } else {
    	                ResourceToastHelper.showResIdWithDuration(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
    	            }
    	        } else {

    	            // A fresh download starts with an oldVerCode of 0. The thread only posts
    	            // message 1, so the network request is set up later in the handler, on the
    	            // handler's thread.
    	            if (holder.downloadState == 0) { // 开始下载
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
    	            } else if (holder.downloadState == 4) { // 重新下载
    	                if (NetworkUtil.isNetworkAvailable(context)) {
    	                    DebugLog.logInfo("MaterialThemeAdapter", "holder1.item.getId()" + holder.item.getId());

    	                    // Declared final so the anonymous Runnable below can capture it.
    	                    final int verCode;
    	                    DownloadTask task = VideoEditorApplication.getInstance().getDownloadManager().database.findByMaterialId(holder.item.getId());
    	                    if (task != null) {
    	                        verCode = task.materialVerCode;
    	                    } else {
    	                        verCode = 0;
    	                    }

    	                    new Thread(new Runnable() {
    	                        @Override
    	                        public void run() {
    	                            try {
    	                                Message message = Message.obtain();
    	                                message.what = 1;
    	                                Bundle data = new Bundle();
    	                                data.putInt("oldVerCode", verCode);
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
    	            } else if (holder.downloadState == 1) { // 正在下载，暂停
    	                DebugLog.logInfo("MaterialThemeAdapter", "设置holder1.state = 5");
    	                DebugLog.logInfo("MaterialThemeAdapter", "holder1.item.getId()" + holder.item.getId());
    	                holder.downloadState = 5;
    	                holder.progressPie.setVisibility(View.GONE);
    	                holder.downloadStateIcon.setVisibility(View.VISIBLE);
    	                holder.downloadStateIcon
    	                .setImageResource(R.drawable.ic_store_pause);

    	                DownloadTask siteInfoBean = VideoEditorApplication
    	                        .getInstance().getTaskList().get("" + holder.item.getId());
    	                if (siteInfoBean != null) {
    	                    DebugLog.logInfo("MaterialThemeAdapter",
    	                            "siteInfoBean.materialID " + siteInfoBean.materialID);
    	                    DebugLog.logInfo("MaterialThemeAdapter",
    	                            "siteInfoBean.state " + siteInfoBean.state);
    	                }
    	                VideoEditorApplication.getInstance().getDownloadManager().pauseTask(siteInfoBean);
    	                VideoEditorApplication.getInstance().getMaterialStateMap().put(""+holder.item.getId(),
    	                        5);

    	            } else if (holder.downloadState == 5) {// 暂停
    	                if (NetworkUtil.isNetworkAvailable(context)) {
    	                    if (VideoEditorApplication.getInstance()
    	                            .getTaskList().get("" + holder.item.getId()) != null) { // 继续开始下载
    	                        holder.downloadState = 1;

    	                        DownloadTask task = VideoEditorApplication
    	                        .getInstance()
    	                        .getTaskList()
    	                        .get("" + holder.item.getId());
    	                        holder.downloadStateIcon.setVisibility(View.GONE);
    	                        holder.progressPie
    	                        .setVisibility(View.VISIBLE);
    	                        // Shows the task's last known percentage right away, not zero, so
    	                        // the pie does not jump back when the download resumes.
    	                        holder.progressPie.setProgress(task.getProgressPercent());
    	                        VideoEditorApplication.getInstance().getMaterialStateMap()
    	                        .put(""+holder.item.getId(), 1);

    	                        DownloadUtils.addTask(task, context);

    	                    }
    	                } else {
    	                    ResourceToastHelper.showResIdWithDuration(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
    	                }
    	            } else if (holder.downloadState == 2) {
    	                holder.downloadState = 2;

    	            } else if (holder.downloadState == 3) {
    	            }
    	        }
    	    }
	}

	public void hideAdItem(View layout, ImageView img, TextView title, TextView description) {
	}

	/**
	 * Builds the request and the DownloadTask for one material, then hands it to
	 * DownloadUtils.prepareDownload. It returns true only when the second entry of the returned
	 * array is "0". The handler uses that result to decide whether to switch the row to the
	 * progress pie.
	 */
	private boolean downloadMaterialFile(MusicMaterial material, String filename,
			int state, int oldVerCode) {
		// isMusic asks for the linked music as well. It is "1" when the material has a music id
		// and either has no music download record or has one with no music file path; the latter
		// record is deleted first. Materials with no music id keep "0".
		String isMusic = "0";
		if (material.music_id > 0) {
			DownloadTask musicDownloadTask = VideoEditorApplication.getInstance().getDownloadManager().database.findByMaterialId(material.music_id);
			if (musicDownloadTask != null) {
				if (TextUtils.isEmpty(musicDownloadTask.getMusicFilePath())) {
					VideoEditorApplication.getInstance().getDownloadManager().database.deleteByMaterialId(material.music_id);
					isMusic = "1";
				} else {
					isMusic = "0";
				}
			} else {
				isMusic = "1";
			}
		}
		// The query carries the language, osType=1, the material id, the stored version as
		// verCode, and the material's category as newVerCode.
		String requestUrl = downloadUrl + "lang="
				+ VideoEditorApplication.language + "&osType=1"
				+ "&materialId=" + material.getId()
				+ "&verCode=" + oldVerCode + "&newVerCode="
				+ material.getCategory() + "&isMusic=" + isMusic;

		String filePath = StoragePaths.getThemeDir();
		// Materials with a sort index of 5 are saved to the scene directory instead of the theme
		// directory.
		if (material.getSortIndex() == 5) {
			filePath = StoragePaths.getSceneDir();
		}
		String materialID = "" + material.getId();
		String fileName = material.getFileName();
		String icon = material.getThumbnail();
		int type = material.getId();
		int sortIndex = material.getSortIndex();
		int category = material.getCategory();
		int endTime = material.getEndTime();
		double price = material.getPrice();
		String description = material.getDescription();
		String iconURL = material.getIcon();
		String url = material.getUrl();
		int length = material.getLength();
		String soucePath = material.getSourcePath();
		int startTime = material.getStartTime();
		// The tags are serialized to JSON with Gson and stored on the task. A blank result stops
		// the download with a "try again" toast instead of building a task.
		String itemList = new Gson().toJson(material.getTags());
		DebugLog.logInfo("MaterialThemeAdapter", "itemList为" + itemList);
		if (itemList != null && itemList.trim().length() > 0) {
			// The passed-in state is stored on the task, and a state of 4 adds the "supdate"
			// marker that sets a re-download apart from a first download.
			DownloadTask task = new DownloadTask( 0, "",requestUrl,
					filePath, materialID, 0, fileName, icon, "" + type, material.music_id,
					sortIndex, oldVerCode, category,  price, description, iconURL, url,
					length, soucePath, startTime, itemList, endTime,
					state, 1, null, null, null, state == 4 ? "supdate" : "");

			String[] messages = DownloadUtils.prepareDownload(task, context);
			if (messages[1] != null && messages[1].equals("0")) {
				return true;
			}
			return false;
		} else {
			ResourceToastHelper.showResIdWithDuration(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
			return false;
		}
	}

	/**
	 * Holds one row's views with its current material, position and downloadState. getView stores
	 * it on the row and on the clickable views, so onClick can get back the row that was tapped.
	 */
	public class ViewHolder {
		public LinearLayout stickerLayout;
		public RelativeLayout materialLayout;
		public RelativeLayout adMaterialLayout;
		public FrameLayout previewLayout;
		public FrameLayout adPreviewLayout;
		public ImageView coverImage;
		public ImageView adCoverImage;
		public TextView nameText;
		public TextView adNameText;
		public TextView descriptionText;
		public Button downloadButton;
		public ImageView downloadStateIcon;
		public ImageView newIcon;
		public ImageView adDownloadIcon;
		public ProgressPieView progressPie;
		public Button previewButton;
		public MusicMaterial item;
		public int position;
		public String coverUrl;
		/**
		 * Copies the row's value from the material state map, or 0 when there is none. Click
		 * handling changes it directly while a download starts, pauses or resumes.
		 */
		public int downloadState = 0;
		private TextView adMaterialName;
		public CardView cardLayout;
	}
}
