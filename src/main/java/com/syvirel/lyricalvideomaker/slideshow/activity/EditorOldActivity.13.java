package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.BgSelectAdapter;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.file.BitmapHelper;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.FxThemeU3DEffectEntity;
import com.syvirel.lyricalvideomaker.TransformParams;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;
import com.syvirel.lyricalvideomaker.view.guide.GuidancePopupBuilder;
import com.syvirel.lyricalvideomaker.view.guide.listener.GuidanceListeners.HideCallback;
import com.syvirel.lyricalvideomaker.view.guide.listener.GuidanceListeners.ShowCallback;
import com.syvirel.lyricalvideomaker.view.guide.style.GuidanceStyle;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.DisplayConfig;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorOldActivity extends BaseActivity implements
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {

	public static int screenWidth;

	public static Context appContext;

	// --- Music selection ---
	public static int[] iconResIds = {
			R.drawable.icon_music_local,
			R.drawable.icon_effect_none
	};
	/**
	 * This is index-aligned with iconResIds, so entry i labels icon i.
	 */
	public static int[] labelResIds = {
			R.string.music_preload_loacal,
			R.string.effectnone
	};

	public static Intent launchIntent = null;
	/**
	 * These are static, so they are shared by all instances and survive the activity. Mode and
	 * background changes reset both to 0.
	 */
	public static int clipIndex = 0;
	public static int clipOffset = 0;

	private int currentTime;

	// --- Toolbar ---
	private RelativeLayout toolbarPanel;
	private RadioGroup toolboxGroup;
	private ImageView navIndicator;
	private RelativeLayout bottomPanel;

	private LinearLayout settingsPanel;
	private LinearLayout durationSettingsLayout;
	private LinearLayout wideModeBtn;
	private LinearLayout squareModeBtn;
	private LinearLayout verticalModeBtn;
	private HorizontalListView themeListView;

	private boolean previewPlaying;
	private RadioButton radioMute;
	private GuidancePopupBuilder guidancePopup;
	private RadioButton editTabButton;
	private RadioButton addMaterialRadio;
	private TransformParams selectedTheme;
	private boolean isHidden;
	int glHeight;
	private AudioClipService audioService;
	private int lastPlaybackProgress;
	private DisplayConfig videoPlayer;
	/**
	 * This holds the pending resolution choice while the dialog is open.
	 */
	private int frameCount;
	private MediaDatabase mediaDatabase;
	Dialog dialog;

	// --- Theme title editing ---
	private float dragStartX;
	private float dragEndX;

	float lastRenderTime;
	float alpha;
	private boolean forceRebuild;
	final Handler uiHandler2;
	boolean clipsReloadNeeded;
	private boolean filterDirty;
	boolean exportAborted;
	boolean closeThemeDirty;
	private BgSelectAdapter pendingAdapter;
	private Dialog backgroundDialog;
	private RadioGroup dialogRadioGroup;

	// --- Settings panel listeners ---

	private void initSettingsViews() {
		settingsPanel = (LinearLayout)findViewById(R.id.ln_editor_settings);
	
		durationSettingsLayout = (LinearLayout)findViewById(R.id.ll_settings_duration);
	
		// This must follow the durationSettingsLayout lookup, which it dereferences.
		updateDurationVisibility();
 
		LinearLayout mLLSettingsResolution = (LinearLayout)findViewById(R.id.ll_settings_resolution);
	
		LinearLayout mLLSettingsBackground = (LinearLayout)findViewById(R.id.ll_settings_background);
		durationSettingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBatchDurationDialog2();
			}
		});
	
		mLLSettingsResolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResolutionDialog();
			}
		});
	
		mLLSettingsBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_BACKGROUND");
				showBackgroundDialog();
			}
		});
	}

	private void showBackgroundDialog() {
		int backgroundEntry = -1;
		// Stored background 1 and 2 open their own radio entries, and 3 opens entry 0. Any other
		// value, such as a list colour, passes -1.
		switch (mediaDatabase.background_color) {
			case 1:
				backgroundEntry = 1;
				break;
			case 2:
				backgroundEntry = 2;
				break;
			case 3:
				backgroundEntry = 0;
				break;
		}
		VideoEditorApplication.getInstance().selectBgColor(mediaDatabase.background_color);
		pendingAdapter = new BgSelectAdapter(appContext, VideoEditorApplication.getInstance().getBgColorList());
		AdapterView.OnItemClickListener bgItemClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedTheme = (TransformParams)VideoEditorApplication.getInstance().getBgColorList().get(position);
				if (!selectedTheme.flipped) {
					// Entries of the colour list sit 4 above the list position, which leaves 1 to
					// 3 for white, black and the Gaussian background. Position 0 selects 4.
					VideoEditorApplication.getInstance().selectBgColor(position + 4);
					pendingAdapter.setItems(VideoEditorApplication.getInstance().getBgColorList());
					// isHidden is raised only around clearCheck(), so the radio listener skips the
					// change this call causes. Otherwise it would reset the colour list just
					// picked.
					isHidden = true;
					dialogRadioGroup.clearCheck();
					isHidden = false;
				}
			}
		};
		RadioGroup.OnCheckedChangeListener radioChanged = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ignore the change caused by clearCheck() after a colour item was picked
				if (isHidden) return;
				// A real radio pick clears any colour-list selection by selecting 0.
				VideoEditorApplication.getInstance().selectBgColor(0);
				pendingAdapter.setItems(VideoEditorApplication.getInstance().getBgColorList());
			}
		};
		View.OnClickListener btnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is parsed as an integer and matched against R.id values, so each
				// button's tag must hold its own id as decimal text. A non-numeric tag throws
				// NumberFormatException.
				int bgIndex = Integer.valueOf(v.getTag().toString());
				switch (bgIndex) {
					case R.id.rb_1: {
						if (FxConfig.selectedIndex != 1) {
							DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
							VideoEditorPrefs.setVideoBackground(appContext, 1);
							FxConfig.useGpu = false;
							FxConfig.selectedIndex = 1;
							applyBackgroundColor();
						}
						break;
					}
					case R.id.rb_2: {
						if (FxConfig.selectedIndex != 2) {
							DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
							VideoEditorPrefs.setVideoBackground(appContext, 2);
							FxConfig.useGpu = false;
							FxConfig.selectedIndex = 2;
							applyBackgroundColor();
						}
						break;
					}
					case R.id.rb_0: {
						if (FxConfig.selectedIndex != 3) {
							DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
							VideoEditorPrefs.setVideoBackground(appContext, 3);
							// Only the Gaussian background turns useGpu on. Every other choice
							// turns it off.
							FxConfig.useGpu = true;
							FxConfig.selectedIndex = 3;
							applyBackgroundColor();
						}
						break;
					}
					default: {
						// If no list item was clicked, this falls back to the entry for the
						// current index. rotation then serves as the background index.
						if (selectedTheme == null) {
							selectedTheme = VideoEditorApplication.getInstance().getBgColorItem(FxConfig.selectedIndex);
						}
						if (FxConfig.selectedIndex != selectedTheme.rotation) {
							VideoEditorPrefs.setVideoBackground(appContext, selectedTheme.rotation);
							FxConfig.useGpu = false;
							FxConfig.selectedIndex = selectedTheme.rotation;
							applyBackgroundColor();
						}
						break;
					}
				}
				// The project is saved even when nothing changed.
				saveProject();
			}
		};

		backgroundDialog = DialogUtils.showBackgroundColorDialog(appContext,
				backgroundEntry,
				pendingAdapter,
				bgItemClick,
				null,
				btnListener);
		// The radio listener is attached after the dialog is built, so the initial check state
		// does not fire it.
		dialogRadioGroup = (RadioGroup)backgroundDialog.findViewById(R.id.rg_group);
		dialogRadioGroup.setOnCheckedChangeListener(radioChanged);
	}

	private void showResolutionDialog() {
		final Dialog settingsDialog2 = DialogUtils.showResolutionDialog(appContext);
		wideModeBtn     = (LinearLayout)settingsDialog2.findViewById(R.id.ll_settings_wide_mode);
		squareModeBtn   = (LinearLayout)settingsDialog2.findViewById(R.id.ll_settings_square_mode);
		verticalModeBtn = (LinearLayout)settingsDialog2.findViewById(R.id.ll_settings_vertical_mode);
		ImageView ivSquare     = (ImageView)settingsDialog2.findViewById(R.id.iv_settings_square_mode);
		TextView  tvSquare     = (TextView) settingsDialog2.findViewById(R.id.tv_settings_square_mode);
		ImageView ivVertical   = (ImageView)settingsDialog2.findViewById(R.id.iv_settings_vertical_mode);
		TextView  tvVertical   = (TextView) settingsDialog2.findViewById(R.id.tv_settings_vertical_mode);
		Button okBtn           = (Button)settingsDialog2.findViewById(R.id.bt_dialog_ok);
		// The current mode is read from the static clipOffset/clipIndex comparison: equal means
		// square, greater means vertical, smaller means wide.
		if (clipOffset == clipIndex) {
			squareModeBtn.setSelected(true);
		} else if (clipOffset > clipIndex) {
			verticalModeBtn.setSelected(true);
		} else if (clipOffset < clipIndex) {
			wideModeBtn.setSelected(true);
		}

		// Only the first clip type is used, so this throws on an empty array.
		int clipType = ((Integer)mediaDatabase.getClipType()[0]).intValue();
		// A theme with id above 1 that lacks size 3 forces wide and disables both other modes.
		// Otherwise vertical needs clip type 2, and even then a theme supporting size 3 disables
		// it.
		if (mediaDatabase.getFxThemeU3DEntity() != null
				&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
				&& !mediaDatabase.getIsThemeSupportSize(3)) {
			wideModeBtn.setSelected(true);
			squareModeBtn.setEnabled(false);
			ivSquare.setImageResource(R.drawable.resolution_btn_squaremode_unable);
			tvSquare.setTextColor(getResources().getColor(R.color.unable_gray));
			verticalModeBtn.setEnabled(false);
			ivVertical.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
			tvVertical.setTextColor(getResources().getColor(R.color.unable_gray));
		} else if (clipType != 2) {
			ivVertical.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
			tvVertical.setTextColor(getResources().getColor(R.color.unable_gray));
			verticalModeBtn.setEnabled(false);
		} else if (mediaDatabase.getFxThemeU3DEntity() != null
				&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
				&& mediaDatabase.getIsThemeSupportSize(3)) {
			ivVertical.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
			tvVertical.setTextColor(getResources().getColor(R.color.unable_gray));
			verticalModeBtn.setEnabled(false);
		}

		// -1 means no mode picked yet. OK then matches no case and leaves videoMode unchanged, but
		// still saves.
		frameCount = -1;

		View.OnClickListener resizeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.ll_settings_wide_mode: {
						// The values 0, 1 and 2 match mediaDatabase.videoMode for wide, square and
						// vertical.
						frameCount = 0;
						wideModeBtn.setSelected(true);
						squareModeBtn.setSelected(false);
						verticalModeBtn.setSelected(false);
						break;
					}
					case R.id.ll_settings_square_mode: {
						frameCount = 1;
						wideModeBtn.setSelected(false);
						squareModeBtn.setSelected(true);
						verticalModeBtn.setSelected(false);
						break;
					}
					case R.id.ll_settings_vertical_mode: {
						frameCount = 2;
						wideModeBtn.setSelected(false);
						squareModeBtn.setSelected(false);
						verticalModeBtn.setSelected(true);
						break;
					}
					case R.id.bt_dialog_ok: {
						settingsDialog2.dismiss();
						switch (frameCount) {
							case 0: {
								if (mediaDatabase.videoMode != 0) {
									DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
									mediaDatabase.videoMode = 0;
									applyVideoMode();
								}
								break;
							}
							case 1: {
								if (mediaDatabase.videoMode != 1) {
									DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_MODE_SQUARE");
									mediaDatabase.videoMode = 1;
									applyVideoMode();
								}
								break;
							}
							case 2: {
								if (mediaDatabase.videoMode != 2) {
									DebugLog.logInfo("cxs", "CLICK_VIDEO_SETTING_MODE_VERTICAL");
									mediaDatabase.videoMode = 2;
									applyVideoMode();
								}
								break;
							}
						}
						saveProject();
						break;
					}
				}
			}
		};
		wideModeBtn.setOnClickListener(resizeListener);
		squareModeBtn.setOnClickListener(resizeListener);
		verticalModeBtn.setOnClickListener(resizeListener);
		okBtn.setOnClickListener(resizeListener);
		settingsDialog2.show();
	}

	/**
	 * Any mode change restarts from clip 0 and flags the clips for reload and rebuild.
	 */
	private void applyVideoMode() {
		clipIndex = 0;
		clipOffset = 0;
		clipsReloadNeeded = true;
		forceRebuild = true;
		mediaDatabase.setCurrentClip(0);
		FxConfig.debugLogging = true;
	}

	private void applyBackgroundColor() {
		clipIndex = 0;
		clipOffset = 0;
		clipsReloadNeeded = true;
		forceRebuild = true;
		mediaDatabase.background_color = FxConfig.selectedIndex;
		mediaDatabase.setCurrentClip(0);
		if (FxConfig.selectedIndex == 1) {
			FxConfig.defaultId = -1;
		} else if (FxConfig.selectedIndex == 2){
			// These are ARGB colour ints, like the getColor() result below. -16777216 is
			// 0xFF000000, opaque black, and -1 is opaque white. Index 3 also uses black.
			FxConfig.defaultId = -16777216;
		} else if (FxConfig.selectedIndex == 3){
			FxConfig.defaultId = -16777216;
		}  else {
			// This needs selectedTheme to be set. Indexes other than 1 to 3 come only from the
			// default branch, which assigns it first.
			FxConfig.defaultId = getResources().getColor(selectedTheme.x);
		}
		FxConfig.debugLogging = true;
	}

	// --- Theme title editing ---

	private void showThemeTitleDialog() {
		// This returns quietly when there is no player or no theme.
		if (videoPlayer == null || mediaDatabase.getFxThemeU3DEntity() == null) {
			return;
		}
		// The dialog opens only when at least one drag coordinate is non-negative.
		if (dragStartX >= 0.0f || dragEndX >= 0.0f) {
			if (videoPlayer.isPlaying()) {
				startPlayback();
			}
			FxThemeU3DEffectEntity titleEffect = null;
			FxThemeU3DEffectEntity tailEffect = null;
			// Type 3 is the title and type 4 the tail. If several match, the last one wins.
			for (FxThemeU3DEffectEntity entity : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
				if (entity.type == 3) {
					titleEffect = entity;
				} else if (entity.type == 4) {
					tailEffect = entity;
				}
			}
			final boolean line1SingleLine = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
			final boolean line2SingleLine = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;
			final FxThemeU3DEffectEntity effectLine1 = titleEffect;
			final FxThemeU3DEffectEntity effectLine2 = tailEffect;
			View.OnClickListener confirmListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean changed = false;
					boolean titleChanged = false;
					// The dialog passes {line 1 text, line 2 text, line 1 single-line flag, line 2
					// single-line flag}.
					Object[] data = (Object[])v.getTag();
					if (effectLine1 != null) {
						boolean newLine1Single = ((Boolean)data[2]).booleanValue();
						if (line1SingleLine != newLine1Single) {
							changed = true;
							mediaDatabase.getFxThemeU3DEntity().clipStartFlag = newLine1Single;
						}
						String newText = data[0].toString();
						if (!newText.equals(effectLine1.textTitle)) {
							titleChanged = true;
							effectLine1.textTitle = newText;
							BitmapHelper.refreshTitleImage(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, effectLine1);
							mediaDatabase.themeTitle = newText;
						}
					}
					if (effectLine2 != null) {
						boolean newLine2Single = ((Boolean)data[3]).booleanValue();
						if (line2SingleLine != newLine2Single) {
							changed = true;
							mediaDatabase.getFxThemeU3DEntity().clipEndFlag = newLine2Single;
						}
						String newText = data[1].toString();
						if (!newText.equals(effectLine2.textTitle)) {
							titleChanged = true;
							effectLine2.textTitle = newText;
							BitmapHelper.refreshTitleImage(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, effectLine2);
							mediaDatabase.themeTail = newText;
						}
					}
					if (titleChanged || changed) {
						// A single-line flag change rebuilds the theme clip titles. A text-only
						// change just refreshes that title image.
						if (changed) {
							mediaDatabase.initThemeU3DClipTitle(mediaDatabase.getFxThemeU3DEntity(), titleChanged);
						}
						filterDirty = true;
						// After any change, preview rewinds to the start of the first clip's trim.
						videoPlayer.setProgress(0.0f);
						videoPlayer.setStartTime(mediaDatabase.getClip(0).getTrimStartTime());
						uiHandler2.sendEmptyMessage(47);
						DebugLog.logInfo("cxs", "THEME_TITLE_CHANGED");
					}
				}
			};
			String line1Text = null;
			String line2Text = null;
			// A null text keeps that line out of the dialog, which happens when the effect is
			// absent or has no width/height ratio. A null title shows as an empty field.
			if (effectLine1 != null && effectLine1.textWhRatio > 0.0f) {
				if (effectLine1.textTitle == null) {
					line1Text = "";
				} else {
					line1Text = effectLine1.textTitle;
				}
			}
			if (effectLine2 != null && effectLine2.textWhRatio > 0.0f) {
				if (effectLine2.textTitle == null) {
					line2Text = "";
				} else {
					line2Text = effectLine2.textTitle;
				}
			}
			DebugLog.logInfo("cxs", "CLICK_THEME_TITLE");
			DialogUtils.showThemeTitleInputDialog(appContext,
					confirmListener,
					null,
					line1Text,
					line2Text,
					line1SingleLine,
					line2SingleLine);
		}
	}

	// --- Guidance tips ---

	public void showGuidanceTips() {
		// The three tips chain: each click advances to the next tip and switches toolbox tab. A
		// click with no further tip dismisses the popup.
		View.OnClickListener themeTabClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.logInfo("cxs", "CLICK_GUIDANCEPOP_THEME");
				if (guidancePopup != null
						&& guidancePopup.isShowing()
						&& guidancePopup.hasNextTip()) {
					guidancePopup.showNextTip();
					toolboxGroup.check(R.id.toolbox_edit);
					return;
				}
				remove(null);
			}
		};
		View.OnClickListener editTabClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.logInfo("cxs", "CLICK_GUIDANCEPOP_EDIT");
				if (guidancePopup != null
						&& guidancePopup.isShowing()
						&& guidancePopup.hasNextTip()) {
					guidancePopup.showNextTip();
					toolboxGroup.check(R.id.toolbox_setting);
				} else {
					remove(null);
				}
			}
		};
		View.OnClickListener settingsTabClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.logInfo("cxs", "CLICK_GUIDANCEPOP_SETTINGS");
				if (guidancePopup != null
						&& guidancePopup.isShowing()
						&& guidancePopup.hasNextTip()) {
					guidancePopup.showNextTip();
					toolboxGroup.check(R.id.toolbox_theme);
				} else {
					remove(null);
				}
			}
		};

		// The popup is not cancelable, so only the tip click handlers close it.
		guidancePopup = new GuidancePopupBuilder(appContext).setCancelable(false).setOverlayEnabled(true)
				.enableStepMode()
				.addTip(editTabButton,
						R.string.simplest_way_make_video,
						themeTabClick,
						new GuidanceStyle(),
						1)
				.addTip(addMaterialRadio,
						R.string.add_material_to_video,
						editTabClick,
						new GuidanceStyle(),
						2)
				.addTip(radioMute,
						R.string.chanage_video_resolution_color,
						settingsTabClick,
						new GuidanceStyle(),
						3)
				.setOnShowCallback(new ShowCallback() {
					@Override
					public void onShow() {
					}
				})
				.setOnHideCallback(new HideCallback() {
					@Override
					public void onHide() {
					}
				});
		guidancePopup.show();
	}

	public void showThemeEditTips() {
		if (VideoEditorPrefs.shouldShowEditorThemePopbtnWindow(appContext)) {
			View.OnClickListener themeEditClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DebugLog.logInfo("cxs", "CLICK_GUIDANCEPOP_THEMEEDIT");
					remove(null);
				}
			};
			// getChildAt returns null when fewer than three children are laid out.
			View targetView = themeListView.getChildAt(2);
			guidancePopup = new GuidancePopupBuilder(appContext).setCancelable(false)
					.setOverlayEnabled(true)
					.addTip(targetView,
							R.string.click_the_theme_again_to_edit,
							themeEditClick,
							new GuidanceStyle(),
							2);
			guidancePopup.show();
		}
	}

	/**
	 * This is harmless when no popup was ever built.
	 */
	public void remove(View v) {
		if (guidancePopup != null) {
			guidancePopup.dismiss();
		}
	}

	// --- Batch duration ---

	public void updateDurationVisibility() {
		// The batch duration setting is hidden once the project has any video. It does nothing
		// until mediaDatabase is set.
		if (mediaDatabase != null) {
			if (mediaDatabase.hasVideo()) {
				durationSettingsLayout.setVisibility(View.GONE);
			} else {
				durationSettingsLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private class EditorEventListener implements EventListener {
		@Override
		public void deliver(Event event) {
			// Event types 6 to 9 refresh the theme list. All others are ignored.
			switch (event.getType()) {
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
}
