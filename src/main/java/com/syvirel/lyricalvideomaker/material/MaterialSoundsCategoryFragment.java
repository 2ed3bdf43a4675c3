/*
 * Shows a grid of sound categories fetched page by page from a server, and starts fetching only
 * once the views exist and the fragment is visible. The reload button, pull-to-refresh, first
 * visibility and scrolling to the end all set the paging fields and call requestData. requestData
 * runs the HTTP call on a background thread and passes the raw reply to the handler. The handler
 * parses the reply, advances startId, tags each category with the version code last saved locally,
 * and replaces or appends the adapter's list according to loadType. Tapping a category records it
 * as read and opens its sound list.
 */
package com.syvirel.lyricalvideomaker.material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.MusicCategoryAdapter;
import com.syvirel.lyricalvideomaker.database.SoundCategoryDao;
import com.syvirel.lyricalvideomaker.material2.LyricLine;
import com.syvirel.lyricalvideomaker.material2.LyricsBundle;
import com.syvirel.lyricalvideomaker.fileio.ServerApi;
import com.syvirel.lyricalvideomaker.slideshow.activity.ActivityLauncher;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.OnLoadMoreListener;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialSoundsCategoryFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, OnLoadMoreListener {
	private SuperHeaderGridview gridView;
	private MusicCategoryAdapter adapter;
	private Activity activity;
	private Context context;
	/**
	 * Read from the "type" argument and used only in log messages.
	 */
	private int contentType;
	private boolean pushOpen;

	private ProgressWheelDialog loadingDialog;
	/**
	 * Both this flag and visibleToUser must be true before loadDataIfReady fetches, since the
	 * visibility hint can arrive before or after the view is built.
	 */
	private boolean adapterReady = false;
	/**
	 * 0 makes the reply replace the list and 1 makes it append; the handler reads it when the
	 * reply arrives, so it must be set before requestData is called.
	 */
	private int loadType;

	private View noDataView;

	private Button reloadButton;

	private boolean visibleToUser = false;

	/**
	 * Sent as the "startId" request parameter; replaced by a positive nextStartId from each reply,
	 * and reset to 0 for a full reload.
	 */
	private int startId;
	private int categoryType;

	/**
	 * Number of pages requested so far; onLoadMore compares it with the item count, and the
	 * handler decrements it when a load-more fails.
	 */
	private int pageNo = 1;
	private int pageSize = 50;
	/**
	 * Created in onAttach, which runs before onCreateView hands it to the adapter.
	 */
	private SoundCategoryDao categoryStateStore;

	/**
	 * The context is cast to Activity, so a non-Activity context throws ClassCastException; the
	 * arguments are read back straight away so the fields hold usable values before the fragment
	 * is attached.
	 */
	public static MaterialSoundsCategoryFragment newInstance(
			Context context, int type, Boolean pushOpen, int categoryType) {
		DebugLog.logInfo("MaterialSoundsCategortFragment", type
				+ "===>initFragment");
		MaterialSoundsCategoryFragment f = new MaterialSoundsCategoryFragment();
		f.context = context;
		f.activity = (Activity) context;
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putBoolean("pushOpen", pushOpen);
		b.putInt("categoryType", categoryType);
		f.setArguments(b);

		f.contentType = f.getTypeArg();
		f.pushOpen = f.getPushOpenArg();
		f.categoryType = f.getCategoryTypeArg();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		DebugLog.logInfo("MaterialSoundsCategortFragment", contentType
				+ "===>onCreateView");
		View v = inflater
				.inflate(R.layout.fragment_material_sounds, container, false);

		// Order matters: initListeners uses reloadButton from initViews, and initAdapter needs
		// gridView and the store created in onAttach.
		initViews(v);
		initListeners();
		initAdapter();
		return v;
	}

	private void initViews(View v) {
		gridView = (SuperHeaderGridview) v
				.findViewById(R.id.material_music_listview);
		gridView.getList().setSelector(R.drawable.listview_select);
		noDataView = v.findViewById(R.id.rl_nodata_material);

		reloadButton = (Button) v.findViewById(R.id.btn_reload_material_list);

	}

	private void initListeners() {
		gridView.setOnItemClickListener(this);
		gridView.setRefreshListener(this);
		reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable(context)) {
					// The dialog exists by the time of any click, because initAdapter creates it
					// during onCreateView.
					loadingDialog.show();
					pageNo = 1;
					startId = 0;
					loadType = 0;
					requestData(0);
				} else {
					ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
				}

			}
		});
	}

	private void initAdapter() {
		gridView.setRefreshColors(getResources().getColor(R.color.orange),
				getResources().getColor(R.color.blue),
				getResources().getColor(R.color.green),
				getResources().getColor(R.color.red));
		gridView.setLoadMoreListener(this, 1);

		loadingDialog = ProgressWheelDialog.createProgressDialog(getActivity());
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);

		adapter = new MusicCategoryAdapter(getActivity(), pushOpen, categoryType, categoryStateStore);
		gridView.setAdapter(adapter);
		adapterReady = true;
		// Covers a visibility hint that arrived before the view was created and could not load at
		// that time.
		loadDataIfReady();

	}

	/**
	 * Fetches only while the list is empty, so coming back to a filled tab does not reload it.
	 * When offline, the no-data view appears only if there is nothing to show.
	 */
	private void loadDataIfReady() {
		if (adapterReady && visibleToUser) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				noDataView.setVisibility(View.GONE);
				if (adapter == null || adapter.getCount() == 0) {
					startId = 0;
					loadingDialog.show();
					pageNo = 1;
					loadType = 0;
					requestData(0);
				}
			} else {
				if (adapter == null || adapter.getCount() == 0) {
					noDataView.setVisibility(View.VISIBLE);
					ResourceToastHelper.showResId(R.string.network_bad);
				}
				stopLoading();
			}
		}
	}

	/**
	 * The dialog is dismissed only while it is showing and its activity is still alive. The
	 * load-more footer is hidden in every case.
	 */
	private void stopLoading() {
		if (loadingDialog != null
				&& loadingDialog.isShowing() && activity != null
				&& activity.isFinishing() == false
				&& VideoEditorApplication.isActivityDestroyed(activity) == false) {
			loadingDialog.dismiss();
		}
		gridView.hideLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// endTime holds the version code last read, as set by the handler. If startTime is 7 and
		// the stored code is 5, the two differ, so the category is saved and endTime becomes 7,
		// and the adapter then shows it as read.
		LyricLine category = adapter.getCategory(arg2);

		// Mark the category as viewed
		if (category.getStartTime() != category.getEndTime()) {
			categoryStateStore.save(category);
			category.setEndTime(category.getStartTime());
			adapter.notifyDataSetChanged();
		}

		Bundle b = new Bundle();
		b.putInt("category_type", category.getIndex());
		b.putString("categoryTitle", category.getTranslation());
		b.putBoolean("pushOpen", pushOpen);
		// The add-icon flag receives categoryType unchanged.
		b.putInt("is_show_add_icon", categoryType);

		// Only categoryType 1 launches for a result, with request code 0.
		if (categoryType == 1) {

			ActivityLauncher.launchMaterialSoundsForResult(getActivity(), b, 0);
		} else {
			ActivityLauncher.launchMaterialSounds(getActivity(), b);
		}


	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		DebugLog.logInfo("MaterialSoundsCategortFragment", contentType
				+ "===>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		DebugLog.logInfo("MaterialSoundsCategortFragment", contentType
				+ "===>setUserVisibleHint=" + isVisibleToUser);
		// If the view is not built yet, adapterReady is false and nothing loads until initAdapter
		// calls loadDataIfReady again.
		if (isVisibleToUser) {
			visibleToUser = true;
			loadDataIfReady();
		} else {
			visibleToUser = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onRefresh() {
		if (NetworkUtil.isNetworkAvailable(context)) {
			// Resets to the first page so that the reply replaces the list rather than appending
			// to it.
			pageNo = 1;
			startId = 0;
			loadType = 0;
			requestData(0);
		} else {
			if (gridView != null) {
				gridView.getSwipeToRefresh().setRefreshing(false);
			}
			ResourceToastHelper.showResIdWithDuration(R.string.network_bad,
					-1, Toast.LENGTH_SHORT);

		}
	}

	@Override
	public void onLoadMore(int totalItemCount, int currentPage, int difference) {
		// Loads more only when the last page came back full. With pageSize 50 and pageNo 1, 50
		// items gives 1 >= 1 and fetches page 2, while 30 items gives 0 and stops. After 80 items,
		// 80 / 50 = 1 < 2, so loading stops.
		if ((totalItemCount / pageSize) >= pageNo) {

			if (NetworkUtil.isNetworkAvailable(context)) {
				// Incremented before the request; the handler undoes it if the reply fails.
				pageNo++;
				gridView.showLoadMore();
				loadType = 1;
				requestData(1);

			} else {
				ResourceToastHelper.showResIdWithDuration(R.string.network_bad,
						-1, Toast.LENGTH_SHORT);

				gridView.hideLoadMore();

			}
		} else {
			gridView.hideLoadMore();
		}
	}

	private void requestData(final int LoadMode) {
		// When offline, the user is told only if the list is empty; otherwise the existing items
		// stay as they are.
		if (!NetworkUtil.isNetworkAvailable(context)) {

			if (adapter == null || adapter.getCount() == 0) {
				noDataView.setVisibility(View.VISIBLE);
				if (gridView != null) {
					gridView.getSwipeToRefresh().setRefreshing(false);
				}
				ResourceToastHelper.showResId(R.string.network_bad);

				stopLoading();
			}
		} else {
			// The request runs on a plain background thread and only reports back through the
			// handler. If an exception is thrown, it is printed and a message without data is sent.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject parameter = new JSONObject();
						// startId is read on the background thread when it runs, so it takes the
						// value set by the caller just before the thread starts.
						parameter.put("startId", startId);
						parameter.put("lang", VideoEditorApplication.language);
						parameter.put("versionCode",
								VideoEditorApplication.versionCode);
						parameter.put("versionName",
								VideoEditorApplication.versionName);
						String actionId = "/soundClient/getSoundTypeList.htm?";
						parameter.put("actionId", actionId);
						parameter.put("osType", 1);
						parameter.put("pkgName", VideoEditorApplication.packageName);
						String result = ServerApi.requestZone(actionId,
								parameter.toString());

						// A null result throws NullPointerException here, which the catch turns
						// into an empty message.
						DebugLog.logError("MaterialSoundsCategortFragment",
								result.toString());
						Message msg = new Message();
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("request_data", result);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// An empty message carries no "request_data", so the handler takes its
						// empty-reply branch.
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		}
	}

	/**
	 * Each argument getter falls back to a default when no arguments bundle is set.
	 */
	private int getTypeArg() {
		if (getArguments() != null) {
			return getArguments().getInt("type", 0);
		} else {
			return 0;
		}
	}

	private boolean getPushOpenArg() {
		if (getArguments() != null) {
			return getArguments().getBoolean("pushOpen", false);
		} else {
			return false;
		}
	}

	private int getCategoryTypeArg() {
		if (getArguments() != null) {
			return getArguments().getInt("categoryType", 0);
		} else {
			return 0;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		DebugLog.logInfo("MaterialSoundsCategortFragment", contentType
				+ "===>onAttach");
		// Replaces the context given to newInstance with the activity actually attached.
		this.activity = activity;
		context = this.activity;
		super.onAttach(activity);

		// Must exist before onCreateView, because initAdapter passes it to the adapter.
		categoryStateStore = new SoundCategoryDao(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.logInfo("MaterialSoundsCategortFragment", contentType
				+ "===>onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DebugLog.logInfo("MaterialSoundsCategortFragment", contentType
				+ "===>onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		DebugLog.logInfo("MaterialSoundsCategortFragment", contentType
				+ "===>onDetach");
	}

	/**
	 * Created when the fragment is constructed, so it handles messages on that thread's looper,
	 * where the background request's reply is applied to the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Called first on every reply, successful or not, so the dialog and footer never
				// stay up.
				stopLoading();

				String request_data = msg.getData().getString("request_data");
				if ((request_data != null) && (!request_data.equals(""))) {
					noDataView.setVisibility(View.GONE);
					try {
						JSONObject rootJson = new JSONObject(request_data);
						// A missing key throws JSONException before retCode is checked; a
						// nextStartId of 0 or less keeps the current startId.
						int nextStartId = rootJson.getInt("nextStartId");
						if (nextStartId > 0) {
							startId = nextStartId;
						}
						int retCode = rootJson.getInt("retCode");
						if (retCode == 1) {
							// Gson maps the whole reply onto LyricsBundle, whose lines become the
							// categories.
							Gson gson = new Gson();
							LyricsBundle bundle = gson.fromJson(
									request_data,
									LyricsBundle.class);
							List<LyricLine> categories = bundle.getLines();

							for (int i = 0; i < categories.size(); i++) {
								LyricLine category = categories.get(i);
								// The stored version code for each category index goes into
								// endTime, which onItemClick compares with startTime.
								int latestReadVersionCode = categoryStateStore.findVersionCode(category.getIndex());
								category.setEndTime(latestReadVersionCode);
							}
							if (loadType == 0) {
								adapter.setCategories(categories);

							} else {
								adapter.appendCategories(categories);

							}
						} else {
							ResourceToastHelper.showResIdWithDuration(
									R.string.network_bad, -1, Toast.LENGTH_SHORT);
							// A failed load-more gives back its page, so the next scroll asks
							// for it again.
							if (loadType == 1) {
								pageNo--;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (loadType == 1) {
							pageNo--;
						}
					}
				} else {
					// Null or empty reply: give back the load-more page, and show the no-data view
					// only when nothing is listed.
					if (loadType == 1) {
						pageNo--;
					}
					if (adapter == null || adapter.getCount() == 0) {
						ResourceToastHelper.showResId(R.string.network_bad);
						noDataView.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
		}
	};

}
