/*
 * Shows a grid of downloadable text-style materials, fetched page by page from the community
 * subtitle service, and shows download progress on the grid's cells. A first load starts only when
 * the view exists and the fragment is visible (tryLoad). Pull-to-refresh, the reload button and
 * scrolling to the end also call requestPage, whose reply comes back through onResponse. Replies
 * and download callbacks (onPrepare, onError, onFinish) become numbered messages for
 * messageHandler, which parses the stored reply or finds cells by their tags. loadMode,
 * nextStartId and pageNo are shared state that decide whether a reply replaces the list or extends
 * it.
 */
package com.syvirel.lyricalvideomaker.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calretor.community.request.CommunityRequester;
import com.calretor.community.request.ResponseHandler;
import com.google.gson.Gson;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.MaterialListAdapter;
import com.syvirel.lyricalvideomaker.database.MaterialTextStyleDao;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.MusicCategory;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.materialdownload.DeviceUtils;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.bean.MusicInfo;
import com.syvirel.lyricalvideomaker.slideshow.activity.BaseFragment;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.OnLoadMoreListener;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.SuperHeaderGridview;
import com.syvirel.lyricalvideomaker.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The constructor with arguments needs this suppression. When the framework re-creates the
 * fragment it uses the no-argument constructor, so context, mode, pushOpen and materialType keep
 * their defaults.
 */
