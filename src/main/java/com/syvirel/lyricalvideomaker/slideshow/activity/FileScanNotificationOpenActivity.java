/*
 * Target of a file-scan notification that either opens the editor right away or first asks the
 * user. onCreate reads a saved choice from VideoEditorPrefs: 0 shows the dialog and any other
 * value starts the editor. OK saves 1 and starts the editor, and Cancel saves 2 and closes this
 * screen. Because 2 is nonzero too, the dialog appears only until the user answers once.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.DialogUtils;

public class FileScanNotificationOpenActivity extends BaseActivity {
	
	/**
	 * Holds the same object as context; it is the form VideoEditorApplication.finishActivity
	 * takes.
	 */
	private Activity activity;
	private Context context;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		context=this;
		DebugLog.logInfo("notify", "NEWPUSH_LOCAL_MSG_CLICK");
		DebugLog.logInfo("notify", "FILE_SCAN_CLICK_NOTIFICATION");
		// With a saved 0 (not yet answered) the dialog shows; with 1 or 2 the editor opens
		// directly.
		int isStartEditor = VideoEditorPrefs.getFileScanNotificationOpen(context);
		if (isStartEditor == 0) {
			showScanDialog();
		}else {
			startEditor();
		}
	}

	/**
	 * Forwards the incoming "momentImages" extra unchanged (null if absent) and adds
	 * fileScanOpenType 1. It starts the editor in a new task, then finishes so this screen does
	 * not stay behind it.
	 */
	private void startEditor() {
		Intent intent = new Intent(context, EditorActivity.class);
		intent.putExtra("fileScanOpenType", 1);   // 标记通过点击通知打开的
		Bundle bundle = new Bundle();
		bundle.putSerializable("momentImages", getIntent().getSerializableExtra("momentImages"));
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	
	public void showScanDialog() {   // 文件扫描通知弹窗
		DebugLog.logInfo("notify", "FILE_SCAN_CLICK_NOTIFICATION_DIALOG");
		String ok =getString(R.string.file_scan_notification_dialog_ok);
		String cancel = getString(R.string.file_scan_notification_dialog_cancel);
		Dialog dialog = DialogUtils.showGrayTipDialog(this,
				getString(R.string.file_scan_notification_dialog_title),
				getString(R.string.file_scan_notification_dialog_content_1) + "\n" + getString(R.string.file_scan_notification_dialog_content_2),
				getString(R.string.file_scan_notification_dialog_content_tip), true, false,
				new View.OnClickListener() {           // OK按钮
					
					@Override
					public void onClick(View v) {
						// Saving 1 before leaving means later notification taps skip the dialog.
						VideoEditorPrefs.setFileScanNotificationOpen(context, 1);
						DebugLog.logInfo("notify", "FILE_SCAN_CLICK_NOTIFICATION_DIALOG_OK");
						startEditor();
						
					}
				}, new View.OnClickListener() {           // Cancel按钮
					
					@Override
					public void onClick(View v) {
						// Saving 2 also skips the dialog next time, since onCreate treats every
						// nonzero value as "start the editor".
						VideoEditorPrefs.setFileScanNotificationOpen(context, 2);
						DebugLog.logInfo("notify", "FILE_SCAN_CLICK_NOTIFICATION_DIALOG_CANCEL");
						VideoEditorApplication.finishActivity(activity);
					}
				}, null, true);
		
		// Not cancelable, so back or an outside tap cannot close the dialog without a choice,
		// which would leave the saved value at 0. The two buttons are then relabeled by their ids.
		dialog.setCancelable(false);
		((Button)dialog.findViewById(R.id.bt_dialog_ok)).setText(ok);
		((Button)dialog.findViewById(R.id.bt_dialog_cancel)).setText(cancel);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes this screen through the application helper, the same way Cancel does.
		VideoEditorApplication.finishActivity(activity);
	}
}
