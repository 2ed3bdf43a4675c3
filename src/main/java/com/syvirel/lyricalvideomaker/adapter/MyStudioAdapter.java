/*
 * Backs a ListView of saved video rows in one of two fixed layouts chosen at construction: a
 * studio row with play, share and more-menu controls, or a share-picker row. Each row's data is a
 * string map read in getView, which stores the row's path and position as view tags. The click
 * listeners later read those tags back to play the file, open the share screen, delete or rename
 * it, or return it to the calling activity. Delete and rename change the file on disk, then edit
 * the backing list and call notifyDataSetChanged so rows are bound again with fresh tags.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.database2.ImageLoader;
import com.syvirel.lyricalvideomaker.fileio.MediaScanner;
import com.syvirel.lyricalvideomaker.slideshow.activity.MainActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.ShareActivity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.obsavel.videoeditor.activity.Tools;

import hl.productor.fxlib.FxEngine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyStudioAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    public ImageLoader imageLoader;
    /**
     * Backing rows, each keyed by "path", "name", "lastmodified", "size" and "isSelect"; the
     * caller's list is used directly, so removeItem and updateItem edit the caller's data too.
     */
    private List<HashMap<String, String>> items;
    private PopupMenu popupMenu;
    /**
     * Normal inflates the studio row with ViewHolder; ClientShare inflates the picker row with
     * ShareItemHolder.
     */
    public enum ViewMode {ClientShare, Normal}
    /**
     * Set only in the constructor, so a recycled view always carries the holder type this mode
     * expects.
     */
    private ViewMode mode;
    /**
     * When true, rows whose "isSelect" is "1" show the selection overlay; when true, every row
     * must have a non-null "isSelect".
     */
    private Boolean showSelect;

    public MyStudioAdapter(Context context, List<HashMap<String, String>> list, ViewMode mode, Boolean showSelect) {
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = new ImageLoader(context);
        this.items = list;
        this.context = context;
        this.showSelect = showSelect;
        this.mode = mode;
    }

    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows rather than failing.
        return this.items == null ? 0 : this.items.size();
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    public void removeItem(int position) {
        // Positions outside the list are ignored, e.g. a stale position after the row was already
        // removed.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public void updateItem(int position, String fileName, String filePath) {
        if (position >= 0 && position < items.size()) {
            // Only name and path change; "lastmodified" and "size" keep their old values.
            items.get(position).put("name", fileName);
            items.get(position).put("path", filePath);
            notifyDataSetChanged();
        }
    }

    public long getItemId(int i) {
        // Every row reports id 0, so the ListView cannot tell rows apart by id.
        return 0;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Raw HashMap cast; all values are read as strings and cast without checks.
        HashMap hashMap = (HashMap) this.items.get(position);
        final String path = (String) hashMap.get("path");
        final String fileName = FileUtils.getDisplayName((String) hashMap.get("name"));
        final String dateStr = (String) hashMap.get("lastmodified");
        final String sizeStr = (String) hashMap.get("size");
        String adType = (String) hashMap.get("adType");
        final String isSelect = (String) hashMap.get("isSelect");

        //my studio item's viewholder
        ViewHolder vh = null;
        //share item's viewHolder
        ShareItemHolder sh = null;

        // Listeners are attached only when a view is first inflated. On reuse just the tags
        // change, so every handler must read path and position from tags and never capture them.
        if (view == null && mode == ViewMode.Normal) {
            view = this.inflater.inflate(R.layout.mystudio_listview_item, null);
            vh = new ViewHolder();
            vh.selectBack = (LinearLayout) view.findViewById(R.id.selectBackView);
            //mystudio data item
            vh.itemLayout = (RelativeLayout) view.findViewById(R.id.ll_my_studo);
            //thumb
            vh.thumbLayout = (RelativeLayout) view.findViewById(R.id.rela_thumb);
            //thumb icon
            vh.thumb = (ImageView) view.findViewById(R.id.iv_thumb);
            // Tags are keyed by resource ids: on the thumb and state icon the iv_state_icon key
            // holds the path, which ItemClickListener reads.
            vh.thumb.setTag(R.id.iv_state_icon, path);
            vh.thumb.setOnClickListener(new ItemClickListener());
            //thumb play icon
            vh.stateIcon = (ImageView) view.findViewById(R.id.iv_state_icon);
            vh.stateIcon.setTag(R.id.iv_state_icon, path);
            vh.stateIcon.setOnClickListener(new ItemClickListener());
            //more menu
            vh.moreMenu = (RelativeLayout) view.findViewById(R.id.rl_more_menu);
            // On the more button rl_more_menu holds the path and iv_share holds the position;
            // showMorePopup reads both keys.
            vh.moreMenu.setTag(R.id.rl_more_menu, path);
            vh.moreMenu.setTag(R.id.iv_share, position);
            vh.moreMenu.setOnClickListener(new MoreClickListener());
            //share icon
            vh.shareIcon = (ImageView) view.findViewById(R.id.iv_share);
            vh.shareIcon.setVisibility(View.VISIBLE);
            // On the share icon the keys are swapped: iv_share holds the path and iv_state_icon
            // the position, matching ShareClickListener.
            vh.shareIcon.setTag(R.id.iv_share, path);
            vh.shareIcon.setTag(R.id.iv_state_icon, position);
            vh.shareIcon.setOnClickListener(new ShareClickListener());
            //text
            vh.titleText = (TextView) view.findViewById(R.id.tv_title);
            vh.timeText = (TextView) view.findViewById(R.id.tv_time);
            //ad item
            vh.adFrame = (FrameLayout) view.findViewById(R.id.fl_ad);
            vh.adLayout = (RelativeLayout) view.findViewById(R.id.rl_ad);
            vh.adCover = (ImageView) view.findViewById(R.id.iv_ad_cover);
            vh.adName = (TextView) view.findViewById(R.id.tv_ad_name);
            vh.adDesc = (TextView) view.findViewById(R.id.tv_ad_paper);
            vh.adButton = (Button) view.findViewById(R.id.btn_ad_action);
            view.setTag(vh);
        } else if (view != null && mode == ViewMode.Normal) {
            vh = (ViewHolder) view.getTag();
            // A recycled view was inflated for this same mode, so its tag is a ViewHolder; only
            // the tags need the new row's path and position.
            vh.thumbLayout = (RelativeLayout) view.findViewById(R.id.rela_thumb);
            vh.thumb.setTag(R.id.iv_state_icon, path);
            vh.stateIcon.setTag(R.id.iv_state_icon, path);
            vh.moreMenu.setTag(R.id.rl_more_menu, path);
            vh.moreMenu.setTag(R.id.iv_share, position);
            vh.shareIcon.setVisibility(View.VISIBLE);
            vh.shareIcon.setTag(R.id.iv_share, path);
            vh.shareIcon.setTag(R.id.iv_state_icon, position);
        }

        if (view == null && mode == ViewMode.ClientShare) {
            view = this.inflater.inflate(R.layout.share_tutorail_item, null);
            sh = new ShareItemHolder();
            // The whole row is the click target here; ItemClickListener reads the path from the
            // ShareItemHolder in the row's tag.
            view.setOnClickListener(new ItemClickListener());
            sh.thumb = (ImageView) view.findViewById(R.id.iv_thumb_Content);
            sh.nameText = (TextView) view.findViewById(R.id.sharevideo_name);
            sh.sizeText = (TextView) view.findViewById(R.id.sharevideo_Size);
            sh.createTimeText = (TextView) view.findViewById(R.id.sharevideo_CreateTime);
            // The path is kept on the holder rather than as a view tag, and is refreshed on reuse
            // below.
            sh.path = path;
            view.setTag(sh);
        } else if (view != null && mode == ViewMode.ClientShare) {
            sh = (ShareItemHolder) view.getTag();
            sh.path = path;
        }
        if (mode == ViewMode.Normal) {
            // The ad views are kept hidden, so only the video row is shown.
            vh.itemLayout.setVisibility(View.VISIBLE);
            vh.adFrame.setVisibility(View.GONE);
            this.imageLoader.displayImage(path, vh.thumb, "my_studio_videos");
            // "lastmodified" must be epoch milliseconds as a decimal string; Long.parseLong throws
            // NumberFormatException on anything else, including null.
            final long timeStamp = Long.parseLong(dateStr);
            final Date date = new Date(timeStamp);
            // The pattern gives two-digit month and day, a four-digit year, three spaces, then
            // 24-hour hours and minutes.
            vh.timeText.setText(new SimpleDateFormat("MM/dd/yyyy   HH:mm").format(date));
            vh.titleText.setText(fileName);

        } else if (mode == ViewMode.ClientShare) {
            // Rows alternate backgrounds: odd positions get the fixed ARGB value, even positions
            // white.
            if (position % 2 != 0) {
                view.setBackgroundColor(-394759);
            } else {
                view.setBackgroundColor(Color.WHITE);
            }
            this.imageLoader.displayImage(path, sh.thumb, "video");
            sh.nameText.setText(fileName);
            // The size text is shown exactly as stored; no unit conversion happens here.
            sh.sizeText.setText(sizeStr);
            final long timeStamp = Long.parseLong(dateStr);
            final Date date = new Date(timeStamp);
            sh.createTimeText.setText(new SimpleDateFormat("MM/dd/yyyy   HH:mm").format(date));
        }
        if (mode == ViewMode.Normal) {
            // The overlay is hidden first so a recycled view never keeps a previous row's
            // selection when showSelect is off.
            vh.selectBack.setVisibility(View.GONE);
            if (showSelect) {
                if (isSelect.equals("1")) {
                    vh.selectBack.setVisibility(View.VISIBLE);
                } else {
                    vh.selectBack.setVisibility(View.GONE);
                }

            }
        }
        return view;


    }


    class ViewHolder {
        public ImageView thumb;
        public ImageView stateIcon;
        public RelativeLayout moreMenu;
        public ImageView shareIcon;
        public TextView titleText;
        public TextView timeText;
        public LinearLayout selectBack;
        public RelativeLayout thumbLayout;
        public RelativeLayout itemLayout;
        public FrameLayout adFrame;
        public RelativeLayout adLayout;
        public ImageView adCover;
        public TextView adName;
        public TextView adDesc;
        public Button adButton;

    }

    class ShareItemHolder {
        public ImageView thumb;
        public String path;
        public TextView nameText;
        public TextView sizeText;
        public TextView createTimeText;
    }

    class MoreClickListener implements OnClickListener {
        MoreClickListener() {
        }

        public void onClick(View view) {
            // Logs the click under a fixed tag and event name before opening the menu.
            DebugLog.logInfoWithContext("cxs", MyStudioAdapter.this.context, "CLICK_MYSTUDIO_PAGE_MORE_BUTTON");
            showMorePopup(view);
        }
    }

    class ItemClickListener implements OnClickListener {
        ItemClickListener() {
        }

        @Override
        public void onClick(View view) {
            if (mode == ViewMode.Normal) {
                ImageView thumb = null;
                // Only the thumb and state icon reach this branch in Normal mode, and both are
                // ImageViews.
                if (view instanceof ImageView) {
                    thumb = (ImageView) view;
                    new Thread(new Runnable() {
                        public void run() {
                            // FxEngine.release runs on a new background thread, so the player
                            // launch below does not wait for it.
                            FxEngine.release();

                        }
                    }).start();

                    String videoPath = (String) thumb.getTag(R.id.iv_state_icon);
                    Intent viewIntent = new Intent("android.intent.action.VIEW");
                    String videoType;
                    // A media type of 0 opens the file as video; any other value opens it as
                    // audio.
                    if (Tools.getMediaType(videoPath) == 0) {
                        videoType = "video/*";
                    } else {
                        videoType = "audio/*";
                    }
                    viewIntent.setDataAndType(Uri.parse("file://" + videoPath), videoType);
                    context.startActivity(viewIntent);
                }
            } else if (mode == ViewMode.ClientShare) {
                Bundle b = new Bundle();
                b.putString("results", "Thanks Thanks");
                Intent data = new Intent();
                data.putExtras(b);
                // Hands the chosen file back to the activity that started the picker; context must
                // be an Activity or the casts below throw ClassCastException.
                data.setData(Uri.parse("file://" + ((ShareItemHolder) view.getTag()).path));
                ((Activity) context).setResult(Activity.RESULT_OK, data);
                ((Activity) context).finish();
            }
        }
    }

    private void showMorePopup(final View anchor) {
        // A new PopupMenu replaces the stored one on each tap, anchored to the tapped more button.
        popupMenu = new PopupMenu(context, anchor, 53);
        Menu menu = popupMenu.getMenu();
        // Item id 1 is delete and id 2 is rename; the order arguments 0 and 1 list delete first.
        menu.add(0, 1, 0, context.getResources().getString(R.string.delete));
        menu.add(0, 2, 1, context.getResources().getString(R.string.rename));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        DebugLog.logInfoWithContext("cxs", context, "CLICK_MYSTUDIO_PAGE_MORE_DELETE");
                        // Path and position come from the anchor's tags, which getView refreshed
                        // on the last bind, so they match the row now on screen.
                        String path = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
                        int position = (Integer) ((RelativeLayout) anchor).getTag(R.id.iv_share);
                        confirmDelete(context, position, path, MyStudioAdapter.this);
                        break;
                    case 2:
                        DebugLog.logInfoWithContext("cxs", context, "CLICK_MYSTUDIO_PAGE_MORE_RENAME");
                        String path2 = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
                        int position2 = (Integer) ((RelativeLayout) anchor).getTag(R.id.iv_share);
                        showRenameDialog(context, position2, path2, MyStudioAdapter.this);
                        break;
                    default:
                        break;
                }

                // Returning false leaves the click unconsumed; the menu item itself has no intent
                // attached.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Shows a confirm dialog; the file and list row are changed only when the confirm button's
     * listener runs.
     */
    public void confirmDelete(final Context context, final int position, final String path, final MyStudioAdapter adapter) {
        DialogUtils.showConfirmDialog(context, context.getString(R.string.sure_delete), context.getString(R.string.sure_delete_file), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is deleted before the row goes, and the scanner gets the old path so
                // the media store can drop it.
                FileUtils.deleteFile(path);
                // Removing shifts later rows up one place; notifyDataSetChanged rebinds them so
                // their position tags move too.
                adapter.removeItem(position);

                new MediaScanner(context, new File(path));
                // These static flags on MainActivity are set so it can tell that the stored media
                // changed.
                MainActivity.mediaSelectionFlag = true;
                MainActivity.loadType = "";
            }
        });
    }

    public void showRenameDialog(final Context context, final int position, final String path, final MyStudioAdapter adapter) {
        // Both listeners are passed as null, and the OK button is wired below by finding it in the
        // dialog's view.
        final Dialog dialog = DialogUtils.showInputDialog(context, context.getString(R.string.rename_dialog_title), (String) null, (OnClickListener) null, (OnClickListener) null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String fileName = editText.getText().toString();
                // Empty input leaves the file alone and shows a toast; the dialog is dismissed in
                // both cases.
                if (!TextUtils.isEmpty(fileName)) {
                    String dirPath;
                    String postfix;
                    postfix = FileUtils.getFileExtension(path);
                    dirPath = FileUtils.getParentPath(path);
                    // The new name is joined with the old folder and extension, e.g. folder
                    // "/sdcard/Movies", extension "mp4" and input "trip" give
                    // "/sdcard/Movies/trip.mp4".
                    String newPath = dirPath + File.separator + fileName + "." + postfix;
                    FileUtils.renameFile(path, newPath);
                    // The list stores the typed name without its extension, and getView passes it
                    // through getDisplayName on rebind.
                    adapter.updateItem(position, fileName, newPath);
                    // The scanner is given the old path so the media store can react to its
                    // removal.
                    new MediaScanner(context, new File(path));
                    MainActivity.mediaSelectionFlag = true;
                    MainActivity.loadType = "";
                } else {
                    ResourceToastHelper.show(MyStudioAdapter.this.context.getResources().getString(R.string.rename_no_text));
                }
                dialog.dismiss();
            }
        });
    }

    class ShareClickListener implements OnClickListener {
        ShareClickListener() {
        }

        public void onClick(View view) {
            DebugLog.logInfoWithContext("cxs", MyStudioAdapter.this.context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
            // Reads the path and position tags the share icon got on its last bind.
            String path = (String) ((ImageView) view).getTag(R.id.iv_share);
            int position = (Integer) ((ImageView) view).getTag(R.id.iv_state_icon);
            Intent intent = new Intent();
            intent.setClass(MyStudioAdapter.this.context, ShareActivity.class);
            intent.putExtra("tag", 4);
            intent.putExtra("path", path);
            // Extras tell ShareActivity the launch source and export type; ads and export-to-share
            // are turned off.
            intent.putExtra("exporttype", "3");
            intent.putExtra("path", path);
            intent.putExtra("position", position);
            intent.putExtra("enableads", false);
            intent.putExtra("export2share", false);
            // The shared static shareState is reset to 0 before ShareActivity starts.
            VideoEditorApplication.shareState = 0;
            MyStudioAdapter.this.context.startActivity(intent);
        }
    }
}
