/*
 * Wraps a GL framebuffer with one colour texture as a render target. Its GL objects are created
 * lazily on the GL thread by onCreateObject, bind or getTexture, and resized by setSize. For
 * export, captureFrame reads the bound framebuffer into a reused direct buffer, copies it into a
 * new Frame and puts it on the shared static queue, which EncodeThread drains. The queue holds at
 * most eight frames, so a slow encoder makes captureFrame block.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An offscreen render target (a framebuffer with a texture of its own) that passes draw into,
 * and, for the export, the step that reads the finished frame back and hands it to the encoder.
 */
public class FrameEncoder implements Drawable2 {
	int framebuffer = -1;
	FxFrame texture = null;
	int width = 0;
	int height = 0;
	/**
	 * A frame read back for the encoder: RGBA bytes, bottom row first unless flipped.
	 */
	public static class Frame {
		public byte[] rgba;
		public int width;
		public int height;
		public boolean flip;
	}

	/** Frames read back during an export, waiting for the encode thread. */
	public static final LinkedBlockingQueue<Frame> frames = new LinkedBlockingQueue<Frame>(8);

	/** Order key of the layer drawn into this target. */
	public int pendingFlags = 0;

	int frameWidth = 0;
	int frameHeight = 0;
	boolean flip = false;
	ByteBuffer frameBuffer = null;

	@Override
	public void onCreateObject() {
		// Creation happens once: framebuffer stays -1 until then, and GL never generates the name
		// 0, so a value above 0 means the target exists.
		if (framebuffer > 0) {
			return;
		}
		int[] ids = new int[1];
		GLES20.glGenFramebuffers(1, ids, 0);
		framebuffer = ids[0];
		GLES20.glGenTextures(1, ids, 0);
		texture = new FxFrame(ids[0]);
		// With no size yet, the texture has no storage; setSize allocates it later.
		if (width > 0 && height > 0) {
			allocate();
		}
	}

	@Override
	public boolean isObjectCreated() {
		return framebuffer > 0;
	}

	void allocate() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
		// Null data gives the texture storage of the new size without uploading pixels; calling
		// this again on resize replaces the old storage.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, texture.getTextureId(), 0);
		// Unbinds straight away so later draws still go to the default framebuffer until bind is
		// called.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		texture.width = width;
		texture.height = height;
	}

	/**
	 * Sets the target size; the texture is made again when the size changes.
	 */
	public void setSize(int w, int h) {
		// The same size is a no-op, so calling this every frame costs nothing; before creation the
		// size is only recorded.
		if (w == width && h == height) {
			return;
		}
		width = w;
		height = h;
		if (framebuffer > 0) {
			allocate();
		}
	}

	/**
	 * Like setSize, making the target first if needed.
	 */
	public void setSizeAdjusted(int w, int h) {
		if (framebuffer <= 0) {
			width = w;
			height = h;
			onCreateObject();
		} else {
			setSize(w, h);
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Draws go into this target from now on; with clear it is emptied first.
	 */
	public void bind(boolean clear) {
		if (framebuffer <= 0) {
			onCreateObject();
		}
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
		// The viewport follows the target size, so draws fill the target whatever the previous
		// viewport was.
		GLES20.glViewport(0, 0, width, height);
		GLState.updateViewport();
		if (clear) {
			// Clears to transparent black, with alpha 0.
			GLES20.glClearColor(0, 0, 0, 0);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}
	}

	public void unbind() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	/**
	 * Binds the target and sets the viewport to its size.
	 */
	public void applyViewport(boolean clear) {
		bind(clear);
	}

	public FxFrame getTexture() {
		if (texture == null) {
			onCreateObject();
		}
		return texture;
	}

	public FxFrame getTextureHolder() {
		return getTexture();
	}

	public int getTextureId() {
		return getTexture().getTextureId();
	}

	/**
	 * Size of the frames captureFrame reads for the encoder.
	 */
	public void setFrameSize(int w, int h) {
		if (w != frameWidth || h != frameHeight) {
			frameWidth = w;
			frameHeight = h;
			// Dropping the buffer makes the next captureFrame allocate one of the new size.
			frameBuffer = null;
		}
	}

	public void setFlip(boolean flip) {
		this.flip = flip;
	}

	/**
	 * Reads the frame just drawn (RGBA, bottom row first unless flipped) and queues it for the
	 * encoder.
	 */
	public void captureFrame() {
		if (frameWidth <= 0 || frameHeight <= 0) {
			return;
		}
		if (frameBuffer == null) {
			// Four bytes per pixel, e.g. 3686400 bytes for 1280x720; the buffer is reused until
			// setFrameSize changes the size.
			frameBuffer = ByteBuffer.allocateDirect(frameWidth * frameHeight * 4).order(ByteOrder.nativeOrder());
		}
		frameBuffer.position(0);
		// Reads whichever framebuffer is bound at that moment, starting from its lower-left
		// corner.
		GLES20.glReadPixels(0, 0, frameWidth, frameHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frameBuffer);
		Frame frame = new Frame();
		// The pixels are copied into a fresh array because frameBuffer is reused by the next
		// capture while the encode thread may still be converting this one.
		frame.rgba = new byte[frameWidth * frameHeight * 4];
		frameBuffer.position(0);
		frameBuffer.get(frame.rgba);
		frameBuffer.position(0);
		frame.width = frameWidth;
		frame.height = frameHeight;
		frame.flip = flip;
		try {
			// If the queue is still full after a second, offer returns false and this frame is
			// left out of the export.
			frames.offer(frame, 1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the calling thread still sees it.
			Thread.currentThread().interrupt();
		}
	}
}
