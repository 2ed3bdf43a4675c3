/*
 * Renders a VideoTrack against a playback clock, either to the on-screen view (Preview) or at a
 * fixed output size for export (Output). onSurfaceCreated adjusts global FxConfig values from GPU
 * and device strings and creates the final shader. onSurfaceChanged records the view size.
 * onDrawFrame advances currentTime while playing, sizes the track buffer and viewport for the
 * mode, brackets drawing with the RenderCallback and draws the track output through drawQuad. In
 * Output mode a wide landscape frame may be drawn rotated 90 degrees and, during background
 * export, captured by the FrameEncoder. Mode, rotation and readiness flags are static and shared.
 */
package hl.productor.fxlib;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorActivity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;

import hl.productor.animation.Texture;
import hl.productor.player.DisplayConfig;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FxRenderer implements GLSurfaceView.Renderer {

	public final String tag = "FxRender";
	/**
	 * Playback position in seconds; it moves only in onDrawFrame while not paused, and is handed
	 * to the callback and the track on each frame.
	 */
	float currentTime = 0f;
	boolean paused = true;
	/**
	 * Wall-clock millis of the previous frame; -1 means no frame has run yet, so the first frame's
	 * delta is zero.
	 */
	long lastFrameTime = -1;
	
	FxEmpty clip = null;
	VideoTrack videoTrack = null;
	/**
	 * Preview divisor for the buffer and viewport size, reloaded from FxConfig.getCacheLevel() on
	 * each Preview frame.
	 */
	int scale = 1;
	Bitmap snapshot = null;
	int viewWidth = 0;
	int viewHeight = 0;
	int outWidth = 0;
	int outHeight = 0;

	/**
	 * Width over height of the current target, recomputed in both modes during onDrawFrame.
	 */
	public static float aspectRatio = 1.0f;
	
	boolean initialized = false;
	/**
	 * Read once when the renderer is constructed, so later changes to FxConfig.exportPending do
	 * not reach this instance.
	 */
	boolean skipClear = FxConfig.exportPending;

	String vertexSource = "uniform float scale_width;"
			+ "uniform float scale_height;"
			+ "void main(){\n"
			+ "vec4 pos=vec4(hlv_position.xyz,1);\n"
			+ "pos.z*=0.001;\n"
			+ "gl_Position=pos;\n"
			+ "float uvx=hlv_texcoord.x*scale_width;"
			+ "float uvy=hlv_texcoord.y*scale_height;"
			+ "hlf_texcoord=vec2(uvx,uvy);\n"
			+ "}\n";

	ShaderProgram shader = null;

	/**
	 * Output frames without fast mode draw flippedQuad; all other frames draw this quad.
	 */
	Quad quad = new Quad(2, 2);
	Quad flippedQuad = new Quad(2, 2, true);

	RenderCallback render_process = null;

	FrameEncoder encoder = new FrameEncoder();
	public void setCurrentTime(float currentTime) {
		this.currentTime = currentTime;
	}

	public float getCurrentTime() {
		return currentTime;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		// Restarting the clock reference here keeps the time spent paused out of the next frame's
		// delta.
		lastFrameTime = System.currentTimeMillis();
		paused = false;
	}

	public void reset() {
		paused = true;
		currentTime = 0;
	}

	public boolean isPlaying() {
		return !paused;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setVideoTrack(VideoTrack track) {
		videoTrack = track;
	}

	/**
	 * Stores the size that Output frames use for the track buffer and the viewport.
	 */
	public void setOutputSize(int width, int height) {
		outWidth = width;
		outHeight = height;
		
		if (videoTrack != null) {
			videoTrack.setBufferSize(viewWidth, viewHeight);
		}

	}

	public int getOutWidth() {
		return outWidth;
	}

	public int getOutHeight() {
		return outHeight;
	}


	public static RenderMode renderMode = RenderMode.Preview;

	public static Boolean outputRotate = false;
	public static Boolean outputReady = false;
	public static boolean bkExporting = false;

	public RenderMode getRenderMode() {
		return renderMode;
	}

	/**
	 * True only in Output mode after onDrawFrame has prepared an Output frame; each Preview frame
	 * sets outputReady back to false.
	 */
	public static boolean isOutputRenderMode() {
		if(renderMode == RenderMode.Output && outputReady) {
			DebugLog.logInfo("","renderModeIsOuputOrNot = " + true);
			return true;
		}else {
			DebugLog.logInfo("","renderModeIsOuputOrNot = " + false);
			return false;
		}
	}

	public static void setRenderMode(RenderMode mode) {
		renderMode = mode;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		if (render_process != null) {
			render_process.onCreate();
		}

		GLState.init();

		// These strings select per-GPU changes to global FxConfig values; if either is null, only
		// an error is logged and none of the GPU-based changes are made.
		GLState.gpuRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
		GLState.gpuVendor = GLES20.glGetString(GLES20.GL_VENDOR);
		if (GLState.gpuRenderer == null || GLState.gpuVendor == null) {
			DebugLog.logError(tag, " get gpuRenderer and gpuVendor info error ");
		} else {
			// FxConfig.exporting is assigned on every surface creation with readable strings: true
			// for this one hardware and GPU combination, false for all others.
			if (DeviceInfo.getBrandHardware().trim().equalsIgnoreCase("XIAOMIMT6582") && GLState.gpuRenderer.trim()
					.equalsIgnoreCase("Mali-400 MP") && GLState.gpuVendor.trim()
					.equalsIgnoreCase("ARM")) {
				FxConfig.exporting = true;
			} else {
				FxConfig.exporting = false;
			}
			DebugLog.logInfo(tag, "GL_RENDERER = " + GLState.gpuRenderer);
			DebugLog.logInfo(tag, "GL_VENDOR = " + GLState.gpuVendor);
			if (GLState.gpuVendor.equalsIgnoreCase("Broadcom") 
					&& GLState.gpuRenderer.equalsIgnoreCase("VideoCore IV HW")) {
				FxConfig.qualityLevel = 1;
				DebugLog.logInfo(tag, "Broadcom Chip, set FxConfig.DEFAULT_PREVIEW_SCALE_VIDEO to 1");
				FxConfig.lowHeight = 480;
				FxConfig.lowShortSide = 480;
				DebugLog.logInfo(tag, "Broadcom Chip, set FxConfig.NOSQUARE_MIN_OUTPUT_VIDEO_WIDTH_OR_HEIGHT to 480");
				FxConfig.enableRotate = false;
				FxConfig.useGpu = false;
			}  else if (GLState.gpuVendor.equalsIgnoreCase("Imagination Technologies") 
					&& GLState.gpuRenderer.equalsIgnoreCase("PowerVR SGX 531")) {
				FxConfig.longSide720 = 640;
				FxConfig.shortSide720 = 640;
				DebugLog.logInfo(tag, "Max output video size decrease to "
						+ FxConfig.longSide720 + "x" + FxConfig.shortSide720);
				FxConfig.loopPlayback = true;
			} 
			
			if (GLState.gpuRenderer.equalsIgnoreCase("Adreno (TM) 203")) {
				DebugLog.logInfo(tag, "Adreno (TM) 203 do not support advance profile encoding");
				FxConfig.dirty = false;
				FxConfig.frameSkip = 0;
			} else if (GLState.gpuRenderer.equalsIgnoreCase("Adreno (TM) 420") || GLState.gpuRenderer.equalsIgnoreCase("Mali-T760")) {
				DebugLog.logInfo(tag, "Qualicomm 805  Adreno (TM) 420 and  Mali-T760 can not support UHD decoding and HD encoding");
				FxConfig.autoPlay = false;
			} 
		}
		
		// The device-name checks run even when the GPU strings were unreadable, and only the first
		// matching branch applies.
		String model = DeviceInfo.getBrandHardware();
		if (model.equalsIgnoreCase("Huaweihi6620oem")) {
			FxConfig.useFastMode = false;
		} else if (model.equalsIgnoreCase("Xiaomileadcoreinnopower")) {
			FxConfig.useFastMode = false;
		} else if (DeviceInfo.isSpecialOS("yunos")) {
			FxConfig.useFastMode = false;
			FxConfig.flipHorizontal = false;
		}
		
		if (!FxConfig.lockAspect) {
			FxFrame.checkReadFormat();
			
			// -1 means no stored result, so the upload format is probed once with a temporary
			// FxFrame and the answer is saved; later launches read the stored value and skip the
			// probe.
			int result = VideoEditorPrefs.getVideoDecRgb24OrRgb565Check(VideoEditorApplication.getInstance(), -1);
			if(result == -1) {
				FxFrame fxframe = new FxFrame();
				fxframe.onCreateObject();
				GLState.videoDecFmtIsRGB24OrNot = fxframe.checkUploadFormat();
				VideoEditorPrefs.setVideoDecRgb24OrRgb565Check(VideoEditorApplication.getInstance(), GLState.videoDecFmtIsRGB24OrNot);
			} else {
					GLState.videoDecFmtIsRGB24OrNot = result;
			}
		}

		// Constructing the program registers it, and the buildPending call at the end of this
		// method compiles it while this context is current, before any frame uses it.
		shader = new ShaderProgram();
		GLES20.glClearColor(FxFrame.clearRed, FxFrame.clearGreen, FxFrame.clearBlue,
				1f);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		// The blend function only matters where GL_BLEND is enabled, which this method does not
		// do.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        ShaderRegistry.buildPending();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// Output mode keeps its size from setOutputSize, so surface size changes are ignored
		// there.
		if(renderMode == RenderMode.Preview) {
			viewWidth = width;
			viewHeight = height;
			
			GLES20.glViewport(0,0,viewWidth, viewHeight);

			GLState.updateViewport();
			if (videoTrack != null) {
				videoTrack.setBufferSize(viewWidth, viewHeight);
			}
		}

	}

	private boolean shouldRotateOutput() {
		// Example: output 1920x1080 with a screen width of 1080 gives 1.78, and 1920 > 1080, so
		// the frame rotates unless fast mode is on. With outHeight 0, the float division gives
		// infinity instead of throwing.
		aspectRatio = (float)outWidth / outHeight;
		DebugLog.logInfo("JNIMsg", "screenWidth = " + EditorActivity.screenWidth +
				"outWidth = " + outWidth + "outHeight = " + outHeight);
		if(aspectRatio > 1.0f && outWidth > EditorActivity.screenWidth &&
				!FxConfig.useFastMode) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void onDrawFrame(GL10 gl) {

		Texture.releaseAll();

		// Paired with endOutputFrame at the end of the frame under the same three conditions.
		if(renderMode == RenderMode.Output && FxConfig.useFastMode && !DisplayConfig.outputFrameManaged) {
			GLState.beginOutputFrame();
		}
		// Builds any shader registered since the previous build, so code that creates programs
		// only has to register them.
		ShaderRegistry.buildPending();

		if(renderMode == RenderMode.Output) {
			// Decided once per Output frame before anything is drawn; the viewport swap and
			// drawQuad both read it.
			outputRotate = shouldRotateOutput();
			DebugLog.logInfo("", "outputRotateOrNot = " + outputRotate);
		}

        if(lastFrameTime == -1) {
            lastFrameTime = System.currentTimeMillis();
        }

		// elapsed time since the last frame, capped at 0.16 s
		float dt = (System.currentTimeMillis() - lastFrameTime) / 1000.f;
		// Example: a 500 ms stall advances currentTime by only 0.16 s.
		if (dt > 0.16f) dt = 0.16f;

		if (!paused) {
			currentTime += dt;
		}

        lastFrameTime = System.currentTimeMillis();
		// t0 marks the start of the render work and is later reused to hold its duration.
		long t0=System.currentTimeMillis();

		// clear background
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
				| GLES20.GL_DEPTH_BUFFER_BIT);
		if(renderMode == RenderMode.Preview) {
			outputReady = false;
			// Example: a 1080x1920 view with scale 2 renders into a 540x960 buffer and viewport.
			scale = FxConfig.getCacheLevel();

			if(viewHeight == 0) {
				aspectRatio = 1;
			}else {
				aspectRatio = (float)viewWidth / viewHeight;
			}
			videoTrack.setBufferSize(viewWidth / scale, viewHeight / scale);
			GLES20.glViewport(0, 0, viewWidth / scale,  viewHeight / scale);
			GLState.updateViewport();
		}

		if(renderMode == RenderMode.Output) {
			videoTrack.setBufferSize(outWidth, outHeight);
			GLES20.glViewport(0, 0, outWidth, outHeight);
			GLState.updateViewport();
			// Marks the Output state as prepared for this frame, which isOutputRenderMode reports.
			outputReady = true;
			DebugLog.logInfo("FxRender","FxRender.onDrawFrame before beginRender glViewport" +
					" outWidth =" + outWidth + " outHeight = " + outHeight);
		}

		DebugLog.logInfo("FxRender","FxRender.onDrawFrame render_process is " + render_process);
		if (render_process != null) {
			// beginRender always gets the clock before drawing, but endRender runs only when the
			// track actually draws this frame.
			render_process.beginRender(currentTime);
		}

		DebugLog.logInfo("FxRender","FxRender.onDrawFrame BeginRender finished~");

		// draw video
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if(renderMode == RenderMode.Output && outputReady == false) {
			DebugLog.logInfo("FxRender","wait output state to be synced" + "current_time =" + currentTime);
		} else {
			if (videoTrack != null) {
				// The track draws only inside the half-open range from minStartTime to maxEndTime;
				// outside it, the frame stays cleared.
				if (videoTrack.minStartTime <= currentTime && videoTrack.maxEndTime > currentTime) {
					videoTrack.drawFrame(currentTime);

					if (renderMode == RenderMode.Output) {
						DebugLog.logInfo(null,"FxRender.bkExporting:" + bkExporting);
						// When rotating, the encoder frame and the viewport take swapped
						// dimensions, and the shader's 90-degree texcoord mapping fills them.
						if (outputRotate) {
							if (bkExporting && !FxConfig.useFastMode) {
								encoder.setFrameSize(outHeight, outWidth);
								encoder.setFlip(false);
							}
							GLES20.glViewport(0, 0, outHeight, outWidth);
							DebugLog.logInfo("FxRender","ondrawFrame after beginRender glViewport" +
									" outWidth =" + outHeight + "outHeight = " + outWidth);
						} else {
							if (bkExporting && !FxConfig.useFastMode) {
								encoder.setFrameSize(outWidth, outHeight);
								encoder.setFlip(false);
							}
							GLES20.glViewport(0, 0, outWidth, outHeight);
							DebugLog.logInfo("FxRender","ondrawFrame after beginRender glViewport" +
									" outWidth =" + outWidth + "outHeight = " + outHeight);
						}
						GLState.updateViewport();
					} else {
						GLES20.glViewport(0, 0, viewWidth, viewHeight);
						GLState.updateViewport();
					}

                    // glFinish waits for the GPU only in Preview; Output frames skip the wait.
                    if(renderMode != RenderMode.Output) {
                        GLES20.glFinish();
                    }

					drawQuad();
					if (render_process != null) {
						render_process.endRender(currentTime);
					}
			    	// Capture happens only during background export, after drawQuad and the
			    	// callback's endRender have run.
			    	if (renderMode == RenderMode.Output && bkExporting) {
			    		encoder.captureFrame();
			    	}

				}
				// Restores the unrotated output viewport after a rotated draw, so later work on
				// the frame sees outWidth x outHeight.
				if (renderMode == RenderMode.Output && outputRotate) {
					GLES20.glViewport(0, 0, outWidth, outHeight);
					GLState.updateViewport();
				}
			}
			if (!FxConfig.lockAspect && !FxConfig.useFastMode && !skipClear && renderMode == RenderMode.Output) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			}
			t0 = System.currentTimeMillis() - t0;
			// Only frames whose render work took more than 50 ms are logged.
			if (t0 > 50) {
				DebugLog.logInfo(tag, String.format("FxRender dt=%d", t0));
			}
			if(renderMode == RenderMode.Output && FxConfig.useFastMode && !DisplayConfig.outputFrameManaged) {
				GLState.endOutputFrame();
			}
		}
	}

	/**
	 * Samples the track output through texture unit 0, sets the rotate uniform only after apply
	 * has made the program current, and unbinds the program when done.
	 */
	public void drawQuad() {
		shader.apply();
		shader.bindTexture(0, videoTrack.getOutput());
		if (renderMode == RenderMode.Output) {
			DebugLog.logInfo("","renderFramePanel outputRotateOrNot = " + outputRotate);
			if (outputRotate) {
				DebugLog.logInfo("","shader set rotate 90");
				shader.setUniform("rotate", 90.0f);
			} else {
				shader.setUniform("rotate", 0.0f);
			}
			if (FxConfig.useFastMode) {
				quad.draw();
			} else {
				flippedQuad.draw();
			}
		} else {
			shader.setUniform("rotate", 0.0f);
			quad.draw();
		}
		shader.unbind();
	}

	/**
	 * The callback brackets each frame's draw and also receives onCreate when the surface is
	 * created.
	 */
	public void setRenderCallback(RenderCallback render_process) {
		this.render_process = render_process;
	}

}
