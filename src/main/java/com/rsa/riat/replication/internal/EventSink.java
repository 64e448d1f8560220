/*
 * Single callback through which replication events are delivered.
 */
package com.rsa.riat.replication.internal;

import com.rsa.riat.replication.events.Event;

public interface EventSink {
    void notifyEvent(final Event event);
}
