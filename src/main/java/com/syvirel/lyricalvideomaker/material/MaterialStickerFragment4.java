/*
 * Shows downloaded materials in a grid and loads them lazily, the first time the fragment becomes
 * visible to the user. setUserVisibleHint starts loadMaterials, which queries the download
 * database on a new thread. Its callback posts back through handler to fill the adapter, dismiss
 * the loading dialog and toggle the no-data layout. The dataRequested flag limits this to one load
 * per view lifetime and is reset in onAttach and onDestroyView.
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
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.EmojiSettingAdapter3;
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
 * The lint check is suppressed because of the argument constructor. A system-recreated instance
 * goes through the empty constructor, so it gets context and activity from onAttach and keeps type
 * at 0.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment4 extends Fragment implements AdapterView.OnItemClickListener, EventListener {
    private SuperHeaderGridview materialListView;
    private EmojiSettingAdapter3 adapter;
    private RelativeLayout noDataLayout;

    /**
     * Set when a load starts; cleared on attach and when the view is destroyed, so the next
     * visible hint after view recreation reloads.
     */
    private boolean dataRequested;

    /**
     * Built in initView; both callbacks dismiss it only if it is showing and the host activity is
     * not finishing.
     */
    private ProgressWheelDialog loadingDialog = null;

    private Context context;
    private Activity activity;
    private int type;

    /**
     * Handed to the adapter in initView and replaced by the list delivered to onSuccess.
     */
    List<MusicMaterial> materials = new ArrayList<>();

    public MaterialStickerFragment4() {
    }

    public MaterialStickerFragment4(Context context, int _type) {
        super();
        DebugLog.logInfo("MaterialStickerFragment", _type + "===>initFragment");
        this.context = context;
        // The cast means a context that is not an Activity throws ClassCastException here.
        this.activity = (Activity) context;
        type = _type;
    }

    @Override
    public void onAttach(Activity activity) {
        DebugLog.logInfo("MaterialStickerFragment", type + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;

        // Cleared before attaching so a reattached fragment loads again on its next visible hint.
        dataRequested = false;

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
        dataRequested = false;
        // Empties the grid so a reload after the view is recreated does not show stale rows.
        if (adapter != null)
            adapter.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.logInfo("MaterialStickerFragment", type + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DebugLog.logInfo("MaterialStickerFragment", type
                + "===>onCreateView");
        // Fallback order is the constructor context, then the host activity, then the application
        // instance.
        if (context == null)
            context = this.getActivity();

        if (context == null)
            context = VideoEditorApplication.getInstance();
        View view = inflater.inflate(R.layout.fragment_material_theme_setting,
                container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        materialListView = view.findViewById(R.id.listview_material_setting);
        materialListView.getSwipeToRefresh().setEnabled(false);
        materialListView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = view.findViewById(R.id.rl_nodata_material_setting);

        adapter = new EmojiSettingAdapter3(context, materials, 5);
        materialListView.setAdapter(adapter);

        loadingDialog = ProgressWheelDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
                            final long arg3) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.logInfo("MaterialStickerFragment", type
                + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        DebugLog.logInfo("MaterialStickerFragment", type
                + "===>setUserVisibleHint=" + isVisibleToUser);
        // A pager may call this before attach, while context is still null; the load then waits
        // for a later visible hint after attach.
        if (isVisibleToUser && !dataRequested && context != null) {
            // Set before the load starts so repeated visible hints during the background query do
            // not start a second thread.
            dataRequested = true;

            if (activity == null) {
                if (this.getActivity() == null)
                    return;
                activity = this.getActivity();
            }
            this.loadMaterials(new IoConstants.ResultCallback() {
                @Override
                public void onSuccess(Object ret) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            // loadMaterials passes the List<MusicMaterial> from the database as
                            // ret, so this unchecked cast matches.
                            materials = (List<MusicMaterial>) ret;
                            if (materials != null && adapter != null) {
                                adapter.setItems(materials);
                            }

                            if (noDataLayout == null)
                                return;
                            // An empty successful result also shows the no-data layout, e.g. zero
                            // downloaded rows gives count 0 and VISIBLE.
                            if (adapter == null
                                    || adapter.getCount() == 0)
                                noDataLayout.setVisibility(View.VISIBLE);
                            else
                                noDataLayout.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onFailed(String message) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // On failure the grid keeps whatever it held, so the no-data layout
                            // depends on the previous contents.
                            if (noDataLayout != null) {
                                if (adapter == null
                                        || adapter.getCount() == 0)
                                    noDataLayout.setVisibility(View.VISIBLE);
                                else
                                    noDataLayout.setVisibility(View.GONE);
                            }
                            // The message comes from loadMaterials, which passes "error" when the
                            // query returns null.
                            ResourceToastHelper.showWithDuration(message, -1, Toast.LENGTH_LONG);
                        }
                    });
                }
            });

        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    // Queries the stored materials on a background thread and reports through the callback
    private void loadMaterials(final IoConstants.ResultCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                // The query runs off the main thread; its result is only touched on the UI side
                // through handler.post in the callbacks.
                List<MusicMaterial> json = VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadedMaterials(1);
                // Only a null result counts as failure; an empty list goes to onSuccess.
                if (json != null) {
                    callback.onSuccess(json);
                } else {
                    callback.onFailed("error");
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

    /**
     * No message cases are handled; it serves only for post, running the callbacks on the looper
     * of the thread that created the fragment.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    @Override
    public void onMaterialSelected(final Event event) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request and result codes; the intent data is not read.
        DebugLog.logInfo("MaterialStickerFragment",
                "MaterialStickerFragment" + type + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:"
                        + resultCode);
    }
}
