package com.rsa.riat.replication.adapters;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.EventListenerRegistry;
import com.rsa.riat.replication.events.Event;
import com.rsa.riat.replication.exceptions.ReplicationSystemException;
import com.rsa.riat.replication.listeners.EventListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Dispatches replication events. The map is synchronized, allowing the client developer to
 * implement configuration changes (e.g. dynamically changing the subscription for a specific type
 * of event).
 */
public class EventListenerDispatcher implements EventListener, EventListenerRegistry {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(EventListenerDispatcher.class);

	/**
	 * The elements in this map may be changed.
	 */
	private final Map<Class<? extends Event>, EventListener> subscribers = Collections
			.synchronizedMap(new HashMap<Class<? extends Event>, EventListener>());

	@Override
	public void onEvent(Event event) {
		// An event with no subscriber throws instead of being dropped silently.
		getSubscriber(event).onEvent(event);
	}

	private EventListener getSubscriber(Event event) {
		// Matches on event.getClass() only; no superclass lookup is done.
		EventListener eventListener = this.subscribers.get(event.getClass());
		if (eventListener == null) {
			String msg = "No listener was registered for event: " + event.getClass();
			TRACE_LOG.log(Level.VERBOSE, msg);
			throw new ReplicationSystemException(msg);
		} else {
			return eventListener;
		}
	}

	@Override
	public EventListener subscribeEvent(Class<? extends Event> eventType,
			EventListener eventListener) {
		// Putting a null listener replaces the subscription with null, and that event type then
		// throws on dispatch like an unsubscribed one.
		EventListener oldListener = this.subscribers.put(eventType, eventListener);
		if (oldListener != null) {
			// Note that we will not log a null listener (e.g. for "cancel")
			TRACE_LOG.log(Level.VERBOSE, "Existing listener replaced: " + oldListener);
		}
		return oldListener;
	}

	@Override
	public EventListener unsubscribeEvent(Class<? extends Event> eventType) {
		EventListener oldListener = this.subscribers.remove(eventType);
		if (oldListener == null) {
			TRACE_LOG.log(Level.VERBOSE, "No listener was registered for event: " + eventType);
		}
		return oldListener;
	}
}
