/*
 * Shows a grid of animated stickers from a remote sticker service, either trending ones or ones
 * matching typed text, and tracks downloads of those stickers. Network callbacks and
 * download-listener callbacks do not touch views directly. They post message codes to
 * messageHandler, which updates the adapter, the loading dialog and the empty view. Paging state
 * is held in page, offset and loadMode: requestStickers merges each JSON page into searchResult
 * and sets offset to the list size, so load-more continues where the list ends. A non-empty search
 * is first sent to a translation service with English as the target, and the first returned item
 * replaces searchQuery. Loading starts only once the view exists and the page is visible.
 */
package com.syvirel.lyricalvideomaker.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calretor.community.request.ResponseHandler;
import com.google.gson.Gson;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.MaterialGiphyAdapter;
import com.syvirel.lyricalvideomaker.database.MaterialThemeHistoryDao;
import com.syvirel.lyricalvideomaker.fileio.IoConstants;
import com.syvirel.lyricalvideomaker.fileio.ServerApi;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.GiphyGallery;
import com.syvirel.lyricalvideomaker.material2.GiphyResult;
import com.syvirel.lyricalvideomaker.materialdownload.DeviceUtils;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.slideshow.activity.BaseFragment;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.OnLoadMoreListener;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.SuperHeaderGridview;
import com.syvirel.lyricalvideomaker.view.ProgressPieView;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.dradelor.videoeditor.database.ConfigServer;
import org.json.JSONObject;

import translate.sign.crypto.md5.Md5Util;

@SuppressLint("ValidFragment")
public class MaterialGiphyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, android.view.View.OnClickListener, ResponseHandler, DownloadListener2, OnLoadMoreListener {

    /**
     * Message codes handled by messageHandler. Network and download callbacks send these instead
     * of changing views directly.
     */
    private static final int MSG_LOAD_SEARCH_LIST = 0;
    private static final int MSG_LOAD_LIST_ERROR = 2;
    private static final int MSG_UPDATE_DOWNLOAD_ERROR = 3;
    private static final int MSG_UPDATE_DOWNLOAD_FINISH = 4;
    private static final int MSG_UPDATE_DOWNLOAD_PROCESS = 5;
    private static final int MSG_LOAD_NEW_LIST = 10;
    private static final int MSG_LOAD_NEW_MORE = 11;

    /**
     * Bundle key that carries the search box text from the editor-action listener to the
     * MSG_LOAD_SEARCH_LIST case.
     */
    private static final String EDITSEXT_SEARCH = "editsext_search";

    // The GIF and translation services are ConfigServer's settings, read when the page is made.
    private final String API_DEFAULT_URL = ConfigServer.getGiphyServer() + "/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=";
    /**
     * Both sticker URLs end at "offset=" so the caller appends the start index. A page is 25
     * items, which matches pageSize.
     */
    private final String API_SEARCH_URL = ConfigServer.getGiphyServer() + "/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=";
    private final String TRANSLATE_URL = ConfigServer.getTranslateServer() + "/api/trans/vip/translate?q=";
    private static final String APP_ID = "YOUR_BAIDU_APP_ID";
    private static final String SEC_KEY = "YOUR_BAIDU_SECRET_KEY";

    private SuperHeaderGridview gridView;

    private RelativeLayout noDataLayout;

    private Button reloadButton;

    private ProgressWheelDialog loadingDialog;

    /**
     * 0 replaces the list and answers with MSG_LOAD_NEW_LIST. 1 is a load-more append and answers
     * with MSG_LOAD_NEW_MORE. Only onLoadMore sets 1; every fresh load sets 0.
     */
    private int loadMode;

    /**
     * Set only by onResponse. The error case shows the empty view only when this is still null or
     * empty and the adapter has no items.
     */
    private String lastResponse;

    private MaterialGiphyAdapter adapter;

    private MaterialThemeHistoryDao downloadHelper;
    public Handler uiHandler;
    private Activity activity;
    private Context context;

    /**
     * Guards setUserVisibleHint so that becoming visible starts a load only once per view.
     * onAttach and onDestroyView reset it.
     */
    private boolean dataRequested;
    /**
     * Download tasks read from the download manager's database. They are passed to the adapter
     * with each result set and reread after every load or finished download.
     */
    private Hashtable<String, DownloadTask> downloadedItems;

    private EditText searchEditText;
    /**
     * Mirrors the search box through the text watcher. After translation it holds the translated
     * text, which later load-more and refresh calls search with.
     */
    private String searchQuery = "";

