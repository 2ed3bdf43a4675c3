/*
 * Keeps one GL texture and renders bitmaps, raw pixel buffers or external video frames into a pair
 * of render targets, fitted to the viewport with rotation and an optional horizontal mirror. When
 * GPU mode is on and the clip is narrower than the viewport (the letterboxed flag from
 * updateAspect), a scaled copy is first drawn into targets[0], softened by four ping-pong blur
 * passes, and the foreground is then drawn over it in the same target. Static state is shared by
 * all instances: the readback format, chosen by timing glReadPixels and kept in SharedPreferences;
 * shader programs built lazily by the default constructor; and a stack of FrameEncoders that
 * initTargets reuses and releaseTargets refills. A texture must exist before most update calls,
 * because only updateFromBitmap creates one itself. Once targets exist, getTextureId returns the
 * composed target texture instead of the source texture.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.TraceUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Stack;

public class FxFrame implements Drawable2 {

	/**
	 * Format and type passed to glReadPixels by readPixels. They start as RGB565 and are replaced
	 * by loadFormatPrefs or by the timing in checkReadFormat.
	 */
	public static int readFormat = GLES20.GL_RGB;
	public static int readType = GLES20.GL_UNSIGNED_SHORT_5_6_5;
	/**
	 * Bytes-per-pixel selector used by ReallocBuffer: 1 means 2 bytes, 2 means 4 bytes, 3 means 3
	 * bytes, and any other value falls back to 2. checkReadFormat only ever sets 1 or 2.
	 */
	public static int pixelFormat = 1;
	public static int spareCounter = 0;
	/**
	 * Programs shared by every instance. The default constructor builds them on first use, and
	 * releasePrograms nulls them so that the next constructor builds fresh ones.
	 */
	static ShaderProgram textureProgram = null;
	static ShaderProgram baseProgram = null;
	static ShaderProgram videoProgram = null;
	static ShaderProgram scaleProgram = null;
	static ShaderProgram videoScaleProgram = null;
	/**
	 * Encoders handed back by releaseTargets and popped by initTargets, so a pair released by one
	 * FxFrame can be reused by another.
	 */
	public static Stack<FrameEncoder> pool = new Stack<FrameEncoder>();
	/**
	 * Clear color used only by checkReadFormat before it times its reads.
	 */
	static float clearRed = 0;
	static float clearGreen = 0;
	static float clearBlue = 0;

	/**
	 * Returns true only when an earlier saveFormatPrefs stored a result. Only in that case are the
	 * three statics overwritten; on false they keep whatever values they already hold.
	 */
	public static boolean loadFormatPrefs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("openglcheck",
				Context.MODE_PRIVATE);
		boolean check_flag = prefs.getBoolean("check_flag", false);
		if (check_flag) {
			readFormat = prefs.getInt("check_read_format", GLES20.GL_RGB);
			readType = prefs.getInt("check_read_type",
					GLES20.GL_UNSIGNED_SHORT_5_6_5);
			pixelFormat = prefs.getInt("check_pixel_format", 1);
		}
		return check_flag;
	}

	/**
	 * Stores the chosen readback format together with check_flag = true, so later loadFormatPrefs
	 * calls return true and checkReadFormat skips its timing.
	 */
	public static void saveFormatPrefs(Context context, int read_format,
			int read_type, int pixel_format) {
		SharedPreferences prefs = context.getSharedPreferences("openglcheck",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("check_flag", true);
		edit.putInt("check_read_format", read_format);
		edit.putInt("check_read_type", read_type);
		edit.putInt("check_pixel_format", pixel_format);
		// commit writes synchronously and blocks until the preferences are written.
		edit.commit();
	}

	// Times RGB888 against RGB565 texture uploads on large screens.
	public int checkUploadFormat() {
		// Returns 1 (prefer RGB888 uploads) or 0. The texture bound is textureId, so that texture
		// must exist, and its contents are replaced by a 256x256 image.
		int ret = 0;
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		ByteBuffer bb = ByteBuffer.allocateDirect(256 * 256 * 4).order(
				ByteOrder.nativeOrder());
		int screenWidth = VideoEditorApplication.screenWidth;
		int screenHeight = VideoEditorApplication.screenHeight;
		DebugLog.logInfo("", "screenWidth = " + screenWidth
				+ "screenHeight = " + screenHeight);

		// Screens under 1280x720 pixels skip the timing and get 0.
		if (screenWidth * screenHeight < (1280 * 720)) {
			ret = 0;
		} else {
			ret = 0;
			long time1;
			long time;
			bb.position(0);
			time = System.currentTimeMillis();
			// Sixteen uploads of 256x256 make the millisecond timer readable. The 256*256*4 buffer
			// is large enough for 3-byte RGB888 rows as well as 2-byte RGB565 rows.
			for (int i = 0; i < 16; i++) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB,
						256, 256, 0, GLES20.GL_RGB,
						GLES20.GL_UNSIGNED_BYTE, bb);
			}
			time1 = System.currentTimeMillis() - time;
			DebugLog.logInfo("FxFrame", "RGB888_MODE glTexImage2D time = "
					+ time1);
			// A GL error sets the time to 1000000 so that format loses the ratio test. If both
			// loops fail, the ratio is about 1 and the result is 1.
			int glError = GLES20.glGetError();
			if (glError != GLES20.GL_NO_ERROR) {
				time1 = 1000000;
			} else {
				DebugLog.logInfo("FxFrame", "glTexImage2D Modify to:RGB888 okay");
			}

			bb.position(0);
			time = System.currentTimeMillis();
			for (int i = 0; i < 16; i++) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB,
						256, 256, 0, GLES20.GL_RGB,
						GLES20.GL_UNSIGNED_SHORT_5_6_5, bb);
			}
			time = System.currentTimeMillis() - time;
			DebugLog.logInfo("FxFrame", "RGB565_MODE glTexImage2D time = "
					+ time);
			glError = GLES20.glGetError();
			if (glError != GLES20.GL_NO_ERROR) {
				time = 1000000;
			} else {
				DebugLog.logInfo("FxFrame", "glTexImage2D Modify to:RGB565 okay");
			}
			float ratio;
			// The 1e-4 term keeps the division finite when the RGB565 loop finishes within the
			// same millisecond.
			ratio = (float) time1 / ((float) time + 1e-4f);
			DebugLog.logInfo("FxFrame", "glTexImage2D start888:start565 ratio = "
					+ ratio);
			String str = "rgb888:rgb565 ratio = " + ratio;

			// Example: 888 takes 24 ms and 565 takes 10 ms, so the ratio is 2.4 and the result is
			// 1. If 888 takes 40 ms the ratio is 4, so the result is 0 unless 888 took under 10
			// ms.
			if (ratio < 3 || time1 < 10) {
				ret = 1;
			}
		}
		return ret;

	}

	/**
	 * Must run on a thread with a current GL context and a readable framebuffer. A stored result
	 * is reused; otherwise reads in the two formats are timed, the faster error-free one is kept,
	 * and it is saved.
	 */
	public static void checkReadFormat() {

		TraceUtil.log("FxFrame CheckFormat before:");
		if (!loadFormatPrefs(VideoEditorApplication.getInstance().getApplicationContext())) {
			GLES20.glClearColor(clearRed, clearGreen, clearBlue, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			ByteBuffer bb = ByteBuffer.allocateDirect(256 * 256 * 4).order(
					ByteOrder.nativeOrder());
			// Starting bar of 10000 ms. If the RGB565 reads fail, RGBA only has to finish under 10
			// s and be error-free to be chosen.
			long time = 10000;
			bb.position(0);
			long start = System.currentTimeMillis();
			int i;
			// Ten 256x256 reads from the framebuffer origin into bb. The 4-byte-per-pixel buffer
			// fits both formats.
			for (i = 0; i < 10; ++i)
				GLES20.glReadPixels(0, 0, 256, 256, GLES20.GL_RGB,
						GLES20.GL_UNSIGNED_SHORT_5_6_5, bb);

			long time1 = System.currentTimeMillis() - start;
			// glGetError reports any recorded flag, so an error left by an earlier GL call also
			// counts as a failure of this read.
			int glError = GLES20.glGetError();
			// RGB565 is accepted when it is error-free and under 10 s, and its time becomes the
			// bar for RGBA.
			if (time1 < 10000 && glError == GLES20.GL_NO_ERROR) {
				readFormat = GLES20.GL_RGB;
				readType = GLES20.GL_UNSIGNED_SHORT_5_6_5;
				pixelFormat = 1;
				DebugLog.logInfo("FxFrame", "Modify to:RGB565");
				time = time1;
			}

			bb.position(0);
			start = System.currentTimeMillis();
			for (i = 0; i < 10; ++i)
				GLES20.glReadPixels(0, 0, 256, 256, GLES20.GL_RGBA,
						GLES20.GL_UNSIGNED_BYTE, bb);

			long time2 = System.currentTimeMillis() - start;
			glError = GLES20.glGetError();
			// RGBA replaces RGB565 only when it is strictly faster. Example: 565 takes 30 ms and
			// RGBA takes 20 ms, so pixelFormat becomes 2. If neither is accepted, the statics keep
			// their prior values, and those values are saved.
			if (time2 < time && glError == GLES20.GL_NO_ERROR) {
				readFormat = GLES20.GL_RGBA;
				readType = GLES20.GL_UNSIGNED_BYTE;
				pixelFormat = 2;
				DebugLog.logInfo("FxFrame", "Modify to:RGBA8888");
			}
			saveFormatPrefs(
					VideoEditorApplication.getInstance().getApplicationContext(),
					readFormat, readType, pixelFormat);
		}
		TraceUtil.log("FxFrame CheckFormat after:");
	}

	/**
	 * Does not create a texture; textureId stays -1 until onCreateObject or updateFromBitmap runs.
	 * This constructor is the only place that builds the shared texture, video, scale and
	 * video-scale programs. Frames made with the texture-id constructor therefore rely on one of
	 * these having been constructed first.
	 */
	public FxFrame() {
		width = 0;
		height = 0;
		if (FxConfig.hasWatermark) {
			width = 128;
			height = 128;
			// ReallocBuffer reads width, height and pixelFormat, so the 128x128 size is set first.
			// With pixelFormat 1 this gives 128*128*2+128 = 32896 bytes.
			ReallocBuffer();
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
			}
			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
		}
		ShaderRegistry.register(this);
		if (textureProgram == null) {
			// The program is static, so only the first instance's vertexSource and fragmentSource
			// are compiled into it.
			textureProgram = new ShaderProgram(vertexSource, fragmentSource);
		}
		currentProgram = textureProgram;
		if (videoProgram == null) {
			// Empty fragment source for now; setFragmentShader below supplies the external-texture
			// shader.
			String frag = "";
			// Video vertex shader. It mirrors u when flipH is 1 and transforms texture coordinates
			// by video_matrix. It scales the quad by matrix_4_scale and by aspect_width/height,
			// rotates by rot radians, divides by hl_target_size and multiplies by bound_scale. In
			// the isBackgnd branch the unscaled quad is only rotated, and y is divided by
			// (aspect_width/aspect_height)*bound_scale.
			String vert = "uniform mat4 matrix_4_scale;\n"
					+ "uniform int flipH;\n"
					+ "uniform mat4 video_matrix; uniform int isBackgnd;\n"
					+ "uniform float aspect_width;\n"
					+ "uniform float aspect_height;\n"
					+ "uniform float rot;\n"
					+ "uniform float bound_scale;\n"
					+ "vec2 rotate(vec2 pos,float r){\n"
					+ "vec2 tuv=vec2(0,0);\n"
					+ "float cs=cos(r);\n"
					+ "float si=sin(r);\n"
					+ "tuv.x=pos.x*cs-pos.y*si;\n"
					+ "tuv.y=pos.x*si+pos.y*cs;\n"
					+ "return tuv;\n"
					+ "}\n"
					+ "void main(){\n"
					+ "float uvx=hlv_texcoord.x;\n"
					+ "float uvy=hlv_texcoord.y;\n"
					+ "if(flipH==1)uvx=1.0-uvx;\n"
					+ "vec4 uv=vec4(uvx,uvy,0,1);\n"
					+ "uv=video_matrix*uv;hlf_texcoord=uv.xy;\n"
					+ "vec4 pos=vec4(hlv_position.xyz,1);\n"
					+ "pos = matrix_4_scale * pos;\n"
					+ "pos.x*=aspect_width;\n"
					+ "pos.y*=aspect_height;\n"
					+ "vec2 rxy=rotate(pos.xy,rot);\n"
					+ "rxy.x/=hl_target_size.x;\n"
					+ "rxy.y/=hl_target_size.y;\n"
					+ "rxy*=bound_scale;\n"
					+ "if(isBackgnd!=0){\n"
					+ "pos=vec4(hlv_position.xyz,1);\n"
					+ "rxy=rotate(pos.xy,rot);\n"
					+ "float tmpF=aspect_width/aspect_height;\n"
					+ "rxy.y/=(tmpF*bound_scale);\n" + "}\n"
					+ "gl_Position=vec4(rxy.x,rxy.y,pos.z,1);\n"
					+ "}\n";

			videoProgram = new ShaderProgram(vert, frag);
		}
		// Samples a samplerExternalOES, which requires GL_OES_EGL_image_external. RGB is
		// multiplied by brightness whenever it differs from 1.0, and alpha is left as sampled.
		String video_frag = "#version 100\n"
				+ "#extension GL_OES_EGL_image_external : require\n"
				+ "precision mediump float;\n"
				+ "varying vec2 hlf_texcoord;\n"
				+ "uniform samplerExternalOES sTexture1;\n"
				+ "uniform mat4 texture_matrix;\n"
				+ "uniform float brightness;\n"
				+ "void main() {\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 texColor = vec4(0.0, 0.0, 0.0, 1.0);\n"
				+ "texColor=texture2D(sTexture1, uv);\n"
				+ "if(brightness != 1.0){\n"
				+ "texColor.rgb=texColor.rgb*brightness;\n" + "}\n"
				+ "gl_FragColor=texColor;\n" + "}\n";
		// Runs on every construction, so the shared videoProgram's fragment shader is set again
		// even when the program already existed.
		videoProgram.setFragmentShader(video_frag);
		initScaleProgram();
		initVideoScaleProgram();
	}

	/**
	 * Wraps an existing texture id, marking it owned and ready. It builds only baseProgram
	 * (vertexSource with an empty fragment), so the video and scale programs must come from an
	 * earlier default construction.
	 */
	public FxFrame(int textureId) {
		width = 0;
		height = 0;
		this.ownsTexture = true;
		this.textureId = textureId;
		this.textureReady = true;
		if (baseProgram == null) {
			baseProgram = new ShaderProgram(vertexSource, "");
		}
		currentProgram = baseProgram;
	}

	private final float scaleLimit = 3;

	/**
	 * Builds the program used for both the background and foreground passes of updateFromSubBitmap
	 * and updateFromSubBuffer. The vertex stage multiplies xy by scale, shrinks z by 0.001 before
	 * applying matrix, and passes texture coordinates through. The fragment stage samples
	 * hl_images[0] and scales RGB by brightness.
	 */
	private void initScaleProgram() {
		if (scaleProgram == null) {
			String vert = "uniform float scale;\n"
					+ "uniform mat4 matrix;\n"
					+ "void main(){\n"
					+ "vec4 pos=vec4(hlv_position.xyz,1);\n"
					+ "pos.xy = scale * pos.xy;\n"
					+ "pos.z*=0.001;\n"
					+ "vec4 p=matrix*pos;\n"
					+ "gl_Position=p;\n"
					+ "hlf_texcoord=hlv_texcoord;\n" + "}\n";
			String video_frag = "uniform float brightness;\n"
					+ "void main() {\n"
					+ "vec2 uv=hlf_texcoord;\n"
					+ "vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\n"
					+ "texColor = texture2D(hl_images[0], uv);\n"
					+ "if(brightness != 1.0){\n"
					+ "texColor.rgb = texColor.rgb*brightness;\n" + "}\n"
					+ "gl_FragColor = texColor;\n" + "}\n";
			scaleProgram = new ShaderProgram(vert, video_frag);
		}
	}

	/**
	 * Video counterpart of scaleProgram for updateFromSubVideo. It flips v (1.0 - y) before
	 * applying video_matrix, then scales and transforms the quad the same way. Its
	 * external-texture fragment shader is set again on every call.
	 */
	private void initVideoScaleProgram() {
		if (videoScaleProgram == null) {
			String vert = "uniform float scale;\n"
					+ "uniform mat4 matrix;\n"
					+ "uniform mat4 video_matrix; void main(){\n"
					+ "vec4  uv=vec4(hlv_texcoord.x,1.0-hlv_texcoord.y,0.0,1.0);\n"
					+ "uv=video_matrix*uv;vec4 pos=vec4(hlv_position.xyz,1.0);\n"
					+ "pos.xy = scale * pos.xy;\n"
					+ "vec4 tpos=matrix*pos;gl_Position=tpos;\n"
					+ "hlf_texcoord=uv.xy;\n" + "}\n";
			String video_frag = "";

			videoScaleProgram = new ShaderProgram(vert, video_frag);
		}
		String f = "#version 100\n"
				+ "#extension GL_OES_EGL_image_external : require\n"
				+ "precision mediump float;\n"
				+ "varying vec2 hlf_texcoord;\n"
				+ "uniform samplerExternalOES sTexture1;\n"
				+ "uniform mat4 texture_matrix;\n"
				+ "uniform float brightness;\n"
				+ "void main() {\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\n"
				+ "texColor = texture2D(sTexture1, uv);\n"
				+ "if(brightness != 1.0){\n"
				+ "texColor.rgb=texColor.rgb*brightness;\n" + "}\n"
				+ "gl_FragColor = texColor;\n" + "}\n";
		videoScaleProgram.setFragmentShader(f);
	}

	/**
	 * Allocates the encoder pair once per FxFrame (until releaseTargets), preferring pooled
	 * encoders over new ones. It resizes both on every call. It resets targetIndex to 0 and leaves
	 * targets[0] bound, so any draws that follow land in targets[0] until it is unbound.
	 */
	void initTargets(int w, int h) {
		if (targets == null) {
			DebugLog.logInfo("FxFrame", "target==null, target create index:"
					+ ++targetCounter);
			targets = new FrameEncoder[2];

			if (pool.size() > 0) {
				targets[0] = pool.pop();
			} else {
				targets[0] = new FrameEncoder();
				targets[0].onCreateObject();
			}
			if (pool.size() > 0) {
				targets[1] = pool.pop();
			} else {
				targets[1] = new FrameEncoder();
				targets[1].onCreateObject();
			}
		}

		DebugLog.logInfo("FxFrame", "RenderTargetInit setSize2 w = " + w + "h = "
				+ h);
		targets[0].setSize(w, h);
		targets[1].setSize(w, h);

		targetIndex = 0;
		targets[targetIndex].bind(false);
	}

	/**
	 * Ping-pongs four times between the two targets, each pass sampling the previous result.
	 * Starting from targetIndex 0, the destinations are 1, 0, 1, 0, so the result ends in
	 * targets[0] with targetIndex back at 0.
	 */
	void blurPasses(int w, int h) {
		final int blurC = 4;
		float blurRadius = 3;
		float initRadius = 0.0f;
		float blurInterval = blurRadius / (w + h);
		// With initRadius 0 this reduces to 3/1024, about 0.00293, whatever the size. Example: for
		// 1280x720, (2000/1024)*(3/2000) = 0.00293.
		float blurIntervalFinal = (w + h + initRadius) / 1024
				* (blurRadius / (initRadius + w + h));
		for (int i = 0; i < blurC; ++i) {
			targetIndex = (targetIndex + 1) % 2;

			int src_target = (targetIndex + 1) % 2;
			int dst_target = targetIndex;
			targets[dst_target].bind(false);

			blurProgram.begin();
			blurProgram.setTexture(0, targets[src_target].getTextureId());
			// Earlier passes keep full brightness. The last pass darkens to 0.4, and isLast makes
			// its vertex shader enlarge the quad 1.1x.
			if (i < blurC - 1) {
				blurProgram.setInt("isLast", 0);
				blurProgram.setFloat("brightness", 1f);
				blurProgram.setFloat("interval", blurIntervalFinal);
			} else {
				blurProgram.setInt("isLast", 1);
				blurProgram.setFloat("brightness", 0.4f);
				blurProgram.setFloat("interval", blurIntervalFinal);
			}
			quad.draw();
			blurProgram.end();
			// The last pass leaves targets[0] bound. The caller's foreground draw is then
			// composited straight over the blurred background, and the caller unbinds afterwards.
			if (i < blurC - 1) {
				targets[dst_target].unbind();
			}
		}

	}

	/**
	 * Only nulls the shared references; the next default constructor builds new programs.
	 */
	public static void releasePrograms() {
		textureProgram = null;
		baseProgram = null;
		videoProgram = null;
		scaleProgram = null;
		videoScaleProgram = null;
	}

	/**
	 * -1 until makeTexture or a constructor or attachTexture supplies an id. isInitId and the
	 * update methods test for a negative value.
	 */
	int textureId = -1;
	Bitmap bitmap = null;
	boolean enabled = true;
	boolean ownsTexture = false;
	/**
	 * Set by a successful makeTexture, by attachTexture and by the texture-id constructor.
	 * Reported by isTextureReady and isObjectCreated.
	 */
	boolean textureReady = false;
	int width = 0;
	int height = 0;
	/**
	 * Degrees, kept within (-360, 360) by setRotation. Any value that is not a multiple of 180
	 * swaps the clip's width and height in the fit computations.
	 */
	float rotation = 0;
	/**
	 * When false, the fitted size in normalizeImage and updateFromVideo is replaced by clipWidth
	 * by height.
	 */
	boolean stretchToFit = true;
	/**
	 * Makes normalizeImage run once per upload. The pixel-upload methods clear it, and
	 * updateFromVideo sets it.
	 */
	boolean normalized = false;
	boolean flipHorizontal = false;
	/**
	 * Destination of readPixels and readPixels565. It is sized by ReallocBuffer or supplied
	 * through setPixelBuffer.
	 */
	ByteBuffer pixelBuffer = null;
	int renderSize = FxConfig.textureSize;
	Quad quad = new Quad(2.0f, 2.0f);
	FxFrame owner = null;
	float zoom = 1;
	/**
	 * Viewport height over width, set only on the letterboxed path of updateFromVideo.
	 */
	float viewAspect = 1.0f;
	/**
	 * True when the clip's aspect ratio, after rotation, is smaller than the viewport's. Together
	 * with FxConfig.useGpu it selects the blurred-background pass.
	 */
	boolean letterboxed = false;
	/**
	 * Foreground vertex shader. The quad is transformed by matrix, scaled to pixel size by
	 * aspect_width/height, rotated by rot, brought back to clip space by dividing by
	 * hl_target_size, and multiplied by bound_scale. Unlike the video shader, flipH mirrors the
	 * final x position rather than the texture coordinate.
	 */
	String vertexSource = "uniform int flipH;\n"
			+ "uniform float aspect_width;\n"
			+ "uniform float aspect_height;\n" + "uniform float rot;\n"
			+ "uniform float bound_scale;\n"
			+ "uniform vec2 positionOffset;\n"
			+ "uniform vec2 picScale;\n" + "uniform mat4 matrix;\n"
			+ "vec2 rotate(vec2 pos,float r){\n" + "vec2 tuv=vec2(0,0);\n"
			+ "float cs=cos(r);\n" + "float si=sin(r);\n"
			+ "\ttuv.x=pos.x*cs-pos.y*si;\n"
			+ "\ttuv.y=pos.x*si+pos.y*cs;\n" + "return tuv;\n" + "}\n"
			+ "void main(){\n" + "vec4 pos=vec4(hlv_position.xyz,1);\n"
			+ "pos = matrix * pos;\n" + "pos.x*=aspect_width;\n"
			+ "pos.y*=aspect_height;\n"
			+ "vec2 rxy=rotate(pos.xy,rot);\n"
			+ "rxy.x/=hl_target_size.x;\n"
			+ "rxy.y/=hl_target_size.y;\n" + "rxy*=bound_scale;\n"
			+ "gl_Position=vec4(rxy.x,rxy.y,pos.z,1);\n"
			+ "hlf_texcoord=hlv_texcoord;\n"
			+ "if(flipH==1)gl_Position=vec4(-rxy.x,rxy.y,pos.z,1);\n"
			+ "}\n";
	/**
	 * Flips v before sampling and scales RGB by brightness whenever it is not 1.0.
	 */
	String fragmentSource = "uniform float brightness;\n"
			+ "void main() {\n" + "vec2 uv=hlf_texcoord;\n"
			+ "uv.y=1.0-uv.y;" + "vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\n"
			+ "texColor = texture2D(hl_images[0], uv);\n"

			+ "if(brightness != 1.0){\n"
			+ "texColor.rgb = texColor.rgb*brightness;\n" + "}\n"
			+ "gl_FragColor = texColor;\n" + "}\n";
	/**
	 * textureProgram or baseProgram, depending on the constructor. normalizeImage draws the
	 * foreground with it.
	 */
	ShaderProgram currentProgram = null;
	/**
	 * Viewport size at the last normalizeImage or updateFromVideo. updateFromVideo uses
	 * height/width as the background bound_scale.
	 */
	int lastViewportWidth = 0;
	int lastViewportHeight = 0;
	/**
	 * Null until initTargets; releaseTargets returns the pair to the pool and nulls it again.
	 */
	FrameEncoder[] targets = null;
	public static int targetCounter = 0;
	/**
	 * Which target holds the current result. getTextureId reads it, and blurPasses cycles it.
	 */
	int targetIndex = 0;
	FxFrame linkedFx = null;

	/**
	 * Scratch matrices overwritten by each draw; nothing in them is meant to survive between
	 * calls.
	 */
	float[] mvpMatrix = new float[16];
	float[] projectionMatrix = new float[16];
	float[] modelMatrix = new float[16];
	float[] imageMatrix = new float[16];
	/**
	 * Clip size as (w, h, 0, 0). A zero w component means rotateM's rotation applies but no
	 * translation does. Example: 100x50 rotated 90 degrees gives (-50, 100), and the absolute
	 * values 50x100 are used as the bounds.
	 */
	float[] sizeVec = new float[4];
	float[] rotatedSize = new float[4];
	float[] spareVec = new float[4];
	String flipFragmentSource = "void main(){\n" + "vec2 uv=hlf_texcoord;\n"
			+ "uv.y=1.0-uv.y;" + "gl_FragColor=texture2D(hl_images[0],uv);\n"
			+ "}\n";
	int bindingId = -1;

	/**
	 * Once targets exist, returns the composed output in the current target. Before initTargets or
	 * after releaseTargets, returns the source texture id, which is -1 if none was ever created.
	 */
	public int getTextureId() {
		int ret = textureId;

		if (targets != null) {
			ret = targets[targetIndex].getTextureId();
		}
		return ret;
	}

	/**
	 * Only checks that the id is non-negative; it does not ask GL whether the texture still
	 * exists.
	 */
	public boolean isInitId() {
		boolean result = true;
		if (textureId < 0) {
			result = false;
			DebugLog.logInfo("FxFrame", "isInitId id:" + textureId);
		}

		return result;
	}

	/**
	 * glIsTexture is false for -1 or a deleted name, so the texture is created on demand. A null
	 * bmp returns false, although the texture may already have been created. The field stores the
	 * caller's bitmap reference, which uploadBitmap reads.
	 */
	public boolean updateFromBitmap(final Bitmap bmp, boolean normalize) {
		boolean ret = false;
		DebugLog.logInfo("FxFrame", "updateFromBitmap id:" + textureId);
		if (!GLES20.glIsTexture(textureId)) {
			onCreateObject();
		}
		if (textureId >= 0 && bmp != null) {
			GLES20.glEnable(GLES20.GL_BLEND);
			// Clearing the flag lets the optional normalizeImage call redraw with the new image.
			normalized = false;
			bitmap = bmp;
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			uploadBitmap();
			width = bmp.getWidth();
			height = bmp.getHeight();
			// Recomputes letterboxed from the new size and the current rotation before
			// normalizeImage decides on the background pass.
			updateAspect(width, height, rotation);
			if (normalize)
				normalizeImage();

			GLES20.glDisable(GLES20.GL_BLEND);
			ret = true;
		}

		return ret;
	}

	/**
	 * Clears the bound framebuffer and copies it into the texture. copyFromFramebuffer records 4x4
	 * but sizes the copy from GLState's viewport. Both targets, when present, are then cleared.
	 */
	public void clearTargets() {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		copyFromFramebuffer(4, 4);
		if (targets != null) {

			int viewport_width = GLState.viewportWidth;
			int viewport_height = GLState.viewportHeight;
			if (targets[0] != null) {
				targets[0].bind(false);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
						| GLES20.GL_DEPTH_BUFFER_BIT);
				targets[0].unbind();
			}
			if (targets[1] != null) {
				targets[1].bind(false);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
						| GLES20.GL_DEPTH_BUFFER_BIT);
				targets[1].unbind();
			}

			// Puts back the viewport captured before the target binds, then restores GLState.
			GLES20.glViewport(0, 0, viewport_width, viewport_height);
			GLState.restore();

		}
	}

	/**
	 * Replaces the texture with raw pixels in the format selected by
	 * GLState.videoDecFmtIsRGB24OrNot. It then renders through normalizeImage at zoom 0.5. The
	 * dimensions are recorded even when no texture exists.
	 */
	public boolean updateFromBuffer(int w, int h, ByteBuffer bb) {
		boolean ret = false;
		DebugLog.logInfo("FxFrame", "updateFromBuffer id: " + textureId
				+ "width = " + w + "height = " + h);

		width = w;
		height = h;
		if (textureId >= 0) {
			normalized = false;
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			// Example: for a 640x360 frame, bb must hold 460800 bytes in the 565 branch or 691200
			// bytes in the byte branch.
			if (GLState.videoDecFmtIsRGB24OrNot == 0) {
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, w,
						h, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, bb);
			} else {
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, w,
						h, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, bb);
			}
			updateAspect(w, h, rotation);
			zoom = 0.5f;
			// normalizeImage renders into the targets, so afterwards getTextureId returns the
			// composed target texture.
			normalizeImage();
			ret = true;
		}

		return ret;
	}

	/**
	 * Draws bitmap into targets[0] through an orthographic window. outTop and outLeft offset the
	 * window on x and y, and outBottom and outRight are the expected width and height. Each edge
	 * is inset by 4 units, and y runs downward because bottom is larger than top. A letterboxed
	 * GPU frame first gets a cover-scaled, blurred copy as background.
	 */
	public boolean updateFromSubBitmap(Bitmap bitmap, int outTop, int outLeft,
			int outBottom, int outRight) {
		boolean ret = false;

		if (textureId >= 0) {
			int viewport_width = GLState.viewportWidth;
			int viewport_height = GLState.viewportHeight;
			float captionWidth = bitmap.getWidth();
			float captionHeight = bitmap.getHeight();
			GLES20.glEnable(GLES20.GL_BLEND);
			sizeVec[0] = captionWidth;
			sizeVec[1] = captionHeight;
			sizeVec[2] = 0;
			sizeVec[3] = 0;
			updateAspect((int) captionWidth, (int) captionHeight,
					rotation);
			// Binds targets[0], so the clear and both draws go into the target rather than the
			// screen.
			initTargets(viewport_width, viewport_height);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			if (FxConfig.useGpu && letterboxed) {
				renderSize = Math.min(GLState.viewportWidth, GLState.viewportHeight);

				Matrix.setIdentityM(modelMatrix, 0);
				Matrix.rotateM(modelMatrix, 0, rotation, 0f, 0f, 1f);
				Matrix.multiplyMV(rotatedSize, 0, modelMatrix, 0,
						sizeVec, 0);
				float originBoundWidth = Math.abs(rotatedSize[0]);
				float originBoundHeight = Math.abs(rotatedSize[1]);

				Matrix.setIdentityM(projectionMatrix, 0);
				Matrix.setIdentityM(modelMatrix, 0);
				// A bound within 4 units of the requested size uses the bound itself. Example:
				// bound 1280 with outBottom 1278 gives rw 1280, but outBottom 1000 gives 1000.
				float rw = Math.abs(originBoundWidth - outBottom) < 4 ? originBoundWidth
						: outBottom;
				float rh = Math.abs(originBoundHeight - outRight) < 4 ? originBoundHeight
						: outRight;
				float originBoundAdjustRate1 = Math.abs(originBoundWidth
						- outBottom)
						/ outBottom;
				float originBoundAdjustRate2 = Math.abs(originBoundHeight
						- outRight)
						/ outRight;
				// A bound within 2% of the requested size is enlarged by 2%. Example:
				// |1280-1270|/1270 = 0.0079, so scaleM(1.02) applies.
				if (originBoundAdjustRate1 < 0.02
						|| originBoundAdjustRate2 < 0.02) {
					Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1f);
				}
				Matrix.orthoM(projectionMatrix, 0, outTop + 4, rw
						+ outTop - 4, rh + outLeft - 4, outLeft + 4, -1000,
						1000);
				// Applied in reverse order to each vertex: the ±1 quad is rotated by -rotation,
				// scaled to half the bounds, then shifted so that it covers [0, w] x [0, h].
				Matrix.translateM(modelMatrix, 0, originBoundWidth * 0.5f,
						originBoundHeight * 0.5f, 0f);
				Matrix.scaleM(modelMatrix, 0, originBoundWidth * 0.5f,
						originBoundHeight * 0.5f, 1f);
				Matrix.rotateM(modelMatrix, 0, -rotation, 0f, 0f, 1f);
				// Re-uploads the bitmap and updates width, height and letterboxed.
				// updateFromBitmap disables blending on exit, hence the glEnable that follows.
				updateFromBitmap(bitmap, false);
				GLES20.glEnable(GLES20.GL_BLEND);
				Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0,
						modelMatrix, 0);
				scaleProgram.begin();
				Matrix.setIdentityM(imageMatrix, 0);
				// Cover scale for the background. Example: bounds 720x1280 into 1280x720 gives
				// max(1.78, 0.5625) = 1.78, times 1.1 = 1.96.
				float scalecof = Math.max(outBottom * 1.0f / originBoundWidth,
						outRight * 1.0f / originBoundHeight);
				scaleProgram.setFloat("scale", scalecof * 1.1f);
				scaleProgram.setTexture(0, textureId);
				scaleProgram.setMatrix("matrix", mvpMatrix);
				DebugLog.logInfo("FxFrame", "updateFromSubBitmap rotation = "
						+ rotation);
				scaleProgram.setFloat("brightness", 1f);
				quad.draw();
				scaleProgram.end();
				// Unbound so that blurPasses can ping-pong. It leaves targets[0] bound again for
				// the foreground draw below.
				targets[0].unbind();
				blurPasses(viewport_width, viewport_height);
			}

			// Foreground pass: the same window and model transform at scale 1.0, drawn over
			// whatever targets[0] already holds.
			Matrix.setIdentityM(modelMatrix, 0);
			Matrix.rotateM(modelMatrix, 0, rotation, 0f, 0f, 1f);
			Matrix.multiplyMV(rotatedSize, 0, modelMatrix, 0, sizeVec, 0);
			float originBoundWidth = Math.abs(rotatedSize[0]);
			float originBoundHeight = Math.abs(rotatedSize[1]);

			Matrix.setIdentityM(projectionMatrix, 0);
			Matrix.setIdentityM(modelMatrix, 0);
			float rw = Math.abs(originBoundWidth - outBottom) < 4 ? originBoundWidth
					: outBottom;
			float rh = Math.abs(originBoundHeight - outRight) < 4 ? originBoundHeight
					: outRight;
			float originBoundAdjustRate1 = Math.abs(originBoundWidth
					- outBottom)
					/ outBottom;
			float originBoundAdjustRate2 = Math.abs(originBoundHeight - outRight)
					/ outRight;
			if (originBoundAdjustRate1 < 0.02 || originBoundAdjustRate2 < 0.02) {
				Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1f);
			}
			Matrix.orthoM(projectionMatrix, 0, outTop + 4, rw + outTop - 4,
					rh + outLeft - 4, outLeft + 4, -1000, 1000);
			Matrix.translateM(modelMatrix, 0, originBoundWidth * 0.5f,
					originBoundHeight * 0.5f, 0f);
			Matrix.scaleM(modelMatrix, 0, originBoundWidth * 0.5f,
					originBoundHeight * 0.5f, 1f);
			Matrix.rotateM(modelMatrix, 0, -rotation, 0f, 0f, 1f);
			updateFromBitmap(bitmap, false);
			GLES20.glEnable(GLES20.GL_BLEND);
			Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
			scaleProgram.begin();
			Matrix.setIdentityM(imageMatrix, 0);
			scaleProgram.setFloat("scale", 1.0f);
			scaleProgram.setFloat("brightness", 1f);
			scaleProgram.setTexture(0, textureId);
			scaleProgram.setMatrix("matrix", mvpMatrix);
			quad.draw();
			scaleProgram.end();
			GLES20.glDisable(GLES20.GL_BLEND);
			targets[0].unbind();
			GLES20.glViewport(0, 0, viewport_width, viewport_height);
			GLState.restore();
			if (FxRenderer.isOutputRenderMode() && FxConfig.enableScale) {
			}
			ret = true;
		}

		return ret;
	}

	/**
	 * Video counterpart of updateFromSubBitmap. fx is sampled as an external texture with
	 * texture_matrix as video_matrix, and width and height here are the parameters, not the
	 * fields. Bounds use the unrotated clip size even though the model still rotates by -rotation.
	 * Without FxConfig.enableRotate nothing is bound, so the draw goes to the current framebuffer,
	 * which is then copied into this frame's texture.
	 */
	public void updateFromSubVideo(FxFrame fx, float[] texture_matrix, final int in_w,
			final int in_h, int width, int height, int out_w, int out_h) {

		int viewport_width = GLState.viewportWidth;
		int viewport_height = GLState.viewportHeight;
		float clipWidth = in_w;
		float clipHeight = in_h;
		this.updateAspect(in_w, in_h, 0);
		// updateAspect has already run with zero size; float division gives Infinity or NaN there
		// rather than an exception.
		if (clipWidth == 0 || clipHeight == 0) {
			return;
		}
		this.computeFullScale(clipWidth, clipHeight, viewport_width, viewport_height);
		if (FxConfig.enableRotate) {
			initTargets(viewport_width, viewport_height);
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// Needs enableRotate as well, because only then were targets created for the blur.
		if (FxConfig.useGpu && letterboxed && FxConfig.enableRotate) {
			renderSize = Math.min(GLState.viewportWidth, GLState.viewportHeight);
			Matrix.setIdentityM(modelMatrix, 0);
			Matrix.setIdentityM(projectionMatrix, 0);
			float rw = Math.abs(clipWidth - out_w) < 4 ? clipWidth : out_w;
			float rh = Math.abs(clipHeight - out_h) < 4 ? clipHeight : out_h;
			float adjustRate1 = Math.abs(clipWidth - out_w) / out_w;
			float adjustRate2 = Math.abs(clipHeight - out_h) / out_h;
			if (adjustRate1 < 0.02 || adjustRate2 < 0.02) {
				Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1f);
			}
			Matrix.orthoM(projectionMatrix, 0, width + 4, rw + width - 4, rh
					+ height - 4, height + 4, -1000, 1000);
			Matrix.translateM(modelMatrix, 0, clipWidth * 0.5f,
					clipHeight * 0.5f, 0f);
			Matrix.scaleM(modelMatrix, 0, clipWidth * 0.5f, clipHeight * 0.5f,
					1f);
			Matrix.rotateM(modelMatrix, 0, -rotation, 0f, 0f, 1f);
			Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
			videoScaleProgram.begin();
			videoScaleProgram.setMatrix("matrix", mvpMatrix);
			videoScaleProgram.setMatrix("video_matrix", texture_matrix);
			videoScaleProgram.setFloat("brightness", 1f);
			float scalecof = Math
					.max(out_w * 1.0f / clipWidth, out_h * 1.0f / clipHeight);
			// The background uses 1.4 times the cover scale here, against 1.1 in the bitmap and
			// buffer paths.
			videoScaleProgram.setFloat("scale", scalecof * 1.4f);
			videoScaleProgram.setFrameTexture(0, fx);
			quad.draw();
			videoScaleProgram.end();
			targets[0].unbind();
			blurPasses(viewport_width, viewport_height);

		}
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.setIdentityM(projectionMatrix, 0);

		float rw = Math.abs(clipWidth - out_w) < 4 ? clipWidth : out_w;
		float rh = Math.abs(clipHeight - out_h) < 4 ? clipHeight : out_h;
		float originBoundAdjustRate1 = Math.abs(clipWidth - out_w) / out_w;
		float originBoundAdjustRate2 = Math.abs(clipHeight - out_h) / out_h;
		if (originBoundAdjustRate1 < 0.02 || originBoundAdjustRate2 < 0.02) {
			Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1f);
		}
		Matrix.orthoM(projectionMatrix, 0, width + 4, rw + width - 4, rh
				+ height - 4, height + 4, -1000, 1000);
		Matrix.translateM(modelMatrix, 0, clipWidth * 0.5f, clipHeight * 0.5f,
				0f);
		Matrix.scaleM(modelMatrix, 0, clipWidth * 0.5f, clipHeight * 0.5f, 1f);
		Matrix.rotateM(modelMatrix, 0, -rotation, 0f, 0f, 1f);
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

		videoScaleProgram.begin();
		videoScaleProgram.setMatrix("matrix", mvpMatrix);
		videoScaleProgram.setMatrix("video_matrix", texture_matrix);
		videoScaleProgram.setFloat("brightness", 1f);
		Matrix.setIdentityM(imageMatrix, 0);
		videoScaleProgram.setFloat("scale", 1.0f);
		videoScaleProgram.setFrameTexture(0, fx);

		quad.draw();
		videoScaleProgram.end();
		// With targets, the result stays in targets[0]; otherwise the framebuffer is copied into
		// the texture.
		if (FxConfig.enableRotate) {
			targets[0].unbind();

			GLES20.glViewport(0, 0, viewport_width, viewport_height);
			GLState.restore();
		} else {
			copyFromFramebuffer(viewport_width, viewport_height);
		}
	}

	/**
	 * Uploads bb, then draws it into targets[0] at the window offset (width, height) with size
	 * (out_width, out_height). Here width and height are parameters that shadow the fields. The
	 * texture is uploaded before the zero-size check, so a 0x0 frame is still uploaded before
	 * returning false.
	 */
	public boolean updateFromSubBuffer(ByteBuffer bb, final int in_width,
			final int in_height, int width, int height, int out_width,
			int out_height) {
		boolean ret = false;
		if (textureId < 0) {
			return ret;
		}

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// Format 0 expects 2-byte RGB565 pixels in bb; anything else expects 3-byte RGB888.
		if (GLState.videoDecFmtIsRGB24OrNot == 0) {
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB,
					in_width, in_height, 0, GLES20.GL_RGB,
					GLES20.GL_UNSIGNED_SHORT_5_6_5, bb);
		} else {
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB,
					in_width, in_height, 0, GLES20.GL_RGB,
					GLES20.GL_UNSIGNED_BYTE, bb);
		}

		int viewport_width = GLState.viewportWidth;
		int viewport_height = GLState.viewportHeight;
		float clipWidth = in_width;
		float clipHeight = in_height;
		if (clipWidth == 0 || clipHeight == 0) {
			return ret;
		}

		// Unlike updateFromSubVideo, the bounds here are taken from the rotated size.
		float rotateRate = rotation;
		updateAspect(in_width, in_height, rotateRate);
		sizeVec[0] = clipWidth;
		sizeVec[1] = clipHeight;
		sizeVec[2] = 0;
		sizeVec[3] = 0;
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.rotateM(modelMatrix, 0, rotateRate, 0f, 0f, 1f);
		Matrix.multiplyMV(rotatedSize, 0, modelMatrix, 0, sizeVec, 0);
		float originBoundWidth = Math.abs(rotatedSize[0]);
		float originBoundHeight = Math.abs(rotatedSize[1]);

		initTargets(viewport_width, viewport_height);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		if (FxConfig.useGpu && letterboxed) {
			renderSize = Math.min(GLState.viewportWidth, GLState.viewportHeight);
			Matrix.setIdentityM(modelMatrix, 0);
			Matrix.setIdentityM(projectionMatrix, 0);
			float rw = Math.abs(originBoundWidth - out_width) < 4 ? originBoundWidth
					: out_width;
			float rh = Math.abs(originBoundHeight - out_height) < 4 ? originBoundHeight
					: out_height;
			float adjustRate1 = Math.abs(originBoundWidth - out_width)
					/ out_width;
			float adjustRate2 = Math.abs(originBoundHeight - out_height)
					/ out_height;
			if (adjustRate1 < 0.02 || adjustRate2 < 0.02) {
				Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1f);
			}
			Matrix.orthoM(projectionMatrix, 0, width + 4, rw + width
					- 4, rh + height - 4, height + 4, -1000, 1000);
			Matrix.translateM(modelMatrix, 0, originBoundWidth * 0.5f,
					originBoundHeight * 0.5f, 0f);
			Matrix.scaleM(modelMatrix, 0, originBoundWidth * 0.5f,
					originBoundHeight * 0.5f, 1f);
			Matrix.rotateM(modelMatrix, 0, -rotateRate, 0f, 0f, 1f);
			Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
			float scalecof = Math.max(out_width * 1.0f / originBoundWidth,
					out_height * 1.0f / originBoundHeight);
			scaleProgram.begin();
			scaleProgram.setFloat("scale", scalecof * 1.1f);
			scaleProgram.setMatrix("matrix", mvpMatrix);
			scaleProgram.setFloat("brightness", 1f);
			scaleProgram.setTexture(0, textureId);
			quad.draw();
			scaleProgram.end();
			targets[0].unbind();
			blurPasses(viewport_width, viewport_height);
		}

		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.setIdentityM(projectionMatrix, 0);
		float rw = Math.abs(originBoundWidth - out_width) < 4 ? originBoundWidth
				: out_width;
		float rh = Math.abs(originBoundHeight - out_height) < 4 ? originBoundHeight
				: out_height;
		float originBoundAdjustRate1 = Math.abs(originBoundWidth - out_width)
				/ out_width;
		float originBoundAdjustRate2 = Math.abs(originBoundHeight - out_height)
				/ out_height;
		if (originBoundAdjustRate1 < 0.02 || originBoundAdjustRate2 < 0.02) {
			Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1f);
		}
		Matrix.orthoM(projectionMatrix, 0, width + 4, rw + width - 4,
				rh + height - 4, height + 4, -1000, 1000);
		Matrix.translateM(modelMatrix, 0, originBoundWidth * 0.5f,
				originBoundHeight * 0.5f, 0f);
		Matrix.scaleM(modelMatrix, 0, originBoundWidth * 0.5f,
				originBoundHeight * 0.5f, 1f);
		Matrix.rotateM(modelMatrix, 0, -rotateRate, 0f, 0f, 1f);
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
		scaleProgram.begin();
		scaleProgram.setFloat("brightness", 1f);
		scaleProgram.setFloat("scale", 1.0f);
		scaleProgram.setMatrix("matrix", mvpMatrix);
		scaleProgram.setTexture(0, textureId);
		quad.draw();
		scaleProgram.end();
		targets[0].unbind();

		GLES20.glViewport(0, 0, viewport_width, viewport_height);
		GLState.restore();
		// Lets a later normalizeImage redraw from the new pixels.
		normalized = false;
		ret = true;

		return ret;
	}

	/**
	 * Adopts an external texture without setting its parameters or changing ownsTexture.
	 */
	public void attachTexture(int textureId, int w, int h) {
		this.textureId = textureId;
		width = w;
		height = h;
		textureReady = true;
	}

	/**
	 * The width and height arguments are only recorded. The texture is reallocated at GLState's
	 * viewport size and filled from the bound framebuffer's origin. Example: with a 1280x720
	 * viewport, copyFromFramebuffer(4, 4) copies 1280x720 pixels but records 4x4.
	 */
	public void copyFromFramebuffer(int width, int height) {
		this.width = width;
		this.height = height;
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB,
				GLState.viewportWidth, GLState.viewportHeight, 0, GLES20.GL_RGB,
				GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 0, 0,
				GLState.viewportWidth, GLState.viewportHeight, 0);
	}

	/**
	 * Draws external video frame fx, fitted to the viewport, then sets normalized so that a later
	 * normalizeImage call does nothing. The fit gives the foreground's pixel size (apw, aph) and
	 * bound_scale. With enableRotate the result is composed in targets[0], otherwise it is copied
	 * from the framebuffer.
	 */
	public void updateFromVideo(FxFrame fx, float[] texture_matrix, final int w, final int h) {
		this.width = w;
		this.height = h;
		normalized = true;
		updateAspect(width, height, rotation);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		int viewport_width = GLState.viewportWidth;
		int viewport_height = GLState.viewportHeight;
		lastViewportWidth = viewport_width;
		lastViewportHeight = viewport_height;
		float targetRatio = viewport_width * 1.0f / viewport_height;
		int clipWidth = width;
		int clipHeight = height;

		if (rotation % 180 != 0) {
			clipWidth = height;
			clipHeight = width;
		}
		float clipRatio = clipWidth * 1.0f / clipHeight;
		// Within 3% the clip ratio counts as the viewport ratio. Only the branch choice changes,
		// not tw or th. Example: 1.75 against 1.778 differs by 0.028, which is at most 0.053, so
		// it snaps.
		if (Math.abs(targetRatio - clipRatio) <= targetRatio * 0.03) {
			clipRatio = targetRatio;
		}
		float tw = 0;
		float th = 0;
		boolean near = false;
		// Fits by height or width, then refits if that overflows. Example: clip 720x1280 in
		// 1280x720 takes the first branch: th = 720, tw = 720*720/1280 = 405, which is not near
		// 1280. The result is 405x720 with side bars.
		if (viewport_width >= viewport_height) {
			if (targetRatio >= clipRatio) {
				th = viewport_height;
				tw = clipWidth * ((float) viewport_height / clipHeight);
				if (Math.abs(tw - viewport_width) <= viewport_width * 0.03) {
					near = true;
				}
				if (tw > viewport_width) {
					th = clipHeight * ((float) viewport_width / clipWidth);
					tw = viewport_width;
				}
			} else {
				tw = viewport_width;
				th = clipHeight * ((float) viewport_width / clipWidth);
				if (Math.abs(th - viewport_height) <= viewport_height * 0.03) {
					near = true;
				}
				if (th > viewport_height) {
					th = viewport_height;
					tw = (float) viewport_height / clipHeight * clipWidth;
				}
			}
		} else {
			if (targetRatio >= clipRatio) {
				th = viewport_height;
				tw = clipWidth * ((float) viewport_height / clipHeight);
				if (Math.abs(tw - viewport_width) <= viewport_width * 0.03) {
					near = true;
				}
				if (tw > viewport_width) {
					th = clipHeight * ((float) viewport_width / clipWidth);
					tw = viewport_width;
				}
			} else {
				tw = viewport_width;
				th = (float) viewport_width / clipWidth * clipHeight;
				if (Math.abs(th - viewport_height) <= viewport_height * 0.03) {
					near = true;
				}
				if (th > viewport_height) {
					th = viewport_height;
					tw = (float) viewport_height / height * clipWidth;
				}
			}
		}
		// A fitted size within 3% of the viewport on its free axis is stretched to fill it.
		// Example: 1280x720 in 1280x720 gives tw = 1280, so near is set.
		if (near) {
			tw = viewport_width;
			th = viewport_height;
		}
		if (!stretchToFit) {
			tw = clipWidth;
			th = height;
		}
		float apw = tw;
		float aph = th;

		// The shader scales before rotating, so for quarter turns the fitted size is swapped back
		// to the unrotated axes.
		if (rotation % 180 != 0) {
			apw = th;
			aph = tw;
		}

		// Example: 405x720 in 1280x720 at rotation 0 does not fit strictly (720 is not under 720),
		// and w_delta -875 is not above h_delta 0, so bound_scale = 720/720 = 1.
		float full_s = computeBoundScale(apw, aph, viewport_width, viewport_height);
		DebugLog.logInfo("FxFrame", "s=" + full_s + "s_full ="
				+ computeFullScale(apw, aph, viewport_width, viewport_height));
		if (FxConfig.enableRotate) {
			initTargets(viewport_width, viewport_height);
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (FxConfig.useGpu && letterboxed && FxConfig.enableRotate) {
			// renderSize equals the viewport width and viewAspect is height/width, so wScale and
			// hScale both come out as 1 and the ortho matrix spans ±1.
			renderSize = GLState.viewportWidth;
			viewAspect = (float) GLState.viewportHeight / GLState.viewportWidth;
			DebugLog.logInfo("FxFrame", "apw = " + apw + "aph =" + aph);
			DebugLog.logInfo("FxFrame", "w = " + viewport_width + "h ="
					+ viewport_height);
			DebugLog.logInfo("FxFrame",
					"after OpenGLEnvVariables.viewport_width = "
							+ GLState.viewportWidth
							+ "OpenGLEnvVariables.viewport_height = "
							+ GLState.viewportHeight);
			videoProgram.begin();
			videoProgram.setFloat("aspect_width", apw);
			videoProgram.setFloat("aspect_height", aph);
			videoProgram.setFloat("rot", toRadians(rotation));
			// For the background in the example, tmpF*bound_scale = (405/720)*(720/1280), about
			// 0.316. The quad's y reaches about ±3.16 while x stays ±1, overfilling the target
			// vertically.
			videoProgram.setFloat("bound_scale", (lastViewportHeight + 0.0f)
					/ (lastViewportWidth + 0.0f));
			videoProgram.setMatrix("video_matrix", texture_matrix);
			videoProgram.setInt("isBackgnd", 1);
			videoProgram.setFloat("brightness", 1f);
			float wScale = viewport_width * 1.0f / renderSize;
			float hScale = viewport_height * 1.0f / (renderSize * viewAspect);
			float scalecof = Math.min(wScale, hScale);
			Matrix.setIdentityM(modelMatrix, 0);
			Matrix.orthoM(modelMatrix, 0, -wScale, wScale, -hScale, hScale,
					-1, 1);

			videoProgram.setMatrix("matrix_4_scale", modelMatrix);
			videoProgram.setFrameTexture(0, fx);
			if (flipHorizontal)
				videoProgram.setInt("flipH", 1);
			else
				videoProgram.setInt("flipH", 0);

			quad.draw();
			videoProgram.end();
			targets[0].unbind();
			blurPasses(viewport_width, viewport_height);
		}

		videoProgram.begin();
		if (FxConfig.enableRotate) {
			// When the targets match the viewport, these products reduce to apw and aph. A quarter
			// turn pairs the target's height with apw.
			float targetWidth = targets[0].getWidth();
			float targetHeight = targets[0].getHeight();
			if (rotation % 180 != 0) {
				videoProgram.setFloat("aspect_width", targetHeight * apw
						/ viewport_height);
				videoProgram.setFloat("aspect_height", targetWidth * aph
						/ viewport_width);
			} else {
				videoProgram.setFloat("aspect_width", targetWidth * apw
						/ viewport_width);
				videoProgram.setFloat("aspect_height", targetHeight * aph
						/ viewport_height);
			}
		} else {
			videoProgram.setFloat("aspect_width", apw);
			videoProgram.setFloat("aspect_height", aph);
		}
		videoProgram.setFloat("rot", toRadians(rotation));
		videoProgram.setFloat("bound_scale", full_s);
		videoProgram.setMatrix("video_matrix", texture_matrix);
		videoProgram.setInt("isBackgnd", 0);
		videoProgram.setFloat("brightness", 1f);
		videoProgram.setInt("gaussBlur", 0);
		Matrix.setIdentityM(modelMatrix, 0);

		videoProgram.setMatrix("matrix_4_scale", modelMatrix);
		videoProgram.setFrameTexture(0, fx);
		if (flipHorizontal)
			videoProgram.setInt("flipH", 1);
		else
			videoProgram.setInt("flipH", 0);

		quad.draw();
		videoProgram.end();

		if (FxConfig.enableRotate) {
			targets[0].unbind();
			GLES20.glViewport(0, 0, viewport_width, viewport_height);
			GLState.restore();
		} else {
			copyFromFramebuffer(viewport_width, viewport_height);
		}

	}

	/**
	 * Example: 90 degrees gives about 1.5708 radians.
	 */
	float toRadians(float angle) {
		return (angle * (float) Math.PI) / 180;
	}

	/**
	 * clear resets position and limit only; the buffer's bytes are left as they are.
	 */
	public void setPixelBuffer(ByteBuffer bb) {
		pixelBuffer = bb;
		pixelBuffer.clear();
	}

	/**
	 * Reads from the bound framebuffer's origin in the checked format. pixelBuffer must already be
	 * set, with room for width*height*2 bytes (pixelFormat 1) or width*height*4 bytes (pixelFormat
	 * 2).
	 */
	public void readPixels(int width, int height) {
		pixelBuffer.position(0);
		GLES20.glReadPixels(0, 0, width, height, readFormat, readType,
				pixelBuffer);
	}

	/**
	 * Always reads RGB565, ignoring the checked format, so width*height*2 bytes are needed.
	 */
	public void readPixels565(int width, int height) {
		pixelBuffer.position(0);
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGB,
				GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);
	}

	public ByteBuffer getPixelBuffer() {
		return pixelBuffer;
	}

	/**
	 * bytes_size holds the pixel count; the switch turns it into bytes, and 128 spare bytes are
	 * added. Example: 1280x720 with pixelFormat 2 gives 3686400+128 = 3686528 bytes.
	 */
	protected void ReallocBuffer() {
		int bytes_size = width * height;
		DebugLog.logInfo("FxFrame", "ReallocBuffer size:" + bytes_size
				+ " width:" + width + " height:" + height + " pixel_format:"
				+ pixelFormat);

		TraceUtil.log("FxFrame ReallocBuffer before:");
		int temp;
		switch (pixelFormat) {
		case 1:
			temp = bytes_size * 2;
			break;
		case 2:
			temp = bytes_size * 4;
			break;
		case 3:
			temp = bytes_size * 3;
			break;
		default:
			temp = bytes_size * 2;
			break;
		}

		int buffer_size = temp + 128;
		pixelBuffer = null;

		pixelBuffer = ByteBuffer.allocateDirect(buffer_size).order(
				ByteOrder.nativeOrder());
		pixelBuffer.clear();
		pixelBuffer.position(0);
		TraceUtil.log("FxFrame ReallocBuffer after:");
	}

	/**
	 * Generates two names and keeps the second. It tries up to four times while glGetError reports
	 * an error, and the message is logged from the second attempt on. Parameters are set and
	 * textureReady is raised only when the later check finds no error.
	 */
	protected void makeTexture() {
		int loopCount = 4;
		int[] texture = new int[10];
		for (int i = 0; i < texture.length; i++) {
			texture[i] = -1;
		}
		do {
			GLES20.glGenTextures(2, texture, 0);
			textureId = texture[1];
			if (loopCount < 4) {
				DebugLog.logInfo("FxFrame", "bad texture!!!!!!, counter = "
						+ loopCount);
			}
			loopCount--;
		} while (GLES20.glGetError() != GLES20.GL_NO_ERROR && loopCount > 0);
		if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
			DebugLog.logInfo("FxFrame", "MakeTextureNew error , counter = "
					+ loopCount);
		} else {
			setTextureParams();
			textureReady = true;
		}
	}

	/**
	 * GLUtils uploads the bitmap field at level 0 into whichever texture is bound, so callers bind
	 * textureId first.
	 */
	protected void uploadBitmap() {
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	/**
	 * Clamp-to-edge wrapping and linear filtering without mipmaps keep a GLES2 texture complete
	 * even when its size is not a power of two.
	 */
	protected void setTextureParams() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	}

	/**
	 * Java's % keeps the sign: 450 becomes 90 and -450 becomes -90. Takes effect at the next
	 * update or normalize call.
	 */
	public void setRotation(float degree) {
		DebugLog.logInfo("FxFrame", "FxFrame setRotation:" + degree);
		rotation = degree % 360;
	}

	/**
	 * Example: a 720x1280 clip in a 1280x720 viewport gives 0.5625 < 1.778, so letterboxed is
	 * true. A 1920x1080 clip gives 1.778, which is not smaller, so it is false. A 1280x720 clip
	 * with rotation 90 is swapped to 720x1280 and becomes letterboxed.
	 */
	public void updateAspect(int in_width, int in_height, float rotation1) {

		if (rotation1 % 180 != 0) {
			int sw = in_width;
			in_width = in_height;
			in_height = sw;
		}
		DebugLog.logInfo("FxFrame", "clipWidth1 = " + in_width
				+ "clipHeight1 = " + in_height + "rotation =" + rotation1);
		float clipRatio = (float) in_width / in_height;

		float viewRatio = (float) GLState.viewportWidth
				/ GLState.viewportHeight;

		DebugLog.logInfo("FxFrame", " " + clipRatio + "viewAspect = "
				+ viewRatio);
		if (clipRatio < viewRatio) {
			letterboxed = true;
		} else
			letterboxed = false;

	}

	/**
	 * Runs once per upload: it fits the texture to the viewport, as updateFromVideo does, and
	 * draws it into targets[0]. A letterboxed GPU frame first gets a cover-scaled, blurred
	 * background. The result stays in targets[0], which getTextureId then returns.
	 */
	public void normalizeImage() {
		if (normalized) {
			return;
		}

		normalized = true;

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		int viewport_width = GLState.viewportWidth;
		int viewport_height = GLState.viewportHeight;

		DebugLog.logInfo("FxFrame",
				"NormalizeImage init rotation = " + rotation
						+ "viewport_width  =" + GLState.viewportWidth
						+ "viewport_height =" + GLState.viewportHeight);
		lastViewportWidth = viewport_width;
		lastViewportHeight = viewport_height;
		float targetRatio = viewport_width * 1.0f / viewport_height;
		int clipWidth = width;
		int clipHeight = height;

		if (rotation % 180 != 0) {
			clipWidth = height;
			clipHeight = width;
		}
		DebugLog.logInfo("FxFrame", "after rotation " + rotation + "clipWidth ="
				+ clipWidth + "clipHeight=" + clipHeight);
		float clipRatio = clipWidth * 1.0f / clipHeight;
		if (Math.abs(targetRatio - clipRatio) <= targetRatio * 0.03) {
			clipRatio = targetRatio;
		}
		float tw = 0;
		float th = 0;
		boolean near = false;
		if (viewport_width >= viewport_height) {
			if (targetRatio >= clipRatio) {
				th = viewport_height;
				tw = clipWidth * ((float) viewport_height / clipHeight);
				if (Math.abs(tw - viewport_width) <= viewport_width * 0.03) {
					near = true;
				}
				if (tw > viewport_width) {
					th = clipHeight * ((float) viewport_width / clipWidth);
					tw = viewport_width;
				}
			} else {
				tw = viewport_width;
				th = clipHeight * ((float) viewport_width / clipWidth);
				if (Math.abs(th - viewport_height) <= viewport_height * 0.03) {
					near = true;
				}
				if (th > viewport_height) {
					th = viewport_height;
					tw = (float) viewport_height / clipHeight * clipWidth;
				}
			}
		} else {
			if (targetRatio >= clipRatio) {
				th = viewport_height;
				tw = clipWidth * ((float) viewport_height / clipHeight);
				if (Math.abs(tw - viewport_width) <= viewport_width * 0.03) {
					near = true;
				}
				if (tw > viewport_width) {
					th = clipHeight * ((float) viewport_width / clipWidth);
					tw = viewport_width;
				}
			} else {
				tw = viewport_width;
				th = (float) viewport_width / clipWidth * clipHeight;
				if (Math.abs(th - viewport_height) <= viewport_height * 0.03) {
					near = true;
				}
				if (th > viewport_height) {
					th = viewport_height;
					tw = (float) viewport_height / height * clipWidth;
				}
			}
		}
		if (near) {
			tw = viewport_width;
			th = viewport_height;
		}
		if (!stretchToFit) {
			tw = clipWidth;
			th = height;
		}
		float apw = tw;
		float aph = th;

		if (rotation % 180 != 0) {
			apw = th;
			aph = tw;
		}

		float full_s = computeBoundScale(apw, aph, viewport_width, viewport_height);

		initTargets(viewport_width, viewport_height);

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (FxConfig.useGpu && letterboxed) {
			passthroughProgram.begin();
			float imageWidthNew = width;
			float imageHeightNew = height;
			if (rotation % 180 != 0) {
				imageWidthNew = height;
				imageHeightNew = width;
			}
			DebugLog.logInfo("FxFrame", "imgWidth =" + imageWidthNew
					+ "imgHeight = " + imageHeightNew);
			// Cover the viewport with the image before blurring it
			float scalecof;
			// Cover scale: the image fills one axis and grows if it falls short on the other.
			// Example: 720x1280 in 1280x720 takes the else branch with 1280/720 = 1.778; its
			// height of 2275 already exceeds 720.
			if (imageWidthNew > imageHeightNew) {
				scalecof = (viewport_height + 0.0f) / imageHeightNew;
				if (imageWidthNew * scalecof < viewport_width) {
					scalecof = viewport_width / imageWidthNew;
				}
			} else {
				scalecof = (viewport_width + 0.0f) / imageWidthNew;
				if (imageHeightNew * scalecof < viewport_height) {
					scalecof = viewport_height / imageHeightNew;
				}
			}
			float orthoW = viewport_width * 0.5f;
			float orthoH = 0.5f * viewport_height;
			float modelScaleW = imageWidthNew * 0.5f * scalecof;
			float modelScaleH = imageHeightNew * 0.5f * scalecof;

			// Pixel-sized ortho window centred on the origin. The model scales the ±1 quad to half
			// the covered size, rotates it, and flips y, because passthroughProgram does not flip
			// v as fragmentSource does.
			Matrix.orthoM(projectionMatrix, 0, -orthoW, orthoW, -orthoH,
					orthoH, -10, 10);
			Matrix.setIdentityM(imageMatrix, 0);
			Matrix.scaleM(imageMatrix, 0, modelScaleW, modelScaleH, 1);
			Matrix.rotateM(imageMatrix, 0, rotation, 0f, 0f, 1f);
			Matrix.scaleM(imageMatrix, 0, 1, -1, 1);
			Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, imageMatrix, 0);
			passthroughProgram.setMatrix("matrix", mvpMatrix);
			passthroughProgram.setTexture(0, textureId);
			quad.draw();
			passthroughProgram.end();
			targets[0].unbind();
			blurPasses(viewport_width, viewport_height);
		}

		currentProgram.begin();

		float targetWidth = targets[0].getWidth();
		float targetHeight = targets[0].getHeight();

		DebugLog.logInfo("FxFrame", "targetWidth = " + targetWidth
				+ "targetHeight = " + targetHeight + "apw =" + apw + "aph= "
				+ aph + "w=" + viewport_width + "h=" + viewport_height
				+ "rotation=" + rotation);
		if (rotation % 180 != 0) {
			currentProgram.setFloat("aspect_width", targetHeight * apw
					/ viewport_height);
			currentProgram.setFloat("aspect_height", targetWidth * aph
					/ viewport_width);
		} else {
			currentProgram.setFloat("aspect_width", targetWidth * apw
					/ viewport_width);
			currentProgram.setFloat("aspect_height", targetHeight * aph
					/ viewport_height);
		}
		currentProgram.setFloat("rot", toRadians(rotation));
		currentProgram.setFloat("bound_scale", full_s);
		currentProgram.setFloat("brightness", 1f);
		Matrix.setIdentityM(modelMatrix, 0);
		// Identity, so only the aspect, rotation and bound_scale uniforms shape the quad.
		currentProgram.setMatrix("matrix", modelMatrix);
		currentProgram.setTexture(0, textureId);
		if (flipHorizontal)
			currentProgram.setInt("flipH", 1);
		else
			currentProgram.setInt("flipH", 0);

		quad.draw();
		currentProgram.end();

		targets[0].unbind();
		GLES20.glViewport(0, 0, viewport_width, viewport_height);
		GLState.restore();

	}

	/**
	 * Shrinks this texture to 2x2, replacing its storage. Both encoders go back to the shared pool
	 * rather than being destroyed. Afterwards getTextureId returns the raw texture id until the
	 * next initTargets.
	 */
	void releaseTargets() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 2, 2, 0,
				GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);
		if (targets != null) {
			if (targets[0] != null) {
				pool.push(targets[0]);
			}
			if (targets[1] != null) {
				pool.push(targets[1]);
			}
			targets = null;
		}
	}

	/**
	 * Rotates the corners ±(clipWidth, clipHeight) and keeps the largest positive x and y, with a
	 * floor of 0. When both fit strictly, it scales by the height ratio if the width slack is
	 * smaller, else by the width ratio. Example: 400x300 in 1280x720 has slacks 880 and 420,
	 * giving 1280/400 = 3.2. When either overflows, it scales by the axis that overflows more.
	 * Example: 1600x900 gives 1280/1600 = 0.8.
	 */
	float computeBoundScale(float clipWidth, float clipHeight, float maxWidth,
			float maxHeight) {
		float max_w = 0;
		float max_h = 0;
		Vec2[] point = new Vec2[4];
		point[0] = new Vec2(-1, -1);
		point[1] = new Vec2(1, -1);
		point[2] = new Vec2(1, 1);
		point[3] = new Vec2(-1, 1);
		float c = (float) Math.cos(toRadians(rotation));
		float s = (float) Math.sin(toRadians(rotation));
		for (int i = 0; i < 4; i++) {
			point[i].x *= clipWidth;
			point[i].y *= clipHeight;
			float x = point[i].x * c - point[i].y * s;
			float y = point[i].x * s + point[i].y * c;
			max_w = Math.max(x, max_w);
			max_h = Math.max(y, max_h);
		}

		float ret = 0;
		if (max_w < maxWidth
				&& max_h < maxHeight) {
			float s1 = maxWidth - max_w;
			float s2 = maxHeight - max_h;
			if (s1 < s2) {
				ret = maxHeight / max_h;
			} else {
				ret = maxWidth / max_w;
			}
		} else {
			float w_delta = max_w - maxWidth;
			float h_delta = max_h - maxHeight;
			if (w_delta > h_delta) {
				ret = maxWidth / max_w;
			} else {
				ret = maxHeight / max_h;
			}
		}
		return ret;
	}

	/**
	 * Same corner extents. scale_w grows the width to maxWidth when it is short; a short height
	 * yields the larger of the two scales. Example: 405x720 in 1280x720 gives scale_w = 3.16 and
	 * no height scale, so the result is 3.16. A 640x360 clip gives max(2, 2) = 2.
	 */
	float computeFullScale(float clipWidth, float clipHeight, float maxWidth,
			float maxHeight) {
		float max_w = 0;
		float max_h = 0;

		float ret = 0;
		float scale_w = 1;
		float scale_h = 1;
		Vec2[] point = new Vec2[4];
		point[0] = new Vec2(-1, -1);
		point[1] = new Vec2(1, -1);
		point[2] = new Vec2(1, 1);
		point[3] = new Vec2(-1, 1);
		float c = (float) Math.cos(toRadians(rotation));
		float s = (float) Math.sin(toRadians(rotation));
		for (int i = 0; i < 4; i++) {
			point[i].x *= clipWidth;
			point[i].y *= clipHeight;
			float x = point[i].x * c - point[i].y * s;
			float y = point[i].x * s + point[i].y * c;
			max_w = Math.max(x, max_w);
			max_h = Math.max(y, max_h);
		}
		if (max_w < maxWidth) {
			scale_w = maxWidth / max_w;
		}

		if (max_h < maxHeight) {
			scale_h = maxHeight / max_h;
			if (scale_h > scale_w) {
				ret = scale_h;
			} else {
				ret = scale_w;
			}
		} else {
			ret = scale_w;
		}
		return ret;
	}

	/**
	 * Creation callback for this drawable; it makes the texture and logs the resulting id.
	 */
	@Override
	public void onCreateObject() {
		makeTexture();
		DebugLog.logInfo("FxFrame", "OnCreateObject id:" + textureId);
	}

	public boolean isTextureReady() {
		return textureReady;
	}

	/**
	 * Reports the same flag as isTextureReady.
	 */
	@Override
	public boolean isObjectCreated() {
		return textureReady;
	}

	/**
	 * Each pass samples five points: the centre, plus four along the diagonals at 1.407333 and
	 * 3.294215 times interval. Example: with interval 0.00293, the outer taps sit about 0.00965
	 * away in texture units.
	 */
	String blurVertexSource = "varying vec2 blurCoordinates[5];\n"
			+ "uniform int isLast;\n" + "uniform float interval;\n"
			+ "void main()\n" + "{\n" + "if(isLast==1)\n"
			+ "gl_Position = vec4(hlv_position.xyz*1.1,1.0);\n" + "else\n"
			+ "gl_Position = vec4(hlv_position.xyz,1.0);\n"
			+ "hlf_texcoord=hlv_texcoord;\n"
			+ "vec2 inputTextureCoordinate=hlv_texcoord;\n"
			+ "float f=interval;\n"
			+ "blurCoordinates[0] = inputTextureCoordinate.xy;\n"
			+ "blurCoordinates[1] = inputTextureCoordinate.xy + vec2(f,f) * 1.407333;\n"
			+ "blurCoordinates[2] = inputTextureCoordinate.xy + vec2(-f,f) * 1.407333;\n"
			+ "blurCoordinates[3] = inputTextureCoordinate.xy + vec2(-f,-f) * 3.294215;\n"
			+ "blurCoordinates[4] = inputTextureCoordinate.xy + vec2(f,-f) * 3.294215;\n"
			+ "}\n";

	/**
	 * The weights add up to 1.0, so a flat image keeps its color before brightness scales RGB.
	 * Alpha is the unscaled weighted sum.
	 */
	String blurFragmentSource = "varying vec2 blurCoordinates[5];\n"
			+ "uniform float brightness;\n" + "void main()\n" + "{\n"
			+ " vec4 sum = vec4(0.0,0.0,0.0,0.0);\n"
			+ "sum += texture2D(hl_images[0], blurCoordinates[0]) * 0.204164;\n"
			+ "sum += texture2D(hl_images[0], blurCoordinates[1]) * 0.304005;\n"
			+ "sum += texture2D(hl_images[0], blurCoordinates[2]) * 0.304005;\n"
			+ "sum += texture2D(hl_images[0], blurCoordinates[3]) * 0.093913;\n"
			+ "sum += texture2D(hl_images[0], blurCoordinates[4]) * 0.093913;\n"
			+ "gl_FragColor.rgb = brightness*sum.rgb;\n"
			+ "gl_FragColor.a = sum.a;\n" + "}\n";
	/**
	 * Built per instance at field initialization, so every FxFrame, whichever constructor made it,
	 * has its own blur program.
	 */
	ShaderProgram blurProgram = new ShaderProgram(blurVertexSource,
			blurFragmentSource);
	/**
	 * Transforms the quad by matrix and passes the texture coordinates through unflipped.
	 * normalizeImage uses it for the letterboxed background.
	 */
	String passthroughVertexSource = "uniform mat4 matrix;\n"
			+ "void main()\n" + "{\n"
			+ "vec4 pos=vec4(hlv_position.xyz,1.0);\n" + "pos=matrix*pos;\n"
			+ "gl_Position = pos;\n"
			+ "hlf_texcoord=vec2(hlv_texcoord.x,hlv_texcoord.y);\n" + "}\n";
	ShaderProgram passthroughProgram = new ShaderProgram(passthroughVertexSource,
			"");

	/**
	 * Only stores the reference.
	 */
	public void setLinkedFx(FxFrame parentfx) {
		linkedFx = parentfx;
	}

}
