/*
 * Binds a list of saved video records to list rows, showing a thumbnail, the formatted creation
 * time, the duration and optionally the title, and wires each row's controls to play, delete,
 * inspect or share the file. getView stores each row's path and position as view tags under
 * resource-id keys, and the inner click listeners read those tags back to act on videoList and the
 * VideoManager store together. Sharing takes two steps: a share click records the path in
 * sharePath and the filtered targets in shareResolveInfos, then the grid dialog's pick passes the
 * chosen target to shareVideo, which reads sharePath. Deleting goes through a confirm dialog that
 * removes the record, the file and the row, then refreshes the page count and rescans the path.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.database2.ImageLoader;
import com.syvirel.lyricalvideomaker.fileio.MediaScanner;
import com.syvirel.lyricalvideomaker.material.MyVideosFragment;
import com.syvirel.lyricalvideomaker.slideshow.activity.MainActivity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.GridItemListener;
import com.syvirel.lyricalvideomaker.tool.GridSelectDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.ToolItem;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.obsavel.videoeditor.activity.Tools;
import hl.productor.fxlib.FxHelper;
import org.dradelor.videoeditor.video.VideoItem;
import org.dradelor.videoeditor.video.VideoManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter keeps the caller's list object itself, so removals made here change that same list.
 */
