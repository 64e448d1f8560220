/*
 * Root logger holding a list of event names, replaced under a write lock and read under a read
 * lock. IMSLogger.log forces output for any event whose action name is in this list, whatever its
 * level.
 */
package com.rsa.ims.logging.log4j;

import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final public class IMSRootLogger extends IMSLogger {

	private List<String> events;
	private ReadWriteLock rwLock = new ReentrantReadWriteLock();
	
	public IMSRootLogger(String name) {
		super(name);
	}

	public void setEvents(List<String> events) {
		// Unchanged input, meaning both null or equal lists, returns without taking the write
		// lock.
		if (this.events == null && events == null) {
			return;
		}
		if (this.events != null && events != null && this.events.equals(events)) {
			return;
		}
		rwLock.writeLock().lock();
		try {
			this.events = events;
		} finally {
			rwLock.writeLock().unlock();
		}
	}

	public boolean containsEvent(String event) {
		rwLock.readLock().lock();
		try {
			return this.events != null && this.events.contains(event);
		} finally {
			rwLock.readLock().unlock();
		}
	}

}
