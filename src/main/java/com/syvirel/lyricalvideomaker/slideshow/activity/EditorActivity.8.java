package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.SlidingFxAdapter;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.MSeekbarNew;
import com.syvirel.lyricalvideomaker.tool.TipPopup;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;
import hl.productor.player.DisplayConfig;
import java.util.ArrayList;
import java.util.List;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements
        View.OnTouchListener, PopupMenu.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener,
        DownloadListener2 {
    public static int appResolvedFlag;
    public static int lastToolMode;
    public static Context appContext;

    public static int[] labelResIds = {R.string.music_preload_loacal,
            R.string.effectnone};

    public static int editorSubMode = 0;
    int glWidth;
    int glHeight;
    private RelativeLayout editorContainer;
    private HorizontalListView clipListView;
    private HorizontalListView filterListView;
    private SlidingFxAdapter filterAdapter;
    private HorizontalListView brushListView;
    private String mediaType;
    private RadioGroup modeRadioGroup;
    private ImageView navIndicator;
    private RelativeLayout adContainer;
    private LinearLayout bottomLayout;
    private RelativeLayout glContainer;
    private RelativeLayout bottomLayout2;
    private MSeekbarNew progressSeekBar;
    private TextView curTimeText;
    private TextView timeBar2Text;
    private Button playButton;
    private Button mWatermarkButton;
    private Button muteButton;
    private Button bottomRightButton;
    private boolean openedFullscreen;

    private Handler uiHandler2;
    private HorizontalListView effectListView;
    private Button addClipButton;

    private boolean wasPlayingOnSeek;
    private boolean isDragging2;

    private RadioButton modeRadio1;
    private RadioButton modeRadio2;
    private RadioButton editRadio;
    private RadioButton modeRadio4;

    private Toolbar mToolbar;
    private int indicatorCurrentLeft;
    private DisplayConfig player;
    private int defaultVolume;
    private FxDataManager clipManager;

    private MediaDatabase mediaDatabase;
    private boolean activityVisible;
    private boolean exportLocked;
    Dialog loadingDialog2;
    private int dragClipIndex;
    private boolean exportEnabled;
    boolean hasAudio;
    boolean hasVoice;
    private int clickCount;
    int lastPlayPos;
    final Handler uiHandler;
    boolean firstFocusPending;
    private boolean autoReplay;
    private boolean isLocked;
    int cropBottom;
    TextView batchTextView;

    boolean dirtyFlag;
    boolean isDirty;

    // Refreshes the theme list for event types 6 to 9
    private class EditorEventListener implements EventListener {
        @Override
        public void deliver(Event event) {
            switch (event.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemeAdapter();
                    break;
                default:
                    break;
            }
        }
    }

    public void initViews() {
        DebugLog.logInfo("TimeTag",
                "EditorActivity.init() begin");

        getTransparencyBitmap();
        DisplayMetrics dm = new DisplayMetrics();

        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width is kept here and reused below as the height of the preview container,
        // which makes the preview square.
        appResolvedFlag = dm.widthPixels;
        lastToolMode = dm.heightPixels;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getText(R.string.editor));

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.ic_back_white);

        // Export starts disabled and is re-enabled after 2000 ms. invalidateOptionsMenu() is
        // called both times so the menu is rebuilt against the current flag.
        exportEnabled = false;
        invalidateOptionsMenu();
        uiHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                exportEnabled = true;
                invalidateOptionsMenu();
            }
        }, 2000);

        adContainer = (RelativeLayout) findViewById(R.id.fm_float_container);

        // Load the container for the toolbox
        bottomLayout = (LinearLayout) findViewById(R.id.editor_toolbox_container);

        // Load the list views of the toolbox tabs
        effectListView = (HorizontalListView) findViewById(
                R.id.ln_editor_theme);
        filterListView = (HorizontalListView) findViewById(
                R.id.ln_editor_fx);
        clipListView = (HorizontalListView) findViewById(
                R.id.ln_editor_music);
        brushListView = (HorizontalListView) findViewById(
                R.id.ln_editor_advance);

        initMusicViews();

        initSettingsViews();

        // Attach listeners
        effectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onThemeItemClick(parent, view, position, id);
            }
        });

        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (player != null && !exportLocked) {
                    filterAdapter.setSelectedPosition(position);
                    String effectFxIntensityStatus = FxManager
                            .getFxInfoString(
                                    FxManager.getFxIdByPosition(position),
                                    3);
                    DebugLog.logInfoWithContext(
                            "cxs", EditorActivity.this,
                            effectFxIntensityStatus);
                    applyFxMode(
                            position,
                            FxManager.ValueSetMode.SET_ALL_SELECT_VALUES,
                            false, true);
                }
            }
        });
        clipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onMusicItemClick(parent, view, position, id);
            }
        });
        brushListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onToolboxItemClick(parent, view, position, id);
            }
        });

        navIndicator = (ImageView) findViewById(
                R.id.editor_nav_indicator);

        // A quarter of the screen width, one slot per toolbox tab. For example, a 1080 px wide
        // screen gives a 270 px indicator.
        int indicatorWidth = getResources().getDisplayMetrics().widthPixels / 4;
        android.widget.LinearLayout.LayoutParams indicatorParams = (android.widget.LinearLayout.LayoutParams) navIndicator
                .getLayoutParams();
        indicatorParams.width = indicatorWidth;
        navIndicator.setLayoutParams(indicatorParams);

        modeRadioGroup = (RadioGroup) findViewById(R.id.toolbox_group);
        modeRadio1 = (RadioButton) findViewById(R.id.toolbox_theme);
        modeRadio2 = (RadioButton) findViewById(R.id.toolbox_preset_music);
        modeRadio4 = (RadioButton) findViewById(R.id.toolbox_setting);
        editRadio = (RadioButton) findViewById(R.id.toolbox_edit);
        // The theme tab starts highlighted and the other three tabs start in the normal text
        // color.
        modeRadio2.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        modeRadio4.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        modeRadio1.setTextColor(appContext.getResources().getColor(R.color.theme_color));
        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));

        modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This is the child index of the tapped tab inside the radio group, used to place
                // the indicator (theme 0, music 1, edit 2, setting 3). It is a separate value from
                // the selectTab2() codes (0, 2, 3, 8). An unmatched id leaves it at 0, so the
                // indicator moves to the first tab.
                int newPosition = 0;

                // Every tab switch clears isLocked, whichever tab is chosen.
                isLocked = false;
                switch (checkedId) {
                    case R.id.toolbox_edit:
                        newPosition = 2;
                        modeRadio1.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        modeRadio2.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        modeRadio4.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        editRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        selectTab2(3, true);
                        DebugLog.logInfo("cxs", "CLICK_EDITOR_SCREEN_ADVACNE");
                        break;
                    case R.id.toolbox_preset_music:
                        modeRadio1.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        modeRadio2.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        modeRadio4.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        selectTab2(2, true);
                        newPosition = 1;
                        break;
                    case R.id.toolbox_setting:
                        newPosition = 3;
                        modeRadio1.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        modeRadio2.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        modeRadio4.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        selectTab2(8, true);
                        break;
                    case R.id.toolbox_theme:
                        modeRadio1.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        modeRadio2.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        modeRadio4.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        selectTab2(0, true);
                        DebugLog.logInfo("cxs", "CLICK_EDITOR_SCREEN_THEME");
                        break;
                    default:
                        break;
                }
                // dragClipIndex takes the tab's child index here, not a clip index.
                dragClipIndex = newPosition;

                if (newPosition != -1) {
                    // The slide starts from the indicator's last recorded left edge and ends at
                    // the chosen tab's left edge.
                    TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                            indicatorCurrentLeft, modeRadioGroup.getChildAt(newPosition)
                            .getLeft(), 0, 0);
                    mTranslateAnimation
                            .setInterpolator(new AccelerateDecelerateInterpolator());

                    mTranslateAnimation.setDuration(getResources().getInteger(
                            R.integer.slider_anim_duration));

                    // fillAfter keeps the indicator drawn at the end position.
                    // indicatorCurrentLeft is updated below so the next slide starts from there
                    // rather than from the layout position.
                    mTranslateAnimation.setFillAfter(true);

                    navIndicator.startAnimation(mTranslateAnimation);
                    indicatorCurrentLeft = modeRadioGroup.getChildAt(newPosition)
                            .getLeft();
                }
            }
        });

        glContainer = (RelativeLayout) findViewById(
                R.id.rl_fx_openglview);
        firstFocusPending = true;

        // Load media view
        editorContainer = (RelativeLayout) findViewById(R.id.fm_editor);

        // -1 is MATCH_PARENT for the width, and the height is the screen width. On a 1080x1920
        // screen the container is 1080x1080.
        RelativeLayout.LayoutParams editorLayoutParams = new RelativeLayout.LayoutParams(
                -1, appResolvedFlag);
        editorContainer.setLayoutParams(editorLayoutParams);

        editorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the preview only acts while playing. It shows the play button, disables
                // it for delay_response_time so a quick second tap is ignored, and passes the
                // current playing state to setPlaying().
                if (player != null) {

                    if (player.isPlaying()) {
                        playButton.setVisibility(View.VISIBLE);
                        playButton.setEnabled(false);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setEnabled(true);
                            }
                        }, getResources().getInteger(
                                R.integer.delay_response_time));
                        setPlaying(player.isPlaying(), true);
                    }
                }
            }
        });

        progressSeekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);
        bottomLayout2 = (RelativeLayout) findViewById(R.id.rl_seekbar);

        curTimeText = (TextView) findViewById(R.id.tx_bar_1);
        timeBar2Text = (TextView) findViewById(R.id.tx_bar_2);

        progressSeekBar.setTouchable(true);
        progressSeekBar.setProgress(0);

        progressSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.OnSeekListener() {
            @Override
            public void onSeekStarted(float progress) {
                // Playback is paused and the render loop is stopped for the drag. wasPlayingOnSeek
                // records that it had been running.
                if (player != null) {
                    isDragging2 = true;
                    if (player.isPlaying()) {
                        wasPlayingOnSeek = true;
                        player.pause();
                        player.stopRenderLoop();
                        pauseServices();
                    }
                }
            }

            @Override
            public void onSeekMoved(float progress) {
                DebugLog.logInfo("cxs", "OnSeekBarChange value="
                        + progress);
                // Seek positions go to uiHandler as message 5 with the float progress in obj. A
                // "state" of 2 marks a move and 1 marks the release, so one handler case covers
                // both.
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putInt("state", 2);
                msg.setData(bundle);
                msg.obj = progress;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onSeekStopped(float progress) {
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putInt("state", 1);
                msg.setData(bundle);
                msg.obj = progress;
                uiHandler.sendMessage(msg);
            }
        });

        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        bottomRightButton = (Button) findViewById(R.id.bt_video_fullscreen);
        bottomRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // While exportLocked is set, each click only counts. The count is checked
                    // before it is incremented, so clicks 1 to 3 bring it to 3 and the 4th click
                    // sees 3 > 2 and clears the lock. The next click then opens the preview and
                    // resets the count to 0.
                    if (EditorActivity.this.exportLocked) {
                        if (EditorActivity.this.clickCount > 2) {
                            EditorActivity.this.exportLocked = false;
                        }
                        EditorActivity.this.clickCount++;
                    } else {
                        EditorActivity.this.clickCount = 0;
                        DebugLog.logInfo(
                                "cxs", "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
                        openedFullscreen = true;
                        Intent intent = new Intent(
                                EditorActivity.this,
                                EditorPreviewActivity.class);
                        // The preview receives the current render time, the clip index at that
                        // time, the whole media database and the GL size, so it can continue from
                        // the same spot. The result comes back under request code 15.
                        float time = player.getRenderTime();
                        intent.putExtra("editorRenderTime", time);
                        int inClipIndex = clipManager
                                .getClipIndexByTime(time);
                        intent.putExtra("editorClipIndex", inClipIndex);
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        if (player != null) {
                            intent.putExtra("isPlaying", player.isPlaying());
                        } else {
                            intent.putExtra("isPlaying", false);
                        }
                        startActivityForResult(intent, 15);
                    }
                }
            }
        });
        addClipButton = (Button) findViewById(R.id.bt_time_batch_editor);
        if (mediaType != null && mediaType.equals("image")) {
            addClipButton.setVisibility(View.VISIBLE);
            addClipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        DebugLog.logInfo(
                                "cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");

                        if (player.isPlaying()) {
                            setPlaying(player.isPlaying(), true);
                        }
                        showBatchDurationDialog();
                    }
                }
            });
        }
        addClipButton.setVisibility(View.GONE);

        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    DebugLog.logInfo("cxs", "CLICK_EDITOR_SCREEN_CANCEL_SOUND");
                    // The button is disabled for 1000 ms so repeated taps cannot toggle the sound
                    // several times while the previous change is still being applied.
                    muteButton.setEnabled(false);
                    muteButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            muteButton.setEnabled(true);
                        }
                    }, 1000);

                    // The tip is offered only when the button is not yet selected and the
                    // preference allows it. The delayed run checks isFinishing() and
                    // activityVisible because the activity may have been closed or hidden by the
                    // time it fires.
                    if (!muteButton.isSelected()
                            && VideoEditorPrefs.shouldShowClickToVideoMute(EditorActivity.this)) {
                        uiHandler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && activityVisible) {
                                    TipPopup.showRightTips(EditorActivity.this, muteButton,
                                            R.string.click_to_video_mute, 0, 10, 3);
                                }
                            }
                        }, getResources().getInteger(R.integer.popup_delay_time));
                    }
                    // Playback is stopped and rewound to 0 before the sound settings change, so
                    // the player is idle when changeSounds() rebuilds the audio.
                    if (player.isPlaying()) {
                        player.pause();
                        player.stopRenderLoop();
                        pauseServices();
                    }
                    player.setRenderTime(0);
                    player.refreshRender();
                    ArrayList<SoundEntity> musicList = mediaDatabase
                            .getSoundList();
                    // A non-zero volume on the first entry is saved in defaultVolume so that
                    // unmuting can restore it. A zero value leaves the earlier saved volume in
                    // place.
                    if (musicList != null && musicList.size() > 0) {
                        int vol = musicList.get(0).musicset_video;
                        if (vol != 0) {
                            defaultVolume = vol;
                        }
                        for (int i = 0; i < musicList.size(); i++) {
                            SoundEntity tvideo = musicList.get(i);
                            // The selected state is read before setUndoSelected() flips it below.
                            // Not selected means this tap mutes (every entry set to 0), and
                            // selected means it restores defaultVolume.
                            if (!muteButton.isSelected()) {
                                tvideo.musicset_video = 0;
                            } else {
                                tvideo.musicset_video = defaultVolume;
                            }
                        }
                    }

                    // The voice list shares defaultVolume with the music list. When both lists are
                    // non-empty, a non-zero volume on the first voice entry replaces the one taken
                    // from the music list.
                    List voiceList = mediaDatabase.getVoiceList();
                    if (voiceList != null && voiceList.size() > 0) {
                        int vol = ((SoundEntity) voiceList.get(0)).musicset_video;
                        if (vol != 0) {
                            defaultVolume = vol;
                        }
                        for (int i = 0; i < voiceList.size(); i++) {
                            SoundEntity tvideo = (SoundEntity) voiceList.get(i);
                            if (!muteButton.isSelected()) {
                                tvideo.musicset_video = 0;
                            } else {
                                tvideo.musicset_video = defaultVolume;
                            }
                        }
                    }

                    setUndoSelected(!muteButton.isSelected(), true);
                    // changeSounds() runs off the main thread. onPostExecute runs back on the UI
                    // thread, where setPlaying() may touch views.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... param) {
                            clipManager.changeSounds(mediaDatabase);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void param) {
                            setPlaying(player.isPlaying(), false);
                        }
                    }.execute();
                }
            }
        });

        playButton = (Button) findViewById(R.id.bt_video_play);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (player != null) {
                    // A manual play or pause clears autoReplay and isLocked. The button hides
                    // itself and stays disabled for delay_response_time so a double tap cannot
                    // toggle playback twice.
                    autoReplay = false;
                    isLocked = false;
                    playButton.setVisibility(View.GONE);
                    playButton.setEnabled(false);
                    setPlaying(player.isPlaying(), true);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                        }
                    }, getResources().getInteger(
                            R.integer.delay_response_time));
                }
            }
        });
        mWatermarkButton = (Button) findViewById(R.id.bt_watermark);
        mWatermarkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (VideoEditorApplication.isChineseVersion()) {
                    DebugLog.logInfo(
                            "cxs", "WATERMARK_CLICK_IN_EDITORACTIVITY_CN");
                } else {
                    DebugLog.logInfo(
                            "cxs", "WATERMARK_CLICK_IN_EDITORACTIVITY");
                }

                if (player != null) {
                    // If the preview is playing when the watermark is tapped, the play button is
                    // shown again and startPlayback() and pauseServices() are called before the
                    // dialog opens.
                    if (player.isPlaying()) {
                        playButton.setVisibility(View.VISIBLE);
                        startPlayback();
                        pauseServices();
                    }
                    View.OnClickListener weixinListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DebugLog.logInfo(
                                    "cxs", "WEIXIN_CIRCLE_SHARE_CLICK_IN_EDITORACTIVITY");
                        }
                    };
                    // The share dialog is built only on the first tap and the same instance is
                    // shown on later taps.
                    if (loadingDialog2 == null) {
                        loadingDialog2 = DialogUtils.showWeixinShareDialog(
                                appContext, weixinListener, -1000002);
                    }
                    if (DialogUtils.isAdShowing) {
                        DebugLog.logInfo(
                                "cxs", "WATERMARK_CLICK_IN_EDITORACTIVITY_SHOW_AD");
                    }
                    loadingDialog2.show();
                }
            }
        });

        initVolumeViews();

        DebugLog.logInfo("TimeTag",
                "EditorActivity.init() end");
    }
}