    public MaterialGiphyFragment() {
    }

    /**
     * Set from the "nextStartId" JSON field in onResponse and reset to 0 on fresh loads.
     */
    private int nextStartId = 0;
    private int mode = 0;
    private boolean canSelect;

    /**
     * Both flags must be true before loadIfReady requests data. The view and the visibility hint
     * can arrive in either order.
     */
    private boolean viewCreated = false;
    private boolean userVisible = false;

    /**
     * The context must be an Activity, because it is cast here without a check.
     */
    public MaterialGiphyFragment(Context context, int mode, Boolean canSelect, final Handler myHandler) {
        DebugLog.logInfo("MaterialGiphyFragment", mode + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.dataRequested = false;
        this.mode = mode;
        this.canSelect = canSelect;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_material_giphy, container, false);

        // Falls back to the host activity and then to the application object, so the dialog and
        // the network checks always get a context.
        if (context == null)
            context = getActivity();
        if (context == null)
            context = VideoEditorApplication.getInstance();

        initViews(inflater, rootView);

        loadingDialog = ProgressWheelDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        viewCreated = true;
        // Loads now if the page was already marked visible. Otherwise setUserVisibleHint starts
        // the load later.
        loadIfReady();
        return rootView;
    }

    /**
     * Requests the first page only when the grid is empty, so returning to a filled page does not
     * reload it. With no network, it shows the empty view and toast only if nothing is listed yet.
     */
    private void loadIfReady() {
        if (!viewCreated || !userVisible)
            return;

        if (NetworkUtil.isNetworkAvailable(context)) {
            noDataLayout.setVisibility(View.GONE);
            if (adapter == null || adapter.getCount() == 0) {
                nextStartId = 0;
                loadingDialog.show();

                page = 1;
                loadMode = 0;

                dataRequested = true;

                // An empty query loads trending stickers. Otherwise it searches with the stored,
                // already translated query, without translating again.
                if(TextUtils.isEmpty(searchQuery)){
                    requestStickers(API_DEFAULT_URL+offset);
                }else {
                    requestStickers(searchUrl());
                }


            }
        } else {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                ResourceToastHelper.showResId(R.string.network_bad);
            }
            dismissLoading();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        this.dataRequested = false;
        this.context = this.activity;
        this.activity = activity;
        uiHandler = new Handler();
        super.onAttach(activity);
        downloadHelper = new MaterialThemeHistoryDao(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the download table on every resume so that downloads finished while paused show
        // correctly in the grid.
        downloadedItems = VideoEditorApplication.getInstance().getDownloadManager().database.loadDownloadedByGiphyId();
        if (userVisible) {
            // The application holds a single download listener. Only the visible page registers
            // itself, so progress reaches the page the user sees.
            VideoEditorApplication.getInstance().downloadListener = this;
            if (adapter != null) {
                if (searchResult!= null && downloadedItems != null) {
                    adapter.updateMaterials(searchResult, downloadedItems, true);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews(LayoutInflater inflater, View v) {
        gridView = (SuperHeaderGridview) v.findViewById(R.id.lv_theme_list_material);
        gridView.setRefreshListener(this);
        gridView.setRefreshingColors(
                getResources().getColor(R.color.colorAccent), getResources()
                        .getColor(R.color.colorAccent), getResources()
                        .getColor(R.color.colorAccent), getResources()
                        .getColor(R.color.colorAccent));
        gridView.setupMoreListener(this, 1);
        gridView.getList().setSelector(R.drawable.listview_select);

        // Created with downloadHelper, which onAttach sets. This relies on onAttach running before
        // onCreateView, as in the fragment lifecycle.
        adapter = new MaterialGiphyAdapter(inflater, context, mode, gridView, canSelect, downloadHelper);
        gridView.setAdapter(adapter);

        noDataLayout = (RelativeLayout) v.findViewById(R.id.rl_nodata_material);

        reloadButton = (Button) v.findViewById(R.id.btn_reload_material_list);
        reloadButton.setOnClickListener(this);
        searchEditText = (EditText) v.findViewById(R.id.edt_toolbar_search);
        // Keeps searchQuery in step with the typed text and caps its length.
        searchEditText.addTextChangedListener(searchTextWatcher);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setCursorVisible(true);
            }
        });

        searchEditText.setOnEditorActionListener(searchGifEditListener);
    }

    private TextView.OnEditorActionListener searchGifEditListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // A null event comes from a soft-keyboard action. With a hardware key, only the
            // key-down press runs, so one press sends one search.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                // A hardware Enter key usually reports IME_ACTION_UNSPECIFIED, so it is treated
                // like the search key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    Message message = new Message();
                    message.what = MSG_LOAD_SEARCH_LIST;
                    Bundle bundle = new Bundle();
                    bundle.putString(EDITSEXT_SEARCH, view.getText().toString());
                    message.setData(bundle);
                    // The search goes through messageHandler with the text in a bundle. The
                    // MSG_LOAD_SEARCH_LIST case then resets paging and starts the request.
                    messageHandler.sendMessage(message);
                    if (mode == 1) {
                        DebugLog.logInfo("cxs", "GIF_GIPHY_SEARCH");

                    }else {
                        DebugLog.logInfo("cxs", "MATERIAL_GIPHY_SEARCH");

                    }
                    hideKeyboard();
                    return true;
                }
            }
            return false;


        }
    };

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        dataRequested = false;
    }

    @Override
    public void onStart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            userVisible = true;
            VideoEditorApplication.getInstance().downloadListener = this;
        } else {
            userVisible = false;
        }

        // When becoming visible, this skips loading if a load was already started or the fragment
        // has no context yet, but still passes the hint to the base class.
        if (isVisibleToUser) {
            if (dataRequested == true || context == null) {
                super.setUserVisibleHint(isVisibleToUser);
                return;
            }

            dataRequested = true;

            // Without an activity, this returns before calling super.setUserVisibleHint, so the
            // base class does not see this hint.
            if (activity == null)
                if (getActivity() == null)
                    return;
                else
                    activity = getActivity();
            loadIfReady();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Created on the thread that builds the fragment. All view updates from the network and
     * download callbacks run here.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle;
            switch (msg.what) {
                default:
                    break;
                case MSG_LOAD_LIST_ERROR:
                    dismissLoading();
                    // A failed load-more gives back its page and hides the footer, so the next
                    // scroll asks for that page again.
                    if (loadMode == 1 && page > 1) {
                        page--;
                        gridView.hideMoreProgress();
                    }
                    // The empty view is shown only when nothing has ever loaded. A failure with
                    // items already listed keeps the grid and shows just the toast.
                    if ((lastResponse == null || lastResponse.equals("")) && (adapter == null || adapter.getCount() == 0)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    break;
                case MSG_UPDATE_DOWNLOAD_PROCESS:
                    bundle = msg.getData();
                    String materialId = bundle.getString("materialGiphyId");
                    int progress = bundle.getInt("process");
                    // Clamps values above 100. A 0 is skipped below, so the pie only moves once
                    // real progress arrives.
                    if (progress > 100)
                        progress = 100;
                    ProgressPieView progressView;
                    if (gridView != null && progress != 0) {
                        // Progress views are found by a tag of "process" plus the sticker id.
                        // These tags are assumed to be set by the adapter on each cell.
                        progressView = (ProgressPieView) gridView.findViewWithTag("process" + materialId);
                        if (progressView != null) {
                            progressView.setProgress(progress);
                        }
                    }
                    break;
                case MSG_UPDATE_DOWNLOAD_ERROR:
                    bundle = msg.getData();
                    DownloadTask task = (DownloadTask) bundle.getSerializable("item");
                    if (task != null) {
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        ImageView imageView;
                        if (gridView != null) {
                            // The cell's play icon, found by a tag of "play" plus the id, is shown
                            // as paused so the user can see the download stopped.
                            imageView = (ImageView) gridView.findViewWithTag("play" + task.materialGiphyId);
                            if (imageView != null) {
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageResource(R.drawable.ic_store_pause);
                            }
                        }
                        // The bytes still needed are fileSize minus downloadLength. For example,
                        // 5,000,000 minus 1,200,000 leaves 3,800,000. If free space is below that,
                        // a storage message is shown, and otherwise a network message if offline.
                        if (DeviceUtils.getSdFreeBytes() < task.fileSize - task.downloadLength) {
                            ResourceToastHelper.showResIdWithDuration(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
                        } else if (!NetworkUtil.isNetworkAvailable(context))
                            ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                    break;
                case MSG_UPDATE_DOWNLOAD_FINISH:
                    DebugLog.logInfoWithContext("cxs", context, "GIF_GIPHY_DOWNLOAD_SUCCESS");

                    if (adapter != null) {
                        downloadedItems = VideoEditorApplication.getInstance().getDownloadManager().database.loadDownloadedByGiphyId();
                        // The full merged searchResult is rebound with the fresh download table,
                        // so the finished sticker's cell changes state.
                        adapter.updateMaterials(searchResult, downloadedItems, true);
                    } else {
                        DebugLog.logError("MaterialGiphyFragment", "albumGridViewAdapter为空");
                    }
                    break;
                case MSG_LOAD_SEARCH_LIST:
                    // A new search always starts from the first page with offset 0, so the success
                    // handler clears the old list.
                    searchQuery = msg.getData().getString(EDITSEXT_SEARCH);
                    loadingDialog.show();
                    page = 1;
                    loadMode = 0;
                    offset = 0;
                    // An empty search box returns to trending. Otherwise the query is first
                    // translated, and translateAndSearch then starts the sticker request itself.
                    if(TextUtils.isEmpty(searchQuery)){
                        requestStickers(API_DEFAULT_URL+offset);
                    }else {
                        translateAndSearch();
                    }

                    break;
                case MSG_LOAD_NEW_LIST:
                    dismissLoading();
                    noDataLayout.setVisibility(View.GONE);
                    downloadedItems = VideoEditorApplication.getInstance().getDownloadManager().database.loadDownloadedByGiphyId();
                    // Resets page so the next onLoadMore check compares against the first page
                    // again.
                    page = 1;
                    if (adapter != null)
                        adapter.updateMaterials(searchResult, downloadedItems, true);
                    gridView.hideMoreProgress();
                    break;
                case MSG_LOAD_NEW_MORE:
                    dismissLoading();
                    downloadedItems = VideoEditorApplication.getInstance().getDownloadManager().database.loadDownloadedByGiphyId();
                    if (adapter != null)
                        adapter.updateMaterials(searchResult, downloadedItems, true);
                    gridView.hideMoreProgress();
                    break;
            }
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Input over 200 characters is replaced by the last accepted query. The setText call
            // runs this watcher again with the shorter text, which then passes.
            if (s.length() > 200) {
                searchEditText.setText(searchQuery);
                searchEditText.setSelection(searchEditText.length());
                ResourceToastHelper.show(MaterialGiphyFragment.this.getString(R.string.gif_search_text_over));
            } else {
                searchQuery = s.toString();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Skips dismissal once the activity is finishing or destroyed. It is called from several paths
     * where the dialog may not be showing.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (activity != null && !activity.isFinishing()
                    && !VideoEditorApplication.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * The merged list of every page loaded for the current query. It is created from the first
     * response and then only cleared and refilled, never replaced.
     */
    private GiphyResult searchResult = null;


    /**
     * The number of pages currently shown. It is 1 after any fresh load and goes up by one for
     * each load-more.
     */
    private int page = 1;
    private int pageSize = 25;

    /**
     * The next start index for the sticker service, equal to the number of items already merged.
     */
    private int offset = 0;

    /**
     * Fetches one page of stickers and merges it into searchResult, then posts either a new-list
     * or more-list message depending on loadMode. Parse errors and failures both post
     * MSG_LOAD_LIST_ERROR.
     */
    private void requestStickers(String path) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                if(gridView!=null) gridView.getSwipeToRefresh().setRefreshing(false);
                ResourceToastHelper.showResId(R.string.network_bad);
                dismissLoading();
            }
        } else {
            DebugLog.logDebug("MaterialGiphyFragment", "path ==" + path);
            ServerApi.fetchGiphyJson(path, new IoConstants.ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    try {
                        // The first response ever is taken as the list as it stands. Later
                        // responses are parsed into a temporary result and merged.
                        if(searchResult == null){
                            searchResult = new Gson().fromJson(object.toString(), GiphyResult.class);
                        }else {
                            GiphyResult tempResult = new Gson().fromJson(object.toString(), GiphyResult.class);
                            // An empty search page shows a no-result toast but leaves the current
                            // list in place.
                            if(!TextUtils.isEmpty(searchQuery)&&tempResult.getData().size()==0){
                               ResourceToastHelper.show(getString(R.string.giphy_noresult));
                            }
                            // On a fresh load (page 1), old items are dropped only if the new page
                            // has data. This way an empty result does not blank the grid.
                            if(page==1&&tempResult.getData().size()>0){
                               searchResult.getData().clear();
                            }
                            if(tempResult.getData().size()>0)
                                searchResult.getData().addAll(tempResult.getData());
                        }
                        // For example, after a first page of 25 and one more of 25, offset is 50,
                        // so the next URL asks from index 50.
                        offset = searchResult.getData().size();
                        DebugLog.logDebug("MaterialGiphyFragment",searchResult.toString());
                        if (loadMode == 0) {
                            messageHandler.sendEmptyMessage(MSG_LOAD_NEW_LIST);
                        } else
                            messageHandler.sendEmptyMessage(MSG_LOAD_NEW_MORE);
                        if(TextUtils.isEmpty(searchQuery)){
                        DebugLog.logInfoWithContext("cxs", context, "MATERIAL_GIPHY_SUCCESS");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(MSG_LOAD_LIST_ERROR);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    DebugLog.logDebug("MaterialGiphyFragment", msg);
                    messageHandler.sendEmptyMessage(MSG_LOAD_LIST_ERROR);
                    if(TextUtils.isEmpty(searchQuery)){
                        DebugLog.logInfoWithContext("cxs", context, "MATERIAL_GIPHY_FAILED");

                    }
                }
            });
        }
    }

    /**
     * Builds the search URL from the current offset and the URL-encoded query. If encoding throws,
     * the raw query is used instead.
     */
    private String searchUrl() {
        try {
            return API_SEARCH_URL + offset + "&q=" + URLEncoder.encode(searchQuery, "UTF-8");
        } catch (Exception e) {
            return API_SEARCH_URL + offset + "&q=" + searchQuery;
        }
    }

    /**
     * Translates searchQuery from the device language into English, then searches stickers with
     * the result. If offline, it only shows the empty state when the grid is empty.
     */
    private void translateAndSearch() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                ResourceToastHelper.showResId(R.string.network_bad);
                dismissLoading();
            }
        } else {

            // 原文
            String query = searchQuery;
            // 源语言
            String from = DeviceInfo.getLanguage();
            // 目标语言
            String to = "en";
            // The salt is the current time in milliseconds, so every request gets a new signature.
            String salt = String.valueOf(System.currentTimeMillis());
            // 签名 = MD5(appid + 原文 + salt + 密钥)
            String src = APP_ID + query + salt +SEC_KEY;
            String sign = "";
            sign = Md5Util.md5(src, "UTF-8");
            try {
                // Only the URL copy of the query is encoded. The signature above is computed over
                // the unencoded text.
                query = URLEncoder.encode(query, "UTF-8");
                DebugLog.logDebug("MaterialGiphyFragment","Translate =q="+query);
            } catch (Exception e) {
                e.printStackTrace();
                query = searchQuery;
            }
            String translatePath = TRANSLATE_URL + query + "&from=" + from
                    + "&to=" + to + "&salt=" + salt + "&appid=" + APP_ID
                    + "&sign=" + sign;
            DebugLog.logDebug("MaterialGiphyFragment", "TranslatePath =="+translatePath);
            ServerApi.fetchGiphyPage(translatePath, new IoConstants.ResultCallback() {
                @Override
                public void onSuccess(final Object object) {
                    DebugLog.logDebug("MaterialGiphyFragment", "TranslatePath ==" + object.toString());
                    try {
                          GiphyGallery results = new Gson().fromJson(object.toString(), GiphyGallery.class);
                          // The first item's url field is taken as the translated query and
                          // replaces searchQuery for all later paging.
                          searchQuery = results.getItems().get(0).getUrl();

                        page = 1;

                        requestStickers(searchUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                        page = 1;
                        requestStickers(searchUrl());
                    }

                }

                @Override
                public void onFailed(String msg) {
                    page = 1;
                    requestStickers(searchUrl());
                }
            });
        }
    }

    @Override
    public void onResponse(String path, int actionId, String responseMsg) {
        DebugLog.logError("AppStoreFragment", String.format("actionID = %d and msg = %s", actionId, responseMsg));
        // Handles only the theme-list path with action 1. Any other response just closes the
        // loading dialog.
        if (path.equals("/themeClient/getThemes.htm") && actionId == 1) {
            try {
                JSONObject json = new JSONObject(responseMsg);
                nextStartId = json.getInt("nextStartId");
                lastResponse = responseMsg;
                if (actionId == 1) {
                    DebugLog.logError("MaterialGiphyFragment", "result" + responseMsg);
                    if (loadMode == 0) {
                        messageHandler.sendEmptyMessage(MSG_LOAD_NEW_LIST);
                    } else
                        messageHandler.sendEmptyMessage(MSG_LOAD_NEW_MORE);
                } else {
                    DebugLog.logError("MaterialGiphyFragment", "获取失败,没有更新......");
                    messageHandler.sendEmptyMessage(MSG_LOAD_LIST_ERROR);
                }
            } catch (Exception e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(MSG_LOAD_LIST_ERROR);
            }
        } else {
            dismissLoading();
        }
    }

    @Override
    public void onPrepare(Object object) {
        DownloadTask itemData = (DownloadTask) object;

        if (itemData != null) {
            // The task reports progress per mille, and dividing by 10 gives a percentage. For
            // example, 735 becomes 73.
            int process = itemData.getProgressPerMille() / 10;
            Message msg = messageHandler.obtainMessage();
            msg.getData().putString("materialGiphyId", itemData.materialGiphyId);
            msg.getData().putInt("process", process);
            DebugLog.logError("MaterialGiphyFragment", "updateProcess==" + process);
            msg.what = MSG_UPDATE_DOWNLOAD_PROCESS;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    synchronized public void onError(Exception exception, String msg, Object object) {
        DebugLog.logError("MaterialGiphyFragment", "updateProcess(Exception e, String msg,Object object)");
        DebugLog.logError("MaterialGiphyFragment", "msg为" + msg);

        DownloadTask bean = (DownloadTask) object;
        if (bean != null) {
            DebugLog.logError("MaterialGiphyFragment", "bean.materialID为" + bean.materialGiphyId);
            DebugLog.logError("MaterialGiphyFragment", "bean.state为" + bean.state);
            // Sets the task state to 6 before handing the task to the handler, which uses it for
            // the paused icon and the storage check.
            bean.state = 6;
            Bundle b = new Bundle();
            b.putString("msg", msg);
            b.putSerializable("item", bean);
            Message m = Message.obtain();
            m.setData(b);
            m.what = MSG_UPDATE_DOWNLOAD_ERROR;
            messageHandler.sendMessage(m);
        }
    }

    @Override
    public void onFinish(Object object) {
        DebugLog.logError("MaterialGiphyFragment", "updateFinish");
        DownloadTask bean = (DownloadTask) object;

        // Only the id is sent, because the handler rereads the whole download table from the
        // database.
        Bundle b = new Bundle();
        b.putString("materialGiphyId", bean.materialGiphyId);
        Message m = Message.obtain();
        m.setData(b);
        m.what = MSG_UPDATE_DOWNLOAD_FINISH;
        messageHandler.sendMessage(m);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retries the current mode from page 1. Unlike a refresh, this keeps the current
            // offset.
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    page = 1;
                    nextStartId = 0;
                    loadMode = 0;
                    if(TextUtils.isEmpty(searchQuery)){
                        requestStickers(API_DEFAULT_URL+offset);
                    }else {
                        requestStickers(searchUrl());
                    }


                } else {
                    ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onLoadMore(int itemsCount, int maxLastVisiblePosition, int tag) {
        // More is requested only when the grid holds at least a full page per loaded page. For
        // example, 50 items on page 2 gives 50/25=2, so page 3 is loaded. 40 items gives 1, so the
        // footer is hidden and nothing is requested.
        if ((itemsCount / pageSize) >= page) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                page++;
               gridView.showMoreProgress();
                // Marks this load as an append, so the success handler keeps existing items and
                // posts MSG_LOAD_NEW_MORE.
                loadMode = 1;
                if(TextUtils.isEmpty(searchQuery)){
                    requestStickers(API_DEFAULT_URL+offset);
                }else {
                    requestStickers(searchUrl());
                }

            } else {
                ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
               gridView.hideMoreProgress();
            }
        } else {
               gridView.hideMoreProgress();
            }

    }

    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            page = 1;
            nextStartId = 0;
            loadMode = 0;
            // Unlike a reload, this resets offset to 0, so the list restarts from the first item
            // and page 1 replaces it.
            offset =0;
            if(TextUtils.isEmpty(searchQuery)){
                requestStickers(API_DEFAULT_URL+offset);
            }else {
                requestStickers(searchUrl());
            }
        } else {
            if(gridView!=null) gridView.getSwipeToRefresh().setRefreshing(false);
            ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Hides the cursor along with the keyboard. Tapping the box shows the cursor again through its
     * click listener.
     */
    private void hideKeyboard() {
        searchEditText.setCursorVisible(false);
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
