package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.events.DataEvent;
import com.rsa.riat.replication.events.Event;
import com.rsa.riat.replication.events.ReplicaOfflineEvent;
import com.rsa.riat.replication.events.ReplicaOnlineEvent;
import com.rsa.riat.replication.listeners.EventListener;

/**
 * Listener <b>for much more</b> than one sub-cluster. Aware of sub-cluster rank index.
 *
 */
final class SubclusterEventsListener implements EventListener
{
   /**
    * All listeners for different sub-clusters share one filter, which serializes state changes.
    */
   private final SubclusterEventsFilter _eventsFilter;
   private final int _subClusterRankIndex;


   /**
    * Construct the intermediate listener.
    *
    * @param eventsFilter - the filter to which we have to proxy the event.
    * @param subClusterRankIndex - the rank of the related sub cluster, starting from 0.
    */
   SubclusterEventsListener(final SubclusterEventsFilter eventsFilter,
                            final int subClusterRankIndex)
   {
      assert eventsFilter != null;
      // The upper bound is checked by the filter on every event.
      assert subClusterRankIndex >= 0;

      _eventsFilter = eventsFilter;
      _subClusterRankIndex = subClusterRankIndex;
   }


   /**
    * @see com.rsa.riat.replication.listeners.EventListener#onEvent(com.rsa.riat.replication.events.Event)
    */
   @SuppressWarnings({ "synthetic-access", "boxing" })
   @Override
   public void onEvent(final Event event)
   {
      assert event != null;

      // Event types other than data, online and offline are dropped without being forwarded.
      if (event instanceof DataEvent)
      {
         _eventsFilter.onDataEvent((DataEvent) event, _subClusterRankIndex);
      }
      else if (event instanceof ReplicaOnlineEvent)
      {
         _eventsFilter.onOnlineEvent((ReplicaOnlineEvent) event, _subClusterRankIndex);
      }
      else if (event instanceof ReplicaOfflineEvent)
      {
         _eventsFilter.onOfflineEvent((ReplicaOfflineEvent) event, _subClusterRankIndex);
      }
   }
}
