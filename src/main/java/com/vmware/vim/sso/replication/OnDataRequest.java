/*
 * A serializable command that gives a batch of replicated transactions to a data listener adapter
 * under a dispatch id. A flag says whether more batches follow, and executing the command passes
 * all three values to onData.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.adapters.DataListenerAdapterInterface;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;

import java.util.List;

public final class OnDataRequest implements DataListenerRequest
{
   private static final long serialVersionUID = 3603690426911862388L;

   private final String _dispatchId;
   private final List<ReplicatedTransactionDTO> _data;
   private final boolean _moreData;


   public OnDataRequest(final String dispatchId,
                        final List<ReplicatedTransactionDTO> data,
                        final boolean moreData)
   {
      assert dispatchId != null;
      assert data != null;

      _dispatchId = dispatchId;
      // The list reference is stored as given, so later changes by the caller show up when the
      // request is executed or serialized.
      _data = data;
      _moreData = moreData;
   }


   /**
    * @see com.vmware.vim.sso.replication.DataListenerRequest#execute(com.rsa.riat.replication.adapters.DataListenerAdapterInterface)
    */
   @Override
   public DataListenerResponse execute(final DataListenerAdapterInterface target)
   {
      assert target != null;

      target.onData(_dispatchId, _data, _moreData);
      // There is no response object, so the call is one-way.
      return null;
   }


   @Override
   public String toString()
   {
      return String.format("On Data, dispatchId=%s, data length=%d, moreData=%s", _dispatchId,
                           _data.size(), _moreData);
   }
}
