package com.syvirel.lyricalvideomaker.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide event bus: listeners register for a type number, and post hands an event of that
 * type to each of them, on the posting thread.
 */
public class EventCenter {
    private static EventCenter instance;

    private final HashMap<Integer, List<EventListener>> listeners = new HashMap<Integer, List<EventListener>>();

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
        List<EventListener> copy;
        synchronized (listeners) {
            List<EventListener> list = listeners.get(type);
            if (list == null || list.isEmpty()) {
                return;
            }
            copy = new ArrayList<EventListener>(list);
        }
        Event event = new Event(type, data);
        for (EventListener listener : copy) {
            listener.onEvent(event);
        }
    }

    public void publish(int type, Object data) {
        post(type, data);
    }

    public void sendEvent(int type, Object data) {
        post(type, data);
    }
}
