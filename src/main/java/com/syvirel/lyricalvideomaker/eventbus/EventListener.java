package com.syvirel.lyricalvideomaker.eventbus;

/**
 * Receives the events of the types it was registered for. Listeners implement the method under
 * one of its names; the center calls {@link #deliver}, which hands on to the others.
 */
public interface EventListener {

    default void deliver(Event event) {
        onEvent(event);
    }

    default void onEvent(Event event) {
        onAction(event);
    }

    default void onAction(Event event) {
    }
}
