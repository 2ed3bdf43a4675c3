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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.syvirel.lyricalvideomaker.ClipManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.adapter.SlidingFxAdapter;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.MSeekbarNew;
import com.syvirel.lyricalvideomaker.tool.TipPopup;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;
import hl.productor.player.DisplayConfig;
import java.util.ArrayList;
import java.util.List;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditorOldActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener {
	public static int screenWidth;
	public static int screenHeight;
	public static Context appContext;
	public static int[] musicPresetTitleIds = {R.string.music_preload_loacal, R.string.effectnone};
	public static Intent editorIntent = null;
	public static int editorState = 0;
	private int selectedIndex;
	private RelativeLayout editorContainer;
	private RadioGroup toolboxGroup;
	private ImageView navIndicator;
	private RelativeLayout bottomPanel;
	private LinearLayout bottomBar;
	private RelativeLayout previewContainer;
	private HorizontalListView filterListView;
	private SlidingFxAdapter filterAdapter;
	private HorizontalListView advanceList;
	private String loadType;
	private RelativeLayout previewContainer2;
	private MSeekbarNew timelineSeekBar;
	private TextView currentTimeText;
	private TextView endTimeText;
	private Button playButton;
	private Button actionButton;
	private Button muteButton;
	private Button cornerButton;
	private boolean clipsChanged;
	private Handler uiHandler;
	private HorizontalListView themeListView;
	private Button addButton;
	private boolean wasPlaying;
	private boolean seekStarted;
	private HorizontalListView musicList;
	private RadioButton radioMute;
	private Toolbar toolbar;
	private RadioButton editTabButton;
	private RadioButton presetMusicRadio;
	private RadioButton addMaterialRadio;
	int glWidth;
	int glHeight;
	private VoiceClipService voiceClipService;
	// x offset of the tab indicator
	private int currentTime;
	private DisplayConfig videoPlayer;
	private int currentFrame;
	private ClipManager clipManager;
	private MediaDatabase mediaDatabase;
	private boolean canShowDialog;
	private boolean clickThrottleActive;
	Dialog dialog;
	private int pendingSeekIndex;
	private boolean canExport;
	private int clickCount;
	float touchX;
	float touchY;
	final Handler uiHandler2;
	boolean clipsReloadNeeded;
	private boolean filterDirty;
	private boolean isResumed;
	int counterD;
	boolean isExporting2;

	/**
	 * Event types 6, 7, 8 and 9 all refresh the theme adapter; every other type is ignored.
	 */
	private class EditorEventListener implements EventListener {
		@Override
		public void deliver(Event event) {
			switch (event.getType()) {
			case 6:
				refreshAdapterTheme2();
				break;
			case 9:
				refreshAdapterTheme2();
				break;
			case 7:
				refreshAdapterTheme2();
				break;
			case 8:
				refreshAdapterTheme2();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the editor screen and wires all listeners. uiHandler and appContext must already be
	 * non-null, because both are used here without checks. This method also sets the static
	 * screenWidth and screenHeight.
	 */
	public void initEditor() {
		DebugLog.logInfo("TimeTag", "EditorActivity.init() begin");
		getTransparencyBitmap();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		

		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.editor));
		a(toolbar);
		a_().a(true);
		
		toolbar.setNavigationIcon(R.drawable.ic_back_white);

		// Export stays off for the first 2000 ms. invalidateOptionsMenu rebuilds the menu at both
		// points so it reflects canExport.
		canExport = false;
		invalidateOptionsMenu();

		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				canExport = true;
				invalidateOptionsMenu();
			}
		}, 2000);

		bottomPanel = (RelativeLayout)findViewById(R.id.fm_float_container);
		bottomBar = (LinearLayout)findViewById(R.id.editor_toolbox_container);
		themeListView = (HorizontalListView)findViewById(R.id.ln_editor_theme);
		filterListView = (HorizontalListView)findViewById(R.id.ln_editor_fx);
		musicList = (HorizontalListView)findViewById(R.id.ln_editor_music);
		advanceList = (HorizontalListView)findViewById(R.id.ln_editor_advance);

		initMusicViews();
		initSettingsViews();

		themeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long id) {
				EditorOldActivity.this.onThemeItemClick(parent, arg1, position, id);
			
			}
		});

		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int moduleId, long id) {
				// Filter clicks are ignored when there is no player or while clickThrottleActive
				// is set. The fx id and info string are used only for logging; applyFilterMode
				// receives the list position itself.
				if (EditorOldActivity.this.videoPlayer != null && !EditorOldActivity.this.clickThrottleActive) {
					EditorOldActivity.this.filterAdapter
							.setSelectedPosition(moduleId);

					int fx_id = FxManager.getFxIdByPosition(moduleId);
					String fxInfo = FxManager.getFxInfoString(fx_id, 3);

					
					DebugLog.logInfoWithContext("cxs", EditorOldActivity.this, fxInfo);
						
					EditorOldActivity.this.applyFilterMode(moduleId, FxManager.ValueSetMode.SET_ALL_SELECT_VALUES, false, true);

				}
			}
		});

		musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long id) {
                EditorOldActivity.this.onMusicItemClick(parent, arg1, position, id);

            }
        });

		advanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long id) {
                EditorOldActivity.this.onToolboxItemClick(parent, arg1, position, id);

            }
        });

		navIndicator = (ImageView)findViewById(R.id.editor_nav_indicator);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The indicator spans a quarter of the screen, one slot per tab. For example, a 1080 px
		// wide screen gives a 270 px indicator.
		int indicatorWidth = dm.widthPixels / 4;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) navIndicator.getLayoutParams();
		params.width = indicatorWidth;
		navIndicator.setLayoutParams(params);
		toolboxGroup = (RadioGroup)findViewById(R.id.toolbox_group);
		editTabButton = (RadioButton)findViewById(R.id.toolbox_theme);
		presetMusicRadio = (RadioButton)findViewById(R.id.toolbox_preset_music);
		radioMute = (RadioButton)findViewById(R.id.toolbox_setting);
		addMaterialRadio=(RadioButton)findViewById(R.id.toolbox_edit);

		presetMusicRadio.setTextColor(appContext.getResources().getColor(
				R.color.toolbox_edit_text_color));
		radioMute.setTextColor(appContext.getResources().getColor(
				R.color.toolbox_edit_text_color));
		editTabButton.setTextColor(appContext.getResources().getColor(
				R.color.theme_color));
		addMaterialRadio.setTextColor(appContext.getResources().getColor(
				R.color.toolbox_edit_text_color));
		
		toolboxGroup.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						isResumed=false;
						int checkPosition = 0;
						// Tab positions 0, 1, 2 and 3 map to selectTab3 indices 0, 2, 3 and 8
						// respectively. The checked tab gets theme_color and the other three get
						// toolbox_edit_text_color.
						switch (checkedId) {
						case R.id.toolbox_theme:
							checkPosition = 0;
							editTabButton.setTextColor(appContext.getResources().getColor(R.color.theme_color));
							presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							radioMute.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							addMaterialRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							selectTab3(0,true);
							DebugLog.logInfo("cxs","CLICK_EDITOR_SCREEN_THEME");
							break;
						case R.id.toolbox_preset_music:
							checkPosition = 1;
							editTabButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
							radioMute.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							addMaterialRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							selectTab3(2,true);
							break;
						case R.id.toolbox_edit:
							checkPosition = 2;
							editTabButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							radioMute.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							addMaterialRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
							selectTab3(3,true);
							DebugLog.logInfo("cxs","CLICK_EDITOR_SCREEN_ADVACNE");
						
							break;
						case R.id.toolbox_setting:
							checkPosition = 3;
							editTabButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							radioMute.setTextColor(appContext.getResources().getColor(R.color.theme_color));
							addMaterialRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
							selectTab3(8,true);
							break;
						default:
							break;
						}
						// pendingSeekIndex receives the checked tab position, from 0 to 3.
						pendingSeekIndex = checkPosition;

						if (checkPosition != -1) {
							// The indicator slides from its last x offset (currentTime) to the
							// left edge of the newly checked tab. setFillAfter keeps it there
							// after the animation ends, and currentTime then stores that edge as
							// the start point for the next move.
							TranslateAnimation anim = new TranslateAnimation(
									currentTime, toolboxGroup.getChildAt(checkPosition).getLeft(), 0, 0);
							anim.setInterpolator(new AccelerateDecelerateInterpolator());
							anim.setDuration(getResources().getInteger(R.integer.slider_anim_duration));// 动画持续时间
							anim.setFillAfter(true);
							navIndicator.startAnimation(anim);
							currentTime = toolboxGroup.getChildAt(checkPosition).getLeft();
						}

					}

				}
				);
		previewContainer = (RelativeLayout)findViewById(R.id.rl_fx_openglview);
		clipsReloadNeeded=true;
		
		editorContainer = (RelativeLayout)findViewById(R.id.fm_editor);
		// The editor area is given a height equal to the screen width, so it is square. On a 1080
		// px wide screen it is 1080 px tall.
		RelativeLayout.LayoutParams editorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth);
		editorContainer.setLayoutParams(editorParams);
		editorContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the preview only pauses playback; it does nothing while stopped. The
				// play button is shown but held disabled for delay_response_time so the same tap
				// cannot immediately restart playback.
				if (videoPlayer != null && videoPlayer.isPlaying()) {
					playButton.setVisibility(View.VISIBLE);
					playButton.setEnabled(false);
					uiHandler2.postDelayed(new Runnable() {
						public void run() {
							playButton.setEnabled(true);
						}
					}, getResources().getInteger(R.integer.delay_response_time));
					togglePlayback(videoPlayer.isPlaying(), true);
				}
			}
		});

		previewContainer2 = (RelativeLayout)findViewById(R.id.rl_seekbar);
		currentTimeText = (TextView)findViewById(R.id.tx_bar_1);

		endTimeText = (TextView)findViewById(R.id.tx_bar_2);
		timelineSeekBar = (MSeekbarNew)findViewById(R.id.editor_seekbar);
		timelineSeekBar.setTouchable(true);
		timelineSeekBar.setProgress(0);

		timelineSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekListener() {
			@Override
			public void onSeekMoved(float value) {
				DebugLog.logInfo("cxs", "OnSeekBarChange value=" + value);
				// Seek updates go through uiHandler2 as message 5 with the bar value in obj. A
				// "state" of 2 marks a drag in progress and 1 marks the end of a drag.
				Message msg = new Message();
				msg.what = 5;

				Bundle bundle = new Bundle();
				bundle.putInt("state", 2);
				msg.setData(bundle);
				msg.obj = value;

				uiHandler2.sendMessage(msg);

			}

			@Override
			public void onSeekStopped(float value) {
				Message msg = new Message();
				msg.what = 5;
				Bundle bundle = new Bundle();
				bundle.putInt("state", 1);
				msg.setData(bundle);
				msg.obj = value;
				uiHandler2.sendMessage(msg);

			}

			@Override
			public void onSeekStarted(float value) {
				// Starting a drag pauses the player, its timer and the services. wasPlaying
				// records that playback had been running at that moment.
				if (videoPlayer != null) {
					seekStarted = true;
					if (videoPlayer.isPlaying()) {
						wasPlaying = true;
						videoPlayer.pause();
						videoPlayer.pauseTimer();
						pauseAllServices();
					}
				}
			}
		});

		muteButton = (Button)findViewById(R.id.bt_video_sound_mute);
		muteButton.setVisibility(View.INVISIBLE);
		
		cornerButton = (Button)findViewById(R.id.bt_video_fullscreen);
		cornerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While clickThrottleActive is set, clicks here are only counted. With clickCount
				// starting at 0, the fourth such click finds clickCount at 3, which is above 2,
				// and clears the flag. The next click then opens the preview and resets the count
				// to 0.
				if (null != videoPlayer){
 					if (clickThrottleActive){
 						
 						if (clickCount>2){
 							clickThrottleActive= false;
 						}
						clickCount++;
					}else{
						clickCount=0;
						DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
						clipsChanged =true;
						Intent cornerIntent = new Intent(EditorOldActivity.this,
								EditorPreviewActivity.class);
						// The preview screen receives the current render time, the clip index at
						// that time, the media database, the GL size and the playing state.
						// Results come back under request code 15.
						float _renderTime = videoPlayer.getRenderTime();
						cornerIntent.putExtra("editorRenderTime", (float)_renderTime);
						int indx = clipManager.getClipIndexByTime(_renderTime);
						
						cornerIntent.putExtra("editorClipIndex", (int)indx);
						cornerIntent.putExtra("serializableImgData",mediaDatabase);
						cornerIntent.putExtra("glWidthEditor", glWidth);
						cornerIntent.putExtra("glHeightEditor", glHeight);
						
						if (videoPlayer != null) {
							cornerIntent.putExtra("isPlaying", videoPlayer.isPlaying());
						} else {
							cornerIntent.putExtra("isPlaying", false);
						}
						startActivityForResult(cornerIntent, 15);
					}	
				}
			}
		});
		addButton = (Button)findViewById(R.id.bt_time_batch_editor);
		if (loadType!= null && loadType.equals("image")){
			addButton.setVisibility(View.VISIBLE);
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (videoPlayer!=null){
						DebugLog.logInfo("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");
						if (videoPlayer.isPlaying()) {
							togglePlayback(videoPlayer.isPlaying(), true);
						}
						showBatchDurationDialog();
					}	
				}
			});	
			
		}
			addButton.setVisibility(View.GONE);
			
		muteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoPlayer!=null){
					DebugLog.logInfo("cxs", "CLICK_EDITOR_SCREEN_CANCEL_SOUND");
					// The button stays disabled for 1000 ms so that rapid taps cannot start
					// overlapping sound changes.
					muteButton.setEnabled(false);
					
					muteButton.postDelayed(new Runnable() {
						@Override
						public void run() {							
							muteButton.setEnabled(true);
						}
					}, 1000 );							
					
        			// The tip appears only when switching from the unselected state and the
        			// preference allows it. The delayed runnable checks isFinishing and
        			// canShowDialog again because the activity may be closing by the time it runs.
        			if ( !muteButton.isSelected() && VideoEditorPrefs.shouldShowClickToVideoMute(EditorOldActivity.this)) {
        				uiHandler.postDelayed(new Runnable() {
							public void run() {
								if (!isFinishing() && canShowDialog) {
									TipPopup.showRightTips(EditorOldActivity.this, muteButton, R.string.click_to_video_mute, 0, 10, 3);
								}
								
							}
						}, getResources().getInteger(R.integer.popup_delay_time));
        			}
					if (videoPlayer.isPlaying()) {
						videoPlayer.pause();
						videoPlayer.pauseTimer();
						pauseAllServices();
					}
					// Playback is paused and rewound to time 0 before the sound entries change, so
					// the player does not keep running on the old sound setup.
					videoPlayer.setRenderTime(0);
					videoPlayer.reset();
					ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();

					if (soundList != null && soundList.size() > 0) {
						// currentFrame keeps the first entry's nonzero musicset_video so it can be
						// restored later. If the unmuted state is chosen, every entry is set to 0;
						// if the muted state is chosen, every entry gets currentFrame back. When
						// the first entry is already 0, the previously stored currentFrame is
						// kept.
						int current_frame = soundList.get(0).musicset_video;
						if (current_frame != 0){
							currentFrame = current_frame;
						}
						SoundEntity tmpEn = null;
						for (int i=0; i<soundList.size(); i++){
							tmpEn = soundList.get(i);
							if (!muteButton.isSelected()){
								tmpEn.musicset_video = 0;
							}else{
								tmpEn.musicset_video = currentFrame ;
							}
						}	
					}

					List<SoundEntity> voiceList = mediaDatabase.getVoiceList();
					if (voiceList != null && voiceList.size() > 0) {
						// The voice list shares currentFrame with the sound list, so a nonzero
						// value here replaces the one taken from the sound list before voices are
						// restored.
						int current_frame = voiceList.get(0).musicset_video;
						if (current_frame != 0){
							currentFrame = current_frame;
						}
						SoundEntity tmpEn = null;
						for (int i=0; i<voiceList.size(); i++){
							tmpEn = voiceList.get(i);
							if (!muteButton.isSelected()){
								tmpEn.musicset_video = 0;
							}else{
								tmpEn.musicset_video = currentFrame ;
							}
						}	
					}
					updateToggleButton(!muteButton.isSelected(), true);

					(new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							clipManager.changeSounds(mediaDatabase);
							return null;
						}

						@Override
						protected void onPostExecute(Void ret) {
							togglePlayback(videoPlayer.isPlaying(), false);
						}

					}).execute();		
					
				}	
			}
		});

		playButton = (Button)findViewById(R.id.bt_video_play);
		// The play button hides itself and stays disabled for delay_response_time after a toggle,
		// which keeps a double tap from toggling twice.
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoPlayer!=null){
					filterDirty =false;
					isResumed = false;
					playButton.setVisibility(View.GONE);
					playButton.setEnabled(false);
					togglePlayback(videoPlayer.isPlaying(), true);
					uiHandler2.postDelayed(new Runnable() {
						public void run() {
							playButton.setEnabled(true);
						}
					}, getResources().getInteger(R.integer.delay_response_time));
					
				}	
			}
		});

		actionButton = (Button)findViewById(R.id.bt_watermark);

		bindVolumeViews();
		DebugLog.logInfo("TimeTag", "EditorActivity.init() end");
	}
}
