package com.rsa.ims.common;

import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Implementation of a thread local based on a map implementation
 * 
 * @param <T> the type of thread local being stored for each thread
 */
public class MapThreadLocal<T> {

	/**
	 * Entries are keyed weakly by Thread, so a thread's value becomes collectable once the thread
	 * itself is no longer referenced.
	 */
	private final WeakHashMap<Thread, T> threadMap = new WeakHashMap<Thread, T>();
	
	/**
	 * A single read/write lock guards every access to the map, because WeakHashMap is not
	 * synchronized.
	 */
	private final ReadWriteLock lock = new ReentrantReadWriteLock();
	// WeakHashMap.get removes stale entries, so lookups need the exclusive lock as well.
	private final Lock readLock = lock.writeLock();
	/**
	 * readLock and writeLock refer to the same write lock of the one ReadWriteLock.
	 */
	private final Lock writeLock = lock.writeLock();

	/**
	 * @return the data stored for the current thread; if there is no entry yet,
	 *         one is created from {@link #initialValue()}
	 */
	public T get() {
		T value = null;
		
		try {
			readLock.lock();
			value = threadMap.get(Thread.currentThread());
			
			// A stored null is treated the same as no entry, so initialValue() runs again on every
			// get() while the value stays null.
			if (value == null) {
				try {
					// readLock is the reentrant write lock, so it is released and taken again here
					// without the thread deadlocking on itself.
					readLock.unlock();
					writeLock.lock();
					// Only the current thread writes its own key, so no other thread can fill this
					// entry between dropping the read lock and taking the write lock.
					value = initialValue();
					// A null from initialValue() is stored too, but the next get() still treats it
					// as missing.
					threadMap.put(Thread.currentThread(), value);
				} finally {
					// The read lock is taken again before the write lock is released, so the outer
					// finally always has a read lock to release.
					readLock.lock();
					writeLock.unlock();
				}
			}
		} finally {
			readLock.unlock();
		}
		
		return value;
	}

	/**
	 * Remove the entry associated with the current thread
	 */
	public void remove() {
		writeLock.lock();
		threadMap.remove(Thread.currentThread());
		// After remove, the next get() on this thread calls initialValue() again.
		writeLock.unlock();
	}

	/**
	 * Set the current thread data (overwriting existing data if needed)
	 * 
	 * @param object Object to store for the current data
	 */
	public void set(T object) {
		writeLock.lock();
		// Storing null makes the next get() replace it with initialValue().
		threadMap.put(Thread.currentThread(), object);
		writeLock.unlock();
	}

	/**
	 * Subclasses override this to supply a per-thread default; the base version returns null.
	 */
	protected T initialValue() {
		return null;
	}
}