public class MyStudioVideosAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    private List<VideoItem> videoList;
    public ImageLoader imageLoader;
    MyVideosFragment listManager;
    /**
     * Boxed flag that getView unboxes, so it must hold a non-null value before any row is bound.
     */
    private Boolean selectMode;
    private VideoManager videoDao;
    private PopupMenu popupMenu;
    /**
     * Path of the row whose share control was clicked last; ShareClickListener writes it and
     * shareVideo reads it later, so a share pick uses the most recent click.
     */
    private String sharePath;
    private String emptyText = "";
    public enum ShareMode{ ClientShare, Normal;}
    private ShareMode shareMode;
    /**
     * Set by queryShareTargets, not the constructor; the share loop's icon and label loading
     * relies on that call having run first.
     */
    private PackageManager packageManager;
    /**
     * Targets offered in the last share dialog, in grid order, so a grid position indexes straight
     * into this list.
     */
    private ArrayList<ResolveInfo> shareResolveInfos;

    /**
     * Only stores its arguments and builds an ImageLoader; the package manager and the share state
     * stay unset until the first share click.
     */
    public MyStudioVideosAdapter(Context context, List<VideoItem> videoList, MyVideosFragment listManager, ShareMode shareMode, Boolean selectMode, VideoManager videoDao) {
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
        this.videoList = videoList;
        this.context = context;
        this.listManager = listManager;
        this.selectMode = selectMode;
        this.shareMode = shareMode;
        this.videoDao = videoDao;
    }

    public void setSelectMode(Boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Swaps the backing list and redraws; setVideoList below swaps without notifying, so its
     * caller must call notifyDataSetChanged itself.
     */
    public void updateVideoList(List<VideoItem> videoList) {
        this.videoList = videoList;
        this.notifyDataSetChanged();
    }

    public void setVideoList(List<VideoItem> videoList) {
        this.videoList = videoList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, while getItem and getView index the list directly and
        // need it to be set.
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public Object getItem(int index) {
        return videoList.get(index);
    }

    /**
     * Out-of-range indices, e.g. 5 on a list of 5 items, are ignored rather than throwing.
     */
    public void removeVideo(int index) {
        if (index >= 0 && index < videoList.size()) {
            videoList.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0; rows are instead identified by the position stored in their view
        // tags.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        final VideoItem videoItem = videoList.get(position);

        String path = videoItem.filePath;
        String title = FileUtils.getDisplayName(videoItem.videoName);
        long createTime = videoItem.showTime;
        String size = videoItem.fileSize;
        int isAD = videoItem.adType;
        int isSelected = videoItem.isSelect;
        String duration = videoItem.videoDuration;
        int isShowName=videoItem.isShowName;
        // A new row looks up each child once, sets tags and listeners, and keeps the views in a
        // ViewHolder stored as the row's own tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mystudio_listview_item_new, null);
            holder = new ViewHolder();
            holder.selectBack = (LinearLayout) convertView.findViewById(R.id.selectBackView);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll_my_studo);
            holder.thumbLayout = (RelativeLayout) convertView.findViewById(R.id.rela_thumb);
            holder.thumbImage = (ImageView) convertView.findViewById(R.id.iv_thumb);
            // The thumbnail and the state icon store the path under the iv_state_icon key and the
            // position under iv_share; VideoClickListener reads exactly these keys.
            holder.thumbImage.setTag(R.id.iv_state_icon, path);
            holder.thumbImage.setTag(R.id.iv_share, position);
            holder.thumbImage.setOnClickListener(new VideoClickListener());
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_state_icon);
            holder.stateIcon.setTag(R.id.iv_state_icon, path);
            holder.stateIcon.setTag(R.id.iv_share, position);
            holder.stateIcon.setOnClickListener(new VideoClickListener());
            holder.moreMenu = (RelativeLayout) convertView.findViewById(R.id.rl_more_menu);
            // The more button stores the path under rl_more_menu, the position under iv_share and
            // the title under tv_title; showMoreMenu reads the first two.
            holder.moreMenu.setTag(R.id.rl_more_menu, path);
            holder.moreMenu.setTag(R.id.iv_share, position);
            holder.moreMenu.setTag(R.id.tv_title, title);
            holder.moreMenu.setOnClickListener(new MoreClickListener());
            holder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.rl_share);
            holder.shareLayout.setVisibility(View.VISIBLE);
            // The share control uses the keys the other way round: path under iv_share and
            // position under iv_state_icon, and ShareClickListener reads the path from iv_share.
            holder.shareLayout.setTag(R.id.iv_share, path);
            holder.shareLayout.setTag(R.id.iv_state_icon, position);
            holder.shareLayout.setOnClickListener(new ShareClickListener());
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.emptyView = convertView.findViewById(R.id.view_empty);
            holder.durationLayout=(RelativeLayout)convertView.findViewById(R.id.rl_duration);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.durationIcon=(ImageView)convertView.findViewById(R.id.tv_duration_icon);
            holder.durationText=(TextView)convertView.findViewById(R.id.tv_duration);
            holder.adFrame = (FrameLayout) convertView.findViewById(R.id.fl_ad);
            holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            holder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover);
            holder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name);
            holder.adPaper = (TextView) convertView.findViewById(R.id.tv_ad_paper);
            convertView.setTag(holder);
        } else if (convertView != null) {
            // A recycled row keeps its listeners and only has its tags rewritten, which works
            // because the listeners read path and position from tags at click time instead of
            // capturing the item.
            holder = (ViewHolder) convertView.getTag();
            holder.thumbLayout = (RelativeLayout) convertView.findViewById(R.id.rela_thumb);
            holder.thumbImage.setTag(R.id.iv_state_icon, path);
            holder.thumbImage.setTag(R.id.iv_share, position);
            holder.stateIcon.setTag(R.id.iv_state_icon, path);
            holder.stateIcon.setTag(R.id.iv_share, position);
            holder.moreMenu.setTag(R.id.rl_more_menu, path);
            holder.moreMenu.setTag(R.id.iv_share, position);
            holder.moreMenu.setTag(R.id.tv_title, title);
            holder.shareLayout.setVisibility(View.VISIBLE);
            holder.shareLayout.setTag(R.id.iv_share, path);
        }

        // Ad views are hidden and the item layout shown on every bind, so a recycled row displays
        // only video content.
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.adFrame.setVisibility(View.GONE);

            imageLoader.displayImage(path, holder.thumbImage, "my_studio_videos");
            //时间格式：日期在前，时间在后
            Date date = new Date(createTime);
            // showTime is read as milliseconds since the epoch and formatted as two-digit month
            // and day, four-digit year, three spaces, then 24-hour hours and minutes in the
            // default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
            holder.timeText.setText(simpleDateFormat.format(date));
            holder.titleText.setText(title);

            //根据isShowName决定是否展示视频标题
            if(1==isShowName){
                // A value of 1 shows the title and the spacer and uses the 12sp with-title style;
                // any other value, including 0, hides both and switches to 14sp with the no-title
                // colors, margins and icon.
                holder.titleText.setVisibility(View.VISIBLE);
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.timeText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
                holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

                //时间的显示
                RelativeLayout.LayoutParams duration_time=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                duration_time.addRule(RelativeLayout.BELOW, R.id.tv_time);
                duration_time.addRule(RelativeLayout.CENTER_VERTICAL);
                duration_time.setMargins(0, (int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_with_title),0,0);
                holder.durationLayout.setLayoutParams(duration_time);

                holder.durationIcon.setImageResource(R.drawable.my_studio_time_icon);

                // Places the duration text to the right of its icon, vertically centered, with
                // this style's left margin.
                RelativeLayout.LayoutParams text_time=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                text_time.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
                text_time.addRule(RelativeLayout.CENTER_VERTICAL);
                text_time.setMargins((int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_with_title),0,0,0);
                holder.durationText.setLayoutParams(text_time);

                holder.durationText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
                holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

            }else{
                holder.titleText.setVisibility(View.GONE);
                holder.emptyView.setVisibility(View.GONE);
                holder.timeText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
                holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                //时间的显示
                RelativeLayout.LayoutParams duration_time=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                duration_time.addRule(RelativeLayout.BELOW, R.id.tv_time);
                duration_time.addRule(RelativeLayout.CENTER_VERTICAL);
                duration_time.setMargins(0, (int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_no_title),0,0);
                holder.durationLayout.setLayoutParams(duration_time);

                holder.durationIcon.setImageResource(R.drawable.my_studio_time_icon_no_title);
                RelativeLayout.LayoutParams text_time=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                text_time.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
                text_time.addRule(RelativeLayout.CENTER_VERTICAL);
                text_time.setMargins((int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_no_title),0,0,0);
                holder.durationText.setLayoutParams(text_time);

                holder.durationText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
                holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            }
            holder.durationText.setText(duration);
            // Hidden first so a recycled row that showed a selected item does not keep the
            // highlight; outside select mode it stays hidden.
            holder.selectBack.setVisibility(View.GONE);

            if (selectMode) {
                // An isSelect of 1 marks the item as selected; any other value leaves the
                // highlight hidden.
                if (isSelected == 1) {
                    holder.selectBack.setVisibility(View.VISIBLE);
                } else {
                    holder.selectBack.setVisibility(View.GONE);
                }
            }

        return convertView;
    }

    /**
     * Builds a fresh popup anchored at the clicked more button on each click, with item id 1 for
     * delete and id 2 for file info; the anchor's tags supply the path and position.
     */
    private void showMoreMenu(final View viewMenu) {
        popupMenu = new PopupMenu(context, viewMenu, Gravity.BOTTOM | Gravity.RIGHT);
        Menu menu = popupMenu.getMenu();
        menu.add(0, 1, Menu.NONE, context.getResources().getString(R.string.delete));
        menu.add(0, 2, 1, context.getResources().getString(R.string.file_info_new));
        // Menu item click
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1: {
                        DebugLog.logInfoWithContext("cxs", context, "CLICK_MYSTUDIO_PAGE_MORE_DELETE");
                        RelativeLayout tempLayout = (RelativeLayout) viewMenu;
                        // Path and position come from the tags getView last wrote on this more
                        // button, so they refer to the row as it was last bound.
                        final String pathMenu = (String) tempLayout.getTag(R.id.rl_more_menu);
                        int Index = (Integer) tempLayout.getTag(R.id.iv_share);
                        confirmDelete(context, Index, pathMenu, MyStudioVideosAdapter.this);
                        break;
                    }
                    case 2: {
                        String ok = context.getString(R.string.ok);
                        String title = context.getString(R.string.file_info_new);
                        RelativeLayout temp = (RelativeLayout) viewMenu;
                        // The dialog body is the localized file-path label followed directly by
                        // the stored path, with no separator added.
                        final String mpath = context.getString(R.string.file_path) + (String) temp.getTag(R.id.rl_more_menu);
                        Dialog dlg = DialogUtils.showInfoDialog(context, title, mpath, true, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }, null);
                        // The OK button text is reset and the cancel button hidden, leaving a
                        // single button; its click listener does nothing.
                        Button btOk = (Button) dlg.findViewById(R.id.bt_dialog_ok);
                        btOk.setText(ok);
                        Button btCancel = (Button) dlg.findViewById(R.id.bt_dialog_cancel);
                        btCancel.setVisibility(View.GONE);
                        break;
                    }
                    default:
                        break;
                }
                // Returning false reports the menu click as not consumed by this listener.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Caches the child views of one row; the ad fields are looked up when the row is created, and
     * getView only ever hides adFrame.
     */
    static class ViewHolder {
        public RelativeLayout itemLayout;
        public RelativeLayout thumbLayout;
        public ImageView thumbImage;
        public ImageView stateIcon;
        public RelativeLayout moreMenu;
        public RelativeLayout shareLayout;
        public TextView titleText;
        public TextView timeText;
        public View emptyView;
        public TextView durationText;
        public RelativeLayout durationLayout;
        public ImageView durationIcon;
        public LinearLayout selectBack;
        public FrameLayout adFrame;
        public RelativeLayout adLayout;
        public ImageView adCover;
        public TextView adName;
        public TextView adPaper;
    }

    class VideoClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {

            // Acts only when both tags are present, so a click on a view with no bound path and
            // position does nothing.
            if (view instanceof ImageView && ((ImageView) view).getTag(R.id.iv_state_icon) != null && ((ImageView) view).getTag(R.id.iv_share) != null) {
                String path = (String) ((ImageView) view).getTag(R.id.iv_state_icon);
                int index = (Integer) ((ImageView) view).getTag(R.id.iv_share);
                File file = new File(path);
                // A file missing from disk counts as deleted: the record leaves the store and the
                // list, the page count refreshes, a toast explains it, and no viewer is launched.
                if (!file.exists()) {
                    ResourceToastHelper.showResId(R.string.the_video_has_been_deleted);
                    // The store removal reads videoList.get(index) before removeVideo drops that
                    // entry; swapping the two calls would remove the next item's record instead.
                    videoDao.removeVideo(videoList.get(index));
                    removeVideo(index);
                    listManager.updatePageCount();
                    notifyDataSetChanged();
                    return;
                }
                // Runs FxHelper.runBeforePlayback on a separate thread and launches the viewer
                // without waiting for it to finish.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FxHelper.runBeforePlayback();
                    }
                }).start();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                String type = "";
                if (Tools.getMediaType(path) == 0) {
                    // 视频类型
                    type = "video/*";
                } else if (Tools.getMediaType(path) == 2) {
                    // 图片类型
                    type = "image/*";
                } else {
                    // 音频类型
                    type = "audio/*";
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 由于FileProvider的特殊性,所以这里使用try catch以免出错
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // getUriForFile throws IllegalArgumentException when the path lies outside the
                    // provider's configured roots; the click then logs the path and returns
                    // without opening anything.
                    try {
                        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
                        intent.setDataAndType(contentUri, type);
                    } catch (IllegalArgumentException e) {
                        DebugLog.logError("MYVIDEO", "IllegalArgumentException file path not add to xml config path:" + path);
                        return;
                    }

                } else {
                    // Before N the raw file URI is passed to the viewer directly.
                    intent.setDataAndType(Uri.fromFile(new File(path)), type);
                }

                context.startActivity(intent);
            }
        }
    }

    class MoreClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            DebugLog.logInfoWithContext("cxs", context, "CLICK_MYSTUDIO_PAGE_MORE_BUTTON");
            showMoreMenu(view);
        }
    }

    /**
     * Records the clicked row's path, lists the share targets and shows them in a grid dialog
     * whose item positions match shareResolveInfos.
     */
    class ShareClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            Log.e("PPPPP", "MyStudioVideosAdapterNew ShareOnClickListener");
            sharePath = (String) view.getTag(R.id.iv_share);
            Log.e("PPPPP","MyStudioVideosAdapterNew mpath:"+sharePath);
            // queryShareTargets also sets packageManager, which loadIcon and loadLabel below need,
            // so it must run before the loop.
            List<ResolveInfo> resolveInfos = queryShareTargets();
            // The cast holds because queryShareTargets builds and returns an ArrayList.
            shareResolveInfos=(ArrayList<ResolveInfo>)resolveInfos;
            ArrayList<ToolItem> dataList = new ArrayList<ToolItem>();
            for (ResolveInfo resolveInfoTemp : resolveInfos) {
                ToolItem toolItem = new ToolItem();
                // Every entry gets type -1; selection is handled by position in onItemClick, while
                // onToolClick does nothing.
                toolItem.type = -1;
                toolItem.icon = resolveInfoTemp.loadIcon(packageManager);
                toolItem.title = (resolveInfoTemp.loadLabel(packageManager));
                dataList.add(toolItem);
            }
            GridSelectDialog gridSelectDialog = new GridSelectDialog(context, dataList, new GridItemListener() {
                @Override
                public void onToolClick(int toolType) {

                }

                @Override
                public void onItemClick(int position) {
                    Log.e("PPPPP", "OnGridDialogClickListener index:" + position);

                    // The grid position indexes shareResolveInfos directly because both were built
                    // in the same order; a later share click replaces both this list and
                    // sharePath.
                    ResolveInfo resolveInfo = shareResolveInfos.get(position);
                    shareVideo(resolveInfo);
                }
            });
            gridSelectDialog.show();
        }
    }

    /**
     * Looks up the media store row whose _data column matches path and builds its content URI;
     * returns null when no row matches, and also after any exception, in which case a share error
     * toast is shown as well.
     */
    public static String getVideoUri(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        String mUriString = null;
        try {
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = {MediaStore.Video.Media._ID};
            String videoName = "_data LIKE ?";
            String[] videNames = { path };
            Cursor cursor = resolver.query(uri, projection, videoName, videNames, null);

            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            DebugLog.logDebug("cxs", "columnIndex=" + columnIndex);

            // With zero rows the result stays null; otherwise the first row's id is appended, so
            // id 42 gives the external video content URI followed by /42.
            if (cursor.getCount() == 0) {
                mUriString = null;
            } else {
                long videoId = cursor.getLong(columnIndex);
                cursor.close();
                // An id of -1 is also treated as no match.
                if (videoId != -1) {
                    mUriString = uri.toString() + "/" + videoId;
                } else {
                    mUriString = null;
                }
                DebugLog.logInfo("cxs", "videoUriStr="+ mUriString);
            }
        } catch (Exception e) {
            ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.share_info_error),-1,Toast.LENGTH_LONG);
            DebugLog.logInfoWithContext("cxs", context,"SHARE_VIA_YOUTUBE_FAIL");
        }

        return mUriString;
    }

    /**
     * Asks the package manager for activities that accept a video ACTION_SEND, then drops the
     * hard-coded package and VideoEditorApplication.excludedSharePackage, keeping the rest in
     * query order.
     */
    private List<ResolveInfo> queryShareTargets() {
        packageManager = context.getPackageManager();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri
                .fromFile(new File("")));
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        ArrayList<ResolveInfo> showResInfos = new ArrayList<ResolveInfo>();
        Iterator<ResolveInfo> iterator = resInfos.iterator();
        int iterSize = 0;
        // The index and the iterator advance in step, and the loop stops early if the iterator
        // runs out first.
        for (iterSize = 0; iterSize < resInfos.size(); iterSize++) {
            if (iterator.hasNext()) {
                ResolveInfo resInfoTemp = iterator.next();
                if (resInfoTemp.activityInfo.packageName.equals("com.google.android.youtube") || resInfoTemp.activityInfo.packageName.equals(VideoEditorApplication.excludedSharePackage)) {
                    //这些应用不需要添加到分享列表中
                } else {
                    if (resInfos.get(iterSize).activityInfo.packageName.equals(resInfoTemp.activityInfo.packageName)) {
                        showResInfos.add(resInfoTemp);
                    }
                }

            } else {
                break;
            }
        }
        return showResInfos;
    }

    /**
     * Sends the file at sharePath to the chosen target, so a share click must have set sharePath
     * first; any Throwable, including a target activity that cannot be started, is caught and only
     * printed.
     */
    public void shareVideo(ResolveInfo resolveInfo) {
        DebugLog.logInfo("cxs", "ES_RESULT_SHARE_VIDEO_ONCLICK");
        Intent shareIntent = null;
        try {
            Uri uri = Uri.fromFile(new File(sharePath));
            if (!resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                DebugLog.logDebug("shareDefault", "packageName" + resolveInfo.activityInfo.packageName + "name" + resolveInfo.activityInfo.name);
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                shareIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                context.startActivity(shareIntent);
            } else {
                // For that package the file is first registered with the media store, so that a
                // content URI is sent instead of a file path.
                ContentValues content = new ContentValues(4);
                // DATE_ADDED is stored in seconds, so milliseconds are divided by 1000; e.g.
                // 12345678 ms becomes 12345.
                content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                        System.currentTimeMillis() / 1000);
                content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                DebugLog.logInfo("cxs", "share path = " + sharePath);
                content.put(MediaStore.Video.VideoColumns.DATA, sharePath);
                ContentResolver resolver = context.getContentResolver();
                Uri videoUri = resolver.insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                // A null insert result falls back to looking up an existing row through
                // getVideoUri; if that also returns null the user sees an error toast and nothing
                // is sent.
                if (videoUri == null) {
                    String videoUriStr = getVideoUri(context, sharePath);
                    if (videoUriStr == null) {
                        ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.share_info_error),-1,Toast.LENGTH_LONG);
                        DebugLog.logInfo("cxs","SHARE_VIA_YOUTUBE_FAIL");
                        return;
                    }
                    videoUri = Uri.parse(videoUriStr);
                }

                // The target component is built from the application's package name plus the
                // activity class name.
                ActivityInfo serviceInfo = resolveInfo.activityInfo;
                ComponentName comp = new ComponentName(
                        serviceInfo.applicationInfo.packageName,
                        serviceInfo.name);

                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.setComponent(comp);
                shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, videoUri);
                context.startActivity(shareIntent);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is deleted until the dialog is confirmed; then the record, the file and the list
     * entry are removed, the page count is updated and the path is rescanned.
     */
    public void confirmDelete(final Context context, final int position, final String path, final MyStudioVideosAdapter adapter) {
        DialogUtils.showConfirmDialog(context, context.getString(R.string.sure_delete), context.getString(R.string.sure_delete_file), false, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This lookup must come before adapter.removeVideo, which shifts the later items
                // down and would change what this position points at.
                videoDao.removeVideo(videoList.get(position));
                FileUtils.deleteFile(path);
                adapter.removeVideo(position);
                listManager.updatePageCount();
                new MediaScanner(context, new File(path));
                // Each confirmed delete sets MainActivity's static mediaSelectionFlag and clears
                // its loadType.
                MainActivity.mediaSelectionFlag = true;
                MainActivity.loadType = "";
            }
        });
    }
    /**
     * Clears the ImageLoader cache; the null check covers the case where the public imageLoader
     * field has been set to null.
     */
    public void clearImageCache(){
        if(imageLoader!=null){
            imageLoader.clearCache();
        }
    }
}
