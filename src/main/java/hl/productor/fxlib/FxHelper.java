/*
 * Groups the steps screens run around the engine; before playback the only step is
 * FxEngine.release.
 */
package hl.productor.fxlib;

/**
 * Steps screens take around the engine.
 */
public class FxHelper {

	/**
	 * Before a video of the studio plays: the engine gives up its player and decoder.
	 */
	public static void runBeforePlayback() {
		FxEngine.release();
	}
}
