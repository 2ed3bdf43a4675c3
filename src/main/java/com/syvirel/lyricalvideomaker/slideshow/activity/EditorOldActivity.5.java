package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.adapter.EditAdvanceAdapter;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import hl.productor.player.DisplayConfig;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Editor screen whose toolbox list opens a separate activity for each editing function and passes
 * the current media database and playback position along.
 */
public class EditorOldActivity extends BaseActivity
        implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    public static Context appContext;
    public static Intent launchIntent = null;
    public static boolean autoPlay = true;
    public static int screenWidth;
    private RelativeLayout rootLayout;
    private boolean clipsChanged;
    private FxDataManager clipManager;
    private DisplayConfig videoPlayer;
    private MediaDatabase mediaDatabase;
    private String loadType;
    private boolean canShowDialog;
    private String[] advanceClickEvents;
    private EditAdvanceAdapter effectAdapter;

    private boolean clickThrottleActive;
    private int clickCount;

    int glWidth;
    int glHeight;
    float lastRenderTime;

    /**
     * Handles a toolbox tap by position. Positions 0, 1, 2, 4, 6, 7, 8 and 10 do something; any
     * other position only logs and moves the adapter selection.
     */
    private void onToolboxItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every branch reads the player's render time or the clip manager, so taps before both
        // exist are dropped, and the selection is not moved.
        if (videoPlayer == null || clipManager == null) {
            return;
        }
        // While throttling, a few clicks are swallowed before handling resumes
        if (clickThrottleActive) {
            // Starting from a count of zero, four taps are swallowed. Counts 0, 1 and 2 are
            // ignored, and the tap at count 3 clears the flag but is still dropped.
            if (clickCount > 2) {
                clickThrottleActive = false;
            }
            clickCount++;
            return;
        } else {
            // Resetting here means the next throttle window always starts counting from zero.
            clickCount = 0;
        }

        // position is used directly as an index into advanceClickEvents, so the array must have an
        // entry for every position the adapter can report.
        DebugLog.logInfoWithContext("cxs", this, advanceClickEvents[position]);

        effectAdapter.setSelectedPosition(position);
        // put runs first in each case, so if it throws, the activity for that position is never
        // started.
        try {
            JSONObject toolboxFunction = new JSONObject();
            switch (position) {
                case 0: {
                    toolboxFunction.put("功能", "片段编辑");
                    // autoPlay is static, so clearing it affects every instance of this activity,
                    // not just this one.
                    clipsChanged = true;
                    autoPlay = false;
                    Log.e("PPPP", "Jump to EditorClipActivity 222");

                    Intent clip = new Intent(appContext, EditorClipActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    // The render time is read once so the time sent and the clip index derived
                    // from it refer to the same moment.
                    float pos = videoPlayer.getRenderTime();
                    clip.putExtra("editorRenderTime", pos);
                    clip.putExtra("editorClipIndex", clipManager.getClipIndexByTime(pos));
                    clip.putExtra("glWidthEditor", glWidth);
                    clip.putExtra("glHeightEditor", glHeight);
                    clip.putExtra("load_type", loadType);
                    clip.putExtra("startType", "tab_pro_edit");
                    clip.putExtras(bundle);
                    // Request code 10 is shared by clip editing, transitions and filters. Text,
                    // effects, music and voice use 2, adding from files uses 4 and a blank clip
                    // uses 5.
                    startActivityForResult(clip, 10);
                    break;
                }
                case 10: {
                    toolboxFunction.put("功能", "添加片段");

                    View addClipPrompt = LayoutInflater.from(this).inflate(R.layout.dialog_add_clip_select, null);

                    // The dialog is built on the static appContext, not on this activity.
                    final Dialog optionsDialog = new Dialog(appContext, R.style.fade_dialog_style);
                    optionsDialog.setContentView(addClipPrompt);

                    Window dialogWindow = optionsDialog.getWindow();
                    WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
                    // Full width, content height and bottom gravity make the dialog sit as a sheet
                    // along the bottom edge.
                    dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogParams.gravity = Gravity.BOTTOM;
                    dialogWindow.setAttributes(dialogParams);

                    LinearLayout addFromFileSystem = (LinearLayout) addClipPrompt.findViewById(R.id.rv_select_clips_editor);
                    LinearLayout addBlankClip = (LinearLayout) addClipPrompt.findViewById(R.id.rv_add_blank_clips_editor);

                    addFromFileSystem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each option dismisses the dialog before starting its activity.
                            optionsDialog.dismiss();

                            // The selection flag is raised only when MainActivity has a load type
                            // and it is not "image/video". A null load type leaves the flag
                            // untouched.
                            if (MainActivity.loadType != null && !MainActivity.loadType.equals("image/video")) {
                                MainActivity.mediaSelectionFlag = true;
                            }
                            Intent expand = new Intent();
                            expand.setClass(EditorOldActivity.this, EditorChooseActivityTab.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("serializableImgData", mediaDatabase);
                            expand.putExtra("type", "output");
                            expand.putExtra("load_type", "image/video");
                            expand.putExtra("bottom_show", "true");
                            expand.putExtra("isEditorAddClip", true);
                            // momentType is true when square mode is on or videoMode equals 1.
                            expand.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode ==1 ? true : false);
                            expand.putExtra("editortype", "editor_video");
                            expand.putExtras(bundle);
                            startActivityForResult(expand, 4);
                        }
                    });
                    addBlankClip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            optionsDialog.dismiss();

                            DebugLog.logInfo("cxs","CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");

                            Intent blankClipEditor = new Intent();
                            blankClipEditor.setClass(appContext, PaintNewClipActivity.class);
                            blankClipEditor.putExtra("type", "isFromEditorActivity");
                            blankClipEditor.putExtra("glWidthEditor", glWidth);
                            blankClipEditor.putExtra("glHeightEditor", glHeight);
                            // The blank-clip screen receives the current clip count, which is 0
                            // when the clip array is empty.
                            blankClipEditor.putExtra("clips_number", mediaDatabase.getClipArray().size());
                            startActivityForResult(blankClipEditor, 5);
                        }
                    });

                    // If the activity is finishing or dialogs are disallowed, the listeners are
                    // still wired but the dialog is never shown, so the tap has no visible effect.
                    if (!isFinishing() && canShowDialog) {
                        optionsDialog.show();
                    }
                    break;
                }
                case 1: {
                    toolboxFunction.put("功能", "字幕");
                    DebugLog.logInfoWithContext("cxs",this,"CLICK_EDITOR_SCREEN_TEXT");

                    DebugLog.logInfo("cxs","toolbox_text");

                    clipsChanged = true;
                    autoPlay = false;

                    Intent subtitle = new Intent(appContext, ConfigTextActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    float pos = videoPlayer.getRenderTime();
                    subtitle.putExtra("editorRenderTime", pos);
                    subtitle.putExtra("editorClipIndex", clipManager.getClipIndexByTime(pos));
                    subtitle.putExtra("glWidthEditor", glWidth);
                    subtitle.putExtra("glHeightEditor", glHeight);
                    subtitle.putExtras(bundle);
                    startActivityForResult(subtitle, 2);
                    break;
                }
                case 2: {
                    toolboxFunction.put("功能", "特效");
                    DebugLog.logInfoWithContext("cxs",this,"CLICK_EDITOR_SCREEN_FX_SOUND");

                    clipsChanged = true;
                    autoPlay = false;
                    DebugLog.logInfo("EditorActivity", "entry FX activity");

                    Intent vfx = new Intent(appContext, ConfigFxActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    // Effects, music and voice all receive 50 for both the video and the voice
                    // volume.
                    vfx.putExtra("musicset_video", 50);
                    vfx.putExtra("musicset_voice", 50);
                    float pos = videoPlayer.getRenderTime();
                    vfx.putExtra("editorRenderTime", pos);
                    vfx.putExtra("editorClipIndex", clipManager.getClipIndexByTime(pos));
                    vfx.putExtra("glWidthEditor", glWidth);
                    vfx.putExtra("glHeightEditor", glHeight);
                    vfx.putExtras(bundle);
                    startActivityForResult(vfx, 2);
                    if (videoPlayer != null) {
                        // Playback state 1 is set only after the effect screen has been launched.
                        // The voice branch does the same.
                        videoPlayer.setPlayState(1);
                    }
                    break;
                }
                case 4: {
                    toolboxFunction.put("功能", "配乐");
                    DebugLog.logInfoWithContext("cxs",this,"CLICK_EDITOR_SCREEN_BG_MUSIC");

                    clipsChanged = true;
                    autoPlay = false;

                    DebugLog.logInfo("cxs","toolbox_music");

                    Intent audio = new Intent(appContext, ConfigMusicActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    audio.putExtra("load_type", loadType);
                    audio.putExtra("musicset_video", 50);
                    audio.putExtra("musicset_voice", 50);
                    float pos = videoPlayer.getRenderTime();
                    audio.putExtra("editorRenderTime", pos);
                    audio.putExtra("editorClipIndex", clipManager.getClipIndexByTime(pos));
                    audio.putExtra("glWidthEditor", glWidth);
                    audio.putExtra("glHeightEditor", glHeight);
                    audio.putExtras(bundle);
                    startActivityForResult(audio, 2);
                    break;
                }
                case 6: {
                    toolboxFunction.put("功能", "转场");
                    clipsChanged = true;
                    autoPlay = false;
                    Intent timeline = new Intent(appContext, ConfigTransActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    float pos = videoPlayer.getRenderTime();
                    timeline.putExtra("editorRenderTime", pos);
                    timeline.putExtra("editorClipIndex", clipManager.getClipIndexByTime(pos));
                    timeline.putExtra("glWidthEditor", glWidth);
                    timeline.putExtra("glHeightEditor", glHeight);

                    timeline.putExtras(bundle);
                    startActivityForResult(timeline, 10);
                    break;
                }

                case 7: {
                    toolboxFunction.put("功能", "滤镜");
                    clipsChanged = true;
                    autoPlay = false;
                    Intent cct = new Intent(appContext, ConfigFilterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    float pos = videoPlayer.getRenderTime();
                    cct.putExtra("editorRenderTime", pos);
                    cct.putExtra("editorClipIndex", clipManager.getClipIndexByTime(pos));
                    cct.putExtra("glWidthEditor", glWidth);
                    cct.putExtra("glHeightEditor", glHeight);
                    cct.putExtras(bundle);
                    startActivityForResult(cct, 10);
                    break;
                }
                case 8: {
                    toolboxFunction.put("功能", "配音");
                    clipsChanged = true;
                    autoPlay = false;
                    DebugLog.logInfo("EditorActivity", "entry record activity");
                    Intent voice = new Intent(appContext, ConfigVoiceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    voice.putExtra("musicset_video", 50);
                    voice.putExtra("musicset_voice", 50);
                    float pos = videoPlayer.getRenderTime();
                    voice.putExtra("editorRenderTime", pos);
                    voice.putExtra("editorClipIndex", clipManager.getClipIndexByTime(pos));
                    voice.putExtra("glWidthEditor", glWidth);
                    voice.putExtra("glHeightEditor", glHeight);
                    voice.putExtras(bundle);
                    startActivityForResult(voice, 2);
                    if (videoPlayer != null) {
                        videoPlayer.setPlayState(1);
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Event types 6 through 9 refresh the adapter theme. Every other event type is ignored.
     */
    private class EditorEventListener implements EventListener {
        @Override
        public void deliver(Event event) {
            switch (event.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorOldActivity.this.refreshAdapterTheme2();
                    break;
            }
        }
    }
}
