/*
 * Holds the event names a root logger subscribes to. IMSLogger.log checks containsEvent, so a
 * subscribed event is written even when it is below the child logger's level. The list is swapped
 * under the write lock and read under the read lock.
 */
package com.rsa.ims.logging.log4j;

import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Root logger for IMS Loggers that allows subloggers to filter events based on
 * the event configuration.
 */
public final class IMSRootLogger extends IMSLogger {

    private List<String> events;
    private ReadWriteLock rwLock = new ReentrantReadWriteLock();
    
    public IMSRootLogger(String name) {
	super(name);
    }
    
    public void setEvents(List<String> events) {
	// When both lists are null or equal, the field is left alone and no lock is taken. The list is
	// stored as given.
	if(this.events != null || events != null) { 
	    if(this.events == null || events == null || !this.events.equals(events)) {
		rwLock.writeLock().lock();
		try {
		    this.events = events;
		} finally {
		    rwLock.writeLock().unlock();
		}
	    }
	}
    }
    
    public boolean containsEvent(String name) {
	rwLock.readLock().lock();
	try {
	    return events != null && events.contains(name);
	} finally {
	    rwLock.readLock().unlock();
	}
    }
}
