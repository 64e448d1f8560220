package com.rsa.ims.security.keymanager;

import com.rsa.common.GUID;
import com.rsa.ims.security.keymanager.impl.ManagedKeyImpl;

/**
 *
 * This factory provides the means of creating new instances of
 * {@link ManagedKey} objects.
 *         
 */
public final class ManagedKeyFactory {

    /**
     * This constructor is not used, since this is a factory class.
     */
    private ManagedKeyFactory() {
    }

    /**
     * This will return a new ManagedKey implementation with only the raw
     * key bits and crypto definition name set.
     * 
     * @param key The bits for the new key.
     * @param keyDef A reference to the crypto definition for the key.
     * @return Returns a fully instantiated {@link ManagedKey} instance.  
     */
    public static ManagedKey create(byte[] key, String keyDef) {
        // The key array is stored as given, not copied, so later changes by the caller show up in
        // the key.
        ManagedKey managedKey = new ManagedKeyImpl();

        managedKey.setKey(key);
        managedKey.setCryptoDefName(keyDef);

        return managedKey;
    }

    /**
     * Creates a new key with the given key material, crypto definition
     * name, GUID and key name.
     * 
     * @param key The new key material.
     * @param keyDef The crypto definition name that the key uses.
     * @param keyGuid The parameter is supposed to be the new keys guid.
     * @param keyName The key name to use.
     * @return Returns a fully instantiated {@link ManagedKey} instance.  
     */
    public static ManagedKey create(byte[] key, 
                                    String keyDef, 
                                    GUID keyGuid,
                                    String keyName) {
        // The casts assume that create(byte[], String) always returns a ManagedKeyImpl, which it
        // does here.
        ManagedKey managedKey = create(key, keyDef);

        ((ManagedKeyImpl) managedKey).setGuid(keyGuid);
        ((ManagedKeyImpl) managedKey).setKeyName(keyName);

        return managedKey;
    }

}