@SuppressLint("ValidFragment")
public class MaterialTextStyleFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
		ResponseHandler, DownloadListener2,
		OnLoadMoreListener {

	private SuperHeaderGridview superGridView;
	private Context context;
	private MaterialListAdapter adapter;
	private RelativeLayout noDataLayout;
	private Button reloadButton;
	/**
	 * True once a first load has started. onAttach and onDestroyView reset it, so a fragment that
	 * is attached again or gets a new view loads again when shown.
	 */
	private boolean dataLoaded;

	private CommunityRequester requester;
	/**
	 * Body of the last successful subtitle reply. messageHandler parses it, and message 2 shows
	 * the empty layout only while it is still null or empty.
	 */
	private String responseJson;

	private ProgressWheelDialog loadingDialog;
	private Activity activity;
	private int mode;

	private int materialType = 0;
	private boolean viewCreated = false;
	private boolean visibleToUser = false;
	private boolean pushOpen;
	/**
	 * Paging cursor sent as the request id. 0 asks for the first page, and each successful reply
	 * replaces it with the server's nextStartId.
	 */
	private int nextStartId = 0;
	/**
	 * pageNo and pageSize never go into the request; onLoadMore only compares them with the item
	 * count to decide whether another page may exist.
	 */
	private int pageNo = 1;
	private int pageSize = 50;
	/**
	 * All materials shown so far. A first-page reply replaces it and a load-more reply appends to
	 * it.
	 */
	private ArrayList<MusicMaterial> materials;
	private ArrayList<MusicMaterial> moreMaterials;
	private int loadMode; // 0是第一次加载；1是加载更多
	/**
	 * Created in onAttach, which runs before onCreateView, so it exists when initViews hands it to
	 * the adapter.
	 */
	private MaterialTextStyleDao textStyleDao;

	public MaterialTextStyleFragment() {
	}

	public MaterialTextStyleFragment(Context context, int materialType,
			Boolean pushOpen, int mode) {
		super();
		DebugLog.logInfo("MaterialThemeFragment",
				materialType + "===>" + "initFragment");
		this.context = context;
		// The given context is cast to Activity, so a caller must pass an Activity or the cast
		// throws.
		this.activity = (Activity) context;
		this.dataLoaded = false;
		this.materialType = materialType;
		this.pushOpen = pushOpen;
		this.mode = mode;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_material_theme, container,
				false);
		// context is null after the no-argument constructor, since onAttach copied it from an
		// unset activity field. The host activity, then the application, fill it in.
		if (context == null) {
			context = getActivity();
		}
		if (context == null) {
			context = VideoEditorApplication.getInstance();
		}
		initViews(inflater, view);
		loadingDialog = ProgressWheelDialog.createProgressDialog(context);
		// Back cancels the dialog, but a touch outside it does not.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Set before tryLoad, so a visibility hint that came before the view existed gets its load
		// now.
		viewCreated = true;
		tryLoad();

		return view;
	}

	/**
	 * Loads only when the view exists, the fragment is visible and the list is empty, so returning
	 * to a filled tab sends no request. Offline, the empty layout and toast appear only for an
	 * empty list.
	 */
	private void tryLoad() {
		if (viewCreated && visibleToUser) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				noDataLayout.setVisibility(View.GONE);
				if (adapter == null || adapter.getCount() == 0) {
					nextStartId = 0;
					loadingDialog.show();
					pageNo = 1;
					loadMode = 0;
					// Marks the first load as started, so setUserVisibleHint won't start it a
					// second time.
					dataLoaded = true;
					requestPage(0);
				}
			} else {
				if (adapter == null || adapter.getCount() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					ResourceToastHelper
							.showResId(R.string.network_bad);
				}
				dismissDialog();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		dataLoaded = false;
		// context takes the activity stored by the constructor before activity is replaced by the
		// one now attaching.
		this.context = this.activity;
		this.activity = activity;
		uiHandler = new Handler();
		super.onAttach(activity);
		textStyleDao = new MaterialTextStyleDao(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (visibleToUser) {
			// Takes back the application's single download listener slot, so progress for this
			// tab's cells arrives here. The refresh shows states that changed while the fragment
			// was paused.
			VideoEditorApplication.getInstance().downloadListener = this;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initViews(LayoutInflater inflater, View view) {
		superGridView = (SuperHeaderGridview) view
				.findViewById(R.id.lv_theme_list_material);
		superGridView.setRefreshListener(MaterialTextStyleFragment.this);
		superGridView.setRefreshColors(getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent));
		superGridView.setLoadMoreListener(MaterialTextStyleFragment.this, 1);
		superGridView.getList().setSelector(R.drawable.listview_select);
		noDataLayout = (RelativeLayout) view
				.findViewById(R.id.rl_nodata_material);
		reloadButton = (Button) view
				.findViewById(R.id.btn_reload_material_list);
		// The adapter is created with the view, so it is null only before onCreateView; tryLoad
		// and requestPage treat null like an empty list.
		adapter = new MaterialListAdapter(inflater, context,
				superGridView, pushOpen, mode,textStyleDao);
		superGridView.setAdapter(adapter);
		reloadButton.setOnClickListener(this);
		superGridView.setOnItemClickListener(this);
	}

	@Override
	public void onDestroyView() {
		try{
			// Unregistering a receiver that isn't registered throws IllegalArgumentException, so
			// the failure is caught and logged.
			context.unregisterReceiver(installReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onDestroyView();
		dataLoaded = false;
	}

	@Override
	public void onStart() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		IntentFilter installFilter = new IntentFilter();
		installFilter.addAction("com.duapps.ad.ACTION_INSTALL");
		// Registered again on every onStart; the receiver does nothing with what it gets.
		context.registerReceiver(installReceiver, installFilter);
		super.onStart();
	}



	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			this.visibleToUser = true;
			// Only the visible tab holds the application-wide download listener, so progress goes
			// to the tab on screen.
			VideoEditorApplication.getInstance().downloadListener = this;
		} else {
			this.visibleToUser = false;
		}
		// The first time the tab is shown with a context, the load is marked as started. With no
		// host activity it returns before tryLoad and before super.setUserVisibleHint.
		if (isVisibleToUser && !dataLoaded && context != null) {
			dataLoaded = true;
			if (activity != null) {
			} else {
				if (getActivity() != null) {
					activity = getActivity();
				} else {
					return;
				}
			}
			tryLoad();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Offline it acts only when the list is empty: it shows the empty layout, stops the refresh
	 * spinner, shows a toast and closes the dialog. Online, pageKey is not read; nextStartId alone
	 * decides which page is asked for.
	 */
	private void requestPage(int pageKey) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			if (adapter == null || adapter.getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				if (superGridView != null) {
					superGridView.getSwipeToRefresh().setRefreshing(false);
				}
				ResourceToastHelper.showResId(R.string.network_bad);
				dismissDialog();
			}
		} else {
			try {
				// The request parameters travel in a MusicInfo. id carries nextStartId, and the
				// other fields carry the app version, language, channel, screen size as
				// width*height (e.g. 720*1280) and two fixed values.
				MusicInfo r = new MusicInfo();
				r.setId(nextStartId);
				r.setActionPath("/subtitleClient/getSubtitles.htm");
				r.setTitle(VideoEditorApplication.versionName);
				r.setLyric("8");
				r.setCoverUrl("1");
				r.setPath(VideoEditorApplication.language);
				r.setArtist(VideoEditorApplication.versionCode+"");
				r.setAlbum(VideoEditorApplication.channel);
				r.setDuration(VideoEditorApplication.screenWidth+"*"+VideoEditorApplication.screenHeight);
				// sendRequest registers this fragment as the handler for the reply, which comes
				// back through onResponse; execute then sends the request to the same path.
				requester = CommunityRequester.getInstance();
				requester.sendRequest(r, getActivity(),
						MaterialTextStyleFragment.this);
				requester.execute("/subtitleClient/getSubtitles.htm");
			} catch (Exception e){
				// A failure while building or sending only closes the dialog; loadMode and pageNo
				// stay as the caller set them.
				e.printStackTrace();
				dismissDialog();
			}
		}
	}

	public Handler uiHandler;

	@Override
	public void onResponse(String method, int actionId, String msg) {

		DebugLog
				.logError("AppStoreFragment", String.format("actionID = %d and msg = %s", actionId, msg));

		// Only a successful reply to the subtitle list request is parsed; any other method or
		// action id closes the loading dialog and leaves the list unchanged, and a failed
		// load-more also gives back its page (message 2).
		if(method.equals("/subtitleClient/getSubtitles.htm")&&actionId==1){
			try {
				JSONObject m = new JSONObject(msg);
				// A reply that isn't JSON or has no nextStartId throws here and ends in message 2.
				nextStartId = m.getInt("nextStartId");
				// Kept for messageHandler, which parses it once the message is delivered.
				MaterialTextStyleFragment.this.responseJson = msg;
				if (actionId == 1) {
					DebugLog.logError(
							"MaterialThemeFragment",
							"result"
									+ msg);
					// The caller of requestPage set loadMode, which picks replace (message 10) or
					// append (message 11).
					if (loadMode == 0) {
						messageHandler.sendEmptyMessage(10);
					} else {
						messageHandler.sendEmptyMessage(11);
					}
				} else {
					// 失败
					DebugLog.logError("MaterialThemeFragment",
							"获取失败,没有更新......");

					messageHandler.sendEmptyMessage(2);
				}
			}
			catch (Exception e){
				e.printStackTrace();
				messageHandler.sendEmptyMessage(2);
			}
		}else{
			dismissDialog();
			if (loadMode == 1) {
				messageHandler.sendEmptyMessage(2);
			}
		}

	}

	@Override
	public void onPrepare(Object object) {
		DownloadTask bean = (DownloadTask) object;
		if (bean != null) {
			// Per mille divided by 10 gives whole percent, e.g. 537 becomes 53. materialID must
			// parse as an int or parseInt throws NumberFormatException.
			int process = bean.getProgressPerMille() / 10;
			Message m = messageHandler.obtainMessage();
			m.getData().putInt("materialID",
					Integer.parseInt(bean.materialID));
			m.getData().putInt("process", process);
			m.what = 5;
			messageHandler.sendMessage(m);
		}
	}

	@Override
	public synchronized void onError(Exception e, String msg, Object object) {
		DebugLog
				.logError("MaterialThemeFragment", "updateProcess(Exception e, String msg,Object object)");
		DebugLog.logError("MaterialThemeFragment", "msg为" + msg);
		DownloadTask bean = (DownloadTask) object;
		if (bean != null) {
			DebugLog
					.logError("MaterialThemeFragment", "bean.materialID为" + bean.materialID);
			DebugLog.logError("MaterialThemeFragment", "bean.state为"
					+ bean.state);

			// The task is marked with state 6 and sent in a Bundle with message 3; putSerializable
			// needs DownloadTask to be Serializable.
			bean.state = 6;
			Bundle extras = new Bundle();
			extras.putString("msg", msg);
			extras.putSerializable("item", bean);
			Message m = Message.obtain();
			m.setData(extras);
			m.what = 3;
			messageHandler.sendMessage(m);
		}
	}

	@Override
	public void onFinish(Object object) {
		DebugLog.logError("MaterialThemeFragment", "updateFinish");
		DownloadTask bean = (DownloadTask) object;
		DebugLog.logError("MaterialThemeFragment",
				"materialID" + bean.materialID);
		DebugLog.logError("MaterialThemeFragment", "bean.sFileName"
				+ bean.sFileName);
		DebugLog.logError("MaterialThemeFragment", "bean.sFilePath"
				+ bean.sFilePath);
		DebugLog.logError("MaterialThemeFragment", "bean.materialOldVerCode"
				+ bean.materialOldVerCode);
		DebugLog.logError("MaterialThemeFragment", "bean.materialVerCode"
				+ bean.materialVerCode);
		DebugLog.logError("MaterialThemeFragment", "bean.fileSize"
				+ bean.fileSize);
		DebugLog.logError("MaterialThemeFragment",
				"filePath" + bean.sFilePath + File.separator + bean.sFileName);
		String sFileName = bean.sFileName;// zip包名字
		String sFilePath = bean.sFilePath;// zip包路径
		String filePath = sFilePath + File.separator + sFileName;// 解压---文件路径

		String sizeFilePath = filePath + ".size";
		DebugLog.logError("MaterialThemeFragment", "filePath" + filePath);
		DebugLog.logError("MaterialThemeFragment", "zipPath" + sFilePath);
		DebugLog.logError("MaterialThemeFragment", "zipName" + sFileName);

		DebugLog.logError("MaterialThemeFragment", "解压完成状态");
		// Clears the downloaded byte count once the download ends. Message 4 then switches the
		// cell's button to the add icon.
		bean.downloadLength = 0;

		Bundle extras = new Bundle();
		extras.putInt("materialID", Integer.parseInt(bean.materialID));
		Message m = Message.obtain();
		m.setData(extras);
		m.what = 4;
		messageHandler.sendMessage(m);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reload_material_list:
				// Same first-page reset as tryLoad, but dataLoaded is left unchanged.
				if (NetworkUtil.isNetworkAvailable(context)) {
					loadingDialog.show();
					pageNo = 1;
					nextStartId = 0;
					loadMode = 0;
					requestPage(0);
				} else {
					ResourceToastHelper
							.showResIdWithDuration(
									R.string.network_bad,
									-1, Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if (adapter != null) {
			if (position >= adapter.getCount()) {
				return;
			}
		}
	}



	// Registered for install broadcasts; currently ignores them
	private BroadcastReceiver installReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	/**
	 * Closes the dialog only while it shows and its activity is neither finishing nor destroyed,
	 * because dismissing a dialog whose window is gone can throw.
	 */
	private void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()
				&& activity != null) {
			if (!activity.isFinishing()) {
				if (!VideoEditorApplication.isActivityDestroyed(activity)) {
					loadingDialog.dismiss();
				}
			}
		}
	}

	// Applies request results and download updates on the UI thread
	private Handler messageHandler = new Handler() {
		// Handler() with no looper binds to the looper of the thread that built the fragment, so
		// callbacks from other threads reach the views through it.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 10:
					dismissDialog();
					noDataLayout.setVisibility(View.GONE);

					Gson mGson = new Gson ();
					// Gson maps the stored reply onto MusicCategory: its name is the base address
					// and its musics are the page items.
					MusicCategory mType = mGson.fromJson(MaterialTextStyleFragment.this.responseJson,MusicCategory.class);
					String url=mType.getName();

					materials = new ArrayList<>();
					materials=mType.getMusics();
					for (int i = 0; i <materials.size() ; i++) {
						// Thumbnail and source paths arrive relative, so the base is put in front:
						// base "B/" and thumbnail "t1.png" give "B/t1.png".
						materials.get(i).setThumbnail(url+materials.get(i).getThumbnail());
						materials.get(i).setSourcePath(url+materials.get(i).getSourcePath());

						// If a style is already saved in the database for this id, the material's
						// length is set to 0 before the adapter sees it.
						Object style = textStyleDao.getStyle(materials.get(i).getId());
						if (style!=null) {
							materials.get(i).setLength(0);
						}
					}

					DeviceUtils.refreshMaterialStates(context,
							materials);
					pageNo = 1;
					// The first page replaces the adapter's items; clear comes first, so setList2
					// starts from an empty list.
					adapter.clear();
					adapter.setList2(materials, true);
					superGridView.hideLoadingMore();
					break;
				case 11:
					dismissDialog();
					noDataLayout.setVisibility(View.GONE);
					Gson mGson2 = new Gson ();
					MusicCategory mType2 = mGson2.fromJson(MaterialTextStyleFragment.this.responseJson,MusicCategory.class);
					String url2=mType2.getName();

					moreMaterials = new ArrayList<>();
					moreMaterials=mType2.getMusics();
					for (int i = 0; i <moreMaterials.size() ; i++) {
						moreMaterials.get(i).setThumbnail(url2+moreMaterials.get(i).getThumbnail());
						moreMaterials.get(i).setSourcePath(url2+moreMaterials.get(i).getSourcePath());

						Object style = textStyleDao.getStyle(moreMaterials.get(i).getId());
						if (style!=null) {
							moreMaterials.get(i).setLength(0);
						}
					}
					DeviceUtils.refreshMaterialStates(context,
							moreMaterials);
					// materials keeps every item, but only the new page goes to setList2.
					materials.addAll(moreMaterials);
					adapter.setList2(moreMaterials, true);
					superGridView.hideLoadingMore();
					break;

				case 2:
					dismissDialog();
					// A failed load-more gives back its page and hides the footer, so the next
					// scroll asks for that page again.
					if (loadMode == 1) {
						pageNo--;
						superGridView.hideLoadingMore();
					}
					// The empty layout appears only when no reply ever arrived and nothing is
					// listed, so a failed load-more over a filled list keeps the list.
					if ((responseJson == null || responseJson.equals(""))
							&& (adapter == null || adapter.getCount() == 0)) {
						noDataLayout.setVisibility(View.VISIBLE);
					}
					ResourceToastHelper.showResIdWithDuration(
							R.string.network_bad, -1, Toast.LENGTH_SHORT);
					break;
				case 3:
					DownloadTask item = (DownloadTask) msg
							.getData().getSerializable("item");
					if (item != null) {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

						if (superGridView != null) {
							// Cells are found by view tags: "play"+id for the button and
							// "process"+id for the pie. A cell that is off screen isn't found and
							// is skipped.
							ImageView showPlayButton = (ImageView) superGridView
									.findViewWithTag("play"
											+ item.materialID);
							if (showPlayButton != null) {
								showPlayButton.setVisibility(View.VISIBLE);
								showPlayButton
										.setImageResource(R.drawable.ic_store_pause);
							}
						}
						// Remaining bytes are fileSize minus downloadLength. A size of 10,000,000
						// with 4,000,000 fetched needs 6,000,000 free; less space shows the
						// storage toast, otherwise lost network shows its toast, otherwise no
						// toast.
						if (DeviceUtils.getInternalFreeBytes() < (item.fileSize - item.downloadLength)) {
							ResourceToastHelper.showResIdWithDuration(
									R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
						} else if (!NetworkUtil.isNetworkAvailable(context)) {
							ResourceToastHelper.showResIdWithDuration(
									R.string.network_bad, -1, Toast.LENGTH_SHORT);
						}
					}
					break;
				case 4:
					int materialID = msg.getData().getInt("materialID");
					if (superGridView != null) {
						ImageView showAddButton = (ImageView) superGridView
								.findViewWithTag("play" + materialID);
						if (showAddButton != null) {
							showAddButton.setVisibility(View.VISIBLE);
							showAddButton
									.setImageResource(R.drawable.ic_store_add);
						}
					} else {
						DebugLog.logError("MaterialThemeFragment",
								"gv_album_list为空");
					}
					if (adapter != null) {

						adapter.notifyDataSetChanged();
					} else {
						DebugLog.logError("MaterialThemeFragment",
								"albumGridViewAdapter为空");
					}


					break;
				case 5:
					int material2ID = msg.getData().getInt("materialID");
					int process = msg.getData().getInt("process");
					// Clamped to 100; a progress of 0 leaves the pie unchanged.
					if (process > 100) {
						process = 100;
					}
					if (superGridView != null && process != 0) {
						ProgressPieView showProgress = (ProgressPieView) superGridView
								.findViewWithTag("process" + material2ID);
						if (showProgress != null) {
							showProgress.setProgress(process);
						}
					}
					break;
				default:
					break;
			}
		}
	};


	@Override
	public void onLoadMore(int all, int start, int end) {
		// With pageSize 50, 50 items and pageNo 1 give 1 >= 1, so page 2 is requested. If that
		// page brings 30 items, 80 / 50 = 1 < 2 and no further page is requested.
		if ((all / pageSize) >= pageNo) {

			if (NetworkUtil.isNetworkAvailable(context)) {
				// pageNo is raised before the request; a failed request gives it back (message 2).
				pageNo++;
				superGridView.showLoadingMore();
				loadMode = 1;
				requestPage(1);
			} else {
				ResourceToastHelper.showResIdWithDuration(
						R.string.network_bad, -1, Toast.LENGTH_SHORT);
				superGridView.hideLoadingMore();// 加载中...区域
			}
		} else {
			superGridView.hideLoadingMore();// 加载中...区域
		}

	}

	@Override
	public void onRefresh() {
		if (NetworkUtil.isNetworkAvailable(context)) {
			pageNo = 1;
			nextStartId = 0;
			loadMode = 0;
			requestPage(0);
		} else {
			if (superGridView != null) {
				superGridView.getSwipeToRefresh().setRefreshing(false);
			}
			ResourceToastHelper.showResIdWithDuration(
					R.string.network_bad, -1, Toast.LENGTH_SHORT);
		}

	}


}
