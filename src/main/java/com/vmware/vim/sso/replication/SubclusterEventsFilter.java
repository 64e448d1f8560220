package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.events.DataEvent;
import com.rsa.riat.replication.events.ReplicaOfflineEvent;
import com.rsa.riat.replication.events.ReplicaOnlineEvent;
import com.rsa.riat.replication.listeners.EventListener;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Filters events coming from various sub-clusters. It's main purpose is to hide the replicas that
 * already exist on the highest rank sub-cluster.
 *
 */
final class SubclusterEventsFilter
{
   /**
    * Each class keeps its own logger under the same field name, hence the hiding suppression.
    */
   @SuppressWarnings("hiding")
   private static final Log log = LogFactory.getLog(SubclusterEventsFilter.class);

   /**
    * Matches the -1 that BitSet.nextSetBit returns when no bit is set, so an empty membership
    * reads as invisible.
    */
   private static final int NONE_SUBCLUSTER = -1;
   /**
    * Index 0 is the highest rank; a smaller index always wins.
    */
   private static final int FIRST_SUBCLUSTER_INDEX = 0;

   /**
    * Data events share the read lock; online and offline events take the write lock because they
    * change membership. The proxied listener is called while the lock is held.
    */
   private final ReadWriteLock _stateLock = new ReentrantReadWriteLock();
   /**
    * One bit per sub-cluster on which the replica is online. Entries are never removed, and an
    * all-clear set means offline everywhere.
    */
   private final Map<Id, BitSet> _replicaMembership = new HashMap<Id, BitSet>();
   private final EventListener _proxiedListener;
   private final int _subClustersNb;


   /**
    * Construct the filter. This intermediate listener will proxy only certain events to the target.
    *
    * @param proxiedListener - the target for the filtered events.
    * @param subClustersNb - number of sub-clusters.
    */
   SubclusterEventsFilter(final EventListener proxiedListener,
                          final int subClustersNb)
   {
      assert proxiedListener != null;
      assert subClustersNb > 0;

      _proxiedListener = proxiedListener;
      _subClustersNb = subClustersNb;
   }


   /**
    * Filters only the data events that come from the most significant sub-cluster. The data events that
    * come from lower sub-clusters are to be filtered out.
    *
    * @param event - the original event.
    * @param subClusterRankIndex - the sub-cluster number that generated the event.
    */
   void onDataEvent(final DataEvent event,
                    final int subClusterRankIndex)
   {
      assert event != null;
      assert (subClusterRankIndex >= 0) && (subClusterRankIndex < _subClustersNb) : "Sub-cluster index out of range!";

      _stateLock.readLock().lock();
      try
      {
         // Data passes only from the sub-cluster where the replica is currently visible. For
         // example, a replica online on 0 and 2 has data forwarded from 0 only.
         final int visibleOnSubCluster = visibleOn(event.getOrigin());
         if (visibleOnSubCluster == subClusterRankIndex)
         {
            _proxiedListener.onEvent(event);
         }
         else
         {
            if (log.isTraceEnabled())
            {
               log.trace(String.format("Data event coming from sub-cluster %d is filtered out!",
                                       subClusterRankIndex));
            }
         }
      }
      finally
      {
         _stateLock.readLock().unlock();
      }
   }


   /**
    * Reorder the online state of replicas with same id. It's important to send events properly
    * numbered by sub-cluster index, so that a replica is visible only on the highest rank sub-cluster
    * on which it is online.
    *
    * @param event - the original event to be reordered.
    * @param subClusterRankIndex - the index of the sub-cluster that has sent the event.
    */
   void onOnlineEvent(final ReplicaOnlineEvent event,
                      final int subClusterRankIndex)
   {
      assert event != null;
      assert (subClusterRankIndex >= 0) && (subClusterRankIndex < _subClustersNb) : "Sub-cluster index out of range!";

      final Id replicaId = event.getOrigin();
      _stateLock.writeLock().lock();
      try
      {
         // Visibility is read before marking, so a duplicate online event from the same
         // sub-cluster trips the assert.
         final int latestSubCluster = visibleOn(replicaId);
         assert latestSubCluster != subClusterRankIndex;

         markOnline(replicaId, subClusterRankIndex);

         // For example, if the replica is visible on 2 and comes online on 0: the listener gets an
         // offline event and then this online event. If it comes online on 3 instead, the event is
         // held back.
         final boolean passEvent = (latestSubCluster == NONE_SUBCLUSTER)
            || (subClusterRankIndex <= latestSubCluster);
         if (passEvent)
         {
            /* The replica was visible on a lower rank sub-cluster; it has to be announced offline
             * there before it gets visible on the higher rank sub-cluster.
             */
            if (latestSubCluster != NONE_SUBCLUSTER)
            {
               if (log.isTraceEnabled())
               {
                  log.trace(String.format("The replica with id:%s is announced as offline on sub-cluster %d. It is going to be hidden by the same replica on sub-cluster %d",
                                          replicaId, latestSubCluster, subClusterRankIndex));
               }

               /*
                * This event is artificially generated and announces the hiding of the replica on the lower sub-cluster.
                */
               final ReplicaOfflineEvent generatedOfflineEvent =
                     new ReplicaOfflineEvent(replicaId);
               _proxiedListener.onEvent(generatedOfflineEvent);
            }
            // else - NOP

            _proxiedListener.onEvent(event);
         }
         else if (log.isTraceEnabled())
         {
            log.trace(String.format("The online event for replica with id:%s will be kept until the replica become visible",
                                    replicaId));
         }
      }
      finally
      {
         _stateLock.writeLock().unlock();
      }
   }


