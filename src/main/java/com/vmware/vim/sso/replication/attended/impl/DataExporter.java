/*
 * Collects the chunks the replication layer delivers to it as a DataListener. It completes its
 * future value with the whole list once the last batch arrives, or with the error reported through
 * onError.
 */
package com.vmware.vim.sso.replication.attended.impl;

import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.rsa.riat.replication.listeners.DataListener;
import com.vmware.vim.sso.replication.misc.FutureValue;

import java.util.ArrayList;
import java.util.List;

final class DataExporter extends FutureValue<List<ReplicatedTransactionDTO>>
      implements DataListener {

   private final List<ReplicatedTransactionDTO> intermResult = new ArrayList<ReplicatedTransactionDTO>();

   @Override
   public int getPreferredChunkSize() {
      return 1024 * 1024;
   }

   @Override
   public void onData(List<ReplicatedTransactionDTO> chunks, boolean moreData) {
      // Batches accumulate in arrival order; only the call with moreData false publishes them.
      intermResult.addAll(chunks);
      if (!moreData) {
         putInt(intermResult);
      }
   }

   @Override
   public void onError(Exception err) {
      putError(err);
   }
}
