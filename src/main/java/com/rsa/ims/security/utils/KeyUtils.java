/*
 * Converts keys between the key-manager form and the crypto-library form, carrying the encoded key
 * bytes and the crypto definition name across unchanged.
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

  protected static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(KeyUtils.class);
  
  /**
   * Converts a ManagedKey into a CryptoKey.
   * 
   * @return CryptoKey
   */
  public static Key cast2CryptoKey(ManagedKey key) {
    try {
      return CryptoFactory.getInstance().constructKey(key.getKey(), key.getCryptoDefName());
    } catch (CryptoException e) {
      // The CryptoException is logged and then rethrown as an Error, so callers receive an
      // unchecked failure with the original cause attached.
      TRACE_LOG.log(Level.ERROR, "failed to cast ManagedKey to CryptoKey", e);
      throw new Error("failed to cast ManagedKey to CryptoKey", e);
    }
  }
  
  /**
   * Converts CryptoKey to ManagedKey
   * 
   * @return ManagedKey 
   */
  public static ManagedKey cast2ManagedKey(Key key) {
    return ManagedKeyFactory.create(key.getEncodedKey(), key.getCryptoDefName());
  }
}
