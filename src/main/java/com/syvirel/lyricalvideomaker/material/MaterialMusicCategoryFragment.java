/*
 * Shows a paged list of music categories fetched from the server, with pull-to-refresh, a reload
 * button and load-more at the bottom. newInstance stores type, pushOpen and categoryType in the
 * arguments and copies them into fields. A first load runs only after both the view exists and the
 * page is visible, which loadIfReady checks. Every fetch first sets page, nextStartId and loadMode
 * on the UI thread, then runs fetchCategories on a worker thread. That thread posts message 1 to
 * handler, which reads those same fields to decide between replacing and appending rows and to
 * roll back page on failure. Each category is tagged with the version saved in MusicCategoryDao,
 * and onItemClick updates that store before opening the category.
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
import com.syvirel.lyricalvideomaker.adapter.MusicCategoryAdapter3;
import com.syvirel.lyricalvideomaker.database.MusicCategoryDao;
import com.syvirel.lyricalvideomaker.fileio.ServerApi;
import com.syvirel.lyricalvideomaker.material2.LyricLine;
import com.syvirel.lyricalvideomaker.material2.LyricsInfo;
import com.syvirel.lyricalvideomaker.slideshow.activity.ActivityLauncher;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.OnLoadMoreListener;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.SuperListview;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialMusicCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, OnLoadMoreListener{
	private Context context;//上下文
	private Activity activity;//作为上下文的
	private MusicCategoryDao store;
	/**
	 * The context must be an Activity because it is cast here. The bundle is set before the
	 * getters run, so the fields read back exactly the values passed in.
	 */
	public static MaterialMusicCategoryFragment newInstance(Context context,int type,Boolean pushOpen,int categoryType) {
		DebugLog.logInfo("MaterialMusicCategoryFragment",type+"===>initFragment");
		MaterialMusicCategoryFragment fragment = new MaterialMusicCategoryFragment();
		fragment.context = context;
		fragment.activity = (Activity) context;
		Bundle args = new Bundle();
		args.putInt("type",type);
		args.putBoolean("pushOpen",pushOpen);
		args.putInt("categoryType",categoryType);
		fragment.setArguments(args);
		fragment.type = fragment.getType();
		fragment.pushOpen = fragment.isPushOpen();
		// The category type is kept as showAddIcon, which later selects how onItemClick launches
		// the next screen.
		fragment.showAddIcon = fragment.getCategoryType();
		return fragment;
	}

	private int type;//类型
	private boolean viewCreated = false;//视图是否创建
	private boolean visibleToUser = false;//是否可见
	private View noDataView;//数据空视图
	private Button reloadButton;//重新加载按钮
	private int showAddIcon;//是否显示 新增音乐按钮
	private boolean pushOpen;//是否可以推送
	private SuperListview listView;//扩展的listview，已经实现下拉刷新和底部加载更多

	private MusicCategoryAdapter3 adapter;//音乐分类适配器
	private String responseData;//返回的数据  
	private int loadMode;//加载模式：0 替换，1 追加
	private int page = 1;//加载的页数
	private int pageSize = 50;//每页加载50条数据
	private ProgressWheelDialog loadingDialog;//加载对话框
	private int nextStartId;//下次开始的id
	
	/**
	 * This and the two getters below fall back to 0 or false when the fragment has no arguments.
	 */
	private int getType() {
		return getArguments() != null?getArguments().getInt("type", 0):0;
	}
	//判断是否要推送
	private boolean isPushOpen() {
		return getArguments() != null?getArguments().getBoolean("pushOpen",false):false;
	}
	//获得分类类型
	private int getCategoryType() {
		return getArguments()!=null?getArguments().getInt("categoryType",0):0;
	}

	@Override
	public void onAttach(Activity activity) {
		DebugLog.logInfo("MaterialMusicCategoryFragment",type+"===>onAttach");
		this.activity = activity;
		this.context = this.activity;
		super.onAttach(activity);
		// The store is created after super.onAttach so that getActivity already returns the host
		// activity.
		store = new MusicCategoryDao(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.logInfo("MaterialMusicCategoryFragment",type+"===>onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DebugLog.logInfo("MaterialMusicCategoryFragment",type+"===>onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		DebugLog.logInfo("MaterialMusicCategoryFragment",type+"===>onDetach");
	}

	/**
	 * 打开了音乐分类界面
	 */
	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,ViewGroup paramViewGroup, Bundle paramBundle) {
		DebugLog.logInfo("MaterialMusicCategoryFragment",type+"===>onCreateView");
		View v = paramLayoutInflater.inflate(R.layout.fragment_material_music,paramViewGroup, false);
		listView = (SuperListview) v.findViewById(R.id.material_music_listview);
		listView.setOnItemClickListener(this);
		listView.setRefreshListener(this);
		listView.setRefreshingColor(getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green),
                getResources().getColor(R.color.red));

        listView.setupMoreListener(this, 1);

        //set selector of list
        listView.getList().setSelector(R.drawable.listview_select);

		noDataView = v.findViewById(R.id.rl_nodata_material);
		reloadButton = (Button) v.findViewById(R.id.btn_reload_material_list);
		loadingDialog = ProgressWheelDialog.createProgressDialog(getActivity());
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// A reload starts again from the first page and replaces the list, showing the blocking
		// dialog while it waits.
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean connected = NetworkUtil.isNetworkAvailable(context);
				if(connected){
					loadingDialog.show();
					page = 1;
					nextStartId = 0;
					loadMode = 0;
					fetchCategories(0);
				}else{
					ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
				}
			}
		});
		// The adapter receives the store so that it can work with the saved category versions.
		adapter = new MusicCategoryAdapter3(getActivity(),pushOpen,showAddIcon,store);
		listView.setAdapter(adapter);
		// The flag is set before loadIfReady so that a page made visible before its view existed
		// starts loading now.
		this.viewCreated = true;
		loadIfReady();
		return v;
	}

	/**
	 * 如果界面已创建，就接着加载数据。
	 */
	private void loadIfReady(){
		if(viewCreated && visibleToUser){//视图已创建且可见
			boolean connected = NetworkUtil.isNetworkAvailable(context);//判断网络连接是否可用
			if(connected){
				noDataView.setVisibility(View.GONE);
			}else{//网络连接失败
				if(adapter == null || adapter.getCount() == 0){
					noDataView.setVisibility(View.VISIBLE);//无网络
					ResourceToastHelper.showResId(R.string.network_bad);
				}
				stopRefreshing();//结束加载状态
				return;
			}
			// Only an empty list triggers a load, so a page that already shows data does not fetch
			// again when it becomes visible again.
			if(adapter == null || adapter.getCount() == 0){
				nextStartId = 0;
				loadingDialog.show();
				this.page = 1;
				loadMode = 0;
				fetchCategories(0);
			}
		}
	}
	
	private void fetchCategories(int op) {//请求音乐分类下载信息
		//获得网络状态
		boolean connected = NetworkUtil.isNetworkAvailable(context);
		// Offline, the method returns without a request and shows the empty state only when no
		// rows are already on screen.
		if(!connected){//没有网络状态
			if(adapter == null || adapter.getCount() == 0){
				noDataView.setVisibility(View.VISIBLE);
				if(listView != null){
					listView.getSwipeToRefresh().setRefreshing(false);
				}
				ResourceToastHelper.showResId(R.string.network_bad);
				stopRefreshing();//结束加载状态
			}
			return;
		}
		//在子线程中加载数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json;
				try {
					json = new JSONObject();
					// 0 asks for the first page; later pages send the id that the previous reply
					// returned.
					json.put("startId", nextStartId);
					json.put("lang", VideoEditorApplication.language);
					json.put("versionCode", VideoEditorApplication.versionCode);
					json.put("versionName", VideoEditorApplication.versionName);
					json.put("actionId", "/musicClient/getMusicTypeList.htm?");
					json.put("osType", 1);
					json.put("pkgName", VideoEditorApplication.packageName);
					String urlParams = json.toString();//将JSON转换为字符串
					// This network call blocks, so it runs on this worker thread. A null response
					// throws at the log call below; the catch then sends an empty result so the
					// dialog is closed.
					responseData = ServerApi.requestZone("/musicClient/getMusicTypeList.htm?", urlParams);
					DebugLog.logError("MaterialMusicCategoryFragment", responseData.toString());
					Message message = new Message();
					message.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("request_data", responseData);
					message.setData(bundle);
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	//处理请求结果的handler
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The dialog and the load-more footer are closed first, whatever the reply turns
				// out to be.
				stopRefreshing();
				Bundle bundle = msg.getData();
				// This is null when the catch sent an empty message, since that message carries no
				// bundle data.
				String strResult = bundle.getString("request_data");
				// An empty body leaves the current list as it is, and complains only if nothing is
				// shown. A failed load-more gives back its page, so the next scroll asks for it
				// again.
				if(strResult == null || strResult.equals("")){
					if (loadMode == 1) {
						page--;
					}
					if (adapter == null || adapter.getCount() == 0){
						ResourceToastHelper.showResId(R.string.network_bad);
						noDataView.setVisibility(View.VISIBLE);
					}
				}else{
					noDataView.setVisibility(View.GONE);
					try {
						JSONObject objectJson = new JSONObject(strResult);
						// A missing nextStartId throws JSONException, which the catch handles like
						// a failed page. A value of 0 or less keeps the previous start id.
						int startId = objectJson.getInt("nextStartId");
						if(startId > 0){
							nextStartId = startId;
						}
						// Only retCode 1 is treated as success; any other code shows the network
						// toast and, for load-more, rolls back page.
						int retCode = objectJson.getInt("retCode");
						if(retCode == 1){
							Gson gson = new Gson();
							// The same response text is parsed a second time by Gson into
							// LyricsInfo to get the category lines.
							LyricsInfo dataList = gson.fromJson(strResult, LyricsInfo.class);
							List<LyricLine> categories  = dataList.getLines();
							for(int i=0;i<categories.size();i++){//从数据库读取每个分类已保存的版本号
								LyricLine category = categories.get(i);
								int versionCode = store.findVersionCode(category.getIndex());
								// endTime now holds the version saved for this category index,
								// which onItemClick compares with startTime.
								category.setEndTime(versionCode);
							}

							// loadMode is read when the reply arrives, so it must still hold the
							// mode set by the call that started this request.
							if (loadMode == 0) {
								adapter.setCategories(categories);
							} else {
								adapter.appendCategories(categories);
							}
						} else {
							ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
							if (loadMode == 1) {
								page--;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (loadMode == 1) {
							page--;
						}
					}
				}
				break;			
			default:
				break;
			}
		}
	};
	
	/**
	 * The dialog is dismissed only while the activity is alive. The footer is hidden in every
	 * case, which needs listView to exist, so this must not run before onCreateView.
	 */
	private void stopRefreshing(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(this.activity)) {
				loadingDialog.dismiss();
			}
		}
		listView.hideMoreProgress();
	}

	/**
	 * 点击某条音乐分类后，该音乐被设置已读，
	 * 并持久化保存到数据库中
	 * 通过跳转到音乐
	 * @param parent       被点击的列表
	 * @param view         被点击的视图
	 * @param position     指示被点击项的位置
	 * @param id           指示被点击项的行id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		LyricLine category = adapter.getCategoryAt(position);
		if (category.getStartTime() != category.getEndTime()) {//版本号有变化时保存到数据库中
			store.save(category);
			// After saving, the two versions match, so later clicks on the same row skip the save
			// until a reload brings a new version.
			category.setEndTime(category.getStartTime());
			adapter.notifyDataSetChanged();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("category_type", category.getIndex());
		bundle.putString("categoryTitle", category.getTranslation());
		bundle.putBoolean("pushOpen", pushOpen);
		bundle.putInt("is_show_add_icon", showAddIcon);
		// With showAddIcon equal to 1, the screen is opened for a result with request code 0;
		// otherwise it is a plain launch.
		if (showAddIcon == 1) {
			ActivityLauncher.launchStubForResult(getActivity(), bundle,0);
		} else {
			ActivityLauncher.launchStub(getActivity(), bundle);
		}
	}

	@Override
	public void onActivityCreated(Bundle paramBundle) {
		DebugLog.logInfo("MaterialMusicCategoryFragment",type+"===>onActivityCreated");
		super.onActivityCreated(paramBundle);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		DebugLog.logInfo("MaterialMusicCategoryFragment",type+"===>setUserVisibleHint="+isVisibleToUser);
		// This records visibility and calls loadIfReady, which loads only once the view exists.
		if(isVisibleToUser){
			visibleToUser = true;
			loadIfReady();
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
	

	/**
	 * 当视图界面出现下拉刷新事件时执行的方法
	 */
	@Override
	public void onRefresh() {
		// A pull-to-refresh resets to the first page and replaces the list; the swipe indicator
		// shows progress, so no dialog is opened.
		boolean connected = NetworkUtil.isNetworkAvailable(context);
		if(connected){
			page = 1;
			nextStartId = 0;
			loadMode = 0;
			fetchCategories(0);
		}else{
			if(listView != null){
				listView.getSwipeToRefresh().setRefreshing(false);
			}
			ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 底部列表加载更多的事件的处理方法
	 */
	@Override
	public void onLoadMore(int count, int currentPage, int currentSize) {
		// Integer division gives the last page that still fills up. With count 120, maxPage is 2,
		// so page 1 and page 2 each load one more page and page 3 stops; with count 49, maxPage is
		// 0 and nothing loads.
		int maxPage = count / pageSize;
		if (maxPage >= page) {
			boolean connected = NetworkUtil.isNetworkAvailable(context);
			if(connected){
				// page goes up before the request is sent, and the handler lowers it again if the
				// appended page fails.
				page++;
				listView.showMoreProgress();
				loadMode = 1;
				fetchCategories(1);
			}else{
				ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
				listView.hideMoreProgress();
			}
		} else {
			listView.hideMoreProgress();
		}
	}
}
