package com.rsa.ims.common;

import com.rsa.common.GUID;

/**
 * Holds the home instance ID. It is written rarely and read often, so get()
 * is not synchronized.
 */
public final class HomeInstanceID {

    private static volatile GUID instanceID = null;

    private HomeInstanceID() {
    }

    /**
     * Writes are synchronized, and volatile makes the new value visible to unsynchronized readers.
     */
    public static synchronized void set(GUID id) {
        instanceID = id;
    }

    public static GUID get() {
        return instanceID;
    }
}
