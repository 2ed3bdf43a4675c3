/*
 * Shows the user's saved drafts as a paged list, loading the first page on a worker thread and
 * further pages when the list is scrolled to its last row, with worker results handed to the UI
 * thread through the shared Handler. A long press starts a multi-select mode; each change of
 * selection posts event 24, and incoming events 28 and 29 delete the selection or cancel it.
 * Within a row, the thumbnail opens the draft in the editor, the share button opens the share
 * screen, and a popup menu copies, deletes or renames that draft. The fields pendingName,
 * renamePosition and renameOrdinal carry a chosen name from the rename dialog or from a name
 * lookup into the intent of the next draft opened, and every deletion resets them.
 */
package com.syvirel.lyricalvideomaker.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.fileio.IoConstants.ResultCallback;
import com.syvirel.lyricalvideomaker.event.Event;
import com.syvirel.lyricalvideomaker.event.EventCenter;
import com.syvirel.lyricalvideomaker.event.EventListener;
import com.syvirel.lyricalvideomaker.database2.ImageLoader;
import com.syvirel.lyricalvideomaker.material2.Dimension;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorChooseActivityTab;
import com.syvirel.lyricalvideomaker.slideshow.activity.MainActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.ShareActivity;
import com.syvirel.lyricalvideomaker.tool.LogUtil;
import com.syvirel.lyricalvideomaker.tool.ToastUtil;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.DraftBoxEntity;
import org.dradelor.videoeditor.draft.DraftBoxManager;
import org.dradelor.videoeditor.video.VideoItem;
import org.dradelor.videoeditor.video.VideoManager;

/**
 * 草稿箱界面
 */

@SuppressLint("ValidFragment")
public class DraftBoxFragment extends Fragment implements OnClickListener {

    /**
     * Set in onAttach, or from getActivity() in onCreateView if still null; used as the context
     * for loading, dialogs, vibration and starting activities.
     */
    private Activity activity;
    private ListView listView;
    private DraftAdapter adapter;
    private PopupMenu moreMenu;
    private LinearLayout emptyLayout;
    private TextView createOneText;
    /**
     * Used as the page length for the first load, for each scroll load and for refilling the list
     * after deletions.
     */
    private int pageSize = 10; // 每页显示的项目数量
    /**
     * Total number of pages, ceil(count / pageSize), computed only when the first page comes back
     * full or after a deletion. While it stays 1, ScrollListener never loads more.
     */
    private int pageCount = 1; // 页数
    private int loadState = 0; // 加载状态，0：初始，1：已加载，2：加载失败
    /**
     * Guards against overlapping scroll loads: cleared when a load thread starts and set again by
     * the handler once that page has been appended.
     */
    private boolean canLoadMore = true;
    private ProgressBar loadingProgress;
    /**
     * Loading footer, added while a page is being fetched and removed when rows arrive.
     */
    private View footerView;
    /**
     * Subtracted from row counts to turn them into the storage offset given to listDrafts.
     */
    private int dataOffset = 0;
    private boolean hasShown = false;
    /**
     * Becomes true at the end of onCreateView; until then, a finished load only caches draftList
     * and builds no adapter.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    private boolean pendingRefresh = true;

    /**
     * True from the first long press until cancelSelection. While true, taps toggle a row's
     * selection and getView draws the selection overlay.
     */
    public boolean selectMode = false; // select state
    /**
     * Row that started select mode. Because the long-press handler returns false, the click that
     * follows on the same row is swallowed once here and the field is reset to -1.
     */
    private int lastLongPressPosition; // last long pressed index
    /**
     * Entities whose isSelect is 1, kept in the order they were selected; deleteSelected removes
     * exactly these from the list.
     */
    final List<DraftBoxEntity> selectedItems = new ArrayList<DraftBoxEntity>();
    /**
     * Replaced by DraftAdapter.setItems with the adapter's own list, so a list position indexes
     * the same entity in both.
     */
    private List<DraftBoxEntity> allItems = new ArrayList<DraftBoxEntity>();
    /**
     * Reset in onAttach and onDestroy; setUserVisibleHint sets it on the first visible hint that
     * starts a load.
     */
    private boolean loadStarted;
    /**
     * Value sent as the "name" extra when a draft is opened or shared. It is set by a confirmed
     * rename or by the name lookup on open, and cleared to "" by deletions.
     */
    private String pendingName = ""; // pending name
    /**
     * Row whose rename set pendingName; -1 means the name is not tied to a row, so any opened
     * draft receives it.
     */
    private int renamePosition = -1; // pending rename position
    /**
     * Number appended as a suffix to pendingName, sent as the "ordinal" extra; it stays 0 until a
     * name clash with an exported video is found.
     */
    private int renameOrdinal = 0;

    /**
     * A single instance, so that the same object is passed to both register and unregister in
     * EventCenter.
     */
    private DraftEventListener eventListener = new DraftEventListener();

