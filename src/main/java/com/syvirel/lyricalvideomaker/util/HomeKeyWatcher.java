/*
 * Registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS between startWatch and stopWatch and maps
 * the broadcast's reason extra to the listener's two callbacks. The watching flag pairs each
 * registration with one unregistration, so calling either method twice in a row does nothing the
 * second time.
 */
package com.syvirel.lyricalvideomaker.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the user presses or long-presses Home, from the system's
 * close-system-dialogs broadcast and its reason.
 */
public class HomeKeyWatcher {

    public interface HomeKeyListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private static final String KEY_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    private final Context context;
    private HomeKeyListener listener;
    private boolean watching;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving before setListener, or after the listener is set to null, are
            // dropped.
            if (listener == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                return;
            }
            String reason = intent.getStringExtra(KEY_REASON);
            if (REASON_HOME_KEY.equals(reason)) {
                listener.onHomePressed();
            } else if (REASON_RECENT_APPS.equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    };

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (!watching) {
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            watching = true;
        }
    }

    public void stopWatch() {
        if (watching) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which the flag check avoids.
            context.unregisterReceiver(receiver);
            watching = false;
        }
    }
}
