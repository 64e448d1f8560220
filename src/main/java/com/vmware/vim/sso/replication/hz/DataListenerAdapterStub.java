package com.vmware.vim.sso.replication.hz;

import com.rsa.riat.replication.adapters.DataListenerAdapterInterface;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.vmware.vim.sso.replication.AbstractInterfaceStub;
import com.vmware.vim.sso.replication.DataListenerRequest;
import com.vmware.vim.sso.replication.DataListenerResponse;
import com.vmware.vim.sso.replication.DataListenerResponseHandler;
import com.vmware.vim.sso.replication.GetPreferredChunkSizeRequest;
import com.vmware.vim.sso.replication.OnDataRequest;
import com.vmware.vim.sso.replication.OnErrorRequest;
import com.vmware.vim.sso.replication.misc.RequestIdGenerator;

import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * This stub creates requests and sends them to a request queue of the remote 
 * data listener adapter server part. For synchronous calls it then blocks and waits for a response, which is sent
 * by the server part to the response queue.
 * 
 * Details regarding request queue and response queue:
 * Actually request queue is an output queue of the stub and the response queue name is sent as part of the 
 * request - nothing more then envelop property of a request.
 */
final class DataListenerAdapterStub extends AbstractInterfaceStub<DataListenerRequest> 
                                    implements DataListenerAdapterInterface {

   /**
    * One label per interface method, passed to doCall or doAsynchCall together with the matching
    * request.
    */
   private static final String REQ_TYPE_GET_PREFERRED_CHUNK_SIZE = 
                                  "DataListenerAdapterInterface.getPreferredChunkSize";
   private static final String REQ_TYPE_ON_DATA = "DataListenerAdapterInterface.onData";
   private static final String REQ_TYPE_ON_ERROR = "DataListenerAdapterInterface.onError";


   /**
    * Allows multiple data listener stubs to use the same response queue
    * for waiting requests responses.
    */
   private final ResponsesReceiver<DataListenerResponseHandler, DataListenerResponse> _respsHandler;


   /**
    * Creates the stub.
    * @param reqQueue the queue where to put the requests of the different data listener-function-calls
    */
   public DataListenerAdapterStub(
         final BlockingQueue<DataListenerRequest> reqQueue,
         final ResponsesReceiver<DataListenerResponseHandler, DataListenerResponse> respsReceiver,
         final RequestIdGenerator reqIdGenerator) {      
      super(reqQueue, reqIdGenerator);
      assert respsReceiver != null;
      _respsHandler = respsReceiver;

      // Logs both ends this stub talks through: the request queue it writes to and the shared
      // response queue it reads from.
      logStubCreated(reqQueue, respsReceiver.respQueueName());
   }


   /**
    * A synchronous call. The request carries the response queue name and a request id, so the
    * server knows where to send the answer and the shared receiver can pass it to this call's
    * handler.
    */
   @Override
   public int getPreferredChunkSize(final String dispatchId) {
      // Sends the request to the data listener adapter request queue
      final long reqId;
      // The handler is registered before the request is sent, so a fast response is not lost.
      reqId = newRequestId();
      // Each call gets a new handler and a new request id, so concurrent calls through the same
      // receiver never receive each other's answers.
      final DataListenerResponseHandler respHandler;
      respHandler = new DataListenerResponseHandler();
      _respsHandler.handle(reqId, respHandler);
      try {
         // Blocks for the response for at most 60000 ms, which is 60 seconds.
         return doCall(
                  new GetPreferredChunkSizeRequest(_respsHandler.respQueueName(), reqId, dispatchId),
                  REQ_TYPE_GET_PREFERRED_CHUNK_SIZE, reqId, respHandler.futureValue(), 
                  60000);
      } finally {
         // Always deregisters, also on timeout or failure, so a late response does not find a
         // handler left behind.
         _respsHandler.stopHandling(reqId);
      }
   }


   /**
    * Sent without waiting for a reply, so no handler is registered and no request id is taken.
    */
   @Override
   public void onData(final String dispatchId, final List<ReplicatedTransactionDTO> data, final boolean moreData) {
      // No response queue name or request id is sent, because no answer is awaited.
      doAsynchCall(new OnDataRequest(dispatchId, data, moreData), REQ_TYPE_ON_DATA, dispatchId);       
   }


   /**
    * Like onData, this is sent without waiting. The exception object travels inside the request
    * itself.
    */
   @Override
   public void onError(final String dispatchId, final Exception error) {
      doAsynchCall(new OnErrorRequest(dispatchId, error), REQ_TYPE_ON_ERROR, dispatchId);
   }
}
