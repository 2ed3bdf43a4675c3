/*
 * Keeps an output-mode VideoGLView paused until startRun; running and paused always change
 * together, and release also detaches the render thread from the view and drops the buffer.
 */
package hl.productor.fxlib;

import android.content.Context;

/**
 * The view an export renders through when the aspect is locked: frames are drawn only while it
 * runs, and read back into the buffer given to setBuffer.
 */
public class BackgroundSurfaceView extends VideoGLView {
	boolean running = false;

	public BackgroundSurfaceView(Context context) {
		super(context);
		setOutputMode(true);
		paused = true;
	}

	public boolean isRunning() {
		return running;
	}

	public void startRun() {
		running = true;
		paused = false;
	}

	public void stopRun() {
		running = false;
		paused = true;
	}

	public void release() {
		stopRun();
		if (renderThread != null) {
			renderThread.setView(null);
		}
		buffer = null;
	}
}
