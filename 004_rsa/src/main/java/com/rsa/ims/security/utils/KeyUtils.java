/*
 * Converts keys both ways between the key-manager form and the crypto-library form. Each
 * conversion passes the key's encoded bytes and its crypto definition name to the matching
 * factory.
 */
package com.rsa.ims.security.utils;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.Key;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.ManagedKeyFactory;

public class KeyUtils {
    protected static TraceLog debug = TraceLog.getTraceLogger(KeyUtils.class);

    public static Key cast2CryptoKey(ManagedKey key){
        try {
            return CryptoFactory.getInstance().constructKey(key.getKey(), key.getCryptoDefName());
        } catch (CryptoException e) {
            debug.log(Level.ERROR,"failed to cast ManagedKey to CryptoKey",e);
            // A CryptoException is logged and then rethrown as an Error, so callers have no
            // checked exception to handle.
            throw new Error("failed to cast ManagedKey to CryptoKey",e);
        }
    }

    public static ManagedKey cast2ManagedKey(Key key){
        return ManagedKeyFactory.create(key.getEncodedKey(),key.getCryptoDefName());
    }
}
