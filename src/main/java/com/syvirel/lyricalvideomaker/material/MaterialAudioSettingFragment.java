/*
 * Lists downloaded music materials for one material type in a ListView, loading them the first
 * time the fragment becomes visible to the user. setUserVisibleHint starts loadMaterials, which
 * queries the download database on a background thread and reports through a ResultCallback. Both
 * callback paths post to the Handler, which dismisses the loading dialog, updates the adapter and
 * shows or hides the empty view. The loaded flag limits loading to once per view; it is reset in
 * onAttach and onDestroyView. Item clicks and material-selected events are received but do
 * nothing.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.EmojiSettingAdapter;
import com.syvirel.lyricalvideomaker.fileio.IoConstants.ResultCallback;
import com.syvirel.lyricalvideomaker.event.Event;
import com.syvirel.lyricalvideomaker.event.EventListener;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MaterialAudioSettingFragment extends Fragment implements AdapterView.OnItemClickListener, EventListener {
    private ListView listView;
    private EmojiSettingAdapter adapter;
    private RelativeLayout emptyView;
    private ProgressWheelDialog loadingDialog = null;
    /**
     * Set to true before a load starts and cleared on attach and on view destruction, so each new
     * view loads once.
     */
    private boolean loaded;
    private Context context;
    private Activity activity;
    private int materialType;

    /**
     * Shared with the adapter at creation; a successful load replaces it with the list from the
     * database.
     */
    List<MusicMaterial> materials = new ArrayList<MusicMaterial>();

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * Runnables posted from the loader thread run on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:

                break;
            }
        };
    };

    /**
     * The context and type fields set here are lost if the system recreates the fragment; only the
     * type in the arguments survives, which is why onCreateView reads it back. The context is cast
     * to Activity, so it must be one.
     */
    public static MaterialAudioSettingFragment newInstance(Context context, int type) {

        DebugLog.logInfo("MaterialAudioSettingFragment", type + "===>initFragment");
        MaterialAudioSettingFragment fragment = new MaterialAudioSettingFragment();
        fragment.context = context;
        fragment.activity = (Activity) context;
        fragment.materialType = type;

        Bundle bundle = new Bundle();
        bundle.putInt("type", fragment.materialType);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Clearing loaded here lets a newly attached fragment load again when it next becomes
        // visible.
        DebugLog.logInfo("MaterialAudioSettingFragment", materialType + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;
        loaded = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logInfo("MaterialAudioSettingFragment", materialType + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.logInfo("MaterialAudioSettingFragment", materialType + "===>onDestroyView");
        loaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.logInfo("MaterialAudioSettingFragment", materialType + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logInfo("MaterialAudioSettingFragment", materialType + "===>onCreateView");

        // The context falls back from the stored one to the host activity and then to the
        // application instance, so the adapter and dialog always get a non-null context.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }

        Bundle bundle = getArguments();
        // Assumes the arguments Bundle exists, which holds when the fragment is built through
        // newInstance.
        materialType = bundle.getInt("type");

        View view = inflater.inflate(R.layout.fragment_material_setting, container, false);
        initViews(view);

        return view;

    }

    public void initViews(View root) {

        listView = (ListView) root.findViewById(R.id.listview_material_setting);
        adapter = new EmojiSettingAdapter(context, materials);
        listView.setAdapter(adapter);
        emptyView = (RelativeLayout) root.findViewById(R.id.rl_nodata_material_setting);
        listView.setOnItemClickListener(this);
        // The dialog is created cancelable with the back key but not by a touch outside it; the
        // load callbacks dismiss it if it is showing.
        loadingDialog = ProgressWheelDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.logInfo("MaterialAudioSettingFragment", materialType + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        DebugLog.logInfo("MaterialAudioSettingFragment", materialType + "===>setUserVisibleHint=" + isVisibleToUser);
        // Loading starts only when the fragment turns visible, has not loaded for this view, and
        // has a context; this hint can arrive before onAttach.
        if (isVisibleToUser && loaded == false && context != null) {

            // The flag is set before the load starts, so further visibility changes while the
            // thread runs do not start a second load.
            loaded = true;
            if (activity == null) {
                if (getActivity() == null){
                     return ;
                }
                activity = getActivity();
            }

            loadMaterials(new ResultCallback() {
                @Override
                public void onSuccess(final Object result) {
                    handler.post(new Runnable() {
                        public void run() {
                            // This unbraced if guards only the dismiss; the list update and the
                            // empty-view toggle below run regardless.
                            if (context != null && !((Activity) context).isFinishing())
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            // The result is cast unchecked to a list of MusicMaterial, which
                            // matches what loadMaterials passes to onSuccess.
                            materials = (List<MusicMaterial>) result;
                            if (materials != null && adapter != null) {
                                adapter.setMaterials(materials);
                            }

                            // An empty list still counts as success, so it shows the empty view.
                            if (adapter == null || adapter.getCount() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(final String message) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing())
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }

                            // On failure the adapter keeps whatever list it already had, so the
                            // empty view reflects the earlier data.
                            if (adapter == null || adapter.getCount() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            ResourceToastHelper.showWithDuration(message, -1, Toast.LENGTH_LONG);
                        }
                    });
                }
            });
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onMaterialSelected(Event event) {

    }

    /**
     * The callback is invoked on the new thread, not the UI thread, which is why both callbacks in
     * setUserVisibleHint post their work to the Handler.
     */
    private void loadMaterials(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MusicMaterial> musicList = VideoEditorApplication.getInstance().getDownloadManager()
                        .database.getDownloadedMaterials(4);
                // Only a null list is treated as failure and reported with the message "error"; a
                // non-null empty list goes to onSuccess.
                if (musicList != null) {
                    callback.onSuccess(musicList);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request and result codes; super is not called.
        DebugLog.logInfo("MaterialAudioSettingFragment", "MaterialAudioSettingFragment" + materialType + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }

}
