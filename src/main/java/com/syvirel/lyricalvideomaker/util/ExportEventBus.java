/*
 * Keeps one process-wide Handler slot; each register or setHandler call replaces the previous
 * handler, so only the export screen that registered last is held.
 */
package com.syvirel.lyricalvideomaker.util;

import android.os.Handler;

/**
 * Holds the handler of the export screen in front, so export events reach the screen that shows
 * them. The last screen to register wins.
 */
public class ExportEventBus {

    private static final ExportEventBus instance = new ExportEventBus();

    private Handler handler;

    public static ExportEventBus getInstance() {
        return instance;
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void register(Handler handler) {
        setHandler(handler);
    }
}
