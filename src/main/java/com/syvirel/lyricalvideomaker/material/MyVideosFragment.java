/*
 * Lists the user's saved videos from the video database in pages, and lets the user select and
 * delete them. The first page loads on a worker thread once the view exists and the fragment is
 * visible. Later pages load when the list is scrolled to its last row. Worker results reach the
 * main thread through the handler, which appends pages to videoList and removes the loading
 * footer. On first run with an empty database, the output directories are scanned to fill it. A
 * long press enters selection mode, and events 26 and 27 delete the selected videos or leave that
 * mode.
 */
package com.syvirel.lyricalvideomaker.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.AppPreferences;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.MyStudioVideosAdapter;
import com.syvirel.lyricalvideomaker.event.Event;
import com.syvirel.lyricalvideomaker.event.EventCenter;
import com.syvirel.lyricalvideomaker.event.EventListener;
import com.syvirel.lyricalvideomaker.fileio.IoConstants.ResultCallback;
import com.syvirel.lyricalvideomaker.fileio.MediaScanner;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.image.BitmapRotator;
import com.syvirel.lyricalvideomaker.material2.Dimension;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorChooseActivityTab;
import com.syvirel.lyricalvideomaker.slideshow.activity.MainActivity;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.obsavel.videoeditor.activity.FfmpegTranscoder;
import com.obsavel.videoeditor.activity.Tools;
import org.dradelor.videoeditor.video.VideoItem;
import org.dradelor.videoeditor.video.VideoManager;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;

@SuppressLint("ValidFragment")
public class MyVideosFragment extends Fragment implements View.OnClickListener {

	private Activity activity;

	public int editIndex = -1;

	private ListView listView;

	private VideoManager videoDao;

	private LinearLayout emptyLayout;
	private TextView createOneText;
	private ProgressBar progressBar;

	/**
	 * While true, item clicks toggle selection; the adapter is told through setSelectMode, and
	 * cancelEdit clears it.
	 */
	public boolean editMode = false;
	/**
	 * Holds exactly the items whose isSelect is 1, kept in step with that flag by the click
	 * handlers; its size is what goes out with event 24.
	 */
	final List<VideoItem> selectedItems = new ArrayList<VideoItem>();

	/**
	 * Replaced wholesale by the first-page load, then appended to by the handler for each further
	 * page.
	 */
	private List<VideoItem> videoList = new ArrayList<VideoItem>();
	private MyStudioVideosAdapter adapter;

	/**
	 * Used both as the query limit and as the divisor when turning a row count into a page count.
	 */
	private int pageSize = 10;// 每页的条数

	/**
	 * Stays 1, which keeps scroll paging off, until queryVideos, loadMore or updatePageCount
	 * computes it from the row count; those write it from worker threads.
	 */
	private int pageCount = 1;// 总页数

	/**
	 * Cleared before a scroll-triggered fetch and set again in the handler, so only one page fetch
	 * runs at a time.
	 */
	private boolean canLoadMore = true;

	private View footerView;

	/**
	 * Subtracted from list item counts to get the number of data rows; it stays 0 here.
	 */
	private int headerCount = 0;

	private DraftEventReceiver eventReceiver = new DraftEventReceiver();

	/**
	 * The long-pressed position; the click that follows that same long press is skipped once and
	 * resets this to -1.
	 */
	private int selectedPosition;

	/**
	 * Both flags must be true for loadVideos to query, so whichever of onCreateView or
	 * setUserVisibleHint comes last starts the load.
	 */
	private boolean viewCreated = false;
	private boolean visibleToUser = false;

	private boolean firstResume = true;

	/**
	 * Created with the fragment, so it runs on the main thread. handleMessage treats any message's
	 * obj as a page of videos to append, and loadVideos posts its UI work here too.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<VideoItem> list = (List<VideoItem>) msg.obj;
			videoList.addAll(list);
			adapter.setVideoList(videoList);
			adapter.notifyDataSetChanged();
			// The scroll listener adds the footer before each fetch, so it is removed only if
			// present.
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(footerView);
			}
			canLoadMore = true;
		}
	};

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// Reset so the next visible hint after a reattach can start a load again.
		loadStarted = false;
		super.onAttach(activity);
	}

	/**
	 * Makes setUserVisibleHint start loadVideos at most once per attach.
	 */
	private boolean loadStarted;

    public MyVideosFragment() {
        super();
    }

