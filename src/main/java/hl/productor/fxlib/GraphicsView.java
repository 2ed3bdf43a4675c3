/*
 * Drives drawing from a thread of its own instead of from GLSurfaceView. The surface callbacks
 * create a single HLRenderThread for the life of the view and hand it each Surface. They start a
 * Java thread around it whenever none is alive and send it offline when the surface goes away. The
 * renderer, pause flag, output mode, read-back buffer and frame rate are only stored here and
 * exposed through accessors.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

/**
 * A surface drawn by an HLRenderThread through its renderer: the thread starts with the surface
 * and goes offline when the surface goes away. In output mode frames are also read back into
 * the buffer set here.
 */
public class GraphicsView extends SurfaceView implements SurfaceHolder.Callback {
	GLSurfaceView.Renderer renderer = null;
	HLRenderThread renderThread = null;
	Thread thread = null;
	boolean paused = false;
	boolean outputMode = false;
	ByteBuffer buffer = null;
	/**
	 * Frame rate used unless setFPS changes it.
	 */
	float fps = 25.0f;

	public GraphicsView(Context context) {
		super(context);
		// Registers for the surface callbacks; nothing draws before surfaceCreated.
		getHolder().addCallback(this);
	}

	public void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	public GLSurfaceView.Renderer getRenderer() {
		return renderer;
	}

	public boolean isPaused() {
		return paused;
	}

	public void onPause() {
		// Only sets the flag; no thread is stopped or waited for here.
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	public ByteBuffer getBuffer() {
		return buffer;
	}

	public void setBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public boolean isOutputMode() {
		return outputMode;
	}

	public void setOutputMode(boolean outputMode) {
		this.outputMode = outputMode;
	}

	public float getFPS() {
		return fps;
	}

	public void setFPS(float fps) {
		this.fps = fps;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Made once and kept when the surface is recreated, so the same runnable serves every
		// surface.
		if (renderThread == null) {
			renderThread = new HLRenderThread(this);
		}
		renderThread.setSurface(holder.getSurface());
		// A thread that has ended, for example after stopOffline, is replaced by a new thread
		// running the same runnable.
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(renderThread, "HLRenderThread");
			thread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (renderThread != null) {
			// The width and height that changed are not passed on; the thread gets the holder's
			// Surface again.
			renderThread.setSurface(holder.getSurface());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (renderThread != null) {
			// The thread object stays, so the next surfaceCreated can hand it a fresh surface.
			renderThread.stopOffline();
		}
	}
}
