/*
 * Replica operations where listeners become String dispatch IDs and update requests name the
 * requesting Id as origin.
 */
package com.rsa.riat.replication.adapters;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.data.ReplicaStateDTO;

public interface ReplicaAdapterInterface {

	Id getId();
	
	ReplicaStateDTO getState();

	void requestUpdate(Id origin, long index, String dispatchId);

	void requestFullUpdate(Id origin, String dispatchId);
}
