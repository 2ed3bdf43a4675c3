/*
 * Shows a paged grid of categories fetched from a server. The first page loads only once the view
 * exists and the fragment is visible, and further pages are appended as the grid scrolls. Each
 * fetch runs on a background thread and hands the JSON reply to a Handler, which fills the adapter
 * and adjusts the shared paging state in pageNo, nextStartId and loadMode. Reply entries are
 * matched against values stored in FxCategoryDao. A click updates that store before launching the
 * category screen, and a swipe refresh or the reload button resets paging and replaces the list.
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
import com.syvirel.lyricalvideomaker.slideshow.activity.ActivityLauncher;
import com.syvirel.lyricalvideomaker.adapter.MusicCategoryAdapter2;
import com.syvirel.lyricalvideomaker.database.FxCategoryDao;
import com.syvirel.lyricalvideomaker.fileio.ServerApi;
import com.syvirel.lyricalvideomaker.material2.LyricLine;
import com.syvirel.lyricalvideomaker.material2.LyricsData;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.OnLoadMoreListener;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.SuperGridview;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialFxCategoryFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

	/**
	 * Cursor sent as startId in each request. It is reset to 0 for a fresh load and replaced only
	 * by a positive nextStartId from a reply, so a reply carrying 0 leaves it unchanged.
	 */
	private int nextStartId;
	private Activity activity;
	private Context context;
	private int type;

	
	private SuperGridview gridView;
	private View noDataView;
	private Button reloadButton;
	private ProgressWheelDialog loadingDialog;
	private boolean pushOpen;
	/**
	 * viewCreated and visibleToUser together gate loadDataIfVisible, so the first load starts
	 * whichever of onCreateView or setUserVisibleHint happens second.
	 */
	private boolean viewCreated = false;
	private boolean visibleToUser = false;
	private FxCategoryDao statusHelper;
	private MusicCategoryAdapter2 adapter;
	private String requestData;

	/**
	 * Pages consumed so far, counted from 1. onLoadMore raises it before a request and the handler
	 * lowers it again when a load-more fails; pageSize is the item count per page that onLoadMore
	 * divides by.
	 */
	private int pageNo = 1;
	private int pageSize = 50;

	/**
	 * 0 means the reply replaces the adapter's list and 1 means it is appended. Callers set it
	 * before loadPage, and the handler reads it later on the main thread when the reply arrives.
	 */
	private int loadMode;

	/**
	 * Passed to the adapter; on click, a value of 1 launches the next screen for a result and any
	 * other value uses a plain launch.
	 */
	private int categoryType;

	/**
	 * The arguments are stored in a Bundle and then read back into fields, so type, pushOpen and
	 * categoryType are set before any lifecycle call. The context given here is replaced by the
	 * attached activity in onAttach.
	 */
	public static MaterialFxCategoryFragment newInstance(Context context, int type, Boolean pushOpen, int categoryType) {
		DebugLog.logInfo("MaterialFxCategoryFragment", type + "===>initFragment");
		MaterialFxCategoryFragment mFragment = new MaterialFxCategoryFragment();
		mFragment.context = context;
		mFragment.activity = (Activity) context;
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putBoolean("pushOpen", pushOpen);
		bundle.putInt("categoryType",categoryType);
		mFragment.setArguments(bundle);
		mFragment.type = mFragment.getType();
		mFragment.pushOpen = mFragment.isPushOpen();
		mFragment.categoryType = mFragment.getCategoryType();
		return mFragment;
	}
	
	public MaterialFxCategoryFragment() {
		
	}

	/**
	 * Each argument getter returns its default, 0 or false, when no arguments were set.
	 */
	private int getType() {
		return getArguments() != null ? getArguments().getInt("type", 0) : 0;
	}

	private boolean isPushOpen() {
		return getArguments() != null ? getArguments().getBoolean("pushOpen", false) :  false;
	}

	private int getCategoryType() {
		return getArguments() != null ? getArguments().getInt("categoryType", 0) :  0;
	}

	@Override
	public void onAttach(Activity activity) {
		DebugLog.logInfo("MaterialFxCategoryFragment", type + "===>onAttach");
		this.activity = activity;
		this.context = this.activity;
		super.onAttach(activity);
		// The DAO must exist before onCreateView, which passes it to the adapter; the handler and
		// onItemClick also read from it.
		statusHelper = new FxCategoryDao(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.logInfo("MaterialFxCategoryFragment",  type + "===>onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DebugLog.logInfo("MaterialFxCategoryFragment",  type + "===>onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		DebugLog.logInfo("MaterialFxCategoryFragment",  type + "===>onDetach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugLog.logInfo("MaterialFxCategoryFragment",  type + "===>onCreateView");
        View view = inflater.inflate(R.layout.fragment_material_fx, container, false);
		gridView = (SuperGridview) view.findViewById(R.id.material_fx_listview);
		gridView.setOnItemClickListener(this);
		gridView.setRefreshListener(this);
		gridView.setRefreshingColors(
				this.getResources().getColor(R.color.orange),
				this.getResources().getColor(R.color.blue),
				this.getResources().getColor(R.color.green),
				this.getResources().getColor(R.color.red));
		gridView.setupMoreListener(this, 1);
		gridView.getList().setSelector(R.drawable.listview_select);

		noDataView = view.findViewById(R.id.rl_nodata_material);
		reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
		loadingDialog = ProgressWheelDialog.createProgressDialog(getActivity());
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);

		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Resets paging to a fresh first page with the dialog shown, the same way the
				// first load does.
				if (NetworkUtil.isNetworkAvailable(context)) {
					loadingDialog.show();
					pageNo = 1;
					nextStartId = 0;
					loadMode = 0;
					loadPage(0);
				} else {
					ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
				}
			}
		});
		this.adapter = new MusicCategoryAdapter2(getActivity(), pushOpen,categoryType, statusHelper);

		gridView.setAdapter(adapter);
		viewCreated = true;
		loadDataIfVisible();
		return view;
	}

	private void loadDataIfVisible() {
		if (viewCreated && visibleToUser) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				noDataView.setVisibility(View.GONE);
				// Fetches only when the list is empty, so showing a tab again after it already has
				// items does not fetch again.
				if (adapter == null || adapter.getCount() == 0) {
					nextStartId = 0;
					loadingDialog.show();
					pageNo = 1;
					loadMode = 0;
					loadPage(0);
				}
			} else {
				// When offline, the no-data view appears only if there is nothing listed; existing
				// items stay on screen.
				if (adapter == null || adapter.getCount() == 0) {
					noDataView.setVisibility(View.VISIBLE);
				}
				stopLoading();
			}
		}
	}

	// 请求当前页数据
	private void loadPage(int page) {
		// When offline with items already listed, this returns without changing any view.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			if (adapter == null || adapter.getCount() == 0) {
				noDataView.setVisibility(View.VISIBLE);
				if (gridView != null)
					gridView.getSwipeToRefresh().setRefreshing(false);
				stopLoading();
			}
			return;
		}
		// The request blocks, so it runs off the main thread; the reply goes to handler as what =
		// 1 so the views are touched on the main thread. If an exception is thrown, an empty
		// what = 1 message is sent so the failure is shown.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					// nextStartId is read on the background thread at the moment the request is
					// built.
					jsonObject.put("startId", nextStartId);
					jsonObject.put("lang", VideoEditorApplication.languageCode);
					jsonObject.put("versionCode", VideoEditorApplication.versionCode);
					jsonObject.put("versionName", VideoEditorApplication.versionName);
					jsonObject.put("actionId", "/fxClient/getFxTypeList.htm?");
					jsonObject.put("osType", 1);
					jsonObject.put("pkgName", VideoEditorApplication.packageName);
					String mJsonString = jsonObject.toString();
					requestData = ServerApi.requestZone("/fxClient/getFxTypeList.htm?", mJsonString);
					DebugLog.logError("MaterialFxCategoryFragment",requestData.toString());
					Message message = new Message();
					message.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("request_data", requestData);
					message.setData(bundle);
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment. A what 1 message carries the reply under request_data, or carries no data when
	 * the request threw.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String error_data;
				// The dialog and the load-more footer are cleared before parsing, whatever the
				// outcome.
				stopLoading();
				// A missing key, as on the exception path, or an empty string goes to the else
				// branch.
				if ((error_data = msg.getData().getString("request_data")) != null && !error_data.equals("")) {
					noDataView.setVisibility(View.GONE);
					try {
						JSONObject json = new JSONObject(error_data);
						// A positive value moves the cursor forward for the next request.
						int nextStartId  = json.getInt("nextStartId");
						if (nextStartId>0){
							MaterialFxCategoryFragment.this.nextStartId = nextStartId;
						}
						int retCode = json.getInt("retCode");
						// A retCode of 1 is the only success value. The same JSON is then mapped
						// by Gson onto LyricsData, whose lines are the categories.
						if (retCode==1){
							Gson gson = new Gson();
							LyricsData data = gson.fromJson(error_data,LyricsData.class);
							List<LyricLine> lyricLines =data.getLines();
							for (int i = 0; i <lyricLines.size() ; i++) {
								LyricLine lyricLine = lyricLines.get(i);
								// Each line's endTime is overwritten with the value FxCategoryDao
								// stores for its index; onItemClick later compares this value with
								// startTime.
								lyricLine.setEndTime(statusHelper.getCategoryVersion(lyricLine.getIndex()));
							}
							if (loadMode == 0) {
								adapter.setCategories(lyricLines);
							}else{
								adapter.addCategories(lyricLines);
							}
						}else {
							ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
							// A failed load-more gives back its page, so the next scroll asks
							// for it again.
							if (loadMode == 1) {
								pageNo--;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Unparsable JSON also gives back the load-more page, but without a toast.
						if (loadMode == 1) {
							pageNo--;
						}
					}
				} else {
					if (loadMode == 1) {
						pageNo--;
					}
					// When items are already listed the failure is silent and the list stays; only
					// an empty list gets the toast and the no-data view.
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

	/**
	 * The dialog is dismissed only while its activity is still alive. hideMoreProgress needs
	 * gridView, so this must run after onCreateView.
	 */
	private void stopLoading() {
		if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity))
			loadingDialog.dismiss();
		gridView.hideMoreProgress();
	}
	/**
	 * When endTime, the stored value, differs from startTime, the category is saved and endTime is
	 * set to startTime, so a repeat click skips the save. The launch happens either way, carrying
	 * the index, title, pushOpen and categoryType.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LyricLine lyricCategory = adapter.getCategory(position);
		if(lyricCategory.getStartTime()!= lyricCategory.getEndTime()){
			statusHelper.saveCategory(lyricCategory);
			lyricCategory.setEndTime(lyricCategory.getStartTime());
			adapter.notifyDataSetChanged();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("category_type", lyricCategory.getIndex());
		bundle.putString("categoryTitle", lyricCategory.getTranslation());
		bundle.putBoolean("pushOpen", pushOpen);
		bundle.putInt("is_show_add_icon",categoryType);
		// categoryType 1 launches for a result with request code 0; any other value uses a plain
		// launch.
		if(categoryType == 1){
            ActivityLauncher.launchStubAltForResult(getActivity(), bundle, 0);
		}else{
			ActivityLauncher.launchStubAlt(getActivity(), bundle);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		DebugLog.logInfo("MaterialFxCategoryFragment",  type + "===>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		DebugLog.logInfo("MaterialFxCategoryFragment",  type + "===>setUserVisibleHint=" + isVisibleToUser);
		// This records visibility. A load starts here only if the view was already created,
		// through loadDataIfVisible.
		if(isVisibleToUser) {
			visibleToUser = true;
			loadDataIfVisible();
		}else{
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
		// Resets paging like the reload button but without showing the dialog. When offline, it
		// stops the swipe spinner here and shows a toast.
		if (NetworkUtil.isNetworkAvailable(context)) {
			pageNo = 1;
			nextStartId = 0;
			loadMode = 0;
			loadPage(0);
		} else {
			if (gridView != null)
				gridView.getSwipeToRefresh().setRefreshing(false);
			ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
		}

	}
	@Override
	public void onLoadMore(int referencePosition, int visibleItemCount, int totalItemCount) {
		// referencePosition / pageSize counts the full pages passed. With pageSize 50 and pageNo
		// 1, position 49 gives 0 and only hides the footer. Position 50 gives 1, so pageNo becomes
		// 2 and a request is made. Position 99 then gives 1, which is below 2, so nothing loads
		// until position 100.
		if(referencePosition / pageSize >= pageNo){
			if (NetworkUtil.isNetworkAvailable(context)) {
				// pageNo goes up before the request is made, so another callback for the same page
				// fails the check above; a failed request gives it back in the handler.
				pageNo ++;
				gridView.showMoreProgress();
				loadMode = 1;
				loadPage(1);
			} else {
				ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
				gridView.hideMoreProgress();
			}

		}else{
			gridView.hideMoreProgress();
		}
	}

}
