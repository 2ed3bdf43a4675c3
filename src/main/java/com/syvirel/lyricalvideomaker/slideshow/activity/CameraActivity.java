package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * The camera screen: the engine draws the camera clip from the texture it hands over here, and
 * this screen runs the device camera into it while it is in front.
 */
public class CameraActivity extends BaseActivity {

    /** Set once the camera runs into the engine's texture; the engine sets up its texture until then. */
    public static boolean isPreviewStarted = false;
    public static CameraHelper cameraHelper = new CameraHelper();

    /** The engine's texture for the camera clip: the camera preview starts into it. */
    public static void setPreviewTexture(SurfaceTexture texture) {
        isPreviewStarted = cameraHelper.startPreview(texture);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraHelper.release();
        isPreviewStarted = false;
    }

    /** Opens the back camera and keeps the size of its preview frames. */
    public static class CameraHelper {
        private Camera camera;
        private int previewWidth;
        private int previewHeight;

        synchronized boolean startPreview(SurfaceTexture texture) {
            try {
                if (camera == null) {
                    camera = Camera.open();
                }
                if (camera == null) {
                    return false;
                }
                Camera.Size size = camera.getParameters().getPreviewSize();
                previewWidth = size.width;
                previewHeight = size.height;
                camera.setPreviewTexture(texture);
                camera.startPreview();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                release();
                return false;
            }
        }

        public int getPreviewWidth() {
            return previewWidth;
        }

        public int getPreviewHeight() {
            return previewHeight;
        }

        synchronized void release() {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }
}
