package com.rsa.ims.common.security.utils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Utility class that holds some data fields shared between the classloaders.
 * Few notes are given below:
 * 
 * 1. Synchronous call data is kept per thread.
 * 
 * 2. Asynchronous call data is stored under a Unique ID, replacing any existing data for that ID,
 * and can be removed using the Unique ID.
 * 
 * 3. Asynchronous call data is only weakly referenced and may be reclaimed by the Garbage Collector.
 *
 */
public final class SharedClassloaderDataHolder {

    /**
     * Holds at most one array per thread; setting it replaces the previous one.
     */
    private final static ThreadLocal<byte[]> THREAD_LOCAL_SHARED_DATA = new ThreadLocal<byte[]>();

    /**
     * Keys are held weakly as well as values, so an entry can vanish once its ID string or its
     * array is no longer referenced elsewhere.
     */
    private final static Map<String, WeakReference<byte[]>> WEAK_HASHMAP_SHARED_DATA = Collections.synchronizedMap(new WeakHashMap<String, WeakReference<byte[]>>());

    public static void setSynchronousCallSharedData(final byte[] data) {
        // A null value is ignored rather than clearing the slot; use
        // removeSynchronousCallSharedData to clear it.
        if (data != null) {
            THREAD_LOCAL_SHARED_DATA.set(data);
        }
    }

    public static void removeSynchronousCallSharedData() {
        THREAD_LOCAL_SHARED_DATA.remove();
    }

    public static byte[] getSynchronousCallSharedData() {
        return THREAD_LOCAL_SHARED_DATA.get();
    }

    public static void addAsynchronousCallSharedData(final String uniqueId, final byte[] data) {
        if (uniqueId != null && data != null) {
            WEAK_HASHMAP_SHARED_DATA.put(uniqueId, new WeakReference<byte[]>(data));
        }
    }

    public static byte[] removeAsynchronousCallSharedData(final String uniqueId) {
        if (uniqueId != null) {
            WeakReference<byte[]> reference = WEAK_HASHMAP_SHARED_DATA.remove(uniqueId);
            if (reference != null) {
                // Returns null when the ID is unknown or the array has already been collected.
                return reference.get();
            }
        }
        return null;
    }
}
