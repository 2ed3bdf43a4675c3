/*
 * Shows downloaded sticker materials in a grid. They are loaded on a worker thread the first time
 * the fragment becomes visible while a context is known. The result is posted to the handler,
 * which builds EmojiSettingAdapter2 and shows or hides the empty view. dataLoaded is reset in
 * onAttach and onDestroyView, so a reattached or rebuilt fragment loads again. deliver and the
 * handler's handleMessage ignore what they receive.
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
import com.syvirel.lyricalvideomaker.adapter.EmojiSettingAdapter2;
import com.syvirel.lyricalvideomaker.event.Event;
import com.syvirel.lyricalvideomaker.event.EventListener;
import com.syvirel.lyricalvideomaker.fileio.IoConstants.ResultCallback;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class StickerSettingFragment extends Fragment implements EventListener {

    /**
     * True once a load has started; it blocks repeat loads until onAttach or onDestroyView resets
     * it.
     */
    private boolean dataLoaded;

    /**
     * Only used in log messages.
     */
    private int position;

    private EmojiSettingAdapter2 adapter;

    private SuperHeaderGridview gridView;
    private RelativeLayout emptyView;
    
    /**
     * Created in initViews and dismissed by the load callbacks, but only when it is showing.
     */
    private ProgressWheelDialog loadingDialog = null;

    private Context context;

    private Activity activity;

    /**
     * Replaced by the load result on success.
     */
    List<MusicMaterial> materials=new ArrayList<MusicMaterial>();

    public StickerSettingFragment()
    {
       
    }

    /**
     * The given context is cast to Activity, so it must be one or construction throws
     * ClassCastException.
     */
    public  StickerSettingFragment(Context activity ,int position)
    {
        DebugLog.logInfo("MaterialStickerFragment",position + "===>initFragment");
        this.context = activity;
        this.activity = (Activity) context;
        this.position = position;
    }

    @Override
    public void onAttach(Activity activity)
    {
        DebugLog.logInfo("MaterialStickerFragment", position + "===>onAttach");
            this.activity = activity;
            context = activity;
            dataLoaded = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        DebugLog.logInfo("MaterialStickerFragment", position + "===>onDestroy");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        DebugLog.logInfo("MaterialStickerFragment", position + "===>onDestroyView");
        dataLoaded = false;
        if (adapter != null)
        {
            adapter.clear();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        DebugLog.logInfo("MaterialStickerFragment", position + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        DebugLog.logInfo("MaterialStickerFragment", position + "===>onCreateView");
        // The context comes from the constructor or onAttach, then falls back to getActivity, then
        // to the application instance.
        if (context == null)
        {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        View view = inflater.inflate(R.layout.fragment_material_theme_setting,
                container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view)
    {
        gridView = (SuperHeaderGridview)view
                .findViewById(R.id.listview_material_setting);
        gridView.getList().setSelector(R.drawable.listview_select);
        // Swipe-to-refresh is off, so the grid is filled only by the visibility-triggered load.
        gridView.getSwipeToRefresh().setEnabled(false);
        emptyView = (RelativeLayout) view
                .findViewById(R.id.rl_nodata_material_setting);
        loadingDialog = ProgressWheelDialog.createProgressDialog(context);
        // Back can cancel the dialog, but touching outside it cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        DebugLog.logInfo("MaterialStickerFragment", position + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        DebugLog.logInfo("MaterialStickerFragment",position +"===>setUserVisibleHint=" +isVisibleToUser);
        // The load is triggered before the super call, and only once per attach or view.
        if (isVisibleToUser && !dataLoaded && context != null) {
            dataLoaded = true;
            if (activity == null) {
                // Returns without loading when no host activity is available.
                if(getActivity() == null) return;
                activity = getActivity();
            }
            loadMaterials(new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed only while its activity is not finishing.
                            if (context != null
                                    && !((Activity) context).isFinishing()
                                    && loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            materials = (List<MusicMaterial>) result;
                            adapter = new EmojiSettingAdapter2(context,materials,0);
                            gridView.setAdapter(adapter);
                            // Any empty result, including an empty list from the database, shows
                            // the empty view.
                            if (adapter == null
                                    || adapter.getCount() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(String errorMessage) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null
                                    && !((Activity) context)
                                    .isFinishing()
                                    && loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // On failure the previous adapter, if any, stays, and the empty view
                            // follows its count; the message is also shown as a long toast.
                            if (adapter == null
                                    || adapter.getCount() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            ResourceToastHelper.showWithDuration(errorMessage, -1, Toast.LENGTH_LONG);
                        }
                    });
                }
            });
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Runs the query on a new thread and calls back from it, so callers must post UI work. A null
     * list reports onFailed("error"); any non-null list, even an empty one, reports onSuccess.
     */
    private void loadMaterials(final ResultCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // material type 5: stickers
                List<MusicMaterial> fontMaterials = VideoEditorApplication.getInstance()
                        .getDownloadManager().database.getDownloadedMaterials(5);

                if (fontMaterials != null) {
                    callback.onSuccess(fontMaterials);
                } else {
                    callback.onFailed("error");
                }
            }
        });
        thread.start();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void deliver(Event event) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DebugLog.logInfo("MaterialStickerFragment","MaterialStickerFragment"+position+"===>onActivityResult: requestCode:"+requestCode+"  resultCode:"+resultCode);
    }
    

    /**
     * Created with the fragment; only its post method is used, and handleMessage ignores every
     * message.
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
}
