package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.PermissionUtil;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;
import com.obsavel.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.DisplayConfig;
import java.util.ArrayList;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    public static Context activeContext;

    /**
     * Refreshes the theme list for event types 6 through 9 and ignores all others.
     */
    private class EditorEventListener implements EventListener {
        @Override
        public void deliver(Event ev) {
            switch (ev.getType()) {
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

    Dialog dialog;

    private HorizontalListView clipListView;
    private MediaDatabase mediaDatabase;
    /**
     * Read by the space check, which orders them so the larger value is the width.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    boolean isDragging;
    boolean isDragging2;

    float alpha;

    Dialog confirmDialog;

    // 检查导出视频所需的存储空间是否足够
    private boolean isEnoughSpace2() {
        DebugLog.logInfo("EditorActivity", "isEnoughSpace() is called~");

        boolean bRet = true;
        int xvideo_context_height = 0;
        int xvideo_context_width = 0;
        // Treat the longer screen side as the width so portrait and landscape give the same
        // context.
        if (screenWidth >= screenHeight) {
            xvideo_context_width = screenWidth;
            xvideo_context_height = screenHeight;
        } else {
            xvideo_context_width = screenHeight;
            xvideo_context_height = screenWidth;
        }
        int previewWidth = previewPosition;
        int glHeight = previewOffset;
        // Fit the preview's aspect ratio inside the landscape context by shrinking one side.
        // Example: a 1920x1080 context with a 1000x500 preview (ratio 2.0 > 1.78) gives a height
        // of 500 * 1920 / 1000 = 960.
        if (previewWidth * 1.0f / glHeight > xvideo_context_width * 1.0f / xvideo_context_height) {
            // 基于宽屏幕计算
            xvideo_context_height = ((previewOffset * xvideo_context_width) / previewWidth);
        } else {
            // 基于高屏幕计算
            xvideo_context_width = ((previewPosition * xvideo_context_height) / glHeight);
        }

        FxDataManager fxDataManager = new FxDataManager(activeContext, null, null);
        fxDataManager.setMediaDatabase(mediaDatabase);

        // Computed once from the effect data; 0 means not yet known.
        if (bytesPerPixel == 0) {
            bytesPerPixel = fxDataManager.getFxData().getPixelCount();
        }

        DisplayConfig.setPreviewQuality(exportQuality);
        int[] mxy = DisplayConfig.computeDisplaySize(fxDataManager.getFxData(), xvideo_context_width,
                xvideo_context_height);
        int xw = mxy[0];
        int xh = mxy[1];
        int video_maxlength = mediaDatabase.getClipArray().size();

        // Estimated output size in KB, which is why both it and the free size are shifted left by
        // 10 before formatting as bytes. Example: 1280x720 at 10 bytes per pixel gives (29,491,200
        // + 409,600) / 1024 = 29,200 KB.
        long siez = ((long) (xw * xh * bytesPerPixel * 3.2) + (long) (40 * 1024 * bytesPerPixel)) / 1024;
        int sdcard_type = VideoEditorApplication.isProUser() ? 2 : 1;
        long free = Tools.getFreeSize(sdcard_type);

        Tools.logExportSpace(free, siez, xw, xh, 0L);
        if (siez > free) {
            if (VideoEditorApplication.isProFlag == true) {
                long other_free = 0;
                int new_sdcard_type = 2;
                int tipString = 0;
                int tipType = 0;
                // A pro user gets the other storage checked: type 1 swaps to 2 and 2 swaps to 1.
                if (sdcard_type == 1) {
                    new_sdcard_type = 2;
                    tipString = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    tipType = 1;
                } else {
                    new_sdcard_type = 1;
                    tipString = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    tipType = 0;
                }
                other_free = Tools.getFreeSize(new_sdcard_type);
                // Both storages are short, so toast for six seconds and refuse the export.
                if (siez >= other_free) {
                    String siezInfo = "Have two sd card~"
                            + getResources().getString(R.string.noenough_space_ex)
                            + ","
                            + getResources().getString(R.string.noenough_space_ex_need) + " "
                            + FileUtils.formatBytes((long) siez << 10, (long) 1024 * 1024 * 1024) + ", "
                            + getResources().getString(R.string.noenough_space_ex_cur) + " "
                            + FileUtils.formatBytes((long) other_free << 10, (long) 1024 * 1024 * 1024);
                    ResourceToastHelper.showWithDuration(siezInfo, -1, 6000);
                    DebugLog.logInfo("EditorActivity", "siezInfo:" + siezInfo);
                    return false;
                } else {
                    // After the tip this branch falls through and returns true, so export
                    // continues.
                    showStorageSwitchTip(activeContext, tipString, tipType);
                }
            } else {
                String siezInfo = getResources().getString(R.string.share_no_enough_space) + ", "
                        + getResources().getString(R.string.noenough_space_ex_need) + " "
                        + FileUtils.formatBytes((long) siez << 10, (long) 1024 * 1024 * 1024) + ", "
                        + getResources().getString(R.string.noenough_space_ex_cur) + " "
                        + FileUtils.formatBytes((long) free << 10, (long) 1024 * 1024 * 1024) + ". "
                        + getResources().getString(R.string.share_please_free_your);
                // Leaves export and reopens the clip editor with the current project and preview
                // size.
                View.OnClickListener clipListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activeContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        intent.putExtra("editorRenderTime", 0.0);
                        intent.putExtra("editorClipIndex", 0);
                        intent.putExtra("glWidthEditor", previewPosition);
                        intent.putExtra("glHeightEditor", previewOffset);
                        intent.putExtra("load_type", "image/video");
                        intent.putExtra("isShareActivityto", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                };
                DialogUtils.showSdCardNotEnoughDialog(activeContext, siezInfo, clipListener);
                DebugLog.logInfo("EditorActivity", "siezInfo:" + siezInfo);
                return false;
            }

        }
        DebugLog.logInfo("EditorActivity", "isEnoughSpace() is end~");
        return bRet;
    }

    /**
     * 检测当前的mediaDatabase里面的数据，是否有效
     */
    private boolean isExportMediaDataValid(boolean showToast) {

        DebugLog.logInfo("EditorActivity", "isExportMediaDataValid is called~ showToast\uff1a" + showToast + " mMediaDB:" + mediaDatabase);
        if (mediaDatabase != null) {
            // Valid only when the project exists and holds at least one "image/video" clip.
            if (mediaDatabase.getClipsSize("image/video") <= 0) {
                if (showToast) {
                    ResourceToastHelper.showResId(R.string.toast_unexpected_error);
                }
                DebugLog.logInfoWithContext("cxs", this, "EXPORT_MEDIADB_INVALID_SIZE_IS_ZERO");
                return false;
            }
        } else {
            if (showToast) {
                ResourceToastHelper.showResId(R.string.toast_unexpected_error);
            }
            DebugLog.logInfoWithContext("cxs", this, "EXPORT_MEDIADB_INVALID_IS_NULL");
            return false;
        }
        return true;
    }

    private int exportQuality;

    private void exportVideo(int playPos, ResolveInfo resolveInfo) {

        DebugLog.logInfo("EditorActivity", "checkFloatPermission is called~");
        if (!isExportMediaDataValid(true)) {
            return;
        }

        // Keep the hardware codec flags before the checks below can force them off; the overlay
        // dialog's confirm action restores them from these copies.
        FxConfig.videoHwEncodeEnableBackup = FxConfig.videoHwEncodeEnable;
        DebugLog.logInfo("EditorActivity", "exportInFullScreenExportActivity isSWEncodeMode:" + mediaDatabase.isSWEncodeMode
                + " video_hw_encode_enable:" + FxConfig.videoHwEncodeEnable);
        FxConfig.videoHwDecodeEnableBackup = FxConfig.videoHwDecodeEnable;
        DebugLog.logInfo("EditorActivity", "exportInFullScreenExportActivity isSWDecodeMode:" + mediaDatabase.isSWDecodeMode
                + " video_hw_decode_enable:" + FxConfig.videoHwDecodeEnable);

        if (!isEnoughSpace2()) {
            DebugLog.logInfo("EditorActivity", "Export Video Space Is Not Enough~");
            return;
        } else {
            DebugLog.logInfo("EditorActivity", "Export Video Space Is Enough~");
        }

        boolean minHWSupport = false;
        // Draft export state: -1 means no attempt is pending, and it is set to 0 and saved before
        // exporting. A 0 seen here means the last attempt did not succeed. The first retry
        // switches rate control to 2, and the next retry forces software decode and encode and
        // saves that.
        if (mediaDatabase.isDraftExportSuccessful == -1) {
            mediaDatabase.isDraftExportSuccessful = 0;
            saveProject();
        } else if (mediaDatabase.isDraftExportSuccessful == 0) {
            //打开新的导出界面后,未导出成功
            if (FxConfig.getVideoRateControlId() != 2) {
                DebugLog.logInfo("EditorActivity", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                DebugLog.logInfo("cxs", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                FxConfig.setVideoRateControlId(2);
            } else {
                mediaDatabase.isSWDecodeMode = true;
                mediaDatabase.isSWEncodeMode = true;
                saveProject();
            }
        }


        // Software modes saved in the project override the current hardware flags.
        if (mediaDatabase.isSWDecodeMode) {
            FxConfig.videoHwDecodeEnable = false;
        }

        if (mediaDatabase.isSWEncodeMode) {
            FxConfig.videoHwEncodeEnable = false;
        } else {
            // Hardware encoding stays on only if at least one clip's long side is at least 176 and
            // its short side is at least 144. Max and min make the test independent of
            // orientation. A null clip list turns off both hardware flags.
            MediaClip clipImage = null;
            int mediaW, mediaH;
            ArrayList<MediaClip> mVideoList = mediaDatabase.getClipArray();
            int size = 0;
            if (mVideoList != null) {
                size = mVideoList.size();

                for (int i = 0; i < size; i++) {
                    clipImage = mVideoList.get(i);

                    DebugLog.logInfo("EditorActivity", "exportInFullScreenExportActivity cacheImagePath:" + clipImage.cacheImagePath);
                    if (clipImage.cacheImagePath != null) {
                        mediaW = Math.max(clipImage.getCachePictrueRealWidth(),
                                clipImage.getCachePictrueRealHeight());
                        mediaH = Math.min(clipImage.getCachePictrueRealWidth(),
                                clipImage.getCachePictrueRealHeight());
                    } else {
                        mediaW = Math.max(clipImage.getWidthReal(),
                                clipImage.getHeightReal());
                        mediaH = Math.min(clipImage.getWidthReal(),
                                clipImage.getHeightReal());
                    }
                    int supportW = Math.max(176, 144);
                    int supportH = Math.min(176, 144);
                    DebugLog.logInfo("EditorActivity", "exportInFullScreenExportActivity mediaWH[" + mediaW + ","
                            + mediaH + "], supportWH[" + supportW + "," + supportH + "]");
                    minHWSupport = mediaW >= supportW && mediaH >= supportH;
                    if (minHWSupport) {
                        break;
                    }
                }
            } else {
                minHWSupport = false;
            }
            DebugLog.logInfo("EditorActivity", "exportInFullScreenExportActivity minHWSupport:" + minHWSupport);
            if (!minHWSupport) {
                FxConfig.videoHwEncodeEnable = false;
                FxConfig.videoHwDecodeEnable = false;
            }
        }

        // From SDK 23 on, hints are off, so the dialog block below only runs on older devices.
        if (DeviceInfo.getSdkInt() >= 23) {
            FxConfig.showHints = false;
        }

        if (FxConfig.showHints == true) {
            FxConfig.checkedFlag = true;
            int video_export_background = VideoEditorPrefs.getOutputBackgroundType(activeContext, 0);
            DebugLog.logInfo("EditorActivity", "checkFloatPermission video_export_background:" + video_export_background
                    + " video_hw_encode_enable:" + FxConfig.videoHwEncodeEnable);
            // Ask only when output is not type 1, encoding is software, and overlay permission is
            // missing.
            if (video_export_background != 1 && !FxConfig.videoHwEncodeEnable && !PermissionUtil.hasOverlayPermission(this)
                    && DeviceInfo.getSdkInt() < 23) {
                confirmDialog = DialogUtils.showVerticalTipDialog(this, "", getString(R.string.export_dialog_msg), false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DebugLog.logInfoWithContext("cxs", EditorActivity.this, "OUTPUT_BACKGROUND");
                                encodeInProgress = true;
                                FxConfig.videoHwEncodeEnable = FxConfig.videoHwEncodeEnableBackup;
                                FxConfig.videoHwDecodeEnable = FxConfig.videoHwDecodeEnableBackup;
                                // Reset a pending attempt back to -1 so leaving for the permission
                                // screen is not counted as a failed export.
                                if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                                    mediaDatabase.isDraftExportSuccessful = -1;
                                    saveProject();
                                }
                                PermissionUtil.requestOverlayPermission(EditorActivity.this, getPackageName());
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DebugLog.logInfoWithContext("cxs", EditorActivity.this, "OUTPUT_FOREGROUND");
                                // Choosing foreground saves output type 1, and line 300 then skips
                                // this dialog on later exports.
                                VideoEditorPrefs.setOutputBackgroundType(EditorActivity.this, 1);
                                VideoEditorPrefs.setExportFloatUnallowTips(EditorActivity.this, -1);
                            }
                        }
                );
                ((Button) confirmDialog.findViewById(R.id.bt_dialog_ok)).setText(R.string.export_dialog_ok);
                ((Button) confirmDialog.findViewById(R.id.bt_dialog_cancel)).setText(R.string.export_dialog_cancel);
                confirmDialog.show();
                return;
            }
        }
    }

    boolean encodeInProgress;
    /**
     * Used as the preview's width and height in the space check and passed on as glWidthEditor and
     * glHeightEditor.
     */
    public static int previewPosition = 0;
    public static int previewOffset = 0;

    int lastPlayPos;

    private float bytesPerPixel;

    float mLastTouchX;

    public static int[] iconResIds = new int[]{R.drawable.icon_music_local, R.drawable.icon_effect_none};
    public static int[] labelResIds = new int[]{R.string.music_preload_loacal, R.string.effectnone};

}
