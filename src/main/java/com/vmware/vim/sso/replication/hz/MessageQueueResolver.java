/*
 * Maps a queue name to a Hazelcast queue typed for one of four message kinds: replica adapter
 * requests and responses, and data listener requests and responses. ReplicaAdapterSkel uses the
 * response lookup to send each reply to the queue named inside that reply.
 */
package com.vmware.vim.sso.replication.hz;

import com.hazelcast.core.IQueue;
import com.vmware.vim.sso.replication.DataListenerRequest;
import com.vmware.vim.sso.replication.DataListenerResponse;
import com.vmware.vim.sso.replication.ReplicaAdapterRequest;
import com.vmware.vim.sso.replication.ReplicaAdapterResponse;

public interface MessageQueueResolver
{

    public IQueue<ReplicaAdapterRequest> replicaAdapterRequestQueue( String queueName );

    public IQueue<ReplicaAdapterResponse> replicaAdapterResponseQueue( String queueName );

    public IQueue<DataListenerRequest> dataListenerRequestQueue( String queueName );

    public IQueue<DataListenerResponse> dataListenerResponseQueue( String queueName );

}
