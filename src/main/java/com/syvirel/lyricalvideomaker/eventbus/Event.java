package com.syvirel.lyricalvideomaker.eventbus;

/**
 * One event sent through {@link EventCenter}: its type (the id listeners registered for) and the
 * object it carries. Callers read the type under several names.
 */
public class Event {

    private final int type;
    private final Object data;

    public Event(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return type;
    }

    public int getEventId() {
        return type;
    }

    public int getCode() {
        return type;
    }
}
