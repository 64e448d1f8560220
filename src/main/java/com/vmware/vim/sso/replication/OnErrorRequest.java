package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.adapters.DataListenerAdapterInterface;

/**
 * This class is adapted version of {@link OnDataRequest} and it is send when error happened on sending
 * side of 'replicate' call.
 *
 */
public final class OnErrorRequest implements DataListenerRequest
{
   /**
    * Fixed serial id; the request is serialized together with the carried exception.
    */
   private static final long serialVersionUID = 2840134332649541481L;

   private final String _dispatchId;
   private final Exception _error;


   /**
    * Neither argument may be null; the exception itself must be serializable for the request to
    * travel.
    */
   public OnErrorRequest(final String dispatchId,
                         final Exception error)
   {
      assert dispatchId != null;
      assert error != null;

      _dispatchId = dispatchId;
      _error = error;
   }


   /**
    * @see com.vmware.vim.sso.replication.DataListenerRequest#execute(com.rsa.riat.replication.adapters.DataListenerAdapterInterface)
    */
   @Override
   public DataListenerResponse execute(final DataListenerAdapterInterface target)
   {
      assert target != null;

      // Delivers the failure to the listener registered under the dispatch id instead of a data
      // batch; no response follows.
      target.onError(_dispatchId, _error);
      return null;
   }


   @Override
   public String toString()
   {
      return String.format("On Error, dispatchId=%s, error=%s", _dispatchId, _error);
   }

}
