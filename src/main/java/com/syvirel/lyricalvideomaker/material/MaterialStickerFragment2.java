/*
 * Lists materials already downloaded to the local database in a grid, loaded once per view on the
 * first visible hint. The query runs on a background thread and reports through an
 * IoConstants.ResultCallback. Each result is posted as a Runnable to handler, so the adapter and
 * no-data view change on the main thread. dataLoaded guards the one-time load and is cleared in
 * onAttach and onDestroyView, so a recreated view loads again when it is next shown.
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
import com.syvirel.lyricalvideomaker.fileio.IoConstants;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;
import java.util.List;

/**
 * The two-argument constructor sets context, activity and type directly. A fragment built through
 * the no-argument constructor keeps type 0 and gets its activity and context only from onAttach.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment2 extends Fragment implements EventListener {

	private Activity activity;
	private Context context;
	private int type;

	/**
	 * Set to true when a load starts, before it finishes, so repeated visible hints do not start
	 * another load.
	 */
	private boolean dataLoaded;

	private EmojiSettingAdapter2 adapter;
	private SuperHeaderGridview gridView;
	private RelativeLayout noDataView;
	private ProgressWheelDialog loadingDialog = null;

	/**
	 * Replaced by the database list on success and handed to a new adapter.
	 */
	List<MusicMaterial> stickers = new ArrayList<MusicMaterial>();
	public MaterialStickerFragment2() {
	}
	public MaterialStickerFragment2(Context context , int type) {
		DebugLog.logInfo("MaterialStickerFragment", type + "===>initFragment");
		this.context = context;
		this.activity = (Activity) context;
		this.type = type;
	}

	@Override
	public void onAttach(Activity activity) {
		DebugLog.logInfo("MaterialStickerFragment", type + "===>onAttach");
		this.activity = activity;
		this.context = this.activity;
		dataLoaded = false;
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
		// Clearing both the flag and the adapter lets the next view load from scratch.
		dataLoaded = false;
		if(adapter != null){
			adapter.clear();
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


		// Context falls back to the host activity, then to the application instance, when neither
		// a constructor nor onAttach has set it.
		if (context == null) {
			context = getActivity();
		}
		if (context == null) {
			context = VideoEditorApplication.getInstance();
		}
		View theEmojiSettingView = inflater.inflate(R.layout.fragment_material_theme_setting, container, false);
		initViews(theEmojiSettingView);

		return theEmojiSettingView;
	}

	public void initViews(View theEmojiSettingView) {
		gridView = (SuperHeaderGridview) theEmojiSettingView.findViewById(R.id.listview_material_setting);
		// Pull-to-refresh is turned off, so the list loads only through setUserVisibleHint.
		gridView.getSwipeToRefresh().setEnabled(false);
		gridView.getList().setSelector(R.drawable.listview_select);
		noDataView = (RelativeLayout) theEmojiSettingView.findViewById(R.id.rl_nodata_material_setting);
		loadingDialog = ProgressWheelDialog.createProgressDialog(context);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		DebugLog.logInfo("MaterialStickerFragment", type + "===>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		DebugLog.logInfo("MaterialStickerFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);

		// Without a context the hint is ignored and dataLoaded stays false, so a later hint can
		// still load.
		if (isVisibleToUser && !dataLoaded && context != null) {
			dataLoaded = true;

			// If no activity is available, the method returns with dataLoaded already true, so no
			// later hint loads until onAttach or onDestroyView clears the flag.
			if(activity==null){
				if(getActivity()==null){
					return;
				}
				activity = getActivity();
			}
			loadStickers(new IoConstants.ResultCallback(){
				@Override
				public void onSuccess(Object result) {

					// onSuccess is called on the loader thread, so the view work is posted to
					// handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (context != null && !((Activity) context).isFinishing() && (loadingDialog != null) && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							@SuppressWarnings("unchecked")
							List<MusicMaterial> result1 = (List<MusicMaterial>) result;
							stickers = result1;

							// A new adapter is built for every successful result instead of
							// reusing the old one.
							adapter = new EmojiSettingAdapter2(context, stickers,2);
							gridView.setAdapter(adapter);

							// The no-data view shows when the database returned an empty list.
							if (adapter == null || adapter.getCount() == 0) {
								noDataView.setVisibility(View.VISIBLE);
							} else {
								noDataView.setVisibility(View.GONE);
							}
						}
					});
				}
				public void onFailed(final String err) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (context != null && !((Activity) context).isFinishing() && (loadingDialog != null) && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							// On failure, any existing adapter stays in place and the no-data view
							// depends only on whether it has items. The error text is then shown
							// as a long toast.
							if (adapter == null || adapter.getCount() == 0) {
								noDataView.setVisibility(View.VISIBLE);
							} else {
								noDataView.setVisibility(View.GONE);
							}
							ResourceToastHelper.showWithDuration(err, -1, Toast.LENGTH_LONG);
						}
					});
				}
			});
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	private void loadStickers(final IoConstants.ResultCallback callback) {
		Thread loadStickerThread = new Thread(new Runnable() {
			public void run() {
				// A null list is the only failure case and is reported with the text error; an
				// empty list counts as success.
				List<MusicMaterial> stickers = VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadedMaterials(10);
				if (stickers != null) {
					callback.onSuccess(stickers);
				} else {
					callback.onFailed("error");
				}
			}
		});
		loadStickerThread.start();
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
	 * Used only through post; handleMessage does nothing for any message.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				
			case 1:

				break;
				
			default:

				break;
			}
		};
	};

	/**
	 * Logs the request and result codes only.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logInfo("MaterialStickerFragment", "MaterialStickerFragment" + type + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
	}

	@Override
	public void onEvent(Event event) {
	}

}
