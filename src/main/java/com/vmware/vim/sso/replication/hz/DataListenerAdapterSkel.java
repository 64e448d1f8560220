package com.vmware.vim.sso.replication.hz;

import com.hazelcast.core.IQueue;
import com.hazelcast.core.ItemListener;
import com.rsa.riat.replication.adapters.DataListenerAdapterInterface;
import com.vmware.vim.sso.replication.DataListenerRequest;
import com.vmware.vim.sso.replication.DataListenerResponse;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Proxies ({@see DataListenerAdapterStub}) of this skeleton wait for responses on their response queues which names are 
 * provided by them as part from the requests which are taken from this queue. */
final class DataListenerAdapterSkel implements ItemListener<DataListenerRequest> {

   private static final Log _log = LogFactory.getLog(DataListenerAdapterSkel.class);


   /**
    * Contains the data listener requests from the remote stub adapters.
    * Such requests contain the name of a response queue, which is used by the remote stubs to receive the results
    * of their corresponding request.
    */
   private final BlockingQueue<DataListenerRequest> _reqQueue;

   /**
    * Used to execute the requests received into this skeleton. Such requests come from a remote data
    * listener stub.
    */
   private final DataListenerAdapterInterface _dataListenerAdapterServer;

   /**
    * Resolves the per-request response queue from the name carried in the response.
    */
   private final MessageQueueResolver _queueProvider;

   
   /**
    * @param reqQueue Contains the data listener requests from the remote stub adapters.
    *                 Such requests contain the name of a queue where to put the results of their corresponding request.
    * @param dataListenerAdapterServer Used to actually execute the data listener requests received into
    *                                  this skeleton.       
    */
   DataListenerAdapterSkel(final IQueue<DataListenerRequest> reqQueue, 
         final DataListenerAdapterInterface dataListenerAdapterServer,
         final MessageQueueResolver queueProvider) {
      // Checked only when assertions are enabled.
      assert reqQueue != null;
      assert dataListenerAdapterServer != null;
      assert queueProvider != null;
      _reqQueue = reqQueue;
      _dataListenerAdapterServer = dataListenerAdapterServer;
      _queueProvider = queueProvider;

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("[new] Accepting requests on queue='%s'.", _reqQueue));
      }

      // Registered before the backlog is drained, so a request added between the two steps is
      // still picked up by a notification.
      reqQueue.addItemListener(this, HazelcastConstants.ITEM_NOT_DELIVERED);
      handleAlreadySentRequests();
   }


   @Override
   public void itemAdded(final DataListenerRequest item) {
      final DataListenerRequest req;
      // The notified item is not used, because items are not delivered to the listener; the next
      // request is taken from the queue instead. Each notification handles at most one request.
      try {
         // Waits at most ITEM_WAIT_MILLIS. A null result means another consumer took the item
         // first or the queue is empty.
         req = _reqQueue.poll(HazelcastConstants.ITEM_WAIT_MILLIS, TimeUnit.MILLISECONDS);
      } catch (final InterruptedException e) {
         // The interrupt flag is restored for the calling thread. No request was taken, so nothing
         // is lost.
         Thread.currentThread().interrupt();
         return;
      }
      if (req == null) {
         _log.info("[onReq] There was no new request! It is acceptable only at startup!");
         // this may happen when the item gets removed in the handleAlreadySentRequests() 
         // but the listener is notified about its addition afterwards. No requests are skipped.
         return;
      }

      if (_log.isDebugEnabled()) {
         _log.debug(String.format("[onReq] Got a request: '%s'.", req));
      }

      final DataListenerResponse resp;
      // A null response means the request expects no answer, as with asynchronous calls.
      resp = req.execute(_dataListenerAdapterServer);
      if (resp != null) {
         // The response goes to the queue whose name the request carried, not to a fixed queue.
         final IQueue<DataListenerResponse> respQueue = _queueProvider.dataListenerResponseQueue(resp.queueName());
         assert respQueue != null;
         if (_log.isDebugEnabled()) {
            _log.debug(String.format("[onReq] Request executed, result: '%s', sending back to queue '%s'.", 
                                     resp, respQueue));
         }
         try {
            respQueue.put(resp);
         } catch (final InterruptedException e) {
            // The response cannot be delivered, so the caller of this listener sees the
            // interruption as a runtime failure.
            throw new RuntimeException(e);
         }
      } else {
         if (_log.isDebugEnabled()) {
            _log.debug("[onReq] Request executed, no result.");
         }
      }
   }


   /**
    * Taking a request with poll() also removes it, but this skeleton takes no action on removal
    * notifications.
    */
   @Override
   public void itemRemoved(final DataListenerRequest item) {
      // no request is ever removed from listened queue by skeleton, nothing to do
   } 


   private void handleAlreadySentRequests() {
      // Drains requests queued before this skeleton registered, since no notifications arrive for
      // them.
      while (!_reqQueue.isEmpty()) {
         // Each call takes at most one request. If a concurrent notification empties the queue,
         // the poll times out, returns null, and the next emptiness check ends the loop.
         itemAdded(null);
      }
   }
}
