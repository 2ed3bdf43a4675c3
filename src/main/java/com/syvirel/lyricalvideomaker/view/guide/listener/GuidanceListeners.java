/*
 * Groups two single-method callbacks, one run after show and one after dismissal.
 */
package com.syvirel.lyricalvideomaker.view.guide.listener;

/**
 * Callbacks of a guidance popup.
 */
public class GuidanceListeners {

    public interface ShowCallback {
        void onShow();
    }

    public interface HideCallback {
        void onHide();
    }
}
