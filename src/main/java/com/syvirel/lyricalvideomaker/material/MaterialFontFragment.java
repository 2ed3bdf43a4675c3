/*
 * Shows a paged list of downloadable fonts from the font SDK, filtered by a region tag, in a tab
 * that loads only once its view exists and it is visible. onCreateView and setUserVisibleHint both
 * call tryLoadFonts, which asks requestFonts for the first page. The SDK callback stores that page
 * in fonts and posts message 10 (replace the list) or 11 (append) to messageHandler, which wraps
 * each Font in a MusicMaterial for the adapter. Pull-to-refresh and the reload button restart from
 * page 1, and scrolling to the end calls onLoadMore for the next page. A broadcast receiver,
 * registered in initViews and unregistered in onDestroyView, redraws rows when a font download
 * finishes.
 */
package com.syvirel.lyricalvideomaker.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.FontListAdapter2;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.slideshow.activity.BaseFragment;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.OnLoadMoreListener;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.SuperListview;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.IHttpCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("ValidFragment")
public class MaterialFontFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, OnLoadMoreListener {

    /**
     * Created afresh in onAttach each time the fragment attaches.
     */
    public Handler uiHandler;
    protected ArrayList<MusicMaterial> fontItems;
    private Context context;
    private Activity activity;
    private SuperListview listView;
    private FontListAdapter2 adapter;
    private RelativeLayout noDataLayout;
    private String keyword;
    private Button reloadButton;
    private TextView downloadTipView;
    private ProgressWheelDialog loadingDialog;
    /**
     * Set when a load starts from setUserVisibleHint, so later visible hints do not start another.
     * It is cleared only in onAttach and onDestroyView.
     */
    private boolean isLoading;
    /**
     * 0 fetches the first page and replaces the list; 1 fetches the next page and appends it.
     */
    private int loadType;
    private BroadcastReceiver fontReceiver;
    /**
     * Holds the page most recently returned by the SDK callback; messageHandler reads it to build
     * the rows.
     */
    private List<Font> fonts;
    private ArrayList<MusicMaterial> moreFontItems;
    /**
     * Next page number sent to the SDK. It advances only when a page comes back non-empty and is
     * reset to 1 by every first-page load.
     */
    private int fontPage = 1;
    private int tabIndex = 0;
    private int fontSource;
    private boolean isHotTab;
    private boolean isViewCreated = false;
    private boolean isVisibleToUser = false;
    /**
     * Counts next-page requests. onLoadMore compares it with the row total to decide whether
     * another page can exist.
     */
    private int loadedPage = 1;
    // 2: load failed, 10: first page loaded, 11: next page loaded
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Adapter changes happen here, on the handler's thread, not in the SDK callback that
            // posts the message.
            switch (msg.what) {
                case 2:
                    // The activity checks keep dismiss from running against a window that is
                    // finishing or already destroyed.
                    if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()
                            && !VideoEditorApplication.isActivityDestroyed(activity)) {
                        loadingDialog.dismiss();
                    }
                    // keyword is never assigned in this class, so whether the empty state shows
                    // depends only on the adapter being empty.
                    if ((keyword == null || keyword.equals(""))
                            && (adapter == null || adapter.getCount() == 0)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    break;
                case 10:
                    // Building a new list means a first-page load replaces the old rows instead of
                    // extending them.
                    fontItems = new ArrayList<MusicMaterial>();
                    for (int i = 0; i < fonts.size(); i++) {
                        MusicMaterial musicMaterial = new MusicMaterial();
                        musicMaterial.setFont(fonts.get(i));
                        musicMaterial.setVolume(0);
                        fontItems.add(musicMaterial);
                    }
                    // Clearing before adding drops rows from earlier pages. The footer tip appears
                    // only once some fonts have arrived.
                    adapter.clearFonts();
                    adapter.addFonts(fontItems);
                    adapter.notifyDataSetChanged();
                    if (fonts != null && fonts.size() > 0) {
                        downloadTipView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 11:
                    // Only the new page is wrapped. It is added to fontItems so that list keeps
                    // every loaded row, which relies on an earlier case-10 load having created
                    // fontItems.
                    moreFontItems = new ArrayList<MusicMaterial>();
                    for (int i = 0; i < fonts.size(); i++) {
                        MusicMaterial musicMaterial = new MusicMaterial();
                        musicMaterial.setFont(fonts.get(i));
                        musicMaterial.setVolume(0);
                        moreFontItems.add(musicMaterial);
                    }
                    fontItems.addAll(moreFontItems);
                    adapter.addFontsAndNotify(moreFontItems, true);
                    listView.hideMoreProgress();
                    break;
            }
        }
    };

    public MaterialFontFragment() {}

    /**
     * context must be an Activity or the cast throws. The no-argument constructor leaves context
     * and activity null and fontSource at 0, and onCreateView then fills context in.
     */
    public MaterialFontFragment(Context context, int tabIndex, Boolean isHotTab, int fontSource) {
        DebugLog.logInfo("MaterialFontFragment", tabIndex + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.isLoading = false;
        this.tabIndex = tabIndex;
        this.isHotTab = isHotTab;
        this.fontSource = fontSource;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material_font, container, false);
        // Falls back from the constructor's context to the host activity, then to the application,
        // so later network checks and the dialog always get a non-null context.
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
        isViewCreated = true;
        // Covers a tab that became visible before its view existed, because the visible-hint call
        // returned early in tryLoadFonts at that point.
        tryLoadFonts();
        return view;
    }

    /**
     * Needs both a built view and visibility. It fetches only while the adapter is empty, so
     * returning to a tab that already has rows does not fetch again. Offline with no rows, it
     * shows the no-data layout and a toast instead.
     */
    private void tryLoadFonts() {
        if (isViewCreated && isVisibleToUser) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                noDataLayout.setVisibility(View.GONE);
                if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
                    fontPage = 1;
                    loadingDialog.show();
                    loadedPage = 1;
                    loadType = 0;
                    isLoading = true;
                    requestFonts(0);
                }
            } else {
                if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    ResourceToastHelper.showResId(R.string.network_bad);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        this.isLoading = false;
        this.context = this.activity;
        this.activity = activity;
        this.uiHandler = new Handler();
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Wires the list, refresh callbacks, adapter and footer. isViewCreated is set only after this
     * returns, so tryLoadFonts always sees a non-null adapter.
     */
    private void initViews(LayoutInflater inflater, View view) {
        listView = (SuperListview) view.findViewById(R.id.list_material);
        listView.setRefreshListener(this);
        listView.setRefreshingColors(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green), getResources().getColor(R.color.red));
        listView.setupMoreListener(this, 1);
        listView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
        adapter = new FontListAdapter2(getActivity(),fontSource);
        fontReceiver = new FontDownloadReceiver();
        // Registered on the host activity. onDestroyView unregisters it, pairing each registration
        // with one view lifetime.
        getActivity().registerReceiver(fontReceiver, new IntentFilter("android.intent.action.FONT_DOWNLOAD_SUCCESS_ACTION"));
        // The download tip lives in this footer and stays hidden until a first page with fonts
        // arrives.
        final LinearLayout table = (LinearLayout) inflater.inflate(R.layout.layout_fontlist_foot_view, null);
        listView.getList().addFooterView(table);
        reloadButton.setOnClickListener(this);
        listView.setVisibility(View.VISIBLE);
        downloadTipView = (TextView) table.findViewById(R.id.tv_download_fontmanager);
        setupDownloadTip(downloadTipView);
        listView.setAdapter(adapter);
        downloadTipView.setVisibility(View.GONE);
    }

    /**
     * Picks the name to highlight: one of two fixed names if the tip string contains it, otherwise
     * an English fallback. Only if the tip contains the chosen name does it style the text and
     * make the view open a store page when tapped.
     */
    private void setupDownloadTip(TextView downloadTipView) {
        String tipText = getString(R.string.hifont_download_tip);
        String fontName;
        if (tipText.toUpperCase().contains("字体管家".toUpperCase())) {
            fontName = "字体管家";
        } else if (tipText.toUpperCase().contains("字體管家".toUpperCase())) {
            fontName = "字體管家";
        } else {
            fontName = "Emoji Maker";
        }
        if (tipText != null && tipText.toUpperCase().contains(fontName.toUpperCase())) {
            SpannableString spannableString = new SpannableString(tipText);
            int firstIx = tipText.indexOf(fontName);
            int lastIx = 0;
            // Highlight every occurrence of the app name in the tip
            while (firstIx >= lastIx) {
                // Example with name "X" in "X abc X": the span covers 0 to 1, the next search
                // starts at 2 and finds 6, the span covers 6 to 7, then the search from 8 returns
                // -1, which is below 7, so the loop ends.
                lastIx = firstIx + fontName.length();
                spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), firstIx, lastIx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), firstIx, lastIx, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                firstIx = tipText.indexOf(fontName, lastIx + 1);
            }
            downloadTipView.setText(spannableString);
            downloadTipView.setMovementMethod(LinkMovementMethod.getInstance());
            downloadTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records whether the intent was aimed at the Play Store app, so the log lines
                    // tell which route was tried. Without it, the https link opens in whatever
                    // handles ACTION_VIEW. Any exception from startActivity is caught and only
                    // logged.
                    boolean goToGp = false;
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        if (VideoEditorApplication.hasGooglePlay()) {
                            goToGp = true;
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                        }
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.emoji.android.emojidiy"));
                        activity.startActivity(intent);
                        if (goToGp) {
                            DebugLog.logInfo("cxs", "DOWNLOAD_HIFONT_GO_TO_GP_SUCCESSFUL");
                        } else {
                            DebugLog.logInfo("cxs", "DOWNLOAD_HIFONT_GO_TO_BROWSER_SUCCESSFUL");
                        }
                    } catch (Exception e) {
                        if (goToGp) {
                            DebugLog.logInfo("cxs", "DOWNLOAD_HIFONT_GO_TO_GP_FAILED");
                        } else {
                            DebugLog.logInfo("cxs", "DOWNLOAD_HIFONT_GO_TO_BROWSER_FAILED");
                        }
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLoading = false;
        // Pairs with the registration in initViews; the receiver must not outlive the view whose
        // adapter it refreshes.
        getActivity().unregisterReceiver(fontReceiver);
    }

    @Override
    public void onStart() {
        // adapter is null until the first onCreateView, hence the check; afterwards the rows are
        // redrawn on every start.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            this.isVisibleToUser = true;
        } else {
            this.isVisibleToUser = false;
        }
        if (isVisibleToUser && !isLoading && context != null) {
            this.isLoading = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                } else {
                    activity = getActivity();
                }
            }
            tryLoadFonts();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Offline with an empty list, it shows the no-data state and stops the swipe spinner.
     * Otherwise it asks the SDK for page fontPage, 20 fonts per page, under one region tag.
     * Example: country "TW" becomes "tw", which is not in the list, so the tag is "cnft". Country
     * "eg" with language "ar" gives "ar". Any other country outside the list gives "us".
     */
    private void requestFonts(final int loadType) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (listView != null) {
                    listView.getSwipeToRefresh().setRefreshing(false);
                }
                ResourceToastHelper.showResId(R.string.network_bad);
            }
        } else {
            try {
                String languageCode;
                List<String> languageList = new ArrayList<>();
                languageList = Arrays.asList("cn", "us", "jp", "kr");
                languageCode = DeviceInfo.getCountry().toLowerCase().trim();
                String region = DeviceInfo.getLanguage();
                // Pick the font tag from the device's country and language
                if(!languageList.contains(languageCode.toLowerCase().trim())){
                    if(languageCode.toLowerCase().trim().equals("tw") || languageCode.toLowerCase().trim().equals("hk")){
                        languageCode = "cnft";
                    }else{
                        if(region.equalsIgnoreCase("ar")){
                            languageCode = "ar";
                        }else{
                            languageCode = "us";
                        }
                    }
                }
                String[] hotUrdu = {languageCode};
                // The page size of 20 must match the divisor in onLoadMore.
                FontCenter.getInstance().getFontListByTag(hotUrdu, fontPage, 20, new IHttpCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        // fontPage moves on only for a non-empty page. An empty first page
                        // switches to the no-data state, while an empty later page just posts
                        // message 11 with nothing to append.
                        ArrayList<Font> fontItems = (ArrayList<Font>) data;
                        fonts = new ArrayList<Font>();
                        fonts.addAll(fontItems);
                        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()
                                && !VideoEditorApplication.isActivityDestroyed(activity)) {
                            loadingDialog.dismiss();
                        }
                        if (fonts != null && fonts.size() > 0) {
                            fontPage++;
                            DebugLog.logInfo("MaterialFontFragment", "getHotFontListFromServer success" + fontItems.size());
                            noDataLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        } else if (loadType == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            ResourceToastHelper.showResId(R.string.network_bad);
                            listView.setVisibility(View.GONE);
                            downloadTipView.setVisibility(View.GONE);
                        }
                        if (loadType == 0) {
                            messageHandler.sendEmptyMessage(10);
                        } else if (loadType == 1) {
                            messageHandler.sendEmptyMessage(11);
                        }
                    }

                    @Override
                    public void onErr(int errCode, String errMsg) {
                        DebugLog.logError("MaterialFontFragment", errMsg);
                        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()
                                && !VideoEditorApplication.isActivityDestroyed(activity)) {
                            loadingDialog.dismiss();
                        }
                        listView.hideMoreProgress();
                        listView.getSwipeToRefresh().setRefreshing(false);
                        // Undoes the increment from onLoadMore. Example: loadedPage goes 1 to 2
                        // before the request, and an error returns it to 1, so a later scroll asks
                        // for the same page again.
                        if (loadType == 1 && loadedPage > 1) {
                            loadedPage--;
                        }
                        if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            ResourceToastHelper.showResId(R.string.network_bad);
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception from building the request or calling the SDK ends here, clearing
                // the dialog and the more-progress indicator in the same way onErr does.
                e.printStackTrace();
                if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()
                        && !VideoEditorApplication.isActivityDestroyed(activity)) {
                    loadingDialog.dismiss();
                }
                listView.hideMoreProgress();
                if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    loadedPage = 1;
                    fontPage = 1;
                    loadType = 0;
                    requestFonts(loadType);
                } else {
                    ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onLoadMore(int total, int current, int last) {
        if ((total / 20) >= loadedPage) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                // This counts requests made, while fontPage counts pages actually received. A
                // request that fails with an error steps loadedPage back again.
                loadedPage++;
                listView.showMoreProgress();
                loadType = 1;
                requestFonts(loadType);
            } else {
                ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                listView.hideMoreProgress();
            }
        } else {
            listView.hideMoreProgress();
        }
    }

    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            loadedPage = 1;
            fontPage = 1;
            loadType = 0;
            requestFonts(loadType);
        } else {
            if (listView != null) {
                listView.getSwipeToRefresh().setRefreshing(false);
            }
            ResourceToastHelper.showResIdWithDuration(R.string.network_bad, -1, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Invalidates the adapter so every row rebinds after a download-success broadcast.
     */
    class FontDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetInvalidated();
        }
    }
}