   /**
    * Reorder the death state of replicas with same id. It's important to send offline events properly
    * numbered by sub-cluster index...e.g. the offline event that comes from sub-cluster 0 should come strictly
    * after the online event from the same replica from sub-cluster 1.
    *
    * @param event - the original event to be reordered.
    * @param subClusterRankIndex - the index of the sub-cluster that has sent the event.
    */
   void onOfflineEvent(final ReplicaOfflineEvent event,
                             final int subClusterRankIndex)
   {
      assert event != null;
      assert (subClusterRankIndex >= 0) && (subClusterRankIndex < _subClustersNb) : String.format("Sub-cluster index %d is out of range!",
                                                                                                  subClusterRankIndex);

      final Id replicaId = event.getOrigin();
      _stateLock.writeLock().lock();
      try
      {
         // The replica must already be online on this sub-cluster, so the visible index cannot be
         // larger.
         final int latestSubCluster = visibleOn(replicaId);
         assert (latestSubCluster != NONE_SUBCLUSTER)
            && (latestSubCluster <= subClusterRankIndex) : String.format("The replica %s is not online on sub-cluster %d!",
                                                                         replicaId, subClusterRankIndex);
         markOffline(replicaId, subClusterRankIndex);

         // Only the visible sub-cluster can pass the event; going offline on a hidden sub-cluster
         // only clears its bit.
         final boolean passEvent = subClusterRankIndex <= latestSubCluster;

         if (passEvent)
         {
            _proxiedListener.onEvent(event);

            /* If the replica is still online on a lower rank sub-cluster, it was hidden so far by
             * this one and now has to be advertised with a synthetic online event.
             */
            final int getsVisibleOnCluster = visibleOn(replicaId);
            assert (getsVisibleOnCluster == NONE_SUBCLUSTER)
               || (getsVisibleOnCluster > subClusterRankIndex);
            if (getsVisibleOnCluster > subClusterRankIndex)
            {
               if (log.isTraceEnabled())
               {
                  log.trace(String.format("The replica with id:%s is announced as online on sub-cluster %d. It has been hidden so far by the same replica on sub-cluster %d",
                                          replicaId, getsVisibleOnCluster, subClusterRankIndex));
               }

               final ReplicaOnlineEvent generatedOnlineEvent =
                  new ReplicaOnlineEvent(replicaId);
               _proxiedListener.onEvent(generatedOnlineEvent);
            }
            // else - NOP
         }
         else if (log.isTraceEnabled())
         {
            log.trace(String.format("The offline event for replica with id:%s will be filtered out because it is invisible on sub-cluster %d",
                                    replicaId, subClusterRankIndex));
         }
      }
      finally
      {
         _stateLock.writeLock().unlock();
      }
   }


   /**
    * The replica must have been marked online before; the bit set is kept even when it becomes
    * empty.
    */
   private void markOffline(final Id replicaId,
                            final int subClusterRankIndex)
   {
      {
         final BitSet bitSet = _replicaMembership.get(replicaId);
         assert bitSet != null;
         bitSet.clear(subClusterRankIndex);
      }
   }


   /**
    * Creates the bit set lazily on the first online event for a replica.
    */
   private void markOnline(final Id replicaId,
                           final int subClusterRankIndex)
   {
      {
         BitSet bitSet = _replicaMembership.get(replicaId);
         if (bitSet == null)
         {
            bitSet = new BitSet(_subClustersNb);
            _replicaMembership.put(replicaId, bitSet);
         }

         bitSet.set(subClusterRankIndex);
      }
   }


   /**
    * @param replicaId - the target replica.
    * @return the index of the highest rank sub-cluster on which the target replica is online, or
    * NONE_SUBCLUSTER if it is online on none.
    */
   private int visibleOn(final Id replicaId)
   {
      final int result;

      {
         final BitSet bitSet = _replicaMembership.get(replicaId);
         // nextSetBit(0) gives the lowest set index, which is the highest rank.
         result = (bitSet == null) ? NONE_SUBCLUSTER : bitSet.nextSetBit(FIRST_SUBCLUSTER_INDEX);
      }

      return result;
   }
}
