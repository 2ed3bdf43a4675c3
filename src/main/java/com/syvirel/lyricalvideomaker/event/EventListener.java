/*
 * Each default hands the event one step down the chain, and the last step does nothing. An
 * implementation overrides whichever step it wants, and overriding a higher step cuts off the
 * steps below it.
 */
package com.syvirel.lyricalvideomaker.event;

/**
 * Receives the events of the types it was registered for with EventCenter. Listeners implement
 * the method under one of the names callers use: the center calls onEvent, which hands on to
 * deliver, and so on down to onMaterialSelected.
 */
public interface EventListener {

    default void onEvent(Event event) {
        deliver(event);
    }

    default void deliver(Event event) {
        onAction(event);
    }

    default void onAction(Event event) {
        onSelectionChanged(event);
    }

    default void onSelectionChanged(Event event) {
        onMaterialSelected(event);
    }

    default void onMaterialSelected(Event event) {
    }
}
