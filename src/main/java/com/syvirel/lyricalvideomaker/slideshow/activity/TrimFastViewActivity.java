/*
 * Takes a video that another app hands over through a VIEW, SEND, SEND_MULTIPLE or EDIT intent and
 * forwards it to TrimActivity. onCreate first calls resolveVideoPath to turn the incoming URI into
 * a file path in videoPath. It then checks, in order, the file name's format, damage, file size,
 * editable encoding, pixel area and, for non-pro users, resolution. A failed check closes the
 * activity, mostly with a toast. The resolution gate instead opens showProDialog and leaves the
 * activity open until the dialog is answered.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.obsavel.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;

/**
 * 通过VIEW的方式，传入视频，直接跳入编辑界面
 */
public class TrimFastViewActivity extends BaseActivity {
	private Handler handler;
	/**
	 * Written only by resolveVideoPath, which can leave it null or empty; onCreate treats either
	 * as failure.
	 */
	private String videoPath = "";
	/**
	 * 当前编辑的类型tag
	 */
	private final String editorType = "trim";
	private Activity activity;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = activity;
		handler = new Handler();
		VideoEditorApplication.getInstance().prepareEditor();
		VideoEditorApplication.getInstance();
		VideoEditorApplication.loadConfig();

		// TextUtils.isEmpty is true for null and for "", so a path resolved as an empty string is
		// rejected too.
		if (!resolveVideoPath() || TextUtils.isEmpty(videoPath)) {
			DebugLog.logInfo("cxs","TRIM_ACTIVITY_ACTION_VIEW_FAIL");
			finish();
		}else {
			String path = videoPath;
			// Keeps the text after the last slash, e.g. /storage/Movies/clip.mp4 gives clip.mp4;
			// with no slash, lastIndexOf gives -1 and the whole path is kept.
			String videoName = path.substring(path.lastIndexOf("/")+1, path.length());


			if(!SystemUtility.isSupVideoFormatPont(videoName)){
				ResourceToastHelper.showWithDuration(getResources().getString(R.string.unregnizeformat),-1,Toast.LENGTH_LONG);
				VideoEditorApplication.finishActivity(activity);
			}else {

				/*
				 * 判断文件是否损坏
				 */
				boolean retVFS = FileUtils.isFileDamaged(context, videoPath, false);
				if (retVFS) {
					VideoEditorApplication.finishActivity(activity);
				} else {
					if(FxConfig.retryCount==0){
						((VideoEditorApplication)getApplicationContext()).initEngine();
					}
					boolean videoOKFlag = DeviceInfo.isVideoSizeOk(videoPath);
					if (!videoOKFlag) {
						ResourceToastHelper.showResIdWithDuration(R.string.too_big_video, -1,Toast.LENGTH_LONG);
						VideoEditorApplication.finishActivity(activity);
					} else {
						Tools.loadFfmpegLibrary();
						// The first two entries are used below as the frame's two dimensions, and
						// the whole array goes to the encoding check.
						int data[] = Tools.getVideoRealWidthHeight(videoPath);
						/**
						 * 是否支持编辑检测
						 */
						boolean isSup = SystemUtility.isSupportVideoEnFormat(videoPath, data);
						if(!isSup){
							ResourceToastHelper.showWithDuration(getResources().getString(R.string.unregnizeformat),-1,Toast.LENGTH_LONG);
							VideoEditorApplication.finishActivity(activity);
							return;
						}
						/**
						 * 是否超大分辨率检测
						 */
						
						boolean isSuportNewWh = (data[0] * data[1] <= (FxConfig.exportWidthUhdAlt+8)
										* (FxConfig.previewWidthHdAlt+8));
						// The area test above compares pixel counts, not sides: width times height
						// must not exceed the product of the two limits, each raised by 8. For
						// example, a 1920x1080 frame counts as 2,073,600 pixels in either
						// orientation.
						if (!isSuportNewWh) {
							ResourceToastHelper.showResIdWithDuration(R.string.too_big_video, -1,Toast.LENGTH_LONG);
							VideoEditorApplication.finishActivity(activity);
						}else {
							// Free users are stopped when even the shorter side exceeds
							// FxConfig.previewWidthSd, e.g. 1920x1080 is judged by 1080. The
							// return skips both the launch and finish(), so the activity stays
							// behind the dialog until its cancel button or a key closes it.
							if(!VideoEditorApplication.isProVersion()) {
								if (Math.min(data[0],data[1]) > FxConfig.previewWidthSd) {
									showProDialog();
									return;
								}
							}
							if ("trim".equals("trim")){
								//打开编辑界面编辑
								Intent intent = new Intent(this,TrimActivity.class);
								// The trimmer gets the path both as a one-element playlist with
								// selected index 0 and as path, plus the bare file name.
								ArrayList<String> pathList = new ArrayList<String>();
								pathList.add(videoPath);
								intent.putExtra("editor_type", "trim");
								intent.putExtra("selected",0);
								intent.putExtra("playlist", pathList);
								intent.putExtra("name", videoName);
								intent.putExtra("path", videoPath);
								startActivity(intent);
								DebugLog.logInfo("cxs","TRIM_FAST_ACTIVITY_ACTION_VIEW");
								// Finishing after the launch keeps this pass-through screen out of
								// the back stack.
								finish();
							}else if("trim".equals("mp3")){
								//提取音频
								if(data[4] == 0){
									ResourceToastHelper.showResIdWithDuration(R.string.mp4_noaudio_notsupport, -1,Toast.LENGTH_LONG);
								}else {
									//打开编辑界面编辑
									Intent intent = new Intent(this,TrimActivity.class);
									ArrayList<String> pathList = new ArrayList<String>();
									pathList.add(videoPath);
									intent.putExtra("editor_type", "trim");
									intent.putExtra("selected",0);
									intent.putExtra("playlist", pathList);
									intent.putExtra("name", videoName);
									intent.putExtra("path", videoPath);
									intent.putExtra("trimaudio", 1);
									DebugLog.logInfo("cxs","TRIM_MP3_ACTIVITY_ACTION_VIEW");
									startActivity(intent);
									finish();
								}
							}else if("trim".equals("compress")){
								//打开编辑界面编辑
								Intent intent = new Intent(this,TrimActivity.class);
								ArrayList<String> pathList = new ArrayList<String>();
								pathList.add(videoPath);
								intent.putExtra("editor_type", "trim");
								intent.putExtra("selected",0);
								intent.putExtra("playlist", pathList);
								intent.putExtra("name", videoName);
								intent.putExtra("path", videoPath);
								startActivity(intent);
								DebugLog.logInfo("cxs","TRIM_COMPRESS_ACTIVITY_ACTION_VIEW");
								finish();
							}else if("trim".equals("compress_send")){
								//打开编辑界面编辑
								Intent intent = new Intent(this,TrimActivity.class);
								ArrayList<String> pathList = new ArrayList<String>();
								pathList.add(videoPath);
								intent.putExtra("editor_type", "trim");
								intent.putExtra("selected",0);
								intent.putExtra("playlist", pathList);
								intent.putExtra("name", videoName);
								intent.putExtra("path", videoPath);
								startActivity(intent);
								DebugLog.logInfo("cxs","TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
								finish();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true with videoPath set when the intent yields a path. A null action, an empty URI
	 * list and every VIEW failure return false with no toast. An unknown action, a missing
	 * EXTRA_STREAM, an exception, or a SEND loop that ends with a null path reach the
	 * unavailable-video toast.
	 */
	protected boolean resolveVideoPath() {
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action == null) {
			return false;
		}
		if (action.equals(Intent.ACTION_SEND)
				|| action.equals(Intent.ACTION_SEND_MULTIPLE)
				|| action.equals(Intent.ACTION_EDIT)) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
				try {
					ArrayList<Uri> uris = new ArrayList<Uri>();
					// SEND_MULTIPLE carries a list; the single URI of SEND or EDIT is wrapped in a
					// list so one loop serves both.
					if(action.equals(Intent.ACTION_SEND_MULTIPLE)) {
						uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
					}else {
						Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
						if(uri != null) {
							uris.add(uri);
						}
					}
					if(uris == null || uris.size() == 0) {
						return false;
					}
					// Each pass overwrites videoPath, so the last URI decides: with two URIs of
					// which only the first resolves, videoPath ends null and the method reaches
					// the toast.
					for(Uri uri : uris) {
						videoPath = FileUtils.getPathFromStreamUri(context,uri);
						DebugLog.logInfo("VIDEO EDITOR", "sendPath-->"+videoPath);
						if(videoPath == null) {
							if(uri.toString().contains("file://")) {
								videoPath = uri.getPath();
							}
							if(videoPath == null) {
								continue;
							}
						}
					}

					if (videoPath != null) {
						return true;
					}

				} catch (Exception e) {
					// An exception is only logged; the method then shows the toast and returns
					// false.
					DebugLog.logError("VIDEO EDITOR", e.toString());
				}
			} else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
			}

		} else if (action.equals(Intent.ACTION_VIEW)) {
			Uri uri = intent.getData();
			/**
			 * 添加判断数据为空的情况
			 */
			if(uri == null) {
				return false;
			}
			videoPath = FileUtils.getPathFromUri(context,intent.getData());
			if (videoPath == null && uri.toString().contains("file://")) {
				videoPath = uri.getPath();
			}
			if (videoPath == null) {
				return false;
			}
			if ( videoPath != null) {
				return true;
			}

		}
		ResourceToastHelper.showWithDuration(getResources().getString(R.string.unvailable_video),-1,Toast.LENGTH_LONG);
		return false;
	}

	/**
	 * Offered to non-pro users for high-resolution input. The buy button calls openPurchase and
	 * leaves this activity open; the cancel button and any key event on the dialog finish it.
	 */
	public void showProDialog() {
		DebugLog.logInfo("cxs","TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
		String btn_sure = getString(R.string.setting_purchase);
		Dialog dialog = DialogUtils.showTipDialogOptions(this,
				getString(R.string.choose_4k_buypro_title),
				getString(R.string.choose_4k_buypro_content), true, false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DebugLog.logInfo("cxs","TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
						VideoEditorApplication.openPurchase(context,
								"utm_source%3Dtrim4kbanner%26utm_medium%3Dtrimbanner");
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VideoEditorApplication.finishActivity(activity);
					}
				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int arg1,
							KeyEvent arg2) {
						VideoEditorApplication.finishActivity(activity);
						return false;
					}
				}, false);
		// The buttons are looked up by id once the dialog exists, to relabel OK as the purchase
		// action and recolor cancel; the dialog layout must contain both ids.
		Button dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		dialog_ok.setText(btn_sure);
		Button dialog_cancel = (Button) dialog
				.findViewById(R.id.bt_dialog_cancel);
		dialog_cancel
				.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}

	/**
	 * Back closes through finishActivity, the same call the failed checks use.
	 */
	@Override
	public void onBackPressed() {
		VideoEditorApplication.finishActivity(activity);
	}

}