    /**
     * Keeps the host activity and clears loadStarted, so the next visible hint starts a fresh
     * load.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        this.loadStarted = false;
        super.onAttach(activity);
    }

    /**
     * Registers for events 28 and 29, looks up the views and adds the footer before any adapter is
     * set, then starts the first load and wires the listeners. Views must exist before
     * initDraftList, because its delayed runnable touches listView, emptyLayout and
     * loadingProgress.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shots, null);
        registerEvents();
        listView = (ListView) view.findViewById(R.id.draftbox_listview);
        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_my_studio_null);
        createOneText = (TextView) view.findViewById(R.id.tv_create_one);
        listView.setOnScrollListener(new ScrollListener());

        loadingProgress = (ProgressBar) view.findViewById(R.id.pb_load_videos);
        footerView = inflater.inflate(R.layout.draftbox_listview_footer, null);
        // The footer is added before setAdapter, which older ListView versions require. It shows
        // loading until the first page is bound, and is removed then.
        listView.addFooterView(footerView);
        if (activity == null) {
            activity = getActivity();
        }
        viewCreated = true;
        initDraftList();
        initListeners();

        return view;
    }

    /**
     * The pager may call this before onCreateView. The first visible hint with an attached
     * activity starts a load; later visible hints reload only while draftList is still null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            visibleToUser = true;
            if ((!loadStarted) && activity != null) {
                loadStarted = true;
                if (activity == null) {
                    if (getActivity() == null) {
                        return;
                    } else {
                        activity = getActivity();
                    }
                }

                // The load may finish before the view exists. In that case the callback only
                // caches draftList, and onCreateView's own call builds the adapter from the cached
                // list.
                initDraftList();
            } else if (draftList == null) {
                initDraftList();
            }
        } else {
            visibleToUser = false;
        }

        if (isVisibleToUser && !hasShown) {
            hasShown = true;
        }

    }

    /**
     * Calls loadDrafts. On success it keeps the first list received in draftList, and once the
     * view exists and there is no adapter, it posts a runnable 250 ms later through the Handler.
     * That moves the adapter setup off the worker thread that loadDrafts may call back on.
     */
    private void initDraftList() {

        loadDrafts(activity, new ResultCallback() {

            @Override
            public void onSuccess(final Object object) {
                // First result wins: later calls get the cached list back from loadDrafts, so this
                // does not replace it.
                if (draftList == null) {
                    draftList = (List<DraftBoxEntity>) object;
                }

                // The runnable checks the adapter again because onCreateView and
                // setUserVisibleHint can each queue one before either has run; only the first
                // finds no adapter or an empty one.
                if (viewCreated && draftList != null && adapter == null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter == null || adapter.getCount() <= 0) {
                                adapter = new DraftAdapter(activity);
                                // With no drafts, only the list is hidden and emptyLayout keeps
                                // its inflated visibility; otherwise the empty layout is hidden
                                // and the list shown.
                                if (draftList == null || draftList.size() == 0) {
                                    listView.setVisibility(View.GONE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                }
                                loadState = 1;
                                listView.setAdapter(adapter);
                                loadingProgress.setVisibility(View.GONE);
                                // setItems also points allItems at draftList, so this one list
                                // object is what later appends, removals and selections change.
                                adapter.setItems(draftList);
                                listView.removeFooterView(footerView);

                            }
                        }
                    }, 250);
                }
            }

