/*
 * Builds client stubs for remote replica adapters. Each stub sends its requests over a per-peer
 * request queue looked up from the peer's address. All stubs made by one factory share a single
 * response receiver on one response queue and a single request id generator.
 */
package com.vmware.vim.sso.replication.hz;

import com.hazelcast.core.IQueue;
import com.rsa.riat.replication.adapters.ReplicaAdapterInterface;
import com.vmware.vim.sso.replication.ReplicaAdapterFactory;
import com.vmware.vim.sso.replication.ReplicaAdapterRequest;
import com.vmware.vim.sso.replication.ReplicaAdapterResponse;
import com.vmware.vim.sso.replication.ReplicaAdapterResponseVisitor;
import com.vmware.vim.sso.replication.misc.RequestIdGenerator;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;

final class ReplicaAdapterFactoryImpl implements ReplicaAdapterFactory
{

    private final ResponsesReceiver<ReplicaAdapterResponseVisitor, ReplicaAdapterResponse> _respsReceiver;
    private final MessageQueueProvider _queueProvider;
    /**
     * Shared by every stub because the shared receiver keys its handlers by request id alone, so
     * ids for all stubs must come from one sequence or one stub's handler could replace another's.
     */
    private final RequestIdGenerator _reqIdGenerator = new RequestIdGenerator();

    ReplicaAdapterFactoryImpl( IQueue<ReplicaAdapterResponse> respQueue,
                               MessageQueueResolver queueResolver )
    {
        assert respQueue != null;
        // Building the receiver clears any responses already on the queue and then starts
        // listening on it.
        _respsReceiver = new ResponsesReceiver<ReplicaAdapterResponseVisitor, ReplicaAdapterResponse>(
                                                                         respQueue );
        _queueProvider = new MessageQueueProvider( queueResolver );
    }

    @Override
    public ReplicaAdapterInterface newReplica( InetSocketAddress address )
    {
        BlockingQueue<ReplicaAdapterRequest> requestQueue = _queueProvider.replicaAdapterRequestQueue( address );
        return new ReplicaAdapterStub( requestQueue,
                                       _respsReceiver,
                                       _reqIdGenerator );
    }

}
