/*
 * Static GL values kept so that passes read them instead of querying GL each time. init resets the
 * fix factors and switches off depth test and face culling for a new context; updateViewport
 * copies GL's viewport into the size fields. saveViewport stores that size so restore can fall
 * back to it when GL later reports a 0 x 0 viewport. Every export frame is bracketed by
 * beginOutputFrame and endOutputFrame.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

/**
 * GL state the engine shares across passes: the current viewport size, the texture-coordinate
 * fix for padded targets, the GPU strings and the pixel format video frames are decoded to.
 */
public class GLState {
	public static int viewportWidth = 0;
	public static int viewportHeight = 0;
	/**
	 * Both are set back to 1.0 by init, which means texture coordinates are used unscaled.
	 */
	public static float targetFixX = 1.0f;
	public static float targetFixY = 1.0f;
	public static String gpuRenderer = null;
	public static String gpuVendor = null;
	/**
	 * Pixel layout of the decoded video frames uploaded as they are: 1 RGB888, 0 RGB565, -1 not
	 * probed yet.
	 */
	public static int videoDecFmtIsRGB24OrNot = -1;

	/**
	 * Zero until saveViewport runs, and restore uses them only when one of them is positive.
	 */
	private static int savedWidth = 0;
	private static int savedHeight = 0;

	/**
	 * Resets the shared state for a new GL context.
	 */
	public static void init() {
		targetFixX = 1.0f;
		targetFixY = 1.0f;
		// Quads are drawn flat at z 0 and in either winding, so depth testing and culling would
		// only drop pixels.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		updateViewport();
	}

	/**
	 * Reads the viewport GL now has into viewportWidth and viewportHeight.
	 */
	public static void updateViewport() {
		int[] vp = new int[4];
		// GL_VIEWPORT fills x, y, width and height; only the size at index 2 and 3 is kept.
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, vp, 0);
		viewportWidth = vp[2];
		viewportHeight = vp[3];
	}

	/**
	 * Records the current viewport so that restore can go back to it.
	 */
	public static void saveViewport() {
		updateViewport();
		savedWidth = viewportWidth;
		savedHeight = viewportHeight;
	}

	/**
	 * Back to drawing on the screen: default framebuffer, no blending, the viewport in effect.
	 */
	public static void restore() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glDisable(GLES20.GL_BLEND);
		updateViewport();
		// Example: GL reports 0 x 0 after a saved 720 x 1280, so the viewport is set to 720 x 1280
		// again and the fields follow it.
		if (viewportWidth == 0 && viewportHeight == 0 && (savedWidth > 0 || savedHeight > 0)) {
			GLES20.glViewport(0, 0, savedWidth, savedHeight);
			viewportWidth = savedWidth;
			viewportHeight = savedHeight;
		}
	}

	/**
	 * Starts an export frame: clears the target.
	 */
	public static void beginOutputFrame() {
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * Ends an export frame: waits until GL has drawn it, so it can be read back.
	 */
	public static void endOutputFrame() {
		// glFinish blocks until every command has run, unlike glFlush, so pixels read afterwards
		// are complete.
		GLES20.glFinish();
	}
}
