/*
 * Lists the fonts already on the device, taken from the font SDK's local scan, in a tab that scans
 * only when its view exists and it is visible. onCreateView and setUserVisibleHint both lead to
 * loadLocalFonts, which checks both flags before scanning. The scan callback replaces the adapter
 * contents and toggles the no-data layout. isLoadRequested stops repeated visible hints from
 * rescanning until onAttach or onDestroyView clears it.
 */
package com.syvirel.lyricalvideomaker.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.FontSettingAdapter;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;

import java.util.List;

@SuppressLint("ValidFragment")
public class MaterialStickerFragment extends Fragment implements AdapterView.OnItemClickListener {

    private Context context;
    private Activity activity;
    private ListView stickerList;
    private FontSettingAdapter adapter;
    private RelativeLayout noDataLayout;
    private ProgressWheelDialog loadingDialog;
    private int fragmentIndex;
    /**
     * Set when a visible hint triggers a scan; cleared in onAttach and onDestroyView so a rebuilt
     * or re-attached tab scans again.
     */
    private boolean isLoadRequested;
    private boolean isViewCreated = false;
    private boolean isVisibleToUser = false;

    public MaterialStickerFragment() {}

    /**
     * context must be an Activity or the cast throws. The no-argument constructor leaves both null
     * until onAttach or onCreateView fills them.
     */
    public MaterialStickerFragment(Context context, int fragmentIndex) {
        DebugLog.logInfo("MaterialStickerFragment", fragmentIndex + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.fragmentIndex = fragmentIndex;
    }

    @Override
    public void onAttach(Activity activity) {
        DebugLog.logInfo("MaterialStickerFragment", fragmentIndex + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;
        this.isLoadRequested = false;
        super.onAttach(activity);
    }

    /**
     * A hint that arrives before the view exists sets isLoadRequested but returns here without
     * scanning. The later call from onCreateView, made after isViewCreated is set, does the scan.
     */
    private void loadLocalFonts() {
        if(!isViewCreated || !isVisibleToUser){
            return;
        }
        FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {
            @Override
            public void onSuccess(List<Font> fontList) {
                // Clearing first makes each scan replace the list. The no-data layout shows only
                // when the scan found no fonts.
                adapter.clear();
                adapter.addFonts(fontList);
                adapter.notifyDataSetChanged();
                if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String message) {
                // On failure the current rows stay, and the no-data layout shows only if there are
                // none.
                if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                DebugLog.logError("", message);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logInfo("MaterialStickerFragment", fragmentIndex + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.logInfo("MaterialStickerFragment", fragmentIndex + "===>onDestroyView");
        this.isLoadRequested = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.logInfo("MaterialStickerFragment", fragmentIndex + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logInfo("MaterialStickerFragment", fragmentIndex + "===>onCreateView");
        // Falls back to the host activity, then the application, so the dialog in initViews gets a
        // non-null context.
        if (context == null) {
            context = getActivity();
            if (context == null) {
                context = VideoEditorApplication.getInstance();
            }
        }
        View view = inflater.inflate(R.layout.fragment_material_font_setting, container, false);
        initViews(view);
        isViewCreated = true;
        loadLocalFonts();
        return view;
    }

    public void initViews(View view) {
        stickerList = (ListView) view.findViewById(R.id.listview_material_setting);
        adapter = new FontSettingAdapter(getActivity());
        stickerList.setAdapter(adapter);
        stickerList.setOnItemClickListener(this);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material_setting);
        loadingDialog = ProgressWheelDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.logInfo("MaterialStickerFragment", fragmentIndex + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        DebugLog.logInfo("MaterialStickerFragment", fragmentIndex + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            this.isVisibleToUser = true;
        } else {
            this.isVisibleToUser = false;
        }
        if (isVisibleToUser && !this.isLoadRequested && this.context != null) {
            this.isLoadRequested = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                }else {
                    activity = getActivity();
                }
            }
            loadLocalFonts();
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
}
