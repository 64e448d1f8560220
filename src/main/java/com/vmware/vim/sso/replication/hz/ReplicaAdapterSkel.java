/*
 * Serves replica adapter requests on the receiving node. It listens on a request queue and takes
 * one request per add notification. It runs that request against the local ReplicaAdapterInterface
 * and puts any response on the queue named in that response. The constructor registers the
 * listener before draining requests that were queued earlier, so a request arriving during the
 * drain still raises a notification. Each notification polls instead of using the event's item, so
 * a notification whose request was already taken simply finds nothing and returns.
 */
package com.vmware.vim.sso.replication.hz;

import com.hazelcast.core.IQueue;
import com.hazelcast.core.ItemListener;
import com.rsa.riat.replication.adapters.ReplicaAdapterInterface;
import com.vmware.vim.sso.replication.ReplicaAdapterRequest;
import com.vmware.vim.sso.replication.ReplicaAdapterResponse;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// TODO: Consider the cases when the JVM crashes just before/after talking to the
// real ReplicaAdapterInterface or just after putting the response in the response
// queue.
final class ReplicaAdapterSkel implements ItemListener<ReplicaAdapterRequest>
{

    private static final Log log = LogFactory.getLog( ReplicaAdapterSkel.class );

    private final BlockingQueue<ReplicaAdapterRequest> _reqQueue;
    private final ReplicaAdapterInterface _replicaAdapterServer;
    private final MessageQueueResolver _queueProvider;

    ReplicaAdapterSkel( IQueue<ReplicaAdapterRequest> reqQueue,
                        ReplicaAdapterInterface replicaAdapterServer,
                        MessageQueueResolver queueProvider )
    {
        assert reqQueue != null;
        assert replicaAdapterServer != null;
        assert queueProvider != null;
        _reqQueue = reqQueue;
        _replicaAdapterServer = replicaAdapterServer;
        _queueProvider = queueProvider;
        if ( log.isDebugEnabled() )
        {
            log.debug( String.format( "[new] Accepting requests on queue='%s'.",
                                      _reqQueue ) );
        }
        // Passing false means events carry no item value, which is why itemAdded ignores its
        // argument and polls the queue itself.
        reqQueue.addItemListener( this, false );
        // Requests sent before the listener existed raise no notification, so they are processed
        // here.
        handleAlreadySentRequests();
    }

    @Override
    public void itemAdded( ReplicaAdapterRequest item )
    {
        if ( log.isDebugEnabled() )
        {
            log.debug( "[onReq] Request queue length is " + _reqQueue.size() );
        }
        ReplicaAdapterRequest req;
        try
        {
            // Waits up to ITEM_WAIT_MILLIS and returns null if no request arrives in that time.
            req = _reqQueue.poll( HazelcastConstants.ITEM_WAIT_MILLIS, TimeUnit.MILLISECONDS );
        }
        catch ( InterruptedException e )
        {
            // Restores the interrupt flag for the listener thread and treats the interruption as
            // if no request had arrived.
            Thread.currentThread().interrupt();
            req = null;
        }
        // At startup the drain can take the request that a notification refers to, so that
        // notification later finds the queue empty.
        if ( req == null )
        {
            log.info( "[onReq] There was no new request! It is acceptable only at startup!" );
            return;
        }
        if ( log.isDebugEnabled() )
        {
            log.debug( String.format( "[onReq] Got a request: '%s'.", req ) );
        }
        // A null result means no reply is sent for this request.
        ReplicaAdapterResponse resp = req.execute( _replicaAdapterServer );
        if ( resp != null )
        {
            // Uses the queue named in the response, so one skeleton can answer many callers, each
            // listening on its own response queue.
            IQueue<ReplicaAdapterResponse> respQueue = _queueProvider.replicaAdapterResponseQueue( resp.queueName() );
            assert respQueue != null;
            if ( log.isDebugEnabled() )
            {
                log.debug( String.format( "[onReq] Request executed, result: '%s', sending back to queue '%s'.",
                                          resp,
                                          respQueue ) );
            }
            try
            {
                respQueue.put( resp );
            }
            catch ( InterruptedException e )
            {
                log.debug( "[onReq] Exception occured sending the response back. Details: " + e.toString() );
                // The listener method cannot throw checked exceptions, so the interruption is
                // wrapped in an unchecked one.
                throw new RuntimeException( e );
            }
        }
        else
        {
            log.debug( "[onReq] Request executed, no result." );
        }
    }

    @Override
    public void itemRemoved( ReplicaAdapterRequest item )
    {
        // Do nothing
    }

    private void handleAlreadySentRequests()
    {
        // Each pass takes at most one request, and the loop stops once the queue is empty,
        // including when another consumer empties it.
        while ( !_reqQueue.isEmpty() )
        {
            // The argument is ignored by itemAdded, so null is enough here.
            itemAdded( null );
        }
    }

}
