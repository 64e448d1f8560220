/*
 * Lists known peer ids and returns the replica for one id.
 */
package com.rsa.riat.replication.internal;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.Replica;

import java.util.List;

public interface PeerLocator {
    List<Id> getPeerIds();

    Replica getPeer(final Id peerId);
}
