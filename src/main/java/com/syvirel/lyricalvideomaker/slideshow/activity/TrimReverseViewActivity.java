/*
 * Receives a video from another app via VIEW, SEND, SEND_MULTIPLE or EDIT and opens it in
 * TrimActivity with editor type video_reverse. resolveVideoPath first maps the incoming URI to a
 * file path in videoPath. onCreate then checks format by name, damage, file size, editable
 * encoding, pixel area and, for non-pro users, resolution, closing the activity on the first
 * failure, mostly with a toast. Only the resolution gate keeps the activity alive, behind
 * showProDialog, until the dialog is answered.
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
public class TrimReverseViewActivity extends BaseActivity {
	private Handler handler;
	/**
	 * 当前编辑的类型tag
	 */
	private final String editorType = "video_reverse";

	/**
	 * Holds the path resolved from the intent; resolveVideoPath may set it to null, which onCreate
	 * rejects together with "".
	 */
	private String videoPath = "";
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

		if (!resolveVideoPath() || TextUtils.isEmpty(videoPath)) {
			DebugLog.logInfo("cxs","TRIM_ACTIVITY_ACTION_VIEW_FAIL");
			finish();
		}else {
			String path = videoPath;
			// Name part of the path, e.g. /sdcard/Movies/trip.mov gives trip.mov; a slash-free
			// path is returned whole since lastIndexOf yields -1 and the start index becomes 0.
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
						// The area test above rejects a frame whose width times height exceeds the
						// product of the two limits, each raised by 8. For example, 1920x1080
						// enters as 2,073,600, and 1080x1920 gives the same figure.
						if (!isSuportNewWh) {
							ResourceToastHelper.showResIdWithDuration(R.string.too_big_video, -1,Toast.LENGTH_LONG);
							VideoEditorApplication.finishActivity(activity);
						}else {
							if(!VideoEditorApplication.isProVersion()) {
								// The shorter side decides, e.g. a 2560x1440 video is judged by
								// 1440 against previewWidthSd; returning here neither launches the
								// editor nor finishes, so the dialog decides what happens next.
								if (Math.min(data[0],data[1]) > FxConfig.previewWidthSd) {
									showProDialog();
									return;
								}
							}
							//打开编辑界面编辑
							Intent intent = new Intent(this,TrimActivity.class);
							// The one-element playlist and selected index 0 refer to the same file
							// that path and name describe.
							ArrayList<String> pathList = new ArrayList<String>();
							pathList.add(videoPath);
							intent.putExtra("editor_type", "video_reverse");
							intent.putExtra("selected",0);
							intent.putExtra("playlist", pathList);
							intent.putExtra("name", videoName);
							intent.putExtra("path", videoPath);
							startActivity(intent);
							DebugLog.logInfo("cxs","TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
							// Finishing once TrimActivity is started keeps this screen out of the
							// back stack.
							finish();
						}
					}
				}
			}
		}
	}

	/**
	 * Fills videoPath and returns true on success. A null action, an empty URI list and every VIEW
	 * failure return false without a toast. Unknown actions, no EXTRA_STREAM, an exception or a
	 * null path after the SEND loop show the unavailable-video toast before returning false.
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
					if(action.equals(Intent.ACTION_SEND_MULTIPLE)) {
						uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
					}else {
						Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
						if(uri != null) {
							uris.add(uri);
						}
					}
					// getParcelableArrayList gives null when the extra is not stored as a list,
					// and a null single URI leaves the list empty; both return false here.
					if(uris == null || uris.size() == 0) {
						return false;
					}
					// videoPath is overwritten on every pass, so the last URI's result stands: if
					// the first of two resolves and the second does not, the loop ends with null.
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
	 * The purchase button calls openPurchase and leaves the activity open. The cancel button and
	 * any key event on the dialog finish it, and the key listener returns false so the event is
	 * not consumed.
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
		// Button text and color are set after the dialog is built, by finding both buttons by id
		// in its layout.
		Button dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		dialog_ok.setText(btn_sure);
		Button dialog_cancel = (Button) dialog
				.findViewById(R.id.bt_dialog_cancel);
		dialog_cancel
				.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}

	/**
	 * Back finishes through the same finishActivity call as the failed checks.
	 */
	@Override
	public void onBackPressed() {
		VideoEditorApplication.finishActivity(activity);
	}

}
