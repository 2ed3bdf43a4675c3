package hl.productor.fxlib;

/**
 * What the player does around each frame the renderer draws.
 */
public interface RenderCallback {
	void onCreate();

	void beginRender(float time);

	void endRender(float time);
}
