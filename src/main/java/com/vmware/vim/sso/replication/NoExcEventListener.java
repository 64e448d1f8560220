/*
 * Wraps another event listener. It logs each event at debug level, passes it to the delegate, then
 * catches any RuntimeException the delegate throws and logs it as a warning, so that exception
 * never reaches the caller of onEvent.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.events.Event;
import com.rsa.riat.replication.listeners.EventListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Basically it catches any exception thrown by any listener callback method for the event.
 *
 */
public final class NoExcEventListener implements EventListener
{
   @SuppressWarnings("hiding")
   private static final Log log = LogFactory.getLog(NoExcEventListener.class);

   private final EventListener _delegate;


   /**
    * @param delegate - the callback listener.
    */
   public NoExcEventListener(final EventListener delegate)
   {
      assert delegate != null;
      _delegate = delegate;
   }


   /**
    * @see com.rsa.riat.replication.listeners.EventListener#onEvent(com.rsa.riat.replication.events.Event)
    */
   @Override
   public void onEvent(final Event event)
   {
      try
      {
         // The guard skips building the message string when debug logging is off.
         if (log.isDebugEnabled())
         {
            log.debug(String.format("[event] Event %s to be delivered now.", event));
         }

         _delegate.onEvent(event);

      }
      catch (final RuntimeException ex)
      {
         log.warn("The actual listener threw an unexpected exception! Fix it!", ex);
      }
   }
}
