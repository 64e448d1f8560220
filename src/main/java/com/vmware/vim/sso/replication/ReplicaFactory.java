package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.adapters.DataListenerRegistry;

import java.net.InetSocketAddress;

/**
 * Class to hide the constructor of {@link ReplicaFactoryImpl} from the outside world. Places the public
 * method from that class in an abstract class and define instantiation of its implementation from within
 * the same package as the implementation itself.
 *
 */
public abstract class ReplicaFactory
{
   /**
    * Each call builds a new Replica bound to the given peer address.
    */
   public abstract Replica newReplica(final InetSocketAddress peerAddress);


   /**
    * The only way to get a factory from outside the package; all three arguments must be non-null,
    * which is asserted in the implementation.
    */
   public static ReplicaFactory newFactory(final Id localReplicaId,
                                           final ReplicaAdapterFactory replicaAdapterFactory,
                                           final DataListenerRegistry dataListenerRegistry)
   {
      // The concrete type stays package-private.
      return new ReplicaFactoryImpl(localReplicaId, replicaAdapterFactory, dataListenerRegistry);
   }
}
