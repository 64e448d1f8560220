/*
 * Dispatches responses arriving on one Hazelcast queue to handlers registered by request id. On
 * construction it clears the queue, discarding leftover responses, and then listens for additions.
 * Each notification polls one response and passes it to its handler through handledBy. Callers
 * register with handle before sending a request and remove the handler with stopHandling
 * afterwards. A response whose id has no handler is dropped; with assertions enabled, it fails an
 * assertion instead.
 */
package com.vmware.vim.sso.replication.hz;

import com.hazelcast.core.IQueue;
import com.hazelcast.core.ItemListener;
import com.vmware.vim.sso.replication.Response;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class ResponsesReceiver<Handler, ResponseT extends Response<Handler>> implements
        ItemListener<ResponseT>
{

    private static final Log log = LogFactory.getLog( ResponsesReceiver.class );

    /**
     * This is a concurrent map because the listener thread reads it while caller threads add and
     * remove handlers.
     */
    private final Map<Long, Handler> _respHandlers = new ConcurrentHashMap<Long, Handler>();
    private final IQueue<ResponseT> _respQueue;

    ResponsesReceiver( IQueue<ResponseT> respQueue )
    {
        assert respQueue != null;
        // Clears the queue before the listener is added, so responses left over from earlier
        // requests are never dispatched.
        purgeStaleResponses( respQueue );
        _respQueue = respQueue;
        if (log.isDebugEnabled())
        {
            log.debug( String.format("[new] Accepting responses on queue='%s'.",
                    respQueueName()));
        }
        _respQueue.addItemListener( this, false );
    }

    @Override
    public void itemRemoved( ResponseT item )
    {
        // Do nothing
    }

    @Override
    public void itemAdded( ResponseT item )
    {
        if ( log.isDebugEnabled() )
        {
            log.debug( "[onResp] Response queue length is " + _respQueue.size() );
        }
        ResponseT resp;
        try
        {
            // The event item is ignored, as the listener is registered without values; one
            // response is polled, waiting up to ITEM_WAIT_MILLIS.
            resp = _respQueue.poll( HazelcastConstants.ITEM_WAIT_MILLIS, TimeUnit.MILLISECONDS );
        }
        catch ( InterruptedException e )
        {
            Thread.currentThread().interrupt();
            resp = null;
        }
        if ( resp == null )
        {
            log.info( "[onResp] There was no new response." );
            return;
        }
        long requestId = resp.getRequestId();
        // The handler is missing when the caller has already called stopHandling, for example
        // after a timeout, or when the id was never registered.
        Handler handler = _respHandlers.get( requestId );
        if ( handler != null )
        {
            resp.handledBy( handler );
        }
        else
        {
            assert false : "A late response or one for unknown request has been received! Request id = "
                           + requestId;
        }
    }

    String respQueueName()
    {
        return _respQueue.getName();
    }

    void handle( long requestId,
                 Handler handler )
    {
        _respHandlers.put( requestId, handler );
    }

    void stopHandling( long requestId )
    {
        Handler handler = _respHandlers.remove( requestId );
        // Removing an id that is not registered, for example by calling this twice for one
        // request, fails only when assertions are enabled.
        assert handler != null : "Unknown request identifier!";
    }

    private static void purgeStaleResponses( IQueue<?> queue )
    {
        if (log.isDebugEnabled())
        {
            log.debug(String.format("[purge] %d stale responses from queue='%s'.",
                                    queue.size(), queue.getName()));
        }
        queue.clear();
    }

}
