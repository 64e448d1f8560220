/*
 * Keeps a per-thread map from TransactionContextKey to value, bound through Spring's
 * TransactionSynchronizationManager under the resource key IMS so code on the same thread can
 * share it. init binds a fresh empty map and discards any earlier one, set binds a map on first
 * use if none exists, get and remove return null when no map is bound, and clear unbinds the map.
 */
package com.rsa.ims.common.spring;

import java.util.HashMap;
import java.util.Map;

import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * IMS Transaction Context
 *
 */
public class TransactionContext {
	
	private static final String IMS = "IMS";
	
	@SuppressWarnings("unchecked")
	public static void init() {
		
		Map<TransactionContextKey,Object> m = new HashMap<TransactionContextKey,Object>();
		
		if (TransactionSynchronizationManager.hasResource(IMS)) {
			
			// The old map must be unbound first because bindResource throws IllegalStateException
			// when a value is already bound under the same key.
			clear();
		}
		
		TransactionSynchronizationManager.bindResource(IMS, m);
	}
	
	@SuppressWarnings("unchecked")
	public static Object get(TransactionContextKey key) {
		
		Map<TransactionContextKey,Object> m = 
			(Map<TransactionContextKey,Object>)TransactionSynchronizationManager.getResource(IMS);
		
		if (m != null)
			return m.get(key);
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public static void set(TransactionContextKey key, Object value) {
		
		Map<TransactionContextKey,Object> m = 
			(Map<TransactionContextKey,Object>)TransactionSynchronizationManager.getResource(IMS);
		
		
		if (m == null) {
			m = new HashMap<TransactionContextKey,Object>();
			TransactionSynchronizationManager.bindResource(IMS, m);
		}
		
		m.put(key, value);
	}
	
	@SuppressWarnings("unchecked")
	public static Object remove(TransactionContextKey key) {
		
		Map<TransactionContextKey,Object> m = 
			(Map<TransactionContextKey,Object>)TransactionSynchronizationManager.getResource(IMS);

		if (m != null)
			return m.remove(key);
		
		return null;
	}
	
	public static void clear() {
		
		TransactionSynchronizationManager.unbindResource(IMS);
	}
}
