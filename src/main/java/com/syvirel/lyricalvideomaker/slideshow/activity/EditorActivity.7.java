package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.adapter.EditAdvanceAdapter;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import hl.productor.player.DisplayConfig;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    /**
     * Static and shared by all instances. Every launch in the toolbox builds its Intent from this
     * context, so it must be set before the first click.
     */
    public static Context appContext;
    /**
     * Static and shared across instances; each tool launch in onToolboxItemClick clears it.
     */
    public static boolean allowDurationUpdate = true;
    /**
     * Passed to every tool screen as glWidthEditor, with glHeight as glHeightEditor.
     */
    int glWidth;
    int glHeight;
    private EditAdvanceAdapter advanceAdapter;
    private String mediaType;
    private boolean Dirty = false;
    private String editType;
    private final String TAG;
    private DisplayConfig player;
    private FxDataManager clipManager;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    /**
     * Together with lockCount, this makes a run of toolbox clicks be dropped after the lock is
     * set; see onToolboxItemClick.
     */
    private boolean exportLocked = false;
    private int lockCount = 0;

    /**
     * Refreshes the theme adapter for event types 6 to 9 and ignores every other type.
     */
    private class EditorEventListener implements EventListener {
        @Override
        public void deliver(final Event event) {
            switch (event.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorActivity.this.refreshThemeAdapter();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles a toolbox tap. It drops the tap while the lock holds, then opens the tool for that
     * position, passing the project, the playback time, its clip index and the GL size.
     */
    private void onToolboxItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Most branches read the render time from player and map it to a clip through clipManager,
        // so both must be set. The guard also covers position 0 and the music popup, which use
        // neither. A click dropped here does not move the selection or the lock counter.
        if (player == null || clipManager == null)
            return;
        // Swallow a few clicks while locked, then unlock
        if (exportLocked) {
            // Starting from lockCount 0, clicks one to three only count up; the fourth sees 3 > 2
            // and clears the lock but is still swallowed, so the fifth click is the first to act.
            // Each swallowed click also skips the selection update.
            if (lockCount > 2)
                exportLocked = false;
            ++lockCount;
            return;
        } else {
            // A click that passes resets lockCount to 0, so a lock set after it starts its count
            // from there.
            lockCount = 0;
        }
        // The selection moves before dispatch. It therefore also moves for positions with no case,
        // such as 8 in the SLOWMOTIONTYPE layout or anything above 11. It also moves for speed or
        // reverse clicks that the toast stops.
        advanceAdapter.setSelectedPosition(position);
        Intent intent;
        Bundle mBundle;
        try {
            // data only collects a feature label. JSONObject.put declares JSONException, which is
            // why the dispatch sits in the try.
            JSONObject data = new JSONObject();
            // Positions mean different tools in the two layouts. SLOWMOTIONTYPE: 0 aspect, 1 time,
            // 2 speed, 3 reverse, 4 music, 5 text, 6 zoom, 7 rotate, 9 filter, 10 transition, 11
            // voice. Other types: 0 aspect, 1 time, 2 zoom, 3 rotate, 4 music, 5 text, 6 sticker,
            // 7 filter, 8 transition, 9 speed, 10 reverse, 11 voice. Both switches must follow the
            // order of the toolbox items.
            if (editType.equals("SLOWMOTIONTYPE")) {
                switch (position) {
                    case 0:
                        showAspectRatioDialog();
                        break;
                    case 1://时长
                        // Every tool that opens another screen sets Dirty; aspect ratio and the
                        // music popup do not.
                        Dirty = true;
                        // allowDurationUpdate is static. Clearing it here is seen by every
                        // instance and every class that reads it, not only this activity.
                        allowDurationUpdate = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity ADVANCELIST_CONFIG_VOICE");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        // Intent extras are marshalled when the activity starts. The started
                        // screen works on a deserialized copy of mediaDatabase, not on this
                        // instance.
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        // The render time is read once and used for both extras, so
                        // editorRenderTime and editorClipIndex describe the same moment even while
                        // playback moves on.
                        float t1 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", t1);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t1));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        // clip_edit_type selects the mode of EditorClipActivity. The time, speed,
                        // reverse, zoom and rotate cases differ only in this value and their log
                        // text.
                        intent.putExtra("clip_edit_type", "TIME");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        // Request code 10 is shared by clip, filter and transition editing, while
                        // text, sticker and voice use 2. A result handler can tell only the group
                        // apart, not the single tool.
                        startActivityForResult(intent, 10);
                        break;
                    case 2:
                        // Dirty and allowDurationUpdate are set before the mediaType check. They
                        // stay set even when the toast below stops the jump.
                        Dirty = true;
                        allowDurationUpdate = false;
                        currentClip = mediaDatabase.getCurrentClip();
                        // A current clip with mediaType 1 gets a toast, and break leaves the
                        // switch without starting EditorClipActivity.
                        if (currentClip.mediaType == 1) {
                            ResourceToastHelper
                                    .showResId(R.string.editor_clip_ff_cannot_support_picture_tip);
                            break;
                        }
                        Log.e("PPPPP", "Jump to EditorClipActivity speed");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t2 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", t2);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t2));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "SPEED");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 3:  //reverse
                        // As with speed, the flags are set before the mediaType check.
                        Dirty = true;
                        allowDurationUpdate = false;
                        currentClip = mediaDatabase.getCurrentClip();
                        if (currentClip.mediaType == 1) {
                            ResourceToastHelper
                                    .showResId(R.string.editor_clip_ff_cannot_support_picture_tip);
                            break;
                        }
                        Log.e("PPPPP", "Jump to EditorClipActivity reverse 11");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t3 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", t3);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t3));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "REVERSE");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 4:
                        data.put("功能", "配乐");
                        // The popup anchors to the tapped item view, so it opens next to that
                        // entry in the list.
                        PopupMenu popup1 = new PopupMenu(EditorActivity.this, view);
                        MenuInflater inflater1 = popup1.getMenuInflater();
                        inflater1.inflate(R.menu.music_menu, popup1.getMenu());
                        // Item clicks in the popup come back to this activity's onMenuItemClick,
                        // since it implements PopupMenu.OnMenuItemClickListener.
                        popup1.setOnMenuItemClickListener(EditorActivity.this);
                        popup1.show();
                        break;
                    case 5:
                        data.put("功能", "字幕");
                        DebugLog.logInfoWithContext("cxs", this, "CLICK_EDITOR_SCREEN_TEXT");
                        DebugLog.logInfo("cxs", "toolbox_text");
                        Dirty = true;
                        allowDurationUpdate = false;
                        // Text editing goes to ConfigTextActivity with request code 2 and no
                        // load_type or clip_edit_type extras.
                        intent = new Intent(appContext, ConfigTextActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t4 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", t4);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t4));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent,
                                2);
                        break;
                    case 6:
                        data.put("功能", "片段编辑");
                        Dirty = true;
                        allowDurationUpdate = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity 222");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t5 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", t5);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t5));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "ZOOM");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 7:
                        Dirty = true;
                        allowDurationUpdate = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity ADVANCELIST_EDITOR_NEW_ROTATE");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t6 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", t6);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t6));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "ROTATE");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 9://特效
                        Dirty = true;
                        allowDurationUpdate = false;
                        // Filter and transition screens get no load_type, clip_edit_type or
                        // startType extras, only the project, time, clip index and GL size.
                        intent = new Intent(appContext, ConfigFilterActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t7 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", t7);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t7));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 10://转场
                        Dirty = true;
                        allowDurationUpdate = false;
                        intent = new Intent(appContext, ConfigTransActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t8 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", t8);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t8));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 11://录音
                        Dirty = true;
                        allowDurationUpdate = false;
                        DebugLog.logInfo("EditorActivity", "entry record activity");
                        intent = new Intent(appContext, ConfigVoiceActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        // The voice screen starts with both mix levels at 50.
                        intent.putExtra("musicset_video", 50);
                        intent.putExtra("musicset_voice", 50);
                        float t9 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", t9);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t9));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 2);
                        // startActivityForResult only queues the launch. The play state is
                        // therefore changed while this activity is still in front.
                        if (player != null) {
                            player.setPlayState(1);
                        }
                        break;
                }
            } else {
                switch (position) {
                    // Aspect ratio opens a dialog in place; it does not set Dirty or clear
                    // allowDurationUpdate.
                    case 0:
                        Bundle param = new Bundle();
                        // An empty Bundle makes the event carry its name only.
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_RESOLUTION", param);
                        showAspectRatioDialog();
                        break;
                    case 1://时长
                        Dirty = true;
                        allowDurationUpdate = false;
                        Bundle param1 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_DURATION", param1);
                        Log.e("PPPPP", "Jump to EditorClipActivity ADVANCELIST_CONFIG_VOICE");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t1 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", t1);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t1));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "TIME");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 2:
                        data.put("功能", "片段编辑");
                        Dirty = true;
                        allowDurationUpdate = false;
                        Bundle param2 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_ZOOM", param2);
                        Log.e("PPPPP", "Jump to EditorClipActivity 222");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t5 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", t5);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t5));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "ZOOM");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 3:
                        Bundle param3 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_ROTATE", param3);
                        Dirty = true;
                        allowDurationUpdate = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity ADVANCELIST_EDITOR_NEW_ROTATE");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float t6 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", t6);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(t6));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "ROTATE");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 4:
                        PopupMenu popup1 = new PopupMenu(EditorActivity.this, view);
                        MenuInflater inflater1 = popup1.getMenuInflater();
                        inflater1.inflate(R.menu.music_menu, popup1.getMenu());
                        popup1.setOnMenuItemClickListener(EditorActivity.this);
                        popup1.show();
                        Bundle param4 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_MUSIC", param4);
                        break;
                    case 5:
                        data.put("功能", "字幕");
                        DebugLog.logInfoWithContext("cxs", this, "CLICK_EDITOR_SCREEN_TEXT");
                        DebugLog.logInfo("cxs", "toolbox_text");
                        Bundle param5 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_SUBTITLE", param5);
                        Dirty = true;
                        allowDurationUpdate = false;
                        intent = new Intent(appContext, ConfigTextActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float param51 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", param51);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(param51));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent,
                                2);
                        break;
                    case 6:
                        Bundle param6 = new Bundle();
                        // Sticker clicks in this layout are counted under the EDITOR_PIP event
                        // name.
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_PIP", param6);
                        data.put("功能", "表情");
                        Dirty = true;
                        allowDurationUpdate = false;
                        DebugLog.logInfo("cxs", "toolbox_sticker");
                        intent = new Intent(appContext, ConfigStickerActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float param61 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", param61);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(param61));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 2);
                        break;
                    case 7://特效
                        Dirty = true;
                        Bundle param7 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_FILTER", param7);
                        allowDurationUpdate = false;
                        intent = new Intent(appContext, ConfigFilterActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float param71 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", param71);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(param71));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 8://转场
                        Bundle param8 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_TRANSITION", param8);
                        Dirty = true;
                        allowDurationUpdate = false;
                        intent = new Intent(appContext, ConfigTransActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float param81 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", param81);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(param81));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 9:
                        Bundle param9 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_VIDEOSPEED", param9);
                        // The flags are set before the mediaType check, so they stay set when the
                        // toast stops the jump.
                        Dirty = true;
                        allowDurationUpdate = false;
                        currentClip = mediaDatabase.getCurrentClip();
                        if (currentClip.mediaType == 1) {
                            ResourceToastHelper
                                    .showResId(R.string.editor_clip_ff_cannot_support_picture_tip);
                            break;
                        }
                        Log.e("PPPPP", "Jump to EditorClipActivity speed");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float param91 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", param91);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(param91));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "SPEED");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 10:  //reverse
                        Bundle param10 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_REVERSE", param10);
                        // As with speed, the flags are set before the mediaType check.
                        Dirty = true;
                        allowDurationUpdate = false;
                        currentClip = mediaDatabase.getCurrentClip();
                        if (currentClip.mediaType == 1) {
                            ResourceToastHelper
                                    .showResId(R.string.editor_clip_ff_cannot_support_picture_tip);
                            break;
                        }
                        Log.e("PPPPP", "Jump to EditorClipActivity reverse 22");
                        intent = new Intent(appContext, EditorClipActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        float param101 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", param101);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(param101));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", mediaType);
                        intent.putExtra("clip_edit_type", "REVERSE");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 11://录音
                        Bundle param11 = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_AUDIORECORD", param11);
                        Dirty = true;
                        allowDurationUpdate = false;
                        DebugLog.logInfo("EditorActivity", "entry record activity");
                        intent = new Intent(appContext, ConfigVoiceActivity.class);
                        mBundle = new Bundle();
                        mBundle.putSerializable("serializableImgData", mediaDatabase);
                        intent.putExtra("musicset_video", 50);
                        intent.putExtra("musicset_voice", 50);
                        float param111 = player.getRenderTime();
                        intent.putExtra("editorRenderTime", param111);
                        intent.putExtra("editorClipIndex", clipManager.getClipIndexByTime(param111));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 2);
                        if (player != null) {
                            player.setPlayState(1);
                        }
                        break;
                }

            }
        } catch (JSONException e) {
            // Every put comes before its launch. If one throws, the rest of that case is skipped
            // and only the trace is printed.
            e.printStackTrace();
        }
    }

}
