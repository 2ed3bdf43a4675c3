/*
 * Takes a video passed in by a view, send, send-multiple or edit intent, resolves it to a file
 * path, and checks its name format, blocked state, size and encoder support before it starts
 * TrimActivity. onCreate drives the flow: it resets the application's editor session, calls
 * loadVideoPathFromIntent to fill videoPath, and leaves through finish or
 * VideoEditorApplication.finishActivity when a check fails. A non-pro user whose clip's shorter
 * side exceeds FxConfig.previewWidthSd gets showProUpgradeDialog instead of the launch, and that
 * dialog's listeners either open the purchase flow or close this activity.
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

public class TrimCompressSendActivity extends BaseActivity {
	
	// Editor Type
	private final String editorType = "compress_send";
	
	/**
	 * Starts empty so the TextUtils.isEmpty test in onCreate rejects an empty path even when
	 * loadVideoPathFromIntent returns true; that method overwrites it and may leave it null.
	 */
	private String videoPath = "";
	
	/**
	 * Both fields hold this activity; the anonymous dialog listeners use them to open the purchase
	 * screen and to finish the activity.
	 */
	private Activity activity;
	private Context context;

	private Handler handler;

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared editorSessionData is cleared before prepareEditor and loadConfig run, so
		// application state is reset before any check below.
		VideoEditorApplication.getInstance().editorSessionData = null;
		activity = this;
		context = this;
		handler = new Handler();
		VideoEditorApplication.getInstance().prepareEditor();
		VideoEditorApplication.getInstance();
		VideoEditorApplication.loadConfig();

		// This failure exit uses plain finish() rather than finishActivity; when a toast applies,
		// loadVideoPathFromIntent has already shown it.
		if (!loadVideoPathFromIntent() || TextUtils.isEmpty(videoPath)) {

			DebugLog.logInfo("cxs", "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
			finish();
		} else {
			// 文件名
			String vName = videoPath.substring(
					videoPath.lastIndexOf("/") + 1, videoPath.length());
			// vName is the text after the last '/', e.g. /sdcard/DCIM/clip.mp4 gives clip.mp4;
			// with no '/' lastIndexOf returns -1 and the whole path is kept.
			if (!SystemUtility.isSupVideoFormatPont(vName)) {
				ResourceToastHelper.showWithDuration(
						getResources().getString(R.string.unregnizeformat), -1, Toast.LENGTH_LONG);
				VideoEditorApplication.finishActivity(activity);
				return;
			}
			// Is there any blocked?
			if (FileUtils.isFileBlocked(context, videoPath, false)) {
				VideoEditorApplication.finishActivity(activity);
				return;
			}
			
			// The engine is initialised only while FxConfig.retryCount is zero; the application
			// context is cast to VideoEditorApplication to reach initEngine.
			if (FxConfig.retryCount == 0) {
				VideoEditorApplication myApplication = (VideoEditorApplication) this
						.getApplicationContext();
				myApplication.initEngine();
			}
			
			// Check whether the video size is supported
			boolean isVideoSizeAllowed = DeviceInfo.isVideoSizeOk(videoPath);
			// This path-only size check runs before the ffmpeg library is loaded and the file is
			// probed, so oversized files are turned away first with too_big_video.
			if (!isVideoSizeAllowed) {
				ResourceToastHelper.showResIdWithDuration(R.string.too_big_video, -1, Toast.LENGTH_LONG);
				VideoEditorApplication.finishActivity(activity);
				return;
			}
			
			// The library is loaded right before getVideoRealWidthHeight probes the file; its
			// array is read as width at index 0, height at index 1 and an audio indicator at index
			// 4.
			Tools.loadFfmpegLibrary();
			// compress editor support.
			int[] mSrcVideoSize = Tools.getVideoRealWidthHeight(videoPath);
			// The encoder support check is given both the path and the probed dimensions and fails
			// with the same unregnizeformat toast as the name check.
			if (!SystemUtility.isSupportVideoEnFormat(videoPath, mSrcVideoSize)) {

				ResourceToastHelper.showWithDuration(
						getResources().getString(R.string.unregnizeformat), -1, Toast.LENGTH_LONG);
				VideoEditorApplication.finishActivity(activity);
				return;
			}
			
			if (!isVideoSizeAllowed) {
				if(mSrcVideoSize[0] * mSrcVideoSize[1] > (FxConfig.exportWidthUhdAlt+8) * (FxConfig.previewWidthHdAlt+8)) {
					ResourceToastHelper.showResIdWithDuration(R.string.too_big_video, -1, Toast.LENGTH_LONG);
					VideoEditorApplication.finishActivity(activity);
					return;
				}
			}
			
			// The shorter side is compared, so a 3840x2160 clip is tested with min(3840, 2160) =
			// 2160 whether it is portrait or landscape.
			if (!VideoEditorApplication.isProVersion() && Math.min(mSrcVideoSize[0],mSrcVideoSize[1]) > FxConfig.previewWidthSd) {
				showProUpgradeDialog();
			} else {
				// Every branch sends TrimActivity the same extras: editor_type, selected index 0,
				// a playlist holding only videoPath, the file name and the path.
				if (editorType.equals("trim")) {
					Intent intent = new Intent(TrimCompressSendActivity.this, TrimActivity.class);
					ArrayList<String> paths = new ArrayList<String>();
					paths.add(videoPath);
					intent.putExtra("editor_type", editorType);
					intent.putExtra("selected", 0);
					intent.putExtra("playlist", paths);
					intent.putExtra("name", vName);
					intent.putExtra("path", videoPath);
					startActivity(intent);
					DebugLog.logInfo("cxs", "TRIM_FAST_ACTIVITY_ACTION_VIEW");
					// finish() after startActivity removes this activity from the back stack, so
					// Back in TrimActivity does not return here.
					finish();
				} else if (editorType.equals("mp3")) {
					//判断视频是否有声音
					if(mSrcVideoSize[4] == 0) {
						// After this toast the activity is neither finished nor moved on; the user
						// has to leave it.
						ResourceToastHelper.showResIdWithDuration(R.string.mp4_noaudio_notsupport, -1, Toast.LENGTH_LONG);
					} else {
						Intent intent = new Intent(TrimCompressSendActivity.this, TrimActivity.class);
						ArrayList<String> paths = new ArrayList<String>();
						paths.add(videoPath);
						intent.putExtra("editor_type", editorType);
						intent.putExtra("selected", 0);
						intent.putExtra("playlist", paths);
						intent.putExtra("name", vName);
						intent.putExtra("path", videoPath);
						// trimaudio=1 is the one extra that sets this branch apart from the
						// others.
						intent.putExtra("trimaudio", 1);
						DebugLog.logInfo("cxs", "TRIM_MP3_ACTIVITY_ACTION_VIEW");
						startActivity(intent);
						finish();
					}
				} else if (editorType.equals("compress")) {
					Intent intent = new Intent(TrimCompressSendActivity.this, TrimActivity.class);
					ArrayList<String> paths = new ArrayList<String>();
					paths.add(videoPath);
					intent.putExtra("editor_type", editorType);
					intent.putExtra("selected", 0);
					intent.putExtra("playlist", paths);
					intent.putExtra("name", vName);
					intent.putExtra("path", videoPath);
					startActivity(intent);
					DebugLog.logInfo("cxs", "TRIM_COMPRESS_ACTIVITY_ACTION_VIEW");
					finish();
				} else if (editorType.equals("compress_send")) {
					Intent intent = new Intent(TrimCompressSendActivity.this, TrimActivity.class);
					ArrayList<String> paths = new ArrayList<String>();
					paths.add(videoPath);
					intent.putExtra("editor_type", editorType);
					intent.putExtra("selected", 0);
					intent.putExtra("playlist", paths);
					intent.putExtra("name", vName);
					intent.putExtra("path", videoPath);
					startActivity(intent);
					DebugLog.logInfo("cxs", "TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
					finish();
				}
			}
		}
	}

	/**
	 * 获取分享的视频文地址。
	 * 
	 * @return 是否获取到视频地址
	 */
	protected boolean loadVideoPathFromIntent() {
		// result only changes in the stream branch; a null action, an empty URI list and the view
		// branch return directly with no toast, while unmatched actions and sends with only
		// EXTRA_TEXT fall through to the unvailable_video toast.
		boolean result = false;

		// Get intent and action
		Intent intent = getIntent();
		String action = intent.getAction();


		if (action == null) {
			return false;
		}
		// These three actions carry the video as EXTRA_STREAM; only send-multiple reads a list,
		// the others wrap one Uri into a list so one loop serves both.
		if (action.equals(Intent.ACTION_SEND)
				|| action.equals(Intent.ACTION_SEND_MULTIPLE)
				|| action.equals(Intent.ACTION_EDIT)) {
			Bundle commentsBundle = intent.getExtras();
			if (commentsBundle != null
					&& commentsBundle.containsKey(Intent.EXTRA_STREAM)) {
				// Any exception from the extras or the path lookups is logged and turned into
				// false, which reaches the toast at the end.
				try {
					ArrayList<Uri> uris = new ArrayList<Uri>();
					if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
						uris = commentsBundle
								.getParcelableArrayList(Intent.EXTRA_STREAM);
					} else {
						Uri uri = (Uri) commentsBundle
								.getParcelable(Intent.EXTRA_STREAM);
						if (uri != null) {
							uris.add(uri);
						}
					}
					// getParcelableArrayList can return null, hence the null test beside the empty
					// test.
					if (uris == null || uris.size() == 0) {
						return false;
					} else {
						for (Uri item : uris) {
							videoPath = FileUtils.getPathFromContentUri(context, item);
							if (videoPath == null) {
								if (item.toString().contains("file://")) {
									videoPath = item.getPath();
								}
								if (videoPath == null) {
									continue;
								}
							}
							DebugLog.logInfo("VIDEO EDITOR", "sendPath-->"
									+ videoPath);
						}
						if (videoPath == null) {
							result = false;
						} else {
							result = true;
						}
					}
				} catch (Exception e) {
					DebugLog.logError("VIDEO EDITOR", e.toString());
					result = false;
				}
			}
			else if (commentsBundle != null && commentsBundle.containsKey(Intent.EXTRA_TEXT)) {
				
			}
		} else if (action.equals(Intent.ACTION_VIEW)) {
			// View intents carry the video as data, and failures in this branch return without the
			// unvailable_video toast.
			Uri data = intent.getData();
			if (data == null) {
				return false;
			}
			videoPath = FileUtils.getPathFromUri(context, data);
			if (null == videoPath && data.toString().contains("file://")) {
				videoPath = data.getPath();
			}
			if (videoPath == null) {
				return false;
			} else {
				return true;
			}
		}
		

		if (result == false) {
			ResourceToastHelper.showWithDuration(
					getResources().getString(R.string.unvailable_video), -1, Toast.LENGTH_LONG);
		}
		return result;
	}
	
	/**
	 * 4K视频PRO弹框提示
	 */
	public void showProUpgradeDialog() {
		DebugLog.logInfo("cxs", "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
		// This text replaces the OK button's label once the dialog has been built.
		String systemString = getString(R.string.setting_purchase);
		Dialog dialog = DialogUtils
				.showTipDialogOptions(
						this,
						getString(R.string.choose_4k_buypro_title),
						getString(R.string.choose_4k_buypro_content),
						true,
						false,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DebugLog.logInfo("cxs",
										"TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
							
								// This listener itself does not call finishActivity.
								VideoEditorApplication.openPurchase(context,"utm_source%3Dtrim4kbanner%26utm_medium%3Dtrimbanner");
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								VideoEditorApplication.finishActivity(
										activity);
							}
						}, new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								// Any key event reaching the dialog, not only Back, finishes the
								// activity; returning false leaves the event unconsumed.
								VideoEditorApplication.finishActivity(
										activity);
								return false;
							}
						}, false);
		((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(systemString);
		((Button) dialog.findViewById(R.id.bt_dialog_cancel))
				.setTextColor(getResources().getColor(
						R.color.bt_dialog_cancel_color));
		
	}
	
	@Override
	public void onBackPressed() {
		// Back uses the same finishActivity exit as the failed checks rather than the default
		// Activity handling.
		VideoEditorApplication.finishActivity(activity);
	}
}
