/*
 * Buffers events until stopRetaining is called, then replays them to the real listener in the
 * order they arrived, and from then on forwards each event directly. Retaining, replay and direct
 * delivery all run under one lock. An event that arrives during the replay therefore waits and is
 * delivered after all the retained ones, which keeps the overall order.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.events.Event;
import com.rsa.riat.replication.listeners.EventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class EventsDelayer implements EventListener {

	private static final Log log = LogFactory.getLog(EventsDelayer.class);
	private final Lock _retainedEventsLock = new ReentrantLock();
	/**
	 * A null value marks that retaining has stopped and events go straight to _realListener.
	 */
	private List<Event> _retainedEvents = new ArrayList<Event>(); // lock _retainedEventsLock is needed!
	private final EventListener _realListener;

	public EventsDelayer(final EventListener realListener) {
		assert realListener != null;

		_realListener = realListener;

		if (log.isDebugEnabled()) {
			log.debug("[new] Start retaining events...");
		}
	}

	@Override
	public void onEvent(final Event event) {
		_retainedEventsLock.lock();

		try {
			if (_retainedEvents != null) {
				if (log.isDebugEnabled()) {
					log.debug(String.format("[event] Event %s is retained for future delivery.", event));
				}

				_retainedEvents.add(event);
			} else {
				if (log.isDebugEnabled()) {
					log.debug(String.format("[event] Event %s to be delivered now.", event));
				}

				// Delivering while holding the lock means calls to the real listener never
				// overlap, even when events come from several threads.
				_realListener.onEvent(event);
			}
		} finally {
			_retainedEventsLock.unlock();
		}
	}

	public void stopRetaining() {
		_retainedEventsLock.lock();

		try {
			if (log.isDebugEnabled()) {
				log.debug("Event retaining stopped, switching to direct delivery");
			}

			for (final Event event : _retainedEvents) {
				if (log.isDebugEnabled()) {
					log.debug(String.format("[event] Retained event %s to be delivered.", event));
				}

				_realListener.onEvent(event);
			}

			// Setting the list to null switches onEvent to direct delivery and lets go of the
			// buffered events.
			_retainedEvents = null;
		} finally {
			_retainedEventsLock.unlock();
		}
	}

}
