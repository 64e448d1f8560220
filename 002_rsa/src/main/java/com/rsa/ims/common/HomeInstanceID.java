/*
 * Keeps one static GUID, null until set overwrites it; get returns the current value.
 */
package com.rsa.ims.common;

import com.rsa.common.GUID;

public final class HomeInstanceID {
    private HomeInstanceID() {}

    public static void set(GUID ID) {
        instanceID = ID;
    }

    public static GUID get() {
        return instanceID;
    }

    private static GUID instanceID = null;
}
