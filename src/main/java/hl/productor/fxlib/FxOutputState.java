/*
 * Reads the renderer's shared mode, so any pin can ask whether an export is running without
 * holding the renderer.
 */
package hl.productor.fxlib;

/**
 * State of the export as the media pins see it.
 */
public class FxOutputState {

	/**
	 * True while an export renders: its first frame must take every picture afresh, not what the
	 * preview left uploaded.
	 */
	public static boolean needsSync() {
		return FxRenderer.renderMode == RenderMode.Output;
	}
}
