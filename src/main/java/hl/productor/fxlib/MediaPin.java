/*
 * Feeds one timeline clip (an image, a video or the camera) into an FxFrame texture for the GL
 * effect pipeline, in both preview and output rendering. prepareFromMode is the per-frame entry
 * point. Images are decoded at reduced size, cropped or square-cropped, and uploaded once, with an
 * optional blurred background. Preview video plays through a shared MediaPlayer into an external
 * OES SurfaceTexture, and its frame-available callback sets a flag that the GL thread reads under
 * a lock. Output video is decoded frame by frame, either by the hardware decoder or by
 * VideoProvider into frameBuffer, until the decoded time reaches the frame's 0.04 s slot. The
 * player, textures, decoder, buffer and loaded-file bookkeeping are static and shared by all
 * instances; clear() must run before software output because it allocates videoProvider and
 * frameBuffer.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.FxVolumeManager;
import com.syvirel.lyricalvideomaker.image.BitmapRotator;
import com.syvirel.lyricalvideomaker.image.ImageUtil;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.model.TransformParams;
import com.syvirel.lyricalvideomaker.slideshow.activity.CameraActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorActivity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.BitmapUtil;
import com.syvirel.lyricalvideomaker.util.ClipTracker;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.util.TimeUtil;
import hl.productor.codec.MediaCodecDecoder;
import hl.productor.player.DisplayConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class MediaPin implements SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, Drawable2, Pin {
    /**
     * Set by prepareFromMode to the media type of the pin most recently prepared with ready
     * textures; being static, it reflects whichever instance ran last.
     */
    public static FxClipType lastMediaType = FxClipType.Unknown;

    /**
     * The player, surface textures, renderers and decoder below are static, so every MediaPin
     * shares one preview player and one camera texture. Loading on one instance replaces what
     * another was showing.
     */
    static MediaPlayer videoPlayer = null;
    /**
     * Receives camera preview frames; initCameraTexture releases the previous one before creating
     * its replacement.
     */
    static SurfaceTexture cameraTexture = null;
    /**
     * Wraps the external OES texture behind cameraTexture and is passed to
     * glRenderer.updateFromVideo as the source of camera frames.
     */
    static FxFrame cameraRenderer = null;
    static ShaderProgram cameraShader = null;
    static Quad cameraQuad = null;
    /**
     * Receives MediaPlayer output in preview; loadForPreviewVideo replaces it on every call.
     */
    static SurfaceTexture videoTexture = null;
    /**
     * Source frame for preview video uploads; it is rebuilt around a new texture name on each
     * player load.
     */
    static FxFrame videoRenderer = null;
    static ShaderProgram videoShader = null;
    static Quad videoQuad = null;
    /**
     * Software decoder used for output when hardware decoding is off. clear() creates it, so
     * clear() must run before that path is reached.
     */
    static VideoProvider videoProvider = null;
    /**
     * Destination for videoProvider.nextFrame. clear() allocates it once at outputWidth x
     * outputHeight, using 3 bytes per pixel for RGB24 and 2 otherwise, plus 128 bytes.
     */
    public static ByteBuffer frameBuffer = null;
    /**
     * Path of the file currently loaded in the player or decoder, with "" meaning none. It is
     * assigned from sourcePath, so after a load both fields hold the same String object.
     */
    private static String currentVideoFile = "";
    /**
     * Timeline time, in seconds, at which the loaded video clip starts. Each reload takes it from
     * clip.gVideoClipStartTime, and it is used to decide when the clip has run past its length.
     */
    private static float currentVideoStartTime = 0f;

    /**
     * Frame-area limit for the software decode path. frameBuffer is sized from these two values,
     * and a video whose width times height exceeds their product is decoded at half size.
     */
    static int outputWidth = FxConfig.widthAligned;
    static int outputHeight = FxConfig.fullHdLong;

    /**
     * Instance behind the static play, pause, seek and stop wrappers; getInstance creates it
     * lazily and clear() drops it.
     */
    public static MediaPin instance = null;
    /**
     * True once the preview player is prepared or told to play. seekVideoTo refuses to seek while
     * it is false; onError, onCompletion and every player release reset it.
     */
    public static boolean isVideoOnPrepared = false;

    /**
     * Counts Output-mode image frames across all instances. This class only increments it, and at
     * 0.04 s per frame it is subtracted when computing outputDurDelayAdjustVal.
     */
    public static int latestPicOutputCounter = 0;

    /**
     * Hardware decoder for output. loadVideo creates it only when the field is null, so
     * stopDecoder must run before a different file can load.
     */
    public static MediaCodecDecoder mediaCodecDecoder = null;
    /**
     * Column-major 4x4 texture matrices used in place of the SurfaceTexture transform. This one
     * maps (u, v) to (u, 1 - v); for example, (0.2, 0.3) becomes (0.2, 0.7).
     */
    public static final float[] flipYMatrix = new float[]{1f, 0, 0, 0,
            0, -1f, 0, 0,
            0, 0, 1f, 0,
            0, 1f, 0, 1f};
    /**
     * Maps (u, v) to (v, u), swapping the two texture axes; for example, (0.2, 0.3) becomes (0.3,
     * 0.2).
     */
    public static final float[] rotate90Matrix = new float[]{0f, 1f, 0, 0,
            1f, 0, 0, 0,
            0, 0, 1f, 0,
            0, 0, 0, 1f};
    /**
     * Maps (u, v) to (1 - u, v); for example, (0.2, 0.3) becomes (0.8, 0.3).
     */
    public static final float[] rotate180Matrix = new float[]{-1f, 0, 0, 0,
            0, 1f, 0, 0,
            0, 0, 1f, 0,
            1f, 0, 0, 1f};
    /**
     * Maps (u, v) to (1 - v, 1 - u); for example, (0.2, 0.3) becomes (0.7, 0.8).
     */
    public static final float[] rotate270Matrix = new float[]{0, -1f, 0, 0,
            -1f, 0, 0, 0,
            0, 0, 1f, 0,
            1f, 1f, 0, 1f};

    /**
     * Set true whenever a hardware-decoded frame is drawn; stopDecoder reads it when tearing the
     * decoder down.
     */
    public static boolean hasFrameUpdated = true;
    /**
     * Number of frames uploaded since the preview player was last loaded. It is shared by all
     * instances, and reaching 2 ends the first-play phase in prepareFromMode.
     */
    public static int hasVideoDataTimes = 0;

    /**
     * Number of consecutive setVideoMultiVolume calls that found the volume unchanged; it is
     * static, so all instances share it.
     */
    private static int videoVolumeNotChangeTimes = 0;


    final int frameLimit = 50;
    boolean initialized = true;

    Bitmap bkBitmap = null;
    /**
     * Degrees applied to glRenderer. loadForPreviewImage overwrites it with the rotation read from
     * the image file unless rotateLocked is set.
     */
    int rotateDegree = 0;
    boolean rotateLocked = false;

    /**
     * Decoded frame size for Output mode, read from the active decoder on each clip load. The
     * software path may also round it down and halve it.
     */
    int videoWidth = 0, videoHeight = 0;
    /**
     * Last accepted volume, in the 0 to 1 range; setVideoMute restores it when unmuting.
     */
    float videoVolumeHolder = 1f;

    /**
     * Stops and releases the shared preview player. An exception from stop or release is printed
     * and swallowed, and the fields are reset only when both calls succeed.
     */
    public static void releaseMediaPlayer() {
        try {
            if (videoPlayer != null) {
                videoPlayer.stop();
                videoPlayer.release();
                isVideoOnPrepared = false;
                videoPlayer = null;
                DebugLog.logInfo("MediaPin", "SET_PLAYER_NULL releaseMediaPlayer");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the shared instance that the static wrappers use. The constructor also
     * registers that instance with ShaderRegistry.
     */
    public static MediaPin getInstance() {
        if (instance == null) {
            instance = new MediaPin();
        }
        return instance;
    }

    /**
     * Resets shared state between sessions: it forgets the loaded path, releases the player and
     * drops the instance. videoProvider and frameBuffer are created only when still null, so later
     * calls keep the first buffer even if the saved pixel format has changed since.
     */
    public static void clear() {
        resetVideoFilePath();
        DebugLog.logInfo("ClearVideoPath", "MediaPin.clear");
        releaseMediaPlayer();
        instance = null;

        if (videoProvider == null) {
            videoProvider = new VideoProvider();
        }

        if (frameBuffer == null) {
            // A stored value of -1 means no saved choice and leaves
            // GLState.videoDecFmtIsRGB24OrNot unchanged. The value 1 selects 3-byte RGB24 frames;
            // anything else selects 2-byte frames.
            int videoType = VideoEditorPrefs.getVideoDecRgb24OrRgb565Check(VideoEditorApplication.getInstance(), -1);
            if (videoType != -1) {
                GLState.videoDecFmtIsRGB24OrNot = videoType;
            }
            DebugLog.logInfo("MediaPin", "clear OpenGLEnvVariables.videoDecFmtIsRGB24OrNot =" + GLState.videoDecFmtIsRGB24OrNot);
            if (GLState.videoDecFmtIsRGB24OrNot == 1) {
                frameBuffer = ByteBuffer.allocateDirect(outputWidth * outputHeight * 3 + 128).order(ByteOrder.nativeOrder());
            } else {
                frameBuffer = ByteBuffer.allocateDirect(outputWidth * outputHeight * 2 + 128).order(ByteOrder.nativeOrder());
            }
        }
    }

    /**
     * ShaderRegistry later calls onCreateObject and isObjectCreated on this pin to set up GL
     * resources for its media type.
     */
    public MediaPin() {
        DebugLog.logInfo("MediaPin", "MediaPin construct");
        DebugLog.logInfo("TimeTag", "GLObjectManager.AddObject MediaPin()");
        ShaderRegistry.register(this);
    }

    /**
     * File path of this pin's media. It is compared by reference with currentVideoFile to decide
     * whether a video must be loaded again.
     */
    String sourcePath = "";
    /**
     * Selects the branch taken in prepareFromMode and the GL setup done in onCreateObject, so it
     * must be set before GL objects are created.
     */
    FxClipType mediaType = FxClipType.Unknown;
    /**
     * Reduced-size decoded image waiting to be uploaded; it is recycled and set to null once the
     * upload succeeds.
     */
    Bitmap previewBitmap = null;

    public void setClip(MediaClipEntity _clip) {
        clip = _clip;
    }

    public void setSourcePath(String _pathString) {
        sourcePath = _pathString;
    }

    public void setMediaType(FxClipType mediaType) {
        this.mediaType = mediaType;
    }

    public FxClipType getMediaType() {
        return mediaType;
    }

    /**
     * Target frame this pin draws into. It must be set before prepareFromMode, applyRotation or
     * any draw method runs, because they use it without a null check.
     */
    FxFrame glRenderer = null;

    public void setGlRenderer(FxFrame renderer) {
        glRenderer = renderer;
    }

    public FxFrame getGlRenderer() {
        return glRenderer;
    }

    /**
     * Value reported by isObjectCreated; it is set once GL setup or image decoding has finished.
     */
    boolean textureReady = false;

    /**
     * rotateLocked stops loadForPreviewImage from replacing the given degree with the image file's
     * own rotation.
     */
    public void setRotateDegree(boolean rotateLocked, int degree) {
        this.rotateLocked = rotateLocked;
        rotateDegree = degree;
        applyRotation();
    }

    public void applyRotation() {
        getGlRenderer().setRotation(rotateDegree);
    }

    /**
     * True once the image is in glRenderer's texture; while it stays true, prepareFromMode skips
     * decoding and upload.
     */
    public boolean bitmapUpdated = false;
    /**
     * SurfaceTexture transform for the current frame, in column-major order. The draw methods may
     * replace this array with a clone of a fixed matrix, and the next getTransformMatrix call then
     * writes into that clone.
     */
    float[] textureMatrix = new float[16];
    /**
     * onFrameAvailable sets it on the producer's callback thread, and prepareFromMode clears it
     * after consuming a frame; both sides hold frameLock.
     */
    boolean frameAvailable = false;
    /**
     * Seconds per frame of the software-decoded video, computed as 1 / FPS; for example, 25 fps
     * gives 0.04.
     */
    double videoTimeStep;

    /**
     * Forgets the loaded video so the next prepareFromMode call reloads it, even when the path is
     * the same.
     */
    public static void resetVideoFilePath() {
        DebugLog.logInfo("ClearVideoPath", "MediaPin.resetVideoFilePath");
        currentVideoFile = "";
        isVideoOnPrepared = false;
    }

    // True unless the decoder reports a rotation that its transform matrix does not carry
    boolean isRotated() {
        // For ±90 degrees, element 1 (column 0, row 1) near zero means the matrix does not swap
        // axes. For 180 degrees, element 0 above -0.7 means it does not mirror u. Each call that
        // finds the rotation missing also sets FxConfig.muteAudio to false and increments
        // FxConfig.selectedIndex, so a caller that evaluates it several times repeats those
        // updates.
        boolean result = false;
        if (MediaCodecDecoder.rotation == -90) {
            if (Math.abs(textureMatrix[1]) < 0.1f) {
                FxConfig.muteAudio = false;
                FxConfig.selectedIndex++;
            } else {
                result = true;
            }
        } else if (MediaCodecDecoder.rotation == 90) {
            if (Math.abs(textureMatrix[1]) < 0.1f) {
                FxConfig.muteAudio = false;
                FxConfig.selectedIndex++;
            } else {
                result = true;
            }
        } else if (MediaCodecDecoder.rotation == 180) {
            if (textureMatrix[0] > -0.7f) {
                FxConfig.muteAudio = false;
                FxConfig.selectedIndex++;
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Draws one hardware-decoded frame into glRenderer at full size. It pulls decoder output until
     * a frame is available, latches that frame into the decoder's SurfaceTexture, and corrects
     * orientation either by renderer rotation or, for a 180-degree stream whose matrix already
     * rotates, by a fixed matrix. It needs a current GL context and a loaded mediaCodecDecoder.
     */
    public void drawDecodedFrame() {
        // The sizes are read before decoding. For ±90-degree streams whose matrix lacks the
        // rotation they are swapped so the renderer receives the upright size; for example,
        // 1920x1080 becomes 1080x1920.
        int texW = mediaCodecDecoder.frameWidth;
        int texH = mediaCodecDecoder.frameHeight;

        mediaCodecDecoder.decodeFrame();
        boolean renderResult = mediaCodecDecoder.isFrameAvailable();
        // Each pass asks the decoder for more output, and the loop ends only once isFrameAvailable
        // returns true.
        while (!renderResult) {
            mediaCodecDecoder.decodeFrame();
            renderResult = mediaCodecDecoder.isFrameAvailable();
        }

        SurfaceTexture surfaceTexture = mediaCodecDecoder.getSurfaceTexture();
        // updateTexImage latches the newest frame into the external texture; it must come before
        // getTransformMatrix, which describes that frame.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(textureMatrix);
        DebugLog.logInfo("MediaPin", "mMediaCodecDecoder.rotation = " + MediaCodecDecoder.rotation);

        hasFrameUpdated = true;
        // Rotation is reset on every frame so that a value from an earlier frame or clip does not
        // carry over.
        glRenderer.setRotation(0f);
        if (!isRotated() && MediaCodecDecoder.rotation == -90) {
            glRenderer.setRotation(270f);
            texH = mediaCodecDecoder.frameWidth;
            texW = mediaCodecDecoder.frameHeight;
        } else if (!isRotated() && MediaCodecDecoder.rotation == 90) {
            glRenderer.setRotation(90f);
            texH = mediaCodecDecoder.frameWidth;
            texW = mediaCodecDecoder.frameHeight;
        } else if (MediaCodecDecoder.rotation == 180) {
            if (!isRotated()) {
                glRenderer.setRotation(180f);
            } else {
                // The matrix already carries the 180-degree turn here, so it is replaced instead
                // of adding renderer rotation. The clone keeps the shared constant from being
                // overwritten by the next getTransformMatrix call.
                textureMatrix = rotate180Matrix.clone();
            }
        }
        DebugLog.logInfo("MediaPin", "videoMatrix =" + textureMatrix[0] + ",      " + textureMatrix[1] + ",     " + textureMatrix[2] + ",     " + textureMatrix[3] + "\n" +
                "               " + textureMatrix[4] + ",         " + textureMatrix[5] + ",         " + textureMatrix[6] + ",         " + textureMatrix[7] + "\n" +
                "               " + textureMatrix[8] + ",         " + textureMatrix[9] + ",         " + textureMatrix[10] + ",        " + textureMatrix[11] + "\n" +
                "               " + textureMatrix[12] + ",        " + textureMatrix[13] + ",        " + textureMatrix[14] + ",        " + textureMatrix[15]);

        FxFrame videoFrame = mediaCodecDecoder.getFrame();
        glRenderer.updateFromVideo(videoFrame, textureMatrix, texW, texH);


        // The decoder frame is released only after glRenderer has taken the picture from it.
        mediaCodecDecoder.releaseFrame();
    }

    /**
     * Draws a hardware-decoded frame with a centred square crop. width and height are the upright
     * frame size, which the caller has already swapped for 90 and 270 degrees. rotation % 360
     * keeps the sign, so 450 gives 90 while -270 stays -270 and is matched with 90; values that
     * are not multiples of 90 leave the renderer at 0.
     */
    public void drawRotatedFrame(final int width, final int height, final int rotation) {
        mediaCodecDecoder.decodeFrame();
        boolean renderResult = mediaCodecDecoder.isFrameAvailable();
        while (!renderResult) {
            mediaCodecDecoder.decodeFrame();
            renderResult = mediaCodecDecoder.isFrameAvailable();
        }

        SurfaceTexture surfaceTexture = mediaCodecDecoder.getSurfaceTexture();
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(textureMatrix);
        hasFrameUpdated = true;
        int rotation1 = rotation % 360;
        DebugLog.logInfo("MediaPin", "mMediaCodecDecoder.rotation = " + MediaCodecDecoder.rotation + "rotation1=" + rotation1);
        glRenderer.setRotation(0f);
        // When the decoder stream is rotated and the matrix already carries that rotation, a fixed
        // matrix replaces the transform; otherwise the renderer rotates by the requested angle.
        if (rotation1 == 0) {
            if (isRotated()) {
                if (MediaCodecDecoder.rotation != 0) {
                    textureMatrix = flipYMatrix.clone();
                } else {
                    glRenderer.setRotation(0f);
                }
            } else {
                glRenderer.setRotation(0f);
            }
        } else if (rotation1 == 90 || rotation1 == -270) {
            if (isRotated()) {
                if (MediaCodecDecoder.rotation != 0) {
                    textureMatrix = rotate90Matrix.clone();
                } else {
                    glRenderer.setRotation(90f);
                }
            } else {
                glRenderer.setRotation(90f);
            }
        } else if (rotation1 == 180 || rotation1 == -180) {
            if (isRotated()) {
                if (MediaCodecDecoder.rotation != 0) {
                    textureMatrix = rotate180Matrix.clone();
                } else {
                    glRenderer.setRotation(180f);
                }
            } else {
                glRenderer.setRotation(180f);
            }
        } else if (rotation1 == -90 || rotation1 == 270) {
            if (isRotated()) {
                if (MediaCodecDecoder.rotation != 0) {
                    textureMatrix = rotate270Matrix.clone();
                } else {
                    glRenderer.setRotation(270f);
                }
            } else {
                glRenderer.setRotation(270f);
            }
        }

        FxFrame videoFrame = mediaCodecDecoder.getFrame();
        // The square's side is the shorter dimension, centred on the longer one; for example,
        // 1080x1920 gives a 1080x1080 region at (0, 420).
        if (height >= width) {
            glRenderer.updateFromSubVideo(videoFrame, textureMatrix, width, height, 0, (height - width) / 2, width, width);
        } else {
            glRenderer.updateFromSubVideo(videoFrame, textureMatrix, width, height, (width - height) / 2, 0, height, height);
        }

        mediaCodecDecoder.releaseFrame();
    }

    /**
     * Performs the same decode and orientation steps as drawRotatedFrame, but draws the user crop
     * held in topLeftXLoc, topLeftYLoc, adjustWidth and adjustHeight, given in the coordinates of
     * the width-by-height frame.
     */
    public void drawCutFrame(final int width, final int height, final int rotation) {

        mediaCodecDecoder.decodeFrame();
        boolean renderResult = mediaCodecDecoder.isFrameAvailable();
        while (!renderResult) {
            mediaCodecDecoder.decodeFrame();
            renderResult = mediaCodecDecoder.isFrameAvailable();
        }

        SurfaceTexture surfaceTexture = mediaCodecDecoder.getSurfaceTexture();
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(textureMatrix);
        hasFrameUpdated = true;

        DebugLog.logInfo("MediaPin", "mMediaCodecDecoder.rotation = " + MediaCodecDecoder.rotation);
        int rotation1 = rotation % 360;
        DebugLog.logInfo("MediaPin", "mMediaCodecDecoder.rotation = " + MediaCodecDecoder.rotation + "rotation1=" + rotation1);
        glRenderer.setRotation(0f);
        if (rotation1 == 0) {
            if (isRotated()) {
                if (MediaCodecDecoder.rotation != 0) {
                    textureMatrix = flipYMatrix.clone();
                } else {
                    glRenderer.setRotation(0f);
                }
            } else {
                glRenderer.setRotation(0f);
            }
        } else if (rotation1 == 90 || rotation1 == -270) {
            if (isRotated()) {
                if (MediaCodecDecoder.rotation != 0) {
                    textureMatrix = rotate90Matrix.clone();
                } else {
                    glRenderer.setRotation(90f);
                }
            } else {
                glRenderer.setRotation(90f);
            }
        } else if (rotation1 == 180 || rotation1 == -180) {
            if (isRotated()) {
                if (MediaCodecDecoder.rotation != 0) {
                    textureMatrix = rotate180Matrix.clone();
                } else {
                    glRenderer.setRotation(180f);
                }
            } else {
                glRenderer.setRotation(180f);
            }
        } else if (rotation1 == -90 || rotation1 == 270) {
            if (isRotated()) {
                if (MediaCodecDecoder.rotation != 0) {
                    textureMatrix = rotate270Matrix.clone();
                } else {
                    glRenderer.setRotation(270f);
                }
            } else {
                glRenderer.setRotation(270f);
            }
        }
        FxFrame videoFrame = mediaCodecDecoder.getFrame();
        glRenderer.updateFromSubVideo(videoFrame, textureMatrix, width, height, topLeftXLoc, topLeftYLoc, adjustWidth, adjustHeight);

        mediaCodecDecoder.releaseFrame();
    }

    /**
     * Stops and drops the hardware decoder so that loadVideo can create a new one.
     */
    public static void stopDecoder(){
        if (mediaCodecDecoder != null) {
            mediaCodecDecoder.stop();
            DebugLog.logInfo("MediaPin", "mMediaCodecDecoder stop begin");
            mediaCodecDecoder = null;
        }

        // A false hasFrameUpdated at this point turns off hardware decoding and encoding globally.
        // prepareFromMode checks FxConfig.hwDecoderEnabled on every frame, so the following output
        // frames take the VideoProvider path.
        if (!hasFrameUpdated) {
            FxConfig.hwDecoderEnabled = false;
            FxConfig.hwEncoderEnabled = false;

            HashMap<String, String> map = new HashMap<>();
            map.put("model", DeviceInfo.getModel());
            map.put("gpu", GLState.gpuVendor + "_" + GLState.gpuRenderer);

        }
    }

    /**
     * Creates and loads a decoder only when none exists. With a decoder already present the call
     * is ignored, so loading a different path needs stopDecoder first.
     */
    public static void loadVideo(String path){
        if (mediaCodecDecoder == null) {
            mediaCodecDecoder = new MediaCodecDecoder();
            DebugLog.logInfo("MediaPin", "mMediaCodecDecoder LoadVideo begin");
            mediaCodecDecoder.setRenderContext(DisplayConfig.renderContext);
            mediaCodecDecoder.load(path);
        }
    }

    /**
     * Takes the trim start in microseconds; for example, a 2.5 s trim arrives as 2500000. The call
     * is ignored when no decoder is loaded.
     */
    public static void setStartTime(long startTime){
        if (mediaCodecDecoder != null) {
            mediaCodecDecoder.setStartTime(startTime);
            DebugLog.logInfo("MediaPin", "mMediaCodecDecoder setStartTime okay");
        }
    }
    /**
     * Takes the trim end in microseconds; like setStartTime, it does nothing without a decoder.
     */
    public static void setEndTime(long endTime){
        if (mediaCodecDecoder != null) {
            mediaCodecDecoder.setEndTime(endTime);
            DebugLog.logInfo("MediaPin", "mMediaCodecDecoder setEndTime okay");
        }
    }

    /**
     * Set when the decoder reports no more frames. While it is true, Output calls for this clip
     * draw nothing new until a reload clears it.
     */
    boolean outputEnd = false;
    /**
     * Output frame index within the current clip, reset to 1 at each clip load. frameCounter *
     * 0.04 s is the clip-relative time the frame must show.
     */
    public int frameCounter = 0;
    /**
     * Number of preview frames since the last player reload.
     */
    public int previewFrameCounter = 0;

    /**
     * Clip model whose duration, trim times and timeline start prepareFromMode reads, so it must
     * be set for video pins.
     */
    public MediaClipEntity clip = null;
    /**
     * Holds the blurred background texture linked to glRenderer; prepareFromMode also requires
     * this texture to be ready.
     */
    FxFrame bkEffect = new FxFrame();
    /**
     * Both locks are the autoboxed value 0, which Java takes from the Integer cache, so frameLock
     * and playerLock are one object and one monitor shared by all instances.
     */
    Integer frameLock = 0;
    Integer playerLock = 0;

    /**
     * Clip length in seconds minus the running delay adjustment; prevVidClipDuration keeps the
     * value from the previous Output call.
     */
    static float curVidClipDuration = 0f;
    static float prevVidClipDuration = 0f;
    public float renderOffsetX = 0;
    public float renderOffsetY = 0;

    /**
     * Time in seconds of the last decoded frame within the clip, compared with the target slot to
     * decide whether to decode more. It is reset to 0 at each clip change and at end of stream.
     */
    public float videoDecTimeStamp = 0f;
    public float prevVideoDecTimeStamp = 0f;

    /**
     * Called at each clip change and at end of stream so the next clip's timing starts from 0.
     */
    public void resetRenderOffsets(){
        videoDecTimeStamp = 0f;
        prevVideoDecTimeStamp = 0f;
        renderOffsetX = 0;
        renderOffsetY = 0;
    }

    /**
     * User crop rectangle in source pixels, where all four values at zero means no crop. picWidth
     * and picHeight give the source size the crop was chosen on.
     */
    public int topLeftXLoc = 0, topLeftYLoc = 0;
    public int adjustWidth = 0, adjustHeight = 0;
    public int picWidth = 0, picHeight = 0;
    /**
     * The crop view's angle. In preview, rotationOffset is subtracted from it before drawing.
     */
    public int rotation = 0;
    public int rotationOffset = 0;


    /**
     * Consecutive preview calls during first play that found no new frame; once it reaches 100 the
     * player is reloaded.
     */
    int noVideoDataTimes = 0;
    /**
     * Frame size of the preview player. It is read lazily from the player once frames arrive and
     * reset to 0 on each reload.
     */
    public int curVideoWidth = 0;
    public int curVideoHeight = 0;
    /**
     * True from a reload until two frames have been uploaded; during this phase, missing frames
     * count toward a reload.
     */
    boolean isVideoFirstPlay = false;
    long videoPlayStartTime = 0;

    /**
     * Per-frame entry point: it clears the GL target to the background colour, then fills
     * glRenderer from this pin's media for renderTime, in timeline seconds. It returns false when
     * either texture is not ready, when the blurred background upload fails, or when a preview
     * video has no new frame during first play; otherwise it returns true, even if nothing new was
     * drawn. pin2 is the other pin of a transition and affects when video reloads. It must run on
     * the GL thread.
     */
    public boolean prepareFromMode(RenderMode mode, float renderTime, MediaPin pin2, MediaClipEntity clip) {
        clearScreen();
        boolean result;
        if (bkEffect.isTextureReady() && glRenderer.isTextureReady()) {
            lastMediaType = this.mediaType;
            if (this.mediaType == FxClipType.Image) {
                TimeUtil.start();
                // At the start of an output pass that needs syncing, the upload flag is cleared so
                // the image is decoded and uploaded again.
                if (FxOutputState.needsSync() && renderTime == 0.0f) {
                    DebugLog.logInfo("MediaPin", "the PrepareFromMode output state need to be synced");
                    bitmapUpdated = false;
                }
                FxConfig.setFrameRateMode(1);
                // Decodes only when there is neither a finished upload nor a pending bitmap, so
                // repeated frames of one image skip this work.
                if (!bitmapUpdated && previewBitmap == null) {
                    DebugLog.logInfo("MediaPin", "PrepareFromMode bitmap_updated:" + bitmapUpdated + " previewBitmap:" + previewBitmap);
                    if (mode == RenderMode.Output) {
                        ClipTracker.getInstance().recordClip(sourcePath, "clip_image");
                    }
                    loadForPreviewImage();
                    DebugLog.logInfo("MediaPin", "PrepareFromMode rotation:" + rotateDegree);
                    DebugLog.logInfo("MediaPin", "PrepareFromMode timeGap:" + TimeUtil.elapsed());
                }
                if (mode == RenderMode.Output) {
                    latestPicOutputCounter++;
                }
                if (!bitmapUpdated && previewBitmap != null) {
                    Bitmap blurBitmap;
                    if (FxConfig.blurBackground && FxConfig.blurBackgroundEnabled) {
                        // The background is a 30x30 thumbnail blurred with radius 30 / 20 = 1,
                        // colour-adjusted and stretched to the canvas size.
                        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(previewBitmap, 30, 30);
                        blurBitmap = BitmapUtil.fitToSize(ImageUtil.adjustColor(ImageUtil.blur(thumbnail,
                                thumbnail.getWidth() / 20, true), 0.8f, 1.0f, 0.5f, 0, true), EditorActivity.getCanvasSize(), true);
                        bitmapUpdated = bkEffect.updateFromBitmap(blurBitmap, false);
                        // A failed background upload recycles the blurred bitmap and returns
                        // false, leaving previewBitmap in place so the next call retries.
                        if (!bitmapUpdated) {
                            if (!blurBitmap.isRecycled()) {
                                blurBitmap.recycle();
                                DebugLog.logInfo("MediaPin", "PrepareFromMode bkBitmap.isRecycled()~");
                            }
                            System.gc();
                            return false;
                        }
                        glRenderer.setLinkedFx(bkEffect);
                    } else {
                        blurBitmap = null;
                    }
                    // getConfig returns null for bitmaps in a format the platform does not expose;
                    // that branch works on an ARGB_8888 copy instead.
                    if (previewBitmap.getConfig() != null) {
                        if (useFullFrame()) {
                            if (mode == RenderMode.Output) {
                                DebugLog.logInfo("MediaPin", "updateFromBitmap renderTime =" + renderTime);
                            }
                            bitmapUpdated = glRenderer.updateFromBitmap(previewBitmap, true);
                        } else {
                            // Converts crop coordinates from the source picture to the reduced
                            // bitmap by the ratio of their short sides. For example, a 3000-pixel
                            // short side decoded to 999 gives 0.333, so a 3000x3000 crop at (300,
                            // 0) becomes 999x999 at (99, 0).
                            float scaleFactor = (float) ((Math.min(previewBitmap.getHeight(), previewBitmap.getWidth()) + 0.0)
                                    / (Math.min(picHeight, picWidth) + 0.0));
                            DebugLog.logInfo("MediaPin", "Bitmap scaleFactor = " + scaleFactor);
                            DebugLog.logInfo("MediaPin", "bitmap size:" + previewBitmap.getWidth() + "x" + previewBitmap.getHeight());
                            DebugLog.logInfo("MediaPin", "topleftXLoc=" + topLeftXLoc + "topleftYLoc=" + topLeftYLoc + "adjustWidth=" + adjustWidth + "adjustHeight=" + adjustHeight);
                            DebugLog.logInfo("MediaPin", "picWidth=" + picWidth + "picHeight=" + picHeight + "previewBmp width = " + previewBitmap.getWidth()
                                    + "previewBmp width = " + previewBitmap.getHeight());
                            DebugLog.logInfo("MediaPin:", "Rotate pic " + rotation);
                            glRenderer.setRotation(rotation);
                            DebugLog.logInfo("MediaPin:", "set pic rotation " + rotation);
                            // At 0 or 180 degrees the crop is tested against picWidth by
                            // picHeight, and at 90 or 270 against the swapped size. A crop equal
                            // to the whole picture uploads the full bitmap.
                            if (rotation % 180 == 0) {
                                if (previewBitmap.getWidth() > previewBitmap.getHeight()) {
                                    if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                        if (!FxConfig.squareCrop) {
                                            bitmapUpdated = glRenderer.updateFromBitmap(previewBitmap, true);
                                        } else {
                                            // A square crop with no user crop takes the centred
                                            // square of the shorter side; for example, 1333x999
                                            // gives x = 167 and side 999.
                                            bitmapUpdated = glRenderer.updateFromSubBitmap(previewBitmap, (previewBitmap.getWidth() - previewBitmap.getHeight()) / 2, 0,
                                                    previewBitmap.getHeight(), previewBitmap.getHeight());
                                        }
                                    } else if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {
                                        bitmapUpdated = glRenderer.updateFromBitmap(previewBitmap, true);
                                    } else {
                                        bitmapUpdated = glRenderer.updateFromSubBitmap(previewBitmap, (int) ((topLeftXLoc + 0.0f) * scaleFactor), (int) ((topLeftYLoc + 0.0f) * scaleFactor),
                                                (int) ((adjustWidth + 0.0f) * scaleFactor), (int) (scaleFactor * (adjustHeight + 0.0f)));
                                    }
                                } else if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.squareCrop) {
                                        bitmapUpdated = glRenderer.updateFromBitmap(previewBitmap, true);
                                    } else {
                                        bitmapUpdated = glRenderer.updateFromSubBitmap(previewBitmap, 0, (previewBitmap.getHeight() - previewBitmap.getWidth()) / 2,
                                                previewBitmap.getWidth(), previewBitmap.getWidth());
                                    }
                                } else if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {
                                    bitmapUpdated = glRenderer.updateFromBitmap(previewBitmap, true);
                                } else {
                                    bitmapUpdated = glRenderer.updateFromSubBitmap(previewBitmap, (int) ((topLeftXLoc + 0.0f) * scaleFactor), (int) ((topLeftYLoc + 0.0f) * scaleFactor),
                                            (int) ((adjustWidth + 0.0f) * scaleFactor), (int) (scaleFactor * (adjustHeight + 0.0f)));
                                }
                            } else if (previewBitmap.getWidth() > previewBitmap.getHeight()) {
                                if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.squareCrop) {
                                        bitmapUpdated = glRenderer.updateFromBitmap(previewBitmap, true);
                                    } else {
                                        bitmapUpdated = glRenderer.updateFromSubBitmap(previewBitmap, 0, (previewBitmap.getWidth() - previewBitmap.getHeight()) / 2,
                                                previewBitmap.getHeight(), previewBitmap.getHeight());
                                    }
                                } else if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {
                                    bitmapUpdated = glRenderer.updateFromBitmap(previewBitmap, true);
                                } else {
                                    bitmapUpdated = glRenderer.updateFromSubBitmap(previewBitmap, (int) ((topLeftXLoc + 0.0f) * scaleFactor), (int) ((topLeftYLoc + 0.0f) * scaleFactor),
                                            (int) ((adjustWidth + 0.0f) * scaleFactor), (int) (scaleFactor * (adjustHeight + 0.0f)));
                                }
                            } else if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                if (!FxConfig.squareCrop) {
                                    bitmapUpdated = glRenderer.updateFromBitmap(previewBitmap, true);
                                } else {
                                    bitmapUpdated = glRenderer.updateFromSubBitmap(previewBitmap, (previewBitmap.getHeight() - previewBitmap.getWidth()) / 2, 0,
                                            previewBitmap.getWidth(), previewBitmap.getWidth());
                                }
                            } else if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {
                                bitmapUpdated = glRenderer.updateFromBitmap(previewBitmap, true);
                            } else {
                                bitmapUpdated = glRenderer.updateFromSubBitmap(previewBitmap, (int) ((topLeftXLoc + 0.0f) * scaleFactor), (int) ((topLeftYLoc + 0.0f) * scaleFactor),
                                        (int) ((adjustWidth + 0.0f) * scaleFactor), (int) (scaleFactor * (adjustHeight + 0.0f)));
                            }
                        }
                    } else {
                        // The copy is recycled at the end of this branch whichever upload call
                        // runs.
                        Bitmap bitmapCopy = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        if (useFullFrame()) {
                            bitmapUpdated = glRenderer.updateFromBitmap(previewBitmap, true);
                        } else {
                            float scaleFactor = (float) ((Math.min(bitmapCopy.getHeight(), bitmapCopy.getWidth()) + 0.0)
                                    / (Math.min(picHeight, picWidth) + 0.0));
                            DebugLog.logInfo("MediaPin", "Bitmap scaleFactor = " + scaleFactor);
                            glRenderer.setRotation(rotation);
                            DebugLog.logInfo("MediaPin:", "set pic rotation " + rotation);
                            if (rotation % 180 == 0) {
                                if (bitmapCopy.getWidth() > bitmapCopy.getHeight()) {
                                    if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                        if (!FxConfig.squareCrop) {
                                            bitmapUpdated = glRenderer.updateFromBitmap(bitmapCopy, true);
                                        } else {
                                            bitmapUpdated = glRenderer.updateFromSubBitmap(bitmapCopy, (bitmapCopy.getWidth() - bitmapCopy.getHeight()) / 2, 0,
                                                    bitmapCopy.getHeight(), bitmapCopy.getHeight());
                                        }
                                    } else if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {
                                        bitmapUpdated = glRenderer.updateFromBitmap(bitmapCopy, true);
                                    } else {
                                        bitmapUpdated = glRenderer.updateFromSubBitmap(bitmapCopy, (int) ((topLeftXLoc + 0.0f) * scaleFactor), (int) ((topLeftYLoc + 0.0f) * scaleFactor),
                                                (int) ((adjustWidth + 0.0f) * scaleFactor), (int) (scaleFactor * (adjustHeight + 0.0f)));
                                    }
                                } else if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.squareCrop) {
                                        bitmapUpdated = glRenderer.updateFromBitmap(bitmapCopy, true);
                                    } else {
                                        bitmapUpdated = glRenderer.updateFromSubBitmap(bitmapCopy, (bitmapCopy.getHeight() - bitmapCopy.getWidth()) / 2, 0,
                                                bitmapCopy.getWidth(), bitmapCopy.getWidth());
                                    }
                                } else if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {
                                    bitmapUpdated = glRenderer.updateFromBitmap(bitmapCopy, true);
                                } else {
                                    bitmapUpdated = glRenderer.updateFromSubBitmap(bitmapCopy, (int) ((topLeftXLoc + 0.0f) * scaleFactor), (int) ((topLeftYLoc + 0.0f) * scaleFactor),
                                            (int) ((adjustWidth + 0.0f) * scaleFactor), (int) (scaleFactor * (adjustHeight + 0.0f)));
                                }
                            } else if (bitmapCopy.getWidth() > bitmapCopy.getHeight()) {
                                if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.squareCrop) {
                                        bitmapUpdated = glRenderer.updateFromBitmap(bitmapCopy, true);
                                    } else {
                                        bitmapUpdated = glRenderer.updateFromSubBitmap(bitmapCopy, 0, (bitmapCopy.getWidth() - bitmapCopy.getHeight()) / 2,
                                                bitmapCopy.getHeight(), bitmapCopy.getHeight());
                                    }
                                } else if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {
                                    bitmapUpdated = glRenderer.updateFromBitmap(bitmapCopy, true);
                                } else {
                                    bitmapUpdated = glRenderer.updateFromSubBitmap(bitmapCopy, (int) ((topLeftXLoc + 0.0f) * scaleFactor), (int) ((topLeftYLoc + 0.0f) * scaleFactor),
                                            (int) ((adjustWidth + 0.0f) * scaleFactor), (int) (scaleFactor * (adjustHeight + 0.0f)));
                                }
                            } else if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                if (!FxConfig.squareCrop) {
                                    bitmapUpdated = glRenderer.updateFromBitmap(bitmapCopy, true);
                                } else {
                                    bitmapUpdated = glRenderer.updateFromSubBitmap(bitmapCopy, 0, (bitmapCopy.getHeight() - bitmapCopy.getWidth()) / 2,
                                            bitmapCopy.getWidth(), bitmapCopy.getWidth());
                                }
                            } else if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {
                                bitmapUpdated = glRenderer.updateFromBitmap(bitmapCopy, true);
                            } else {
                                bitmapUpdated = glRenderer.updateFromSubBitmap(bitmapCopy, (int) ((topLeftXLoc + 0.0f) * scaleFactor), (int) ((topLeftYLoc + 0.0f) * scaleFactor),
                                        (int) ((adjustWidth + 0.0f) * scaleFactor), (int) (scaleFactor * (adjustHeight + 0.0f)));
                            }
                        }
                        if (!bitmapCopy.isRecycled()) {
                            bitmapCopy.recycle();
                        }
                    }
                    DebugLog.logInfo("MediaPin", "PrepareFromMode path:" + sourcePath);
                    DebugLog.logInfo("MediaPin", "PrepareFromMode updateFromBitmap~");
                    // When blur is off, blurBitmap is null, but the first two conditions are then
                    // false and short-circuit before isRecycled is reached.
                    if (FxConfig.blurBackground && FxConfig.blurBackgroundEnabled && !blurBitmap.isRecycled()) {
                        blurBitmap.recycle();
                        DebugLog.logInfo("MediaPin", "PrepareFromMode bkBitmap.isRecycled()~");
                    }
                    // After a successful upload the texture holds the image, so the bitmap is
                    // freed and later frames skip decoding.
                    if (bitmapUpdated) {
                        if (!previewBitmap.isRecycled()) {
                            previewBitmap.recycle();
                            DebugLog.logInfo("MediaPin", "PrepareFromMode previewBitmap.isRecycled()~");
                        }
                        previewBitmap = null;
                    }
                    System.gc();
                }
                // At renderTime 0 of an output pass the image state is dropped, so the pass starts
                // with a fresh decode and upload.
                if (mode == RenderMode.Output && renderTime == 0.0f) {
                    bitmapUpdated = false;
                    if (previewBitmap != null && !previewBitmap.isRecycled()) {
                        previewBitmap.recycle();
                        DebugLog.logInfo("MediaPin", "PrepareFromMode previewBitmap.isRecycled()~");
                    }
                    previewBitmap = null;
                }
            } else if (this.mediaType == FxClipType.Video) {
                // Preview follows the MediaPlayer: frames arrive through videoTexture and are
                // copied only after onFrameAvailable has signalled one.
                if (mode == RenderMode.Preview) {
                    FxConfig.setFrameRateMode(FxConfig.videoFrameRateMode);
                    float duration;
                    // A trimEndTime of 0 means the clip is untrimmed; otherwise the trimmed length
                    // is used, so a trim from 2.0 to 7.5 gives 5.5 s.
                    if (clip.trimEndTime == 0.0f) {
                        duration = clip.duration;
                    } else {
                        duration = clip.trimEndTime - clip.trimStartTime;
                    }
                    DebugLog.logInfo(null, "test===duration:" + duration + " renderTime:(" + renderTime + "-" + currentVideoStartTime + ")="
                            + (renderTime - currentVideoStartTime));
                    // The clip counts as passed one frame (0.04 s) after its length; for example,
                    // a start of 4.0 and a duration of 5.5 give true once renderTime exceeds 9.54.
                    boolean clipPassed = renderTime - currentVideoStartTime > duration + 0.04f;
                    boolean reloadAllowed = true;
                    // With an image on the other side of the transition, the player is neither
                    // reloaded here nor recreated further below.
                    if (pin2 != null && pin2.mediaType == FxClipType.Image) {
                        reloadAllowed = false;
                    }
                    // sourcePath != currentVideoFile compares references. After a load both hold
                    // the same String, so only a new path object or a cleared currentVideoFile
                    // triggers a reload here.
                    if (reloadAllowed && (sourcePath != currentVideoFile || clipPassed)) {
                        // A reload resets the first-play state and the counters so the miss logic
                        // starts over for the new player.
                        currentVideoStartTime = clip.gVideoClipStartTime;
                        isVideoFirstPlay = true;
                        hasVideoDataTimes = 0;
                        noVideoDataTimes = 0;
                        previewFrameCounter = 0;
                        videoPlayStartTime = TimeUtil.currentTime();
                        DebugLog.logInfo("MediaPin", "test===duration2 video source2:" + sourcePath + " currentVideoFile2:" + currentVideoFile);
                        currentVideoFile = sourcePath;
                        loadForPreviewVideo();
                        glRenderer.clearTargets();
                    }
                    previewFrameCounter++;
                    // frameLock guards frameAvailable against onFrameAvailable.
                    synchronized (frameLock) {
                        DebugLog.logInfo("MediaPin", "BlackScreen-MediaPin.PrepareFromMode isUpdated:" + frameAvailable + " isVideoFirstPlay:" + isVideoFirstPlay
                                + " noVideoDataTimes:" + noVideoDataTimes + " hasVideoDataTimes:" + hasVideoDataTimes);
                        // The else branch also runs without a new frame when
                        // FxConfig.reuseLastFrame is set and no forced update is pending; it then
                        // latches the current texture again. Misses outside first play fall
                        // through and return true with the previous texture.
                        if (!frameAvailable && (!FxConfig.reuseLastFrame || DisplayConfig.forceFrameUpdate)) {
                            if (reloadAllowed && (isVideoFirstPlay || hasVideoDataTimes == 0)) {
                                // reload the player after too many frames without video data
                                if (noVideoDataTimes++ >= 100) {
                                    // The post-increment compares the old value, so the reload
                                    // happens on the 101st consecutive miss; the counters and the
                                    // first-play flag are then reset so the new player starts a
                                    // fresh cycle.
                                    noVideoDataTimes = 0;
                                    hasVideoDataTimes = 0;
                                    isVideoFirstPlay = false;
                                    loadForPreviewVideo();
                                    previewFrameCounter = 0;
                                }
                                return false;
                            }
                        } else {
                            // A player dropped by onCompletion or an error is recreated here
                            // before the texture is read.
                            if (reloadAllowed && videoPlayer == null) {
                                noVideoDataTimes = 0;
                                hasVideoDataTimes = 0;
                                isVideoFirstPlay = false;
                                loadForPreviewVideo();
                                previewFrameCounter = 0;
                            }
                            // Latches the newest player frame; the transform matrix must be read
                            // after this call.
                            videoTexture.updateTexImage();
                            videoTexture.getTransformMatrix(textureMatrix);
                            // The player's size is read once per load, after frames have started
                            // arriving.
                            if (videoPlayer != null && (curVideoHeight == 0 || curVideoWidth == 0)) {
                                curVideoWidth = videoPlayer.getVideoWidth();
                                curVideoHeight = videoPlayer.getVideoHeight();
                            }
                            int width = curVideoWidth;
                            int height = curVideoHeight;
                            DebugLog.logInfo("MediaPin", "curVideoWidth = " + curVideoWidth + "curVideoHeight = " + curVideoHeight);
                            glRenderer.setRotation(0f);
                            if (useFullFrame()) {
                                glRenderer.updateFromVideo(videoRenderer, textureMatrix, width, height);
                            } else {
                                // tmpRotation decides both the renderer rotation and whether width
                                // and height swap. For example, rotation 90 with offset 0 draws a
                                // 1920x1080 video as 1080x1920, and a square crop then takes
                                // 1080x1080 at (0, 420).
                                int tmpRotation = rotation - rotationOffset;
                                glRenderer.setRotation(tmpRotation);
                                DebugLog.logInfo("MediaPin", "rotation = " + rotation + " tmpRotation = " + tmpRotation);
                                int drawWidth;
                                int drawHeight;
                                if (tmpRotation % 180 != 0) {
                                    drawWidth = height;
                                    drawHeight = width;
                                } else {
                                    drawWidth = width;
                                    drawHeight = height;
                                }
                                DebugLog.logInfo("MediaPin", "video size:  " + drawWidth + "x" + drawHeight);
                                DebugLog.logInfo("MediaPin", "topleftXloc =" + topLeftXLoc + "topleftYloc =" + topLeftYLoc);
                                DebugLog.logInfo("MediaPin", "adjustWidth =" + adjustWidth + "adjustHeight =" + adjustHeight);
                                DebugLog.logInfo("MediaPin", "picWidth =" + picWidth + "picHeight =" + picHeight);
                                DebugLog.logInfo("MediaPin", "rotation =" + rotation);
                                if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.squareCrop) {
                                        glRenderer.updateFromVideo(videoRenderer, textureMatrix, drawWidth, drawHeight);
                                    } else if (drawHeight >= drawWidth) {
                                        glRenderer.updateFromSubVideo(videoRenderer, textureMatrix, drawWidth, drawHeight, 0, (drawHeight - drawWidth) / 2, drawWidth, drawWidth);
                                    } else {
                                        glRenderer.updateFromSubVideo(videoRenderer, textureMatrix, drawWidth, drawHeight, (drawWidth - drawHeight) / 2, 0, drawHeight, drawHeight);
                                    }
                                } else {
                                    DebugLog.logInfo("MediaPin", "CaptureFromSubVideo begin");
                                    glRenderer.updateFromSubVideo(videoRenderer, textureMatrix, drawWidth, drawHeight, topLeftXLoc, topLeftYLoc, adjustWidth, adjustHeight);
                                }
                            }
                            // Marks the frame consumed; two uploads end first play and reset the
                            // miss counter.
                            frameAvailable = false;
                            if (++hasVideoDataTimes > 1) {
                                isVideoFirstPlay = false;
                                noVideoDataTimes = 0;
                            }
                        }
                    }
                } else if (mode == RenderMode.Output) {
                    // Output picks one of two decode paths on every frame: the hardware decoder
                    // drawing through a SurfaceTexture, or VideoProvider filling frameBuffer.
                    if (FxConfig.hwDecoderEnabled) {
                        frameCounter++;
                        DebugLog.logInfo("MediaPin", "OutPut Mode, topleftXLoc=" + topLeftXLoc + "topleftYLoc=" + topLeftYLoc + "adjustWidth=" + adjustWidth
                                + "adjustHeight=" + adjustHeight + "picWidth=" + picWidth + "picHeight=" + picHeight);
                        // Incremented on every output video frame, so it is 1 only on the very
                        // first one; the clip marks below use this to skip markClipEnd at the
                        // first load.
                        EditorStateHolder.clipIndex++;
                        prevVidClipDuration = curVidClipDuration;
                        DebugLog.logInfo("MediaPin", "prevVidClipDuration = " + prevVidClipDuration + "ms");
                        if (clip.trimEndTime == 0.0f) {
                            curVidClipDuration = clip.duration;
                        } else {
                            curVidClipDuration = clip.trimEndTime - clip.trimStartTime;
                        }
                        float fullClipDuration = curVidClipDuration;
                        // fullClipDuration keeps the unadjusted length for the clip-change test;
                        // the adjusted value is what prevVidClipDuration carries to the next clip.
                        curVidClipDuration -= DisplayConfig.outputDurDelayAdjustVal;
                        DebugLog.logInfo("MediaPin", "frame_counter = " + frameCounter + " source:" + sourcePath + " currentVideoFile:" + currentVideoFile
                                + " outputend:" + outputEnd + "duration = " + curVidClipDuration);
                        boolean differentClip;
                        // True once renderTime is past the clip's end on the timeline; for
                        // example, a start of 4.0 and a length of 5.0 make renderTime 9.04 a
                        // different clip.
                        if (renderTime > fullClipDuration + currentVideoStartTime) {
                            differentClip = true;
                        } else {
                            differentClip = false;
                        }
                        if (differentClip) {
                            DebugLog.logInfo("MediaPin", "Test----1 this:+" + this + " renderTime:" + renderTime + " currentVideoStartTime:" + currentVideoStartTime
                                    + " curVidClipDuration:" + curVidClipDuration);
                        }
                        DebugLog.logInfo("MediaPin", "differentClip = " + differentClip);
                        // Reloads when the path object differs, when the clip has run out and no
                        // second pin is active, or when output was reset. Because && binds before
                        // ||, pin2 only gates the time test.
                        if (sourcePath != currentVideoFile || differentClip && pin2 == null || DisplayConfig.outputIsReset) {
                            DebugLog.logInfo("MediaPin", "Test----2 this:+" + this + " differentClip:" + differentClip + " pin2:" + pin2
                                    + " MyView.OutputIsReset:" + DisplayConfig.outputIsReset + " MyView.output_video_time:"
                                    + DisplayConfig.outputVideoTime + " source:" + sourcePath + " currentVideoFile:" + currentVideoFile);
                            if (DisplayConfig.outputClipCount > 0) {
                                // Delay measured at each clip change after the first: the time
                                // since the previous clip's start (currentVideoStartTime still
                                // holds that start here), minus that clip's duration, minus all
                                // image frames. For example, 10.0 - 4.0 - 5.0 - 20 * 0.04 = 0.2 s.
                                DisplayConfig.outputDurDelayAdjustVal = renderTime - currentVideoStartTime - prevVidClipDuration - latestPicOutputCounter * 0.04f;
                                DebugLog.logInfo("MediaPin", "Test----3 this:+" + this + " MyView.outputDurDelayAdjustVal:"
                                        + DisplayConfig.outputDurDelayAdjustVal + " renderTime:" + renderTime + " currentVideoStartTime:" + currentVideoStartTime
                                        + " prevVidClipDuration:" + prevVidClipDuration + " latestPicOuputCntr:" + latestPicOutputCounter);
                                DebugLog.logInfo("MediaPin", " meet the next video clip, MyView.outputDurDelayAdjustVal = "
                                        + DisplayConfig.outputDurDelayAdjustVal);
                            }
                            DisplayConfig.outputClipCount++;
                            // After an output reset on the same file, the loaded path and the
                            // reset flag are both cleared.
                            if (DisplayConfig.outputIsReset && sourcePath == currentVideoFile) {
                                DebugLog.logInfo("MediaPin", "OutputIsReset, need clear currentVideoFile");
                                currentVideoFile = "";
                                DisplayConfig.resetOutputState();
                            }
                            currentVideoStartTime = clip.gVideoClipStartTime;
                            frameCounter = 1;
                            if (outputEnd) {
                                outputEnd = false;
                            }
                            // Only a previously loaded file has a decoder to stop, and the offsets
                            // are reset so the new clip's timing starts at 0.
                            if (currentVideoFile != "") {
                                stopDecoder();
                                resetRenderOffsets();
                            }
                            ClipTracker.getInstance().recordClip(sourcePath, "clip_video");
                            DebugLog.logInfo("MediaPin", "LoadFileByHwDecoder begin");
                            loadVideo(sourcePath);
                            currentVideoFile = sourcePath;
                            DebugLog.logInfo("MediaPin", "trimStartTime = " + clip.trimStartTime + " second");
                            if (EditorStateHolder.clipIndex <= 1) {
                                EditorStateHolder.markClipStart();
                            } else {
                                EditorStateHolder.markClipEnd();
                                EditorStateHolder.markClipStart();
                            }
                            // Trim times go to the decoder in microseconds; for example, 2.5 s
                            // becomes 2500000.
                            if (clip.trimStartTime > 0.0) {
                                long startTimeUs = (long) (clip.trimStartTime * 1E06f);
                                DebugLog.logInfo("MediaPin", "mediaExtractor SetStartTime to " + startTimeUs + " us");
                                setStartTime(startTimeUs);
                            }
                            if (clip.trimEndTime > 0.0) {
                                long endTimeUs = (long) (clip.trimEndTime * 1E06f);
                                DebugLog.logInfo("MediaPin", "mediaExtractor SetStartTime to " + endTimeUs + " us");
                                setEndTime(endTimeUs);
                            }
                            // The decoder's frame size, taken after loading, drives the crop paths
                            // below.
                            videoWidth = mediaCodecDecoder.videoWidth;
                            videoHeight = mediaCodecDecoder.videoHeight;
                        }
                        // Each Output call advances to the frame slot at frameCounter * 0.04 s,
                        // which is 25 per second. Decoding continues until a frame reaches or
                        // passes the slot, or the stream ends.
                        if (!outputEnd) {
                            if (DisplayConfig.outputIsReset) {
                                DisplayConfig.resetOutputState();
                            }
                            float outputTimeStamp = frameCounter * 0.04f;
                            float nextOutputTimeStamp = (frameCounter + 1) * 0.04f;
                            DebugLog.logInfo("MediaPin", "OutputTimeStamp = " + outputTimeStamp + " second");
                            boolean frameReached = false;
                            // A decoder already at or past the slot draws nothing new and the
                            // previous texture stays; for example, a 20 fps clip decoded to 0.10 s
                            // already covers slot 2 at 0.08 s.
                            if (videoDecTimeStamp < outputTimeStamp) {
                                do {
                                    DebugLog.logInfo("MediaPin", "VideoTimeTest 1111 videoDecTimeStamp:" + videoDecTimeStamp + " OutputTimeStamp:" + outputTimeStamp);
                                    // In the hardware path every decoded frame is drawn, so the
                                    // texture ends up holding the first frame at or past the slot.
                                    if (useFullFrame()) {
                                        drawDecodedFrame();
                                    } else {
                                        int frameWidth = videoWidth;
                                        int frameHeight = videoHeight;
                                        DebugLog.logInfo("MediaPin", "rotation = " + rotation);
                                        // At 90 or 270 degrees, width and height swap so the crop
                                        // is applied to the upright frame.
                                        if (rotation % 180 != 0) {
                                            frameHeight = videoWidth;
                                            frameWidth = videoHeight;
                                        }
                                        DebugLog.logInfo("MediaPin", "video size:  " + frameWidth + "x" + frameHeight);
                                        DebugLog.logInfo("MediaPin", "topleftXloc =" + topLeftXLoc + "topleftYloc =" + topLeftYLoc);
                                        DebugLog.logInfo("MediaPin", "adjustWidth =" + adjustWidth + "adjustHeight =" + adjustHeight);
                                        DebugLog.logInfo("MediaPin", "picWidth =" + picWidth + "picHeight =" + picHeight);
                                        DebugLog.logInfo("MediaPin", "rotation =" + rotation);
                                        if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                            if (!FxConfig.squareCrop) {
                                                DebugLog.logInfo("MediaPin", "HwVideoDecodeOneFrame begin haha");
                                                drawDecodedFrame();
                                            } else {
                                                DebugLog.logInfo("MediaPin", "HwVideoDecodeOneCutDefaultFrame begin haha");
                                                drawRotatedFrame(frameWidth, frameHeight, rotation);
                                            }
                                        } else {
                                            DebugLog.logInfo("MediaPin", "HwVideoDecodeOneCutFrame begin");
                                            drawCutFrame(frameWidth, frameHeight, rotation);
                                        }
                                    }
                                    long videoPts = mediaCodecDecoder.getVideoPts();
                                    DebugLog.logInfo("MediaPin", "videopts = " + videoPts);
                                    // A negative presentation time marks end of stream. Otherwise
                                    // microseconds are converted to seconds, so 1040000 gives
                                    // 1.04.
                                    if (videoPts >= 0L) {
                                        videoDecTimeStamp = (videoPts + 0.0f) / 1E06f;
                                        DebugLog.logInfo("MediaPin", "videoDecTimeStamp = " + videoDecTimeStamp + "second");
                                        if (!frameReached && videoDecTimeStamp >= outputTimeStamp) {
                                            frameReached = true;
                                        }
                                    } else {
                                        outputEnd = true;
                                        resetRenderOffsets();
                                        DebugLog.logInfo("MediaPin", "outputend is set to be true!");
                                        DebugLog.logInfo("MediaPin", "meet output end videoDecTimeStamp = " + videoDecTimeStamp);
                                    }
                                } while (!frameReached && !outputEnd);
                            }
                        }
                    } else {
                        // Keeps the same clip bookkeeping as the hardware path, but decodes
                        // through VideoProvider into frameBuffer.
                        frameCounter++;
                        DebugLog.logInfo("MediaPin", "OutPut Mode, topleftXLoc=" + topLeftXLoc + "topleftYLoc=" + topLeftYLoc + "adjustWidth=" + adjustWidth
                                + "adjustHeight=" + adjustHeight + "picWidth=" + picWidth + "picHeight=" + picHeight);
                        EditorStateHolder.clipIndex++;
                        prevVidClipDuration = curVidClipDuration;
                        DebugLog.logInfo("JNIMsg", "prevVidClipDuration = " + prevVidClipDuration + "ms");
                        if (clip.trimEndTime == 0.0f) {
                            curVidClipDuration = clip.duration;
                        } else {
                            curVidClipDuration = clip.trimEndTime - clip.trimStartTime;
                        }
                        float fullClipDuration = curVidClipDuration;
                        curVidClipDuration -= DisplayConfig.outputDurDelayAdjustVal;
                        DebugLog.logInfo("MediaPin", "frame_counter = " + frameCounter + " source:" + sourcePath + " currentVideoFile:" + currentVideoFile
                                + " outputend:" + outputEnd + "duration = " + curVidClipDuration);
                        boolean differentClip = renderTime > fullClipDuration + currentVideoStartTime;
                        if (sourcePath != currentVideoFile || differentClip && pin2 == null || DisplayConfig.outputIsReset) {
                            if (DisplayConfig.outputClipCount > 0) {
                                DisplayConfig.outputDurDelayAdjustVal = renderTime - currentVideoStartTime - prevVidClipDuration - latestPicOutputCounter * 0.04f;
                                DebugLog.logInfo("JNIMsg", "renderTime :" + renderTime + "currentVideoStartTime : " + currentVideoStartTime + "prevVidClipDuration :"
                                        + prevVidClipDuration + "latestPicOuputCntr :" + latestPicOutputCounter);
                                DebugLog.logInfo("JNIMsg", " meet the next video clip, MyView.outputDurDelayAdjustVal = "
                                        + DisplayConfig.outputDurDelayAdjustVal);
                            }
                            DisplayConfig.outputClipCount++;
                            if (DisplayConfig.outputIsReset && sourcePath == currentVideoFile) {
                                DebugLog.logInfo("MediaPin", "OutputIsReset, need clear currentVideoFile");
                                currentVideoFile = "";
                                DisplayConfig.resetOutputState();
                            }
                            currentVideoStartTime = clip.gVideoClipStartTime;
                            frameCounter = 1;
                            if (outputEnd) {
                                outputEnd = false;
                            }
                            if (currentVideoFile != "") {
                                // Stops the previous software decode before the new file is
                                // loaded.
                                VideoProvider.AbortEncoding();
                                resetRenderOffsets();
                            }
                            ClipTracker.getInstance().recordClip(sourcePath, "clip_video");
                            DebugLog.logInfo("JNIMsg", "ggg loadFromFile begin");
                            VideoProvider.loadFromFile(sourcePath);
                            currentVideoFile = sourcePath;
                            DebugLog.logInfo("JNIMsg", "trimStartTime = " + clip.trimStartTime + " second");
                            if (EditorStateHolder.clipIndex <= 1) {
                                EditorStateHolder.markClipStart();
                            } else {
                                EditorStateHolder.markClipEnd();
                                EditorStateHolder.markClipStart();
                            }
                            if (clip.trimStartTime > 0.0) {
                                DebugLog.logInfo("JNIMsg", "SetStartTime to " + clip.trimStartTime + " second");
                                // VideoProvider takes trim times in seconds, unlike the
                                // microsecond values passed to the hardware decoder.
                                videoProvider.SetStartTime(clip.trimStartTime);
                            }
                            if (clip.trimEndTime > 0.0) {
                                videoProvider.SetEndTime(clip.trimEndTime);
                            }
                            videoWidth = videoProvider.getWidth();
                            // The width is rounded down to a multiple of 8 for RGB24 or of 4
                            // otherwise; for example, 1366 becomes 1360 or 1364.
                            if (GLState.videoDecFmtIsRGB24OrNot == 1) {
                                videoWidth = videoWidth / 8 * 8;
                            } else {
                                videoWidth = videoWidth / 4 * 4;
                            }
                            videoHeight = videoProvider.getHeight();
                            // halve everything when the frame does not fit the decode buffer
                            if (videoWidth * videoHeight > outputWidth * outputHeight) {
                                videoWidth /= 2;
                                videoHeight /= 2;
                                // The crop rectangle is halved as well, so it stays in the halved
                                // frame's coordinates.
                                adjustWidth /= 2;
                                adjustHeight /= 2;
                                topLeftXLoc /= 2;
                                topLeftYLoc /= 2;
                            }
                            // For example, 25 fps gives a step of 0.04 s.
                            videoTimeStep = 1.0 / VideoProvider.getFPS();
                            DebugLog.logInfo("JNIMsg", "videoTimeStep = " + videoTimeStep);
                            int videoRotation = videoProvider.getVideoRotation();
                            DebugLog.logInfo("JNIMsg", "outputend = " + outputEnd);
                            // Applies the stream's own rotation; the crop drawing below replaces
                            // it with the requested rotation.
                            glRenderer.setRotation(videoRotation);
                            System.gc();
                        }
                        if (!outputEnd) {
                            if (DisplayConfig.outputIsReset) {
                                DisplayConfig.resetOutputState();
                            }
                            float outputTimeStamp = frameCounter * 0.04f;
                            float nextOutputTimeStamp = (frameCounter + 1) * 0.04f;
                            DebugLog.logInfo("JNIMsg", "OutputTimeStamp = " + outputTimeStamp + " second");
                            boolean frameReached = false;
                            if (videoDecTimeStamp < outputTimeStamp) {
                                do {
                                    DebugLog.logInfo(null, "VideoTimeTest 1111 videoDecTimeStamp:" + videoDecTimeStamp + " OutputTimeStamp:" + outputTimeStamp);
                                    int[] frameInfo;
                                    // nextFrame returns [flag, time]. The call repeats while time
                                    // is 0, and a time of -1 is logged. Flag 1 means frameBuffer
                                    // holds a frame at that time in milliseconds, so 1040 becomes
                                    // 1.04 s; any other flag ends output.
                                    do {
                                        frameInfo = videoProvider.nextFrame(frameBuffer, GLState.videoDecFmtIsRGB24OrNot);
                                        DebugLog.logInfo(null, "VideoTimeTest 2222");
                                    } while (frameInfo[1] == 0);
                                    if (frameInfo[1] == -1) {
                                        DebugLog.logError("MediaPin", "decode video file error, just skip !");
                                    }
                                    prevVideoDecTimeStamp = videoDecTimeStamp;
                                    if (frameInfo[0] == 1) {
                                        videoDecTimeStamp = (float) ((frameInfo[1] + 0.0f) / 1000.0);
                                        DebugLog.logInfo("JNIMsg", "videoDecTimeStamp = " + videoDecTimeStamp + "second");
                                        // Unlike the hardware path, only the frame that reaches
                                        // the slot is uploaded; earlier frames are decoded and
                                        // skipped.
                                        if (!frameReached && videoDecTimeStamp >= outputTimeStamp) {
                                            if (useFullFrame()) {
                                                glRenderer.updateFromBuffer(videoWidth, videoHeight, frameBuffer);
                                            } else {
                                                glRenderer.setRotation(rotation);
                                                DebugLog.logInfo("MediaPin", "video size:" + videoWidth + "x" + videoHeight);
                                                // A square crop takes the shorter side, centred on
                                                // the longer one; for example, 1920x1080 gives
                                                // 1080x1080 at (420, 0).
                                                if (rotation % 180 == 0) {
                                                    if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                                        if (!FxConfig.squareCrop) {
                                                            glRenderer.updateFromBuffer(videoWidth, videoHeight, frameBuffer);
                                                        } else if (videoHeight >= videoWidth) {
                                                            glRenderer.updateFromSubBuffer(frameBuffer, videoWidth, videoHeight, 0, (videoHeight - videoWidth) / 2, videoWidth, videoWidth);
                                                        } else {
                                                            glRenderer.updateFromSubBuffer(frameBuffer, videoWidth, videoHeight, (videoWidth - videoHeight) / 2, 0, videoHeight, videoHeight);
                                                        }
                                                    } else {
                                                        DebugLog.logInfo("MediaPin", "updateFromSubBuffer 0 or 180 degree");
                                                        glRenderer.updateFromSubBuffer(frameBuffer, videoWidth, videoHeight, topLeftXLoc, topLeftYLoc, adjustWidth, adjustHeight);
                                                    }
                                                } else if (topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                                    if (!FxConfig.squareCrop) {
                                                        glRenderer.updateFromBuffer(videoWidth, videoHeight, frameBuffer);
                                                    } else if (videoHeight >= videoWidth) {
                                                        glRenderer.updateFromSubBuffer(frameBuffer, videoWidth, videoHeight, 0, (videoHeight - videoWidth) / 2, videoWidth, videoWidth);
                                                    } else {
                                                        glRenderer.updateFromSubBuffer(frameBuffer, videoWidth, videoHeight, 0, (videoWidth - videoHeight) / 2, videoHeight, videoHeight);
                                                    }
                                                } else {
                                                    DebugLog.logInfo("MediaPin", "updateFromSubBuffer 90 or 270 degree ");
                                                    glRenderer.updateFromSubBuffer(frameBuffer, videoWidth, videoHeight, topLeftXLoc, topLeftYLoc, adjustWidth, adjustHeight);
                                                }
                                            }
                                            frameReached = true;
                                        }
                                    } else {
                                        outputEnd = true;
                                        resetRenderOffsets();
                                        DebugLog.logInfo("JNIMsg", "outputend is set to be true!");
                                        DebugLog.logInfo("JNIMsg", "meet output end videoDecTimeStamp = " + videoDecTimeStamp);
                                    }
                                } while (!frameReached && !outputEnd);
                            }
                        }
                    }
                }
            } else if (this.mediaType == FxClipType.Camera && mode == RenderMode.Preview) {
                // Until the camera preview has started, every call creates a new texture and hands
                // it to the camera. The frame-rate mode differs for one specific device model
                // string.
                if (!CameraActivity.isPreviewStarted) {
                    if (DeviceInfo.getModel().equalsIgnoreCase("GT-N7100")) {
                        FxConfig.setFrameRateMode(FxConfig.videoFrameRateMode);
                    } else {
                        FxConfig.setFrameRateMode(1);
                    }
                    initCameraTexture();
                }
                synchronized (frameLock) {
                    // A camera frame is consumed only when one has been signalled, but
                    // frameAvailable is cleared either way.
                    if (frameAvailable) {
                        cameraTexture.updateTexImage();
                        cameraTexture.getTransformMatrix(textureMatrix);
                        int previewWidth = CameraActivity.cameraHelper.getPreviewWidth();
                        int previewHeight = CameraActivity.cameraHelper.getPreviewHeight();
                        glRenderer.updateFromVideo(cameraRenderer, textureMatrix, previewWidth, previewHeight);
                    }
                    frameAvailable = false;
                }
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * The full frame is drawn without crop math only when fit-to-screen is on and no crop is set.
     */
    private boolean useFullFrame() {
        return FxConfig.fitToScreen && topLeftXLoc == 0 && topLeftYLoc == 0 && adjustWidth == 0 && adjustHeight == 0;
    }


    /**
     * Returns {inSampleSize, width, height} for previewing an image. The sample size comes from
     * both sides measured against a preferred size capped by the screen, limited by inSampleSize
     * when that is positive, and the target size keeps the image's orientation. For example, a
     * 4000x3000 image on a 1920x1080 full HD model with a cap of 3 gives samples 2 and 3, so 3;
     * then 4000 / 3 = 1333 is under 1920, and the result is {3, 1333, 999}.
     */
    public static int[] computeScaledSize(int width, int height, int inSampleSize) {
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        int screenLong = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
        int screenShort = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
        int result[] = {1, 1, 1};

        int maxPrevSize = Math.max(FxConfig.shortSide720, FxConfig.longSide720);
        int minPrevSize = Math.min(FxConfig.shortSide720, FxConfig.longSide720);

        // Full HD models prefer 1920x1080 and other models use FxConfig's 720 sizes; both are then
        // capped by the screen.
        boolean isFullHdModel = VideoEditorApplication.isFullHdModel();
        if (isFullHdModel) {
            maxPrevSize = 1920;
            minPrevSize = 1080;
        }

        int preferMaxSize = Math.min(maxPrevSize, screenLong);
        int preferMinSize = Math.min(minPrevSize, screenShort);

        // sample size from the long side
        int wSampleSize;
        if (preferMaxSize > 0) {
            // Rounds to the nearest whole number with a floor of 1; for example, 4000 / 1920 =
            // 2.08 rounds to 2.
            wSampleSize = (int) (longSide * 1.0f / preferMaxSize + 0.5f);
            if (wSampleSize == 0)
                wSampleSize = 1;
        } else {
            wSampleSize = 1;
        }
        // sample size from the short side
        int hSampleSize;
        if (preferMinSize > 0) {
            hSampleSize = (int) (shortSide * 1.0f / preferMinSize + 0.5f);
            if (hSampleSize == 0)
                hSampleSize = 1;
        } else {
            hSampleSize = 1;
        }

        result[0] = Math.max(wSampleSize, hSampleSize);
        if (inSampleSize > 0)
            result[0] = Math.min(result[0], inSampleSize);

        // The first branch that fits wins: the preferred long side if the sampled long side
        // reaches it, else the preferred short side, else the sampled long side. The other side
        // keeps the aspect ratio by integer division. With width and height both 0, every branch
        // divides by zero and throws ArithmeticException, which loadForPreviewImage catches.
        if (preferMaxSize <= longSide / result[0]) {
            result[1] = preferMaxSize;
            result[2] = result[1] * shortSide / longSide;
        } else if (preferMinSize <= shortSide / result[0]) {
            result[2] = preferMinSize;
            result[1] = result[2] * longSide / shortSide;
        } else if (preferMaxSize > longSide / result[0]) {
            result[1] = longSide / result[0];
            result[2] = result[1] * shortSide / longSide;
        }

        // A portrait input swaps the two values so width and height match the original
        // orientation.
        if (width < height) {
            int tmp = result[1];
            result[1] = result[2];
            result[2] = tmp;
        }
        return result;
    }


    /**
     * External mute request. While it is true, setVideoMute forces mute and setVideoMultiVolume
     * applies nothing.
     */
    boolean muteExt = false;

    /**
     * Replaces the shared preview player with a new one that plays sourcePath into a fresh
     * external OES texture. It must run on the GL thread with a current context, and it holds
     * playerLock. On failure the new player is stopped, released and set to null, leaving preview
     * without a player until a later reload.
     */
    public void loadForPreviewVideo() {
        synchronized (playerLock) {
            try {
                DebugLog.logInfo("MediaPin", "BlackScreen-MediaPin.LoadForPreviewVideo entry player1:" + videoPlayer);
                // The size is reset so prepareFromMode reads it again from the new player.
                curVideoWidth = 0;
                curVideoHeight = 0;
                if (videoPlayer != null) {
                    try {
                        videoPlayer.stop();
                        videoPlayer.release();
                        isVideoOnPrepared = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    videoPlayer = null;
                    DebugLog.logInfo("MediaPin", "SET_PLAYER_NULL LoadForPreviewVideo---1");
                }
                videoPlayer = new MediaPlayer();
                hasVideoDataTimes = 0;
                DebugLog.logInfo("MediaPin", "BlackScreen-MediaPin.LoadForPreviewVideo entry player2:" + videoPlayer);

                // A new texture name is generated on every load, and videoRenderer is rebuilt
                // around it.
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                int _texture = textures[0];

                videoRenderer = new FxFrame(_texture);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, _texture);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

                // The previous SurfaceTexture is released before its replacement is created.
                if (videoTexture != null) {
                    videoTexture.release();
                }
                videoTexture = new SurfaceTexture(_texture);
                Surface surface = new Surface(videoTexture);
                videoPlayer.setSurface(surface);
                surface.release();
                FxVolumeManager.resetPlayerVolume(videoPlayer);
                videoPlayer.setDataSource(sourcePath);
                // Listeners are attached before prepare so that callbacks for this player reach
                // this pin. isVideoOnPrepared is cleared so the first onPrepared is handled.
                videoPlayer.setOnPreparedListener(this);
                videoPlayer.setOnCompletionListener(this);
                videoPlayer.setOnSeekCompleteListener(this);
                videoPlayer.setOnInfoListener(this);
                videoPlayer.setOnErrorListener(this);
                videoTexture.setOnFrameAvailableListener(this);
                isVideoOnPrepared = false;
                // prepare() blocks until the file is ready or throws, and any exception lands in
                // the catch below.
                videoPlayer.prepare();
                DebugLog.logInfo("MediaPin", "MediaPin.LoadForPreviewVideo onVideoPrepared");
            } catch (Exception e) {
                DebugLog.logError("MediaPin", "MediaPin.LoadForPreviewVideo player start failed.");
                e.printStackTrace();
                if (videoPlayer != null) {
                    try {
                        videoPlayer.stop();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    videoPlayer.release();
                    isVideoOnPrepared = false;
                    videoPlayer = null;
                    DebugLog.logInfo("MediaPin", "SET_PLAYER_NULL LoadForPreviewVideo---2");
                }
            }
        }
    }

    /**
     * Decodes sourcePath into previewBitmap at preview size. It reads width, height and rotation,
     * picks a sample size with computeScaledSize capped at 3, decodes, then rescales to the
     * computed size if the width differs. Failures are printed and leave previewBitmap null, yet
     * textureReady still becomes true. It does nothing while a bitmap is pending.
     */
    public void loadForPreviewImage() {
        DebugLog.logInfo("MediaPin", "LoadForPreviewImage entry");
        DebugLog.logInfo("TimeTag", "MediaPin.LoadForPreviewImage begin");

        if (previewBitmap == null) {
            TimeUtil.start();
            int origW = 0, origH = 0;
            try {
                // params holds width, height and rotation in degrees. If reading fails, the size
                // stays 0 and the degree becomes 0 unless it is locked.
                int[] params = BitmapRotator.getImageInfo(sourcePath);

                int rot = params[2];
                DebugLog.logInfo("MediaPin", "rotation:" + rot + " * " + sourcePath);
                origW = params[0];
                origH = params[1];
                if (!rotateLocked) {
                    rotateDegree = rot;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!rotateLocked) {
                    rotateDegree = 0;
                }
            }

            DebugLog.logInfo("MediaPin", "mRotateDegree=" + rotateDegree);
            DebugLog.logInfo("TimeTag", "MediaPin.LoadForPreviewImage begin-decode bitmap");
            if (previewBitmap == null) {
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = false;
                    int[] size = computeScaledSize(origW, origH, 3);
                    opt.inSampleSize = size[0];
                    DebugLog.logInfo("MediaPin", "opt.inSampleSize=" + opt.inSampleSize);

                    DebugLog.logInfo("TimeTag", "MediaPin.LoadForPreviewImage w1:" + origW + " h1:" + origH + " rot:" + rotateDegree + " inSampleSize:" + opt.inSampleSize);
                    previewBitmap = BitmapFactory.decodeFile(sourcePath, opt);
                    DebugLog.logInfo("TimeTag", "MediaPin.LoadForPreviewImage w2:" + previewBitmap.getWidth() + " h2:" + previewBitmap.getHeight());

                    DebugLog.logInfo("MediaPin", "decode time=" + TimeUtil.elapsed());

                    // A decoded width that differs from the target is rescaled to size[1] by
                    // size[2], and the larger decode is recycled.
                    if (previewBitmap != null
                            && previewBitmap.getWidth() != size[1]) {
                        Bitmap adjust = Bitmap.createScaledBitmap(
                                previewBitmap, size[1], size[2], true);
                        if (!previewBitmap.isRecycled()) {
                            previewBitmap.recycle();
                        }
                        previewBitmap = adjust;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            textureReady = true;
            // Rotation is pushed to glRenderer here only when it came from the file.
            if (!rotateLocked) {
                applyRotation();
            }
        }
        DebugLog.logInfo("TimeTag", "MediaPin.LoadForPreviewImage end");
    }

    /**
     * Builds the shader pair and an external OES texture for video. The vertex shader flips v to 1
     * - v before multiplying by video_matrix, the SurfaceTexture transform, and keeps depth near
     * zero by scaling z by 0.001.
     */
    void initVideoGL() {
        videoShader = new ShaderProgram("uniform mat4 video_matrix; void main(){\n" +
                "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                "pos.z*=0.001;\n" +
                "float uvx=hlv_texcoord.x;\n" +
                "float uvy=hlv_texcoord.y;\n" +
                "gl_Position=pos;\n" +
                "vec4 uv=vec4(uvx,uvy,0,1);\n" +
                "uv.y=1.0-uv.y;\n" +
                "uv=video_matrix*uv;" +
                "hlf_texcoord=uv.xy;\n" +
                "}\n", "");
        // The fragment shader samples the external texture through samplerExternalOES, which needs
        // the GL_OES_EGL_image_external extension.
        videoShader.setFragmentShader("#version 100\n" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 hlf_texcoord;\n" +
                "uniform samplerExternalOES sTexture1;\n" +
                "uniform mat4 texture_matrix;\n" +
                "void main() {\n" +
                "\tvec4 uv=vec4(hlf_texcoord.xy,0,0);\n" +
                "  gl_FragColor = texture2D(sTexture1, uv.xy);\n" +
                "}\n");

        videoQuad = new Quad(2.0f, 2.0f);
        int[] glTexName = new int[1];
        GLES20.glGenTextures(1, glTexName, 0);
        int _texture = glTexName[0];

        videoRenderer = new FxFrame(_texture);

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, _texture);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        textureReady = true;
        initialized = true;
    }

    /**
     * Called through ShaderRegistry with the GL context current; only video and camera pins create
     * GL objects here.
     */
    @Override
    public void onCreateObject() {
        if (mediaType == FxClipType.Image) {
            // image textures are filled when the decoded bitmap is uploaded
        } else if (mediaType == FxClipType.Video) {
            initVideoGL();
        } else if (mediaType == FxClipType.Camera) {
            initCameraGL();
        } else {
            textureReady = true;
        }
    }

    @Override
    public boolean isObjectCreated() {
        return textureReady;
    }

    /**
     * Uses the same shaders and texture setup as initVideoGL, but for the camera pipeline.
     */
    void initCameraGL() {
        cameraShader = new ShaderProgram("uniform mat4 video_matrix; void main(){\n" +
                "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                "pos.z*=0.001;\n" +
                "float uvx=hlv_texcoord.x;\n" +
                "float uvy=hlv_texcoord.y;\n" +
                "gl_Position=pos;\n" +
                "vec4 uv=vec4(uvx,uvy,0,1);\n" +
                "uv.y=1.0-uv.y;\n" +
                "uv=video_matrix*uv;" +
                "hlf_texcoord=uv.xy;\n" +
                "}\n", "");
        cameraShader.setFragmentShader(
                "#version 100\n" +
                        "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "varying vec2 hlf_texcoord;\n" +
                        "uniform samplerExternalOES sTexture1;\n" +
                        "uniform mat4 texture_matrix;\n" +
                        "void main() {\n" +
                        " vec4 uv=vec4(hlf_texcoord.xy,0,0);\n" +
                        "  gl_FragColor = texture2D(sTexture1, uv.xy);\n" +
                        "}\n");

        cameraQuad = new Quad(2.0f, 2.0f);
        int[] glTexName = new int[1];

        GLES20.glGenTextures(1, glTexName, 0);
        int _texture = glTexName[0];
        cameraRenderer = new FxFrame(_texture);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, _texture);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        textureReady = true;
        initialized = true;
    }

    /**
     * Creates a new external texture and SurfaceTexture for the camera and hands them to
     * CameraActivity. prepareFromMode calls it on every camera frame until the preview has
     * started. Failures are printed and ignored.
     */
    public void initCameraTexture() {

        try {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            int _texture = textures[0];

            cameraRenderer = new FxFrame(_texture);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, _texture);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

            if (cameraTexture != null) {
                cameraTexture.release();
            }
            cameraTexture = new SurfaceTexture(_texture);

            cameraTexture.setOnFrameAvailableListener(this);

            CameraActivity.setPreviewTexture(cameraTexture);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SurfaceTexture delivers this callback on its own thread, so it only sets the flag under
     * frameLock; the GL thread performs updateTexImage.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameLock) {
            frameAvailable = true;
        }
    }

    /**
     * Reports whether the shared player is playing. An IllegalStateException drops the player,
     * reloads it from sourcePath and returns false.
     */
    public boolean isVideoPlaying() {
        boolean isVideoPlaying = false;
        if (videoPlayer != null) {
            try {
                isVideoPlaying = videoPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                videoPlayer = null;
                DebugLog.logInfo("MediaPin", "SET_PLAYER_NULL isVideoPlaying");
                DebugLog.logInfo("MediaPin", "BlackScreen-MediaPin.isVideoPlaying entry player3:" + videoPlayer);
                loadForPreviewVideo();
            }
        }
        return isVideoPlaying;
    }

    private boolean isVideoMute;

    /**
     * Values outside 0 to 1 are ignored entirely. With refresh the player is updated at once;
     * otherwise only the stored volume changes.
     */
    public void setVideoVolume(float videoVolume, boolean refresh) {
        DebugLog.logInfo("MediaPin", "setVideoVolume videoVolume:" + videoVolume + " refresh:" + refresh);
        if (videoVolume >= 0 && videoVolume <= 1) {
            videoVolumeHolder = videoVolume;
            if (refresh && videoPlayer != null) {
                try {
                    DebugLog.logInfo("MediaPin", "player.setVolume-111 videoVolume:" + videoVolume);
                    videoPlayer.setVolume(videoVolume, videoVolume);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * Takes a percentage, so 50 becomes 0.5. Nothing is applied while the pin is muted internally
     * or externally.
     */
    public void setVideoMultiVolume(int video_vol, boolean isNeedResetVideoVolume) {
        float voluem = video_vol * 1.0f / 100;
        DebugLog.logInfo("MediaPin", "muteErrDebug videoVolume:" + video_vol + " isNeedResetVideoVolume:" + isNeedResetVideoVolume);
        boolean needRefresh = false;
        // an unchanged volume is still re-applied on every fifth call
        if (videoVolumeHolder == voluem) {
            videoVolumeNotChangeTimes++;
            // A remainder of 1 refreshes on the 1st, 6th and 11th unchanged call after the shared
            // counter was last reset.
            if (videoVolumeNotChangeTimes % 5 == 1) {
                needRefresh = true;
            }
        } else {
            needRefresh = true;
        }

        DebugLog.logInfo("MediaPin", "muteErrDebug setVideoMultiVolume voluem:" + voluem + " this.videoVolume:" + videoVolumeHolder + " needRefresh:" + needRefresh
                + " isVideoMute:" + isVideoMute + " muteExt:" + muteExt);

        if (!isVideoMute && !muteExt) {
            if (isNeedResetVideoVolume || needRefresh) {
                // The counter restarts only when a different volume is applied.
                if (videoVolumeHolder != voluem) {
                    videoVolumeNotChangeTimes = 0;
                }
                setVideoVolume(voluem, true);
            }
        }
    }

    /**
     * Ignored when there is no player, in which case the external mute flag is not recorded
     * either.
     */
    public void setVideoMuteExt(boolean isMute, boolean isForceSet) {
        DebugLog.logInfo("setVideoVol", "MediaPin.setVideoMuteExt entry player:" + videoPlayer + " mute:" + isMute + " force:" + isForceSet);

        if (videoPlayer != null) {
            muteExt = isMute;
            setVideoMute(isMute, isForceSet);
        }
    }

    /**
     * muteExt overrides any request to unmute. Without isForceSet, only a change from unmuted to
     * muted is applied; unmuting needs isForceSet.
     */
    public void setVideoMute(boolean isMute, boolean isForceSet) {
        DebugLog.logInfo("setVideoVol", "MediaPin.setVideoMute entry player:" + videoPlayer);
        if (videoPlayer != null) {
            DebugLog.logInfo("setVideoVol", "MediaPin.setVideoMute force:" + isForceSet + " muteExt:" + muteExt + " mute:" + isMute + " isVideoMute:" + isVideoMute);

            if (muteExt) {
                isMute = muteExt;
            }

            if (isForceSet || (!isVideoMute && isVideoMute != isMute)) {
                isVideoMute = isMute;

                try {
                    if (isMute) {
                        DebugLog.logInfo("MediaPin", "player.setVolume-333-1 videoVolume:" + 0);
                        videoPlayer.setVolume(0, 0);
                    } else {
                        DebugLog.logInfo("MediaPin", "player.setVolume-333-2 videoVolume:" + videoVolumeHolder);
                        videoPlayer.setVolume(videoVolumeHolder, videoVolumeHolder);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The static wrappers act on the instance returned by getInstance, creating it if needed.
     */
    public static void pauseVideoStatic() {
        DebugLog.logInfo("MediaPin", "BlackScreen-MediaPin.pauseVideoStatic entry ");

        MediaPin.getInstance().pauseVideo();
    }

    public void pauseVideo() {
        DebugLog.logInfo("MediaPin", "BlackScreen-MediaPin.pauseVideo entry player:" + videoPlayer);

        if (videoPlayer != null) {
            try {
                videoPlayer.pause();
            } catch (Exception e0) {
                DebugLog.logInfo("MediaPin", "BlackScreen-MediaPin.pauseVideo entry player2:" + videoPlayer);
                videoPlayer = null;
                DebugLog.logInfo("MediaPin", "SET_PLAYER_NULL pauseVideo");
                e0.printStackTrace();
            }
        }
    }

    /**
     * Returns milliseconds, or 0 when there is no player or the call fails.
     */
    public static int getVideoPosition() {
        int time = 0;

        if (videoPlayer != null) {
            try {
                time = videoPlayer.getCurrentPosition();
            } catch (Exception e0) {
                e0.printStackTrace();
            }
        }

        return time;
    }

    public static void playVideoStaticForce() {
        DebugLog.logInfo("MediaPin", "BlackScreen-MediaPin.playVideoStaticForce entry ");

        MediaPin.getInstance().playVideoForce();
    }


    /**
     * Starts the shared player if it is not already playing, marks it prepared and clears the
     * pending-play flag; with no player it only clears that flag.
     */
    public void playVideoForce() {
        DebugLog.logInfo(null, "TEST_DEBUG playVideoForce entry~ ");
        synchronized (playerLock) {
            DebugLog.logInfo(null, "TEST_DEBUG playVideoForce player:" + videoPlayer);
            if (videoPlayer == null) {
                setPreparePlay(false);
            } else {
                try {
                    if (!videoPlayer.isPlaying()) {
                        DebugLog.logInfo(null, "TEST_DEBUG playVideoForce player.start()");
                        videoPlayer.start();
                    }
                    setPreparePlay(false);
                    isVideoOnPrepared = true;
                } catch (Exception e0) {
                    e0.printStackTrace();
                }
            }
        }
    }

    /**
     * Set by playVideo when playback is requested but not yet started, and cleared by
     * playVideoForce. While it is set, playVideo does nothing further.
     */
    private static boolean isPreparePlay = false;


    public static void setPreparePlay(boolean isPreparePlay) {
        MediaPin.isPreparePlay = isPreparePlay;
    }


    /**
     * Does not start the player. When play is neither pending nor running, it records a pending
     * play, marks the player prepared and tells DisplayConfig that the video is playing.
     */
    public void playVideo() {
        synchronized (playerLock) {
            DebugLog.logInfo("MediaPin", "BlackScreen-MediaPin.playVideo entry player1:" + videoPlayer);
            if (videoPlayer != null) {
                try {
                    boolean isPlaying = videoPlayer.isPlaying();
                    DebugLog.logInfo("MediaPin", "BlackScreen-MediaPin.playVideo entry player2:" + videoPlayer + " isPreparePlay:" + isPreparePlay + " isPlaying:" + isPlaying);
                    if (!isPreparePlay && !isPlaying) {
                        setPreparePlay(true);
                        isVideoOnPrepared = true;
                        DisplayConfig.setVideoPlayState(true);
                    }
                } catch (Exception e0) {
                    DebugLog.logInfo("MediaPin", "BlackScreen-MediaPin.playVideo entry player3:" + videoPlayer);

                    e0.printStackTrace();
                }
            }
        }
    }

    /**
     * Seeks a prepared player to a positive time in milliseconds, but only when that time is more
     * than 50 ms from the current position; at position 1000, a request for 1040 is skipped and
     * 1100 seeks.
     */
    private void seekVideoTo(int p) {
        if (videoPlayer != null && isVideoOnPrepared && p > 0) {
            try {
                DebugLog.logInfo("MediaPin", "prepared: MediaPin.seekVideo2 player2:" + videoPlayer + " seekTime:" + p);
                int time = videoPlayer.getCurrentPosition();
                if (Math.abs(p - time) > 50)
                    videoPlayer.seekTo(p);
            } catch (Exception e0) {
                DebugLog.logInfo("MediaPin", "MediaPin.seekVideo2 player3:" + videoPlayer);

                e0.printStackTrace();
            }
        }
    }

    /**
     * Returns the current position in milliseconds, or 0 without a player or when the call fails.
     */
    private int getVideoTime() {
        int pos = 0;

        if (videoPlayer != null) {
            try {
                pos = videoPlayer.getCurrentPosition();
                DebugLog.logInfo("MediaPin", "MediaPin.getVideoTime player1:" + videoPlayer + " pos:" + pos);

            } catch (Exception e) {
                DebugLog.logInfo("MediaPin", "MediaPin.getVideoTime player2:" + videoPlayer);

                e.printStackTrace();
            }
        }
        return pos;
    }

    public static int getVideoTimeStatic() {
        DebugLog.logInfo("MediaPin", "MediaPin.getVideoTimeStatic entry player:" + videoPlayer);

        return MediaPin.getInstance().getVideoTime();
    }

    public static int getCurPlayingTime() {
        return getVideoTimeStatic();
    }

    public static void seekVideoStatic(int p) {
        DebugLog.logInfo("MediaPin", "seekVideo MediaPin.seekVideoStatic(int) entry player:" + videoPlayer);

        MediaPin.getInstance().seekVideoTo(p);
    }

    /**
     * Stops and releases the shared player under playerLock; if an exception occurs, the reference
     * is still dropped.
     */
    private void stopVideo() {
        synchronized (playerLock) {

            DebugLog.logInfo("MediaPin", "BlackScreen-MediaPin.stopVideo entry player1:" + videoPlayer);
            if (videoPlayer != null) {
                DebugLog.logInfo("MediaPin", "BlackScreen-MediaPin.stopVideo entry player2:" + videoPlayer);
                try {
                    videoPlayer.stop();
                    videoPlayer.release();
                    isVideoOnPrepared = false;
                    videoPlayer = null;
                    DebugLog.logInfo("MediaPin", "SET_PLAYER_NULL stopVideo---1");
                } catch (Exception e0) {
                    DebugLog.logInfo("MediaPin", "BlackScreen-MediaPin.stopVideo entry player2:" + videoPlayer);
                    e0.printStackTrace();

                    videoPlayer = null;
                    DebugLog.logInfo("MediaPin", "SET_PLAYER_NULL stopVideo---2");
                }
            }
        }
    }

    public static void stopVideoStatic() {
        DebugLog.logInfo("MediaPin", "BlackScreen-MediaPin.stopVideoStatic entry player1:" + videoPlayer);

        MediaPin.getInstance().stopVideo();
    }

    /**
     * Handles only the first callback after a load, while isVideoOnPrepared is false. If the
     * player is not yet playing, it is force-muted and DisplayConfig is told that playback is
     * stopped.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        DebugLog.logInfo("MediaPin", "seekVideo BlackScreen-MediaPin.onPrepared isVideoOnPrepared:" + isVideoOnPrepared + " entry player1:" + videoPlayer);
        DebugLog.logInfo(null, "TEST_DEBUG onPrepared isVideoOnPrepared:" + isVideoOnPrepared);

        try {
            if (!isVideoOnPrepared) {
                isVideoOnPrepared = true;
                DebugLog.logInfo(null, "TEST_DEBUG onPrepared player:" + videoPlayer);
                if (videoPlayer != null && !videoPlayer.isPlaying()) {

                    DebugLog.logInfo(null, "TEST_DEBUG onPrepared 111");
                    DebugLog.logInfo("MediaPin", "seekVideo BlackScreen-MediaPin.onPrepared entry player2:" + videoPlayer);
                    setVideoMute(true, true);
                    DisplayConfig.setVideoPlayState(false);
                } else
                    DebugLog.logInfo(null, "TEST_DEBUG onPrepared 222");
            }
        } catch (Exception e0) {
            e0.printStackTrace();
        }
    }

    /**
     * Only logs the info code, and returning false leaves it unhandled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        String type = null;
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                type = "MEDIA_INFO_BAD_INTERLEAVING";
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                type = "MEDIA_INFO_BUFFERING_END";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                type = "MEDIA_INFO_BUFFERING_START";
                break;

            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                type = "MEDIA_INFO_METADATA_UPDATE";
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                type = "MEDIA_INFO_NOT_SEEKABLE";
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                type = "MEDIA_INFO_SUBTITLE_TIMED_OUT";
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                type = "MEDIA_INFO_UNKNOWN";
                break;
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                type = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                type = "MEDIA_INFO_VIDEO_RENDERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                type = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                break;
        }

        DebugLog.logInfo("MediaPin", "MediaPin.onInfo entry player:" + videoPlayer + " mp:" + mp + " info:" + type);
        return false;
    }

    /**
     * A dead media server resets the player, and every error clears the prepared flag. Returning
     * true marks the error handled, so MediaPlayer does not follow it with onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String type = null;
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_IO:
                type = "MEDIA_ERROR_IO";
                break;

            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                type = "MEDIA_ERROR_MALFORMED";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                type = "MEDIA_ERROR_SERVER_DIED";
                mp.reset();
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                type = "MEDIA_ERROR_TIMED_OUT";
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                type = "MEDIA_ERROR_UNKNOWN";
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                type = "MEDIA_ERROR_UNSUPPORTED";
                break;
        }
        DebugLog.logInfo("MediaPin", "MediaPin.onError entry player:" + videoPlayer + " mp:" + mp + " err:" + type);

        isVideoOnPrepared = false;
        return true;
    }

    /**
     * The end of playback releases the shared player. prepareFromMode recreates it the next time
     * it reaches the frame-update branch with no player.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        DebugLog.logInfo("MediaPin", "BlackScreen-MediaPin.onCompletion entry player:" + videoPlayer + " mp:" + player);
        isVideoOnPrepared = false;
        stopVideo();

    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        DisplayConfig.onVideoSeekComplete(player);
    }

    public void clearScreen() {
        // FxConfig.backgroundCode selects the clear color. 1 is white and 2 or 3 are black. From 4 on,
        // the value indexes the app background list at backgroundCode-4, whose x is the colour
        // resource.
        if (FxConfig.backgroundCode == 1) {
            GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        } else if (FxConfig.backgroundCode == 2) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        } else if (FxConfig.backgroundCode == 3) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        } else {
            // Any code other than 1, 2 or 3 reads the list at backgroundCode - 4, so the list must
            // hold that index; code 5, for example, uses entry 1.
            TransformParams colorItem = VideoEditorApplication.getInstance().getBackgroundList()
                    .get(FxConfig.backgroundCode - 4);
            int color = VideoEditorApplication.getInstance().getResources().getColor(colorItem.x);
            GLES20.glClearColor(android.graphics.Color.red(color) / 255.0f, android.graphics.Color.green(color) / 255.0f,
                    android.graphics.Color.blue(color) / 255.0f, 1.0f);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Frees glRenderer's render targets, and does nothing before setGlRenderer has been called.
     */
    public void releaseGl() {
        if (glRenderer != null) {
            glRenderer.releaseTargets();
        }
    }
}
