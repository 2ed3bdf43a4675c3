/*
 * The callbacks a seek bar uses to report changes, the start of a touch and its end.
 */
package com.syvirel.lyricalvideomaker.tool;

/** Listener interface to inform about the seek bar changes */
public interface SeekListener {
	/** Notifies that the value of the seek bar has changed. */
	public void onProgress(float value);

	/**
	 * Notifies that a touch on the seek bar has begun, with the value at that moment.
	 */
	public void onStartTouch(float value);

	/** Notifies that the value of the seek bar has been set.
	 * 
	 * @param value the final value of how much the seek bar has progressed. */
	public void onStopTouch(float value);

}
