package com.vmware.vim.sso.replication.hz;

import com.hazelcast.core.ITopic;
import com.rsa.riat.replication.events.Event;
import com.rsa.riat.replication.listeners.EventListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Adapts Hazelcast ITopic to be used as local event-listener. It broadcast the events to all
 * the replicas. There the events are delivered to the local listeners (of that replica),
 * except in the replica where the events originate.
 * @see EventListenerSkel
 */
final class EventListenerStub implements EventListener {    
   
   
   private static final Log log = LogFactory.getLog(EventListenerStub.class);

   
   /**
    * The topic where this stub publish the events which are broadcasted to the whole cluster from the event distributor
    * ({@see DataListenerDispatcher}) of this replica.
    */
   private final ITopic<Event> _eventsTopic;

   
   /**
    * Creates the stub.
    * @param eventsTopic the topic where this stub will publish the broadcasted events
    */
   EventListenerStub(final ITopic<Event> eventsTopic) {
      assert eventsTopic != null;
      _eventsTopic = eventsTopic;

      if (log.isDebugEnabled()) {
         log.debug(String.format("[new] Target topic='%s'.", _eventsTopic));
      }
   }


   @Override
   public void onEvent(final Event paramEvent) {
      if (log.isDebugEnabled()) {
         log.debug(String.format("[post] Event='%s'.", paramEvent));
      }
      // Every subscribed node receives the event, including this one, where the skeleton drops it
      // by origin.
      _eventsTopic.publish(paramEvent);
   }
}
