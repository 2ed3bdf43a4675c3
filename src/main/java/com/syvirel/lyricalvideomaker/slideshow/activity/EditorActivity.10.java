package com.syvirel.lyricalvideomaker.slideshow.activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.SlidingFxAdapter;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.model.BackgroundColorItem;
import com.syvirel.lyricalvideomaker.FxFilterEntity;
import com.syvirel.lyricalvideomaker.FxThemeU3DEntity;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import hl.productor.player.DisplayConfig;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
	SeekBar.OnSeekBarChangeListener, DownloadListener2 {

	public static int editorState;
	public static Context appContext;
	public static int[] musicOptionNames = {com.syvirel.lyricalvideomaker.R.string.music_preload_loacal,
			com.syvirel.lyricalvideomaker.R.string.effectnone};
	public static int editorMode = 0;
	public static int editorSubMode = 0;
	public static boolean allowDurationUpdate = true;
	int glHeight;
	private String mediaType;
	private RelativeLayout bottomLayout2;
	private SlidingFxAdapter effectAdapter2;
	private ProgressWheelDialog loadingDialog;
	private AudioClipService audioService;
	private DisplayConfig player;
	private boolean autoPlayEnabled;
	private FxDataManager clipManager;
	private MediaDatabase mediaDatabase;
	private MediaClip currentClip;
	boolean previewReady;
	boolean pendingRefresh;
	int selectedPosition;
	private boolean viewSizeChanged;
	final Handler uiHandler;
	private boolean replayBlocked;
	private boolean autoReplay;
	private boolean canPreview;

    /**
     * Calls refreshThemeAdapter() for event types 6 to 9.
     */
    private class EditorEventListener implements EventListener {
        @Override
        public void deliver(Event event) {
            switch (event.getType()) {
            case 6:
            	refreshThemeAdapter();
                break;
            case 7:
            	refreshThemeAdapter();
                break;
            case 8:
            	refreshThemeAdapter();
                break;
            case 9:
            	refreshThemeAdapter();
                break;
            default:
            }
        }
    }

    /**
     * Pushes the clip mode to both the data manager and the player. Event 4 can also restart
     * playback, but only when a clip, the player and the manager all exist.
     */
    private void onPlaybackEvent(int event) {
    	if (clipManager != null) {
    		clipManager.setClipMode(event);
    	}
        if (player != null) {
        	player.setClipMode(event);
        }
        if (currentClip != null && player != null && clipManager != null) {
            switch (event) {
            case 4:
                bottomLayout2.setVisibility(View.VISIBLE);
                // Autoplay from the start happens only if no effect change is suppressing it,
                // replay is not blocked, preview is allowed and nothing is already playing.
                if (allowDurationUpdate && !replayBlocked && canPreview && !player.isPlaying()) {
                    player.play();
                    player.setRenderTime(0.0f);
                    setCurrentClip(0, false);
                    setPlaying(player.isPlaying(), false);
                }
                // Resetting here makes the suppression set by applyFxMode last for a single event
                // 4.
                allowDurationUpdate = true;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Writes filter entities for one clip or for all clips, depending on mode. For non-theme
     * changes it then rewinds playback and saves the project.
     */
    public void applyFxMode(int position, FxManager.ValueSetMode mode, boolean isTheme, boolean resetTheme) {
		if (mode == FxManager.ValueSetMode.SET_ONE_SELECT_VALUES) {
			FxFilterEntity mFilterEntity = new FxFilterEntity();
			mFilterEntity.index = position;
			mFilterEntity.startTime = 0;
			// A start of 0 and an end of 1E10 seconds let the filter cover the whole clip.
			mFilterEntity.endTime = 1E10f;
			mFilterEntity.filterId = FxManager.getFxIdByPosition(position);
			mFilterEntity.isTheme = isTheme;
			if (currentClip == null) {
				currentClip = mediaDatabase.getCurrentClip();
				if (currentClip == null) return;
			}
			currentClip.setFxFilter(mFilterEntity);
			allowDurationUpdate = false;
			mediaDatabase.setFX_CURRENT_VALUES(mFilterEntity.filterId);
		} else if (mode == FxManager.ValueSetMode.SET_ALL_AUTO_VALUES) {
			int[] FX_SEQUENCE = FxManager.getFxSequence(mediaDatabase.getClipArray().size(), FxManager.AutoMode.FX_AUTO, isTheme);
			for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
				MediaClip clip = mediaDatabase.getClipArray().get(i);
				// When a theme is applied without resetTheme, clips that already carry a filter
				// (index above -1) keep it.
				if(isTheme && !resetTheme && clip.fxFilterEntity != null && clip.fxFilterEntity.index > -1){
					continue;
				}
				DebugLog.logDebug("autoValues by FX", "" + FX_SEQUENCE[i]);
				FxFilterEntity mFilterEntity = new FxFilterEntity();
				mFilterEntity.index = FX_SEQUENCE[i];
				// getClipOffset returns milliseconds, and the integer division drops the fraction.
				// For example, 5500 ms becomes 5.
				mFilterEntity.startTime = getClipOffset(i) / 1000;
				mFilterEntity.endTime = mFilterEntity.startTime + mediaDatabase.getCurrentClip().duration / 1000;
				mFilterEntity.filterId = FxManager.getFxIdByPosition(FX_SEQUENCE[i]);
				mFilterEntity.isTheme = isTheme;
				clip.setFxFilter(mFilterEntity);
			}
		} else if (mode == FxManager.ValueSetMode.SET_ALL_SELECT_VALUES) {
			FxFilterEntity mFilterEntity = new FxFilterEntity();
			mFilterEntity.index = position;
			mFilterEntity.startTime = 0;
			mFilterEntity.endTime = 1E10f;
			mFilterEntity.isTheme = isTheme;
			// For themes, the position itself is stored as the filter id instead of being mapped
			// through getFxIdByPosition.
			if(isTheme){
				mFilterEntity.filterId = position;
			}else{
				mFilterEntity.filterId = FxManager.getFxIdByPosition(position);
			}
			ArrayList<MediaClip> list = mediaDatabase.getClipArray();
			if(list != null){
				for (int i = 0; i < list.size(); i++) {
					MediaClip clip = mediaDatabase.getClipArray().get(i);
					if(isTheme && !resetTheme && clip.fxFilterEntity != null && clip.fxFilterEntity.index > -1){
						continue;
					}
					clip.setFxFilter(mFilterEntity);
				}
			}
		} else if (mode == FxManager.ValueSetMode.SET_ALL_NULL) {
			FxFilterEntity mFilterEntity = new FxFilterEntity();
			mFilterEntity.index = 0;
			mFilterEntity.filterId = FxManager.getFxIdByPosition(0);
			mFilterEntity.startTime = 0;
			mFilterEntity.endTime = 1E10f;
			mFilterEntity.isTheme = isTheme;
			for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
				MediaClip clip = mediaDatabase.getClipArray().get(i);
				clip.setFxFilter(mFilterEntity);
			}
			// -1 records that no single effect is current.
			mediaDatabase.setFX_CURRENT_VALUES(-1);
		}
		mediaDatabase.setmFilterMode(position);
		// Theme changes skip this rewind. loadThemeU3d does its own rewind on a worker thread.
		if(!isTheme) {
			if (player.isPlaying()) {
				player.pause();
		 		player.stop();
				pauseServices();
			}
			player.setRenderTime(0.0f);
			player.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
			// autoReplay is set before message 10 is posted to the UI handler.
			autoReplay = true;
			Message msg = uiHandler.obtainMessage(10);
			uiHandler.sendMessage(msg);
			saveProject();
		}
	}

    /**
     * Sums the durations of the clips before position. Clips of 2000 and 3000 ms give 5000 for
     * position 2. Position 0 gives 0.
     */
    private int getClipOffset(int position) {
        int time = 0;
        if (position != 0) {
            for (int i = 0; i < position; i++) {
                time += mediaDatabase.getClip(i).duration;
            }
        }
        return time;
    }

    private void applyThemeBackground(FxThemeU3DEntity en) {
    	if(en == null){
    		// With the GPU off and no theme entity, the background falls back to value 2 (black)
    		// and is saved to preferences.
    		if(!FxConfig.useGpu){
    			mediaDatabase.background_color = 2;
        		FxConfig.frameRate = 2;
        		FxConfig.defaultId = Color.BLACK;
    			VideoEditorPrefs.setVideoBackground(appContext, FxConfig.frameRate);
    		}
    	}else{
    		if(!FxConfig.useGpu){
				mediaDatabase.background_color = en.backgroundColor;
				FxConfig.frameRate = en.backgroundColor;
				FxConfig.useGpu = false;
				// Value 1 means white and value 2 means black. Value 3 asks for the GPU, but falls
				// back to value 2 with the GPU off when enableRotate is false.
				if(FxConfig.frameRate == 1){
		    		FxConfig.defaultId = Color.WHITE;
		    	}else if(FxConfig.frameRate == 2){
		    		FxConfig.defaultId = Color.BLACK;
		    	}else if(FxConfig.frameRate == 3){
		    		FxConfig.defaultId = Color.BLACK;
		    		FxConfig.useGpu = true;
		    		if(!FxConfig.enableRotate){
		    			FxConfig.frameRate = 2;
		    			FxConfig.defaultId = Color.BLACK;
			    		FxConfig.useGpu = false;
		    		}
		    	}else{
		    		FxConfig.useGpu = false;
		    		// Values of 4 and above index the background colour list from 0. For example,
		    		// value 5 reads entry 1.
		    		FxConfig.defaultId = getResources().getColor(((BackgroundColorItem) VideoEditorApplication.getInstance()
		    				.getBackgroundColorList().get(FxConfig.frameRate - 4)).colorResId);
		    	}
    			VideoEditorPrefs.setVideoBackground(appContext, FxConfig.frameRate);
    		}else if(!FxConfig.enableRotate){
    			FxConfig.frameRate = 2;
	    		FxConfig.defaultId = Color.BLACK;
		    	FxConfig.useGpu = false;
    		}
		}
	}
    
    private void applyThemeMusic(int currentFxId){
		if(mediaDatabase != null){
			mediaDatabase.titleEntity = null;
			FxThemeU3DEntity en = FxManager.loadThemeConfig(currentFxId, 0);
    		boolean isCameraRec = mediaType != null && mediaType.equals("image");
    		mediaDatabase.initThemeU3D(en, true, isCameraRec, false);

			applyThemeBackground(en);
			mediaDatabase.setThemeU3dEntity(en);
			ArrayList<SoundEntity> mEffectMusicList = mediaDatabase.getSoundList();
			// Existing music is kept when the sound list holds anything other than a lone theme
			// track, or when the theme has no music config. Otherwise the list is replaced with
			// the theme's music.
			if((mEffectMusicList != null && mEffectMusicList.size() != 0 
					 && !(mEffectMusicList.size() == 1 && mEffectMusicList.get(0).isTheme))
					|| en == null || TextUtils.isEmpty(en.musicConfig)){
				if (mEffectMusicList != null && mEffectMusicList.size() > 0) {
					// A lone theme track reaches this point only when the new theme has no music,
					// so it is dropped.
					if (mEffectMusicList.size() == 1 && mEffectMusicList.get(0).isTheme) {
						///移除主题音乐
						mediaDatabase.getSoundList().clear();
					}else
					if (mEffectMusicList.size() == 1 && !mEffectMusicList.get(0).isCamera) {
						// A single non-camera track is stretched to end at the project's total
						// duration.
						SoundEntity e = mediaDatabase.getSoundList().get(0);
						e.gVideoEndTime = mediaDatabase.getTotalDuration();
					}else{
						/** 恢复内录、视频原声音、截音音效 */
						mediaDatabase.addCameraClipAudio();
					}
				}
			}else{
    			try {
    				// The volume defaults to 50 and is carried over from the first non-camera
    				// track. It becomes 0 when the videos are muted outside sound areas.
    				int oldValue = 50;
    				if(mEffectMusicList != null){
    					if(mEffectMusicList.size() >= 1 && !mEffectMusicList.get(0).isCamera){
    						oldValue = mEffectMusicList.get(0).musicset_video;
    					}
    					///移除所有
    					mEffectMusicList.clear();
    					/** 恢复内录、视频原声音、截音音效 */
						mediaDatabase.upCameraClipAudio();
    				}
    				if(mediaDatabase.isVideosMuteExceptSoundArea){
    					oldValue = 0;
    				}
    				int duration = mediaDatabase.getTotalDuration();
    				int realLength = 0;
    				// A musicConfig wrapped in braces is JSON holding a path and localized names.
    				// Any other value is a key into the preload music map.
    				if(en.musicConfig.startsWith("{") && en.musicConfig.endsWith("}")){
    					try{
    						JSONObject musics = new JSONObject(en.musicConfig);
							String musicPath = en.u3dThemePath + musics.getString("path");
				 			File file = new File(musicPath);
							if(file.exists()){
								String musicName = "";
								String locale = DeviceInfo.getLocaleString();
	        					String lan = DeviceInfo.getLanguage();
								// The name is looked up by full locale, then by language, then by
								// "en". If none is present, it stays empty.
								if(!musics.isNull(locale)){
									musicName = musics.getString(locale);
								}else if(!musics.isNull(lan)){
									musicName = musics.getString(lan);
								}else if(!musics.isNull("en")){
									musicName = musics.getString("en");
								}

								try {
									// MediaPlayer.create returns null on failure. The resulting
									// exception falls through to an explicit setDataSource and
									// prepare attempt.
									MediaPlayer mp = MediaPlayer.create(appContext, Uri.parse(musicPath));
									realLength = mp.getDuration();
									mp.release();
							    }catch (Exception ex) {
							    	ex.printStackTrace();
							    	try{
							    		MediaPlayer mp = new MediaPlayer();
							    		mp.setDataSource(musicPath);
							    		mp.prepare();
							    		realLength = mp.getDuration();
							    		mp.release();
								    }catch (Exception e) {
								    	e.printStackTrace();
									}
							    }
								// The theme track is added only if a positive length was read.
								// Otherwise the project ends up without music.
								if (realLength > 0) {
									mediaDatabase.addClipAudio(musicName, musicPath, 0, realLength, realLength, true, 0, duration, false, true);
									mediaDatabase.getSoundList().get(0).musicset_video = oldValue;
									if (audioService != null) {
										audioService.setSoundClips(mediaDatabase.getSoundList());
									}
								}
							}
    					}catch (Exception e) {
    						e.printStackTrace();
    					}
    				}else{
    					Map it = (Map) VideoEditorApplication.getPreloadMusicMap().get(en.musicConfig);
        				if(it != null){
        					String musicPath = StoragePaths.getPreloadMusicDir() + (String) it.get("fileName");
        		 			File file = new File(musicPath);
        					if(file.exists()){
        						// The duration is stored as a string. A non-numeric value throws,
        						// the outer catch handles it, and no music is added.
        						realLength = Integer.valueOf((String) it.get("duration"));
        						mediaDatabase.addClipAudio((String) it.get("musicName"), musicPath, 0, realLength, realLength, true, 0, duration, false, true);
        						mediaDatabase.getSoundList().get(0).musicset_video = oldValue;
        						if (audioService != null) {
        							audioService.setSoundClips(mediaDatabase.getSoundList());
        						}
        					}
        				}
    				}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
			}
		}
	}
    
    private void loadThemeU3d(final int currentFxId) {
    	// Reselecting the theme already loaded while autoplay is off just resumes playback instead
    	// of reloading.
    	if(!autoPlayEnabled && mediaDatabase.getFxThemeU3DEntity() != null
    			&& mediaDatabase.getFxThemeU3DEntity().fxThemeId == currentFxId){
    		if (player != null && !player.isPlaying()) {
				setPlaying(player.isPlaying(),true);
			}
    	}else{
    		effectAdapter2.setSelectedId(currentFxId);
    		if (loadingDialog == null) {
    			loadingDialog = ProgressWheelDialog.createProgressDialog(this);
    		}
    		loadingDialog.show();
			// Theme loading and audio probing run off the UI thread. Results return through
			// uiHandler: 47 after a rewind when the view size is unchanged, 45 when it changed.
			new Thread(new Runnable(){
				@Override
				public void run() {
					applyThemeMusic(currentFxId);
					if (player != null) {
						int scene = editorMode;
						int shape = editorSubMode;
						int[] VIEW_SIZES = computeViewSize();
						int sceneN = VIEW_SIZES[1];
						int shapeN = VIEW_SIZES[2];
						// The view size is compared with the current modes to choose between a
						// plain rewind and a size change.
						if(editorMode == sceneN && 
								editorSubMode == shapeN) {
							if (player.isPlaying()) {
								player.pause();
						 		player.stop();
								pauseServices();
							}
							autoReplay = true;
							player.setRenderTime(0.0f);
							player.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
							uiHandler.sendEmptyMessage(47);
							VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
						}else{
							viewSizeChanged = true;
							uiHandler.sendEmptyMessage(45);
							VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
						}
					}
				}
			}).start();
        }
	}

 }
