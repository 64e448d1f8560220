package com.vmware.vim.sso.replication.hz;

import com.hazelcast.core.IQueue;
import com.rsa.riat.replication.adapters.DataListenerAdapterInterface;
import com.vmware.vim.sso.replication.DataListenerAdapterFactory;
import com.vmware.vim.sso.replication.DataListenerRequest;
import com.vmware.vim.sso.replication.DataListenerResponse;
import com.vmware.vim.sso.replication.DataListenerResponseHandler;
import com.vmware.vim.sso.replication.misc.RequestIdGenerator;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;

/**
 * Implementation of the data-listener-factory. This implementation returns request-response-style
 * proxies for the data-listener-adapters which allow remote data-listener adapters to be used like
 * local.
 */
final class DataListenerAdapterFactoryImpl implements DataListenerAdapterFactory {

   /**
    * Allows multiple data listener request-response stubs to use the same response queue
    * for waiting for adapter responses.
    */
   private final ResponsesReceiver<DataListenerResponseHandler, DataListenerResponse> _respsReceiver;   
   /**
    * Builds request queue names for the peers the stubs talk to.
    */
   private final MessageQueueProvider _queueProvider;

   
   /**
    * Allows to get unique request id based on internal sequence counter.
    */
   private final RequestIdGenerator _reqIdGenerator = new RequestIdGenerator();

   
   /**
    * Every stub created here shares one response queue and one request id sequence, so response
    * ids stay unique across these stubs.
    */
   DataListenerAdapterFactoryImpl(final IQueue<DataListenerResponse> respQueue, 
                                  final MessageQueueResolver queueResolver) {
      assert respQueue != null; 
      _respsReceiver = new ResponsesReceiver<DataListenerResponseHandler, DataListenerResponse>(respQueue);
      _queueProvider = new MessageQueueProvider(queueResolver);
   }


   @Override
   public DataListenerAdapterInterface newDataListenerAdapter(final InetSocketAddress peerAddress) {
      // Each stub sends to the request queue named after the peer address, the same queue that
      // peer's skeleton consumes.
      final BlockingQueue<DataListenerRequest> requestQueue = _queueProvider.dataListenerRequestQueue(peerAddress);
      return new DataListenerAdapterStub(requestQueue, _respsReceiver, _reqIdGenerator);
   }
}
