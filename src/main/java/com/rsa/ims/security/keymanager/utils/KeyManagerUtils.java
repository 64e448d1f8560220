package com.rsa.ims.security.keymanager.utils;

import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.KeyNameAlreadyBoundException;
import com.rsa.ims.security.keymanager.KeyNotFoundException;
import com.rsa.ims.security.keymanager.ManagedKey;

/**
 * 
 * Utility for retrieving managed keys from the KeyManager. If a key with the given name
 * exists it is fetched; otherwise a new managed key is produced and bound under that name.
 *
 */
public final class KeyManagerUtils {
	/**
	 * This reference is reserved for debugging purposes of this class
	 */
	private static TraceLog debug = TraceLog.getTraceLogger(KeyManagerUtils.class);
		/**
	 * Utility class constructor
	 */
	private KeyManagerUtils() {
	}

	/**
	 * This method finds an existing managed key, or creates a new managed key for an
	 * event call
	 * 
	 * @param keyName
	 * 		Key to be stored on the Keymanager
	 * @param keyID
	 * 		Key to differentiate keyType of keyName
	 * @param cryptoDefinition
	 * 		The data's crypto definition class name
	 * @return The managed key.
	 */
	public static ManagedKey getKey(String keyName, byte[] keyID, String cryptoDefinition) {
		// Uses the KeyManager bean, looked up on every call.
		return getKey(keyName, keyID, new ManagedKeyGenerator(cryptoDefinition));
	}

	/**
	 * This method finds an existing managed key, or creates a new managed key for an
	 * event call.
	 * 
	 * @param keyName
	 * 		Key to be stored on the KeyManager
	 * @param keyID
	 * 		Key to differentiate keyType of keyName
	 * @param producer
	 * 		An instance of the key and managed key production implementation.
	 * @return The managed key.
	 */
	public static ManagedKey getKey(String keyName, byte[] keyID, ManagedKeyProducer producer) {
		KeyManager keyManager = (KeyManager)ComponentUtils.getBean("KeyManager");
		return getKey(keyName, keyID, keyManager, producer);
	}
	
	/**
	 * This method finds an existing managed key, or creates a new managed key
	 * for the given cryptoDefinition, using the given key manager.
	 * 
	 * @param keyName
	 * @param keyID
	 * @param keyManager
	 * @param cryptoDefinition
	 * @return ManagedKey 
	 */
	public static ManagedKey getKey(String keyName, byte[] keyID, KeyManager keyManager, String cryptoDefinition) {
		return getKey(keyName, keyID, keyManager, new ManagedKeyGenerator(cryptoDefinition));
	}

	/**
	 * This method finds an existing managed key, or creates a new managed key for an
	 * event call from a class.
	 * 
	 * @param keyName
	 * 		Key to be stored on the Keymanager.
	 * @param keyID
	 * 		Key to differentiate keyType of keyName
	 * @param keyManager
	 * 		The key manager class object.
	 * @param producer
	 * 		An instance of the key and managed key production implementation.
	 * @return The managed key.
	 */

	 public static ManagedKey getKey(String keyName, byte[] keyID, KeyManager keyManager, ManagedKeyProducer producer) {
		 ManagedKey anotherKey = null;
		 int attempts = 0;

		 try {
			 // Loops until fetch returns a key; a bind that loses a race sets the key back to null
			 // and goes round again.
			 while (anotherKey == null) {
				 try {
					 anotherKey = keyManager.fetch(keyID, keyName);
				 } catch (KeyNotFoundException ex) {
					 // A second missing key ends the loop, so the producer is asked for a key to
					 // bind at most once per missing fetch, with at most two fetches.
					 if (++attempts >= 2) {
						 throw new KeyNotFoundException("failed to initialize " + keyName + " key after 2 attempts");
					 }
					 try {
						 // The producer may hand out a fresh key; if another caller bound the name
						 // first, that caller's key wins on the next fetch.
						 anotherKey = keyManager.bind(keyID, producer.getManagedKey(), keyName);
					 } catch (KeyNameAlreadyBoundException e) {
						 // bound concurrently; fetch again
						 anotherKey = null;
					 }
				 }
			 }
		 } catch(Exception ex) {
			 debug.log(Level.ERROR, "failed to get key: " + keyName, ex);
			 // Every failure, including the retry limit, becomes an Error after logging, so
			 // callers never get null.
			 throw new Error("failed to get key: " + keyName, ex);
			 
		 }
		 return anotherKey;
	 }
}