	/**
	 * Fetches the first page, then on the main thread replaces videoList, builds a fresh adapter
	 * with the current editMode and hides the progress bar. With no videos the list is hidden;
	 * otherwise the empty layout is hidden and the list shown.
	 */
	private void loadVideos() {
		if (viewCreated && visibleToUser) {
			queryVideos(activity, new ResultCallback() {
				@Override
				public void onSuccess(final Object result) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							videoList = (List<VideoItem>) result;
							if (videoList == null || videoList.size() == 0) {
								listView.setVisibility(View.GONE);
							} else {
								emptyLayout.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
							adapter = new MyStudioVideosAdapter(activity,
									videoList, MyVideosFragment.this,
									MyStudioVideosAdapter.ShareMode.Normal,
									editMode, videoDao);
							listView.setAdapter(adapter);

							// The footer added in onCreateView is the loading indicator for this
							// first page.
							listView.removeFooterView(footerView);

							progressBar.setVisibility(View.GONE);
						}
					});
				}

				@Override
				public void onFailed(String errorMsg) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A failure hides the list only when nothing was shown before.
							if (videoList == null || videoList.size() == 0) {
								progressBar.setVisibility(View.GONE);
								listView.setVisibility(View.GONE);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * The callback runs on the worker thread, which is why loadVideos posts its work to the
	 * handler.
	 */
	private void queryVideos(final Context context, final ResultCallback callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<VideoItem> videoList = null;
					int count = videoDao.countVideos();
					// The scan runs only when the preference flag is unset and the database is
					// empty. The flag is set afterwards, so an emptied database later is not
					// rescanned.
					if (!AppPreferences
							.isMyVideoDataInit(context)
							&& count == 0) {
						scanVideoDirs();
						AppPreferences
								.setMyVideoDataInit(context, true);
					}

					videoList = videoDao.listVideos(0, pageSize);
					callback.onSuccess(videoList);
					// Example: 23 rows with pageSize 10 gives 23 / 10 = 2 remainder 3, so
					// pageCount is 3. A short first page leaves pageCount unchanged.
					if (videoList.size() >= pageSize) {
						int i = videoDao.countVideos();
						if (i % pageSize == 0) {
							pageCount = i / pageSize;
						} else {
							pageCount = (i / pageSize) + 1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailed("ERROR");
				}
			}
		});
		thread.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shots, null);

		// The listeners stay registered until onDestroy.
		registerEvents();

		listView = (ListView) view.findViewById(R.id.draftbox_listview);

		listView.setOnScrollListener(new LoadMoreScrollListener());

		emptyLayout = (LinearLayout) view
				.findViewById(R.id.layout_my_studio_null);
		createOneText = (TextView) view.findViewById(R.id.tv_create_one);

		progressBar = (ProgressBar) view.findViewById(R.id.pb_load_videos);

		footerView = inflater.inflate(R.layout.draftbox_listview_footer, null);
		listView.addFooterView(footerView);

		// Falls back to getActivity when onAttach has not set the activity.
		if (activity == null) {
			activity = getActivity();
		}

		// Set before loadVideos so the load can go ahead if the fragment is already visible.
		viewCreated = true;
		videoDao = VideoEditorApplication.getInstance()
				.getVideoManager();

		loadVideos();

