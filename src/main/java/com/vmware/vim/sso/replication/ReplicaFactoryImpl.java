/*
 * Builds a Replica for a peer address. It asks the adapter factory for a stub aimed at that peer
 * and wraps the stub in a ReplicaAdapter along with the local replica id and the data listener
 * registry. The three collaborators are fixed at construction, so every replica from one factory
 * shares the same local id and registry; only the stub differs per call.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.adapters.DataListenerRegistry;
import com.rsa.riat.replication.adapters.ReplicaAdapter;
import com.rsa.riat.replication.adapters.ReplicaAdapterInterface;

import java.net.InetSocketAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates the new instance of the {@link Replica} interface that abstracts the actual stub of the replica
 * and points to the target {@link DataListener}.
 *
 */
final class ReplicaFactoryImpl extends ReplicaFactory
{
   @SuppressWarnings("hiding")
   private static final Log log = LogFactory.getLog(ReplicaFactoryImpl.class);

   private final Id _localReplicaId;
   private final ReplicaAdapterFactory _replicaAdapterFactory;
   private final DataListenerRegistry _dataListenerRegistry;


   public ReplicaFactoryImpl(final Id localReplicaId,
                             final ReplicaAdapterFactory replicaAdapterFactory,
                             final DataListenerRegistry dataListenerRegistry)
   {
      // These checks run only with assertions on. Otherwise a null adapter factory shows up later,
      // as a NullPointerException in newReplica.
      assert localReplicaId != null;
      assert replicaAdapterFactory != null;
      assert dataListenerRegistry != null;

      _localReplicaId = localReplicaId;
      _replicaAdapterFactory = replicaAdapterFactory;
      _dataListenerRegistry = dataListenerRegistry;
   }


   /**
    * @see com.vmware.vim.sso.replication.ReplicaFactory#newReplica(java.net.InetSocketAddress)
    */
   @Override
   public Replica newReplica(final InetSocketAddress peerAddress)
   {
      // The stub is created before logging, so if the adapter factory throws, no debug line is
      // written for this peer.
      final ReplicaAdapterInterface adapterStub = _replicaAdapterFactory.newReplica(peerAddress);

      if (log.isDebugEnabled())
      {
         log.debug(String.format("[newReplica] Local replica id='%s', target peer='%s'.",
                                 _localReplicaId, peerAddress));
      }

      return new ReplicaAdapter(_localReplicaId, adapterStub, _dataListenerRegistry);
   }
}
