/*
 * Keeps a list of listeners for each event type and delivers posted events to them on the main
 * thread. Register and unregister change the map under its own lock. Post copies the list under
 * that lock and then calls the listeners outside it, at once when already on the main thread and
 * through a main-looper Handler otherwise. Each of register, unregister and post has two alias
 * names that behave the same.
 */
package com.syvirel.lyricalvideomaker.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide event bus: listeners register for a type number, and post hands an event of that
 * type to each of them on the main thread.
 */
public class EventCenter {
    private static EventCenter instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<Integer, List<EventListener>> listeners = new HashMap<Integer, List<EventListener>>();

    /**
     * Made on the first call; its Handler binds to the main looper no matter which thread makes
     * that call.
     */
    public static synchronized EventCenter getInstance() {
        if (instance == null) {
            instance = new EventCenter();
        }
        return instance;
    }

    public void register(int type, EventListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            List<EventListener> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<EventListener>();
                listeners.put(type, list);
            }
            // A listener is added once per type, so registering it again is ignored; one listener
            // may still sit under several types.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void registerListener(int type, EventListener listener) {
        register(type, listener);
    }

    public void addListener(int type, EventListener listener) {
        register(type, listener);
    }

    public void unregister(int type, EventListener listener) {
        synchronized (listeners) {
            List<EventListener> list = listeners.get(type);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    public void unregisterListener(int type, EventListener listener) {
        unregister(type, listener);
    }

    public void removeListener(int type, EventListener listener) {
        unregister(type, listener);
    }

    public void post(int type, Object data) {
        final List<EventListener> copy;
        synchronized (listeners) {
            List<EventListener> list = listeners.get(type);
            if (list == null || list.isEmpty()) {
                return;
            }
            // Delivery runs over a copy, so a listener may register or unregister during onEvent
            // without disturbing the loop.
            copy = new ArrayList<EventListener>(list);
        }
        final Event event = new Event(type, data);
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : copy) {
                    listener.onEvent(event);
                }
            }
        };
        // When called on the main thread, listeners run before post returns; from any other thread
        // post returns at once and they run later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            mainHandler.post(delivery);
        }
    }

    public void publish(int type, Object data) {
        post(type, data);
    }

    public void sendEvent(int type, Object data) {
        post(type, data);
    }
}
