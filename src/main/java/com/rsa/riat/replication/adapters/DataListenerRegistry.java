/*
 * Stores a DataListener under a returned String ID, which is later used to unregister it.
 */
package com.rsa.riat.replication.adapters;

import com.rsa.riat.replication.listeners.DataListener;

public interface DataListenerRegistry {

	String registerDataListener(DataListener dataListener);
	
	void unregisterDataListener(String registrationId);
}
