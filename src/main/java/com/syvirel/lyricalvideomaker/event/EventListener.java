package com.syvirel.lyricalvideomaker.event;

/**
 * Receives the events of the types it was registered for with EventCenter.
 */
public interface EventListener {
    void onEvent(Event event);
}
