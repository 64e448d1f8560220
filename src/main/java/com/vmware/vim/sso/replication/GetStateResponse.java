/*
 * Carries a replica state back to a requester, along with the name of the response queue and the
 * id of the request it answers. Handing it to a visitor passes on only the state.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.data.ReplicaStateDTO;

/**
 * This structure represents the response to {@link GetStateRequest} request.
 *
 */
final class GetStateResponse implements ReplicaAdapterResponse
{
   private static final long serialVersionUID = -6500331776628572250L;

   private final String _queueName;
   private final long _reqId;
   private final ReplicaStateDTO _state;


   GetStateResponse(final String queueName,
                    final long reqId,
                    final ReplicaStateDTO state)
   {
      // The asserts check only when assertions are on; the request id is a primitive and has no
      // range check.
      assert queueName != null;
      assert state != null;

      _queueName = queueName;
      _reqId = reqId;
      _state = state;
   }


   /**
    * @see com.vmware.vim.sso.replication.Response#queueName()
    */
   @Override
   public String queueName()
   {
      return _queueName;
   }


   @Override
   public long getRequestId()
   {
      return _reqId;
   }


   /**
    * @see com.vmware.vim.sso.replication.Response#handledBy(Object)
    */
   @Override
   public void handledBy(final ReplicaAdapterResponseVisitor handler)
   {
      assert handler != null;
      // Only the state goes to the handler; the queue name and request id stay on this object for
      // routing and matching.
      handler.onGetStateResponse(_state);
   }


   @Override
   public String toString()
   {
      return String.format("Get State Response, reqId=%d, response Queue %s, state={%s}", _reqId,
                           _queueName, _state);
   }
}
