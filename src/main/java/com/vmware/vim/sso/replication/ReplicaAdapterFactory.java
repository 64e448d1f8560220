package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.adapters.ReplicaAdapterInterface;

import java.net.InetSocketAddress;

/**
 * Factory to construct an adapter for a selected remote peer on receiver side.
 *
 */
public interface ReplicaAdapterFactory
{
   /**
    * @param peerAddress - the address of the target peer.
    * @return - the new instance of this interface that wraps the selected target peer.
    */
   ReplicaAdapterInterface newReplica(final InetSocketAddress peerAddress);
}
