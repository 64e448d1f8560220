/*
 * Contract for joining a cluster as a given local replica, which returns a view of that cluster,
 * and for leaving it again.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.Cluster;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.listeners.EventListener;

public interface ClusterAdmin {

    Cluster join(Replica localReplica, EventListener eventListener);

    void disjoin();

}
