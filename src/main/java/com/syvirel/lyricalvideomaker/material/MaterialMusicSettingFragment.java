/*
 * Lists the downloaded music materials stored by the download manager in a ListView, loading them
 * once each time the page first becomes visible after being attached. setUserVisibleHint sets the
 * loaded flag and starts an AsyncTask. The task reads the database in doInBackground, and
 * onPostExecute applies the result on the UI thread to the items field, the adapter, the loading
 * dialog and the empty-state layout. newInstance writes type into the arguments and onCreateView
 * reads it back, so the value survives when the framework recreates the fragment.
 */
package com.syvirel.lyricalvideomaker.material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.syvirel.lyricalvideomaker.adapter.MusicSettingAdapter;
import com.syvirel.lyricalvideomaker.event.Event;
import com.syvirel.lyricalvideomaker.event.EventListener;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;

import java.util.ArrayList;
import java.util.List;

public class MaterialMusicSettingFragment extends Fragment implements AdapterView.OnItemClickListener, EventListener {
	private Context context;
	private Activity activity;
	private MusicSettingAdapter adapter;
	private int type;
	private boolean loaded;
	private ListView listView;
	private RelativeLayout noDataLayout;
	private ProgressWheelDialog loadingDialog = null;

	/**
	 * The context must be an Activity, since it is cast without a check; type goes into the
	 * arguments bundle as well as the field.
	 */
	public static MaterialMusicSettingFragment newInstance(Context context, int type) {
		DebugLog.logInfo("MaterialMusicSettingFragment", type + "===>initFragment");
		MaterialMusicSettingFragment fragment = new MaterialMusicSettingFragment();
		fragment.context = context;
		fragment.activity = (Activity) context;
		fragment.type = type;
		Bundle args = new Bundle();
		args.putInt("type", fragment.type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		DebugLog.logInfo("MaterialMusicSettingFragment", this.type + "===>onAttach");
		this.activity = activity;
		this.context = this.activity;
		// Clearing the flag here and in onDestroyView makes the next visible hint load into the
		// new list.
		this.loaded = false;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.logInfo("MaterialMusicSettingFragment", this.type + "===>onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DebugLog.logInfo("MaterialMusicSettingFragment", this.type + "===>onDestroyView");
		this.loaded = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		DebugLog.logInfo("MaterialMusicSettingFragment", this.type + "===>onDetach");
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
		DebugLog.logInfo("MaterialMusicSettingFragment", this.type + "===>onCreateView");
		// Context is resolved in order: the value already set, then the host activity, then the
		// application instance.
		if (this.context == null) {
			this.context = getActivity();
		}
		if (context == null) {
			context = VideoEditorApplication.getInstance();
		}
		// This needs the arguments set by newInstance; without them getArguments() is null and
		// this line throws.
		this.type = getArguments().getInt("type");
		View view = paramLayoutInflater.inflate(R.layout.fragment_material_setting, paramViewGroup, false);
		initViews(view);
		return view;
	}

	public void initViews(View view) {
		this.listView = ((ListView) view.findViewById(R.id.listview_material_setting));
		// The adapter starts on the items list as it is now, which is an empty list until a load
		// replaces it.
		this.adapter = new MusicSettingAdapter(this.context, this.items);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
		this.noDataLayout = ((RelativeLayout) view.findViewById(R.id.rl_nodata_material_setting));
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
		DebugLog.logInfo("MaterialMusicSettingFragment", this.type + "===>onActivityCreated");
		super.onActivityCreated(paramBundle);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		DebugLog.logInfo("MaterialMusicSettingFragment", this.type + "===>setUserVisibleHint=" + isVisibleToUser);
		// A load starts only on the first visible hint after attach or after the view was
		// destroyed, and only when a context exists.
		if (isVisibleToUser && !this.loaded && this.context != null) {
			this.loaded = true;
			if (this.activity == null) {
				if (getActivity() == null) {
					return;
				}
				this.activity = getActivity();
			}
			// The database read runs off the UI thread, and the result is applied in onPostExecute
			// on the UI thread.
			new AsyncTask<Void, Void, List<MusicMaterial>>() {

				@Override
				protected List<MusicMaterial> doInBackground(Void... voids) {
					return loadItems(voids);
				}

				@Override
				protected void onPostExecute(List<MusicMaterial> s) {
					applyItems(s);
				}

				protected List<MusicMaterial> loadItems(Void... voids) {
					return VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadedMaterials(7);
				}

				protected void applyItems(List<MusicMaterial> items) {
					// The dialog is dismissed only while the context's activity is still alive and
					// the dialog is showing.
					if (context != null && !((Activity) context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// The field takes the query result as it is; a null result leaves the adapter
					// unchanged and shows the "error" toast.
					MaterialMusicSettingFragment.this.items = items;
					if (MaterialMusicSettingFragment.this.items != null && MaterialMusicSettingFragment.this.adapter != null) {
						MaterialMusicSettingFragment.this.adapter.setMaterials(MaterialMusicSettingFragment.this.items);
					} else {
						ResourceToastHelper.showWithDuration("error", -1, Toast.LENGTH_LONG);
					}
					// The empty-state layout shows whenever the adapter ends with no rows, whether
					// the result was null or an empty list.
					if (adapter != null && adapter.getCount() != 0) {
						noDataLayout.setVisibility(View.GONE);
					} else {
						noDataLayout.setVisibility(View.VISIBLE);
					}
				}
			}.execute();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Replaced as a whole by each load; until then it is the empty list that the adapter was built
	 * on.
	 */
	List<MusicMaterial> items = new ArrayList<>();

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
		DebugLog.logInfo("MaterialMusicSettingFragment",
				"MaterialMusicSettingFragment" + this.type + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
	}
}
