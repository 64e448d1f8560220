package com.rsa.common;

/**
 * Used to acquire/release database locks around critical operations that need to be serialized.
 */
public interface DatabaseAwareReentrantWriteLock
{
    /**
     * Acquire a serialized lock
     */
    void lock();

    /**
     * Release the previously acquired lock
     */
    void unlock();
}
