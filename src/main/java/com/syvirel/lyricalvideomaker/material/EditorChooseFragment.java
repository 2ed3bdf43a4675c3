/*
 * Shows the user's media albums (video, image or both) as a list inside a tabbed chooser activity,
 * with a footer row that opens the system content picker. On attach the fragment copies its
 * arguments into fields. loadData runs when the view is created, or later when the tab becomes
 * visible and the list was never filled. It builds the footer and adapter, then either reuses an
 * album list cached in static MainActivity fields or queries the media store on a worker thread,
 * sorts the result and caches a copy. Worker threads hand results back through the shared Handler
 * before touching views. Tapping an album posts event 30 with its position to EventCenter.
 */
package com.syvirel.lyricalvideomaker.material;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.adapter.EditListAdapter;
import com.syvirel.lyricalvideomaker.event.Event;
import com.syvirel.lyricalvideomaker.event.EventCenter;
import com.syvirel.lyricalvideomaker.event.EventListener;
import com.syvirel.lyricalvideomaker.fileio.IoConstants;
import com.syvirel.lyricalvideomaker.fileio.MediaQuery;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorChooseActivityTab;
import com.syvirel.lyricalvideomaker.slideshow.activity.MainActivity;
import com.syvirel.lyricalvideomaker.tool.Album;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ImageDetailInfo;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EditorChooseFragment extends Fragment implements
        AdapterView.OnItemClickListener {
    private ListView listView;
    private EditListAdapter adapter;
    private EditorChooseActivityTab activity;
    private ProgressWheelDialog mediaHelper;
    /**
     * Set true at the end of loadData and reset to false on attach and in onDestroyView, so
     * setUserVisibleHint reloads only when the view exists but the list has not been filled for it
     * yet.
     */
    private boolean dataLoaded;
    /**
     * The list the adapter shows. When taken from a MainActivity cache it is the same list object,
     * so the removals in filterAndShowItems change that cache as well.
     */
    List<Album> items;
    private ActionCallback actionCallback = new ActionCallback();
    /**
     * These defaults hold only when the fragment has no arguments; bindActivity overwrites all
     * five from the Bundle written by newInstance.
     */
    private String loadType = "video";
    /**
     * Passed to MediaQuery.queryMedia as the media type number, and prefixed to log lines to tell
     * the tabs apart.
     */
    private int filterType = 1;
    /**
     * When false, filterAndShowItems trims and resets cached albums before showing them.
     */
    private boolean recordResult;
    /**
     * The exact string "false" limits the system picker to video; any other value allows video and
     * images.
     */
    private String bottomShow = "false";
    private String editorType = "editor_all";
    /**
     * A Handler created without a Looper binds to the thread that constructs the fragment; worker
     * threads post here so adapter and footer updates run on that thread.
     */
    private Handler handler = new Handler();
    private ViewGroup footerView;
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(false)
            .resetViewBeforeLoading(false).build();

    /**
     * Set once onCreateView has bound the list and never cleared here, so a visibility change can
     * call loadData only after the view exists.
     */
    private boolean viewCreated = false;

    /**
     * Packs the options under the keys bindActivity reads back, so they survive fragment
     * recreation; isRecordResult is unboxed by putBoolean and must not be null.
     */
    public static EditorChooseFragment newInstance(String loadType, int filterType,String editorType,String bottomShow,
                                                   Boolean isRecordResult) {
        EditorChooseFragment f = new EditorChooseFragment();
        Bundle args = new Bundle();
        args.putString("load_type", loadType);
        args.putInt("filterType", filterType);
        args.putString("editor_type",editorType);
        args.putString("bottom_show",bottomShow);
        args.putBoolean("isRecordResult", isRecordResult);
        f.setArguments(args);
        return f;
    }

    private class ActionCallback implements EventListener {
        @Override
        public void onEvent(Event event) {
            event.getId();
        }
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        DebugLog.logInfo(TAG, filterType + "onAttach context");
        // The host must be an EditorChooseActivityTab, otherwise the cast in bindActivity throws
        // ClassCastException.
        bindActivity((Activity) context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The support Fragment's onAttach(Context) also invokes this overload, so binding here
        // only below API 23 keeps the fields from being bound twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            DebugLog.logInfo(TAG, filterType + "onAttach activity");
            bindActivity(activity);
        }
    }

    private void bindActivity(Activity activity) {
        // Every later call that needs a context (adapter, footer inflation, loading indicator,
        // picker launch) uses this field.
        this.activity = (EditorChooseActivityTab) activity;
        if (getArguments() != null) {
            loadType = getArguments().getString("load_type");
            filterType = getArguments().getInt("filterType");
            editorType = getArguments().getString("editor_type");
            bottomShow = getArguments().getString("bottom_show");
            recordResult = getArguments().getBoolean("isRecordResult");
        }
        // 每次进入页面都要设置成false，不然不执行加载数据
        dataLoaded = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
        if (adapter != null) {
            // Lets the adapter drop whatever it cached while the list was shown.
            adapter.clearCache();
        }
    }

    private void releaseResources() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 每次进入离开页面需要重新加载数据
        dataLoaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.logInfo(TAG, filterType + "onDetach");
    }

    /**
     * Log tag; entries are prefixed with filterType so the tabs can be told apart.
     */
    private static final String TAG = "EditorChooseFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DebugLog.logInfo(TAG, filterType + "onCreateView");
        // Order matters: the list must be bound before loadData, which attaches the footer and
        // adapter to it.
        prepareView();

        mediaHelper = ProgressWheelDialog.createProgressDialog(activity);

        View rootView = inflater.inflate(R.layout.fragment_editor_choose,
                container, false);
        bindViews(rootView);
        // 本页已经加好布局
        viewCreated = true;
        // Falls back to the host activity when neither onAttach overload bound it, because
        // loadData hands this field to the adapter, the footer and the query.
        if (null == activity) {
            activity = (EditorChooseActivityTab) getActivity();
        }
        loadData();
        return rootView;
    }

    private void prepareView() {
    }

    public void bindViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.editor_list);
        // The fragment itself handles item clicks, so onItemClick sees this list's id.
        listView.setOnItemClickListener(this);
    }

    /**
     * Each run creates a new footer and adapter. A cache is reused only when MainActivity.loadType
     * is non-empty and the list matching this tab's loadType is non-null and non-empty. Example:
     * loadType "video" with itemsSecondary holding 5 albums reuses those 5 with no query; with
     * itemsSecondary empty the media store is queried instead.
     */
    public void loadData() {
        DebugLog.logInfo(TAG, filterType + "initData");
        addFooter();
        adapter = new EditListAdapter(activity);
        listView.setAdapter(adapter);
        if (!MainActivity.loadType.isEmpty() && loadType.equals("image/video") && MainActivity.itemsPrimary != null && MainActivity.itemsPrimary.size() > 0) {
            MainActivity.loadType = "image/video";
            items = MainActivity.itemsPrimary;
            filterAndShowItems();
        } else if (!MainActivity.loadType.isEmpty() && loadType.equals("video") && MainActivity.itemsSecondary != null && MainActivity.itemsSecondary.size() > 0) {
            MainActivity.loadType = "video";
            items = MainActivity.itemsSecondary;
            filterAndShowItems();
        } else if (!MainActivity.loadType.isEmpty() && loadType.equals("image") && MainActivity.itemsTertiary != null && MainActivity.itemsTertiary.size() > 0) {
            MainActivity.loadType = "image";
            items = MainActivity.itemsTertiary;
            filterAndShowItems();
        } else {
            // No usable cache for this type: query asynchronously with filterType as the media
            // type number.
            loadItemsForType(loadType, filterType);
        }
        // Marked loaded at once, before an asynchronous query ends, so a visibility change during
        // loading does not start a second query.
        dataLoaded = true;
    }

    /**
     * 查询得到视频或者图片的数据集合
     * @param mMediaTypeNum
     * @param callback
     */
    public void queryItems(final int mMediaTypeNum,
                           final IoConstants.ResultCallback callback) {
        // The query and the sort run off the UI thread, and both callbacks are called on this
        // worker thread, so callers must post any view work. If the query returns null, sortItems
        // throws and the catch turns that into onFailed; any other exception fails the same way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long start_time = System.currentTimeMillis();
                    List<Album> result = MediaQuery.queryMedia(activity, mMediaTypeNum);
                    DebugLog.logInfo(TAG, "query start time==" + (System.currentTimeMillis() - start_time));
                    long start_sort_time = System.currentTimeMillis();
                    // The sort order comes from the user's saved sort type, so cached lists keep
                    // the order they had when queried.
                    sortItems(VideoEditorPrefs.getSortType(activity), result);
                    DebugLog.logInfo(TAG, "sort first ==" + (System.currentTimeMillis() - start_sort_time));
                    if (result != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailed("ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("ERROR");
                }
            }
        }).start();
    }

    /**
     * 查询视频或者图片过后，对数据集合进行排序
     * @param sortType
     * @param albums
     */
    private void sortItems(final int sortType, List<Album> albums) {
        // Sorts the list in place, so the same list object is passed to onSuccess.
        Collections.sort(albums, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareAlbums((Album) lhs, (Album) rhs);
            }

            public int compareAlbums(Album lhs, Album rhs) {
                // sort type 0 orders by image count, any other by bucket name
                if (sortType != 0) {
                    // A null album or a null bucket name is placed after a non-null one.
                    if (rhs == null || rhs.bucketName == null) {
                        return -1;
                    } else if (lhs == null || lhs.bucketName == null) {
                        return 1;
                    } else {
                        // Ascending by String.compareTo, which is case-sensitive, so "Zoo" comes
                        // before "camera".
                        return lhs.bucketName.compareTo(rhs.bucketName);
                    }
                } else {
                    if (rhs == null || rhs.images == null) {
                        return -1;
                    } else if (lhs == null || lhs.images == null) {
                        return 1;
                    } else {
                        // Descending by image count: comparing an album of 12 images with one of 3
                        // gives 3 - 12 = -9, so the 12-image album comes first.
                        return rhs.images.size() - lhs.images.size();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        DebugLog.logInfo(TAG, filterType + "===>setUserVisibleHint=" + isVisibleToUser);
        // The hint can arrive before onCreateView; then viewCreated is false and onCreateView does
        // the loading instead.
        if (isVisibleToUser) {
            // 只有没初始化过并且已经创建了，点击才调用，不然在oncreate执行
            if (dataLoaded == false && viewCreated == true) {
                loadData();
            }
        } else {
            if (dataLoaded == true) {
            }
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


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (parent.getId()) {
            case R.id.editor_list:
                // ListView
                if (position < items.size()) {
                    // Positions below items.size() are albums; the footer comes after the last
                    // album, so its position equals items.size().
                    EventCenter.getInstance().post(30, position);
                } else {
                    // footer with the buttons
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queries the items of the given type and caches them in MainActivity
     */
    private void loadItemsForType(final String type, int filterType) {

        // The footer is hidden while loading and shown again only on success; after a failure it
        // stays hidden.
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
        // Loading starts on this thread, and hideLoading is posted back through the handler from
        // both callbacks.
        activity.showLoading();

        queryItems(filterType,
                new IoConstants.ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        items = (List<Album>) result;
                        // save data for resume
                        if (type.equals("image/video")) {
                            // A copy is stored under the matching static field so the next
                            // loadData for this type skips the query. A type string other than the
                            // three known values is shown but not cached.
                            MainActivity.itemsPrimary = new ArrayList<Album>();
                            MainActivity.itemsPrimary.addAll(items);
                        } else if (type.equals("video")) {
                            MainActivity.itemsSecondary = new ArrayList<Album>();
                            MainActivity.itemsSecondary.addAll(items);
                        } else if (type.equals("image")) {
                            MainActivity.itemsTertiary = new ArrayList<Album>();
                            MainActivity.itemsTertiary.addAll(items);
                        }
                        // onSuccess runs on the query thread, so view and adapter updates are
                        // posted to the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (footerView != null) {
                                    footerView.setVisibility(View.VISIBLE);
                                }
                                adapter.setItems(items);
                                activity.hideLoading();
                            }
                        });
                    }

                    @Override
                    public void onFailed(String message) {
                        DebugLog.logWarn(TAG, " loadExtractClipDate 查询出错！");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                            }
                        });
                    }
                });
    }

    /**
     * 过滤不想显示的数据集和 并显示出来
     */
    private void filterAndShowItems() {
        // Runs on a worker thread and edits items in place, which is the cached MainActivity list,
        // before posting the result to the adapter.
        new Thread() {
            @Override
            public void run() {
                if (!recordResult) {
                    // Walks from the end so that removing an element does not shift the ones still
                    // to be visited. With 3 albums, removing index 2 first leaves indexes 0 and 1
                    // unchanged.
                    for (int i = items.size() - 1; i >= 0; i--) {
                        Album item = items.get(i);
                        if (item.count == -1) {
                            if (item.position == 1) {
                                items.remove(item);
                            }
                        } else {
                            // Albums that are kept have every image index above 0 reset to 0.
                            for (ImageDetailInfo icon : item.images) {
                                if (icon.index > 0) {
                                    icon.index = 0;
                                }
                            }
                        }
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(items);
                    }
                });
            }
        }.start();
    }


    /**
     * loadData calls this before setAdapter, which ListView required for footer views before API
     * 19.
     */
    private void addFooter() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        footerView = (ViewGroup) inflater.inflate(
                R.layout.choose_tail_layout, null);
        footerView
                .findViewById(R.id.ln_choose_manual_search)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click can come long after loadData, so the activity is
                                // fetched again if the field is still null before the picker is
                                // launched.
                                if(null == activity){
                                    activity = (EditorChooseActivityTab) getActivity();
                                }
                                DebugLog.logInfoWithContext("cxs", activity, "CLICK_CLIP_SELECT_FROM_OTHER_APP");
                                openSystemPicker();
                            }
                        });
        View lnSpace = footerView.findViewById(R.id.ln_choose_space);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;// 手机屏幕上下距离：单位像素
        // The spacer is a quarter of the screen height in pixels; a 1920 px screen gives a 480 px
        // spacer, which leaves room to scroll the footer up.
        int lnSpaceHeight = screenHeight / 4;
        lnSpace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lnSpaceHeight));
        // 设置tail滑动布局
        listView.addFooterView(footerView);
    }

    private void openSystemPicker() {
        Intent intent = new Intent();
        // The type is chosen in steps. bottomShow "false" gives video only, also listed in the
        // MIME types extra, and any other value gives video and images. editorType "editor_photo"
        // then overrides both with images only.
        if(bottomShow.equals("false")){
            intent.setType("video/*;");
            intent.putExtra("android.intent.extra.MIME_TYPES", new String[] {"video/*"});
        }else {
            intent.setType("video/*;image/*");
        }
        if (editorType.equals("editor_photo")){
            intent.setType("image/*");
        }
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Launched from the activity, so the result arrives in the activity's onActivityResult
        // under REQUEST_SYSTEM_PICKER, not in this fragment.
        activity.startActivityForResult(intent, EditorChooseActivityTab.REQUEST_SYSTEM_PICKER);
    }
}
