/*
 * Resolves queue names to distributed queues of one Hazelcast instance; each of the four methods
 * makes the same name lookup and differs only in the element type the caller receives. Hazelcast
 * identifies queues by name across the cluster, so any node asking for the same name gets the same
 * queue.
 */
package com.vmware.vim.sso.replication.hz;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IQueue;
import com.vmware.vim.sso.replication.DataListenerRequest;
import com.vmware.vim.sso.replication.DataListenerResponse;
import com.vmware.vim.sso.replication.ReplicaAdapterRequest;
import com.vmware.vim.sso.replication.ReplicaAdapterResponse;

class HazelcastQueueResolver implements MessageQueueResolver {
   
   private final HazelcastInstance _hazelcast;
   
   
   HazelcastQueueResolver(final HazelcastInstance hazelcast) {
      assert hazelcast != null;
      _hazelcast = hazelcast;
   }
   

   @Override
   public IQueue<ReplicaAdapterRequest> replicaAdapterRequestQueue(final String queueName) {
      // getQueue is generic, so the element type is inferred from the declared return type and is
      // not checked at run time.
      return _hazelcast.getQueue(queueName);
   }


   @Override
   public IQueue<ReplicaAdapterResponse> replicaAdapterResponseQueue(final String queueName) {
      return _hazelcast.getQueue(queueName);
   }

   
   @Override
   public IQueue<DataListenerRequest> dataListenerRequestQueue(final String queueName) {
      return _hazelcast.getQueue(queueName);
   }

   
   @Override
   public IQueue<DataListenerResponse> dataListenerResponseQueue(final String queueName) {
      return _hazelcast.getQueue(queueName);
   }
}