		setListeners();
		return view;
	}

	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (editMode) {
					if (selectedPosition != position) {
						// Toggles the item: isSelect 1 becomes 0 and the item is removed from
						// selectedItems; otherwise it becomes 1 and is added. The row's
						// selectBackView is shown or hidden directly, without a full refresh.
						if (videoList.get(position).isSelect == 1) {
							view.findViewById(R.id.selectBackView).setVisibility(
									View.GONE);
							videoList.get(position).isSelect = 0;
							selectedItems.remove(videoList.get(position));
						} else {
							view.findViewById(R.id.selectBackView).setVisibility(
									View.VISIBLE);
							videoList.get(position).isSelect = 1;
							selectedItems.add(videoList.get(position));
						}

						// The selection count travels in the height of the Dimension, with width
						// 0.
						Dimension dimension = new Dimension();
						dimension.setWidth(0);
						dimension.setHeight(selectedItems.size());
						EventCenter.getInstance().publish(24, dimension);
					} else {
						// This is the click that follows the long press that selected this row, so
						// it is not treated as a toggle.
						selectedPosition = -1;
					}
				}
			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press only enters edit mode; it is ignored while already in it. Returning
				// false lets the click event fire as well, which is caught by the selectedPosition
				// check.
				if (!editMode) {
					Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
					editMode = true;
					adapter.setSelectMode(editMode);
					selectedPosition = position;
					view.findViewById(R.id.selectBackView).setVisibility(
							View.VISIBLE);
					videoList.get(position).isSelect = 1;
					selectedItems.add(videoList.get(position));
					adapter.notifyDataSetChanged();
					Dimension dimension = new Dimension();
					dimension.setWidth(0);
					dimension.setHeight(selectedItems.size());
					EventCenter.getInstance().publish(24, dimension);
				}
				return false;
			}
		});

		createOneText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the editor chooser with fixed extras and finishes the host activity.
				Intent intent = new Intent();
				intent.setClass(getActivity(), EditorChooseActivityTab.class);
				intent.putExtra("type", "input");
				intent.putExtra("load_type", "image/video");
				intent.putExtra("bottom_show", "true");
				intent.putExtra("editortype",  "editor_video");
				getActivity().startActivity(intent);
				getActivity().finish();
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		firstResume = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 26: delete selected videos, 27: cancel edit mode
	private void registerEvents() {
		EventCenter.getInstance().addListener(26, eventReceiver);
		EventCenter.getInstance().addListener(27, eventReceiver);
	}

	private void unregisterEvents() {
		EventCenter.getInstance().removeListener(26, eventReceiver);
		EventCenter.getInstance().removeListener(27, eventReceiver);
	}

	private boolean userVisibleSeen = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			visibleToUser = true;
			if (!loadStarted && activity != null) {
				loadStarted = true;
				if (activity == null) {
					if(getActivity() == null) return;
					activity = getActivity();
				}
				loadVideos();
			}
		} else {
			// Going invisible stops later loadVideos calls from querying.
			visibleToUser = false;
		}
		if (isVisibleToUser) {
			if (!userVisibleSeen) {
				userVisibleSeen = true;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private final class LoadMoreScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, final int totalItemCount) {
			// Paging needs more than one page, the last row visible and at least one data row.
			if (pageCount > 1
					&& listView.getLastVisiblePosition() + 1 == totalItemCount
					&& (totalItemCount - headerCount) > 0) {
				// Example with pageSize 10 and pageCount 3: at 10 rows this is 1, then 2, so a
				// fetch runs; at 25 or 30 rows it is 3, then 4 > 3, so it returns.
				int currentPageCount = 1;// 标示当前集合中的元素可以完成多少页的查询
				if ((totalItemCount - headerCount) % pageSize == 0) {
					currentPageCount = (totalItemCount - headerCount)
							/ pageSize;
				} else {
					currentPageCount = ((totalItemCount - headerCount)
							/ pageSize) + 1;
				}
				++currentPageCount; // 把当前要查询的页码算上
				if (currentPageCount > pageCount)// 已没有还未取到的数据 不需要执行查询动作了
					return;
				if (!canLoadMore) {
					return;
				}

				// Cleared before the thread starts, so repeated onScroll calls during the fetch
				// return early.
				canLoadMore = false;
				listView.addFooterView(footerView);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The offset is the number of data rows already loaded.
							List<VideoItem> list = videoDao.listVideos(
									totalItemCount - headerCount, pageSize);
							handler.sendMessage(handler.obtainMessage(100,
									list));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * On a worker thread it either recomputes pageCount or fetches one page. Example with pageSize
	 * 10 and headerCount 0: at 9 or more rows 9 + 1 >= 10, so pageCount is recomputed; at 5 rows a
	 * page is fetched from offset 6 and appended through the handler.
	 */
	public void loadMore() {
		if (adapter.getCount() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (adapter.getCount() + 1 >= pageSize + headerCount) {
						int i = videoDao.countVideos();
						if (i % pageSize == 0) {
							pageCount = i / pageSize;
						} else {
							pageCount = (i / pageSize) + 1;
						}
					} else {
						List<VideoItem> list = videoDao.listVideos(
								adapter.getCount() + 1 - headerCount, pageSize);
						if (list != null && list.size() > 0) {
							handler.sendMessage(handler.obtainMessage(100,
									list));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Recomputes pageCount on a worker thread.
	 */
	public void updatePageCount() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// With fewer rows than a full page shown, the page held is followed by the pages
					// of the rows not yet loaded.
					if (adapter.getCount() + 1 >= pageSize + headerCount) {
						int i = videoDao.countVideos();
						if (i % pageSize == 0) {
							pageCount = i / pageSize;
						} else {
							pageCount = (i / pageSize) + 1;
						}
					} else {
						int i = videoDao.countVideos() - (adapter.getCount() - headerCount);
						pageCount = 1 + (i + pageSize - 1) / pageSize;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterEvents();
		loadStarted = false;
		if (adapter != null) {
			adapter.clearImageCache();
		}
	}

	/**
	 * Routes event 26 to deleteSelected and 27 to cancelEdit; other types are ignored.
	 */
	private class DraftEventReceiver implements EventListener {
		@Override
		public void onEvent(Event event) {
			switch (event.getType()) {
			case 26:
				deleteSelected();
				break;
			case 27:
				cancelEdit();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			cancelEdit();
			break;
		case R.id.btn_delete:
			deleteSelected();
			break;
		default:
			break;
		}
	}

	/**
	 * Resets every selected item's flag and empties the selection. If no items remain, the empty
	 * layout is shown. Event 25 is published even when edit mode was already off.
	 */
	public void cancelEdit() {
		if (editMode) {

			for (VideoItem selectedItem : selectedItems) {
				selectedItem.isSelect = 0;
			}
			selectedItems.clear();
			editMode = false;
			adapter.setSelectMode(editMode);
			adapter.notifyDataSetChanged();
			if (adapter.getCount() == 0) {
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}
		EventCenter.getInstance().publish(25, null);
	}

	/**
	 * Asks for confirmation first. On confirm, the selected rows are removed from the database,
	 * then each file is deleted, dropped from videoList and passed to a MediaScanner. cancelEdit
	 * runs last because it empties selectedItems, which the loop reads.
	 */
	public void deleteSelected() {
		DialogUtils.showTipDialog(activity,
				activity.getString(R.string.sure_delete),
				activity.getString(R.string.sure_delete_file), false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						videoDao.removeVideos(selectedItems);
						for (VideoItem selectedItem : selectedItems) {
							String path = selectedItem.filePath;
							FileUtils.deleteFile(path);
							videoList.remove(selectedItem);
							// Called once per deleted item, each call starting its own counting
							// thread.
							updatePageCount();
							new MediaScanner(activity, new File(path));
						}
						adapter.updateVideoList(videoList);
						MainActivity.mediaSelectionFlag = true;
						MainActivity.loadType = "";
						cancelEdit();
					}
				});
	}

	/**
	 * Scans the directory returned for 1. When an external SD card exists, it also scans the one
	 * returned for 2 if that exists and differs; otherwise it creates it. Exceptions in that
	 * branch are dropped.
	 */
	public void scanVideoDirs() {
		String directory = StoragePaths.getOutputDirPath(1);
		scanDirectory(new File(directory));
		if (VideoEditorApplication.hasExternalSd()) {
			try {
				String secondary = StoragePaths.getOutputDirPath(2);
				if (FileUtils.exists(secondary)
						&& !directory.equals(secondary)) {
					scanDirectory(new File(secondary));
				} else {
					FileUtils.makeDirs(secondary);
				}
			} catch (Exception e) {
			}
		}
	}

	private void scanDirectory(File directory) {
		// The filter acts as a visitor. Its return value and listFiles' result are not used, and
		// matching files are added to the database as a side effect.
		directory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				FfmpegTranscoder.loadLibrary("ffmpeg");
				String filename = file.getName();
				int pos = filename.indexOf('.');
				// Only names with no dot are checked for being a directory, so a directory with a
				// dot in its name is not entered.
				if (pos == -1) {
					if (file.isDirectory()) {
						scanDirectory(file);
					}
				} else {
					String ext = FileUtils.getExtension(filename);
					// A file is added only if its extension is a supported format, its length is
					// non-zero and the device reports the path as playable.
					if (SystemUtility.isSupVideoFormat(ext)) {
						if (file.length() != 0) {
							String path = file.getAbsolutePath();
							if (DeviceInfo.isVideoSupported(path)) {
								VideoItem videoItem = new VideoItem();
								videoItem.filePath = path;
								videoItem.fileSize = formatFileSize(file
										.length());
								videoItem.videoName = file.getName();
								videoItem.showTime = file.lastModified();
								try {
									// Duration is taken from element 3 of Tools' result, then from
									// element 3 of BitmapRotator's metadata. If both throw, it is
									// left unset.
									videoItem.videoDuration = SystemUtility
											.getMinSecFormtTime(Tools
													.getVideoRealWidthHeight(file
															.getAbsolutePath())[3]);
								} catch (Exception e1) {
									e1.printStackTrace();
									try {
										videoItem.videoDuration = SystemUtility
												.getMinSecFormtTime(BitmapRotator
														.getVideoMetadata(file
																.getAbsolutePath())[3]);
									} catch (Exception e2) {
										e1.printStackTrace();
									}
								}
								videoItem.isShowName = 0;
								videoItem.newName = FileUtils
										.getDisplayName(file.getName());
								videoDao.addVideo(videoItem);
							}
						}
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Picks B, K, M or G by powers of 1024 and formats with two decimals. Example: 1536 gives
	 * 1.50K and 5242880 gives 5.00M. The "#.00" pattern drops the leading zero, so 0 gives .00B.
	 */
	public String formatFileSize(long size) {
		String unit = "B";
		DecimalFormat df = new DecimalFormat("#.00");
		double value = size;
		if (size < 1024) {
			unit = "B";
		} else if (size < 1024 * 1024) {
			value = size / 1024.0;
			unit = "K";
		} else if (size < 1024 * 1024 * 1024) {
			value = size / 1048576.0;
			unit = "M";
		} else {
			value = size / 1073741824.0;
			unit = "G";
		}
		return df.format(value) + unit;
	}

}
