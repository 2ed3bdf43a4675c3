/*
 * Immutable pair of an event type number and its payload. getId, getEventId and getCode are other
 * names for getType and return the same number.
 */
package com.syvirel.lyricalvideomaker.event;

/**
 * A message posted through EventCenter: its type number and the object sent with it.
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

    public Object getData() {
        return data;
    }
}
