package com.rsa.riat.replication.listeners;

import com.rsa.riat.replication.events.Event;

/**
 * Represents a callback for replication-related events that occur on the local replica.
 *
 */
public interface EventListener {

    /**
     * Allows this listener to take certain action on replication engine events.
     *
     * @param event replication system event.
     * @see Event
     */
    public void onEvent(final Event event);
}
