package hl.productor.fxlib;

/**
 * The render targets and textures the engine keeps between frames.
 */
public class RenderCache {

	/**
	 * Forgets the pooled render targets once the editor that drew with them is done; its GL
	 * context takes the objects with it.
	 */
	public static void clear() {
		synchronized (FxFrame.pool) {
			FxFrame.pool.clear();
		}
	}
}
