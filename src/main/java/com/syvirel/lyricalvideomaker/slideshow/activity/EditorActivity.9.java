package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.EditAdvanceAdapter;
import com.syvirel.lyricalvideomaker.adapter.SlidingFxAdapter;
import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventCenter;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DeviceUtils;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.ThirdPartUtil;
import com.syvirel.lyricalvideomaker.TimelineItem;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;
import com.syvirel.lyricalvideomaker.view.dialog.ColorPickerDialog;
import com.obsavel.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.DisplayConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

public class EditorActivity extends BaseActivity implements
        View.OnTouchListener, PopupMenu.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {
	public static Bitmap cachedBitmap = null;
	int gridX, gridY;

	public static int[] iconResIds = {
		R.drawable.icon_music_local, R.drawable.icon_effect_none };

	public static int[] labelResIds = { R.string.music_preload_loacal, R.string.effectnone };

	private HorizontalListView clipListView;
	private HorizontalListView effectListView;
	private HorizontalListView filterListView;
	private HorizontalListView advanceList;
	private RadioButton editRadio;
	private RadioGroup modeRadioGroup;
	private RadioButton modeRadio1;
	private RadioButton modeRadio4;
	private ColorPickerDialog colorPicker;
	private SlidingFxAdapter effectAdapter2;
	private SlidingFxAdapter filterAdapter;
	private EditAdvanceAdapter overlayManager;
	private Button muteButton;
	private FxDataManager clipManager;
	private Button playButton;
	private MediaClip currentClip;
	private TextView curTimeText;
	private MediaDatabase mediaDatabase;
	private EditorEventListener eventListener;
	private DisplayConfig player;
	private boolean autoReplay;
	private boolean isLocked;
	private int currentTab;
	private int exportQuality;
	private View.OnClickListener toolClickListener;
	private View.OnTouchListener longPressListener;
	private RelativeLayout bottomPanel;
	private TextView mSoundNameText;
	private TextView mSoundDurationText;
	private LinearLayout addMusicLayout;
	private RelativeLayout deleteMusicLayout;
	boolean flagR;
	boolean flagT;
	private boolean exportEnabled;
	private LinearLayout aspectPanel;
	private LinearLayout fxPanel;
	private String editType;
	private float lastTouchX;
	public static Context appContext = null;
	public static int appResolvedFlag;
	public static int editorSubMode = 0;
	boolean isDragging2;
	boolean encodeInProgress;
	private boolean isExporting2;

	final Handler uiHandler;

	private class EditorEventListener implements EventListener {
		@Override
		public void deliver(Event event) {
			// Handles the same four event types that registerListeners subscribes to.
			switch (event.getType()) {
			case 6:
			case 7:
			case 8:
			case 9:
				EditorActivity.this.refreshThemeAdapter();
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
		return true;
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // The export item's enabled state follows exportEnabled each time the menu is prepared.
        MenuItem export = menu.findItem(R.id.action_export);
        if (this.exportEnabled) {
			export.setEnabled(true);
		} else {
			export.setEnabled(false);
		}
        return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (itemId == R.id.action_draft_save) {
			DebugLog.logInfo("cxs", "CLICK_EDITOR_DRAFTSAVED");
			return true;
		} else if (itemId == R.id.action_export) {
			DebugLog.logInfoWithContext("PPPPP", this, "action_export");
			// The debounce check drops repeated taps. Playback is paused before the project is
			// saved, and the quality is read from prefs before the dialog opens.
			if (this.player != null && this.mediaDatabase != null && !this.isTapWithinDebounce()) {
				if (this.player.isPlaying()) {
					this.setPlaying(this.player.isPlaying(), true);
				}
				DebugLog.logInfoWithContext("PPPPP", this, "CLICK_EDITOR_SCREEN_EXPORT");
				if (this.mediaDatabase.hasAudio()) {
					DebugLog.logInfoWithContext("cxs", this, "EXPORT_HAD_AUDIO");
				}
				this.exportQuality = VideoEditorPrefs.getExportType(appContext, 0);
				this.saveProject();
				DebugLog.logInfo("PPPPP", "REWARDED_VIDEO_ADS_TAG TEST");
				this.showQualityDialog(1, null);
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Falls back to the database's current clip. The filter is highlighted only while the filter
	 * list is visible.
	 */
	private void selectFilter(int index) {
		if (currentClip == null){
            currentClip = this.mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                return;
            }
        }
		if(filterListView.getVisibility() == View.VISIBLE) {
			System.out.println("filterId===>" + currentClip.fxFilterEntity.filterId + "---" + currentClip.fxFilterEntity.index);
			this.filterAdapter.setSelectedPosition(currentClip.fxFilterEntity.index);
		}
		
	}

	/**
	 * The bitmap is decoded once and kept in a static field. It stays null while transparency is
	 * disabled and nothing has been decoded yet.
	 */
	public static Bitmap getTransparencyBitmap() {
		if (FxConfig.transparencyEnabled && cachedBitmap == null) {
			cachedBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.video_transparency);
		}
		return cachedBitmap;
	}

	/**
	 * 设置播放状态方法
	 * @param value : 暂停还是播放
	 */
	public void setPlaying(final boolean value, boolean isSeek) {
		DebugLog.logInfo("VIDEOSHOW", "$$$ click play/pause button");
		if (this.player != null && this.clipManager != null) {
			if (!this.isExporting2) {
				// Here true means the player is currently playing and should be paused; false
				// starts playback. Callers pass the current isPlaying() state to toggle it.
				if (value) {
					this.playButton.setVisibility(0);
					this.startPlayback();
				} else {
					this.playButton.setVisibility(8);
					this.player.play();
					// The first play after autoReplay was set skips startTimer and sets isLocked
					// instead. Later plays start the timer.
					if (this.autoReplay) {
						this.autoReplay = false;
						this.isLocked = true;
					} else {
						this.player.startTimer();
					}

					// Clears any pending seek index so playback is not moved to a stale position.
					if (this.player.getSeekIndex() != -1) {
						this.player.setSeekIndex(-1);
					}

					// A non-positive end point falls back to the full duration. For example, with
					// a 12.0 s duration, services are bound while the current time is below 11.9
					// s.
					if (this.lastTouchX <= 0.0F) {
						this.lastTouchX = this.clipManager.getFxData().getDuration();
					}

					if (this.player.getCurrentTime() < this.lastTouchX - 0.1F) {
						this.bindAllServices();
					}

				}
			}
		}
	}

	private void selectTab2(int vfxType, boolean isVisible) {// 点击哪个tab传入的参数
		Log.e("PPPPP", "selectTab():type:" + vfxType + ",isVisible:" + isVisible);
		// All panels are hidden first, so at most one list or panel is visible after this call.
		this.currentTab = vfxType;
		this.effectListView.setVisibility(View.GONE);
		this.filterListView.setVisibility(View.GONE);
		this.clipListView.setVisibility(View.GONE);
		this.advanceList.setVisibility(View.GONE);
		this.bottomPanel.setVisibility(View.GONE);
		this.aspectPanel.setVisibility(View.GONE);
		if (vfxType == 2 && isVisible) {
			new JSONObject();
			this.bottomPanel.setVisibility(0);
			// The music panel only ever shows the first sound in the list.
			if (this.mediaDatabase != null && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0){
				this.addMusicLayout.setVisibility(8);
				this.fxPanel.setVisibility(0);
				this.mSoundDurationText.setVisibility(0);
				this.deleteMusicLayout.setVisibility(0);
				SoundEntity mSound = this.mediaDatabase.getSoundList().get(0);
				this.mSoundNameText.setText(mSound.name);
				this.mSoundDurationText.setText(SystemUtility.getTimeMinSecFormt(mSound.duration));
				this.updateVolumeBar(mSound);
			}else {
				this.addMusicLayout.setVisibility(View.VISIBLE);
				this.fxPanel.setVisibility(View.GONE);
				this.mSoundDurationText.setVisibility(View.GONE);
				this.deleteMusicLayout.setVisibility(View.GONE);
				this.updateVolumeBar(null);
			}
		}else {
			this.updateVolumeBar(null);
		}

		switch (vfxType) {
		case 0:
			// The adapter is created once, on the first selection of this tab. Later calls only
			// update which item is selected.
			if (this.effectAdapter2 == null) {
				this.checkU3dEffects();
				this.effectAdapter2 = new SlidingFxAdapter(appContext, this.buildMaterialList2(0), true, vfxType);
				this.effectAdapter2.setShowCount(flagT);
				this.effectListView.setAdapter(this.effectAdapter2);
			}

			if (isVisible) {
				this.effectListView.setVisibility(0);
			}

			if (this.mediaDatabase.getFxThemeU3DEntity() != null) {
				int themeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
				// A non-positive theme id falls back to position 1, the no-theme entry.
				if (themeId > 0) {
					this.effectAdapter2.setSelectedId(themeId);
				} else {
					this.effectAdapter2.setSelectedPosition(1);
				}
			} else if (this.mediaDatabase.getTitleEntity() != null
					&& this.mediaDatabase.getTitleEntity().fxThemeId == 1) {
				this.effectAdapter2.setSelectedId(1);  //原样
			} else {
				this.effectAdapter2.setSelectedPosition(1);
			}
			break;
		case 1:
			if (this.filterAdapter == null) {
				this.filterAdapter = new SlidingFxAdapter(appContext, this.buildMaterialList2(1), false, vfxType
						);
				this.filterListView.setAdapter(this.filterAdapter);
			}

			if (isVisible) {
				// -1 selects nothing when the first clip has no filter. A positive filterId is
				// mapped to its list position through FxManager; otherwise the stored index is
				// used.
				int filterIndex = -1;
				MediaClip firstClip = this.mediaDatabase.getClip(0);
				if (firstClip != null && firstClip.fxFilterEntity != null) {
					if (firstClip.fxFilterEntity.filterId > 0) {
						filterIndex = FxManager.getFxInfoInteger(firstClip.fxFilterEntity.filterId, 0).intValue();
					} else {
						filterIndex = firstClip.fxFilterEntity.index;
					}
				}

				this.filterAdapter.setSelectedPosition(filterIndex);
				this.filterListView.setVisibility(0);
			}
			break;
		case 3:
			if (this.overlayManager == null) {
				this.overlayManager = new EditAdvanceAdapter(appContext, this.buildMaterialList2(3), this.toolClickListener, this.longPressListener);
				this.overlayManager.setShowSelection(false);
				this.advanceList.setAdapter(this.overlayManager);
			}
			if (isVisible) {
				this.advanceList.setVisibility(0);
			}
			break;
		case 8:
			if (isVisible) {
				this.aspectPanel.setVisibility(0);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Must cover the types that EditorEventListener.deliver handles, or theme refreshes are
	 * missed.
	 */
	private void registerListeners() {
		EventCenter.getInstance().addListener(6, this.eventListener);
		EventCenter.getInstance().addListener(7, this.eventListener);
		EventCenter.getInstance().addListener(8, this.eventListener);
		EventCenter.getInstance().addListener(9, this.eventListener);
	}

	/**
	 * Rebuilds the theme list when a material event arrives, using the same selection rules as tab
	 * 0. It does nothing before that tab has been opened once.
	 */
	private void refreshThemeAdapter() {
		DebugLog.logDebug("DownMaterial", "refreshAdapterTheme() adapter_theme:" + this.effectAdapter2);
		if (this.effectAdapter2 != null) {
			this.effectAdapter2.setItems(this.buildMaterialList2(0));
			if (this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
				this.effectAdapter2.setSelectedId(this.mediaDatabase.getFxThemeU3DEntity().fxThemeId);
			} else if (this.mediaDatabase.getTitleEntity() != null
					&& this.mediaDatabase.getTitleEntity().fxThemeId == 1) {
				this.effectAdapter2.setSelectedId(1);
			} else {
				this.effectAdapter2.setSelectedPosition(1);
			}
		}
	}

	/**
	 * 构造材质列表方法
	 * @param type : type=0时，表示主题；type＝1时，表示滤镜；
	 * @return : 列表项
	 */
	private List<TimelineItem> buildMaterialList2(int type) {
		// Type 0 builds and returns its own list in a fixed order: the "more themes" entry (id
		// -2), the no-theme entry at position 1, recommended themes, the original entry (id 1),
		// then local themes not already listed. Types 1 to 3 fill icon and label arrays for the
		// shared loop at the end.
		int[] iconIds = null;
		int[] labelIds = null;
		List<TimelineItem> items = new ArrayList<>();
		TimelineItem item;
		switch (type) {
		case 0:
			item = new TimelineItem();
			item.iconResId = R.drawable.ic_theme_download;
			item.name = this.getResources().getString(R.string.editor_theme_more);  //more themes
			item.id = -2;
			items.add(item);
			item = new TimelineItem();
			item.iconResId = FxManager.getThemeInfoInteger(0, 1);  //非下载主题
			item.name = this.getResources().getString(FxManager.getThemeInfoInteger(0, 2).intValue());  //非下载主题名称
			items.add(item);  //添加第二个元素，无主题
			List<TimelineItem> localItems = new ArrayList<>();
			List<MusicMaterial> localMaterials = VideoEditorApplication.getInstance().getMaterialDbManager().materialDao.getMaterialsByType(5);  //本地主题列表
			Map<Integer, TimelineItem> localItemMap = new HashMap<>();
			ArrayList<MusicMaterial> recommendMaterials = new ArrayList<>();
			int localCount = localMaterials.size();
			if(localCount > 0) {
				for(int index = 0; index < localCount; ++index) {
					MusicMaterial material = localMaterials.get(index);
					TimelineItem localItem = new TimelineItem();
					localItem.id = material.getId();  //material id
					localItem.musicId = material.getMusicId();
					localItem.iconResId = 0;  //default
					localItem.iconPath = material.getSaveDir();  //icon path
					// Ensures a trailing separator so file names can be appended directly to
					// iconPath.
					if(!localItem.iconPath.endsWith(File.separator)) {
						localItem.iconPath += File.separator;
					}

					localItem.name = material.getMaterialName();
					localItem.verCode = material.getVerCode();  //version code
					localItems.add(localItem);
					localItemMap.put(localItem.id, localItem);
					DebugLog.logDebug("DownMaterial", "material: " + material.getMaterialName() + " | inf.verCode: " + localItem.verCode);
				}
			}

			String recommendJson = VideoEditorPrefs.getThemeRecommendMaterialList(appContext);
			Map<Integer, Integer> addedIds = new HashMap<>();
			if(!TextUtils.isEmpty(recommendJson)) {
				try {
					JSONArray recommendArray = new JSONArray(recommendJson);  //推荐的，选中的主题信息
					for(int index = 0; index < recommendArray.length(); ++index) {
						JSONObject jsonObject = recommendArray.getJSONObject(index);
						int id = jsonObject.getInt("id");
						TimelineItem themeItem;
						// A recommended id that is also stored locally reuses the local item, so
						// it shows the saved icon path and version rather than the JSON values.
						if(localItemMap.containsKey(id)) {
							themeItem = localItemMap.get(id);
						} else {
							themeItem = new TimelineItem();
							themeItem.id = id;
							themeItem.musicId = jsonObject.getInt("music_id");
							themeItem.iconResId = 0;
							themeItem.iconPath = jsonObject.getString("material_icon");
							themeItem.name = jsonObject.getString("material_name");  //更新列表中 material信息
							themeItem.verCode = jsonObject.getInt("ver_code");
							themeItem.itemType = 1;
						}

						// Only entries built from the JSON get itemType 1. They alone get a
						// MusicMaterial and are passed to refreshMaterialStates, so a recommended
						// theme that is already local keeps its stored copy.
						if(themeItem.itemType == 1) {
							MusicMaterial material = new MusicMaterial();
							material.setId(themeItem.id);
							material.setMaterialName(themeItem.name);
							material.setMaterialIcon(themeItem.iconPath);
							material.setMaterialType(5);
							material.setMusicId(themeItem.musicId);
							recommendMaterials.add(material);
							themeItem.setMaterial(material);
						}

						items.add(themeItem);
						// Recorded here so the local loop below skips these ids and no theme is
						// listed twice.
						addedIds.put(themeItem.id, themeItem.id);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Id 1 is the value that setSelectedId(1) looks for when the title entity's fxThemeId
			// is 1.
			TimelineItem originalItem = new TimelineItem();
			originalItem.id = 1;
			originalItem.iconResId = FxManager.getThemeInfoInteger(1, 1);  //original 图标
			originalItem.name = this.getResources().getString(FxManager.getThemeInfoInteger(1, 2).intValue());  //original 名称
			originalItem.itemType = 0;
			items.add(originalItem);
			if(localCount > 0) {
				for (TimelineItem localItem : localItems) {
					if(!addedIds.containsKey(localItem.id)) {
						items.add(localItem);
					}
				}

				localItems.clear();
			}

			DeviceUtils.refreshMaterialStates(appContext, recommendMaterials);
			return items;
		case 1:
			// The filter list always has 31 entries, taken in order from FxManager's
			// position-to-id mapping.
			iconIds = new int[31];
			labelIds = new int[31];

			for(int index = 0; index < iconIds.length; ++index) {
				int fxId = FxManager.getFxIdByPosition(index);
				iconIds[index] = FxManager.getFxInfoInteger(fxId, 1);
				labelIds[index] = FxManager.getFxInfoInteger(fxId, 2);
			}
			break;
		case 2:
			iconIds = iconResIds;
			labelIds = labelResIds;
			break;
		case 3:
			if (this.editType.equals("SLOWMOTIONTYPE")){
				iconIds = secondaryToolIconIds;
				labelIds = tertiaryToolLabelIds;
			} else {
				iconIds = mainToolIconIds;
				labelIds = secondaryToolLabelIds;
			}
			break;
		default:
			break;
		}

		for(int index = 0; index < iconIds.length; ++index) {
			item = new TimelineItem();
			item.iconResId = iconIds[index];
			item.name = this.getResources().getString(labelIds[index]);
			items.add(item);
		}

		return items;
	}

	/**
	 * This pauses playback: it pauses the player, stops the timer and pauses services, then shows
	 * the play button again.
	 */
	private void startPlayback() {
		this.player.pause();
		this.player.stopTimer();
		this.pauseServices();
        this.playButton.setVisibility(0);
	}

	private void setUndoSelected(boolean value, boolean isSave) {
		// Does nothing at all when undo is disabled, including the save.
		if (VideoEditorApplication.undoEnabled) {
			this.mediaDatabase.getCurrentClip();
			if (value) {
				this.muteButton.setSelected(true);
			} else {
				this.muteButton.setSelected(false);
			}
			if (isSave) {
				this.saveProject();
			}

		}
	}

	private void exportVideo() {
		DebugLog.logInfo("PPPPP", "entryVideoExport 000");
		Tools.loadFfmpegLibrary();
		if (this.mediaDatabase.isVideosMute) {
			DebugLog.logInfo("PPPPP", "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
		} else {
			DebugLog.logInfo("PPPPP", "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");
		}

		// Export only goes ahead when a convert type is set, or the first clip has a rate change
		// or is reversed. Otherwise the export_info toast is shown instead. The clip array must
		// not be empty.
		if (this.mediaDatabase.getConvertType() != -1
				|| (this.mediaDatabase.getClipArray().get(0)).ffVideoRate != 0
				|| (this.mediaDatabase.getClipArray().get(0)).isVideoReverse) {
			if (ShareActivity.instance != null
					&& !ShareActivity.instance.finished) {
				ShareActivity.instance.finish();
			}
			DebugLog.logInfo("PPPPP", "entryVideoExport 111 skip fast export");
			EditorStateHolder.setExportMode(4);
			boolean flag = false;
			for (MediaClip clip : this.mediaDatabase.getClipArray()) {
				if (clip.mediaType == VideoEditData.VIDEO_TYPE
						&& clip.getHeightReal() * clip.getWidthReal() > FxConfig.maxVideoHeight * FxConfig.maxVideoWidth) {
					flag = true;
					Map<String, String> event = new HashMap<>();
					event.put("videowh",
							clip.getWidthReal() + "*" + clip.getHeightReal());
					event.put("rotation", "" + clip.getVideoRotation());
					event.put("maxwh", FxConfig.maxVideoWidth + "*"
							+ FxConfig.maxVideoHeight);
					event.put("appver", DeviceInfo.getVersionName(appContext));
					event.put("os:", DeviceInfo.getAndroidVersionName());
					event.put("cpuname", DeviceInfo.getCpuName());
					event.put("model", DeviceInfo.getModel());
					event.put("androidid", DeviceInfo.getAndroidId(appContext));
					break;
				}
			}
			if (flag) {
				ResourceToastHelper.showWithDuration(getResources().getString(R.string.too_big_video),
						-1, 1);
				return;
			}
			DisplayConfig.setExportQuality(this.exportQuality);
			DebugLog.logInfo("PPPPP", "showExportDialog---33333");

			// Export continues on the UI handler through message 20, after the quality has been
			// set above.
			Message msg = new Message();
			msg.what = 20;
			this.uiHandler.sendMessage(msg);
		} else {
			ResourceToastHelper.showWithDuration(getResources().getString(R.string.export_info),
					-1, 1);
		}
	}

	public static void handleExportResult(Context context, int resId, int status) {
		// Only status 1 counts as success. The export state is cleared in either case.
		VideoEditorApplication.setExportSuccess(status == 1);
		VideoEditorApplication.getInstance().clearExportState();
		ResourceToastHelper.showResIdWithDuration(resId, -1, 6000);
	}

	@Override
	public void onBackPressed() {
		// Checked in order: a third-party caller gets a cancel result first, then an open
		// colour-picker sub-panel, then the picker itself. Only after those does back save and
		// navigate.
		if (VideoEditorApplication.getInstance().thirdPartParams != null) {
			ThirdPartUtil.returnResult(this, null, 0, "video export cancel");
			this.finish();
			ThirdPartUtil.resetThirdPartBundle(appContext);
		} else if (this.colorPicker != null && this.colorPicker.isShowing() && this.colorPicker.isSubPanelShowing()) {
			this.colorPicker.hideSubPanel();
			if (this.modeRadio1.isChecked()) {
				this.modeRadioGroup.check(R.id.toolbox_edit);
			} else if (this.editRadio.isChecked()) {
				this.modeRadioGroup.check(R.id.toolbox_setting);
			} else if (this.modeRadio4.isChecked()) {
				this.modeRadioGroup.check(R.id.toolbox_theme);
			}
		} else if (this.colorPicker != null && this.colorPicker.isShowing()) {
			this.remove(null);
		} else {
			// Guards against saving the draft and starting the chooser twice while finishing.
			if (isFinishing()) {
				return;
			}
			(new Thread() {
				// The draft is saved off the UI thread. It may still be running when the chooser
				// activity starts.
				@Override
				public void run() {
					VideoEditorApplication.getInstance().getDraftHelper().saveDraft(EditorActivity.this.mediaDatabase, true);
				}
			}).start();
            if (MainActivity.loadType != null && !MainActivity.loadType.equals("image/video")) {
                MainActivity.mediaSelectionFlag = true;
            }
            Intent localIntent = new Intent();
            localIntent.setClass(this, EditorChooseActivityTab.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("serializableImgData", this.mediaDatabase);
            localIntent.putExtra("type", "output");
            localIntent.putExtra("load_type", "image/video");
            localIntent.putExtra("bottom_show", "true");
            localIntent.putExtra("momentType", this.mediaDatabase.squareModeEnabled || this.mediaDatabase.videoMode == 1);
            localIntent.putExtra("editortype", "editor_video");
            localIntent.putExtras(bundle);
            // Request code 4 identifies the chooser result in onActivityResult.
            this.startActivityForResult(localIntent, 4);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
}
