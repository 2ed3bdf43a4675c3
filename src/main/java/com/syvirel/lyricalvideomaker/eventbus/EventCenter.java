package com.syvirel.lyricalvideomaker.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app-wide event bus: listeners register for an event type, and an event posted from any
 * thread is delivered to them on the main thread.
 */
public class EventCenter {

    private static EventCenter instance;

    private final Map<Integer, List<EventListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized EventCenter getInstance() {
        if (instance == null) {
            instance = new EventCenter();
        }
        return instance;
    }

    public synchronized void register(int type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void registerListener(int type, EventListener listener) {
        register(type, listener);
    }

    public void addListener(int type, EventListener listener) {
        register(type, listener);
    }

    public synchronized void unregister(int type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void unregisterListener(int type, EventListener listener) {
        unregister(type, listener);
    }

    public void removeListener(int type, EventListener listener) {
        unregister(type, listener);
    }

    public void post(int type, Object data) {
        final Event event = new Event(type, data);
        final List<EventListener> targets;
        synchronized (this) {
            List<EventListener> list = listeners.get(type);
            if (list == null || list.isEmpty()) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : targets) {
                    listener.deliver(event);
                }
            }
        };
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
