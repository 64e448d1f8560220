package com.rsa.ims.security.keymanager.utils;

import com.rsa.ims.security.keymanager.ManagedKey;

/**
 * Hands out the managed key to bind when a key looked up by name does not exist yet.
 */
public interface ManagedKeyProducer {

    /**
     * The returned key is bound under the name that was looked up and found missing.
     */
    ManagedKey getManagedKey();
}
