/*
 * Shows the user's downloaded Giphy items in a grid, loading them once each time the page first
 * becomes visible after being attached. setUserVisibleHint sets the loading flag and calls
 * loadMaterials, which reads the download database on a new thread and reports through a
 * ResultCallback. Because that callback runs on the worker thread, both of its branches post a
 * runnable through handler, and that runnable updates the adapter, the loading dialog and the
 * empty-state layout. The items list is shared: the worker thread replaces it and the posted
 * runnable hands it to the adapter. onAttach and onDestroyView reset the loading flag so that a
 * new view loads again.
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
import com.syvirel.lyricalvideomaker.adapter.GiphySettingAdapter;
import com.syvirel.lyricalvideomaker.event.Event;
import com.syvirel.lyricalvideomaker.event.EventListener;
import com.syvirel.lyricalvideomaker.fileio.IoConstants;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression allows the two-argument constructor; when the framework recreates the
 * fragment it uses the no-argument one, so type stays 0 and context is set later by onAttach.
 */
@SuppressLint("ValidFragment")
public class MaterialGiphySettingFragment extends Fragment implements AdapterView.OnItemClickListener, EventListener
{
    private Context context;
    private Activity activity;
    private GiphySettingAdapter adapter;
    private int type;
    /**
     * Stays true from the start of a load until onAttach or onDestroyView clears it, so repeated
     * visibility hints start only one load.
     */
    private boolean loading;
    private SuperHeaderGridview gridView;
    private RelativeLayout noDataLayout;
    private ProgressWheelDialog loadingDialog = null;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * the load callbacks post their UI work through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
        }
    };

    public MaterialGiphySettingFragment() {
    }
    
    /**
     * The context must be an Activity, since it is cast without a check and a non-Activity throws
     * ClassCastException here.
     */
    public MaterialGiphySettingFragment(Context context, int type)
    {
        DebugLog.logInfo("MaterialGiphySettingFragment", type + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.type = type;
    }

    @Override
    public void onAttach(Activity activity) {
        DebugLog.logInfo("MaterialGiphySettingFragment", this.type + "===>onAttach");
        // Whatever context the constructor received is replaced by the activity actually hosting
        // the fragment.
        this.activity = activity;
        this.context = this.activity;
        this.loading = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logInfo("MaterialGiphySettingFragment", this.type + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.logInfo("MaterialGiphySettingFragment", this.type + "===>onDestroyView");
        // Clearing the flag lets the next visible hint load into the new grid after the view is
        // recreated.
        this.loading = false;
        if (this.adapter != null) {
        	this.adapter.clearCache();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.logInfo("MaterialGiphySettingFragment", this.type + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        DebugLog.logInfo("MaterialGiphySettingFragment",this.type + "===>onCreateView");
        // Context is resolved in order: the value already set, then the host activity, then the
        // application instance.
        if (this.context == null) {
            this.context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        View view = paramLayoutInflater.inflate(R.layout.fragment_material_giphy_setting, paramViewGroup, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
    	gridView = (SuperHeaderGridview) view.findViewById(R.id.listview_material_setting);
        // The adapter starts on the items list as it is now, which is an empty list until a load
        // replaces it.
        this.adapter = new GiphySettingAdapter(context, items,this.type);
        gridView.setAdapter(this.adapter);
        
        this.noDataLayout = ((RelativeLayout)view.findViewById(R.id.rl_nodata_material_setting));
        this.loadingDialog = ProgressWheelDialog.createProgressDialog(this.context);
        this.loadingDialog.setCancelable(true);
        this.loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
    }

    @Override
    public void onSelectionChanged(Event event) {
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        DebugLog.logInfo("MaterialGiphySettingFragment", this.type + "===>onActivityCreated");
        super.onActivityCreated(paramBundle);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        DebugLog.logInfo("MaterialGiphySettingFragment", this.type + "===>setUserVisibleHint=" + isVisibleToUser);
        // A load starts only when the page turns visible, no load is already marked and a context
        // exists, for example after onAttach.
        if (isVisibleToUser && !this.loading && this.context != null) {
            this.loading = true;
            // When no activity was stored, it is taken from the host; with no host the method
            // returns before calling super.
            if (this.activity == null) {
                if (getActivity() == null) {
                    return;
                }
                this.activity = getActivity();
            }
            this.loadMaterials(new IoConstants.ResultCallback() {
                public void onSuccess(Object o) {
                	handler.post(new Runnable() {
                		public void run(){
                			// The dialog is dismissed only while the context's activity is still
                			// alive and the dialog is showing.
                			if (context != null && !((Activity) context).isFinishing()
                            		&& loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                			// The runnable reads the items field, which the worker thread has just
                			// replaced, not the callback argument.
                			if (items != null && adapter != null) {
                                adapter.setItems(items);
                            }
                			// The empty-state layout shows whenever the adapter has no rows after
                			// the update, for example when the database returned an empty list.
                			if (adapter != null && adapter.getCount() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                            	noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                	});
                }

                public void onFailed(final String message) {
                	handler.post(new Runnable() {
                		public void run(){
                			if (context != null && !((Activity) context).isFinishing()
                            		&& loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                			if (adapter != null && adapter.getCount() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                            	noDataLayout.setVisibility(View.VISIBLE);
                            }
                			// The message comes from loadMaterials, which passes "error" when the
                			// database returns null.
                			ResourceToastHelper.showWithDuration(message, -1, Toast.LENGTH_LONG);
                        }
                	});
                }
            });
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Replaced as a whole by each load, so code that holds the old reference does not see the new
     * rows.
     */
    List<DownloadTask> items = new ArrayList<>();
    private void loadMaterials(final IoConstants.ResultCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                // The query runs on this new thread, so the callback below is also invoked off the
                // UI thread.
                items = VideoEditorApplication.getInstance().getDownloadManager().database.listDownloadedGiphys();
                if (items != null) {
                    callback.onSuccess(items);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent paramIntent) {
        DebugLog.logInfo("MaterialGiphySettingFragment", "MaterialGiphySettingFragment" + this.type + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }
}
