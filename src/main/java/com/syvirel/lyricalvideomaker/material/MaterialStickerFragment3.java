/*
 * A fragment that shows a paged grid of downloadable materials from a server. It can be refreshed
 * by pulling down and extended by scrolling to the end. Loading starts only once the view exists
 * and the page is visible to the user; refreshIfReady checks both flags. requestMaterials runs the
 * HTTP GET on a new thread, keeps the body in responseJson and sends a code to handler, which
 * parses it on the handler's thread and fills the adapter. While visible, the fragment is the
 * application's download listener, and its download callbacks are turned into handler messages
 * that update the grid.
 */
package com.syvirel.lyricalvideomaker.material;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.adapter.MaterialListViewAdapter;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.MusicCategory;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.materialdownload.DeviceUtils;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.DisplayUtil;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.syvirel.lyricalvideomaker.util.VersionUtil;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.OnLoadMoreListener;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.SuperHeaderGridview;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

/**
 * The framework re-creates fragments through the no-arg constructor. In that case index, adEnabled
 * and mode keep their defaults, and context is only set later in onAttach.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment3 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DownloadListener2, OnLoadMoreListener {

    private RelativeLayout noDataLayout;
    private Button reloadButton;
    private SuperHeaderGridview superGridView;
    /**
     * Written by the request thread and read by the handler for codes 10, 11 and 2. It is not
     * cleared between requests, so after one successful load it stays non-empty.
     */
    private String responseJson;
    /**
     * materials holds every item loaded since the last page-1 result; moreMaterials holds only the
     * page appended last.
     */
    private ArrayList<MusicMaterial> materials, moreMaterials;
    private ProgressWheelDialog loadingDialog;
    private MaterialListViewAdapter adapter = null;
    private Activity activity;
    private Context context;
    private int index;
    /**
     * Set when the first visible load is started and cleared only in onAttach and onDestroyView.
     * Until then, later visibility changes start no new load.
     */
    private boolean isLoading;
    private int mode;
    private boolean adEnabled;
    /**
     * A load needs both viewCreated and visibleToUser, because setUserVisibleHint can arrive
     * before or after onCreateView.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    /**
     * currentPage is the last page requested, and pageSize is the number of items asked for per
     * request; onLoadMore compares the two against the item count.
     */
    private int currentPage = 1;
    private int pageSize = 50;
    private View adView = null;

    public MaterialStickerFragment3() {
    }


    /**
     * The cast means a context that is not an Activity throws ClassCastException, and a null
     * adEnabled throws on unboxing.
     */
    public MaterialStickerFragment3(Context context, int index, Boolean adEnabled, int mode) {
        DebugLog.logInfo("MaterialStickerFragment", index + "===>initFragment");
        this.context = context;
        this.activity = (Activity) this.context;
        this.index = index;
        this.adEnabled = adEnabled;
        this.mode = mode;
    }

    @Override
    public void onAttach(Activity activity) {
        DebugLog.logInfo("MaterialStickerFragment", index + "===>onAttach");
        // The attached activity replaces any context passed to the constructor. isLoading is
        // cleared so the next visible hint can start a load.
        this.activity = activity;
        context = this.activity;
        isLoading = false;
        super.onAttach(activity);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logInfo("MaterialStickerFragment", index + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.logInfo("MaterialStickerFragment", index + "===>onDestroyView");
        // Clearing the flag lets a re-created view load again the next time it becomes visible.
        isLoading = false;
    }

    @Override
    public void onDetach() {

        super.onDetach();
        DebugLog.logInfo("MaterialStickerFragment", index + "===>onDetach");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logInfo("MaterialStickerFragment", index + "===>onCreateView");
        final View view = inflater.inflate(R.layout.fragment_material_sticker, container, false);
        // Falls back first to the host activity and then to the application, so refreshIfReady and
        // the adapter always get a non-null context.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }

        initViews(inflater, view);

        loadingDialog = ProgressWheelDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        // If the page was already visible before the view existed, this call starts the load that
        // setUserVisibleHint could not.
        viewCreated = true;
        refreshIfReady();

        return view;
    }

    /**
     * Fetches page 1 only while the adapter is empty, so returning to a loaded page keeps its
     * items. When offline, it shows the no-data layout and a toast only if nothing is loaded, and
     * in every offline case it closes the dialog.
     */
    private void refreshIfReady() {
        if (viewCreated && visibleToUser) {
            if (NetworkUtil.isNetworkConnected(context)) {
                noDataLayout.setVisibility(View.GONE);

                // 判断当前数据适配器是否有数据
                if (adapter == null || adapter.getCount() == 0) {
                    loadingDialog.show();
                    // The page is reset to 1 and loadMore is 0, so the result arrives as message
                    // 10 and replaces the list.
                    currentPage = 1;
                    isLoading = true;
                    //在线获取emoji数据
                    requestMaterials(currentPage, pageSize, 1, 0);
                }
            } else {
                if (adapter == null || adapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.GONE);
                    ResourceToastHelper.showResId(R.string.network_bad);
                }
                dismissLoading();
            }
        }
    }

    private void dismissLoading() {
        // Dismissing a dialog whose activity is finishing or destroyed can throw, so the dialog is
        // closed only while its activity is still alive.
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 初始化控件
     *
     * @param v
     */
    public void initViews(final LayoutInflater inflater, View v) {
        //素材列表
        superGridView = (SuperHeaderGridview) v.findViewById(R.id.lv_emoji_list_material);
        superGridView.setRefreshListener(this);
        superGridView.setRefreshingColors(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue), getResources().getColor(R.color.green),
                getResources().getColor(R.color.red));
        // Registers this fragment as the grid's load-more listener, so scrolling to the end calls
        // onLoadMore.
        superGridView.setupMoreListener(this, 1);
        superGridView.getList().setSelector(R.drawable.listview_select);

        //无网络状态
        noDataLayout = (RelativeLayout) v.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) v.findViewById(R.id.btn_reload_material_list);

        //广告栏
        adView = LayoutInflater.from(activity).inflate(R.layout.item_material_ad_view, null);
        int gridWidth = VideoEditorApplication.getScreenWidth(context, true);
        int width = gridWidth - DisplayUtil.dpToPx(context, 20.0F);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, DisplayUtil
                .dpToPx(context, 50.0F));
        adView.setLayoutParams(lp);

        if (VideoEditorApplication.isAdEnabled() && !VideoEditorApplication.isAdFree()) {
        }
        adView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // The adapter is built here, so it is non-null whenever refreshIfReady or the handler runs
        // after onCreateView.
        adapter = new MaterialListViewAdapter(inflater, context, superGridView, adEnabled, mode);
        superGridView.setAdapter(adapter);
        reloadButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 重新加载
            case R.id.btn_reload_material_list:
                // Unlike refreshIfReady, the reload button always asks for page 1, even when the
                // adapter already has items.
                if (NetworkUtil.isNetworkConnected(context)) {
                    loadingDialog.show();
                    currentPage = 1;
                    requestMaterials(currentPage, pageSize, 1, 0);
                } else {
                    ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.logInfo("MaterialStickerFragment", index + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        DebugLog.logInfo("MaterialStickerFragment", index + "===>setUserVisibleHint=" + isVisibleToUser);
        // Visible pages take the application-wide download listener slot, so download callbacks
        // reach the fragment the user is looking at.
        if (isVisibleToUser) {
            VideoEditorApplication.getInstance().downloadListener = this;
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }

        // Without a context, or while a first load is already under way, only the flag changes. If
        // the view does not exist yet, refreshIfReady does nothing here, and onCreateView runs it
        // later.
        if (isVisibleToUser && !isLoading && context != null) {

            isLoading = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                }
                activity = getActivity();
            }

            refreshIfReady();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Takes the listener slot back on resume, because another page may have claimed it in the
        // meantime.
        if (visibleToUser) {
            VideoEditorApplication.getInstance().downloadListener = this;
        }
        // The ad bar is shown or hidden from the stored unlock preference each time the fragment
        // resumes.
        if (UserInfoPreferences.isMaterialAdUnlocked(context)) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        // Rebinds all rows when the fragment starts again, before the superclass start runs.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 请求妙妙贴
     */
    private void requestMaterials(final int page, final int pageSize, final int materialType, final int loadMore) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    // 服务器的地址
                    url = ConfigServer.getMaterialUrl();
                    // Every value is appended to the URL as it is, with no URL encoding.
                    String addresses = url + "getMaterialList" + "&pkgname=" + VideoEditorApplication.packageName + "&page=" + page +
                            "&item=" + pageSize + "&lang=" + VideoEditorApplication.language + "&osType=1" + "&materialType=" + materialType + "&versionCode=" + VideoEditorApplication.versionCode + "&versionName=" + VersionUtil.encodeVersionName(VideoEditorApplication.versionName) + "&screenResolution=" + VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight;
                    HttpClient httpClient = new DefaultHttpClient();
                    //设置超时时间
                    httpClient.getParams().setParameter("http.connection.timeout", 15000);
                    HttpGet get = new HttpGet(addresses);
                    HttpResponse httpResponse = httpClient.execute(get);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        //通过通信器返回的HTTPResponse获取服务器的返回实体
                        HttpEntity entity = httpResponse.getEntity();
                        if (entity != null) {
                            //将返回值转成字符串
                            responseJson = EntityUtils.toString(entity);
                            //根据得到的响应码判断能否获取
                            JSONObject data = new JSONObject(responseJson);
                            // A body without a "ret" key throws JSONException, which ends in the
                            // catch block and sends message 2.
                            int materialRet = data.getInt("ret");
                            if (materialRet == 1) {
                                if (loadMore == 0) {
                                    handler.sendEmptyMessage(10);
                                } else {
                                    handler.sendEmptyMessage(11);
                                }
                            } else {
                                // 没有获取到更新
                                DebugLog.logInfo("MaterialStickerFragment", "\u83b7\u53d6\u5931\u8d25,\u6ca1\u6709\u66f4\u65b0......");
                                // arg1 carries loadMore, so the handler knows whether to give back
                                // the page number raised by onLoadMore.
                                handler.obtainMessage(2, loadMore, 0).sendToTarget();
                            }
                        } else {
                            handler.obtainMessage(2, loadMore, 0).sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(2, loadMore, 0).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.logInfo("MaterialStickerFragment", "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25.....");
                    // The refresh spinner is a view, so stopping it is posted to the handler
                    // instead of being done on this worker thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (superGridView != null) {
                                superGridView.getSwipeToRefresh().setRefreshing(false);
                            }
                        }
                    });
                    handler.obtainMessage(2, loadMore, 0).sendToTarget();
                }
            }
        }).start();
    }


    /**
     * A Handler built without a Looper uses the looper of the thread that creates the fragment.
     * The grid and adapter are then touched only from that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            //根据传过来的消息进行分支
            switch (msg.what) {

                case 10:
                    dismissLoading();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    // The whole response is parsed as one MusicCategory, and its name becomes the
                    // prefix for every item path.
                    MusicCategory element = gson.fromJson(responseJson, MusicCategory.class);
                    String fatherPath = element.getName();
                    materials = new ArrayList<>();
                    materials = element.getMusics();
                    // For example, a name of "base/" and a thumbnail of "a.png" give "base/a.png";
                    // the source path is joined the same way.
                    for (int i = 0; i < materials.size(); i++) {
                        materials.get(i).setThumbnail(fatherPath + materials.get(i).getThumbnail());
                        materials.get(i).setSourcePath(fatherPath + materials.get(i).getSourcePath());
                    }

                    DeviceUtils.refreshMaterialStates(context, materials);

                    // An empty page hides the ad bar.
                    if (materials.size() <= 0) {
                        adView.setVisibility(View.GONE);
                    } else {
                        adView.setVisibility(View.VISIBLE);
                    }

                    // currentPage returns to 1, and the adapter is cleared before it gets the full
                    // list, so a refresh never stacks on old rows.
                    currentPage = 1;
                    adapter.clear();
                    adapter.setList2(materials, true);
                    superGridView.hideMoreProgress();
                    break;

                case 11:

                    dismissLoading();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson2 = new Gson();
                    MusicCategory element2 = gson2.fromJson(responseJson, MusicCategory.class);
                    String fatherPath2 = element2.getName();
                    moreMaterials = new ArrayList<>();
                    moreMaterials = element2.getMusics();
                    for (int i = 0; i < moreMaterials.size(); i++) {
                        moreMaterials.get(i).setThumbnail(fatherPath2 + moreMaterials.get(i).getThumbnail());
                        moreMaterials.get(i).setSourcePath(fatherPath2 + moreMaterials.get(i).getSourcePath());
                    }

                    DeviceUtils.refreshMaterialStates(context, moreMaterials);
                    // The new page is added to materials, but only the new items go to the
                    // adapter, which is not cleared.
                    materials.addAll(moreMaterials);
                    adapter.setList2(moreMaterials,true);
                    superGridView.hideMoreProgress();
                    break;

                //没有数据
                case 2:
                    dismissLoading();
                    // A failed load-more (arg1 1) gives back its page and hides the footer, so the
                    // next scroll asks for that page again.
                    if (msg.arg1 == 1) {
                        currentPage--;
                        superGridView.hideMoreProgress();
                    }
                    // The no-data layout appears only when no body was ever received and the grid
                    // is empty. The network toast is shown in every failure case.
                    if (responseJson == null || responseJson.equals("")) {
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    break;

                // 更新进度显示
                case 5:
                    // Progress arrives here as a whole percentage from onPrepare, keyed by
                    // material id.
                    int materialID = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");
                    if (process > 100) {

                    }
                    break;

                // 下载失败
                case 3:
                    DownloadTask bean = (DownloadTask) msg.getData().getSerializable("item");
                    if (bean != null) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        // Compares free space with the bytes still to download. For example, with
                        // fileSize 10,000,000 and downloadLength 4,000,000, 6,000,000 bytes are
                        // needed; with less free space the storage-full toast is shown. Otherwise
                        // the network toast is shown only when the device is offline.
                        if (DeviceUtils.getSdFreeBytes() < (bean.fileSize - bean.downloadLength)) {
                            ResourceToastHelper.showResIdWithDuration(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
                        } else {
                            if (!NetworkUtil.isNetworkConnected(context)) {
                                ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    break;
                //下载完成
                case 4:
                    int DownloadMaterialID = msg.getData().getInt("materialID");
                    /**
                     * 显示已经下载的状态
                     */
                    if (superGridView != null) {
                        // For material id 42 the tag is "play42". If no visible row has that tag,
                        // only notifyDataSetChanged below updates the grid.
                        ImageView ivPlay = (ImageView) superGridView
                                .findViewWithTag("play" + DownloadMaterialID);
                        if (ivPlay != null) {
                            ivPlay.setVisibility(View.VISIBLE);
                            ivPlay.setImageResource(R.drawable.ic_store_add);
                        }
                    } else {
                        DebugLog.logInfo("MaterialStickerFragment", "gv_album_list\u4e3a\u7a7a");
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        DebugLog.logInfo("MaterialStickerFragment", "albumGridViewAdapter\u4e3a\u7a7a");
                    }

                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onPrepare(Object obj) {
        DownloadTask material = (DownloadTask) obj;
        if (material != null) {
            // Integer division turns per-mille into percent, so 857 becomes 85. A materialID that
            // is not numeric makes parseInt throw.
            int progress = material.getProgressPerMille() / 10;
            Message updateMessage = handler.obtainMessage();
            updateMessage.getData().putInt("materialID", Integer.parseInt(material.materialID));
            updateMessage.getData().putInt("process", progress);
            updateMessage.what = 5;
            handler.sendMessage(updateMessage);
        }

    }

    @Override
    public synchronized void onError(Exception e, String msg, Object object) {

        DebugLog.logInfo("MaterialStickerFragment", "updateProcess(Exception e, String msg,Object object)");
        DebugLog.logInfo("MaterialStickerFragment", "msg\u4e3a" + msg);
        DownloadTask bean = (DownloadTask) object;
        if (bean != null) {
            DebugLog.logInfo("MaterialStickerFragment", "bean.materialID\u4e3a" + bean.materialID);
            DebugLog.logInfo("MaterialStickerFragment", "bean.state\u4e3a" + bean.state);
            // The task is marked with state 6 before it is handed to the handler, which reads it
            // back as "item" for message 3.
            bean.state = 6;

            Bundle data = new Bundle();
            data.putString("msg", msg);
            data.putSerializable("item", bean);
            Message message = Message.obtain();
            message.setData(data);
            message.what = 3;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onFinish(Object obj) {
        DebugLog.logInfo("MaterialStickerFragment", "updateFinish");
        DownloadTask bean = (DownloadTask) obj;
        DebugLog.logInfo("MaterialStickerFragment", "materialID" + bean.materialID);
        DebugLog.logInfo("MaterialStickerFragment", "bean.sFileName" + bean.sFileName);
        DebugLog.logInfo("MaterialStickerFragment", "bean.sFilePath" + bean.sFilePath);
        DebugLog.logInfo("MaterialStickerFragment", "bean.materialOldVerCode" + bean.materialOldVerCode);
        DebugLog.logInfo("MaterialStickerFragment", "bean.materialVerCode" + bean.materialVerCode);
        DebugLog.logInfo("MaterialStickerFragment", "bean.fileSize" + bean.fileSize);
        DebugLog.logInfo("MaterialStickerFragment", "filePath" + bean.sFilePath + File.separator + bean.sFileName);
        String zipName = bean.sFileName;
        String zipPath = bean.sFilePath;
        String filePath = zipPath + File.separator + zipName;
        String sizePath = filePath + ".size";
        DebugLog.logInfo("MaterialStickerFragment", "filePath" + filePath);
        DebugLog.logInfo("MaterialStickerFragment", "zipPath" + zipPath);
        DebugLog.logInfo("MaterialStickerFragment", "zipName" + zipName);
        DebugLog.logInfo("MaterialStickerFragment", "\u89e3\u538b\u5b8c\u6210\u72b6\u6001");
        // downloadLength is reset to 0 before message 4 tells the handler to show the item as
        // downloaded.
        bean.downloadLength = 0;

        Bundle data = new Bundle();
        data.putInt("materialID", Integer.parseInt(bean.materialID));
        Message message = Message.obtain();
        message.setData(data);
        message.what = 4;
        handler.sendMessage(message);
    }


    @Override
    public void onLoadMore(int numberOfItems, int visibleThreshold, int pageSize) {
        // The page count is the item count divided by this.pageSize, and the pageSize parameter is
        // not used. For example, 50 items give page 1, which is at least currentPage 1, so page 2
        // is requested. 120 items after three pages give 2, which is below 3, so the footer is
        // hidden and nothing is fetched.
        int page = numberOfItems / this.pageSize;
        if (!(page >= currentPage)) {
            superGridView.hideMoreProgress();
            return;
        }
        if (NetworkUtil.isNetworkConnected(context)) {
            // The page number is raised before the request, and a failed request lowers it again
            // (message 2).
            ++currentPage;
            superGridView.showMoreProgress();
            requestMaterials(currentPage, this.pageSize, 1, 1);
        } else {
            ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            superGridView.hideMoreProgress();
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh asks for page 1 with loadMore 0, so the answer replaces the list. When
        // offline, the spinner is stopped here because no request will stop it.
        if (NetworkUtil.isNetworkConnected(context)) {
            currentPage = 1;
            requestMaterials(currentPage, this.pageSize, 1, 0);
        } else {
            if (superGridView != null) {
                superGridView.getSwipeToRefresh().setRefreshing(false);
            }
            ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
        }
    }
}