            @Override
            public void onFailed(String message) {
                // Records the failure; the loading progress stays visible because no adapter is
                // bound.
                loadState = 2;
            }
        });
    }

    /**
     * Cache of the first page. After setItems it is the adapter's own list, so scroll appends,
     * copies and deletions all change it, and a later loadDrafts call returns that changed list.
     */
    List<DraftBoxEntity> draftList = null;

    /**
     * Load local drafts.
     */
    public void loadDrafts(final Context context, final ResultCallback callback) {

        if (draftList != null) {
            callback.onSuccess(draftList);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DraftBoxManager draftManager = VideoEditorApplication.getInstance().getDraftBoxManager();
                        List<DraftBoxEntity> temp = draftManager.listDrafts(0, pageSize);
                        // Reported before the count is taken, so pageCount still holds 1 until the
                        // count below finishes.
                        callback.onSuccess(temp);

                        // A short page means every draft already fits, so pageCount stays 1 and
                        // ScrollListener never fetches more.
                        if (temp.size() < pageSize) {
                            return;
                        }

                        int count = draftManager.countDrafts();
                        // Ceiling division, e.g. 23 drafts with pageSize 10 gives 23 % 10 = 3, so
                        // 23 / 10 + 1 = 3 pages, while 20 drafts give exactly 2.
                        pageCount = (count % pageSize == 0 ?
                                count / pageSize
                                : count / pageSize + 1);
                    } catch (Exception e) {
                        // Any exception, including one thrown inside the success callback, is
                        // reported as a failure.
                        e.printStackTrace();
                        callback.onFailed("ERROR");
                    }
                }
            }).start();
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment. It runs the delayed adapter
     * setup from initDraftList and handles the message-100 pages that scroll loads and delete
     * refills send; whatever the message code, msg.obj is appended as a list of entities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<DraftBoxEntity> temp = (List<DraftBoxEntity>) msg.obj;
            // appendItems adds to the adapter's list, which is also allItems and draftList, so
            // selection indexes keep matching rows.
            adapter.appendItems(temp);
            adapter.notifyDataSetChanged();
            // Delete refills send pages without the footer being in the list, hence the count
            // check before removing it.
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
            // Allows the next scroll load once this page is on screen.
            canLoadMore = true;
        }
    };

    private void initListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Taps outside select mode do nothing here; opening a draft goes through the
                // thumbnail's own click listener.
                if (selectMode) {
                    // The first long press to the current position without triggering
                    // onclick state will trigger this call
                    if (lastLongPressPosition != pos) {
                        // Toggles one row: flips isSelect, shows or hides its overlay on the
                        // tapped view, and adds it to or removes it from selectedItems.
                        if (allItems.get(pos).isSelect == 1) { // cancel selection
                            view.findViewById(R.id.selectBackView).setVisibility(View.GONE);
                            allItems.get(pos).isSelect = 0;
                            selectedItems.remove(allItems.get(pos));

                        } else { // selection
                            view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                            allItems.get(pos).isSelect = 1;
                            selectedItems.add(allItems.get(pos));
                        }

                        // pass dimension
                        Dimension dimension = new Dimension();
                        dimension.setWidth(1);
                        dimension.setHeight(selectedItems.size());
                        EventCenter.getInstance().post(24, dimension);
                    } else {
                        // The tap that follows the long press on the same row is dropped.
                        // Resetting to -1, which matches no row, lets the next tap on that row
                        // toggle it.
                        lastLongPressPosition = -1;
                    }
                }
            }
        });

        // Enters select mode only once; long presses while already selecting are ignored.
        // Returning false lets the click listener fire as well, and lastLongPressPosition stops
        // that click from undoing this selection.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
                                           long id) {
                if (!selectMode) {
                    // A 50 ms vibration marks the start of select mode.
                    Vibrator vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                    selectMode = true;
                    lastLongPressPosition = pos;
                    view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                    allItems.get(pos).isSelect = 1;
                    selectedItems.add(allItems.get(pos));
                    // Redraws every row now that selectMode is true, so getView applies the
                    // overlay rules to all of them.
                    adapter.notifyDataSetChanged();
                    // pass dimension
                    Dimension dimension = new Dimension();
                    dimension.setWidth(1);
                    dimension.setHeight(selectedItems.size());
                    EventCenter.getInstance().post(24, dimension);
                }
                return false;
            }
        });

        // Link in the empty state that opens the chooser tab with input extras for a new video
        // edit, then finishes the host activity.
        createOneText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "image/video");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume; nothing else in this class reads or writes it.
        pendingRefresh = false;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Register events.
     */
    private void registerEvents() {
        EventCenter.getInstance().register(28, eventListener);
        EventCenter.getInstance().register(29, eventListener);
    }

    /**
     * Unregister events.
     */
    private void unregisterEvents() {
        EventCenter.getInstance().unregister(28, eventListener);
        EventCenter.getInstance().unregister(29, eventListener);
    }

    /**
     * Asks for confirmation, then removes the row at position from the adapter at once, shows the
     * empty state when none remain, clears the rename state and hands entry to deleteDraftData for
     * storage removal and refill. Position is the row index captured when the menu was used.
     */
    public void confirmDelete(Context context, final int position, final DraftBoxEntity entry) {
        DialogUtils.showTipDialog(context,
                context.getString(R.string.sure_delete), context.getString(R.string.sure_delete_file), false,
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter's list is also allItems and draftList, so the row leaves all
                        // three.
                        adapter.removeItem(position);
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        // The rows moved up and a renamed row may be gone: its name goes to no other draft.
                        pendingName = "";
                        renamePosition = -1;
                        deleteDraftData(entry);
                    }
                });
    }

    /**
     * Writes an entity that was edited in place (after a rename) back to storage with
     * updateDraftRecord, then hands it to setDraftEntity, both on a worker thread; exceptions are
     * only printed.
     */
    private void deleteDraftFile(final DraftBoxEntity inputEntity) {
        // The entity was already changed in memory, so redrawing first shows the new name before
        // storage is updated.
        adapter.notifyDataSetChanged();
        final DraftBoxEntity entry = inputEntity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DraftBoxManager manager = VideoEditorApplication.getInstance().getDraftBoxManager();
                    boolean ret = manager.updateDraftRecord(entry);
                    LogUtil.d("ShotsFragment", "deleteDraftBoxDataFile: " + ret);
                    manager.setDraftEntity(entry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * On a worker thread, deletes entry's stored draft, then either recounts pages or refills the
     * list. The row was already removed on the UI thread, so adapter.getCount() + 1 is the count
     * before deletion: e.g. with pageSize 10, 10 rows become 9 and 9 + 1 >= 10 only recounts,
     * while 7 rows become 6 and drafts are read from offset 7.
     */
    private void deleteDraftData(final DraftBoxEntity inputEntity) {
        final DraftBoxEntity entry = inputEntity;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DraftBoxManager manager = VideoEditorApplication.getInstance().getDraftBoxManager();
                    manager.loadDraft(entry.filePath);
                    boolean ret = manager.deleteDraft(entry);
                    LogUtil.d("ShotsFragment", "deleteDraftBoxDataFile: " + ret);
                    // At least a full page was shown, so scroll loading can supply later rows;
                    // only pageCount is updated.
                    if (adapter.getCount() + 1 >= pageSize + dataOffset) {
                        int count = manager.countDrafts();
                        pageCount = (count % pageSize == 0 ? count / pageSize : count / pageSize + 1);
                    } else {
                        List<DraftBoxEntity> temp = manager.listDrafts(
                                adapter.getCount() + 1 - dataOffset, pageSize);
                        if (temp != null && temp.size() > 0) {
                            // The page reaches the UI thread through the handler, which appends it
                            // to the list.
                            handler.sendMessage(handler.obtainMessage(100, temp));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Batch form of deleteDraftData: deletes every entry in one call on a worker thread, then
     * recounts pages and, when fewer rows than a page remain, reads the next drafts from the
     * current row count. E.g. 8 rows minus 5 deleted leave 3, 3 + 1 < 10, so drafts are read from
     * offset 3.
     */
    private void deleteDrafts(final List<DraftBoxEntity> deletedList) {
        final List<DraftBoxEntity> entries = deletedList;
        // Fetched on the calling thread; the worker thread only uses it.
        final DraftBoxManager manager = VideoEditorApplication.getInstance().getDraftBoxManager();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.deleteDrafts(entries);
                    if (adapter.getCount() + 1 >= pageSize + dataOffset) {
                        int count = manager.countDrafts();
                        pageCount = (count % pageSize == 0 ? count / pageSize : count / pageSize + 1);
                    } else {
                        // Fewer rows than one page are left, so the next stored drafts are pulled
                        // in to refill the list.
                        int count = manager.countDrafts();
                        pageCount = (count % pageSize == 0 ? count / pageSize : count / pageSize + 1);
                        List<DraftBoxEntity> temp = manager.listDrafts(
                                adapter.getCount() - dataOffset, pageSize);
                        if (temp != null && temp.size() > 0) {
                            handler.sendMessage(handler.obtainMessage(100, temp));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Stops event delivery, allows a fresh load on the next attach and visible hint, and lets the
     * adapter's image loader release what it holds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEvents();
        loadStarted = false;
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Sends the cancel and delete button ids to the same methods that events 29 and 28 reach.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                cancelSelection();
                break;
            case R.id.btn_delete:
                deleteSelected();
                break;

            default:
                break;
        }
    }

    /**
     * Clears isSelect on every selected entity, empties the selection, leaves select mode and
     * redraws, showing the empty state when no rows remain. Event 25 is posted in all cases, even
     * when not in select mode.
     */
    public void cancelSelection() {
        if (selectMode) {
            Iterator<DraftBoxEntity> it = selectedItems.iterator();

            while (it.hasNext()) {
                it.next().isSelect = 0;
            }

            selectedItems.clear();
            selectMode = false;
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0) {
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        EventCenter.getInstance().post(25, null);
    }

    /**
     * After confirmation, removes every selected entity from the shared list, rebinds it, clears
     * the rename state, deletes the stored drafts in the background and leaves select mode. Uses
     * activity both as the dialog context and for its strings.
     */
    public void deleteSelected() {
        DialogUtils.showTipDialog(activity,
                activity.getString(R.string.sure_delete), activity.getString(R.string.sure_delete_file), false,
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // allItems is the adapter's list, so removing from it removes the rows;
                        // setItems then rebinds the same list and notifies.
                        for (DraftBoxEntity item : selectedItems) {
                            allItems.remove(item);

                        }
                        adapter.setItems(allItems);
                        pendingName = "";
                        renamePosition = -1;

                        // A copy is passed because cancelSelection below empties selectedItems
                        // while the worker thread still needs the entries.
                        List<DraftBoxEntity> deletedList = new ArrayList<DraftBoxEntity>();
                        deletedList.addAll(selectedItems);
                        deleteDrafts(deletedList);
                        // Sets MainActivity's static selection flag and clears its load type after
                        // a batch deletion.
                        MainActivity.mediaSelectionFlag = true;
                        MainActivity.loadType = "";
                        cancelSelection();
                    }
                });

    }

    /**
     * List adapter over one list that setItems also makes the fragment's allItems, so fragment
     * code indexes it directly. Row ids are the positions themselves, and row views are reused
     * through DraftViewHolder.
     */
    public class DraftAdapter extends BaseAdapter {

        private final Context context;
        public ImageLoader imageLoader;
        private List<DraftBoxEntity> items;
        private LayoutInflater inflater;
        private int offset = 0;
        public int selectedPosition = -1;

        public DraftAdapter(Context context) {
            this.context = context;
            // One image loader per adapter, released through release() from onDestroy.
            imageLoader = new ImageLoader(this.context);
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the given list itself rather than a copy and redraws.
         */
        public void setItems(List<DraftBoxEntity> items) {
            allItems = items;
            this.items = items;
            this.notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return this.items != null ? this.items.size() : 0;
        }

        /**
         * Does not notify; the handler calls notifyDataSetChanged right after.
         */
        public void appendItems(List<DraftBoxEntity> newItems) {
            this.items.addAll(newItems);
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        /**
         * Positions at or beyond the list size are ignored, so a stale index after earlier
         * removals does nothing.
         */
        public void removeItem(int position) {
            if (position < items.size()) {
                items.remove(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * On first use, builds the holder, attaches the click listeners once and tags each
         * clickable child with its position. A reused view only gets new position tags. It then
         * binds thumbnail, date, title and duration, laid out one way for named drafts and another
         * for unnamed ones, and finally the selection overlay.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DraftViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.mystudio_listview_item_new, null);
                holder = new DraftViewHolder();
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll_my_studo);
                holder.selectOverlay = (LinearLayout) convertView.findViewById(R.id.selectBackView);
                holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_thumb);
                holder.thumbView.setOnClickListener(new ThumbClickListener());
                // The Integer tag is how the thumbnail, more and share listeners find their row,
                // because the listener objects themselves are not row-specific.
                holder.thumbView.setTag(Integer.valueOf(position));
                holder.stateIconView = (ImageView) convertView.findViewById(R.id.iv_state_icon);
                holder.stateIconView.setOnClickListener(new ThumbClickListener());
                holder.stateIconView.setTag(Integer.valueOf(position));
                holder.stateIconView.setBackgroundResource(R.drawable.my_studio_edit_icon);
                holder.moreButton = (RelativeLayout) convertView.findViewById(R.id.rl_more_menu);
                holder.moreButton.setOnClickListener(new MoreClickListener());
                holder.moreButton.setTag(Integer.valueOf(position));
                holder.shareButton = (RelativeLayout) convertView.findViewById(R.id.rl_share);
                holder.shareButton.setTag(Integer.valueOf(position));
                holder.shareButton.setOnClickListener(new ShareClickListener());
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.emptyView = convertView.findViewById(R.id.view_empty);
                holder.durationLayout = (RelativeLayout) convertView.findViewById(R.id.rl_duration);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.durationIcon = (ImageView) convertView.findViewById(R.id.tv_duration_icon);
                holder.durationText = (TextView) convertView.findViewById(R.id.tv_duration);
                holder.adFrame = (FrameLayout) convertView.findViewById(R.id.fl_ad);
                holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
                holder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover);
                holder.adNameText = (TextView) convertView.findViewById(R.id.tv_ad_name);
                holder.adPaperText = (TextView) convertView.findViewById(R.id.tv_ad_paper);
                convertView.setTag(holder);
            } else {
                holder = (DraftViewHolder) convertView.getTag();
                //reset the position index, notifyDataSetChanged issue.
                holder.thumbView.setTag(Integer.valueOf(position));
                holder.stateIconView.setTag(Integer.valueOf(position));
                holder.moreButton.setTag(Integer.valueOf(position));
                holder.shareButton.setTag(Integer.valueOf(position));
            }

            DraftBoxEntity entry = items.get(position);

            if (entry != null) {
                holder.itemLayout.setVisibility(View.VISIBLE);
                // Draft rows never show the ad area; the ad views are looked up but only this
                // frame is touched.
                holder.adFrame.setVisibility(View.GONE);
                String thumbPath = entry.showPicPath;
                imageLoader.displayImage(thumbPath, holder.thumbView, "hsview_big");
                // showTime is read as epoch milliseconds and formatted as month/day/year and
                // hours:minutes with the default locale.
                holder.timeText.setText(new SimpleDateFormat("MM/dd/yyyy   HH:mm").format(new Date(entry.showTime)));
                holder.titleText.setText(entry.drafName);
                // A draft with isShowName 1 shows its title and spacer, with 12 sp time and
                // duration text and the with-title margins; otherwise the title is hidden and 14
                // sp text with the no-title margins is used.
                if (entry.isShowName == 1) {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.emptyView.setVisibility(View.VISIBLE);
                    holder.timeText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
                    holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    // New layout params are built on every bind, because a reused view may still
                    // carry the params of the other mode.
                    LayoutParams timeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    timeLayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_time);
                    timeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    timeLayoutParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_with_title), 0, 0);
                    holder.durationLayout.setLayoutParams(timeLayoutParams);

                    holder.durationIcon.setImageResource(R.drawable.my_studio_time_icon);
                    LayoutParams tvDurationParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    tvDurationParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
                    tvDurationParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    tvDurationParams.setMargins((int) (context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_with_title)), 0, 0, 0);
                    holder.durationText.setLayoutParams(tvDurationParams);
                    holder.durationText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
                    holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                    holder.emptyView.setVisibility(View.GONE);
                    holder.timeText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
                    holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    LayoutParams durationlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    durationlayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_time);
                    durationlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    durationlayoutParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_no_title), 0, 0);
                    holder.durationLayout.setLayoutParams(durationlayoutParams);

                    holder.durationIcon.setImageResource(R.drawable.my_studio_time_icon_no_title);
                    LayoutParams tvDurationParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    tvDurationParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
                    tvDurationParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    tvDurationParams.setMargins((int) (context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_no_title)), 0, 0, 0);
                    holder.durationText.setLayoutParams(tvDurationParams);
                    holder.durationText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
                    holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }

                // A duration of 0 hides the duration row; any other value is formatted by
                // SystemUtility as minutes and seconds.
                if (entry.drafDuration == 0) {
                    holder.durationLayout.setVisibility(View.GONE);
                } else {
                    holder.durationLayout.setVisibility(View.VISIBLE);
                    holder.durationText.setText(SystemUtility.getTimeMinSecFormt(entry.drafDuration));
                }
            }

            // Reset first because a reused view may still show another row's overlay; it is shown
            // again only in select mode for entities whose isSelect is 1.
            holder.selectOverlay.setVisibility(View.GONE);

            if (selectMode) {
                if (entry.isSelect == 1) {
                    holder.selectOverlay.setVisibility(View.VISIBLE);
                } else {
                    holder.selectOverlay.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Only releases the loader if one was created.
         */
        public void release() {
            if (imageLoader != null)
                imageLoader.release();
        }
        
        /**
         * Caches the child views of one row so reuse skips the lookups; also holds the views whose
         * tags carry the row position.
         */
        class DraftViewHolder {
            public RelativeLayout itemLayout;
            public LinearLayout selectOverlay;
            public ImageView thumbView;
            public ImageView stateIconView;
            public RelativeLayout moreButton;
            public RelativeLayout shareButton;
            public TextView titleText;
            public View emptyView;
            public RelativeLayout durationLayout;
            public TextView timeText;
            public ImageView durationIcon;
            public TextView durationText;
            public FrameLayout adFrame;
            public RelativeLayout adLayout;
            public ImageView adCover;
            public TextView adNameText;
            public TextView adPaperText;
        }

        /**
         * Records the click, then opens the popup menu anchored to the button, whose tag gives the
         * row for the menu actions.
         */
        public class MoreClickListener implements OnClickListener {

            @Override
            public void onClick(View moreButton) {
                LogUtil.trackEvent("cxs", context, "CLICK_MYDRAFT_PAGE_MORE_BUTTON");
                showMoreMenu(moreButton);
            }
        }

        /**
         * Resolves the row from the tag, loads and sanitizes the draft file, stops with a tip when
         * there is no project database, and copies the list entity's name fields onto the loaded
         * data. It then marks the database as a draft, moves old-format positions into place,
         * works out the export name and opens ShareActivity with tag 3, export type "4" and the
         * database.
         */
        class ShareClickListener implements OnClickListener {

            @Override
            public void onClick(View v) {
                LogUtil.trackEvent("cxs", context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
                int index = (Integer) v.getTag();
                DraftBoxEntity entry = null;
                if (adapter.getCount() > index) {
                    entry = (DraftBoxEntity) adapter.getItem(index);
                } else if (items.size() > index) {
                    entry = items.get(index);
                }
                DraftBoxManager manager = VideoEditorApplication.getInstance().getDraftBoxManager();
                manager.setDraftEntity(entry);
                DraftBoxEntity draftData = null;
                if (entry != null) {
                    draftData = manager.sanitizeDraft(manager.loadDraft(entry.filePath));
                }
                // A missing file or project database shows a tip dialog that closes on any key,
                // and nothing is opened.
                if (draftData == null || draftData.getProjectDatabase() == null) {
                    DialogUtils.showTipDialogWithKey(context, getString(R.string.draftbox_is_null_tip_revert), new OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            dialogInterface.dismiss();
                            return false;
                        }
                    });
                    return;
                }
                // The rename dialog edits the list entity in place and writes it to storage later,
                // so its name fields override the ones read from the file.
                if (entry != null) {
                    draftData.drafName = entry.drafName;
                    draftData.drafDuration = entry.drafDuration;
                    draftData.isShowName = entry.isShowName;
                    draftData.ordinal = entry.ordinal;
                    draftData.ordinalName = entry.ordinalName;
                }

                MediaDatabase db = draftData.getProjectDatabase();
                if (db == null) {
                    return;
                }
                db.isDraft = true;
                // For drafts with versionCode 0, each text or sticker whose stored config x is
                // non-zero has its config position and size moved into the live fields and the
                // config fields zeroed, so the move happens once. The test looks only at the x
                // value.
                if (draftData.versionCode == 0) {
                    for (TextEntity textEntity : db.getTextList()) {
                        if (textEntity.config_offset_x != 0) {
                            textEntity.offset_x = textEntity.config_offset_x;
                            textEntity.offset_y = textEntity.config_offset_y;
                            textEntity.size = textEntity.config_size;
                            textEntity.config_offset_x = 0;
                            textEntity.config_offset_y = 0;
                            textEntity.config_size = 0;
                        }
                    }
                    for (FxStickerEntity fxStickerEntity : db.getStickerList()) {
                        if (fxStickerEntity.configStickerPosX != 0) {
                            fxStickerEntity.stickerPosX = fxStickerEntity.configStickerPosX;
                            fxStickerEntity.stickerPosY = fxStickerEntity.configStickerPosY;
                            fxStickerEntity.stickerWidth = fxStickerEntity.configStickerWidth;
                            fxStickerEntity.stickerHeight = fxStickerEntity.configStickerHeight;
                            fxStickerEntity.configStickerPosX = 0;
                            fxStickerEntity.configStickerPosY = 0;
                            fxStickerEntity.configStickerWidth = 0;
                            fxStickerEntity.configStickerHeight = 0;
                        }
                    }
                    for (FxStickerEntity fxStickerEntity : db.getDrawStickerList()) {
                        if (fxStickerEntity.configStickerPosX != 0) {
                            fxStickerEntity.stickerPosX = fxStickerEntity.configStickerPosX;
                            fxStickerEntity.stickerPosY = fxStickerEntity.configStickerPosY;
                            fxStickerEntity.stickerWidth = fxStickerEntity.configStickerWidth;
                            fxStickerEntity.stickerHeight = fxStickerEntity.configStickerHeight;
                            fxStickerEntity.configStickerPosX = 0;
                            fxStickerEntity.configStickerPosY = 0;
                            fxStickerEntity.configStickerWidth = 0;
                            fxStickerEntity.configStickerHeight = 0;
                        }
                    }
                }
                // For a named draft, the name starts as the draft's own. If an exported video
                // already uses it, the video's name gets the next suffix: ordinal 0 gives
                // "name(1)" with renameOrdinal 1, ordinal 2 gives "name(3)" with renameOrdinal 3.
                if (items.get(index).isShowName == 1) {
                    VideoManager videoManager = new VideoManager(context);
                    pendingName = draftData.drafName;
                    VideoItem tempVideoItem = videoManager.findVideoByNewName(pendingName);
                    if (tempVideoItem != null) {
                        String name = tempVideoItem.newName;
                        int ordinal = tempVideoItem.ordinal;
                        if (ordinal == 0) {
                            pendingName = name + "(1)";
                            renameOrdinal = 1;
                        } else {
                            pendingName = name + "(" + (ordinal + 1) + ")";
                            renameOrdinal = ordinal + 1;
                        }
                    }
                }

                Intent intent = new Intent();
                intent.setClass(context, ShareActivity.class);
                intent.putExtra("tag", 3);
                intent.putExtra("serializableImgData", db);
                intent.putExtra("exporttype", "4");
                // The name goes out only when it belongs to this row or to no row; e.g. after
                // renaming row 2, sharing row 4 sends "" as the name.
                if(renamePosition == index || renamePosition == -1){
                    intent.putExtra("name",pendingName);
                }else{
                    intent.putExtra("name", "");
                }
                intent.putExtra("ordinal", renameOrdinal);
                // Resets the application-wide share state to 0 before the share screen opens.
                VideoEditorApplication.shareState = 0;
                startActivity(intent);
            }
        }

        /**
         * Builds a popup with ids 1 copy, 2 delete and 3 rename, ordered in that sequence, stores
         * it in the fragment's moreMenu and shows it; each action reads the row from the anchor's
         * tag.
         */
        private void showMoreMenu(final View moreButton) {
            moreMenu = new PopupMenu(context, moreButton, Gravity.TOP | Gravity.RIGHT);
            Menu menu = moreMenu.getMenu();
            menu.add(0, 1, 0, context.getResources().getString(R.string.editor_clip_copy));
            menu.add(0, 2, 1, context.getResources().getString(R.string.delete));
            menu.add(0, 3, 2, context.getResources().getString(R.string.rename));

            moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case 2:
                            LogUtil.trackEvent("cxs", context, "CLICK_MYDRAFT_PAGE_MORE_DELETE");
                            int index2 = (Integer) ((RelativeLayout) moreButton).getTag();

                            // The tag is checked against the current count, since rows may have
                            // been removed after the menu's row was bound.
                            if (index2 <= adapter.getCount() - 1) {
                                Object item2 = adapter.getItem(index2);
                                if (item2 != null) {
                                    DraftBoxEntity entry = (DraftBoxEntity) item2;
                                    confirmDelete(activity, index2, entry);
                                }
                            }
                            break;

                        case 1:
                            JSONObject jsonParam = new JSONObject();

                            LogUtil.trackEvent("cxs", context, "CLICK_MYDRAFT_PAGE_MORE_COPY");
                            int index = (Integer) ((RelativeLayout) moreButton).getTag();
                            // Copy: loads and sanitizes the source draft, creates a new current
                            // draft from its preview database, names it, saves it, then clears the
                            // current draft and puts the copy at the top of the list. A source
                            // with no project database shows the tip dialog instead.
                            if (index <= adapter.getCount() - 1) {
                                Object item2 = adapter.getItem(index);
                                if (item2 != null) {
                                    DraftBoxManager draftManager = VideoEditorApplication.getInstance().getDraftBoxManager();
                                    DraftBoxEntity oldData = null;
                                    DraftBoxEntity entry = (DraftBoxEntity) item2;
                                    if (entry != null) {
                                        oldData = draftManager.loadDraft(entry.filePath);
                                        oldData = draftManager.sanitizeDraft(oldData);
                                    }
                                    if (entry != null && oldData != null && oldData.getProjectDatabase() != null) {
                                        draftManager.clearCurrentDraft();
                                        draftManager.createDraftDefault(oldData.previewProjectDatabase);
                                        DraftBoxEntity current = draftManager.getCurrentDraft();
                                        DraftBoxEntity oldEntity = null;
                                        // The base name is ordinalName when set, otherwise
                                        // drafName. If a stored draft has that name, the copy
                                        // takes its ordinal + 1: e.g. copying "Trip" with ordinal
                                        // 0 finds "Trip", giving ordinal 1, ordinalName "Trip" and
                                        // name "Trip(1)".
                                        String oldName2 = TextUtils.isEmpty(entry.ordinalName) ? entry.drafName : entry.ordinalName;
                                        oldEntity = draftManager.findDraftByName(oldName2);
                                        if (oldEntity != null) {
                                            current.ordinal = oldEntity.ordinal + 1;
                                            if (TextUtils.isEmpty(oldEntity.ordinalName)) {
                                                current.ordinalName = oldEntity.drafName;
                                            } else {
                                                current.ordinalName = oldEntity.ordinalName;
                                            }
                                            current.drafName = current.ordinalName + "(" + (current.ordinal) + ")";
                                        } else {
                                            current.ordinal = entry.ordinal + 1;
                                            current.drafName = entry.drafName + "(" + (current.ordinal) + ")";
                                            current.ordinalName = entry.drafName;
                                        }
                                        current.isShowName = entry.isShowName;
                                        // The preview database is cleared before the record is
                                        // saved, and the current draft is cleared after, so the
                                        // next draft created starts empty.
                                        current.previewProjectDatabase = null;
                                        draftManager.updateDraftRecord(current);
                                        draftManager.clearCurrentDraft();
                                        // Inserted at index 0 of the shared list without changing
                                        // pageCount; later offsets come from the row count.
                                        items.add(0, current);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        DialogUtils.showTipDialogWithKey(context, getString(R.string.draftbox_is_null_tip_revert), new OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                                dialogInterface.dismiss();
                                                return false;
                                            }
                                        });
                                    }
                                }
                            }
                            break;
                        case 3:
                            LogUtil.trackEvent("cxs", context, "CLICK_MYDRAFT_PAGE_MORE_RENAME");
                            int position = (Integer) ((RelativeLayout) moreButton).getTag();
                            showRenameDialog(context, position, adapter);
                            break;

                        default:
                            break;
                    }
                    return false;
                }
            });

            moreMenu.show();
        }

        /**
         * Opens an input dialog for the draft at position, provided it is still in range. The
         * dialog gets an empty initial text for names starting "AutoDraft"; the edit box is then
         * filled with the stored name, all of it selected, and the soft keyboard is toggled 200 ms
         * later, after the dialog is up.
         */
        public void showRenameDialog(final Context context, final int position, final DraftAdapter adapter) {
            if (position < adapter.getCount()) {
                Object object = adapter.getItem(position);
                if (object != null) {
                    // 显示已经存在的名字
                    final DraftBoxEntity entity = (DraftBoxEntity) object;
                    String temp = entity.drafName;
                    if (temp != null) {
                        if (temp.startsWith("AutoDraft")) {
                            temp = "";
                        }
                    }

                    final Dialog dialog = DialogUtils.showInputWithTitleDialog(context,
                            context.getString(R.string.rename_dialog_title),
                            temp, null, null);
                    final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
                    editText.setText(entity.drafName);  // show the exiting name
                    editText.selectAll();

                    editText.requestFocus();
                    editText.setFocusable(true);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager m = (InputMethodManager) DraftAdapter.this.context.getSystemService(
                                    Activity.INPUT_METHOD_SERVICE);
                            // toggle the soft keyboard
                            m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                        }
                    }, 200);

                    Button confirmButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
                    confirmButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String newName = editText.getText().toString();
                            if (!TextUtils.isEmpty(newName)) {
                                if (StringUtils.containsSpecialSymbols(newName)) {
                                    ToastUtil.show(DraftAdapter.this.context.getResources().getString(
                                            R.string.special_symbols_not_supported));
                                } else if (!newName.equals(entity.drafName)) {
                                    DraftBoxManager manager = VideoEditorApplication.getInstance().getDraftBoxManager();
                                    VideoManager videoManager = new VideoManager(DraftAdapter.this.context);
                                    if (manager.findDraftByPath(newName) == null
                                            && videoManager.findVideoByNewName(newName) == null) {
                                        if (entity == null) {
                                            return;
                                        }

                                        // Applied in place on the list entity: the name is shown,
                                        // the suffix ordinal is reset to 0, and the name becomes
                                        // the base for later copies. pendingName and
                                        // renamePosition tie this name to the row for the next
                                        // open or share.
                                        entity.drafName = newName;
                                        entity.isShowName = 1;
                                        entity.ordinal = 0;
                                        entity.ordinalName = newName;
                                        pendingName = newName;
                                        renamePosition = position;
                                        // Writes the edited entity to storage on a worker thread
                                        // and redraws the list.
                                        deleteDraftFile(entity);
                                    } else {
                                        ToastUtil.show(DraftAdapter.this.context.getResources().getString(
                                                R.string.rename_used_before));
                                    }
                                }
                            } else {
                                ToastUtil.show(DraftAdapter.this.context.getResources().getString(
                                        R.string.rename_no_text));
                            }
                            dialog.dismiss();
                        }
                    });

                }
            }
        }

        /**
         * Same lookup, override and migration steps as ShareClickListener, plus a check on the 3D
         * theme. It opens EditorActivity with the draft as a Serializable, the name rules, the
         * ordinal and DraftBoxManager's static missing-clips flag, then finishes the host
         * activity.
         */
        public class ThumbClickListener implements OnClickListener {
            @Override
            public void onClick(View v) {
                int index = (Integer) ((ImageView) v).getTag();
                DraftBoxEntity entry = null;
                if (adapter.getCount() > index) {
                    entry = (DraftBoxEntity) adapter.getItem(index);
                } else if (items.size() > index) {
                    entry = items.get(index);
                }
                DraftBoxManager manager = VideoEditorApplication.getInstance().getDraftBoxManager();
                DraftBoxEntity draftData = null;
                if (entry != null) {
                    draftData = manager.sanitizeDraft(manager.loadDraft(entry.filePath));
                }
                if (draftData == null || draftData.getProjectDatabase() == null) {
                    DialogUtils.showTipDialogWithKey(context, getString(R.string.draftbox_is_null_tip_revert), new OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            dialogInterface.dismiss();
                            return false;
                        }
                    });
                    return;
                }
                if (entry != null) {
                    draftData.drafName = entry.drafName;
                    draftData.drafDuration = entry.drafDuration;
                    draftData.isShowName = entry.isShowName;
                    draftData.ordinal = entry.ordinal;
                    draftData.ordinalName = entry.ordinalName;
                }

                MediaDatabase db = draftData.getProjectDatabase();
                if (db == null) {
                    return;
                }

                // A theme with id above 1 whose folder lacks config.json is dropped and
                // reinitialized. The path is joined directly to the file name, so u3dThemePath
                // must end with a separator.
                if(db.getFxThemeU3DEntity() != null && db.getFxThemeU3DEntity().fxThemeId>1 && !TextUtils.isEmpty(db.getFxThemeU3DEntity().u3dThemePath)){
                    File unzipFile = new File(db.getFxThemeU3DEntity().u3dThemePath + "config.json");
                    if (!unzipFile.exists()) {
                        db.setThemeU3dEntity(null);
                        db.initThemeU3D(null,true,false,false);
                    }
                }
                db.isDraft = true;

                if (draftData.versionCode == 0) {
                    for (TextEntity textEntity : db.getTextList()) {
                        if (textEntity.config_offset_x != 0) {
                            textEntity.offset_x = textEntity.config_offset_x;
                            textEntity.offset_y = textEntity.config_offset_y;
                            textEntity.size = textEntity.config_size;
                            textEntity.config_offset_x = 0;
                            textEntity.config_offset_y = 0;
                            textEntity.config_size = 0;
                        }
                    }
                    for (FxStickerEntity fxStickerEntity : db.getStickerList()) {
                        if (fxStickerEntity.configStickerPosX != 0) {
                            fxStickerEntity.stickerPosX = fxStickerEntity.configStickerPosX;
                            fxStickerEntity.stickerPosY = fxStickerEntity.configStickerPosY;
                            fxStickerEntity.stickerWidth = fxStickerEntity.configStickerWidth;
                            fxStickerEntity.stickerHeight = fxStickerEntity.configStickerHeight;
                            fxStickerEntity.configStickerPosX = 0;
                            fxStickerEntity.configStickerPosY = 0;
                            fxStickerEntity.configStickerWidth = 0;
                            fxStickerEntity.configStickerHeight = 0;
                        }
                    }
                    for (FxStickerEntity fxStickerEntity : db.getDrawStickerList()) {
                        if (fxStickerEntity.configStickerPosX != 0) {
                            fxStickerEntity.stickerPosX = fxStickerEntity.configStickerPosX;
                            fxStickerEntity.stickerPosY = fxStickerEntity.configStickerPosY;
                            fxStickerEntity.stickerWidth = fxStickerEntity.configStickerWidth;
                            fxStickerEntity.stickerHeight = fxStickerEntity.configStickerHeight;
                            fxStickerEntity.configStickerPosX = 0;
                            fxStickerEntity.configStickerPosY = 0;
                            fxStickerEntity.configStickerWidth = 0;
                            fxStickerEntity.configStickerHeight = 0;
                        }
                    }
                }
                if (items.get(index).isShowName == 1) {
                    VideoManager videoManager = new VideoManager(context);
                    pendingName = draftData.drafName;
                    VideoItem tempVideoItem = videoManager.findVideoByNewName(pendingName);
                    if (tempVideoItem != null) {
                        String name = tempVideoItem.newName;
                        int ordinal = tempVideoItem.ordinal;
                        if (ordinal == 0) {
                            pendingName = name + "(1)";
                            renameOrdinal = 1;
                        } else {
                            pendingName = name + "(" + (ordinal + 1) + ")";
                            renameOrdinal = ordinal + 1;
                        }
                    }
                }

                Intent intent = new Intent(activity, EditorActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("draftboxentity", draftData);
                intent.putExtras(bundle);
                intent.putExtra("selected", 0);
                intent.putExtra("isone_clip", "false");
                if(renamePosition == index || renamePosition == -1){
                    intent.putExtra("name",pendingName);
                }else{
                    intent.putExtra("name", "");
                }
                intent.putExtra("ordinal", renameOrdinal);
                intent.putExtra("isClipDel", DraftBoxManager.isMissingClips);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }


    /**
     * Loads the next page when the last item comes into view, as long as more pages exist and no
     * other load is running.
     */
    private final class ScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {

            if (pageCount > 1
                    && listView.getLastVisiblePosition() + 1 == totalItemCount
                    && totalItemCount - dataOffset > 0) {
                // Pages already loaded are ceil(rows / pageSize), and the next one must not exceed
                // pageCount. E.g. with pageSize 10 and pageCount 3, 20 rows lead to page 3 and a
                // read from offset 20, while 25 rows lead to page 4, which returns.
                int pageNumber = (totalItemCount - dataOffset) % pageSize == 0 ? (totalItemCount - dataOffset)
                        / pageSize : (totalItemCount - dataOffset) / pageSize + 1;
                pageNumber += 1;
                if (pageNumber > pageCount) {
                    return;
                }

                if (canLoadMore) {
                    // Cleared before the thread starts, so the repeated onScroll calls of a fling
                    // start only one load. If listDrafts throws, no message is sent and the flag
                    // stays false, so no further pages load.
                    canLoadMore = false;
                    listView.addFooterView(footerView);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DraftBoxManager manager = VideoEditorApplication.getInstance().getDraftBoxManager();
                                List<DraftBoxEntity> temp = manager.listDrafts(
                                        totalItemCount - dataOffset, pageSize);
                                handler.sendMessage(handler.obtainMessage(100, temp));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Event listener
     */
    private class DraftEventListener implements EventListener {

        @Override
        public void onEvent(Event event) {
            switch (event.getType()) {
                case 28:
                    deleteSelected();
                    break;
                case 29:
                    cancelSelection();
                    break;
                default:
                    break;
            }
        }
    }
}
