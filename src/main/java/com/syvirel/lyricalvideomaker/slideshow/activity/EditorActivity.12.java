package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.google.android.gms.ads.AdView;
import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.SlidingFxAdapter;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.bean.GeometryRect;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.DisplayUtil;
import com.syvirel.lyricalvideomaker.tool.MSeekbarNew;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.ProVersion;
import com.syvirel.lyricalvideomaker.util.TraceUtil;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;
import hl.productor.player.DisplayConfig;

import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {

	public static int displayWidth;
	public static int displayHeight;
	public static Context appContext;
	public static Bitmap cachedBitmap = null;
	public static int[] musicOptionIcons = { R.drawable.icon_music_local, R.drawable.icon_effect_none };
	public static int[] musicOptionLabels = { R.string.music_preload_loacal, R.string.effectnone };
	/**
	 * These hold the current GL view width and height. They are also read back as defaults by
	 * computeViewSize.
	 */
	public static int editorMode = 0;
	public static int editorSubMode = 0;
	public static boolean allowDurationUpdate = true;
	int glWidth;
	int glHeight;
	private RelativeLayout adContainer;
	private LinearLayout bottomLayout;
	private RelativeLayout glContainer;
	private MSeekbarNew progressSeekBar;
	private Button adBadgeButton;
	private Button bottomRightButton;
	private Handler uiHandler2;
	private HorizontalListView effectListView;
	private SlidingFxAdapter effectAdapter2;
	private AdView adView;
	private EditorEventListener eventListener;
	private long lastTapTime;
	private long endTime;
	private boolean canUse1080Pro;
	private DisplayConfig player;
	private FxDataManager clipManager;
	private MediaDatabase mediaDatabase;
	private int exportQuality;
	private boolean activityVisible;
	private boolean showDraftRevertTip;
	private boolean popupStateChecked;
	boolean encodeInProgress;
	private boolean forceGlViewRecreate;
	final Handler uiHandler;
	boolean firstFocusPending;
	int gridX;
	int gridY;
	int cropLeft;
	int cropTop;
	int cropRight;
	int lastToolMode;
	private boolean canPreview;
	boolean exportActive;
	boolean keepRenderOnStop;
	boolean effectSelectionEnabled;

	private class EditorEventListener implements EventListener {

		@Override
		public void deliver(Event event) {
			switch (event.getType()) {
			// Event types 6 to 9 refresh the theme adapter. All others are ignored.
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

	@Override
	public void onStop() {
		DebugLog.logInfo("TimeTag", "EditorActivity.onStop begin");
		super.onStop();
		// keepRenderOnStop skips all teardown, including unbinding services.
		if (!keepRenderOnStop) {
			if (player != null) {
				player.setRenderActive(false);
				// The render thread is stopped only when it is in use and a GL view exists.
				if (true == FxConfig.useRenderThread && player.getGlView() != null) {
					HLRenderThread.stopRender();
				}
			}
			TraceUtil.trace("EditorActivity onStop before:");
			DebugLog.logInfo("VIDEOEDIT", "EditorActivity onStop");
			unbindAllServices();
			DebugLog.logInfo("ClearVideoPath", "EditorActivity.onStop");
			TraceUtil.trace("EditorActivity onStop after:");
			DebugLog.logInfo("TimeTag", "EditorActivity.onStop end");
		}
	}

    /**
     * This returns true within one second of the last accepted tap. Only accepted taps move the
     * timestamp, so rapid repeats never extend the window. A zero or negative delta counts as
     * accepted.
     */
    public boolean isTapWithinDebounce() {
		long currentTime = System.currentTimeMillis();
		long timeSinceLastClick = currentTime - lastTapTime;

		// Less than a second since the last tap counts as a rapid repeat
		if (0 < timeSinceLastClick && timeSinceLastClick < 1000) {
			return true;
		}

		lastTapTime = currentTime;
		return false;
	}

	/**
	 * This uses its own timestamp, so it debounces independently of isTapWithinDebounce.
	 */
	public boolean isSecondTapWithinDebounce() {
		long now = System.currentTimeMillis();
		long delta = now - endTime;

		// Less than a second is too fast
		if (0 < delta && delta < 1000) {
			return true;
		}

		endTime = now;
		return false;
	}

	/**
	 * Returns {columnType, width, height}. With no database or no clip list, it returns type 0 and
	 * keeps the current editorMode/editorSubMode size.
	 */
	private int[] computeViewSize() {
		int[] resultSize;
		if (mediaDatabase == null) {
			resultSize = new int[] { 0, editorMode, editorSubMode };
		} else {
			ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
			if (clipList == null) {
				resultSize = new int[] { 0, editorMode, editorSubMode };
			} else {
				int videoWidth = editorMode;
				int videoHeight = editorSubMode;

				Object[] typeInfo = mediaDatabase.getClipType();
				int columnType = (Integer) typeInfo[0];
				@SuppressWarnings("unchecked") ArrayList<GeometryRect> columnDetails = (ArrayList<GeometryRect>) typeInfo[1];
				canUse1080Pro = (Boolean) typeInfo[2];
				int videoMode = mediaDatabase.videoMode;

				// A videoMode of -1, or a theme that lacks size 3 support, derives the mode from
				// the column type: types 0 and 1 become 0, type 2 becomes 2, and type 3 becomes 1.
				if (videoMode == -1 || (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !mediaDatabase.getIsThemeSupportSize(3))) {
					switch (columnType) {
                        case 0, 1 -> videoMode = 0;
                        case 2 -> videoMode = 2;
                        case 3 -> videoMode = 1;
                    }
				}
				// The derived mode is saved only when there is no theme or the theme id is 0 or
				// below.
				if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) { // Default or no theme
					mediaDatabase.videoMode = videoMode;
				}
				System.out.println("videoMode:" + mediaDatabase.videoMode);
				switch (videoMode) {
                    // Arrow-form cases never fall through. A break here leaves the whole switch,
                    // keeping the gridY height and the current width when there are no clip rects.
                    case 2 -> {
                        FxConfig.showGrid = true;
                        videoHeight = gridY;
                        int detailCount = columnDetails.size();
                        if (detailCount == 0) {
                            break;
                        }
                        float primaryRatio = 0.0F;
                        int maxRatioIndex = 0;
                        for (int idx = 0; idx < detailCount; idx++) {
                            GeometryRect geometryRect = columnDetails.get(idx);
                            if (geometryRect.height != 0) {
                                float ratio = geometryRect.width * 1.0F / geometryRect.height;
                                if (ratio > primaryRatio) {
                                    primaryRatio = ratio;
                                    maxRatioIndex = idx;
                                }
                            }
                        }
                        GeometryRect geometryRect = columnDetails.get(maxRatioIndex);
                        float referenceRatio = 0.0F;
                        // referenceRatio is always 0 here, so this branch always runs. Setting
                        // lastToolMode to -1 never matches a column type, so the next
                        // changeGlViewSizeDynamic always recreates the GL view.
                        if (referenceRatio == 0.0F) {
                            referenceRatio = geometryRect.width * 1.0F / geometryRect.height;
                            lastToolMode = -1;
                        } else if (referenceRatio != primaryRatio) {
                            referenceRatio = geometryRect.width * 1.0F / geometryRect.height;
                            lastToolMode = -1;
                        }
                        // The width is scaled from the widest rect to the container height. For
                        // example, gridY 900 and a 1920x1080 rect give 1600.
                        videoWidth = geometryRect.width == 0 ? videoWidth : geometryRect.width * videoHeight / geometryRect.height;
                    }
					case 0 -> {
						// Column type 2 gets a 16:9 view across the display. For example, a width
						// of 1080 gives a height of 607.
						if (columnType == 2) {
							videoWidth = displayWidth;
							videoHeight = displayWidth * 9 / 16;
						} else {
							FxConfig.showGrid = true;
							videoWidth = cropLeft;
							int detailCount = columnDetails.size();
							if (detailCount == 0) {
                                break;
                            }
							float primaryRatio = 0.0F;
							int maxRatioIndex = 0;
							for (int idx = 0; idx < detailCount; idx++) {
								GeometryRect geometryRect = columnDetails.get(idx);
								if (geometryRect.width != 0 && geometryRect.rotation == 0) {
									float ratio = geometryRect.width * 1.0F / geometryRect.height;
									if (ratio > primaryRatio) {
										primaryRatio = ratio;
										maxRatioIndex = idx;
									}
								}
							}
							GeometryRect geometryRect = columnDetails.get(maxRatioIndex);
							float referenceRatio = 0.0F;
							// As in mode 2, this branch always runs, and the -1 forces the GL view
							// to be recreated.
							if (referenceRatio == 0.0F) {
								referenceRatio = geometryRect.width * 1.0F / geometryRect.height;
								lastToolMode = -1;
							} else if (referenceRatio != primaryRatio) {
								referenceRatio = geometryRect.width * 1.0F / geometryRect.height;
								lastToolMode = -1;
							}
							if (geometryRect.width != 0) {
								videoHeight = geometryRect.height * videoWidth / geometryRect.width;
							}
							// Anything flatter than 16:9 is reset to a 16:9 height. For example,
							// width 1080 with a 1920x800 rect gives 450, and 450/1080 is about
							// 0.42, so the height becomes 607.
							if ((float) videoHeight / videoWidth < 0.5625) {
								videoHeight = displayWidth * 9 / 16;
							}
						}
					}
                    case 1 -> {
                        videoHeight = displayWidth;
                        FxConfig.showGrid = false;
						FxConfig.debugLogging = true;
                        videoWidth = videoHeight;
                    }
                }

				// Clamps the result to the display in both dimensions.
				if (videoWidth > displayWidth) {
					videoWidth = displayWidth;
				}
				if (videoHeight > displayHeight) {
					videoHeight = displayHeight;
				}
				// Themes only support 1:1, 4:3 and 16:9
				if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
					float videoRatio = (float) videoWidth / videoHeight;
					videoWidth = displayWidth;
					if (videoRatio <= 1.1111111111111112) {
                        if (mediaDatabase.getIsThemeSupportSize(3)) {
                            FxConfig.debugLogging = true;
                            videoHeight = videoWidth;
                        } else {
                            videoHeight = (int) (videoWidth * 3.0 / 4.0);
                            FxConfig.debugLogging = true;
                        }
                    } else if (videoRatio <= 1.5555555555555556) {
                        videoHeight = (int) (videoWidth * 3.0 / 4.0);
						FxConfig.debugLogging = true;
					} else {
                        videoHeight = (int) (videoWidth * 9.0 / 16.0);
						FxConfig.debugLogging = true;
					}
				} else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1 &&
						 null != mediaDatabase.titleEntity && mediaDatabase.titleEntity.foldSize > 0) { // image title
					float videoRatio = (float) videoWidth / videoHeight;
					videoWidth = displayWidth;

					// foldSize 1 always forces a square view.
					if (mediaDatabase.titleEntity.foldSize == 1 && videoWidth != videoHeight) {
						FxConfig.debugLogging = true;
						videoHeight = videoWidth;
					} else if (videoRatio <= 1.1111111111111112) {
                        FxConfig.debugLogging = true;
                        videoHeight = videoWidth;
                    } else if (videoRatio <= 1.5555555555555556) {
						videoHeight = (int) (videoWidth * 3.0 / 4.0);
						FxConfig.debugLogging = true;
						// 4:3 falls back to square when the title has no "4" folder beside its
						// theme path.
						File folder = new File(mediaDatabase.titleEntity.themeFilePath + "4");
						if (!folder.isDirectory()) {
                            videoHeight = videoWidth;
                        }
					} else {
						videoHeight = (int) (videoWidth * 9.0 / 16.0);
						FxConfig.debugLogging = true;
						// 16:9 falls back to square when the title has no "16" folder.
						File folder = new File(mediaDatabase.titleEntity.themeFilePath + "16");
						if (!folder.isDirectory()) {
                            videoHeight = videoWidth;
                        }
					}
				} else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
					float videoRatio = (float) videoWidth / videoHeight;
					// Here the display width becomes the view width, and the height is scaled down
					// from it.
					videoHeight = displayWidth;
					if (videoRatio <= 1.1111111111111112) {
						FxConfig.debugLogging = true;
						videoWidth = videoHeight;
					} else if (videoRatio <= 1.5555555555555556) {
						FxConfig.debugLogging = true;
						videoWidth = videoHeight;
						videoHeight = (int) (videoHeight * 3.0 / 4.0);
					} else {
						FxConfig.debugLogging = true;
						videoWidth = videoHeight;
						videoHeight = (int) (videoHeight * 9.0 / 16.0);
					}
				}

				System.out.println("after videoMode:" + mediaDatabase.videoMode);

				resultSize = new int[] { columnType, videoWidth, videoHeight };
			}
		}
		return resultSize;
	}

    private void recreateGlViewDefault() {
        changeGlViewSizeDynamic(false);
    }


	private void changeGlViewSizeDynamic(final boolean refreshMediaButtons) {
		int[] viewSize = computeViewSize();
		int displayMode = viewSize[0];
		editorMode = viewSize[1];
		editorSubMode = viewSize[2];

        // When the column type is unchanged, cached media pins are cleared whether or not the view
        // is recreated.
        if (lastToolMode == displayMode) {
            MediaPin.clear();
        }

        // The GL view is reused only when a recreate is not forced, the type is unchanged and a
        // player exists. clipManager is still nulled, so an FxDataManager is always rebuilt below.
        if (!forceGlViewRecreate && lastToolMode == displayMode && player != null) { // no need to recreate the GL view
            clipManager = null;
        } else {
            forceGlViewRecreate = false;

            // The old player's view is detached and the player is released before a new one is
            // built on uiHandler.
            if (player != null) {
                startPlayback();
                glContainer.removeView(player.getGlView());
                player.release();
                player = null;
            }

            DebugLog.logInfo("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
            FxManager.init();
            clipManager = null;
            player = new DisplayConfig(this, uiHandler);

            DebugLog.logInfo("EditorActivity", "changeGlViewSizeDynamic myViewWidth2:" + editorMode + " myViewHeight2:" + editorSubMode);
            RelativeLayout.LayoutParams glMarginParams = new RelativeLayout.LayoutParams(editorMode, editorSubMode);
            player.getGlView().setLayoutParams(glMarginParams);

            FxManager.setScreenSize(editorMode, editorSubMode);
            player.getGlView().setVisibility(View.VISIBLE);

            // Screens whose width × height reaches 384000 get the corner button. For example, 800
            // × 480 qualifies.
            if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight >= 384000) {
                RelativeLayout.LayoutParams parmas2 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(appContext,
                        28.0F), DisplayUtil.dpToPx(appContext, 28F));
                parmas2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                parmas2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The right margin offsets by half the horizontal gap between the display and the
                // view. The bottom margin offsets from displayWidth minus the view height.
                parmas2.setMargins(0, 0, (displayWidth - editorMode) / 2 + DisplayUtil.dpToPx(appContext, 7.0F), (displayWidth - editorSubMode) / 2
                        + DisplayUtil.dpToPx(appContext, 6F));
                bottomRightButton.setLayoutParams(parmas2);
            }

            if (ProVersion.canShowInterstitial(appContext)) {
                RelativeLayout.LayoutParams layoutParams1;
                if (VideoEditorApplication.isSmallScreen()) {
                    layoutParams1 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(appContext, 51.0F), DisplayUtil.dpToPx(appContext,
                            28F));

                } else {
                    layoutParams1 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(appContext, 92.0F), DisplayUtil.dpToPx(appContext,
                            38F));
                }
                // Only a pixel product of exactly 153600, such as 480 × 320, pins the badge to the
                // top instead of the bottom.
                if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == 153600) {
                    layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams1.setMargins(0, (displayWidth - editorSubMode) / 2 + DisplayUtil.dpToPx(appContext,
                            6F), (displayWidth - editorMode) / 2 + DisplayUtil.dpToPx(appContext, 7.0F), 0);

                } else {
                    layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams1.setMargins(0, 0, (displayWidth - editorMode) / 2 + DisplayUtil.dpToPx(appContext,
                            7.0F), (displayWidth - editorSubMode) / 2 + DisplayUtil.dpToPx(appContext, 6F));
                }
                adBadgeButton.setLayoutParams(layoutParams1);
                adBadgeButton.setVisibility(View.VISIBLE);
            }

            // Stored clip zoom values no longer fit once the view size changes noticeably
            if (cropRight != 0 && mediaDatabase != null && (cropRight != editorMode || cropTop != editorSubMode)
                    && (cropRight - cropRight % 16 != editorMode - editorMode % 16
                        || cropTop != editorSubMode && Math.abs(cropTop - editorSubMode) >= 125
                        || editorMode == editorSubMode || cropRight == cropTop)) {
                mediaDatabase.clearClipZoomValue();
            }

            // After the GL view is re-added, the ad and bottom bar are brought to the front so
            // they stay drawn over it.
            glContainer.removeAllViews();
            glContainer.addView(player.getGlView());

            adContainer.bringToFront();
            bottomLayout.bringToFront();
            // The type is recorded only when the view was rebuilt.
            lastToolMode = displayMode;
        }
        DebugLog.logInfo("OpenGL", "changeGlViewSizeDynamic width:" + editorMode + " height:" + editorSubMode);
        // This remembers the applied size for the next zoom comparison.
        cropRight = editorMode;
        cropTop = editorSubMode;

        // Before layout the GL view reports 0, so the computed size is used instead.
        glWidth = (player.getGlView().getWidth() == 0) ? editorMode : player.getGlView().getWidth();
        glHeight = (player.getGlView().getHeight() == 0) ? editorSubMode : player.getGlView().getHeight();

        if (clipManager == null) {
            // The clip range spans every clip. Message 9 is sent instead of 8 when the caller
            // asked for media buttons to be refreshed.
            player.setClipRange(0, mediaDatabase.getClipArray().size() - 1);
            clipManager = new FxDataManager(this, player, uiHandler);
            DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message msg2 = new Message();
            msg2.what = refreshMediaButtons ? 9 : 8;
            uiHandler.sendMessage(msg2);
        }
    }


    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
		DebugLog.logInfo("TimeTag", "onWindowFocusChanged begin");
		DebugLog.logInfo("EditorActivity", "onWindowFocusChanged==============" + hasFocus);
		// This is set on every focus change, including focus loss.
		activityVisible = true;
		if (hasFocus) {
            // Container sizes are only valid after layout, so the first focus captures them as the
            // baseline (gridY, cropLeft) that computeViewSize scales from.
            if (firstFocusPending) {
				firstFocusPending = false;

				editorMode = glContainer.getWidth();
				editorSubMode = glContainer.getHeight();
				gridY = editorSubMode;
				cropLeft = editorMode;

				if (player != null) {
                    editorMode = player.getGlView().getWidth();
                    editorSubMode = player.getGlView().getHeight();
                }

				canPreview = true;

				DebugLog.logInfo("EditorActivity", "onWindowFocusChanged glOriginWidth:" + cropLeft + " glOriginHeight:" + gridY);
				// Themes above id 1 ask for the media buttons to be refreshed.
				if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
					changeGlViewSizeDynamic(true);
				} else {
					changeGlViewSizeDynamic(false);
				}
				if (VideoEditorApplication.autoExportMode) {
					gridX = 0;
					if (mediaDatabase.getClipArray().size() > 0) {
						setCurrentClip(0, false);
						progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0F);
					}
					// Auto export starts playback after 3 s. It then stops and exports at quality
					// 1 after the total duration plus 5 s. For example, 20000 ms of clips gives 25
					// s more.
					uiHandler2.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!player.isPlaying()) {
								setPlaying(player.isPlaying(), true);
							}
							uiHandler2.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (player.isPlaying()) {
										setPlaying(player.isPlaying(), true);
									}
									exportQuality = 1;
									DebugLog.logInfo("showExportDialog", "showExportDialog---99999");
									exportVideo();
								}
							}, mediaDatabase.getTotalDuration() + 5000);
						}
					}, 3000L);
				}

				// Listeners are registered only once.
				if (eventListener == null) {
                    eventListener = new EditorEventListener();
                    registerListeners();
                }

				// The draft tip shows once. Any key dismisses it, and returning false lets the key
				// continue.
				if (showDraftRevertTip) {
                    showDraftRevertTip = false;

                    DialogUtils.showTipDialogWithKey(appContext, getString(R.string.draftbox_is_null_tip_revert), new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt, KeyEvent paramAnonymousKeyEvent) {
                            paramAnonymousDialogInterface.dismiss();
                            return false;
                        }
                    });
                }
			} else if (EditorChooseActivityTab.cameraReturnPending) {
                EditorChooseActivityTab.cameraReturnPending = false;
                mediaDatabase.addCameraClipAudio();
                recreateGlViewDefault();
            }

            EditorChooseActivityTab.cameraReturnPending = false;
            DebugLog.logInfo("TimeTag", "onWindowFocusChanged end");

            if (effectListView != null && effectListView.getVisibility() == 0) {
                effectAdapter2.setSelectionEnabled(effectSelectionEnabled);
                effectAdapter2.notifyDataSetChanged();
            }

            // The popup state is checked once, 300 ms after focus.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!popupStateChecked) {
                        popupStateChecked = true;

                        if (!VideoEditorPrefs.shouldShowEditorPopbtnWindow(appContext)) {
                            onMaterialDownloadFinished();
                        } else {
                            onMaterialDownloadStarted();
                        }
                    }
                }
            }, 300L);
        }
	}

	@Override
	protected void onDestroy() {
		DebugLog.logInfo("TimeTag", "EditorActivity.onDestroy begin");

		unbindAllServices();

		MediaPin.releaseMediaPlayer();

		// The shared bitmap is recycled once and nulled so a later instance never reuses it.
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}

        dismissLoadingDialog();
		super.onDestroy();

		DebugLog.logInfo("ClearVideoPath", "EditorActivity.onDestroy");

		// Export mode 4 keeps the cached media pins.
		if (EditorStateHolder.getExportMode() != 4) {
			MediaPin.clear();
        }

		DebugLog.logInfo("TimeTag", "EditorActivity.onDestroy end");
        if (adView != null) {
            adView.destroy();
        }
	}
}
