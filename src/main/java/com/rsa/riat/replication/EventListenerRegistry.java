package com.rsa.riat.replication;

import com.rsa.riat.replication.events.Event;
import com.rsa.riat.replication.listeners.EventListener;

/**
 * The EventListenerRegistry interface provides methods for registering EventListeners for Event
 * types with the replication framework.
 */
public interface EventListenerRegistry {

    /**
     * Subscribes an EventListener for a particular class of Event. There must be only one
     * EventListener per Event type.
     *
     * If an existing EventListener subscribes for the same event type, then the old listener
     * instance is returned and discarded. If there was no listener previously registered for this
     * event, then null is returned.
     *
     * @param eventType The Event type
     * @param eventListener The EventListener implementation
     * @return A previous EventListener for this event, which has been replaced, or null.
     */
    EventListener subscribeEvent(Class<? extends Event> eventType, EventListener eventListener);

    /**
     * Unsubscribes the EventListener registered for the specified Event type.
     *
     * @param eventType The Event type
     * @return the EventListener instance which was registered for this event, or null
     */
    EventListener unsubscribeEvent(Class<? extends Event> eventType);
}
