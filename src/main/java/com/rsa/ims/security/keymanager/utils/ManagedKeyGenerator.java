/*
 * Lazily generates a key for a crypto definition name and wraps its encoded form as a managed key.
 * Both are cached, so repeated calls return the same pair until reset clears them. A generator
 * built from an existing managed key starts with that pair already cached.
 */
package com.rsa.ims.security.keymanager.utils;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.Key;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.ManagedKeyFactory;

public class ManagedKeyGenerator implements ManagedKeyProducer {

    private ManagedKey managedKey = null;
    private Key key = null;
    private String cryptoDef = null;

    public ManagedKeyGenerator(final Class<?> clazz) {
        this(clazz.getName());
    }

    public ManagedKeyGenerator(final String cryptoDef) {
        this.cryptoDef = cryptoDef;
    }

    /**
     * The key is rebuilt from the managed key's bytes under its own crypto definition; if that
     * throws CryptoException, no generator is created.
     */
    public ManagedKeyGenerator(final ManagedKey managedKey) throws CryptoException {
        this(managedKey.getCryptoDefName());
        key = CryptoFactory.getInstance().constructKey(managedKey.getKey(), cryptoDef);
        this.managedKey = managedKey;
    }

    public ManagedKey getManagedKey() {
        if (managedKey != null) return managedKey;
        managedKey = ManagedKeyFactory.create(getKey().getEncodedKey(), cryptoDef);
        return managedKey;
    }

    public Key getKey() {
        if (key != null) return key;
        try {
            key = CryptoFactory.getInstance().generateKey(cryptoDef);
            return key;
        } catch (CryptoException ex) {
            throw new Error("failed to produce the key for " + cryptoDef, ex);
        }
    }

    /**
     * After this, the next getManagedKey call generates a fresh key through getKey.
     */
    public void reset() {
        key = null;
        managedKey = null;
    }
}
