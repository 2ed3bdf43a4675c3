/*
 * Runs the device camera as the live source of a one-clip effect engine and lets the user capture
 * photos and videos into a list that is returned to the caller. The engine hands its texture to
 * setPreviewTexture, which starts the static CameraHelper's preview and sets isPreviewStarted; the
 * resolution and shutter buttons do nothing until that flag is true. Picking a filter rebuilds the
 * clip and clears the flag until a new texture arrives. onPause ends any recording and releases
 * the camera, and the result carries the captured paths in the order they were taken.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.adapter.CaptureClipAdapter;
import com.syvirel.lyricalvideomaker.adapter.FilterAdapter;
import com.syvirel.lyricalvideomaker.adapter.HdpiAdapter;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.model.EffectEntity;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;

import hl.productor.player.DisplayConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera screen: the engine draws the camera clip from the texture it hands over here, and
 * this screen runs the device camera into it while it is in front. The user picks a filter for
 * the preview and a resolution, takes photos or records clips into the strip, and "done" hands
 * their files back.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener, CaptureClipAdapter.ClipListener {

    /** Set once the camera runs into the engine's texture; the engine sets up its texture until then. */
    public static boolean isPreviewStarted = false;
    /**
     * Static, so setPreviewTexture can reach the camera without an activity instance; the camera
     * stays open until onPause releases it.
     */
    public static CameraHelper cameraHelper = new CameraHelper();
    /** The result's extra: the files of the photos and clips taken, in order. */
    public static final String EXTRA_CAPTURED = "captured_paths";

    private FxDataManager dataManager;
    /** The engine's camera clip, with the filter picked. */
    private final MediaClipEntity cameraClip = new MediaClipEntity();
    /**
     * Paths of completed takes in the order taken; the list is shared with clipAdapter, so adding
     * a path and notifying the adapter shows the new take.
     */
    private final ArrayList<String> captured = new ArrayList<String>();
    private CaptureClipAdapter clipAdapter;
    private FilterAdapter filterAdapter;
    private HdpiAdapter hdpiAdapter;
    private ListView dpiList;
    private Button modeButton;
    private Button shutterButton;
    /** HdpiAdapter's modes: 0 records clips, 1 takes photos. */
    private int mode = 0;
    /**
     * Non-null exactly while a video is recording; the mode button and the filter list are locked
     * during that time.
     */
    private MediaRecorder recorder;
    private String recordPath;

    /** The engine's texture for the camera clip: the camera preview starts into it. */
    public static void setPreviewTexture(SurfaceTexture texture) {
        // A false result (the camera could not open or start) leaves the shutter and resolution
        // buttons inert.
        isPreviewStarted = cameraHelper.startPreview(texture);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        FxManager.init();
        // initAll: the engine builds its clips as the camera (its type 9).
        DisplayConfig player = new DisplayConfig(this, new Handler(), true);
        ((ViewGroup) findViewById(R.id.rl_fx_openglview)).addView(player.getView());
        dataManager = new FxDataManager(this, player, null);
        EffectEntity entity = new EffectEntity();
        entity.clipEntity0 = cameraClip;
        // The renderer stays paused at 0, so a one-second node shows the camera while the screen is open.
        entity.endTime = 1;
        // One effect over the single camera clip; the playback speed is then set to that effect's
        // end time of 1.
        dataManager.getFxData().setEffectList(new ArrayList<EffectEntity>(Arrays.asList(entity)));
        dataManager.getFxData().setClipList(new ArrayList<MediaClipEntity>(Arrays.asList(cameraClip)));
        dataManager.getFxData().setPlaybackSpeed(entity.endTime);
        // Passing 9 builds the clips as the camera type; resetData runs again after every filter
        // pick.
        dataManager.resetData(true, 9);

        HorizontalListView filters = (HorizontalListView) findViewById(R.id.lv_camera_filters);
        filterAdapter = new FilterAdapter(this, FxManager.getFxPositionList(this));
        filters.setAdapter(filterAdapter);
        filters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Filter picks are refused while recording, because the rebuild stops and restarts
                // the camera preview under the running recorder.
                if (recorder != null) {
                    return;
                }
                filterAdapter.setSelectedPosition(position);
                cameraClip.fiterEffectID = FxManager.getFxIdByPosition(position);
                // An id of -1 is treated as no filter, so hasFiterEffect is true only for a real
                // filter id.
                cameraClip.hasFiterEffect = cameraClip.fiterEffectID != -1;
                // The rebuilt clip gets a new texture, and the camera restarts into it.
                isPreviewStarted = false;
                dataManager.resetData(true, 9);
            }
        });
        dpiList = (ListView) findViewById(R.id.lv_camera_dpi);
        hdpiAdapter = new HdpiAdapter(this, null);
        dpiList.setAdapter(hdpiAdapter);
        dpiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hdpiAdapter.applySelection(hdpiAdapter.getItemAt(position), 0);
                dpiList.setVisibility(View.GONE);
            }
        });
        clipAdapter = new CaptureClipAdapter(this, captured, this);
        ((HorizontalListView) findViewById(R.id.lv_camera_clips)).setAdapter(clipAdapter);
        modeButton = (Button) findViewById(R.id.btn_camera_mode);
        shutterButton = (Button) findViewById(R.id.btn_camera_shutter);
        for (View button : new View[]{modeButton, shutterButton, findViewById(R.id.btn_camera_dpi), findViewById(R.id.btn_camera_done)}) {
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_camera_mode && recorder == null) {
            // Toggles between 0 and 1, and is blocked while recording, because in photo mode the
            // shutter could no longer reach stopRecording.
            mode = 1 - mode;
            modeButton.setText(mode == 0 ? R.string.camera_mode_video : R.string.camera_mode_photo);
            dpiList.setVisibility(View.GONE);
        } else if (id == R.id.btn_camera_dpi && isPreviewStarted) {
            // The list is refilled for the current mode on every toggle, since video and photo
            // sizes differ; sizes() needs the open camera, hence the isPreviewStarted guard.
            hdpiAdapter.updateItems(sizes(), mode, 0);
            dpiList.setVisibility(dpiList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.btn_camera_shutter && isPreviewStarted) {
            if (mode == 1) {
                takePhoto();
            } else if (recorder == null) {
                startRecording();
            } else {
                stopRecording();
            }
        } else if (id == R.id.btn_camera_done) {
            if (recorder != null) {
                stopRecording();
            }
            // A running recording is finished first, so its file is complete and already in the
            // list when the result is sent.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_CAPTURED, captured));
            finish();
        }
    }

    /** The sizes the camera offers in this mode, as the resolution list shows them ("640x480"). */
    private List<String> sizes() {
        Camera.Parameters parameters = cameraHelper.camera.getParameters();
        List<Camera.Size> sizes = mode == 0 ? parameters.getSupportedVideoSizes() : parameters.getSupportedPictureSizes();
        if (sizes == null) {
            // a camera without its own video sizes records at its preview sizes
            sizes = parameters.getSupportedPreviewSizes();
        }
        List<String> labels = new ArrayList<String>();
        for (Camera.Size size : sizes) {
            labels.add(size.width + "x" + size.height);
        }
        return labels;
    }

    /** The size picked in the resolution list for this mode, or the first offered: width, height. */
    private int[] pickedSize() {
        String picked = mode == 0 ? VideoEditorPrefs.getCaptureSelectVideoDpi(this, 0)
                : VideoEditorPrefs.getCaptureSelectPhotoDpi(this, 0);
        // An empty preference falls back to the first offered size; a stored label such as
        // "1280x720" splits into 1280 and 720.
        String[] size = (TextUtils.isEmpty(picked) ? sizes().get(0) : picked).split("x");
        return new int[]{Integer.parseInt(size[0]), Integer.parseInt(size[1])};
    }

    private void takePhoto() {
        Camera camera = cameraHelper.camera;
        Camera.Parameters parameters = camera.getParameters();
        int[] size = pickedSize();
        // The picture size is set before every shot, since the picked size can change between
        // photos.
        parameters.setPictureSize(size[0], size[1]);
        camera.setParameters(parameters);
        // The file name carries the current time in milliseconds, so two takes get different names
        // unless they fall in the same millisecond.
        final String path = StoragePaths.getCameraDir() + "IMG_" + System.currentTimeMillis() + ".jpg";
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The camera stops its preview after takePicture, so it is restarted before the
                // file is written to keep the engine's clip live.
                camera.startPreview();
                try {
                    FileUtils.writeFile(path, data);
                    // The take is added only after the write succeeds; if the write fails, it is
                    // left out of the list.
                    addTake(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startRecording() {
        Camera camera = cameraHelper.camera;
        int[] size = pickedSize();
        recordPath = StoragePaths.getCameraDir() + "VID_" + System.currentTimeMillis() + ".mp4";
        recorder = new MediaRecorder();
        // The camera must be unlocked before MediaRecorder can use it; both the failure branch and
        // stopRecording lock it again.
        camera.unlock();
        recorder.setCamera(camera);
        // MediaRecorder needs this order: sources first, then the output format, then encoders,
        // size and output file, then prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoSize(size[0], size[1]);
        recorder.setOutputFile(recordPath);
        try {
            recorder.prepare();
            recorder.start();
            shutterButton.setText(R.string.camera_stop);
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            camera.lock();
        }
    }

    private void stopRecording() {
        try {
            // The take is added only when stop returns normally.
            recorder.stop();
            addTake(recordPath);
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded; the file is then useless
            new File(recordPath).delete();
        } finally {
            // finally runs on both paths, so the camera is always relocked for this process and
            // the shutter label goes back to shoot.
            recorder.release();
            recorder = null;
            cameraHelper.camera.lock();
            shutterButton.setText(R.string.camera_shoot);
        }
    }

    private void addTake(String path) {
        captured.add(path);
        clipAdapter.notifyDataSetChanged();
    }

    @Override
    public void onChanged() {
    }

    /** A take deleted from the strip: its file goes too. */
    @Override
    public void onClipRemoved(int position, String path) {
        // The file is deleted whether or not it still exists; the boolean result of delete is
        // ignored.
        new File(path).delete();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording in progress is stopped and kept before the camera is released, because the
        // recorder still holds the camera.
        if (recorder != null) {
            stopRecording();
        }
        cameraHelper.release();
        // Cleared along with the release, so the shutter and resolution buttons do nothing while
        // no camera is open.
        isPreviewStarted = false;
    }

    /** Opens the back camera and keeps the size of its preview frames. */
    public static class CameraHelper {
        Camera camera;
        private int previewWidth;
        private int previewHeight;

        /**
         * Synchronized with release, so opening or restarting the camera and releasing it never
         * interleave.
         */
        synchronized boolean startPreview(SurfaceTexture texture) {
            try {
                // Camera.open returns null when the device has no back-facing camera, and the next
                // check turns that into false.
                if (camera == null) {
                    camera = Camera.open();
                } else {
                    // a filter picked: the preview moves to the rebuilt clip's texture
                    camera.stopPreview();
                }
                if (camera == null) {
                    return false;
                }
                // The preview size is read before the preview starts and kept for getPreviewWidth
                // and getPreviewHeight.
                Camera.Size size = camera.getParameters().getPreviewSize();
                previewWidth = size.width;
                previewHeight = size.height;
                camera.setPreviewTexture(texture);
                camera.startPreview();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure releases the camera, so the next call opens it from scratch.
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

        /**
         * Once camera is null, further calls do nothing.
         */
        synchronized void release() {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }
}
