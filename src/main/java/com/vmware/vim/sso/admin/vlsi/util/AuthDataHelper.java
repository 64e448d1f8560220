/*
 * Stores and reads SSO authorization data for the current VMOMI activation at two scopes: per
 * request, in the request context under a fixed key, and per session, wrapped in a SessionAuthData
 * object. Reads prefer the request value and fall back to the session value. Each scope is
 * accessed while synchronized on its own request context or session object, so concurrent calls on
 * the same request or session see a consistent value.
 */
package com.vmware.vim.sso.admin.vlsi.util;

import com.vmware.vim.sso.vlsi.AuthorizationData;
import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionAuthData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthDataHelper {

   private static final Log _log = LogFactory.getLog(AuthDataHelper.class);
   /**
    * Request context key under which the authorization data is stored.
    */
   private static final String SSO_REQUEST_KEY = "sso.admin.request.key";

   /**
    * Supplies both the current request and the session; every method looks them up again on each
    * call rather than caching them.
    */
   private final Activation _activation;

   public AuthDataHelper(Activation activation)
   {
      assert activation != null;
      _activation = activation;
   }

   public AuthorizationData getAuthData()
   {
      AuthorizationData authData = getRequestAuthData();
      return (authData != null) ? authData : getSessionAuthData();
   }

   public void setRequestAuthData(AuthorizationData data)
   {
      assert data != null;
      final RequestContext context = _activation.getRequest().getRequestContext();
      assert context != null;
      synchronized (context) {
         context.put(SSO_REQUEST_KEY, data);
      }
   }

   public AuthorizationData getRequestAuthData()
   {
      final RequestContext context = _activation.getRequest().getRequestContext();
      assert context != null;
      synchronized (context) {
         return (AuthorizationData)context.get(SSO_REQUEST_KEY);
      }
   }


  public AuthorizationData setSessionAuthDataIfNotExist(AuthorizationData data)
  {
    assert data != null;
    final Session session = _activation.getSession();
    assert session != null;
    // The check and the store happen under one session lock, so two concurrent callers of this
    // method cannot both store data; the nested lock taken by getSessionAuthData is reentrant.
    // Returns null when this call stored the data, otherwise the existing value, which is left
    // unchanged.
    synchronized (session) {
       AuthorizationData previousData = getSessionAuthData();
       if (previousData == null) {
          session.setAuthData(new SessionAuthDataImpl(data));
       }
       return previousData;
    }
 }

   public AuthorizationData getSessionAuthData()
   {
      final Session session = _activation.getSession();
      assert session != null;
      SessionAuthDataImpl sessionData;
      synchronized (session) {
         // The cast assumes any session auth data was stored by this helper; a different
         // SessionAuthData type here throws ClassCastException.
         sessionData = (SessionAuthDataImpl)session.getAuthData();
      }
      return (sessionData != null) ? sessionData.getAuthData() : null;
   }
   
   /**
    * Session auth data wrapping the authorization data of the session.
    */
   private static class SessionAuthDataImpl implements SessionAuthData
   {
      private final AuthorizationData _data;

      SessionAuthDataImpl(AuthorizationData data)
      {
         assert data != null;
         _data = data;
      }
      
      AuthorizationData getAuthData()
      {
         return _data;
      }

      @Override
      public String getUser() {
         return _data.getUserId().toString();
      }

      @Override
      public void sessionClosed() {
         if(_log.isDebugEnabled())
            _log.debug(String.format("Session closed for %s.", _data));
      }
   }
}
