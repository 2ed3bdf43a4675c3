/*
 * Wraps one BroadcastReceiver for the screen-on and screen-off broadcasts and forwards them to a
 * single listener. register() sets the listener and registers the receiver once, and unregister()
 * and release() undo that. Registering and unregistering both go through the context kept from
 * construction.
 */
package com.syvirel.lyricalvideomaker.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Tells its listener when the screen goes on or off, from the system's screen broadcasts. */
public class ScreenStateMonitor {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    private final Context context;
    private ScreenStateListener listener;
    /**
     * Guards against registering the receiver twice, and against unregistering a receiver that
     * isn't registered, which the platform rejects with an exception.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives after release() has cleared the listener is dropped here.
            if (listener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff();
            }
        }
    };

    public ScreenStateMonitor(Context context) {
        this.context = context;
    }

    /** Sets the listener and starts listening to the screen broadcasts. */
    public void register(ScreenStateListener listener) {
        this.listener = listener;
        // A second register() only swaps the listener, and the receiver stays registered once.
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public void setListener(ScreenStateListener listener) {
        register(listener);
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void release() {
        unregister();
        listener = null;
    }
}
