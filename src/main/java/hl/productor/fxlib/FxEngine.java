/*
 * Gives screens one static call that frees the editor's video player and then its decoder, in that
 * order.
 */
package hl.productor.fxlib;

/**
 * The engine as a whole, for screens that hand a finished video to another player.
 */
public class FxEngine {

	/**
	 * Stops the editor's video player and decoder so their memory and codec are free for the
	 * player about to start.
	 */
	public static void release() {
		MediaPin.releaseMediaPlayer();
		MediaPin.stopDecoder();
	}
}
