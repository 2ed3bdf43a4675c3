/*
 * Shows a paged grid of downloadable theme materials fetched from a server, and updates each row
 * as its download progresses. requestThemes sends the request through CommunityRequester.
 * onResponse keeps the raw JSON and posts message 10 (first page or refresh) or 11 (next page) to
 * messageHandler, which parses it with Gson, prefixes item paths with the category name, checks
 * the history DAO and fills the adapter. Download callbacks post messages 5, 3 and 4 to the same
 * handler, which finds row views by tag. Loading waits until the view exists and the page is
 * visible; loadMode, pageIndex and nextStartId are paging state shared by refresh, reload,
 * load-more and the handler.
 */
package com.syvirel.lyricalvideomaker.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calretor.community.request.CommunityRequester;
import com.calretor.community.request.ResponseHandler;
import com.google.gson.Gson;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.MaterialThemeAdapter;
import com.syvirel.lyricalvideomaker.bean.MusicInfo;
import com.syvirel.lyricalvideomaker.database.MaterialThemeHistoryDao;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.MusicCategory;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.materialdownload.DeviceUtils;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.slideshow.activity.BaseFragment;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.DisplayUtil;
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
 * album material list
 */
@SuppressLint("ValidFragment")
public class MaterialThemeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, ResponseHandler, DownloadListener2, OnLoadMoreListener {
    private SuperHeaderGridview gridView = null;
    /**
     * album material list
     */
    private ArrayList<MusicMaterial> themes = null;
    /**
     * Holds only the most recently fetched extra page; message 11 appends it to themes after
     * preparing it.
     */
    private ArrayList<MusicMaterial> moreThemes = null;
    private MaterialThemeAdapter adapter = null;
    private RelativeLayout noDataLayout = null;

    /**
     * Last raw JSON body from a successful getThemes reply; messages 10 and 11 parse it, and
     * message 2 shows the no-data layout only while it is still null or empty.
     */
    private String responseBody;

    private Button reloadButton = null;

    private ProgressWheelDialog loadingDialog = null;

    /**
     * Set before each request and read later by onResponse and the handler to route the reply;
     * message 2 puts it back to 0 after a failed load-more.
     */
    private int loadMode;//0: first load or refresh, 1: load more

    /**
     * History DAO created in onAttach; each fetched item is looked up in it by id, and the adapter
     * receives it too.
     */
    private MaterialThemeHistoryDao themeCache;
    public Handler handler;
    private CommunityRequester requestManager;
    /**
     * Sent as the request id; reset to 0 for a first page, then replaced by the server's
     * nextStartId after each successful reply so the next page continues from there.
     */
    private int nextStartId = 0;
    private int fragmentType = 0;
    /**
     * viewCreated and visibleToUser must both be true before loadThemes does anything;
     * dataRequested keeps setUserVisibleHint from starting a load more than once until onAttach or
     * onDestroyView clears it.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    private boolean dataRequested;
    private Activity activity;
    private Context context;
    /**
     * pageIndex counts the pages requested so far, and onLoadMore compares it with totalItemCount
     * / pageSize to decide whether another page may exist.
     */
    private int pageIndex = 1;
    private int pageSize = 50;
    private boolean showDownloadStatus;
    private View adHeaderView = null;


    /**
     * Used when the framework recreates the fragment; context is then filled in by onCreateView
     * from the host activity or the application.
     */
    public MaterialThemeFragment() {
    }


    /**
     * The context must be an Activity because of the cast below, and showDownloadStatus is
     * unboxed, so a null Boolean throws NullPointerException.
     */
    public MaterialThemeFragment(Context context, int type, Boolean showDownloadStatus) {
        DebugLog.logInfo("MaterialThemeFragment", type + "===>initFragment");
        this.context = context;
        activity = (Activity) context;
        dataRequested = false;
        this.fragmentType = type;
        this.showDownloadStatus = showDownloadStatus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material_theme, container, false);

        // Falls back first to the host activity, then to the application instance, so the network
        // checks, dialog and adapter below always get a non-null context.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }

