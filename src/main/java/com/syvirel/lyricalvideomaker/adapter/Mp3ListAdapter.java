/*
 * Backs a list of saved audio recordings, binding each item's title, modification time and length
 * into a recycled row. Tapping a row opens a playback dialog that drives the shared TaskManager
 * player through one registered PlaybackListener; dismissing the dialog unregisters it and stops
 * playback. Each row's more button opens a popup with share, delete and rename. Delete and rename
 * change the file on disk, the MediaStore audio table and the in-memory list together. The list is
 * edited in place, so the caller's list passed to setItems changes too.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.fileio.MediaScanner;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ImageDetailInfo;
import com.syvirel.lyricalvideomaker.tool.MarginDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.TaskManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;

public class Mp3ListAdapter extends BaseAdapter {

	/**
	 * Held by reference from setItems; remove and rename edit this same list.
	 */
	private List<ImageDetailInfo> items;
	private LayoutInflater inflater;
	private Context context;
	private PopupMenu popupMenu;
	/**
	 * Told by removeItem when the last item is gone.
	 */
	private OnEmptyListener listener;
	/**
	 * Obtained through getInstance, so every play dialog drives the same player.
	 */
	private TaskManager player;
	/**
	 * Only the listener of the most recently opened play dialog; onDismiss removes whatever this
	 * holds at that moment.
	 */
	private TaskManager.PlaybackListener activePlayListener;

	public Mp3ListAdapter(Context context, OnEmptyListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.listener = listener;
		this.player = TaskManager.getInstance();
	}

	public void setItems(List<ImageDetailInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Out-of-range positions are ignored. onEmpty fires only after a removal leaves the list
	 * empty, not when setItems passes an empty list.
	 */
	public void removeItem(int position) {
		if (position < 0 || position >= items.size())
			return;
		items.remove(position);
		notifyDataSetChanged();
		if (items.size() == 0) {
			listener.onEmpty();
		}
	}

	/**
	 * The row title is read from mimeType, so fileName becomes the shown name.
	 */
	public void updateItem(int position, String fileName, String path, int nameState) {
		if (position < 0 || position >= items.size())
			return;
		items.get(position).mimeType = fileName;
		items.get(position).path = path;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// mimeType holds the shown title and dateAdded holds the length passed to the duration
		// formatter.
		final ImageDetailInfo info = items.get(position);
		String path = info.path;
		final String displayName = FileUtils.getDisplayName(info.mimeType);
		long duration = info.dateAdded;
		// The click listener on the more button is attached once per inflated row. The tags below
		// are refreshed on every bind, so a recycled row reports its current position, path and
		// name when clicked.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_new_mp3_listview_item, null);
			holder = new ViewHolder();
			holder.selectBack = (LinearLayout) convertView.findViewById(R.id.selectBackView);
			holder.studioLayout = (RelativeLayout) convertView.findViewById(R.id.ll_my_studo);
			holder.thumb = (RelativeLayout) convertView.findViewById(R.id.rela_thumb);
			holder.emptyView = convertView.findViewById(R.id.view_empty);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.duration = (TextView) convertView.findViewById(R.id.tv_duration);
			holder.moreMenu = (RelativeLayout) convertView.findViewById(R.id.rl_more_menu);

			holder.moreMenu.setTag(R.id.rl_more_menu, path);
			holder.moreMenu.setTag(R.id.iv_share, position);
			holder.moreMenu.setTag(R.id.tv_title, displayName);
			holder.moreMenu.setOnClickListener(new MoreClickListener());
			convertView.setTag(holder);
		} else if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.moreMenu.setTag(R.id.rl_more_menu, path);
		holder.moreMenu.setTag(R.id.iv_share, position);
		holder.moreMenu.setTag(R.id.tv_title, displayName);

		// Replaced on every bind so the click captures the info of the item now shown in this row.
		holder.studioLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DebugLog.logInfoWithContext("cxs", context, "CLICK_MP3_LIST_PLAYING");
				showPlayDialog(info);
			}
		});
		holder.title.setText(info.mimeType);
		// dateModified is in seconds, so it is scaled to milliseconds; 1,000 seconds becomes
		// 1,000,000 ms since the epoch.
		Date date = new Date(info.dateModified * 1000L);
		holder.time.setText(new SimpleDateFormat("MM/dd/yyyy   HH:mm").format(date));
		holder.duration.setText(SystemUtility.getMinSecFormtTime((int) info.dateAdded));
		return convertView;
	}

	class ViewHolder {
		public RelativeLayout thumb;
		public RelativeLayout moreMenu;
		public TextView title;
		public TextView time;
		public TextView duration;
		public View emptyView;
		public LinearLayout selectBack;
		public RelativeLayout studioLayout;
	}

	class MoreClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DebugLog.logInfoWithContext("cxs", context, "CLICK_MP3_LIST_DELETE_OR_RENAME_WINDOW");
			showMoreMenu(v);
		}
	}

	/**
	 * Reads path, position and name from the tags that getView set on the clicked view, so the
	 * popup acts on whatever item that row showed when tapped.
	 */
	private void showMoreMenu(final View view) {
		popupMenu = new PopupMenu(context, view, 85);
		Menu menu = popupMenu.getMenu();
		menu.add(0, 1, 0, context.getResources().getString(R.string.share));
		menu.add(0, 2, 1, context.getResources().getString(R.string.delete));
		menu.add(0, 3, 2, context.getResources().getString(R.string.rename));
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Item ids 1, 2 and 3 are share, delete and rename, matching the menu.add calls
				// above.
				switch (item.getItemId()) {
					case 1:
						DebugLog.logInfoWithContext("PPPPP", context, "CLICK_MP3_LITE_SHARE");
						String path = (String) ((RelativeLayout) view).getTag(R.id.rl_more_menu);
						// Shares a file URI of the stored path as the stream extra, with empty
						// text.
						Uri audioPath = Uri.fromFile(new File(path));
						Intent iSend = new Intent(Intent.ACTION_SEND);
						iSend.setType("audio/*");
						iSend.putExtra(Intent.EXTRA_STREAM, audioPath);
						iSend.putExtra(Intent.EXTRA_TEXT, "");
						context.startActivity(iSend);
						break;

					case 2:
						DebugLog.logInfoWithContext("cxs", context, "CLICK_MP3_LITE_DELETE");
						path = (String) ((RelativeLayout) view).getTag(R.id.rl_more_menu);
						final int position = (int) ((RelativeLayout) view).getTag(R.id.iv_share);
						confirmDelete(context, position, path, Mp3ListAdapter.this);
						break;
					case 3:
						DebugLog.logInfoWithContext("cxs", context, "CLICK_MP3_LITE_RENAME");
						path = (String) ((RelativeLayout) view).getTag(R.id.rl_more_menu);
						final int index = (int) ((RelativeLayout) view).getTag(R.id.iv_share);
						final String displayName = (String) ((RelativeLayout) view).getTag(R.id.tv_title);
						showRenameDialog(context, index, path, Mp3ListAdapter.this, displayName);
						break;
				}
				return false;
			}
		});
		popupMenu.show();
	}

	/**
	 * Nothing changes until the dialog's confirm button is clicked. Then the file is deleted, the
	 * item at position is removed (possibly firing onEmpty), and the MediaStore row whose DATA
	 * column equals path is deleted.
	 */
	public void confirmDelete(final Context context, final int position, final String path,
							  final Mp3ListAdapter adapter) {
		DialogUtils.showTipDialog(context, context.getString(R.string.sure_delete),
				context.getString(R.string.sure_delete_file), false, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						DebugLog.logInfoWithContext("cxs", Mp3ListAdapter.this.context, "CLICK_MP3_LITE_DELETE_SUCCEED");
						FileUtils.deleteFile(path);
						adapter.removeItem(position);
						Mp3ListAdapter.this.context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								MediaStore.Audio.Media.DATA + "=?", new String[]{path});
					}
				});
	}

	/**
	 * Opens an input dialog prefilled with oldName and fully selected, so typing replaces it.
	 */
	public void showRenameDialog(final Context context, final int position, final String path, final Mp3ListAdapter adapter,
								 final String oldName) {
		final Dialog dialog = DialogUtils.showInputWithTitleDialog(context, context.getString(R.string.rename_dialog_title),
				null, null, null);
		final EditText input = (EditText) dialog
				.findViewById(R.id.dialog_edit);
		input.setText(oldName);
		input.selectAll();
		input.requestFocus();
		input.setFocusable(true);

		// The soft keyboard is toggled after 200 ms, letting the dialog and its focused field
		// appear first.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) Mp3ListAdapter.this.context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
		Button btOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Context appContext = Mp3ListAdapter.this.context;
				String keyWord = input.getText().toString();
				// Checks run in order: empty text, special symbols, unchanged name, name already
				// used. Only the used-name case returns early and leaves the dialog open; all the
				// others reach dismiss.
				if (!TextUtils.isEmpty(keyWord)) {
					if (FileUtils.hasSpecialSymbols(keyWord)) {
						ResourceToastHelper.show(appContext.getResources().getString(R.string.special_symbols_not_supported));
					} else if (!oldName.equals(keyWord)) {
						if (isNameUsed(keyWord)) {
							ResourceToastHelper.show(appContext.getResources().getString(R.string.rename_used_before));
							return;
						}
						DebugLog.logInfoWithContext("cxs", appContext, "CLICK_MP3_LITE_RENAME_SUCCEED");
						// For path "/music/song.mp3" and keyWord "tune", if getExtension gives
						// "mp3" and getParent gives "/music", newPath is "/music/tune.mp3".
						String extension = FileUtils.getExtension(path);
						String newPath = FileUtils.getParent(path) + File.separator + keyWord + "." +
								extension;
						FileUtils.moveFile(path, newPath);
						ImageDetailInfo info = items.get(position);
						info.path = newPath;
						info.mimeType = keyWord;

						// The info fields were already set just above; this call repeats them and
						// refreshes the list view.
						adapter.updateItem(position, keyWord, newPath, 1);
						// The new file is handed to the scanner, and the MediaStore row for the
						// old path is deleted so the old name no longer appears.
						MediaScanner mMediaScanner = new MediaScanner(context, new File(newPath));
						appContext.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								MediaStore.Audio.Media.DATA + "=?", new String[]{path});
					}
				} else {
					ResourceToastHelper.show(appContext.getResources().getString(R.string.rename_no_text));
				}
				dialog.dismiss();
			}
		});
	}

	public interface OnEmptyListener {
		public void onEmpty();
	}

	/**
	 * Builds the dialog and its controls, then registers a listener, loads the file and marks the
	 * play button as playing. Close only dismisses, and the dismiss listener does the unregister
	 * and stop.
	 */
	private void showPlayDialog(final ImageDetailInfo info) {
		final Dialog dialog = new MarginDialog(context, R.style.fade_dialog_style);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_play_music, null);
		final TextView tvTitle = (TextView) view.findViewById(R.id.tv_music_title);
		final TextView tvLoading = (TextView) view.findViewById(R.id.tv_loading);
		final Button btClose = (Button) view.findViewById(R.id.bt_close);
		final TextView tvStart = (TextView) view.findViewById(R.id.tv_start);
		final TextView tvEnd = (TextView) view.findViewById(R.id.tv_end);
		final SeekBar progressBar = (SeekBar) view.findViewById(R.id.progressbar);
		final Button btPlay = (Button) view.findViewById(R.id.bt_play);

		dialog.setContentView(view);
		// Touching outside does not cancel, so the dialog closes only through the close button or
		// back, both of which run onDismiss.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				player.removeListener(activePlayListener);
				player.stop();
			}
		});
		dialog.show();

		tvTitle.setText(info.mimeType);
		tvStart.setText(SystemUtility.formatMsecToMinuteAndMsec(0));

		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		btPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button's selected state means playing: selected pauses and clears it,
				// unselected plays and sets it.
				if (btPlay.isSelected()) {
					btPlay.setSelected(false);
					player.pause();
				} else {
					btPlay.setSelected(true);
					player.play();
				}
			}
		});

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The bar runs 0 to 100 and seekTo takes a fraction; progress 40 becomes 0.4. The
				// button is set to playing after the seek.
				float targetPercent = seekBar.getProgress() / 100f;
				player.seekTo(targetPercent);
				btPlay.setSelected(true);
			}
		});

		// A new listener is added each time a play dialog opens; dismissing the dialog removes it.
		activePlayListener = new TaskManager.PlaybackListener() {
			@Override
			public void onProgress(MediaPlayer mp, float progress) {
				// progress is a 0 to 1 fraction. With a 200,000 ms duration and progress 0.25, the
				// start label shows 50,000 ms and the bar is set to 25. A progress of 0 is
				// skipped, so the labels are not reset to zero.
				if (progress != 0) {
					String time =
							SystemUtility.formatMsecToMinuteAndMsec((int) (mp.getDuration() * progress));
					tvStart.setText(time);
					progressBar.setProgress((int) (100 * progress));
				}
			}

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// The end label is filled once, while it still shows the placeholder that onReset
				// writes.
				if ("--/--".equals(tvEnd.getText().toString())) {
					String time =
							SystemUtility.formatMsecToMinuteAndMsec(mp.getDuration());
					tvEnd.setText(time);
				}

				if (tvLoading.getVisibility() == View.VISIBLE) {
					tvLoading.setVisibility(View.GONE);
				}

				// percent:0~100
				if (percent >= 0 && percent <= 100) {
					progressBar.setSecondaryProgress(percent);
				}
			}

			@Override
			public void onCompletion(MediaPlayer mp) {
				// When the track ends, play is called again on the same player.
				player.play();
			}

			@Override
			public void onReset(MediaPlayer mp) {
				tvEnd.setText("--/--");
				if (tvLoading.getVisibility() == View.GONE) {
					tvLoading.setVisibility(View.VISIBLE);
				}
				progressBar.setSecondaryProgress(0);
			}
		};
		player.addListener(activePlayListener);
		String path = info.path;
		File f = new File(path);
		// A missing file is not loaded, yet the button below is still set to playing.
		if (f.exists()) {
			player.load(path, false);
		}
		btPlay.setSelected(true);
	}

	/**
	 * Exact, case-sensitive match against every item's title, including the item being renamed;
	 * the unchanged-name case is caught before this is called.
	 */
	private boolean isNameUsed(String name) {
		for (int i = 0; i < items.size(); i++) {
			if (name.equals(items.get(i).mimeType))
				return true;
		}
		return false;
	}

}
