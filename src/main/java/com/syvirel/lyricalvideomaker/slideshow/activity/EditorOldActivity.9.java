package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.SlidingFxAdapter;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.FxThemeU3DEntity;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.MSeekbarNew;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.SVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Editor screen that takes results from the sub-screens it launches, rebuilds the timeline from
 * the returned project and applies Fx themes with their music.
 */
public class EditorOldActivity extends BaseActivity implements
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        DownloadListener2
{
	public static int currentMode;
	public static Context appContext;
	public static int resourceLabels[] = {
		R.string.music_preload_loacal,
		R.string.effectnone
	};
	public static Intent launchIntent = null;
	public static int clipIndex = 0;
	public static int clipOffset = 0;
	public static boolean autoPlay = true;

	private RelativeLayout topBarLayout;
	private LinearLayout bottomBar;
	private RelativeLayout musicNewLayout;
	private LinearLayout addMusicLayout;
	private LinearLayout fxPanel;
	private RelativeLayout soundDurationLayout;//单独配乐时的容器以便加粗触摸区域
	private TextView soundNameView;
	private TextView soundDurationView;
	private String loadType;
	private MSeekbarNew timelineSeekBar;
	private boolean playbackStarted;
	private Handler uiHandler;
	private SlidingFxAdapter adapter;
	private Button addButton;
	private ProgressWheelDialog progressDialog;
	int selectedIndex;
	private AudioClipService audioClipService;
	private SVideoPlayer Player;
	private boolean fxApply;
	private FxDataManager clipManager;
	private MediaDatabase mediaDatabase;
	private MediaClip curClip;
	private String editorflag;
	private float dragOffset;

	// dialog
	Dialog exportDialog;

	private boolean isEditorToEditor;
	private boolean canExport;// 是否可以导出
	float alpha;
	private boolean needApplyTheme;
	final Handler mHandler;
	boolean isFirstPlay;
	private boolean needUpMusic;
	int counterD;
	int curClipIndex;
	Dialog exportDialog3;

	private class EditorEventListener implements EventListener
	{

		@Override
		public void deliver(Event ev) {
			switch (ev.getType())
			{
			case 6:
			case 7:
			case 8:
			case 9:
				refreshAdapterTheme2();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Replaces the project's theme and its theme music. Existing music that is not the theme's own
	 * is kept, and only its end time is adjusted. Returns at once when there is no project.
	 */
	private void applyThemeMusic(int actIndex)
	{
		if(mediaDatabase == null){
			return;
		}
		FxThemeU3DEntity themeEntity;
		mediaDatabase.titleEntity = null; //清除之前的
		themeEntity=FxManager.loadThemeConfig(actIndex, 0);

		boolean bImageOnly=false;
		if(loadType!=null&&loadType.equals("image")){
			bImageOnly=true;
		} else
		{
			bImageOnly=false;
		}

		mediaDatabase.initThemeU3D(themeEntity,true,bImageOnly,false);
		applyBackground(themeEntity);
		mediaDatabase.setThemeU3dEntity(themeEntity);

		//已有非主题配乐，或主题没有配乐时，只调整现有配乐
		ArrayList<SoundEntity> aTempSnds = mediaDatabase.getSoundList();
		// Existing music is kept when the list holds anything other than a single theme track, or
		// when the new theme has no music config. Only when neither holds is the theme's music
		// loaded below.
		if((aTempSnds != null && aTempSnds.size() != 0
				&& (aTempSnds.size() != 1 || !aTempSnds.get(0).isTheme))
				|| themeEntity == null || TextUtils.isEmpty(themeEntity.musicConfig))
		{

			//如果有配乐
			if (aTempSnds != null && aTempSnds.size() > 0)
			{
				// 如果只有一个配乐且是主题配乐，则清空
				if (aTempSnds.size() == 1 && aTempSnds.get(0).isTheme){
					mediaDatabase.getSoundList().clear();
					// 如果只有一个且不是原生，则设置结束
				}else if(aTempSnds.size() == 1 && !aTempSnds.get(0).isCamera){
					mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
				} else {
					mediaDatabase.addCameraClipAudio();
				}
			}
			return;
		}

		try {
			int musicVolume;
			if (aTempSnds != null)
			{
				//保留第一个配乐的音量
				if(aTempSnds.size()>=1 && !aTempSnds.get(0).isCamera){
					musicVolume = aTempSnds.get(0).musicset_video;
				}else{
					musicVolume = 50;
				}
				aTempSnds.clear();
				mediaDatabase.upCameraClipAudio();
			} else {
				musicVolume = 50;
			}

			//视频静音
			if(mediaDatabase.isVideosMuteExceptSoundArea){
				musicVolume = 0;
			}

			int mVideoTotalDuration = mediaDatabase.getTotalDuration();

			//主题配乐加入到配乐数组
			if (themeEntity.musicConfig.startsWith("{")
					&& themeEntity.musicConfig.endsWith("}"))
			{
				try {
					JSONObject json=new JSONObject(themeEntity.musicConfig);
					String musicpath = themeEntity.u3dThemePath + json.getString("path");
					File file = new File(musicpath);
					if (file.exists()) {
						int dur=0;
						String themeV = DeviceInfo.getLocaleTag();
						String themeL = DeviceInfo.getLanguageCode();

						// 按地区、语言取配乐名称，最后退回英文
						String musicNameString = "";

						// The display name is looked up by locale tag, then language code, then
						// "en". It stays empty if none is present.
						if(!json.isNull(themeV)){
							musicNameString = json.getString(themeV);
						}else if(!json.isNull(themeL)){
							musicNameString = json.getString(themeL);
						}else if(!json.isNull("en")){
							musicNameString = json.getString("en");
						}

						// MediaPlayer.create returns null when it cannot open the file, and the
						// resulting exception falls through to an explicit setDataSource and
						// prepare. If both fail, dur stays 0.
						try {
							MediaPlayer player = MediaPlayer.create(
									appContext, Uri.parse(musicpath));
							dur=player.getDuration();
							player.release();
						} catch (Exception e) {
							e.printStackTrace();
							try{
								MediaPlayer mediaPlayer = new MediaPlayer();
								mediaPlayer.setDataSource(musicpath);
								mediaPlayer.prepare();

								dur=mediaPlayer.getDuration();

								mediaPlayer.release();
							}catch (Exception e2){
								e2.printStackTrace();
							}
						}

						// Only a positive duration adds the track, spanning 0 to the video's total
						// length. The list was emptied above, so the new track is at index 0 and
						// receives the carried volume.
						if(dur>0){//加入到配乐列表
							mediaDatabase.addClipAudio(musicNameString, musicpath, 0, dur, dur, true, 0, mVideoTotalDuration, false, true);
							mediaDatabase.getSoundList().get(0).musicset_video = musicVolume;
							if(audioClipService != null){
								audioClipService.setSoundList(mediaDatabase.getSoundList());
							}
						}
					}//end file exit
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{ //fx模板
				Map moNames = (Map) VideoEditorApplication.getMusicUrlMap().get(themeEntity.musicConfig);
				if(moNames!=null){
					String musicpath = StoragePaths.getPreloadMusicDir() + (String) moNames.get("fileName");

					File file = new File(musicpath);
					if (file.exists()) {
						int dur=0;
						// The map stores duration as a string. A non-numeric value throws, the
						// outer catch takes it, and no theme music is added.
						dur=Integer.valueOf((String) moNames.get("duration"));
						mediaDatabase.addClipAudio((String) moNames.get("musicName"), musicpath, 0, dur, dur, true, 0, mVideoTotalDuration, false, true);
						mediaDatabase.getSoundList().get(0).musicset_video = musicVolume;
						if(audioClipService != null){
							audioClipService.setSoundList(mediaDatabase.getSoundList());
						}
					}//end file exit
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies theme actIndex on a worker thread behind a progress dialog. UI work is handed back
	 * through mHandler messages.
	 */
	private void applyFxTheme(final int actIndex) {
		// Re-selecting the theme already in the project, while fxApply is false, only resumes
		// playback and does not reload anything.
		if(!fxApply && mediaDatabase.getFxThemeU3DEntity()!=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId==actIndex){
			if(Player != null && !Player.isPlaying()){
				togglePlayback(Player.isPlaying(), true);
			}
			return;
		}

		adapter.setSelectedId(actIndex);

		if(progressDialog == null){
			progressDialog = ProgressWheelDialog.createProgressDialog(EditorOldActivity.this);
		}
		progressDialog.show();

		// Theme loading probes audio files with MediaPlayer, so it stays off the UI thread.
		Thread fxThread = new Thread(new Runnable() {
			@Override
			public void run() {
				applyThemeMusic(actIndex);

				if (Player != null) {
					int story_index	= clipIndex;
					int story_offset = clipOffset;

					int[] ret = computeViewSize();
					int index = ret[1];
					int offset = ret[2];

					// If the stored clip position matches computeViewSize, playback is stopped and
					// rewound to the first clip's trim start. Otherwise a flag is set and message
					// 45 is posted.
					if((clipIndex==index)&&(clipOffset == offset)){
						if(Player.isPlaying()){
							Player.pause();
							Player.resetPlayback();
							pauseAllServices();
						}

						needUpMusic = true;
						Player.setRenderTime(0.0F);
						Player.seekTime(mediaDatabase.getClip(0).getTrimStartTime());
						mHandler.sendEmptyMessage(47);

						VideoEditorApplication.getInstance().getAudioClipServiceInstance().setSoundClips(mediaDatabase);
					}else{
						needApplyTheme = true;
						mHandler.sendEmptyMessage(45);
						VideoEditorApplication.getInstance().getAudioClipServiceInstance().setSoundClips(mediaDatabase);
					}
				}
			}
		});

		fxThread.start();
	}

	/**
	 * Rebuilds editor state from whichever sub-screen returned. Most branches replace
	 * mediaDatabase with the returned copy, reset the timeline to clip 0 and save the project.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logInfo("EditorActivity", "onActivityResult===========");
		// Export stays disabled for 2000 ms after any result, then the menu is rebuilt to
		// re-enable it.
		canExport = false;
		invalidateOptionsMenu();
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				canExport = true;
				invalidateOptionsMenu();
			}
		}, 2000);
		switch (requestCode) {
			case 2 :
				// Only these result codes carry a project back. Any other code leaves the current
				// project untouched.
				if (resultCode == 2 || resultCode == 6 || resultCode == 7 || resultCode == 8 || resultCode == 9) {
					autoPlay = true;
					FxConfig.forceSoftwareRender = false;
					mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					if (mediaDatabase.getClipArray().size() > 0)
					{
						// curClipIndex -1 and isFirstPlay make the next play start fresh from clip
						// 0, offset 0.
						curClipIndex = -1;
						isFirstPlay = true;
						playbackStarted = false;
						clipIndex = 0;
						clipOffset = 0;
						mediaDatabase.setCurrentClip(0);
						curClip = mediaDatabase.getCurrentClip();

						mediaDatabase.isExecution = true;
						timelineSeekBar.setList(mediaDatabase);
						timelineSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);

						saveProject();
					}
				}
				break;

			case 3 :
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// The chosen filter is applied only to clips with mediaType 0.
						int selectedFilterId = bundle.getInt("filtermode");

						mediaDatabase.setmFilterMode(selectedFilterId);
						if (mediaDatabase != null) {
							Iterator<MediaClip> clipIter = mediaDatabase.getClipArray().iterator();
							while (clipIter.hasNext()) {
								MediaClip clip = clipIter.next();
								if (clip.mediaType == 0) {
									clip.setFilterMode(selectedFilterId);
								}
							}
						}

						ResourceToastHelper.showResIdWithDuration(R.string.editor_fx_info, -1, Toast.LENGTH_LONG);
					}
				}
				break;
			case 4 :
				if (data != null) {
					DebugLog.logInfo("cxs", "选取图片返回");
					int currentLength = 0;
					// The old length is captured before the project is replaced. dragOffset is in
					// seconds, so 12.5 becomes 12500 ms; otherwise the old total duration is used.
					if (dragOffset > 0) {
						currentLength = (int) (dragOffset * 1000);
					} else if(mediaDatabase !=null){
						currentLength = mediaDatabase.getTotalDuration();
					}

					mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					isEditorToEditor = data.getBooleanExtra("isEditorToChooseToEditor", false);
					DebugLog.logInfo("cxs", "list size = " + mediaDatabase.getClipArray().size());
					// editorflag is switched to "false" once the project holds more than one clip.
					if (editorflag.equals("true")&&mediaDatabase.getClipArray().size()>1) {
						editorflag = "false";
					}
					removeRemindDialog();

					// When appending to a project that already has a theme, the theme is
					// re-initialised so the new clips receive it.
					if (EditorChooseActivityTab.isAppendMode && mediaDatabase.getFxThemeU3DEntity()!=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId>0){
						boolean bImageOnly=false;
						if(loadType!=null&&loadType.equals("image")){
							bImageOnly=true;
						} else
						{
							bImageOnly=false;
						}
						mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(),false,bImageOnly,false);
					}
					if (mediaDatabase.getClipArray().size() > 0) {
						int mVideoTotalDuration = mediaDatabase.getTotalDuration();
						if(currentLength ==0)currentLength = mVideoTotalDuration;

						if (EditorChooseActivityTab.isAppendMode) {
							loadType = "image/video";
							mediaDatabase.load_type = loadType;
							addButton.setVisibility(View.GONE);
							//初始化配乐
							if(mediaDatabase.getFxThemeU3DEntity()!=null&&mediaDatabase.getFxThemeU3DEntity().fxThemeId>0
									&& mediaDatabase.getSoundList() != null
									&& mediaDatabase.getSoundList().size() == 1
									&& !mediaDatabase.getSoundList().get(0).isCamera
									&&mediaDatabase.getSoundList().get(0).isTheme){
								SoundEntity aTemp = mediaDatabase.getSoundList().get(0);
								//如果结束时间超出150ms内则使用最大值
								if(aTemp.gVideoEndTime >= (currentLength - 150))
								{
									mediaDatabase.getSoundList().get(0).gVideoEndTime = mVideoTotalDuration;
								}
							}

						}

						mediaDatabase.setCurrentClip(0);
						curClip = mediaDatabase.getCurrentClip();

						mediaDatabase.isExecution = true;
						timelineSeekBar.setList(mediaDatabase);

						timelineSeekBar.setMax(mVideoTotalDuration / 1000.0f);

						saveProject();
					}
				}
				break;
			case 5 :
				if (data != null) {
					DebugLog.logInfo("cxs", "手绘图片返回");

					int currentLength = 0;
					if (dragOffset > 0) {
						currentLength = (int) (dragOffset * 1000);
					} else if(mediaDatabase !=null){
						currentLength = mediaDatabase.getTotalDuration();
					}
					MediaDatabase tempMedia = (MediaDatabase) data.getSerializableExtra("serializableImgData");

					DebugLog.logInfo("cxs", "list size = " + tempMedia.getClipArray().size());
					// A trailing append clip is taken off before the returned clips are added,
					// then put back so it stays last. This expects mediaDatabase to hold at least
					// one clip.
					MediaClip append = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
					if (append.isAppendClip)
						mediaDatabase.getClipArray().remove(mediaDatabase.getClipArray().size() - 1);
					else
						append = null;
					for(int i = 0; i<tempMedia.getClipArray().size(); i++){
						mediaDatabase.addClip(tempMedia.getClip(i).path, tempMedia.getClip(i).clipType);
					}
					if (append != null)
						mediaDatabase.getClipArray().add(append);

					if (editorflag.equals("true")&&mediaDatabase.getClipArray().size()>1) {
						editorflag = "false";
					}

					if (EditorChooseActivityTab.isAppendMode && mediaDatabase.getFxThemeU3DEntity()!=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId>0){
						boolean bImageOnly=false;
						if(loadType!=null&&loadType.equals("image")){
							bImageOnly=true;
						} else
						{
							bImageOnly=false;
						}
						mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(),false,bImageOnly,false);
					}
					if (mediaDatabase.getClipArray().size() > 0) {
						mediaDatabase.setCurrentClip(0);
						curClip = mediaDatabase.getCurrentClip();

						mediaDatabase.isExecution = true;
						int mVideoTotalDuration = mediaDatabase.getTotalDuration();

						if(currentLength ==0)currentLength = mVideoTotalDuration;
						timelineSeekBar.setList(mediaDatabase);

						timelineSeekBar.setMax(mVideoTotalDuration / 1000.0f);
						if (EditorChooseActivityTab.isAppendMode && mediaDatabase.getFxThemeU3DEntity()!=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId>0
								&& mediaDatabase.getSoundList() != null
								&& mediaDatabase.getSoundList().size() == 1
								&& !mediaDatabase.getSoundList().get(0).isCamera
								&&mediaDatabase.getSoundList().get(0).isTheme){
							SoundEntity aTemp = mediaDatabase.getSoundList().get(0);
							//如果结束时间超出150ms内则使用最大值
							if(aTemp.gVideoEndTime >= (currentLength - 150))
							{
								mediaDatabase.getSoundList().get(0).gVideoEndTime = mVideoTotalDuration;
							}
						}
						saveProject();
					}
				}
				break;
			case 10:
				if (data != null) {
					int currentLength = 0;
					if (dragOffset > 0) {
						currentLength = (int) (dragOffset * 1000);
					} else if(mediaDatabase !=null){
						currentLength = mediaDatabase.getTotalDuration();
					}
					mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					if (mediaDatabase != null) {
						DebugLog.logInfo("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = " + mediaDatabase.getClipArray().size());
						if (editorflag.equals("true")&&mediaDatabase.getClipArray().size()>1) {
							editorflag = "false";
						}
						if (mediaDatabase.getClipArray().size() > 0) {
							autoPlay = true;
							curClipIndex = -1;
							isFirstPlay = true;
							playbackStarted = false;
							clipIndex = 0;
							clipOffset = 0;
							mediaDatabase.setCurrentClip(0);
							curClip = mediaDatabase.getCurrentClip();

							mediaDatabase.isExecution = true;
							timelineSeekBar.setList(mediaDatabase);
							int mVideoTotalDuration = mediaDatabase.getTotalDuration();
							if(currentLength ==0)currentLength = mVideoTotalDuration;
							timelineSeekBar.setMax(mVideoTotalDuration / 1000.0f);
							removeRemindDialog();
							if(mediaDatabase.getFxThemeU3DEntity()!=null&&mediaDatabase.getFxThemeU3DEntity().fxThemeId>0
									&& mediaDatabase.getSoundList() != null
									&& mediaDatabase.getSoundList().size() == 1
									&& !mediaDatabase.getSoundList().get(0).isCamera
									&&mediaDatabase.getSoundList().get(0).isTheme){
								SoundEntity aTemp = mediaDatabase.getSoundList().get(0);
								//如果结束时间超出150ms内则使用最大值
								if(aTemp.gVideoEndTime >= (currentLength - 150))
								{
									mediaDatabase.getSoundList().get(0).gVideoEndTime = mVideoTotalDuration;
								}
							}
							saveProject();
						}
					}
				}
				break;
			case 11:
				if (resultCode == 11) {
					autoPlay = true;
					mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					saveProject();
					if (mediaDatabase.getClipArray().size() > 0) {
						curClipIndex = -1;
						isFirstPlay = true;
						playbackStarted = false;
						clipIndex = 0;
						clipOffset = 0;
						mediaDatabase.setCurrentClip(0);
						curClip = mediaDatabase.getCurrentClip();

						mediaDatabase.isExecution = true;
						timelineSeekBar.setList(mediaDatabase);
						timelineSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);

						saveProject();
					}
				}
				break;
			case 12:
				SoundEntity cTemp = null;
				// A sound can arrive in three ways: a mute-flag result, an "item" extra, or no
				// data with result 0, which takes the static selection.
				if(data != null && data.getBooleanExtra("isVideosMuteFlag", false)) {
	                mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
	                mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute", false);
				}else if(data != null && !data.getBooleanExtra("isVideosMuteFlag", false)){
	                cTemp = (SoundEntity) data.getSerializableExtra("item");
	                mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
				}else if(data == null && resultCode == 0){
					if(MusicActivityNew.selectedSound != null){
						cTemp = MusicActivityNew.selectedSound;
						// The static selection is cleared so it is consumed only once.
						MusicActivityNew.selectedSound = null;
					}
				}

				if (mediaDatabase != null && cTemp != null) {
	                if(mediaDatabase.getSoundList() != null){
	                    // A newly chosen sound replaces all existing music.
	                    mediaDatabase.getSoundList().clear(); //先删掉
	                    mediaDatabase.upCameraClipAudio();
	                }

					// The new sound spans the whole video. When the total is 0, it falls back to
					// the Fx data duration in seconds × 1000, then to dragOffset in ms.
					cTemp.gVideoStartTime = 0;
					cTemp.gVideoEndTime = mediaDatabase.getTotalDuration();
			        if(cTemp.gVideoEndTime == 0){
			        	if(clipManager != null && clipManager.getFxData() != null){
			        	    cTemp.gVideoEndTime = (int) (clipManager.getFxData().getDurationSeconds() * 1000);
			        	}else{
			        		if(dragOffset > 0)cTemp.gVideoEndTime = (int) (dragOffset * 1000);
			        	}
			        }

	                mediaDatabase.addSoundEntity(cTemp);
				}

				if(mediaDatabase != null && mediaDatabase.getClipArray().size()>0){
					autoPlay = true;
					curClipIndex = -1;
					isFirstPlay = true;
					playbackStarted = false;
					clipIndex = 0;
					clipOffset = 0;
					mediaDatabase.setCurrentClip(0);
					curClip = mediaDatabase.getCurrentClip();

					mediaDatabase.isExecution = true;
					timelineSeekBar.setList(mediaDatabase);
					timelineSeekBar.setMax(mediaDatabase.getTotalDuration()/1000.0f);

					saveProject();
				}
				// Volume controls follow the first sound, or are cleared when there is none.
				if(mediaDatabase!=null && mediaDatabase.getSoundList()!= null && mediaDatabase.getSoundList().size() > 0){
					updateVolumeControls(mediaDatabase.getSoundList().get(0));
	            }else{
	            	updateVolumeControls(null);
	            }
	            //显示当前配乐的信息
				if(mediaDatabase!=null && mediaDatabase.getSoundList()!= null && mediaDatabase.getSoundList().size() > 0){
					addMusicLayout.setVisibility(View.GONE);
					fxPanel.setVisibility(View.VISIBLE);
					soundDurationView.setVisibility(View.VISIBLE);
					soundDurationLayout.setVisibility(View.VISIBLE);
					SoundEntity fxEntity = mediaDatabase.getSoundList().get(0);
					soundNameView.setText(fxEntity.name);
					soundDurationView.setText(SystemUtility.getTimeMinSecFormt(fxEntity.duration));
				}else{
					addMusicLayout.setVisibility(View.VISIBLE);
					fxPanel.setVisibility(View.GONE);
					soundDurationView.setVisibility(View.GONE);
					soundDurationLayout.setVisibility(View.GONE);
				}
				Message msg = new Message();
				msg.what = 44;
				mHandler.sendMessage(msg);
				break;
			case 13:
					if(data != null && data.getBooleanExtra("is_complete_setting_video", false)){
						int storyIndex = 0;
						int storyOffset = 0;
						clipIndex = storyIndex;
						clipOffset = storyOffset;
						isFirstPlay = true;
						needApplyTheme=true;
						mediaDatabase.background_color = FxConfig.frameRate;

						mediaDatabase.setCurrentClip(0);
						// frameRate 1 sets defaultId to -1, and 2 or 3 set it to black.
						if(FxConfig.frameRate == 1)FxConfig.defaultId = -1;
							else if(FxConfig.frameRate == 2)FxConfig.defaultId = Color.BLACK;
								else if(FxConfig.frameRate == 3)FxConfig.defaultId = Color.BLACK;
						FxConfig.debugLogging = true;

						saveProject();
					}else{
						 // On cancel, frameRate is restored from the project's saved
						 // background_color.
						 needApplyTheme = false;
		                  FxConfig.frameRate = mediaDatabase.background_color;
					}
				break;
			case 14:
					if(data != null){
					    // The theme id defaults to 0 when the extra is missing.
					    final int actIndex = data.getIntExtra("apply_new_theme_id", 0);
					    applyFxTheme(actIndex);
					}
					playbackStarted = false;
				break;
			case 15:
				if (resultCode == 15) {
					autoPlay = true;
					mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					if (mediaDatabase.getClipArray().size() > 0) {
						curClipIndex = -1;
						isFirstPlay = true;
						playbackStarted = false;
						clipIndex = 0;
						clipOffset = 0;
						mediaDatabase.setCurrentClip(0);
						curClip = mediaDatabase.getCurrentClip();

						mediaDatabase.isExecution = true;
						timelineSeekBar.setList(mediaDatabase);
						timelineSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
					}
				}
				break;
			case 16:
				boolean exportend=false;
				if(data!=null){
					 // A missing "exportend" extra counts as true and closes the editor. Without
					 // data at all, the view is refreshed instead.
					 exportend=data.getBooleanExtra("exportend", true);
				}
				if(exportend){
					finish();
				}else{
					refreshView();
				}
				break;
			default :
				break;
		}
	}
}
