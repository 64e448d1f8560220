/*
 * Acts as a temporary remote replica that serves an already exported list of chunks, and as the
 * future value that ClusterAdminImpl waits on during an import. The constructor scans the chunks
 * once for the replica Id, the highest transaction index and the largest chunk payload. getState
 * reports indexes past the data, and requestUpdate fails every incremental request while recording
 * the requested index. requestFullUpdate hands over the whole list in one call and completes the
 * future with true.
 */
package com.vmware.vim.sso.replication.attended.impl;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.data.ReplicaStateDTO;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.rsa.riat.replication.listeners.DataListener;
import com.vmware.vim.sso.replication.misc.FutureValue;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class DataImporter extends FutureValue<Boolean> implements Replica {

   private static final Log log = LogFactory.getLog(DataImporter.class);

   private final Id _id;
   private final long _highestIndex;
   // Records the max observed chunk size.
   private final int _maxChunkSize;
   /**
    * Starts at -1 and is overwritten by each requestUpdate, so getState reports past the latest
    * requested index.
    */
   private long _latestRequestedIndex;
   private final List<ReplicatedTransactionDTO> _data;

   /**
    * Holder for the three values that extractDetails gathers in one pass.
    */
   private static final class DataDetails {
      Id id;
      long highestIndex;
      int maxChunkSize;
   }

   DataImporter(List<ReplicatedTransactionDTO> data) {
      assert data != null && !data.isEmpty();
      final DataDetails dataDetails = extractDetails(data);
      _id = dataDetails.id;
      _highestIndex = dataDetails.highestIndex;
      _maxChunkSize = dataDetails.maxChunkSize;
      _latestRequestedIndex = -1;
      _data = data;
      assert _id != null;
   }

   public Id getId() {
      return _id;
   }

   /**
    * Computed on each call. With highest index 41 and no request yet (-1), both reported indexes
    * are max(42, -1) + 1 = 43; after requestUpdate(50), they are max(42, 50) + 1 = 51. The empty
    * map reports no per-peer replication indexes.
    */
   public ReplicaStateDTO getState() {
      // Reports an index beyond both the imported data and the latest
      // requested index.
      final long forceFullUpdateIndex = Math.max(_highestIndex + 1,
            _latestRequestedIndex) + 1;
      final HashMap<Id, Long> lastSuccessfulReplicationIndexes = new HashMap<Id, Long>();
      return new ReplicaStateDTO(_id, forceFullUpdateIndex,
            forceFullUpdateIndex, lastSuccessfulReplicationIndexes);
   }

   @Override
   public void requestFullUpdate(DataListener listener) {
      assert listener != null;
      // The size mismatch only triggers a warning; the chunks are passed on unsplit, whatever size
      // the listener prefers.
      final int preferredChunkSize = listener.getPreferredChunkSize();
      // *Log a warning* if the host replica prefers a size that is smaller
      // than the max chunk-size in the data-chunks!
      if (preferredChunkSize < _maxChunkSize) {
         log.warn(String
               .format("The host replica prefers chunk length of at most %1$d bytes, while the imported chunks contain a bigger chunk of %2$d bytes long!",
                     preferredChunkSize, _maxChunkSize));
      }
      // Successfully exported the data.
      listener.onData(_data, false);
      // Completes the future only after onData returns, so the waiting import unblocks once the
      // listener has taken the data. If onData throws, the future is not completed here.
      putInt(true);
   }

   public void requestUpdate(long index, DataListener listener) {
      // The error goes to the listener rather than being thrown, and the future is left
      // uncompleted.
      _latestRequestedIndex = index;
      listener.onError(new IllegalArgumentException(String.format(
            "The requested index %d is not available", index)));
   }

   private DataDetails extractDetails(List<ReplicatedTransactionDTO> data) {
      final DataDetails result = new DataDetails();
      for (ReplicatedTransactionDTO chunk : data) {
         // The same single-replica rule as ImportFullDataCommand enforces, checked here only when
         // assertions are enabled.
         assert result.id == null || result.id.equals(chunk.getReplicaId()) : "More than one replica Id found!";
         result.id = chunk.getReplicaId();
         // highestIndex starts at 0, so a list whose indexes are all negative yields 0.
         result.highestIndex = Math.max(chunk.getIndex(), result.highestIndex);
         // Largest getData().length among the chunks; requestFullUpdate compares it with the
         // listener's preferred chunk size.
         result.maxChunkSize = Math
               .max(chunk.getData().length, result.maxChunkSize);
      }
      return result;
   }

}
