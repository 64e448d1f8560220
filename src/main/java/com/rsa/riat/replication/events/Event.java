package com.rsa.riat.replication.events;

import com.rsa.riat.replication.Id;

import java.io.Serializable;

/**
 * Represents replication event that can be analyzed at
 * {@link com.rsa.riat.replication.listeners.EventListener}.
 *
 */
public abstract class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Serialized together with each event, so the Id type must itself be serializable.
     */
    private final Id origin;

    /**
     * Create new event.
     *
     * @param origin identifier of the replica that generated this event.
     */
    protected Event(final Id origin) {
        // Null is not rejected; getOrigin then returns null and toString in the subclasses prints
        // "null".
        this.origin = origin;
    }

    /**
     * Get identifier of the replica that generated this event.
     *
     * @return identifier of the replica that generated this event.
     */
    public Id getOrigin() {
        return origin;
    }

}
