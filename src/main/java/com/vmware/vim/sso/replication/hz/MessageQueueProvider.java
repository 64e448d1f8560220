/*
 * Turns a peer address into the names of that peer's four message queues (replica requests and
 * responses, data listener requests and responses) and resolves them through the given resolver.
 * The same address gives the same name on every node, so a stub on one node and the skeleton on
 * the addressed peer meet on a single queue.
 */
package com.vmware.vim.sso.replication.hz;

import com.hazelcast.core.IQueue;
import com.vmware.vim.sso.replication.DataListenerRequest;
import com.vmware.vim.sso.replication.DataListenerResponse;
import com.vmware.vim.sso.replication.ReplicaAdapterRequest;
import com.vmware.vim.sso.replication.ReplicaAdapterResponse;

import java.net.InetSocketAddress;

/**
 * Provides the message queues of a peer: each queue is identified by its name, built from a prefix and the peer 
 * address, so all cluster nodes will use the same queue based on its name.
 */
final class MessageQueueProvider {
   
   private static final char AT = '@';
   private static final String REPLICA_REQUESTS_PREFIX = "ReplicaReq";
   private static final String REPLICA_RESPONSES_PREFIX = "ReplicaResp";
   private static final String DATA_LISTENER_REQUESTS_PREFIX = "DataListenerReq";
   private static final String DATA_LISTENER_RESPONSES_PREFIX = "DataListenerResp";
   
   
   private final MessageQueueResolver _queueResolver;


   MessageQueueProvider(final MessageQueueResolver queueResolver) {
      assert queueResolver != null;
      _queueResolver = queueResolver;
   }
   

   public IQueue<ReplicaAdapterRequest> replicaAdapterRequestQueue(final InetSocketAddress peerAddress) {
      return _queueResolver.replicaAdapterRequestQueue(buildName(REPLICA_REQUESTS_PREFIX, peerAddress));
   }

   
   public IQueue<ReplicaAdapterResponse> replicaAdapterResponseQueue(final InetSocketAddress peerAddress) {
      return _queueResolver.replicaAdapterResponseQueue(buildName(REPLICA_RESPONSES_PREFIX, peerAddress));
   }

   
   public IQueue<DataListenerRequest> dataListenerRequestQueue(final InetSocketAddress peerAddress) {
      return _queueResolver.dataListenerRequestQueue(buildName(DATA_LISTENER_REQUESTS_PREFIX, peerAddress));
   }
   

   public IQueue<DataListenerResponse> dataListenerResponseQueue(final InetSocketAddress peerAddress) {
      return _queueResolver.dataListenerResponseQueue(buildName(DATA_LISTENER_RESPONSES_PREFIX, peerAddress));
   }
   
   
   private String buildName(final String prefix, final InetSocketAddress peerAddress) {
      return prefix + AT + peerAddress.toString();
   }
}
