/*
 * Wraps one theme picture: a file path, a time in the sequence and a name, plus the FxFrame
 * texture that renderPrepare fills from the file. The bitmap is loaded lazily, uploaded, then
 * recycled, and isModified stops later calls from uploading again.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;

import hl.productor.fxlib.FxFrame;

public class FxPictureEntity {
    public static final String DEBUG_TAG = "FxPictureEntity";

    private Bitmap bitmap = null;

    private FxFrame frame = null;
    private boolean isModified = true;

    private float time = 0.0f;

    private String path = "";
    private String name = "";

    /**
     * Static and shared by all instances, so the preference update in renderPrepare happens at
     * most once, on the first picture whose bitmap fails to load.
     */
    private static boolean isThemeRawFlag = false;

    public FxPictureEntity(String srcPath, float time, String name) {
        this.path = srcPath;
        this.name = name;
        this.time = time;

        frame = new FxFrame();
    }

    /**
     * Returns true only on the call whose upload succeeds. After that isModified is false, so
     * every later call returns false without touching the frame. A failed upload keeps the bitmap
     * and isModified, so the next call retries with the same bitmap.
     */
    public boolean renderPrepare() {
        if (isModified) {
            if(bitmap == null)
            {
                bitmap = StoragePaths.loadBitmap(path);
                if (bitmap == null && !isThemeRawFlag) {
                    isThemeRawFlag = true;
                    // A picture that fails to load sets the saved music-theme-raw preference to
                    // false, stored together with the app's version code.
                    VideoEditorPrefs.setSaveMusicThemeRaw(VideoEditorApplication.appContext, false, DeviceInfo.getVersionCode(VideoEditorApplication.appContext));
                }
            }

            if (bitmap != null) {
                // A frame whose texture is not ready gets onCreateObject first; both branches then
                // upload and clean up the same way.
                if (frame.isTextureReady()) {
                    if (!frame.updateFromBitmap(bitmap, false)) {
                        DebugLog.logError(DEBUG_TAG, "ThemeEffect FxPictureEntity Load Picture Failed.");
                        return false;
                    } else {
                        isModified = false;
                        DebugLog.logInfo(DEBUG_TAG, "ThemeEffect FxPictureEntity Load Picture success.");

                        // The pixels are now in the texture, so the bitmap is recycled and
                        // dropped; with isModified false it is not loaded again.
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }
                } else {
                    frame.onCreateObject();
                    if (!frame.updateFromBitmap(bitmap, false)) {
                        DebugLog.logError(DEBUG_TAG, "ThemeEffect FxPictureEntity Load Picture Failed.");
                        return false;
                    } else {
                        isModified = false;
                        DebugLog.logInfo(DEBUG_TAG, "ThemeEffect FxPictureEntity Load Picture success.");

                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }
                }

                if (!isModified) {
                    return true;
                } else {
                    DebugLog.logError(DEBUG_TAG, "ThemeEffect FxPictureEntity Load Picture Failed.");
                    return false;
                }
            } else {
                DebugLog.logError(DEBUG_TAG, "ThemeEffect FxPictureEntity Load Picture Failed.");
                return false;
            }
        }

        return false;
    }

    public FxFrame getFrame() {
        return frame;
    }

    /**
     * Replacing the frame does not reset isModified, so renderPrepare does not fill a frame set
     * after a successful upload.
     */
    public void setFrame(FxFrame frame) {
        this.frame = frame;
    }

    public float getTime() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }


}
