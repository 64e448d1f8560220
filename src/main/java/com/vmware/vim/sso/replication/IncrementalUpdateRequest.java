/*
 * A serializable command that calls requestUpdate on a replica adapter with an origin replica, an
 * index and a data-listener dispatch id.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.adapters.ReplicaAdapterInterface;

public final class IncrementalUpdateRequest implements ReplicaAdapterRequest
{
   private static final long serialVersionUID = 7328628001293831815L;

   private final Id _origin;
   private final long _index;
   private final String _dataListenerDispatchId;


   public IncrementalUpdateRequest(final Id origin,
                                   final long index,
                                   final String dataListenerDispatchId)
   {
      assert origin != null;
      // The asserts check only when assertions are on. The index is a primitive and is passed on
      // without any range check.
      assert dataListenerDispatchId != null;

      _origin = origin;
      _index = index;
      _dataListenerDispatchId = dataListenerDispatchId;
   }


   /**
    * @see com.vmware.vim.sso.replication.ReplicaAdapterRequest#execute(com.rsa.riat.replication.adapters.ReplicaAdapterInterface)
    */
   @Override
   public ReplicaAdapterResponse execute(final ReplicaAdapterInterface target)
   {
      assert target != null;

      target.requestUpdate(_origin, _index, _dataListenerDispatchId);
      // Returns null, so this request produces no ReplicaAdapterResponse and a caller must not
      // wait for a reply to it.
      return null;
   }


   @Override
   public String toString()
   {
      return String.format("Incremental Update Request, requester %s, index=%d, listenerId %s",
                           _origin, _index, _dataListenerDispatchId);
   }
}
