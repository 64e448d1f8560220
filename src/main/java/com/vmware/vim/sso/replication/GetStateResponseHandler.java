/*
 * A visitor that puts the state from a get-state response into a future value. A caller creates
 * this handler and passes it to a response's handledBy, then gets the state through futureValue.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.data.ReplicaStateDTO;
import com.vmware.vim.sso.replication.misc.FutureValue;
import com.vmware.vim.sso.replication.misc.FutureValueImpl;

/**
 * This implementation knows how to execute only {@link ReplicaAdapterResponseVisitor#onGetStateResponse(ReplicaStateDTO)}
 * method.
 *
 */
public final class GetStateResponseHandler implements ReplicaAdapterResponseVisitor
{
   private final FutureValueImpl<ReplicaStateDTO> _respValue = new FutureValueImpl<ReplicaStateDTO>();


   /**
    * @see com.vmware.vim.sso.replication.ReplicaAdapterResponseVisitor#onGetIdResponse(com.rsa.riat.replication.Id)
    */
   @Override
   public void onGetIdResponse(
                               @SuppressWarnings("unused") final Id id)
   {
      // With assertions on, a get-id response fails here. With them off it is silently ignored,
      // and the future is never filled by this call.
      assert false : "Because this class is intended to not handle 'getId' responses";
   }


   /**
    * @see com.vmware.vim.sso.replication.ReplicaAdapterResponseVisitor#onGetStateResponse(com.rsa.riat.replication.data.ReplicaStateDTO)
    */
   @Override
   public void onGetStateResponse(final ReplicaStateDTO state)
   {
      _respValue.put(state);
   }


   /**
    * Each call returns the same future, so a caller can take it before the response has been
    * handled.
    */
   public FutureValue<ReplicaStateDTO> futureValue()
   {
      return _respValue;
   }
}
