/*
 * Client-side proxy for a remote ReplicaAdapterInterface: each method becomes a request message
 * sent on the peer's request queue. getId and getState are request and reply calls. Each takes a
 * fresh request id and registers a response handler under that id with the shared
 * ResponsesReceiver. It then sends a request carrying the response queue name and the id, and
 * hands the handler's future to doCall with a 60,000 ms limit. The handler is removed in a finally
 * block. requestFullUpdate and requestUpdate register no handler and pass the data listener
 * dispatch id instead of a request id.
 */
package com.vmware.vim.sso.replication.hz;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.adapters.ReplicaAdapterInterface;
import com.rsa.riat.replication.data.ReplicaStateDTO;
import com.vmware.vim.sso.replication.AbstractInterfaceStub;
import com.vmware.vim.sso.replication.FullUpdateRequest;
import com.vmware.vim.sso.replication.GetIdRequest;
import com.vmware.vim.sso.replication.GetIdResponseHandler;
import com.vmware.vim.sso.replication.GetStateRequest;
import com.vmware.vim.sso.replication.GetStateResponseHandler;
import com.vmware.vim.sso.replication.IncrementalUpdateRequest;
import com.vmware.vim.sso.replication.ReplicaAdapterRequest;
import com.vmware.vim.sso.replication.ReplicaAdapterResponse;
import com.vmware.vim.sso.replication.ReplicaAdapterResponseVisitor;
import com.vmware.vim.sso.replication.misc.RequestIdGenerator;

import java.util.concurrent.BlockingQueue;

public class ReplicaAdapterStub
        extends AbstractInterfaceStub<ReplicaAdapterRequest>
        implements ReplicaAdapterInterface

{

    /**
     * Request type labels are built as interface name plus method, for example
     * "ReplicaAdapterInterface.getId".
     */
    private static final String REQ_TYPE_GET_ID = ReplicaAdapterInterface.class.getSimpleName() + "."
                                                  + "getId";
    private static final String REQ_TYPE_GET_STATE = ReplicaAdapterInterface.class.getSimpleName() + "."
                                                     + "getState";

    private static final String REQ_TYPE_REQUEST_FULL_UPDATE = ReplicaAdapterInterface.class.getSimpleName() + "."
                                                               + "requestFullUpdate";

    private static final String REQ_TYPE_REQUEST_UPDATE = ReplicaAdapterInterface.class.getSimpleName() + "."
                                                          + "requestUpdate";

    private final ResponsesReceiver<ReplicaAdapterResponseVisitor, ReplicaAdapterResponse> _respsReceiver;

    public ReplicaAdapterStub( BlockingQueue<ReplicaAdapterRequest> reqQueue,
                               ResponsesReceiver<ReplicaAdapterResponseVisitor, ReplicaAdapterResponse> respsReceiver,
                               RequestIdGenerator reqIdGenerator )
    {
        super( reqQueue, reqIdGenerator );
        assert respsReceiver != null;
        _respsReceiver = respsReceiver;
        logStubCreated( reqQueue, respsReceiver.respQueueName() );
    }

    @Override
    public Id getId()
    {
        long reqId = newRequestId();
        GetIdResponseHandler respHandler = new GetIdResponseHandler();
        // The handler is registered before sending, so a fast reply finds it. Otherwise the
        // receiver would treat the reply as one for an unknown request and drop it.
        _respsReceiver.handle( reqId, respHandler );
        try
        {
            // The request names the queue this stub's receiver listens on, along with the id that
            // the reply must echo.
            return doCall( new GetIdRequest( _respsReceiver.respQueueName(),
                                             reqId ),
                           REQ_TYPE_GET_ID,
                           reqId,
                           respHandler.futureValue(),
                           60 * 1000 );
        }
        finally
        {
            // Removes the handler even after a timeout or exception, so a late reply finds no
            // handler and the map does not keep growing.
            _respsReceiver.stopHandling( reqId );
        }

    }

    @Override
    public ReplicaStateDTO getState()
    {
        long reqId = newRequestId();
        GetStateResponseHandler respHandler = new GetStateResponseHandler();
        _respsReceiver.handle( reqId, respHandler );
        try
        {
            return doCall( new GetStateRequest( _respsReceiver.respQueueName(),
                                                reqId ),
                           REQ_TYPE_GET_STATE,
                           reqId,
                           respHandler.futureValue(),
                           60 * 1000 );
        }
        finally
        {
            _respsReceiver.stopHandling( reqId );
        }
    }

    @Override
    public void requestFullUpdate( Id origin,
                                   String dataListenerDispatchId )
    {
        // No handler is registered and no reply is awaited; the call returns once doAsynchCall
        // does.
        doAsynchCall( new FullUpdateRequest( origin,
                                             dataListenerDispatchId ),
                      REQ_TYPE_REQUEST_FULL_UPDATE,
                      dataListenerDispatchId );
    }

    @Override
    public void requestUpdate( Id origin,
                               long index,
                               String dataListenerDispatchId )
    {
        doAsynchCall( new IncrementalUpdateRequest( origin,
                                                    index,
                                                    dataListenerDispatchId ),
                      REQ_TYPE_REQUEST_UPDATE,
                      dataListenerDispatchId );
    }

}
