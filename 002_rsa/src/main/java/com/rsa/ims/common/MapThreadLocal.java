package com.rsa.ims.common;

import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A thread local storage based on (weak)map. The aim is avoiding the ThreadLocal not releasing the object. 
 */
public class MapThreadLocal<T> {

    /**
     * The map holds threads weakly, so an entry can be reclaimed after its thread is collected
     * instead of being pinned as a ThreadLocal value might be.
     */
    private final WeakHashMap<Thread, T> threadMap = new WeakHashMap<Thread, T>();
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    // WeakHashMap.get removes stale entries, so lookups need the exclusive lock as well.
    private final Lock readLock = lock.writeLock();
    private final Lock writeLock = lock.writeLock();

    /**
     * Return an object.
     */
    public T get() {
        T rVal = null;

        readLock.lock();
        try {
            rVal = threadMap.get(Thread.currentThread());

            if (rVal == null) {
                // readLock is the reentrant write lock, so it is released and taken again here
                // without the thread deadlocking on itself.
                readLock.unlock();
                writeLock.lock();
                try {
                    // The default initialValue returns null, so the miss path runs again on every
                    // get until set stores a non-null value.
                    rVal = initialValue();
                    threadMap.put(Thread.currentThread(), rVal);
                } finally {
                    // Acquire read lock so that we can gracefully unlock in outer block
                    readLock.lock();
                    writeLock.unlock();
                }
            }
        } finally {

            // This will be called either due to exception in initialValue() or normal execution of the above
            // try block
            readLock.unlock();
        }

        return rVal;
    }

    /**
     * Remove an object.
     */
    public void remove() {
        // The lock is released without a finally block; this relies on the remove and put calls
        // not throwing.
        writeLock.lock();

        this.threadMap.remove(Thread.currentThread());
        writeLock.unlock();
    }

    /**
     * Set an object.
     */
    public void set(T rVal) {
        writeLock.lock();
        threadMap.put(Thread.currentThread(), rVal);
        writeLock.unlock();
    }

    /**
     * Create and initialize a new value. This is called by get() if the object cannot be returned.
     */
    protected T initialValue() {
        return null;
    }

}
