/*
 * Callback interface that delivers an untyped result object together with a response string.
 */
package com.syvirel.lyricalvideomaker.guide;

public interface ResultCallback {
	void onResult(Object result, String response);
}
