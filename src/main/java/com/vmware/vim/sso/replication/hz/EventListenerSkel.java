package com.vmware.vim.sso.replication.hz;

import com.hazelcast.core.ITopic;
import com.hazelcast.core.MessageListener;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.events.Event;
import com.rsa.riat.replication.listeners.EventListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Delivers all events arriving from the input broadcast-topic to local event listeners.
 * The events which originate from this replica are skipped ({@see Event#getOrigin()}).
 */
final class EventListenerSkel implements MessageListener<Event> {
   
   
   private static final Log log = LogFactory.getLog(EventListenerSkel.class);

   
   /**
    * Used to deliver the events received from the remote replicas to the local replica.
    */
   private final EventListener _localListenersHub;

   /**
    * @see Event#getOrigin()
    */
   private final Id _localReplicaId;
   

   /**
    * Reads events from the topic and delivers them to the local data source (=> to the 
    * local listeners of that source).
    * @param localReplicaId the local replica id, required to skip events from the
    *                       local data source - events from the local replica are not delivered
    *                       locally.
    * @param eventsTopic the topic to read events from
    * @param localListenersHub listeners hub to deliver events to
    */
   EventListenerSkel(final Id localReplicaId, final ITopic<Event> eventsTopic, 
                     final EventListener localListenersHub) {
      assert localReplicaId != null;
      assert eventsTopic != null;
      assert localListenersHub != null;
      _localReplicaId = localReplicaId;
      _localListenersHub = localListenersHub;
      eventsTopic.addMessageListener(this);

      if (log.isDebugEnabled()) {
         log.debug(String.format("[new] Source topic='%s'.", eventsTopic));
      }
   }
   

   @Override
   public void onMessage(final Event event) {
      assert event != null;
      // Events this replica published come back through the topic and are dropped here, so they
      // are not delivered locally twice.
      if (_localReplicaId.equals(event.getOrigin())) {
         log.debug("[got] An event originating from this same replica...so skip it");
         return;
      }

      if (log.isDebugEnabled()) {
         log.debug(String.format("[got] Event='%s'. About to distribute it locally.", event));
      }
      _localListenersHub.onEvent(event);
   }
}
