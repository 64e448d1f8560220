/*
 * Stand-in for com.vmware.vim.vmomi.server.session.Session of the web-service framework (not to be
 * had): the state kept between calls of one client.
 */
package com.vmware.vim.vmomi.server.session;

import java.util.HashMap;
import java.util.Map;

public class Session {
   private SessionAuthData authData;
   private final Map<String, SessionObject> objects = new HashMap<String, SessionObject>();
   private boolean closed;

   public synchronized SessionAuthData getAuthData() {
      return authData;
   }

   public synchronized void setAuthData(SessionAuthData authData) {
      this.authData = authData;
   }

   public synchronized void putSessionObject(String key, SessionObject object) {
      objects.put(key, object);
   }

   public synchronized SessionObject getSessionObject(String key) {
      return objects.get(key);
   }

   public synchronized boolean isClosed() {
      return closed;
   }

   /** Drops the login and the session objects, telling each that the session is closed. */
   public synchronized void closeSession() {
      if (authData != null) {
         authData.sessionClosed();
         authData = null;
      }
      for (SessionObject object : objects.values()) {
         object.sessionClosed();
      }
      objects.clear();
      closed = true;
   }
}
