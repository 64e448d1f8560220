package com.rsa.ims.session.impl;

import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;
import com.rsa.ims.session.SessionEvent;
import com.rsa.ims.session.SessionListener;
import com.rsa.ims.session.SessionManager;
import com.rsa.ims.session.cleanup.SessionCleanup;

/**
 * This class listens for session expiry events and notifies the interested parties so that they can possibly do some cleanup work
 * when that happens. Entities that want to know when sessions of a specific category die, should implement the SessionCleanup
 * interface and register here as a cleanup handler for that category. For example, the category might be the name of a user resource
 * database and the SessionCleanup implementation might do any database-specific clean up at session expiry.
 * 
 */
public class SessionListenerImpl implements SessionListener
{
   private SessionCleanup sessionCleanup;
   private SessionManager sessionManager;
   private final String category;

   public SessionListenerImpl(String category)
   {
      this.category = category;
   }

   public void init()
   {
      // setSessionManager must be called before init, or this throws NullPointerException.
      sessionManager.addEventListener(this);
   }

   /**
    * Ignore session created events, we only care about sessions that are closed.
    */
   public void sessionCreated(SessionEvent event)
   {
      // Do nothing; Irrelevant event
   }

   /**
    * Notify interested parties of session close
    */
   public void sessionDestroyed(SessionEvent event)
   {
      Session session = event.getSession();
      Object categorySpecificInfo = null;
      if (session != null)
      {
         try
         {
            // The note stored under this listener's category holds whatever the cleanup handler
            // needs. If the session is already invalid, the exception is swallowed and no cleanup
            // runs.
            categorySpecificInfo = session.getNote(category);
         }
         catch (InvalidSessionException ise)
         {}
      }

      if (categorySpecificInfo != null)
      {
         // Runs only when the session carried a note for this category. A session
         // setSessionCleanup must be done before any session is destroyed.
         sessionCleanup.cleanup(categorySpecificInfo);
      }
   }

   /**
    * Ignore session updated events, we only care about sessions that are closed.
    */
   public void sessionUpdated(SessionEvent event)
   {
      // Do nothing; Irrelevant event
   }

   public void setSessionCleanup(SessionCleanup sessionCleanup)
   {
      this.sessionCleanup = sessionCleanup;
   }

   public void setSessionManager(SessionManager sessionManager)
   {
      this.sessionManager = sessionManager;
   }
}
