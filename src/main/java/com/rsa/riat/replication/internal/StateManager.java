/*
 * Gives this replica's state and the last index successfully handled for a peer.
 */
package com.rsa.riat.replication.internal;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.data.ReplicaStateDTO;

public interface StateManager {
    long getLastSuccessfullIndexForPeer(final Id peerId);

    ReplicaStateDTO getState();
}