        // Must run before loadThemes, which touches noDataLayout, adHeaderView and adapter.
        initViews(inflater, view);
        loadingDialog = ProgressWheelDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        // The flag is set just before loadThemes, so a page already marked visible starts its
        // first load here; otherwise setUserVisibleHint starts it later.
        viewCreated = true;
        loadThemes();
        return view;
    }

    /**
     * Fetches the first page only when the grid is empty, so coming back to a page that already
     * has items does not fetch again; offline, it shows the no-data layout and toast only for an
     * empty grid and always hides the dialog.
     */
    private void loadThemes() {
        if (viewCreated && visibleToUser) {
            if (NetworkUtil.isNetworkConnected(context)) {
                noDataLayout.setVisibility(View.GONE);
                if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
                    nextStartId = 0;
                    loadingDialog.show();
                    pageIndex = 1;
                    loadMode = 0;
                    dataRequested = true;
                    requestThemes(0);

                }
            } else {
                if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    adHeaderView.setVisibility(View.GONE);
                    ResourceToastHelper.showResId(R.string.network_bad);
                }

                hideLoading();
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        dataRequested = false;
        context = this.activity;
        this.activity = activity;
        handler = new Handler();
        super.onAttach(activity);
        // Recreated on each attach with the host activity; must exist before initViews passes it
        // to the adapter.
        themeCache = new MaterialThemeHistoryDao(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page claims the app-wide download listener, so download callbacks reach
        // the page the user sees; the adapter refresh picks up states that changed while paused.
        if (visibleToUser) {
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
        gridView = (SuperHeaderGridview) view.findViewById(R.id.lv_theme_list_material);
        gridView.setRefreshListener(this);
        gridView.setRefreshingColor(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent));
        // Registers this fragment as the load-more listener, so onLoadMore runs when the grid is
        // scrolled near its end.
        gridView.setupMoreListener(MaterialThemeFragment.this, 1);

        gridView.getList().setSelector(R.drawable.listview_select);


        adHeaderView = LayoutInflater.from(activity).inflate(R.layout.item_material_ad_view, null);

        LinearLayout ln_ad_view = (LinearLayout) adHeaderView.findViewById(R.id.ln_ad_view);
        // Header is screen width minus 20dp wide and 50dp tall; on a 1080px-wide screen at density
        // 3 that is 1080 - 60 = 1020px by 150px.
        int width = VideoEditorApplication.getScreenWidth(context, true) - DisplayUtil.dpToPx(context, 20.0F);
        LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(
                width, DisplayUtil.dpToPx(context, 50.0F));
        adHeaderView.setLayoutParams(imageParam);

        if (VideoEditorApplication.isAdEnabled() && !VideoEditorApplication.isAdFree()) {
        }

        adHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Created on every view creation, so adapter is non-null from here on and the adapter ==
        // null checks elsewhere only matter before the first view.
        adapter = new MaterialThemeAdapter(inflater, context, gridView, showDownloadStatus, themeCache);
        gridView.setAdapter(adapter);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
        reloadButton.setOnClickListener(this);

    }


    @Override
    public void onDestroyView() {
        try {
            // Pairs with the registration in onStart; the catch absorbs the
            // IllegalArgumentException Android throws when the receiver is not registered.
            context.unregisterReceiver(installReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
        // Cleared so the next time the page becomes visible after its view is rebuilt, a load can
        // start again.
        dataRequested = false;
    }

    @Override
    public void onStart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Registered on the stored context each time the fragment starts; onDestroyView
        // unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.duapps.ad.ACTION_INSTALL");
        context.registerReceiver(installReceiver, intentFilter);
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            visibleToUser = true;
            // Becoming visible makes this fragment the app-wide download listener, matching
            // onResume.
            VideoEditorApplication.getInstance().downloadListener = this;

        } else {
            visibleToUser = false;
        }
        // Starts the first load once per view lifetime, and only when a context is known; with no
        // activity attached it returns before loading.
        if (isVisibleToUser && !dataRequested && context != null) {
            dataRequested = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                } else {
                    activity = getActivity();
                }
            }
            loadThemes();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Requests the theme list from the server.
     */
    private void requestThemes(final int isLoadMore) {

        // Offline, no request is sent; the no-data layout, swipe-spinner stop, toast and dialog
        // dismissal happen only while the grid is empty.
        if (!NetworkUtil.isNetworkConnected(context)) {
            if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
                noDataLayout.setVisibility(View.VISIBLE);
                adHeaderView.setVisibility(View.GONE);
                if (gridView != null) {
                    gridView.getSwipeToRefresh().setRefreshing(false);
                }
                ResourceToastHelper.showResId(R.string.network_bad);
                hideLoading();
            }

            return;
        }
        try {
            // MusicInfo carries the request parameters: nextStartId as the id, the endpoint path,
            // app version name and code, language, channel and the screen size as width*height.
            MusicInfo info = new MusicInfo();
            info.setId(nextStartId);
            String url = "/themeClient/getThemes.htm";
            info.setRequestUrl(url);
            info.setTitle(VideoEditorApplication.versionName);
            info.setLyric("5");
            info.setCoverUrl("1");
            info.setPath(VideoEditorApplication.language);
            info.setArtist(VideoEditorApplication.versionCode + "");
            info.setAlbum(VideoEditorApplication.channel);
            info.setDuration(VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight);


            // The same path string given to execute is compared in onResponse to recognise the
            // reply.
            requestManager = CommunityRequester.getInstance();
            requestManager.sendRequest(info, getActivity(), this);
            requestManager.execute(url);
        } catch (Exception e2) {
            e2.printStackTrace();
            hideLoading();
            // Only a load-more failure posts message 2, which gives back the page number and hides
            // the more-progress footer; a first-load failure just dismisses the dialog.
            if (loadMode == 1) {
                messageHandler.sendEmptyMessage(2);
            }
        }

    }


    /**
     * Accepts only the getThemes path with status 1; a body without an integer nextStartId, or
     * that is not JSON, throws and becomes message 2. Parsing waits for messageHandler, which runs
     * on the Looper of the thread that built the fragment.
     */
    @Override
    public void onResponse(String action, int status, String result) {
        String methodName = "AppStoreFragment";
        DebugLog.logError(methodName, String.format("actionID = %d and msg = %s", status, result));
        if (action.equals("/themeClient/getThemes.htm") && status == 1) {
            try {
                JSONObject mFilterTagObject = new JSONObject(result);
                nextStartId = mFilterTagObject.getInt("nextStartId");

                responseBody = result;
                if (status == 1) {
                    DebugLog.logError("MaterialThemeFragment", "result" + result);
                    // loadMode decides whether the page replaces the grid (10) or is added to it
                    // (11).
                    if (loadMode == 0) {
                        messageHandler.sendEmptyMessage(10);
                    } else {
                        messageHandler.sendEmptyMessage(11);
                    }
                } else {
                    DebugLog.logError("MaterialThemeFragment", "获取失败,没有更新......");
                    messageHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(2);
            }
        } else {
            // Any other action or status: only a load-more goes through message 2, so a failed
            // first load leaves paging state as it was.
            hideLoading();
            if (loadMode == 1) {
                messageHandler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    @Override
    public void onPrepare(final Object respObject) {
        DownloadTask bean = (DownloadTask) respObject;
        if (bean != null) {
            // Converts per-mille to percent with integer division, e.g. 734 becomes 73; materialID
            // must be numeric or parseInt throws.
            final int progress = bean.getProgressPerMille() / 10;
            Message msg = messageHandler.obtainMessage();
            msg.getData().putInt("materialID", Integer.parseInt(bean.materialID));
            msg.getData().putInt("process", progress);
            msg.what = 5;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Marks the task's state as 6 and sends the task itself in the bundle, so case 3 can read its
     * sizes.
     */
    @Override
    public synchronized void onError(Exception exception, String msg, Object respObject) {
        DebugLog.logError("MaterialThemeFragment", "updateProcess(Exception e, String msg,Object object)");
        DebugLog.logError("MaterialThemeFragment", "msg为" + msg);
        DownloadTask bean = (DownloadTask) respObject;
        if (bean != null) {
            DebugLog.logError("MaterialThemeFragment", "bean.materialID为" + bean.materialID);
            DebugLog.logError("MaterialThemeFragment", "bean.state为" + bean.state);

            bean.state = 6;

            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putSerializable("item", bean);

            Message message = Message.obtain();
            message.setData(bundle);
            message.what = 3;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * The path values are only logged; the handler receives just the numeric material id.
     */
    @Override
    public void onFinish(Object object) {
        DebugLog.logError("MaterialThemeFragment", "updateFinish");
        DownloadTask bean = (DownloadTask) object;
        DebugLog.logError("MaterialThemeFragment", "materialID" + bean.materialID);
        DebugLog.logError("MaterialThemeFragment", "bean.sFileName" + bean.sFileName);
        DebugLog.logError("MaterialThemeFragment", "bean.sFilePath" + bean.sFilePath);
        DebugLog.logError("MaterialThemeFragment", "bean.materialOldVerCode" + bean.materialOldVerCode);
        DebugLog.logError("MaterialThemeFragment", "bean.materialVerCode" + bean.materialVerCode);
        DebugLog.logError("MaterialThemeFragment", "bean.fileSize" + bean.fileSize);


        DebugLog.logError("MaterialThemeFragment", "filePath" + bean.sFilePath + File.separator + bean.sFileName);

        final String zipName = bean.sFileName;
        final String zipPath = bean.sFilePath;
        final String filePath = zipPath + File.separator + zipName;
        final String sizeFile = filePath + ".size";

        DebugLog.logError("MaterialThemeFragment", "filePath" + filePath);
        DebugLog.logError("MaterialThemeFragment", "zipPath" + zipPath);
        DebugLog.logError("MaterialThemeFragment", "zipName" + zipName);
        DebugLog.logError("MaterialThemeFragment", "解压完成状态");

        // Resets the downloaded byte count of the finished task.
        bean.downloadLength = 0;

        Bundle bundle = new Bundle();
        bundle.putInt("materialID", Integer.parseInt(bean.materialID));
        Message msg = Message.obtain();
        msg.setData(bundle);
        msg.what = 4;
        messageHandler.sendMessage(msg);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Repeats the first-load reset, with the dialog, so the whole list is fetched again
            // from the start.
            case R.id.btn_reload_material_list: // 重新加载专辑列表
                if (NetworkUtil.isNetworkConnected(context)) {
                    loadingDialog.show();
                    pageIndex = 1;
                    nextStartId = 0;
                    loadMode = 0;
                    requestThemes(0);
                } else {
                    ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {

        }
    };

    /**
     * Dismisses only a showing dialog whose activity is still alive, so a dialog is never
     * dismissed after its window's activity has gone.
     */
    private void hideLoading() {

        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()) {
            if (!VideoEditorApplication.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Asks for another page only while the loaded pages are full: with pageSize 50 and pageIndex
     * 1, 50 items gives 50 / 50 = 1 >= 1, so page 2 is requested; 37 items gives 0 < 1, so the
     * footer is hidden.
     */
    @Override
    public void onLoadMore(int totalItemCount, int itemsBeforeMore, int lastVisiblePosition) {
        if (totalItemCount / pageSize >= pageIndex) {
            if (NetworkUtil.isNetworkConnected(context)) {
                pageIndex++;
                gridView.showMoreProgress();
                loadMode = 1;
                requestThemes(1);
            } else {
                ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                gridView.hideMoreProgress();

            }
        } else {
            gridView.hideMoreProgress();
        }
    }

    /**
     * Same reset as reload but without the dialog, since the swipe spinner already shows progress;
     * offline it stops the spinner at once.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkConnected(context)) {
            pageIndex = 1;
            nextStartId = 0;
            loadMode = 0;
            requestThemes(0);
        } else {
            if (gridView != null) {
                gridView.getSwipeToRefresh().setRefreshing(false);
            }
            ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
        }
    }

    /**
     * All grid and adapter updates go through this handler, so the callbacks above only post
     * messages and never touch views themselves.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2: // 加载列表失败
                    hideLoading();
                    // A failed load-more gives back its page so the next scroll asks for it again.
                    if (loadMode == 1) {
                        pageIndex--;
                        loadMode = 0;
                        if (gridView != null) {
                            gridView.hideMoreProgress();
                        }
                    }
                    // The no-data layout appears only when no body has ever been received and the
                    // grid is empty.
                    if (responseBody == null || responseBody.equals("")) {
                        if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    break;
                case 3: // download failed or paused
                    // Rows are found by the tag "play" plus the material id and switched to the
                    // pause icon. Free space is then compared with the remaining bytes: fileSize
                    // 10,000,000 with 4,000,000 downloaded needs 6,000,000 free, or the
                    // storage-full toast is shown before the network check.
                    DownloadTask item = (DownloadTask) msg.getData().getSerializable("item");
                    if (item != null) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (gridView != null) {
                            ImageView iv_icon = (ImageView) gridView.findViewWithTag("play" + item.materialID);
                            if (iv_icon != null) {
                                iv_icon.setVisibility(View.VISIBLE);
                                iv_icon.setImageResource(R.drawable.ic_store_pause);
                            }
                        }
                        if (DeviceUtils.getSdFreeBytes() < item.fileSize - item.downloadLength) {
                            ResourceToastHelper.showResIdWithDuration(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
                        } else if (!NetworkUtil.isNetworkConnected(context)) {
                            ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case 4: // download finished
                    // Switches the finished row's icon to the add drawable and refreshes the
                    // adapter; missing grid or adapter is only logged.
                    int id = msg.getData().getInt("materialID");
                    if (gridView != null) {
                        ImageView iv_icon = (ImageView) gridView.findViewWithTag("play" + id);
                        if (iv_icon != null) {
                            iv_icon.setVisibility(View.VISIBLE);
                            iv_icon.setImageResource(R.drawable.ic_store_add);
                        }

                    } else {
                        DebugLog.logError("MaterialThemeFragment", "gv_album_list为空");
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        DebugLog.logError("MaterialThemeFragment", "albumGridViewAdapter为空");
                    }
                    break;
                case 5: // download progress
                    int mid = msg.getData().getInt("materialID");
                    int p = msg.getData().getInt("process");
                    // Progress is clamped to 100, and 0 is skipped so a pie is never reset to
                    // empty; the pie is found by the tag "process" plus the material id.
                    if (p > 100) {
                        p = 100;
                    }
                    if (gridView != null && p != 0) {
                        ProgressPieView ppv = (ProgressPieView) gridView.findViewWithTag("process" + mid);
                        if (ppv != null) {
                            ppv.setProgress(p);
                        }
                    }

                    break;

                case 10://first load album list
                    hideLoading();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    // The category name serves as a prefix for each item's relative thumbnail and
                    // source path, and any item found in the history DAO gets length 0 before
                    // refreshMaterialStates updates states.
                    MusicCategory musicCategory = gson.fromJson(responseBody, MusicCategory.class);
                    String httpAddress = musicCategory.getName();
                    themes = new ArrayList<>();
                    themes = musicCategory.getMusics();
                    for (int i = 0; i < themes.size(); i++) {
                        themes.get(i).setThumbnail(httpAddress + themes.get(i).getThumbnail());
                        themes.get(i).setSourcePath(httpAddress + themes.get(i).getSourcePath());
                        MusicMaterial cacheMaterial = themeCache.findById(themes.get(i).getId());
                        if (cacheMaterial != null) {
                            themes.get(i).setLength(0);
                        }
                    }

                    DeviceUtils.refreshMaterialStates(context, themes);

                    // The header shows only when the page has at least one item.
                    if (themes.size() <= 0) {
                        adHeaderView.setVisibility(View.GONE);
                    } else {
                        adHeaderView.setVisibility(View.VISIBLE);
                    }
                    // A first page or refresh resets pageIndex to 1 and replaces the adapter's
                    // contents.
                    pageIndex = 1;
                    adapter.clearList();
                    adapter.setList3(themes, true);
                    gridView.hideMoreProgress();
                    break;
                case 11://load more
                    hideLoading();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson2 = new Gson();
                    // Same preparation as case 10, but themes must already hold a first page
                    // because the new items are appended to it; the adapter receives only the new
                    // page.
                    MusicCategory categroy2 = gson2.fromJson(responseBody, MusicCategory.class);
                    String httpAddress2 = categroy2.getName();
                    moreThemes = new ArrayList<>();
                    moreThemes = categroy2.getMusics();
                    for (int i = 0; i < moreThemes.size(); i++) {
                        moreThemes.get(i).setThumbnail(httpAddress2 + moreThemes.get(i).getThumbnail());
                        moreThemes.get(i).setSourcePath(httpAddress2 + moreThemes.get(i).getSourcePath());
                        MusicMaterial cacheMaterial = themeCache.findById(moreThemes.get(i).getId());
                        if (cacheMaterial != null) {
                            moreThemes.get(i).setLength(0);
                        }
                    }
                    DeviceUtils.refreshMaterialStates(context, moreThemes);

                    themes.addAll(moreThemes);
                    adapter.setList3(moreThemes, true);
                    gridView.hideMoreProgress();
                    break;
            }
        }
    };
}
