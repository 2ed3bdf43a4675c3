/*
 * Shows downloaded materials in a grid, loading them lazily the first time the page becomes
 * visible to the user. setUserVisibleHint guards the load with the loaded flag. loadStickers reads
 * the download database on a new thread, and both callbacks post their work through handler so the
 * grid, adapter and empty-state view are updated on the thread that created the handler. onAttach
 * and onDestroyView reset loaded, so a rebuilt view loads again on its next visible hint.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.EmojiSettingAdapter4;
import com.syvirel.lyricalvideomaker.event.Event;
import com.syvirel.lyricalvideomaker.event.EventListener;
import com.syvirel.lyricalvideomaker.fileio.IoConstants;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression allows the two-argument constructor. When the system recreates this
 * fragment through the no-argument constructor, type stays 0 and context is filled later by
 * onAttach or onCreateView.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment5 extends Fragment implements EventListener {
    private Context context;
    private Activity activity;
    private ProgressWheelDialog loadingDialog = null;
    private SuperHeaderGridview stickerGrid;
    private EmojiSettingAdapter4 adapter;
    private RelativeLayout noDataView;
    /**
     * In the shown code type is read only to tag log messages.
     */
    private int type;
    /**
     * Set before the background load starts, so repeated visible hints while a load is running do
     * not start a second thread.
     */
    private boolean loaded;
    /**
     * Replaced with the list handed to onSuccess rather than filled in place.
     */
    List<MusicMaterial> stickers = new ArrayList<MusicMaterial>();

    public MaterialStickerFragment5() {
    }

    public MaterialStickerFragment5(Context context, int type) {
        DebugLog.logInfo("MaterialStickerFragment", type + "===>initFragment");
        this.context = context;
        // The cast throws ClassCastException if the given context is not an Activity.
        activity = (Activity) context;
        this.type = type;
    }

    @Override
    public void onAttach(final Activity activity) {
        DebugLog.logInfo("MaterialStickerFragment", type + "===>onAttach");
        this.activity = activity;
        // Keeps context and activity pointing at the same attached host after a re-attach.
        context = this.activity;
        loaded = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logInfo("MaterialStickerFragment", type + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.logInfo("MaterialStickerFragment", type + "===>onDestroyView");
        // Clearing the flag lets the next visible hint reload data into the new view, whose grid
        // has no adapter yet.
        loaded = false;
        if (adapter != null) {
            adapter.clearCache();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.logInfo("MaterialStickerFragment", type + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logInfo("MaterialStickerFragment", type + "===>onCreateView");
        // Falls back first to the host activity and then to the application instance, so initViews
        // and the dialog always get a non-null context.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        final View fragmentView = inflater.inflate(R.layout.fragment_material_theme_setting, container, false);
        initViews(fragmentView);

        return fragmentView;
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * fragment. It is used only through post, and its switch handles no message codes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                default:
                    break;
            }
        }
    };

    public void initViews(View view) {
        stickerGrid = view.findViewById(R.id.listview_material_setting);
        // Pull-to-refresh is disabled because data loads only once per view.
        stickerGrid.getSwipeToRefresh().setEnabled(false);
        stickerGrid.getList().setSelector(R.drawable.listview_select);

        noDataView = view.findViewById(R.id.rl_nodata_material_setting);

        loadingDialog = ProgressWheelDialog.createProgressDialog(context);
        // The dialog can be dismissed with back but not by touching outside it.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.logInfo("MaterialStickerFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        DebugLog.logInfo("MaterialStickerFragment", type + "===>setUserVisibleHint=" + String.valueOf(isVisibleToUser));
        if (isVisibleToUser) {
            // For example, the first visible hint with a context set flips loaded to true and
            // starts the load. A second visible hint, or a hint before any context exists, does
            // nothing here.
            if (!loaded && context != null) {
                loaded = true;
                if (activity == null) {
                    // Without a host activity there is nothing to load into, so the method returns
                    // early.
                    if (getActivity() == null) {
                        return;
                    }
                    activity = getActivity();
                }
                loadStickers(new IoConstants.ResultCallback() {
                    @Override
                    public void onSuccess(final Object result) {
                        // The callback runs on the loader thread, so view changes are posted to
                        // the handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is dismissed only while the host is still running and
                                // the dialog is showing.
                                if (context != null && !((Activity) context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                // This unchecked cast relies on loadStickers passing a List of
                                // MusicMaterial.
                                stickers = (List<MusicMaterial>) result;

                                adapter = new EmojiSettingAdapter4(context, stickers, 3);
                                stickerGrid.setAdapter(adapter);

                                // An empty list still succeeds, giving a count of 0 and showing
                                // the no-data view.
                                if (adapter != null && adapter.getCount() != 0) {
                                    noDataView.setVisibility(View.GONE);
                                } else {
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(final String str) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (context != null && !((Activity) context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }

                                // No new adapter exists on failure, so the empty state reflects
                                // whatever adapter an earlier successful load left, or shows
                                // no-data if there was none.
                                if (adapter != null && adapter.getCount() != 0) {
                                    noDataView.setVisibility(View.GONE);
                                } else {
                                    noDataView.setVisibility(View.VISIBLE);
                                }

                                // The text shown is the failure string from loadStickers.
                                ResourceToastHelper.showWithDuration(str, -1, Toast.LENGTH_LONG);
                            }
                        });
                    }
                });
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    // Loads the local materials of type 8 on a background thread and reports to the callback
    private void loadStickers(final IoConstants.ResultCallback resultCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This database read runs off the handler's thread. A null result counts as
                // failure, while an empty list counts as success.
                List<MusicMaterial> localInfoList = VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadedMaterials(8);
                if (localInfoList != null) {
                    resultCallback.onSuccess(localInfoList);
                } else {
                    resultCallback.onFailed("error");
                }
            }
        }).start();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request and result codes and takes no other action.
        DebugLog.logInfo("MaterialStickerFragment", "MaterialStickerFragment" + type + "===>onActivityResult: requestCode:" + String.valueOf(requestCode) + "  resultCode:" + String.valueOf(resultCode));
    }

    @Override
    public void onEvent(final Event event) {

    }
}
